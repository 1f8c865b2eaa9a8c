package com.lordavio.services;

import static com.lordavio.services.ServiceScreens.next;
import static com.lordavio.services.ServiceScreens.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.activity.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** School fees, the student looked up by school code and student id, then paid from the wallet. */
@RunWith(RobolectricTestRunner.class)
public class SchoolFeesTest {

	Backend b;
	JSONObject wallet;
	Activity school;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
		wallet = BillScreens.signInTo(b, "UG", "500000");
		school = ServiceScreens.openTile(ServiceScreens.openMenu(), "School fees");
	}

	static TextView view(Activity screen, int id) {
		return (TextView) screen.findViewById(id);
	}

	/** Looks the student up; returns the summary screen when the lookup opened it. */
	Activity lookUp(String student) throws Exception {
		view(school, R.id.schoolcode).setText("SCH01");
		view(school, R.id.studentid).setText(student);
		assertNull(next(school, R.id.Next));
		Intent detail = shadowOf(school).peekNextStartedActivity();
		return detail == null ? null : BillScreens.started(school);
	}

	@Test
	public void schoolFees_studentFound_amountChanged_reasonAndMobile_payFromWallet() throws Exception {
		Activity detail = lookUp("ST100");
		String details = view(detail, R.id.details).getText().toString();
		assertTrue(details, details.contains("Grace Namata") && details.contains("ST100") && details.contains("Kampala Parents School"));
		assertEquals("150000", view(detail, R.id.edtAmount).getText().toString());
		assertTrue(view(detail, R.id.edtAmount).isEnabled());
		view(detail, R.id.edtAmount).setText("100000");
		view(detail, R.id.edtreason).setText("Term one");
		view(detail, R.id.edtMobileNumber).setText("0772000111");

		String summary = next(detail, R.id.Next);
		assertTrue(summary, summary.contains(": 700001\n") && summary.contains("100,000"));
		Intent receipt = BillScreens.payFromWallet(detail);
		assertEquals("True", receipt.getStringExtra("Status"));
		String result = receipt.getStringExtra("Result");
		assertTrue(result, result.contains("Grace Namata") && result.contains("Term one") && result.contains("OP700001"));
		assertEquals("399500.0", wallet.getString("balance"));
		assertEquals("DONE 100000", BillScreens.track(b).getString("Status") + " " + BillScreens.track(b).getString("serviceamount"));
	}

	@Test
	public void schoolFeesChecks_emptyIdUnknownStudentFeesToConfirmFixedAmountNoReason() throws Exception {
		assertNull(lookUp(""));
		assertEquals(school.getString(R.string.ERRFillProperDetials), alert());
		assertNull(lookUp("ST999"));
		assertEquals("No bill found for this reference", alert());

		// Status "01": the school's message, and OK goes on to the summary with the amount fixed.
		assertNull(lookUp("ST200"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The school has not confirmed the fees yet", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		Intent open = shadowOf(school).getNextStartedActivity();
		assertEquals("01", open.getStringExtra("statusCode"));
		Activity detail = ServiceScreens.built(open);
		assertEquals("80000", view(detail, R.id.edtAmount).getText().toString());
		assertFalse(view(detail, R.id.edtAmount).isEnabled());
		view(detail, R.id.edtMobileNumber).setText("0772000111");
		assertNull(next(detail, R.id.Next));
		assertEquals(detail.getString(R.string.ERRFillProperDetials), alert());
		assertFalse(b.state.has("Tracks"));
	}
}
