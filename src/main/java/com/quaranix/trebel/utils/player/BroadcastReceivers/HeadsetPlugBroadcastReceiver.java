package com.quaranix.trebel.utils.player.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaranix.trebel.Activity_PlayerView;
import com.quaranix.trebel.Activity_Preview;
import com.quaranix.trebel.utils.player.Utils.Common;

public class HeadsetPlugBroadcastReceiver extends BroadcastReceiver {

    public HeadsetPlugBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(android.content.Intent.ACTION_HEADSET_PLUG)) {

            Common mApp = (Common) context.getApplicationContext();

            // state is 0 for unplugged and 1 for plugged; a missing extra reads as -1 and falls to
            // default, which does nothing.
            int state = intent.getIntExtra("state", -1);
            switch (state) {
                // Headset disconnected
                case 0:
                    // pause video if it is playing
                    Activity_Preview.stopPlayingVideo();
                    // Unplugging pauses the preview video, the player service and a playing
                    // YouTube video, so nothing keeps sounding; before any song there is no service.
                    if (mApp.isServiceRunning())
                        mApp.getService().pausePlayback();

                    // Errors from the YouTube player are only logged, so the receiver still
                    // returns normally.
                    try {
                        if (Activity_PlayerView.mYouTubePlayer != null && Activity_PlayerView.mYouTubePlayer.isPlaying()) {
                            Activity_PlayerView.mYouTubePlayer.pause();
                            Activity_PlayerView.setPauseState();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 1:
                    // Headset connected
                    break;

                default:
                    break;
            }
        }

    }
} // end class
