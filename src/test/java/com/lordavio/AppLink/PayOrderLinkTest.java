package com.lordavio.AppLink;

import static com.lordavio.AppHost.next;
import static com.lordavio.AppHost.waitForReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.wallet.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Gateway;

/** An order paid from its payment link. */
@RunWith(RobolectricTestRunner.class)
public class PayOrderLinkTest {

	static final String PASSWORD = "Pass@1234";
	Backend b;
	JSONObject user, wallet, order;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
		user = AppHost.signIn(b, "55501234", PASSWORD);
		wallet = user.getJSONArray("walletaccounts").getJSONObject(0).put("balance", "10");
		order = AppHost.order(b, user, "L7", "7.5", false);
		next(com.lordavio.wallet.OneInTabActivity.class);
	}

	/** The app opened from a payment link, as the phone's browser opens it, on to the order's screen. */
	static PayOrderLinkActivity openLink(String link) throws Exception {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, view).setup().get();
		AppHost.waitFor(main::isFinishing);
		PayOrderLinkActivity pay = next(PayOrderLinkActivity.class);
		waitForReply();
		return pay;
	}

	/** Picks the payment channel in row i of the screen's channel list. */
	static void pickChannel(PayOrderLinkActivity pay, int i) throws Exception {
		pay.findViewById(R.id.layoutNext).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(i);
		AppHost.idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void payAnOrderLinkFromTheWallet() throws Exception {
		PayOrderLinkActivity pay = openLink("https://business.merchant.example/a/p/g/L7");
		assertEquals(pay.getString(R.string.youarepayingto) + " Corner Shop", text(pay, R.id.merchant));
		assertEquals("7.5 KWD", text(pay, R.id.amount));
		pickChannel(pay, 0);
		waitForReply();
		assertTrue(pay.isFinishing());
		PayOrderLinkPayment payment = next(PayOrderLinkPayment.class);
		waitForReply();
		Intent receipt = shadowOf(payment).getNextStartedActivity();
		assertEquals(ReceiptPayOrderActivity.class.getName(), receipt.getComponent().getClassName());
		assertEquals("True", receipt.getStringExtra("Status"));
		assertTrue(receipt.getStringExtra("Result"), receipt.getStringExtra("Result").contains("L7"));
		assertEquals("2.5", wallet.getString("balance"));
		assertEquals("true Paid 7.5 Wallet", order.getString("isPaid") + " " + order.getString("OrderStatus") + " " + order.getString("PaidAmount")
				+ " " + order.getString("PaymentChannel"));
		Robolectric.buildActivity(ReceiptPayOrderActivity.class, receipt).setup();
	}

	/** Pays the order by card on the gateway's page; the browser's part: follows the gateway's redirect back to the app. */
	static PayOrderLinkPayment payByCard() throws Exception {
		PayOrderLinkActivity pay = openLink("https://business.merchant.example/a/p/g/L7");
		pickChannel(pay, 1);
		waitForReply();
		PayOrderLinkPayment payment = next(PayOrderLinkPayment.class);
		AppHost.followGateway((WebView) payment.findViewById(R.id.webView));
		return payment;
	}

	@Test
	public void payAnOrderLinkByCard_declinedUnlessTheGatewayCaptures() throws Exception {
		PayOrderLinkPayment payment = payByCard();
		assertNull(shadowOf(payment).getNextStartedActivity());
		assertEquals(payment.getString(R.string.ERRTransactionFailed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("false DECLINED 7.750", order.getString("isPaid") + " " + b.state.getJSONArray("GatewayPayments").getJSONObject(0).getString("result") + " "
				+ b.state.getJSONArray("GatewayPayments").getJSONObject(0).getString("amount"));

		Gateway.paid = true;
		payment = payByCard();
		Intent receipt = shadowOf(payment).getNextStartedActivity();
		assertEquals(ReceiptPayOrderActivity.class.getName(), receipt.getComponent().getClassName());
		assertEquals("True", receipt.getStringExtra("Status"));
		assertEquals("true 7.750 KNET", order.getString("isPaid") + " " + order.getString("PaidAmount") + " " + order.getString("PaymentChannel"));
		assertEquals("10", wallet.getString("balance"));
	}

	@Test
	public void linkRules_unknownOrPaidLinkShortBalanceAndSignedOutWallet() throws Exception {
		PayOrderLinkActivity pay = openLink("https://business.merchant.example/a/p/g/NOPE");
		assertEquals("Invalid payment link", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// More than the wallet holds: the payment fails, the order stays unpaid.
		order.put("Amount", "12");
		pay = openLink("https://business.merchant.example/a/p/g/L7");
		pickChannel(pay, 0);
		waitForReply();
		PayOrderLinkPayment payment = next(PayOrderLinkPayment.class);
		waitForReply();
		assertEquals(payment.getString(R.string.ERRSomeProblemOccured), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("10 false", wallet.getString("balance") + " " + order.getString("isPaid"));

		// A paid order's link can't be paid again.
		AppHost.order(b, user, "P1", "3", true);
		openLink("https://business.merchant.example/a/p/g/P1");
		assertEquals("This order is already paid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Signed out, the wallet channel asks to sign in first.
		AppHost.prefs().put(com.lordavio.wallet.Constant.Active, "false");
		pay = Robolectric.buildActivity(PayOrderLinkActivity.class, new Intent().putExtra("LinkLastInfo", "L7").putExtra("LINK", "orderlink")).setup().get();
		waitForReply();
		pickChannel(pay, 0);
		assertEquals(LoginActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
	}
}
