package com.quaranix.trebel.utils.player.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaranix.trebel.utils.player.Utils.Common;

public class PlayPauseBroadcastReceiver extends BroadcastReceiver {

    public PlayPauseBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Common mApp = (Common) context.getApplicationContext();
        boolean flg = false;
        // With a running service, toggling is blocked while the top of iCurrentActivity is 13, 15
        // or 16; an empty stack always allows it.
        if (mApp.isServiceRunning()) {
            if (Common.iCurrentActivity.size() > 0 && (Common.iCurrentActivity.peek() == 13
                    || Common.iCurrentActivity.peek() == 15
                    || Common.iCurrentActivity.peek() == 16)) {
                flg = true;
            }
            if(!flg || Common.iCurrentActivity.size() == 0) {
                // Nothing happens without a running service, so this never starts playback itself.
                mApp.getService().togglePlaybackState();
            }
        }

    }
}
