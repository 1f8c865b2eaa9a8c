// Stand-in back end: customers' loyalty cards: list, add, edit and delete.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class LoyaltyCards {

	/** The customer a call names by user id and mobile number, or null. */
	static JSONObject customer(Backend b, JSONObject in) {
		JSONObject user = Account.user(b, in.optString("mobilenumber"));
		return user != null && user.optString("userid").equals(in.optString("customerid")) ? user : null;
	}

	static JSONObject failed(String message) throws Exception {
		return new JSONObject().put("Status", "0").put("Message", message);
	}

	/** Fills a card from the request: the holder, number and expiry, and the company, known by name or new. */
	static JSONObject fill(Backend b, JSONObject card, JSONObject in) throws Exception {
		List<JSONObject> known = b.find("LoyaltyCompanies", "CompanyName", in.optString("companyname").trim());
		JSONObject company = known.isEmpty() ? new JSONObject().put("CompanyID", "0").put("CompanyName", in.optString("companyname"))
				.put("CompanyNameAR", in.optString("companyname")).put("Images", new JSONObject().put("ImageURL1", "loyalty/card.png")) : known.get(0);
		for (String k : new String[] {"CompanyID", "CompanyName", "CompanyNameAR", "Images"}) {
			card.put(k, company.get(k));
		}
		return card.put("CardName", in.optString("cardname")).put("CardLastName", in.optString("cardlastname")).put("CardNumber", in.optString("cardnumber"))
				.put("ExpiryMonth", in.optString("expirymonth")).put("ExpiryYear", in.optString("expiryyear"));
	}

	/** The index of the customer's card cardid in the stored cards, or -1. */
	static int find(JSONArray cards, JSONObject user, String cardid) {
		for (int i = 0; i < cards.length(); i++) {
			JSONObject c = cards.optJSONObject(i);
			if (c.optString("CardID").equals(cardid) && c.optString("CustomerID").equals(user.optString("userid"))) {
				return i;
			}
		}
		return -1;
	}

	/** Edits or deletes the customer's card cardid. */
	static JSONObject change(Backend b, JSONObject in, boolean delete) throws Exception {
		JSONObject user = customer(b, in);
		JSONArray cards = b.state.getJSONArray("LoyaltyCards");
		int i = user == null ? -1 : find(cards, user, in.optString("cardid"));
		if (i < 0) {
			return failed("Card not found");
		}
		if (delete) {
			cards.remove(i);
		} else {
			fill(b, cards.getJSONObject(i), in);
		}
		return new JSONObject().put("Status", "1");
	}

	static void register(final Backend b) {
		b.endpoints.put("GetNewLoyaltyCards", r -> {
			JSONObject user = customer(b, r.input);
			if (user == null) {
				return failed("Customer not found");
			}
			return new JSONObject().put("Status", "1").put("LoyaltyCards", new JSONArray(b.find("LoyaltyCards", "CustomerID", user.getString("userid"))));
		});
		b.endpoints.put("AddNewLoyaltyCard", r -> {
			JSONObject user = customer(b, r.input);
			List<JSONObject> type = b.find("LoyaltyCardTypes", "CardTypeID", r.input.optString("cardtypeid"));
			if (user == null || type.isEmpty()) {
				return failed(user == null ? "Customer not found" : "Card type not found");
			}
			JSONArray cards = b.state.getJSONArray("LoyaltyCards");
			int id = 0;
			for (int i = 0; i < cards.length(); i++) {
				id = Math.max(id, Integer.parseInt(cards.getJSONObject(i).getString("CardID")));
			}
			JSONObject card = new JSONObject().put("CardID", String.valueOf(id + 1)).put("CustomerID", user.getString("userid"));
			for (String k : new String[] {"CardTypeID", "cardTypeCode", "CardTypeName"}) {
				card.put(k, type.get(0).get(k));
			}
			cards.put(fill(b, card, r.input));
			return new JSONObject().put("Status", "1").put("CardID", card.get("CardID"));
		});
		b.endpoints.put("EditNewLoyaltyCard", r -> change(b, r.input, false));
		b.endpoints.put("DeleteNewLoyaltyCard", r -> change(b, r.input, true));
	}
}
