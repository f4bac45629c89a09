// Stand-in for the IMA SDK's AdsManager: runs its one ad, which has no media, for its length of the app's
// time (the ad tag's "length" in seconds, else 15 s). init() reports LOADED; start() asks to pause the
// content and reports STARTED, then once the length has passed on the main thread's clock COMPLETED,
// tells the player the ad stopped and asks to resume the content. As with ad rules, ALL_ADS_COMPLETED
// comes once both the ad and the content (AdsLoader.contentComplete) are done. pause() before the end
// holds it (PAUSED) until resume() (RESUMED), which plays what is left. Without a player to show the
// ad on, start() reports an error instead.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {

	private final Handler m_H_Handler = new Handler(Looper.getMainLooper());
	private final AdDisplayContainer m_ADC_Container;
	private final List<AdErrorEvent.AdErrorListener> m_L_ErrorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
	private final List<AdEvent.AdEventListener> m_L_EventListeners = new ArrayList<AdEvent.AdEventListener>();
	private boolean m_b_Started, m_b_Playing, m_b_Paused, m_b_OnPlayer, m_b_Destroyed, m_b_Ended, m_b_ContentDone;
	// what is left of the ad, and when it last started playing
	private long m_l_Left, m_l_PlayedFrom;

	private final Runnable m_R_End = new Runnable() {
		@Override
		public void run() {
			m_b_Playing = false;
			fire(AdEventType.COMPLETED);
			stopOnPlayer();
			fire(AdEventType.CONTENT_RESUME_REQUESTED);
			m_b_Ended = true;
			if (m_b_ContentDone)
				fire(AdEventType.ALL_ADS_COMPLETED);
		}
	};

	AdsManager(AdDisplayContainer a_ADC_Container, long a_l_Length) {
		m_ADC_Container = a_ADC_Container;
		m_l_Left = a_l_Length;
	}

	public void addAdErrorListener(AdErrorEvent.AdErrorListener a_AEL_Listener) {
		m_L_ErrorListeners.add(a_AEL_Listener);
	}

	public void addAdEventListener(AdEvent.AdEventListener a_AEL_Listener) {
		m_L_EventListeners.add(a_AEL_Listener);
	}

	public void init() {
		m_H_Handler.post(new Runnable() {
			@Override
			public void run() {
				fire(AdEventType.LOADED);
			}
		});
	}

	public void start() {
		if (m_b_Started || m_b_Destroyed)
			return;
		m_b_Started = true;
		m_H_Handler.post(new Runnable() {
			@Override
			public void run() {
				if (m_b_Destroyed)
					return;
				if (m_ADC_Container == null || m_ADC_Container.getPlayer() == null) {
					AdErrorEvent l_AEE_Event = new AdErrorEvent(new AdError("No video player to play the ad on"));
					for (AdErrorEvent.AdErrorListener l_AEL_Listener : new ArrayList<AdErrorEvent.AdErrorListener>(m_L_ErrorListeners))
						l_AEL_Listener.onAdError(l_AEE_Event);
					return;
				}
				m_b_OnPlayer = true;
				fire(AdEventType.CONTENT_PAUSE_REQUESTED);
				m_b_Playing = true;
				fire(AdEventType.STARTED);
				if (m_b_Playing)
					play();
			}
		});
	}

	public void pause() {
		if (!m_b_Playing || m_b_Destroyed)
			return;
		m_H_Handler.removeCallbacks(m_R_End);
		m_l_Left -= SystemClock.uptimeMillis() - m_l_PlayedFrom;
		m_b_Playing = false;
		m_b_Paused = true;
		fire(AdEventType.PAUSED);
	}

	public void resume() {
		if (!m_b_Paused || m_b_Destroyed)
			return;
		m_b_Paused = false;
		m_b_Playing = true;
		fire(AdEventType.RESUMED);
		if (m_b_Playing)
			play();
	}

	private void play() {
		m_l_PlayedFrom = SystemClock.uptimeMillis();
		m_H_Handler.postDelayed(m_R_End, m_l_Left);
	}

	void contentComplete() {
		boolean l_b_First = !m_b_ContentDone;
		m_b_ContentDone = true;
		if (l_b_First && m_b_Ended)
			fire(AdEventType.ALL_ADS_COMPLETED);
	}

	public void destroy() {
		m_H_Handler.removeCallbacksAndMessages(null);
		stopOnPlayer();
		m_b_Destroyed = true;
		m_b_Playing = false;
		m_L_ErrorListeners.clear();
		m_L_EventListeners.clear();
	}

	private void stopOnPlayer() {
		if (m_b_OnPlayer) {
			m_b_OnPlayer = false;
			m_ADC_Container.getPlayer().stopAd();
		}
	}

	// A destroyed manager's listeners hear nothing more, even within one run of events.
	private void fire(AdEventType a_AET_Type) {
		AdEvent l_AE_Event = new AdEvent(a_AET_Type);
		for (AdEvent.AdEventListener l_AEL_Listener : new ArrayList<AdEvent.AdEventListener>(m_L_EventListeners))
			if (!m_b_Destroyed)
				l_AEL_Listener.onAdEvent(l_AE_Event);
	}
}
