/*
 * Shows a swipeable preview of the tracks passed in as a JSON argument, streams a short audio
 * preview of the selected track, and lets the user download, buy, request or play it. Nearly all
 * state sits in static fields shared with other screens, such as the media player held in
 * Activity_Tab_Store and the navigation stack Common.iCurrentActivity, so a preview built on top
 * of another overwrites the fields the lower one set. onCreateView binds the views and the banner
 * ad, then initColors picks the main button label from the local track database and the list
 * entry's licence flags. A download click is checked on a worker thread and returns to the UI
 * thread to queue a FileDownloadTask while the ad or video area shows. Back handlers pop fragments
 * and the stack together, deleting a half-finished download when the user leaves early, and a
 * repeating handler task drives the preview wheel and advances the pager when the preview time
 * runs out.
 */
package com.quaranix.trebel;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.quaranix.trebel.utils.listadapters.LazyAdapterTopSongsDetail_List;
import com.quaranix.trebel.utils.listadapters.LoadMoreListView;
import com.quaranix.trebel.utils.listadapters.ViewPagerAdapterTrack;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Implements Shaker.Callback so that a shake, detected by the Shaker built in onCreateView when
 * Common.m_b_shake is set, stores the current colour scheme under the artist's name.
 */
public class Activity_Preview extends Fragment implements Shaker.Callback
{
	private static Button m_Button_Play;
	static Common mApp;
	/**
	 * Passed to mApp.loadVideo together with m_LinearLayout_VideoLayout whenever the video ad area
	 * is shown during a download.
	 */
	static VideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback;

	public static LinearLayout m_LinearLayout_VideoLayout;
	private static LinearLayout m_LinearLayout_Buttons_Download;
	/**
	 * Holds a LinearLayout; it replaces the download buttons while a download runs and gets the
	 * background colour in updateSavedColor.
	 */
	static LinearLayout m_RelativeLayout_ProgressView1;
	static RelativeLayout m_RelativeLayout_ProgressView;
	static RelativeLayout m_RelativeLayout_ProgressView_ad;
	static LinearLayout m_LinearLayout_Buttons_Play;
	static RelativeLayout m_RelativeLayout_Background;
	public static Button m_Button_Download;
	private static TextView m_TextView_DownloadingSong;
	private static TextView m_TextView_DownloadingSong_ad;
	private static ProgressBar m_PB_ProgressBarDownload;
	private static ProgressBar m_PB_ProgressBarDownload_ad;
	/**
	 * Header over the artist's other songs; updateUI fills it with the artist name of the current
	 * entry.
	 */
	static TextView m_TV_TopDownlaods;
	static LinearLayout m_LinearLayout_BannerLayout;
	static LinearLayout m_LinearLayout_Upper;
	/**
	 * Area that holds the video ad; it is handed to mApp.initVideo, shown while a download runs
	 * with ads on, and hidden otherwise.
	 */
	public static RelativeLayout m_RelativeLayout_lower;
	/**
	 * Index into m_L_ListSongs of the page on screen; it comes from the "position" argument and is
	 * updated by onPageSelected, which keeps it equal to m_ViewPager_VP.getCurrentItem() that
	 * other methods read instead.
	 */
	public static int m_int_CurrentPosition = 0;
	/**
	 * Handed to mApp.loadVideo; the exit dialog pauses and resumes it, deleteUnloadedContent and
	 * destroy cancel it, and m_Runnable_DownloadTrack swaps in a fresh one once it is cancelled.
	 */
	public static ThreadControl m_TC_ThreadControl = new ThreadControl();
	/**
	 * False from startDownloadingFromDFP onwards, until deleteUnloadedContent sets it back; while
	 * it is false the back handlers warn before leaving and stopPlayingVideo leaves the page
	 * controls alone.
	 */
	public static boolean m_boolean_IsSongDownloaded = true;
	/**
	 * Read by preview_start to choose between loading a new stream and resuming the shared player,
	 * and by onPageSelected to decide whether a swipe reloads the stream; a download and playSong
	 * clear it.
	 */
	public static boolean m_boolean_IsPreviewPlaying = false;
	static Button m_button_Price_BUY;
	public static PublisherAdView m_AdView_AdMobLargeBannerLarge;
	static RelativeLayout layout;
	static Context m_CNT_Context;
	public static ViewPager m_ViewPager_VP = null;
	public static ViewPagerAdapterTrack m_ViewPagerAdapter_VPA = null;
	/**
	 * One map per track, keyed by names such as "trackId", "previewUrl", "audio_licensed" and the
	 * FC_ colour keys; page i of the pager shows entry i.
	 */
	public static List<HashMap<String, String>> m_L_ListSongs = new ArrayList<HashMap<String, String>>();

