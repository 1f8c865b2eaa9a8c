package com.lordavio.wallet;

import static com.lordavio.AppHost.next;
import static com.lordavio.AppHost.waitForReply;
import static com.lordavio.wallet.ProfileKycTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lordavio.AppHost;
import com.lordavio.AppLink.PayOrderLinkActivity;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The customer's orders, in the wallet's orders tab and on the older orders screens. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	Backend b;
	JSONObject user;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
		user = AppHost.signIn(b, "55512345", "Secret@123");
	}

	/** The orders tab's rows, laid out: merchant, total and the pay label of each. */
	static String rows(RecyclerView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			s.append(text(row, R.id.orderNo)).append(", ").append(text(row, R.id.amount)).append(", ").append(text(row, R.id.pay))
					.append(row.findViewById(R.id.deleteitem).getVisibility() == View.VISIBLE ? ", delete" : "").append("; ");
		}
		return s.toString();
	}

	/** The wallet tabs that signing in opened, on the orders tab, its orders loaded. */
	static OneInTabActivity ordersTab() throws Exception {
		OneInTabActivity tabs = next(OneInTabActivity.class);
		((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(1).select();
		AppHost.idle();
		waitForReply();
		return tabs;
	}

	/** Deletes the first row's order, confirmed, and waits for the back end's reply. */
	static void delete(RecyclerView list) throws Exception {
		list.getChildAt(0).findViewById(R.id.deleteitem).performClick();
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getContext().getString(R.string.areyousuredel), shadowOf(sure).getMessage().toString());
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		waitForReply();
	}

	@Test
	public void deleteRefusedForAnOrderPaidMeanwhile() throws Exception {
		JSONObject a1 = AppHost.order(b, user, "A1", "7.5", false);
		OneInTabActivity tabs = ordersTab();
		RecyclerView list = (RecyclerView) tabs.findViewById(R.id.lvExp);
		rows(list);
		a1.put("isPaid", "true");
		delete(list);
		assertEquals(tabs.getString(R.string.ERRSomeProblemOccured), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, list.getAdapter().getItemCount());
		assertEquals(1, b.state.getJSONArray("Orders").length());
	}

	@Test
	public void ordersTabListsPaidAndUnpaidOrdersAndDeletesAnUnpaidOne() throws Exception {
		AppHost.order(b, user, "A1", "7.5", false);
		AppHost.order(b, user, "B2", "3", true);
		OneInTabActivity tabs = ordersTab();
		RecyclerView list = (RecyclerView) tabs.findViewById(R.id.lvExp);
		String id = tabs.getString(R.string.orderid), total = tabs.getString(R.string.total);
		assertEquals(id + " A1, " + total + " 7.5 KD, " + tabs.getString(R.string.pay) + ", delete; " + id + " B2, " + total + " 3 KD, "
				+ tabs.getString(R.string.paid) + "; ", rows(list));

		// Pay opens the order's payment link screen.
		list.getChildAt(0).findViewById(R.id.pay).performClick();
		Intent pay = shadowOf(tabs).getNextStartedActivity();
		assertEquals(PayOrderLinkActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("A1 orderlink", pay.getStringExtra("LinkLastInfo") + " " + pay.getStringExtra("LINK"));

		// Delete, confirmed: the order is cancelled on the back end and its row goes.
		delete(list);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tabs.getString(R.string.deleteOrderSuccessful), shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals(id + " B2, " + total + " 3 KD, " + tabs.getString(R.string.paid) + "; ", rows(list));
		assertEquals(1, b.state.getJSONArray("Orders").length());
		assertEquals("B2", b.state.getJSONArray("Orders").getJSONObject(0).getString("OrderReference"));
	}

	@Test
	public void olderOrdersScreenListsUnpaidOrdersWithTheirItems() throws Exception {
		next(OneInTabActivity.class);
		JSONObject item = new JSONObject().put("ItemID", "5").put("MerchantItemID", "55").put("ItemName", "Dates box").put("ItemAmount", "4")
				.put("ItemQuantity", "2").put("ItemUnitPrice", "2").put("ItemCode", "DATES").put("ItemDescription", "Two boxes of dates")
				.put("ItemImages", new JSONArray());
		AppHost.order(b, user, "A1", "4", false).put("Items", new JSONArray().put(item));
		AppHost.order(b, user, "B2", "3", true);
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OrdersFragment()).commitNow();
		waitForReply();
		ExpandableListView list = (ExpandableListView) host.findViewById(R.id.lvExp);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertEquals(1, a.getGroupCount());
		View group = a.getGroupView(0, true, null, list);
		assertEquals("Corner Shop " + host.getString(R.string.orderid) + " A1 " + host.getString(R.string.total) + " 4 KWD", text(group, R.id.merchantName) + " "
				+ text(group, R.id.orderNo) + " " + text(group, R.id.amount));
		View row = a.getChildView(0, 0, true, null, list);
		assertEquals("Dates box 4 KWD", text(row, R.id.name) + " " + text(row, R.id.amount));

		// An item opens its details.
		row.performClick();
		assertEquals("Two boxes of dates", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.description)).getText().toString());

		// Left before the orders arrive: the reply is dropped, and nothing fails.
		OrdersFragment left = new OrdersFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, left).commitNow();
		host.getSupportFragmentManager().beginTransaction().remove(left).commitNow();
		waitForReply();

		// With no unpaid order left, the screen says so.
		b.state.getJSONArray("Orders").getJSONObject(0).put("isPaid", "true");
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OrdersFragment()).commitNow();
		waitForReply();
		assertEquals(View.VISIBLE, host.findViewById(R.id.msg).getVisibility());
		assertEquals("No orders available", text(host, R.id.msg));
	}

	@Test
	public void olderOrdersActivityOpensOnItsOwnAndReloadsOnResume() throws Exception {
		next(OneInTabActivity.class);
		AppHost.order(b, user, "A1", "4", false);
		AppHost.order(b, user, "B2", "3", true);
		ActivityController<OrdersActivity> c = Robolectric.buildActivity(OrdersActivity.class).setup();
		OrdersActivity screen = c.get();
		waitForReply();
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.lvExp);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
		assertEquals("Corner Shop " + screen.getString(R.string.orderid) + " A1", text(group, R.id.merchantName) + " " + text(group, R.id.orderNo));
		assertEquals("1", AppHost.prefs().getString(Constant.BADGE));

		// Paid meanwhile: back on the screen, the orders are fetched again and none is left.
		b.state.getJSONArray("Orders").getJSONObject(0).put("isPaid", "true");
		c.pause().resume();
		waitForReply();
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("No orders available", text(screen, R.id.msg));

		// Back goes to the main screen.
		screen.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}
}
