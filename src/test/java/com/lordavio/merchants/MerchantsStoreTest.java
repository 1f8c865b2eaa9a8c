package com.lordavio.merchants;

import static com.lordavio.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MerchantItemDetailDialog;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The merchants store: merchants of the user's country by name and by category, the search box, a merchant's items and requesting one. */
@RunWith(RobolectricTestRunner.class)
public class MerchantsStoreTest {

	Backend b;
	GlobalState gs;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
		gs = GlobalState.GetGlobalState();
		gs.Merchants.clear();
		gs.Items.clear();
		gs.ActivationIndirect = false;
		AppHost.startApp();
		AppHost.prefs().put(Constant.CCountryTwoLetterCode, "KW");
	}

	/** The texts of a list's rows in the view id. */
	static List<String> rows(ListView list, int id) {
		shadowOf(list).populateItems();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return out;
	}

	/**
	 * Shows tab i of the store and returns its screen. The host's part: Robolectric's TabHost keeps each tab's intent but starts
	 * nothing, so the screen is started from that intent, inside the store as the TabHost does.
	 */
	static Activity tab(MerchantTabActivity store, int i) throws Exception {
		TabHost host = (TabHost) store.findViewById(android.R.id.tabhost);
		host.setCurrentTab(i);
		Intent in = shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in);
		shadowOf(c.get()).setParent(store);
		return c.setup().get();
	}

	MerchantsActivity all;

	/** The store, with the merchants of its all tab loaded. */
	MerchantTabActivity store() throws Exception {
		MerchantTabActivity store = Robolectric.buildActivity(MerchantTabActivity.class).setup().get();
		all = (MerchantsActivity) tab(store, 0);
		waitFor(() -> !all.loadingDialog.isShowing());
		return store;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
		AppHost.idle();
	}

	/** The latest alert: its message, after waiting for it to show. */
	static String alert() throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	@Test
	public void allMerchantsOfTheCountryListAndFilterByName() throws Exception {
		MerchantTabActivity store = store();
		TabHost tabs = (TabHost) store.findViewById(android.R.id.tabhost);
		for (String tag : new String[] {store.getString(R.string.all), store.getString(R.string.categories)}) {
			assertEquals(tag, ((TextView) shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView().findViewById(R.id.tabsText)).getText().toString());
		}
		ListView list = (ListView) all.findViewById(R.id.list);
		assertEquals("[Corner Bakery, Coffee House, Gadget Store]", rows(list, R.id.merchantName).toString());
		assertEquals(3, gs.Merchants.size());

		store.findViewById(R.id.searchbtn).performClick();
		assertEquals(View.VISIBLE, all.findViewById(R.id.search).getVisibility());
		type(all, R.id.search, "co");
		assertEquals("[Corner Bakery, Coffee House]", rows(list, R.id.merchantName).toString());
		type(all, R.id.search, "house");
		assertEquals(0, list.getAdapter().getCount());
		type(all, R.id.search, "");
		assertEquals(3, list.getAdapter().getCount());
		type(all, R.id.search, "GADGET");
		shadowOf(list).performItemClick(0);
		Intent items = shadowOf(all).getNextStartedActivity();
		assertEquals(MerchantItems.class.getName(), items.getComponent().getClassName());
		assertEquals("3 2 KWD Gadget Store Electronics 1 merchants/gadgetstore.png", items.getStringExtra("MerchantID") + " " + items.getStringExtra("CategoryID") + " "
				+ items.getStringExtra("CurrencyCode") + " " + items.getStringExtra("MerchantName") + " " + items.getStringExtra("CategoryName") + " "
				+ items.getStringExtra("MerchantItemCount") + " " + items.getStringExtra("Logo"));
	}

	@Test
	public void categoriesListTheirMerchantsAndFilterByName() throws Exception {
		MerchantTabActivity store = store();
		CategoriesActivity categories = (CategoriesActivity) tab(store, 1);
		ListView list = (ListView) categories.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("[Food, Electronics, Books]", rows(list, R.id.CategoryName).toString());
		type(categories, R.id.searchc, "el");
		assertEquals("[Electronics]", rows(list, R.id.CategoryName).toString());
		type(categories, R.id.searchc, "");
		assertEquals(3, list.getAdapter().getCount());

		shadowOf(list).performItemClick(0);
		ListView merchants = (ListView) categories.findViewById(R.id.list_merchants);
		assertEquals("[Corner Bakery, Coffee House]", rows(merchants, R.id.merchantName).toString());
		shadowOf(merchants).performItemClick(1);
		Intent items = shadowOf(categories).getNextStartedActivity();
		assertEquals("2 Coffee House Food 1", items.getStringExtra("MerchantID") + " " + items.getStringExtra("MerchantName") + " "
				+ items.getStringExtra("CategoryName") + " " + items.getStringExtra("MerchantItemCount"));
		// Back returns from the merchants to the categories.
		categories.onBackPressed();
		assertFalse(categories.isFinishing());
		assertEquals(0, ((ViewFlipper) categories.findViewById(R.id.viewFlipper)).getDisplayedChild());
	}

	@Test
	public void inArabicAMerchantShowsItsCategorysNameNotItsOwn() throws Exception {
		RuntimeEnvironment.setQualifiers("ar");
		MerchantTabActivity store = store();
		ListView list = (ListView) all.findViewById(R.id.list);
		assertEquals("[مخبز الزاوية, بيت القهوة, متجر الأجهزة]", rows(list, R.id.merchantName).toString());
		assertEquals("[Food, Food, Electronics]", rows(list, R.id.serviceType).toString());
		CategoriesActivity categories = (CategoriesActivity) tab(store, 1);
		ListView cats = (ListView) categories.findViewById(R.id.list);
		waitFor(() -> cats.getAdapter() != null && cats.getAdapter().getCount() == 3);
		shadowOf(cats).performItemClick(0);
		shadowOf((ListView) categories.findViewById(R.id.list_merchants)).performItemClick(1);
		Intent items = shadowOf(categories).getNextStartedActivity();
		assertEquals("بيت القهوة طعام", items.getStringExtra("MerchantName") + " " + items.getStringExtra("CategoryName"));
	}

	@Test
	public void searchBoxOpensTheMerchantNamedExactly() throws Exception {
		MerchantTabActivity store = store();
		store.findViewById(R.id.searchbox).performClick();
		AutoCompleteTextView box = (AutoCompleteTextView) store.findViewById(R.id.autoCompleteTextView1);
		assertEquals(3, box.getAdapter().getCount());
		box.setText("coffee house");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent items = shadowOf(store).getNextStartedActivity();
		assertEquals(MerchantItems.class.getName(), items.getComponent().getClassName());
		assertEquals("2 1 KWD Coffee House Food 1 merchants/coffeehouse.png", items.getStringExtra("MerchantID") + " " + items.getStringExtra("CategoryID") + " "
				+ items.getStringExtra("CurrencyCode") + " " + items.getStringExtra("MerchantName") + " " + items.getStringExtra("CategoryName") + " "
				+ items.getStringExtra("MerchantItemCount") + " " + items.getStringExtra("Logo"));

		// Only a whole name matches; the box stays open for another try. Back flips it away, then leaves for the main screen.
		store.onBackPressed();
		ViewFlipper flipper = (ViewFlipper) store.findViewById(R.id.viewFlipper1);
		assertEquals(0, flipper.getDisplayedChild());
		store.findViewById(R.id.searchbox).performClick();
		box.setText("coffee");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("No match found!", alert());
		ok();
		assertNull(shadowOf(store).getNextStartedActivity());
		assertEquals(1, flipper.getDisplayedChild());
		store.onBackPressed();
		assertFalse(store.isFinishing());
		store.onBackPressed();
		assertTrue(store.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
	}

	/** The first merchant's items screen, as the all tab opens it. */
	MerchantItems bakery() throws Exception {
		store();
		shadowOf((ListView) all.findViewById(R.id.list)).performItemClick(0);
		MerchantItems items = Robolectric.buildActivity(MerchantItems.class, shadowOf(all).getNextStartedActivity()).setup().get();
		ListView list = (ListView) items.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == items.gs.Items.size());
		return items;
	}

	@Test
	public void merchantItemsShowWithTheirDetailAndAnItemIsRequested() throws Exception {
		JSONObject user = AppHost.signIn(b, "55512345", "Secret@123");
		MerchantItems items = bakery();
		assertEquals("Corner Bakery Food 3 " + items.getString(R.string.items), text(items, R.id.merchantName) + " " + text(items, R.id.serviceType) + " " + text(items, R.id.count));
		ListView list = (ListView) items.findViewById(R.id.list);
		assertEquals("[Date cake, Cheese pie, Sourdough bread]", rows(list, R.id.ititle).toString());
		assertEquals("[3.25 KWD, 0.5 KWD, 1.125 KWD]", rows(list, R.id.amount).toString());
		String in = items.getString(R.string.in_stock), out = items.getString(R.string.outof_stock);
		assertEquals("[" + in + ", " + out + ", " + in + "]", rows(list, R.id.available).toString());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(1).getVisibility());

		shadowOf(list).performItemClick(0);
		Dialog detail = ShadowDialog.getLatestDialog();
		assertTrue(detail instanceof MerchantItemDetailDialog);
		assertEquals("Date cake 3.25 KWD Fresh date cake, 1 kg", ((TextView) detail.findViewById(R.id.name)).getText() + " "
				+ ((TextView) detail.findViewById(R.id.amount)).getText() + " " + ((TextView) detail.findViewById(R.id.description)).getText());
		detail.findViewById(R.id.close).performClick();
		assertFalse(detail.isShowing());

		list.getChildAt(2).findViewById(2).performClick();
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure?", shadowOf(sure).getMessage().toString());
		sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("Item Submitted successfully!", alert());
		JSONObject request = b.state.getJSONArray("CustomerItemRequests").getJSONObject(0);
		assertEquals(user.getString("userid") + " 96555512345 1 3", request.getString("CustomerID") + " " + request.getString("MobileNo") + " "
				+ request.getString("MerchantID") + " " + request.getString("ItemID"));
	}

	@Test
	public void requestingAnItemLoggedOutOpensTheLoginAndOneGoneOutOfStockFails() throws Exception {
		MerchantItems items = bakery();
		ListView list = (ListView) items.findViewById(R.id.list);
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(0).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(items).getNextStartedActivity().getComponent().getClassName());
		assertTrue(gs.ActivationIndirect);

		AppHost.signIn(b, "55512345", "Secret@123");
		b.find("MerchantItems", "ItemID", "1").get(0).put("ItemStatus", "Out of Stock");
		list.getChildAt(0).findViewById(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("Fail to Submit item!", alert());
		assertEquals(0, b.state.getJSONArray("CustomerItemRequests").length());
	}

	@Test
	public void withTheBackEndUnreachableTheStoreShowsNoMerchantsAndAProblem() throws Exception {
		b.stop();
		try {
			MerchantTabActivity store = store();
			assertEquals(all.findViewById(R.id.msg), ((ListView) all.findViewById(R.id.list)).getEmptyView());
			tab(store, 1);
			assertEquals("Some problem occured while fetching Merchants", alert());
			ok();
			MerchantItems items = Robolectric.buildActivity(MerchantItems.class, new Intent().putExtra("MerchantID", "1")).setup().get();
			assertEquals(items.getString(R.string.ERRSomeProblemOccured), alert());
		} finally {
			b = AppHost.backend();
		}
	}
}
