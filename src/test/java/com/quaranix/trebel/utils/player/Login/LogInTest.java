/*
 * Drives the app from its launcher through AppRunner against the service named by the
 * trebel.server property. Each flow is checked at its end: the screen shown, what was saved to the
 * user table and Common's shared preferences, and whether Common's progress dialog was closed.
 * Facebook's reply is simulated by setting the current access token and calling the fragment's
 * static updateViewLogin. serverDown sends one step to a closed port to cover connection failures.
 */
package com.quaranix.trebel.utils.player.Login;

import static org.junit.Assert.*;

import android.view.View;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.quaranix.trebel.Activity_Main;
import com.quaranix.trebel.Activity_Privacy;
import com.quaranix.trebel.Activity_Terms;
import com.quaranix.trebel.AppRunner;
import com.quaranix.trebel.utils.database.InfoUser;
import com.quaranix.trebel.utils.player.LauncherActivity.LauncherActivity;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The way in: sign-up, log-in, forgot password, the Terms and Privacy links and Facebook, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {

	private AppRunner m_App;

	@Before
	public void setUp() {
		// Each test starts from a fresh launch at the launcher.
		m_App = new AppRunner().launch();
	}

	private AppRunner logInScreen() {
		// Reaches the log-in form by way of the sign-up screen and fills in the email, leaving the
		// password to each test.
		return m_App.tap("Sign up with Email").tap("I already have an account").type("id:editTextEmail", "ann@example.com");
	}

	private static boolean progressShown() {
		// Null until a screen builds the dialog, so null counts as not shown.
		return Common.g_ProgressDialog != null && Common.g_ProgressDialog.isShowing();
	}

	/** What LauncherActivity's Facebook callback does once Facebook's server has given this token. */
	private void facebookGives(String a_ST_Token) {
		AccessToken.setCurrentAccessToken(new AccessToken(a_ST_Token, FacebookSdk.getApplicationId(), "fb", null, null, null, null, null));
		Activity_Login_Welcome_Fragment.updateViewLogin();
		// One AppRunner step lets the resulting request and screen change finish before the caller
		// asserts.
		m_App.settle(AppRunner.STEP);
	}

	@Test
	public void signUpWithNewEmailReachesMainScreenLoggedIn() {
		// System.nanoTime makes the email new on every run, so the service sees a sign-up and not
		// an existing account.
		String l_ST_Email = "dana" + System.nanoTime() + "@example.com";
		m_App.tap("Sign up with Email").type("id:editTextEmail", l_ST_Email).pick("id:spinnerAgeGroup", 2).pick("id:spinnerGender", 2).tap("Sign Up");
		assertTrue(m_App.m_Activity instanceof Activity_Main);
		InfoUser l_User = ((Common) m_App.m_Activity.getApplication()).getDBAccessHelper().dbUser.findProduct();
		assertEquals(l_ST_Email, l_User.COLUMN_EMAIL);
		// The user row's key and secret must match those in the shared preferences, and neither
		// may be empty.
		assertEquals(l_User.COLUMN_KEY, Common.mSharedPreferences.getString("TrebelKey", ""));
		assertEquals(l_User.COLUMN_SECRET, Common.mSharedPreferences.getString("TrebelSecret", ""));
		assertFalse(l_User.COLUMN_KEY.isEmpty() || l_User.COLUMN_SECRET.isEmpty());
		assertEquals("1", Common.mSharedPreferences.getString("LoggedIn", ""));
		// a new user is welcomed with the bonus coins of the server's settings, once Get Music's first page is in
		assertTrue(m_App.shows("You got 50 free coins."));
	}

	@Test
	public void wrongPasswordShowsServersErrorAndStays() {
		logInScreen().type("id:editTextPassword", "wrongpass").tap("Log In");
		assertTrue(m_App.text().contains("The password is not correct."));
		assertTrue(m_App.m_Activity instanceof LauncherActivity);
		assertFalse(progressShown());
		// Dismissing the error must bring the Log In button back, ready for another try.
		m_App.tap("OK");
		assertEquals(View.VISIBLE, m_App.find("Log In").getVisibility());
	}

	@Test
	public void forgotPasswordShowsServersMessage() {
		logInScreen().tap("Forgot password?");
		assertTrue(m_App.text().contains("We have sent your password to ann@example.com."));
		assertFalse(progressShown());
	}

	@Test
	public void secondStartAfterLogInSkipsLogInScreens() {
		logInScreen().type("id:editTextPassword", "annpass1").tap("Log In");
		assertTrue(m_App.m_Activity instanceof Activity_Main);
		assertEquals("k1001ann", Common.mSharedPreferences.getString("TrebelKey", ""));
		// A returning user gets no free-coins welcome, and a second launch is expected to skip
		// straight to the main screen.
		assertFalse(m_App.text().contains("free coins"));
		assertTrue(new AppRunner().launch().m_Activity instanceof Activity_Main);
	}

	@Test
	public void termsAndPrivacyLinksShowTheirText() {
		m_App.tap("Terms of Service");
		assertTrue(m_App.m_Activity instanceof Activity_Terms);
		assertTrue(m_App.text().contains("By using Trebel you agree to these terms."));
		// back returns to the launcher, from which the Privacy link opens its own screen.
		assertTrue(m_App.back().tap("Privacy Policy").m_Activity instanceof Activity_Privacy);
	}

	@Test
	public void facebookOpensItsLogInAndBackCancels() {
		m_App.tap("Log in with Facebook");
		assertEquals("com.facebook.FacebookActivity", m_App.m_Activity.getClass().getName());
		// The dialog stays up while Facebook's screen shows, and going back must close it as well
		// as return to the launcher.
		assertTrue(progressShown());
		assertTrue(m_App.back().m_Activity instanceof LauncherActivity);
		assertFalse(progressShown());
	}

	@Test
	public void facebookTokenLogsItsUserIn() {
		facebookGives("fb-token-bob");
		assertTrue(m_App.m_Activity instanceof Activity_Main);
		assertEquals("bob@example.com", Common.mSharedPreferences.getString("email", ""));
	}

	@Test
	public void facebookRefusedByServerClosesProgress() {
		m_App.tap("Log in with Facebook");
		// a blank token, which the service refuses
		facebookGives(" ");
		// The refusal must show the service's message and take the dialog down.
		assertTrue(m_App.text().contains("Facebook did not confirm your account."));
		assertFalse(progressShown());
	}

	/** Runs a step with the service out of reach: a port on this machine that nothing listens on. */
	private void serverDown(Runnable a_R_Step) throws Exception {
		String l_ST_Server = System.getProperty("trebel.server");
		// Binding port 0 gets a free port from the system, and closing it leaves a port nothing
		// listens on, so connections there are refused.
		ServerSocket l_SS_Closed = new ServerSocket(0);
		l_SS_Closed.close();
		System.setProperty("trebel.server", "http://127.0.0.1:" + l_SS_Closed.getLocalPort());
		try {
			a_R_Step.run();
		} finally {
			// Restored in finally, so a failing step cannot leave later tests pointed at the
			// closed port.
			System.setProperty("trebel.server", l_ST_Server);
		}
	}

	@Test
	public void signUpWithServerDownClosesProgress() throws Exception {
		m_App.tap("Sign up with Email").type("id:editTextEmail", "erin@example.com").pick("id:spinnerAgeGroup", 1).pick("id:spinnerGender", 1);
		serverDown(() -> m_App.tap("Sign Up"));
		// A failed connection must show the no-internet message and still close the dialog.
		assertTrue(m_App.text().contains("No internet"));
		assertFalse(progressShown());
	}

	@Test
	public void facebookWithServerDownClosesProgress() throws Exception {
		m_App.tap("Log in with Facebook");
		serverDown(() -> facebookGives("fb-token-bob"));
		assertTrue(m_App.text().contains("No internet"));
		assertFalse(progressShown());
	}

	@Test
	public void inactiveAccountClosesProgressAndOffersLogInAgain() {
		logInScreen();
		// as a tap on Log In leaves it while the server answers
		((Common) m_App.m_Activity.getApplication()).customizeProgressDialog(m_App.m_Activity);
		Activity_Login_Login_Fragment.mbt_Login.setVisibility(View.INVISIBLE);
		// Account status "0" must undo both: the dialog closes and Log In shows again.
		Activity_Login_Login_Fragment.Update_User_Info("{\"result\":{\"accountStatus\":\"0\"}}", m_App.m_Activity);
		assertFalse(progressShown());
		assertEquals(View.VISIBLE, Activity_Login_Login_Fragment.mbt_Login.getVisibility());
	}
}
