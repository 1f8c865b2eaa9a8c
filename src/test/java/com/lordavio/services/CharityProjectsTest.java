package com.lordavio.services;

import static com.lordavio.services.DonationScreens.click;
import static com.lordavio.services.DonationScreens.payFromWallet;
import static com.lordavio.services.DonationScreens.pick;
import static com.lordavio.services.DonationScreens.text;
import static com.lordavio.services.DonationScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.wallet.Constant;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

/** A charity project donation and a Buganda project donation, from the services menu to the receipt. */
@RunWith(RobolectricTestRunner.class)
public class CharityProjectsTest {

	Backend b;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
	}

	@Test
	public void charityProject_projectSubProjectCentreFreeAmountOrDenominationPaid() throws Exception {
		JSONObject wallet = ServiceScreens.signIn(b, "100");
		Activity menu = ServiceScreens.openMenu();
		Activity screen = ServiceScreens.openTile(menu, "Charity projects");
		assertEquals(ZakatProjectActivity.class, screen.getClass());
		assertEquals("Water wells Hand pump well Salmiya branch Wallet", text(screen, R.id.project) + " " + text(screen, R.id.subproject) + " "
				+ text(screen, R.id.btnDenom) + " " + text(screen, R.id.paymenttype));
		pick(screen, R.id.subproject, 1);
		pick(screen, R.id.btnDenom, 1);
		assertEquals("Jahra branch", text(screen, R.id.btnDenom));
		type(screen, R.id.amount, "20");
		String shown = payFromWallet(screen);
		assertTrue(shown, shown.contains("Service amount20 KWD\nPayment amount20.4 KWD\nProject: Water wells\nWell type: Solar pump well\n"));
		assertEquals(79.6, Double.parseDouble(wallet.getString("balance")), 1e-9);
		assertEquals("DONE Jahra branch", BillScreens.track(b).getString("Status") + " " + BillScreens.track(b).getString("networktype"));

		// A project sponsored by a fixed amount: the denomination picked.
		screen = ServiceScreens.openTile(menu, "Orphan sponsorship");
		assertEquals("10 KWD", text(screen, R.id.selAmnt));
		pick(screen, R.id.selAmnt, 1);
		shown = payFromWallet(screen);
		assertTrue(shown, shown.contains("Service amount25 KWD\nPayment amount25.5 KWD\nProject: Orphan sponsorship\nSponsorship: One month\n"));
		assertEquals(54.1, Double.parseDouble(wallet.getString("balance")), 1e-9);
	}

	@Test
	public void bugandaProject_ticketsTimesSubProjectOrProjectAmountNameMobilePaid() throws Exception {
		JSONObject wallet = BillScreens.signInTo(b, "UG", "1000000");
		Activity screen = ServiceScreens.openTile(ServiceScreens.openMenu(), "Buganda kingdom projects");
		assertEquals(BugandaZakatProjectActivity.class, screen.getClass());
		assertEquals("Kabaka run Adult ticket 1 20,000 Bulange Mengo", text(screen, R.id.project) + " " + text(screen, R.id.subproject) + " "
				+ text(screen, R.id.notickets) + " " + text(screen, R.id.amount) + " " + text(screen, R.id.btnDenom));
		pick(screen, R.id.notickets, 2);
		assertEquals("100,000", text(screen, R.id.amount));
		// A sub-project without its own amount takes the project's.
		pick(screen, R.id.subproject, 1);
		assertEquals("50,000", text(screen, R.id.amount));
		pick(screen, R.id.btnDenom, 1);
		assertEquals("Masengere", text(screen, R.id.btnDenom));
		type(screen, R.id.name, "Nakato Sarah");
		type(screen, R.id.mobilenumber, "772000111");
		String shown = payFromWallet(screen);
		assertTrue(shown, shown.contains("Mobile: 772000111\n") && shown.contains("Commission: 500 UGX\nTotal: 50,500 UGX\n")
				&& shown.contains("Mobile772000111\nService amount50,000 UGX\nPayment amount50,500 UGX\nProject: Kabaka run\nRace: Child ticket\n"));
		assertEquals(949500, Double.parseDouble(wallet.getString("balance")), 0);
		assertEquals("DONE Masengere 772000111", BillScreens.track(b).getString("Status") + " " + BillScreens.track(b).getString("networktype") + " "
				+ BillScreens.track(b).getString("msisdn"));

		// A project without sub-projects takes its own amount.
		screen = ServiceScreens.openTile(ServiceScreens.openMenu(), "Buganda kingdom projects");
		pick(screen, R.id.project, 1);
		assertEquals(View.GONE, screen.findViewById(R.id.subproject).getVisibility());
		assertEquals("50,000", text(screen, R.id.amount));
		type(screen, R.id.name, "Nakato Sarah");
		type(screen, R.id.mobilenumber, "772000111");
		shown = payFromWallet(screen);
		assertTrue(shown, shown.contains("Payment amount50,500 UGX\nProject: Masengere hall\n"));
		assertEquals(899000, Double.parseDouble(wallet.getString("balance")), 0);
	}

	@Test
	public void charityScreens_inputChecks_emptyAmountNameMobileAndAmountOutsideLimits() throws Exception {
		ServiceScreens.signIn(b, "100");
		Activity screen = ServiceScreens.openTile(ServiceScreens.openMenu(), "Charity projects");
		String fill = screen.getString(R.string.ERRFillProperDetials);
		click(screen, R.id.Next);
		assertEquals(fill, ServiceScreens.alert());
		type(screen, R.id.amount, "1000.5");
		click(screen, R.id.Next);
		assertEquals("Maximum amount is1,000 KWD", ServiceScreens.alert());

		// Buganda: the donor's name and mobile number are asked for.
		AppHost.prefs().put(Constant.CCountryTwoLetterCode, "UG");
		screen = ServiceScreens.openTile(ServiceScreens.openMenu(), "Buganda kingdom projects");
		click(screen, R.id.Next);
		assertEquals(fill, ServiceScreens.alert());
		type(screen, R.id.name, "Nakato Sarah");
		ShadowAlertDialog.reset();
		click(screen, R.id.Next);
		assertEquals(fill, ServiceScreens.alert());
		assertFalse(b.state.has("Tracks"));
	}
}
