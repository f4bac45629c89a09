// Stand-in for Mixpanel's Android SDK (com.mixpanel.android.mpmetrics.MixpanelAPI): sends nothing. It
// keeps the user's distinct id, super properties and people properties, and writes each tracked event
// (its properties joined with the super properties, distinct id, token and time) and each people update
// to the log under the tag "MixpanelAPI". (The served 4.9.8 SDK loads under Robolectric but calls its
// own hosts on start and on every flush.)
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class MixpanelAPI {

	private static final String TAG = "MixpanelAPI";
	private static final Map<String, MixpanelAPI> g_M_Instances = new HashMap<String, MixpanelAPI>();

	private final String m_ST_Token;
	private final JSONObject m_JO_SuperProperties = new JSONObject();
	private final People m_P_People = new People();
	// Until identify, events go under an id of this install, as the SDK's do.
	private String m_ST_DistinctId = UUID.randomUUID().toString();

	public class People {

		private String m_ST_DistinctId;
		private final JSONObject m_JO_Properties = new JSONObject();

		public void identify(String a_ST_DistinctId) {
			m_ST_DistinctId = a_ST_DistinctId;
		}

		public void set(JSONObject a_JO_Properties) {
			synchronized (MixpanelAPI.this) {
				copy(a_JO_Properties, m_JO_Properties);
				Log.i(TAG, "people " + m_ST_DistinctId + " $set " + a_JO_Properties);
			}
		}
	}

	private MixpanelAPI(String a_ST_Token) {
		m_ST_Token = a_ST_Token;
	}

	public static MixpanelAPI getInstance(Context a_CNT_Context, String a_ST_Token) {
		synchronized (g_M_Instances) {
			MixpanelAPI l_MA_Instance = g_M_Instances.get(a_ST_Token);
			if (l_MA_Instance == null) {
				l_MA_Instance = new MixpanelAPI(a_ST_Token);
				g_M_Instances.put(a_ST_Token, l_MA_Instance);
			}
			return l_MA_Instance;
		}
	}

	public synchronized void identify(String a_ST_DistinctId) {
		m_ST_DistinctId = a_ST_DistinctId;
	}

	public People getPeople() {
		return m_P_People;
	}

	public synchronized void registerSuperProperties(JSONObject a_JO_SuperProperties) {
		copy(a_JO_SuperProperties, m_JO_SuperProperties);
	}

	public synchronized void track(String a_ST_EventName, JSONObject a_JO_Properties) {
		JSONObject l_JO_Properties = new JSONObject();
		copy(m_JO_SuperProperties, l_JO_Properties);
		copy(a_JO_Properties, l_JO_Properties);
		try {
			l_JO_Properties.put("distinct_id", m_ST_DistinctId).put("token", m_ST_Token).put("time", System.currentTimeMillis() / 1000);
			Log.i(TAG, new JSONObject().put("event", a_ST_EventName).put("properties", l_JO_Properties).toString());
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
	}

	private static void copy(JSONObject a_JO_From, JSONObject a_JO_To) {
		if (a_JO_From == null)
			return;
		for (Iterator<String> l_I_Keys = a_JO_From.keys(); l_I_Keys.hasNext();) {
			String l_ST_Key = l_I_Keys.next();
			try {
				a_JO_To.put(l_ST_Key, a_JO_From.opt(l_ST_Key));
			} catch (JSONException e) {
				Log.w(TAG, e);
			}
		}
	}
}
