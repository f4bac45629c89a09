/*
 * Turns JSON responses from a music service into lists of string maps keyed by the COLUMN_
 * constants, and reads those lists back from a track cache reached through the application object.
 * The constructor stores that application object in a static field, so a MediaItem must be built
 * before any static parser that writes to or reads from the cache runs. Track, collection and
 * genre parsers store each parsed row in the cache under a numeric state code, then return the
 * cache's list for that code. The inner wrapper classes read the same codes back and return null
 * when fewer than ten rows are cached. The campus and people parsers skip the cache and keep their
 * paging links in a static field or in the friend entries, and getUsersJSON rebuilds the people
 * response shape so that getUsers can parse it again.
 */
package com.quaranix.trebel.utils;

import android.content.Context;

import com.quaranix.trebel.Activity_Campus;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All parsers are static and share the static application field and counters; an instance is
 * needed only to create the inner wrapper objects, whose methods read the cache through the outer
 * private getters.
 */
public class MediaItem {

    /**
     * Set by the constructor and shared by every instance and static method. getTracks (except
     * states 6, 7 and 8), getCollections (except state 6), getGenres and all cache getters
     * dereference it, so calling them before any MediaItem is built throws NullPointerException.
     */
    private static Common mApp;

    public static final String ITUNES_trackCount = "trackCount";
    public static final String ITUNES_discCount = "discCount";

    public static final String COLUMN_WRAPPER_TYPE = "wrapperType";

    /**
     * Keys of each row map; the parsers copy the service's own field names into these, e.g.
     * trackTitle into trackName, releaseImage into artworkUrl100 and releaseId into collectionId.
     */
    public static final String COLUMN_TRACK_ID = "trackId";
    public static final String COLUMN_TRACK_NAME = "trackName";
    public static final String COLUMN_TRACK_VIDEO_LICENSED = "video_licensed";
    public static final String COLUMN_TRACKVIEW_URL = "trackViewUrl";
    public static final String COLUMN_PREVIEW_URL = "previewUrl";
    public static final String COLUMN_FILE_DOWNLOAD_URL = "downloadUrl";
    public static final String COLUMN_TRACK_TIME = "trackTime";
    public static final String COLUMN_TRACK_RELEASE_DATE = "releaseDate";
    public static final String COLUMN_TRACK_PRICE = "trackPrice";
    public static final String COLUMN_TRACK_AUDIO_LICENSED = "audio_licensed";
    public static final String COLUMN_EXPLICIT = "trackExplicitness";
    public static final String COLUMN_LYRICS = "lyrics";
    public static final String COLUMN_LICENSOR = "rights";
    public static final String COLUMN_GENRE_NAME = "primaryGenreName";
    public static final String COLUMN_ARTWORK_URL = "artworkUrl100";

    public static final String COLUMN_ARTIST_ID = "artistId";
    public static final String COLUMN_ARTIST_NAME = "artistName";
    public static final String COLUMN_ARTISTVIEW_URL = "artistViewUrl";

    public static final String COLUMN_COLLECTION_ID = "collectionId";
    public static final String COLUMN_COLLECTION_NAME = "collectionName";
    public static final String COLUMN_COLLECTION_PRICE = "collectionPrice";
    public static final String COLUMN_COLLECTIONVIEW_URL = "collectionViewUrl";

    /**
     * Cache bookkeeping keys; every cached parser fills cache_date with the parse time, state with
     * a text label, position from the item, and the four colour keys.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CACHED_DATE = "cache_date";
    public static final String COLUMN_POSITION = "position";
    public static final String COLUMN_BACKGROUND_COLOR = "FC_BACKGROUND_COLOR";
    public static final String COLUMN_PRIMARY_COLOR = "FC_PRIMARY_COLOR";
    public static final String COLUMN_SECONDARY_COLOR = "FC_SECONDARY_COLOR";
    public static final String COLUMN_DETAIL_COLOR = "FC_DETAIL_COLOR";
    public static final String COLUMN_LAST_PLAYED = "lastPlayed";
    public static final String COLUMN_IMAGE = "image_";

    /**
     * Per-row flags; getTracks starts each row as downloaded 0, locked 1 and firstTime 1, while
     * getCollections, getArtists and getGenres set downloaded to an empty string.
     */
    public static final String COLUMN_FIRSTTIME = "firstTime";
    public static final String COLUMN_FREECARMEN_FROM_YOUTUBE = "fcyt";
    public static final String COLUMN_DOWNLOADED = "downloaded";
    public static final String COLUMN_UNLOCKED = "unlocked";
    public static final String COLUMN_LOCKED = "locked";
    public static final String COLUMN_PLAYED = "played";
    public static final String COLUMN_PLAYED_COUNT = "played_count";
    public static final String COLUMN_EARNED = "earned";
    public static final String COLUMN_STATE = "state";
    public static final String COLUMN_LASTPLAYED = "last_played";
    public static final String COLUMN_MEDIA_DATABASE_ID = "media_id";

    /**
     * Totals taken from the totalItems of the latest response whose status was ok; a failed or
     * non-ok response leaves the earlier value in place.
     */
    public static int m_int_GenresCount = 0;
    public static int m_int_ArtistsCount = 0;

    /**
     * Set by getTracks for states 8, 0, 4 and 5 and by getCollections for states 1, 2 and 6;
     * NewReleasesCount is written by both state 2 and state 6, so either call overwrites the
     * other's total.
     */
    public static int m_int_UserPlaylistsSongCount = 0;
    public static int m_int_TopSongsCount = 0;
    public static int m_int_TopDownloadsCount = 0;
    public static int m_int_TopPlaysCount = 0;
    public static int m_int_TopAlbumsCount = 0;
    public static int m_int_NewReleasesCount = 0;
    public static int m_int_SearchSongsCount = 0;

    /**
     * Stores the application object in the static field, so the most recently built instance's
     * context is what every static and inner-class call uses; the application must be a Common or
     * the cast throws ClassCastException.
     */
    public MediaItem(Context cnt)
    {
        mApp = (Common) cnt.getApplicationContext();
    }

