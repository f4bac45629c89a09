// Stand-in for the IMA SDK's AdError: why ads could not be loaded or played.
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {

	AdError(String a_ST_Message) {
		super(a_ST_Message);
	}
}
