// Stand-in for Google Maps' Marker: a marker put on the map, with the id the map gave it.
package com.google.android.gms.maps.model;

public final class Marker {

	private final String m_ST_Id;
	private final LatLng m_LL_Position;
	private final String m_ST_Title;
	private final BitmapDescriptor m_BD_Icon;

	// Made by GoogleMap.addMarker.
	public Marker(String a_ST_Id, MarkerOptions a_MO_Options) {
		m_ST_Id = a_ST_Id;
		m_LL_Position = a_MO_Options.getPosition();
		m_ST_Title = a_MO_Options.getTitle();
		m_BD_Icon = a_MO_Options.getIcon();
	}

	public String getId() {
		return m_ST_Id;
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
