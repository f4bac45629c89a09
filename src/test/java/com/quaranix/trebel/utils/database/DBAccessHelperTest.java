/*
 * Exercises the app's database helper, taken from the running Common application. Each test covers
 * one area: the user row, tracks, playlists with their members, colour themes, check-ins and the
 * catalogue track cache. Each test writes through some helper methods or raw SQL and reads back
 * through others, so the tests also fix how those methods agree on stored values.
 */
package com.quaranix.trebel.utils.database;

import static org.junit.Assert.*;

import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAccessHelperTest {

	private DBAccessHelper m_DB;

	@Before
	public void setUp() {
		m_DB = ((Common) RuntimeEnvironment.getApplication()).getDBAccessHelper();
	}

	@Test
	public void userRowIsStoredAndReadBack() {
		InfoUser l_User = new InfoUser();
		l_User.COLUMN_EMAIL = "ann@example.com";
		l_User.COLUMN_FIRSTNAME = "Ann";
		l_User.COLUMN_USERCOINS = "120";
		m_DB.dbUser.addProduct(l_User);
		// updateUserInfo takes no row key; the test expects it to change the single stored user,
		// read back through getUserFiels.
		m_DB.dbUser.updateUserInfo(DatabaseUser.COLUMN_CITY, "Springfield");

		InfoUser l_Read = m_DB.dbUser.findProduct();
		assertEquals("ann@example.com", l_Read.COLUMN_EMAIL);
		assertEquals("Ann", l_Read.COLUMN_FIRSTNAME);
		assertEquals("Springfield", m_DB.dbUser.getUserFiels(DatabaseUser.COLUMN_CITY));
	}

	@Test
	public void tracksAreAddedUpdatedAndFoundByTrackId() {
		InfoTrack1 l_Track = new InfoTrack1();
		l_Track.trackId = "501";
		l_Track.trackName = "Blue Song";
		l_Track.Downloaded = null;
		m_DB.dbTrack.addProduct(l_Track);
		// a row whose downloaded flag was never set is not downloaded
		assertFalse(m_DB.dbTrack.isSongDownloaded("501"));

		// The flag is written as the string "1", which isSongDownloaded must read as true.
		m_DB.dbTrack.updateTrackInfo("501", "downloaded", "1");
		assertTrue(m_DB.dbTrack.isSongDownloaded("501"));
		assertEquals("Blue Song", m_DB.dbTrack.findProduct("501").trackName);
		assertNull(m_DB.dbTrack.findProduct("502"));
		// One row is reported deleted, and a missing id then reads as not downloaded rather than
		// failing.
		assertEquals(1, m_DB.dbTrack.deleteProduct("501"));
		assertFalse(m_DB.dbTrack.isSongDownloaded("501"));
	}

	@Test
	public void playlistsAndTheirMembers() {
		for (String l_ST_Id : new String[] { "7", "8" }) {
			// Songs 7 and 8 go straight into MusicLibraryTable, because playlist members are added
			// by these track ids and resolved through getSongByTrebelId.
			m_DB.getDatabase().execSQL("INSERT INTO MusicLibraryTable (track_id, title, artist, album, genre, song_trebel) VALUES (?, ?, 'Art', 'Alb', 'Pop', '1')",
					new Object[] { l_ST_Id, "Song " + l_ST_Id });
		}
		m_DB.dbPlaylists.AddOrUpdateLibraryPlaylist("Road", "1", "", "Happy", "1", "", "");
		m_DB.dbPlaylistsMembers.addTrebelSongToPlaylist("Road", "7");
		m_DB.dbPlaylistsMembers.addTrebelSongToPlaylist("Road", "8");
		// Adding song 8 a second time must not create a duplicate member, so the count stays at
		// two.
		m_DB.dbPlaylistsMembers.addTrebelSongToPlaylist("Road", "8");
		assertEquals(2, m_DB.dbPlaylistsMembers.getSongsCount("Road"));
		// The library row ids of the members are expected in the order they were added.
		assertArrayEquals(new long[] { m_DB.getSongByTrebelId("7"), m_DB.getSongByTrebelId("8") },
				((Common) RuntimeEnvironment.getApplication()).getSongListForPlaylist(1));

		// A rename carries the members with it: the old name is gone and the new one keeps both
		// songs.
		m_DB.dbPlaylists.changeTrebelPlaylistname("Road", "Trip", "Happy");
		assertFalse(m_DB.dbPlaylists.isPlaylistExcist("Road"));
		assertEquals(2, m_DB.dbPlaylistsMembers.getSongsCount("Trip"));

		m_DB.dbPlaylistsMembers.removeTrebelSongsFromPlaylists(new long[] { 7 }, "Trip");
		assertEquals(1, m_DB.dbPlaylistsMembers.getSongsCount("Trip"));

		m_DB.dbPlaylists.deleteTrebelPlaylistbyName("Trip");
		assertFalse(m_DB.dbPlaylists.isPlaylistExcist("Trip"));
		// Deleting the playlist also drops its members, so the count under its name falls to 0.
		assertEquals(0, m_DB.dbPlaylistsMembers.getSongsCount("Trip"));
	}

	@Test
	public void colourThemesChooseTheActiveOne() {
		// The test starts from exactly one stored theme, which is active; its background is kept
		// to compare after switching back.
		assertEquals(1, m_DB.dbColors.getColorsList().size());
		assertTrue(Common.isDefaultTheme);
		int l_i_DefaultBackground = Common.FC_BACKGROUND_COLOR;

		HashMap<String, String> l_Color = new HashMap<String, String>();
		l_Color.put(DatabaseColors.COLUMN_NAME, "Night");
		l_Color.put(DatabaseColors.COLUMN_BACKGROUND, "-16777216");
		l_Color.put(DatabaseColors.COLUMN_PRIMARY, "-1");
		l_Color.put(DatabaseColors.COLUMN_SECONDARY, "-256");
		l_Color.put(DatabaseColors.COLUMN_DETAIL, "-7829368");
		m_DB.dbColors.putColor(l_Color);
		// getDefaultColor copies the active theme into Common's static fields, so it is called
		// after each change and before those fields are checked.
		m_DB.dbColors.getDefaultColor();
		assertFalse(Common.isDefaultTheme);
		assertEquals(-16777216, Common.FC_BACKGROUND_COLOR);

		// choosing a theme that is stored already makes it the active one
		HashMap<String, String> l_Default = m_DB.dbColors.getColorsList().get(0);
		m_DB.dbColors.putColor(l_Default);
		m_DB.dbColors.getDefaultColor();
		assertTrue(Common.isDefaultTheme);
		assertEquals(l_i_DefaultBackground, Common.FC_BACKGROUND_COLOR);

		// The test expects 2 to select the Night theme again, so its background returns.
		m_DB.dbColors.updateDefault(2);
		m_DB.dbColors.getDefaultColor();
		assertEquals(-16777216, Common.FC_BACKGROUND_COLOR);
	}

	@Test
	public void checkinIsStoredAndFoundAgain() {
		Checkin l_Checkin = new Checkin();
		l_Checkin.COLUMN_NAME = "Cafe";
		l_Checkin.COLUMN_LATITUDE = "40.1";
		l_Checkin.COLUMN_LONGITUDE = "-73.2";
		l_Checkin.COLUMN_CHECK_DATE = 1234L;
		m_DB.dbCheckin.addCheckin(l_Checkin);

		// The lookup takes longitude, latitude and name in that order; changing only the name
		// misses and returns null.
		assertEquals(1234L, m_DB.dbCheckin.getCheckin("-73.2", "40.1", "Cafe").COLUMN_CHECK_DATE);
		assertNull(m_DB.dbCheckin.getCheckin("-73.2", "40.1", "Bar"));
	}

	@Test
	public void catalogueCacheIsKeptForTheDayAndClearedAfter() {
		m_DB.dbTrackCache.putTrack(cachedTrack("1", "track", "2000-01-01"), "track");
		m_DB.dbTrackCache.putTrack(cachedTrack("2", "track_download", "2000-01-01"), "track_download");
		m_DB.dbTrackCache.putTrack(cachedTrack("3", "track_play", Common.getDateTime()), "track_play");
		assertNull(m_DB.dbTrackCache.getTrackList(0));

		// seen again today: each row is dated today, whatever its list
		m_DB.dbTrackCache.putTrack(cachedTrack("1", "track", Common.getDateTime()), "track");
		m_DB.dbTrackCache.putTrack(cachedTrack("2", "track_download", Common.getDateTime()), "track_download");
		m_DB.dbTrackCache.clearCache();
		// After clearCache and today's dates, list 0 holds track 1, list 4 track 2 and list 5
		// track 3, one list for each state.
		assertEquals(1, m_DB.dbTrackCache.getTrackList(0).size());
		assertEquals("2", m_DB.dbTrackCache.getTrackList(4).get(0).get("trackId"));
		assertEquals(1, m_DB.dbTrackCache.getTrackList(5).size());

		// Backdating row 3 by raw SQL makes the next clearCache drop it, which leaves list 5 null.
		m_DB.getDatabase().execSQL("UPDATE InfoTrackCache SET cache_date = '2000-01-01' WHERE trackId = '3'");
		m_DB.dbTrackCache.clearCache();
		assertNull(m_DB.dbTrackCache.getTrackList(5));
	}

	private static HashMap<String, String> cachedTrack(String a_ST_Id, String a_ST_State, String a_ST_Date) {
		HashMap<String, String> l_Track = new HashMap<String, String>();
		l_Track.put("trackId", a_ST_Id);
		l_Track.put("state", a_ST_State);
		l_Track.put("cache_date", a_ST_Date);
		l_Track.put("position", a_ST_Id);
		l_Track.put("trackName", "Song " + a_ST_Id);
		return l_Track;
	}
}
