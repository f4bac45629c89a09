/*
 * Drives a social discovery screen with five user lists, indexed 0 to 4, held in a ViewFlipper,
 * and lets the user pick a list, search it and narrow it with filters. onCreateView inflates the
 * layout, fills the static view fields and builds the five Activity_Tab_Friends_Campus
 * controllers. After that, onResume, update() and the list picker use screen_switcher both as the
 * flipper child index and as the switch key that reloads and recolors the matching list. Filter
 * choices from the pop-up dialogs go into the static m_filter map, where an empty string means the
 * filter is off, and each change reloads the active list. A Handler loop reloads a banner ad every
 * 30 seconds while ads are on, and time spent per list and display mode is sent to analytics.
 * Nearly all state is static, so whichever instance ran onCreateView last owns the shared views.
 */
package com.quaranix.trebel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.HashMap;

/**
 * Acts as the SearchView's submit and close listener; each callback forwards to the controller
 * chosen by screen_switcher.
 */
public class Activity_Tab_Friends extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener{
    /**
     * The five list controllers, created in onCreateView. screen_switcher 0 to 4 maps to Campus,
     * Followers, Following, Users and Near Me, in the order their flippers are added to flippy.
     */
    public static Activity_Tab_Friends_Campus BrowserCampusView;
    public static Activity_Tab_Friends_Campus BrowserNearMeView;
    public static Activity_Tab_Friends_Campus BrowserFollowingView;
    public static Activity_Tab_Friends_Campus BrowserFollowersView;
    public static Activity_Tab_Friends_Campus BrowserUsersView;
    /**
     * Index of the shown list, 0 to 4, used both as the flippy child index and as the list picker
     * position. It is -1 until set; at -1 no switch case matches, so nothing is loaded.
     */
    public static int screen_switcher=-1;
    public static SearchView searchView;
    /**
     * List is the tile/list toggle. Next shows the current list's name and opens the list picker
     * once onResume has set its listener. mButtonAddFilter opens filterDialog.
     */
    private static ToggleButton List;
    private static Button Next;
    private static ImageButton mButtonAddFilter;
    static RelativeLayout mRelateiveLayoutFilterButtons;
    /**
     * Parent of the five per-list flippers. When onMixapanelDurationChanged reads a per-list
     * flipper, child 1 counts as tile mode and any other child counts as list mode.
     */
    public static ViewFlipper flippy;
    static ViewFlipper flippy_albums,flippy_artists,flippy_playlists,flippy_campus,flippy_topdownloads;
    /**
     * One chip row per filter. A row is shown when filterDialog adds its filter and hidden again
     * by the row's close button.
     */
    private RelativeLayout m_LLMoods,m_LLGender,m_LLAge,m_LLCampus,m_LLDistance,m_LLMusicmates;
    static TextView m_tvMoods,m_tvMoodsFilter,m_tvGender,m_tvGenderFilter,m_tvAge,m_tvAgeFilter,m_tvDistance,m_tvDistanceFilter,m_tvCampus,m_tvCampusFilter;
    private static Button m_btnMoodsClose,m_btnGenderClose,m_btnAgeClose,m_btnDistanceClose,m_btnCampusClose;
    /**
     * Filter state shared by every instance and by any code that reads this public field. The keys
     * are moods, gender, agegroup, campus and distance, and an empty string means off. The dialogs
     * read the keys with get(...).isEmpty(), so every key must be present: onCreateView adds them
     * when the map is empty, and onDestroy resets them to empty strings rather than removing them.
     */
    public static HashMap<String, String> m_filter = new HashMap<>();
    /**
     * Host activity kept statically as a context; resources, drawables, dialogs and the ad view
     * all come from it.
     */
    private static Context m_CNT_Context;
    public static PublisherAdView adView;
    /**
     * Queue for the banner refresh loop; updateAd and onStop remove pending runs of mUpdateAdTask
     * from it.
     */
    public static Handler UpdateAd = new Handler();
    /**
     * Start time in ms of the current list/display-mode interval for analytics. A value of 0 means
     * no interval has started, and onMixapanelDurationChanged logs nothing then.
     */
    static long m_enter_time_list_grid = 0;
    /**
     * Application object cast to Common, used for coins, theme color filters, warnings and
     * analytics.
     */
    static Common mApp;
    static int t = 3000;
    /**
     * Root view of the fragment layout; the ad strip, header row and filter button are looked up
     * under it.
     */
    static RelativeLayout mRelateiveLayout;
    static LinearLayout smallAdv;
    private static long m_enter_time = 0;

