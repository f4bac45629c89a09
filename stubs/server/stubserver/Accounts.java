// Part of the stand-in for the app's web service: sign-up, log-in, Facebook connect, password reset,
// account status, push id, the user's download total and avatars. Users come from users.json and
// are kept in memory with the ones that sign up.
package stubserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Req;

class Accounts {

	/** The user fields the log-in screens read. */
	private static final String[] USER_FIELDS = { "userID", "email", "firstname", "lastname", "gender", "ageGroup", "birthday",
			"group", "settingGroup", "coins", "country", "city", "address", "state", "zip", "latitude", "longitude", "timezone",
			"regdate", "deviceID", "ip", "avatar", "way", "wayID" };
	/** Sign-up and Facebook requests carry these; a blank value keeps what is stored. */
	private static final String[] PROFILE_PARAMS = { "ageGroup", "gender", "country", "city", "address", "state", "zip" };

	private static final SecureRandom g_SR = new SecureRandom();
	/** Users by lower-case e-mail; shared with later paths through users(). */
	static final Map<String, JSONObject> g_MAP_Users = new LinkedHashMap<>();
	private final JSONObject m_JO_Settings;
	private final int m_i_NewUserCoins;

	Accounts(StubServer a_S) throws Exception {
		JSONObject l_JO = a_S.readJson("users.json");
		m_JO_Settings = l_JO.getJSONObject("settings");
		m_i_NewUserCoins = l_JO.optInt("newUserCoins");
		JSONArray l_JA = l_JO.getJSONArray("users");
		synchronized (g_MAP_Users) {
			g_MAP_Users.clear();
			for (int i = 0; i < l_JA.length(); i++) {
				JSONObject l_JO_User = l_JA.getJSONObject(i);
				g_MAP_Users.put(l_JO_User.getString("email").toLowerCase(Locale.US), l_JO_User);
			}
		}
		a_S.route(StubServer.SVC + "/3\\.0/sign-in-with-email", this::signUp);
		a_S.route(StubServer.SVC + "/3\\.0/log-in-with-email", this::logIn);
		a_S.route(StubServer.SVC + "/3\\.0/connect-with-facebook", this::facebook);
		a_S.route(StubServer.SVC + "/reset-password", this::resetPassword);
		a_S.route(StubServer.SVC + "(?:/2\\.0)?/me/accountStatus", this::accountStatus);
		a_S.route(StubServer.SVC + "/me/register-push-id", this::registerPushId);
		a_S.route(StubServer.SVC + "/3\\.0/user/([^/]+)/track-downloaded", this::downloaded);
		a_S.route("/images\\.musicapp\\.example/avatars/([^/.]+)\\.(jpg|png)", a_R -> byId(a_R.m_M_Path.group(1)) == null
				? StubServer.notFound() : StubServer.image("avatar" + a_R.m_M_Path.group(1), 96, a_R.m_M_Path.group(2).equals("jpg")));
	}

	static JSONObject byId(String a_ST_Id) {
		synchronized (g_MAP_Users) {
			for (JSONObject l_JO : g_MAP_Users.values())
				if (l_JO.optString("userID").equals(a_ST_Id))
					return l_JO;
		}
		return null;
	}

	/** The user whose token the request's key and secret parameters are, or null. */
	static JSONObject byKey(Req a_R) {
		synchronized (g_MAP_Users) {
			for (JSONObject l_JO : g_MAP_Users.values())
				if (!a_R.p("key").isEmpty() && l_JO.optString("key").equals(a_R.p("key")) && l_JO.optString("secret").equals(a_R.p("secret")))
					return l_JO;
		}
		return null;
	}

	static boolean follows(JSONObject a_JO_User, String a_ST_Id) {
		JSONArray l_JA = a_JO_User.optJSONArray("following");
		for (int i = 0; l_JA != null && i < l_JA.length(); i++)
			if (a_ST_Id.equals(l_JA.optString(i)))
				return true;
		return false;
	}

	static JSONObject notLoggedIn() throws Exception {
		return StubServer.error("Session", "Your session has ended. Please log in again.");
	}

