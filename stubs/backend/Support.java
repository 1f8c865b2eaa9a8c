// Stand-in back end: the support screens' calls (complaints).
package backend;

import org.json.JSONObject;

class Support {

	static final String[] COMPLAINT = {"msisdn", "name", "complainttypeid", "message", "countryid"};

	static void register(final Backend b) {
		// Stores the complaint with its fields as sent; a type the update check doesn't list is refused.
		b.endpoints.put("SubmitComplaint", r -> {
			boolean known = !b.find("ComplaintTypes", "ID", r.input.optString("complainttypeid")).isEmpty();
			if (known) {
				b.state.getJSONArray("Complaints").put(new JSONObject(r.input, COMPLAINT));
			}
			return new JSONObject().put("StatusInfo", new JSONObject().put("Status", known ? "1" : "0"));
		});
	}
}
