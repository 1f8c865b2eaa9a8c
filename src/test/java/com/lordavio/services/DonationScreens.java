package com.lordavio.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.activity.R;

import org.robolectric.shadows.ShadowDialog;

/** The steps the zakat and charity screens share: their fields, list pickers and the wallet payment. */
final class DonationScreens {

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Clicks the view and waits for the call it makes. */
	static void click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		AppHost.waitForReply();
	}

	/** Opens the list picker of the button and picks the row. */
	static void pick(Activity screen, int button, int row) {
		screen.findViewById(button).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		shadowOf(list).performItemClick(row);
	}

	/** Opens the payment channel picker of the button and picks the channel of the group. */
	static void channel(Activity screen, int button, int group) {
		screen.findViewById(button).performClick();
		((ExpandableListView) ShadowDialog.getLatestDialog().findViewById(R.id.expandableListView)).expandGroup(group);
	}

	/** Next, the summary's Submit, the wallet password: the summary's text and the receipt's. */
	static String payFromWallet(Activity screen) throws Exception {
		String summary = ServiceScreens.next(screen);
		Intent receipt = BillScreens.payFromWallet(screen);
		assertEquals("True", receipt.getStringExtra("Status"));
		return summary + "\n" + receipt.getStringExtra("Result");
	}
}
