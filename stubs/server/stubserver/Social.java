// Part of the stand-in server: people and their filters, follows, campuses, published playlists (and
// each user's Top played and Downloads lists), coin gifts, and the news of what users did (downloads,
// plays, follows, gifts). All of it lives on the users of users.json and the campuses of
// campuses.json, changed in memory.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Req;

class Social {

	private final StubServer m_S;

	Social(StubServer a_S) {
		m_S = a_S;
		a_S.route(StubServer.SVC + "/2\\.0/user/([^/]+)/people", this::people);
		a_S.route(StubServer.SVC + "/subscribe/([^/]+)/(follow|unfollow)", this::follow);
		a_S.route("/mix\\.musicapp\\.example/campuses", this::campuses);
		a_S.route(StubServer.SVC + "/playlists/me/total", a_R -> {
			JSONObject l_JO_Me = Accounts.byKey(a_R);
			return l_JO_Me == null ? Accounts.notLoggedIn() : l_JO_Me.optJSONArray("playlists") == null ? new JSONArray() : l_JO_Me.getJSONArray("playlists");
		});
		a_S.route(StubServer.SVC + "/2\\.0/playlists/update", this::publish);
		a_S.route(StubServer.SVC + "/3\\.0/playlist/([^/]+)/tracks", this::playlistTracks);
		a_S.route(StubServer.SVC + "/coins/transfer", this::transfer);
		a_S.route(StubServer.SVC + "/2\\.0/data/events", this::events);
	}

	/** Adds to what a user did: a track downloaded or played, a user followed, coins received from a user. */
	static void event(JSONObject a_JO_User, String a_ST_Type, String a_ST_Id, int a_i_Coins) throws Exception {
		if (a_JO_User.optJSONArray("news") == null)
			a_JO_User.put("news", new JSONArray());
		JSONObject l_JO = new JSONObject().put("type", a_ST_Type).put("id", a_ST_Id).put("time", "" + System.currentTimeMillis() / 1000);
		a_JO_User.getJSONArray("news").put(a_i_Coins > 0 ? l_JO.put("coins", "" + a_i_Coins) : l_JO);
	}

	static int followers(String a_ST_Id) {
		int l_i = 0;
		for (JSONObject l_JO : Accounts.g_MAP_Users.values())
			if (Accounts.follows(l_JO, a_ST_Id))
				l_i++;
		return l_i;
	}

	/** Whether the user lets others see a field (set with PUT /share); anonymous users hide their names and picture. */
	private static boolean shared(JSONObject a_JO, String a_ST_Field) {
		JSONObject l_JO = a_JO.optJSONObject("share");
		return l_JO == null || !l_JO.optString(a_ST_Field).equals("0") && !(l_JO.optString("annonymous").equals("1") && a_ST_Field.matches("firstname|lastname|avatar"));
	}

	private static String name(JSONObject a_JO) {
		String l_ST = ((shared(a_JO, "firstname") ? a_JO.optString("firstname") : "") + " " + (shared(a_JO, "lastname") ? a_JO.optString("lastname") : "")).trim();
		return l_ST.isEmpty() ? a_JO.optString("screenName") : l_ST;
	}

	/** Kilometres between two users, or the largest double when either has no place. */
	private static double km(JSONObject a_JO, JSONObject a_JO_Other) {
		double[] l_D = { Accounts.parse(a_JO.optString("latitude")), Accounts.parse(a_JO.optString("longitude")) },
				l_D_Other = { Accounts.parse(a_JO_Other.optString("latitude")), Accounts.parse(a_JO_Other.optString("longitude")) };
		return l_D[0] == 0 && l_D[1] == 0 || l_D_Other[0] == 0 && l_D_Other[1] == 0 ? Double.MAX_VALUE : Google.meters(l_D, l_D_Other) / 1000;
	}

	/** How many tracks both users downloaded. */
	private static int mates(JSONObject a_JO, JSONObject a_JO_Other) {
		JSONArray l_JA = a_JO.optJSONArray("downloaded");
		int l_i = 0;
		for (int i = 0; l_JA != null && i < l_JA.length(); i++)
			if (StubServer.has(a_JO_Other.optJSONArray("downloaded"), l_JA.optString(i)))
				l_i++;
		return l_i;
	}

