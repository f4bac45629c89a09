/*
 * Stores a track's media data as chunk rows in a SQLCipher-encrypted table and later turns those
 * rows back into a tagged audio file. getHelper picks a database path on external or internal
 * storage and builds a helper, whose constructor opens the database with the passphrase from
 * mApp.pass_emp() and makes sure the table exists. addProduct adds one chunk row per call while
 * the track's file exists on disk. getFile, getFileSize, getFileLineCount and getFileLineRow read
 * the rows back, each under the shared Lock and inside a transaction. unlockFile_inRealy joins all
 * chunks into an .m4a file, tags it, carries its playlist places over to the scanned file and
 * settles the coin charge.
 */
package com.quaranix.trebel.utils.database;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.quaranix.trebel.Activity_Tab_Playlists_Track;
import com.quaranix.trebel.Activity_Tab_Sub;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.mp4.Mp4FieldKey;
import org.jaudiotagger.tag.mp4.Mp4Tag;

public class DatabaseTrackFile extends SQLiteOpenHelper {

	/**
	 * Used as the monitor for table access. String literals are interned, so every helper,
	 * whatever its database file, locks the same object, and the methods that lock it run one at a
	 * time across all helpers.
	 */
	public static final String Lock = "dblock";
	
    /**
     * Each row holds one chunk of a track: FCId names the track, media_file holds the bytes,
     * buffer_size is a value from the caller that getFileSize sums, and pos is a caller-given
     * value; id grows with each insert and orders the pages of getFileLineRow.
     */
    public static final String TABLE_TRACK = "InfoTrackFile";
    public static final String  COLUMN_ID  = "id";
    public static final String  COLUMN_FC_ID  = "FCId";
    public static final String  COLUMN_MEDIA_FILE = "media_file";
    public static final String  COLUMN_BUFFER_SIZE = "buffer_size";
    public static final String  COLUMN_POS = "pos";
	
    private Common mApp;
    
    /**
     * Most recently created helper
     */
    private static DatabaseTrackFile instance;

    /**
     * The database lives on the external storage of the device when it is mounted
     */
    private SQLiteDatabase mInfoTrackFile;
	
    

