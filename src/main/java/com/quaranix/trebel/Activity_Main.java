package com.quaranix.trebel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.quaranix.trebel.utils.BrowseWeb;
import com.quaranix.trebel.utils.ChatHead.ChatheadService;
import com.quaranix.trebel.utils.database.InfoUser;
import com.quaranix.trebel.utils.location.MyLocation;
import com.quaranix.trebel.utils.player.Services.PlaybackKickstarter;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The main screen: the screens go into content_frame through Common.addFragment and
 * replaceFragment, the side menu opens the top-level ones, and Back and Home go to the hook of the
 * screen on top of Common.iCurrentActivity. Its statics are what the screens work through.
 */
public class Activity_Main extends AppCompatActivity {

	public static Context m_CNT_Context;
	public static Common mApp;
	public static PublisherAdRequest m_AD_Request;
	public static DrawerLayout mDrawerLayout;
	public static RecyclerView mRecyclerView;
	public static View mSnackLayoutView;
	// Mirrors of the lists My Music shows, kept in the adapters' order
	public static ArrayList<HashMap<String, String>> SongList1 = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> PlaylistList1 = new ArrayList<HashMap<String, String>>();

	// The side menu: row 0 is the user's profile, the rest the top-level screens
	private static final int[] g_i_MenuIds = { 9, 0, 1, 2, 3, 4, 5, 6, 7, 8 };
	private static final int[] g_i_MenuTitles = { R.string.title_profile, R.string.title_search, R.string.title_get_music,
			R.string.title_my_music, R.string.title_social, R.string.title_checkin, R.string.title_invite,
			R.string.title_purchase, R.string.title_player, R.string.title_settings };
	private static final String[] g_ST_MenuScreens = { "Activity_Profile", "Activity_Search", "Activity_Tab_Store",
			"Activity_Tab_Playlists", "Activity_Tab_Friends", "Activity_Checkin", "Activity_Invite", "Activity_Purchase",
			"Activity_PlayerView", "Activity_Settings" };
	private static String m_ST_MenuHeader = "";

