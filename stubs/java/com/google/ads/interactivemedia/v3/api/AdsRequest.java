// Stand-in for the IMA SDK's AdsRequest: which ad tag to load and where to show its ads.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {

	private AdDisplayContainer m_ADC_Container;
	private String m_ST_AdTagUrl;
	private ContentProgressProvider m_CPP_Provider;

	AdsRequest() {
	}

	public void setAdDisplayContainer(AdDisplayContainer a_ADC_Container) {
		m_ADC_Container = a_ADC_Container;
	}

	public AdDisplayContainer getAdDisplayContainer() {
		return m_ADC_Container;
	}

	public void setAdTagUrl(String a_ST_AdTagUrl) {
		m_ST_AdTagUrl = a_ST_AdTagUrl;
	}

	public String getAdTagUrl() {
		return m_ST_AdTagUrl;
	}

	public void setContentProgressProvider(ContentProgressProvider a_CPP_Provider) {
		m_CPP_Provider = a_CPP_Provider;
	}
}
