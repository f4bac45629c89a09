package com.quaranix.trebel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.quaranix.trebel.utils.player.Utils.Common;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Social (menu screen 3): people, campuses, profiles, follows, a friend's lists and coin gifts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SocialTest {

	/** The screens' statics outlive a test's app: as a new process has them. */
	@Before
	public void newStart() {
		Common.mustSetSocialFirstScreen = true;
		Common.g_adFreeMode = false;
		Activity_Tab_Friends.m_filter.clear();
		Activity_Campus.m_String_CampusQuery = "";
	}

	/** Logs in through the screens and opens Social from the menu; it starts on Users. */
	static AppRunner social(String a_ST_Email, String a_ST_Password) {
		AppRunner l_App = Activity_Tab_StoreTest.closeDialogs(Activity_Tab_StoreTest.logIn(a_ST_Email, a_ST_Password));
		// Cara is on everyone's Users tab
		return waitFor(Activity_Tab_StoreTest.openFromMenu(l_App, "Social"), "Cara Novak");
	}

	static AppRunner waitFor(AppRunner a_App, String a_ST_Target) {
		return Activity_Tab_StoreTest.await(a_App, a_ST_Target);
	}

	static AppRunner tab(AppRunner a_App, String a_ST_Tab) {
		return a_App.tap("id:buttonName").tap(a_ST_Tab);
	}

	static void shows(AppRunner a_App, String a_ST_Shown, String a_ST_Hidden) {
		String l_ST_Text = waitFor(a_App, a_ST_Shown).text();
		assertTrue(l_ST_Text, l_ST_Text.contains(a_ST_Shown));
		assertFalse(l_ST_Text, l_ST_Text.contains(a_ST_Hidden));
	}

	/** A finger's drag from right to left across the profile pager. */
	static AppRunner swipe(AppRunner a_App) {
		View l_V_Pager = a_App.find("id:view_pager");
		long l_l_Now = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++)
			l_V_Pager.dispatchTouchEvent(MotionEvent.obtain(l_l_Now, l_l_Now + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE, l_V_Pager.getWidth() * (0.9f - 0.08f * i), l_V_Pager.getHeight() / 2f, 0));
		return frames(a_App);
	}

	/** A second of frames, which Robolectric does not draw by itself: a pager's page moves as they are drawn. */
	static AppRunner frames(AppRunner a_App) {
		View l_V_Root = a_App.m_Activity.getWindow().getDecorView();
		Canvas l_C_Frame = new Canvas(Bitmap.createBitmap(l_V_Root.getWidth(), l_V_Root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 60; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			l_V_Root.draw(l_C_Frame);
		}
		return a_App.settle(AppRunner.STEP);
	}

	static Common app(AppRunner a_App) {
		return (Common) a_App.m_Activity.getApplication();
	}

	@Test
	public void browsesPeopleOnEachTabAndFiltersThem() {
		AppRunner l_App = social("ann@example.com", "annpass1");
		l_App.find("Bob Ortiz");
		// Ann follows Bob; Bob and Cara follow Ann; nobody else is at UCLA; Cara is nearest
		shows(tab(l_App, "Following"), "Bob Ortiz", "Cara Novak");
		waitFor(tab(l_App, "Followers"), "Cara Novak").find("Bob Ortiz");
		String l_ST_Near = waitFor(tab(l_App, "Near Me"), "Bob Ortiz").text();
		assertTrue(l_ST_Near.indexOf("Cara Novak") < l_ST_Near.indexOf("Bob Ortiz"));
		String l_ST_Campus = tab(l_App, "Campus").text();
		assertFalse(l_ST_Campus.contains("Bob Ortiz") || l_ST_Campus.contains("Cara Novak"));
		assertEquals("No Results", ShadowToast.getTextOfLatestToast());

		tab(l_App, "Users").tap("id:button").tap("Gender");
		shows(l_App, "Cara Novak", "Bob Ortiz");
		shows(l_App.tap("id:buttonNameGender").tap("Male"), "Bob Ortiz", "Cara Novak");
		l_App.tap("id:closeGender").tap("id:button").tap("Age group");
		shows(l_App, "Cara Novak", "Bob Ortiz");
		shows(l_App.tap("id:buttonNameAge").tap("21+"), "Bob Ortiz", "Cara Novak");
		l_App.tap("id:closeAge").tap("id:button").tap("Moods").tap("id:buttonNameMoods").tap("Chillin'");
		shows(l_App, "Bob Ortiz", "Cara Novak");
	}

	@Test
	public void searchesPeople() {
		AppRunner l_App = social("ann@example.com", "annpass1");
		l_App.tap("id:android:search_button").type("id:android:search_src_text", "car").enter("id:android:search_src_text");
		shows(l_App, "Cara Novak", "Bob Ortiz");
		// an & is the text's, not the query's end: nobody's name holds "a&m"
		assertFalse(l_App.type("id:android:search_src_text", "a&m").enter("id:android:search_src_text").text().contains("Cara Novak"));
	}

	@Test
	public void picksACampusFilter() {
		AppRunner l_App = social("ann@example.com", "annpass1");
		l_App.tap("id:button").tap("Campus").tap("id:buttonNameCampus");
		// campuses where someone is, so not Stanford
		shows(l_App, "University of Southern California", "Stanford University");
		assertFalse(l_App.type("id:android:search_src_text", "a&m").enter("id:android:search_src_text").text().contains("University of Southern California"));
		l_App.type("id:android:search_src_text", "usc").enter("id:android:search_src_text");
		shows(l_App, "University of Southern California", "University of California, Los Angeles");
		shows(l_App.tap("University of Southern California"), "Bob Ortiz", "Cara Novak");
		l_App.find("USC");
		assertEquals("USC", Activity_Tab_Friends.m_filter.get("campus"));
		// taken off and added again, the filter starts from the campus picked
		shows(l_App.tap("id:closeCampus").tap("id:button").tap("Campus"), "Bob Ortiz", "Cara Novak");
	}

	@Test
	public void opensAProfileAndSwipes() {
		AppRunner l_App = social("ann@example.com", "annpass1");
		waitFor(l_App.tap("Bob Ortiz"), "is now friends with");
		assertEquals(19, (int) Common.iCurrentActivity.peek());
		swipe(l_App);
		assertEquals(1, ((ViewPager) l_App.find("id:view_pager")).getCurrentItem());
		// the pages below are Cara's now, who has no news
		assertFalse(l_App.text().contains("is now friends with"));
		l_App.back();
		assertEquals(3, (int) Common.iCurrentActivity.peek());
	}

	@Test
	public void followsAndUnfollows() {
		AppRunner l_App = social("ann@example.com", "annpass1");
		l_App.tap("Follow").find("Follow this user?");
		waitFor(l_App.tap("OK"), "Unfollow");
		assertFalse(l_App.text().contains("Follow\n"));
		waitFor(tab(l_App, "Following"), "Cara Novak").find("Bob Ortiz");

		waitFor(l_App.tap("Bob Ortiz"), "Activity").tap("Unfollow").tap("OK");
		l_App.find("Follow");
		l_App.back();
		shows(l_App, "Cara Novak", "Bob Ortiz");
	}

	@Test
	public void showsAFriendsActivityFollowersFollowingAndPlaylists() {
		AppRunner l_App = social("ann@example.com", "annpass1");
		waitFor(l_App.tap("Bob Ortiz"), "is now friends with").find("Northside Anthem");
		frames(l_App.tap("Songs")).find("Top played");
		assertTrue(l_App.text().contains("Workout   |   3 songs\nLate Night\nNot Shared"));
		// Bob and Ann follow each other
		waitFor(frames(l_App.tap("Followers")), "Ann Lee");
		waitFor(frames(l_App.tap("Following")), "Ann Lee");
		// a friend's news about a user opens that user's profile: Ann's own, without the buttons
		frames(frames(frames(l_App.tap("Followers")).tap("Songs")).tap("Activity")).tap("Ann Lee");
		waitFor(l_App, "UCLA");
		assertFalse(l_App.text().contains("Unfollow"));
	}

	@Test
	public void opensAFriendsTopPlayedDownloadsAndPlaylist() {
		AppRunner l_App = social("ann@example.com", "annpass1");
		frames(waitFor(l_App.tap("Bob Ortiz"), "Activity").tap("Songs")).tap("Top played");
		// most played first: 9 plays, then 3
		String l_ST_Top = waitFor(l_App, "Lantern Light").text();
		assertTrue(l_ST_Top.indexOf("Northside Anthem") < l_ST_Top.indexOf("Lantern Light"));
		shows(l_App.tap("Top played"), "Lantern Light", "Northside Anthem");
		l_App.back();
		frames(l_App.tap("Songs")).tap("Late Night").find("Playlist not shared");
		waitFor(l_App.tap("OK").tap("Road Trip"), "Low Tide").find("Midnight Run");
		assertEquals(20, (int) Common.iCurrentActivity.peek());
		// one small banner
		assertEquals(1, Activity_Tab_Friend_Tab_Store_Playlists.smallAdv.getChildCount());
		// the collage leaves room in the pager for the name, artists and songs lines
		ViewPager l_VP = Activity_Tab_Friend_Tab_Store_Playlists.m_ViewPager_VP;
		View l_V_Songs = l_VP.findViewById(R.id.collection);
		assertTrue(l_V_Songs.getHeight() > 0 && l_V_Songs.getBottom() <= l_VP.getHeight());
	}

	@Test
	public void aFriendsTopPlayedPagesOnAfterASearch() throws Exception {
		// Bob played 25 songs: his Top played is a page of 20 and one of 5
		AppRunner.startServer();
		JSONArray l_JA_Events = new JSONArray();
		for (int i = 5001; i <= 5025; i++)
			l_JA_Events.put(new JSONObject().put("type", "played").put("id", "" + i));
		HttpURLConnection l_HUC = (HttpURLConnection) new URL(AppRunner.g_Server.getUrl() + "/ws.musicapp.example/2.0/data/events?key=k1002bob&secret=s1002bob").openConnection();
		l_HUC.setDoOutput(true);
		l_HUC.getOutputStream().write(("events=" + URLEncoder.encode(l_JA_Events.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
		l_HUC.getInputStream().close();
		AppRunner l_App = social("ann@example.com", "annpass1");
		frames(waitFor(l_App.tap("Bob Ortiz"), "Activity").tap("Songs")).tap("Top played");
		AbsListView l_LV_Tiles = (AbsListView) waitFor(l_App, "Lantern Light").find("id:grid_top_songs");
		l_LV_Tiles.setSelection(l_LV_Tiles.getCount() - 1);
		Activity_Tab_StoreTest.until(l_App, () -> l_LV_Tiles.getCount() == 25);
		// searched and closed, the list pages on after its two pages
		l_App.tap("id:android:search_button").type("id:android:search_src_text", "a").tap("id:android:search_close_btn").tap("id:android:search_close_btn");
		ListView l_LV_Songs = (ListView) l_App.find("id:list_top_songs");
		l_LV_Songs.setSelection(l_LV_Songs.getCount() - 1);
		l_App.settle(2000);
		assertEquals(25, l_LV_Songs.getCount() - l_LV_Songs.getHeaderViewsCount() - l_LV_Songs.getFooterViewsCount());
	}

	@Test
	public void socialAndAFriendsTopPlayedReloadTheirBanners() {
		AppRunner l_App = social("ann@example.com", "annpass1");
		Activity_Tab_StoreTest.reloads(l_App);
		frames(waitFor(l_App.tap("Bob Ortiz"), "Activity").tap("Songs")).tap("Top played");
		Activity_Tab_StoreTest.reloads(waitFor(l_App, "Lantern Light"));
	}

	@Test
	public void opensAFriendsDownloadsWhileTopPlayedIsHidden() throws Exception {
		// Bob hides what he played: his Top played, listed before Downloads, gets no page
		AppRunner.startServer();
		new URL(AppRunner.g_Server.getUrl() + "/ws.musicapp.example/share?played=0&key=k1002bob&secret=s1002bob").openStream().close();
		AppRunner l_App = social("ann@example.com", "annpass1");
		frames(waitFor(l_App.tap("Bob Ortiz"), "Activity").tap("Songs")).tap("Downloads");
		shows(l_App, "Lantern Light", "Northside Anthem");
	}

	@Test
	public void downloadsAFriendsPlaylist() {
		Common.g_adFreeMode = true;
		AppRunner l_App = social("ann@example.com", "annpass1");
		waitFor(frames(waitFor(l_App.tap("Bob Ortiz"), "Activity").tap("Songs")).tap("Road Trip"), "Low Tide");
		// the playlist is made on this device first, under the friend's name for it
		l_App.tap("Download playlist").find("Road Trip");
		waitFor(l_App.tap("OK"), "Playlist downloaded");
		assertEquals(3, app(l_App).getDBAccessHelper().dbPlaylistsMembers.getAllSongsIdByPlaylistName("Road Trip").length);
		for (String l_ST_Track : new String[] { "5007", "5008", "5005" })
			assertTrue(app(l_App).getDBAccessHelper().dbTrack.isSongDownloaded(l_ST_Track));
	}

	@Test
	public void sendsACoinGift() {
		// no banners, which pay coins as they load
		Common.g_adFreeMode = true;
		AppRunner l_App = social("ann@example.com", "annpass1");
		app(l_App).AddPurchasedCoins(1000, true);
		waitFor(l_App.tap("Bob Ortiz"), "Activity").tap("Send coins").tap("Select");
		// 1250 coins keep 1000 back, so 100 or 200 can go
		assertFalse(l_App.text().contains("500"));
		l_App.tap("200").tap("Send");
		assertEquals("Coins sent", ShadowToast.getTextOfLatestToast());
		assertEquals(1050, Common.g_i_coins_spend);
		l_App.tap("OK").back();
		waitFor(l_App.tap("Bob Ortiz"), "200 coins from").find("Ann Lee");
	}

	@Test
	public void giftsAskForCoinsTheUserHas() {
		Common.g_adFreeMode = true;
		AppRunner l_App = social("ann@example.com", "annpass1");
		// 250 coins: nothing can go while 1000 stay back, and Send wants an amount
		waitFor(l_App.tap("Bob Ortiz"), "Activity").tap("Send coins").tap("Select");
		assertEquals(0, ((ListView) l_App.find("id:listView")).getCount());
		ShadowDialog.getLatestDialog().dismiss();
		l_App.tap("Send").find("Choose how many coins to send.");
		// the server has 250 coins of Ann's: it refuses 1000, and the app keeps its own
		app(l_App).AddPurchasedCoins(5000, true);
		l_App.tap("OK").tap("Cancel").tap("Send coins").tap("Select").tap("1000").tap("Send");
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(5250, Common.g_i_coins_spend);
	}

	@Test
	public void lowCoinsLeadToPurchase() {
		AppRunner l_App = social("bob@example.com", "bobpass2");
		waitFor(l_App.tap("Ann Lee"), "Activity").tap("Send coins").find("Add coins and try again.");
		l_App.tap("Buy more coins");
		assertEquals(6, (int) Common.iCurrentActivity.peek());
		assertTrue(((android.support.v4.app.FragmentActivity) l_App.m_Activity).getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Activity_Purchase);
	}
}
