// Stand-in for Google Maps' PolylineOptions: the points, colour and width of a line to draw.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Collects a line's points in the order they are added, plus its colour and width, for Polyline to
 * copy.
 */
public final class PolylineOptions {

	private final List<LatLng> m_L_Points = new ArrayList<LatLng>();
	private int m_i_Color = 0xff000000;
	private float m_f_Width = 10;

	public PolylineOptions add(LatLng... a_LL_Points) {
		m_L_Points.addAll(Arrays.asList(a_LL_Points));
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> a_I_Points) {
		for (LatLng l_LL_Point : a_I_Points)
			m_L_Points.add(l_LL_Point);
		return this;
	}

	public PolylineOptions color(int a_i_Color) {
		m_i_Color = a_i_Color;
		return this;
	}

	public PolylineOptions width(float a_f_Width) {
		m_f_Width = a_f_Width;
		return this;
	}

	public List<LatLng> getPoints() {
		return m_L_Points;
	}

	public int getColor() {
		return m_i_Color;
	}

	public float getWidth() {
		return m_f_Width;
	}
}
