// Stand-in for the IMA SDK's ImaSdkFactory: makes the loader, display container and request the app
// uses to play video ads (see AdsLoader and AdsManager for how the stand-in's ads run).
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public class ImaSdkFactory {

	private static final ImaSdkFactory g_ISF_Instance = new ImaSdkFactory();

	private ImaSdkFactory() {
	}

	public static ImaSdkFactory getInstance() {
		return g_ISF_Instance;
	}

	public AdsLoader createAdsLoader(Context a_CNT_Context, ImaSdkSettings a_ISS_Settings) {
		return new AdsLoader();
	}

	public AdDisplayContainer createAdDisplayContainer() {
		return new AdDisplayContainer();
	}

	public AdsRequest createAdsRequest() {
		return new AdsRequest();
	}
}
