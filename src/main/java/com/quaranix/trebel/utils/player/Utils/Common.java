/*
 * The Android application object: onCreate fills a set of static fields that every screen reads
 * (preferences, the Volley request queue, analytics, the device id, theme colours, the signed-in
 * user and the server's prices), and the instance methods wrap common work such as dialogs, coin
 * accounting, analytics events, playlists, cloud downloads and playback start. Startup runs in a
 * fixed order: preferences first, then the request queue and image loader, which send every URL
 * through rewriteUrl, then the resource colours, the user fields read from preferences, and
 * loadSettings last, so stored server values replace the built-in defaults. fetchSettings writes
 * the server's answer into the user row and then reruns loadSettings. Coins are stored in two
 * places, the "Coins" preference and the user row, and AddPurchasedCoins updates both.
 */
package com.quaranix.trebel.utils.player.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;
import com.facebook.share.model.ShareLinkContent;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.quaranix.trebel.Activity_Main;
import com.quaranix.trebel.Activity_Tab_Playlists_Track;
import com.quaranix.trebel.Activity_Tab_Sub;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.FileDownloadTask;
import com.quaranix.trebel.utils.MediaItem;
import com.quaranix.trebel.utils.QustomDialogBuilder;
import com.quaranix.trebel.utils.ThreadControl;
import com.quaranix.trebel.utils.TrebelURL;
import com.quaranix.trebel.utils.friendInfo;
import com.quaranix.trebel.utils.VideoAdPlayer.VideoPlayerController;
import com.quaranix.trebel.utils.VideoAdPlayer.VideoPlayerWithAdPlayback;
import com.quaranix.trebel.utils.database.DBAccessHelper;
import com.quaranix.trebel.utils.database.DatabaseTrackFile;
import com.quaranix.trebel.utils.database.InfoTrack1;
import com.quaranix.trebel.utils.database.InfoUser;
import com.quaranix.trebel.utils.location.MyLocation;
import com.quaranix.trebel.utils.player.AsyncTasks.AsyncAddTrebelSongsTask;
import com.quaranix.trebel.utils.player.Services.AudioPlaybackService;
import com.quaranix.trebel.utils.player.Services.PlaybackKickstarter;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.UUID;

/**
 * The application: the app's shared state (theme colours and fonts, preferences, the user's
 * settings and coins, the screen stack) and the helpers every screen uses.
 */
public class Common extends Application {

	public interface Defs {
	}

	/**
	 * SHOW makes addToPlaylist toast the number of songs and the playlist name when it finishes;
	 * HIDE adds them without a toast. deleteTracks also accepts the value.
	 */
	public enum ADD_TO_PLAYLIST_MESSAGE { SHOW, HIDE }

	public static final String TAG = "Trebel";
	public static final String MIXPANEL_TOKEN = "trebel-analytics";
	public static final List<String> ALL_PERMISSIONS = Arrays.asList("public_profile", "email", "user_friends");
	/**
	 * The two video ad tags that loadVideo chooses between: screen number 12 gets the "_Common"
	 * one and every other screen gets this one.
	 */
	public static final String DFPVideoAdUrl_15_sec = "https://ws.musicapp.example/ads/video?length=15";
	public static final String DFPVideoAdUrl_15_sec_Common = "https://ws.musicapp.example/ads/video?length=15&slot=common";

	// The active colour theme, loaded from the colours table; _O holds the previous one for fades.
	public static int FC_BACKGROUND_COLOR;
	/**
	 * Read from colour resources in onCreate before the database helper is first created, so these
	 * resource values are what the app has if no theme is applied.
	 */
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

	/**
	 * Set at the start of onCreate, so any static helper that reads it before the application is
	 * created gets null. Keys used in this class include "Coins", "Coins_100", "Coins_1300",
	 * "DeviceID", "DbKey", "TrebelKey" and "PushId".
	 */
	public static SharedPreferences mSharedPreferences;
	/**
	 * Started in onCreate and shared by every request in this class. Its network stack passes each
	 * URL through URL_REWRITER before the request is sent.
	 */
	public static RequestQueue mRequestQueue;
	public static TrebelURL TrebelUrl = new TrebelURL();
	public static MixpanelAPI g_Mixpanel;
	public static MediaItem g_MediaIteam;
	public static VideoPlayerController mVideoPlayerController;
	/**
	 * Holds at most one loading dialog: customizeProgressDialog dismisses the previous one before
	 * it shows a new one.
	 */
	public static ProgressDialog g_ProgressDialog;
	/**
	 * AddPurchasedCoins stores each coin-milestone dialog it shows in these fields. A later dialog
	 * replaces the reference without dismissing the earlier one.
	 */
	public static AlertDialog g_bonus100Dialog;
	public static AlertDialog g_bonus1300Dialog;
	public static Intent i_ChatHeadIntent;
	public static MyLocation mMyLocation;

	// The screen on top and the titles of the screens under it.
	public static Stack<Integer> iCurrentActivity = new Stack<Integer>();
	/**
	 * Only replaceFragment pushes a title here, while both addFragment and replaceFragment push
	 * onto iCurrentActivity, so the two stacks can be different sizes.
	 */
	public static Stack<String> iCurrentActivityName = new Stack<String>();
	public static int iStore_Current = 0;
	public static int iFriends_Current = 0;
	public static int iUserLibrary_Current = 0;
	public static boolean activityVisible = false;

	// The signed-in user.
	public static String g_ST_UserLoggedIn = "";
	public static String g_ST_UserCarmenID = "";
	public static String g_ST_UserEmail = "";
	public static String g_ST_UserToken = "";
	public static String g_ST_UserGroup = "";
	public static String g_ST_UserRefferalCode = "";
	public static String g_ST_Campus = "";
	public static String g_ST_Campus_id = "";
	/**
	 * The ANDROID_ID, or, when the system returns null, a random UUID that is saved under
	 * "DeviceID" and reused on later starts. register_my_android also uses it as the fallback push
	 * id.
	 */
	public static String g_ST_DeviceID = "";
	public static String g_ST_FirstTimeUsing = "";
	public static boolean g_ST_ShowBonusDialog = false;
	public static boolean g_ST_ShowPromoCodeDialog = false;
	/**
	 * The amount bonusDialog shows and credits. It is read when the dialog opens, not when OK is
	 * pressed.
	 */
	public static int g_bonusCoins = 0;
	// The user's coin balance.
	public static int g_i_coins_spend = 0;

	// Prices and ad settings: the server's settings replace these defaults.
	public static double g_dollarInCoins = 1000;
	/**
	 * Double defaults. loadSettings replaces each one with the user row's value when that value
	 * parses as a number.
	 */
	public static double g_videoCost = 0.01;
	public static double g_bannerSmallCost = 0.001;
	public static double g_bannerLargeCost = 0.002;
	public static double g_clickToWebCost = 0.005;
	public static double g_IABLargeCtc = 0.005;
	public static double g_VideoCtc = 0.01;
	public static double g_checkinCost = 0.05;
	public static double g_checkinDistance = 0.2;
	/**
	 * Divisors in AddPurchasedCoins: the balance divided by each gives the milestone count for its
	 * dialog. Either one at zero or below turns both milestone dialogs off. loadSettings truncates
	 * the stored value, so "1300.9" becomes 1300.
	 */
	public static int g_ownSongCharge = 1300;
	public static int g_minCoinDialog = 100;
	public static int g_AdFreePlayCost = 10;
	public static int g_av_download_min_duration = 15;
	// The setting: songs and videos played between two ads; the count: those played since the last ad
	public static int g_playVideoAudioAdBeforeSong = 5;
	public static int g_playVideoAudioAdBeforeSongPlayCount = 0;
	public static int g_IAB_S_search_refresh = 30;
	public static int g_GlobalSearchIABLargeShow = 1;
	public static int g_PreviewIABLargeShow = 1;
	public static int g_SONG_PREVIEW_TIME = 30000;
	public static int mPlayedCountToDelete = 5;
	public static boolean g_adFreeMode = false;
	public static boolean g_TileViewMode = false;
	/**
	 * The display density, set in onCreate. Its default of 1 is used until then.
	 */
	public static float g_fDensity = 1;

