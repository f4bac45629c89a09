/*
 * Rebuilds the local track library in the background and then reloads the user's playlists from
 * the server. When no response text is given, the tracks come from rows already in the track
 * table; otherwise they are parsed from the response, after the downloads playlist and earlier
 * library songs are cleared. onPreExecute sets the shared static building/scan flags on Common and
 * holds a partial wake lock. doInBackground turns each track map into an InfoTrack1, downloads
 * artwork and stores the row when online, and hands every track to the library. onPostExecute
 * releases the lock, resets the flags and queues the playlists request, whose response recreates
 * each playlist and its members.
 */
package com.quaranix.trebel.utils.player.AsyncTasks;

import android.content.Context;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.quaranix.trebel.Activity_Tab_Playlists;
import com.quaranix.trebel.Activity_Tab_Playlists_Playlist;
import com.quaranix.trebel.R;
import com.quaranix.trebel.utils.CustomStringRequest;
import com.quaranix.trebel.utils.MediaItem;
import com.quaranix.trebel.utils.database.InfoTrack1;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AsyncAddTrebelSongsTask extends AsyncTask<String, String, Void> {

    private Context mContext;
    private Common mApp;
    /**
     * Server response text; null selects the rebuild from tracks already stored in the track
     * table.
     */
    private String mResponse;

    public AsyncAddTrebelSongsTask(Context context, String response) {
        mContext = context;
        mApp = (Common) mContext.getApplicationContext();
        mResponse = response;
    }

    /**
     * Acquired in onPreExecute and released in onPostExecute, so the CPU stays awake for the whole
     * import loop.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Static flags shared through Common; onPostExecute sets them back once the import and
        // count refresh are done.
        Common.setIsBuildingLibrary(true);
        Common.setIsScanFinished(false);
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();
    }

    @Override
    protected Void doInBackground(String... path) {
        saveMediaStoreDataToDB();
        return null;
    }

    @SuppressWarnings("resource")
    private void saveMediaStoreDataToDB() {
        Common.Log("Strart Adding library songs to library - AsyncAddTableSongsTask - line 82");
        // The preference defaults to true when the key is absent, so the track table is emptied
        // unless the flag was stored as false.
        if (Common.mSharedPreferences.getBoolean("is_playlists_updated_version_4_1", true)) {
            mApp.getDBAccessHelper().dbTrack.truncate();
        }

        try {
            List<HashMap<String, String>> downloadItems;
            if (mResponse == null) {
                downloadItems = mApp.getDBAccessHelper().dbTrack.getCarmenTracks(0);
            } else {
                // Only in the response path: membership of the downloads playlist and the
                // library's Trebel songs are cleared before the loop re-adds the parsed tracks.
                mApp.getDBAccessHelper().dbPlaylistsMembers.deleteSongFromPlaylists(mContext.getString(R.string.downloads));
                mApp.getDBAccessHelper().ClearTrebelSongsFromLibrary();
                downloadItems = MediaItem.getTracks(mResponse, 6);
            }
            // A null list counts as empty: the loop is skipped, but the finally block still
            // refreshes the counts.
            int TLength = downloadItems != null ? downloadItems.size() : 0;

            for (int i = 0; i < TLength; i++) {
                InfoTrack1 track_ = new InfoTrack1();
                track_.wrapperType = "";
                track_.trackId = downloadItems.get(i).get("trackId");
                track_.collectionId = downloadItems.get(i).get("collectionId");
                track_.fcyt = downloadItems.get(i).get("fcyt");
                track_.previewUrl = downloadItems.get(i).get("previewUrl");
                track_.trackViewUrl = downloadItems.get(i).get("trackViewUrl");
                track_.collectionViewUrl = downloadItems.get(i).get("collectionViewUrl");
                track_.trackName = downloadItems.get(i).get("trackName");
                // Missing licence keys become "0", so the equals checks further down never run on
                // null.
                track_.trackAudioLicensed = downloadItems.get(i).get("audio_licensed") == null ? "0" : downloadItems.get(i).get("audio_licensed");
                track_.trackVideoLicensed = downloadItems.get(i).get("video_licensed") == null ? "0" : downloadItems.get(i).get("video_licensed");
                track_.trackTime = downloadItems.get(i).get("trackTime");
                track_.artistName = downloadItems.get(i).get("artistName");
                track_.artistId = downloadItems.get(i).get("artistId");
                track_.collectionName = downloadItems.get(i).get("collectionName");
                track_.artworkUrl100 = downloadItems.get(i).get("artworkUrl100");
                track_.trackPrice = downloadItems.get(i).get("trackPrice");
                track_.collectionPrice = downloadItems.get(i).get("collectionPrice");
                // Locked is the inverse of "unlocked": "1" gives "0", while an absent or any other
                // value gives "1".
                track_.Locked = (downloadItems.get(i).get("unlocked") != null) && (downloadItems.get(i).get("unlocked").equals("1")) ? "0" : "1";
                track_.primaryGenreName = downloadItems.get(i).get("primaryGenreName");
                track_.Licensor = downloadItems.get(i).get("rights");
                track_.amount = downloadItems.get(i).get("trackPrice");
                track_.Url = downloadItems.get(i).get("downloadUrl");
                track_.Lyrics = "";
                // Starts from the image already stored for this trackId; artwork is downloaded
                // below only when no stored row has one.
                track_.image = mApp.getDBAccessHelper().dbTrack.getImage(track_.trackId);
                track_.Downloaded = "0";
                track_.Played = "0";
                track_.media_id = "";
                track_.firstTime = "0";
                // A missing lastPlayed becomes 0; a non-numeric value throws
                // NumberFormatException, which the SQLException catch does not handle, though the
                // finally block still runs.
                track_.lastPlayed = Long.parseLong(downloadItems.get(i).get("lastPlayed") != null ? downloadItems.get(i).get("lastPlayed") : "0");

                // Only online tracks are looked up, given artwork and written with addProduct;
                // offline tracks still reach addToLibrary below.
                if (Common.internetON()) {
                    InfoTrack1 tr = mApp.getDBAccessHelper().dbTrack.findProduct(track_.trackId);
                    try {
                        // Artwork is fetched when the existing row has no image or there is no row
                        // at all, so only a row that already has an image skips the download.
                        if ((tr != null) && tr.image == null) {
                            URL Url = new URL(Common.rewriteUrl(track_.artworkUrl100));
                            HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(5000);
                            // Reading the header fields makes the request, so getContentLength is
                            // known; the body is then read through Url.openStream, which opens its
                            // own connection.
                            conn.getHeaderFields();
                            conn.setInstanceFollowRedirects(true);
                            // When the server gives no length this is -1, and readBody throws
                            // EOFException, which sends the track to the catch below.
                            int maxSize = conn.getContentLength();
                            DataInputStream in;
                            in = new DataInputStream(Url.openStream());
                            track_.image = readBody(in, maxSize);
                        }
                        if (tr == null) {
                            URL Url = new URL(Common.rewriteUrl(track_.artworkUrl100));
                            HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(5000);
                            conn.getHeaderFields();
                            conn.setInstanceFollowRedirects(true);
                            int maxSize = conn.getContentLength();
                            DataInputStream in;
                            in = new DataInputStream(Url.openStream());
                            track_.image = readBody(in, maxSize);
                        }
                        mApp.getDBAccessHelper().dbTrack.addProduct(track_);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any download or insert failure removes this trackId's row and stores
                        // "NO1" under the FirstTimeUpdating preference.
                        mApp.getDBAccessHelper().dbTrack.deleteProduct(track_.trackId);
                        Common.mSharedPreferences.edit().putString("FirstTimeUpdating", "NO1").apply();
                    }
                    if (tr != null || !(track_.trackAudioLicensed.equals("1") || (track_.trackVideoLicensed.equals("1") && !track_.fcyt.trim().isEmpty()))) {
                        if (tr != null) {
                            // A track that already had a row gets its last_played column rewritten
                            // with the incoming value, whatever its licence flags.
                            mApp.getDBAccessHelper().dbTrack.updateTrackInfo(tr.trackId, "last_played", "" + track_.lastPlayed);
                        }
                    }
                }

                AsyncAddTrebelSongTask.addToLibrary(mContext, track_);
            }


        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Runs even when a SQLException or other exception ends the loop early, so the counts
            // reflect whatever was stored.
            buildArtistsLibrary();
        }
        Common.Log("End Adding library songs to library - AsyncAddTableSongsTask - line 273");
    }

    private void buildArtistsLibrary() {
        mApp.getDBAccessHelper().updateCounts();
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192: for length 20000 the reads ask for
     * 8192, 8192 and 3616 bytes. Zero returns an empty array; a negative length or a stream that
     * ends early throws EOFException.
     */
    private static byte[] readBody(InputStream in, int length) throws IOException {
        if (length < 0) {
            throw new EOFException();
        }
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buffer.length));
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Released first, before the flags reset and the network request, so the lock is not held
        // while waiting for the playlists.
        wakeLock.release();
        Common.setIsBuildingLibrary(false);
        Common.setIsScanFinished(true);
        // The response is a JSON array of playlists, each with name, mood, share and a tracks
        // array of song id strings.
        String uri = Common.TrebelUrl.getMyPlaylists();
        CustomStringRequest myPlaylists = new CustomStringRequest(uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray obj = new JSONArray(response);
                    // start building all playlists + songs
                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject playlist = (JSONObject) obj.get(i);
                        String playlist_name = playlist.getString("name");
                        // building/creating the playlist
                        String playlist_mood = playlist.getString("mood");
                        // the server's "1"/"0" (as publishPlaylists sends it) is stored as the "true"/"false" the playlists read
                        String playlist_share = playlist.getString("share").equals("1") ? "true" : "false";
                        mApp.getDBAccessHelper().dbPlaylists.AddOrUpdateLibraryPlaylist(playlist_name, "", "", playlist_mood, playlist_share, "", "");
                        // playlist songs
                        JSONArray playlist_songs = playlist.getJSONArray("tracks");
                        // add playlist songs
                        for (int j = 0; j < playlist_songs.length(); j++) {
                            // Each entry is cast to String; any other type throws, and the catch
                            // below skips this and every later playlist.
                            String song_id = (String) playlist_songs.get(j);
                            mApp.getDBAccessHelper().dbPlaylistsMembers.addTrebelSongToPlaylist(playlist_name, song_id);
                        }
                    }
                } catch (Exception e) {
                    // A parse failure keeps the playlists added so far, and the refresh below
                    // still runs.
                    e.printStackTrace();
                }
                // The playlist screen shows them, and publishes them only now that they are all here.
                if (Activity_Tab_Playlists.BrowserPlaylistView != null) {
                    Activity_Tab_Playlists_Playlist.onResume_();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        myPlaylists.setPriority(Request.Priority.IMMEDIATE);
        // Queued on the shared request queue with IMMEDIATE priority.
        Common.mRequestQueue.add(myPlaylists);
    }
}
