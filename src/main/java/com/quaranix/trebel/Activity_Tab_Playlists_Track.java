/*
 * Builds the track list and grid for a playlists tab from the songs the library database returns,
 * and starts playback when a row or tile is tapped. The constructor wires both views' click
 * listeners and then calls initSongs, which reads the cursor into maps, counts Trebel songs not
 * yet downloaded and passes them to haveCloudSong before init binds fresh adapters. Typing a
 * search fills m_L_ListSearched. Whether that list is empty decides which list a tap indexes into
 * and which ids go into the playback query. Most state is static, so every instance and the static
 * methods share one song list, context, button and pair of views.
 */
package com.quaranix.trebel;

import android.app.Activity;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.quaranix.trebel.utils.database.InfoTrack1;
import com.quaranix.trebel.utils.listadapters.LazyAdapterIndexer;
import com.quaranix.trebel.utils.listadapters.LazyAdapterPlaylistsTracks_List;
import com.quaranix.trebel.utils.listadapters.LazyAdapterSongs_Grid;
import com.quaranix.trebel.utils.listadapters.LoadMoreListView;
import com.quaranix.trebel.utils.player.CreatePlaylist;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Setup happens in the constructor from a host context, button and flipper. The lifecycle
 * overrides below only call super, apart from saving state.
 */
public class Activity_Tab_Playlists_Track extends FragmentActivity implements Common.Defs{
	static Common mApp;
	public long mSelectedId;
    public static String mPlaylist;

    /**
     * When Course is 0 or more, init passes it as the item index and Fine as the pixel offset from
     * the top to setSelectionFromTop.
     */
    public static int mLastListPosCourse = -1;
    public static int mLastListPosFine = -1;
	private static Context m_CNT_Context;

	private static ImageButton mButton_download_all;	
	/**
	 * Each map has the keys id, TrackName, ArtistName, AlbumArt, isTrebelSong and TrackId.
	 * initSongs clears and refills it.
	 */
	private static ArrayList<HashMap<String, String>> m_L_SongsList = new ArrayList<HashMap<String, String>>();
	/**
	 * While non-empty, the click handlers treat a position as an index into this list, since the
	 * views then show the search results. initSongs empties it again.
	 */
	private static List<HashMap<String, String>> m_L_ListSearched = new ArrayList<HashMap<String, String>>();
	private ArrayList<String> m_L_SongsListIndexer = new ArrayList<String>();
	public static GridView m_LV_SongsGrid;
	
	public static LoadMoreListView m_LV_SongsList;
	public static LazyAdapterPlaylistsTracks_List m_SongsAdapter ;
	public static String mlastFilter = "";
	private ViewFlipper mFlipperSong;
	
