package com.lordavio.mainactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.lordavio.activity.R;
import com.lordavio.model.CheckForUpdateEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Launcher: stores the device ids, fetches the secret key when none is stored, loads CheckForUpdates
 * into gs.CheckForUpdate, offers an update when there is one, and then opens MainActivity.
 */
public class SplashActivity extends Activity {
	GlobalState gs;
	UtilityClass uc;
	Context context;
	SecurePreferences securePreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		gs = GlobalState.GetGlobalState();
		uc = new UtilityClass();
		context = this;
		securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		securePreferences.put(Constant.UUID, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		if (securePreferences.getString("UDID_ID").isEmpty())
			securePreferences.put("UDID_ID", UUID.randomUUID().toString());
		securePreferences.put(Constant.GCMID, securePreferences.getString(Constant.FCMID));
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				callWebService();
			}
		}, Constant.SPLASH_SCREEN_DISPLAY_DURATION_IN_MILLI_SECONDS);
	}

	void callWebService() {
		try {
			if (!uc.isNetworkAvailable(context)) {
				ShowErrorDialogRestart(R.string.noInternetConnection);
				return;
			}
			if (securePreferences.getString(Constant.Key).isEmpty()) {
				JSONObject body = new JSONObject();
				body.put("appusername", gs.USERNAME);
				body.put("apppassword", gs.PASSWORD);
				new GetOneInKeyService(body).execute();
			} else {
				new CheckForUpdateService().execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialogRestart(R.string.ERRSomeProblemOccured);
		}
	}

	private void ShowErrorDialogRestart(int errorMessageID) {
		AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(false);
		ad.setMessage(getResources().getString(errorMessageID));
		ad.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.restart), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callWebService();
			}
		});
		ad.show();
	}

	void openMain() {
		startActivity(new Intent(context, MainActivity.class));
		finish();
	}

	// As MainActivity offers an update: OK opens the store link; Cancel, offered only when the update is not
	// mandatory, goes on to the main screen.
	void ShowUpdateDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle("Update available");
		alertDialog.setMessage("Latest update available for this application, New version : " + gs.CheckForUpdate.AppVersion);
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(gs.CheckForUpdate.AppLink)));
			}
		});
		if (gs.CheckForUpdate.isMandatory.equals("false")) {
			alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					openMain();
				}
			});
		}
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	public class GetOneInKeyService extends AsyncTask<String, Integer, String> {
		JSONObject obj;
		Dialog LDialog;

		public GetOneInKeyService(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		protected void onPreExecute() {
			LDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			return uc.getSecretKey("GetSecretKey", this.obj, context);
		}

		@Override
		protected void onPostExecute(String result) {
			uc.hideDialog(LDialog);
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONObject response = jsonObject.getJSONObject("response");
				JSONObject status = jsonObject.getJSONObject("status");
				if (status.getString("statusdescription").equalsIgnoreCase("SUCCESS")) {
					securePreferences.put(Constant.Key, response.getString("securekey"));
					securePreferences.put(Constant.APPID, response.getString("appid"));
					callWebService();
				} else {
					ShowErrorDialogRestart(R.string.ERRSomeProblemOccured);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialogRestart(R.string.ERRSomeProblemOccured);
			}
		}
	}

	public class CheckForUpdateService extends AsyncTask<String, Integer, String> {
		Dialog LDialog;

		@Override
		protected void onPreExecute() {
			LDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String body = "{'customerID':'" + securePreferences.getString(Constant.UserID) + "','mobileNumber':'" + securePreferences.getString(Constant.Mobile)
					+ "','deviceUDID':'" + securePreferences.getString(Constant.UUID) + "','notificationid':'" + securePreferences.getString(Constant.GCMID) + "'}";
			return uc.getServicesOM("CheckForUpdates", body, context);
		}

		@Override
		protected void onPostExecute(String result) {
			uc.hideDialog(LDialog);
			try {
				JSONObject jo_Result_service = new JSONObject(result.split(":::")[1]);
				if (!jo_Result_service.getJSONObject("StatusInfo").getString("Status").equals("1")) {
					ShowErrorDialogRestart(R.string.ERRRestartApplication);
					return;
				}
				CheckForUpdateEntity checkForUpdate = MainActivity.ParseCheckForUpdates(new JSONObject(jo_Result_service.getString("CheckForUpdates")), uc);
				gs.CheckForUpdate = checkForUpdate;
				if (checkForUpdate.isUpdateAvailable.equals("NO")) {
					openMain();
				} else {
					ShowUpdateDialog();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialogRestart(R.string.ERRRestartApplication);
			}
		}
	}
}
