/*
 * Shows a chart of album collections in a list and a grid held by a ViewFlipper. The chart is
 * loaded by kind: 1 top albums, 2 new releases, 7 the releases of an artist, 3 the releases of a
 * genre. It pages when the end of either view is reached, and the list switches to a sectioned
 * search of songs, artists and albums while the search box holds text. setFlipper must run first,
 * because it sets the context, the application object and the views that every other method and
 * onStart use. Loads start in an AsyncTask and finish in Volley StringRequest callbacks, which
 * either call updateUI or fill the static SearchedSongs, SearchedArtists and SearchedAlbums lists
 * of SectionedSearchListAdapter. Paging is shared through the static page counters of
 * Activity_Tab_Store and the kind kept in mApp.for_kind_of_list; a click serializes the shown list
 * to JSON and opens a preview fragment at the clicked position.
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
import android.widget.Toast;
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
import com.quaranix.trebel.utils.listadapters.LazyAdapterNewReleases_Grid;
import com.quaranix.trebel.utils.listadapters.LazyAdapterNewReleases_List;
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
 * A Fragment that also listens to the store search view; the views it drives are not inflated here
 * but handed in through setFlipper.
 */
public class Activity_Tab_Store_Collection extends Fragment implements View.OnCreateContextMenuListener, SearchView.OnQueryTextListener, SearchView.OnCloseListener{

	/**
	 * Application object cast to Common; holds the current list kind, the progress dialog, JSON
	 * serialization and fragment replacement used throughout.
	 */
	private Common mApp;

	// context
	private Context m_CNT_Context;
	// global position
	public static int g_i_position = 0;

	// App search query
	private String m_String_SongQuery = "";
	/**
	 * Collections shown by both list and grid; every entry needs a "collectionName", which the
	 * comparator and indexer read. updateUI may swap this reference for a new list, so each update
	 * builds new adapters rather than relying on old ones.
	 */
	public List<HashMap<String, String>> m_L_ListNewReleases = new ArrayList<HashMap<String, String>>();
	/**
	 * Null when no search is active (at start and after onClose), an empty list once text is
	 * typed; every search callback skips its update while it is null. Click offsets treat it as a
	 * section of its own, counting one extra row when it is non-empty.
	 */
	private List<HashMap<String, String>> m_L_ListSearched = null;
	/**
	 * Distinct first characters of collection names, sorted case-insensitively; a click position
	 * in the indexer view is an index into this list.
	 */
	private ArrayList<String> m_L_NewReleasesListIndexer = new ArrayList<String>();
	/**
	 * Chart-order copy of m_L_ListNewReleases taken before createIndexer sorts it by name, so
	 * onClose can put the chart order back.
	 */
	private List<HashMap<String, String>> m_L_ListNewReleasesIndexedTmp = new ArrayList<HashMap<String,String>>();
	// true while m_L_ListNewReleases holds the by-name order made by createIndexer
	private boolean m_b_ListNewReleasesSorted = false;
	// queue used when a list load falls back to the network request
	private RequestQueue mFallbackRequestQueue;

	/**
	 * Holds the list and the grid; createIndexer shows child 0.
	 */
	private ViewFlipper m_ViewFlipper_NewReleases;
	/**
	 * Non-null after text has been typed; together with a non-empty query it makes list clicks
	 * resolve to SearchItem rows.
	 */
	private SectionedSearchListAdapter m_LV_NewReleasesSearchListAdapter;
	/**
	 * Adapter for chart mode, rebuilt by updateUI, onClose and createIndexer; UpdateColors
	 * refreshes it.
	 */
	private LazyAdapterNewReleases_List m_LV_NewReleasesListAdapter;
	/**
	 * Used both for the chart and, while searching, for the sectioned search results.
	 */
	private LoadMoreListView m_LV_NewReleasesList;
	/**
	 * Only ever shows chart data; search never changes its adapter.
	 */
	private LoadMoreGridView m_LV_NewReleasesGrid;

	/**
	 * Empty override, so any Bundle passed here is dropped and this fragment keeps no arguments.
	 */
	@Override
	public void setArguments(Bundle savedInstanceState) {
	}

