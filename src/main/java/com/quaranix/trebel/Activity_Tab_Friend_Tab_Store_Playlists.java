/*
 * Shows a preview of a friend's playlist and downloads its tracks into a local playlist one at a
 * time. onCreateView inflates the screen, builds a single pager page with an artwork collage, and
 * ReleaseItemsChartAsync fetches the track list and sets the download button label from what the
 * local track database already holds. A download goes downloadSong → download_started →
 * updateDownloadProgress (a worker-thread URL probe) → m_Runnable_DownloadTrack, which hands the
 * file to FileDownloadTask; download_next_song moves the cursor m_int_CurrentDownloadSong forward
 * and calls downloadSong again until the list ends. Nearly all state is static and is read by the
 * static methods, so onCreateView must run first to assign the views they use. Ad mode switches
 * between a small banner refreshed every 30 seconds, a large banner, and a video area shown during
 * downloads.
 */
package com.quaranix.trebel;

import static com.quaranix.trebel.utils.player.Utils.Common.*;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.quaranix.trebel.utils.DownloadInfo;
import com.quaranix.trebel.utils.FileDownloadTask;
import com.quaranix.trebel.utils.MediaItem;
import com.quaranix.trebel.utils.QustomDialogBuilder;
import com.quaranix.trebel.utils.ThreadControl;
import com.quaranix.trebel.utils.VideoAdPlayer.VideoPlayerWithAdPlayback;
import com.quaranix.trebel.utils.database.DatabaseTrackFile;
import com.quaranix.trebel.utils.database.InfoTrack1;
import com.quaranix.trebel.utils.listadapters.LazyAdapterTopSongs_List;
import com.quaranix.trebel.utils.listadapters.LoadMoreListView;
import com.quaranix.trebel.utils.listadapters.ViewPagerAdapterPlaylists;
import com.quaranix.trebel.utils.player.CreatePlaylist;
import com.quaranix.trebel.utils.player.Utils.Common;
import com.quaranix.trebel.utils.player.Utils.Common.Defs;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment whose members are mostly static, so the views, track list and download cursor belong to
 * the class rather than to one instance, and other classes reach them directly through the public
 * fields and methods.
 */
public class Activity_Tab_Friend_Tab_Store_Playlists extends Fragment implements Defs, OnCreateContextMenuListener {

	/**
	 * The application object, cast to Common in onCreateView; it is still null before that, so ad
	 * and download callbacks rely on onCreateView having run.
	 */
	static Common mApp;
	/**
	 * The hosting activity, set in onCreateView; many methods cast it to Activity or
	 * FragmentActivity, so the host must be a FragmentActivity.
	 */
	private static Context m_CNT_Context;

	private static LinearLayout m_LinearLayout_BannerLayout;
	private static PublisherAdView m_AdView_AdMobLargeBannerLarge;
	private static LinearLayout m_LinearLayout_Buttons_Download;
	private static LinearLayout m_LinearLayout_Buttons_Play;
	private static RelativeLayout m_RelativeLayout_ProgressView;
	public static RelativeLayout m_RelativeLayout_ProgressView_ad;
	private static LinearLayout m_RelativeLayout_ProgressView1;
	private static TextView m_TextView_DownloadingSong;
	private static TextView m_TextView_DownloadingSong_ad;
	/**
	 * Position and list type read from the "position" and "listType" arguments; the row click
	 * listener overwrites them with the tapped row and list type 4 before it opens the next
	 * fragment.
	 */
	public static int g_i_position;
	public static int g_i_list_type;

	public static ViewPager m_ViewPager_VP = null;
	public static ViewPagerAdapterPlaylists m_ViewPagerAdapter_VPA = null;
	/**
	 * Track rows as string maps with keys such as "trackId", "trackName", "artistName",
	 * "artworkUrl100", "audio_licensed" and "fcyt"; download_started adds "downloadUrl". The first
	 * page response replaces the list, load-more appends to it, and onCreateView clears it.
	 */
	public static List<HashMap<String, String>> m_L_ListNewReleasesSongsItems;
	/**
	 * Copied from g_i_position in onCreateView and used as the pager's starting item.
	 */
	public static int m_int_List_CurrentPosition = 0;
	public static LoadMoreListView m_ListView_ReleaseSongsListView;
	public static int m_int_ListType = -1;

	/**
	 * Index of the track now being downloaded. onStart, destroy and a pager page change reset it
	 * to 0, and download_next_song advances it; every download step reads the list at this index,
	 * so it must stay below the list size.
	 */
	public static int m_int_CurrentDownloadSong = 0;
	/**
	 * Pause, resume and cancel handle for the running download and video; m_Runnable_DownloadTrack
	 * replaces it with a new instance once it has been cancelled.
	 */
	public static ThreadControl m_TC_ThreadControl = new ThreadControl();
	/**
	 * True while no track is in flight. download_started sets it to false just before the URL
	 * probe, and download_next_song, deleteUnloadedContent and the response handler set it back to
	 * true; the back handling picks between the confirmation dialog and a direct close from this
	 * flag.
	 */
	public static boolean m_boolean_IsSongDownloaded = true;
	public static boolean m_boolean_IsPreviewPlaying = false;

	private static ProgressBar m_PB_ProgressBarDownload;
	private static ProgressBar m_PB_ProgressBarDownload_ad;
	public static LinearLayout m_LinearLayout_Upper;
	public static RelativeLayout m_RelativeLayout_lower;
	public static LinearLayout m_LinearLayout_VideoLayout;

	public static Button m_button_Price_BUY;
	public static Button m_Button_Download;
	public static Button m_Button_Download_ad;
	public static String m_st_playlistId;
	public static String m_st_playlistName;

	// Video
	public static VideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback;
	public static View playPauseToggle;
	public static RelativeLayout mDFPVideoLayout;

	static LazyAdapterTopSongs_List m_ListView_ReleaseSongsListViewAdapter;

	/**
	 * Page of the friend's track list to request; the first request uses 1 and each load-more
	 * pre-increments it, so the second request asks for page 2.
	 */
	public static int m_int_TopSongsPageLoadNumber = 1;

	public static PublisherAdView adView;
	static LinearLayout smallAdv;
	/**
	 * Runs mUpdateAdTask; updateAd and several download steps remove its pending callbacks to stop
	 * banner refreshes.
	 */
	public static Handler UpdateAd = new Handler();
	/**
	 * Receives m_Runnable_DownloadTrack from the probe thread, so the download task is created and
	 * started on the handler's thread rather than on the probe thread.
	 */
	private static Handler m_Handler_DownloadTrack = new Handler();

	static RelativeLayout layout;
	/**
	 * Reloads the small banner and then reposts itself 30 seconds later whenever ad-free mode is
	 * off, so one post keeps the cycle going until its callbacks are removed.
	 */
	static Runnable mUpdateAdTask = new Runnable() {
		public void run() {

			// A reload happens only when the top of the iCurrentActivity stack holds 20, the same
			// value passed to Common.loadVideo for this screen, and the activity is visible.
			if (iCurrentActivity.size() > 0) {
				if ((int) iCurrentActivity.peek() == 20 && activityVisible) {
					if (internetON()) {
						if (Activity_Main.m_AD_Request != null
								&& adView != null) {
							adView.loadAd(Activity_Main.m_AD_Request);

						}
					} else {
						// Offline, the pending copies are removed, but the repost below still runs
						// when ad-free mode is off, so the check repeats every 30 seconds.
						if (adView != null)
							UpdateAd.removeCallbacks(mUpdateAdTask);
					}
				}
			}
			if (!Common.g_adFreeMode) {
				UpdateAd.postDelayed(this, 30000);
			}
		}
	};

	/**
	 * Removing first leaves at most one scheduled copy of the task, then posting runs it at once;
	 * calling this repeatedly does not stack refresh cycles.
	 */
	public static void updateAd() {
		UpdateAd.removeCallbacks(mUpdateAdTask);

		UpdateAd.post(mUpdateAdTask);
	}

	/**
	 * Lays out the ad-supported screen according to download state: idle shows the track list and
	 * a fresh small banner from prepareAd, while a running download shows the lower video area
	 * instead. It reads m_RelativeLayout_lower, the list and smallAdv with no null checks, so it
	 * must run after onCreateView has assigned them.
	 */
	public static void turn_on_ad_mode() {
		if (m_Button_Download != null) {
			m_Button_Download.setText(m_CNT_Context.getResources().getString(
					R.string.download_playlist));
			m_Button_Download.invalidate();
		}
		if (m_boolean_IsSongDownloaded) {
			m_RelativeLayout_lower.setVisibility(View.GONE);
			m_ListView_ReleaseSongsListView.setVisibility(View.VISIBLE);
			smallAdv.setVisibility(View.VISIBLE);
			prepareAd();
		} else {
			m_RelativeLayout_lower.setVisibility(View.VISIBLE);
			m_ListView_ReleaseSongsListView.setVisibility(View.GONE);
			smallAdv.setVisibility(View.GONE);
			// The video is loaded only when a controller exists and its ad has not started, so a
			// playing video ad is not restarted.
			if (mApp.mVideoPlayerController != null )
            if (!mApp.mVideoPlayerController.mIsAdStarted) {
				Common.loadVideo(m_CNT_Context, mVideoPlayerWithAdPlayback,
						playPauseToggle, m_TC_ThreadControl, 20);
			}
		}
	}

