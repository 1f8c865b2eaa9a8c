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
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.payment_receipt.ReceiptActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.Backend;
import backend.Gateway;

/** E-finance university fees and electricity bills, enquired, chosen, paid by card and advised. */
@RunWith(RobolectricTestRunner.class)
public class EFinanceTest {

	Backend b;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
		BillScreens.signInTo(b, "EG", "0");
	}

	static TextView view(Activity screen, int id) {
		return (TextView) screen.findViewById(id);
	}

	/** The biller's tile, the account typed and enquired; returns the screen the enquiry opened (or null). */
	static Activity enquire(String tile, String account) throws Exception {
		Activity first = ServiceScreens.openTile(ServiceScreens.openMenu(), tile);
		view(first, R.id.studentid).setText(account);
		assertNull(next(first, R.id.submit));
		return shadowOf(first).peekNextStartedActivity() == null ? null : BillScreens.started(first);
	}

	/** The fee row's view of the given id. */
	static View row(Activity fees, int row, int id) {
		return ((LinearLayout) fees.findViewById(R.id.mainView)).getChildAt(row).findViewById(id);
	}

	/** The card page PaymentActivity opened, paid at the gateway, and the gateway's return handed to the page; returns the receipt. */
	static Intent payByCard(Activity payment, boolean paid) throws Exception {
		WebView page = (WebView) payment.findViewById(R.id.webView);
		Gateway.paid = paid;
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		String back = c.getHeaderField("Location");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, back);
		shadowOf(page).getWebViewClient().onPageStarted(page, back, null);
		waitForReply();
		Intent receipt = shadowOf(payment).getNextStartedActivity();
		assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
		return receipt;
	}

	@Test
	public void universityFees_oneBill_halfOfTheTuitionAndTheExactFee_feeEnquiry_payByCard() throws Exception {
		Activity fees = enquire("Cairo University", "20201234");
		assertTrue(view(fees, R.id.info).getText().toString().startsWith("Student: Omar Hassan\nFaculty of Science"));
		// The exact registration fee is picked and locked; the tuition may be paid in half or full.
		assertTrue(((CheckBox) row(fees, 1, R.id.selection)).isChecked());
		assertFalse(row(fees, 1, R.id.selection).isEnabled());
		assertEquals("Total = 200 EGP", view(fees, R.id.total).getText().toString());
		row(fees, 0, R.id.selection).performClick();
		AppHost.idle();
		assertEquals("Total = 1,200 EGP", view(fees, R.id.total).getText().toString());
		row(fees, 0, R.id.half).performClick();
		assertEquals("Total = 700 EGP", view(fees, R.id.total).getText().toString());

		assertNull(next(fees, R.id.submit));
		Activity last = BillScreens.started(fees);
		// 700 EGP and its fee (5 EGP and 1%); the card channel's 2% above 100 EGP.
		assertEquals("12.00 EGP", view(last, R.id.otherfees).getText().toString());
		assertEquals("Card", view(last, R.id.titlepaymentchannel).getText().toString());
		assertEquals("726.24 EGP", view(last, R.id.total).getText().toString());

		String summary = next(last, R.id.pay);
		assertTrue(summary, summary.contains(": EF1\n") && summary.contains(": 20201234\n") && summary.contains("726.24"));
		ShadowDialog.getLatestDialog().findViewById(R.id.sSubmit).performClick();
		Intent receipt = payByCard(ServiceScreens.built(shadowOf(last).getNextStartedActivity()), true);
		assertEquals("True", receipt.getStringExtra("Status"));
		assertTrue(receipt.getStringExtra("Result"), receipt.getStringExtra("Result").contains("EF1") && receipt.getStringExtra("Result").contains("20201234"));
		// The bill: half the tuition and the registration paid off.
		JSONObject bill = b.find("EFinanceBills", "EPayBillRecID", "UB1").get(0);
		assertEquals("500 0", bill.getJSONArray("SeqAmountsRes").getJSONObject(0).getString("AmtDue") + " "
				+ bill.getJSONArray("SeqAmountsRes").getJSONObject(1).getString("AmtDue"));
		// Enquired again: the tuition's other half alone is due.
		Activity again = enquire("Cairo University", "20201234");
		assertEquals(1, ((LinearLayout) again.findViewById(R.id.mainView)).getChildCount());
		row(again, 0, R.id.selection).performClick();
		AppHost.idle();
		assertEquals("Total = 500 EGP", view(again, R.id.total).getText().toString());
	}

	@Test
	public void universityFees_aTotalOfAThousandOrMoreIsPaid() throws Exception {
		Activity fees = enquire("Cairo University", "20201234");
		row(fees, 0, R.id.selection).performClick();
		AppHost.idle();
		assertNull(next(fees, R.id.submit));
		Activity last = BillScreens.started(fees);
		assertEquals("1,241.34 EGP", view(last, R.id.total).getText().toString());
		assertEquals("True", payByCard(confirm(last), true).getStringExtra("Status"));
		assertEquals(1241.34, Adjust.events.get(Adjust.events.size() - 1).revenue, 1e-9);
	}

	/** The final page's pay, confirmed; returns the card payment screen. */
	static Activity confirm(Activity last) throws Exception {
		assertTrue(next(last, R.id.pay) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.sSubmit).performClick();
		return ServiceScreens.built(shadowOf(last).getNextStartedActivity());
	}

	@Test
	public void electricityBills_twoBillsListed_onePicked_exactAmount_payByCard() throws Exception {
		// The channels to pay by are the fee enquiry's, whatever the service details list.
		b.find("Services.bills", "ServiceCode", "EF-EGELEC").get(0).put("Channels", new JSONArray());
		Activity records = enquire("Egypt Electricity", "5550001");
		ListView list = (ListView) records.findViewById(R.id.listView);
		shadowOf(list).populateItems();
		assertEquals(2, list.getCount());
		assertEquals("December 2026", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
		shadowOf(list).performItemClick(1);
		Activity fees = BillScreens.started(records);
		assertEquals("Total = 250 EGP", view(fees, R.id.total).getText().toString());

		assertNull(next(fees, R.id.submit));
		Activity last = BillScreens.started(fees);
		assertEquals("257.04 EGP", view(last, R.id.total).getText().toString());
		// The channel list (the fee enquiry's): picking the card again keeps its commission.
		last.findViewById(R.id.paymentchannel).performClick();
		ListView channels = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		shadowOf(channels).populateItems();
		assertEquals(1, channels.getCount());
		shadowOf(channels).performItemClick(0);
		assertEquals("5.04 EGP 257.04 EGP", view(last, R.id.commission).getText() + " " + view(last, R.id.total).getText());
		Intent receipt = payByCard(confirm(last), true);
		assertEquals("True", receipt.getStringExtra("Status"));
		assertTrue(receipt.getStringExtra("Result"), receipt.getStringExtra("Result").contains(last.getString(R.string.MeterNo) + " : 5550001"));

		// The December bill is paid: the meter has the November bill left, whose fees open at once.
		assertTrue(b.find("EFinanceBills", "EPayBillRecID", "EB2").get(0).getBoolean("paid"));
		assertEquals("Total = 300 EGP", view(enquire("Egypt Electricity", "5550001"), R.id.total).getText().toString());
	}

	@Test
	public void eFinanceChecks_emptyIdNoBillDeclinedCard() throws Exception {
		assertNull(enquire("Cairo University", ""));
		assertEquals(ServiceScreens.openMenu().getString(R.string.ERRStudentID), alert());
		assertNull(enquire("Cairo University", "20209999"));
		assertEquals(ServiceScreens.openMenu().getString(R.string.ERRNoRecordFound), alert());

		// The card is declined: a failed receipt, nothing advised, the bill still due.
		Activity fees = enquire("Cairo University", "20201234");
		assertNull(next(fees, R.id.submit));
		Intent receipt = payByCard(confirm(BillScreens.started(fees)), false);
		assertEquals("False", receipt.getStringExtra("Status"));
		JSONObject bill = b.find("EFinanceBills", "EPayBillRecID", "UB1").get(0);
		assertEquals("200", bill.getJSONArray("SeqAmountsRes").getJSONObject(1).getString("AmtDue"));
		assertFalse(b.find("EFinanceEnquiries", "TrackID", "EF2").get(0).has("PmtId"));
	}
}
