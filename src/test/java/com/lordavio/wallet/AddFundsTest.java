package com.lordavio.wallet;

import static com.lordavio.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.payment_receipt.AddFundPaymentActivity;
import com.lordavio.payment_receipt.AddfundReceiptActivity;
import com.lordavio.welisten.WeListenActivity;
import com.op.android.activities.OPActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.Gateway;

/** Adding funds to the wallet by card, from the wallet row's add funds button. */
@RunWith(RobolectricTestRunner.class)
public class AddFundsTest extends SignedInWallet {

	@Before
	public void kycOnFile() throws Exception {
		user.put("rating", "2").put("kyc", new JSONObject().put("profileKYCid", "1").put("Proof1Expiry", "01/31/2099").put("IDProof1Image1", "aW1n"));
	}

	/** The add funds screen as the wallet row's button of the wallet tabs opens it, its channels loaded. */
	static AddFundActivity addFunds(OneInTabActivity tabs) throws Exception {
		AddFundActivity a = open(tabs, 0, R.id.addfund, AddFundActivity.class);
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.adimage) != null));
		return a;
	}

	/** Types the amount, picks the first channel (KNET) and presses Next; returns the dialog that shows next. */
	static Dialog next(AddFundActivity a, String amount) throws Exception {
		return next(a, amount, 0);
	}

	static Dialog next(AddFundActivity a, String amount, int channel) throws Exception {
		((TextView) a.findViewById(R.id.amount)).setText(amount);
		a.findViewById(R.id.paymenttype).performClick();
		ListView channels = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		shadowOf(channels).populateItems();
		shadowOf(channels).performItemClick(channel);
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(R.id.layoutNext).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.adimage) == null);
		return ShadowDialog.getLatestDialog();
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Confirms, opens the gateway page and does the browser's part: follows its answer back to the app; returns the receipt. */
	static Intent pay(AddFundActivity a, Dialog confirm) throws Exception {
		confirm.findViewById(R.id.sSubmit).performClick();
		Intent payment = shadowOf(a).getNextStartedActivity();
		assertEquals(AddFundPaymentActivity.class.getName(), payment.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(AddFundPaymentActivity.class, payment).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertFalse(shadowOf(web).getLastLoadedUrl().contains("&original="));
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		String back = c.getHeaderField("Location");
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, back);
		client.onPageStarted(web, back, null);
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent receipt = shadowOf(page).getNextStartedActivity();
		assertEquals(AddfundReceiptActivity.class.getName(), receipt.getComponent().getClassName());
		Robolectric.buildActivity(AddfundReceiptActivity.class, receipt).setup();
		return receipt;
	}

	@Test
	public void addFundsByCardShowsTheFeesConfirmsPaysAtTheGatewayAndRaisesTheBalance() throws Exception {
		Gateway.paid = true;
		AddFundActivity a = addFunds(tabs());
		assertEquals(a.getString(R.string.currentBalance) + " 0 KWD", ((TextView) a.findViewById(R.id.currentBal)).getText().toString());
		assertEquals("KNET", ((TextView) a.findViewById(R.id.paymenttype)).getText().toString());
		Dialog confirm = next(a, "10");
		assertEquals("10 + 0.25 = 10.25 KWD\n" + a.getString(R.string.commission) + " = 0.25 KWD",
				((TextView) a.findViewById(R.id.commission)).getText().toString());
		String summary = text(confirm, R.id.text);
		assertTrue(summary, summary.contains("Add funds\n") && summary.contains("KNET\n") && summary.contains(": 10 KWD\n") && summary.contains(": 10.25 KWD\n"));

		Intent receipt = pay(a, confirm);
		assertEquals("True", receipt.getStringExtra("Status"));
		String result = receipt.getStringExtra("Result");
		assertTrue(result, result.startsWith("Add funds\n") && result.contains("10.25 KWD") && result.contains(a.getString(R.string.availableBalance) + " 10 KWD"));
		assertEquals("10", wallet.getString("balance"));
		JSONObject t = b.state.getJSONArray("Transactions").getJSONObject(0);
		assertEquals("CREDIT 10 KNET 10.25", t.getString("TransactionType") + " " + t.getString("Amount") + " " + t.getString("PaymentChannelCode") + " "
				+ t.getString("PaymentAmount"));
		assertEquals("10", AppHost.prefs().getString(Constant.WBALANCE));
	}

	/** Confirms and pays in the card SDK's screen; returns the receipt. */
	static Intent payWithTheSdk(AddFundActivity a, Dialog confirm) throws Exception {
		confirm.findViewById(R.id.sSubmit).performClick();
		Activity sdk = Robolectric.buildActivity(AddFundPaymentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		waitFor(() -> shadowOf(sdk).peekNextStartedActivity() != null);
		return shadowOf(sdk).getNextStartedActivity();
	}

	@Test
	public void addFundsByTheCardSdkDeclinesUnlessPaidThenRaisesTheBalance() throws Exception {
		AddFundActivity a = addFunds(tabs());
		Intent receipt = payWithTheSdk(a, next(a, "10.5", 1));
		assertEquals(AddfundReceiptActivity.class.getName(), receipt.getComponent().getClassName());
		assertEquals("False", receipt.getStringExtra("Status"));
		assertEquals("0", wallet.getString("balance"));
		OPActivity.paid = true;
		Dialog confirm = next(a, "10.5", 1);
		assertEquals("Credit card", ((TextView) a.findViewById(R.id.paymenttype)).getText().toString());
		receipt = payWithTheSdk(a, confirm);
		assertEquals("True", receipt.getStringExtra("Status"));
		assertTrue(receipt.getStringExtra("Result").contains(a.getString(R.string.availableBalance) + " 10.5 KWD"));
		assertEquals("10.5", wallet.getString("balance"));
		assertEquals("ksapfdcccsdk", b.state.getJSONArray("Transactions").getJSONObject(0).getString("PaymentChannelCode"));
	}

	@Test
	public void addFundsDeclinedCardLeavesTheBalanceAndEmptyAmountOrNoChannelIsRefused() throws Exception {
		AddFundActivity a = addFunds(tabs());
		Intent receipt = pay(a, next(a, "10"));
		assertEquals("False", receipt.getStringExtra("Status"));
		assertTrue(receipt.getStringExtra("Result").contains(a.getString(R.string.notCaptured)));
		assertEquals("0", wallet.getString("balance"));
		assertNull(b.state.optJSONArray("Transactions"));

		Dialog d = next(a, "");
		assertEquals(a.getString(R.string.PleaseentervalidAmount), shadowOf((AlertDialog) d).getMessage().toString());
		d.dismiss();
		((JSONObject) b.state.getJSONArray("Services.wallet").get(0)).put("Channels", new JSONArray());
		a = addFunds(again());
		((TextView) a.findViewById(R.id.amount)).setText("10");
		a.findViewById(R.id.layoutNext).performClick();
		assertEquals(a.getString(R.string.ERRFillProperDetials), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void addFundsAsksForTheProfileAnIdCopyANewIdOrABranchBeforeTakingTheCard() throws Exception {
		AddFundActivity a = addFunds(tabs());
		user.getJSONObject("kyc").put("IDProof1Image1", "");
		Dialog prompt = next(a, "10");
		assertEquals("Please upload a copy of your ID to add money|" + a.getString(R.string.upload), text(prompt, R.id.msg) + "|" + text(prompt, R.id.addmoney));
		prompt.findViewById(R.id.addmoney).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(KYCEditActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		user.getJSONObject("kyc").put("IDProof1Image1", "aW1n").put("Proof1Expiry", "01/31/2020");
		assertEquals("Your ID proof has expired: please upload a new copy", text(next(a, "10"), R.id.msg));
		user.getJSONObject("kyc").put("Proof1Expiry", "01/31/2099");
		wallet.put("balance", "995");
		prompt = next(a, "10");
		assertEquals("Your wallet holds up to 1000 KWD: find us to raise the limit|" + a.getString(R.string.findus),
				text(prompt, R.id.msg) + "|" + text(prompt, R.id.addmoney));
		prompt.findViewById(R.id.addmoney).performClick();
		assertEquals(WeListenActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		user.remove("kyc");
		user.put("rating", "1");
		prompt = next(a, "10");
		assertEquals("Complete your profile to add money to your wallet|" + a.getString(R.string.completeprofile),
				text(prompt, R.id.msg) + "|" + text(prompt, R.id.addmoney));
		prompt.findViewById(R.id.addmoney).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(KYCActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("995", wallet.getString("balance"));
	}
}
