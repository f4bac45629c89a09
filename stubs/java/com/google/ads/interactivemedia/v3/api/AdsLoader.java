// Stand-in for the IMA SDK's AdsLoader: fetches nothing; a request with an ad tag URL loads, on the main
// thread, one ad without media that plays for the tag's "length" in seconds, else 15 s (see AdsManager).
// A request without an ad tag URL reports an error.
package com.google.ads.interactivemedia.v3.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {

	public interface AdsLoadedListener {
		void onAdsManagerLoaded(AdsManagerLoadedEvent a_AMLE_Event);
	}

	private final Handler m_H_Handler = new Handler(Looper.getMainLooper());
	private final List<AdErrorEvent.AdErrorListener> m_L_ErrorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
	private final List<AdsLoadedListener> m_L_LoadedListeners = new ArrayList<AdsLoadedListener>();
	private AdsManager m_AM_Last;

	AdsLoader() {
	}

	public void addAdErrorListener(AdErrorEvent.AdErrorListener a_AEL_Listener) {
		m_L_ErrorListeners.add(a_AEL_Listener);
	}

	public void addAdsLoadedListener(AdsLoadedListener a_ALL_Listener) {
		m_L_LoadedListeners.add(a_ALL_Listener);
	}

	public void requestAds(final AdsRequest a_AR_Request) {
		m_H_Handler.post(new Runnable() {
			@Override
			public void run() {
				String l_ST_AdTagUrl = a_AR_Request.getAdTagUrl();
				if (l_ST_AdTagUrl == null || l_ST_AdTagUrl.isEmpty()) {
					AdErrorEvent l_AEE_Event = new AdErrorEvent(new AdError("No ad tag URL"));
					for (AdErrorEvent.AdErrorListener l_AEL_Listener : new ArrayList<AdErrorEvent.AdErrorListener>(m_L_ErrorListeners))
						l_AEL_Listener.onAdError(l_AEE_Event);
					return;
				}
				String l_ST_Length = Uri.parse(l_ST_AdTagUrl).getQueryParameter("length");
				m_AM_Last = new AdsManager(a_AR_Request.getAdDisplayContainer(), 1000 * (l_ST_Length != null && l_ST_Length.matches("\\d+") ? Long.parseLong(l_ST_Length) : 15));
				AdsManagerLoadedEvent l_AMLE_Event = new AdsManagerLoadedEvent(m_AM_Last);
				for (AdsLoadedListener l_ALL_Listener : new ArrayList<AdsLoadedListener>(m_L_LoadedListeners))
					l_ALL_Listener.onAdsManagerLoaded(l_AMLE_Event);
			}
		});
	}

	// The stand-in has no post-roll ads: the end of the content ends the last loaded ad's run.
	public void contentComplete() {
		if (m_AM_Last != null)
			m_AM_Last.contentComplete();
	}
}
