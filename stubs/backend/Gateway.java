// Stand-in for the card payment gateway (billing): the hosted page behind a card channel's PaymentChannelLink.
package backend;

import android.util.Base64;

import com.lordavio.utility.AESEncrptDecrypt;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Takes the payment PaymentActivity opens (a GET with isysid, amount, currency, hash...), records it and redirects the
 * browser to the app's FakeLink with isysid, result and the hash PaymentActivity checks. It declines unless a test sets
 * paid (the back end's reset clears it).
 */
public class Gateway {

	public static boolean paid;

	static String hmac(String key, String data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
		StringBuilder sb = new StringBuilder();
		for (byte x : mac.doFinal(data.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	/** The last payment the gateway took for a track id, or null. */
	static JSONObject payment(Backend b, String isysid) {
		List<JSONObject> all = b.find("GatewayPayments", "isysid", isysid);
		return all.isEmpty() ? null : all.get(all.size() - 1);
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
			JSONArray all = b.state.optJSONArray("GatewayPayments");
			b.state.put("GatewayPayments", (all == null ? new JSONArray() : all).put(payment));
		}
	}

	static void serve(Backend b, HttpExchange ex) {
		try {
			JSONObject q = query(ex);
			// The request's hash, as PaymentActivity signs it with the decrypted payment key.
			String key = new String(AESEncrptDecrypt.decrypt(b.gs.ivBytes_pay, b.gs.keyBytes_pay, Base64.decode(b.gs.KEY1_pay, Base64.DEFAULT)), "UTF-8");
			String signed = q.optString("paymentchannel") + "paymentchannel" + q.optString("isysid") + "isysid" + q.optString("amount") + "amount"
					+ q.optString("timestamp") + "timestamp" + q.optString("description") + "description" + q.optString("rnd") + "rnd" + b.gs.KEY1_pay + "original";
			String result = paid && hmac(key, signed).equals(q.optString("hash")) ? "CAPTURED" : "DECLINED";
			record(b, q.put("result", result));
			String id = q.optString("isysid");
			String back = b.gs.FakeLink + "?isysid=" + id + "&result=" + result + "&hash=" + hmac(b.gs.keyh_pay, b.gs.iv_pay + "isysid=" + id + "&result=" + result + b.gs.iv_pay);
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
