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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavio.activity.R;
import com.lordavio.model.AddressEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows one saved address passed in by intent, lets the user edit it through
 * EditAddressListActivity, and removes it on the server.
 */
public class ShippingAddress extends Activity implements View.OnClickListener {

	TextView addressname, addressfield1, addressfield2, city, pincode, country,defaultadrs;
	Button remove;
	ImageView back;
	String data, UserID, mobile, lang,defaultValue;
	GlobalState gs;
	Context context;
	UtilityClass uc;
	AddressEntity addreesent;
	SecurePreferences sharedPreferences;
	ArrayList<AddressEntity> all = new ArrayList<AddressEntity>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipping_address);
		gs = GlobalState.GetGlobalState();
		uc = new UtilityClass();
		context = this;
		lang = getResources().getConfiguration().locale.getLanguage();
		// Every field in setData is read from this extra, so it must be present. If it is null,
		// setData stops at the first read and its catch leaves the labels empty.
		addreesent = (AddressEntity) getIntent().getSerializableExtra(
				"Shipping_address");
		// Passed on unchanged to the edit screen. This screen never reads it.
		all = (ArrayList<AddressEntity>) getIntent().getSerializableExtra(
				"Shipping_addressAll");
		sharedPreferences = new SecurePreferences(context,
				gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		setData();
	}

	void setData() {
		try {
			findViewById(R.id.next).setOnClickListener(this);
			addressname = (TextView) findViewById(R.id.AddressName);
			addressfield1 = (TextView) findViewById(R.id.addressfield1);
			back = (ImageView) findViewById(R.id.back);
			back.setOnClickListener(this);
			addressfield2 = (TextView) findViewById(R.id.Addressfield2);
			pincode = (TextView) findViewById(R.id.Pincode);
			country = (TextView) findViewById(R.id.Country);
			city = (TextView) findViewById(R.id.City);
			remove = (Button) findViewById(R.id.remove);
			remove.setOnClickListener(this);
			defaultadrs=(TextView) findViewById(R.id.defaultresult);
			// The flag is a string. Any value other than "true" (in any case) counts as not
			// default, and the same value later decides what the remove button does.
			defaultValue=addreesent.isdefault;
			if(defaultValue.equalsIgnoreCase("true"))
			{
				defaultadrs.setText(getResources().getString(R.string.yes));
			}
			else
			{
				defaultadrs.setText(getResources().getString(R.string.No));
			}
			addressname.setText(addreesent.alias);
			addressfield1.setText(addreesent.addressfield1);
			addressfield2.setText(addreesent.addressfield2);
			pincode.setText(addreesent.pincode);
			// The country label always shows the kuwait string, whatever the address holds.
			country.setText(getResources().getText(R.string.kuwait));
			city.setText(addreesent.city);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next:
			try {
				Intent i = new Intent(ShippingAddress.this,
						EditAddressListActivity.class);
				// The same address and list are passed on under different keys than the ones this
				// screen received them by.
				i.putExtra("ShippingPerticular", addreesent);
				i.putExtra("All", all);
				startActivity(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.remove:

			// Mobile and user id are read here, before any dialog opens, because the confirm
			// handlers put these fields into the request.
			mobile = sharedPreferences
					.getString(Constant.Mobile);
			UserID = sharedPreferences
					.getString(Constant.UserID);
			// the default address cannot be removed
			if(defaultValue.equalsIgnoreCase("true"))
			{
				confirmDialogone();
			}
			else
			
			if (lang.equalsIgnoreCase("en")) {
				confirmDialog();
			} else {
				confirmDialogAr();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Informs the user only. OK closes the dialog and no request is sent.
	 */
	public void confirmDialogone() {
		final AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(true);
		ad.setMessage(getResources().getString(R.string.defaultAddressDelete));
		ad.setButton(DialogInterface.BUTTON_POSITIVE, context
				.getResources().getString(R.string.OK),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog1,
							int which) {
						dialog1.dismiss();
						GlobalState.GetGlobalState();
						ad.cancel();

					}
				});
		ad.show();
	}
	/**
	 * Same as confirmDialog but with Yes and Cancel swapped between the positive and negative
	 * buttons. Only Yes sends the request.
	 */
	public void confirmDialogAr() {
		final AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(true);
		ad.setMessage(getResources().getString(R.string.deleteaddress));
		ad.setButton(DialogInterface.BUTTON_POSITIVE, context
				.getResources().getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog1,
							int which) {
						dialog1.dismiss();

					}
				});
		ad.setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getResources().getString(R.string.Yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog1,
							int which) {
						dialog1.dismiss();
						GlobalState.GetGlobalState();
						try {
							// The request body holds mobile, userid and addressid. If building it
							// throws, no request is sent.
							JSONObject object = new JSONObject();
							object.put("mobile", mobile);
							object.put("userid", UserID);
							object.put("addressid", addreesent.addressid);
							new RemoveAddress(object).execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		ad.show();
	}

	public void confirmDialog() {
		final AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(true);
		ad.setMessage(getResources().getString(R.string.deleteaddress));
		ad.setButton(DialogInterface.BUTTON_POSITIVE,
				context.getResources().getString(R.string.Yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog1,
							int which) {
						dialog1.dismiss();
						GlobalState.GetGlobalState();
						try {
							JSONObject object = new JSONObject();
							object.put("mobile", mobile);
							object.put("userid", UserID);
							object.put("addressid", addreesent.addressid);
							new RemoveAddress(object).execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		ad.setButton(DialogInterface.BUTTON_NEGATIVE, context
				.getResources().getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog1,
							int which) {
						dialog1.dismiss();

					}
				});
		ad.show();
	}

	/**
	 * Runs the remove call off the main thread behind a loading dialog.
	 */
	public class RemoveAddress extends AsyncTask<String, Integer, String> {
		JSONObject obj;
		Dialog LDialog;

		public RemoveAddress(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		protected void onPreExecute() {
			LDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			return uc.getOneInAddressServices("RemoveAddress",
					obj, context);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is hidden before parsing, so it also closes when the response is bad.
			uc.hideDialog(LDialog);
			try {
				removeAddressResponse(result);
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
			}
		}

		void removeAddressResponse(String data) {
			try {
				if (gs.LOG)
					Log.d("DeleteAddress", "" + data);
				// Expects a "status" object with statuscode, statusdescription and Translations. A
				// null, malformed or incomplete response ends in the generic error dialog.
				JSONObject jobj = new JSONObject(data);
				JSONObject Jobj = jobj.getJSONObject("status");
				String statuscode = Jobj.getString("statuscode");
				if (statuscode.equals("0")) {
					Toast.makeText(
							context,
							getResources().getString(
									R.string.selectedaddresssuccessfully),
							Toast.LENGTH_LONG).show();
					Intent intent = new Intent(context,
							AddressListActivity.class);
					// If AddressListActivity is already in the back stack, the activities above
					// it, this one included, are closed instead of a new list being stacked on
					// top.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				} else if (statuscode.equals(gs.SIGNOUTERRORCODE)
						|| statuscode.equals(gs.INACTIVECODE)
						|| statuscode.equals(gs.ConsecutiveError)) {
					String description = Jobj
							.getString("statusdescription");
					String Translations = Jobj.getString("Translations");
					String resultantstring = uc.getStringOneIn(description,
							Translations, lang);
					ShowErrorDialog.ShowErrorDialogLogOut(resultantstring,
							context);
				} else {
					String description = Jobj
							.getString("statusdescription");
					String Translations = Jobj.getString("Translations");
					String resultantstring = uc.getStringOneIn(description,
							Translations, lang);
					ShowErrorDialog.ShowErrorDialog(resultantstring, context);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
			}

		}
	}

}