	// ////////////////////////////////////////////////////////////////
	// / Layout
	// ////////////////////////////////////////////////////////////////
	public void setFlipper(Context cnt, ViewFlipper a_ViewFlipper) {
		// Later cast to FragmentActivity for fragment transactions, so it must be one, and its
		// application object must be a Common.
		m_CNT_Context = cnt;

		// The application instance (application constant definitions)
		mApp = (Common) m_CNT_Context.getApplicationContext();

		// Both views are looked up inside the flipper rather than in a fragment layout.
		m_ViewFlipper_NewReleases = a_ViewFlipper;
		m_LV_NewReleasesList = (LoadMoreListView) m_ViewFlipper_NewReleases.findViewById(R.id.list_top_songs);
		m_LV_NewReleasesGrid = (LoadMoreGridView) m_ViewFlipper_NewReleases.findViewById(R.id.grid_top_songs);
		m_LV_NewReleasesList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		m_LV_NewReleasesList.invalidate();

		// Load the next page when the end of the list is reached.
		m_LV_NewReleasesList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			// Runs CollectionsChartContinuesAsync, which advances the page counter of the current
			// kind and appends or replaces with the next page.
			@Override
			public void onLoadMore() {
				// Do the query here and add the results to the list
				new CollectionsChartContinuesAsync().execute();
			}

		});
		
		// Has two modes: chart mode when no search adapter exists or the query is empty, and
		// search mode, where the raw row position is mapped to a SearchItem and then to an index
		// inside one section.
		m_LV_NewReleasesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {

				// An empty query means the list shows chart data again, so the position indexes
				// m_L_ListNewReleases directly.
				if (m_LV_NewReleasesSearchListAdapter == null || m_String_SongQuery.equals("")) {
					// Hide the soft keyboard.
					Activity_Tab_Store.searchView.clearFocus();
					// Static list type set on the preview class before navigating; 2 is used for
					// collection lists here.
					Activity_Preview_Collection.m_int_ListType = 2;
					g_i_position = position;
					Bundle _newArg = new Bundle();
					_newArg.putInt("position", g_i_position);
					_newArg.putInt("listType", 2);
					// The whole list travels as JSON with the clicked position as an index into
					// it.
					_newArg.putString("arraylist", mApp.ObjToJson(m_L_ListNewReleases));
					mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(), "com.quaranix.trebel.Activity_Preview_Collection", 15, "", _newArg);
				}

				else
				{
					// The position counts header and extra rows too, so it is a row index of the
					// sectioned adapter.
					SearchItem item = m_LV_NewReleasesSearchListAdapter.getItem(position);
					if (item != null)
					{
						// Type 2 rows start the next page of one section; type_type 0, 1 and 2
						// pick songs, albums and artists, and only a row whose text matches that
						// section's title or the continue title starts its task.
						if (item.type == 2){
							// Hide the soft keyboard.
							Activity_Tab_Store.searchView.clearFocus();
							// The dialog shown here is dismissed by the response or error listener
							// of the task started below.
							mApp.customizeProgressDialog((Activity) Activity_Main.m_CNT_Context);
							// spinner section
							if (item.type_type == 0 && (item.text.equals(m_CNT_Context.getResources().getString(R.string.title_search_songs)) || item.text.equals(m_CNT_Context.getResources().getString(R.string.title_continue_search_in_store)))){
								// Each section task reads and then increments its own page
								// counter, so tapping the same row again fetches the following
								// page.
								new TopSongsSearchInitAsync().execute();
							}

							if (item.type_type == 1 && (item.text.equals(m_CNT_Context.getResources().getString(R.string.title_search_albums)) || item.text.equals(m_CNT_Context.getResources().getString(R.string.title_continue_search_in_store)))) {
								new NewReleasesSearchInitAsync().execute();
							}

							if (item.type_type == 2 && (item.text.equals(m_CNT_Context.getResources().getString(R.string.title_search_artists)) || item.text.equals(m_CNT_Context.getResources().getString(R.string.title_continue_search_in_store)))) {
								new ArtistsSearchInitAsync().execute();
							}
						}

						// Type 0 rows are results; each branch below subtracts the rows above the
						// item to get its index inside its own section list.
						if (item.type == 0) {
							// Hide the soft keyboard.
							Activity_Tab_Store.searchView.clearFocus();
							// spinner section
							if (item.type_type == -1) {
								// decrement pos because is the section of spinner

								if (m_L_ListSearched != null && m_L_ListSearched.size() > 0)
								{
									// One row above the first item when the list of searched
									// collections is non-empty, so row 1 becomes index 0.
									position -= 1;
								}

								Activity_Preview_Collection.m_int_ListType = 2;
								g_i_position = position;
								Bundle _newArg = new Bundle();
								_newArg.putInt("position", g_i_position);
								_newArg.putInt("listType", 2);
								_newArg.putString("arraylist", mApp.ObjToJson(m_L_ListSearched));
								mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(), "com.quaranix.trebel.Activity_Preview_Collection", 15, "", _newArg);
							}

							// Songs: with no searched collections and 5 songs, clicked row 3
							// becomes 3 - 1 = 2, the third song.
							if (item.type_type == 0) {
								if (m_L_ListSearched != null && m_L_ListSearched.size() > 0)
								{
									position -=  (1 + m_L_ListSearched.size());
								}

								// Read from the static list the search callbacks fill, so it
								// matches what the adapter shows only while no newer response has
								// changed it.
								if (SectionedSearchListAdapter.SearchedSongs.size() > 0)
								{
									position -= 1;
								}
								// decrement pos because is the section inside the songs
								g_i_position = position;
								Bundle _newArg = new Bundle();
								_newArg.putInt("position", g_i_position);
								_newArg.putInt("listType", 1);
								_newArg.putString("arraylist", mApp.ObjToJson(SectionedSearchListAdapter.SearchedSongs));
								mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(), "com.quaranix.trebel.Activity_Preview", 13, "", _newArg);
							}

							// Albums: with no searched collections, 5 songs and 3 albums, row 9
							// becomes 9 - 2 = 7, then 7 - 5 = 2, then 2 - 1 = 1, the second album;
							// the fixed 2 and the 1 are rows that hold no album.
							if (item.type_type == 1) {
								if (m_L_ListSearched != null && m_L_ListSearched.size() > 0)
								{
									position -=  (1 + m_L_ListSearched.size());
								}
								position -= 2;

								if (SectionedSearchListAdapter.SearchedSongs.size() > 0)
								{
									position -= SectionedSearchListAdapter.SearchedSongs.size();
								}

								if (SectionedSearchListAdapter.SearchedAlbums.size() > 0)
								{
									position -= 1;
								}
								// decrement pos because is the section inside the albums
								g_i_position = position;
								Bundle _newArg = new Bundle();
								_newArg.putInt("position", g_i_position);
								_newArg.putInt("listType", 2);
								_newArg.putString("arraylist", mApp.ObjToJson(SectionedSearchListAdapter.SearchedAlbums));
								mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(), "com.quaranix.trebel.Activity_Preview_Collection", 15, "", _newArg);
							}
						}

						// Artists: with no searched collections, 5 songs and 3 albums, row 15
						// becomes 15 - 2 - 5 - 2 - 3 - 1 = 2, the third artist.
						if (item.type == 0 && item.type_type == 2) {
							if (m_L_ListSearched != null && m_L_ListSearched.size() > 0)
							{
								position -=  (1 + m_L_ListSearched.size());
							}
							position -= 2;

							if (SectionedSearchListAdapter.SearchedSongs.size() > 0)
							{
								position -= SectionedSearchListAdapter.SearchedSongs.size();
							}
							position -= 2;

							if (SectionedSearchListAdapter.SearchedAlbums.size() > 0)
							{
								position -= SectionedSearchListAdapter.SearchedAlbums.size();
							}

							if (SectionedSearchListAdapter.SearchedArtists.size() > 0)
							{
								position -= 1;
							}
							// decrement pos because is the section inside the artists
							mApp.for_kind_of_list = 7;
							// The kind was set to 7, the artist-releases kind that loadList and
							// the paging tasks read, before the artist browse screen opens with
							// the serialized artist list.
							g_i_position = position;
							Bundle _newArg = new Bundle();
							_newArg.putInt("position", g_i_position);
							_newArg.putInt("listType", 1);
							_newArg.putString("arraylist", mApp.ObjToJson(SectionedSearchListAdapter.SearchedArtists));
							mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(), "com.quaranix.trebel.Activity_Preview_Artist_Browse", 16, "", _newArg);
						}
					}
				}
			}
		});
		
		// The grid shares the same page counters and task as the list, so reaching the end of
		// either view loads the same next page.
		m_LV_NewReleasesGrid.setOnLoadMoreListenerGrid(new LoadMoreGridView.OnLoadMoreListenerGrid() {
			@Override
			public void onLoadMoreGrid() {
				// Do the query here and add the results to the list
				new CollectionsChartContinuesAsync().execute();
			}

		});

		// Listener to be run on the item from list.
		m_LV_NewReleasesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The grid never shows search results, so its position always indexes
			// m_L_ListNewReleases.
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// Start the proper activity for the clicked position.
				// Hide the soft keyboard.
				Activity_Tab_Store.searchView.clearFocus();
				Activity_Preview_Collection.m_int_ListType = 2;
				g_i_position = position;
				Bundle _newArg = new Bundle();
				_newArg.putInt("position", g_i_position);
				_newArg.putInt("listType", 2);
				_newArg.putString("arraylist", mApp.ObjToJson(m_L_ListNewReleases));
				mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(), "com.quaranix.trebel.Activity_Preview_Collection", 15, "", _newArg);
			}
		});

	}

	// query listener change
	public boolean onQueryTextChange(String newText) {

		// Empty text rebuilds the letter indexer, which also sorts the chart by name and puts it
		// back in the list; any other text enters search mode.
		m_String_SongQuery = newText;
		if (m_String_SongQuery.equals("")) {
			onsearchclick(Activity_Tab_Store.m_LV_Indexer);
		}else {
			Activity_Tab_Store.m_LV_Indexer.setVisibility(View.GONE);
			// All six counters go back to 1 so every section search of the new text starts at its
			// first page and clears its old results.
			Activity_Tab_Store.m_int_TopSongsPageLoadNumber = 1;
			Activity_Tab_Store.m_int_TopDownloadsPageLoadNumber = 1;
			Activity_Tab_Store.m_int_TopPlaysPageLoadNumber = 1;
			Activity_Tab_Store.m_int_TopPreviewsPageLoadNumber = 1;
			Activity_Tab_Store.m_int_ArtistPageLoadNumber = 1;
			Activity_Tab_Store.m_int_NewReleasesPageLoadNumber = 1;
			// start with an empty search list
			m_L_ListSearched = new ArrayList<HashMap<String, String>>();
			m_L_ListSearched.clear();

			// init the search list
			m_LV_NewReleasesSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_new_releases), m_L_ListSearched);

			// The list switches from chart data to the sectioned search adapter.
			m_LV_NewReleasesList.setShadowVisible(false);
			m_LV_NewReleasesList.setAdapter(m_LV_NewReleasesSearchListAdapter);
			m_LV_NewReleasesSearchListAdapter.notifyDataSetChanged();
			// In search mode, more pages come from the type 2 rows, not from reaching the end of
			// the list.
			m_LV_NewReleasesList.setOnLoadMoreListener(null);
			//clear up the search array
			SectionedSearchListAdapter.SearchedSongs.clear();
			// These lists are static and shared with the adapter class, so clearing them empties
			// every section for the new text.
			SectionedSearchListAdapter.SearchedAlbums.clear();
			SectionedSearchListAdapter.SearchedArtists.clear();
		}
		return true;
	}

	// query listener submit
	public boolean onQueryTextSubmit(String query) {

		// The dialog stays up until the last of the three chained requests in SearchInitAsync
		// answers, or until any of them fails.
		mApp.customizeProgressDialog((Activity) Activity_Main.m_CNT_Context);

		if (m_LV_NewReleasesSearchListAdapter != null)
			m_LV_NewReleasesSearchListAdapter.notifyDataSetChanged();

		new SearchInitAsync().execute();

		// False lets the SearchView go on with its default handling after the search starts.
		return false;
	}

	// the close button listener
	public boolean onClose() {
		
		// Setting the search list to null makes any search response still in flight skip its list
		// update.
		m_L_ListSearched = null;
		m_String_SongQuery = "";
		Activity_Tab_Store.m_int_TopSongsPageLoadNumber = 1;
		Activity_Tab_Store.m_int_TopDownloadsPageLoadNumber = 1;
		Activity_Tab_Store.m_int_TopPlaysPageLoadNumber = 1;
		Activity_Tab_Store.m_int_TopPreviewsPageLoadNumber = 1;
		Activity_Tab_Store.m_int_ArtistPageLoadNumber = 1;
		Activity_Tab_Store.m_int_NewReleasesPageLoadNumber = 1;
		
		// Restores the chart order saved by createIndexer; if createIndexer has not run since the
		// fragment was built, the saved copy is empty and the list ends up empty.
		m_L_ListNewReleases.clear();
		m_L_ListNewReleases.addAll(m_L_ListNewReleasesIndexedTmp);
		m_b_ListNewReleasesSorted = false;
		// Every kind but 1 pages with the new-releases counter, so the chart resumes paging after
		// the last full page of 20 it holds.
		if (mApp.for_kind_of_list != 1)
			Activity_Tab_Store.m_int_NewReleasesPageLoadNumber = m_L_ListNewReleases.size() / 20;
		
		// Only the list gets a new adapter here; the grid keeps the adapter from the last
		// updateUI.
		m_LV_NewReleasesListAdapter = new LazyAdapterNewReleases_List(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_new_releases), m_L_ListNewReleases);
		m_LV_NewReleasesList.setAdapter(m_LV_NewReleasesListAdapter);
		m_LV_NewReleasesListAdapter.notifyDataSetChanged();
		m_LV_NewReleasesList.setOnLoadMoreListener(null);
		// Chart paging comes back here, after onQueryTextChange and createIndexer removed it.
		m_LV_NewReleasesList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Do the query here and add the results to the list
				new CollectionsChartContinuesAsync().execute();
			}
		});
		// False lets the SearchView carry on with its default close behavior of clearing and
		// collapsing.
		return false;
	}


    @Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}

	/**
	 * Starts a chart load for a kind; the params are the kind as a string, an artist or collection
	 * id for kinds 7 and 3, and the page counter. A kind other than 1, 2, 3 or 7 starts no task.
	 */
	public void loadList(int for_what){
		// Dismissed in updateUI or in the fallback request's error listener.
		mApp.customizeProgressDialog((Activity) Activity_Main.m_CNT_Context);

		// Kept on the application object, so callbacks read the kind current when they run, not
		// the one that started them.
		mApp.for_kind_of_list = for_what;
		// 1 = TOP ALBUMS
		// 2 = NEW RELEASES

		if (mApp.for_kind_of_list == 1)
			new CollectionsChartInitAsync().execute(""+for_what, "" + Activity_Tab_Store.m_int_TopAlbumsPageLoadNumber);
		// Kinds 2, 7 and 3 all page with the new-releases counter; only kind 1 has its own
		// counter.
		if (mApp.for_kind_of_list == 2)
			new CollectionsChartInitAsync().execute(""+for_what, "" + Activity_Tab_Store.m_int_NewReleasesPageLoadNumber);
		// The artist id comes from the entry at album_position of the artist browse screen's
		// static list.
		if (mApp.for_kind_of_list == 7)
			new CollectionsChartInitAsync().execute(""+for_what, Activity_Preview_Artist_Browse.m_L_ListKind.get(Activity_Preview_Artist_Browse.album_position).get("artistId"), "" + Activity_Tab_Store.m_int_NewReleasesPageLoadNumber);

		if (mApp.for_kind_of_list == 3)
			new CollectionsChartInitAsync().execute(""+for_what, Activity_Preview_Artist_Browse.m_L_ListKind.get(Activity_Preview_Artist_Browse.album_position).get("collectionId"), "" + Activity_Tab_Store.m_int_NewReleasesPageLoadNumber);
	}

    // //////////////////////////////////////////////////////////////////////////////////////
    // / COLLECTIONS
    // //////////////////////////////////////////////////////////////////////////////////////

    private class CollectionsChartInitAsync extends AsyncTask<String, Void, List<HashMap<String, String>>> {

        @Override
        protected List<HashMap<String, String>> doInBackground(String... params) {

            // Only params[0] is read here; the id and page params are not used in this method.
            List<HashMap<String, String>> result = null;

            try {
                // Takes data already held by Common.g_MediaIteam rather than fetching; any
                // exception is printed and leaves the result null.
                if (params[0].equals("1"))
                    result = Common.g_MediaIteam.GetTopAlbums().getAlbums();
                if (params[0].equals("2"))
                    result = Common.g_MediaIteam.GetNewReleases().getReleases();
				if (params[0].equals("7"))
					result = Common.g_MediaIteam.GetArtistReleases().getArtistReleases();
				if (params[0].equals("3"))
					result = Common.g_MediaIteam.GetGenreReleases().getGenresReleases();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result == null ? null : result;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> chart) {
            super.onPostExecute(chart);

			// A null or empty preloaded list falls back to a network request for the page the
			// counter currently holds, without advancing it.
			if (chart != null && chart.size() > 0)
				updateUI(chart);
			else {
				String uri = "";
				if (mApp.for_kind_of_list == 1) {
					uri = Common.TrebelUrl.getTopAlbums(Activity_Tab_Store.m_int_TopAlbumsPageLoadNumber);
				}
				if (mApp.for_kind_of_list == 2) {
					uri = Common.TrebelUrl.getNewReleases(Activity_Tab_Store.m_int_NewReleasesPageLoadNumber);
				}
				if (mApp.for_kind_of_list == 7) {
					uri = Common.TrebelUrl.getArtistReleases(Activity_Preview_Artist_Browse.m_L_ListKind.get(Activity_Preview_Artist_Browse.album_position).get("artistId"), Activity_Tab_Store.m_int_NewReleasesPageLoadNumber);
				}
				if (mApp.for_kind_of_list == 3) {
					uri = Common.TrebelUrl.getGenreReleases(Activity_Preview_Artist_Browse.m_L_ListKind.get(Activity_Preview_Artist_Browse.album_position).get("collectionId"), Activity_Tab_Store.m_int_NewReleasesPageLoadNumber);
				}

				// The response is parsed by kind; kinds 7 and 3 both use parse mode 6.
				StringRequest req = new StringRequest(uri, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (mApp.for_kind_of_list == 1) {
							updateUI(MediaItem.getCollections(response, 1));
						}
						if (mApp.for_kind_of_list == 2) {
							updateUI(MediaItem.getCollections(response, 2));
						}
						if (mApp.for_kind_of_list == 7) {
							updateUI(MediaItem.getCollections(response, 6));
						}
						if (mApp.for_kind_of_list == 3) {
							updateUI(MediaItem.getCollections(response, 6));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a failed request the dialog is closed and a no-internet message is
						// shown instead of calling updateUI.
						mApp.dismissProgressDialog();
						mApp.NoInternetError(m_CNT_Context);
					}
				});

				// This path builds its own RequestQueue, with a 1024 * 1024 = 1,048,576 byte disk
				// cache, instead of using Common.mRequestQueue, and starts it once for the later
				// requests of this fragment.
				if (mFallbackRequestQueue == null) {
					Cache cache = new DiskBasedCache(mApp.getCacheDirectory(), 1024 * 1024);
					// HurlStack is given Common.URL_REWRITER, so each URL passes through that
					// rewriter before it is opened.
					Network network = new BasicNetwork(new HurlStack(Common.URL_REWRITER));
					mFallbackRequestQueue = new RequestQueue(cache, network);
					// Starting the queue launches its dispatcher threads; onDestroy stops them.
					mFallbackRequestQueue.start();
				}
				mFallbackRequestQueue.add(req);
			}
        }

    }
    /**
     * Loads the next page: onPostExecute increments the counter of the current kind before
     * building the URL and sends it through Common.mRequestQueue. Example: after updateUI has set
     * the counter to 40 / 20 = 2, the next load asks for page 3.
     */
    private class CollectionsChartContinuesAsync extends AsyncTask<Void, Void, Void> {

        /**
         * The system calls this to perform work in a worker thread and delivers
         * it the parameters given to AsyncTask.execute()
         */
        protected Void doInBackground(Void... params) {

            // Abort the task cleanly
            if (isCancelled())
                return null;
            try {
				if (mApp.for_kind_of_list == 1)
					Common.g_MediaIteam.GetTopAlbums().getAlbums();
				if (mApp.for_kind_of_list == 2)
					Common.g_MediaIteam.GetNewReleases().getReleases();
				if (mApp.for_kind_of_list == 7)
					Common.g_MediaIteam.GetArtistReleases().getArtistReleases();
				if (mApp.for_kind_of_list == 3)
					Common.g_MediaIteam.GetGenreReleases().getGenresReleases();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground()
         */
        protected void onPostExecute(Void result) {

            // Runs on the UI thread, so the counters are changed only there.
            String uri = "";
			if (mApp.for_kind_of_list == 1) {
				uri = Common.TrebelUrl.getTopAlbums(++Activity_Tab_Store.m_int_TopAlbumsPageLoadNumber);
			}
			if (mApp.for_kind_of_list == 2) {
				uri = Common.TrebelUrl.getNewReleases(++Activity_Tab_Store.m_int_NewReleasesPageLoadNumber);
			}
			if (mApp.for_kind_of_list == 7) {
				uri = Common.TrebelUrl.getArtistReleases(Activity_Preview_Artist_Browse.m_L_ListKind.get(Activity_Preview_Artist_Browse.album_position).get("artistId"), ++Activity_Tab_Store.m_int_NewReleasesPageLoadNumber);
			}
			if (mApp.for_kind_of_list == 3) {
				uri = Common.TrebelUrl.getGenreReleases(Activity_Preview_Artist_Browse.m_L_ListKind.get(Activity_Preview_Artist_Browse.album_position).get("collectionId"), ++Activity_Tab_Store.m_int_NewReleasesPageLoadNumber);
			}

			StringRequest req = new StringRequest(uri, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {

					// Scroll state is saved before updateUI sets new adapters, which would
					// otherwise return both views to the top.
					View v = m_LV_NewReleasesList.getChildAt(0);
					int index_list = m_LV_NewReleasesList.getFirstVisiblePosition();
					final int top = (v == null) ? 0 : v.getTop();
					int index_grid = m_LV_NewReleasesGrid.getFirstVisiblePosition();

					if (mApp.for_kind_of_list == 1) {
						List<HashMap<String, String>> result = MediaItem.getCollections(response, 1);
						if (result != null && result.size() > 0) {
							// For kinds 1 and 2 the parsed page replaces the list contents, and
							// updateUI then makes that result the shown list.
							m_L_ListNewReleases.clear();
							m_L_ListNewReleases.addAll(result);
						}

						// A null or empty result reaches updateUI too, which then shows the
						// no-items toast and closes the dialog.
						updateUI(result);
					}
					if (mApp.for_kind_of_list == 2) {
						List<HashMap<String, String>> result = MediaItem.getCollections(response, 2);
						if (result != null && result.size() > 0) {
							m_L_ListNewReleases.clear();
							m_L_ListNewReleases.addAll(result);
						}

						updateUI(result);
					}
				if (mApp.for_kind_of_list == 7) {
					// updateUI appends the page for kinds 7 and 3
					List<HashMap<String, String>> result = MediaItem.getCollections(response, 6);
					updateUI(result);
				}
					if (mApp.for_kind_of_list == 3) {
						List<HashMap<String, String>> result = MediaItem.getCollections(response, 6);
						updateUI(result);
					}

				// Ends the load-more state of both views; the error listener below does the same,
				// so a failed page does not leave them loading.
				m_LV_NewReleasesList.onLoadMoreComplete();
				m_LV_NewReleasesGrid.onLoadMoreGridComplete();
				
				// Copied to a final local so the posted Runnable can read it.
				final int index = index_list;
				// Posted so it runs after the list has processed the new adapter.
				m_LV_NewReleasesList.post(new Runnable() {
					@Override
					public void run() {
						  m_LV_NewReleasesList.setSelectionFromTop(index, top);
					}
				});
				// The grid only restores its first visible position, not a pixel offset.
				m_LV_NewReleasesGrid.setSelection(index_grid);
				// Checked for every kind against the new-releases total; once the list holds that
				// many items, paging stops for both views.
				if (m_L_ListNewReleases.size() == MediaItem.m_int_NewReleasesCount)
				{
					m_LV_NewReleasesList.setOnLoadMoreListener(null);
					m_LV_NewReleasesGrid.setOnLoadMoreListenerGrid(null);
				}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mApp.dismissProgressDialog();
					mApp.NoInternetError(m_CNT_Context);
					m_LV_NewReleasesList.onLoadMoreComplete();
					m_LV_NewReleasesGrid.onLoadMoreGridComplete();
				}
			});

			// Uses the shared Common.mRequestQueue, not the fallback queue of the first load.
			Common.mRequestQueue.add(req);

			super.onPostExecute(result);
		}

        /**
         * Called instead of onPostExecute when the task is cancelled, so both views still leave
         * their loading state.
         */
        protected void onCancelled() {

			m_LV_NewReleasesList.onLoadMoreComplete();
			m_LV_NewReleasesGrid.onLoadMoreGridComplete();
        }
    }

	// sorts new releases by collection name
	class IgnoreCaseNewReleasesComparator implements Comparator<HashMap<String, String>> {
		// compare strings and ignore case
		public int compare(HashMap<String, String> strA, HashMap<String, String> strB) {
			// Throws a NullPointerException if an entry has no "collectionName"; case is ignored,
			// so "abc" and "ABC" compare equal.
			String one = strA.get("collectionName");
			String two = strB.get("collectionName");
			int ret = one.compareToIgnoreCase(two);
			return ret;
		}
	}

    /**
     * Shows a new chart page in both views and updates paging. Kinds 7 and 3 append pages to the
     * list; other kinds replace the list with the chart.
     */
    private void updateUI(List<HashMap<String, String>> chart) {

        if (chart != null && chart.size() > 0) {

        	// The first page of an artist or genre is detected by a counter of 1; later pages
        	// append.
        	if (mApp.for_kind_of_list == 7 || mApp.for_kind_of_list == 3) {
				// the first page of an artist or genre picked again replaces what it showed before
				if (Activity_Tab_Store.m_int_NewReleasesPageLoadNumber == 1)
					m_L_ListNewReleases.clear();
				m_L_ListNewReleases.addAll(chart);
			} else
				m_L_ListNewReleases = chart;
			// New data is in chart order, so the next createIndexer takes a fresh chart-order copy
			// before sorting.
			m_b_ListNewReleasesSorted = false;

			// Both views get new adapters over the same list, so list and grid always show the
			// same items.
			m_LV_NewReleasesListAdapter = new LazyAdapterNewReleases_List(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_new_releases), m_L_ListNewReleases);
			LazyAdapterNewReleases_Grid m_LV_NewReleasesGridAdapter = new LazyAdapterNewReleases_Grid(m_CNT_Context, m_L_ListNewReleases);

			m_LV_NewReleasesList.setAdapter(m_LV_NewReleasesListAdapter);
			m_LV_NewReleasesGrid.setAdapter(m_LV_NewReleasesGridAdapter);
			m_LV_NewReleasesListAdapter.notifyDataSetChanged();
			m_LV_NewReleasesGridAdapter.notifyDataSetChanged();

			m_LV_NewReleasesList.invalidate();
			m_LV_NewReleasesGrid .invalidate();

			if (mApp.for_kind_of_list == 1) {
				// Page count is the number of full pages of 20 held: 40 items give 2 and 45 items
				// also give 2, so the next load asks page 3.
				Activity_Tab_Store.m_int_TopAlbumsPageLoadNumber = m_L_ListNewReleases.size() / 20;
				// Paging stops only when the size equals the reported total exactly.
				if (m_L_ListNewReleases.size() == MediaItem.m_int_TopAlbumsCount)
				{
					m_LV_NewReleasesList.setOnLoadMoreListener(null);
					m_LV_NewReleasesGrid.setOnLoadMoreListenerGrid(null);
				}
			}
			if (mApp.for_kind_of_list == 2) {

				Activity_Tab_Store.m_int_NewReleasesPageLoadNumber = m_L_ListNewReleases.size() / 20;
				if (m_L_ListNewReleases.size() == MediaItem.m_int_NewReleasesCount)
				{
					m_LV_NewReleasesList.setOnLoadMoreListener(null);
					m_LV_NewReleasesGrid.setOnLoadMoreListenerGrid(null);
				}
			}
        } else {
			// A null or empty chart leaves the shown list unchanged; kind 7 shows no toast for it.
			if ( mApp.for_kind_of_list != 7 ) {
				Toast.makeText(m_CNT_Context,
						"No Available Songs.",
						Toast.LENGTH_LONG).show();
			}
        }
		// Runs on both paths, so every load that reaches updateUI closes the progress dialog.
		mApp.dismissProgressDialog();
		mApp.bonusDialog(m_CNT_Context);
    }

    // //////////////////////////////////////////////////////////////////////////////////////
    // / SEARCH
    // //////////////////////////////////////////////////////////////////////////////////////
    private class NewReleasesSearchInitAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Only the URL and the request are built here; Volley calls the listeners on the main
         * thread, so they may touch the views.
         */
        @Override
        protected Void doInBackground(Void... params) {

			// The post-increment below sends the current page and advances the counter: with 1,
			// the albums are cleared, page 1 is asked for and the counter becomes 2, so the next
			// tap appends page 2.
			if (Activity_Tab_Store.m_int_NewReleasesPageLoadNumber == 1)
        		SectionedSearchListAdapter.SearchedAlbums.clear();

			String uri = Common.TrebelUrl.getSearchReleases(Activity_Tab_Store.m_int_NewReleasesPageLoadNumber++, m_String_SongQuery);

			StringRequest req = new StringRequest(uri, new Response.Listener<String>() {
				// Fields of the listener hold the saved scroll state for the posted Runnable.
				int index, top;
				@Override
				public void onResponse(String response) {

					List<HashMap<String, String>> chart = MediaItem.getCollections(response, 6);
					// A null search list means the search was closed before the answer arrived, so
					// the results are dropped.
					if (chart != null && m_L_ListSearched != null){
						View v = m_LV_NewReleasesList.getChildAt(0);
						index = m_LV_NewReleasesList.getFirstVisiblePosition();
						top = (v == null) ? 0 : v.getTop();
						SectionedSearchListAdapter.SearchedAlbums.addAll(chart);

						// A new adapter is attached after each page, and the scroll position saved
						// above is restored once the list has processed it.
						m_LV_NewReleasesSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_albums), m_L_ListSearched);
						m_LV_NewReleasesList.setAdapter(m_LV_NewReleasesSearchListAdapter);
						m_LV_NewReleasesSearchListAdapter.notifyDataSetChanged();

						// Paging by reaching the end stops when the search list reaches the
						// song-search total.
						if (m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount) {
							m_LV_NewReleasesList.setOnLoadMoreListener(null);
						}

						m_LV_NewReleasesList.post(new Runnable() {
							@Override
							public void run() {
								  m_LV_NewReleasesList.setSelectionFromTop(index, top);
							}
						});
					 }
					// Dismissed whether or not the response was used.
					mApp.dismissProgressDialog();
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mApp.dismissProgressDialog();
					mApp.NoInternetError(m_CNT_Context);
				}
			});

			Common.mRequestQueue.add(req);
        return null;
        }
    }
    /**
     * Same flow as the album search, using the artist counter and parsing with
     * MediaItem.getArtists.
     */
    private class ArtistsSearchInitAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

			// The first page clears earlier artist results, and later pages append to them.
			if (Activity_Tab_Store.m_int_ArtistPageLoadNumber == 1)
				SectionedSearchListAdapter.SearchedArtists.clear();

				String uri = Common.TrebelUrl.getSearchArtist(Activity_Tab_Store.m_int_ArtistPageLoadNumber++, m_String_SongQuery);

			StringRequest req = new StringRequest(uri, new Response.Listener<String>() {
				int index, top;
				@Override
				public void onResponse(String response) {

					List<HashMap<String, String>> chart = MediaItem.getArtists(response);
					if (chart != null && m_L_ListSearched != null){
						View v = m_LV_NewReleasesList.getChildAt(0);
						index = m_LV_NewReleasesList.getFirstVisiblePosition();
						top = (v == null) ? 0 : v.getTop();
						SectionedSearchListAdapter.SearchedArtists.addAll(chart);

						m_LV_NewReleasesSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_artists), m_L_ListSearched);
						m_LV_NewReleasesList.setAdapter(m_LV_NewReleasesSearchListAdapter);
						m_LV_NewReleasesSearchListAdapter.notifyDataSetChanged();

						if (m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount) {
							m_LV_NewReleasesList.setOnLoadMoreListener(null);
						}

						m_LV_NewReleasesList.post(new Runnable() {
							@Override
							public void run() {
								  m_LV_NewReleasesList.setSelectionFromTop(index, top);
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

			Common.mRequestQueue.add(req);
			return null;
        }
    }
    // //////////////////////////////////////////////////////////////////////////////////////
    // / TOP SONGS
    // //////////////////////////////////////////////////////////////////////////////////////
    private class TopSongsSearchInitAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

			// The first page clears earlier song results, and later pages append to them.
			if (Activity_Tab_Store.m_int_TopSongsPageLoadNumber == 1)
				SectionedSearchListAdapter.SearchedSongs.clear();

				String uri = Common.TrebelUrl.getSearchSongs(Activity_Tab_Store.m_int_TopSongsPageLoadNumber++, m_String_SongQuery);

			StringRequest req = new StringRequest(uri, new Response.Listener<String>() {

				int index, top;

				@Override
				public void onResponse(String response) {

					List<HashMap<String, String>> chart = MediaItem.getTracks(response, 6);
					if (chart != null && m_L_ListSearched != null){
						View v = m_LV_NewReleasesList.getChildAt(0);
						index = m_LV_NewReleasesList.getFirstVisiblePosition();
						top = (v == null) ? 0 : v.getTop();
						SectionedSearchListAdapter.SearchedSongs.addAll(chart);
						
						m_LV_NewReleasesSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_songs), m_L_ListSearched);
						m_LV_NewReleasesList.setAdapter(m_LV_NewReleasesSearchListAdapter);
						m_LV_NewReleasesSearchListAdapter.notifyDataSetChanged();

						if (m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount) {
							m_LV_NewReleasesList.setOnLoadMoreListener(null);
						}

						m_LV_NewReleasesList.post(new Runnable() {
							@Override
							public void run() {
								  m_LV_NewReleasesList.setSelectionFromTop(index, top);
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

			Common.mRequestQueue.add(req);
			return null;
        }
    }

    /**
     * Runs the first search for submitted text as a chain: songs, then artists from the songs
     * callback, then albums from the artists callback. Each request is queued only after the one
     * before it answers, so an error stops the chain at that point.
     */
    private class SearchInitAsync extends AsyncTask<Void, Void, Void> {

        /**
         * Runs on the UI thread before the background step, so all three sections are empty before
         * any answer can add to them.
         */
        @Override
        protected void onPreExecute() {
        	//Initial clean
			SectionedSearchListAdapter.SearchedSongs.clear();
        	SectionedSearchListAdapter.SearchedArtists.clear();
        	SectionedSearchListAdapter.SearchedAlbums.clear();
			if (m_LV_NewReleasesSearchListAdapter != null)
				m_LV_NewReleasesSearchListAdapter.notifyDataSetChanged();
        }

        @Override
        protected Void doInBackground(Void... params) {

			// Reads the query when the task runs, so text typed after submit but before this point
			// is what gets searched.
			String uri = Common.TrebelUrl.getSearch2Songs(m_String_SongQuery);

			StringRequest req = new StringRequest(uri, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					List<HashMap<String, String>> chart = MediaItem.getTracks(response, 6);
					if (chart != null && m_L_ListSearched != null) {
						SectionedSearchListAdapter.SearchedSongs.addAll(chart);
						m_LV_NewReleasesSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_songs), m_L_ListSearched);
						m_LV_NewReleasesList.setAdapter(m_LV_NewReleasesSearchListAdapter);
						m_LV_NewReleasesSearchListAdapter.notifyDataSetChanged();

						if (m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount) {
							m_LV_NewReleasesList.setOnLoadMoreListener(null);
						}
					}

					// Issued whether or not the songs answer parsed, so one empty section does not
					// stop the others.
					String uri = Common.TrebelUrl.getSearch2Artist(m_String_SongQuery);
					StringRequest req = new StringRequest(uri, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							List<HashMap<String, String>> chart = MediaItem.getArtists(response);
							if (chart != null && m_L_ListSearched != null) {
								SectionedSearchListAdapter.SearchedArtists.addAll(chart);
								m_LV_NewReleasesSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_artists), m_L_ListSearched);
								m_LV_NewReleasesList.setAdapter(m_LV_NewReleasesSearchListAdapter);
								m_LV_NewReleasesSearchListAdapter.notifyDataSetChanged();

								if (m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount) {
									m_LV_NewReleasesList.setOnLoadMoreListener(null);
								}
							}

							// The last request of the chain; only its response listener closes the
							// progress dialog on success.
							String uri = Common.TrebelUrl.getSearch2Releases(m_String_SongQuery);

							StringRequest req = new StringRequest(uri, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									List<HashMap<String, String>> chart = MediaItem.getCollections(response, 6);
									if (chart != null && m_L_ListSearched != null) {
										SectionedSearchListAdapter.SearchedAlbums.addAll(chart);
										m_LV_NewReleasesSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_albums), m_L_ListSearched);
										m_LV_NewReleasesList.setAdapter(m_LV_NewReleasesSearchListAdapter);
										m_LV_NewReleasesSearchListAdapter.notifyDataSetChanged();
										if (m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount) {
											m_LV_NewReleasesList.setOnLoadMoreListener(null);
										}
									}
									// Closes the dialog only after all three sections have been
									// answered.
									mApp.dismissProgressDialog();
								}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mApp.dismissProgressDialog();
								mApp.NoInternetError(m_CNT_Context);
							}
						});
						Common.mRequestQueue.add(req);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mApp.dismissProgressDialog();
							mApp.NoInternetError(m_CNT_Context);
						}
					});
					Common.mRequestQueue.add(req);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mApp.dismissProgressDialog();
					mApp.NoInternetError(m_CNT_Context);
				}
			});

			// Only the songs request is queued here; the other two are queued from inside the
			// callbacks.
			Common.mRequestQueue.add(req);
			return null;
		}

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Uses the list set by setFlipper, so that call must come before the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        
        m_LV_NewReleasesList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
        m_LV_NewReleasesList.invalidate();

    }

	/**
	 * Stops the fallback queue's threads and clears the field, so a later fallback would build a
	 * new queue.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mFallbackRequestQueue != null) {
			mFallbackRequestQueue.stop();
			mFallbackRequestQueue = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Reapplies the current shared background color and redraws the list rows; the grid is not
	 * touched here.
	 */
	public void UpdateColors(){
        m_LV_NewReleasesList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
        m_LV_NewReleasesList.invalidate();

		if (m_LV_NewReleasesListAdapter != null)
		{
			m_LV_NewReleasesListAdapter.notifyDataSetChanged();
			m_LV_NewReleasesListAdapter.notifyDataSetInvalidated();
		}
	}

	// jumps to the first collection starting with the clicked index letter
	public void onsearchclick(final ListView m_LV_Indexer){
		// Finds by a linear scan the first collection whose name starts with the clicked letter,
		// ignoring case; because createIndexer sorts by name, that is the first item for the
		// letter. With index ["a", "b"], position 1 selects the first name starting with "b" or
		// "B".
		m_LV_Indexer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				for (int j = 0; j < m_L_ListNewReleases.size(); j++) {
					String selectedFromList = (m_L_NewReleasesListIndexer.get(position));
					String stringMyArrayListItem = m_L_ListNewReleases.get(j).get("collectionName");
					if (stringMyArrayListItem.toLowerCase(Locale.getDefault()).startsWith(selectedFromList.toLowerCase(Locale.getDefault()))) {
						m_LV_NewReleasesList.setSelection(j);
						break;
					}
				}
			}
		});
		// Called after the listener is set; it fills the index list that the listener reads.
		createIndexer(m_LV_Indexer);
	}

	// create the indexer
	private void createIndexer(ListView m_LV_Indexer) {

		// Keys on the first character of each trimmed name; a name that is empty after trim
		// throws. The contains check is case-sensitive, so "apple" and "Avocado" add both "a" and
		// "A".
		m_L_NewReleasesListIndexer.clear();
		for (int i = 0; i < m_L_ListNewReleases.size(); i++) {
			if (!(m_L_NewReleasesListIndexer.contains(Character.toString((m_L_ListNewReleases.get(i).get("collectionName").trim().charAt(0)))))) {
				m_L_NewReleasesListIndexer.add(Character.toString(m_L_ListNewReleases.get(i).get("collectionName").trim().charAt(0)));
			}
		}
		// Case-insensitive and stable, so equal letters such as "a" and "A" keep the order they
		// were found in.
		Collections.sort(m_L_NewReleasesListIndexer, String.CASE_INSENSITIVE_ORDER);
		LazyAdapterIndexer aa = new LazyAdapterIndexer(m_CNT_Context,	m_L_NewReleasesListIndexer);
		m_LV_Indexer.setAdapter(aa);
		m_ViewFlipper_NewReleases.setDisplayedChild(0);
		// The copy is taken only while the list is still in chart order; repeated calls with empty
		// text would otherwise save the sorted order over it.
		if (!m_b_ListNewReleasesSorted) {
			m_L_ListNewReleasesIndexedTmp.clear();
			m_L_ListNewReleasesIndexedTmp.addAll(m_L_ListNewReleases);
		}
		// Sorts the shared list in place, so a later list click passes the sorted list and
		// position to the preview.
		Collections.sort(m_L_ListNewReleases, new IgnoreCaseNewReleasesComparator());
		m_b_ListNewReleasesSorted = true;
		m_LV_NewReleasesListAdapter = new LazyAdapterNewReleases_List(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(R.string.title_new_releases), m_L_ListNewReleases);
		m_LV_NewReleasesList.setAdapter(m_LV_NewReleasesListAdapter);
		m_LV_NewReleasesListAdapter.notifyDataSetChanged();
		// The list by name is not paged in chart order; onClose attaches the listener again.
		m_LV_NewReleasesList.setOnLoadMoreListener(null);
		// Shown again here; onQueryTextChange hides it while text is typed.
		m_LV_Indexer.setVisibility(View.VISIBLE);
	}
}
