package com.quaranix.trebel.utils.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.quaranix.trebel.utils.player.Utils.Common;

/**
 * One way into the app's shared request queue, Common.mRequestQueue, for requests that carry a
 * tag so they can be cancelled together.
 */
public class VolleySingleton {

	private static VolleySingleton g_VS_Instance;

	private VolleySingleton(Context a_CNT_Context) {
		// The application context keeps the queue from holding on to an activity
		if (Common.mRequestQueue == null)
			Common.mRequestQueue = Volley.newRequestQueue(a_CNT_Context.getApplicationContext());
	}

	public static synchronized VolleySingleton getInstance(Context a_CNT_Context) {
		if (g_VS_Instance == null)
			g_VS_Instance = new VolleySingleton(a_CNT_Context);
		return g_VS_Instance;
	}

	public <T> void addToRequestQueue(Request<T> a_R_Request, String a_ST_Tag) {
		a_R_Request.setTag(a_ST_Tag);
		Common.mRequestQueue.add(a_R_Request);
	}
}
