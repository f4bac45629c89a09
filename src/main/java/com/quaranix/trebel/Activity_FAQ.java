package com.quaranix.trebel;

/**
 * Shows the frequently asked questions as plain scrolling text.
 */
public class Activity_FAQ extends Activity_Terms {

	@Override
	protected int getTextId() {
		return R.string.faq_text;
	}
}
