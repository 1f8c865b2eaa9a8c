package com.lordavio.services;

import static com.lordavio.services.ServiceScreens.next;
import static com.lordavio.services.ServiceScreens.alert;
import static com.lordavio.AppHost.waitForReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.model.ServicePaymentEntity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Water and TV bills, Umeme electricity, a utility bill; looked up by reference and paid from the wallet. */
@RunWith(RobolectricTestRunner.class)
public class UgandaBillsTest {

	Backend b;
	JSONObject wallet;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
		wallet = BillScreens.signInTo(b, "UG", "500000");
	}

	static TextView view(Activity screen, int id) {
		return (TextView) screen.findViewById(id);
	}

	/** Opens the picker behind the view and picks its row. */
	static void pick(Activity screen, int id, int row) {
		screen.findViewById(id).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(row);
	}

	/** Types the reference and leaves the field, which looks it up. */
	static void reference(Activity screen, String number) throws Exception {
		TextView ref = view(screen, R.id.studentno);
		ref.setText(number);
		ref.getOnFocusChangeListener().onFocusChange(ref, false);
		waitForReply();
	}

	@Test
	public void waterBill_areaAndReferenceLookedUp_mobileAndAmount_payFromWallet() throws Exception {
		Activity water = ServiceScreens.openTile(ServiceScreens.openMenu(), "National Water");
		pick(water, R.id.area, 0);
		assertEquals("Kampala", view(water, R.id.area).getText().toString());
		reference(water, "2001");
		assertTrue(view(water, R.id.details).getText().toString().contains("Peter Mukasa"));
		assertEquals(View.VISIBLE, view(water, R.id.mobilenumber).getVisibility());
		view(water, R.id.mobilenumber).setText("0772000111");
		view(water, R.id.amount).setText("45000");

		String summary = next(water, R.id.Next);
		assertTrue(summary, summary.contains(": 700001\n") && summary.contains(": 2001\n") && summary.contains("45,500"));
		Intent receipt = BillScreens.payFromWallet(water);
		assertEquals("True", receipt.getStringExtra("Status"));
		assertTrue(receipt.getStringExtra("Result"), receipt.getStringExtra("Result").contains(": 2001\n"));
		assertEquals("Keep the receipt of National Water", ((ServicePaymentEntity) receipt.getSerializableExtra("ServicePaymentDetails")).instruction);
		assertEquals("454500.0", wallet.getString("balance"));
		assertEquals("DONE NWSC-UG", BillScreens.track(b).getString("Status") + " " + BillScreens.track(b).getString("ServiceCode"));
	}

	@Test
	public void tvBill_packagePickedAfterTheLookup_paysThePackagePrice() throws Exception {
		Activity tv = ServiceScreens.openTile(ServiceScreens.openMenu(), "DStv");
		reference(tv, "4001");
		assertEquals(View.VISIBLE, view(tv, R.id.packages).getVisibility());
		assertEquals(View.GONE, view(tv, R.id.amount).getVisibility());
		assertNull(next(tv, R.id.Next));
		assertEquals(tv.getString(R.string.ERRFillProperDetials), alert());
		pick(tv, R.id.packages, 1);
		assertEquals("40000 UGX", view(tv, R.id.packages).getText().toString());

		assertTrue(next(tv, R.id.Next).contains("40,500"));
		assertEquals("True", BillScreens.payFromWallet(tv).getStringExtra("Status"));
		assertEquals("459500.0", wallet.getString("balance"));
	}

	@Test
	public void waterBillChecks_areaFirstUnknownReferenceNotLookedUpMobileRequired() throws Exception {
		Activity water = ServiceScreens.openTile(ServiceScreens.openMenu(), "National Water");
		reference(water, "2001");
		assertEquals(water.getString(R.string.ERRFillProperDetials), alert());
		assertEquals("", view(water, R.id.studentno).getText().toString());

		pick(water, R.id.area, 1);
		reference(water, "2001");
		assertEquals(water.getString(R.string.invalidNumber) + " " + water.getString(R.string.CustomerNumber), alert());
		view(water, R.id.amount).setText("45000");
		assertNull(next(water, R.id.Next));
		assertEquals(water.getString(R.string.invalidCust), alert());

		pick(water, R.id.area, 0);
		reference(water, "2001");
		view(water, R.id.amount).setText("45000");
		assertNull(next(water, R.id.Next));
		assertEquals(water.getString(R.string.ERRFillProperDetials), alert());
		assertFalse(b.state.has("Tracks"));
	}

	/** Umeme's first screen: the reference type picked (row of the list), the number looked up; returns the full screen it opens. */
	Activity umeme(int type, String number) throws Exception {
		Activity first = ServiceScreens.openTile(ServiceScreens.openMenu(), "Umeme");
		pick(first, R.id.umemeservicetype, type);
		view(first, R.id.studentno).setText(number);
		assertNull(next(first, R.id.Next));
		return shadowOf(first).peekNextStartedActivity() == null ? null : BillScreens.started(first);
	}

	@Test
	public void umemePrepaid_meterLookedUp_notBelowTheDueAmount_payFromWalletForAToken() throws Exception {
		Activity full = umeme(0, "04212345678");
		String details = view(full, R.id.details).getText().toString();
		assertTrue(details, details.contains("Moses Kato") && details.contains("04212345678") && details.contains("20000"));
		view(full, R.id.amount).setText("15000");
		assertNull(next(full, R.id.Next));
		assertEquals(full.getString(R.string.ERRAmountCantBeLessThanDueAmount), alert());

		view(full, R.id.amount).setText("25000");
		assertTrue(next(full, R.id.Next).contains("25,500"));
		Intent receipt = BillScreens.payFromWallet(full);
		assertEquals("True", receipt.getStringExtra("Status"));
		String result = receipt.getStringExtra("Result");
		assertTrue(result, result.contains("BR700001") && result.contains(String.format("%020d", 700001L * 7919)) && result.contains("30.0"));
		assertEquals("Keep the receipt of Umeme", ((ServicePaymentEntity) receipt.getSerializableExtra("ServicePaymentDetails")).instruction);
		assertEquals("474500.0", wallet.getString("balance"));
	}

	@Test
	public void umemeChecks_emptyNumberWrongReferenceTypePostpaidMayPayPart() throws Exception {
		assertNull(umeme(0, ""));
		assertEquals(ServiceScreens.openMenu().getString(R.string.ERRFillProperDetials), alert());
		assertNull(umeme(1, "04212345678"));
		assertEquals("No bill found for this reference", alert());

		// A postpaid account may pay less than it owes.
		Activity full = umeme(1, "2000111");
		view(full, R.id.amount).setText("10000");
		assertTrue(next(full, R.id.Next).contains("10,500"));
	}

	/** The utility's first screen filled and sent; returns the amount screen it opens. */
	Activity utility(String tile, String customer, String mobile, String email) throws Exception {
		Activity first = ServiceScreens.openTile(ServiceScreens.openMenu(), tile);
		assertEquals("Domestic", view(first, R.id.plans).getText().toString());
		view(first, R.id.custno).setText(customer);
		view(first, R.id.mobilenumber).setText(mobile);
		view(first, R.id.email).setText(email);
		assertNull(next(first, R.id.Next));
		return shadowOf(first).peekNextStartedActivity() == null ? null : BillScreens.started(first);
	}

	@Test
	public void utilityBill_customerLookedUp_amountChanged_confirmedWithTheTrackId_payFromWallet() throws Exception {
		Activity bill = utility("Water bills", "3001", "0772000111", "alice@mail.example");
		assertEquals("25000", view(bill, R.id.amount).getText().toString());
		assertTrue(view(bill, R.id.info).getText().toString().contains("Alice Auma"));
		view(bill, R.id.amount).setText("30000");

		String summary = next(bill, R.id.Next);
		assertTrue(summary, summary.contains(": 700001\n") && summary.contains(": 3001\n") && summary.contains("30,500"));
		Intent receipt = BillScreens.payFromWallet(bill);
		assertEquals("True", receipt.getStringExtra("Status"));
		assertEquals("469500.0", wallet.getString("balance"));
		JSONObject t = BillScreens.track(b);
		assertEquals("DONE 3001", t.getString("Status") + " " + t.getString("msisdn"));
	}

	@Test
	public void utilityChecks_mobileAndEmailRequiredUnknownCustomerNoAmount() throws Exception {
		assertNull(utility("Water bills", "3001", "", "alice@mail.example"));
		assertEquals(ServiceScreens.openMenu().getString(R.string.ERRFillProperDetials), alert());
		assertNull(utility("Water bills", "3001", "0772000111", ""));
		assertEquals(ServiceScreens.openMenu().getString(R.string.ERRFillProperDetials), alert());
		Activity menu = ServiceScreens.openMenu();
		assertNull(utility("Water bills", "3999", "0772000111", "alice@mail.example"));
		assertEquals(menu.getString(R.string.invalidNumber) + " " + menu.getString(R.string.CustomerNumber), alert());

		Activity bill = utility("Water bills", "3001", "0772000111", "alice@mail.example");
		view(bill, R.id.amount).setText("0");
		assertNull(next(bill, R.id.Next));
		assertEquals(bill.getString(R.string.ERRFillProperDetials), alert());
		assertFalse(b.state.has("Tracks"));
	}

	@Test
	public void uraTax_fixedPackageAndAmount_receiptNamesTheMobileNumber() throws Exception {
		Activity first = ServiceScreens.openTile(ServiceScreens.openMenu(), "URA tax");
		assertEquals(first.getString(R.string.CustomerNumberKCCA), view(first, R.id.rtitle).getText().toString());
		assertFalse(first.findViewById(R.id.plans).isClickable());
		view(first, R.id.custno).setText("1000123456");
		view(first, R.id.mobilenumber).setText("0772000222");
		view(first, R.id.email).setText("okoth@mail.example");
		assertNull(next(first, R.id.Next));
		Activity bill = BillScreens.started(first);
		assertEquals("180000", view(bill, R.id.amount).getText().toString());

		assertTrue(next(bill, R.id.Next).contains("0772000222"));
		Intent receipt = BillScreens.payFromWallet(bill);
		assertEquals("True", receipt.getStringExtra("Status"));
		String result = receipt.getStringExtra("Result");
		assertTrue(result, result.contains(": 1000123456\n") && result.contains(bill.getString(R.string.mobilenumber) + ": 0772000222\n"));
		assertEquals("319500.0", wallet.getString("balance"));
	}

	@Test
	public void prepaidUtility_noMobileNeeded_denominationPicked_payFromWallet() throws Exception {
		Activity bill = utility("Yaka tokens", "5001", "", "joseph@mail.example");
		assertEquals(View.GONE, view(bill, R.id.amount).getVisibility());
		assertEquals("10000 UGX", view(bill, R.id.amountSelect).getText().toString());
		pick(bill, R.id.amountSelect, 1);
		assertEquals("20000 UGX", view(bill, R.id.amountSelect).getText().toString());

		assertTrue(next(bill, R.id.Next).contains("20,500"));
		assertEquals("True", BillScreens.payFromWallet(bill).getStringExtra("Status"));
		assertEquals("479500.0", wallet.getString("balance"));
	}
}
