// Stand-in back end: zakat and charity projects: the zakat due that ServiceType's DonationReq asks for, and Uganda
// zakat's Calculate (InputCallResponse). Their services, groups and channels are seed data ("<name>.Zakat").
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

class Zakat {

	static JSONObject answer(String status, String description) throws Exception {
		return new JSONObject().put("status", status).put("statusDescription", description).put("Translations", "[]");
	}

	/**
	 * The zakat due on a DonationReq, by the service's "Zakat" rule: Rate percent of the wealth's worth when that
	 * worth reaches the Nisab (in the service's currency), none below it. The worth is the amount, or for a metal
	 * (a rule with a PricePerGram) the weight at that price, of pure metal by its karats out of 24 when they are given.
	 */
	static JSONObject due(JSONObject service, JSONObject req) throws Exception {
		JSONObject rule = service.optJSONObject("Zakat");
		if (rule == null) {
			return answer("0", "Nothing to calculate for this service");
		}
		BigDecimal worth;
		try {
			if (rule.has("PricePerGram")) {
				worth = new BigDecimal(req.optString("weightInGrams")).multiply(new BigDecimal(rule.getString("PricePerGram")));
				BigDecimal karats = new BigDecimal(req.optString("karats").isEmpty() ? "24" : req.optString("karats"));
				if (karats.signum() <= 0 || karats.compareTo(new BigDecimal(24)) > 0) {
					return answer("0", "Karats are from 1 to 24");
				}
				worth = worth.multiply(karats).divide(new BigDecimal(24), 6, RoundingMode.HALF_UP);
			} else {
				worth = new BigDecimal(req.optString("amount").replace(",", ""));
			}
		} catch (NumberFormatException e) {
			return answer("0", "Enter a valid amount or weight");
		}
		if (worth.signum() <= 0) {
			return answer("0", "Enter a valid amount or weight");
		}
		BigDecimal zakat = worth.compareTo(new BigDecimal(rule.getString("Nisab"))) < 0 ? BigDecimal.ZERO
				: worth.multiply(new BigDecimal(rule.getString("Rate"))).divide(new BigDecimal(100));
		return answer("1", "SUCCESS").put("Balance", zakat.setScale(3, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
	}

	/** Uganda zakat's Calculate: the zakat due on the wealth (param2) given at one of the service's centres (param1). */
	static JSONObject calculate(Backend b, JSONObject in) throws Exception {
		JSONObject service = Services.first(b, "Services", "ServiceCode", in.optString("servicename"));
		JSONArray centres = service.getJSONArray("DonationCentres");
		for (int i = 0; i < centres.length(); i++) {
			if (centres.getJSONObject(i).getString("DonationId").equals(in.optString("param1"))) {
				return due(service, new JSONObject().put("amount", in.optString("param2")));
			}
		}
		return answer("0", "Choose a donation centre");
	}

	static void register(final Backend b) {
		Services.lookups.put("Zakat", (x, service, in) -> due(service, in.getJSONObject("DonationReq")));
		Bills.inputCalls.put("Zakat-UG", r -> calculate(b, r.input));
	}
}
