// Stand-in for Google Maps' MarkerOptions: the position, title and icon of a marker to put on the map.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng m_LL_Position;
	private String m_ST_Title;
	private BitmapDescriptor m_BD_Icon;

	public MarkerOptions position(LatLng a_LL_Position) {
		m_LL_Position = a_LL_Position;
		return this;
	}

	public MarkerOptions title(String a_ST_Title) {
		m_ST_Title = a_ST_Title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor a_BD_Icon) {
		m_BD_Icon = a_BD_Icon;
		return this;
	}

	public LatLng getPosition() {
		return m_LL_Position;
	}

	public String getTitle() {
		return m_ST_Title;
	}

	public BitmapDescriptor getIcon() {
		return m_BD_Icon;
	}
}
