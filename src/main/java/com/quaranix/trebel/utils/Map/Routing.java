/*
 * Runs a Google Directions request on a background thread: execute takes the start point then the
 * end point, the travel mode goes into the URL, and GoogleParser fetches and decodes the route.
 * Listeners registered before execute hear of the start, then of either success, with the path's
 * PolylineOptions, or failure.
 */
package com.quaranix.trebel.utils.Map;

import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Google Directions for the route between the two points given to execute(start, end), and
 * hands its path as a PolylineOptions to the registered listeners.
 */
public class Routing extends AsyncTask<LatLng, Void, Route> {

	public enum TravelMode {
		/**
		 * This lower-case string is what the request sends as mode.
		 */
		DRIVING("driving");

		private final String m_ST_Mode;

		TravelMode(String a_ST_Mode) {
			m_ST_Mode = a_ST_Mode;
		}
	}

	private final TravelMode m_TM_Mode;
	private final List<RoutingListener> m_L_Listeners = new ArrayList<RoutingListener>();

	public Routing(TravelMode a_TM_Mode) {
		m_TM_Mode = a_TM_Mode;
	}

	public void registerListener(RoutingListener a_Listener) {
		m_L_Listeners.add(a_Listener);
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before the request is sent.
		for (RoutingListener l_Listener : m_L_Listeners)
			l_Listener.onRoutingStart();
	}

	@Override
	protected Route doInBackground(LatLng... a_LL_Points) {
		return new GoogleParser("https://maps.googleapis.com/maps/api/directions/json?origin=" + a_LL_Points[0].latitude + ","
				+ a_LL_Points[0].longitude + "&destination=" + a_LL_Points[1].latitude + "," + a_LL_Points[1].longitude
				+ "&mode=" + m_TM_Mode.m_ST_Mode).parse();
	}

	@Override
	protected void onPostExecute(Route a_Route) {
		// A null route covers both a failed request and an answer without routes.
		if (a_Route == null) {
			for (RoutingListener l_Listener : m_L_Listeners)
				l_Listener.onRoutingFailure();
			return;
		}
		PolylineOptions l_PO_Path = new PolylineOptions();
		l_PO_Path.addAll(a_Route.getPoints());
		for (RoutingListener l_Listener : m_L_Listeners)
			l_Listener.onRoutingSuccess(l_PO_Path, a_Route);
	}
}
