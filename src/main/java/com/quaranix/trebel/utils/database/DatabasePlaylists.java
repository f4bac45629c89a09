/*
 * Stores playlist metadata in one table of an SQLCipher database that the caller supplies, and
 * answers lookups by name, id, _id, trebel_id, f_id and mood. The constructor creates the table,
 * or adds newer columns to an older one, before any other method runs. Most public methods take
 * the shared Lock monitor and run their statement in a transaction that is kept only when
 * setTransactionSuccessful runs before endTransaction. Rows are matched mostly by the UNIQUE name
 * column. resetPlaylist marks every row old, callers store rows again through
 * AddOrUpdateLibraryPlaylist, and cleanPlaylist then drops whatever still carries the old mark.
 * Deletes and renames by name are passed on to the playlist members table through the app's DB
 * access helper.
 */
package com.quaranix.trebel.utils.database;

import android.content.ContentValues;
import android.content.Context;

import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class DatabasePlaylists 
{
	
	/**
	 * Lock is a String literal, and Java interns literals, so every instance of this class, and
	 * any other code that synchronizes on the same literal, shares this one monitor.
	 */
	public static final String Lock = "dblock";
	/**
	 * Used to read string resources (recent_downloads, downloads, top_played) and to reach the
	 * application object in the constructor.
	 */
	Context m_CNT_Context;
	/**
	 * The caller opens this handle and passes it in; no method here opens or closes it.
	 */
	private SQLiteDatabase mPlaylistDatabase;
	/**
	 * Set in the constructor by casting the application context to Common, so it throws
	 * ClassCastException if the application is of another class; it supplies the google_play
	 * string, song lists per playlist and the DB access helper.
	 */
	private Common mApp;
	
    public static final String TABLE_PLAYLISTS = "playlists";
    
    // Playlist Table Columns names
    public static final String COLUMN_ID = "id";
	/**
	 * UNIQUE in the table, so at most one row matches any name and the name lookups below read
	 * only the first row.
	 */
	public static final String COLUMN_NAME = "name";
	
	/**
	 * AUTOINCREMENT primary key, separate from the INTEGER id column; getPlaylistID and
	 * getPlaylistName use this one.
	 */
	public static final String COLUMN_ID_ = "_id";
	/**
	 * Text flag: resetPlaylist writes '0' here and cleanPlaylist deletes rows that still hold '0'.
	 */
	public static final String COLUMN_UPDATED = "updated";
	public static final String COLUMN_MOOD = "mood";
	/**
	 * Read as shared only when it holds the text "true" (isPlaylistShared, getPlaylistVisible).
	 */
	public static final String COLUMN_VISIBLE = "visible";
	public static final String COLUMN_FRIEND_PLAYLIST_ID="f_id";
	/**
	 * Holds "0" or "1", chosen from the mood in AddOrUpdateLibraryPlaylist; the clean and delete
	 * methods select on these values.
	 */
	public static final String COLUMN_TREBEL_PLAYLIST="trebel_playlist";
	/**
	 * Text key used by getTrebelPlaylistName and deleteTrebelPlaylistbyID.
	 */
	public static final String COLUMN_TREBEL_ID="trebel_id";
	
    
    /**
     * CreateTable runs here, so the table and its columns are in place before any other method of
     * the new instance is called.
     */
    public DatabasePlaylists(Context context, SQLiteDatabase Db_Database) 
    {
        m_CNT_Context = context;
        mApp=(Common)m_CNT_Context.getApplicationContext();
        this.mPlaylistDatabase = Db_Database;
        CreateTable();
    }

    /**
     * Create Playlists table
     */
	public void CreateTable()
	{
		// getDatabase returns the same handle as mPlaylistDatabase, so the statements below and
		// the column checks act on one database.
		SQLiteDatabase Database = getDatabase();
		
		// The id column is the INTEGER key read by most lookups; name is UNIQUE, so inserting a
		// second row with the same name fails.
		String CREATE_PRODUCTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_PLAYLISTS + "("
				  + COLUMN_ID_ + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				  + COLUMN_NAME + " TEXT UNIQUE,"
				  + COLUMN_ID + " INTEGER,"
				  + COLUMN_TREBEL_ID + " TEXT,"
				  + COLUMN_FRIEND_PLAYLIST_ID + " TEXT,"
				  + COLUMN_MOOD + " TEXT,"
				  + COLUMN_VISIBLE + " TEXT,"
				  + COLUMN_TREBEL_PLAYLIST + " TEXT,"
				  + COLUMN_UPDATED + " TEXT" + ")";
		
		Database.execSQL(CREATE_PRODUCTS_TABLE); 
		// CREATE IF NOT EXISTS leaves an older table as it is, so each newer column is checked
		// here. If any one is missing, each missing column is added in one try block; _id comes
		// last, as ALTER cannot add a primary key and always throws.
		if(!existsColumnInTable(mPlaylistDatabase, "playlists", COLUMN_FRIEND_PLAYLIST_ID) ||
				!existsColumnInTable(mPlaylistDatabase, "playlists", COLUMN_ID_) ||
				!existsColumnInTable(mPlaylistDatabase, "playlists", COLUMN_TREBEL_PLAYLIST) ||
				!existsColumnInTable(mPlaylistDatabase, "playlists", COLUMN_TREBEL_ID))
		{
			//Column does not exists, add column
			try
			{
				// Each column is checked again on its own, so an ALTER runs only for a column that
				// is missing; adding a column that is already there would throw and skip every
				// later statement in this block.
				if(!existsColumnInTable(mPlaylistDatabase, "playlists", COLUMN_FRIEND_PLAYLIST_ID))
					mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_FRIEND_PLAYLIST_ID+" TEXT;");
				if(!existsColumnInTable(mPlaylistDatabase, "playlists", COLUMN_TREBEL_PLAYLIST))
					mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_TREBEL_PLAYLIST+" TEXT;");
				if(!existsColumnInTable(mPlaylistDatabase, "playlists", COLUMN_TREBEL_ID))
					mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_TREBEL_ID+" TEXT;");
				if(!existsColumnInTable(mPlaylistDatabase, "playlists", COLUMN_ID_))
					mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_ID_+" INTEGER PRIMARY KEY AUTOINCREMENT;");
				
			}catch(Exception e)
			{
				// A failure is only printed, so the constructor still returns and later methods
				// run against whatever columns exist.
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Returns false both when the column is missing and when the query throws (no table, closed
	 * database), so callers that see false go on to ALTER statements.
	 */
	private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
	    Cursor mCursor = null;
	    try {
	        // Query no rows, only the column layout
	        mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

	        // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
	        if (mCursor.getColumnIndex(columnToCheck) != -1)
	            return true;
	        else
	            return false;

	    } catch (Exception Exp) { 
	        // Something went wrong. Missing the database? The table?
	        return false;
	    } finally {
	        if (mCursor != null) mCursor.close();
	    }
	}
	
	/**
	 * Synchronized on this instance rather than on Lock, and it only returns the field; callers
	 * get no lock from it.
	 */
	public synchronized SQLiteDatabase getDatabase() 
	{
		return this.mPlaylistDatabase;
	}
	
	
	/**
	 * convert all rows of playlist to 0, i.e to mark them as old
	 */
	public void resetPlaylist()
	{
		// Writes '0' into updated on every row. Example: with rows A, B and C, a pass that stores
		// A and B again with a nonzero updated value, then cleanPlaylist, leaves only A and B.
		synchronized(Lock)
		{
			SQLiteDatabase db = this.getDatabase();
		    try {
		        db.beginTransaction();
		        String query ="UPDATE " + TABLE_PLAYLISTS + " SET "+ COLUMN_UPDATED +"='0'";
		        db.execSQL(query);
		        // Without this call before endTransaction, the transaction rolls back and the
		        // update is lost.
		        db.setTransactionSuccessful();
		    } finally {
		        db.endTransaction();
		    }
		}
	}
	
	/**
	 * removes all rows of playlist marked as 0, marked as old
	 */
	public void cleanPlaylist()
	{
		synchronized(Lock)
		{
			 SQLiteDatabase db = this.getDatabase();
			    try {
			        db.beginTransaction();
			        // The comparison is with the text '0'; rows whose updated is NULL do not
			        // match, because NULL = '0' is not true in SQL.
			        db.execSQL("delete from "+ TABLE_PLAYLISTS + " where "+ COLUMN_UPDATED +"='0'");
			        db.setTransactionSuccessful();
			    } finally {
			        db.endTransaction();
			    }
		}
	}
	
	/**
	 * removes all Google Play playlist rows (trebel_playlist marked as 0)
	 */
	public void cleanGooglePlaylist()
	{
		synchronized(Lock)
		{
			// When the trebel_playlist column is missing, this call only tries to add columns and
			// deletes nothing; the delete runs only on a later call, once the column exists.
			if(!existsColumnInTable(mPlaylistDatabase, "playlists", COLUMN_TREBEL_PLAYLIST))
			{
				try
				{
					mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_ID_+" INTEGER PRIMARY KEY AUTOINCREMENT;");
					mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_FRIEND_PLAYLIST_ID+" TEXT;");
					mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_TREBEL_PLAYLIST+" TEXT;");
					mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_TREBEL_ID+" TEXT;");
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}else
			{
				SQLiteDatabase db = this.getDatabase();
				try
				{
					db.beginTransaction();
					// Selects rows stored with "0", which AddOrUpdateLibraryPlaylist writes when
					// the mood equals the google_play string; rows with NULL here are kept.
					db.execSQL("delete from "+ TABLE_PLAYLISTS + " where "+ COLUMN_TREBEL_PLAYLIST +"='0'");
					db.setTransactionSuccessful();
				}finally
				{
					db.endTransaction();
				}
			}
		}
	}
	
	/**
	 * removes all trebel playlists rows of playlist
	 */
	public void cleanTrebelPlaylist()
	{
		synchronized(Lock)
		{
			// Same column check as cleanGooglePlaylist: on a table without trebel_playlist this
			// call deletes nothing.
			if(!existsColumnInTable(mPlaylistDatabase, "playlists", COLUMN_TREBEL_PLAYLIST))
			{
				try
				{
					mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_ID_+" INTEGER PRIMARY KEY AUTOINCREMENT;");
					mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_FRIEND_PLAYLIST_ID+" TEXT;");
					mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_TREBEL_PLAYLIST+" TEXT;");
					mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_TREBEL_ID+" TEXT;");
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}else
			{
				SQLiteDatabase db = this.getDatabase();
				try
				{
					db.beginTransaction();
					// Removes every row marked "1", that is, every row whose mood did not match
					// the google_play string when it was stored.
					db.execSQL("delete from "+ TABLE_PLAYLISTS + " where "+ COLUMN_TREBEL_PLAYLIST +"='1'");
					db.setTransactionSuccessful();
				}finally
				{
					db.endTransaction();
				}
			}
		}
	}
	
	/**
	 * Insert-or-update keyed by name. If trebel_id is missing, this call only tries to add columns
	 * and writes no row. Otherwise every column is filled from the arguments, trebel_playlist is
	 * derived from the mood, and the row is inserted or updated in one transaction. A null a_mood
	 * throws NullPointerException, and the finally block then ends the transaction without
	 * committing.
	 */
	public void AddOrUpdateLibraryPlaylist(String a_name, String a_id, String a_tid, String a_mood, String a_visible, String a_updated, String f_id)
	{
		synchronized(Lock)
		{
			if(!existsColumnInTable(mPlaylistDatabase, "playlists", COLUMN_TREBEL_ID))
			{
				try
				{
					mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_ID_+" INTEGER PRIMARY KEY AUTOINCREMENT;");
					mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_FRIEND_PLAYLIST_ID+" TEXT;");
					mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_TREBEL_PLAYLIST+" TEXT;");
					mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_TREBEL_ID+" TEXT;");
					
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}else
			{
				SQLiteDatabase db = this.getDatabase();
				 try {
				        db.beginTransaction();
				        ContentValues cv = new ContentValues();
				        cv.put(COLUMN_NAME, a_name);
				        cv.put(COLUMN_ID, a_id);
				        cv.put(COLUMN_TREBEL_ID, a_tid);
				        cv.put(COLUMN_MOOD, a_mood);
				        cv.put(COLUMN_VISIBLE, a_visible);
				        cv.put(COLUMN_UPDATED, a_updated);
				        cv.put(COLUMN_FRIEND_PLAYLIST_ID, f_id);
				        // Example: a mood equal to the google_play string in any letter case
				        // stores "0"; any other mood, such as "Workout", stores "1".
				        if(a_mood.equalsIgnoreCase(mApp.getString(R.string.google_play)))
				        {
				        	cv.put(COLUMN_TREBEL_PLAYLIST, "0");
				        }else
				        {
				        	cv.put(COLUMN_TREBEL_PLAYLIST, "1");
				        }
				        
				        // isPlaylistExcist takes Lock again; Java monitors are reentrant, so the
				        // thread that already holds Lock goes straight in, and the query runs
				        // inside the transaction opened above.
				        if(!isPlaylistExcist(a_name))
				        {
				        	// Reached only when no row has this name, so replace acts as a plain
				        	// insert and a new _id is assigned.
				        	db.replace(TABLE_PLAYLISTS,  null, cv);
				        	
				        }else
				        {
				        	// Updating by name keeps the existing _id and overwrites every other
				        	// column, including updated, with the new values.
				        	db.update(TABLE_PLAYLISTS, cv, "name"+"=?", new String[]{a_name});    
				        }
				        db.setTransactionSuccessful();
				    } finally {
				        db.endTransaction();
				    }
			}
		}
	}
	
	public void updatePlaylistSharing(String a_name, String a_visible)
	{
		
		synchronized(Lock)
		{

			// A name equal to the recent_downloads resource, in any letter case, is mapped to the
			// stored row name "Downloads" before the lookup.
			if(a_name.equalsIgnoreCase(this.m_CNT_Context.getResources().getString(R.string.recent_downloads)))
			{
				a_name = "Downloads";
			}
			// When no row has the name, nothing is written and the call returns silently.
			if(isPlaylistExcist(a_name))
			{
				SQLiteDatabase db = this.getDatabase();
			 try {
				 	db.beginTransaction();
			        ContentValues cv = new ContentValues();
			        cv.put(COLUMN_VISIBLE, a_visible);
			        db.update(TABLE_PLAYLISTS, cv, "name"+"=?", new String[]{a_name});       	
			        db.setTransactionSuccessful();
			    } finally {
			    	
			        db.endTransaction();
			    }
		 }		
		}
	}
	
	/**
	 * Returns "1" only when visible is exactly "true" (case-sensitive, no trimming); any other
	 * value, or no matching row, gives "0". getPlaylistVisible compares more loosely, trimming and
	 * ignoring case.
	 */
	public String isPlaylistShared(String a_name)
	{
		String val= "0";
		synchronized(Lock)
		{
			SQLiteDatabase db = this.getDatabase();
			try
			{
				db.beginTransaction();
				String query = "Select * FROM " + TABLE_PLAYLISTS + " WHERE " + COLUMN_NAME + " =  ?";
				Cursor cursor = db.rawQuery(query, new String[] { a_name });
				if (cursor.moveToFirst()) 
				{
					cursor.moveToFirst();
					String vis = cursor.getString(cursor.getColumnIndex(COLUMN_VISIBLE));
					if(vis.equals("true"))
					{
						val= "1";
					}else
					{
						val= "0";
					}
				}
				cursor.close();
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
			return val;
		}
	}
	
	/**
	 * Runs no transaction; it counts rows whose name matches exactly. SQLite's default collation
	 * compares text by bytes, so names that differ only in case do not match.
	 */
	public boolean isPlaylistExcist(String a_name)
	{
		synchronized(Lock)
		{
			boolean Return = false;
			String query = "Select * FROM " + TABLE_PLAYLISTS + " WHERE " + COLUMN_NAME + " =  ?";
			SQLiteDatabase db = this.getDatabase();
			Cursor cursor = db.rawQuery(query, new String[] { a_name });
			if (cursor.getCount() <= 0)
			{
				cursor.close();
			} else
			{
				cursor.close();
				Return = true;
			}
			return Return;
		}
	}
	
	/**
	 * @param a_name
	 * @return rowID of the playlist with same name.
	 */
	public int getPlaylistRowID (String a_name)
	{
		// Reads the id column, not _id, and returns -1 when no row has the name;
		// getLibraryPlaylistID runs the same query and returns the same value.
		synchronized(Lock)
		{	
			int id = -1;
			SQLiteDatabase db = this.getDatabase();
				try
				{
					db.beginTransaction();
					String query = "Select * FROM " + TABLE_PLAYLISTS + " WHERE " + COLUMN_NAME + " =  ?";
					Cursor cursor = db.rawQuery(query, new String[] { a_name });
					if (cursor.moveToFirst()) {
						cursor.moveToFirst();
						id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
					}
					cursor.close();
					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			return id;
		}
	}
	
	public int getLibraryPlaylistID(String a_name)
	{
		synchronized(Lock)
		{	
			int id = -1;
			SQLiteDatabase db = this.getDatabase();
				try
				{
					db.beginTransaction();
					String query = "Select * FROM " + TABLE_PLAYLISTS + " WHERE " + COLUMN_NAME + " =  ?";
					Cursor cursor = db.rawQuery(query, new String[] { a_name });
					if (cursor.moveToFirst()) {
						cursor.moveToFirst();
						id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
					}
					cursor.close();
					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			return id;
		}
	}
	
	/**
	 * a_id is sent as text; SQLite applies the INTEGER affinity of the id column to it, so 42
	 * becomes "42" and matches a stored 42. Returns "" when no row matches.
	 */
	public String getLibraryPlaylistName(long a_id)
	{
		synchronized(Lock)
		{	
			String name = "";
			SQLiteDatabase db = this.getDatabase();
				try
				{
					db.beginTransaction();
					String query = "Select * FROM " + TABLE_PLAYLISTS + " WHERE " + COLUMN_ID + " =  ?";
					Cursor cursor = db.rawQuery(query, new String[] { ""+a_id });
					if (cursor.moveToFirst()) {
						cursor.moveToFirst();
						name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
					}
					cursor.close();
					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			return name;
		}
	}
	
	/**
	 * Returns the _id primary key, or 0 when no row has the name; AUTOINCREMENT starts at 1, so 0
	 * cannot be a stored _id.
	 */
	public int getPlaylistID(String a_name)
	{
		synchronized(Lock)
		{	
			int id = 0;
			SQLiteDatabase db = this.getDatabase();
				try
				{
					db.beginTransaction();
					String query = "Select * FROM " + TABLE_PLAYLISTS + " WHERE " + COLUMN_NAME + " =  ?";
					Cursor cursor = db.rawQuery(query, new String[] { a_name });
					if (cursor.moveToFirst()) {
						cursor.moveToFirst();
						id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID_));
					}
					cursor.close();
					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			return id;
		}
	}
	
	/**
	 * Looks a row up by trebel_id and returns its name (held in the local named id), or "" when
	 * none matches.
	 */
	public String getTrebelPlaylistName(String a_tid)
	{
		synchronized(Lock)
		{	
			String id = "";
			SQLiteDatabase db = this.getDatabase();
				try
				{
					db.beginTransaction();
					String query = "Select * FROM " + TABLE_PLAYLISTS + " WHERE " + COLUMN_TREBEL_ID + " =  ?";
					Cursor cursor = db.rawQuery(query, new String[] { a_tid });
					if (cursor.moveToFirst()) {
						cursor.moveToFirst();
						id = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
					}
					cursor.close();
					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			return id;
		}
	}
	
	/**
	 * @param a_name
	 * @return false if the playlist with same name has a library id above 0, otherwise true.
	 */
	public boolean isTrebelPlaylist (String a_name)
	{
		// Example: a row with id 15 gives false; a row with id 0, or no row at all, leaves id at 0
		// and gives true.
		synchronized(Lock)
		{	
			int id = 0;
			boolean result = true;
			SQLiteDatabase db = this.getDatabase();
				try
				{
					db.beginTransaction();
					String query = "Select * FROM " + TABLE_PLAYLISTS + " WHERE " + COLUMN_NAME + " =  ?";
					Cursor cursor = db.rawQuery(query, new String[] { a_name });
					if (cursor.moveToFirst()) {
						cursor.moveToFirst();
						id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
					}
					cursor.close();
					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
				if(id > 0)
				{
					result=false;
				}
				else
				{
					result=true;
				}
			return result;
		}
	}
	
	/**
	 * a_filter is appended right after the table name, so it must start with a space, e.g. " WHERE
	 * mood = 'x'". No Lock or transaction is taken, and the caller owns the returned cursor and
	 * must close it.
	 */
	public Cursor getPlaylistCursor(String a_filter)
	{
		Cursor Cur_Playlist = null;
		SQLiteDatabase db = this.getDatabase();
		String query = "Select * FROM " + TABLE_PLAYLISTS+a_filter;
		Cur_Playlist = db.rawQuery(query, null);
		return Cur_Playlist;
	}
	
	/**
	 * Returns the mood of the named row, or "" when no row has the name.
	 */
	public String getPlaylistMood(String a_name)
	{
		synchronized(Lock)
		{
			String mood ="";
				SQLiteDatabase db = this.getDatabase();
				try
				{
					db.beginTransaction();
					String query = "Select * FROM " + TABLE_PLAYLISTS + " WHERE " + COLUMN_NAME + " =  ?";
					Cursor cursor = db.rawQuery(query, new String[] {a_name });
					if (cursor.moveToFirst()) {
						cursor.moveToFirst();
						mood = cursor.getString(cursor.getColumnIndex(COLUMN_MOOD));
					}
					cursor.close();
					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			return mood ;
		}
	}
	
	/**
	 * a_id is compared with the INTEGER _id key, and column affinity turns the text into a number;
	 * "" is returned when no row matches.
	 */
	public String getPlaylistName(String a_id)
	{
		synchronized(Lock)
		{
			String name ="";
				SQLiteDatabase db = this.getDatabase();
				try
				{
					db.beginTransaction();
					String query = "Select * FROM " + TABLE_PLAYLISTS + " WHERE " + COLUMN_ID_ + " =  ?";
					Cursor cursor = db.rawQuery(query, new String[] {a_id });
					if (cursor.moveToFirst()) {
						cursor.moveToFirst();
						name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
					}
					cursor.close();
					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			return name ;
		}
	}
	
	
	/**
	 * Lists names of rows with trebel_playlist '1', dropping blank names and names equal (ignoring
	 * case) to the downloads or top_played strings. If the column is missing, it first tries to
	 * add columns inside the open transaction.
	 */
	public List<String> getTrebelPlaylists()
	{
		synchronized(Lock)
		{
			List<String> Songs = new ArrayList<String>();
			SQLiteDatabase db = this.getDatabase();
			try
			{
				db.beginTransaction();
				if(!existsColumnInTable(mPlaylistDatabase, "playlists", COLUMN_TREBEL_PLAYLIST))
				{
					try
					{
						mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_ID_+" INTEGER PRIMARY KEY AUTOINCREMENT;");
						mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_FRIEND_PLAYLIST_ID+" TEXT;");
						mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_TREBEL_PLAYLIST+" TEXT;");
						mPlaylistDatabase.execSQL("ALTER TABLE "+TABLE_PLAYLISTS+" ADD COLUMN "+COLUMN_TREBEL_ID+" TEXT;");
						
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				// This inner catch keeps a failing read, such as a NULL name throwing on trim,
				// from escaping. The outer transaction is still marked successful and the names
				// gathered so far are returned.
				try
				{
					String query = "Select * FROM " + TABLE_PLAYLISTS +" WHERE "+COLUMN_TREBEL_PLAYLIST+" = '1'";
					Cursor cursor = db.rawQuery(query, null);
					if (cursor.moveToFirst()) {
						do {
							String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
							if(!name.trim().isEmpty() && !name.equalsIgnoreCase(m_CNT_Context.getResources().getString(R.string.downloads)) && !name.equalsIgnoreCase(m_CNT_Context.getResources().getString(R.string.top_played)))
							{
								Songs.add(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
							}
						} while (cursor.moveToNext());
					}
					cursor.close();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				db.setTransactionSuccessful();
				
			}
			finally
			{
				db.endTransaction();
			}
			return Songs;
		}
	}
	
	

	/**
	 * Collects the song ids of every playlist with this mood: each row's id is parsed as a long
	 * and passed to getSongListForPlaylist. Using the ids as map keys removes duplicates. Example:
	 * lists [5,7] and [7,9] give three ids, 5, 7 and 9, in HashMap order, not playlist order.
	 */
	public long[] getMoodPlaylistSongs(String a_mood)
	{
		synchronized(Lock)
		{
			HashMap<String, String> songs = new HashMap<String, String>();
			SQLiteDatabase db = this.getDatabase();
			try
			{
				db.beginTransaction();
				String query = "Select * FROM " + TABLE_PLAYLISTS + " WHERE " + COLUMN_MOOD + " =  ?";
				Cursor cursor = db.rawQuery(query, new String[] {a_mood });
				if (cursor.moveToFirst()) {
					do {
						// Long.parseLong throws NumberFormatException for a NULL or non-numeric
						// id; the exception reaches the caller after the finally block has ended
						// the transaction uncommitted.
						long[] temp = mApp.getSongListForPlaylist(Long.parseLong(cursor.getString(cursor.getColumnIndex("id"))));
						for(long t : temp)
						{
							if(!songs.containsKey(""+t))
							{
								songs.put(""+t, "1");
							}
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
			
			// Sized to the number of distinct ids, so the loop below fills every slot exactly
			// once.
			long [] ret = new long[songs.size()];
			int index =0;
			
			for (String key : songs.keySet()) 
			{
				ret[index++] = Long.parseLong(key);
			}
			return ret;
			
		}
	}

	/**
	 * Same merge as getMoodPlaylistSongs but selected by name; name is UNIQUE, so at most one list
	 * is read and the map only removes repeats within it.
	 */
	public long[] getAllSongsInPlaylistSearchable(String a_playlistName)
	{
		synchronized(Lock)
		{
			HashMap<String, String> songs = new HashMap<String, String>();
			
			SQLiteDatabase db = this.getDatabase();
			try
			{
				db.beginTransaction();
				String query = "Select * FROM " + TABLE_PLAYLISTS + " WHERE " + COLUMN_NAME + " =  ?";
				Cursor cursor = db.rawQuery(query, new String[] {a_playlistName });
				if (cursor.moveToFirst()) {
					do {
						
						long [] ids = mApp.getSongListForPlaylist(Long.parseLong(cursor.getString(cursor.getColumnIndex("id"))));
						for(long id : ids)
						{
							if(!songs.containsKey("" + id))
								{
								songs.put("" + id, "1");
								}
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			} 
			
			long [] ret = new long[songs.size()];
			int index =0;

			for (String key : songs.keySet()) 
			{

				ret[index++] = Long.parseLong(key);
			}			
			return ret;
		}
	}
	
	/**
	 * Returns "All" at index 0, then each distinct non-blank mood in HashMap order. Example: moods
	 * Rock, Rock, blank and Chill give length 3: "All", then Rock and Chill.
	 */
	public String[] getPlaylistMoods()
	{
		synchronized(Lock)
		{
			HashMap<String,String> moodList =   new HashMap<String,String>();
			
			SQLiteDatabase db = this.getDatabase();
			try
			{
				db.beginTransaction();
				String query = "Select * FROM " + TABLE_PLAYLISTS;
	    		Cursor cursor = db.rawQuery(query, null);
		    	if (cursor.moveToFirst()) 
		    	{
					do {
						String mood=cursor.getString(cursor.getColumnIndex("mood"));
						if(!mood.trim().isEmpty())
						{
							moodList.put(mood,"1");
						}
					} while (cursor.moveToNext());
		    	}
			    cursor.close();
			    db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		    
		    String[] groupnamelist = new String[moodList.size()+1];
		    int index=0;
		    groupnamelist[index++] ="All";
		    for (String key : moodList.keySet() ) 
		    {
		    	groupnamelist[index++] = key;
		    }
		    
		    return groupnamelist;
		}
	}
	
	/**
	 * Same as getPlaylistMoods but over names, with "All Songs" at index 0; the map named moodList
	 * holds names here.
	 */
	public String[] getPlaylistNames()
	{
		synchronized(Lock)
		{
			HashMap<String,String> moodList =   new HashMap<String,String>();
			
			SQLiteDatabase db = this.getDatabase();
			try
			{
				db.beginTransaction();
				String query = "Select * FROM " + TABLE_PLAYLISTS;
	    		Cursor cursor = db.rawQuery(query, null);
		    	if (cursor.moveToFirst()) 
		    	{
					do {
						String mood=cursor.getString(cursor.getColumnIndex("name"));
						if(!mood.trim().isEmpty())
						{
							moodList.put(mood,"1");
						}
					} while (cursor.moveToNext());
		    	}
			    cursor.close();
			    db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		    
		    String[] groupnamelist = new String[moodList.size()+1];
		    int index=0;
		    groupnamelist[index++] ="All Songs";
		    for (String key : moodList.keySet() ) 
		    {
		    	groupnamelist[index++] = key;
		    }
		    
		    return groupnamelist;
		}
	}
	
	//*PlaylistsCount------------------------------------------------------------------
	public int getPlaylistsCount()
	{
		int Result;
		synchronized(Lock)
		{	
			SQLiteDatabase db = this.getDatabase();
			try
			{
				db.beginTransaction();
				// COUNT(*) always yields exactly one row, so moveToFirst succeeds even on an empty
				// table and the result is 0.
				Cursor mCount= db.rawQuery("Select COUNT(*) FROM " +TABLE_PLAYLISTS,null);
				mCount.moveToFirst();
				Result = mCount.getInt(0);
				mCount.close();
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
		return Result;
	}
	
	/**
	 * Does nothing when the name is absent. trebel_playlist is not recomputed from the new mood;
	 * only AddOrUpdateLibraryPlaylist derives it.
	 */
	public void setPlaylistMood(String a_name, String mood)
	{
		synchronized(Lock)
		{
			if(isPlaylistExcist(a_name))
			{
				SQLiteDatabase db = this.getDatabase();
			 try {
				 	db.beginTransaction();
			        ContentValues cv = new ContentValues();
			        cv.put(COLUMN_MOOD, mood);
			        db.update(TABLE_PLAYLISTS, cv, "name"+"=?", new String[]{a_name});       	
			        db.setTransactionSuccessful();
			    } finally {
			        db.endTransaction();
			    }
		 }		
		}
	}
	
	/**
	 * Same write as updatePlaylistSharing, without mapping the recent_downloads name to
	 * "Downloads".
	 */
	public void setPlaylistVisibility(String a_name, String visible)
	{
		synchronized(Lock)
		{
			if(isPlaylistExcist(a_name))
			{
				SQLiteDatabase db = this.getDatabase();
			 try {
				 	db.beginTransaction();
			        ContentValues cv = new ContentValues();
			        cv.put(COLUMN_VISIBLE, visible);
			        db.update(TABLE_PLAYLISTS, cv, "name"+"=?", new String[]{a_name});       	
			        db.setTransactionSuccessful();
			    } finally {
			        db.endTransaction();
			    }
		 }		
		}
	}
	
	/**
	 * f_id is not unique, so the id of the first matching row in query order is returned; -100
	 * means no row has this f_id.
	 */
	public int isFriendPlaylistExcist(String a_friendPlaylistId)
	{
		synchronized(Lock)
		{
			int playlist_id =-100;
				SQLiteDatabase db = this.getDatabase();
				try
				{
					db.beginTransaction();
					String query = "Select * FROM " + TABLE_PLAYLISTS + " WHERE " + COLUMN_FRIEND_PLAYLIST_ID + " =  ?";
					Cursor cursor = db.rawQuery(query, new String[] { a_friendPlaylistId });
					if (cursor.moveToFirst()) 
					{
						cursor.moveToFirst();
						playlist_id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
					}
					cursor.close();
					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
				
				
			return playlist_id;
		}
	}
	
	/**
	 * Returns the f_id of the named row, or "" when no row has the name.
	 */
	public String getFriendPlaylistid(String a_PlaylistName)
	{
		synchronized(Lock)
		{
			String playlist_id="";
				SQLiteDatabase db = this.getDatabase();
				try
				{
					db.beginTransaction();
					String query = "Select * FROM " + TABLE_PLAYLISTS + " WHERE " + COLUMN_NAME + " =  ?";
					Cursor cursor = db.rawQuery(query, new String[] { a_PlaylistName });
					if (cursor.moveToFirst()) 
					{
						cursor.moveToFirst();
						playlist_id = cursor.getString(cursor.getColumnIndex(COLUMN_FRIEND_PLAYLIST_ID));
					}
					cursor.close();
					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
			return playlist_id;
		}
	}
	
	public void deleteTrebelPlaylistbyName(String a_name)
	{
		synchronized(Lock)
		{
			SQLiteDatabase db = this.getDatabase();
			 try {
			        db.beginTransaction();
			        // Only rows marked "1" are deleted; a row with the same name marked "0" stays,
			        // and because it still exists the member rows are left alone.
			        db.delete(TABLE_PLAYLISTS, COLUMN_TREBEL_PLAYLIST+"='1' AND "+COLUMN_NAME+" = ?", new String[]{a_name});

			        db.setTransactionSuccessful();
			        
			    }catch(Exception e)
			    {
			    	// A failed delete is printed and the transaction is not marked successful, so
			    	// endTransaction rolls it back.
			    	e.printStackTrace();
			    }
			    finally {
			        db.endTransaction();
			        // This runs in finally, after the transaction has ended. Members are removed
			        // by name only when no playlist row with that name remains.
			        if(!isPlaylistExcist(a_name))
			        	mApp.getDBAccessHelper().dbPlaylistsMembers.deleteSongFromPlaylists(a_name);
			    }
		}
	}
	
	/**
	 * Deletes by trebel_id only; unlike deleteTrebelPlaylistbyName, it does not touch the playlist
	 * members table.
	 */
	public void deleteTrebelPlaylistbyID(String a_id)
	{
		synchronized(Lock)
		{
			SQLiteDatabase db = this.getDatabase();
			 try {
			        db.beginTransaction();
			        db.execSQL("delete from "+ TABLE_PLAYLISTS + " where "+ COLUMN_TREBEL_ID +"=?", new Object[]{a_id});
			        db.setTransactionSuccessful();
			    } finally {
			        db.endTransaction();
			    }
		}
	}
	
	public void changeTrebelPlaylistname(String a_Origname, String a_Newname,String a_moodName)
	{
		synchronized(Lock)
		{
			// When no row has the original name, nothing is renamed and the members table is left
			// alone.
			if(isPlaylistExcist(a_Origname))
			{
				SQLiteDatabase db = this.getDatabase();
			 try {
				 	db.beginTransaction();
			        ContentValues cv = new ContentValues();
			        // The new name and mood are written together; trebel_playlist keeps the value
			        // derived from the earlier mood.
			        cv.put(COLUMN_NAME, a_Newname);
			        cv.put(COLUMN_MOOD, a_moodName);
			        db.update(TABLE_PLAYLISTS, cv, "name"+"=?", new String[]{a_Origname});       	
			        db.setTransactionSuccessful();
			    } finally {
			        db.endTransaction();
			        // This runs in finally, so member rows are renamed only when no playlist row
			        // keeps the original name. name is UNIQUE, so renaming onto a name already in
			        // the table violates that constraint.
			        if(!isPlaylistExcist(a_Origname))
			        	mApp.getDBAccessHelper().dbPlaylistsMembers.changePlaylistName(a_Origname,a_Newname);
			    }
		 }		
		}
	}
	
	/**
	 * @param a_name
	 * @return visible status of playlist having same name
	 */
	public boolean getPlaylistVisible(String a_name)
	{
		// Trims and ignores case, so a stored " TRUE " gives true; no matching row leaves visible
		// as "" and gives false.
		synchronized(Lock)
		{
			String visible = "";
				SQLiteDatabase db = this.getDatabase();
				try
				{
					db.beginTransaction();
					String query = "Select * FROM " + TABLE_PLAYLISTS + " WHERE " + COLUMN_NAME + " =  ?";
					Cursor cursor = db.rawQuery(query, new String[] { a_name });
					if (cursor.moveToFirst()) {
						cursor.moveToFirst();
						visible = cursor.getString(cursor.getColumnIndex(COLUMN_VISIBLE));
					}
					cursor.close();
					db.setTransactionSuccessful();
				}
				finally
				{
					db.endTransaction();
				}
				
				
			return visible.trim().equalsIgnoreCase("true");
		}
	}
	
	
}
