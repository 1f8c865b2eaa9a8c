// Stand-in for the card payment gateway (billing): the hosted page behind a card channel's PaymentChannelLink.
package backend;

import android.util.Base64;

import com.lordavio.utility.AESEncrptDecrypt;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.List;

/**
 * Takes the payment PaymentActivity opens (a GET with isysid, amount, currency, hash...), records it and redirects the
 * browser to the app's FakeLink with isysid, result and the hash PaymentActivity checks. It declines unless a test sets
 * paid (the back end's reset clears it).
 */
public class Gateway {

	public static boolean paid;

	/** The last payment the gateway took for a track id, or null. */
	static JSONObject payment(Backend b, String isysid) {
		List<JSONObject> all = b.find("GatewayPayments", "isysid", isysid);
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** Whether the gateway's last payment for the track id captured exactly the amount due. */
	static boolean captured(Backend b, String isysid, double due) throws Exception {
		JSONObject g = payment(b, isysid);
		return g != null && g.getString("result").equals("CAPTURED") && Services.amount(g.getString("amount")) == due;
	}

	/** The query of a page the app opens. */
	static JSONObject query(HttpExchange ex) throws Exception {
		JSONObject q = new JSONObject();
		for (String p : ex.getRequestURI().getRawQuery().split("&")) {
			String[] kv = p.split("=", 2);
			q.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
		}
		return q;
	}

	/** Records a payment taken or declined (its "isysid", "amount" and "result"). */
	static void record(Backend b, JSONObject payment) throws Exception {
		synchronized (b) {
			b.list("GatewayPayments").put(payment);
		}
	}

	static void serve(Backend b, HttpExchange ex) {
		try {
			JSONObject q = query(ex);
			// The request's hash, as PaymentActivity signs it with the decrypted payment key.
			String key = new String(AESEncrptDecrypt.decrypt(b.gs.ivBytes_pay, b.gs.keyBytes_pay, Base64.decode(b.gs.KEY1_pay, Base64.DEFAULT)), "UTF-8");
			String signed = q.optString("paymentchannel") + "paymentchannel" + q.optString("isysid") + "isysid" + q.optString("amount") + "amount"
					+ q.optString("timestamp") + "timestamp" + q.optString("description") + "description" + q.optString("rnd") + "rnd" + b.gs.KEY1_pay + "original";
			String result = paid && Backend.hmac(key, signed).equals(q.optString("hash")) ? "CAPTURED" : "DECLINED";
			record(b, q.put("result", result));
			String id = q.optString("isysid");
			String back = b.gs.FakeLink + "?isysid=" + id + "&result=" + result + "&hash=" + Backend.hmac(b.gs.keyh_pay, b.gs.iv_pay + "isysid=" + id + "&result=" + result + b.gs.iv_pay);
			ex.getResponseHeaders().set("Location", back);
			ex.sendResponseHeaders(302, -1);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		}
		ex.close();
	}
}
