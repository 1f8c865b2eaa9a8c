package com.lordavio;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

	/** Starts the app at its launcher and returns the intent of the screen it goes on to. */
	public static Intent startApp() throws InterruptedException {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}
}
