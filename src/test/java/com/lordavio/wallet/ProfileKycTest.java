package com.lordavio.wallet;

import static com.lordavio.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.utility.SecurePreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import javax.imageio.ImageIO;

import backend.Backend;

/** The wallet account's profile, log out, KYC submit and edit, and the wallet tabs, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ProfileKycTest {

	static final String NUMBER = "55512345", PASSWORD = "Secret@123";
	Backend b;
	SecurePreferences prefs;
	JSONObject user;

	@Before
	public void setUp() throws Exception {
		b = AppHost.backend();
		prefs = AppHost.prefs();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** The screen the app started last, checked to be the expected one, up and running. */
	static <T extends Activity> T next(Class<T> screen) {
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(screen, in).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppHost.idle();
	}

	/** The message of the alert on screen, which is then closed. */
	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.dismiss();
		return shadowOf(d).getMessage().toString();
	}

	/** Sets a date in the date dialog on screen. */
	static void pickDate(int year, int month, int day) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	static void pickCountry(int position) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		AppHost.idle();
	}

	/** Signs in through the login screen and goes on to the wallet tabs it opens. */
	OneInTabActivity signIn() throws Exception {
		user = AppHost.signIn(b, NUMBER, PASSWORD);
		return next(OneInTabActivity.class);
	}

	/** From the wallet tabs to the profile, its details loaded. */
	static ProfileActivity profile(OneInTabActivity tabs) throws Exception {
		tabs.findViewById(R.id.imageView1).performClick();
		ProfileActivity p = next(ProfileActivity.class);
		waitFor(() -> text(p, R.id.country).length() > 0);
		return p;
	}

	/** The user's KYC on file (Civil ID expiring on the date given) and the rating it brings. */
	void kycOnFile(String expiry) throws Exception {
		JSONObject kyc = new JSONObject().put("profileKYCid", "1");
		for (String k : "firstname lastname fullname Gender DOB Nationality POB Address IDProof1No IDProof2No IDProof3No Proof1Expiry Proof2Expiry Proof3Expiry IDProof1Image1 IDProof1Image2 IDProof2Image1 IDProof2Image2 IDProof3Image1 IDProof3Image2".split(" ")) {
			kyc.put(k, "");
		}
		user.put("rating", "2").put("kyc", kyc.put("firstname", "Amal").put("lastname", "Saleh").put("Gender", "Female").put("DOB", "03/15/1990")
				.put("Nationality", "KW").put("Address", "Block 1").put("IDProof1No", "290031500123").put("Proof1Expiry", expiry)
				.put("IDProof1Image1", "aW1n").put("IDProof1Image2", "aW1n"));
	}

	static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Chooses "take photo" for an image, and answers as the camera app does: the photo in the file the request names. */
	static void photo(Activity a, int image) throws Exception {
		// FileProvider keeps the roots it read in a static cache; Robolectric gives each test its own storage folder.
		ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		a.findViewById(image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppHost.idle();
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The file the app's file provider shares as "pictures/...": a path under external storage.
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("com.lordavio.activity.provider", out.getAuthority());
		Files.write(new File(Environment.getExternalStorageDirectory(), out.getPath().replaceFirst("^/pictures/", "")).toPath(), png());
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/** Chooses "from library" for an image, and answers as the gallery does: a picture's media link. */
	static void fromGallery(Activity a, int image) throws Exception {
		a.findViewById(image).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppHost.idle();
		Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
		File f = File.createTempFile("picture", ".png");
		Files.write(f.toPath(), png());
		Gallery.path = f.getPath();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
	}

	/** The phone's picture gallery: one picture, at a file path. */
	public static class Gallery extends ContentProvider {
		static String path;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
			c.addRow(new Object[] {path});
			return c;
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	static boolean isImage(String base64) {
		byte[] b = Base64.decode(base64, Base64.DEFAULT);
		return b.length > 8 && (b[1] == 'P' && b[2] == 'N' && b[3] == 'G' || (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8);
	}

	@Test
	public void profileShowsTheUserLinksOnAndLogsOut() throws Exception {
		ProfileActivity p = profile(signIn());
		assertEquals("96555512345", text(p, R.id.txtMobil));
		assertEquals("user@wallet.example", text(p, R.id.txtEmail));
		assertEquals("Kuwait", text(p, R.id.country));
		assertEquals(1, ((SeekBar) p.findViewById(R.id.seekBar)).getProgress());
		assertEquals("1", prefs.getString(Constant.KYCRating));
		assertEquals("Civil ID", prefs.getString(Constant.IDProof1NoLabel));
		Object[][] links = {{R.id.changepassword, ChangePasswordActivity.class}, {R.id.editEmail, EmailChangActivity.class},
				{R.id.editMobile, EditMobileActvity.class}, {R.id.shippingaddresses, AddressListActivity.class}, {R.id.editprofile, KYCActivity.class}};
		for (Object[] link : links) {
			click(p, (Integer) link[0]);
			assertEquals(((Class<?>) link[1]).getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		}

		click(p, R.id.next);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(p.getString(R.string.AreYouSureLogout), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("", prefs.getString(Constant.Active));
		assertEquals("", prefs.getString(Constant.WalletPassword));
		assertEquals("", prefs.getString(Constant.Mobile));
		assertEquals("0", prefs.getString(Constant.UserID));
		assertEquals(MainActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		assertTrue(p.isFinishing());
	}

	@Test
	public void kycSubmitWithPhotoAndGalleryImagesSavesAndReturnsToTheWallet() throws Exception {
		ProfileActivity p = profile(signIn());
		click(p, R.id.editprofile);
		KYCActivity k = next(KYCActivity.class);
		type(k, R.id.firstname, "Amal");
		type(k, R.id.lastname, "Saleh");
		type(k, R.id.fulladdress, "Block 1, Street 2");
		type(k, R.id.proof1, "290031500123");
		click(k, R.id.dateofbirth);
		pickDate(1990, 2, 15);
		assertEquals("03/15/1990", text(k, R.id.dateofbirth));
		click(k, R.id.nationality);
		pickCountry(0);
		assertEquals("Kuwait", text(k, R.id.nationality));
		((RadioButton) k.findViewById(R.id.female)).setChecked(true);
		int year = Calendar.getInstance().get(Calendar.YEAR) + 3;
		click(k, R.id.expirydate1);
		pickDate(year, 0, 31);
		photo(k, R.id.img1front);
		fromGallery(k, R.id.img1back);
		click(k, R.id.next);

		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg) != null);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("Your details are saved", ((TextView) done.findViewById(R.id.txtMsg)).getText().toString());
		JSONObject kyc = user.getJSONObject("kyc");
		assertEquals("Amal Saleh Female 03/15/1990 KW Block 1, Street 2 290031500123 01/31/" + year, kyc.getString("firstname") + " " + kyc.getString("lastname") + " "
				+ kyc.getString("Gender") + " " + kyc.getString("DOB") + " " + kyc.getString("Nationality") + " " + kyc.getString("Address") + " "
				+ kyc.getString("IDProof1No") + " " + kyc.getString("Proof1Expiry"));
		assertTrue(isImage(kyc.getString("IDProof1Image1")));
		assertTrue(isImage(kyc.getString("IDProof1Image2")));
		assertEquals("2", user.getString("rating"));
		assertEquals("2", prefs.getString(Constant.KYCRating));
		done.findViewById(R.id.done).performClick();
		AppHost.idle();
		assertEquals(OneInTabActivity.class.getName(), shadowOf(k).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void kycEditShowsTheStoredDetailsAndSendsTheChanges() throws Exception {
		OneInTabActivity tabs = signIn();
		kycOnFile("01/31/2020");
		click(profile(tabs), R.id.editprofile);
		KYCEditActivity k = next(KYCEditActivity.class);
		assertEquals("Amal", text(k, R.id.firstname));
		assertEquals("03/15/1990", text(k, R.id.dateofbirth));
		assertEquals("Kuwait", text(k, R.id.nationality));
		assertTrue(((RadioButton) k.findViewById(R.id.female)).isChecked());
		assertEquals("01/31/2020", text(k, R.id.expirydate1));
		assertEquals(View.VISIBLE, k.findViewById(R.id.p1nv).getVisibility());

		type(k, R.id.fulladdress, "Block 5");
		int year = Calendar.getInstance().get(Calendar.YEAR) + 2;
		click(k, R.id.expirydate1);
		pickDate(year, 5, 30);
		click(k, R.id.next);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtMsg) != null);
		Dialog done = ShadowDialog.getLatestDialog();
		JSONObject kyc = user.getJSONObject("kyc");
		assertEquals("Block 5", kyc.getString("Address"));
		assertEquals("06/30/" + year, kyc.getString("Proof1Expiry"));
		assertEquals("Amal", kyc.getString("firstname"));
		assertEquals("KW", kyc.getString("Nationality"));
		assertEquals("aW1n", kyc.getString("IDProof1Image1"));
		done.findViewById(R.id.done).performClick();
		AppHost.idle();
		Intent back = shadowOf(k).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	static View row(Activity a, int list) throws Exception {
		RecyclerView rv = (RecyclerView) a.findViewById(list);
		waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
		rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 1080, 1920);
		return rv.getChildAt(0);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static JSONObject record(String... fields) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i < fields.length; i += 2) {
			o.put(fields[i], fields[i + 1]);
		}
		return o;
	}

	@Test
	public void walletTabsListAccountsOrdersAndHistoryAndAskToSignInFirst() throws Exception {
		AppHost.startApp();
		OneInTabActivity out = Robolectric.buildActivity(OneInTabActivity.class).setup().get();
		Intent login = shadowOf(out).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("ReturnBackOnSamePage", false));
		assertNull(((ViewPager) out.findViewById(R.id.viewpager)).getAdapter());

		user = AppHost.signIn(b, NUMBER, PASSWORD);
		String id = user.getString("userid");
		user.getJSONArray("walletaccounts").getJSONObject(0).put("balance", "12.5");
		b.state.getJSONArray("Orders").put(record("CustomerID", id, "OrderStatus", "Pending", "isPaid", "false", "Amount", "7.5", "CommAmount", "0",
				"Currency", "KWD", "CustomerMobile", user.getString("mobile"), "CustomerName", "Test User", "MerchantName", "Corner Shop",
				"OrderDate", "2024-05-01", "OrderLink", "https://localhost/a/p/g/ORD1", "OrderReference", "ORD1", "OrderType", "Link", "PaidAmount", "0",
				"PaymentChannel", "", "PaymentDate", "", "PaymentReference", "", "MerchantImage", ""));
		b.state.put("Transactions", new org.json.JSONArray().put(record("Useridentifier", id, "Amount", "5", "Currency", "KWD", "Isrepeat", "false",
				"MobileNumber", "96599887766", "Orderreference", "", "PaymentChannelCode", "WALLET", "PaymentChannelName", "Wallet", "PaymentRef", "P1",
				"PaymentAmount", "5", "ProcessDate", "2024-05-02", "Quantity", "1", "ServiceAmount", "5", "ServiceCode", "TOPUP", "ServiceCurrency", "KWD",
				"ServiceName", "Mobile top-up", "ServiceRef", "S1", "Trackid", "TRK1", "TransactionStatus", "SUCCESS", "TransactionType", "Debit", "Translations", "[]")));
		OneInTabActivity tabs = next(OneInTabActivity.class);
		TabLayout tabLayout = (TabLayout) tabs.findViewById(R.id.tabs);
		assertEquals("Accounts Orders History", tabLayout.getTabAt(0).getText() + " " + tabLayout.getTabAt(1).getText() + " " + tabLayout.getTabAt(2).getText());

		View account = row(tabs, R.id.recycler_view);
		assertEquals("KWD Wallet", text(account, R.id.walletname));
		assertEquals("12.5 KWD", text(account, R.id.amount));
		assertEquals("12.5", prefs.getString(Constant.WBALANCE));

		tabLayout.getTabAt(1).select();
		AppHost.idle();
		View order = row(tabs, R.id.lvExp);
		assertEquals("Corner Shop", text(order, R.id.merchantName));
		assertEquals(tabs.getString(R.string.total) + " 7.5 KD", text(order, R.id.amount));
		assertEquals(tabs.getString(R.string.pay), text(order, R.id.pay));

		tabLayout.getTabAt(2).select();
		AppHost.idle();
		View tx = row(tabs, R.id.list);
		assertEquals("Mobile top-up", text(tx, R.id.paymentserice));
		assertEquals("5 KWD (Wallet)", text(tx, R.id.amount));
		assertEquals(View.GONE, tabs.findViewById(R.id.msg).getVisibility());
	}

	/** The KYC rules of the user's country on the back end. */
	JSONObject flags() {
		return b.find("KYCParameters", "CountryCode", "KW").get(0);
	}

	/** The profile as the wallet tabs open it, and on from it to the KYC screen its rating calls for. */
	static <T extends Activity> T kycScreen(Class<T> screen) throws Exception {
		ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		waitFor(() -> text(p, R.id.country).length() > 0);
		click(p, R.id.editprofile);
		return next(screen);
	}

	@Test
	public void kycFormAsksForWhatTheCountryRequires() throws Exception {
		signIn();
		KYCActivity k = kycScreen(KYCActivity.class);
		for (int shown : new int[] {R.id.llfirstname, R.id.lllastname, R.id.lldob, R.id.llnationality, R.id.llfulladdress, R.id.llgender, R.id.llproof1,
				R.id.layoutex1, R.id.img1front, R.id.img1back}) {
			assertEquals(View.VISIBLE, k.findViewById(shown).getVisibility());
		}
		for (int hidden : new int[] {R.id.llfullname, R.id.llcountryofbirth, R.id.llproof2, R.id.llproof3}) {
			assertEquals(View.GONE, k.findViewById(hidden).getVisibility());
		}
		assertEquals("Civil ID", text(k, R.id.proof1text));
		assertEquals("Civil ID Expiry date", text(k, R.id.textView45));
		String fill = k.getString(R.string.ERRFillProperDetials);
		click(k, R.id.next);
		assertEquals(fill, alert());
		type(k, R.id.firstname, "Amal");
		type(k, R.id.lastname, "Saleh");
		type(k, R.id.fulladdress, "Block 1");
		type(k, R.id.proof1, "290031500123");
		click(k, R.id.dateofbirth);
		pickDate(1990, 2, 15);
		click(k, R.id.nationality);
		pickCountry(0);
		((RadioButton) k.findViewById(R.id.male)).setChecked(true);
		click(k, R.id.expirydate1);
		pickDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
		click(k, R.id.next);
		assertEquals(fill, alert());
		photo(k, R.id.img1front);
		click(k, R.id.next);
		assertEquals(fill, alert());
		assertFalse(user.has("kyc"));

		// A country that asks only the full name and the country of birth.
		for (java.util.Iterator<String> i = flags().keys(); i.hasNext();) {
			String f = i.next();
			if (f.startsWith("is")) {
				flags().put(f, "false");
			}
		}
		flags().put("isFullNameRequired", "true").put("isCountryOfBirthRequired", "true");
		k = kycScreen(KYCActivity.class);
		for (int hidden : new int[] {R.id.llfirstname, R.id.lldob, R.id.llnationality, R.id.llgender, R.id.llproof1}) {
			assertEquals(View.GONE, k.findViewById(hidden).getVisibility());
		}
		type(k, R.id.fullname, "Amal Saleh");
		click(k, R.id.next);
		assertEquals(fill, alert());
		click(k, R.id.countryofbirth);
		pickCountry(1);
		click(k, R.id.next);
		waitFor(() -> user.has("kyc"));
		JSONObject kyc = user.getJSONObject("kyc");
		assertEquals("Amal Saleh UG  ", kyc.getString("fullname") + " " + kyc.getString("POB") + " " + kyc.getString("firstname") + " " + kyc.getString("IDProof1No"));
	}

	@Test
	public void kycDatesBirthNotAheadExpiryNotBehindAndExpiredProofsFlagged() throws Exception {
		signIn();
		flags().put("isIDProof2Required", "true").put("isProof2ExpiryRequired", "true");
		KYCActivity k = kycScreen(KYCActivity.class);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		click(k, R.id.dateofbirth);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(Math.abs(picker.getDatePicker().getMaxDate() - System.currentTimeMillis()) < 5000);
		picker.dismiss();
		click(k, R.id.expirydate1);
		picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(Math.abs(picker.getDatePicker().getMinDate() - System.currentTimeMillis()) < 5000);
		pickDate(year + 1, 0, 1);
		assertEquals("01/01/" + (year + 1), text(k, R.id.expirydate1));
		click(k, R.id.expirydate2);
		pickDate(year + 2, 11, 31);
		assertEquals("12/31/" + (year + 2), text(k, R.id.expirydate2));
		// An expiry date picked leaves the birth date free (1900 on).
		click(k, R.id.dateofbirth);
		assertTrue(((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMinDate() < 0);
		pickDate(1990, 2, 15);
		assertEquals("03/15/1990", text(k, R.id.dateofbirth));

		// The edit screen opens its pickers on the stored dates and marks a proof the back end finds expired.
		kycOnFile("01/31/2020");
		KYCEditActivity e = kycScreen(KYCEditActivity.class);
		assertEquals("true", prefs.getString(Constant.isProof1Expired));
		assertEquals(View.VISIBLE, e.findViewById(R.id.p1nv).getVisibility());
		click(e, R.id.dateofbirth);
		android.widget.DatePicker dob = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
		assertEquals("1990 2 15", dob.getYear() + " " + dob.getMonth() + " " + dob.getDayOfMonth());
		user.getJSONObject("kyc").put("Proof1Expiry", "01/31/" + (year + 1));
		e = kycScreen(KYCEditActivity.class);
		assertEquals("false", prefs.getString(Constant.isProof1Expired));
		assertEquals(View.GONE, e.findViewById(R.id.p1nv).getVisibility());
	}

	@Test
	public void walletTabsSignOutWhenTheSessionNoLongerHolds() throws Exception {
		user = AppHost.signIn(b, NUMBER, PASSWORD);
		user.put("password", "Changed@456");
		next(OneInTabActivity.class);
		java.util.function.Supplier<java.util.List<Dialog>> alerts = () -> ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof AlertDialog && d.isShowing()).collect(java.util.stream.Collectors.toList());
		// The accounts and the orders tab both ask the back end, and both are told to sign in again.
		waitFor(() -> alerts.get().size() == 2);
		for (Dialog d : alerts.get()) {
			assertEquals("Please sign in again", shadowOf((AlertDialog) d).getMessage().toString());
		}
		((AlertDialog) alerts.get().get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertEquals("", prefs.getString(Constant.Active));
		assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void walletTabsAfterRegistrationAskOnceToCompleteTheProfile() throws Exception {
		user = AppHost.signIn(b, NUMBER, PASSWORD);
		prefs.put(Constant.FIRSTREGISTER, "true");
		OneInTabActivity tabs = next(OneInTabActivity.class);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.addmoney) != null);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(tabs.getString(R.string.completeprofile), ((TextView) prompt.findViewById(R.id.addmoney)).getText().toString());
		assertEquals("false", prefs.getString(Constant.FIRSTREGISTER));
		prompt.findViewById(R.id.addmoney).performClick();
		AppHost.idle();
		Intent edit = shadowOf(tabs).getNextStartedActivity();
		assertEquals(KYCEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("yes", edit.getStringExtra("back"));

		// With the KYC on file and money in the wallet there is nothing to ask.
		prefs.put(Constant.FIRSTREGISTER, "true");
		kycOnFile("01/31/2030");
		user.getJSONArray("walletaccounts").getJSONObject(0).put("balance", "5");
		row(Robolectric.buildActivity(OneInTabActivity.class).setup().get(), R.id.recycler_view);
		assertFalse(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.addmoney) != null);
		assertEquals("true", prefs.getString(Constant.FIRSTREGISTER));
	}
}
