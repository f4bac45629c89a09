// Stand-in for AdColony's old SDK (com.jirbo.adcolony.AdColony): the configured zones always have a
// video ad ready, and a shown ad "plays" at once to its end and pays its reward (see AdColonyV4VCAd).
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdColony {

	static final Handler g_H_Handler = new Handler(Looper.getMainLooper());
	static final List<AdColonyV4VCListener> g_L_V4VCListeners = new ArrayList<AdColonyV4VCListener>();
	private static final List<AdColonyAdAvailabilityListener> g_L_AvailabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
	private static List<String> g_L_Zones = new ArrayList<String>();
	// The activity ads are shown over; none while the app is paused.
	static Activity g_A_Activity;
	private static Object g_O_App;

	public static void configure(Activity a_A_Activity, String a_ST_ClientOptions, String a_ST_AppId, String... a_ST_ZoneIds) {
		// a new process starts the SDK with no listeners; under tests each test is a new application in the same one
		if (g_O_App != a_A_Activity.getApplication()) {
			g_O_App = a_A_Activity.getApplication();
			g_L_V4VCListeners.clear();
			g_L_AvailabilityListeners.clear();
		}
		g_A_Activity = a_A_Activity;
		g_L_Zones = new ArrayList<String>(Arrays.asList(a_ST_ZoneIds));
		// Ads are reported ready after configuring, as the SDK does once it has fetched them.
		g_H_Handler.post(new Runnable() {
			@Override
			public void run() {
				for (String l_ST_Zone : g_L_Zones)
					for (AdColonyAdAvailabilityListener l_AAL_Listener : new ArrayList<AdColonyAdAvailabilityListener>(g_L_AvailabilityListeners))
						l_AAL_Listener.onAdColonyAdAvailabilityChange(true, l_ST_Zone);
			}
		});
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener a_AAL_Listener) {
		if (!g_L_AvailabilityListeners.contains(a_AAL_Listener))
			g_L_AvailabilityListeners.add(a_AAL_Listener);
	}

	public static void addV4VCListener(AdColonyV4VCListener a_V4VCL_Listener) {
		if (!g_L_V4VCListeners.contains(a_V4VCL_Listener))
			g_L_V4VCListeners.add(a_V4VCL_Listener);
	}

	public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener a_AAL_Listener) {
		g_L_AvailabilityListeners.remove(a_AAL_Listener);
	}

	public static void removeV4VCListener(AdColonyV4VCListener a_V4VCL_Listener) {
		g_L_V4VCListeners.remove(a_V4VCL_Listener);
	}

	public static void resume(Activity a_A_Activity) {
		g_A_Activity = a_A_Activity;
	}

	public static void pause() {
		g_A_Activity = null;
	}

	static boolean isConfigured() {
		return !g_L_Zones.isEmpty();
	}
}
