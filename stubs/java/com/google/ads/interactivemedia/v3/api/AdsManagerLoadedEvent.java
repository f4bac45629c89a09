// Stand-in for the IMA SDK's AdsManagerLoadedEvent: hands over the manager of the ads just loaded.
package com.google.ads.interactivemedia.v3.api;

public class AdsManagerLoadedEvent {

	private final AdsManager m_AM_Manager;

	AdsManagerLoadedEvent(AdsManager a_AM_Manager) {
		m_AM_Manager = a_AM_Manager;
	}

	public AdsManager getAdsManager() {
		return m_AM_Manager;
	}
}
