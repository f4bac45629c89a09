package com.quaranix.trebel.utils.Map;

import com.google.android.gms.maps.model.LatLng;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a Google Directions answer and makes its first route into a Route: the decoded polylines
 * of every step of every leg, or the overview polyline when the route has no steps.
 */
public class GoogleParser implements Parser {

	private final String m_ST_Url;

	public GoogleParser(String a_ST_Url) {
		m_ST_Url = a_ST_Url;
	}

	/** Null when the request fails or the answer holds no route. */
	public Route parse() {
		try {
			JSONObject l_JO_Route = new JSONObject(fetch()).getJSONArray("routes").getJSONObject(0);
			List<LatLng> l_L_Points = new ArrayList<LatLng>();
			JSONArray l_JA_Legs = l_JO_Route.getJSONArray("legs");
			for (int i = 0; i < l_JA_Legs.length(); i++) {
				JSONArray l_JA_Steps = l_JA_Legs.getJSONObject(i).getJSONArray("steps");
				for (int j = 0; j < l_JA_Steps.length(); j++)
					decode(l_JA_Steps.getJSONObject(j).getJSONObject("polyline").getString("points"), l_L_Points);
			}
			if (l_L_Points.isEmpty())
				decode(l_JO_Route.getJSONObject("overview_polyline").getString("points"), l_L_Points);
			return new Route(l_L_Points);
		} catch (IOException | JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private String fetch() throws IOException {
		HttpURLConnection l_HUC = (HttpURLConnection) new URL(Common.rewriteUrl(m_ST_Url)).openConnection();
		try {
			InputStream l_IS = l_HUC.getInputStream();
			ByteArrayOutputStream l_BAOS = new ByteArrayOutputStream();
			byte[] l_b_Buffer = new byte[4096];
			for (int n; (n = l_IS.read(l_b_Buffer)) != -1;)
				l_BAOS.write(l_b_Buffer, 0, n);
			return l_BAOS.toString("UTF-8");
		} finally {
			l_HUC.disconnect();
		}
	}

	// Google's encoded polyline: each coordinate is the zigzag-encoded difference from the last one,
	// in 1e-5 degrees, written in 5-bit chunks offset by 63
	private static void decode(String a_ST_Encoded, List<LatLng> a_L_Points) {
		int l_int_Index = 0, l_int_Lat = 0, l_int_Lng = 0;
		while (l_int_Index < a_ST_Encoded.length()) {
			int[] l_int_Delta = new int[2];
			for (int k = 0; k < 2; k++) {
				int l_int_Shift = 0, l_int_Result = 0, l_int_Chunk;
				do {
					l_int_Chunk = a_ST_Encoded.charAt(l_int_Index++) - 63;
					l_int_Result |= (l_int_Chunk & 0x1f) << l_int_Shift;
					l_int_Shift += 5;
				} while (l_int_Chunk >= 0x20);
				l_int_Delta[k] = (l_int_Result & 1) != 0 ? ~(l_int_Result >> 1) : (l_int_Result >> 1);
			}
			l_int_Lat += l_int_Delta[0];
			l_int_Lng += l_int_Delta[1];
			a_L_Points.add(new LatLng(l_int_Lat / 1E5, l_int_Lng / 1E5));
		}
	}
}
