/*
 * Wraps one row of a sectioned list: a row kind matching the ITEM, SECTION, SECTION_FOOTER or
 * SECTION_AD constants, its label, its section and list positions, and the chart map that the
 * adapters render.
 */
package com.quaranix.trebel.utils.listadapters;

import java.util.HashMap;

public class SearchItem {

	public static final int ITEM = 0;
	public static final int SECTION = 1;
	public static final int SECTION_FOOTER = 2;
	public static final int SECTION_AD = 3;
	public final int type_type;
	public final int type;
    public int sectionPosition;
	public int listPosition;

	public final String text;

	public final HashMap<String, String> chartItem;

	public SearchItem(int a_type_type, int type, String text, HashMap<String, String> chartItem) {
		this.type_type = a_type_type;
		this.type = type;
		this.text = text;
		this.chartItem = chartItem;
	}

	public HashMap<String, String> getMyItem() {
		return this.chartItem;
	}

	/**
	 * Returns the label, so anything that renders the item as a string shows it.
	 */
	@Override
	public String toString() {
		return text;
	}
}
