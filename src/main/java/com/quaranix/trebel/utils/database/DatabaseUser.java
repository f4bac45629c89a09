/*
 * Keeps one user profile plus a block of app settings and a coin balance as TEXT columns of one
 * InfoUser table, in a SQLCipher database the caller opens and passes in, and copies that data to
 * and from InfoUser objects. The constructor creates the table and adds columns missing from older
 * copies of it, so that step is done before any read or write. addProduct inserts a row with the
 * profile fields, updateProduct writes coins and settings into the row whose id is 1, findProduct
 * and getUserFiels read that row, and updateUserInfo sets one column across the table. The five
 * read and write methods each hold the shared Lock monitor and run in their own transaction.
 */
package com.quaranix.trebel.utils.database;

import android.content.ContentValues;
import android.content.Context;

import com.quaranix.trebel.utils.player.Utils.Common;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Apart from the static context and the Lock monitor, instances share nothing; each one works on
 * the database handle given to its constructor.
 */
public class DatabaseUser {

    /**
     * Every SQL statement in this class targets this one table.
     */
    private static final String      TABLE_USER                         = "InfoUser";
    /**
     * A compile-time constant string is interned, so every DatabaseUser instance, and any other
     * code that locks on the same "dblock" literal, synchronizes on one shared object. That is
     * what serializes the transactions below across instances.
     */
    public static final String       Lock                               = "dblock";
    /**
     * Static, so each new DatabaseUser overwrites it; it holds the context of the instance built
     * most recently.
     */
    public static Context            m_CNT_Context                      = null;
    /**
     * Each COLUMN_ value is the literal SQL column name that CreateTable, the reads and the
     * ContentValues keys use. Changing a value affects only tables created afterwards. CREATE
     * TABLE IF NOT EXISTS leaves an existing table as it is, and later columns are added only for
     * the names checked in CreateTable.
     */
    public static final String       COLUMN_ADDRESS                     = "address";
    public static final String       COLUMN_INTERNET                    = "internet";
    public static final String       COLUMN_AGEGROUP                    = "ageGroup";
    public static final String       COLUMN_AVATAR                      = "avatar";
    /**
     * Holds the same string as COLUMN_AVATAR, so both constants address one and the same column.
     */
    public static final String       COLUMN_PHOTO                       = "avatar";
    public static final String       COLUMN_BIRTHDAY                    = "birthday";
    public static final String       COLUMN_CITY                        = "city";
    public static final String       COLUMN_COUNTRY                     = "country";
    public static final String       COLUMN_DEVICEID                    = "deviceID";
    public static final String       COLUMN_EMAIL                       = "email";
    public static final String       COLUMN_FIRSTNAME                   = "firstname";
    public static final String       COLUMN_GENDER                      = "gender";
    public static final String       COLUMN_GROUP                       = "group_";
    /**
     * The only non-TEXT column. Its AUTOINCREMENT key lets a fresh table give its first inserted
     * row id 1, the row that findProduct, updateProduct and getUserFiels address.
     */
    public static final String       COLUMN_ID                          = "id";
    public static final String       COLUMN_IP                          = "ip";
    public static final String       COLUMN_LASTNAME                    = "lastname";
    public static final String       COLUMN_LATITUDE                    = "latitude";
    public static final String       COLUMN_LONGITUDE                   = "longitude";
    public static final String       COLUMN_REGDATE                     = "regdate";
    public static final String       COLUMN_STATE                       = "state";
    public static final String       COLUMN_TIMEZONE                    = "timezone";
    public static final String       COLUMN_USERID                      = "userID";
    public static final String       COLUMN_WAY                         = "way";
    public static final String       COLUMN_WAYID                       = "wayID";
    public static final String       COLUMN_ZIP                         = "zip";
    public static final String       COLUMN_CAMPUS                      = "campus";
    public static final String       COLUMN_KEY                         = "mykey";
    public static final String       COLUMN_SECRET                      = "secret";
    public static final String       COLUMN_ANNONYMOUS                  = "annonymous";
    public static final String       COLUMN_AdFreeMinCoins              = "AdFreeMinCoins";
    public static final String       COLUMN_AdFreePlayCost              = "AdFreePlayCost";
    public static final String       COLUMN_AdPlayCost                  = "AdPlayCost";
    public static final String       COLUMN_AudioCpm                    = "AudioCpm";
    public static final String       COLUMN_bonusCoins                  = "BonusCoins";
    public static final String       COLUMN_checkinCost                 = "CheckInCost";
    public static final String       COLUMN_refferalCode                = "RefferalCode";
    public static final String       COLUMN_checkinDistance             = "CheckInDistance";
    public static final String       COLUMN_dollarInCoins               = "DollarInCoins";
    public static final String       COLUMN_av_download_min_duration    = "DownloadMinDuration";
    public static final String       COLUMN_DownloadVideoShow           = "DownloadVideoShow";
    public static final String       COLUMN_IAB_S_store_frequency       = "GetMusicIABSmallFrequency";
    public static final String       COLUMN_IAB_S_store_refresh         = "GetMusicIABSmallRefresh";
    public static final String       COLUMN_GlobalSearchIABLargeRefresh = "GlobalSearchIABLargeRefresh";
    public static final String       COLUMN_GlobalSearchIABLargeShow    = "GlobalSearchIABLargeShow";
    public static final String       COLUMN_bannerLargeCost             = "IABLargeCpm";
    public static final String       COLUMN_IABLargeCtc                 = "IABLargeCtc";
    public static final String       COLUMN_bannerSmallCost             = "IABSmallCpm";
    public static final String       COLUMN_clickToWebCost              = "IABSmallCtc";
    public static final String       COLUMN_LyricsIABSmallFrequency     = "LyricsIABSmallFrequency";
    public static final String       COLUMN_LyricsIABSmallRefresh       = "LyricsIABSmallRefresh";
    public static final String       COLUMN_MyMusicIABSmallFrequency    = "MyMusicIABSmallFrequency";
    public static final String       COLUMN_MyMusicIABSmallRefresh      = "MyMusicIABSmallRefresh";
    public static final String       COLUMN_OfflineTimeLimit            = "OfflineTimeLimit";
    public static final String       COLUMN_showCoinDialog              = "ShowCoinDialog";
    public static final String       COLUMN_minCoinDialog               = "MinCoinDialog";
    public static final String       COLUMN_ownSongCharge               = "OwnSongCost";
    public static final String       COLUMN_IAB_L_play_refresh          = "PlayerIABLargeRefresh";
    public static final String       COLUMN_playVideoAudioAdBeforeSong  = "PlayVideoAudioAdBeforeSong";
    public static final String       COLUMN_IAB_L_play_frequency        = "PlayerIABLargeFrequency";
    public static final String       COLUMN_PreviewIABLargeShow         = "PreviewIABLargeShow";
    public static final String       COLUMN_IAB_L_preview_refresh       = "PreviewIABLargeRefresh";
    public static final String       COLUMN_IAB_S_search_refresh        = "SearchIABSmallRefresh";
    public static final String       COLUMN_IAB_S_search_frequency      = "SearchIABSmallFrequency";
    public static final String       COLUMN_SettingsGroup               = "SettingsGroup";
    public static final String       COLUMN_playerSlideShowDuration     = "SlideShowPhotoDefaultRefresh";
    public static final String       COLUMN_videoCost                   = "VideoCpm";
    public static final String       COLUMN_VideoCtc                    = "VideoCtc";
    public static final String       COLUMN_SlideShowIABLargeFrequency  = "SlideShowIABLargeFrequency";
    public static final String       COLUMN_SlideShowIABLargeRefresh    = "SlideShowIABLargeRefresh";
    /**
     * Added by its own ALTER in CreateTable. addProduct does not write it, so it stays NULL until
     * updateProduct or updateUserInfo sets it.
     */
    public static final String       COLUMN_USERCOINS                   = "coins";
    public static final String       COLUMN_SCREENNAME                  = "screenName";
    public static final String   	 COLUMN_YoutubeWidth 				= "YoutubeWidth";
    public static final String 		 COLUMN_YoutubeHeight 				= "YoutubeHeigh";

