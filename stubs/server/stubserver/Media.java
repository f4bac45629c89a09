// Part of the stand-in server: track previews and downloads, and the ads with their files. Audio is
// silent AAC-LC in an MP4 (.m4a) container, the kind the app tags with jaudiotagger once a track is
// unlocked (a downloaded song is padded to its size at 128 kbps); a video is that audio with one frame
// a second of one colour, as H.264 whose macroblocks carry raw samples (I_PCM), so no encoder is
// needed. A download answers with a redirect to a one-off file address, or to an address with
// errorCode, which the app checks for.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Answer;
import stubserver.StubServer.Req;

class Media {

	private static final byte[] SILENCE = { 0x01, 0x40, 0x20, 0x07 };
	private static final byte[] MATRIX = bytes(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000);
	private final StubServer m_S;
	/** Track ids by the one-off token of their file address. */
	private final Map<String, String> m_MAP_Tokens = new HashMap<>();

	Media(StubServer a_S) {
		m_S = a_S;
		a_S.route(StubServer.SVC + "/3\\.0/tracks/([^/]+)/preview", a_R -> {
			JSONObject l_JO = a_S.m_CT_Catalogue.find("songs", "trackId", a_R.m_M_Path.group(1));
			return l_JO == null ? StubServer.notFound() : audio(Math.min(30, StubServer.num(l_JO.optString("trackDuration"), 30)));
		});
		a_S.route(StubServer.SVC + "/3\\.0/tracks/7d/([^/]+)/download", this::download);
		a_S.route(StubServer.SVC + "/3\\.0/tracks/7d/([^/]+)/file", a_R -> {
			if (!a_R.m_M_Path.group(1).equals(m_MAP_Tokens.get(a_R.p("token"))))
				return StubServer.failed(403, "Download", "This download link is not valid (" + a_R.p("errorCode") + ").");
			int l_i_Seconds = StubServer.num(a_S.m_CT_Catalogue.find("songs", "trackId", a_R.m_M_Path.group(1)).optString("trackDuration"), 30);
			// as large as the song at 128 kbps, the app's download size: the rest is a free box, which players skip
			byte[] l_B = mp4(l_i_Seconds, 0, 0, 0);
			return new Answer(200, "audio/mp4", bytes(l_B, box("free", new byte[Math.max(0, l_i_Seconds * 16000 - l_B.length - 8)])));
		});
		a_S.route(StubServer.SVC + "/2\\.0/ads/check", this::adsCheck);
		a_S.route(StubServer.SVC + "/2\\.0/ads/notify", this::adsNotify);
		a_S.route("/images\\.musicapp\\.example/ads/(\\d+)\\.\\w+", a_R -> {
			JSONObject l_JO = ad(a_R.m_M_Path.group(1));
			return l_JO == null ? StubServer.notFound() : adFile(l_JO);
		});
	}

	private static Answer audio(int a_i_Seconds) {
		return new Answer(200, "audio/mp4", mp4(a_i_Seconds, 0, 0, 0));
	}

	/** Counts the user's first download of a track, then sends the app to the file. */
	private Object download(Req a_R) throws Exception {
		JSONObject l_JO_Me = Accounts.byKey(a_R), l_JO_Song = m_S.m_CT_Catalogue.find("songs", "trackId", a_R.m_M_Path.group(1));
		String l_ST_Url = "http://" + a_R.m_ST_Host + a_R.m_ST_Path.replaceAll("/download$", "/file?"), l_ST_Id = a_R.m_M_Path.group(1);
		if (l_JO_Me == null || l_JO_Song == null || !l_JO_Song.optString("audioLicense").equals("1"))
			return StubServer.redirect(l_ST_Url + "errorCode=" + (l_JO_Me == null ? 401 : l_JO_Song == null ? 404 : 451));
		if (!StubServer.has(l_JO_Me.optJSONArray("downloaded"), l_ST_Id)) {
			if (l_JO_Me.optJSONArray("downloaded") == null)
				l_JO_Me.put("downloaded", new JSONArray());
			l_JO_Me.getJSONArray("downloaded").put(l_ST_Id);
			l_JO_Song.put("downloads", l_JO_Song.optInt("downloads") + 1);
			Social.event(l_JO_Me, "downloaded", l_ST_Id, 0);
		}
		String l_ST_Token = UUID.randomUUID().toString();
		m_MAP_Tokens.put(l_ST_Token, l_ST_Id);
		return StubServer.redirect(l_ST_Url + "token=" + l_ST_Token);
	}

