/*
 * Runs the now-playing screen as a fragment: a tab host with a player tab, a video tab or both,
 * plus previous, play/pause, next, shuffle and repeat buttons, a seek bar and a time label. Nearly
 * all state is static, so the broadcast receiver and the static helpers can update the views from
 * anywhere once onCreateView has stored the context, the application object, the child fragment
 * manager and the views. setupPlayerView rebuilds the per-tab fragment stacks, picks a tab-change
 * listener and calls initializeTabs, and that listener then swaps fragments into the shared
 * content frame. The receiver is registered in onStart and removed in onStop, and it reacts to
 * extras on the NEW_SONG_UPDATE_UI local broadcast.
 */
package com.quaranix.trebel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubePlayer;
import com.quaranix.trebel.utils.player.LauncherActivity.LauncherActivity;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

/**
 * The static helpers below dereference mApp, m_CNT_Context and the button fields, so they depend
 * on onCreateView having run at least once.
 */
public class Activity_PlayerView extends Fragment {

    // =================================================================================================
    // Listener for notifying when the Now Playing Activity is fully started
    // =================================================================================================
    public interface NowPlayingActivityListener1 {
        /**
         * Called from onResume only when Common.start_service equals START_SERVICE; that flag is
         * then cleared, so the callback fires once per request.
         */
        void onNowPlayingActivityReady();
    }

    /**
     * Filled in onCreateView with the object returned by mApp.getPlaybackKickstarter().
     */
    private NowPlayingActivityListener1 mNowPlayingActivityListener;

    public NowPlayingActivityListener1 getNowPlayingActivityListener() {
        return mNowPlayingActivityListener;
    }

    public void setNowPlayingActivityListener(NowPlayingActivityListener1 listener) {
        this.mNowPlayingActivityListener = listener;
    }

    /**
     * After onCreateView, mTabHost and mTabHostLayout point to the same TabHost; the tab content
     * factories look up the shared frame through mTabHostLayout.
     */
    public static TabHost mTabHost;
    static TabHost mTabHostLayout;
    /**
     * Holds one fragment stack per tab id, built fresh by setupPlayerView. Every tab that
     * initializeTabs adds needs a key here first, because the listeners call
     * mStacks.get(tabId).size() without a null check.
     */
    private static HashMap<String, Stack<Fragment>> mStacks;
    /**
     * Id of the tab whose stack the options handler and popFragments act on; each tab-change
     * listener overwrites it with the selected tab id.
     */
    private static String mCurrentTab;

    /**
     * Child fragment manager of this fragment; pushFragments and popFragments run their
     * transactions through it.
     */
    public static FragmentManager m_fm;
    /**
     * Start of the current visit in wall-clock millis. It is reset in onCreateView, onStart and
     * onResume, and onStop turns the elapsed time into whole seconds.
     */
    private long m_enter_time = 0;

    static Common mApp;
    static boolean is_icon_in_bottom = true;