	/** A stored news item with the names, artist, genre and picture the app shows. */
	private JSONObject news(JSONObject a_JO) throws Exception {
		JSONObject l_JO = StubServer.merge(new JSONObject(), a_JO);
		if (a_JO.getString("type").matches("played|downloaded")) {
			JSONObject l_JO_Track = m_S.m_CT_Catalogue.track(a_JO.getString("id"));
			return l_JO.put("name", l_JO_Track == null ? "" : l_JO_Track.getString("trackTitle")).put("artist", l_JO_Track == null ? "" : l_JO_Track.getString("artistName"))
					.put("genre", l_JO_Track == null ? "" : l_JO_Track.getString("releaseGenres").split("\\|")[0].toLowerCase(Locale.US));
		}
		JSONObject l_JO_User = Accounts.byId(a_JO.getString("id"));
		return l_JO.put("name", l_JO_User == null ? "" : name(l_JO_User)).put("image", Accounts.avatar(a_JO.getString("id")));
	}

	/** A user as the people lists show them to a_JO_Me, with playlists and latest news. */
	private JSONObject person(JSONObject a_JO_Me, JSONObject a_JO) throws Exception {
		String l_ST_Id = a_JO.getString("userID");
		double l_d = km(a_JO_Me, a_JO);
		JSONArray l_JA_Following = a_JO.optJSONArray("following"), l_JA_News = a_JO.optJSONArray("news"),
				l_JA_Out = new JSONArray(), l_JA_NewsOut = new JSONArray();
		JSONObject l_JO = new JSONObject().put("id", l_ST_Id).put("screenName", a_JO.optString("screenName")).put("campus", a_JO.optString("group"))
				.put("city", a_JO.optString("city")).put("country", a_JO.optString("country")).put("lastSeen", a_JO.optString("lastSeen"))
				.put("distance", l_d == Double.MAX_VALUE ? "" : String.format(Locale.US, "%.1f", l_d)).put("followers", "" + followers(l_ST_Id))
				.put("followings", "" + (l_JA_Following == null ? 0 : l_JA_Following.length()))
				.put("followingMe", Accounts.follows(a_JO, a_JO_Me.getString("userID")) ? "1" : "0").put("myFollowing", Accounts.follows(a_JO_Me, l_ST_Id) ? "1" : "0")
				.put("musicmates", "" + mates(a_JO_Me, a_JO)).put("photo", shared(a_JO, "avatar") ? Accounts.avatar(l_ST_Id) : "");
		for (String l_ST : new String[] { "firstname", "lastname", "ageGroup", "gender" })
			l_JO.put(l_ST, shared(a_JO, l_ST) ? a_JO.optString(l_ST) : "");
		for (JSONObject l_JO_List : lists(a_JO))
			l_JA_Out.put(new JSONObject().put("ID", l_JO_List.getString("ID")).put("category", l_JO_List.optString("mood")).put("name", l_JO_List.getString("name"))
					.put("count", "" + l_JO_List.getJSONArray("tracks").length()).put("share", l_JO_List.optString("share")).put("status", "ready"));
		for (int i = l_JA_News == null ? -1 : l_JA_News.length() - 1; i >= 0 && l_JA_NewsOut.length() < 20; i--)
			l_JA_NewsOut.put(news(l_JA_News.getJSONObject(i)));
		return l_JO.put("playLists", l_JA_Out).put("news", l_JA_NewsOut);
	}

