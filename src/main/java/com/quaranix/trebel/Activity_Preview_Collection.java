/*
 * Hosts a preview screen for a list of collections. Each collection gets one pager page, and its
 * track list can be fetched, previewed and downloaded one track after another, with banner, video
 * and large-rectangle ads shown around it. Almost all state lives in static fields that are
 * assigned in onCreateView and then read by static methods, handlers, background threads and other
 * screens. onCreateView must therefore run before any other member is used. Downloads move as a
 * loop: downloadSong, then download_button_pressed, then updateDownloadProgress, then
 * m_Runnable_DownloadTrack, with download_next_song stepping the index or ending the chain. Colors
 * move from the collection data into Common's theme fields, and updateSavedColor animates the
 * views from the previously saved colors to the new ones.
 */
package com.quaranix.trebel;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.quaranix.trebel.utils.DownloadInfo;
import com.quaranix.trebel.utils.FileDownloadTask;
import com.quaranix.trebel.utils.MediaItem;
import com.quaranix.trebel.utils.ProgressWheel;
import com.quaranix.trebel.utils.QustomDialogBuilder;
import com.quaranix.trebel.utils.Sensors.Shaker;
import com.quaranix.trebel.utils.ThreadControl;
import com.quaranix.trebel.utils.VideoAdPlayer.VideoPlayerWithAdPlayback;
import com.quaranix.trebel.utils.database.DatabaseTrackFile;
import com.quaranix.trebel.utils.database.InfoTrack1;
import com.quaranix.trebel.utils.listadapters.LazyAdapterTopSongs_List;
import com.quaranix.trebel.utils.listadapters.ViewPagerAdapterCollection;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that also receives shake callbacks through Shaker.Callback. Its views and flags are
 * static, so every instance shares them, and the most recently created view hierarchy is the one
 * that static methods act on.
 */
public class Activity_Preview_Collection extends Fragment implements Shaker.Callback {

	/**
	 * mApp, smallAdv and layout are set in onCreateView. layout is the inflated root that
	 * prepareAd searches when smallAdv has not been looked up yet.
	 */
	static Common mApp;
	static LinearLayout smallAdv;
	static RelativeLayout layout;

	// general
	private static Context m_CNT_Context;
	/**
	 * Hold only the most recently started background and text color animators. Each call to
	 * ColorAnimationBackground or ColorAnimationText overwrites its field, while earlier animators
	 * keep running on their own.
	 */
	static ValueAnimator m_ViewAnimator_Background, m_ViewAnimator_TextView_Text;
	/**
	 * Value of the current collection's "rights" entry, set by initColors. download_button_pressed
	 * copies it into the current track's "rights" before the download starts.
	 */
	public static String currentLicensor = "";
	/**
	 * m_int_CurrentDownloadSong indexes m_L_ListNewReleasesSongsItems and is reset to 0 on page
	 * change, in onStart and in destroy. m_int_List_CurrentPosition indexes m_L_ListReleases and
	 * follows the selected page.
	 */
	public static int m_int_CurrentDownloadSong = 0, m_int_List_CurrentPosition = 0;
	public static ViewPager m_ViewPager_VP = null;
	public static ViewPagerAdapterCollection m_ViewPagerAdapter_VPA = null;
	/**
	 * Gate for starting any download step. onCreateView sets it to true, and the back and exit
	 * paths set it to false so that downloadSong and updateDownloadProgress stop chaining further
	 * tracks.
	 */
	private static boolean m_canDownloadNextSong;
	/**
	 * Copied from the "listType" argument. initColors fetches the collection's tracks only when
	 * this equals 2.
	 */
	public static int m_int_ListType = -1;
	/**
	 * Shared with the video loader and the download task. Back-navigation dialogs pause and resume
	 * it, exit paths cancel it, and m_Runnable_DownloadTrack replaces it once it is cancelled.
	 */
	public static ThreadControl m_TC_ThreadControl = new ThreadControl();
	
	// backgrounds
	private static RelativeLayout m_RelativeLayout_Background;	
	public static LinearLayout  m_LinearLayout_Upper; 
	public static RelativeLayout  m_RelativeLayout_lower; 
	
	public static ListView m_ListView_ReleaseSongsListView;
	static LazyAdapterTopSongs_List m_ListView_ReleaseSongsListViewAdapter;
	/**
	 * m_L_ListReleases holds the collections decoded from the "arraylist" argument, one per pager
	 * page. m_L_ListNewReleasesSongsItems holds the tracks of the current collection as parsed
	 * from the server response, each a map keyed by names such as "trackId" and "audio_licensed".
	 */
	public static List<HashMap<String, String>> m_L_ListNewReleasesSongsItems, m_L_ListReleases;
	
	// download
	public static boolean m_boolean_IsSongDownloaded = true, m_boolean_IsPreviewPlaying = false;
	/**
	 * The plain and the "_ad" variants of each download widget are updated in pairs. The "_ad"
	 * ones are shown in landscape while ad mode is on.
	 */
	private static ProgressBar m_PB_ProgressBarDownload, m_PB_ProgressBarDownload_ad;
	private static RelativeLayout m_RelativeLayout_ProgressView;
	public static RelativeLayout m_RelativeLayout_ProgressView_ad;
	private static LinearLayout m_RelativeLayout_ProgressView1;
	public static Button m_Button_Download, m_Button_Download_ad, m_button_Price_BUY;
	private static TextView m_TextView_DownloadingSong, m_TextView_DownloadingSong_ad;
	
	//preview
	private static Button m_Button_Play;
	private static LinearLayout m_LinearLayout_Buttons_Download, m_LinearLayout_Buttons_Play;
	private static LinearLayout m_LinearLayout_BannerLayout;
	public static LinearLayout m_LinearLayout_VideoLayout;
	public static VideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback;
	/**
	 * Drives the small-banner refresh loop in mUpdateAdTask.
	 */
	public static Handler UpdateAd = new Handler();
	private static PublisherAdView m_AdView_AdMobLargeBannerLarge;
	public static PublisherAdView adView;
	
	// handlers and state
	private static Handler m_Handler_UpdateWhellProgressbar = new Handler();
	/**
	 * Lets a background thread in loadStream post the error toast instead of showing it itself.
	 */
	private static Handler m_Handler_ShowErrorMessage = new Handler();
	private static Handler m_Handler_DownloadTrack = new Handler();
	private static Shaker shaker = null;
	/**
	 * Start of the current visit, in milliseconds. onPause turns the difference into whole seconds
	 * for analytics.
	 */
	private static long m_enter_time = 0;
	/**
	 * False only while downloadSong runs download_button_pressed synchronously.
	 * closePreviewFragment, onBackPressed and the back handlers do nothing while it is false.
	 */
	private static boolean m_can_click_back = true;
	
	/**
	 * Scratch results written by both licence-checking background threads (download_button_pressed
	 * and updateDownloadProgress) and read right after by the same thread.
	 */
	static boolean song_downloadable = false;
	static boolean have_license = false, have_video_license = false, youtube_is_empty = true;
	static String title = "", message = "";
	
	//update advertisement
	public static void updateAd() {
		// Removing before posting keeps only one copy of the refresh loop queued, however often
		// updateAd is called.
		UpdateAd.removeCallbacks(mUpdateAdTask);
		UpdateAd.post(mUpdateAdTask);
	}
	
	//handler for advertisement
    static Runnable mUpdateAdTask = new Runnable() {
        // Loads a fresh small banner, then re-arms itself every 30 000 ms unless ad-free mode is
        // on.
        public void run() {
        	// Refreshes only when the top of Common.iCurrentActivity is 15 and the app is visible.
        	// The peek is guarded by the size check, so an empty stack just skips to re-arming.
        	if (Common.iCurrentActivity.size()>0 && Common.iCurrentActivity.peek() == 15 && Common.activityVisible)
        	{
        		if (Common.internetON())
	            {
	            	if (Activity_Main.m_AD_Request != null && adView != null)
	            		adView.loadAd(Activity_Main.m_AD_Request);
	            }
	            else if (adView != null)
	            	UpdateAd.removeCallbacks(mUpdateAdTask);
        	}
            // Re-run it after the update interval
        	if (!Common.g_adFreeMode)
            UpdateAd.postDelayed(this, 30000);
        }
    };
    
    
    //turn On Ad
	public static void turn_on_ad_mode() 
	{
		// Relabels the download button for ad mode, except when it shows the request-download or
		// album-downloaded text, because those labels carry state that download_button_pressed and
		// download_next_song branch on.
		if (m_Button_Download != null) {
			if (!(m_Button_Download.getText().toString().equals(m_CNT_Context.getResources().getString(R.string.request_download))) && !(m_Button_Download.getText().toString().equals(m_CNT_Context.getResources().getString(R.string.album_downloaded))))
				m_Button_Download.setText(m_CNT_Context.getResources().getString(R.string.download_album));
			m_Button_Download.invalidate();
		}
		// With no download running, the track list and small banner are shown. During a download
		// the lower video area replaces them, and a video is loaded unless the controller reports
		// that its ad has already started.
		if (m_boolean_IsSongDownloaded) {
			m_RelativeLayout_lower.setVisibility(View.GONE);
			m_ListView_ReleaseSongsListView.setVisibility(View.VISIBLE);
			smallAdv.setVisibility(View.VISIBLE);
			prepareAd();
		}					
		else {
			m_RelativeLayout_lower.setVisibility(View.VISIBLE);
			m_ListView_ReleaseSongsListView.setVisibility(View.GONE);
			smallAdv.setVisibility(View.GONE);
			if (mApp.mVideoPlayerController != null && !mApp.mVideoPlayerController.mIsAdStarted)
				mApp.loadVideo(m_CNT_Context, mVideoPlayerWithAdPlayback, m_LinearLayout_VideoLayout, m_TC_ThreadControl, 15);
		}
	}
	
	
	//turn OFF AD
	public static void turn_off_ad_mode() {
		// Same label rule as turn_on_ad_mode, using the ad-free label, plus locking the screen to
		// portrait.
		if (m_Button_Download != null) {
			if (!(m_Button_Download.getText().toString().equals(m_CNT_Context.getResources().getString(R.string.request_download))) && !(m_Button_Download.getText().toString().equals(m_CNT_Context.getResources().getString(R.string.album_downloaded))))
				m_Button_Download.setText(m_CNT_Context.getResources().getString(R.string.save_album));
			m_Button_Download.invalidate();
			((Activity) m_CNT_Context).setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
		}
		// Guarded on m_RelativeLayout_lower because this can run before onCreateView has looked up
		// the lower views. It pauses playback and returns the layout to the plain list with no
		// small banner.
		if (m_RelativeLayout_lower != null) {
			stopPlayingVideo();
			m_RelativeLayout_lower.setVisibility(View.GONE);
			m_ListView_ReleaseSongsListView.setVisibility(View.VISIBLE);
			smallAdv.setVisibility(View.GONE);					
		}
		
	}
	
