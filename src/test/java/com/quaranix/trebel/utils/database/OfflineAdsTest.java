/*
 * Runs the whole app through AppRunner, logged in, and checks the ad files kept for offline use
 * and the coins they earn. Every test starts from logIn, which taps through the launcher and then
 * waits until each of the four ad kinds has one file on disk. The tests read DatabaseAds and the
 * statics of Activity_Main and Common, so they depend on the state the running app leaves there.
 * goOffline only swaps the active network, so files fetched earlier stay in place.
 */
package com.quaranix.trebel.utils.database;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.quaranix.trebel.Activity_Main;
import com.quaranix.trebel.Activity_VideoAudioAd;
import com.quaranix.trebel.AppRunner;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The ads kept for offline use: fetched at the main screen's start, shown when there is no network. */
@RunWith(RobolectricTestRunner.class)
public class OfflineAdsTest {

	private AppRunner m_App;
	private DatabaseAds m_DB_Ads;

	@Before
	public void logIn() {
		m_App = new AppRunner().launch().tap("id:buttonLogin").tap("I already have an account")
				.type("id:editTextEmail", "ann@example.com").type("id:editTextPassword", "annpass1").tap("id:buttonLogin");
		// Reached through the static Activity_Main.mApp, which must be set once the log-in above
		// reaches the main screen.
		m_DB_Ads = Activity_Main.mApp.getDBAccessHelper().dbAds;
		// the main screen's start fetches the ads; their downloads run in the background
		for (int i = 0; i < 120 && !(downloaded(m_DB_Ads.getVideoAds()) && downloaded(m_DB_Ads.getBanner("small"))
				&& downloaded(m_DB_Ads.getBanner("large")) && downloaded(m_DB_Ads.getAudioAds())); i++) {
			m_App.settle(500);
		}
	}

	private static boolean downloaded(List<String> a_L_Paths) {
		// True only for exactly one recorded path whose file has content; a missing file has
		// length 0, so it also counts as not yet downloaded.
		return a_L_Paths.size() == 1 && a_L_Paths.get(0) != null && new File(a_L_Paths.get(0)).length() > 0;
	}

	private static void stored(List<String> a_L_Paths) {
		assertEquals(1, a_L_Paths.size());
		assertTrue(new File(a_L_Paths.get(0)).length() > 0);
	}

	private void goOffline() {
		ConnectivityManager l_CM = (ConnectivityManager) m_App.m_Activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Replaces the active network with a disconnected Wi-Fi entry, so the app should find no
		// connection.
		Shadows.shadowOf(l_CM).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void adsAreDownloadedAndRecorded() {
		stored(m_DB_Ads.getBanner("small"));
		stored(m_DB_Ads.getBanner("large"));
		stored(m_DB_Ads.getVideoAds());
		stored(m_DB_Ads.getAudioAds());
		// the server was told they are stored: it offers them no more
		Activity_Main.mApp.checkAds();
		m_App.settle(1000);
		// After the check there is still one small banner, not a second copy.
		assertEquals(1, m_DB_Ads.getBanner("small").size());
	}

	@Test
	public void stoppedAdIsDeleted() {
		m_DB_Ads.addAd(5, "http://images.musicapp.example/ads/5.png", "image/png", "Old banner", 0, "IABSmall", "");
		// Concatenating with "" turns a null path into the text "null", a file that does not
		// exist, so the loop keeps polling instead of throwing.
		for (int i = 0; i < 60 && !new File("" + m_DB_Ads.getAdsPath(5)).exists(); i++) {
			m_App.settle(500);
		}
		String l_ST_Path = m_DB_Ads.getAdsPath(5);
		assertTrue(new File(l_ST_Path).exists());
		// the server hears that it is stored before it is asked again
		m_App.settle(1000);
		Activity_Main.mApp.checkAds();
		// The check is expected to stop ad 5, clearing its path to "" and deleting its file; this
		// polls up to 60 rounds of 500 ms.
		for (int i = 0; i < 60 && !m_DB_Ads.getAdsPath(5).isEmpty(); i++) {
			m_App.settle(500);
		}
		assertEquals("", m_DB_Ads.getAdsPath(5));
		assertFalse(new File(l_ST_Path).exists());
	}

	@Test
	public void offlineBannerIsShownAndPaysCoins() {
		goOffline();
		// Read before the taps, so the assertion measures only this screen's costs.
		int l_i_Coins = Common.g_i_coins_spend;
		m_App.tap("Navigate up");
		// The list item at position 1 is clicked directly; the test expects screen 0 on Common's
		// activity stack, with a banner picture shown.
		Activity_Main.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
		m_App.settle(AppRunner.STEP);

		assertEquals(0, (int) Common.iCurrentActivity.peek());
		assertNotNull(find(m_App.root()));
		// Each cost is the price times g_dollarInCoins, cut to an int separately, so the two
		// banners add two truncated amounts.
		assertEquals(l_i_Coins + (int) (Common.g_dollarInCoins * Common.g_bannerLargeCost) + (int) (Common.g_dollarInCoins * Common.g_bannerSmallCost),
				Common.g_i_coins_spend);
	}

	@Test
	public void offlineVideoPlaysBeforeSongAndPaysCoins() {
		goOffline();
		int l_i_Coins = Common.g_i_coins_spend;
		AppCompatActivity l_Main = (AppCompatActivity) m_App.m_Activity;
		// as the player asks for the ad before a song
		l_Main.startActivityForResult(new Intent(l_Main, Activity_VideoAudioAd.class), 111);
		m_App.settle(1000);
		ViewGroup l_VG_Lower = (ViewGroup) m_App.m_Activity.findViewById(R.id.lower);
		// The video view is taken as the last child of R.id.lower and must play the stored video
		// ad's path.
		VideoView l_VV_Video = (VideoView) l_VG_Lower.getChildAt(l_VG_Lower.getChildCount() - 1);
		assertEquals(m_DB_Ads.getVideoAds().get(0), Shadows.shadowOf(l_VV_Video).getVideoPath());

		// Completion is fired by hand through the shadow because nothing plays; it should add the
		// video cost and finish the activity.
		Shadows.shadowOf(l_VV_Video).getOnCompletionListener().onCompletion(null);
		assertEquals(l_i_Coins + (int) (Common.g_dollarInCoins * Common.g_videoCost), Common.g_i_coins_spend);
		assertTrue(m_App.m_Activity.isFinishing());
	}

	/** A shown ImageView with a picture. */
	private static View find(View a_V_View) {
		// Searches depth first, children in order, and returns the first match or null.
		if (a_V_View instanceof ImageView && ((ImageView) a_V_View).getDrawable() != null) {
			return a_V_View;
		}
		if (a_V_View instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) a_V_View).getChildCount(); i++) {
				View l_V_Found = find(((ViewGroup) a_V_View).getChildAt(i));
				if (l_V_Found != null) {
					return l_V_Found;
				}
			}
		}
		return null;
	}
}
