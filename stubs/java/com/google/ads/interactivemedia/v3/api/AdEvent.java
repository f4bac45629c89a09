// Stand-in for the IMA SDK's AdEvent, its types and its listener.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {

	public enum AdEventType {
		LOADED, CONTENT_PAUSE_REQUESTED, STARTED, PAUSED, RESUMED, CLICKED, SKIPPED, COMPLETED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED
	}

	public interface AdEventListener {
		void onAdEvent(AdEvent a_AE_Event);
	}

	private final AdEventType m_AET_Type;

	AdEvent(AdEventType a_AET_Type) {
		m_AET_Type = a_AET_Type;
	}

	public AdEventType getType() {
		return m_AET_Type;
	}
}
