/*
 * Robolectric tests of the song preview, each opened from PreviewJobs.start() with a tap on a
 * song, checked through the statics Activity_Preview and Activity_Tab_Store expose and through the
 * screen stack Common.iCurrentActivity, whose top is the shown screen's number (13 for the
 * preview). Playback tests move the main looper's clock by hand. Download tests also read the
 * track rows, the chunked track file and the started-service queue. The two helpers at the end
 * find a running download thread and the filter the playback service was started with.
 */
package com.quaranix.trebel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;

import com.quaranix.trebel.utils.FileDownloadTask;
import com.quaranix.trebel.utils.MediaItem;
import com.quaranix.trebel.utils.database.DatabaseTrackFile;
import com.quaranix.trebel.utils.listadapters.ViewPagerAdapterTrack;
import com.quaranix.trebel.utils.player.Services.AudioPlaybackService;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The song preview opened by a tap on a song in Get Music, and what it downloads. */
@RunWith(RobolectricTestRunner.class)
public class Activity_PreviewTest {

	/**
	 * %s takes the track id. The plain form is what the media player is given; the same URL run
	 * through Common.rewriteUrl is opened to show the server answers.
	 */
	private static final String PREVIEW = "https://ws.musicapp.example/3.0/tracks/%s/preview?key=k1001ann&secret=s1001ann";

	@Test
	public void previewPlaysWithItsWheelThenTheNextSong() throws Exception {
		AppRunner l_App = PreviewJobs.start().tap("Paper Moon");
		// the pager's shown page: its neighbours are laid out beside it
		View l_V_Page = ViewPagerAdapterTrack.getView(Activity_Preview.m_ViewPager_VP.getCurrentItem());
		// The button is taken from the current page's view rather than found by id, since a
		// neighbour page laid out beside it has its own imageViewPlay.
		l_App.tap(l_V_Page.findViewById(R.id.imageViewPlay));
		assertTrue(Activity_Tab_Store.m_MediaPlayer_MP.isPlaying());
		assertEquals(DataSource.toDataSource(String.format(PREVIEW, "5001")), shadowOf(Activity_Tab_Store.m_MediaPlayer_MP).getDataSource());
		try (InputStream l_IS_In = new URL(Common.rewriteUrl(String.format(PREVIEW, "5001"))).openStream()) {
			assertTrue(l_IS_In.readAllBytes().length > 0);
		}
		// Ten seconds of main-looper time; the wheel's counter, read by reflection, may be one
		// tick behind, hence the range 9 to 10.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		int l_i_Seconds = ReflectionHelpers.getField(l_V_Page.findViewById(R.id.progressBarTwo), "m_int_Seconds");
		assertTrue("wheel at " + l_i_Seconds, l_i_Seconds >= 9 && l_i_Seconds <= 10);
		assertEquals(View.VISIBLE, l_V_Page.findViewById(R.id.imageViewPause).getVisibility());
		// the 30 s preview over, the next song of the list plays, and the ended one's player is let go
		MediaPlayer l_MP_First = Activity_Tab_Store.m_MediaPlayer_MP;
		// 10 s already run plus these 20 s makes the 30 s the preview lasts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// The header names the next song's artist, so finding it shows the pager moved on.
		l_App.settle(AppRunner.STEP).find("Other songs by DJ Northside");
		assertEquals(DataSource.toDataSource(String.format(PREVIEW, "5008")), shadowOf(Activity_Tab_Store.m_MediaPlayer_MP).getDataSource());
		assertTrue(Activity_Tab_Store.m_MediaPlayer_MP.isPlaying());
		// END is the shadow's state after release(), so the ended song's player was released, not
		// just stopped.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(l_MP_First).getState());
	}

	@Test
	public void swipingShowsTheNextSong() {
		AppRunner l_App = PreviewJobs.start().tap("Paper Moon");
		PreviewJobs.swipe(l_App, l_App.find("id:view_pager"));
		assertEquals("Midnight Run", Activity_Preview.m_L_ListSongs.get(Activity_Preview.m_ViewPager_VP.getCurrentItem()).get("trackName"));
		l_App.find("Other songs by DJ Northside");
		l_App.find("Download for free");
	}

