/*
 * Keeps check-ins, each with a name, address, coordinates and timestamp, in a "checkin" table of a
 * SQLCipher database that the caller supplies, and creates the table on construction. addCheckin
 * inserts a Checkin record. getCheckin finds one by exact name and coordinate text. updateCheckin
 * overwrites one column of the row with a given id. Only addCheckin takes the shared "dblock"
 * monitor.
 */
package com.quaranix.trebel.utils.database;

import android.content.ContentValues;
import android.content.Context;

import com.quaranix.trebel.utils.player.Utils.Common;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseCheckin {

	private SQLiteDatabase mCheckinDatabase;
	private Common mApp;
	private static Context m_CNT_Context;

	private static final String TABLE_CHECKIN = "checkin";

	// Table Columns names
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_ADDRESS = "address";
	public static final String COLUMN_LATITUDE = "latitude";
	public static final String COLUMN_LONGITUDE = "longitude";
	public static final String COLUMN_CHECK_DATE = "checkin_date";

	public static final String Lock = "dblock";

	public DatabaseCheckin(Context context,SQLiteDatabase db) {
		this.m_CNT_Context = context;
		mApp =((Common) m_CNT_Context.getApplicationContext());
		mCheckinDatabase = db;
		CreateTable();
	}

	public void CreateTable() {
		SQLiteDatabase db = getDatabase();
		// id is AUTOINCREMENT, so addCheckin never writes it and Checkin.COLUMN_ID is ignored on
		// insert.
		String CREATE_PRODUCTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CHECKIN + "(" + COLUMN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_NAME + " TEXT," + COLUMN_ADDRESS + " TEXT,"
				+ COLUMN_LATITUDE + " TEXT," + COLUMN_LONGITUDE + " TEXT," + COLUMN_CHECK_DATE + " DATETIME" + ")";
		db.execSQL(CREATE_PRODUCTS_TABLE);
	}

	private synchronized SQLiteDatabase getDatabase(){
		return mCheckinDatabase;
	}
	
	public void addCheckin(Checkin product) {
		synchronized (Lock) {
			SQLiteDatabase db = getDatabase();
			try {
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME, product.COLUMN_NAME);
				values.put(COLUMN_ADDRESS, product.COLUMN_ADDRESS);
				values.put(COLUMN_LATITUDE, product.COLUMN_LATITUDE);
				values.put(COLUMN_LONGITUDE, product.COLUMN_LONGITUDE);
				// The date is stored as the long it holds, and getCheckin reads it back with
				// getLong.
				values.put(COLUMN_CHECK_DATE, product.COLUMN_CHECK_DATE);

				db.insert(TABLE_CHECKIN, null, values);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * The parameters come as lng, lat, name, but they are bound as name, lng, lat to match the
	 * placeholders. Coordinates are compared as text, so "1.50" does not match "1.5". The result
	 * is null when no row matches and the first row when several do.
	 */
	public Checkin getCheckin(String lng, String lat, String name) {
		SQLiteDatabase db = getDatabase();
		String selectQuery = "Select * FROM " + TABLE_CHECKIN + " WHERE " + COLUMN_NAME + " = ? AND "
								+ COLUMN_LONGITUDE + " = ? AND "
								+ COLUMN_LATITUDE + " = ?";

		Cursor cursor = db.rawQuery(selectQuery,
				new String[]{String.valueOf(name), String.valueOf(lng), String.valueOf(lat)});

		Checkin user = new Checkin();
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			user.COLUMN_ID = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
			user.COLUMN_NAME = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
			user.COLUMN_ADDRESS = cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS));
			user.COLUMN_LATITUDE = cursor.getString(cursor.getColumnIndex(COLUMN_LATITUDE));
			user.COLUMN_LONGITUDE = cursor.getString(cursor.getColumnIndex(COLUMN_LONGITUDE));
			user.COLUMN_CHECK_DATE = cursor.getLong(cursor.getColumnIndex(COLUMN_CHECK_DATE));
			
		} else {
			user = null;
		}

		cursor.close();
		return user;
	}

	public void updateCheckin(String a_PrameName,long a_Value, int a_IdNumber) {
		SQLiteDatabase db = getDatabase();
		try {
			db.beginTransaction();
			// a_PrameName is used as the column name exactly as given, and the value is quoted as
			// text; for example ("checkin_date", 5, 3) runs SET checkin_date='5' WHERE id = "3".
			String Arguements1 = a_PrameName + "=" + "'" + a_Value + "'";

			String updateQuery = "Update " + TABLE_CHECKIN + " SET " + Arguements1 + " WHERE " + COLUMN_ID + " = \""
					+ a_IdNumber + "\"";
			db.execSQL(updateQuery);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return;
	}
}
