package com.lordavio.services;

import static com.lordavio.services.DonationScreens.channel;
import static com.lordavio.services.DonationScreens.click;
import static com.lordavio.services.DonationScreens.payFromWallet;
import static com.lordavio.services.DonationScreens.pick;
import static com.lordavio.services.DonationScreens.text;
import static com.lordavio.services.DonationScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RadioButton;

import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.OneInTabActivity;
import com.lordavio.zakat.AlfterZakatActivity;
import com.lordavio.zakat.GoldZakatActivity;
import com.lordavio.zakat.MoneyZakatActivity;
import com.lordavio.zakat.SilverZakatActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** Zakat on money, silver, gold, al-fitr and Uganda zakat, from the services menu to the receipt. */
@RunWith(RobolectricTestRunner.class)
public class ZakatTest {

	Backend b;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
	}

	/** The zakat screen of the tile, of its class, with the fields typed (id, text, ...) and Calculate pressed. */
	static Activity calculated(String tile, Class<?> screen, Object... typed) throws Exception {
		Activity s = ServiceScreens.openTile(ServiceScreens.openMenu(), tile);
		assertEquals(screen, s.getClass());
		for (int i = 0; i < typed.length; i += 2) {
			type(s, (Integer) typed[i], (String) typed[i + 1]);
		}
		click(s, R.id.calculate);
		return s;
	}

	/** Signs in and opens the wallet tabs that the sign-in goes on to: they keep the first wallet as the one the channel pickers label. */
	JSONObject signIn(Backend b) throws Exception {
		JSONObject wallet = ServiceScreens.signIn(b, "100");
		Robolectric.buildActivity(OneInTabActivity.class).setup();
		AppHost.waitForReply();
		return wallet;
	}

	/** Picks the donation centre and the wallet channel, then pays: the summary and the receipt. */
	static String payAt(Activity screen, int centre) throws Exception {
		pick(screen, R.id.donationcenter, centre);
		channel(screen, R.id.paymentchannel, 0);
		return payFromWallet(screen);
	}

	@Test
	public void zakatOnMoney_amountCalculatedCentreWalletChannelPaid() throws Exception {
		JSONObject wallet = signIn(b);
		Activity screen = calculated("Zakat on money", MoneyZakatActivity.class, R.id.amount, "2000");
		assertEquals("Zakat on money 50 KWD", text(screen, R.id.title) + " " + text(screen, R.id.finalamount));
		String shown = payAt(screen, 1);
		assertEquals("Hawalli Zakat Committee Wallet", text(screen, R.id.donationcenter) + " " + text(screen, R.id.paymentchannel));
		assertTrue(shown, shown.contains("Total: 51 KWD\n") && shown.contains("Service amount50 KWD\nPayment amount51.0 KWD\nDonation centerHawalli Zakat Committee\n"));
		assertEquals(49, Double.parseDouble(wallet.getString("balance")), 0);
		assertEquals("DONE 1", BillScreens.track(b).getString("Status") + " " + b.state.getJSONArray("Transactions").length());
	}

	@Test
	public void zakatOnSilver_weightCalculatedCentreWalletChannelPaid() throws Exception {
		JSONObject wallet = signIn(b);
		Activity screen = calculated("Zakat on silver", SilverZakatActivity.class, R.id.grams, "1000");
		assertEquals("6.25 KWD", text(screen, R.id.finalamount));
		String shown = payAt(screen, 0);
		assertTrue(shown, shown.contains("Service amount6.25 KWD\nPayment amount6.375 KWD\nDonation centerKuwait City Zakat House\n"));
		assertEquals(93.625, Double.parseDouble(wallet.getString("balance")), 1e-9);
	}

	@Test
	public void zakatOnGold_weightAndKaratsCalculatedCentreWalletChannelPaid() throws Exception {
		JSONObject wallet = signIn(b);
		Activity screen = calculated("Zakat on gold", GoldZakatActivity.class, R.id.grams, "100", R.id.karats, "21");
		assertEquals("39.375 KWD", text(screen, R.id.finalamount));
		String shown = payAt(screen, 1);
		assertTrue(shown, shown.contains("Service amount39.375 KWD\n") && shown.contains("Donation centerHawalli Zakat Committee\n"));
		assertEquals(100 - 39.375 * 1.02, Double.parseDouble(wallet.getString("balance")), 1e-9);
	}

	@Test
	public void zakatAlFitr_valuePerPersonTimesPersonsCentreWalletChannelPaid() throws Exception {
		JSONObject wallet = signIn(b);
		Activity screen = calculated("Zakat al-fitr", AlfterZakatActivity.class, R.id.noperson, "3");
		assertEquals("1.5 KWD 2 KWD 2.5 KWD 3 KWD", text(screen, R.id.btn1) + " " + text(screen, R.id.btn2) + " " + text(screen, R.id.btn3) + " " + text(screen, R.id.btn4));
		assertEquals("4.5 KWD", text(screen, R.id.finalamount));
		((RadioButton) screen.findViewById(R.id.btn2)).setChecked(true);
		click(screen, R.id.calculate);
		assertEquals("6.0 KWD", text(screen, R.id.finalamount));
		String shown = payAt(screen, 0);
		assertTrue(shown, shown.contains("Service amount6.0 KWD\n") && shown.contains("Donation centerKuwait City Zakat House\n"));
		assertEquals(93.88, Double.parseDouble(wallet.getString("balance")), 1e-9);
	}

	@Test
	public void ugandaZakat_centreAndWealthCalculatedThenPaid() throws Exception {
		JSONObject wallet = BillScreens.signInTo(b, "UG", "2000000");
		Activity screen = ServiceScreens.openTile(ServiceScreens.openMenu(), "Uganda zakat");
		assertEquals(ZakatUgandaActivity.class, screen.getClass());
		assertEquals("Donation centre Wealth held a year", text(screen, R.id.label1) + " " + text(screen, R.id.label2));
		type(screen, R.id.mobilenumber, "772123456");
		type(screen, R.id.amount, "1000000");
		pick(screen, R.id.btndrop1, 0);
		type(screen, R.id.edit2, "40000000");
		// Pay only after Calculate.
		click(screen, R.id.Next);
		assertEquals(screen.getString(R.string.ERRCalculate), ServiceScreens.alert());
		click(screen, R.id.calculate);
		assertEquals("1000000", text(screen, R.id.balance));
		String shown = payFromWallet(screen);
		assertTrue(shown, shown.contains("Donation centre: Kampala Central Mosque\nWealth held a year: 40000000\n")
				&& shown.contains("Total: 1,000,500 UGX\n"));
		assertEquals(999500, Double.parseDouble(wallet.getString("balance")), 0);
	}

	@Test
	public void zakatScreens_inputChecks_emptyAmountWeightOrKaratsNoChannelNoCentre() throws Exception {
		signIn(b);
		Activity menu = ServiceScreens.openMenu();
		Activity screen = ServiceScreens.openTile(menu, "Zakat on money");
		click(screen, R.id.calculate);
		assertEquals(screen.getString(R.string.ERRAmount), ServiceScreens.alert());
		click(screen, R.id.Next);
		assertEquals(screen.getString(R.string.ERRFinalAmount), ServiceScreens.alert());
		type(screen, R.id.amount, "2000");
		click(screen, R.id.calculate);
		click(screen, R.id.Next);
		assertEquals(screen.getString(R.string.ERRPaymentChannel), ServiceScreens.alert());
		channel(screen, R.id.paymentchannel, 0);
		click(screen, R.id.Next);
		assertEquals(screen.getString(R.string.ERRDonationCenter), ServiceScreens.alert());

		screen = ServiceScreens.openTile(menu, "Zakat on silver");
		click(screen, R.id.calculate);
		assertEquals(screen.getString(R.string.ERRWeight), ServiceScreens.alert());
		screen = ServiceScreens.openTile(menu, "Zakat on gold");
		type(screen, R.id.grams, "100");
		click(screen, R.id.calculate);
		assertEquals(screen.getString(R.string.ERRFillProperDetials), ServiceScreens.alert());
		screen = ServiceScreens.openTile(menu, "Zakat al-fitr");
		click(screen, R.id.calculate);
		assertEquals(screen.getString(R.string.ERRNoPersons), ServiceScreens.alert());
		AppHost.prefs().put(Constant.CCountryTwoLetterCode, "UG");
		screen = ServiceScreens.openTile(ServiceScreens.openMenu(), "Uganda zakat");
		type(screen, R.id.mobilenumber, "772123456");
		click(screen, R.id.calculate);
		assertEquals(screen.getString(R.string.ERRFillProperDetials), ServiceScreens.alert());
		assertFalse(b.state.has("Tracks"));
	}

	@Test
	public void zakatSums_rateOfWorthFromNisabUpPureGoldByKaratsNothingBelowInvalidRefused() throws Exception {
		signIn(b);
		Activity menu = ServiceScreens.openMenu();
		Activity money = ServiceScreens.openTile(menu, "Zakat on money");
		String[][] sums = {{"1529.999", "0 KWD"}, {"1530", "38.25 KWD"}, {"1,600", "40 KWD"}};
		for (String[] sum : sums) {
			type(money, R.id.amount, sum[0]);
			click(money, R.id.calculate);
			assertEquals(sum[0], sum[1], text(money, R.id.finalamount));
		}
		// A track for nothing due is refused.
		pick(money, R.id.donationcenter, 0);
		channel(money, R.id.paymentchannel, 0);
		type(money, R.id.amount, "100");
		click(money, R.id.calculate);
		click(money, R.id.Next);
		assertEquals("Amount must be within 0", ServiceScreens.alert());

		// Gold: 100 g of 18 karats is 75 g of pure gold, worth 1350, under the nisab of 85 g (1530).
		Activity gold = ServiceScreens.openTile(menu, "Zakat on gold");
		String[][] golds = {{"100", "18", "0 KWD"}, {"85", "24", "38.25 KWD"}, {"200", "18", "67.5 KWD"}, {"100", "25", ""}};
		for (String[] sum : golds) {
			type(gold, R.id.grams, sum[0]);
			type(gold, R.id.karats, sum[1]);
			click(gold, R.id.calculate);
			assertEquals(sum[0] + "g " + sum[1], sum[2], text(gold, R.id.finalamount));
		}
		assertEquals(gold.getString(R.string.ERRSomeProblemOccured), ServiceScreens.alert());

		// Silver: 595 g at 0.25 is the nisab.
		Activity silver = ServiceScreens.openTile(menu, "Zakat on silver");
		type(silver, R.id.grams, "594");
		click(silver, R.id.calculate);
		assertEquals("0 KWD", text(silver, R.id.finalamount));
		type(silver, R.id.grams, "595");
		click(silver, R.id.calculate);
		assertEquals("3.719 KWD", text(silver, R.id.finalamount));
	}
}
