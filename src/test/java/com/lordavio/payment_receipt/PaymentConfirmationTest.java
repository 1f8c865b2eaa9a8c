package com.lordavio.payment_receipt;

import static com.lordavio.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.wallet.OneInTabActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import backend.Account;
import backend.Backend;

/** A wallet payment confirmed with the wallet password or a fingerprint. */
@RunWith(RobolectricTestRunner.class)
public class PaymentConfirmationTest {

	static final String PASSWORD = "Pass@1234";
	Backend b;
	JSONObject user, wallet;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
		user = AppHost.signIn(b, "55501234", PASSWORD);
		wallet = user.getJSONArray("walletaccounts").getJSONObject(0).put("balance", "20");
	}

	/** A service paid from the wallet channel, as PaymentsActivity.Pay hands it on. */
	ServicePaymentEntity servicePayment(String amount) throws Exception {
		ServicePaymentEntity s = new ServicePaymentEntity();
		s.ServiceCode = "NOOR";
		s.serviceNameEng = "Noor";
		s.TrackID = "T1";
		s.serviceamount = "5";
		s.paymentamount = amount;
		s.servicecurrencyCode = s.paymentcurrencycode = "KWD";
		s.paymentchannel = wallet.getString("walletCode");
		s.WalletBalance = "20";
		s.country = "KW";
		return s;
	}

	static Activity start(Class<? extends Activity> screen, ServicePaymentEntity s) {
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("ServicePaymentDetails", s))
				.setup().get();
	}

	/** Types the password, presses OK and waits until the back end's reply is handled. */
	static void pay(Activity screen, String password) throws Exception {
		((EditText) screen.findViewById(R.id.password)).setText(password);
		screen.findViewById(R.id.ok).performClick();
		waitForReply();
	}

	static void waitForReply() throws Exception {
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}

	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	JSONArray transactions() {
		return b.state.optJSONArray("Transactions");
	}

	JSONObject lastTransaction() throws Exception {
		return transactions().getJSONObject(transactions().length() - 1);
	}

	@Test
	public void confirmWithWalletPassword_debitTransferAndQrPayment() throws Exception {
		// A service: DebitTransaction, then on to PaymentActivity with the back end's payment reference.
		Activity screen = start(WalletPasswordActivity.class, servicePayment("5.5"));
		pay(screen, PASSWORD);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
		JSONObject debit = lastTransaction();
		assertEquals(debit.getString("PaymentRef"), ((ServicePaymentEntity) next.getSerializableExtra("ServicePaymentDetails")).paymentID);
		assertEquals("14.5", wallet.getString("balance"));
		assertEquals("DEBIT NOOR T1 5.5 KWD 5 14.5", debit.getString("TransactionType") + " " + debit.getString("PaymentService") + " "
				+ debit.getString("TrackID") + " " + debit.getString("Amount") + " " + debit.getString("Currency") + " "
				+ debit.getString("TransactionAmount") + " " + debit.getString("Balance"));
		assertTrue(screen.isFinishing());

		// A transfer, as WalletTransfer.Pay sends it: to another user's wallet.
		JSONObject friend = Account.create(b, "96555507777", "x", "friend@wallet.example", "Friend", "KW");
		JSONObject into = friend.getJSONArray("walletaccounts").getJSONObject(0);
		ServicePaymentEntity s = new ServicePaymentEntity();
		s.ServiceCode = "WalletTransfer";
		s.TrackID = "T2";
		s.WalletBalance = "14.5";
		s.info2 = new JSONObject().put("userid", user.getString("userid")).put("mobile", user.getString("mobile"))
				.put("walletcode", wallet.getString("walletCode")).put("trackid", "T2").put("transfermobile", "55507777")
				.put("transferuserid", friend.getString("userid")).put("transferaccountnumber", into.getString("accountnumber"))
				.put("amount", "4").put("currency", "KWD").toString();
		screen = start(WalletPasswordActivity.class, s);
		pay(screen, PASSWORD);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.wallettransfersuccess), ((TextView) done.findViewById(R.id.textDialog)).getText().toString());
		done.findViewById(R.id.okButton).performClick();
		assertEquals(OneInTabActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertEquals("10.5", wallet.getString("balance"));
		assertEquals("4", into.getString("balance"));
		assertEquals("CREDIT", lastTransaction().getString("TransactionType"));

		// A QR payment, as PayQRActivity.Pay sends it: to the merchant the QR data names, then the receipt.
		JSONObject shop = Account.create(b, "96555508888", "y", "shop@wallet.example", "Corner Shop", "KW");
		s = new ServicePaymentEntity();
		s.ServiceCode = "PayQR";
		s.TrackID = "T3";
		s.MobileNumber = user.getString("mobile");
		s.Amount = s.paymentamount = s.serviceamount = "3";
		s.country = "KW";
		s.servicecurrencyCode = s.paymentcurrencycode = "KWD";
		s.info2 = new JSONObject().put("mobileno", user.getString("mobile")).put("amount", "3").put("currency", "KWD")
				.put("email", user.getString("email")).put("transCurrency", "KWD").put("transactionamount", "3")
				.put("userid", user.getString("userid")).put("trackid", "T3").put("username", user.getString("mobile"))
				.put("walletcode", wallet.getString("walletCode")).put("walletpassword", PASSWORD)
				.put("QR", new JSONObject().put("name", "Corner Shop").put("merchantuserid", shop.getString("userid"))).toString();
		screen = start(WalletPasswordActivity.class, s);
		pay(screen, PASSWORD);
		Intent receipt = shadowOf(screen).getNextStartedActivity();
		assertEquals(ReceiptActivity.class.getName(), receipt.getComponent().getClassName());
		assertEquals("True", receipt.getStringExtra("Status"));
		String text = receipt.getStringExtra("Result");
		assertTrue(text, text.startsWith("Corner Shop\n") && text.contains(transactions().getJSONObject(3).getString("PaymentRef")));
		assertEquals("7.5", wallet.getString("balance"));
		assertEquals("3", shop.getJSONArray("walletaccounts").getJSONObject(0).getString("balance"));
	}

	@Test
	public void passwordScreenRules_emptyWrongInsufficientAndFailedCall() throws Exception {
		// An empty password is refused before any call.
		Activity screen = start(WalletPasswordActivity.class, servicePayment("5.5"));
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.ok).performClick();
		assertEquals(screen.getString(R.string.validpass), ShadowToast.getTextOfLatestToast());
		assertTrue(before == ShadowDialog.getLatestDialog());

		// A wrong wallet password is refused by the back end; the screen stays for another try.
		pay(screen, "Wrong@1234");
		assertEquals("Incorrect wallet password", alert());
		assertFalse(screen.isFinishing());

		// More than the balance is refused.
		screen = start(WalletPasswordActivity.class, servicePayment("20.001"));
		pay(screen, PASSWORD);
		assertEquals("Insufficient balance", alert());
		assertEquals("20", wallet.getString("balance"));
		assertNull(transactions());

		// A reply the screen can't read: the generic message, and OK closes the screen.
		Backend.Endpoint debit = b.endpoints.remove("DebitTransaction");
		try {
			screen = start(WalletPasswordActivity.class, servicePayment("5.5"));
			pay(screen, PASSWORD);
			assertEquals(screen.getString(R.string.ERRSomeProblemOccured), alert());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppHost.idle();
			assertTrue(screen.isFinishing());
		} finally {
			b.endpoints.put("DebitTransaction", debit);
		}
	}

	@Test
	public void confirmWithFingerprint_passwordScreenWithoutPrintsPaymentAndPasswordOnAMatch() throws Exception {
		// No enrolled fingerprint: the same payment goes on to the password screen.
		Activity screen = start(FingerPrintActivity.class, servicePayment("5.5"));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(WalletPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("T1", ((ServicePaymentEntity) next.getSerializableExtra("ServicePaymentDetails")).TrackID);
		assertTrue(screen.isFinishing());

		// An enrolled print that matches pays with the stored wallet password.
		Context app = RuntimeEnvironment.getApplication();
		ShadowFingerprintManager prints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
		prints.setIsHardwareDetected(true);
		prints.setDefaultFingerprints(1);
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
		Security.addProvider(new DeviceKeys());
		try {
			screen = start(FingerPrintActivity.class, servicePayment("5.5"));
			prints.authenticationSucceeds();
			waitForReply();
			assertEquals(PaymentActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			assertEquals("14.5", wallet.getString("balance"));

			// FingerPrintAuthenticationActivity hands the stored password and the auth type back to its caller.
			Activity auth = Robolectric.buildActivity(FingerPrintAuthenticationActivity.class,
					new Intent().putExtra("balance", "14.5").putExtra("currencyCode", "KWD")).setup().get();
			prints.authenticationSucceeds();
			assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
			Intent result = shadowOf(auth).getResultIntent();
			assertEquals(PASSWORD + " 1 false",
					result.getStringExtra("WalletPassword") + " " + result.getStringExtra("AuthType") + " " + result.getStringExtra("cancel"));
			assertTrue(auth.isFinishing());
		} finally {
			Security.removeProvider(DeviceKeys.NAME);
		}
	}

	/** The device's key store, which the JVM lacks: holds the one AES key the fingerprint screens generate. */
	public static final class DeviceKeys extends Provider {
		static final String NAME = "AndroidKeyStore";
		static SecretKey key;

		public DeviceKeys() {
			super(NAME, "1", "test key store");
			put("KeyStore." + NAME, Store.class.getName());
			put("KeyGenerator.AES", Generator.class.getName());
		}

		public static final class Generator extends KeyGeneratorSpi {
			protected void engineInit(SecureRandom random) {
			}

			protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
			}

			protected void engineInit(int size, SecureRandom random) {
			}

			protected SecretKey engineGenerateKey() {
				byte[] k = new byte[16];
				new SecureRandom().nextBytes(k);
				return key = new SecretKeySpec(k, "AES");
			}
		}

		public static final class Store extends KeyStoreSpi {
			public Key engineGetKey(String alias, char[] password) {
				return key;
			}

			public Certificate[] engineGetCertificateChain(String alias) {
				return null;
			}

			public Certificate engineGetCertificate(String alias) {
				return null;
			}

			public Date engineGetCreationDate(String alias) {
				return null;
			}

			public void engineSetKeyEntry(String alias, Key k, char[] password, Certificate[] chain) {
			}

			public void engineSetKeyEntry(String alias, byte[] k, Certificate[] chain) {
			}

			public void engineSetCertificateEntry(String alias, Certificate cert) {
			}

			public void engineDeleteEntry(String alias) {
			}

			public Enumeration<String> engineAliases() {
				return Collections.emptyEnumeration();
			}

			public boolean engineContainsAlias(String alias) {
				return key != null;
			}

			public int engineSize() {
				return key == null ? 0 : 1;
			}

			public boolean engineIsKeyEntry(String alias) {
				return key != null;
			}

			public boolean engineIsCertificateEntry(String alias) {
				return false;
			}

			public String engineGetCertificateAlias(Certificate cert) {
				return null;
			}

			public void engineStore(OutputStream out, char[] password) {
			}

			public void engineLoad(InputStream in, char[] password) {
			}
		}
	}
}
