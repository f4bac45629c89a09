package com.quaranix.trebel.utils.player.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaranix.trebel.utils.player.Utils.Common;

public class ChangeTrackBroadcastReceiver extends BroadcastReceiver {

    public ChangeTrackBroadcastReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only acts while the playback service is running.
        Common mApp = (Common) context.getApplicationContext();

        // A missing INDEX extra falls back to 0, the first track.
        int index = intent.getIntExtra("INDEX", 0);
        if (mApp.isServiceRunning()) {
            mApp.getService().skipToTrack(index);
        }
    }
}
