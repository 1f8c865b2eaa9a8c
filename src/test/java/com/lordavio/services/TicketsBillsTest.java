package com.lordavio.services;

import static com.lordavio.services.BillScreens.next;
import static com.lordavio.services.ServiceScreens.alert;
import static com.lordavio.services.ServiceScreens.waitForReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.activity.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Issue 11, jobs 1 and 2: parking tickets looked up by plate number or barcode; a bill whose form the service's inputs build. */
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
	public void job1_tickets_lookUpByPlate_pickTickets_payFromWallet() throws Exception {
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
		assertEquals("44.9", wallet.getString("balance"));
	}

	@Test
	public void job1_ticketChecks_emptyFieldsUnknownTicketNothingPicked() throws Exception {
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
	}
}
