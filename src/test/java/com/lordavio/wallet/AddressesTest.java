package com.lordavio.wallet;

import static com.lordavio.AppHost.waitForReply;
import static com.lordavio.wallet.ProfileKycTest.alert;
import static com.lordavio.wallet.ProfileKycTest.click;
import static com.lordavio.wallet.ProfileKycTest.next;
import static com.lordavio.wallet.ProfileKycTest.text;
import static com.lordavio.wallet.ProfileKycTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;

/** The shipping addresses, from the profile. */
@RunWith(RobolectricTestRunner.class)
public class AddressesTest {

	Backend b;
	JSONObject user;
	ActivityController<AddressListActivity> list;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
		user = AppHost.signIn(b, "55512345", "Secret@123");
		ProfileActivity profile = ProfileKycTest.profile(next(OneInTabActivity.class));
		click(profile, R.id.shippingaddresses);
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AddressListActivity.class.getName(), in.getComponent().getClassName());
		list = Robolectric.buildActivity(AddressListActivity.class, in).setup();
		waitForReply();
	}

	/** Waits for the back end's reply, checks the message it brings and presses OK. */
	static void confirm(String message) throws Exception {
		waitForReply();
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	/** The list's rows as shown: alias, and "Default" on the default one. */
	String rows() {
		ListView l = (ListView) list.get().findViewById(R.id.list);
		shadowOf(l).populateItems();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < l.getChildCount(); i++) {
			s.append(((TextView) l.getChildAt(i).findViewById(R.id.text)).getText()).append(" ")
					.append(((TextView) l.getChildAt(i).findViewById(R.id.defaultAddresss)).getText()).append("; ");
		}
		return s.toString().replace(" ;", ";").trim();
	}

	/** Adds an address from the list's add button, and comes back to the list. */
	void add(String alias, String city, boolean isDefault) throws Exception {
		click(list.get(), R.id.addaddress);
		AddAddressActivity add = next(AddAddressActivity.class);
		type(add, R.id.alias, alias);
		type(add, R.id.addressf1, "Block 4, Street 12");
		type(add, R.id.addressf2, "House 7");
		type(add, R.id.pincode, "13001");
		type(add, R.id.city, city);
		((CheckBox) add.findViewById(R.id.defaultaddress)).setChecked(isDefault);
		click(add, R.id.next);
		confirm(add.getString(R.string.addresswasadded));
		assertTrue(add.isFinishing());
		list.pause().resume();
		waitForReply();
	}

	/** Opens the address in row i. */
	ShippingAddress open(int i) {
		ListView l = (ListView) list.get().findViewById(R.id.list);
		shadowOf(l).performItemClick(i);
		return next(ShippingAddress.class);
	}

	List<JSONObject> stored() {
		return b.find("Addresses", "userid", user.optString("userid"));
	}

	@Test
	public void addEditAndRemoveAddresses() throws Exception {
		assertEquals("", rows());
		add("Home", "Salmiya", false);
		add("Office", "Kuwait City", false);
		assertEquals("Home Default; Office;", rows());
		assertEquals("Home true KW 13001 Office false", stored().get(0).getString("alias") + " " + stored().get(0).getString("isdefault") + " "
				+ stored().get(0).getString("country") + " " + stored().get(0).getString("pincode") + " " + stored().get(1).getString("alias")
				+ " " + stored().get(1).getString("isdefault"));

		// The office becomes the default address, in another city.
		ShippingAddress office = open(1);
		assertEquals("Office Kuwait City " + office.getString(R.string.No), text(office, R.id.AddressName) + " " + text(office, R.id.City) + " "
				+ text(office, R.id.defaultresult));
		click(office, R.id.next);
		EditAddressListActivity edit = next(EditAddressListActivity.class);
		type(edit, R.id.city, "Hawalli");
		((CheckBox) edit.findViewById(R.id.defaultaddress)).setChecked(true);
		click(edit, R.id.next);
		confirm(edit.getString(R.string.modifiedaddress));
		assertEquals(AddressListActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		list.pause().resume();
		waitForReply();
		assertEquals("Home; Office Default;", rows());
		assertEquals("Hawalli", stored().get(1).getString("city"));

		// The home address, no longer the default, is removed.
		ShippingAddress home = open(0);
		click(home, R.id.remove);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		waitForReply();
		assertEquals(home.getString(R.string.selectedaddresssuccessfully), ShadowToast.getTextOfLatestToast());
		assertEquals(AddressListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, stored().size());
		assertEquals("Office", stored().get(0).getString("alias"));
	}

	@Test
	public void addressRules_allFieldsNeededAndTheDefaultStays() throws Exception {
		// Every field is needed.
		click(list.get(), R.id.addaddress);
		AddAddressActivity add = next(AddAddressActivity.class);
		type(add, R.id.alias, "Home");
		type(add, R.id.addressf1, "Block 4");
		type(add, R.id.pincode, "13001");
		type(add, R.id.city, "Salmiya");
		click(add, R.id.next);
		assertEquals(add.getString(R.string.ERRFillProperDetials), alert());
		assertTrue(stored().isEmpty());
		add.finish();

		add("Home", "Salmiya", true);
		// The default address can't be removed: the screen says so and sends nothing.
		ShippingAddress home = open(0);
		click(home, R.id.remove);
		assertEquals(home.getString(R.string.defaultAddressDelete), alert());
		assertEquals(1, stored().size());

		// Nor can it be unticked as the default.
		click(home, R.id.next);
		EditAddressListActivity edit = next(EditAddressListActivity.class);
		CheckBox isDefault = (CheckBox) edit.findViewById(R.id.defaultaddress);
		assertTrue(isDefault.isChecked());
		isDefault.setChecked(false);
		click(edit, R.id.next);
		assertEquals(edit.getString(R.string.OneAddressshouldbeselectedasDefault), alert());
		assertTrue(isDefault.isChecked());
		assertEquals("true", stored().get(0).getString("isdefault"));
	}
}