    /**
     * Banner refresh loop. It loads a new ad only when the top of Common.iCurrentActivity is 3 and
     * the app is visible, and it hides the ad strip when offline. It reposts itself every 30,000
     * ms while online and not ad-free; once it stops, only updateAd starts it again.
     */
    static Runnable mUpdateAdTask = new Runnable() {
        public void run() {
            // The size check comes first so that peek is only called on a non-empty collection.
            if (Common.iCurrentActivity.size() > 0) {
                if (Common.iCurrentActivity.peek().intValue() == 3 && Common.activityVisible) {
                    if (Common.internetON()) {
                        // Both the shared ad request from Activity_Main and the ad view must
                        // exist, or this refresh is skipped.
                        if (Activity_Main.m_AD_Request != null && adView != null) {
                            adView.loadAd(Activity_Main.m_AD_Request);
                        }
                    } else {
                        if (adView != null) {
                            // Offline, pending runs are dropped and the ad strip is hidden; the
                            // repost check below then also fails, so the loop ends here.
                            UpdateAd.removeCallbacks(mUpdateAdTask);
                            smallAdv.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // The repost does not depend on the screen check above, so a refresh skipped because
            // another screen is on top still keeps the loop alive while online.
            if (Common.internetON() && !Common.g_adFreeMode) {
                UpdateAd.postDelayed(this, 30000);
            }
        }
    };

    /**
     * Builds a banner PublisherAdView, starts the refresh loop and adds the view into the SmallAd
     * container. It needs mRelateiveLayout, m_CNT_Context and mApp to be set first, which
     * onCreateView does before calling it. Each call creates a new ad view and adds it to the
     * container.
     */
    public static void turn_on_ad_mode() {
        smallAdv = (LinearLayout) mRelateiveLayout.findViewById(R.id.SmallAd);
        smallAdv.setVisibility(View.VISIBLE);

        adView = new PublisherAdView(m_CNT_Context);
        adView.setAdSizes(AdSize.BANNER);
        adView.setAdUnitId(m_CNT_Context.getString(R.string.dfp_banner_unit_id));
        // Banner size in pixels. AdSize.BANNER is 320x50 dp, so with Common.g_fDensity 2.0 this
        // gives 640x100; at density 1.5, Math.round gives 480x75.
        AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(Math.round(AdSize.BANNER.getWidth() * Common.g_fDensity), Math.round(AdSize.BANNER.getHeight() * Common.g_fDensity));

        adView.setLayoutParams(params1);
        adView.setBackgroundResource(R.drawable.banner);
        // The banner loop loads it at once and every 30 s while the screen is shown
        updateAd();

        // Ad callbacks credit coins: a load adds the banner amount, an open adds the click amount,
        // and each credit is also reported to analytics under its own label.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A load is credited only when both bonus dialogs exist and neither is showing; if
                // either dialog is null, no coins are added. The amount is truncated, so
                // g_dollarInCoins 100 times g_bannerSmallCost 0.015 gives 1.5, which becomes 1
                // coin.
                if (Common.g_bonus100Dialog != null && !Common.g_bonus100Dialog.isShowing() && Common.g_bonus1300Dialog != null && !Common.g_bonus1300Dialog.isShowing()) {
                    mApp.AddPurchasedCoins((int) (Common.g_dollarInCoins * Common.g_bannerSmallCost), false);
                    mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Small Banner", (int) (Common.g_dollarInCoins * Common.g_bannerSmallCost));
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
                // Opening the ad is credited whatever the bonus dialogs' state, with the same
                // truncation to int.
                mApp.AddPurchasedCoins((int) (Common.g_dollarInCoins * Common.g_clickToWebCost), false);
                mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Small clicks", (int) (Common.g_dollarInCoins * Common.g_clickToWebCost));
            }

            @Override
            public void onAdLeftApplication() {
                // The ad view is paused once the ad sends the user out of the app, and onResume
                // resumes it.
                adView.pause();
            }

            @Override
            public void onAdClosed() {
            }
        });

        // The ad view is attached only after its listener is set, so callbacks from the loop's
        // first load are already handled.
        smallAdv.addView(adView);
    }

    /**
     * Reports to analytics how many whole seconds were spent on the current list in its current
     * display mode, then restarts the interval. The picker calls it before switching lists, and
     * onStop calls it while the app is visible.
     */
    public static void onMixapanelDurationChanged(){
        if(m_enter_time_list_grid>0) {
            // Whole seconds, truncated: an interval entered at 10,000 ms and reported at 25,500 ms
            // gives 15.
            int duration = (int)((System.currentTimeMillis()-m_enter_time_list_grid)/1000);
            // Under one second nothing is logged and the start time is kept, so that short stretch
            // is added to the next report.
            if(duration>0){
                // Each case reads its own per-list flipper, reporting child 1 as Tile Mode and any
                // other child as List Mode. An index outside 0 to 4, such as -1, logs nothing and
                // leaves the start time unchanged.
                switch (screen_switcher){
                    case 0:
                        if(flippy_campus.getDisplayedChild()==1){
                            mApp.Mixpanel_Analytics("Discover - Campus", "Tile Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        }else{
                            mApp.Mixpanel_Analytics("Discover - Campus", "List Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        }
                        break;
                    case 1:
                        if(flippy_albums.getDisplayedChild()==1){
                            mApp.Mixpanel_Analytics("Discover - Followers", "Tile Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        }else{
                            mApp.Mixpanel_Analytics("Discover - Followers", "List Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        }
                        break;
                    case 2:
                        if(flippy_artists.getDisplayedChild()==1){
                            mApp.Mixpanel_Analytics("Discover - Following", "Tile Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        }else{
                            mApp.Mixpanel_Analytics("Discover - Following", "List Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        }
                        break;
                    case 3:
                        if(flippy_playlists.getDisplayedChild()==1){
                            mApp.Mixpanel_Analytics("Discover - Users", "Tile Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        }else{
                            mApp.Mixpanel_Analytics("Discover - Users", "List Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        }
                        break;
                    case 4:
                        if(flippy_topdownloads.getDisplayedChild()==1){
                            mApp.Mixpanel_Analytics("Discover - Near Me", "Tile Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        }else{
                            mApp.Mixpanel_Analytics("Discover - Near Me", "List Mode", duration);
                            m_enter_time_list_grid = System.currentTimeMillis();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Applies the current theme colors and fonts from Common to the header, the toggle, the search
     * icon and the filter chips. It touches every static view field, so it can run only after
     * onCreateView has found them all.
     */
    private static void updateColors() {
        mApp.updateSherlockTop(false, m_CNT_Context.getResources().getString(R.string.title_discover), "");
        mRelateiveLayout.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

        RelativeLayout oval        = (RelativeLayout) mRelateiveLayout.findViewById(R.id.LL);
        oval.setBackgroundColor(Common.FC_BACKGROUND_COLOR);

        ImageView mTitlePntik  = (ImageView) mRelateiveLayout.findViewById(R.id.imageView2);
        // ContextCompat.getDrawable may return null, so each drawable is tinted and set only when
        // present.
        Drawable myTitlePntik  = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_pulldown);
        if(myTitlePntik!=null) {
            myTitlePntik.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
            mTitlePntik.setImageDrawable(myTitlePntik);
        }
        Drawable myButton = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_filter);
        if(myButton!=null) {
            myButton.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
            mButtonAddFilter.setImageDrawable(myButton);
        }
        List. setBackgroundColor(Common.FC_PRIMARY_COLOR);
        Next. setTypeface(Common.FC_PRIMARY_FONT);
        Next. setTextColor(Common.FC_PRIMARY_COLOR);

        Drawable myToggleButton;
        // The toggle background follows Common.g_TileViewMode, showing the grid icon in tile mode
        // and the list icon otherwise, drawn at alpha 100 out of 255.
        if(Common.g_TileViewMode){
            myToggleButton = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_toggle_grid);
        }else{
            myToggleButton = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_toggle_list);
        }
        if(myToggleButton!=null) {
            myToggleButton.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
            myToggleButton.setAlpha(100);
        }
        List  .setBackgroundDrawable(myToggleButton);
        Next  .setTypeface(Common.FC_PRIMARY_FONT);
        Next  .setTextColor(Common.FC_PRIMARY_COLOR);

        //get search button icon
        int searchIconId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_button", null, null);
        // The search button is a framework-internal view, so its id is resolved by name at run
        // time rather than through R.
        ImageView searchIcon = (ImageView) searchView.findViewById(searchIconId);
        Drawable myIcon1 = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_action_search);
        searchIcon.setImageDrawable(myIcon1);
        searchIcon.setColorFilter(Common.FC_PRIMARY_COLOR);

        m_tvMoods.setTypeface(Common.FC_SECONDARY_FONT);
        m_tvMoodsFilter.setTypeface(Common.FC_SECONDARY_FONT);
        m_tvMoods.setTextColor(Common.FC_BACKGROUND_COLOR);
        m_tvMoodsFilter.setTextColor(Common.FC_BACKGROUND_COLOR);
        m_tvGender.setTypeface(Common.FC_SECONDARY_FONT);
        m_tvGenderFilter.setTypeface(Common.FC_SECONDARY_FONT);
        m_tvGender.setTextColor(Common.FC_BACKGROUND_COLOR);
        m_tvGenderFilter.setTextColor(Common.FC_BACKGROUND_COLOR);
        m_tvAge.setTypeface(Common.FC_SECONDARY_FONT);
        m_tvAgeFilter.setTypeface(Common.FC_SECONDARY_FONT);
        m_tvAge.setTextColor(Common.FC_BACKGROUND_COLOR);
        m_tvAgeFilter.setTextColor(Common.FC_BACKGROUND_COLOR);
        m_tvDistance.setTypeface(Common.FC_SECONDARY_FONT);
        m_tvDistanceFilter.setTypeface(Common.FC_SECONDARY_FONT);
        m_tvDistance.setTextColor(Common.FC_BACKGROUND_COLOR);
        m_tvDistanceFilter.setTextColor(Common.FC_BACKGROUND_COLOR);
        m_tvCampus.setTypeface(Common.FC_SECONDARY_FONT);
        m_tvCampusFilter.setTypeface(Common.FC_SECONDARY_FONT);
        m_tvCampus.setTextColor(Common.FC_BACKGROUND_COLOR);
        m_tvCampusFilter.setTextColor(Common.FC_BACKGROUND_COLOR);
        // One tinted close icon is loaded and set as the background of all five chip close
        // buttons.
        Drawable myButtonClose = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_close);
        if(myButtonClose!=null) {
            myButtonClose.setColorFilter(mApp.getColorFilter(Common.FC_BACKGROUND_COLOR));
            m_btnMoodsClose.setBackground(myButtonClose);
            m_btnGenderClose.setBackground(myButtonClose);
            m_btnAgeClose.setBackground(myButtonClose);
            m_btnDistanceClose.setBackground(myButtonClose);
            m_btnCampusClose.setBackground(myButtonClose);
        }
    }

    /**
     * Restarts the ad loop at once. Removing pending runs first keeps only one copy of
     * mUpdateAdTask queued, so repeated calls do not stack several 30-second loops.
     */
    public static void updateAd() {
        UpdateAd.removeCallbacks(mUpdateAdTask);
        UpdateAd.post(mUpdateAdTask);
    }

    /**
     * Static refresh for callers outside this instance. It restarts timing, clears search focus,
     * shows the header controls, resets the active list to child 0, then reloads and recolors it
     * before flipping to it. It needs Activity_Tab_Store.searchView to exist, since that view is
     * used here without the null check onResume makes.
     */
    public static void update(){
        //recordTime
        m_enter_time = System.currentTimeMillis();
        // Both timestamps restart so that the next duration report counts from now.
        m_enter_time_list_grid = m_enter_time;

        searchView. clearFocus();
        Activity_Tab_Store.searchView.clearFocus();
        Next.       setVisibility(View.VISIBLE);
        List.       setVisibility(View.VISIBLE);
        mButtonAddFilter.setVisibility(View.VISIBLE);

        mApp.getDBAccessHelper().dbColors.getDefaultColor();
        // The active list's own flipper returns to child 0, which the duration logger reports as
        // list mode.
        switch (screen_switcher) {
            case 0:
                flippy_campus.setDisplayedChild(0);
                break;
            case 1:
                flippy_albums.setDisplayedChild(0);
                break;
            case 2:
                flippy_artists.setDisplayedChild(0);
                break;
            case 3:
                flippy_playlists.setDisplayedChild(0);
                break;
            case 4:
                flippy_topdownloads.setDisplayedChild(0);
                break;
        }
        // Common.iFriends_Current is set to the same index, so Common always holds the active list
        // after a refresh with a valid index.
        switch (screen_switcher) {
            case 0:
                Next.setText(m_CNT_Context.getResources().getString(R.string.title_campus));
                BrowserCampusView.loadList();
                BrowserCampusView.UpdateColors();
                Common.iFriends_Current = 0;
                break;
            case 1:
                Next.setText(m_CNT_Context.getResources().getString(R.string.title_followers));
                BrowserFollowersView.loadList();
                BrowserFollowersView.UpdateColors();
                Common.iFriends_Current = 1;
                break;
            case 2:
                Next.setText(m_CNT_Context.getResources().getString(R.string.title_following));
                BrowserFollowingView.loadList();
                BrowserFollowingView.UpdateColors();
                Common.iFriends_Current = 2;
                break;
            case 3:
                Next.setText(m_CNT_Context.getResources().getString(R.string.title_users));
                BrowserUsersView.loadList();
                BrowserUsersView.UpdateColors();
                Common.iFriends_Current = 3;
                break;
            case 4:
                Next.setText(m_CNT_Context.getResources().getString(R.string.title_near_me));
                BrowserNearMeView.loadList();
                BrowserNearMeView.UpdateColors();
                Common.iFriends_Current = 4;
                break;
        }

        updateColors();
        // The flip comes last, so the list is shown only after it has been loaded and colored.
        flippy.setDisplayedChild(screen_switcher);
    }

    @Override public boolean onContextItemSelected(MenuItem aItem)
    {
        // Forwards the context menu choice to the active list and ignores its result; the return
        // value comes from the base Fragment.
        switch (screen_switcher) {
            case 0:
                BrowserCampusView.onContextItemSelected(aItem);
                break;
            case 1:
                BrowserFollowersView.onContextItemSelected(aItem);
                break;
            case 2:
                BrowserFollowingView.onContextItemSelected(aItem);
                break;
            case 3:
                BrowserUsersView.onContextItemSelected(aItem);
                break;
            case 4:
                BrowserNearMeView.onContextItemSelected(aItem);
                break;
        }
        return super.onContextItemSelected(aItem);
    }

    //============================= Search View =============================
    @Override public boolean onClose()
    {
        // Closing search shows the header controls again after the search click hid them, and
        // tells the active list to leave search mode. Returning false lets SearchView carry out
        // its default close.
        searchView.clearFocus();
        Activity_Tab_Store.searchView.clearFocus();
        Next.setVisibility(View.VISIBLE);
        List.setVisibility(View.VISIBLE);
        mButtonAddFilter.setVisibility(View.VISIBLE);
        switch (screen_switcher) {
            case 0:
                BrowserCampusView.onClose_();
                break;
            case 1:
                BrowserFollowersView.onClose_();
                break;
            case 2:
                BrowserFollowingView.onClose_();
                break;
            case 3:
                BrowserUsersView.onClose_();
                break;
            case 4:
                BrowserNearMeView.onClose_();
                break;
        }
        return false;
    }
    @Override public boolean onQueryTextChange(String newText)
    {
        switch (screen_switcher) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
        }
        return false;
    }
    @Override public boolean onQueryTextSubmit(String query) {
        // Focus is cleared before the query is handed to the active list. At an index outside 0 to
        // 4 the query is dropped. Returning false leaves the rest of the submit handling to
        // SearchView.
        searchView.clearFocus();
        switch (screen_switcher) {
            case 0:
                BrowserCampusView.onQueryTextSubmit_(query);
                break;
            case 1:
                BrowserFollowersView.onQueryTextSubmit_(query);
                break;
            case 2:
                BrowserFollowingView.onQueryTextSubmit_(query);
                break;
            case 3:
                BrowserUsersView.onQueryTextSubmit_(query);
                break;
            case 4:
                BrowserNearMeView.onQueryTextSubmit_(query);
                break;
        }
        return false;
    }
    //============================================================================

    //============================= Spinners =================================
    //Filter
    void filterDialog() {
        // Makes two passes over m_filter. The first counts the filters still off to size the
        // array; the second fills the array in a fixed order, so dialog positions cover only the
        // unused filters. Example: with gender and distance set, count is 3 and the list reads
        // moods, age group, campus.
        int count = 0;

        if (m_filter.get("moods").isEmpty()) {
                count += 1;
            }
        if (m_filter.get("gender").isEmpty()) {
                count += 1;
            }
        if (m_filter.get("agegroup").isEmpty()) {
                count += 1;
            }if (m_filter.get("campus").isEmpty()) {
                count += 1;
            }if (m_filter.get("distance").isEmpty()) {
                count += 1;
            }

        String[] groupnamelist = new String[count];
        int num = 0;
        if (m_filter.get("moods").isEmpty()) {
            groupnamelist[num] = m_CNT_Context.getResources().getString(R.string.filter_name_moods);
            num += 1;
        }
        if (m_filter.get("gender").isEmpty()) {
            groupnamelist[num] = m_CNT_Context.getResources().getString(R.string.filter_name_gender);
            num += 1;
        }
        if (m_filter.get("agegroup").isEmpty()) {
            groupnamelist[num] = m_CNT_Context.getResources().getString(R.string.filter_name_agegroup);
            num += 1;
        }
        if (m_filter.get("campus").isEmpty()) {
            groupnamelist[num] = m_CNT_Context.getResources().getString(R.string.filter_name_campus);
            num += 1;
        }
        if (m_filter.get("distance").isEmpty()) {
            // The last entry needs no num increment because nothing is added after it.
            groupnamelist[num] = m_CNT_Context.getResources().getString(R.string.filter_name_distance);
        }
        // The pop-up is a title-less dialog in a transparent window, pinned to the top and
        // stretched across the screen width.
        View viewList = View.inflate(m_CNT_Context, R.layout.dialog_1, null);

        ImageView pntik = (ImageView) viewList.findViewById(R.id.imageView1);
        pntik.setColorFilter(Common.FC_SECONDARY_COLOR);
        viewList.setBackgroundColor(ContextCompat.getColor(m_CNT_Context, R.color.transparent));
        final Dialog dialogMarketList = new Dialog(m_CNT_Context);
        dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMarketList.setContentView(viewList);
        dialogMarketList.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams wmlp = dialogMarketList.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.x = 0;
        ImageButton oval        = (ImageButton) mRelateiveLayout.findViewById(R.id.button);
        final int[] location = {0, 0};
        oval.getLocationOnScreen(location);
        // Offset from the top of the screen. With the filter button at y 300 and 48 px tall, y is
        // 300 - 25 + 24 = 299, near the button's middle.
        wmlp.y = location[1] - 25 + oval.getHeight()/2;
        dialogMarketList.show();
        ListView lvForDialog = (ListView) viewList.findViewById(R.id.listView);
        lvForDialog.setBackgroundColor(Common.FC_SECONDARY_COLOR);
        DialogBoxAdapter adapter = new DialogBoxAdapter(m_CNT_Context,android.R.layout.simple_list_item_1,android.R.id.text1,groupnamelist,Common.FC_SECONDARY_COLOR);
        lvForDialog.setAdapter( adapter) ;
        lvForDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialogMarketList.dismiss();
                // The clicked label is matched back to its filter by string comparison, because
                // positions shift with the number of unused filters. A newly added filter starts
                // with a default value (moods All, gender F, age <17, campus from
                // Common.g_ST_Campus, distance ASC), and its chip row is shown.
                if (groupnamelist[position].equals(m_CNT_Context.getResources().getString(R.string.filter_name_moods))){
                    m_filter.put("moods", "All");
                    m_LLMoods.setVisibility(View.VISIBLE);

                }
                if (groupnamelist[position].equals(m_CNT_Context.getResources().getString(R.string.filter_name_gender))){
                    m_filter.put("gender", "F");
                    m_LLGender.setVisibility(View.VISIBLE);
                }
                if (groupnamelist[position].equals(m_CNT_Context.getResources().getString(R.string.filter_name_agegroup))){
                    m_filter.put("agegroup", "<17");
                    m_LLAge.setVisibility(View.VISIBLE);
                }
                if (groupnamelist[position].equals(m_CNT_Context.getResources().getString(R.string.filter_name_campus))){
                    // The campus filter starts from the last picked campus, as the campus button does.
                    m_filter.put("campus", Common.g_ST_Campus);
                    m_LLCampus.setVisibility(View.VISIBLE);
                }
                if (groupnamelist[position].equals(m_CNT_Context.getResources().getString(R.string.filter_name_distance))) {
                    m_filter.put("distance", "ASC");
                    m_LLDistance.setVisibility(View.VISIBLE);
                }
                // Recounts after the choice. When all five filters are on there is nothing left to
                // add, so the add-filter button is hidden, and a chip close button shows it again.
                int count = 0;

                if (m_filter.get("moods").isEmpty()) {
                    count += 1;
                }
                if (m_filter.get("gender").isEmpty()) {
                    count += 1;
                }
                if (m_filter.get("agegroup").isEmpty()) {
                    count += 1;
                }if (m_filter.get("campus").isEmpty()) {
                    count += 1;
                }if (m_filter.get("distance").isEmpty()) {
                    count += 1;
                }
                if(count == 0){
                    //disable
                    mButtonAddFilter.setVisibility(View.GONE);

                }

                // Every chip row is recolored, hidden ones included, so a row that becomes visible
                // later already matches the theme.
                m_LLMoods.setBackgroundColor(Common.FC_SECONDARY_COLOR);
                m_LLGender.setBackgroundColor(Common.FC_SECONDARY_COLOR);
                m_LLAge.setBackgroundColor(Common.FC_SECONDARY_COLOR);
                m_LLCampus.setBackgroundColor(Common.FC_SECONDARY_COLOR);
                m_LLDistance.setBackgroundColor(Common.FC_SECONDARY_COLOR);
                m_tvMoodsFilter.setTextColor(Common.FC_BACKGROUND_COLOR);
                m_tvGenderFilter.setTextColor(Common.FC_BACKGROUND_COLOR);
                m_tvAgeFilter.setTextColor(Common.FC_BACKGROUND_COLOR);
                m_tvCampusFilter.setTextColor(Common.FC_BACKGROUND_COLOR);
                m_tvDistanceFilter.setTextColor(Common.FC_BACKGROUND_COLOR);
                Drawable myButtonClose = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_close);
                if(myButtonClose!=null) {
                    myButtonClose.setColorFilter(mApp.getColorFilter(Common.FC_BACKGROUND_COLOR));
                    m_btnMoodsClose.setBackground(myButtonClose);

                    m_btnGenderClose.setBackground(myButtonClose);
                    m_btnAgeClose.setBackground(myButtonClose);
                    m_btnDistanceClose.setBackground(myButtonClose);
                    m_btnCampusClose.setBackground(myButtonClose);
                }

                // The active list is reloaded after every filter change, as it is in each chip
                // dialog and close button.
                Activity_Tab_Friends.loadList();
            }
        });
    }
    /**
     * Shows a two-item pop-up under the gender chip: position 0 stores M and position 1 stores F,
     * the chip label is updated, and the active list is reloaded.
     */
    void genderDialog() {
        String[] groupnamelist  = new String[] {
                m_CNT_Context.getResources().getString(R.string.male),
                m_CNT_Context.getResources().getString(R.string.female)
        };
        View viewList = View.inflate(m_CNT_Context, R.layout.dialog, null);

        ImageView pntik = (ImageView) viewList.findViewById(R.id.imageView1);
        pntik.setColorFilter(Common.FC_SECONDARY_COLOR);
        viewList.setBackgroundColor(ContextCompat.getColor(m_CNT_Context, R.color.transparent));
        final Dialog dialogMarketList = new Dialog(m_CNT_Context);
        dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMarketList.setContentView(viewList);
        dialogMarketList.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams wmlp = dialogMarketList.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.x = 0;
        RelativeLayout oval        = m_LLGender;
        final int[] location = {0, 0};
        oval.getLocationOnScreen(location);
        // Same placement rule as filterDialog, but anchored to the gender chip instead of the
        // filter button.
        wmlp.y = location[1] - 25 + oval.getHeight()/2;
        dialogMarketList.show();
        ListView lvForDialog = (ListView) viewList.findViewById(R.id.listView);
        lvForDialog.setBackgroundColor(Common.FC_SECONDARY_COLOR);
        DialogBoxAdapter adapter = new DialogBoxAdapter(m_CNT_Context,android.R.layout.simple_list_item_1,android.R.id.text1,groupnamelist,Common.FC_SECONDARY_COLOR);
        lvForDialog.setAdapter( adapter) ;
        lvForDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialogMarketList.dismiss();
                switch (position){
                    case 0:
                        m_filter.put("gender", "M" );
                        m_tvGenderFilter.setText(m_CNT_Context.getResources().getString(R.string.male));
                        break;
                    case 1:
                        m_filter.put("gender", "F");
                        m_tvGenderFilter.setText(m_CNT_Context.getResources().getString(R.string.female));
                        break;
                    default:
                        break;
                }

                Activity_Tab_Friends.loadList();
            }
        });
    }
    /**
     * Pop-up under the distance chip: position 0, high to low, stores DESC, and position 1, low to
     * high, stores ASC.
     */
    void distanceDialog() {
        String[] groupnamelist  = new String[] {
                m_CNT_Context.getResources().getString(R.string.high_to_low),
                m_CNT_Context.getResources().getString(R.string.low_to_high)
        };

        View viewList = View.inflate(m_CNT_Context, R.layout.dialog, null);
        ImageView pntik = (ImageView) viewList.findViewById(R.id.imageView1);
        pntik.setColorFilter(Common.FC_SECONDARY_COLOR);
        viewList.setBackgroundColor(ContextCompat.getColor(m_CNT_Context, R.color.transparent));
        final Dialog dialogMarketList = new Dialog(m_CNT_Context);
        dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMarketList.setContentView(viewList);
        dialogMarketList.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams wmlp = dialogMarketList.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.x = 0;
        RelativeLayout oval        = m_LLDistance;
        final int[] location = {0, 0};
        oval.getLocationOnScreen(location);
        wmlp.y = location[1] - 25 + oval.getHeight()/2;
        dialogMarketList.show();

        ListView lvForDialog = (ListView) viewList.findViewById(R.id.listView);
        lvForDialog.setBackgroundColor(Common.FC_SECONDARY_COLOR);
        DialogBoxAdapter adapter = new DialogBoxAdapter(m_CNT_Context,android.R.layout.simple_list_item_1,android.R.id.text1,groupnamelist,Common.FC_SECONDARY_COLOR);
        lvForDialog.setAdapter( adapter) ;
        lvForDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialogMarketList.dismiss();
                // Positions follow the array above, so reordering the labels also needs the cases
                // reordered.
                switch (position){
                    case 0:
                        m_filter.put("distance", "DESC");
                        m_tvDistanceFilter.setText(m_CNT_Context.getResources().getString(R.string.high_to_low));
                        break;
                    case 1:
                        m_filter.put("distance", "ASC");
                        m_tvDistanceFilter.setText(m_CNT_Context.getResources().getString(R.string.low_to_high));
                        break;
                    default:
                        break;
                }

                Activity_Tab_Friends.loadList();
            }
        });
    }
    /**
     * The age choices are literal strings used both as the stored value and as the chip label.
     */
    void ageDialog() {
        String[] groupnamelist  = new String[] {
                "<17",
                "18-20",
                "21+"
        };

        View viewList = View.inflate(m_CNT_Context, R.layout.dialog, null);
        ImageView pntik = (ImageView) viewList.findViewById(R.id.imageView1);
        pntik.setColorFilter(Common.FC_SECONDARY_COLOR);
        viewList.setBackgroundColor(ContextCompat.getColor(m_CNT_Context, R.color.transparent));
        final Dialog dialogMarketList = new Dialog(m_CNT_Context);
        dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMarketList.setContentView(viewList);
        dialogMarketList.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams wmlp = dialogMarketList.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.x = 0;
        RelativeLayout oval        = m_LLAge;
        final int[] location = {0, 0};
        oval.getLocationOnScreen(location);
        wmlp.y = location[1] - 25 + oval.getHeight()/2;
        dialogMarketList.show();

        ListView lvForDialog = (ListView) viewList.findViewById(R.id.listView);
        lvForDialog.setBackgroundColor(Common.FC_SECONDARY_COLOR);
        DialogBoxAdapter adapter = new DialogBoxAdapter(m_CNT_Context,android.R.layout.simple_list_item_1,android.R.id.text1,groupnamelist,Common.FC_SECONDARY_COLOR);
        lvForDialog.setAdapter( adapter) ;
        lvForDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialogMarketList.dismiss();
                switch (position){
                    case 0:
                        m_filter.put("agegroup", "<17");
                        m_tvAgeFilter.setText("<17");
                        break;
                    case 1:
                        m_filter.put("agegroup", "18-20");
                        m_tvAgeFilter.setText("18-20");
                        break;
                    case 2:
                        m_filter.put("agegroup", "21+");
                        m_tvAgeFilter.setText("21+");
                        break;
                    default:
                        break;
                }

                Activity_Tab_Friends.loadList();
            }
        });
    }
    /**
     * Fifteen mood choices. The label comes from resources while the stored value is a fixed key,
     * so position n in this array must match case n below.
     */
    void moodsDialog() {
        String[] groupnamelist  = new String[] {
                m_CNT_Context.getResources().getString(R.string.filter_mood_name_All),
                m_CNT_Context.getResources().getString(R.string.filter_mood_name_ProjectCarmen),
                m_CNT_Context.getResources().getString(R.string.filter_mood_name_Chillin),
                m_CNT_Context.getResources().getString(R.string.filter_mood_name_Study),
                m_CNT_Context.getResources().getString(R.string.filter_mood_name_Pregame),
                m_CNT_Context.getResources().getString(R.string.filter_mood_name_Weights),
                m_CNT_Context.getResources().getString(R.string.filter_mood_name_Race),
                m_CNT_Context.getResources().getString(R.string.filter_mood_name_Cardio),
                m_CNT_Context.getResources().getString(R.string.filter_mood_name_Workout),
                m_CNT_Context.getResources().getString(R.string.filter_mood_name_Romance),
                m_CNT_Context.getResources().getString(R.string.filter_mood_name_Heartbreak),
                m_CNT_Context.getResources().getString(R.string.filter_mood_name_Throwback),
                m_CNT_Context.getResources().getString(R.string.filter_mood_name_Dance),
                m_CNT_Context.getResources().getString(R.string.filter_mood_name_Country),
                m_CNT_Context.getResources().getString(R.string.filter_mood_name_Electronic)
        };

        View viewList = View.inflate(m_CNT_Context, R.layout.dialog, null);
        ImageView pntik = (ImageView) viewList.findViewById(R.id.imageView1);
        pntik.setColorFilter(Common.FC_SECONDARY_COLOR);
        viewList.setBackgroundColor(ContextCompat.getColor(m_CNT_Context, R.color.transparent));
        final Dialog dialogMarketList = new Dialog(m_CNT_Context);
        dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMarketList.setContentView(viewList);
        dialogMarketList.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams wmlp = dialogMarketList.getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        RelativeLayout oval        = m_LLMoods;
        // Only this pop-up caps its height, at 220 dp; with density 2.0 that is 440 px, so the
        // long list scrolls.
        wmlp.height = (int)(220*Common.g_fDensity);
        wmlp.x = 0;
        final int[] location = {0, 0};
        oval.getLocationOnScreen(location);
        wmlp.y = location[1] - 25 + oval.getHeight()/2;
        dialogMarketList.show();
        ListView lvForDialog = (ListView) viewList.findViewById(R.id.listView);
        lvForDialog.setBackgroundColor(Common.FC_SECONDARY_COLOR);
        DialogBoxAdapter adapter = new DialogBoxAdapter(m_CNT_Context,android.R.layout.simple_list_item_1,android.R.id.text1,groupnamelist,Common.FC_SECONDARY_COLOR);
        lvForDialog.setAdapter( adapter) ;
        lvForDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialogMarketList.dismiss();
                switch (position){
                    case 0:
                        m_filter.put("moods", "All");
                        m_tvMoodsFilter.setText(m_CNT_Context.getResources().getString(R.string.filter_mood_name_All));
                        break;
                    case 1:
                        m_filter.put("moods", "Trebel");
                        m_tvMoodsFilter.setText(m_CNT_Context.getResources().getString(R.string.filter_mood_name_ProjectCarmen));
                        break;
                    case 2:
                        m_filter.put("moods", "Chillin");
                        m_tvMoodsFilter.setText(m_CNT_Context.getResources().getString(R.string.filter_mood_name_Chillin));
                        break;
                    case 3:
                        m_filter.put("moods", "Study");
                        m_tvMoodsFilter.setText(m_CNT_Context.getResources().getString(R.string.filter_mood_name_Study));
                        break;
                    case 4:
                        m_filter.put("moods", "Pregame");
                        m_tvMoodsFilter.setText(m_CNT_Context.getResources().getString(R.string.filter_mood_name_Pregame));
                        break;
                    case 5:
                        m_filter.put("moods", "Weights");
                        m_tvMoodsFilter.setText(m_CNT_Context.getResources().getString(R.string.filter_mood_name_Weights));
                        break;
                    case 6:
                        m_filter.put("moods", "Race");
                        m_tvMoodsFilter.setText(m_CNT_Context.getResources().getString(R.string.filter_mood_name_Race));
                        break;
                    case 7:
                        m_filter.put("moods", "Cardio");
                        m_tvMoodsFilter.setText(m_CNT_Context.getResources().getString(R.string.filter_mood_name_Cardio));
                        break;
                    case 8:
                        m_filter.put("moods", "Workout");
                        m_tvMoodsFilter.setText(m_CNT_Context.getResources().getString(R.string.filter_mood_name_Workout));
                        break;
                    case 9:
                        m_filter.put("moods", "Romance");
                        m_tvMoodsFilter.setText(m_CNT_Context.getResources().getString(R.string.filter_mood_name_Romance));
                        break;
                    case 10:
                        m_filter.put("moods", "Heartbreak");
                        m_tvMoodsFilter.setText(m_CNT_Context.getResources().getString(R.string.filter_mood_name_Heartbreak));
                        break;
                    case 11:
                        m_filter.put("moods", "Throwback");
                        m_tvMoodsFilter.setText(m_CNT_Context.getResources().getString(R.string.filter_mood_name_Throwback));
                        break;
                    case 12:
                        m_filter.put("moods", "Dance");
                        m_tvMoodsFilter.setText(m_CNT_Context.getResources().getString(R.string.filter_mood_name_Dance));
                        break;
                    case 13:
                        m_filter.put("moods", "Country");
                        m_tvMoodsFilter.setText(m_CNT_Context.getResources().getString(R.string.filter_mood_name_Country));
                        break;
                    case 14:
                        m_filter.put("moods", "Electronic");
                        m_tvMoodsFilter.setText(m_CNT_Context.getResources().getString(R.string.filter_mood_name_Electronic));
                        break;
                    default:
                        break;
                }
                Activity_Tab_Friends.loadList();
            }
        });
    }

    /**
     * Reloads only the active list. At -1, or any index outside 0 to 4, it does nothing.
     */
    static void loadList(){
        switch (screen_switcher) {
            case 0:
                BrowserCampusView.loadList();
                break;
            case 1:
                BrowserFollowersView.loadList();
                break;
            case 2:
                BrowserFollowingView.loadList();
                break;
            case 3:
                BrowserUsersView.loadList();
                break;
            case 4:
                BrowserNearMeView.loadList();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState)
    {
        // Inflated with attachToRoot false; the fragment manager attaches the returned view.
        mRelateiveLayout = (RelativeLayout) a_LI_Inflater.inflate(R.layout.activity_tab_view_friends, a_VG_Container, false);
        // The context and the application object must be set before turn_on_ad_mode and the
        // dialogs use them.
        m_CNT_Context = getActivity();
        mApp = (Common) m_CNT_Context.getApplicationContext();

        // One-time request to open on list 3, Users; the flag is cleared here and set again by
        // onDestroy.
        if(Common.mustSetSocialFirstScreen){
            screen_switcher = 3;
            Common.iFriends_Current =3;
            Common.mustSetSocialFirstScreen = false;
        }
        // Keys are added only when the map is empty; otherwise the existing values, set or empty,
        // are kept across view rebuilds.
        if (m_filter.isEmpty()) {
            m_filter.put("moods", "");
            m_filter.put("campus", "");
            m_filter.put("agegroup", "");
            m_filter.put("gender", "");
            m_filter.put("distance", "");
        }

        // Opts the fragment into options-menu callbacks from the host activity.
        setHasOptionsMenu(true);

        // The ad view and its loop are created only when not in ad-free mode.
        if(!Common.g_adFreeMode) {
            turn_on_ad_mode();
        }
        mRelateiveLayoutFilterButtons = (RelativeLayout) mRelateiveLayout.findViewById(R.id.LLFilterButtons);

        m_LLMoods = (RelativeLayout) mRelateiveLayout.findViewById(R.id.LLMoods);
        // Each chip row starts hidden; filterDialog shows a row when its filter is added.
        m_LLMoods.setVisibility(View.GONE);

        Button m_btnMoods = (Button) mRelateiveLayout.findViewById(R.id.buttonNameMoods);
        m_btnMoodsClose = (Button) mRelateiveLayout.findViewById(R.id.closeMoods);
        m_tvMoods = (TextView) mRelateiveLayout.findViewById(R.id.textViewMoods);
        m_tvMoodsFilter = (TextView) mRelateiveLayout.findViewById(R.id.textViewMoodsFilter);

        m_LLGender = (RelativeLayout) mRelateiveLayout.findViewById(R.id.LLGender);
        m_LLGender.setVisibility(View.GONE);

        Button m_btnGender = (Button) mRelateiveLayout.findViewById(R.id.buttonNameGender);
        m_btnGenderClose = (Button) mRelateiveLayout.findViewById(R.id.closeGender);
        m_tvGender = (TextView) mRelateiveLayout.findViewById(R.id.textViewGender);
        m_tvGenderFilter = (TextView) mRelateiveLayout.findViewById(R.id.textViewGenderFilter);

        m_LLAge = (RelativeLayout) mRelateiveLayout.findViewById(R.id.LLAge);
        m_LLAge.setVisibility(View.GONE);

        Button m_btnAge = (Button) mRelateiveLayout.findViewById(R.id.buttonNameAge);
        m_btnAgeClose = (Button) mRelateiveLayout.findViewById(R.id.closeAge);
        m_tvAge = (TextView) mRelateiveLayout.findViewById(R.id.textViewAge);
        m_tvAgeFilter = (TextView) mRelateiveLayout.findViewById(R.id.textViewAgeFilter);

        m_LLDistance = (RelativeLayout) mRelateiveLayout.findViewById(R.id.LLDistance);
        m_LLDistance.setVisibility(View.GONE);

        Button m_btnDistance = (Button) mRelateiveLayout.findViewById(R.id.buttonNameDistance);
        m_btnDistanceClose = (Button) mRelateiveLayout.findViewById(R.id.closeDistance);
        m_tvDistance = (TextView) mRelateiveLayout.findViewById(R.id.textViewDistance);
        m_tvDistanceFilter = (TextView) mRelateiveLayout.findViewById(R.id.textViewDistanceFilter);

        m_LLCampus = (RelativeLayout) mRelateiveLayout.findViewById(R.id.LLCampus);
        m_LLCampus.setVisibility(View.GONE);
        Button m_btnCampus = (Button) mRelateiveLayout.findViewById(R.id.buttonNameCampus);
        m_btnCampusClose = (Button) mRelateiveLayout.findViewById(R.id.closeCampus);
        m_tvCampus = (TextView) mRelateiveLayout.findViewById(R.id.textViewCampus);
        m_tvCampusFilter = (TextView) mRelateiveLayout.findViewById(R.id.textViewCampusFilter);

        m_LLMusicmates = (RelativeLayout) mRelateiveLayout.findViewById(R.id.LLMusicmates);
        m_LLMusicmates.setVisibility(View.GONE);

        List = (ToggleButton) mRelateiveLayout.findViewById(R.id.buttonL);
        Next = (Button)       mRelateiveLayout.findViewById(R.id.buttonName);
        mButtonAddFilter = (ImageButton) mRelateiveLayout.findViewById(R.id.button);
        mButtonAddFilter.setVisibility(View.VISIBLE);

        mButtonAddFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterDialog();
            }
        });

        m_btnMoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moodsDialog();
            }
        });
        // Each close button turns its filter off with an empty string, hides its chip, shows the
        // add-filter button again because a filter is free, and reloads the list.
        m_btnMoodsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_filter.put("moods", "");

                mButtonAddFilter.setVisibility(View.VISIBLE);
                m_LLMoods.setVisibility(View.GONE);
                Activity_Tab_Friends.loadList();
            }
        });
        m_btnGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderDialog();
            }
        });
        m_btnGenderClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_filter.put("gender", "");
                mButtonAddFilter.setVisibility(View.VISIBLE);
                m_LLGender.setVisibility(View.GONE);
                Activity_Tab_Friends.loadList();
            }
        });

        m_btnDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                distanceDialog();
            }
        });
        m_btnDistanceClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_filter.put("distance", "");
                mButtonAddFilter.setVisibility(View.VISIBLE);

                m_LLDistance.setVisibility(View.GONE);
                Activity_Tab_Friends.loadList();
            }
        });
        m_btnAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ageDialog();
            }
        });
        m_btnAgeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_filter.put("agegroup", "");
                mButtonAddFilter.setVisibility(View.VISIBLE);
                m_LLAge.setVisibility(View.GONE);
                Activity_Tab_Friends.loadList();
            }
        });

        // Tapping the campus chip stores the current Common.g_ST_Campus, hides the main action bar
        // and opens Activity_Campus over content_frame. The list is not reloaded at this point.
        m_btnCampus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_filter.put("campus",Common.g_ST_Campus);
                m_tvCampusFilter.setText(Common.g_ST_Campus);
                ((AppCompatActivity)Activity_Main.m_CNT_Context).getSupportActionBar().hide();
                FragmentTransaction ft = ((AppCompatActivity) m_CNT_Context).getSupportFragmentManager().beginTransaction();
                Fragment newFragment = Fragment.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Campus");
                // add rather than replace keeps this fragment and its views in place beneath the
                // new one, and the Campus back-stack entry lets back return here.
                ft.add(R.id.content_frame, newFragment, null);
                ft.addToBackStack("Campus");
                ft.commit();
            }
        });
        m_btnCampusClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_filter.put("campus", "");
                mButtonAddFilter.setVisibility(View.VISIBLE);
                m_LLCampus.setVisibility(View.GONE);

                Activity_Tab_Friends.loadList();
            }
        });

        searchView = (SearchView) mRelateiveLayout.findViewById(R.id.search);
        // The fragment itself receives submit, text change and close events.
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        // The query field is also framework-internal and is found by name; it is set to 16 sp,
        // left-aligned and vertically centered.
        AutoCompleteTextView search_text = (AutoCompleteTextView)searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        search_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        search_text.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);

        int searchIconId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_button", null, null);
        ImageView searchIcon = (ImageView) searchView.findViewById(searchIconId);
        Drawable myIcon1 = ContextCompat.getDrawable(m_CNT_Context, R.drawable.t_ic_action_search);
        searchIcon.setImageDrawable(myIcon1);
        searchIcon.setColorFilter(Common.FC_PRIMARY_COLOR);
        // The hint is set after the icon is themed; updateColors re-applies the icon on later
        // theme changes.
        searchView.setQueryHint(m_CNT_Context.getResources().getString(R.string.discover_search_hint));
        // Opening search while offline only shows a warning. Online, it hides the list-name button
        // and the toggle and makes the filter button INVISIBLE, which keeps its space in the
        // layout, unlike GONE; onClose shows them again.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Common.internetON()) {
                    Next.setVisibility(View.GONE);
                    List.setVisibility(View.GONE);
                    mButtonAddFilter.setVisibility(View.INVISIBLE);
                } else {
                    mApp.NoInternetWarning();
                }
            }
        });

        //Cycle through views
        flippy = (ViewFlipper)  mRelateiveLayout.findViewById(R.id.view_flipper);
        // Clears any children from the layout, so the five flippers added below become children 0
        // to 4 and match screen_switcher.
        flippy.removeAllViews();

        // Placeholder label until onResume sets the label for the current list.
        Next.setText(getResources().getString(R.string.title_users));

        // Each list gets its own flipper from list_flipper and a new controller bound to it. The
        // saved-state bundle, null on first creation, is passed on as that controller's arguments.
        flippy_campus = (ViewFlipper) View.inflate(m_CNT_Context, R.layout.list_flipper, null);
        BrowserCampusView = new Activity_Tab_Friends_Campus();
        BrowserCampusView.setArguments(a_B_SavedInstanceState);
        BrowserCampusView.setFlipper(m_CNT_Context, flippy_campus);

        flippy_albums = (ViewFlipper) View.inflate(m_CNT_Context, R.layout.list_flipper, null);
        BrowserFollowersView = new Activity_Tab_Friends_Campus();
        BrowserFollowersView.setArguments(a_B_SavedInstanceState);
        BrowserFollowersView.setFlipper(m_CNT_Context, flippy_albums);

        flippy_artists = (ViewFlipper) View.inflate(m_CNT_Context, R.layout.list_flipper, null);
        BrowserFollowingView = new Activity_Tab_Friends_Campus();
        BrowserFollowingView.setArguments(a_B_SavedInstanceState);
        BrowserFollowingView.setFlipper(m_CNT_Context, flippy_artists);

        flippy_playlists = (ViewFlipper) View.inflate(m_CNT_Context, R.layout.list_flipper, null);
        BrowserUsersView = new Activity_Tab_Friends_Campus();
        BrowserUsersView.setArguments(a_B_SavedInstanceState);
        BrowserUsersView.setFlipper(m_CNT_Context, flippy_playlists);

        flippy_topdownloads = (ViewFlipper) View.inflate(m_CNT_Context, R.layout.list_flipper, null);
        BrowserNearMeView = new Activity_Tab_Friends_Campus();
        BrowserNearMeView.setArguments(a_B_SavedInstanceState);
        BrowserNearMeView.setFlipper(m_CNT_Context, flippy_topdownloads);

        // The add order fixes the index mapping used everywhere: 0 campus, 1 followers, 2
        // following, 3 users, 4 near me. The picker labels in onResume must keep this order.
        flippy.addView(flippy_campus);
        flippy.addView(flippy_albums);
        flippy.addView(flippy_artists);
        flippy.addView(flippy_playlists);
        flippy.addView(flippy_topdownloads);

        // Colors are applied last, after every field updateColors touches has been found.
        updateColors();
        return mRelateiveLayout;
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        // Filters are reset to empty instead of removed, so the keys remain for the isEmpty
        // checks, and the next creation opens on list 3 again.
        m_filter.put("moods", "");
        m_filter.put("campus", "");
        m_filter.put("agegroup", "");
        m_filter.put("gender", "");
        m_filter.put("distance", "");
        Common.mustSetSocialFirstScreen = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Tells the Facebook app events logger that the app has gone inactive.
        AppEventsLogger.deactivateApp(m_CNT_Context);

    }

    @Override public void onResume()
    {
        super.onResume();
        // Resumes the ad view paused in onAdLeftApplication and restarts the refresh loop that
        // onStop removed.
        if (!Common.g_adFreeMode && adView != null) {
            adView.resume();
            updateAd();
        }
        // Common.g_doNothing skips one full refresh and is then cleared, so the next resume
        // refreshes normally.
        if(Common.g_doNothing){
            Common.g_doNothing = false;
        }
        else {
            //recordTime
            m_enter_time = System.currentTimeMillis();
            m_enter_time_list_grid = m_enter_time;

            searchView.clearFocus();
            // Activity_Tab_Store's search view may not have been created yet, hence the null check
            // before clearing its focus.
            if (Activity_Tab_Store.searchView != null) {
                Activity_Tab_Store.searchView.clearFocus();
            }

            Next.setVisibility(View.VISIBLE);
            List.setVisibility(View.VISIBLE);
            mButtonAddFilter.setVisibility(View.VISIBLE);

            // Loads the default color set from the database helper before the lists and header are
            // recolored.
            mApp.getDBAccessHelper().dbColors.getDefaultColor();
            switch (screen_switcher) {
                case 0:
                    flippy_campus.setDisplayedChild(0);
                    break;
                case 1:
                    flippy_albums.setDisplayedChild(0);
                    break;
                case 2:
                    flippy_artists.setDisplayedChild(0);
                    break;
                case 3:
                    flippy_playlists.setDisplayedChild(0);
                    break;
                case 4:
                    flippy_topdownloads.setDisplayedChild(0);
                    break;
            }
            // The flipper is moved before the list loads here, and moved again at the end after
            // recoloring.
            flippy.setDisplayedChild(screen_switcher);


            switch (screen_switcher) {
                case 0:
                    Next.setText(getResources().getString(R.string.title_campus));
                    BrowserCampusView.loadList();
                    BrowserCampusView.UpdateColors();
                    Common.iFriends_Current = 0;
                    // Analytics screen names are set per list on each full resume, and again by
                    // the picker when the list changes.
                    mApp.GoogleAnalytics_setScreenName("Social - Campus");
                    break;
                case 1:
                    Next.setText(getResources().getString(R.string.title_followers));
                    BrowserFollowersView.loadList();
                    BrowserFollowersView.UpdateColors();
                    Common.iFriends_Current = 1;
                    mApp.GoogleAnalytics_setScreenName("Social - Following");
                    break;
                case 2:
                    Next.setText(getResources().getString(R.string.title_following));
                    BrowserFollowingView.loadList();
                    BrowserFollowingView.UpdateColors();
                    Common.iFriends_Current = 2;
                    mApp.GoogleAnalytics_setScreenName("Social - My Followers");
                    break;
                case 3:
                    Next.setText(getResources().getString(R.string.title_users));
                    BrowserUsersView.loadList();
                    BrowserUsersView.UpdateColors();
                    Common.iFriends_Current = 3;
                    mApp.GoogleAnalytics_setScreenName("Social - All Users");
                    break;
                case 4:
                    Next.setText(getResources().getString(R.string.title_near_me));
                    BrowserNearMeView.loadList();
                    BrowserNearMeView.UpdateColors();
                    Common.iFriends_Current = 4;
                    mApp.GoogleAnalytics_setScreenName("Social - Near Me");
                    break;
            }
            // Next opens the list picker. setOnClickListener replaces the listener from the
            // previous resume, so only one is ever active.
            Next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline, no picker opens and a warning is shown instead.
                    if (Common.internetON()) {
                        // Labels are in flippy child order, so the clicked position can be stored
                        // directly in screen_switcher.
                        String[] groupnamelist = new String[]{
                                getResources().getString(R.string.title_campus),
                                getResources().getString(R.string.title_followers),
                                getResources().getString(R.string.title_following),
                                getResources().getString(R.string.title_users),
                                getResources().getString(R.string.title_near_me)
                        };

                        View viewList = View.inflate(m_CNT_Context, R.layout.dialog, null);
                        ImageView pntik = (ImageView) viewList.findViewById(R.id.imageView1);
                        pntik.setColorFilter(Common.FC_SECONDARY_COLOR);
                        viewList.setBackgroundColor(ContextCompat.getColor(m_CNT_Context, R.color.transparent));
                        final Dialog dialogMarketList = new Dialog(m_CNT_Context);
                        dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogMarketList.setContentView(viewList);
                        dialogMarketList.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        WindowManager.LayoutParams wmlp = dialogMarketList.getWindow().getAttributes();
                        wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        wmlp.x = 0;
                        RelativeLayout oval = (RelativeLayout) mRelateiveLayout.findViewById(R.id.LL);
                        final int[] location = {0, 0};
                        oval.getLocationOnScreen(location);
                        // Anchored to the header row with a 24 px lift instead of 25; with the row
                        // at y 200 and 60 px tall, y is 200 - 24 + 30 = 206.
                        wmlp.y = location[1] - 24 + oval.getHeight() / 2;
                        dialogMarketList.show();

                        ListView lvForDialog = (ListView) viewList.findViewById(R.id.listView);
                        lvForDialog.setBackgroundColor(Common.FC_SECONDARY_COLOR);
                        DialogBoxAdapter adapter = new DialogBoxAdapter(m_CNT_Context, android.R.layout.simple_list_item_1, android.R.id.text1, groupnamelist, Common.FC_SECONDARY_COLOR);
                        lvForDialog.setAdapter(adapter);
                        lvForDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Time on the old list is reported before screen_switcher changes;
                                // after the change it would be attributed to the new list's
                                // flipper and label.
                                onMixapanelDurationChanged();
                                dialogMarketList.dismiss();
                                //recordTime
                                m_enter_time = System.currentTimeMillis();
                                m_enter_time_list_grid = m_enter_time;
                                // The position is trusted as the new index, which holds because
                                // the array above has exactly five entries matching cases 0 to 4.
                                screen_switcher = position;
                                switch (screen_switcher) {
                                    case 0:
                                        flippy_campus.setDisplayedChild(0);
                                        break;
                                    case 1:
                                        flippy_albums.setDisplayedChild(0);
                                        break;
                                    case 2:
                                        flippy_artists.setDisplayedChild(0);
                                        break;
                                    case 3:
                                        flippy_playlists.setDisplayedChild(0);
                                        break;
                                    case 4:
                                        flippy_topdownloads.setDisplayedChild(0);
                                        break;
                                }

                                switch (screen_switcher) {
                                    case 0:
                                        Common.iFriends_Current = 0;
                                        Next.setText(getResources().getString(R.string.title_campus));
                                        BrowserCampusView.loadList();
                                        BrowserCampusView.UpdateColors();
                                        mApp.GoogleAnalytics_setScreenName("Social - Campus");
                                        break;
                                    case 1:
                                        Common.iFriends_Current = 1;
                                        Next.setText(getResources().getString(R.string.title_followers));
                                        BrowserFollowersView.loadList();
                                        BrowserFollowersView.UpdateColors();
                                        mApp.GoogleAnalytics_setScreenName("Social - Following");
                                        break;
                                    case 2:
                                        Common.iFriends_Current = 2;
                                        Next.setText(getResources().getString(R.string.title_following));
                                        BrowserFollowingView.loadList();
                                        BrowserFollowingView.UpdateColors();
                                        mApp.GoogleAnalytics_setScreenName("Social - My Followers");
                                        break;
                                    case 3:
                                        Common.iFriends_Current = 3;
                                        Next.setText(getResources().getString(R.string.title_users));
                                        BrowserUsersView.loadList();
                                        BrowserUsersView.UpdateColors();
                                        mApp.GoogleAnalytics_setScreenName("Social - All Users");
                                        break;
                                    case 4:
                                        Common.iFriends_Current = 4;
                                        Next.setText(getResources().getString(R.string.title_near_me));
                                        BrowserNearMeView.loadList();
                                        BrowserNearMeView.UpdateColors();
                                        mApp.GoogleAnalytics_setScreenName("Social - Near Me");
                                        break;
                                }

                                // Recolors first, then flips to the chosen list once it has been
                                // loaded.
                                updateColors();
                                flippy.setDisplayedChild(screen_switcher);
                            }
                        });


                    } else {
                        mApp.NoInternetWarning();
                    }
                }
            });

            updateColors();
            flippy.setDisplayedChild(screen_switcher);
        }
    }

    @Override
    public void onStop() {
        // The ad loop is stopped before anything else so no refresh runs while the fragment is
        // stopped; onResume restarts it.
        UpdateAd.removeCallbacks(mUpdateAdTask);
        super.onStop();
        // Duration is reported only while Common reports a current activity and the app as
        // visible.
        if(Common.iCurrentActivity.size()>0 && Common.activityVisible){
            onMixapanelDurationChanged();
        }
    }

    // ================================== Dialog List =========================================
    class DialogBoxAdapter extends ArrayAdapter<String> {
        /**
         * Background color applied to every row of the pop-up list.
         */
        int m_color;

        /**
         * The constructor without items creates an empty list, which add then fills one label at a
         * time in array order, so adapter positions match array indexes.
         */
        public DialogBoxAdapter(Context context, int resource, int textViewResourceId, String [] a_items,int a_color) {
            super(context, resource, textViewResourceId);
            m_color = a_color;
            for (String a_item : a_items) add(a_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows come from the ViewHolder's topic_row layout rather than the resource passed to
            // the constructor. Font, color and text are set on every bind because recycled rows
            // keep their earlier settings.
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
     * Caches a row's title view by storing itself in the row's tag.
     */
    private static class ViewHolder {
        public final View root;
        public final TextView title;

        private ViewHolder(ViewGroup parent) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_row, parent, false);
            // The tag links the row back to its holder so get can reuse it without another lookup.
            root.setTag(this);
            title = (TextView) root.findViewById(R.id.childname);
        }

        public static ViewHolder get(View convertView, ViewGroup parent) {
            // A null convertView means a new row is inflated; otherwise the tag set in the
            // constructor is read back, so convertView must be a row this holder created.
            return convertView == null ? new ViewHolder(parent) : (ViewHolder) convertView.getTag();
        }
    }
}