	// Device and place, sent with the log-in and profile requests.
	public static String mDeviceType = "phone";
	/**
	 * Read from android.os.Build when the class loads. Nothing else in this class assigns them.
	 */
	public static String mDeviceMake = Build.MANUFACTURER;
	public static String mDeviceModel = Build.MODEL;
	public static String mOperatingSystem = Build.VERSION.RELEASE;
	public static String mAppReleaseVersionName = "";
	public static String mAppReleaseVersionCode = "";
	public static String m_stIP = "0.0.0.0";
	public static double mLatitude = 0.0;
	public static double mLongitude = 0.0;
	public static String mAddress;
	public static String mCity;
	public static String mState;
	public static String mZip;
	public static String mCountry;

	// Screen and player state shared between screens.
	public static ArrayList<HashMap<String, String>> AdFreeSongList = new ArrayList<HashMap<String, String>>();
	public static String g_playerView_state = "";
	public static String start_service = "";
	public static boolean handledClick = false;
	public static boolean g_doNothing = false;
	public static boolean isAdPlaying = false;
	public static boolean isCheckinViewVisible = false;
	public static boolean isPlayerViewVisible = false;
	public static boolean isWifiRouterON = false;
	public static boolean is_comming_from_youtube = false;
	// Social opens on its Users tab the first time and after each close (Activity_Tab_Friends.onDestroy)
	public static boolean mustSetSocialFirstScreen = true;
	public static boolean mustShowAlert = true;
	public static boolean sufflePlaySelected = false;
	public static boolean m_b_shake = true;
	/**
	 * While false, publishPlaylists returns without sending anything. It is set through
	 * setIsScanFinished.
	 */
	public static boolean mIsScanFinished = true;
	public static boolean mIsBuildingLibrary = false;
	public int for_kind_of_list = 0;

	/**
	 * Created lazily by the synchronized getDBAccessHelper, so the UI thread and the download
	 * thread get the same helper.
	 */
	private DBAccessHelper m_DBAccessHelper;
	/**
	 * Set from outside through setService. isServiceRunning only checks that a reference is held
	 * here.
	 */
	private AudioPlaybackService m_Service;
	private PlaybackKickstarter m_PlaybackKickstarter;

