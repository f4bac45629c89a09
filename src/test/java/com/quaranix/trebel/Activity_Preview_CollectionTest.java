/*
 * Robolectric tests that start through PreviewJobs, tap an album tile into
 * Activity_Preview_Collection (screen 15) and check its static lists: the tracks listed for the
 * album paged to, a track opened into Activity_Preview, and a whole-album download played on
 * screen 7. Screen state is read from the screens' statics and from Common.iCurrentActivity, a
 * stack whose top is the screen shown.
 */
package com.quaranix.trebel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.quaranix.trebel.utils.database.DatabaseTrackFile;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An album's preview opened by a tap on an album in Get Music. */
@RunWith(RobolectricTestRunner.class)
public class Activity_Preview_CollectionTest {

	@After
	public void tearDown() {
		// Get Music remembers its list in a static; a new process, as the next test's, opens on songs
		Activity_Tab_Store.screen_switcher = 0;
	}

	@Test
	public void albumPagesListTheirOwnTracks() {
		AppRunner l_App = PreviewJobs.albums(PreviewJobs.start()).tap("Night Market");
		// 15 is the album preview's screen number.
		assertEquals(15, (int) Common.iCurrentActivity.peek());
		// one small banner
		assertEquals(1, Activity_Preview_Collection.smallAdv.getChildCount());
		l_App.find("Paper Moon");
		l_App.find("Lantern Light");
		PreviewJobs.swipe(l_App, l_App.find("id:view_pager"));
		// After the swipe the pager's current item picks another album out of m_L_ListReleases;
		// its tracks must all carry that album's collectionId.
		HashMap<String, String> l_Album = Activity_Preview_Collection.m_L_ListReleases.get(Activity_Preview_Collection.m_ViewPager_VP.getCurrentItem());
		assertNotEquals("Night Market", l_Album.get("collectionName"));
		assertFalse(Activity_Preview_Collection.m_L_ListNewReleasesSongsItems.isEmpty());
		for (HashMap<String, String> l_Track : Activity_Preview_Collection.m_L_ListNewReleasesSongsItems)
			assertEquals(l_Album.get("collectionId"), l_Track.get("collectionId"));
		// The first track listed must also be shown as text.
		l_App.find(Activity_Preview_Collection.m_L_ListNewReleasesSongsItems.get(0).get("trackName"));
	}

	@Test
	public void aTrackOfTheAlbumOpensAndAnUnlicensedOneCanBeAskedFor() {
		AppRunner l_App = PreviewJobs.albums(PreviewJobs.start()).tap("Signal Fires").tap("Orchard Lights");
		// The stack reads bottom to top: store 1, album 15, track preview 13.
		assertEquals("[1, 15, 13]", Common.iCurrentActivity.toString());
		assertEquals("Orchard Lights", Activity_Preview.m_L_ListSongs.get(Activity_Preview.m_ViewPager_VP.getCurrentItem()).get("trackName"));
		// An unlicensed track offers Request download, whose tap shows the
		// download_for_request_message string.
		l_App.tap("Request download").find(l_App.m_Activity.getString(R.string.download_for_request_message));
	}

	@Test
	public void aWholeAlbumDownloadsAndPlaysNow() throws Exception {
		// waitFor holds until the Play button shows, which follows the download.
		AppRunner l_App = PreviewJobs.waitFor(PreviewJobs.albums(PreviewJobs.start()).tap("Night Market").tap("Download album"), "Play");
		Common l_Common = PreviewJobs.app();
		long[] l_l_Ids = new long[2];
		for (int i = 0; i < 2; i++) {
			// The album's two tracks are 5001 and 5002.
			String l_ST_Track = "500" + (i + 1);
			assertEquals("1", l_Common.getDBAccessHelper().dbTrack.findProduct(l_ST_Track).Downloaded);
			// The stored file's size must match the server's bytes for the same track.
			assertEquals(PreviewJobs.serverFile(l_ST_Track).length, DatabaseTrackFile.getHelper(l_Common, l_ST_Track).getFileSize(l_ST_Track));
			l_l_Ids[i] = l_Common.getDBAccessHelper().getSongByTrebelId(l_ST_Track);
		}
		l_App.tap("Play");
		// Play opens screen 7, the player.
		assertEquals(7, (int) Common.iCurrentActivity.peek());
		// the album's songs, by title as the library lists them
		assertEquals(" AND  Lib._id IN (" + l_l_Ids[1] + ", " + l_l_Ids[0] + ") ", Activity_PreviewTest.playbackFilter());
	}
}
