/*
 * Checks that a driving route between two points reaches the listener as a polyline whose first
 * point has the start's latitude and whose last point has the end's longitude. Directions come
 * from a local StubServer whose address goes in through the trebel.server system property. The
 * request completes asynchronously, so the test sleeps and drains the main looper until the
 * success callback fills the array.
 */
package com.quaranix.trebel.utils.Map;

import static org.junit.Assert.*;

import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

	private StubServer m_Server;

	@After
	public void tearDown() {
		// Cleared first, so that no later test in the run sends requests to this stopped server.
		System.clearProperty("trebel.server");
		m_Server.stop();
	}

	@Test
	public void routeBetweenTwoPointsComesFromDirections() throws Exception {
		m_Server = StubServer.start(0);
		System.setProperty("trebel.server", m_Server.getUrl());
		// A one-slot array, because the anonymous listener can only write through an effectively
		// final local.
		final PolylineOptions[] l_PO_Path = new PolylineOptions[1];
		Routing l_Routing = new Routing(Routing.TravelMode.DRIVING);
		l_Routing.registerListener(new RoutingListener() {
			public void onRoutingFailure() {
			}

			public void onRoutingSuccess(PolylineOptions a_PO_Path, Route a_Route) {
				l_PO_Path[0] = a_PO_Path;
			}

			public void onRoutingStart() {
			}
		});
		l_Routing.execute(new LatLng(34.0689, -118.4452), new LatLng(34.0635, -118.4455));
		// At most 100 rounds of 50 ms, about five seconds; if no route arrives, the read of the
		// points below fails.
		for (int i = 0; i < 100 && l_PO_Path[0] == null; i++) {
			Thread.sleep(50);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}

		List<LatLng> l_L_Points = l_PO_Path[0].getPoints();
		assertTrue(l_L_Points.size() >= 2);
		assertEquals(34.0689, l_L_Points.get(0).latitude, 1e-4);
		assertEquals(-118.4455, l_L_Points.get(l_L_Points.size() - 1).longitude, 1e-4);
	}
}