	//function for going back
	public static boolean closePreviewFragment()
	{
		// Pops this fragment's back-stack entry and its Common.iCurrentActivity marker together.
		// The boolean result tells callers whether closing was allowed at all.
		if (m_can_click_back)
		{
			try {
				// A failure in the fragment manager is printed and ignored, so the activity marker
				// below is still popped.
				if (((FragmentActivity) Activity_Main.m_CNT_Context).getSupportFragmentManager() != null)
					((FragmentActivity) Activity_Main.m_CNT_Context).getSupportFragmentManager().popBackStack();
			}
			catch(Exception e) { e.printStackTrace(); }
			// The isEmpty guard keeps pop from throwing when no screen marker is left.
			if (!Common.iCurrentActivity.isEmpty())
				Common.iCurrentActivity.pop();
			// If the screen now underneath is 16 and at least two markers remain, that screen is
			// closed too. Its indexer is hidden and a second back-stack entry and marker are
			// popped, so one back press leaves both screens.
			if (Common.iCurrentActivity.size()>1 && Common.iCurrentActivity.peek() == 16)
			{
				Activity_Tab_Store.m_LV_Indexer.setVisibility(View.GONE);
				if (((FragmentActivity) Activity_Main.m_CNT_Context).getSupportFragmentManager() != null)
					((FragmentActivity) Activity_Main.m_CNT_Context).getSupportFragmentManager().popBackStack();
				if (!Common.iCurrentActivity.isEmpty())
					Common.iCurrentActivity.pop();
			}
		}
		return m_can_click_back;
	}
	
