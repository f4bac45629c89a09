// Stand-in for Google Maps' CameraUpdate: a move of the camera to a target, to a zoom level, or both.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng m_LL_Target;
	private final Float m_F_Zoom;

	CameraUpdate(LatLng a_LL_Target, Float a_F_Zoom) {
		m_LL_Target = a_LL_Target;
		m_F_Zoom = a_F_Zoom;
	}

	CameraPosition applyTo(CameraPosition a_CP_Position) {
		return new CameraPosition(m_LL_Target != null ? m_LL_Target : a_CP_Position.target, m_F_Zoom != null ? m_F_Zoom : a_CP_Position.zoom);
	}
}
