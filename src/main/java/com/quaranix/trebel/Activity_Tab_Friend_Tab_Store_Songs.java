/*
 * Shows a playlist's songs, loaded page by page, in a list and a grid, filters them as the user
 * types, runs paged store searches for songs, albums and artists, and opens a preview page for a
 * clicked row. The initializer wires both views. Rows live in m_L_ListTopSongs, and page counters
 * sit in static fields of Activity_Tab_Friend_Tab_Store. Each Volley response rebuilds adapters
 * from that data. During a search the list uses a sectioned adapter: local matches plus store
 * results gathered in static lists on SectionedSearchListAdapter. The click handler turns a row
 * position into an index by subtracting header rows and earlier sections.
 */
package com.quaranix.trebel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.ViewFlipper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quaranix.trebel.utils.MediaItem;
import com.quaranix.trebel.utils.friendInfo;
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
 * Gets its context and views through Activity_Tab_Friend_Tab_Store_Songs_ and acts as the
 * SearchView's text and close listener. Much of its search and paging state lives in static fields
 * of other classes, so two instances would share it.
 */
public class Activity_Tab_Friend_Tab_Store_Songs extends Fragment implements android.view.View.OnCreateContextMenuListener,
		SearchView.OnQueryTextListener, SearchView.OnCloseListener

