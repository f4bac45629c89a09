// Stand-in for Google Maps' Polyline: a line put on the map, as its options gave it.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<LatLng> m_L_Points;
	private final int m_i_Color;
	private final float m_f_Width;

	// Made by GoogleMap.addPolyline.
	public Polyline(PolylineOptions a_PO_Options) {
		m_L_Points = new ArrayList<LatLng>(a_PO_Options.getPoints());
		m_i_Color = a_PO_Options.getColor();
		m_f_Width = a_PO_Options.getWidth();
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(m_L_Points);
	}

	public int getColor() {
		return m_i_Color;
	}

	public float getWidth() {
		return m_f_Width;
	}
}
