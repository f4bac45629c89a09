/*
 * Builds the URL strings the app sends to its web services, each getter concatenating a fixed
 * endpoint with whatever query values the request needs. The secure host's account endpoints get
 * key and secret parameters read from Common.mSharedPreferences at each call. The plain-HTTP
 * catalogue endpoints take a page number with a fixed page size of 20. No instance state is kept,
 * so results follow the current Common globals, and the preferences must be set before most
 * getters run. Free text is URL-encoded as UTF-8, while ids and numbers are appended raw.
 */
package com.quaranix.trebel.utils;

import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TrebelURL {

	/**
	 * These constants carry no credentials or paging and are fixed when the class loads, unlike
	 * the getters below that read stored values on each call.
	 */
	public static final String URL_registerDevice = "https://ws.musicapp.example/me/register-push-id";
	public static final String URL_updateProfileImage = "https://ws.musicapp.example/me/image";
	public static final String URL_shareFileds = "https://ws.musicapp.example/share";
	public static final String URL_updateProfile = "https://ws.musicapp.example/2.0/me";
	public static final String URL_verify = "https://ws.musicapp.example/2.0/googleplay/purchase/verification";
	public static final String URL_purchase = "https://ws.musicapp.example/2.0/product/identifiers";
	public static final String URL_forgot = "https://ws.musicapp.example/reset-password";
	public static final String URL_register_login_WithFacebook="https://ws.musicapp.example/3.0/connect-with-facebook";
	/**
	 * A mutable static used as a request tag rather than a URL; any assignment is seen by every
	 * user of the class.
	 */
	public static String tag_string_req = "string_req";
	public static final String URL_registerWithEmail="https://ws.musicapp.example/3.0/sign-in-with-email";
	public static final String URL_loginWithEmail = "https://ws.musicapp.example/3.0/log-in-with-email";
    public static final String URL_newEmail ="https://ws.musicapp.example/2.0/me/email";
	public static final String URL_sendCoins="https://ws.musicapp.example/coins/transfer";
	/**
	 * Static, so it needs no instance; with no stored key or secret it still returns a URL whose
	 * key and secret parameters are empty.
	 */
	public static String getURL_sendPromocode(){
		String url="https://ws.musicapp.example/3.0/add/promo-code?key=" + Common.mSharedPreferences.getString("TrebelKey", "") + "&secret=" + Common.mSharedPreferences.getString("TrebelSecret", "");
		return url;
	}

	public String updatePlaylists() {
		String updatePlayLists = "https://ws.musicapp.example/2.0/playlists/update?key=" + Common.mSharedPreferences.getString("TrebelKey", "") + "&secret=" + Common.mSharedPreferences.getString("TrebelSecret", "");
		return updatePlayLists;
	}

	public String getTopSongs(int page) {
		String topSongs = "http://mix.musicapp.example/ws3/top/songs.php?page=" + page + "&pageSize=20";
		return topSongs;
	}

	/**
	 * Encodes a campus name as UTF-8 form data, so "State U" becomes "State+U"; if the charset
	 * lookup throws, the raw name is returned unencoded.
	 */
	private static String encodeCampus(String campus) {
		try {
			return URLEncoder.encode(campus, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return campus;
		}
	}

	/**
	 * Common.g_ST_UserGroup must be non-null because equalsIgnoreCase is called on it; the weekly
	 * interval and page size of 20 are fixed.
	 */
	public String getTopDownloads(int page) {
		// The "test" user group is sent with an empty campus
		String topDownloaded = "http://mix.musicapp.example/ws3/top/downloaded.php?interval=week" + (Common.g_ST_UserGroup.equalsIgnoreCase("test") ? "&campus=" : ("&campus=" + encodeCampus(Common.g_ST_UserGroup))) + "&page=" + page + "&pageSize=20";
		return topDownloaded;
	}

	public String getTopPlays(int page) {

		// Same campus rule as getTopDownloads, so "TEST" in any letter case also sends an empty
		// campus.
		String topPlayed = "http://mix.musicapp.example/ws3/top/played.php?interval=week" + (Common.g_ST_UserGroup.equalsIgnoreCase("test") ? "&campus=" : ("&campus=" + encodeCampus(Common.g_ST_UserGroup))) + "&page=" + page + "&pageSize=20";
		return topPlayed;
	}

	public String getNewReleases(int page) {
		String albums = "http://mix.musicapp.example/ws3/new/releases.php?page=" + page + "&pageSize=20";
		return albums;
	}

	public String getTopAlbums(int page) {
		String releases = "http://mix.musicapp.example/ws3/top/albums.php?page=" + page + "&pageSize=20";
		return releases;
	}

	public String getGenres(int page) {
		String releases = "http://mix.musicapp.example/ws3/get/genres.php?page=" + page + "&pageSize=20";
		return releases;
	}

	/**
	 * releaseId is appended unencoded and without paging, so a release's whole track list comes
	 * from one request.
	 */
	public String getCollectionsSongs(String releaseId) {
		String collectionsSongs = "http://mix.musicapp.example/ws3/get/release-tracks.php?releaseId=" + releaseId;
		return collectionsSongs;
	}

	public String getGenreReleases(String genreId, int pageNum) {
		String releases = "http://mix.musicapp.example/ws3/get/genres-releases.php?page=" + pageNum + "&pageSize=20&genreId=" + genreId;
		return releases;
	}

	public String getArtistReleases(String srtistId, int pageNum) {
		String releases = "http://mix.musicapp.example/ws3/get/artist-releases.php?page=" + pageNum + "&pageSize=20&artistId=" + srtistId;
		return releases;
	}

	/**
	 * Only the query is encoded; if encoding throws, the empty string is returned, so callers must
	 * handle a blank URL.
	 */
	public String getSearchSongs(int page, String query) {
		try {
			return "http://mix.musicapp.example/ws3/search/tracks.php?page=" + page + "&pageSize=20&q=" + URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Pinned to page 1 with two results, a short preview next to the 20-item pages of
	 * getSearchSongs; the two Search2 getters below follow the same pattern.
	 */
	public String getSearch2Songs(String query) {
		try {
			return "http://mix.musicapp.example/ws3/search/tracks.php?page=1&pageSize=2&q=" + URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	public String getSearchReleases(int page, String query) {
		try {
			return "http://mix.musicapp.example/ws3/search/releases.php?page=" + page + "&pageSize=20&q=" + URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}

	}

	public String getSearch2Releases(String query) {
		try {
			return "http://mix.musicapp.example/ws3/search/releases.php?page=1&pageSize=2&q=" + URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	public String getSearchArtist(int page, String query) {
		try {
			return "http://mix.musicapp.example/ws3/search/artists.php?page=" + page + "&pageSize=20&q=" + URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}

	}

	public String getSearch2Artist(String query) {
		try {
			return "http://mix.musicapp.example/ws3/search/artists.php?page=1&pageSize=2&q=" + URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * trackID goes into the path unencoded, and the credentials are appended as query parameters
	 * at call time.
	 */
	public String getAAC160(String trackID) {
		String aac = "https://ws.musicapp.example/3.0/tracks/7d/" + trackID + "/download?key=" + Common.mSharedPreferences.getString("TrebelKey", "") + "&secret=" + Common.mSharedPreferences.getString("TrebelSecret", "");
		return aac;
	}


	/**
	 * Builds the avatar image path straight from the user id, with no credentials.
	 */
	public String getAvatar(String a_userId) {
		String getavatar = "http://images.musicapp.example/avatars/" + a_userId + ".jpg";
		return getavatar;
	}

	/**
	 * Differs from getAccountStatus only in lacking the versioned path segment.
	 */
	public String accountStatus() {
		String status = "https://ws.musicapp.example/me/accountStatus?key=" + Common.mSharedPreferences.getString("TrebelKey", "") + "&secret=" + Common.mSharedPreferences.getString("TrebelSecret", "");
		return status;
	}

	/**
	 * Follow and unfollow share this shape and differ only in the last path segment.
	 */
	public String userSubscribe(String a_userId) {
		String subscribe = "https://ws.musicapp.example/subscribe/" + a_userId + "/follow?key=" + Common.mSharedPreferences.getString("TrebelKey", "") + "&secret=" + Common.mSharedPreferences.getString("TrebelSecret", "");
		return subscribe;
	}

	public String userUnSubscribe(String a_userId) {
		String subscribe = "https://ws.musicapp.example/subscribe/" + a_userId + "/unfollow?key=" + Common.mSharedPreferences.getString("TrebelKey", "") + "&secret=" + Common.mSharedPreferences.getString("TrebelSecret", "");
		return subscribe;
	}

	public String getTrebelEvents() {
		String url = "https://ws.musicapp.example/2.0/data/events?key=" + Common.mSharedPreferences.getString("TrebelKey", "") + "&secret=" + Common.mSharedPreferences.getString("TrebelSecret", "");
		return url;
	}

	public String getAdsNotify() {
		String AdNotify = "https://ws.musicapp.example/2.0/ads/notify?key=" + Common.mSharedPreferences.getString("TrebelKey", "") + "&secret=" + Common.mSharedPreferences.getString("TrebelSecret", "");
		return AdNotify;
	}

	public String getAdsCheck() {

		String AdCheck = "https://ws.musicapp.example/2.0/ads/check?key=" + Common.mSharedPreferences.getString("TrebelKey", "") + "&secret=" + Common.mSharedPreferences.getString("TrebelSecret", "");
		return AdCheck;
	}

	public String getMyPlaylists() {
		String MyPlaylists = "https://ws.musicapp.example/playlists/me/total?key=" + Common.mSharedPreferences.getString("TrebelKey", "") + "&secret=" + Common.mSharedPreferences.getString("TrebelSecret", "");
		return MyPlaylists;
	}

	public String getGetDataLog() {
		String GetDataLog = "https://ws.musicapp.example/2.0/data/log?key=" + Common.mSharedPreferences.getString("TrebelKey", "") + "&secret=" + Common.mSharedPreferences.getString("TrebelSecret", "");
		return GetDataLog;
	}

	public String getAccountStatus() {
		String f = "https://ws.musicapp.example/2.0/me/accountStatus?key=" + Common.mSharedPreferences.getString("TrebelKey", "") + "&secret=" + Common.mSharedPreferences.getString("TrebelSecret", "");
		return f;
	}

	/**
	 * The query is encoded first; if that throws, the raw text is used unchanged.
	 */
	public String getCampuses(String m_String_CampusQuery, String fragmentOpenedFrom) {
		try {
			m_String_CampusQuery = URLEncoder.encode(m_String_CampusQuery, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// start and page are always 0, so only the first block of campuses is requested.
		String url = "http://mix.musicapp.example/campuses?q=" + m_String_CampusQuery + "&start=" + 0;
		// Signup and profile, matched without regard to case, send used=0, and any other origin
		// sends used=1; fragmentOpenedFrom must be non-null.
		if (fragmentOpenedFrom.equalsIgnoreCase("signup")) {
			url += "&used=" + 0;
		} else if (fragmentOpenedFrom.equalsIgnoreCase("profile")) {
			url += "&used=" + 0;
		} else {
			url += "&used=" + 1;
		}
		// Latitude and longitude come from Common at call time and are appended in their default
		// string form.
		url += "&page=" + 0 + "&latitude=" + Common.mLatitude + "&longitude=" + Common.mLongitude;
		return url;
	}

	/**
	 * Returns the empty string when the preferences are absent or the stored key is empty, so
	 * callers can test for a blank result before requesting.
	 */
	public String getMyDownloadList(String a_userId, String page) {
		if (Common.mSharedPreferences != null) {
			if (!Common.mSharedPreferences.getString("TrebelKey", "").isEmpty()) {
				String params = "";
				String url = "https://ws.musicapp.example/3.0/user/" + a_userId + "/track-downloaded";
				// A blank or whitespace-only page omits the paging parameters; page "2" yields
				// "page=2&pageSize=20&key=…", and page must be non-null.
				if (page.trim().isEmpty()){
					params = "key=" + Common.mSharedPreferences.getString("TrebelKey", "") + "&secret=" + Common.mSharedPreferences.getString("TrebelSecret", "");
				} else {
					params = "page=" + page + "&pageSize=20&key=" + Common.mSharedPreferences.getString("TrebelKey", "") + "&secret=" + Common.mSharedPreferences.getString("TrebelSecret", "");
				}

				return url + "?" + params;
			}
		}
			return "";
	}

	public String getArtistTopSongs(int page, String a_st_ArtistId) {
		String topSongs = "http://mix.musicapp.example/ws3/top/artist-tracks.php?artistid=" + a_st_ArtistId + "&page=" + page + "&pageSize=20";
		return topSongs;
	}

	public String getTrackDetails(String trackId) {
		String AdCheck = "http://mix.musicapp.example/ws3/get/track.php?trackId=" + trackId;
		return AdCheck;
	}

	/**
	 * Uses the secure host with stored credentials, unlike the catalogue getters; the playlist id
	 * goes into the path unencoded.
	 */
	public String getFriendTopSongs(String a_playlist_id,int page) {
		String topSongs = "https://ws.musicapp.example/3.0/playlist/" + a_playlist_id + "/tracks?page=" + page + "&pageSize=20&key=" + Common.mSharedPreferences.getString("TrebelKey", "") + "&secret=" + Common.mSharedPreferences.getString("TrebelSecret", "");
		return topSongs;
	}
	/**
	 * Builds a people query for userID in the path, taking key and secret as arguments rather than
	 * from preferences. key, secret and count are always sent, and each other filter is added only
	 * when non-empty, so every string argument must be non-null. For example, count 10 with only
	 * gender "m" gives "key=K&secret=S&count=10&gender=m".
	 */
	public String getUsers(String userID, String a_stKey, String a_stSecret, int a_iCount, String a_stCampus, String a_stCountry, String a_stCity, String a_stGender, String a_stAgegroup, String a_stRadius, String a_stMood, String a_stDistance, String a_stMusicmates, String a_stQuery, String a_stSubscribe, String a_stUserId) {
		String url = "https://ws.musicapp.example/2.0/user/" + userID + "/people";
		StringBuilder params = new StringBuilder();
		params.append("key=" + a_stKey);
		params.append("&secret=" + a_stSecret);
		params.append("&count=" + a_iCount);
		// Campus, city, mood and query are URL-encoded before appending, so "New York" becomes
		// "New+York"; if encoding throws, the raw value is appended.
		if (!a_stCampus.isEmpty()) {
			try {
				a_stCampus = URLEncoder.encode(a_stCampus, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.append("&campus=" + a_stCampus);
		}
		// Country, gender, agegroup, radius, distance, musicmates, subscribe and id are appended
		// raw, so they must already be URL-safe.
		if (!a_stCountry.isEmpty()) {
			params.append("&country=" + a_stCountry);
		}
		if (!a_stCity.isEmpty()) {
			try {
				a_stCity = URLEncoder.encode(a_stCity, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.append("&city=" + a_stCity);
		}
		if (!a_stGender.isEmpty()) {
			params.append("&gender=" + a_stGender);
		}
		if (!a_stAgegroup.isEmpty()) {
			params.append("&agegroup=" + a_stAgegroup);
		}
		if (!a_stRadius.isEmpty()) {
			params.append("&radius=" + a_stRadius);
		}
		if (!a_stMood.isEmpty()) {
			try {
				a_stMood = URLEncoder.encode(a_stMood, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.append("&mood=" + a_stMood);
		}
		if (!a_stDistance.isEmpty()) {
			params.append("&distance=" + a_stDistance);
		}
		if (!a_stMusicmates.isEmpty()) {
			params.append("&musicmates=" + a_stMusicmates);
		}
		if (!a_stQuery.isEmpty()) {
			try {
				a_stQuery = URLEncoder.encode(a_stQuery, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.append("&query=" + a_stQuery);
		}
		if (!a_stSubscribe.isEmpty()) {
			params.append("&subscribe=" + a_stSubscribe);
		}
		// a_stUserId is sent as the id parameter, separate from the userID placed in the path.
		if (!a_stUserId.isEmpty()) {
			params.append("&id=" + a_stUserId);
		}
		return url + "?" + params.toString();

	}


}
