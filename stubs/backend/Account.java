// Stand-in back end: wallet users, their sign-in and the check every signed-in call makes.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class Account {

	/**
	 * A new user, as registration stores it: inactive until the mobile number is verified, with one empty wallet
	 * in the currency of its country (ISO two-letter code), its main wallet (alias "true").
	 */
	public static JSONObject create(Backend b, String mobile, String password, String email, String fullname, String countrycode) throws Exception {
		JSONArray users = b.list("Users");
		String id = String.valueOf(users.length() + 1);
		JSONObject country = b.find("Countries", "CountryTwoLetterCode", countrycode).get(0);
		String currency = country.getString("CurrencyCode");
		JSONObject wallet = new JSONObject().put("userid", id).put("walletID", id).put("walletType", "Wallet").put("walletTypeID", "1")
				.put("walletTypeCountryID", country.getString("CountryID")).put("countrycode", countrycode).put("walletName", currency + " Wallet")
				.put("walletCode", currency + "-W").put("currency", currency).put("accountnumber", String.format("%010d", 1000000000L + Long.parseLong(id)))
				.put("balance", "0").put("alias", "true").put("isactive", "true");
		JSONObject user = new JSONObject().put("userid", id).put("profileid", id).put("mobile", mobile).put("password", password)
				.put("email", email).put("fullname", fullname).put("countrycode", countrycode).put("isemailverified", "false")
				.put("ismobileverified", "false").put("IsWalletAvailable", "true").put("walletaccounts", new JSONArray().put(wallet));
		users.put(user);
		return user;
	}

	/** The user's wallets as the app reads them: account numbers and balances sealed as decryptAccnt reads them. */
	public static JSONArray wallets(Backend b, JSONObject user) throws Exception {
		JSONArray out = new JSONArray(user.getJSONArray("walletaccounts").toString());
		for (int i = 0; i < out.length(); i++) {
			JSONObject w = out.getJSONObject(i);
			w.put("accountnumber", b.sealed(w.getString("accountnumber"))).put("balance", b.sealed(w.getString("balance")));
		}
		return out;
	}

	/** The user of a mobile number (ISD code and number), or null. */
	public static JSONObject user(Backend b, String mobile) {
		return b.find("Users", "mobile", mobile).isEmpty() ? null : b.find("Users", "mobile", mobile).get(0);
	}

	/** The signed-in user of a call: its param block carries the mobile number and the encrypted password. */
	public static JSONObject signedIn(Backend b, Backend.Request r) throws Exception {
		JSONObject user = r.param == null ? null : user(b, r.param.optString("username"));
		if (user == null || !user.getString("password").equals(b.plain(r.param.optString("password")))) {
			throw new Backend.Failed(b.gs.SIGNOUTERRORCODE, "Please sign in again");
		}
		return user;
	}

	/** What the app is told of a user: everything but the password. */
	static JSONObject profile(Backend b, JSONObject user) throws Exception {
		JSONObject p = new JSONObject(user.toString());
		p.remove("password");
		return p.put("walletaccounts", wallets(b, user));
	}

	static void register(final Backend b) {
		b.endpoints.put("Login", r -> {
			JSONObject user = user(b, r.input.optString("username"));
			if (user == null || !user.getString("password").equals(b.plain(r.input.optString("password")))) {
				throw new Backend.Failed("1", "Wrong mobile number or password");
			}
			if (!user.getString("ismobileverified").equals("true")) {
				throw new Backend.Failed(b.gs.INACTIVECODE, "Please activate your account");
			}
			return Backend.ok(profile(b, user));
		});
	}
}
