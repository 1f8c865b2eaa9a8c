package com.lordavio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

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

	/** Starts the app at its launcher and returns the intent of the screen it goes on to. */
	public static Intent startApp() throws InterruptedException {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		return shadowOf(splash).getNextStartedActivity();
	}
}
