package com.quaranix.trebel.utils.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quaranix.trebel.Activity_Purchase;
import com.quaranix.trebel.AppRunner;
import com.quaranix.trebel.CoinsTest;
import com.quaranix.trebel.utils.player.Utils.Common;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaidPurchaseTest {

	@After
	public void unpaid() {
		BillingProcessor.setPaidForTests(false);
	}

	/** The store's sale, as it reaches the service: the app's purchase of an owned pack reports this one. */
	private static void sell(AppRunner a_App, String a_ST_Pack) {
		new BillingProcessor(a_App.m_Activity, "", new BillingProcessor.IBillingHandler() {
			public void onProductPurchased(String a_ST_ProductId, TransactionDetails a_TD_Details) {
				AppRunner.g_Server.recordOrder(a_TD_Details.orderId, a_ST_ProductId);
			}

			public void onPurchaseHistoryRestored() {
			}

			public void onBillingError(int a_i_ErrorCode, Throwable a_T_Error) {
			}

			public void onBillingInitialized() {
			}
		}).purchase(a_App.m_Activity, a_ST_Pack);
	}

	/** A pack the store sold and recorded with the service is verified and credited once. */
	@Test
	public void paidPackIsVerifiedAndCredited() {
		AppRunner l_App = CoinsTest.open(7);
		BillingProcessor.setPaidForTests(true);
		sell(l_App, "coins_1200");
		int l_i_Coins = Common.g_i_coins_spend;
		l_App.tap("1200 Coins");
		assertTrue(l_App.text(), l_App.text().contains("Thank you, you just purchased 1200 coins."));
		assertEquals(l_i_Coins + 1200, Common.g_i_coins_spend);
		// consumed once credited
		assertTrue(Activity_Purchase.bp.listOwnedProducts().isEmpty());
	}

	/** A pack the store still holds when the screen opens is verified once, and the packs stay listed. */
	@Test
	public void ownedPackIsVerifiedOnceOnOpening() {
		AppRunner l_App = CoinsTest.open(7);
		BillingProcessor.setPaidForTests(true);
		sell(l_App, "coins_500");
		int l_i_Coins = Common.g_i_coins_spend;
		// Get Coins opened again from the menu, after Invite
		CoinsTest.menu(CoinsTest.menu(l_App, 6), 7);
		assertTrue(l_App.text(), l_App.text().contains("Thank you, you just purchased 500 coins."));
		l_App.tap("OK");
		assertEquals(l_i_Coins + 500, Common.g_i_coins_spend);
		assertTrue(l_App.text(), l_App.text().contains("500 Coins \nA handful of coins for a few songs\n$0.99\n1200 Coins "));
	}
}
