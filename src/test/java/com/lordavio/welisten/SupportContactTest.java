package com.lordavio.welisten;

import static com.lordavio.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.ProfileKycTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;

/** The support hub, about us, complaints, contact with the map, and the ContactUs screen, from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SupportContactTest {

	Backend b;
	SecurePreferences prefs;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
		prefs = AppHost.prefs();
		Contacts.saved.clear();
	}

	/** Kuwait's branch in the back end's data, which CheckForUpdates hands out. */
	JSONObject branch() throws Exception {
		return b.state.getJSONArray("Countries").getJSONObject(0).getJSONObject("CountryBranch");
	}

	/** The main screen of a returning user in Kuwait, after the app's start. */
	MainActivity main() throws Exception {
		prefs.put(Constant.Language, "en");
		prefs.put(Constant.CCountryID, "1");
		prefs.put(Constant.CCountryName, "Kuwait");
		prefs.put(Constant.CCountryTwoLetterCode, "KW");
		return Robolectric.buildActivity(MainActivity.class, AppHost.startApp()).setup().get();
	}

	/** The screen that a started last, checked, then built from the intent it sent. */
	static <T extends Activity> T next(Activity a, Class<T> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		T screen = Robolectric.buildActivity(c, i).setup().get();
		AppHost.idle();
		return screen;
	}

	/** The support hub, as the main screen's support button opens it. */
	WeListenActivity hub() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.btSupport).performClick();
		return next(main, WeListenActivity.class);
	}

	/** Clicks a view and returns the intent of what it started. */
	static Intent clicked(Activity a, int id) {
		a.findViewById(id).performClick();
		AppHost.idle();
		return shadowOf(a).getNextStartedActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	@Test
	public void theHubOpensTheBranchPagesOrTheirAppsAndGoesBackHome() throws Exception {
		WeListenActivity hub = hub();
		assertEquals("https://localhost/facebook", clicked(hub, R.id.facebook).getDataString());
		assertEquals("https://localhost/twitter", clicked(hub, R.id.twitter).getDataString());
		assertEquals("https://localhost/instagram", clicked(hub, R.id.instagram).getDataString());
		assertEquals("https://localhost/youtube", clicked(hub, R.id.web).getDataString());
		for (String app : new String[] {"com.facebook.katana", "com.twitter.android", "com.instagram.android"}) {
			PackageInfo p = new PackageInfo();
			p.packageName = app;
			p.applicationInfo = new ApplicationInfo();
			p.applicationInfo.packageName = app;
			shadowOf(hub.getPackageManager()).installPackage(p);
		}
		assertEquals("fb://page", clicked(hub, R.id.facebook).getDataString());
		assertEquals("twitter://user", clicked(hub, R.id.twitter).getDataString());
		Intent instagram = clicked(hub, R.id.instagram);
		assertEquals("instagram://user", instagram.getDataString());
		assertEquals("com.instagram.android", instagram.getPackage());
		hub.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		assertTrue(hub.isFinishing());
	}

	@Test
	public void aboutUsOpensFromTheHub() throws Exception {
		WeListenActivity hub = hub();
		hub.findViewById(R.id.aboutus).performClick();
		AboutUsActivity about = next(hub, AboutUsActivity.class);
		ViewGroup page = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(about.getString(R.string.aboutus), ((TextView) page.getChildAt(0)).getText().toString());
	}

	SupportActivity complaint() throws Exception {
		WeListenActivity hub = hub();
		hub.findViewById(R.id.support).performClick();
		return next(hub, SupportActivity.class);
	}

	static void pickType(SupportActivity s, int position) {
		s.findViewById(R.id.complainType).performClick();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		AppHost.idle();
	}

	/** Submits, and returns the message of the alert that answers, which is then closed. */
	static String submit(SupportActivity s) throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		s.findViewById(R.id.submit).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.dismiss();
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void aComplaintWithItsTypeIsStoredByTheBackEnd() throws Exception {
		SupportActivity s = complaint();
		type(s, R.id.name, "Test User");
		type(s, R.id.mobilenumber, "96555512345");
		type(s, R.id.message, "My payment didn't arrive");
		pickType(s, 1);
		assertEquals("Account", text(s, R.id.complainType));
		assertEquals(s.getString(R.string.complaintSubmittedSuccessfully), submit(s));
		JSONObject stored = b.state.getJSONArray("Complaints").getJSONObject(0);
		assertEquals("96555512345", stored.getString("msisdn"));
		assertEquals("Test User", stored.getString("name"));
		assertEquals("2", stored.getString("complainttypeid"));
		assertEquals("My payment didn't arrive", stored.getString("message"));
		assertEquals("1", stored.getString("countryid"));
		assertEquals("", text(s, R.id.message));
		// The name and number are kept for the next complaint.
		SupportActivity again = Robolectric.buildActivity(SupportActivity.class).setup().get();
		assertEquals("Test User", text(again, R.id.name));
		assertEquals("96555512345", text(again, R.id.mobilenumber));
	}

	@Test
	public void aComplaintNeedsEveryFieldAndAType() throws Exception {
		SupportActivity s = complaint();
		type(s, R.id.name, "Test User");
		type(s, R.id.mobilenumber, "96555512345");
		pickType(s, 0);
		assertEquals(s.getString(R.string.ERRFillProperDetials), submit(s));
		SupportActivity untyped = Robolectric.buildActivity(SupportActivity.class).setup().get();
		type(untyped, R.id.name, "Test User");
		type(untyped, R.id.mobilenumber, "96555512345");
		type(untyped, R.id.message, "Where is my refund?");
		assertEquals(s.getString(R.string.ERRSelectComplaintType), submit(untyped));
		assertEquals(0, b.state.getJSONArray("Complaints").length());
	}

	/** The contact screen, as the hub's contact button opens it. */
	MapsActivity contact() throws Exception {
		WeListenActivity hub = hub();
		hub.findViewById(R.id.contactus).performClick();
		return next(hub, MapsActivity.class);
	}

	/** The map shows Kuwait's branch: its marker, and the camera on it at zoom 16. */
	static void assertBranchOnMap(FragmentActivity a) {
		GoogleMap map = ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).map;
		assertEquals(29.3759, map.cameraTarget.latitude, 0);
		assertEquals(47.9774, map.cameraTarget.longitude, 0);
		assertEquals(16, map.cameraZoom, 0);
		assertEquals(1, map.markers.size());
		MarkerOptions marker = map.markers.get(0);
		assertEquals(29.3759, marker.position.latitude, 0);
		assertEquals(47.9774, marker.position.longitude, 0);
		assertEquals(R.drawable.pin, marker.icon.resId);
	}

	static void grant(Activity a, int code, String... permissions) {
		shadowOf(a.getApplication()).grantPermissions(permissions);
		int[] results = new int[permissions.length];
		Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		a.onRequestPermissionsResult(code, permissions, results);
		AppHost.idle();
	}

	@Test
	public void contactShowsTheBranchOnTheMapCallsMailsAndShowsOrHidesTheFax() throws Exception {
		branch().put("Phone2", "96522000001");
		MapsActivity m = contact();
		assertBranchOnMap(m);
		assertEquals("96522000000", text(m, R.id.phone));
		assertEquals("96522000001", text(m, R.id.fax));
		assertTrue(m.findViewById(R.id.fax).isShown());
		assertEquals("support@wallet.example", text(m, R.id.email));
		// Calling asks for the permission first, and dials once it is granted.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, clicked(m, R.id.phone).getAction());
		assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE}, shadowOf(m).getLastRequestedPermission().requestedPermissions);
		// Denied with "don't ask again": the question is not put again.
		m.onRequestPermissionsResult(1, new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_DENIED});
		assertNull(shadowOf(m).getNextStartedActivity());
		grant(m, 1, Manifest.permission.CALL_PHONE);
		Intent call = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:96522000000", call.getDataString());
		Intent mail = clicked(m, R.id.email).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"support@wallet.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		branch().put("Phone2", "null");
		m = contact();
		assertFalse(m.findViewById(R.id.fax).isShown());
		assertEquals(View.GONE, m.findViewById(R.id.line).getVisibility());
	}

	@Test
	public void whatsAppViewsTheBranchContactOrOffersToCreateIt() throws Exception {
		branch().put("OtherMediaURL1", "96550000000");
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		MapsActivity m = contact();
		assertEquals("96550000000", text(m, R.id.txtWhatsapp));
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, clicked(m, R.id.txtWhatsapp).getAction());
		assertEquals(102, shadowOf(m).getLastRequestedPermission().requestCode);
		grant(m, 102, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		// Not among the phone's contacts: the app offers to create it.
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(m.getString(R.string.whatsappmessage), ((TextView) offer.findViewById(R.id.text)).getText().toString());
		offer.findViewById(R.id.ok).performClick();
		Intent create = shadowOf(m).getNextStartedActivity();
		assertEquals("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", create.getAction());
		assertEquals("tel:+96550000000", create.getDataString());
		assertTrue(create.getBooleanExtra("com.android.contacts.action.FORCE_CREATE", false));
		// Once saved, the same tap views it.
		Contacts.saved.put("96550000000@s.whatsapp.net", "42");
		assertEquals("content://com.android.contacts/data/42", clicked(m, R.id.txtWhatsapp).getDataString());
	}

	/** The phone's contacts: the data rows saved, by their DATA1 value (the rest as the gallery provider answers). */
	public static class Contacts extends ProfileKycTest.Gallery {
		static final Map<String, String> saved = new HashMap<String, String>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			if (saved.containsKey(args[0])) {
				c.addRow(new Object[] {saved.get(args[0])});
			}
			return c;
		}
	}

	@Test
	public void contactUsStartsAsDeclaredAndShowsTheBranchContacts() throws Exception {
		branch().put("Phone2", "96522000001");
		MainActivity main = main();
		Intent open = new Intent(main, ContactUs.class);
		assertNotNull(main.getPackageManager().resolveActivity(open, 0));
		ContactUs c = Robolectric.buildActivity(ContactUs.class, open).setup().get();
		AppHost.idle();
		assertEquals("96522000000", text(c, R.id.phone));
		assertEquals("96522000001", text(c, R.id.fax));
		assertEquals("support@wallet.example", text(c, R.id.email));
		assertBranchOnMap(c);
		shadowOf(c.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		assertEquals("tel:96522000000", clicked(c, R.id.phone).getDataString());
	}
}