	/**
	 * A user's lists: "Top played" (most played first) and "Downloads" (latest first), shared as the
	 * user's settings allow and only when they hold tracks, then the published playlists.
	 */
	private static List<JSONObject> lists(JSONObject a_JO) throws Exception {
		List<JSONObject> l_L = new ArrayList<>();
		JSONObject l_JO_Played = a_JO.optJSONObject("played") == null ? new JSONObject() : a_JO.getJSONObject("played");
		List<String> l_L_Top = new ArrayList<>(l_JO_Played.keySet());
		l_L_Top.sort(Comparator.comparingInt((String t) -> -l_JO_Played.optInt(t)));
		JSONArray l_JA_Down = a_JO.optJSONArray("downloaded") == null ? new JSONArray() : a_JO.getJSONArray("downloaded"), l_JA_Latest = new JSONArray();
		for (int i = l_JA_Down.length() - 1; i >= 0; i--)
			l_JA_Latest.put(l_JA_Down.getString(i));
		if (!l_L_Top.isEmpty())
			l_L.add(new JSONObject().put("ID", a_JO.getString("userID") + "-top").put("name", "Top played").put("share", shared(a_JO, "played") ? "1" : "0")
					.put("tracks", new JSONArray(l_L_Top)));
		if (l_JA_Latest.length() > 0)
			l_L.add(new JSONObject().put("ID", a_JO.getString("userID") + "-downloads").put("name", "Downloads").put("share", shared(a_JO, "downloaded") ? "1" : "0")
					.put("tracks", l_JA_Latest));
		for (int i = 0; a_JO.optJSONArray("playlists") != null && i < a_JO.getJSONArray("playlists").length(); i++)
			l_L.add(a_JO.getJSONArray("playlists").getJSONObject(i));
		return l_L;
	}

	private static boolean match(String a_ST_Filter, String a_ST_Value) {
		return a_ST_Filter.isEmpty() || a_ST_Filter.equalsIgnoreCase(a_ST_Value);
	}

	/**
	 * The people of the path's user: one (id), their followers or followings (subscribe), or everyone
	 * else; filtered by campus, city, country, gender (M/F), age group (the app's raw "21+" arrives as "21 "), playlist mood, name, radius (km)
	 * and shared downloads; sorted by distance (ASC/DESC) or last seen; "count" a page, "next" the next.
	 */
	private Object people(Req a_R) throws Exception {
		JSONObject l_JO_Me = Accounts.byKey(a_R), l_JO_Of = a_R.m_M_Path.group(1).equals("me") ? l_JO_Me : Accounts.byId(a_R.m_M_Path.group(1));
		if (l_JO_Me == null || l_JO_Of == null)
			return l_JO_Me == null ? Accounts.notLoggedIn() : StubServer.error("People", "There is no user " + a_R.m_M_Path.group(1) + ".");
		String l_ST_Sub = a_R.p("subscribe"), l_ST_Mood = a_R.p("mood"), l_ST_Query = a_R.p("query").toLowerCase(Locale.US);
		List<JSONObject> l_L = new ArrayList<>();
		for (JSONObject l_JO : Accounts.g_MAP_Users.values()) {
			String l_ST_Id = l_JO.getString("userID");
			boolean l_b_Mood = l_ST_Mood.isEmpty() || l_ST_Mood.equalsIgnoreCase("All");
			for (int i = 0; l_JO.optJSONArray("playlists") != null && i < l_JO.getJSONArray("playlists").length(); i++)
				l_b_Mood |= l_JO.getJSONArray("playlists").getJSONObject(i).optString("mood").equalsIgnoreCase(l_ST_Mood);
			if ((!a_R.p("id").isEmpty() ? l_ST_Id.equals(a_R.p("id")) : l_ST_Sub.equals("followers") ? Accounts.follows(l_JO, l_JO_Of.getString("userID"))
					: l_ST_Sub.equals("followings") ? Accounts.follows(l_JO_Of, l_ST_Id) : l_JO != l_JO_Me)
					&& match(a_R.p("campus"), l_JO.optString("group")) && match(a_R.p("city"), l_JO.optString("city")) && match(a_R.p("country"), l_JO.optString("country"))
					&& l_JO.optString("gender").toUpperCase(Locale.US).startsWith(a_R.p("gender").toUpperCase(Locale.US))
					&& match(a_R.p("agegroup").replaceAll("[ +]", ""), l_JO.optString("ageGroup").replaceAll("[ +]", "")) && l_b_Mood
					&& (l_JO.optString("firstname") + " " + l_JO.optString("lastname") + " " + l_JO.optString("screenName")).toLowerCase(Locale.US).contains(l_ST_Query)
					&& (a_R.p("radius").isEmpty() || km(l_JO_Me, l_JO) <= Accounts.parse(a_R.p("radius")))
					&& (!a_R.p("musicmates").equals("1") || mates(l_JO_Me, l_JO) > 0))
				l_L.add(l_JO);
		}
		boolean l_b_Desc = a_R.p("distance").equalsIgnoreCase("DESC");
		l_L.sort(a_R.p("distance").isEmpty() ? Comparator.comparingInt((JSONObject u) -> -StubServer.num(u.optString("lastSeen"), 0))
				: Comparator.comparingDouble((JSONObject u) -> km(l_JO_Me, u) == Double.MAX_VALUE || !l_b_Desc ? km(l_JO_Me, u) : -km(l_JO_Me, u)));
		int l_i_Size = Math.max(1, StubServer.num(a_R.p("count"), 20)), l_i_Page = Math.max(1, StubServer.num(a_R.p("page"), 1));
		JSONArray l_JA = new JSONArray();
		for (int i = (l_i_Page - 1) * l_i_Size; i < Math.min(l_L.size(), l_i_Page * l_i_Size); i++)
			l_JA.put(person(l_JO_Me, l_L.get(i)));
		return StubServer.ok(new JSONObject().put("people", l_JA).put("next", l_L.size() > l_i_Page * l_i_Size ? StubServer.next(a_R, "page", l_i_Page + 1) : ""));
	}

