/*
 * First step of a password reset. The user enters a mobile number, shown next to the dial code
 * stored in preferences, and taps next. onClick builds a "ForgotPasswordVerification" request that
 * asks for an SMS code, and ForgotPasswordService runs it off the UI thread. On status "0" it
 * opens ForgotPassOtp with the bare number; other codes become a logout dialog or a plain error
 * dialog carrying the server's translated message.
 */
package com.lordavio.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity implements View.OnClickListener {
	SecurePreferences sharedPreferences;
	Context context;
	UtilityClass uc;
	String UUID;
	GlobalState gs;
	String lang;
	TextView mobilenumber,ccode;
	/**
	 * mn holds the last submitted number and is read again when the reply arrives.
	 */
	String mn = "", cc = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password_activity);
		gs = GlobalState.GetGlobalState();
		uc = new UtilityClass();
		context = ForgotPasswordActivity.this;
		sharedPreferences = new SecurePreferences(context,
				gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		lang = getResources().getConfiguration().locale.getLanguage();
		UUID = sharedPreferences.getString(Constant.UUID);
		mobilenumber = (TextView) findViewById(R.id.mobilenumber);
		ccode = (TextView) findViewById(R.id.ccode);

		cc = sharedPreferences
				.getString(Constant.CCountryISDCode);
		
		// The field is for display only; requests use cc as read from preferences, not the field's
		// current text.
		ccode.setText(cc);
		findViewById(R.id.next).setOnClickListener(this);
	}

	/**
	 * Opens MainActivity with CLEAR_TOP; unlike the OTP screen's Home, it does not finish this
	 * activity.
	 */
	public void Home(View v) {
		Intent in = new Intent(context, MainActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(in);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			try {
				mn = mobilenumber.getText().toString();
				// The number is checked only for emptiness before it is sent.
				if (mn.isEmpty()) {
					ShowErrorDialog.ShowErrorDialog(
							ShowErrorDialog.FillProperDetail, context);
				} else if (mn.length() <= 0) {
					ShowErrorDialog.ShowErrorDialog(
							ShowErrorDialog.NotValidMobileNumber, context);
				} else {
					JSONObject obj = new JSONObject();
					// username is dial code plus number; for example, "44" and "7700" give
					// "447700". otptype "sms" is the same value the OTP screen's first resend
					// option sends.
					obj.put("username", cc+ mn);
					obj.put("otptype", "sms");
					obj.put("mobilecountrycode", cc);
					obj.put("locale", lang);
					new ForgotPasswordService(obj).execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
			}

			break;
		}
	}

	public class ForgotPasswordService extends
			AsyncTask<String, Integer, String> {
		JSONObject obj;
		Dialog LDialog;

		public ForgotPasswordService(JSONObject j) {
			obj = j;
		}

		@Override
		protected void onPreExecute() {
			// The progress dialog is shown on the UI thread before the network call starts.
			LDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String responseServer = uc.getOneInAddressServices(
					"ForgotPasswordVerification", obj, ForgotPasswordActivity.this);
			return responseServer;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			uc.hideDialog(LDialog);
			try {
				JSONObject jsonResponse = new JSONObject(result);
				JSONObject status = jsonResponse.getJSONObject("status");
				String Statuscode = status.getString("statuscode");
				if (Statuscode.equals("0")) {
					JSONObject data = jsonResponse.getJSONObject("response");
					Intent in = new Intent(ForgotPasswordActivity.this, ForgotPassOtp.class);
					// Only the bare number is passed, because ForgotPassOtp prepends the stored
					// dial code itself. This activity stays open, so "change number" on the next
					// screen returns here.
					in.putExtra("username", mn);
					startActivity(in);
				} else if (Statuscode.equals(gs.SIGNOUTERRORCODE)
						|| Statuscode.equals(gs.INACTIVECODE)
						|| Statuscode.equals(gs.ConsecutiveError)) {
					String StatusDescription = status
							.getString("statusdescription");
					String Jsonsee = status
							.getString("Translations");

					String errodetail = uc
							.getStringOneIn(
									StatusDescription, Jsonsee, lang);
					ShowErrorDialog.ShowErrorDialogLogOut(errodetail, context);
				} else {
					// A status without statusdescription or Translations falls to the generic
					// problem dialog.
					try {
						String StatusDescription = status
								.getString("statusdescription");
						String Jsonsee = status
								.getString("Translations");

						String errodetail = uc
								.getStringOneIn(
										StatusDescription, Jsonsee, lang);
						ShowErrorDialog.ShowErrorDialog(errodetail, context);
					} catch (Exception e) {
						e.printStackTrace();
						ShowErrorDialog.ShowErrorDialog(
								ShowErrorDialog.SomeProblemOccured, context);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
			}
		}

	}
}
