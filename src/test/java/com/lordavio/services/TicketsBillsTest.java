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
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/** Parking tickets looked up by plate number or barcode; a bill whose form the service's inputs build. */
@RunWith(RobolectricTestRunner.class)
public class TicketsBillsTest {

	Backend b;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The ticket screen after a lookup by plate number and barcode. */
	Activity lookUp(String plate, String barcode) throws Exception {
		Activity tickets = ServiceScreens.openTile(ServiceScreens.openMenu(), "Parking tickets");
		((EditText) tickets.findViewById(R.id.edtPlateNumber)).setText(plate);
		((EditText) tickets.findViewById(R.id.edtBarCode)).setText(barcode);
		assertNull(next(tickets, R.id.Next));
		return tickets;
	}

	static CheckBox ticket(Activity detail, int row) {
		ViewGroup r = (ViewGroup) ((LinearLayout) detail.findViewById(R.id.linearCheck)).getChildAt(row);
		for (int i = 0; ; i++) {
			if (r.getChildAt(i) instanceof CheckBox) {
				return (CheckBox) r.getChildAt(i);
			}
		}
	}

	@Test
	public void tickets_lookUpByPlate_pickTickets_payFromWallet() throws Exception {
		JSONObject wallet = ServiceScreens.signIn(b, "50");
		Activity detail = BillScreens.started(lookUp("12345", ""));
		// Both unpaid tickets of the plate, all picked: 7.5 KWD and the wallet's 2% commission.
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.linearCheck)).getChildCount());
		assertTrue(text(detail, R.id.commission), text(detail, R.id.commission).startsWith("7.5 + 0.15 = 7.65 KWD"));
		ticket(detail, 1).performClick();
		assertFalse(((CheckBox) detail.findViewById(R.id.selectedAll)).isChecked());
		assertTrue(text(detail, R.id.commission), text(detail, R.id.commission).startsWith("5 + 0.1 = 5.1 KWD"));

		String summary = next(detail, R.id.Next);
		assertTrue(summary, summary.contains(": 700001\n") && summary.contains(": 5 KWD\n") && summary.contains(": 5.1 KWD\n"));
		Intent receipt = BillScreens.payFromWallet(detail);
		assertEquals("True", receipt.getStringExtra("Status"));
		assertTrue(receipt.getStringExtra("Result"), receipt.getStringExtra("Result").contains(": 12345\n"));
		assertEquals("Keep the receipt of Parking tickets", ((ServicePaymentEntity) receipt.getSerializableExtra("ServicePaymentDetails")).instruction);
		assertEquals("44.9", wallet.getString("balance"));
		// Another plate's tickets afterwards: their own total alone.
		Activity other = BillScreens.started(lookUp("777", ""));
		assertTrue(text(other, R.id.commission), text(other, R.id.commission).startsWith("10 + 0.2 = 10.2 KWD"));
	}

	@Test
	public void ticketChecks_emptyFieldsUnknownTicketNothingPickedCardDeclined() throws Exception {
		ServiceScreens.signIn(b, "50");
		Activity tickets = lookUp("", "");
		assertEquals(tickets.getString(R.string.ERRFillProperDetials), alert());
		((EditText) tickets.findViewById(R.id.edtBarCode)).setText("TK9999");
		assertNull(next(tickets, R.id.Next));
		assertEquals(tickets.getString(R.string.invalidbarcode), alert());

		// By barcode: that ticket alone; once unpicked, Next refuses.
		Activity detail = BillScreens.started(lookUp("", "TK2001"));
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.linearCheck)).getChildCount());
		ticket(detail, 0).performClick();
		assertNull(next(detail, R.id.Next));
		assertEquals(detail.getString(R.string.ERRFillProperDetials), alert());

		// Paid by card and declined: the failed receipt tells the ticket's plate.
		Activity byCard = BillScreens.started(lookUp("777", ""));
		ServiceScreens.pickCard(byCard);
		next(byCard, R.id.Next);
		ShadowDialog.getLatestDialog().findViewById(R.id.sSubmit).performClick();
		Activity payment = ServiceScreens.built(shadowOf(byCard).getNextStartedActivity());
		AppHost.followGateway((WebView) payment.findViewById(R.id.webView));
		Intent receipt = shadowOf(payment).getNextStartedActivity();
		assertEquals("False", receipt.getStringExtra("Status"));
		assertTrue(receipt.getStringExtra("Result"), receipt.getStringExtra("Result").contains(": 777\n"));
	}

	/** The bill form's field of the input at index i (its id is i + 1); leaving it starts its input call. */
	static EditText field(Activity form, int i, String text) throws Exception {
		EditText f = (EditText) form.findViewById(i + 1);
		f.setText(text);
		f.getOnFocusChangeListener().onFocusChange(f, false);
		waitForReply();
		return f;
	}

	@Test
	public void billForm_referenceFillsTheBalance_amountEdited_payFromWallet() throws Exception {
		JSONObject wallet = BillScreens.signInTo(b, "UG", "500000");
		Activity form = ServiceScreens.openTile(ServiceScreens.openMenu(), "Land rates");
		field(form, 0, "7002");
		EditText amount = (EditText) form.findViewById(2);
		assertEquals("80000", amount.getText().toString());
		assertTrue(amount.isEnabled());
		// The user pays more than the balance: the charge lines follow the amount typed.
		amount.setText("90000");
		assertTrue(text(form, R.id.commission), text(form, R.id.commission).startsWith("90,000 + 500.0 = 90,500 UGX"));

		String summary = next(form, R.id.Next);
		assertTrue(summary, summary.contains("Plot number: 7002\n") && summary.contains(": 90,000 UGX\n"));
		Intent receipt = BillScreens.payFromWallet(form);
		assertEquals("True", receipt.getStringExtra("Status"));
		assertEquals("409500", wallet.getString("balance"));
		assertEquals("DONE LANDRATES-UG 7002", BillScreens.track(b).getString("Status") + " " + BillScreens.track(b).getString("ServiceCode") + " "
				+ BillScreens.track(b).getString("msisdn"));
	}

	@Test
	public void billFormValidatedReference_dueShownUnderTheField_amountLeftToTheUser_payFromWallet() throws Exception {
		JSONObject wallet = BillScreens.signInTo(b, "UG", "500000");
		Activity form = ServiceScreens.openTile(ServiceScreens.openMenu(), "Trading licence");
		EditText ref = field(form, 0, "7501");
		ViewGroup ui = (ViewGroup) ref.getParent();
		TextView due = (TextView) ui.getChildAt(ui.indexOfChild(ref) + 1);
		assertEquals(View.VISIBLE, due.getVisibility());
		assertEquals("300000", due.getText().toString());
		EditText amount = (EditText) form.findViewById(2);
		assertEquals("", amount.getText().toString());

		amount.setText("300000");
		String summary = next(form, R.id.Next);
		assertTrue(summary, summary.contains("Licence number: 7501\n") && summary.contains(": 300,000 UGX\n"));
		assertEquals("True", BillScreens.payFromWallet(form).getStringExtra("Status"));
		assertEquals("199500", wallet.getString("balance"));
	}

	@Test
	public void billFormChecks_emptyFieldsFixedBalanceZeroAmountUnknownReference() throws Exception {
		BillScreens.signInTo(b, "UG", "500000");
		Activity form = ServiceScreens.openTile(ServiceScreens.openMenu(), "Land rates");
		assertNull(next(form, R.id.Next));
		assertEquals(form.getString(R.string.ERRFillProperDetials), alert());

		// A balance the biller fixes can't be changed.
		field(form, 0, "7001");
		assertEquals("120000", ((EditText) form.findViewById(2)).getText().toString());
		assertFalse(form.findViewById(2).isEnabled());

		// An amount of 0 is refused.
		field(form, 0, "7002");
		((EditText) form.findViewById(2)).setText("0");
		assertNull(next(form, R.id.Next));
		assertEquals(form.getString(R.string.ERRFillProperDetials), alert());

		// No such reference: the message, and the field emptied for another try.
		EditText ref = field(form, 0, "9999");
		assertEquals("No bill found for this reference", alert());
		assertEquals("", ref.getText().toString());
		assertFalse(b.state.has("Tracks"));
	}
}
