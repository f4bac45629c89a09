package com.quaranix.trebel;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;

/**
 * The Songs tab of Activity_Tab_Playlists_Create_New: the library's songs, ticked when in the
 * playlist. Ticking a row puts its songs in the playlist and in m_L_Checked_Songs, unticking takes
 * them out. The Albums, Artists and Genres tabs are this tab with a row per album, artist or genre.
 */
public class Activity_Tab_Playlists_Create_New_Track extends ListFragment {

	// The tab on show, which the screen's search box filters
	private static Activity_Tab_Playlists_Create_New_Track g_Tab;
	private Common mApp;
	private ArrayList<String> m_L_Names = new ArrayList<String>();
	// The library ids of each row's songs
	private ArrayList<long[]> m_L_Ids = new ArrayList<long[]>();

	/** The library column a row shows; a row holds the songs with the same value. */
	String column() {
		return "title";
	}

	/** The tab's index in the screen's tab bar. */
	int tabIndex() {
		return 0;
	}

	@Override
	public void onActivityCreated(Bundle a_B_SavedInstanceState) {
		super.onActivityCreated(a_B_SavedInstanceState);
		mApp = (Common) getActivity().getApplicationContext();
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		load(Activity_Tab_Playlists_Create_New.searchView.getQuery().toString());
	}

	@Override
	public void onResume() {
		super.onResume();
		g_Tab = this;
		Activity_Tab_Playlists_Create_New.updatePlaylistTabView(getActivity(), tabIndex());
	}

	@Override
	public void onDestroyView() {
		if (g_Tab == this)
			g_Tab = null;
		super.onDestroyView();
	}

	/** Lists the rows whose name holds the query, ticking those whose songs are all in the playlist. */
	void load(String a_ST_Query) {
		// The Songs tab lists each song; the other tabs group the songs by their column
		String l_ST_Group = tabIndex() == 0 ? "_id" : column();
		Cursor l_C_Rows = mApp.getDBAccessHelper().getDatabase().rawQuery("SELECT " + column() + " AS name, group_concat(_id)"
				+ " FROM MusicLibraryTable WHERE " + column() + " LIKE ? GROUP BY " + l_ST_Group + " ORDER BY name COLLATE NOCASE",
				new String[] { "%" + a_ST_Query.trim() + "%" });
		m_L_Names.clear();
		m_L_Ids.clear();
		while (l_C_Rows.moveToNext()) {
			String[] l_ST_Ids = l_C_Rows.getString(1).split(",");
			long[] l_l_Ids = new long[l_ST_Ids.length];
			for (int i = 0; i < l_ST_Ids.length; i++) {
				l_l_Ids[i] = Long.parseLong(l_ST_Ids[i]);
			}
			m_L_Names.add(l_C_Rows.getString(0));
			m_L_Ids.add(l_l_Ids);
		}
		l_C_Rows.close();
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, m_L_Names));
		for (int i = 0; i < m_L_Ids.size(); i++) {
			boolean l_b_All = true;
			for (long l_l_Id : m_L_Ids.get(i)) {
				l_b_All &= Activity_Tab_Playlists_Create_New.m_L_Checked_Songs.containsKey(l_l_Id);
			}
			getListView().setItemChecked(i, l_b_All);
		}
	}

	@Override
	public void onListItemClick(ListView a_LV_List, View a_V_Row, int a_i_Position, long a_l_Id) {
		long[] l_l_Ids = m_L_Ids.get(a_i_Position);
		String l_ST_Playlist = Activity_Tab_Playlists_Create_New.playlistName;
		if (a_LV_List.isItemChecked(a_i_Position)) {
			mApp.addToPlaylist(l_l_Ids, l_ST_Playlist, Common.ADD_TO_PLAYLIST_MESSAGE.HIDE, false);
			for (long l_l_Song : l_l_Ids) {
				Activity_Tab_Playlists_Create_New.m_L_Checked_Songs.put(l_l_Song, 1L);
			}
		} else {
			for (long l_l_Song : l_l_Ids) {
				mApp.getDBAccessHelper().getDatabase().delete("playlistmembers", "playlist_name = ? AND song_index_id = ?",
						new String[] { l_ST_Playlist, String.valueOf(l_l_Song) });
				Activity_Tab_Playlists_Create_New.m_L_Checked_Songs.remove(l_l_Song);
			}
		}
	}

	public static void onQueryTextSubmit() {
		if (g_Tab != null)
			g_Tab.load(Activity_Tab_Playlists_Create_New.searchView.getQuery().toString());
	}

	public static void onQueryTextChange(String a_ST_Query) {
		if (g_Tab != null)
			g_Tab.load(a_ST_Query);
	}
}