    /**
     * Hands the swap button click to Activity_Player.fire_icon_click, passing 500.
     */
    public static View.OnClickListener swap_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Activity_Player.fire_icon_click(500);
        }
    };

    /**
     * Listener for the player-only layout. On the first visit the stack is empty, so an
     * Activity_Player fragment is created, pushed and shown; later visits show the fragment
     * already on top without pushing it again. An empty stack under any other tab id does nothing.
     */
    static TabHost.OnTabChangeListener listener_1 = new TabHost.OnTabChangeListener() {
        public void onTabChanged(String tabId) {
            mCurrentTab = tabId;
            if (mStacks.get(tabId).size() == 0) {

                if (tabId.equals(TAB_PLAYER)) {
                    pushFragments(Activity_Player.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Player")
                            , true, TAB_PLAYER);
                }
            } else {
                pushFragments(mStacks.get(tabId).lastElement(), false, tabId);
            }
        }
    };

    /**
     * Same flow as listener_1, but for the video-only layout, creating an Activity_Youtube
     * fragment on the first visit.
     */
    static TabHost.OnTabChangeListener listener_2 = new TabHost.OnTabChangeListener() {
        public void onTabChanged(String tabId) {
            mCurrentTab = tabId;
            if (mStacks.get(tabId).size() == 0) {

                if (tabId.equals(TAB_VIDEO)) {
                    pushFragments(Activity_Youtube.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Youtube")
                            , true, TAB_VIDEO);
                }
            } else {
                pushFragments(mStacks.get(tabId).lastElement(), false, tabId);
            }
        }
    };

    /**
     * Listener for the two-tab layout. An empty stack gets its first fragment, chosen by tab id. A
     * non-empty stack is shown again, except that returning to the video tab while offline drops
     * back to the player-only layout. The internet check runs only on that return, not on the
     * first visit.
     */
    static TabHost.OnTabChangeListener listener_3 = new TabHost.OnTabChangeListener() {
        public void onTabChanged(String tabId) {
            mCurrentTab = tabId;
            if (mStacks.get(tabId).size() == 0) {
                switch (tabId){

                    case TAB_PLAYER: {
                        pushFragments(Activity_Player.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Player")
                                , true, TAB_PLAYER);
                        break;
                    }
                    case TAB_VIDEO: {
                        pushFragments(Activity_Youtube.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Youtube")
                                , true, TAB_VIDEO);
                        break;
                    }
                }
            } else {
                // Offline fallback: the video stack is removed and the tabs are rebuilt with
                // listener_1 and only the player tab. updatePlayerTabView(…, 0, 1) then restyles
                // that single tab.
                if (!Common.internetON() && tabId.equalsIgnoreCase(TAB_VIDEO)){
                    mApp.NoInternetWarning();
                    mStacks.remove(TAB_VIDEO);
                    mCurrentTab = TAB_PLAYER;
                    mTabHost.setOnTabChangedListener(listener_1);
                    initializeTabs(1);
                    updatePlayerTabView(m_CNT_Context, 0, 1);
                }else {
                    // On every switch back to a tab that already has fragments, the YouTube player
                    // is paused and the pause icon is shown before the stored fragment is
                    // displayed.
                    if (mYouTubePlayer != null) {
                        mYouTubePlayer.pause();
                        setPauseState();
                    }
                    pushFragments(mStacks.get(tabId).lastElement(), false, tabId);
                }
            }
        }
    };

    /**
     * Compared with Common.start_service in onResume to decide whether the ready listener is
     * called.
     */
    public final static String START_SERVICE = "StartService";
    public final static String TAB_VIDEO = "TAB_VIDEO";
    public final static String TAB_PLAYER = "TAB_PLAYER";
    /**
     * Bundle key that onCreate reads to restore mCurrentTab.
     */
    public final static String M_CURRENT_TAB = "M_CURRENT_TAB";

    /**
     * The receiver sets this from the service's current song; it picks which id field feeds
     * m_CurrentSongId.
     */
    public static boolean m_isTrebelSong = false;
    public static long m_CurrentSongId = 0;
    public static long mDuration = 0;

    /**
     * Decides whether previous, play/pause and duration act on the YouTube player or on the
     * service's media player.
     */
    public static boolean isVideoVisible = false;
    public static boolean isPlayerVisible = false;

    public static YouTubePlayer mYouTubePlayer;
    public static String yt_id;
    public static Context m_CNT_Context;
    public static TextView mCurrentTime;
    public static int mPlayerStartPos, mPlayerEndPos;
    public static Button mBtnSwap;

    private static ImageButton mPrevButton;
    public static ImageButton mPauseButton;
    private static ImageButton mNextButton;
    private static ImageButton mRepeatButton;
    private static ImageButton mShuffleButton;

    public static ImageView mIcon;

    public static String m_ArtistName;
    public static String m_TrackName;

    public static LinearLayout m_LL_Bottom_Buttons;
    public static RelativeLayout m_RL_IconLayout;

    public static SeekBar seekBar;

    /**
     * Does nothing until the service has a current song with a non-null id. After that it checks
     * each extra on its own, in this order, so one broadcast can trigger several updates. The
     * chosen song id string must be numeric, since Long.parseLong throws on anything else.
     */
    public static BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (mApp == null || mApp.getService() == null || mApp.getService().getCurrentSong() == null
                    || mApp.getService().getCurrentSong().getId() == null) {
                // Playback not started yet
            }else {
                m_isTrebelSong = mApp.getService().getCurrentSong().getIsTrebelSong();

                if (m_isTrebelSong) {
                    m_CurrentSongId = Long.parseLong(mApp.getService().getCurrentSong().getTrebelSongId());
                } else {
                    m_CurrentSongId = Long.parseLong(mApp.getService().getCurrentSong().getId());
                }

                // Icon updates wait for mTabHost, which is set only in onCreateView, so a
                // broadcast that arrives before the view exists changes no buttons.
                if (intent.hasExtra("UpdatePlabackPause") && mTabHost != null)    {
                    setPauseState();
                }

                if (intent.hasExtra("UpdatePlabackPlay") && mTabHost != null)    {
                    setPlayState();
                }

                // The extra's value ("1", "2" or "3") is stored in Common.g_playerView_state so
                // that a later onCreateView can rebuild the same layout. Clearing
                // is_comming_from_youtube makes initializeTabs select tab 0.
                if (intent.hasExtra("UpdatePlabackControls")) {

                    Common.is_comming_from_youtube = false;
                    Common.g_playerView_state = intent.getStringExtra("UpdatePlabackControls");
                    updatePlaybackControls();

                    if (mTabHost != null) {
                        if (Common.g_playerView_state.equals("1")) {
                            setupPlayerView(1);

                        } else if (Common.g_playerView_state.equals("2")) {

                            // Layouts that include the video tab read the YouTube video id from
                            // the separate "yt_id" extra.
                            yt_id = intent.getStringExtra("yt_id");
                            setupPlayerView(2);

                        } else {

                            yt_id = intent.getStringExtra("yt_id");

                            if (Common.g_playerView_state.equals("3")) {
                                setupPlayerView(3);
                            }
                        }
                    }
                }

                // Here the extra's own value is the video id, and the video-only layout is forced
                // whatever the previous state was.
                if (intent.hasExtra("UpdateYoutubeControls")) {
                    yt_id = intent.getStringExtra("UpdateYoutubeControls");
                    setupPlayerView(2);
                    Common.g_playerView_state = "2";
                }

                if (intent.hasExtra("UpdateSeekbarDuration")) {
                    updateDuration();

                    // If the disk animation is running while the media player is stopped, playback
                    // is started and the player view refreshed so sound and animation match.
                    if (Activity_Player.isDiskRotating) {
                        if (!mApp.getService().getCurrentMediaPlayer().isPlaying()) {
                            mApp.getService().getCurrentMediaPlayer().start();
                            Activity_Player.update();
                        }
                    }
                }

                if (mTabHost != null) {
                    // While frozen, the previous and next buttons have no click handlers.
                    // Unfreezing puts them back and refreshes the artwork and the player view for
                    // the current song.
                    if (intent.hasExtra("FreezeControls")) {
                        BUTTONS_SUSPENDED();
                    }

                    if (intent.hasExtra("UnfreezeControls")) {
                        BUTTONS_RELEASED();
                        Activity_Player.updateImage(m_isTrebelSong, m_CurrentSongId);
                        Activity_Player.update();
                    }
                }
            }
        }

    };

    public static View.OnClickListener mPauseListener = new View.OnClickListener() {
        public void onClick(View v) {
            doPauseResume();
        }
    };

    /**
     * Restarts or goes back depending on position: under 2000 ms into the item it skips to the
     * previous track, otherwise it seeks to 0. For example, 1500 ms goes back a track, while 45000
     * ms restarts the current one. In video mode the YouTube player is paused before the service
     * skips. In audio mode the disk animation is restarted in both cases.
     */
    private static View.OnClickListener mPrevListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mApp.isServiceRunning()) {
                Activity_Main.doPortraitLayout();
                if (isVideoVisible) {
                    if (mYouTubePlayer.getCurrentTimeMillis() < 2000) {
                        mYouTubePlayer.pause();
                        mApp.getService().skipToPreviousTrack();
                    } else {
                        mYouTubePlayer.seekToMillis(0);
                    }
                } else {
                    if (mApp.getService().getCurrentMediaPlayer().getCurrentPosition() < 2000) {
                        mApp.getService().skipToPreviousTrack();
                    } else {
                        mApp.getService().seek(0L);
                        mApp.getService().start();
                    }
                    Activity_Player.startRotateAnimation();
                }
            }
        }
    };

    /**
     * Failures while skipping are printed and swallowed, so a bad next track does not crash the
     * click.
     */
    private static View.OnClickListener mNextListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mApp.isServiceRunning()) {
                try{
                    mApp.getService().skipToNextTrack();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    };

    /**
     * Instance listeners rather than static ones, because toggleShuffle and cycleRepeat are
     * instance methods.
     */
    private View.OnClickListener mShuffleListener = new View.OnClickListener() {
        public void onClick(View v) {
            toggleShuffle();
        }
    };

    private View.OnClickListener mRepeatListener = new View.OnClickListener() {
        public void onClick(View v) {
            cycleRepeat();
        }
    };

    /**
     * With exactly one fragment on the current tab's stack the item goes to the superclass;
     * otherwise the top fragment is popped. The return value always comes from the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (mStacks != null && mStacks.get(mCurrentTab).size() == 1) {

            super.onOptionsItemSelected(item);
        }else {

            popFragments();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (icicle != null) {
            // Restores the selected tab id when the fragment is recreated from saved state.
            mCurrentTab = icicle.getString(M_CURRENT_TAB);
        }
    }

    /**
     * Shows a fragment in the shared content frame. shouldAdd=false re-shows a fragment that is
     * already on top without pushing a duplicate. Nothing happens while the hosting activity is
     * finishing; m_CNT_Context must be a FragmentActivity for the cast to succeed.
     */
    public static void pushFragments(android.support.v4.app.Fragment fragment, boolean shouldAdd, String tag) {

        if (!((FragmentActivity)m_CNT_Context).isFinishing()) {
            // The tag must already have a stack in mStacks.
            if (shouldAdd)
                mStacks.get(tag).push(fragment);

            try {

                FragmentTransaction ft = m_fm.beginTransaction();

                ft.replace(R.id.realtabcontent_player, fragment);

                // commitAllowingStateLoss does not throw when the activity's state has already
                // been saved, unlike commit; other failures are caught and printed.
                ft.commitAllowingStateLoss();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The current tab's stack must hold two fragments, since elementAt(size - 2) throws otherwise.
     * The one beneath the top is shown again.
     * commit() throws IllegalStateException if called after state is saved.
     */
    public void popFragments() {

        if (mStacks != null) {

            // The fragment below the top is read before the pop. For example, a stack [A, B, C] of
            // size 3 gives elementAt(1) = B, which is shown while C is removed.
            Fragment fragment = mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2);
            mStacks.get(mCurrentTab).pop();
            FragmentTransaction ft = m_fm.beginTransaction();
            ft.replace(R.id.realtabcontent_player, fragment);
            ft.commit();
        }
    }

    /**
     * Builds the tab widget for a layout code: 1 gives the player tab only, 2 the video tab only,
     * and 3 gives player then video. Every tab uses the same content view, realtabcontent_player,
     * and fragments are swapped into it. Because the tabs are cleared first, repeated calls do not
     * stack up tabs.
     */
    public static void initializeTabs(int i) {

        mTabHost.clearAllTabs();

        if (i == 1 || i == 3) {
            TabHost.TabSpec spec = mTabHost.newTabSpec(TAB_PLAYER);
            spec.setContent(new TabHost.TabContentFactory() {
                public View createTabContent(String tag) {
                    return mTabHostLayout.findViewById(R.id.realtabcontent_player);
                }
            });

            spec.setIndicator(createTabView(m_CNT_Context.getResources().getString(R.string.title_player)));

            // After clearAllTabs, TabHost selects the first tab added and calls the change
            // listener, so the listener must be set before this call to push the first fragment.
            mTabHost.addTab(spec);
        }

        if (i == 2 || i == 3) {
            TabHost.TabSpec spec = mTabHost.newTabSpec(TAB_VIDEO);
            spec.setContent(new TabHost.TabContentFactory() {
                public View createTabContent(String tag) {
                    return mTabHostLayout.findViewById(R.id.realtabcontent_player);
                }
            });

            spec.setIndicator(createTabView(m_CNT_Context.getResources().getString(R.string.title_video)));

            mTabHost.addTab(spec);
        }

        // With only one tab, index 1 is out of range and TabHost ignores setCurrentTab(1), leaving
        // tab 0 selected.
        if (Common.is_comming_from_youtube) {
            mTabHost.setCurrentTab(1); // video
        } else {
            mTabHost.setCurrentTab(0); // player
        }
    }

    /**
     * The text view gets id R.id.tabs so that updatePlayerTabView can find it inside each tab
     * indicator. The later size of 16 replaces the 11 set before it, and the height is in pixels.
     */
    private static View createTabView(String a_name) {

        TextView txtTabInfo = new TextView(m_CNT_Context);
        txtTabInfo.setId(R.id.tabs);
        txtTabInfo.setText(a_name);
        txtTabInfo.setTextSize(11);
        txtTabInfo.setGravity(Gravity.CENTER);
        txtTabInfo.setTypeface(Common.FC_SECONDARY_FONT);
        txtTabInfo.setTextSize(16);
        txtTabInfo.setHeight(30);

        return txtTabInfo;
    }

    /**
     * Styles the tab indicators. tab_state 3 styles two tabs, and any other value styles only tab
     * 0. currentTabView picks which tab's label gets the primary font. The tab background
     * drawables must be GradientDrawable shapes, because they are cast directly to set their
     * stroke and fill.
     */
    public static void updatePlayerTabView(Context a_CNT_Context, int currentTabView, int tab_state) {

        if (tab_state == 3) {

            mTabHost.getTabWidget().setDividerDrawable(null);

            TextView tabText0 = (TextView) mTabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tabs);
            TextView tabText1 = (TextView) mTabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tabs);

            mTabHost.getTabWidget().getChildAt(0).setBackgroundColor(ContextCompat.getColor(m_CNT_Context, R.color.transparent));
            mTabHost.getTabWidget().getChildAt(1).setBackgroundColor(ContextCompat.getColor(a_CNT_Context, R.color.transparent));

            mTabHost.getTabWidget().getChildAt(0).setBackground(ContextCompat.getDrawable(a_CNT_Context, R.drawable.tab_left_button));
            mTabHost.getTabWidget().getChildAt(1).setBackground(ContextCompat.getDrawable(a_CNT_Context, R.drawable.tab_right_button));

            Drawable background0 = mTabHost.getTabWidget().getChildTabViewAt(0).getBackground();
            Drawable background1 = mTabHost.getTabWidget().getChildTabViewAt(1).getBackground();

            GradientDrawable gradientDrawable0 = (GradientDrawable) background0;
            GradientDrawable gradientDrawable1 = (GradientDrawable) background1;

            gradientDrawable0.setStroke(2, Common.FC_DETAIL_COLOR);
            gradientDrawable1.setStroke(2, Common.FC_DETAIL_COLOR);

            gradientDrawable0.setColor(Common.FC_DETAIL_COLOR);
            gradientDrawable1.setColor(Common.FC_DETAIL_COLOR);

            // Label colour depends on the theme: the background colour on a custom theme, the
            // primary colour on the default theme, both drawn on the detail-colour fill.
            if(!Common.isDefaultTheme){

                tabText0.setTextColor(Common.FC_BACKGROUND_COLOR);
                tabText1.setTextColor(Common.FC_BACKGROUND_COLOR);
            }
            else {

                tabText0.setTextColor(Common.FC_PRIMARY_COLOR);
                tabText1.setTextColor(Common.FC_PRIMARY_COLOR);
            }

            gradientDrawable0.setColor(Common.FC_DETAIL_COLOR);
            gradientDrawable1.setColor(Common.FC_DETAIL_COLOR);

            // 0 is the player tab and 1 the video tab; any other value is styled like 0.
            switch (currentTabView){
                case 0:

                    tabText0.setTypeface(Common.FC_PRIMARY_FONT);
                    tabText1.setTypeface(Common.FC_SECONDARY_FONT);

                    // Selecting the player tab restarts an idle player from position 0; through the
                    // service, as a player still preparing its song takes no start.
                    if (mApp.isServiceRunning()) {
                        if(!mApp.getService().isPlayingMusic()){
                            mApp.getService().seek(0L);
                            mApp.getService().start();
                        }
                    }
                    break;

                case 1:

                    tabText0.setTypeface(Common.FC_SECONDARY_FONT);
                    tabText1.setTypeface(Common.FC_PRIMARY_FONT);
                    break;

                default:

                    tabText0.setTypeface(Common.FC_PRIMARY_FONT);
                    tabText1.setTypeface(Common.FC_SECONDARY_FONT);
                    break;
            }

        }else {

            mTabHost.getTabWidget().setDividerDrawable(null);

            TextView tabText0 = (TextView) mTabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tabs);

            mTabHost.getTabWidget().getChildAt(0).setBackgroundColor(ContextCompat.getColor(a_CNT_Context, R.color.transparent));
            mTabHost.getTabWidget().getChildAt(0).setBackground(ContextCompat.getDrawable(a_CNT_Context, R.drawable.tab_left_button));

            Drawable background0 = mTabHost.getTabWidget().getChildTabViewAt(0).getBackground();

            GradientDrawable gradientDrawable0 = (GradientDrawable) background0;

            gradientDrawable0.setStroke(2, Common.FC_DETAIL_COLOR);

            gradientDrawable0.setColor(Common.FC_DETAIL_COLOR);

            if(!Common.isDefaultTheme){

                tabText0.setTextColor(Common.FC_BACKGROUND_COLOR);
            }
            else {

                tabText0.setTextColor(Common.FC_PRIMARY_COLOR);
            }

            gradientDrawable0.setColor(Common.FC_DETAIL_COLOR);

            // With a single tab both branches give it the primary font, whatever currentTabView
            // is.
            switch (currentTabView){
                case 0: {

                    tabText0.setTypeface(Common.FC_PRIMARY_FONT);
                    break;
                }
                default:{

                    tabText0.setTypeface(Common.FC_PRIMARY_FONT);
                    break;
                }
            }
        }
    }

    /**
     * The order matters here. The fragment manager, context and application object are stored
     * first, the views are bound next, and setupPlayerView runs last because it needs mTabHost.
     * setRetainInstance(true) keeps this fragment instance across configuration changes.
     */
    @Override
    public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle savedInstanceState) {

        View view = a_LI_Inflater.inflate(R.layout.activity_player_view, a_VG_Container, false);
        TabHost layout = (TabHost) view;

        setRetainInstance(true);
        setHasOptionsMenu(true);

        m_enter_time = System.currentTimeMillis();

        m_fm = getChildFragmentManager();

        if (Activity_Search.searchView != null) {
            Activity_Search.searchView.clearFocus();
        }

        m_CNT_Context = getActivity();
        mApp = (Common) m_CNT_Context.getApplicationContext();

        setNowPlayingActivityListener(mApp.getPlaybackKickstarter());
        if (m_CNT_Context != null) {
            // The floating chat-head service is stopped while this screen is open; onStop and
            // onDestroy start it again if music is playing.
            if (Common.i_ChatHeadIntent != null) {
                m_CNT_Context.stopService(Common.i_ChatHeadIntent);
            }
        }

        mTabHostLayout = (TabHost) layout.findViewById(android.R.id.tabhost);
        mTabHost = mTabHostLayout;
        mTabHost.setup();

        // Setting a click listener makes the TabHost clickable, so taps on its empty areas are
        // consumed here instead of reaching views behind it.
        mTabHostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        FrameLayout disksizelayout = (FrameLayout) layout.findViewById(R.id.realtabcontent_player);

        disksizelayout.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
        layout.findViewById(R.id.RL).setBackgroundColor(Common.FC_BACKGROUND_COLOR);

        mPrevButton = (ImageButton) layout.findViewById(R.id.prev);
        mPrevButton.setOnClickListener(mPrevListener);
        mPauseButton = (ImageButton) layout.findViewById(R.id.pause);
        mPauseButton.requestFocus();
        mPauseButton.setOnClickListener(mPauseListener);
        mNextButton = (ImageButton) layout.findViewById(R.id.next);
        mNextButton.setOnClickListener(mNextListener);

        mIcon = (ImageView) layout.findViewById(R.id.icon);
        m_RL_IconLayout = (RelativeLayout) layout.findViewById(R.id.icon_layout);

        m_LL_Bottom_Buttons = (LinearLayout) layout.findViewById(R.id.bottom_buttons);

        seekBar = (SeekBar) layout.findViewById(R.id.seekBar);

        seekBar.getProgressDrawable().setColorFilter(Common.FC_SECONDARY_COLOR, PorterDuff.Mode.SRC_IN);
        seekBar.getThumb().setColorFilter(Common.FC_SECONDARY_COLOR, PorterDuff.Mode.SRC_ATOP);

        // Sets the touch area of the seek bar through its parent
        final View parent = (View) seekBar.getParent();
        // Posted so that the hit rect is read after layout, when the seek bar has real bounds. The
        // rect is shrunk by 20 px at the top and the bottom, so bounds 0 to 100 become 20 to 80,
        // and the parent forwards touches inside that area to the seek bar.
        parent.post(new Runnable() {
            public void run() {
                final Rect hitRect = new Rect();
                seekBar.getHitRect(hitRect);
                hitRect.top += 20;
                hitRect.bottom -= 20;
                parent.setTouchDelegate(new TouchDelegate(hitRect, seekBar));
            }
        });

        mBtnSwap = (Button) layout.findViewById(R.id.button_swap);
        mBtnSwap.setOnClickListener(swap_listener);

        Drawable myPrev = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_t_media_rew);
        if (myPrev != null) {

            myPrev.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
            mPrevButton.setImageDrawable(myPrev);
        }

        // The play/pause button starts with the play icon; setPlayState and setPauseState switch
        // it later.
        Drawable myPause = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_t_media_play);
        if (myPause != null) {

            myPause.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
            mPauseButton.setImageDrawable(myPause);
        }

        Drawable myNext = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_t_media_ff);
        if (myNext != null) {

            myNext.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
            mNextButton.setImageDrawable(myNext);
        }

        mShuffleButton = (ImageButton) layout.findViewById(R.id.shuffle);
        mShuffleButton.setOnClickListener(mShuffleListener);
        mRepeatButton = (ImageButton) layout.findViewById(R.id.repeat);
        mRepeatButton.setOnClickListener(mRepeatListener);

        mCurrentTime = (TextView) layout.findViewById(R.id.currenttime);
        mCurrentTime.setTypeface(Common.FC_MENU_RIGHT_FONT);
        mCurrentTime.setTextColor(Common.FC_PRIMARY_COLOR);

        // An empty state means no layout has been chosen yet, so the tabs stay empty until the
        // receiver sends UpdatePlabackControls. A non-empty value must parse as an integer.
        if (!Common.g_playerView_state.isEmpty()) {
            setupPlayerView(Integer.parseInt(Common.g_playerView_state));
        }

        return layout;
    }

    /**
     * Replaces the stacks map on every call, so fragments pushed earlier are forgotten. Codes 1, 2
     * and 3 pick the tabs and listener; any other code leaves mStacks empty and the tabs and
     * listener unchanged. The mCurrentTab set here is overwritten by the listener as soon as
     * initializeTabs selects a tab.
     */
    static void setupPlayerView(int a_type) {

        mStacks = new HashMap<String, Stack<Fragment>>();

        switch (a_type) {

            case 1: {

                mStacks.put(TAB_PLAYER, new Stack<Fragment>());
                mCurrentTab = TAB_PLAYER;
                mTabHost.setOnTabChangedListener(listener_1);
                initializeTabs(1);
                break;
            }

            case 2: {

                mStacks.put(TAB_VIDEO, new Stack<Fragment>());
                mCurrentTab = TAB_VIDEO;
                mTabHost.setOnTabChangedListener(listener_2);
                initializeTabs(2);
                break;
            }

            case 3: {

                // The two-tab layout needs an internet connection; when offline, code 3 falls back
                // to the player-only setup of code 1.
                if (Common.internetON()) {

                    mStacks.put(TAB_PLAYER, new Stack<Fragment>());
                    mStacks.put(TAB_VIDEO, new Stack<Fragment>());

                    if (Common.is_comming_from_youtube) {
                        mCurrentTab = TAB_PLAYER;
                    } else {
                        mCurrentTab = TAB_VIDEO;
                    }
                    mTabHost.setOnTabChangedListener(listener_3);
                    initializeTabs(3);
                } else {

                    mStacks.put(TAB_PLAYER, new Stack<Fragment>());
                    mCurrentTab = TAB_PLAYER;
                    mTabHost.setOnTabChangedListener(listener_1);
                    initializeTabs(1);
                }
                break;
            }
        }

        mTabHost.invalidate();
    }

    /**
     * Stores the current duration in mDuration, or 0 while the service has mFirstRun set.
     */
    static void updatePlaybackControls() {

        if (mApp.getService() != null && mApp.getService().mFirstRun) {

            // No duration is known on the service's first run
            mDuration = 0;
        } else {
            updateDuration();
        }
    }

    /**
     * Integer division drops partial seconds, and the hour field appears only when it is non-zero.
     * For example, 3725000 ms gives 3725 s, 62 min and 1 h, which formats as "1:02:05", while
     * 65000 ms gives "01:05". Locale.US keeps the digits ASCII.
     */
    public static String formatTime(int millis) {

        int seconds = millis / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        return (hours == 0 ? "" : hours + ":")
                + String.format(Locale.US, "%02d:%02d", minutes % 60, seconds % 60);
    }

    /**
     * Both states use the same drawable and differ only by tint: the secondary colour when shuffle
     * is on, the primary colour when it is off or the service is not running.
     */
    public static void setShuffleButtonIcon() {

        if (mApp.isServiceRunning()) {

            if (mApp.getService().isShuffleOn()) {

                Drawable partyshuffle_on_btn = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_mp_shuffle_on_btn);

                if (partyshuffle_on_btn != null) {

                    partyshuffle_on_btn.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
                    mShuffleButton.setImageDrawable(partyshuffle_on_btn);
                }

            } else {

                Drawable shuffle_off_btn = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_mp_shuffle_on_btn);

                if (shuffle_off_btn != null) {

                    shuffle_off_btn.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
                    mShuffleButton.setImageDrawable(shuffle_off_btn);
                }
            }
        } else {

            Drawable shuffle_off_btn = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_mp_shuffle_on_btn);

            if (shuffle_off_btn != null) {

                shuffle_off_btn.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
                mShuffleButton.setImageDrawable(shuffle_off_btn);
            }
        }
    }

    /**
     * Maps the service's repeat mode to an icon: 0 is off, 1 repeats all songs and 2 repeats the
     * current song, matching the toasts in cycleRepeat. Off and repeat-all share a drawable and
     * differ only by tint. When the service is not running the icon is left unchanged.
     */
    public static void setRepeatButtonIcon() {

        if (mApp.isServiceRunning()) {

            if (mApp.getService().getRepeatMode() == 0) {

                Drawable repeat_off_btn = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_mp_repeat_all_btn);

                if (repeat_off_btn != null) {

                    repeat_off_btn.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
                    mRepeatButton.setImageDrawable(repeat_off_btn);
                }

            } else if (mApp.getService().getRepeatMode() == 2) {

                Drawable repeat_once_btn = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_mp_repeat_once_btn);

                if (repeat_once_btn != null) {

                    repeat_once_btn.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
                    mRepeatButton.setImageDrawable(repeat_once_btn);
                }

            } else if (mApp.getService().getRepeatMode() == 1) {

                Drawable repeat_all_btn = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_mp_repeat_all_btn);

                if (repeat_all_btn != null) {

                    repeat_all_btn.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
                    mRepeatButton.setImageDrawable(repeat_all_btn);
                }

            } else {

                Drawable repeat_off_btn = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_mp_repeat_all_btn);

                if (repeat_off_btn != null) {

                    repeat_off_btn.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
                    mRepeatButton.setImageDrawable(repeat_off_btn);
                }
            }
        }
    }

    /**
     * Removes only the previous and next click handlers; play/pause, shuffle and repeat keep
     * working. The null checks allow a call before the buttons are bound.
     */
    static void BUTTONS_SUSPENDED() {

        if (mPrevButton != null) {
            mPrevButton.setOnClickListener(null);
        }

        if (mNextButton != null) {
            mNextButton.setOnClickListener(null);
        }
    }

    static void BUTTONS_RELEASED() {

        if (mPrevButton != null) {
            mPrevButton.setOnClickListener(mPrevListener);
        }

        if (mNextButton != null) {
            mNextButton.setOnClickListener(mNextListener);
        }
    }

    /**
     * Acts on the YouTube player when video is showing, and otherwise on the service's media
     * player. Resuming audio only happens when have_coins() is true; if it is false, nothing
     * changes and the play icon stays. Every exception is printed and swallowed.
     */
    public static void doPauseResume() {

        try {

            if (isVideoVisible) { // toggle video

                Common.sufflePlaySelected = true;
                if (mYouTubePlayer != null) {

                    if (mYouTubePlayer.isPlaying()) {
                        mYouTubePlayer.pause();
                        setPauseState();
                    } else {
                        // For video the play icon state is set before play() is called; when
                        // pausing, pause() comes first and the icon follows.
                        setPlayState();
                        mYouTubePlayer.play();
                    }
                }

            } else if (mApp.isServiceRunning()) { // toggle audio

                Common.sufflePlaySelected = true;
                if (mApp.getService().getCurrentMediaPlayer().isPlaying()) {
                    mApp.getService().pause();
                    setPauseState();
                } else {

                    if (mApp.getService().have_coins()) {
                        setPlayState();
                        mApp.getService().startPlayback();
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * toggleShuffleMode returns the new state, which picks the icon tint and the toast. The toast
     * is shown only when the drawable loads.
     */
    private void toggleShuffle() {

        if (mApp.isServiceRunning()) {

            boolean shuffleOn = mApp.getService().toggleShuffleMode();

            if (shuffleOn) {

                Drawable partyshuffle_on_btn = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_mp_shuffle_on_btn);

                if (partyshuffle_on_btn != null) {

                    partyshuffle_on_btn.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
                    mShuffleButton.setImageDrawable(partyshuffle_on_btn);

                    Toast.makeText(m_CNT_Context, "Shuffle ON", Toast.LENGTH_SHORT).show();
                }

                // Repeating the current song is turned off when shuffle is turned on
                if (mApp.getService().getRepeatMode() == 2) {

                    mApp.getService().setRepeatMode(0);

                    Drawable repeat_off_btn = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_mp_repeat_all_btn);

                    if (repeat_off_btn != null) {

                        repeat_off_btn.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
                        mRepeatButton.setImageDrawable(repeat_off_btn);
                    }
                }

            } else {

                Drawable shuffle_off_btn = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_mp_shuffle_on_btn);

                if (shuffle_off_btn != null) {

                    shuffle_off_btn.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
                    mShuffleButton.setImageDrawable(shuffle_off_btn);

                    Toast.makeText(m_CNT_Context, "Shuffle OFF", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void cycleRepeat() {

        if (mApp.isServiceRunning()) {

            // Any A-B repeat range is cleared on every press, before the mode changes.
            mApp.getService().clearABRepeatRange();

            // Cycles off -> all songs -> current song -> off
            if (mApp.getService().getRepeatMode() == 0) {

                mApp.getService().setRepeatMode(1);

                Drawable repeat_all_btn = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_mp_repeat_all_btn);

                if (repeat_all_btn != null) {

                    repeat_all_btn.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
                    mRepeatButton.setImageDrawable(repeat_all_btn);

                    Toast.makeText(m_CNT_Context, "Repeating all songs", Toast.LENGTH_SHORT).show();
                }

            } else if (mApp.getService().getRepeatMode() == 1) {
                mApp.getService().setRepeatMode(2);

                Drawable repeat_once_btn = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_mp_repeat_once_btn);

                if (repeat_once_btn != null) {

                    repeat_once_btn.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
                    mRepeatButton.setImageDrawable(repeat_once_btn);

                    Toast.makeText(m_CNT_Context, "Repeating current song", Toast.LENGTH_SHORT).show();
                }

            } else {
                // Any mode other than 0 or 1, including 2, goes back to 0.
                mApp.getService().setRepeatMode(0);

                Drawable repeat_off_btn = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_mp_repeat_all_btn);

                if (repeat_off_btn != null) {
                    repeat_off_btn.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
                    mRepeatButton.setImageDrawable(repeat_off_btn);

                    Toast.makeText(m_CNT_Context, "Repeat is off", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The service switches between two media players, numbered 1 and 2. A duration is read only
     * from the active one, and only once it is prepared; otherwise the result is 0. Any exception,
     * such as a null YouTube player while video is showing, also gives 0. The YouTube duration is
     * an int in millis, widened to long.
     */
    public static void updateDuration() {

        try {

            if (isVideoVisible) {

                mDuration = (long) mYouTubePlayer.getDurationMillis();

            } else if (mApp.getService().mCurrentMediaPlayer == 1 && mApp.getService().mMediaPlayerPrepared) {

                mDuration = mApp.getService().getCurrentMediaPlayer().getDuration();

            } else if (mApp.getService().mCurrentMediaPlayer == 2 && mApp.getService().mMediaPlayer2Prepared) {

                mDuration = mApp.getService().getCurrentMediaPlayer().getDuration();
            } else {

                mDuration = 0;
            }
        } catch (Exception e) {

            mDuration = 0;
        }
    }

    /**
     * Shows the play icon, meaning the next tap resumes, and stops the disk rotation.
     */
    public static void setPauseState() {

        Drawable myPause = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_t_media_play);
        if (myPause != null) {

            myPause.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
            mPauseButton.setImageDrawable(myPause);
        }

        Activity_Player.stopRotateAnimation();
    }

    /**
     * Shows the pause icon and starts the disk rotation.
     */
    public static void setPlayState() {

        Drawable myPause = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_t_media_pause);
        if (myPause != null) {

            myPause.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
            mPauseButton.setImageDrawable(myPause);
        }

        Activity_Player.startRotateAnimation();
        Activity_Player.startRotateAnimation();
    }

    @Override
    public void onStop() {

        // Elapsed whole seconds since m_enter_time. For example, 95400 ms gives 95; visits shorter
        // than one second give 0 and are not reported to analytics.
        int duration = (int) ((System.currentTimeMillis() - m_enter_time) / 1000);

        if (m_enter_time > 0 && duration > 0) {
            mApp.Mixpanel_Analytics("Player View", "None Mode", duration);
        }

        super.onStop();
        Activity_Main.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        // If audio is still playing when the screen stops, the floating chat-head service is
        // started again.
        if (mApp.getService() != null) {

            if (mApp.getService().getCurrentMediaPlayer().isPlaying()) {

                m_CNT_Context.startService(Common.i_ChatHeadIntent);
            }
        }

        // Pairs with the registration in onStart, so broadcasts stop updating views while the
        // fragment is not started.
        LocalBroadcastManager.getInstance(m_CNT_Context).unregisterReceiver(mReceiver);
    }

    @Override
    public void onStart() {

        super.onStart();

        Common.isPlayerViewVisible = true;
        m_enter_time = System.currentTimeMillis();

        mApp.updateSherlockTop(true, getResources().getString(R.string.title_play), "");
        Activity_Main.mDrawerLayout.closeDrawer(Activity_Main.mRecyclerView);
        // The navigation drawer stays closed and locked while the player is visible; onStop
        // unlocks it.
        Activity_Main.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Listens only for the action the receiver's extras are sent on.
        LocalBroadcastManager.getInstance(m_CNT_Context).registerReceiver(mReceiver, new IntentFilter("com.quaranix.trebel.utils.player.NEW_SONG_UPDATE_UI"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Common.isPlayerViewVisible = false;
        Common.is_comming_from_youtube = false;
        if (mApp.getService() != null) {

            if (mApp.getService().getCurrentMediaPlayer().isPlaying()) {

                m_CNT_Context.startService(Common.i_ChatHeadIntent);
            }
        }
        // Releases the wake lock taken in onResume.
        WakeLocker.release();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Keeps the device awake while the player is in the foreground.
        WakeLocker.acquire(m_CNT_Context);

        // Selects the video tab when arriving from YouTube; in a single-tab layout index 1 is
        // ignored and tab 0 stays selected.
        if (Common.is_comming_from_youtube) {

            mTabHost.setCurrentTab(1); // video

        } else {
            mTabHost.setCurrentTab(0); // player
        }

        m_enter_time = System.currentTimeMillis();

        if (Common.start_service.equals(START_SERVICE) && getNowPlayingActivityListener() != null) {

            getNowPlayingActivityListener().onNowPlayingActivityReady();
            Common.start_service = "";
        }

        mApp.updateSherlockTop(true, getResources().getString(R.string.title_play), "");

        try {
            if (m_CNT_Context != null) {

                // The chat-head service is stopped through this context first; if that throws, it
                // is stopped again through LauncherActivity.mContext, and a second failure is only
                // printed.
                m_CNT_Context.stopService(Common.i_ChatHeadIntent);
            }
        } catch (Exception e) {

            // Unable to close service
            e.printStackTrace();

            try {
                if (LauncherActivity.mContext != null) {
                    LauncherActivity.mContext.stopService(Common.i_ChatHeadIntent);
                }
            } catch (Exception nex) {

                // Unable to close service
                nex.printStackTrace();
            }
        }
    }
}