	//onClick back
	public static void onOptionsItemSelected_() {	 
		// Back from the action bar. With a download running, the download is paused and the user
		// must confirm; otherwise the screen closes at once.
		m_boolean_IsPreviewPlaying = false;
		if (m_can_click_back)
		{
			// m_boolean_IsSongDownloaded is false from the moment a download URL is handed to
			// updateDownloadProgress until the download is cleaned up.
			if (!m_boolean_IsSongDownloaded) {
				m_TC_ThreadControl.pause();
				new QustomDialogBuilder(m_CNT_Context)
	            .setCancelable(false)
				.setTitle(m_CNT_Context.getResources().getString(R.string.warning))
				.setMessage(m_CNT_Context.getResources().getString(R.string.cancell_download))
				.setPositiveButton(m_CNT_Context.getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
					// Rechecks the flag because the download may have finished while the dialog
					// was open. In that case the screen closes normally instead of deleting
					// anything.
					public void onClick(DialogInterface dialog, int whichButton) {
						m_TC_ThreadControl.pause();
						// Exiting mid-download stops the ad loop, blocks further chained tracks
						// and removes the partial track through deleteUnloadedContent, which also
						// closes the screen.
						if (!m_boolean_IsSongDownloaded) {
							UpdateAd.removeCallbacks(mUpdateAdTask);
							m_canDownloadNextSong = false;	
							deleteUnloadedContent();
						} else
						{
							stopPlayingVideo();
							closePreviewFragment();
							onBackPressed();
						}
							
					}
				}).setNegativeButton(m_CNT_Context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					// Cancel lets the paused download continue.
					public void onClick(DialogInterface dialog, int whichButton) {
						m_TC_ThreadControl.resume();
					}
				}).show();
			} else {
				stopPlayingVideo();
				closePreviewFragment();
				onBackPressed();
			}
		}
	}
	
	//on UI back
	public static void forceBack() {
		// Non-interactive variant of onOptionsItemSelected_: the same two outcomes, but without
		// the confirmation dialog.
		mApp.dismissProgressDialog();
		if (!m_boolean_IsSongDownloaded) {
			UpdateAd.removeCallbacks(mUpdateAdTask);
			m_canDownloadNextSong = false;
			stopPlayingVideo();
			deleteUnloadedContent();
			onBackPressed();
		} else
		{
			stopPlayingVideo();
			closePreviewFragment();
			onBackPressed();
		}
	}
	
	//delete unloaded content when go back
	public static void deleteUnloadedContent() {
		// Unlike the dialog path, this pauses playback before cancelling the download controller.
		stopPlayingVideo();
		// The controller is cancelled before the track rows are deleted below.
		m_TC_ThreadControl.cancel();
		// The current track is removed from both its per-track database and the app-wide track
		// table. The per-track helper is closed only after closePreviewFragment has run.
		DatabaseTrackFile m_DB_TrackDBHandler = DatabaseTrackFile.getHelper(m_CNT_Context,m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("trackId")); // Track storage database
		m_DB_TrackDBHandler.deleteProduct(m_CNT_Context,m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("trackId"));		
		Activity_Main.mApp.getDBAccessHelper().dbTrack.deleteProduct(m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("trackId"));
		closePreviewFragment();
		m_DB_TrackDBHandler.close();
		// Resets the download flag here and in two other screens that share the same download
		// state, so their back handlers treat the download as finished.
		m_boolean_IsSongDownloaded = true;
    	Activity_Preview.m_boolean_IsSongDownloaded = true;
    	Activity_Tab_Friend_Tab_Store_Playlists.m_boolean_IsSongDownloaded = true;
	}

	
	/**
	 * Back housekeeping that runs only in portrait with a context set and back allowed. It
	 * restores the default theme colors, pauses the shared store player, stops the ad loop and
	 * blocks further chained downloads.
	 */
	public static void onBackPressed() {
		if (m_can_click_back && m_CNT_Context != null && m_CNT_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mApp.getDBAccessHelper().dbColors.getDefaultColor();
			
			if (Activity_Tab_Store.m_MediaPlayer_MP != null && Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
				Activity_Tab_Store.m_MediaPlayer_MP.pause();
			UpdateAd.removeCallbacks(mUpdateAdTask);
			m_canDownloadNextSong = false;	
		}
	}
	
	//stop playing in back
	private static void stopPlayingVideo() {
		// Pauses both the shared preview player and the video controller without releasing either,
		// so they can be resumed.
		if (Activity_Tab_Store.m_MediaPlayer_MP != null && Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
		{
			Activity_Tab_Store.m_MediaPlayer_MP.pause();
		}
		if (mApp.mVideoPlayerController != null) {
			mApp.mVideoPlayerController.pause();
		}
	}
	
	/**
	 * Instance copy of the list type read from the arguments; defaults to 0 when no arguments are
	 * passed.
	 */
	int g_i_list_type;
	
	/**
	 * Builds a new small banner in smallAdv unless ad-free mode is on. It uses layout and
	 * m_CNT_Context, which onCreateView sets before calling this.
	 */
	public static void prepareAd() 
	{
		if (!Common.g_adFreeMode)
		{
			if (smallAdv == null)
				smallAdv = (LinearLayout) layout.findViewById(R.id.SmallAd);
			smallAdv.setVisibility(View.VISIBLE);
			// A banner already attached to smallAdv is removed and destroyed first, so repeated
			// calls keep one banner rather than stacking them.
			if (adView != null && adView.getParent() == smallAdv)
			{
				smallAdv.removeView(adView);
				adView.destroy();
			}
	        adView = new PublisherAdView (m_CNT_Context);
	        adView.setAdSizes(AdSize.BANNER);
	        adView.setAdUnitId(m_CNT_Context.getString(R.string.dfp_banner_unit_id));
	        // Converts the standard 320x50 dp banner to pixels using the stored density. For
	        // example, a density of 2.0 gives 640x100 px, rounded with Math.round.
	        AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(Math.round(AdSize.BANNER.getWidth()*Common.g_fDensity), Math.round(AdSize.BANNER.getHeight()*Common.g_fDensity));
	        adView.setLayoutParams(params1);
	        adView.setBackgroundResource(R.drawable.banner);
	        adView.setAdListener(new AdListener() {
	            @Override
	            public void onAdLoaded() {
	            	// Coins are added on load only when both bonus dialogs exist and neither is
	            	// showing. If either dialog is null, no coins are credited.
	            	if (Common.g_bonus100Dialog != null && !Common.g_bonus100Dialog.isShowing() && Common.g_bonus1300Dialog != null && !Common.g_bonus1300Dialog.isShowing())
	        		{
	        			    			       	
	            			// The product is cast to int, which truncates: 1000 × 0.0025 = 2.5
	            			// becomes 2 coins.
	            			mApp.AddPurchasedCoins((int) ((Common.g_dollarInCoins*Common.g_bannerSmallCost)), false);
        			    	mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Small Banner", (int) ((Common.g_dollarInCoins*Common.g_bannerSmallCost)));
	        		
	        		}
	            }
	            @Override
	            public void onAdFailedToLoad(int errorCode) {
	            }

	            @Override
	            public void onAdOpened() {
	            	// Opening the ad credits the click reward, computed with the same truncating
	            	// cast as the load reward.
	            	mApp.AddPurchasedCoins((int) (Common.g_dollarInCoins*Common.g_clickToWebCost), false);
	            	mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Small clicks", (int) (Common.g_dollarInCoins*Common.g_clickToWebCost));
	            }

	            @Override
	            public void onAdClosed() {
	            }

	            @Override
	            public void onAdLeftApplication() {
	            	// Pauses the banner when the user leaves the app through the ad.
	            	adView.pause();
	            }
	        });
	        smallAdv.addView(adView);       
		}
	}
	
	/**
	 * Entry point for each download step, including chained ones from download_next_song. It hides
	 * the small banner, checks the gate, the connection and a non-empty track list, then hands
	 * over to download_button_pressed.
	 */
	public static void downloadSong()
	{
		// When smallAdv has not been looked up yet, a banner is prepared instead of hidden.
		if (!Common.g_adFreeMode)
		{
			if (smallAdv != null)
			{
				UpdateAd.removeCallbacks(mUpdateAdTask);
				smallAdv.setVisibility(View.GONE);
			} else
				prepareAd();
				
		}
		// After any back or exit path has cleared this gate, a chained call from
		// download_next_song stops here.
		if (m_canDownloadNextSong)
		{
			if (Common.internetON())
			{			
				// Missing Wi-Fi only triggers a warning; the download still proceeds on another
				// connection.
				if (!mApp.isWIFIOn())
					mApp.NoWIFIConnection();
				if (m_L_ListNewReleasesSongsItems.size() != 0)
                {
					// Back is blocked only while download_button_pressed runs synchronously. That
					// method re-enables it at its end, before any background thread it started has
					// finished.
					m_can_click_back = false;
					if (m_CNT_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						mApp.updateSherlockTop(true, m_CNT_Context.getResources().getString(R.string.title_download), "");
					}
					download_button_pressed();
                }	
			} else
			{
				closePreviewFragment();
				mApp.NoInternetWarning();
			}
		}
	}
	
	/**
	 * Chooses what to do from the download button's current label. A start label (save, download
	 * album or get next track) downloads the track at m_int_CurrentDownloadSong or skips it. Any
	 * other label logs a request and either explains the request flow or advances the index.
	 */
	private static void download_button_pressed() {
		// This branch covers labels such as request_download and album_downloaded. With
		// album_downloaded, each pass only calls download_next_song, so the index walks to the
		// last track and play_album then starts playback. For example, with 3 tracks and the index
		// at 0, it goes 1, then 2, then stops at 2 and plays.
		if (	!m_Button_Download.getText().equals(m_CNT_Context.getResources().getString(R.string.save_album)) 
			&&	!m_Button_Download.getText().equals(m_CNT_Context.getResources().getString(R.string.download_album))
			&&  !m_Button_Download.getText().equals(m_CNT_Context.getResources().getString(R.string.get_next_track))
		   )
		{
			if (Common.internetON()) {
				// Analytics are sent only while online and use the track at the current download
				// index.
				mApp.Mixpanel_Analytics_Track_Action("Track Requested", 
						m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("trackName"), 
						m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("collectionName"), 
						m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("artistName"), 
						m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("trackId"), 
						m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("rights"), 
						m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("primaryGenreName"), 
						0, 
						"NONE", 
						"0");
			}
			mApp.dismissProgressDialog();
			if (m_Button_Download.getText().equals(m_CNT_Context.getResources().getString(R.string.request_download))) {
				new QustomDialogBuilder(m_CNT_Context)
	            .setCancelable(false)
				.setTitle(m_CNT_Context.getResources().getString(R.string.request_download))
				.setMessage(m_CNT_Context.getResources().getString(R.string.download_for_request_message))
				.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).show();
			} else
			{
				download_next_song();
			}
		}
		else
		{
			// Start label: a track already stored in the track table is skipped. The size check
			// keeps get from throwing when the index is past the end of the list.
			InfoTrack1 track = null;
			if (m_L_ListNewReleasesSongsItems != null)
				if (m_L_ListNewReleasesSongsItems.size()>m_int_CurrentDownloadSong)
					track=Activity_Main.mApp.getDBAccessHelper().dbTrack.findProduct(m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("trackId"));
			if (track == null) {
				// The licence check runs off the UI thread because isSongDownloadable may do
				// blocking work. All UI changes are posted back through runOnUiThread.
				new Thread (new Runnable() {
					public void run() {
						song_downloadable = false;
						have_license = false;
						youtube_is_empty = true;
						title = "";
						message = "";
						have_license = m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("audio_licensed").equals("1");
						have_video_license = m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("video_licensed").equals("1");
						if (m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("fcyt") != null)
							youtube_is_empty = m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("fcyt").isEmpty();
						song_downloadable = mApp.isSongDownloadable(m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("audio_licensed").equalsIgnoreCase("1"), m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("trackId"));
						m_boolean_IsPreviewPlaying = false;
						// A track qualifies with an audio licence plus downloadability, or with a
						// video licence plus a non-empty "fcyt" value. Otherwise it is skipped
						// through download_next_song, which re-posts itself to the UI thread.
						if ((have_license && song_downloadable) || (have_video_license && !youtube_is_empty)) {
							((Activity) m_CNT_Context).runOnUiThread( new Runnable() {
								@Override
	    						public void run() {
									if (Common.internetON())
									{
									// Stamps the current licensor on the track map while online,
									// so the stored row and the analytics both carry it.
									HashMap<String, String> a = m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong);
									a.put("rights", currentLicensor);
									m_L_ListNewReleasesSongsItems.set(m_int_CurrentDownloadSong, a);	
									}
									UpdateAd.removeCallbacks(mUpdateAdTask);
									// Returning true consumes every touch, so the pager cannot be
									// swiped while the download runs. The progress views return
									// false and let touches pass through.
									m_ViewPager_VP.setOnTouchListener(new OnTouchListener() { 
										@Override 
										public boolean onTouch(View v, MotionEvent event) { 
										switch (event.getAction()) { 
										case MotionEvent.ACTION_UP: {
											v.performClick();
											break; 
										} 
										default: 
											break; 
										} 
										return true; 
										} 
										});
									m_RelativeLayout_ProgressView1.setOnTouchListener(new OnTouchListener() { 
										@Override 
										public boolean onTouch(View v, MotionEvent event) { 
										switch (event.getAction()) { 
										case MotionEvent.ACTION_UP: { 
											v.performClick();
											break; 
										} 
										default: 
											break; 
										} 
										return false; 
										} 
										});
									m_RelativeLayout_ProgressView_ad.setOnTouchListener(new OnTouchListener() { 
										@Override 
										public boolean onTouch(View v, MotionEvent event) { 
										switch (event.getAction()) { 
										case MotionEvent.ACTION_UP: { 
											v.performClick();
											break; 
										} 
										default: 
											break; 
										} 
										return false; 
										} 
										});
									if (!Common.g_adFreeMode)
									{
										m_LinearLayout_VideoLayout.setOnTouchListener(new OnTouchListener() { 
											@Override 
											public boolean onTouch(View v, MotionEvent event) { 
											switch (event.getAction()) { 
											case MotionEvent.ACTION_UP: { 
												v.performClick();
												break; 
											} 
											default: 
												break; 
											} 
											return false; 
											} 
											});
									}
									if (!Common.g_adFreeMode)
									{
										m_CNT_Context.stopService(Common.i_ChatHeadIntent);
										mApp.stopPlayingAndMyService();
										stopPlayPauseProgressWhell();
									}
									if (Activity_Tab_Store.m_MediaPlayer_MP != null && Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
										Activity_Tab_Store.m_MediaPlayer_MP.pause();
									// Only when the pager has pages: the current page loses its
									// tap listener and play controls, and its title, collection
									// and "downloading" header show the track being fetched.
									if (m_ViewPager_VP.getChildCount()>0)
									{
										View v = ViewPagerAdapterCollection.getView(m_ViewPager_VP.getCurrentItem());
										v.findViewById(R.id.image).setOnTouchListener(null);	
										v.findViewById(R.id.progressBarTwo).setVisibility(View.INVISIBLE);
										((ProgressWheel) v.findViewById(R.id.progressBarTwo)).stopSpinning();
										((ProgressWheel) v.findViewById(R.id.progressBarTwo)).resetCount();
										v.findViewById(R.id.imageViewPlay).setVisibility(View.INVISIBLE);
										v.findViewById(R.id.imageViewPause).setVisibility(View.INVISIBLE);
										String ccc = m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("collectionName");
										((TextView) v.findViewById(R.id.collection)).setVisibility(View.VISIBLE);
										((TextView) v.findViewById(R.id.collection)).setText(ccc);
										String ttt = m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("trackName");
										((TextView) v.findViewById(R.id.title)).setText(ttt);
										
										m_TextView_DownloadingSong.setText(String.format(m_CNT_Context.getResources().getString(R.string.downloading),ttt));
										m_TextView_DownloadingSong_ad.setText(String.format(m_CNT_Context.getResources().getString(R.string.downloading),ttt));
									}
									// Swaps the download and play buttons for the progress row.
									m_LinearLayout_Buttons_Download.setVisibility(View.GONE);								
									m_RelativeLayout_ProgressView1.setVisibility(View.VISIBLE);
									m_LinearLayout_Buttons_Play.setVisibility(View.GONE);	
									if (!Common.g_adFreeMode)
									{
										// In landscape, the main activity switches to its
										// landscape view and the ad progress row replaces the ad
										// download button. In portrait, both are hidden.
										if (m_CNT_Context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
										{
											Activity_Main.goLadscapeView();
											m_Button_Download_ad.setVisibility(View.GONE);								
											m_RelativeLayout_ProgressView_ad.setVisibility(View.VISIBLE);
										}
										else
										{									
											m_RelativeLayout_ProgressView_ad.setVisibility(View.GONE);																
											m_Button_Download_ad.setVisibility(View.GONE);
										}
										showBanner(false);							
										m_LinearLayout_BannerLayout.setVisibility(View.GONE);			
										m_RelativeLayout_lower.setVisibility(View.VISIBLE);
										m_ListView_ReleaseSongsListView.setVisibility(View.GONE);
										if (mApp.mVideoPlayerController != null && !mApp.mVideoPlayerController.mIsAdStarted)
											mApp.loadVideo(m_CNT_Context, mVideoPlayerWithAdPlayback, m_LinearLayout_VideoLayout, m_TC_ThreadControl, 15);
									} else
									{
										m_ListView_ReleaseSongsListView.setVisibility(View.VISIBLE);
									}
									m_boolean_IsPreviewPlaying = false;
									// Builds the track's download URL from its id. An empty result
									// leaves the UI in progress mode without starting a download.
									String m_String_SongDownloadLink = Common.TrebelUrl.getAAC160(m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("trackId"));
									if (!m_String_SongDownloadLink.equals("")) 
				                    {
										m_PB_ProgressBarDownload.setProgress(0);
										m_PB_ProgressBarDownload.setMax(100);
				                    	m_PB_ProgressBarDownload.refreshDrawableState();	
				                    	
				                    	m_PB_ProgressBarDownload_ad.setProgress(0);
				                    	m_PB_ProgressBarDownload_ad.setMax(100);
				                    	m_PB_ProgressBarDownload_ad.refreshDrawableState();	
				                    	
										m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).put("downloadUrl", m_String_SongDownloadLink);
										// From here, back and exit paths treat the track as a
										// partial download to be deleted.
										m_boolean_IsSongDownloaded = false;
					                	updateDownloadProgress(m_String_SongDownloadLink);
				                    }   					
	    						}
							});
						} else
							download_next_song();						
					}
				}).start();	
			} else 
			{
				download_next_song();
			}
		}
		// Re-enabled as soon as this method returns, including when a background licence check is
		// still running.
		m_can_click_back = true;
	}

	/**
	 * Moves to the next track or, past the last one, finalises the album state. It re-posts itself
	 * to the main thread first, since it touches views and can be reached from background threads.
	 */
	private static void download_next_song() {
		if (Looper.myLooper() != Looper.getMainLooper())
		{
			((Activity) m_CNT_Context).runOnUiThread( new Runnable() {
				public void run() {
					download_next_song();
				}
			});
			return;
		}
		// The index is incremented first and then compared with the list size. For example, with 5
		// tracks, index 4 becomes 5, which equals the size, so it is stepped back to 4 and the
		// album is finalised. Otherwise downloadSong handles index 5 of a longer list.
		m_int_CurrentDownloadSong++;
		if (m_int_CurrentDownloadSong == m_L_ListNewReleasesSongsItems.size())
		{
			m_int_CurrentDownloadSong--;
			InfoTrack1 track = Activity_Main.mApp.getDBAccessHelper().dbTrack.findProduct(m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("trackId"));
			m_can_click_back = true;
			// Requires the last track to exist in the track table. The else below pairs with the
			// orientation test, so in landscape only the ad download button is hidden.
			if (track != null)
				if (m_CNT_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					// A stored row with a non-empty trackId counts as downloaded. If the button
					// already said album downloaded, playback starts; either way both buttons get
					// that label and the screen is locked to portrait.
					if (!track.trackId.equals(""))
					{				
						if (m_Button_Download.getText().equals(m_CNT_Context.getResources().getString(R.string.album_downloaded)))
						{
							play_album();
						}
						m_Button_Download.setText(m_CNT_Context.getResources().getString(R.string.album_downloaded));
						m_Button_Download.invalidate();
						
						m_Button_Download_ad.setText(m_CNT_Context.getResources().getString(R.string.album_downloaded));
						m_Button_Download_ad.invalidate();
						((Activity) m_CNT_Context).setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
					} else
					{
						// A row with an empty trackId is deleted, together with any file named
						// after it. The file is looked for in internal storage, or in the external
						// files directory when external storage is mounted and that directory is
						// available.
						Activity_Main.mApp.getDBAccessHelper().dbTrack.deleteProduct(track.trackId);
						String n = m_CNT_Context.getFilesDir() + File.separator + track.trackId;
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
						{
							File f = m_CNT_Context.getExternalFilesDir(null);
			                if (f != null)
			                	n = f.getAbsolutePath() + File.separator + track.trackId;
						}
						File d = new File(n);
						if(d.exists())
							d.delete();
					}
				} else			
				{
					m_Button_Download_ad.setVisibility(View.GONE);
				}
		} else
		{	
			// More tracks remain, so the next one goes through the same checks as a user-started
			// download.
			downloadSong();			
		}
	}
	
	//start playing
	public static void loadStream(final int position) {
		// Runs on a background thread because MediaPlayer.prepare blocks until the stream can
		// play. The dialog and view changes are posted to the UI thread.
		new Thread() {			
            public void run() {
            	try {
            		((Activity) m_CNT_Context).runOnUiThread( new Runnable() {
            			public void run() {
            				mApp.customizeProgressDialog((Activity) Activity_Main.m_CNT_Context);
            			}
            		});
	               	// When m_boolean_IsPreviewPlaying is true, a new player is built for the track
	               	// at position. When it is false, the existing shared player is just resumed.
	               	if (m_boolean_IsPreviewPlaying) 
	               	{
	               		((Activity) m_CNT_Context).runOnUiThread( new Runnable() {
                   			public void run() {
                   				View v =  ViewPagerAdapterCollection.getView(m_ViewPager_VP.getCurrentItem());
                   				String ttt = m_L_ListNewReleasesSongsItems.get(position).get("trackName");
                   				((TextView) v.findViewById(R.id.title)).setText(ttt);
                   			}
                   		});
	               		MediaPlayer tmp = new MediaPlayer();
	               		tmp.reset();
	               		String s = m_L_ListNewReleasesSongsItems.get(position).get("previewUrl");
	               		// The preview URL gets key and secret query parameters read from shared
	               		// preferences. A missing key or secret gives empty values.
	               		tmp.setDataSource(s+"?key="+mApp.mSharedPreferences.getString("TrebelKey", "")+"&secret="+mApp.mSharedPreferences.getString("TrebelSecret", ""));
	                	tmp.prepare();
		                // The new player starts only if this screen (marker 15) is still on top.
		                // It is installed as the shared player either way, so a later resume can
		                // start it.
		                if (Common.iCurrentActivity.peek() == 15) 
		                {
		                   	tmp.start();
		                }
		                // The old shared player is stopped if it is playing and released in every
		                // case. After that it is replaced by the new one.
		                if (Activity_Tab_Store.m_MediaPlayer_MP != null)
		                {
		                	if (Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
		                	{
		                	Activity_Tab_Store.m_MediaPlayer_MP.pause();
		                	Activity_Tab_Store.m_MediaPlayer_MP.seekTo(0);
		                	Activity_Tab_Store.m_MediaPlayer_MP.stop();
		                	}
		                	Activity_Tab_Store.m_MediaPlayer_MP.release();
		                	Activity_Tab_Store.m_MediaPlayer_MP = null;
		                }	                
		                Activity_Tab_Store.m_MediaPlayer_MP = tmp;
	               	} else 
	               	{
	            		// If there is no shared player here, the resulting exception takes the
	            		// catch path below and shows the error toast.
	            		Activity_Tab_Store.m_MediaPlayer_MP.start();
	              	}
	                // Starts polling the progress wheel after 166 ms, whichever branch ran.
	                updatePlayPauseProgressWhell();
                } catch (Exception e) {
                	// Any failure, including a bad URL or a failed prepare, dismisses the dialog,
                	// shows a toast and resets the current page to the play icon.
                	mApp.dismissProgressDialog();
                	m_Handler_ShowErrorMessage.post(m_Runnable_ShowErrorMessage);
                	if (Activity_Tab_Store.m_MediaPlayer_MP != null) {
                		((Activity) m_CNT_Context).runOnUiThread( new Runnable() {
                		public void run() {
                		try {
                			View v = ViewPagerAdapterCollection.getView(m_ViewPager_VP.getCurrentItem());
        					v.findViewById(R.id.progressBarTwo).setVisibility(View.INVISIBLE);
        					v.findViewById(R.id.imageViewPlay).setVisibility(View.VISIBLE);
        					v.findViewById(R.id.imageViewPause).setVisibility(View.INVISIBLE);
        					if (Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
        						Activity_Tab_Store.m_MediaPlayer_MP.pause();
                		((ProgressWheel) v.findViewById(R.id.progressBarTwo)).stopSpinning();
            			((ProgressWheel) v.findViewById(R.id.progressBarTwo)).resetCount();	
            			return;
                		} catch(Exception ex) {
                			ex.printStackTrace();
                		}
                		}
                		});
                	}
                	e.printStackTrace();
                }
            }
        }.start();
	}
	
	//stop PlayPauseProgressWhell
	public static void stopPlayPauseProgressWhell() {
		// Removes pending polls only; the player itself keeps running.
		m_Handler_UpdateWhellProgressbar.removeCallbacks(m_Runnable_UpdateWhellProgressbar);
	}
	
	//updatePlayPauseProgressWhell
	public static void updatePlayPauseProgressWhell() {
		mApp.dismissProgressDialog();
		// Dismisses the loading dialog and schedules the first poll 166 ms later.
		m_Handler_UpdateWhellProgressbar.postDelayed(m_Runnable_UpdateWhellProgressbar, 166);
	}

	// update the preview progress wheel and move to the next page when the preview ends
    static final Runnable m_Runnable_UpdateWhellProgressbar = new Runnable() {
        // Polls the shared player: it shows the pause or play icon, sets the wheel and reposts
        // itself every 100 ms until the preview reaches its end.
        public void run() {
    		if (Activity_Tab_Store.m_MediaPlayer_MP != null && m_ViewPager_VP.getChildCount()>0){
    			View v = ViewPagerAdapterCollection.getView(m_ViewPager_VP.getCurrentItem());
    			try {
    	    		if (Activity_Tab_Store.m_MediaPlayer_MP.isPlaying()) {
    	    			v.findViewById(R.id.progressBarTwo).setVisibility(View.VISIBLE);
    	    			v.findViewById(R.id.imageViewPlay).setVisibility(View.INVISIBLE);	
    					v.findViewById(R.id.imageViewPause).setVisibility(View.VISIBLE);
    	    		}
    	    		else {
    	    			v.findViewById(R.id.progressBarTwo).setVisibility(View.INVISIBLE);
    	    			v.findViewById(R.id.imageViewPlay).setVisibility(View.VISIBLE);	
    					v.findViewById(R.id.imageViewPause).setVisibility(View.INVISIBLE);
    	    		}
    	    		// Despite its name, this holds the player position in milliseconds.
    	    		final long seconds = (long) Activity_Tab_Store.m_MediaPlayer_MP.getCurrentPosition();
    	    		ProgressWheel pw = ((ProgressWheel) v.findViewById(R.id.progressBarTwo));
    	    		// The cast applies before the division, so progress is whole seconds: 12 345
    	    		// ms becomes 12.
    	    		pw.setProgress((int)(seconds)/1000);
    	    		// Stops 100 ms before the configured preview length. For example, with a
    	    		// length of 30 000 the poll ends at 29 900 ms, the wheel is reset and the
    	    		// pager moves to the next page, wrapping from the last page to page 0.
    	    		if (seconds >= Common.g_SONG_PREVIEW_TIME-100)
    	    		{
         			   pw.resetCount();
       			   		m_Handler_UpdateWhellProgressbar.removeCallbacks(this);
       			   		if (m_ViewPager_VP.getCurrentItem()+1 < m_ViewPagerAdapter_VPA.getCount())
	    					{
	                    		m_ViewPager_VP.setCurrentItem(m_ViewPager_VP.getCurrentItem()+1);
	                    	}
	    	    			else
	    	    			{
	    	    				m_ViewPager_VP.setCurrentItem(0);
	    	    			}	
    	    		} else
    	    				m_Handler_UpdateWhellProgressbar.postDelayed(this, 50*2);
    			} catch (Exception ex) {
    				ex.printStackTrace();
    			}
    		}
        }
    };

    // show preview error message
    static final Runnable m_Runnable_ShowErrorMessage = new Runnable() {
        // Runs on m_Handler_ShowErrorMessage so the toast is created on that handler's thread
        // rather than the player thread.
        public void run() {
        	Toast.makeText(m_CNT_Context, "Can't Preview this Media.", Toast.LENGTH_SHORT).show();
        }
    };
    
	//prepare download
	static Runnable m_Runnable_DownloadTrack = new Runnable() {
		// Runs on m_Handler_DownloadTrack once updateDownloadProgress has confirmed the licence.
		// It stores the track row and starts the file download.
		public void run() {
			// A controller cancelled by an earlier exit is swapped for a fresh one before the task
			// starts.
			if (m_TC_ThreadControl.isCancelled())
				m_TC_ThreadControl = new ThreadControl();
			// Tracks that have a non-empty "fcyt" but an audio licence of "0" still proceed; the
			// user is only warned.
			if (m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("fcyt") != null && !m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("fcyt").isEmpty() && m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("audio_licensed").equals("0"))
				Toast.makeText(m_CNT_Context, m_CNT_Context.getResources().getString(R.string.song_not_available), Toast.LENGTH_LONG).show();
			// The row is added before the task starts, which is what later lets
			// download_button_pressed and download_next_song find the track as stored.
			Activity_Main.mApp.getDBAccessHelper().dbTrack.addProduct(m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong));
			DownloadInfo info = new DownloadInfo(m_ViewPager_VP,
												m_TextView_DownloadingSong,
												m_TextView_DownloadingSong_ad,
												m_PB_ProgressBarDownload,
												m_PB_ProgressBarDownload_ad,
												m_ListView_ReleaseSongsListView,
												m_LinearLayout_Buttons_Download,
												m_LinearLayout_Buttons_Play,
												m_RelativeLayout_ProgressView1,
												m_RelativeLayout_ProgressView,
												m_RelativeLayout_ProgressView_ad,
												m_LinearLayout_VideoLayout,
												m_LinearLayout_BannerLayout,
												m_Button_Download,
												m_L_ListNewReleasesSongsItems,
												m_int_CurrentDownloadSong,
												true
												);
	    	info.mDownloadState = DownloadInfo.DownloadState.NOT_STARTED;
	    	// The second assignment wins, so the task always receives the info in the QUEUED
	    	// state.
	    	info.mDownloadState = DownloadInfo.DownloadState.QUEUED;
			FileDownloadTask m_FDT_DownloadTask = new FileDownloadTask(info, m_CNT_Context);
    		// From Honeycomb on, execute() runs tasks one at a time, so the thread-pool executor
    		// is used to let this download run alongside other tasks.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			    m_FDT_DownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				m_FDT_DownloadTask.execute();
			}
        }
    };
    
    
    //GotoPreviewClass
    public static OnItemClickListener releasesonglistviewlistener = new OnItemClickListener() 
    {
    	// Tapping a track opens the single-track preview (marker 13) with the tapped position, the
    	// list type and the whole track list serialized to JSON. Offline, it warns and closes this
    	// screen instead.
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (Common.internetON())
    		{
				m_int_List_CurrentPosition = position;
    			Bundle aBundle = new Bundle();
    			aBundle.putInt("position", m_int_List_CurrentPosition);
    			aBundle.putInt("listType", m_int_ListType);
    			aBundle.putString("arraylist", mApp.ObjToJson(m_L_ListNewReleasesSongsItems));
    			mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(), "com.quaranix.trebel.Activity_Preview", 13, m_L_ListNewReleasesSongsItems.get(position).get("artistName"), aBundle);
    		} else
        	{
				mApp.NoInternetWarning();
				closePreviewFragment();
        	}
    	}
    };
    
    
    //replace song color
    public static void ColorAnimationBackground(final View view, int colorfrom, int colorto) {
    	// ofInt alone would interpolate the packed color int as a plain number. The ArgbEvaluator
    	// set below blends each channel, so the animation passes through real in-between colors.
    	m_ViewAnimator_Background = ValueAnimator.ofInt(colorfrom,
    	  colorto);
    	m_ViewAnimator_Background.addUpdateListener(new AnimatorUpdateListener() {

    	 @Override
    	 public void onAnimationUpdate(ValueAnimator animation) {
    	  view.setBackgroundColor((Integer) animation.getAnimatedValue());
    	 }
    	});
    	// Runs for 1000 ms with a decelerating curve and overwrites the view's background on each
    	// frame.
    	m_ViewAnimator_Background.setEvaluator(new ArgbEvaluator());
    	m_ViewAnimator_Background.setInterpolator(new DecelerateInterpolator(1));
    	m_ViewAnimator_Background.setDuration(1000); // milliseconds
    	m_ViewAnimator_Background.start();
    	}
    
  //replace song color
    public static void ColorAnimationText(final TextView view, int colorfrom, int colorto) {
    	// Text-color twin of ColorAnimationBackground, with the same evaluator, curve and
    	// duration.
    	m_ViewAnimator_TextView_Text = ValueAnimator.ofInt(colorfrom,
    	  colorto);
    	m_ViewAnimator_TextView_Text.addUpdateListener(new AnimatorUpdateListener() {

    	 @Override
    	 public void onAnimationUpdate(ValueAnimator animation) {
    	  view.setTextColor((Integer) animation.getAnimatedValue());
    	 }
    	});
    	m_ViewAnimator_TextView_Text.setEvaluator(new ArgbEvaluator());
    	m_ViewAnimator_TextView_Text.setInterpolator(new DecelerateInterpolator(1));
    	m_ViewAnimator_TextView_Text.setDuration(1000); // milliseconds
    	m_ViewAnimator_TextView_Text.start();
    	}
				  
    //update downloading
	public static void updateDownloadProgress(final String a_String_SongDownloadLink) {
		// Does nothing once the download gate is closed. Otherwise it repeats the licence check on
		// a new thread, using the track at the current index.
		if (m_canDownloadNextSong)
			new Thread(new Runnable() {
			public void run() {
				song_downloadable = false;
				have_license = false;
				youtube_is_empty = true;
				title = "";
				message = "";
				have_license = m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("audio_licensed").equals("1");
				have_video_license = m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("video_licensed").equals("1");
				if (m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("fcyt") != null)
					youtube_is_empty = m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("fcyt").isEmpty();
				song_downloadable = mApp.isSongDownloadable(m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("audio_licensed").equalsIgnoreCase("1"), m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("trackId"));
				// Posting to m_Handler_DownloadTrack moves task creation off this worker thread; a
				// track that no longer qualifies is skipped.
				if ((have_license && song_downloadable) || (have_video_license && !youtube_is_empty)) {
        			m_Handler_DownloadTrack.post(m_Runnable_DownloadTrack);        			       			
				} else
					download_next_song();		
			}
		}).start();
	}

	
	//on changing views
	public static void showBanner(boolean is_show_banner)
	{		
		// Both branches pause the large ad and hide the lower video area; they differ only in
		// whether the banner or the track list is shown.
		if (is_show_banner) {
        	if (m_AdView_AdMobLargeBannerLarge != null)
        	{
        		m_AdView_AdMobLargeBannerLarge.pause();  
        	}
	    	m_LinearLayout_BannerLayout.setVisibility(View.VISIBLE); 
	    	m_ListView_ReleaseSongsListView.setVisibility(View.GONE);
	    	m_RelativeLayout_lower.setVisibility(View.GONE);
		}
		else {			
		        	if (m_AdView_AdMobLargeBannerLarge != null)
		        	{
		        		m_AdView_AdMobLargeBannerLarge.pause();
		        	}
		        	m_LinearLayout_BannerLayout.setVisibility(View.GONE); 
			    	m_ListView_ReleaseSongsListView.setVisibility(View.VISIBLE);		    	
			    	m_RelativeLayout_lower.setVisibility(View.GONE);
			}		
	}
	
	//destroy everything
	static void destroy()
	{
		((Activity) m_CNT_Context).setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
		// Resets the download index and releases the large ad, the pager pages, the download
		// controller, the ad loop and the shaker.
		m_int_CurrentDownloadSong = 0;
		if (m_AdView_AdMobLargeBannerLarge != null) {
    		m_AdView_AdMobLargeBannerLarge.destroy();
    	}
		if (m_ViewPagerAdapter_VPA!=null){
			if (m_ViewPagerAdapter_VPA.getCount()>0){
				// Always removes page 0 until the adapter reports no pages, then notifies the
				// pager once.
				while (m_ViewPagerAdapter_VPA.getCount()>0) {
					m_ViewPagerAdapter_VPA.removeView(m_ViewPager_VP, 0);
				}
			m_ViewPagerAdapter_VPA.notifyDataSetChanged();
			}
		}
		m_TC_ThreadControl.cancel();
		UpdateAd.removeCallbacks(mUpdateAdTask);
		if (shaker != null)
			shaker.close();
		// Default colors are restored only when the "shake" preference is false; otherwise the
		// shaken colors are kept.
		if (!mApp.mSharedPreferences.getBoolean("shake", false)) {
			mApp.getDBAccessHelper().dbColors.getDefaultColor();
		}
	}
	
	@Override
    public View onCreateView(final LayoutInflater a_LI_Inflater, final ViewGroup a_VG_Container, final Bundle savedInstanceState) {

		// The inflated root is stored statically first, because prepareAd, called below, looks up
		// the small-ad container through it.
		layout = (RelativeLayout) a_LI_Inflater.inflate(R.layout.activity_preview_collection, a_VG_Container, false);	
		// Reopening the screen re-enables chained downloads that a previous back or exit turned
		// off.
		m_canDownloadNextSong = true;
		setHasOptionsMenu(true);        
		m_CNT_Context = getActivity();		
		// Called before mApp is assigned. prepareAd reads mApp only inside its ad listener
		// callbacks.
		prepareAd();
	    mApp = (Common) m_CNT_Context.getApplicationContext();
	    smallAdv = (LinearLayout) layout.findViewById(R.id.SmallAd);
	    
	    mVideoPlayerWithAdPlayback = (VideoPlayerWithAdPlayback) layout.findViewById(R.id.videoPlayerWithAdPlayback);
	    m_RelativeLayout_lower = (RelativeLayout)  layout.findViewById(R.id.lower);
	    m_LinearLayout_VideoLayout = (LinearLayout) layout.findViewById(R.id.videoContainer);
	    // The video player is initialised even when offline.
	    mApp.initVideo(m_RelativeLayout_lower);
		
		//initialize for internet
		if (Common.internetON())
		{
			//set enter time
			m_enter_time = System.currentTimeMillis();
			
			m_boolean_IsSongDownloaded = true;
			// Shake detection is created only in shake mode, with its threshold and interval as
			// given. destroy closes it.
			if (Common.m_b_shake)
			shaker = new Shaker(m_CNT_Context, 2.5d /*threshold*/, 2000 /*interval*/, this);

			//get things from search
			Bundle aBundle = getArguments();
			// Without arguments, the position and list are kept from the previous visit and the
			// list type stays 0.
			if ( aBundle != null )
            {
			    m_int_List_CurrentPosition = aBundle.getInt("position");
            	g_i_list_type = aBundle.getInt("listType");
            	m_L_ListReleases = mApp.JsonToObj(aBundle.getString("arraylist"));
            }
			
			m_int_ListType = g_i_list_type;
			
		    //set up the pager        
		    m_ViewPagerAdapter_VPA = new ViewPagerAdapterCollection(m_CNT_Context);
		    m_ViewPager_VP = (ViewPager) layout.findViewById(R.id.view_pager);
		    
		    
		    // The adapter is brand new here, so this clearing loop finds nothing unless the
		    // constructor adds pages.
		    if (m_ViewPagerAdapter_VPA!=null){
				if (m_ViewPagerAdapter_VPA.getCount()>0){
					while (m_ViewPagerAdapter_VPA.getCount()>0) {
						m_ViewPagerAdapter_VPA.removeView(m_ViewPager_VP, 0);
					}
					m_ViewPagerAdapter_VPA.notifyDataSetChanged();
				}
			}
		    
		    // One page is inflated per collection; a null list leaves the pager empty.
		    if (m_L_ListReleases != null)
		    {
		    	 for(int i = 0; i < m_L_ListReleases.size(); i++)
			     {
    		    		m_ViewPagerAdapter_VPA.addView(View.inflate(m_CNT_Context, R.layout.activity_preview_pager, null),i);
			     }
		    }
		    
		    m_ViewPager_VP.setAdapter(m_ViewPagerAdapter_VPA);
		    // Jumps straight to the chosen page without a scroll animation.
		    m_ViewPager_VP.setCurrentItem(m_int_List_CurrentPosition,false);
		    m_ViewPagerAdapter_VPA.notifyDataSetChanged();
		    
		    m_ViewPager_VP.addOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// While the pager scrolls, the parent is stopped from taking over the gesture,
					// so horizontal swipes stay in the pager.
					m_ViewPager_VP.getParent().requestDisallowInterceptTouchEvent(true);
				}

				@Override
				public void onPageSelected(int position) {
					// A new collection restarts from its first track. The download controls go
					// back to their idle layout, playback stops and the new collection's colors
					// are loaded.
					m_int_CurrentDownloadSong = 0;
					m_Button_Download.setVisibility(View.INVISIBLE);
					m_Button_Download_ad.setVisibility(View.GONE);
					m_LinearLayout_Buttons_Download.setVisibility(View.VISIBLE);
					m_RelativeLayout_ProgressView1.setVisibility(View.GONE);								
					m_RelativeLayout_ProgressView_ad.setVisibility(View.GONE);		
					m_LinearLayout_Buttons_Play.setVisibility(View.GONE);
					// While a preview is playing, the large banner takes the list's place.
					if (m_boolean_IsPreviewPlaying)
					{
						m_LinearLayout_BannerLayout.setVisibility(View.VISIBLE); 
						m_ListView_ReleaseSongsListView.setVisibility(View.GONE);
					}
					else
					{
						m_LinearLayout_BannerLayout.setVisibility(View.GONE); 
						m_ListView_ReleaseSongsListView.setVisibility(View.VISIBLE);
					}
					m_RelativeLayout_lower.setVisibility(View.GONE);
					stopPlayingVideo();
					m_int_List_CurrentPosition = position;
					initColors();
				}
		    	
		    });
			
			//get views
			m_PB_ProgressBarDownload = (ProgressBar) layout.findViewById(R.id.progressBar1);
			m_PB_ProgressBarDownload_ad = (ProgressBar) layout.findViewById(R.id.progressBar1_ad);
			
			//set upper
			m_LinearLayout_Upper = (LinearLayout) layout.findViewById(R.id.upper);
			m_TextView_DownloadingSong = (TextView) layout.findViewById(R.id.textViewHeader);
			m_TextView_DownloadingSong.setTypeface(Common.FC_SECONDARY_FONT);			
			m_TextView_DownloadingSong_ad = (TextView) layout.findViewById(R.id.textViewHeader_ad);
			m_TextView_DownloadingSong_ad.setTypeface(Common.FC_SECONDARY_FONT);
			
			// The medium-rectangle ad is built every time. It is loaded and starts the
			// small-banner loop only when g_PreviewIABLargeShow is positive.
			m_AdView_AdMobLargeBannerLarge = new PublisherAdView(m_CNT_Context);
			m_AdView_AdMobLargeBannerLarge.setAdSizes(AdSize.MEDIUM_RECTANGLE);
			m_AdView_AdMobLargeBannerLarge.setAdUnitId(getString(R.string.dfp_banner_unit_id));
			m_ListView_ReleaseSongsListView = (ListView) layout.findViewById(R.id.release_list);
			
			
			if (Common.g_PreviewIABLargeShow>0) {
				m_AdView_AdMobLargeBannerLarge.loadAd(Activity_Main.m_AD_Request);
	    		updateAd();
			}
			m_AdView_AdMobLargeBannerLarge.setAdListener(new AdListener() {
		            @Override
		            public void onAdLoaded() {
		            	// Same reward rule as the small banner, using the large-banner cost, with
		            	// the product truncated to int.
		            	if (Common.g_bonus100Dialog != null && !Common.g_bonus100Dialog.isShowing() && Common.g_bonus1300Dialog != null && !Common.g_bonus1300Dialog.isShowing())
		        		{
		        			    			       	
		            			mApp.AddPurchasedCoins((int) (Common.g_dollarInCoins*Common.g_bannerLargeCost), false);
	        			    	mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Large Banner", (int) (Common.g_dollarInCoins*Common.g_bannerLargeCost));
		        		
		        		}
		            }

		            @Override
		            public void onAdOpened() {
		            	mApp.AddPurchasedCoins((int) (Common.g_dollarInCoins*Common.g_IABLargeCtc), false);
		            	mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Large clicks", (int) (Common.g_dollarInCoins*Common.g_IABLargeCtc));
		            }

		            @Override
		            public void onAdLeftApplication() {
		            	m_AdView_AdMobLargeBannerLarge.destroy();
		            }
	        });
			
			m_RelativeLayout_Background = (RelativeLayout) layout.findViewById(R.id.background); 
			// Clearing the click listener leaves taps on the background without a click handler.
			m_RelativeLayout_Background.setOnClickListener(null);
			m_LinearLayout_BannerLayout = (LinearLayout) layout.findViewById(R.id.image_advertising_large);
    		m_LinearLayout_BannerLayout.addView(m_AdView_AdMobLargeBannerLarge);
			
			m_LinearLayout_Buttons_Download = (LinearLayout) layout.findViewById(R.id.layout_buttons_download);
			m_LinearLayout_Buttons_Play = (LinearLayout) layout.findViewById(R.id.layout_buttons_play);
			m_RelativeLayout_ProgressView1 = (LinearLayout) layout.findViewById(R.id.listViewProgress1);
			m_RelativeLayout_ProgressView = (RelativeLayout) layout.findViewById(R.id.listViewProgress);
			m_RelativeLayout_ProgressView_ad = (RelativeLayout) layout.findViewById(R.id.listViewProgress_ad);
			m_Button_Play = (Button) layout.findViewById(R.id.imageButtonPlay);
			m_LinearLayout_Buttons_Download.setVisibility(View.VISIBLE);
			m_RelativeLayout_ProgressView1.setVisibility(View.GONE);								
			m_RelativeLayout_ProgressView_ad.setVisibility(View.GONE);								
			m_LinearLayout_Buttons_Play.setVisibility(View.GONE);	
			
			
    		m_LinearLayout_BannerLayout.setVisibility(View.GONE);		
	    	m_RelativeLayout_lower.setVisibility(View.GONE);
	    	showBanner(false);
			
			m_ListView_ReleaseSongsListView.setOnItemClickListener(releasesonglistviewlistener);
	    	
			m_PB_ProgressBarDownload.setProgressDrawable((ContextCompat.getDrawable(m_CNT_Context, R.drawable.progress_horizontal)));
			m_PB_ProgressBarDownload_ad.setProgressDrawable((ContextCompat.getDrawable(m_CNT_Context, R.drawable.progress_horizontal)));

			//buy album							
			m_button_Price_BUY = (Button) layout.findViewById(R.id.buttonPrice);	
			
			// The landscape download button starts with the get-next-track label, which
			// download_button_pressed treats as a start label.
			m_Button_Download_ad = (Button) layout.findViewById(R.id.buttonFree_ad);
			m_Button_Download_ad.setVisibility(View.GONE);
			m_Button_Download_ad.setTypeface(Common.FC_PRIMARY_FONT);		
			m_Button_Download_ad.setText(m_CNT_Context.getResources().getString(R.string.get_next_track));
			m_Button_Download_ad.setOnTouchListener(new OnTouchListener()
		      {
					  @Override
				      public boolean onTouch(View v, MotionEvent event)
				      {
						if (Common.internetON())
			    		{
					    	  // Work runs on ACTION_DOWN, and ACTION_UP only calls performClick.
					    	  // Returning false leaves the touch unconsumed for the view's own
					    	  // handling.
					    	  switch(event.getAction())
						      {
						          case MotionEvent.ACTION_DOWN:
						          {
						        	  // When g_ST_UserLoggedIn is empty, NoLoggedIn is called
						        	  // instead of downloading.
						        	  if (Common.g_ST_UserLoggedIn.equalsIgnoreCase(""))
										mApp.NoLoggedIn();
						        	  else 
						        	  {
						        		  mApp.stopPlayingAndMyService();								  
										  downloadSong();
						        	  }
						              break;
						          }
						          case MotionEvent.ACTION_UP:
						          {
						          v.performClick();
						          break;
						          }
						      }
			    		} else
			        	{
							mApp.NoInternetWarning();
							closePreviewFragment();
			        	}
		    	    // Offline, any touch action warns and closes the screen.
		    	    return false;
		    	}
	    	});
			//initialize buttons
			
			m_Button_Download = (Button) layout.findViewById(R.id.buttonFree);
			
			// The button is visible only if a non-empty track list is already loaded from a
			// previous fetch. Otherwise ReleaseItemsChartAsync makes it visible later.
			if (m_L_ListNewReleasesSongsItems != null && m_L_ListNewReleasesSongsItems.size()>0)
			{
				m_Button_Download.setVisibility(View.VISIBLE);
		    } else
		    {
				m_Button_Download.setVisibility(View.INVISIBLE);
		    }
			m_Button_Download.setTypeface(Common.FC_PRIMARY_FONT);
			if (Common.g_adFreeMode)
				turn_off_ad_mode();
			else
				turn_on_ad_mode();
			// Main download button. It checks the connection, login and free space in that order
			// before stopping other playback and calling downloadSong.
			m_Button_Download.setOnTouchListener(new OnTouchListener()
		      {
					  @Override
				      public boolean onTouch(View v, MotionEvent event)
				      {		if (Common.internetON())
				    		{
							  switch(event.getAction())
						      {
						          case MotionEvent.ACTION_DOWN:
						          {
						        		if (Common.g_ST_UserLoggedIn.equalsIgnoreCase(""))
						        		{
											mApp.NoLoggedIn();
						        		}
						        		else if (!mApp.canDownloadNewFile())
										{
											// Passes 5 to the space warning as given.
											mApp.NoEnoughSpaceToDownload((long) 5);										
										}
						        		else
						        		{
											// In ad mode, the floating head service, the music
											// service and the wheel polling are stopped before
											// downloading.
											if (!Common.g_adFreeMode)
											{
												m_CNT_Context.stopService(Common.i_ChatHeadIntent);
												mApp.stopPlayingAndMyService();
												stopPlayPauseProgressWhell();
											}
											downloadSong();
						        		}									
						        		break;
						          }
						          case MotionEvent.ACTION_UP:
						          {
						          v.performClick();
						          break;
						          }
						      }
				    		} else
				        	{
								mApp.NoInternetWarning();
								closePreviewFragment();
				        	}
				    	   
		    	    return false;
		    	}
	    	});  		
			
			
			m_Button_Play.setTypeface(Common.FC_PRIMARY_FONT);
			// Pressing Play starts album playback on ACTION_DOWN.
			m_Button_Play.setOnTouchListener(new OnTouchListener()
		      {
					  @Override
				      public boolean onTouch(View v, MotionEvent event)
				      {
					    	  switch(event.getAction())
						      {
						          case MotionEvent.ACTION_DOWN:
						          {
						        	  play_album();
						              break;
						          }
						          case MotionEvent.ACTION_UP:
						          {
						          v.performClick();
						          break;
						          }
						      }
		    	    return false;
		    	}
	    	});  
			// Applies the ad or ad-free layout again now that the download, ad and play buttons
			// are all set up.
			if (!Common.g_adFreeMode)
				turn_on_ad_mode();
			else
				turn_off_ad_mode();
			//have to buy
				m_button_Price_BUY.setTypeface(Common.FC_PRIMARY_FONT);
			m_button_Price_BUY.setText(m_CNT_Context.getResources().getString(R.string.buy_album));
			// Buy button: it pauses playback and asks for confirmation, showing the collection
			// price read from m_L_ListReleases at the current page.
			m_button_Price_BUY.setOnTouchListener(new OnTouchListener()
		      {
					  @Override
				      public boolean onTouch(View v, MotionEvent event)
				      {
						  if (Common.internetON())
						    		{
							  switch(event.getAction())
						      {
						          case MotionEvent.ACTION_DOWN:
						          {
						        	  mApp.stopPlayingAndMyService();							  
									  if (Activity_Tab_Store.m_MediaPlayer_MP != null && Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
											Activity_Tab_Store.m_MediaPlayer_MP.pause();
									  new QustomDialogBuilder(m_CNT_Context)
							            .setCancelable(false)
										.setTitle(m_CNT_Context.getResources().getString(R.string.buy_album_for)+"$"+m_L_ListReleases.get(m_int_List_CurrentPosition).get("collectionPrice"))
										.setPositiveButton(m_CNT_Context.getResources().getString(R.string.buy_album), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
												// Confirming requires a loaded track list and a
												// connection. It logs the first-indexed track and
												// opens the collection's web page (fragment 18) with
												// the status bar hidden.
												if (m_L_ListNewReleasesSongsItems.size()>0 && Common.internetON()) {
													mApp.Mixpanel_Analytics_Track_Action("Track Purchased", 
															m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("trackName"), 
															m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("collectionName"), 
															m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("artistName"), 
															m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("trackId"), 
															m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("rights"), 
															m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong).get("primaryGenreName"), 
															0, 
															"NONE", 
															"0");
													Activity_Main.hideStatusBar();
									    			Bundle arg = new Bundle();							                    	
									    			arg.putString("weblink", Uri.parse(m_L_ListReleases.get(m_int_List_CurrentPosition).get("collectionViewUrl")).toString());
									    			mApp.addFragment("com.quaranix.trebel.utils.BrowseWeb",18,arg);
										             mApp.GoogleAnalytics_setScreenName("Buy - Album");
												}
											}
										}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int whichButton) {
											}
										})
										.show();
						              break;
						          }
						          case MotionEvent.ACTION_UP:
						          {
						          v.performClick();
						          break;
						          }
						      }
				    		} else
				        	{
								mApp.NoInternetWarning();
								closePreviewFragment();
				        	}
		    	    return false;
		    	}
	    	});  
			
			// Colors are applied only on the online path; the offline branch below just warns and
			// closes.
			initColors();
		}
		else
    	{
			mApp.NoInternetWarning();
			closePreviewFragment();
    	}
		return layout;
	}
	
	//play album
    private static void play_album() 
    {
    	// Any exception here is printed and swallowed, so a failed play attempt leaves the screen
    	// as it was.
    	try {
			// In ad mode, the large banner replaces the lower video area before playback starts.
			if (!Common.g_adFreeMode)
			{
				m_LinearLayout_BannerLayout.setVisibility(View.VISIBLE);
				m_RelativeLayout_lower.setVisibility(View.GONE);
			}
			mApp.stopPlayingAndMyService();
			stopPlayPauseProgressWhell();	
			stopPlayingVideo();
			m_can_click_back = true;
			// Back is re-enabled just above, so the screen closes before local playback of the
			// album starts.
			if (closePreviewFragment())
			play_selection(m_L_ListReleases.get(m_int_List_CurrentPosition).get("collectionName"));
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    
    //play selection
    private static void play_selection(String mAlbumName) {
    	// Looks up the local song ids stored for the album name. A null or empty result skips
    	// playback.
    	long[] list = mApp.getDBAccessHelper().getAllSongsInAlbum(mAlbumName); 
		if (list != null && list.length>0)
		{
			// Builds an SQL filter from the ids: [4, 7, 9] becomes "4, 7, 9, ", the trailing ", "
			// is cut, and the result is wrapped as " AND  Lib._id IN (4, 7, 9) ".
			String song_list = "";
			for (int i = 0; i<list.length; i++)
				song_list += list[i] +  ", ";
			song_list = song_list.substring(0, song_list.length()-2);
			song_list = " AND  Lib._id IN ("+song_list+") ";
			((Common) m_CNT_Context.getApplicationContext()).getPlaybackKickstarter().initPlayback(m_CNT_Context, song_list, 0, 0, true, false);
			Common.sufflePlaySelected = false;
			// Playback is set up on the calling thread, then started from an AsyncTask when the
			// playback service exists.
			new AsyncTask() {
				@Override
				protected Object doInBackground(Object[] params) {
					if (mApp.getService() != null)
					mApp.getService().startPlayback();
					return null;
				}				
			}.execute();
		}
    }
    
    //get things from server
	static private void ReleaseItemsChartAsync(String releaseId){	
		// Fetches the collection's tracks with Volley. The listeners run on the main thread and
		// replace the track list, the adapter and the album button state.
		String uri = Common.TrebelUrl.getCollectionsSongs(releaseId);
       
        StringRequest req = new StringRequest(uri, new Response.Listener<String>() {		
            public void onResponse(String response) {
            	// The response is parsed with 6 passed through as given. The result becomes the
            	// shared track list that downloads index into.
            	List<HashMap<String, String>> result = MediaItem.getTracks(response, 6);
            	m_L_ListNewReleasesSongsItems = result;
            	
				m_ListView_ReleaseSongsListViewAdapter = new LazyAdapterTopSongs_List(m_CNT_Context, R.layout.topic_row_list, 0 , false, m_CNT_Context.getResources().getString(R.string.title_new_releases),result); 
				
				m_ListView_ReleaseSongsListView.setAdapter(m_ListView_ReleaseSongsListViewAdapter);
				m_ListView_ReleaseSongsListViewAdapter.notifyDataSetChanged();
				
				m_ListView_ReleaseSongsListView.invalidate();
            	// If a preview was playing before the fetch, the first track's preview starts.
            	if (m_boolean_IsPreviewPlaying && m_L_ListNewReleasesSongsItems.size()>0)   
                	loadStream(0);
            	
        		// purchased_nr counts tracks that can be downloaded, meaning an audio licence, or
        		// a video licence with a non-blank "fcyt". purchased_s counts tracks stored
        		// locally with a usable trackId, or with a video-licensed "fcyt".
        		int purchased_s = 0, purchased_nr = 0;
            	for (int i = 0; i<m_L_ListNewReleasesSongsItems.size(); i++)
            	{
            		if (m_L_ListNewReleasesSongsItems.get(i).get("audio_licensed").equals("1") || (m_L_ListNewReleasesSongsItems.get(i).get("video_licensed").equals("1") && !m_L_ListNewReleasesSongsItems.get(i).get("fcyt").trim().isEmpty()))
            			purchased_nr++;
					InfoTrack1 track = Activity_Main.mApp.getDBAccessHelper().dbTrack.findProduct(m_L_ListNewReleasesSongsItems.get(i).get("trackId"));
					// Any stored track hides the buy button; the checks after the loop may show it
					// again.
					if (track != null)
							m_button_Price_BUY.setVisibility(View.GONE);
                    if (track != null && ((track.trackId != null && !track.trackId.trim().isEmpty()) || (track.fcyt != null && !track.fcyt.trim().isEmpty() && track.trackVideoLicensed != null && track.trackVideoLicensed.equals("1"))))
            		{
						purchased_s++;
            		}
            	}
				// The three checks run in order and later ones override earlier ones. For example,
				// 8 downloadable and 8 stored gives album downloaded. 0 downloadable first matches
				// 0 == 0 but is then overridden to request download. 8 downloadable and 3 stored
				// gives download album.
				if (purchased_s == m_L_ListNewReleasesSongsItems.size() || purchased_s == purchased_nr)
					{
					m_button_Price_BUY.setVisibility(View.GONE);
					m_Button_Download.setVisibility(View.VISIBLE);
					m_Button_Download.setText(m_CNT_Context.getResources().getString(R.string.album_downloaded));
	            	
					}
				if (purchased_nr == 0)
				{
					m_button_Price_BUY.setVisibility(View.VISIBLE);
					m_Button_Download.setVisibility(View.VISIBLE);
					m_Button_Download.setText(m_CNT_Context.getResources().getString(R.string.request_download));
				}
				if (purchased_s < purchased_nr)
				{
					m_button_Price_BUY.setVisibility(View.VISIBLE);
					m_Button_Download.setVisibility(View.VISIBLE);
					m_Button_Download.setText(m_CNT_Context.getResources().getString(R.string.download_album));
				}
            	mApp.dismissProgressDialog();
            	
            }
        }, new Response.ErrorListener() {
			
            @Override
            public void onErrorResponse(VolleyError error) {
            	// On a network error, the loading dialog is dismissed and a connection error is
            	// shown; the existing list is kept.
            	mApp.dismissProgressDialog();
            	mApp.NoInternetError(m_CNT_Context);
            }
        });
        
        Common.mRequestQueue.add(req);
	}

	///Initialize colors
	void initColors(){
		// Shows the current collection's licensor on its page and, after the pager's next layout
		// pass, loads its colors.
		mApp.dismissProgressDialog();
		// Assumes the release list is loaded; an empty list leaves the colors unchanged.
		if (m_L_ListReleases.size() != 0) {
				final String licensor = m_L_ListReleases.get(m_int_List_CurrentPosition).get("rights");
				currentLicensor = licensor;
				View v = ViewPagerAdapterCollection.getView(m_int_List_CurrentPosition);
    			((TextView) v.findViewById(R.id.genre)).setText(String.format(m_CNT_Context.getResources().getString(R.string.licensor), licensor));
    			// Posting to the pager delays the color work until queued layout work has run, so
    			// the page views exist when updateSavedColor animates them.
    			m_ViewPager_VP.post(new Runnable() {
				    public void run() {
				 	// In shake mode, only a non-blank background color activates the collection's
				 	// colors. Each non-blank hex value is parsed with a "#" prefix, and any other
				 	// case falls back to the stored default colors.
				 	if( Common.m_b_shake && !m_L_ListReleases.get(m_int_List_CurrentPosition).get("FC_BACKGROUND_COLOR").trim().isEmpty()){
    				if (!m_L_ListReleases.get(m_int_List_CurrentPosition).get("FC_BACKGROUND_COLOR").trim().isEmpty())
				    	Common.FC_BACKGROUND_COLOR = Color.parseColor("#"+m_L_ListReleases.get(m_int_List_CurrentPosition).get("FC_BACKGROUND_COLOR"));
				    if (!m_L_ListReleases.get(m_int_List_CurrentPosition).get("FC_DETAIL_COLOR").trim().isEmpty())
				    	Common.FC_DETAIL_COLOR = Color.parseColor("#"+m_L_ListReleases.get(m_int_List_CurrentPosition).get("FC_DETAIL_COLOR"));
				    if (!m_L_ListReleases.get(m_int_List_CurrentPosition).get("FC_PRIMARY_COLOR").trim().isEmpty())
				    	Common.FC_PRIMARY_COLOR = Color.parseColor("#"+m_L_ListReleases.get(m_int_List_CurrentPosition).get("FC_PRIMARY_COLOR"));
				    if (!m_L_ListReleases.get(m_int_List_CurrentPosition).get("FC_SECONDARY_COLOR").trim().isEmpty())
				    	Common.FC_SECONDARY_COLOR = Color.parseColor("#"+m_L_ListReleases.get(m_int_List_CurrentPosition).get("FC_SECONDARY_COLOR"));
				 	}
				 	else {
				 		mApp.getDBAccessHelper().dbColors.getDefaultColor();
				 	}
				    updateSavedColor();
				 } 
				});
		}
	}

	
	/**
	 * Recomputes theme colors for the current page with the same rules as initColors, but also
	 * checks that the position is inside the list. It restores the preview title.
	 */
	public static void backColors()
	{
		if (m_L_ListReleases != null)
		{
			if (Common.m_b_shake && m_L_ListReleases.size()>m_int_List_CurrentPosition && !m_L_ListReleases.get(m_int_List_CurrentPosition).get("FC_BACKGROUND_COLOR").trim().isEmpty()){
				if (!m_L_ListReleases.get(m_int_List_CurrentPosition).get("FC_BACKGROUND_COLOR").trim().isEmpty())
    				Common.FC_BACKGROUND_COLOR = Color.parseColor("#"+m_L_ListReleases.get(m_int_List_CurrentPosition).get("FC_BACKGROUND_COLOR"));
    			if (!m_L_ListReleases.get(m_int_List_CurrentPosition).get("FC_DETAIL_COLOR").trim().isEmpty())
    				Common.FC_DETAIL_COLOR = Color.parseColor("#"+m_L_ListReleases.get(m_int_List_CurrentPosition).get("FC_DETAIL_COLOR"));
    			if (!m_L_ListReleases.get(m_int_List_CurrentPosition).get("FC_PRIMARY_COLOR").trim().isEmpty())
    				Common.FC_PRIMARY_COLOR = Color.parseColor("#"+m_L_ListReleases.get(m_int_List_CurrentPosition).get("FC_PRIMARY_COLOR"));
    			if (!m_L_ListReleases.get(m_int_List_CurrentPosition).get("FC_SECONDARY_COLOR").trim().isEmpty())
    				Common.FC_SECONDARY_COLOR = Color.parseColor("#"+m_L_ListReleases.get(m_int_List_CurrentPosition).get("FC_SECONDARY_COLOR"));
    		} else {
    			mApp.getDBAccessHelper().dbColors.getDefaultColor();
    		}
		}
		mApp.updateSherlockTop(true, Activity_Main.m_CNT_Context.getResources().getString(R.string.title_preview), "");
	}
	// animate the views to the current colors
	public void updateSavedColor() {
	// Any failure while recoloring, such as a missing page view, is printed and skipped. The
	// dialog is still dismissed after the try block.
	try{
	  	// Each animation starts from the saved "_O" color and ends at the current theme color.
	  	// Those saved values are updated further down, so the next call starts from here.
	  	ColorAnimationBackground(m_RelativeLayout_Background,Common.FC_BACKGROUND_COLOR_O,Common.FC_BACKGROUND_COLOR);
		ColorAnimationBackground(m_ViewPager_VP,Common.FC_BACKGROUND_COLOR_O,Common.FC_BACKGROUND_COLOR);
		ColorAnimationBackground(m_LinearLayout_Buttons_Download,Common.FC_BACKGROUND_COLOR_O,Common.FC_BACKGROUND_COLOR);
		ColorAnimationBackground(m_LinearLayout_Buttons_Play,Common.FC_BACKGROUND_COLOR_O,Common.FC_BACKGROUND_COLOR);
		ColorAnimationBackground(m_LinearLayout_BannerLayout,Common.FC_BACKGROUND_COLOR_O,Common.FC_BACKGROUND_COLOR);
		ColorAnimationText(m_button_Price_BUY,Common.FC_SECONDARY_COLOR_O,Common.FC_SECONDARY_COLOR);
		ColorAnimationBackground(m_button_Price_BUY,Common.FC_BACKGROUND_COLOR_O,Common.FC_BACKGROUND_COLOR);
        ColorAnimationText(m_Button_Download,Common.FC_BACKGROUND_COLOR_O,Common.FC_BACKGROUND_COLOR); 
		m_Button_Play.setBackgroundColor(Common.FC_SECONDARY_COLOR);
		ColorAnimationBackground(m_Button_Download,Common.FC_SECONDARY_COLOR_O,Common.FC_SECONDARY_COLOR);
        m_Button_Play.setTextColor(Common.FC_BACKGROUND_COLOR); 
        ColorAnimationText(m_Button_Download_ad,Common.FC_BACKGROUND_COLOR_O,Common.FC_BACKGROUND_COLOR); 
		ColorAnimationBackground(m_Button_Download_ad,Common.FC_DETAIL_COLOR_O,Common.FC_DETAIL_COLOR);
		// These views get their colors instantly, without animation.
		m_RelativeLayout_ProgressView1.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		m_RelativeLayout_ProgressView.setBackgroundColor(Common.FC_PRIMARY_COLOR);
		// Progress drawables are freshly loaded and tinted before being set, so the bars on this
		// screen are colored without changing the shared resource.
		Drawable myProgress1_ad = ContextCompat.getDrawable(m_CNT_Context, R.drawable.progress_horizontal_shape);
        if (myProgress1_ad != null) {
        	myProgress1_ad.setColorFilter(mApp.getColorFilter(Color.WHITE));
        }
        m_RelativeLayout_ProgressView_ad.setBackground(myProgress1_ad);
        m_TextView_DownloadingSong.setTextColor(Common.FC_BACKGROUND_COLOR);
        m_TextView_DownloadingSong_ad.setTextColor(Color.GRAY);
        Drawable myProgress = ContextCompat.getDrawable(m_CNT_Context, R.drawable.progress_horizontal);
        if (myProgress != null) {
        	myProgress.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
        }
        m_PB_ProgressBarDownload.setProgressDrawable(myProgress);
        
        Drawable myProgress_ad = ContextCompat.getDrawable(m_CNT_Context, R.drawable.progress_horizontal);
        if (myProgress_ad != null) {
        	myProgress_ad.setColorFilter(mApp.getColorFilter(Color.WHITE));
        }
        m_PB_ProgressBarDownload_ad.setProgressDrawable(myProgress_ad);
        // Recolors the texts on the current page; released and genre use the primary color in the
        // default theme and the detail color otherwise.
        View v = ViewPagerAdapterCollection.getView(m_ViewPager_VP.getCurrentItem());
		ColorAnimationText((TextView) v.findViewById(R.id.title),Common.FC_PRIMARY_COLOR_O,Common.FC_PRIMARY_COLOR);
		ColorAnimationText((TextView) v.findViewById(R.id.artist),Common.FC_SECONDARY_COLOR_O,Common.FC_SECONDARY_COLOR);
		ColorAnimationText((TextView) v.findViewById(R.id.collection),Common.FC_SECONDARY_COLOR_O,Common.FC_SECONDARY_COLOR);
		if (Common.isDefaultTheme)
		{	
			ColorAnimationText((TextView) v.findViewById(R.id.released),Common.FC_PRIMARY_COLOR_O,Common.FC_PRIMARY_COLOR);
			ColorAnimationText((TextView) v.findViewById(R.id.genre),Common.FC_PRIMARY_COLOR_O,Common.FC_PRIMARY_COLOR); 
		} else
		{
			ColorAnimationText((TextView) v.findViewById(R.id.released),Common.FC_DETAIL_COLOR_O,Common.FC_DETAIL_COLOR);
			ColorAnimationText((TextView) v.findViewById(R.id.genre),Common.FC_DETAIL_COLOR_O,Common.FC_DETAIL_COLOR);
		}
		ColorAnimationText((TextView) v.findViewById(R.id.explicity),Common.FC_PRIMARY_COLOR_O,Common.FC_PRIMARY_COLOR);
		Drawable myb = ContextCompat.getDrawable(m_CNT_Context, R.drawable.button_green);
        if(myb != null) {
        	myb.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
        }
        v.findViewById(R.id.explicity).setBackground(myb);
		  
		// Saves the current colors as the starting point for the next animation.
		Common.FC_BACKGROUND_COLOR_O = Common.FC_BACKGROUND_COLOR;
		Common.FC_DETAIL_COLOR_O = Common.FC_DETAIL_COLOR;
	    Common.FC_PRIMARY_COLOR_O = Common.FC_PRIMARY_COLOR;
	    Common.FC_SECONDARY_COLOR_O = Common.FC_SECONDARY_COLOR;
		// List type 2 fetches the collection's tracks here, so each page change or resume triggers
		// a new request.
		if (m_int_ListType == 2)
		{
			mApp.dismissProgressDialog();
			ReleaseItemsChartAsync(m_L_ListReleases.get(m_int_List_CurrentPosition).get("collectionId"));
		}
		m_ListView_ReleaseSongsListView.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		// Three equal gradient stops give a uniform 1 px divider.
		int [] colors = {Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0")};
	    GradientDrawable gradient = new GradientDrawable (GradientDrawable.Orientation.RIGHT_LEFT, colors);
	    m_ListView_ReleaseSongsListView.setDivider(gradient);
	    m_ListView_ReleaseSongsListView.setDividerHeight(1);
		m_ListView_ReleaseSongsListView.invalidate();
		if (m_ListView_ReleaseSongsListViewAdapter!= null) { 
			m_ListView_ReleaseSongsListViewAdapter.notifyDataSetInvalidated();
			m_ListView_ReleaseSongsListViewAdapter.notifyDataSetChanged(); 
		}
		// Saved a second time, after the list recolor, so the "_O" values match the current colors
		// when this method finishes.
		Common.FC_BACKGROUND_COLOR_O = Common.FC_BACKGROUND_COLOR;
		Common.FC_DETAIL_COLOR_O = Common.FC_DETAIL_COLOR;
	    Common.FC_PRIMARY_COLOR_O = Common.FC_PRIMARY_COLOR;
	    Common.FC_SECONDARY_COLOR_O = Common.FC_SECONDARY_COLOR;
		mApp.updateSherlockTop(true, m_CNT_Context.getResources().getString(R.string.title_preview), "");			
	   }catch(Exception e){e.printStackTrace ();}
		mApp.dismissProgressDialog();
	}
	
	//on stop
	@Override
	public void onStop()
	{
		// Pauses the shared preview player when leaving, and reloads the theme choice from
		// preferences, with true as the default.
		super.onStop();
    	if (Activity_Tab_Store.m_MediaPlayer_MP != null && Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
        	Activity_Tab_Store.m_MediaPlayer_MP.pause();
		// Restores the preference value that onStart may have overridden in shake mode.
		Common.isDefaultTheme = Common.mSharedPreferences.getBoolean("DefaultTheme",true);
	}
	
	//on start
	@Override
	public void onStart()
	{
		// Starts a new visit timer and restarts downloads from the first track.
		super.onStart();
		m_enter_time = System.currentTimeMillis();
		m_int_CurrentDownloadSong = 0;
		// In shake mode, the non-default theme is forced for this visit only, without saving it.
		if (Common.m_b_shake)
			Common.isDefaultTheme = false;
	}
	
	//on destroy
	@Override
	public void onDestroy() {
	    // Static cleanup runs before the fragment's own destruction.
	    destroy();
	    super.onDestroy();
	}
	
	//on pause
	@Override
	public void onPause(){
		// Whole seconds since the visit started: 12 500 ms gives 12. Visits shorter than 1 s, or
		// with no start time, are not logged.
		int sec = (int) ((System.currentTimeMillis() - m_enter_time) / 1000);
		if (m_enter_time>0 && sec>0) {
			mApp.Mixpanel_Analytics("Preview View", "None Mode", sec);
		}
		if (!Common.g_adFreeMode)
		{
			if (mApp.mVideoPlayerController != null)
				mApp.mVideoPlayerController.pause();
		}	
		// Leaving the screen puts the default colors back for the rest of the app.
		mApp.getDBAccessHelper().dbColors.getDefaultColor();
		super.onPause();
	}
	
	//on resume
	@Override
	public void onResume() {
	    super.onResume();
	    // Reapplies the collection's colors, animates the views to them and restarts the visit
	    // timer. Paused video and banner ads resume unless ad-free mode is on.
	    backColors();
	    updateSavedColor();
	    mApp.updateSherlockTop(true, Activity_Main.m_CNT_Context.getResources().getString(R.string.title_preview), "");
	    m_enter_time = System.currentTimeMillis();
	    if (!Common.g_adFreeMode)
		{
			if (mApp.mVideoPlayerController != null)
				mApp.mVideoPlayerController.resume();
			if (adView != null)
				adView.resume();
		}
	}
	
	//on start shaking
	@Override
	public void shakingStarted() {
		   // Saves the current colors under the collection's artist name and stores the
		   // non-default theme in preferences.
		   HashMap<String, String> color = new HashMap<String, String>();
		   color.put("column_name", m_L_ListReleases.get(m_int_List_CurrentPosition).get("artistName"));
		   color.put("column_background", "" + Common.FC_BACKGROUND_COLOR);
		   color.put("column_primary", "" + Common.FC_PRIMARY_COLOR);
		   color.put("column_secondary", "" + Common.FC_SECONDARY_COLOR);
		   color.put("column_detail", "" + Common.FC_DETAIL_COLOR);
		   mApp.getDBAccessHelper().dbColors.putColor(color);
		   Common.isDefaultTheme = false;
		   mApp.mSharedPreferences.edit().putBoolean("DefaultTheme", Common.isDefaultTheme).apply();
		   // getResources throws on a fragment that is not attached, so the title update is
		   // skipped when the shake arrives after the fragment was removed.
		   if (isAdded())
		   mApp.updateSherlockTop(true, this.getResources().getString(R.string.title_settings), "");
}

	
	//on stop shaking
	@Override
	public void shakingStopped() {
	}
	/**
	 * Removes one page and keeps the pager on a valid page.
	 */
	public void removeView(View defunctPage) {
	    int pageIndex = m_ViewPagerAdapter_VPA.removeView(m_ViewPager_VP, defunctPage);
	    // When the removed page was the last one, its old index now equals the page count and is
	    // stepped back. For example, removing index 3 of 4 pages leaves 3 pages and selects index
	    // 2.
	    if (pageIndex == m_ViewPagerAdapter_VPA.getCount())
	        pageIndex--;

	    m_ViewPager_VP.setCurrentItem(pageIndex);
	}
}
