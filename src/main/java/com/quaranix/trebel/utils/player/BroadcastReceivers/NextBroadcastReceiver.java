package com.quaranix.trebel.utils.player.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaranix.trebel.utils.player.Utils.Common;

public class NextBroadcastReceiver extends BroadcastReceiver {

    public NextBroadcastReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {

        Common mApp = (Common) context.getApplicationContext();

        boolean flg = false;
        // With a running service, skipping is blocked while the top of iCurrentActivity is 13, 15
        // or 16; an empty stack always allows it.
        if (mApp.isServiceRunning()) {
            if (Common.iCurrentActivity.size() > 0 && (Common.iCurrentActivity.peek() == 13
                    || Common.iCurrentActivity.peek() == 15
                    || Common.iCurrentActivity.peek() == 16)) {
                flg = true;
            }
            if(!flg || Common.iCurrentActivity.size() == 0) {

                // Set before the call, so the flag is already true while skipToNextTrack runs.
                Common.sufflePlaySelected = true;
                mApp.getService().skipToNextTrack();
            }
        }
    }
}
