package com.lordavio.qrscanner;

import static com.lordavio.AppHost.next;
import static com.lordavio.AppHost.waitForReply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.AppLink.PayOrderLinkActivity;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.payment_receipt.ReceiptActivity;
import com.lordavio.payment_receipt.WalletPasswordActivity;
import com.lordavio.utility.AESEncrptDecrypt;
import com.lordavio.utility.GlobalState;
import com.lordavio.wallet.OneInTabActivity;
import com.lordavio.wallet.WalletTransfer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Account;
import backend.Backend;
import me.dm7.barcodescanner.zbar.Result;

/** A QR scanned from the main screen, a merchant QR and an order QR paid from the wallet. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"me.dm7.barcodescanner", "net.sourceforge.zbar"})
public class QrPaymentTest {

	static final String PASSWORD = "Pass@1234";
	Backend b;
	JSONObject user, wallet, shop;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
		user = AppHost.signIn(b, "55501234", PASSWORD);
		wallet = user.getJSONArray("walletaccounts").getJSONObject(0).put("balance", "20");
		shop = Account.create(b, "96555508888", "y", "shop@wallet.example", "Corner Shop", "KW");
		next(OneInTabActivity.class);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	/** A merchant's QR: its data sealed with the payment key, as the scanner's handler opens it. */
	static String qr(JSONObject data) throws Exception {
		GlobalState gs = GlobalState.GetGlobalState();
		return Base64.encodeToString(AESEncrptDecrypt.encrypt(gs.ivBytes_pay, gs.keyBytes_pay, data.toString().getBytes("UTF-8")), Base64.NO_WRAP);
	}

	JSONObject shopQr(String type) throws Exception {
		return new JSONObject().put("QRType", type).put("name", "Corner Shop").put("category", "Food").put("countrycode", "KW").put("merchantid", "3")
				.put("merchantuserid", shop.getString("userid")).put("AmountCurrency", "KWD");
	}

	/** Hands the scanned text to the scanner's handler, as the camera's decoder does; returns the scanner. */
	static Activity scan(String scanType, String text) {
		Activity scanner = Robolectric.buildActivity(WalletSimpleScannerFragmentActivity.class, new Intent().putExtra("scanType", scanType)).setup().get();
		WalletSimpleScannerFragment handler = (WalletSimpleScannerFragment) ((WalletSimpleScannerFragmentActivity) scanner).getSupportFragmentManager()
				.findFragmentById(R.id.scanner_fragment);
		Result r = new Result();
		r.setContents(text);
		handler.handleResult(r);
		assertTrue(scanner.isFinishing());
		return scanner;
	}

	static Intent scanned(String scanType, String text) {
		return shadowOf(scan(scanType, text)).getNextStartedActivity();
	}

	@Test
	public void scanFromTheMainScreen_orderLinkPaymentAmountOrderAndTransferQrsAndUnreadableOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btQRPay).performClick();
		Intent scanner = shadowOf(main).getNextStartedActivity();
		assertEquals(WalletSimpleScannerFragmentActivity.class.getName(), scanner.getComponent().getClassName());
		assertEquals("paywith", scanner.getStringExtra("scanType"));

		Intent to = scanned("paywith", "https://business.merchant.example/a/p/g/L7");
		assertEquals(PayOrderLinkActivity.class.getName() + " L7 orderlink", to.getComponent().getClassName() + " " + to.getStringExtra("LinkLastInfo") + " "
				+ to.getStringExtra("LINK"));

		to = scanned("paywith", qr(shopQr("Payment")));
		assertEquals(PayQRActivity.class.getName() + " Payment KWD", to.getComponent().getClassName() + " " + to.getStringExtra("QRType") + " "
				+ to.getStringExtra("AmountCurrency"));
		assertEquals(shop.getString("userid"), new JSONObject(to.getStringExtra("QRContent")).getString("merchantuserid"));

		to = scanned("paywith", qr(shopQr("AmountPayment").put("Amount", "2.5")));
		assertEquals(PayQRActivity.class.getName() + " AmountPayment 2.5", to.getComponent().getClassName() + " " + to.getStringExtra("QRType") + " "
				+ to.getStringExtra("amount"));

		to = scanned("paywith", qr(shopQr("NewOrderPay").put("amount", "4")));
		assertEquals(PayOrderQRActivity.class.getName() + " 4", to.getComponent().getClassName() + " " + to.getStringExtra("amount"));

		to = scanned("transfer", qr(shopQr("WTWTransfer").put("mobile", "96555508888")));
		assertEquals(WalletTransfer.class.getName() + " 96555508888", to.getComponent().getClassName() + " " + to.getStringExtra("mobile"));

		// A transfer QR is not a payment, and an unreadable code is refused.
		String refused = RuntimeEnvironment.getApplication().getString(R.string.QRError);
		for (String text : new String[] {qr(shopQr("WTWTransfer").put("mobile", "96555508888")), "not a wallet code"}) {
			assertEquals(null, scanned("paywith", text));
			assertEquals(refused, ShadowToast.getTextOfLatestToast());
		}
	}

	/** Confirms the summary dialog that follows the track id and the merchant's check. */
	static void submitSummary(Activity screen) throws Exception {
		screen.findViewById(R.id.layoutNext).performClick();
		waitForReply();
		Dialog summary = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) summary.findViewById(R.id.text)).getText().toString().contains("Corner Shop"));
		summary.findViewById(R.id.sSubmit).performClick();
		AppHost.idle();
	}

	@Test
	public void payAMerchantQr_amountChecksTrackIdCheckPasswordAndReceipt() throws Exception {
		PayQRActivity pay = (PayQRActivity) (Activity) Robolectric.buildActivity(PayQRActivity.class, scanned("paywith", qr(shopQr("Payment")))).setup().get();
		waitForReply();
		TextView amount = (TextView) pay.findViewById(R.id.amount);
		String valid = pay.getString(R.string.PleaseentervalidAmount);
		for (String wrong : new String[] {"", "0", "1.2345"}) {
			amount.setText(wrong);
			pay.findViewById(R.id.layoutNext).performClick();
			assertEquals(valid, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		assertEquals(null, b.state.optJSONArray("Tracks"));

		amount.setText("3");
		submitSummary(pay);
		WalletPasswordActivity confirm = next(WalletPasswordActivity.class);
		((EditText) confirm.findViewById(R.id.password)).setText(PASSWORD);
		confirm.findViewById(R.id.ok).performClick();
		waitForReply();
		Intent receipt = shadowOf(confirm).getNextStartedActivity();
		assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
		assertEquals("True", receipt.getStringExtra("Status"));
		assertEquals("17", wallet.getString("balance"));
		assertEquals("3", shop.getJSONArray("walletaccounts").getJSONObject(0).getString("balance"));
		assertEquals(b.state.getJSONArray("Tracks").getJSONObject(0).getString("Trackid"), b.state.getJSONArray("Transactions").getJSONObject(0).getString("TrackID"));
	}

	@Test
	public void payAnOrderQr_passwordOrderQrAndReceipt() throws Exception {
		JSONArray items = new JSONArray().put(new JSONObject().put("itemid", "5").put("price", "1.5").put("quantity", "2"))
				.put(new JSONObject().put("itemid", "6").put("price", "1").put("quantity", "1"));
		PayOrderQRActivity pay = (PayOrderQRActivity) (Activity) Robolectric.buildActivity(PayOrderQRActivity.class,
				scanned("paywith", qr(shopQr("NewOrderPay").put("amount", "4").put("orderitems", items)))).setup().get();
		waitForReply();
		assertEquals("4", ((TextView) pay.findViewById(R.id.amount)).getText().toString());
		submitSummary(pay);
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.password)).setText("Wrong@1234");
		password.findViewById(R.id.ok).performClick();
		waitForReply();
		assertEquals("Incorrect wallet password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("20", wallet.getString("balance"));

		((EditText) password.findViewById(R.id.password)).setText(PASSWORD);
		password.findViewById(R.id.ok).performClick();
		waitForReply();
		Intent receipt = shadowOf(pay).getNextStartedActivity();
		assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
		assertEquals("True", receipt.getStringExtra("Status"));
		Activity shown = Robolectric.buildActivity(ReceiptActivity.class, receipt).setup().get();
		assertTrue(((TextView) shown.findViewById(R.id.resultText)).getText().toString().startsWith("Corner Shop"));
		assertEquals("16 4", wallet.getString("balance") + " " + shop.getJSONArray("walletaccounts").getJSONObject(0).getString("balance"));
		JSONObject order = b.state.getJSONArray("Orders").getJSONObject(0);
		assertEquals("true QR 2", order.getString("isPaid") + " " + order.getString("OrderType") + " " + order.getJSONArray("Items").length());
	}

	@Test
	public void qrRules_unknownMerchantAndOrderItemsNotAddingUpAreRefused() throws Exception {
		// A merchant the back end doesn't know: VerifyOrder refuses before any summary.
		PayQRActivity pay = (PayQRActivity) (Activity) Robolectric.buildActivity(PayQRActivity.class,
				scanned("paywith", qr(shopQr("AmountPayment").put("Amount", "2").put("merchantuserid", "999")))).setup().get();
		waitForReply();
		pay.findViewById(R.id.layoutNext).performClick();
		waitForReply();
		assertEquals("Merchant not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// An order QR whose items come to another amount than it asks.
		JSONArray items = new JSONArray().put(new JSONObject().put("itemid", "5").put("price", "1.5").put("quantity", "2"));
		PayOrderQRActivity order = (PayOrderQRActivity) (Activity) Robolectric.buildActivity(PayOrderQRActivity.class,
				scanned("paywith", qr(shopQr("NewOrderPay").put("amount", "4").put("orderitems", items)))).setup().get();
		waitForReply();
		submitSummary(order);
		Dialog password = ShadowDialog.getLatestDialog();
		((EditText) password.findViewById(R.id.password)).setText(PASSWORD);
		password.findViewById(R.id.ok).performClick();
		waitForReply();
		assertEquals("The amount doesn't match the order", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("20 0", wallet.getString("balance") + " " + b.state.getJSONArray("Orders").length());
	}
}
