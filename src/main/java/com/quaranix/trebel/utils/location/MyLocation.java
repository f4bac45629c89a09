package com.quaranix.trebel.utils.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Puts the device's location into Common.mLatitude and mLongitude, and its street address into
 * Common's address fields: the newest last known fix at once, then one fresh fix from each
 * enabled network and GPS provider as it comes.
 */
public class MyLocation implements LocationListener {

	private final Context m_CNT_Context;

	public MyLocation(Context a_CNT_Context) {
		m_CNT_Context = a_CNT_Context.getApplicationContext();
		LocationManager l_LM = (LocationManager) m_CNT_Context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location l_Location_Best = null;
			for (String l_ST_Provider : l_LM.getProviders(true)) {
				Location l_Location = l_LM.getLastKnownLocation(l_ST_Provider);
				if (l_Location != null && (l_Location_Best == null || l_Location.getTime() > l_Location_Best.getTime()))
					l_Location_Best = l_Location;
			}
			if (l_Location_Best != null)
				onLocationChanged(l_Location_Best);
			for (String l_ST_Provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER })
				if (l_LM.isProviderEnabled(l_ST_Provider))
					l_LM.requestSingleUpdate(l_ST_Provider, this, Looper.getMainLooper());
		} catch (SecurityException e) {
			// Without the location permission Common keeps the location it has
			e.printStackTrace();
		}
	}

	public void onLocationChanged(Location a_Location) {
		final double l_d_Latitude = a_Location.getLatitude();
		final double l_d_Longitude = a_Location.getLongitude();
		Common.mLatitude = l_d_Latitude;
		Common.mLongitude = l_d_Longitude;
		if (!Geocoder.isPresent())
			return;
		// The geocoder asks a server, so it runs off the main thread
		new Thread(new Runnable() {
			public void run() {
				try {
					List<Address> l_L_Addresses = new Geocoder(m_CNT_Context, Locale.getDefault()).getFromLocation(l_d_Latitude, l_d_Longitude, 1);
					if (l_L_Addresses == null || l_L_Addresses.isEmpty())
						return;
					Address l_Address = l_L_Addresses.get(0);
					Common.mAddress = l_Address.getAddressLine(0);
					Common.mCity = l_Address.getLocality();
					Common.mState = l_Address.getAdminArea();
					Common.mCountry = l_Address.getCountryName();
					Common.mZip = l_Address.getPostalCode();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void onStatusChanged(String a_ST_Provider, int a_int_Status, Bundle a_Bundle_Extras) {
	}

	public void onProviderEnabled(String a_ST_Provider) {
	}

	public void onProviderDisabled(String a_ST_Provider) {
	}
}
