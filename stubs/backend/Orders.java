// Stand-in back end: merchants' orders to customers, paid by link, by QR or from the orders list.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class Orders {

	/** The order of reference ref whose customer is the user, or a refusal. */
	static JSONObject order(Backend b, JSONObject user, String ref) {
		for (JSONObject o : b.find("Orders", "OrderReference", ref)) {
			if (o.optString("CustomerID").equals(user.optString("userid"))) {
				return o;
			}
		}
		throw new Backend.Failed("1", "Order not found");
	}

	/** Takes the object o out of the state's array name. */
	static void remove(Backend b, String name, JSONObject o) throws Exception {
		JSONArray all = b.state.getJSONArray(name);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i) == o) {
				all.remove(i);
			}
		}
	}

	static void register(final Backend b) {
		// OrderslistAdaper: an unpaid order deleted by its customer.
		b.endpoints.put("CancelOrder", r -> {
			JSONObject o = order(b, Account.signedIn(b, r), r.input.optString("OrderReference"));
			if (!o.optString("isPaid").equalsIgnoreCase("false")) {
				throw new Backend.Failed("1", "A paid order can't be cancelled");
			}
			remove(b, "Orders", o);
			return Backend.ok(null);
		});
	}
}
