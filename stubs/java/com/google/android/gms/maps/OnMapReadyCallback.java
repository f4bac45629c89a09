// Stand-in for Google Maps' OnMapReadyCallback: given the map once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap a_GM_Map);
}
