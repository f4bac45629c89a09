/*
 * Stores ad records in an "ads" table of a SQLCipher database that the caller opens and passes in,
 * and keeps the ad files on disk in step with that table. addAd saves a row and starts an
 * AdDownloadTask with the ad's link and id. putAdsPath later records the file path for that id and
 * reports "inserted" to the application object. deleteAd removes the file, then the row, and
 * reports "deleted". The readers return stored paths filtered by mime prefix or banner type. Every
 * method except CreateTable runs inside synchronized (Lock).
 */
package com.quaranix.trebel.utils.database;

import android.content.ContentValues;
import android.content.Context;

import com.quaranix.trebel.utils.AdDownloadTask;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseAds {

	private SQLiteDatabase mAdsDatabase;
	private Common mApp;
	/**
	 * Static, so each new instance replaces it for all instances; addAd hands it to every download
	 * task it creates.
	 */
	private static Context m_CNT_Context;

	public static final String TABLE_ADS = "ads";

	// Table Columns names
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_MIME = "mime";
    public static final String COLUMN_LINK = "link";
	public static final String COLUMN_SIZE = "size";
	public static final String COLUMN_PATH = "path";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_DATE = "date";

	/**
	 * String literals are interned, so this is the same monitor object as any other "dblock" lock,
	 * including DatabaseCheckin's.
	 */
	public static final String Lock = "dblock";

	public DatabaseAds(Context context, SQLiteDatabase db) {
		m_CNT_Context = context;
		mApp = ((Common) m_CNT_Context.getApplicationContext());
		mAdsDatabase = db;
		// The table is created on construction so every later query finds it.
		CreateTable();
	}

	public void CreateTable() {
		SQLiteDatabase db = getDatabase();
		// The primary key is name, not id, so nothing keeps ids unique; putAdsPath, getAdsPath and
		// deleteAd each act on every row with the given id.
		String CREATE_PRODUCTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ADS + "(" + COLUMN_NAME
				+ " TEXT PRIMARY KEY," + COLUMN_ID + " INTEGER," + COLUMN_MIME + " TEXT," + COLUMN_SIZE
				+ " INTEGER," + COLUMN_TYPE + " TEXT," + COLUMN_PATH + " TEXT," + COLUMN_DATE + " DATETIME,"+ COLUMN_LINK + " TEXT" + ")";
		db.execSQL(CREATE_PRODUCTS_TABLE);
	}

	private synchronized SQLiteDatabase getDatabase() {
		return mAdsDatabase;
	}

	public void addAd(int a_id, String a_link, String a_mime, String a_name, int a_size, String a_type, String a_path) {
		synchronized (Lock) {
			SQLiteDatabase db = getDatabase();
			try {
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME, a_name);
				values.put(COLUMN_ID, a_id);
				values.put(COLUMN_LINK, a_link);
				values.put(COLUMN_MIME, a_mime);
				values.put(COLUMN_SIZE, a_size);
				values.put(COLUMN_PATH, a_path);
				values.put(COLUMN_TYPE, a_type);

				// replace deletes any row with the same name and inserts this one, so re-adding an
				// ad by name overwrites it; date is never set, so it stays null.
				db.replace(TABLE_ADS, null, values);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// Starts only after the row is committed; the id is passed as text, e.g. 42 becomes
			// "42".
			AdDownloadTask downloadTask = new AdDownloadTask(m_CNT_Context);
			downloadTask.execute(a_link, a_id + "");
		}
	}

	public void putAdsPath(long a_AdId, String a_AdPath) {
		synchronized (Lock) {
			SQLiteDatabase db = getDatabase();
			try {
				db.beginTransaction();
				String updateQuery = "UPDATE " + TABLE_ADS + " SET " + COLUMN_PATH + "=?"
						+ " WHERE " + COLUMN_ID + " = ?";
				// Both values are bound as strings; SQLite converts "42" to a number when
				// comparing it with the INTEGER id column, so it matches id 42.
				db.execSQL(updateQuery, new Object[]{String.valueOf(a_AdPath), String.valueOf(a_AdId)});
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// Reported only after the update has committed.
			mApp.putAdStatus(a_AdId, "inserted");
		}
	}

	public List<String> getVideoAds() {
		synchronized (Lock) {
			List<String> songs = new ArrayList<String>();
			SQLiteDatabase db = getDatabase();

			try {
				// The transaction wraps a read only; committing it changes nothing.
				db.beginTransaction();
				// LIKE 'video%' matches any mime type that starts with "video", ignoring ASCII
				// case; rows whose path is still unset add null entries.
				String selectQuery = "Select * FROM " + TABLE_ADS + " WHERE " + COLUMN_MIME + " LIKE 'video%'";
				Cursor cursor = db.rawQuery(selectQuery, null);

				if (cursor.moveToFirst()) {
					do {
						String path = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));
						songs.add(path);
					} while (cursor.moveToNext());
				}
				cursor.close();
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return songs;
		}
	}

	public List<String> getAudioAds() {
		synchronized (Lock) {
			List<String> songs = new ArrayList<String>();
			SQLiteDatabase db = getDatabase();

			try {
				db.beginTransaction();
				// Same as getVideoAds but for mime types that start with "audio".
				String selectQuery = "Select * FROM " + TABLE_ADS + " WHERE " + COLUMN_MIME + " LIKE 'audio%'";
				Cursor cursor = db.rawQuery(selectQuery, null);

				if (cursor.moveToFirst()) {
					do {
						String path = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));
						songs.add(path);
					} while (cursor.moveToNext());
				}
				cursor.close();
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return songs;
		}
	}

	public List<String> getBanner(String a_type) {
		synchronized (Lock) {
			List<String> songs = new ArrayList<String>();
			SQLiteDatabase db = getDatabase();

			try {
				db.beginTransaction();
				String selectQuery;
				// Any a_type other than "small", ignoring case, selects IABLarge; a null a_type
				// throws NullPointerException before the query runs.
				if (a_type.equalsIgnoreCase("small"))
					selectQuery = "Select * FROM " + TABLE_ADS + " WHERE " + COLUMN_TYPE + " =  " + "'IABSmall'";
				else
					selectQuery = "Select * FROM " + TABLE_ADS + " WHERE " + COLUMN_TYPE + " =  " + "'IABLarge'";
				Cursor cursor = db.rawQuery(selectQuery, null);

				if (cursor.moveToFirst()) {
					do {
						String path = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));
						songs.add(path);
					} while (cursor.moveToNext());
				}
				cursor.close();
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return songs;
		}
	}

	public String getAdsPath(long a_AdId) {
		synchronized (Lock) {
			// Stays "" when no row has this id; it becomes null when the row exists but has no
			// path yet.
			String playlist_id = "";
			SQLiteDatabase db = getDatabase();

			try {
				db.beginTransaction();
				String selectQuery = "Select * FROM " + TABLE_ADS + " WHERE " + COLUMN_ID + " =  " + "\"" + a_AdId
						+ "\"";
				Cursor cursor = db.rawQuery(selectQuery, null);
				if (cursor.moveToFirst()) {
					cursor.moveToFirst();
					playlist_id = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));
				}
				cursor.close();
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			return playlist_id;
		}
	}

	public void deleteAd(long a_id) {
		synchronized (Lock) {
			// getAdsPath takes Lock again, which Java allows because monitors are reentrant; the
			// path is read before the row is deleted so the file can still be found.
			String p = getAdsPath(a_id);
			File adFile = p != null ? new File(p) : null;
			if (adFile != null && adFile.exists()) {
				adFile.delete();
			}

			SQLiteDatabase db = getDatabase();
			try {
				db.beginTransaction();
				// Removes every row with this id, not just one.
				db.execSQL("delete from " + TABLE_ADS + " where " + "id" + "=" + "'" + a_id + "'");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			mApp.putAdStatus(a_id, "deleted");
		}
	}
}
