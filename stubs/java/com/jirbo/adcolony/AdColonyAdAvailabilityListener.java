// Stand-in for AdColony's old SDK: told when a zone's ad becomes ready or stops being ready.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
	void onAdColonyAdAvailabilityChange(boolean a_b_Available, String a_ST_ZoneId);
}
