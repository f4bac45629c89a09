package com.quaranix.trebel;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quaranix.trebel.utils.ChatHead.ChatheadService;
import com.quaranix.trebel.utils.ChatHead.ChatheadView;
import com.quaranix.trebel.utils.database.DatabaseTrackFile;
import com.quaranix.trebel.utils.database.InfoTrack1;
import com.quaranix.trebel.utils.player.AsyncTasks.AsyncAddTrebelSongTask;
import com.quaranix.trebel.utils.player.BroadcastReceivers.StopServiceBroadcastReceiver;
import com.quaranix.trebel.utils.player.ChoosePlaylist;
import com.quaranix.trebel.utils.player.CreatePlaylist;
import com.quaranix.trebel.utils.player.Services.AudioPlaybackService;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * The player's jobs, from a logged-in start with three downloaded songs; the runner runs the
 * services the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private Common m_App;
	private AppRunner m_Run;

	@Before
	public void setUp() {
		m_App = (Common) RuntimeEnvironment.getApplication();
		Common.mSharedPreferences.edit().putString("LoggedIn", "1").putString("TrebelKey", "k1001ann").putString("TrebelSecret", "s1001ann")
				.putString("userID", "1001").putString("email", "ann@example.com").commit();
		// the library's order, by title: Glass Door, Low Tide (with its video), Paper Moon
		download("5001", "Paper Moon", "The Paper Lanterns", "");
		download("5002", "Glass Door", "Mira Vale", "");
		download("5003", "Low Tide", "Stone Harbor", "ytLowTide");
		// the setting's default, which one test lowers
		Common.g_playVideoAudioAdBeforeSong = 5;
		Common.g_playVideoAudioAdBeforeSongPlayCount = 0;
		Common.AdFreeSongList.clear();
		m_Run = new AppRunner().launch();
		// every song lasts three minutes and is ready 50 ms after it is asked for
		ShadowMediaPlayer.setMediaInfoProvider(a_DS -> new ShadowMediaPlayer.MediaInfo(180000, 50));
	}

	/** A song as a download leaves it: its track row, its chunks and its library row. */
	private void download(String a_ST_Id, String a_ST_Title, String a_ST_Artist, String a_ST_Video) {
		InfoTrack1 l_Track = new InfoTrack1();
		l_Track.trackId = a_ST_Id;
		l_Track.trackName = a_ST_Title;
		l_Track.artistName = a_ST_Artist;
		l_Track.collectionName = "Night Market";
		l_Track.primaryGenreName = "Pop";
		l_Track.trackTime = "180000";
		l_Track.trackAudioLicensed = "1";
		l_Track.trackVideoLicensed = a_ST_Video.isEmpty() ? "0" : "1";
		l_Track.fcyt = a_ST_Video;
		l_Track.Downloaded = "1";
		m_App.getDBAccessHelper().dbTrack.addProduct(l_Track);
		DatabaseTrackFile l_DB_File = m_App.getDatabaseTrackFileHelper(a_ST_Id);
		l_DB_File.addProduct(m_App, a_ST_Id, "1234".getBytes(), 4, 0);
		l_DB_File.addProduct(m_App, a_ST_Id, "5678".getBytes(), 4, 2);
		l_DB_File.close();
		new AsyncAddTrebelSongTask(m_App, l_Track).executeOnExecutor(Runnable::run);
	}

	/** Plays the library from a_i_Position on, as My Music's song list does. */
	private AudioPlaybackService play(int a_i_Position) {
		m_App.getPlaybackKickstarter().initPlayback(Activity_Main.m_CNT_Context, Common.idFilter(m_App.getDBAccessHelper().getAllSongsInLib()),
				0, a_i_Position, true, false);
		m_Run.settle(100);
		return service();
	}

	/** The playback service the player screen started. */
	private AudioPlaybackService service() {
		advance(100);
		return m_Run.service(AudioPlaybackService.class);
	}

	/** Lets a_l_Millis of the app's time pass. */
	private void advance(long a_l_Millis) {
		ShadowLooper.idleMainLooper(a_l_Millis, TimeUnit.MILLISECONDS);
		m_Run.settle(0);
	}

	private void click(String a_ST_Target) {
		m_Run.find(a_ST_Target).performClick();
		advance(100);
	}

	private static void touch(View a_V_View, int a_i_Action, float a_f_X, float a_f_Y) {
		MotionEvent l_ME_Event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), a_i_Action, a_f_X, a_f_Y, 0);
		a_V_View.dispatchTouchEvent(l_ME_Event);
		l_ME_Event.recycle();
	}

	private static String title(AudioPlaybackService a_S) {
		return a_S.getCurrentSong().getTitle();
	}

	private String time() {
		return ((TextView) m_Run.find("id:currenttime")).getText().toString();
	}

	@Test
	public void playsADownloadedSongFromMyMusic() throws Exception {
		Activity_Main.mDrawerLayout.openDrawer(Gravity.START, false);
		m_Run.tap("My Music");
		m_Run.tap("Playlists").tap("All Songs").tap("Paper Moon");
		AudioPlaybackService l_S = service();
		assertTrue(l_S.isPlayingMusic());
		String l_ST_Screen = m_Run.text();
		assertTrue(l_ST_Screen, l_ST_Screen.contains("Paper Moon +\nThe Paper Lanterns\nNight Market"));
		advance(30000);
		// the time left: 2:29.95
		assertEquals("2:29", time());

		// a locked song is served from its stored chunks on the loopback, as a player asks for it
		String l_ST_Url = ReflectionHelpers.getField(Shadows.shadowOf(l_S.getCurrentMediaPlayer()).getDataSource(), "dataSource");
		assertTrue(l_ST_Url, l_ST_Url.matches("http://localhost:\\d+/5001"));
		HttpURLConnection l_HUC = (HttpURLConnection) new URL(l_ST_Url).openConnection();
		l_HUC.setRequestProperty("Range", "bytes=0-");
		try (InputStream l_IS_In = l_HUC.getInputStream()) {
			assertEquals(206, l_HUC.getResponseCode());
			assertEquals("12345678", new String(IOUtils.toByteArray(l_IS_In)));
		}
		// a suffix range is the file's last bytes, served too when the storage is nearly full
		ShadowStatFs.registerStats(m_App.getFilesDir(), 100, 1, 1);
		l_HUC = (HttpURLConnection) new URL(l_ST_Url).openConnection();
		l_HUC.setRequestProperty("Range", "bytes=-3");
		try (InputStream l_IS_In = l_HUC.getInputStream()) {
			assertEquals("678", new String(IOUtils.toByteArray(l_IS_In)));
		}
	}

	@Test
	public void pausesAndResumesAndALockedSongNeedsItsCoins() {
		AudioPlaybackService l_S = play(0);
		click("id:pause");
		assertFalse(l_S.isPlayingMusic());
		click("id:pause");
		assertTrue(l_S.isPlayingMusic());

		// Glass Door is bought as an ad-free play: resuming it needs the coins, and is refused without
		click("id:pause");
		HashMap<String, String> l_HM_AdFree = new HashMap<String, String>();
		l_HM_AdFree.put("track_id", "5002");
		l_HM_AdFree.put("played", "0");
		Common.AdFreeSongList.add(l_HM_AdFree);
		Common.g_i_coins_spend = Common.g_AdFreePlayCost - 1;
		click("id:pause");
		assertFalse(l_S.isPlayingMusic());
		Common.g_i_coins_spend = Common.g_AdFreePlayCost + 5;
		click("id:pause");
		assertTrue(l_S.isPlayingMusic());
		advance(5000);
		click("id:pause");
		// paid once, for what was played
		assertEquals(5, Common.g_i_coins_spend);
		assertEquals("1", l_HM_AdFree.get("played"));
	}

	@Test
	public void nextPreviousAndRestart() {
		AudioPlaybackService l_S = play(0);
		click("id:next");
		assertEquals("Low Tide", title(l_S));
		assertTrue(m_Run.text().contains("Low Tide +"));
		// early in a song, previous goes back a song; later it starts the song again
		click("id:prev");
		assertEquals("Glass Door", title(l_S));
		advance(10000);
		click("id:prev");
		assertEquals("Glass Door", title(l_S));
		assertTrue(l_S.isPlayingMusic());
		assertTrue(l_S.getCurrentMediaPlayer().getCurrentPosition() < 1000);
	}

	@Test
	public void shuffleKeepsTheSongAndPlaysTheRestInAnyOrder() {
		AudioPlaybackService l_S = play(1);
		click("id:shuffle");
		assertTrue(l_S.isShuffleOn());
		assertEquals("Shuffle ON", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(1), l_S.getPlaybackIndecesList().get(0));
		HashSet<String> l_HS_Played = new HashSet<String>();
		for (int i = 0; i < 3; i++) {
			l_HS_Played.add(title(l_S));
			click("id:next");
		}
		assertEquals(new HashSet<String>(Arrays.asList("Glass Door", "Low Tide", "Paper Moon")), l_HS_Played);
		click("id:shuffle");
		assertFalse(l_S.isShuffleOn());
		assertEquals(Arrays.asList(0, 1, 2), l_S.getPlaybackIndecesList());
	}

	@Test
	public void repeatModesGoRound() {
		AudioPlaybackService l_S = play(2);
		click("id:repeat");
		assertEquals("Repeating all songs", ShadowToast.getTextOfLatestToast());
		// the last song ends and the first follows
		advance(181000);
		assertEquals("Glass Door", title(l_S));
		click("id:repeat");
		assertEquals("Repeating current song", ShadowToast.getTextOfLatestToast());
		advance(181000);
		assertEquals("Glass Door", title(l_S));
		assertTrue(l_S.isPlayingMusic());
		click("id:repeat");
		assertEquals("Repeat is off", ShadowToast.getTextOfLatestToast());
		assertEquals(0, l_S.getRepeatMode());
	}

	@Test
	public void nextAtTheEndOfTheQueue() {
		AudioPlaybackService l_S = play(2);
		// with repeat off the last song stays
		click("id:next");
		assertEquals("Paper Moon", title(l_S));
		assertTrue(l_S.isPlayingMusic());
		// with repeat all the queue starts over
		click("id:repeat");
		click("id:next");
		assertEquals("Glass Door", title(l_S));
		assertTrue(l_S.isPlayingMusic());
	}

	@Test
	public void seekAndScratchTheDisk() {
		AudioPlaybackService l_S = play(0);
		View l_V_Bar = m_Run.find("id:seekBar");
		float l_f_Y = l_V_Bar.getHeight() / 2f;
		// a drag to the bar's middle
		touch(l_V_Bar, MotionEvent.ACTION_DOWN, l_V_Bar.getWidth() / 2f, l_f_Y);
		touch(l_V_Bar, MotionEvent.ACTION_UP, l_V_Bar.getWidth() / 2f, l_f_Y);
		advance(100);
		assertEquals(90000, l_S.getCurrentMediaPlayer().getCurrentPosition(), 2000);
		assertTrue(l_S.isPlayingMusic());
		// a drag while paused leaves the song paused
		click("id:pause");
		touch(l_V_Bar, MotionEvent.ACTION_DOWN, l_V_Bar.getWidth() / 2f, l_f_Y);
		touch(l_V_Bar, MotionEvent.ACTION_UP, l_V_Bar.getWidth() / 2f, l_f_Y);
		assertFalse(l_S.getCurrentMediaPlayer().isPlaying());
		click("id:pause");

		// the disk turned clockwise by ten degrees plays on 300 ms further, and plays on after
		View l_V_Disk = m_Run.find("id:player_disk_front");
		float l_f_R = Math.min(l_V_Disk.getWidth(), l_V_Disk.getHeight()) / 2f;
		int l_i_Before = l_S.getCurrentMediaPlayer().getCurrentPosition();
		touch(l_V_Disk, MotionEvent.ACTION_DOWN, l_f_R, l_f_R / 2);
		assertFalse(l_S.isPlayingMusic());
		touch(l_V_Disk, MotionEvent.ACTION_MOVE, l_f_R + (float) Math.sin(Math.toRadians(10)) * l_f_R / 2, l_f_R - (float) Math.cos(Math.toRadians(10)) * l_f_R / 2);
		m_Run.settle(0);
		assertEquals(l_i_Before + 300, l_S.getCurrentMediaPlayer().getCurrentPosition(), 5);
		touch(l_V_Disk, MotionEvent.ACTION_UP, l_f_R, l_f_R / 2);
		assertTrue(l_S.isPlayingMusic());
	}

	@Test
	public void swapsTurntableAndArtwork() {
		play(0);
		click("id:button_swap");
		advance(600);
		// each takes the other's size
		assertFalse(Activity_PlayerView.is_icon_in_bottom);
		assertEquals(Activity_Player.zoom_inv, Activity_Player.m_RL_DiskLayout.getScaleX(), 0.001);
		assertEquals(Activity_Player.zoom, Activity_PlayerView.m_RL_IconLayout.getScaleX(), 0.001);
		click("id:button_swap");
		advance(600);
		assertTrue(Activity_PlayerView.is_icon_in_bottom);
		assertEquals(1, Activity_Player.m_RL_DiskLayout.getScaleX(), 0.001);
	}

	@Test
	public void addsThePlayingSongToANewAndToAnOldPlaylist() {
		AudioPlaybackService l_S = play(0);
		m_Run.tap("Add to playlist").tap("Add to playlist");
		assertTrue(m_Run.m_Activity instanceof ChoosePlaylist);
		// the chooser's new-playlist button acts as it is pressed
		touch(m_Run.find("id:create_new"), MotionEvent.ACTION_DOWN, 1, 1);
		m_Run.settle(AppRunner.STEP);
		assertTrue(m_Run.m_Activity instanceof CreatePlaylist);
		((EditText) ShadowDialog.getLatestDialog().findViewById(android.R.id.edit)).setText("Road");
		m_Run.tap("OK");
		assertEquals(1, m_App.getDBAccessHelper().dbPlaylistsMembers.getSongsCount("Road"));

		click("id:next");
		assertEquals("Low Tide", title(l_S));
		m_Run.tap("Add to playlist").tap("Add to playlist").tap("Road");
		assertEquals(2, m_App.getDBAccessHelper().dbPlaylistsMembers.getSongsCount("Road"));
	}

	@Test
	public void theVideoTabPlaysTheSongsVideo() {
		AudioPlaybackService l_S = play(1);
		Activity_PlayerView.mTabHost.getTabWidget().getChildTabViewAt(1).performClick();
		advance(1000);
		assertTrue(Activity_PlayerView.mYouTubePlayer.isPlaying());
		assertFalse(l_S.isPlayingMusic());
		assertTrue(m_Run.text().contains("Low Tide\nStone Harbor"));
		click("id:pause");
		assertFalse(Activity_PlayerView.mYouTubePlayer.isPlaying());
	}

	@Test
	public void aVideoAdComesBeforeASongAndPaysCoins() throws Exception {
		Common.g_playVideoAudioAdBeforeSong = 2;
		int l_i_Coins = Common.g_i_coins_spend;
		AudioPlaybackService l_S = play(0);
		// the second song waits for an ad
		m_Run.find("id:next").performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertFalse(l_S.isPlayingMusic());
		Shadows.shadowOf(m_Run.m_Activity).getNextStartedActivity();
		ShadowActivity.IntentForResult l_IFR_Ad = Shadows.shadowOf(m_Run.m_Activity).getNextStartedActivityForResult();
		assertEquals(Activity_VideoAudioAd.class.getName(), l_IFR_Ad.intent.getComponent().getClassName());
		// an ad pays once 4.5 s of the wall clock passed since the screen's start; its 15 s pass here on the looper's clock alone
		ActivityController<Activity_VideoAudioAd> l_AC_Ad = Robolectric.buildActivity(Activity_VideoAudioAd.class, l_IFR_Ad.intent).create();
		Thread.sleep(4600);
		l_AC_Ad.start().resume().visible();
		advance(100);
		assertFalse(l_AC_Ad.get().isFinishing());
		advance(15000);
		assertTrue(l_AC_Ad.get().isFinishing());
		assertEquals(l_i_Coins + (int) (Common.g_dollarInCoins * Common.g_videoCost), Common.g_i_coins_spend);
		Shadows.shadowOf(m_Run.m_Activity).receiveResult(l_IFR_Ad.intent, Shadows.shadowOf(l_AC_Ad.get()).getResultCode(), null);
		advance(100);
		assertEquals("Low Tide", title(l_S));
		assertTrue(l_S.isPlayingMusic());

		// a video played adds to the same count: the song after it has the next ad
		Activity_PlayerView.mTabHost.getTabWidget().getChildTabViewAt(1).performClick();
		advance(1000);
		Activity_PlayerView.mTabHost.getTabWidget().getChildTabViewAt(0).performClick();
		m_Run.find("id:next").performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Shadows.shadowOf(m_Run.m_Activity).getNextStartedActivity();
		assertEquals(Activity_VideoAudioAd.class.getName(), Shadows.shadowOf(m_Run.m_Activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void mediaButtonsHeadsetAndNetworkReachThePlayer() throws Exception {
		// a headset unplugged before any song played finds nothing to pause
		m_Run.unplug();
		// the service registers the receivers as the device needs them: the buttons reach the player through it
		AudioPlaybackService l_S = play(0);
		m_Run.button(KeyEvent.KEYCODE_MEDIA_NEXT);
		advance(100);
		assertEquals("Low Tide", title(l_S));
		m_Run.button(KeyEvent.KEYCODE_HEADSETHOOK);
		advance(100);
		assertFalse(l_S.isPlayingMusic());
		m_Run.button(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		advance(100);
		assertTrue(l_S.isPlayingMusic());
		// the manifest's receivers take no implicit broadcast: the buttons' broadcasts name the app
		for (Intent l_I_Sent : Shadows.shadowOf(m_App).getBroadcastIntents()) {
			assertTrue(l_I_Sent.toString(), !l_I_Sent.getAction().endsWith("_ACTION") || m_App.getPackageName().equals(l_I_Sent.getPackage()));
		}

		// unplugging the headset pauses
		m_Run.unplug();
		assertFalse(l_S.isPlayingMusic());

		ConnectivityManager l_CM = (ConnectivityManager) m_App.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(l_CM).setActiveNetworkInfo(null);
		m_App.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		advance(100);
		assertFalse(Common.isWifiRouterON);
	}

	@Test
	public void theStopReceiverEndsPlayback() {
		play(0);
		m_App.sendBroadcast(new Intent(m_App, StopServiceBroadcastReceiver.class));
		advance(100);
		assertTrue(m_Run.m_Activity.isFinishing());
		// the system ends the stopped service
		assertNull(m_Run.service(AudioPlaybackService.class));
		assertFalse(m_App.isServiceRunning());
	}

	@Test
	public void leavingThePlayerWhileMusicPlaysFloatsItsArt() {
		play(0);
		m_Run.back();
		assertNotNull(m_Run.service(ChatheadService.class));
		ShadowWindowManagerImpl l_SWM = Shadow.extract(m_App.getSystemService(WindowManager.class));
		assertTrue(l_SWM.getViews().get(l_SWM.getViews().size() - 1) instanceof ChatheadView);
	}
}
