// Stand-in for Google Maps' SupportMapFragment (on the support library): a support Fragment showing a
// plain view; its GoogleMap draws nothing but keeps what is put on it (see GoogleMap).
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap m_GM_Map;

	@Override
	public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState) {
		FrameLayout l_FL_View = new FrameLayout(a_LI_Inflater.getContext());
		l_FL_View.setBackgroundColor(Color.LTGRAY);
		return l_FL_View;
	}

	public GoogleMap getMap() {
		if (m_GM_Map == null)
			m_GM_Map = new GoogleMap();
		return m_GM_Map;
	}

	// The map is handed over later on the main thread, as the real one is once it is ready.
	public void getMapAsync(final OnMapReadyCallback a_OMRC_Callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				a_OMRC_Callback.onMapReady(getMap());
			}
		});
	}
}
