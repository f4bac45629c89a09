package com.quaranix.trebel.utils.Map;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * One route of a directions answer: the points of its path, from start to end.
 */
public class Route {

	private final List<LatLng> m_L_Points;

	public Route(List<LatLng> a_L_Points) {
		m_L_Points = a_L_Points;
	}

	public List<LatLng> getPoints() {
		return m_L_Points;
	}
}
