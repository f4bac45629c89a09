/*
 * Robolectric tests of Activity_Search, opened from the side menu, against the test server's
 * catalogue. Before each test Ann's log-in is written into Common.mSharedPreferences, so the
 * launch goes straight to Get Music, and the test then waits out its progress dialog. The helpers
 * drive the static searchView and read the static SectionedSearchListAdapter, whose items carry a
 * kind (ITEM, SECTION_FOOTER) and a section type_type of 0–2. The tests cover the results of each
 * section, paging through footer rows, opening a result, suggestions, an empty query, and the
 * coins that banner loads and taps add to Common.g_i_coins_spend.
 */
package com.quaranix.trebel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quaranix.trebel.utils.listadapters.SearchItem;
import com.quaranix.trebel.utils.listadapters.SectionedSearchListAdapter;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Search (menu screen 0) against the stand-in server's catalogue, opened from the side menu after Ann's log-in. */
@RunWith(RobolectricTestRunner.class)
public class Activity_SearchTest {

	/**
	 * Indexed by section: 0 songs by trackName, 1 albums by collectionName, 2 artists by
	 * artistName; shown, tapRow and the screen-opening test all rely on this order.
	 */
	private static final String[] NAMES = { "trackName", "collectionName", "artistName" };
	private AppRunner m_App;

	@Before
	public void start() {
		// Ann's log-in as the login screen stores it
		Common.mSharedPreferences.edit().putString("LoggedIn", "1").putString("TrebelKey", "k1001ann").putString("TrebelSecret", "s1001ann")
				.putString("userID", "1001").putString("email", "ann@example.com").commit();
		m_App = new AppRunner().launch();
		// Get Music opens first; the menu is used once its chart is in
		for (int i = 0; i < 50 && Common.g_ProgressDialog != null && Common.g_ProgressDialog.isShowing(); i++)
			m_App.settle(200);
	}

	private void openSearch() {
		// Navigate up opens the side menu, whose Search entry opens the screen.
		m_App.tap("Navigate up").tap("Search");
	}

	private void search(String a_ST_Query) {
		// true submits, so the search runs; one step lets its answer arrive.
		Activity_Search.searchView.setQuery(a_ST_Query, true);
		m_App.settle(AppRunner.STEP);
	}

	/** Types into the search field a letter at a time, as the keyboard does. */
	private void type(String a_ST_Text) {
		for (int i = 1; i <= a_ST_Text.length(); i++) {
			// false only edits the text without submitting; "li" sets "l", then "li", 300 ms
			// apart, so each prefix can ask for suggestions.
			Activity_Search.searchView.setQuery(a_ST_Text.substring(0, i), false);
			m_App.settle(300);
		}
	}

	/** The names the results list shows in a section: 0 songs, 1 albums, 2 artists. */
	private static List<String> shown(int a_i_Section) {
		List<String> l_L = new ArrayList<String>();
		SectionedSearchListAdapter l_A = Activity_Search.m_LV_TopSongsSearchListAdapter;
		// Headers and footers are skipped, and rows keep the list's order.
		for (int i = 0; i < l_A.getCount(); i++)
			if (l_A.getItem(i).type == SearchItem.ITEM && l_A.getItem(i).type_type == a_i_Section)
				l_L.add(l_A.getItem(i).chartItem.get(NAMES[a_i_Section]));
		return l_L;
	}

	/** Taps the row of a section that names a_ST_Name, or with null its 'continue search in store' row. */
	private void tapRow(int a_i_Section, String a_ST_Name) {
		SectionedSearchListAdapter l_A = Activity_Search.m_LV_TopSongsSearchListAdapter;
		for (int i = 0; i < l_A.getCount(); i++) {
			SearchItem l_SI = l_A.getItem(i);
			// A null name matches the section's footer, a name the first ITEM row of that section
			// with that value.
			if (l_SI.type_type == a_i_Section && (a_ST_Name == null ? l_SI.type == SearchItem.SECTION_FOOTER
					: l_SI.type == SearchItem.ITEM && l_SI.chartItem.get(NAMES[a_i_Section]).equals(a_ST_Name))) {
				// The click goes by list position i, with no view and i as the id.
				Activity_Search.m_LV_TopSongsList.performItemClick(null, i, i);
				m_App.settle(AppRunner.STEP);
				return;
			}
		}
		// No matching row fails the test.
		throw new AssertionError("no row " + a_ST_Name);
	}

	@Test
	public void searchShowsTheMatchingSongsAlbumsAndArtists() {
		openSearch();
		search("North");
		// "North" matches two songs, one album and one artist, each listed under its own section.
		assertEquals(Arrays.asList("Northside Anthem", "Northern Midnight"), shown(0));
		assertEquals(Arrays.asList("North of Midnight"), shown(1));
		assertEquals(Arrays.asList("DJ Northside"), shown(2));
		assertTrue(m_App.text().contains("Northside Anthem"));
	}

	@Test
	public void continueInStoreLoadsMoreOfItsSection() {
		openSearch();
		search("ig");
		// "ig" lists two albums before more is asked for.
		assertEquals(2, shown(1).size());
		tapRow(1, null);
		// The footer tap grows only the albums to three; the songs stay at two.
		assertEquals(Arrays.asList("Night Market", "North of Midnight", "Signal Fires"), shown(1));
		assertEquals(2, shown(0).size());
	}

