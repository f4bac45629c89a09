// Stand-in for Google Maps' LatLng: a point in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double a_d_Latitude, double a_d_Longitude) {
		// Kept as given, unlike Google Maps, which clamps latitude and wraps longitude.
		latitude = a_d_Latitude;
		longitude = a_d_Longitude;
	}

	@Override
	public boolean equals(Object a_O_Other) {
		return a_O_Other instanceof LatLng && ((LatLng) a_O_Other).latitude == latitude && ((LatLng) a_O_Other).longitude == longitude;
	}

	@Override
	public int hashCode() {
		return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
	}
}
