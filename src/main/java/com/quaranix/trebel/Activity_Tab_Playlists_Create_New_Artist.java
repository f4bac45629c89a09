package com.quaranix.trebel;

/** The Artists tab of Activity_Tab_Playlists_Create_New: a row ticks all the songs of one artist. */
public class Activity_Tab_Playlists_Create_New_Artist extends Activity_Tab_Playlists_Create_New_Track {

	@Override
	String column() {
		return "artist";
	}

	@Override
	int tabIndex() {
		return 2;
	}
}
