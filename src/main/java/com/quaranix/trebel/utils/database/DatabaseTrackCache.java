/*
 * Keeps a local cache of tracks, collections, genres and artists in a single SQLCipher table, with
 * each row tagged by a text state such as 'track', 'collection', 'top_collection', 'genre' or
 * 'artist'. Callers pass rows in and get rows back as flat maps from column name to string value,
 * so every reader copies the same set of columns. The put methods first look up an existing row by
 * its id and state. For tracks and collections a hit only refreshes cache_date and position, and a
 * miss inserts a full row; for genres and artists a hit leaves the stored row alone. The
 * date-filtered lists return only rows whose cache_date equals the current Common.getDateTime()
 * value, and clearCache deletes the other dated rows. The constructor creates and upgrades the
 * table before any query runs.
 */
package com.quaranix.trebel.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;

import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Each instance wraps a database handle supplied by its caller. The class never opens or closes
 * that handle, so the caller keeps it open for as long as the instance is used.
 */
public class DatabaseTrackCache {

	/**
	 * All row kinds share this one table and differ only in their state column. A row's state
	 * therefore decides which of the readers below can see it.
	 */
	private static final String TABLE_TRACK_CACHE = "InfoTrackCache";

	/**
	 * Assigned once in the constructor and read by every method through getDatabase().
	 */
	private SQLiteDatabase mTrackCacheDatabase;
	/**
	 * This field is static, so every construction overwrites it and it holds the context passed to
	 * the most recent instance of any caller.
	 */
	public static Context m_CNT_Context;

	/**
	 * Filled from the application context. The cast requires the application object to be a
	 * Common, otherwise construction fails with a ClassCastException.
	 */
	private Common mApp;

	/**
	 * The order of steps matters here. The context is stored first because mApp is derived from
	 * it, and the database is stored before CreateTable because CreateTable and its column checks
	 * read mTrackCacheDatabase directly.
	 */
	public DatabaseTrackCache(Context context, SQLiteDatabase database) {
		m_CNT_Context = context;
		mApp = (Common) m_CNT_Context.getApplicationContext();
		mTrackCacheDatabase = database;
		CreateTable();
	}

