// Part of the stand-in for the app's web service: sign-up, log-in, Facebook connect, password reset,
// account status and settings, push id, the user's downloads, profile, sharing and e-mail changes, and
// avatars (made, or as uploaded). Users come from users.json and are kept in memory with the ones that
// sign up.
package stubserver;

import java.io.ByteArrayInputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Answer;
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
	private final StubServer m_S;
	private final JSONObject m_JO_Settings;
	private final int m_i_NewUserCoins;

	Accounts(StubServer a_S) throws Exception {
		m_S = a_S;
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
		a_S.route(StubServer.SVC + "/2\\.0/me", this::updateProfile);
		a_S.route(StubServer.SVC + "/me/image", this::uploadImage);
		a_S.route(StubServer.SVC + "/share", this::share);
		a_S.route(StubServer.SVC + "/2\\.0/me/email", this::changeEmail);
		a_S.route("/images\\.musicapp\\.example/avatars/([^/.]+)\\.(jpg|png)", a_R -> {
			JSONObject l_JO_User = byId(a_R.m_M_Path.group(1));
			return l_JO_User == null ? StubServer.notFound() : l_JO_User.has("image") ? new Answer(200, "image/png", Base64.getDecoder().decode(l_JO_User.getString("image")))
					: StubServer.image("avatar" + a_R.m_M_Path.group(1), 96, a_R.m_M_Path.group(2).equals("jpg"));
		});
	}

	static String avatar(String a_ST_Id) {
		return "http://images.musicapp.example/avatars/" + a_ST_Id + ".jpg";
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
	static JSONObject byKey(Req a_R) throws Exception {
		synchronized (g_MAP_Users) {
			for (JSONObject l_JO : g_MAP_Users.values())
				if (!a_R.p("key").isEmpty() && l_JO.optString("key").equals(a_R.p("key")) && l_JO.optString("secret").equals(a_R.p("secret")))
					return l_JO.put("lastSeen", "" + System.currentTimeMillis() / 1000);
		}
		return null;
	}

	static boolean follows(JSONObject a_JO_User, String a_ST_Id) {
		return StubServer.has(a_JO_User.optJSONArray("following"), a_ST_Id);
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
				.put("referralCode", "R" + l_ST_Id)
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
		// a user without an uploaded picture has none
		l_JO_User.put("avatar", a_JO_User.has("image") ? avatar(a_JO_User.getString("userID")) : "");
		return new JSONObject().put("result", new JSONObject().put("accountStatus", a_JO_User.optString("accountStatus", "1"))
				.put("token", new JSONObject().put("key", a_JO_User.getString("key")).put("secret", a_JO_User.getString("secret")))
				.put("settings", m_JO_Settings).put("user", l_JO_User)
				// a user users.json marks is asked for a promo code until one was given
				.put("requirements", new JSONObject().put("promoCode", a_JO_User.optBoolean("askPromoCode") && !a_JO_User.has("promoCodes") ? "1" : "0")));
	}

	static double parse(String a_ST) {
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
			JSONArray l_JA = l_JO.optJSONArray("following");
			// Common.fetchSettings reads the prices at the top, beside result.
			return new JSONObject().put("result", new JSONObject().put("accountStatus", l_JO.optString("accountStatus", "1"))
					.put("profile", new JSONObject().put("followers", "" + Social.followers(l_JO.getString("userID")))
							.put("followings", "" + (l_JA == null ? 0 : l_JA.length())).put("coins", "" + l_JO.optInt("coins"))))
					.put("settings", StubServer.merge(new JSONObject(), m_JO_Settings).put("ReferralCode", l_JO.optString("referralCode")));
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

	/** The user's downloaded tracks: total always, and with page, one page of them as MediaItem.getTracks reads. */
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
			if (a_R.p("page").isEmpty())
				return new JSONObject().put("status", "ok").put("total", "" + l_JA.length());
			List<JSONObject> l_L = new ArrayList<>();
			for (int i = 0; i < l_JA.length(); i++)
				if (m_S.m_CT_Catalogue.track(l_JA.getString(i)) != null)
					l_L.add(m_S.m_CT_Catalogue.track(l_JA.getString(i)));
			return StubServer.page(a_R, l_L).put("total", "" + l_JA.length());
		}
	}

	/** PUT: the profile fields sent; the campus comes as its id; an empty avatar removes the uploaded picture. */
	private Object updateProfile(Req a_R) throws Exception {
		JSONObject l_JO = byKey(a_R);
		if (l_JO == null)
			return notLoggedIn();
		JSONObject l_JO_Campus = null;
		JSONArray l_JA = m_S.m_JO_Campuses.getJSONArray("campuses");
		for (int i = 0; i < l_JA.length(); i++)
			if (l_JA.getJSONObject(i).getString("id").equals(a_R.p("campus")))
				l_JO_Campus = l_JA.getJSONObject(i);
		if (!a_R.p("campus").isEmpty() && l_JO_Campus == null)
			return StubServer.error("Profile", "There is no campus " + a_R.p("campus") + ".");
		if (l_JO_Campus != null)
			l_JO.put("group", l_JO_Campus.getString("alias"));
		if (a_R.m_MAP_Params.containsKey("avatar"))
			l_JO.remove("image");
		for (String l_ST : new String[] { "screenName", "firstname", "lastname", "latitude", "longitude" })
			if (a_R.m_MAP_Params.containsKey(l_ST))
				l_JO.put(l_ST, a_R.p(l_ST));
		// Stored as the log-in answers give them: "< 17", "18 - 20", "21 +"; "Male", "Female".
		if (a_R.m_MAP_Params.containsKey("ageGroup"))
			l_JO.put("ageGroup", a_R.p("ageGroup").replace(" ", "").replaceAll("^21\\+?$", "21+").replaceAll("(\\D)", " $1 ").trim());
		if (a_R.m_MAP_Params.containsKey("gender"))
			l_JO.put("gender", a_R.p("gender").startsWith("M") ? "Male" : a_R.p("gender").startsWith("F") ? "Female" : "");
		return StubServer.ok(new JSONObject().put("userID", l_JO.getString("userID")));
	}

	/** PUT: the body is the Base64 text of a PNG, served as the avatar from then on. */
	private Object uploadImage(Req a_R) throws Exception {
		JSONObject l_JO = byKey(a_R);
		if (l_JO == null)
			return notLoggedIn();
		byte[] l_B;
		try {
			l_B = Base64.getMimeDecoder().decode(a_R.m_ST_Body.trim());
			if (ImageIO.read(new ByteArrayInputStream(l_B)) == null)
				throw new IllegalArgumentException();
		} catch (Exception e) {
			return StubServer.failed(400, "Profile", "The picture could not be read.");
		}
		l_JO.put("image", Base64.getEncoder().encodeToString(l_B));
		return StubServer.ok(new JSONObject().put("avatar", avatar(l_JO.getString("userID"))));
	}

	/** PUT: which profile fields others may see, each "1" or "0". */
	private Object share(Req a_R) throws Exception {
		JSONObject l_JO = byKey(a_R);
		if (l_JO == null)
			return notLoggedIn();
		JSONObject l_JO_Share = l_JO.optJSONObject("share") == null ? new JSONObject() : l_JO.getJSONObject("share");
		for (String l_ST : new String[] { "firstname", "lastname", "avatar", "ageGroup", "gender", "annonymous", "downloaded", "played" })
			if (a_R.m_MAP_Params.containsKey(l_ST))
				l_JO_Share.put(l_ST, a_R.p(l_ST).matches("1|true") ? "1" : "0");
		l_JO.put("share", l_JO_Share);
		return StubServer.ok(l_JO_Share);
	}

	private Object changeEmail(Req a_R) throws Exception {
		JSONObject l_JO = byKey(a_R);
		String l_ST_Email = a_R.p("email");
		if (l_JO == null)
			return notLoggedIn();
		if (!l_ST_Email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return StubServer.error("E-mail", "Please enter a valid e-mail address.");
		JSONObject l_JO_Other = g_MAP_Users.get(l_ST_Email.toLowerCase(Locale.US));
		if (l_JO_Other != null && l_JO_Other != l_JO)
			return StubServer.error("E-mail", "Another account uses " + l_ST_Email + ".");
		g_MAP_Users.remove(l_JO.getString("email").toLowerCase(Locale.US));
		g_MAP_Users.put(l_ST_Email.toLowerCase(Locale.US), l_JO.put("email", l_ST_Email));
		return StubServer.ok(new JSONObject().put("title", "E-mail").put("message", "Your e-mail address is now " + l_ST_Email + "."));
	}
}
