/*
 * Runs the library writes for one track off the main thread, then refreshes the song list on the
 * main thread once they finish. The constructor only stores the app and track; doInBackground
 * writes the library row and Downloads link through addToLibrary, may add a friend's playlist
 * link, and updates the counts last. addToLibrary is static and needs only a context, so it can
 * run without a task instance.
 */
package com.quaranix.trebel.utils.player.AsyncTasks;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.quaranix.trebel.Activity_Tab_Friend_Tab_Store_Playlists;
import com.quaranix.trebel.Activity_Tab_Playlists_Track;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.database.InfoTrack1;
import com.quaranix.trebel.utils.player.Utils.Common;

/**
 * Puts one downloaded track into the song library and the Downloads playlist (and a friend's
 * playlist being downloaded), then shows it on My Music's song list. AsyncAddTrebelSongsTask does
 * the same for each track of the library it rebuilds.
 */
public class AsyncAddTrebelSongTask extends AsyncTask<String, Void, Void> {

    private Common mApp;
    private InfoTrack1 mTrack;

    public AsyncAddTrebelSongTask(Common a_App, InfoTrack1 a_Track) {
        mApp = a_App;
        mTrack = a_Track;
    }

    @Override
    protected Void doInBackground(String... a_ST_Params) {
        // The library row and Downloads link come first; the friend's playlist link and the count
        // update follow in this order.
        addToLibrary(mApp, mTrack);
        // A friend's playlist being downloaded (screen 20) gets each track once it is in the library
        if (!Common.iCurrentActivity.isEmpty() && Common.iCurrentActivity.peek() == 20 && Activity_Tab_Friend_Tab_Store_Playlists.m_st_playlistName != null)
            mApp.getDBAccessHelper().dbPlaylistsMembers.addTrebelSongToPlaylist(Activity_Tab_Friend_Tab_Store_Playlists.m_st_playlistName, mTrack.trackId);
        // Runs after every write above, so the counts see this track.
        mApp.getDBAccessHelper().updateCounts();
        return null;
    }

    @Override
    protected void onPostExecute(Void a_V_Result) {
        // onPostExecute runs on the main thread after doInBackground returns, so the list can
        // touch its views here.
        Activity_Tab_Playlists_Track.initSongs();
    }

    /** Writes the track's library row and adds it to the Downloads playlist. */
    static void addToLibrary(Context a_CNT_Context, InfoTrack1 track_) {
        // The context's application object must be Common, or this cast throws ClassCastException.
        Common l_App = (Common) a_CNT_Context.getApplicationContext();
        String songTitle = track_.trackName;
        String songArtist = track_.artistName;
        String songArtistId = track_.artistId;
        String songAlbum = track_.collectionName;
        String songAlbumId = track_.collectionId;
        String songAlbumArtist = track_.artistName;
        // An empty file path is what AudioPlaybackService.load reads as a Trebel song, served
        // through StreamProxy by its track id.
        String songFilePath = "";
        String songGenre = track_.primaryGenreName;
        String songDuration = track_.trackTime;
        String songTrackNumber = "";
        String songYear = "";
        // Seconds since the epoch, not milliseconds.
        String songDateAdded = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        String songDateModified = "";
        String songId = "";
        String songSource = "local";
        String songSavedPosition = "-1";

        if (songArtist == null || songArtist.isEmpty()) {
            songArtist = a_CNT_Context.getResources().getString(R.string.unknown_artist);
        }
        // songArtist was already defaulted above, so a missing album artist takes the artist or
        // unknown-artist text; the unknown-album-artist text is used only if that is empty.
        if (songAlbumArtist == null || songAlbumArtist.isEmpty()) {
            songAlbumArtist = (!songArtist.isEmpty() ? songArtist : a_CNT_Context.getResources().getString(R.string.unknown_album_artist));
        }
        if (songAlbum == null || songAlbum.isEmpty()) {
            songAlbum = a_CNT_Context.getResources().getString(R.string.unknown_album);
        }
        if (songGenre == null || songGenre.isEmpty()) {
            songGenre = a_CNT_Context.getResources().getString(R.string.unknown_genre);
        }

        long durationLong = 0;
        try {
            // trackTime is read as milliseconds; a null or non-numeric value throws, is caught,
            // and leaves 0, which is stored as "0:00".
            durationLong = Long.parseLong(songDuration);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final ContentValues values = new ContentValues();

        values.put("track_id", track_.trackId);
        values.put("title", songTitle);
        values.put("artist", songArtist);
        values.put("artist_id", songArtistId);
        values.put("album", songAlbum);
        values.put("album_id", songAlbumId);
        values.put("album_artist", songAlbumArtist);
        values.put("duration", convertMillisToMinsSecs(durationLong));
        values.put("file_path", songFilePath);
        values.put("track_number", songTrackNumber);
        values.put("genre", songGenre);
        values.put("year", songYear);
        values.put("last_modified", songDateModified);
        values.put("album_art_path", track_.artworkUrl100);
        values.put("blacklist_status", false);
        values.put("added_timestamp", songDateAdded);
        values.put("rating", 0);
        values.put("last_played_timestamp", songDateModified);
        values.put("source", songSource);
        values.put("song_id", songId);
        values.put("song_trebel", "1");
        values.put("saved_position", songSavedPosition);
        // replace swaps out a row that clashes on a unique constraint instead of failing the
        // insert.
        l_App.getDBAccessHelper().getDatabase().replace("MusicLibraryTable", null, values);
        l_App.getDBAccessHelper().dbPlaylistsMembers.addTrebelSongToPlaylist(a_CNT_Context.getString(R.string.downloads), track_.trackId);
    }

    /**
     * Example: 225000 ms gives 45 s, 3 min, 0 h, so "3:45"; 3723000 ms gives "1:02:03". Hours wrap
     * at 24.
     */
    private static String convertMillisToMinsSecs(long milliSeconds) {
        int seconds = (int) (milliSeconds / 1000) % 60;
        int minutes = (int) ((milliSeconds / (1000 * 60)) % 60);
        int hours = (int) ((milliSeconds / (1000 * 60 * 60)) % 24);
        String songLengthInString = "";
        if (seconds < 10)
            songLengthInString = songLengthInString + "0" + seconds;
        else
            songLengthInString = songLengthInString + seconds;
        // Minutes are padded to two digits only when an hour part leads them.
        if (hours != 0) {
            if (minutes < 10)
                songLengthInString = "0" + minutes + ":" + songLengthInString;
            else
                songLengthInString = minutes + ":" + songLengthInString;
            songLengthInString = hours + ":" + songLengthInString;
        } else {
            songLengthInString = minutes + ":" + songLengthInString;
        }
        return songLengthInString;
    }
}
