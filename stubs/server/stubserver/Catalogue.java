// Part of the stand-in server: the catalogue of catalogue.json (charts, genres, releases, artists,
// tracks, search) in the pages the app's MediaItem parsers read, and the artwork and store pages those
// answers link. Charts rank by the plays and downloads of catalogue.json or, for a campus, by what the
// users of that campus played and downloaded.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Req;

class Catalogue {

	private static final String WS3 = "/mix\\.musicapp\\.example/ws3/", STORE = "http://mix.musicapp.example/store/",
			IMAGES = "http://images.musicapp.example/";
	private final JSONObject m_JO;

	Catalogue(StubServer a_S) {
		m_JO = a_S.m_JO_Catalogue;
		a_S.route(WS3 + "top/songs\\.php", a_R -> StubServer.page(a_R, select("songs", s -> true, by(s -> s.optInt("plays")))));
		a_S.route(WS3 + "top/(downloaded|played)\\.php", a_R -> {
			String l_ST_Key = a_R.m_M_Path.group(1).equals("played") ? "plays" : "downloads";
			return StubServer.page(a_R, select("songs", s -> count(s, l_ST_Key, a_R.p("campus")) > 0, by(s -> count(s, l_ST_Key, a_R.p("campus")))));
		});
		a_S.route(WS3 + "top/albums\\.php", a_R -> StubServer.page(a_R, select("releases", r -> true, by(r -> plays(r.optString("releaseId"))))));
		a_S.route(WS3 + "new/releases\\.php", a_R -> StubServer.page(a_R, select("releases", r -> true, NEWEST)));
		a_S.route(WS3 + "get/genres\\.php", a_R -> StubServer.page(a_R, select("genres", g -> true, null)));
		a_S.route(WS3 + "get/genres-releases\\.php", a_R -> {
			JSONObject l_JO = find("genres", "genreId", a_R.p("genreId"));
			return StubServer.page(a_R, select("releases", r -> l_JO != null && genre(r, l_JO.optString("genreText")), NEWEST));
		});
		a_S.route(WS3 + "get/artist-releases\\.php", a_R -> StubServer.page(a_R, select("releases", r -> r.optString("artistId").equals(a_R.p("artistId")), NEWEST)));
		a_S.route(WS3 + "get/release-tracks\\.php", a_R -> StubServer.page(a_R,
				select("songs", s -> s.optString("releaseId").equals(a_R.p("releaseId")), Comparator.comparingInt(s -> StubServer.num(s.optString("position"), 0)))));
		a_S.route(WS3 + "top/artist-tracks\\.php", a_R -> StubServer.page(a_R,
				select("songs", s -> a_R.p("artistid").equals(artistOf(s)), by(s -> s.optInt("plays")))));
		a_S.route(WS3 + "get/track\\.php", a_R -> StubServer.page(a_R, select("songs", s -> s.optString("trackId").equals(a_R.p("trackId")), null)));
		a_S.route(WS3 + "search/(tracks|releases|artists)\\.php", this::search);
		a_S.route("/mix\\.musicapp\\.example/store/(track|release|artist)/([^/]+)", this::storePage);
		a_S.route("/images\\.musicapp\\.example/(releases|artists)/([^/.]+)\\.png", a_R -> find(a_R.m_M_Path.group(1),
				a_R.m_M_Path.group(1).equals("releases") ? "releaseId" : "artistId", a_R.m_M_Path.group(2)) == null ? StubServer.notFound()
						: StubServer.image(a_R.m_M_Path.group(2), 200, false));
	}

	private static final Comparator<JSONObject> NEWEST = Comparator.comparing((JSONObject r) -> r.optString("releaseDate")).reversed();

	/** Highest first. */
	private static Comparator<JSONObject> by(ToIntFunction<JSONObject> a_F) {
		return Comparator.comparingInt(a_F).reversed();
	}

	JSONObject find(String a_ST_Kind, String a_ST_Key, String a_ST_Id) {
		JSONArray l_JA = m_JO.optJSONArray(a_ST_Kind);
		for (int i = 0; i < l_JA.length(); i++)
			if (l_JA.optJSONObject(i).optString(a_ST_Key).equals(a_ST_Id))
				return l_JA.optJSONObject(i);
		return null;
	}

	private String artistOf(JSONObject a_JO_Song) {
		JSONObject l_JO = find("releases", "releaseId", a_JO_Song.optString("releaseId"));
		return l_JO == null ? "" : l_JO.optString("artistId");
	}

	private static boolean genre(JSONObject a_JO_Release, String a_ST_Genre) {
		for (String l_ST : a_JO_Release.optString("releaseGenres").split("\\|"))
			if (l_ST.equalsIgnoreCase(a_ST_Genre))
				return true;
		return false;
	}

	private int plays(String a_ST_ReleaseId) {
		int l_i = 0;
		for (JSONObject l_JO : raw("songs", s -> s.optString("releaseId").equals(a_ST_ReleaseId)))
			l_i += l_JO.optInt("plays");
		return l_i;
	}

	/** How often a campus's users downloaded or played a song; with no campus, the catalogue's count. */
	private static int count(JSONObject a_JO_Song, String a_ST_Key, String a_ST_Campus) {
		if (a_ST_Campus.isEmpty())
			return a_JO_Song.optInt(a_ST_Key);
		String l_ST_Id = a_JO_Song.optString("trackId");
		int l_i = 0;
		for (JSONObject l_JO : Accounts.g_MAP_Users.values())
			if (l_JO.optString("group").equalsIgnoreCase(a_ST_Campus)) {
				JSONObject l_JO_Played = l_JO.optJSONObject("played");
				l_i += !a_ST_Key.equals("plays") ? (StubServer.has(l_JO.optJSONArray("downloaded"), l_ST_Id) ? 1 : 0)
						: l_JO_Played == null ? 0 : l_JO_Played.optInt(l_ST_Id);
			}
		return l_i;
	}