	private JSONObject ad(String a_ST_Id) {
		JSONArray l_JA = m_S.m_JO_Store.optJSONArray("ads");
		for (int i = 0; i < l_JA.length(); i++)
			if (l_JA.optJSONObject(i).optString("id").equals(a_ST_Id))
				return l_JA.optJSONObject(i);
		return null;
	}

	private static Answer adFile(JSONObject a_JO) throws Exception {
		String l_ST_Mime = a_JO.getString("mime");
		if (l_ST_Mime.startsWith("image"))
			return StubServer.image("ad" + a_JO.getString("id"), a_JO.getInt("width"), a_JO.getInt("height"), false);
		return new Answer(200, l_ST_Mime, mp4(a_JO.getInt("seconds"), a_JO.optInt("width"), a_JO.optInt("height"), StubServer.colour("ad" + a_JO.getString("id"))));
	}

	/** The running ads this user's device has not stored yet, and the ids of stopped ones it still holds. */
	private Object adsCheck(Req a_R) throws Exception {
		JSONObject l_JO_Me = Accounts.byKey(a_R);
		if (l_JO_Me == null)
			return Accounts.notLoggedIn();
		JSONObject l_JO_Held = l_JO_Me.optJSONObject("ads") == null ? new JSONObject() : l_JO_Me.getJSONObject("ads");
		JSONArray l_JA = m_S.m_JO_Store.getJSONArray("ads"), l_JA_New = new JSONArray(), l_JA_Delete = new JSONArray();
		for (int i = 0; i < l_JA.length(); i++) {
			JSONObject l_JO = l_JA.getJSONObject(i);
			boolean l_b_Held = l_JO_Held.optString(l_JO.getString("id")).equals("inserted");
			String l_ST_Mime = l_JO.getString("mime");
			if (l_JO.optBoolean("active", true) && !l_b_Held)
				l_JA_New.put(new JSONObject().put("id", l_JO.getInt("id")).put("name", l_JO.getString("name")).put("type", l_JO.getString("type"))
						.put("mime", l_ST_Mime).put("size", adFile(l_JO).m_B_Body.length).put("link", "http://images.musicapp.example/ads/" + l_JO.getInt("id")
								+ (l_ST_Mime.startsWith("image") ? ".png" : l_ST_Mime.startsWith("video") ? ".mp4" : ".m4a")));
			else if (!l_JO.optBoolean("active", true) && l_b_Held)
				l_JA_Delete.put(l_JO.getInt("id"));
		}
		return StubServer.ok(new JSONObject().put("ads", l_JA_New).put("delete", l_JA_Delete));
	}

	/** Records that the device stored ("inserted") or removed ("deleted") an ad. */
	private Object adsNotify(Req a_R) throws Exception {
		JSONObject l_JO_Me = Accounts.byKey(a_R);
		if (l_JO_Me == null)
			return Accounts.notLoggedIn();
		if (ad(a_R.p("id")) == null || !a_R.p("status").matches("inserted|deleted"))
			return StubServer.error("Ads", "Unknown ad " + a_R.p("id") + " or status " + a_R.p("status") + ".");
		if (l_JO_Me.optJSONObject("ads") == null)
			l_JO_Me.put("ads", new JSONObject());
		l_JO_Me.getJSONObject("ads").put(a_R.p("id"), a_R.p("status"));
		return StubServer.ok(new JSONObject().put("id", a_R.p("id")).put("status", a_R.p("status")));
	}

	/** Each part in order: an int as 4 bytes, a short 2, a byte 1, a string its ASCII, arrays as their items. */
	static byte[] bytes(Object... a_O) {
		ByteArrayOutputStream l_BAOS = new ByteArrayOutputStream();
		for (Object l_O : a_O)
			if (l_O instanceof byte[])
				l_BAOS.writeBytes((byte[]) l_O);
			else if (l_O instanceof int[])
				for (int l_i : (int[]) l_O)
					l_BAOS.writeBytes(bytes(l_i));
			else if (l_O instanceof String)
				for (char l_c : ((String) l_O).toCharArray())
					l_BAOS.write(l_c);
			else
				for (int i = l_O instanceof Integer ? 3 : l_O instanceof Short ? 1 : 0; i >= 0; i--)
					l_BAOS.write(((Number) l_O).intValue() >> (8 * i));
		return l_BAOS.toByteArray();
	}

