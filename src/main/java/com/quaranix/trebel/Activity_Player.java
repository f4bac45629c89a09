/*
 * Implements the now-playing screen as a Fragment: a turntable whose round album artwork spins
 * while music plays, track text, a remaining-time label and a seek bar, with drag and fling
 * gestures on the disk that scrub through the track. Nearly all state is static and shared with
 * Activity_PlayerView (context, seek bar, buttons, duration) and the Common application's playback
 * service. onCreateView finds the views, then init loads and rounds the artwork and measures the
 * disk, and update starts a 100 ms poll of refreshNow that keeps the time label and seek bar
 * current. Touches pause playback, turn the disk via rotateDialer and seek 30 ms per degree before
 * resuming. Tapping the track text opens a one-item dialog that starts ChoosePlaylist.
 */
package com.quaranix.trebel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaranix.trebel.utils.player.ChoosePlaylist;
import com.quaranix.trebel.utils.player.Services.AudioPlaybackService;
import com.quaranix.trebel.utils.player.Utils.Common;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The views and helpers are static so the static methods here, which Activity_PlayerView and
 * others call, can reach the fragment's widgets; each onCreateView call replaces them with the
 * newly inflated ones.
 */
public class Activity_Player extends Fragment implements Common.Defs {

    /**
     * Screen positions filled by fire_icon_click on its first run; a vertical value of 0 is read
     * as "not measured yet", which triggers measuring.
     */
    static int[] diskLocation = { 0, 0 };
    static int[] iconLocation = { 0, 0 };
    /**
     * Scale factors between the disk and the small icon: zoom grows the icon to disk size and
     * zoom_inv shrinks the disk to icon size, so the two are reciprocals.
     */
    static float zoom = 0;
    static float zoom_inv = 0;
    static int verticalOffset = 0;
    static int horizontalOffset = 0;
    /**
     * The application object, which gives access to the playback service, artwork and analytics.
     */
    private static Common mApp;
    /**
     * Shows the rounded album artwork that spins; m_IV_PlayerDiskFront is the tinted disk overlay
     * drawn above it.
     */
    private static ImageView m_IV_RefreshIcon;
    private static ImageView m_IV_PlayerDiskFront;
    static Bitmap Current_rounded_Bitmap_Artwork;
    private static int dialerSize;
    private static int imageSize;
    private static Matrix matrix;
    private static Matrix matrixIcon;
    private static Handler rotateAnimationHandler = new Handler();
    /**
     * True when an ACTION_DOWN on the disk paused playback, so ACTION_UP knows to restart it.
     */
    private static boolean m_bPlayingState = false;
    /**
     * Whether the player was playing when a seek bar drag began, so onStopTrackingTouch resumes
     * only in that case.
     */
    private static boolean m_bSeekWasPlaying = false;
    /**
     * Guards startRotateAnimation so a second rotateAnimationTask chain is never posted on top of
     * a running one, which would double the spin speed.
     */
    public static boolean isDiskRotating = false;
    public static final Handler mHandler = new Handler();
    public static RelativeLayout m_RL_DiskLayout;
    /**
     * Holds the value passed to startVideoActivity; it is only stored here.
     */
    static int scr_switcher_tmp;
    /**
     * Keeps showMenuDialog from stacking a second dialog; cleared on dismiss and on item click.
     */
    private static boolean isDialogVisible = false;
    /**
     * Re-posts itself a frame (16 ms) later, so it turns the artwork 1.35 degrees a frame until
     * stopRotateAnimation removes it; posted with no delay it would take the main loop for itself.
     */
    private static Runnable rotateAnimationTask = new Runnable() {
        public void run() {
            rotateIcon(1.35f);
            rotateAnimationHandler.postDelayed(this, 16);
        }
    };
    /**
     * Polls playback every 100 ms on the main thread to refresh the time label and seek bar
     * through refreshNow.
     */
    public static Runnable seekbarUpdateRunnable = new Runnable() {
        public void run() {
            try {
              // The next run is posted before refreshNow, so the poll keeps going even if
              // refreshNow throws.
              mHandler.postDelayed(seekbarUpdateRunnable, 100);
                refreshNow();
            } catch (Exception e) {
                // On an exception the pending 100 ms run is replaced by one 1 s later, so a
                // failing service is retried at a slower rate instead of every frame.
                mHandler.removeCallbacks(seekbarUpdateRunnable);
                mHandler.postDelayed(seekbarUpdateRunnable, 1000);
                e.printStackTrace();
            }
        }
    };
    /**
     * Track, album and artist labels; update and updateText write them, and taps on them open the
     * add-to-playlist dialog.
     */
    public static TextView mTrackName_player, mAlbumName_player, mArtistName_player;
    public static LinearLayout mAddToPlaylist;
    public static long mSelectedId;
    private GestureDetector detector;
    /**
     * When false, FlingRunnable stops turning the disk; ACTION_DOWN and onResume set it false, and
     * ACTION_UP, onStop and onCreateView set it true.
     */
    private boolean allowRotating;
    /**
     * Indexed directly by getQuadrant's result 1 to 4, so slot 0 is never set; reset on each
     * ACTION_DOWN and used by onFling.
     */
    private boolean[] quadrantTouched;
    /**
     * Time in milliseconds when the screen was last shown; onDestroy turns it into seconds for
     * analytics.
     */
    private long m_enter_time = 0;


    /**
     * Runs after onCreateView has set the static views, so init and update can use them; it also
     * starts the on-screen timer.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        m_enter_time = System.currentTimeMillis();
        update();
    }

    /**
     * Syncs the screen with the service: reads the prepared player's duration into
     * Activity_PlayerView.mDuration, starts or stops the spin, refreshes buttons and text, rewires
     * the listeners and restarts the seek bar poll.
     */
    static void update() {
        // The service runs two players and mCurrentMediaPlayer says which one (1 or 2) is active;
        // the duration is read only once that player is prepared, otherwise the previous mDuration
        // stays.
        if (mApp.getService() != null) {
            if(mApp.getService().mCurrentMediaPlayer == 1)
            {
                if(mApp.getService().isMediaPlayerPrepared())
                    Activity_PlayerView.mDuration = mApp.getService().getMediaPlayer().getDuration();
            }
            else if(mApp.getService().mCurrentMediaPlayer == 2)
            {
                if(mApp.getService().isMediaPlayer2Prepared())
                    Activity_PlayerView.mDuration = mApp.getService().getMediaPlayer2().getDuration();
            }
        }
        if (Activity_PlayerView.mApp.isServiceRunning() && mApp.getService().isPlayingMusic()) {
            startRotateAnimation();
        }
        else
        {
            stopRotateAnimation();
        }
        updateButtons();
        updateText();

        // These listeners are set again here because onStop detaches the seek bar listener while
        // the screen is hidden.
        Activity_PlayerView.mBtnSwap.setOnClickListener(Activity_PlayerView.swap_listener);
        Activity_PlayerView.seekBar.setOnSeekBarChangeListener(playerSeekbar);
        // Removing before posting leaves exactly one poll chain, however often update is called.
        mHandler.removeCallbacks(seekbarUpdateRunnable);
        mHandler.postDelayed(seekbarUpdateRunnable, 100);
    }

