/*
 * Robolectric tests that log in, open a genre's or an artist's release page (screen 16) from Get
 * Music's picker or its in-store search, and check the releases loaded into
 * Activity_Preview_Artist_Browse's static BrowserNewReleasesView entries. The helpers until,
 * logIn, openSearch, tapRow, loadMore and tile come from the static import of
 * Activity_Tab_StoreTest. The static helper releases waits for an entry's list, and shown reads
 * the picker button's text.
 */
package com.quaranix.trebel;

import static com.quaranix.trebel.Activity_Tab_StoreTest.*;
import static org.junit.Assert.*;

import android.widget.AbsListView;
import android.widget.TextView;

import com.quaranix.trebel.utils.listadapters.SectionedSearchListAdapter;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** A genre's and an artist's releases, one page each, opened from Get Music. */
@RunWith(RobolectricTestRunner.class)
public class Activity_Preview_Artist_BrowseTest {

	@Before
	public void newStore() {
		// Reuses the store test's reset, so each test starts on page 1 of every chart.
		new Activity_Tab_StoreTest().newStore();
	}

	/** The releases shown for the picker's entry at a_i_Entry, once loaded. */
	static List<HashMap<String, String>> releases(AppRunner a_App, int a_i_Entry, int a_i_Count) {
		// Polls every 200 ms for at most 30 s until screen 16 is on top of
		// Common.iCurrentActivity, an entry exists at a_i_Entry and its list holds at least
		// a_i_Count releases; with >= a list that later grows still passes here.
		until(a_App, () -> Common.iCurrentActivity.peek() == 16 && Activity_Preview_Artist_Browse.BrowserNewReleasesView.size() > a_i_Entry
				&& Activity_Preview_Artist_Browse.BrowserNewReleasesView.get(a_i_Entry).m_L_ListNewReleases.size() >= a_i_Count);
		// The extra 500 ms lets late answers land, so a release appended twice shows up in the
		// returned size.
		a_App.settle(500);
		return Activity_Preview_Artist_Browse.BrowserNewReleasesView.get(a_i_Entry).m_L_ListNewReleases;
	}

	static String shown(AppRunner a_App) {
		return ((TextView) a_App.find("id:buttonName")).getText().toString();
	}

	@Test
	public void aGenresReleasesAndAnotherGenrePickedFromNext() {
		AppRunner l_App = logIn("ann@example.com", "annpass1").tap("id:buttonName").tap("Genres");
		await(l_App, "POP").tap("POP");
		// newest first
		List<HashMap<String, String>> l_L_Pop = releases(l_App, 0, 3);
		assertEquals("POP", shown(l_App));
		assertEquals(3, l_L_Pop.size());
		assertEquals("Signal Fires", l_L_Pop.get(0).get("collectionName"));
		assertEquals("Night Market", l_L_Pop.get(2).get("collectionName"));

		// ROCK, picked from this page's own picker, is read as entry 1.
		l_App.tap("id:buttonName").tap("ROCK");
		assertEquals("Low Tide", releases(l_App, 1, 1).get(0).get("collectionName"));
		assertEquals("ROCK", shown(l_App));
	}

	@Test
	public void anArtistsReleasesFromTheSearchAndAnotherPickedFromNext() {
		AppRunner l_App = openSearch(logIn("ann@example.com", "annpass1"));
		Activity_Tab_Store.searchView.setQuery("the", true);
		until(l_App, () -> SectionedSearchListAdapter.SearchedArtists.size() == 2);
		// rows: Songs, 2 songs, more; Albums, more; Artists, The Paper Lanterns, The Hollow Pines, more
		tapRow(l_App, (AbsListView) Activity_Tab_Store.flippy_song.findViewById(R.id.list_top_songs), 8);
		// The Hollow Pines, second of the searched artists, is entry 1 and The Paper Lanterns
		// entry 0.
		List<HashMap<String, String>> l_L_Pines = releases(l_App, 1, 16);
		assertEquals("The Hollow Pines", shown(l_App));
		assertEquals("Quartz River", l_L_Pines.get(0).get("collectionName"));

		l_App.tap("id:buttonName").tap("The Paper Lanterns");
		assertEquals("Night Market", releases(l_App, 0, 1).get(0).get("collectionName"));
		// back to the first: its releases once, not twice
		l_App.tap("id:buttonName").tap("The Hollow Pines");
		// The wait needs at least 16, so an exact 16 proves reopening appended nothing.
		assertEquals(16, releases(l_App, 1, 16).size());
	}

	@Test
	public void anArtistsNextPageIsAddedOnce() throws Exception {
		AppRunner l_App = openSearch(logIn("ann@example.com", "annpass1"));
		// five older releases of The Hollow Pines in the stand-in's catalogue: 21, a second page of one
		Field l_F = StubServer.class.getDeclaredField("m_JO_Catalogue");
		l_F.setAccessible(true);
		JSONArray l_JA_Releases = ((JSONObject) l_F.get(AppRunner.g_Server)).getJSONArray("releases");
		// Each release is for artist 406 and dated 1990-01-01 to 1990-01-05, older than the rest,
		// so they sort last; 16 + 5 = 21.
		for (int i = 1; i <= 5; i++)
			l_JA_Releases.put(new JSONObject().put("releaseId", "39" + i).put("releaseTitle", "Demo " + i).put("artistId", "406").put("releaseDate", "1990-01-0" + i + "T00:00:00")
					.put("releaseGenres", "Folk").put("releaseLicensor", "Pine Cone Music").put("releasePrice", "0.99").put("themeColors", ""));
		Activity_Tab_Store.searchView.setQuery("the", true);
		until(l_App, () -> SectionedSearchListAdapter.SearchedArtists.size() == 2);
		tapRow(l_App, (AbsListView) Activity_Tab_Store.flippy_song.findViewById(R.id.list_top_songs), 8);
		assertEquals(20, releases(l_App, 1, 20).size());
		loadMore(l_App, Activity_Preview_Artist_Browse.flippy_albums.get(1), 21);
		// One more step, so that a second answer for the same page would already be appended
		// before the count is checked.
		l_App.settle(AppRunner.STEP);
		assertEquals(21, Activity_Preview_Artist_Browse.BrowserNewReleasesView.get(1).m_L_ListNewReleases.size());
		// Newest first puts Demo 1, dated 1990-01-01, last, at index 20.
		assertEquals("Demo 1", tile(Activity_Preview_Artist_Browse.flippy_albums.get(1), 20, "collectionName"));
	}
}
