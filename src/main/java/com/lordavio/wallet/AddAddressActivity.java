/*
 * Collects a new shipping address from the user and sends it to the address service. onCreate
 * loads secure preferences and the device language, then setData wires the views and fills the
 * country list from a string array, preselecting its first entry. Pressing next validates the form
 * and builds a JSON request that AddAddressService posts off the UI thread. A success status opens
 * confirmDialog, which returns RESULT_OK and closes the activity. The country button opens a list
 * dialog; the chosen position is stored in selected_country and read back when the request is
 * built.
 */
package com.lordavio.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.AddressEntity;
import com.lordavio.model.CountryEntity;
import com.lordavio.utility.CountryAdapter2;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class AddAddressActivity extends Activity implements View.OnClickListener {

	SecurePreferences sharedPreferences;
	UtilityClass uc;
	Button country;
	GlobalState gs;
	String lang;
	Context context;

	/**
	 * Mirrors the default-address checkbox through its change listener, so onClick reads this
	 * field instead of querying the view. It starts false to match an unchecked box.
	 */
	Boolean checkedAddress = false;

	CheckBox defaultAddress;

	TextView alias, addressf1, addressf2, pincode;
	TextView edtCity;

	String UUID;

	ArrayList<CountryEntity> countries = new ArrayList<CountryEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address_activity);

		// Address list passed by AddressListActivity under the "all" key; the unchecked cast
		// relies on the caller putting an ArrayList of AddressEntity there.
		all = (ArrayList<AddressEntity>) getIntent().getSerializableExtra(
				"all");

		gs = GlobalState.GetGlobalState();
		uc = new UtilityClass();
		context = this;

		sharedPreferences = new SecurePreferences(context, gs.PREF_NAME,
				gs.SHAREDKEY, gs.KEYSEC);
		lang = getResources().getConfiguration().locale.getLanguage();
		UUID = sharedPreferences.getString(Constant.UUID);

		setData();

	}

	/**
	 * Index into countries of the chosen country. It is -1 until setData finishes loading the
	 * list, and onClick refuses to submit while it is still -1.
	 */
	int selected_country = -1;

	void setData() {
		try {

			findViewById(R.id.next).setOnClickListener(this);
			findViewById(R.id.back).setOnClickListener(this);

			country = (Button) findViewById(R.id.country);
			country.setOnClickListener(this);

			defaultAddress = (CheckBox) findViewById(R.id.defaultaddress);

			defaultAddress
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							checkedAddress = isChecked;

						}
					});

			alias = (TextView) findViewById(R.id.alias);
			addressf1 = (TextView) findViewById(R.id.addressf1);
			addressf2 = (TextView) findViewById(R.id.addressf2);
			pincode = (TextView) findViewById(R.id.pincode);

			edtCity = (TextView) findViewById(R.id.city);

			// each entry holds the two-letter country code after the comma
			String[] all = getResources().getStringArray(R.array.CountryCodes);
			for (int j = 0; j < all.length; j++) {

				CountryEntity countryEntity = new CountryEntity();
				// Only the code after the comma is used, and the same code feeds both display-name
				// lookups below. For an entry whose second part is FR, TwoLetterCode is FR and
				// Name becomes France.
				countryEntity.TwoLetterCode = all[j].split(",")[1];

				countryEntity.Name = new Locale("en", all[j].split(",")[1])
						.getDisplayCountry(Locale.ENGLISH);

				// The Arabic name comes from the platform's locale data for the same region code,
				// not from the resource array.
				countryEntity.NameAr = new Locale("ar", all[j].split(",")[1])
						.getDisplayCountry(new Locale("ar"));

				countries.add(countryEntity);

			}

			// Preselects the first country so the form can be sent without opening the picker. If
			// the loop above threw, this line is skipped and selected_country stays -1.
			selected_country = 0;
			country.setEnabled(true);
			// In Arabic the English Name is passed to the utility class and its result is shown.
			// The request still sends TwoLetterCode, so the label language does not change what is
			// saved.
			if (lang.equalsIgnoreCase("ar"))
				country.setText(uc
						.getCountryNameInArabicAdd(countries
								.get(selected_country).Name));
			else
				country.setText(countries.get(selected_country).Name);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			try {
				String strAlias = (String) alias.getText().toString();

				String strAdd1 = (String) addressf1.getText().toString();

				String strAdd2 = (String) addressf2.getText().toString();

				String adrsCityValue = edtCity.getText().toString();

				String strPincode = (String) pincode.getText().toString();

				if (gs.LOG)
					Log.i("cityshipping", "" + adrsCityValue);
				Boolean isDefault = checkedAddress;

				// Alias, both address lines, pincode and city must all be non-empty and a country
				// must be chosen. Text of only spaces passes this check, because isEmpty does not
				// trim.
				if (strAlias.isEmpty() || strAdd1.isEmpty()
						|| strAdd2.isEmpty() || strPincode.isEmpty()
						|| selected_country == -1 || adrsCityValue.isEmpty()) {

					ShowErrorDialog.ShowErrorDialog(
							ShowErrorDialog.FillProperDetail, context);

					return;
				}

				String userid = sharedPreferences.getString(Constant.UserID);
				String mobile = sharedPreferences.getString(Constant.Mobile);
				// The request has the shape {userid, mobile, address:{...}}, with the user
				// identity taken from secure preferences rather than from the form.
				JSONObject objRes = new JSONObject();
				objRes.put("userid", userid);
				objRes.put("mobile", mobile);

				JSONObject address = new JSONObject();
				address.put("alias", strAlias);
				address.put("addressfield1", strAdd1);
				address.put("addressfield2", strAdd2);
				address.put("country", countries.get(selected_country).TwoLetterCode);
				address.put("pincode", strPincode);
				address.put("city", adrsCityValue);
				// Sent as the string "true" or "false", not as a JSON boolean.
				address.put("isdefault", "" + isDefault);

				objRes.put("address", address);
				// Runs asynchronously and its result is handled in
				// AddAddressService.onPostExecute, so nothing after this line may assume the save
				// has finished.
				new AddAddressService(objRes).execute();

			}

			catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
			}

			break;

		case R.id.back:
			onBackPressed();
			break;

		case R.id.country:
			try {

				// The adapter and dialog are rebuilt on each tap, so the list always shows the
				// current contents of countries.
				final CountryAdapter2 config = new CountryAdapter2(context,
						R.layout.denomination_tab1, countries);

				// custom dialog
				final Dialog settingsDialog = new Dialog(context,
						R.style.CustomDialog);
				// Must run before setContentView below, because Android rejects requestFeature
				// once content has been added.
				settingsDialog.getWindow().requestFeature(
						Window.FEATURE_NO_TITLE);

				LayoutInflater li = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View vw1 = li.inflate(R.layout.country_list_popup1, null,
						false);

				((TextView) vw1.findViewById(R.id.title)).setText(getResources()
						.getString(R.string.SelectCountry));
				ListView list = (ListView) vw1.findViewById(R.id.listView);

				list.setAdapter(config);
				list.requestFocus();

				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> l, View v,
							int position, long id) {
						// The adapter position maps straight to an index in countries because the
						// adapter was built from that same list.
						selected_country = position;

						if (lang.equalsIgnoreCase("ar"))
							country.setText(uc
									.getCountryNameInArabic(countries.get(
											position).Name));
						else
							country.setText(countries.get(position).Name);

						// The chosen index is already stored, so closing the dialog keeps the
						// selection.
						settingsDialog.cancel();
					}
				});
				Button cancel = (Button) vw1.findViewById(R.id.cancel);

				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						settingsDialog.cancel();
					}
				});

				settingsDialog.setContentView(vw1);
				settingsDialog.show();

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		}
	}

	/**
	 * Field initializers run before onCreate, so the intent value assigned there replaces this
	 * empty list.
	 */
	ArrayList<AddressEntity> all = new ArrayList<AddressEntity>();

	/**
	 * Posts the SaveAddress request on a background thread. onPreExecute and onPostExecute run on
	 * the UI thread, so only they touch dialogs.
	 */
	public class AddAddressService extends AsyncTask<String, Integer, String> {

		JSONObject obj;
		Dialog loadingDialog;

		public AddAddressService(JSONObject obj) {
			super();
			this.obj = obj;
		}

		@Override
		protected void onPreExecute() {

			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			return uc.getOneInAddressServices("SaveAddress", obj,
					AddAddressActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			// The loading dialog is hidden before parsing, so it closes on every branch below,
			// including parse failures.
			uc.hideDialog(loadingDialog);

			try {

				JSONObject Jobject = new JSONObject(result);

				JSONObject rootStatus = Jobject.getJSONObject("status");
				String status = rootStatus.getString("statuscode");

				// Status code "0" means success. The three session codes lead to a logout dialog,
				// and any other code shows the server's description translated by getStringOneIn
				// for the current language.
				if (status.equals("0")) {

					Log.d("saveaddressresult",
							"" + Jobject.getJSONObject("response"));
					confirmDialog();

				} else if (status.equals(gs.SIGNOUTERRORCODE)
						|| status.equals(gs.INACTIVECODE)
						|| status.equals(gs.ConsecutiveError)) {

					String statusDescription = rootStatus
							.getString("statusdescription");
					String trn = rootStatus.getString("Translations");
					ShowErrorDialog.ShowErrorDialogLogOut(
							uc.getStringOneIn(statusDescription, trn, lang),
							context);

				} else {
					// This inner catch covers a status object that lacks a description or
					// translations and falls back to a generic message.
					try {
						String statusDescription = rootStatus
								.getString("statusdescription");
						String trn = rootStatus.getString("Translations");
						ShowErrorDialog.ShowErrorDialog(
								uc.getStringOneIn(statusDescription, trn, lang),
								context);

					} catch (Exception e) {
						e.printStackTrace();
						ShowErrorDialog.ShowErrorDialog(
								ShowErrorDialog.SomeProblemOccured, context);
					}
				}
			}

			catch (Exception e) {
				// Reached when the body is not JSON or has no status or statuscode.
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);

			}

		}

	}

	public void confirmDialog() {
		AlertDialog closeDialog = new AlertDialog.Builder(context).create();
		// Not cancelable, so the user can only leave through OK, which is what sets the result and
		// finishes the activity.
		closeDialog.setCancelable(false);
		closeDialog.setMessage(getResources().getString(
				R.string.addresswasadded));

		closeDialog.setButton(AlertDialog.BUTTON_POSITIVE, context
				.getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface closeDialog, int which) {
						closeDialog.dismiss();

						Intent i = new Intent();
						// RESULT_OK with an empty Intent tells an activity that started this one
						// for a result that the save succeeded; no address data is returned.
						setResult(RESULT_OK, i);
						finish();

					}
				});

		closeDialog.show();
	}
}
