// Stand-in back end: the merchants store: merchants by country and category, their items, and customers' item requests.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class Merchants {

	/** A merchant as the lists read it: with its category's name and code and the number of its items. */
	static JSONObject merchant(Backend b, JSONObject m) throws Exception {
		JSONObject c = b.find("MerchantCategories", "CategoryID", m.getString("CategoryID")).get(0);
		return new JSONObject(m.toString()).put("CategoryName", c.getString("CategoryName")).put("CategoryCode", c.getString("CategoryCode"))
				.put("MerchantItemCount", String.valueOf(b.find("MerchantItems", "MerchantID", m.getString("MerchantID")).size()));
	}

	/** The merchants of a country; category "0" is every category. */
	static JSONArray merchants(Backend b, String country, String category) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject m : b.find("Merchants", "CountryCode", country)) {
			if (category.equals("0") || category.equals(m.getString("CategoryID"))) {
				out.put(merchant(b, m));
			}
		}
		return out;
	}

	/** A list as the store's tabs read it: status.statuscode "0", and the list beside the status. */
	static JSONObject listed(String name, JSONArray list) throws Exception {
		return Backend.reply("0", "SUCCESS", null).put(name, list);
	}

	static void register(final Backend b) {
		b.endpoints.put("GetMerchants", r -> listed("Merchants", merchants(b, r.input.optString("countrycode"), r.input.optString("categoryID", "0"))));
		b.endpoints.put("GetCategories", r -> {
			JSONArray out = new JSONArray();
			JSONArray all = b.state.getJSONArray("MerchantCategories");
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = new JSONObject(all.getJSONObject(i).toString());
				out.put(c.put("Merchants", merchants(b, r.input.optString("countrycode"), c.getString("CategoryID"))));
			}
			return listed("Categories", out);
		});
		b.endpoints.put("GetItemsByMerchant", r -> {
			List<JSONObject> m = b.find("Merchants", "MerchantID", r.input.optString("merchantID"));
			if (m.isEmpty()) {
				return new JSONObject().put("Status", "0").put("Message", "Merchant not found");
			}
			JSONObject c = b.find("MerchantCategories", "CategoryID", m.get(0).getString("CategoryID")).get(0);
			JSONArray out = new JSONArray();
			for (JSONObject item : b.find("MerchantItems", "MerchantID", m.get(0).getString("MerchantID"))) {
				out.put(new JSONObject(item.toString()).put("ItemConvertedAmount", item.getString("ItemAmount")).put("CategoryID", c.getString("CategoryID"))
						.put("CategoryName", c.getString("CategoryName")).put("CategoryCode", c.getString("CategoryCode")));
			}
			return new JSONObject().put("Status", "1").put("MerchantItems", out);
		});
		// A customer asks a merchant for an item in stock; the request is kept for the merchant.
		b.endpoints.put("RequestCustomerItem", r -> {
			JSONObject in = r.input, request = new JSONObject().put("Status", "0");
			List<JSONObject> items = b.find("MerchantItems", "ItemID", in.optString("itemid"));
			JSONObject user = Account.user(b, in.optString("mobileno"));
			if (user == null || !user.getString("userid").equals(in.optString("customerid"))) {
				request.put("Message", "Customer not found");
			} else if (items.isEmpty() || !items.get(0).getString("MerchantID").equals(in.optString("merchantid"))) {
				request.put("Message", "Item not found");
			} else if (!items.get(0).getString("ItemStatus").matches("Available|In Stock")) {
				request.put("Message", "Item out of stock");
			} else {
				JSONArray all = b.state.getJSONArray("CustomerItemRequests");
				request.put("Status", "1").put("RequestID", String.valueOf(all.length() + 1)).put("CustomerID", user.getString("userid"))
						.put("MobileNo", user.getString("mobile")).put("MerchantID", in.getString("merchantid")).put("ItemID", in.getString("itemid"));
				all.put(request);
			}
			return new JSONObject().put("Status", "1").put("CustomerRequest", request);
		});
	}
}
