package com.quaranix.trebel.utils.player.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity as the network-change receiver reads it.
 */
public class NetworkUtil {

	/** True when the device has a connected network, of whatever type. */
	public static boolean getConnectivityStatusString(Context a_CNT_Context) {
		ConnectivityManager l_CM = (ConnectivityManager) a_CNT_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo l_NI = l_CM.getActiveNetworkInfo();
		return l_NI != null && l_NI.isConnected();
	}
}
