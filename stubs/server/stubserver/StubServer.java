// Stands in for the app's web service and the Google endpoints it calls: one small HTTP server on
// the loopback. The app rewrites http(s)://<host>/<path> to <server>/<host>/<path>, so the first
// path segment is the original host. Answers are computed from the data files in stubs/data (system
// property trebel.stubdata) and from in-memory state.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {

	/** Any host of the app's own service (they all end in .example); Google hosts are named. */
	static final String SVC = "/[^/]+\\.example";

	interface Handler {
		Object handle(Req a_R) throws Exception;
	}

	static class Req {
		String m_ST_Method, m_ST_Path, m_ST_Body, m_ST_Ip, m_ST_Host;
		Matcher m_M_Path;
		final Map<String, String> m_MAP_Params = new HashMap<>();

		String p(String a_ST_Key) {
			String l_ST = m_MAP_Params.get(a_ST_Key);
			return l_ST == null ? "" : l_ST.trim();
		}
	}

	/** A non-JSON answer (images, error statuses). */
	static class Answer {
		final int m_i_Status;
		final String m_ST_Type;
		final byte[] m_B_Body;
		String m_ST_Location;

		Answer(int a_i_Status, String a_ST_Type, byte[] a_B_Body) {
			m_i_Status = a_i_Status;
			m_ST_Type = a_ST_Type;
			m_B_Body = a_B_Body;
		}
	}

	final File m_F_Data;
	final JSONObject m_JO_Catalogue, m_JO_Campuses, m_JO_Store;
	final Catalogue m_CT_Catalogue;
	private final HttpServer m_HS_Server;
	private final Map<Pattern, Handler> m_MAP_Routes = new LinkedHashMap<>();

	private StubServer(int a_i_Port) throws Exception {
		System.setProperty("java.awt.headless", "true");
		m_F_Data = new File(System.getProperty("trebel.stubdata", "stubs/data"));
		m_JO_Catalogue = readJson("catalogue.json");
		m_JO_Campuses = readJson("campuses.json");
		m_JO_Store = readJson("store.json");
		new Accounts(this);
		new Google(this);
		m_CT_Catalogue = new Catalogue(this);
		new Media(this);
		new Social(this);
		new Store(this);
		m_HS_Server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), a_i_Port), 0);
		m_HS_Server.createContext("/", this::serve);
		m_HS_Server.start();
	}

	public static StubServer start(int a_i_Port) {
		try {
			return new StubServer(a_i_Port);
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	public String getUrl() {
		return "http://127.0.0.1:" + m_HS_Server.getAddress().getPort();
	}

	public void stop() {
		m_HS_Server.stop(0);
	}

	public static void main(String[] a_ST_Args) {
		System.out.println(start(a_ST_Args.length > 0 ? Integer.parseInt(a_ST_Args[0]) : 8089).getUrl());
	}

	/** Records a sale the store made, as the store reports it to the service: verification then credits it once. */
	public void recordOrder(String a_ST_OrderId, String a_ST_ProductId) {
		try {
			m_JO_Store.getJSONArray("orders").put(new JSONObject().put("orderId", a_ST_OrderId).put("productId", a_ST_ProductId));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Whether this server stands in for the host: one of its routes begins with it. */
	public boolean serves(String a_ST_Host) {
		for (Pattern l_P : m_MAP_Routes.keySet()) {
			// the host and its slash are the whole input, so a route that goes on past them runs out of it
			Matcher l_M = l_P.matcher("/" + a_ST_Host + "/");
			if (l_M.matches() || l_M.hitEnd())
				return true;
		}
		return false;
	}

	void route(String a_ST_Regex, Handler a_H) {
		m_MAP_Routes.put(Pattern.compile(a_ST_Regex), a_H);
	}

	JSONObject readJson(String a_ST_Name) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(m_F_Data, a_ST_Name).toPath()), StandardCharsets.UTF_8));
	}

	static void parseForm(String a_ST_Form, Map<String, String> a_MAP) {
		if (a_ST_Form == null || a_ST_Form.isEmpty())
			return;
		for (String l_ST_Pair : a_ST_Form.split("&")) {
			int l_i = l_ST_Pair.indexOf('=');
			String l_ST_Key = l_i < 0 ? l_ST_Pair : l_ST_Pair.substring(0, l_i);
			a_MAP.put(URLDecoder.decode(l_ST_Key, StandardCharsets.UTF_8), l_i < 0 ? "" : URLDecoder.decode(l_ST_Pair.substring(l_i + 1), StandardCharsets.UTF_8));
		}
	}

	/** The error object every caller of the app's service reads: error.title and error.message. */
	static JSONObject error(String a_ST_Title, String a_ST_Message) throws Exception {
		return new JSONObject().put("error", new JSONObject().put("title", a_ST_Title).put("message", a_ST_Message));
	}

	static Answer notFound() {
		return new Answer(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
	}

	/** An error object with an HTTP error status, for callers that only look at failure or success. */
	static Answer failed(int a_i_Status, String a_ST_Title, String a_ST_Message) throws Exception {
		return new Answer(a_i_Status, "application/json", error(a_ST_Title, a_ST_Message).toString().getBytes(StandardCharsets.UTF_8));
	}

	static Answer redirect(String a_ST_Url) {
		Answer l_A = new Answer(302, "text/plain", new byte[0]);
		l_A.m_ST_Location = a_ST_Url;
		return l_A;
	}

	static JSONObject ok(Object a_O_Result) throws Exception {
		return new JSONObject().put("status", "OK").put("result", a_O_Result);
	}

	static boolean has(JSONArray a_JA, String a_ST) {
		for (int i = 0; a_JA != null && i < a_JA.length(); i++)
			if (a_ST.equals(a_JA.optString(i)))
				return true;
		return false;
	}

	static JSONObject merge(JSONObject a_JO_To, JSONObject a_JO_From) throws Exception {
		for (Iterator<String> l_I = a_JO_From.keys(); l_I.hasNext();) {
			String l_ST = l_I.next();
			a_JO_To.put(l_ST, a_JO_From.get(l_ST));
		}
		return a_JO_To;
	}

	static int num(String a_ST, int a_i_Default) {
		try {
			return Integer.parseInt(a_ST.trim());
		} catch (NumberFormatException e) {
			return a_i_Default;
		}
	}

	/** Page "page" (from 1) of "pageSize" items in the shape MediaItem reads; each item's position is its rank. */
	static JSONObject page(Req a_R, List<JSONObject> a_L) throws Exception {
		int l_i_Size = Math.max(1, num(a_R.p("pageSize"), 20)), l_i_Page = Math.max(1, num(a_R.p("page"), 1));
		JSONArray l_JA = new JSONArray();
		for (int i = (l_i_Page - 1) * l_i_Size; i < Math.min(a_L.size(), l_i_Page * l_i_Size); i++)
			l_JA.put(a_L.get(i).put("position", "" + (i + 1)));
		return ok(new JSONObject().put("totalItems", a_L.size()).put("pageSize", l_i_Size).put("page", l_i_Page).put("items", l_JA));
	}

	/** This request's address on its original host with one parameter set: the link to a next page. */
	static String next(Req a_R, String a_ST_Key, int a_i_Value) {
		Map<String, String> l_MAP = new TreeMap<>(a_R.m_MAP_Params);
		l_MAP.put(a_ST_Key, "" + a_i_Value);
		StringBuilder l_SB = new StringBuilder("https:/" + a_R.m_ST_Path);
		for (Map.Entry<String, String> l_E : l_MAP.entrySet())
			l_SB.append(l_SB.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(l_E.getKey(), StandardCharsets.UTF_8)).append('=')
					.append(URLEncoder.encode(l_E.getValue(), StandardCharsets.UTF_8));
		return l_SB.toString();
	}

	static Answer image(String a_ST_Seed, int a_i_Size, boolean a_b_Jpeg) throws Exception {
		return image(a_ST_Seed, a_i_Size, a_i_Size, a_b_Jpeg);
	}

	/** A plain one-colour picture whose colour comes from the seed, so each item keeps its own. */
	static Answer image(String a_ST_Seed, int a_i_Width, int a_i_Height, boolean a_b_Jpeg) throws Exception {
		BufferedImage l_BI = new BufferedImage(a_i_Width, a_i_Height, BufferedImage.TYPE_INT_RGB);
		int l_i_Rgb = colour(a_ST_Seed);
		for (int y = 0; y < a_i_Height; y++)
			for (int x = 0; x < a_i_Width; x++)
				l_BI.setRGB(x, y, l_i_Rgb);
		ByteArrayOutputStream l_BAOS = new ByteArrayOutputStream();
		ImageIO.write(l_BI, a_b_Jpeg ? "jpg" : "png", l_BAOS);
		return new Answer(200, a_b_Jpeg ? "image/jpeg" : "image/png", l_BAOS.toByteArray());
	}

	static int colour(String a_ST_Seed) {
		// the hash is spread so that seeds one apart ("301", "302") get hues far apart
		return Color.HSBtoRGB(((a_ST_Seed.hashCode() * 0x9E3779B1) >>> 16) / 65536f, 0.45f, 0.8f);
	}

	private void serve(HttpExchange a_HE) {
		try {
			Req l_R = new Req();
			l_R.m_ST_Method = a_HE.getRequestMethod();
			l_R.m_ST_Path = a_HE.getRequestURI().getPath();
			l_R.m_ST_Ip = a_HE.getRemoteAddress().getAddress().getHostAddress();
			l_R.m_ST_Host = a_HE.getRequestHeaders().getFirst("Host");
			l_R.m_ST_Body = new String(a_HE.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			parseForm(a_HE.getRequestURI().getRawQuery(), l_R.m_MAP_Params);
			String l_ST_Type = a_HE.getRequestHeaders().getFirst("Content-Type");
			if (l_ST_Type == null || l_ST_Type.startsWith("application/x-www-form-urlencoded"))
				parseForm(l_R.m_ST_Body.trim(), l_R.m_MAP_Params);
			Object l_O = null;
			for (Map.Entry<Pattern, Handler> l_E : m_MAP_Routes.entrySet()) {
				l_R.m_M_Path = l_E.getKey().matcher(l_R.m_ST_Path);
				if (l_R.m_M_Path.matches()) {
					// One request at a time changes the users, follows, playlists and coins.
					synchronized (Accounts.g_MAP_Users) {
						l_O = l_E.getValue().handle(l_R);
					}
					break;
				}
			}
			if (l_O == null) {
				System.err.println("[stub] 404 " + l_R.m_ST_Method + " " + a_HE.getRequestURI());
				l_O = notFound();
			}
			Answer l_A = l_O instanceof Answer ? (Answer) l_O
					: new Answer(200, "application/json; charset=utf-8", l_O.toString().getBytes(StandardCharsets.UTF_8));
			a_HE.getResponseHeaders().set("Content-Type", l_A.m_ST_Type);
			if (l_A.m_ST_Location != null)
				a_HE.getResponseHeaders().set("Location", l_A.m_ST_Location);
			a_HE.sendResponseHeaders(l_A.m_i_Status, l_A.m_B_Body.length == 0 ? -1 : l_A.m_B_Body.length);
			try (OutputStream l_OS = a_HE.getResponseBody()) {
				l_OS.write(l_A.m_B_Body);
			} catch (IOException e) {
				// the client took the headers and went
			}
		} catch (Exception e) {
			System.err.println("[stub] 500 " + a_HE.getRequestURI());
			e.printStackTrace();
			try {
				a_HE.sendResponseHeaders(500, -1);
			} catch (Exception e2) {
				// the client is gone
			}
		} finally {
			a_HE.close();
		}
	}
}
