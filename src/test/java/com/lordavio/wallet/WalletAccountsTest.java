package com.lordavio.wallet;

import static com.lordavio.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.model.WalletAccountEntity;
import com.lordavio.qrscanner.WalletSimpleScannerFragment;
import com.lordavio.qrscanner.WalletSimpleScannerFragmentActivity;
import com.lordavio.utility.AESEncrptDecrypt;
import com.lordavio.utility.GlobalState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import me.dm7.barcodescanner.zbar.Result;

/** The wallet accounts tab, its row actions and first-use prompts, the PayMe QR, the older accounts screen. */
@RunWith(RobolectricTestRunner.class)
public class WalletAccountsTest extends SignedInWallet {

	@Before
	public void allowTheCamera() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	/** The text a QR image holds. */
	static String read(ImageView qr) throws Exception {
		Bitmap bm = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		int[] px = new int[bm.getWidth() * bm.getHeight()];
		bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
	}

	@Test
	public void accountsShowEachDecryptedBalanceAndTheActionsTheWalletConfigsAllow() throws Exception {
		wallet.put("balance", "1234.5");
		user.getJSONArray("walletaccounts").put(new JSONObject(wallet.toString()).put("walletID", "9")
				.put("walletTypeCountryID", "9").put("walletName", "USD Wallet").put("walletCode", "USD-W").put("currency", "USD")
				.put("accountnumber", "2000000001").put("balance", "0").put("alias", "false"));
		b.state.getJSONArray("WalletConfigs").put(new JSONObject().put("wallettypecountriesid", "9").put("featurecode", "History").put("Status", "True")
				.put("walletfeature", "History")).put(new JSONObject().put("wallettypecountriesid", "9").put("featurecode", "AddMoney")
				.put("Status", "False").put("walletfeature", "Add money"));
		OneInTabActivity tabs = tabs();
		RecyclerView rv = list(tabs, R.id.recycler_view);
		View main = rv.getChildAt(0), usd = rv.getChildAt(1);
		assertEquals("KWD Wallet", text(main, R.id.walletname));
		assertEquals("1,234.5 KWD", text(main, R.id.amount));
		assertEquals("1,234.5", prefs.getString(Constant.WBALANCE));
		assertEquals("KWD-W", prefs.getString(Constant.WCODE));
		assertEquals("USD Wallet", text(usd, R.id.walletname));
		assertEquals("0 USD", text(usd, R.id.amount));

		Intent add = click(tabs, main, R.id.addfund);
		assertEquals(AddFundActivity.class.getName(), add.getComponent().getClassName());
		WalletAccountEntity w = (WalletAccountEntity) add.getSerializableExtra("WalletAccountEntity");
		assertEquals("1000000001 KWD-W 5", w.accountnumber + " " + w.walletCode + " " + w.walletConfigs.size());
		assertEquals(WalletAccountTransactionActivity.class.getName(), click(tabs, main, R.id.history).getComponent().getClassName());
		assertEquals(WalletTransfer.class.getName(), click(tabs, main, R.id.transfer).getComponent().getClassName());
		Intent scan = click(tabs, main, R.id.qrpay);
		assertEquals(WalletSimpleScannerFragmentActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("paywith", scan.getStringExtra("scanType"));

		// The USD wallet's type allows its history only; an inactive wallet allows nothing.
		assertEquals(1f, usd.findViewById(R.id.history).getAlpha(), 0);
		assertEquals(WalletAccountTransactionActivity.class.getName(), click(tabs, usd, R.id.history).getComponent().getClassName());
		for (int off : new int[] {R.id.addfund, R.id.btqr, R.id.qrpay, R.id.transfer}) {
			assertEquals(0.5f, usd.findViewById(off).getAlpha(), 0);
			assertNull(click(tabs, usd, off));
		}
		wallet.put("isactive", "false");
		main = list(again(), R.id.recycler_view).getChildAt(0);
		assertEquals(0.5f, main.findViewById(R.id.history).getAlpha(), 0);
		assertEquals(0.5f, main.findViewById(R.id.addfund).getAlpha(), 0);
	}

	@Test
	public void firstUsePromptsAddMoneyToAnEmptyWalletOnceAndNoticeAnExpiredProof() throws Exception {
		user.put("kyc", new JSONObject().put("profileKYCid", "1").put("Proof1Expiry", "01/31/2099"));
		prefs.put(Constant.FIRSTREGISTER, "true");
		OneInTabActivity tabs = tabs();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.addmoney) != null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("Add money to your wallet to start paying", ((TextView) prompt.findViewById(R.id.textthankyouregistration)).getText().toString());
		assertEquals("false", prefs.getString(Constant.FIRSTREGISTER));
		prompt.findViewById(R.id.addmoney).performClick();
		AppHost.idle();
		Intent add = shadowOf(tabs).getNextStartedActivity();
		assertEquals(AddFundActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("KWD-W", ((WalletAccountEntity) add.getSerializableExtra("WalletAccountEntity")).walletCode);
		assertTrue(!prompt.isShowing());

		// Asked once: the next visit shows no prompt; after another first registration, an expired proof is noticed.
		list(again(), R.id.recycler_view);
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.addmoney) != null));
		user.getJSONObject("kyc").put("Proof1Expiry", "01/31/2020");
		prefs.put(Constant.FIRSTREGISTER, "true");
		again();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg) != null);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("Your ID proof has expired: please update your profile", ((TextView) notice.findViewById(R.id.txtMsg)).getText().toString());
		notice.findViewById(R.id.done).performClick();
		assertTrue(!notice.isShowing());
	}

	@Test
	@Config(instrumentedPackages = {"me.dm7.barcodescanner", "net.sourceforge.zbar"})
	public void payMeShowsTheWalletsQrWhichTheTransferScannerReadsAsTheReceiver() throws Exception {
		OneInTabActivity tabs = tabs();
		View main = list(tabs, R.id.recycler_view).getChildAt(0);
		main.findViewById(R.id.btqr).performClick();
		Dialog qr = ShadowDialog.getLatestDialog();
		assertTrue(qr.isShowing());
		assertEquals(tabs.getString(R.string.topay).replace("###", "Test User"), ((TextView) qr.findViewById(R.id.merchantname)).getText().toString());
		String content = read((ImageView) qr.findViewById(R.id.qrImg));
		GlobalState gs = GlobalState.GetGlobalState();
		JSONObject data = new JSONObject(new String(AESEncrptDecrypt.decrypt(gs.ivBytes_pay, gs.keyBytes_pay, Base64.decode(content, Base64.DEFAULT))));
		assertEquals("WTWTransfer 96555512345", data.getString("QRType") + " " + data.getString("mobile"));

		// Another user's transfer screen scans it and goes on with this user as the receiver.
		AppHost.signIn(b, "55507777", "Other@123");
		Activity transfer = open(tabs(), 0, R.id.transfer, WalletTransfer.class);
		transfer.findViewById(R.id.scan).performClick();
		Intent scan = shadowOf(transfer).getNextStartedActivity();
		assertEquals("transfer", scan.getStringExtra("scanType"));
		assertTrue(transfer.isFinishing());
		WalletSimpleScannerFragmentActivity scanner = Robolectric.buildActivity(WalletSimpleScannerFragmentActivity.class, scan).setup().get();
		Result result = new Result();
		result.setContents(content);
		((WalletSimpleScannerFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.scanner_fragment)).handleResult(result);
		WalletTransfer again = ProfileKycTest.next(WalletTransfer.class);
		assertEquals("96555512345", ((TextView) again.findViewById(R.id.mobile)).getText().toString());
		assertEquals("0 KWD", ((TextView) again.findViewById(R.id.balance)).getText().toString());
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void olderAccountsAndTransactionsScreensOpenAsDeclaredActivities() throws Exception {
		wallet.put("balance", "7");
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity accounts = Robolectric.buildActivity(WalletAccountActivity.class).setup().get();
		View main = list(accounts, R.id.recycler_view).getChildAt(0);
		assertEquals("7 KWD", text(main, R.id.amount));

		backend.Payments.book(b, user, wallet, true, "2", "KWD", "T9", "NOOR", "Noor");
		Activity history = Robolectric.buildActivity(AllTransactionActivity.class).setup().get();
		View tx = list(history, R.id.list).getChildAt(0);
		assertEquals("Noor", text(tx, R.id.paymentserice));
		assertEquals("2 KWD (KWD Wallet)", text(tx, R.id.amount));

		// The history tab asked for a page while its first was on the way: each closes its own loading dialog.
		FragmentActivity tabs = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		AllTransactionFragment tab = new AllTransactionFragment();
		tabs.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		tab.CallGettransactionService();
		AppHost.waitForReply();
	}
}
