// Stand-in back end: wallet histories, transfers between wallets and adding funds to a wallet by card.
package backend;

import com.op.android.activities.OPActivity;
import com.op.android.card.OPPayData;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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

	/** The signed-in user whose wallet password the call carries (as "password"). */
	static JSONObject owner(Backend b, Backend.Request r) throws Exception {
		JSONObject user = Account.signedIn(b, r);
		if (!user.getString("password").equals(b.plain(r.input.optString("password")))) {
			throw new Backend.Failed("1", "Incorrect wallet password");
		}
		return user;
	}

	/** Answers a page the app opens with the text make returns. */
	static void page(HttpExchange ex, Callable<String> make) throws IOException {
		int code = 200;
		byte[] out;
		try {
			out = make.call().getBytes(StandardCharsets.UTF_8);
		} catch (Exception e) {
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** The link of a card SDK channel (AddFundPaymentActivity): the card brands the SDK may take, from the channel's "CardBrands". */
	static String cards(Backend b, HttpExchange ex) throws Exception {
		String code = ex.getRequestURI().getPath().substring("/cardsdk/".length());
		JSONObject c = Services.first(b, "PaymentChannels", "PaymentChannelCode", code);
		JSONArray brands = new JSONArray();
		for (int i = 0; c != null && i < c.getJSONArray("CardBrands").length(); i++) {
			brands.put(new JSONObject().put("PaymentChannel", c.getJSONArray("CardBrands").getString(i)));
		}
		return new JSONObject().put("Status", c == null ? "1" : "0").put("PaymentChannels", brands).toString();
	}

	/**
	 * The card SDK's result as the app reports it (PayFortAfterPaymentURL): a success counts as the gateway's capture of the
	 * track when the card processor confirms it took that amount for that order (OPActivity.charged).
	 */
	static String afterPayment(Backend b, HttpExchange ex) throws Exception {
		JSONObject q = Gateway.query(ex);
		boolean taken = false;
		for (OPPayData p : OPActivity.charged) {
			taken |= p.orderId.equals(q.optString("OrderId")) && Math.round(Services.amount(q.optString("Amount")) * 100) == p.amount;
		}
		Gateway.record(b, new JSONObject().put("isysid", q.optString("OrderId")).put("amount", q.optString("Amount"))
				.put("result", taken && q.optString("Status").equals("SUCCESS") ? "CAPTURED" : "DECLINED"));
		return "OK";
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
			int count = Integer.parseInt(r.input.optString("count", "50"));
			int from = Math.min(all.size(), count * Integer.parseInt(r.input.optString("lastid", "0")));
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
		// AddFundActivity, before the card payment: a KYC on file, current and with the ID's copy, and room in the wallet.
		b.endpoints.put("VerifyCreditTransaction", r -> {
			JSONObject user = owner(b, r), in = r.input, w = Payments.wallet(user, "walletCode", in.optString("WalletCode"));
			if (b.find("Tracks", "Trackid", in.optString("trackid")).isEmpty()) {
				throw new Backend.Failed("1", "Unknown track ID");
			}
			JSONObject kyc = Profile.userKYC(b, user);
			if (kyc == null) {
				throw new Backend.Failed("8520", "Complete your profile to add money to your wallet");
			} else if (Profile.expired(kyc)) {
				throw new Backend.Failed("8507", "Your ID proof has expired: please upload a new copy");
			} else if (kyc.getString("IDProof1ImageURL").isEmpty()) {
				throw new Backend.Failed("8502", "Please upload a copy of your ID to add money");
			}
			BigDecimal after = new BigDecimal(w.getString("balance")).add(new BigDecimal(in.getString("amount").replace(",", "")));
			for (JSONObject limit : b.find("AddFundLimits", "CountryCode", w.getString("countrycode"))) {
				if (after.compareTo(new BigDecimal(limit.getString("MaxBalance"))) > 0) {
					throw new Backend.Failed("8503", "Your wallet holds up to " + limit.getString("MaxBalance") + " " + w.getString("currency")
							+ ": find us to raise the limit");
				}
			}
			return Backend.ok(new JSONObject());
		});
		// AddFundPaymentActivity, after the gateway's capture: credits the wallet with the amount of the paid track, once.
		b.endpoints.put("CreditTransaction", r -> {
			JSONObject user = owner(b, r), in = r.input;
			List<JSONObject> tracks = b.find("Tracks", "Trackid", in.optString("trackid"));
			if (tracks.isEmpty() || !tracks.get(0).getString("Status").equals("NEW") || !Services.paid(b, tracks.get(0), in)
					|| Services.amount(in.optString("amount")) != Services.amount(tracks.get(0).optString("Totalamount"))) {
				throw new Backend.Failed("1", "No payment received for this track ID");
			}
			tracks.get(0).put("Status", "DONE");
			String code = in.optString("WalletCode");
			JSONObject service = Services.first(b, "Services", "ServiceCode", code);
			JSONObject t = Payments.book(b, user, Payments.wallet(user, "walletCode", code), false, in.getString("amount"), in.optString("currency"),
					in.getString("trackid"), code, service == null ? "Add funds" : service.getString("ServiceName"));
			t.put("PaymentChannelCode", in.optString("paymentservice")).put("PaymentChannelName", in.optString("paymentservicename"))
					.put("PaymentAmount", in.optString("transactionamount")).put("TransactionAmount", in.optString("transactionamount"))
					.put("TransactionCurrency", in.optString("transCurrency"));
			return Backend.ok(t);
		});
	}
}
