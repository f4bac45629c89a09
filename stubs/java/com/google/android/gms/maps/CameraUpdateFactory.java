// Stand-in for Google Maps' CameraUpdateFactory: makes the camera moves the app asks for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLng(LatLng a_LL_Target) {
		return new CameraUpdate(a_LL_Target, null);
	}

	public static CameraUpdate zoomTo(float a_f_Zoom) {
		return new CameraUpdate(null, a_f_Zoom);
	}
}
