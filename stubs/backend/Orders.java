// Stand-in back end: merchants' orders to customers, paid by link, by QR or from the orders list.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class Orders {

	/** The order of reference ref whose customer is the user, or a refusal. */
	static JSONObject order(Backend b, JSONObject user, String ref) {
		for (JSONObject o : b.find("Orders", "OrderReference", ref)) {
			if (o.optString("CustomerID").equals(user.optString("userid"))) {
				return o;
			}
		}
		throw new Backend.Failed("1", "Order not found");
	}

	/** The order whose link ends in "/" + id, or a refusal. */
	static JSONObject linked(Backend b, String id) throws Exception {
		JSONArray all = b.state.getJSONArray("Orders");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).optString("OrderLink").endsWith("/" + id)) {
				return all.getJSONObject(i);
			}
		}
		throw new Backend.Failed("1", "Invalid payment link");
	}

	/** The payment channels of the order's country, each with its commission and the total it comes to. */
	static JSONArray channels(Backend b, JSONObject order) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject c : b.find("OrderChannels", "CountryCode", order.getString("CountryCode"))) {
			BigDecimal commission = new BigDecimal(c.getString("commision"));
			String link = c.getString("PaymentChannelLink");
			out.put(new JSONObject(c.toString()).put("PaymentChannelLink", link.isEmpty() ? "" : b.gs.HOST + link).put("Image", b.gs.ImgPath + c.getString("Image"))
					.put("CurrencyCode", order.getString("Currency")).put("totalAmount", new BigDecimal(order.getString("Amount")).add(commission).toPlainString()));
		}
		return out;
	}

	/** Marks the order paid by the channel named, on the payment reference given. */
	static void paid(JSONObject order, String amount, String channel, String reference) throws Exception {
		order.put("isPaid", "true").put("OrderStatus", "Paid").put("PaidAmount", amount).put("PaymentChannel", channel)
				.put("PaymentReference", reference).put("PaymentDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	/** An unpaid order as the older orders screens read it: with its merchant's and agent's details and its items. */
	static JSONObject pending(Backend b, JSONObject o) throws Exception {
		JSONObject m = Services.first(b, "Merchants", "MerchantName", o.getString("MerchantName"));
		return new JSONObject(o.toString()).put("MerchantServiceID", m.getString("MerchantServiceID")).put("OrderID", o.getString("OrderReference"))
				.put("OrderDescription", o.optString("OrderDescription")).put("PayAmount", o.getString("Amount")).put("Merchantinfo", m.getJSONObject("Merchantinfo"))
				.put("AgentInfo", m.getJSONObject("AgentInfo")).put("Items", o.has("Items") ? o.getJSONArray("Items") : new JSONArray());
	}

	/** Takes the object o out of the state's array name. */
	static void remove(Backend b, String name, JSONObject o) throws Exception {
		JSONArray all = b.state.getJSONArray(name);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i) == o) {
				all.remove(i);
			}
		}
	}

	static void register(final Backend b) {
		// OrderslistAdaper: an unpaid order deleted by its customer.
		b.endpoints.put("CancelOrder", r -> {
			JSONObject o = order(b, Account.signedIn(b, r), r.input.optString("OrderReference"));
			if (!o.optString("isPaid").equalsIgnoreCase("false")) {
				throw new Backend.Failed("1", "A paid order can't be cancelled");
			}
			remove(b, "Orders", o);
			return Backend.ok(null);
		});
		// PayQRActivity, PayOrderQRActivity, PendingOrderCheckoutDetails: a payment to a merchant on a track id of the
		// wallet's, checked before the customer confirms it.
		b.endpoints.put("VerifyOrder", r -> {
			JSONObject in = r.input;
			Account.signedIn(b, r);
			if (b.find("Tracks", "Trackid", in.optString("trackid")).isEmpty()) {
				throw new Backend.Failed("1", "Unknown track id");
			}
			if (b.find("Users", "userid", in.optString("servicecode")).isEmpty() && Services.first(b, "Merchants", "MerchantServiceID", in.optString("servicecode")) == null) {
				throw new Backend.Failed("1", "Merchant not found");
			}
			if (new BigDecimal(in.optString("amount", "0")).signum() <= 0) {
				throw new Backend.Failed("1", "Please enter a valid amount");
			}
			return Backend.ok(null);
		});
		// PayOrderQRActivity: a QR payment (PayQR) of a new order whose items the QR lists, kept as the customer's paid order.
		b.endpoints.put("OrderQR", r -> {
			JSONObject qr = r.input.getJSONObject("QR");
			JSONArray items = qr.optJSONArray("orderitems"), kept = new JSONArray();
			BigDecimal sum = BigDecimal.ZERO;
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject it = items.getJSONObject(i);
				BigDecimal price = new BigDecimal(it.getString("price")), amount = price.multiply(new BigDecimal(it.getString("quantity")));
				sum = sum.add(amount);
				kept.put(new JSONObject().put("ItemID", it.getString("itemid")).put("ItemUnitPrice", price.toPlainString()).put("ItemQuantity", it.getString("quantity"))
						.put("ItemAmount", amount.toPlainString()));
			}
			if (sum.compareTo(new BigDecimal(r.input.getString("amount"))) != 0) {
				throw new Backend.Failed("1", "The amount doesn't match the order");
			}
			JSONObject reply = (JSONObject) b.endpoints.get("PayQR").handle(r);
			JSONObject user = Account.signedIn(b, r), t = Payments.wallet(user, "walletCode", r.input.optString("walletcode"));
			String ref = reply.getJSONObject("response").getJSONObject("merchantDetails").getString("Orderreference");
			JSONObject o = new JSONObject().put("OrderReference", ref).put("CustomerID", user.getString("userid")).put("CustomerMobile", user.getString("mobile"))
					.put("CustomerName", user.getString("fullname")).put("MerchantName", qr.getString("name")).put("MerchantImage", "").put("Amount", r.input.getString("amount"))
					.put("CommAmount", "0").put("Currency", r.input.optString("currency")).put("CountryCode", qr.optString("countrycode")).put("OrderLink", "")
					.put("OrderType", "QR").put("OrderDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).put("Items", kept);
			paid(o, r.input.getString("amount"), t.getString("walletName"), r.input.optString("trackid"));
			b.state.getJSONArray("Orders").put(o);
			return reply;
		});
		// PendingOrderCheckoutDetails: the merchant of the order's item (its "Merchantcode"), with the channels its
		// service takes and their commission, and the customer's addresses.
		b.endpoints.put("GetMerchantServicesDetails", r -> {
			JSONObject user = Account.signedIn(b, r);
			JSONObject item = r.input.getJSONArray("merchantitem").getJSONObject(0);
			JSONObject m = Services.first(b, "Merchants", "Merchantcode", item.optString("Merchantcode"));
			if (m == null) {
				throw new Backend.Failed("1", "Merchant not found");
			}
			JSONObject service = new JSONObject(m.getJSONObject("Service").toString()), commission = (JSONObject) service.remove("Commission");
			JSONArray codes = (JSONArray) service.remove("Channels"), channels = new JSONArray();
			for (int i = 0; i < codes.length(); i++) {
				JSONObject c = Services.channel(b, codes.getString(i), user).put("commission", commission.getString(codes.getString(i)));
				channels.put(c.has("PaymentChannelTunnels") ? c : c.put("PaymentChannelTunnels", new JSONArray()));
			}
			JSONObject details = new JSONObject().put("CompanyID", m.getJSONObject("Merchantinfo").getString("MerchantID"))
					.put("CompanyName", m.getJSONObject("Merchantinfo").getString("MerchantCompany")).put("ComapnyNameAR", m.getJSONObject("Merchantinfo").getString("MerchantCompany"))
					.put("merchants", service.put("PaymentChannels", channels));
			return Backend.ok(new JSONObject().put("merchantDetails", details).put("address", new JSONArray(b.find("Addresses", "userid", user.getString("userid")))));
		});
		// PaymentActivity, PendingOrderPayment: the checked-out order paid on its track id, from the wallet (the debit of that
		// reference and amount) or by card (the gateway's capture of that amount).
		b.endpoints.put("PayMerchantOrder", r -> {
			JSONObject in = r.input, user = Account.signedIn(b, r), o = order(b, user, in.optString("orderreference"));
			String trackid = in.optString("trackid"), amount = in.optString("totalamount", "0"), channel = in.optString("paymentchannelname");
			boolean debited = false;
			for (JSONObject t : b.find("Transactions", "PaymentRef", in.optString("paymentreference"))) {
				debited |= t.getString("TrackID").equals(trackid) && t.getString("Userid").equals(user.getString("userid"))
						&& new BigDecimal(t.getString("Amount")).compareTo(new BigDecimal(amount)) == 0;
			}
			if (o.getString("isPaid").equalsIgnoreCase("true") || !debited && !Gateway.captured(b, trackid, Services.amount(amount))) {
				throw new Backend.Failed("1", "The order was not paid");
			}
			paid(o, amount, debited ? channel : Gateway.payment(b, trackid).getString("paymentchannel"), in.optString("paymentreference"));
			return Backend.ok(null);
		});
		// OrdersActivity, OrdersFragment: the signed-in customer's unpaid orders.
		b.endpoints.put("GetOrders", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject o : b.find("Orders", "CustomerID", Account.signedIn(b, r).getString("userid"))) {
				if (o.getString("isPaid").equalsIgnoreCase("false")) {
					list.put(pending(b, o));
				}
			}
			JSONObject orders = list.length() > 0 ? new JSONObject().put("OrdersStatus", "0").put("OrdersList", list)
					: new JSONObject().put("OrdersStatus", "1").put("OrdersStatusDescription", "No orders available").put("Translations", "[]");
			return Backend.ok(new JSONObject().put("Orders", orders));
		});
		// PayOrderLinkActivity: the order behind a payment link and the channels it can be paid by.
		b.endpoints.put("GetPayOrderLink", r -> {
			JSONObject o = linked(b, r.input.optString("linkid"));
			if (o.getString("isPaid").equalsIgnoreCase("true")) {
				throw new Backend.Failed("1", "This order is already paid");
			}
			JSONObject order = new JSONObject().put("SMSOrderId", o.getString("OrderReference")).put("Merchant", o.getString("MerchantName"))
					.put("OrderReference", o.getString("OrderReference")).put("Amount", o.getString("Amount")).put("Currency", o.getString("Currency"))
					.put("CountryCode", o.getString("CountryCode"));
			return Backend.ok(new JSONObject().put("Otype", o.getString("OrderType")).put("SMSOrder", order).put("PaymentChannels", channels(b, o)));
		});
		// The chosen channel and its total: a payment of the order, to be confirmed by KnetReturn.
		b.endpoints.put("SubmitPayOrder", r -> {
			JSONObject in = r.input, o = linked(b, in.optString("linkid")), channel = null;
			JSONArray channels = channels(b, o);
			for (int i = 0; i < channels.length(); i++) {
				if (channels.getJSONObject(i).getString("PaymentChannelCode").equals(in.optString("paymentchannelcode"))) {
					channel = channels.getJSONObject(i);
				}
			}
			if (channel == null || o.getString("isPaid").equalsIgnoreCase("true")
					|| new BigDecimal(channel.getString("totalAmount")).compareTo(new BigDecimal(in.optString("amount", "0"))) != 0) {
				throw new Backend.Failed("1", "This order can't be paid so");
			}
			JSONArray all = b.state.getJSONArray("OrderPayments");
			JSONObject p = new JSONObject().put("IsysId", "IS" + (all.length() + 1)).put("OrderReference", o.getString("OrderReference"))
					.put("Channel", channel.getString("PaymentChannelCode")).put("ChannelName", channel.getString("PaymentChannelName"))
					.put("Amount", channel.getString("totalAmount")).put("Commission", channel.getString("commision")).put("Currency", o.getString("Currency"))
					.put("userid", in.optString("userid")).put("Result", "");
			all.put(p);
			return Backend.ok(new JSONObject().put("IsysId", p.getString("IsysId")));
		});
		// The end of a link payment: a wallet channel debits the signed-in payer's wallet; a card channel
		// counts only when the gateway captured it. The order is then paid.
		b.endpoints.put("KnetReturn", r -> {
			List<JSONObject> found = b.find("OrderPayments", "IsysId", r.input.optString("Isysid"));
			if (found.isEmpty() || !found.get(0).getString("Result").isEmpty()) {
				throw new Backend.Failed("1", "Unknown payment");
			}
			JSONObject p = found.get(0), o = b.find("Orders", "OrderReference", p.getString("OrderReference")).get(0);
			String trackid = p.getString("IsysId");
			if (p.getString("Channel").endsWith("-W")) {
				JSONObject user = Account.signedIn(b, r);
				Payments.book(b, user, Payments.wallet(user, "currency", p.getString("Currency")), true, p.getString("Amount"), p.getString("Currency"),
						trackid, "PayOrder", o.getString("MerchantName"));
			} else if (!Gateway.captured(b, trackid, Services.amount(p.getString("Amount")))) {
				throw new Backend.Failed("1", "The payment was not captured");
			}
			p.put("Result", "CAPTURED");
			paid(o, p.getString("Amount"), p.getString("ChannelName"), trackid);
			return Backend.ok(new JSONObject().put("Amount", p.getString("Amount")).put("CustomerCareNumber", "96522000000")
					.put("MarchantName", o.getString("MerchantName")).put("MerchantCompanyImg", o.optString("MerchantImage")).put("PaymentStatus", "CAPTURED")
					.put("ServiceStatus", "SUCCESS").put("Status", "0").put("StatusDescription", "Paid").put("Info", "").put("Commision", p.getString("Commission"))
					.put("Trakid", trackid).put("OrderRef", o.getString("OrderReference")).put("pins", JSONObject.NULL));
		});
	}
}
