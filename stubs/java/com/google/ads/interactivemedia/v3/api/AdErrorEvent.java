// Stand-in for the IMA SDK's AdErrorEvent and its listener.
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {

	public interface AdErrorListener {
		void onAdError(AdErrorEvent a_AEE_Event);
	}

	private final AdError m_AE_Error;

	AdErrorEvent(AdError a_AE_Error) {
		m_AE_Error = a_AE_Error;
	}

	public AdError getError() {
		return m_AE_Error;
	}
}
