package com.lordavio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.payment_receipt.ReceiptActivity;
import com.lordavio.payment_receipt.WalletPasswordActivity;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.wallet.Constant;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import backend.Account;
import backend.Backend;

/** The bill screens' steps: a signed-in user in a country, a screen's button and its confirmation, the wallet payment. */
final class BillScreens {

	/**
	 * A signed-in user who picked the country (its settings as the country list stores them) and has a wallet in its
	 * currency holding balance; returns that wallet.
	 */
	static JSONObject signInTo(Backend b, String code, String balance) throws Exception {
		ServiceScreens.signIn(b, "0");
		JSONObject country = b.find("Countries", "CountryTwoLetterCode", code).get(0);
		SecurePreferences p = AppHost.prefs();
		p.put(Constant.CCountryTwoLetterCode, code);
		p.put(Constant.CCountryID, country.getString("CountryID"));
		p.put(Constant.CCountryName, country.getString("CountryName"));
		String currency = country.getString("CurrencyCode");
		JSONObject user = Account.user(b, "96555501234");
		JSONObject w = new JSONObject(user.getJSONArray("walletaccounts").getJSONObject(0).toString()).put("walletCode", currency + "-W")
				.put("currency", currency).put("accountnumber", "2000000001").put("balance", balance);
		user.getJSONArray("walletaccounts").put(w);
		return w;
	}

	/** Confirms the summary the screen shows and pays from the wallet; returns the receipt's intent. */
	static Intent payFromWallet(Activity screen) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.sSubmit).performClick();
		Intent pay = shadowOf(screen).getNextStartedActivity();
		assertEquals(WalletPasswordActivity.class.getName(), pay.getComponent().getClassName());
		Activity payment = ServiceScreens.confirmWithPassword(pay);
		Intent receipt = shadowOf(payment).getNextStartedActivity();
		assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
		// One receipt, not a second one over it.
		assertNull(shadowOf(payment).getNextStartedActivity());
		return receipt;
	}

	/** The screen the activity started last, built once its calls answered. */
	static Activity started(Activity from) throws Exception {
		return ServiceScreens.built(shadowOf(from).getNextStartedActivity());
	}

	/** The back end's last track id. */
	static JSONObject track(Backend b) throws Exception {
		return b.state.getJSONArray("Tracks").getJSONObject(b.state.getJSONArray("Tracks").length() - 1);
	}
}
