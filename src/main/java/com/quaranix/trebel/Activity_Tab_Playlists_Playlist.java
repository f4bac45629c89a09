/*
 * Shows the app's playlists in a list inside a page of a host screen's ViewFlipper, wiring the
 * host's views passed into the constructor rather than running as its own activity. The
 * constructor stores those views and the context in static fields, attaches the create-playlist
 * and row-click handlers, and calls initPlaylists, which reads playlists from the database, orders
 * them and binds a fresh adapter. onPlaylistQueryTextChange filters that list into a second list
 * and rebinds, while onsearchclick sets up a letter index that jumps within whichever list is
 * shown. The static methods initPlaylists and onResume_ rely on fields the constructor sets, so an
 * instance must be built before either is called.
 */
package com.quaranix.trebel;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.quaranix.trebel.utils.listadapters.LazyAdapterIndexer;
import com.quaranix.trebel.utils.listadapters.LazyAdapterPlaylistsPlaylists_List;
import com.quaranix.trebel.utils.listadapters.LoadMoreListView;
import com.quaranix.trebel.utils.listadapters.SearchItem;
import com.quaranix.trebel.utils.player.CreatePlaylist;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

public class Activity_Tab_Playlists_Playlist extends FragmentActivity implements Common.Defs {

	private static ImageButton m_Button_Button;
	/**
	 * Must be a FragmentActivity, because the click handlers and the constructor cast it to one.
	 */
	private static Context m_CNT_Context;
	static Common mApp ;
	private static String m_String_SongQuery = "";
	public static LoadMoreListView m_LV_Playlists;            
	private static ArrayList<HashMap<String, String>> m_L_ListPlaylists = new ArrayList<HashMap<String, String>>();
	private static ArrayList<HashMap<String, String>> m_L_ListPlaylistsSearched = new ArrayList<HashMap<String, String>>();
	/**
	 * Holds the distinct first letters, upper-cased and sorted, that back the index list's rows.
	 */
	private ArrayList<String> m_L_PlaylistIndexer = new ArrayList<String>();   
	public static LazyAdapterPlaylistsPlaylists_List m_PlaylistListAdapter;
    private ViewFlipper mFlipperSong;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Each construction overwrites the shared static fields, so the static methods act on the most
	 * recently built instance's views.
	 */
	public Activity_Tab_Playlists_Playlist(Context cnt, 
								ImageButton a_Button,
								ToggleButton a_TB_List,
								SearchView a_SearchView,
								ViewFlipper a_ViewFlipper,
								Bundle a_B_SavedInstanceState) 
	{
		m_CNT_Context = cnt;		
		
		mApp = (Common) m_CNT_Context.getApplicationContext();
		
		mFlipperSong = a_ViewFlipper;
		
		m_Button_Button = a_Button;

		m_Button_Button.setVisibility(View.VISIBLE);

		// Capture button clicks
		m_Button_Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Activity_Tab_Playlists_Create_New.m_b_cretePlaylist = true;
				Intent _Intent_Settings = new Intent(m_CNT_Context, CreatePlaylist.class);
				FragmentActivity currentActivity = (FragmentActivity) m_CNT_Context;
				// Started on the host context, so the host's onActivityResult receives request
				// code 4; this class's own onActivityResult is empty.
				currentActivity.startActivityForResult(_Intent_Settings, 4);
				
			}
		});	
		
		m_LV_Playlists = (LoadMoreListView) mFlipperSong.findViewById(R.id.list_top_songs);
		m_LV_Playlists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, final View view,
	            int position, long id) {
	        	
	        	// Taps are refused with a toast until Common.mIsScanFinished is true.
	        	if (Common.mIsScanFinished != true) {
		        	Toast.makeText(m_CNT_Context, "Playlist not ready yet. Try again later.",
							Toast.LENGTH_LONG).show();
		        	return;
	        	} 
	        	
	        	Activity_Tab_Playlists.searchView.clearFocus();
	        	// The create button stops responding once a playlist is opened; onResume_ attaches
	        	// a new listener.
	        	m_Button_Button.setOnClickListener(null);
	        	
	        	Bundle b = new Bundle();
	        	

				SearchItem si = m_PlaylistListAdapter.getItem(position);
				
				 // Only rows whose SearchItem type is 0 open a playlist; other types fall through
				 // and nothing happens.
				 if (si.type == 0) {
					String header = si.text;
					 
					// The Google Play section header shifts positions by one
		        	if (header.equalsIgnoreCase(m_CNT_Context.getResources().getString(
							R.string.google_play_playlists)))
						position = position - 1;
					 
				    b.putInt("pos", position);
					// The searched list holds entries only while the adapter shows it:
					// initPlaylists empties it.
					if(m_L_ListPlaylistsSearched.size() > 0){
						b.putString("playlist", m_L_ListPlaylistsSearched.get(position).get("name"));
					} else {
						b.putString("playlist", m_L_ListPlaylists.get(position).get("name"));
					}
					// The chosen name and adjusted position go to the sub-screen in a Bundle under
					// the keys "playlist" and "pos".
					mApp.addFragment("com.quaranix.trebel.Activity_Tab_Sub", 17, b);
				} 
				
				
	        }
	    	});		
		
        ((FragmentActivity) m_CNT_Context).setVolumeControlStream(AudioManager.STREAM_MUSIC);		
		m_LV_Playlists.setOnCreateContextMenuListener(this);
		m_LV_Playlists.setTextFilterEnabled(true);
		
		initPlaylists();
		
		
    	m_LV_Playlists.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
    	// All three gradient stops are the same gray, so the 2-pixel divider draws as a solid
    	// line.
    	int[] colors = {Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0")};
		m_LV_Playlists.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
		m_LV_Playlists.setDividerHeight(2);
		m_LV_Playlists.invalidate();
		
	}

	public static void initPlaylists() {
		Cursor _Cursor = mApp.getDBAccessHelper().dbPlaylists.getPlaylistCursor("");

		m_L_ListPlaylists.clear();
		m_L_ListPlaylistsSearched.clear();

		HashMap<String, String> _HM_Map = new HashMap<String, String>();
		// The Downloads entry is always row 0, with its count read from the members table even
		// when the cursor is empty.
		_HM_Map.put("name", m_CNT_Context.getResources().getString(R.string.downloads));
		_HM_Map.put("category", "");
		_HM_Map.put("count", "" + mApp.getDBAccessHelper().dbPlaylistsMembers
			.getSongsCount(m_CNT_Context.getResources().getString(R.string.downloads)));
		m_L_ListPlaylists.add(_HM_Map);
		
			// The shared list is emptied before the loop and refilled only at the end, after the
			// cursor is closed.
			Activity_Main.PlaylistList1.clear();
		ArrayList<HashMap<String, String>> m_L_ListPlaylists_trebel = new ArrayList<HashMap<String, String>>();
		ArrayList<HashMap<String, String>> m_L_ListPlaylists_google = new ArrayList<HashMap<String, String>>();
		// Database rows named Downloads or Top Played are skipped. Other rows go to exactly one of
		// two lists, split on whether the mood equals the Google Play string, ignoring case.
		// Example: rows A (mood Google Play), B (other mood), Top Played give the final order
		// Downloads, B, A.
		if(_Cursor.moveToFirst()) {
			do {
				HashMap<String, String> _HM_Map_trebel = new HashMap<String, String>();
				HashMap<String, String> _HM_Map_google = new HashMap<String, String>();
		    	String _String_Name = _Cursor.getString(_Cursor.getColumnIndexOrThrow("name"));
		    	String _String_Mood = _Cursor.getString(_Cursor.getColumnIndexOrThrow("mood"));

				if(
					!_String_Name.equals(m_CNT_Context.getResources().getString(R.string.downloads))
						&& !_String_Name.equals(m_CNT_Context.getResources().
						getString(R.string.top_played))&& 
						!_String_Mood.equalsIgnoreCase(m_CNT_Context.getResources().
					getString(R.string.google_play))){
						_HM_Map_trebel.put("name",
								_String_Name);
						_HM_Map_trebel.put(
								"category",
								mApp.getDBAccessHelper().dbPlaylists.getPlaylistMood(_String_Name));
						_HM_Map_trebel.put("count", "" + mApp.getDBAccessHelper().dbPlaylistsMembers
							.getSongsCount(_String_Name));
						m_L_ListPlaylists_trebel.add(_HM_Map_trebel);
					}
				if(!_Cursor.getString(_Cursor
					.getColumnIndexOrThrow("name")).equals(m_CNT_Context.getResources().
							getString(R.string.downloads))
						&& !_Cursor.getString(_Cursor
						.getColumnIndexOrThrow("name")).equals(m_CNT_Context.getResources().
						getString(R.string.top_played))
					&& _Cursor.getString(_Cursor
					.getColumnIndexOrThrow("mood")).equalsIgnoreCase(m_CNT_Context.getResources().
								getString(R.string.google_play))){
						_HM_Map_google.put("name",
								_String_Name);
						_HM_Map_google.put(
								"category",
								mApp.getDBAccessHelper().dbPlaylists.getPlaylistMood(_String_Name));
						_HM_Map_google.put("count", "" + mApp.getDBAccessHelper().dbPlaylistsMembers
							.getSongsCount(_String_Name));
						m_L_ListPlaylists_google.add(_HM_Map_google);
					}
					
			} while (_Cursor.moveToNext());
		
	        m_L_ListPlaylists.addAll(m_L_ListPlaylists_trebel);
	        m_L_ListPlaylists.addAll(m_L_ListPlaylists_google);
		}
        
		_Cursor.close();
		
		Activity_Main.PlaylistList1.addAll(m_L_ListPlaylists);
		// A new adapter is built on each reload instead of notifying the old one, so the click
		// handlers always read the current m_PlaylistListAdapter.
		m_PlaylistListAdapter = new LazyAdapterPlaylistsPlaylists_List(
				m_CNT_Context, R.layout.topic_row_list,
				m_L_ListPlaylists);
		m_LV_Playlists.setAdapter(m_PlaylistListAdapter);
		
		mApp.publishPlaylists();
	}
	
	public boolean onPlaylistQueryTextChange(String newText) {
		
		this.m_String_SongQuery = newText.toString();
			
		// A query that is empty or only spaces restores the full list, and this also empties the
		// searched list.
		if (newText.trim().isEmpty()) {
			initPlaylists();
		} else {
			m_L_ListPlaylistsSearched.clear();
			for (int i = 0; i < m_L_ListPlaylists.size(); i++) {
				HashMap<String, String> book = m_L_ListPlaylists.get(i);
	            String _String_SongName = m_L_ListPlaylists.get(i).get("name");

				// Matching is a case-insensitive substring test on the trimmed query. Example: "
				// Rock " becomes "rock" and matches "Classic Rock".
				if (_String_SongName.toLowerCase(Locale.getDefault()).contains(
						newText.toLowerCase(Locale.getDefault()).trim())) {
					m_L_ListPlaylistsSearched.add(book);
				}
			}
			Activity_Main.SongList1.clear();
			Activity_Main.SongList1.addAll(m_L_ListPlaylistsSearched);
			// Filtered rows get their own adapter, so list positions in the row-click and index
			// handlers refer to m_L_ListPlaylistsSearched while it has entries.
			m_PlaylistListAdapter = new LazyAdapterPlaylistsPlaylists_List(
					m_CNT_Context, R.layout.topic_row_list, m_L_ListPlaylistsSearched);
			m_LV_Playlists.setAdapter(m_PlaylistListAdapter);
			m_PlaylistListAdapter.notifyDataSetChanged();
		        Activity_Main.PlaylistList1.clear();
		        Activity_Main.PlaylistList1.addAll(m_L_ListPlaylistsSearched);

		}
		return false;
	}

	private void createPlaylistIndexer(ListView m_LV_Indexer) {

		mFlipperSong.setDisplayedChild(0);
		
		m_L_PlaylistIndexer.clear();

		// Letters come from the full list even while a search is active. Each name must contain a
		// non-space character, since charAt(0) is read after trimming.
		for (int i = 0; i < m_L_ListPlaylists.size(); i++) {
			String _String_SongName = m_L_ListPlaylists.get(i).get("name");
			String singleName = _String_SongName.trim();
			if (!m_L_PlaylistIndexer.contains(Character.toString(singleName.charAt(0))
					.toUpperCase(Locale.getDefault()))) 
				m_L_PlaylistIndexer.add(Character.toString(singleName.charAt(0)).toUpperCase(
						Locale.getDefault()));
		}

		// Example: names "rock", "Road" and "jazz" give the letters J and R, with R added once.
		Collections.sort(m_L_PlaylistIndexer, String.CASE_INSENSITIVE_ORDER);
		m_LV_Indexer.setAdapter(new LazyAdapterIndexer(m_CNT_Context,
				m_L_PlaylistIndexer));
	}
	
    
	public void onsearchclick(ListView m_LV_Indexer) {
		
		Activity_Tab_Playlists.searchView.clearFocus();
		// Hides the create button while the index is in use.
		m_Button_Button.setVisibility(View.GONE);
		
		Activity_Tab_Playlists.searchView.clearFocus();
			
		// The listener reads m_L_PlaylistIndexer only when tapped, so attaching it before the
		// indexer is built is fine.
		m_LV_Indexer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Jumps to the first shown entry starting with the tapped letter; if none
				// matches, the selection stays as it was.
				String starts = m_L_PlaylistIndexer.get(position);
				// Chooses the same list the row-click handler uses, so the index i found here
				// matches the row on screen. Example: with "J" tapped and shown rows Downloads and
				// jazz, row 1 is selected.
				ArrayList<HashMap<String, String>> shown = m_L_ListPlaylistsSearched.size() > 0
						? m_L_ListPlaylistsSearched : m_L_ListPlaylists;
				for (int i = 0; i < shown.size(); i++) {
		            String _String_SongName = shown.get(i).get("name");

					if (_String_SongName.toUpperCase(Locale.getDefault()).startsWith(
							starts.toUpperCase(Locale.getDefault()))) {
						m_LV_Playlists.setSelection(i);
						break;
					}
				}
			}
		});
		
		createPlaylistIndexer(m_LV_Indexer);
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	
	/**
	 * Static refresh step. It reloads the list only when the search view is collapsed, so an
	 * active filter stays in place.
	 */
	public static void onResume_() {
		boolean swopened = Activity_Tab_Playlists.searchView.isIconified();
		
		if (swopened) {
			initPlaylists();
		}

		// Puts back the create-playlist handler that a row tap removed.
		m_Button_Button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Activity_Tab_Playlists_Create_New.m_b_cretePlaylist = true;
		        Intent _Intent_Settings = new Intent(m_CNT_Context, CreatePlaylist.class);
				FragmentActivity currentActivity = (FragmentActivity) m_CNT_Context;
				currentActivity.startActivityForResult(_Intent_Settings, 4);
				
			}
		});	
		
		mApp.dismissProgressDialog();

	}
	
	@Override
	public void onPause() {
		super.onPause();
	}	
}
