package com.lordavio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lordavio.activity.R;

import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Account;
import backend.Backend;

/** The host's part for tests: the stand-in back end, the app's preferences and the main looper. */
public final class AppHost {

	/** Starts the stand-in back end once, back at its seed data, and forgets what the app kept in memory. */
	public static Backend backend() throws Exception {
		Backend b = Backend.start();
		b.reset();
		GlobalState gs = GlobalState.GetGlobalState();
		gs.CheckForUpdate = null;
		gs.CPosition = -1;
		return b;
	}

	public static SecurePreferences prefs() {
		GlobalState gs = GlobalState.GetGlobalState();
		return new SecurePreferences(RuntimeEnvironment.getApplication(), gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
	}

	/** Runs the main looper, and lets background calls finish, until done holds (20 s at most). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** Waits until the loading dialog on screen closes: the back end's reply is handled. */
	public static void waitForReply() throws InterruptedException {
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.adimage) != null));
	}

	/** The screen the app started last, checked to be the expected one, up and running. */
	public static <T extends Activity> T next(Class<T> screen) {
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(screen, in).setup().get();
	}

	/** The browser's part on the card gateway's page: takes the gateway's redirect and hands it to the page's client. The page's address carries no key. */
	public static void followGateway(WebView page) throws Exception {
		assertFalse(shadowOf(page).getLastLoadedUrl().contains("&original="));
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
		c.setInstanceFollowRedirects(false);
		String back = c.getHeaderField("Location");
		WebViewClient client = shadowOf(page).getWebViewClient();
		client.shouldOverrideUrlLoading(page, back);
		client.onPageStarted(page, back, null);
		waitForReply();
	}

	/** Runs what is due on the main looper: clicks and dismissals post their handlers there. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A verified user with the given password, signed in through LoginActivity as the main screen's "my money"
	 * button opens it, after the app has started. Returns the back end's record of the user.
	 */
	public static JSONObject signIn(Backend b, String number, String password) throws Exception {
		startApp();
		prefs().put(Constant.CCountryTwoLetterCode, "KW");
		JSONObject user = Account.create(b, "965" + number, password, "user@wallet.example", "Test User", "KW").put("ismobileverified", "true");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
		Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("ReturnBackOnSamePage", false)).setup().get();
		((TextView) login.findViewById(R.id.mobile)).setText(number);
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return user;
	}

	/** An order of the merchant "Corner Shop" to the customer, payable by its link https://business.merchant.example/a/p/g/ref. */
	public static JSONObject order(Backend b, JSONObject customer, String ref, String amount, boolean paid) throws Exception {
		JSONObject o = new JSONObject().put("OrderReference", ref).put("CustomerID", customer.getString("userid"))
				.put("CustomerMobile", customer.getString("mobile")).put("CustomerName", customer.getString("fullname")).put("MerchantName", "Corner Shop")
				.put("MerchantImage", "").put("Amount", amount).put("CommAmount", "0").put("Currency", "KWD").put("CountryCode", "KW")
				.put("OrderDate", "2024-05-01").put("OrderLink", "https://business.merchant.example/a/p/g/" + ref).put("OrderType", "Link")
				.put("OrderStatus", paid ? "Paid" : "Pending").put("isPaid", String.valueOf(paid)).put("PaidAmount", paid ? amount : "0")
				.put("PaymentChannel", "").put("PaymentDate", "").put("PaymentReference", "");
		b.state.getJSONArray("Orders").put(o);
		return o;
	}

	/** Starts the app at its launcher and returns the intent of the screen it goes on to. */
	public static Intent startApp() throws InterruptedException {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}
}
