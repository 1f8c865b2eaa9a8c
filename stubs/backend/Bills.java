// Stand-in back end: bill lookups by reference (parking tickets, school fees, water, TV and electricity bills,
// utilities, dynamic-form bills) and the dynamic forms' input calls.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The services of this area name their lookup by their ServiceType: "BillAccount" (an "Accounts" entry of the reference)
 * or "ParkingTicket" (the tickets of a barcode or plate number); ServiceType answers through Services.lookups.
 */
public class Bills {

	/**
	 * InputCallResponse answers by what the request names: the handler put here under its "servicename", else the one
	 * under its "InputControl". An area adds its own from its register method; "control1" (a dynamic form's reference
	 * field) looks the reference up as ServiceType does.
	 */
	public static final Map<String, Backend.Endpoint> inputCalls = new HashMap<String, Backend.Endpoint>();

	/** The fields every lookup reply carries, as the screens read them; an account's own fields replace them. */
	static JSONObject reply(String status, String description) throws Exception {
		return new JSONObject().put("status", status).put("statusDescription", description).put("Translations", "[]")
				.put("ServiceType", "").put("Balance", "0").put("CustomerName", "").put("isEditable", "False")
				.put("isMSISDNreq", "False").put("Expiry", "").put("Info", "").put("networktype", "")
				.put("Packages", JSONObject.NULL).put("TicketInfoList", JSONObject.NULL);
	}

	/**
	 * The service's account with the reference "msisdn"; an account with a "param1" (area, reference type or student id)
	 * needs the same param1. Its fields make the reply: status "1" unless it names its own (a school's "01": fees found,
	 * not yet confirmed).
	 */
	static JSONObject account(Backend b, JSONObject service, JSONObject in) throws Exception {
		JSONArray all = service.getJSONArray("Accounts");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (a.getString("msisdn").equals(in.optString("msisdn").trim()) && a.optString("param1", in.optString("param1")).equals(in.optString("param1"))) {
				JSONObject reply = reply("1", "SUCCESS");
				for (Iterator<String> k = a.keys(); k.hasNext(); ) {
					String key = k.next();
					reply.put(key, a.get(key));
				}
				return reply;
			}
		}
		return reply("0", "No bill found for this reference");
	}

	/** The service's tickets whose barcode or plate number is "msisdn", or whose plate number is "param1". */
	static JSONObject tickets(Backend b, JSONObject service, JSONObject in) throws Exception {
		JSONArray all = service.getJSONArray("Accounts"), found = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject t = all.getJSONObject(i);
			String plate = t.getString("plateNumber");
			if (t.getString("ticketBarcode").equals(in.optString("msisdn")) || plate.equals(in.optString("msisdn")) || plate.equals(in.optString("param1"))) {
				found.put(t);
			}
		}
		return found.length() == 0 ? reply("0", "No ticket found") : reply("1", "SUCCESS").put("TicketInfoList", found);
	}

	/**
	 * What Umeme answers for a paid track (Process's customMessage): the account's receipt; a prepaid meter also gets a
	 * token for the units the amount buys, after the service fee, at the service's "Tariff".
	 */
	static JSONObject umeme(Backend b, JSONObject service, JSONObject t) throws Exception {
		JSONObject a = account(b, service, new JSONObject().put("msisdn", t.optString("msisdn")).put("param1", t.optString("networktype")));
		String id = t.getString("Trackid");
		double fee = Services.amount(service.getString("ServiceFee")), value = Services.amount(t.optString("serviceamount")) - fee;
		String units = String.format(java.util.Locale.ROOT, "%.1f", value / Services.amount(service.getString("Tariff")));
		JSONObject r = new JSONObject().put("Status", a.getString("status").equals("1") ? "0" : "1").put("BankRef", "BR" + id)
				.put("CustomerName", a.getString("CustomerName")).put("UmemeServiceFee", String.valueOf(fee)).put("PayAccount", t.optString("msisdn"))
				.put("DebtRecovery", "0").put("UmemeReceiptNumber", "UR" + id).put("TokenValue", String.valueOf(value)).put("InflationAdjustment", "0")
				.put("FuelAdjustment", "0").put("ForexAdjustment", "0").put("VAT", "0").put("NumberOfUnits", units)
				.put("PurchaseBreakDown", units + " units").put("Token", t.optString("networktype").equals("PREPAID") ? String.format("%020d", Long.parseLong(id) * 7919) : "UR" + id);
		return new JSONObject().put("customMessage", r.toString());
	}

	static void register(final Backend b) {
		Services.processes.put("UMEME", Bills::umeme);
		Services.lookups.put("BillAccount", Bills::account);
		Services.lookups.put("ParkingTicket", Bills::tickets);
		inputCalls.put("control1", r -> Services.lookup(b, r.input));
		b.endpoints.put("InputCallResponse", r -> {
			Backend.Endpoint e = inputCalls.get(r.input.optString("servicename"));
			e = e != null ? e : inputCalls.get(r.input.optString("InputControl"));
			if (e == null) {
				throw new Backend.Refused(404, "No input call for this request");
			}
			return e.handle(r);
		});
	}
}