	/**
	 * Runs mUpdateAdTask, which reposts itself through this handler to refresh the banner.
	 */
	public static Handler UpdateAd = new Handler();
	static Handler m_Handler_ShowErrorMessage = new Handler();
	/**
	 * Posted from loadStream when setting up a preview throws, so the toast shows through the
	 * handler rather than inside the catch block.
	 */
	static final Runnable m_Runnable_ShowErrorMessage = new Runnable()
	{
		public void run()
		{
			Toast.makeText(m_CNT_Context, "Can't Preview this Media.", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Created only when online with Common.m_b_shake set; destroy closes it if present.
	 */
	private static Shaker shaker = null;
	/**
	 * Time in milliseconds when the visit started; onResume resets it and onPause reports the
	 * whole seconds since.
	 */
	private static long m_enter_time = 0;
	/**
	 * Gate for closePreviewFragment and the back handlers; get_song_to_download clears it before
	 * download_button_pressed runs, and that method sets it again on its way out.
	 */
	public static boolean m_can_click_back = true;
	/**
	 * The artist's other tracks from the last top-songs response; a click serialises the whole
	 * list into the arguments of a new nested preview.
	 */
	private static List<HashMap<String, String>> m_L_ListTopSongs = new ArrayList<HashMap<String, String>>();
	/**
	 * Handler with no explicit looper, so m_Runnable_DownloadTrack runs on the looper of the
	 * thread that first loaded this class.
	 */
	private static Handler m_Handler_DownloadTrack = new Handler();

	/**
	 * Inflates the layout and, only when the device is online, fills the pager, binds the static
	 * view fields, prepares the banner and wires the download, buy and play controls; offline it
	 * warns and pops itself. The view returned is also kept in the static layout field.
	 */
	@Override
	public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle savedInstanceState)
	{

		{
			layout = (RelativeLayout) a_LI_Inflater.inflate(R.layout.activity_preview, a_VG_Container, false);

			setHasOptionsMenu(true);
			// Static methods reuse this context for resources, dialogs and runOnUiThread, so it
			// has to be set before any of them run.
			m_CNT_Context = getActivity();
			mApp = (Common) m_CNT_Context.getApplicationContext();

			mVideoPlayerWithAdPlayback = (VideoPlayerWithAdPlayback) layout.findViewById(R.id.videoPlayerWithAdPlayback);
			m_LinearLayout_VideoLayout = (LinearLayout) layout.findViewById(R.id.videoContainer);
			m_RelativeLayout_lower = (RelativeLayout) layout.findViewById(R.id.lower);
			// The video area is registered with the app before ad mode decides whether it is
			// visible.
			mApp.initVideo(m_RelativeLayout_lower);

			// Later code calls isPlaying on the shared player in many places, so one is created
			// here if another screen released it.
			if (Activity_Tab_Store.m_MediaPlayer_MP == null)
				Activity_Tab_Store.m_MediaPlayer_MP = new MediaPlayer();
			if (mApp.internetON())
			{
				// Start of the visit, measured again in onPause.
				m_enter_time = System.currentTimeMillis();
				if (Common.m_b_shake)
					shaker = new Shaker(m_CNT_Context, 2.5d, 2000, this);
				ActionBar ab = ((AppCompatActivity) Activity_Main.m_CNT_Context).getSupportActionBar();
				if (ab != null)
					ab.setHomeButtonEnabled(true);

				Bundle aBundle = getArguments();
				// The caller passes "position", "listType" and the track list as JSON; without
				// arguments the static list and position left by an earlier preview stay in use.
				if (aBundle != null)
				{
					m_int_CurrentPosition = aBundle.getInt("position");
					g_i_list_type = aBundle.getInt("listType");
					m_L_ListSongs = mApp.JsonToObj(aBundle.getString("arraylist"));
				}

				// Any pages the adapter already holds are removed before one page per track is
				// added, so page i always matches list entry i; an empty list leaves the pager
				// empty.
				m_ViewPagerAdapter_VPA = new ViewPagerAdapterTrack(m_CNT_Context);
				m_ViewPager_VP = (ViewPager) layout.findViewById(R.id.view_pager);
				if (m_ViewPagerAdapter_VPA != null && m_ViewPagerAdapter_VPA.getCount() > 0)
				{
					while (m_ViewPagerAdapter_VPA.getCount() > 0)
						m_ViewPagerAdapter_VPA.removeView(m_ViewPager_VP, 0);
					m_ViewPagerAdapter_VPA.notifyDataSetChanged();
				}
				for (int i = 0; i < m_L_ListSongs.size(); i++)
				{
					m_ViewPagerAdapter_VPA.addView(View.inflate(m_CNT_Context, R.layout.activity_preview_pager, null), i);
				}
				m_ViewPager_VP.setAdapter(m_ViewPagerAdapter_VPA);
				m_ViewPagerAdapter_VPA.notifyDataSetChanged();
				// The page is selected before the page listener is attached, so opening on a page
				// does not run onPageSelected or start a stream.
				m_ViewPager_VP.setCurrentItem(m_int_CurrentPosition, false);

				pageclick = new PagerOnTouchListener();
				m_ViewPager_VP.addOnPageChangeListener(pageclick);

				m_PB_ProgressBarDownload = (ProgressBar) layout.findViewById(R.id.progressBar1);
				m_PB_ProgressBarDownload_ad = (ProgressBar) layout.findViewById(R.id.progressBar1_ad);

				m_TextView_DownloadingSong = (TextView) layout.findViewById(R.id.textViewHeader);
				m_TextView_DownloadingSong.setTypeface(Common.FC_SECONDARY_FONT);
				m_TextView_DownloadingSong_ad = (TextView) layout.findViewById(R.id.textViewHeader_ad);
				m_TextView_DownloadingSong_ad.setTypeface(Common.FC_SECONDARY_FONT);

				m_LinearLayout_LL = (LinearLayout) layout.findViewById(R.id.LL);
				m_LinearLayout_Upper = (LinearLayout) layout.findViewById(R.id.upper);

				m_RL_DownloadedSongsListView = (RelativeLayout) layout.findViewById(R.id.top_list_layout);
				m_LV_TopSongsList = (LoadMoreListView) layout.findViewById(R.id.list_top_songs);
				m_TV_TopDownlaods = (TextView) layout.findViewById(R.id.tv_features_2_2);
				m_TV_TopDownlaods.setTypeface(Common.FC_PRIMARY_FONT);
				// A null listener turns off load-more paging; a single request fills the top-songs
				// list.
				m_LV_TopSongsList.setOnLoadMoreListener(null);
				m_LV_TopSongsList.setOnItemClickListener(artststopsongslistviewclicklistener);

				// The ad view is built in code and only moved into the banner slot once an ad has
				// loaded, replacing the placeholder image.
				m_AdView_AdMobLargeBannerLarge = new PublisherAdView(m_CNT_Context);
				m_LinearLayout_BannerLayout = (LinearLayout) layout.findViewById(R.id.SmallAd);
				m_AdView_AdMobLargeBannerLarge.setAdSizes(AdSize.BANNER);
				m_AdView_AdMobLargeBannerLarge.setAdUnitId(m_CNT_Context.getString(R.string.dfp_banner_unit_id));
				// The listener credits coins as g_dollarInCoins times a rate, truncated to int;
				// with 100 coins per dollar and a rate of 0.05 the user gets 5 coins.
				m_AdView_AdMobLargeBannerLarge.setAdListener(new AdListener()
				{
					@Override
					public void onAdLeftApplication()
					{
						// Leaving the app through the ad pauses the ad view; onResume resumes it.
						m_AdView_AdMobLargeBannerLarge.pause();
					}

					@Override
					public void onAdOpened()
					{
						mApp.AddPurchasedCoins((int) (Common.g_dollarInCoins * Common.g_IABLargeCtc), false);
						mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Large clicks", (int) (Common.g_dollarInCoins * Common.g_IABLargeCtc));
					}

					@Override
					public void onAdLoaded()
					{

						// The banner and its coins appear only when both bonus dialogs exist and
						// neither is showing; if either dialog is still null, the loaded ad is not
						// placed.
						if (Common.g_bonus100Dialog != null && !Common.g_bonus100Dialog.isShowing() && Common.g_bonus1300Dialog != null && !Common.g_bonus1300Dialog.isShowing())
						{
							// Removing the children first drops the placeholder image added by
							// turn_on_ad_mode.
							m_LinearLayout_BannerLayout.removeAllViews();
							m_LinearLayout_BannerLayout.addView(m_AdView_AdMobLargeBannerLarge);
							mApp.AddPurchasedCoins((int) (Common.g_dollarInCoins * Common.g_bannerLargeCost), false);
							mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Large Banner", (int) (Common.g_dollarInCoins * Common.g_bannerLargeCost));
						}

					}
				});

				m_RelativeLayout_Background = (RelativeLayout) layout.findViewById(R.id.background);
				// Passing null still marks the view clickable, so taps on empty background are
				// consumed by it.
				m_RelativeLayout_Background.setOnClickListener(null);

				m_LinearLayout_Buttons_Download = (LinearLayout) layout.findViewById(R.id.layout_buttons_download);
				m_LinearLayout_Buttons_Play = (LinearLayout) layout.findViewById(R.id.layout_buttons_play);
				m_RelativeLayout_ProgressView1 = (LinearLayout) layout.findViewById(R.id.listViewProgress1);
				m_RelativeLayout_ProgressView = (RelativeLayout) layout.findViewById(R.id.listViewProgress);
				m_RelativeLayout_ProgressView_ad = (RelativeLayout) layout.findViewById(R.id.listViewProgress_ad);
				m_Button_Play = (Button) layout.findViewById(R.id.imageButtonPlay);

				// Starting state: download buttons shown, progress views and play button hidden.
				m_LinearLayout_Buttons_Download.setVisibility(View.VISIBLE);
				m_RelativeLayout_ProgressView1.setVisibility(View.GONE);
				m_RelativeLayout_ProgressView_ad.setVisibility(View.GONE);
				m_LinearLayout_Buttons_Play.setVisibility(View.GONE);

				m_PB_ProgressBarDownload.setProgressDrawable(ContextCompat.getDrawable(m_CNT_Context, R.drawable.progress_horizontal));
				m_PB_ProgressBarDownload_ad.setProgressDrawable(ContextCompat.getDrawable(m_CNT_Context, R.drawable.progress_horizontal));
				m_button_Price_BUY = (Button) layout.findViewById(R.id.buttonPrice);
				m_Button_Download = (Button) layout.findViewById(R.id.buttonFree);
				// The main button stays hidden until initColors has chosen its label.
				m_Button_Download.setVisibility(View.INVISIBLE);
				m_Button_Download.setTypeface(Common.FC_PRIMARY_FONT);
				// Either branch also starts a top-songs request through TopSongsChartInitAsync.
				if (!Common.g_adFreeMode)
				{

					turn_on_ad_mode();

				}
				else
				{
					turn_off_ad_mode();
				}
				InfoTrack1 track = null;
				if (m_L_ListSongs.size() > 0)
				{
					// A row in the local track table means the song is already stored, so the play
					// controls replace the download controls.
					track = mApp.getDBAccessHelper().dbTrack.findProduct(m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("trackId"));
				}
				if (track != null)
				{
					m_Button_Download.setText(getResources().getString(R.string.play_song_now_));
					m_button_Price_BUY.setVisibility(View.GONE);
					m_LinearLayout_Buttons_Download.setVisibility(View.GONE);
					m_LinearLayout_Buttons_Play.setVisibility(View.VISIBLE);

				}
				else
				{
					// This runs the ad mode again, and each of these calls starts another
					// top-songs request.
					if (Common.g_adFreeMode)
						turn_off_ad_mode();
					else
						turn_on_ad_mode();

					m_button_Price_BUY.setVisibility(View.VISIBLE);
				}

				m_Button_Download.setOnClickListener(downloadListener);
				m_Button_Play.setTypeface(Common.FC_PRIMARY_FONT);
				// Touch down does the work; returning false lets the touch continue, and touch up
				// calls performClick.
				m_Button_Play.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{

						switch (event.getAction())
						{

							case MotionEvent.ACTION_DOWN:
							{
								try
								{
									// Reapplies the entry's colours, or the defaults, before
									// leaving for the player.
									backColors();
									if (!Common.g_adFreeMode)
									{
										m_LinearLayout_BannerLayout.setVisibility(View.VISIBLE);
										m_RelativeLayout_lower.setVisibility(View.GONE);
									}

									// Stops app playback, the wheel ticks and the preview, and
									// blanks the current page's controls so no preview restarts
									// during the switch.
									mApp.stopPlayingAndMyService();
									stopPlayPauseProgressWhell();
									stopPlayingVideo();
									View v11 = ViewPagerAdapterTrack.getView(m_ViewPager_VP.getCurrentItem());
									v11.findViewById(R.id.image).setOnClickListener(null);
									((ProgressWheel) v11.findViewById(R.id.progressBarTwo)).stopSpinning();
									((ProgressWheel) v11.findViewById(R.id.progressBarTwo)).resetCount();
									v11.findViewById(R.id.progressBarTwo).setVisibility(View.GONE);
									v11.findViewById(R.id.imageViewPlay).setVisibility(View.GONE);
									v11.findViewById(R.id.imageViewPause).setVisibility(View.GONE);
									if (Activity_Tab_Store.m_MediaPlayer_MP != null)
									{
										if (Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
											Activity_Tab_Store.m_MediaPlayer_MP.pause();
									}

									// Playback starts only if the preview could pop itself; the
									// filter selects one library row, so id 42 yields " AND
									// Lib._id IN (42) ".
									if (closePreviewFragment())
									{
										String tr_id = m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("trackId");
										long medi_id = mApp.getDBAccessHelper().getSongByTrebelId(tr_id);
										String songids = " AND  Lib" + "._id" + " IN " + "(" + medi_id + ")" + " ";
										mApp.getPlaybackKickstarter().initPlayback(m_CNT_Context, songids, 0, 0, true, false);
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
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

				m_button_Price_BUY.setTypeface(Common.FC_PRIMARY_FONT);
				m_button_Price_BUY.setText(m_CNT_Context.getResources().getString(R.string.buy_song));
				// Online, touch down stops the chat-head service and all playback, then asks to
				// confirm a price read from the entry at m_int_CurrentPosition; offline the
				// preview pops itself and warns.
				m_button_Price_BUY.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{

						if (mApp.internetON())
						{
							switch (event.getAction())
							{

								case MotionEvent.ACTION_DOWN:
								{
									Activity_Main.m_CNT_Context.stopService(Common.i_ChatHeadIntent);
									mApp.stopPlayingAndMyService();
									if (Activity_Tab_Store.m_MediaPlayer_MP != null)
									{
										if (Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
											Activity_Tab_Store.m_MediaPlayer_MP.pause();
									}
									new QustomDialogBuilder(m_CNT_Context).setCancelable(false).setTitle(m_CNT_Context.getResources().getString(R.string.buy_mp3_for) + "$" + m_L_ListSongs.get(m_int_CurrentPosition).get("trackPrice")).setPositiveButton(m_CNT_Context.getResources().getString(R.string.buy_song), new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int whichButton)
										{
											if (mApp.internetON())
											{

												// Logs the purchase for analytics with the current
												// entry's fields before the store page opens.
												mApp.Mixpanel_Analytics_Track_Action("Track Purchased", m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("trackName"), m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("collectionName"), m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("artistName"), m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("trackId"), m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("rights"), m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("primaryGenreName"), 0L, "NONE", "0");

												Activity_Main.hideStatusBar();
												Bundle arg = new Bundle();
												// The track's store link is opened in an in-app
												// browser fragment whose arguments carry it under
												// "weblink".
												arg.putString("weblink", Uri.parse(m_L_ListSongs.get(m_int_CurrentPosition).get("trackViewUrl")).toString());
												mApp.addFragment("com.quaranix.trebel.utils.BrowseWeb", 18, arg);
												mApp.GoogleAnalytics_setScreenName("Buy - Song");
											}
										}
									}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int whichButton)
										{

										}
									}).show();

									break;
								}
								case MotionEvent.ACTION_UP:
								{
									v.performClick();
									break;
								}

							}
						}
						else
						{
							closePreviewFragment();
							mApp.NoInternetWarning();
						}
						return false;
					}
				});
				// Sets the licensor line, the main button label and the colours for the opening
				// page.
				initColors();

			}
			else
			{
				// Offline the fragment warns and pops itself right away, with no views bound.
				mApp.NoInternetWarning();
				closePreviewFragment();
			}
		}
		return layout;
	}

	/**
	 * Called from the worker thread in downloadListener; it returns to the UI thread, reapplies
	 * the ad mode and blocks back navigation while download_button_pressed runs.
	 */
	private void get_song_to_download()
	{
		((Activity) m_CNT_Context).runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{

				if (!Common.g_adFreeMode)
					turn_on_ad_mode();
				else
					turn_off_ad_mode();
				m_can_click_back = false;
				download_button_pressed();
			}
		});

	}

	/**
	 * Pops the fragment back stack and Common.iCurrentActivity one step together and, when online,
	 * restarts the store tab's ad refresh; exceptions are only printed. Returns the back gate, so
	 * callers act only when a pop was attempted.
	 */
	public static boolean closePreviewFragment()
	{
		if (m_can_click_back)
		{
			try
			{

				if (((FragmentActivity) Activity_Main.m_CNT_Context).getSupportFragmentManager() != null)
					((FragmentActivity) Activity_Main.m_CNT_Context).getSupportFragmentManager().popBackStack();
				Common.iCurrentActivity.pop();
				if (mApp.internetON())
				{
					Activity_Tab_Store.updateAd();
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return m_can_click_back;
	}

	/**
	 * Up action in portrait only and only when the back gate is open. During a download it asks to
	 * confirm: exit pauses the thread control and deletes the partial track, cancel resumes it.
	 * Otherwise it stops the preview, pops every stacked nested preview and resets the pager
	 * controls.
	 */
	public static void onOptionsItemSelected__()
	{

		if (m_can_click_back)
			if (m_CNT_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				if (!m_boolean_IsSongDownloaded)
				{
					new QustomDialogBuilder(m_CNT_Context).setCancelable(false).setTitle(m_CNT_Context.getResources().getString(R.string.warning)).setMessage(m_CNT_Context.getResources().getString(R.string.cancell_download)).setPositiveButton(m_CNT_Context.getResources().getString(R.string.exit), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// The thread control is paused before the check so the download work
							// waits while the partial content is removed.
							m_TC_ThreadControl.pause();
							if (!m_boolean_IsSongDownloaded)

							{
								UpdateAd.removeCallbacks(mUpdateAdTask);
								deleteUnloadedContent();
							}
							else
							{
								stopPlayingVideo();
								// Pops nested previews, pushed as 23 by the top-songs click, but
								// leaves at least one stack entry; a stack ending [13, 23, 23]
								// ends at [13].
								while (Common.iCurrentActivity.size() > 1 && Common.iCurrentActivity.peek() == 23)
								{
									if (((FragmentActivity) Activity_Main.m_CNT_Context).getSupportFragmentManager() != null)
										((FragmentActivity) Activity_Main.m_CNT_Context).getSupportFragmentManager().popBackStack();
									Common.iCurrentActivity.pop();
								}
								onBackPressed();
							}
						}
					}).setNegativeButton(m_CNT_Context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							m_TC_ThreadControl.resume();
						}
					}).show();
				}
				else
				{
					stopPlayingVideo();
					while (Common.iCurrentActivity.size() > 1 && Common.iCurrentActivity.peek() == 23)
					{
						if (((FragmentActivity) Activity_Main.m_CNT_Context).getSupportFragmentManager() != null)
							((FragmentActivity) Activity_Main.m_CNT_Context).getSupportFragmentManager().popBackStack();
						Common.iCurrentActivity.pop();
					}
					onBackPressed();
				}
			}
	}

