/*
 * Shows the current track as a YouTube video inside the player screen, pausing the app's audio
 * service while the video plays and handing control back when the fragment stops. It shares its
 * state through static fields, both its own and those imported from Activity_PlayerView, so other
 * code can call its static helpers. onCreateView stores the views, onResume pauses audio and
 * starts the player fragment, and the player's listeners then drive the seek bar, the buttons and
 * the play-time analytics. doLayout_ switches between the normal layout and a fullscreen layout,
 * and onStop puts the normal layout back.
 */
package com.quaranix.trebel;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.quaranix.trebel.utils.database.InfoTrack1;
import com.quaranix.trebel.utils.player.Utils.Common;

import static com.quaranix.trebel.Activity_PlayerView.formatTime;
import static com.quaranix.trebel.Activity_PlayerView.isVideoVisible;
import static com.quaranix.trebel.Activity_PlayerView.mCurrentTime;
import static com.quaranix.trebel.Activity_PlayerView.mIcon;
import static com.quaranix.trebel.Activity_PlayerView.mPauseButton;
import static com.quaranix.trebel.Activity_PlayerView.mPauseListener;
import static com.quaranix.trebel.Activity_PlayerView.mPlayerEndPos;
import static com.quaranix.trebel.Activity_PlayerView.mPlayerStartPos;
import static com.quaranix.trebel.Activity_PlayerView.mTabHost;
import static com.quaranix.trebel.Activity_PlayerView.mYouTubePlayer;
import static com.quaranix.trebel.Activity_PlayerView.m_ArtistName;
import static com.quaranix.trebel.Activity_PlayerView.m_CNT_Context;
import static com.quaranix.trebel.Activity_PlayerView.m_LL_Bottom_Buttons;
import static com.quaranix.trebel.Activity_PlayerView.m_RL_IconLayout;
import static com.quaranix.trebel.Activity_PlayerView.m_TrackName;
import static com.quaranix.trebel.Activity_PlayerView.seekBar;
import static com.quaranix.trebel.Activity_PlayerView.setPlayState;
import static com.quaranix.trebel.Activity_PlayerView.setRepeatButtonIcon;
import static com.quaranix.trebel.Activity_PlayerView.setShuffleButtonIcon;
import static com.quaranix.trebel.Activity_PlayerView.updateDuration;
import static com.quaranix.trebel.Activity_PlayerView.yt_id;
import static com.quaranix.trebel.utils.player.Utils.Common.FC_PRIMARY_COLOR;
import static com.quaranix.trebel.utils.player.Utils.Common.FC_PRIMARY_FONT;
import static com.quaranix.trebel.utils.player.Utils.Common.FC_SECONDARY_FONT;
import static com.quaranix.trebel.utils.player.Utils.Common.g_adFreeMode;
import static com.quaranix.trebel.utils.player.Utils.Common.g_playVideoAudioAdBeforeSongPlayCount;
import static com.quaranix.trebel.utils.player.Utils.Common.g_playerView_state;
import static com.quaranix.trebel.utils.player.Utils.Common.is_comming_from_youtube;

/**
 * Acts as both the hosted screen and the YouTube initialization callback; youtube_init passes this
 * instance to the player fragment, so onInitializationSuccess or onInitializationFailure later
 * runs on it.
 */
public class Activity_Youtube extends Fragment implements YouTubePlayer.OnInitializedListener {
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();

        // The state string must be empty or a decimal integer, because a non-numeric value makes
        // parseInt throw. "2" always selects tab 0 with state 2, and "3" selects tab 1 only when a
        // second tab view exists, falling back to tab 0 with state 2.
        is_comming_from_youtube = true;
        // Check which TAB youtube player is going to show off.
        if(!g_playerView_state.isEmpty()) {
            if (Integer.parseInt(g_playerView_state) == 2) {
                Activity_PlayerView.updatePlayerTabView(m_CNT_Context, 0, 2);
            }
            if(Integer.parseInt(g_playerView_state) == 3) {
                if(mTabHost.getTabWidget().getChildTabViewAt(1) != null ) {
                    Activity_PlayerView.updatePlayerTabView(m_CNT_Context, 1, 3);
                } else {
                    Activity_PlayerView.updatePlayerTabView(m_CNT_Context, 0, 2);
                }
            }
        }

