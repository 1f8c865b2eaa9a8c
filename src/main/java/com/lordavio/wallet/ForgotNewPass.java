/*
 * Final step of a password reset. The user types a new password twice, and the pair is checked
 * locally. The password is then encrypted and sent together with the username and one-time code
 * that arrived in the launching Intent. onCreate reads those extras and the stored dial code,
 * setData wires the buttons, and onClick on save runs the checks before starting
 * ChangePasswordService. That task calls "ResetPassword" off the UI thread and hands the raw reply
 * to ChangePasswordResponse, which chooses a dialog from the reply's status code.
 */
package com.lordavio.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyLog;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class ForgotNewPass extends Activity implements View.OnClickListener {
	TextView newpassword, newpasswordagain;
	SecurePreferences sharedPreferences;
	Context context;
	UtilityClass uc;
	/**
	 * username and otp come from Intent extras; cc is prefixed to username in the request, so
	 * username is expected to be the number without its dial code.
	 */
	String username, otp, lang, cc,encPassword;
	/**
	 * Used with find(), so one letter anywhere in the password satisfies the rule.
	 */
	private final Pattern hasLetter = Pattern.compile("[A-Za-z]");
    String newpass;
	
	/**
	 * Like hasLetter, a single digit anywhere is enough.
	 */
	private final Pattern hasNumber = Pattern.compile("\\d");
	GlobalState gs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_new_pass);
		gs = GlobalState.GetGlobalState();
		uc = new UtilityClass();
		context = ForgotNewPass.this;
		// Preferences are opened with the name and keys held by GlobalState; the dial code comes
		// from here rather than from the Intent.
		sharedPreferences = new SecurePreferences(context,
				gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		username=getIntent().getStringExtra("username");
		otp=getIntent().getStringExtra("otp");
		// Device language code, used later to pick the translated server message.
		lang = getResources().getConfiguration().locale.getLanguage();
		cc = sharedPreferences
				.getString(Constant.CCountryISDCode);
		setData();
	}

	void setData() {
		try {
			findViewById(R.id.save).setOnClickListener(this);
			findViewById(R.id.cancel).setOnClickListener(this);
			newpassword = (TextView) findViewById(R.id.newpassword);
			newpasswordagain = (TextView) findViewById(R.id.newpasswordagain);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			onBackPressed();
			break;
		case R.id.save:
			try {
				MyLog.i("saved clicked", "");
				newpass = newpassword.getText().toString();
				String newpasswordnn = newpasswordagain.getText()
						.toString();
				// Empty and mismatch cases are rejected here first, so on this path
				// validateNewPass only receives two equal, non-empty strings and in practice
				// reports only the length, letter and digit rules.
				if (newpass.length() <= 0 || newpasswordnn.length() <= 0) {
					ShowErrorDialog.ShowErrorDialog(
							ShowErrorDialog.FillProperDetail, context);
				} else if(newpass.equals(newpasswordnn)==false){
					ShowErrorDialog.ShowErrorDialog(
							ShowErrorDialog.RePasswordShouldMatch, context);
				}
				else {
					String allcheck = validateNewPass(newpass, newpasswordnn);
					// Anything other than "Success" is the multi-line error text built by
					// validateNewPass, shown in a non-cancellable dialog that only its OK button
					// closes.
					if (allcheck.equalsIgnoreCase("Success") == false) {
						AlertDialog d = new AlertDialog.Builder(context)
								.create();
						d.setCancelable(false);
						d.setMessage(allcheck);
						d.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						d.show();
					}
					if (allcheck.equalsIgnoreCase("Success")) {
						// Only the encrypted form is put into the request, under "npassword".
						encPassword=uc.encryptPWD(newpass);
						JSONObject obj = new JSONObject();
						// Server username is dial code plus number; for example, cc "44" and
						// username "7700" give "447700".
						obj.put("username", cc + username);
						obj.put("OTP", otp);
						obj.put("npassword", encPassword);
						new ChangePasswordService(obj).execute();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Appends one line per failed check and returns "Success" only when nothing was appended; null
	 * input returns its own message at once. Example: "abc12" has length 5, so a header and three
	 * numbered rule lines come back. "abcdef" fails for lack of a digit, and "abc123" passes every
	 * check and yields "Success".
	 */
	public String validateNewPass(String password,String password1) {
        if(password == null || password1 == null)
            return "One or both passwords are null\n";
        StringBuilder erroredChanges = new StringBuilder();
        if(password.isEmpty()||password1.isEmpty()){
            erroredChanges.append("Empty fields\n");
        }
        if(!password.equals(password1)){
            erroredChanges.append(getResources().getString(R.string.msg6pwd)+"\n");
        }
        else
        if ((password.length() < 6 || !hasLetter.matcher(password).find() || !hasNumber.matcher(password).find()) || (password.length() < 6 || !hasLetter.matcher(password).find() || !hasNumber.matcher(password).find())) {
            erroredChanges.append(getResources().getString(R.string.startamessage)+"\n");
            erroredChanges.append("1."+getResources().getString(R.string.msg1pwd)+"\n");
            erroredChanges.append("2."+getResources().getString(R.string.msg2pwd)+"\n");
            erroredChanges.append("3."+getResources().getString(R.string.msg3pwd)+"\n");
        }
        if(erroredChanges.length() == 0)
            erroredChanges.append("Success");

        return erroredChanges.toString();
    }

	/**
	 * onPreExecute shows a progress dialog on the UI thread, doInBackground makes the network
	 * call, and onPostExecute hides the dialog before parsing the reply.
	 */
	public class ChangePasswordService extends
			AsyncTask<String, Integer, String> {
		JSONObject obj;
		Dialog LDialog;

		public ChangePasswordService(JSONObject j) {
			obj = j;
		}

		@Override
		protected void onPreExecute() {
			LDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String responseServer = uc.getOneInAddressServices(
					"ResetPassword", obj, context);
			return responseServer;
		}

		@Override
		protected void onPostExecute(String result) {
			uc.hideDialog(LDialog);
			try {
				ChangePasswordResponse(result);
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	/**
	 * Status "0" means the change succeeded and shows the password-changed message in its own
	 * logout-style dialog. The inactive, sign-out and consecutive-error codes from GlobalState
	 * show the server description, translated for the device language via Translations, in a
	 * logout dialog. Any other code shows that text in a plain error dialog. A reply that is not
	 * JSON or lacks the status fields ends in the generic problem dialog.
	 */
	void ChangePasswordResponse(String responseServer) {
		try {
			JSONObject jsonResponse = new JSONObject(responseServer);
			JSONObject status = jsonResponse.getJSONObject("status");
			String Statuscode = status.getString("statuscode");
			if (Statuscode.equals("0")) {
				ShowErrorDialog.ShowErrorDialogLogOutPassword(context.getResources().getString(R.string.passChanged),
						context);
			}else if (Statuscode.equals(gs.INACTIVECODE)
					|| Statuscode.equals(gs.SIGNOUTERRORCODE)
					|| Statuscode.equals(gs.ConsecutiveError)) {
				String StatusDescription = status
						.getString("statusdescription");
				String Jsonsee = status
						.getString("Translations");

				String errodetail = uc.getStringOneIn(
						StatusDescription, Jsonsee, lang);
				ShowErrorDialog.ShowErrorDialogLogOut(errodetail, context);
			} else {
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
