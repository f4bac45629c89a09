// Stand-in for the app's in-app billing library (utils.purchase): one completed purchase, its product
// id, order id and purchase token, and the purchase data the app sends its server to verify.
package com.quaranix.trebel.utils.purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionDetails {

	public static class PurchaseInfo {

		public final String responseData;
		// No store signs the stand-in's purchases.
		public final String signature = "";

		PurchaseInfo(String a_ST_ResponseData) {
			responseData = a_ST_ResponseData;
		}
	}

	public final String productId;
	public final String orderId;
	public final String purchaseToken;
	public final PurchaseInfo purchaseInfo;

	TransactionDetails(String a_ST_ProductId, String a_ST_OrderId, String a_ST_PurchaseToken, String a_ST_PackageName) {
		productId = a_ST_ProductId;
		orderId = a_ST_OrderId;
		purchaseToken = a_ST_PurchaseToken;
		JSONObject l_JO_Data = new JSONObject();
		try {
			l_JO_Data.put("orderId", a_ST_OrderId).put("packageName", a_ST_PackageName).put("productId", a_ST_ProductId)
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0).put("purchaseToken", a_ST_PurchaseToken);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		purchaseInfo = new PurchaseInfo(l_JO_Data.toString());
	}
}
