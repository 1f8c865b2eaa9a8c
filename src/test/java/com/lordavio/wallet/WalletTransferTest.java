package com.lordavio.wallet;

import static com.lordavio.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.payment_receipt.WalletPasswordActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Account;

/** A transfer to another user's wallet, from the wallet row's transfer button. */
@RunWith(RobolectricTestRunner.class)
public class WalletTransferTest extends SignedInWallet {

	JSONObject friend;

	@Before
	public void aFriendAndMoney() throws Exception {
		friend = Account.create(b, "96555507777", "x", "friend@wallet.example", "Friend User", "KW");
		wallet.put("balance", "20");
	}

	/** The transfer screen as the wallet row's transfer button opens it. */
	static WalletTransfer transferScreen() throws Exception {
		return open(tabs(), 0, R.id.transfer, WalletTransfer.class);
	}

	/** Types the receiver and the amount and presses Next; returns the dialog that shows next. */
	static Dialog next(WalletTransfer t, String mobile, String amount) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		((TextView) t.findViewById(R.id.mobile)).setText(mobile);
		((TextView) t.findViewById(R.id.amount)).setText(amount);
		t.findViewById(R.id.layoutNext).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
				&& (ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog || ShadowDialog.getLatestDialog().findViewById(R.id.sSubmit) != null));
		return ShadowDialog.getLatestDialog();
	}

	static String alert(Dialog d) {
		d.dismiss();
		return shadowOf((android.app.AlertDialog) d).getMessage().toString();
	}

	JSONArray transactions() {
		return b.state.optJSONArray("Transactions");
	}

	@Test
	public void transferVerifiesTheReceiverConfirmsWithTheWalletPasswordAndMovesTheMoney() throws Exception {
		WalletTransfer t = transferScreen();
		assertEquals("20 KWD", ((TextView) t.findViewById(R.id.balance)).getText().toString());
		Dialog confirm = next(t, "55507777", "7.5");
		String summary = ((TextView) confirm.findViewById(R.id.text)).getText().toString();
		assertTrue(summary, summary.contains("96555507777 Friend User\n") && summary.contains(": 7.5 KWD\n"));
		assertNull(transactions());
		confirm.findViewById(R.id.sSubmit).performClick();
		Intent pay = shadowOf(t).getNextStartedActivity();
		assertEquals(WalletPasswordActivity.class.getName(), pay.getComponent().getClassName());
		assertTrue(t.isFinishing());

		WalletPasswordActivity password = Robolectric.buildActivity(WalletPasswordActivity.class, pay).setup().get();
		((TextView) password.findViewById(R.id.password)).setText(PASSWORD);
		password.findViewById(R.id.ok).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textDialog) != null);
		assertEquals(password.getString(R.string.wallettransfersuccess),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textDialog)).getText().toString());
		assertEquals("12.5", wallet.getString("balance"));
		assertEquals("7.5", friend.getJSONArray("walletaccounts").getJSONObject(0).getString("balance"));
		JSONObject out = transactions().getJSONObject(0), in = transactions().getJSONObject(1);
		assertEquals("DEBIT 7.5 " + user.getString("userid"), out.getString("TransactionType") + " " + out.getString("Amount") + " " + out.getString("Userid"));
		assertEquals("CREDIT 7.5 " + friend.getString("userid"), in.getString("TransactionType") + " " + in.getString("Amount") + " " + in.getString("Userid"));
		assertEquals(out.getString("TrackID"), in.getString("TrackID"));
		assertTrue(summary.contains(out.getString("TrackID")));
	}

	@Test
	public void transferRefusesNoReceiverNoAmountTooLittleBalanceAndAnUnknownReceiver() throws Exception {
		WalletTransfer t = transferScreen();
		assertEquals(t.getString(R.string.ERRNotValidMobileNumber), alert(next(t, "", "5")));
		assertEquals(t.getString(R.string.PleaseentervalidAmount), alert(next(t, "55507777", "")));
		assertEquals(t.getString(R.string.PleaseentervalidAmount), alert(next(t, "55507777", "0")));
		assertEquals(t.getString(R.string.ERRIsufficientFund), alert(next(t, "55507777", "20.5")));
		assertEquals("No other wallet user with this mobile number", alert(next(t, "55500000", "5")));
		assertEquals("No other wallet user with this mobile number", alert(next(t, "55512345", "5")));
		// Money spent elsewhere since the screen opened: the back end refuses what the screen still allows.
		wallet.put("balance", "3");
		assertEquals("Insufficient balance", alert(next(t, "55507777", "5")));
		assertNull(transactions());
		assertNull(shadowOf(t).getNextStartedActivity());
		assertEquals("0", friend.getJSONArray("walletaccounts").getJSONObject(0).getString("balance"));
	}
}
