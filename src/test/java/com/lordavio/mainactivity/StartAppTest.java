package com.lordavio.mainactivity;

import static com.lordavio.AppHost.prefs;
import static com.lordavio.AppHost.startApp;
import static com.lordavio.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.utility.CountrySelectedDialog;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.LanguageSelectionDialog;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.WalletInfoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The app's start: SplashActivity against the stand-in back end, the main screen, first run and its settings. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	Backend backend;
	SecurePreferences prefs;
	GlobalState gs;

	@Before
	public void setUp() throws Exception {
		backend = AppHost.backend();
		gs = GlobalState.GetGlobalState();
		prefs = prefs();
	}

	/** A returning user: language and country stored. */
	void storeSettings() {
		prefs.put(Constant.Language, "en");
		prefs.put(Constant.CCountryName, "Kuwait");
		prefs.put(Constant.CCountryTwoLetterCode, "KW");
		prefs.put(Constant.CImage, "flags/kw.png");
	}

	MainActivity startMain() throws Exception {
		Intent next = startApp();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	static void pick(Dialog dialog, int position) {
		ListView list = (ListView) dialog.findViewById(R.id.listView);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		AppHost.idle();
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void startFetchesTheKeyLoadsUpdatesAndShowsTheMainScreen() throws Exception {
		backend.state.getJSONArray("Orders").put(new JSONObject().put("CustomerID", "7").put("OrderStatus", "Pending"))
				.put(new JSONObject().put("CustomerID", "7").put("OrderStatus", "Paid"));
		storeSettings();
		prefs.put(Constant.UserID, "7");
		prefs.put(Constant.FCMID, "token-1");
		MainActivity main = startMain();
		assertFalse(prefs.getString(Constant.Key).isEmpty());
		assertFalse(prefs.getString("UDID_ID").isEmpty());
		assertEquals("token-1", prefs.getString(Constant.GCMID));
		assertEquals(3, gs.CheckForUpdate.countries.size());
		TextView count = (TextView) main.findViewById(R.id.count);
		assertEquals(View.VISIBLE, count.getVisibility());
		assertEquals("1", count.getText().toString());
		assertEquals(0, gs.CPosition);
		ImageView flag = (ImageView) main.findViewById(R.id.imgLang);
		waitFor(() -> flag.getDrawable() != null);
	}

	@Test
	public void firstRunAsksLanguageThenCountryThenShowsTheIntro() throws Exception {
		MainActivity main = startMain();
		Dialog language = ShadowDialog.getLatestDialog();
		assertTrue(language instanceof LanguageSelectionDialog);
		pick(language, 2);
		assertEquals("fr", prefs.getString(Constant.Language));
		Dialog country = ShadowDialog.getLatestDialog();
		assertTrue(country instanceof CountrySelectedDialog);
		pick(country, 1);
		assertEquals("UG", prefs.getString(Constant.CCountryTwoLetterCode));
		assertEquals("256", prefs.getString(Constant.CCountryISDCode));
		assertEquals(1, gs.CPosition);
		Intent intro = shadowOf(main).getNextStartedActivity();
		assertEquals(WalletInfoActivity.class.getName(), intro.getComponent().getClassName());
		assertTrue(intro.getBooleanExtra("First", false));
	}

	@Test
	public void languageAndCountryChangedLaterAreStoredAndRestartTheMainScreen() throws Exception {
		storeSettings();
		prefs.put(Constant.Active, "true");
		MainActivity main = startMain();
		main.findViewById(R.id.btLang).performClick();
		AppHost.idle();
		pick(ShadowDialog.getLatestDialog(), 1);
		assertEquals("ar", prefs.getString(Constant.Language));
		assertTrue(main.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btCountry).performClick();
		AppHost.idle();
		pick(ShadowDialog.getLatestDialog(), 2);
		assertEquals("EG", prefs.getString(Constant.CCountryTwoLetterCode));
		assertEquals(2, gs.CPosition);
		assertTrue(main.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	AlertDialog updateDialog(String mandatory) throws Exception {
		backend.state.getJSONObject("Update").put("isUpdateAvailable", "YES").put("isMandatory", mandatory).put("AppVersion", "2.0");
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("2.0"));
		return dialog;
	}

	@Test
	public void anOptionalUpdateCanBeCancelledOnToTheMainScreen() throws Exception {
		AlertDialog dialog = updateDialog("false");
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aMandatoryUpdateOffersOnlyTheStoreLink() throws Exception {
		AlertDialog dialog = updateDialog("true");
		assertFalse(shadowOf(dialog).isCancelable());
		View cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(cancel == null || cancel.getVisibility() != View.VISIBLE);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		Intent store = nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://localhost/app", store.getDataString());
	}

	@Test
	public void anUncaughtExceptionRestartsTheAppAtTheSplash() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			storeSettings();
			startMain();
			Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
			assertTrue(handler instanceof MyExceptionHandler);
			handler.uncaughtException(Thread.currentThread(), new RuntimeException("crash"));
			assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void shareOffersTheAppAndBackTwiceExits() throws Exception {
		storeSettings();
		MainActivity main = startMain();
		main.findViewById(R.id.share).performClick();
		AppHost.idle();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(main.getString(R.string.shareMsg), send.getStringExtra(Intent.EXTRA_TEXT));

		main.onBackPressed();
		assertEquals(main.getString(R.string.PressAgainToExit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void theLoyaltyButtonOpensTheTravelPage() throws Exception {
		storeSettings();
		MainActivity main = startMain();
		main.findViewById(R.id.btLoyality).performClick();
		AppHost.idle();
		Intent travel = shadowOf(main).getNextStartedActivity();
		String url = gs.TRAVELMATEURL + "lang=en&isocode=KW";
		assertEquals(url, travel.getStringExtra("URL"));
		WebViewGeneralActivity page = Robolectric.buildActivity(WebViewGeneralActivity.class, travel).setup().get();
		assertEquals(main.getString(R.string.Travelmate), ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void withTheBackEndUnreachableTheSplashOffersARestart() throws Exception {
		storeSettings();
		backend.stop();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		try {
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		} finally {
			backend = AppHost.backend();
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(splash.getString(R.string.ERRSomeProblemOccured), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(splash).peekNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