        // Start of the visible period; onStop subtracts this to report whole seconds spent here.
        m_enter_time = System.currentTimeMillis();

        isVideoVisible = true;

        // Only one source should play at a time, so a playing audio track is paused and its seek
        // bar updater is removed before the video player is created.
        if (Activity_PlayerView.mApp.isServiceRunning()) {
            Common.sufflePlaySelected = true;
            if(mApp.getService().getCurrentMediaPlayer().isPlaying()) {
                mApp.getService().pause();
                Activity_PlayerView.setPauseState();
            }
            Activity_Player.mHandler.removeCallbacks(Activity_Player.seekbarUpdateRunnable);
        }

        // Removed again for state "2" even when the service is not running, so the audio updater
        // cannot keep writing to the shared seek bar.
        if(g_playerView_state.equalsIgnoreCase("2")){
            Activity_Player.mHandler.removeCallbacks(Activity_Player.seekbarUpdateRunnable);
        }

        // The swap button has no handler while the video screen is shown.
        Activity_PlayerView.mBtnSwap.setOnClickListener(null);
        updateImage();

        if(!Activity_PlayerView.is_icon_in_bottom){
            Activity_Player.fire_icon_click(500);
        }
        // The player is only created with a connection; otherwise a warning is shown and no player
        // or listeners are set up.
        if(Common.internetON()) {
            try {
                youtube_init();
            }catch(Exception e){e.printStackTrace();}
        }
        else
            mApp.NoInternetWarning();
    }
    @Override
    public void onStop(){
        super.onStop();
        // Guarded by isVideoVisible, which onResume sets, so the restore runs once per visible
        // period even if onStop is called again.
        if(isVideoVisible) {
            isVideoVisible = false;
            // Makes visible again every view that doLayout_(true) hides, along with the titles, so
            // leaving while in fullscreen still restores the normal screen.
            mTrackName_youtube.setVisibility(View.VISIBLE);
            mAlbumName_youtube.setVisibility(View.VISIBLE);
            mArtistName_youtube.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            m_frl.setVisibility(View.VISIBLE);
            m_LL_Bottom_Buttons.setVisibility(View.VISIBLE);
            mTabHost.getTabWidget().setVisibility(View.VISIBLE);
            m_ll.setVisibility(View.VISIBLE);
            m_rl.setVisibility(View.VISIBLE);
            m_RL_IconLayout.setVisibility(View.VISIBLE);
            if(((AppCompatActivity)m_CNT_Context).getSupportActionBar() != null)
                ((AppCompatActivity)m_CNT_Context).getSupportActionBar().show();
            ((Activity)m_CNT_Context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Height 0 with weight 0.685 is the same weight-based size that doLayout_(false) uses
            // for the normal, non-fullscreen player.
            LinearLayout.LayoutParams playerParams = (LinearLayout.LayoutParams) m_RL_YoutubeLayout.getLayoutParams();
            playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            playerParams.height = 0;
            playerParams.weight = 0.685f;
            m_RL_YoutubeLayout.setLayoutParams(playerParams);
            // Stops the 100 ms polling and detaches the listener, so the shared seek bar no longer
            // moves or seeks the video player.
            mHandler.removeCallbacks(seekbarUpdateRunnable);
            seekBar.setOnSeekBarChangeListener(null);

            try{
                long timeDifference = 0;
                if (m_enter_time != 0){
                    // Example: entered at 1,000,000 ms and stopped at 1,045,500 ms gives 45
                    // seconds after integer division; anything under one second gives 0 and is not
                    // reported.
                    timeDifference = ( System.currentTimeMillis() - m_enter_time ) / 1000;
                    if (m_enter_time > 0 && timeDifference > 0){
                        mApp.Mixpanel_Analytics("Player View - Slideshow", "None Mode", (int)timeDifference);
                    }
                }
            }catch(Exception e)
            {e.printStackTrace();}
        }
    }

    /**
     * Assigned in onCreateView from the application context; the static helpers below dereference
     * it, so they assume a view has already been created.
     */
    static Common         mApp;
    public static FrameLayout    m_frl;
    public static LinearLayout       m_ll;
    public static RelativeLayout     m_rl;
    /**
     * Stays null until onCreateView runs; doLayout_ does nothing while it is null.
     */
    public static RelativeLayout m_RL_YoutubeLayout = null;
    public static TextView       mTrackName_youtube, mAlbumName_youtube, mArtistName_youtube;
    /**
     * Zero means no entry time was recorded, and onStop then skips the timing report.
     */
    long m_enter_time = 0;
    /**
     * Created at class load with the no-argument constructor, so it posts to the looper of the
     * thread that first loads this class.
     */
    public static final Handler mHandler = new Handler();
    public static long mSelectedId;

    /**
     * Reschedules itself every 100 ms and refreshes only while the video plays, so it keeps
     * polling through pauses until removeCallbacks stops it. An exception from refreshNow skips
     * the repost and ends the chain.
     */
    public static Runnable seekbarUpdateRunnable = new Runnable() {
        public void run() {
            try {
                if (mYouTubePlayer != null) {
                    if (mYouTubePlayer.isPlaying()) {
                        refreshNow();
                    }
                }
                mHandler.postDelayed(seekbarUpdateRunnable, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState) {

        // Inflated without attaching; the fragment manager attaches the returned view to the
        // container.
        RelativeLayout fragment_view_youtube = (RelativeLayout)a_LI_Inflater.inflate(R.layout.activity_youtube, a_VG_Container, false);

        // m_CNT_Context must be set before this runs; the application object is cast to Common to
        // reach the service and analytics calls.
        mApp = (Common) m_CNT_Context.getApplicationContext();

        // Stored in static fields so static methods such as updateText and doLayout_ can reach
        // these views without an instance.
        mTrackName_youtube = (TextView) fragment_view_youtube.findViewById(R.id.trackname);
        mAlbumName_youtube = (TextView) fragment_view_youtube.findViewById(R.id.albumname);
        mArtistName_youtube = (TextView) fragment_view_youtube.findViewById(R.id.artistname);
        m_frl = (FrameLayout) fragment_view_youtube.findViewById(R.id.frameLayout2);
        m_ll = (LinearLayout) fragment_view_youtube.findViewById(R.id.ll);
        m_rl = (RelativeLayout) fragment_view_youtube.findViewById(R.id.rl);


        mTrackName_youtube.setTypeface(FC_PRIMARY_FONT);
        mArtistName_youtube.setTypeface(FC_SECONDARY_FONT);
        mAlbumName_youtube.setTypeface(FC_SECONDARY_FONT);

        mTrackName_youtube.setTextColor(FC_PRIMARY_COLOR);
        mArtistName_youtube.setTextColor(FC_PRIMARY_COLOR);
        mAlbumName_youtube.setTextColor(FC_PRIMARY_COLOR);

        m_RL_YoutubeLayout = (RelativeLayout)fragment_view_youtube.findViewById(R.id.youtube_layout);

        return fragment_view_youtube;
    }


    /**
     * Each call builds a new player fragment and replaces whatever occupies R.id.youtube_fragment.
     * The key comes from string resources, and initialization reports back asynchronously to this
     * instance's callbacks. commitAllowingStateLoss lets the replace go through even after the
     * activity has saved its state, and any exception is swallowed silently.
     */
    void youtube_init(){
        try {
            /**
             * Fragment transaction
             */
            YouTubePlayerSupportFragment playerFragment = YouTubePlayerSupportFragment.newInstance();
            playerFragment.initialize(m_CNT_Context.getResources().getString(R.string.google_server_key), this );  //developerKey
            Activity_PlayerView.m_fm.beginTransaction().replace(R.id.youtube_fragment, playerFragment).commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
                                        boolean wasRestored) {
        // A restored player keeps its earlier video and listeners, so the setup below only runs
        // for a fresh initialization.
        if (!wasRestored) {
            // Counts one more video play toward the ad counter only when ad-free mode is off.
            if(!g_adFreeMode)
                g_playVideoAudioAdBeforeSongPlayCount++;

            mYouTubePlayer = player;

            /*
             * Now that this variable mYouTubePlayer refers to a player which is already
             * initialized, you can safely interact with it.
             */
            if(mYouTubePlayer != null) {
                // A null or blank id leaves the player initialized but with nothing loaded.
                if(yt_id != null)
                    if(!yt_id.trim().isEmpty())
                        mYouTubePlayer.loadVideo(yt_id);

                // Clear the "always fullscreen in landscape" flag (4)
                int controlFlags = mYouTubePlayer.getFullscreenControlFlags();
                // Example: flags 7 become 3, because only bit 4 is cleared and the other flags are
                // kept.
                controlFlags &= ~4;
                mYouTubePlayer.setFullscreenControlFlags(controlFlags);

                // The player starts in the embedded layout; fullscreen is entered only through
                // doLayout_(true).
                mYouTubePlayer.setFullscreen(false);
            }

            mYouTubePlayer.setPlaylistEventListener(new MyPlaylistEventListener());
            mYouTubePlayer.setPlayerStateChangeListener(new MyPlayerStateChangeListener());
            mYouTubePlayer.setPlaybackEventListener(new MyPlaybackEventListener());
            // The chromeless style hides YouTube's own controls, so the app's pause button and
            // seek bar are the only controls, and the pause listener is attached again here.
            mYouTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);

            mPauseButton.setOnClickListener(mPauseListener);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // Only a player from an earlier successful initialization is adjusted; nothing is retried.
        if (mYouTubePlayer != null) {
            int controlFlags = mYouTubePlayer.getFullscreenControlFlags();
            controlFlags &= ~4;
            mYouTubePlayer.setFullscreenControlFlags(controlFlags);

            mYouTubePlayer.setFullscreen(false);
        }
    }

    public static void updateButtons() {
        // The pause icon follows the video player, while the repeat and shuffle icons come from
        // Activity_PlayerView.
        setPauseButtonImage();
        setRepeatButtonIcon();
        setShuffleButtonIcon();
    }

    public static void setPauseButtonImage() {
        try {
            // A null player counts as not playing and shows the play icon; either icon is tinted
            // with the primary color before being set.
            if (mYouTubePlayer != null && mYouTubePlayer.isPlaying()) {
                Drawable myPause = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_t_media_pause);
                if (myPause != null) {
                    myPause.setColorFilter(mApp.getColorFilter(FC_PRIMARY_COLOR));
                    mPauseButton.setImageDrawable(myPause);
                }
            } else {
                Drawable myPause = ContextCompat.getDrawable(m_CNT_Context, R.drawable.ic_t_media_play);
                if (myPause != null) {
                    myPause.setColorFilter(mApp.getColorFilter(FC_PRIMARY_COLOR));
                    mPauseButton.setImageDrawable(myPause);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    static void updateImage() {
        Bitmap b = null;
        // Art is only looked up for a current song, and the Trebel song id must parse as a long or
        // parseLong throws.
        if(mApp.getService()!= null && mApp.getService().getCurrentSong() != null) {
            b = getAlbumArt(mApp.getService().getCurrentSong().getIsTrebelSong(), Long.parseLong(mApp.getService().getCurrentSong().getTrebelSongId()));
        }
        // When no bitmap is found, the icon keeps whatever image it already had.
        if (b != null) {
            mIcon.setBackground(null);
            mIcon.setImageBitmap(b);
        }
    }


    /*****************
     *
     * Get the album art of a track.
     */
    static protected Bitmap getAlbumArt(boolean a_isTrebelSong, long a_track_id) {
        Bitmap bm = null;
        // Returns null without a service; otherwise the artwork lookup decides.
        if (mApp.getService() != null) {
            bm = mApp.getArtwork(a_isTrebelSong, a_track_id, -1);
        }
        return bm;
    }
    public static void refreshNow() {
        // Reset first so the label reads 00:00 when no player exists.
        mCurrentTime.setText("00:00");
        if (mYouTubePlayer != null) {
            // Shows the remaining time, not the elapsed time: a 200,000 ms video at 50,000 ms
            // passes 150,000 ms to formatTime. The seek bar uses milliseconds, matching the
            // maximum set in onLoaded.
            mCurrentTime.setText(String.format("%s", formatTime(mYouTubePlayer.getDurationMillis() - mYouTubePlayer.getCurrentTimeMillis() )));
            seekBar.setProgress(mYouTubePlayer.getCurrentTimeMillis());
        }
    }

    // 재생 시간 Charging 하기.
    public static void charge() {

        // The track fields default to empty strings when there is no current song or no database
        // row for its id.
        InfoTrack1 CarmenTrack = null;
        String      Carmen7DID = "", CarmenGenre = "", CarmenLabel = "";
        if(mApp.getService() != null && mApp.getService().getCurrentSong() != null)
            CarmenTrack = mApp.getDBAccessHelper().dbTrack.getProduct(mApp.getService().getCurrentSong().getId());
        if(CarmenTrack != null) {
            Carmen7DID = CarmenTrack.trackId;
            CarmenGenre = CarmenTrack.primaryGenreName;
            CarmenLabel = CarmenTrack.Licensor;
        }
        // Example: start 30,000 ms and end 95,500 ms give 65 seconds. Any span under one second,
        // or an end before the start, gives 0 or less and no event is sent.
        long     playDuration = (long) ((mPlayerEndPos - mPlayerStartPos) / 1000);
        if (playDuration > 0) {
            // The same event is sent in both cases, and only the spend label depends on ad-free
            // mode.
            if(g_adFreeMode)
                mApp.Mixpanel_Analytics_Track_Action("Video Played", mApp.getService().getCurrentSong().getTitle(), mApp.getService().getCurrentSong().getAlbum(), mApp.getService().getCurrentSong().getArtist(), Carmen7DID, CarmenLabel, CarmenGenre, playDuration, "Spent on Ad-Free Plays", "0");
            else
                mApp.Mixpanel_Analytics_Track_Action("Video Played", mApp.getService().getCurrentSong().getTitle(), mApp.getService().getCurrentSong().getAlbum(), mApp.getService().getCurrentSong().getArtist(), Carmen7DID, CarmenLabel, CarmenGenre, playDuration, "Spent on Locked Streams", "0");
        }
        // Both positions are cleared so the same span cannot be charged twice.
        mPlayerStartPos = 0;
        mPlayerEndPos = 0;
    }

    public static void updateText() {
        String path = null;

        // Returns early only when Activity_PlayerView.mApp exists and its service is stopped; when
        // Activity_PlayerView.mApp is null the method continues.
        if(Activity_PlayerView.mApp != null && !Activity_PlayerView.mApp.isServiceRunning())
            return;
        if(mApp.getService() != null && mApp.getService().getCurrentSong() != null)
            path = mApp.getService().getCurrentSong().getFilePath();
        // The labels are only filled for a current song with a file path; otherwise they keep
        // their previous text.
        if (path != null) {
            mTrackName_youtube.setVisibility(View.VISIBLE);
            mArtistName_youtube.setVisibility(View.VISIBLE);
            mAlbumName_youtube.setVisibility(View.VISIBLE);

            String artist_name = mApp.getService().getCurrentSong().getArtist();
            // The literal "<unknown>" artist or album is shown as blank; the title is used as is.
            if ("<unknown>".equals(artist_name)) {
                artist_name = "";
            }
            // The artist and title are also copied into Activity_PlayerView's shared fields so the
            // other screen shows the same values.
            m_ArtistName = artist_name;
            mArtistName_youtube.setText(artist_name);

            String album_name = mApp.getService().getCurrentSong().getAlbum();
            if ("<unknown>".equals(album_name)) {
                album_name = "";
            }
            mAlbumName_youtube.setText(album_name);

            m_TrackName = mApp.getService().getCurrentSong().getTitle();
            mTrackName_youtube.setText(mApp.getService().getCurrentSong().getTitle());

            mApp.dismissProgressDialog();
        }
    }

    /**
     * Does nothing unless the video is visible and the layout exists. true hides the surrounding
     * views, the tab bar and the action bar, and gives the player a full-size layout with weight
     * 1. false restores them, and the player goes back to height 0 with weight 0.685.
     */
    public static void doLayout_(boolean isFullscreen)
    {
        if (m_RL_YoutubeLayout != null) {
            try {
                LinearLayout.LayoutParams playerParams = (LinearLayout.LayoutParams) m_RL_YoutubeLayout.getLayoutParams();
                if (isFullscreen) {
                    if (isVideoVisible) {
                        if(mYouTubePlayer != null)
                            mYouTubePlayer.setFullscreen(true);
                        if(((AppCompatActivity)m_CNT_Context).getSupportActionBar() != null)
                            ((AppCompatActivity)m_CNT_Context).getSupportActionBar().hide();

                        m_ll.setVisibility(View.GONE);
                        m_rl.setVisibility(View.GONE);
                        seekBar.setVisibility(View.GONE);
                        m_frl.setVisibility(View.GONE);
                        m_LL_Bottom_Buttons.setVisibility(View.GONE);
                        m_RL_IconLayout.setVisibility(View.GONE);

                        mTabHost.getTabWidget().setVisibility(View.GONE);

                        playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        playerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        playerParams.weight = 1f;
                        // Orientation is changed through Activity_Main while in fullscreen;
                        // restoreView below undoes it.
                        Activity_Main.goLadscapeView();
                        m_RL_YoutubeLayout.setLayoutParams(playerParams);
                    }
                } else {
                    if (isVideoVisible) {
                        if(mYouTubePlayer != null)
                            mYouTubePlayer.setFullscreen(false);
                        if(((AppCompatActivity)m_CNT_Context).getSupportActionBar() != null)
                            ((AppCompatActivity)m_CNT_Context).getSupportActionBar().show();

                        m_ll.setVisibility(View.VISIBLE);
                        m_rl.setVisibility(View.VISIBLE);
                        m_frl.setVisibility(View.VISIBLE);
                        seekBar.setVisibility(View.VISIBLE);
                        m_LL_Bottom_Buttons.setVisibility(View.VISIBLE);
                        m_RL_IconLayout.setVisibility(View.VISIBLE);
                        mTabHost.getTabWidget().setVisibility(View.VISIBLE);

                        playerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        playerParams.height = 0;
                        playerParams.weight = 0.685f;
                        Activity_Main.restoreView();

                        // Bit 4 is cleared again so the player cannot re-enter fullscreen by
                        // itself after leaving it.
                        if(mYouTubePlayer != null) {
                            int controlFlags = mYouTubePlayer.getFullscreenControlFlags();
                            controlFlags &= ~4;
                            mYouTubePlayer.setFullscreenControlFlags(controlFlags);
                            mYouTubePlayer.setFullscreen(false);
                        }
                    }
                }
            }catch(Exception e) {e.printStackTrace();}
        }
    }
    /**
     * Attached in onVideoStarted and detached in onStop. Only drags by the user seek the video, so
     * the progress writes from refreshNow do not cause seeks. Progress is in milliseconds, and the
     * video is paused while dragging and played on release.
     */
    SeekBar.OnSeekBarChangeListener youtubeSeekbar = new SeekBar.OnSeekBarChangeListener()
    {
        public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
            if ( fromUser ) {
                seekBar.setProgress(progresValue);
                mYouTubePlayer.seekToMillis( progresValue );
            }
        }
        public void onStartTrackingTouch(SeekBar seekBar) {
            mYouTubePlayer.pause();
        }
        public void onStopTrackingTouch(SeekBar seekBar) {
            mYouTubePlayer.play();
        }
    };
    /**
     * The player requires a listener, but no playlist event has any effect here.
     */
    private final class MyPlaylistEventListener implements YouTubePlayer.PlaylistEventListener {
        @Override
        public void onNext() {
        }
        @Override
        public void onPrevious() {
        }
        @Override
        public void onPlaylistEnded() {
        }
    }

    private final class MyPlayerStateChangeListener implements YouTubePlayer.PlayerStateChangeListener {
        /**
         * Records the latest state as text; no action depends on it.
         */
        String playerState = "UNINITIALIZED";
        @Override
        public void onLoading() {
            playerState = "LOADING " + yt_id;
            // Loading a new video is when the title, artist and album labels are refreshed from
            // the current song.
            updateText();
        }
        @Override
        public void onLoaded(String videoId) {
            mApp.dismissProgressDialog();
            playerState = String.format("LOADED %s", videoId);
            try {
                refreshNow();
                if (mYouTubePlayer != null) {
                    // The seek bar maximum becomes the video's duration in milliseconds, so
                    // progress and seeks map one to one onto playback time.
                    seekBar.setMax(mYouTubePlayer.getDurationMillis());
                    seekBar.setProgress(0);
                    updateDuration();
                }
            }catch(Exception e)
            {e.printStackTrace();}
        }
        @Override
        public void onAdStarted() {
            mApp.dismissProgressDialog();
            playerState = "AD_STARTED";
        }
        @Override
        public void onVideoStarted() {
            mApp.dismissProgressDialog();
            playerState = "VIDEO_STARTED";
            // Attached only once video playback has started, so a seek cannot reach a player with
            // no loaded video.
            seekBar.setOnSeekBarChangeListener(youtubeSeekbar);
            mApp.dismissProgressDialog();
        }
        @Override
        public void onVideoEnded() {
            playerState = "VIDEO_ENDED";
            // Carmen Quest Charging Video Song
            try{
                // Closes the span started in onPlaying and charges it; a failure here is ignored
                // so the track handling below still runs.
                mPlayerEndPos = mYouTubePlayer.getCurrentTimeMillis();
                charge();
                mPlayerEndPos = 0;
                mPlayerStartPos = 0;
            }catch(Exception e)
            {}
            if(mApp.getService() != null)
                if(mApp.getService().getPlaybackIndecesList().size() == 1) {
                    if (mApp.getService().getRepeatMode() == 0) {
                        mYouTubePlayer.seekToMillis(0);
                        mYouTubePlayer.pause();
                    }
                    if (mApp.getService().getRepeatMode() == 1) {
                        mYouTubePlayer.seekToMillis(0);
                        mYouTubePlayer.play();
                    }
                }else
                    mApp.getService().skipToNextTrack();
        }
        @Override
        public void onError(YouTubePlayer.ErrorReason reason) {
            mApp.dismissProgressDialog();
            playerState = "ERROR (" + reason + ")";
            if(mYouTubePlayer != null) {
                int controlFlags = mYouTubePlayer.getFullscreenControlFlags();
                controlFlags &= ~4;
                mYouTubePlayer.setFullscreenControlFlags(controlFlags);
            }
            ((Activity)m_CNT_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private final class MyPlaybackEventListener implements YouTubePlayer.PlaybackEventListener {
        /**
         * Both state strings are only stored as text; no action depends on them.
         */
        String playbackState = "NOT_PLAYING";
        String bufferingState = "";
        @Override
        public void onPlaying() {
            playbackState = "PLAYING";
            updateButtons();
            setPlayState();
            // Removed before posting so repeated onPlaying calls never run two polling chains at
            // once.
            mHandler.removeCallbacks( seekbarUpdateRunnable );
            mHandler.postDelayed( seekbarUpdateRunnable, 100 );
            // Marks where the span to charge starts; onPaused, onStopped or onVideoEnded close it.
            mPlayerStartPos = mYouTubePlayer.getCurrentTimeMillis();
        }
        @Override
        public void onPaused() {
            playbackState = "PAUSED";
            updateButtons();
            mHandler.removeCallbacks(seekbarUpdateRunnable);
            try{
                // Example: played from 10,000 ms and paused at 40,000 ms charges 30 seconds.
                // charge zeroes both positions, and both are then set to 40,000 so the next span
                // starts at the pause point.
                mPlayerEndPos = mYouTubePlayer.getCurrentTimeMillis();
                charge();
                mPlayerStartPos = mPlayerEndPos = mYouTubePlayer.getCurrentTimeMillis();
            }catch(Exception e)
            {e.printStackTrace();}
        }
        @Override
        public void onStopped() {
            playbackState = "STOPPED";
            updateButtons();
            mHandler.removeCallbacks(seekbarUpdateRunnable);
            try{
                // Charged the same way as a pause, and in addition fullscreen is left and portrait
                // is forced, as in onError.
                mPlayerEndPos = mYouTubePlayer.getCurrentTimeMillis();
                charge();
                mPlayerStartPos = mPlayerEndPos = mYouTubePlayer.getCurrentTimeMillis();
                if (mYouTubePlayer != null) {
                    int controlFlags = mYouTubePlayer.getFullscreenControlFlags();
                    controlFlags &= ~4;
                    mYouTubePlayer.setFullscreenControlFlags(controlFlags);
                    mYouTubePlayer.setFullscreen(false);
                }
            }catch(Exception e)
            {e.printStackTrace();}
            ((Activity)m_CNT_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        @Override
        public void onBuffering(boolean isBuffering) {
            // Kept only as a label; buffering does not change the buttons or the seek bar.
            bufferingState = isBuffering ? "(BUFFERING)" : "";
        }
        @Override
        public void onSeekTo(int endPositionMillis) {
        }
    }
}
