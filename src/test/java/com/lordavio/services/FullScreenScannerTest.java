package com.lordavio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The full-screen scanner screen, started as declared. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenScannerTest {

	@Test
	public void theFullScreenScannerOpensItsLayout() {
		Application app = RuntimeEnvironment.getApplication();
		Intent open = new Intent(app, FullScreenScannerFragmentActivity.class);
		assertNotNull(app.getPackageManager().resolveActivity(open, 0));
		FullScreenScannerFragmentActivity a = Robolectric.buildActivity(FullScreenScannerFragmentActivity.class, open).setup().get();
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		assertEquals(LinearLayout.class, content.getChildAt(0).getClass());
	}
}
