package com.lordavio.services;

import static com.lordavio.AppHost.waitForReply;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.wallet.Constant;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The services part of the app as its users reach it: signed in, main screen, services, a tile; and the payment steps after it. */
public final class ServiceScreens {

	static final String PASSWORD = "Pass@1234";

	/** A signed-in user whose wallet holds balance; returns the back end's wallet. */
	static JSONObject signIn(Backend b, String balance) throws Exception {
		JSONObject user = AppHost.signIn(b, "55501234", PASSWORD);
		AppHost.prefs().put(Constant.Language, "en");
		return user.getJSONArray("walletaccounts").getJSONObject(0).put("balance", balance);
	}

	/** The main screen's services button, then the menu once its list is built. */
	static Activity openMenu() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		drain();
		main.findViewById(R.id.btServices).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ServiceActivity.class.getName(), next.getComponent().getClassName());
		Activity menu = Robolectric.buildActivity(ServiceActivity.class, next).setup().get();
		waitForReply();
		return menu;
	}

	/** The tile whose name is shown: clicks it and returns the screen it opens, built, once its details arrived (or null). */
	static Activity openTile(Activity menu, String name) throws Exception {
		drain();
		LinearLayout list = (LinearLayout) menu.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) ((android.view.ViewGroup) list.getChildAt(i).findViewById(R.id.services)).getChildAt(0);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (((TextView) row.getChildAt(j).findViewById(R.id.serviceName)).getText().toString().equals(name)) {
					row.getChildAt(j).performClick();
				}
			}
		}
		Intent next = shadowOf(menu).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		waitForReply();
		return screen;
	}

	/** Forgets the screens started so far. */
	static void drain() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}

	/** The screen's Next, and the summary its confirmation shows (or null when an error shows instead). */
	static String next(Activity screen) throws Exception {
		return next(screen, R.id.Next);
	}

	/** Clicks the button, and returns the summary the confirmation shows (or null when an error shows instead). */
	static String next(Activity screen, int button) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		screen.findViewById(button).performClick();
		waitForReply();
		Dialog d = ShadowDialog.getLatestDialog();
		return d == before || d.findViewById(R.id.sSubmit) == null ? null : ((TextView) d.findViewById(R.id.text)).getText().toString();
	}

	/** Picks the card channel inside the "Cards" container, as the channel dialog offers it. */
	static void pickCard(Activity screen) {
		screen.findViewById(R.id.paymenttype).performClick();
		ExpandableListView channels = (ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.expandableListView);
		channels.expandGroup(1);
		channels.performItemClick(null, 2, 0);
		assertEquals("KNET", ((TextView) screen.findViewById(R.id.paymenttype)).getText().toString());
	}

	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Types the wallet password on the screen Pay opened and returns the payment screen it goes on to, built. */
	static Activity confirmWithPassword(Intent pay) throws Exception {
		Activity screen = Robolectric.buildActivity(com.lordavio.payment_receipt.WalletPasswordActivity.class, pay).setup().get();
		((EditText) screen.findViewById(R.id.password)).setText(PASSWORD);
		screen.findViewById(R.id.ok).performClick();
		waitForReply();
		return built(shadowOf(screen).getNextStartedActivity());
	}

	/** The screen of an intent, built; for PaymentActivity, once Process answered. */
	static Activity built(Intent next) throws Exception {
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		waitForReply();
		return screen;
	}
}