	@Test
	public void aDownloadedSongIsKeptInItsOwnFileAndPlaysNow() throws Exception {
		// waitFor holds until the "Play" text shows, which ends the download and its ad.
		AppRunner l_App = PreviewJobs.waitFor(PreviewJobs.start().tap("Paper Moon").tap("Download for free"), "Play");
		Common l_Common = PreviewJobs.app();
		assertEquals("1", l_Common.getDBAccessHelper().dbTrack.findProduct("5001").Downloaded);
		// the chunks of the track's own file read back as the file the server sent
		byte[] l_B_Sent = PreviewJobs.serverFile("5001");
		// The sent file must be larger than 3 × 1048320 = 3,144,960 bytes.
		assertTrue(l_B_Sent.length > 3 * 1048320);
		DatabaseTrackFile l_DB_File = DatabaseTrackFile.getHelper(l_Common, "5001");
		assertEquals(l_B_Sent.length, l_DB_File.getFileSize("5001"));
		ByteArrayOutputStream l_BAOS = new ByteArrayOutputStream();
		// The chunk rows are read in cursor order and their blobs joined, so the assert below
		// checks both order and content byte for byte.
		Cursor l_C_Chunks = l_DB_File.getFile("5001");
		while (l_C_Chunks.moveToNext())
			l_BAOS.write(l_C_Chunks.getBlob(0));
		l_C_Chunks.close();
		assertArrayEquals(l_B_Sent, l_BAOS.toByteArray());
		long l_l_Id = l_Common.getDBAccessHelper().getSongByTrebelId("5001");
		// The library row must also be a member of the playlist named by R.string.downloads.
		assertTrue(l_Common.getDBAccessHelper().dbPlaylistsMembers.isSongIndexExistInPLaylist(l_Common.getString(R.string.downloads), "" + l_l_Id));
		// the video ad's place stays shown after the download it played during
		l_App.find("id:videoContainer");
		l_App.tap("Play");
		assertEquals(7, (int) Common.iCurrentActivity.peek());
		// The filter string must match exactly, double space included, with the one library id.
		assertEquals(" AND  Lib._id IN (" + l_l_Id + ") ", playbackFilter());
	}

