package com.lordavio.services;

import static com.lordavio.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.payment_receipt.ReceiptActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.Backend;

/** The receipt of a paid top-up: its text, the instruction popup, saving it, and the rotating ads. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {

	static Activity receipt(Intent i) {
		return Robolectric.buildActivity(ReceiptActivity.class, i).setup().get();
	}

	static int icon(Activity r) {
		return shadowOf(((ImageView) r.findViewById(R.id.successsymbol)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void receipt_resultInstructionSaveAndAdsShownInTurnAndCounted() throws Exception {
		Backend b = AppHost.backend();
		ServiceScreens.signIn(b, "20");
		Activity telecom = ServiceScreens.openTile(ServiceScreens.openMenu(), "Zain");
		((TextView) telecom.findViewById(R.id.mobilenumber)).setText("99001122");
		ServiceScreens.next(telecom);
		ShadowDialog.getLatestDialog().findViewById(R.id.sSubmit).performClick();
		Intent paid = shadowOf(ServiceScreens.confirmWithPassword(shadowOf(telecom).getNextStartedActivity())).getNextStartedActivity();

		Activity r = receipt(paid);
		String text = ((TextView) r.findViewById(R.id.resultText)).getText().toString();
		assertTrue(text, text.startsWith("Zain top-up\n") && text.contains("700001\n"));
		assertEquals(R.drawable.success_symbol, icon(r));
		assertEquals(View.VISIBLE, r.findViewById(R.id.instruction).getVisibility());
		r.findViewById(R.id.clickhere).performClick();
		assertEquals("Dial *141# for your balance\nThe credit lasts 30 days",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.Textpop)).getText().toString());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppHost.idle();
		r.findViewById(R.id.save).performClick();
		assertEquals(r.getString(R.string.ReceiptSaved), ShadowToast.getTextOfLatestToast());
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Og Money").list().length);

		// Each receipt of the service shows its next ad, which links to its page, and counts the impression.
		waitFor(() -> b.state.has("AdActions"));
		r.findViewById(R.id.adimage).performClick();
		assertEquals("https://localhost/ads/1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		Activity second = receipt(paid);
		waitFor(() -> b.state.optJSONArray("AdActions").length() == 2);
		second.findViewById(R.id.adimage).performClick();
		assertEquals("https://localhost/ads/2", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		receipt(paid);
		waitFor(() -> b.state.optJSONArray("AdActions").length() == 3);
		JSONArray ads = b.state.getJSONArray("AdActions");
		assertEquals("1 2 1 IMP", ads.getJSONObject(0).getString("adid") + " " + ads.getJSONObject(1).getString("adid") + " "
				+ ads.getJSONObject(2).getString("adid") + " " + ads.getJSONObject(1).getString("adaction"));

		// A failed payment's receipt, of a service without instructions.
		ServicePaymentEntity s = (ServicePaymentEntity) paid.getSerializableExtra("ServicePaymentDetails");
		s.instruction = "";
		Activity failed = receipt(new Intent(paid).putExtra("Status", "False").putExtra("ServicePaymentDetails", s));
		assertEquals(R.drawable.failed_icon, icon(failed));
		assertEquals(View.GONE, failed.findViewById(R.id.instruction).getVisibility());
	}
}
