// Stand-in back end: e-finance bills (university fees, electricity): bill enquiry, fee enquiry and payment advice.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;

class EFinance {

	/** A bill's sequence by its number, or a refusal. */
	static JSONObject sequence(JSONObject bill, String number) throws Exception {
		JSONArray seq = bill.getJSONArray("SeqAmountsRes");
		for (int i = 0; i < seq.length(); i++) {
			if (seq.getJSONObject(i).getString("Sequence").equals(number)) {
				return seq.getJSONObject(i);
			}
		}
		throw new Backend.Failed("0", "No such sequence");
	}

	/** The enquiry the track id names and its bill, or a refusal. */
	static JSONObject enquiry(Backend b, JSONObject in) throws Exception {
		if (b.find("EFinanceEnquiries", "TrackID", in.optString("TrackId")).isEmpty()
				|| b.find("EFinanceBills", "EPayBillRecID", in.optString("EPayBillRecID")).isEmpty()) {
			throw new Backend.Failed("0", "Unknown enquiry");
		}
		return b.find("EFinanceEnquiries", "TrackID", in.getString("TrackId")).get(0);
	}

	/** The sum of the amounts chosen for the bill's sequences; each must lie between its MinAmt and MaxAmt. */
	static BigDecimal chosen(JSONObject bill, JSONArray amounts) throws Exception {
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < amounts.length(); i++) {
			JSONObject s = sequence(bill, amounts.getJSONObject(i).getString("Sequence"));
			BigDecimal a = new BigDecimal(amounts.getJSONObject(i).getString("Amount"));
			if (a.compareTo(new BigDecimal(s.getString("MinAmt"))) < 0 || a.compareTo(new BigDecimal(s.getString("MaxAmt"))) > 0) {
				throw new Backend.Failed("0", "Amount out of range for sequence " + s.getString("Sequence"));
			}
			sum = sum.add(a);
		}
		return sum;
	}

	/** The e-finance reply: {"Status":{"Status":...,"Description":...}, name: body}. */
	static JSONObject reply(String status, String description, String name, Object body) throws Exception {
		return new JSONObject().put("Status", new JSONObject().put("Status", status).put("Description", description)).put(name, body);
	}

	static void register(final Backend b) {
		// The bills of an account ("accountno") at a biller ("servicecode") with the sequences still due, under a new track id.
		b.endpoints.put("BillEnquiry", r -> {
			JSONArray bills = new JSONArray();
			for (JSONObject bill : b.find("EFinanceBills", "servicecode", r.input.optString("servicecode"))) {
				if (bill.getString("accountno").equals(r.input.optString("accountno").trim()) && !bill.optBoolean("paid")) {
					JSONObject due = new JSONObject(bill.toString());
					JSONArray seq = bill.getJSONArray("SeqAmountsRes"), left = new JSONArray();
					for (int i = 0; i < seq.length(); i++) {
						if (new BigDecimal(seq.getJSONObject(i).getString("AmtDue")).signum() > 0) {
							left.put(seq.getJSONObject(i));
						}
					}
					bills.put(due.put("SeqAmountsRes", left));
				}
			}
			JSONArray all = b.list("EFinanceEnquiries");
			String track = "EF" + (all.length() + 1);
			all.put(new JSONObject().put("TrackID", track).put("accountno", r.input.optString("accountno")));
			return reply("1", "SUCCESS", "BillEnquiryResponse",
					new JSONObject().put("eResponse", new JSONObject().put("TrackID", track).put("BillResponses", bills)));
		});
		// The fee for the chosen amounts of one bill (the biller's "FeeFixed" plus "FeePercent" of the sum) and the channels to pay by.
		b.endpoints.put("FeeEnquiry", r -> {
			JSONObject e = enquiry(b, r.input), bill = b.find("EFinanceBills", "EPayBillRecID", r.input.getString("EPayBillRecID")).get(0);
			JSONObject fee = b.find("EFinanceFees", "servicecode", bill.getString("servicecode")).get(0);
			BigDecimal sum = chosen(bill, r.input.getJSONArray("SequenceAmounts"));
			BigDecimal amount = new BigDecimal(fee.getString("FeeFixed")).add(sum.multiply(new BigDecimal(fee.getString("FeePercent"))).movePointLeft(2));
			e.put("EPayBillRecID", bill.getString("EPayBillRecID")).put("SequenceAmounts", r.input.getJSONArray("SequenceAmounts"))
					.put("Amount", sum.toPlainString()).put("FeeAmount", amount.toPlainString());
			JSONArray codes = fee.getJSONArray("Channels"), channels = new JSONArray();
			for (int i = 0; i < codes.length(); i++) {
				channels.put(Services.channel(b, codes.getString(i), null));
			}
			return reply("1", "SUCCESS", "FeeResponse", new JSONObject().put("FeeAmount", amount.toPlainString()).put("PaymentChannels", channels));
		});
		// After the gateway captured the bill's amount and fee: the amounts the fee enquiry priced come off the bill's
		// sequences (and off what each may still take); a bill with nothing left due is paid.
		b.endpoints.put("PaymentAdvice", r -> {
			JSONObject e = enquiry(b, r.input), bill = b.find("EFinanceBills", "EPayBillRecID", r.input.getString("EPayBillRecID")).get(0);
			JSONObject g = Gateway.payment(b, e.getString("TrackID"));
			boolean captured = g != null && g.getString("result").equals("CAPTURED")
					&& new BigDecimal(g.getString("amount").replace(",", "")).compareTo(new BigDecimal(e.optString("Amount", "0")).add(new BigDecimal(e.optString("FeeAmount", "0")))) >= 0;
			if (!captured || e.has("PmtId") || !bill.getString("EPayBillRecID").equals(e.optString("EPayBillRecID"))) {
				return reply("1", "SUCCESS", "PayResponse", new JSONObject().put("Statusid", "1").put("Status", "Not paid"));
			}
			JSONArray amounts = e.getJSONArray("SequenceAmounts");
			boolean due = false;
			for (int i = 0; i < amounts.length(); i++) {
				JSONObject s = sequence(bill, amounts.getJSONObject(i).getString("Sequence"));
				BigDecimal left = new BigDecimal(s.getString("AmtDue")).subtract(new BigDecimal(amounts.getJSONObject(i).getString("Amount"))).max(BigDecimal.ZERO);
				s.put("AmtDue", left.toPlainString()).put("MinAmt", left.min(new BigDecimal(s.getString("MinAmt"))).toPlainString())
						.put("MaxAmt", left.min(new BigDecimal(s.getString("MaxAmt"))).toPlainString());
			}
			JSONArray seq = bill.getJSONArray("SeqAmountsRes");
			for (int i = 0; i < seq.length(); i++) {
				due |= new BigDecimal(seq.getJSONObject(i).getString("AmtDue")).signum() > 0;
			}
			bill.put("paid", !due);
			e.put("PmtId", "PMT" + e.getString("TrackID")).put("paymentRef", r.input.optString("paymentRef"));
			return reply("1", "SUCCESS", "PayResponse", new JSONObject().put("Statusid", "0").put("TrackId", e.getString("TrackID"))
					.put("PmtId", e.getString("PmtId")).put("PmtIdType", "EPAY").put("Status", "Paid"));
		});
	}
}