	private Object follow(Req a_R) throws Exception {
		JSONObject l_JO_Me = Accounts.byKey(a_R), l_JO = Accounts.byId(a_R.m_M_Path.group(1));
		if (l_JO_Me == null)
			return Accounts.notLoggedIn();
		if (l_JO == null || l_JO == l_JO_Me)
			return StubServer.error("Follow", l_JO == null ? "There is no user " + a_R.m_M_Path.group(1) + "." : "You cannot follow yourself.");
		String l_ST_Id = l_JO.getString("userID");
		if (l_JO_Me.optJSONArray("following") == null)
			l_JO_Me.put("following", new JSONArray());
		JSONArray l_JA = l_JO_Me.getJSONArray("following");
		boolean l_b_Follow = a_R.m_M_Path.group(2).equals("follow");
		if (l_b_Follow && !StubServer.has(l_JA, l_ST_Id)) {
			l_JA.put(l_ST_Id);
			event(l_JO_Me, "friend", l_ST_Id, 0);
		}
		for (int i = l_JA.length() - 1; !l_b_Follow && i >= 0; i--)
			if (l_JA.optString(i).equals(l_ST_Id))
				l_JA.remove(i);
		return StubServer.ok(new JSONObject().put("myFollowing", l_b_Follow ? "1" : "0").put("followers", "" + followers(l_ST_Id)).put("followings", "" + l_JA.length()));
	}

	/** Campuses whose name or alias holds q, only those with users when used=1, nearest first (or by name), from "start". */
	private Object campuses(Req a_R) throws Exception {
		String l_ST_Q = a_R.p("q").toLowerCase(Locale.US);
		double[] l_D = { Accounts.parse(a_R.p("latitude")), Accounts.parse(a_R.p("longitude")) };
		JSONArray l_JA = m_S.m_JO_Campuses.getJSONArray("campuses"), l_JA_Out = new JSONArray();
		List<JSONObject> l_L = new ArrayList<>();
		for (int i = 0; i < l_JA.length(); i++) {
			JSONObject l_JO = l_JA.getJSONObject(i);
			boolean l_b_Used = false;
			for (JSONObject l_JO_User : Accounts.g_MAP_Users.values())
				l_b_Used |= l_JO_User.optString("group").equalsIgnoreCase(l_JO.getString("alias"));
			if ((l_JO.getString("alias") + " " + l_JO.getString("name")).toLowerCase(Locale.US).contains(l_ST_Q) && (l_b_Used || !a_R.p("used").equals("1")))
				l_L.add(l_JO);
		}
		l_L.sort(l_D[0] == 0 && l_D[1] == 0 ? Comparator.comparing((JSONObject c) -> c.optString("name"))
				: Comparator.comparingDouble((JSONObject c) -> Google.meters(l_D, new double[] { c.optDouble("lat"), c.optDouble("lng") })));
		int l_i_Start = Math.max(0, StubServer.num(a_R.p("start"), 0)), l_i_Size = m_S.m_JO_Campuses.optInt("pageSize", 20);
		for (int i = l_i_Start; i < Math.min(l_L.size(), l_i_Start + l_i_Size); i++)
			l_JA_Out.put(new JSONObject().put("id", l_L.get(i).getString("id")).put("alias", l_L.get(i).getString("alias")).put("name", l_L.get(i).getString("name")));
		JSONObject l_JO = new JSONObject().put("count", "" + l_JA_Out.length()).put("items", l_JA_Out);
		return l_L.size() > l_i_Start + l_i_Size ? l_JO.put("next", StubServer.next(a_R, "start", l_i_Start + l_i_Size)) : l_JO;
	}