    /**
     * Inflates the layout, stores its views in the static fields, applies the theme fonts and
     * colours, and wires touch and click handlers.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState) {
        RelativeLayout view = (RelativeLayout) a_LI_Inflater.inflate(R.layout.audio_player, a_VG_Container,false);

        // mApp is set here, so every static method that uses it needs onCreateView to have run at
        // least once.
        mApp = (Common) Activity_PlayerView.m_CNT_Context.getApplicationContext();

        // Android will choose the appropriate volume control (media volume,
        // ringtone volume, ...)
        ((Activity) Activity_PlayerView.m_CNT_Context).setVolumeControlStream(AudioManager.STREAM_MUSIC);

        m_RL_DiskLayout = (RelativeLayout) view.findViewById(R.id.imageAlbumAndAd);

        mTrackName_player = (TextView) view.findViewById(R.id.trackname);
        mAlbumName_player = (TextView) view.findViewById(R.id.albumname);
        mArtistName_player = (TextView) view.findViewById(R.id.artistname);
        mAddToPlaylist = (LinearLayout) view.findViewById(R.id.addToPlaylist);

        mTrackName_player.setTypeface(Common.FC_PRIMARY_FONT);
        mArtistName_player.setTypeface(Common.FC_SECONDARY_FONT);
        mAlbumName_player.setTypeface(Common.FC_SECONDARY_FONT);
        
        mTrackName_player.setTextColor(Common.FC_PRIMARY_COLOR);
        mArtistName_player.setTextColor(Common.FC_PRIMARY_COLOR);
        mAlbumName_player.setTextColor(Common.FC_PRIMARY_COLOR);

        // Both disk images live inside the disk layout, which fire_icon_click moves and scales as
        // one unit.
        m_IV_RefreshIcon = (ImageView) m_RL_DiskLayout.findViewById(R.id.player_disk_back_albumart);
        m_IV_PlayerDiskFront = (ImageView) m_RL_DiskLayout.findViewById(R.id.player_disk_front);

        // Zero until init's posted task measures the view; getAngle and the quadrant maths use it
        // as the disk's side length.
        dialerSize = 0;

        detector = new GestureDetector(Activity_PlayerView.m_CNT_Context, new MyGestureDetector());
        // create an array to check the quadrants touched
        quadrantTouched = new boolean[] { false, false, false, false, false };

        // Flings may turn the disk from the start; onResume turns this off again until the next
        // touch-up.
        allowRotating = true;
        // set the touch listener

        m_IV_PlayerDiskFront.setOnTouchListener(new MyOnTouchListener());

        // Track, artist and album labels, and the add button, all open the same dialog.
        mTrackName_player.setOnCreateContextMenuListener(this);

        mAddToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddToPlaylist();
            }
        });
        mTrackName_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddToPlaylist();
            }
        });
        mArtistName_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddToPlaylist();
            }
        });
        mAlbumName_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddToPlaylist();
            }
        });

        m_RL_DiskLayout.setVisibility(View.VISIBLE);
        Activity_PlayerView.m_RL_IconLayout.setVisibility(View.VISIBLE);
        Activity_PlayerView.mIcon.setVisibility(View.VISIBLE);

        return view;
    }

    /**
     * Picks which song id to pass to the dialog: local library songs use the library id and
     * licensed Trebel songs the Trebel id. Other Trebel songs use the Trebel id only when they
     * have a non-blank YTID and the device is online; offline shows a warning, and with a blank
     * YTID nothing happens.
     */
    private void AddToPlaylist() {
        if(mApp.getService().getCurrentSong().getIsTrebelSong() == false)
        {
            showMenuDialog(mTrackName_player, mApp.getService().getCurrentSong().getLibrarySongId());
        }
        else if(mApp.getService().getCurrentSong().getAudioLicensed())
        {
            showMenuDialog(mTrackName_player, mApp.getService().getCurrentSong().getTrebelSongId());
        }
        else
        {
            if(mApp.getService().getCurrentSong().getYTID().trim().isEmpty() == false)
            {
                if(Common.internetON()) {
                    showMenuDialog(mTrackName_player, mApp.getService().getCurrentSong().getTrebelSongId());
                }
                else{
                    mApp.NoInternetWarningUnlock(Activity_PlayerView.m_CNT_Context);
                }
            }
        }
    }

