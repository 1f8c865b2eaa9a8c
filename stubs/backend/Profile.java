// Stand-in back end: profile, KYC and the wallet tabs.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

class Profile {

	/** The KYC fields as the app sends them, and after a colon the name the profile hands them back under. */
	static final String[] KYC = {"firstname", "lastname", "fullname", "gender:Gender", "dob:DOB", "Nationality", "PlaceOfBirth:POB",
			"Address", "IDProof1No", "IDProof2No", "IDProof3No", "Proof1Expiry", "Proof2Expiry", "Proof3Expiry",
			"IDProof1Image1", "IDProof1Image2", "IDProof2Image1", "IDProof2Image2", "IDProof3Image1", "IDProof3Image2"};

	/** Stores the user's KYC: all fields on a first save; on an update only the fields sent filled (the app blanks unchanged ones). */
	static JSONObject saveKYC(JSONObject user, JSONObject in, boolean all) throws Exception {
		JSONObject kyc = user.optJSONObject("kyc");
		if (kyc == null) {
			user.put("kyc", kyc = new JSONObject().put("profileKYCid", user.getString("userid")));
		}
		for (String k : KYC) {
			String[] n = (k + ":" + k).split(":");
			if (all || !in.optString(n[0]).isEmpty()) {
				kyc.put(n[1], in.optString(n[0]));
			}
		}
		// A KYC on file raises a registered user's rating.
		if (user.optString("rating", "1").equals("1")) {
			user.put("rating", "2");
		}
		return Backend.reply("0", "Your details are saved", new JSONObject().put("profileKYCid", kyc.get("profileKYCid")).put("KYCRating", user.optString("rating", "1")));
	}

	/** The user's KYC as the profile hands it out: images as links, and whether each proof has expired. */
	static JSONObject userKYC(Backend b, JSONObject user) throws Exception {
		if (!user.has("kyc")) {
			return null;
		}
		JSONObject out = new JSONObject(user.getJSONObject("kyc").toString()).put("KYCRating", user.optString("rating", "1")).put("walletaccounts", Account.wallets(b, user));
		for (int i = 1; i <= 3; i++) {
			String expiry = out.optString("Proof" + i + "Expiry");
			out.put("isProof" + i + "Expired", String.valueOf(!expiry.isEmpty()
					&& new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(expiry).getTime() + 86400000L <= System.currentTimeMillis()));
			for (int s = 1; s <= 2; s++) {
				boolean has = !out.optString("IDProof" + i + "Image" + s).isEmpty();
				out.remove("IDProof" + i + "Image" + s);
				out.put("IDProof" + i + "ImageURL" + (s == 1 ? "" : "2"), has ? b.gs.ImgPath + "kyc/" + user.get("userid") + "_" + i + s + ".png" : "");
			}
		}
		return out;
	}

	/** Whether a proof of the user's KYC (as userKYC hands it out) has expired. */
	static boolean expired(JSONObject kyc) throws Exception {
		return (kyc.getString("isProof1Expired") + kyc.getString("isProof2Expired") + kyc.getString("isProof3Expired")).contains("true");
	}

	/** Whether all the user's wallets are empty. */
	static boolean empty(JSONObject user) throws Exception {
		JSONArray wallets = user.getJSONArray("walletaccounts");
		for (int i = 0; i < wallets.length(); i++) {
			if (new java.math.BigDecimal(wallets.getJSONObject(i).getString("balance")).signum() != 0) {
				return false;
			}
		}
		return true;
	}

	static void register(final Backend b) {
		b.endpoints.put("getprofileinfo", r -> {
			JSONObject user = Account.signedIn(b, r);
			JSONObject p = Account.profile(b, user).put("appuserid", user.get("userid")).put("status", "Active").put("rating", user.optString("rating", "1"));
			p.remove("kyc");
			List<JSONObject> params = b.find("KYCParameters", "CountryCode", user.getString("countrycode"));
			return Backend.ok(new JSONObject().put("Profile", p).put("IsWalletAvailable", user.get("IsWalletAvailable"))
					.put("KYCParameters", params.isEmpty() ? null : params.get(0)).put("UserKYC", userKYC(b, user)));
		});
		b.endpoints.put("SaveKYC", r -> saveKYC(Account.signedIn(b, r), r.input, true));
		b.endpoints.put("UpadteKYC", r -> saveKYC(Account.signedIn(b, r), r.input, false));
		// The wallets with the features their country allows, and the prompt the app shows after a first registration.
		b.endpoints.put("GetWalletAccounts", r -> {
			JSONObject user = Account.signedIn(b, r);
			JSONArray wallets = Account.wallets(b, user);
			for (int i = 0; i < wallets.length(); i++) {
				JSONObject w = wallets.getJSONObject(i);
				w.put("WalletConfigs", new JSONArray(b.find("WalletConfigs", "wallettypecountriesid", w.getString("walletTypeCountryID"))));
			}
			// The first-use prompt (PopupType 1 with a button: 1 completes the profile, 2 adds money; 2 a notice, 0 none).
			JSONObject kyc = userKYC(b, user);
			String[] prompt = {"0", "1", ""};
			if (kyc == null) {
				prompt = new String[] {"1", "1", "Complete your profile to use your wallet"};
			} else if (expired(kyc)) {
				prompt = new String[] {"2", "1", "Your ID proof has expired: please update your profile"};
			} else if (empty(user)) {
				prompt = new String[] {"1", "2", "Add money to your wallet to start paying"};
			}
			JSONObject popup = new JSONObject().put("PopupType", prompt[0]).put("buttontype", prompt[1]).put("maxamount", "")
					.put("KycMessage", prompt[2]).put("statuscode", "0").put("Translations", "[]");
			return Backend.ok(new JSONObject().put("IsWalletAvailable", user.get("IsWalletAvailable")).put("walletaccounts", wallets).put("AmountsDtOs", popup));
		});
		b.endpoints.put("GetCustomerOrders", r -> {
			List<JSONObject> orders = b.find("Orders", "CustomerID", Account.signedIn(b, r).getString("userid"));
			return Backend.ok(new JSONObject().put("TotalCount", String.valueOf(orders.size())).put("OrderDetails", new JSONArray(orders)));
		});
		// The history as stored, ten to a page; lastid is the page number.
		b.endpoints.put("GetUserTransactions", r -> {
			List<JSONObject> all = b.find("Transactions", "Useridentifier", Account.signedIn(b, r).getString("userid"));
			int from = Math.min(all.size(), 10 * Integer.parseInt(r.input.optString("lastid", "0")));
			return Backend.ok(new JSONObject().put("transactions", new JSONArray(all.subList(from, Math.min(from + 10, all.size())))));
		});
	}
}