	/** Replaces the user's playlists with the posted ones ("playlists": [{name, mood, share, tracks}]); a kept name keeps its ID. */
	private Object publish(Req a_R) throws Exception {
		JSONObject l_JO_Me = Accounts.byKey(a_R);
		if (l_JO_Me == null)
			return Accounts.notLoggedIn();
		JSONArray l_JA_In, l_JA_Old = l_JO_Me.optJSONArray("playlists") == null ? new JSONArray() : l_JO_Me.getJSONArray("playlists"), l_JA = new JSONArray();
		try {
			l_JA_In = new JSONArray(a_R.p("playlists"));
		} catch (Exception e) {
			return StubServer.error("Playlists", "No playlists were sent.");
		}
		int l_i_Last = 0;
		for (int i = 0; i < l_JA_Old.length(); i++)
			l_i_Last = Math.max(l_i_Last, StubServer.num(l_JA_Old.getJSONObject(i).getString("ID").replaceAll(".*-", ""), 0));
		for (int i = 0; i < l_JA_In.length(); i++) {
			JSONObject l_JO = l_JA_In.getJSONObject(i);
			JSONArray l_JA_Tracks = new JSONArray();
			for (int j = 0; l_JO.optJSONArray("tracks") != null && j < l_JO.getJSONArray("tracks").length(); j++)
				l_JA_Tracks.put(l_JO.getJSONArray("tracks").optString(j));
			String l_ST_Id = null;
			for (int j = 0; j < l_JA_Old.length(); j++)
				if (l_JA_Old.getJSONObject(j).getString("name").equals(l_JO.optString("name")))
					l_ST_Id = l_JA_Old.getJSONObject(j).getString("ID");
			if (!l_JO.optString("name").trim().isEmpty())
				l_JA.put(new JSONObject().put("ID", l_ST_Id != null ? l_ST_Id : l_JO_Me.getString("userID") + "-" + ++l_i_Last).put("name", l_JO.getString("name"))
						.put("mood", l_JO.optString("mood")).put("share", l_JO.optString("share").matches("1|true") ? "1" : "0").put("tracks", l_JA_Tracks));
		}
		l_JO_Me.put("playlists", l_JA);
		return StubServer.ok(new JSONObject().put("playlists", l_JA.length()));
	}

	/** A page of a playlist's tracks (of lists()): the owner's own, or anyone's shared one. */
	private Object playlistTracks(Req a_R) throws Exception {
		JSONObject l_JO_Me = Accounts.byKey(a_R);
		if (l_JO_Me == null)
			return Accounts.notLoggedIn().put("status", "error");
		for (JSONObject l_JO_User : Accounts.g_MAP_Users.values())
			for (JSONObject l_JO : lists(l_JO_User)) {
				if (!l_JO.getString("ID").equals(a_R.m_M_Path.group(1)))
					continue;
				if (l_JO_User != l_JO_Me && !l_JO.optString("share").equals("1"))
					return StubServer.error("Playlist", "This playlist is private.").put("status", "error");
				List<JSONObject> l_L = new ArrayList<>();
				for (int j = 0; j < l_JO.getJSONArray("tracks").length(); j++)
					if (m_S.m_CT_Catalogue.track(l_JO.getJSONArray("tracks").getString(j)) != null)
						l_L.add(m_S.m_CT_Catalogue.track(l_JO.getJSONArray("tracks").getString(j)));
				return StubServer.page(a_R, l_L);
			}
		return StubServer.error("Playlist", "There is no playlist " + a_R.m_M_Path.group(1) + ".").put("status", "error");
	}