    /**
     * Shows a full-width dialog whose arrow points at the tapped view; isDialogVisible makes
     * repeat taps do nothing while it is open.
     */
    @SuppressLint("InflateParams")
    void showMenuDialog(final TextView iv, final String a_trackId) {
        if (isDialogVisible == false) {
            isDialogVisible = true;
            View viewList = View.inflate(Activity_PlayerView.m_CNT_Context, R.layout.dialog_3, null);
            ImageView pntikUp = (ImageView) viewList.findViewById(R.id.imageView1);
            pntikUp.setColorFilter(Common.FC_SECONDARY_COLOR);
            ImageView pntikDown = (ImageView) viewList.findViewById(R.id.imageView2);
            pntikDown.setColorFilter(Common.FC_SECONDARY_COLOR);
            viewList.setBackgroundColor(ContextCompat.getColor(Activity_PlayerView.m_CNT_Context, R.color.transparent));
            final Dialog dialogMarketList = new Dialog(Activity_PlayerView.m_CNT_Context);
            dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogMarketList.setContentView(viewList);
            dialogMarketList.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogMarketList.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    isDialogVisible = false;
                }
            });

            // The screen height decides whether the dialog opens below or above the tapped view.
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) Activity_PlayerView.m_CNT_Context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;

            // a receives the view's on-screen position; a[1] is the top edge in pixels.
            int[] a = { 0, 0 };
            iv.getLocationOnScreen(a);

            WindowManager.LayoutParams wmlp = dialogMarketList.getWindow().getAttributes();
            wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wmlp.x = 0;

            // showing the triangle indicator
            if (a[1] < height / 2) {
                pntikUp.setVisibility(View.VISIBLE);
                pntikDown.setVisibility(View.INVISIBLE);

                /** SET THE DIALOG TO THE POSITION WHERE THE BUTTON WAS CLICKED **/
                wmlp.gravity = Gravity.TOP | Gravity.CENTER;
                // Upper half: anchored to the top, 20 dp above the view's middle. Example with
                // density 3, a view top of 400 px and height 60: y = 400 - 60 + 30 = 370.
                wmlp.y = (int) (a[1] + (-20 * Common.g_fDensity) + (iv.getHeight() / 2));
            }
            else
            {
                pntikUp.setVisibility(View.INVISIBLE);
                pntikDown.setVisibility(View.VISIBLE);

                /** SET THE DIALOG TO THE POSITION WHERE THE BUTTON WAS CLICKED **/
                wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER;
                // Lower half: y is measured up from the screen bottom. Example with screen height
                // 1920, density 3, view top 1500 and height 60: y = 1920 - (1500 + 60 - 30) = 390.
                wmlp.y = (int) (height - (a[1] + (20 * Common.g_fDensity) - (iv.getHeight() / 2)));
            }

            // The list is filled after show(); the window gravity and offsets set above apply when
            // it appears.
            dialogMarketList.show();
            ListView lvForDialog = (ListView) viewList.findViewById(R.id.listView);
            lvForDialog.setBackgroundColor(Common.FC_SECONDARY_COLOR);

            // The click handler reads the item code by position from myItems, so DialogBoxAdapter
            // must add exactly one row per code to keep positions aligned.
            final List<Integer> myItems = MyMenuDialogItems(a_trackId);
            DialogBoxAdapter adapter = new DialogBoxAdapter(Activity_PlayerView.m_CNT_Context, R.layout.topic_row, R.id.childname, myItems, Common.FC_SECONDARY_COLOR);

            lvForDialog.setAdapter(adapter);
            lvForDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(Activity_Tab_Playlists.searchView != null)
                        Activity_Tab_Playlists.searchView.clearFocus();
                    dialogMarketList.dismiss();
                    isDialogVisible = false;
                    // Code 1 opens ChoosePlaylist for this track with request code 1; the result
                    // goes back to the hosting FragmentActivity.
                    switch (myItems.get(position)) {
                    case 1:
                          Intent intent1 = new Intent();
                          intent1.setClass(Activity_PlayerView.m_CNT_Context, ChoosePlaylist.class);
                          intent1.putExtra("ChooseFrom", "track");
                          intent1.putExtra("TrackId", a_trackId);
                          ((FragmentActivity) Activity_PlayerView.m_CNT_Context).startActivityForResult(intent1, 1);
                          break;
                    }
                }
            });
        }
    }

    /**
     * Builds the menu as a list of item codes; every call gives the single code 1, the
     * add-to-playlist entry, whatever the track.
     */
    public List<Integer> MyMenuDialogItems(String a_trackId) {
        final List<Integer> menu = new ArrayList<Integer>();
        menu.add(1);
        return menu;
    }

    /**
     * Shows the remaining time (duration minus position), moves the seek bar, and detects a Trebel
     * song stuck near its end. Called every 100 ms by seekbarUpdateRunnable and after each seek
     * made by touching the disk.
     */
    public static void refreshNow() {
        if (mApp.getService() != null) {
            // pos stays 0 when the active player is not prepared, so the label then shows the full
            // duration.
            int pos = 0;
            if(mApp.getService().mCurrentMediaPlayer == 1)
            {
                if(mApp.getService().isMediaPlayerPrepared())
                 pos = mApp.getService().getCurrentMediaPlayer().getCurrentPosition();
            }
            else if(mApp.getService().mCurrentMediaPlayer == 2)
            {
                if(mApp.getService().isMediaPlayer2Prepared())
                pos = mApp.getService().getCurrentMediaPlayer().getCurrentPosition();
            }
            // Without a known duration (0 or less) there is no remaining time to show.
            if (pos < 0 || Activity_PlayerView.mDuration <= 0) {
                Activity_PlayerView.mCurrentTime.setText("00:00");
            }
            else {
                if (Activity_PlayerView.mDuration > 100000000) {
                    // duration too large to be a real track length
                    Activity_PlayerView.mCurrentTime.setText("00:00");
                }
                else {
                    // Remaining milliseconds. Example: duration 215000 and position 200000 give
                    // 15000, shown by convertMillisToMinsSecs.
                    long mnacord = Activity_PlayerView.mDuration - pos;
                    Common.Log("Mnacord1 = "+ mnacord);
                    Activity_PlayerView.mCurrentTime.setText(mApp.convertMillisToMinsSecs(mnacord));
                    // With 100 to 500 ms left on the last queued track and repeat mode not 1, the
                    // spin stops now instead of waiting for playback to end.
                    if(mnacord > 100 && mnacord < 500 && mApp.getService().isAtEndOfQueue() && mApp.getService().getRepeatMode() != 1)
                    {
                      stopRotateAnimation();
                    }

                    // Skip to the next track when the remaining time stays unchanged near the end of a Trebel song.
                    if(mApp.getService().getCurrentSong().getIsTrebelSong() && mApp.getService().isPlayingMusic() && mnacord > 100 && mnacord < 1500)
                    {
                        // Polling every 100 ms, the count passes 10 only after about a dozen
                        // identical readings in a row (over 1 s) with 100 to 1500 ms left; the
                        // label is then zeroed and the service skips to the next track.
                        if(lastmnacord_repeatedcount > 10)
                        {
                            Activity_PlayerView.mCurrentTime.setText("00:00");
                            stopRotateAnimation();
                            mApp.getService().skipToNextTrack();
                            lastmnacord = 0;
                            lastmnacord_repeatedcount = 0;
                        }
                        // The count grows only while the remaining time stays exactly the same;
                        // any change restarts it at 0.
                        if(lastmnacord == mnacord)
                            lastmnacord_repeatedcount++;
                        else
                            lastmnacord_repeatedcount = 0;
                        lastmnacord = mnacord;
                    }
                    // Runs only for a duration under the limit above; the progress is in
                    // milliseconds, matching the max set in updateButtons.
                    Activity_PlayerView.seekBar.setProgress(pos);
                }
                Activity_PlayerView.mCurrentTime.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            Activity_PlayerView.mCurrentTime.setText("00:00");
        }
    }
    /**
     * Stall-detection state for refreshNow. It is static and carries over between tracks; the
     * count returns to 0 when a different remaining time is read or after a skip.
     */
    static long lastmnacord = 0;
    static int lastmnacord_repeatedcount = 0;

    /**
     * Sets the seek bar's range and position from the active player in milliseconds, reattaches
     * its listener and refreshes the play, repeat and shuffle icons.
     */
    static void updateButtons() {
        if (mApp.getService() != null) {
            Activity_PlayerView.seekBar.setMax(mApp.getService().getCurrentMediaPlayer().getDuration());
            Activity_PlayerView.seekBar.setProgress(mApp.getService().getCurrentMediaPlayer().getCurrentPosition());
            Activity_PlayerView.seekBar.setOnSeekBarChangeListener(playerSeekbar);

            setPauseButtonImage();
            Activity_PlayerView.setRepeatButtonIcon();
            Activity_PlayerView.setShuffleButtonIcon();

        }
    }

    /**
     * Shows the pause icon while music plays and the play icon otherwise, both tinted with the
     * primary colour.
     */
    public static void setPauseButtonImage() {
        if (Activity_PlayerView.mApp != null && Activity_PlayerView.mApp.isServiceRunning() && mApp.getService().isPlayingMusic()) {
            Drawable myPause = ContextCompat.getDrawable(Activity_PlayerView.m_CNT_Context, R.drawable.ic_t_media_pause);
            if (myPause != null) {
               myPause.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
               Activity_PlayerView.mPauseButton.setImageDrawable(myPause);
            }
        }
        else  {
            Drawable myPause = ContextCompat.getDrawable(Activity_PlayerView.m_CNT_Context, R.drawable.ic_t_media_play);
            if (myPause != null) {
               myPause.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
               Activity_PlayerView.mPauseButton.setImageDrawable(myPause);
            }
        }
    }

    /**
     * Handles results passed on by the host activity; 111 is the request code startVideoActivity
     * uses, and on RESULT_OK playback restarts through the service.
     */
    public static void onActivityResult_(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 111:
                if (resultCode == Activity.RESULT_OK) {
                    if (mApp.getService() != null) {
                        mApp.getService().start();
                    }
                }
                break;
        }
    }

    /**
     * Loads the current song's artwork, resets both rotation matrices, then measures the disk in a
     * posted task and syncs spin, buttons and text. It does nothing without a service, a current
     * song or a song id.
     */
    static void init() {
        // Song ids are stored as strings and parsed to long here; the Trebel or library id is
        // chosen as in AddToPlaylist.
        if (mApp.getService() != null && mApp.getService().getCurrentSong() != null && mApp.getService().getCurrentSong().getId() != null) {
            if(mApp.getService().getCurrentSong().getIsTrebelSong())
                updateImage(true, Long.parseLong(mApp.getService().getCurrentSong().getTrebelSongId()));
            else
                updateImage(false, Long.parseLong(mApp.getService().getCurrentSong().getLibrarySongId()));

            // Resetting the matrices clears rotation built up by earlier spins and drags.
            if (matrix == null) matrix = new Matrix();
            else matrix.reset();
            if (matrixIcon == null) matrixIcon = new Matrix();
            else matrixIcon.reset();
            // Posted so it runs on a later pass of the main loop, when the disk view has normally
            // been laid out and its width and height are not 0.
            m_IV_PlayerDiskFront.post(new Runnable() {
                public void run() {
                    int width = m_IV_PlayerDiskFront.getWidth();
                    int height = m_IV_PlayerDiskFront.getHeight();
                    // The disk is measured as a square of the smaller side. Example: a 900 x 1000
                    // px view gives dialerSize 900, and with density 3 imageSize = 900 - 90 = 810.
                    dialerSize = Math.min(width, height);
                    imageSize = dialerSize - (int) (30 * Common.g_fDensity);
                    // Shifts the overlay by one pixel before any rotation; rotateDialer then adds
                    // its rotations on top of this.
                    matrix.postTranslate(1, 1);
                    Drawable dr = ContextCompat.getDrawable(Activity_PlayerView.m_CNT_Context, R.drawable.player_disk_front_0);
                    dr.setColorFilter(Common.FC_PRIMARY_COLOR, PorterDuff.Mode.SRC_ATOP);
                    m_IV_PlayerDiskFront.setImageDrawable(dr);
                    m_IV_PlayerDiskFront.setImageMatrix(matrix);
                    m_IV_PlayerDiskFront.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        public void onGlobalLayout() {
                            m_IV_PlayerDiskFront.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });

                    // Same spin and UI sync as update, now that imageSize and dialerSize are
                    // known.
                    if (Activity_PlayerView.mApp.isServiceRunning() && mApp.getService().isPlayingMusic())
                    {
                        startRotateAnimation();
                    }
                    else
                    {
                        stopRotateAnimation();
                    }
                    updateButtons();
                    updateText();
                }
            });
        }
    }

    /**
     * Pauses playback and the spin, then launches Activity_VideoAudioAd with request code 111,
     * which onActivityResult_ handles.
     */
    public static void startVideoActivity(int screen_switcher) {
        if (Activity_PlayerView.mApp.isServiceRunning() && mApp.getService().isPlayingMusic())
        {
            mApp.getService().pausePlayback();
            stopRotateAnimation();
        }
        scr_switcher_tmp = screen_switcher;
        Intent intent = new Intent();
        intent.setClass(Activity_Main.m_CNT_Context, Activity_VideoAudioAd.class);
        // Sets the playlists tab's screen_switcher to 5 while the video activity is open.
        Activity_Tab_Playlists.screen_switcher = 5;
        ((AppCompatActivity) Activity_Main.m_CNT_Context).startActivityForResult(intent, 111);
    }

    /**
     * Listener attached to Activity_PlayerView's seek bar; values are milliseconds into the
     * current track.
     */
    static SeekBar.OnSeekBarChangeListener playerSeekbar = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
            // Only user drags seek; setProgress calls from refreshNow and updateButtons also fire
            // this method with fromUser false.
            if (fromUser) {
                seekBar.setProgress(progresValue);
                if (mApp.getService().getCurrentMediaPlayer() != null) {
                    mApp.getService().getCurrentMediaPlayer().seekTo(progresValue);
                    // Both service position markers restart at the new position after the jump.
                    AudioPlaybackService.mPlayerEndPos = AudioPlaybackService.mPlayerStartPos = mApp.getService().getCurrentMediaPlayer().getCurrentPosition();
                    if (mApp.getService().getCurrentMediaPlayer().isPlaying())
                    {
                      startRotateAnimation();
                    }
                    else
                    {
                      stopRotateAnimation();
                    }

                    updateButtons();
                    updateText();
                }
            }
        }

        // Records whether playback was running, pauses it, stores the position reached in
        // mPlayerEndPos and calls the service's charge() before zeroing both markers;
        // MyOnTouchListener's ACTION_DOWN follows the same sequence.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mApp.getService() != null && mApp.getService().getCurrentMediaPlayer() != null) {
                m_bSeekWasPlaying = mApp.getService().getCurrentMediaPlayer().isPlaying();
                mApp.getService().getCurrentMediaPlayer().pause();
                AudioPlaybackService.mPlayerEndPos = mApp.getService().getCurrentMediaPlayer().getCurrentPosition();
                mApp.getService().charge();
                AudioPlaybackService.mPlayerStartPos = 0;
                AudioPlaybackService.mPlayerEndPos = 0;
            }
        }

        // Restarts playback only if it was running when the drag began, then syncs the spin and
        // the controls.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mApp.getService() != null && mApp.getService().getCurrentMediaPlayer() != null) {
                if (m_bSeekWasPlaying) mApp.getService().getCurrentMediaPlayer().start();
                if (mApp.getService().getCurrentMediaPlayer() != null) {
                    if (mApp.getService().getCurrentMediaPlayer().isPlaying()) startRotateAnimation();
                    else stopRotateAnimation();
                    updateButtons();
                    updateText();
                }
            }
        }
    };

    /**
     * Returns a square imageSize bitmap holding the source scaled to fill it and clipped to a
     * circle. Example: imageSize 810 gives a circle of radius 405 centred at (405, 405).
     */
    public static Bitmap image_corner(Bitmap scaleBitmapImage) {
        Bitmap returnBitmap;
        try {
            // imageSize is 0 until init's posted task measures the disk; until then, and for a
            // null or recycled source, the packaged disc drawable is returned instead.
            if (scaleBitmapImage == null || scaleBitmapImage.isRecycled() || imageSize <= 0) returnBitmap = BitmapFactory.decodeResource(Activity_PlayerView.m_CNT_Context.getResources(),
                    R.drawable.player_cd);
            else {
                returnBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(returnBitmap);

                final Path path = new Path();
                // The circle touches all four edges of the square, so the corners become
                // transparent.
                path.addCircle(imageSize / 2f, imageSize / 2f, Math.min(imageSize, imageSize) / 2f, Path.Direction.CCW);
                canvas.clipPath(path);

                AtomicReference<Bitmap> sourceBitmap = new AtomicReference<Bitmap>(scaleBitmapImage);
                // The whole source rectangle is stretched into the square, so artwork that is not
                // square gets distorted rather than cropped.
                canvas.drawBitmap(sourceBitmap.get(), new Rect(0, 0, sourceBitmap.get().getWidth(), sourceBitmap.get().getHeight()), new Rect(0, 0, imageSize, imageSize), null);
            }
        }
        catch (Exception e) {
            // Any exception while building the round bitmap also falls back to the packaged disc
            // drawable.
            returnBitmap = BitmapFactory.decodeResource(Activity_PlayerView.m_CNT_Context.getResources(), R.drawable.player_cd);
        }
        return returnBitmap;
    }

    /**
     * Returns null without a service; otherwise asks the application for the artwork, passing -1
     * as its third argument.
     */
    private static Bitmap getAlbumArt(boolean a_isTrebelSong, long id) {
        if (mApp.getService() != null) {

            Bitmap bm = mApp.getArtwork(a_isTrebelSong, id, -1);
            return bm;
        }
        return null;
    }

    /**
     * Shows the artwork in the icon and a rounded copy on the disk. The previous rounded bitmap is
     * recycled first so only one is held; without artwork the disk overlay is hidden (alpha 0).
     */
    static void updateImage(boolean a_isTrebelSong, Long id) {

        Bitmap b = getAlbumArt(a_isTrebelSong, id);

        if(b != null)
        {
            Activity_PlayerView.mIcon.setBackground(null);
            Activity_PlayerView.mIcon.setImageBitmap(b);
            if (Current_rounded_Bitmap_Artwork != null && Current_rounded_Bitmap_Artwork.isRecycled() == false){
                Current_rounded_Bitmap_Artwork.recycle();
                Current_rounded_Bitmap_Artwork = null;
            }
            Current_rounded_Bitmap_Artwork = image_corner(b);
            if (m_IV_RefreshIcon != null) {
                m_IV_RefreshIcon.setImageBitmap(null);
                m_IV_RefreshIcon.setImageBitmap(Current_rounded_Bitmap_Artwork);
            }
            if (m_IV_PlayerDiskFront != null) {
                m_IV_PlayerDiskFront.setAlpha(1
                );
            }
        }
        else
        {
            m_IV_PlayerDiskFront.setAlpha(0);
        }
    }

    /**
     * Clears the flag and removes any pending frame, so the next startRotateAnimation can post a
     * new chain.
     */
    public static void stopRotateAnimation() {
        isDiskRotating = false;
        rotateAnimationHandler.removeCallbacks(rotateAnimationTask);
    }

    /**
     * Does nothing while a video is visible or the disk is already spinning.
     */
    public static void startRotateAnimation() {
        if (Activity_PlayerView.isVideoVisible == false && isDiskRotating == false) {
            // Clears any stale pending frame so exactly one chain runs after the post.
            stopRotateAnimation();
            rotateAnimationHandler.post(rotateAnimationTask);
            isDiskRotating = true;
        }
    }
    /**
     * Turns only the artwork about its centre; the matrix adds each step to the previous ones, so
     * the angle is kept between frames.
     */
    private static void rotateIcon(float degrees) {
        if (Activity_PlayerView.isVideoVisible == false && matrixIcon != null && m_IV_RefreshIcon != null) {
            matrixIcon.postRotate(degrees, imageSize / 2, imageSize / 2);
            m_IV_RefreshIcon.setImageMatrix(matrixIcon);
        }
    }

    /**
     * Turns the disk overlay and the artwork by the same angle about their own centres, so both
     * move together during drags and flings.
     */
    private static void rotateDialer(float degrees) {
        matrix.postRotate(degrees, dialerSize / 2, dialerSize / 2);
        m_IV_PlayerDiskFront.setImageMatrix(matrix);
        matrixIcon.postRotate(degrees, imageSize / 2, imageSize / 2);
        m_IV_RefreshIcon.setImageMatrix(matrixIcon);
    }

    /**
     * Quadrants with y pointing up: 1 top-right, 2 top-left, 3 bottom-left, 4 bottom-right. Points
     * on the axes count as 1, 2 or 4 (x = 0 with y above goes to 1, y = 0 left of centre goes to
     * 2).
     */
    private static int getQuadrant(double x, double y) {
        if (x >= 0) return y >= 0 ? 1 : 4;
        else return y >= 0 ? 2 : 3;
    }

    /**
     * Fills artist, album and title from the service's current song; it runs only while the
     * service runs and the song has a file path.
     */
    static void updateText() {

        if (Activity_PlayerView.mApp.isServiceRunning()) {

            String path = null;
            if (mApp.getService() != null && mApp.getService().getCurrentSong() != null) path = mApp.getService().getCurrentSong().getFilePath();

            if (path != null && mArtistName_player != null) {
                mArtistName_player.setVisibility(View.VISIBLE);
                mAlbumName_player.setVisibility(View.VISIBLE);

                String artistName = mApp.getService().getCurrentSong().getArtist();

                // The placeholder "<unknown>" is shown as an empty label instead.
                if ("<unknown>".equals(artistName)) artistName = "";
                Activity_PlayerView.m_ArtistName = artistName;
                mArtistName_player.setText(artistName);

                String albumName = mApp.getService().getCurrentSong().getAlbum();
                if ("<unknown>".equals(albumName)) albumName = "";
                mAlbumName_player.setText(albumName);

                // The label shows the title followed by " +", while m_TrackName keeps the plain
                // title for other screens.
                mTrackName_player.setText(mApp.getService().getCurrentSong().getTitle() + " +");
                Activity_PlayerView.m_TrackName = mApp.getService().getCurrentSong().getTitle();
            }


        }
    }

    public static void fire_icon_click(int duration) {
        // The disk is the player tab's: before that tab has been shown there is nothing to swap with
        if (m_RL_DiskLayout == null) return;
        // Sizes and positions are measured once and reused by later swaps.
        if (diskLocation[1] == 0) {
            final int dx = m_RL_DiskLayout.getWidth();
            final int dy = m_RL_DiskLayout.getHeight();
            final int ix = Activity_PlayerView.m_RL_IconLayout.getWidth();
            final int iy = Activity_PlayerView.m_RL_IconLayout.getHeight();

            m_RL_DiskLayout.getLocationOnScreen(diskLocation);
            Activity_PlayerView.m_RL_IconLayout.getLocationOnScreen(iconLocation);

            // Example: a 900 x 900 disk and a 300 x 300 icon give zoom 3 and zoom_inv 0.333.
            zoom = (float) ((1.0 * Math.min(dx, dy)) / (1.0 * Math.min(ix, iy)));
            zoom_inv = (float) ((1.0 * Math.min(ix, iy)) / (1.0 * Math.min(dx, dy)));
            // Vertical distance between the two layouts' centres on screen, the amount each one
            // travels to take the other's place.
            verticalOffset = Math.abs(diskLocation[1] + dy / 2 - (iconLocation[1] + iy / 2));
            // Half the width difference; for 900 and 300 that is 300 px.
            horizontalOffset = Math.abs(dx - ix) / 2;
        }

        // With the icon at the bottom, the disk shrinks to icon size and moves down and left while
        // the icon grows to disk size and moves up and right; the else branch plays the reverse
        // back to normal size and position.
        if (Activity_PlayerView.is_icon_in_bottom) {
            mApp.Mixpanel_Player("Turntable View");
            ObjectAnimator.ofFloat(m_RL_DiskLayout, "translationX", 0, -horizontalOffset).setDuration(duration).start();
            ObjectAnimator.ofFloat(m_RL_DiskLayout, "translationY", 0, +verticalOffset).setDuration(duration).start();
            ObjectAnimator.ofFloat(m_RL_DiskLayout, "scaleX", 1, zoom_inv).setDuration(duration).start();
            ObjectAnimator.ofFloat(m_RL_DiskLayout, "scaleY", 1, zoom_inv).setDuration(duration).start();
            ObjectAnimator.ofFloat(Activity_PlayerView.m_RL_IconLayout, "translationX", 0, horizontalOffset).setDuration(duration).start();
            ObjectAnimator.ofFloat(Activity_PlayerView.m_RL_IconLayout, "translationY", 0, -verticalOffset).setDuration(duration).start();
            ObjectAnimator.ofFloat(Activity_PlayerView.m_RL_IconLayout, "scaleX", 1, zoom).setDuration(duration).start();
            ObjectAnimator.ofFloat(Activity_PlayerView.m_RL_IconLayout, "scaleY", 1, zoom).setDuration(duration).start();
        }
        else
        {
            mApp.Mixpanel_Player("Large Artwork View");
            ObjectAnimator.ofFloat(m_RL_DiskLayout, "translationX", -horizontalOffset, 0).setDuration(duration).start();
            ObjectAnimator.ofFloat(m_RL_DiskLayout, "translationY", +verticalOffset, 0).setDuration(duration).start();
            ObjectAnimator.ofFloat(m_RL_DiskLayout, "scaleX", zoom_inv, 1).setDuration(duration).start();
            ObjectAnimator.ofFloat(m_RL_DiskLayout, "scaleY", zoom_inv, 1).setDuration(duration).start();
            ObjectAnimator.ofFloat(Activity_PlayerView.m_RL_IconLayout, "translationX", horizontalOffset, 0).setDuration(duration).start();
            ObjectAnimator.ofFloat(Activity_PlayerView.m_RL_IconLayout, "translationY", -verticalOffset, 0).setDuration(duration).start();
            ObjectAnimator.ofFloat(Activity_PlayerView.m_RL_IconLayout, "scaleX", zoom, 1).setDuration(duration).start();
            ObjectAnimator.ofFloat(Activity_PlayerView.m_RL_IconLayout, "scaleY", zoom, 1).setDuration(duration).start();
        }

        // Each call flips the layout, so two calls bring it back to where it started.
        Activity_PlayerView.is_icon_in_bottom = Activity_PlayerView.is_icon_in_bottom ? false : true;
    }

    /**
     * Converts a touch point to an angle in degrees around the disk centre, counter-clockwise from
     * the right with y turned to point up. Example with dialerSize 200: (200, 100) gives 0, (100,
     * 0) gives 90, (0, 100) gives 180 and (100, 200) gives 270.
     */
    private double getAngle(double xTouch, double yTouch) {
        double x = xTouch - (dialerSize / 2d);
        // View y grows downward, so it is flipped to make y positive above the centre.
        double y = dialerSize - yTouch - (dialerSize / 2d);

        // asin only covers -90 to 90, so each quadrant is mapped into the full 0 to 360 range:
        // quadrant 1 keeps 0 to 90, quadrants 2 and 3 use 180 minus the value for 90 to 270, and
        // quadrant 4 adds 360 for 270 to 360.
        switch (getQuadrant(x, y)) {
            case 1:
                return Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            case 2:
            case 3:
                return 180 - (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
            case 4:
                return 360 + Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI;
            default:
                return 0;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        FragmentManager fm = ((FragmentActivity) Activity_PlayerView.m_CNT_Context).getSupportFragmentManager();
        // The top bar title is set only when more than one fragment is on the back stack.
        if (fm.getBackStackEntryCount() > 1) mApp.updateSherlockTop(true, getResources().getString(R.string.title_play), "");
        init();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        int duration = 0;
        // Analytics to measure how long user is in player screen
        if (m_enter_time != 0) {
            // Whole seconds since the screen was last resumed. Example: 95400 ms gives 95; under a
            // second gives 0 and nothing is sent.
            duration = (int) ((System.currentTimeMillis() - m_enter_time)/1000);
            if (m_enter_time > 0 && duration > 0)
            {
                mApp.Mixpanel_Analytics("Player View", "None Mode", duration);
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        Common.is_comming_from_youtube = false;
        // g_playerView_state must hold a whole number when not empty; 1 and 3 pick the tab view
        // mode, and 3 drops to 1 when the tab at index 1 does not exist.
        if(Common.g_playerView_state.isEmpty() == false)
        {
            if (Integer.parseInt(Common.g_playerView_state) == 1)
                Activity_PlayerView.updatePlayerTabView(Activity_PlayerView.m_CNT_Context, 0, 1);
            if (Integer.parseInt(Common.g_playerView_state) == 3) {
                if( Activity_PlayerView.mTabHost.getTabWidget().getChildTabViewAt(1) != null)
              Activity_PlayerView.updatePlayerTabView(Activity_PlayerView.m_CNT_Context, 0, 3);
                else
                    Activity_PlayerView.updatePlayerTabView(Activity_PlayerView.m_CNT_Context, 0, 1);
            }
      
        }
        Activity_PlayerView.mPauseButton.setOnClickListener(Activity_PlayerView.mPauseListener);
        // Flings are stopped while the screen resumes; the next touch-up turns them back on.
        allowRotating = false;
        Activity_Main.doPortraitLayout();
        Activity_PlayerView.isPlayerVisible = true;
        m_enter_time = System.currentTimeMillis();

        // Only refresh once the views have been created
        if (mArtistName_player != null) update();
        if (Activity_Main.m_CNT_Context != null && Activity_PlayerView.mApp != null) {
            if (Activity_PlayerView.mApp.isServiceRunning() && mApp.getService().isPlayingMusic()) startRotateAnimation();
            else stopRotateAnimation();
        }

        mApp.GoogleAnalytics_setScreenName("Player");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Swaps the disk and icon back before the screen hides, so it always shows again with the
        // icon at the bottom.
        if (Activity_PlayerView.is_icon_in_bottom == false) fire_icon_click(500);

        // Detached while hidden; update attaches it again.
        Activity_PlayerView.seekBar.setOnSeekBarChangeListener(null);
        Activity_PlayerView.isPlayerVisible = false;
        allowRotating = true;
    }

    /**
     * Turns the disk with the finger: a press pauses playback, each move turns the disk by the
     * angle covered and seeks 30 ms per degree, and lifting the finger resumes playback if the
     * press paused it.
     */
    private class MyOnTouchListener implements View.OnTouchListener {
        private double startAngle;

        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // reset the touched quadrants
                    for (int i = 0; i < quadrantTouched.length; i++)
                        quadrantTouched[i] = false;

                    // Also stops any FlingRunnable still turning the disk.
                    allowRotating = false;

                    // Each move measures from the previous move's angle, so rotation adds up step
                    // by step.
                    startAngle = getAngle(event.getX(), event.getY());

                    // m_bPlayingState records whether this press paused playback; the pause steps
                    // match onStartTrackingTouch.
                    if (Activity_PlayerView.mApp.isServiceRunning() && mApp.getService().isPlayingMusic()) {

                        // pause the playback
                        m_bPlayingState = true;
                        mApp.getService().getCurrentMediaPlayer().pause();
                        AudioPlaybackService.mPlayerEndPos = mApp.getService().getCurrentMediaPlayer().getCurrentPosition();
                        mApp.getService().charge();

                        stopRotateAnimation();
                    }
                    else {
                        m_bPlayingState = false;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    double currentAngle = getAngle(event.getX(), event.getY());
                    // A clockwise drag lowers the angle, giving a positive value, which rotates
                    // clockwise on screen and seeks forward.
                    float degrees = (float) (startAngle - currentAngle);

                    final float rotationAngle = degrees;
                    rotateDialer(rotationAngle);

                    startAngle = currentAngle;

                    // Crossing the 0/360 line reads as a jump of almost 360 degrees, so only steps
                    // under 20 degrees seek.
                    if (Math.abs(degrees) < 20) {
                        // 30 ms per degree: turning 10 degrees seeks 300 ms forward and -10 seeks
                        // back 300 ms.
                        final int direction = (int) (rotationAngle * 30);

                        try {
                            // Past the end wraps to the start: with duration 200000, position
                            // 199900 and +300 the result is 200. Java's % keeps the sign, so going
                            // back past 0 gives a negative value.
                            int newPos = (mApp.getService().getCurrentMediaPlayer().getCurrentPosition() + direction) % mApp.getService().getCurrentMediaPlayer().getDuration();
                            // Negative results are skipped, so the seek never goes before the
                            // start.
                            if (newPos >= 0) {
                                mApp.getService().seek(newPos);

                                Activity_PlayerView.seekBar.setProgress(newPos);
                                refreshNow();
                            }

                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Lets a later fling turn the disk.
                    allowRotating = true;

                    // resume playback only if it was playing before
                    if (m_bPlayingState == true) {
                        mApp.getService().getCurrentMediaPlayer().start();
                        // Marks where resumed playback starts for the service.
                        AudioPlaybackService.mPlayerStartPos = mApp.getService().getCurrentMediaPlayer().getCurrentPosition();
                        startRotateAnimation();
                    }
                    // Lets the view's normal click handling run, since this listener takes every
                    // event.
                    v.performClick();
                    break;

            }

            // set the touched quadrant to true
            quadrantTouched[getQuadrant(event.getX() - (dialerSize / 2), dialerSize - event.getY() - (dialerSize / 2))] = true;

            // Passes every event to the gesture detector so onFling can see the complete gesture.
            detector.onTouchEvent(event);

            return true;
        }
    }

    /**
     * Sets the sign of a fling's spin from the quadrants where the gesture started and ended. The
     * listed pairs negate velocityX plus velocityY; every other case keeps the plain sum.
     */
    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            final int q1 = getQuadrant(e1.getX() - (dialerSize / 2), dialerSize - e1.getY() - (dialerSize / 2));
            final int q2 = getQuadrant(e2.getX() - (dialerSize / 2), dialerSize - e2.getY() - (dialerSize / 2));

            // Pairs 2 to 4 and 4 to 2 count only if the drag passed through quadrant 3, tracked in
            // quadrantTouched.
            if (q1 == 2 && q2 == 2 && Math.abs(velocityX) < Math.abs(velocityY)) m_IV_PlayerDiskFront.post(new FlingRunnable(-1 * (velocityX + velocityY)));
            else if (q1 == 3 && q2 == 3) m_IV_PlayerDiskFront.post(new FlingRunnable(-1 * (velocityX + velocityY)));
            else if (q1 == 1 && q2 == 3) m_IV_PlayerDiskFront.post(new FlingRunnable(-1 * (velocityX + velocityY)));
            else if (q1 == 4 && q2 == 4 && Math.abs(velocityX) > Math.abs(velocityY)) m_IV_PlayerDiskFront.post(new FlingRunnable(-1 * (velocityX + velocityY)));
            else if (q1 == 2 && q2 == 3) m_IV_PlayerDiskFront.post(new FlingRunnable(-1 * (velocityX + velocityY)));
            else if (q1 == 3 && q2 == 2) m_IV_PlayerDiskFront.post(new FlingRunnable(-1 * (velocityX + velocityY)));
            else if (q1 == 3 && q2 == 4) m_IV_PlayerDiskFront.post(new FlingRunnable(-1 * (velocityX + velocityY)));
            else if (q1 == 4 && q2 == 3) m_IV_PlayerDiskFront.post(new FlingRunnable(-1 * (velocityX + velocityY)));
            else if (q1 == 2 && q2 == 4 && quadrantTouched[3]) m_IV_PlayerDiskFront.post(new FlingRunnable(-1 * (velocityX + velocityY)));
            else if (q1 == 4 && q2 == 2 && quadrantTouched[3]) m_IV_PlayerDiskFront.post(new FlingRunnable(-1 * (velocityX + velocityY)));
            else m_IV_PlayerDiskFront.post(new FlingRunnable(velocityX + velocityY));
            return true;
        }
    }

    /**
     * Keeps a fling's spin going: each run turns the disk by velocity / 155 degrees, divides the
     * velocity by 1.0966 and posts itself again until the speed is 5 or less or allowRotating is
     * cleared.
     */
    private class FlingRunnable implements Runnable {
        private float velocity;

        public FlingRunnable(float velocity) {
            this.velocity = velocity;
        }

        public void run() {
            // decrease the velocity
            if (Math.abs(velocity) > 5 && allowRotating) {
                // Truncated to whole degrees for seeking. Example: velocity 3100 turns 20 degrees
                // and seeks 600 ms; the next run starts at about 2827.
                int degree = (int) (velocity / 155);

                rotateDialer(velocity / 155);
                // Dividing by 1.0966 each run reduces the speed by about 8.8 percent, so the spin
                // slows down step by step.
                velocity /= 1.0966f;

                // Posted before the seek, so an exception while seeking does not stop the spin.
                m_IV_PlayerDiskFront.post(this);
                if (Math.abs(degree) < 200) {
                    final int direction = degree * 30;

                    try {
                        int newPos = (mApp.getService().getCurrentMediaPlayer().getCurrentPosition() + direction) % mApp.getService().getCurrentMediaPlayer().getDuration();

                        // Skips the seek while the position reads 0 and when the wrapped target is
                        // negative, as in the drag case.
                        if (mApp.getService().getCurrentMediaPlayer().getCurrentPosition() != 0 && newPos >= 0) {
                            mApp.getService().seek(newPos);

                            Activity_PlayerView.seekBar.setProgress(newPos);
                            refreshNow();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Turns item codes into dialog rows; code 1 becomes the add-to-playlist string and other codes
     * add no row.
     */
    class DialogBoxAdapter extends ArrayAdapter<String> {
        int m_color;

        public DialogBoxAdapter(Context context, int resource, int textViewResourceId, List<Integer> a_items, int a_color) {
            super(context, resource, textViewResourceId);
            m_color = a_color;
            for (int i = 0; i < a_items.size(); i++) {
                switch (a_items.get(i)) {
                    case 1:
                        add(Activity_PlayerView.m_CNT_Context.getString(R.string.add_to_playlist));
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the row's holder when Android passes back a recycled view.
            DialogViewHolder vh = DialogViewHolder.get(convertView, parent);
            String chartItem = getItem(position);

            vh.title.setTypeface(Common.FC_PRIMARY_FONT);
            vh.title.setTextColor(Common.FC_BACKGROUND_COLOR);
            vh.title.setText(chartItem);
            vh.root.setBackgroundColor(m_color);
            return vh.root;
        }
    }

    /**
     * Keeps a row's root view and title together; the holder is stored in the root's tag so get
     * can find it again on reuse.
     */
    private static class DialogViewHolder {
        public final View root;
        public final TextView title;

        private DialogViewHolder(ViewGroup parent) {
            root = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_row, parent, false);
            root.setTag(this);
            title = (TextView) root.findViewById(R.id.childname);
        }

        public static DialogViewHolder get(View convertView, ViewGroup parent) {
            // Inflates a new row only when there is no view to reuse.
            return convertView == null ? new DialogViewHolder(parent) : (DialogViewHolder) convertView.getTag();
        }
    }

}
