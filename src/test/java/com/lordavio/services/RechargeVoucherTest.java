package com.lordavio.services;

import static com.lordavio.services.ServiceScreens.alert;
import static com.lordavio.services.ServiceScreens.next;
import static com.lordavio.AppHost.waitForReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.payment_receipt.ReceiptActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Card recharge, international top-up, vouchers, special vouchers and international services, paid from the wallet. */
@RunWith(RobolectricTestRunner.class)
public class RechargeVoucherTest {

	Backend b;
	JSONObject wallet;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
		wallet = ServiceScreens.signIn(b, "50");
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Submits the summary, pays from the wallet with the password, and returns the receipt's intent. */
	static Intent pay(Activity screen) throws Exception {
		Dialog summary = ShadowDialog.getLatestDialog();
		summary.findViewById(R.id.sSubmit).performClick();
		Activity payment = ServiceScreens.confirmWithPassword(shadowOf(screen).getNextStartedActivity());
		Intent receipt = shadowOf(payment).getNextStartedActivity();
		assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
		return receipt;
	}

	/** Types the card number and leaves the field, as the user moving to the amount does. */
	static void lookUpCard(Activity screen, String number) throws Exception {
		TextView field = (TextView) screen.findViewById(R.id.mobilenumber);
		field.setText(number);
		field.requestFocus();
		screen.findViewById(R.id.amount).requestFocus();
		waitForReply();
	}

	@Test
	public void cardRecharge_cardLookupValidateAmountThenWalletPay() throws Exception {
		Activity screen = ServiceScreens.openTile(ServiceScreens.openMenu(), "Prepaid card");
		lookUpCard(screen, "4000123412341234");
		assertEquals("Customer name: Card Holder\nExpiry date 12/2030\nBalance: 7.5 KWD", text(screen, R.id.details));
		((TextView) screen.findViewById(R.id.amount)).setText("20");
		String summary = next(screen);
		assertTrue(summary, summary.contains("Total: 20.4 KWD"));
		Intent receipt = pay(screen);
		assertEquals("True", receipt.getStringExtra("Status"));
		assertTrue(receipt.getStringExtra("Result"), receipt.getStringExtra("Result").contains("4000123412341234"));
		assertEquals("29.6", wallet.getString("balance"));
		assertEquals("4000123412341234", AppHost.prefs().getString("KWRMN"));
	}

	@Test
	public void cardRecharge_emptyUnknownCardAmountOutsideLimitsAndChangedCardRefused() throws Exception {
		Activity screen = ServiceScreens.openTile(ServiceScreens.openMenu(), "Prepaid card");
		next(screen);
		assertEquals(screen.getString(R.string.ERRFillProperDetials), alert());

		lookUpCard(screen, "4000999999999999");
		assertEquals(screen.getString(R.string.invalidCard), alert());
		next(screen);
		assertEquals(screen.getString(R.string.invalidCard), alert());

		lookUpCard(screen, "4000123412341234");
		((TextView) screen.findViewById(R.id.amount)).setText("101");
		next(screen);
		assertEquals(screen.getString(R.string.ERRMaxAmount) + "100 KWD", alert());

		// Another number typed after a good lookup, without leaving the field, is no longer the looked-up card.
		((TextView) screen.findViewById(R.id.mobilenumber)).setText("4000999999999999");
		((TextView) screen.findViewById(R.id.amount)).setText("20");
		next(screen);
		assertEquals(screen.getString(R.string.invalidCard), alert());
		assertNull(b.state.optJSONArray("Tracks"));
	}

