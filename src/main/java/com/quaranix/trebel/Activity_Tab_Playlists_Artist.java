package com.quaranix.trebel;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.quaranix.trebel.utils.listadapters.LazyAdapterIndexer;
import com.quaranix.trebel.utils.listadapters.LazyAdapterPlaylistsArtists_List;
import com.quaranix.trebel.utils.listadapters.LazyAdapterSongs_Grid;
import com.quaranix.trebel.utils.listadapters.LoadMoreListView;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The Artists page of My Music, built directly like Activity_Tab_Playlists_Playlist: one row per
 * artist of the song library, in its list and its grid, and a row opens the artist's songs in
 * Activity_Tab_Sub. The Albums and Genres pages are this page over another library column.
 */
public class Activity_Tab_Playlists_Artist extends FragmentActivity implements Common.Defs {

	Context m_CNT_Context;
	private Common mApp;
	private ViewFlipper mFlipper;
	private LoadMoreListView m_LV_List;
	private GridView m_GV_Grid;
	private ArrayList<HashMap<String, String>> m_L_List = new ArrayList<HashMap<String, String>>();
	// The rows on show: all of them, or those the search kept; taps index this list
	private ArrayList<HashMap<String, String>> m_L_Shown = m_L_List;
	private ArrayList<String> m_L_Indexer = new ArrayList<String>();

	public Activity_Tab_Playlists_Artist(Context cnt, ImageButton a_Button, ToggleButton a_TB_List, ViewFlipper a_ViewFlipper,
			Bundle a_B_SavedInstanceState) {
		this(cnt, a_ViewFlipper);
	}

	Activity_Tab_Playlists_Artist(Context cnt, ViewFlipper a_ViewFlipper) {
		m_CNT_Context = cnt;
		mApp = (Common) m_CNT_Context.getApplicationContext();
		mFlipper = a_ViewFlipper;
		m_LV_List = (LoadMoreListView) mFlipper.findViewById(R.id.list_top_songs);
		m_GV_Grid = (GridView) mFlipper.findViewById(R.id.grid_top_songs);
		AdapterView.OnItemClickListener l_Listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Activity_Tab_Playlists.searchView.clearFocus();
				Bundle b = new Bundle();
				b.putString(column(), m_L_Shown.get(position).get(nameKey()));
				mApp.addFragment("com.quaranix.trebel.Activity_Tab_Sub", 17, b);
			}
		};
		m_LV_List.setOnItemClickListener(l_Listener);
		m_GV_Grid.setOnItemClickListener(l_Listener);
		init();
		m_LV_List.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		int[] colors = {Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0")};
		m_LV_List.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
		m_LV_List.setDividerHeight(2);
		m_LV_List.invalidate();
	}

	/** The library column a row stands for; Activity_Tab_Sub reads the row's name under it. */
	String column() {
		return "artist";
	}

	/** The row map's key of the name shown, searched and indexed. */
	String nameKey() {
		return "ArtistName";
	}

	/** A row from the columns column(), artist, album_art_path, song_trebel, artist_albums_count, genre_songs_count. */
	HashMap<String, String> row(Cursor a_C_Row) {
		HashMap<String, String> l_HM_Row = new HashMap<String, String>();
		l_HM_Row.put("ArtistName", a_C_Row.getString(0));
		l_HM_Row.put("AlbumsCount", a_C_Row.getString(4) + " " + m_CNT_Context.getString(R.string.title_albums));
		l_HM_Row.put("AlbumArt", a_C_Row.getString(2));
		// LazyAdapterSongs_Grid's captions and lock
		l_HM_Row.put("TrackName", l_HM_Row.get("AlbumsCount"));
		l_HM_Row.put("isTrebelSong", "1".equals(a_C_Row.getString(3)) ? "1" : "0");
		return l_HM_Row;
	}

	ListAdapter listAdapter(List<HashMap<String, String>> a_L_Rows) {
		return new LazyAdapterPlaylistsArtists_List(m_CNT_Context, a_L_Rows);
	}

	ListAdapter gridAdapter(List<HashMap<String, String>> a_L_Rows) {
		return new LazyAdapterSongs_Grid(m_CNT_Context, a_L_Rows);
	}

	/** Reads one row per distinct value of column() from the library table, by name. */
	void init() {
		m_L_List.clear();
		Cursor l_C_Rows = mApp.getDBAccessHelper().getDatabase().rawQuery("SELECT " + column()
				+ ", MAX(artist), MAX(album_art_path), MAX(song_trebel), MAX(artist_albums_count), MAX(genre_songs_count)"
				+ " FROM MusicLibraryTable GROUP BY " + column() + " ORDER BY " + column() + " COLLATE NOCASE", null);
		while (l_C_Rows.moveToNext()) {
			m_L_List.add(row(l_C_Rows));
		}
		l_C_Rows.close();
		show(m_L_List);
	}

	private void show(ArrayList<HashMap<String, String>> a_L_Rows) {
		m_L_Shown = a_L_Rows;
		m_LV_List.setAdapter(listAdapter(a_L_Rows));
		m_GV_Grid.setAdapter(gridAdapter(a_L_Rows));
	}

	/** A blank query shows every row again; otherwise the names holding the trimmed query, ignoring case. */
	boolean filter(String newText) {
		if (newText.trim().isEmpty()) {
			init();
		} else {
			String l_ST_Query = newText.toLowerCase(Locale.getDefault()).trim();
			ArrayList<HashMap<String, String>> l_L_Found = new ArrayList<HashMap<String, String>>();
			for (HashMap<String, String> l_HM_Row : m_L_List) {
				String l_ST_Name = l_HM_Row.get(nameKey());
				if (l_ST_Name != null && l_ST_Name.toLowerCase(Locale.getDefault()).contains(l_ST_Query))
					l_L_Found.add(l_HM_Row);
			}
			show(l_L_Found);
		}
		return false;
	}

	public boolean onArtistQueryTextChange(String newText) {
		return filter(newText);
	}

	/** Fills the A-Z index with the names' first letters; a letter jumps to the first row it starts. */
	public void onsearchclick(ListView m_LV_Indexer) {
		Activity_Tab_Playlists.searchView.clearFocus();
		mFlipper.setDisplayedChild(0);
		m_L_Indexer.clear();
		for (HashMap<String, String> l_HM_Row : m_L_List) {
			String l_ST_Name = l_HM_Row.get(nameKey());
			if (l_ST_Name != null && !l_ST_Name.trim().isEmpty()) {
				String l_ST_Letter = l_ST_Name.trim().substring(0, 1).toUpperCase(Locale.getDefault());
				if (!m_L_Indexer.contains(l_ST_Letter))
					m_L_Indexer.add(l_ST_Letter);
			}
		}
		Collections.sort(m_L_Indexer, String.CASE_INSENSITIVE_ORDER);
		m_LV_Indexer.setAdapter(new LazyAdapterIndexer(m_CNT_Context, m_L_Indexer));
		m_LV_Indexer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String starts = m_L_Indexer.get(position);
				for (int i = 0; i < m_L_Shown.size(); i++) {
					String l_ST_Name = m_L_Shown.get(i).get(nameKey());
					if (l_ST_Name != null && l_ST_Name.trim().toUpperCase(Locale.getDefault()).startsWith(starts)) {
						m_LV_List.setSelection(i);
						break;
					}
				}
			}
		});
	}
}
