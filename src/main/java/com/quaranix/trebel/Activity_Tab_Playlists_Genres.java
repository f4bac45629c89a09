/*
 * Builds the rows of the Genres page: the base page's init() groups the library by genre, each
 * cursor row becomes a map with the genre's name and song count, and both the list and the grid
 * use genre adapters of their own.
 */
package com.quaranix.trebel;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ViewFlipper;

import com.quaranix.trebel.utils.listadapters.LazyAdapterGenres_Grid;
import com.quaranix.trebel.utils.listadapters.LazyAdapterPlaylistsGenres_List;

import java.util.HashMap;
import java.util.List;

/** The Genres page of My Music: Activity_Tab_Playlists_Artist over the genre column. */
public class Activity_Tab_Playlists_Genres extends Activity_Tab_Playlists_Artist {

	public Activity_Tab_Playlists_Genres(Context cnt, ImageButton a_Button, ViewFlipper a_ViewFlipper) {
		// The base constructor already runs init(), so this class's column() and row() apply
		// during construction.
		super(cnt, a_ViewFlipper);
	}

	@Override
	String column() {
		return "genre";
	}

	@Override
	String nameKey() {
		return "GenreName";
	}

	@Override
	HashMap<String, String> row(Cursor a_C_Row) {
		HashMap<String, String> l_HM_Row = new HashMap<String, String>();
		// Column 5 is MAX(genre_songs_count), so the one count shared by the genre's songs; it
		// picks the Nsongs plural form and is also its format argument.
		int l_i_Songs = a_C_Row.getInt(5);
		l_HM_Row.put("GenreName", a_C_Row.getString(0));
		l_HM_Row.put("SongsCount", m_CNT_Context.getResources().getQuantityString(R.plurals.Nsongs, l_i_Songs, l_i_Songs));
		// LazyAdapterGenres_Grid's name
		l_HM_Row.put("collectionName", a_C_Row.getString(0));
		return l_HM_Row;
	}

	@Override
	ListAdapter listAdapter(List<HashMap<String, String>> a_L_Rows) {
		return new LazyAdapterPlaylistsGenres_List(m_CNT_Context, a_L_Rows);
	}

	@Override
	ListAdapter gridAdapter(List<HashMap<String, String>> a_L_Rows) {
		return new LazyAdapterGenres_Grid(m_CNT_Context, a_L_Rows);
	}

	public boolean onGenresQueryTextChange(String newText) {
		// A blank or space-only query reloads every genre through init(); any other narrows the
		// rows by GenreName.
		return filter(newText);
	}
}
