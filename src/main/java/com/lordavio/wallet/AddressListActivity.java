/*
 * Loads the signed-in user's saved addresses from the address service and shows them in a list.
 * onCreate and onResume each build a request from secure preferences, with the wallet password
 * passed through encryptPWD, and start GetAddressesService. The resume flag keeps onResume from
 * starting a second request while one is pending. The result goes through setAddressesData, which
 * checks the status, into setAddress, which rebuilds the all list and the adapter. Tapping a row
 * opens ShippingAddress and the add button opens AddAddressActivity, and each is given the current
 * list.
 */
package com.lordavio.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lordavio.activity.R;
import com.lordavio.model.AddressEntity;
import com.lordavio.utility.AddressListAdapter;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressListActivity extends Activity implements View.OnClickListener {

	GlobalState gs;
	Context context;
	UtilityClass uc;

	String lang;

	SecurePreferences sharedPreferences;
	ListView list;
	String address;
	String UUID;

	JSONObject items;

	/**
	 * Passed as an extra to both activities launched from here; setAddress clears and refills it
	 * on each successful load.
	 */
	ArrayList<AddressEntity> all = new ArrayList<AddressEntity>();

	/**
	 * True when no GetAddressesService is pending. The constructor sets it false and onPostExecute
	 * sets it true, so on first launch the request from onCreate makes onResume skip its own.
	 */
	boolean resume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addresses_activity);

		gs = GlobalState.GetGlobalState();
		uc = new UtilityClass();

		context = this;
		sharedPreferences = new SecurePreferences(context, gs.PREF_NAME,
				gs.SHAREDKEY, gs.KEYSEC);

		lang = getResources().getConfiguration().locale.getLanguage();
		findViewById(R.id.back).setOnClickListener(this);
		UUID = sharedPreferences.getString(Constant.UUID);
		try {

			list = (ListView) findViewById(R.id.list);
			findViewById(R.id.addaddress).setOnClickListener(this);

			String mobile = sharedPreferences.getString(Constant.Mobile);
			String userid = sharedPreferences.getString(Constant.UserID);
			String walletPassword = sharedPreferences
					.getString(Constant.WalletPassword);
			// Only the output of encryptPWD is sent, never the stored value as read.
			walletPassword = uc.encryptPWD(walletPassword);

			JSONObject objRes = new JSONObject();
			objRes.put("password", walletPassword);
			objRes.put("mobile", mobile);
			objRes.put("userid", userid);

			new GetAddressesService(objRes).execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.addaddress:

			try {

				Intent i = new Intent(AddressListActivity.this,
						AddAddressActivity.class);
				// ArrayList extras travel as Serializable, so AddressEntity must be Serializable
				// for getSerializableExtra in AddAddressActivity to read the list. No result is
				// requested; the list refreshes through onResume when this activity returns to the
				// front.
				i.putExtra("all", all);
				startActivity(i);

			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
			}
			break;

		case R.id.back:
			onBackPressed();
			break;

		}
	}

	public class GetAddressesService extends AsyncTask<String, Integer, String> {

		JSONObject obj;
		Dialog loadingDialog;

		public GetAddressesService(JSONObject obj) {
			super();
			this.obj = obj;
			// Cleared when the task is constructed, before execute, so an onResume that comes
			// before the task starts is already blocked.
			resume = false;
		}

		@Override
		protected void onPreExecute() {

			loadingDialog = uc.showDialog(context);

		}

		@Override
		protected String doInBackground(String... params) {

			return uc.getOneInAddressServices("GetAddress", obj,
					AddressListActivity.this);

		}

		@Override
		protected void onPostExecute(String result) {
			if (gs.LOG) {
				Log.i("RESPONSESSSSS", result);
			}
			uc.hideDialog(loadingDialog);
			resume = true;
			// Called after resume is reset, so a failed or malformed response still lets the next
			// onResume retry.
			setAddressesData(result);
		}
	}

	void setAddressesData(String result) {

		try {

			JSONObject Jobject = new JSONObject(result);

			JSONObject rootStatus = Jobject.getJSONObject("status");
			String status = rootStatus.getString("statuscode");

			if (status.equals("0")) {

				JSONObject rootResponse = Jobject.getJSONObject("response");
				// The address value is read as a string here and parsed as a JSON array in
				// setAddress.
				address = rootResponse.getString("address");

				setAddress();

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
			e.printStackTrace();
			uc.ShowErrorDialog(
					context.getResources().getString(R.string.ERRSomeProblemOccured),
					context);
		}
	}

	void setAddress() {
		try {

			// Cleared first so that repeated loads from onResume replace the entries instead of
			// appending duplicates.
			all.clear();
			JSONArray array = new JSONArray(address);
			for (int i = 0; i < array.length(); i++) {

				// Every key below is required; one missing key throws, stops the loop and shows
				// the generic error.
				JSONObject rootObject = array.getJSONObject(i);
				AddressEntity item = new AddressEntity();

				item.userid = rootObject.getString("userid");

				item.addressid = rootObject.getString("addressid");

				item.alias = rootObject.getString("alias");

				item.addressfield1 = rootObject.getString("addressfield1");

				item.addressfield2 = rootObject.getString("addressfield2");

				item.country = rootObject.getString("country");

				item.pincode = rootObject.getString("pincode");

				item.city = rootObject.getString("city");

				item.isdefault = rootObject.getString("isdefault");

				all.add(item);

			}

			AddressListAdapter adapter = new AddressListAdapter(this,
					R.layout.address_tab, all);

			list.setAdapter(adapter);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					try {

						Intent i = new Intent(AddressListActivity.this,
								ShippingAddress.class);

						// Both the tapped entry and the full list are passed, so ShippingAddress
						// gets the chosen address along with all the others.
						i.putExtra("Shipping_address", all.get(position));
						i.putExtra("Shipping_addressAll", all);
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(
					ShowErrorDialog.SomeProblemOccured, context);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		try {

			String mobile = sharedPreferences.getString(Constant.Mobile);
			String userid = sharedPreferences.getString(Constant.UserID);
			String walletPassword = sharedPreferences
					.getString(Constant.WalletPassword);
			walletPassword = uc.encryptPWD(walletPassword);

			JSONObject objRes = new JSONObject();
			objRes.put("password", walletPassword);
			objRes.put("mobile", mobile);
			objRes.put("userid", userid);

			// skip while a request is already running
			if (resume)
				new GetAddressesService(objRes).execute();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