	@Override
	protected void onCreate(Bundle a_B_SavedInstanceState) {
		super.onCreate(a_B_SavedInstanceState);
		m_CNT_Context = this;
		mApp = (Common) getApplicationContext();
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_main);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mRecyclerView = (RecyclerView) findViewById(R.id.left_drawer);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mSnackLayoutView = findViewById(R.id.content_frame);
		m_AD_Request = new PublisherAdRequest.Builder().build();
		if (Common.i_ChatHeadIntent == null)
			Common.i_ChatHeadIntent = new Intent(getApplicationContext(), ChatheadService.class);
		// The screens ask isShowing() of the coin dialogs before AddPurchasedCoins made any
		if (Common.g_bonus100Dialog == null) {
			Common.g_bonus100Dialog = new AlertDialog.Builder(this).create();
			Common.g_bonus1300Dialog = new AlertDialog.Builder(this).create();
		}
		initActionBar(this, true);
		initMenu_();
		// Get Music (row 2) is the first screen, as after the player's stop (StopServiceBroadcastReceiver)
		if (a_B_SavedInstanceState == null) {
			Common.iCurrentActivity.clear();
			openScreen(2);
			// a log-in stores the key on its own thread, which asks for these itself once it has it
			if (!Common.mSharedPreferences.getString("TrebelKey", "").isEmpty()) {
				mApp.fetchSettings();
				mApp.checkAds();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Common.activityVisible = true;
		stopService(Common.i_ChatHeadIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Common.activityVisible = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Music going on in the background keeps the floating head on screen
		if (mApp.isServiceRunning() && mApp.getService().isPlayingMusic())
			startService(Common.i_ChatHeadIntent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem a_MI_Item) {
		// The screens see Home too (super returns false), after the back step was taken here. The
		// drawer is not animated: its slide only moves as frames are drawn.
		if (a_MI_Item.getItemId() == android.R.id.home) {
			if (Common.iCurrentActivity.size() > 1)
				goBack();
			else if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
				mDrawerLayout.closeDrawer(GravityCompat.START, false);
			else
				mDrawerLayout.openDrawer(GravityCompat.START, false);
		}
		return super.onOptionsItemSelected(a_MI_Item);
	}

	@Override
	public void onBackPressed() {
		if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
			mDrawerLayout.closeDrawer(GravityCompat.START, false);
		else if (Common.iCurrentActivity.size() > 1)
			goBack();
		else
			finish();
	}

	/** Closes the screen on top through its own hook where it has one. */
	private void goBack() {
		Fragment l_F_Top = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		switch (Common.iCurrentActivity.peek()) {
		case 13:
			Activity_Preview.onOptionsItemSelected_();
			break;
		case 23:
			Activity_Preview.onOptionsItemSelected__();
			break;
		case 15:
			Activity_Preview_Collection.onOptionsItemSelected_();
			break;
		case 18:
			BrowseWeb.back_me();
			restoreView();
			break;
		case 19:
			if (l_F_Top instanceof Activity_Preview_Profile)
				((Activity_Preview_Profile) l_F_Top).closePreviewFragment();
			else
				popScreen();
			break;
		case 20:
			// 20 is also a friend's store of songs, which has no hook
			if (l_F_Top instanceof Activity_Tab_Friend_Tab_Store_Playlists)
				Activity_Tab_Friend_Tab_Store_Playlists.onOptionsItemSelected_();
			else
				popScreen();
			break;
		case 4:
			// Check-in and Invite opened from another screen give that screen's top bar back
			popScreen();
			Activity_Checkin.onOptionsItemSelected_();
			break;
		case 5:
			popScreen();
			Activity_Invite.onOptionsItemSelected_();
			break;
		default:
			popScreen();
		}
	}

	private void popScreen() {
		getSupportFragmentManager().popBackStack();
		Common.iCurrentActivity.pop();
		setTitle();
	}

	@Override
	protected void onActivityResult(int a_i_RequestCode, int a_i_ResultCode, Intent a_I_Data) {
		super.onActivityResult(a_i_RequestCode, a_i_ResultCode, a_I_Data);
		Fragment l_F_Top = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		switch (a_i_RequestCode) {
		case 111:
			Activity_Player.onActivityResult_(a_i_RequestCode, a_i_ResultCode, a_I_Data);
			break;
		case 0:
		case 1:
		case 2:
			// Request code 1 is also the playlist chooser's, which waits for no result
			if (l_F_Top instanceof Activity_Profile)
				Activity_Profile.onActivityResult_(a_i_RequestCode, a_i_ResultCode, a_I_Data);
			break;
		case 4:
			// My Music reloads its playlists in onResume; a friend's playlist waits for the new one; a new
			// playlist made from a song's menu gets the song through My Music's songs, one made from the
			// player's chooser takes its song here, as the chooser's rows do
			String l_ST_Track = a_I_Data == null ? null : a_I_Data.getStringExtra("TrackId");
			if (l_F_Top instanceof Activity_Tab_Friend_Tab_Store_Playlists)
				Activity_Tab_Friend_Tab_Store_Playlists.onActivityResult_(a_i_RequestCode, a_i_ResultCode, a_I_Data);
			else if (Activity_Tab_Playlists.BrowserTrackView != null)
				Activity_Tab_Playlists.BrowserTrackView.onActivityResult(a_i_RequestCode, a_i_ResultCode, a_I_Data);
			else if (a_i_ResultCode == RESULT_OK && l_ST_Track != null)
				mApp.addToPlaylist(new long[] { mApp.getDBAccessHelper().dbTrack.findProduct(l_ST_Track) != null
						? mApp.getDBAccessHelper().getSongByTrebelId(l_ST_Track) : mApp.getDBAccessHelper().getSongByIndexId(l_ST_Track) },
						a_I_Data.getStringExtra("playlistName"), Common.ADD_TO_PLAYLIST_MESSAGE.SHOW, false);
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int a_i_RequestCode, String[] a_ST_Permissions, int[] a_i_Results) {
		super.onRequestPermissionsResult(a_i_RequestCode, a_ST_Permissions, a_i_Results);
		// The screens ask through this activity, so the answer is handed to the one on top
		Fragment l_F_Top = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (l_F_Top != null)
			l_F_Top.onRequestPermissionsResult(a_i_RequestCode, a_ST_Permissions, a_i_Results);
	}

	/** Opens a top-level screen from the menu, in place of everything shown. */
	private static void openScreen(int a_i_Row) {
		int l_i_Id = g_i_MenuIds[a_i_Row];
		mDrawerLayout.closeDrawer(GravityCompat.START, false);
		if (Common.iCurrentActivity.size() == 1 && Common.iCurrentActivity.peek() == l_i_Id)
			return;
		// The player has nothing to show until a song was started
		if (l_i_Id == PlaybackKickstarter.PLAYER_SCREEN && !mApp.isServiceRunning())
			return;
		if (l_i_Id == 4) {
			// As Get Coins does: Check-in needs the location
			if (ActivityCompat.checkSelfPermission(m_CNT_Context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions((Activity) m_CNT_Context, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 2);
				return;
			}
			Common.mMyLocation = new MyLocation(m_CNT_Context);
		}
		removeCallbacks();
		((FragmentActivity) m_CNT_Context).getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		Common.iCurrentActivity.clear();
		mApp.addFragment("com.quaranix.trebel." + g_ST_MenuScreens[a_i_Row], l_i_Id, null);
		setTitle();
	}

	/** Refreshes the side menu: the user's name and coins, in the theme's colours. */
	public static void initMenu_() {
		InfoUser l_IU_User = mApp.getDBAccessHelper().dbUser.findProduct();
		String l_ST_Name = "";
		String l_ST_Coins = "0";
		if (l_IU_User != null) {
			l_ST_Name = ((l_IU_User.COLUMN_FIRSTNAME == null ? "" : l_IU_User.COLUMN_FIRSTNAME) + " "
					+ (l_IU_User.COLUMN_LASTNAME == null ? "" : l_IU_User.COLUMN_LASTNAME)).trim();
			if (l_IU_User.COLUMN_USERCOINS != null)
				l_ST_Coins = l_IU_User.COLUMN_USERCOINS;
		}
		if (l_ST_Name.isEmpty())
			l_ST_Name = m_CNT_Context.getString(R.string.title_profile);
		m_ST_MenuHeader = l_ST_Name + "\n" + m_CNT_Context.getString(R.string.menu_coins, l_ST_Coins);
		mRecyclerView.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		mRecyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup a_VG_Parent, int a_i_Type) {
				return new RecyclerView.ViewHolder(LayoutInflater.from(a_VG_Parent.getContext())
						.inflate(android.R.layout.simple_list_item_1, a_VG_Parent, false)) {};
			}

			@Override
			public void onBindViewHolder(final RecyclerView.ViewHolder a_VH_Holder, int a_i_Position) {
				TextView l_TV_Row = (TextView) a_VH_Holder.itemView;
				l_TV_Row.setText(a_i_Position == 0 ? m_ST_MenuHeader : m_CNT_Context.getString(g_i_MenuTitles[a_i_Position]));
				l_TV_Row.setTypeface(a_i_Position == 0 ? Common.FC_HUD_FONT : Common.FC_MENU_LEFT_FONT);
				l_TV_Row.setTextColor(Common.FC_PRIMARY_COLOR);
				l_TV_Row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View a_V_Row) {
						openScreen(a_VH_Holder.getAdapterPosition());
					}
				});
			}

			@Override
			public int getItemCount() {
				return g_i_MenuIds.length;
			}
		});
	}

	/** Shows the action bar in the theme's colour; a_b_Home gives it the Home button. */
	public static void initActionBar(FragmentActivity a_FA_Activity, boolean a_b_Home) {
		ColorDrawable l_CD_Background = new ColorDrawable(Common.FC_PRIMARY_COLOR);
		if (a_FA_Activity instanceof AppCompatActivity) {
			ActionBar l_AB = ((AppCompatActivity) a_FA_Activity).getSupportActionBar();
			if (l_AB != null) {
				l_AB.setBackgroundDrawable(l_CD_Background);
				l_AB.setDisplayHomeAsUpEnabled(a_b_Home);
				l_AB.setHomeButtonEnabled(a_b_Home);
				l_AB.show();
			}
		} else if (a_FA_Activity.getActionBar() != null) {
			a_FA_Activity.getActionBar().setBackgroundDrawable(l_CD_Background);
			a_FA_Activity.getActionBar().setDisplayHomeAsUpEnabled(a_b_Home);
			a_FA_Activity.getActionBar().show();
		}
	}

	/** Names the action bar after the screen now on top. */
	public static void setTitle() {
		ActionBar l_AB = ((AppCompatActivity) m_CNT_Context).getSupportActionBar();
		if (l_AB == null || Common.iCurrentActivity.isEmpty())
			return;
		int l_i_Title;
		switch (Common.iCurrentActivity.peek()) {
		case 0: l_i_Title = R.string.title_search; break;
		case 1: l_i_Title = R.string.title_get_music; break;
		case 2: l_i_Title = R.string.title_my_music; break;
		case 3: l_i_Title = R.string.title_discover; break;
		case 4: l_i_Title = R.string.title_checkin; break;
		case 5: l_i_Title = R.string.title_invite; break;
		case 6: l_i_Title = R.string.title_purchase; break;
		case 7: l_i_Title = R.string.title_play; break;
		case 8: l_i_Title = R.string.title_settings; break;
		case 9: l_i_Title = R.string.title_profile; break;
		case 13:
		case 23: l_i_Title = R.string.title_preview; break;
		case 19: l_i_Title = R.string.title_preview_profile; break;
		// The other screens were titled by replaceFragment
		default: return;
		}
		l_AB.setTitle(l_i_Title);
	}

	/** Before the buy page opens in a web view. */
	public static void hideStatusBar() {
		((Activity) m_CNT_Context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** Video over the whole screen: no status bar, action bar or menu. */
	public static void goLadscapeView() {
		ActionBar l_AB = ((AppCompatActivity) m_CNT_Context).getSupportActionBar();
		if (l_AB != null)
			l_AB.hide();
		hideStatusBar();
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public static void restoreView() {
		ActionBar l_AB = ((AppCompatActivity) m_CNT_Context).getSupportActionBar();
		if (l_AB != null)
			l_AB.show();
		((Activity) m_CNT_Context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/** The player is shown upright, with the bars back. */
	public static void doPortraitLayout() {
		((Activity) m_CNT_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		restoreView();
	}

	/** Stops the screens' banner refresh loops, which go on while a screen is covered. */
	public static void removeCallbacks() {
		Activity_Search.UpdateAd.removeCallbacksAndMessages(null);
		Activity_Search.UpdateAdLarge.removeCallbacksAndMessages(null);
		Activity_Tab_Store.UpdateAd.removeCallbacksAndMessages(null);
		Activity_Tab_Playlists.UpdateAd.removeCallbacksAndMessages(null);
		Activity_Tab_Friends.UpdateAd.removeCallbacksAndMessages(null);
		Activity_Tab_Friend_Tab_Store.UpdateAd.removeCallbacksAndMessages(null);
		Activity_Tab_Friend_Tab_Store_Playlists.UpdateAd.removeCallbacksAndMessages(null);
		Activity_Preview.UpdateAd.removeCallbacksAndMessages(null);
		Activity_Preview_Collection.UpdateAd.removeCallbacksAndMessages(null);
		Activity_Preview_Artist_Browse.UpdateAd.removeCallbacksAndMessages(null);
	}

	/**
	 * A downloaded offline banner of that size ("small" or "large"), chosen at random so they take
	 * turns; without one, the built-in banner's resource id as a number.
	 */
	public static String getOfflineBanner(String a_ST_Size) {
		String l_ST_Path = anyExisting(mApp.getDBAccessHelper().dbAds.getBanner(a_ST_Size));
		if (l_ST_Path != null)
			return l_ST_Path;
		return String.valueOf(a_ST_Size.equalsIgnoreCase("small") ? R.drawable.banner : R.drawable.adv_large0);
	}

	/** A downloaded video ad, else an audio ad; "" when none was downloaded, which fails to play. */
	public static String getOfflineVideo() {
		String l_ST_Path = anyExisting(mApp.getDBAccessHelper().dbAds.getVideoAds());
		if (l_ST_Path == null)
			l_ST_Path = anyExisting(mApp.getDBAccessHelper().dbAds.getAudioAds());
		return l_ST_Path == null ? "" : l_ST_Path;
	}

	private static String anyExisting(List<String> a_L_Paths) {
		Collections.shuffle(a_L_Paths);
		for (String l_ST_Path : a_L_Paths)
			if (l_ST_Path != null && new File(l_ST_Path).exists())
				return l_ST_Path;
		return null;
	}
}
