package com.quaranix.trebel;

import static org.junit.Assert.*;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.quaranix.trebel.utils.player.Utils.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The profile, opened from the menu's header row by a user who just signed up. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private AppRunner m_App;
	private String m_ST_Id;
	// another user of the service, who looks at this one
	private JSONObject m_JO_Other;

	@Before
	public void setUp() throws Exception {
		m_App = new AppRunner().launch().tap("Sign up with Email").type("id:editTextEmail", "pat" + System.nanoTime() + "@example.com")
				.pick("id:spinnerAgeGroup", 2).pick("id:spinnerGender", 2).tap("Sign Up").tap("OK");
		m_ST_Id = Common.mSharedPreferences.getString("userID", "");
		m_JO_Other = service("3.0/sign-in-with-email?email=lee" + System.nanoTime() + "@example.com", null).getJSONObject("result").getJSONObject("token");
	}

	/** The stand-in service's answer to a request with a_JO_Token's key, as another app would send it. */
	private static JSONObject service(String a_ST_Path, JSONObject a_JO_Token) throws Exception {
		String l_ST_Key = a_JO_Token == null ? "" : (a_ST_Path.contains("?") ? "&" : "?") + "key=" + a_JO_Token.getString("key") + "&secret=" + a_JO_Token.getString("secret");
		return new JSONObject(new String(new URL(AppRunner.g_Server.getUrl() + "/api.musicservice.example/" + a_ST_Path + l_ST_Key).openStream().readAllBytes(), "UTF-8"));
	}

	/** This user as other users are shown them. */
	private JSONObject seen() throws Exception {
		return service("2.0/user/" + m_ST_Id + "/people?id=" + m_ST_Id, m_JO_Other).getJSONObject("result").getJSONArray("people").getJSONObject(0);
	}

	private AppRunner openProfile() {
		return m_App.tap("Navigate up").tap("Profile");
	}

	private String text(String a_ST_Target) {
		return ((TextView) m_App.find(a_ST_Target)).getText().toString();
	}

	@Test
	public void headerShowsTheUserAndTheFollowersTheServiceCounts() throws Exception {
		service("subscribe/" + m_ST_Id + "/follow", m_JO_Other);
		openProfile();
		assertEquals("1", text("id:textFollowersCount"));
		assertEquals("Follower", text("id:textFollowers"));
		assertEquals("Female   |   18-20", text("id:textAgeSex"));
		assertEquals("Last seen: just now", text("id:textLastSeen"));
		assertEquals("NONE", text("id:textCampus"));
		// no photo yet
		assertEquals(View.VISIBLE, m_App.find("Tap to select a photo").getVisibility());
	}

	@Test
	public void editedNamesGenderAndAgeGoToTheServiceAndTheHeader() throws Exception {
		// a field is sent when the user moves on from it
		openProfile().tap("id:EditTextFirstName").type("id:EditTextFirstName", "Pat").tap("id:EditTextLastName").type("id:EditTextLastName", "Quinn")
				.tap("id:EditTextFirstName");
		m_App.pick("id:gender", 1).settle(AppRunner.STEP).pick("id:agegroup", 3).settle(AppRunner.STEP);
		JSONObject l_JO = seen();
		assertEquals("Pat", l_JO.getString("firstname"));
		assertEquals("Quinn", l_JO.getString("lastname"));
		assertEquals("Male", l_JO.getString("gender"));
		assertEquals("21 +", l_JO.getString("ageGroup"));
		assertEquals("Pat Quinn", text("id:textFirstLastName"));
		assertEquals("Male   |   21 +", text("id:textAgeSex"));
	}

	@Test
	public void screenNameIsKeptWhenTheProfileOpensAgain() throws Exception {
		// anonymous mode shows the screen name; Home sends it
		openProfile().tap("id:toggleButtonAnnonymus").tap("id:EditTextScreenName").type("id:EditTextScreenName", "quietpat").tap("Navigate up");
		assertEquals("quietpat", seen().getString("screenName"));
		m_App.tap("Settings").tap("Navigate up").tap("Profile");
		assertEquals("quietpat", text("id:EditTextScreenName"));
		assertEquals("quietpat", seen().getString("screenName"));
	}

	@Test
	public void ageNotSetIsSentAsItIsStored() throws Exception {
		openProfile().pick("id:agegroup", 0).settle(AppRunner.STEP);
		assertEquals("", seen().getString("ageGroup"));
		assertEquals("", ((Common) m_App.m_Activity.getApplication()).getDBAccessHelper().dbUser.findProduct().COLUMN_AGEGROUP);
		assertEquals("Female   |   ", text("id:textAgeSex"));
	}

	@Test
	public void campusChosenFromTheProfileIsSaved() throws Exception {
		// the picker lists campuses a page at a time: USC is found by its name
		openProfile().tap("Tap to choose your campus").type("id:android:search_src_text", "usc").enter("id:android:search_src_text")
				.tap("University of Southern California");
		assertTrue(m_App.text().contains("Playlists"));
		assertEquals("USC", text("id:textGroup"));
		assertEquals("USC", text("id:textCampus"));
		assertEquals("USC", seen().getString("campus"));
		assertEquals("USC", ((Common) m_App.m_Activity.getApplication()).getDBAccessHelper().dbUser.findProduct().COLUMN_GROUP);
	}

	@Test
	public void shareTogglesAndAnonymousModeDecideWhatOthersSee() throws Exception {
		openProfile().tap("id:toggleButtonGender");
		assertEquals("", seen().getString("gender"));
		assertEquals("18 - 20", seen().getString("ageGroup"));
		assertEquals("18-20", text("id:textAgeSex"));
		// anonymous mode hides everything and shows the screen name instead of the names
		m_App.tap("id:toggleButtonAnnonymus");
		assertEquals("", seen().getString("ageGroup"));
		assertEquals(View.VISIBLE, m_App.find("id:EditTextScreenName").getVisibility());
		assertEquals(text("id:EditTextScreenName"), text("id:textFirstLastName"));
		// and leaving it shares all but the photo again
		m_App.tap("id:toggleButtonAnnonymus");
		assertEquals("Female", seen().getString("gender"));
		assertEquals("", seen().getString("photo"));
	}

	@Test
	public void playlistsAreSharedOrHiddenOneByOne() throws Exception {
		Common l_App = (Common) RuntimeEnvironment.getApplication();
		// as My Music's new playlist makes one
		l_App.getDBAccessHelper().dbPlaylists.AddOrUpdateLibraryPlaylist("Gym Mix", "", "", "", "false", "", "");
		// the playlists are the profile's second page
		SocialTest.frames(openProfile().tap("Playlists"));
		View l_V_Downloads = row("My Downloads"), l_V_Gym = row("Gym Mix");
		m_App.tap(l_V_Downloads).tap(l_V_Gym).tap(l_V_Gym);
		assertEquals("Shared", ((TextView) l_V_Downloads).getText().toString());
		assertEquals("Hidden", ((TextView) l_V_Gym).getText().toString());
		assertEquals("1", l_App.getDBAccessHelper().dbPlaylists.isPlaylistShared("Downloads"));
		assertEquals("0", l_App.getDBAccessHelper().dbPlaylists.isPlaylistShared("Gym Mix"));
		// the service has them as the user left them
		JSONArray l_JA = seen().getJSONArray("playLists");
		String l_ST_Shared = "";
		for (int i = 0; i < l_JA.length(); i++)
			l_ST_Shared += l_JA.getJSONObject(i).getString("name") + "=" + l_JA.getJSONObject(i).getString("share") + ";";
		// her own playlist is published; Downloads is the service's own list, shared by the profile's setting
		assertEquals("Gym Mix=0;", l_ST_Shared);
		JSONObject l_JO_Me = new JSONObject().put("key", Common.mSharedPreferences.getString("TrebelKey", "")).put("secret", Common.mSharedPreferences.getString("TrebelSecret", ""));
		assertEquals("1", service("share", l_JO_Me).getJSONObject("result").getString("downloaded"));
	}

	/** The share button of a playlist's row. */
	private View row(String a_ST_Playlist) {
		return ((View) m_App.find(a_ST_Playlist).getParent().getParent()).findViewById(R.id.toggleButton);
	}

	private static File picture(File a_F_File, int a_i_Size, int a_i_Colour) throws Exception {
		Bitmap l_BM = Bitmap.createBitmap(a_i_Size, a_i_Size, Bitmap.Config.ARGB_8888);
		l_BM.eraseColor(a_i_Colour);
		try (FileOutputStream l_FOS = new FileOutputStream(a_F_File)) {
			l_BM.compress(Bitmap.CompressFormat.PNG, 100, l_FOS);
		}
		return a_F_File;
	}

	/** The avatar the service now serves for this user. */
	private Bitmap served() throws Exception {
		byte[] l_B = new URL(AppRunner.g_Server.getUrl() + "/images.musicapp.example/avatars/" + m_ST_Id + ".png").openStream().readAllBytes();
		return BitmapFactory.decodeByteArray(l_B, 0, l_B.length);
	}

	@Test
	public void photoChosenOrTakenIsCroppedAndUploadedAndCanBeRemoved() throws Exception {
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		File l_F_Dir = RuntimeEnvironment.getApplication().getCacheDir();
		// from the gallery: the picked picture is cropped to the avatar's size, shown and uploaded
		openProfile().tap("Profile photo").tap("Choose photo");
		assertEquals(1, m_App.m_IFR_Started.requestCode);
		m_App.answer(picture(new File(l_F_Dir, "picked.png"), 64, Color.RED));
		assertEquals("com.android.camera.action.CROP", m_App.m_IFR_Started.intent.getAction());
		int l_i_Size = m_App.m_IFR_Started.intent.getIntExtra("outputX", 0);
		m_App.answer(picture(new File(l_F_Dir, "cropped.png"), 40, Color.BLUE));
		assertEquals(l_i_Size, served().getWidth());
		assertEquals(Color.BLUE, served().getPixel(5, 5));
		assertFalse(m_App.text().contains("Tap to select a photo"));
		// from the camera, which writes where it is told
		m_App.tap("Profile photo").tap("Take photo");
		assertEquals(0, m_App.m_IFR_Started.requestCode);
		m_App.answer(picture(new File(l_F_Dir, "taken.png"), 64, Color.GREEN));
		assertEquals(Uri.fromFile(Activity_Profile.getCamaraCacheFile()), m_App.m_IFR_Started.intent.getData());
		m_App.answer(picture(new File(l_F_Dir, "cropped.png"), 30, Color.GREEN));
		assertEquals(Color.GREEN, served().getPixel(5, 5));
		// removed: the service no longer has it, and the profile asks for one again
		m_App.tap("Profile photo").tap("Remove photo");
		assertNotEquals(l_i_Size, served().getWidth());
		assertEquals(View.VISIBLE, m_App.find("Tap to select a photo").getVisibility());
	}
}
