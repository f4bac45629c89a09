package com.quaranix.trebel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

	private AppRunner m_App;

	@Before
	public void openInvite() {
		m_App = CoinsTest.open(6);
	}

	/** Clicks a view and returns the screen it asks the system for (AppRunner would follow only the app's own). */
	private Intent started(String a_ST_Target) {
		m_App.find(a_ST_Target).performClick();
		Intent l_I_Started = Shadows.shadowOf(m_App.m_Activity).getNextStartedActivity();
		return l_I_Started.getAction().equals(Intent.ACTION_CHOOSER) ? (Intent) l_I_Started.getParcelableExtra(Intent.EXTRA_INTENT) : l_I_Started;
	}

	@Test
	public void myCodeIsTweetedAndShared() {
		assertTrue(m_App.text().contains("ANN1001"));
		assertTrue(Uri.decode(started("id:imageButtontwitter").getDataString()).contains("ANN1001"));
		assertTrue(started("id:imageButtonGoogle").getStringExtra(Intent.EXTRA_TEXT).contains("ANN1001"));
		// no Facebook app here: the share goes through the SDK's own screen
		Intent l_I_Facebook = started("id:imageButtonFacebook");
		assertEquals("com.facebook.FacebookActivity", l_I_Facebook.getComponent().getClassName());
		assertTrue(String.valueOf(l_I_Facebook.getExtras()).contains("link=https://share.example/invite/ANN1001"));
	}

	@Test
	public void picksContactsAndInvitesBySmsAndEmail() {
		m_App.tap("id:imageButtonMessage");
		assertTrue(m_App.text().contains("BOB STONE\nCLEO PARK\n"));
		m_App.tap("BOB STONE");
		Intent l_I_Sms = started("SEND");
		assertEquals("555-0101", l_I_Sms.getStringExtra("address"));
		assertTrue(l_I_Sms.getStringExtra("sms_body").contains("ANN1001"));
		// the device's mail app takes mailto: links
		m_App.tap("Email").tap("CLEO PARK");
		Intent l_I_Mail = started("SEND");
		assertTrue(l_I_Mail.getDataString(), l_I_Mail.getDataString().startsWith("mailto:cleo@example.com?"));
		assertTrue(Uri.decode(l_I_Mail.getDataString()).contains("ANN1001"));
	}

	/** A number ticked and unticked again leaves nobody picked: Send asks for a friend and opens no SMS. */
	@Test
	public void untickedNumberIsNotInvited() {
		m_App.tap("id:imageButtonMessage").tap("DAN REED").tap("Mobile: 555-0113").tap("Mobile: 555-0113");
		m_App.find("SEND").performClick();
		assertNull(Shadows.shadowOf(m_App.m_Activity).getNextStartedActivity());
		assertTrue(m_App.text().contains(RuntimeEnvironment.getApplication().getString(R.string.title_invite_friends_empty_message)));
	}

	/** Turning the phone makes the main screen again, and the invite screen comes back on it. */
	@Test
	public void inviteScreenComesBackWhenRemade() {
		m_App.m_Activity.recreate();
		m_App.settle(AppRunner.STEP);
		m_App.m_Activity = (Activity) Activity_Main.m_CNT_Context;
		assertTrue(m_App.text().contains("ANN1001"));
	}
}