    /**
     * Parses a track page and either returns its rows directly or routes them through the cache.
     * States 6, 7 and 8 collect rows into the returned list; every other state stores each row
     * with putTrack under a text label and then returns getTrackList for the numeric state. That
     * read-back runs after the try, so a malformed response still returns whatever the cache gives
     * for the state.
     */
    public static List<HashMap<String, String>> getTracks(String response, int a_state)
    {
        List<HashMap<String, String>> m_L_ListItems = new ArrayList<HashMap<String, String>>();

        try {

            JSONObject obj = new JSONObject(response);

            // The status is trimmed and compared ignoring case, so " OK " passes; any other status
            // yields an empty list for states 6 to 8 and the cached list for the rest.
            String status = obj.getString("status");
            if(status.trim().equalsIgnoreCase("ok"))
            {

                JSONObject objResult = obj.getJSONObject("result");

                // totalItems goes into the counter for the state. States other than 0, 4, 5 and 8
                // update no counter and keep an empty label, so rows returned for state 6 or 7
                // carry state "".
                int total_item = objResult.getInt("totalItems");
                String v_state = "";
                if(a_state == 8)
                {
                    m_int_UserPlaylistsSongCount = total_item;
                    v_state = "track";
                }

                if(a_state == 0)
                {
                    m_int_TopSongsCount = total_item;
                    v_state = "track";
                }

                if(a_state == 4)
                {
                    m_int_TopDownloadsCount = total_item;
                    v_state = "track_download";
                }

                if(a_state == 5)
                {
                    m_int_TopPlaysCount = total_item;
                    v_state = "track_play";
                }

                // pageSize only gates the loop; the bound is the items array length, so a pageSize
                // of 0 skips even a non-empty items array, and a missing items key throws and ends
                // parsing.
                int page_size = objResult.getInt("pageSize");
                if(page_size > 0)
                {
                    JSONArray topsongs = objResult.getJSONArray("items");
                    for(int i = 0; i < topsongs.length(); i++){
                        // The cast throws ClassCastException if an item is not an object, and that
                        // exception is not caught by the JSONException handler.
                        JSONObject child = (JSONObject) topsongs.get(i);

                        HashMap<String, String> m_mapTopSongs = new HashMap<String, String>();

                        m_mapTopSongs.put(COLUMN_CACHED_DATE, Common.getDateTime());
                        m_mapTopSongs.put(COLUMN_STATE, v_state);
                        m_mapTopSongs.put(COLUMN_POSITION, child.getString("position"));

                        // Colours start empty so the four keys exist even when themeColors cannot
                        // be split into exactly four parts.
                        m_mapTopSongs.put(COLUMN_BACKGROUND_COLOR, "");
                        m_mapTopSongs.put(COLUMN_DETAIL_COLOR, "");
                        m_mapTopSongs.put(COLUMN_PRIMARY_COLOR, "");
                        m_mapTopSongs.put(COLUMN_SECONDARY_COLOR, "");

                        String ThemeColors = child.getString("themeColors").trim();
                        if(!ThemeColors.isEmpty())
                        {
                            // Example: "A|B|C|D" gives background A, primary B, secondary C and
                            // detail D. "A|B|C" or "A|B|C|D|E" leaves all four empty, and so does
                            // "A|B|C|", because split drops the trailing empty part and yields
                            // three.
                            String[] aArray = ThemeColors.split("\\|");
                            if(aArray.length == 4) {
                                m_mapTopSongs.put(COLUMN_BACKGROUND_COLOR, aArray[0]);
                                m_mapTopSongs.put(COLUMN_PRIMARY_COLOR, aArray[1]);
                                m_mapTopSongs.put(COLUMN_SECONDARY_COLOR, aArray[2]);
                                m_mapTopSongs.put(COLUMN_DETAIL_COLOR, aArray[3]);
                            }
                        }

                        // getString throws JSONException for a missing key and returns numbers as
                        // their text. An exception ends the loop, but rows stored or listed before
                        // the failing item are kept.
                        m_mapTopSongs.put(COLUMN_TRACK_ID, child.getString("trackId"));
                        m_mapTopSongs.put(COLUMN_TRACK_NAME, child.getString("trackTitle"));
                        m_mapTopSongs.put(COLUMN_TRACK_AUDIO_LICENSED, child.getString("audioLicense"));
                        m_mapTopSongs.put(COLUMN_TRACK_VIDEO_LICENSED, child.getString("youtubeLicense"));

                        m_mapTopSongs.put(COLUMN_TRACKVIEW_URL, child.getString("trackUrl"));
                        m_mapTopSongs.put(COLUMN_TRACK_TIME, child.getString("trackDuration"));
                        m_mapTopSongs.put(COLUMN_TRACK_PRICE, child.getString("trackPrice"));
                        m_mapTopSongs.put(COLUMN_EXPLICIT, child.getString("trackExplicitContent"));
                        m_mapTopSongs.put(COLUMN_LYRICS, child.getString("lyrics"));

                        m_mapTopSongs.put(COLUMN_ARTIST_ID, child.getString("artistId"));
                        m_mapTopSongs.put(COLUMN_ARTIST_NAME, child.getString("artistName"));
                        m_mapTopSongs.put(COLUMN_ARTISTVIEW_URL, child.getString("artistUrl"));

                        m_mapTopSongs.put(COLUMN_LICENSOR, child.getString("releaseLicensor"));
                        // Keeps the first ten characters and appends midnight, e.g.
                        // "YYYY-MM-DDThh:mm:ss" becomes "YYYY-MM-DD 00:00:00". A date of exactly
                        // ten characters is accepted; shorter values give an
                        // empty string.
                        m_mapTopSongs.put(COLUMN_TRACK_RELEASE_DATE, (child.getString("releaseDate") == null) ? "" : (child.getString("releaseDate").length() >= 10) ? child.getString("releaseDate").substring(0,10) + " 00:00:00" : "");

                        // The themeColors variable is reused for releaseGenres, and only the first
                        // genre is kept, e.g. "Rock|Pop" stores Rock. An empty value leaves the
                        // genre key out of the map entirely, and "|" splits to an empty array,
                        // which the length check guards.
                        ThemeColors = child.getString("releaseGenres").trim();
                        if(!ThemeColors.isEmpty())
                        {
                            String[] aArray = ThemeColors.split("\\|");
                            if(aArray.length > 0) {
                                m_mapTopSongs.put(COLUMN_GENRE_NAME, aArray[0]);
                            }
                        }

                        m_mapTopSongs.put(COLUMN_ARTWORK_URL, child.getString("releaseImage"));

                        m_mapTopSongs.put(COLUMN_COLLECTION_ID, child.getString("releaseId"));
                        m_mapTopSongs.put(COLUMN_COLLECTION_NAME, child.getString("releaseTitle"));
                        m_mapTopSongs.put(COLUMN_COLLECTIONVIEW_URL, child.getString("releaseUrl"));
                        m_mapTopSongs.put(COLUMN_COLLECTION_PRICE, child.getString("releasePrice"));
                        // The item's youtubeId is stored under the fcyt key.
                        m_mapTopSongs.put(COLUMN_FREECARMEN_FROM_YOUTUBE, child.getString("youtubeId"));
                        m_mapTopSongs.put(COLUMN_PREVIEW_URL, child.getString("previewLink"));
                        m_mapTopSongs.put(COLUMN_FILE_DOWNLOAD_URL, child.getString("downloadLink"));

                        // Fields the response does not carry start with fixed values: lastPlayed
                        // and downloaded 0, locked and firstTime 1, and earned, media id and
                        // wrapper type empty.
                        m_mapTopSongs.put(COLUMN_EARNED, "");
                        m_mapTopSongs.put(COLUMN_MEDIA_DATABASE_ID, "");
                        m_mapTopSongs.put(COLUMN_DOWNLOADED, "0");
                        m_mapTopSongs.put(COLUMN_LAST_PLAYED, "0");
                        m_mapTopSongs.put(COLUMN_LOCKED, "1");
                        m_mapTopSongs.put(COLUMN_FIRSTTIME, "1");
                        m_mapTopSongs.put(COLUMN_WRAPPER_TYPE, "");

                        // States 6, 7 and 8 hand rows straight back and never touch the cache or
                        // mApp. Other states store the row under its text label rather than the
                        // number, e.g. state 4 stores under track_download and is later read back
                        // with getTrackList(4).
                        if(a_state == 6 || a_state == 7 || a_state == 8)
                        {
                            m_L_ListItems.add(m_mapTopSongs);
                        }else {
                            mApp.getDBAccessHelper().dbTrackCache.putTrack(m_mapTopSongs, v_state);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For the cached states the local list is still empty here, so it is replaced by the
        // cache's list for the numeric state, e.g. state 0 reads getTrackList(0), the same call
        // getTopSongs makes; clearCache runs first on every such call.
        if(a_state != 6 && a_state != 7 && a_state != 8)
        {
            mApp.getDBAccessHelper().dbTrackCache.clearCache();

            m_L_ListItems = mApp.getDBAccessHelper().dbTrackCache.getTrackList(a_state);
        }

        return m_L_ListItems;
    }

    /**
     * Parses a release page the way getTracks parses tracks, but only state 6 returns rows
     * directly. Every other state stores each row with putCollection, which takes the numeric
     * state rather than a text label, and then returns getCollectionsList for that state, even
     * after a parse error.
     */
    public static List<HashMap<String, String>> getCollections(String response, int a_state)
    {
        List<HashMap<String, String>> m_L_ListItems = new ArrayList<HashMap<String, String>>();

        try {

            JSONObject obj = new JSONObject(response);

            String status = obj.getString("status");
            if(status.trim().equalsIgnoreCase("ok"))
            {

                JSONObject objResult = obj.getJSONObject("result");

                int total_item = objResult.getInt("totalItems");
                String v_state = "";
                // State 1 labels rows top_collection and state 2 labels them collection; state 6
                // only updates the new-release total and keeps an empty label, and any other state
                // sets neither.
                if(a_state == 1)
                {
                    m_int_TopAlbumsCount = total_item;
                    v_state = "top_collection";
                }
                if(a_state == 2)
                {
                    m_int_NewReleasesCount = total_item;
                    v_state = "collection";
                }
                if(a_state == 6)
                {
                    m_int_NewReleasesCount = total_item;
                }

                int page_size = objResult.getInt("pageSize");
                if(page_size > 0)
                {
                    JSONArray topsongs = objResult.getJSONArray("items");
                    for(int i = 0; i < topsongs.length(); i++){
                        JSONObject child = (JSONObject) topsongs.get(i);

                        HashMap<String, String> m_mapTopSongs = new HashMap<String, String>();

                        m_mapTopSongs.put(COLUMN_CACHED_DATE, Common.getDateTime());
                        m_mapTopSongs.put(COLUMN_STATE, v_state);
                        m_mapTopSongs.put(COLUMN_POSITION, child.getString("position"));

                        m_mapTopSongs.put(COLUMN_BACKGROUND_COLOR, "");
                        m_mapTopSongs.put(COLUMN_DETAIL_COLOR, "");
                        m_mapTopSongs.put(COLUMN_PRIMARY_COLOR, "");
                        m_mapTopSongs.put(COLUMN_SECONDARY_COLOR, "");

                        String ThemeColors = child.getString("themeColors").trim();
                        if(!ThemeColors.isEmpty())
                        {
                            String[] aArray = ThemeColors.split("\\|");
                            if(aArray.length == 4) {
                                m_mapTopSongs.put(COLUMN_BACKGROUND_COLOR, aArray[0]);
                                m_mapTopSongs.put(COLUMN_PRIMARY_COLOR, aArray[1]);
                                m_mapTopSongs.put(COLUMN_SECONDARY_COLOR, aArray[2]);
                                m_mapTopSongs.put(COLUMN_DETAIL_COLOR, aArray[3]);
                            }
                        }

                        // Rows describe whole releases, so the track-only keys stay blank and the
                        // release duration fills the track time key.
                        m_mapTopSongs.put(COLUMN_TRACK_ID, "");
                        m_mapTopSongs.put(COLUMN_TRACK_NAME, "");

                        m_mapTopSongs.put(COLUMN_TRACKVIEW_URL, "");
                        m_mapTopSongs.put(COLUMN_TRACK_TIME, child.getString("releaseDuration"));
                        m_mapTopSongs.put(COLUMN_TRACK_PRICE, "");
                        m_mapTopSongs.put(COLUMN_EXPLICIT, "");
                        m_mapTopSongs.put(COLUMN_LYRICS, "");

                        m_mapTopSongs.put(COLUMN_ARTIST_ID, child.getString("artistId"));
                        m_mapTopSongs.put(COLUMN_ARTIST_NAME, child.getString("artistName"));
                        m_mapTopSongs.put(COLUMN_ARTISTVIEW_URL, child.getString("artistUrl"));

                        m_mapTopSongs.put(COLUMN_LICENSOR, child.getString("releaseLicensor"));
                        // As in getTracks, a date of exactly ten characters is accepted here;
                        // shorter values give an empty string.
                        m_mapTopSongs.put(COLUMN_TRACK_RELEASE_DATE, (child.getString("releaseDate") == null) ? "" : (child.getString("releaseDate").length() >= 10) ? child.getString("releaseDate").substring(0,10) + " 00:00:00" : "");

                        // The same first-genre rule as in getTracks applies; an empty
                        // releaseGenres leaves the genre key absent.
                        String Genres = child.getString("releaseGenres").trim();
                        if(!Genres.isEmpty())
                        {
                            String[] aArray_Genres = Genres.split("\\|");
                            if(aArray_Genres.length > 0) {
                                m_mapTopSongs.put(COLUMN_GENRE_NAME, aArray_Genres[0]);
                            }
                        }

                        m_mapTopSongs.put(COLUMN_ARTWORK_URL, child.getString("releaseImage"));

                        m_mapTopSongs.put(COLUMN_COLLECTION_ID, child.getString("releaseId"));
                        m_mapTopSongs.put(COLUMN_COLLECTION_NAME, child.getString("releaseTitle"));
                        m_mapTopSongs.put(COLUMN_COLLECTIONVIEW_URL, child.getString("releaseUrl"));
                        m_mapTopSongs.put(COLUMN_COLLECTION_PRICE, child.getString("releasePrice"));
                        // Preview, download and fcyt keys are blank for releases, and unlike
                        // getTracks no locked, firstTime or lastPlayed values are set.
                        m_mapTopSongs.put(COLUMN_FREECARMEN_FROM_YOUTUBE, "");
                        m_mapTopSongs.put(COLUMN_PREVIEW_URL, "");
                        m_mapTopSongs.put(COLUMN_FILE_DOWNLOAD_URL, "");
                        m_mapTopSongs.put(COLUMN_DOWNLOADED, "");
                        m_mapTopSongs.put(COLUMN_EARNED, "");
                        m_mapTopSongs.put(COLUMN_MEDIA_DATABASE_ID, "");

                        // State 6 rows go to the returned list in response order. Other states go
                        // to the cache keyed by the integer state, e.g. state 1 rows are later
                        // read by getTopAlbums through getCollectionsList(1).
                        if(a_state == 6)
                        {
                            m_int_NewReleasesCount = total_item;
                            m_L_ListItems.add(m_mapTopSongs);
                        }else {
                            mApp.getDBAccessHelper().dbTrackCache.putCollection(m_mapTopSongs, a_state);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(a_state != 6)
        {
            mApp.getDBAccessHelper().dbTrackCache.clearCache();

            m_L_ListItems = mApp.getDBAccessHelper().dbTrackCache.getCollectionsList(a_state);
        }

        return m_L_ListItems;
    }

    /**
     * Parses an artist page into rows labelled artist and returns them directly; it neither reads
     * nor writes the cache, so it works before any MediaItem is built. The artist image goes under
     * the artwork key and the collection price is fixed at 0.
     */
    public static List<HashMap<String, String>> getArtists(String response)
    {
        List<HashMap<String, String>> m_L_ListSearchSongs = new ArrayList<HashMap<String, String>>();

        try {

            JSONObject obj = new JSONObject(response);

            String status = obj.getString("status");
            if(status.trim().equalsIgnoreCase("ok"))
            {

                JSONObject objResult = obj.getJSONObject("result");

                // The artist total changes only when the status is ok; a bad response leaves the
                // previous value.
                m_int_ArtistsCount = objResult.getInt("totalItems");

                int page_size = objResult.getInt("pageSize");
                if(page_size > 0)
                {
                    JSONArray topsongs = objResult.getJSONArray("items");
                    for(int i = 0; i < topsongs.length(); i++){
                        JSONObject child = (JSONObject) topsongs.get(i);

                        HashMap<String, String> m_mapTopSongs = new HashMap<String, String>();

                        // All five fields are read before the row is built, so an item missing any
                        // of them adds nothing and stops the loop, keeping the rows added before
                        // it.
                        String artist_id = child.getString("artistId");
                        String name = child.getString("artistName");
                        String previewUrl = child.getString("artistUrl");
                        String position = child.getString("position");
                        String image = child.getString("artistImage");

                        m_mapTopSongs.put(MediaItem.COLUMN_CACHED_DATE, Common.getDateTime());
                        m_mapTopSongs.put(MediaItem.COLUMN_STATE, "artist");
                        m_mapTopSongs.put(MediaItem.COLUMN_POSITION, position);

                        m_mapTopSongs.put(MediaItem.COLUMN_BACKGROUND_COLOR, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_DETAIL_COLOR, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_PRIMARY_COLOR, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_SECONDARY_COLOR, "");

                        m_mapTopSongs.put(MediaItem.COLUMN_LICENSOR, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_EXPLICIT, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_TRACK_TIME, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_TRACK_RELEASE_DATE, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_TRACK_PRICE, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_GENRE_NAME, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_ARTWORK_URL, image);
                        m_mapTopSongs.put(MediaItem.COLUMN_PREVIEW_URL, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_FILE_DOWNLOAD_URL, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_LYRICS, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_DOWNLOADED, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_EARNED, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_MEDIA_DATABASE_ID, "");

                        m_mapTopSongs.put(MediaItem.COLUMN_ARTIST_ID, artist_id);
                        m_mapTopSongs.put(MediaItem.COLUMN_ARTIST_NAME, name);
                        m_mapTopSongs.put(MediaItem.COLUMN_ARTISTVIEW_URL, previewUrl);

                        m_mapTopSongs.put(MediaItem.COLUMN_TRACK_ID, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_TRACK_NAME, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_TRACKVIEW_URL, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_COLLECTION_ID, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_COLLECTION_NAME, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_COLLECTIONVIEW_URL, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_COLLECTION_PRICE, "0");

                        m_mapTopSongs.put(MediaItem.COLUMN_FREECARMEN_FROM_YOUTUBE, "");

                        m_L_ListSearchSongs.add(m_mapTopSongs);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return m_L_ListSearchSongs;
    }

    /**
     * Parses a genre page into the cache and returns getGenresList whether or not parsing
     * succeeded; unlike getTracks and getCollections it calls no clearCache before reading back.
     * Genre data is packed into the track and collection keys.
     */
    public static List<HashMap<String, String>> getGenres(String response)
    {
        try {

            JSONObject obj = new JSONObject(response);

            String status = obj.getString("status");
            if(status.trim().equalsIgnoreCase("ok"))
            {

                JSONObject objResult = obj.getJSONObject("result");

                m_int_GenresCount = objResult.getInt("totalItems");

                int page_size = objResult.getInt("pageSize");
                if(page_size > 0)
                {
                    JSONArray topsongs = objResult.getJSONArray("items");
                    for(int i = 0; i < topsongs.length(); i++){
                        JSONObject child = (JSONObject) topsongs.get(i);

                        HashMap<String, String> m_mapTopSongs = new HashMap<String, String>();

                        String genreId = child.getString("genreId");
                        String genreText = child.getString("genreText");
                        String genreUrl = child.getString("genreUrl");
                        String genresCount = child.getString("tracksCount");
                        String position = child.getString("position");

                        m_mapTopSongs.put(MediaItem.COLUMN_CACHED_DATE, Common.getDateTime());
                        m_mapTopSongs.put(MediaItem.COLUMN_STATE, "genre");
                        m_mapTopSongs.put(MediaItem.COLUMN_POSITION, position);

                        m_mapTopSongs.put(MediaItem.COLUMN_BACKGROUND_COLOR, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_DETAIL_COLOR, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_PRIMARY_COLOR, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_SECONDARY_COLOR, "");

                        m_mapTopSongs.put(MediaItem.COLUMN_LICENSOR, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_EXPLICIT, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_TRACK_TIME, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_TRACK_RELEASE_DATE, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_TRACK_PRICE, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_GENRE_NAME, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_ARTWORK_URL, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_PREVIEW_URL, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_FILE_DOWNLOAD_URL, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_LYRICS, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_DOWNLOADED, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_EARNED, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_MEDIA_DATABASE_ID, "");

                        m_mapTopSongs.put(MediaItem.COLUMN_ARTIST_ID, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_ARTIST_NAME, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_ARTISTVIEW_URL, "");

                        // The genre id fills both the track and collection id keys, the text fills
                        // collection name, the url fills collection view url and the track count
                        // fills the collection price key, e.g. genreText "rock" with tracksCount
                        // 120 gives collectionName ROCK and collectionPrice 120.
                        m_mapTopSongs.put(MediaItem.COLUMN_TRACK_ID, genreId);
                        m_mapTopSongs.put(MediaItem.COLUMN_TRACK_NAME, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_TRACKVIEW_URL, "");
                        m_mapTopSongs.put(MediaItem.COLUMN_COLLECTION_ID, genreId);
                        // Upper-casing uses the device's default locale, so results vary by
                        // locale, e.g. a Turkish locale turns i into a dotted capital I.
                        m_mapTopSongs.put(MediaItem.COLUMN_COLLECTION_NAME, genreText.toUpperCase(Locale.getDefault()));
                        m_mapTopSongs.put(MediaItem.COLUMN_COLLECTIONVIEW_URL, genreUrl);
                        m_mapTopSongs.put(MediaItem.COLUMN_COLLECTION_PRICE, genresCount);

                        // Each parsed genre is written only to the cache; the returned list comes
                        // from the read-back below.
                        mApp.getDBAccessHelper().dbTrackCache.putGenres(m_mapTopSongs);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the try, so a non-ok status or parse error still returns the genres already
        // cached.
        return mApp.getDBAccessHelper().dbTrackCache.getGenresList();
    }

    /**
     * Returns a new inner GetTopAlbums bound to this instance; its getAlbums reads the top-album
     * cache through getTopAlbums.
     */
    public MediaItem.GetTopAlbums GetTopAlbums()
    {
        return new MediaItem.GetTopAlbums();
    }

    /**
     * Reads cached collections for state 1, the code getCollections stores top albums under, and
     * returns null unless at least ten rows exist, e.g. nine cached albums give null and ten give
     * the list. A null from the cache is passed through.
     */
    private List<HashMap<String, String>> getTopAlbums()
    {
        List<HashMap<String, String>> m_L_ListItems = mApp.getDBAccessHelper().dbTrackCache.getCollectionsList(1);

        if(m_L_ListItems != null &&  m_L_ListItems.size() < 10)
            m_L_ListItems = null;

        return m_L_ListItems;
    }

    public MediaItem.GetNewReleases GetNewReleases()
    {
        return new MediaItem.GetNewReleases();
    }

    /**
     * Same rule for state 2, the new-release code: fewer than ten cached rows give null.
     */
    private List<HashMap<String, String>> getNewReleases()
    {
        List<HashMap<String, String>> m_L_ListItems = mApp.getDBAccessHelper().dbTrackCache.getCollectionsList(2);
        if(m_L_ListItems != null &&  m_L_ListItems.size() < 10)
            m_L_ListItems = null;

        return m_L_ListItems;
    }

    public MediaItem.GetGenreReleases GetGenreReleases()
    {
        return new MediaItem.GetGenreReleases();
    }

    public MediaItem.GetArtistReleases GetArtistReleases()
    {
        return new MediaItem.GetArtistReleases();
    }

    private List<HashMap<String, String>> get7DArtistReleases()
    {
        List<HashMap<String, String>> m_L_ListItems = null;

        return m_L_ListItems;
    }

    private List<HashMap<String, String>> getGenreReleases()
    {
        List<HashMap<String, String>> m_L_ListItems = null;

        return m_L_ListItems;
    }

    public class GetArtistReleases
    {
        public List<HashMap<String, String>> getArtistReleases() throws Exception {
            return execute();
        }

        private List<HashMap<String, String>> execute()
        {
            return get7DArtistReleases();
        }
    }

    public class GetGenreReleases
    {
        public List<HashMap<String, String>> getGenresReleases() throws Exception {
            return execute();
        }

        private List<HashMap<String, String>> execute()
        {
            return getGenreReleases();
        }
    }

    /**
     * Non-static wrapper: getReleases calls execute, which calls the outer getNewReleases, so it
     * needs an outer instance and the static application set. The throws Exception clause makes
     * callers catch or declare Exception although nothing here throws a checked one.
     */
    public class GetNewReleases
    {
        public List<HashMap<String, String>> getReleases() throws Exception {
            return execute();
        }

        private List<HashMap<String, String>> execute()
        {
            return getNewReleases();
        }
    }

    /**
     * Same pattern as GetNewReleases: getAlbums reaches the outer getTopAlbums and yields null
     * when fewer than ten top albums are cached.
     */
    public class GetTopAlbums
    {
        public List<HashMap<String, String>> getAlbums() throws Exception {
            return execute();
        }

        private List<HashMap<String, String>> execute()
        {
            return getTopAlbums();
        }
    }

    public MediaItem.GetTopSongs GetTopSongs()
    {
        return new MediaItem.GetTopSongs();
    }

    /**
     * State 0 is the top-songs code that getTracks stores under; fewer than ten cached rows give
     * null.
     */
    private List<HashMap<String, String>> getTopSongs()
    {
        List<HashMap<String, String>> m_L_ListItems = mApp.getDBAccessHelper().dbTrackCache.getTrackList(0);;
        if(m_L_ListItems != null &&  m_L_ListItems.size() < 10)
            m_L_ListItems = null;

        return m_L_ListItems;
    }

    /**
     * Wrapper pattern as above; getSongs returns the state 0 list or null.
     */
    public class GetTopSongs
    {
        public List<HashMap<String, String>> getSongs() throws Exception {
            return execute();
        }

        private List<HashMap<String, String>> execute()
        {
            return getTopSongs();
        }
    }

    public MediaItem.GetTopDownloads GetTopDownloads()
    {
        return new MediaItem.GetTopDownloads();
    }

    /**
     * State 4 matches the top-download code in getTracks; fewer than ten cached rows give null.
     */
    private List<HashMap<String, String>> getTopDownloads()
    {
        List<HashMap<String, String>> m_L_ListItems = mApp.getDBAccessHelper().dbTrackCache.getTrackList(4);;
        if(m_L_ListItems != null && m_L_ListItems.size() < 10)
            m_L_ListItems = null;

        return m_L_ListItems;
    }

    /**
     * Wrapper pattern as above; getDownloads returns the state 4 list or null.
     */
    public class GetTopDownloads
    {
        public List<HashMap<String, String>> getDownloads() throws Exception {
            return execute();
        }

        private List<HashMap<String, String>> execute()
        {
            return getTopDownloads();
        }
    }

    public MediaItem.GetTopPlays GetTopPlays()
    {
        return new MediaItem.GetTopPlays();
    }

    /**
     * State 5 matches the top-play code in getTracks; fewer than ten cached rows give null.
     */
    private List<HashMap<String, String>> getTopPlays()
    {
        List<HashMap<String, String>> m_L_ListItems = mApp.getDBAccessHelper().dbTrackCache.getTrackList(5);;
        if(m_L_ListItems != null && m_L_ListItems.size() < 10)
            m_L_ListItems = null;

        return m_L_ListItems;
    }

    /**
     * Wrapper pattern as above; getPlays returns the state 5 list or null.
     */
    public class GetTopPlays
    {
        public List<HashMap<String, String>> getPlays() throws Exception {
            return execute();
        }

        private List<HashMap<String, String>> execute()
        {
            return getTopPlays();
        }
    }

    /*****************************************************************************************************************************/
    /******************************************************For Campus*************************************************************/
    /*****************************************************************************************************************************/

    public static List<HashMap<String, String>> getCampus(String response)
    {
        // Parses a campus page into maps with alias, name and id, with no status check and no
        // cache. The next-page link is written to the static Activity_Campus.m_String_nextURL
        // before the items are read, so it changes even if a later item fails.
        List<HashMap<String, String>> m_L_ListCampus = new ArrayList<HashMap<String, String>>();
        try {

            JSONObject obj = new JSONObject(response);

            // count arrives as text and goes through Integer.parseInt; a non-numeric value throws
            // NumberFormatException, which is not a JSONException and so reaches the caller. A
            // count of 0 or less skips the items array even if it has entries.
            int count = Integer.parseInt(obj.getString("count"));
            // A missing next key sets the link to an empty string, so the caller sees no link once
            // the service stops sending one.
            if (!obj.has("next"))
            {
                Activity_Campus.m_String_nextURL = "";
            }else
            {
                Activity_Campus.m_String_nextURL = obj.getString("next");
            }

            if (count > 0)
            {
                JSONArray items = obj.getJSONArray("items");
                for(int i = 0; i < items.length(); i++){

                    HashMap<String, String> m_mapCampus = new HashMap<String, String>();

                    JSONObject child = (JSONObject) items.get(i);
                    m_mapCampus.put("alias", child.getString("alias"));
                    m_mapCampus.put("name",child.getString("name"));
                    m_mapCampus.put("id", child.getString("id"));

                    m_L_ListCampus.add(m_mapCampus);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return m_L_ListCampus;
    }

    /**
     * Parses a people page into friendInfo entries appended to the caller's list, which is changed
     * in place and returned. A first request clears the list before parsing, so a failed first
     * request leaves it empty, while later requests append. Only the exact status OK is accepted,
     * unlike the case-insensitive check in the track parsers.
     */
    public static List<friendInfo> getUsers(String response, boolean isFirstRequest, List<friendInfo> m_L_ListFriends)
    {

        if(isFirstRequest)
        {
            m_L_ListFriends.clear();
        }

        try {

            JSONObject obj = new JSONObject(response);

            String getPeopleNextUrl;

            String status = obj.getString("status");
            if (status != null && status.equals("OK"))
            {

                // The result object supplies the next link, which becomes an empty string when
                // absent.
                JSONObject obj_restul = (JSONObject)obj.opt("result");
                if (obj_restul.has("next"))
                {
                    getPeopleNextUrl = obj_restul.getString("next");
                }else
                {
                    getPeopleNextUrl = "";
                }

                // On later pages the first entry's next link is refreshed to this page's link and
                // each new entry carries it too, so getUsersJSON, which takes next from the last
                // entry, writes the latest link.
                if(!isFirstRequest && m_L_ListFriends.size() > 0) {
                    m_L_ListFriends.get(0).friend.put("next", getPeopleNextUrl);
                }

                JSONArray items = obj_restul.getJSONArray("people");
                for (int i = 0; i < items.length(); i++) {

                    //{"people":[{age:18, artist, country, distance:0, season,
                    // lastSeen, screenName, photo, id, musicmate},...,{}]}

                    friendInfo fi = new friendInfo();

                    JSONObject child = (JSONObject) items.get(i);
                    // Every entry stores the page's next link so that it survives serialisation by
                    // getUsersJSON.
                    fi.friend.put("next", getPeopleNextUrl);

                    // Each of these keys is required; getString throws on a missing one, the loop
                    // stops, and this partly built entry is dropped because the add comes last.
                    fi.friend.put("ageGroup", child.getString("ageGroup"));
                    fi.friend.put("campus", child.getString("campus"));
                    fi.friend.put("city", child.getString("city"));
                    fi.friend.put("country", child.getString("country"));
                    fi.friend.put("distance", child.getString("distance"));
                    fi.friend.put("firstname", child.getString("firstname"));
                    fi.friend.put("lastname", child.getString("lastname"));
                    fi.friend.put("screenName", child.getString("screenName"));
                    fi.friend.put("followers", child.getString("followers"));
                    fi.friend.put("followings", child.getString("followings"));
                    fi.friend.put("followingMe", child.getString("followingMe"));
                    fi.friend.put("myFollowing", child.getString("myFollowing"));
                    fi.friend.put("gender", child.getString("gender"));
                    fi.friend.put("musicmates", child.getString("musicmates"));
                    fi.friend.put("id", child.getString("id"));
                    fi.friend.put("lastSeen", child.getString("lastSeen"));

                    fi.friend.put("musicmates", child.getString("musicmates"));
                    fi.friend.put("photo", child.getString("photo"));


                    // playLists is required and may be empty; each playlist keeps six text fields.
                    JSONArray playlist = child.getJSONArray("playLists");
                    for (int j = 0; j < playlist.length(); j++) {

                        JSONObject childPlaylist = (JSONObject) playlist.get(j);

                        HashMap<String, String> my_playlist = new HashMap<String, String>();

                        my_playlist.put("ID", childPlaylist.getString("ID"));
                        my_playlist.put("category", childPlaylist.getString("category"));
                        my_playlist.put("name", childPlaylist.getString("name"));
                        my_playlist.put("count", childPlaylist.getString("count"));
                        my_playlist.put("share", childPlaylist.getString("share"));
                        my_playlist.put("status", childPlaylist.getString("status"));

                        fi.playLists.add(my_playlist);
                    }

                    // news is optional; entries without it keep an empty news list, and
                    // getUsersJSON then leaves the key out.
                    if(child.has("news"))
                    {
                        JSONArray news = child.getJSONArray("news");
                        for (int j = 0; j < news.length(); j++) {

                        JSONObject childNews = (JSONObject) news.get(j);

                            HashMap<String, String> my_news = new HashMap<String, String>();

                            //{"name":"Pink Floyd","id":"1182209929","type":"played","time":"1435891587",
                              //  "artist":"Pink Floyd","genre":"77","pdate":"2015-07-03 03:53:07"

                            my_news.put("type", childNews.getString("type"));
                            my_news.put("id",childNews.getString("id"));
                            my_news.put("name", childNews.getString("name"));
                            my_news.put("time", childNews.getString("time"));
                            // Items of type played or downloaded also carry genre and artist;
                            // friend and received items carry image, and received alone adds
                            // coins, e.g. a received item stores type, id, name, time, coins and
                            // image.
                            if(childNews.getString("type") != null && childNews.getString("type").equals("played") || childNews.getString("type").equals("downloaded")){
                                my_news.put("genre", childNews.getString("genre"));
                                my_news.put("artist", childNews.getString("artist"));
                            }

                            if(childNews.getString("type") != null && childNews.getString("type").equals("friend") || childNews.getString("type").equals("received") ){
                                if(childNews.getString("type").equals("received"))
                                    my_news.put("coins", childNews.getString("coins"));
                                my_news.put("image", childNews.getString("image"));
                            }

                            fi.news.add(my_news);
                        }
                    }

                    m_L_ListFriends.add(fi);

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return m_L_ListFriends;
    }

    /**
     * Rebuilds the people response from friendInfo entries in the shape getUsers reads: status OK
     * and a result holding a people array and a next link. The next link is the one held by the
     * last entry, or an empty string for an empty list.
     */
    public static String getUsersJSON(List<friendInfo> m_L_ListFriends)
    {

        String getPeopleNextUrl = "";

        JSONObject obj = new JSONObject();
        try {

            JSONObject obj_restul = new JSONObject();

            JSONArray items = new JSONArray();

            for (int i = 0; i < m_L_ListFriends.size(); i++) {

                //{"people":[{age:18, artist, country, distance:0, season,
                // lastSeen, screenName, photo, id, musicmate},...,{}]}

                JSONObject child = new JSONObject();

                // Overwritten on each pass, so the last entry's link is the one written at the
                // end.
                getPeopleNextUrl = m_L_ListFriends.get(i).friend.get("next");

                // A value absent from a map is null, and org.json's put with a null value leaves
                // the key out, so getUsers would then fail on that key when parsing the output.
                child.put("next", m_L_ListFriends.get(i).friend.get("next"));
                child.put("ageGroup", m_L_ListFriends.get(i).friend.get("ageGroup"));
                child.put("campus", m_L_ListFriends.get(i).friend.get("campus"));
                child.put("city", m_L_ListFriends.get(i).friend.get("city"));
                child.put("country", m_L_ListFriends.get(i).friend.get("country"));
                child.put("distance", m_L_ListFriends.get(i).friend.get("distance"));
                child.put("firstname", m_L_ListFriends.get(i).friend.get("firstname"));
                child.put("lastname", m_L_ListFriends.get(i).friend.get("lastname"));
                child.put("screenName", m_L_ListFriends.get(i).friend.get("screenName"));
                child.put("followers", m_L_ListFriends.get(i).friend.get("followers"));
                child.put("followings", m_L_ListFriends.get(i).friend.get("followings"));
                child.put("followingMe", m_L_ListFriends.get(i).friend.get("followingMe"));
                child.put("myFollowing", m_L_ListFriends.get(i).friend.get("myFollowing"));
                child.put("gender", m_L_ListFriends.get(i).friend.get("gender"));

                child.put("musicmates", m_L_ListFriends.get(i).friend.get("musicmates"));
                child.put("id", m_L_ListFriends.get(i).friend.get("id"));
                child.put("lastSeen", m_L_ListFriends.get(i).friend.get("lastSeen"));
                child.put("musicmates", m_L_ListFriends.get(i).friend.get("musicmates"));
                child.put("photo", m_L_ListFriends.get(i).friend.get("photo"));


                JSONArray playlist = new JSONArray();

                for (int j = 0; j < m_L_ListFriends.get(i).playLists.size(); j++) {

                    JSONObject childPlaylist = new JSONObject();

                    childPlaylist.put("ID", m_L_ListFriends.get(i).playLists.get(j).get("ID"));
                    childPlaylist.put("category", m_L_ListFriends.get(i).playLists.get(j).get("category"));
                    childPlaylist.put("name", m_L_ListFriends.get(i).playLists.get(j).get("name"));
                    childPlaylist.put("count", m_L_ListFriends.get(i).playLists.get(j).get("count"));
                    childPlaylist.put("share", m_L_ListFriends.get(i).playLists.get(j).get("share"));
                    childPlaylist.put("status", m_L_ListFriends.get(i).playLists.get(j).get("status"));

                    playlist.put(childPlaylist);
                }

                // playLists is always written, even when empty, because getUsers requires the key.
                child.put("playLists", playlist);


                // news is written only when non-empty, matching getUsers, which treats it as
                // optional.
                if(m_L_ListFriends.get(i).news.size() > 0)
                {
                    JSONArray news = new JSONArray();
                    for (int j = 0; j < m_L_ListFriends.get(i).news.size(); j++) {

                        JSONObject childNews = new JSONObject();


                        //{"name":"Pink Floyd","id":"1182209929","type":"played","time":"1435891587",
                          //"artist":"Pink Floyd","genre":"77","pdate":"2015-07-03 03:53:07","persontype":"people",

                        childNews.put("type", m_L_ListFriends.get(i).news.get(j).get("type"));
                        childNews.put("id", m_L_ListFriends.get(i).news.get(j).get("id"));
                        childNews.put("name", m_L_ListFriends.get(i).news.get(j).get("name"));
                        childNews.put("time", m_L_ListFriends.get(i).news.get(j).get("time"));
                        // Type-dependent fields mirror getUsers: artist and genre for played or
                        // downloaded, image for friend or received, and coins for received alone.
                        if(m_L_ListFriends.get(i).news.get(j).get("type").equals("played") || m_L_ListFriends.get(i).news.get(j).get("type").equals("downloaded")){
                            childNews.put("artist", m_L_ListFriends.get(i).news.get(j).get("artist"));
                            childNews.put("genre", m_L_ListFriends.get(i).news.get(j).get("genre"));
                        }
                        if(m_L_ListFriends.get(i).news.get(j).get("type").equals("friend") || m_L_ListFriends.get(i).news.get(j).get("type").equals("received") ) {
                            childNews.put("image", m_L_ListFriends.get(i).news.get(j).get("image"));
                            if(m_L_ListFriends.get(i).news.get(j).get("type").equals("received"))
                                childNews.put("coins", m_L_ListFriends.get(i).news.get(j).get("coins"));
                        }

                        news.put(childNews);
                    }
                    child.put("news", news);
                }

                items.put(child);
            }

            obj_restul.put("people", items);
            obj_restul.put("next", getPeopleNextUrl);

            obj.put("result", obj_restul);

            obj.put("status", "OK");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a put threw, obj holds only what was built before the failure, e.g. an error inside
        // the loop returns "{}" with no status.
        return obj.toString();
    }

    public MediaItem.GetGenres GetGenres()
    {
        return new MediaItem.GetGenres();
    }

    /**
     * Reads the cached genre list and returns null when fewer than ten genres are cached;
     * GetGenres exposes this through getGenres.
     */
    private List<HashMap<String, String>> get7DGenres()
    {
        List<HashMap<String, String>> m_L_ListItems = mApp.getDBAccessHelper().dbTrackCache.getGenresList();

        if(m_L_ListItems != null &&  m_L_ListItems.size() < 10)
            m_L_ListItems = null;

        return m_L_ListItems;
    }

    /**
     * Wrapper pattern as above; getGenres returns the cached genre list or null.
     */
    public class GetGenres
    {
        public List<HashMap<String, String>> getGenres() throws Exception {
            return execute();
        }

        private List<HashMap<String, String>> execute()
        {
            return get7DGenres();
        }
    }
}
