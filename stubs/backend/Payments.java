// Stand-in back end: wallet payments confirmed with the wallet password.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Payments {

	/** The signed-in user of a payment whose wallet password is his, or a refusal. */
	static JSONObject payer(Backend b, Backend.Request r) throws Exception {
		JSONObject user = Account.signedIn(b, r);
		if (!user.getString("password").equals(b.plain(r.input.optString("walletpassword")))) {
			throw new Backend.Failed("1", "Incorrect wallet password");
		}
		return user;
	}

	/** The user's wallet whose field key holds value; with no value, the first. */
	static JSONObject wallet(JSONObject user, String key, String value) throws Exception {
		JSONArray a = user.getJSONArray("walletaccounts");
		for (int i = 0; i < a.length(); i++) {
			if (value.isEmpty() || value.equals(a.getJSONObject(i).getString(key))) {
				return a.getJSONObject(i);
			}
		}
		throw new Backend.Failed("1", "Wallet not found");
	}

	/** Debits (or credits) the wallet by amount and records the transaction in the state. */
	public static JSONObject book(Backend b, JSONObject user, JSONObject w, boolean debit, String amount, String currency, String trackid,
			String service, String serviceName) throws Exception {
		BigDecimal sum = new BigDecimal(amount.replace(",", "")), balance = new BigDecimal(w.getString("balance"));
		if (debit && balance.compareTo(sum) < 0) {
			throw new Backend.Failed("2", "Insufficient balance");
		}
		w.put("balance", (debit ? balance.subtract(sum) : balance.add(sum)).toPlainString());
		JSONArray all = b.list("Transactions");
		int n = all.length() + 1;
		JSONObject t = new JSONObject().put("Userid", user.getString("userid")).put("Mobile", user.getString("mobile"))
				.put("Email", user.getString("email")).put("walletCode", w.getString("walletCode"))
				.put("AccountNumber", w.getString("accountnumber")).put("TransactionRef", "TR" + n).put("PaymentRef", "PR" + n)
				.put("TrackID", trackid).put("Amount", amount).put("Currency", currency).put("TransactionAmount", amount)
				.put("TransactionCurrency", currency).put("TransactionDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("TransactionType", debit ? "DEBIT" : "CREDIT").put("TransactionStatus", "SUCCESS").put("PaymentStatus", "SUCCESS")
				.put("PaymentService", service).put("PaymentServiceName", serviceName).put("Balance", w.getString("balance"));
		// The same record in the user's history (GetUserTransactions), paid through the wallet unless the caller says otherwise.
		t.put("Useridentifier", user.getString("userid")).put("MobileNumber", user.getString("mobile")).put("Isrepeat", "false")
				.put("Orderreference", "").put("PaymentChannelCode", w.getString("walletCode")).put("PaymentChannelName", w.getString("walletName"))
				.put("PaymentAmount", amount).put("ProcessDate", t.get("TransactionDate")).put("Quantity", "1").put("ServiceAmount", amount)
				.put("ServiceCode", service).put("ServiceCurrency", currency).put("ServiceName", serviceName).put("ServiceRef", t.get("TransactionRef"))
				.put("Trackid", trackid).put("Translations", "[]");
		all.put(t);
		return t;
	}

	/** A transaction as the app reads it: account number and balance sealed. */
	static JSONObject sealed(Backend b, JSONObject t) throws Exception {
		return new JSONObject(t.toString()).put("AccountNumber", b.sealed(t.getString("AccountNumber"))).put("Balance",
				b.sealed(t.getString("Balance")));
	}

	static void register(final Backend b) {
		// WalletPasswordActivity / FingerPrintActivity: a service paid from the wallet of "walletcode".
		b.endpoints.put("DebitTransaction", r -> {
			JSONObject user = payer(b, r), in = r.input;
			JSONObject t = book(b, user, wallet(user, "walletCode", in.optString("walletcode")), true, in.getString("amount"),
					in.optString("currency"), in.optString("trackid"), in.optString("paymentservice"), in.optString("paymentservicename"));
			t.put("TransactionAmount", in.optString("transactionamount")).put("TransactionCurrency", in.optString("transCurrency"));
			return Backend.ok(sealed(b, t));
		});
		// WalletTransfer's request: from the payer's wallet to the wallet of another user.
		b.endpoints.put("TransferFunds", r -> {
			JSONObject user = payer(b, r), in = r.input;
			if (b.find("Users", "userid", in.optString("transferuserid")).isEmpty()) {
				throw new Backend.Failed("1", "Receiver not found");
			}
			JSONObject to = b.find("Users", "userid", in.optString("transferuserid")).get(0);
			JSONObject into = wallet(to, "accountnumber", in.optString("transferaccountnumber"));
			String amount = in.getString("amount"), currency = in.optString("currency"), trackid = in.optString("trackid");
			JSONObject t = book(b, user, wallet(user, "walletCode", in.optString("walletcode")), true, amount, currency, trackid,
					"WalletTransfer", "Wallet transfer");
			book(b, to, into, false, amount, currency, trackid, "WalletTransfer", "Wallet transfer");
			return Backend.ok(sealed(b, t));
		});
		// A QR payment: to the merchant whose user id the QR data names ("merchantuserid").
		b.endpoints.put("PayQR", r -> {
			JSONObject user = payer(b, r), in = r.input;
			String id = in.getJSONObject("QR").optString("merchantuserid");
			if (b.find("Users", "userid", id).isEmpty()) {
				throw new Backend.Failed("1", "Merchant not found");
			}
			JSONObject merchant = b.find("Users", "userid", id).get(0);
			String amount = in.getString("amount"), currency = in.optString("currency"), trackid = in.optString("trackid");
			JSONObject t = book(b, user, wallet(user, "walletCode", in.optString("walletcode")), true, amount, currency, trackid, "PayQR",
					merchant.getString("fullname"));
			book(b, merchant, wallet(merchant, "walletCode", ""), false, amount, currency, trackid, "PayQR", user.getString("fullname"));
			JSONObject details = new JSONObject().put("Name", merchant.getString("fullname")).put("Orderreference", t.getString("PaymentRef"));
			return Backend.ok(new JSONObject().put("merchantDetails", details)
					.put("transactionDetails", new JSONObject().put("Mobile", user.getString("mobile")).put("Amount", amount)));
		});
	}
}
