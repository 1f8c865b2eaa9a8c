// Stand-in back end: the card recharge, international top-up, voucher, gift card and web-page services. Their data
// ("ServiceCategories.vouchers", "ServiceGroups.vouchers", "Services.vouchers" in data.json) goes through the Services chain.
package backend;

import com.lordavio.utility.GlobalState;

import org.json.JSONObject;

class Vouchers {

	static void register(final Backend b) {
		// WebViewActivity: a web-page service's page ("ServiceURL") is served by this server.
		final Backend.Endpoint details = b.endpoints.get("Getservicedetails");
		b.endpoints.put("Getservicedetails", r -> {
			JSONObject reply = (JSONObject) details.handle(r), other = reply.optJSONObject("OtherServiceDetails");
			JSONObject service = other == null ? null : other.optJSONObject("ServiceOther");
			if (service != null && service.optString("ServiceURL").startsWith("/")) {
				service.put("ServiceURL", GlobalState.HOST + service.getString("ServiceURL"));
			}
			return reply;
		});
	}
}