	/** Moves coins ({"transfer": {"user", "coin"}}) to another user; a refusal is an HTTP error, so the app keeps its coins. */
	private Object transfer(Req a_R) throws Exception {
		JSONObject l_JO_Me = Accounts.byKey(a_R), l_JO_Transfer;
		if (l_JO_Me == null)
			return StubServer.failed(401, "Session", "Your session has ended. Please log in again.");
		try {
			l_JO_Transfer = new JSONObject(a_R.m_ST_Body).getJSONObject("transfer");
		} catch (Exception e) {
			return StubServer.failed(400, "Coins", "No transfer was sent.");
		}
		JSONObject l_JO_To = Accounts.byId(l_JO_Transfer.optString("user"));
		int l_i_Coins = l_JO_Transfer.optInt("coin");
		if (l_JO_To == null || l_JO_To == l_JO_Me)
			return StubServer.failed(400, "Coins", "There is no user " + l_JO_Transfer.optString("user") + " to send coins to.");
		if (l_i_Coins <= 0 || l_i_Coins > l_JO_Me.optInt("coins"))
			return StubServer.failed(400, "Coins", "You do not have " + l_i_Coins + " coins to send.");
		l_JO_Me.put("coins", l_JO_Me.optInt("coins") - l_i_Coins);
		l_JO_To.put("coins", l_JO_To.optInt("coins") + l_i_Coins);
		event(l_JO_To, "received", l_JO_Me.getString("userID"), l_i_Coins);
		return StubServer.ok(new JSONObject().put("coins", "" + l_JO_Me.getInt("coins"))
				.put("user", new JSONObject().put("id", l_JO_To.getString("userID")).put("coins", "" + l_JO_To.getInt("coins"))));
	}

	/** GET: the news of the people the user follows, newest first. POST "events" ([{type: "played", id}]): counts the user's plays. */
	private Object events(Req a_R) throws Exception {
		JSONObject l_JO_Me = Accounts.byKey(a_R);
		if (l_JO_Me == null)
			return Accounts.notLoggedIn();
		if (a_R.m_ST_Method.equals("POST")) {
			JSONArray l_JA;
			try {
				l_JA = new JSONArray(a_R.p("events"));
			} catch (Exception e) {
				return StubServer.error("Events", "No events were sent.");
			}
			int l_i = 0;
			for (int i = 0; i < l_JA.length(); i++) {
				JSONObject l_JO = l_JA.optJSONObject(i), l_JO_Song = l_JO == null ? null : m_S.m_CT_Catalogue.find("songs", "trackId", l_JO.optString("id"));
				if (l_JO_Song == null || !l_JO.optString("type").equals("played"))
					continue;
				if (l_JO_Me.optJSONObject("played") == null)
					l_JO_Me.put("played", new JSONObject());
				l_JO_Me.getJSONObject("played").put(l_JO.getString("id"), l_JO_Me.getJSONObject("played").optInt(l_JO.getString("id")) + 1);
				l_JO_Song.put("plays", l_JO_Song.optInt("plays") + 1);
				event(l_JO_Me, "played", l_JO.getString("id"), 0);
				l_i++;
			}
			return StubServer.ok(new JSONObject().put("recorded", l_i));
		}
		List<JSONObject> l_L = new ArrayList<>();
		for (JSONObject l_JO_User : Accounts.g_MAP_Users.values())
			for (int i = 0; Accounts.follows(l_JO_Me, l_JO_User.getString("userID")) && l_JO_User.optJSONArray("news") != null && i < l_JO_User.getJSONArray("news").length(); i++)
				l_L.add(news(l_JO_User.getJSONArray("news").getJSONObject(i)).put("user", l_JO_User.getString("userID")).put("userName", name(l_JO_User)));
		l_L.sort(Comparator.comparingInt((JSONObject n) -> -StubServer.num(n.optString("time"), 0)));
		return StubServer.ok(new JSONObject().put("events", new JSONArray(l_L.subList(0, Math.min(50, l_L.size())))));
	}
}
