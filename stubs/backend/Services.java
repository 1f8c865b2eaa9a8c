// Stand-in back end: the services and their payment chain: menu, service details, number lookups, track ids, Process, ads.
package backend;

import com.lordavio.utility.GlobalState;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The seed data: "ServiceCategories", "ServiceGroups", "Services" and "PaymentChannels", each with any further arrays
 * named "<name>.<area>" that other areas add. A group's "Details" is the body Getservicedetails1 answers with, where a
 * string "@CODE" stands for the service of that code with its payment channels.
 */
public class Services {

	/** ServiceType's answer for a service: given its data and the request, the reply with its "status". */
	public interface Lookup {
		JSONObject find(Backend b, JSONObject service, JSONObject in) throws Exception;
	}

	/** ServiceType's lookups by service code or by the service's ServiceType; areas add theirs in register(). */
	public static final Map<String, Lookup> lookups = new HashMap<String, Lookup>();

	/**
	 * What Process hands out for a paid track, by service code or ServiceType, given the service and the track (the
	 * gettrackidv2 request with Trackid, networktype and paymentReference): fields added to ProcessTransactionResult,
	 * a "status" other than "0" failing it. Without one, a service with a "Stock" gives its next voucher.
	 */
	public static final Map<String, Lookup> processes = new HashMap<String, Lookup>();