    /**
     * Get access to the database, if it already exists then it provides access otherwise it is
     * created and provides access
     */
    private synchronized SQLiteDatabase getDatabase() {
    	
		// Opened lazily and then reused. If opening throws, the error is only printed and null is
		// returned; the field stays null, so the next call tries again.
		if (mInfoTrackFile == null) {
			try {
				
				mInfoTrackFile = this.getWritableDatabase(mApp.pass_emp());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mInfoTrackFile;
    }

	
	
	public DatabaseTrackFile(Context context, String dbName) {
		// Schema version 3, and onUpgrade is empty, so opening a file with a lower version changes
		// no schema and keeps its rows.
		super(context,  dbName, null, 3);
		
		mApp = (Common)context.getApplicationContext();
		
		try {
			
			String CREATE_PRODUCTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_TRACK + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_FC_ID
                    + " TEXT," + COLUMN_BUFFER_SIZE
                    + " INTEGER," + COLUMN_POS
                    + " INTEGER," + COLUMN_MEDIA_FILE
                    + " BLOB" + ")";
			
			// Running the statement right after opening means the table exists whether or not
			// onCreate ran for this file, and IF NOT EXISTS makes the repeat harmless. Any
			// failure, including a null database from getDatabase, is only printed, so the
			// constructor does not throw for it.
			getDatabase().execSQL(CREATE_PRODUCTS_TABLE);
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
     * Creates a helper for the database file of the given name, placed in the external files
     * directory when external storage is mounted, otherwise in the internal files directory
     * @param context - Application context
     * @return the new helper
     * @throws SQLiteException
     */
    public synchronized static DatabaseTrackFile getHelper(Context context, String dbName) throws SQLiteException {
        
    	// Example: for dbName "t1" the path is <external files dir>/t1 when external storage is
    	// mounted and getExternalFilesDir returns a directory, otherwise <internal files dir>/t1.
    	// addProduct and deleteProduct place track files by the same rule.
    	String n = context.getFilesDir()+File.separator + dbName;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		    File f = context.getExternalFilesDir(null);
		    if (f != null)
		        n = f.getAbsolutePath() + File.separator + dbName;
		}
    	// A new helper, with its own database connection, is built on every call and replaces the
    	// static instance.
    	instance = new DatabaseTrackFile(context, n );
    	
        return instance;
    }
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String CREATE_PRODUCTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_TRACK + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_FC_ID
                    + " TEXT," + COLUMN_BUFFER_SIZE
                    + " INTEGER," + COLUMN_POS
                    + " INTEGER," + COLUMN_MEDIA_FILE
                    + " BLOB" + ")";
		
		db.execSQL(CREATE_PRODUCTS_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
		
	/**
	 * The track file is looked up by the same path rule as getHelper, with FCID as the name; when
	 * it is missing the call returns without error and stores nothing.
	 */
	public void addProduct(Context context, String FCID, byte[] media_file, int buffer_size, int pos) {
		synchronized (Lock) {
			SQLiteDatabase db = getDatabase();
			try {
				String n = context.getFilesDir()+File.separator + FCID;
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				    File f = context.getExternalFilesDir(null);
				    if (f != null)
				        n = f.getAbsolutePath() + File.separator + FCID;
				}
				File d = new File(n);
				
				// Rows are only stored while the track file itself exists
				if (d.exists())
				{
					db.beginTransaction();
					
					ContentValues values = new ContentValues();
				    values.put(COLUMN_FC_ID,  FCID);
				    values.put(COLUMN_BUFFER_SIZE, buffer_size);
				    values.put(COLUMN_MEDIA_FILE, media_file);
				    values.put(COLUMN_POS, pos);
				    
				    // No id is given and FCId has no unique constraint, so replace finds no
				    // conflicting row and each call adds a new row; storing the same chunk twice
				    // keeps both copies.
				    db.replace(TABLE_TRACK, null, values);	
				    db.setTransactionSuccessful();
				}
					
			} finally {
				String n = context.getFilesDir()+File.separator + FCID;
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				    File f = context.getExternalFilesDir(null);
				    if (f != null)
				        n = f.getAbsolutePath() + File.separator + FCID;
				}
				File d = new File(n);
				
				// The existence check is repeated so that endTransaction runs in the case where
				// beginTransaction ran above.
				if (d.exists())
				{
					db.endTransaction();
				}
				
			}
		}
	}
	
	/**
	 * Returns every chunk row of the track with columns media_file, buffer_size and pos at indexes
	 * 0 to 2; the query has no ORDER BY. The cursor is handed back after the transaction ends, and
	 * the caller must close it.
	 */
	public Cursor getFile(String fcid)
	{
		
		Cursor trackCursor = null;
		synchronized (Lock) {
			SQLiteDatabase db = getDatabase();
			
			try {
				db.beginTransaction();
				String query = "Select " + COLUMN_MEDIA_FILE + ", " + COLUMN_BUFFER_SIZE +", " + COLUMN_POS + " FROM " + TABLE_TRACK + " WHERE " + COLUMN_FC_ID + " = ?";
				
				// fcid is bound as a parameter, not joined into the SQL text; String.valueOf turns
				// a null fcid into the text "null".
				trackCursor = db.rawQuery(query, new String[] { String.valueOf(fcid) });
				
				db.setTransactionSuccessful();
				
			} finally {
				db.endTransaction();
			}
		}
		return trackCursor;
	}
	
	public int getFileSize(String fcid)
	{
		
		Cursor trackCursor = null;
		synchronized (Lock) {
			SQLiteDatabase db = getDatabase();
			
			try {
				db.beginTransaction();
				// An aggregate without GROUP BY returns exactly one row, so moveToFirst succeeds
				// even for an unknown track, where SUM yields NULL.
				String query = "Select SUM(" + COLUMN_BUFFER_SIZE + ") as sum FROM " + TABLE_TRACK + " WHERE " + COLUMN_FC_ID + " = ?";
				
				trackCursor = db.rawQuery(query, new String[] { String.valueOf(fcid) });
				trackCursor.moveToFirst();
				int sum = trackCursor.getInt(0);
				trackCursor.close();
				
				db.setTransactionSuccessful();
				return sum;
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * The returned cursor has one row with one column, count, the number of chunk rows for the
	 * track; the caller moves to it and closes it.
	 */
	public Cursor getFileLineCount(String fcid)
	{
		
		Cursor trackCursor = null;
		synchronized (Lock) {
			SQLiteDatabase db = getDatabase();
			
			try {
				db.beginTransaction();
				String query = "Select COUNT(*) AS count FROM " + TABLE_TRACK + " WHERE " + COLUMN_FC_ID + " = ?";
				
				trackCursor = db.rawQuery(query, new String[] { String.valueOf(fcid) });
				
				db.setTransactionSuccessful();
				
				return trackCursor;
			} finally {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Returns one page of chunk rows, ordered by id so pages follow insertion order, with the same
	 * columns as getFile; the caller closes the cursor.
	 */
	public Cursor getFileLineRow(String fcid, int limit, int page)
	{
		Cursor trackCursor = null;
		
		synchronized (Lock) {
			SQLiteDatabase db = getDatabase();
			
			try {
				db.beginTransaction();
				// Pages start at zero: limit 10 and page 2 give offset 20, so rows 21 to 30 of the
				// track come back.
				int offset = page * limit;
				String query = "Select " + COLUMN_MEDIA_FILE + ", " + COLUMN_BUFFER_SIZE +", " + COLUMN_POS + " FROM " + TABLE_TRACK + " WHERE " + COLUMN_FC_ID + " = ? order by " + COLUMN_ID + " LIMIT " + limit + " OFFSET " + offset;	
				
				trackCursor = db.rawQuery(query, new String[] { String.valueOf(fcid) });
				
				db.setTransactionSuccessful();
				
			} finally {
				db.endTransaction();
			}
		}
		return trackCursor;
	}
	
	
	public void unlockFile(String fcid)
	{
		
		// Nothing in this table changes; fcid is only passed on to the track helper reached
		// through mApp.
		mApp.getDBAccessHelper().dbTrack.updateProduct_unlock_mp3(fcid);
	}
	
	/**
	 * Steps run in this order: ask the UI thread to stop playback, write the chunks into a new
	 * file, tag it and embed artwork, note the playlists holding the old entry, delete that entry,
	 * then scan the new file; re-adding to playlists, the coin charge and the UI refresh wait for
	 * the scan. context must be an Activity, as it is cast for runOnUiThread. When no track row
	 * matches fcid nothing happens.
	 */
	public  void unlockFile_inRealy(final Context context, String fcid)
	{
		final   String finalfcid = fcid;
		final InfoTrack1 tr = mApp.getDBAccessHelper().dbTrack.getProductFCID("" + finalfcid);
		if (tr != null)
		{
			
			try {
				
				((Activity)context).runOnUiThread(new Runnable ()
				{  
					// Posted to the UI thread, so it may run after the file writing below has
					// begun; it acts only when a service exists and is playing.
					public void run() {
						
						if (mApp.getService() != null) {
							if (mApp.getService().isPlayingMusic()) {
								mApp.stopPlayingAndMyService();
								NotificationManager notifManager= (NotificationManager) mApp.getService().getSystemService(Context.NOTIFICATION_SERVICE);
								mApp.getService();
								notifManager.cancel(1080);
							} 
						}
					}
				});
				
				String filename = tr.trackName + " - " + tr.artistName + " - " + tr.collectionName;
				// Example: track "A/B", artist "X", album "Y" gives "A-B - X - Y.m4a" in
				// mApp.getDataDirectory(); an existing file of that name is overwritten.
				filename = filename.replaceAll("/", "-");
				File dst = new File(mApp.getDataDirectory(), filename + ".m4a");
				FileOutputStream outputStream = new FileOutputStream(dst);

				
				Cursor trackCursor = mApp.getDatabaseTrackFileHelper(finalfcid).getFile(finalfcid);
				if(trackCursor != null && trackCursor.moveToFirst())
				{
					
					trackCursor.moveToFirst();

					// Each chunk is appended in cursor order with nothing between, so the file is
					// the chunks joined end to end; a write error is printed and rethrown to the
					// outer catch.
					do {
						try {
							outputStream.write(trackCursor.getBlob(0));
							outputStream.flush();
						} catch (IOException e1) {
							e1.printStackTrace();
							throw e1;
						}
					} while (trackCursor.moveToNext());
					trackCursor.close();
					outputStream.close();
				}
				
				outputStream.close();
				assert trackCursor != null;
				trackCursor.close();
				
				AudioFile f = AudioFileIO.read(dst);
			    Tag tag= f.getTag();
			    // The cast needs the file to read as MP4 audio; otherwise the read or the cast
			    // throws to the outer catch before any entry is deleted.
			    final Mp4Tag mp4tag = (Mp4Tag)tag;
			    mp4tag.setField(Mp4FieldKey.TITLE,tr.trackName);
			    mp4tag.setField(Mp4FieldKey.ARTIST,tr.artistName);
			    mp4tag.setField(Mp4FieldKey.ALBUM,tr.collectionName);
			    mp4tag.setField(Mp4FieldKey.GENRE_CUSTOM,tr.primaryGenreName);
			    mp4tag.setField(Mp4FieldKey.COMMENT,"Song Unlocked from Trebel Music.");
			    
			    
			    // Download the artwork and embed it in the file
			    final URL Url = new URL(Common.rewriteUrl(tr.artworkUrl100));
			    HttpURLConnection conn= (HttpURLConnection)Url.openConnection();
			    conn.setConnectTimeout(5000);
			    conn.setReadTimeout(5000);
			    conn.getHeaderFields();
			    conn.setInstanceFollowRedirects(true);
			    // The image is read through conn, so its connect and read timeouts apply to the
			    // transfer as well.
			    DataInputStream  i=new DataInputStream(conn.getInputStream());
			    ByteArrayOutputStream imageBuffer = new ByteArrayOutputStream();
			    byte[] chunk = new byte[8192];
			    int read;
			    // Reads in 8192-byte blocks until read returns -1; only the bytes actually read
			    // are copied, so a short last read adds nothing stale.
			    while ((read = i.read(chunk)) != -1) {
			        imageBuffer.write(chunk, 0, read);
			    }
			    i.close();
			    byte[] imagedata=imageBuffer.toByteArray();
			    
			    mp4tag.setField(mp4tag.createArtworkField(imagedata));
			    AudioFileIO.write(f);
			    
			    // Filled before deleteTracks runs, while the old entry is still there to match. A
			    // playlist is added once per matching member, so one holding the track twice is
			    // listed twice and later gets the new file twice.
			    final ArrayList<Long> playlists_ids_that_have_this_song = new ArrayList<Long>();
			    
			    final String track_name = tr.trackName;
			    
			    android.database.Cursor c = null; 	
				c = mApp.getLibraryPlaylistCursor();
				if (c != null) {
					if (c.moveToFirst()) {
						do
						{
							String selection=null;
							
							long id = Integer.valueOf(c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID)));
					
							Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", id);
					    	
							String[] projection = new String[] {
					                MediaStore.Audio.Playlists.Members._ID,
					                MediaStore.MediaColumns.TITLE,
					                MediaStore.Audio.Playlists.Members.DATA,
					                MediaStore.Audio.Playlists.Members.AUDIO_ID,
					        };
					        android.database.Cursor tempcursor = mApp.query(uri, projection, selection , null, null);
					        if (tempcursor.getCount() > 0 ) 	        	
					        {		
					        	if(tempcursor.moveToFirst())
					        	{
					        		do
					        		{
										Long idx;
					        			idx = tempcursor.getLong(tempcursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
					        			InfoTrack1 m_TrackInfo = mApp.getDBAccessHelper().dbTrack.getProduct("" + idx);
					        			
					        			if (m_TrackInfo != null)
					        			{
					        				// A playlist is recorded when the track row for the
					        				// member's AUDIO_ID has the unlocked track's trackId;
					        				// members without a row are skipped.
					        				if(tr.trackId.equals(m_TrackInfo.trackId)){
					        					playlists_ids_that_have_this_song.add(id);
					        				}
								        }
									}while (tempcursor.moveToNext());
								}
						    }
							tempcursor.close();
					    }while(c.moveToNext());
			    	}
					c.close();
				}
				
				
				// If media_id does not parse as a long this throws to the outer catch, after the
				// new file is already written.
				mApp.deleteTracks(new long[] { Long.parseLong(tr.media_id)}, Common.ADD_TO_PLAYLIST_MESSAGE.HIDE);
				
				
				final InfoTrack1 finalTr = tr;
				MediaScannerConnection.scanFile(context, new String[] {dst.getAbsolutePath(), dst.getAbsolutePath()}, 
		                null, 
		                new MediaScannerConnection.OnScanCompletedListener() {
		             
		                    public void onScanCompleted(String path, Uri uri) {
		                    	
		                        if (uri != null) {
		                          
		                        	int start = uri.toString().lastIndexOf('/') + 1;
		                        	int end = uri.toString().length();
		                        	String media_id = uri.toString().substring(start, end);
		                
		                        	for(int i = 0; i < playlists_ids_that_have_this_song.size(); i++)
		                        	{
		                        		mApp.addToPlaylist(new long[] { Long.parseLong(media_id)}, playlists_ids_that_have_this_song.get(i) + "", Common.ADD_TO_PLAYLIST_MESSAGE.HIDE, true);
		                        	}
		                        	
		                        	
		                        	((Activity)context).runOnUiThread(new Runnable ()
		            				{  
		            					public void run() {
		        		
		               					if (Activity_Tab_Sub.m_LV_TopSongsList != null && Activity_Tab_Sub.mAdapter  != null)
		                		        {		            	    
		                		        	Activity_Tab_Sub.mAdapter.notifyDataSetChanged();
		            				    	Activity_Tab_Sub.m_LV_TopSongsList.invalidateViews();
		            				    	
		            				    	Activity_Tab_Playlists_Track.initSongs();
		                		        }
		                        	
		                        		if (Activity_Tab_Playlists_Track.m_LV_SongsList != null && Activity_Tab_Playlists_Track.m_SongsAdapter != null)
		                		        {		            	
		                        			Activity_Tab_Playlists_Track.m_LV_SongsList.invalidate();
		                				   	Activity_Tab_Playlists_Track.initSongs();
		                		        }
		                			   	
		                			   	// The amount text is "0" for a zero charge and the negated
		                			   	// charge otherwise, so a charge of 50 sends "-50".
		                			   	if (Common.g_ownSongCharge == 0)
		                			   	{
		                			   	 mApp.Mixpanel_Analytics_Track_Action("Track Unlocked",finalTr.trackName, finalTr.collectionName,
		                						   finalTr.artistName, finalTr.trackId,finalTr.Licensor, finalTr.primaryGenreName, 0, "NONE","0");
		                			   	}
		                			   	else
		                			   	{
		                			   	 mApp.Mixpanel_Analytics_Track_Action("Track Unlocked",finalTr.trackName, finalTr.collectionName,
			                						   finalTr.artistName, finalTr.trackId,finalTr.Licensor, finalTr.primaryGenreName, 0, "NONE","" + -Common.g_ownSongCharge);
		                			   	}
		                			   	
		                				mApp.Mixpanel_Coin_Earn("Spent on Unlock",Common.g_i_coins_spend,-Common.g_ownSongCharge);
		                				mApp.AddPurchasedCoins(-Common.g_ownSongCharge, true);
		                				mApp.Mixpanel_Spend_OR_Charge_Coins("Spent on Unlock",-Common.g_ownSongCharge);
		                				mApp.upodateCoinsView();
		                        	
		                			    mApp.dismissProgressDialog();
		                			    
		                				// notify
		                				context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
		                				
		                				mApp.OwnSongCongrads(track_name);
		                				
		            				}
		                        	});
		                    	}
		                    }
				 });
			    
				
			}
			catch (Exception e)
			{
				// Any failure above ends here: the progress dialog is dismissed on the UI thread,
				// while a file already written or an entry already deleted stays as it is.
				e.printStackTrace();
				((Activity)context).runOnUiThread(new Runnable ()
				{
					public void run() {
						mApp.dismissProgressDialog();
					}
				});
			}
		}
	}
	
	/**
	 * Returns a fresh InfoTrack1 holding only defaults when at least one row for fcid exists, and
	 * null otherwise; no column is copied in, so the result only signals presence.
	 */
	public InfoTrack1 findProduct(String fcid) {
		InfoTrack1 product;
		synchronized (Lock) {
			product = new InfoTrack1();
			
			SQLiteDatabase db = getDatabase();
			
			try {
				
				db.beginTransaction();
				
				String query = "Select * FROM " + TABLE_TRACK + " WHERE " + COLUMN_FC_ID + " = ?";
				
				
				Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(fcid) });
				
				if(cursor.moveToFirst()) {
					
			    	cursor.moveToFirst();
			    	    
			    	cursor.close();
			    } else {
			    	
			        cursor.close();
			        product = null;
			        
			    }
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return product;

	}

	
	/**
	 * Deletes the track file found by the same path rule as addProduct, which then stores nothing
	 * for that fcid; the chunk rows stay in the table, and a missing file or a failed delete is
	 * ignored.
	 */
	public void deleteProduct(Context context, String fcid) {
		synchronized (Lock) {
			
			String n = context.getFilesDir()+File.separator + fcid;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			    File f = context.getExternalFilesDir(null);
			    if (f != null)
			        n = f.getAbsolutePath() + File.separator + fcid;
			}
			File d = new File(n);
			if (d.exists())
				d.delete();
		}
	}

}