	public Activity_Tab_Playlists_Track(Context cnt, ImageButton a_Button, ViewFlipper a_ViewFlipper){
		
		
		m_CNT_Context = cnt;
	    mApp = (Common)m_CNT_Context.getApplicationContext();
	    // The listeners set this flag on the first tap so that later taps are ignored. They reset
	    // it to false only when playback is refused.
	    Common.handledClick = false;
	    
		mFlipperSong = a_ViewFlipper;
		
		mButton_download_all = a_Button;
		mButton_download_all.setVisibility(View.VISIBLE);
		
		m_LV_SongsList = (LoadMoreListView) mFlipperSong.findViewById(R.id.list_top_songs);
		m_LV_SongsGrid = (GridView) mFlipperSong.findViewById(R.id.grid_top_songs);

		 m_LV_SongsList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		    {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		        {	  
		        	Activity_Tab_Playlists.searchView.clearFocus();
		        	if (!Common.handledClick) {
		            	Common.handledClick = true;
			        	Activity_Tab_Playlists.searchView.clearFocus();

			        	// The branch must match the adapter on screen. After a search, position
			        	// refers to m_L_ListSearched, so both the lookup and the queue come from
			        	// it.
			        	if(m_L_ListSearched.size() > 0 ){
			    	        
			    	        if(canEntertoPlayerScreen(m_L_ListSearched.get(position).get("isTrebelSong").equalsIgnoreCase("1"), m_L_ListSearched.get(position).get("TrackId"))){
				        		String song_list = "";
				        		for(int i =0;i<m_L_ListSearched.size();i++){
				        			song_list = song_list + m_L_ListSearched.get(i).get("id")+ ", ";
				        		}
				        		// Drops the trailing ", ". For ids 3 and 7 the loop builds "3, 7,
				        		// ", which becomes "3, 7" and then " AND  Lib._id IN (3, 7) ". The
				        		// size check above guarantees the string is long enough to cut.
				        		song_list = song_list.substring(0, song_list.length() - 2);
				        		song_list =" AND  Lib._id IN ("+song_list+") ";
				 			    mApp.getPlaybackKickstarter().initPlayback(m_CNT_Context, song_list, 0,position, true, false);
				 			    Common.sufflePlaySelected = false;
			    	        }else{
			    	        	mApp.NoInternetWarningUnlock(m_CNT_Context);
			    	        	Common.handledClick =false;
			    	        }
			        	}else{
			        		//onePlaySong
			        		
			    	        
			        		if(canEntertoPlayerScreen(m_L_SongsList.get(position).get("isTrebelSong").equalsIgnoreCase("1"), m_L_SongsList.get(position).get("TrackId"))){
			        			// Without a search, the queue is every id getAllSongsInLib
			        			// returns, while the tapped position still comes from
			        			// m_L_SongsList. A null or empty array starts nothing.
			        			long[] list = mApp.getDBAccessHelper().getAllSongsInLib();
				        		if(list != null && list.length > 0){
					        		String song_list = "";
									for (long aList : list) {
										song_list = song_list + aList + ", ";
									}
					        		song_list = song_list.substring(0, song_list.length() - 2);
					        		
					        		song_list =" AND  Lib._id IN ("+song_list+") ";
					 			    mApp.getPlaybackKickstarter().initPlayback(m_CNT_Context, song_list, 0,position, true, false);
					 			    Common.sufflePlaySelected = false;
				        		}
			    	        }else{
			    	        	mApp.NoInternetWarningUnlock(m_CNT_Context);
			    	        	Common.handledClick =false;
			    	        }
			        	}

						// This runs whether or not playback was started.
						Common.sufflePlaySelected = false;
						if(mApp.getService()!= null){
							mApp.getService().mFirstRun = true;
						}
			      }
		        }
		    });
		 