	@Test
	public void aResultOpensItsScreen() throws Exception {
		openSearch();
		// The screen class names and screen numbers are indexed by section, like NAMES.
		String[] l_ST_Screens = { "Activity_Preview", "Activity_Preview_Collection", "Activity_Preview_Artist_Browse" };
		int[] l_i_Ids = { 13, 15, 16 };
		for (int k = 0; k < 3; k++) {
			// the last one shown, so that the rows before it count in its position
			search("o");
			List<String> l_L_Shown = shown(k);
			String l_ST_Name = l_L_Shown.get(l_L_Shown.size() - 1);
			tapRow(k, l_ST_Name);
			Fragment l_F_Top = ((FragmentActivity) m_App.m_Activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
			assertEquals(l_ST_Screens[k], l_F_Top.getClass().getSimpleName());
			assertEquals(l_i_Ids[k], (int) Common.iCurrentActivity.peek());
			Bundle l_B = l_F_Top.getArguments();
			// The opened screen receives the section's rows as a JSON string and an index into
			// them; the name found at that index must be the one tapped.
			assertEquals(l_ST_Name, new JSONArray(l_B.getString("arraylist")).getJSONObject(l_B.getInt("position")).getString(NAMES[k]));
			m_App.back();
		}
	}

	@Test
	public void typingOffersSuggestionsAndOneRunsItsSearch() {
		openSearch();
		type("li");
		// the rows of the field's drop-down, which the test's window does not show
		AutoCompleteTextView l_ACTV = (AutoCompleteTextView) Activity_Search.searchView.findViewById(m_App.m_Activity.getResources().getIdentifier("android:id/search_src_text", null, null));
		ListAdapter l_A = l_ACTV.getAdapter();
		List<String> l_L = new ArrayList<String>();
		for (int i = 0; i < l_A.getCount(); i++)
			l_L.add(((TextView) l_A.getView(i, null, Activity_Search.m_LV_TopSongsList)).getText().toString());
		assertEquals(Arrays.asList("Linen Days", "Lantern Light", "Harbor Lights", "Orchard Lights"), l_L);
		// a tap on the third row
		l_ACTV.getOnItemClickListener().onItemClick(null, null, 2, 2);
		m_App.settle(AppRunner.STEP);
		// The suggestion replaces the query text and its search runs, leaving one song.
		assertEquals("Harbor Lights", Activity_Search.searchView.getQuery().toString());
		assertEquals(Arrays.asList("Harbor Lights"), shown(0));
	}

	@Test
	public void anEmptyQueryClearsTheResultsAndBringsBackTheLargeAd() {
		openSearch();
		search("North");
		// Clearing the text without a submit is enough to empty the results.
		Activity_Search.searchView.setQuery("", false);
		m_App.settle(AppRunner.STEP);
		assertEquals(0, shown(0).size() + shown(1).size() + shown(2).size());
		assertEquals(View.INVISIBLE, Activity_Search.flippy.getVisibility());
		assertEquals(View.VISIBLE, Activity_Search.largeAdv.getVisibility());
		// The large area holds adViewLarge as its first child.
		assertSame(Activity_Search.adViewLarge, Activity_Search.largeAdv.getChildAt(0));
		assertEquals(View.GONE, Activity_Search.smallAdv.getVisibility());
		// submitting nothing searches nothing
		search("");
		// An empty submit sends no request, so no loading text appears.
		assertFalse(m_App.text().contains(m_App.m_Activity.getString(R.string.loading)));
		assertEquals(View.INVISIBLE, Activity_Search.flippy.getVisibility());
	}

	@Test
	public void moreOfAQueryEditedFromAnotherStartsAtItsFirstPage() {
		openSearch();
		search("light");
		tapRow(0, null);
		// More on "light" grows its songs to three.
		assertEquals(3, shown(0).size());
		// typed over, so the text is never empty
		type("or");
		search("or");
		tapRow(0, null);
		// Typing "or" and asking for more gives five songs, so the count does not carry over from
		// "light".
		assertEquals(5, shown(0).size());
	}

	@Test
	public void tappingTheSmallAdPaysItsCoins() {
		openSearch();
		search("North");
		int l_i_Coins = Common.g_i_coins_spend;
		m_App.tap("Ad");
		// A tap adds g_dollarInCoins × g_clickToWebCost, cast to int.
		assertEquals(l_i_Coins + (int) (Common.g_dollarInCoins * Common.g_clickToWebCost), Common.g_i_coins_spend);
	}

	@Test
	public void loadedBannersPayTheirCoinsWhileNoCoinDialogShows() {
		int l_i_Coins = Common.g_i_coins_spend;
		openSearch();
		assertSame(Activity_Search.adViewLarge, Activity_Search.largeAdv.getChildAt(0));
		// the large banner loads as the screen opens and again from its refresh, the small one once
		assertEquals(l_i_Coins + 2 * (int) (Common.g_dollarInCoins * Common.g_bannerLargeCost) + (int) (Common.g_dollarInCoins * Common.g_bannerSmallCost),
				Common.g_i_coins_spend);
	}

	@Test
	public void offlineTheSmallBannerIsTheKeptOneAndPaysItsCoins() {
		openSearch();
		// A null active network puts the app offline before the search.
		Shadows.shadowOf((ConnectivityManager) m_App.m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int l_i_Coins = Common.g_i_coins_spend;
		search("North");
		// the banner downloaded for offline use at the main screen's start
		View l_V_Banner = Activity_Search.adView.getChildAt(Activity_Search.adView.getChildCount() - 1);
		assertTrue(((BitmapDrawable) ((ImageView) l_V_Banner).getDrawable()).getBitmap() != null);
		// Offline, the kept banner still pays one small load.
		assertEquals(l_i_Coins + (int) (Common.g_dollarInCoins * Common.g_bannerSmallCost), Common.g_i_coins_spend);
	}
}
