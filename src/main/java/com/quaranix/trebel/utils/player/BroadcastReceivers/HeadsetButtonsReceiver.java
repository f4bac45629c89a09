package com.quaranix.trebel.utils.player.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.quaranix.trebel.utils.player.Utils.Common;

/**
 * Turns headset and media-button key presses into the app's own play/pause, next and previous
 * broadcasts.
 */
public class HeadsetButtonsReceiver extends BroadcastReceiver {

    public HeadsetButtonsReceiver() {
    }

    // The broadcasts name the app's package: the manifest's receivers take no implicit broadcast
    @Override
    public void onReceive(Context context, Intent intent) {

        Common mApp = (Common)context.getApplicationContext();

        // Presses are ignored while the playback service is not running.
        if (mApp.isServiceRunning()) {

            String intentAction = intent.getAction();
            Intent ii;

            if (Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                int keycode = event.getKeyCode();
                int action = event.getAction();

                // The headset hook and the play/pause key both send the same toggle broadcast.
                if (keycode == KeyEvent.KEYCODE_HEADSETHOOK || keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    // Only ACTION_DOWN is handled, because each press also delivers an ACTION_UP
                    // and reacting to both would toggle or skip twice.
                    if (action == KeyEvent.ACTION_DOWN) {
                        ii = new Intent();
                        ii.setAction("com.quaranix.trebel.utils.player.PLAY_PAUSE_ACTION");
                        ii.setPackage(context.getPackageName());
                        context.sendBroadcast(ii);
                    }
                }

                if (keycode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        ii = new Intent();
                        ii.setAction("com.quaranix.trebel.utils.player.NEXT_ACTION");
                        ii.setPackage(context.getPackageName());
                        context.sendBroadcast(ii);
                    }
                }

                if (keycode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        ii = new Intent();
                        ii.setAction("com.quaranix.trebel.utils.player.PREVIOUS_ACTION");
                        ii.setPackage(context.getPackageName());
                        context.sendBroadcast(ii);
                    }
                }
            }
        }
    }
} // end class
