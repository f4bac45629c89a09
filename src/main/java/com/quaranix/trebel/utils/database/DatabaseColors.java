/*
 * Keeps color schemes in a "Colors" table, each made of background, primary, secondary and detail
 * colors stored as ints plus a used flag, and loads the chosen scheme into static fields of
 * Common. Construction creates the table and, if it is empty, seeds a default scheme from color
 * resources and stores DefaultTheme=true in shared preferences. putColor and updateDefault clear
 * every used flag and then set it on one scheme. getDefaultColor loads the used scheme, or the
 * first row, into Common. Schemes travel as HashMaps keyed by column name with string values. No
 * method here takes the "dblock" monitor.
 */
package com.quaranix.trebel.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseColors {

	private static final String TABLE_COLORS = "Colors";

	// Table Columns names
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "column_name";
	public static final String COLUMN_BACKGROUND = "column_background";
	public static final String COLUMN_PRIMARY = "column_primary";
	public static final String COLUMN_SECONDARY = "column_secondary";
	public static final String COLUMN_DETAIL = "column_detail";
	public static final String COLUMN_USED = "column_used";

	public static final String Lock = "dblock";

	/**
	 * Public and static, so each constructor overwrites it; CreateTable uses it to resolve color
	 * resources.
	 */
	public static Context m_CNT_Context;
	private SQLiteDatabase mColorsDatabase;
	private Common mApp;


	public DatabaseColors(Context context,SQLiteDatabase db) {
		m_CNT_Context = context;
		mApp = ((Common) m_CNT_Context.getApplicationContext());
		mColorsDatabase = db;
		CreateTable();
	}

	public void CreateTable() {
		SQLiteDatabase db = getDatabase();
		String CREATE_COLORS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_COLORS + "(" + COLUMN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_NAME + " STRING, " + COLUMN_BACKGROUND
				+ " INTEGER, " + COLUMN_PRIMARY + " INTEGER, " + COLUMN_SECONDARY + " INTEGER, "
				+ COLUMN_DETAIL + " INTEGER, " + COLUMN_USED + " CHAR(1) DEFAULT '0')";
		db.execSQL(CREATE_COLORS_TABLE);

		// getColorsList returns null, not an empty list, for an empty table, and only that case
		// triggers the seeding.
		ArrayList<HashMap<String, String>> colors = getColorsList();
		if (colors == null) {
			HashMap<String, String> color = new HashMap<String, String>();
			color.put(COLUMN_NAME, "Default Color Scheme");
			// Colors are stored as decimal strings because putColor reads them back with
			// Integer.parseInt; opaque colors are negative ints, e.g. black is "-16777216".
			color.put(COLUMN_BACKGROUND, ContextCompat.getColor(m_CNT_Context,R.color.FC_BACKGROUND_COLOR) +"");
			color.put(COLUMN_PRIMARY, ContextCompat.getColor(m_CNT_Context,R.color.FC_PRIMARY_COLOR) +"");
			color.put(COLUMN_SECONDARY, ContextCompat.getColor(m_CNT_Context,R.color.FC_SECONDARY_COLOR) +"");
			color.put(COLUMN_DETAIL, ContextCompat.getColor(m_CNT_Context,R.color.FC_DETAIL_COLOR) +"");
			color.put(COLUMN_USED, "1");

			putColor(color);
			Common.isDefaultTheme = true;
			mApp.mSharedPreferences.edit().putBoolean("DefaultTheme",Common.isDefaultTheme).apply();
		}
	}

	private synchronized SQLiteDatabase getDatabase() {
		return mColorsDatabase;
	}
	
	/**
	 * Returns null when the table has no rows; every value is read with getString, so the color
	 * ints come back as decimal text.
	 */
	public ArrayList<HashMap<String, String>> getColorsList() {
		SQLiteDatabase db = getDatabase();
		ArrayList<HashMap<String, String>> colors;
		try {
			db.beginTransaction();
			String selectQuery = "Select * FROM " + TABLE_COLORS;
			Cursor cursor = db.rawQuery(selectQuery, null);

			if (cursor.moveToFirst()) {
				colors = new ArrayList<HashMap<String, String>>();
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					HashMap<String, String> color = new HashMap<String, String>();
					color.put(COLUMN_ID, cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
					color.put(COLUMN_NAME, cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
					color.put(COLUMN_BACKGROUND, cursor.getString(cursor.getColumnIndex(COLUMN_BACKGROUND)));
					color.put(COLUMN_PRIMARY, cursor.getString(cursor.getColumnIndex(COLUMN_PRIMARY)));
					color.put(COLUMN_SECONDARY, cursor.getString(cursor.getColumnIndex(COLUMN_SECONDARY)));
					color.put(COLUMN_DETAIL, cursor.getString(cursor.getColumnIndex(COLUMN_DETAIL)));
					color.put(COLUMN_USED, cursor.getString(cursor.getColumnIndex(COLUMN_USED)));
					colors.add(color);
					cursor.moveToNext();
				}
			} else {
				colors = null;
			}
			cursor.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return colors;
	}

	public void putColor(HashMap<String, String> color) {
		SQLiteDatabase db = getDatabase();
		try {
			db.beginTransaction();
			// Clears the flag in its own committed transaction; the scheme below is marked used.
			String updatequery = "Update " + TABLE_COLORS + " SET " + COLUMN_USED + "='0'";
			db.execSQL(updatequery);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		// Integer.parseInt throws NumberFormatException if any of the four colors is missing or
		// not numeric; the flags cleared above then stay cleared.
		HashMap<String, String> existColor = getColor(
				Integer.parseInt(color.get(COLUMN_BACKGROUND)),
				Integer.parseInt(color.get(COLUMN_PRIMARY)),
				Integer.parseInt(color.get(COLUMN_SECONDARY)),
				Integer.parseInt(color.get(COLUMN_DETAIL)));
		
		// A new scheme is inserted already marked used; otherwise every row with the same four
		// colors is flagged and keeps its stored name.
		if (existColor == null) {
			try {
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME, color.get(COLUMN_NAME));
				values.put(COLUMN_BACKGROUND, color.get(COLUMN_BACKGROUND));
				values.put(COLUMN_PRIMARY, color.get(COLUMN_PRIMARY));
				values.put(COLUMN_SECONDARY, color.get(COLUMN_SECONDARY));
				values.put(COLUMN_DETAIL, color.get(COLUMN_DETAIL));
				values.put(COLUMN_USED, "1");

				// id is autoincremented and is not supplied, so no key conflicts and replace acts
				// as a plain insert.
				db.replace(TABLE_COLORS, null, values);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} else {
			db.execSQL("Update " + TABLE_COLORS + " SET " + COLUMN_USED + "='1' WHERE " + COLUMN_BACKGROUND + "=? AND " + COLUMN_PRIMARY + "=? AND "
					+ COLUMN_SECONDARY + "=? AND " + COLUMN_DETAIL + "=?", new Object[] { color.get(COLUMN_BACKGROUND), color.get(COLUMN_PRIMARY),
					color.get(COLUMN_SECONDARY), color.get(COLUMN_DETAIL) });
		}
		return;
	}
	
	public HashMap<String, String> getColor(int bg, int prim, int sec, int det) {
		SQLiteDatabase db = getDatabase();

		// Each int is compared as quoted text, e.g. background ='-16777216'; the INTEGER affinity
		// of the columns makes SQLite compare them as numbers.
		String selectQuery = "Select * FROM " + TABLE_COLORS + " WHERE " + COLUMN_BACKGROUND + " ='"
							+ bg + "' AND " + COLUMN_PRIMARY + " ='" + prim + "' AND " + COLUMN_SECONDARY + " ='"
							+ sec + "' AND " + COLUMN_DETAIL + " ='" + det + "'";
		Cursor cursor = db.rawQuery(selectQuery, null);

		HashMap<String, String> color = new HashMap<String, String>();
		// Unlike getColorsList, the map leaves out COLUMN_ID; the first matching row is used.
		if (cursor.moveToFirst()) {
			color.put(COLUMN_NAME, cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
			color.put(COLUMN_BACKGROUND, cursor.getString(cursor.getColumnIndex(COLUMN_BACKGROUND)));
			color.put(COLUMN_PRIMARY, cursor.getString(cursor.getColumnIndex(COLUMN_PRIMARY)));
			color.put(COLUMN_SECONDARY, cursor.getString(cursor.getColumnIndex(COLUMN_SECONDARY)));
			color.put(COLUMN_DETAIL, cursor.getString(cursor.getColumnIndex(COLUMN_DETAIL)));
			color.put(COLUMN_USED, cursor.getString(cursor.getColumnIndex(COLUMN_USED)));
		} else {
			color = null;
		}

		cursor.close();
		return color;
	}
	
	/**
	 * Returns nothing; the result goes into Common's static color fields and the DefaultTheme
	 * preference.
	 */
	public void getDefaultColor() {
		SQLiteDatabase db = getDatabase();
		String selectQuery = "Select * FROM " + TABLE_COLORS + " WHERE " + COLUMN_USED + " = ?";
		Cursor cursor = db.rawQuery(selectQuery, new String[]{"1"});
		if (cursor != null) {
			// No scheme marked as used: fall back to the first stored one
			if (cursor.getCount() == 0) {
				cursor.close();
				selectQuery = "Select * FROM " + TABLE_COLORS;
				cursor = db.rawQuery(selectQuery, null);
			}
			if (cursor.moveToFirst()) {
				com.quaranix.trebel.utils.player.Utils.Common.FC_BACKGROUND_COLOR = cursor.getInt(cursor.getColumnIndex(COLUMN_BACKGROUND));
				com.quaranix.trebel.utils.player.Utils.Common.FC_PRIMARY_COLOR = cursor.getInt(cursor.getColumnIndex(COLUMN_PRIMARY));
				com.quaranix.trebel.utils.player.Utils.Common.FC_SECONDARY_COLOR = cursor.getInt(cursor.getColumnIndex(COLUMN_SECONDARY));
				com.quaranix.trebel.utils.player.Utils.Common.FC_DETAIL_COLOR = cursor.getInt(cursor.getColumnIndex(COLUMN_DETAIL));
				// True only when the loaded row has id 1; the scheme that CreateTable seeds gets
				// id 1 when it is the first row ever inserted into the table.
				com.quaranix.trebel.utils.player.Utils.Common.isDefaultTheme = cursor.getInt(cursor.getColumnIndex(COLUMN_ID)) == 1;
				mApp.mSharedPreferences.edit().putBoolean("DefaultTheme",Common.isDefaultTheme).apply();
			}
			cursor.close();
		}
	}
	
	/**
	 * The flags are cleared and set in two separate transactions; if a_id matches no row, nothing
	 * is left marked used and getDefaultColor falls back to the first row.
	 */
	public void updateDefault(int a_id) {
		SQLiteDatabase db = getDatabase();
		try {
			db.beginTransaction();
			String updateQuery = "Update " + TABLE_COLORS + " SET " + COLUMN_USED + "='0'";
			db.execSQL(updateQuery);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		try {
			db.beginTransaction();
			String updateQuery = "Update " + TABLE_COLORS + " SET " + COLUMN_USED + "='1'" + " WHERE " + COLUMN_ID
					+ "='" + a_id + "'";
			db.execSQL(updateQuery);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return;
	}

	public int deleteColor(int a_color_id) {
		SQLiteDatabase db = getDatabase();
		int result = 0;
		try {
			db.beginTransaction();
			// Returns the number of rows deleted, 0 when a_color_id matches none; deleting the
			// used scheme leaves no row marked used.
			result = db.delete(TABLE_COLORS, COLUMN_ID + "=" + a_color_id, null);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}
}
