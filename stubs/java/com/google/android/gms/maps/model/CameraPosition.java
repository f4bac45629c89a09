// Stand-in for Google Maps' CameraPosition: where the camera looks and at which zoom level.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng a_LL_Target, float a_f_Zoom) {
		target = a_LL_Target;
		zoom = a_f_Zoom;
	}
}