	/**
	 * Same as onOptionsItemSelected__, except that leaving pops only this preview through
	 * closePreviewFragment instead of every nested one.
	 */
	public static void onOptionsItemSelected_()
	{

		if (m_can_click_back)
			if (m_CNT_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				if (!m_boolean_IsSongDownloaded)
				{
					new QustomDialogBuilder(m_CNT_Context).setCancelable(false).setTitle(m_CNT_Context.getResources().getString(R.string.warning)).setMessage(m_CNT_Context.getResources().getString(R.string.cancell_download)).setPositiveButton(m_CNT_Context.getResources().getString(R.string.exit), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int whichButton)
						{
							m_TC_ThreadControl.pause();
							if (!m_boolean_IsSongDownloaded)
							{
								UpdateAd.removeCallbacks(mUpdateAdTask);
								deleteUnloadedContent();
							}
							else
							{
								stopPlayingVideo();
								closePreviewFragment();
								onBackPressed();
							}
						}
					}).setNegativeButton(m_CNT_Context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							m_TC_ThreadControl.resume();
						}
					}).show();
				}
				else
				{
					stopPlayingVideo();
					closePreviewFragment();
					onBackPressed();

				}
			}
	}

	/**
	 * Leaves without asking: during a download the partial track is deleted, otherwise the preview
	 * pops itself; the shared player is reset in both cases.
	 */
	public static void forceBack()
	{

		mApp.dismissProgressDialog();
		if (!m_boolean_IsSongDownloaded)
		{
			// Stops the banner refresh loop before the partial download is removed.
			UpdateAd.removeCallbacks(mUpdateAdTask);
			stopPlayingVideo();
			deleteUnloadedContent();
			onBackPressed();
		}
		else
		{
			stopPlayingVideo();
			closePreviewFragment();
			onBackPressed();
		}
	}

	/**
	 * Cancels the thread control and removes the current track from both the per-track database
	 * helper and the local track table, so initColors no longer treats the half-finished file as
	 * stored. It then pops the nested previews and this one, and marks no download in progress
	 * here and in the two other screens that keep the same flag.
	 */
	public static void deleteUnloadedContent()
	{
		stopPlayingVideo();
		m_TC_ThreadControl.cancel();
		// The helper is opened for this track id, used for one delete, then closed.
		DatabaseTrackFile m_DB_TrackDBHandler = DatabaseTrackFile.getHelper(m_CNT_Context, m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("trackId"));
		m_DB_TrackDBHandler.deleteProduct(m_CNT_Context, m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("trackId"));
		m_DB_TrackDBHandler.close();
		mApp.getDBAccessHelper().dbTrack.deleteProduct(m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("trackId"));

		// Nested previews are popped only when the top of the stack is one; the loop keeps at
		// least one entry.
		if (Common.iCurrentActivity.peek() == 23)
		{
			while (Common.iCurrentActivity.size() > 1 && Common.iCurrentActivity.peek() == 23)
			{
				if (((FragmentActivity) Activity_Main.m_CNT_Context).getSupportFragmentManager() != null)
					((FragmentActivity) Activity_Main.m_CNT_Context).getSupportFragmentManager().popBackStack();
				Common.iCurrentActivity.pop();
			}
		}
		closePreviewFragment();
		m_boolean_IsSongDownloaded = true;
		Activity_Preview_Collection.m_boolean_IsSongDownloaded = true;
		Activity_Tab_Friend_Tab_Store_Playlists.m_boolean_IsSongDownloaded = true;
	}

	/**
	 * Portrait only, with the back gate open: resets colours, shows the play icon on the current
	 * page and, if the shared player is playing, releases it and clears the field; a paused player
	 * is kept for reuse.
	 */
	public static void onBackPressed()
	{

		if (m_can_click_back)
			if (m_CNT_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				// Called only for its effect; the returned value is not used.
				mApp.getDBAccessHelper().dbColors.getDefaultColor();

				// Guards the page lookup when the pager has no pages.
				if (m_ViewPager_VP.getChildCount() > 0)
				{
					View v = ViewPagerAdapterTrack.getView(m_ViewPager_VP.getCurrentItem());
					v.findViewById(R.id.imageViewPlay).setVisibility(View.VISIBLE);
					v.findViewById(R.id.progressBarTwo).setVisibility(View.INVISIBLE);
					v.findViewById(R.id.imageViewPause).setVisibility(View.INVISIBLE);
				}

				if (Activity_Tab_Store.m_MediaPlayer_MP != null)
				{
					if (Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
					{
						Activity_Tab_Store.m_MediaPlayer_MP.pause();
						Activity_Tab_Store.m_MediaPlayer_MP.release();
						Activity_Tab_Store.m_MediaPlayer_MP = null;
					}
				}
			}
	}

	/**
	 * Pauses the shared preview player, resets the current page's wheel and icons only when no
	 * download runs, since stopPreview hid those controls for the download, then pauses the video
	 * ad controller.
	 */
	public static void stopPlayingVideo()
	{

		if (Activity_Tab_Store.m_MediaPlayer_MP != null)
		{
			if (Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
				Activity_Tab_Store.m_MediaPlayer_MP.pause();
		}
		if (m_boolean_IsSongDownloaded && m_ViewPager_VP != null && m_ViewPager_VP.getChildCount() > 0)
		{

			View vv = ViewPagerAdapterTrack.getView(m_ViewPager_VP.getCurrentItem());

			vv.findViewById(R.id.progressBarTwo).setVisibility(View.INVISIBLE);
			vv.findViewById(R.id.imageViewPlay).setVisibility(View.VISIBLE);
			vv.findViewById(R.id.imageViewPause).setVisibility(View.INVISIBLE);

			((ProgressWheel) vv.findViewById(R.id.progressBarTwo)).stopSpinning();
			((ProgressWheel) vv.findViewById(R.id.progressBarTwo)).resetCount();

		}
		if (mApp.mVideoPlayerController != null)
			mApp.mVideoPlayerController.pause();
	}

	/**
	 * Loads the banner and starts the refresh loop when Common.g_PreviewIABLargeShow is positive,
	 * adds a placeholder if the slot is empty, then shows either the banner or, during a download,
	 * the video area. It relabels the button and requests the artist's top songs.
	 */
	public static void turn_on_ad_mode()
	{
		if (Common.g_PreviewIABLargeShow > 0)
		{
			m_AdView_AdMobLargeBannerLarge.loadAd(Activity_Main.m_AD_Request);
			updateAd();
		}
		if (m_LinearLayout_BannerLayout.getChildCount() == 0)
		{
			// placeholder banner until an ad has loaded
			ImageView imgView = new ImageView(m_CNT_Context);
			imgView.setBackground(ContextCompat.getDrawable(m_CNT_Context, R.drawable.banner));
			// The placeholder is 320 by 50 density-independent pixels, so a density of 2.0 gives
			// 640 by 100 pixels.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (320 * Common.g_fDensity), (int) (50 * Common.g_fDensity));
			imgView.setLayoutParams(layoutParams);
			m_LinearLayout_BannerLayout.addView(imgView);
		}
		if (m_boolean_IsSongDownloaded)
		{
			m_LinearLayout_BannerLayout.setVisibility(View.VISIBLE);
			m_RelativeLayout_lower.setVisibility(View.GONE);

		}
		else
		{
			m_LinearLayout_BannerLayout.setVisibility(View.GONE);
			m_RelativeLayout_lower.setVisibility(View.VISIBLE);
			if (mApp.mVideoPlayerController != null)
			{

				// The video is loaded only when no video ad has started, so an ad already playing
				// is not restarted.
				if (!mApp.mVideoPlayerController.mIsAdStarted)
					mApp.loadVideo(m_CNT_Context, mVideoPlayerWithAdPlayback, m_LinearLayout_VideoLayout, m_TC_ThreadControl, 13);

			}
		}
		// The request-download and play-now labels are kept; any other label becomes the
		// free-download text.
		if (m_Button_Download != null && !(m_Button_Download.getText().toString().equals(m_CNT_Context.getResources().getString(R.string.request_download))) && !(m_Button_Download.getText().toString().equals(m_CNT_Context.getResources().getString(R.string.play_song_now_))))
		{

			m_Button_Download.setText(m_CNT_Context.getResources().getString(R.string.download_for_free));
		}
		TopSongsChartInitAsync();
	}

	/**
	 * Ad-free layout: relabels the button to the save text unless it reads request-download or
	 * play-now, hides the banner and video area, shows the top-songs list, stops the preview when
	 * a video controller exists and requests the artist's top songs.
	 */
	public static void turn_off_ad_mode()
	{
		if (m_Button_Download != null && !(m_Button_Download.getText().toString().equals(m_CNT_Context.getResources().getString(R.string.request_download))) && !(m_Button_Download.getText().toString().equals(m_CNT_Context.getResources().getString(R.string.play_song_now_))))
		{

			m_Button_Download.setText(m_CNT_Context.getResources().getString(R.string.save_song));
		}
		if (m_LinearLayout_BannerLayout != null)
		{
			m_LinearLayout_BannerLayout.setVisibility(View.GONE);
		}
		if (m_RelativeLayout_lower != null)
		{
			m_RelativeLayout_lower.setVisibility(View.GONE);
		}
		if (m_RL_DownloadedSongsListView != null)
		{
			m_RL_DownloadedSongsListView.setVisibility(View.VISIBLE);
		}
		if (mApp.mVideoPlayerController != null)
			stopPlayingVideo();
		TopSongsChartInitAsync();

	}

	/**
	 * On a new thread, shows the progress dialog on the UI thread and, if the list has entries,
	 * queues a Volley request for page 1 of the top songs of the artist at m_int_CurrentPosition.
	 * Volley delivers the response on the main thread, where updateUI fills the list and dismisses
	 * the dialog.
	 */
	protected static void TopSongsChartInitAsync()
	{

		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				((Activity) m_CNT_Context).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mApp.customizeProgressDialog((Activity) Activity_Main.m_CNT_Context);
					}
				});
				// With an empty track list no request is sent.
				if (m_L_ListSongs.size() > 0)
				{
					String url = Common.TrebelUrl.getArtistTopSongs(1, m_L_ListSongs.get(m_int_CurrentPosition).get("artistId"));

					StringRequest req = new StringRequest(url, new Response.Listener<String>()
					{
						@Override
						public void onResponse(String response)
						{

							updateUI(MediaItem.getTracks(response, 7));
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError volleyError)
						{

							mApp.NoInternetError(m_CNT_Context);
						}
					});

					Common.mRequestQueue.add(req);
				}
			}
		};
		t.start();
	}

	/**
	 * Titles the section with the current artist, swaps in the new chart with a fresh adapter and
	 * dismisses the progress dialog shown by TopSongsChartInitAsync.
	 */
	public static void updateUI(List<HashMap<String, String>> chart)
	{

		m_TV_TopDownlaods.setText(String.format(m_CNT_Context.getResources().getString(R.string.other_songs_by), m_L_ListSongs.get(m_int_CurrentPosition).get("artistName")));
		m_L_ListTopSongs = chart;

		m_LV_TopSongsListAdapter = new LazyAdapterTopSongsDetail_List(m_CNT_Context, R.layout.topic_row_list, 0, false, m_CNT_Context.getResources().getString(R.string.title_top_songs), m_L_ListTopSongs);

		m_LV_TopSongsList.setAdapter(m_LV_TopSongsListAdapter);
		m_LV_TopSongsListAdapter.notifyDataSetChanged();

		m_LV_TopSongsList.setOnLoadMoreListener(null);
		m_LV_TopSongsList.invalidate();

		mApp.dismissProgressDialog();
	}

	/**
	 * Removing before posting keeps a single chain of the refresh loop, however often this is
	 * called.
	 */
	public static void updateAd()
	{
		UpdateAd.removeCallbacks(mUpdateAdTask);
		UpdateAd.post(mUpdateAdTask);
	}

	/**
	 * Refresh loop: reloads the banner only when the stack top is 13, the app is visible, online
	 * and an ad request exists. Whatever happened above, it reposts itself every 30 seconds while
	 * ads are on, so it stops only in ad-free mode or when a caller removes it.
	 */
	static Runnable mUpdateAdTask = new Runnable()
	{
		public void run()
		{

			// The size check keeps peek away from an empty stack.
			if (Common.iCurrentActivity.size() > 0 && Common.iCurrentActivity.peek() == 13)

				if (Common.activityVisible)
				{
					if (mApp.internetON())
					{

						if (Activity_Main.m_AD_Request != null && m_AdView_AdMobLargeBannerLarge != null)
						{
							m_AdView_AdMobLargeBannerLarge.loadAd(Activity_Main.m_AD_Request);
						}
					}
					else
					{

						if (m_AdView_AdMobLargeBannerLarge != null)
						{
							UpdateAd.removeCallbacks(mUpdateAdTask);
						}
					}
				}
			if (!Common.g_adFreeMode)
			{

				UpdateAd.postDelayed(this, (30 * 1000));
			}
		}
	};
	private static Handler m_Handler_UpdateWhellProgressbar = new Handler();
	/**
	 * Wheel tick: while the shared player exists and the pager has pages it mirrors play or pause
	 * in the page icons, sets the wheel to whole seconds played and reposts itself every 100 ms.
	 * Near the end of the preview it stops and moves the pager on, which lets onPageSelected start
	 * the next stream.
	 */
	static final Runnable m_Runnable_UpdateWhellProgressbar = new Runnable()
	{
		public void run()
		{
			if (Activity_Tab_Store.m_MediaPlayer_MP != null)
			{
				if (m_ViewPager_VP.getChildCount() > 0)
				{
					View v = ViewPagerAdapterTrack.getView(m_ViewPager_VP.getCurrentItem());
					try
					{

						if (Activity_Tab_Store.m_MediaPlayer_MP != null)
							if (Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
							{
								v.findViewById(R.id.progressBarTwo).setVisibility(View.VISIBLE);
								v.findViewById(R.id.imageViewPlay).setVisibility(View.INVISIBLE);
								v.findViewById(R.id.imageViewPause).setVisibility(View.VISIBLE);
							}
							else
							{
								v.findViewById(R.id.progressBarTwo).setVisibility(View.INVISIBLE);
								v.findViewById(R.id.imageViewPlay).setVisibility(View.VISIBLE);
								v.findViewById(R.id.imageViewPause).setVisibility(View.INVISIBLE);
							}
						// Despite its name this is milliseconds; the cast comes before the
						// division, so 12,345 ms gives a wheel value of 12.
						long seconds = Activity_Tab_Store.m_MediaPlayer_MP.getCurrentPosition();
						ProgressWheel pw = (ProgressWheel) v.findViewById(R.id.progressBarTwo);
						pw.setProgress((int) seconds / 1000);

						// The preview counts as finished 100 ms early; with a preview time of
						// 30,000 ms the jump happens at 29,900 ms or later.
						if (seconds >= Common.g_SONG_PREVIEW_TIME - 100)
						{
							pw.resetCount();
							m_Handler_UpdateWhellProgressbar.removeCallbacks(this);
							// The last page wraps round to the first.
							if (m_ViewPager_VP.getCurrentItem() + 1 < m_ViewPagerAdapter_VPA.getCount())
							{
								m_ViewPager_VP.setCurrentItem(m_ViewPager_VP.getCurrentItem() + 1);
							}
							else
							{
								m_ViewPager_VP.setCurrentItem(0);
							}

						}
						else
							m_Handler_UpdateWhellProgressbar.postDelayed(this, 100);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Online, shows the progress dialog, sets the ad layout, stops the current preview, logs the
	 * preview for analytics, then runs preview_start on a new thread for the entry at position. A
	 * setup failure dismisses the dialog, shows the error toast and resets the page; offline the
	 * preview pops itself and warns.
	 */
	public static void loadStream(final int position)
	{

		if (mApp.internetON())
		{

			try
			{
				mApp.customizeProgressDialog((Activity) Activity_Main.m_CNT_Context);
				if (!Common.g_adFreeMode)
				{
					{

						if (m_LinearLayout_BannerLayout != null)
						{
							m_LinearLayout_BannerLayout.setVisibility(View.VISIBLE);
							turn_on_ad_mode();
						}
						if (m_RelativeLayout_lower != null)
						{
							m_RelativeLayout_lower.setVisibility(View.GONE);
						}

					}
				}
				else
				{
					turn_off_ad_mode();
				}
				stopPlayingVideo();
				mApp.Mixpanel_Analytics_Track_Action("Track Previewed", m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("trackName"), m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("collectionName"), m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("artistName"), m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("trackId"), m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("rights"), m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("primaryGenreName"), 0L, "NONE", "0");
				// preview_start prepares the player synchronously, so it runs off the UI thread.
				Thread t = new Thread()
				{
					@Override
					public void run()
					{
						preview_start(position);
					}
				};
				t.start();

			}
			catch (Exception ex)
			{
				mApp.dismissProgressDialog();
				m_Handler_ShowErrorMessage.post(m_Runnable_ShowErrorMessage);

				if (Activity_Tab_Store.m_MediaPlayer_MP != null)
				{
					View v = ViewPagerAdapterTrack.getView(m_ViewPager_VP.getCurrentItem());
					v.findViewById(R.id.progressBarTwo).setVisibility(View.INVISIBLE);
					v.findViewById(R.id.imageViewPlay).setVisibility(View.VISIBLE);
					v.findViewById(R.id.imageViewPause).setVisibility(View.INVISIBLE);
					if (Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
						Activity_Tab_Store.m_MediaPlayer_MP.pause();
					((ProgressWheel) v.findViewById(R.id.progressBarTwo)).stopSpinning();
					((ProgressWheel) v.findViewById(R.id.progressBarTwo)).resetCount();

				}
				else
					ex.printStackTrace();
			}
		}
		else
		{
			closePreviewFragment();
			mApp.NoInternetWarning();
		}
	}

	/**
	 * Sends one GET to Common.rewriteUrl(url) with redirects turned off. Any status but 302
	 * becomes an IOException carrying the status line, so a 301 fails too; on a 302 the first
	 * Location header is returned, or null if there is none.
	 */
	public static String resolveRedirect(String url) throws ClientProtocolException, IOException
	{
		final HttpParams httpParameters = new BasicHttpParams();

		HttpClientParams.setRedirecting(httpParameters, false);

		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpGet httpget = new HttpGet(Common.rewriteUrl(url));
		HttpContext context = new BasicHttpContext();
		HttpResponse response = httpClient.execute(httpget, context);

		if (response.getStatusLine().getStatusCode() != 302)
		{
			throw new IOException(response.getStatusLine().toString());
		}
		Header[] loc = response.getHeaders("Location");
		return loc.length > 0 ? loc[0].getValue() : null;
	}

	/**
	 * When the preview flag is set and no bonus dialog shows, streams the entry's preview into a
	 * new player and swaps it in as the shared one; with a bonus dialog showing it clears the flag
	 * and pauses instead. Without the flag it resumes the existing shared player. Either way it
	 * starts the wheel ticks, which also dismiss the progress dialog.
	 */
	private static void preview_start(final int position)
	{
		if (mApp.internetON())
		{
			if (m_boolean_IsPreviewPlaying)
			{
				if (!Common.g_bonus100Dialog.isShowing() && !Common.g_bonus1300Dialog.isShowing())
				{
					String prev = m_L_ListSongs.get(position).get("previewUrl");
					// Missing key or secret preferences become empty strings in the query.
					String key = mApp.mSharedPreferences.getString("TrebelKey", "");
					String secret = mApp.mSharedPreferences.getString("TrebelSecret", "");
					String url = prev + "?key=" + key + "&" + "secret=" + secret;
					try
					{
						// The new player is prepared before the old one is released, so the old
						// preview keeps playing until the swap.
						MediaPlayer tmp = new MediaPlayer();
						tmp.setAudioStreamType(AudioManager.STREAM_MUSIC);
						tmp.setDataSource(url);
						tmp.prepare();
						// Playback starts only when the stack top is 13 or 23; otherwise the
						// prepared player is stored without starting.
						if (Common.iCurrentActivity.peek() == 13 || Common.iCurrentActivity.peek() == 23)
							tmp.start();
						if (Activity_Tab_Store.m_MediaPlayer_MP != null)
						{
							if (Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
								Activity_Tab_Store.m_MediaPlayer_MP.stop();
							// the old player is let go, playing or not: the new one takes its place
							Activity_Tab_Store.m_MediaPlayer_MP.release();
						}
						Activity_Tab_Store.m_MediaPlayer_MP = tmp;
					}

					catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e)
					{
						// the preview link may be a redirect; retry with its target
						try
						{
							// Only an IOException from this retry is caught; other exceptions from
							// it leave this method.
							url = resolveRedirect(url);
							MediaPlayer tmp = new MediaPlayer();
							tmp.setAudioStreamType(AudioManager.STREAM_MUSIC);
							tmp.setDataSource(url);
							tmp.prepare();
							if (Common.iCurrentActivity.peek() == 13 || Common.iCurrentActivity.peek() == 23)
								tmp.start();
							if (Activity_Tab_Store.m_MediaPlayer_MP != null)
							{
								if (Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
									Activity_Tab_Store.m_MediaPlayer_MP.stop();
								// the old player is let go, playing or not: the new one takes its place
								Activity_Tab_Store.m_MediaPlayer_MP.release();
							}
							Activity_Tab_Store.m_MediaPlayer_MP = tmp;
						}
						catch (IOException e2)
						{
							e2.printStackTrace();
						}
						e.printStackTrace();
					}
				}
				else
				{
					// A bonus dialog on screen pauses the preview rather than starting a new one.
					m_boolean_IsPreviewPlaying = false;
					Activity_Tab_Store.m_MediaPlayer_MP.pause();
				}
			}
			else
				Activity_Tab_Store.m_MediaPlayer_MP.start();
			// Wheel ticks begin whichever branch ran above.
			updatePlayPauseProgressWhell();
		}
		else
		{
			// Offline the shared player is stopped rather than replaced.
			mApp.dismissProgressDialog();
			mApp.NoInternetWarning();
			Activity_Tab_Store.m_MediaPlayer_MP.stop();
		}

	}

	public static void stopPlayPauseProgressWhell()
	{
		// Removes every pending wheel tick, ending the chain.
		m_Handler_UpdateWhellProgressbar.removeCallbacks(m_Runnable_UpdateWhellProgressbar);
	}

	/**
	 * Schedules the first wheel tick after 166 ms and dismisses the loading dialog; a pending tick
	 * is not removed first.
	 */
	public static void updatePlayPauseProgressWhell()
	{
		mApp.dismissProgressDialog();
		m_Handler_UpdateWhellProgressbar.postDelayed(m_Runnable_UpdateWhellProgressbar, 166);
	}

	/**
	 * Set from the "listType" argument; a preview opened from the top-songs list gets 1.
	 */
	int g_i_list_type = 0;

	/**
	 * Page listener attached in onCreateView once the opening page is selected.
	 */
	public static ViewPager.OnPageChangeListener pageclick;

	/**
	 * With ads on, stops every kind of playback and blanks the current page's controls first.
	 * Online, it replaces the content frame with a new preview of the artist's top songs opened at
	 * the tapped row, adds it to the back stack and pushes 23 so the back handlers can pop nested
	 * previews.
	 */
	public static AdapterView.OnItemClickListener artststopsongslistviewclicklistener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(android.widget.AdapterView<?> parent, View view, final int position, long id)
		{

			if (!Common.g_adFreeMode)
			{

				mApp.stopPlayingAndMyService();
				stopPlayPauseProgressWhell();
				stopPlayingVideo();

				View v1 = ViewPagerAdapterTrack.getView(m_ViewPager_VP.getCurrentItem());
				v1.findViewById(R.id.image).setOnClickListener(null);
				((ProgressWheel) v1.findViewById(R.id.progressBarTwo)).stopSpinning();
				((ProgressWheel) v1.findViewById(R.id.progressBarTwo)).resetCount();
				v1.findViewById(R.id.progressBarTwo).setVisibility(View.GONE);
				v1.findViewById(R.id.imageViewPlay).setVisibility(View.GONE);
				v1.findViewById(R.id.imageViewPause).setVisibility(View.GONE);
				if (Activity_Tab_Store.m_MediaPlayer_MP != null)
				{
					if (Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
						Activity_Tab_Store.m_MediaPlayer_MP.pause();
				}
			}
			if (mApp.internetON())
			{
				Bundle aBundle = new Bundle();
				aBundle.putInt("position", position);
				aBundle.putInt("listType", 1);
				// The new preview rebuilds its list from this JSON through mApp.JsonToObj.
				aBundle.putString("arraylist", mApp.ObjToJson(m_L_ListTopSongs));
				FragmentTransaction ft = ((FragmentActivity) m_CNT_Context).getSupportFragmentManager().beginTransaction();
				Fragment newFragment = Fragment.instantiate(m_CNT_Context, "com.quaranix.trebel.Activity_Preview");
				newFragment.setArguments(aBundle);
				ft.replace(R.id.content_frame, newFragment, null);
				ft.addToBackStack(null);
				ft.commit();
				Common.iCurrentActivity.push(23);// id fragment
			}
			else
				mApp.NoInternetWarning();
		}
	};

	/**
	 * Queues the download of the current entry: renews a cancelled thread control, warns when the
	 * entry has a non-empty "fcyt" but audio_licensed is "0", adds the entry to the local track
	 * table, and starts a FileDownloadTask with the views and list it updates.
	 */
	static Runnable m_Runnable_DownloadTrack = new Runnable()
	{

		public void run()
		{
			if (m_TC_ThreadControl.isCancelled())
				m_TC_ThreadControl = new ThreadControl();

			if (m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("fcyt") != null && !m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("fcyt").isEmpty())
				if (m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("audio_licensed").equals("0"))
					Toast.makeText(m_CNT_Context, m_CNT_Context.getResources().getString(R.string.song_not_available), Toast.LENGTH_LONG).show();

			// The row is added before downloading, which is why deleteUnloadedContent must remove
			// it when the user leaves early.
			mApp.getDBAccessHelper().dbTrack.addProduct(m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()));

			DownloadInfo info = new DownloadInfo(m_ViewPager_VP, m_TextView_DownloadingSong, m_TextView_DownloadingSong_ad, m_PB_ProgressBarDownload, m_PB_ProgressBarDownload_ad, null, m_LinearLayout_Buttons_Download, m_LinearLayout_Buttons_Play, m_RelativeLayout_ProgressView1, m_RelativeLayout_ProgressView, m_RelativeLayout_ProgressView_ad, m_LinearLayout_VideoLayout, m_LinearLayout_BannerLayout, m_Button_Download, m_L_ListSongs, m_ViewPager_VP.getCurrentItem(), false);

			info.mDownloadState = DownloadInfo.DownloadState.NOT_STARTED;
			info.mDownloadState = DownloadInfo.DownloadState.QUEUED;

			FileDownloadTask m_FDT_DownloadTask = new FileDownloadTask(info, m_CNT_Context);
			// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool
			// executor lets this download run alongside other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				m_FDT_DownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				m_FDT_DownloadTask.execute();
			}
		}
	};

	/**
	 * Animates the view's background from one ARGB colour to another over one second with a
	 * decelerating curve; ArgbEvaluator blends each channel separately, since ofInt alone would
	 * interpolate the packed integer.
	 */
	static public void ColorAnimationBackground(final View view, int colorfrom, int colorto)
	{
		// The field keeps only the last animator started; earlier ones keep running to their end.
		m_ViewAnimator_Background = ValueAnimator.ofInt(colorfrom, colorto);
		m_ViewAnimator_Background.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{

			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				view.setBackgroundColor((Integer) animation.getAnimatedValue());
			}
		});
		m_ViewAnimator_Background.setEvaluator(new ArgbEvaluator());
		m_ViewAnimator_Background.setInterpolator(new DecelerateInterpolator(1));
		m_ViewAnimator_Background.setDuration(1000);
		m_ViewAnimator_Background.start();
	}

	static ValueAnimator m_ViewAnimator_Background;
	static ValueAnimator m_ViewAnimator_TextView_Text;

	/**
	 * Same animation as ColorAnimationBackground, applied to the text colour.
	 */
	static public void ColorAnimationText(final TextView view, int colorfrom, int colorto)
	{
		m_ViewAnimator_TextView_Text = ValueAnimator.ofInt(colorfrom, colorto);
		m_ViewAnimator_TextView_Text.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{

			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				view.setTextColor((Integer) animation.getAnimatedValue());
			}
		});
		m_ViewAnimator_TextView_Text.setEvaluator(new ArgbEvaluator());
		m_ViewAnimator_TextView_Text.setInterpolator(new DecelerateInterpolator(1));
		m_ViewAnimator_TextView_Text.setDuration(1000);
		m_ViewAnimator_TextView_Text.start();
	}

	/**
	 * Runs from onDestroy: locks the activity to portrait, destroys the banner, empties the pager,
	 * cancels the thread control, closes the shaker, resets colours unless the "shake" preference
	 * is set, and stops the preview.
	 */
	static void destroy()
	{
		((Activity) m_CNT_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (m_AdView_AdMobLargeBannerLarge != null)
			m_AdView_AdMobLargeBannerLarge.destroy();
		if (m_ViewPagerAdapter_VPA != null && m_ViewPagerAdapter_VPA.getCount() > 0)
		{
			while (m_ViewPagerAdapter_VPA.getCount() > 0)
				m_ViewPagerAdapter_VPA.removeView(m_ViewPager_VP, 0);
			m_ViewPagerAdapter_VPA.notifyDataSetChanged();
		}

		m_TC_ThreadControl.cancel();
		if (shaker != null)
			shaker.close();
		if (!mApp.mSharedPreferences.getBoolean("shake", false))
			mApp.getDBAccessHelper().dbColors.getDefaultColor();

		stopPlayingVideo();

	}

	/**
	 * Acts only while attached, choosing by the button's current label: a save or free label
	 * starts a download when the track is not stored, or plays the stored copy; request-download
	 * shows the request dialog and play-now plays the track. It always ends with the back gate
	 * open.
	 */
	private void download_button_pressed()
	{
		if (isAdded())
		{
			InfoTrack1 track = mApp.getDBAccessHelper().dbTrack.findProduct(m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("trackId"));
			if (m_Button_Download.getText().equals(getResources().getString(R.string.save_song)) || m_Button_Download.getText().equals(getResources().getString(R.string.download_for_free)))
			{
				if (track == null)
				{

					try
					{
						// Download layout: top-songs list hidden, video area shown, title set to
						// the download title.
						m_RL_DownloadedSongsListView.setVisibility(View.GONE);
						m_RelativeLayout_lower.setVisibility(View.VISIBLE);

						mApp.updateSherlockTop(true, Activity_Main.m_CNT_Context.getResources().getString(R.string.title_download), "");
						m_boolean_IsPreviewPlaying = false;

						// The banner refresh loop stops for the duration of the download.
						UpdateAd.removeCallbacks(mUpdateAdTask);

						// The pager now consumes every touch and keeps its parent from
						// intercepting, so the page cannot change while the download uses its
						// index.
						m_ViewPager_VP.setOnTouchListener(new View.OnTouchListener()
						{
							@Override
							public boolean onTouch(View v, MotionEvent event)
							{

								v.getParent().requestDisallowInterceptTouchEvent(true);
								switch (event.getAction())
								{
									case MotionEvent.ACTION_UP:
									{
										v.performClick();
										break;
									}
								}
								return true;
							}
						});
						// The progress views consume touches too, so nothing beneath them reacts
						// during the download.
						m_RelativeLayout_ProgressView1.setOnTouchListener(new View.OnTouchListener()
						{
							@Override
							public boolean onTouch(View v, MotionEvent event)
							{
								switch (event.getAction())
								{
									case MotionEvent.ACTION_UP:
									{
										v.performClick();
										break;
									}
								}
								return true;
							}
						});
						m_RelativeLayout_ProgressView_ad.setOnTouchListener(new View.OnTouchListener()
						{
							@Override
							public boolean onTouch(View v, MotionEvent event)
							{
								switch (event.getAction())
								{
									case MotionEvent.ACTION_UP:
									{
										v.performClick();
										break;
									}
								}
								return true;
							}
						});
						// The video listener returns false, so touches still reach the video ad.
						if (!Common.g_adFreeMode)
							if (m_LinearLayout_VideoLayout != null)
								m_LinearLayout_VideoLayout.setOnTouchListener(new View.OnTouchListener()
								{
									@Override
									public boolean onTouch(View v, MotionEvent event)
									{
										switch (event.getAction())
										{

											case MotionEvent.ACTION_UP:
											{

												v.performClick();
												break;
											}

										}
										return false;
									}
								});
						m_LinearLayout_LL.setOnTouchListener(new View.OnTouchListener()
						{
							@Override
							public boolean onTouch(View v, MotionEvent event)
							{
								switch (event.getAction())
								{
									case MotionEvent.ACTION_UP:
									{
										v.performClick();
										break;
									}
								}
								return true;
							}
						});

						// stopPreview blanks the page controls before the progress view replaces
						// the buttons.
						stopPreview();
						m_LinearLayout_Buttons_Download.setVisibility(View.GONE);
						m_RelativeLayout_ProgressView1.setVisibility(View.VISIBLE);
						m_RelativeLayout_ProgressView_ad.setVisibility(View.GONE);
						m_LinearLayout_Buttons_Play.setVisibility(View.GONE);
						if (!Common.g_adFreeMode)
						{
							m_LinearLayout_BannerLayout.setVisibility(View.GONE);
							m_RelativeLayout_lower.setVisibility(View.VISIBLE);
							if (mApp.mVideoPlayerController != null)

							{

								if (!mApp.mVideoPlayerController.mIsAdStarted)
									mApp.loadVideo(m_CNT_Context, mVideoPlayerWithAdPlayback, m_LinearLayout_VideoLayout, m_TC_ThreadControl, 13);

							}
						}
						// Marks the download as running and posts the download task.
						startDownloadingFromDFP();

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{

					m_boolean_IsPreviewPlaying = false;
					mApp.stopPlayingAndMyService();

					// The gate was cleared by get_song_to_download, so it is reopened here to let
					// closePreviewFragment pop before playback starts.
					m_can_click_back = true;
					if (closePreviewFragment())
					{
						String list = " AND  Lib" + "._id" + " IN " + "(" + mApp.getDBAccessHelper().getSongByTrebelId(track.trackId) + ")" + " ";
						mApp.updateSherlockTop(true, getResources().getString(R.string.title_preview), "");
						mApp.getPlaybackKickstarter().initPlayback(m_CNT_Context, list, 0, 0, true, false);
						m_Button_Download.setOnClickListener(downloadListener);
					}
				}
			}
			else
			{
				if (m_Button_Download.getText().equals(getResources().getString(R.string.request_download)))

				{
					requestDownloadWindow();
				}
				if (m_Button_Download.getText().equals(getResources().getString(R.string.play_song_now_)))

				{
					playSong(track);
				}
			}
		}
		m_can_click_back = true;
	}

	/**
	 * Pops the preview and plays the stored track from the library, selected by an id filter like
	 * " AND  Lib._id IN (42) ", then clears the button's click listener. The track must not be
	 * null.
	 */
	public void playSong(InfoTrack1 track)
	{
		m_boolean_IsPreviewPlaying = false;
		mApp.stopPlayingAndMyService();
		m_can_click_back = true;
		if (closePreviewFragment())
		{
			String list = " AND  Lib" + "._id" + " IN " + "(" + mApp.getDBAccessHelper().getSongByTrebelId(track.trackId) + ")" + " ";
			mApp.updateSherlockTop(true, getResources().getString(R.string.title_preview), "");
			mApp.getPlaybackKickstarter().initPlayback(m_CNT_Context, list, 0, 0, true, false);
			m_Button_Download.setOnClickListener(null);
		}
	}

	/**
	 * Working values written by downloadListener's worker thread on each check.
	 */
	boolean song_downloadable = false;
	boolean have_license = false;
	boolean youtube_is_empty = true;
	String title = "";
	String message = "";
	/**
	 * Online and logged in, with room for a new file, it clears its own listener so repeated taps
	 * are ignored until onPageSelected or a play path sets it again. A missing Wi-Fi connection
	 * only warns. The request label opens the request dialog; any other label checks the licences
	 * on a new thread.
	 */
	View.OnClickListener downloadListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View arg1)
		{

			if (mApp.internetON())
			{
				if (Common.g_ST_UserLoggedIn.equalsIgnoreCase(""))
				{
					mApp.NoLoggedIn();
				}
				else
				{
					{

						if (!mApp.canDownloadNewFile())
						{
							mApp.NoEnoughSpaceToDownload(5L);
						}
						else
						{
							m_Button_Download.setOnClickListener(null);
							if (!mApp.isWIFIOn())
								mApp.NoWIFIConnection();

							if (m_Button_Download.getText().toString().equals(m_CNT_Context.getResources().getString(R.string.request_download)))
							{

								requestDownloadWindow();
							}
							else
							{
								mApp.dismissProgressDialog();
								Thread _t = new Thread(new Runnable()
								{
									@Override
									public void run()
									{
										song_downloadable = false;
										have_license = false;
										youtube_is_empty = true;
										title = "";
										message = "";
										have_license = m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("audio_licensed").equals("1");
										if (m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("fcyt") != null)
											youtube_is_empty = m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("fcyt").isEmpty();
										song_downloadable = mApp.isSongDownloadable(m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("audio_licensed").equalsIgnoreCase("1"), m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("trackId"));
										boolean have_video_license = m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("video_licensed").equals("1");
										// A download starts for an audio-licensed, downloadable
										// song or a video-licensed one with a non-empty "fcyt";
										// audio "0", video "1" and fcyt "abc" still download.
										if ((have_license && song_downloadable) || (have_video_license && !youtube_is_empty))
											get_song_to_download();
										else
											mApp.song_not_downloadable(m_CNT_Context);
									}
								});
								_t.start();

							}
						}
					}
				}
			}
			else
			{
				closePreviewFragment();
				mApp.NoInternetWarning();
			}
		}
	};
	/**
	 * Touch target blocked while a download runs.
	 */
	static LinearLayout m_LinearLayout_LL;
	/**
	 * Holds the top-songs list; ad-free mode shows it and a download hides it.
	 */
	static RelativeLayout m_RL_DownloadedSongsListView;
	public static LoadMoreListView m_LV_TopSongsList;
	static LazyAdapterTopSongsDetail_List m_LV_TopSongsListAdapter;

	/**
	 * Titles both progress headers with the track name, resets both bars to 0 out of 100, marks
	 * the download as running, then posts m_Runnable_DownloadTrack, which builds the download from
	 * the current list entry.
	 */
	public static void startDownloadingFromDFP()
	{

		mApp.dismissProgressDialog();
		m_TextView_DownloadingSong.setText(String.format(m_CNT_Context.getResources().getString(R.string.downloading), m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("trackName")));
		m_TextView_DownloadingSong_ad.setText(String.format(m_CNT_Context.getResources().getString(R.string.downloading), m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("trackName")));

		m_PB_ProgressBarDownload.setProgress(0);
		m_PB_ProgressBarDownload.setMax(100);
		m_PB_ProgressBarDownload.refreshDrawableState();
		m_PB_ProgressBarDownload_ad.setProgress(0);
		m_PB_ProgressBarDownload_ad.setMax(100);
		m_PB_ProgressBarDownload_ad.refreshDrawableState();
		m_boolean_IsSongDownloaded = false;
		updateDownloadProgress(m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("downloadUrl"));
	}

	/**
	 * With ads on, stops the chat-head service, app playback and wheel ticks; in every case it
	 * pauses the preview and hides the current page's wheel and icons. The cover image then
	 * consumes touches and keeps the pager from intercepting them.
	 */
	private static void stopPreview()
	{

		if (!Common.g_adFreeMode)
		{
			Activity_Main.m_CNT_Context.stopService(Common.i_ChatHeadIntent);
			mApp.stopPlayingAndMyService();
			stopPlayPauseProgressWhell();
		}

		if (Activity_Tab_Store.m_MediaPlayer_MP != null)
		{
			if (Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
				Activity_Tab_Store.m_MediaPlayer_MP.pause();
		}

		View v1 = ViewPagerAdapterTrack.getView(m_ViewPager_VP.getCurrentItem());
		((ProgressWheel) v1.findViewById(R.id.progressBarTwo)).stopSpinning();
		((ProgressWheel) v1.findViewById(R.id.progressBarTwo)).resetCount();
		v1.findViewById(R.id.progressBarTwo).setVisibility(View.GONE);
		v1.findViewById(R.id.imageViewPlay).setVisibility(View.GONE);
		v1.findViewById(R.id.imageViewPause).setVisibility(View.GONE);
		v1.findViewById(R.id.image).setOnClickListener(null);
		v1.findViewById(R.id.image).setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction())
				{
					case MotionEvent.ACTION_UP:
					{

						v.performClick();
						break;
					}
				}
				return true;
			}
		});
	}

	/**
	 * For the entry at m_int_CurrentPosition it sets the licensor line, then picks the main label:
	 * a stored track gets play-now when its id is non-blank or it has video licence and fcyt, or
	 * else the save or free text; an unstored track gets the save or free text when licensed, or
	 * else request-download. Colours are applied afterwards on the pager's queue.
	 */
	void initColors()
	{
		mApp.dismissProgressDialog();
		String licensor;
		if (m_L_ListSongs.size() != 0)

		{
			licensor = m_L_ListSongs.get(m_int_CurrentPosition).get("rights");
			((TextView) ViewPagerAdapterTrack.getView(m_int_CurrentPosition).findViewById(R.id.genre)).setText(String.format(m_CNT_Context.getResources().getString(R.string.licensor), licensor));
			InfoTrack1 track = null;
			track = mApp.getDBAccessHelper().dbTrack.findProduct(m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("trackId"));
			if (track != null)
			{

				// A stored track with a non-blank id cannot be bought again, so the buy button
				// hides.
				if (!track.trackId.trim().equals(""))
					m_button_Price_BUY.setVisibility(View.GONE);

				if (track != null && ((track.trackId != null && !track.trackId.trim().isEmpty()) || (track.fcyt != null && !track.fcyt.trim().isEmpty() && track.trackVideoLicensed != null && track.trackVideoLicensed.equals("1"))))
				{
					m_Button_Download.setVisibility(View.VISIBLE);
					m_Button_Download.setText(m_CNT_Context.getResources().getString(R.string.play_song_now_));
				}
				else
				{
					m_Button_Download.setVisibility(View.VISIBLE);
					if (Common.g_adFreeMode)
						m_Button_Download.setText(m_CNT_Context.getResources().getString(R.string.save_song));
					else
						m_Button_Download.setText(m_CNT_Context.getResources().getString(R.string.download_for_free));
				}

			}
			else
			{
				m_button_Price_BUY.setVisibility(View.VISIBLE);

				// The && terms bind tighter, so this reads audio licensed OR (video licensed AND
				// non-blank fcyt); audio "0", video "1", fcyt "  " gives request-download.
				if ((m_L_ListSongs.get(m_int_CurrentPosition).get("audio_licensed") != null && m_L_ListSongs.get(m_int_CurrentPosition).get("audio_licensed").equals("1")) ||

				m_L_ListSongs.get(m_int_CurrentPosition).get("video_licensed") != null && m_L_ListSongs.get(m_int_CurrentPosition).get("video_licensed").equals("1") &&

				(m_L_ListSongs.get(m_int_CurrentPosition).get("fcyt") != null && (!m_L_ListSongs.get(m_int_CurrentPosition).get("fcyt").trim().isEmpty())))

				{

					m_Button_Download.setVisibility(View.VISIBLE);
					if (Common.g_adFreeMode)
						m_Button_Download.setText(m_CNT_Context.getResources().getString(R.string.save_song));
					else
						m_Button_Download.setText(m_CNT_Context.getResources().getString(R.string.download_for_free));

				}
				else
				{
					m_Button_Download.setVisibility(View.VISIBLE);
					m_Button_Download.setText(m_CNT_Context.getResources().getString(R.string.request_download));

				}
			}

			m_Button_Download.invalidate();
			// Posting to the pager runs the colour change after the current UI work.
			m_ViewPager_VP.post(new Runnable()
			{
				@Override
				public void run()
				{

					// Entry colours apply only in shake mode with a non-blank background value; a
					// stored value such as "1A2B3C" is parsed as "#1A2B3C", and a blank value
					// keeps that colour unchanged.
					if (Common.m_b_shake && (!m_L_ListSongs.get(m_int_CurrentPosition).get("FC_BACKGROUND_COLOR").trim().isEmpty()))
					{
						if (!m_L_ListSongs.get(m_int_CurrentPosition).get("FC_BACKGROUND_COLOR").trim().isEmpty())
							Common.FC_BACKGROUND_COLOR = Color.parseColor("#" + m_L_ListSongs.get(m_int_CurrentPosition).get("FC_BACKGROUND_COLOR"));
						if (!m_L_ListSongs.get(m_int_CurrentPosition).get("FC_DETAIL_COLOR").trim().isEmpty())
							Common.FC_DETAIL_COLOR = Color.parseColor("#" + m_L_ListSongs.get(m_int_CurrentPosition).get("FC_DETAIL_COLOR"));
						if (!m_L_ListSongs.get(m_int_CurrentPosition).get("FC_PRIMARY_COLOR").trim().isEmpty())
							Common.FC_PRIMARY_COLOR = Color.parseColor("#" + m_L_ListSongs.get(m_int_CurrentPosition).get("FC_PRIMARY_COLOR"));
						if (!m_L_ListSongs.get(m_int_CurrentPosition).get("FC_SECONDARY_COLOR").trim().isEmpty())
							Common.FC_SECONDARY_COLOR = Color.parseColor("#" + m_L_ListSongs.get(m_int_CurrentPosition).get("FC_SECONDARY_COLOR"));
					}
					else
						mApp.getDBAccessHelper().dbColors.getDefaultColor();
					updateSavedColor();
				}
			});

		}
	}

	/**
	 * Picks the entry's colours or the defaults, as initColors does, without animating, checking
	 * first that the position is inside the list, then refreshes the title bar.
	 */
	public static void backColors()
	{
		if (m_L_ListSongs != null)
		{

			if (Common.m_b_shake && (m_L_ListSongs.size() > m_int_CurrentPosition) && (!m_L_ListSongs.get(m_int_CurrentPosition).get("FC_BACKGROUND_COLOR").trim().isEmpty()))
			{
				if (!m_L_ListSongs.get(m_int_CurrentPosition).get("FC_BACKGROUND_COLOR").trim().isEmpty())
					Common.FC_BACKGROUND_COLOR = Color.parseColor("#" + m_L_ListSongs.get(m_int_CurrentPosition).get("FC_BACKGROUND_COLOR"));
				if (!m_L_ListSongs.get(m_int_CurrentPosition).get("FC_DETAIL_COLOR").trim().isEmpty())
					Common.FC_DETAIL_COLOR = Color.parseColor("#" + m_L_ListSongs.get(m_int_CurrentPosition).get("FC_DETAIL_COLOR"));
				if (!m_L_ListSongs.get(m_int_CurrentPosition).get("FC_PRIMARY_COLOR").trim().isEmpty())
					Common.FC_PRIMARY_COLOR = Color.parseColor("#" + m_L_ListSongs.get(m_int_CurrentPosition).get("FC_PRIMARY_COLOR"));
				if (!m_L_ListSongs.get(m_int_CurrentPosition).get("FC_SECONDARY_COLOR").trim().isEmpty())
					Common.FC_SECONDARY_COLOR = Color.parseColor("#" + m_L_ListSongs.get(m_int_CurrentPosition).get("FC_SECONDARY_COLOR"));
			}
			else
				mApp.getDBAccessHelper().dbColors.getDefaultColor();

		}
		mApp.updateSherlockTop(true, m_CNT_Context.getResources().getString(R.string.title_preview), "");
	}

	/**
	 * Animates the screen from the previous colours, the _O fields, to the current ones, tints the
	 * progress drawables and the explicit badge, then copies the current colours into the _O
	 * fields so the next call starts from here. Equal old and new values show no visible change;
	 * any exception is printed and the progress dialog is still dismissed.
	 */
	public void updateSavedColor()
	{
		try
		{

			ColorAnimationBackground(m_LV_TopSongsList, Common.FC_BACKGROUND_COLOR_O, Common.FC_BACKGROUND_COLOR);
			ColorAnimationBackground(m_RelativeLayout_Background, Common.FC_BACKGROUND_COLOR_O, Common.FC_BACKGROUND_COLOR);
			ColorAnimationBackground(m_ViewPager_VP, Common.FC_BACKGROUND_COLOR_O, Common.FC_BACKGROUND_COLOR);
			ColorAnimationText(m_button_Price_BUY, Common.FC_SECONDARY_COLOR_O, Common.FC_SECONDARY_COLOR);
			ColorAnimationBackground(m_button_Price_BUY, Common.FC_BACKGROUND_COLOR_O, Common.FC_BACKGROUND_COLOR);

			ColorAnimationText(m_Button_Download, Common.FC_BACKGROUND_COLOR_O, Common.FC_BACKGROUND_COLOR);

			m_Button_Play.setTextColor(Common.FC_BACKGROUND_COLOR);

			ColorAnimationBackground(m_Button_Download, Common.FC_SECONDARY_COLOR_O, Common.FC_SECONDARY_COLOR);

			m_Button_Play.setBackgroundColor(Common.FC_SECONDARY_COLOR);

			m_LV_TopSongsList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
			// The list divider is a fixed grey gradient one pixel high, whatever the theme.
			int[] colors = { Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0") };
			m_LV_TopSongsList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
			m_LV_TopSongsList.setDividerHeight(1);
			m_LV_TopSongsList.invalidate();
			m_RelativeLayout_ProgressView1.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
			m_RelativeLayout_ProgressView.setBackgroundColor(Common.FC_PRIMARY_COLOR);

			Drawable myProgress1_ad = ContextCompat.getDrawable(m_CNT_Context, R.drawable.progress_horizontal_shape);
			if (myProgress1_ad != null)
				myProgress1_ad.setColorFilter(mApp.getColorFilter(Color.WHITE));
			m_RelativeLayout_ProgressView_ad.setBackground(myProgress1_ad);

			m_TextView_DownloadingSong.setTextColor(Common.FC_BACKGROUND_COLOR);
			m_TextView_DownloadingSong_ad.setTextColor(Color.GRAY);
			Drawable myProgress = ContextCompat.getDrawable(m_CNT_Context, R.drawable.progress_horizontal);
			if (myProgress != null)
				myProgress.setColorFilter(mApp.getColorFilter(Common.FC_SECONDARY_COLOR));
			m_PB_ProgressBarDownload.setProgressDrawable(myProgress);
			Drawable myProgress_ad = ContextCompat.getDrawable(m_CNT_Context, R.drawable.progress_horizontal);
			if (myProgress_ad != null)
				myProgress_ad.setColorFilter(mApp.getColorFilter(Color.WHITE));
			m_PB_ProgressBarDownload_ad.setProgressDrawable(myProgress_ad);

			ColorAnimationBackground(m_TV_TopDownlaods, Common.FC_DETAIL_COLOR_O, Common.FC_DETAIL_COLOR);
			// The default theme colours texts with the primary colour; other themes use the
			// background or detail colour.
			if (Common.isDefaultTheme)
				ColorAnimationText(m_TV_TopDownlaods, Common.FC_PRIMARY_COLOR_O, Common.FC_PRIMARY_COLOR);
			else
				ColorAnimationText(m_TV_TopDownlaods, Common.FC_BACKGROUND_COLOR_O, Common.FC_BACKGROUND_COLOR);
			View v1 = ViewPagerAdapterTrack.getView(m_int_CurrentPosition);

			ColorAnimationText(((TextView) v1.findViewById(R.id.title)), Common.FC_PRIMARY_COLOR_O, Common.FC_PRIMARY_COLOR);
			ColorAnimationText(((TextView) v1.findViewById(R.id.artist)), Common.FC_SECONDARY_COLOR_O, Common.FC_SECONDARY_COLOR);

			ColorAnimationText(((TextView) v1.findViewById(R.id.collection)), Common.FC_SECONDARY_COLOR_O, Common.FC_SECONDARY_COLOR);
			if (Common.isDefaultTheme)
			{
				ColorAnimationText(((TextView) v1.findViewById(R.id.released)), Common.FC_PRIMARY_COLOR_O, Common.FC_PRIMARY_COLOR);
				ColorAnimationText(((TextView) v1.findViewById(R.id.genre)), Common.FC_PRIMARY_COLOR_O, Common.FC_PRIMARY_COLOR);
			}
			else
			{
				ColorAnimationText(((TextView) v1.findViewById(R.id.released)), Common.FC_DETAIL_COLOR_O, Common.FC_DETAIL_COLOR);
				ColorAnimationText(((TextView) v1.findViewById(R.id.genre)), Common.FC_DETAIL_COLOR_O, Common.FC_DETAIL_COLOR);
			}
			ColorAnimationText(((TextView) v1.findViewById(R.id.explicity)), Common.FC_PRIMARY_COLOR_O, Common.FC_PRIMARY_COLOR);

			Drawable myb = ContextCompat.getDrawable(m_CNT_Context, R.drawable.button_green);
			if (myb != null)
				myb.setColorFilter(mApp.getColorFilter(Common.FC_PRIMARY_COLOR));
			v1.findViewById(R.id.explicity).setBackground(myb);
			Common.FC_BACKGROUND_COLOR_O = Common.FC_BACKGROUND_COLOR;
			Common.FC_DETAIL_COLOR_O = Common.FC_DETAIL_COLOR;
			Common.FC_PRIMARY_COLOR_O = Common.FC_PRIMARY_COLOR;
			Common.FC_SECONDARY_COLOR_O = Common.FC_SECONDARY_COLOR;
			mApp.updateSherlockTop(true, m_CNT_Context.getResources().getString(R.string.title_preview), "");
		}
		catch (Exception e)
		{

			e.printStackTrace();
		}
		mApp.dismissProgressDialog();
	}

	/**
	 * Logs the request for analytics, then shows an informational dialog whose only button closes
	 * it.
	 */
	public void requestDownloadWindow()
	{
		mApp.Mixpanel_Analytics_Track_Action("Track Requested", m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("trackName"), m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("collectionName"), m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("artistName"), m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("trackId"), m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("rights"), m_L_ListSongs.get(m_ViewPager_VP.getCurrentItem()).get("primaryGenreName"), 0L, "NONE", "0");
		mApp.dismissProgressDialog();
		new QustomDialogBuilder(m_CNT_Context).setCancelable(false).setTitle(m_CNT_Context.getResources().getString(R.string.request_download)).setMessage(m_CNT_Context.getResources().getString(R.string.download_for_request_message)).setNeutralButton("Ok", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface arg0, int arg1)
			{

			}
		}).show();

	}

	/**
	 * Posts m_Runnable_DownloadTrack, which reads the download details from the current list
	 * entry.
	 */
	public static void updateDownloadProgress(String m_String_SongDownloadLink)
	{
		m_Handler_DownloadTrack.post(m_Runnable_DownloadTrack);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// The preview keeps playing on stop while Common.isCheckinViewVisible is set.
		if (!Common.isCheckinViewVisible)
		{
			if (Activity_Tab_Store.m_MediaPlayer_MP != null)
			{
				if (Activity_Tab_Store.m_MediaPlayer_MP.isPlaying())
					Activity_Tab_Store.m_MediaPlayer_MP.pause();
			}
		}
		// The theme flag is reread from preferences, with the default theme when none is saved.
		Common.isDefaultTheme = mApp.mSharedPreferences.getBoolean("DefaultTheme", true);

	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Shake mode forces the non-default theme while the preview is shown.
		if (Common.m_b_shake)
		{
			Common.isDefaultTheme = false;
		}

	}

	@Override
	public void onDestroy()
	{
		// destroy runs before the superclass tears the fragment down.
		destroy();
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		// Whole seconds on screen; entering 95,400 ms earlier logs 95, and a visit under one
		// second is not logged.
		int duration = (int) ((System.currentTimeMillis() - m_enter_time) / (1000));
		if (m_enter_time > 0 && duration > 0)
		{
			mApp.Mixpanel_Analytics("Preview View", "None Mode", duration);

		}
		if (!Common.g_adFreeMode)
		{
			if (mApp.mVideoPlayerController != null)
				mApp.mVideoPlayerController.pause();
		}
		// Default colours are restored for the screens shown after this one.
		mApp.getDBAccessHelper().dbColors.getDefaultColor();

		super.onPause();

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Colours are chosen first, then animated from the previous ones, and the visit timer
		// restarts.
		backColors();
		updateSavedColor();
		mApp.updateSherlockTop(true, Activity_Main.m_CNT_Context.getResources().getString(R.string.title_preview), "");
		m_enter_time = System.currentTimeMillis();
		if (!Common.g_adFreeMode)
		{
			if (mApp.mVideoPlayerController != null)
			{

				mApp.mVideoPlayerController.resume();

			}
			if (m_AdView_AdMobLargeBannerLarge != null)
				m_AdView_AdMobLargeBannerLarge.resume();

		}

	}

	/**
	 * Saves the current four colours under the artist's name as decimal strings, so 0xFF000000 is
	 * stored as "-16777216", then saves the non-default theme choice and, if attached, sets the
	 * settings title.
	 */
	@Override
	public void shakingStarted()
	{
		HashMap<String, String> color = new HashMap<String, String>();

		color.put("column_name", m_L_ListSongs.get(m_int_CurrentPosition).get("artistName"));
		color.put("column_background", "" + Common.FC_BACKGROUND_COLOR);
		color.put("column_primary", "" + Common.FC_PRIMARY_COLOR);
		color.put("column_secondary", "" + Common.FC_SECONDARY_COLOR);
		color.put("column_detail", "" + Common.FC_DETAIL_COLOR);
		mApp.getDBAccessHelper().dbColors.putColor(color);
		Common.isDefaultTheme = false;
		mApp.mSharedPreferences.edit().putBoolean("DefaultTheme", Common.isDefaultTheme).apply();
		if (isAdded())
			mApp.updateSherlockTop(true, getResources().getString(R.string.title_settings), "");
	}

	@Override
	public void shakingStopped()
	{}

	/**
	 * Keeps the pager's swipes from being taken by its parent and refreshes the screen for each
	 * newly selected page.
	 */
	class PagerOnTouchListener extends ViewPager.SimpleOnPageChangeListener
	{
		private PagerOnTouchListener()
		{}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			// Called on every scroll step, so the parent cannot take over a swipe halfway through.
			m_ViewPager_VP.getParent().requestDisallowInterceptTouchEvent(true);

		}

		@Override
		public void onPageSelected(int position)
		{
			// Online, it resets the controls to the download layout, records the new position,
			// relabels and recolours, restarts the stream if a preview was playing and refreshes
			// the top songs; offline it pops the preview and warns.
			if (mApp.internetON())
			{
				m_Button_Download.setVisibility(View.INVISIBLE);
				m_Button_Download.setOnClickListener(downloadListener);
				m_LinearLayout_Buttons_Download.setVisibility(View.VISIBLE);
				m_RelativeLayout_ProgressView1.setVisibility(View.GONE);
				m_RelativeLayout_ProgressView_ad.setVisibility(View.GONE);
				m_LinearLayout_Buttons_Play.setVisibility(View.GONE);
				m_int_CurrentPosition = position;
				// the preview rebuilt on coming back to it (as from a nested one) opens on the page it showed
				getArguments().putInt("position", position);
				initColors();

				if (m_boolean_IsPreviewPlaying)
				{
					loadStream(position);
				}
				TopSongsChartInitAsync();
			}
			else
			{
				closePreviewFragment();
				mApp.NoInternetWarning();
			}
		}
	}

	/**
	 * Removes a page and selects the page now at its index, or the one before when the last page
	 * went; removing index 4 of 5 leaves 4 pages and selects index 3.
	 */
	public void removeView(View defunctPage)
	{
		int pageIndex = m_ViewPagerAdapter_VPA.removeView(m_ViewPager_VP, defunctPage);
		if (pageIndex == m_ViewPagerAdapter_VPA.getCount())

			pageIndex--;

		m_ViewPager_VP.setCurrentItem(pageIndex);

	}
}
