package com.lordavio.services;

import static com.lordavio.services.ServiceScreens.alert;
import static com.lordavio.AppHost.waitForReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.payment_receipt.ReceiptActivity;
import com.lordavio.payment_receipt.WalletPasswordActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** A telecom top-up and a postpaid bill, from the operator's tile to the receipt. */
@RunWith(RobolectricTestRunner.class)
public class TelecomPaymentTest {

	Backend b;
	JSONObject wallet;
	Activity telecom;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
		wallet = ServiceScreens.signIn(b, "20");
		telecom = ServiceScreens.openTile(ServiceScreens.openMenu(), "Zain");
	}

	String text(int id) {
		return ((TextView) telecom.findViewById(id)).getText().toString();
	}

	String next() throws Exception {
		return ServiceScreens.next(telecom);
	}

	/** Pays the confirmed summary from the wallet; returns the receipt's intent. */
	Intent payFromWallet() throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.sSubmit).performClick();
		Intent pay = shadowOf(telecom).getNextStartedActivity();
		assertEquals(WalletPasswordActivity.class.getName(), pay.getComponent().getClassName());
		Intent receipt = shadowOf(ServiceScreens.confirmWithPassword(pay)).getNextStartedActivity();
		assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
		return receipt;
	}

	JSONObject track() throws Exception {
		return b.state.getJSONArray("Tracks").getJSONObject(b.state.getJSONArray("Tracks").length() - 1);
	}

	@Test
	public void prepaidTopUp_denominationChannelFeesTrackIdConfirmationWalletPayAndProcess() throws Exception {
		assertEquals("5 KWD", text(R.id.denominationselect));
		assertEquals("Wallet", text(R.id.paymenttype));
		assertTrue(text(R.id.commission), text(R.id.commission).startsWith("5 + 0.1 = 5.1 KWD\n"));
		((TextView) telecom.findViewById(R.id.mobilenumber)).setText("99001122");

		String summary = next();
		assertTrue(summary, summary.contains(": 700001\n") && summary.contains(": 99001122\n") && summary.contains(": 5.1 KWD\n"));
		Intent receipt = payFromWallet();
		assertEquals("True", receipt.getStringExtra("Status"));
		String result = receipt.getStringExtra("Result");
		assertTrue(result, result.startsWith("Zain top-up\n") && result.contains("700001") && result.contains("5.1 KWD") && result.contains("99001122"));

		// The wallet paid the total with its commission; Process served the track once, for the looked-up network.
		assertEquals("14.9", wallet.getString("balance"));
		JSONObject t = track();
		assertEquals("DONE ZAIN-4G 0 KW-ZAIN-X", t.getString("Status") + " " + t.getString("networktype") + " "
				+ t.getJSONObject("Result").getString("status") + " " + t.getString("ServiceCode"));
		assertEquals("99001122", AppHost.prefs().getString("KWPREKW-ZAIN-X"));
	}

	@Test
	public void postpaidBill_dueAmountFromTheLookupThenPaidFromTheWallet() throws Exception {
		telecom.findViewById(R.id.postpaid).performClick();
		TextView number = (TextView) telecom.findViewById(R.id.mobilenumber);
		number.setText("99001122");
		number.getOnFocusChangeListener().onFocusChange(number, false);
		waitForReply();
		assertEquals("12.5", text(R.id.postpaidamount));
		assertTrue(text(R.id.dueamount).endsWith("12.5"));

		String summary = next();
		assertTrue(summary, summary.contains(": 12.5 KWD\n") && summary.contains(": 12.75 KWD\n"));
		assertEquals("True", payFromWallet().getStringExtra("Status"));
		assertEquals("7.25", wallet.getString("balance"));
		assertEquals("DONE KW-ZAIN-P", track().getString("Status") + " " + track().getString("ServiceCode"));
	}

	@Test
	public void inputChecksAndRefusals_emptyNumberUnknownNumberAboveMaximumRefusedTrackId() throws Exception {
		assertEquals(null, next());
		assertEquals(telecom.getString(R.string.ERRFillProperDetials), alert());

		((TextView) telecom.findViewById(R.id.mobilenumber)).setText("99999999");
		assertEquals(null, next());
		assertEquals(telecom.getString(R.string.ERRNotValidMobileNumber), alert());

		// 60 KWD is above the service's limit of 50: refused before any call.
		telecom.findViewById(R.id.denominationselect).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(2);
		((TextView) telecom.findViewById(R.id.mobilenumber)).setText("99001122");
		assertEquals(null, next());
		assertTrue(alert(), alert().endsWith("50 KWD"));

		// The back end no longer allows the service: no track id.
		shadowOf(list).performItemClick(0);
		Services().put("isEnabled", "false");
		assertEquals(null, next());
		assertEquals(telecom.getString(R.string.ERRPaymentNotAllowed), alert());
		assertEquals(false, b.state.has("Tracks"));
	}

	JSONObject Services() throws Exception {
		return b.find("Services", "ServiceCode", "KW-ZAIN-X").get(0);
	}
}