	/** The entries of the state's array name and of every array "name.<area>". */
	public static List<JSONObject> all(Backend b, String name) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Iterator<String> keys = b.state.keys(); keys.hasNext(); ) {
			String k = keys.next();
			JSONArray a = k.equals(name) || k.startsWith(name + ".") ? b.state.optJSONArray(k) : null;
			for (int i = 0; a != null && i < a.length(); i++) {
				out.add(a.optJSONObject(i));
			}
		}
		return out;
	}

	/** The entry of all(name) whose field key equals value (ignoring case), or null. */
	public static JSONObject first(Backend b, String name, String key, String value) {
		for (JSONObject o : all(b, name)) {
			if (o.optString(key).equalsIgnoreCase(value)) {
				return o;
			}
		}
		return null;
	}

	/** The answer when no lookup is registered: the service's "Accounts" entry of the number, or status "0". */
	static JSONObject account(Backend b, JSONObject service, JSONObject in) throws Exception {
		JSONArray a = service.optJSONArray("Accounts");
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.getJSONObject(i).optString("msisdn").equals(in.optString("msisdn"))) {
				return new JSONObject(a.getJSONObject(i).toString()).put("status", "1");
			}
		}
		return new JSONObject().put("status", "0");
	}

	/** The next voucher of the service's "Stock", marked sold to the track; "status" "1" when none is left. */
	static JSONObject stock(Backend b, JSONObject service, JSONObject track) throws Exception {
		JSONArray stock = service.optJSONArray("Stock");
		for (int i = 0; stock != null && i < stock.length(); i++) {
			if (!stock.getJSONObject(i).has("sold")) {
				JSONObject v = stock.getJSONObject(i).put("sold", track.getString("Trackid"));
				return new JSONObject().put("serial", v.getString("serial")).put("pin", v.getString("pin"));
			}
		}
		return stock == null ? new JSONObject() : new JSONObject().put("status", "1").put("customMessage", "Out of stock");
	}

	/** The registered answer of the service's code or ServiceType, else fallback's. */
	static JSONObject answer(Backend b, Map<String, Lookup> m, Lookup fallback, JSONObject service, JSONObject in) throws Exception {
		Lookup l = m.get(service.getString("ServiceCode"));
		l = l != null ? l : m.get(service.optString("ServiceType"));
		return (l != null ? l : fallback).find(b, service, in);
	}

	static JSONObject lookup(Backend b, JSONObject in) throws Exception {
		JSONObject service = first(b, "Services", "ServiceCode", in.optString("servicename"));
		return service == null ? new JSONObject().put("status", "0") : answer(b, lookups, Services::account, service, in);
	}

	/** A channel as the app reads it: the wallet's balance for wallet channels, container children in full. */
	static JSONObject channel(Backend b, String code, JSONObject user) throws Exception {
		JSONObject c = new JSONObject(first(b, "PaymentChannels", "PaymentChannelCode", code).toString());
		String balance = "0";
		if (c.getString("PaymentType").equals("ONEGLOBALWALLET")) {
			balance = "";
			JSONArray w = user == null ? new JSONArray() : user.getJSONArray("walletaccounts");
			for (int i = 0; i < w.length(); i++) {
				balance = w.getJSONObject(i).getString("walletCode").equals(code) ? w.getJSONObject(i).getString("balance") : balance;
			}
		}
		c.put("WalletBalance", balance).put("PaymentChannelLink", c.optString("PaymentChannelLink").replaceFirst("^/", GlobalState.HOST + "/"));
		JSONArray children = c.optJSONArray("ContainerPaymentChannels");
		for (int i = 0; children != null && i < children.length(); i++) {
			children.put(i, channel(b, children.getString(i), user));
		}
		return c;
	}

	/** A group's details template with each "@CODE" made the service; their validations and infos gathered in reply. */
	static Object expand(Backend b, Object t, JSONObject user, JSONObject reply) throws Exception {
		if (t instanceof String && ((String) t).startsWith("@")) {
			JSONObject s = new JSONObject(first(b, "Services", "ServiceCode", ((String) t).substring(1)).toString());
			for (String k : new String[] {"Validations", "ServiceInfo"}) {
				for (int i = 0; s.has(k) && i < s.getJSONArray(k).length(); i++) {
					reply.getJSONArray(k).put(s.getJSONArray(k).get(i));
				}
			}
			JSONArray codes = s.optJSONArray("Channels"), channels = new JSONArray();
			for (int i = 0; codes != null && i < codes.length(); i++) {
				channels.put(channel(b, codes.getString(i), user));
			}
			for (String k : new String[] {"Channels", "Validations", "ServiceInfo", "Accounts", "Stock"}) {
				s.remove(k);
			}
			// A web-page service's page ("ServiceURL", WebViewActivity) is served by this server, as a channel's link is.
			if (s.has("ServiceURL")) {
				s.put("ServiceURL", s.getString("ServiceURL").replaceFirst("^/", GlobalState.HOST + "/"));
			}
			return s.put("PaymentChannels", channels);
		} else if (t instanceof JSONObject) {
			JSONObject o = new JSONObject();
			for (Iterator<String> keys = ((JSONObject) t).keys(); keys.hasNext(); ) {
				String k = keys.next();
				o.put(k, expand(b, ((JSONObject) t).get(k), user, reply));
			}
			return o;
		} else if (t instanceof JSONArray) {
			JSONArray a = new JSONArray();
			for (int i = 0; i < ((JSONArray) t).length(); i++) {
				a.put(expand(b, ((JSONArray) t).get(i), user, reply));
			}
			return a;
		}
		return t;
	}

	static JSONObject status(String status) throws Exception {
		return new JSONObject().put("Status", status);
	}

	/** gettrackidv2's refusal: the description, and the detail the app shows after it. */
	static JSONObject refused(String description, String info) throws Exception {
		return new JSONObject().put("statusInfo", status("0").put("StatusDescription", description).put("Translations", new JSONArray())
				.put("Infos", new JSONObject().put("Info1", info)));
	}

	static double amount(String a) {
		return a.isEmpty() ? 0 : Double.parseDouble(a.replace(",", ""));
	}

	/** A new track of a payment: what the request named, with its id. */
	static JSONObject track(Backend b, JSONObject in) throws Exception {
		JSONArray all = b.list("Tracks");
		JSONObject t = new JSONObject(in.toString()).put("Trackid", String.valueOf(700001 + all.length())).put("Status", "NEW");
		all.put(t);
		return t;
	}

	/** Whether the track was paid: by a wallet debit of its amount, or by the gateway's capture. */
	static boolean paid(Backend b, JSONObject track, JSONObject in) throws Exception {
		JSONObject c = first(b, "PaymentChannels", "PaymentChannelCode", track.optString("PaymentChannelCode"));
		double due = amount(track.optString("paymentamount"));
		if (c != null && c.getString("PaymentType").equals("ONEGLOBALWALLET")) {
			for (JSONObject t : b.find("Transactions", "TrackID", track.getString("Trackid"))) {
				if (t.getString("TransactionType").equals("DEBIT") && t.getString("PaymentRef").equals(in.optString("paymentReference"))
						&& amount(t.getString("Amount")) == due) {
					return true;
				}
			}
			return false;
		}
		return Gateway.captured(b, track.getString("Trackid"), due);
	}

	static void register(final Backend b) {
		// ServiceActivity: the categories and their groups for the country.
		b.endpoints.put("getActiveServicesByCountry1", r -> {
			JSONArray categories = new JSONArray();
			for (JSONObject c : all(b, "ServiceCategories")) {
				JSONArray groups = new JSONArray();
				for (JSONObject g : all(b, "ServiceGroups")) {
					// A group marked "Menu": "false" (the wallet's add funds) is opened from its own screen only.
					if (g.optString("countryCode").equalsIgnoreCase(r.input.optString("countryCode")) && !g.optString("Menu").equals("false")
							&& g.getString("ServiceCategoryCode").equals(c.getString("ServiceCategoryCode"))) {
						JSONObject o = new JSONObject(g.toString()).put("ServiceCategoryID", c.getString("ServiceCategoryID"))
								.put("ServiceCategoryName", c.getString("ServiceCategoryName")).put("ServiceCategoryNameAR", c.optString("ServiceCategoryNameAR"));
						o.remove("Details");
						groups.put(o);
					}
				}
				categories.put(new JSONObject(c.toString()).put("ServiceGroups", groups));
			}
			return new JSONObject().put("StatusInfo", status("1")).put("ServiceCategories", categories);
		});
		// The screen of a group: its details, services, channels with fees, validations and denominations.
		Backend.Endpoint details = r -> {
			JSONObject in = r.input, reply = new JSONObject().put("StatusInfo", status("1"));
			for (JSONObject g : all(b, "ServiceGroups")) {
				if (g.optString("countryCode").equalsIgnoreCase(in.optString("countryCode")) && g.optString("companyID").equals(in.optString("companyID"))
						&& first(b, "ServiceCategories", "ServiceCategoryCode", g.getString("ServiceCategoryCode")).getString("ServiceCategoryID").equals(in.optString("categoryID"))
						&& (!in.has("ServiceCode") || g.getString("ServiceCode").equals(in.getString("ServiceCode")))) {
					if (!g.getString("isEnabled").equals("True")) {
						return reply;
					}
					List<JSONObject> user = b.find("Users", "userid", in.optString("UserIdentifier"));
					reply.put("Validations", new JSONArray()).put("ServiceInfo", new JSONArray());
					JSONObject body = (JSONObject) expand(b, g.getJSONObject("Details"), user.isEmpty() ? null : user.get(0), reply);
					for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
						String k = keys.next();
						reply.put(k, body.get(k));
					}
					return reply;
				}
			}
			return new JSONObject().put("StatusInfo", status("0"));
		};
		b.endpoints.put("Getservicedetails1", details);
		b.endpoints.put("Getservicedetails", details);
		// The number or account lookup of a service.
		b.endpoints.put("ServiceType", r -> lookup(b, r.input));
		// A known account whose amount lies within the service's limits.
		b.endpoints.put("ValidateAmount", r -> {
			JSONObject in = new JSONObject(r.input.toString()).put("servicename", r.input.optString("serviceName"));
			return String.valueOf(lookup(b, in).optString("status").equals("1") && limit(b, in.getString("servicename"), "1", amount(in.optString("amount"))) == null);
		});
		b.endpoints.put("ValidateAmount2", r -> {
			String over = limit(b, r.input.optString("servicename"), "1", amount(r.input.optString("amount")));
			boolean ok = lookup(b, r.input).optString("status").equals("1") && over == null;
			return status(ok ? "1" : "0").put("StatusDescription", ok ? "SUCCESS" : over == null ? "Not a valid number" : "Amount must be within " + over)
					.put("Translations", "[]");
		});
		// A track id for a payment the service and channel allow, within the service's limits.
		b.endpoints.put("gettrackidv2", r -> {
			JSONObject in = r.input, s = first(b, "Services", "ServiceCode", in.optString("ServiceCode"));
			if (s == null || !s.optString("isEnabled").equalsIgnoreCase("true") || !offers(b, s, in.optString("PaymentChannelCode"))) {
				return refused("FAILED", "");
			}
			String over = amount(in.optString("serviceamount")) <= 0 ? "0" : limit(b, s.getString("ServiceCode"), "1", amount(in.optString("serviceamount")));
			if (over != null) {
				return refused("Amount must be within", over);
			}
			return new JSONObject().put("statusInfo", status("1").put("StatusDescription", "SUCCESS")).put("Trackid", track(b, in).getString("Trackid"));
		});
		// The wallet's track id (add funds, QR and order payments).
		b.endpoints.put("GetTrackID", r -> {
			JSONObject t = track(b, r.input);
			return Backend.ok(new JSONObject().put("TrackID", t.getString("Trackid")).put("TID", t.getString("Trackid")));
		});
		// After the payment: serves a paid track once, handing out a voucher of the service's stock if it has one.
		b.endpoints.put("Process", r -> {
			JSONObject in = r.input;
			List<JSONObject> tracks = b.find("Tracks", "Trackid", in.optString("transactionId"));
			if (tracks.isEmpty()) {
				return new JSONObject().put("StatusInfo", status("0"));
			}
			JSONObject t = tracks.get(0), result = new JSONObject().put("status", "1").put("operatorRef", "").put("TrackId", t.getString("Trackid"));
			if (!t.getString("Status").equals("NEW")) {
				return new JSONObject().put("StatusInfo", status("1")).put("ProcessTransactionResult", result.put("customMessage", "Already served"));
			}
			t.put("networktype", in.optString("networktype")).put("paymentReference", in.optString("paymentReference")).put("Result", result);
			if (paid(b, t, in)) {
				JSONObject s = first(b, "Services", "ServiceCode", t.optString("ServiceCode"));
				result.put("status", "0").put("operatorRef", "OP" + t.getString("Trackid"));
				JSONObject extra = s == null ? new JSONObject() : answer(b, processes, Services::stock, s, t);
				for (Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
					String k = keys.next();
					result.put(k, extra.get(k));
				}
				t.put("Status", result.getString("status").equals("0") ? "DONE" : "FAILED");
			}
			return new JSONObject().put("StatusInfo", status("1")).put("ProcessTransactionResult", result);
		});
		// The receipt's ad: each impression or click is counted.
		b.endpoints.put("SubmitAdAction", r -> {
			b.list("AdActions").put(r.input);
			return new JSONObject().put("StatusInfo", status("1"));
		});
	}

	/** Whether the service offers the channel, directly or inside a container channel. */
	static boolean offers(Backend b, JSONObject s, String code) throws Exception {
		JSONArray codes = s.optJSONArray("Channels");
		for (int i = 0; codes != null && i < codes.length(); i++) {
			JSONObject c = first(b, "PaymentChannels", "PaymentChannelCode", codes.getString(i));
			if (codes.getString(i).equals(code) || c.optJSONArray("ContainerPaymentChannels") != null && c.getJSONArray("ContainerPaymentChannels").toString().contains("\"" + code + "\"")) {
				return true;
			}
		}
		return false;
	}

	/** The "min - max currency" of the service's validation of the type the amount falls outside, or null. */
	static String limit(Backend b, String code, String type, double amount) throws Exception {
		JSONObject s = first(b, "Services", "ServiceCode", code);
		JSONArray v = s == null ? null : s.optJSONArray("Validations");
		for (int i = 0; v != null && i < v.length(); i++) {
			JSONObject l = v.getJSONObject(i);
			if (l.getString("validationType").equals(type) && (amount < amount(l.getString("min")) || amount > amount(l.getString("max")))) {
				return l.getString("min") + " - " + l.getString("max") + " " + l.optString("currencycode");
			}
		}
		return null;
	}
}