    /**
     * The handle comes from the constructor's caller, yet finalize closes it when this object is
     * collected.
     */
    private SQLiteDatabase           mUserDatabase                      = null;
    /**
     * Cast from the application context; the cast throws ClassCastException if the running
     * application class is not a Common.
     */
    private Common                   mApp                               = null;

    /**
     * The order matters: mUserDatabase must be assigned before CreateTable runs, because
     * CreateTable and existsColumnInTable read the field, not the parameter.
     */
    public DatabaseUser(Context context, SQLiteDatabase db) {
        m_CNT_Context = context;
        mApp = (Common) m_CNT_Context.getApplicationContext();
        mUserDatabase = db;
        CreateTable();
    }

    /**
     * Public and repeatable: the CREATE is a no-op on an existing table, and every ALTER is
     * guarded by a column check. Calling it again only adds whatever columns are still absent.
     */
    public void CreateTable() {
        // Every column except id is TEXT, so numeric settings and the coin balance are stored and
        // returned as strings.
        String CREATE_PRODUCTS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_USER + "(" +
                        COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_YoutubeWidth + " TEXT," + COLUMN_YoutubeHeight + " TEXT," + COLUMN_AdFreeMinCoins + " TEXT,"
                        + COLUMN_AdFreePlayCost + " TEXT," + COLUMN_AdPlayCost + " TEXT," + COLUMN_AudioCpm + " TEXT," + COLUMN_bonusCoins + " TEXT," + COLUMN_checkinCost + " TEXT,"
                        + COLUMN_refferalCode + " TEXT," + COLUMN_checkinDistance + " TEXT," + COLUMN_dollarInCoins + " TEXT," + COLUMN_av_download_min_duration + " TEXT,"
                        + COLUMN_DownloadVideoShow + " TEXT," + COLUMN_IAB_S_store_frequency + " TEXT," + COLUMN_IAB_S_store_refresh + " TEXT," + COLUMN_GlobalSearchIABLargeRefresh
                        + " TEXT," + COLUMN_GlobalSearchIABLargeShow + " TEXT," + COLUMN_bannerLargeCost + " TEXT," + COLUMN_IABLargeCtc + " TEXT," + COLUMN_bannerSmallCost + " TEXT,"
                        + COLUMN_clickToWebCost + " TEXT," + COLUMN_LyricsIABSmallFrequency + " TEXT," + COLUMN_LyricsIABSmallRefresh + " TEXT," + COLUMN_MyMusicIABSmallFrequency + " TEXT,"
                        + COLUMN_MyMusicIABSmallRefresh + " TEXT," + COLUMN_OfflineTimeLimit + " TEXT," + COLUMN_showCoinDialog + " TEXT," + COLUMN_minCoinDialog + " TEXT,"
                        + COLUMN_ownSongCharge + " TEXT," + COLUMN_playVideoAudioAdBeforeSong + " TEXT," + COLUMN_IAB_L_play_refresh + " TEXT," + COLUMN_IAB_L_play_frequency
                        + " TEXT," + COLUMN_PreviewIABLargeShow + " TEXT," + COLUMN_IAB_L_preview_refresh + " TEXT," + COLUMN_IAB_S_search_refresh + " TEXT,"
                        + COLUMN_IAB_S_search_frequency + " TEXT," + COLUMN_SettingsGroup + " TEXT," + COLUMN_playerSlideShowDuration + " TEXT," + COLUMN_videoCost + " TEXT,"
                        + COLUMN_VideoCtc + " TEXT," + COLUMN_SlideShowIABLargeFrequency + " TEXT," + COLUMN_SlideShowIABLargeRefresh + " TEXT," + COLUMN_ADDRESS + " TEXT,"
                        + COLUMN_INTERNET + " TEXT," + COLUMN_AGEGROUP + " TEXT," + COLUMN_AVATAR + " TEXT," + COLUMN_BIRTHDAY + " TEXT," + COLUMN_CITY + " TEXT," + COLUMN_COUNTRY
                        + " TEXT," + COLUMN_DEVICEID + " TEXT," + COLUMN_EMAIL + " TEXT," + COLUMN_FIRSTNAME + " TEXT," + COLUMN_GENDER + " TEXT," + COLUMN_GROUP + " TEXT,"
                        + COLUMN_IP + " TEXT," + COLUMN_LASTNAME + " TEXT," + COLUMN_LATITUDE + " TEXT," + COLUMN_LONGITUDE + " TEXT," + COLUMN_REGDATE + " TEXT," + COLUMN_STATE
                        + " TEXT," + COLUMN_TIMEZONE + " TEXT," + COLUMN_USERID + " TEXT," + COLUMN_WAY + " TEXT," + COLUMN_WAYID + " TEXT," + COLUMN_ZIP + " TEXT," + COLUMN_KEY
                        + " TEXT," + COLUMN_SECRET + " TEXT," + COLUMN_USERCOINS + " TEXT" + ")";

        // On an existing table this does nothing. A table made from an older, shorter column list
        // keeps its shape, which is why the ALTER steps follow.
        getDatabase().execSQL(CREATE_PRODUCTS_TABLE);

        // Add columns missing from tables created with an older schema
        if (!existsColumnInTable(mUserDatabase, TABLE_USER, COLUMN_YoutubeHeight) || !existsColumnInTable(mUserDatabase, TABLE_USER, COLUMN_showCoinDialog)
                        || !existsColumnInTable(mUserDatabase, TABLE_USER, COLUMN_refferalCode)) {
            // This block runs if any one of the three probed columns is missing. Each ALTER runs
            // only when its own column is missing, but all five share one try, so the first that
            // throws skips the ones after it. Keep a new column out of this group if it must be
            // added on its own.
            try {
                // Example: a table with YoutubeHeight and refferalCode but no ShowCoinDialog
                // passes the outer test, and then each of these five ALTERs whose column is still
                // missing runs in turn.
                if (!existsColumnInTable(mUserDatabase, TABLE_USER, COLUMN_YoutubeHeight)) mUserDatabase.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN " + COLUMN_YoutubeHeight + " TEXT;");
                if (!existsColumnInTable(mUserDatabase, TABLE_USER, COLUMN_YoutubeWidth)) mUserDatabase.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN " + COLUMN_YoutubeWidth + " TEXT;");
                if (!existsColumnInTable(mUserDatabase, TABLE_USER, COLUMN_showCoinDialog)) mUserDatabase.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN " + COLUMN_showCoinDialog + " TEXT;");
                if (!existsColumnInTable(mUserDatabase, TABLE_USER, COLUMN_minCoinDialog)) mUserDatabase.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN " + COLUMN_minCoinDialog + " TEXT;");
                if (!existsColumnInTable(mUserDatabase, TABLE_USER, COLUMN_refferalCode)) mUserDatabase.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN " + COLUMN_refferalCode + " TEXT;");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Checked and altered outside the group above, so a failure there cannot stop the coins
        // column from being added, and the reverse holds too.
        if (!existsColumnInTable(mUserDatabase, TABLE_USER, COLUMN_USERCOINS)) {
            try {
                mUserDatabase.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN " + COLUMN_USERCOINS + " TEXT;");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the table's result set exposes a column with this exact name.
     * getColumnIndex gives -1 when the name is absent.
     */
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        Cursor mCursor = null;
        try {
            // LIMIT 0 returns no rows but still gives a cursor that carries the table's full
            // column list, so the probe reads no data whatever the table's size.
            mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);
            if (mCursor.getColumnIndex(columnToCheck) != -1)
                return true;
            else
                return false;
        } catch (Exception Exp) {
            // Any failure, for example a missing table, counts as an absent column. The caller
            // then attempts the ALTER, and that has its own catch.
            return false;
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
    }

    /**
     * Synchronizes on this instance, a different monitor from Lock. The public methods rely on
     * Lock for serialization, not on this.
     */
    private synchronized SQLiteDatabase getDatabase() {
        return mUserDatabase;
    }

    /**
     * Runs at garbage collection. It calls the superclass first, then closes the handle held in
     * mUserDatabase. Any Throwable from either step is printed, not rethrown.
     */
    @Override
    protected void finalize() {
        try {
            super.finalize();
            getDatabase().close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fully filled InfoUser for the row with id 1, or null when no such row exists, so
     * callers must check for null. No catch is present, so a query or read failure propagates
     * after the finally block closes the cursor and ends the transaction.
     */
    public InfoUser findProduct() {
        synchronized (Lock) {
            InfoUser product = new InfoUser();
            SQLiteDatabase database = getDatabase();
            Cursor cursor = null;
            try {

                // Although nothing is written, the read still runs inside a transaction. The
                // finally block ends it whether or not setTransactionSuccessful was reached.
                database.beginTransaction();

                // SQLite reads the double-quoted "1" as a string literal when no column has that
                // name. The INTEGER affinity of id then turns it into the number 1 for the
                // comparison, so this selects id 1.
                String query = "Select * FROM " + TABLE_USER + " WHERE " + COLUMN_ID + " =  \"1\"";
                cursor = database.rawQuery(query, null);
                // moveToFirst returns false on an empty result, which sends control to the else
                // branch and makes the method return null instead of an empty InfoUser.
                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    product.COLUMN_USERCOINS = cursor.getString(cursor.getColumnIndex(COLUMN_USERCOINS));
                    product.COLUMN_YoutubeWidth = cursor.getString(cursor.getColumnIndex(COLUMN_YoutubeWidth));
                    product.COLUMN_YoutubeHeight = cursor.getString(cursor.getColumnIndex(COLUMN_YoutubeHeight));
                    product.COLUMN_AdFreeMinCoins = cursor.getString(cursor.getColumnIndex(COLUMN_AdFreeMinCoins));
                    product.COLUMN_AdFreePlayCost = cursor.getString(cursor.getColumnIndex(COLUMN_AdFreePlayCost));
                    product.COLUMN_AdPlayCost = cursor.getString(cursor.getColumnIndex(COLUMN_AdPlayCost));
                    product.COLUMN_AudioCpm = cursor.getString(cursor.getColumnIndex(COLUMN_AudioCpm));
                    product.COLUMN_bonusCoins = cursor.getString(cursor.getColumnIndex(COLUMN_bonusCoins));
                    product.COLUMN_checkinCost = cursor.getString(cursor.getColumnIndex(COLUMN_checkinCost));
                    product.COLUMN_refferalCode = cursor.getString(cursor.getColumnIndex(COLUMN_refferalCode));
                    product.COLUMN_checkinDistance = cursor.getString(cursor.getColumnIndex(COLUMN_checkinDistance));
                    product.COLUMN_dollarInCoins = cursor.getString(cursor.getColumnIndex(COLUMN_dollarInCoins));
                    product.COLUMN_av_download_min_duration = cursor.getString(cursor.getColumnIndex(COLUMN_av_download_min_duration));
                    product.COLUMN_DownloadVideoShow = cursor.getString(cursor.getColumnIndex(COLUMN_DownloadVideoShow));
                    product.COLUMN_IAB_S_store_frequency = cursor.getString(cursor.getColumnIndex(COLUMN_IAB_S_store_frequency));
                    product.COLUMN_IAB_S_store_refresh = cursor.getString(cursor.getColumnIndex(COLUMN_IAB_S_store_refresh));
                    product.COLUMN_GlobalSearchIABLargeRefresh = cursor.getString(cursor.getColumnIndex(COLUMN_GlobalSearchIABLargeRefresh));
                    product.COLUMN_GlobalSearchIABLargeShow = cursor.getString(cursor.getColumnIndex(COLUMN_GlobalSearchIABLargeShow));
                    product.COLUMN_bannerLargeCost = cursor.getString(cursor.getColumnIndex(COLUMN_bannerLargeCost));
                    product.COLUMN_IABLargeCtc = cursor.getString(cursor.getColumnIndex(COLUMN_IABLargeCtc));
                    product.COLUMN_bannerSmallCost = cursor.getString(cursor.getColumnIndex(COLUMN_bannerSmallCost));
                    product.COLUMN_clickToWebCost = cursor.getString(cursor.getColumnIndex(COLUMN_clickToWebCost));
                    product.COLUMN_LyricsIABSmallFrequency = cursor.getString(cursor.getColumnIndex(COLUMN_LyricsIABSmallFrequency));
                    product.COLUMN_LyricsIABSmallRefresh = cursor.getString(cursor.getColumnIndex(COLUMN_LyricsIABSmallRefresh));
                    product.COLUMN_MyMusicIABSmallFrequency = cursor.getString(cursor.getColumnIndex(COLUMN_MyMusicIABSmallFrequency));
                    product.COLUMN_MyMusicIABSmallRefresh = cursor.getString(cursor.getColumnIndex(COLUMN_MyMusicIABSmallRefresh));
                    product.COLUMN_OfflineTimeLimit = cursor.getString(cursor.getColumnIndex(COLUMN_OfflineTimeLimit));

                    product.COLUMN_showCoinDialog = cursor.getString(cursor.getColumnIndex(COLUMN_showCoinDialog));
                    product.COLUMN_minCoinDialog = cursor.getString(cursor.getColumnIndex(COLUMN_minCoinDialog));

                    product.COLUMN_ownSongCharge = cursor.getString(cursor.getColumnIndex(COLUMN_ownSongCharge));
                    product.COLUMN_IAB_L_play_refresh = cursor.getString(cursor.getColumnIndex(COLUMN_IAB_L_play_refresh));
                    product.COLUMN_playVideoAudioAdBeforeSong = cursor.getString(cursor.getColumnIndex(COLUMN_playVideoAudioAdBeforeSong));
                    product.COLUMN_IAB_L_play_frequency = cursor.getString(cursor.getColumnIndex(COLUMN_IAB_L_play_frequency));
                    product.COLUMN_PreviewIABLargeShow = cursor.getString(cursor.getColumnIndex(COLUMN_PreviewIABLargeShow));
                    product.COLUMN_IAB_L_preview_refresh = cursor.getString(cursor.getColumnIndex(COLUMN_IAB_L_preview_refresh));
                    product.COLUMN_IAB_S_search_refresh = cursor.getString(cursor.getColumnIndex(COLUMN_IAB_S_search_refresh));
                    product.COLUMN_IAB_S_search_frequency = cursor.getString(cursor.getColumnIndex(COLUMN_IAB_S_search_frequency));
                    product.COLUMN_SettingsGroup = cursor.getString(cursor.getColumnIndex(COLUMN_SettingsGroup));
                    product.COLUMN_playerSlideShowDuration = cursor.getString(cursor.getColumnIndex(COLUMN_playerSlideShowDuration));
                    product.COLUMN_videoCost = cursor.getString(cursor.getColumnIndex(COLUMN_videoCost));
                    product.COLUMN_VideoCtc = cursor.getString(cursor.getColumnIndex(COLUMN_VideoCtc));
                    product.COLUMN_SlideShowIABLargeFrequency = cursor.getString(cursor.getColumnIndex(COLUMN_SlideShowIABLargeFrequency));
                    product.COLUMN_SlideShowIABLargeRefresh = cursor.getString(cursor.getColumnIndex(COLUMN_SlideShowIABLargeRefresh));
                    product.COLUMN_ADDRESS = cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS));
                    product.COLUMN_INTERNET = cursor.getString(cursor.getColumnIndex(COLUMN_INTERNET));
                    product.COLUMN_AGEGROUP = cursor.getString(cursor.getColumnIndex(COLUMN_AGEGROUP));
                    product.COLUMN_AVATAR = cursor.getString(cursor.getColumnIndex(COLUMN_AVATAR));
                    product.COLUMN_BIRTHDAY = cursor.getString(cursor.getColumnIndex(COLUMN_BIRTHDAY));
                    product.COLUMN_CITY = cursor.getString(cursor.getColumnIndex(COLUMN_CITY));
                    product.COLUMN_COUNTRY = cursor.getString(cursor.getColumnIndex(COLUMN_COUNTRY));
                    // deviceID is the only column read behind an existence check. When it is
                    // absent, the field keeps whatever value the new InfoUser gave it.
                    if (cursor.getColumnIndex(COLUMN_DEVICEID) != -1)
                        product.COLUMN_DEVICEID = cursor.getString(cursor.getColumnIndex(COLUMN_DEVICEID));
                    product.COLUMN_EMAIL = cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL));
                    product.COLUMN_FIRSTNAME = cursor.getString(cursor.getColumnIndex(COLUMN_FIRSTNAME));
                    product.COLUMN_GENDER = cursor.getString(cursor.getColumnIndex(COLUMN_GENDER));
                    product.COLUMN_GROUP = cursor.getString(cursor.getColumnIndex(COLUMN_GROUP));
                    product.COLUMN_IP = cursor.getString(cursor.getColumnIndex(COLUMN_IP));
                    product.COLUMN_LASTNAME = cursor.getString(cursor.getColumnIndex(COLUMN_LASTNAME));
                    product.COLUMN_LATITUDE = cursor.getString(cursor.getColumnIndex(COLUMN_LATITUDE));
                    product.COLUMN_LONGITUDE = cursor.getString(cursor.getColumnIndex(COLUMN_LONGITUDE));
                    product.COLUMN_REGDATE = cursor.getString(cursor.getColumnIndex(COLUMN_REGDATE));
                    product.COLUMN_STATE = cursor.getString(cursor.getColumnIndex(COLUMN_STATE));
                    product.COLUMN_TIMEZONE = cursor.getString(cursor.getColumnIndex(COLUMN_TIMEZONE));
                    product.COLUMN_USERID = cursor.getString(cursor.getColumnIndex(COLUMN_USERID));
                    product.COLUMN_WAY = cursor.getString(cursor.getColumnIndex(COLUMN_WAY));
                    product.COLUMN_WAYID = cursor.getString(cursor.getColumnIndex(COLUMN_WAYID));
                    product.COLUMN_ZIP = cursor.getString(cursor.getColumnIndex(COLUMN_ZIP));
                    product.COLUMN_KEY = cursor.getString(cursor.getColumnIndex(COLUMN_KEY));
                    product.COLUMN_SECRET = cursor.getString(cursor.getColumnIndex(COLUMN_SECRET));
                } else
                    product = null;

                // Marked successful only after every field is copied. A throw earlier skips this,
                // and endTransaction then rolls back.
                database.setTransactionSuccessful();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // The cursor is closed before the transaction ends, and both happen even when the
                // body throws.
                database.endTransaction();
            }
            return product;
        }
    }

    /**
     * Inserts a new row from the profile fields and SettingsGroup only. Coins and the other
     * settings columns start as NULL until updateProduct fills them. Calling it twice adds a
     * second row with the next id, which the id 1 methods never read.
     */
    public void addProduct(InfoUser product) {
        synchronized (Lock) {
            SQLiteDatabase database = getDatabase();
            try {
                database.beginTransaction();
                ContentValues values = new ContentValues();
                values.put(COLUMN_ADDRESS, product.COLUMN_ADDRESS);
                values.put(COLUMN_INTERNET, product.COLUMN_INTERNET);
                values.put(COLUMN_AGEGROUP, product.COLUMN_AGEGROUP);
                values.put(COLUMN_AVATAR, product.COLUMN_AVATAR);
                values.put(COLUMN_BIRTHDAY, product.COLUMN_BIRTHDAY);
                values.put(COLUMN_CITY, product.COLUMN_CITY);
                values.put(COLUMN_COUNTRY, product.COLUMN_COUNTRY);
                // ContentValues stores a null String as SQL NULL, so unset InfoUser fields become
                // NULL columns, not empty strings.
                values.put(COLUMN_DEVICEID, product.COLUMN_DEVICEID);
                values.put(COLUMN_EMAIL, product.COLUMN_EMAIL);
                values.put(COLUMN_FIRSTNAME, product.COLUMN_FIRSTNAME);
                values.put(COLUMN_GENDER, product.COLUMN_GENDER);
                values.put(COLUMN_GROUP, product.COLUMN_GROUP);
                values.put(COLUMN_IP, product.COLUMN_IP);
                values.put(COLUMN_LASTNAME, product.COLUMN_LASTNAME);
                values.put(COLUMN_LATITUDE, product.COLUMN_LATITUDE);
                values.put(COLUMN_LONGITUDE, product.COLUMN_LONGITUDE);
                values.put(COLUMN_REGDATE, product.COLUMN_REGDATE);
                values.put(COLUMN_STATE, product.COLUMN_STATE);
                values.put(COLUMN_SettingsGroup, product.COLUMN_SettingsGroup);
                values.put(COLUMN_TIMEZONE, product.COLUMN_TIMEZONE);
                values.put(COLUMN_USERID, product.COLUMN_USERID);
                values.put(COLUMN_WAY, product.COLUMN_WAY);
                values.put(COLUMN_WAYID, product.COLUMN_WAYID);
                values.put(COLUMN_ZIP, product.COLUMN_ZIP);
                values.put(COLUMN_KEY, product.COLUMN_KEY);
                values.put(COLUMN_SECRET, product.COLUMN_SECRET);
                // The row id that insert returns is discarded. The caller learns nothing about
                // which id the row received.
                database.insert(TABLE_USER, null, values);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Writes the coin balance, the Youtube sizes and the settings columns into the row with id 1,
     * overwriting each of them. Profile fields such as email and name are not touched. Any
     * InfoUser field left null writes NULL over the stored value.
     */
    public void updateProduct(InfoUser product) {
        synchronized (Lock) {
            SQLiteDatabase database = getDatabase();
            try {
                database.beginTransaction();
                ContentValues values = new ContentValues();
                values.put(COLUMN_USERCOINS, product.COLUMN_USERCOINS);
                values.put(COLUMN_YoutubeWidth, product.COLUMN_YoutubeWidth);
                values.put(COLUMN_YoutubeHeight, product.COLUMN_YoutubeHeight);
                values.put(COLUMN_AdFreeMinCoins, product.COLUMN_AdFreeMinCoins);
                values.put(COLUMN_AdFreePlayCost, product.COLUMN_AdFreePlayCost);
                values.put(COLUMN_AdPlayCost, product.COLUMN_AdPlayCost);
                values.put(COLUMN_AudioCpm, product.COLUMN_AudioCpm);
                values.put(COLUMN_bonusCoins, product.COLUMN_bonusCoins);
                values.put(COLUMN_checkinCost, product.COLUMN_checkinCost);
                values.put(COLUMN_refferalCode, product.COLUMN_refferalCode);
                values.put(COLUMN_checkinDistance, product.COLUMN_checkinDistance);
                values.put(COLUMN_dollarInCoins, product.COLUMN_dollarInCoins);
                values.put(COLUMN_av_download_min_duration, product.COLUMN_av_download_min_duration);
                values.put(COLUMN_DownloadVideoShow, product.COLUMN_DownloadVideoShow);
                values.put(COLUMN_IAB_S_store_frequency, product.COLUMN_IAB_S_store_frequency);
                values.put(COLUMN_IAB_S_store_refresh, product.COLUMN_IAB_S_store_refresh);
                values.put(COLUMN_GlobalSearchIABLargeRefresh, product.COLUMN_GlobalSearchIABLargeRefresh);
                values.put(COLUMN_GlobalSearchIABLargeShow, product.COLUMN_GlobalSearchIABLargeShow);
                values.put(COLUMN_bannerLargeCost, product.COLUMN_bannerLargeCost);
                values.put(COLUMN_IABLargeCtc, product.COLUMN_IABLargeCtc);
                values.put(COLUMN_bannerSmallCost, product.COLUMN_bannerSmallCost);
                values.put(COLUMN_clickToWebCost, product.COLUMN_clickToWebCost);
                values.put(COLUMN_LyricsIABSmallFrequency, product.COLUMN_LyricsIABSmallFrequency);
                values.put(COLUMN_LyricsIABSmallRefresh, product.COLUMN_LyricsIABSmallRefresh);
                values.put(COLUMN_MyMusicIABSmallFrequency, product.COLUMN_MyMusicIABSmallFrequency);
                values.put(COLUMN_MyMusicIABSmallRefresh, product.COLUMN_MyMusicIABSmallRefresh);
                values.put(COLUMN_OfflineTimeLimit, product.COLUMN_OfflineTimeLimit);
                values.put(COLUMN_showCoinDialog, product.COLUMN_showCoinDialog);
                values.put(COLUMN_minCoinDialog, product.COLUMN_minCoinDialog);
                values.put(COLUMN_ownSongCharge, product.COLUMN_ownSongCharge);
                values.put(COLUMN_playVideoAudioAdBeforeSong, product.COLUMN_playVideoAudioAdBeforeSong);
                values.put(COLUMN_IAB_L_play_frequency, product.COLUMN_IAB_L_play_frequency);
                values.put(COLUMN_IAB_L_play_refresh, product.COLUMN_IAB_L_play_refresh);
                values.put(COLUMN_IAB_L_preview_refresh, product.COLUMN_IAB_L_preview_refresh);
                values.put(COLUMN_PreviewIABLargeShow, product.COLUMN_PreviewIABLargeShow);
                values.put(COLUMN_IAB_S_search_refresh, product.COLUMN_IAB_S_search_refresh);
                values.put(COLUMN_IAB_S_search_frequency, product.COLUMN_IAB_S_search_frequency);
                // SettingsGroup is also written by addProduct, so it is the one column both the
                // insert and this update set.
                values.put(COLUMN_SettingsGroup, product.COLUMN_SettingsGroup);
                values.put(COLUMN_playerSlideShowDuration, product.COLUMN_playerSlideShowDuration);
                values.put(COLUMN_videoCost, product.COLUMN_videoCost);
                values.put(COLUMN_VideoCtc, product.COLUMN_VideoCtc);
                values.put(COLUMN_SlideShowIABLargeFrequency, product.COLUMN_SlideShowIABLargeFrequency);
                values.put(COLUMN_SlideShowIABLargeRefresh, product.COLUMN_SlideShowIABLargeRefresh);

                // If no row has id 1, update matches zero rows and the method returns normally
                // with nothing stored.
                database.update(TABLE_USER, values, "id=1", null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Reads one column of the row with id 1. It returns "" when that row is missing and null when
     * the row exists but the column holds NULL. Example: after addProduct alone, asking for
     * COLUMN_USERCOINS returns null, because the insert left coins unset.
     */
    public String getUserFiels(String column_name) {
        synchronized (Lock) {
            String fieldname = "";

            SQLiteDatabase database = getDatabase();
            try {

                database.beginTransaction();

                // The column name is joined into the SQL text as given. Only a name from the
                // COLUMN_ constants matches a real column; any other name makes rawQuery throw.
                String query = "Select " + column_name + " FROM " + TABLE_USER + " WHERE " + COLUMN_ID + " =  \"1\"";
                Cursor cursor = database.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    cursor.moveToFirst();
                    fieldname = cursor.getString(cursor.getColumnIndex(column_name));
                }
                // Closed inside the try, before the transaction ends. A throw from the query or
                // getString skips this close.
                cursor.close();

                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            return fieldname;
        }
    }

    /**
     * Writes one value into the named column. The statement has no WHERE clause, so it sets that
     * column on every row of InfoUser, not only on id 1.
     */
    public void updateUserInfo(String column, String field) {
        synchronized (Lock) {
            SQLiteDatabase database = getDatabase();
            try {
                database.beginTransaction();
                // The value travels as a bound argument, so its text is never parsed as SQL. The
                // column name, by contrast, is joined into the statement as written.
                database.execSQL("Update " + TABLE_USER + " SET " + column + "=?", new Object[]{field});
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

}