	private static String random(int a_i_Bytes) {
		byte[] l_B = new byte[a_i_Bytes];
		g_SR.nextBytes(l_B);
		StringBuilder l_SB = new StringBuilder();
		for (byte b : l_B)
			l_SB.append(String.format("%02x", b));
		return l_SB.toString();
	}

	private JSONObject newUser(String a_ST_Email, String a_ST_Way, Req a_R) throws Exception {
		int l_i_Id = 1000;
		for (JSONObject l_JO : g_MAP_Users.values())
			l_i_Id = Math.max(l_i_Id, l_JO.optInt("userID"));
		String l_ST_Id = "" + (l_i_Id + 1);
		JSONObject l_JO = new JSONObject().put("userID", l_ST_Id).put("email", a_ST_Email).put("firstname", "").put("lastname", "")
				.put("birthday", "").put("group", "").put("settingGroup", "default").put("coins", m_i_NewUserCoins)
				.put("timezone", "").put("way", a_ST_Way).put("wayID", "").put("password", random(4)).put("key", random(16)).put("secret", random(16))
				.put("regdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		for (String l_ST : PROFILE_PARAMS)
			l_JO.put(l_ST, a_R.p(l_ST));
		g_MAP_Users.put(a_ST_Email.toLowerCase(Locale.US), l_JO);
		// The real service mails the password; the stand-in prints it.
		System.err.println("[stub] new user " + a_ST_Email + " id " + l_ST_Id + " password " + l_JO.getString("password"));
		return l_JO;
	}

	/** Stores the device and place of this request and answers what the log-in screens read. */
	private JSONObject logInAnswer(JSONObject a_JO_User, Req a_R) throws Exception {
		a_JO_User.put("ip", a_R.m_ST_Ip);
		if (!a_R.p("serial").isEmpty())
			a_JO_User.put("deviceID", a_R.p("serial"));
		// The app sends 0,0 when it has no fix; the stored place is kept then.
		if (Math.abs(parse(a_R.p("latitude"))) + Math.abs(parse(a_R.p("longitude"))) > 0)
			a_JO_User.put("latitude", a_R.p("latitude")).put("longitude", a_R.p("longitude"));
		for (String l_ST : PROFILE_PARAMS)
			if (!a_R.p(l_ST).isEmpty())
				a_JO_User.put(l_ST, a_R.p(l_ST));
		JSONObject l_JO_User = new JSONObject();
		for (String l_ST : USER_FIELDS)
			l_JO_User.put(l_ST, a_JO_User.opt(l_ST) == null ? "" : a_JO_User.get(l_ST));
		l_JO_User.put("avatar", "http://images.musicapp.example/avatars/" + a_JO_User.getString("userID") + ".jpg");
		return new JSONObject().put("result", new JSONObject().put("accountStatus", a_JO_User.optString("accountStatus", "1"))
				.put("token", new JSONObject().put("key", a_JO_User.getString("key")).put("secret", a_JO_User.getString("secret")))
				.put("settings", m_JO_Settings).put("user", l_JO_User));
	}

	private static double parse(String a_ST) {
		try {
			return Double.parseDouble(a_ST);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private Object signUp(Req a_R) throws Exception {
		String l_ST_Email = a_R.p("email");
		synchronized (g_MAP_Users) {
			if (!l_ST_Email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				return StubServer.error("Sign Up", "Please enter a valid e-mail address.");
			if (g_MAP_Users.containsKey(l_ST_Email.toLowerCase(Locale.US)))
				return StubServer.error("Sign Up", "An account for " + l_ST_Email + " already exists. Please log in.");
			return logInAnswer(newUser(l_ST_Email, "email", a_R), a_R);
		}
	}

	private Object logIn(Req a_R) throws Exception {
		synchronized (g_MAP_Users) {
			JSONObject l_JO = g_MAP_Users.get(a_R.p("email").toLowerCase(Locale.US));
			if (l_JO == null)
				return StubServer.error("Log In", "There is no account for " + a_R.p("email") + ". Please sign up.");
			if (!l_JO.optString("password").equals(a_R.m_MAP_Params.get("password")))
				return StubServer.error("Log In", "The password is not correct.");
			return logInAnswer(l_JO, a_R);
		}
	}

	/** A known token logs its user in; a new one gets an account, whether login is 0 or 1. */
	private Object facebook(Req a_R) throws Exception {
		String l_ST_Token = a_R.p("token");
		if (l_ST_Token.isEmpty())
			return StubServer.error("Facebook", "Facebook did not confirm your account. Please try again.");
		synchronized (g_MAP_Users) {
			for (JSONObject l_JO : g_MAP_Users.values())
				if (l_ST_Token.equals(l_JO.optString("facebookToken")))
					return logInAnswer(l_JO, a_R);
			String l_ST_WayId = Integer.toHexString(l_ST_Token.hashCode());
			JSONObject l_JO = newUser("fb" + l_ST_WayId + "@facebook.example", "facebook", a_R);
			l_JO.put("facebookToken", l_ST_Token).put("wayID", l_ST_WayId);
			return logInAnswer(l_JO, a_R);
		}
	}

	private Object resetPassword(Req a_R) throws Exception {
		synchronized (g_MAP_Users) {
			JSONObject l_JO = g_MAP_Users.get(a_R.p("email").toLowerCase(Locale.US));
			if (l_JO == null)
				return StubServer.error("Reset Password", "There is no account for " + a_R.p("email") + ".");
			System.err.println("[stub] mail to " + l_JO.getString("email") + ": your password is " + l_JO.optString("password"));
			return new JSONObject().put("result", new JSONObject().put("message", new JSONObject().put("title", "Reset Password")
					.put("text", "We have sent your password to " + l_JO.getString("email") + ".")));
		}
	}

	private Object accountStatus(Req a_R) throws Exception {
		synchronized (g_MAP_Users) {
			JSONObject l_JO = byKey(a_R);
			if (l_JO == null)
				return notLoggedIn();
			int l_i_Followers = 0;
			for (JSONObject l_JO_Other : g_MAP_Users.values())
				if (follows(l_JO_Other, l_JO.getString("userID")))
					l_i_Followers++;
			JSONArray l_JA = l_JO.optJSONArray("following");
			return new JSONObject().put("result", new JSONObject().put("accountStatus", l_JO.optString("accountStatus", "1"))
					.put("profile", new JSONObject().put("followers", "" + l_i_Followers).put("followings", "" + (l_JA == null ? 0 : l_JA.length()))
							.put("coins", "" + l_JO.optInt("coins"))));
		}
	}

	private Object registerPushId(Req a_R) throws Exception {
		synchronized (g_MAP_Users) {
			JSONObject l_JO = byKey(a_R);
			if (l_JO == null)
				return notLoggedIn();
			if (a_R.p("pushId").isEmpty())
				return StubServer.error("Notifications", "No push id was given.");
			l_JO.put("pushId", a_R.p("pushId"));
			return new JSONObject().put("status", "ok");
		}
	}

	/** The user's downloaded tracks: total always, one page of track ids when page is given. */
	private Object downloaded(Req a_R) throws Exception {
		synchronized (g_MAP_Users) {
			JSONObject l_JO_Me = byKey(a_R);
			String l_ST_Id = a_R.m_M_Path.group(1);
			JSONObject l_JO = l_JO_Me == null ? null : l_ST_Id.equals("me") ? l_JO_Me : byId(l_ST_Id);
			if (l_JO == null)
				return l_JO_Me == null ? notLoggedIn().put("status", "error") : StubServer.error("User", "There is no user " + l_ST_Id + ".").put("status", "error");
			JSONArray l_JA = l_JO.optJSONArray("downloaded");
			if (l_JA == null)
				l_JO.put("downloaded", l_JA = new JSONArray());
			JSONObject l_JO_Answer = new JSONObject().put("status", "ok").put("total", "" + l_JA.length());
			if (!a_R.p("page").isEmpty()) {
				int l_i_Size = Math.max(1, (int) parse(a_R.p("pageSize"))), l_i_From = (Math.max(1, (int) parse(a_R.p("page"))) - 1) * l_i_Size;
				JSONArray l_JA_Page = new JSONArray();
				for (int i = l_i_From; i < Math.min(l_JA.length(), l_i_From + l_i_Size); i++)
					l_JA_Page.put(l_JA.get(i));
				l_JO_Answer.put("page", a_R.p("page")).put("pageSize", "" + l_i_Size).put("items", l_JA_Page);
			}
			return l_JO_Answer;
		}
	}
}
