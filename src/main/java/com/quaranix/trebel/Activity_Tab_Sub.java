package com.quaranix.trebel;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.quaranix.trebel.utils.database.DBAccessHelper;
import com.quaranix.trebel.utils.listadapters.LazyAdapterPlaylistsTracks_List;
import com.quaranix.trebel.utils.listadapters.LoadMoreListView;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen 17 over My Music: the songs of one playlist, artist, album or genre, named by the
 * arguments' "playlist", "artist", "album" or "genre". The state is static so the song menus and
 * the download task can reload the list on show; a tap plays the list from that song.
 */
public class Activity_Tab_Sub extends Fragment {

	public static LoadMoreListView m_LV_TopSongsList;
	public static LazyAdapterPlaylistsTracks_List mAdapter;
	public static String mPlaylist;
	// The library column and its value that pick the songs when no playlist is shown
	private static String m_ST_Column;
	private static String m_ST_Value;
	private static Context m_CNT_Context;
	private static Common mApp;
	private static ArrayList<HashMap<String, String>> m_L_Songs = new ArrayList<HashMap<String, String>>();

	@Override
	public View onCreateView(LayoutInflater a_LI_Inflater, ViewGroup a_VG_Container, Bundle a_B_SavedInstanceState) {
		RelativeLayout l_RL_Layout = (RelativeLayout) a_LI_Inflater.inflate(R.layout.activity_friends_playlists, a_VG_Container, false);
		m_CNT_Context = getActivity();
		mApp = (Common) m_CNT_Context.getApplicationContext();
		// Laid over My Music, so taps must not reach the page below
		l_RL_Layout.setClickable(true);
		Bundle l_B_Args = getArguments();
		mPlaylist = l_B_Args.getString("playlist");
		for (String l_ST_Column : new String[] { "artist", "album", "genre" }) {
			if (l_B_Args.containsKey(l_ST_Column)) {
				m_ST_Column = l_ST_Column;
				m_ST_Value = l_B_Args.getString(l_ST_Column);
			}
		}
		m_LV_TopSongsList = (LoadMoreListView) l_RL_Layout.findViewById(R.id.listViewPlaylists);
		m_LV_TopSongsList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		int[] colors = {Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0")};
		m_LV_TopSongsList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
		m_LV_TopSongsList.setDividerHeight(2);
		m_LV_TopSongsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The queue is these songs in the order they are listed in, which the player keeps
				String song_list = "";
				for (HashMap<String, String> l_HM_Song : m_L_Songs) {
					song_list = song_list + l_HM_Song.get("id") + ", ";
				}
				song_list = " AND  Lib._id IN (" + song_list.substring(0, song_list.length() - 2) + ") ";
				mApp.getPlaybackKickstarter().initPlayback(m_CNT_Context, song_list, 0, position, true, false);
				Common.sufflePlaySelected = false;
			}
		});
		initSongs();
		return l_RL_Layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		mApp.updateSherlockTop(true, mPlaylist != null ? mPlaylist : m_ST_Value, "");
	}

	@Override
	public void onDestroyView() {
		// The song menus read these while they are set, so they go with the screen.
		m_LV_TopSongsList = null;
		mAdapter = null;
		mPlaylist = null;
		super.onDestroyView();
	}

	/** Reloads the songs; does nothing while the screen is not shown. */
	public static void initSongs() {
		if (m_LV_TopSongsList == null)
			return;
		Cursor l_C_Songs;
		if (mPlaylist != null)
			l_C_Songs = mApp.getDBAccessHelper().getDatabase().rawQuery("SELECT Lib.* FROM MusicLibraryTable AS Lib JOIN playlistmembers AS M"
					+ " ON M.song_index_id = Lib._id WHERE M.playlist_name = ?" + DBAccessHelper.songOrder(), new String[] { mPlaylist });
		else
			l_C_Songs = mApp.getDBAccessHelper().getDatabase().rawQuery("SELECT * FROM MusicLibraryTable AS Lib WHERE " + m_ST_Column
					+ " = ?" + DBAccessHelper.songOrder(), new String[] { m_ST_Value });
		m_L_Songs.clear();
		while (l_C_Songs.moveToNext()) {
			HashMap<String, String> map3 = new HashMap<String, String>();
			map3.put("id", l_C_Songs.getString(l_C_Songs.getColumnIndexOrThrow("_id")));
			map3.put("TrackName", l_C_Songs.getString(l_C_Songs.getColumnIndexOrThrow("title")));
			map3.put("ArtistName", l_C_Songs.getString(l_C_Songs.getColumnIndexOrThrow("artist")));
			map3.put("AlbumArt", "" + l_C_Songs.getString(l_C_Songs.getColumnIndexOrThrow("album_art_path")));
			// Trebel songs go by their track id, device songs by their song id
			boolean isTrebelSong = "1".equals(l_C_Songs.getString(l_C_Songs.getColumnIndexOrThrow("song_trebel")));
			map3.put("isTrebelSong", isTrebelSong ? "1" : "0");
			map3.put("TrackId", l_C_Songs.getString(l_C_Songs.getColumnIndexOrThrow(isTrebelSong ? "track_id" : "song_id")));
			m_L_Songs.add(map3);
		}
		l_C_Songs.close();
		mAdapter = new LazyAdapterPlaylistsTracks_List(m_CNT_Context, m_L_Songs);
		m_LV_TopSongsList.setAdapter(mAdapter);
	}
}
