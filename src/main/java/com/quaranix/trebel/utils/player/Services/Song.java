package com.quaranix.trebel.utils.player.Services;

import com.quaranix.trebel.utils.database.InfoTrack1;

import net.sqlcipher.Cursor;

/**
 * One song of the playback queue: a row of the song library (MusicLibraryTable) and, for a Trebel
 * song, its licences from the track table.
 */
public class Song {

	private String m_ST_LibraryId;
	private String m_ST_TrebelId;
	private String m_ST_Title;
	private String m_ST_Artist;
	private String m_ST_Album;
	private String m_ST_FilePath;
	private boolean m_b_IsTrebelSong;
	private boolean m_b_AudioLicensed;
	private String m_ST_YTID = "";

	/** a_C_Cursor stands on the song's library row; a_IT_Track is its track row, or null. */
	public Song(Cursor a_C_Cursor, InfoTrack1 a_IT_Track) {
		m_ST_LibraryId = column(a_C_Cursor, "_id");
		m_ST_TrebelId = column(a_C_Cursor, "track_id");
		m_ST_Title = column(a_C_Cursor, "title");
		m_ST_Artist = column(a_C_Cursor, "artist");
		m_ST_Album = column(a_C_Cursor, "album");
		m_ST_FilePath = column(a_C_Cursor, "file_path");
		m_b_IsTrebelSong = "1".equals(column(a_C_Cursor, "song_trebel"));
		if (a_IT_Track != null) {
			m_b_AudioLicensed = "1".equals(a_IT_Track.trackAudioLicensed);
			// Only a video licence makes the YouTube id playable
			if ("1".equals(a_IT_Track.trackVideoLicensed) && a_IT_Track.fcyt != null)
				m_ST_YTID = a_IT_Track.fcyt;
		}
	}

	private static String column(Cursor a_C_Cursor, String a_ST_Name) {
		String l_ST_Value = a_C_Cursor.getString(a_C_Cursor.getColumnIndexOrThrow(a_ST_Name));
		return l_ST_Value == null ? "" : l_ST_Value;
	}

	/** The track id of a Trebel song (the key of its track row), else the library id. */
	public String getId() {
		return m_b_IsTrebelSong ? m_ST_TrebelId : m_ST_LibraryId;
	}

	public String getLibrarySongId() {
		return m_ST_LibraryId;
	}

	public String getTrebelSongId() {
		return m_ST_TrebelId;
	}

	public String getTitle() {
		return m_ST_Title;
	}

	public String getArtist() {
		return m_ST_Artist;
	}

	public String getAlbum() {
		return m_ST_Album;
	}

	/** Empty for a Trebel song, which is played from its stored chunks. */
	public String getFilePath() {
		return m_ST_FilePath;
	}

	public void setFilePath(String a_ST_FilePath) {
		m_ST_FilePath = a_ST_FilePath == null ? "" : a_ST_FilePath;
	}

	public boolean getIsTrebelSong() {
		return m_b_IsTrebelSong;
	}

	public boolean getAudioLicensed() {
		return m_b_AudioLicensed;
	}

	public String getYTID() {
		return m_ST_YTID;
	}
}
