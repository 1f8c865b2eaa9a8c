package com.lordavio.loyality;

import static com.lordavio.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;
import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.utility.GlobalState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import backend.Backend;

/** The signed-in user's loyalty cards: the list, adding, editing, the card with its barcode, and deleting. */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyCardsTest {

	Backend b;
	JSONObject user;
	JSONArray cards;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
		GlobalState.GetGlobalState().LoyaltyCards.clear();
		user = AppHost.signIn(b, "55512345", "Secret@123");
		cards = b.state.getJSONArray("LoyaltyCards");
	}

	/** A card of the signed-in user on the back end, as an earlier add stored it. */
	JSONObject card(String id, String company, String arabic, String number, String month, String year) throws Exception {
		JSONObject c = new JSONObject().put("CardID", id).put("CustomerID", user.getString("userid")).put("CardTypeID", "1").put("cardTypeCode", "LOYALTY")
				.put("CardTypeName", "Loyalty card").put("CompanyID", id).put("CompanyName", company).put("CompanyNameAR", arabic).put("CardName", "Amal")
				.put("CardLastName", "Saleh").put("CardNumber", number).put("ExpiryMonth", month).put("ExpiryYear", year)
				.put("Images", new JSONObject().put("ImageURL1", "loyalty/" + id + ".png"));
		cards.put(c);
		return c;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list screen with its cards loaded from the back end. */
	static ActivityController<LoyalityCards> list(int count) throws Exception {
		ActivityController<LoyalityCards> c = Robolectric.buildActivity(LoyalityCards.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.list);
		waitFor(() -> !c.get().loadingDialog.isShowing() && list.getAdapter().getCount() == count);
		shadowOf(list).populateItems();
		return c;
	}

	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent in = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(screen, in).setup().get();
	}

	/** The message of the alert on screen, which is then closed. */
	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		return shadowOf(d).getMessage().toString();
	}

	static void fill(Activity a, String company, String first, String last, String number) {
		((TextView) a.findViewById(R.id.cardType)).setText(company);
		((TextView) a.findViewById(R.id.firstName)).setText(first);
		((TextView) a.findViewById(R.id.lastName)).setText(last);
		((TextView) a.findViewById(R.id.cardNumber)).setText(number);
	}

	static void submit(Activity a) {
		a.findViewById(R.id.buttontitle).performClick();
		AppHost.idle();
	}

	@Test
	public void cardsListShowsTheUsersCardsAndOpensOne() throws Exception {
		card("1", "Fresh Market", "السوق الطازج", "6001234567", "5", "2031");
		card("2", "City Cinema", "سينما المدينة", "7009876543", "11", "2030");
		cards.put(new JSONObject(cards.getJSONObject(0).toString()).put("CardID", "3").put("CustomerID", "99").put("CompanyName", "Someone else's"));
		LoyalityCards screen = list(2).get();
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals("Fresh Market", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals("City Cinema", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
		assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());

		shadowOf(list).performItemClick(1);
		LoyalityCardsDetailActivity detail = next(screen, LoyalityCardsDetailActivity.class);
		assertEquals("7009876543", text(detail, R.id.cardnumber));
		assertEquals("City Cinema", text(detail, R.id.cardname));
	}

	@Test
	public void addCardSendsTheFormAndTheListShowsIt() throws Exception {
		ActivityController<LoyalityCards> c = list(0);
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.empty).getVisibility());
		c.get().findViewById(R.id.idAddButton).performClick();
		AddLoyalityCardsActivity add = next(c.get(), AddLoyalityCardsActivity.class);
		fill(add, "Fresh Market", "Amal", "Saleh", "6001234567");
		((Spinner) add.findViewById(R.id.month)).setSelection(11);
		((Spinner) add.findViewById(R.id.year)).setSelection(2);
		submit(add);
		waitFor(add::isFinishing);
		JSONObject stored = cards.getJSONObject(0);
		int year = Calendar.getInstance().get(Calendar.YEAR) + 2;
		assertEquals("Amal Saleh 6001234567 12/" + year + " Fresh Market السوق الطازج " + user.getString("userid"), stored.getString("CardName") + " "
				+ stored.getString("CardLastName") + " " + stored.getString("CardNumber") + " " + stored.getString("ExpiryMonth") + "/"
				+ stored.getString("ExpiryYear") + " " + stored.getString("CompanyName") + " " + stored.getString("CompanyNameAR") + " " + stored.getString("CustomerID"));

		// Back on the list, it asks the back end again.
		c.pause().resume();
		ListView list = (ListView) c.get().findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).populateItems();
		assertEquals("Fresh Market", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void editCardShowsTheStoredCardAndSavesTheChanges() throws Exception {
		int year = Calendar.getInstance().get(Calendar.YEAR) + 3;
		JSONObject stored = card("1", "Fresh Market", "السوق الطازج", "6001234567", "5", String.valueOf(year));
		LoyalityCards screen = list(1).get();
		shadowOf((ListView) screen.findViewById(R.id.list)).performItemClick(0);
		LoyalityCardsDetailActivity detail = next(screen, LoyalityCardsDetailActivity.class);
		detail.findViewById(R.id.edit).performClick();
		EditLoyalityCardActivity edit = next(detail, EditLoyalityCardActivity.class);
		assertEquals(edit.getString(R.string.editLoyalityCards), text(edit, R.id.title));
		assertEquals(edit.getString(R.string.save), text(edit, R.id.buttontitle));
		assertEquals("Fresh Market Amal Saleh 6001234567", text(edit, R.id.cardType) + " " + text(edit, R.id.firstName) + " " + text(edit, R.id.lastName)
				+ " " + text(edit, R.id.cardNumber));
		assertEquals("5", ((Spinner) edit.findViewById(R.id.month)).getSelectedItem());
		assertEquals(String.valueOf(year), ((Spinner) edit.findViewById(R.id.year)).getSelectedItem());

		fill(edit, "City Cinema", "Amal", "Saleh", "7009876543");
		((Spinner) edit.findViewById(R.id.month)).setSelection(0);
		submit(edit);
		waitFor(edit::isFinishing);
		assertEquals("City Cinema 7009876543 1/" + year, stored.getString("CompanyName") + " " + stored.getString("CardNumber") + " "
				+ stored.getString("ExpiryMonth") + "/" + stored.getString("ExpiryYear"));
		// The card screen shows the change when the user comes back to it.
		detail.onResume();
		assertEquals("7009876543", text(detail, R.id.cardnumber));
		assertEquals("EXP 1/" + year, text(detail, R.id.exp));
	}

	@Test
	public void cardDetailShowsItsBarcodeAndDeletesTheCard() throws Exception {
		card("1", "Fresh Market", "السوق الطازج", "6001234567", "5", "2031");
		ActivityController<LoyalityCards> c = list(1);
		shadowOf((ListView) c.get().findViewById(R.id.list)).performItemClick(0);
		LoyalityCardsDetailActivity detail = next(c.get(), LoyalityCardsDetailActivity.class);
		assertEquals("EXP 5/2031", text(detail, R.id.exp));
		assertEquals("6001234567", text(detail, R.id.barcode));
		assertEquals("Amal Saleh", text(detail, R.id.custname));
		assertEquals("Fresh Market", text(detail, R.id.cardname));
		// The image is a CODE_128 barcode that reads back as the card number.
		Bitmap bars = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.image)).getDrawable()).getBitmap();
		int[] pixels = new int[bars.getWidth() * bars.getHeight()];
		bars.getPixels(pixels, 0, bars.getWidth(), 0, 0, bars.getWidth(), bars.getHeight());
		BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bars.getWidth(), bars.getHeight(), pixels)));
		assertEquals("6001234567", new Code128Reader().decode(read).getText());

		detail.findViewById(R.id.delete).performClick();
		AppHost.idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(detail.getString(R.string.delete) + ": " + detail.getString(R.string.deleteCard), shadowOf(confirm).getTitle() + ": " + shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertEquals(1, cards.length());
		detail.findViewById(R.id.delete).performClick();
		AppHost.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		waitFor(detail::isFinishing);
		assertEquals(0, cards.length());

		// Back on the list, the card is gone.
		c.pause().resume();
		waitFor(() -> ((ListView) c.get().findViewById(R.id.list)).getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void addCardAsksForEachFieldInTurnAndOffersMonthsAndThirtyYearsFromNow() throws Exception {
		AddLoyalityCardsActivity add = Robolectric.buildActivity(AddLoyalityCardsActivity.class).setup().get();
		String fill = add.getString(R.string.ERRFillProperDetials);
		String[][] forms = {{"", "Amal", "Saleh", "1"}, {"Fresh Market", "", "Saleh", "1"}, {"Fresh Market", "Amal", "", "1"}, {"Fresh Market", "Amal", "Saleh", ""}};
		for (String[] f : forms) {
			fill(add, f[0], f[1], f[2], f[3]);
			submit(add);
			assertEquals(fill, alert());
		}
		assertEquals(0, cards.length());
		assertFalse(add.isFinishing());
		Spinner month = (Spinner) add.findViewById(R.id.month), year = (Spinner) add.findViewById(R.id.year);
		assertEquals("12 1 12", month.getCount() + " " + month.getItemAtPosition(0) + " " + month.getItemAtPosition(11));
		int now = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals("30 " + now + " " + (now + 29), year.getCount() + " " + year.getItemAtPosition(0) + " " + year.getItemAtPosition(29));
		assertEquals("1 " + now, month.getSelectedItem() + " " + year.getSelectedItem());
	}

	@Test
	public void aFailedCallShowsAProblemAndKeepsTheCardsAsTheyWere() throws Exception {
		card("1", "Fresh Market", "السوق الطازج", "6001234567", "5", "2031");
		list(1);
		String problem = RuntimeEnvironment.getApplication().getString(R.string.ERRSomeProblemOccured);
		EditLoyalityCardActivity edit = Robolectric.buildActivity(EditLoyalityCardActivity.class, new Intent().putExtra("position", 0)).setup().get();
		fill(edit, "City Cinema", "Amal", "Saleh", "7009876543");
		AddLoyalityCardsActivity add = Robolectric.buildActivity(AddLoyalityCardsActivity.class).setup().get();
		fill(add, "City Cinema", "Amal", "Saleh", "7009876543");
		b.stop();
		try {
			for (Activity a : new Activity[] {edit, add}) {
				submit(a);
				waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
				assertEquals(problem, alert());
				assertFalse(a.isFinishing());
			}
			Robolectric.buildActivity(LoyalityCards.class).setup();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertEquals(problem, alert());
		} finally {
			b = AppHost.backend();
		}
		// The card the user sees is still the one the back end has.
		assertEquals("6001234567 Fresh Market", GlobalState.GetGlobalState().LoyaltyCards.get(0).CardNumber + " "
				+ GlobalState.GetGlobalState().LoyaltyCards.get(0).CompanyName);
	}

	@Test
	public void deleteTheBackEndRefusesShowsAProblemAndKeepsTheCard() throws Exception {
		card("1", "Fresh Market", "السوق الطازج", "6001234567", "5", "2031");
		list(1);
		AppHost.prefs().put(com.lordavio.wallet.Constant.UserID, "0");
		String problem = RuntimeEnvironment.getApplication().getString(R.string.ERRSomeProblemOccured);
		LoyalityCardsDetailActivity detail = Robolectric.buildActivity(LoyalityCardsDetailActivity.class, new Intent().putExtra("position", 0)).setup().get();
		detail.findViewById(R.id.delete).performClick();
		AppHost.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && problem.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertFalse(detail.isFinishing());
		assertEquals(1, cards.length());
	}
}
