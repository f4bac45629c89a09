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

	/** A pack the store sold and recorded with the service is verified and credited once. */
	@Test
	public void paidPackIsVerifiedAndCredited() {
		AppRunner l_App = CoinsTest.open(7);
		BillingProcessor.setPaidForTests(true);
		// the store's sale, as it reaches the service: the app's purchase of an owned pack reports this one
		new BillingProcessor(l_App.m_Activity, "", new BillingProcessor.IBillingHandler() {
			public void onProductPurchased(String a_ST_ProductId, TransactionDetails a_TD_Details) {
				AppRunner.g_Server.recordOrder(a_TD_Details.orderId, a_ST_ProductId);
			}

			public void onPurchaseHistoryRestored() {
			}

			public void onBillingError(int a_i_ErrorCode, Throwable a_T_Error) {
			}

			public void onBillingInitialized() {
			}
		}).purchase(l_App.m_Activity, "coins_1200");
		int l_i_Coins = Common.g_i_coins_spend;
		l_App.tap("coins_1200");
		assertTrue(l_App.text(), l_App.text().contains("Thank you, you just purchased 1200 coins."));
		assertEquals(l_i_Coins + 1200, Common.g_i_coins_spend);
		// consumed once credited
		assertTrue(Activity_Purchase.bp.listOwnedProducts().isEmpty());
	}
}