	@Override
	public void onCreate() {
		// Preferences are set up first because the device id fallback, the user fields and
		// pass_emp all read them. loadSettings runs last because it overwrites the price defaults
		// with the database values.
		super.onCreate();
		mSharedPreferences = getSharedPreferences("com.quaranix.trebel", Context.MODE_PRIVATE);
		// The disk cache sits in the "volley" folder of the cache directory. The HurlStack
		// rewrites each URL, and start() begins the dispatch threads before the first add().
		mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack(URL_REWRITER)));
		mRequestQueue.start();
		// Glide's image requests take the same way as the app's other requests
		Glide.get(this).register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
			@Override
			public ModelLoader<GlideUrl, InputStream> build(Context a_CNT_Context, GenericLoaderFactory a_GLF_Factories) {
				// Glide image requests get the same rewriting: each GlideUrl is turned into a
				// string, passed through rewriteUrl and wrapped again before the standard HTTP
				// loader fetches it.
				return new HttpUrlGlideUrlLoader() {
					@Override
					public DataFetcher<InputStream> getResourceFetcher(GlideUrl a_GU_Url, int a_i_Width, int a_i_Height) {
						return super.getResourceFetcher(new GlideUrl(rewriteUrl(a_GU_Url.toStringUrl())), a_i_Width, a_i_Height);
					}
				};
			}

			// Nothing is held by this factory, so there is nothing to release.
			@Override
			public void teardown() {
			}
		});
		g_Mixpanel = MixpanelAPI.getInstance(this, MIXPANEL_TOKEN);
		g_MediaIteam = new MediaItem(this);
		g_fDensity = getResources().getDisplayMetrics().density;
		// The Android id of the device and user. When the system returns null, the block below
		// uses a saved or newly made id instead.
		g_ST_DeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (g_ST_DeviceID == null) {
			// a device without an Android id gets one of its own, kept with the app
			g_ST_DeviceID = mSharedPreferences.getString("DeviceID", UUID.randomUUID().toString());
			// The id is written back even when it was just read from preferences; this makes the
			// first generated UUID stick for later starts.
			mSharedPreferences.edit().putString("DeviceID", g_ST_DeviceID).apply();
		}
		try {
			// The package is looked up twice. If the lookup fails, the exception is printed and
			// the version strings keep their previous values (empty on a fresh start).
			mAppReleaseVersionName = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			mAppReleaseVersionCode = "" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// ContextCompat.getColor resolves the colours for this context's theme on every API level.
		FC_BACKGROUND_COLOR = ContextCompat.getColor(this, R.color.FC_BACKGROUND_COLOR);
		FC_PRIMARY_COLOR = ContextCompat.getColor(this, R.color.FC_PRIMARY_COLOR);
		FC_SECONDARY_COLOR = ContextCompat.getColor(this, R.color.FC_SECONDARY_COLOR);
		FC_DETAIL_COLOR = ContextCompat.getColor(this, R.color.FC_DETAIL_COLOR);
		// The database helper's first use; this creates the helper through getDBAccessHelper.
		getDBAccessHelper().dbColors.getDefaultColor();

		// "1" when any TrebelKey is saved, "" otherwise; the value itself is not checked here.
		g_ST_UserLoggedIn = mSharedPreferences.getString("TrebelKey", "").isEmpty() ? "" : "1";
		g_ST_UserCarmenID = mSharedPreferences.getString("userID", "");
		g_ST_UserEmail = mSharedPreferences.getString("email", "");
		// The group is uppercased with the default locale, and the same text is copied into
		// g_ST_Campus.
		g_ST_UserGroup = mSharedPreferences.getString("Group", "").toUpperCase(Locale.getDefault());
		g_ST_Campus = g_ST_UserGroup;
		g_adFreeMode = mSharedPreferences.getBoolean("adFreeMode", false);
		g_TileViewMode = mSharedPreferences.getBoolean("TileViewMode", false);
		m_b_shake = mSharedPreferences.getBoolean("shake", true);
		// The balance is read from preferences, not from the user row that AddPurchasedCoins also
		// writes.
		g_i_coins_spend = mSharedPreferences.getInt("Coins", 0);
		// If the user row is missing, loadSettings returns early and the built-in defaults stay.
		loadSettings();
	}

	/**
	 * With the setting trebel.server (a system property naming a server on this machine), every
	 * request goes to that server with its original host as the first part of the path.
	 */
	public static final HurlStack.UrlRewriter URL_REWRITER = new HurlStack.UrlRewriter() {
		@Override
		public String rewriteUrl(String a_ST_Url) {
			// Volley calls this for every request. It forwards to the static method so Glide and
			// direct calls use the same rule.
			return Common.rewriteUrl(a_ST_Url);
		}
	};

	public static String rewriteUrl(String a_ST_Url) {
		String l_ST_Server = System.getProperty("trebel.server");
		// With no property set, or a null URL, the URL passes through untouched, escapes included.
		if (l_ST_Server == null || a_ST_Url == null || a_ST_Url.startsWith(l_ST_Server)) {
			return a_ST_Url;
		}
		// The server's URI parser takes no raw "|" or "<", which the Places request and the age filter "<17" have.
		return a_ST_Url.replaceFirst("^https?://", l_ST_Server + "/").replace("|", "%7C").replace("<", "%3C");
	}

	/**
	 * Synchronized so two threads calling it for the first time do not each create a helper.
	 */
	public synchronized DBAccessHelper getDBAccessHelper() {
		if (m_DBAccessHelper == null) {
			m_DBAccessHelper = new DBAccessHelper(this);
		}
		return m_DBAccessHelper;
	}

	public DatabaseTrackFile getDatabaseTrackFileHelper(String a_ST_TrackId) {
		return DatabaseTrackFile.getHelper(this, a_ST_TrackId);
	}

	public SharedPreferences getSharedPreferences() {
		return mSharedPreferences;
	}

	/** The database passphrase: made once per install and kept in the app's private preferences. */
	public String pass_emp() {
		// commit() writes the new key synchronously before returning, so the passphrase is stored
		// by the time it is handed back. Later calls read the same value, so it stays stable for
		// the install.
		String l_ST_Pass = mSharedPreferences.getString("DbKey", null);
		if (l_ST_Pass == null) {
			l_ST_Pass = UUID.randomUUID().toString();
			mSharedPreferences.edit().putString("DbKey", l_ST_Pass).commit();
		}
		return l_ST_Pass;
	}

	/** The day the catalogue cache is kept for. */
	public static String getDateTime() {
		// Locale.US keeps the digits Western Arabic on every device locale; the format is, for
		// example, "2020-03-07".
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	public File getDataDirectory() {
		return getFilesDir();
	}

	public File getCacheDirectory() {
		return getCacheDir();
	}

	/**
	 * The absolute path of the app's cache directory, the same directory getCacheDirectory returns
	 * as a File.
	 */
	public String getTempMusicDirectory() {
		return getCacheDir().getAbsolutePath();
	}

	/** The server's prices and ad settings kept in the user row, over the defaults. */
	public void loadSettings() {
		// findProduct returns the single user row. With no row (before any log-in wrote one),
		// every global keeps its current value.
		InfoUser l_User = getDBAccessHelper().dbUser.findProduct();
		if (l_User == null) {
			return;
		}
		g_dollarInCoins = setting(l_User.COLUMN_dollarInCoins, g_dollarInCoins);
		g_videoCost = setting(l_User.COLUMN_videoCost, g_videoCost);
		g_bannerSmallCost = setting(l_User.COLUMN_bannerSmallCost, g_bannerSmallCost);
		g_bannerLargeCost = setting(l_User.COLUMN_bannerLargeCost, g_bannerLargeCost);
		g_clickToWebCost = setting(l_User.COLUMN_clickToWebCost, g_clickToWebCost);
		g_IABLargeCtc = setting(l_User.COLUMN_IABLargeCtc, g_IABLargeCtc);
		g_VideoCtc = setting(l_User.COLUMN_VideoCtc, g_VideoCtc);
		g_checkinCost = setting(l_User.COLUMN_checkinCost, g_checkinCost);
		g_checkinDistance = setting(l_User.COLUMN_checkinDistance, g_checkinDistance);
		// Whole-number settings are parsed as doubles and truncated; an unparsable value keeps the
		// current value, not the built-in default.
		g_ownSongCharge = (int) setting(l_User.COLUMN_ownSongCharge, g_ownSongCharge);
		g_minCoinDialog = (int) setting(l_User.COLUMN_minCoinDialog, g_minCoinDialog);
		g_AdFreePlayCost = (int) setting(l_User.COLUMN_AdFreePlayCost, g_AdFreePlayCost);
		g_av_download_min_duration = (int) setting(l_User.COLUMN_av_download_min_duration, g_av_download_min_duration);
		g_playVideoAudioAdBeforeSong = (int) setting(l_User.COLUMN_playVideoAudioAdBeforeSong, g_playVideoAudioAdBeforeSong);
		g_IAB_S_search_refresh = (int) setting(l_User.COLUMN_IAB_S_search_refresh, g_IAB_S_search_refresh);
		g_GlobalSearchIABLargeShow = (int) setting(l_User.COLUMN_GlobalSearchIABLargeShow, g_GlobalSearchIABLargeShow);
		g_PreviewIABLargeShow = (int) setting(l_User.COLUMN_PreviewIABLargeShow, g_PreviewIABLargeShow);
		// A null referral code leaves the previous one in place.
		if (l_User.COLUMN_refferalCode != null) {
			g_ST_UserRefferalCode = l_User.COLUMN_refferalCode;
		}
	}

	/**
	 * Double.parseDouble throws on null, empty or non-numeric text; any exception returns the
	 * fallback. For example "0.02" gives 0.02, and null or "abc" gives a_d_Default.
	 */
	private static double setting(String a_ST_Value, double a_d_Default) {
		try {
			return Double.parseDouble(a_ST_Value);
		} catch (Exception e) {
			return a_d_Default;
		}
	}

	/** Asks the server for the account's settings and keeps them in the user row. */
	public void fetchSettings() {
		// This is a GET with no error listener, so a failed request changes nothing.
		mRequestQueue.add(new StringRequest(TrebelUrl.getAccountStatus(), new Response.Listener<String>() {
			@Override
			public void onResponse(String a_ST_Response) {
				try {
					JSONObject l_JO_Settings = new JSONObject(a_ST_Response).optJSONObject("settings");
					InfoUser l_User = getDBAccessHelper().dbUser.findProduct();
					// A response with no "settings" object, or a device without a user row, leaves
					// the stored settings as they are; bad JSON lands in the catch.
					if (l_JO_Settings == null || l_User == null) {
						return;
					}
					// A missing key stores null, which loadSettings treats as unparsable, so the
					// global keeps its current value. Columns that are not set here stay as the
					// row held them.
					l_User.COLUMN_dollarInCoins = l_JO_Settings.optString("DollarInCoins", null);
					l_User.COLUMN_videoCost = l_JO_Settings.optString("VideoCost", null);
					l_User.COLUMN_bannerSmallCost = l_JO_Settings.optString("BannerSmallCost", null);
					l_User.COLUMN_bannerLargeCost = l_JO_Settings.optString("BannerLargeCost", null);
					l_User.COLUMN_clickToWebCost = l_JO_Settings.optString("ClickToWebCost", null);
					l_User.COLUMN_IABLargeCtc = l_JO_Settings.optString("IABLargeCtc", null);
					l_User.COLUMN_VideoCtc = l_JO_Settings.optString("VideoCtc", null);
					l_User.COLUMN_checkinCost = l_JO_Settings.optString("CheckinCost", null);
					l_User.COLUMN_checkinDistance = l_JO_Settings.optString("CheckinDistance", null);
					l_User.COLUMN_ownSongCharge = l_JO_Settings.optString("OwnSongCharge", null);
					l_User.COLUMN_minCoinDialog = l_JO_Settings.optString("MinCoinDialog", null);
					l_User.COLUMN_AdFreePlayCost = l_JO_Settings.optString("AdFreePlayCost", null);
					// The code already in the row is the fallback, so a response without
					// "ReferralCode" does not erase it.
					l_User.COLUMN_refferalCode = l_JO_Settings.optString("ReferralCode", l_User.COLUMN_refferalCode);
					getDBAccessHelper().dbUser.updateProduct(l_User);
					// The new values are written to the row first and then applied to the globals
					// through loadSettings.
					loadSettings();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, null));
	}

	/** The library ids of a playlist's songs, in the playlist's order. */
	public long[] getSongListForPlaylist(long a_l_PlaylistId) {
		// The subquery turns the id into the playlist's name, because members are stored by name.
		// The CAST sorts "10" after "9" rather than after "1".
		net.sqlcipher.Cursor l_C_Cursor = getDBAccessHelper().getDatabase().rawQuery("SELECT song_index_id FROM playlistmembers WHERE playlist_name = "
				+ "(SELECT name FROM playlists WHERE id = ?) ORDER BY CAST(ordered AS INTEGER)", new String[] { String.valueOf(a_l_PlaylistId) });
		// The array is sized from the row count and filled in cursor order; an id that matches no
		// playlist gives an empty array.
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

	public static void setIsBuildingLibrary(boolean a_b_Building) {
		mIsBuildingLibrary = a_b_Building;
	}

	public static void setIsScanFinished(boolean a_b_Finished) {
		mIsScanFinished = a_b_Finished;
	}

	/**
	 * Null is counted as an empty list.
	 */
	public static int getIndexerCount(List<String> a_L_Data) {
		return a_L_Data == null ? 0 : a_L_Data.size();
	}

	// ---- Navigation -------------------------------------------------------------------------

	/** Puts a screen over the current one in the main screen's content frame. */
	public void addFragment(String a_ST_ClassName, int a_i_Screen, Bundle a_B_Args) {
		// Needs the main screen's context to be a FragmentActivity; the cast fails otherwise.
		FragmentActivity l_Activity = (FragmentActivity) Activity_Main.m_CNT_Context;
		Fragment l_Fragment = Fragment.instantiate(this, a_ST_ClassName, a_B_Args);
		// Only the screen number is pushed here, not a title, unlike replaceFragment.
		iCurrentActivity.push(a_i_Screen);
		// add() keeps the current fragment under the new one. commitAllowingStateLoss lets the
		// commit run after the activity's state was saved, at the cost of the change being lost if
		// the activity is recreated.
		l_Activity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, l_Fragment, a_ST_ClassName)
				.addToBackStack(a_ST_ClassName).commitAllowingStateLoss();
	}

	/** Replaces the current screen; the title names it on the action bar. */
	public void replaceFragment(FragmentManager a_FM_Manager, String a_ST_ClassName, int a_i_Screen, String a_ST_Title, Bundle a_B_Args) {
		Fragment l_Fragment = Fragment.instantiate(this, a_ST_ClassName, a_B_Args);
		// Pushes both the screen number and the title so the two stacks move together for this
		// path.
		iCurrentActivity.push(a_i_Screen);
		iCurrentActivityName.push(a_ST_Title);
		a_FM_Manager.beginTransaction().replace(R.id.content_frame, l_Fragment, a_ST_ClassName).addToBackStack(a_ST_ClassName)
				.commitAllowingStateLoss();
	}

	/** The main screen's action bar: its title, subtitle and the back arrow. */
	public void updateSherlockTop(boolean a_b_ShowBack, String a_ST_Title, String a_ST_Subtitle) {
		// A null context or one that is not an AppCompatActivity has no support action bar, so the
		// call does nothing.
		if (!(Activity_Main.m_CNT_Context instanceof AppCompatActivity)) {
			return;
		}
		ActionBar l_AB_Bar = ((AppCompatActivity) Activity_Main.m_CNT_Context).getSupportActionBar();
		if (l_AB_Bar != null) {
			l_AB_Bar.setDisplayHomeAsUpEnabled(true);
			// the lists and screens tint their copies of these drawables, which share their state: the bar keeps its own
			Drawable l_D_Indicator = ContextCompat.getDrawable(this, a_b_ShowBack ? R.drawable.t_ic_ab_back : R.drawable.t_ic_ab_menu).mutate();
			l_D_Indicator.clearColorFilter();
			l_AB_Bar.setHomeAsUpIndicator(l_D_Indicator);
			l_AB_Bar.setTitle(a_ST_Title);
			// Null hides the subtitle line, so an empty subtitle does not leave a blank line on
			// the bar.
			l_AB_Bar.setSubtitle(a_ST_Subtitle == null || a_ST_Subtitle.isEmpty() ? null : a_ST_Subtitle);
		}
	}

	public void GoogleAnalytics_setScreenName(String a_ST_Screen) {
		Log("Screen: " + a_ST_Screen);
	}

	// ---- Dialogs and warnings ---------------------------------------------------------------

	public void customizeProgressDialog(Activity a_Activity) {
		// Dismissing first means a second call replaces the dialog instead of stacking two. The
		// dialog is indeterminate and cannot be cancelled by the user.
		dismissProgressDialog();
		g_ProgressDialog = ProgressDialog.show(a_Activity, "", getString(R.string.loading), true, false);
	}

	public void dismissProgressDialog() {
		// The try covers dismiss on a dialog whose window has already gone.
		if (g_ProgressDialog != null && g_ProgressDialog.isShowing()) {
			try {
				g_ProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void message(Context a_CNT_Context, int a_i_Title, String a_ST_Message) {
		// A dialog needs an activity window, so any other context (such as the application that
		// screen() falls back to) gets a long toast with the same message instead; the title is
		// dropped in that case.
		if (!(a_CNT_Context instanceof Activity)) {
			Toast.makeText(this, a_ST_Message, Toast.LENGTH_LONG).show();
			return;
		}
		new QustomDialogBuilder(a_CNT_Context).setTitle(getString(a_i_Title)).setMessage(a_ST_Message)
				.setNeutralButton(getString(R.string.ok), null).show();
	}

	private Context screen() {
		// The current main screen when there is one; otherwise this application, which makes
		// message() show a toast.
		return Activity_Main.m_CNT_Context != null ? Activity_Main.m_CNT_Context : this;
	}

	public void NoInternetWarning() {
		Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
	}

	public void NoInternetError(Context a_CNT_Context) {
		message(a_CNT_Context, R.string.warning, getString(R.string.no_internet));
	}

	public void NoInternetWarningUnlock(Context a_CNT_Context) {
		message(a_CNT_Context, R.string.warning, getString(R.string.no_internet_unlock));
	}

	public void NoLoggedIn() {
		message(screen(), R.string.warning, getString(R.string.not_logged_in));
	}

	public void NoWIFIConnection() {
		Toast.makeText(this, getString(R.string.no_wifi), Toast.LENGTH_LONG).show();
	}

	public void NoEnoughSpaceToDownload(long a_l_Megabytes) {
		message(screen(), R.string.warning, getString(R.string.no_space, a_l_Megabytes));
	}

	public void song_not_downloadable(Context a_CNT_Context) {
		message(a_CNT_Context, R.string.warning, getString(R.string.song_not_available));
	}

	public void OwnSongCongrads(String a_ST_TrackName) {
		message(screen(), R.string.ok, getString(R.string.own_song, a_ST_TrackName));
	}

	/** A new user's bonus coins, credited when the dialog is closed; shown once, when the log-in set g_ST_ShowBonusDialog. */
	public void bonusDialog(Context a_CNT_Context) {
		// The flag is cleared before the dialog is built, so a second call during the same session
		// shows nothing.
		if (!g_ST_ShowBonusDialog) {
			return;
		}
		g_ST_ShowBonusDialog = false;
		// The amount is captured now, so a change to g_bonusCoins while the dialog is open does
		// not change what is credited.
		final int l_i_Bonus = g_bonusCoins;
		new QustomDialogBuilder(a_CNT_Context).setTitle(getString(R.string.bonus_title)).setMessage(getString(R.string.bonus_message, l_i_Bonus))
				.setCancelable(false).setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface a_DI_Dialog, int a_i_Which) {
						// Credited silently, so the milestone dialogs of AddPurchasedCoins do not
						// pop up over this one; the menu is then redrawn to show the new balance.
						AddPurchasedCoins(l_i_Bonus, true);
						upodateCoinsView();
					}
				}).show();
	}

	/** Asks for a promo code (once, when the log-in set g_ST_ShowPromoCodeDialog) and sends it; the server answers with the coins it adds. */
	public void promoCodeDialog(final Context a_CNT_Context) {
		if (!g_ST_ShowPromoCodeDialog) {
			return;
		}
		// Cleared before showing, as in bonusDialog; cancelling the dialog does not bring it back.
		g_ST_ShowPromoCodeDialog = false;
		final EditText l_ET_Code = new EditText(a_CNT_Context);
		new AlertDialog.Builder(a_CNT_Context).setTitle(getString(R.string.promo_code_title)).setView(l_ET_Code)
				.setNegativeButton(getString(R.string.cancel), null)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface a_DI_Dialog, int a_i_Which) {
						sendPromoCode(a_CNT_Context, l_ET_Code.getText().toString().trim());
					}
				}).show();
	}

	private void sendPromoCode(final Context a_CNT_Context, final String a_ST_Code) {
		// A form POST whose parameters come from getParams below. Both a network error and
		// unparsable JSON show the same warning.
		mRequestQueue.add(new StringRequest(Request.Method.POST, TrebelURL.getURL_sendPromocode(), new Response.Listener<String>() {
			@Override
			public void onResponse(String a_ST_Response) {
				try {
					JSONObject l_JO_Answer = new JSONObject(a_ST_Response);
					// Coins are added only for a positive "coins" value; the server's "message" is
					// shown in both cases, as an empty string if it is missing.
					if (l_JO_Answer.optInt("coins", 0) > 0) {
						AddPurchasedCoins(l_JO_Answer.getInt("coins"), true);
						upodateCoinsView();
					}
					message(a_CNT_Context, R.string.promo_code_title, l_JO_Answer.optString("message"));
				} catch (JSONException e) {
					message(a_CNT_Context, R.string.warning, getString(R.string.something_went_wrong));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError a_VE_Error) {
				message(a_CNT_Context, R.string.warning, getString(R.string.something_went_wrong));
			}
		}) {
			@Override
			protected java.util.Map<String, String> getParams() {
				// Volley calls this when it builds the request body, sending the trimmed code as
				// the "code" form field.
				HashMap<String, String> l_Params = new HashMap<String, String>();
				l_Params.put("code", a_ST_Code);
				return l_Params;
			}
		});
	}

	// ---- Coins ------------------------------------------------------------------------------

	/**
	 * Adds coins to the balance (negative to spend) and keeps it. Unless a_b_Silent, crossing a
	 * multiple of g_minCoinDialog or of a song's price shows its dialog once.
	 */
	public void AddPurchasedCoins(int a_i_Coins, boolean a_b_Silent) {
		// The balance is saved to preferences and the user row before any dialog logic, so the
		// silent path still persists it.
		g_i_coins_spend += a_i_Coins;
		mSharedPreferences.edit().putInt("Coins", g_i_coins_spend).apply();
		getDBAccessHelper().dbUser.updateUserInfo("coins", "" + g_i_coins_spend);
		// Silent additions return here, before the milestone marks are updated. The zero guards
		// keep the divisions below from failing.
		if (a_b_Silent || g_minCoinDialog <= 0 || g_ownSongCharge <= 0) {
			return;
		}
		// Example with divisors 100 and 1300: a balance of 1250 plus 100 gives 1350, so l_i_100 =
		// 13 and l_i_1300 = 1. A stored Coins_1300 of 0 makes the song-price dialog appear. After
		// a silent +200 from 0 the marks stay at 0, so the next non-silent +1 (201) shows the
		// 100-coin dialog.
		int l_i_100 = g_i_coins_spend / g_minCoinDialog;
		int l_i_1300 = g_i_coins_spend / g_ownSongCharge;
		Context l_CNT_Screen = screen();
		// else-if: a single change shows at most one dialog, and the song-price one wins. Either
		// one is shown only when the current screen is an Activity.
		if (l_i_1300 > mSharedPreferences.getInt("Coins_1300", 0) && l_CNT_Screen instanceof Activity) {
			g_bonus1300Dialog = new QustomDialogBuilder(l_CNT_Screen).setTitle(getString(R.string.coins_title))
					.setMessage(getString(R.string.coins_1300_message, g_i_coins_spend)).setNeutralButton(getString(R.string.ok), null).show();
		} else if (l_i_100 > mSharedPreferences.getInt("Coins_100", 0) && l_CNT_Screen instanceof Activity) {
			g_bonus100Dialog = new QustomDialogBuilder(l_CNT_Screen).setTitle(getString(R.string.coins_title))
					.setMessage(getString(R.string.coins_100_message, g_i_coins_spend)).setNeutralButton(getString(R.string.ok), null).show();
		}
		// Both marks are saved even when no dialog was shown, so a missed crossing is not shown
		// later. Spending lowers the marks, so crossing the same multiple again shows the dialog
		// again.
		mSharedPreferences.edit().putInt("Coins_100", l_i_100).putInt("Coins_1300", l_i_1300).apply();
	}

	public void upodateCoinsView() {
		if (Activity_Main.m_CNT_Context != null) {
			// Redraws the main menu, where the balance is shown, but only while the main screen's
			// context is set.
			Activity_Main.initMenu_();
		}
	}

	public String getMyPromo() {
		return g_ST_UserRefferalCode;
	}

	public ShareLinkContent getLinkContent() {
		// The share link is the invite path followed by the user's referral code, which may be
		// empty.
		return new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://share.example/invite/" + getMyPromo())).build();
	}

	// ---- Analytics --------------------------------------------------------------------------

	private void track(String a_ST_Event, Object... a_O_Properties) {
		// Properties come as alternating name and value: each even position is cast to String as
		// the key and the next value is stored under it.
		JSONObject l_JO_Properties = new JSONObject();
		try {
			// A trailing name without a value is ignored. A JSONException stops the loop, and the
			// event is still sent with the pairs added so far.
			for (int i = 0; i + 1 < a_O_Properties.length; i += 2) {
				l_JO_Properties.put((String) a_O_Properties[i], a_O_Properties[i + 1]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		g_Mixpanel.track(a_ST_Event, l_JO_Properties);
	}

	public void Mixpanel_Analytics(String a_ST_Screen, String a_ST_Mode, long a_l_Duration) {
		// For example Mixpanel_Analytics("Store", "online", 12) sends the event "Store" with
		// {"Mode":"online","Duration":12}.
		track(a_ST_Screen, "Mode", a_ST_Mode, "Duration", a_l_Duration);
	}

	public void Mixpanel_Analytics_Checkin_Action(String a_ST_Name, String a_ST_Address, String a_ST_Longitude, String a_ST_Latitude) {
		track("Check-in", "Place", a_ST_Name, "Address", a_ST_Address, "Longitude", a_ST_Longitude, "Latitude", a_ST_Latitude);
	}

	public void Mixpanel_Analytics_Track_Action(String a_ST_Action, String a_ST_Track, String a_ST_Album, String a_ST_Artist, String a_ST_TrackId,
			String a_ST_Licensor, String a_ST_Genre, long a_l_Duration, String a_ST_Mode, String a_ST_Coins) {
		track(a_ST_Action, "Track", a_ST_Track, "Album", a_ST_Album, "Artist", a_ST_Artist, "Track ID", a_ST_TrackId, "Licensor", a_ST_Licensor,
				"Genre", a_ST_Genre, "Duration", a_l_Duration, "Mode", a_ST_Mode, "Coins", a_ST_Coins);
	}

	public void Mixpanel_Coin_Earn(String a_ST_Source, int a_i_Balance, int a_i_Coins) {
		track("Coins Earned", "Source", a_ST_Source, "Balance", a_i_Balance, "Coins", a_i_Coins);
	}

	public void Mixpanel_Coins(String a_ST_Status, int a_i_Coins) {
		track("Coins", "Status", a_ST_Status, "Coins", a_i_Coins);
	}

	public void Mixpanel_Invite(String a_ST_Way) {
		track("Invite", "Way", a_ST_Way);
	}

	public void Mixpanel_Player(String a_ST_View) {
		track("Player", "View", a_ST_View);
	}

	public void Mixpanel_Search(String a_ST_Query) {
		track("Search", "Query", a_ST_Query);
	}

	public void Mixpanel_Spend_OR_Charge_Coins(String a_ST_Reason, int a_i_Coins) {
		track("Coins Spent or Charged", "Reason", a_ST_Reason, "Coins", a_i_Coins);
	}

	// ---- Data helpers -----------------------------------------------------------------------

	public String ObjToJson(List<HashMap<String, String>> a_L_List) {
		// Each map becomes one JSON object in list order; JsonToObj reverses this.
		JSONArray l_JA_List = new JSONArray();
		for (HashMap<String, String> l_Map : a_L_List) {
			l_JA_List.put(new JSONObject(l_Map));
		}
		return l_JA_List.toString();
	}

	public ArrayList<HashMap<String, String>> JsonToObj(String a_ST_Json) {
		ArrayList<HashMap<String, String>> l_L_List = new ArrayList<HashMap<String, String>>();
		try {
			// On invalid JSON the maps completed before the error are returned, so the caller can
			// get a shorter list rather than an exception.
			JSONArray l_JA_List = new JSONArray(a_ST_Json);
			for (int i = 0; i < l_JA_List.length(); i++) {
				JSONObject l_JO_Item = l_JA_List.getJSONObject(i);
				HashMap<String, String> l_Map = new HashMap<String, String>();
				for (Iterator<String> l_It = l_JO_Item.keys(); l_It.hasNext();) {
					String l_ST_Key = l_It.next();
					// A JSON null becomes a Java null; every other value, number or boolean
					// included, is stored as its string form.
					l_Map.put(l_ST_Key, l_JO_Item.isNull(l_ST_Key) ? null : l_JO_Item.getString(l_ST_Key));
				}
				l_L_List.add(l_Map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return l_L_List;
	}

	public String md5(String a_ST_Text) {
		try {
			// "" + a_ST_Text turns null into the text "null" before it is hashed as UTF-8.
			byte[] l_b_Digest = MessageDigest.getInstance("MD5").digest(("" + a_ST_Text).getBytes("UTF-8"));
			// %032x pads with leading zeros to the full 32 hex digits, which
			// BigInteger.toString(16) would drop.
			return String.format("%032x", new BigInteger(1, l_b_Digest));
		} catch (Exception e) {
			// Any failure returns this fixed string instead of throwing.
			return "000000";
		}
	}

	/** How long ago a time given in seconds since 1970 was, e.g. "5 minutes ago". */
	public String lastSeen(String a_ST_Seconds) {
		long l_l_Ago;
		try {
			// The argument is in seconds and is compared with the current time in seconds;
			// unparsable input returns "".
			l_l_Ago = System.currentTimeMillis() / 1000 - Long.parseLong(a_ST_Seconds);
		} catch (Exception e) {
			return "";
		}
		// A time in the future gives a negative difference and so also reads as just now.
		if (l_l_Ago < 60) {
			return getString(R.string.filter_last_seen_just_now);
		}
		if (l_l_Ago < 3600) {
			// Whole units are used, truncated: 7199 seconds is 119 minutes, and 7200 seconds falls
			// through to the hours branch as "2 hours". The count picks the plural form.
			return getResources().getQuantityString(R.plurals.minutes_ago, (int) (l_l_Ago / 60), l_l_Ago / 60);
		}
		if (l_l_Ago < 86400) {
			return getResources().getQuantityString(R.plurals.hours_ago, (int) (l_l_Ago / 3600), l_l_Ago / 3600);
		}
		return getResources().getQuantityString(R.plurals.days_ago, (int) (l_l_Ago / 86400), l_l_Ago / 86400);
	}

	public String convertMillisToMinsSecs(long a_l_Millis) {
		long l_l_Seconds = a_l_Millis / 1000;
		// Example: 3725000 ms is 3725 s, giving "1:02:05"; 125000 ms gives "2:05". Anything under
		// an hour has no hour part.
		if (l_l_Seconds >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", l_l_Seconds / 3600, (l_l_Seconds / 60) % 60, l_l_Seconds % 60);
		}
		return String.format(Locale.US, "%d:%02d", l_l_Seconds / 60, l_l_Seconds % 60);
	}

	public ColorFilter getColorFilter(int a_i_Color) {
		// SRC_ATOP paints the colour over the drawable's opaque pixels only, keeping its shape.
		return new PorterDuffColorFilter(a_i_Color, PorterDuff.Mode.SRC_ATOP);
	}

	/** A song's artwork: a store song's from the track table, a device song's from its album. */
	public Bitmap getArtwork(boolean a_b_TrebelSong, long a_l_Id, long a_l_AlbumId) {
		return getArtwork(a_b_TrebelSong, a_l_Id, a_l_AlbumId, true);
	}

	public Bitmap getArtwork(boolean a_b_TrebelSong, long a_l_Id, long a_l_AlbumId, boolean a_b_Device) {
		// The track table's stored image is tried first for every song, by the song id; any
		// non-empty bytes are decoded and returned.
		byte[] l_b_Image = getDBAccessHelper().dbTrack.getImage("" + a_l_Id);
		if (l_b_Image != null && l_b_Image.length > 0) {
			return BitmapFactory.decodeByteArray(l_b_Image, 0, l_b_Image.length);
		}
		// A store song, a call with a_b_Device false, or a negative album id gets no fallback and
		// returns null.
		if (a_b_TrebelSong || !a_b_Device || a_l_AlbumId < 0) {
			return null;
		}
		try {
			// The MediaStore album art URI for that album; a missing image or a read error returns
			// null.
			return MediaStore.Images.Media.getBitmap(getContentResolver(),
					ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), a_l_AlbumId));
		} catch (Exception e) {
			return null;
		}
	}

	public void saveAvatar(Bitmap a_BM_Avatar) {
		if (a_BM_Avatar == null) {
			return;
		}
		try {
			// The file name is fixed, so each call overwrites the previous avatar; PNG ignores the
			// quality value of 100.
			FileOutputStream l_FOS_Out = new FileOutputStream(new File(getCacheDirectory(), "image"));
			a_BM_Avatar.compress(Bitmap.CompressFormat.PNG, 100, l_FOS_Out);
			l_FOS_Out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---- Connectivity and state -------------------------------------------------------------

	public static boolean internetON() {
		Context l_CNT_Context = Activity_Main.m_CNT_Context;
		// Without a main screen this reports online without checking the network.
		if (l_CNT_Context == null) {
			return true;
		}
		NetworkInfo l_NI_Info = ((ConnectivityManager) l_CNT_Context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return l_NI_Info != null && l_NI_Info.isConnected();
	}

	public boolean isInternetOn_check() {
		NetworkInfo l_NI_Info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return l_NI_Info != null && l_NI_Info.isConnected();
	}

	public boolean isWIFIOn() {
		NetworkInfo l_NI_Info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Connected and on Wi-Fi; mobile data and other types return false.
		return l_NI_Info != null && l_NI_Info.isConnected() && l_NI_Info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** The URL whose download total tells whether the user has downloaded before. */
	public String isUserLoggedIn() {
		// Returns a URL, not a login state; it is already rewritten, and rewriteUrl leaves it
		// unchanged if it is rewritten again.
		return rewriteUrl(TrebelUrl.getMyDownloadList(g_ST_UserCarmenID, ""));
	}

	/** Sends this device's push id to the server. */
	public void register_my_android(Context a_CNT_Context) {
		// The push id is read when the call is made and falls back to the device id when none is
		// saved.
		final String l_ST_PushId = mSharedPreferences.getString("PushId", g_ST_DeviceID);
		mRequestQueue.add(new StringRequest(Request.Method.POST, TrebelURL.URL_registerDevice, null, null) {
			@Override
			protected java.util.Map<String, String> getParams() {
				HashMap<String, String> l_Params = new HashMap<String, String>();
				// Key and secret are read from preferences when Volley builds the body, not when
				// the request is queued.
				l_Params.put("key", mSharedPreferences.getString("TrebelKey", ""));
				l_Params.put("secret", mSharedPreferences.getString("TrebelSecret", ""));
				l_Params.put("pushId", l_ST_PushId);
				l_Params.put("deviceID", g_ST_DeviceID);
				return l_Params;
			}
		});
	}

	public boolean canDownloadNewFile() {
		// True when more than 5 MiB (5242880 bytes) is free in the app's files directory; exactly
		// 5 MiB is not enough.
		return new StatFs(getFilesDir().getAbsolutePath()).getAvailableBytes() > 5L * 1024 * 1024;
	}

	/** A song can be downloaded when it is licensed and not in the library already. */
	public boolean isSongDownloadable(boolean a_b_Licensed, String a_ST_TrackId) {
		// An unlicensed song is refused without a database lookup.
		return a_b_Licensed && !getDBAccessHelper().dbTrack.isSongDownloaded(a_ST_TrackId);
	}

	// ---- Playback ---------------------------------------------------------------------------

	public AudioPlaybackService getService() {
		return m_Service;
	}

	public void setService(AudioPlaybackService a_Service) {
		m_Service = a_Service;
	}

	public boolean isServiceRunning() {
		// True once setService has stored a reference; setting it back to null makes this false.
		return m_Service != null;
	}

	public PlaybackKickstarter getPlaybackKickstarter() {
		// Created on first use and kept for the life of the application.
		if (m_PlaybackKickstarter == null) {
			m_PlaybackKickstarter = new PlaybackKickstarter(this);
		}
		return m_PlaybackKickstarter;
	}

	public void stopPlayingAndMyService() {
		stopService(new Intent(this, AudioPlaybackService.class));
	}

	/** Plays the songs of the local playlist of that name, shuffled; the picker's first row, "All Songs", the whole library. */
	public void playAllSongsShufflePlaylists(String a_ST_Playlist) {
		// The name "All Songs" selects the whole library; any other name is looked up among the
		// playlist members. Nothing found, or null, shows a toast and stops.
		long[] l_l_Ids = a_ST_Playlist.equals("All Songs") ? getDBAccessHelper().getAllSongsInLib()
				: getDBAccessHelper().dbPlaylistsMembers.getAllSongsIdByPlaylistName(a_ST_Playlist);
		if (l_l_Ids == null || l_l_Ids.length == 0) {
			Toast.makeText(this, getString(R.string.no_playlists_title), Toast.LENGTH_SHORT).show();
			return;
		}
		sufflePlaySelected = true;
		// The start position is random within the list: with 10 songs it is 0 to 9. The ids are
		// passed as a filter built by idFilter.
		getPlaybackKickstarter().initPlayback(screen(), idFilter(l_l_Ids), 0, (int) (Math.random() * l_l_Ids.length), true, true);
	}

	/** A library filter for these song ids, as initPlayback takes it. */
	public static String idFilter(long[] a_l_Ids) {
		// Example: {3, 7} gives " AND  Lib._id IN (3, 7) ". The text is meant to be appended to a
		// library query's WHERE clause.
		StringBuilder l_SB_Ids = new StringBuilder();
		for (long l_l_Id : a_l_Ids) {
			l_SB_Ids.append(l_SB_Ids.length() > 0 ? ", " : "").append(l_l_Id);
		}
		return " AND  Lib._id IN (" + l_SB_Ids + ") ";
	}

	// ---- Video ads --------------------------------------------------------------------------

	public void initVideo(ViewGroup a_VG_Layout) {
		// Creates a fresh controller and replaces the one kept in the static field.
		mVideoPlayerController = new VideoPlayerController(this);
	}

	public static void loadVideo(Context a_CNT_Context, VideoPlayerWithAdPlayback a_Player, View a_V_PlayPause, ThreadControl a_TC_Control, int a_i_Screen) {
		// Creates a controller only when none exists, using the application context so it does not
		// hold on to the screen.
		if (mVideoPlayerController == null) {
			mVideoPlayerController = new VideoPlayerController(a_CNT_Context.getApplicationContext());
		}
		// The ad tag is set on every call, so the shared controller uses the tag for the screen
		// that asked last.
		mVideoPlayerController.setAdTagUrl(a_i_Screen == 12 ? DFPVideoAdUrl_15_sec_Common : DFPVideoAdUrl_15_sec);
		mVideoPlayerController.requestAndPlayAds(a_CNT_Context, a_Player, a_V_PlayPause, a_TC_Control, a_i_Screen);
	}

	/** Asks the server which ads to keep for offline use: new ones are stored and downloaded, stopped ones deleted. */
	public void checkAds() {
		mRequestQueue.add(new StringRequest(TrebelUrl.getAdsCheck(), new Response.Listener<String>() {
			@Override
			public void onResponse(String a_ST_Response) {
				try {
					// The response must contain a "result" object; without it the JSONException
					// ends the whole check.
					JSONObject l_JO_Answer = new JSONObject(a_ST_Response).getJSONObject("result");
					JSONArray l_JA_Ads = l_JO_Answer.optJSONArray("ads");
					for (int i = 0; l_JA_Ads != null && i < l_JA_Ads.length(); i++) {
						JSONObject l_JO_Ad = l_JA_Ads.getJSONObject(i);
						// Ads before a malformed entry are already stored when a later getString
						// throws, and the delete list is then not processed.
						getDBAccessHelper().dbAds.addAd(l_JO_Ad.getInt("id"), l_JO_Ad.getString("link"), l_JO_Ad.getString("mime"), l_JO_Ad.getString("name"),
								l_JO_Ad.optInt("size"), l_JO_Ad.getString("type"), "");
					}
					JSONArray l_JA_Delete = l_JO_Answer.optJSONArray("delete");
					for (int i = 0; l_JA_Delete != null && i < l_JA_Delete.length(); i++) {
						// Ids to remove are read as longs from the "delete" array; missing arrays
						// are skipped by the null checks.
						getDBAccessHelper().dbAds.deleteAd(l_JA_Delete.getLong(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, null));
	}

	public void putAdStatus(long a_l_AdId, String a_ST_Status) {
		// The id and status are appended to the notify URL, with the status percent-encoded; no
		// response is handled.
		mRequestQueue.add(new StringRequest(TrebelUrl.getAdsNotify() + "&id=" + a_l_AdId + "&status=" + Uri.encode(a_ST_Status), null, null));
	}

	// ---- Library and playlists --------------------------------------------------------------

	/**
	 * Adds library songs to a playlist of the app, or, with a_b_DevicePlaylist, the device songs
	 * of these media ids to the device playlist whose id is given.
	 */
	public void addToPlaylist(long[] a_l_Ids, String a_ST_Playlist, ADD_TO_PLAYLIST_MESSAGE a_Message, boolean a_b_DevicePlaylist) {
		// A null id array does nothing, and no toast is shown either.
		if (a_l_Ids == null) {
			return;
		}
		if (a_b_DevicePlaylist) {
			// For a device playlist a_ST_Playlist holds its numeric MediaStore id, and
			// Long.parseLong throws if it does not.
			Uri l_U_Members = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(a_ST_Playlist));
			// the new members come after the ones the playlist has
			Cursor l_C_Members = getContentResolver().query(l_U_Members, new String[] { MediaStore.Audio.Playlists.Members._ID }, null, null, null);
			int l_i_Members = l_C_Members.getCount();
			l_C_Members.close();
			for (int i = 0; i < a_l_Ids.length; i++) {
				ContentValues l_CV_Values = new ContentValues();
				l_CV_Values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, a_l_Ids[i]);
				// Play order continues after the current members: a playlist with 4 members gets
				// orders 4 and 5 for two new songs.
				l_CV_Values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, l_i_Members + i);
				getContentResolver().insert(l_U_Members, l_CV_Values);
			}
		} else {
			for (long l_l_Id : a_l_Ids) {
				// Each id is looked up on its own; ids with no library row are skipped.
				net.sqlcipher.Cursor l_C_Song = getDBAccessHelper().getAllSongs(" AND Lib._id = " + l_l_Id);
				if (l_C_Song.moveToFirst()) {
					// A store song ("1" in song_trebel) is added by its track id, any other song
					// by its song_id.
					if ("1".equals(l_C_Song.getString(l_C_Song.getColumnIndex("song_trebel")))) {
						getDBAccessHelper().dbPlaylistsMembers.addTrebelSongToPlaylist(a_ST_Playlist, l_C_Song.getString(l_C_Song.getColumnIndex("track_id")));
					} else {
						getDBAccessHelper().dbPlaylistsMembers.addLibrarySongToPlaylist(a_ST_Playlist, l_C_Song.getString(l_C_Song.getColumnIndex("song_id")));
					}
				}
				l_C_Song.close();
			}
		}
		if (a_Message == ADD_TO_PLAYLIST_MESSAGE.SHOW) {
			// The count is the number of ids passed, including any skipped because no row was
			// found.
			Toast.makeText(this, getResources().getQuantityString(R.plurals.Nsongs, a_l_Ids.length, a_l_Ids.length) + " → " + a_ST_Playlist,
					Toast.LENGTH_SHORT).show();
		}
	}

	/** Removes device songs by their media ids. */
	public void deleteTracks(long[] a_l_MediaIds, ADD_TO_PLAYLIST_MESSAGE a_Message) {
		for (long l_l_Id : a_l_MediaIds) {
			// Each delete goes to the MediaStore row of that media id; the files and rows are
			// removed through the content resolver.
			getContentResolver().delete(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, l_l_Id), null, null);
		}
	}

	public Cursor getLibraryPlaylistCursor() {
		// Device playlists as id and name, sorted by name.
		return getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Playlists._ID,
				MediaStore.Audio.Playlists.NAME }, null, null, MediaStore.Audio.Playlists.NAME);
	}

	public Cursor query(Uri a_U_Uri, String[] a_ST_Projection, String a_ST_Selection, String[] a_ST_Args, String a_ST_Order) {
		return getContentResolver().query(a_U_Uri, a_ST_Projection, a_ST_Selection, a_ST_Args, a_ST_Order);
	}

	/** After a log-in: the song library and playlists are built anew from the server's list of the user's downloads. */
	public void updateLibrary() {
		// Asks for the download list with the second argument "1". There is no error listener, so
		// a failed request leaves the library as it is.
		mRequestQueue.add(new StringRequest(TrebelUrl.getMyDownloadList(g_ST_UserCarmenID, "1"), new Response.Listener<String>() {
			@Override
			public void onResponse(String a_ST_Response) {
				try {
					// an error (an ended session) would empty the library
					if (new JSONObject(a_ST_Response).getString("status").equalsIgnoreCase("ok"))
						new AsyncAddTrebelSongsTask(Common.this, a_ST_Response).execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, null));
	}

	/** Sends the user's playlists, with each one's songs and sharing, to the server. */
	public void publishPlaylists() {
		// while the library is built the server's playlists are not all here: they would be replaced
		if (!mIsScanFinished) {
			return;
		}
		// The JSON is built now on the calling thread; a JSONException stops the loop, and the
		// playlists completed before it are still sent.
		final JSONArray l_JA_Playlists = new JSONArray();
		try {
			// the user's own playlists: not the picker's "All Songs", Downloads or Top Played
			for (String l_ST_Name : getDBAccessHelper().dbPlaylists.getTrebelPlaylists()) {
				JSONObject l_JO_Playlist = new JSONObject();
				l_JO_Playlist.put("name", l_ST_Name);
				l_JO_Playlist.put("mood", getDBAccessHelper().dbPlaylists.getPlaylistMood(l_ST_Name));
				l_JO_Playlist.put("share", getDBAccessHelper().dbPlaylists.isPlaylistShared(l_ST_Name));
				JSONArray l_JA_Tracks = new JSONArray();
				// Track ids are sent as strings.
				for (long l_l_Id : getDBAccessHelper().dbPlaylistsMembers.getTrebelSongsByPlaylistName(l_ST_Name)) {
					l_JA_Tracks.put("" + l_l_Id);
				}
				l_JO_Playlist.put("tracks", l_JA_Tracks);
				l_JA_Playlists.put(l_JO_Playlist);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent as a form POST with one "playlists" field; the response and errors are not handled.
		mRequestQueue.add(new StringRequest(Request.Method.POST, TrebelUrl.updatePlaylists(), null, null) {
			@Override
			protected java.util.Map<String, String> getParams() {
				HashMap<String, String> l_Params = new HashMap<String, String>();
				l_Params.put("playlists", l_JA_Playlists.toString());
				return l_Params;
			}
		});
	}

	/** Downloads a library song from the cloud into its chunk file, as a download does; returns its size. */
	public int downloadCloudFile(Context a_CNT_Context, String a_ST_TrackId, boolean a_b_ShowProgress) {
		int l_i_Size = 0;
		try {
			// A blocking read from the network, so callers must be off the main thread, as
			// downloadCloudFiles is.
			InputStream l_IS_In = new URL(rewriteUrl(TrebelUrl.getAAC160(a_ST_TrackId))).openStream();
			DatabaseTrackFile l_DB_File = DatabaseTrackFile.getHelper(a_CNT_Context, a_ST_TrackId);
			byte[] l_b_Chunk = new byte[1048320];
			// chunks are stored under every second index, as FileDownloadTask stores them
			for (int l_i_Pos = 0, l_i_Read; (l_i_Read = IOUtils.read(l_IS_In, l_b_Chunk)) > 0; l_i_Pos += 2) {
				// IOUtils.read fills the buffer unless the stream ends first. Example: 2200000
				// bytes are stored as 1048320 at index 0, 1048320 at 2 and 103360 at 4, and the
				// copy trims the last chunk.
				l_DB_File.addProduct(a_CNT_Context, a_ST_TrackId, Arrays.copyOf(l_b_Chunk, l_i_Read), l_i_Read, l_i_Pos);
				// The running total is what the method returns, so a caller can test for more than
				// 0.
				l_i_Size += l_i_Read;
			}
			l_IS_In.close();
			l_DB_File.close();
		} catch (IOException e) {
			e.printStackTrace();
			// a download cut off counts as none, as in FileDownloadTask: the song is not marked downloaded
			l_i_Size = 0;
		}
		// 0 means nothing usable was downloaded, and downloadCloudFiles then leaves the song
		// unmarked.
		return l_i_Size;
	}

	public void downloadCloudFiles(final ArrayList<Long> a_L_TrackIds) {
		// One background thread downloads the songs one after another in list order.
		new Thread() {
			@Override
			public void run() {
				for (Long l_l_Id : a_L_TrackIds) {
					// as a download does, a song that came is marked downloaded: no cloud song now
					if (downloadCloudFile(Common.this, "" + l_l_Id, false) > 0)
						getDBAccessHelper().dbTrack.updateTrackInfo("" + l_l_Id, "downloaded", "1");
				}
				// The song lists are refreshed on the main thread, once after all songs, whether
				// or not any download succeeded.
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						Activity_Tab_Playlists_Track.initSongs();
						Activity_Tab_Sub.initSongs();
					}
				});
			}
		}.start();
	}

	// ---- Social -----------------------------------------------------------------------------

	public void buildAlertMessageFollowFriend(boolean a_b_List, String a_ST_UserId, Button a_B_Button, int a_i_Position, List<friendInfo> a_L_Friends) {
		// Both entry points go through follow; the a_b_List argument is not passed on.
		follow(true, a_ST_UserId, a_B_Button, a_i_Position, a_L_Friends);
	}

	public void buildAlertMessageUnfollowFriend(boolean a_b_List, String a_ST_UserId, Button a_B_Button, int a_i_Position, List<friendInfo> a_L_Friends) {
		follow(false, a_ST_UserId, a_B_Button, a_i_Position, a_L_Friends);
	}

	/** Asks, then follows or unfollows the user and marks the row. */
	private void follow(final boolean a_b_Follow, final String a_ST_UserId, final Button a_B_Button, final int a_i_Position, final List<friendInfo> a_L_Friends) {
		// The question is shown on the current screen, or as a toast-capable context when there is
		// none; nothing is sent until OK is pressed.
		new QustomDialogBuilder(screen()).setTitle(getString(a_b_Follow ? R.string.title_follow : R.string.title_unfollow))
				.setMessage(getString(a_b_Follow ? R.string.follow_question : R.string.unfollow_question))
				.setNegativeButton(getString(R.string.cancel), null)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface a_DI_Dialog, int a_i_Which) {
						String l_ST_Url = a_b_Follow ? TrebelUrl.userSubscribe(a_ST_UserId) : TrebelUrl.userUnSubscribe(a_ST_UserId);
						mRequestQueue.add(new StringRequest(l_ST_Url, new Response.Listener<String>() {
							@Override
							public void onResponse(String a_ST_Response) {
								// The row is updated only on a successful response and only when
								// the position is inside the list; "1" means followed.
								if (a_L_Friends != null && a_i_Position < a_L_Friends.size()) {
									a_L_Friends.get(a_i_Position).friend.put("myFollowing", a_b_Follow ? "1" : "0");
								}
								if (a_B_Button != null) {
									// The button then offers the opposite action: after following
									// it reads unfollow.
									a_B_Button.setText(getString(a_b_Follow ? R.string.title_unfollow : R.string.title_follow));
								}
							}
						}, null));
					}
				}).show();
	}

	public void updateInviteMessageTabView(int a_i_Tab) {
		// Rebuilds the main screen's options menu; the tab number is not used by this code.
		if (Activity_Main.m_CNT_Context != null) {
			((Activity) Activity_Main.m_CNT_Context).invalidateOptionsMenu();
		}
	}
}
