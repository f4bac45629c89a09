/*
 * Drives video ad playback through the IMA SDK for a host player view. requestAndPlayAds connects
 * an ads loader, a display container and a request to the player, and the loaded ads manager's
 * event listener then updates the ad state flags, credits coins for completed, skipped or clicked
 * ads and requests the next ad. Load errors raise a fault counter that retries with the current
 * tag, then with two fallback tags, and finally shows a dialog that sends the host screen back. A
 * thread-control object is paused and resumed along with the ad, and the host lifecycle must
 * forward pause and resume here.
 */
package com.quaranix.trebel.utils.VideoAdPlayer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.quaranix.trebel.Activity_Preview;
import com.quaranix.trebel.Activity_Preview_Collection;
import com.quaranix.trebel.Activity_Tab_Friend_Tab_Store_Playlists;
import com.quaranix.trebel.Activity_VideoAudioAd;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.QustomDialogBuilder;
import com.quaranix.trebel.utils.ThreadControl;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.Random;

/**
 * Helper class to handle DFP IMA SDK methods and manage interactions with UI.
 */
public class VideoPlayerController {
	/**
	 * Keeps the error dialog from stacking. It is set when the dialog is shown and cleared only by
	 * the dialog's OK button.
	 */
	private boolean dialog_visible = false;
	/**
	 * Allows only one click reward per loaded ad. It is reset on LOADED and on SKIPPED.
	 */
	public boolean isLearmoreClicked;
	/**
	 * Stamped with the wall-clock time just before the manager is started on LOADED.
	 */
	public long adStartTime;
	/**
	 * Set true when a request begins and by most ad events. Only ALL_ADS_COMPLETED clears it.
	 */
	public boolean mIsAdStarted;
	/**
	 * Decides whether a touch on the toggle pauses or resumes the ad, and whether pause() pauses
	 * the manager.
	 */
	public boolean mIsAdPlaying;
	private VideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback;
	private AdsLoader mAdsLoader;
	private String mCurrentAdTagUrl;
	private View mPlayPauseToggle;
	/**
	 * Null until onAdsManagerLoaded runs. It is destroyed and nulled before each new request, on
	 * load error and on ALL_ADS_COMPLETED.
	 */
	private AdsManager mAdsManager;
	private Context m_CNT_Context;
	private Common mApp;
	// Time of the last rewarded ad, used to avoid rewarding the same ad twice.
	private long adId = System.currentTimeMillis();
	/**
	 * The container and the request are reused across calls and are only nulled on load error, so
	 * a reused request keeps the tag URL it was built with.
	 */
	AdDisplayContainer mAdDisplayContainer = null;
	AdsRequest request = null;
	private ThreadControl m_TC_ThreadControl;
	/**
	 * Screen code set on each request; the values 12, 13, 15 and 20 choose which host screen is
	 * sent back.
	 */
	private int mScreenName;

	/**
	 * Creates the controller for the given application context.
	 */
	public VideoPlayerController(Context a_context) {
		// The context must be a Common instance, otherwise this cast throws ClassCastException.
		mApp = (Common) a_context;
	}