	/**
	 * Creates the cache table and adds columns missing in older databases.
	 */
	public void CreateTable() {

		// The local copy and mTrackCacheDatabase refer to the same handle, so the CREATE and the
		// ALTER statements below run against one database.
		SQLiteDatabase database = getDatabase();

		// The only key is the autoincrement id, and nothing makes trackId, collectionId or
		// artistId unique. Duplicate rows are therefore avoided only by the lookup that each put
		// method does before inserting. trackId is NOT NULL, so every row, including collection,
		// genre and artist rows, must carry a trackId value or the insert is rejected.
		String CREATE_PRODUCTS_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_TRACK_CACHE
				+ "("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "cache_date DATETIME,"
				+ "state TEXT,"
				+ "position INT,"
				+ "FC_BACKGROUND_COLOR TEXT,"
				+ "FC_DETAIL_COLOR TEXT,"
				+ "FC_PRIMARY_COLOR TEXT,"
				+ "FC_SECONDARY_COLOR TEXT,"
				+ "rights TEXT,"
				+ "trackExplicitness CHAR(1) DEFAULT '0',"
				+ "trackTime DATETIME,"
				+ "releaseDate DATETIME,"
				+ "trackPrice REAL,"
				+ "primaryGenreName TEXT,"
				+ "artworkUrl100 TEXT,"
				+ "previewUrl TEXT,"
				+ "downloadUrl TEXT,"
				+ "lyrics TEXT,"
				+ "downloaded CHAR(1) DEFAULT '0',"
				+ "earned REAL,"
				+ "media_id TEXT,"
				+ "artistId TEXT,"
				+ "artistName TEXT,"
				+ "artistViewUrl TEXT,"
				+ "trackId TEXT NOT NULL,"
				+ "trackName TEXT,"
				+ "audio_licensed CHAR(1) DEFAULT '0',"
				+ "video_licensed CHAR(1) DEFAULT '0',"
				+ "trackViewUrl TEXT,"
				+ "collectionId TEXT,"
				+ "collectionName TEXT,"
				+ "collectionViewUrl TEXT,"
				+ "collectionPrice REAL,"
				+ "fcyt TEXT" + ")";

		// IF NOT EXISTS makes repeated calls harmless, which matters because clearCache calls this
		// method again. A table created by an older schema keeps its old column set, which is why
		// the column checks follow.
		database.execSQL(CREATE_PRODUCTS_TABLE);

		// The presence of audio_licensed alone decides whether both licence columns are added. If
		// video_licensed already exists on its own, the second ALTER fails and lands in the catch,
		// after audio_licensed has already been added.
		if (!existsColumnInTable(mTrackCacheDatabase, TABLE_TRACK_CACHE,
				"audio_licensed")) {
			// Failures are printed and swallowed so that construction continues. A failed ALTER
			// then leaves the table without that column, and later getColumnIndex lookups on it
			// return -1.
			try {
				mTrackCacheDatabase
						.execSQL("ALTER TABLE "
								+ TABLE_TRACK_CACHE
								+ " ADD COLUMN audio_licensed CHAR(1) DEFAULT '0';");
				mTrackCacheDatabase
						.execSQL("ALTER TABLE "
								+ TABLE_TRACK_CACHE
								+ " ADD COLUMN video_licensed CHAR(1) DEFAULT '0';");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// trackTime is checked on its own, separate from the licence columns, so a table that
		// already has the licence columns but not trackTime still gets trackTime added.
		if (!existsColumnInTable(mTrackCacheDatabase, TABLE_TRACK_CACHE,
				"trackTime")) {
			try {
				mTrackCacheDatabase.execSQL("ALTER TABLE " + TABLE_TRACK_CACHE
						+ " ADD COLUMN trackTime  DATETIME;");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reports whether a column exists by reading the result metadata of a query that returns no
	 * rows. Any failure of the query, such as a missing table, leaves res false, so callers treat
	 * an unreadable table as lacking the column.
	 */
	private boolean existsColumnInTable(SQLiteDatabase inDatabase,
			String inTable, String columnToCheck) {
		boolean res = false;

		Cursor mCursor = null;
		try {
			// LIMIT 0 fetches no data but still exposes the full column list of the table. This
			// keeps the check cheap however many rows are cached.
			mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable
					+ " LIMIT 0", null);
			// getColumnIndex returns -1 for a name that is not among the result columns. Any other
			// value means the column is present.
			if (mCursor.getColumnIndex(columnToCheck) != -1)
				res = true;
			mCursor.close();

		} catch (Exception Exp) {
			// The cursor is null when rawQuery itself threw an exception, so the check guards the
			// close.
			if (mCursor != null)
				mCursor.close();

		}
		return res;
	}

	/**
	 * Returns the track cache database.
	 */
	private synchronized SQLiteDatabase getDatabase() {
		// The synchronized keyword covers only this field read. The queries that callers then run
		// on the returned handle are not held under this lock.
		return mTrackCacheDatabase;
	}

	/**
	 * Builds a colour string of the form "#RRGGBB" from six random hex digits. Math.random()*15
	 * lies in [0,15), and rounding gives an index from 0 to 15, which is always inside the
	 * 16-entry array. For example, a draw of 0.5 gives 7.5, which rounds to 8 and picks "8". A
	 * result such as "#8A03F1" is in the form that Color.parseColor accepts in putGenres.
	 */
	public static String getRandomColor() {
		String[] letters = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
				"A", "B", "C", "D", "E", "F" };
		String color = "#";

		// Six iterations give exactly six digits after the "#", which is the length
		// Color.parseColor needs for an opaque RGB value.
		for (int i = 0; i < 6; i++) {
			color += letters[(int) Math.round(Math.random() * 15)];
		}
		return color;
	}

	/**
	 * Deletes every row whose cache_date differs from the current Common.getDateTime() value,
	 * whatever its state, so genre and artist rows stored under an older date are removed as well.
	 * Rows with a NULL cache_date survive, because in SQL a comparison of NULL with != is not
	 * true. If anything throws before setTransactionSuccessful, endTransaction rolls back the
	 * delete.
	 */
	public void clearCache() {
		SQLiteDatabase localdatabase = getDatabase();
		try {
			localdatabase.beginTransaction();
			// The date is placed inside the SQL text as a quoted literal, so the match is an exact
			// string comparison against whatever Common.getDateTime() returns at the moment of the
			// call.
			localdatabase.delete(TABLE_TRACK_CACHE, "cache_date!='"
					+ Common.getDateTime() + "'", null);
			// This call runs inside the open transaction. The table still exists after the delete,
			// so in effect only the column checks and any ALTER statements run here.
			CreateTable();
			localdatabase.setTransactionSuccessful();
		} finally {
			localdatabase.endTransaction();
		}
	}

	/**
	 * a_state 1 selects 'top_collection' rows, and any other value selects 'collection' rows. Only
	 * rows whose cache_date equals the current Common.getDateTime() value are returned, in
	 * ascending position. The method returns null, not an empty list, when no row matches, so
	 * callers must check for null.
	 */
	public ArrayList<HashMap<String, String>> getCollectionsList(int a_state) {
		SQLiteDatabase database = getDatabase();

		String query = "";
		// The leading quote closes the state literal that each query leaves open. With a_state 1
		// the tail of the query reads "state='top_collection'  ORDER BY position ASC".
		String orderby = "'  ORDER BY position ASC";
		if (a_state == 1)
			query = "Select * FROM " + TABLE_TRACK_CACHE
					+ " WHERE cache_date ='" + Common.getDateTime()
					+ "' AND state='top_collection" + orderby;
		else
			query = "Select * FROM " + TABLE_TRACK_CACHE
					+ " WHERE cache_date ='" + Common.getDateTime()
					+ "' AND state='collection" + orderby;

		// No arguments are bound, because the date and the state are already part of the query
		// text.
		Cursor cursor = database.rawQuery(query, null);

		// The list stays null unless moveToFirst finds at least one row.
		ArrayList<HashMap<String, String>> tracklist = null;
		if (cursor.moveToFirst()) {
			tracklist = new ArrayList<HashMap<String, String>>();
			cursor.moveToFirst();
			// The loop advances with moveToNext until isAfterLast, so each matching row becomes
			// one map in position order.
			while (!cursor.isAfterLast()) {
				HashMap<String, String> cursormap = new HashMap<String, String>();

				// Every column is read with getString, so numeric columns come back as text, for
				// example a trackPrice of 1.99 as "1.99". A NULL column maps to a null value under
				// its key rather than to a missing key.
				cursormap.put("cache_date",
						cursor.getString(cursor.getColumnIndex("cache_date")));
				cursormap.put("state",
						cursor.getString(cursor.getColumnIndex("state")));
				cursormap.put("position",
						cursor.getString(cursor.getColumnIndex("position")));
				cursormap.put("FC_BACKGROUND_COLOR",
						cursor.getString(cursor
								.getColumnIndex("FC_BACKGROUND_COLOR")));
				cursormap.put(
						"FC_DETAIL_COLOR",
						cursor.getString(cursor.getColumnIndex("FC_DETAIL_COLOR")));
				cursormap.put("FC_PRIMARY_COLOR",
						cursor.getString(cursor
								.getColumnIndex("FC_PRIMARY_COLOR")));
				cursormap.put("FC_SECONDARY_COLOR",
						cursor.getString(cursor
								.getColumnIndex("FC_SECONDARY_COLOR")));
				cursormap.put("rights",
						cursor.getString(cursor.getColumnIndex("rights")));
				cursormap.put("trackExplicitness",
						cursor.getString(cursor
								.getColumnIndex("trackExplicitness")));
				cursormap.put("trackTime",
						cursor.getString(cursor.getColumnIndex("trackTime")));
				cursormap.put("releaseDate",
						cursor.getString(cursor.getColumnIndex("releaseDate")));
				cursormap.put("trackPrice",
						cursor.getString(cursor.getColumnIndex("trackPrice")));
				cursormap.put("primaryGenreName",
						cursor.getString(cursor
								.getColumnIndex("primaryGenreName")));
				cursormap.put("artworkUrl100",
						cursor.getString(cursor.getColumnIndex("artworkUrl100")));
				cursormap.put("previewUrl",
						cursor.getString(cursor.getColumnIndex("previewUrl")));
				cursormap.put("downloadUrl",
						cursor.getString(cursor.getColumnIndex("downloadUrl")));
				cursormap.put("lyrics",
						cursor.getString(cursor.getColumnIndex("lyrics")));
				cursormap.put("downloaded",
						cursor.getString(cursor.getColumnIndex("downloaded")));
				cursormap.put("earned",
						cursor.getString(cursor.getColumnIndex("earned")));
				cursormap.put("media_id",
						cursor.getString(cursor.getColumnIndex("media_id")));
				cursormap.put("artistId",
						cursor.getString(cursor.getColumnIndex("artistId")));
				cursormap.put("artistName",
						cursor.getString(cursor.getColumnIndex("artistName")));
				cursormap.put("artistViewUrl",
						cursor.getString(cursor.getColumnIndex("artistViewUrl")));
				cursormap.put("trackId",
						cursor.getString(cursor.getColumnIndex("trackId")));
				cursormap.put("trackName",
						cursor.getString(cursor.getColumnIndex("trackName")));
				cursormap.put("audio_licensed",
						cursor.getString(cursor.getColumnIndex("audio_licensed")));
				cursormap.put("video_licensed",
						cursor.getString(cursor.getColumnIndex("video_licensed")));
				cursormap.put("trackViewUrl",
						cursor.getString(cursor.getColumnIndex("trackViewUrl")));
				cursormap.put("collectionId",
						cursor.getString(cursor.getColumnIndex("collectionId")));
				cursormap.put("collectionName",
						cursor.getString(cursor.getColumnIndex("collectionName")));
				cursormap.put("collectionViewUrl",
						cursor.getString(cursor.getColumnIndex("collectionViewUrl")));
				cursormap.put("collectionPrice",
						cursor.getString(cursor.getColumnIndex("collectionPrice")));
				cursormap.put("fcyt",
						cursor.getString(cursor.getColumnIndex("fcyt")));

				// Each row gets its own new map, so the entries in the list never share state.
				tracklist.add(cursormap);
				cursor.moveToNext();
			}
		}
		// The cursor is closed whether or not any rows were found.
		cursor.close();
		return tracklist;
	}

	/**
	 * Unlike the collection and track lists, this query has no cache_date filter and no ORDER BY.
	 * It returns genre rows of every cached date in whatever order the database yields them, and
	 * it returns null when there are none.
	 */
	public ArrayList<HashMap<String, String>> getGenresList() {
		SQLiteDatabase database = getDatabase();

		String query = "Select * FROM " + TABLE_TRACK_CACHE
				+ " WHERE state='genre'";

		// The state literal is fixed inside the query text, so no arguments are bound.
		Cursor cursor = database.rawQuery(query, null);

		ArrayList<HashMap<String, String>> tracklist = null;
		// An empty result skips the loop and leaves tracklist null.
		if (cursor.moveToFirst()) {
			tracklist = new ArrayList<HashMap<String, String>>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HashMap<String, String> cursormap = new HashMap<String, String>();

				// The column set and the getString conversion are the same as in
				// getCollectionsList, so a genre map has the same keys as a track map.
				cursormap.put("cache_date",
						cursor.getString(cursor.getColumnIndex("cache_date")));
				cursormap.put("state",
						cursor.getString(cursor.getColumnIndex("state")));
				cursormap.put("position",
						cursor.getString(cursor.getColumnIndex("position")));
				cursormap.put("FC_BACKGROUND_COLOR",
						cursor.getString(cursor
								.getColumnIndex("FC_BACKGROUND_COLOR")));
				cursormap.put(
						"FC_DETAIL_COLOR",
						cursor.getString(cursor.getColumnIndex("FC_DETAIL_COLOR")));
				cursormap.put("FC_PRIMARY_COLOR",
						cursor.getString(cursor
								.getColumnIndex("FC_PRIMARY_COLOR")));
				cursormap.put("FC_SECONDARY_COLOR",
						cursor.getString(cursor
								.getColumnIndex("FC_SECONDARY_COLOR")));
				cursormap.put("rights",
						cursor.getString(cursor.getColumnIndex("rights")));
				cursormap.put("trackExplicitness",
						cursor.getString(cursor
								.getColumnIndex("trackExplicitness")));
				cursormap.put("trackTime",
						cursor.getString(cursor.getColumnIndex("trackTime")));
				cursormap.put("releaseDate",
						cursor.getString(cursor.getColumnIndex("releaseDate")));
				cursormap.put("trackPrice",
						cursor.getString(cursor.getColumnIndex("trackPrice")));
				cursormap.put("primaryGenreName",
						cursor.getString(cursor
								.getColumnIndex("primaryGenreName")));
				cursormap.put("artworkUrl100",
						cursor.getString(cursor.getColumnIndex("artworkUrl100")));
				cursormap.put("previewUrl",
						cursor.getString(cursor.getColumnIndex("previewUrl")));
				cursormap.put("downloadUrl",
						cursor.getString(cursor.getColumnIndex("downloadUrl")));
				cursormap.put("lyrics",
						cursor.getString(cursor.getColumnIndex("lyrics")));
				cursormap.put("downloaded",
						cursor.getString(cursor.getColumnIndex("downloaded")));
				cursormap.put("earned",
						cursor.getString(cursor.getColumnIndex("earned")));
				cursormap.put("media_id",
						cursor.getString(cursor.getColumnIndex("media_id")));
				cursormap.put("artistId",
						cursor.getString(cursor.getColumnIndex("artistId")));
				cursormap.put("artistName",
						cursor.getString(cursor.getColumnIndex("artistName")));
				cursormap.put("artistViewUrl",
						cursor.getString(cursor.getColumnIndex("artistViewUrl")));
				cursormap.put("trackId",
						cursor.getString(cursor.getColumnIndex("trackId")));
				cursormap.put("trackName",
						cursor.getString(cursor.getColumnIndex("trackName")));
				cursormap.put("audio_licensed",
						cursor.getString(cursor.getColumnIndex("audio_licensed")));
				cursormap.put("video_licensed",
						cursor.getString(cursor.getColumnIndex("video_licensed")));
				cursormap.put("trackViewUrl",
						cursor.getString(cursor.getColumnIndex("trackViewUrl")));
				cursormap.put("collectionId",
						cursor.getString(cursor.getColumnIndex("collectionId")));
				cursormap.put("collectionName",
						cursor.getString(cursor.getColumnIndex("collectionName")));
				cursormap.put("collectionViewUrl",
						cursor.getString(cursor.getColumnIndex("collectionViewUrl")));
				cursormap.put("collectionPrice",
						cursor.getString(cursor.getColumnIndex("collectionPrice")));
				cursormap.put("fcyt",
						cursor.getString(cursor.getColumnIndex("fcyt")));

				// One map is added per row, in cursor order.
				tracklist.add(cursormap);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return tracklist;
	}

	/**
	 * Returns rows with state 'artist' from every cached date, with no cache_date filter and no
	 * ordering, or null when there are none.
	 */
	public ArrayList<HashMap<String, String>> getArtistsList() {
		SQLiteDatabase database = getDatabase();

		String query = "Select * FROM " + TABLE_TRACK_CACHE
				+ " WHERE state='artist'";

		// Nothing is bound, because the state is written into the query text.
		Cursor cursor = database.rawQuery(query, null);

		ArrayList<HashMap<String, String>> tracklist = null;
		if (cursor.moveToFirst()) {
			tracklist = new ArrayList<HashMap<String, String>>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HashMap<String, String> cursormap = new HashMap<String, String>();

				// The same full column copy as the other readers, so the map keys match the
				// table's column names.
				cursormap.put("cache_date",
						cursor.getString(cursor.getColumnIndex("cache_date")));
				cursormap.put("state",
						cursor.getString(cursor.getColumnIndex("state")));
				cursormap.put("position",
						cursor.getString(cursor.getColumnIndex("position")));
				cursormap.put("FC_BACKGROUND_COLOR",
						cursor.getString(cursor
								.getColumnIndex("FC_BACKGROUND_COLOR")));
				cursormap.put(
						"FC_DETAIL_COLOR",
						cursor.getString(cursor.getColumnIndex("FC_DETAIL_COLOR")));
				cursormap.put("FC_PRIMARY_COLOR",
						cursor.getString(cursor
								.getColumnIndex("FC_PRIMARY_COLOR")));
				cursormap.put("FC_SECONDARY_COLOR",
						cursor.getString(cursor
								.getColumnIndex("FC_SECONDARY_COLOR")));
				cursormap.put("rights",
						cursor.getString(cursor.getColumnIndex("rights")));
				cursormap.put("trackExplicitness",
						cursor.getString(cursor
								.getColumnIndex("trackExplicitness")));
				cursormap.put("trackTime",
						cursor.getString(cursor.getColumnIndex("trackTime")));
				cursormap.put("releaseDate",
						cursor.getString(cursor.getColumnIndex("releaseDate")));
				cursormap.put("trackPrice",
						cursor.getString(cursor.getColumnIndex("trackPrice")));
				cursormap.put("primaryGenreName",
						cursor.getString(cursor
								.getColumnIndex("primaryGenreName")));
				cursormap.put("artworkUrl100",
						cursor.getString(cursor.getColumnIndex("artworkUrl100")));
				cursormap.put("previewUrl",
						cursor.getString(cursor.getColumnIndex("previewUrl")));
				cursormap.put("downloadUrl",
						cursor.getString(cursor.getColumnIndex("downloadUrl")));
				cursormap.put("lyrics",
						cursor.getString(cursor.getColumnIndex("lyrics")));
				cursormap.put("downloaded",
						cursor.getString(cursor.getColumnIndex("downloaded")));
				cursormap.put("earned",
						cursor.getString(cursor.getColumnIndex("earned")));
				cursormap.put("media_id",
						cursor.getString(cursor.getColumnIndex("media_id")));
				cursormap.put("artistId",
						cursor.getString(cursor.getColumnIndex("artistId")));
				cursormap.put("artistName",
						cursor.getString(cursor.getColumnIndex("artistName")));
				cursormap.put("artistViewUrl",
						cursor.getString(cursor.getColumnIndex("artistViewUrl")));
				cursormap.put("trackId",
						cursor.getString(cursor.getColumnIndex("trackId")));
				cursormap.put("trackName",
						cursor.getString(cursor.getColumnIndex("trackName")));
				cursormap.put("audio_licensed",
						cursor.getString(cursor.getColumnIndex("audio_licensed")));
				cursormap.put("video_licensed",
						cursor.getString(cursor.getColumnIndex("video_licensed")));
				cursormap.put("trackViewUrl",
						cursor.getString(cursor.getColumnIndex("trackViewUrl")));
				cursormap.put("collectionId",
						cursor.getString(cursor.getColumnIndex("collectionId")));
				cursormap.put("collectionName",
						cursor.getString(cursor.getColumnIndex("collectionName")));
				cursormap.put("collectionViewUrl",
						cursor.getString(cursor.getColumnIndex("collectionViewUrl")));
				cursormap.put("collectionPrice",
						cursor.getString(cursor.getColumnIndex("collectionPrice")));
				cursormap.put("fcyt",
						cursor.getString(cursor.getColumnIndex("fcyt")));

				// One map is added per artist row.
				tracklist.add(cursormap);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return tracklist;
	}

	/**
	 * Inserts a genre row only when getGenre finds no genre row with the same collectionId, so the
	 * first stored copy is kept and later calls do not change it. The state column is copied from
	 * the map, and getGenre and getGenresList match only 'genre', so the caller must supply that
	 * state for the row to be found again.
	 */
	public void putGenres(HashMap<String, String> collection) {
		SQLiteDatabase database = getDatabase();

		// The lookup is keyed by collectionId and restricted to state 'genre'. A null collectionId
		// becomes the string "null" inside getGenre.
		HashMap<String, String> cached_genre = getGenre(collection
				.get("collectionId"));

		if (cached_genre == null) {
			try {
				// The transaction wraps a single insert, and endTransaction in the finally block
				// rolls it back if anything throws first.
				database.beginTransaction();

				ContentValues values = new ContentValues();

				// Keys that are missing from the map put an explicit NULL into the column, so
				// DEFAULT '0' columns such as downloaded or audio_licensed stay NULL instead of
				// taking their default.
				values.put("cache_date", collection.get("cache_date"));
				values.put("state", collection.get("state"));
				values.put("position", collection.get("position"));
				// genres get a random background color
				values.put("FC_BACKGROUND_COLOR",
						Color.parseColor(getRandomColor()));
				// These detail, primary and secondary colours are still copied unchanged from the
				// map. Only the background colour is replaced.
				values.put("FC_DETAIL_COLOR", collection.get("FC_DETAIL_COLOR"));
				values.put("FC_PRIMARY_COLOR", collection.get("FC_PRIMARY_COLOR"));
				values.put("FC_SECONDARY_COLOR",
						collection.get("FC_SECONDARY_COLOR"));
				values.put("rights", collection.get("rights"));
				values.put("trackExplicitness",
						collection.get("trackExplicitness"));
				values.put("trackTime", collection.get("trackTime"));
				values.put("releaseDate", collection.get("releaseDate"));
				values.put("trackPrice", collection.get("trackPrice"));
				values.put("primaryGenreName",
						collection.get("primaryGenreName"));
				values.put("artworkUrl100", collection.get("artworkUrl100"));
				values.put("previewUrl", collection.get("previewUrl"));
				values.put("downloadUrl", collection.get("downloadUrl"));
				values.put("lyrics", collection.get("lyrics"));
				values.put("downloaded", collection.get("downloaded"));
				values.put("earned", collection.get("earned"));
				values.put("media_id", collection.get("media_id"));
				values.put("artistId", collection.get("artistId"));
				values.put("artistName", collection.get("artistName"));
				values.put("artistViewUrl", collection.get("artistViewUrl"));
				values.put("trackId", collection.get("trackId"));
				values.put("trackName", collection.get("trackName"));
				values.put("audio_licensed", collection.get("audio_licensed"));
				values.put("video_licensed", collection.get("video_licensed"));
				values.put("trackViewUrl", collection.get("trackViewUrl"));
				values.put("collectionId", collection.get("collectionId"));
				values.put("collectionName", collection.get("collectionName"));
				values.put("collectionViewUrl",
						collection.get("collectionViewUrl"));
				values.put("collectionPrice", collection.get("collectionPrice"));
				values.put("fcyt", collection.get("fcyt"));

				// Because id is the only key, replace finds nothing to replace, so this call acts
				// as a plain insert.
				database.replace(TABLE_TRACK_CACHE, null, values);

				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * Returns the first row with this collectionId and state 'genre', or null when there is none.
	 * String.valueOf turns a null genreId into the text "null", which is then matched literally.
	 * Duplicate rows are not reported; only the first one returned is read.
	 */
	public HashMap<String, String> getGenre(String genreId) {
		SQLiteDatabase database = getDatabase();

		String query = "Select * FROM " + TABLE_TRACK_CACHE
				+ " WHERE collectionId =? AND state='genre'";
		// The id is bound as a parameter, and the state is fixed in the query text.
		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(genreId) });

		// The map is filled only on a hit. On a miss the reference is replaced with null, so
		// callers receive null rather than an empty map.
		HashMap<String, String> cursormap = new HashMap<String, String>();
		if (cursor.moveToFirst()) {
			cursormap.put("cache_date",
					cursor.getString(cursor.getColumnIndex("cache_date")));
			cursormap.put("state", cursor.getString(cursor.getColumnIndex("state")));
			cursormap.put("position",
					cursor.getString(cursor.getColumnIndex("position")));
			cursormap.put("FC_BACKGROUND_COLOR", cursor.getString(cursor
					.getColumnIndex("FC_BACKGROUND_COLOR")));
			cursormap.put("FC_DETAIL_COLOR",
					cursor.getString(cursor.getColumnIndex("FC_DETAIL_COLOR")));
			cursormap.put("FC_PRIMARY_COLOR",
					cursor.getString(cursor.getColumnIndex("FC_PRIMARY_COLOR")));
			cursormap.put("FC_SECONDARY_COLOR", cursor.getString(cursor
					.getColumnIndex("FC_SECONDARY_COLOR")));
			cursormap.put("rights", cursor.getString(cursor.getColumnIndex("rights")));
			cursormap.put("trackExplicitness", cursor.getString(cursor
					.getColumnIndex("trackExplicitness")));
			cursormap.put("trackTime",
					cursor.getString(cursor.getColumnIndex("trackTime")));
			cursormap.put("releaseDate",
					cursor.getString(cursor.getColumnIndex("releaseDate")));
			cursormap.put("trackPrice",
					cursor.getString(cursor.getColumnIndex("trackPrice")));
			cursormap.put("primaryGenreName",
					cursor.getString(cursor.getColumnIndex("primaryGenreName")));
			cursormap.put("artworkUrl100", cursor.getString(cursor
					.getColumnIndex("artworkUrl100")));
			cursormap.put("previewUrl",
					cursor.getString(cursor.getColumnIndex("previewUrl")));
			cursormap.put("downloadUrl",
					cursor.getString(cursor.getColumnIndex("downloadUrl")));
			cursormap.put("lyrics", cursor.getString(cursor.getColumnIndex("lyrics")));
			cursormap.put("downloaded",
					cursor.getString(cursor.getColumnIndex("downloaded")));
			cursormap.put("earned", cursor.getString(cursor.getColumnIndex("earned")));
			cursormap.put("media_id",
					cursor.getString(cursor.getColumnIndex("media_id")));
			cursormap.put("artistId",
					cursor.getString(cursor.getColumnIndex("artistId")));
			cursormap.put("artistName",
					cursor.getString(cursor.getColumnIndex("artistName")));
			cursormap.put("artistViewUrl",
					cursor.getString(cursor.getColumnIndex("artistViewUrl")));
			cursormap.put("trackId", cursor.getString(cursor.getColumnIndex("trackId")));
			cursormap.put("trackName", cursor.getString(cursor.getColumnIndex("trackName")));
			cursormap.put("audio_licensed",
					cursor.getString(cursor.getColumnIndex("audio_licensed")));
			cursormap.put("video_licensed",
					cursor.getString(cursor.getColumnIndex("video_licensed")));
			cursormap.put("trackViewUrl",
					cursor.getString(cursor.getColumnIndex("trackViewUrl")));
			cursormap.put("collectionId",
					cursor.getString(cursor.getColumnIndex("collectionId")));
			cursormap.put("collectionName",
					cursor.getString(cursor.getColumnIndex("collectionName")));
			cursormap.put("collectionViewUrl",
					cursor.getString(cursor.getColumnIndex("collectionViewUrl")));
			cursormap.put("collectionPrice",
					cursor.getString(cursor.getColumnIndex("collectionPrice")));
			cursormap.put("fcyt", cursor.getString(cursor.getColumnIndex("fcyt")));
		} else {
			// Returning null is what lets putGenres treat this genre as not yet cached.
			cursormap = null;
		}

		cursor.close();
		return cursormap;
	}

	/**
	 * Inserts an artist row only when getArtist finds no artist row with the same artistId, so an
	 * existing row is never updated. Unlike putGenres, every value, including FC_BACKGROUND_COLOR,
	 * is copied from the map. The map's state must be 'artist' for getArtist and getArtistsList to
	 * see the row.
	 */
	public void putArtist(HashMap<String, String> collection) {
		SQLiteDatabase database = getDatabase();

		// The lookup is keyed by artistId under state 'artist', whatever state the map carries.
		HashMap<String, String> cached_genre = getArtist(collection
				.get("artistId"));

		if (cached_genre == null) {
			try {
				// A single insert inside a transaction. The finally block ends the transaction, so
				// an exception leaves no partial row.
				database.beginTransaction();

				ContentValues values = new ContentValues();

				// As in putGenres, any key missing from the map stores NULL, which overrides the
				// DEFAULT '0' columns.
				values.put("cache_date", collection.get("cache_date"));
				values.put("state", collection.get("state"));
				values.put("position", collection.get("position"));
				values.put("FC_BACKGROUND_COLOR",
						collection.get("FC_BACKGROUND_COLOR"));
				values.put("FC_DETAIL_COLOR", collection.get("FC_DETAIL_COLOR"));
				values.put("FC_PRIMARY_COLOR", collection.get("FC_PRIMARY_COLOR"));
				values.put("FC_SECONDARY_COLOR",
						collection.get("FC_SECONDARY_COLOR"));
				values.put("rights", collection.get("rights"));
				values.put("trackExplicitness",
						collection.get("trackExplicitness"));
				values.put("trackTime", collection.get("trackTime"));
				values.put("releaseDate", collection.get("releaseDate"));
				values.put("trackPrice", collection.get("trackPrice"));
				values.put("primaryGenreName",
						collection.get("primaryGenreName"));
				values.put("artworkUrl100", collection.get("artworkUrl100"));
				values.put("previewUrl", collection.get("previewUrl"));
				values.put("downloadUrl", collection.get("downloadUrl"));
				values.put("lyrics", collection.get("lyrics"));
				values.put("downloaded", collection.get("downloaded"));
				values.put("earned", collection.get("earned"));
				values.put("media_id", collection.get("media_id"));
				values.put("artistId", collection.get("artistId"));
				values.put("artistName", collection.get("artistName"));
				values.put("artistViewUrl", collection.get("artistViewUrl"));
				values.put("trackId", collection.get("trackId"));
				values.put("trackName", collection.get("trackName"));
				values.put("audio_licensed", collection.get("audio_licensed"));
				values.put("video_licensed", collection.get("video_licensed"));
				values.put("trackViewUrl", collection.get("trackViewUrl"));
				values.put("collectionId", collection.get("collectionId"));
				values.put("collectionName", collection.get("collectionName"));
				values.put("collectionViewUrl",
						collection.get("collectionViewUrl"));
				values.put("collectionPrice", collection.get("collectionPrice"));
				values.put("fcyt", collection.get("fcyt"));

				// This call acts as an insert, because no column other than id would cause a
				// conflict.
				database.replace(TABLE_TRACK_CACHE, null, values);

				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * Returns the first row with this artistId and state 'artist', or null when there is none. A
	 * null artistId is searched for as the text "null".
	 */
	public HashMap<String, String> getArtist(String artistId) {
		SQLiteDatabase database = getDatabase();

		String query = "Select * FROM " + TABLE_TRACK_CACHE
				+ " WHERE artistId =? AND state='artist'";
		// artistId is bound as a parameter, so its value is not placed into the SQL text.
		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(artistId) });

		// The map is replaced with null on a miss, which putArtist relies on to decide whether to
		// insert.
		HashMap<String, String> cursormap = new HashMap<String, String>();
		if (cursor.moveToFirst()) {
			cursormap.put("cache_date",
					cursor.getString(cursor.getColumnIndex("cache_date")));
			cursormap.put("state", cursor.getString(cursor.getColumnIndex("state")));
			cursormap.put("position",
					cursor.getString(cursor.getColumnIndex("position")));
			cursormap.put("FC_BACKGROUND_COLOR", cursor.getString(cursor
					.getColumnIndex("FC_BACKGROUND_COLOR")));
			cursormap.put("FC_DETAIL_COLOR",
					cursor.getString(cursor.getColumnIndex("FC_DETAIL_COLOR")));
			cursormap.put("FC_PRIMARY_COLOR",
					cursor.getString(cursor.getColumnIndex("FC_PRIMARY_COLOR")));
			cursormap.put("FC_SECONDARY_COLOR", cursor.getString(cursor
					.getColumnIndex("FC_SECONDARY_COLOR")));
			cursormap.put("rights", cursor.getString(cursor.getColumnIndex("rights")));
			cursormap.put("trackExplicitness", cursor.getString(cursor
					.getColumnIndex("trackExplicitness")));
			cursormap.put("trackTime",
					cursor.getString(cursor.getColumnIndex("trackTime")));
			cursormap.put("releaseDate",
					cursor.getString(cursor.getColumnIndex("releaseDate")));
			cursormap.put("trackPrice",
					cursor.getString(cursor.getColumnIndex("trackPrice")));
			cursormap.put("primaryGenreName",
					cursor.getString(cursor.getColumnIndex("primaryGenreName")));
			cursormap.put("artworkUrl100", cursor.getString(cursor
					.getColumnIndex("artworkUrl100")));
			cursormap.put("previewUrl",
					cursor.getString(cursor.getColumnIndex("previewUrl")));
			cursormap.put("downloadUrl",
					cursor.getString(cursor.getColumnIndex("downloadUrl")));
			cursormap.put("lyrics", cursor.getString(cursor.getColumnIndex("lyrics")));
			cursormap.put("downloaded",
					cursor.getString(cursor.getColumnIndex("downloaded")));
			cursormap.put("earned", cursor.getString(cursor.getColumnIndex("earned")));
			cursormap.put("media_id",
					cursor.getString(cursor.getColumnIndex("media_id")));
			cursormap.put("artistId",
					cursor.getString(cursor.getColumnIndex("artistId")));
			cursormap.put("artistName",
					cursor.getString(cursor.getColumnIndex("artistName")));
			cursormap.put("artistViewUrl",
					cursor.getString(cursor.getColumnIndex("artistViewUrl")));
			cursormap.put("trackId", cursor.getString(cursor.getColumnIndex("trackId")));
			cursormap.put("trackName", cursor.getString(cursor.getColumnIndex("trackName")));
			cursormap.put("audio_licensed",
					cursor.getString(cursor.getColumnIndex("audio_licensed")));
			cursormap.put("video_licensed",
					cursor.getString(cursor.getColumnIndex("video_licensed")));
			cursormap.put("trackViewUrl",
					cursor.getString(cursor.getColumnIndex("trackViewUrl")));
			cursormap.put("collectionId",
					cursor.getString(cursor.getColumnIndex("collectionId")));
			cursormap.put("collectionName",
					cursor.getString(cursor.getColumnIndex("collectionName")));
			cursormap.put("collectionViewUrl",
					cursor.getString(cursor.getColumnIndex("collectionViewUrl")));
			cursormap.put("collectionPrice",
					cursor.getString(cursor.getColumnIndex("collectionPrice")));
			cursormap.put("fcyt", cursor.getString(cursor.getColumnIndex("fcyt")));
		} else {
			cursormap = null;
		}

		cursor.close();
		return cursormap;
	}

	/**
	 * a_state chooses the collection kind. If getCollection finds the row, only cache_date and
	 * position are updated, and cache_date is set to the current Common.getDateTime() rather than
	 * to the map's value. Otherwise a full row is inserted with the state derived from a_state. A
	 * new row keeps the map's cache_date, so it shows up in getCollectionsList only when that
	 * value equals Common.getDateTime().
	 */
	public void putCollection(HashMap<String, String> collection, int a_state) {
		SQLiteDatabase database = getDatabase();

		// getCollection maps a_state 1 to 'top_collection' and every other value to 'collection'.
		HashMap<String, String> cached_track = getCollection(
				collection.get("collectionId"), a_state);

		if (cached_track != null) {
			// Any column other than cache_date and position keeps its old value. A null position
			// in the map clears the stored position.
			updateCollection(collection.get("collectionId"),
					Common.getDateTime(), collection.get("position"), a_state);
		} else {
			try {
				database.beginTransaction();

				ContentValues values = new ContentValues();

				values.put("cache_date", collection.get("cache_date"));
				// Here a_state 1 stores 'top_collection', 2 stores 'collection', and any other
				// value stores an empty state, which neither getCollection nor getCollectionsList
				// matches.
				if (a_state == 1)
					values.put("state", "top_collection");
				else if (a_state == 2)
					values.put("state", "collection");
				else
					values.put("state", "");
				// The position stored here is what getCollectionsList sorts on, in ascending
				// order.
				values.put("position", collection.get("position"));
				values.put("FC_BACKGROUND_COLOR",
						collection.get("FC_BACKGROUND_COLOR"));
				values.put("FC_DETAIL_COLOR", collection.get("FC_DETAIL_COLOR"));
				values.put("FC_PRIMARY_COLOR", collection.get("FC_PRIMARY_COLOR"));
				values.put("FC_SECONDARY_COLOR",
						collection.get("FC_SECONDARY_COLOR"));
				values.put("rights", collection.get("rights"));
				values.put("trackExplicitness",
						collection.get("trackExplicitness"));
				values.put("trackTime", collection.get("trackTime"));
				values.put("releaseDate", collection.get("releaseDate"));
				values.put("trackPrice", collection.get("trackPrice"));
				values.put("primaryGenreName",
						collection.get("primaryGenreName"));
				values.put("artworkUrl100", collection.get("artworkUrl100"));
				values.put("previewUrl", collection.get("previewUrl"));
				values.put("downloadUrl", collection.get("downloadUrl"));
				values.put("lyrics", collection.get("lyrics"));
				values.put("downloaded", collection.get("downloaded"));
				values.put("earned", collection.get("earned"));
				values.put("media_id", collection.get("media_id"));
				values.put("artistId", collection.get("artistId"));
				values.put("artistName", collection.get("artistName"));
				values.put("artistViewUrl", collection.get("artistViewUrl"));
				values.put("trackId", collection.get("trackId"));
				values.put("trackName", collection.get("trackName"));
				values.put("audio_licensed", collection.get("audio_licensed"));
				values.put("video_licensed", collection.get("video_licensed"));
				values.put("trackViewUrl", collection.get("trackViewUrl"));
				values.put("collectionId", collection.get("collectionId"));
				values.put("collectionName", collection.get("collectionName"));
				values.put("collectionViewUrl",
						collection.get("collectionViewUrl"));
				values.put("collectionPrice", collection.get("collectionPrice"));
				values.put("fcyt", collection.get("fcyt"));

				// Since there is no unique key besides id, replace inserts a new row.
				database.replace(TABLE_TRACK_CACHE, null, values);

				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * Returns the first row with this collectionId whose state is 'top_collection' when a_state is
	 * 1, and 'collection' for any other value, or null when there is none. Unlike
	 * getCollectionsList, it does not filter on cache_date, so rows from older dates are found
	 * too.
	 */
	public HashMap<String, String> getCollection(String collectionId, int a_state) {
		SQLiteDatabase database = getDatabase();

		String query = "";
		if (a_state == 1)
			query = "Select * FROM " + TABLE_TRACK_CACHE
					+ " WHERE collectionId =?"
					+ " AND state='top_collection'";
		else
			query = "Select * FROM " + TABLE_TRACK_CACHE
					+ " WHERE collectionId =?"
					+ " AND state='collection'";
		// The id is bound as a parameter. String.valueOf turns a null id into the text "null".
		Cursor cursor = database.rawQuery(query,
				new String[] { String.valueOf(collectionId) });

		// The map is filled on a hit and set to null on a miss, and putCollection uses that null
		// to choose between updating and inserting.
		HashMap<String, String> cursormap = new HashMap<String, String>();
		if (cursor.moveToFirst()) {
			cursormap.put("cache_date",
					cursor.getString(cursor.getColumnIndex("cache_date")));
			cursormap.put("state", cursor.getString(cursor.getColumnIndex("state")));
			cursormap.put("position",
					cursor.getString(cursor.getColumnIndex("position")));
			cursormap.put("FC_BACKGROUND_COLOR", cursor.getString(cursor
					.getColumnIndex("FC_BACKGROUND_COLOR")));
			cursormap.put("FC_DETAIL_COLOR",
					cursor.getString(cursor.getColumnIndex("FC_DETAIL_COLOR")));
			cursormap.put("FC_PRIMARY_COLOR",
					cursor.getString(cursor.getColumnIndex("FC_PRIMARY_COLOR")));
			cursormap.put("FC_SECONDARY_COLOR", cursor.getString(cursor
					.getColumnIndex("FC_SECONDARY_COLOR")));
			cursormap.put("rights", cursor.getString(cursor.getColumnIndex("rights")));
			cursormap.put("trackExplicitness", cursor.getString(cursor
					.getColumnIndex("trackExplicitness")));
			cursormap.put("trackTime",
					cursor.getString(cursor.getColumnIndex("trackTime")));
			cursormap.put("releaseDate",
					cursor.getString(cursor.getColumnIndex("releaseDate")));
			cursormap.put("trackPrice",
					cursor.getString(cursor.getColumnIndex("trackPrice")));
			cursormap.put("primaryGenreName",
					cursor.getString(cursor.getColumnIndex("primaryGenreName")));
			cursormap.put("artworkUrl100", cursor.getString(cursor
					.getColumnIndex("artworkUrl100")));
			cursormap.put("previewUrl",
					cursor.getString(cursor.getColumnIndex("previewUrl")));
			cursormap.put("downloadUrl",
					cursor.getString(cursor.getColumnIndex("downloadUrl")));
			cursormap.put("lyrics", cursor.getString(cursor.getColumnIndex("lyrics")));
			cursormap.put("downloaded",
					cursor.getString(cursor.getColumnIndex("downloaded")));
			cursormap.put("earned", cursor.getString(cursor.getColumnIndex("earned")));
			cursormap.put("media_id",
					cursor.getString(cursor.getColumnIndex("media_id")));
			cursormap.put("artistId",
					cursor.getString(cursor.getColumnIndex("artistId")));
			cursormap.put("artistName",
					cursor.getString(cursor.getColumnIndex("artistName")));
			cursormap.put("artistViewUrl",
					cursor.getString(cursor.getColumnIndex("artistViewUrl")));
			cursormap.put("trackId", cursor.getString(cursor.getColumnIndex("trackId")));
			cursormap.put("trackName", cursor.getString(cursor.getColumnIndex("trackName")));
			cursormap.put("audio_licensed",
					cursor.getString(cursor.getColumnIndex("audio_licensed")));
			cursormap.put("video_licensed",
					cursor.getString(cursor.getColumnIndex("video_licensed")));
			cursormap.put("trackViewUrl",
					cursor.getString(cursor.getColumnIndex("trackViewUrl")));
			cursormap.put("collectionId",
					cursor.getString(cursor.getColumnIndex("collectionId")));
			cursormap.put("collectionName",
					cursor.getString(cursor.getColumnIndex("collectionName")));
			cursormap.put("collectionViewUrl",
					cursor.getString(cursor.getColumnIndex("collectionViewUrl")));
			cursormap.put("collectionPrice",
					cursor.getString(cursor.getColumnIndex("collectionPrice")));
			cursormap.put("fcyt", cursor.getString(cursor.getColumnIndex("fcyt")));
		} else {
			cursormap = null;
		}

		cursor.close();
		return cursormap;
	}

	/**
	 * Looks the track up by trackId and by the state parameter. On a hit it refreshes cache_date
	 * to the current Common.getDateTime() and sets position from the map. On a miss it inserts the
	 * whole map, but the inserted state comes from track.get("state") and not from the parameter.
	 * The two must agree, or each later call misses the lookup and inserts another row.
	 */
	public void putTrack(HashMap<String, String> track, String state) {
		SQLiteDatabase database = getDatabase();

		HashMap<String, String> cached_track = getTrack(track.get("trackId"),
				state);

		if (cached_track != null) {
			// Only cache_date and position change, and every other stored column keeps its earlier
			// value.
			updateDateTrack(track.get("trackId"), Common.getDateTime(),
					track.get("position"), state);
		} else {
			try {
				// The insert runs in a transaction that the finally block always ends, which rolls
				// it back when it was not marked successful.
				database.beginTransaction();

				ContentValues values = new ContentValues();

				// The map's cache_date is stored as given. getTrackList lists the row only when it
				// equals Common.getDateTime().
				values.put("cache_date", track.get("cache_date"));
				values.put("state", track.get("state"));
				values.put("position", track.get("position"));
				values.put("FC_BACKGROUND_COLOR",
						track.get("FC_BACKGROUND_COLOR"));
				values.put("FC_DETAIL_COLOR", track.get("FC_DETAIL_COLOR"));
				values.put("FC_PRIMARY_COLOR", track.get("FC_PRIMARY_COLOR"));
				values.put("FC_SECONDARY_COLOR", track.get("FC_SECONDARY_COLOR"));
				values.put("rights", track.get("rights"));
				values.put("trackExplicitness", track.get("trackExplicitness"));
				values.put("trackTime", track.get("trackTime"));
				values.put("releaseDate", track.get("releaseDate"));
				values.put("trackPrice", track.get("trackPrice"));
				values.put("primaryGenreName", track.get("primaryGenreName"));
				values.put("artworkUrl100", track.get("artworkUrl100"));
				values.put("previewUrl", track.get("previewUrl"));
				values.put("downloadUrl", track.get("downloadUrl"));
				values.put("lyrics", track.get("lyrics"));
				// A missing "downloaded" key stores NULL rather than the column default '0'.
				values.put("downloaded", track.get("downloaded"));
				values.put("earned", track.get("earned"));
				values.put("media_id", track.get("media_id"));
				values.put("artistId", track.get("artistId"));
				values.put("artistName", track.get("artistName"));
				values.put("artistViewUrl", track.get("artistViewUrl"));
				values.put("trackId", track.get("trackId"));
				values.put("trackName", track.get("trackName"));
				values.put("audio_licensed", track.get("audio_licensed"));
				values.put("video_licensed", track.get("video_licensed"));
				values.put("trackViewUrl", track.get("trackViewUrl"));
				values.put("collectionId", track.get("collectionId"));
				values.put("collectionName", track.get("collectionName"));
				values.put("collectionViewUrl", track.get("collectionViewUrl"));
				values.put("collectionPrice", track.get("collectionPrice"));
				values.put("fcyt", track.get("fcyt"));

				// With only id as key, this call inserts a new row.
				database.replace(TABLE_TRACK_CACHE, null, values);

				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * Maps a_state 0 to 'track', 4 to 'track_download' and 5 to 'track_play'. Any other value
	 * leaves the state empty, so only rows with an empty state match. For example, a_state 4
	 * selects rows where cache_date equals Common.getDateTime() and state is 'track_download', in
	 * ascending position. The method returns null when nothing matches.
	 */
	public ArrayList<HashMap<String, String>> getTrackList(int a_state) {
		String state = "";
		if (a_state == 0)
			state = "track";
		// The three checks test distinct values, so at most one of them assigns the state.
		if (a_state == 4)
			state = "track_download";
		if (a_state == 5)
			state = "track_play";

		SQLiteDatabase database = getDatabase();
		String query = "";
		// The leading quote closes the state literal opened in the query below.
		String orderby = "'  ORDER BY position ASC";

		// The date and the state are placed into the SQL text as literals, so the match is an
		// exact string comparison.
		query = "Select * FROM " + TABLE_TRACK_CACHE + " WHERE cache_date ='"
				+ Common.getDateTime() + "' AND state='" + state + orderby;

		Cursor cursor = database.rawQuery(query, null);

		ArrayList<HashMap<String, String>> tracklist = null;
		// With no rows the list stays null instead of becoming an empty list.
		if (cursor.moveToFirst()) {
			tracklist = new ArrayList<HashMap<String, String>>();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				HashMap<String, String> cursormap = new HashMap<String, String>();

				// Each column is copied as a string, and NULL columns become null values under
				// their keys.
				cursormap.put("cache_date",
						cursor.getString(cursor.getColumnIndex("cache_date")));
				cursormap.put("state",
						cursor.getString(cursor.getColumnIndex("state")));
				cursormap.put("position",
						cursor.getString(cursor.getColumnIndex("position")));
				cursormap.put("FC_BACKGROUND_COLOR",
						cursor.getString(cursor
								.getColumnIndex("FC_BACKGROUND_COLOR")));
				cursormap.put(
						"FC_DETAIL_COLOR",
						cursor.getString(cursor.getColumnIndex("FC_DETAIL_COLOR")));
				cursormap.put("FC_PRIMARY_COLOR",
						cursor.getString(cursor
								.getColumnIndex("FC_PRIMARY_COLOR")));
				cursormap.put("FC_SECONDARY_COLOR",
						cursor.getString(cursor
								.getColumnIndex("FC_SECONDARY_COLOR")));
				cursormap.put("rights",
						cursor.getString(cursor.getColumnIndex("rights")));
				cursormap.put("trackExplicitness",
						cursor.getString(cursor
								.getColumnIndex("trackExplicitness")));
				cursormap.put("trackTime",
						cursor.getString(cursor.getColumnIndex("trackTime")));
				cursormap.put("releaseDate",
						cursor.getString(cursor.getColumnIndex("releaseDate")));
				cursormap.put("trackPrice",
						cursor.getString(cursor.getColumnIndex("trackPrice")));
				cursormap.put("primaryGenreName",
						cursor.getString(cursor
								.getColumnIndex("primaryGenreName")));
				cursormap.put("artworkUrl100",
						cursor.getString(cursor.getColumnIndex("artworkUrl100")));
				cursormap.put("previewUrl",
						cursor.getString(cursor.getColumnIndex("previewUrl")));
				cursormap.put("downloadUrl",
						cursor.getString(cursor.getColumnIndex("downloadUrl")));
				cursormap.put("lyrics",
						cursor.getString(cursor.getColumnIndex("lyrics")));
				cursormap.put("downloaded",
						cursor.getString(cursor.getColumnIndex("downloaded")));
				cursormap.put("earned",
						cursor.getString(cursor.getColumnIndex("earned")));
				cursormap.put("media_id",
						cursor.getString(cursor.getColumnIndex("media_id")));
				cursormap.put("artistId",
						cursor.getString(cursor.getColumnIndex("artistId")));
				cursormap.put("artistName",
						cursor.getString(cursor.getColumnIndex("artistName")));
				cursormap.put("artistViewUrl",
						cursor.getString(cursor.getColumnIndex("artistViewUrl")));
				cursormap.put("trackId",
						cursor.getString(cursor.getColumnIndex("trackId")));
				cursormap.put("trackName",
						cursor.getString(cursor.getColumnIndex("trackName")));
				cursormap.put("audio_licensed",
						cursor.getString(cursor.getColumnIndex("audio_licensed")));
				cursormap.put("video_licensed",
						cursor.getString(cursor.getColumnIndex("video_licensed")));
				cursormap.put("trackViewUrl",
						cursor.getString(cursor.getColumnIndex("trackViewUrl")));
				cursormap.put("collectionId",
						cursor.getString(cursor.getColumnIndex("collectionId")));
				cursormap.put("collectionName",
						cursor.getString(cursor.getColumnIndex("collectionName")));
				cursormap.put("collectionViewUrl",
						cursor.getString(cursor.getColumnIndex("collectionViewUrl")));
				cursormap.put("collectionPrice",
						cursor.getString(cursor.getColumnIndex("collectionPrice")));
				cursormap.put("fcyt",
						cursor.getString(cursor.getColumnIndex("fcyt")));

				// Rows are added in the cursor's position order.
				tracklist.add(cursormap);
				cursor.moveToNext();
			}
		}
		// The cursor is closed on both the empty and the non-empty path.
		cursor.close();
		return tracklist;
	}

	/**
	 * Returns the first row matching both trackId and state, with no cache_date filter, or null
	 * when there is none. Both values pass through String.valueOf, so a null argument is matched
	 * as the text "null".
	 */
	public HashMap<String, String> getTrack(String trackId, String state) {
		SQLiteDatabase database = getDatabase();

		String query = "Select * FROM " + TABLE_TRACK_CACHE
				+ " WHERE trackId =? AND state=?";
		// Both values are bound as parameters, in the same order as the two placeholders.
		Cursor cursor = database.rawQuery(query, new String[] {
				String.valueOf(trackId), String.valueOf(state) });

		// The map is filled on a hit and replaced with null on a miss, which putTrack uses to
		// choose between updating and inserting.
		HashMap<String, String> cursormap = new HashMap<String, String>();
		if (cursor.moveToFirst()) {
			cursormap.put("cache_date",
					cursor.getString(cursor.getColumnIndex("cache_date")));
			cursormap.put("state", cursor.getString(cursor.getColumnIndex("state")));
			cursormap.put("position",
					cursor.getString(cursor.getColumnIndex("position")));
			cursormap.put("FC_BACKGROUND_COLOR", cursor.getString(cursor
					.getColumnIndex("FC_BACKGROUND_COLOR")));
			cursormap.put("FC_DETAIL_COLOR",
					cursor.getString(cursor.getColumnIndex("FC_DETAIL_COLOR")));
			cursormap.put("FC_PRIMARY_COLOR",
					cursor.getString(cursor.getColumnIndex("FC_PRIMARY_COLOR")));
			cursormap.put("FC_SECONDARY_COLOR", cursor.getString(cursor
					.getColumnIndex("FC_SECONDARY_COLOR")));
			cursormap.put("rights", cursor.getString(cursor.getColumnIndex("rights")));
			cursormap.put("trackExplicitness", cursor.getString(cursor
					.getColumnIndex("trackExplicitness")));
			cursormap.put("trackTime",
					cursor.getString(cursor.getColumnIndex("trackTime")));
			cursormap.put("releaseDate",
					cursor.getString(cursor.getColumnIndex("releaseDate")));
			cursormap.put("trackPrice",
					cursor.getString(cursor.getColumnIndex("trackPrice")));
			cursormap.put("primaryGenreName",
					cursor.getString(cursor.getColumnIndex("primaryGenreName")));
			cursormap.put("artworkUrl100", cursor.getString(cursor
					.getColumnIndex("artworkUrl100")));
			cursormap.put("previewUrl",
					cursor.getString(cursor.getColumnIndex("previewUrl")));
			cursormap.put("downloadUrl",
					cursor.getString(cursor.getColumnIndex("downloadUrl")));
			cursormap.put("lyrics", cursor.getString(cursor.getColumnIndex("lyrics")));
			cursormap.put("downloaded",
					cursor.getString(cursor.getColumnIndex("downloaded")));
			cursormap.put("earned", cursor.getString(cursor.getColumnIndex("earned")));
			cursormap.put("media_id",
					cursor.getString(cursor.getColumnIndex("media_id")));
			cursormap.put("artistId",
					cursor.getString(cursor.getColumnIndex("artistId")));
			cursormap.put("artistName",
					cursor.getString(cursor.getColumnIndex("artistName")));
			cursormap.put("artistViewUrl",
					cursor.getString(cursor.getColumnIndex("artistViewUrl")));
			cursormap.put("trackId", cursor.getString(cursor.getColumnIndex("trackId")));
			cursormap.put("trackName", cursor.getString(cursor.getColumnIndex("trackName")));
			cursormap.put("audio_licensed",
					cursor.getString(cursor.getColumnIndex("audio_licensed")));
			cursormap.put("video_licensed",
					cursor.getString(cursor.getColumnIndex("video_licensed")));
			cursormap.put("trackViewUrl",
					cursor.getString(cursor.getColumnIndex("trackViewUrl")));
			cursormap.put("collectionId",
					cursor.getString(cursor.getColumnIndex("collectionId")));
			cursormap.put("collectionName",
					cursor.getString(cursor.getColumnIndex("collectionName")));
			cursormap.put("collectionViewUrl",
					cursor.getString(cursor.getColumnIndex("collectionViewUrl")));
			cursormap.put("collectionPrice",
					cursor.getString(cursor.getColumnIndex("collectionPrice")));
			cursormap.put("fcyt", cursor.getString(cursor.getColumnIndex("fcyt")));
		} else {
			cursormap = null;
		}

		cursor.close();
		return cursormap;
	}

	/**
	 * Parameters bind in order: cacheDate, position, trackId, state. A null position binds NULL,
	 * which clears the stored position.
	 */
	public void updateDateTrack(String trackId, String cacheDate, String position, String state) {
		// The update runs inside a transaction that endTransaction always closes, and it rolls
		// back when setTransactionSuccessful was not reached.
		SQLiteDatabase database = getDatabase();
		try {
			database.beginTransaction();
			String fields = "cache_date=?, position=?";
			// Every row with this trackId and state is updated, so duplicate rows all receive the
			// same date and position.
			String where = "trackId=? AND state=?";
			String query = "Update " + TABLE_TRACK_CACHE + " SET " + fields
					+ " WHERE " + where;
			// cacheDate, trackId and state pass through String.valueOf, which turns null into the
			// text "null", while position is bound as given.
			database.execSQL(query, new Object[] { String.valueOf(cacheDate),
					position, String.valueOf(trackId), String.valueOf(state) });

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Sets cache_date and position on every row whose collectionId equals releaseId and whose
	 * state is 'top_collection' when a_state is 1, or 'collection' for any other value. A null
	 * position clears the stored position.
	 */
	public void updateCollection(String releaseId, String cacheDate, String position,
			int a_state) {
		SQLiteDatabase database = getDatabase();
		try {
			// The update is wrapped in a transaction, and the finally block ends it whether or not
			// the statement succeeded.
			database.beginTransaction();
			String fields = "cache_date=?, position=?";
			String query;
			// Only the state literal differs between the two branches. The three placeholders and
			// their order are the same in both.
			if (a_state == 1) {
				String where = "collectionId=?"
						+ " AND state ='top_collection'";
				query = "Update " + TABLE_TRACK_CACHE + " SET " + fields
						+ " WHERE " + where;
			} else {
				String where = "collectionId=?"
						+ " AND state ='collection'";
				query = "Update " + TABLE_TRACK_CACHE + " SET " + fields
						+ " WHERE " + where;
			}
			// Values bind in order: cacheDate, position, releaseId. A null releaseId becomes the
			// text "null" and then matches only a row stored with that literal id.
			database.execSQL(query, new Object[] { String.valueOf(cacheDate),
					position, String.valueOf(releaseId) });

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}
}
