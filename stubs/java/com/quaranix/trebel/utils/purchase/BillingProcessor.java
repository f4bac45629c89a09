// Stand-in for the app's in-app billing library (utils.purchase.BillingProcessor) over a store that
// cannot be had here: it lists the products it is asked for from a store listing of its own
// (stubs/data/billing.json, in the folder of the system property trebel.stubdata if set: each product
// id's title, description, price and price in micros, as the store's console holds them), owns nothing
// and answers every purchase unpaid, reporting it to the handler as cancelled by the user
// (BILLING_RESPONSE_RESULT_USER_CANCELED). Only a test may make purchases go through, with
// setPaidForTests. Results come on the main thread, as the store's do after its own screen.
package com.quaranix.trebel.utils.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingProcessor {

	public interface IBillingHandler {
		void onProductPurchased(String a_ST_ProductId, TransactionDetails a_TD_Details);

		void onPurchaseHistoryRestored();

		void onBillingError(int a_i_ErrorCode, Throwable a_T_Error);

		void onBillingInitialized();
	}

	static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private static boolean g_b_Paid;
	private static int g_i_OrderCount;
	// What the store holds as bought and not yet consumed, across processors as the store keeps it.
	private static final Map<String, TransactionDetails> g_M_Owned = new LinkedHashMap<String, TransactionDetails>();

	private final Handler m_H_Handler = new Handler(Looper.getMainLooper());
	private final String m_ST_PackageName;
	private final IBillingHandler m_IBH_Handler;
	private boolean m_b_Released;

	public BillingProcessor(Context a_CNT_Context, String a_ST_LicenseKey, IBillingHandler a_IBH_Handler) {
		m_ST_PackageName = a_CNT_Context.getPackageName();
		m_IBH_Handler = a_IBH_Handler;
		post(new Runnable() {
			@Override
			public void run() {
				m_IBH_Handler.onBillingInitialized();
			}
		});
	}

	// Test-only: makes purchases go through (true) or answer unpaid again (false); the store starts empty.
	static void setPaidForTests(boolean a_b_Paid) {
		g_b_Paid = a_b_Paid;
		g_M_Owned.clear();
	}

	// A product the listing does not hold is left out, as the store's answer leaves it.
	public ArrayList<HashMap<String, String>> getItems(ArrayList<String> a_L_ProductIds) {
		ArrayList<HashMap<String, String>> l_L_Items = new ArrayList<HashMap<String, String>>();
		JSONObject l_JO_Listing;
		try {
			l_JO_Listing = new JSONObject(new String(Files.readAllBytes(new File(System.getProperty("trebel.stubdata", "stubs/data"), "billing.json").toPath()), "UTF-8"));
		} catch (Exception e) {
			return l_L_Items;
		}
		for (String l_ST_ProductId : a_L_ProductIds) {
			JSONObject l_JO_Product = l_JO_Listing.optJSONObject(l_ST_ProductId);
			if (l_JO_Product == null)
				continue;
			HashMap<String, String> l_M_Item = new HashMap<String, String>();
			l_M_Item.put("productId", l_ST_ProductId);
			for (String l_ST_Key : new String[] { "title", "description", "price", "price_amount_micros" })
				l_M_Item.put(l_ST_Key, l_JO_Product.optString(l_ST_Key));
			l_L_Items.add(l_M_Item);
		}
		return l_L_Items;
	}

	public void purchase(Activity a_A_Activity, final String a_ST_ProductId) {
		post(new Runnable() {
			@Override
			public void run() {
				if (!g_b_Paid) {
					m_IBH_Handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
					return;
				}
				// A product already owned is reported bought again with its first purchase.
				TransactionDetails l_TD_Details = g_M_Owned.get(a_ST_ProductId);
				if (l_TD_Details == null) {
					l_TD_Details = new TransactionDetails(a_ST_ProductId, "order-" + ++g_i_OrderCount, UUID.randomUUID().toString(), m_ST_PackageName);
					g_M_Owned.put(a_ST_ProductId, l_TD_Details);
				}
				m_IBH_Handler.onProductPurchased(a_ST_ProductId, l_TD_Details);
			}
		});
	}

	public boolean isPurchased(String a_ST_ProductId) {
		return g_M_Owned.containsKey(a_ST_ProductId);
	}

	public TransactionDetails getPurchaseTransactionDetails(String a_ST_ProductId) {
		return g_M_Owned.get(a_ST_ProductId);
	}

	public List<String> listOwnedProducts() {
		return new ArrayList<String>(g_M_Owned.keySet());
	}

	public boolean consumePurchase(String a_ST_ProductId) {
		return g_M_Owned.remove(a_ST_ProductId) != null;
	}

	// A released processor tells its handler nothing more.
	public void release() {
		m_b_Released = true;
		m_H_Handler.removeCallbacksAndMessages(null);
	}

	private void post(final Runnable a_R_Task) {
		m_H_Handler.post(new Runnable() {
			@Override
			public void run() {
				if (!m_b_Released)
					a_R_Task.run();
			}
		});
	}
}
