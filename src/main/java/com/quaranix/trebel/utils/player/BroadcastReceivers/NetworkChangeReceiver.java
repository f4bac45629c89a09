package com.quaranix.trebel.utils.player.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quaranix.trebel.Activity_Tab_Playlists_Track;
import com.quaranix.trebel.utils.player.Utils.Common;
import com.quaranix.trebel.utils.player.Utils.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver{

    Common mApp;

    @Override
    public void onReceive(Context context, Intent intent) {
        mApp = (Common) context.getApplicationContext();

        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Online only if NetworkUtil agrees and the active network exists, is connected and is
        // available; a null active network counts as offline.
        boolean isConnected = NetworkUtil.getConnectivityStatusString(context)&&activeNetwork != null &&
                activeNetwork.isConnected()&&activeNetwork.isAvailable();

        if(isConnected){
            Common.isWifiRouterON = true;
        }else{
            Common.isWifiRouterON=false;
        }

        // The track list is rebuilt on every change, whether the flag was set or cleared.
        Activity_Tab_Playlists_Track.initSongs();

    }
}
