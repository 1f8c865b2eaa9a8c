package com.lordavio.mainactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.lordavio.activity.R;
import com.lordavio.model.CheckForUpdateEntity;
import com.lordavio.model.ComplaintTypes;
import com.lordavio.model.CountriesEntity;
import com.lordavio.model.CountryBranchInfo;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launcher: stores the device ids, fetches the secret key when none is stored, loads CheckForUpdates
 * into gs.CheckForUpdate and then opens MainActivity.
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
				CheckForUpdateEntity checkForUpdate = new CheckForUpdateEntity();
				JSONObject jo_Inner_CheckForUpdates = new JSONObject(jo_Result_service.getString("CheckForUpdates"));
				JSONArray jArray_Countries = jo_Inner_CheckForUpdates.getJSONArray("Countries");
				for (int j = 0; j < jArray_Countries.length(); j++) {
					JSONObject jO_Countries = jArray_Countries.getJSONObject(j);
					CountriesEntity countriesEntity = new CountriesEntity();
					countriesEntity.CountryID = jO_Countries.getString("CountryID");
					countriesEntity.CountryTwoLetterCode = jO_Countries.getString("CountryTwoLetterCode");
					countriesEntity.CountryThreeLetterCode = jO_Countries.getString("CountryThreeLetterCode");
					countriesEntity.CountryName = jO_Countries.getString("CountryName");
					JSONArray jArray_Translations = jO_Countries.getJSONArray("Translations");
					countriesEntity.CountryNameAr = uc.TranslateText(jArray_Translations, "Ar", countriesEntity.CountryName);
					countriesEntity.CountryNameFr = uc.TranslateText(jArray_Translations, "Fr", countriesEntity.CountryName);
					countriesEntity.CountryISDCode = jO_Countries.getString("CountryISDCode");
					countriesEntity.CurrencyCode = jO_Countries.getString("CurrencyCode");
					countriesEntity.Code = jO_Countries.getString("Code");
					countriesEntity.Image = jO_Countries.getJSONObject("Images").getString("ImageURL1");
					if (!jO_Countries.isNull("CountryBranch")) {
						JSONObject CountryBranch = jO_Countries.getJSONObject("CountryBranch");
						CountryBranchInfo cb = new CountryBranchInfo();
						cb.Country = CountryBranch.getString("Country");
						cb.ID = CountryBranch.getString("ID");
						cb.Code = CountryBranch.getString("Code");
						cb.CountryID = CountryBranch.getString("CountryID");
						cb.FacebookURL = CountryBranch.getString("FacebookURL");
						cb.TwitterURL = CountryBranch.getString("TwitterURL");
						cb.YoutubeURL = CountryBranch.getString("YoutubeURL");
						cb.InstagramURL = CountryBranch.getString("InstagramURL");
						cb.FacebookAppURL = CountryBranch.getString("FacebookAppURL");
						cb.TwitterAppURL = CountryBranch.getString("TwitterAppURL");
						cb.YoutubeAppURL = CountryBranch.getString("YoutubeAppURL");
						cb.InstagramAppURL = CountryBranch.getString("InstagramAppURL");
						cb.Phone1 = CountryBranch.getString("Phone1");
						cb.Phone2 = CountryBranch.getString("Phone2");
						cb.EmailID1 = CountryBranch.getString("EmailID1");
						cb.EmailID2 = CountryBranch.getString("EmailID2");
						cb.Latitude = CountryBranch.getString("Latitude");
						cb.Longitude = CountryBranch.getString("Longitude");
						cb.Status = CountryBranch.getString("Status");
						cb.CreatedDate = CountryBranch.getString("CreatedDate");
						cb.OtherMediaURL1 = CountryBranch.getString("OtherMediaURL1");
						cb.OtherMediaURL2 = CountryBranch.getString("OtherMediaURL2");
						countriesEntity.cbi = cb;
					}
					checkForUpdate.countries.add(countriesEntity);
				}
				JSONArray jArray_ComplaintTypes = jo_Inner_CheckForUpdates.getJSONArray("ComplaintTypes");
				for (int j = 0; j < jArray_ComplaintTypes.length(); j++) {
					JSONObject jO_ComplaintTypes = jArray_ComplaintTypes.getJSONObject(j);
					ComplaintTypes complaintTypes = new ComplaintTypes();
					complaintTypes.ID = jO_ComplaintTypes.getString("ID");
					complaintTypes.Code = jO_ComplaintTypes.getString("Code");
					complaintTypes.ComplaintType1En = jO_ComplaintTypes.getString("ComplaintType1");
					JSONArray jArray_Translations = jO_ComplaintTypes.getJSONArray("Translations");
					complaintTypes.ComplaintType1Ar = uc.TranslateText(jArray_Translations, "Ar", complaintTypes.ComplaintType1En);
					complaintTypes.ComplaintType1Fr = uc.TranslateText(jArray_Translations, "Fr", complaintTypes.ComplaintType1En);
					complaintTypes.CreatedDate = jO_ComplaintTypes.getString("CreatedDate");
					complaintTypes.Status = jO_ComplaintTypes.getString("Status");
					checkForUpdate.complaintTypes.add(complaintTypes);
				}
				JSONObject jO_Update = jo_Inner_CheckForUpdates.getJSONObject("Update");
				checkForUpdate.isUpdateAvailable = jO_Update.getString("isUpdateAvailable");
				checkForUpdate.AppLink = jO_Update.getString("AppLink");
				checkForUpdate.AppShortLink = jO_Update.getString("AppShortLink");
				checkForUpdate.isMandatory = jO_Update.getString("isMandatory");
				checkForUpdate.AppVersion = jO_Update.getString("AppVersion");
				checkForUpdate.AppVersionMsg = jO_Update.getString("AppVersionMsg");
				checkForUpdate.AppVersionMsgAr = jO_Update.getString("AppVersionMsgAr");
				checkForUpdate.OrdersCount = jo_Inner_CheckForUpdates.getJSONObject("Orders").getString("OrdersCount");
				gs.CheckForUpdate = checkForUpdate;
				startActivity(new Intent(context, MainActivity.class));
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialogRestart(R.string.ERRRestartApplication);
			}
		}
	}
}