	/** Touches a button of the international top-up screen, as a finger does after typing the number (the number field has the focus). */
	static void touch(Activity screen, int id) throws Exception {
		shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.mobilenumber));
		long t = SystemClock.uptimeMillis();
		screen.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		waitForReply();
	}

	@Test
	public void internationalTopUp_numberLookupFiltersDenominationsThenPayAndNumberKept() throws Exception {
		Activity screen = ServiceScreens.openTile(ServiceScreens.openMenu(), "India top-up");
		assertEquals("+91", text(screen, R.id.ccode));
		TextView number = (TextView) screen.findViewById(R.id.mobilenumber);
		number.setText("9812345678");
		touch(screen, R.id.denominationselect);
		assertEquals("Bharat Mobile", text(screen, R.id.operator));
		assertEquals("500 INR", text(screen, R.id.denominationselect));
		assertEquals("500 INR = 1.9 KWD", text(screen, R.id.conversion));
		String summary = next(screen);
		assertTrue(summary, summary.contains("Total: 1.938 KWD"));
		Intent receipt = pay(screen);
		assertEquals("True", receipt.getStringExtra("Status"));
		assertEquals("48.062", wallet.getString("balance"));

		// The number is offered again the next time.
		screen = ServiceScreens.openTile(ServiceScreens.openMenu(), "India top-up");
		assertEquals("9812345678", text(screen, R.id.mobilenumber));
	}

	@Test
	public void internationalTopUp_emptyAndUnknownNumberRefused() throws Exception {
		Activity screen = ServiceScreens.openTile(ServiceScreens.openMenu(), "India top-up");
		next(screen);
		assertEquals(screen.getString(R.string.ERRFillProperDetials), alert());

		TextView number = (TextView) screen.findViewById(R.id.mobilenumber);
		number.setText("9800000000");
		touch(screen, R.id.denominationselect);
		assertEquals(screen.getString(R.string.ERRSomeProblemOccured), alert());
		assertEquals("", text(screen, R.id.denominationselect));
		next(screen);
		assertEquals(screen.getString(R.string.ERRFillProperDetials), alert());
	}

	@Test
	public void voucher_payAndReceiveThePinAndSerialOnTheReceipt() throws Exception {
		Activity screen = ServiceScreens.openTile(ServiceScreens.openMenu(), "Game voucher");
		assertEquals("5 KWD", text(screen, R.id.denominationselect));
		((TextView) screen.findViewById(R.id.mobilenumber)).setText("55501234");
		next(screen);
		Intent receipt = pay(screen);
		String result = receipt.getStringExtra("Result");
		assertTrue(result, result.contains("Serial number: GV-SER-1\n") && result.contains("Voucher code: <font color=\"#4CAF50\">GV1001</font>"));
		assertEquals("44.9", wallet.getString("balance"));

		// The number is offered again; without one, Next is refused.
		screen = ServiceScreens.openTile(ServiceScreens.openMenu(), "Game voucher");
		assertEquals("55501234", text(screen, R.id.mobilenumber));
		((TextView) screen.findViewById(R.id.mobilenumber)).setText("");
		next(screen);
		assertEquals(screen.getString(R.string.ERRFillProperDetials), alert());
	}

	@Test
	public void specialVoucher_numberCheckedThenPinAndSerialOnTheReceipt() throws Exception {
		Activity screen = ServiceScreens.openTile(ServiceScreens.openMenu(), "Store voucher");
		assertEquals("3 KWD (Small basket)", text(screen, R.id.denominationselect));
		((TextView) screen.findViewById(R.id.mobilenumber)).setText("55501234");
		next(screen);
		Intent receipt = pay(screen);
		String result = receipt.getStringExtra("Result");
		assertTrue(result, result.contains("SV-SER-1") && result.contains("SV1001"));
	}

	@Test
	public void specialVoucher_unknownNumberAndAmountOverTheLimitRefused() throws Exception {
		Activity screen = ServiceScreens.openTile(ServiceScreens.openMenu(), "Store voucher");
		((TextView) screen.findViewById(R.id.mobilenumber)).setText("55509999");
		next(screen);
		assertEquals(screen.getString(R.string.ERRNotValidMobileNumber), alert());

		((TextView) screen.findViewById(R.id.mobilenumber)).setText("55501234");
		screen.findViewById(R.id.denominationselect).performClick();
		android.widget.ListView list = (android.widget.ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		shadowOf(list).performItemClick(1);
		next(screen);
		assertEquals(screen.getString(R.string.ERRMaxAmount) + "10 KWD", alert());
		assertNull(b.state.optJSONArray("Tracks"));
	}

	@Test
	public void internationalServices_validateAmount2ThenPay() throws Exception {
		Activity screen = ServiceScreens.openTile(ServiceScreens.openMenu(), "Calling cards");
		((TextView) screen.findViewById(R.id.mobilenumber)).setText("55501234");
		next(screen);
		Intent receipt = pay(screen);
		assertEquals("True", receipt.getStringExtra("Status"));
		assertTrue(receipt.getStringExtra("Result").contains("96555501234"));
		assertEquals("47.96", wallet.getString("balance"));
	}

	@Test
	public void internationalServices_emptyAndUnknownNumberRefused() throws Exception {
		Activity screen = ServiceScreens.openTile(ServiceScreens.openMenu(), "Calling cards");
		next(screen);
		assertEquals(screen.getString(R.string.ERRFillProperDetials), alert());
		((TextView) screen.findViewById(R.id.mobilenumber)).setText("55509999");
		next(screen);
		assertEquals("Not a valid number", alert());
		assertNull(b.state.optJSONArray("Tracks"));
	}
}
