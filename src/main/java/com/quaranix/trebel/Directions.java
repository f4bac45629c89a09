/*
 * Shows a driving route on a Google map, from the position stored in Common to a destination
 * passed as intent extras. onCreate reads the destination strings, inflates the layout and asks
 * the map fragment for its map asynchronously. Once the map is ready, the callback centres and
 * zooms the camera, stores start and end, and starts a Routing request. The routing listener draws
 * the returned path and both markers, so if routing never succeeds only the camera move is
 * visible.
 */
package com.quaranix.trebel;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.quaranix.trebel.utils.Map.Route;
import com.quaranix.trebel.utils.Map.Routing;
import com.quaranix.trebel.utils.Map.RoutingListener;
import com.quaranix.trebel.utils.player.Utils.Common;

public class Directions extends FragmentActivity {

    /**
     * Assigned at the start of onMapReady, before routing starts, and read later by the routing
     * success callback.
     */
    protected GoogleMap map;

    /**
     * Set inside onMapReady before execute and read again by the success callback to place the
     * markers.
     */
    protected LatLng start;
    protected LatLng end;
	private Common mApp;

	/**
	 * The Up button closes this screen, and the item is still passed on to the superclass
	 * afterwards.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		mApp = (Common) this.getApplicationContext();
		Activity_Main.initActionBar((FragmentActivity) this,false);
		mApp.updateSherlockTop(true, this.getResources().getString(R.string.title_checkin), "");

        // Get back arguments
    	Bundle b = getIntent().getExtras();
    	// Either extra may be absent, and a missing value later becomes coordinate 0. A value that
    	// is present must parse as a double, or parseDouble throws NumberFormatException inside
    	// the map callback.
    	final String endLatitude = b != null ? b.getString("endLatitude") : null;
    	final String endLongitude = b != null ? b.getString("endLongitude") : null;

    	// The layout must be set before the map fragment is looked up, because findFragmentById
    	// searches the inflated views.
    	setContentView(R.layout.directions);

        // Getting reference to SupportMapFragment of the activity
        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // Getting Map for the SupportMapFragment
        fm.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(GoogleMap googleMap) {

		        map = googleMap;

	            // The camera jumps to the stored position first, then animateCamera zooms to level
	            // 15 around it.
	            CameraUpdate center=CameraUpdateFactory.newLatLng(new LatLng(Common.mLatitude,Common.mLongitude));
	            CameraUpdate zoom=CameraUpdateFactory.zoomTo(15);

	            map.moveCamera(center);
	            map.animateCamera(zoom);

	        // Start marker
	        start = new LatLng(Common.mLatitude, Common.mLongitude);

	        double Longtitude =  0;
	        if (endLongitude != null) {
	        	Longtitude =  Double.parseDouble(endLongitude);
	        }
	        double Latitude =  0;
	        if (endLatitude != null) {
	        	Latitude =  Double.parseDouble(endLatitude);
	        }

	        // End marker
	        end = new LatLng(Latitude, Longtitude);

	        // Requests driving directions between start and end. Only the success callback has a
	        // body.
	        Routing routing = new Routing(Routing.TravelMode.DRIVING);
	        routing.registerListener(new RoutingListener() {

				@Override
				public void onRoutingFailure() {
				}

				@Override
				public void onRoutingStart() {
				}

				@Override
				public void onRoutingSuccess(PolylineOptions mPolyOptions, Route route) {
			        PolylineOptions polyoptions = new PolylineOptions();
			        polyoptions.color(Color.BLUE);
			        polyoptions.width(10);
			        polyoptions.addAll(mPolyOptions.getPoints());
			        map.addPolyline(polyoptions);

			        // Start marker
			        MarkerOptions options = new MarkerOptions();
			        options.position(start);
			        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.start_blue));
			        map.addMarker(options);

			        // End marker
			        options = new MarkerOptions();
			        options.position(end);
			        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.end_green));
			        map.addMarker(options);

				}

	        });

	        // The markers added on success use these same start and end fields, so they sit on the
	        // requested points rather than on the route's own endpoints.
	        routing.execute(start, end);

	        
			}});

    }

}