	@Test
	public void aCancelledDownloadLeavesNothing() throws Exception {
		// Any thread's uncaught exception is caught into l_T_Crash instead of ending the run; the
		// finally block restores the handler.
		Thread.UncaughtExceptionHandler l_UEH = Thread.getDefaultUncaughtExceptionHandler();
		Throwable[] l_T_Crash = new Throwable[1];
		Thread.setDefaultUncaughtExceptionHandler((a_T, a_E) -> l_T_Crash[0] = a_E);
		try {
			AppRunner l_App = PreviewJobs.start().tap("Paper Moon");
			l_App.find("Download for free").performClick();
			// back before the ad has played, while the download waits for it
			ShadowLooper l_SL = shadowOf(Looper.getMainLooper());
			// The main looper is run one task at a time until the download has written its track
			// row, sleeping when idle so background threads can get ahead.
			while (PreviewJobs.app().getDBAccessHelper().dbTrack.findProduct("5001") == null)
				if (l_SL.isIdle())
					Thread.sleep(10);
				else
					l_SL.runOneTask();
			// while the preview closes, the download's loop waits to read the screens' stack, then finds the screen under it
			synchronized (Common.iCurrentActivity) {
				l_App.m_Activity.onBackPressed();
				l_App.find("Exit").performClick();
				// the answer is handled before the ad can play
				for (int i = 0; i < 50 && Common.iCurrentActivity.peek() != 1; i++)
					l_SL.runOneTask();
			}
			l_App.settle(AppRunner.STEP);
			// the download's thread ends too, rather than going on on the screen under the preview, and leaves no file
			for (long l_l_End = System.currentTimeMillis() + 10000; downloading() && System.currentTimeMillis() < l_l_End;)
				l_App.settle(200);
			assertFalse("the download goes on", downloading());
			// No track row, no file on disk, no library id (0) and no crash are all required.
			assertNull(PreviewJobs.app().getDBAccessHelper().dbTrack.findProduct("5001"));
			assertFalse(PreviewJobs.trackFile("5001").exists());
			assertEquals(0, PreviewJobs.app().getDBAccessHelper().getSongByTrebelId("5001"));
			assertNull(l_T_Crash[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(l_UEH);
		}
	}

	@Test
	public void downloadAsksToLogInFirst() {
		AppRunner l_App = PreviewJobs.start().tap("Paper Moon");
		// Cleared after the preview opened, so only the download's log-in check sees it.
		Common.g_ST_UserLoggedIn = "";
		l_App.tap("Download for free").find("Please log in first.");
		assertNull(PreviewJobs.app().getDBAccessHelper().dbTrack.findProduct("5001"));
	}

	@Test
	public void aSongTheServerWillNotLicenceIsNotKept() throws Exception {
		AppRunner l_App = PreviewJobs.start();
		// a listing that still calls the song licensed, opened as Get Music opens one
		String l_ST_Track;
		try (InputStream l_IS_In = new URL(Common.rewriteUrl(Common.TrebelUrl.getTrackDetails("5010"))).openStream()) {
			l_ST_Track = new String(l_IS_In.readAllBytes(), StandardCharsets.UTF_8);
		}
		List<HashMap<String, String>> l_L_Songs = MediaItem.getTracks(l_ST_Track, 6);
		// The server's listing is overridden so the screen offers the download the server then
		// refuses.
		l_L_Songs.get(0).put("audio_licensed", "1");
		Bundle l_B_Args = new Bundle();
		l_B_Args.putString("arraylist", PreviewJobs.app().ObjToJson(l_L_Songs));
		// 13 is the preview's number on the screen stack, opened with the listing as its
		// "arraylist" argument.
		PreviewJobs.app().replaceFragment(((FragmentActivity) l_App.m_Activity).getSupportFragmentManager(), "com.quaranix.trebel.Activity_Preview", 13, "", l_B_Args);
		l_App.settle(AppRunner.STEP).tap("Download for free");
		// The refusal leaves the preview, back to the screen numbered 1.
		assertEquals(1, (int) Common.iCurrentActivity.peek());
		assertNull(PreviewJobs.app().getDBAccessHelper().dbTrack.findProduct("5010"));
		assertFalse(PreviewJobs.trackFile("5010").exists());
	}

	@Test
	public void buyingOpensTheSongsStorePage() throws Exception {
		AppRunner l_App = PreviewJobs.start().tap("Paper Moon").tap("Buy Song");
		l_App.find("Buy MP3 for $0.99");
		l_App.tap("Buy Song");
		// 18 is the store page's number; its web view's last URL is fetched to show it is the
		// song's page at that price.
		assertEquals(18, (int) Common.iCurrentActivity.peek());
		WebView l_WV = l_App.m_Activity.findViewById(R.id.webView);
		String l_ST_Url = shadowOf(l_WV).getLastLoadedUrl();
		try (InputStream l_IS_In = new URL(l_ST_Url).openStream()) {
			String l_ST_Page = new String(l_IS_In.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(l_ST_Page, l_ST_Page.contains("Paper Moon") && l_ST_Page.contains("$0.99"));
		}
		l_App.back();
		// Back pops 18 and returns to the preview at 13.
		assertEquals(13, (int) Common.iCurrentActivity.peek());
		l_App.find("Buy Song");
	}

	@Test
	public void anotherSongByTheArtistOpensInANestedPreview() {
		AppRunner l_App = PreviewJobs.start().tap("Paper Moon");
		l_App.find("Other songs by The Paper Lanterns");
		l_App.tap("Lantern Light");
		// The nested preview is pushed as 23 on top of the first preview's 13.
		assertEquals("[1, 13, 23]", Common.iCurrentActivity.toString());
		assertEquals("Lantern Light", Activity_Preview.m_L_ListSongs.get(Activity_Preview.m_ViewPager_VP.getCurrentItem()).get("trackName"));
		l_App.back();
		assertEquals("[1, 13]", Common.iCurrentActivity.toString());
		assertEquals("Paper Moon", Activity_Preview.m_L_ListSongs.get(Activity_Preview.m_ViewPager_VP.getCurrentItem()).get("trackName"));
	}

	@Test
	public void backFromANestedPreviewListsTheShownSongsArtist() {
		AppRunner l_App = PreviewJobs.start().tap("Paper Moon");
		PreviewJobs.swipe(l_App, l_App.find("id:view_pager"));
		// After the swipe the shown song is Midnight Run, so the nested preview opens from its
		// artist's list.
		l_App.tap("Northside Anthem").back();
		assertEquals("Midnight Run", Activity_Preview.m_L_ListSongs.get(Activity_Preview.m_ViewPager_VP.getCurrentItem()).get("trackName"));
		// the songs under the header are the shown song's artist's, not the first tapped song's
		String l_ST_Others = l_App.text().split("Other songs by DJ Northside")[1];
		assertTrue(l_ST_Others, l_ST_Others.contains("Northside Anthem") && !l_ST_Others.contains("The Paper Lanterns"));
	}

	@Test
	public void shakingKeepsTheSongsColours() {
		AppRunner l_App = PreviewJobs.start();
		SensorManager l_SM = (SensorManager) l_App.m_Activity.getSystemService(Context.SENSOR_SERVICE);
		// The accelerometer is added before the preview opens, so it exists when the preview
		// registers for it.
		Sensor l_S_Accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(l_SM).addSensor(l_S_Accelerometer);
		l_App.tap("Paper Moon");
		// A z reading of 20 is sent to every listener registered with the shadow sensor manager.
		shadowOf(l_SM).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(l_S_Accelerometer).setValues(new float[] { 0, 0, 20 }).build());
		l_App.back();
		// Night Market's background stays after the preview closed
		assertEquals(0xFF202830, Common.FC_BACKGROUND_COLOR);
		assertFalse(Common.mSharedPreferences.getBoolean("DefaultTheme", true));
	}

	/** Whether a download's thread is still at work. */
	static boolean downloading() {
		// Every live thread's stack is scanned; any frame in FileDownloadTask counts as a download
		// at work.
		return Thread.getAllStackTraces().values().stream().anyMatch(a_STE_Frames -> Arrays.stream(a_STE_Frames).anyMatch(a_STE -> a_STE.getClassName().equals(FileDownloadTask.class.getName())));
	}

	/** The library filter the player was started with. */
	static String playbackFilter() {
		Intent l_I_Service;
		// getNextStartedService removes each intent it returns, so a second call does not see
		// services already read; null when no AudioPlaybackService start is queued.
		while ((l_I_Service = shadowOf(PreviewJobs.app()).getNextStartedService()) != null)
			if (l_I_Service.getComponent().getClassName().equals(AudioPlaybackService.class.getName()))
				return l_I_Service.getStringExtra(AudioPlaybackService.EXTRA_FILTER);
		return null;
	}
}
