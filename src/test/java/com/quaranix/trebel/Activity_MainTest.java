package com.quaranix.trebel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.quaranix.trebel.utils.database.DatabaseUser;
import com.quaranix.trebel.utils.database.InfoTrack1;
import com.quaranix.trebel.utils.player.AsyncTasks.AsyncAddTrebelSongTask;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class Activity_MainTest {

	private AppRunner m_App;

	/** Ann logs in through the screens and lands on the main screen. */
	private Common logIn() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		m_App = new AppRunner().launch().tap("id:buttonLogin").tap("I already have an account")
				.type("id:editTextEmail", "ann@example.com").type("id:editTextPassword", "annpass1").tap("id:buttonLogin").settle(2000);
		return Activity_Main.mApp;
	}

	/** Opens the side menu with Home and taps its row. */
	private void menu(int a_i_Row) {
		m_App.tap("Navigate up");
		Activity_Main.mRecyclerView.scrollToPosition(a_i_Row);
		m_App.settle(200);
		Activity_Main.mRecyclerView.findViewHolderForAdapterPosition(a_i_Row).itemView.performClick();
		m_App.settle(AppRunner.STEP);
	}

	private String title() {
		return ((AppCompatActivity) m_App.m_Activity).getSupportActionBar().getTitle().toString();
	}

	@Test
	public void menuOpensEachScreenAndBackReturns() throws Exception {
		Common l_App;
		// the log-in's thread, held at the database, credits the server's coins after the menu is built
		synchronized (DatabaseUser.Lock) {
			l_App = logIn();
		}
		Thread.sleep(300);
		// the menu's header has the coins the server credits her at the log-in
		m_App.tap("Navigate up");
		assertTrue(m_App.text(), m_App.text().contains("Ann Lee\n250 coins"));
		m_App.back();
		assertEquals("1300", l_App.getDBAccessHelper().dbUser.findProduct().COLUMN_ownSongCharge);
		int[] l_i_Rows = { 1, 2, 3, 4, 5, 6, 7, 9, 0 };
		String[] l_ST_Texts = { "Search", "Get Music", "My Downloads", "Users", "Check-in", "Your promo code", "Earn free coins",
				"Shake for colors", "Ann Lee" };
		for (int i = 0; i < l_i_Rows.length; i++) {
			menu(l_i_Rows[i]);
			assertEquals(Arrays.asList(l_i_Rows[i] == 0 ? 9 : l_i_Rows[i] - 1), Common.iCurrentActivity);
			if (l_i_Rows[i] == 5) {
				// no Play services under Robolectric: Check-in says so over its screen
				assertEquals(l_ST_Texts[i], title());
				m_App.tap("OK");
			} else {
				assertTrue(l_ST_Texts[i], m_App.shows(l_ST_Texts[i]));
			}
		}
		// Get Coins opens Invite over itself; Back and Home return to it
		menu(7);
		m_App.tap("Invite").back();
		assertEquals(Arrays.asList(6), Common.iCurrentActivity);
		assertEquals("Get Coins", title());
		m_App.tap("Invite");
		assertEquals(Arrays.asList(6, 5), Common.iCurrentActivity);
		m_App.tap("Navigate up");
		assertEquals(Arrays.asList(6), Common.iCurrentActivity);
		assertTrue(m_App.text().contains("Earn free coins"));
		m_App.back();
		assertTrue(m_App.m_Activity.isFinishing());
	}

	@Test
	public void librarySongPlaysThroughTheService() {
		Common l_App = logIn();
		// a downloaded song: its track row, its chunks and its library row, as the download stores them
		InfoTrack1 l_IT_Track = new InfoTrack1();
		l_IT_Track.trackId = "5001";
		l_IT_Track.trackName = "Paper Moon";
		l_IT_Track.artistName = "The Paper Lanterns";
		l_IT_Track.trackTime = "214000";
		l_IT_Track.trackAudioLicensed = "1";
		l_IT_Track.Downloaded = "1";
		l_App.getDBAccessHelper().dbTrack.addProduct(l_IT_Track);
		assertTrue(l_App.downloadCloudFile(l_App, "5001", false) > 0);
		new AsyncAddTrebelSongTask(l_App, l_IT_Track).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		m_App.settle(1000);

		ShadowMediaPlayer.setMediaInfoProvider(a_DS -> new ShadowMediaPlayer.MediaInfo(214000, 0));
		l_App.getPlaybackKickstarter().initPlayback(m_App.m_Activity,
				Common.idFilter(new long[] { l_App.getDBAccessHelper().getSongByTrebelId("5001") }), 0, 0, true, false);
		m_App.settle(1000);
		assertEquals(7, (int) Common.iCurrentActivity.peek());
		// the runner has started the service the player screen asked for
		m_App.settle(1000);
		assertTrue(l_App.getService().isPlayingMusic());
		assertEquals("Paper Moon", l_App.getService().getCurrentSong().getTitle());
		assertTrue(m_App.text().contains("Paper Moon"));
		// Back leaves the song playing; the menu's Player entry shows it again
		m_App.back();
		assertEquals(Arrays.asList(1), Common.iCurrentActivity);
		menu(8);
		assertEquals(Arrays.asList(7), Common.iCurrentActivity);
		assertTrue(l_App.getService().isPlayingMusic());
		assertTrue(m_App.text().contains("Paper Moon"));
	}
}
