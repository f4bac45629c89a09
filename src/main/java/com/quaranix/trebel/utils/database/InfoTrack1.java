/*
 * Plain holder of one track's metadata, with public fields and no behaviour. Every String starts
 * as "" or "0", so only image is null by default, and lastPlayed holds the time the object was
 * built.
 */
package com.quaranix.trebel.utils.database;

public class InfoTrack1 {
	

	public String wrapperType = "";
	public String trackId = "0"; 
	public String collectionId  = "";
    public String fcyt  = "";
	public String previewUrl = "";
	public String trackViewUrl = "";
	public String collectionViewUrl = "";
	public String trackName = "";
	public String trackAudioLicensed = "0";
	public String trackVideoLicensed = "0";

    public String trackTime = "";
	public String artistName = ""; 
	public String artistId = "";
	public String collectionName = "";
	public String artworkUrl100 = "";
	public String trackPrice = "";
	public String collectionPrice = "";
	public String amount = "0.0";
	public String primaryGenreName = "";
	public String Url  = "";
	public String Lyrics = "";
	public String firstTime = "";
	public String Locked  = "";
	public String Downloaded  = "";
	public String Played  = "";
	public String PlayedCount = "0";
	/**
	 * Unlocking parses this with Long.parseLong, so the empty default there throws.
	 */
	public String media_id = "";
	public byte[] image = null;
	public String Licensor = "";
	public long lastPlayed = System.currentTimeMillis();
	

}
