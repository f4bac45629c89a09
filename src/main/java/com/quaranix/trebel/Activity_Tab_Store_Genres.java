/*
 * Shows a list and a grid of genres inside a ViewFlipper, with text filtering, a first-letter
 * indexer and paged loading. setFlipper must run first, since every other method uses the views,
 * context and Common object it stores. Loading tries Common.g_MediaIteam in the background and
 * falls back to a Volley request; updateUI then puts the result into m_L_ListGenres and
 * m_L_ListSearched and rebinds both views. An empty query sorts the list and builds the indexer,
 * keeping an unsorted copy that onClose puts back. Tapping a row sends the shown list as JSON,
 * with its position, to another fragment.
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
import com.quaranix.trebel.utils.listadapters.LazyAdapterGenres_Grid;
import com.quaranix.trebel.utils.listadapters.LazyAdapterGenres_List;
import com.quaranix.trebel.utils.listadapters.LazyAdapterIndexer;
import com.quaranix.trebel.utils.listadapters.LoadMoreGridView;
import com.quaranix.trebel.utils.listadapters.LoadMoreListView;
import com.quaranix.trebel.utils.listadapters.SectionedSearchListAdapter;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Activity_Tab_Store_Genres extends Fragment implements View.OnCreateContextMenuListener,
		SearchView.OnQueryTextListener, SearchView.OnCloseListener {

	private LoadMoreListView m_LV_GenresList;
	private LoadMoreGridView m_LV_GenresGrid;

	private LazyAdapterGenres_List m_LV_GenresListAdapter;
	private LazyAdapterGenres_List m_LV_GenresSearchListAdapter;

	private Context m_CNT_Context;

	/**
	 * Page number passed to TrebelUrl.getGenres; full reloads set it to size/20, so 45 rows give 2
	 * and the next load-more asks for page 3.
	 */
	public int m_int_GenrePageLoadNumber = 1;
	/**
	 * Null or empty means taps on the list read m_L_ListGenres; updateUI fills it with the loaded
	 * chart and filtering replaces it with the matching rows.
	 */
	private List<HashMap<String, String>> m_L_ListSearched = null;
	/**
	 * Unsorted copy of m_L_ListGenres taken by createIndexer before sorting, used by onClose to
	 * restore the order.
	 */
	private List<HashMap<String, String>> m_L_ListGenresIndexedTmp = new ArrayList<HashMap<String, String>>();
	/**
	 * One entry per distinct first character of the genre names, sorted ignoring case; a tap on
	 * indexer row n reads entry n.
	 */
	private ArrayList<String> m_L_GenresListIndexer = new ArrayList<String>();

	private List<HashMap<String, String>> m_L_ListGenres = new ArrayList<HashMap<String, String>>();
	private ViewFlipper m_ViewFlipper_Genres;
	private Common mApp;
	/**
	 * updateUI points this at the same list object as m_L_ListSearched; filtering later gives
	 * m_L_ListSearched a new object, so grid taps keep the list updateUI loaded.
	 */
	private List<HashMap<String, String>> m_L_ListGridShown = null;
	private LoadMoreListView.OnLoadMoreListener m_LoadMoreListener;
	/**
	 * Own request queue, built on the first fallback in GenresChartInitAsync and stopped in
	 * onDestroy.
	 */
	private RequestQueue m_RequestQueueGenres = null;
	/**
	 * Static, so it holds the last tapped position across all instances.
	 */
	static public int g_i_position = 0;

	/**
	 * Does not call super, so a Bundle passed here is not stored as the fragment's arguments.
	 */
	@Override
	public void setArguments(Bundle a_B_SavedInstanceState) {
	}

	/**
	 * The context must be a FragmentActivity, because the tap handlers cast it to reach the
	 * support fragment manager.
	 */
	public void setFlipper(Context cnt, ViewFlipper a_ViewFlipper) {
		this.m_CNT_Context = cnt;
		mApp = (Common) m_CNT_Context.getApplicationContext();

		m_ViewFlipper_Genres = a_ViewFlipper;
		// ---------------------ListTab---------------------//

		m_LV_GenresList = (LoadMoreListView) a_ViewFlipper.findViewById(R.id.list_top_songs);
		m_LV_GenresGrid = (LoadMoreGridView) a_ViewFlipper.findViewById(R.id.grid_top_songs);
		m_LV_GenresList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Activity_Tab_Store.searchView.clearFocus();

				mApp.for_kind_of_list = 3;
				g_i_position = position;
				Bundle aBundle = new Bundle();
				aBundle.putInt("position", g_i_position);
				aBundle.putInt("listType", 1);

				// A non-empty filtered list is sent so the tapped position indexes the rows on
				// screen; the query is then set to empty without being submitted.
				if (m_L_ListSearched != null && m_L_ListSearched.size() > 0) {
					aBundle.putString("arraylist", mApp.ObjToJson(m_L_ListSearched));
					Activity_Tab_Store.searchView.setQuery("", false);
				} else {
					aBundle.putString("arraylist", mApp.ObjToJson(m_L_ListGenres));
				}

				mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(),
						"com.quaranix.trebel.Activity_Preview_Artist_Browse",
						16, "", aBundle);
			}
		});

		// Set a listener to be invoked when the list should be refreshed.
		m_LoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Do the background task to fetch next items
				new GenresChartContinuesAsync().execute();
			}
		};
		// The listener is kept in a field so filtering can detach it and clearing or closing the
		// search can attach it again.
		m_LV_GenresList.setOnLoadMoreListener(m_LoadMoreListener);

		m_LV_GenresGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Activity_Tab_Store.searchView.clearFocus();

				mApp.for_kind_of_list = 3;
				g_i_position = position;
				Bundle aBundle = new Bundle();
				aBundle.putInt("position", g_i_position);
				aBundle.putInt("listType", 1);

				// Grid taps use the list bound to the grid by updateUI, falling back to
				// m_L_ListGenres when it is null or empty.
				if (m_L_ListGridShown != null && m_L_ListGridShown.size() > 0) {
					aBundle.putString("arraylist", mApp.ObjToJson(m_L_ListGridShown));
					Activity_Tab_Store.searchView.setQuery("", false);
				} else {
					aBundle.putString("arraylist", mApp.ObjToJson(m_L_ListGenres));
				}

				mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(),
						"com.quaranix.trebel.Activity_Preview_Artist_Browse",
						16, "", aBundle);
			}
		});
		// Set a listener to be invoked when the list should be refreshed.
		m_LV_GenresGrid.setOnLoadMoreListenerGrid(new LoadMoreGridView.OnLoadMoreListenerGrid() {
			@Override
			public void onLoadMoreGrid() {
				// Do the background task to fetch next items
				new GenresChartContinuesAsync().execute();
			}
		});
	}

	/**
	 * Filters the loaded genre list by the typed text.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onQueryTextChange(String newText) {

		// Empty text rebuilds the sorted list and indexer through onsearchclick, which does
		// nothing while offline, and turns paging back on.
		if (newText.equals("")) {

			onsearchclick(Activity_Tab_Store.m_LV_Indexer);
			m_LV_GenresList.setOnLoadMoreListener(m_LoadMoreListener);

		} else {

			Activity_Tab_Store.m_LV_Indexer.setVisibility(ListView.GONE);
			m_int_GenrePageLoadNumber = 1;

			m_L_ListSearched = new ArrayList<HashMap<String, String>>();
			m_L_ListSearched.clear();

			// Both sides are lowercased in the default locale and the query is trimmed, so " rock"
			// matches "Hard Rock" and "Rockabilly"; a row with no collectionName throws here.
			for (int i = 0; i < m_L_ListGenres.size(); i++) {
				String genreName = m_L_ListGenres.get(i).get("collectionName");

				if (genreName.toLowerCase(Locale.getDefault())
						.contains(newText.toLowerCase(Locale.getDefault()).trim())) {

					m_L_ListSearched.add(m_L_ListGenres.get(i));
				}
			}

			// Only the list view is rebound to the filtered rows; the grid keeps its adapter.
			m_LV_GenresSearchListAdapter = new LazyAdapterGenres_List(m_CNT_Context,
					android.R.layout.simple_list_item_1, android.R.id.text1, true,
					"Genres", m_L_ListSearched);

			if (m_L_ListSearched.size() >= 0) {
				m_LV_GenresList.setAdapter(m_LV_GenresSearchListAdapter);
				m_LV_GenresSearchListAdapter.notifyDataSetChanged();
			}
			// With the listener removed, scrolling to the end of a filtered list fetches no
			// further pages. Clearing the query puts the listener back.
			m_LV_GenresList.setOnLoadMoreListener(null);
			// Each non-empty keystroke also empties the static result lists held by
			// SectionedSearchListAdapter.
			SectionedSearchListAdapter.SearchedSongs.clear();
			SectionedSearchListAdapter.SearchedAlbums.clear();
			SectionedSearchListAdapter.SearchedArtists.clear();
		}
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onQueryTextSubmit(String query) {
		// Fetches the genres again and then filters them by the current query; returning false
		// lets SearchView go on with its own submit handling.
		mApp.customizeProgressDialog((Activity) Activity_Main.m_CNT_Context);

		if (m_LV_GenresSearchListAdapter != null) {
			m_LV_GenresSearchListAdapter.notifyDataSetChanged();
		}

		new GenresSearchInitAsync().execute();
		return false;
	}

	@Override
	public boolean onClose() {
		// Drops the filter and restores the unsorted copy from createIndexer; with 60 rows the
		// page number becomes 3.
		m_L_ListSearched = null;

		m_L_ListGenres.clear();
		m_L_ListGenres.addAll(m_L_ListGenresIndexedTmp);
		m_int_GenrePageLoadNumber = m_L_ListGenres.size() / 20;
		m_LV_GenresListAdapter = new LazyAdapterGenres_List(m_CNT_Context, android.R.layout.simple_list_item_1,
				android.R.id.text1, true, "Genres", m_L_ListGenres);

		m_LV_GenresList.setAdapter(m_LV_GenresListAdapter);
		m_LV_GenresListAdapter.notifyDataSetChanged();
		m_LV_GenresList.setOnLoadMoreListener(m_LoadMoreListener);

		return false;
	}

	/*
	 * Loads the genre list.
	 */
	public void loadList() {

		// The progress dialog is dismissed later by updateUI or by the request's error listener.
		mApp.customizeProgressDialog((Activity) Activity_Main.m_CNT_Context);

		new GenresChartInitAsync().execute(Integer.valueOf(m_int_GenrePageLoadNumber));
	}

	/**
	 * Update UI after downloading
	 * 
	 * @param chart
	 */
	@SuppressWarnings("deprecation")
	private void updateUI(List<HashMap<String, String>> chart) {
		// A null or empty chart leaves lists and adapters unchanged, yet the dialog is still
		// dismissed and the bonus dialog shown.
		if (chart != null && chart.size() > 0) {
			if (m_L_ListSearched == null) {
				m_L_ListSearched = new ArrayList<HashMap<String, String>>();
			}
			m_L_ListGenres.clear();
			m_L_ListSearched.clear();
			m_L_ListGenres.addAll(chart);

			m_int_GenrePageLoadNumber = m_L_ListGenres.size() / 20;
			// The chart goes into both lists, and list and grid are bound to m_L_ListSearched, so
			// both show the unfiltered chart.
			m_L_ListSearched.addAll(chart);
			m_LV_GenresSearchListAdapter = new LazyAdapterGenres_List(m_CNT_Context,
					android.R.layout.simple_list_item_1, android.R.id.text1, true,
					"Genres", m_L_ListSearched);
			LazyAdapterGenres_Grid m_LV_GenresGridAdapter = new LazyAdapterGenres_Grid(m_CNT_Context, m_L_ListSearched);
			m_L_ListGridShown = m_L_ListSearched;
			m_LV_GenresList.setAdapter(m_LV_GenresSearchListAdapter);
			m_LV_GenresGrid.setAdapter(m_LV_GenresGridAdapter);

			m_LV_GenresSearchListAdapter.notifyDataSetChanged();

		}
		mApp.dismissProgressDialog();
		mApp.bonusDialog(m_CNT_Context);
	}

	/**
	 * Fetches genres off the main thread; an exception is printed and yields null, and a null or
	 * empty result falls back to requesting the current page over HTTP.
	 */
	private class GenresChartInitAsync extends AsyncTask<Integer, Void, List<HashMap<String, String>>> {

		@Override
		protected List<HashMap<String, String>> doInBackground(Integer... params) {

			List<HashMap<String, String>> result = null;

			try {
				result = Common.g_MediaIteam.GetGenres().getGenres();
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
			if (chart != null && chart.size() > 0) {

				updateUI(chart);

			} else {
				String uri = Common.TrebelUrl.getGenres(m_int_GenrePageLoadNumber);
				StringRequest req = new StringRequest(uri, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A queue built from a cache and network delivers Volley callbacks on the
						// main thread, so updateUI can touch the views.
						List<HashMap<String, String>> chart = MediaItem.getGenres(response);
						updateUI(chart);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mApp.dismissProgressDialog();
						mApp.NoInternetError(m_CNT_Context);
					}
				});

				// Builds a private queue with a 1 MB disk cache on the first fallback and reuses
				// it, rather than using the shared Common.mRequestQueue.
				if (m_RequestQueueGenres == null) {
					// Each request URL passes through Common.URL_REWRITER; start() is needed
					// before the queue runs any request.
					Cache cache = new DiskBasedCache(mApp.getCacheDirectory(), 1024 * 1024); // 1MB cap
					Network network = new BasicNetwork(new HurlStack(Common.URL_REWRITER));
					m_RequestQueueGenres = new RequestQueue(cache, network);
					m_RequestQueueGenres.start();
				}

				m_RequestQueueGenres.add(req);

			}
		}
	}

	/**
	 * Same fetch as GenresChartInitAsync, but the result is filtered by the current query, and the
	 * fallback pre-increments the page, so page 2 requests 3.
	 */
	private class GenresSearchInitAsync extends AsyncTask<Integer, Void, List<HashMap<String, String>>> {

		@Override
		protected List<HashMap<String, String>> doInBackground(Integer... params) {

			List<HashMap<String, String>> result = null;

			try {
				result = Common.g_MediaIteam.GetGenres().getGenres();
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
			if (chart != null && chart.size() > 0) {

				updateUI(chart);
				// the reloaded list is filtered again by the submitted text
				onQueryTextChange(Activity_Tab_Store.searchView.getQuery().toString());

			} else {
				String uri = Common.TrebelUrl.getGenres(++m_int_GenrePageLoadNumber);

				StringRequest req = new StringRequest(uri, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<HashMap<String, String>> chart = MediaItem.getGenres(response);
						updateUI(chart);
						onQueryTextChange(Activity_Tab_Store.searchView.getQuery().toString());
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
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// Stops the private queue; setting it to null means a later fallback would build a new
		// one.
		if (m_RequestQueueGenres != null) {
			m_RequestQueueGenres.stop();
			m_RequestQueueGenres = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Only the main list adapter is notified; the search and grid adapters keep their current
	 * rows.
	 */
	public void UpdateColors() {

		m_LV_GenresList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		m_LV_GenresList.invalidate();
		if (m_LV_GenresListAdapter != null) {
			m_LV_GenresListAdapter.notifyDataSetChanged();
			m_LV_GenresListAdapter.notifyDataSetInvalidated();
		}

	}

	@SuppressWarnings("deprecation")
	public void onsearchclick(ListView m_LV_Indexer) {
		if (Common.internetON()) {
			m_LV_Indexer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Scans the sorted list for the first name starting with the tapped letter,
					// ignoring case, and scrolls to it; with no match the position stays.
					for (int i = 0; i < m_L_ListGenres.size(); i++) {
						String starts = m_L_GenresListIndexer.get(position);
						String collectionName = m_L_ListGenres.get(i).get("collectionName");
						if (collectionName.toLowerCase(Locale.getDefault())
								.startsWith(starts.toLowerCase(Locale.getDefault()))) {
							m_LV_GenresList.setSelection(i);
							break;
						}
					}
				}
			});

			createIndexer(m_LV_Indexer);
		}
	}

	@SuppressWarnings("deprecation")
	private void createIndexer(ListView m_LV_Indexer) {

		// The copy is taken before the in-place sort so onClose can restore the loaded order.
		m_ViewFlipper_Genres.setDisplayedChild(0);

		// the list shown is now the sorted one, so a tap must not index the unsorted search list
		m_L_ListSearched = null;
		m_L_ListGenresIndexedTmp.clear();
		m_L_ListGenresIndexedTmp.addAll(m_L_ListGenres);

		Collections.sort(m_L_ListGenres, new IgnoreCaseNewReleasesComparator());

		m_LV_GenresListAdapter = new LazyAdapterGenres_List(m_CNT_Context, android.R.layout.simple_list_item_1,
				android.R.id.text1, true, m_CNT_Context.getResources().getString(R.string.title_genres),
				m_L_ListGenres);
		m_LV_GenresList.setAdapter(m_LV_GenresListAdapter);
		m_LV_GenresListAdapter.notifyDataSetChanged();

		m_L_GenresListIndexer.clear();

		for (int i = 0; i < m_L_ListGenres.size(); i++) {

			// The contains check is case-sensitive, so "Alternative", "ambient" and "Blues" give
			// "A", "a", "B"; a name that is empty after trimming throws at charAt(0).
			if (!m_L_GenresListIndexer
					.contains(Character.toString(m_L_ListGenres.get(i).get("collectionName").trim()
							.charAt(0)))) {

				m_L_GenresListIndexer.add(
						Character.toString(m_L_ListGenres.get(i).get("collectionName").trim()
								.charAt(0)));
			}
		}
		Collections.sort(m_L_GenresListIndexer, String.CASE_INSENSITIVE_ORDER);

		m_LV_Indexer.setAdapter(new LazyAdapterIndexer(m_CNT_Context, m_L_GenresListIndexer));
		// Recomputed from the row count so load-more continues after the rows already held.
		m_int_GenrePageLoadNumber = m_L_ListGenres.size() / 20;

		m_LV_Indexer.setVisibility(ListView.VISIBLE);
	}

	// This class is used for ignoring case of comparison by alphabetically.
	class IgnoreCaseNewReleasesComparator implements Comparator<HashMap<String, String>> {
		@Override
		public int compare(HashMap<String, String> a_strA, HashMap<String, String> a_strB) {
			return a_strA.get("collectionName").compareToIgnoreCase(a_strB.get("collectionName"));
		}
	}

	/**
	 * All work runs in onPostExecute on the main thread: it queues the next-page request on
	 * Common.mRequestQueue.
	 */
	private class GenresChartContinuesAsync extends AsyncTask<Void, Void, Void> {
		int top;

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Void result) {
			// Pre-increment, so page 2 asks for 3; on success updateUI resets the counter to the
			// row count divided by 20.
			String uri = Common.TrebelUrl.getGenres(++m_int_GenrePageLoadNumber);

			StringRequest req = new StringRequest(uri, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {

					// Scroll state is captured first because updateUI sets new adapters, which
					// move both views back to the top.
					View v_list = m_LV_GenresList.getChildAt(0);
					final int index_list = m_LV_GenresList.getFirstVisiblePosition();
					final int top_list = (v_list == null) ? 0 : v_list.getTop();

					// index for grid view
					int index_grid = m_LV_GenresGrid.getFirstVisiblePosition();

					List<HashMap<String, String>> result = MediaItem.getGenres(response);

					// The cached genres, earlier pages included, replace the loaded rows; a null or
					// empty result leaves them as they are.
					if (result != null && result.size() > 0) {
						m_L_ListGenres.clear();
						m_L_ListGenres.addAll(result);
					}
					updateUI(result);

					// Ends the load-more state on both views so reaching the end can trigger the
					// next page.
					m_LV_GenresList.onLoadMoreComplete();
					m_LV_GenresGrid.onLoadMoreGridComplete();

					// restore index and position for list
					final int top_list1 = top_list;
					// Posted so that it runs after the list has laid out the new adapter.
					m_LV_GenresList.post(new Runnable() {
						@Override
						public void run() {
								m_LV_GenresList.setSelectionFromTop(index_list, top_list1);

						}
					});

					// restore index and position for grid
					m_LV_GenresGrid.setSelection(index_grid);

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mApp.dismissProgressDialog();
					mApp.NoInternetError(m_CNT_Context);
				}
			});

			Common.mRequestQueue.add(req);

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			m_LV_GenresList.onLoadMoreComplete();
			m_LV_GenresGrid.onLoadMoreGridComplete();
		}

	}

}
