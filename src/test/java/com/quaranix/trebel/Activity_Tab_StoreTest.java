package com.quaranix.trebel;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import android.support.v7.widget.Toolbar;

import com.quaranix.trebel.utils.database.DBAccessHelper;
import com.quaranix.trebel.utils.listadapters.SearchItem;
import com.quaranix.trebel.utils.listadapters.SectionedSearchListAdapter;
import com.quaranix.trebel.utils.player.Services.AudioPlaybackService;
import com.quaranix.trebel.utils.player.Services.PlaybackKickstarter;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Get Music's jobs, from the log-in through the store's pages, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class Activity_Tab_StoreTest {

	/** The store keeps its page and page counters in statics, which outlive a test's app. */
	@Before
	public void newStore() {
		Activity_Tab_Store.screen_switcher = 0;
		Activity_Tab_Store.m_int_TopSongsPageLoadNumber = Activity_Tab_Store.m_int_TopAlbumsPageLoadNumber = Activity_Tab_Store.m_int_NewReleasesPageLoadNumber = 1;
		Activity_Tab_Store.m_int_ArtistPageLoadNumber = Activity_Tab_Store.m_int_TopDownloadsPageLoadNumber = Activity_Tab_Store.m_int_TopPlaysPageLoadNumber = 1;
	}

	static boolean shows(AppRunner a_App, String a_ST_Target) {
		try {
			a_App.find(a_ST_Target);
			return true;
		} catch (AssertionError e) {
			return false;
		}
	}

	/** Lets the app run until the condition holds (its requests answered), at most 30 s. */
	static AppRunner until(AppRunner a_App, BooleanSupplier a_BS_Done) {
		for (long l_l_End = System.currentTimeMillis() + 30000; !a_BS_Done.getAsBoolean(); a_App.settle(200))
			if (System.currentTimeMillis() > l_l_End)
				throw new AssertionError("timed out on\n" + a_App.text());
		return a_App;
	}

	static AppRunner await(AppRunner a_App, String a_ST_Target) {
		return until(a_App, () -> shows(a_App, a_ST_Target));
	}

	/** Logs in through the launcher's screens and waits for Get Music's first page, under the dialogs it may open. */
	static AppRunner logIn(String a_ST_Email, String a_ST_Password) {
		return storeOpened(new AppRunner().launch().tap("Sign up with Email").tap("I already have an account").type("id:editTextEmail", a_ST_Email)
				.type("id:editTextPassword", a_ST_Password).tap("Log In"));
	}

	/** A new Get Music once its first page is in. */
	static AppRunner storeOpened(AppRunner a_App) {
		return until(a_App, () -> Activity_Tab_Store.flippy_song != null && Activity_Tab_Store.flippy_song.getContext() == a_App.m_Activity && tiles(Activity_Tab_Store.flippy_song).getCount() > 0
				&& !shows(a_App, "Loading…"));
	}

	/** Declines a promo-code request and takes a new user's bonus. */
	static AppRunner closeDialogs(AppRunner a_App) {
		if (shows(a_App, "Promo code"))
			a_App.tap("Cancel");
		return shows(a_App, "Welcome bonus") ? a_App.tap("OK") : a_App;
	}

	/** A top-level screen from the side menu. */
	static AppRunner openFromMenu(AppRunner a_App, String a_ST_Screen) {
		return a_App.tap("Navigate up").tap(a_ST_Screen);
	}

	/** The tiles of one page of the store's flipper (0 Top Songs ... 5 Top Plays). */
	static AbsListView tiles(ViewFlipper a_VF_Page) {
		return (AbsListView) a_VF_Page.findViewById(R.id.grid_top_songs);
	}

	@SuppressWarnings("unchecked")
	static String tile(ViewFlipper a_VF_Page, int a_i_Position, String a_ST_Key) {
		return ((HashMap<String, String>) tiles(a_VF_Page).getItemAtPosition(a_i_Position)).get(a_ST_Key);
	}

	/** Scrolls to the last tile, which asks for the next page. */
	static void loadMore(AppRunner a_App, ViewFlipper a_VF_Page, int a_i_Expected) {
		tiles(a_VF_Page).setSelection(tiles(a_VF_Page).getCount() - 1);
		until(a_App, () -> tiles(a_VF_Page).getCount() == a_i_Expected);
	}

	/** Taps a list's row by its position, scrolled into view. */
	static AppRunner tapRow(AppRunner a_App, AbsListView a_LV_List, int a_i_Position) {
		a_LV_List.setSelection(a_i_Position);
		a_App.settle(300);
		a_LV_List.performItemClick(a_LV_List.getChildAt(a_i_Position - a_LV_List.getFirstVisiblePosition()), a_i_Position, 0);
		return a_App.settle(AppRunner.STEP);
	}

	/** Taps the store's search icon, which shows the list, by name, beside its letter index. */
	static AppRunner openSearch(AppRunner a_App) {
		a_App.m_Activity.findViewById(Resources.getSystem().getIdentifier("search_button", "id", "android")).performClick();
		return a_App.settle(AppRunner.STEP);
	}

	@Test
	public void chartPagesComeThroughTheNextPickerAndLoadMore() {
		AppRunner l_App = logIn("ann@example.com", "annpass1");
		assertEquals(1, (int) Common.iCurrentActivity.peek());
		// most played first, 20 a page; the last tile asks for the other 8
		assertEquals("Northside Anthem", tile(Activity_Tab_Store.flippy_song, 0, "trackName"));
		assertEquals("Glass Heart", tile(Activity_Tab_Store.flippy_song, 1, "trackName"));
		assertEquals(20, tiles(Activity_Tab_Store.flippy_song).getCount());
		loadMore(l_App, Activity_Tab_Store.flippy_song, 28);

		l_App.tap("id:buttonName").tap("Top Albums");
		until(l_App, () -> tiles(Activity_Tab_Store.flippy_albums).getCount() == 20);
		assertEquals("North of Midnight", tile(Activity_Tab_Store.flippy_albums, 0, "collectionName"));
		loadMore(l_App, Activity_Tab_Store.flippy_albums, 21);

		l_App.tap("id:buttonName").tap("New Releases");
		until(l_App, () -> tiles(Activity_Tab_Store.flippy_releases).getCount() == 20);
		assertEquals("Signal Fires", tile(Activity_Tab_Store.flippy_releases, 0, "collectionName"));
		assertEquals("North of Midnight", tile(Activity_Tab_Store.flippy_releases, 1, "collectionName"));

		l_App.tap("id:buttonName").tap("Genres");
		until(l_App, () -> tiles(Activity_Tab_Store.flippy_playlists).getCount() == 5);
		assertEquals("POP", tile(Activity_Tab_Store.flippy_playlists, 0, "collectionName"));
		assertEquals("Genres", ((TextView) l_App.find("id:buttonName")).getText().toString());
	}

	@Test
	public void campusPagesRankWhatTheUsersCampusPlayedAndDownloaded() {
		AppRunner l_App = logIn("ann@example.com", "annpass1");
		openFromMenu(l_App, "Invite");
		openFromMenu(l_App, "Get Music");
		storeOpened(l_App).tap("id:buttonName").tap("Top Plays - UCLA");
		until(l_App, () -> tiles(Activity_Tab_Store.flippy_topplays).getCount() > 0);
		// Ann's plays of Paper Moon, Harbor Lights and Glass Heart: 6, 4 and 2
		String l_ST_Text = l_App.text();
		assertEquals("Paper Moon", tile(Activity_Tab_Store.flippy_topplays, 0, "trackName"));
		assertTrue(l_ST_Text.indexOf("Harbor Lights") < l_ST_Text.indexOf("Glass Heart"));

		l_App.tap("id:buttonName").tap("Top Downloads - UCLA");
		until(l_App, () -> tiles(Activity_Tab_Store.flippy_topdownloads).getCount() > 0);
		l_ST_Text = l_App.text();
		assertTrue(l_ST_Text.contains("Paper Moon") && l_ST_Text.contains("Glass Heart") && !l_ST_Text.contains("Northside Anthem"));
	}

	@Test
	public void withoutACampusThePickerHasFourPages() {
		AppRunner l_App = closeDialogs(logIn("cara@example.com", "carapass3")).tap("id:buttonName");
		assertTrue(shows(l_App, "Genres"));
		assertFalse(l_App.text().contains("Top Plays"));
		assertEquals(4, ((ViewGroup) Activity_Tab_Store.flippy_song.getParent()).getChildCount());
	}

	@Test
	public void listAndTileViewsToggleAndStay() {
		AppRunner l_App = logIn("ann@example.com", "annpass1");
		assertEquals(1, Activity_Tab_Store.flippy_song.getDisplayedChild());
		// a tile's art comes from the server through Glide
		until(l_App, () -> ((ImageView) tiles(Activity_Tab_Store.flippy_song).getChildAt(0).findViewById(R.id.image_imageview)).getDrawable() != null);
		l_App.tap("id:buttonL");
		// child 0 is the list
		assertEquals(0, Activity_Tab_Store.flippy_song.getDisplayedChild());
		// the rows tint their Menu buttons; the action bar's Menu keeps its own look
		assertNull(((Toolbar) l_App.m_Activity.findViewById(R.id.action_bar)).getNavigationIcon().getColorFilter());
		assertTrue(Common.mSharedPreferences.getBoolean("TileViewMode", false));
		assertTrue(shows(l_App, "Northside Anthem"));
		l_App.tap("id:buttonName").tap("Top Albums");
		assertEquals(0, Activity_Tab_Store.flippy_albums.getDisplayedChild());
		l_App.tap("id:buttonL");
		assertEquals(1, Activity_Tab_Store.flippy_albums.getDisplayedChild());
	}

	@Test
	public void theIndexJumpsToTheFirstSongOfALetter() {
		AppRunner l_App = logIn("ann@example.com", "annpass1");
		AbsListView l_LV_Songs = (AbsListView) Activity_Tab_Store.flippy_song.findViewById(R.id.list_top_songs);
		openSearch(l_App);
		// the list, by name, beside its letters
		assertEquals(0, Activity_Tab_Store.flippy_song.getDisplayedChild());
		assertTrue(l_App.text().contains("A\nB\nC\n"));
		l_App.tap("G");
		assertEquals("Glass Heart", ((SearchItem) l_LV_Songs.getItemAtPosition(l_LV_Songs.getFirstVisiblePosition())).getMyItem().get("trackName"));
		// a letter near the page's end (O) shows the page's last row, which asks for no next page in chart order
		tapRow(l_App, Activity_Tab_Store.m_LV_Indexer, 11).settle(1000);
		assertTrue(l_App.text(), l_App.text().contains("Open Window\nMira Vale\nOrchard Lights\n"));
		assertEquals(20, l_LV_Songs.getCount() - ((ListView) l_LV_Songs).getFooterViewsCount());

		// Top Albums' index likewise: its last letter (S) shows its own album, with no next page mixed in
		l_App.tap("id:android:search_close_btn").tap("id:buttonName").tap("Top Albums");
		until(l_App, () -> tiles(Activity_Tab_Store.flippy_albums).getCount() == 20);
		ListView l_LV_Albums = (ListView) Activity_Tab_Store.flippy_albums.findViewById(R.id.list_top_songs);
		openSearch(l_App);
		tapRow(l_App, Activity_Tab_Store.m_LV_Indexer, Activity_Tab_Store.m_LV_Indexer.getCount() - 1).settle(1000);
		assertTrue(l_App.text(), l_App.text().contains("Signal Fires"));
		assertEquals(20, l_LV_Albums.getCount() - l_LV_Albums.getFooterViewsCount());
	}

	@Test
	public void inStoreSearchShowsSongsAlbumsArtistsAndPagesOnInTheStore() {
		AppRunner l_App = logIn("ann@example.com", "annpass1");
		AbsListView l_LV_Songs = (AbsListView) Activity_Tab_Store.flippy_song.findViewById(R.id.list_top_songs);
		openSearch(l_App);
		Activity_Tab_Store.searchView.setQuery("e", true);
		until(l_App, () -> SectionedSearchListAdapter.SearchedArtists.size() == 2);
		// two of each: the Songs header, 2 songs, its store row, then the albums' header
		assertEquals(2, SectionedSearchListAdapter.SearchedSongs.size());
		assertEquals(2, SectionedSearchListAdapter.SearchedAlbums.size());
		assertTrue(l_App.text(), l_App.text().contains("Songs\nNorthside Anthem\n"));

		// the store row pages through the songs: 20, then the other 3
		tapRow(l_App, l_LV_Songs, 3);
		until(l_App, () -> SectionedSearchListAdapter.SearchedSongs.size() == 20);
		tapRow(l_App, l_LV_Songs, 21);
		until(l_App, () -> SectionedSearchListAdapter.SearchedSongs.size() == 23);

		// a new query pages on from its own first page
		Activity_Tab_Store.searchView.setQuery("the", true);
		until(l_App, () -> SectionedSearchListAdapter.SearchedArtists.size() == 2 && !shows(l_App, "Loading…"));
		tapRow(l_App, l_LV_Songs, 3);
		until(l_App, () -> Activity_Tab_Store.m_int_TopSongsPageLoadNumber == 2 && !shows(l_App, "Loading…"));
		assertEquals(2, SectionedSearchListAdapter.SearchedSongs.size());
		assertEquals("Northside Anthem", SectionedSearchListAdapter.SearchedSongs.get(0).get("trackName"));

		// a search closed before its answer comes: the chart shows again
		Activity_Tab_Store.searchView.setQuery("glass", true);
		Activity_Tab_Store.searchView.setQuery("", false);
		l_App.m_Activity.findViewById(Resources.getSystem().getIdentifier("search_close_btn", "id", "android")).performClick();
		l_App.settle(AppRunner.STEP);
		assertEquals("Northside Anthem", tile(Activity_Tab_Store.flippy_song, 0, "trackName"));
	}

	@Test
	public void anAlbumPagesSearchPagesOnInTheArtistsAndOpensNoneForTheirStoreRow() {
		AppRunner l_App = logIn("ann@example.com", "annpass1").tap("id:buttonName").tap("Top Albums");
		until(l_App, () -> tiles(Activity_Tab_Store.flippy_albums).getCount() == 20);
		openSearch(l_App);
		Activity_Tab_Store.searchView.setQuery("the", true);
		until(l_App, () -> SectionedSearchListAdapter.SearchedArtists.size() == 2 && !shows(l_App, "Loading…"));
		// rows: Songs, 2 songs, more; Albums, more; Artists, 2 artists, more
		tapRow(l_App, (AbsListView) Activity_Tab_Store.flippy_albums.findViewById(R.id.list_top_songs), 9);
		until(l_App, () -> Activity_Tab_Store.m_int_ArtistPageLoadNumber == 2 && !shows(l_App, "Loading…"));
		assertEquals(1, (int) Common.iCurrentActivity.peek());
		assertEquals(2, SectionedSearchListAdapter.SearchedArtists.size());
	}

	@Test
	public void aGenreFilteredOrPickedByNameOpensTheGenreTapped() {
		AppRunner l_App = logIn("ann@example.com", "annpass1").tap("id:buttonName").tap("Genres");
		until(l_App, () -> tiles(Activity_Tab_Store.flippy_playlists).getCount() == 5);
		ListView l_LV_Genres = (ListView) Activity_Tab_Store.flippy_playlists.findViewById(R.id.list_top_songs);
		openSearch(l_App);
		// a submit keeps the typed filter
		Activity_Tab_Store.searchView.setQuery("rock", true);
		until(l_App, () -> !shows(l_App, "Loading…"));
		assertEquals(1, l_LV_Genres.getCount() - l_LV_Genres.getFooterViewsCount());
		// back to the list by name, Electronic first (fourth as loaded)
		Activity_Tab_Store.searchView.setQuery("", false);
		tapRow(l_App, l_LV_Genres, 0);
		until(l_App, () -> Common.iCurrentActivity.peek() == 16);
		assertEquals("ELECTRONIC", ((TextView) l_App.find("id:buttonName")).getText().toString());
		// back in the store, search is entered by its icon again, and a search there shows its results
		l_App.tap("Navigate up").tap("id:buttonName").tap("Top Albums");
		l_App.tap("id:android:search_button");
		Activity_Tab_Store.searchView.setQuery("north", true);
		until(l_App, () -> SectionedSearchListAdapter.SearchedAlbums.size() > 0);
		assertEquals("North of Midnight", SectionedSearchListAdapter.SearchedAlbums.get(0).get("collectionName"));
	}

	@Test
	public void suggestionsComeFromTheCatalogueAndATappedOneIsSearched() {
		AppRunner l_App = logIn("ann@example.com", "annpass1");
		AutoCompleteTextView l_ACTV = (AutoCompleteTextView) Activity_Tab_Store.searchView.findViewById(Resources.getSystem().getIdentifier("search_src_text", "id", "android"));
		openSearch(l_App);
		Activity_Tab_Store.searchView.setQuery("gla", false);
		until(l_App, () -> Activity_Tab_Store.searchView.getSuggestionsAdapter() != null && Activity_Tab_Store.searchView.getSuggestionsAdapter().getCount() == 2);
		// a tap on the second suggestion row
		l_ACTV.getOnItemClickListener().onItemClick(null, null, 1, 1);
		until(l_App, () -> SectionedSearchListAdapter.SearchedAlbums.size() == 1);
		assertEquals("Glass Rooms", l_ACTV.getText().toString());
		assertEquals("Glass Rooms", SectionedSearchListAdapter.SearchedAlbums.get(0).get("collectionName"));
	}

	@Test
	public void theShufflePickerPlaysALocalPlaylist() {
		AppRunner l_App = logIn("ann@example.com", "annpass1");
		DBAccessHelper l_DB = ((Common) RuntimeEnvironment.getApplication()).getDBAccessHelper();
		// her log-in builds her library and her playlist Study Hall (5003, 5006) from the server's lists
		until(l_App, () -> l_DB.dbPlaylistsMembers.getAllSongsIdByPlaylistName("Study Hall") != null
				&& l_DB.dbPlaylistsMembers.getAllSongsIdByPlaylistName("Study Hall").length == 2);
		l_App.tap("id:button");
		assertTrue(shows(l_App, "All Songs"));
		l_App.tap("Study Hall");
		until(l_App, () -> Common.iCurrentActivity.peek() == PlaybackKickstarter.PLAYER_SCREEN);
		Intent l_I_Play = null;
		for (Intent l_I : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
			if (l_I.hasExtra(AudioPlaybackService.EXTRA_FILTER))
				l_I_Play = l_I;
		assertEquals(Common.idFilter(new long[] { l_DB.getSongByTrebelId("5003"), l_DB.getSongByTrebelId("5006") }),
				l_I_Play.getStringExtra(AudioPlaybackService.EXTRA_FILTER));
		assertTrue(Common.sufflePlaySelected);
		// played shuffled, as the player's Shuffle button plays
		assertTrue(((Common) RuntimeEnvironment.getApplication()).getService().isShuffleOn());
	}

	@Test
	public void bannersPayCoinsWhenLoadedAndTapped() {
		AppRunner l_App = logIn("ann@example.com", "annpass1");
		openFromMenu(l_App, "Invite");
		int l_i_Coins = Common.g_i_coins_spend;
		// a new Get Music shows a new banner: a load pays 1 coin (1000 a dollar, 0.001 a load)
		storeOpened(openFromMenu(l_App, "Get Music"));
		assertEquals(l_i_Coins + 1, Common.g_i_coins_spend);
		// a tap opens the ad (0.005) and leaves the app; the banner is gone
		l_App.tap("Ad");
		assertEquals(l_i_Coins + 6, Common.g_i_coins_spend);
		assertFalse(shows(l_App, "Ad"));
	}

	/** 30 s of the app's time: the banner of the screen shown loads again, which pays 1 coin. */
	static void reloads(AppRunner a_App) {
		int l_i_Coins = Common.g_i_coins_spend;
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		a_App.settle(300);
		assertEquals(a_App.text(), l_i_Coins + 1, Common.g_i_coins_spend);
	}

	@Test
	public void getMusicAGenresPageAndMyMusicReloadTheirBanners() {
		AppRunner l_App = logIn("ann@example.com", "annpass1");
		reloads(l_App);
		// a genre's page
		l_App.tap("id:buttonName").tap("Genres");
		until(l_App, () -> tiles(Activity_Tab_Store.flippy_playlists).getCount() == 5);
		tapRow(l_App, (ListView) Activity_Tab_Store.flippy_playlists.findViewById(R.id.list_top_songs), 0);
		until(l_App, () -> Common.iCurrentActivity.peek() == 16);
		reloads(l_App);
		assertTrue(shows(l_App, "Ad"));
		openFromMenu(l_App.tap("Navigate up"), "My Music");
		assertTrue(shows(l_App, "Ad"));
		reloads(l_App);
	}

	@Test
	public void aBannerReloadedUnderACoinDialogPaysNothing() {
		AppRunner l_App = logIn("ann@example.com", "annpass1");
		int l_i_Coins = Common.g_i_coins_spend;
		Common.g_bonus100Dialog.show();
		Activity_Tab_Store.updateAd();
		l_App.settle(500);
		assertEquals(l_i_Coins, Common.g_i_coins_spend);
		Common.g_bonus100Dialog.dismiss();
		Activity_Tab_Store.updateAd();
		l_App.settle(500);
		assertEquals(l_i_Coins + 1, Common.g_i_coins_spend);
	}

	@Test
	public void theBonusAndPromoCodeDialogsPayOnce() {
		// Cara has no downloads (a new user's bonus) and is asked for a promo code, whose dialog opens over it
		AppRunner l_App = logIn("cara@example.com", "carapass3");
		int l_i_Coins = Common.g_i_coins_spend;
		((EditText) find(await(l_App, "Promo code").root(), EditText.class)).setText("welcome50");
		l_App.tap("OK");
		await(l_App, "The code WELCOME50 gave you 50 coins.").tap("OK");
		assertEquals(l_i_Coins + 50, Common.g_i_coins_spend);
		// the bonus dialog under it, which AppRunner's root (the latest dialog) no longer reaches
		AlertDialog l_AD_Bonus = null;
		for (Dialog l_D : ShadowDialog.getShownDialogs())
			if (l_D.isShowing())
				l_AD_Bonus = (AlertDialog) l_D;
		assertNotNull(find(l_AD_Bonus.getWindow().getDecorView(), "You got 50 free coins."));
		l_AD_Bonus.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		l_App.settle(300);
		assertEquals(l_i_Coins + 100, Common.g_i_coins_spend);
		// neither comes again with the next pages
		l_App.tap("id:buttonName").tap("Top Albums");
		await(l_App, "North of Midnight");
		l_App.tap("id:buttonName").tap("Top Songs");
		await(l_App, "Northside Anthem");
		assertEquals(l_i_Coins + 100, Common.g_i_coins_spend);
	}

	/** The first view under a_V_View of that type or, for a String, with that text. */
	static View find(View a_V_View, Object a_O_What) {
		if (a_O_What instanceof Class ? ((Class<?>) a_O_What).isInstance(a_V_View) : a_V_View instanceof TextView && a_O_What.equals(((TextView) a_V_View).getText().toString()))
			return a_V_View;
		for (int i = 0; a_V_View instanceof ViewGroup && i < ((ViewGroup) a_V_View).getChildCount(); i++) {
			View l_V_Found = find(((ViewGroup) a_V_View).getChildAt(i), a_O_What);
			if (l_V_Found != null)
				return l_V_Found;
		}
		return null;
	}
}
