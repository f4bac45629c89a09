package com.quaranix.trebel;

import android.content.Context;
import android.os.PowerManager;

/**
 * One app-wide partial wake lock that keeps the CPU running through a download or playback.
 * Acquiring while held and releasing while not held do nothing.
 */
public class WakeLocker {

	private static PowerManager.WakeLock g_WL_WakeLock;

	public static synchronized void acquire(Context a_CNT_Context) {
		if (g_WL_WakeLock != null)
			return;
		PowerManager l_PM = (PowerManager) a_CNT_Context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
		g_WL_WakeLock = l_PM.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "trebel:WakeLocker");
		g_WL_WakeLock.acquire();
	}

	public static synchronized void release() {
		if (g_WL_WakeLock != null && g_WL_WakeLock.isHeld())
			g_WL_WakeLock.release();
		g_WL_WakeLock = null;
	}
}
