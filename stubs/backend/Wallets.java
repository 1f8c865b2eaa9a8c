// Stand-in back end: wallet histories, transfers between wallets and adding funds to a wallet.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

class Wallets {

	/** A new track ID for a payment. */
	static String trackId(Backend b) throws Exception {
		int n = b.state.optInt("NextTrackID", 1);
		b.state.put("NextTrackID", n + 1);
		return String.format("WT%06d", n);
	}

	/** The receiver of a transfer: the user of the mobile number as typed, or with the payer's dialling code before it. */
	static JSONObject receiver(Backend b, JSONObject payer, String mobile) throws Exception {
		JSONObject to = Account.user(b, mobile);
		if (to == null) {
			String isd = b.find("Countries", "CountryTwoLetterCode", payer.getString("countrycode")).get(0).getString("CountryISDCode");
			to = Account.user(b, isd + mobile);
		}
		if (to == null || to == payer) {
			throw new Backend.Failed("1", "No other wallet user with this mobile number");
		}
		return to;
	}

	static void register(final Backend b) {
		// WalletAccountTransactionActivity: one wallet's transactions, newest first, "count" to a page; lastid is the page number.
		b.endpoints.put("GetTransactionsByWalletCode", r -> {
			JSONObject user = Account.signedIn(b, r);
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject t : b.find("Transactions", "walletCode", r.input.optString("walletcode"))) {
				if (t.optString("Userid").equals(user.getString("userid"))) {
					all.add(0, t);
				}
			}
			int count = Integer.parseInt(r.input.optString("count", "50")), from = Math.min(all.size(), count * Integer.parseInt(r.input.optString("lastid", "0")));
			JSONArray page = new JSONArray();
			for (JSONObject t : all.subList(from, Math.min(from + count, all.size()))) {
				page.put(Payments.sealed(b, t));
			}
			return Backend.ok(new JSONObject().put("transaction", page));
		});
		// WalletTransfer: checks the receiver and the balance, and gives the transfer its track ID.
		b.endpoints.put("VerifyTransfer", r -> {
			JSONObject user = Account.signedIn(b, r), in = r.input;
			JSONObject from = Payments.wallet(user, "walletCode", in.optString("walletcode"));
			JSONObject to = receiver(b, user, in.optString("transfermobile"));
			JSONObject into = Payments.wallet(to, "currency", in.optString("currency"));
			BigDecimal amount = new BigDecimal(in.getString("amount").replace(",", ""));
			if (amount.signum() <= 0) {
				throw new Backend.Failed("1", "Please enter a valid amount");
			}
			if (new BigDecimal(from.getString("balance")).compareTo(amount) < 0) {
				throw new Backend.Failed("2", "Insufficient balance");
			}
			return Backend.ok(new JSONObject().put("trackid", trackId(b)).put("recivername", to.getString("fullname"))
					.put("transfermobile", to.getString("mobile")).put("transferuserid", to.getString("userid"))
					.put("transferaccountnumber", into.getString("accountnumber")).put("transferamount", amount.toPlainString())
					.put("commissionamount", "0").put("aftertransferamount", amount.toPlainString()));
		});
	}
}
