package com.quaranix.trebel;

/** The Albums tab of Activity_Tab_Playlists_Create_New: a row ticks all the songs of one album. */
public class Activity_Tab_Playlists_Create_New_Album extends Activity_Tab_Playlists_Create_New_Track {

	@Override
	String column() {
		return "album";
	}

	@Override
	int tabIndex() {
		return 1;
	}
}
