/*
 * Turns a nearby-search JSON answer into a list of string maps, one per result, keeping the order
 * of the results array. Coordinates are stored as decimal strings, the types array is joined into
 * one comma-separated string, and only the first photo's reference is kept.
 */
package com.quaranix.trebel.utils.location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a Places nearby-search answer into one map per place: place_name, vicinity, lat, lng,
 * reference, icon, types (comma separated) and photo_reference (empty without a photo).
 */
public class PlaceJSONParser {

	/** A place without a location is left out; an answer without results throws. */
	public List<HashMap<String, String>> parse(JSONObject a_JO_Answer) throws JSONException {
		JSONArray l_JA_Results = a_JO_Answer.getJSONArray("results");
		List<HashMap<String, String>> l_L_Places = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < l_JA_Results.length(); i++) {
			JSONObject l_JO_Place = l_JA_Results.getJSONObject(i);
			JSONObject l_JO_Location = l_JO_Place.optJSONObject("geometry");
			l_JO_Location = l_JO_Location == null ? null : l_JO_Location.optJSONObject("location");
			if (l_JO_Location == null)
				continue;
			HashMap<String, String> l_HM_Place = new HashMap<String, String>();
			// optString stores an empty string when the field is absent, so every map has all
			// eight keys.
			l_HM_Place.put("place_name", l_JO_Place.optString("name"));
			l_HM_Place.put("vicinity", l_JO_Place.optString("vicinity"));
			// getDouble throws when lat or lng is missing or not numeric, which aborts the whole
			// parse rather than skipping this place.
			l_HM_Place.put("lat", String.valueOf(l_JO_Location.getDouble("lat")));
			l_HM_Place.put("lng", String.valueOf(l_JO_Location.getDouble("lng")));
			l_HM_Place.put("reference", l_JO_Place.optString("reference"));
			l_HM_Place.put("icon", l_JO_Place.optString("icon"));
			StringBuilder l_SB_Types = new StringBuilder();
			JSONArray l_JA_Types = l_JO_Place.optJSONArray("types");
			// For types ["cafe","food"], the loop gives "cafe,food"; a missing array gives an
			// empty string.
			for (int j = 0; l_JA_Types != null && j < l_JA_Types.length(); j++)
				l_SB_Types.append(j > 0 ? "," : "").append(l_JA_Types.getString(j));
			l_HM_Place.put("types", l_SB_Types.toString());
			JSONArray l_JA_Photos = l_JO_Place.optJSONArray("photos");
			l_HM_Place.put("photo_reference", l_JA_Photos != null && l_JA_Photos.length() > 0
					? l_JA_Photos.getJSONObject(0).optString("photo_reference") : "");
			l_L_Places.add(l_HM_Place);
		}
		return l_L_Places;
	}
}
