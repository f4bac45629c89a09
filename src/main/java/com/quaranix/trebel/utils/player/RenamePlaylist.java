package com.quaranix.trebel.utils.player;

/** Renames the playlist named by the "rename" extra, keeping its mood: CreatePlaylist's dialog. */
public class RenamePlaylist extends CreatePlaylist {

	@Override
	String current() {
		return getIntent().getStringExtra("rename");
	}

	@Override
	int title() {
		return com.quaranix.trebel.R.string.rename_playlist_menu;
	}

	@Override
	void save(String a_ST_Name) {
		mApp.getDBAccessHelper().dbPlaylists.changeTrebelPlaylistname(current(), a_ST_Name, mApp.getDBAccessHelper().dbPlaylists.getPlaylistMood(current()));
		setResult(RESULT_OK);
	}
}