	private List<JSONObject> raw(String a_ST_Kind, Predicate<JSONObject> a_P) {
		List<JSONObject> l_L = new ArrayList<>();
		JSONArray l_JA = m_JO.optJSONArray(a_ST_Kind);
		for (int i = 0; i < l_JA.length(); i++)
			if (a_P.test(l_JA.optJSONObject(i)))
				l_L.add(l_JA.optJSONObject(i));
		return l_L;
	}

	/** The items of one kind that pass the test, in the order given, as the app's parsers read them. */
	private List<JSONObject> select(String a_ST_Kind, Predicate<JSONObject> a_P, Comparator<JSONObject> a_C) throws Exception {
		List<JSONObject> l_L = raw(a_ST_Kind, a_P), l_L_Out = new ArrayList<>();
		if (a_C != null)
			l_L.sort(a_C);
		for (JSONObject l_JO : l_L)
			l_L_Out.add(a_ST_Kind.equals("songs") ? track(l_JO) : a_ST_Kind.equals("releases") ? release(l_JO) : a_ST_Kind.equals("artists") ? artist(l_JO)
					: StubServer.merge(new JSONObject(), l_JO).put("genreUrl", STORE + "genre/" + l_JO.getString("genreId"))
							.put("tracksCount", "" + raw("songs", s -> genre(find("releases", "releaseId", s.optString("releaseId")), l_JO.optString("genreText"))).size()));
		return l_L_Out;
	}

	JSONObject track(JSONObject a_JO_Song) throws Exception {
		String l_ST_Id = a_JO_Song.getString("trackId");
		return StubServer.merge(StubServer.merge(new JSONObject(), a_JO_Song), release(find("releases", "releaseId", a_JO_Song.getString("releaseId"))))
				.put("trackUrl", STORE + "track/" + l_ST_Id).put("previewLink", "https://ws.musicapp.example/3.0/tracks/" + l_ST_Id + "/preview")
				.put("downloadLink", "https://ws.musicapp.example/3.0/tracks/7d/" + l_ST_Id + "/download");
	}

	/** The full track of an id, or null. */
	JSONObject track(String a_ST_Id) throws Exception {
		JSONObject l_JO = find("songs", "trackId", a_ST_Id);
		return l_JO == null ? null : track(l_JO);
	}

	private JSONObject release(JSONObject a_JO) throws Exception {
		String l_ST_Id = a_JO.getString("releaseId");
		int l_i_Seconds = 0;
		for (JSONObject l_JO : raw("songs", s -> s.optString("releaseId").equals(l_ST_Id)))
			l_i_Seconds += StubServer.num(l_JO.optString("trackDuration"), 0);
		JSONObject l_JO_Artist = artist(find("artists", "artistId", a_JO.getString("artistId")));
		return StubServer.merge(new JSONObject(), a_JO).put("artistName", l_JO_Artist.getString("artistName")).put("artistUrl", l_JO_Artist.getString("artistUrl"))
				.put("releaseImage", IMAGES + "releases/" + l_ST_Id + ".png").put("releaseUrl", STORE + "release/" + l_ST_Id)
				.put("releaseDuration", "" + l_i_Seconds);
	}

	private static JSONObject artist(JSONObject a_JO) throws Exception {
		String l_ST_Id = a_JO.getString("artistId");
		return StubServer.merge(new JSONObject(), a_JO).put("artistUrl", STORE + "artist/" + l_ST_Id).put("artistImage", IMAGES + "artists/" + l_ST_Id + ".png");
	}

	/** Titles (or artist names) that hold the query, whatever its case; tracks most played first. */
	private Object search(Req a_R) throws Exception {
		String l_ST_Q = a_R.p("q").toLowerCase(Locale.US), l_ST_Kind = a_R.m_M_Path.group(1);
		String[] l_ST = l_ST_Kind.equals("tracks") ? new String[] { "songs", "trackTitle" }
				: l_ST_Kind.equals("releases") ? new String[] { "releases", "releaseTitle" } : new String[] { "artists", "artistName" };
		return StubServer.page(a_R, select(l_ST[0], o -> !l_ST_Q.isEmpty() && o.optString(l_ST[1]).toLowerCase(Locale.US).contains(l_ST_Q),
				l_ST[0].equals("songs") ? by(s -> s.optInt("plays")) : null));
	}

	/** The store page the app opens to buy a track or release. */
	private Object storePage(Req a_R) throws Exception {
		String l_ST_Kind = a_R.m_M_Path.group(1);
		JSONObject l_JO = find(l_ST_Kind.equals("track") ? "songs" : l_ST_Kind + "s", l_ST_Kind.equals("track") ? "trackId" : l_ST_Kind + "Id", a_R.m_M_Path.group(2));
		if (l_JO == null)
			return StubServer.notFound();
		l_JO = l_ST_Kind.equals("track") ? track(l_JO) : l_ST_Kind.equals("release") ? release(l_JO) : artist(l_JO);
		String l_ST = "<html><body><h1>" + l_JO.optString(l_ST_Kind.equals("track") ? "trackTitle" : "releaseTitle", l_JO.optString("artistName")) + "</h1><p>"
				+ l_JO.optString("artistName") + "</p>" + (l_ST_Kind.equals("artist") ? "" : "<p>$" + l_JO.optString(l_ST_Kind + "Price") + "</p>") + "</body></html>";
		return new StubServer.Answer(200, "text/html; charset=utf-8", l_ST.getBytes(StandardCharsets.UTF_8));
	}
}
