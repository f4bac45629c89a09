// Stand-in for the Google Mobile Ads SDK's AdSize: the served SDK (8.4.0) does not load beside the
// served Play services base, so the app's banners use these stand-ins.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

	private final int m_i_Width;
	private final int m_i_Height;

	public AdSize(int a_i_Width, int a_i_Height) {
		m_i_Width = a_i_Width;
		m_i_Height = a_i_Height;
	}

	public int getWidth() {
		return m_i_Width;
	}

	public int getHeight() {
		return m_i_Height;
	}
}
