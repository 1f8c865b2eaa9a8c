package com.lordavio.wallet;

import static com.lordavio.AppHost.idle;
import static com.lordavio.AppHost.prefs;
import static com.lordavio.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.internal.telephony.GsmAlphabet;
import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.model.WalletAccountEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import backend.Account;
import backend.Backend;

/** The wallet account: register, activate by one-time code, log in, the intro screen. */
@RunWith(RobolectricTestRunner.class)
public class SignupLoginTest {

	Backend b;
	SecurePreferences prefs;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
		prefs = prefs();
		prefs.put(Constant.Language, "en");
		prefs.put(Constant.CCountryName, "Kuwait");
		prefs.put(Constant.CCountryTwoLetterCode, "KW");
		prefs.put(Constant.CImage, "flags/kw.png");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.USE_FINGERPRINT);
	}

	/** The screen the last click of an activity started, built from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/** The login screen as the main screen's "my money" button opens it, not signed in. */
	LoginActivity login() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppHost.startApp()).setup().get();
		main.findViewById(R.id.btPay).performClick();
		return next(main, LoginActivity.class);
	}

	/** The registration screen as the login screen's sign-up link opens it, with its disclaimer showing. */
	RegistrationActivity registration() throws Exception {
		LoginActivity login = login();
		login.findViewById(R.id.registration).performClick();
		return next(login, RegistrationActivity.class);
	}

	static void fill(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void pick(Dialog dialog, int position) {
		ListView list = (ListView) dialog.findViewById(R.id.listView);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		idle();
	}

	/** Waits for an alert to show and returns its message, dismissing it. */
	static String alert() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.dismiss();
		return shadowOf(d).getMessage().toString();
	}

	static void register(Activity reg, String mobile, String email, String password, String again) {
		fill(reg, R.id.mobile, mobile);
		fill(reg, R.id.email, email);
		fill(reg, R.id.password, password);
		fill(reg, R.id.reenter, again);
		reg.findViewById(R.id.register).performClick();
	}

	/** A new user registered through the sign-up screen in Kuwait; returns the activation screen's intent. */
	Intent registered(String number, String password) throws Exception {
		RegistrationActivity reg = registration();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		register(reg, number, "new@wallet.example", password, password);
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		return shadowOf(reg).getNextStartedActivity();
	}

	/** A text message as the phone's radio hands it over: one SMS-DELIVER PDU in GSM 7-bit. */
	static Intent sms(String from, String text) throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(0);
		o.write(4);
		o.write(from.length());
		o.write(0x91);
		String d = from.length() % 2 == 1 ? from + "F" : from;
		for (int i = 0; i < d.length(); i += 2) {
			o.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
		}
		o.writeBytes(new byte[] {0, 0, 0x42, 0x10, 0x10, 0, 0, 0, 0});
		o.writeBytes(GsmAlphabet.stringToGsm7BitPacked(text));
		return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {o.toByteArray()});
	}

	@Test
	public void registerAcceptsTheDisclaimerTakesTheCountryCodeAndGoesOnToActivation() throws Exception {
		RegistrationActivity reg = registration();
		Dialog disclaimer = ShadowDialog.getLatestDialog();
		assertEquals(GlobalState.GetGlobalState().WalletDisclaimer + "en",
				shadowOf((WebView) disclaimer.findViewById(R.id.webView)).getLastLoadedUrl());
		disclaimer.findViewById(R.id.ok).performClick();
		assertEquals("965", text(reg, R.id.ccode));
		// A fresh form keeps working.
		reg.ResendMobileCode(null);
		assertEquals("965", text(reg, R.id.ccode));
		reg.findViewById(R.id.ccode).performClick();
		pick(ShadowDialog.getLatestDialog(), 1);
		assertEquals("256", text(reg, R.id.ccode));

		register(reg, "712345678", "new@wallet.example", "abc123", "abc123");
		waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
		Intent activation = shadowOf(reg).getNextStartedActivity();
		assertEquals(ActivationActivity.class.getName(), activation.getComponent().getClassName());
		assertEquals("256", activation.getStringExtra("CID"));
		assertTrue(reg.isFinishing());

		JSONObject user = Account.user(b, "256712345678");
		assertEquals("UG", user.getString("countrycode"));
		assertEquals("abc123", user.getString("password"));
		assertEquals("new@wallet.example", user.getString("email"));
		assertEquals("false", user.getString("ismobileverified"));
		assertTrue(b.outbox.get(0).getString("sms").startsWith(b.outbox.get(0).getString("code")));
		assertEquals("256712345678", prefs.getString(Constant.Mobile));
		assertEquals("UG", prefs.getString(Constant.CountryCode));
		assertEquals("abc123", prefs.getString(Constant.WalletPassword));
	}

	@Test
	public void registerChecksItsFieldsAndTheBackEndRefusesARegisteredNumber() throws Exception {
		RegistrationActivity reg = registration();
		Dialog disclaimer = ShadowDialog.getLatestDialog();
		register(reg, "12345678", "new@wallet.example", "abc123", "abc123");
		assertEquals(reg.getString(R.string.ERRSomeProblemOccured), alert());
		disclaimer.findViewById(R.id.ok).performClick();

		String rules = reg.getString(R.string.startamessage) + "\n1." + reg.getString(R.string.msg1pwd) + "\n2." + reg.getString(R.string.msg2pwd)
				+ "\n3." + reg.getString(R.string.msg3pwd) + "\n";
		String[][] cases = {
				{"", "new@wallet.example", "abc123", "abc123", reg.getString(R.string.ERRFillProperDetials)},
				{"12345678", "", "abc123", "abc123", reg.getString(R.string.ERRFillProperDetials)},
				{"1234567", "new@wallet.example", "abc123", "abc123", reg.getString(R.string.invalidmobilenumberlength)},
				{"12345678", "new@wallet", "abc123", "abc123", reg.getString(R.string.ERRInvalidEmail)},
				{"12345678", "new@wallet.example", "abc123", "", reg.getString(R.string.ERRFillProperDetials)},
				{"12345678", "new@wallet.example", "abc123", "abc124", reg.getString(R.string.ERRRePasswordShouldMatch)},
				{"12345678", "new@wallet.example", "abcdef", "abcdef", rules},
				{"12345678", "new@wallet.example", "123456", "123456", rules},
				{"12345678", "new@wallet.example", "ab12", "ab12", rules}};
		for (String[] c : cases) {
			register(reg, c[0], c[1], c[2], c[3]);
			assertEquals(c[0] + "/" + c[1] + "/" + c[2] + "/" + c[3], c[4], alert());
		}
		assertNull(Account.user(b, "96512345678"));
		assertTrue(b.outbox.isEmpty());

		Account.create(b, "96512345678", "abc123", "old@wallet.example", "Old User", "KW").put("ismobileverified", "true");
		register(reg, "12345678", "new@wallet.example", "xyz789", "xyz789");
		assertEquals("This mobile number is already registered", alert());
		assertNull(shadowOf(reg).peekNextStartedActivity());
		assertEquals("abc123", Account.user(b, "96512345678").getString("password"));

		// Declining the disclaimer leads to the login screen instead.
		RegistrationActivity other = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		Intent login = shadowOf(other).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("ReturnBackOnSamePage", false));

		// With a stored country the list no longer has, the code is left for the user to pick.
		prefs.put(Constant.CCountryTwoLetterCode, "FR");
		RegistrationActivity unknown = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals("", text(unknown, R.id.ccode));
		unknown.findViewById(R.id.ccode).performClick();
		pick(ShadowDialog.getLatestDialog(), 0);
		assertEquals("965", text(unknown, R.id.ccode));
	}

	@Test
	public void activateResendsByCallAndSmsAndTakesTheCodeFromTheIncomingSms() throws Exception {
		ActivationActivity act = Robolectric.buildActivity(ActivationActivity.class, registered("12345678", "abc123")).setup().get();
		TextView resend = (TextView) act.findViewById(R.id.resendcode);
		assertFalse(resend.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(resend.isEnabled());
		assertEquals(act.getString(R.string.ResendCode), resend.getText().toString());

		resend.performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		waitFor(() -> b.outbox.size() == 2 && !resend.isEnabled());
		assertTrue(b.outbox.get(1).has("call"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		resend.performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		waitFor(() -> b.outbox.size() == 3 && !resend.isEnabled());
		JSONObject sent = b.outbox.get(2);
		assertEquals("96512345678", sent.getString("to"));

		RuntimeEnvironment.getApplication().sendBroadcast(sms("96500000000", sent.getString("sms")));
		idle();
		assertEquals(sent.getString("code"), text(act, R.id.actcode));
		act.findViewById(R.id.btnActivate).performClick();
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		assertEquals(KYCActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals("true", Account.user(b, "96512345678").getString("ismobileverified"));
		assertEquals("True", prefs.getString(Constant.Active));
		assertEquals("true", prefs.getString(Constant.isDOBRequired));
		assertEquals("Civil ID", prefs.getString(Constant.IDProof1NoLabel));
		assertEquals("1", prefs.getString(Constant.KYCRating));
	}

	@Test
	public void activateRefusesAnEmptyOrWrongCodeIgnoresOtherSmsAndCanChangeTheNumber() throws Exception {
		ActivationActivity act = Robolectric.buildActivity(ActivationActivity.class, registered("12345678", "abc123")).setup().get();
		act.findViewById(R.id.btnActivate).performClick();
		assertEquals(act.getString(R.string.ERRFillProperDetials), alert());

		String code = b.outbox.get(0).getString("code");
		RuntimeEnvironment.getApplication().sendBroadcast(sms("96500000000", code + " is your delivery code"));
		idle();
		assertEquals("", text(act, R.id.actcode));
		fill(act, R.id.actcode, code.equals("000000") ? "000001" : "000000");
		act.findViewById(R.id.btnActivate).performClick();
		assertEquals("Invalid activation code", alert());
		assertEquals("false", Account.user(b, "96512345678").getString("ismobileverified"));
		assertNull(shadowOf(act).peekNextStartedActivity());

		act.findViewById(R.id.changenumber).performClick();
		assertTrue(act.isFinishing());
		assertEquals(RegistrationActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", prefs.getString(Constant.Mobile));
		assertEquals("", prefs.getString(Constant.WalletPassword));
	}

	@Test
	public void loginWithTheCountryCodeRefusesAWrongPasswordOffersFingerprintAndOpensTheWalletTabs() throws Exception {
		Account.create(b, "256712345678", "abc123", "user@wallet.example", "Test User", "UG").put("ismobileverified", "true");
		ShadowFingerprintManager fp = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
		fp.setIsHardwareDetected(true);
		fp.setDefaultFingerprints(1);
		LoginActivity login = login();
		assertEquals("965", text(login, R.id.countrycode));
		login.findViewById(R.id.countrycode).performClick();
		pick(ShadowDialog.getLatestDialog(), 1);
		assertEquals("256", text(login, R.id.countrycode));

		fill(login, R.id.mobile, "712345678");
		fill(login, R.id.password, "abc124");
		login.findViewById(R.id.login).performClick();
		assertEquals("Wrong mobile number or password", alert());
		assertEquals("", text(login, R.id.password));

		fill(login, R.id.password, "abc123");
		login.findViewById(R.id.login).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
		((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
		idle();
		assertEquals(OneInTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("true", prefs.getString(Constant.FingureprintAuthentication));
		assertEquals("True", prefs.getString(Constant.Active));
		assertEquals("256712345678", prefs.getString(Constant.Mobile));
		assertEquals("abc123", prefs.getString(Constant.WalletPassword));
	}

	@Test
	public void loginChecksItsFieldsRefusesAnInactiveUserAndReturnsTheAccountsToTheScreenThatAsked() throws Exception {
		LoginActivity login = login();
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.ERRFillProperDetials), ShadowToast.getTextOfLatestToast());
		fill(login, R.id.mobile, "12345678");
		ShadowToast.reset();
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.ERRFillProperDetials), ShadowToast.getTextOfLatestToast());

		Account.create(b, "96512345678", "abc123", "user@wallet.example", "Test User", "KW");
		fill(login, R.id.password, "abc123");
		login.findViewById(R.id.login).performClick();
		assertEquals("Please activate your account", alert());
		assertEquals("", prefs.getString(Constant.Active));

		Account.user(b, "96512345678").put("ismobileverified", "true").getJSONArray("walletaccounts").getJSONObject(0).put("balance", "12.5");
		LoginActivity asked = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("ActivityResult", true)).setup().get();
		fill(asked, R.id.mobile, "12345678");
		fill(asked, R.id.password, "abc123");
		asked.findViewById(R.id.login).performClick();
		waitFor(asked::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(asked).getResultCode());
		@SuppressWarnings("unchecked")
		ArrayList<WalletAccountEntity> accounts = (ArrayList<WalletAccountEntity>) shadowOf(asked).getResultIntent().getSerializableExtra("accounts");
		assertEquals("KWD 12.5", accounts.get(0).currency + " " + accounts.get(0).balance);
		assertEquals("KWD 12.5", prefs.getString(Constant.WCURRENCY) + " " + prefs.getString(Constant.WBALANCE));
	}

	@Test
	public void introClosesOnSkipOffersSignUpAndSignInThenHidesThemOnceSignedIn() throws Exception {
		Account.create(b, "96512345678", "abc123", "user@wallet.example", "Test User", "KW").put("ismobileverified", "true");
		AppHost.startApp();
		Intent first = new Intent().putExtra("First", true);
		WalletInfoActivity info = Robolectric.buildActivity(WalletInfoActivity.class, first).setup().get();
		// Skip closes the intro, back to the main screen under it.
		info.findViewById(R.id.skip).performClick();
		assertTrue(info.isFinishing());
		info = Robolectric.buildActivity(WalletInfoActivity.class, first).setup().get();
		info.findViewById(R.id.signup).performClick();
		assertEquals(RegistrationActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		assertTrue(info.isFinishing());

		ActivityController<WalletInfoActivity> c = Robolectric.buildActivity(WalletInfoActivity.class, first).setup();
		View signin = c.get().findViewById(R.id.signin);
		assertEquals(View.VISIBLE, signin.getVisibility());
		signin.performClick();
		LoginActivity login = next(c.get(), LoginActivity.class);
		c.pause().stop();
		fill(login, R.id.mobile, "12345678");
		fill(login, R.id.password, "abc123");
		login.findViewById(R.id.login).performClick();
		waitFor(login::isFinishing);
		assertNull(shadowOf(login).peekNextStartedActivity());
		c.restart().resume();
		assertEquals(View.INVISIBLE, c.get().findViewById(R.id.signin).getVisibility());
		assertEquals(View.INVISIBLE, c.get().findViewById(R.id.signup).getVisibility());
	}
}
