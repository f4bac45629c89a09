package com.quaranix.trebel;

/**
 * Shows the Privacy Policy as plain scrolling text.
 */
public class Activity_Privacy extends Activity_Terms {

	@Override
	protected int getTextId() {
		return R.string.privacy_text;
	}
}
