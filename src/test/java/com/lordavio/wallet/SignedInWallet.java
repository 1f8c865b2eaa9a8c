package com.lordavio.wallet;

import static com.lordavio.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.utility.SecurePreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The wallet tests' start: a user signed in through the login screen, and the wallet tabs it goes on to. */
public abstract class SignedInWallet {

	static final String NUMBER = "55512345", PASSWORD = "Secret@123";
	Backend b;
	SecurePreferences prefs;
	/** The back end's record of the user, and of the user's main wallet. */
	JSONObject user, wallet;

	@Before
	public void signIn() throws Exception {
		b = AppHost.backend();
		prefs = AppHost.prefs();
		user = AppHost.signIn(b, NUMBER, PASSWORD);
		wallet = user.getJSONArray("walletaccounts").getJSONObject(0);
	}

	/** Waits until no call is under way (none shows its loading dialog), so that none answers into the next test. */
	@After
	public void settle() throws Exception {
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.adimage) != null));
	}

	/** The list of an activity once it has rows, laid out on a phone-sized screen. */
	static RecyclerView list(Activity a, int id) throws Exception {
		RecyclerView rv = (RecyclerView) a.findViewById(id);
		waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 1920);
		return rv;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Clicks a row's action and returns the screen it starts, or null. */
	static Intent click(Activity a, View row, int action) {
		row.findViewById(action).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/** The wallet tabs, as the login goes on to them. */
	static OneInTabActivity tabs() {
		return ProfileKycTest.next(OneInTabActivity.class);
	}

	/** The wallet tabs opened again. */
	static OneInTabActivity again() {
		return Robolectric.buildActivity(OneInTabActivity.class).setup().get();
	}

	/** The screen a row's action of the wallet tabs opens, up and running. */
	static <T extends Activity> T open(OneInTabActivity tabs, int row, int action, Class<T> screen) throws Exception {
		return Robolectric.buildActivity(screen, click(tabs, list(tabs, R.id.recycler_view).getChildAt(row), action)).setup().get();
	}
}
