// Part of the stand-in server: the Google endpoints the app calls. Directions draws a two-step route
// (along the latitude, then along the longitude) between the given points; Places nearby search
// answers from places.json; search suggestions come from the titles and names in catalogue.json.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Req;

class Google {

	private final StubServer m_S;
	private final JSONObject m_JO_Places;
	/** The rest of a nearby search, by its next_page_token. */
	private final Map<String, List<JSONObject>> m_MAP_Pages = new HashMap<>();
	private int m_i_Tokens;

	Google(StubServer a_S) throws Exception {
		m_S = a_S;
		m_JO_Places = a_S.readJson("places.json");
		a_S.route("/maps\\.googleapis\\.com/maps/api/directions/json", this::directions);
		a_S.route("/maps\\.googleapis\\.com/maps/api/place/nearbysearch/json", this::nearby);
		a_S.route("/maps\\.googleapis\\.com/maps/api/place/photo", this::photo);
		a_S.route("/maps\\.gstatic\\.com/mapfiles/place_api/icons/([\\w-]+)\\.png", a_R -> StubServer.image(a_R.m_M_Path.group(1), 71, false));
		a_S.route("/suggestqueries\\.google\\.com/complete/search", this::suggest);
	}

	private static double[] latLng(String a_ST) {
		String[] l_ST = a_ST.split(",");
		try {
			return l_ST.length == 2 ? new double[] { Double.parseDouble(l_ST[0].trim()), Double.parseDouble(l_ST[1].trim()) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static double meters(double[] a_D_From, double[] a_D_To) {
		double l_d_Lat = Math.toRadians(a_D_To[0] - a_D_From[0]), l_d_Lng = Math.toRadians(a_D_To[1] - a_D_From[1]);
		double l_d = Math.pow(Math.sin(l_d_Lat / 2), 2)
				+ Math.cos(Math.toRadians(a_D_From[0])) * Math.cos(Math.toRadians(a_D_To[0])) * Math.pow(Math.sin(l_d_Lng / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(l_d), Math.sqrt(1 - l_d));
	}

	private static JSONObject point(double[] a_D) throws Exception {
		return new JSONObject().put("lat", a_D[0]).put("lng", a_D[1]);
	}

	/** Google's encoded polyline format. */
	private static String encode(List<double[]> a_L) {
		StringBuilder l_SB = new StringBuilder();
		long l_l_Lat = 0, l_l_Lng = 0;
		for (double[] l_D : a_L) {
			long l_l_Y = Math.round(l_D[0] * 1e5), l_l_X = Math.round(l_D[1] * 1e5);
			for (long l_l_V : new long[] { l_l_Y - l_l_Lat, l_l_X - l_l_Lng }) {
				l_l_V = l_l_V < 0 ? ~(l_l_V << 1) : l_l_V << 1;
				for (; l_l_V >= 0x20; l_l_V >>= 5)
					l_SB.append((char) ((0x20 | (l_l_V & 0x1f)) + 63));
				l_SB.append((char) (l_l_V + 63));
			}
			l_l_Lat = l_l_Y;
			l_l_Lng = l_l_X;
		}
		return l_SB.toString();
	}

	private static JSONObject distance(double a_d_Meters, boolean a_b_Imperial) throws Exception {
		double l_d_Miles = a_d_Meters / 1609.344;
		String l_ST = a_b_Imperial ? (l_d_Miles < 0.1 ? Math.round(a_d_Meters * 3.28084) + " ft" : String.format(Locale.US, "%.1f mi", l_d_Miles))
				: a_d_Meters < 1000 ? Math.round(a_d_Meters) + " m" : String.format(Locale.US, "%.1f km", a_d_Meters / 1000);
		return new JSONObject().put("text", l_ST).put("value", Math.round(a_d_Meters));
	}

	private static JSONObject duration(double a_d_Seconds) throws Exception {
		long l_l_Min = Math.max(1, Math.round(a_d_Seconds / 60)), l_l_H = l_l_Min / 60, l_l_M = l_l_Min % 60;
		String l_ST = l_l_M == 0 ? "" : l_l_M + (l_l_M == 1 ? " min" : " mins");
		if (l_l_H > 0)
			l_ST = (l_l_H + (l_l_H == 1 ? " hour " : " hours ") + l_ST).trim();
		return new JSONObject().put("text", l_ST).put("value", Math.round(a_d_Seconds));
	}

	/**
	 * Unlike the real Directions API, which routes along roads and geocodes place names, this stub
	 * only accepts "lat,lng" text for origin and destination and gives NOT_FOUND for anything
	 * else. It builds at most two straight steps, one along the latitude and one along the
	 * longitude. Times come from a fixed speed per mode, and the addresses are the coordinates
	 * themselves. The key parameter is never read.
	 */
	private Object directions(Req a_R) throws Exception {
		JSONObject l_JO = new JSONObject().put("geocoded_waypoints", new JSONArray()).put("routes", new JSONArray());
		if (a_R.p("origin").isEmpty() || a_R.p("destination").isEmpty())
			return l_JO.put("status", "INVALID_REQUEST");
		double[] l_D_From = latLng(a_R.p("origin")), l_D_To = latLng(a_R.p("destination"));
		if (l_D_From == null || l_D_To == null)
			return l_JO.put("status", "NOT_FOUND");
		String l_ST_Mode = a_R.p("mode").isEmpty() ? "driving" : a_R.p("mode").toLowerCase(Locale.US);
		double l_d_Speed = l_ST_Mode.equals("walking") ? 1.4 : l_ST_Mode.equals("bicycling") ? 4.2 : 11.1;
		boolean l_b_Imperial = a_R.p("units").equals("imperial");
		double[][] l_D = { l_D_From, { l_D_To[0], l_D_From[1] }, l_D_To };
		boolean l_b_North = l_D_To[0] >= l_D_From[0], l_b_East = l_D_To[1] >= l_D_From[1];
		List<double[]> l_L_Points = new ArrayList<>();
		l_L_Points.add(l_D_From);
		JSONArray l_JA_Steps = new JSONArray();
		double l_d_Total = 0;
		for (int i = 0; i < 2; i++) {
			double l_d = meters(l_D[i], l_D[i + 1]);
			// A step of no length is left out, unless the route has no other.
			if (l_d == 0 && (i == 0 || l_JA_Steps.length() > 0))
				continue;
			String l_ST_Way = i == 0 ? (l_b_North ? "north" : "south") : (l_b_East ? "east" : "west");
			String l_ST_Turn = l_b_North == l_b_East ? "right" : "left";
			JSONObject l_JO_Step = new JSONObject().put("distance", distance(l_d, l_b_Imperial)).put("duration", duration(l_d / l_d_Speed))
					.put("start_location", point(l_D[i])).put("end_location", point(l_D[i + 1])).put("travel_mode", l_ST_Mode.toUpperCase(Locale.US))
					.put("polyline", new JSONObject().put("points", encode(List.of(l_D[i], l_D[i + 1]))))
					.put("html_instructions", l_JA_Steps.length() > 0 ? "Turn <b>" + l_ST_Turn + "</b>" : "Head <b>" + l_ST_Way + "</b>");
			if (l_JA_Steps.length() > 0)
				l_JO_Step.put("maneuver", "turn-" + l_ST_Turn);
			l_JA_Steps.put(l_JO_Step);
			l_L_Points.add(l_D[i + 1]);
			l_d_Total += l_d;
		}
		JSONObject l_JO_Leg = new JSONObject().put("distance", distance(l_d_Total, l_b_Imperial)).put("duration", duration(l_d_Total / l_d_Speed))
				.put("start_address", String.format(Locale.US, "%.6f,%.6f", l_D_From[0], l_D_From[1]))
				.put("end_address", String.format(Locale.US, "%.6f,%.6f", l_D_To[0], l_D_To[1]))
				.put("start_location", point(l_D_From)).put("end_location", point(l_D_To)).put("steps", l_JA_Steps)
				.put("traffic_speed_entry", new JSONArray()).put("via_waypoint", new JSONArray());
		JSONObject l_JO_Bounds = new JSONObject()
				.put("northeast", point(new double[] { Math.max(l_D_From[0], l_D_To[0]), Math.max(l_D_From[1], l_D_To[1]) }))
				.put("southwest", point(new double[] { Math.min(l_D_From[0], l_D_To[0]), Math.min(l_D_From[1], l_D_To[1]) }));
		l_JO.getJSONArray("routes").put(new JSONObject().put("bounds", l_JO_Bounds).put("copyrights", "Map data: stand-in")
				.put("legs", new JSONArray().put(l_JO_Leg)).put("overview_polyline", new JSONObject().put("points", encode(l_L_Points)))
				.put("summary", "").put("warnings", new JSONArray()).put("waypoint_order", new JSONArray()));
		return l_JO.put("status", "OK");
	}

	private static boolean contains(String a_ST_Text, String a_ST_Words) {
		for (String l_ST : a_ST_Words.toLowerCase(Locale.US).split("\\s+"))
			if (!a_ST_Text.toLowerCase(Locale.US).contains(l_ST))
				return false;
		return true;
	}

	/** Places within radius (default 50 km) that pass the name, keyword and type filters, nearest first, in pages. */
	private Object nearby(Req a_R) throws Exception {
		// Google ranks nearby results by prominence unless rankby=distance is given and requires a
		// radius in that case. This stub always sorts nearest first and takes 50 km when no radius
		// is given. It reads the page size from places.json, with 20 as the default.
		JSONObject l_JO = new JSONObject().put("html_attributions", new JSONArray()).put("results", new JSONArray());
		List<JSONObject> l_L;
		if (!a_R.p("pagetoken").isEmpty()) {
			synchronized (m_MAP_Pages) {
				l_L = m_MAP_Pages.remove(a_R.p("pagetoken"));
			}
			if (l_L == null)
				return l_JO.put("status", "INVALID_REQUEST");
		} else {
			double[] l_D = latLng(a_R.p("location"));
			if (l_D == null)
				return l_JO.put("status", "INVALID_REQUEST");
			double l_d_Radius = a_R.p("radius").isEmpty() ? 50000 : Double.parseDouble(a_R.p("radius"));
			Set<String> l_S_Types = new LinkedHashSet<>(List.of((a_R.p("types") + "|" + a_R.p("type")).split("\\|")));
			l_S_Types.remove("");
			JSONArray l_JA = m_JO_Places.getJSONArray("places");
			Map<JSONObject, Double> l_MAP_Dist = new HashMap<>();
			l_L = new ArrayList<>();
			for (int i = 0; i < l_JA.length(); i++) {
				JSONObject l_JO_P = l_JA.getJSONObject(i);
				JSONArray l_JA_Types = l_JO_P.getJSONArray("types");
				boolean l_b_Type = l_S_Types.isEmpty();
				for (int j = 0; j < l_JA_Types.length(); j++)
					l_b_Type |= l_S_Types.contains(l_JA_Types.getString(j));
				double l_d = meters(l_D, new double[] { l_JO_P.getDouble("lat"), l_JO_P.getDouble("lng") });
				if (l_d <= l_d_Radius && l_b_Type && contains(l_JO_P.getString("name"), a_R.p("name"))
						&& contains(l_JO_P.getString("name") + " " + l_JO_P.getString("vicinity") + " " + l_JA_Types.join(" "), a_R.p("keyword"))) {
					String l_ST_Id = l_JO_P.getString("place_id");
					JSONObject l_JO_R = new JSONObject().put("geometry", new JSONObject().put("location", point(new double[] { l_JO_P.getDouble("lat"), l_JO_P.getDouble("lng") })))
							.put("icon", "https://maps.gstatic.com/mapfiles/place_api/icons/" + l_JA_Types.getString(0) + "-71.png")
							.put("id", l_ST_Id).put("place_id", l_ST_Id).put("reference", l_ST_Id).put("name", l_JO_P.getString("name"))
							.put("vicinity", l_JO_P.getString("vicinity")).put("types", l_JA_Types)
							.put("photos", new JSONArray().put(new JSONObject().put("photo_reference", "photo-" + l_ST_Id).put("width", 320).put("height", 320)
									.put("html_attributions", new JSONArray())));
					l_MAP_Dist.put(l_JO_R, l_d);
					l_L.add(l_JO_R);
				}
			}
			l_L.sort((a, b) -> Double.compare(l_MAP_Dist.get(a), l_MAP_Dist.get(b)));
		}
		int l_i_Size = m_JO_Places.optInt("pageSize", 20);
		for (int i = 0; i < Math.min(l_i_Size, l_L.size()); i++)
			l_JO.getJSONArray("results").put(l_L.get(i));
		if (l_L.size() > l_i_Size) {
			synchronized (m_MAP_Pages) {
				// Real next_page_token values are long opaque strings that become valid only after
				// a short delay. These are short counters that work at once and are dropped after
				// their one use.
				String l_ST_Token = "page" + (++m_i_Tokens);
				m_MAP_Pages.put(l_ST_Token, new ArrayList<>(l_L.subList(l_i_Size, l_L.size())));
				l_JO.put("next_page_token", l_ST_Token);
			}
		}
		return l_JO.put("status", l_L.isEmpty() ? "ZERO_RESULTS" : "OK");
	}

	/**
	 * The real Place Photo endpoint answers with a redirect to the image and allows up to 1600
	 * pixels. This stub sends the image itself, caps it at 400 pixels, and uses 320 when neither
	 * maxwidth nor maxheight is given.
	 */
	private Object photo(Req a_R) throws Exception {
		JSONArray l_JA = m_JO_Places.getJSONArray("places");
		for (int i = 0; i < l_JA.length(); i++)
			if (a_R.p("photoreference").equals("photo-" + l_JA.getJSONObject(i).getString("place_id"))) {
				int l_i_Size = (int) Math.max(Double.parseDouble("0" + a_R.p("maxwidth")), Double.parseDouble("0" + a_R.p("maxheight")));
				return StubServer.image(a_R.p("photoreference"), Math.min(400, l_i_Size == 0 ? 320 : l_i_Size), true);
			}
		return new StubServer.Answer(400, "text/plain", new byte[0]);
	}

	/** [query, [titles and names that start with it, then those with a word that does]]. */
	private Object suggest(Req a_R) throws Exception {
		// Google's suggestions come from web search queries. These come only from the track,
		// artist and release names in catalogue.json, and at most ten are returned.
		String l_ST_Q = a_R.p("q").toLowerCase(Locale.US);
		List<String> l_L_All = new ArrayList<>();
		for (String[] l_ST : new String[][] { { "songs", "trackTitle" }, { "artists", "artistName" }, { "releases", "releaseTitle" } }) {
			JSONArray l_JA = m_S.m_JO_Catalogue.getJSONArray(l_ST[0]);
			for (int i = 0; i < l_JA.length(); i++)
				l_L_All.add(l_JA.getJSONObject(i).getString(l_ST[1]));
		}
		Set<String> l_S = new LinkedHashSet<>();
		for (String l_ST : l_L_All)
			if (!l_ST_Q.isEmpty() && l_ST.toLowerCase(Locale.US).startsWith(l_ST_Q))
				l_S.add(l_ST);
		for (String l_ST : l_L_All)
			if (!l_ST_Q.isEmpty() && (" " + l_ST.toLowerCase(Locale.US)).contains(" " + l_ST_Q))
				l_S.add(l_ST);
		JSONArray l_JA = new JSONArray();
		for (String l_ST : l_S)
			if (l_JA.length() < 10)
				l_JA.put(l_ST);
		return new JSONArray().put(a_R.p("q")).put(l_JA);
	}
}
