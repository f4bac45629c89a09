/*
 * Keeps one row per track in the InfoTrack table of an SQLCipher database handed in by the caller,
 * and lets the rest of the app write, look up, flag and delete those rows. The constructor creates
 * the table and adds any columns an older copy of the table lacks, so every later query can rely
 * on the full column set. Writes arrive as a string map or an InfoTrack1 and are upserted on the
 * unique trackId. Reads return InfoTrack1 objects, string maps, single values or arrays of ids.
 * Most public methods hold the shared Lock string and run inside a transaction that commits only
 * when no exception escapes.
 */
package com.quaranix.trebel.utils.database;

import android.content.ContentValues;
import android.content.Context;

import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Wraps the single SQLiteDatabase given to the constructor and opens no connection of its own;
 * each query in the class goes through that one handle.
 */
public class DatabaseTrack
{
    /**
     * Set once in the constructor before CreateTable runs, and read back through getDatabase or
     * directly by the schema helpers.
     */
    private SQLiteDatabase mTrackDatabase = null;

    /**
     * Stores the context in a static field and casts its application context to Common, which
     * throws ClassCastException if the app's Application class is not Common. CreateTable must run
     * after mTrackDatabase is set, because both its CREATE and its column checks use that handle.
     */
    public DatabaseTrack(Context ct, SQLiteDatabase database)
    {
        m_CNT_Context = ct;
        mApp = (Common) m_CNT_Context.getApplicationContext();
        mTrackDatabase = database;
        CreateTable();
    }

    /**
     * Static, so all instances share it, and each constructor call overwrites whatever context an
     * earlier instance stored.
     */
    public static Context m_CNT_Context;
    private Common mApp;
    // Product Table Name
    public static final String TABLE_TRACK = "InfoTrack";
    /**
     * Monitor for the synchronized blocks below. It is a static string constant and therefore the
     * same object for every instance, so calls made on two different DatabaseTrack objects still
     * run one at a time.
     */
    public static final String Lock = "dblock";