{
	private ViewFlipper m_ViewFlipper_TopSong;
	private LoadMoreListView m_LV_TopSongsList;
	private LoadMoreGridView m_LV_TopSongsGrid;
	private SectionedSearchListAdapter m_LV_TopSongsSearchListAdapter;
	private LazyAdapterTopSongs_List m_LV_TopSongsListAdapter;
	private Common mApp;

	private Context m_CNT_Context;
	/**
	 * Row index last sent to a preview page, after any search-section offsets have been
	 * subtracted.
	 */
	int g_i_position = 0;
	/**
	 * Rows shown by the list and the grid. createIndexer sorts this list in place, and updateUI
	 * may replace it with another list.
	 */
	private List<HashMap<String, String>> m_L_ListTopSongs = new ArrayList<HashMap<String, String>>();
	/**
	 * Local rows whose track or artist matches the query. It is null when no query has been typed
	 * since the last close, and its size sets the offsets in the click handler.
	 */
	private List<HashMap<String, String>> m_L_ListSearched = null;
	/**
	 * Current query text. While it is non-empty and a search adapter exists, clicks go through the
	 * sectioned search layout.
	 */
	private String m_String_SongQuery = "";
	/**
	 * Copy of the rows taken just before createIndexer sorts them; onClose puts it back.
	 */
	private List<HashMap<String, String>> m_L_ListTopSongsIndexedTmp = new ArrayList<HashMap<String, String>>();
	/**
	 * Distinct first characters of the track names, in the order the indexer list shows them.
	 */
	private ArrayList<String> m_L_TopSongsListIndexer = new ArrayList<String>();
	private List<friendInfo> m_L_ListFriends = new ArrayList<friendInfo>();
	private int m_UserPos = 0;
	/**
	 * Playlist id sent to getFriendTopSongs for the first page and each later page.
	 */
	private String m_ST_PlaylistId = "";
	/**
	 * The body is empty, so a Bundle given here is not kept; state comes from the bundle passed to
	 * the initializer.
	 */
	@Override
	public void setArguments(Bundle args) {
	}

	/**
	 * Acts as the initializer and must run before onStart, which reads m_LV_TopSongsList. Loading
	 * pages needs the bundle's "playlist_id", this page's playlist.
	 */
	public void Activity_Tab_Friend_Tab_Store_Songs_(Context cnt, ViewFlipper a_ViewFlipper, Bundle a_B_SavedInstanceState) {
		m_CNT_Context = cnt;
		mApp = (com.quaranix.trebel.utils.player.Utils.Common) m_CNT_Context.getApplicationContext();
		// Without saved state the page keeps user position 0 and an empty playlist id.
		if (a_B_SavedInstanceState != null) {
			m_UserPos = a_B_SavedInstanceState.getInt("user_position");
			m_ST_PlaylistId = a_B_SavedInstanceState.getString("playlist_id");
			m_L_ListFriends = MediaItem.getUsers(a_B_SavedInstanceState.getString("m_L_ListFriends"), false, m_L_ListFriends);
		}
		m_ViewFlipper_TopSong = a_ViewFlipper;
		m_LV_TopSongsList = (LoadMoreListView) m_ViewFlipper_TopSong.findViewById(R.id.list_top_songs);
		m_LV_TopSongsGrid = (LoadMoreGridView) m_ViewFlipper_TopSong.findViewById(R.id.grid_top_songs);
		m_LV_TopSongsList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		// Three equal color stops make the gradient one flat color, drawn one pixel high below.
		int[] colors = { Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0") };
		m_LV_TopSongsList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
		m_LV_TopSongsList.setDividerHeight(1);
		m_LV_TopSongsList.invalidate();

		// Reaching the end of the list requests the next page. The grid registers the same task
		// below.
		m_LV_TopSongsList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				new TopSongsChartListContinuesAsync().execute();
			}
		});

		m_LV_TopSongsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// When offline, a click only shows the warning and opens nothing.
				if (Common.internetON()) {
					// Search routing needs both a search adapter and a non-empty query. Otherwise
					// the click falls to the plain branch below, where position indexes
					// m_L_ListTopSongs directly.
					if (m_LV_TopSongsSearchListAdapter != null && !m_String_SongQuery.equals("")) {
						SearchItem item = m_LV_TopSongsSearchListAdapter.getItem(position);
						if (item != null) {
							// section header: start a store search
							if (item.type == 2) {
								Activity_Tab_Friend_Tab_Store.searchView.clearFocus();
								mApp.customizeProgressDialog((Activity) Activity_Main.m_CNT_Context);

								// type_type picks the store search: 0 runs the song search, 1 the
								// album search and 2 the artist search. Each runs only when the
								// header text equals that section's title or the continue-search
								// title.
								if (item.type_type == 0
										&& (item.text.equals(m_CNT_Context.getResources().getString(R.string.title_search_songs)) || item.text.equals(m_CNT_Context
												.getResources().getString(R.string.title_continue_search_in_store))))
									new TopSongsSearchInitAsync().execute();

								if (item.type_type == 1
										&& (item.text.equals(m_CNT_Context.getResources().getString(R.string.title_search_albums)) || item.text.equals(m_CNT_Context
												.getResources().getString(R.string.title_continue_search_in_store))))
									new NewReleasesSearchInitAsync().execute();

								if (item.type_type == 2
										&& (item.text.equals(m_CNT_Context.getResources().getString(R.string.title_search_artists)) || item.text.equals(m_CNT_Context
												.getResources().getString(R.string.title_continue_search_in_store))))
									new ArtistsSearchInitAsync().execute();

							}
							// regular item: open its preview
							if (item.type == 0) {
								Activity_Tab_Friend_Tab_Store.searchView.clearFocus();
								// When local matches exist, one row is subtracted before them, so
								// position 2 becomes index 1 of m_L_ListSearched.
								if (item.type_type == -1) {
									if (m_L_ListSearched != null && m_L_ListSearched.size() > 0)
										position = position - 1;

									g_i_position = position;
									Bundle aBundle = new Bundle();
									aBundle.putInt("position", g_i_position);
									aBundle.putInt("listType", 1);
									aBundle.putString("arraylist", mApp.ObjToJson(m_L_ListSearched));
									mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(), "com.quaranix.trebel.Activity_Preview",
											13, "", aBundle);
								}

								if (item.type_type == 0) {

									// Skips one row plus every local match, then one more row when
									// store songs exist. With 3 local matches, position 6 gives 6
									// - 1 - 3 = 2, then 1.
									if (m_L_ListSearched != null && m_L_ListSearched.size() > 0)
										position = position - 1 - m_L_ListSearched.size();

									if (SectionedSearchListAdapter.SearchedSongs.size() > 0)
										position = position - 1;

									g_i_position = position;
									Bundle aBundle = new Bundle();
									aBundle.putInt("position", g_i_position);
									aBundle.putInt("listType", 1);
									aBundle.putString("arraylist", mApp.ObjToJson(SectionedSearchListAdapter.SearchedSongs));
									mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(), "com.quaranix.trebel.Activity_Preview",
											13, "", aBundle);
								}

								if (item.type_type == 1) {
									// With 3 local matches, 4 store songs and albums present,
									// position 12 gives 8, then 6, then 2, then 1.
									if (m_L_ListSearched != null && m_L_ListSearched.size() > 0)
										position = position - 1 - m_L_ListSearched.size();

									// These two rows are subtracted whether or not the songs
									// section has entries.
									position = position - 1 - 1;

									if (SectionedSearchListAdapter.SearchedSongs.size() > 0)
										position = position - SectionedSearchListAdapter.SearchedSongs.size();

									if (SectionedSearchListAdapter.SearchedAlbums.size() > 0)
										position = position - 1;

									g_i_position = position;
									Bundle aBundle = new Bundle();
									aBundle.putInt("position", g_i_position);
									aBundle.putInt("listType", 2);
									aBundle.putString("arraylist", mApp.ObjToJson(SectionedSearchListAdapter.SearchedAlbums));
									mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(),
											"com.quaranix.trebel.Activity_Preview_Collection", 15, "", aBundle);
								}

								if (item.type_type == 2) {
									// Every earlier section is skipped. With 3 local matches, 4
									// songs, 5 albums and artists present, position 18 goes to 14,
									// 12, 8, 6, 1 and finally 0.
									if (m_L_ListSearched != null && m_L_ListSearched.size() > 0)
										position = position - 1 - m_L_ListSearched.size();

									position = position - 1 - 1;

									if (SectionedSearchListAdapter.SearchedSongs.size() > 0)
										position = position - SectionedSearchListAdapter.SearchedSongs.size();

									position = position - 1 - 1;

									if (SectionedSearchListAdapter.SearchedAlbums.size() > 0)
										position = position - SectionedSearchListAdapter.SearchedAlbums.size();

									if (SectionedSearchListAdapter.SearchedArtists.size() > 0)
										position = position - 1;

									mApp.for_kind_of_list = 7;
									g_i_position = position;
									Bundle aBundle = new Bundle();
									aBundle.putInt("position", g_i_position);
									aBundle.putInt("listType", 1);
									aBundle.putString("arraylist", mApp.ObjToJson(SectionedSearchListAdapter.SearchedArtists));
									mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(),
											"com.quaranix.trebel.Activity_Preview_Artist_Browse", 16, "", aBundle);
								}
							}
						}
					}
					else {
						Activity_Tab_Friend_Tab_Store.searchView.clearFocus();
						g_i_position = position;
						Bundle aBundle = new Bundle();
						aBundle.putInt("position", g_i_position);
						aBundle.putInt("listType", 4);
						// The preview gets the full row list as JSON along with the clicked
						// position.
						aBundle.putString("arraylist", mApp.ObjToJson(m_L_ListTopSongs));
						mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(), "com.quaranix.trebel.Activity_Preview",
								13, "", aBundle);
					}
					Activity_Tab_Friend_Tab_Store.onMixapanelDurationChanged();
				}
				else
					mApp.NoInternetWarning();
			}
		});

		m_LV_TopSongsGrid.setOnLoadMoreListenerGrid(new LoadMoreGridView.OnLoadMoreListenerGrid() {
			@Override
			public void onLoadMoreGrid() {
				new TopSongsChartListContinuesAsync().execute();
			}
		});
		m_LV_TopSongsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// The grid adapter is only ever built over m_L_ListTopSongs, so its position
				// indexes that list directly.
				if (Common.internetON()) {
					Activity_Tab_Friend_Tab_Store.searchView.clearFocus();

					g_i_position = position;
					Bundle aBundle = new Bundle();
					aBundle.putInt("position", g_i_position);
					aBundle.putInt("listType", 4);
					aBundle.putString("arraylist", mApp.ObjToJson(m_L_ListTopSongs));
					mApp.replaceFragment(((FragmentActivity) m_CNT_Context).getSupportFragmentManager(), "com.quaranix.trebel.Activity_Preview",
							13, "", aBundle);
					Activity_Tab_Friend_Tab_Store.onMixapanelDurationChanged();
				}
				else
					mApp.NoInternetWarning();
			}
		});
	}

	@Override
	public boolean onQueryTextChange(String newText) {

		if (Common.internetON()) {

			// Stored before the empty check, so the click handler and the store search tasks read
			// the latest text.
			m_String_SongQuery = newText;

			// do the search here
			if (m_String_SongQuery.equals("")) {
				// An empty query puts all rows back in the list, sorted by track name, with a
				// first-letter indexer. The search adapter field stays set, but the empty query
				// sends clicks to the plain branch.
				onsearchclick(Activity_Tab_Friend_Tab_Store.m_LV_Indexer);
			}
			else {
				// The song search post-increments this counter, so the first request for a new
				// query asks for page 1 and the next one for page 2.
				Activity_Tab_Friend_Tab_Store.m_int_TopSongsPageLoadNumber = 1;
				m_L_ListSearched = new ArrayList<HashMap<String, String>>();
				m_L_ListSearched.clear();
				// Matching is a case-insensitive substring test on trackName or artistName. The
				// query is trimmed after lowercasing, so " ab " matches "Cabin". Every row needs
				// both keys non-null.
				for (int i = 0; i < m_L_ListTopSongs.size(); i++) {
					String trackName = m_L_ListTopSongs.get(i).get("trackName");
					String artistName = m_L_ListTopSongs.get(i).get("artistName");

					if (trackName.toLowerCase(Locale.getDefault()).contains(m_String_SongQuery.toLowerCase(Locale.getDefault()).trim())
							|| artistName.toLowerCase(Locale.getDefault()).contains(m_String_SongQuery.toLowerCase(Locale.getDefault()).trim()))
						m_L_ListSearched.add(m_L_ListTopSongs.get(i));
				}

				m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context
						.getResources().getString(R.string.title_top_songs), m_L_ListSearched);
				m_LV_TopSongsList.setShadowVisible(false);
				m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
				m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();
				// Local results are not paged, so list paging stops until onClose adds a listener
				// again.
				m_LV_TopSongsList.setOnLoadMoreListener(null);
				// Store results from an earlier query are dropped, so the sectioned adapter and
				// the click offsets start from empty.
				SectionedSearchListAdapter.SearchedSongs.clear();
				SectionedSearchListAdapter.SearchedAlbums.clear();
				SectionedSearchListAdapter.SearchedArtists.clear();
			}
		}
		// Returning true marks the text change as handled.
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Relies on onQueryTextChange having already built m_LV_TopSongsSearchListAdapter for a
		// non-empty query.
		if (Common.internetON()) {
			mApp.customizeProgressDialog((Activity) Activity_Main.m_CNT_Context);
			m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();
			new TopSongsSearchInitAsync().execute();
		}
		// Returning false keeps the SearchView's default submit handling.
		return false;
	}

	@Override
	public boolean onClose() {
		if (Common.internetON()) {
			m_L_ListSearched = null;
			m_String_SongQuery = "";
			// The chart resumes paging after the pages of 20 that the restored list holds.
			Activity_Tab_Friend_Tab_Store.m_int_TopSongsPageLoadNumber = (m_L_ListTopSongsIndexedTmp.size() + 19) / 20;
			// Puts back the copy saved by createIndexer, which has the order from before the sort.
			// The page counter above is computed from the same copy.
			m_L_ListTopSongs.clear();
			m_L_ListTopSongs.addAll(m_L_ListTopSongsIndexedTmp);
			m_LV_TopSongsListAdapter = new LazyAdapterTopSongs_List(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources()
					.getString(R.string.title_top_songs), m_L_ListTopSongs);
			m_LV_TopSongsList.setAdapter(m_LV_TopSongsListAdapter);
			m_LV_TopSongsListAdapter.notifyDataSetChanged();
			// restore the load-more listener that was removed while searching
			m_LV_TopSongsList.setOnLoadMoreListener(null);
			m_LV_TopSongsList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					new TopSongsChartListContinuesAsync().execute();
				}
			});
			// Empties the static store lists and drops the search adapter, so clicks take the
			// plain branch again.
			SectionedSearchListAdapter.SearchedSongs.clear();
			SectionedSearchListAdapter.SearchedAlbums.clear();
			SectionedSearchListAdapter.SearchedArtists.clear();
			m_LV_TopSongsSearchListAdapter = null;
		}
		return false;
	}

	/**
	 * The dialog is dismissed later by updateUI or the error listener. The task ignores its
	 * argument and reads the page from Activity_Tab_Friend_Tab_Store.m_int_TopSongsPageLoadNumber.
	 */
	public void loadList() {
		mApp.customizeProgressDialog((Activity) Activity_Main.m_CNT_Context);
		new TopSongsChartInitAsync().execute(Activity_Tab_Store.m_int_TopSongsPageLoadNumber);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	}

	/**
	 * A null or empty chart changes nothing, but the dialog is dismissed in every case.
	 */
	private void updateUI(List<HashMap<String, String>> chart) {
		if (chart != null && chart.size() > 0) {
			// The field takes the given list itself. When it is called with m_L_ListTopSongs, the
			// reference stays the same and only the adapters are rebuilt.
			m_L_ListTopSongs = chart;
			m_LV_TopSongsListAdapter = new LazyAdapterTopSongs_List(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources()
					.getString(R.string.title_top_songs), m_L_ListTopSongs);
			LazyAdapterTopSongs_Grid m_LV_TopSongsGridAdapter = new LazyAdapterTopSongs_Grid(m_CNT_Context, m_L_ListTopSongs);
			m_LV_TopSongsList.setAdapter(m_LV_TopSongsListAdapter);
			m_LV_TopSongsGrid.setAdapter(m_LV_TopSongsGridAdapter);
			m_LV_TopSongsListAdapter.notifyDataSetChanged();
			m_LV_TopSongsGridAdapter.notifyDataSetChanged();

			// Paging for both views stops only when the row count equals
			// MediaItem.m_int_TopSongsCount exactly, for example 60 rows against a total of 60.
			if (m_L_ListTopSongs.size() == MediaItem.m_int_TopSongsCount) {
				m_LV_TopSongsList.setOnLoadMoreListener(null);
				m_LV_TopSongsGrid.setOnLoadMoreListenerGrid(null);
			}
		}
		// Close ProgressDialog
		mApp.dismissProgressDialog();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Reapplies the background and divider on each start, so the list picks up the current
		// Common.FC_BACKGROUND_COLOR.
		m_LV_TopSongsList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		int[] colors = { Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0") };
		m_LV_TopSongsList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
		m_LV_TopSongsList.setDividerHeight(1);
		m_LV_TopSongsList.invalidate();

		// Both notifications make the list rebind its rows after restyling. This step is skipped
		// until some adapter has been set.
		if (m_LV_TopSongsListAdapter != null) {
			m_LV_TopSongsListAdapter.notifyDataSetChanged();
			m_LV_TopSongsListAdapter.notifyDataSetInvalidated();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Does the same restyling as onStart and can be called any time after the initializer.
	 */
	public void UpdateColors() {
		m_LV_TopSongsList.setBackgroundColor(Common.FC_BACKGROUND_COLOR);
		int[] colors = { Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0"), Color.parseColor("#c0c0c0") };
		m_LV_TopSongsList.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
		m_LV_TopSongsList.setDividerHeight(1);
		m_LV_TopSongsList.invalidate();

		if (m_LV_TopSongsListAdapter != null) {
			m_LV_TopSongsListAdapter.notifyDataSetChanged();
			m_LV_TopSongsListAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Does nothing when offline. Online, it installs the indexer click handler first and then
	 * builds the indexer data that handler reads.
	 */
	public void onsearchclick(ListView m_LV_Indexer) {
		if (Common.internetON()) {
			Activity_Tab_Friend_Tab_Store.searchView.clearFocus();
			m_LV_Indexer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int position, long id) {
					// jump to the first track starting with the clicked letter
					for (int i = 0; i < m_L_ListTopSongs.size(); i++) {
						// The letter comes from the indexer at the clicked position. Rows were
						// sorted ignoring case, so the first match is the first row with that
						// letter, and "a" and "A" both jump to the same row.
						String starts = m_L_TopSongsListIndexer.get(position);
						String trackName = m_L_ListTopSongs.get(i).get("trackName");
						if (trackName.toLowerCase(Locale.getDefault()).startsWith(starts.toLowerCase(Locale.getDefault()))) {
							m_LV_TopSongsList.setSelection(i);
							break;
						}
					}
				}
			});
			createIndexer(m_LV_Indexer);
		}
	}

	// indexing
	private void createIndexer(ListView m_LV_Indexer) {
		// indexing is only supported for the list view
		m_ViewFlipper_TopSong.setDisplayedChild(0);
		// The copy is taken before sorting, so onClose can restore the order from before the sort.
		m_L_ListTopSongsIndexedTmp.clear();
		m_L_ListTopSongsIndexedTmp.addAll(m_L_ListTopSongs);
		// Sorting in place by trackName, ignoring case, keeps list positions in line with the
		// indexer letters.
		Collections.sort(m_L_ListTopSongs, new IgnoreCaseTopSongsComparator());
		m_LV_TopSongsListAdapter = new LazyAdapterTopSongs_List(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context.getResources().getString(
				R.string.title_top_songs), m_L_ListTopSongs);
		m_LV_TopSongsList.setAdapter(m_LV_TopSongsListAdapter);
		m_LV_TopSongsListAdapter.notifyDataSetChanged();

		m_L_TopSongsListIndexer.clear();
		for (int i = 0; i < m_L_ListTopSongs.size(); i++) {
			// The duplicate check is case-sensitive: tracks "apple", "Avocado" and "berry" add
			// "a", "A" and "b". Each trimmed trackName must be non-empty for charAt(0).
			if (!m_L_TopSongsListIndexer.contains(Character.toString(m_L_ListTopSongs.get(i).get("trackName").trim().charAt(0)))) {
				m_L_TopSongsListIndexer.add(Character.toString(m_L_ListTopSongs.get(i).get("trackName").trim().charAt(0)));

			}
		}
		// Collections.sort is stable, so letters that are equal ignoring case keep their
		// first-seen order: "a", "A", "b" in the example above.
		Collections.sort(m_L_TopSongsListIndexer, String.CASE_INSENSITIVE_ORDER);
		LazyAdapterIndexer indexerAdapter = new LazyAdapterIndexer(m_CNT_Context, m_L_TopSongsListIndexer);

		m_LV_Indexer.setAdapter(indexerAdapter);

		m_LV_Indexer.setVisibility(View.VISIBLE);
	}

	/**
	 * Requests one page of album results for the current query and appends them to
	 * SectionedSearchListAdapter.SearchedAlbums. index and top hold the scroll position from
	 * capture until reapply.
	 */
	private class NewReleasesSearchInitAsync extends AsyncTask<Void, Void, Void> {
		int index;
		int top;

		@Override
		protected Void doInBackground(Void... params) {
			// Post-increment: this request uses the current page number and leaves the next one
			// for the following request.
			String uri = Common.TrebelUrl.getSearchReleases(Activity_Tab_Friend_Tab_Store.m_int_NewReleasesPageLoadNumber++, m_String_SongQuery);
			StringRequest req = new StringRequest(uri, new Response.Listener<String>() {
				@SuppressLint("NewApi")
				@Override
				public void onResponse(String response) {
					List<HashMap<String, String>> chart = MediaItem.getCollections(response, 6);
					// A null parse result leaves the list as it is, but the dialog is still
					// dismissed.
					if (chart != null) {
						// Scroll offset is captured before setAdapter and reapplied after it, so
						// appending results does not jump the list.
						index = m_LV_TopSongsList.getFirstVisiblePosition();
						View v = m_LV_TopSongsList.getChildAt(0);
						top = (v == null) ? 0 : v.getTop();
						SectionedSearchListAdapter.SearchedAlbums.addAll(chart);
						// A new adapter is made for each page. Only the local matches go to the
						// constructor; the store results were just added to the static
						// SearchedAlbums list.
						m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context
								.getResources().getString(R.string.title_albums), m_L_ListSearched);

						m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
						m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();

						// setSelectionFromTop below runs in both cases, because only the next line
						// is under the if.
						if (m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount)
							m_LV_TopSongsList.setOnLoadMoreListener(null);
							m_LV_TopSongsList.setSelectionFromTop(index, top);

					}
					// Close ProgressDialog
					mApp.dismissProgressDialog();
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Close ProgressDialog
					mApp.dismissProgressDialog();
					// On any Volley failure nothing is appended; the dialog is dismissed and the
					// error is shown.
					mApp.NoInternetError(m_CNT_Context);

				}
			});
			// Adding to the shared queue returns at once; the result arrives later through the
			// listeners above.
			Common.mRequestQueue.add(req);
			return null;
		}

	}

	/**
	 * Follows the same flow as the album search, but for artists: one page from getSearchArtist,
	 * appended to SearchedArtists, under the artists title.
	 */
	private class ArtistsSearchInitAsync extends AsyncTask<Void, Void, Void> {
		int index;
		int top;

		@Override
		protected Void doInBackground(Void... params) {
			String uri = Common.TrebelUrl.getSearchArtist(Activity_Tab_Friend_Tab_Store.m_int_ArtistPageLoadNumber++, m_String_SongQuery);
			StringRequest req = new StringRequest(uri, new Response.Listener<String>() {
				@SuppressLint("NewApi")
				@Override
				public void onResponse(String response) {
					List<HashMap<String, String>> chart = MediaItem.getArtists(response);
					if (chart != null) {

						index = m_LV_TopSongsList.getFirstVisiblePosition();
						View v = m_LV_TopSongsList.getChildAt(0);
						top = (v == null) ? 0 : v.getTop();

						SectionedSearchListAdapter.SearchedArtists.addAll(chart);

						m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context
								.getResources().getString(R.string.title_artists), m_L_ListSearched);

						m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
						m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();

						if (m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount)
							m_LV_TopSongsList.setOnLoadMoreListener(null);
							m_LV_TopSongsList.setSelectionFromTop(index, top);

					}
					// Close ProgressDialog
					mApp.dismissProgressDialog();
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Close ProgressDialog
					mApp.dismissProgressDialog();
					mApp.NoInternetError(m_CNT_Context);
				}
			});
			Common.mRequestQueue.add(req);
			return null;
		}

	}

	@SuppressWarnings("unchecked")
	private class TopSongsSearchInitAsync extends AsyncTask<Void, Void, Void> {
		int index;
		int top;

		@Override
		protected Void doInBackground(Void... params) {
			// Get Track JSON

			String uri = Common.TrebelUrl.getSearchSongs(Activity_Tab_Friend_Tab_Store.m_int_TopSongsPageLoadNumber++, m_String_SongQuery);
			StringRequest req = new StringRequest(uri, new Response.Listener<String>() {
				@SuppressLint("NewApi")
				@Override
				public void onResponse(String response) {
					List<HashMap<String, String>> chart = MediaItem.getTracks(response, 6);
					if (chart != null) {
						index = m_LV_TopSongsList.getFirstVisiblePosition();
						View v = m_LV_TopSongsList.getChildAt(0);
						top = (v == null) ? 0 : v.getTop();
						SectionedSearchListAdapter.SearchedSongs.addAll(chart);
						m_LV_TopSongsSearchListAdapter = new SectionedSearchListAdapter(m_CNT_Context, R.layout.topic_row_list, 0, true, m_CNT_Context
								.getResources().getString(R.string.title_songs), m_L_ListSearched);
						m_LV_TopSongsList.setAdapter(m_LV_TopSongsSearchListAdapter);
						m_LV_TopSongsSearchListAdapter.notifyDataSetChanged();

						// Here the braces limit the if to removing the listener, and the scroll
						// restore runs every time.
						if (m_L_ListSearched.size() >= MediaItem.m_int_SearchSongsCount) {
							m_LV_TopSongsList.setOnLoadMoreListener(null);
						}
							m_LV_TopSongsList.setSelectionFromTop(index, top);

					}
					// Close ProgressDialog
					mApp.dismissProgressDialog();
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Close ProgressDialog
					mApp.dismissProgressDialog();
					mApp.NoInternetError(m_CNT_Context);
				}
			});
			Common.mRequestQueue.add(req);
			return null;
		}
	}

	/**
	 * Orders rows by trackName, ignoring case. Both rows need a non-null trackName.
	 */
	class IgnoreCaseTopSongsComparator implements Comparator<HashMap<String, String>> {
		@Override
		public int compare(HashMap<String, String> strA, HashMap<String, String> strB) {
			return strA.get("trackName").compareToIgnoreCase(strB.get("trackName"));
		}
	}

	/**
	 * Appends the next page of rows. doInBackground does nothing, so the request is built in
	 * onPostExecute on the main thread.
	 */
	private class TopSongsChartListContinuesAsync extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Pre-increment: after onClose restores 40 rows, the counter is 2 and this request
			// asks for page 3.
			String uri = Common.TrebelUrl.getFriendTopSongs(m_ST_PlaylistId, ++Activity_Tab_Friend_Tab_Store.m_int_TopSongsPageLoadNumber);
			StringRequest req = new StringRequest(uri, new Response.Listener<String>() {
				@SuppressLint("NewApi")
				@Override
				public void onResponse(String response) {
					// Scroll positions of both views are read before updateUI replaces their
					// adapters, then reapplied after it.
					int index_list = m_LV_TopSongsList.getFirstVisiblePosition();
					int index_grid = m_LV_TopSongsGrid.getFirstVisiblePosition();
					int i = 0;
					View v_list = m_LV_TopSongsList.getChildAt(0);
					i = (v_list == null) ? 0 : v_list.getTop();
					List<HashMap<String, String>> result = MediaItem.getTracks(response, 6);
					// Rows are appended in place, so updateUI keeps the same list and rebuilds
					// both adapters over it.
					m_L_ListTopSongs.addAll(result);

					updateUI(m_L_ListTopSongs);
					m_LV_TopSongsList.onLoadMoreComplete();
					m_LV_TopSongsGrid.onLoadMoreGridComplete();

						m_LV_TopSongsList.setSelectionFromTop(index_list, i);
					m_LV_TopSongsGrid.setSelection(index_grid);

					if (m_L_ListTopSongs.size() == MediaItem.m_int_TopSongsCount) {
						m_LV_TopSongsList.setOnLoadMoreListener(null);
						m_LV_TopSongsGrid.setOnLoadMoreListenerGrid(null);
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Close ProgressDialog
					mApp.dismissProgressDialog();
					mApp.NoInternetError(m_CNT_Context);
					// Both views are told the load has finished on failure too, as on success and
					// on cancel.
					m_LV_TopSongsList.onLoadMoreComplete();
					m_LV_TopSongsGrid.onLoadMoreGridComplete();
				}
			});
			Common.mRequestQueue.add(req);
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// AsyncTask calls onCancelled instead of onPostExecute, so a cancelled task sends no
			// request and only ends the load state.
			m_LV_TopSongsList.onLoadMoreComplete();
			m_LV_TopSongsGrid.onLoadMoreGridComplete();
		}
	}

	@SuppressWarnings("unchecked")
	private class TopSongsChartInitAsync extends AsyncTask<Integer, Void, List<HashMap<String, String>>> {
		@Override
		protected List<HashMap<String, String>> doInBackground(Integer... params) {
			return null;
		}

		@Override
		protected void onPostExecute(List<HashMap<String, String>> chart) {
			super.onPostExecute(chart);
			// Uses the counter without changing it, so the continue task's pre-increment fetches
			// the page after this one.
			String uri = Common.TrebelUrl.getFriendTopSongs(m_ST_PlaylistId,
					Activity_Tab_Friend_Tab_Store.m_int_TopSongsPageLoadNumber);
			StringRequest req = new StringRequest(uri, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					List<HashMap<String, String>> result = MediaItem.getTracks(response, 6);
					// updateUI makes this parsed list the new m_L_ListTopSongs and dismisses the
					// dialog shown by loadList.
					updateUI(result);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Close ProgressDialog
					mApp.dismissProgressDialog();
					// On failure no rows change; the dialog is dismissed and the error is shown.
					mApp.NoInternetError(m_CNT_Context);
				}
			});
			Common.mRequestQueue.add(req);
		}
	}
}
