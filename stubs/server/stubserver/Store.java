// Part of the stand-in server: coin products, purchase verification and promo codes from store.json.
// A purchase is verified only when store.json records its order id; the billing stand-in sells nothing,
// so nothing is credited unless a test adds an order there. Each order and each promo code pays a user once.
package stubserver;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Req;

class Store {

	private final JSONObject m_JO;

	Store(StubServer a_S) {
		m_JO = a_S.m_JO_Store;
		a_S.route(StubServer.SVC + "/2\\.0/product/identifiers", a_R -> {
			if (Accounts.byKey(a_R) == null)
				return Accounts.notLoggedIn();
			JSONArray l_JA = new JSONArray();
			for (int i = 0; i < m_JO.getJSONArray("products").length(); i++)
				l_JA.put(m_JO.getJSONArray("products").getJSONObject(i).getString("id"));
			return StubServer.ok(new JSONObject().put("identifiers", l_JA));
		});
		a_S.route(StubServer.SVC + "/2\\.0/googleplay/purchase/verification", this::verify);
		a_S.route(StubServer.SVC + "/3\\.0/add/promo-code", this::promoCode);
	}

	/** "signedData" is the store's purchase record; its order must be one store.json records and not yet paid. */
	private Object verify(Req a_R) throws Exception {
		JSONObject l_JO_Me = Accounts.byKey(a_R), l_JO_Data;
		if (l_JO_Me == null)
			return Accounts.notLoggedIn();
		try {
			l_JO_Data = new JSONObject(a_R.p("signedData"));
		} catch (Exception e) {
			l_JO_Data = new JSONObject();
		}
		JSONArray l_JA = m_JO.getJSONArray("orders");
		for (int i = 0; i < l_JA.length(); i++) {
			JSONObject l_JO = l_JA.getJSONObject(i);
			if (!l_JO.optString("orderId").equals(l_JO_Data.optString("orderId", null)) || !l_JO.optString("productId").equals(l_JO_Data.optString("productId")))
				continue;
			int l_i_Coins = 0;
			for (int j = 0; j < m_JO.getJSONArray("products").length(); j++)
				if (m_JO.getJSONArray("products").getJSONObject(j).getString("id").equals(l_JO.getString("productId")))
					l_i_Coins = m_JO.getJSONArray("products").getJSONObject(j).getInt("coins");
			boolean l_b_New = !l_JO.optBoolean("paid");
			if (l_b_New) {
				l_JO.put("paid", true);
				l_JO_Me.put("coins", l_JO_Me.optInt("coins") + l_i_Coins);
			}
			return StubServer.ok(new JSONObject().put("verified", "1").put("purchased", l_b_New ? "1" : "0").put("coins", "" + (l_b_New ? l_i_Coins : 0)));
		}
		return StubServer.ok(new JSONObject().put("verified", "0").put("purchased", "0").put("coins", "0"));
	}

	/** POST "code": a code of store.json adds its coins once per user; the answer is {"coins", "message"}. */
	private Object promoCode(Req a_R) throws Exception {
		JSONObject l_JO_Me = Accounts.byKey(a_R);
		String l_ST_Code = a_R.p("code").toUpperCase(Locale.US);
		int l_i_Coins = m_JO.getJSONObject("promoCodes").optInt(l_ST_Code);
		if (l_JO_Me == null || l_i_Coins == 0)
			return new JSONObject().put("coins", 0).put("message", l_JO_Me == null ? "Please log in again." : "\"" + a_R.p("code") + "\" is not a promo code.");
		if (l_JO_Me.optJSONArray("promoCodes") == null)
			l_JO_Me.put("promoCodes", new JSONArray());
		if (StubServer.has(l_JO_Me.getJSONArray("promoCodes"), l_ST_Code))
			return new JSONObject().put("coins", 0).put("message", "You have already used the code " + l_ST_Code + ".");
		l_JO_Me.getJSONArray("promoCodes").put(l_ST_Code);
		l_JO_Me.put("coins", l_JO_Me.optInt("coins") + l_i_Coins);
		return new JSONObject().put("coins", l_i_Coins).put("message", "The code " + l_ST_Code + " gave you " + l_i_Coins + " coins.");
	}
}