	/**
	 * Lays out the ad-free screen: the list shows and both the video area and small banner hide.
	 * The label goes back to download_playlist unless it currently reads request_download or
	 * playlist_downloaded, so a finished or pending state survives the switch; the activity is
	 * also locked to portrait.
	 */
	public static void turn_off_ad_mode() {
		if (m_Button_Download != null) {
			if (!m_Button_Download
					.getText()
					.toString()
					.equals(m_CNT_Context.getResources().getString(
							R.string.request_download))
					&& !m_Button_Download
							.getText()
							.toString()
							.equals(m_CNT_Context.getResources().getString(
									R.string.playlist_downloaded))) {
				m_Button_Download
						.setText(m_CNT_Context.getResources().getString(
								R.string.download_playlist));
			}
			m_Button_Download.invalidate();
			((Activity) m_CNT_Context)
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (m_RelativeLayout_lower != null) {
			m_RelativeLayout_lower.setVisibility(View.GONE);
			m_ListView_ReleaseSongsListView.setVisibility(View.VISIBLE);
			smallAdv.setVisibility(View.GONE);
		}
	}

	/**
	 * Cleared while a download is starting so back navigation is ignored; closePreviewFragment and
	 * onOptionsItemSelected_ do nothing while it is false.
	 */
	private static boolean m_can_click_back = true;

	/**
	 * Leaves this screen by popping the fragment back stack of Activity_Main's context and the
	 * iCurrentActivity stack, then refreshes the title on the UI thread when online. Returns
	 * whether it acted, which is false while m_can_click_back is cleared.
	 */
	public static boolean closePreviewFragment() {

		if (m_can_click_back) {
			if (((FragmentActivity) Activity_Main.m_CNT_Context)
					.getSupportFragmentManager() != null) {
				((FragmentActivity) Activity_Main.m_CNT_Context)
						.getSupportFragmentManager().popBackStack();
			}
			// The size check keeps pop from running on an empty stack.
			if (iCurrentActivity.size() > 0) {
				iCurrentActivity.pop();
			}

			if (internetON()) {
				((Activity) Activity_Main.m_CNT_Context)
						.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Activity_Main.setTitle();
							}
						});
			}

		}
		return m_can_click_back;
	}

	/**
	 * Plays the local playlist by building a SQL filter from its song ids. For ids {12, 34} the
	 * loop gives "12, 34, ", the substring trims the last two characters to "12, 34", and the
	 * filter becomes " AND  Lib._id IN (12, 34) ". A null or empty id array starts nothing, and a
	 * running video ad is paused after playback starts.
	 */
	private static void play_selection() {

		long[] list = mApp.getDBAccessHelper().dbPlaylistsMembers
				.getAllSongsIdByPlaylistName(m_st_playlistName);
		if (list != null && list.length > 0) {
			String tmp = "";
			for (int i = 0; i < list.length; i++) {
				tmp += list[i] + ", ";
			}
			// The length check above guarantees at least one entry, so the string always ends with
			// the ", " being removed.
			tmp = tmp.substring(0, tmp.length() - 2);
			tmp = " AND  Lib._id IN (" + tmp + ") ";

			mApp.getPlaybackKickstarter().initPlayback(m_CNT_Context,
					tmp.toString(), 0, 0, true, false);
			// Cleared after playback is started from this screen.
			sufflePlaySelected = false;
			if (mApp.mVideoPlayerController != null ) {
				mApp.mVideoPlayerController
						.pause();
			}
		}
	}

	/**
	 * Back handling for this screen. During a download it pauses the thread control and asks for
	 * confirmation: Exit stops the ad refresh, blocks further chaining and deletes the partial
	 * track, while Cancel resumes. With no download in flight it closes directly.
	 */
	public static void onOptionsItemSelected_() {
		m_boolean_IsPreviewPlaying = false;
		if (m_can_click_back) {
			if (!m_boolean_IsSongDownloaded) {
				m_TC_ThreadControl.pause();

				new QustomDialogBuilder(m_CNT_Context)
						.setCancelable(false)
						.setTitle(
								m_CNT_Context.getResources().getString(
										R.string.warning))
						.setMessage(
								m_CNT_Context.getResources().getString(
										R.string.cancell_download))
						.setPositiveButton(
								m_CNT_Context.getResources().getString(
										R.string.exit),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										m_TC_ThreadControl.pause();
										if (!m_boolean_IsSongDownloaded) {
											UpdateAd.removeCallbacks(mUpdateAdTask);
											// Clearing this makes downloadSong and
											// updateDownloadProgress no-ops, so no next track
											// starts; only onCreateView sets it back to true.
											m_canDownloadNextSong = false;
											deleteUnloadedContent();
										} else {
											onBackPressed();
											closePreviewFragment();
										}
									}
								})
						.setNegativeButton(
								m_CNT_Context.getResources().getString(
										R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {
										m_TC_ThreadControl.resume();
									}
								}).show();

			} else {
				closePreviewFragment();
				onBackPressed();
			}
		}
	}

	/**
	 * Leaves the screen without a dialog. It dismisses any progress dialog, removes the partial
	 * track when a download is in flight and otherwise closes; unlike the Exit button it leaves
	 * m_canDownloadNextSong unchanged.
	 */
	public static void forceBack() {
		mApp.dismissProgressDialog();
		if (!m_boolean_IsSongDownloaded) {
			UpdateAd.removeCallbacks(mUpdateAdTask);

			deleteUnloadedContent();
			onBackPressed();
		} else {
			closePreviewFragment();
			onBackPressed();
		}
	}

	/**
	 * Removes the track at the current cursor after cancelling the thread control: first from the
	 * per-track database returned by DatabaseTrackFile.getHelper, then from the main track table.
	 * It then closes the screen, closes the per-track handle and marks nothing as in flight. The
	 * list must hold an entry at m_int_CurrentDownloadSong, or the get calls throw.
	 */
	public static void deleteUnloadedContent() {
		m_TC_ThreadControl.cancel();
		DatabaseTrackFile m_DB_TrackDBHandler = DatabaseTrackFile.getHelper(
				m_CNT_Context,
				m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong)
						.get("trackId"));
		m_DB_TrackDBHandler.deleteProduct(
				m_CNT_Context,
				m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong)
						.get("trackId"));

		Activity_Main.mApp
				.getDBAccessHelper()
				.dbTrack
				.deleteProduct(
						m_L_ListNewReleasesSongsItems.get(
								m_int_CurrentDownloadSong).get("trackId"));
		// closePreviewFragment does nothing while m_can_click_back is false, so the screen stays
		// open in that case even though the data is removed.
		closePreviewFragment();
		m_DB_TrackDBHandler.close();
		m_boolean_IsSongDownloaded = true;

	}

	public static void onBackPressed() {

	}

	/**
	 * A new ad view is created and added to smallAdv on every call, in place of the one added
	 * before. Its pixel size is the banner
	 * dp size times g_fDensity, so 320x50 dp at density 2.0 gives 640x100.
	 */
	public static void prepareAd() {
		if (!Common.g_adFreeMode) {
			// Falls back to the inflated layout when smallAdv has not been looked up yet, so
			// layout must already be set.
			if (smallAdv == null) {
				smallAdv = (LinearLayout) layout.findViewById(R.id.SmallAd);
			}
			smallAdv.setVisibility(View.VISIBLE);
			// The old banner is detached and destroyed only when it still sits in smallAdv, which
			// keeps one banner in that container across repeated calls.
			if (adView != null && adView.getParent() == smallAdv) {
				smallAdv.removeView(adView);
				adView.destroy();
			}
			adView = new PublisherAdView(m_CNT_Context);

			adView.setAdSizes(AdSize.BANNER);

			adView.setAdUnitId(m_CNT_Context.getString(R.string.dfp_banner_unit_id));

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					Math.round(AdSize.BANNER.getWidth()
							* Common.g_fDensity), Math.round(AdSize.BANNER
							.getHeight() * Common.g_fDensity));
			adView.setLayoutParams(params);
			adView.setBackgroundResource(R.drawable.banner);

			// Rewards coins for banner events; each amount is g_dollarInCoins times a cost,
			// truncated by the int cast, so 100 coins per dollar and a cost of 0.019 give (int)
			// 1.9 = 1 coin.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// Coins for a load are added only when both bonus dialogs exist and neither is
					// showing; if either dialog is null, nothing is credited.
					if (Common.g_bonus100Dialog != null
							&& !Common.g_bonus100Dialog.isShowing()) {
						if (Common.g_bonus1300Dialog != null
								&& !Common.g_bonus1300Dialog.isShowing()) {
							mApp.AddPurchasedCoins(
									(int) (Common.g_dollarInCoins * Common.g_bannerSmallCost),
									false);
							mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Small Banner",
									(int) (Common.g_dollarInCoins * Common.g_bannerSmallCost));
						}
					}
				}

				@Override
				public void onAdClosed() {
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
				}

				// A click on the banner credits coins with no dialog check.
				@Override
				public void onAdOpened() {
					mApp.AddPurchasedCoins(
							(int) (Common.g_dollarInCoins * Common.g_clickToWebCost),
							false);
					mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Small clicks",
							(int) (Common.g_dollarInCoins * Common.g_clickToWebCost));
				}

				@Override
				public void onAdLeftApplication() {
					// Pauses the view held in adView at that moment, and onResume resumes it. This
					// may be a newer banner if prepareAd has run again since.
					adView.pause();
				}
			});
			// The new banner is added even when an old one was not removed because it had another
			// parent.
			smallAdv.addView(adView);

		}
	}

	/**
	 * Handles the result of the CreatePlaylist screen, opened with request code 4 by
	 * download_button_pressed. On RESULT_OK with data it parses the "playlistId" extra as the
	 * local playlist id and starts downloading; Integer.valueOf throws NumberFormatException if
	 * the extra is not numeric. On any other result it unlocks the drawer and re-enables back.
	 */
	public static void onActivityResult_(int requestCode, int resultCode,
			Intent intent) {
		switch (requestCode) {
		case 4:
			if (resultCode == Activity.RESULT_OK) {
				if (intent != null) {
					mFriendPlaylistId = Integer.valueOf(intent
							.getStringExtra("playlistId"));
					download_started();
				}
				// RESULT_OK with a null intent does nothing and breaks here, leaving back
				// disabled.
				break;
			} else {

				Activity_Main.mDrawerLayout
						.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				m_can_click_back = true;
			}
			break;
		}
	}

	/**
	 * Starts or continues the download chain for the track at the cursor, and download_next_song
	 * calls it again for each next track. It first hides the small banner and stops its refresh,
	 * or builds the banner when smallAdv was never found. Offline it closes the screen and warns;
	 * on a non-Wi-Fi connection it warns but continues.
	 */
	public static void downloadSong() {

		if (!Common.g_adFreeMode) {
			if (smallAdv != null) {
				UpdateAd.removeCallbacks(mUpdateAdTask);
				smallAdv.setVisibility(View.GONE);
			} else
				prepareAd();
		}
		if (m_canDownloadNextSong) {
			if (internetON()) {
				if (!mApp.isWIFIOn()) {
					mApp.NoWIFIConnection();
				}
				// An empty track list stops here, before back is disabled.
				if (m_L_ListNewReleasesSongsItems.size() == 0)
					return;

				// Back stays blocked until download_started, onActivityResult_ or the end of the
				// list re-enables it.
				m_can_click_back = false;
				if (m_CNT_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					((Activity) m_CNT_Context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mApp.updateSherlockTop(
									true,
									m_CNT_Context.getResources().getString(
											R.string.title_download), "");
						}
					});
				}
				// The lookup returns the local playlist id for this friend's playlist or a
				// negative value; a non-negative id skips the create step.
				mFriendPlaylistId = mApp.getDBAccessHelper().dbPlaylists
						.isFriendPlaylistExcist(m_st_playlistId);
				// Only the initial value -100 opens the create screen in download_button_pressed;
				// any other negative id falls through both paths with no effect.
				if (mFriendPlaylistId < 0) {
					download_button_pressed();
				} else {
					download_started();
				}
			} else {
				closePreviewFragment();
				mApp.NoInternetWarning();
			}
		}
	}

	/**
	 * Opens CreatePlaylist with the playlist name and remote id under request code 4, whose result
	 * is handled by onActivityResult_; it acts only while mFriendPlaylistId still holds -100.
	 */
	private static void download_button_pressed() {
		if (mFriendPlaylistId == -100) {
			
			Intent intent = new Intent(m_CNT_Context, CreatePlaylist.class);
			intent.putExtra("PLAYLIST_NAME", m_st_playlistName);
			intent.putExtra("PLAYLIST_ID", m_st_playlistId);
			((FragmentActivity) m_CNT_Context).startActivityForResult(intent, 4);
		}
	}

	/**
	 * Starts the track at the cursor once a local playlist id exists. A track already in the local
	 * table is only added to the playlist and the chain moves on. Otherwise a thread posts to the
	 * UI thread, which locks the screen into download layout, fetches the track's download URL and
	 * hands it to updateDownloadProgress.
	 */
	private static void download_started() {
		if (mFriendPlaylistId >= 0) {
			m_boolean_IsPreviewPlaying = false;
			final InfoTrack1 track = Activity_Main.mApp.getDBAccessHelper().dbTrack
					.findProduct(m_L_ListNewReleasesSongsItems.get(
							m_int_CurrentDownloadSong).get("trackId"));
			// No local record means the track still has to be downloaded.
			if (track == null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						((Activity) m_CNT_Context).runOnUiThread(new Runnable() {
							@Override
							public void run() {

								// Work continues only when the label reads download_playlist or
								// get_next_track. Any other label returns here; if it reads
								// playlist_downloaded, the playlist is marked done and played
								// first.
								if (!m_Button_Download.getText().equals(
										m_CNT_Context.getResources().getString(
												R.string.download_playlist))
										&& !m_Button_Download
										.getText()
										.equals(m_CNT_Context
												.getResources()
												.getString(
														R.string.download_playlist))
										&& !m_Button_Download
										.getText()
										.equals(m_CNT_Context
												.getResources()
												.getString(
														R.string.get_next_track))) {
									if (m_Button_Download.getText().equals(
											m_CNT_Context.getResources().getString(
													R.string.playlist_downloaded))) {
										m_boolean_IsSongDownloaded = true;
										m_can_click_back = true;
										play_selection();
									}
									return;
								}

								UpdateAd.removeCallbacks(mUpdateAdTask);

								// Returning true consumes every touch, so the pager cannot be
								// swiped during a download; ACTION_UP still calls performClick.
								m_ViewPager_VP.setOnTouchListener(new OnTouchListener() {
									@Override
									public boolean onTouch(View v,
                                                           MotionEvent event) {
										switch (event.getAction()) {

										case MotionEvent.ACTION_UP:

											v.performClick();
											break;

										default:
											break;
										}

										return true;
									}
								});

								// Returning false lets touches on the progress area reach other
								// handlers after performClick runs.
								m_RelativeLayout_ProgressView1
										.setOnTouchListener(new OnTouchListener() {
											@Override
											public boolean onTouch(View v,
                                                                   MotionEvent event) {
												switch (event.getAction()) {

												case MotionEvent.ACTION_UP:

													v.performClick();
													break;

												default:
													break;
												}

												return false;
											}
										});
								m_RelativeLayout_ProgressView_ad
										.setOnTouchListener(new OnTouchListener() {
											@Override
											public boolean onTouch(View v,
                                                                   MotionEvent event) {
												switch (event.getAction()) {

												case MotionEvent.ACTION_UP:

													v.performClick();
													break;

												default:
													break;
												}

												return false;
											}
										});

								if (!Common.g_adFreeMode) {
									m_LinearLayout_VideoLayout
											.setOnTouchListener(new OnTouchListener() {
												public boolean onTouch(View v,
                                                                       MotionEvent event) {
													switch (event.getAction()) {

													case MotionEvent.ACTION_UP:

														v.performClick();
														break;

													default:
														break;
													}

													return false;

												}
											});
								}

								// With ads on, the chat head service and current playback are
								// stopped so they do not run alongside the download's video area.
								if (!Common.g_adFreeMode) {
									m_CNT_Context.stopService(Common.i_ChatHeadIntent);
									mApp.stopPlayingAndMyService();
								}
								// The pager must have a page before the adapter's view for the
								// current item is read; the current track name then goes into that
								// page's title and both "downloading" headers, filled through the
								// string resource's format.
								if (m_ViewPager_VP.getChildCount() > 0) {

									View v = ViewPagerAdapterPlaylists
											.getView(m_ViewPager_VP
													.getCurrentItem());

									String ttt = m_L_ListNewReleasesSongsItems
											.get(m_int_CurrentDownloadSong).get(
													"trackName");
									((TextView) v.findViewById(R.id.title))
											.setText(ttt);
									m_TextView_DownloadingSong.setText(String
											.format(m_CNT_Context.getResources()
													.getString(
															R.string.downloading),
													ttt));
									m_TextView_DownloadingSong_ad
											.setText(String
													.format(m_CNT_Context.getResources()
															.getString(
																	R.string.downloading),
															ttt));
								}

								m_LinearLayout_Buttons_Download
										.setVisibility(View.GONE);
								m_RelativeLayout_ProgressView1
										.setVisibility(View.VISIBLE);
								m_LinearLayout_Buttons_Play
										.setVisibility(View.GONE);

								// Portrait hides the ad-side progress and button; landscape
								// switches the main activity to its landscape view and shows the
								// ad-side progress overlay.
								if (!Common.g_adFreeMode) {
									if (m_CNT_Context.getResources()
											.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
										m_RelativeLayout_ProgressView_ad
												.setVisibility(View.GONE);
										m_Button_Download_ad
												.setVisibility(View.GONE);
									} else {
										Activity_Main.goLadscapeView();
										m_Button_Download_ad
												.setVisibility(View.GONE);
										m_RelativeLayout_ProgressView_ad
												.setVisibility(View.VISIBLE);
									}
									// showBanner(false) pauses the large banner; the lines after
									// it then hide the list and show the lower video area,
									// overriding the visibility it set.
									showBanner(false);
									m_LinearLayout_BannerLayout
											.setVisibility(View.GONE);
									m_RelativeLayout_lower
											.setVisibility(View.VISIBLE);
									m_ListView_ReleaseSongsListView
											.setVisibility(View.GONE);
									if (mApp.mVideoPlayerController != null) {
										if (!mApp.mVideoPlayerController
												.mIsAdStarted)
											Common.loadVideo(
													m_CNT_Context,
													mVideoPlayerWithAdPlayback,
													playPauseToggle,
													m_TC_ThreadControl, 20);
									}
								} else {
									m_ListView_ReleaseSongsListView
											.setVisibility(View.VISIBLE);
								}

								m_boolean_IsPreviewPlaying = false;

								// The download URL comes from getAAC160 for the current track id;
								// an empty result leaves the progress bars untouched and starts no
								// probe.
								String tmp = "";
								tmp = TrebelUrl
										.getAAC160(m_L_ListNewReleasesSongsItems
												.get(m_int_CurrentDownloadSong)
												.get("trackId"));
								if (!tmp.equals("")) {
									m_PB_ProgressBarDownload.setProgress(0);
									m_PB_ProgressBarDownload.setMax(100);
									m_PB_ProgressBarDownload
											.refreshDrawableState();
									m_PB_ProgressBarDownload_ad.setProgress(0);
									m_PB_ProgressBarDownload_ad.setMax(100);
									m_PB_ProgressBarDownload_ad
											.refreshDrawableState();

									// The URL is stored in the track map so updateDownloadProgress
									// and the download runnable read it back from the list at the
									// cursor.
									m_L_ListNewReleasesSongsItems.get(
											m_int_CurrentDownloadSong).put(
											"downloadUrl", tmp);

									m_boolean_IsSongDownloaded = false;

									updateDownloadProgress((tmp));

								}
							}
						});
					}
				}).start();
			} else {
				// Only a non-blank trackId is added to the local playlist before moving to the
				// next track.
				if (!track.trackId.isEmpty())
					mApp.getDBAccessHelper().dbPlaylistsMembers
							.addTrebelSongToPlaylist(m_st_playlistName,
									track.trackId);
				download_next_song();
			}

			// This runs right after the thread is started, so back is usually re-enabled before
			// the posted UI work runs.
			m_can_click_back = true;
		}
	}

	/**
	 * Ends one track and either starts the next or finishes the playlist. The cursor moves
	 * forward; if it reaches the list size, it steps back so it stays on the last index, e.g. with
	 * 3 tracks 2 becomes 3 and returns to 2. At the end it updates the labels, shows the play
	 * buttons and hides progress; otherwise it calls downloadSong on the UI thread. It is also
	 * called from the probe worker thread, so its UI changes are posted with runOnUiThread.
	 */
	private static void download_next_song() {
		m_boolean_IsSongDownloaded = true;
		m_int_CurrentDownloadSong++;
		if (m_int_CurrentDownloadSong == m_L_ListNewReleasesSongsItems.size()) {
			m_int_CurrentDownloadSong--;

			final InfoTrack1 track = Activity_Main.mApp.getDBAccessHelper().dbTrack
					.findProduct(m_L_ListNewReleasesSongsItems.get(
							m_int_CurrentDownloadSong).get("trackId"));

			m_can_click_back = true;
			if (m_CNT_Context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// In portrait the last track is checked: with no record or a blank trackId nothing
				// is announced, and an existing record is removed from the track table along with
				// its file.
				if (track == null || track.trackId == null
						|| track.trackId.trim().isEmpty()) {
					if (track != null) {
						Activity_Main.mApp.getDBAccessHelper().dbTrack
								.deleteProduct(track.trackId);
						// The file path defaults to internal files storage and switches to the
						// external files directory when external storage is mounted and that
						// directory is available.
						String downloadSongFilePath = m_CNT_Context
								.getFilesDir() + File.separator + track.trackId;
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							File cacheDir = m_CNT_Context
									.getExternalFilesDir(null);
							if (cacheDir != null) {
								downloadSongFilePath = cacheDir
										.getAbsolutePath()
										+ File.separator
										+ track.trackId;
							}
						}
						File d2 = new File(downloadSongFilePath);
						if (d2.exists()) {
							d2.delete();
						}
					}
				} else {
					((Activity) m_CNT_Context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							m_boolean_IsSongDownloaded = true;
							// Playback starts only when the label already read playlist_downloaded
							// before this run; the lines after it then set both labels to that
							// text.
							if (m_Button_Download.getText().equals(
									m_CNT_Context.getResources().getString(
											R.string.playlist_downloaded))) {
								play_selection();
							}
							m_can_click_back = true;
							m_Button_Download.setText(m_CNT_Context
									.getResources().getString(
											R.string.playlist_downloaded));
							m_Button_Download.invalidate();
							m_Button_Download_ad.setText(m_CNT_Context
									.getResources().getString(
											R.string.playlist_downloaded));
							m_Button_Download_ad.invalidate();
						}
					});
					((Activity) m_CNT_Context)
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			} else {
				((Activity) m_CNT_Context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						m_Button_Download_ad.setVisibility(View.GONE);
					}
				});
			}

			((Activity) m_CNT_Context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_LinearLayout_Buttons_Download.setVisibility(View.GONE);
					m_LinearLayout_Buttons_Play.setVisibility(View.VISIBLE);
					m_RelativeLayout_ProgressView1.setVisibility(View.GONE);
					m_RelativeLayout_ProgressView_ad.setVisibility(View.GONE);
				}
			});
		} else {
			((Activity) m_CNT_Context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					downloadSong();
				}
			});
		}
	}

	/**
	 * Starts the real file download for the track at the cursor; updateDownloadProgress posts it
	 * on m_Handler_DownloadTrack once the URL probe succeeds. A cancelled ThreadControl is
	 * replaced first so the new download does not begin in a cancelled state.
	 */
	static Runnable m_Runnable_DownloadTrack = new Runnable() {
		@Override
		public void run() {

			if (m_TC_ThreadControl.isCancelled()) {
				m_TC_ThreadControl = new ThreadControl();
			}

			// A toast warns when the track has an "fcyt" value but "audio_licensed" is "0"; the
			// download still goes ahead. The key "audio_licensed" must be present whenever "fcyt"
			// is non-empty.
			if (m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong)
					.get("fcyt") != null
					&& !m_L_ListNewReleasesSongsItems.get(
							m_int_CurrentDownloadSong).get(
							"fcyt").isEmpty()
					&& m_L_ListNewReleasesSongsItems.get(
							m_int_CurrentDownloadSong).get("audio_licensed")
							.equals("0")) {
				Toast.makeText(
						m_CNT_Context,
						m_CNT_Context.getResources().getString(
								R.string.song_not_available), Toast.LENGTH_LONG)
						.show();
			}
			// The track map is stored in the local track table before the download starts, so
			// download_started and the response handler treat it as present from then on.
			mApp.getDBAccessHelper().dbTrack
					.addProduct(
							m_L_ListNewReleasesSongsItems.get(m_int_CurrentDownloadSong));

			// DownloadInfo bundles the views the download task updates, together with the list and
			// the cursor index at this moment.
			DownloadInfo info = new DownloadInfo(m_ViewPager_VP,
					m_TextView_DownloadingSong, m_TextView_DownloadingSong_ad,
					m_PB_ProgressBarDownload, m_PB_ProgressBarDownload_ad,
					m_ListView_ReleaseSongsListView, m_LinearLayout_Buttons_Download,
					m_LinearLayout_Buttons_Play, m_RelativeLayout_ProgressView1,
					m_RelativeLayout_ProgressView,
					m_RelativeLayout_ProgressView_ad,
					m_LinearLayout_VideoLayout, m_LinearLayout_BannerLayout,
					m_Button_Download, m_L_ListNewReleasesSongsItems,
					m_int_CurrentDownloadSong, true);
			// The second assignment wins, so the task receives the info in the QUEUED state.
			info.mDownloadState = DownloadInfo.DownloadState.NOT_STARTED;
			info.mDownloadState = DownloadInfo.DownloadState.QUEUED;

			FileDownloadTask m_FDT_DownloadTask = new FileDownloadTask(info,
					m_CNT_Context);
			// From Honeycomb on, executeOnExecutor with the thread pool lets this task run in
			// parallel with other AsyncTasks instead of waiting on the default serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				m_FDT_DownloadTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
			} else {
				m_FDT_DownloadTask.execute(new String[] {});
			}

		}
	};

	/**
	 * Checks on a worker thread whether the current track can be fetched before the download
	 * starts. The URL is read back from the track map's "downloadUrl" entry, which
	 * download_started filled. Nothing runs when m_canDownloadNextSong is false.
	 */
	public static void updateDownloadProgress(
			final String a_String_SongDownloadLink) {
		if (m_canDownloadNextSong) {
			Thread UpdateDownloadProgress = new Thread(new Runnable() {
				@Override
				public void run() {


					song_downloadable = false;
					have_license = false;
					youtube_is_empty = true;
					title = "";
					message = "";

					// Licence flag, empty "fcyt" flag and the app's downloadability verdict are
					// written to the shared static fields.
					have_license = m_L_ListNewReleasesSongsItems.get(
							m_int_CurrentDownloadSong).get("audio_licensed")
							.equals("1");
					if (m_L_ListNewReleasesSongsItems.get(
							m_int_CurrentDownloadSong).get("fcyt") != null) {
						youtube_is_empty = m_L_ListNewReleasesSongsItems.get(
								m_int_CurrentDownloadSong).get(
								"fcyt").isEmpty();
					}

					song_downloadable = mApp
							.isSongDownloadable(
									m_L_ListNewReleasesSongsItems.get(
											m_int_CurrentDownloadSong).get("audio_licensed")
											.equalsIgnoreCase("1"),
											m_L_ListNewReleasesSongsItems.get(
													m_int_CurrentDownloadSong)
													.get("trackId"));

					// Both skip branches depend on song_downloadable being false, so it alone
					// decides: audio_licensed "1", not downloadable and an empty "fcyt" takes the
					// first branch, and "0" with a non-empty "fcyt" takes the second; both go to
					// the next track.
					if (have_license && !song_downloadable && youtube_is_empty) {
						download_next_song();
						return;
					} else if (!song_downloadable) {
						download_next_song();
						return;
					} else {
						try {
							// The stored URL passes through Common.rewriteUrl before the
							// connection opens; connect and read time out after 10 seconds each.
							URL Url = new URL(Common.rewriteUrl(m_L_ListNewReleasesSongsItems.get(
									m_int_CurrentDownloadSong).get(
									"downloadUrl")));
							HttpURLConnection conn;

							conn = (HttpURLConnection) Url.openConnection();
							conn.setConnectTimeout(10000);
							conn.setReadTimeout(10000);
							conn.getHeaderFields();
							conn.setInstanceFollowRedirects(true);
							boolean redirect = false;

							int status = conn.getResponseCode();
							if (status != HttpURLConnection.HTTP_OK) {
								// One 301, 302 or 303 response is followed by hand using the
								// Location header; other non-200 codes fall through to the query
								// check on the original URL.
								if (status == HttpURLConnection.HTTP_MOVED_TEMP
										|| status == HttpURLConnection.HTTP_MOVED_PERM
										|| status == HttpURLConnection.HTTP_SEE_OTHER)
									redirect = true;
							}
							if (redirect) {
								String newUrl = conn.getHeaderField("Location");
								// Building the URL here throws MalformedURLException for a bad
								// Location before the old connection closes, sending control to
								// the catch.
								new URL(newUrl);
								conn.disconnect();
								conn = (HttpURLConnection) new URL(newUrl)
										.openConnection();
							}
							// A query containing "errorCode" on the final URL skips the track;
							// otherwise the download runnable is posted. With a manual redirect
							// this checks the redirect target, since the new connection has not
							// connected yet.
							if (conn.getURL().getQuery().toString()
									.contains("errorCode")) {
								conn.disconnect();
								download_next_song();
							} else {
								conn.disconnect();
								m_Handler_DownloadTrack
										.post(m_Runnable_DownloadTrack);
							}
						} catch (Exception e) {
							e.printStackTrace();
							download_next_song();
						}
					}
				}
			});
			UpdateDownloadProgress.start();
		}
	}

	/**
	 * Toggles between the large banner and the track list; both branches pause the large banner
	 * and hide the lower video area.
	 */
	public static void showBanner(boolean is_show_banner) {
		if (is_show_banner) {
			if (m_AdView_AdMobLargeBannerLarge != null)
				m_AdView_AdMobLargeBannerLarge.pause();

			m_LinearLayout_BannerLayout.setVisibility(View.VISIBLE);
			m_ListView_ReleaseSongsListView.setVisibility(View.GONE);
			m_RelativeLayout_lower.setVisibility(View.GONE);

		} else {
			if (m_AdView_AdMobLargeBannerLarge != null)
				m_AdView_AdMobLargeBannerLarge.pause();

			m_LinearLayout_BannerLayout.setVisibility(View.GONE);
			m_ListView_ReleaseSongsListView.setVisibility(View.VISIBLE);
			m_RelativeLayout_lower.setVisibility(View.GONE);
		}
	}

	/**
	 * Teardown shared by onDestroy: locks portrait, resets the cursor, destroys the large banner,
	 * removes page 0 until the adapter is empty, and cancels the thread control so a running
	 * download stops.
	 */
	static void destroy() {

		((Activity) m_CNT_Context)
				.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		m_int_CurrentDownloadSong = 0;
		if (m_AdView_AdMobLargeBannerLarge != null) {
			m_AdView_AdMobLargeBannerLarge.destroy();
		}
		if (m_ViewPagerAdapter_VPA != null && m_ViewPagerAdapter_VPA.getCount()>0) {
			while (m_ViewPagerAdapter_VPA.getCount() > 0) {
				m_ViewPagerAdapter_VPA.removeView(m_ViewPager_VP, 0);
			}
			m_ViewPagerAdapter_VPA.notifyDataSetChanged();
		}
		m_TC_ThreadControl.cancel();
	}

	/**
	 * Removes one pager page and keeps the current item in range: with 3 pages, removing the last
	 * returns index 2, the count drops to 2, and the index is lowered to 1.
	 */
	public void removeView(View defunctPage) {
		int pageIndex = m_ViewPagerAdapter_VPA.removeView(m_ViewPager_VP,
				defunctPage);

		if (pageIndex == m_ViewPagerAdapter_VPA.getCount()) {
			pageIndex--;
		}
		m_ViewPager_VP.setCurrentItem(pageIndex);
	}

	@Override
	public View onCreateView(LayoutInflater a_LI_Inflater,
							 ViewGroup a_VG_Container, Bundle savedInstanceState) {
		// Kept in a static field because prepareAd looks up smallAdv from it.
		layout = (RelativeLayout) a_LI_Inflater.inflate(
				R.layout.activity_preview_collection, a_VG_Container, false);
		m_canDownloadNextSong = true;
		setHasOptionsMenu(true);
		// The context is set before prepareAd runs below, which creates the banner from it; mApp
		// is set just after, and prepareAd uses it only inside ad callbacks.
		m_CNT_Context = this.getActivity();
		// -100 marks that the local playlist has not been looked up, which lets
		// download_button_pressed open the create screen.
		mFriendPlaylistId = -100;
		prepareAd();
		mApp = (Common) m_CNT_Context.getApplicationContext();
		m_int_TopSongsPageLoadNumber = 1;

		if (m_L_ListNewReleasesSongsItems != null)
			m_L_ListNewReleasesSongsItems.clear();

		// Video
		mVideoPlayerWithAdPlayback = (VideoPlayerWithAdPlayback) layout
				.findViewById(R.id.videoPlayerWithAdPlayback);
		mDFPVideoLayout = (RelativeLayout) layout.findViewById(R.id.lower);
		playPauseToggle = layout.findViewById(R.id.videoContainer);
		mApp.initVideo(mDFPVideoLayout);
		smallAdv = (LinearLayout) layout.findViewById(R.id.SmallAd);

		{
			// Playlist id and name come from the "playlist_id" and "playlist_name" arguments;
			// without arguments they keep the previous instance's values.
			Bundle bundle = this.getArguments();
			if (bundle != null) {
				m_st_playlistId = bundle.getString("playlist_id");
				m_st_playlistName = bundle.getString("playlist_name");
			}
		}

		// Offline, the screen warns and closes and the view is returned without its controls
		// wired.
		if (internetON()) {
			m_enter_time = System.currentTimeMillis();
			m_boolean_IsSongDownloaded = true;

			{
				Bundle bundle = this.getArguments();
				if (bundle != null) {
					g_i_position = bundle.getInt("position");
					g_i_list_type = bundle.getInt("listType");
				}
			}
			m_int_List_CurrentPosition = g_i_position;
			m_int_ListType = g_i_list_type;

			m_ViewPagerAdapter_VPA = new ViewPagerAdapterPlaylists();
			m_ViewPager_VP = (ViewPager) layout.findViewById(R.id.view_pager);
			while (m_ViewPagerAdapter_VPA.getCount() > 0) {
				m_ViewPagerAdapter_VPA.removeView(m_ViewPager_VP, 0);
			}
			m_ViewPagerAdapter_VPA.notifyDataSetChanged();

			View adapter_view = View.inflate(m_CNT_Context,
					R.layout.activity_preview_pager_playlists, null);
			// The pager holds one page, the playlist header with its collage containers.
			m_ViewPagerAdapter_VPA.addView(adapter_view, 0);
			l_TV_lblTitle = (TextView) adapter_view.findViewById(R.id.title);
			l_TV_lblArtist = (TextView) adapter_view.findViewById(R.id.artist);
			l_TV_lblCollection = (TextView) adapter_view
					.findViewById(R.id.collection);
			// Its width sets the size of every collage cell in the response handler.
			image_width = (LinearLayout) adapter_view
					.findViewById(R.id.image_line);

			// One container per collage layout, for 1, 4, 6, 7, 8 and 9 images; the response
			// handler shows exactly one of them.
			rl_1 = (RelativeLayout) adapter_view.findViewById(R.id.image1);
			iv1_1 = (ImageView) rl_1.findViewById(R.id.imageView1);

			rl_4 = (RelativeLayout) adapter_view.findViewById(R.id.image4);
			iv4_1 = (ImageView) rl_4.findViewById(R.id.imageView1);
			iv4_2 = (ImageView) rl_4.findViewById(R.id.imageView2);
			iv4_3 = (ImageView) rl_4.findViewById(R.id.imageView3);
			iv4_4 = (ImageView) rl_4.findViewById(R.id.imageView4);

			rl_6 = (RelativeLayout) adapter_view.findViewById(R.id.image6);
			iv6_1 = (ImageView) rl_6.findViewById(R.id.imageView1);
			iv6_2 = (ImageView) rl_6.findViewById(R.id.imageView2);
			iv6_3 = (ImageView) rl_6.findViewById(R.id.imageView3);
			iv6_4 = (ImageView) rl_6.findViewById(R.id.imageView4);
			iv6_5 = (ImageView) rl_6.findViewById(R.id.imageView5);
			iv6_6 = (ImageView) rl_6.findViewById(R.id.imageView6);

			rl_7 = (RelativeLayout) adapter_view.findViewById(R.id.image7);
			iv7_1 = (ImageView) rl_7.findViewById(R.id.imageView1);
			iv7_2 = (ImageView) rl_7.findViewById(R.id.imageView2);
			iv7_3 = (ImageView) rl_7.findViewById(R.id.imageView3);
			iv7_4 = (ImageView) rl_7.findViewById(R.id.imageView4);
			iv7_5 = (ImageView) rl_7.findViewById(R.id.imageView5);
			iv7_6 = (ImageView) rl_7.findViewById(R.id.imageView6);
			iv7_7 = (ImageView) rl_7.findViewById(R.id.imageView7);

			rl_8 = (RelativeLayout) adapter_view.findViewById(R.id.image8);
			iv8_1 = (ImageView) rl_8.findViewById(R.id.imageView1);
			iv8_2 = (ImageView) rl_8.findViewById(R.id.imageView2);
			iv8_3 = (ImageView) rl_8.findViewById(R.id.imageView3);
			iv8_4 = (ImageView) rl_8.findViewById(R.id.imageView4);
			iv8_5 = (ImageView) rl_8.findViewById(R.id.imageView5);
			iv8_6 = (ImageView) rl_8.findViewById(R.id.imageView6);
			iv8_7 = (ImageView) rl_8.findViewById(R.id.imageView7);
			iv8_8 = (ImageView) rl_8.findViewById(R.id.imageView8);

			rl_9 = (RelativeLayout) adapter_view.findViewById(R.id.image9);
			iv9_1 = (ImageView) rl_9.findViewById(R.id.imageView1);
			iv9_2 = (ImageView) rl_9.findViewById(R.id.imageView2);
			iv9_3 = (ImageView) rl_9.findViewById(R.id.imageView3);
			iv9_4 = (ImageView) rl_9.findViewById(R.id.imageView4);
			iv9_5 = (ImageView) rl_9.findViewById(R.id.imageView5);
			iv9_6 = (ImageView) rl_9.findViewById(R.id.imageView6);
			iv9_7 = (ImageView) rl_9.findViewById(R.id.imageView7);
			iv9_8 = (ImageView) rl_9.findViewById(R.id.imageView8);
			iv9_9 = (ImageView) rl_9.findViewById(R.id.imageView9);

			l_TV_lblTitle.setTypeface(FC_PRIMARY_FONT);
			l_TV_lblArtist.setTypeface(FC_PRIMARY_FONT);
			l_TV_lblCollection.setTypeface(FC_PRIMARY_FONT);
			l_TV_lblTitle.setTextColor(FC_PRIMARY_COLOR);
			l_TV_lblArtist.setTextColor(FC_SECONDARY_COLOR);
			l_TV_lblCollection.setTextColor(FC_SECONDARY_COLOR);

			l_TV_lblTitle.setText(m_st_playlistName);

			m_ViewPager_VP.setAdapter(m_ViewPagerAdapter_VPA);
			m_ViewPagerAdapter_VPA.notifyDataSetChanged();

			m_ViewPager_VP.setCurrentItem(m_int_List_CurrentPosition, false);
			m_ViewPager_VP
					.addOnPageChangeListener(new OnPageChangeListener() {
						@Override
						public void onPageScrollStateChanged(int state) {
						}

						@Override
						public void onPageScrolled(int position, float positionOffset,
                                                   int positionOffsetPixels) {
							// Stops the parent from intercepting touches while the pager scrolls,
							// so the gesture stays with the pager.
							m_ViewPager_VP.getParent()
									.requestDisallowInterceptTouchEvent(true);
						}

						@Override
						public void onPageSelected(int position) {
							// Changing page resets the cursor and restores the idle layout:
							// download buttons on, progress, play buttons, banner and video area
							// off, list visible.
							m_int_CurrentDownloadSong = 0;
							m_Button_Download_ad.setVisibility(View.GONE);
							m_LinearLayout_Buttons_Download
									.setVisibility(View.VISIBLE);
							m_RelativeLayout_ProgressView1
									.setVisibility(View.GONE);
							m_RelativeLayout_ProgressView_ad
									.setVisibility(View.GONE);
							m_LinearLayout_Buttons_Play
									.setVisibility(View.GONE);
							m_LinearLayout_BannerLayout
									.setVisibility(View.GONE);
							m_ListView_ReleaseSongsListView
									.setVisibility(View.VISIBLE);
							m_RelativeLayout_lower.setVisibility(View.GONE);
						}
					});

			m_PB_ProgressBarDownload = (ProgressBar) layout
					.findViewById(R.id.progressBar1);
			m_PB_ProgressBarDownload_ad = (ProgressBar) layout
					.findViewById(R.id.progressBar1_ad);

			m_LinearLayout_Upper = (LinearLayout) layout
					.findViewById(R.id.upper);

			m_TextView_DownloadingSong = (TextView) layout
					.findViewById(R.id.textViewHeader);
			m_TextView_DownloadingSong.setTypeface(FC_SECONDARY_FONT);
			m_TextView_DownloadingSong_ad = (TextView) layout
					.findViewById(R.id.textViewHeader_ad);
			m_TextView_DownloadingSong_ad.setTypeface(FC_SECONDARY_FONT);
			m_RelativeLayout_lower = (RelativeLayout) layout
					.findViewById(R.id.lower);

			// The large banner uses the medium rectangle size and is loaded only when
			// g_PreviewIABLargeShow is positive.
			m_AdView_AdMobLargeBannerLarge = new PublisherAdView(m_CNT_Context);
			m_AdView_AdMobLargeBannerLarge.setAdSizes(AdSize.MEDIUM_RECTANGLE);
			m_AdView_AdMobLargeBannerLarge.setAdUnitId(getString(R.string.dfp_banner_unit_id));

			m_ListView_ReleaseSongsListView = (LoadMoreListView) layout
					.findViewById(R.id.release_list);

			if (g_PreviewIABLargeShow>0){
				m_AdView_AdMobLargeBannerLarge.loadAd(Activity_Main.m_AD_Request);
				// This also starts the 30-second small banner refresh cycle.
				updateAd();
			}

			m_AdView_AdMobLargeBannerLarge.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					if (Common.g_bonus100Dialog != null
							&& !Common.g_bonus100Dialog.isShowing()) {
						if (Common.g_bonus1300Dialog != null
								&& !Common.g_bonus1300Dialog.isShowing()) {
							// Coins for the large banner follow the small banner's rules: credit
							// on load only when both bonus dialogs exist and are hidden, credit on
							// click always.
							mApp.AddPurchasedCoins(
									(int) (Common.g_dollarInCoins * Common.g_bannerLargeCost),
									false);
							mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Large Banner",
									(int) (Common.g_dollarInCoins * Common.g_bannerLargeCost));
						}
					}
				}

				@Override
				public void onAdOpened() {

					mApp.AddPurchasedCoins(
							(int) (Common.g_dollarInCoins * Common.g_IABLargeCtc),
							false);
					mApp.Mixpanel_Spend_OR_Charge_Coins("IAB Large clicks",
							(int) (Common.g_dollarInCoins * Common.g_IABLargeCtc));
				}

				@Override
				public void onAdLeftApplication() {
					// Leaving the app from the large banner destroys it.
					m_AdView_AdMobLargeBannerLarge.destroy();
				}
			});

			((RelativeLayout) layout.findViewById(R.id.background))
					.setOnClickListener(null);

			m_LinearLayout_BannerLayout = (LinearLayout) layout
					.findViewById(R.id.image_advertising_large);
			m_LinearLayout_VideoLayout = (LinearLayout) layout
					.findViewById(R.id.videoContainer);
			m_LinearLayout_BannerLayout.addView(m_AdView_AdMobLargeBannerLarge);

			m_LinearLayout_Buttons_Download = (LinearLayout) layout
					.findViewById(R.id.layout_buttons_download);
			m_LinearLayout_Buttons_Play = (LinearLayout) layout
					.findViewById(R.id.layout_buttons_play);
			m_RelativeLayout_ProgressView1 = (LinearLayout) layout
					.findViewById(R.id.listViewProgress1);
			m_RelativeLayout_ProgressView = (RelativeLayout) layout
					.findViewById(R.id.listViewProgress);
			m_RelativeLayout_ProgressView_ad = (RelativeLayout) layout
					.findViewById(R.id.listViewProgress_ad);

			Button m_Button_Play = (Button) layout
					.findViewById(R.id.imageButtonPlay);

			// Idle layout: download buttons visible, every progress, play, banner and video area
			// hidden.
			m_LinearLayout_Buttons_Download.setVisibility(View.VISIBLE);
			m_RelativeLayout_ProgressView1.setVisibility(View.GONE);
			m_RelativeLayout_ProgressView_ad.setVisibility(View.GONE);
			m_LinearLayout_Buttons_Play.setVisibility(View.GONE);
			m_LinearLayout_BannerLayout.setVisibility(View.GONE);
			m_RelativeLayout_lower.setVisibility(View.GONE);

			showBanner(false);
			m_ListView_ReleaseSongsListView
					.setOnItemClickListener(releasesonglistviewlistener);

			m_PB_ProgressBarDownload.setProgressDrawable(ContextCompat
					.getDrawable(m_CNT_Context, R.drawable.progress_horizontal));
			m_PB_ProgressBarDownload_ad.setProgressDrawable(ContextCompat
					.getDrawable(m_CNT_Context, R.drawable.progress_horizontal));

			m_button_Price_BUY = (Button) layout.findViewById(R.id.buttonPrice);
			m_Button_Download_ad = (Button) layout
					.findViewById(R.id.buttonFree_ad);
			m_Button_Download_ad.setVisibility(View.GONE);
			m_Button_Download_ad.setTypeface(FC_PRIMARY_FONT);
			m_Button_Download_ad.setText(m_CNT_Context.getResources().getString(
					R.string.get_next_track));
			// The ad-side button reacts on ACTION_DOWN: an empty g_ST_UserLoggedIn shows the login
			// prompt, otherwise playback stops and the next download step runs. Returning false
			// lets ACTION_UP arrive and call performClick; offline it warns and closes.
			m_Button_Download_ad.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					if (internetON()) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							if (g_ST_UserLoggedIn.equalsIgnoreCase("")) {
								mApp.NoLoggedIn();
								break;
							}
							mApp.stopPlayingAndMyService();
							downloadSong();

							break;
						case MotionEvent.ACTION_UP:

							v.performClick();
							break;

						default:
							break;
						}
					} else {
						mApp.NoInternetWarning();
						closePreviewFragment();
					}
					return false;
				}
			});

			m_Button_Download = (Button) layout.findViewById(R.id.buttonFree);
			// The list was cleared above, so the button starts invisible until the track response
			// makes it visible.
			if (m_L_ListNewReleasesSongsItems != null
					&& m_L_ListNewReleasesSongsItems.size() > 0) {
				m_Button_Download.setVisibility(View.VISIBLE);
			} else {
				m_Button_Download.setVisibility(View.INVISIBLE);
			}
			m_Button_Download.setTypeface(FC_PRIMARY_FONT);

			if (g_adFreeMode) {
				turn_off_ad_mode();
			} else {
				turn_on_ad_mode();
			}

			m_Button_Download.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (internetON()) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:

							if (g_ST_UserLoggedIn.equalsIgnoreCase("")) {
								mApp.NoLoggedIn();
								break;
							}
							// A failed free-space check shows a warning and stops before any
							// download starts.
							if (!mApp.canDownloadNewFile()) {
								mApp.NoEnoughSpaceToDownload(5);
								break;
							}

							// With ads on, the chat head service and playback are stopped before
							// downloading.
							if (!g_adFreeMode) {
								m_CNT_Context.stopService(Common.i_ChatHeadIntent);

								mApp.stopPlayingAndMyService();
							}
							downloadSong();

							break;
						case MotionEvent.ACTION_UP:

							v.performClick();
							break;

						default:
							break;
						}
					} else {
						mApp.NoInternetWarning();
						closePreviewFragment();
					}
					return false;
				}
			});

			m_Button_Play.setTypeface(FC_PRIMARY_FONT);
			m_Button_Play.setText(getResources().getString(
					R.string.playlist_downloaded));
			// Play button: locks portrait, pauses any video, shows the large banner area with ads
			// on, stops app playback and the store player, then plays the local playlist.
			m_Button_Play.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						((Activity) m_CNT_Context)
								.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						if (!g_adFreeMode) {
							if (mApp.mVideoPlayerController != null) {
								mApp.mVideoPlayerController.pause();
							}

							m_LinearLayout_BannerLayout.setVisibility(View.VISIBLE);
							m_RelativeLayout_lower.setVisibility(View.GONE);
						}

						mApp.stopPlayingAndMyService();
						{
							if (Activity_Tab_Store.m_MediaPlayer_MP != null
									&& Activity_Tab_Store.m_MediaPlayer_MP
											.isPlaying()) {
								Activity_Tab_Store.m_MediaPlayer_MP.pause();
							}
							play_selection();
						}
						break;
					case MotionEvent.ACTION_UP:

						v.performClick();
						break;

					default:
						break;
					}
					return false;
				}
			});

            // Ad mode is applied a second time, after the button listeners are installed.
            if (!g_adFreeMode) {
				turn_on_ad_mode();
			} else {
				turn_off_ad_mode();
			}

			updateSavedColor();


			// The first page is requested only for a non-blank playlist id.
			if (!m_st_playlistId.trim().isEmpty()) {
				ReleaseItemsChartAsync();
			}

			m_button_Price_BUY.setVisibility(View.GONE);
		} else {
			mApp.NoInternetWarning();
			closePreviewFragment();
		}

		return layout;
	}

	/**
	 * Applies the current theme colors to the buttons, progress views, list and banners, and
	 * copies the four theme colors into their _O fields. It also installs the load-more listener
	 * and refreshes an existing list adapter.
	 */
	public void updateSavedColor() {

		mApp.updateSherlockTop(true,
				getResources().getString(R.string.title_preview), "");
		m_ViewPager_VP.setBackgroundColor(FC_BACKGROUND_COLOR);

		m_LinearLayout_Buttons_Download.setBackgroundColor(FC_BACKGROUND_COLOR);
		m_LinearLayout_Buttons_Play.setBackgroundColor(FC_BACKGROUND_COLOR);
		m_LinearLayout_BannerLayout.setBackgroundColor(FC_BACKGROUND_COLOR);
		smallAdv.setBackgroundColor(FC_BACKGROUND_COLOR);

		m_button_Price_BUY.setTextColor(FC_PRIMARY_COLOR);
		m_button_Price_BUY.setBackgroundColor(FC_BACKGROUND_COLOR);
		m_Button_Download.setTextColor(FC_BACKGROUND_COLOR);
		m_Button_Download_ad.setTextColor(FC_BACKGROUND_COLOR);

		m_Button_Download_ad.setBackgroundColor(FC_DETAIL_COLOR);
		// The default theme gives the download button the secondary color, other themes the detail
		// color.
		if (isDefaultTheme) {
			m_Button_Download.setBackgroundColor(FC_SECONDARY_COLOR);
		} else {
			m_Button_Download.setBackgroundColor(FC_DETAIL_COLOR);
		}
		m_RelativeLayout_ProgressView1.setBackgroundColor(FC_BACKGROUND_COLOR);
		m_RelativeLayout_ProgressView.setBackgroundColor(FC_PRIMARY_COLOR);
		Drawable myProgress1_ad = ContextCompat.getDrawable(m_CNT_Context,
				R.drawable.progress_horizontal_shape);
		myProgress1_ad.setColorFilter(mApp.getColorFilter(Color.WHITE));
		m_RelativeLayout_ProgressView_ad.setBackground(myProgress1_ad);

		m_TextView_DownloadingSong.setTextColor(FC_BACKGROUND_COLOR);
		m_TextView_DownloadingSong_ad.setTextColor(Color.GRAY);

		Drawable myProgress = ContextCompat.getDrawable(m_CNT_Context,
				R.drawable.progress_horizontal);
		myProgress.setColorFilter(mApp
				.getColorFilter(FC_SECONDARY_COLOR));
		m_PB_ProgressBarDownload.setProgressDrawable(myProgress);
		Drawable myProgress_ad = ContextCompat.getDrawable(m_CNT_Context,
				R.drawable.progress_horizontal);
		myProgress_ad.setColorFilter(mApp.getColorFilter(Color.WHITE));
		m_PB_ProgressBarDownload_ad.setProgressDrawable(myProgress_ad);

		FC_BACKGROUND_COLOR_O = FC_BACKGROUND_COLOR;
		FC_DETAIL_COLOR_O = FC_DETAIL_COLOR;
		FC_PRIMARY_COLOR_O = FC_PRIMARY_COLOR;
		FC_SECONDARY_COLOR_O = FC_SECONDARY_COLOR;

		m_ListView_ReleaseSongsListView.setBackgroundColor(FC_BACKGROUND_COLOR);
		// Three identical color stops make the gradient a solid divider line, 1 pixel high.
		int[] colors = { Color.parseColor("#c0c0c0"),
				Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0") };
		m_ListView_ReleaseSongsListView.setDivider(new GradientDrawable(
				Orientation.RIGHT_LEFT, colors));
		m_ListView_ReleaseSongsListView.setDividerHeight(1);
		m_ListView_ReleaseSongsListView.invalidate();
		m_ListView_ReleaseSongsListView
				.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
					public void onLoadMore() {
						// Each load-more starts a new task that fetches the next page.
						new TopSongsChartListContinuesAsync().execute();
					}
				});

		if (m_ListView_ReleaseSongsListViewAdapter != null) {
			m_ListView_ReleaseSongsListViewAdapter
					.notifyDataSetInvalidated();
			m_ListView_ReleaseSongsListViewAdapter
					.notifyDataSetChanged();
		}
		mApp.dismissProgressDialog();
	}

	/**
	 * Time the screen was entered; onPause reports the whole seconds since then, e.g. entered at
	 * 10000 ms and paused at 14500 ms gives 4. A zero start or zero duration sends nothing.
	 */
	private static long m_enter_time = 0;

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		m_enter_time = System.currentTimeMillis();
		// Coming back to the screen starts the download cursor from the first track again.
		m_int_CurrentDownloadSong = 0;
	}

	@Override
	public void onDestroy() {
		// The static teardown runs before the fragment's own destroy.
		destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		int duration = (int) ((System.currentTimeMillis() - m_enter_time) / 1000);
		if (m_enter_time > 0 && duration > 0)
			mApp.Mixpanel_Analytics("Preview View", "None Mode", duration);
		if (!Common.g_adFreeMode) {
			if (mApp.mVideoPlayerController != null) {
				mApp.mVideoPlayerController
						.pause();
			}
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!Common.g_adFreeMode) {
			if (mApp.mVideoPlayerController != null) {
				mApp.mVideoPlayerController
						.resume();
			}
		}

		// Resuming also resumes the small banner held in adView at that moment.
		mApp.GoogleAnalytics_setScreenName("People - Playlist");
		if (adView != null)
			adView.resume();
	}

	/**
	 * Tapping a row opens the single-track preview fragment with the tapped position, list type 4
	 * and the whole track list serialized to JSON under "arraylist"; offline it warns and closes
	 * instead.
	 */
	public static OnItemClickListener releasesonglistviewlistener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {

			if (internetON()) {

				g_i_position = position;
				g_i_list_type = 4;

				Bundle b = new Bundle();
				b.putInt("position", g_i_position);
				b.putInt("listType", g_i_list_type);
				b.putString("arraylist", mApp.ObjToJson(
						Activity_Tab_Friend_Tab_Store_Playlists.m_L_ListNewReleasesSongsItems));
				mApp.replaceFragment(((FragmentActivity) m_CNT_Context)
						.getSupportFragmentManager(),
						"com.quaranix.trebel.Activity_Preview", 13,
						m_st_playlistName, b);

			} else {

				mApp.NoInternetWarning();
				closePreviewFragment();
			}
		}
	};



	/**
	 * -100 until looked up; download_started acts only on a non-negative local playlist id.
	 */
	public static int mFriendPlaylistId = -100;

	/**
	 * Collage and header views of the pager page, assigned in onCreateView and filled by the track
	 * response.
	 */
	TextView l_TV_lblTitle, l_TV_lblArtist, l_TV_lblCollection;
	LinearLayout image_width;
	RelativeLayout rl_1, rl_4, rl_6, rl_7, rl_8, rl_9;
	ImageView iv1_1, iv4_1, iv4_2, iv4_3, iv4_4, iv6_1, iv6_2, iv6_3, iv6_4,
			iv6_5, iv6_6, iv7_1, iv7_2, iv7_3, iv7_4, iv7_5, iv7_6, iv7_7,
			iv8_1, iv8_2, iv8_3, iv8_4, iv8_5, iv8_6, iv8_7, iv8_8, iv9_1,
			iv9_2, iv9_3, iv9_4, iv9_5, iv9_6, iv9_7, iv9_8, iv9_9;

	/**
	 * Requests the first page of the friend's tracks on the shared Volley queue; Volley delivers
	 * the response on the main thread, where the list, adapter, header, collage and download label
	 * are set. On error it dismisses the progress dialog and shows a connection error.
	 */
	private void ReleaseItemsChartAsync() {
		String uri = TrebelUrl.getFriendTopSongs(m_st_playlistId, m_int_TopSongsPageLoadNumber);
		StringRequest req = new StringRequest(uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response replaces the track list, and a new adapter is built over
                        // it.
                        List<HashMap<String, String>> result = MediaItem.getTracks(response,8);
                        m_L_ListNewReleasesSongsItems = result;

                        m_ListView_ReleaseSongsListViewAdapter = new LazyAdapterTopSongs_List(
                                m_CNT_Context, R.layout.topic_row_list, 0,
                                false, m_CNT_Context.getResources().getString(
                                R.string.title_new_releases),
                                result);
                        m_ListView_ReleaseSongsListView
                                .setAdapter(m_ListView_ReleaseSongsListViewAdapter);
                        m_ListView_ReleaseSongsListViewAdapter
                                .notifyDataSetChanged();
                        m_ListView_ReleaseSongsListView.invalidate();

                        String tmp_artist = "";
                        String tmp_songs = "";

                        List<String> songsList = new ArrayList<String>();
                        songsList.clear();
                        List<String> artistsList = new ArrayList<String>();
                        artistsList.clear();
                        List<String> imagesList = new ArrayList<String>();
                        imagesList.clear();

                        // Collects distinct track names, artist names and artwork URLs in
                        // first-seen order; the joined text keeps a trailing ", ", e.g. artists A,
                        // B, A give "A, B, ".
                        for (int i = 0; i < m_L_ListNewReleasesSongsItems.size(); i++) {
                            if (!songsList
                                    .contains(m_L_ListNewReleasesSongsItems.get(i)
                                            .get("trackName")))
                                songsList.add(m_L_ListNewReleasesSongsItems
                                        .get(i).get("trackName"));
                            if (!artistsList.contains(m_L_ListNewReleasesSongsItems
                                    .get(i).get("artistName")))
                                artistsList
                                        .add(m_L_ListNewReleasesSongsItems.get(i)
                                                .get("artistName"));
                            if (!imagesList.contains(m_L_ListNewReleasesSongsItems
                                    .get(i)
                                    .get("artworkUrl100")))
                                imagesList
                                        .add(m_L_ListNewReleasesSongsItems.get(i)
                                                .get("artworkUrl100"));
                        }

                        for (int i = 0; i < songsList.size(); i++) {
                            tmp_songs += songsList.get(i) + ", ";
                        }
                        for (int i = 0; i < artistsList.size(); i++) {
                            tmp_artist += artistsList.get(i) + ", ";
                        }

                        int own_image_width = image_width.getWidth();
                        // The number of distinct artworks picks the collage: 9 or more fills a 3x3
                        // grid at width/3, so a 900-pixel container gives 300-pixel cells; 8 uses
                        // one 3/4 cell and seven 1/4 cells (675 and 225).
                        if (imagesList.size() >= 9) {
                            rl_1.setVisibility(View.GONE);
                            rl_4.setVisibility(View.GONE);
                            rl_6.setVisibility(View.GONE);
                            rl_7.setVisibility(View.GONE);
                            rl_8.setVisibility(View.GONE);
                            rl_9.setVisibility(View.VISIBLE);

                            iv9_1.getLayoutParams().width = iv9_1.getLayoutParams().height = own_image_width / 3;
                            iv9_2.getLayoutParams().width = iv9_2.getLayoutParams().height = own_image_width / 3;
                            iv9_3.getLayoutParams().width = iv9_3.getLayoutParams().height = own_image_width / 3;
                            iv9_4.getLayoutParams().width = iv9_4.getLayoutParams().height = own_image_width / 3;
                            iv9_5.getLayoutParams().width = iv9_5.getLayoutParams().height = own_image_width / 3;
                            iv9_6.getLayoutParams().width = iv9_6.getLayoutParams().height = own_image_width / 3;
                            iv9_7.getLayoutParams().width = iv9_7.getLayoutParams().height = own_image_width / 3;
                            iv9_8.getLayoutParams().width = iv9_8.getLayoutParams().height = own_image_width / 3;
                            iv9_9.getLayoutParams().width = iv9_9.getLayoutParams().height = own_image_width / 3;

                            Glide.with(m_CNT_Context).load(imagesList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv9_1);
                            Glide.with(m_CNT_Context).load(imagesList.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv9_2);
                            Glide.with(m_CNT_Context).load(imagesList.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv9_3);
                            Glide.with(m_CNT_Context).load(imagesList.get(3)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv9_4);
                            Glide.with(m_CNT_Context).load(imagesList.get(4)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv9_5);
                            Glide.with(m_CNT_Context).load(imagesList.get(5)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv9_6);
                            Glide.with(m_CNT_Context).load(imagesList.get(6)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv9_7);
                            Glide.with(m_CNT_Context).load(imagesList.get(7)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv9_8);
                            Glide.with(m_CNT_Context).load(imagesList.get(8)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv9_9);
                        } else if (imagesList.size() >= 8) {
                            rl_1.setVisibility(View.GONE);
                            rl_4.setVisibility(View.GONE);
                            rl_6.setVisibility(View.GONE);
                            rl_7.setVisibility(View.GONE);
                            rl_8.setVisibility(View.VISIBLE);
                            rl_9.setVisibility(View.GONE);

                            iv8_1.getLayoutParams().width = iv8_1.getLayoutParams().height = own_image_width * 3 / 4;
                            iv8_2.getLayoutParams().width = iv8_2.getLayoutParams().height = own_image_width / 4;
                            iv8_3.getLayoutParams().width = iv8_3.getLayoutParams().height = own_image_width / 4;
                            iv8_4.getLayoutParams().width = iv8_4.getLayoutParams().height = own_image_width / 4;
                            iv8_5.getLayoutParams().width = iv8_5.getLayoutParams().height = own_image_width / 4;
                            iv8_6.getLayoutParams().width = iv8_6.getLayoutParams().height = own_image_width / 4;
                            iv8_7.getLayoutParams().width = iv8_7.getLayoutParams().height = own_image_width / 4;
                            iv8_8.getLayoutParams().width = iv8_8.getLayoutParams().height = own_image_width / 4;

                            Glide.with(m_CNT_Context).load(imagesList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv8_1);
                            Glide.with(m_CNT_Context).load(imagesList.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv8_2);
                            Glide.with(m_CNT_Context).load(imagesList.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv8_3);
                            Glide.with(m_CNT_Context).load(imagesList.get(3)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv8_4);
                            Glide.with(m_CNT_Context).load(imagesList.get(4)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv8_5);
                            Glide.with(m_CNT_Context).load(imagesList.get(5)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv8_6);
                            Glide.with(m_CNT_Context).load(imagesList.get(6)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv8_7);
                            Glide.with(m_CNT_Context).load(imagesList.get(7)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv8_8);
                        } else if (imagesList.size() >= 7) {
                            rl_1.setVisibility(View.GONE);
                            rl_4.setVisibility(View.GONE);
                            rl_6.setVisibility(View.GONE);
                            rl_7.setVisibility(View.VISIBLE);
                            rl_8.setVisibility(View.GONE);
                            rl_9.setVisibility(View.GONE);

                            iv7_1.getLayoutParams().width = iv7_1.getLayoutParams().height = own_image_width / 2;
                            iv7_2.getLayoutParams().width = iv7_2.getLayoutParams().height = own_image_width / 2;
                            iv7_3.getLayoutParams().width = iv7_3.getLayoutParams().height = own_image_width / 2;
                            iv7_4.getLayoutParams().width = iv7_4.getLayoutParams().height = own_image_width / 4;
                            iv7_5.getLayoutParams().width = iv7_5.getLayoutParams().height = own_image_width / 4;
                            iv7_6.getLayoutParams().width = iv7_6.getLayoutParams().height = own_image_width / 4;
                            iv7_7.getLayoutParams().width = iv7_7.getLayoutParams().height = own_image_width / 4;

                            Glide.with(m_CNT_Context).load(imagesList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv7_1);
                            Glide.with(m_CNT_Context).load(imagesList.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv7_2);
                            Glide.with(m_CNT_Context).load(imagesList.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv7_3);
                            Glide.with(m_CNT_Context).load(imagesList.get(3)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv7_4);
                            Glide.with(m_CNT_Context).load(imagesList.get(4)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv7_5);
                            Glide.with(m_CNT_Context).load(imagesList.get(5)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv7_6);
                            Glide.with(m_CNT_Context).load(imagesList.get(6)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv7_7);
                        } else if (imagesList.size() >= 6) {
                            rl_1.setVisibility(View.GONE);
                            rl_4.setVisibility(View.GONE);
                            rl_6.setVisibility(View.VISIBLE);
                            rl_7.setVisibility(View.GONE);
                            rl_8.setVisibility(View.GONE);
                            rl_9.setVisibility(View.GONE);

                            iv6_1.getLayoutParams().width = iv6_1.getLayoutParams().height = own_image_width * 2 / 3;
                            iv6_2.getLayoutParams().width = iv6_2.getLayoutParams().height = own_image_width / 3;
                            iv6_3.getLayoutParams().width = iv6_3.getLayoutParams().height = own_image_width / 3;
                            iv6_4.getLayoutParams().width = iv6_4.getLayoutParams().height = own_image_width / 3;
                            iv6_5.getLayoutParams().width = iv6_5.getLayoutParams().height = own_image_width / 3;
                            iv6_6.getLayoutParams().width = iv6_6.getLayoutParams().height = own_image_width / 3;

                            Glide.with(m_CNT_Context).load(imagesList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv6_1);
                            Glide.with(m_CNT_Context).load(imagesList.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv6_2);
                            Glide.with(m_CNT_Context).load(imagesList.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv6_3);
                            Glide.with(m_CNT_Context).load(imagesList.get(3)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv6_4);
                            Glide.with(m_CNT_Context).load(imagesList.get(4)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv6_5);
                            Glide.with(m_CNT_Context).load(imagesList.get(5)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv6_6);
                        } else if (imagesList.size() >= 4) {
                            rl_1.setVisibility(View.GONE);
                            rl_4.setVisibility(View.VISIBLE);
                            rl_6.setVisibility(View.GONE);
                            rl_7.setVisibility(View.GONE);
                            rl_8.setVisibility(View.GONE);
                            rl_9.setVisibility(View.GONE);

                            iv4_1.getLayoutParams().width = iv4_1.getLayoutParams().height = own_image_width / 2;
                            iv4_2.getLayoutParams().width = iv4_2.getLayoutParams().height = own_image_width / 2;
                            iv4_3.getLayoutParams().width = iv4_3.getLayoutParams().height = own_image_width / 2;
                            iv4_4.getLayoutParams().width = iv4_4.getLayoutParams().height = own_image_width / 2;

                            Glide.with(m_CNT_Context).load(imagesList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv4_1);
                            Glide.with(m_CNT_Context).load(imagesList.get(1)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv4_2);
                            Glide.with(m_CNT_Context).load(imagesList.get(2)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv4_3);
                            Glide.with(m_CNT_Context).load(imagesList.get(3)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv4_4);
                        } else if (imagesList.size() >= 1) {
                            rl_1.setVisibility(View.VISIBLE);
                            rl_4.setVisibility(View.GONE);
                            rl_6.setVisibility(View.GONE);
                            rl_7.setVisibility(View.GONE);
                            rl_8.setVisibility(View.GONE);
                            rl_9.setVisibility(View.GONE);

                            ViewGroup.LayoutParams layoutParams = iv1_1.getLayoutParams();
                            layoutParams.height =
                            iv1_1.getLayoutParams().height = own_image_width;
                            layoutParams.width = own_image_width;

                            Glide.with(m_CNT_Context).load(imagesList.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv1_1);
                        } else {
                            rl_1.setVisibility(View.VISIBLE);
                            rl_4.setVisibility(View.GONE);
                            rl_6.setVisibility(View.GONE);
                            rl_7.setVisibility(View.GONE);
                            rl_8.setVisibility(View.GONE);
                            rl_9.setVisibility(View.GONE);

                            ViewGroup.LayoutParams layoutParams = iv1_1.getLayoutParams();
                            layoutParams.height =
                                    iv1_1.getLayoutParams().height = own_image_width;
                            layoutParams.width = own_image_width;

                            Glide.with(m_CNT_Context).load("")
                                    .placeholder(R.drawable.t_ic_stub)
                                    .error(R.drawable.t_ic_stub)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(iv1_1);
                        }

                        l_TV_lblArtist.setText(tmp_artist);
                        l_TV_lblCollection.setText(tmp_songs);


                        // Counts tracks that need no download; the first track found to need one
                        // sets the label to download_playlist and ends the loop.
                        int downloaded_count = 0;
                        for (int i = 0; i < m_L_ListNewReleasesSongsItems.size(); i++) {
                            InfoTrack1 track = Activity_Main.mApp.getDBAccessHelper().dbTrack
                                    .findProduct(m_L_ListNewReleasesSongsItems.get(i)
                                            .get("trackId"));
                            if (track != null ) {
                                // A local record counts as done when its trackId is not blank, or
                                // when it has a non-blank "fcyt" with video licence "1"; done
                                // tracks are also added to the local playlist.
                                if (track != null
                                        && ((track.trackId != null && !track.trackId
                                        .trim().isEmpty())
                                        || (track.fcyt != null
                                        && !track.fcyt.trim().isEmpty()
                                        && track.trackVideoLicensed != null && track.trackVideoLicensed
                                        .equals("1")))) {
                                    mApp.getDBAccessHelper().dbPlaylistsMembers
                                            .addTrebelSongToPlaylist(
                                                    m_st_playlistName, track.trackId);
                                    downloaded_count++;
                                } else {
                                    m_Button_Download
                                            .setText(m_CNT_Context
                                                    .getResources()
                                                    .getString(
                                                            R.string.download_playlist));
                                    break;
                                }
                            } else {
                                song_downloadable = false;
                                have_license = false;
                                youtube_is_empty = true;
                                have_license = m_L_ListNewReleasesSongsItems.get(
                                        i).get("audio_licensed")
                                        .equals("1");
                                if (m_L_ListNewReleasesSongsItems.get(i).get(
                                        "fcyt") != null) {
                                    youtube_is_empty = m_L_ListNewReleasesSongsItems
                                            .get(i).get("fcyt")
                                            .isEmpty();
                                }

                                song_downloadable = mApp
                                        .isSongDownloadable(
                                                m_L_ListNewReleasesSongsItems
                                                        .get(i)
                                                        .get("audio_licensed")
                                                        .equalsIgnoreCase("1"),
                                                m_L_ListNewReleasesSongsItems.get(i)
                                                        .get("trackId"));

                                // A track with no local record needs a download when it is
                                // licensed and downloadable, unlicensed, or has an "fcyt" value;
                                // only a licensed, non-downloadable track without "fcyt" counts as
                                // done.
                                if ((have_license && song_downloadable)
                                        || !have_license || !youtube_is_empty) {
                                    m_Button_Download.setVisibility(View.VISIBLE);
                                    m_Button_Download.setText(m_CNT_Context
                                            .getResources().getString(
                                                    R.string.download_playlist));
                                    break;
                                } else {
                                    downloaded_count++;
                                }
                            }
                        }
                        // When every track counts as done, the label reads playlist_downloaded if
                        // the local playlist exists and download_playlist otherwise; an empty list
                        // also enters here, since 0 equals 0.
                        if (downloaded_count == m_L_ListNewReleasesSongsItems.size()) {
                            m_Button_Download.setVisibility(View.VISIBLE);
                            if (mApp.getDBAccessHelper().dbPlaylists
                                    .isPlaylistExcist(m_st_playlistName)) {
                                m_can_click_back = true;
                                m_boolean_IsSongDownloaded = true;
                                m_Button_Download
                                        .setText(m_CNT_Context.getResources()
                                                .getString(
                                                        R.string.playlist_downloaded));
                            } else
                                m_Button_Download.setText(m_CNT_Context
                                        .getResources().getString(
                                                R.string.download_playlist));

                        }
                        // The visibility chosen above is settled here: visible for any tracks,
                        // invisible for none.
                        if (m_L_ListNewReleasesSongsItems != null
                                && m_L_ListNewReleasesSongsItems.size() > 0) {
                            m_Button_Download.setVisibility(View.VISIBLE);
                        } else {
                            m_Button_Download.setVisibility(View.INVISIBLE);
                        }

                        mApp.dismissProgressDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mApp.dismissProgressDialog();
                        mApp.NoInternetError(m_CNT_Context);
                    }
                });
		Common.mRequestQueue.add(req);
	}

    /**
     * Fetches the next page for load-more. doInBackground only builds and starts a private Volley
     * queue, so the request runs on Volley's threads and the callbacks run on the main thread.
     */
    private class TopSongsChartListContinuesAsync extends AsyncTask<Void, Void, Void> {

		/**
		 * Read by the listeners when they fire, after doInBackground has assigned it, so stop()
		 * reaches the queue that made the request.
		 */
		private RequestQueue mRequestQueue;

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled()) {
				try {
                    // The page number is pre-incremented, so after the first page this asks for
                    // page 2.
                    String uri = TrebelUrl.getFriendTopSongs(m_st_playlistId, ++m_int_TopSongsPageLoadNumber);
                    StringRequest req = new StringRequest(uri,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // Each queue serves one request and is stopped in both
                                    // callbacks.
                                    mRequestQueue.stop();
                                    View v_list = m_ListView_ReleaseSongsListView
                                            .getChildAt(0);
                                    // The first visible row and its top offset are saved before
                                    // the adapter is replaced, e.g. row 12 at -40 pixels.
                                    int index_list = m_ListView_ReleaseSongsListView
                                            .getFirstVisiblePosition();
                                    int i = (v_list == null) ? 0 : v_list.getTop();
                                    List<HashMap<String, String>> result1 = MediaItem.getTracks(response,8);
                                    // A null result appends nothing, though the adapter is still
                                    // rebuilt.
                                    if (result1 != null) {
                                        m_L_ListNewReleasesSongsItems.addAll(result1);
                                    }
                                    m_ListView_ReleaseSongsListViewAdapter = new LazyAdapterTopSongs_List(
                                            m_CNT_Context, R.layout.topic_row_list, 0,
                                            false, m_CNT_Context.getResources().getString(
                                            R.string.title_new_releases),
                                            m_L_ListNewReleasesSongsItems);

                                    m_ListView_ReleaseSongsListView
                                            .setAdapter(m_ListView_ReleaseSongsListViewAdapter);
                                    m_ListView_ReleaseSongsListViewAdapter
                                            .notifyDataSetChanged();
                                    m_ListView_ReleaseSongsListView.invalidate();

                                    m_ListView_ReleaseSongsListView.onLoadMoreComplete();

                                    final int top_list = i;
                                    // Restoring the scroll position is posted so it runs after the
                                    // list has laid out the new adapter, putting row 12 back at
                                    // -40 pixels.
                                    m_ListView_ReleaseSongsListView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                                m_ListView_ReleaseSongsListView
                                                        .setSelectionFromTop(
                                                                index_list, top_list);
                                        }
                                    });

                                    // Load-more is switched off once the list size equals
                                    // m_int_UserPlaylistsSongCount.
                                    if (m_L_ListNewReleasesSongsItems.size() == MediaItem.m_int_UserPlaylistsSongCount) {
                                        m_ListView_ReleaseSongsListView
                                                .setOnLoadMoreListener(null);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    mRequestQueue.stop();
                                    mApp.dismissProgressDialog();
                                    mApp.NoInternetError(m_CNT_Context);
                                    m_ListView_ReleaseSongsListView.onLoadMoreComplete();
                                }
                            });

                    // Each load-more uses its own disk cache in the app cache directory and an
                    // HTTP stack that passes URLs through Common.URL_REWRITER.
                    Cache cache = new DiskBasedCache(
                            mApp.getCacheDirectory(), 1024 * 1024); // 1MB cap
                    Network network = new BasicNetwork(
                            new HurlStack(Common.URL_REWRITER));

                    mRequestQueue = new RequestQueue(cache, network);
                    mRequestQueue.start();
                    mRequestQueue.add(req);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// A cancelled task still ends the load-more state so the list can request again.
			m_ListView_ReleaseSongsListView.onLoadMoreComplete();
		}
	}

	/**
	 * Scratch results shared by the probe thread in updateDownloadProgress and the response
	 * handler; each check resets them before recomputing.
	 */
	static boolean song_downloadable = false;
	static boolean have_license = false;
	static boolean youtube_is_empty = true;
	/**
	 * Gates downloadSong and updateDownloadProgress; onCreateView sets it to true and the Exit
	 * choice of the cancel dialog sets it to false.
	 */
	private static boolean m_canDownloadNextSong;

	static String title = "";
	static String message = "";
}
