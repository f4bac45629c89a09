package com.quaranix.trebel;

/** The Genres tab of Activity_Tab_Playlists_Create_New: a row ticks all the songs of one genre. */
public class Activity_Tab_Playlists_Create_New_Genres extends Activity_Tab_Playlists_Create_New_Track {

	@Override
	String column() {
		return "genre";
	}

	@Override
	int tabIndex() {
		return 3;
	}
}
