package com.lordavio.services;

import static com.lordavio.services.ServiceScreens.next;
import static com.lordavio.services.RechargeVoucherTest.pay;
import static com.lordavio.services.RechargeVoucherTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.utility.GlobalState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Gift cards of a brand, and the web-page service. */
@RunWith(RobolectricTestRunner.class)
public class GiftCardWebServiceTest {

	Backend b;
	JSONObject wallet;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
		wallet = ServiceScreens.signIn(b, "50");
	}

	/** The brand's tile on the gift card screen: its detail screen, built. */
	static Activity brand(String name) throws Exception {
		Activity brands = ServiceScreens.openTile(ServiceScreens.openMenu(), "Gift cards");
		GridView grid = (GridView) brands.findViewById(R.id.grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			if (((TextView) tile.findViewById(R.id.gridText)).getText().toString().equals(name)) {
				grid.performItemClick(tile, i, i);
			}
		}
		return ServiceScreens.built(shadowOf(brands).getNextStartedActivity());
	}

	static void purchaser(Activity screen, String first, String last, String email) {
		((TextView) screen.findViewById(R.id.edtPurchaserFirstName)).setText(first);
		((TextView) screen.findViewById(R.id.edtPurchaserLastName)).setText(last);
		((TextView) screen.findViewById(R.id.edtPurchaserEmail)).setText(email);
	}

	@Test
	public void giftCard_brandFixedAmountTimesQuantityPurchaserAndRecipientPaid() throws Exception {
		Activity screen = brand("Book shop");
		assertEquals("10 KWD", text(screen, R.id.amntDropDown));
		assertEquals(View.GONE, screen.findViewById(R.id.amount).getVisibility());
		purchaser(screen, "Sara", "Ali", "sara@mail.example");
		screen.findViewById(R.id.receipientchk).performClick();
		((TextView) screen.findViewById(R.id.edtReceipientFirstName)).setText("Omar");
		((TextView) screen.findViewById(R.id.edtReceipientEmail)).setText("omar@mail.example");
		// Two cards: twice the price and its commission are charged.
		screen.findViewById(R.id.plus).performClick();
		next(screen);
		Intent receipt = pay(screen);
		assertEquals("True", receipt.getStringExtra("Status"));
		JSONObject track = b.state.getJSONArray("Tracks").getJSONObject(0);
		assertTrue(receipt.getStringExtra("Result"), receipt.getStringExtra("Result").contains("OP" + track.getString("Trackid")));
		assertEquals("29.6", wallet.getString("balance"));
		assertEquals("sara@mail.example", track.getString("msisdn"));
		// Process gets the brand and quantity, the purchaser, and the recipient with the purchaser's in place of what was left empty.
		ServicePaymentEntity paid = (ServicePaymentEntity) receipt.getSerializableExtra("ServicePaymentDetails");
		assertEquals("B1 2 Sara Ali Omar omar@mail.example Ali", paid.param1 + " " + paid.param2 + " " + paid.CustomerName + " " + paid.infotext + " "
				+ paid.DonationCentreId + " " + paid.no_of_persons + " " + paid.karats);
	}

	@Test
	public void giftCard_variableAmountOutsideRangeAndMissingPurchaserRefused() throws Exception {
		Activity screen = brand("Coffee house");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.amount).getVisibility());
		// The quantity goes up with plus and never below 1 with minus.
		screen.findViewById(R.id.minus).performClick();
		assertEquals("1", text(screen, R.id.qty));
		screen.findViewById(R.id.plus).performClick();
		assertEquals("2", text(screen, R.id.qty));
		purchaser(screen, "Sara", "Ali", "");
		((TextView) screen.findViewById(R.id.amount)).setText("51");
		screen.findViewById(R.id.Next).performClick();
		assertEquals(screen.getString(R.string.errRange) + " 5.0 and 50.0", ShadowToast.getTextOfLatestToast());
		((TextView) screen.findViewById(R.id.amount)).setText("20");
		screen.findViewById(R.id.Next).performClick();
		assertEquals(screen.getString(R.string.errpurchaserEmail), ShadowToast.getTextOfLatestToast());
		assertNull(b.state.optJSONArray("Tracks"));
	}

	@Test
	public void webPageService_loadsTheServiceUrlOfItsDetails() throws Exception {
		Activity screen = ServiceScreens.openTile(ServiceScreens.openMenu(), "Travel insurance");
		assertEquals(WebViewActivity.class, screen.getClass());
		WebView page = (WebView) screen.findViewById(R.id.webView);
		assertEquals(GlobalState.HOST + "/travelmate/?User=" + GlobalState.GetGlobalState().USERNAME, shadowOf(page).getLastLoadedUrl());
	}
}