	private static byte[] box(String a_ST_Type, Object... a_O) {
		byte[] l_B = bytes(a_O);
		return bytes(l_B.length + 8, a_ST_Type, l_B);
	}

	/** a_i_Seconds of silence, mono 44.1 kHz; with a width, also a picture of one colour a second. */
	static byte[] mp4(int a_i_Seconds, int a_i_Width, int a_i_Height, int a_i_Rgb) {
		int l_i_Frames = a_i_Seconds * 44100 / 1024;
		ByteArrayOutputStream l_BAOS = new ByteArrayOutputStream();
		for (int i = 0; i < l_i_Frames; i++)
			l_BAOS.writeBytes(SILENCE);
		byte[][] l_B_Nal = h264(a_i_Width > 0 ? a_i_Seconds : 0, a_i_Width, a_i_Height, a_i_Rgb);
		int[] l_i_Sizes = new int[l_B_Nal.length - 2];
		for (int i = 0; i < l_i_Sizes.length; i++) {
			l_BAOS.writeBytes(bytes(l_B_Nal[i + 2].length, l_B_Nal[i + 2]));
			l_i_Sizes[i] = l_B_Nal[i + 2].length + 4;
		}
		byte[] l_B_Ftyp = box("ftyp", "M4A ", 0, "M4A mp42isom"), l_B_Moov = new byte[0];
		int[] l_i_Audio = new int[l_i_Frames];
		Arrays.fill(l_i_Audio, SILENCE.length);
		byte[] l_B_Esds = box("esds", 0, (byte) 3, (byte) 25, (short) 1, (byte) 0, (byte) 4, (byte) 17, (byte) 0x40, (byte) 0x15, new byte[3], 8000, 8000,
				(byte) 5, (byte) 2, (byte) 0x12, (byte) 0x08, (byte) 6, (byte) 1, (byte) 2);
		// Built twice: the first pass gives moov's size, which fixes where the samples start.
		for (int l_i_Pass = 0; l_i_Pass < 2; l_i_Pass++) {
			int l_i_Offset = l_B_Ftyp.length + l_B_Moov.length + 8;
			l_B_Moov = box("moov", box("mvhd", 0, 0, 0, 1000, Math.max(a_i_Seconds * 1000, l_i_Frames * 1024 * 10 / 441), 0x10000, (short) 0x100, (short) 0, 0, 0, MATRIX,
					new byte[24], 3), trak(1, 0, 0, 44100, 1024, l_i_Audio, l_i_Offset, box("mp4a", new byte[6], (short) 1, 0, 0, (short) 1, (short) 16, 0, 44100 << 16, l_B_Esds)),
					a_i_Width == 0 ? new byte[0] : trak(2, a_i_Width, a_i_Height, 1000, 1000, l_i_Sizes, l_i_Offset + l_i_Frames * SILENCE.length,
							box("avc1", new byte[6], (short) 1, new byte[16], (short) a_i_Width, (short) a_i_Height, 0x480000, 0x480000, 0, (short) 1, new byte[32],
									(short) 0x18, (short) -1, box("avcC", (byte) 1, l_B_Nal[0][1], l_B_Nal[0][2], l_B_Nal[0][3], (byte) 0xFF, (byte) 0xE1,
											(short) l_B_Nal[0].length, l_B_Nal[0], (byte) 1, (short) l_B_Nal[1].length, l_B_Nal[1]))));
		}
		return bytes(l_B_Ftyp, l_B_Moov, box("mdat", l_BAOS.toByteArray()));
	}

