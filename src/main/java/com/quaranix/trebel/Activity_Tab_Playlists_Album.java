/*
 * Builds the rows of the Albums page: the base page's init() groups the library by album and turns
 * each cursor row into a map here, and a tap hands the album's name to Activity_Tab_Sub under
 * "album".
 */
package com.quaranix.trebel;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.quaranix.trebel.utils.listadapters.LazyAdapterPlaylistsAlbums_List;

import java.util.HashMap;
import java.util.List;

/** The Albums page of My Music: Activity_Tab_Playlists_Artist over the album column. */
public class Activity_Tab_Playlists_Album extends Activity_Tab_Playlists_Artist {

	public Activity_Tab_Playlists_Album(Context cnt, ImageButton a_Button, ToggleButton a_TB_List, SearchView a_SearchView,
			ViewFlipper a_ViewFlipper, Bundle a_B_SavedInstanceState) {
		// The base constructor already runs init() and so calls this class's column() and row();
		// only the context and flipper are passed on.
		super(cnt, a_ViewFlipper);
	}

	@Override
	String column() {
		return "album";
	}

	@Override
	String nameKey() {
		return "AlbumName";
	}

	@Override
	HashMap<String, String> row(Cursor a_C_Row) {
		HashMap<String, String> l_HM_Row = new HashMap<String, String>();
		l_HM_Row.put("AlbumName", a_C_Row.getString(0));
		l_HM_Row.put("ArtistName", a_C_Row.getString(1));
		l_HM_Row.put("AlbumArt", a_C_Row.getString(2));
		l_HM_Row.put("TrackName", a_C_Row.getString(0));
		l_HM_Row.put("isTrebelSong", "1".equals(a_C_Row.getString(3)) ? "1" : "0");
		return l_HM_Row;
	}

	@Override
	ListAdapter listAdapter(List<HashMap<String, String>> a_L_Rows) {
		return new LazyAdapterPlaylistsAlbums_List(m_CNT_Context, a_L_Rows);
	}

	public boolean onAlbumQueryTextChange(String newText) {
		return filter(newText);
	}
}
