/*
 * Holds one row of the checkin table; addCheckin reads it and getCheckin fills it.
 */
package com.quaranix.trebel.utils.database;

public class Checkin {
	public int COLUMN_ID;
	public String COLUMN_NAME;
	public String COLUMN_ADDRESS;
	public String COLUMN_LATITUDE;
	public String COLUMN_LONGITUDE;
	public long COLUMN_CHECK_DATE;
}
