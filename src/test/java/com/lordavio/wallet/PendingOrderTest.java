package com.lordavio.wallet;

import static com.lordavio.AppHost.next;
import static com.lordavio.AppHost.waitForReply;
import static com.lordavio.wallet.ProfileKycTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.payment_receipt.PaymentActivity;
import com.lordavio.payment_receipt.ReceiptActivity;
import com.lordavio.payment_receipt.WalletPasswordActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Gateway;

/** A pending order checked out, from the wallet or by card, and paid on PendingOrderPayment. */
@RunWith(RobolectricTestRunner.class)
public class PendingOrderTest {

	static final String PASSWORD = "Secret@123";
	Backend b;
	JSONObject user, wallet, order;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
		user = AppHost.signIn(b, "55512345", PASSWORD);
		wallet = user.getJSONArray("walletaccounts").getJSONObject(0).put("balance", "20");
		next(OneInTabActivity.class);
		order = AppHost.order(b, user, "A1", "7.5", false);
		b.state.getJSONArray("Addresses").put(new JSONObject().put("userid", user.getString("userid")).put("addressid", "4").put("alias", "Home")
				.put("addressfield1", "Block 4").put("addressfield2", "House 7").put("country", "KW").put("pincode", "13001").put("city", "Salmiya")
				.put("isdefault", "true"));
	}

	/** The checkout of order A1 with the extras its code reads, its details loaded. */
	static PendingOrderCheckoutDetails checkout() throws Exception {
		Intent in = new Intent().putExtra("itemList", new JSONObject().put("Merchantcode", "CORNER").put("ItemID", "5").toString()).putExtra("totAmount", 7.5)
				.putExtra("size", 1).putExtra("orderReference", "A1").putExtra("merchantorderid", "A1").putExtra("currency", "KWD")
				.putExtra("merchantName", "Corner Shop").putExtra("merchantCode", "CORNER");
		PendingOrderCheckoutDetails c = Robolectric.buildActivity(PendingOrderCheckoutDetails.class, in).setup().get();
		waitForReply();
		return c;
	}

	/** Next, then the summary after the track id, submitted; returns the screen the checkout goes on to. */
	static Intent submit(PendingOrderCheckoutDetails c) throws Exception {
		c.findViewById(R.id.Next).performClick();
		waitForReply();
		Dialog summary = ShadowDialog.getLatestDialog();
		assertTrue(text(summary.getWindow().getDecorView(), R.id.text).contains("Corner Shop"));
		summary.findViewById(R.id.sSubmit).performClick();
		return shadowOf(c).getNextStartedActivity();
	}

	@Test
	public void checkOutAPendingOrderFromTheWallet() throws Exception {
		PendingOrderCheckoutDetails c = checkout();
		assertEquals(c.getString(R.string.amountis) + " 7.5 KWD", text(c, R.id.amountText));
		assertEquals("Wallet Home", text(c, R.id.paymenttype) + " " + text(c, R.id.adrs));
		Intent confirm = submit(c);
		assertEquals(WalletPasswordActivity.class.getName(), confirm.getComponent().getClassName());
		ServicePaymentEntity s = (ServicePaymentEntity) confirm.getSerializableExtra("ServicePaymentDetails");
		JSONObject sent = new JSONObject(s.info2);
		assertEquals("CORNER A1 4 7.5", s.ServiceCode + " " + sent.getString("orderreference") + " " + sent.getString("addressid") + " " + sent.getString("totalamount"));
		assertEquals(b.state.getJSONArray("Tracks").getJSONObject(0).getString("Trackid"), s.TrackID);

		WalletPasswordActivity password = Robolectric.buildActivity(WalletPasswordActivity.class, confirm).setup().get();
		((EditText) password.findViewById(R.id.password)).setText(PASSWORD);
		password.findViewById(R.id.ok).performClick();
		waitForReply();
		Intent paid = shadowOf(password).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), paid.getComponent().getClassName());
		assertEquals("12.5", wallet.getString("balance"));

		// PaymentActivity hands the order and the wallet's payment reference to PayMerchantOrder.
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, paid).setup().get();
		waitForReply();
		Intent receipt = shadowOf(payment).getNextStartedActivity();
		assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
		assertEquals("True", receipt.getStringExtra("Status"));
		assertEquals("true 7.5 Wallet", order.getString("isPaid") + " " + order.getString("PaidAmount") + " " + order.getString("PaymentChannel"));
	}

	/** PendingOrderPayment, as the checkout's card payment starts it: the gateway's page, its redirect followed back to the app. */
	static Intent payOnPendingOrderPayment(Intent card) throws Exception {
		PendingOrderPayment p = Robolectric.buildActivity(PendingOrderPayment.class, card).setup().get();
		AppHost.followGateway((WebView) p.findViewById(R.id.webView));
		Intent receipt = shadowOf(p).getNextStartedActivity();
		assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
		return receipt;
	}

	@Test
	public void checkOutByCardAndPayOnPendingOrderPayment_declinedUnlessTheGatewayCaptures() throws Exception {
		PendingOrderCheckoutDetails c = checkout();
		c.findViewById(R.id.paymenttype).performClick();
		ListView channels = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		shadowOf(channels).populateItems();
		shadowOf(channels).performItemClick(1);
		assertEquals("KNET", text(c, R.id.paymenttype));
		Intent card = submit(c);
		assertEquals(PendingOrderPayment.class.getName(), card.getComponent().getClassName());
		ServicePaymentEntity s = (ServicePaymentEntity) card.getSerializableExtra("ServicePaymentDetails");
		assertEquals("KNET 7.75 A1", s.paymentchannel + " " + s.paymentamount + " " + s.orderReference);

		assertEquals("False", payOnPendingOrderPayment(card).getStringExtra("Status"));
		assertEquals("false", order.getString("isPaid"));

		Gateway.paid = true;
		Intent receipt = payOnPendingOrderPayment(card);
		assertEquals("True", receipt.getStringExtra("Status"));
		assertTrue(receipt.getStringExtra("Result"), receipt.getStringExtra("Result").contains("A1"));
		assertEquals("true 7.75 KNET", order.getString("isPaid") + " " + order.getString("PaidAmount") + " " + order.getString("PaymentChannel"));
		assertEquals("20", wallet.getString("balance"));
	}
}