	/**
	 * Shows a non-cancelable "try again" dialog, at most one at a time. Its OK button clears the
	 * guard, resets the fault counter and sends back the screen that matches mScreenName.
	 */
	private void cloaseDFPView() {
		if (!dialog_visible) {
			dialog_visible = true;

			new QustomDialogBuilder(m_CNT_Context)
					.setCancelable(false)
					.setTitle(
							m_CNT_Context
									.getResources()
									.getString(R.string.messagebox_try_again))
					.setMessage(
							m_CNT_Context
									.getResources()
									.getString(
											R.string.messagebox_server_is_not_responding))
					.setNeutralButton(
							m_CNT_Context.getResources().getString(
									R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									dialog_visible = false;
									// Resetting the counter gives the next request the full retry
									// sequence again.
									adsLoadingFaultCount = 0;
									if (mScreenName == 13) {
										Activity_Preview.forceBack();
									}
									if (mScreenName == 15) {
										Activity_Preview_Collection.forceBack();
									}
									if (mScreenName == 20) {
										Activity_Tab_Friend_Tab_Store_Playlists
												.forceBack();
									}
									if (mScreenName == 12) {
										Activity_VideoAudioAd.backViewAfterAd();
									}
								}
							}).show();
		}
	}

	/**
	 * Picks one of two placeholder drawables with equal odds. nextInt(100) yields 0 to 99, which
	 * is 50 even and 50 odd values; for example 42 gives adv_large0 and 7 gives adv_large2.
	 */
	private Drawable setbackground() {
		Random rand = new Random();
		int n = rand.nextInt(100);

		if (n % 2 == 0) {
			return ContextCompat.getDrawable(m_CNT_Context, R.drawable.adv_large0);

		} else {
			return ContextCompat.getDrawable(m_CNT_Context, R.drawable.adv_large2);
		}
	}

	/**
	 * Pauses content video playback to prepare for ad playback.
	 */
	private void pauseContent() {
		// With mIsAdPlaying false, the first touch on the toggle calls resume on the manager.
		mVideoPlayerWithAdPlayback.pauseContentForAdPlayback();
		mIsAdPlaying = false;
		setPlayPauseOnAdTouch();
	}

	/**
	 * Marks the ad as playing and removes the ad play/pause touch handler.
	 */
	private void resumeContent() {
		mIsAdPlaying = true;
		removePlayPauseOnAdTouch();
	}

	/**
	 * Sets the ad tag URL to be requested from the ad loader.
	 *
	 * @param adTagUrl
	 *            the URL to be used to request ads
	 */
	public void setAdTagUrl(String adTagUrl) {
		mCurrentAdTagUrl = adTagUrl;
	}

	/**
	 * Create the ad loader, and handle ad loaded/ad error callbacks.
	 */
	public void requestAndPlayAds(Context context,
			VideoPlayerWithAdPlayback videoPlayerWithAdPlayback,
			View playPauseToggle, ThreadControl tc, int ScreenName) {
		// Compared by reference before the field is overwritten, so a different context forces a
		// new loader.
		boolean sameContext = context == m_CNT_Context;
		this.m_CNT_Context = context;

		mVideoPlayerWithAdPlayback = videoPlayerWithAdPlayback;
		mPlayPauseToggle = playPauseToggle;

		m_TC_ThreadControl = tc;
		mScreenName = ScreenName;

		this.mIsAdPlaying = false;

		ImaSdkSettings imaSdkSettings = new ImaSdkSettings();
		imaSdkSettings.setLanguage("en");

		ImaSdkFactory mSdkFactory = ImaSdkFactory.getInstance();
		// The loader and its listeners are reused while the context stays the same.
		if (mAdsLoader == null || !sameContext) {
		// Listeners are attached only when a loader is created, so repeated calls with the same
		// context don't add duplicate listeners.
		mAdsLoader = mSdkFactory.createAdsLoader(context, imaSdkSettings);

		// Add listeners for when ads are loaded and for errors.
		mAdsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
			@Override
			public void onAdError(AdErrorEvent adErrorEvent) {
				mApp.Log("DFP ERROR " + adErrorEvent.getError().getMessage());

				// Tears down the manager and empties both containers, then nulls them so the retry
				// builds a new container and request with the current tag.
				if (mAdsManager!=null){
					mApp.Log("2. START Video mAdsManager.destroy()");
					mAdsLoader.contentComplete();
					mAdsManager.destroy();
					mAdsManager = null;
				}

				if (mAdDisplayContainer != null && mAdDisplayContainer.getAdContainer() != null)
				{ mAdDisplayContainer.getAdContainer().removeAllViews();}

				if (request != null  && request.getAdDisplayContainer() != null  && request.getAdDisplayContainer().getAdContainer() != null)
				{ request.getAdDisplayContainer().getAdContainer().removeAllViews();}

				mAdDisplayContainer = null;
				request = null;

				// The counter drives the escalation: 1 retries the same tag, 2 switches to the
				// 15-second tag, 3 switches to the common 15-second tag, and 4 or more shows the
				// dialog. A retry needs no bonus dialog on screen and either a visible activity or
				// screen 12; otherwise the dialog is shown.
				adsLoadingFaultCount += 1;
				// Thread control stays paused while no ad is playing, unless ad-free mode is on.
				if (!Common.g_adFreeMode && m_TC_ThreadControl != null) {
					m_TC_ThreadControl.pause();
				}

				if (adsLoadingFaultCount < 2) {
					// Retry with the current ad tag
					if (!Common.g_bonus100Dialog.isShowing()
							&& !Common.g_bonus1300Dialog.isShowing()
							&& (Common.activityVisible || mScreenName == 12)) {

						// Retries recursively with the stored arguments. Because request was
						// nulled above, a new request is built.
						requestAndPlayAds(m_CNT_Context, mVideoPlayerWithAdPlayback, mPlayPauseToggle, m_TC_ThreadControl, mScreenName);

					} else {
						cloaseDFPView();
					}

				} else if (adsLoadingFaultCount < 3) {
					// ADS TRY 15 SEC
					if (!Common.g_bonus100Dialog.isShowing()
							&& !Common.g_bonus1300Dialog.isShowing()
							&& (Common.activityVisible || mScreenName == 12)) {

						// When the application holds no controller, this branch does nothing and
						// shows no dialog.
						if (mApp.mVideoPlayerController != null) {
							setAdTagUrl(Common.DFPVideoAdUrl_15_sec);
							requestAndPlayAds(m_CNT_Context, mVideoPlayerWithAdPlayback, mPlayPauseToggle, m_TC_ThreadControl, mScreenName);
						}

					} else {
						cloaseDFPView();
					}

				} else if (adsLoadingFaultCount < 4) {
					// COMMON ADS TRY 15 SEC
					if (!Common.g_bonus100Dialog.isShowing()
							&& !Common.g_bonus1300Dialog.isShowing()
							&& (Common.activityVisible || mScreenName == 12)) {

						if (mApp.mVideoPlayerController != null) {
							setAdTagUrl(Common.DFPVideoAdUrl_15_sec_Common);
							requestAndPlayAds(m_CNT_Context, mVideoPlayerWithAdPlayback, mPlayPauseToggle, m_TC_ThreadControl, mScreenName);
						}

					} else {
						cloaseDFPView();
					}

				} else {
					cloaseDFPView();
				}
			}
		});
		mAdsLoader.addAdsLoadedListener(new AdsLoadedListener());
		}

		// Set up content progress listener to know when the content video
		// completes so that
		// the ads loader can call contentComplete.
		mVideoPlayerWithAdPlayback.setOnContentCompleteListener(new VideoPlayerWithAdPlayback.OnContentCompleteListener() {
			@Override
			public void onContentComplete() {
				mAdsLoader.contentComplete();
			}
		});

		// Request video ads to be loaded.
		mApp.Log("0. START Video");
		// Marked as started even when no tag is set and no request is made.
		mIsAdStarted = true;

		// With a null or empty tag, no ads are requested; the state goes straight to playing and
		// the toggle's touch handler is removed.
		if (mCurrentAdTagUrl == null || mCurrentAdTagUrl.equals("")) {
			mApp.Log("1. START Video resumeContent()");
			resumeContent();
		} else {

			// Destroys the previous manager before a new request, so that only one manager
			// receives events.
			if (mAdsManager!=null){
				mApp.Log("2. START Video mAdsManager.destroy()");
				mAdsLoader.contentComplete();
				mAdsManager.destroy();
				mAdsManager = null;
			}


			// The placeholder background stays until the STARTED event clears it.
			mVideoPlayerWithAdPlayback.getAdUiContainer().setBackground(
					setbackground());

			if (mAdDisplayContainer == null) {
				mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
				mAdDisplayContainer.setPlayer(mVideoPlayerWithAdPlayback.getVideoAdPlayer());
				if (mAdDisplayContainer.getAdContainer() != null)
					mAdDisplayContainer.getAdContainer().removeAllViews();
				mAdDisplayContainer.setAdContainer(mVideoPlayerWithAdPlayback.getAdUiContainer());
			}

			// A new request takes the tag that is current now; a reused request keeps its old tag.
			if (request == null) {
				request = mSdkFactory.createAdsRequest();

				if (request.getAdDisplayContainer() != null  && request.getAdDisplayContainer().getAdContainer() != null) {
					request.getAdDisplayContainer().getAdContainer().removeAllViews();
				}

				request.setAdDisplayContainer(mAdDisplayContainer);
				request.setAdTagUrl(mCurrentAdTagUrl);
				request.setContentProgressProvider(mVideoPlayerWithAdPlayback.getContentProgressProvider());
			}

			// The result arrives asynchronously at AdsLoadedListener or at the loader's error
			// listener.
			mAdsLoader.requestAds(request);
		}
	}

	/**
	 * Set a touch listener on the play/pause view that pauses or resumes the
	 * ad on touch down.
	 */
	private void setPlayPauseOnAdTouch() {
		// A null toggle view leaves the ad without touch control.
		if (mPlayPauseToggle != null)
			mPlayPauseToggle.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {

					boolean acceptEvent = false;

					// Only ACTION_DOWN is consumed; other actions return false. The flag itself
					// changes on the manager's PAUSED and RESUMED events, not here.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						if (mIsAdPlaying) {

							if (mAdsManager != null) {
								mAdsManager.pause();
							}

						} else {

							if (mAdsManager != null) {
								mAdsManager.resume();
							}

						}

						acceptEvent = true;
					}
					return acceptEvent;
				}
			});
	}

	/**
	 * Removes the touch listener from the play/pause view.
	 */
	private void removePlayPauseOnAdTouch() {
		if (mPlayPauseToggle != null)
			mPlayPauseToggle.setOnTouchListener(null);
	}

	/**
	 * Shared by the loader error listener, the ad event handler and the dialog's OK button.
	 */
	private int adsLoadingFaultCount = 0;

	/**
	 * Listener for receiving events from the ads manager.
	 */
	private class AdsLoadedListener implements AdsLoader.AdsLoadedListener {
		@Override
		public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
			// Stored in the field so the toggle, pause, resume and teardown can reach the current
			// manager.
			mAdsManager = adsManagerLoadedEvent.getAdsManager();
			mAdsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
				@Override
				public void onAdError(AdErrorEvent adErrorEvent) {
					// If there's a trafficking error, play the content
					// channel.
					resumeContent();
				}
			});
			mAdsManager.addAdEventListener(new AdEvent.AdEventListener() {
				@Override
				public void onAdEvent(AdEvent adEvent) {
					switch (adEvent.getType()) {
                        // Playback has begun, so the fault count is cleared, the placeholder is
                        // removed and thread control resumes.
                        case STARTED:
                            mIsAdStarted = true;
                            adsLoadingFaultCount = 0;

                            mIsAdPlaying = true;
                            mVideoPlayerWithAdPlayback.getAdUiContainer().setBackground(null);
                            if (!Common.g_adFreeMode && m_TC_ThreadControl != null) {
                                m_TC_ThreadControl.resume();
                            }
                            break;

                        case COMPLETED:
                            mIsAdStarted = true;

                            mIsAdPlaying = false;
                            adsLoadingFaultCount = 0;
                            {
                                mVideoPlayerWithAdPlayback.getAdUiContainer().setBackground(
                                        setbackground());

                                // Rewards and requests the next ad only if more than 4500 ms have
                                // passed since the last reward, or since construction. For
                                // example, a last reward at 10000 and a completion at 13000 give
                                // 3000, so nothing happens; at 15000 they give 5000, so coins are
                                // added and the next ad is requested.
                                if(System.currentTimeMillis() - adId > 4500){
                                    adId = System.currentTimeMillis();

                                    // The amount is the product truncated toward zero by the int
                                    // cast; for example 100 × 0.025 = 2.5 credits 2 coins.
                                    mApp.AddPurchasedCoins((int)(Common.g_dollarInCoins * Common.g_videoCost), false);
                                    mApp.Mixpanel_Spend_OR_Charge_Coins("Video Ad", (int)(Common.g_dollarInCoins * Common.g_videoCost));

                                    mAdsLoader.contentComplete();
                                    requestAndPlayAds(m_CNT_Context, mVideoPlayerWithAdPlayback, mPlayPauseToggle, m_TC_ThreadControl, mScreenName);
                                }

                                // Screen 12 is sent back after every completion, whether or not a
                                // reward was given.
                                if (mScreenName == 12) {
                                    Activity_VideoAudioAd.backViewAfterAd();
                                }
                            }
                            break;

                        case CLICKED:
                            // The click reward uses g_VideoCtc in place of g_videoCost and is
                            // granted once per loaded ad.
                            if (!isLearmoreClicked) {
                                isLearmoreClicked = true;
                                mApp.AddPurchasedCoins(
                                        (int) (Common.g_dollarInCoins * Common.g_VideoCtc), false);
                                mApp.Mixpanel_Spend_OR_Charge_Coins("Video Ad Clicks", (int) (Common.g_dollarInCoins * Common.g_VideoCtc));
                            }
                            break;

                        // Ends the ad session: the manager is destroyed, the started flag is
                        // cleared and no new ad is requested.
                        case ALL_ADS_COMPLETED:
                            if (mAdsManager != null) {
                                mAdsManager.destroy();
                                mAdsManager = null;
                            }

                            mIsAdPlaying = false;
                            adsLoadingFaultCount = 0;
                            mIsAdStarted = false;
                            mVideoPlayerWithAdPlayback.getAdUiContainer().setBackground(
                                    setbackground());
                            if (mScreenName == 12) {
                                Activity_VideoAudioAd.backViewAfterAd();
                            }
                            break;

                        case SKIPPED:
                            mIsAdStarted = true;
                            isLearmoreClicked = false;

                            adsLoadingFaultCount = 0;

                            mIsAdPlaying = false;
                            mVideoPlayerWithAdPlayback.getAdUiContainer().setBackground(
                                    setbackground());

                            // Uses the same 4500 ms reward gate as COMPLETED, but requests the
                            // next ad without calling contentComplete first.
                            if(System.currentTimeMillis() - adId > 4500){
                                adId = System.currentTimeMillis();
                                mApp.AddPurchasedCoins((int)(Common.g_dollarInCoins * Common.g_videoCost), false);
                                mApp.Mixpanel_Spend_OR_Charge_Coins("Video Ad", (int)(Common.g_dollarInCoins * Common.g_videoCost));

                                requestAndPlayAds(m_CNT_Context, mVideoPlayerWithAdPlayback, mPlayPauseToggle, m_TC_ThreadControl, mScreenName);
                            }

                            if (mScreenName == 12) {
                                Activity_VideoAudioAd.backViewAfterAd();
                            }
                            break;

                        case RESUMED:
                            mIsAdStarted = true;

                            mIsAdPlaying = true;

                            if (!Common.g_adFreeMode && m_TC_ThreadControl != null) {
                                m_TC_ThreadControl.resume();
                            }

                            adsLoadingFaultCount = 0;
                            break;

                        case LOADED:
                            isLearmoreClicked = false;
                            // On screens other than 12, the context must be an AppCompatActivity
                            // for these casts to succeed.
                            if (mScreenName != 12) {
                                ((AppCompatActivity) m_CNT_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                                ((AppCompatActivity) m_CNT_Context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            }

                            mPlayPauseToggle.setBackgroundColor(Color.BLACK);

                            adStartTime = System.currentTimeMillis();
                            // Starts the ad as soon as it has loaded, since init below leads to
                            // this event.
                            mAdsManager.start();
                            break;

                        case CONTENT_PAUSE_REQUESTED:
                            pauseContent();
                            break;

                        case PAUSED:
                            // Only the flag changes here; the manager is already paused.
                            mIsAdPlaying = false;

                            if (!Common.g_adFreeMode && m_TC_ThreadControl != null) {
                                m_TC_ThreadControl.pause();
                            }
                            break;

                        case CONTENT_RESUME_REQUESTED:
                            // An ad error or a content resume request both treat the ad as playing
                            // and drop the touch handler.
                            resumeContent();
                            break;

                        default:
                            break;
                    }
				}
			});
			// Called after both listeners are attached, so no LOADED or error event is missed.
			mAdsManager.init();
		}
	}

    /**
     * Pauses thread control, saves the player position and pauses the manager only when an ad is
     * both playing and displayed. It returns early if requestAndPlayAds has never supplied a
     * player. Exceptions from the manager are printed and do not propagate.
     */
    public void pause() {
        if (!Common.g_adFreeMode && m_TC_ThreadControl != null) {
            m_TC_ThreadControl.pause();
        }

        if (mVideoPlayerWithAdPlayback != null) {
            mVideoPlayerWithAdPlayback.savePosition();
        } else {
            return;
        }

        if (mIsAdPlaying && mAdsManager != null
                && mVideoPlayerWithAdPlayback.getIsAdDisplayed()) {
            try {
                mAdsManager.pause();
                mIsAdPlaying = false;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Restores the player position and resumes the manager whenever an ad is displayed, without
     * checking mIsAdPlaying; the RESUMED event then sets that flag. It returns early if no player
     * has been supplied.
     */
    public void resume() {
        if (!Common.g_adFreeMode && m_TC_ThreadControl != null) {
            m_TC_ThreadControl.resume();
        }

        if (mVideoPlayerWithAdPlayback != null) {
            mVideoPlayerWithAdPlayback.restorePosition();
        } else {
            return;
        }

        if (mAdsManager != null
                && mVideoPlayerWithAdPlayback.getIsAdDisplayed()) {
            mAdsManager.resume();
        }
    }
}
