// Stand-in for Google Maps' GoogleMap: draws nothing, but keeps its markers, polylines and camera so
// that they can be inspected; camera moves and animations take effect at once.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker a_M_Marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker a_M_Marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final List<Marker> m_L_Markers = new ArrayList<Marker>();
	private final List<Polyline> m_L_Polylines = new ArrayList<Polyline>();
	private CameraPosition m_CP_Camera = new CameraPosition(new LatLng(0, 0), 0);
	private boolean m_b_MyLocationEnabled;
	private OnMarkerClickListener m_OMCL_Listener;
	private OnInfoWindowClickListener m_OIWCL_Listener;
	private int m_i_MarkerCount;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions a_MO_Options) {
		Marker l_M_Marker = new Marker("m" + m_i_MarkerCount++, a_MO_Options);
		m_L_Markers.add(l_M_Marker);
		return l_M_Marker;
	}

	public Polyline addPolyline(PolylineOptions a_PO_Options) {
		Polyline l_P_Polyline = new Polyline(a_PO_Options);
		m_L_Polylines.add(l_P_Polyline);
		return l_P_Polyline;
	}

	public void clear() {
		m_L_Markers.clear();
		m_L_Polylines.clear();
	}

	public void moveCamera(CameraUpdate a_CU_Update) {
		m_CP_Camera = a_CU_Update.applyTo(m_CP_Camera);
	}

	public void animateCamera(CameraUpdate a_CU_Update) {
		moveCamera(a_CU_Update);
	}

	/**
	 * The duration is ignored and onFinish runs before this returns, unlike Google Maps, which
	 * calls it when the animation ends; onCancel is never called here.
	 */
	public void animateCamera(CameraUpdate a_CU_Update, int a_i_DurationMs, CancelableCallback a_CC_Callback) {
		moveCamera(a_CU_Update);
		if (a_CC_Callback != null)
			a_CC_Callback.onFinish();
	}

	public CameraPosition getCameraPosition() {
		return m_CP_Camera;
	}

	/**
	 * Only stored here, unlike Google Maps, which throws a SecurityException without location
	 * permission.
	 */
	public void setMyLocationEnabled(boolean a_b_Enabled) {
		m_b_MyLocationEnabled = a_b_Enabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener a_OMCL_Listener) {
		m_OMCL_Listener = a_OMCL_Listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener a_OIWCL_Listener) {
		m_OIWCL_Listener = a_OIWCL_Listener;
	}

	// What the map holds, for tests to inspect.
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(m_L_Markers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(m_L_Polylines);
	}

	// A tap on a marker, for tests: unless the listener takes it, the camera centres on the marker.
	public boolean clickMarker(Marker a_M_Marker) {
		// No info window opens, unlike Google Maps' default handling of a marker tap.
		boolean l_b_Handled = m_OMCL_Listener != null && m_OMCL_Listener.onMarkerClick(a_M_Marker);
		if (!l_b_Handled)
			m_CP_Camera = new CameraPosition(a_M_Marker.getPosition(), m_CP_Camera.zoom);
		return l_b_Handled;
	}
}
