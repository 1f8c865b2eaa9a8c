// Stand-in back end: the signed-in user's shipping addresses.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class Addresses {

	/** The user's address of the request's "addressid", or a refusal. */
	static JSONObject address(Backend b, JSONObject user, String id) {
		for (JSONObject a : b.find("Addresses", "userid", user.optString("userid"))) {
			if (a.optString("addressid").equals(id)) {
				return a;
			}
		}
		throw new Backend.Failed("1", "Address not found");
	}

	/** Stores the sent fields into a; a new default address (or the user's first) makes the others not default. */
	static void fill(Backend b, JSONObject user, JSONObject a, JSONObject in) throws Exception {
		for (String k : new String[] {"alias", "addressfield1", "addressfield2", "country", "pincode", "city", "isdefault"}) {
			a.put(k, in.optString(k));
		}
		List<JSONObject> all = b.find("Addresses", "userid", user.getString("userid"));
		if (all.size() == 1) {
			a.put("isdefault", "true");
		}
		if (a.getString("isdefault").equalsIgnoreCase("true")) {
			for (JSONObject other : all) {
				other.put("isdefault", other == a ? "true" : "false");
			}
		}
	}

	static void register(final Backend b) {
		b.endpoints.put("GetAddress", r -> {
			List<JSONObject> all = b.find("Addresses", "userid", Account.signedIn(b, r).getString("userid"));
			return Backend.ok(new JSONObject().put("address", new JSONArray(all)));
		});
		b.endpoints.put("SaveAddress", r -> {
			JSONObject user = Account.signedIn(b, r);
			JSONArray all = b.state.getJSONArray("Addresses");
			int id = 0;
			for (int i = 0; i < all.length(); i++) {
				id = Math.max(id, all.getJSONObject(i).getInt("addressid"));
			}
			JSONObject a = new JSONObject().put("userid", user.getString("userid")).put("addressid", String.valueOf(id + 1));
			all.put(a);
			fill(b, user, a, r.input.getJSONObject("address"));
			return Backend.ok(a);
		});
		b.endpoints.put("ModifyAddress", r -> {
			JSONObject user = Account.signedIn(b, r), in = r.input.getJSONObject("address");
			JSONObject a = address(b, user, in.optString("addressid"));
			if (a.getString("isdefault").equalsIgnoreCase("true") && !in.optString("isdefault").equalsIgnoreCase("true")) {
				throw new Backend.Failed("1", "One address should be the default");
			}
			fill(b, user, a, in);
			return Backend.ok(a);
		});
		b.endpoints.put("RemoveAddress", r -> {
			JSONObject a = address(b, Account.signedIn(b, r), r.input.optString("addressid"));
			if (a.getString("isdefault").equalsIgnoreCase("true")) {
				throw new Backend.Failed("1", "The default address can't be removed");
			}
			Orders.remove(b, "Addresses", a);
			return Backend.ok(null);
		});
	}
}
