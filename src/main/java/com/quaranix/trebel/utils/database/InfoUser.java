/*
 * Plain holder of one user's account and settings values, with public fields and no behaviour.
 * Every field is a String with no initializer, so each starts as null, unlike InfoTrack1 whose
 * fields start as empty text or "0"; readers must check for null before use.
 */
package com.quaranix.trebel.utils.database;

public class InfoUser {

    public String COLUMN_USERID;
    public String COLUMN_bonusCoins;
    public String COLUMN_USERCOINS;
    public String COLUMN_EMAIL;
    public String COLUMN_FIRSTNAME;
    public String COLUMN_LASTNAME;
    public String COLUMN_BIRTHDAY;
    public String COLUMN_GENDER;
    public String COLUMN_ADDRESS;
    public String COLUMN_CITY;
    public String COLUMN_COUNTRY;
    public String COLUMN_ZIP;
    public String COLUMN_STATE;
    public String COLUMN_REGDATE;
    public String COLUMN_INTERNET;
    public String COLUMN_LONGITUDE;
    public String COLUMN_LATITUDE;
    public String COLUMN_GROUP;
    public String COLUMN_DEVICEID;
    public String COLUMN_IP;
    public String COLUMN_KEY;
    public String COLUMN_SECRET;
    public String COLUMN_TIMEZONE;
	public String COLUMN_showCoinDialog;
	public String COLUMN_minCoinDialog;

    /**
     * These are held as text even where the name suggests a number, so any arithmetic needs
     * parsing first, and Integer.parseInt or Double.parseDouble throws on null or non-numeric
     * text.
     */
    public String COLUMN_dollarInCoins;
    public String COLUMN_videoCost;
    public String COLUMN_bannerSmallCost;
    public String COLUMN_bannerLargeCost;
    public String COLUMN_clickToWebCost;
    public String COLUMN_ownSongCharge;
    public String COLUMN_IABLargeCtc;
    public String COLUMN_VideoCtc;
    public String COLUMN_refferalCode;
    public String COLUMN_WAY;
    public String COLUMN_WAYID;   
   
    public String COLUMN_checkinCost;
    public String COLUMN_checkinDistance;
    
    public String COLUMN_AudioCpm;
    public String COLUMN_AdPlayCost;
    public String COLUMN_AdFreePlayCost;
    public String COLUMN_AdFreeMinCoins;
    public String COLUMN_av_download_min_duration;
    public String COLUMN_playVideoAudioAdBeforeSong;
    public String COLUMN_playerSlideShowDuration;
    public String COLUMN_IAB_L_play_frequency;
    public String COLUMN_IAB_L_play_refresh;
    public String COLUMN_IAB_L_preview_refresh;
    public String COLUMN_IAB_S_search_frequency;
    public String COLUMN_IAB_S_search_refresh;
    public String COLUMN_IAB_S_store_frequency;
    public String COLUMN_IAB_S_store_refresh;
    /**
     * Width and height are two separate strings, so a caller needing a size parses each one and
     * handles either being null.
     */
    public String COLUMN_YoutubeWidth;
    public String COLUMN_YoutubeHeight;
    public String COLUMN_MyMusicIABSmallRefresh;
    public String COLUMN_MyMusicIABSmallFrequency;
    public String COLUMN_LyricsIABSmallRefresh; 
    public String COLUMN_LyricsIABSmallFrequency; 
    public String COLUMN_GlobalSearchIABLargeRefresh; 
    public String COLUMN_GlobalSearchIABLargeShow; 
    public String COLUMN_PreviewIABLargeShow; 
    public String COLUMN_SlideShowIABLargeRefresh; 
    public String COLUMN_SlideShowIABLargeFrequency; 
    public String COLUMN_SettingsGroup; 
    public String COLUMN_OfflineTimeLimit; 
    public String COLUMN_DownloadVideoShow; 
    public String COLUMN_AGEGROUP; 
    public String COLUMN_AVATAR;
	
}
