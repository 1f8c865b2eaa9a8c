// Stand-in back end: the calls the app makes when it starts (secret key, update check).
package backend;

import org.json.JSONObject;

class Start {

	static void register(final Backend b) {
		// The key service checks the app's credentials and hands out the secret that signs every later call.
		b.endpoints.put("GetSecretKey", r -> {
			if (!b.gs.USERNAME.equals(r.input.optString("appusername")) || !b.gs.PASSWORD.equals(r.input.optString("apppassword"))) {
				return Backend.status("FAILED", new JSONObject());
			}
			return Backend.status("SUCCESS", new JSONObject().put("securekey", b.wrappedSecret()).put("appid", b.gs.WAPPID));
		});
		// Countries, complaint types, update info and the customer's pending orders.
		b.endpoints.put("CheckForUpdates", r -> {
			int orders = 0;
			for (JSONObject o : b.find("Orders", "CustomerID", r.input.optString("customerID"))) {
				if (!o.optString("OrderStatus").equalsIgnoreCase("Paid")) {
					orders++;
				}
			}
			JSONObject update = new JSONObject().put("Countries", b.state.getJSONArray("Countries"))
					.put("ComplaintTypes", b.state.getJSONArray("ComplaintTypes")).put("Update", b.state.getJSONObject("Update"))
					.put("Orders", new JSONObject().put("OrdersCount", String.valueOf(orders)));
			return new JSONObject().put("StatusInfo", new JSONObject().put("Status", "1")).put("CheckForUpdates", update);
		});
	}
}
