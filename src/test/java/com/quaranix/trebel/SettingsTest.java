/*
 * Tests that start logged in and open Settings from the menu, then check that a saved colour theme
 * can be chosen, survives a re-read and resets, that the shake switch stays off after the
 * application starts again, that feedback goes out as a mail intent, and that the FAQ, Privacy and
 * Terms screens open. Themes and the shake flag are read back from statics on Common, so these
 * assertions depend on the taps having already updated them.
 */
package com.quaranix.trebel;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.MailTo;
import android.widget.RadioButton;

import com.quaranix.trebel.utils.database.DatabaseColors;
import com.quaranix.trebel.utils.player.Utils.Common;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Settings, opened from the menu by Ann after she logs in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private AppRunner m_App;
	private Common m_App_Common;

	@Before
	public void setUp() {
		m_App = new AppRunner().launch().tap("Sign up with Email").tap("I already have an account").type("id:editTextEmail", "ann@example.com")
				.type("id:editTextPassword", "annpass1").tap("Log In");
		m_App_Common = (Common) m_App.m_Activity.getApplication();
	}

	private AppRunner openSettings() {
		return m_App.tap("Navigate up").tap("Settings");
	}

	@Test
	public void colourThemeIsChosenAndReset() {
		// a theme saved from a song's colours, as a shake on its preview does
		HashMap<String, String> l_HM_Night = new HashMap<>();
		l_HM_Night.put(DatabaseColors.COLUMN_NAME, "Night");
		// Colours are stored as decimal strings of the signed int, so 0xFF101828, whose top bit is
		// set, is written as a negative number.
		l_HM_Night.put(DatabaseColors.COLUMN_BACKGROUND, "" + 0xFF101828);
		l_HM_Night.put(DatabaseColors.COLUMN_PRIMARY, "" + 0xFFF0F0F0);
		l_HM_Night.put(DatabaseColors.COLUMN_SECONDARY, "" + 0xFF3366CC);
		l_HM_Night.put(DatabaseColors.COLUMN_DETAIL, "" + 0xFF223344);
		m_App_Common.getDBAccessHelper().dbColors.putColor(l_HM_Night);
		// The default background is taken before choosing, so that Reset Colors can be checked
		// against it.
		int l_i_Default = Common.FC_BACKGROUND_COLOR;
		openSettings().tap("Default Color Scheme").tap("Night");
		assertEquals(0xFF101828, Common.FC_BACKGROUND_COLOR);
		assertEquals(0xFFF0F0F0, Common.FC_PRIMARY_COLOR);
		// The preference defaults to true when absent, so this fails unless the choice was saved
		// as well as set.
		assertFalse(Common.isDefaultTheme || Common.mSharedPreferences.getBoolean("DefaultTheme", true));
		assertTrue(((RadioButton) m_App.find("Night")).isChecked());
		// the app's next start takes the theme chosen
		Common.FC_BACKGROUND_COLOR = 0;
		m_App_Common.getDBAccessHelper().dbColors.getDefaultColor();
		assertEquals(0xFF101828, Common.FC_BACKGROUND_COLOR);
		m_App.tap("Reset Colors");
		assertEquals(l_i_Default, Common.FC_BACKGROUND_COLOR);
		assertTrue(Common.isDefaultTheme);
		assertTrue(((RadioButton) m_App.find("Default Color Scheme")).isChecked());
	}

	@Test
	public void shakeToggleIsKeptForTheNextStart() {
		openSettings().tap("id:pickup1");
		assertFalse(Common.m_b_shake);
		// the application reads its settings again as it starts
		m_App_Common.onCreate();
		assertFalse(Common.m_b_shake);
		m_App.tap("id:pickup1");
		assertTrue(Common.m_b_shake);
	}

	@Test
	public void feedbackIsMailedToSupportWithTheUserAndDevice() {
		openSettings().tap("Send Feedback");
		assertEquals(Intent.ACTION_CHOOSER, m_App.m_IFR_Started.intent.getAction());
		// The chooser wraps the actual SENDTO mail intent in its EXTRA_INTENT.
		Intent l_I_Mail = m_App.m_IFR_Started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, l_I_Mail.getAction());
		MailTo l_MT = MailTo.parse(l_I_Mail.getData().toString());
		assertEquals("support@feedback.example", l_MT.getTo());
		assertEquals("Trebel Feedback (userID: 1001)", l_MT.getSubject());
		assertTrue(l_MT.getBody().contains("User ID: 1001\nAndroid: "));
	}

	@Test
	public void faqPrivacyAndTermsShowTheirTexts() {
		openSettings().tap("FAQ");
		assertTrue(m_App.m_Activity instanceof Activity_FAQ);
		assertTrue(m_App.text().contains("Frequently asked questions"));
		// back() returns to Settings and hands back the runner, so each tap starts from there.
		assertTrue(m_App.back().tap("Privacy").m_Activity instanceof Activity_Privacy);
		assertTrue(m_App.back().tap("Terms").m_Activity instanceof Activity_Terms);
		assertTrue(m_App.text().contains("By using Trebel you agree to these terms."));
	}
}
