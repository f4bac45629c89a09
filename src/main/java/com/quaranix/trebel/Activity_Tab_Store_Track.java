/*
 * Shows a chart of songs in a list and a grid inside a ViewFlipper, pages more rows in as the user
 * scrolls, and turns the same list into sectioned search results while a query is typed. The chart
 * kind is 0, 4 or 5, held in mApp.for_kind_of_list. Chart rows come first from Common.g_MediaIteam
 * on a background thread, then from the server through a Volley queue this fragment creates lazily
 * and stops in onDestroy. Search chains songs, albums and artists requests on Common.mRequestQueue
 * and fills static lists on SectionedSearchListAdapter. Page counters are statics on
 * Activity_Tab_Store, shared with other code. setFlipper must run before the lifecycle methods and
 * loadList, because they use the views and mApp it sets.
 */
package com.quaranix.trebel;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.ViewFlipper;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.quaranix.trebel.utils.MediaItem;
import com.quaranix.trebel.utils.listadapters.LazyAdapterIndexer;
import com.quaranix.trebel.utils.listadapters.LazyAdapterTopSongs_Grid;
import com.quaranix.trebel.utils.listadapters.LazyAdapterTopSongs_List;
import com.quaranix.trebel.utils.listadapters.LoadMoreGridView;
import com.quaranix.trebel.utils.listadapters.LoadMoreListView;
import com.quaranix.trebel.utils.listadapters.SearchItem;
import com.quaranix.trebel.utils.listadapters.SectionedSearchListAdapter;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the SearchView's query and close listener; every branch that changes the list checks
 * Common.internetON() first and otherwise does nothing.
 */
public class Activity_Tab_Store_Track extends Fragment implements View.OnCreateContextMenuListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener{
	
	/**
	 * Index of the last clicked row after section header rows are subtracted; it is also the
	 * "position" value in the preview bundle.
	 */
	public  static int g_i_position = 0;
	
	/**
	 * The list and the grid are looked up in setFlipper and both show m_L_ListTopSongs; in search
	 * mode only the list is switched to the search adapter.
	 */
	private LoadMoreListView m_LV_TopSongsList;
	private LoadMoreGridView m_LV_TopSongsGrid;
	
	/**
	 * Adapter for chart mode; rebuilt by updateUI, onClose and createIndexer whenever the rows
	 * change or are reordered.
	 */
	private LazyAdapterTopSongs_List m_LV_TopSongsListAdapter;
	/**
	 * Adapter for search mode; when it is non-null and the query is non-empty, the list click
	 * handler reads clicks as search rows.
	 */
	private SectionedSearchListAdapter m_LV_TopSongsSearchListAdapter;
	
	/**
	 * Current search text; empty means chart mode. The search tasks read it when they build each
	 * URL, so a change between chained requests changes the later queries.
	 */
	private String m_String_SongQuery = "";
	/**
	 * Null outside search mode, a new empty list on each non-empty text change. Search callbacks
	 * drop their results when it is null, which happens after onClose. Its size gives the rows of
	 * the first section when click positions are converted.
	 */
	private List<HashMap<String, String>> m_L_ListSearched = null;
	/**
	 * Chart rows shared by both adapters; updateUI replaces the reference, and createIndexer sorts
	 * it in place.
	 */
	private List<HashMap<String, String>> m_L_ListTopSongs = new ArrayList<HashMap<String, String>>();
	/**
	 * Distinct first characters of the song names, in the same order as the indexer rows, so an
	 * indexer row index selects a letter from here.
	 */
	private ArrayList<String> m_L_TopSongsListIndexer = new ArrayList<String>();	
	/**
	 * Copy of the chart order taken before the first alphabetical sort; onClose copies it back
	 * into m_L_ListTopSongs.
	 */
	private List<HashMap<String, String>> m_L_ListTopSongsIndexedTmp = new ArrayList<HashMap<String, String>>();

	/**
	 * Cast to FragmentActivity to reach the fragment manager, so the context given to setFlipper
	 * must be one.
	 */
	private Context m_CNT_Context;
	
	private ViewFlipper m_ViewFlipper_TopSong;

	/**
	 * Application object; its for_kind_of_list field chooses which chart, which page counter and
	 * which parse mode every chart step uses.
	 */
	private Common mApp;

	/**
	 * Queue for chart pages only, with a 1 MB disk cache. It is created on first use and is
	 * separate from Common.mRequestQueue, which search uses.
	 */
	private RequestQueue mRequestQueue;

	/**
	 * True once the pre-sort copy is taken. updateUI and onClose reset it so that the next
	 * createIndexer copies the current chart order.
	 */
	private boolean m_b_TopSongsIndexed = false;
	
	/**
	 * Empty override: arguments are not kept, so this fragment is set up only through setFlipper
	 * and loadList.
	 */
	@Override
	public void setArguments(Bundle a_B_SavedInstanceState) {
	}
	
