package com.quaranix.trebel.utils.player.Utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.TrebelURL;
import com.quaranix.trebel.utils.database.DBAccessHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import net.sqlcipher.Cursor;

/**
 * The application: the app's shared state (theme colours and fonts, preferences, the user's
 * settings) and the helpers every screen uses.
 */
public class Common extends Application {

	public interface Defs {
	}

	public static final String TAG = "Trebel";

	// The active colour theme, loaded from the colours table; _O holds the previous one for fades.
	public static int FC_BACKGROUND_COLOR;
	public static int FC_PRIMARY_COLOR;
	public static int FC_SECONDARY_COLOR;
	public static int FC_DETAIL_COLOR;
	public static int FC_BACKGROUND_COLOR_O;
	public static int FC_PRIMARY_COLOR_O;
	public static int FC_SECONDARY_COLOR_O;
	public static int FC_DETAIL_COLOR_O;
	public static boolean isDefaultTheme = true;

	public static Typeface FC_PRIMARY_FONT = Typeface.DEFAULT;
	public static Typeface FC_SECONDARY_FONT = Typeface.DEFAULT_BOLD;
	public static Typeface FC_HUD_FONT = Typeface.DEFAULT_BOLD;
	public static Typeface FC_MENU_LEFT_FONT = Typeface.DEFAULT;
	public static Typeface FC_MENU_MIDDLE_FONT = Typeface.DEFAULT;
	public static Typeface FC_MENU_RIGHT_FONT = Typeface.DEFAULT;

	public static SharedPreferences mSharedPreferences;
	public static TrebelURL TrebelUrl = new TrebelURL();

	public static String g_ST_UserGroup = "";
	public static double mLatitude = 0.0;
	public static double mLongitude = 0.0;
	public static String mAddress;
	public static String mCity;
	public static String mState;
	public static String mZip;
	public static String mCountry;
	// A locked song played this many times is offered for deletion.
	public static int mPlayedCountToDelete = 5;
	public static int g_SONG_PREVIEW_TIME = 30000;

	private DBAccessHelper m_DBAccessHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		mSharedPreferences = getSharedPreferences("com.quaranix.trebel", Context.MODE_PRIVATE);
		FC_BACKGROUND_COLOR = ContextCompat.getColor(this, R.color.FC_BACKGROUND_COLOR);
		FC_PRIMARY_COLOR = ContextCompat.getColor(this, R.color.FC_PRIMARY_COLOR);
		FC_SECONDARY_COLOR = ContextCompat.getColor(this, R.color.FC_SECONDARY_COLOR);
		FC_DETAIL_COLOR = ContextCompat.getColor(this, R.color.FC_DETAIL_COLOR);
		getDBAccessHelper().dbColors.getDefaultColor();
	}

	/**
	 * With the setting trebel.server (a system property naming a server on this machine), every
	 * request goes to that server with its original host as the first part of the path.
	 */
	public static String rewriteUrl(String a_ST_Url) {
		String l_ST_Server = System.getProperty("trebel.server");
		if (l_ST_Server == null || a_ST_Url == null || a_ST_Url.startsWith(l_ST_Server)) {
			return a_ST_Url;
		}
		// The server's URI parser takes no raw "|", which the Places request has.
		return a_ST_Url.replaceFirst("^https?://", l_ST_Server + "/").replace("|", "%7C");
	}

	public synchronized DBAccessHelper getDBAccessHelper() {
		if (m_DBAccessHelper == null) {
			m_DBAccessHelper = new DBAccessHelper(this);
		}
		return m_DBAccessHelper;
	}

	public SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}

	/** The database passphrase: made once per install and kept in the app's private preferences. */
	public String pass_emp() {
		String l_ST_Pass = mSharedPreferences.getString("DbKey", null);
		if (l_ST_Pass == null) {
			l_ST_Pass = UUID.randomUUID().toString();
			mSharedPreferences.edit().putString("DbKey", l_ST_Pass).commit();
		}
		return l_ST_Pass;
	}

	/** The day the catalogue cache is kept for. */
	public static String getDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	public File getDataDirectory() {
		return getFilesDir();
	}

	public File getCacheDirectory() {
		return getCacheDir();
	}

	/** The library ids of a playlist's songs, in the playlist's order. */
	public long[] getSongListForPlaylist(long a_l_PlaylistId) {
		Cursor l_C_Cursor = getDBAccessHelper().getDatabase().rawQuery("SELECT song_index_id FROM playlistmembers WHERE playlist_name = "
				+ "(SELECT name FROM playlists WHERE id = ?) ORDER BY CAST(ordered AS INTEGER)", new String[] { String.valueOf(a_l_PlaylistId) });
		long[] l_l_Ids = new long[l_C_Cursor.getCount()];
		for (int i = 0; l_C_Cursor.moveToNext(); i++) {
			l_l_Ids[i] = l_C_Cursor.getLong(0);
		}
		l_C_Cursor.close();
		return l_l_Ids;
	}

	public static void Log(String a_ST_Message) {
		Log.d(TAG, a_ST_Message);
	}
}
