package com.lordavio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.wallet.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The service menu of the chosen country and the screens its tiles open. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMenuTest {

	Backend b;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
		ServiceScreens.signIn(b, "0");
	}

	static String tiles(Activity menu) {
		LinearLayout list = (LinearLayout) menu.findViewById(R.id.list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			sb.append(((TextView) list.getChildAt(i).findViewById(R.id.servicetitle)).getText()).append(":");
			LinearLayout row = (LinearLayout) ((android.view.ViewGroup) list.getChildAt(i).findViewById(R.id.services)).getChildAt(0);
			for (int j = 0; j < row.getChildCount(); j++) {
				sb.append(" ").append(((TextView) row.getChildAt(j).findViewById(R.id.serviceName)).getText());
			}
		}
		return sb.toString();
	}

	@Test
	public void serviceMenu_countrysGroupsShownEnabledTileOpensItsScreenDisabledDoesNot() throws Exception {
		Activity menu = ServiceScreens.openMenu();
		assertTrue(tiles(menu), tiles(menu).startsWith("Telecom: Zain Ooredoo"));

		Activity telecom = ServiceScreens.openTile(menu, "Zain");
		assertEquals(TelecomActivity.class, telecom.getClass());
		TelecomOperatorEntity operator = (TelecomOperatorEntity) telecom.getIntent().getSerializableExtra("TelecomInfo");
		assertEquals("10 ZAIN Telecom", operator.companyID + " " + operator.ServiceCode + " " + operator.ServiceCategoryCode);
		assertEquals("Zain top-up", ((TextView) telecom.findViewById(R.id.prepaid)).getText().toString());

		assertNull(ServiceScreens.openTile(menu, "Ooredoo"));

		// Another country has no telecom groups: no telecom row.
		AppHost.prefs().put(Constant.CCountryTwoLetterCode, "UG");
		assertFalse(tiles(ServiceScreens.openMenu()).contains("Telecom"));
	}
}