	/**
	 * Stores the context and application, finds the list and grid inside the flipper, and attaches
	 * the load-more and click listeners to both. Every later method assumes this has run.
	 */
	public void setFlipper(Context cnt, ViewFlipper a_ViewFlipper){
		
		m_CNT_Context = cnt;
		
		mApp = ((Common)m_CNT_Context.getApplicationContext());
		
		m_ViewFlipper_TopSong = a_ViewFlipper;
		
		m_LV_TopSongsList = (LoadMoreListView) m_ViewFlipper_TopSong.findViewById(R.id.list_top_songs);
		m_LV_TopSongsGrid = (LoadMoreGridView) m_ViewFlipper_TopSong.findViewById(R.id.grid_top_songs);
		m_LV_TopSongsList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		m_LV_TopSongsList.invalidate();
		// Reaching the list end starts the next chart page; onQueryTextChange and createIndexer
		// remove this listener, and onClose attaches it again.
		m_LV_TopSongsList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            
			public void onLoadMore() {
                
            	new TopSongsChartListContinuesAsync().execute();
            }
        });
		
		// One handler serves both modes. In chart mode the clicked row indexes m_L_ListTopSongs
		// directly. In search mode the adapter row is turned into an index within its section's
		// list.
		m_LV_TopSongsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, 
					int position, long id) {
				
				// Show Preview Screen
				if(Common.internetON()){
					
					// Chart mode: the whole chart is passed as JSON with the clicked index, and
					// Activity_Preview is opened under id 13.
					if(m_LV_TopSongsSearchListAdapter == null || m_String_SongQuery.equals("")){
					
						Activity_Tab_Store.searchView.clearFocus();
						g_i_position = position;
						
						Bundle aBundle;
						aBundle = new Bundle();
						aBundle.putInt("position", g_i_position);
						aBundle.putInt("listType", 1);
						aBundle.putSerializable("arraylist", mApp.ObjToJson(m_L_ListTopSongs));															
						mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(), "com.quaranix.trebel.Activity_Preview", 13, "", aBundle);
						
					} else{ // In Search Mode						
						
						// Rows out of range or not enabled leave item null, so the click does
						// nothing.
						SearchItem item = null;
						if(m_LV_TopSongsSearchListAdapter.getCount() > position)
							if(m_LV_TopSongsSearchListAdapter.isEnabled(position))
								item = m_LV_TopSongsSearchListAdapter.getItem(position);
						
						if(item!=null){
							
							// Type 2 rows ask for more results. type_type 0, 1 and 2 fetch the
							// next page of songs, albums or artists when the row text matches that
							// section's search title or the continue-in-store title. The progress
							// dialog shown here is dismissed by the task's callbacks.
							if(item.type == 2){ // New Search Keywords
							
								Activity_Tab_Store.searchView.clearFocus();
								
								mApp.customizeProgressDialog((Activity) Activity_Main.m_CNT_Context);
																	
								if(item.type_type == 0 && (item.text.equals(m_CNT_Context.getResources().getString(R.string.title_search_songs)) || item.text.equals(m_CNT_Context.getResources().getString(R.string.title_continue_search_in_store)))){
									new TopSongsSearchInitAsync().execute();
								}
								
								if(item.type_type == 1 && (item.text.equals(m_CNT_Context.getResources().getString(R.string.title_search_albums)) || item.text.equals(m_CNT_Context.getResources().getString(R.string.title_continue_search_in_store)))){
									new NewReleasesSearchInitAsync().execute();
								}
								
								if(item.type_type == 2 && (item.text.equals(m_CNT_Context.getResources().getString(R.string.title_search_artists)) || item.text.equals(m_CNT_Context.getResources().getString(R.string.title_continue_search_in_store)))){
									new ArtistsSearchInitAsync().execute();
								}
							
							}
							
							// Type 0 rows are result items; type_type picks the section, and the
							// rows above it are subtracted to reach an index in that section's
							// list.
							if(item.type == 0){ // Overall, Songs, Albums, Artists Titles
							
								Activity_Tab_Store.searchView.clearFocus();
								
								// Overall
								if(item.type_type == -1){									
									
									// When the first section has items, one row is subtracted;
									// e.g. with 3 items there, row 2 becomes index 1.
									if(m_L_ListSearched!= null)
										if(m_L_ListSearched.size()>0)
											position--;
								
									g_i_position = position;
									
									Bundle aBundle;
									aBundle = new Bundle();
									aBundle.putInt("position", g_i_position);
									aBundle.putInt("listType", 1);
									aBundle.putString("arraylist", mApp.ObjToJson(m_L_ListSearched));									
									mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(), "com.quaranix.trebel.Activity_Preview", 13, "", aBundle);
								}
								
								// Songs
								if(item.type_type == 0){
									
									// Remove overall item if exists
									if(m_L_ListSearched!= null)
										if(m_L_ListSearched.size()>0)
											position-=(1+m_L_ListSearched.size());
									
									// Remove Songs title item
									if(SectionedSearchListAdapter.SearchedSongs.size()>0 )
										position-=1;
									
									// Example: 2 rows in m_L_ListSearched and some songs; the
									// first song sits at row 4, and 4 - (1+2) - 1 = 0.
									g_i_position = position;
								
									Bundle aBundle;
									aBundle = new Bundle();
									aBundle.putInt("position", g_i_position);
									aBundle.putInt("listType", 1);
									aBundle.putString("arraylist", mApp.ObjToJson(SectionedSearchListAdapter.SearchedSongs));									
									mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(), "com.quaranix.trebel.Activity_Preview", 13, "", aBundle);
								}
								
								// Albums
								if(item.type_type == 1){
									
									// Remove overall item if exists
									if(m_L_ListSearched!= null)
										if(m_L_ListSearched.size()>0)
											position-=(1+m_L_ListSearched.size());
									
									// Remove Songs title and items
									position-=2;
									// The 2 rows are subtracted whether or not songs exist.
									// Example: no first-section items, 3 songs, first album at row
									// 6: 6 - 2 - 3 - 1 = 0.
									if(SectionedSearchListAdapter.SearchedSongs.size()>0 )
										position-=SectionedSearchListAdapter.SearchedSongs.size();
									// Remove Albums title item
									if(SectionedSearchListAdapter.SearchedAlbums.size()>0 )
										position-=1;
									
									// Albums open Activity_Preview_Collection under id 15 with
									// listType 2, while songs use listType 1.
									g_i_position = position;
								
									Bundle aBundle;
									aBundle = new Bundle();
									aBundle.putInt("position", g_i_position);
									aBundle.putInt("listType", 2);
									aBundle.putString("arraylist", mApp.ObjToJson(SectionedSearchListAdapter.SearchedAlbums));									
									mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(), "com.quaranix.trebel.Activity_Preview_Collection", 15, "", aBundle);
								}
								
								// Artists
								if(item.type_type == 2){
									
									// Remove overall item if exists
									if(m_L_ListSearched!= null)
										if(m_L_ListSearched.size()>0)
											position-=(1+m_L_ListSearched.size());
									
									// Remove Songs title and items
									position-=2;
									// The same subtraction as for albums, with a further 2 rows
									// plus the album count. Example: no first-section items, 2
									// songs, 1 album, first artist at row 8: 8 - 2 - 2 - 2 - 1 - 1
									// = 0.
									if(SectionedSearchListAdapter.SearchedSongs.size()>0 )
										position-=SectionedSearchListAdapter.SearchedSongs.size();
									
									// Remove Albums title and items
									position-=2;
									if(SectionedSearchListAdapter.SearchedAlbums.size()>0 )
										position-=SectionedSearchListAdapter.SearchedAlbums.size();
									
									int artistPosition = position;
									
									// Remove Artists title item
									if(SectionedSearchListAdapter.SearchedArtists.size()>0 )
										artistPosition-=1;
								
									// Sets the shared list kind to 7, which none of this file's 0,
									// 4 and 5 branches match, so onResume and onClose leave the
									// chart page counters untouched until loadList sets a chart
									// kind again.
									mApp.for_kind_of_list = 7;
									g_i_position = artistPosition;
									
									Bundle aBundle;
									aBundle = new Bundle();
									aBundle.putInt("position", g_i_position);
									aBundle.putInt("listType", 1);
									aBundle.putSerializable("arraylist", mApp.ObjToJson(SectionedSearchListAdapter.SearchedArtists));							
									mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(), "com.quaranix.trebel.Activity_Preview_Artist_Browse", 16, "", aBundle);
								}
							}						
						}
					
					}
				}else{
					// Offline clicks only show a warning; no position is stored.
					mApp.NoInternetWarning();
				}
				
			}
		});
		
		// The grid pages through the same task as the list, so either view reaching its end
		// advances the shared counter.
		m_LV_TopSongsGrid.setOnLoadMoreListenerGrid(new LoadMoreGridView.OnLoadMoreListenerGrid() {
			  
			@Override
			public void onLoadMoreGrid() {
				new TopSongsChartListContinuesAsync().execute();
	        }
		});
		
		// The grid is never switched to search results, so its clicks always index
		// m_L_ListTopSongs.
		m_LV_TopSongsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, 
						int position, long id) {
				if(Common.internetON()){
					
					Activity_Tab_Store.searchView.clearFocus();
					
					g_i_position = position;
					
					Bundle aBundle;
					aBundle = new Bundle();
					aBundle.putInt("position", g_i_position);
					aBundle.putInt("listType", 1);
					aBundle.putSerializable("arraylist", mApp.ObjToJson(m_L_ListTopSongs));														
					
					mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(), "com.quaranix.trebel.Activity_Preview", 13, "", aBundle);
				}else{
					mApp.NoInternetWarning();
				}
			}
		});
    }
	
	/**
	 * Empties the three static section lists and refreshes the adapter, so old results disappear
	 * before SearchInitAsync refills them. Returning false lets the SearchView carry out its
	 * default submit action.
	 */
	public boolean onQueryTextSubmit(String query) {	
		if(Common.internetON()){
			mApp.customizeProgressDialog((Activity) Activity_Main.m_CNT_Context);
			SectionedSearchListAdapter.SearchedSongs.clear();
			SectionedSearchListAdapter.SearchedArtists.clear();
			SectionedSearchListAdapter.SearchedAlbums.clear();
			if(m_LV_TopSongsSearchListAdapter != null)
				m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();
			new SearchInitAsync().execute();
		}
		return false;
	}

	/**
	 * Empty text shows the letter indexer. Other text resets all six page counters to 1, installs
	 * a new empty search adapter and stops chart paging. No request is sent here;
	 * onQueryTextSubmit sends it. Each keystroke rebuilds the adapter.
	 */
	public boolean onQueryTextChange(String newText) {
		
		if(Common.internetON()){
			m_String_SongQuery = newText;
			if(m_String_SongQuery.equals(""))
				onsearchclick(Activity_Tab_Store.m_LV_Indexer);
			else{			
				Activity_Tab_Store.m_LV_Indexer.setVisibility(View.GONE);
				
				// The reset matters because the "more results" tasks clear their section only when
				// their counter is 1, so the first page after a new query replaces the old results
				// instead of adding to them.
				Activity_Tab_Store.m_int_TopSongsPageLoadNumber = 1;
				Activity_Tab_Store.m_int_TopDownloadsPageLoadNumber = 1;
				Activity_Tab_Store.m_int_TopPlaysPageLoadNumber = 1;
				Activity_Tab_Store.m_int_TopPreviewsPageLoadNumber = 1;
				Activity_Tab_Store.m_int_ArtistPageLoadNumber = 1;
				Activity_Tab_Store.m_int_NewReleasesPageLoadNumber = 1;
				
				m_L_ListSearched = new ArrayList<HashMap<String, String>>();
				m_L_ListSearched.clear();
				m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_top_songs), m_L_ListSearched);				
				m_LV_TopSongsList.setShadowVisible(false);			
				m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
				m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();				
				// Without this, scrolling the search results would load chart pages.
				m_LV_TopSongsList.setOnLoadMoreListener(null);
				SectionedSearchListAdapter.SearchedSongs.clear();
				SectionedSearchListAdapter.SearchedAlbums.clear();
				SectionedSearchListAdapter.SearchedArtists.clear();
			}	
		}
		return true;
	}
	
	/**
	 * Leaves search mode: drops the query and search state, resets counters, restores the chart
	 * order saved by createIndexer, and puts back the chart adapter and paging. Returning false
	 * keeps the SearchView's default close handling of clearing and collapsing.
	 */
	public boolean onClose() {
		
		if(Common.internetON()){
			m_L_ListSearched = null;
			m_String_SongQuery = "";
			
			Activity_Tab_Store.m_int_TopSongsPageLoadNumber = 1;
			Activity_Tab_Store.m_int_TopDownloadsPageLoadNumber = 1;
			Activity_Tab_Store.m_int_TopPlaysPageLoadNumber = 1;
			Activity_Tab_Store.m_int_TopPreviewsPageLoadNumber = 1;
			Activity_Tab_Store.m_int_ArtistPageLoadNumber = 1;
			Activity_Tab_Store.m_int_NewReleasesPageLoadNumber = 1;
		
			m_L_ListTopSongs.clear();
			m_L_ListTopSongs.addAll(m_L_ListTopSongsIndexedTmp);
			m_b_TopSongsIndexed = false;
			
			// The current chart resumes paging after the last full page of 20 it holds.
			if(mApp.for_kind_of_list == 0)
				Activity_Tab_Store.m_int_TopSongsPageLoadNumber = m_L_ListTopSongs.size()/20;
			// The same rule applies to downloads here and to plays below; e.g. 45 rows give 45/20
			// = 2, and the next load-more, which pre-increments, asks for page 3.
			if(mApp.for_kind_of_list == 4)
				Activity_Tab_Store.m_int_TopDownloadsPageLoadNumber = m_L_ListTopSongs.size()/20;
			if(mApp.for_kind_of_list == 5)
				Activity_Tab_Store.m_int_TopPlaysPageLoadNumber = m_L_ListTopSongs.size()/20;
			
			m_LV_TopSongsListAdapter = new LazyAdapterTopSongs_List(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_top_songs), m_L_ListTopSongs);
			m_LV_TopSongsList.setAdapter(m_LV_TopSongsListAdapter);
			m_LV_TopSongsListAdapter.notifyDataSetChanged();
			
			// Attaches chart paging again, which onQueryTextChange and createIndexer removed.
			m_LV_TopSongsList.setOnLoadMoreListener(null);
			m_LV_TopSongsList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
	            
				public void onLoadMore() {
	                new TopSongsChartListContinuesAsync().execute();
	            }
	        });
			
			SectionedSearchListAdapter.SearchedSongs.clear();
			SectionedSearchListAdapter.SearchedAlbums.clear();
			SectionedSearchListAdapter.SearchedArtists.clear();
			
			// With the search adapter null, the list click handler goes back to chart mode.
			m_LV_TopSongsSearchListAdapter = null;
		}
					
        return false;
	}
	
	/**
	 * Sends three requests one after another: songs, then albums, then artists. Each success
	 * enqueues the next. doInBackground only builds and enqueues, and the responses arrive through
	 * Volley's listeners. The progress dialog from onQueryTextSubmit stays up until the artists
	 * response or any error.
	 */
	private class SearchInitAsync extends AsyncTask<Void, Void, Void>{	
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// The lists are cleared on the UI thread before this task runs, so results from an
			// earlier query are not mixed in.
			
			// Search songs, then albums, then artists
			String uri = Common.TrebelUrl.getSearch2Songs(m_String_SongQuery);
		
			StringRequest req = new StringRequest(uri,
			    new Response.Listener<String>() {
			        @Override
			        public void onResponse(String response) {
			        	// Parse mode 6 is passed for search songs. Results are kept only while
			        	// m_L_ListSearched is non-null, i.e. search was not closed while the
			        	// request ran. The adapter is rebuilt with each step's section title.
			        	List<HashMap<String, String>> chart = MediaItem.getTracks(response, 6);
						if (chart != null && m_L_ListSearched != null) {
							SectionedSearchListAdapter.SearchedSongs.addAll(chart);
							m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_songs), m_L_ListSearched);
							m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
							m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();
							if(m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount){
								m_LV_TopSongsList.setOnLoadMoreListener(null);
							}
						}
							
						// The albums request is sent even when the songs response parsed to null.
						String uri = Common.TrebelUrl.getSearch2Releases(m_String_SongQuery);
						
						// Prepare the Request
						StringRequest req = new StringRequest(uri,
						    new Response.Listener<String>() {
						        @Override
						        public void onResponse(String response) {
						        	List<HashMap<String, String>> chart = MediaItem.getCollections(response, 6);
									if (chart != null && m_L_ListSearched != null) {
										SectionedSearchListAdapter.SearchedAlbums.addAll(chart);
										m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_albums), m_L_ListSearched);
										m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
										m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();
										if(m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount){
											m_LV_TopSongsList.setOnLoadMoreListener(null);
										}
									}
										
									String uri = Common.TrebelUrl.getSearch2Artist(m_String_SongQuery);
									
									// Prepare the Request
									StringRequest req = new StringRequest(uri,
									    new Response.Listener<String>() {
									        @Override
									        public void onResponse(String response) {
									        	List<HashMap<String, String>> chart = MediaItem.getArtists(response);
												if (chart != null && m_L_ListSearched != null) {
													SectionedSearchListAdapter.SearchedArtists.addAll(chart);
													m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_artists), m_L_ListSearched);
													m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
													m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();
													if(m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount){
														m_LV_TopSongsList.setOnLoadMoreListener(null);
													}
														
												}
												// Dismissed only at the end of the chain, whether or
												// not the artists response parsed.
												mApp.dismissProgressDialog();
									        }
									    }, new Response.ErrorListener() {
									         @Override
									         public void onErrorResponse(VolleyError error) {
									        	 // Any failure dismisses the dialog and shows the
									        	 // error, and the requests after it in the chain are
									        	 // never sent.
									        	 mApp.dismissProgressDialog();
									        	 mApp.NoInternetError(m_CNT_Context);
									         }
									    });

									// Add the request to the RequestQueue.
									Common.mRequestQueue.add(req);
						        }
						    }, new Response.ErrorListener() {
						         @Override
						         public void onErrorResponse(VolleyError error) {
						        	 mApp.dismissProgressDialog();
						        	 mApp.NoInternetError(m_CNT_Context);
						         }
						    });

						// Add the request to the RequestQueue.
						Common.mRequestQueue.add(req);
			        }
			    }, new Response.ErrorListener() {
			         @Override
			         public void onErrorResponse(VolleyError error) {
			        	 mApp.dismissProgressDialog();
			        	 mApp.NoInternetError(m_CNT_Context);
			         }
			    });

			// Add the request to the RequestQueue.
			Common.mRequestQueue.add(req);
			
			return null;
		}
	}
	
	/**
	 * Fetches one more page of song results. The counter is read and then incremented, so after a
	 * reset the first call asks for page 1 and the next for page 2. index and top carry the scroll
	 * position from the response to the posted runnable.
	 */
	private class TopSongsSearchInitAsync extends AsyncTask<Void, Void, Void>{		
		int index, top;
		@Override
		protected Void doInBackground(Void... params) {
			
			if(Activity_Tab_Store.m_int_TopSongsPageLoadNumber == 1)
				SectionedSearchListAdapter.SearchedSongs.clear();
			
			String uri = Common.TrebelUrl.getSearchSongs(Activity_Tab_Store.m_int_TopSongsPageLoadNumber++, m_String_SongQuery);
			
			// Prepare the Request
			StringRequest req = new StringRequest(uri,
			    new Response.Listener<String>() {
			        @Override
			        public void onResponse(String response) {
			        	List<HashMap<String, String>> chart = MediaItem.getTracks(response, 6);
						if (chart != null && m_L_ListSearched != null) {
							
							// The first visible row and its pixel offset are saved before
							// setAdapter resets the scroll. They are restored in a posted runnable
							// that runs on a later pass of the UI loop, after the new adapter is
							// set.
							index = m_LV_TopSongsList.getFirstVisiblePosition();
						    View v = m_LV_TopSongsList.getChildAt(0);
						    top = (v == null) ? 0 : v.getTop();
						    
							SectionedSearchListAdapter.SearchedSongs.addAll(chart);
							m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_songs), m_L_ListSearched);
							m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
							m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();
							if(m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount){
								m_LV_TopSongsList.setOnLoadMoreListener(null);
							}
							// restore index and position
					        m_LV_TopSongsList.post(new Runnable() {
					                @Override
					                public void run() {
								           m_LV_TopSongsList.setSelectionFromTop(index, top);
					                }
					            });		
						}
						// Dismissed whether or not the response parsed, so the dialog from the
						// click handler never stays up.
						mApp.dismissProgressDialog();
			        }
			    }, new Response.ErrorListener() {
			         @Override
			         public void onErrorResponse(VolleyError error) {
			        	 mApp.dismissProgressDialog();
			        	 mApp.NoInternetError(m_CNT_Context);
			         }
			    });

			// Add the request to the RequestQueue.
			Common.mRequestQueue.add(req);
			
			return null;
		}
	}
	
	/**
	 * Same pattern as the song pages, but for albums, using the NewReleases page counter that
	 * onQueryTextChange and onClose reset to 1.
	 */
	private class NewReleasesSearchInitAsync extends AsyncTask<Void, Void, Void>{		
		int index, top;
		@Override
		protected Void doInBackground(Void... params) {
			
			if(Activity_Tab_Store.m_int_NewReleasesPageLoadNumber == 1)
				SectionedSearchListAdapter.SearchedAlbums.clear();

			String uri = Common.TrebelUrl.getSearchReleases(Activity_Tab_Store.m_int_NewReleasesPageLoadNumber++, m_String_SongQuery);
			
			// Prepare the Request
			StringRequest req = new StringRequest(uri,
			    new Response.Listener<String>() {
			        @Override
			        public void onResponse(String response) {
			        	List<HashMap<String, String>> chart = MediaItem.getCollections(response, 6);
						if (chart != null && m_L_ListSearched != null) {
							
							index = m_LV_TopSongsList.getFirstVisiblePosition();
						    View v = m_LV_TopSongsList.getChildAt(0);
						    top = (v == null) ? 0 : v.getTop();
						    
							SectionedSearchListAdapter.SearchedAlbums.addAll(chart);
							m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_albums), m_L_ListSearched);
							m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
							m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();
							if(m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount){
								m_LV_TopSongsList.setOnLoadMoreListener(null);
							}
							
							// restore index and position
					        m_LV_TopSongsList.post(new Runnable() {
					                @Override
					                public void run() {
								           m_LV_TopSongsList.setSelectionFromTop(index, top);
					                }
					            });	
						}
						mApp.dismissProgressDialog();
			        }
			    }, new Response.ErrorListener() {
			         @Override
			         public void onErrorResponse(VolleyError error) {
			        	 mApp.dismissProgressDialog();
			        	 mApp.NoInternetError(m_CNT_Context);
			         }
			    });

			// Add the request to the RequestQueue.
			Common.mRequestQueue.add(req);
			
			return null;
		}
	}

	/**
	 * Same pattern for artists with the artist page counter; getArtists takes no mode argument.
	 */
	private class ArtistsSearchInitAsync extends AsyncTask<Void, Void, Void>{		
		int index, top;
		@Override
		protected Void doInBackground(Void... params) {
			
			if(Activity_Tab_Store.m_int_ArtistPageLoadNumber == 1)
				SectionedSearchListAdapter.SearchedArtists.clear();

			String uri = Common.TrebelUrl.getSearchArtist(Activity_Tab_Store.m_int_ArtistPageLoadNumber++, m_String_SongQuery);
			
			// Prepare the Request
			StringRequest req = new StringRequest(uri,
			    new Response.Listener<String>() {
			        @Override
			        public void onResponse(String response) {
			        	List<HashMap<String, String>> chart = MediaItem.getArtists(response);
						if (chart != null && m_L_ListSearched != null) {
							
							index = m_LV_TopSongsList.getFirstVisiblePosition();
						    View v = m_LV_TopSongsList.getChildAt(0);
						    top = (v == null) ? 0 : v.getTop();
						    
							SectionedSearchListAdapter.SearchedArtists.addAll(chart);
							m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_artists), m_L_ListSearched);
							m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
							m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();
							if(m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount){
								m_LV_TopSongsList.setOnLoadMoreListener(null);
							}
							// restore index and position
					        m_LV_TopSongsList.post(new Runnable() {
					                @Override
					                public void run() {
								           m_LV_TopSongsList.setSelectionFromTop(index, top);
					                }
					            });	
						}
						mApp.dismissProgressDialog();
			        }
			    }, new Response.ErrorListener() {
			         @Override
			         public void onErrorResponse(VolleyError error) {
			        	 mApp.dismissProgressDialog();
			        	 mApp.NoInternetError(m_CNT_Context);
			         }
			    });

			// Add the request to the RequestQueue.
			Common.mRequestQueue.add(req);
			
			return null;
		}
	}
	
	/**
	 * Shows the progress dialog, stores the kind, and starts the chart task with the kind and that
	 * kind's current page as strings. Only kinds 0, 4 and 5 start a task.
	 */
	public void loadList(int for_what){		
		
		mApp.customizeProgressDialog((Activity)Activity_Main.m_CNT_Context);
		
		mApp.for_kind_of_list = for_what;
		if(mApp.for_kind_of_list ==  0)
			new TopSongsChartInitAsync().execute(""+for_what, ""+Activity_Tab_Store.m_int_TopSongsPageLoadNumber);
		if(mApp.for_kind_of_list ==  4)
			new TopSongsChartInitAsync().execute(""+for_what, ""+Activity_Tab_Store.m_int_TopDownloadsPageLoadNumber);
		if(mApp.for_kind_of_list ==  5)
			new TopSongsChartInitAsync().execute(""+for_what, ""+Activity_Tab_Store.m_int_TopPlaysPageLoadNumber);
	}
	
	/**
	 * Reads the cached chart for the current kind on a background thread; an exception is printed
	 * and treated as no data. A non-empty result goes straight to updateUI. Otherwise the current
	 * page is requested from the server on this fragment's queue.
	 */
	private class TopSongsChartInitAsync extends AsyncTask<String, Void, List<HashMap<String, String>>>{		
		
		@Override
		protected List<HashMap<String, String>> doInBackground(String... params) {
			
			List<HashMap<String, String>> result = null;
			
			try {
				if(params[0].equals("0"))
					result = Common.g_MediaIteam.GetTopSongs().getSongs();
				if(params[0].equals("4"))
					result = Common.g_MediaIteam.GetTopDownloads().getDownloads();
				if(params[0].equals("5"))
					result = Common.g_MediaIteam.GetTopPlays().getPlays();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (result == null) { 
				result = null;
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(List<HashMap<String, String>> chart) {
			super.onPostExecute(chart);			
			
			if(chart != null && chart.size() > 0)
				updateUI(chart);
			else{
			
			// Nothing cached, load the first page from the server
			String uri = "";
			if(mApp.for_kind_of_list == 0)			
				uri = Common.TrebelUrl.getTopSongs(Activity_Tab_Store.m_int_TopSongsPageLoadNumber);
			if(mApp.for_kind_of_list == 4)			
				uri = Common.TrebelUrl.getTopDownloads(Activity_Tab_Store.m_int_TopDownloadsPageLoadNumber);
			if(mApp.for_kind_of_list == 5)			
				uri = Common.TrebelUrl.getTopPlays(Activity_Tab_Store.m_int_TopPlaysPageLoadNumber);
			
			// Prepare the Request
			StringRequest req = new StringRequest(uri,
			    new Response.Listener<String>() {
			        @Override
			        public void onResponse(String response) {
			        	// The kind is read when the response arrives, and the parse mode equals
			        	// the kind.
			        	if(mApp.for_kind_of_list == 0)	
			        		updateUI(MediaItem.getTracks(response, 0));
			        	if(mApp.for_kind_of_list == 4)	
			        		updateUI(MediaItem.getTracks(response, 4));
			        	if(mApp.for_kind_of_list == 5)	
			        		updateUI(MediaItem.getTracks(response, 5));
			        }
			    }, new Response.ErrorListener() {
			         @Override
			         public void onErrorResponse(VolleyError error) {
			        	 mApp.dismissProgressDialog();
			        	 mApp.NoInternetError(m_CNT_Context);
			         }
			    });
			
	        // The queue is created on first use. HurlStack passes every URL through
	        // Common.URL_REWRITER before connecting, and start() launches Volley's dispatcher
	        // threads. The same queue then serves every later chart page until onDestroy stops it.
	        if (mRequestQueue == null) {
	        	// Instantiate the cache
	        	Cache cache = new DiskBasedCache(mApp.getCacheDirectory(), 1024 * 1024); // 1MB cap
	        	// Set up the network to use HttpURLConnection as the HTTP client.
	        	Network network = new BasicNetwork(new HurlStack(Common.URL_REWRITER));
	        	// Instantiate the RequestQueue with the cache and network.
	        	mRequestQueue = new RequestQueue(cache, network);
	        	// Start the queue
	        	mRequestQueue.start();
	        }
	        mRequestQueue.add(req);
			}
		}
	}

	@Override
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);			
	}
	
	/**
	 * Takes a new chart: stores the list, rebuilds both adapters, and sets the kind's page counter
	 * to the number of full pages of 20 held. Example: 60 rows set the counter to 3, so the next
	 * load-more asks for page 4. Paging stops only when the row count equals the kind's total in
	 * MediaItem exactly.
	 */
	private void updateUI(List<HashMap<String, String>> chart){
	if (chart != null && chart.size()>0) {
		
			// m_L_ListTopSongs becomes the very list passed in, not a copy, and a new index
			// snapshot is needed for its order.
			m_L_ListTopSongs = chart;
			m_b_TopSongsIndexed = false;
			
				m_LV_TopSongsListAdapter = new LazyAdapterTopSongs_List(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_top_songs), m_L_ListTopSongs);
				LazyAdapterTopSongs_Grid m_LV_TopSongsGridAdapter = new LazyAdapterTopSongs_Grid(m_CNT_Context, m_L_ListTopSongs);
				
				m_LV_TopSongsList.setAdapter(m_LV_TopSongsListAdapter);
				m_LV_TopSongsGrid.setAdapter(m_LV_TopSongsGridAdapter);
				
				m_LV_TopSongsListAdapter.notifyDataSetChanged();
				m_LV_TopSongsGridAdapter.notifyDataSetChanged();
				
				m_LV_TopSongsList.invalidate();
				m_LV_TopSongsGrid.invalidate();
				
				if(mApp.for_kind_of_list ==  0){
					Activity_Tab_Store.m_int_TopSongsPageLoadNumber = m_L_ListTopSongs.size()/20;
					if(m_L_ListTopSongs.size() == MediaItem.m_int_TopSongsCount){
						m_LV_TopSongsList.setOnLoadMoreListener(null);
						m_LV_TopSongsGrid.setOnLoadMoreListenerGrid(null);
					}
				}
				if(mApp.for_kind_of_list ==  4){
					Activity_Tab_Store.m_int_TopDownloadsPageLoadNumber = m_L_ListTopSongs.size()/20;
					if(m_L_ListTopSongs.size() == MediaItem.m_int_TopDownloadsCount){
						m_LV_TopSongsList.setOnLoadMoreListener(null);
						m_LV_TopSongsGrid.setOnLoadMoreListenerGrid(null);
					}
				}
				if(mApp.for_kind_of_list ==  5){
					Activity_Tab_Store.m_int_TopPlaysPageLoadNumber = m_L_ListTopSongs.size()/20;
					if(m_L_ListTopSongs.size() == MediaItem.m_int_TopPlaysCount){
						m_LV_TopSongsList.setOnLoadMoreListener(null);
						m_LV_TopSongsGrid.setOnLoadMoreListenerGrid(null);
					}
				}
	}
		// These run even for a null or empty chart, so a failed parse still closes the dialog and
		// still opens the bonus and promo dialogs.
		mApp.dismissProgressDialog();
		mApp.bonusDialog(m_CNT_Context);
		mApp.promoCodeDialog(m_CNT_Context);
	}
	
	@Override
	public void onStop() {
		super.onStop();	
	}
	
	/**
	 * Reapplies the background color and refreshes the chart adapter; it uses the list view, so
	 * setFlipper must already have run.
	 */
	@Override
	public void onStart() {
		super.onStart();
		m_LV_TopSongsList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		m_LV_TopSongsList.invalidate();
		if(m_LV_TopSongsListAdapter!=null){
			m_LV_TopSongsListAdapter.notifyDataSetChanged();
			m_LV_TopSongsListAdapter.notifyDataSetInvalidated();
		}			
	}
	
	/**
	 * Stops the chart queue's dispatcher threads and drops it; the next chart request creates a
	 * new queue.
	 */
	@Override
	public void onDestroy() {	
		super.onDestroy();	
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
	}

	/**
	 * Recomputes the current kind's page counter from the rows held, with the same size/20 rule as
	 * updateUI.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(mApp.for_kind_of_list == 0)	
			Activity_Tab_Store.m_int_TopSongsPageLoadNumber = m_L_ListTopSongs.size()/20;			
		if(mApp.for_kind_of_list == 4)	
			Activity_Tab_Store.m_int_TopDownloadsPageLoadNumber = m_L_ListTopSongs.size()/20;		
		if(mApp.for_kind_of_list == 5)	
			Activity_Tab_Store.m_int_TopPlaysPageLoadNumber = m_L_ListTopSongs.size()/20;		
	}
	
	/**
	 * Repeats the color refresh from onStart for use outside the lifecycle.
	 */
	public void UpdateColors(){
		m_LV_TopSongsList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		m_LV_TopSongsList.invalidate();
		if(m_LV_TopSongsListAdapter!=null){
			m_LV_TopSongsListAdapter.notifyDataSetChanged();
			m_LV_TopSongsListAdapter.notifyDataSetInvalidated();
		}
	}
	
	/**
	   * Shows the alphabetical indexer; clicking a letter jumps to the first
	   * song whose name starts with it.
	   */
	  public void onsearchclick(final ListView m_LV_Indexer) {
		
		  if(Common.internetON()){
		                  
		                  Activity_Tab_Store.searchView.clearFocus();
		                 
		                  // Replaces any earlier listener on the indexer. It reads
		                  // m_L_TopSongsListIndexer at click time, so it uses the letters
		                  // createIndexer builds below.
		                  m_LV_Indexer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		                         
		                          public void onItemClick(AdapterView<?> adapterview,View view,int index,long arg3) {
		                                 
		                                  // Linear scan in the current sorted order. The letter
		                                  // and name are compared in lower case with the default
		                                  // locale, and the first match is selected. If no name
		                                  // matches, the selection does not change. Example:
		                                  // letters [a, B], tapping row 1 selects the first name
		                                  // starting with b or B.
		                                  for(int count = 0; count < m_L_ListTopSongs.size(); count++)
		                                  {
		                                         
		                                          String selectedletter = m_L_TopSongsListIndexer.get(index);
		                                          String songletter = m_L_ListTopSongs.get(count).get("trackName");
		                                 
		                                          if(songletter.toLowerCase(Locale.getDefault()).startsWith(selectedletter.toLowerCase(Locale.getDefault())) )
		                                          {
		                                                  m_LV_TopSongsList.setSelection(count);
		                                                  break;
		                                          }
		                                 
		                                  }
		                         
		                          }
		                  });
				
			createIndexer(m_LV_Indexer);
		  }
		  }
	  
