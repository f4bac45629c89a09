/*
 * Shows one friend's shared playlists as swipe-free pages inside a ViewFlipper, with one
 * Activity_Tab_Friend_Tab_Store_Songs controller per playlist whose share flag is "1" and status
 * is "ready". onCreateView reads the friend data from the arguments, filters the playlists, and
 * builds one page per match. The Next button then steps through the pages, and a long press opens
 * a picker dialog. Search events go to the current page, while typed text also fetches suggestions
 * over Volley. The static screen_switcher indexes BrowserTopSongsView, flippy_song and
 * m_L_PlayLists in step. A static Handler loop reloads a banner ad every 30 s and credits coins,
 * and Mixpanel timers record time spent in tile or list mode.
 */
package com.quaranix.trebel;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.quaranix.trebel.utils.MediaItem;
import com.quaranix.trebel.utils.friendInfo;
import com.quaranix.trebel.utils.listadapters.SearchSuggestionAdapter;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Registers itself as the SearchView's query and close listener, so search events arrive here
 * before being forwarded to the current page.
 */
public class Activity_Tab_Friend_Tab_Store extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

	/**
	 * Holds one page controller per filtered playlist. Index i here matches flippy_song index i,
	 * m_L_PlayLists index i and child i of flippy.
	 */
	public List<Activity_Tab_Friend_Tab_Store_Songs> BrowserTopSongsView = new ArrayList<Activity_Tab_Friend_Tab_Store_Songs>();
	/**
	 * Several views and the context are static so the static ad methods and the Runnable can reach
	 * them. Each onCreateView overwrites them.
	 */
	public static SearchView searchView;
	private Button Next;
	private static Context m_CNT_Context;
	static Common mApp;
	/**
	 * Holds an index into the filtered playlist lists, not the raw position in the friend's full
	 * playlist list.
	 */
	public static int screen_switcher = 0;
	/**
	 * These page counters are reset to 1 whenever the fragment is created with arguments.
	 */
	public static int m_int_TopSongsPageLoadNumber = 1;
	public static int m_int_ArtistPageLoadNumber = 1;
	public static int m_int_NewReleasesPageLoadNumber = 1;
	private ToggleButton List;
	private ViewFlipper flippy;
	static ListView m_LV_Indexer;
	static RelativeLayout mRelateiveLayout;
	public static PublisherAdView adView;
	static LinearLayout smallAdv;

	/**
	 * Drives mUpdateAdTask. updateAd and onStop add and remove its callbacks.
	 */
	public static Handler UpdateAd = new Handler();

	/**
	 * Holds the start time in milliseconds of the current tile/list interval. At 0,
	 * onMixapanelDurationChanged logs nothing.
	 */
	static long m_enter_time_list_grid = 0;
	/**
	 * Holds each page's inner flipper. Child 0 is shown in tile mode and child 1 in list mode,
	 * following the setDisplayedChild calls.
	 */
	static List<ViewFlipper> flippy_song = new ArrayList<ViewFlipper>();

	int mPlaylistRealPosition = 0;
	int mPlaylistPosition = 0;
	int mSelectedUserPosition = 0;
	String mUserId = "";
	private long m_enter_time = 0;
	private List<friendInfo> m_L_ListFriends = new ArrayList<friendInfo>();
	private List<HashMap<String, String>> m_L_PlayLists = new ArrayList<HashMap<String, String>>();
	private SearchSuggestionAdapter mSearchSuggestionAdapter;
	/**
	 * CursorAdapter-based suggestion adapters need the "_id" column. The two SearchManager columns
	 * carry the suggestion text and a tag.
	 */
	private final String[] SEARCH_SUGGESTION_CURSOR_COLUMNS = {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2};

	/**
	 * Needs mRelateiveLayout, m_CNT_Context and mApp to be set first, which onCreateView does
	 * before calling it. The banner size is converted from dp to pixels with the density: at
	 * density 2, 320x50 becomes 640x100.
	 */
	public static void turn_on_ad_mode() {
		smallAdv = (LinearLayout) mRelateiveLayout.findViewById(R.id.SmallAd);
		smallAdv.setVisibility(View.VISIBLE);
		adView = new PublisherAdView(m_CNT_Context);
		adView.setAdSizes(AdSize.BANNER);
		adView.setAdUnitId(m_CNT_Context.getString(R.string.dfp_banner_unit_id));
		AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(
				Math.round(AdSize.BANNER.getWidth() * Common.g_fDensity), Math.round(AdSize.BANNER.getHeight() * Common.g_fDensity));
		adView.setLayoutParams(params1);
		adView.setBackgroundResource(R.drawable.banner);
		// The banner loop loads it at once and every 30 s while the screen is shown
		updateAd();
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdLeftApplication() {
				adView.pause();
			}

			@Override
			public void onAdLoaded() {
				// Credits coins for a loaded banner only when both bonus dialogs exist and neither
				// is showing. If either dialog is null, nothing is credited.
				if (Common.g_bonus100Dialog != null && !Common.g_bonus100Dialog.isShowing() && Common.g_bonus1300Dialog != null
						&& !Common.g_bonus1300Dialog.isShowing()) {
					// The credit is g_dollarInCoins times g_bannerSmallCost, truncated to int by
					// the cast.
					mApp.AddPurchasedCoins((int) (Common.g_dollarInCoins * Common.g_bannerSmallCost), false);
					mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Small Banner", (int) (Common.g_dollarInCoins * Common.g_bannerSmallCost));
				}
			}

			@Override
			public void onAdOpened() {
				mApp.AddPurchasedCoins((int) (Common.g_dollarInCoins * Common.g_clickToWebCost), false);
				mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Small clicks", (int) (Common.g_dollarInCoins * Common.g_clickToWebCost));
			}
		});
		smallAdv.addView(adView);
	}

	/**
	 * Logs the whole seconds since m_enter_time_list_grid under the mode currently shown, then
	 * restarts the interval. An interval under one second is not logged and not reset, so it
	 * carries into the next call. For example, a start at 10,000 ms and a call at 12,500 ms log 2
	 * s.
	 */
	public static void onMixapanelDurationChanged() {
		if (m_enter_time_list_grid > 0) {
			int duration = (int) ((System.currentTimeMillis() - m_enter_time_list_grid) / 1000);
			if (duration > 0) {
				if (flippy_song.get(screen_switcher).getDisplayedChild() == 1) {
					mApp.Mixpanel_Analytics("Get Music - Top Songs", "Tile Mode", duration);
					m_enter_time_list_grid = System.currentTimeMillis();
				} else {
					mApp.Mixpanel_Analytics("Get Music - Top Songs", "List Mode", duration);
					m_enter_time_list_grid = System.currentTimeMillis();
				}
			}
		}
	}

	/**
	 * Removing before posting keeps at most one pending copy of the task, so repeated calls do not
	 * start parallel reload loops.
	 */
	public static void updateAd() {
		UpdateAd.removeCallbacks(mUpdateAdTask);
		UpdateAd.post(mUpdateAdTask);
	}

	static Runnable mUpdateAdTask = new Runnable() {
		public void run() {
			// Reloads only while this screen (20) is on top and the activity is visible.
			// Otherwise the loop still reschedules itself below.
			if (Common.iCurrentActivity.size() > 0 && Common.iCurrentActivity.peek() == 20 && Common.activityVisible) {
				if (Common.internetON()) {
					// The ad request object comes from Activity_Main. The ad loads only once both
					// that request and the banner view exist.
					if (Activity_Main.m_AD_Request != null && adView != null) {
						adView.loadAd(Activity_Main.m_AD_Request);
					}
				} else {
					if (adView != null) {
						// When offline, pending runs are cancelled and the banner is hidden. The
						// check below also skips rescheduling, so the loop stays stopped until
						// updateAd is called again, for example from onResume.
						UpdateAd.removeCallbacks(mUpdateAdTask);
						smallAdv.setVisibility(View.GONE);
					}
				}
			}
			// The loop reschedules itself every 30,000 ms, but only while online and not in
			// ad-free mode.
			if (Common.internetON() && !Common.g_adFreeMode) {
				UpdateAd.postDelayed(this, 30000L);
			}
		}
	};

	/**
	 * Forwards the menu choice to the page currently shown.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		BrowserTopSongsView.get(screen_switcher).onContextItemSelected(item);
		return super.onContextItemSelected(item);
	}

	/**
	 * Restores the Next button and view toggle and hides the side index list, then lets the
	 * current page react. Returning false leaves SearchView's default close behaviour in place.
	 */
	@Override
	public boolean onClose() {
		searchView.clearFocus();
		searchView.clearFocus();
		Next.setVisibility(FrameLayout.VISIBLE);
		List.setVisibility(FrameLayout.VISIBLE);
		m_LV_Indexer.setVisibility(ListView.GONE);
		BrowserTopSongsView.get(screen_switcher).onClose();
		return false;
	}

	/**
	 * Forwards every text change to the current page. Only non-empty text triggers a suggestion
	 * fetch. Returning false keeps SearchView's default handling.
	 */
	@Override
	public boolean onQueryTextChange(String newText) {
		m_LV_Indexer.setVisibility(ListView.GONE);
		BrowserTopSongsView.get(screen_switcher).onQueryTextChange(newText);
		if (!newText.equals("")) {
			updateSearchSuggestion(newText);
		}
		return false;
	}

	/**
	 * Takes focus off the search field before handing the submitted query to the current page.
	 */
	@Override
	public boolean onQueryTextSubmit(String query) {
		searchView.clearFocus();
		BrowserTopSongsView.get(screen_switcher).onQueryTextSubmit(query);
		return false;
	}

	/**
	 * The order matters: the context and mApp must be assigned before turn_on_ad_mode, whose setup
	 * and listener use them.
	 */
	@Override
	public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState) {
		mRelateiveLayout = (RelativeLayout) a_LI_Inflater.inflate(R.layout.activity_tab_view_sub, a_VG_Container, false);

		m_CNT_Context = getActivity();
		mApp = (Common) m_CNT_Context.getApplicationContext();
		setHasOptionsMenu(true);
		if (!Common.g_adFreeMode) {
			turn_on_ad_mode();
		}
		ImageButton mButton = (ImageButton) mRelateiveLayout.findViewById(R.id.button);
		mButton.setVisibility(View.INVISIBLE);
		ImageButton mButtonFilter = (ImageButton) mRelateiveLayout.findViewById(R.id.filter);
		mButtonFilter.setVisibility(View.INVISIBLE);
		searchView = (SearchView) mRelateiveLayout.findViewById(R.id.search);
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);

		// Looks up SearchView's internal platform views by resource name, because they have no
		// public accessors here.
		int searchIconCloseId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
		ImageView searchCloseIcon = (ImageView) searchView.findViewById(searchIconCloseId);

		Drawable myIconMag2 = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_close);
		Bitmap bitmap = ((BitmapDrawable) myIconMag2).getBitmap();
		// Scales the close icon to a 24x24 pixel bitmap. The cast requires t_close to load as a
		// BitmapDrawable.
		Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bitmap, 24, 24, true));
		searchCloseIcon.setImageDrawable(d);
		searchCloseIcon.setColorFilter(Common.FC_PRIMARY_COLOR);

		int searchIconId = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
		ImageView searchIcon = (ImageView) searchView.findViewById(searchIconId);
		Drawable myIcon1 = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_action_search);
		searchIcon.setImageDrawable(myIcon1);
		searchIcon.setColorFilter(Common.FC_PRIMARY_COLOR);

		int searchIconMagId = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
		ImageView searchMagIcon = (ImageView) searchView.findViewById(searchIconMagId);
		Drawable myIconMag1 = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_action_search);
		searchMagIcon.setImageDrawable(myIconMag1);
		searchMagIcon.setColorFilter(Common.FC_PRIMARY_COLOR);

		// id and search_text both resolve to the same platform text field, search_src_text.
		int id = getResources().getIdentifier("android:id/search_src_text", null, null);
		final AutoCompleteTextView search_text = (AutoCompleteTextView) searchView.findViewById(searchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null));
		search_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16); // By SP
		search_text.setGravity(android.view.Gravity.CENTER_VERTICAL | android.view.Gravity.LEFT);

		AutoCompleteTextView searchAutoCompleteTextView = (AutoCompleteTextView) searchView.findViewById(id);
		searchAutoCompleteTextView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
		searchView.setQueryHint("Enter Artist, Song, or Album");
		searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
			@Override
			public boolean onSuggestionSelect(int i) {
				return false;
			}

			@Override
			public boolean onSuggestionClick(int position) {
				// Reads the suggestion text from the adapter's cursor at the clicked row, puts it
				// into the field, then runs the normal submit path. Returning true marks the click
				// as handled.
				Cursor cursor = (Cursor) mSearchSuggestionAdapter.getItem(position);
				String m_String_SongQuery = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
				search_text.setText(m_String_SongQuery); // Complete text
				onQueryTextSubmit(m_String_SongQuery); // Emulate submit
				return true;
			}
		});

		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening the search hides the Next button and toggle and shows the side index
				// list, which the current page then fills. When offline, only a warning is shown.
				if (Common.internetON()) {
					searchView.clearFocus();
					Next.setVisibility(FrameLayout.GONE);
					List.setVisibility(FrameLayout.GONE);
					m_LV_Indexer.setVisibility(ListView.VISIBLE);
					m_LV_Indexer.setBackgroundColor(Common.FC_PRIMARY_COLOR);
					// Three identical grey stops make the gradient a flat 1-pixel divider line.
					int[] colors = {Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0")};
					m_LV_Indexer.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
					m_LV_Indexer.setDividerHeight(1);
					m_LV_Indexer.invalidate();
					BrowserTopSongsView.get(screen_switcher).onsearchclick(m_LV_Indexer);
				} else {
					mApp.NoInternetWarning();
				}
			}
		});

		flippy = (ViewFlipper) mRelateiveLayout.findViewById(R.id.view_flipper);

		flippy.removeAllViews();
		List = (ToggleButton) mRelateiveLayout.findViewById(R.id.buttonL);
		Next = (Button) mRelateiveLayout.findViewById(R.id.buttonName);
		// With no arguments the first page is shown and m_L_PlayLists stays empty.
		screen_switcher = 0;
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			mPlaylistPosition = bundle.getInt("playlist_position");
			mSelectedUserPosition = bundle.getInt("user_position");
			mUserId = bundle.getString("userId");
			m_L_ListFriends = MediaItem.getUsers(bundle.getString("m_L_ListFriends"), false, m_L_ListFriends);
			screen_switcher = mPlaylistPosition;
			// This label uses the raw playlist position from the unfiltered list. onResume later
			// resets it from m_L_PlayLists.
			Next.setText(m_L_ListFriends.get(mSelectedUserPosition).playLists.get(screen_switcher).get("name"));
			mPlaylistRealPosition = 0;
			Activity_Tab_Friend_Tab_Store.m_int_TopSongsPageLoadNumber = 1;
			Activity_Tab_Friend_Tab_Store.m_int_ArtistPageLoadNumber = 1;
			Activity_Tab_Friend_Tab_Store.m_int_NewReleasesPageLoadNumber = 1;
			m_L_PlayLists.clear();
			// Keep only shared playlists that are ready, mapping the selected position to its index among them
			for (int i = 0; i < m_L_ListFriends.get(mSelectedUserPosition).playLists.size(); i++) {
				// Calling equalsIgnoreCase needs every playlist map to contain "share" and
				// "status" keys.
				if (m_L_ListFriends.get(mSelectedUserPosition).playLists.get(i).get("share").equalsIgnoreCase("1")
						&& m_L_ListFriends.get(mSelectedUserPosition).playLists.get(i).get("status").equalsIgnoreCase("ready")) {
					// Example: with playlists [A ready and shared, B not shared, C ready and
					// shared] and playlist_position 2, C gets filtered index 1. That gives
					// screen_switcher = 1 and m_L_PlayLists = [A, C].
					if (mPlaylistPosition == i) {
						screen_switcher = mPlaylistRealPosition;
					}
					m_L_PlayLists.add(m_L_ListFriends.get(mSelectedUserPosition).playLists.get(i));
					mPlaylistRealPosition = mPlaylistRealPosition + 1;
				}
			}
		}
		m_LV_Indexer = (ListView) mRelateiveLayout.findViewById(R.id.sideIndex);
		Bundle otherBundle;
		// The static lists are cleared so pages from an earlier view instance do not remain beside
		// the new ones.
		flippy_song.clear();

		BrowserTopSongsView.clear();
		flippy.removeAllViews();
		// Each page gets the user position, its playlist ID and the raw friends string so it can
		// rebuild its own data. Adding pages in order keeps flippy child i paired with controller
		// i.
		for (int i = 0; i < m_L_PlayLists.size(); i++) {
			otherBundle = new Bundle();
			otherBundle.putInt("user_position", mSelectedUserPosition);
			otherBundle.putString("playlist_id", m_L_PlayLists.get(i).get("ID"));
			if (bundle != null && bundle.getString("m_L_ListFriends") != null) {
				otherBundle.putString("m_L_ListFriends", bundle.getString("m_L_ListFriends"));
			}
			flippy_song.add((ViewFlipper) View.inflate(m_CNT_Context, R.layout.list_flipper, null));
			Activity_Tab_Friend_Tab_Store_Songs atfss = new Activity_Tab_Friend_Tab_Store_Songs();
			atfss.Activity_Tab_Friend_Tab_Store_Songs_(m_CNT_Context, flippy_song.get(i), otherBundle);
			BrowserTopSongsView.add(atfss);
			flippy.addView(flippy_song.get(i));
		}
		// Flips the global tile mode regardless of isChecked and saves it to preferences. It logs
		// time spent in the old mode, then shows the other child of the current page's inner
		// flipper.
		List.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Common.g_TileViewMode = !Common.g_TileViewMode;
				Common.mSharedPreferences.edit().putBoolean("TileViewMode", Common.g_TileViewMode).apply();
				Activity_Tab_Friend_Tab_Store.onMixapanelDurationChanged();
				flippy_song.get(screen_switcher).showNext();
				updateColors();
			}
		});
		Common.iStore_Current = 0;
		// A long press lists the filtered playlist names in a dialog. The dialog is placed
		// top-centre with its y offset at the vertical middle of the header minus 5 px: a header
		// at y 200 and 80 px high gives y 235.
		Next.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (Common.internetON()) {
					List<HashMap<String, String>> playLists = m_L_PlayLists;
					String[] groupnamelist = new String[playLists.size()];
					for (int j = 0; j < playLists.size(); j++) {
						groupnamelist[j] = playLists.get(j).get("name");
					}
					View viewList = ((Activity) m_CNT_Context).getLayoutInflater().inflate(R.layout.dialog, null);
					ImageView pntik = (ImageView) viewList.findViewById(R.id.imageView1);
					pntik.setColorFilter(Common.FC_DETAIL_COLOR);
					viewList.setBackgroundColor(ContextCompat.getColor(m_CNT_Context, R.color.transparent));
					final Dialog dialogMarketList = new Dialog(m_CNT_Context);
					dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialogMarketList.setContentView(viewList);
					dialogMarketList.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
					WindowManager.LayoutParams wmlp = dialogMarketList.getWindow().getAttributes();
					wmlp.gravity = Gravity.TOP | Gravity.CENTER;
					wmlp.x = 0;
					RelativeLayout oval = (RelativeLayout) mRelateiveLayout.findViewById(R.id.LL);
					int[] location = {0, 0};
					oval.getLocationOnScreen(location);
					wmlp.y = location[1] - 5 + oval.getHeight() / 2;
					dialogMarketList.show();
					ListView lvForDialog = (ListView) viewList.findViewById(R.id.listView);
					lvForDialog.setBackgroundColor(Common.FC_DETAIL_COLOR);
					DialogBoxAdapter adapter = new DialogBoxAdapter(m_CNT_Context, android.R.layout.simple_list_item_1, android.R.id.text1,
							groupnamelist, Common.FC_DETAIL_COLOR);
					lvForDialog.setAdapter(adapter);
					lvForDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Before switching, the interval for the old page is logged and the
							// timers restart. The chosen page is then shown in the current mode,
							// loaded, recoloured and displayed in the outer flipper.
							onMixapanelDurationChanged();
							dialogMarketList.dismiss();
							m_enter_time = System.currentTimeMillis();
							m_enter_time_list_grid = m_enter_time;
							screen_switcher = position;
							flippy_song.get(screen_switcher).setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
							Next.setText(m_L_PlayLists.get(screen_switcher).get("name"));
							BrowserTopSongsView.get(screen_switcher).loadList();
							BrowserTopSongsView.get(screen_switcher).UpdateColors();
							Common.iStore_Current = 0;
							updateColors();
							flippy.setDisplayedChild(screen_switcher);
						}
					});
				} else {
					mApp.NoInternetWarning();
				}
				// Returning true consumes the long press so the ordinary click handler does not
				// also run.
				return true;
			}
		});

		Next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Steps to the next page and wraps to 0 after the last: with 3 pages, index 2
				// becomes 3 and is reset to 0. ViewFlipper.showNext also wraps, so the outer child
				// stays matched to screen_switcher.
				if (Common.internetON()) {
					onMixapanelDurationChanged();
					m_enter_time = System.currentTimeMillis();
					m_enter_time_list_grid = m_enter_time;
					screen_switcher++;
					if (screen_switcher == BrowserTopSongsView.size()) {
						screen_switcher = 0;
					}
					flippy_song.get(screen_switcher).setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
					Next.setText(m_L_PlayLists.get(screen_switcher).get("name"));
					BrowserTopSongsView.get(screen_switcher).loadList();
					BrowserTopSongsView.get(screen_switcher).UpdateColors();
					Common.iStore_Current = 0;
					screen_switcher %= BrowserTopSongsView.size();
					updateColors();
					flippy.showNext();
				} else {
					mApp.NoInternetWarning();
				}
			}
		});
		return mRelateiveLayout;
	}

	/**
	 * Adds the items in the given order. Each row gets the dialog colour as its background and the
	 * theme background colour for its text.
	 */
	class DialogBoxAdapter extends ArrayAdapter<String> {
		int m_color;

		public DialogBoxAdapter(Context context, int resource, int textViewResourceId, String[] a_items, int a_color) {
			super(context, resource, textViewResourceId);
			m_color = a_color;
			for (String a_item : a_items) {
				add(a_item);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = ViewHolder.get(convertView, parent);
			String chartItem = getItem(position);
			vh.title.setTypeface(Common.FC_PRIMARY_FONT);
			vh.title.setTextColor(Common.FC_BACKGROUND_COLOR);
			vh.title.setText(chartItem);
			vh.root.setBackgroundColor(m_color);
			return vh.root;
		}
	}

	/**
	 * Recycles rows through the view tag, inflating a new row only when no convertView is
	 * supplied.
	 */
	private static class ViewHolder {
		public final View root;
		public final TextView title;

		private ViewHolder(ViewGroup parent) {
			this.root = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_row, parent, false);
			this.root.setTag(this);

			this.title = (TextView) root.findViewById(R.id.childname);
		}

		public static ViewHolder get(View convertView, ViewGroup parent) {
			return (null == convertView) ? new ViewHolder(parent) : (ViewHolder) convertView.getTag();
		}
	}

	/**
	 * Fetches completions from Google's suggest endpoint, whose firefox client returns a JSON
	 * array of the query and a list of suggestions. Only two-element replies are used. Each
	 * suggestion becomes a row with _id counting from 1, its text and the tag "SG". The adapter is
	 * created once and refilled after that. Failed requests are ignored, leaving earlier
	 * suggestions in place.
	 */
	private void updateSearchSuggestion(String query) {
		if (!query.trim().isEmpty()) {
			final MatrixCursor cursor = new MatrixCursor(SEARCH_SUGGESTION_CURSOR_COLUMNS);
			try {
				// URLEncoder encodes the query as UTF-8 form data, so "a b" is sent as "a+b".
				String uri = "http://suggestqueries.google.com/complete/search?q=" + URLEncoder.encode(query, "utf-8")
						+ "&client=firefox&hl=en&ds=yt";
				StringRequest req = new StringRequest(uri, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONArray obj1 = new JSONArray(response);
							if (obj1.length() == 2) {
								JSONArray obj2 = (JSONArray) obj1.get(1);
								for (int i = 0; i < obj2.length(); i++) {
									cursor.addRow(new String[]{"" + (i + 1), obj2.get(i).toString(), "SG"});
								}
								if (mSearchSuggestionAdapter == null) {
									mSearchSuggestionAdapter = new SearchSuggestionAdapter(m_CNT_Context, cursor);
								} else {
									mSearchSuggestionAdapter.refill(cursor);
								}
								searchView.setSuggestionsAdapter(mSearchSuggestionAdapter);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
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

	/**
	 * Reapplies the theme. The toggle drawable shows the grid image in tile mode and the list
	 * image otherwise, tinted with the primary colour.
	 */
	private void updateColors() {
		mApp.updateSherlockTop(true, getResources().getString(R.string.title_get_music), "");

		mRelateiveLayout.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		Drawable myToggleButton;
		if (Common.g_TileViewMode) {
			myToggleButton = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_toggle_grid);
		} else {
			myToggleButton = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_toggle_list);
		}
		myToggleButton.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
		myToggleButton.setAlpha(255);
		List.setBackgroundDrawable(myToggleButton);
		Next.setTypeface(Common.FC_PRIMARY_FONT);
		Next.setTextColor(Common.FC_PRIMARY_COLOR);

		int searchIconId = searchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
		ImageView searchIcon = (ImageView) searchView.findViewById(searchIconId);
		Drawable myIcon1 = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_action_search);
		searchIcon.setImageDrawable(myIcon1);
		searchIcon.setColorFilter(Common.FC_PRIMARY_COLOR);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each resume restarts the timers, resets the search UI, and shows, loads and recolours the
	 * current page. The banner is resumed and its reload loop restarted unless ad-free mode is on.
	 */
	@Override
	public void onResume() {
		super.onResume();
		m_enter_time = System.currentTimeMillis();
		m_enter_time_list_grid = m_enter_time;
		searchView.clearFocus();
		searchView.clearFocus();
		Next.setVisibility(FrameLayout.VISIBLE);
		List.setVisibility(FrameLayout.VISIBLE);
		m_LV_Indexer.setVisibility(ListView.GONE);
		onMixapanelDurationChanged();
		mApp.getDBAccessHelper().dbColors.getDefaultColor();
		// Child 0 is the tile view and child 1 the list view, chosen from the saved global mode.
		flippy_song.get(screen_switcher).setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
		Next.setText(m_L_PlayLists.get(screen_switcher).get("name"));
		BrowserTopSongsView.get(screen_switcher).loadList();
		BrowserTopSongsView.get(screen_switcher).UpdateColors();
		Common.iStore_Current = 0;
		updateColors();
		flippy.setDisplayedChild(screen_switcher);
		mApp.GoogleAnalytics_setScreenName("People - Playlist");
		if (!Common.g_adFreeMode && adView != null) {
			adView.resume();
			updateAd();
		}
	}

	/**
	 * Stops the ad loop before the fragment stops. The final interval is logged only while an
	 * activity is still tracked and visible.
	 */
	@Override
	public void onStop() {
		UpdateAd.removeCallbacks(mUpdateAdTask);
		super.onStop();
		if (Common.iCurrentActivity.size() > 0 && Common.activityVisible) {
			onMixapanelDurationChanged();
		}
	}
}