		 // Mirrors the list listener exactly, so any change to one must be made to the other.
		 m_LV_SongsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		    {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		        {
		        	Activity_Tab_Playlists.searchView.clearFocus();
		        	if (!Common.handledClick) {
		            	Common.handledClick = true;
			        	Activity_Tab_Playlists.searchView.clearFocus();
			    
			        	if(m_L_ListSearched.size() > 0 ){
			    	        
			    	        if(canEntertoPlayerScreen(m_L_ListSearched.get(position).get("isTrebelSong").equalsIgnoreCase("1"), m_L_ListSearched.get(position).get("TrackId"))){
				        		String song_list = "";
				        		for(int i =0;i<m_L_ListSearched.size();i++){
				        			song_list = song_list + m_L_ListSearched.get(i).get("id")+ ", ";
				        		}
				        		song_list = song_list.substring(0, song_list.length() - 2);
				        		song_list =" AND  Lib._id IN ("+song_list+") ";
				 			    mApp.getPlaybackKickstarter().initPlayback(m_CNT_Context, song_list, 0,position, true, false);
				 			    Common.sufflePlaySelected = false;
			    	        }else{
			    	        	mApp.NoInternetWarningUnlock(m_CNT_Context);
			    	        	Common.handledClick =false;
			    	        }
			        	}else{
			        		//onePlaySong
			    	        if(canEntertoPlayerScreen(m_L_SongsList.get(position).get("isTrebelSong").equalsIgnoreCase("1"), m_L_SongsList.get(position).get("TrackId"))){
				        		long[] list = mApp.getDBAccessHelper().getAllSongsInLib();
				 
				        		if(list != null && list.length > 0){
					        		String song_list = "";
									for (long aList : list) {
										song_list = song_list + aList + ", ";
									}
					        		song_list = song_list.substring(0, song_list.length() - 2);
					        		 
					        		song_list =" AND  Lib._id IN ("+song_list+") ";
					 			    mApp.getPlaybackKickstarter().initPlayback(m_CNT_Context, song_list, 0,position, true, false);
					 			    Common.sufflePlaySelected = false;
				        		}
			    	        }else{
			    	        	mApp.NoInternetWarningUnlock(m_CNT_Context);
			    	        	Common.handledClick =false;
			    	        }
			        	}
	
						Common.sufflePlaySelected = false;
						if(mApp.getService()!= null){
							mApp.getService().mFirstRun = true;
						}
					
		        	}
		        }
		
		 });
		 
		((Activity)m_CNT_Context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
			
		// Passing this works because Activity implements View.OnCreateContextMenuListener.
		m_LV_SongsList.setOnCreateContextMenuListener(this);
		m_LV_SongsList.setTextFilterEnabled(true);

		initSongs();
		m_LV_SongsList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		// Three equal grey stops give a flat line, drawn 2 px tall below.
		int[] colors = {Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"),Color.parseColor("#c0c0c0")};
		m_LV_SongsList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
		m_LV_SongsList.setDividerHeight(2);
		m_LV_SongsList.invalidate();
	}
	
	/**
	 * Online, this always returns true. Offline, a Trebel song is refused when its audio is
	 * licensed but not downloaded, or when it is unlicensed but has a YouTube id. Example:
	 * licensed "1", Downloaded "0" gives false. A non-Trebel song keeps all three flags false and
	 * is allowed.
	 */
	private boolean canEntertoPlayerScreen(boolean isTrebelSong, String trackId){
		
		boolean release = true;
		
		if(!Common.internetON()){
		
    		boolean songDownloaded = false;
    		boolean audioLicenced = false;
    		boolean haveYoutubeId = false;
    		if(isTrebelSong){
    			InfoTrack1 m_TI_TrackInfo = mApp.getDBAccessHelper().dbTrack.getProduct(trackId);
				songDownloaded = m_TI_TrackInfo.Downloaded.equalsIgnoreCase("1");
				audioLicenced = m_TI_TrackInfo.trackAudioLicensed.equalsIgnoreCase("1");
				if(!m_TI_TrackInfo.fcyt.isEmpty()){
					haveYoutubeId = true;
				}else{
					haveYoutubeId =false;
				}
    		}
    		
    		if(audioLicenced){
    			if(!songDownloaded){
    				release = false;
    			}
    		}else{
    			if(haveYoutubeId){
    				release = false;
    			}
    		}

		}
		
		return release;
	}

    /**
     * Does nothing until the constructor has set m_LV_SongsList. It passes an empty filter to
     * getAllSongs.
     */
    public static void initSongs(){
    	
    	if(m_LV_SongsList != null){

            int count = 0;
            ArrayList<Long> a_FCIDs = new ArrayList<Long>();
    		
    		// Clearing the search here makes taps index m_L_SongsList again.
    		m_L_ListSearched.clear();
    		Cursor newCursor = mApp.getDBAccessHelper().getAllSongs("");

    		m_L_SongsList.clear();
			if (newCursor.moveToFirst()) {
				do {
					
					HashMap<String, String> map3 = new HashMap<String, String>();
					map3.put("id", newCursor.getString(newCursor.getColumnIndexOrThrow("_id")));
					map3.put("TrackName", newCursor.getString(newCursor.getColumnIndexOrThrow("title")));
					map3.put("ArtistName", newCursor.getString(newCursor.getColumnIndexOrThrow("artist")));
					// The string concatenation turns a null path into the text "null".
					map3.put("AlbumArt",""+newCursor.getString(newCursor.getColumnIndexOrThrow("album_art_path")));
					boolean isTrebelSong = newCursor.getString(newCursor.getColumnIndexOrThrow("song_trebel")).equalsIgnoreCase("1");
					
					if(isTrebelSong){
						String trackId = newCursor.getString(newCursor.getColumnIndexOrThrow("track_id"));
						
						// Each Trebel song not yet downloaded is counted and its track id
						// collected for the download-all button. A non-numeric track id makes
						// Long.parseLong throw NumberFormatException.
						boolean songDownloaded = mApp.getDBAccessHelper().dbTrack.isSongDownloaded(trackId);
						if(!songDownloaded){
							count++;
							a_FCIDs.add(Long.parseLong(trackId));
						}
						map3.put("isTrebelSong", "1");
						map3.put("TrackId", trackId);
					}else{
						map3.put("isTrebelSong", "0");
						// For non-Trebel songs, TrackId holds the song_id column instead.
						map3.put("TrackId", newCursor.getString(newCursor.getColumnIndexOrThrow("song_id")));
					}
					
	
					m_L_SongsList.add(map3); 

				} while (newCursor.moveToNext());
			}
			
			if(newCursor != null){
				newCursor.close();
			}

			// The button state is settled before the adapters are rebuilt.
			haveCloudSong(count, a_FCIDs);
			
			init(m_L_SongsList);
    	}
	}
    
	/**
	 * Activity_Main.SongList1 is refilled from m_L_SongsList, while the adapters use the list
	 * argument. The only caller passes the same list for both.
	 */
	private static void init(ArrayList<HashMap<String, String>> list) {
		
			Activity_Main.SongList1.clear();
			Activity_Main.SongList1.addAll(m_L_SongsList);
			
			m_SongsAdapter = new LazyAdapterPlaylistsTracks_List(m_CNT_Context, list);

	       // -1 means no saved position.
	       if (mLastListPosCourse >= 0) {
	        	m_LV_SongsList.setAdapter(m_SongsAdapter);
	            	m_LV_SongsList.setSelectionFromTop(mLastListPosCourse, mLastListPosFine);

	       } else {
	    	   m_LV_SongsList.setAdapter(m_SongsAdapter);
	       }
	       
	       // The grid gets the same list object as the list adapter.
	       LazyAdapterSongs_Grid m_LV_TopSongsGridAdapter = new LazyAdapterSongs_Grid(m_CNT_Context, list);
	       m_LV_SongsGrid.setAdapter(m_LV_TopSongsGridAdapter);
	       

			m_SongsAdapter.notifyDataSetChanged();
		
	}

	// Shows the download-all button while there are songs not yet downloaded
	public static  void haveCloudSong(int count, final ArrayList<Long> a_FCIDs){
		// The button is shown and given a listener only when at least one song is undownloaded and
		// the device is online. Otherwise it is hidden, except on screen 0. The listener captures
		// a_FCIDs as they were at this call. A tap on screen 4 re-reads the songs if the
		// connection has since dropped, and otherwise downloads those ids. A tap on screen 0 opens
		// CreatePlaylist with request code 4.
		if(mButton_download_all != null){
			if(count != 0 && Common.internetON()){
				mButton_download_all.setVisibility(View.VISIBLE);

				mButton_download_all.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if(Activity_Tab_Playlists.screen_switcher == 4){
							if(!Common.internetON()){
								initSongs();
							}else{
								mApp.downloadCloudFiles(a_FCIDs);
							}
						}
						
						if(Activity_Tab_Playlists.screen_switcher == 0){
							Activity_Tab_Playlists_Create_New.m_b_cretePlaylist = true;
							Intent intent = new Intent(m_CNT_Context, CreatePlaylist.class);
							((FragmentActivity) m_CNT_Context).startActivityForResult(intent, 4);
						}
						
					}
				});
			}else if(Activity_Tab_Playlists.screen_switcher != 0){
				// On Playlists the shared button is the create-playlist one, which stays.
				mButton_download_all.setVisibility(View.INVISIBLE);
				mButton_download_all.setOnClickListener(null);
			}
		}
	}
	
	// Track search
	public boolean onTrackQueryTextChange(String newText) {
		// A blank or whitespace-only query restores the full list through initSongs, which
		// re-reads the database.
		if (newText.trim().isEmpty()) {
			// Search box deleted / clear search
			initSongs();
		} else {
			m_L_ListSearched.clear();
			
			for (int i = 0; i < m_L_SongsList.size(); i++) {
				String trackName = m_L_SongsList.get(i).get("TrackName");
				String artistName = m_L_SongsList.get(i).get("ArtistName");

				// The match is a case-insensitive substring test on the title or the artist, using
				// the trimmed query. For example, " bea " matches the artist "The Beatles". A null
				// TrackName or ArtistName throws.
				if (trackName.toLowerCase(Locale.getDefault()).contains(
						newText.toLowerCase(Locale.getDefault()).trim())
						|| artistName.toLowerCase(Locale.getDefault())
								.contains(
									newText.toLowerCase(Locale.getDefault())
											.trim())) {
					m_L_ListSearched.add(m_L_SongsList.get(i));
				}
			}
			
			Activity_Main.SongList1.clear();
			Activity_Main.SongList1.addAll(m_L_ListSearched);
			
			m_SongsAdapter = new LazyAdapterPlaylistsTracks_List(m_CNT_Context, m_L_ListSearched);
			m_LV_SongsList.setAdapter(m_SongsAdapter);
			// The grid gets a copy of the results, while the list adapter holds m_L_ListSearched
			// itself.
			m_LV_SongsGrid.setAdapter(new LazyAdapterSongs_Grid(m_CNT_Context, new ArrayList<HashMap<String, String>>(m_L_ListSearched)));
			m_SongsAdapter.notifyDataSetChanged();
		}
		
		// Always returns false, whether or not results were found.
		return false;
	}
	
	// Builds the first-letter indexer for the songs list
	private void createTopSongsIndexer(ListView m_LV_Indexer) {
		
		// Saves the previous SORT_BY value in mlastFilter, then forces TITLE before reloading.
		// This is so the index letters follow the list order.
		mlastFilter =  mApp.getSharedPreferences().getString("SORT_BY", "TITLE");
		mApp.getSharedPreferences().edit().putString("SORT_BY", "TITLE").commit();
		initSongs();
		
		mFlipperSong.setDisplayedChild(0);

		m_L_SongsListIndexer.clear();
		// Each key is the upper-cased first character of a trimmed title, added once. For "abba",
		// "Air" and "Blur", the index is A, B. A title that is empty after trimming throws
		// StringIndexOutOfBoundsException.
		for (int i = 0; i < m_L_SongsList.size(); i++) {
			String trackName = m_L_SongsList.get(i).get("TrackName");
			if (!m_L_SongsListIndexer.contains(Character.toString(
					trackName.trim().charAt(0)).toUpperCase(Locale.getDefault())))
				m_L_SongsListIndexer.add(
					Character.toString(trackName.trim().charAt(0))
							.toUpperCase(Locale.getDefault()));
		}

		Collections.sort(m_L_SongsListIndexer, String.CASE_INSENSITIVE_ORDER);
		m_LV_Indexer.setAdapter(new LazyAdapterIndexer(m_CNT_Context, m_L_SongsListIndexer));
	}
	
	public void onsearchclick(ListView m_LV_Indexer) {
		
		Activity_Tab_Playlists.searchView.clearFocus();
		
		// A tapped letter scrolls the list to the first title starting with it,
		// case-insensitively. The listener reads m_L_SongsListIndexer at tap time, so it sees the
		// letters built just below.
		m_LV_Indexer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						String starts = m_L_SongsListIndexer.get(position);
						for (int i = 0; i < m_L_SongsList.size(); i++) {
							String trackName = m_L_SongsList.get(i).get("TrackName");
							if (trackName.toUpperCase(Locale.getDefault()).startsWith(
									starts.toUpperCase(Locale.getDefault()))) {
								m_LV_SongsList.setSelection(i);
								break;
							}
						}
					}
				});
			
		createTopSongsIndexer(m_LV_Indexer);
	}

	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outcicle) {
		// Stores the selected id and the playlist name under the keys "selectedtrack" and
		// "playlist".
		outcicle.putLong("selectedtrack", mSelectedId);
		outcicle.putString("playlist", mPlaylist);
		super.onSaveInstanceState(outcicle);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 4:
			// Both the TrackId and playlistName extras must be non-empty. The Trebel id is then
			// mapped to its library id and added as a one-song array.
			if (resultCode == RESULT_OK && intent != null) {
				String trackId = intent.getStringExtra("TrackId");
				if (trackId != null && !trackId.isEmpty()) {
					String playlistName = intent.getStringExtra("playlistName");
					if (playlistName != null && !playlistName.isEmpty()) {
						long[] list = new long[1];
						list[0] = mApp.getDBAccessHelper().getSongByTrebelId(trackId);
						mApp.addToPlaylist(list, playlistName, Common.ADD_TO_PLAYLIST_MESSAGE.SHOW, false);
					}
				}
			}
			break;
		default:
			break;
		}
	}
}
