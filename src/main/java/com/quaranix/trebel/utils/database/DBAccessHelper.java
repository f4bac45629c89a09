package com.quaranix.trebel.utils.database;

import android.content.Context;

import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.File;
import java.util.Locale;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens the app's encrypted database and holds one helper per table on it, with the song library
 * (MusicLibraryTable, "Lib" in the playback queries) and its queries.
 */
public class DBAccessHelper {

	public static final String DATABASE_NAME = "trebel.db";
	public static final String LIBRARY_TABLE = "MusicLibraryTable";
	// Callers pass filters such as " AND  Lib._id IN (3, 7) ", so every library query names it Lib.
	private static final String LIBRARY_FROM = " FROM " + LIBRARY_TABLE + " AS Lib WHERE 1=1 ";

	private final SQLiteDatabase m_DB_Database;

	public DatabaseTrack dbTrack;
	public DatabaseUser dbUser;
	public DatabaseColors dbColors;
	public DatabasePlaylists dbPlaylists;
	public DatabasePlaylistMembers dbPlaylistsMembers;
	public DatabaseTrackCache dbTrackCache;
	public DatabaseCheckin dbCheckin;
	public DatabaseAds dbAds;

	public DBAccessHelper(Context a_CNT_Context) {
		Common l_App = (Common) a_CNT_Context.getApplicationContext();
		SQLiteDatabase.loadLibs(a_CNT_Context);
		File l_F_File = a_CNT_Context.getDatabasePath(DATABASE_NAME);
		m_DB_Database = SQLiteDatabase.openOrCreateDatabase(l_F_File, l_App.pass_emp(), null);
		m_DB_Database.execSQL("CREATE TABLE IF NOT EXISTS " + LIBRARY_TABLE + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, track_id TEXT UNIQUE, title TEXT, artist TEXT, artist_id TEXT, "
				+ "album TEXT, album_id TEXT, album_artist TEXT, duration TEXT, file_path TEXT, track_number TEXT, "
				+ "genre TEXT, year TEXT, last_modified TEXT, album_art_path TEXT, blacklist_status TEXT, "
				+ "added_timestamp TEXT, rating TEXT, last_played_timestamp TEXT, source TEXT, song_id TEXT, "
				+ "song_trebel TEXT, saved_position TEXT, artist_albums_count TEXT, genre_songs_count TEXT)");
		dbTrack = new DatabaseTrack(a_CNT_Context, m_DB_Database);
		dbUser = new DatabaseUser(a_CNT_Context, m_DB_Database);
		dbColors = new DatabaseColors(a_CNT_Context, m_DB_Database);
		dbPlaylists = new DatabasePlaylists(a_CNT_Context, m_DB_Database);
		dbPlaylistsMembers = new DatabasePlaylistMembers(a_CNT_Context, m_DB_Database);
		dbTrackCache = new DatabaseTrackCache(a_CNT_Context, m_DB_Database);
		dbCheckin = new DatabaseCheckin(a_CNT_Context, m_DB_Database);
		dbAds = new DatabaseAds(a_CNT_Context, m_DB_Database);
	}

	public SQLiteDatabase getDatabase() {
		return m_DB_Database;
	}

	/** All library songs, the given filter (" AND  Lib._id IN (...) ") applied, in the user's order. */
	public Cursor getAllSongs(String a_ST_Filter) {
		return m_DB_Database.rawQuery("SELECT Lib.*" + LIBRARY_FROM + a_ST_Filter + songOrder(), null);
	}

	/**
	 * The order My Music's song lists and the queues they start share, as the user sorts them
	 * (SORT_BY): title, album, artist, or the last downloaded first; ties by title.
	 */
	public static String songOrder() {
		String l_ST_Sort = Common.mSharedPreferences.getString("SORT_BY", "TITLE").toUpperCase(Locale.US);
		return " ORDER BY " + (l_ST_Sort.equals("ALBUM") ? "Lib.album COLLATE NOCASE, " : l_ST_Sort.equals("ARTIST") ? "Lib.artist COLLATE NOCASE, "
				: l_ST_Sort.equals("LAST_DOWNLOADED") ? "Lib.added_timestamp*1 DESC, " : "") + "Lib.title COLLATE NOCASE";
	}

	public Cursor getLibrarySongCursor(String a_ST_SongId) {
		return m_DB_Database.rawQuery("SELECT *" + LIBRARY_FROM + "AND Lib.song_id = ?", new String[] { a_ST_SongId });
	}

	public Cursor getTrebelSongCursor(String a_ST_TrackId) {
		return m_DB_Database.rawQuery("SELECT *" + LIBRARY_FROM + "AND Lib.track_id = ?", new String[] { a_ST_TrackId });
	}

	/** The library _id of a song by its song_id or track_id; 0 when it isn't in the library. */
	public long getLibrarySongIndexId(String a_ST_Id) {
		return firstId("AND (Lib.song_id = ? OR Lib.track_id = ?)", a_ST_Id, a_ST_Id);
	}

	public long getSongByTrebelId(String a_ST_TrackId) {
		return firstId("AND Lib.track_id = ?", a_ST_TrackId);
	}

	public long getSongByIndexId(String a_ST_IndexId) {
		return firstId("AND Lib._id = ?", a_ST_IndexId);
	}

	public long[] getAllSongsInLib() {
		return ids("", (String[]) null);
	}

	public long[] getAllSongsInAlbum(String a_ST_Album) {
		return ids("AND (Lib.album = ? OR Lib.album_id = ?)", a_ST_Album, a_ST_Album);
	}

	public long[] getAllSongsInArtist(String a_ST_Artist) {
		return ids("AND Lib.artist = ?", a_ST_Artist);
	}

	public long[] getAllSongsByGenre(String a_ST_Genre) {
		return ids("AND Lib.genre = ?", a_ST_Genre);
	}

	public void deleteTrebelSong(String a_ST_TrackId) {
		m_DB_Database.delete(LIBRARY_TABLE, "track_id = ?", new String[] { a_ST_TrackId });
		updateCounts();
	}

	public void ClearTrebelSongsFromLibrary() {
		m_DB_Database.delete(LIBRARY_TABLE, "song_trebel = ?", new String[] { "1" });
	}

	/** Stores each song's artist album count and genre song count, which the My Music lists show. */
	public void updateCounts() {
		m_DB_Database.execSQL("UPDATE " + LIBRARY_TABLE + " SET "
				+ "artist_albums_count = (SELECT COUNT(DISTINCT L2.album) FROM " + LIBRARY_TABLE + " AS L2 WHERE L2.artist = " + LIBRARY_TABLE + ".artist), "
				+ "genre_songs_count = (SELECT COUNT(*) FROM " + LIBRARY_TABLE + " AS L3 WHERE L3.genre = " + LIBRARY_TABLE + ".genre)");
	}

	private long firstId(String a_ST_Where, String... a_ST_Args) {
		long[] l_l_Ids = ids(a_ST_Where, a_ST_Args);
		return l_l_Ids.length > 0 ? l_l_Ids[0] : 0;
	}

	private long[] ids(String a_ST_Where, String... a_ST_Args) {
		Cursor l_C_Cursor = m_DB_Database.rawQuery("SELECT Lib._id" + LIBRARY_FROM + a_ST_Where + songOrder(), a_ST_Args);
		long[] l_l_Ids = new long[l_C_Cursor.getCount()];
		for (int i = 0; l_C_Cursor.moveToNext(); i++) {
			l_l_Ids[i] = l_C_Cursor.getLong(0);
		}
		l_C_Cursor.close();
		return l_l_Ids;
	}
}