/**
 * Sorts the chart by name and builds the letter index: it shows flipper child 0, keeps the
 * chart-order copy, sorts in place, rebuilds the list adapter and stops paging. Every row needs a
 * trackName with at least one non-space character, or charAt(0) throws.
 */
private void createIndexer(final ListView m_LV_Indexer){
		  
		m_ViewFlipper_TopSong.setDisplayedChild(0);

		// The unsorted list is saved once, before the first in-place sort, so onClose can put the
		// chart order back.
		if(!m_b_TopSongsIndexed){
			m_L_ListTopSongsIndexedTmp.clear();			
			m_L_ListTopSongsIndexedTmp.addAll(m_L_ListTopSongs);
			m_b_TopSongsIndexed = true;
		}
		
		// The in-place sort also reorders the list that the grid adapter was given.
		Collections.sort(m_L_ListTopSongs, new IgnoreCaseTopSongsComparator());			
		
		m_LV_TopSongsListAdapter = new LazyAdapterTopSongs_List(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_top_songs), m_L_ListTopSongs);
		m_LV_TopSongsList.setAdapter(m_LV_TopSongsListAdapter);
		m_LV_TopSongsListAdapter.notifyDataSetChanged();				
		// The list by name is not paged in chart order; onClose attaches the listener again.
		m_LV_TopSongsList.setOnLoadMoreListener(null);
		
		m_L_TopSongsListIndexer.clear();
		
		// Collect the distinct first letters of the song names
		for (int i=0; i < m_L_ListTopSongs.size(); i++) {
		  // Duplicates are checked case-sensitively, so "a" and "A" are both added; the
		  // case-insensitive sort below puts them next to each other.
		  if ( !(m_L_TopSongsListIndexer.contains(Character.toString(m_L_ListTopSongs.get(i).get("trackName").trim().charAt(0)))) ) 
			  m_L_TopSongsListIndexer.add(Character.toString(m_L_ListTopSongs.get(i).get("trackName").trim().charAt(0)));
		}
		
		Collections.sort(m_L_TopSongsListIndexer, String.CASE_INSENSITIVE_ORDER);
		
		m_LV_Indexer.setAdapter(new LazyAdapterIndexer(m_CNT_Context, m_L_TopSongsListIndexer));		
		m_LV_Indexer.setVisibility(View.VISIBLE);
		}
	  
	    /**
	     * Orders rows by trackName ignoring case. Collections.sort is stable, so names that
	     * compare equal keep their chart order. A missing trackName makes compare throw.
	     */
	    class IgnoreCaseTopSongsComparator implements Comparator<HashMap<String, String>>{
		      @Override
		      public int compare(HashMap<String, String> strA, HashMap<String, String> strB){
		        return  strA.get("trackName").compareToIgnoreCase(strB.get("trackName"));
		      }
		    }

	/**
	 * Loads the next page of the current chart and appends it to the list and grid.
	 * */
	private class TopSongsChartListContinuesAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (!this.isCancelled()) {
				try {
					if(mApp.for_kind_of_list == 0)
						Common.g_MediaIteam.GetTopSongs().getSongs();			
					if(mApp.for_kind_of_list == 4)
						Common.g_MediaIteam.GetTopDownloads().getDownloads();			
					if(mApp.for_kind_of_list == 5)
						Common.g_MediaIteam.GetTopPlays().getPlays();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		// after executing the code in the thread
		@Override
		protected void onPostExecute(Void result){
			
			// The kind's counter is increased before the request is sent. If the request fails, it
			// stays increased until updateUI, onResume or onClose recomputes it from the row
			// count.
			String uri = "";			
			
			if(mApp.for_kind_of_list == 0)
				uri = Common.TrebelUrl.getTopSongs(++Activity_Tab_Store.m_int_TopSongsPageLoadNumber);			
			if(mApp.for_kind_of_list == 4)
				uri = Common.TrebelUrl.getTopDownloads(++Activity_Tab_Store.m_int_TopDownloadsPageLoadNumber);
			if(mApp.for_kind_of_list == 5)
				uri = Common.TrebelUrl.getTopPlays(++Activity_Tab_Store.m_int_TopPlaysPageLoadNumber);
			
			// Prepare the Request
			StringRequest req = new StringRequest(uri,
			    new Response.Listener<String>() {
			        @Override
			        public void onResponse(String response) {
			        	List<HashMap<String, String>> result = null;
			        	
			        	// The list and grid scroll positions are saved before updateUI replaces
			        	// the adapters.
			        	View v_list = m_LV_TopSongsList.getChildAt(0);
						final int index_list = m_LV_TopSongsList.getFirstVisiblePosition();
						final int top_list = (v_list == null) ? 0 : v_list.getTop();
						final int index_grid = m_LV_TopSongsGrid.getFirstVisiblePosition();						
						
			        	if(mApp.for_kind_of_list == 0)
			        		result = MediaItem.getTracks(response, 0);			
						if(mApp.for_kind_of_list == 4)
							result = MediaItem.getTracks(response, 4);
						if(mApp.for_kind_of_list == 5)			
							result = MediaItem.getTracks(response, 5);
						
						// m_L_ListTopSongs takes this response's items, which the cache returns
						// together with the pages already shown. A null or empty result leaves it
						// as it is.
						if (result != null && result.size() > 0) {
							m_L_ListTopSongs.clear();
							m_L_ListTopSongs.addAll(result);
						}
						// updateUI recomputes the counter from the rows held. Example: 40 rows,
						// the counter goes to 3 for the request, and a 60-row response sets it to
						// 60/20 = 3. For null or empty results it only handles the dialogs.
						updateUI(result);						
				        
				        // Ends the views' loading state so reaching the end can start the next
				        // load.
				        m_LV_TopSongsList.onLoadMoreComplete();
				        m_LV_TopSongsGrid.onLoadMoreGridComplete();
				        
				        // restore index and position
				        m_LV_TopSongsList.post(new Runnable() {
				                @Override
				                public void run() {
							           m_LV_TopSongsList.setSelectionFromTop(index_list, top_list);
				                }
				            });						
						// The grid is restored at once by index; only the list restore, which also
						// needs the pixel offset, is posted.
						m_LV_TopSongsGrid.setSelection(index_grid);
						
						if(mApp.for_kind_of_list == 0 && m_L_ListTopSongs.size() == MediaItem.m_int_TopSongsCount){
							m_LV_TopSongsList.setOnLoadMoreListener(null);
							m_LV_TopSongsGrid.setOnLoadMoreListenerGrid(null);
						}
						if(mApp.for_kind_of_list == 4 && m_L_ListTopSongs.size() == MediaItem.m_int_TopDownloadsCount){
							m_LV_TopSongsList.setOnLoadMoreListener(null);
							m_LV_TopSongsGrid.setOnLoadMoreListenerGrid(null);
						}
						if(mApp.for_kind_of_list == 5 && m_L_ListTopSongs.size() == MediaItem.m_int_TopPlaysCount){
							m_LV_TopSongsList.setOnLoadMoreListener(null);
							m_LV_TopSongsGrid.setOnLoadMoreListenerGrid(null);
						}
			        }
			    }, new Response.ErrorListener() {
			         @Override
			         public void onErrorResponse(VolleyError error) {
			        	 mApp.dismissProgressDialog();
			        	 mApp.NoInternetError(m_CNT_Context);
			         }
			    });
			
	        // The same lazy queue setup as the first chart page, so whichever task runs first
	        // creates the queue.
	        if (mRequestQueue == null) {
	        	// Instantiate the cache
	        	Cache cache = new DiskBasedCache(mApp.getCacheDirectory(), 1024 * 1024); // 1MB cap
	        	// Set up the network to use HttpURLConnection as the HTTP client.
	        	Network network = new BasicNetwork(new HurlStack(Common.URL_REWRITER));
	        	// Instantiate the RequestQueue with the cache and network.
	        	mRequestQueue = new RequestQueue(cache, network);
	        	// Start the queue
	        	mRequestQueue.start();
	        }
	        mRequestQueue.add(req);
			
			super.onPostExecute(result);
		}
		
		/**
		 * A cancelled task still ends both views' loading state, so paging can start again.
		 */
		@Override
		protected void onCancelled(){
			m_LV_TopSongsList.onLoadMoreComplete();
			m_LV_TopSongsGrid.onLoadMoreGridComplete();
		}
	}
}