    /**
     * Creating tables
     */
    public void CreateTable()
    {
        // Current full schema. trackId is NOT NULL UNIQUE, which is what makes the replace calls
        // in addProduct overwrite an earlier row for the same track instead of adding a second
        // one. Flags are one-character strings holding '0' or '1'; a new row starts with
        // locked='1' and firstTime='1', and earned starts as the text '0.0'.
        String CREATE_PRODUCTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_TRACK + "(id INTEGER PRIMARY KEY" +
                " AUTOINCREMENT" + "," + "wrapperType" + " TEXT," + "trackId" + " TEXT NOT NULL UNIQUE," + "collectionId" + " TEXT," +
                "fcyt" + " CHAR(1) DEFAULT '0'," + "previewUrl" + " TEXT," + "trackViewUrl" + " TEXT," + "collectionViewUrl" + " " +
                "TEXT,"
                + "trackName" + " TEXT," + "audio_licensed" + " CHAR(1) DEFAULT '0'," + "video_licensed" + " CHAR(1) DEFAULT " +
                "'0'," + "trackTime" + " TEXT," + "artistName" + " TEXT,"
                + "artistId" + " TEXT," +
                "collectionName" + " TEXT," + "artworkUrl100" + " " +
                "TEXT," + "trackPrice" + " TEXT," + "collectionPrice" + " " +
                "TEXT," + "primaryGenreName" + " TEXT," + "downloadUrl" + " TEXT," + "lyrics" + " TEXT,"
                + "locked" + " CHAR(1) DEFAULT '1'," + "firstTime" + " CHAR(1) DEFAULT '1'," + "downloaded" + " CHAR(1) " +
                "DEFAULT '0'," + "played" + " CHAR(1) DEFAULT '0'," + "earned" + " TEXT DEFAULT '0.0'," +
                "media_id" + " TEXT," + "played_count" + " LONG, last_played LONG DEFAULT '0', rights TEXT,image_ BLOB)";
        // IF NOT EXISTS turns this into a no-op when the table is already there, so on an existing
        // install only the column checks below change anything.
        getDatabase().execSQL(CREATE_PRODUCTS_TABLE);

        // Upgrade path for tables created before a column existed: each missing column is added
        // with ALTER TABLE. Exceptions are printed and swallowed so that one failed ALTER does not
        // stop the remaining checks from running.
        if (!existsColumnInTable(mTrackDatabase, TABLE_TRACK, "artistId"))
        {
            try
            {
                mTrackDatabase.execSQL("ALTER TABLE " + TABLE_TRACK + " ADD COLUMN " + "artistId" + " TEXT;");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        if (!existsColumnInTable(mTrackDatabase, TABLE_TRACK, "played_count"))
        {
            try
            {
                mTrackDatabase.execSQL("ALTER TABLE " + TABLE_TRACK + " ADD COLUMN " + "played_count" + " LONG DEFAULT '0';");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        if (!existsColumnInTable(mTrackDatabase, TABLE_TRACK, "audio_licensed"))
        {
            try
            {
                // Only audio_licensed is tested, yet video_licensed is added in the same block, so
                // the code treats the two columns as present or absent together. If the first
                // ALTER throws, the second one is never attempted.
                mTrackDatabase.execSQL("ALTER TABLE " + TABLE_TRACK + " ADD COLUMN " + "audio_licensed" + " CHAR(1) DEFAULT " +
                        "'0';");
                            mTrackDatabase.execSQL("ALTER TABLE " + TABLE_TRACK + " ADD COLUMN " + "video_licensed" + " CHAR(1)" +
                                    " DEFAULT '0';");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        if (!existsColumnInTable(mTrackDatabase, TABLE_TRACK, "downloadUrl"))
        {
            try
            {
                mTrackDatabase.execSQL("ALTER TABLE " + TABLE_TRACK + " ADD COLUMN " + "downloadUrl" + " TEXT;");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        // Blob column read by getImage and getFile and written by updateTrackImage and by the
        // InfoTrack1 overload of addProduct.
        if (!existsColumnInTable(mTrackDatabase, TABLE_TRACK, "image_"))
        {
            try
            {
                mTrackDatabase.execSQL("ALTER TABLE " + TABLE_TRACK + " ADD COLUMN " + "image_" + " BLOB;");
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Decides whether a column exists from the result-set layout of an empty query rather than by
     * reading rows. Any exception, such as a missing table, is reported as false. The cursor is
     * closed on both return paths and in the catch when it was opened.
     */
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck)
    {
        Cursor mCursor = null;
        try
        {
            // Query no rows, only the column layout
            mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);
            // getColumnIndex gives us the index (0 to ...) of the column - otherwise we get a -1
            if (mCursor.getColumnIndex(columnToCheck) != -1)
            {
                mCursor.close();
                return true;
            }
            else
            {
                mCursor.close();
                return false;
            }
        }
        catch (Exception Exp)
        {
            if (mCursor != null)
            {
                mCursor.close();
            }
            return false;
        }
    }


    /**
     * Wraps a column name in double quotes and doubles each quote inside it, so SQLite reads the
     * whole name as one identifier. For example played becomes "played", and a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name)
    {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Synchronized on this instance, not on Lock. It only returns the handle and gives the caller
     * no lock over any work it does afterwards.
     */
    public synchronized SQLiteDatabase getDatabase()
    {
        return (mTrackDatabase);
    }

    /**
     * Runs when the garbage collector reclaims this object and closes the handle that the
     * constructor received. Any other holder of that same database object sees it closed from then
     * on. Throwables are printed, not rethrown.
     */
    @Override
    protected void finalize()
    {
        try
        {
            super.finalize();
            getDatabase().close();
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Upserts one track from a string map whose keys are column names. A missing key puts null,
     * which stores NULL rather than the column default; for example, with no "locked" key the row
     * gets a NULL locked instead of '1'. The image is not written from the map.
     */
    public void addProduct(HashMap<String, String> m_mapSong)
    {
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();

            try
            {
                // The write is committed only if setTransactionSuccessful is reached; an exception
                // before it makes endTransaction in finally roll the write back.
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put("wrapperType", m_mapSong.get("wrapperType"));
                values.put("trackId", m_mapSong.get("trackId"));
                values.put("collectionId", m_mapSong.get("collectionId"));
                values.put("fcyt", m_mapSong.get("fcyt"));
                values.put("previewUrl", m_mapSong.get("previewUrl"));
                values.put("trackViewUrl", m_mapSong.get("trackViewUrl"));
                values.put("collectionViewUrl", m_mapSong.get("collectionViewUrl"));
                values.put("trackName", m_mapSong.get("trackName"));
                values.put("audio_licensed", m_mapSong.get("audio_licensed"));
                values.put("video_licensed", m_mapSong.get("video_licensed"));
                values.put("trackTime", m_mapSong.get("trackTime"));
                values.put("artistName", m_mapSong.get("artistName"));
                values.put("artistId", m_mapSong.get("artistId"));
                values.put("collectionName", m_mapSong.get("collectionName"));
                values.put("artworkUrl100", m_mapSong.get("artworkUrl100"));
                values.put("trackPrice", m_mapSong.get("trackPrice"));
                values.put("earned", m_mapSong.get("earned"));
                values.put("collectionPrice", m_mapSong.get("collectionPrice"));
                values.put("primaryGenreName", m_mapSong.get("primaryGenreName"));
                values.put("downloadUrl", m_mapSong.get("downloadUrl"));
                values.put("lyrics", m_mapSong.get("lyrics"));
                values.put("rights", m_mapSong.get("rights"));
                values.put("firstTime", m_mapSong.get("firstTime"));
                values.put("locked", m_mapSong.get("locked"));
                values.put("downloaded", m_mapSong.get("downloaded"));
                values.put("media_id", m_mapSong.get("media_id"));
                values.put("last_played", m_mapSong.get("last_played"));
                // replace is INSERT OR REPLACE: a row with the same trackId is deleted and a new
                // one inserted. Columns not set above (played, played_count, image_) therefore
                // fall back to their defaults or NULL, and the row receives a new id.
                db.replace(TABLE_TRACK, null, values);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Same upsert from an InfoTrack1, mapping fields whose names differ from the column names:
     * amount to earned, Url to downloadUrl, Licensor to rights. Unlike the map overload it also
     * stores image_. played and played_count are still not set, so overwriting an existing trackId
     * resets them.
     */
    public void addProduct(InfoTrack1 m_mapSong)
    {
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();

            try
            {
                db.beginTransaction();

                ContentValues values = new ContentValues();
                values.put("wrapperType", m_mapSong.wrapperType);
                values.put("trackId", m_mapSong.trackId);
                values.put("collectionId", m_mapSong.collectionId);
                values.put("fcyt", m_mapSong.fcyt);
                values.put("previewUrl", m_mapSong.previewUrl);
                values.put("trackViewUrl", m_mapSong.trackViewUrl);
                values.put("collectionViewUrl", m_mapSong.collectionViewUrl);
                values.put("trackName", m_mapSong.trackName);
                values.put("audio_licensed", m_mapSong.trackAudioLicensed);
                values.put("video_licensed", m_mapSong.trackVideoLicensed);
                values.put("trackTime", m_mapSong.trackTime);
                values.put("artistName", m_mapSong.artistName);
                values.put("artistId", m_mapSong.artistId);
                values.put("collectionName", m_mapSong.collectionName);
                values.put("artworkUrl100", m_mapSong.artworkUrl100);
                values.put("trackPrice", m_mapSong.trackPrice);
                values.put("earned", m_mapSong.amount);
                values.put("collectionPrice", m_mapSong.collectionPrice);
                values.put("primaryGenreName", m_mapSong.primaryGenreName);
                values.put("downloadUrl", m_mapSong.Url);
                values.put("lyrics", m_mapSong.Lyrics);
                values.put("rights", m_mapSong.Licensor);
                values.put("firstTime", m_mapSong.firstTime);
                values.put("locked", m_mapSong.Locked);
                values.put("downloaded", m_mapSong.Downloaded);
                values.put("media_id", m_mapSong.media_id);
                values.put("last_played", m_mapSong.lastPlayed);
                values.put("image_", m_mapSong.image);

                db.replace(TABLE_TRACK, null, values);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Has no WHERE clause, so a single statement sets firstTime to '0' on every row in the table.
     */
    public void updateTrackInfoFromPlayer()
    {
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();
            try
            {
                db.beginTransaction();

                String arguments = "firstTime='0'";
                String query = "Update " + TABLE_TRACK + " SET " + arguments;
                db.execSQL(query);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Stores the image blob on the row with this trackId. An unknown trackId updates no row and
     * raises no error.
     */
    public void updateTrackImage(String key_trackId, byte[] value)
    {
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();
            try
            {
                db.beginTransaction();
                ContentValues cv = new ContentValues();
                cv.put("image_", value);
                // trackId is bound as a parameter, so the id text is passed to SQLite as data and
                // not as part of the SQL.
                db.update(TABLE_TRACK, cv, "trackId=?", new String[]{key_trackId}); // where
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Sets one caller-chosen column on the row with the given trackId. A column name cannot be
     * bound, so it is quoted into the SQL text, while the value and the id are bound in order:
     * value fills SET and fcid fills WHERE. A name that matches no column makes execSQL throw and
     * the transaction rolls back.
     */
    public void updateTrackInfo(String fcid, String column, String value)
    {
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();
            try
            {
                db.beginTransaction();
                String arguments = quoteIdentifier(column) + "=?";
                String query = "Update " + TABLE_TRACK + " SET " + arguments + " WHERE " + "trackId" + "=?";
                db.execSQL(query, new Object[]{value, fcid});
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Same as updateTrackInfo but matched on media_id. media_id carries no UNIQUE constraint, so
     * every row that shares the media_id receives the new value.
     */
    public void updateTrackInfobyMediId(String media_id, String column, String value)
    {
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();
            try
            {
                db.beginTransaction();
                String arguments = quoteIdentifier(column) + "=?";
                String query = "Update " + TABLE_TRACK + " SET " + arguments + " WHERE " + "media_id" + "=?";
                db.execSQL(query, new Object[]{value, media_id});
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Increments the play count of the track and returns the count it had before.
     */
    public long increasePlayCount(String media_id)
    {
        // Starts at 0, so when no row has this media_id the method returns 0 and the UPDATE below
        // changes nothing.
        long _finalCount = 0;
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();
            try
            {
                db.beginTransaction();
                String query = "Select " + "played_count" + " FROM " + TABLE_TRACK + " WHERE " + "media_id" + " " +
                        "= ?";
                Cursor cursor = db.rawQuery(query, new String[]{media_id});
                if (cursor.moveToFirst())
                {
                    cursor.moveToFirst();
                    // Reads the stored count before the update. The read and the write sit in one
                    // transaction under Lock, so two calls to this method cannot both read the
                    // same old count.
                    _finalCount = cursor.getLong(cursor.getColumnIndex("played_count"));
                }

                cursor.close();
                // update new value to db;
                String arguments = "played_count" + "=" + (_finalCount + 1);
                String query1 = "Update " + TABLE_TRACK + " SET " + arguments + " WHERE " + "media_id" + "=?";
                db.execSQL(query1, new Object[]{media_id});
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        return _finalCount;
    }

    /**
     * Reads the earned value of the row whose trackId is "0" and converts it to an int count by
     * multiplying by 1000 and truncating. For example, "0.25" gives 250, "0.0125" gives 12, and
     * the column default "0.0" gives 0.
     */
    public int getCoins()
    {
        int songcoins = 0;
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();
            try
            {
                db.beginTransaction();
                // findProduct also synchronizes on Lock. Java monitors are reentrant, so this
                // nested call does not block the thread that already holds the lock.
                InfoTrack1 trackInfo = findProduct("0");
                if (trackInfo == null)
                {
                    // When no row has trackId "0", a new InfoTrack1 stands in, and the result then
                    // comes from that object's default amount.
                    trackInfo = new InfoTrack1();
                }
                songcoins = (int) (Double.parseDouble(trackInfo.amount) * 1000);
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        return songcoins;
    }

    /**
     * Sets locked to '0' for one trackId. Unlocked rows then drop out of the locked='1' queries,
     * such as the FCID array getters, getOldSong and getOldSong12Plays.
     */
    public void updateProduct_unlock_mp3(String fcid)
    {
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();
            try
            {
                db.beginTransaction();

                String arguments = "locked='0'";
                String query = "Update " + TABLE_TRACK + " SET " + arguments + " WHERE " + "trackId=?";
                db.execSQL(query, new Object[]{fcid});
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Package-private. Returns image_ from whichever row an unordered full-table query yields
     * first, or null when the table is empty; no trackId takes part in the choice.
     */
    byte[] getFile()
    {
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();
            byte[] byteImage = null;
            try
            {
                db.beginTransaction();
                Cursor cur = getDatabase().query(TABLE_TRACK, null, null, null, null, null, null);
                if (cur.moveToFirst())
                {
                    byteImage = cur.getBlob(cur.getColumnIndex("image_"));
                }
                cur.close();
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            return byteImage;
        }
    }

    /**
     * Gets product details for a given productId.
     *
     * @param trackId The id of the product
     * @return {@code InfoTrack1} representing details of the product, or null if there is none
     */
    public InfoTrack1 findProduct(String trackId)
    {
        synchronized (Lock)
        {
            // The object is created up front and replaced with null when no row matches. image_
            // and last_played are not read, so those fields keep their InfoTrack1 defaults.
            InfoTrack1 product_info = new InfoTrack1();
            SQLiteDatabase db = getDatabase();
            try
            {
                db.beginTransaction();
                String query = "Select * FROM " + TABLE_TRACK + " WHERE " + "trackId" + " = ?";
                Cursor cursor = db.rawQuery(query, new String[]{trackId});

                if (cursor.moveToFirst())
                {
                    // The if has already moved to the first row; this repeat leaves the cursor on
                    // that same row.
                    cursor.moveToFirst();
                    product_info.wrapperType = cursor.getString(cursor.getColumnIndex("wrapperType"));
                    product_info.trackId = cursor.getString(cursor.getColumnIndex("trackId"));
                    product_info.collectionId = cursor.getString(cursor.getColumnIndex("collectionId"));
                    product_info.fcyt = cursor.getString(cursor.getColumnIndex("fcyt"));
                    product_info.previewUrl = cursor.getString(cursor.getColumnIndex("previewUrl"));
                    product_info.trackViewUrl = cursor.getString(cursor.getColumnIndex("trackViewUrl"));
                    product_info.collectionViewUrl = cursor.getString(cursor.getColumnIndex("collectionViewUrl"));
                    product_info.trackName = cursor.getString(cursor.getColumnIndex("trackName"));
                    product_info.trackAudioLicensed = cursor.getString(cursor.getColumnIndex("audio_licensed"));
                    product_info.trackVideoLicensed = cursor.getString(cursor.getColumnIndex("video_licensed"));
                    product_info.trackTime = cursor.getString(cursor.getColumnIndex("trackTime"));
                    product_info.artistName = cursor.getString(cursor.getColumnIndex("artistName"));
                    product_info.artistId = cursor.getString(cursor.getColumnIndex("artistId"));
                    product_info.collectionName = cursor.getString(cursor.getColumnIndex("collectionName"));
                    product_info.artworkUrl100 = cursor.getString(cursor.getColumnIndex("artworkUrl100"));
                    product_info.trackPrice = cursor.getString(cursor.getColumnIndex("trackPrice"));
                    product_info.collectionPrice = cursor.getString(cursor.getColumnIndex("collectionPrice"));
                    product_info.primaryGenreName = cursor.getString(cursor.getColumnIndex("primaryGenreName"));
                    product_info.amount = cursor.getString(cursor.getColumnIndex("earned"));
                    product_info.Url = cursor.getString(cursor.getColumnIndex("downloadUrl"));
                    product_info.Licensor = cursor.getString(cursor.getColumnIndex("rights"));
                    product_info.Lyrics = cursor.getString(cursor.getColumnIndex("lyrics"));
                    product_info.Locked = cursor.getString(cursor.getColumnIndex("locked"));
                    product_info.firstTime = cursor.getString(cursor.getColumnIndex("firstTime"));
                    product_info.Downloaded = cursor.getString(cursor.getColumnIndex("downloaded"));
                    product_info.Played = cursor.getString(cursor.getColumnIndex("played"));
                    product_info.PlayedCount = cursor.getString(cursor.getColumnIndex("played_count"));
                    product_info.media_id = cursor.getString(cursor.getColumnIndex("media_id"));
                }
                else
                {
                    product_info = null;
                }
                cursor.close();
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            return product_info;
        }
    }

    /**
     * Returns true only when a row exists and its downloaded value equals "1", ignoring case. A
     * missing row or a NULL value gives false, because silent stays true. Unlike most readers
     * here, this method takes Lock but opens no transaction.
     */
    public boolean isSongDownloaded(String trackId)
    {
        boolean silent = true;
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();
            String query = "Select " + "downloaded" + " FROM " + TABLE_TRACK + " WHERE " + "trackId" + " = ?";
            Cursor cursor = db.rawQuery(query, new String[]{trackId});
            if (cursor.moveToFirst())
            {
                silent = !"1".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("downloaded")));
            }
            if (null != cursor)
            {
                cursor.close();
            }
        }
        return !silent;
    }

    /**
     * Same field mapping as findProduct, but keyed on media_id. Because media_id is not unique and
     * the query has no ORDER BY, the row used when several match is simply the first the cursor
     * returns.
     */
    public InfoTrack1 findProductByMediaId(String media_id)
    {
        synchronized (Lock)
        {
            InfoTrack1 product_info = new InfoTrack1();
            SQLiteDatabase db = getDatabase();
            try
            {
                db.beginTransaction();
                String query = "Select * FROM " + TABLE_TRACK + " WHERE " + "media_id" + " = ?";
                Cursor cursor = db.rawQuery(query, new String[]{media_id});

                if (cursor.moveToFirst())
                {
                    cursor.moveToFirst();
                    product_info.wrapperType = cursor.getString(cursor.getColumnIndex("wrapperType"));
                    product_info.trackId = cursor.getString(cursor.getColumnIndex("trackId"));
                    product_info.collectionId = cursor.getString(cursor.getColumnIndex("collectionId"));
                    product_info.fcyt = cursor.getString(cursor.getColumnIndex("fcyt"));
                    product_info.previewUrl = cursor.getString(cursor.getColumnIndex("previewUrl"));
                    product_info.trackViewUrl = cursor.getString(cursor.getColumnIndex("trackViewUrl"));
                    product_info.collectionViewUrl = cursor.getString(cursor.getColumnIndex("collectionViewUrl"));
                    product_info.trackName = cursor.getString(cursor.getColumnIndex("trackName"));
                    product_info.trackAudioLicensed = cursor.getString(cursor.getColumnIndex("audio_licensed"));
                    product_info.trackVideoLicensed = cursor.getString(cursor.getColumnIndex("video_licensed"));
                    product_info.trackTime = cursor.getString(cursor.getColumnIndex("trackTime"));
                    product_info.artistName = cursor.getString(cursor.getColumnIndex("artistName"));
                    product_info.artistId = cursor.getString(cursor.getColumnIndex("artistId"));
                    product_info.collectionName = cursor.getString(cursor.getColumnIndex("collectionName"));
                    product_info.artworkUrl100 = cursor.getString(cursor.getColumnIndex("artworkUrl100"));
                    product_info.trackPrice = cursor.getString(cursor.getColumnIndex("trackPrice"));
                    product_info.collectionPrice = cursor.getString(cursor.getColumnIndex("collectionPrice"));
                    product_info.primaryGenreName = cursor.getString(cursor.getColumnIndex("primaryGenreName"));
                    product_info.amount = cursor.getString(cursor.getColumnIndex("earned"));
                    product_info.Url = cursor.getString(cursor.getColumnIndex("downloadUrl"));
                    product_info.Licensor = cursor.getString(cursor.getColumnIndex("rights"));
                    product_info.Lyrics = cursor.getString(cursor.getColumnIndex("lyrics"));
                    product_info.Locked = cursor.getString(cursor.getColumnIndex("locked"));
                    product_info.firstTime = cursor.getString(cursor.getColumnIndex("firstTime"));
                    product_info.Downloaded = cursor.getString(cursor.getColumnIndex("downloaded"));
                    product_info.Played = cursor.getString(cursor.getColumnIndex("played"));
                    product_info.PlayedCount = cursor.getString(cursor.getColumnIndex("played_count"));
                    product_info.media_id = cursor.getString(cursor.getColumnIndex("media_id"));
                }
                else
                {
                    product_info = null;
                }
                cursor.close();
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            return product_info;
        }
    }

    /**
     * Maps a media_id to its trackId, or returns "-1" when no row matches. trackId is NOT NULL, so
     * a match never yields null.
     */
    public String getFCID(String value)
    {
        String FCID = "-1";
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();
            try
            {
                db.beginTransaction();
                String query = "Select " + "trackId" + " FROM " + TABLE_TRACK + " WHERE " + "media_id" + " = ?";
                Cursor cursor = db.rawQuery(query, new String[]{value});

                if (cursor.moveToFirst())
                {
                    cursor.moveToFirst();
                    FCID = cursor.getString(cursor.getColumnIndex("trackId"));
                }
                cursor.close();
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        return FCID;
    }

    /**
     * Reverse of getFCID: returns "-1" when no row has this trackId. media_id has no NOT NULL
     * constraint, so a matching row can yield null.
     */
    public String getMediaID(String value)
    {
        String MDID = "-1";
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();
            try
            {
                db.beginTransaction();
                String query = "Select " + "media_id" + " FROM " + TABLE_TRACK + " WHERE " + "trackId" + " = ?";
                Cursor cursor = db.rawQuery(query, new String[]{value});

                if (cursor.moveToFirst())
                {
                    cursor.moveToFirst();
                    MDID = cursor.getString(cursor.getColumnIndex("media_id"));
                }
                cursor.close();
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
        return MDID;
    }

    /**
     * Collects the trackIds of still-locked tracks with this exact artistName. The array is sized
     * from getCount before the loop, so it is empty rather than null when nothing matches.
     */
    public long[] getArtistsSongsFCIDs(String mArtistName)
    {
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();
            long mItemList[] = null;
            try
            {
                db.beginTransaction();
                String query = "Select " + "trackId" + " FROM " + TABLE_TRACK + " WHERE " + "artistName" + " = ? AND " +
                        "locked='1'";
                Cursor cursor = db.rawQuery(query, new String[]{mArtistName});
                mItemList = new long[cursor.getCount()];
                int index = 0;
                if (cursor.moveToFirst())
                {
                    cursor.moveToFirst();
                    do
                    {
                        // trackId is stored as text and parsed here. A non-numeric id throws
                        // NumberFormatException, which skips setTransactionSuccessful and leaves
                        // the array unreturned.
                        mItemList[index] = Long.parseLong(cursor.getString(cursor.getColumnIndex("trackId")));
                        index++;
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            return mItemList;
        }
    }

    /**
     * Same as getArtistsSongsFCIDs but filters on collectionName: it returns the locked tracks of
     * one album, or an empty array when none match.
     */
    public long[] getAlbumsSongsFCIDs(String mAbumName)
    {
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();
            long mItemList[] = null;
            try
            {
                db.beginTransaction();
                String query = "Select " + "trackId" + " FROM " + TABLE_TRACK + " WHERE " + "collectionName" + " = " +
                        "? AND locked='1'";
                Cursor cursor = db.rawQuery(query, new String[]{mAbumName});
                mItemList = new long[cursor.getCount()];
                int index = 0;
                if (cursor.moveToFirst())
                {
                    cursor.moveToFirst();
                    do
                    {
                        mItemList[index] = Long.parseLong(cursor.getString(cursor.getColumnIndex("trackId")));
                        index++;
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            return mItemList;
        }
    }

    /**
     * Same pattern filtered on primaryGenreName, and again limited to rows whose locked value is
     * '1'.
     */
    public long[] getGenresSongsFCIDs(String mGenreName)
    {
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();
            long mItemList[] = null;
            try
            {
                db.beginTransaction();
                String query = "Select " + "trackId" + " FROM " + TABLE_TRACK + " WHERE " + "primaryGenreName" + " = " +
                        "? AND locked='1'";
                Cursor cursor = db.rawQuery(query, new String[]{mGenreName});
                mItemList = new long[cursor.getCount()];
                int index = 0;
                if (cursor.moveToFirst())
                {
                    cursor.moveToFirst();
                    do
                    {
                        mItemList[index] = Long.parseLong(cursor.getString(cursor.getColumnIndex("trackId")));
                        index++;
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            return mItemList;
        }
    }

    /**
     * Counts rows that pass a != test on media_id by fetching the matching rows and taking
     * getCount. Rows whose media_id is NULL are never counted, since a != comparison with NULL is
     * not true.
     */
    public int getSongIdCount()
    {
        synchronized (Lock)
        {
            int leng = 0;
            SQLiteDatabase db = getDatabase();
            try
            {
                db.beginTransaction();
                String query = "Select * FROM " + TABLE_TRACK + " WHERE " + "media_id" + " !=  " + "\"\"";
                Cursor cursor = db.rawQuery(query, null);

                leng = cursor.getCount();
                cursor.close();
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            return leng;
        }
    }

    /**
     * Returns the artwork URL for a trackId, or "" when no row matches; a matching row with a NULL
     * URL returns null. Takes Lock but opens no transaction.
     */
    public String getSongArtworkUrl(String trackId)
    {
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();
            String url = "";
            String query = "Select " + "artworkUrl100" + " FROM " + TABLE_TRACK + " WHERE " + "trackId" + "= ?";
            Cursor cur = db.rawQuery(query, new String[]{trackId});
            if (cur != null)
            {
                if (cur.moveToFirst())
                {
                    url = cur.getString(cur.getColumnIndex("artworkUrl100"));
                }
                cur.close();
            }
            return url;
        }
    }

    /**
     * Returns the stored image blob for a trackId. The result is null both when no row matches and
     * when image_ is NULL, so callers cannot tell those two cases apart.
     */
    public byte[] getImage(String trackId)
    {
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();
            byte[] byteImage = null;
            String query = "Select " + "image_" + " FROM " + TABLE_TRACK + " WHERE " + "trackId" + "= ?";
            Cursor cur = db.rawQuery(query, new String[]{trackId});
            if (cur != null)
            {
                if (cur.moveToFirst())
                {
                    byteImage = cur.getBlob(cur.getColumnIndex("image_"));
                }
                cur.close();
            }
            return byteImage;
        }
    }

    /**
     * Returns rows as string maps keyed by column name. ListType 0 selects every row, 1 the rows
     * whose locked equals "1", and 2 the rows where it differs; a row with a NULL locked matches
     * neither 1 nor 2. played, last_played and image_ are left out of each map.
     */
    public ArrayList<HashMap<String, String>> getCarmenTracks(int ListType)
    {
        synchronized (Lock)
        {
            ArrayList<HashMap<String, String>> m_L_ListDownloadedSongs = new ArrayList<HashMap<String, String>>();
            SQLiteDatabase db = getDatabase();
            try
            {
                db.beginTransaction();
                String query = "";
                switch (ListType)
                {
                    case 0:
                        query = "Select * FROM " + TABLE_TRACK;
                        break;

                    case 1:
                        query = "Select * FROM " + TABLE_TRACK + " WHERE " + "locked" + " =  " + "\"1\" ";
                        break;

                    case 2:
                        query = "Select * FROM " + TABLE_TRACK + " WHERE " + "locked" + " !=  " + "\"1\"";
                        break;
                }

                Cursor cursor = db.rawQuery(query, null);
                if (cursor.moveToFirst())
                {
                    do
                    {
                        HashMap<String, String> m_mapTopSongs = new HashMap<String, String>();
                        m_mapTopSongs.put("wrapperType", cursor.getString(cursor.getColumnIndex("wrapperType")));
                        m_mapTopSongs.put("trackId", cursor.getString(cursor.getColumnIndex("trackId")));
                        m_mapTopSongs.put("collectionId", cursor.getString(cursor.getColumnIndex("collectionId")));
                        m_mapTopSongs.put("fcyt", cursor.getString(cursor.getColumnIndex("fcyt")));
                        m_mapTopSongs.put("previewUrl", cursor.getString(cursor.getColumnIndex("previewUrl")));
                        m_mapTopSongs.put("trackViewUrl", cursor.getString(cursor.getColumnIndex("trackViewUrl")));
                        m_mapTopSongs.put("collectionViewUrl", cursor.getString(cursor.getColumnIndex("collectionViewUrl")));
                        m_mapTopSongs.put("trackName", cursor.getString(cursor.getColumnIndex("trackName")));
                        m_mapTopSongs.put("audio_licensed", cursor.getString(cursor.getColumnIndex("audio_licensed")));
                        m_mapTopSongs.put("video_licensed", cursor.getString(cursor.getColumnIndex("video_licensed")));
                        m_mapTopSongs.put("trackTime", cursor.getString(cursor.getColumnIndex("trackTime")));
                        m_mapTopSongs.put("artistName", cursor.getString(cursor.getColumnIndex("artistName")));
                        m_mapTopSongs.put("artistId", cursor.getString(cursor.getColumnIndex("artistId")));
                        m_mapTopSongs.put("collectionName", cursor.getString(cursor.getColumnIndex("collectionName")));
                        m_mapTopSongs.put("artworkUrl100", cursor.getString(cursor.getColumnIndex("artworkUrl100")));
                        m_mapTopSongs.put("rights", cursor.getString(cursor.getColumnIndex("rights")));
                        m_mapTopSongs.put("trackPrice", cursor.getString(cursor.getColumnIndex("trackPrice")));
                        m_mapTopSongs.put("earned", cursor.getString(cursor.getColumnIndex("earned")));
                        m_mapTopSongs.put("collectionPrice", cursor.getString(cursor.getColumnIndex("collectionPrice")));
                        m_mapTopSongs.put("primaryGenreName", cursor.getString(cursor.getColumnIndex("primaryGenreName")));
                        m_mapTopSongs.put("downloadUrl", cursor.getString(cursor.getColumnIndex("downloadUrl")));
                        m_mapTopSongs.put("lyrics", cursor.getString(cursor.getColumnIndex("lyrics")));
                        m_mapTopSongs.put("firstTime", cursor.getString(cursor.getColumnIndex("firstTime")));
                        m_mapTopSongs.put("played_count", cursor.getString(cursor.getColumnIndex("played_count")));
                        m_mapTopSongs.put("locked", cursor.getString(cursor.getColumnIndex("locked")));
                        m_mapTopSongs.put("downloaded", cursor.getString(cursor.getColumnIndex("downloaded")));
                        m_mapTopSongs.put("media_id", cursor.getString(cursor.getColumnIndex("media_id")));

                        // Adding song to list
                        m_L_ListDownloadedSongs.add(m_mapTopSongs);
                    }
                    while (cursor.moveToNext());
                }
                else
                {
                    // With no matching rows the result is null rather than an empty list, so
                    // callers have to check for null before iterating.
                    m_L_ListDownloadedSongs = null;
                }
                cursor.close();
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            return m_L_ListDownloadedSongs;
        }
    }

    /**
     * Same trackId lookup as findProduct, but every NULL column becomes "" and a NULL played_count
     * becomes "0", so no string field comes back null. Returns null when no row matches. Each
     * column is read twice: once for the null test and once for the value.
     */
    public InfoTrack1 getProduct(String inId)
    {
        synchronized (Lock)
        {
            InfoTrack1 info_product = null;
            SQLiteDatabase db = getDatabase();
            try
            {
                db.beginTransaction();
                String query = "Select * FROM " + TABLE_TRACK + " WHERE " + "trackId" + " = ?";
                Cursor cursor = db.rawQuery(query, new String[]{inId});
                cursor.moveToFirst();

                if (cursor.moveToFirst())
                {
                    info_product = new InfoTrack1();
                    info_product.wrapperType =
                            cursor.getString(cursor.getColumnIndex("wrapperType")) == null ? "" : cursor
                                    .getString
                                            (cursor.getColumnIndex("wrapperType"));
                    info_product.trackId = cursor.getString(cursor.getColumnIndex("trackId")) == null ? "" : cursor
                            .getString(cursor
                                    .getColumnIndex("trackId"));
                    info_product.collectionId = cursor.getString(cursor.getColumnIndex("collectionId")) == null ?
                            "" : cursor.getString(cursor.getColumnIndex("collectionId"));
                    info_product.fcyt =
                            cursor.getString(cursor.getColumnIndex("fcyt")) == null ? "" : cursor.getString(cursor
                                    .getColumnIndex("fcyt"));
                    info_product.previewUrl =
                            cursor.getString(cursor.getColumnIndex("previewUrl")) == null ? "" : cursor.getString
                                    (cursor.getColumnIndex
                                            ("previewUrl"));
                    info_product.trackViewUrl =
                            cursor.getString(cursor.getColumnIndex("trackViewUrl")) == null ? "" : cursor.getString
                                    (cursor.getColumnIndex
                                            ("trackViewUrl"));
                    info_product.collectionViewUrl = cursor.getString(cursor.getColumnIndex("collectionViewUrl")) ==
                            null ?
                            "" : cursor.getString(cursor.getColumnIndex("collectionViewUrl"));
                    info_product.trackName =
                            cursor.getString(cursor.getColumnIndex("trackName")) == null ? "" : cursor.getString(cursor
                                    .getColumnIndex("trackName"));
                    info_product.trackAudioLicensed =
                            cursor.getString(cursor.getColumnIndex("audio_licensed")) == null ? "" : cursor.getString
                                    (cursor.getColumnIndex
                                            ("audio_licensed"));
                    info_product.trackVideoLicensed =
                            cursor.getString(cursor.getColumnIndex("video_licensed")) == null ? "" : cursor.getString
                                    (cursor.getColumnIndex
                                            ("video_licensed"));

                    info_product.trackTime = cursor.getString(cursor.getColumnIndex("trackTime")) == null ? "" : cursor
                            .getString
                                    (cursor.getColumnIndex("trackTime"));
                    info_product.artistName = cursor.getString(cursor.getColumnIndex("artistName")) == null ? "" :
                            cursor.getString(cursor.getColumnIndex("artistName"));
                    info_product.artistId = cursor.getString(cursor.getColumnIndex("artistId")) == null ? "" :
                            cursor.getString(cursor.getColumnIndex("artistId"));
                    info_product.collectionName = cursor.getString(cursor.getColumnIndex("collectionName")) == null ?
                            "" : cursor.getString(cursor.getColumnIndex("collectionName"));
                    info_product.artworkUrl100 =
                            cursor.getString(cursor.getColumnIndex("artworkUrl100")) == null ? "" : cursor.getString
                                    (cursor.getColumnIndex
                                            ("artworkUrl100"));
                    info_product.trackPrice = cursor.getString(cursor.getColumnIndex("trackPrice")) == null ? "" :
                            cursor.getString(cursor.getColumnIndex("trackPrice"));
                    info_product.collectionPrice = cursor.getString(cursor.getColumnIndex("collectionPrice")) == null ?
                            "" : cursor.getString(cursor.getColumnIndex("collectionPrice"));
                    info_product.primaryGenreName =
                            cursor.getString(cursor.getColumnIndex("primaryGenreName")) == null ? "" : cursor.getString
                                    (cursor
                                            .getColumnIndex("primaryGenreName"));
                    info_product.amount = cursor.getString(cursor.getColumnIndex("earned")) == null ? "" : cursor
                            .getString(cursor
                                    .getColumnIndex("earned"));
                    info_product.Url =
                            cursor.getString(cursor.getColumnIndex("downloadUrl")) == null ? "" : cursor.getString(cursor
                                    .getColumnIndex("downloadUrl"));

                    info_product.Lyrics =
                            cursor.getString(cursor.getColumnIndex("lyrics")) == null ? "" : cursor.getString(cursor
                                    .getColumnIndex("lyrics"));

                    info_product.Licensor =
                            cursor.getString(cursor.getColumnIndex("rights")) == null ? "" : cursor.getString(cursor
                                    .getColumnIndex("rights"));

                    info_product.firstTime =
                            cursor.getString(cursor.getColumnIndex("firstTime")) == null ? "" : cursor.getString(cursor
                                    .getColumnIndex("firstTime"));

                    info_product.Locked = cursor.getString(cursor.getColumnIndex("locked")) == null ? "" : cursor
                            .getString(cursor
                                    .getColumnIndex("locked"));

                    info_product.Downloaded = cursor.getString(cursor.getColumnIndex("downloaded")) == null ? "" :
                            cursor.getString(cursor.getColumnIndex("downloaded"));
                    info_product.Played = cursor.getString(cursor.getColumnIndex("played")) == null ? "" : cursor
                            .getString(cursor
                                    .getColumnIndex("played"));
                    info_product.PlayedCount = cursor.getString(cursor.getColumnIndex("played_count")) == null ? "0" :
                            cursor.getString(cursor.getColumnIndex("played_count"));
                    info_product.media_id = cursor.getString(cursor.getColumnIndex("media_id")) == null ? "" : cursor
                            .getString(cursor.getColumnIndex("media_id"));
                }
                cursor.close();
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            return info_product;
        }
    }

    /**
     * Same query as getProduct, but copies the raw column values, nulls included. Returns null
     * when no trackId matches.
     */
    public InfoTrack1 getProductFCID(String inId)
    {
        synchronized (Lock)
        {
            InfoTrack1 info_product = null;
            SQLiteDatabase db = getDatabase();
            try
            {
                db.beginTransaction();
                String query = "Select * FROM " + TABLE_TRACK + " WHERE " + "trackId" + " = ?";
                Cursor cursor = db.rawQuery(query, new String[]{inId});
                cursor.moveToFirst();

                if (cursor.moveToFirst())
                {
                    info_product = new InfoTrack1();
                    info_product.wrapperType = cursor.getString(cursor.getColumnIndex("wrapperType"));
                    info_product.trackId = cursor.getString(cursor.getColumnIndex("trackId"));
                    info_product.collectionId = cursor.getString(cursor.getColumnIndex("collectionId"));
                    info_product.fcyt = cursor.getString(cursor.getColumnIndex("fcyt"));
                    info_product.previewUrl = cursor.getString(cursor.getColumnIndex("previewUrl"));
                    info_product.trackViewUrl = cursor.getString(cursor.getColumnIndex("trackViewUrl"));
                    info_product.collectionViewUrl = cursor.getString(cursor.getColumnIndex("collectionViewUrl"));
                    info_product.trackName = cursor.getString(cursor.getColumnIndex("trackName"));
                    info_product.trackAudioLicensed = cursor.getString(cursor.getColumnIndex("audio_licensed"));
                    info_product.trackVideoLicensed = cursor.getString(cursor.getColumnIndex("video_licensed"));

                    info_product.trackTime = cursor.getString(cursor.getColumnIndex("trackTime"));
                    info_product.artistName = cursor.getString(cursor.getColumnIndex("artistName"));
                    info_product.artistId = cursor.getString(cursor.getColumnIndex("artistId"));
                    info_product.collectionName = cursor.getString(cursor.getColumnIndex("collectionName"));
                    info_product.artworkUrl100 = cursor.getString(cursor.getColumnIndex("artworkUrl100"));
                    info_product.trackPrice = cursor.getString(cursor.getColumnIndex("trackPrice"));
                    info_product.collectionPrice = cursor.getString(cursor.getColumnIndex("collectionPrice"));
                    info_product.primaryGenreName = cursor.getString(cursor.getColumnIndex("primaryGenreName"));
                    info_product.amount = cursor.getString(cursor.getColumnIndex("earned"));
                    info_product.Url = cursor.getString(cursor.getColumnIndex("downloadUrl"));

                    info_product.Lyrics = cursor.getString(cursor.getColumnIndex("lyrics"));

                    info_product.Locked = cursor.getString(cursor.getColumnIndex("locked"));

                    info_product.Licensor = cursor.getString(cursor.getColumnIndex("rights"));

                    info_product.firstTime = cursor.getString(cursor.getColumnIndex("firstTime"));

                    info_product.Downloaded = cursor.getString(cursor.getColumnIndex("downloaded"));
                    info_product.Played = cursor.getString(cursor.getColumnIndex("played"));
                    info_product.PlayedCount = cursor.getString(cursor.getColumnIndex("played_count"));
                    info_product.media_id = cursor.getString(cursor.getColumnIndex("media_id"));
                }
                cursor.close();
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            return info_product;
        }
    }


    /**
     * Empties the table by dropping and recreating it inside one transaction, so if CREATE throws,
     * the drop is rolled back too. The new table already has every column, so the ALTER checks
     * inside CreateTable add nothing here.
     */
    public void truncate()
    {
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();
            try
            {
                db.beginTransaction();
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRACK);

                CreateTable();
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Deletes product with given productId
     *
     * @param trackId id of the product to be deleted
     */
    public int deleteProduct(String trackId)
    {
        synchronized (Lock)
        {
            int rowsAffected = 0;
            SQLiteDatabase db = getDatabase();
            try
            {
                db.beginTransaction();
                // A null, empty or whitespace-only id deletes nothing and returns 0. Otherwise the
                // delete count is 0 or 1, because trackId is unique.
                if (trackId != null && !trackId.trim().isEmpty())
                {
                    rowsAffected = db.delete(TABLE_TRACK, "trackId" + "=?", new String[]{trackId});
                }
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            return rowsAffected;
        }
    }

    /**
     * Returns the trackId of one downloaded, still-locked track, taking the first after sorting by
     * played in descending order, or "NO_SONG" when no row qualifies.
     */
    public String getOldSong()
    {
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();
            String result = "NO_SONG";
            try
            {
                db.beginTransaction();
                String query = "Select " + "trackId" + " FROM " + TABLE_TRACK + " WHERE " + "downloaded" + "='1' AND "
                        + "locked" + "='1' ORDER BY " + "played" + " DESC";
                Cursor cursor = db.rawQuery(query, null);
                // The column index depends only on the selected columns, so it can be read before
                // the cursor is moved to a row.
                int index = cursor.getColumnIndex("trackId");
                if (cursor.moveToFirst())
                {
                    result = cursor.getString(index);
                }
                cursor.close();

                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            return result;
        }
    }

    /**
     * Returns the media_ids of downloaded, still-locked tracks whose played_count is at least
     * Common.mPlayedCountToDelete, sorted by played in descending order. The threshold is
     * concatenated into the SQL text as a number. The array is empty, not null, when no row
     * matches.
     */
    public long[] getOldSong12Plays()
    {
        synchronized (Lock)
        {
            SQLiteDatabase db = getDatabase();
            long[] mItemList = null;
            try
            {
                db.beginTransaction();
                String query = "Select " + "media_id" + " FROM " + TABLE_TRACK + " WHERE " + "downloaded" + "='1' AND "
                        + "locked" + "='1' AND " + "played_count" + ">=" + Common.mPlayedCountToDelete + " ORDER BY " +
                        "played" + " DESC";
                Cursor cursor = db.rawQuery(query, null);
                mItemList = new long[cursor.getCount()];
                int index = 0;
                if (cursor.moveToFirst())
                {
                    cursor.moveToFirst();
                    do
                    {
                        // media_id is read with getLong, so each stored value is turned into a
                        // long rather than returned as text.
                        mItemList[index] = cursor.getLong(cursor.getColumnIndex("media_id"));
                        index++;
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                db.setTransactionSuccessful();
            }
            finally
            {
                db.endTransaction();
            }
            return mItemList;
        }
    }

}
