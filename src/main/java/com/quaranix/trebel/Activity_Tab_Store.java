/*
 * Runs the store tab: a fragment whose header button opens a picker over up to six browse screens
 * (top songs, top albums, new releases, genres and, when a user group is set, top downloads and
 * top plays), each with its own inner ViewFlipper inside one outer flipper. The static
 * screen_switcher picks the active screen, and most callbacks (search, context menu, close,
 * resume) switch on it to forward work to the matching browser object and to pick that screen's
 * tile or list child. onCreateView must run first, because it fills the static views and browsers
 * that update() and updateColors() use. Alongside this it reloads a banner ad every 30 seconds
 * through a shared Handler, reports time spent per screen and view mode to analytics, and fetches
 * web suggestions for the search box.
 */
package com.quaranix.trebel;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.quaranix.trebel.utils.listadapters.SearchSuggestionAdapter;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.net.URLEncoder;

import org.json.JSONArray;

/**
 * Registered on the search view as both its query-text listener and its close listener in
 * onCreateView. Views and browsers are held in static fields so the static helpers update(),
 * updateColors() and turn_on_ad_mode() can reach them without a fragment instance.
 */
public class Activity_Tab_Store extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

	/**
	 * Header button that shows the active screen's title; tapping it opens the screen picker
	 * dialog.
	 */
	private static Button Next;
	/**
	 * Outer flipper whose child index equals screen_switcher; onCreateView gives it four children,
	 * or six when a user group is set.
	 */
	private static ViewFlipper flippy;

	/**
	 * Inner flippers, one per screen, all inflated from the same list_flipper layout; the
	 * tile/list toggle moves each one between its two children.
	 */
	static ViewFlipper flippy_song;
	static ViewFlipper flippy_albums;
	static ViewFlipper flippy_releases;
	static ViewFlipper flippy_playlists;
	static ViewFlipper flippy_topdownloads;
	static ViewFlipper flippy_topplays;

	/**
	 * Host activity captured in onCreateView and used for inflating, resources, toasts and
	 * building the ad view.
	 */
	private static Context m_CNT_Context;
	public static SearchView searchView;
	/**
	 * Tile/list toggle; updateColors picks its background from Common.g_TileViewMode.
	 */
	private static ToggleButton List;

	/**
	 * Browser objects, replaced on every onCreateView; screen_switcher 0 to 5 maps in order to top
	 * songs, top albums, new releases, genres, top downloads and top plays, which is not the order
	 * these fields are declared in.
	 */
	public static Activity_Tab_Store_Track BrowserTopSongsView;
	public static Activity_Tab_Store_Collection BrowserTopAlbumsView;
	public static Activity_Tab_Store_Genres BrowserGenresView;
	public static Activity_Tab_Store_Track BrowserTopDownloadsView;
	public static Activity_Tab_Store_Track BrowserTopPlaysView;
	public static Activity_Tab_Store_Collection BrowserNewReleasesView;

	/**
	 * Active screen index, set from the tapped picker position. Being static, it outlives a
	 * rebuilt view, so onResume reopens the last chosen screen.
	 */
	public static int screen_switcher = 0;

	/**
	 * Container for the banner; filled by turn_on_ad_mode and hidden by the ad task when offline.
	 */
	static LinearLayout smallAdv;
	public static PublisherAdView adView;
	/**
	 * Root view inflated in onCreateView; turn_on_ad_mode does nothing while this is still null.
	 */
	static RelativeLayout mRelateiveLayout;
	/**
	 * Side list shown only while search is open and handed to the active browser in onsearchclick;
	 * update, onClose, onQueryTextChange and onResume hide it again.
	 */
	static ListView m_LV_Indexer;
	/**
	 * Pulldown arrow beside the header title, hidden while search is open.
	 */
	private static ImageView mTitlePntik;
	/**
	 * Play button that opens the shuffle dialog; that dialog is also positioned just under it.
	 */
	private static ImageButton mButton;
	/**
	 * Application object, cast from the context in onCreateView; it holds the coin, analytics and
	 * database helpers.
	 */
	static Common mApp;

	/**
	 * Page counters for the store lists, each starting at page 1.
	 */
	public static int m_int_TopSongsPageLoadNumber    = 1;
	public static int m_int_TopDownloadsPageLoadNumber= 1;
	public static int m_int_TopPlaysPageLoadNumber    = 1;
	public static int m_int_TopPreviewsPageLoadNumber = 1;
	public static int m_int_ArtistPageLoadNumber      = 1;
	public static int m_int_TopAlbumsPageLoadNumber   = 1;
	public static int m_int_NewReleasesPageLoadNumber = 1;

	public static MediaPlayer m_MediaPlayer_MP = new MediaPlayer();

	/**
	 * Handler bound to the looper of the thread that loads this class; it runs every pass of
	 * mUpdateAdTask.
	 */
	public static Handler UpdateAd = new Handler();

	/**
	 * Puts a fresh banner into the SmallAd container, sizes it from the standard banner dimensions
	 * times screen density, starts the reload loop and attaches the listener that credits coins on
	 * ad events. Needs mRelateiveLayout, m_CNT_Context and mApp set, which onCreateView does
	 * before calling it.
	 */
	public static void turn_on_ad_mode() {
		if (mRelateiveLayout==null)
			return;

		smallAdv = (LinearLayout)mRelateiveLayout.findViewById(R.id.SmallAd);
		smallAdv.setVisibility(View.VISIBLE);
		// Clearing first keeps repeated calls from stacking banners in the container.
		smallAdv.removeAllViews();
		
		adView = new PublisherAdView(m_CNT_Context);
		adView.setAdSizes(AdSize.BANNER);
		adView.setAdUnitId(m_CNT_Context.getString(R.string.dfp_banner_unit_id));
		// Banner size is in dp and is turned into pixels here; with a density of 2.0 the 320 by 50
		// banner gets 640 by 100 px.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(Math.round(AdSize.BANNER.getWidth() * Common.g_fDensity), Math.round(AdSize.BANNER.getHeight() * Common.g_fDensity));
		adView.setLayoutParams(params);
		adView.setBackgroundResource(R.drawable.banner);
		// The banner loop loads it at once and every 30 s while the screen is shown
		updateAd();

		// updateAd only posts the task, so this listener is attached before the first load runs on
		// the handler's thread.
		adView.setAdListener(new AdListener() {
			@Override public void onAdFailedToLoad(int errorCode) {}
			@Override public void onAdLeftApplication() {adView.destroy();}
			@Override public void onAdClosed() {}
			@Override public void onAdOpened() {
				// Credit is coins per dollar times the click cost, cut to an int; for example 100
				// coins per dollar at a cost of 0.05 gives 5 coins.
				mApp.AddPurchasedCoins((int)(Common.g_dollarInCoins*Common.g_clickToWebCost), false);
				mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Small clicks", (int)(Common.g_dollarInCoins*Common.g_clickToWebCost));
			}

			@Override
			public void onAdLoaded() 
			{
				// Loads are credited only when both bonus dialogs exist and neither is showing; if
				// either dialog is still null, nothing is credited.
				if((Common.g_bonus100Dialog!=null && !Common.g_bonus100Dialog.isShowing()) && (Common.g_bonus1300Dialog!=null && !Common.g_bonus1300Dialog.isShowing())){
					mApp.AddPurchasedCoins((int)(Common.g_dollarInCoins*Common.g_bannerSmallCost), false);
					mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Small Banner", (int)(Common.g_dollarInCoins*Common.g_bannerSmallCost));
				}
			}

		});

		// Added after all setup, so the container never shows a half-configured banner.
		smallAdv.addView(adView);
	}

	/**
	 * Start of the current visit to a store screen, reset on resume, update and screen change.
	 */
	private static long m_enter_time = 0;
	/**
	 * Start of the current timing span for analytics; 0 means no span has started.
	 * onMixapanelDurationChanged moves it to now after each report, so spans never overlap.
	 */
	static long m_enter_time_list_grid = 0;

	/**
	 * Reports the whole seconds since m_enter_time_list_grid for the active screen, labelled by
	 * its inner flipper's displayed child, then restarts the span at now. A span under one second
	 * is neither reported nor restarted, so it carries into the next one; a span begun 95,400 ms
	 * ago reports 95 seconds. A screen_switcher outside 0 to 5 reports nothing.
	 */
	public static void onMixapanelDurationChanged()
	{
		if (m_enter_time_list_grid > 0) {
			// Integer division truncates toward zero, which is where the under-one-second case
			// comes from.
			int duration = (int)((System.currentTimeMillis()-m_enter_time_list_grid)/1000);
			if(duration>0){
				switch (screen_switcher){
				case 0:
					// The mode label comes from the child index, so it follows whatever update,
					// onResume, the picker or the toggle last showed.
					if(flippy_song.getDisplayedChild()==1)
					{
						mApp.Mixpanel_Analytics("Get Music - Top Songs", "Tile Mode", duration);
						m_enter_time_list_grid = System.currentTimeMillis(); // for continuation
					}
					else
					{
						mApp.Mixpanel_Analytics("Get Music - Top Songs", "List Mode", duration);
						m_enter_time_list_grid = System.currentTimeMillis(); // for continuation
					}
					break;
				case 1:
					if(flippy_albums.getDisplayedChild()==1)
					{
						mApp.Mixpanel_Analytics("Get Music - Top Albums", "Tile Mode", duration);
						m_enter_time_list_grid = System.currentTimeMillis(); // for continuation
					}
					else
					{
						mApp.Mixpanel_Analytics("Get Music - Top Albums", "List Mode", duration);
						m_enter_time_list_grid = System.currentTimeMillis(); // for continuation
					}
					break;
				case 2:
					if(flippy_releases.getDisplayedChild()==1)
					{
						mApp.Mixpanel_Analytics("Get Music - New Releases", "Tile Mode", duration);
						m_enter_time_list_grid = System.currentTimeMillis(); // for continuation
					}
					else
					{
						mApp.Mixpanel_Analytics("Get Music - New Releases", "List Mode", duration);
						m_enter_time_list_grid = System.currentTimeMillis(); // for continuation
					}
					break;
				case 3:
					if(flippy_playlists.getDisplayedChild()==1)
					{
						mApp.Mixpanel_Analytics("Get Music - Genres", "Tile Mode", duration);
						m_enter_time_list_grid = System.currentTimeMillis(); // for continuation
					}
					else
					{
						mApp.Mixpanel_Analytics("Get Music - Genres", "List Mode", duration);
						m_enter_time_list_grid = System.currentTimeMillis(); // for continuation
					}
					break;
				case 4:
					if(flippy_topdownloads.getDisplayedChild()==1)
					{
						// Screens 4 and 5 add the user group to the event name, so each group is
						// counted apart.
						mApp.Mixpanel_Analytics("Get Music - Top Downloads - " + Common.g_ST_UserGroup, "Tile Mode", duration);
						m_enter_time_list_grid = System.currentTimeMillis(); // for continuation
					}
					else
					{
						mApp.Mixpanel_Analytics("Get Music - Top Downloads - " + Common.g_ST_UserGroup, "List Mode", duration);
						m_enter_time_list_grid = System.currentTimeMillis(); // for continuation
					}
					break;
				case 5:
					if(flippy_topplays.getDisplayedChild()==1)
					{
						mApp.Mixpanel_Analytics("Get Music - Top Plays - " + Common.g_ST_UserGroup, "Tile Mode", duration);
						m_enter_time_list_grid = System.currentTimeMillis(); // for continuation
					}
					else
					{
						mApp.Mixpanel_Analytics("Get Music - Top Plays - " + Common.g_ST_UserGroup, "List Mode", duration);
						m_enter_time_list_grid = System.currentTimeMillis(); // for continuation
					}
					break;
				}

			}
		}
	}

	/**
	 * Reapplies Common's theme colors to the root, header row, pulldown arrow, play button, toggle
	 * and search icon, and widens two touch areas. The toggle picture follows
	 * Common.g_TileViewMode, so this must run after that flag changes, as the toggle listener
	 * does.
	 */
	public static void updateColors()
	{
		mApp.updateSherlockTop(false, m_CNT_Context.getResources().getString(R.string.title_get_music), "");
		mRelateiveLayout.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		mRelateiveLayout.findViewById(R.id.RL).setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		RelativeLayout mRelativeLayout = (RelativeLayout)mRelateiveLayout.findViewById(R.id.LL);
		mRelativeLayout.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

		// Each drawable is tinted only when the lookup returned one; a null result leaves the
		// view's current image.
		Drawable myTitlePntik = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_pulldown);
		if (myTitlePntik != null) {
			myTitlePntik.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
			mTitlePntik.setImageDrawable(myTitlePntik);
		}
		
		Drawable myButton = ContextCompat.getDrawable(m_CNT_Context,R.drawable.ic_t_media_play);
		if (myButton != null)
		{
			myButton.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
			mButton.setImageDrawable(myButton);
			final View mButton_touchArea = (View)mButton.getParent();
			// Posted so the hit rect is read after layout, when the button has real bounds.
			mButton_touchArea.post(new Runnable() {
				public void run() {
					Rect hitRect = new Rect();
					mButton.getHitRect(hitRect);

					// Raw pixels, not dp: the delegated area loses 20 px at top and bottom and
					// gains 20 px on the left, so a rect (100,10)-(160,70) becomes
					// (80,30)-(160,50).
					hitRect.top += 20;
					hitRect.bottom -= 20;
					hitRect.left  -= 20;

					mButton_touchArea.setTouchDelegate(new TouchDelegate(hitRect, mButton));
				}
			});
		}
		
		Drawable myToggleButton;
		if (Common.g_TileViewMode){myToggleButton = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_toggle_grid);}
		else {myToggleButton = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_toggle_list);}
		if (myToggleButton != null)
		{
			myToggleButton.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
			myToggleButton.setAlpha(255);
			
			List.setBackgroundDrawable(myToggleButton);
			final View mButton_touchArea = (View)List.getParent();
			mButton_touchArea.post(new Runnable() {
				public void run() {
					Rect hitRect = new Rect();
					List.getHitRect(hitRect);

					// Same vertical trim, but this area is extended 20 px to the right instead of
					// the left.
					hitRect.top += 20;
					hitRect.bottom -= 20;
					hitRect.right  += 20;

					mButton_touchArea.setTouchDelegate(new TouchDelegate(hitRect, List));
				}
			});			
		}

		Next.setTypeface(Common.FC_PRIMARY_FONT);
		Next.setTextColor(Common.FC_PRIMARY_COLOR);

		// The framework id is looked up by name because the widget offers no getter for its inner
		// button; getIdentifier returns 0 when no such resource exists.
		int searchIconId = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
		ImageView searchIcon = (ImageView)searchView.findViewById(searchIconId);
		Drawable myIcon1 = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_action_search);
		searchIcon.setImageDrawable(myIcon1);
		searchIcon.setColorFilter(Common.FC_PRIMARY_COLOR);
	}
	
	/**
	 * Public refresh for the tab: restarts visit timing, closes the search UI, selects tile or
	 * list for the active screen, reloads its list, sets the header title and
	 * Common.iStore_Current, recolors and shows screen_switcher in the outer flipper. It matches
	 * onResume except that it sends no screen name. Screens 0 to 5 set iStore_Current to 0, 1, 2,
	 * 4, 5 and 6, skipping 3.
	 */
	public static void update()
	{
		m_enter_time = System.currentTimeMillis();
		m_enter_time_list_grid = m_enter_time;
		searchView.clearFocus();
		searchView.clearFocus();
		Next.setVisibility(View.VISIBLE);
		List.setVisibility(View.VISIBLE);
		switch (screen_switcher){
		case 0:
			flippy_song.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
			break;
		case 1:
			flippy_albums.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
			break;
		case 2:
			flippy_releases.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
			break;
		case 3:
			flippy_playlists.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
			break;
		case 4:
			flippy_topdownloads.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
			break;
		case 5:
			flippy_topplays.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
			break;
		}
		m_LV_Indexer.setVisibility(View.GONE);

		// The span was restarted at the top of this method, so this reports only if a full second
		// has passed since then.
		onMixapanelDurationChanged();

		mApp.getDBAccessHelper().dbColors.getDefaultColor();
		switch (screen_switcher){
		case 0:
			Next.setText(m_CNT_Context.getResources().getString(R.string.title_top_songs));
			BrowserTopSongsView.loadList(0);
			BrowserTopSongsView.UpdateColors();
			Common.iStore_Current = 0;
			break;
		case 1:
			Next.setText(m_CNT_Context.getResources().getString(R.string.title_top_albums));
			BrowserTopAlbumsView.loadList(1);
			BrowserTopAlbumsView.UpdateColors();
			Common.iStore_Current = 1;
			break;
		case 2:
			Next.setText(m_CNT_Context.getResources().getString(R.string.title_new_releases));
			BrowserNewReleasesView.loadList(2);
			BrowserNewReleasesView.UpdateColors();
			Common.iStore_Current = 2;
			break;
		case 3:
			Next.setText(m_CNT_Context.getResources().getString(R.string.title_genres));
			BrowserGenresView.loadList();
			BrowserGenresView.UpdateColors();
			Common.iStore_Current = 4;
			break;
		case 4:
			// A blank group or "none" in any case keeps the plain title; group "Rock" gives the
			// title_top_downloads text followed by " - Rock".
			Next.setText(Common.g_ST_UserGroup.trim().equals("") || Common.g_ST_UserGroup.trim().equalsIgnoreCase("none") ? m_CNT_Context.getResources().getString(R.string.title_top_downloads) : m_CNT_Context.getResources().getString(R.string.title_top_downloads) + " - " +Common.g_ST_UserGroup);
			BrowserTopDownloadsView.loadList(4);
			BrowserTopDownloadsView.UpdateColors();
			Common.iStore_Current = 5;
			break;
		case 5:
			Next.setText(Common.g_ST_UserGroup.trim().equals("") || Common.g_ST_UserGroup.trim().equalsIgnoreCase("none") ? m_CNT_Context.getResources().getString(R.string.title_top_plays) : m_CNT_Context.getResources().getString(R.string.title_top_plays) + " - " +Common.g_ST_UserGroup);
			BrowserTopPlaysView.loadList(5);
			BrowserTopPlaysView.UpdateColors();
			Common.iStore_Current = 6;
			break;
		}
		
		updateColors();
		// Outer child index equals screen_switcher, so screens 4 and 5 rely on the two extra
		// children that onCreateView adds only when a user group is set.
		flippy.setDisplayedChild(screen_switcher);
	}

	/**
	 * Removing pending runs before posting keeps a single reload loop however often this is
	 * called; the first pass runs on a later turn of the handler's loop, not inside this call.
	 */
	public static void updateAd()
	{
		UpdateAd.removeCallbacks(mUpdateAdTask);
		UpdateAd.post(mUpdateAdTask);
	}
	
	/**
	 * One pass of the banner loop. It loads only when the top of Common.iCurrentActivity is 1 and
	 * the app is visible; offline it hides the banner container and drops pending runs.
	 */
	static Runnable mUpdateAdTask    = new Runnable() {
		public void run() {
			if(Common.iCurrentActivity.size()>0 && Common.iCurrentActivity.peek()==1 && Common.activityVisible){
				if (Common.internetON()) 
				{				
					// A load needs both the shared request built by Activity_Main and a banner
					// made by turn_on_ad_mode.
					if((Activity_Main.m_AD_Request != null) && (adView != null))
						adView.loadAd(Activity_Main.m_AD_Request);
				} else {
					if(adView != null){
						UpdateAd.removeCallbacks(mUpdateAdTask);
						smallAdv.setVisibility(View.GONE);
					}
				}
			}	
			// Reschedules itself 30 s later only while online and not ad-free; otherwise the loop
			// stops until updateAd is called again.
			if(Common.internetON() && !Common.g_adFreeMode){
				UpdateAd.postDelayed(this, 30000);			
			}
		}
	};	
	
	//to handle context menu
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Forwards the chosen item to the active screen's browser and ignores that browser's
		// result; the return value always comes from the superclass.
		switch (screen_switcher){
		case 0:
			BrowserTopSongsView.onContextItemSelected(item);
			break;
		case 1:
			BrowserTopAlbumsView.onContextItemSelected(item);
			break;
		case 2:
			BrowserNewReleasesView.onContextItemSelected(item);
			break;
		case 3:
			BrowserGenresView.onContextItemSelected(item);
			break;	
		case 4:
			BrowserTopDownloadsView.onContextItemSelected(item);
			break;
		case 5:
			BrowserTopPlaysView.onContextItemSelected(item);
			break;
		}
		
		return super.onContextItemSelected(item);
	}

	/**
	 * Search closed: restores the header controls, hides the index list, lets the active browser
	 * leave search, then runs update() to reload the screen. Returning false lets SearchView clear
	 * and collapse as usual.
	 */
	@Override
	public boolean onClose() {
		searchView.clearFocus();
		Next.setVisibility(View.VISIBLE);
		List.setVisibility(View.VISIBLE);
		mButton.setVisibility(View.VISIBLE);
			
		mTitlePntik.setVisibility(View.VISIBLE);
		m_LV_Indexer.setVisibility(View.GONE);

		switch (screen_switcher){
		case 0:
			BrowserTopSongsView.onClose();
			break;
		case 1:
			BrowserTopAlbumsView.onClose();
			break;
		case 2:
			BrowserNewReleasesView.onClose();
			break;
		case 3:
			BrowserGenresView.onClose();
			break;			
		case 4:
			BrowserTopDownloadsView.onClose();
			break;
		case 5:
			BrowserTopPlaysView.onClose();
			break;
		}

		update();
		return false;
	}
	/**
	 * Hides the index list on each text change and forwards the text to the active browser; every
	 * screen except genres (3) also fetches web suggestions. Returning false keeps SearchView's
	 * default handling.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		m_LV_Indexer.setVisibility(View.GONE);
		switch (screen_switcher){
		case 0:
			BrowserTopSongsView.onQueryTextChange(newText);
			break;
		case 1:
			BrowserTopAlbumsView.onQueryTextChange(newText);
			break;
		case 2:
			BrowserNewReleasesView.onQueryTextChange(newText);
			break;
		case 3:
			BrowserGenresView.onQueryTextChange(newText);
			break;
		case 4:
			BrowserTopDownloadsView.onQueryTextChange(newText);
			break;
		case 5:
			BrowserTopPlaysView.onQueryTextChange(newText);
			break;
		}
		if (screen_switcher != 3) {
			updateSearchSuggestion(newText);
		}
		return false;
	}
	/**
	 * Clears focus first to drop the keyboard, then hands the query to the active browser;
	 * returning false lets SearchView finish its default submit.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		
		//hide keyboard
		searchView.clearFocus();

		switch (screen_switcher){
		case 0:
			BrowserTopSongsView.onQueryTextSubmit(query);
			break;
		case 1:
			BrowserTopAlbumsView.onQueryTextSubmit(query);
			break;
		case 2:
			BrowserNewReleasesView.onQueryTextSubmit(query);
			break;
		case 3:
			BrowserGenresView.onQueryTextSubmit(query);
			break;
		case 4:
			BrowserTopDownloadsView.onQueryTextSubmit(query);
			break;
		case 5:
			BrowserTopPlaysView.onQueryTextSubmit(query);
			break;
		}
		return false;
	}	

	/**
	 * Names listed in the shuffle dialog; starts as a single "All" entry and is reloaded from the
	 * playlist table each time the dialog opens.
	 */
	String[] moodgroupnamelist = {"All"};
	/**
	 * Opened by the play button. While Common.mIsScanFinished is false it only shows a toast;
	 * otherwise it shows a full-width dialog below the button listing playlist names and shuffles
	 * all songs of the tapped playlist.
	 */
	void moodsDialogShuffle()
	{
		if(!Common.mIsScanFinished)
		{
			Toast.makeText(m_CNT_Context, "Playlist not ready yet. Try again later.", Toast.LENGTH_LONG).show();
		}
		else
		{
			moodgroupnamelist = mApp.getDBAccessHelper().dbPlaylists.getPlaylistNames();

			final View viewList = View.inflate(m_CNT_Context, R.layout.dialog_1, null);
			ImageView pntik = (ImageView)viewList.findViewById(R.id.imageView1);
			pntik.setColorFilter(Common.FC_SECONDARY_COLOR);
			viewList.setBackgroundColor(ContextCompat.getColor(m_CNT_Context, R.color.transparent));

			final Dialog dialogMarketList = new Dialog(m_CNT_Context);
			dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogMarketList.setContentView(viewList);
			dialogMarketList.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams wmlp = dialogMarketList.getWindow().getAttributes();
			wmlp.gravity = Gravity.TOP | Gravity.CENTER;
			wmlp.x = 0; //x position
			wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;

			ImageButton oval = mButton;
			// Height is 220 dp turned into pixels; at density 3.0 that is 660 px.
			wmlp.height = (int)(Common.g_fDensity*220);
			int[] location = new int[2];
			oval.getLocationOnScreen(location);
			// Window top is the button's screen top minus 24 px plus half its height; a button at
			// y 200 that is 60 px tall gives 200 - 24 + 30 = 206.
			wmlp.y = location[1]-24 + oval.getHeight()/2; //y position

			// Shown before the list gets its adapter; setting the adapter afterwards still fills
			// the visible dialog.
			dialogMarketList.show();

			ListView lvForDialog = (ListView) viewList.findViewById(R.id.listView);
			lvForDialog.setBackgroundColor(Common.FC_SECONDARY_COLOR);
			DialogBoxAdapter adapter = new DialogBoxAdapter(
					m_CNT_Context,
					android.R.layout.simple_list_item_1,
					android.R.id.text1,
					moodgroupnamelist, Common.FC_SECONDARY_COLOR
					);
			lvForDialog.setAdapter(adapter);

			lvForDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dialogMarketList.dismiss();
					// Position indexes moodgroupnamelist, which lines up with the adapter because
					// both were filled from the same array.
					mApp.playAllSongsShufflePlaylists(moodgroupnamelist[position]);
				}
			});
		}
	}

	/**
	 * Builds the tab: inflates the root, captures context and app, starts the banner unless
	 * ad-free, themes the search view, creates six browsers each bound to its own inner flipper,
	 * adds four or six of them to the outer flipper and wires the toggle and header picker. It
	 * does not load any list; onResume, which follows, does the first load.
	 */
	@Override
	public View onCreateView(LayoutInflater a_LI_Inflater,
			ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState) {
		mRelateiveLayout = (RelativeLayout) a_LI_Inflater.inflate(R.layout.activity_tab_view_sub, a_VG_Container, false); 

		// Both statics must be set before turn_on_ad_mode, which builds the banner from the
		// context and credits coins through mApp.
		m_CNT_Context = getActivity();
		mApp = (Common)m_CNT_Context.getApplicationContext();

		setHasOptionsMenu(true);

		if(!Common.g_adFreeMode)
			turn_on_ad_mode();

		mTitlePntik = (ImageView)mRelateiveLayout.findViewById(R.id.imageView2);
		mButton = (ImageButton)mRelateiveLayout.findViewById(R.id.button);
		mButton.setVisibility(View.VISIBLE);
		mButton.setOnClickListener( new View.OnClickListener() {

			public void onClick(final View v) {
				moodsDialogShuffle();
			}	
		});

		ImageButton mButtonFilter = (ImageButton)mRelateiveLayout.findViewById(R.id.filter);
		// The filter button is present in the layout but hidden on this tab.
		mButtonFilter.setVisibility(View.INVISIBLE);	
		
		
		searchView = (SearchView) mRelateiveLayout.findViewById(R.id.search);
		// A view rebuilt from the back stack would come back expanded without the search click, so it starts closed.
		searchView.setSaveFromParentEnabled(false);
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);
		searchView.setQueryHint(getResources().getString(R.string.enter_artist_song_album));
		
		// The close icon is replaced by the t_close bitmap scaled to 24 by 24 px; t_close must be
		// a bitmap drawable, or the cast throws.
		int searchIconCloseId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
		ImageView searchCloseIcon = (ImageView)searchView.findViewById(searchIconCloseId);
		Bitmap b = ((BitmapDrawable)ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_close)).getBitmap();
		Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(b, 24, 24, true));
		searchCloseIcon.setImageDrawable(d);
		searchCloseIcon.setColorFilter(Common.FC_PRIMARY_COLOR);
		
		
		int searchIconId = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
		ImageView searchIcon = (ImageView)searchView.findViewById(searchIconId);
		Drawable myIcon1 = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_action_search);
		searchIcon.setImageDrawable(myIcon1);
		searchIcon.setColorFilter(Common.FC_PRIMARY_COLOR);
		
		
		int searchIconMagId = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
		ImageView searchMagIcon = (ImageView)searchView.findViewById(searchIconMagId);							
		Drawable myIconMag1 = ContextCompat.getDrawable(m_CNT_Context,R.drawable.t_ic_action_search);
		searchMagIcon.setImageDrawable(myIconMag1);
		searchMagIcon.setColorFilter(Common.FC_PRIMARY_COLOR);
		
		// Query text is 16 sp and starts at the leading edge, vertically centered.
		final AutoCompleteTextView search_text = (AutoCompleteTextView) searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
		search_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		search_text.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

		int autoCompleteTextViewID = getResources().getIdentifier("android:id/search_src_text", null, null);
		AutoCompleteTextView searchAutoCompleteTextView = (AutoCompleteTextView) searchView.findViewById(autoCompleteTextViewID);
		searchAutoCompleteTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
		
		// Tapping a suggestion copies its first text column into the box and submits it as a
		// query; returning true tells SearchView the click is handled.
		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener(){
			@Override
			public boolean onSuggestionSelect(int position) {
				return false;
			}

			@Override
			public boolean onSuggestionClick(int position) {
				// The adapter is set on the search view only after it is created, so it exists
				// whenever a suggestion can be tapped.
				Cursor cursor = (Cursor) mSearchSuggestionAdapter.getItem(position);
				String m_String_SongQuery = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
				search_text.setText(m_String_SongQuery);
				onQueryTextSubmit(m_String_SongQuery);
				return true;
			}
		});

		// Runs when the search icon expands the box. Offline it only warns; online it hides the
		// header controls, shows the index list with a 1 px gray divider and hands that list to
		// the active browser.
		searchView.setOnSearchClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (Common.internetON()) {
					searchView.clearFocus();
					Next.setVisibility(View.GONE);
					List.setVisibility(View.GONE);
					mButton.setVisibility(View.GONE);
					
					mTitlePntik.setVisibility(View.GONE);	
					m_LV_Indexer.setVisibility(View.VISIBLE);
					m_LV_Indexer.setBackgroundColor(Common.FC_SECONDARY_COLOR);
					// Three equal stops make the gradient one solid gray.
					int[] colors = new int[3];
					colors[0] = Color.parseColor("#c0c0c0");
					colors[1] = Color.parseColor("#c0c0c0");
					colors[2] = Color.parseColor("#c0c0c0");
					GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
					m_LV_Indexer.setDivider(gradient);
					m_LV_Indexer.setDividerHeight(1);
					m_LV_Indexer.invalidate();

					switch (screen_switcher){
					case 0:
						BrowserTopSongsView.onsearchclick(m_LV_Indexer);
						break;
					case 1:
						BrowserTopAlbumsView.onsearchclick(m_LV_Indexer);
						break;
					case 2:
						BrowserNewReleasesView.onsearchclick(m_LV_Indexer);
						break;
					case 3:
						BrowserGenresView.onsearchclick(m_LV_Indexer);
						break;
					case 4:
						BrowserTopDownloadsView.onsearchclick(m_LV_Indexer);
						break;
					case 5:
						BrowserTopPlaysView.onsearchclick(m_LV_Indexer);
						break;
					}

				} else {
					mApp.NoInternetWarning();
				}
			}
		});
		
		// Emptied so a rebuilt view starts with no screens before the new inner flippers are added
		// in order.
		flippy=(ViewFlipper)mRelateiveLayout.findViewById(R.id.view_flipper);
		flippy.removeAllViews();

		List = (ToggleButton) mRelateiveLayout.findViewById(R.id.buttonL);
		Next = (Button)mRelateiveLayout.findViewById(R.id.buttonName);
		Next.setText(getResources().getString(R.string.title_top_songs));

		m_LV_Indexer = (ListView)mRelateiveLayout.findViewById(R.id.sideIndex);	

		// Each screen gets its own inflated flipper and a new browser; setArguments receives the
		// saved-state bundle, which is null on a first creation.
		flippy_song = (ViewFlipper)View.inflate(m_CNT_Context, R.layout.list_flipper, null);
		BrowserTopSongsView = new Activity_Tab_Store_Track();
		BrowserTopSongsView.setArguments(a_B_SavedInstanceState);
		BrowserTopSongsView.setFlipper(m_CNT_Context, flippy_song);

		flippy_albums = (ViewFlipper)View.inflate(m_CNT_Context, R.layout.list_flipper, null);
		BrowserTopAlbumsView = new Activity_Tab_Store_Collection();
		BrowserTopAlbumsView.setArguments(a_B_SavedInstanceState);
		BrowserTopAlbumsView.setFlipper(m_CNT_Context, flippy_albums);

		flippy_releases = (ViewFlipper)View.inflate(m_CNT_Context, R.layout.list_flipper, null);
		BrowserNewReleasesView = new Activity_Tab_Store_Collection();
		BrowserNewReleasesView.setArguments(a_B_SavedInstanceState);
		BrowserNewReleasesView.setFlipper(m_CNT_Context, flippy_releases);

		flippy_playlists = (ViewFlipper)View.inflate(m_CNT_Context, R.layout.list_flipper, null);
		BrowserGenresView = new Activity_Tab_Store_Genres();
		BrowserGenresView.setArguments(a_B_SavedInstanceState);
		BrowserGenresView.setFlipper(m_CNT_Context, flippy_playlists);

		flippy_topdownloads = (ViewFlipper)View.inflate(m_CNT_Context, R.layout.list_flipper, null);
		BrowserTopDownloadsView = new Activity_Tab_Store_Track();
		BrowserTopDownloadsView.setArguments(a_B_SavedInstanceState);
		BrowserTopDownloadsView.setFlipper(m_CNT_Context, flippy_topdownloads);

		flippy_topplays = (ViewFlipper)View.inflate(m_CNT_Context, R.layout.list_flipper, null);
		BrowserTopPlaysView = new Activity_Tab_Store_Track();
		BrowserTopPlaysView.setArguments(a_B_SavedInstanceState);
		BrowserTopPlaysView.setFlipper(m_CNT_Context, flippy_topplays);

		// The order of these addView calls fixes outer child indexes 0 to 3, which screen_switcher
		// and the picker positions rely on.
		flippy.addView(flippy_song);
		flippy.addView(flippy_albums);
		flippy.addView(flippy_releases);
		flippy.addView(flippy_playlists);

		// The two group screens are added only for a group that is not blank and not "none" in any
		// case, the same test that gives the picker six entries.
		if (!Common.g_ST_UserGroup.trim().isEmpty() && !Common.g_ST_UserGroup.trim().equalsIgnoreCase("none")) {
			flippy.addView(flippy_topdownloads);
			flippy.addView(flippy_topplays);
		}

		// Each check change flips the stored tile mode, saves it under "TileViewMode", reports
		// time spent in the old mode, then advances the active inner flipper; with two children
		// showNext wraps, so it alternates.
		List.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				Common.g_TileViewMode = !Common.g_TileViewMode;
				Common.mSharedPreferences.edit().putBoolean("TileViewMode", Common.g_TileViewMode).apply();
				// Reported before showNext so the span is labelled with the mode being left.
				onMixapanelDurationChanged();
				switch (screen_switcher){
				case 0:
					flippy_song.showNext();
					break;
				case 1:
					flippy_albums.showNext();
					break;
				case 2:
					flippy_releases.showNext();
					break;
				case 3:
					flippy_playlists.showNext();
					break;
				case 4:
					flippy_topdownloads.showNext();
					break;
				case 5:
					flippy_topplays.showNext();
					break;
				}
				updateColors();
			}
		});

		Common.iStore_Current = 0;

		// Opens the screen picker. Offline it only warns; online it lists four titles, or six with
		// the group name appended, in a dialog anchored to the header row.
		Next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				if (Common.internetON()) 
				{
					String[] groupnamelist;
					if (Common.g_ST_UserGroup.trim().isEmpty() || Common.g_ST_UserGroup.trim().equalsIgnoreCase("none"))
					{
						groupnamelist = new String[] {getResources().getString(R.string.title_top_songs),
								getResources().getString(R.string.title_top_albums),
								getResources().getString(R.string.title_new_releases),
								getResources().getString(R.string.title_genres)
						};
					} else {
						groupnamelist = new String[] {getResources().getString(R.string.title_top_songs),
								getResources().getString(R.string.title_top_albums),
								getResources().getString(R.string.title_new_releases),
								getResources().getString(R.string.title_genres),
								getResources().getString(R.string.title_top_downloads) + " - " +Common.g_ST_UserGroup,
								getResources().getString(R.string.title_top_plays) + " - " +Common.g_ST_UserGroup};
					}

					View viewList = View.inflate(m_CNT_Context, R.layout.dialog, null);
					ImageView pntik = (ImageView)viewList.findViewById(R.id.imageView1);
					pntik.setColorFilter(Common.FC_SECONDARY_COLOR);
					viewList.setBackgroundColor(ContextCompat.getColor(m_CNT_Context, R.color.transparent));

					final Dialog dialogMarketList = new Dialog(m_CNT_Context);
					dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogMarketList.setContentView(viewList);
					dialogMarketList.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					WindowManager.LayoutParams wmlp = dialogMarketList.getWindow().getAttributes();
					wmlp.gravity = Gravity.TOP | Gravity.CENTER;
					wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
					wmlp.x = 0; //x position

					RelativeLayout oval = (RelativeLayout)mRelateiveLayout.findViewById(R.id.LL);
					int[] location = new int[2];
					oval.getLocationOnScreen(location);
					// Same placement rule as the shuffle dialog, measured from the header row
					// instead of the play button.
					wmlp.y = location[1]-24 + oval.getHeight()/2; //y position

					if(!dialogMarketList.isShowing()) dialogMarketList.show();

					ListView lvForDialog = (ListView) viewList.findViewById(R.id.listView);
					lvForDialog.setBackgroundColor(Common.FC_SECONDARY_COLOR);
					DialogBoxAdapter adapter = new DialogBoxAdapter(
							m_CNT_Context,
							android.R.layout.simple_list_item_1,
							android.R.id.text1,
							groupnamelist, Common.FC_SECONDARY_COLOR
							);
					lvForDialog.setAdapter(adapter);

					lvForDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {

							// Reported before screen_switcher changes, so the event carries the
							// old screen's name.
							onMixapanelDurationChanged();

							if(dialogMarketList.isShowing()) dialogMarketList.dismiss();
							m_enter_time = System.currentTimeMillis();
							m_enter_time_list_grid = m_enter_time; // for initial
							// Position maps straight to a screen index because the picker lists
							// titles in outer flipper order.
							screen_switcher = position;
							switch (screen_switcher){
							case 0:
								flippy_song.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
								break;
							case 1:
								flippy_albums.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
								break;
							case 2:
								flippy_releases.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
								break;
							case 3:
								flippy_playlists.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
								break;
							case 4:
								flippy_topdownloads.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
								break;
							case 5:
								flippy_topplays.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
								break;
							}


							switch (screen_switcher){
							case 0:
								Next.setText(getResources().getString(R.string.title_top_songs));
								// Zeroes the static g_i_position on the browser class before the
								// new list loads.
								Activity_Tab_Store_Track.g_i_position=0;
								BrowserTopSongsView.loadList(0);
								BrowserTopSongsView.UpdateColors();
								Common.iStore_Current = 0;
								mApp.GoogleAnalytics_setScreenName("Get Music - Top Songs");
								break;
							case 1:
								Next.setText(getResources().getString(R.string.title_top_albums));
								Activity_Tab_Store_Collection.g_i_position=0;
								BrowserTopAlbumsView.loadList(1);
								BrowserTopAlbumsView.UpdateColors();
								Common.iStore_Current = 1;
								mApp.GoogleAnalytics_setScreenName("Get Music - Top Albums");
								break;
							case 2:
								Next.setText(getResources().getString(R.string.title_new_releases));
								Activity_Tab_Store_Collection.g_i_position=0;
								BrowserNewReleasesView.loadList(2);
								BrowserNewReleasesView.UpdateColors();
								Common.iStore_Current = 2;
								mApp.GoogleAnalytics_setScreenName("Get Music - New Releases");
								break;
							case 3:
								Next.setText(getResources().getString(R.string.title_genres));
								Activity_Tab_Store_Genres.g_i_position=0;
								BrowserGenresView.loadList();
								BrowserGenresView.UpdateColors();
								Common.iStore_Current = 4;
								mApp.GoogleAnalytics_setScreenName("Get Music - Genres");
								break;
							case 4:
								String s = Common.g_ST_UserGroup.trim().equals("") || Common.g_ST_UserGroup.trim().equalsIgnoreCase("none") ? getResources().getString(R.string.title_top_downloads) : getResources().getString(R.string.title_top_downloads) + "-" + Common.g_ST_UserGroup;
								Next.setText(s);
								Activity_Tab_Store_Track.g_i_position=0;
								BrowserTopDownloadsView.loadList(4);
								BrowserTopDownloadsView.UpdateColors();
								Common.iStore_Current = 5;
								mApp.GoogleAnalytics_setScreenName("Get Music - Top Downloads");
								break;
							case 5:
								Next.setText(Common.g_ST_UserGroup.trim().equals("") || Common.g_ST_UserGroup.trim().equalsIgnoreCase("none") ? getResources().getString(R.string.title_top_plays) : getResources().getString(R.string.title_top_plays) + " - " + Common.g_ST_UserGroup);
								Activity_Tab_Store_Track.g_i_position=0;
								BrowserTopPlaysView.loadList(5);
								BrowserTopPlaysView.UpdateColors();
								Common.iStore_Current = 6;
								mApp.GoogleAnalytics_setScreenName("Get Music - Top Plays");
								break;
							}

							// Recolored after the switch so the toggle and header match the new
							// screen.
							updateColors();

							// Shown last, once the new screen's list and title are set.
							flippy.setDisplayedChild(screen_switcher);
						}
					});
				} else {
					mApp.NoInternetWarning();
				}

			}
		});
		// The root is kept in mRelateiveLayout too, so the static helpers can reach it later.
		return mRelateiveLayout;
	}

	//================== autocomplete suggestion start===============================================================================
	private final String[] SEARCH_SUGGESTION_CURSOR_COLUMNS = { 
			BaseColumns._ID,
			SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_TEXT_2 
	};

	/**
	 * Null until the first suggestion reply arrives; later replies refill it instead of building a
	 * new one.
	 */
	private SearchSuggestionAdapter mSearchSuggestionAdapter;

	/**
	 * Sends the query to the public web suggestion service through the shared Volley queue and, on
	 * a reply shaped as a two-element JSON array, turns the strings in its second element into
	 * cursor rows. Blank or space-only queries send nothing and leave earlier suggestions in
	 * place. Each reply that arrives replaces the adapter's contents.
	 */
	private void updateSearchSuggestion(String query) {
		if (!query.trim().isEmpty()) {
			final MatrixCursor cursor = new MatrixCursor(SEARCH_SUGGESTION_CURSOR_COLUMNS);
			try {
				// The query is URL-encoded as UTF-8, so "a b" is sent as "a+b".
				String s = "http://suggestqueries.google.com/complete/search?q=" + URLEncoder.encode(query, "utf-8") + "&client=firefox&hl=en&ds=yt";
				StringRequest req = new StringRequest(s, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONArray obj1 =  new JSONArray(response);
							// Expects [query, [s1, s2, ...]] and ignores any other length;
							// ["ab",["ab one","ab two"]] gives rows (1, ab one, SG) and (2, ab
							// two, SG), with ids starting at 1.
							if (obj1.length() == 2) {
								JSONArray obj2 = (JSONArray) obj1.get(1);
								for (int i = 0; i < obj2.length(); i++) {
									cursor.addRow(new String[]{ "" + (i + 1), obj2.get(i).toString(), "SG" });
								}

								if (mSearchSuggestionAdapter == null) {
									mSearchSuggestionAdapter = new SearchSuggestionAdapter(m_CNT_Context, cursor);
								} else {
									mSearchSuggestionAdapter.refill(cursor);
								}
								// Set on every reply, so the search view always uses the current
								// adapter.
								searchView.setSuggestionsAdapter(mSearchSuggestionAdapter);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// Network errors are ignored, so the earlier suggestions stay shown.
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
				Common.mRequestQueue.add(req);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	//================== autocomplete suggestion end===============================================================================

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {	
			switch (screen_switcher){
			case 0:mApp.GoogleAnalytics_setScreenName("Get Music - Top Songs");break;
			case 1:mApp.GoogleAnalytics_setScreenName("Get Music - Top Albums");break;
			case 2:mApp.GoogleAnalytics_setScreenName("Get Music - New Releases");break;
			case 3:mApp.GoogleAnalytics_setScreenName("Get Music - Genres");break;
			case 4:mApp.GoogleAnalytics_setScreenName("Get Music - Top Downloads");break;
			case 5:mApp.GoogleAnalytics_setScreenName("Get Music - Top Plays");break;
			}
		}
	}

	/**
	 * Full refresh on every return to the tab: restarts timing, closes search, restores tile or
	 * list, reloads the active screen and sets its title, Common.iStore_Current and analytics
	 * screen name, then recolors and shows it.
	 */
	@Override
	public void onResume() {
		super.onResume();

		m_enter_time = System.currentTimeMillis();
		m_enter_time_list_grid = m_enter_time; // for initial
		searchView.clearFocus();
		searchView.clearFocus();
		Next.setVisibility(View.VISIBLE);
		List.setVisibility(View.VISIBLE);
		switch (screen_switcher){
		case 0:
			flippy_song.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
			break;
		case 1:
			flippy_albums.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
			break;
		case 2:
			flippy_releases.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
			break;
		case 3:
			flippy_playlists.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
			break;
		case 4:
			flippy_topdownloads.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
			break;
		case 5:
			flippy_topplays.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
			break;
		}
		m_LV_Indexer.setVisibility(View.GONE);

		// As in update(), the span was just restarted, so this reports only after a full second.
		onMixapanelDurationChanged();

		mApp.getDBAccessHelper().dbColors.getDefaultColor();
		switch (screen_switcher){
		case 0:
			Next.setText(getResources().getString(R.string.title_top_songs));
			BrowserTopSongsView.loadList(0);
			BrowserTopSongsView.UpdateColors();
			Common.iStore_Current = 0;
			mApp.GoogleAnalytics_setScreenName("Get Music - Top Songs");
			break;
		case 1:
			Next.setText(getResources().getString(R.string.title_top_albums));
			BrowserTopAlbumsView.loadList(1);
			BrowserTopAlbumsView.UpdateColors();
			Common.iStore_Current = 1;
			mApp.GoogleAnalytics_setScreenName("Get Music - Top Albums");
			break;
		case 2:
			Next.setText(getResources().getString(R.string.title_new_releases));
			BrowserNewReleasesView.loadList(2);
			BrowserNewReleasesView.UpdateColors();
			Common.iStore_Current = 2;
			mApp.GoogleAnalytics_setScreenName("Get Music - New Releases");
			break;
		case 3:
			Next.setText(getResources().getString(R.string.title_genres));
			BrowserGenresView.loadList();
			BrowserGenresView.UpdateColors();
			Common.iStore_Current = 4;
			mApp.GoogleAnalytics_setScreenName("Get Music - Genres");
			break;
		case 4:
			Next.setText(!Common.g_ST_UserGroup.trim().equals("") && !Common.g_ST_UserGroup.trim().equalsIgnoreCase("none") ? getResources().getString(R.string.title_top_downloads) + " - " + Common.g_ST_UserGroup :getResources().getString(R.string.title_top_downloads));
			BrowserTopDownloadsView.loadList(4);
			BrowserTopDownloadsView.UpdateColors();
			Common.iStore_Current = 5;
			mApp.GoogleAnalytics_setScreenName("Get Music - Top Downloads");
			break;
		case 5:
			Next.setText(!Common.g_ST_UserGroup.trim().equals("") && !Common.g_ST_UserGroup.trim().equalsIgnoreCase("none") ? getResources().getString(R.string.title_top_plays) + " - " + Common.g_ST_UserGroup :getResources().getString(R.string.title_top_plays));
			BrowserTopPlaysView.loadList(5);
			BrowserTopPlaysView.UpdateColors();
			Common.iStore_Current = 6;
			mApp.GoogleAnalytics_setScreenName("Get Music - Top Plays");
			break;
		}
		updateColors();
		flippy.setDisplayedChild(screen_switcher);
	}

	/**
	 * Stops the banner loop before the fragment stops so no reload fires in the background; in
	 * this class only turn_on_ad_mode calls updateAd to start it again.
	 */
	@Override
	public void onStop() {
		UpdateAd.removeCallbacks(mUpdateAdTask);
		super.onStop();
		// The pending span is reported only while an activity is on the stack and the app still
		// counts as visible.
		if(Common.iCurrentActivity.size()>0 && Common.activityVisible) onMixapanelDurationChanged();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Array adapter for the picker and shuffle dialogs. Rows come from topic_row through
	 * ViewHolder, so the layout ids passed to the superclass are not used for them; each row shows
	 * the app's menu font in the background color on the given color.
	 */
	class DialogBoxAdapter extends ArrayAdapter<String>
	{
		int m_color;
		public DialogBoxAdapter(Context context, int resource, int textViewResourceId, String[] a_items, int a_color) {
			super(context, resource, textViewResourceId);
			m_color = a_color;
			// Items are added one by one into the adapter's own list; the caller's array is not
			// kept.
			for (String a_item : a_items) {add(a_item);}
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row's holder when there is one, otherwise inflates a new row.
			ViewHolder vh = ViewHolder.get(convertView, parent);
			String chartItem = getItem(position);
			vh.title.setTypeface(Common.FC_MENU_RIGHT_FONT);
			vh.title.setTextColor(Common.FC_BACKGROUND_COLOR);
			vh.title.setText(chartItem);
			vh.root.setBackgroundColor(m_color);
			return vh.root;
		}
	}

	/**
	 * Inflates one topic_row and stores itself as that row's tag, so a recycled row finds its
	 * title without another findViewById.
	 */
	private static class ViewHolder {
		public final TextView title;
		public final View root;

		private ViewHolder(ViewGroup parent) {
			root = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_row, parent, false);
			root.setTag(this);
			title = (TextView) root.findViewById(R.id.childname);
		}

		public static ViewHolder get(View convertView, ViewGroup parent) {
			// Any convertView must be a row made here; the cast relies on its tag being a
			// ViewHolder.
			return convertView == null ? new ViewHolder(parent) : (ViewHolder) convertView.getTag();
		}
	}

}
