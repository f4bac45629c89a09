package com.quaranix.trebel.utils.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quaranix.trebel.Activity_Tab_Playlists_Create_New;
import com.quaranix.trebel.Activity_Tab_Playlists_Playlist;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.player.Utils.Common;

/**
 * Asks for a new playlist's name and makes the playlist. In: "PLAYLIST_NAME" and "PLAYLIST_ID" for
 * a friend's playlist kept here, or ChoosePlaylist's "ChooseFrom" with its "TrackId", "AlbumName",
 * "ArtistName" or "GenreName". An album's, artist's or genre's songs are added here; the result
 * carries "playlistName", "playlistId" and the "TrackId", which the caller adds. Opened by My
 * Music's new-playlist button (m_b_cretePlaylist), it goes on to the song picker.
 */
public class CreatePlaylist extends Activity {

	Common mApp;
	private EditText m_ET_Name;
	private AlertDialog m_AD_Dialog;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		mApp = (Common) getApplicationContext();
		m_ET_Name = new EditText(this);
		m_ET_Name.setId(android.R.id.edit);
		m_ET_Name.setSingleLine();
		m_ET_Name.setText(current() != null ? current() : getIntent().getStringExtra("PLAYLIST_NAME"));
		m_AD_Dialog = new AlertDialog.Builder(this).setTitle(title()).setView(m_ET_Name)
				.setPositiveButton(R.string.ok, null).setNegativeButton(R.string.cancel, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				}).show();
		// Set here rather than on the builder so that a refused name keeps the dialog open
		m_AD_Dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String l_ST_Name = m_ET_Name.getText().toString().trim();
				if (l_ST_Name.isEmpty())
					return;
				if (!l_ST_Name.equals(current()) && mApp.getDBAccessHelper().dbPlaylists.isPlaylistExcist(l_ST_Name)) {
					m_ET_Name.setError(getString(R.string.playlist_exists));
					return;
				}
				save(l_ST_Name);
				// The playlists page shows the change and publishes the playlists
				if (Activity_Tab_Playlists_Playlist.m_PlaylistListAdapter != null && Activity_Tab_Playlists_Playlist.m_LV_Playlists != null)
					Activity_Tab_Playlists_Playlist.initPlaylists();
				m_AD_Dialog.dismiss();
			}
		});
	}

	/** The name of the playlist being renamed; none when making one. */
	String current() {
		return null;
	}

	int title() {
		return R.string.create_playlist;
	}

	void save(String a_ST_Name) {
		Intent l_I_Extras = getIntent();
		boolean l_b_PickSongs = Activity_Tab_Playlists_Create_New.m_b_cretePlaylist;
		Activity_Tab_Playlists_Create_New.m_b_cretePlaylist = false;
		String l_ST_FriendId = l_I_Extras.getStringExtra("PLAYLIST_ID");
		mApp.getDBAccessHelper().dbPlaylists.AddOrUpdateLibraryPlaylist(a_ST_Name, "", "", "", "false", "", l_ST_FriendId == null ? "" : l_ST_FriendId);
		String l_ST_From = "" + l_I_Extras.getStringExtra("ChooseFrom");
		long[] l_l_Songs = null;
		if (l_ST_From.equalsIgnoreCase("album"))
			l_l_Songs = mApp.getDBAccessHelper().getAllSongsInAlbum(l_I_Extras.getStringExtra("AlbumName"));
		if (l_ST_From.equalsIgnoreCase("artist"))
			l_l_Songs = mApp.getDBAccessHelper().getAllSongsInArtist(l_I_Extras.getStringExtra("ArtistName"));
		if (l_ST_From.equalsIgnoreCase("genre"))
			l_l_Songs = mApp.getDBAccessHelper().getAllSongsByGenre(l_I_Extras.getStringExtra("GenreName"));
		if (l_l_Songs != null)
			mApp.addToPlaylist(l_l_Songs, a_ST_Name, Common.ADD_TO_PLAYLIST_MESSAGE.SHOW, false);
		Intent l_I_Result = new Intent();
		l_I_Result.putExtra("playlistName", a_ST_Name);
		l_I_Result.putExtra("playlistId", "" + mApp.getDBAccessHelper().dbPlaylists.getPlaylistID(a_ST_Name));
		l_I_Result.putExtra("TrackId", l_I_Extras.getStringExtra("TrackId"));
		setResult(RESULT_OK, l_I_Result);
		if (l_b_PickSongs)
			startActivity(new Intent(this, Activity_Tab_Playlists_Create_New.class).putExtra("playlistName", a_ST_Name));
	}
}
