// Stand-in for the Google Mobile Ads SDK's PublisherAdView (see AdSize): a banner that fetches
// nothing. A load shows a plain "Ad" box of the banner's size and reports it loaded (with no network,
// failed); a tap on it reports the ad opened and the app left, as a tapped banner does.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

	private AdSize m_AS_Size = AdSize.BANNER;
	private String m_ST_AdUnitId;
	private AdListener m_AL_Listener;
	private boolean m_b_Destroyed;

	public PublisherAdView(Context a_CNT_Context) {
		super(a_CNT_Context);
	}

	public void setAdSizes(AdSize... a_AS_Sizes) {
		m_AS_Size = a_AS_Sizes[0];
	}

	public void setAdUnitId(String a_ST_AdUnitId) {
		m_ST_AdUnitId = a_ST_AdUnitId;
	}

	public String getAdUnitId() {
		return m_ST_AdUnitId;
	}

	public void setAdListener(AdListener a_AL_Listener) {
		m_AL_Listener = a_AL_Listener;
	}

	public void loadAd(PublisherAdRequest a_PAR_Request) {
		if (m_b_Destroyed) {
			return;
		}
		// with no network the request fails, as the SDK's does (error 2: network)
		NetworkInfo l_NI = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (l_NI == null || !l_NI.isConnected()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (m_AL_Listener != null && !m_b_Destroyed) {
						m_AL_Listener.onAdFailedToLoad(2);
					}
				}
			});
			return;
		}
		removeAllViews();
		float l_f_Density = getResources().getDisplayMetrics().density;
		TextView l_TV_Ad = new TextView(getContext());
		l_TV_Ad.setText("Ad");
		l_TV_Ad.setGravity(Gravity.CENTER);
		l_TV_Ad.setBackgroundColor(Color.rgb(255, 224, 130));
		l_TV_Ad.setTextColor(Color.BLACK);
		l_TV_Ad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View a_V_View) {
				if (m_AL_Listener != null && !m_b_Destroyed) {
					m_AL_Listener.onAdOpened();
					m_AL_Listener.onAdLeftApplication();
				}
			}
		});
		addView(l_TV_Ad, new LayoutParams(Math.round(m_AS_Size.getWidth() * l_f_Density), Math.round(m_AS_Size.getHeight() * l_f_Density)));
		// the SDK loads whether or not the view is on screen yet (a View.post would wait for that)
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (m_AL_Listener != null && !m_b_Destroyed) {
					m_AL_Listener.onAdLoaded();
				}
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		m_b_Destroyed = true;
		removeAllViews();
	}
}
