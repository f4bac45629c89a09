/*
 * Feeds PlaceJSONParser a hand-built places answer with three results and checks the list of
 * string maps it returns. Every value comes back as a string: lat and lng are parsed back to
 * doubles, types are joined with commas, and a place with no photos gets an empty photo_reference.
 */
package com.quaranix.trebel.utils.location;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class PlaceJSONParserTest {

	@Test
	public void placesAnswerBecomesOneMapPerPlace() throws Exception {
		JSONObject l_JO_Answer = new JSONObject("{\"status\":\"OK\",\"results\":["
				+ "{\"name\":\"Blue Cafe\",\"vicinity\":\"1 Main St\",\"reference\":\"ref1\",\"icon\":\"cafe.png\","
				+ "\"types\":[\"cafe\",\"food\"],\"geometry\":{\"location\":{\"lat\":40.5,\"lng\":-73.25}},"
				+ "\"photos\":[{\"photo_reference\":\"ph1\"}]},"
				+ "{\"name\":\"No Place\"},"
				+ "{\"name\":\"Gym\",\"vicinity\":\"2 Oak St\",\"reference\":\"ref2\",\"types\":[\"gym\"],"
				+ "\"geometry\":{\"location\":{\"lat\":40.6,\"lng\":-73.3}}}]}");

		List<HashMap<String, String>> l_L_Places = new PlaceJSONParser().parse(l_JO_Answer);

		// the place without a location is left out
		assertEquals(2, l_L_Places.size());
		HashMap<String, String> l_HM_Cafe = l_L_Places.get(0);
		assertEquals("Blue Cafe", l_HM_Cafe.get("place_name"));
		assertEquals("1 Main St", l_HM_Cafe.get("vicinity"));
		// Delta 0, because the numbers must come back through their string form exactly.
		assertEquals(40.5, Double.parseDouble(l_HM_Cafe.get("lat")), 0);
		assertEquals(-73.25, Double.parseDouble(l_HM_Cafe.get("lng")), 0);
		assertEquals("ref1", l_HM_Cafe.get("reference"));
		assertEquals("cafe.png", l_HM_Cafe.get("icon"));
		assertEquals("cafe,food", l_HM_Cafe.get("types"));
		assertEquals("ph1", l_HM_Cafe.get("photo_reference"));
		// The gym result has no photos array, so its photo_reference is expected as an empty
		// string, not null.
		assertEquals("", l_L_Places.get(1).get("photo_reference"));
		assertEquals("ref2", l_L_Places.get(1).get("reference"));
	}
}