	/** One track whose samples lie together at a_i_Offset, each a_i_Delta long in a_i_Scale units. */
	private static byte[] trak(int a_i_Id, int a_i_Width, int a_i_Height, int a_i_Scale, int a_i_Delta, int[] a_i_Sizes, int a_i_Offset, byte[] a_B_Entry) {
		int l_i_Count = a_i_Sizes.length;
		boolean l_b_Video = a_i_Width > 0, l_b_Same = Arrays.stream(a_i_Sizes).distinct().count() == 1;
		return box("trak", box("tkhd", 7, 0, 0, a_i_Id, 0, (int) (1000L * l_i_Count * a_i_Delta / a_i_Scale), 0, 0, 0, (short) (l_b_Video ? 0 : 0x100),
				(short) 0, MATRIX, a_i_Width << 16, a_i_Height << 16), box("mdia", box("mdhd", 0, 0, 0, a_i_Scale, l_i_Count * a_i_Delta, (short) 0x55C4, (short) 0),
						box("hdlr", 0, 0, l_b_Video ? "vide" : "soun", 0, 0, 0, (byte) 0),
						box("minf", l_b_Video ? box("vmhd", 1, new byte[8]) : box("smhd", 0, 0), box("dinf", box("dref", 0, 1, box("url ", 1))),
								box("stbl", box("stsd", 0, 1, a_B_Entry), box("stts", 0, 1, l_i_Count, a_i_Delta), box("stsc", 0, 1, 1, l_i_Count, 1),
										box("stsz", 0, l_b_Same ? a_i_Sizes[0] : 0, l_i_Count, l_b_Same ? new int[0] : a_i_Sizes), box("stco", 0, 1, a_i_Offset)))));
	}

	/** The bits of an H.264 NAL unit, first bit first; ue is the Exp-Golomb code. */
	private static class Bits {
		private final ByteArrayOutputStream m_BAOS = new ByteArrayOutputStream();
		private int m_i_Byte, m_i_Count;

		Bits u(int a_i_Bits, int a_i_Value) {
			for (int i = a_i_Bits - 1; i >= 0; i--) {
				m_i_Byte = m_i_Byte << 1 | (a_i_Value >> i & 1);
				if (++m_i_Count == 8) {
					m_BAOS.write(m_i_Byte);
					m_i_Byte = m_i_Count = 0;
				}
			}
			return this;
		}

		Bits ue(int a_i_Value) {
			int l_i_Bits = 32 - Integer.numberOfLeadingZeros(a_i_Value + 1);
			return u(l_i_Bits - 1, 0).u(l_i_Bits, a_i_Value + 1);
		}

		Bits align() {
			while (m_i_Count != 0)
				u(1, 0);
			return this;
		}

		/** The stop bit, then the header and the payload with a 3 put in wherever a start code could be read. */
		byte[] nal(int a_i_Header) {
			u(1, 1).align();
			ByteArrayOutputStream l_BAOS = new ByteArrayOutputStream();
			l_BAOS.write(a_i_Header);
			int l_i_Zeros = 0;
			for (byte l_b : m_BAOS.toByteArray()) {
				if (l_i_Zeros >= 2 && (l_b & 0xff) <= 3) {
					l_BAOS.write(3);
					l_i_Zeros = 0;
				}
				l_BAOS.write(l_b);
				l_i_Zeros = l_b == 0 ? l_i_Zeros + 1 : 0;
			}
			return l_BAOS.toByteArray();
		}
	}

	/** Baseline parameter sets (poc type 2, no deblocking), then each frame as an IDR picture of I_PCM macroblocks. */
	private static byte[][] h264(int a_i_Frames, int a_i_Width, int a_i_Height, int a_i_Rgb) {
		int r = a_i_Rgb >> 16 & 255, g = a_i_Rgb >> 8 & 255, b = a_i_Rgb & 255;
		int[] l_i_Yuv = { (int) (16 + 0.257 * r + 0.504 * g + 0.098 * b), (int) (128 - 0.148 * r - 0.291 * g + 0.439 * b), (int) (128 + 0.439 * r - 0.368 * g - 0.071 * b) };
		byte[][] l_B = new byte[a_i_Frames + 2][];
		l_B[0] = new Bits().u(8, 66).u(8, 0xC0).u(8, 30).ue(0).ue(0).ue(2).ue(1).u(1, 0).ue(a_i_Width / 16 - 1).ue(a_i_Height / 16 - 1).u(4, 12).nal(0x67);
		l_B[1] = new Bits().ue(0).ue(0).u(2, 0).ue(0).ue(0).ue(0).u(3, 0).ue(0).ue(0).ue(0).u(3, 4).nal(0x68);
		for (int f = 0; f < a_i_Frames; f++) {
			Bits l_Bits = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(f % 2).u(2, 0).ue(0).ue(1);
			for (int m = 0; m < a_i_Width * a_i_Height / 256; m++) {
				l_Bits.ue(25).align();
				for (int i = 0; i < 384; i++)
					l_Bits.u(8, l_i_Yuv[i < 256 ? 0 : i < 320 ? 1 : 2]);
			}
			l_B[f + 2] = l_Bits.nal(0x65);
		}
		return l_B;
	}
}
