/*
 * Drives a music library screen whose outer ViewFlipper holds five pages: playlists, artists,
 * albums, genres and all songs. The static index screen_switcher (0 to 4) picks the page, and the
 * drop-down dialog, search callbacks, context menu and grid/list toggle all branch on it and
 * forward to that page's browser object. Views and browsers sit in static fields filled by
 * onCreateView, so the static helpers update() and updateColors() only work after it has run. A
 * self-rescheduling Handler task refreshes the banner every 30 seconds, and time spent in each
 * page's tile or list mode goes to analytics when the mode or page changes, or when the fragment
 * stops.
 */
package com.quaranix.trebel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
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
import android.view.MotionEvent;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.quaranix.trebel.utils.player.Utils.Common;

public class Activity_Tab_Playlists extends Fragment implements SearchView.OnQueryTextListener,
        SearchView.OnCloseListener {
    // For my music drop down
    private static ImageView mTitlePntik;
    /**
     * Index of the shown page: 0 playlists, 1 artists, 2 albums, 3 genres, 4 all songs. It matches
     * both the order the pages are added to flippy and the row order of the drop-down list, so
     * setDisplayedChild(screen_switcher) and screen_switcher = position both work. onCreateView
     * overwrites the initial 4.
     */
    public static int screen_switcher = 4;
    /**
     * Start page for the next onCreateView. -1 means start on playlists; any other value becomes
     * both screen_switcher and Common.iUserLibrary_Current.
     */
    public static int screen_switcher_outside = -1;
    /**
     * Latest search text, kept by onQueryTextChange in a static field other classes can read.
     */
    public static String m_String_SongQuery = "";
    /**
     * Set to the hosting activity in onCreateView; the static methods and the banner task take
     * their resources and inflaters from it.
     */
    public static Context m_CNT_Context;
    /**
     * Outer flipper. Its child at index i is the page for screen_switcher == i.
     */
    private ViewFlipper flippy;
    /**
     * Grid/list toggle. Its checked state is never read; the mode lives in Common.g_TileViewMode.
     */
    private static ToggleButton List;
    private static Button Next;

    /**
     * Action button beside the title. updateColors gives it a download icon on all songs and a
     * different icon elsewhere, and its visibility also depends on whether the search view is
     * expanded.
     */
    private static ImageButton mButton;
    /**
     * Sort button. It is shown and given sort_by_listener only on the all songs page; on every
     * other page it is invisible with no touch listener.
     */
    private static ImageButton mButtonFilter;
    public static SearchView searchView;
    /**
     * Side list that appears while the search view is expanded and is handed to the current page's
     * onsearchclick.
     */
    private ListView m_LV_Indexer;

    /**
     * Each page's own two-child flipper, switched between its tile and list children by the
     * grid/list mode.
     */
    static ViewFlipper flippy_playlists;
    static ViewFlipper flippy_artists;
    static ViewFlipper flippy_albums;
    static ViewFlipper flippy_geres;
    static ViewFlipper flippy_song;
    /**
     * Root view inflated by onCreateView and returned as the fragment's view.
     */
    static RelativeLayout mRelateiveLayout = null;

    /**
     * Page browsers created in onCreateView. Only the playlist browser exists when onCreateView
     * returns; the other four are built by the task queued on the UI thread and are null until it
     * runs.
     */
    public static Activity_Tab_Playlists_Playlist BrowserPlaylistView;
    public static Activity_Tab_Playlists_Track BrowserTrackView;
    public static Activity_Tab_Playlists_Album BrowserAlbumView;
    public static Activity_Tab_Playlists_Artist BrowserArtistView;
    public static Activity_Tab_Playlists_Genres BrowserGenresView;

    private long m_enter_time = 0;
    /**
     * Start in milliseconds of the current tile/list period. While it is 0,
     * onMixapanelDurationChanged reports nothing; onResume, update() and page switches set it to
     * the current time.
     */
    static long m_enter_time_list_grid = 0;

    /**
     * Application object, cast to Common in onCreateView; null until then, which the banner task
     * checks.
     */
    static Common mApp;
    // ADV Part
    public static PublisherAdView adView;
    static LinearLayout smallAdv;
    /**
     * Carries mUpdateAdTask. updateAd, onStop and onDestroy remove pending posts through it.
     */
    public static Handler UpdateAd = new Handler();
    String[] moodgroupnamelist = { "All"
    };
    /**
     * Sort dialog kept in a field so its own choice listener can dismiss it.
     */
    AlertDialog levelDialog;

    /**
     * removeCallbacks runs before post, so repeated calls leave one pending pass instead of
     * starting parallel 30-second loops.
     */
    static public void updateAd() {
        UpdateAd.removeCallbacks(mUpdateAdTask);
        UpdateAd.post(mUpdateAdTask);
    }
    /**
     * One pass of the banner loop. It acts only when Common.iCurrentActivity is non-empty, its top
     * entry equals 2 and the activity is visible. Online it loads Activity_Main.m_AD_Request into
     * the banner. Offline it shows the offline banner and calls AddPurchasedCoins and the
     * spend/charge analytics call with the small banner amount.
     */
    static Runnable mUpdateAdTask = new Runnable() {
        public void run() {
            // The size check comes first so peek never runs on an empty collection.
            if ((Common.iCurrentActivity.size() > 0) && (Common.iCurrentActivity.peek() == 2)
                    && (Common.activityVisible)) {
                // mApp is null until onCreateView has run, so an early pass takes the else branch,
                // where mApp is used.
                if ((mApp != null) && (Common.internetON())) {
                    if ((Activity_Main.m_AD_Request != null) && (adView != null)) {
                        adView.loadAd(Activity_Main.m_AD_Request);
                    }
                } else {
                    if (adView != null) {
                        // The returned string is tried as a resource id. If it is not an integer,
                        // parseInt throws and the catch shows it as an image file instead.
                        String s_id = Activity_Main.getOfflineBanner("small");
                        try {
                            int id = Integer.parseInt(s_id);
                            adView.setBackgroundResource(id);
                        } catch (Exception e) {
                            // Most likely we have an absolute file path
                            ImageView btm = new ImageView(m_CNT_Context);
                            btm.setImageBitmap(BitmapFactory.decodeFile(s_id));
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                    new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.FILL_PARENT,
                                            LinearLayout.LayoutParams.FILL_PARENT));
                            btm.setLayoutParams(lp);
                            // the banner that the last offline run added gives way to this one
                            adView.removeView(adView.findViewWithTag("offline banner"));
                            btm.setTag("offline banner");
                            adView.addView(btm);
                        }

                        // The amount is g_dollarInCoins × g_bannerSmallCost truncated to int; for
                        // example 100 × 0.015 = 1.5 gives 1 coin. It is added on every offline
                        // pass, so once per 30 seconds while offline with the screen on top.
                        mApp.AddPurchasedCoins(
                                (int) (Common.g_dollarInCoins * Common.g_bannerSmallCost), false);
                        mApp.Mixpanel_Spend_OR_Charge_Coins(
                                "IAB Small Banner",
                                (int) (Common.g_dollarInCoins * Common.g_bannerSmallCost));
                    }
                }
            }
            // The task reposts itself after 30 000 ms even when the checks above failed, so
            // loading resumes once the screen is back on top. Only removeCallbacks or ad-free mode
            // ends the loop.
            if (!Common.g_adFreeMode)
                UpdateAd.postDelayed(this, 1000 * 30);
        }
    };

    /**
     * Reports whole seconds since m_enter_time_list_grid for the current page and mode, then
     * restarts the timer. For example, 95 400 ms gives 95. Integer division turns anything under
     * 1000 ms into 0. Then nothing is sent and the timer is not reset, so the short stretch is
     * added to the next report. The mode label follows the inner flipper: child 1 is reported as
     * "Tile Mode", any other child as "List Mode".
     */
    public static void onMixapanelDurationChanged() {
        if (m_enter_time_list_grid > 0) {
            int duration = (int) ((System.currentTimeMillis() - m_enter_time_list_grid) / 1000);
            if (duration > 0) {
                switch (screen_switcher) {
                    case 0:// 0: playlist
                        if (flippy_playlists.getDisplayedChild() == 1) {
                            mApp.Mixpanel_Analytics("My Music - Playlists", "Tile Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        } else {
                            mApp.Mixpanel_Analytics("My Music - Playlists", "List Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        }
                        break;
                    case 1:// 1: artist
                        if (flippy_artists.getDisplayedChild() == 1) {
                            mApp.Mixpanel_Analytics("My Music - Artists", "Tile Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        } else {
                            mApp.Mixpanel_Analytics("My Music - Artists", "List Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        }
                        break;
                    case 2:// 2: album
                        if (flippy_albums.getDisplayedChild() == 1) {
                            mApp.Mixpanel_Analytics("My Music - Albums", "Tile Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        } else {
                            mApp.Mixpanel_Analytics("My Music - Albums", "List Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        }
                        break;
                    case 3:// 3: genres
                        if (flippy_geres.getDisplayedChild() == 1) {
                            mApp.Mixpanel_Analytics("My Music - Genres", "Tile Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        } else {
                            mApp.Mixpanel_Analytics("My Music - Genres", "List Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        }
                        break;
                    case 4:// 4: all songs
                        if (flippy_song.getDisplayedChild() == 1) {
                            mApp.Mixpanel_Analytics("My Music - All Songs", "Tile Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        } else {
                            mApp.Mixpanel_Analytics("My Music - All Songs", "List Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Reapplies the theme colors from Common to the title bar, background, action, sort, toggle
     * and search icons. It reads screen_switcher and g_TileViewMode, so call it after changing
     * either. Every static view it touches must already be set by onCreateView.
     */
    private static void updateColors() {
        // The first argument to updateSherlockTop is false only when Common.iCurrentActivity holds
        // exactly one entry; it is true when the collection is null or has any other size.
        if (Common.iCurrentActivity == null || Common.iCurrentActivity.size() != 1)
            mApp.updateSherlockTop(true, (m_CNT_Context.getResources().getString(R.string.title_my_music)), "");
        else
            mApp.updateSherlockTop(false, (m_CNT_Context.getResources().getString(R.string.title_my_music)), "");
        mRelateiveLayout.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
        RelativeLayout oval = (RelativeLayout) mRelateiveLayout.findViewById(R.id.LL);

        oval.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
        // Tint the pointer of the drop-down dialog layout
        ImageView pntik = (ImageView) View.inflate(m_CNT_Context, R.layout.dialog, null)
                .findViewById(R.id.imageView1);
        pntik.setColorFilter(Common.FC_SECONDARY_COLOR);
        // setup the button
        Drawable myButton;
        // All songs (4) gets the download icon; the other pages get the "new" icon.
        if (screen_switcher == 4) // all songs
        {
            myButton = ContextCompat
                    .getDrawable(m_CNT_Context, R.drawable.t_ic_ab_download);
        } else {
            myButton = ContextCompat
                    .getDrawable(m_CNT_Context, R.drawable.t_ic_new);
        }
        if (myButton != null) {
            myButton.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
            mButton.setImageDrawable(myButton);
            // Enlarge the touch area of the button
            final View mButton_touchArea = (View) mButton.getParent();
            mButton_touchArea.post(new Runnable() {
                public void run() {
                    final Rect hitRect = new Rect();
                    mButton.getHitRect(hitRect);
                    hitRect.top += 20;
                    hitRect.bottom -= 20;
                    mButton_touchArea.setTouchDelegate(new TouchDelegate(hitRect, mButton));
                }
            });
        }
        Drawable myButtonFilter = ContextCompat
                .getDrawable(m_CNT_Context, R.drawable.t_ic_sort);
        if (myButtonFilter != null) {
            myButtonFilter.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
            mButtonFilter.setImageDrawable(myButtonFilter);
            final View mButtonFilter_touchArea = (View) mButtonFilter.getParent();
            mButtonFilter_touchArea.post(new Runnable() {
                public void run() {
                    final Rect hitRect = new Rect();
                    mButtonFilter.getHitRect(hitRect);
                    hitRect.top += 20;
                    hitRect.bottom -= 20;
                    mButtonFilter_touchArea.setTouchDelegate(new TouchDelegate(hitRect,
                            mButtonFilter));
                }
            });
        }
        Drawable myToggleButton;
        // setup toggle
        if (Common.g_TileViewMode) {
            myToggleButton = ContextCompat
                    .getDrawable(m_CNT_Context, R.drawable.t_toggle_grid);
        } else {
            myToggleButton = ContextCompat
                    .getDrawable(m_CNT_Context, R.drawable.t_toggle_list);
        }
        if (myToggleButton != null) {
            myToggleButton.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
            // On playlists (0) and genres (3) the toggle loses its listener and is drawn at alpha
            // 100 of 255, about 39 %, so it looks disabled. Other pages get listClickListener back
            // and full alpha 255.
            if (screen_switcher == 0 || screen_switcher == 3) {
                List.setOnCheckedChangeListener(null);
                myToggleButton.setAlpha(100);
            } else {
                List.setOnCheckedChangeListener(listClickListener);
                myToggleButton.setAlpha(255);
            }
        }
        List.setBackgroundDrawable(myToggleButton);
        // setup the text
        Next.setTypeface(Common.FC_PRIMARY_FONT);
        Next.setTextColor(Common.FC_PRIMARY_COLOR);
        // setup the search
        int searchIconId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_button", null, null);
        ImageView searchIcon = (ImageView) searchView.findViewById(searchIconId);
        Drawable myIcon1 = ContextCompat
                .getDrawable(m_CNT_Context, R.drawable.t_ic_action_search);
        searchIcon.setImageDrawable(myIcon1);
        searchIcon.setColorFilter(Common.FC_PRIMARY_COLOR);
    }

    /**
     * Resyncs the current page from outside: it restarts the mode timer, shows the inner child for
     * the saved mode (tile → 0, list → 1), sets the action button for the page and recolors. Of
     * the five browsers, only the playlist browser gets onResume_ here.
     */
    static public void update() {
        m_enter_time_list_grid = System.currentTimeMillis();
        switch (screen_switcher) {
            case 0:// 0: playlist
                flippy_playlists.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
                break;
            case 1:// 1: artist
                flippy_artists.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
                break;
            case 2:// 2: album
                flippy_albums.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
                break;
            case 3:// 3: Generes
                flippy_geres.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
                break;
            case 4:// 4: All Songs
                flippy_song.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
                break;
        }
        switch (screen_switcher) {
            case 0:// 0: playlist
                BrowserPlaylistView.onResume_();
                // The button shows only while the search view is collapsed. INVISIBLE rather than
                // GONE keeps its space in the layout while search is open.
                if (searchView.isIconified())
                    mButton.setVisibility(View.VISIBLE);
                else
                    mButton.setVisibility(View.INVISIBLE);
                break;
            case 1:// 1: artist
                mButton.setVisibility(View.GONE);
                break;
            case 2:// 2: album
                mButton.setVisibility(View.GONE);
                break;
            case 3:// 3: Generes
                mButton.setVisibility(View.GONE);
                break;
            case 4:// 4: All Songs
                if (searchView.isIconified())
                    mButton.setVisibility(View.VISIBLE);
                else
                    mButton.setVisibility(View.INVISIBLE);
                break;
        }
        updateColors();
    }

    /**
     * Fires when the grid/list toggle changes. Elapsed time is reported first, so it is booked
     * under the mode being left. Then the mode flag flips and is saved under "TileViewMode".
     * Because each inner flipper has two children, showNext alternates between them. The playlist
     * case does nothing because playlists never keep this listener.
     */
    static CompoundButton.OnCheckedChangeListener listClickListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            onMixapanelDurationChanged();
            // isChecked is ignored; each event inverts the stored flag, whatever the button's
            // state.
            Common.g_TileViewMode = !Common.g_TileViewMode;
            Common.mSharedPreferences.edit().putBoolean("TileViewMode", Common.g_TileViewMode)
                    .apply();

            switch (screen_switcher) {
                case 0:// 0: playlist
                    break;
                case 1:// 1: artist
                    flippy_artists.showNext();
                    break;
                case 2:// 2: album
                    flippy_albums.showNext();
                    break;
                case 3:// 3: Generes
                    flippy_geres.showNext();
                    break;
                case 4:// 4: All Songs
                    flippy_song.showNext();
                    break;
            }
            updateColors();
        }
    };

    /**
     * Sends the menu item to the current page's browser, ignores that browser's result and always
     * returns the superclass result.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (screen_switcher) {
            case 0:// 0: playlist
                BrowserPlaylistView.onContextItemSelected(item);
                break;
            case 1:// 1: artist
                BrowserArtistView.onContextItemSelected(item);
                break;
            case 2:// 2: album
                BrowserAlbumView.onContextItemSelected(item);
                break;
            case 3:// 3: Generes
                BrowserGenresView.onContextItemSelected(item);
                break;
            case 4:// 4: All Songs
                BrowserTrackView.onContextItemSelected(item);
                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Undoes the search-click layout: title button, toggle and pull-down pointer return and the
     * side list hides. The action button's visibility depends on the page. Returning false lets
     * SearchView collapse as usual.
     */
    @Override
    public boolean onClose() {
        searchView.clearFocus();
        Next.setVisibility(View.VISIBLE);
        List.setVisibility(View.VISIBLE);
        mTitlePntik.setVisibility(View.VISIBLE);
        m_LV_Indexer.setVisibility(View.GONE);

        switch (screen_switcher) {
            case 0:// 0: playlist
                mButton.setVisibility(View.VISIBLE);
                break;
            case 1:// 1: artist
                mButton.setVisibility(View.INVISIBLE);
                break;
            case 2:// 2: album
                mButton.setVisibility(View.INVISIBLE);
                break;
            case 3:// 3: Generes
                mButton.setVisibility(View.INVISIBLE);
                break;
            case 4:// 4: All Songs
                mButton.setVisibility(View.VISIBLE);
                mButtonFilter.setVisibility(View.VISIBLE);
                // On all songs, the value in Activity_Tab_Playlists_Track.mlastFilter is written
                // back to SORT_BY before initSongs rebuilds the list, so the rebuild reads it.
                mApp.getSharedPreferences().edit()
                        .putString("SORT_BY", Activity_Tab_Playlists_Track.mlastFilter).commit();
                Activity_Tab_Playlists_Track.initSongs();
                break;
        }

        return false;
    }

    /**
     * Runs on every keystroke. The text is stored, the side list and action button hide, and the
     * text goes to the current page's filter method. Returning false leaves SearchView's default
     * handling in place.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        m_String_SongQuery = newText;
        m_LV_Indexer.setVisibility(View.GONE);
        mButton.setVisibility(View.GONE);

        switch (screen_switcher) {
            case 0:// 0: playlist
                BrowserPlaylistView.onPlaylistQueryTextChange(newText);
                break;
            case 1:// 1: artist
                BrowserArtistView.onArtistQueryTextChange(newText);
                break;
            case 2:// 2: album
                BrowserAlbumView.onAlbumQueryTextChange(newText);
                break;
            case 3:// 3: Generes
                BrowserGenresView.onGenresQueryTextChange(newText);
                break;
            case 4:// 4: All Songs
                BrowserTrackView.onTrackQueryTextChange(newText);
                break;

        }
        return false;
    }

    /**
     * Clearing focus drops the keyboard. Returning false leaves SearchView to do its default
     * submit handling.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Hide input method
        searchView.clearFocus();
        return false;
    }

    @Override
    public void onActivityCreated(Bundle a_B_SavedInstanceState) {
        // No extra work happens here; everything is set up in onCreateView.
        super.onActivityCreated(a_B_SavedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters here. screen_switcher is set first because the title text, the toggle listener
     * and the final setDisplayedChild read it. The statics the listeners use (mButton, List, Next,
     * m_LV_Indexer) are assigned before any listener can fire. The playlist page is built inline;
     * the other four are built by a task queued on the UI thread.
     */
    @Override
    public View onCreateView(final LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container,
                             final Bundle a_B_SavedInstanceState) {
        // reset mainviewflipper to previous one when it is not -1
        if (screen_switcher_outside == -1) {
            // With no saved start page, the screen opens on playlists and mirrors index 0 into
            // Common.iUserLibrary_Current.
            screen_switcher = 0;
            Common.iUserLibrary_Current = 0;
        } else {
            screen_switcher = screen_switcher_outside;
            Common.iUserLibrary_Current = screen_switcher_outside;
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRelateiveLayout = (RelativeLayout) a_LI_Inflater.inflate(R.layout.activity_tab_view_sub,
                a_VG_Container, false);
        m_CNT_Context = getActivity();
        mApp = (Common) m_CNT_Context.getApplicationContext();
        setHasOptionsMenu(true);

        if (!Common.g_adFreeMode) {
            smallAdv = (LinearLayout) mRelateiveLayout.findViewById(R.id.SmallAd);
            smallAdv.setVisibility(View.VISIBLE);
            // Banner
            adView = new PublisherAdView(m_CNT_Context);
            adView.setAdSizes(com.google.android.gms.ads.AdSize.BANNER);
            adView.setAdUnitId(m_CNT_Context.getString(R.string.dfp_banner_unit_id));
            // Banner size in pixels is the dp size × g_fDensity, rounded. For a 320×50 dp banner
            // at density 2.0 that gives 640×100 px.
            AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(
                    Math.round(com.google.android.gms.ads.AdSize.BANNER.getWidth()
                            * Common.g_fDensity),
                    Math.round(com.google.android.gms.ads.AdSize.BANNER.getHeight()
                            * Common.g_fDensity));
            adView.setLayoutParams(params1);
            // This placeholder drawable stays behind the banner until an ad draws over it.
            adView.setBackgroundResource(R.drawable.banner);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // A loaded ad calls AddPurchasedCoins only when both bonus dialog fields are
                    // non-null and neither dialog is showing.
                    if ((Common.g_bonus100Dialog != null && !Common.g_bonus100Dialog.isShowing())
                            && (Common.g_bonus1300Dialog != null && !Common.g_bonus1300Dialog
                            .isShowing())) {
                        mApp.AddPurchasedCoins(
                                (int) (Common.g_dollarInCoins * Common.g_bannerSmallCost), false);
                        mApp.Mixpanel_Spend_OR_Charge_Coins(
                                "IAB Small Banner",
                                (int) (Common.g_dollarInCoins * Common.g_bannerSmallCost));
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdOpened() {
                    // Opening the ad calls AddPurchasedCoins with a different amount,
                    // g_dollarInCoins × g_clickToWebCost truncated to int, and logs it as small
                    // banner clicks.
                    mApp.AddPurchasedCoins((int) (Common.g_dollarInCoins * Common.g_clickToWebCost),
                            false);
                    mApp.Mixpanel_Spend_OR_Charge_Coins(
                            "IAB Small clicks",
                            (int) (Common.g_dollarInCoins * Common.g_clickToWebCost));
                }

                // The banner is paused once an ad click takes the user out of the app.
                @Override
                public void onAdLeftApplication() {
                    adView.pause();
                }
            });
            smallAdv.addView(adView);
            // The banner loop loads it (offline, the offline banner) while the screen is shown
            updateAd();
        }
        // For my music drop down
        mTitlePntik = (ImageView) mRelateiveLayout.findViewById(R.id.imageView2);
        Drawable myTitlePntik = ContextCompat
                .getDrawable(m_CNT_Context, R.drawable.t_ic_pulldown);
        if (myTitlePntik != null) {
            myTitlePntik.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
            mTitlePntik.setImageDrawable(myTitlePntik);

        }
        // Starting state: the action button is visible, and the sort button is hidden with no
        // touch listener until the all songs page is picked.
        mButton = (ImageButton) mRelateiveLayout.findViewById(R.id.button);
        mButton.setVisibility(View.VISIBLE);
        mButtonFilter = (ImageButton) mRelateiveLayout.findViewById(R.id.filter);
        mButtonFilter.setVisibility(View.INVISIBLE);
        mButtonFilter.setOnTouchListener(null);

        searchView = (SearchView) mRelateiveLayout.findViewById(R.id.search);
        // This fragment acts as both the query listener and the close listener, so
        // onQueryTextChange, onQueryTextSubmit and onClose below are its callbacks.
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        // The search text field also has no public id and is found by name, then set to 16 sp and
        // centered.
        AutoCompleteTextView search_text = (AutoCompleteTextView) searchView
                .findViewById(searchView.getContext().getResources()
                        .getIdentifier("android:id/search_src_text", null, null));
        search_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        search_text.setGravity(Gravity.CENTER);

        // Expanding search hides the title controls and shows the side list in the primary color
        // with a 1-pixel divider, then lets the current page fill the list through onsearchclick.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchView.clearFocus();

                mButton.setVisibility(View.GONE);
                Next.setVisibility(View.GONE);
                mTitlePntik.setVisibility(View.GONE);
                List.setVisibility(View.GONE);
                mButtonFilter.setVisibility(View.INVISIBLE);
                m_LV_Indexer.setVisibility(View.VISIBLE);
                m_LV_Indexer.setBackgroundColor(Common.FC_PRIMARY_COLOR);
                int[] colors = { Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"),
                        Color.parseColor("#c0c0c0") };
                m_LV_Indexer.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
                m_LV_Indexer.setDividerHeight(1);
                m_LV_Indexer.invalidate();

                switch (screen_switcher) {
                    case 0:// 0: playlist
                        BrowserPlaylistView.onsearchclick(m_LV_Indexer);
                        break;
                    case 1:// 1: artist
                        BrowserArtistView.onsearchclick(m_LV_Indexer);
                        break;
                    case 2:// 2: album
                        BrowserAlbumView.onsearchclick(m_LV_Indexer);
                        break;
                    case 3:// 3: Generes
                        BrowserGenresView.onsearchclick(m_LV_Indexer);
                        break;
                    case 4:// 4: All Songs
                        BrowserTrackView.onsearchclick(m_LV_Indexer);
                        break;
                }
            }
        });

        // The flipper is emptied so the five pages can be added in index order 0 to 4, which keeps
        // child index equal to screen_switcher.
        flippy = (ViewFlipper) mRelateiveLayout.findViewById(R.id.view_flipper);
        flippy.removeAllViews();

        List = (ToggleButton) mRelateiveLayout.findViewById(R.id.buttonL);
        Next = (Button) mRelateiveLayout.findViewById(R.id.buttonName);
        switch (screen_switcher) {
            case 0:// 0: playlist
                Next.setText(getResources().getString(R.string.title_playlists));
                break;
            case 1:// 1: artist
                Next.setText(getResources().getString(R.string.title_artists));
                break;
            case 2:// 2: album
                Next.setText(getResources().getString(R.string.title_albums));
                break;
            case 3:// 3: Generes
                Next.setText(getResources().getString(R.string.title_genres));
                break;
            case 4:// 4: All Songs
                Next.setText(getResources().getString(R.string.title_all_songs));
                break;
        }

        m_LV_Indexer = (ListView) mRelateiveLayout.findViewById(R.id.sideIndex);
        // The toggle gets its listener on every start page except playlists; updateColors may
        // later detach it again for genres.
        if (screen_switcher != 0)
            List.setOnCheckedChangeListener(listClickListener);

        // Until Common.mIsScanFinished is true, the title button only shows a toast. After that it
        // opens a drop-down under the title bar with one row per page, ordered like the
        // screen_switcher indices.
        Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Common.mIsScanFinished) {
                    Toast toast = Toast.makeText(m_CNT_Context,
                            "Playlist not ready yet. Try again later.", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    String[] groupnamelist = {
                            getResources().getString(R.string.title_playlists),
                            getResources().getString(R.string.title_artists),
                            getResources().getString(R.string.title_albums),
                            getResources().getString(R.string.title_genres),
                            getResources().getString(R.string.title_all_songs) };
                    LayoutInflater inflater = ((Activity) m_CNT_Context).getLayoutInflater();
                    View viewList = inflater.inflate(R.layout.dialog, null);
                    ImageView pntik = (ImageView) viewList.findViewById(R.id.imageView1);
                    pntik.setColorFilter(Common.FC_SECONDARY_COLOR);
                    viewList.setBackgroundColor(ContextCompat.getColor(m_CNT_Context,
                            R.color.transparent));

                    final Dialog dialogMarketList = new Dialog(m_CNT_Context);
                    // A dialog with no title and a transparent window shows just the inflated list
                    // layout.
                    dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogMarketList.setContentView(viewList);
                    dialogMarketList.getWindow().setBackgroundDrawable(
                            new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    WindowManager.LayoutParams wmlp = dialogMarketList.getWindow()
                            .getAttributes();
                    wmlp.gravity = Gravity.TOP | Gravity.CENTER;
                    wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    wmlp.x = 0;
                    wmlp.x = 0;
                    RelativeLayout oval = (RelativeLayout) mRelateiveLayout.findViewById(R.id.LL);
                    int[] location = new int[] { 0, 0 };
                    oval.getLocationOnScreen(location);
                    // The drop-down's top edge sits 24 px above the vertical middle of the title
                    // bar. For a bar whose top is at 200 px on screen and whose height is 96 px, y
                    // = 200 − 24 + 48 = 224.
                    wmlp.y = location[1] - 24 + (oval.getHeight() / 2);
                    dialogMarketList.show();

                    // The adapter is set after show(); this works because the list lives in
                    // viewList, which is already the dialog's content.
                    ListView lvForDialog = (ListView) viewList.findViewById(R.id.listView);
                    lvForDialog.setBackgroundColor(Common.FC_SECONDARY_COLOR);
                    DialogBoxAdapter adapter = new DialogBoxAdapter(m_CNT_Context,
                            android.R.layout.simple_list_item_1, android.R.id.text1, groupnamelist,
                            Common.FC_SECONDARY_COLOR);
                    lvForDialog.setAdapter(adapter);
                    lvForDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, final View view,
                                                final int position, long id) {
                            // The time on the old page is reported before screen_switcher changes,
                            // so it is booked under the page being left. The timer then restarts
                            // for the new page.
                            onMixapanelDurationChanged();
                            dialogMarketList.dismiss();
                            m_enter_time_list_grid = System.currentTimeMillis();
                            screen_switcher = position;
                            switch (screen_switcher) {
                                case 0:// 0: playlist
                                    // Playlists always shows child 0; the other pages follow the
                                    // saved mode.
                                    flippy_playlists.setDisplayedChild(0);
                                    break;
                                case 1:// 1: artist
                                    flippy_artists.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
                                    break;
                                case 2:// 2: album
                                    flippy_albums.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
                                    break;
                                case 3:// 3: Generes
                                    flippy_geres.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
                                    break;
                                case 4:// 4: All Songs
                                    flippy_song.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
                                    break;
                            }
                            mButton.setOnClickListener(null);
                            switch (screen_switcher) {
                                case 0:// 0: playlist
                                    Next.setText(getResources().getString(
                                            R.string.title_playlists));
                                    Common.iUserLibrary_Current = 0;
                                    if (searchView.isIconified())
                                        mButton.setVisibility(View.VISIBLE);
                                    else
                                        mButton.setVisibility(View.INVISIBLE);
                                    mButtonFilter.setOnTouchListener(null);
                                    mButtonFilter.setVisibility(View.INVISIBLE);
                                    BrowserPlaylistView.onResume_();
                                    mApp.GoogleAnalytics_setScreenName("My Music - Playlists");
                                    break;
                                case 1:// 1: artist
                                    Next.setText(getResources().getString(R.string.title_artists));
                                    Common.iUserLibrary_Current = 1;
                                    mButton.setVisibility(View.INVISIBLE);
                                    mButtonFilter.setOnTouchListener(null);
                                    mButtonFilter.setVisibility(View.INVISIBLE);
                                    mApp.GoogleAnalytics_setScreenName("My Music - Artists");
                                    break;
                                case 2:// 2: album
                                    Next.setText(getResources().getString(R.string.title_albums));
                                    Common.iUserLibrary_Current = 2;
                                    mButton.setVisibility(View.INVISIBLE);
                                    mButtonFilter.setOnTouchListener(null);
                                    mButtonFilter.setVisibility(View.INVISIBLE);
                                    mApp.GoogleAnalytics_setScreenName("My Music - Albums");
                                    break;
                                case 3:// 3: Generes
                                    Next.setText(getResources().getString(R.string.title_genres));
                                    Common.iUserLibrary_Current = 3;
                                    mButton.setVisibility(View.INVISIBLE);
                                    mButtonFilter.setOnTouchListener(null);
                                    mButtonFilter.setVisibility(View.INVISIBLE);
                                    mApp.GoogleAnalytics_setScreenName("My Music - Genres");
                                    break;
                                case 4:// 4: All Songs
                                    Next.setText(getResources().getString(R.string.title_all_songs));
                                    Common.iUserLibrary_Current = 4;
                                    BrowserTrackView.initSongs();
                                    if (searchView.isIconified())
                                        mButton.setVisibility(View.VISIBLE);
                                    else
                                        mButton.setVisibility(View.INVISIBLE);
                                    // Only the all songs page gets the sort listener and a visible
                                    // sort button; each other branch clears the listener and hides
                                    // it.
                                    mButtonFilter.setOnTouchListener(sort_by_listener);
                                    mButtonFilter.setVisibility(View.VISIBLE);
                                    mApp.GoogleAnalytics_setScreenName("My Music - All Songs");
                                    break;
                            }
                            // Recoloring runs after screen_switcher changes so the icons and
                            // toggle match the new page. The outer flipper switches last.
                            updateColors();
                            flippy.setDisplayedChild(screen_switcher);
                        }
                    });
                }
            }
        });

        mApp.customizeProgressDialog((Activity) Activity_Main.m_CNT_Context);

        // The playlist page is built inline, so onResume can use flippy_playlists and
        // BrowserPlaylistView as soon as this method returns.
        flippy_playlists = (ViewFlipper) LayoutInflater.from(m_CNT_Context).inflate(
                R.layout.list_flipper_library, null);
        BrowserPlaylistView = new Activity_Tab_Playlists_Playlist(m_CNT_Context, mButton, List,
                searchView, flippy_playlists, a_B_SavedInstanceState);
        flippy.addView(flippy_playlists);

        // Build the remaining pages on the UI thread
        new Thread(new Runnable() {
            // runOnUiThread is called from a separate thread, so the block is queued and runs
            // later on the main thread, after onCreateView has returned.
            public void run() {
                ((Activity) m_CNT_Context).runOnUiThread(new Runnable() {
                    public void run() {
                        flippy_artists = (ViewFlipper) LayoutInflater.from(m_CNT_Context).inflate(
                                R.layout.list_flipper_library, null);
                        BrowserArtistView = new Activity_Tab_Playlists_Artist(m_CNT_Context,
                                mButton, List, flippy_artists, a_B_SavedInstanceState);

                        flippy_albums = (ViewFlipper) LayoutInflater.from(m_CNT_Context).inflate(
                                R.layout.list_flipper_library, null);
                        BrowserAlbumView = new Activity_Tab_Playlists_Album(m_CNT_Context, mButton,
                                List, searchView, flippy_albums, a_B_SavedInstanceState);

                        flippy_geres = (ViewFlipper) LayoutInflater.from(m_CNT_Context).inflate(
                                R.layout.list_flipper_library, null);
                        BrowserGenresView = new Activity_Tab_Playlists_Genres(m_CNT_Context,
                                mButton, flippy_geres);

                        flippy_song = (ViewFlipper) LayoutInflater.from(m_CNT_Context).inflate(
                                R.layout.list_flipper_library, null);
                        BrowserTrackView = new Activity_Tab_Playlists_Track(m_CNT_Context, mButton,
                                flippy_song);

                        // Pages 1 to 4 are appended after the playlist page at index 0. Then the
                        // outer flipper jumps to the saved page, now that every index exists.
                        flippy.addView(flippy_artists);
                        flippy.addView(flippy_albums);
                        flippy.addView(flippy_geres);
                        flippy.addView(flippy_song);
                        flippy.setDisplayedChild(screen_switcher);
                    }
                });
            }
        }).start();


        return mRelateiveLayout;
    }

    @Override
    public void onDestroy() {
        // Remove Ad update
        UpdateAd.removeCallbacks(mUpdateAdTask);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Resumes the banner, restarts the mode timer, shows the current page's child, sets the
        // action button, names the analytics screen and recolors.
        super.onResume();
        if (adView != null)
            adView.resume();
        m_enter_time_list_grid = System.currentTimeMillis();
        // On a first creation the artist, album, genre and song pages are built by the task that
        // onCreateView posts, after this runs; that task shows the screen's page.
        switch (screen_switcher) {
            case 0:// 0: playlist
                flippy_playlists.setDisplayedChild(0);
                BrowserPlaylistView.onResume_();
                if (searchView.isIconified())
                    mButton.setVisibility(View.VISIBLE);
                else
                    mButton.setVisibility(View.INVISIBLE);
                mApp.GoogleAnalytics_setScreenName("My Music - Playlists");
                break;
            case 1:// 1: artist
                // The null checks cover the first resume, when this page's flipper has not been
                // built yet.
                if (flippy_artists != null)
                    flippy_artists.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
                mButton.setVisibility(View.INVISIBLE);
                mApp.GoogleAnalytics_setScreenName("My Music - Artists");
                break;
            case 2:// 2: album
                if (flippy_albums != null)
                    flippy_albums.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
                mButton.setVisibility(View.INVISIBLE);
                mApp.GoogleAnalytics_setScreenName("My Music - Albums");
                break;
            case 3:// 3: Generes
                if (flippy_geres != null)
                    flippy_geres.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
                mButton.setVisibility(View.INVISIBLE);
                mApp.GoogleAnalytics_setScreenName("My Music - Genres");
                break;
            case 4:// 4: All Songs
                if (flippy_song != null)
                    flippy_song.setDisplayedChild(Common.g_TileViewMode ? 0 : 1);
                BrowserTrackView.initSongs();
                if (searchView.isIconified())
                    mButton.setVisibility(View.VISIBLE);
                else
                    mButton.setVisibility(View.INVISIBLE);
                mApp.GoogleAnalytics_setScreenName("My Music - All Songs");
                break;
        }
        updateColors();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Remove Ad update
        UpdateAd.removeCallbacks(mUpdateAdTask);
        // Pending time is reported only when iCurrentActivity is non-empty and the activity counts
        // as visible.
        if ((Common.iCurrentActivity.size() > 0) && (Common.activityVisible)) {
            onMixapanelDurationChanged();
        }
        super.onStop();
    }

    /**
     * Sort control for the all songs page. On touch-down it opens a single-choice dialog; picking
     * an entry saves SORT_BY, rebuilds the song list and closes the dialog. Returning false leaves
     * the event unconsumed.
     */
    private View.OnTouchListener sort_by_listener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    CharSequence items[] = new CharSequence[] { " Title ", " Album ", " Artist ", " Last Downloaded"};
                    AlertDialog.Builder sort_by_dialog = new AlertDialog.Builder(m_CNT_Context);
                    sort_by_dialog.setTitle(m_CNT_Context.getResources()
                            .getString(R.string.sort_by));
                    // The preselected row follows SORT_BY, which defaults to "TITLE" and is
                    // compared ignoring case. Each test reads the preference again and at most one
                    // matches. An unknown value keeps row 0, Title.
                    int checked_item = 0;

                    if (mApp.getSharedPreferences().getString("SORT_BY", "TITLE")
                            .equalsIgnoreCase("TITLE"))
                        checked_item = 0;
                    if (mApp.getSharedPreferences().getString("SORT_BY", "TITLE")
                            .equalsIgnoreCase("ALBUM"))
                        checked_item = 1;
                    if (mApp.getSharedPreferences().getString("SORT_BY", "TITLE")
                            .equalsIgnoreCase("ARTIST"))
                        checked_item = 2;
                    if (mApp.getSharedPreferences().getString("SORT_BY", "TITLE")
                            .equalsIgnoreCase("LAST_DOWNLOADED"))
                        checked_item = 3;

                    sort_by_dialog.setSingleChoiceItems(items, checked_item,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int item) {
                                    // Row index maps to the stored key in the same order as items:
                                    // 0 TITLE, 1 ALBUM, 2 ARTIST, 3 LAST_DOWNLOADED. Any other
                                    // index writes nothing but still reloads.
                                    switch (item) {
                                        case 0:
                                            mApp.getSharedPreferences().edit()
                                                    .putString("SORT_BY", "TITLE").commit();
                                            break;
                                        case 1:
                                            mApp.getSharedPreferences().edit()
                                                    .putString("SORT_BY", "ALBUM").commit();
                                            break;
                                        case 2:
                                            mApp.getSharedPreferences().edit()
                                                    .putString("SORT_BY", "ARTIST").commit();
                                            break;
                                        case 3:
                                            mApp.getSharedPreferences().edit()
                                                    .putString("SORT_BY", "LAST_DOWNLOADED").commit();
                                            break;
                                        default:
                                            break;
                                    }
                                    // After the new key is saved, the song list is rebuilt and its
                                    // adapter is told the old data is invalid so the rows redraw.
                                    Activity_Tab_Playlists_Track.initSongs();
                                    Activity_Tab_Playlists_Track.m_LV_SongsList.invalidate();
                                    Activity_Tab_Playlists_Track.m_SongsAdapter.notifyDataSetInvalidated();
                                    levelDialog.dismiss();
                                }
                            });
                    levelDialog = sort_by_dialog.create();
                    levelDialog.show();
                    break;
                case MotionEvent.ACTION_UP:
                    // performClick on touch-up keeps click handling and accessibility events
                    // working for a view driven by a touch listener.
                    v.performClick();
                    break;
            }
            return false;
        }
    };

    /**
     * Row adapter for the page drop-down. The constructor adds the names one by one in array
     * order, which keeps row position equal to the page index. Each row uses the background color
     * as its text color over the color passed in.
     */
    class DialogBoxAdapter extends ArrayAdapter<String> {
        int m_color;

        public DialogBoxAdapter(Context context, int resource, int textViewResourceId,
                                String[] a_items, int a_color) {
            super(context, resource, textViewResourceId);
            m_color = a_color;
            for (String a_item : a_items) {
                add(a_item);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through ViewHolder, so each call only resets the font, colors and
            // text.
            final ViewHolder vh = ViewHolder.get(convertView, parent);
            String chartItem = getItem(position);
            vh.title.setTypeface(Common.FC_PRIMARY_FONT);
            vh.title.setTextColor(Common.FC_BACKGROUND_COLOR);
            vh.title.setText(chartItem);
            vh.root.setBackgroundColor(m_color);

            return vh.root;
        }
    }

    /**
     * Caches a row's title view in the row's tag. get() reuses that tag when convertView is given,
     * so convertView must be a row this class inflated.
     */
    private static class ViewHolder {
        public final View root;
        public final TextView title;

        private ViewHolder(ViewGroup parent) {
            // attachToRoot is false because the ListView adds the returned row to its parent
            // itself.
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_row, parent,
                    false/* don't attach to root */);
            root.setTag(this);
            title = (TextView) root.findViewById(R.id.childname);
        }

        public static ViewHolder get(View convertView, ViewGroup parent) {
            return (convertView == null) ? new ViewHolder(parent) : (ViewHolder) convertView
                    .getTag();
        }
    }
}
