package com.quaranix.trebel.utils.database;

import android.content.ContentValues;
import android.content.Context;

import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DatabasePlaylistMembers {

	// Lock object shared by the database accessors
	public static final String Lock                   = "dblock";
	public static final String _ID                    = "_id";

	// Playlist members table name and columns
	public static final String TABLE_PLAYLISTS_MEMBERS     = "playlistmembers";
	public static final String PLAYLIST_NAME               = "playlist_name";
	public static final String PLAYLIST_MOOD               = "mood";
	public static final String PLAYLIST_TREBEL_PLAYLIST    = "trebel_playlist";
	public static final String SONG_ORDER                  = "ordered";
	public static final String SONG_INDEX_ID               = "song_index_id";
	public static final String SONG_ID                     = "song_id";
	public static final String TRACK_ID                    = "track_id";
	public static final String SONG_TREBEL                 = "song_trebel";
	public static final String SONG_TITLE                  = "title";
	public static final String SONG_ARTIST                 = "artist";
	public static final String ADDED_TIMESTAMP             = "added_timestamp";
	public static final String SONG_ALBUM                  = "album";
	public static final String SONG_GENRE                  = "genre";
	public static final String SONG_ALBUM_ART_PATH         = "album_art_path";

	Context m_CNT_Context;
	
	private Common mApp;
	private SQLiteDatabase mPlaylistMembersDatabase = null;

	public DatabasePlaylistMembers(Context mCNT_Context,SQLiteDatabase database) {
        this.m_CNT_Context = mCNT_Context;
        this.mApp = (Common) this.m_CNT_Context.getApplicationContext();
        this.mPlaylistMembersDatabase = database;
        CreateTable();		
	}

	public void CreateTable() {
		SQLiteDatabase db = this.getDatabase();
		String CREATE_PRODUCTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PLAYLISTS_MEMBERS + "("      +
				_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"                                             +
				PLAYLIST_NAME + " TEXT,"                                                                +
				PLAYLIST_MOOD + " TEXT,"                                                                +
				PLAYLIST_TREBEL_PLAYLIST + " TEXT,"                                                     +
				SONG_ORDER + " TEXT,"                                                                   +
				SONG_INDEX_ID + " TEXT,"                                                                +
				SONG_ID + " TEXT,"                                                                      +
				TRACK_ID + " TEXT,"                                                                     +
				SONG_TREBEL + " TEXT,"                                                                  +
				SONG_TITLE + " TEXT,"                                                                   +
				SONG_ARTIST + " TEXT,"                                                                  +
				ADDED_TIMESTAMP + " TEXT,"                                                              +
				SONG_ALBUM + " TEXT,"                                                                   +
				SONG_GENRE + " TEXT,"                                                                   +
				SONG_ALBUM_ART_PATH + " TEXT"                                                            +
				")";		
		db.execSQL(CREATE_PRODUCTS_TABLE);
	}
	
	private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        Cursor mCursor = null;
        boolean exist=false;
        try {
            // Query the table structure without rows
            mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

            // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
            if (mCursor.getColumnIndex(columnToCheck) != -1){
                mCursor.close();
                exist  = true;
            } else{
                mCursor.close();
                exist  = false;
            }


        } catch (Exception Exp) {
            // Something went wrong. Missing the database? The table?
        	exist  = false;
        	if(mCursor!=null)
        		mCursor.close();
        }
        return exist;
    }
	
	//Get the instance of database
	public synchronized SQLiteDatabase getDatabase() {
		return this.mPlaylistMembersDatabase;
	}	
	
	/**
	 * Delete all playlist Trebel songs
	 */
	public void ClearTrebelSongsFromPlaylist() {
		synchronized(DatabasePlaylistMembers.Lock) {
			SQLiteDatabase db = this.getDatabase();
			try {
				//this will auto commit the change after this block executed
				db.beginTransaction();
				db.execSQL("delete from "+ TABLE_PLAYLISTS_MEMBERS+" where "+SONG_TREBEL+"='1'");
				db.setTransactionSuccessful();
			}
			finally {
				//this will make a rollback on any updates/inserts/deletes that have been executed if setTransactionSuccessful was not called.
				db.endTransaction();
			}
		}
	}	
	
	/**
	 * Delete all playlist non trebel songs
	 */
	public void ClearLibrarySongsFromPlaylist() {
		synchronized(DatabasePlaylistMembers.Lock) {
			SQLiteDatabase db = this.getDatabase();
			try {
				//this will auto commit the change after this block executed
				db.beginTransaction();
				db.execSQL("delete from "+ TABLE_PLAYLISTS_MEMBERS+" where "+SONG_TREBEL+"='0'");
				db.setTransactionSuccessful();
			}
			finally {
				//this will make a rollback on any updates/inserts/deletes that have been executed if setTransactionSuccessful was not called.
				db.endTransaction();
			}
		}
	}	
	
	/**
	 * When library songs are sync then delete the deleted songs from playlist 
	 */
	public void SyncLibrarySongsFromPlaylist() {
		synchronized(DatabasePlaylistMembers.Lock) {
			SQLiteDatabase db = this.getDatabase();
			try {
				//this will auto commit the change after this block executed
				db.beginTransaction();
				String query = "Select * FROM " + TABLE_PLAYLISTS_MEMBERS+" WHERE "+SONG_TREBEL + "='0'";
				Cursor cursor = db.rawQuery(query, null);
				if (cursor.moveToFirst()) {
					do {
						String songId = cursor.getString(cursor.getColumnIndex(SONG_ID));
						Long index_id = mApp.getDBAccessHelper().getLibrarySongIndexId(songId);
						if(index_id==0){
							deleteLibrarySongsFromPlaylist(songId);
						}else{
							ContentValues values = new ContentValues();
							values.put(SONG_INDEX_ID, index_id);									
							db.update(TABLE_PLAYLISTS_MEMBERS, values, SONG_ID +"=?", new String[]{songId});									
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
				db.setTransactionSuccessful();
			}
			finally {
				//this will make a rollback on any updates/inserts/deletes that have been executed if setTransactionSuccessful was not called.
				db.endTransaction();
			}
		}
	}	
	
	/**
	 * When Trebel songs are sync then delete the deleted songs from playlist 
	 */
	public void SyncTrebelSongsFromPlaylist() {
		synchronized(DatabasePlaylistMembers.Lock) {
			SQLiteDatabase db = this.getDatabase();
			try {
				//this will auto commit the change after this block executed
				db.beginTransaction();
				String query = "Select * FROM " + TABLE_PLAYLISTS_MEMBERS+" WHERE "+SONG_TREBEL + "='1'";
				Cursor cursor = db.rawQuery(query, null);
				if (cursor.moveToFirst()) {
					do {
						String trebelSongId = cursor.getString(cursor.getColumnIndex(TRACK_ID));
						Long index_id = mApp.getDBAccessHelper().getLibrarySongIndexId(trebelSongId);
						if(index_id==0){
							deleteTrebelSongsFromPlaylist(trebelSongId);
						}else{
							ContentValues values = new ContentValues();
							values.put(SONG_INDEX_ID, index_id);									
							db.update(TABLE_PLAYLISTS_MEMBERS, values, TRACK_ID +"=?", new String[]{trebelSongId});									
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
				db.setTransactionSuccessful();
			}
			finally {
				//this will make a rollback on any updates/inserts/deletes that have been executed if setTransactionSuccessful was not called.
				db.endTransaction();
			}
		}		
	}
	
	/**
	 * Change playlist Name in all playlist members
	 */
	public void changePlaylistName(String oldPlaylistName, String newPlaylistName) {
		synchronized(DatabasePlaylistMembers.Lock) {
			SQLiteDatabase db = this.getDatabase();
			try {
				//this will auto commit the change after this block executed
				db.beginTransaction();
				ContentValues values = new ContentValues();
				values.put(PLAYLIST_NAME, newPlaylistName);
				db.update(TABLE_PLAYLISTS_MEMBERS, values, PLAYLIST_NAME+"=?", new String[]{oldPlaylistName});
				db.setTransactionSuccessful();
			}
			finally {
				//this will make a rollback on any updates/inserts/deletes that have been executed if setTransactionSuccessful was not called.
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Check that the songs is exist in the playlist or not
	 */
	public boolean isSongExistInPLaylist(String a_playlistName, String a_songId) {
		boolean songexist=false;
		synchronized(DatabasePlaylistMembers.Lock) {
			SQLiteDatabase db = this.getDatabase();
			try {
				//this will auto commit the change after this block executed
				db.beginTransaction();
				String query = "Select * FROM " + TABLE_PLAYLISTS_MEMBERS+" WHERE "+TRACK_ID + "=? AND "+PLAYLIST_NAME+"=?";
				Cursor cursor1 = db.rawQuery(query, new String[] { String.valueOf(a_songId), a_playlistName });
				if (cursor1.moveToFirst()) {
					songexist = true;
				}
				cursor1.close();
				db.setTransactionSuccessful();
			}
			finally {
				//this will make a rollback on any updates/inserts/deletes that have been executed if setTransactionSuccessful was not called.
				db.endTransaction();
			}
		}
		return songexist;		
	}
	
	/**
	 * Check that the songs is exist in the playlist or not
	 */
	public boolean isSongIndexExistInPLaylist(String a_playlistName, String a_songIndexId) {
		boolean songexist=false;
		synchronized(DatabasePlaylistMembers.Lock) {
			SQLiteDatabase db = this.getDatabase();
			try {
				//this will auto commit the change after this block executed
				db.beginTransaction();
				String query = "Select * FROM " + TABLE_PLAYLISTS_MEMBERS+" WHERE "+SONG_INDEX_ID + "=? AND "+PLAYLIST_NAME+"=?";
				Cursor cursor1 = db.rawQuery(query, new String[] { String.valueOf(a_songIndexId), a_playlistName });
				if (cursor1.moveToFirst()) {
					songexist = true;
				}
				cursor1.close();
				db.setTransactionSuccessful();
			}
			finally {
				//this will make a rollback on any updates/inserts/deletes that have been executed if setTransactionSuccessful was not called.
				db.endTransaction();
			}
		}
		return songexist;		
	}
	
	/**
	 * Add Trebel song to the playlist
	 */
	public void addTrebelSongToPlaylist(String a_playlistName, String a_songId) {
		//First check that the song is not already added in the playlist
		if(!isSongExistInPLaylist(a_playlistName, a_songId)){	
			synchronized(DatabasePlaylistMembers.Lock) {
				SQLiteDatabase db = this.getDatabase();
				try {
					//this will auto commit the change after this block executed
					db.beginTransaction();
					// Let's Get Song Info from Trebel songs
					long index_id = 0;
					long added_TimeStamp = 0;
					String album = "";
					String artist = "";
					String title = "";
					Cursor cursor = mApp.getDBAccessHelper().getTrebelSongCursor(a_songId);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							index_id = cursor.getLong(cursor.getColumnIndex(_ID));
							added_TimeStamp = cursor.getLong(cursor.getColumnIndex(ADDED_TIMESTAMP));
							artist = cursor.getString(cursor.getColumnIndex(SONG_ARTIST));
							album = cursor.getString(cursor.getColumnIndex(SONG_ALBUM));
							title = cursor.getString(cursor.getColumnIndex(SONG_TITLE));
						}
						cursor.close();
					}

					ContentValues values = new ContentValues();
					values.put(PLAYLIST_NAME,              a_playlistName);
					values.put(SONG_TREBEL,                "1");
					values.put(SONG_INDEX_ID,              index_id);
					values.put(SONG_TITLE,                 title);
					values.put(SONG_ARTIST,                artist);
					values.put(SONG_ALBUM,                 album);
					values.put(ADDED_TIMESTAMP,            added_TimeStamp);
					values.put(TRACK_ID,                   a_songId);
					// Insert or update on duplicate null issue
					db.replace(TABLE_PLAYLISTS_MEMBERS, null, values);

					db.setTransactionSuccessful();
				}
				finally {
					//this will make a rollback on any updates/inserts/deletes that have been executed if setTransactionSuccessful was not called.
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Add Library song to the playlist
	 */
	public void addLibrarySongToPlaylist(String a_playlistName, String a_songId) {
		synchronized(DatabasePlaylistMembers.Lock) {
			SQLiteDatabase db = this.getDatabase();
			try {
				//this will auto commit the change after this block executed
				db.beginTransaction();
				//Let's Get Song Info from Library table
				long index_id = 0;
				long added_TimeStamp = 0;
				String album = "";
				String artist = "";
				String title = "";
				Cursor cursor = mApp.getDBAccessHelper().getLibrarySongCursor(a_songId);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						index_id = cursor.getLong(cursor.getColumnIndex(_ID));
						added_TimeStamp =cursor.getLong(cursor.getColumnIndex(ADDED_TIMESTAMP));
						artist = cursor.getString(cursor.getColumnIndex(SONG_ARTIST));
						album = cursor.getString(cursor.getColumnIndex(SONG_ALBUM));
						title = cursor.getString(cursor.getColumnIndex(SONG_TITLE));
					}
					cursor.close();
				}
				ContentValues values = new ContentValues();
				values.put(PLAYLIST_NAME,              a_playlistName);
				values.put(SONG_TREBEL,                "0");
				values.put(SONG_INDEX_ID,              index_id);
				values.put(SONG_TITLE,                 title);
				values.put(SONG_ARTIST,                artist);
				values.put(SONG_ALBUM,                 album);
				values.put(ADDED_TIMESTAMP,            added_TimeStamp);				
				values.put(SONG_ID,                    a_songId);
				// Insert or update on duplicate null issue
				db.replace(TABLE_PLAYLISTS_MEMBERS, null, values);
				db.setTransactionSuccessful();
			}
			finally {
				//this will make a rollback on any updates/inserts/deletes that have been executed if setTransactionSuccessful was not called.
				db.endTransaction();
			}
		}
	}	
	
	/**
	 * Get Songs Count in the given playlis
	 */
	public int getSongsCount(String a_playlistName) {
		int count=0;
		synchronized(DatabasePlaylistMembers.Lock) {
			SQLiteDatabase db = this.getDatabase();
			try {
				//this will auto commit the change after this block executed
				db.beginTransaction();
				// Count Query
				Cursor mCount = db.rawQuery("Select COUNT(*) FROM " + TABLE_PLAYLISTS_MEMBERS+ " where " + PLAYLIST_NAME + "= ? ",new String[] { a_playlistName });
				mCount.moveToFirst();
				count = mCount.getInt(0);
				mCount.close();
				db.setTransactionSuccessful();
			}
			finally {
				//this will make a rollback on any updates/inserts/deletes that have been executed if setTransactionSuccessful was not called.
				db.endTransaction();
			}
		}
		// return count
		return count;
	}

	/**
	 * Return All Songs Ids By Playlist Name
	 */
	public long[] getAllSongsIdByPlaylistName(String a_playlistName) {
		long[] songids=null;
		synchronized(DatabasePlaylistMembers.Lock) {
			SQLiteDatabase db = this.getDatabase();
			try {
				//this will auto commit the change after this block executed
				db.beginTransaction();

				String sortorder     = SONG_TITLE;
				String sortingOrder  = "";
				if(mApp.getSharedPreferences().getString("SORT_BY", "TITLE").equalsIgnoreCase("TITLE")){sortorder           = SONG_TITLE;}
				if(mApp.getSharedPreferences().getString("SORT_BY", "TITLE").equalsIgnoreCase("ALBUM")){sortorder           = SONG_ALBUM;}
				if(mApp.getSharedPreferences().getString("SORT_BY", "TITLE").equalsIgnoreCase("ARTIST")){sortorder          = SONG_ARTIST;}
				if(mApp.getSharedPreferences().getString("SORT_BY", "TITLE").equalsIgnoreCase("LAST_DOWNLOADED")){sortorder  = ADDED_TIMESTAMP;}
				if(mApp.getSharedPreferences().getString("SORT_BY", "TITLE").equalsIgnoreCase("LAST_DOWNLOADED")){sortingOrder    = "*1 DESC";}
				else                                                                             {sortingOrder = " ASC";}

				// Select All Query
				String query= "Select " + SONG_INDEX_ID + " FROM " + TABLE_PLAYLISTS_MEMBERS + " WHERE " + PLAYLIST_NAME + " = ? ORDER BY " + sortorder + sortingOrder;
				Cursor cursor = db.rawQuery(query, new String[] { a_playlistName });
				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					int i=0;
					songids=new long[cursor.getCount()];
					do {
						songids[i]=Long.parseLong(cursor.getString(cursor.getColumnIndex(SONG_INDEX_ID)));
						i++;
					} while (cursor.moveToNext());
				}
				cursor.close();
				db.setTransactionSuccessful();
			}
			finally {
				//this will make a rollback on any updates/inserts/deletes that have been executed if setTransactionSuccessful was not called.
				db.endTransaction();
			}
		}
		return songids;
	}
	
	/**
	 * Return Trebel Songs Ids By Playlist Name
	 */
	public long[] getTrebelSongsByPlaylistName(String a_playlistName) {
		long[] songids=null;
		synchronized(DatabasePlaylistMembers.Lock) {
			HashMap<String,String> songs = new HashMap<String,String>();
			SQLiteDatabase db = this.getDatabase();
			try {
				//this will auto commit the change after this block executed
				db.beginTransaction();
				// Select All Query
				String query = "Select * FROM " + TABLE_PLAYLISTS_MEMBERS + " WHERE " + PLAYLIST_NAME + " = ? AND " + SONG_TREBEL + "='1'";
				Cursor cursor = db.rawQuery(query, new String[] { a_playlistName });
				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						String SongID = cursor.getString(cursor.getColumnIndex(TRACK_ID));
						songs.put(SongID, "1");
					} while (cursor.moveToNext());
				}
				cursor.close();
				db.setTransactionSuccessful();
			}
			finally {
				//this will make a rollback on any updates/inserts/deletes that have been executed if setTransactionSuccessful was not called.
				db.endTransaction();
			}
			int i=0;
			songids=new long[songs.size()];
			Set<String> keys = songs.keySet();
			for (String key : keys) {
				if(key!=null && !key.equalsIgnoreCase("null")){
					songids[i]=Long.parseLong(key);
					i++;
				}
			}					
			songids=java.util.Arrays.copyOf(songids, i);
		}
		return songids;
	}
	
	/**
	 * Return Library Songs Ids By Playlist Name
	 */
	public long[] getLibrarySongsByPlaylistName(String a_playlistName) {
		long[] songids=null;
		synchronized(DatabasePlaylistMembers.Lock) {
			HashMap<String,String> songs = new HashMap<String,String>();
			SQLiteDatabase db = this.getDatabase();
			try {
				//this will auto commit the change after this block executed
				db.beginTransaction();
				// Select All Query
				String query = "Select * FROM " + TABLE_PLAYLISTS_MEMBERS + " WHERE " + PLAYLIST_NAME + " = ? AND " + SONG_TREBEL + "='0'";
				Cursor cursor = db.rawQuery(query, new String[] { a_playlistName });
				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						String SongID = cursor.getString(cursor.getColumnIndex(SONG_INDEX_ID));
						songs.put(SongID, "1");
					} while (cursor.moveToNext());
				}
				cursor.close();
				db.setTransactionSuccessful();
			}
			finally {
				//this will make a rollback on any updates/inserts/deletes that have been executed if setTransactionSuccessful was not called.
				db.endTransaction();
			}
			int i=0;
			songids=new long[songs.size()];
			Set<String> keys = songs.keySet();
			for (String key : keys) {
				songids[i]=Long.parseLong(key);
				i++;
			}					
		}
		return songids;
	}	
	
	/**
	 * Return All Songs by PlaylistName
	 */
	public List<HashMap<String, String>> getAllSongsByPlaylistName(String a_playlistName) {
		List<HashMap<String, String>> songs = new ArrayList<HashMap<String, String>>();
		synchronized(DatabasePlaylistMembers.Lock) {
			SQLiteDatabase db = this.getDatabase();
			try {
				//this will auto commit the change after this block executed
				db.beginTransaction();
				// Select All Trebel Query
				String query = "Select * FROM " + TABLE_PLAYLISTS_MEMBERS + " WHERE " + PLAYLIST_NAME + " = ? AND " + SONG_TREBEL + "='1'";
				Cursor cursor = db.rawQuery(query, new String[] { a_playlistName });
				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						HashMap<String, String> song = new HashMap<String, String>();
						song.put("trebel_song",    "1");
						song.put("trebel_id",      cursor.getString(cursor.getColumnIndex(TRACK_ID)));
						songs.add(song);
					} while (cursor.moveToNext());
				}
				cursor.close();
				// Select All Library Query
				query  = "Select * FROM " + TABLE_PLAYLISTS_MEMBERS + " WHERE " + PLAYLIST_NAME + " = ? AND " + SONG_TREBEL + "='0'";
				cursor = db.rawQuery(query, new String[] { a_playlistName });
				// looping through all rows and adding to list
				if (cursor.moveToFirst()) {
					do {
						HashMap<String, String> song = new HashMap<String, String>();
						song.put("trebel_song",    "0");
						song.put("song_id",  cursor.getString(cursor.getColumnIndex(SONG_ID)));
						songs.add(song);
					} while (cursor.moveToNext());
				}
				cursor.close();
				db.setTransactionSuccessful();
			}
			finally {
				//this will make a rollback on any updates/inserts/deletes that have been executed if setTransactionSuccessful was not called.
				db.endTransaction();
			}
		}
		return songs;
	}
	
	/**
	 * Return playlist Cursor
	 */
	public Cursor getSongsPlaylistCursor(String filter) {
		// the filter clause is appended as given by the caller
		SQLiteDatabase db = this.getDatabase();
		String query = "Select * FROM " + TABLE_PLAYLISTS_MEMBERS + filter; 
		return db.rawQuery(query, null);
	}	
	
	/**
	 * Delete the Trebel song from all playlist
	 */
	public void deleteTrebelSongsFromPlaylist(String a_song_id) {
		synchronized(DatabasePlaylistMembers.Lock) {
			SQLiteDatabase db = this.getDatabase();
			try {
				//this will auto commit the change after this block executed
				db.beginTransaction();
				db.delete(TABLE_PLAYLISTS_MEMBERS, TRACK_ID + " = ?", new String[] { a_song_id });	
				db.setTransactionSuccessful();
			}
			finally {
				//this will make a rollback on any updates/inserts/deletes that have been executed if setTransactionSuccessful was not called.
				db.endTransaction();
			}
		}
	}	
	
	/**
	 * Delete the Library song from all playlist
	 */
	public void deleteLibrarySongsFromPlaylist(String a_song_id) {
		synchronized(DatabasePlaylistMembers.Lock) {
			SQLiteDatabase db = this.getDatabase();
			try {
				//this will auto commit the change after this block executed
				db.beginTransaction();
				db.delete(TABLE_PLAYLISTS_MEMBERS, SONG_ID + " = ?", new String[] { a_song_id });	
				db.setTransactionSuccessful();
			}
			finally {
				//this will make a rollback on any updates/inserts/deletes that have been executed if setTransactionSuccessful was not called.
				db.endTransaction();
			}
		}
	}	
	
	/**
	 * Delete all songs from given playlist
	 */
	public void deleteSongFromPlaylists(String a_playlistName) {
		synchronized(DatabasePlaylistMembers.Lock) {
			SQLiteDatabase db = this.getDatabase();
			try {
				//this will auto commit the change after this block executed
				db.beginTransaction();
				db.delete(TABLE_PLAYLISTS_MEMBERS, PLAYLIST_NAME + " = ?", new String[] { a_playlistName });	
				db.setTransactionSuccessful();
			}
			finally {
				//this will make a rollback on any updates/inserts/deletes that have been executed if setTransactionSuccessful was not called.
				db.endTransaction();
			}
		}
	}	
	

	/**
	 * Delete the given Trebel songs from playlist
	 */
	public void removeTrebelSongsFromPlaylists(long[] TrebelSongIds, String a_playlistName) {
		synchronized(DatabasePlaylistMembers.Lock) {
			SQLiteDatabase db = this.getDatabase();
			try {
				db.beginTransaction();
				for (int i = 0; i < TrebelSongIds.length; i++) {
					db.execSQL("DELETE FROM "+ TABLE_PLAYLISTS_MEMBERS+" WHERE "+PLAYLIST_NAME+"=? AND "+TRACK_ID+"='"+TrebelSongIds[i]+"'"
							, new String[]{a_playlistName});
				}
				db.setTransactionSuccessful();
			}
			finally {
				//this will make a rollback on any updates/inserts/deletes that have been executed if setTransactionSuccessful was not called.
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Delete the Library songs from playlist
	 */
	public void removeLibrarySongsFromPlaylists(long[] LocalSongIds, String a_playlistName) {
		synchronized(DatabasePlaylistMembers.Lock) {
			SQLiteDatabase db = this.getDatabase();
			try {
				db.beginTransaction();
				for (int i = 0; i < LocalSongIds.length; i++) {
					db.execSQL("DELETE FROM "+ TABLE_PLAYLISTS_MEMBERS+" WHERE "+PLAYLIST_NAME+"=? AND "+SONG_ID+"='"+LocalSongIds[i]+"'"
							, new String[]{a_playlistName});
				}
				db.setTransactionSuccessful();
			}
			finally {
				//this will make a rollback on any updates/inserts/deletes that have been executed if setTransactionSuccessful was not called.
				db.endTransaction();
			}
		}
	}
	
}
