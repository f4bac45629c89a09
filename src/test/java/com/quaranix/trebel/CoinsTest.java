package com.quaranix.trebel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.widget.SearchView;

import com.quaranix.trebel.utils.player.Utils.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoinsTest {

	private AppRunner m_App;

	/** Ann logs in through the screens and opens a menu row: 5 Check-in, 6 Invite, 7 Get Coins. */
	public static AppRunner open(int a_i_Row) {
		// the device (AppRunner) stands by the Bruin Bean Cafe of places.json
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS, Manifest.permission.INTERNET);
		AppRunner l_App = new AppRunner().launch().tap("id:buttonLogin").tap("I already have an account")
				.type("id:editTextEmail", "ann@example.com").type("id:editTextPassword", "annpass1").tap("id:buttonLogin").settle(2000);
		return menu(l_App, a_i_Row);
	}

	/** Opens a side menu row from the screen on top. */
	public static AppRunner menu(AppRunner a_App, int a_i_Row) {
		a_App.tap("Navigate up");
		Activity_Main.mRecyclerView.scrollToPosition(a_i_Row);
		a_App.settle(200);
		Activity_Main.mRecyclerView.findViewHolderForAdapterPosition(a_i_Row).itemView.performClick();
		return a_App.settle(AppRunner.STEP);
	}

	@Test
	public void coinPacksListedAndUnpaidPurchaseEarnsNothing() {
		m_App = open(7);
		// the store's names and prices, cheapest first, the store's app name cut off the titles
		assertTrue(m_App.text(), m_App.text().contains("500 Coins \nA handful of coins for a few songs\n$0.99\n1200 Coins \nCoins for an album or two\n$1.99\n3000 Coins"));
		// the billing stand-in answers unpaid: the store's cancel, and no coins
		int l_i_Coins = Common.g_i_coins_spend;
		m_App.tap("500 Coins");
		assertEquals("BILLING RESPONSE RESULT: Canceled.", ShadowToast.getTextOfLatestToast());
		assertEquals(l_i_Coins, Common.g_i_coins_spend);
	}

	@Test
	public void adColonyRewardAddsCoins() {
		m_App = open(7);
		// Coins left for Settings and opened again: the video pays once all the same
		menu(menu(m_App, 9), 7);
		int l_i_Coins = Common.g_i_coins_spend;
		m_App.tap("id:But08");
		assertEquals(l_i_Coins + 25, Common.g_i_coins_spend);
	}

	/** Get Coins opens Check-in once the location it asks for, the fine one alone, is allowed. */
	@Test
	public void getCoinsOpensCheckInWithTheLocationItAsksFor() {
		m_App = open(7);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		m_App.tap("id:But07");
		assertEquals(4, (int) Common.iCurrentActivity.peek());
	}

	/** Without Play services the user closes Google's notice and searches places by name. */
	private void search(String a_ST_Name) {
		m_App = open(5);
		m_App.tap("OK");
		((SearchView) m_App.find("id:search")).setQuery(a_ST_Name, true);
		m_App.settle(AppRunner.STEP);
	}

	@Test
	public void checkInNearAPlaceOnceADay() {
		search("Bean");
		int l_i_Coins = Common.g_i_coins_spend;
		m_App.tap("Bruin Bean Cafe").tap("Check-in");
		assertEquals(l_i_Coins + 50, Common.g_i_coins_spend);
		m_App.tap("Bruin Bean Cafe");
		assertTrue(m_App.text(), m_App.text().contains(RuntimeEnvironment.getApplication().getString(R.string.checkin_tomorrow)));
		m_App.tap("OK");
		assertEquals(l_i_Coins + 50, Common.g_i_coins_spend);
	}

	@Test
	public void tooFarPlaceOffersDirections() {
		search("Books");
		int l_i_Coins = Common.g_i_coins_spend;
		m_App.tap("Westwood Books").tap(RuntimeEnvironment.getApplication().getString(R.string.directions));
		assertEquals(18, (int) Common.iCurrentActivity.peek());
		assertEquals(l_i_Coins, Common.g_i_coins_spend);
	}

	/** The route screen, opened with a place's position as its extras say, draws the driving route to it. */
	@Test
	public void routeScreenDrawsTheRouteToAPlace() {
		search("Gym");
		Intent l_I_Route = new Intent(m_App.m_Activity, Directions.class).putExtra("endLatitude", "34.0710").putExtra("endLongitude", "-118.4460");
		Directions l_A_Route = Robolectric.buildActivity(Directions.class, l_I_Route).setup().get();
		m_App.settle(AppRunner.STEP);
		assertEquals(1, l_A_Route.map.getPolylines().size());
		assertEquals(2, l_A_Route.map.getMarkers().size());
	}
}
