package com.lordavio.services;

import static com.lordavio.services.ServiceScreens.alert;
import static com.lordavio.AppHost.waitForReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.payment_receipt.PaymentActivity;
import com.lordavio.payment_receipt.ReceiptActivity;
import com.lordavio.payment_receipt.WalletPasswordActivity;
import com.lordavio.wallet.Constant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.Backend;
import backend.Gateway;

/** The payment chain after the confirmation, from the wallet and by card through the gateway. */
@RunWith(RobolectricTestRunner.class)
public class ServicePaymentChainTest {

	Backend b;
	JSONObject wallet;
	Activity telecom;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
		wallet = ServiceScreens.signIn(b, "1");
		telecom = ServiceScreens.openTile(ServiceScreens.openMenu(), "Zain");
		((TextView) telecom.findViewById(R.id.mobilenumber)).setText("99001122");
	}

	JSONObject track() throws Exception {
		return b.state.getJSONArray("Tracks").getJSONObject(b.state.getJSONArray("Tracks").length() - 1);
	}

	/** Confirms the summary and returns the screen Pay opens. */
	Intent confirm() throws Exception {
		assertTrue(ServiceScreens.next(telecom) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.sSubmit).performClick();
		return shadowOf(telecom).getNextStartedActivity();
	}

	@Test
	public void walletPay_tooLittleBalanceRefusedThenPaidOnceAndServedOnce() throws Exception {
		Activity password = Robolectric.buildActivity(WalletPasswordActivity.class, confirm()).setup().get();
		((EditText) password.findViewById(R.id.password)).setText(ServiceScreens.PASSWORD);
		password.findViewById(R.id.ok).performClick();
		waitForReply();
		assertEquals("Insufficient balance", alert());
		assertEquals("1", wallet.getString("balance"));
		assertEquals("NEW", track().getString("Status"));

		// Money came in: the same confirmation pays, and Process serves the track.
		wallet.put("balance", "20");
		password.findViewById(R.id.ok).performClick();
		waitForReply();
		Intent payment = shadowOf(password).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), payment.getComponent().getClassName());
		assertEquals("True", shadowOf(ServiceScreens.built(payment)).getNextStartedActivity().getStringExtra("Status"));
		assertEquals("14.9", wallet.getString("balance"));

		// The payment screen shown again does not serve the track a second time.
		assertEquals("False", shadowOf(ServiceScreens.built(payment)).getNextStartedActivity().getStringExtra("Status"));
		assertEquals("DONE 0", track().getString("Status") + " " + track().getJSONObject("Result").getString("status"));
		assertEquals("14.9", wallet.getString("balance"));
	}

	/** Opens the payment page Pay chose; the browser's part: follows the gateway's redirect back to the app, altered by edit. */
	Intent payByCard(java.util.function.UnaryOperator<String> edit) throws Exception {
		Intent pay = confirm();
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		Activity payment = ServiceScreens.built(pay);
		WebView page = (WebView) payment.findViewById(R.id.webView);
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String back = edit.apply(c.getHeaderField("Location"));
		WebViewClient client = shadowOf(page).getWebViewClient();
		client.shouldOverrideUrlLoading(page, back);
		client.onPageStarted(page, back, null);
		waitForReply();
		Intent receipt = shadowOf(payment).getNextStartedActivity();
		assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
		return receipt;
	}

	@Test
	public void cardPay_gatewayDeclinesByDefaultCapturedPaymentIsProcessedAlteredResultIsNot() throws Exception {
		ServiceScreens.pickCard(telecom);
		Intent receipt = payByCard(u -> u);
		assertEquals("False", receipt.getStringExtra("Status"));
		assertTrue(receipt.getStringExtra("Result").contains("5.25 KWD"));
		assertEquals("NEW DECLINED", track().getString("Status") + " " + b.state.getJSONArray("GatewayPayments").getJSONObject(0).getString("result"));

		// The declined return altered to "captured" fails PaymentActivity's hash check.
		receipt = payByCard(u -> u.replace("DECLINED", "CAPTURED"));
		assertEquals("False", receipt.getStringExtra("Status"));
		assertFalse(track().has("Result"));

		Gateway.paid = true;
		receipt = payByCard(u -> u);
		assertEquals("True", receipt.getStringExtra("Status"));
		assertTrue(receipt.getStringExtra("Result"), receipt.getStringExtra("Result").contains("5.25 KWD"));
		assertEquals("DONE 5.25", track().getString("Status") + " " + b.state.getJSONArray("GatewayPayments").getJSONObject(2).getString("amount"));
		assertEquals("1", wallet.getString("balance"));
	}

	@Test
	public void channelPicker_walletShowsBalanceOrSignInCardsAreAContainerWithoutBalance() throws Exception {
		telecom.findViewById(R.id.paymenttype).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		ExpandableListView channels = (ExpandableListView) d.findViewById(R.id.expandableListView);
		android.widget.ExpandableListAdapter a = channels.getExpandableListAdapter();
		View wallet = a.getGroupView(0, false, null, channels), cards = a.getGroupView(1, false, null, channels);
		assertEquals("Wallet 1 KWD", ((TextView) wallet.findViewById(R.id.countryName)).getText() + " " + ((TextView) wallet.findViewById(R.id.balance)).getText());
		assertEquals(View.GONE, cards.findViewById(R.id.balance).getVisibility());
		assertEquals(View.VISIBLE, cards.findViewById(R.id.image1).getVisibility());
		assertEquals(telecom.getString(R.string.noaccount), ((TextView) a.getChildView(1, 0, true, null, channels).findViewById(R.id.balance)).getText());

		AppHost.prefs().put(Constant.Active, "false");
		assertEquals(telecom.getString(R.string.notLogged), ((TextView) a.getGroupView(0, false, null, channels).findViewById(R.id.balance)).getText());
	}
}
