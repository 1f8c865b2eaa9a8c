package com.lordavio.wallet;

import static com.lordavio.AppHost.prefs;
import static com.lordavio.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.activity.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Account;
import backend.Backend;

/** Forgotten password, change of password, mobile number and email. */
@RunWith(RobolectricTestRunner.class)
public class PasswordsContactTest {

	Backend b;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
	}

	/** The screen that a started last: its intent checked, then built from it. */
	static <T extends Activity> T next(Activity a, Class<T> c) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Opens a screen with the intent its caller sends, after the screens started before it. */
	static <T extends Activity> T open(Class<T> c, Intent i) {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	static void type(Object screen, int id, String text) {
		View v = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
		((TextView) v).setText(text);
	}

	/** Clicks, waits for the next alert dialog and returns its message. */
	static String click(View v) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		v.performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	String lastCode() throws Exception {
		return b.outbox.get(b.outbox.size() - 1).getString("code");
	}

	JSONObject user() throws Exception {
		AppHost.startApp();
		prefs().put(Constant.CCountryTwoLetterCode, "KW");
		prefs().put(Constant.CCountryISDCode, "965");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
		return Account.create(b, "96550001111", "Old123", "user@wallet.example", "Test User", "KW").put("ismobileverified", "true");
	}

	@Test
	public void forgotPasswordResetsItByOneTimeCodeAndTheNewOneSignsIn() throws Exception {
		JSONObject user = user();
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("ReturnBackOnSamePage", false));
		login.findViewById(R.id.forgotpassword).performClick();
		ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);
		assertEquals("965", ((TextView) forgot.findViewById(R.id.ccode)).getText().toString());
		type(forgot, R.id.mobilenumber, "50001111");
		forgot.findViewById(R.id.next).performClick();
		ForgotPassOtp otp = next(forgot, ForgotPassOtp.class);
		assertEquals("96550001111", b.outbox.get(0).getString("to"));
		type(otp, R.id.actcode, lastCode());
		otp.findViewById(R.id.btnActivate).performClick();
		ForgotNewPass pass = next(otp, ForgotNewPass.class);
		type(pass, R.id.newpassword, "New456");
		type(pass, R.id.newpasswordagain, "New456");
		assertEquals(s(R.string.passChanged), click(pass.findViewById(R.id.save)));
		assertEquals("New456", user.getString("password"));
		ok();
		login = next(pass, LoginActivity.class);
		type(login, R.id.mobile, "50001111");
		type(login, R.id.password, "New456");
		login.findViewById(R.id.login).performClick();
		next(login, OneInTabActivity.class);
		assertEquals("New456", prefs().getString(Constant.WalletPassword));
	}

	@Test
	public void forgotPasswordScreensCheckNumberCodeAndNewPassword() throws Exception {
		JSONObject user = user();
		ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, new Intent());
		assertEquals(s(R.string.ERRFillProperDetials), click(forgot.findViewById(R.id.next)));
		type(forgot, R.id.mobilenumber, "59999999");
		assertEquals("No account with this mobile number", click(forgot.findViewById(R.id.next)));

		ForgotPassOtp otp = open(ForgotPassOtp.class, new Intent().putExtra("username", "50001111"));
		assertEquals(s(R.string.ERRFillProperDetials), click(otp.findViewById(R.id.btnActivate)));
		type(otp, R.id.actcode, "0000");
		assertEquals("Invalid code", click(otp.findViewById(R.id.btnActivate)));

		ForgotNewPass pass = open(ForgotNewPass.class, new Intent().putExtra("username", "50001111").putExtra("otp", "0000"));
		assertEquals(s(R.string.ERRFillProperDetials), click(pass.findViewById(R.id.save)));
		type(pass, R.id.newpassword, "New456");
		type(pass, R.id.newpasswordagain, "New457");
		assertEquals(s(R.string.ERRRePasswordShouldMatch), click(pass.findViewById(R.id.save)));
		type(pass, R.id.newpasswordagain, "New456");
		assertEquals("Invalid code", click(pass.findViewById(R.id.save)));
		type(pass, R.id.newpassword, "abcdef");
		type(pass, R.id.newpasswordagain, "abcdef");
		assertTrue(click(pass.findViewById(R.id.save)).startsWith(s(R.string.startamessage)));
		assertEquals("Old123", user.getString("password"));
	}

	@Test
	public void changePasswordStoresTheNewOneInTheAppAndTheBackEnd() throws Exception {
		JSONObject user = AppHost.signIn(b, "50001111", "Old123");
		ChangePasswordActivity change = open(ChangePasswordActivity.class, new Intent());
		type(change, R.id.currentpassword, "Old123");
		type(change, R.id.newpassword, "New456");
		type(change, R.id.newpasswordagain, "New456");
		change.findViewById(R.id.save).performClick();
		waitFor(change::isFinishing);
		assertEquals(s(R.string.passChanged), ShadowToast.getTextOfLatestToast());
		assertEquals("New456", user.getString("password"));
		assertEquals("New456", prefs().getString(Constant.WalletPassword));
	}

	@Test
	public void changePasswordChecksCurrentAndNewPasswords() throws Exception {
		JSONObject user = AppHost.signIn(b, "50001111", "Old123");
		ChangePasswordActivity change = open(ChangePasswordActivity.class, new Intent());
		View save = change.findViewById(R.id.save);
		assertEquals(s(R.string.ERRFillProperDetials), click(save));
		type(change, R.id.currentpassword, "Wrong123");
		type(change, R.id.newpassword, "New456");
		type(change, R.id.newpasswordagain, "New456");
		assertEquals(s(R.string.IncorrectCurrentPassword), click(save));
		type(change, R.id.currentpassword, "Old123");
		type(change, R.id.newpasswordagain, "New457");
		assertEquals(s(R.string.ERRRePasswordShouldMatch), click(save));
		type(change, R.id.newpassword, "Old123");
		type(change, R.id.newpasswordagain, "Old123");
		assertEquals(s(R.string.ERRNewPasswordSameAsOld), click(save));
		type(change, R.id.newpassword, "12345678");
		type(change, R.id.newpasswordagain, "12345678");
		assertTrue(click(save).startsWith(s(R.string.startamessage)));
		assertEquals("Old123", user.getString("password"));
	}

	@Test
	public void changeMobileVerifiesTheNewNumberByCodeAndStoresItOnBothSides() throws Exception {
		JSONObject user = AppHost.signIn(b, "50001111", "Old123");
		EditMobileActvity edit = open(EditMobileActvity.class, new Intent());
		assertEquals("965", ((TextView) edit.findViewById(R.id.ccode)).getText().toString());
		type(edit, R.id.edtChangeNumber, "50002222");
		edit.findViewById(R.id.btnChange).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		type(prompt, R.id.password, "Old123");
		prompt.findViewById(R.id.ok).performClick();
		MobileActivation activation = next(edit, MobileActivation.class);
		assertEquals("96550002222", b.outbox.get(0).getString("to"));
		type(activation, R.id.actcode, lastCode());
		assertEquals(s(R.string.mobNochanged), click(activation.findViewById(R.id.btnActivate)));
		assertEquals("96550002222", user.getString("mobile"));
		assertEquals("96550002222", prefs().getString(Constant.Mobile));
		ok();
		next(activation, ProfileActivity.class);
	}

	@Test
	public void changeMobileChecksNumberPasswordAndCode() throws Exception {
		JSONObject user = AppHost.signIn(b, "50001111", "Old123");
		EditMobileActvity edit = open(EditMobileActvity.class, new Intent());
		View change = edit.findViewById(R.id.btnChange);
		assertEquals(s(R.string.ERRFillProperDetials), click(change));
		type(edit, R.id.edtChangeNumber, "50001111");
		assertEquals(s(R.string.PleaseenterMobileNumberdifferentthanthecurrentone), click(change));
		type(edit, R.id.edtChangeNumber, "50002222");
		change.performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.ok).performClick();
		assertEquals(s(R.string.validpass), ShadowToast.getTextOfLatestToast());
		type(prompt, R.id.password, "Wrong123");
		assertEquals("Incorrect password", click(prompt.findViewById(R.id.ok)));

		MobileActivation activation = open(MobileActivation.class, new Intent().putExtra("mobileno", "96550002222").putExtra("appuserid", user.getString("userid")));
		assertEquals(s(R.string.ERRFillProperDetials), click(activation.findViewById(R.id.btnActivate)));
		activation.findViewById(R.id.resendcode).performClick();
		waitFor(() -> b.outbox.size() == 1);
		String code = lastCode().equals("0000") ? "0001" : "0000";
		type(activation, R.id.actcode, code);
		assertEquals("Invalid code", click(activation.findViewById(R.id.btnActivate)));
		assertEquals("96550001111", user.getString("mobile"));
	}

	@Test
	public void changeEmailStoresTheNewAddressUnverifiedAndMailsALink() throws Exception {
		JSONObject user = AppHost.signIn(b, "50001111", "Old123");
		EmailChangActivity edit = open(EmailChangActivity.class, new Intent());
		type(edit, R.id.edtChangeNumber, "new@wallet.example");
		assertEquals(s(R.string.actlink), click(edit.findViewById(R.id.btnChange)));
		assertEquals("new@wallet.example", user.getString("email"));
		assertEquals("false", user.getString("isemailverified"));
		assertEquals("new@wallet.example", b.outbox.get(0).getString("to"));
		ok();
		assertTrue(edit.isFinishing());
		assertEquals("new@wallet.example", prefs().getString(Constant.Email));
	}

	@Test
	public void changeEmailChecksTheAddress() throws Exception {
		AppHost.signIn(b, "50001111", "Old123");
		EmailChangActivity edit = open(EmailChangActivity.class, new Intent());
		View change = edit.findViewById(R.id.btnChange);
		assertEquals(s(R.string.ERRFillProperDetials), click(change));
		type(edit, R.id.edtChangeNumber, "USER@wallet.example");
		assertEquals(s(R.string.PleaseenterEmailAddressdifferentthanthecurrentone), click(change));
		type(edit, R.id.edtChangeNumber, "user@wallet");
		assertEquals(s(R.string.ERRInvalidEmail), click(change));
		assertTrue(b.outbox.isEmpty());
	}
}
