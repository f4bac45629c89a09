/*
 * Drives the My Music screens end to end under Robolectric against the stub server: library build,
 * pages, sorting, search, playlists, downloads, ad-free play and publishing. Most tests start from
 * myMusic(), which restarts the server, writes a logged-in user into the shared preferences,
 * rebuilds the library and launches the app on My Music; the log-in test instead goes through the
 * log-in screens. Results are read from the screen text, from the database helper on the Common
 * application object, and from the intent that started the player, which queue() turns back into
 * titles. Common's static state (balance, ad-free list, scan flag) outlives a test, so tests that
 * use it set or clear it themselves.
 */
package com.quaranix.trebel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quaranix.trebel.utils.database.DatabaseTrackFile;
import com.quaranix.trebel.utils.database.InfoTrack1;
import com.quaranix.trebel.utils.player.AsyncTasks.AsyncAddTrebelSongTask;
import com.quaranix.trebel.utils.player.Services.AudioPlaybackService;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * My Music, as Ann (stubs/data/users.json) uses it: her library is her three downloads (Paper Moon,
 * Glass Heart, Harbor Lights), cloud songs until downloaded, and her playlist Study Hall (Glass
 * Heart, Harbor Lights), all built from the server's lists after her log-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {

	/**
	 * Drives whichever activity is on top; tests reassign it through AppRunner as screens change.
	 */
	private AppRunner m_App;
	/**
	 * The application object cast to Common, used for its database helper and its library and
	 * publishing calls.
	 */
	private Common mApp;

	/** Ann logged in as the log-in leaves her, her library built, on My Music. */
	private void myMusic() {
		// Restarted before the preferences are written, because updateLibrary below reads the
		// user's lists from this server.
		AppRunner.restartServer();
		mApp = (Common) RuntimeEnvironment.getApplication();
		// The same key and secret appear in serverPlaylists' query, so the library built here and
		// the lists read back there belong to one account.
		Common.mSharedPreferences.edit().putString("LoggedIn", "1").putString("TrebelKey", "k1001ann").putString("TrebelSecret", "s1001ann")
				.putString("userID", "1001").putString("email", "ann@example.com").apply();
		Common.g_ST_UserCarmenID = "1001";
		// Built before launch so My Music opens on a filled library rather than waiting for a
		// build.
		mApp.updateLibrary();
		m_App = new AppRunner().launch().settle(2000);
		openMyMusic();
		// Three songs count even though some are only in the cloud, as the log-in test's check on
		// 5001 shows.
		assertEquals(3, mApp.getDBAccessHelper().getAllSongsInLib().length);
	}

	private void openMyMusic() {
		// The up button opens the side menu, whose My Music row is then tapped by its text.
		m_App.tap("Navigate up").tap("My Music");
	}

	private void page(String a_ST_Page) {
		// The page name button opens the page chooser; the page is then picked by its title.
		m_App.tap("id:buttonName").tap(a_ST_Page);
	}

	/** Presses the menu button of the list row that shows this text. */
	private void menu(String a_ST_Row) {
		View l_V_Row = m_App.find(a_ST_Row);
		// Climbs from the matched text view to the row that sits directly in the list, so the menu
		// button found below is that row's own and not another row's.
		while (!(l_V_Row.getParent() instanceof AdapterView))
			l_V_Row = (View) l_V_Row.getParent();
		m_App.press(l_V_Row.findViewById(R.id.imageButtonMenu));
	}

	/** The balance: the ads on show keep crediting coins, so it is set just before it counts. */
	private void coins(int a_i_Coins) {
		// Passes the gap between the wanted and current balance: from 40 coins a target of 15
		// passes -25, leaving 15.
		mApp.AddPurchasedCoins(a_i_Coins - Common.g_i_coins_spend, true);
	}

	private void button(int a_i_Which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(a_i_Which).performClick();
		m_App.settle(AppRunner.STEP);
	}

	/** The titles the player was started with, in the order it plays them, from the first. */
	private List<String> queue() {
		// The player screen must be on top, else no queue was started.
		assertEquals(7, (int) Common.iCurrentActivity.peek());
		// Started services are recorded in order, so this takes them one by one until the audio
		// service's intent is reached.
		Intent l_I_Service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// the chat head, started when the playing player is left, is no queue
		while (!l_I_Service.getComponent().getClassName().equals(AudioPlaybackService.class.getName()))
			l_I_Service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The filter rebuilds the same song list the service got; the position cuts it to where
		// play starts, so four songs from position 2 give the last two, and a missing position of
		// -1 makes subList throw.
		List<String> l_L_Titles = titles(l_I_Service.getStringExtra(AudioPlaybackService.EXTRA_FILTER));
		return l_L_Titles.subList(l_I_Service.getIntExtra(AudioPlaybackService.EXTRA_POSITION, -1), l_L_Titles.size());
	}

	private List<String> titles(String a_ST_Filter) {
		List<String> l_L_Titles = new ArrayList<String>();
		// The cursor is read in its own order, one title per row, and closed once read.
		Cursor l_C_Songs = mApp.getDBAccessHelper().getAllSongs(a_ST_Filter);
		while (l_C_Songs.moveToNext())
			l_L_Titles.add(l_C_Songs.getString(l_C_Songs.getColumnIndex("title")));
		l_C_Songs.close();
		return l_L_Titles;
	}

	/** The songs the All Songs list holds, in its order. */
	private List<String> allSongs() {
		List<String> l_L_Titles = new ArrayList<String>();
		// Reads the adapter directly, so the list reflects the sort chosen, not the order on
		// screen after scrolling.
		for (int i = 0; i < Activity_Tab_Playlists_Track.m_SongsAdapter.getCount(); i++)
			l_L_Titles.add(Activity_Tab_Playlists_Track.m_SongsAdapter.getItem(i).get("TrackName"));
		return l_L_Titles;
	}

	private int count(String a_ST_Playlist) {
		// Counts the members stored under that name, so a renamed or deleted playlist counts 0
		// under its old name.
		return mApp.getDBAccessHelper().dbPlaylistsMembers.getSongsCount(a_ST_Playlist);
	}

	/** Ann's playlists as the server keeps them. */
	private String serverPlaylists() throws Exception {
		// Returns the server's raw JSON; tests check it only by substring or pattern.
		return IOUtils.toString(new URL(AppRunner.g_Server.getUrl() + "/ws.musicapp.example/playlists/me/total?key=k1001ann&secret=s1001ann"), "UTF-8");
	}

	@Test
	public void logInBuildsTheLibraryFromTheServer() throws Exception {
		// No myMusic() here: the build must come from the log-in itself.
		AppRunner.restartServer();
		mApp = (Common) RuntimeEnvironment.getApplication();
		m_App = new AppRunner().launch().tap("Sign up with Email").tap("I already have an account");
		m_App.type("id:editTextEmail", "ann@example.com").type("id:editTextPassword", "annpass1").tap("Log In").settle(3000);
		openMyMusic();
		String l_ST_Text = m_App.text();
		// One run of text checks both rows and their order: Downloads first, then the playlist
		// with its genre and count.
		assertTrue(l_ST_Text, l_ST_Text.contains("My Downloads\n3 songs\nStudy Hall\nStudy  |  2 songs\n"));
		page("All Songs");
		m_App.tap("id:buttonL");
		assertTrue(m_App.text().contains("Glass Heart\nMira Vale\nHarbor Lights\nStone Harbor\nPaper Moon\nThe Paper Lanterns\n"));
		// cloud songs: in the library, not downloaded yet
		assertFalse(mApp.getDBAccessHelper().dbTrack.isSongDownloaded("5001"));
		// her shared Study Hall stays shared, here and on the server My Music published it to
		assertTrue(mApp.getDBAccessHelper().dbPlaylists.getPlaylistVisible("Study Hall"));
		assertTrue(serverPlaylists(), serverPlaylists().contains("\"share\":\"1\""));
		// only her own playlists: not the picker's All Songs, nor the Downloads the server lists itself
		assertFalse(serverPlaylists(), serverPlaylists().matches(".*\"(All Songs|Downloads)\".*"));
	}

	@Test
	public void switchesPagesInListsAndTiles() {
		myMusic();
		page("Artists");
		assertFalse(m_App.text().contains("Stone Harbor"));
		// The Artists page opens as tiles, so the names only show once this switches to the list.
		m_App.tap("id:buttonL");
		assertTrue(m_App.text().contains("Mira Vale\n1 Albums\nStone Harbor\n1 Albums\nThe Paper Lanterns\n1 Albums\n"));
		page("Albums");
		assertTrue(m_App.text().contains("Glass Rooms\nMira Vale\nLow Tide\nStone Harbor\nNight Market\nThe Paper Lanterns\n"));
		page("Genres");
		// The counts use singular and plural: two pop songs, one rock song.
		assertTrue(m_App.text().contains("POP\n2 songs\nROCK\n1 song\n"));
		page("All Songs");
		assertTrue(m_App.text().contains("Glass Heart\nMira Vale\n"));
		// back to tiles: the songs show as their art
		m_App.tap("id:buttonL");
		assertFalse(m_App.text().contains("Glass Heart"));
		page("Playlists");
		assertTrue(m_App.text().contains("Study Hall"));
	}

	@Test
	public void sortsAllSongsAndPlaysThemInThatOrder() {
		myMusic();
		// a fourth song downloaded, by the artist first in order: DJ Northside
		InfoTrack1 l_Track = new InfoTrack1();
		l_Track.trackId = "5007";
		l_Track.trackName = "Northside Anthem";
		l_Track.artistName = "DJ Northside";
		l_Track.collectionName = "North of Midnight";
		l_Track.primaryGenreName = "Hip-Hop";
		l_Track.trackTime = "198000";
		// Adds a downloaded fourth song whose artist sorts first, so the two orders below differ.
		new AsyncAddTrebelSongTask(mApp, l_Track).execute();
		m_App.settle(500);
		page("All Songs");
		m_App.tap("id:buttonL");
		// Default order is by title; Northside Anthem falls between Harbor Lights and Paper Moon.
		assertEquals(Arrays.asList("Glass Heart", "Harbor Lights", "Northside Anthem", "Paper Moon"), allSongs());
		m_App.press("id:filter").tap("Artist");
		// By artist: DJ Northside, Mira Vale, Stone Harbor, The Paper Lanterns.
		assertEquals(Arrays.asList("Northside Anthem", "Glass Heart", "Harbor Lights", "Paper Moon"), allSongs());
		m_App.tap("Harbor Lights");
		// Harbor Lights is third of four in that order, so play starts there and runs to the end:
		// Harbor Lights, Paper Moon.
		assertEquals(Arrays.asList("Harbor Lights", "Paper Moon"), queue());
	}

	@Test
	public void searchesWithTheIndex() {
		myMusic();
		page("All Songs");
		m_App.tap("id:buttonL");
		// The search view's own button is found by its platform id name and clicked to expand the
		// field.
		m_App.m_Activity.findViewById(R.id.search).findViewById(m_App.m_Activity.getResources().getIdentifier("android:id/search_button", null, null)).performClick();
		m_App.settle(500);
		ListView l_LV_Index = (ListView) m_App.find("id:sideIndex");
		assertEquals(3, l_LV_Index.getCount());
		// One letter for each first letter of the titles: Glass, Harbor, Paper.
		assertEquals(Arrays.asList("G", "H", "P"), Arrays.asList(l_LV_Index.getItemAtPosition(0), l_LV_Index.getItemAtPosition(1), l_LV_Index.getItemAtPosition(2)));
		m_App.tap("P");
		// P selects Paper Moon, third in the title order, at position 2.
		assertEquals(2, Activity_Tab_Playlists_Track.m_LV_SongsList.getSelectedItemPosition());
		m_App.type("id:android:id/search_src_text", "harb");
		String l_ST_Text = m_App.text();
		assertTrue(l_ST_Text, l_ST_Text.contains("Harbor Lights") && !l_ST_Text.contains("Paper Moon"));
		// the tiles show what was found too
		assertEquals(1, Activity_Tab_Playlists_Track.m_LV_SongsGrid.getCount());
		// a found song plays with the others found
		m_App.tap("Harbor Lights");
		// Only the found song is queued, not the whole library.
		assertEquals(Arrays.asList("Harbor Lights"), queue());
	}

	@Test
	public void opensAPlaylistAndPlaysItFromASong() {
		myMusic();
		m_App.tap("Study Hall");
		// 17 on top is the playlist's screen.
		assertEquals(17, (int) Common.iCurrentActivity.peek());
		// The playlist's songs come in its order, with its name last.
		assertTrue(m_App.text().endsWith("Glass Heart\nMira Vale\nHarbor Lights\nStone Harbor\nStudy Hall\n"));
		m_App.tap("Harbor Lights");
		assertEquals(Arrays.asList("Harbor Lights"), queue());
	}

	@Test
	public void aClearedPlaylistSearchOpensThePlaylistTapped() {
		myMusic();
		m_App.m_Activity.findViewById(R.id.search).findViewById(m_App.m_Activity.getResources().getIdentifier("android:id/search_button", null, null)).performClick();
		// A query typed and cleared again; the tap must then open the row now at that place, My
		// Downloads, not a row from the filtered list.
		m_App.type("id:android:id/search_src_text", "study").type("id:android:id/search_src_text", "");
		m_App.tap("My Downloads");
		assertEquals(mApp.getString(R.string.downloads), Activity_Tab_Sub.mPlaylist);
	}

	@Test
	public void theCreateButtonStaysWhenEverySongIsDownloaded() {
		myMusic();
		page("All Songs");
		// Downloads every cloud song; leaving for Search and coming back checks that the create
		// button still works.
		m_App.tap("id:button").settle(2000);
		m_App.tap("Navigate up").tap("Search");
		openMyMusic();
		m_App.tap("id:button").type("id:android:id/edit", "Road").tap("OK");
		assertEquals(Activity_Tab_Playlists_Create_New.class, m_App.m_Activity.getClass());
	}

	@Test
	public void createsRenamesAndDeletesAPlaylist() throws Exception {
		myMusic();
		// new playlist: named, then its songs picked by song and by album
		m_App.tap("id:button").type("id:android:id/edit", "Road").tap("OK");
		assertEquals(Activity_Tab_Playlists_Create_New.class, m_App.m_Activity.getClass());
		// Paper Moon plus the Low Tide album, whose one song is Harbor Lights, gives two songs.
		m_App.tap("Paper Moon").tap("Albums").tap("Low Tide").tap("DONE");
		assertEquals(2, count("Road"));
		assertTrue(m_App.text().contains("Road\n2 songs\n"));
		assertTrue(serverPlaylists().contains("\"name\":\"Road\""));
		// more songs through the playlist's menu; its songs come ticked
		menu("Road");
		// Mira Vale adds Glass Heart, so three.
		m_App.tap("Add more songs").tap("Artists").tap("Mira Vale").tap("DONE");
		assertEquals(3, count("Road"));
		menu("Road");
		m_App.tap("Rename playlist").type("id:android:id/edit", "Drive").tap("OK");
		assertTrue(m_App.text().contains("Drive\n3 songs\n"));
		assertEquals(3, count("Drive"));
		// A rename replaces the server's entry instead of adding a second one.
		assertTrue(serverPlaylists().contains("\"name\":\"Drive\"") && !serverPlaylists().contains("Road"));
		menu("Drive");
		m_App.tap("Delete playlist");
		assertFalse(m_App.text().contains("Drive"));
		assertEquals(0, count("Drive"));
		assertFalse(serverPlaylists().contains("Drive"));
		// Deleting Drive leaves the other playlist on the server.
		assertTrue(serverPlaylists().contains("Study Hall"));
	}

	@Test
	public void addsSongsFromASongsMenu() {
		myMusic();
		page("All Songs");
		// Downloaded first, since a cloud song's menu button downloads it instead of opening the
		// menu.
		m_App.tap("id:buttonL").tap("id:button").settle(2000);
		menu("Paper Moon");
		m_App.tap("Add to playlist");
		assertTrue(m_App.text().contains("Study Hall"));
		m_App.tap("Study Hall");
		// Study Hall had two songs; Paper Moon makes three.
		assertEquals(3, count("Study Hall"));
		// or to a new playlist made from the chooser
		menu("Paper Moon");
		m_App.tap("Add to playlist").press("id:create_new").type("id:android:id/edit", "Chill").tap("OK");
		assertEquals(1, count("Chill"));
		page("Playlists");
		assertTrue(m_App.text().contains("Chill\n1 song\n"));
	}

	@Test
	public void removesASongFromAPlaylist() {
		myMusic();
		m_App.tap("Study Hall");
		// a cloud song's button downloads it; once down it opens the song's menu
		menu("Glass Heart");
		m_App.settle(1000);
		assertTrue(mApp.getDBAccessHelper().dbTrack.isSongDownloaded("5003"));
		menu("Glass Heart");
		m_App.tap("Remove from playlist");
		assertTrue(m_App.text().endsWith("Harbor Lights\nStone Harbor\nStudy Hall\n"));
		assertEquals(1, count("Study Hall"));
		// Removing from a playlist keeps the song in the library.
		assertEquals(3, mApp.getDBAccessHelper().getAllSongsInLib().length);
	}

	@Test
	public void deletesASong() {
		myMusic();
		page("All Songs");
		m_App.tap("id:buttonL").tap("id:button").settle(2000);
		menu("Glass Heart");
		// no removing outside a playlist
		assertFalse(m_App.text().contains("Remove from playlist"));
		m_App.tap("Delete");
		assertFalse(m_App.text().contains("Glass Heart"));
		// Deleting drops the song from the library, from Study Hall (2 to 1) and from the track
		// table.
		assertEquals(2, mApp.getDBAccessHelper().getAllSongsInLib().length);
		assertEquals(1, count("Study Hall"));
		assertEquals(null, mApp.getDBAccessHelper().dbTrack.findProduct("5003"));
	}

	@Test
	public void playsAPlaylistAnAlbumAnArtistAndAGenre() {
		myMusic();
		menu("Study Hall");
		m_App.tap("Play");
		assertEquals(Arrays.asList("Glass Heart", "Harbor Lights"), queue());
		// Back leaves the player before the next page is opened.
		m_App.back();
		page("Albums");
		m_App.tap("id:buttonL");
		menu("Low Tide");
		m_App.tap("Play");
		assertEquals(Arrays.asList("Harbor Lights"), queue());
		m_App.back();
		page("Artists");
		menu("The Paper Lanterns");
		m_App.tap("Play");
		assertEquals(Arrays.asList("Paper Moon"), queue());
		m_App.back();
		page("Genres");
		menu("POP");
		m_App.tap("Play");
		// The POP genre holds the two songs counted on the Genres page.
		assertEquals(Arrays.asList("Glass Heart", "Paper Moon"), queue());
	}

	@Test
	public void playsAdFreeOnlyWhenTheCoinsSuffice() {
		myMusic();
		// Cleared so only this test's plays are in the list.
		Common.AdFreeSongList.clear();
		// Study Hall's two songs are locked: two plays' worth of coins
		menu("Study Hall");
		// With a play cost of c, a balance of 2c - 1 is one coin short for the two songs, matching
		// the message's one more coin.
		coins(2 * Common.g_AdFreePlayCost - 1);
		m_App.tap("Play ad-free");
		String l_ST_Text = m_App.text();
		assertTrue(l_ST_Text, l_ST_Text.contains("You have " + (2 * Common.g_AdFreePlayCost - 1) + " coins. You need 1 more coins to play ad-free."));
		button(DialogInterface.BUTTON_NEGATIVE);
		// Cancel stays on screen 2 and starts no play.
		assertEquals(2, (int) Common.iCurrentActivity.peek());
		menu("Study Hall");
		coins(2 * Common.g_AdFreePlayCost);
		m_App.tap("Play ad-free");
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Glass Heart", "Harbor Lights"), queue());
		assertEquals(new HashSet<String>(Arrays.asList("5003", "5006")),
				new HashSet<String>(Arrays.asList(Common.AdFreeSongList.get(0).get("track_id"), Common.AdFreeSongList.get(1).get("track_id"))));
		assertEquals(2, Common.AdFreeSongList.size());
		// Cleared after, because the list outlives the test.
		Common.AdFreeSongList.clear();
	}

	@Test
	public void refusalOffersCoins() {
		myMusic();
		Common.AdFreeSongList.clear();
		page("Artists");
		m_App.tap("id:buttonL");
		menu("Stone Harbor");
		// Stone Harbor has one song, so with no coins the shortfall is one play's cost.
		coins(0);
		m_App.tap("Play ad-free");
		String l_ST_Text = m_App.text();
		assertTrue(l_ST_Text, l_ST_Text.contains("You have 0 coins. You need " + Common.g_AdFreePlayCost + " more coins"));
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(6, (int) Common.iCurrentActivity.peek());
		// Declining the play for coins opens screen 6 and marks nothing ad-free.
		assertEquals(0, Common.AdFreeSongList.size());
	}

	@Test
	public void downloadsAllCloudSongs() {
		myMusic();
		page("All Songs");
		// Kept before the tap so its visibility can be read after the download.
		View l_V_Download = m_App.find("id:button");
		m_App.tap("id:button").settle(2000);
		for (String l_ST_Id : new String[] { "5001", "5003", "5006" }) {
			assertTrue(mApp.getDBAccessHelper().dbTrack.isSongDownloaded(l_ST_Id));
			// Each file helper is closed once its size is read.
			DatabaseTrackFile l_DB_File = mApp.getDatabaseTrackFileHelper(l_ST_Id);
			assertTrue(l_DB_File.getFileSize(l_ST_Id) > 0);
			l_DB_File.close();
		}
		assertEquals(View.INVISIBLE, l_V_Download.getVisibility());
	}

	@Test
	public void publishingWaitsForTheLibraryBuild() throws Exception {
		myMusic();
		// With the build marked unfinished, the local deletion below must not reach the server;
		// the flag is set back at the end for later tests.
		Common.setIsScanFinished(false);
		mApp.getDBAccessHelper().dbPlaylists.deleteTrebelPlaylistbyName("Study Hall");
		mApp.publishPlaylists();
		m_App.settle(500);
		assertTrue(serverPlaylists().contains("Study Hall"));
		Common.setIsScanFinished(true);
	}

	@Test
	public void offlineTheBannerDownloadedForItIsShownOnce() {
		myMusic();
		// the banner's runs, one each 30 s, show the banner downloaded at the main screen's start
		m_App.network(false);
		// Ninety-five seconds give runs at 30, 60 and 90; the count below must still be one
		// banner.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(95));
		int l_i_Banners = 0;
		for (int i = 0; i < Activity_Tab_Playlists.adView.getChildCount(); i++)
			if (Activity_Tab_Playlists.adView.getChildAt(i) instanceof ImageView)
				l_i_Banners++;
		assertEquals(1, l_i_Banners);
	}

	@Test
	public void anErrorAnswerKeepsTheLibrary() {
		myMusic();
		// A wrong secret makes the server answer with an error; the library must keep its three
		// songs.
		Common.mSharedPreferences.edit().putString("TrebelSecret", "wrong").apply();
		mApp.updateLibrary();
		m_App.settle(1000);
		assertEquals(3, mApp.getDBAccessHelper().getAllSongsInLib().length);
	}
}
