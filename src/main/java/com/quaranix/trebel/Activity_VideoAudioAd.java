/*
 * Full-screen activity that plays one video ad and then finishes with RESULT_OK. Online, it gives
 * the Common app object a VideoPlayerWithAdPlayback and the layout to play in; offline, it plays
 * the local video named by Activity_Main.getOfflineVideo in a VideoView and credits coins when
 * playback completes. backViewAfterAd is the shared exit path and works through the static context
 * set in onCreate. Pause and resume pass to mApp.mVideoPlayerController unless ad-free mode is on.
 */
package com.quaranix.trebel;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.quaranix.trebel.utils.VideoAdPlayer.VideoPlayerWithAdPlayback;
import com.quaranix.trebel.utils.player.Utils.Common;

public class Activity_VideoAudioAd extends FragmentActivity {
    /**
     * Static and set to the newest instance in onCreate; backViewAfterAd finishes whichever
     * activity it holds.
     */
    private static Context m_CNT_Context;
    private Common mApp;
    private RelativeLayout mDFPVideoLayout;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_CNT_Context = this;
        mApp = (Common) m_CNT_Context.getApplicationContext();
        // requestFeature must come before setContentView, which throws otherwise.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // Hides the action bar of Activity_Main, not this activity's, which requires that context
        // to be an AppCompatActivity.
        ActionBar ab = ((AppCompatActivity) Activity_Main.m_CNT_Context).getSupportActionBar();
        if (ab != null)
            ab.hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Hide the status bar and the navigation bar
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        setContentView(R.layout.activity_video_audio_ad);
        mDFPVideoLayout = (RelativeLayout) findViewById(R.id.lower);
        if (Common.internetON()) {
            final VideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback = (VideoPlayerWithAdPlayback) findViewById(R.id
                    .videoPlayerWithAdPlayback);
            View playPauseToggle = findViewById(R.id.videoContainer);
            mApp.initVideo(mDFPVideoLayout);
            mApp.loadVideo(m_CNT_Context, mVideoPlayerWithAdPlayback, playPauseToggle, null, 12);
        } else {
            initVideoUi();
        }
    }

    /**
     * A string starting with "android.resource" is parsed as a URI; anything else is treated as a
     * file path.
     */
    protected void initVideoUi() {
        final VideoView mVideoView = new VideoView(this);
        mVideoView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT));
        String uriPath = Activity_Main.getOfflineVideo();
        if (uriPath.startsWith("android.resource")) {
            Uri uri = Uri.parse(uriPath);
            mVideoView.setVideoURI(uri);
        } else {
            mVideoView.setVideoPath(uriPath);
        }
        mVideoView.requestFocus();
        mVideoView.start();
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Coins credited are the product truncated to int, so 100 and 0.5 give 50 while
                // 49.9 gives 49; the same amount is reported through
                // Mixpanel_Spend_OR_Charge_Coins.
                mApp.AddPurchasedCoins((int) (Common.g_dollarInCoins * Common.g_videoCost), false);
                mApp.Mixpanel_Spend_OR_Charge_Coins("Video Ad", (int) (Common.g_dollarInCoins * Common.g_videoCost));
                mDFPVideoLayout.removeView(mVideoView);
                backViewAfterAd();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                backViewAfterAd();
                // Handled here, so the completion listener does not reward the failed playback
                return true;
            }
        });

        mDFPVideoLayout.addView(mVideoView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static void backViewAfterAd() {
        // Runs on both completion and error, so the caller gets RESULT_OK either way and the
        // ad-playing flag is cleared first.
        Common.isAdPlaying = false;
        ((FragmentActivity) m_CNT_Context).setResult(RESULT_OK);
        ((FragmentActivity) m_CNT_Context).finish();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        // Skipped in ad-free mode or before a controller exists.
        if (!Common.g_adFreeMode && mApp.mVideoPlayerController != null) {
            mApp.mVideoPlayerController.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        if (!Common.g_adFreeMode && mApp.mVideoPlayerController != null) {
            mApp.mVideoPlayerController.resume();
        }
    }
}
