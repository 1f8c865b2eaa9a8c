/*
 * Lets a user review and edit identity details (names, birth date, birth country, nationality,
 * address, gender and up to three ID proofs with expiry dates and front and back images) and sends
 * the changes to a remote service. setData reads stored values and per-field flags from
 * SecurePreferences, fills the views and makes a section visible only when its flag is "true";
 * onClick then routes each tap to a country list, a date picker, image capture or submission. An
 * image tap records the slot in IMAGE and frontimg, then AskPermission, selectImage and
 * onActivityResult or previewCapturedImage encode the picture as Base64 into one of six IDProof
 * fields. On next, values equal to the stored ones are blanked, KYCService posts the JSON off the
 * main thread, and setKYCResponse stores the result and shows a done or error dialog.
 */
package com.lordavio.wallet;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.CountryEntity;
import com.lordavio.para.Camera;
import com.lordavio.utility.CountryAdapter2;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.ImageLoaderList;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class KYCEditActivity extends Activity implements OnClickListener, OnDateSetListener {

	/**
	 * UUID is read from preferences in onCreate; back comes from the launching intent and decides,
	 * in saveKYCDialogue, whether a successful save finishes this screen or opens ProfileActivity.
	 */
	String UUID, back;
	SecurePreferences sharedPreferences;
	String lang;
	GlobalState gs;
	Context context;
	UtilityClass uc;
	TextView firstname, lastname, fullname, fulladdress, uploadyourfrontimagetxt, uploadyourbackimagetxt;
	TextView proof1, proof2, proof3, proof1text, proof2text, proof3text;
	Button dateofbirth, countryofbirth, nationality, ex1, ex2, ex3;
	RadioButton male, female;
	LinearLayout llfirstname, lllastname, llfullname, lldob, llcountryofbirth, llnationality, llfulladdress, llgender,
			llproof1, llproof2, llproof3, layoutex1, layoutex2, layoutex3;
	ImageView img1front, img1back, img2front, img2back, img3front, img3back;
	Button img1upload, img2upload, img3upload;
	ImageLoaderList mImageLoader;

	/**
	 * Index into countries of the item picked from the list in this session, or -1 when nothing
	 * was picked. The button text alone is not used as the value sent, so a prefilled country with
	 * no new pick is sent as an empty string.
	 */
	int selected_cob = -1;
	int selected_nationality = -1;

	/**
	 * Filled once at the end of setData from the CountryCodes array and shared by both country
	 * pickers, so a list position maps straight to an index here.
	 */
	ArrayList<CountryEntity> countries = new ArrayList<CountryEntity>();

	/**
	 * Base64 image payloads for the three proofs, Image1 being the front and Image2 the back. They
	 * stay empty until a picture is chosen for that slot, and are copied into the request as they
	 * stand when next is pressed.
	 */
	String IDProof1Image1 = "", IDProof1Image2 = "", IDProof2Image1 = "", IDProof2Image2 = "", IDProof3Image1 = "",
			IDProof3Image2 = "";

	/**
	 * Each flag holds the stored string and counts as set only when it equals "true" ignoring
	 * case. The same flags drive both which sections setData shows and which fields the next
	 * handler validates, so the two stay consistent.
	 */
	String isFirstNameRequired, isLastNameRequired, isFullNameRequired, isDOBRequired, isCountryOfBirthRequired,
			isFullAddressRequired, isNationalityRequired, isGenderRequired, isIDProof1Required, isIDProof2Required,
			isIDProof3Required, isProof1ExpiryRequired, isProof2ExpiryRequired, isProof3ExpiryRequired,
			isProof1DoublePaged, isProof1CopyRequired, isProof2DoublePaged, isProof2CopyRequired,
			isProof3DoublePaged, isProof3CopyRequired, isProof1Expired, isProof2Expired, isProof3Expired;

	/**
	 * Proof labels start as stored keys and are replaced in setData by their translation for lang;
	 * the ImageURL fields feed the image loader for previously uploaded front and back pictures.
	 */
	String IDProof1NoLabel, IDProof2NoLabel, IDProof3NoLabel, IDProof1ImageURL, IDProof2ImageURL, IDProof3ImageURL,
			IDProof1ImageURL2, IDProof2ImageURL2, IDProof3ImageURL2, Translations;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kyc_activity);
		// Created before setData so the date picker listeners can format with it. Fixing the
		// locale keeps the pattern and digits independent of the device language, which matters
		// because onClick splits this text on "/" and parses each part as an integer.
		dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

		gs = GlobalState.GetGlobalState();
		uc = new UtilityClass();
		context = this;
		sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		// Language code of the current configuration, used to order label words for Arabic and to
		// choose translated strings.
		lang = getResources().getConfiguration().locale.getLanguage();
		UUID = sharedPreferences.getString(Constant.UUID);

		try {
			// getStringExtra returns null when the extra is absent rather than throwing, so back
			// may be null; saveKYCDialogue compares it with "yes".equalsIgnoreCase(back), which
			// copes with null.
			back = getIntent().getStringExtra("back");
		} catch (Exception e) {
			back = "";
		}

		// Loader used in setData to show the previously uploaded proof images from their stored
		// URLs.
		mImageLoader = new ImageLoaderList(context);

		// All view binding and prefill happens here; any click handler that uses a view field
		// relies on this having run first.
		setData();
	}

	/**
	 * Reads flags and saved values, binds views, prefills them, shows required sections and wires
	 * click listeners only for the controls that are shown. Every step sits in one try block, so
	 * an exception anywhere stops the remaining setup, including the country list built at the
	 * end.
	 */
	void setData() {
		try {
			uploadyourfrontimagetxt = findViewById(R.id.uploadyourfrontimagetxt);
			uploadyourbackimagetxt = findViewById(R.id.uploadyourbackimagetxt);

			// Each requirement flag is later called with equalsIgnoreCase, so these reads must
			// return non-null strings for the visibility checks below to run.
			isFirstNameRequired = sharedPreferences.getString(Constant.isFirstNameRequired);
			isDOBRequired = sharedPreferences.getString(Constant.isDOBRequired);
			isLastNameRequired = sharedPreferences.getString(Constant.isLastNameRequired);
			isNationalityRequired = sharedPreferences.getString(Constant.isNationalityRequired);
			isCountryOfBirthRequired = sharedPreferences.getString(Constant.isCountryOfBirthRequired);
			isFullAddressRequired = sharedPreferences.getString(Constant.isFullAddressRequired);
			isFullNameRequired = sharedPreferences.getString(Constant.isFullNameRequired);
			isGenderRequired = sharedPreferences.getString(Constant.isGenderRequired);

			IDProof1NoLabel = sharedPreferences.getString(Constant.IDProof1NoLabel);
			isIDProof1Required = sharedPreferences.getString(Constant.isIDProof1Required);
			isProof1CopyRequired = sharedPreferences.getString(Constant.isProof1CopyRequired);
			isProof1DoublePaged = sharedPreferences.getString(Constant.isProof1DoublePaged);

			IDProof2NoLabel = sharedPreferences.getString(Constant.IDProof2NoLabel);
			isIDProof2Required = sharedPreferences.getString(Constant.isIDProof2Required);
			isProof2CopyRequired = sharedPreferences.getString(Constant.isProof2CopyRequired);
			isProof2DoublePaged = sharedPreferences.getString(Constant.isProof2DoublePaged);

			IDProof3NoLabel = sharedPreferences.getString(Constant.IDProof3NoLabel);
			isIDProof3Required = sharedPreferences.getString(Constant.isIDProof3Required);
			isProof3CopyRequired = sharedPreferences.getString(Constant.isProof3CopyRequired);
			isProof3DoublePaged = sharedPreferences.getString(Constant.isProof3DoublePaged);

			isProof1ExpiryRequired = sharedPreferences.getString(Constant.isProof1ExpiryRequired);
			isProof2ExpiryRequired = sharedPreferences.getString(Constant.isProof2ExpiryRequired);
			isProof3ExpiryRequired = sharedPreferences.getString(Constant.isProof3ExpiryRequired);

			isProof1Expired = sharedPreferences.getString(Constant.isProof1Expired);
			isProof2Expired = sharedPreferences.getString(Constant.isProof2Expired);
			isProof3Expired = sharedPreferences.getString(Constant.isProof3Expired);

			IDProof1ImageURL = sharedPreferences.getString(Constant.IDProof1ImageURL);
			IDProof2ImageURL = sharedPreferences.getString(Constant.IDProof2ImageURL);
			IDProof3ImageURL = sharedPreferences.getString(Constant.IDProof3ImageURL);
			IDProof1ImageURL2 = sharedPreferences.getString(Constant.IDProof1ImageURL2);
			IDProof2ImageURL2 = sharedPreferences.getString(Constant.IDProof2ImageURL2);
			IDProof3ImageURL2 = sharedPreferences.getString(Constant.IDProof3ImageURL2);
			Translations = sharedPreferences.getString(Constant.Translation);
			// Converts each stored proof label into the text for the current language using the
			// shared Translations data; the translated label is reused in captions and expiry
			// headings.
			IDProof1NoLabel = uc.getStringOneIn(IDProof1NoLabel, Translations, lang);
			IDProof2NoLabel = uc.getStringOneIn(IDProof2NoLabel, Translations, lang);
			IDProof3NoLabel = uc.getStringOneIn(IDProof3NoLabel, Translations, lang);

			llfirstname = findViewById(R.id.llfirstname);
			lllastname = findViewById(R.id.lllastname);
			llfullname = findViewById(R.id.llfullname);
			lldob = findViewById(R.id.lldob);
			llcountryofbirth = findViewById(R.id.llcountryofbirth);
			llnationality = findViewById(R.id.llnationality);
			llfulladdress = findViewById(R.id.llfulladdress);
			llgender = findViewById(R.id.llgender);
			llproof1 = findViewById(R.id.llproof1);
			llproof2 = findViewById(R.id.llproof2);
			llproof3 = findViewById(R.id.llproof3);

			// next and back are wired unconditionally, unlike the date, country and image
			// controls, which get listeners only inside their visibility branches.
			findViewById(R.id.next).setOnClickListener(this);
			findViewById(R.id.back).setOnClickListener(this);

			dateofbirth = findViewById(R.id.dateofbirth);
			countryofbirth = findViewById(R.id.countryofbirth);
			nationality = findViewById(R.id.nationality);

			male = findViewById(R.id.male);
			female = findViewById(R.id.female);

			layoutex1 = findViewById(R.id.layoutex1);
			layoutex2 = findViewById(R.id.layoutex2);
			layoutex3 = findViewById(R.id.layoutex3);

			ex1 = findViewById(R.id.expirydate1);
			ex2 = findViewById(R.id.expirydate2);
			ex3 = findViewById(R.id.expirydate3);

			firstname = findViewById(R.id.firstname);
			firstname.setText(sharedPreferences.getString(Constant.FirstName));

			lastname = findViewById(R.id.lastname);
			lastname.setText(sharedPreferences.getString(Constant.LastName));

			fullname = findViewById(R.id.fullname);
			fullname.setText(sharedPreferences.getString(Constant.FullName));

			fulladdress = findViewById(R.id.fulladdress);
			fulladdress.setText(sharedPreferences.getString(Constant.FullAddress));

			// The regex removes everything from the first space to the end, so a stored value such
			// as "03/15/" plus a year followed by " 12:00:00 AM" shows only the date part, which
			// is what the date click handler expects to split on "/".
			dateofbirth.setText(sharedPreferences.getString(Constant.DOB).replaceAll(" .+$", ""));

			proof1text = findViewById(R.id.proof1text);
			proof2text = findViewById(R.id.proof2text);
			proof3text = findViewById(R.id.proof3text);

			// Proof 1
			proof1 = findViewById(R.id.proof1);
			proof1.setText(sharedPreferences.getString(Constant.IDProof1No));
			proof1text.setText(IDProof1NoLabel);
			ex1.setText(sharedPreferences.getString(Constant.Proof1Exp).replaceAll(" .+$", ""));

			// Proof 2
			proof2 = findViewById(R.id.proof2);
			proof2.setText(sharedPreferences.getString(Constant.IDProof2No));
			proof2text.setText(IDProof2NoLabel);
			ex2.setText(sharedPreferences.getString(Constant.Proof2Exp).replaceAll(" .+$", ""));

			// Proof 3
			proof3 = findViewById(R.id.proof3);
			proof3.setText(sharedPreferences.getString(Constant.IDProof3No));
			proof3text.setText(IDProof3NoLabel);
			String proof3Exp = sharedPreferences.getString(Constant.Proof3Exp);
			// Unlike the first two expiry dates, proof 3's stored value is checked for null before
			// trimming, leaving the button empty when nothing is stored.
			ex3.setText(proof3Exp == null ? null : proof3Exp.replaceAll(" .+$", ""));

			// Nationality and Country Of Birth
			Locale nationalityLocale = new Locale("", sharedPreferences.getString(Constant.Nationality));
			nationality.setText(nationalityLocale.getDisplayCountry());

			Locale birthLocale = new Locale("", sharedPreferences.getString(Constant.CountryOfBirth));
			countryofbirth.setText(birthLocale.getDisplayCountry());

			// Gender
			if (sharedPreferences.getString(Constant.Gender).equalsIgnoreCase("Male")) {
				male.setChecked(true);
			} else if (sharedPreferences.getString(Constant.Gender).equalsIgnoreCase("Female")) {
				female.setChecked(true);
			}

			// Controlling visibility of layouts
			if (isFirstNameRequired.equalsIgnoreCase("true")) {
				llfirstname.setVisibility(View.VISIBLE);
			}
			if (isDOBRequired.equalsIgnoreCase("true")) {
				lldob.setVisibility(View.VISIBLE);
				dateofbirth.setOnClickListener(this);
			}
			if (isLastNameRequired.equalsIgnoreCase("true")) {
				lllastname.setVisibility(View.VISIBLE);
			}
			if (isNationalityRequired.equalsIgnoreCase("true")) {
				llnationality.setVisibility(View.VISIBLE);
				nationality.setOnClickListener(this);
			}
			if (isCountryOfBirthRequired.equalsIgnoreCase("true")) {
				llcountryofbirth.setVisibility(View.VISIBLE);
				countryofbirth.setOnClickListener(this);
			}
			if (isFullAddressRequired.equalsIgnoreCase("true")) {
				llfulladdress.setVisibility(View.VISIBLE);
			}
			if (isFullNameRequired.equalsIgnoreCase("true")) {
				llfullname.setVisibility(View.VISIBLE);
			}
			if (isGenderRequired.equalsIgnoreCase("true")) {
				llgender.setVisibility(View.VISIBLE);
			}
			// Proof 1 has three independent sub-flags: expiry date, front copy and back copy. The
			// image views are looked up only inside their branch, so img1front and img1back stay
			// null when that copy is not required.
			if (isIDProof1Required.equalsIgnoreCase("true")) {
				llproof1.setVisibility(View.VISIBLE);
				if (isProof1ExpiryRequired.equalsIgnoreCase("true")) {
					ex1.setOnClickListener(this);
					layoutex1.setVisibility(View.VISIBLE);
					TextView p1nv = findViewById(R.id.p1nv);
					TextView textView45 = findViewById(R.id.textView45);
					// For Arabic the expiry word comes before the proof label, otherwise after it,
					// e.g. a label "Passport" in English gives "Passport Expiry Date" when the
					// ExpiryDate string is "Expiry Date".
					if (lang.equalsIgnoreCase("ar")) {
						textView45.setText(getResources().getString(R.string.ExpiryDate) + " " + IDProof1NoLabel);
					} else {
						textView45.setText(IDProof1NoLabel + " " + getResources().getString(R.string.ExpiryDate));
					}
					// p1nv is shown only when the stored expired flag is "true", and only if the
					// expiry section itself is required.
					if (isProof1Expired.equalsIgnoreCase("true")) {
						p1nv.setVisibility(View.VISIBLE);
					}
				}
				if (isProof1CopyRequired.equalsIgnoreCase("true")) {
					img1front = findViewById(R.id.img1front);
					img1front.setOnClickListener(this);
					mImageLoader.DisplayImage(IDProof1ImageURL, img1front);
					img1front.setVisibility(View.VISIBLE);
					// The upload caption strings contain a "$$" placeholder that is replaced with
					// proof 1's label. Only proof 1's block rewrites these shared captions; proofs
					// 2 and 3 leave them as set here or as in the layout.
					uploadyourfrontimagetxt.setText(getResources().getString(R.string.uploadyourfrontimage).replace("$$", IDProof1NoLabel));
				}
				if (isProof1DoublePaged.equalsIgnoreCase("true")) {
					img1back = findViewById(R.id.img1back);
					img1back.setOnClickListener(this);
					mImageLoader.DisplayImage(IDProof1ImageURL2, img1back);
					img1back.setVisibility(View.VISIBLE);
					uploadyourbackimagetxt.setText(getResources().getString(R.string.uploadyourbackimage).replace("$$", IDProof1NoLabel));
				}
			}
			// Same structure as proof 1, with its own expiry layout, not-valid label and image
			// slots, but without the caption rewrite.
			if (isIDProof2Required.equalsIgnoreCase("true")) {
				llproof2.setVisibility(View.VISIBLE);
				if (isProof2ExpiryRequired.equalsIgnoreCase("true")) {
					layoutex2.setVisibility(View.VISIBLE);
					ex2.setOnClickListener(this);
					TextView p2nv = findViewById(R.id.p2nv);
					TextView textView41 = findViewById(R.id.textView41);
					if (lang.equalsIgnoreCase("ar")) {
						textView41.setText(getResources().getString(R.string.ExpiryDate) + " " + IDProof2NoLabel);
					} else {
						textView41.setText(IDProof2NoLabel + " " + getResources().getString(R.string.ExpiryDate));
					}
					if (isProof2Expired.equalsIgnoreCase("true")) {
						p2nv.setVisibility(View.VISIBLE);
					}
				}
				if (isProof2CopyRequired.equalsIgnoreCase("true")) {
					img2front = findViewById(R.id.img2front);
					img2front.setOnClickListener(this);
					mImageLoader.DisplayImage(IDProof2ImageURL, img2front);
					img2front.setVisibility(View.VISIBLE);
				}
				if (isProof2DoublePaged.equalsIgnoreCase("true")) {
					img2back = findViewById(R.id.img2back);
					img2back.setOnClickListener(this);
					mImageLoader.DisplayImage(IDProof2ImageURL2, img2back);
					img2back.setVisibility(View.VISIBLE);
				}
			}
			// Same structure as proofs 1 and 2 for the third proof.
			if (isIDProof3Required.equalsIgnoreCase("true")) {
				llproof3.setVisibility(View.VISIBLE);
				if (isProof3ExpiryRequired.equalsIgnoreCase("true")) {
					layoutex3.setVisibility(View.VISIBLE);
					ex3.setOnClickListener(this);
					TextView p3nv = findViewById(R.id.p3nv);
					TextView textView42 = findViewById(R.id.textView42);
					if (lang.equalsIgnoreCase("ar")) {
						textView42.setText(getResources().getString(R.string.ExpiryDate) + " " + IDProof3NoLabel);
					} else {
						textView42.setText(IDProof3NoLabel + " " + getResources().getString(R.string.ExpiryDate));
					}
					if (isProof3Expired.equalsIgnoreCase("true")) {
						p3nv.setVisibility(View.VISIBLE);
					}
				}
				if (isProof3CopyRequired.equalsIgnoreCase("true")) {
					img3front = findViewById(R.id.img3front);
					img3front.setOnClickListener(this);
					mImageLoader.DisplayImage(IDProof3ImageURL, img3front);
					img3front.setVisibility(View.VISIBLE);
				}
				if (isProof3DoublePaged.equalsIgnoreCase("true")) {
					img3back = findViewById(R.id.img3back);
					img3back.setOnClickListener(this);
					mImageLoader.DisplayImage(IDProof3ImageURL2, img3back);
					img3back.setVisibility(View.VISIBLE);
				}
			}

			// Built last, after all views are set; if an earlier step threw, this list stays empty
			// and both country dialogs show nothing.
			String[] countrycodes = getResources().getStringArray(R.array.CountryCodes);
			for (int i = 0; i < countrycodes.length; i++) {
				CountryEntity entity = new CountryEntity();
				// Each array entry is comma-separated and its second field is taken as the
				// two-letter region code, which is stored and sent to the server.
				entity.TwoLetterCode = countrycodes[i].split(",")[1];
				// Names are produced by Locale from the region code, one in English and one in
				// Arabic, so no name table is kept in resources.
				entity.Name = new Locale("en", countrycodes[i].split(",")[1]).getDisplayCountry();
				entity.NameAr = new Locale("ar", countrycodes[i].split(",")[1]).getDisplayCountry();
				countries.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static helper that returns true only when the whole string matches the pattern; with
	 * CASE_INSENSITIVE the letter classes already cover both cases.
	 */
	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		// The local part allows letters, digits, underscore, hyphen and plus, with optional
		// dot-separated segments; the domain must end in a dot followed by at least two letters,
		// so a domain with no dot never matches.
		String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Single click handler for the whole screen, dispatching on view id; every branch catches its
	 * own exceptions so one failing control does not affect others.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.countryofbirth:
			try {
				// Opens a fresh dialog each time, listing every entry of countries through
				// CountryAdapter2.
				CountryAdapter2 cpa = new CountryAdapter2(context, R.layout.denomination_tab1,
						countries);
				final Dialog setttingsDialog = new Dialog(context, R.style.CustomDialog);
				// requestFeature has to be called before setContentView on the dialog, which
				// happens further down in this branch.
				setttingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // Hide
																						// above
																						// the
																						// painted
																						// title.
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View popupView = inflater.inflate(R.layout.country_list_popup1, null, false);
				final TextView title = (TextView) popupView.findViewById(R.id.title);
				title.setText(getResources().getString(R.string.SelectCountry));
				final ListView listView = (ListView) popupView.findViewById(R.id.listView);
				listView.setAdapter(cpa);
				listView.requestFocus();
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						selected_cob = position;
						// Stores the list position for the next handler and shows the English
						// name, even when the screen language is Arabic.
						countryofbirth.setText(countries.get(position).Name);
						setttingsDialog.cancel();

					}
				});
				Button cancel = (Button) popupView.findViewById(R.id.cancel);
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						setttingsDialog.cancel();

					}
				});
				setttingsDialog.setContentView(popupView);

				setttingsDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.dateofbirth:
			if (gs.LOG) {
				Log.i("OnClick", "dateofbirth");
			}
			
			try {
				// The date text is parsed back into a picker start date; when it is empty or does
				// not split into exactly three parts, today's date is used instead.
				String getdob = dateofbirth.getText().toString();
				int year, month, day;
				String datearray[] = getdob.split("/");
				if ((getdob != null && getdob.length() > 0) && datearray.length == 3) {
					// Calendar months are zero-based, so text "03/15/" plus a year gives month 2,
					// day 15 and that year. A non-numeric part throws NumberFormatException, which
					// the catch below swallows without opening the picker.
					month = Integer.parseInt(datearray[0]) - 1;
					day = Integer.parseInt(datearray[1]);
					year = Integer.parseInt(datearray[2]);
				} else {
					// Get Current Date
					final Calendar c = Calendar.getInstance();
					year = c.get(Calendar.YEAR);
					month = c.get(Calendar.MONTH);
					day = c.get(Calendar.DAY_OF_MONTH);

				}
				// A new dialog is built on every click so its start date always matches the
				// current button text.
				setDOBDateTimeField(year, month, day);
				// The latest selectable day is now, so a birth date cannot be in the future.
				dobPickerDialog.getDatePicker().setMaxDate(new Date().getTime());
				dobPickerDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// The three expiry branches repeat the birth date parsing, but each sets a minimum date
		// instead of a maximum.
		case R.id.expirydate1:
			if (gs.LOG) {
				Log.i("OnClick", "expirydate1");
			}

			try {
				String getdob = ex1.getText().toString();
				int year, month, day;
				String datearray[] = getdob.split("/");

				if ((getdob != null && getdob.length() > 0) && datearray.length == 3) {
					month = Integer.parseInt(datearray[0]) - 1;
					day = Integer.parseInt(datearray[1]);
					year = Integer.parseInt(datearray[2]);
				} else {
					// Get Current Date
					final Calendar c = Calendar.getInstance();
					year = c.get(Calendar.YEAR);
					month = c.get(Calendar.MONTH);
					day = c.get(Calendar.DAY_OF_MONTH);

				}

				setex1DateTimeField(year, month, day);
				// The earliest selectable moment is one second before now, so an expiry date
				// cannot be set in the past.
				ex1DatePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 1000);
				ex1DatePickerDialog.show();

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.expirydate2:
			if (gs.LOG) {
				Log.i("OnClick", "expirydate2");
			}

			try {
				String getdob = ex2.getText().toString();
				int year, month, day;
				String datearray[] = getdob.split("/");

				if ((getdob != null && getdob.length() > 0) && datearray.length == 3) {
					month = Integer.parseInt(datearray[0]) - 1;
					day = Integer.parseInt(datearray[1]);
					year = Integer.parseInt(datearray[2]);
				} else {
					// Get Current Date
					final Calendar c = Calendar.getInstance();
					year = c.get(Calendar.YEAR);
					month = c.get(Calendar.MONTH);
					day = c.get(Calendar.DAY_OF_MONTH);

				}
				setex2DateTimeField(year, month, day);
				ex2DatePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 1000);
				ex2DatePickerDialog.show();

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.expirydate3:
			if (gs.LOG) {
				Log.i("OnClick", "expirydate3");
			}

			try {
				String getdob = ex3.getText().toString();
				int year, month, day;
				String datearray[] = getdob.split("/");

				if ((getdob != null && getdob.length() > 0) && datearray.length == 3) {
					month = Integer.parseInt(datearray[0]) - 1;
					day = Integer.parseInt(datearray[1]);
					year = Integer.parseInt(datearray[2]);
				} else {
					// Get Current Date
					final Calendar c = Calendar.getInstance();
					year = c.get(Calendar.YEAR);
					month = c.get(Calendar.MONTH);
					day = c.get(Calendar.DAY_OF_MONTH);

				}
				setex3DateTimeField(year, month, day);
				ex3DatePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 1000);
				ex3DatePickerDialog.show();

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// The six image cases only record which slot to fill: IMAGE picks the proof (1 to 3) and
		// frontimg the side. Both are read later when the picture comes back, so they must be set
		// before AskPermission.
		case R.id.img1back:
			try {
				frontimg = false;
				IMAGE = 1;
				AskPermission();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.img1front:
			try {
				frontimg = true;
				IMAGE = 1;
				AskPermission();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.img2back:
			try {
				frontimg = false;
				IMAGE = 2;
				AskPermission();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.img2front:
			try {
				frontimg = true;
				IMAGE = 2;
				AskPermission();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.img3back:
			try {
				frontimg = false;
				IMAGE = 3;
				AskPermission();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.img3front:
			try {
				frontimg = true;
				IMAGE = 3;
				AskPermission();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Same dialog as country of birth, but the chosen name goes into the nationality button
		// and selected_nationality.
		case R.id.nationality:
			try {
				CountryAdapter2 cpa = new CountryAdapter2(context, R.layout.denomination_tab1,
						countries);
				final Dialog setttingsDialog = new Dialog(context, R.style.CustomDialog);
				setttingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE); // Hide
																						// above
																						// the
																						// painted
																						// title.
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View popupView = inflater.inflate(R.layout.country_list_popup1, null, false);
				final TextView title = (TextView) popupView.findViewById(R.id.title);
				title.setText(getResources().getString(R.string.SelectCountry));
				final ListView listView = (ListView) popupView.findViewById(R.id.listView);
				listView.setAdapter(cpa);
				listView.requestFocus();
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						selected_nationality = position;
						// In Arabic the English name is converted by getCountryNameInArabic before
						// display; the value sent is still the two-letter code taken from
						// selected_nationality.
						if (lang.equalsIgnoreCase("ar")) {
							nationality.setText(uc.getCountryNameInArabic(countries.get(position).Name));
						} else {
							nationality.setText(countries.get(position).Name);

						}
						setttingsDialog.cancel();

					}
				});
				Button cancel = (Button) popupView.findViewById(R.id.cancel);
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						setttingsDialog.cancel();

					}
				});
				setttingsDialog.setContentView(popupView);

				setttingsDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		// Validates the visible fields in order, stopping at the first empty required one with an
		// error dialog, then blanks the values that match what is stored and submits the rest.
		case R.id.next:
			try {
				String firstname = "", lastname = "", fullname = "", dob = "", countryofbirth = "", nationality = "",
						fulladdress = "", gender = "", proof1 = "", proof2 = "", proof3 = "", ex1 = "", ex2 = "",
						ex3 = "";

				// Profile and user ids are always included, while the other values are sent only
				// when required and changed.
				String ProfileID = sharedPreferences.getString(Constant.ProfileID);
				String UserID = sharedPreferences.getString(Constant.UserID);

				// Snapshot of the stored values that each edited field is compared against below.
				String prevFirstName = sharedPreferences.getString(Constant.FirstName);
				String prevlastname = sharedPreferences.getString(Constant.LastName);
				String prevfullname = sharedPreferences.getString(Constant.FullName);
				String prevdob = sharedPreferences.getString(Constant.DOB);
				String prevproof1 = sharedPreferences.getString(Constant.IDProof1No);
				String prevproof2 = sharedPreferences.getString(Constant.IDProof2No);
				String prevproof3 = sharedPreferences.getString(Constant.IDProof3No);
				String prevex1 = sharedPreferences.getString(Constant.Proof1Exp);
				String prevex2 = sharedPreferences.getString(Constant.Proof2Exp);
				String prevex3 = sharedPreferences.getString(Constant.Proof3Exp);
				String prevnationality = sharedPreferences.getString(Constant.Nationality);
				String prevcob = sharedPreferences.getString(Constant.CountryOfBirth);
				String prevgender = sharedPreferences.getString(Constant.Gender);
				String prevfullAddress = sharedPreferences.getString(Constant.FullAddress);

				// Fields whose flag is not "true" stay as empty strings and are not read from
				// their views.
				if (isFirstNameRequired.equalsIgnoreCase("true")) {
					firstname = this.firstname.getText().toString();
					if (firstname.isEmpty()) {
						ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials),
								context);
						return;
					}
				}

				if (isLastNameRequired.equalsIgnoreCase("true")) {
					lastname = this.lastname.getText().toString();
					if (lastname.isEmpty()) {
						ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials),
								context);
						return;
					}

				}

				if (isFullNameRequired.equalsIgnoreCase("true")) {
					fullname = this.fullname.getText().toString();
					if (fullname.isEmpty()) {
						ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials),
								context);
						return;
					}

				}

				if (isDOBRequired.equalsIgnoreCase("true")) {
					dob = this.dateofbirth.getText().toString();
					if (dob.isEmpty()) {
						ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials),
								context);
						return;
					}

				}

				if (isCountryOfBirthRequired.equalsIgnoreCase("true")) {
					countryofbirth = this.countryofbirth.getText().toString();
					if (countryofbirth.isEmpty()) {
						ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials),
								context);
						return;
					}
					// The button text only passes the non-empty check; the value sent is the code
					// of the list pick, or empty when no pick was made in this session.
					countryofbirth = selected_cob == -1 ? "" : countries.get(selected_cob).TwoLetterCode;
				}

				if (isNationalityRequired.equalsIgnoreCase("true")) {
					nationality = this.nationality.getText().toString();
					if (nationality.isEmpty()) {
						ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials),
								context);
						return;
					}
					// Same rule as country of birth: only a pick from the list this session
					// produces a code.
					nationality = selected_nationality == -1 ? "" : countries.get(selected_nationality).TwoLetterCode;
				}

				if (isFullAddressRequired.equalsIgnoreCase("true")) {
					fulladdress = this.fulladdress.getText().toString();
					if (fulladdress.isEmpty()) {
						ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials),
								context);
						return;
					}

				}

				if (isGenderRequired.equalsIgnoreCase("true")) {
					// With gender required, one of the two radio buttons must be checked; the
					// value is then the literal "Male" or "Female".
					if (!male.isChecked() && !female.isChecked()) {
						ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials),
								context);
						return;
					}
					gender = male.isChecked() ? "Male" : "Female";
				}

				if (isIDProof1Required.equalsIgnoreCase("true")) {
					proof1 = this.proof1.getText().toString();
					if (proof1.isEmpty()) {
						ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials),
								context);
						return;
					}
					if (isProof1ExpiryRequired.equalsIgnoreCase("true")) {
						ex1 = this.ex1.getText().toString();
						if (ex1.isEmpty()) {
							ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials),
									context);
							return;
						}

					}

					// A proof number or expiry equal to its stored value, ignoring case, is sent
					// as an empty string, so only changed values carry content.
					if (proof1.equalsIgnoreCase(prevproof1)) {
						proof1 = "";
					}
					if (ex1.equalsIgnoreCase(prevex1)) {
						ex1 = "";
					}
				}

				if (isIDProof2Required.equalsIgnoreCase("true")) {
					proof2 = this.proof2.getText().toString();
					if (proof2.isEmpty()) {
						ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials),
								context);
						return;
					}
					if (isProof2ExpiryRequired.equalsIgnoreCase("true")) {
						ex2 = this.ex2.getText().toString();
						if (ex2.isEmpty()) {
							ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials),
									context);
							return;
						}

					}
					if (proof2.equalsIgnoreCase(prevproof2)) {
						proof2 = "";
					}
					if (ex2.equalsIgnoreCase(prevex2)) {
						ex2 = "";
					}
				}

				if (isIDProof3Required.equalsIgnoreCase("true")) {
					proof3 = this.proof3.getText().toString();
					if (proof3.isEmpty()) {
						ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials),
								context);
						return;
					}
					if (isProof3ExpiryRequired.equalsIgnoreCase("true")) {
						ex3 = this.ex3.getText().toString();
						if (ex3.isEmpty()) {
							ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials),
									context);
							return;
						}

					}
					if (proof3.equalsIgnoreCase(prevproof3)) {
						proof3 = "";
					}
					if (ex3.equalsIgnoreCase(prevex3)) {
						ex3 = "";
					}
				}

				// The same blanking is applied to the personal fields, which for fields that were
				// not required are already empty.
				if (firstname.equalsIgnoreCase(prevFirstName)) {
					firstname = "";
				}
				if (lastname.equalsIgnoreCase(prevlastname)) {
					lastname = "";
				}
				if (fullname.equalsIgnoreCase(prevfullname)) {
					fullname = "";
				}
				// dob holds the button text, trimmed at the first space in setData, while prevdob
				// is the raw stored value; they match only when the stored value has no part after
				// a space.
				if (dob.equalsIgnoreCase(prevdob)) {
					dob = "";
				}
				if (gender.equalsIgnoreCase(prevgender)) {
					gender = "";
				}
				if (nationality.equalsIgnoreCase(prevnationality)) {
					nationality = "";
				}
				if (countryofbirth.equalsIgnoreCase(prevcob)) {
					countryofbirth = "";
				}
				if (fulladdress.equalsIgnoreCase(prevfullAddress)) {
					fulladdress = "";
				}

				// Every key is always present; an empty string stands for "not required or
				// unchanged" for text fields and "no new picture" for the six image fields.
				JSONObject kycobject = new JSONObject();
				kycobject.put("firstname", firstname);
				kycobject.put("lastname", lastname);
				kycobject.put("fullname", fullname);
				kycobject.put("dob", dob);
				kycobject.put("gender", gender);
				kycobject.put("Nationality", nationality);
				kycobject.put("PlaceOfBirth", countryofbirth);
				kycobject.put("profileid", ProfileID);
				kycobject.put("userid", UserID);
				kycobject.put("Address", fulladdress);
				kycobject.put("IDProof1Image1", IDProof1Image1);
				kycobject.put("IDProof1Image2", IDProof1Image2);
				kycobject.put("IDProof1No", proof1);
				kycobject.put("Proof1Expiry", ex1);
				kycobject.put("IDProof2Image1", IDProof2Image1);
				kycobject.put("IDProof2Image2", IDProof2Image2);
				kycobject.put("IDProof2No", proof2);
				kycobject.put("Proof2Expiry", ex2);
				kycobject.put("IDProof3Image1", IDProof3Image1);
				kycobject.put("IDProof3Image2", IDProof3Image2);
				kycobject.put("IDProof3No", proof3);
				kycobject.put("Proof3Expiry", ex3);

				if (gs.LOG) {
					Log.i("FINAL_KYCObject", kycobject.toString());
				}

				// The request runs in the background; the result is handled in
				// KYCService.onPostExecute.
				new KYCService(kycobject).execute();

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Formats a picked date as MM/dd/yyyy with zero padding and routes it by the picker's tag; for
	 * example month index 0 and day 7 give "01/07/" followed by the year.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		String month = String.valueOf(monthOfYear + 1);
		if (month.length() == 1) {
			month = "0" + month;
		}
		String day = String.valueOf(dayOfMonth);
		if (day.length() == 1) {
			day = "0" + day;
		}

		String date = month + "/" + day + "/" + year;

		// The tag is compared with equals, so a picker with no tag would throw here.
		if (view.getTag().equals("dateofbirth")) {
			dateofbirth.setText(date);
		} else if (view.getTag().equals("expirydate1")) {
			ex1.setText(date);
		} else if (view.getTag().equals("expirydate2")) {
			ex2.setText(date);
		} else if (view.getTag().equals("expirydate3")) {
			ex3.setText(date);
		}
	}

	/**
	 * Shows a loading dialog on the main thread, makes the service call in doInBackground, then
	 * hides the dialog and hands the raw response to setKYCResponse on the main thread.
	 */
	public class KYCService extends AsyncTask<String, Integer, String> {
		Dialog LDialog;
		JSONObject obj;

		public KYCService(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		protected void onPreExecute() {
			// The dialog handle is kept so onPostExecute can hide exactly this dialog.
			LDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			// The prepared JSON is passed to the service helper under the operation name
			// "UpadteKYC"; the returned string is parsed by setKYCResponse.
			String response = uc.getOneInServices("UpadteKYC", obj, context);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			// The loading dialog is hidden before parsing, so it is removed even when parsing
			// fails.
			uc.hideDialog(LDialog);
			try {
				setKYCResponse(result);
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	/**
	 * Parses the reply's status object and picks one of three outcomes: stored success with a done
	 * dialog, a logout dialog, or a plain error dialog. Any missing key or malformed JSON ends in
	 * the generic problem dialog.
	 */
	void setKYCResponse(String Obj) {
		try {
			JSONObject mainobject = new JSONObject(Obj);
			JSONObject statusobject = mainobject.getJSONObject("status");
			String statuscode = statusobject.getString("statuscode");
			// The resource locale is reset from the stored "Language" value before any dialog text
			// is loaded, so messages appear in the user's chosen language.
			if (sharedPreferences.getString("Language").equalsIgnoreCase("ar")) {
				setLanguage("ar");
			} else {
				setLanguage("en");
			}
			// Status "0" and the four listed codes are all handled as success: the KYC id and
			// rating are stored and the KYC flag is set to "true".
			if (statuscode.equals("0") || statuscode.equalsIgnoreCase("5085") || statuscode.equalsIgnoreCase("5087")
					|| statuscode.equalsIgnoreCase("8508") || statuscode.equalsIgnoreCase("8509")) {
				JSONObject response = mainobject.getJSONObject("response");

				String ProfileKYCid = response.getString("profileKYCid");
				String KYCRating = response.getString("KYCRating");
				sharedPreferences.put(Constant.ProfileKYCId, ProfileKYCid);
				sharedPreferences.put(Constant.KYCRating, KYCRating);
				sharedPreferences.put(Constant.KYC, "true");

				String statusdescription = statusobject.getString("statusdescription");
				String Translations = statusobject.getString("Translations");

				// uc.getString is called with Translations first, the reverse argument order of
				// the getStringOneIn calls in the other branches.
				saveKYCDialogue(uc.getString(Translations, statusdescription, lang));

			} else if (statuscode.equals(gs.SIGNOUTERRORCODE) || statuscode.equals(gs.INACTIVECODE)
					|| statuscode.equals(gs.ConsecutiveError)) {
				// Codes held in GlobalState for sign-out, inactive account and consecutive errors
				// show a dialog through ShowErrorDialogLogOut instead of the plain error dialog.
				String statusdescription = statusobject.getString("statusdescription");
				String Translations = statusobject.getString("Translations");
				String error = uc.getStringOneIn(statusdescription, Translations, lang);
				ShowErrorDialog.ShowErrorDialogLogOut(error, context);
			} else {
				String statusdescription = statusobject.getString("statusdescription");
				String Translations = statusobject.getString("Translations");
				String error = uc.getStringOneIn(statusdescription, Translations, lang);
				ShowErrorDialog.ShowErrorDialog(error, context);
			}

		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}
	}

	/**
	 * Both camera and external-storage write permissions must be granted before selectImage runs;
	 * below Android 6.0 (API 23) permissions are granted at install, so the picker opens directly.
	 */
	private void AskPermission() {
		try {
			// Checking camera and storage permissions
			int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
			int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			// Asking for both permissions if not granted
			String[] permission = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (writePermission == PackageManager.PERMISSION_GRANTED
						&& readPermission == PackageManager.PERMISSION_GRANTED) {
					selectImage();
				} else {
					// Request code 102 must match MY_PERMISSIONS in onRequestPermissionsResult, or
					// the picker never opens after the user grants access.
					ActivityCompat.requestPermissions(this, permission, 102);
				}
			} else {
				selectImage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The results arrive in the order of the requested array, camera first and storage second; the
	 * picker opens only when both are granted, and a denial leaves the screen unchanged.
	 */
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		final int MY_PERMISSIONS = 102;

		switch (requestCode) {
		case MY_PERMISSIONS: {
			if (grantResults.length > 1) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED
						&& grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					selectImage();
				}
			}
			break;
		}

		}
	}

	/**
	 * Request codes that tell the two image sources apart in onActivityResult; REQUEST_CAMERA is
	 * also handed to the camera helper in captureImage.
	 */
	final int REQUEST_CAMERA = 2, SELECT_FILE = 1;
	/**
	 * Proof slot, 1 to 3, of the image being picked; -1 until an image view is tapped.
	 */
	int IMAGE = -1;
	/**
	 * true when the picture is for the front (Image1 fields), false for the back (Image2 fields).
	 */
	boolean frontimg;

	/**
	 * Offers three choices whose positions decide the action: 0 starts the camera, 1 opens the
	 * gallery picker and 2 only closes the dialog.
	 */
	private void selectImage() {

		try {
			final CharSequence[] items = { getResources().getString(R.string.TakePhoto),
					getResources().getString(R.string.ChooseFromLibrary),
					getResources().getString(R.string.Cancel) };

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(getResources().getString(R.string.AddPhoto));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						captureImage();
					} else if (item == 1) {
						Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						startActivityForResult(Intent.createChooser(intent, "Select File"), SELECT_FILE);
					} else if (item == 2) {
						dialog.dismiss();
					}
					// Reached for every choice, so the dialog closes whichever item was tapped.
					dialog.dismiss();
				}
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only RESULT_OK is handled; a cancelled camera or gallery pick leaves the current slot's
	 * image and Base64 value unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			try {

				if (requestCode == REQUEST_CAMERA) {
					previewCapturedImage();

				} else if (requestCode == SELECT_FILE) {

					// The picked content Uri is resolved to a file path through the MediaStore
					// DATA column, and the query runs directly on the calling thread via
					// loadInBackground.
					Uri selectedImageUri = data.getData();
					String[] projection = { MediaStore.MediaColumns.DATA };
					CursorLoader cursorLoader = new CursorLoader(this, selectedImageUri, projection, null, null, null);

					Cursor cursor = cursorLoader.loadInBackground();
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String selectedImagePath = cursor.getString(column_index);
					cursor.close();

					// The sample size is chosen so the decoded image keeps each side at or above
					// REQUIRED_SIZE pixels.
					int inSampleSize = 1;

					final int REQUIRED_SIZE = 200;

					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(selectedImagePath, o);

					// The size doubles while both halved sides stay at least 200; for a 1600x1200
					// image the loop goes 1 to 2 to 4 and stops when 1600/4/2 is 200 but 1200/4/2
					// is 150, decoding about 400x300.
					while ((o.outWidth / inSampleSize) / 2 >= REQUIRED_SIZE
							&& (o.outHeight / inSampleSize) / 2 >= REQUIRED_SIZE) {
						inSampleSize *= 2;
					}

					// The first decode only read the dimensions; this second pass decodes the
					// pixels at the chosen sample size.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = inSampleSize;
					options.inJustDecodeBounds = false;

					Bitmap profileImage = BitmapFactory.decodeFile(selectedImagePath, options);

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Gallery images are sent as JPEG at quality 50, while camera images go
					// through BitMapToString as PNG.
					profileImage.compress(Bitmap.CompressFormat.JPEG, 50, baos);
					if (frontimg) {
						// Base64.DEFAULT breaks the output into lines, so newlines are stripped to
						// send the data as a single string.
						String profileImg64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT).replace("\n", "");

						// Writes to the slot chosen by the last image tap; the matching ImageView
						// was bound in setData because its tap is only wired when that view is
						// shown.
						if (IMAGE == 1) {
							img1front.setImageBitmap(profileImage);
							IDProof1Image1 = profileImg64;
						} else if (IMAGE == 2) {
							img2front.setImageBitmap(profileImage);
							IDProof2Image1 = profileImg64;
						} else if (IMAGE == 3) {
							img3front.setImageBitmap(profileImage);
							IDProof3Image1 = profileImg64;
						}

						if (gs.LOG) {
							Log.i("frontimage", profileImg64);
						}
					} else {
						String profileImg64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT).replace("\n", "");

						if (IMAGE == 1) {
							img1back.setImageBitmap(profileImage);
							IDProof1Image2 = profileImg64;
						} else if (IMAGE == 2) {
							img2back.setImageBitmap(profileImage);
							IDProof2Image2 = profileImg64;
						} else if (IMAGE == 3) {
							img3back.setImageBitmap(profileImage);
							IDProof3Image2 = profileImg64;
						}

						if (gs.LOG) {
							Log.i("backimage", profileImg64);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static final String IMAGE_DIRECTORY_NAME = "Payit";

	/**
	 * Runs the default back behaviour and then, depending on the stored Active flag, either
	 * finishes this screen or opens LoginActivity with ReturnBackOnSamePage set to false.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			if (sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
				finish();
			} else {
				Intent i1 = new Intent(context, LoginActivity.class);
				i1.putExtra("ReturnBackOnSamePage", false);
				context.startActivity(i1);

			}
		} catch (Exception e) {
			e.printStackTrace();
			uc.ShowErrorDialog(context.getResources().getString(R.string.ERRSomeProblemOccured),
					context);
		}
	}

	public static final int MEDIA_TYPE_IMAGE = 1;
	Camera camera;

	/**
	 * Takes the bitmap from the camera helper and stores it in the slot selected by IMAGE and
	 * frontimg, the same way the gallery branch does.
	 */
	private void previewCapturedImage() {
		try {

			// camera is assigned only in captureImage; if it is null here the NullPointerException
			// is caught below and the slot keeps its previous image.
			Bitmap bitmap = (Bitmap) camera.getCameraBitmap();

			if (frontimg) {
				// BitMapToString encodes as PNG, and its line breaks are stripped here as in the
				// gallery path.
				String profileImg64 = BitMapToString(bitmap).replace("\n", "");

				if (IMAGE == 1) {
					img1front.setImageBitmap(bitmap);
					IDProof1Image1 = profileImg64;
				} else if (IMAGE == 2) {
					img2front.setImageBitmap(bitmap);
					IDProof2Image1 = profileImg64;
				} else if (IMAGE == 3) {
					img3front.setImageBitmap(bitmap);
					IDProof3Image1 = profileImg64;
				}

				if (gs.LOG) {
					Log.i("frontimage", profileImg64);
				}
			} else {
				String profileImg64 = BitMapToString(bitmap).replace("\n", "");

				if (IMAGE == 1) {
					img1back.setImageBitmap(bitmap);
					IDProof1Image2 = profileImg64;
				} else if (IMAGE == 2) {
					img2back.setImageBitmap(bitmap);
					IDProof2Image2 = profileImg64;
				} else if (IMAGE == 3) {
					img3back.setImageBitmap(bitmap);
					IDProof3Image2 = profileImg64;
				}

				if (gs.LOG) {
					Log.i("backimage", profileImg64);
				}
			}
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the camera helper with REQUEST_CAMERA so onActivityResult sends its result to
	 * previewCapturedImage, with orientation correction, PNG output, compression 75 and image
	 * height 200.
	 */
	private void captureImage() {
		try {
			camera = new Camera.Builder().resetToCorrectOrientation(true).setTakePhotoRequestCode(REQUEST_CAMERA)
					.setDirectory("Og Money KW").setName("OgMoneyKW_" + System.currentTimeMillis()).setImageFormat("png")
					.setCompression(75).setImageHeight(200).build(this);

			// The capture result comes back through onActivityResult; any failure while building
			// or starting shows the generic problem dialog.
			camera.takePicture();
		} catch (Exception e) {
			e.printStackTrace();
			uc.ShowErrorDialog(context.getResources().getString(R.string.ERRSomeProblemOccured),
					context);
		}
	}

	/**
	 * Compresses the bitmap losslessly as PNG (the quality value is ignored for PNG) and returns
	 * its Base64 text, which still contains line breaks.
	 */
	public String BitMapToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		String temp = Base64.encodeToString(b, Base64.DEFAULT);
		return temp;
	}

	/**
	 * Reads the EXIF orientation from the Uri's path and rotates the bitmap 90, 180 or 270 degrees
	 * to match; any other orientation value returns the same bitmap.
	 */
	private static Bitmap rotateImageIfRequired(Bitmap img, Uri selectedImage) throws IOException {

		ExifInterface ei = new ExifInterface(selectedImage.getPath());
		int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return rotateImage(img, 90);
		case ExifInterface.ORIENTATION_ROTATE_180:
			return rotateImage(img, 180);
		case ExifInterface.ORIENTATION_ROTATE_270:
			return rotateImage(img, 270);
		default:
			return img;
		}
	}

	/**
	 * Returns a new rotated bitmap and recycles the input, so callers must use only the returned
	 * bitmap afterwards.
	 */
	private static Bitmap rotateImage(Bitmap img, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
		img.recycle();
		return rotatedImg;
	}

	/**
	 * The authority string must match the FileProvider declared in the app manifest, or
	 * getUriForFile throws.
	 */
	public Uri getOutputMediaFileUri(int type) {
		return FileProvider.getUriForFile(context, "com.lordavio.activity.provider", getOutputMediaFile(type));
	}

	/**
	 * Returns a file under a named folder in the public Pictures directory, named "IMG_" plus a
	 * yyyyMMdd_HHmmss timestamp and ".jpg"; the file itself is not created.
	 */
	private static File getOutputMediaFile(int type) {

		// External sdcard location
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				IMAGE_DIRECTORY_NAME);

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			// Returns null when the folder cannot be created, and likewise for any type other than
			// MEDIA_TYPE_IMAGE.
			if (!mediaStorageDir.mkdirs()) {
				Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create " + IMAGE_DIRECTORY_NAME + " directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(
					mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		} else {
			return null;
		}

		return mediaFile;
	}

	/**
	 * Replaces the locale in the shared resource configuration so later getResources().getString
	 * calls return text in the given language.
	 */
	void setLanguage(String languageToLoad) {
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(languageToLoad);
		res.updateConfiguration(conf, dm);
	}

	/**
	 * Rebuilt on every birth date click by setDOBDateTimeField so its start date follows the
	 * button text.
	 */
	private DatePickerDialog dobPickerDialog;
	private SimpleDateFormat dateFormatter;

	/**
	 * Creates the birth date dialog starting at the given date; its listener writes the pick
	 * through dateFormatter, e.g. month index 2 and day 5 give "03/05/" followed by the year.
	 */
	private void setDOBDateTimeField(int year, int month, int day) {
		Calendar newCalendar = Calendar.getInstance();
		// The lenient Calendar normalises out-of-range values before they reach the dialog, e.g.
		// day 31 of month index 1 in a non-leap year becomes March 3.
		newCalendar.set(year, month, day);

		dobPickerDialog = new DatePickerDialog(this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				newDate.set(year, monthOfYear, dayOfMonth);
				dateofbirth.setText(dateFormatter.format(newDate.getTime()));
			}
		}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Expiry dialogs for the three proofs are built the same way as the birth date dialog, each
	 * writing to its own button.
	 */
	private DatePickerDialog ex1DatePickerDialog;

	/**
	 * Builds the proof 1 expiry dialog; the minimum date is applied by the click handler after
	 * this returns.
	 */
	private void setex1DateTimeField(int year, int month, int day) {
		Calendar newCalendar = Calendar.getInstance();
		newCalendar.set(year, month, day);

		ex1DatePickerDialog = new DatePickerDialog(this, R.style.DialogTheme,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Calendar newDate = Calendar.getInstance();
						newDate.set(year, monthOfYear, dayOfMonth);
						ex1.setText(dateFormatter.format(newDate.getTime()));
					}
				}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
	}

	private DatePickerDialog ex2DatePickerDialog;

	/**
	 * Same as setex1DateTimeField but writes to ex2.
	 */
	private void setex2DateTimeField(int year, int month, int day) {
		Calendar newCalendar = Calendar.getInstance();
		newCalendar.set(year, month, day);

		ex2DatePickerDialog = new DatePickerDialog(this, R.style.DialogTheme,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Calendar newDate = Calendar.getInstance();
						newDate.set(year, monthOfYear, dayOfMonth);
						ex2.setText(dateFormatter.format(newDate.getTime()));
					}
				}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
	}

	private DatePickerDialog ex3DatePickerDialog;

	/**
	 * Same as setex1DateTimeField but writes to ex3.
	 */
	private void setex3DateTimeField(int year, int month, int day) {
		Calendar newCalendar = Calendar.getInstance();
		newCalendar.set(year, month, day);

		ex3DatePickerDialog = new DatePickerDialog(this, R.style.DialogTheme,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						Calendar newDate = Calendar.getInstance();
						newDate.set(year, monthOfYear, dayOfMonth);
						ex3.setText(dateFormatter.format(newDate.getTime()));
					}
				}, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Shows the server's success message in a dialog that cannot be dismissed by back or an
	 * outside tap, so the user must press done to leave.
	 */
	public void saveKYCDialogue(String message) {
		final Dialog dialog = new Dialog(KYCEditActivity.this);
		dialog.setContentView(R.layout.done_popup);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		TextView txt = (TextView) dialog.findViewById(R.id.txtMsg);
		TextView done = dialog.findViewById(R.id.done);
		txt.setText(message);

		done.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// With back equal to "yes" the screen simply finishes; otherwise ProfileActivity
				// is started with FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an
				// existing ProfileActivity in the task.
				if ("yes".equalsIgnoreCase(back)) {
					finish();
				} else {
					Intent i=new Intent(context,ProfileActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(i);
				}
			}
		});
		dialog.show();
	}
}
