/*
 * Runs the activation step of sign-up. It reads the stored mobile number, email, country code and
 * user ids from SecurePreferences and lets the user type the received code, which
 * ActivationService posts to the "Verify" service on an AsyncTask. On success it copies the
 * profile and KYC settings from the reply into the same preferences. A countdown keeps the resend
 * button disabled; once it ends, the user picks SMS or voice call, RegisterService posts
 * "Register" again, and the countdown restarts. After verification, askForFingureprint may ask
 * about fingerprint login once, then init opens KYCActivity or ProfileActivity and closes this
 * screen.
 */
package com.lordavio.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyLog;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import org.json.JSONObject;

public class ActivationActivity extends Activity implements View.OnClickListener {

	Context context;

	GlobalState gs;
	UtilityClass uc;
	/**
	 * Holds the started activity so other code can reach updateUI through instance(). It is set in
	 * onStart and cleared in onDestroy only while it still points to this object, so destroying an
	 * older instance never clears a newer one.
	 */
	private static ActivationActivity inst;
	SecurePreferences sharedPreferences;
	/**
	 * These values are read once in onCreate and reused by every resend request. ccode comes from
	 * the "CID" intent extra, while CountryCode comes from preferences.
	 */
	String mob, UUID, ccode, email, password, lang;
	TextView actcode;
	Button timerrr, resendcode;
	ImageView back;
	String CountryCode ;
	/**
	 * Holds the countdown most recently started by reverseTimer, so onDestroy can cancel it before
	 * its callbacks touch the button of a finished screen.
	 */
	CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activationcodeactivity);
		gs = GlobalState.GetGlobalState();
		uc = new UtilityClass();
		context = this;
		// Every read and write of stored account data in this class goes through this single
		// preferences object.
		sharedPreferences = new  SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		lang = getResources().getConfiguration().locale.getLanguage();
		// All setup sits in one try, so if any read or view lookup throws, the later steps
		// (listeners, countdown, underline) are skipped and the error is only printed.
		try {

			mob = sharedPreferences.getString(Constant.Mobile);
			email = sharedPreferences.getString(Constant.Email);
			// The stored wallet password is passed through encryptPWD once here, and that result
			// is what both resend requests send as "password".
			password = uc.encryptPWD(sharedPreferences.getString(Constant.WalletPassword));
			UUID = sharedPreferences.getString(Constant.UUID);
			ccode =getIntent().getStringExtra("CID");
			CountryCode = sharedPreferences.getString(Constant.CountryCode);

			actcode = (TextView) findViewById(R.id.actcode);
			findViewById(R.id.btnActivate).setOnClickListener(this);
			findViewById(R.id.resendcode).setOnClickListener(this);
			findViewById(R.id.changenumber).setOnClickListener(this);
			findViewById(R.id.back).setOnClickListener(this);

			TextView textresendcode = (TextView) findViewById(R.id.changenumber);

			resendcode = (Button) findViewById(R.id.resendcode);
			// Starts the first countdown as soon as the screen opens, so resend stays disabled for
			// about a minute.
			reverseTimer(60, resendcode);
			// The underline span covers the whole string, from 0 to its length, so the
			// change-number text is drawn like a link.
			SpannableString content = new SpannableString(getResources().getString(R.string.ChangeNumber));
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			textresendcode.setText(content);
			textresendcode.setOnClickListener(this);
			resendcode.setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null before onStart has run and after onDestroy, so callers must check the result
	 * first.
	 */
	public static ActivationActivity instance() {
		return inst;
	}

	@Override
	public void onStart() {
		super.onStart();
		inst = this;
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		if (inst == this) {
			inst = null;
		}
		super.onDestroy();
	}

	public void Home(View view) {
		Intent lIntent = new Intent(context, MainActivity.class);
		// With CLEAR_TOP, an existing MainActivity in the task has the activities above it removed
		// instead of a second copy being stacked, and this screen finishes as well.
		lIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(lIntent);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btnActivate:
				try {
					String otp = actcode.getText().toString();
					// An empty code is rejected locally with a dialog and no request is sent. A
					// code made only of spaces is not empty and is sent as typed.
					if (otp.isEmpty()) {
						ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
					} else {
						String GCMID = sharedPreferences.getString("GCMID");
						String mobile = sharedPreferences.getString(Constant.Mobile);
						String AppUserID = sharedPreferences.getString(Constant.AppUserID);
						String userid = sharedPreferences.getString(Constant.UserID);
						// This local variable hides the field of the same name, so the verify
						// request carries the country code from preferences, not the "CID" intent
						// extra.
						String ccode = sharedPreferences.getString(Constant.CountryCode);
						JSONObject object = new JSONObject();
						object.put("mobile", mobile);
						object.put("code", otp);
						object.put("countrycode", ccode);
						object.put("appuserid", AppUserID);
						object.put("userid", userid);
						// A new task is built for each tap because an AsyncTask instance can be
						// executed only once.
						ActivationService actService = new ActivationService(object);
						actService.execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				}
				break;
			case R.id.resendcode:
				try {
					String GCMID = sharedPreferences.getString("GCMID");
					selectAction();
				} catch (Exception e) {
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				}
				break;
			case R.id.changenumber:
				try {
					// Changing the number blanks each registration key to "" rather than removing
					// it, then leaves for RegistrationActivity so sign-up starts over.
					sharedPreferences.put(Constant.UserID, "");
					sharedPreferences.put(Constant.ProfileID, "");
					sharedPreferences.put(Constant.AppUserID, "");
					sharedPreferences.put(Constant.FullName, "");
					sharedPreferences.put(Constant.Mobile, "");
					sharedPreferences.put(Constant.Email, "");
					sharedPreferences.put(Constant.CountryCode, "");
					sharedPreferences.put(Constant.Status, "");
					sharedPreferences.put(Constant.IsEmailVerified, "");
					sharedPreferences.put(Constant.IsMobileVerified, "");
					sharedPreferences.put(Constant.WalletPassword, "");
					sharedPreferences.put(Constant.Register, "");
					finish();
					startActivity(new Intent(this, RegistrationActivity.class));
				} catch (Exception e) {
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				}
				break;

			case R.id.back:
			// As the last case, no break is needed; the back view just behaves like the system
			// back key.
			onBackPressed();


		}
	}


	/**
	 * Replaces the code field's text; because it touches a view, it must be called on the UI
	 * thread.
	 */
	public void updateUI(String otp) {
		actcode.setText(otp);
	}

	/**
	 * Asks only while the FingureprintAuthentication key is empty; a stored "true" or "false"
	 * skips the dialog. Every branch, including the catch, ends in init. Because the dialog is not
	 * cancelable, it can only be closed with OK (stores "true") or Cancel (stores "false"), and
	 * both call init.
	 */
	void askForFingureprint(final String IsWalletAvailable) {
		try
		{
			if ((sharedPreferences.getString(Constant.FingureprintAuthentication)).isEmpty()) {
				if(checkFingureprint())
				{
					new MaterialDialog.Builder(context)
							.title(R.string.FingureprintAuthentication)
							.content(R.string.FingureprintAuthenticationMsg)
							.positiveText(R.string.OK)
							.onPositive(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									sharedPreferences.put(Constant.FingureprintAuthentication, "true");
									dialog.dismiss();
									init(IsWalletAvailable);
									MyLog.i("fingureprint", "5");

								}
							})
							.negativeText(R.string.Cancel)
							.cancelable(false)
							.onNegative(new MaterialDialog.SingleButtonCallback() {
								@Override
								public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
									sharedPreferences.put(Constant.FingureprintAuthentication, "false");
									dialog.dismiss();
									init(IsWalletAvailable);
									MyLog.i("fingureprint","6");
								}
							})
							.show();
				}
				else
				{
					init(IsWalletAvailable);
					MyLog.i("fingureprint","7");
				}
			}
			else {
				init(IsWalletAvailable);
				MyLog.i("fingureprint","7");
			}
		}catch (Exception e)
		{
			e.printStackTrace();
			init(IsWalletAvailable);
			MyLog.i("fingureprint","8");
		}
	}

	/**
	 * Returns true only on API 23 or later, with fingerprint hardware present and at least one
	 * enrolled fingerprint. A SecurityException thrown by the checks is printed and ends in false.
	 */
	boolean checkFingureprint()
	{
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(FINGERPRINT_SERVICE);
                if (!fingerprintManager.isHardwareDetected()) {
					return false;
                } else if (!fingerprintManager.hasEnrolledFingerprints()) {
					return false;
                } else {
					return true;
                }
			}else{
				return false;
            }
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return false;
    }

	/**
	 * Posts the JSON built in onClick to "Verify". The execute() arguments are ignored; the data
	 * arrives through the constructor.
	 */
	public class ActivationService extends AsyncTask<String, Integer, String> {
		JSONObject lObject;
		Dialog LDialog;

		public ActivationService(JSONObject object) {
			lObject = object;
		}

		@Override
		protected void onPreExecute() {
			// The returned Dialog is kept so that onPostExecute can pass the same object to
			// hideDialog before it parses the reply.
			LDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... aurl) {
			String res = uc.getOneInServices("Verify", lObject, context);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {

			uc.hideDialog(LDialog);
			try {
				// Expects a reply of the form {"status":{"statuscode":…},"response":{…}}. A null,
				// non-JSON or incomplete reply throws here and ends in the generic error dialog
				// below.
				JSONObject response = new JSONObject(result);
				JSONObject status = response.getJSONObject("status");
				String statuscode = status.getString("statuscode");
				// Keys are written in order. Because getString throws on a missing key, writing
				// stops at the first absent field, keys written before it stay saved, and
				// askForFingureprint is not reached.
				if (statuscode.equals("0")) {
					JSONObject lResponse = response.getJSONObject("response");

					sharedPreferences.put(Constant.UserID, lResponse.getString("userid"));
					sharedPreferences.put(Constant.ProfileID, lResponse.getString("profileid"));
					sharedPreferences.put(Constant.FullName, lResponse.getString("fullname"));
					sharedPreferences.put(Constant.Mobile, lResponse.getString("mobile"));
					sharedPreferences.put(Constant.Email, lResponse.getString("email"));
					sharedPreferences.put(Constant.IsEmailVerified, lResponse.getString("isemailverified"));
					sharedPreferences.put(Constant.IsMobileVerified, lResponse.getString("ismobileverified"));

					sharedPreferences.put(Constant.KYCRating, lResponse.getString("KYCRating"));
					String IsWalletAvailable = lResponse.getString("IsWalletAvailable");
					sharedPreferences.put(Constant.IsWalletAvailable, IsWalletAvailable);
					// Marks the account active and removes the pending Activation key, so stored
					// state no longer points back to this step.
					sharedPreferences.put(Constant.Active, "True");
					sharedPreferences.removeValue(Constant.Activation);

					// The KYC settings come from a nested object, and each flag is stored as the
					// string the server sent.
					JSONObject lKYCParameters = lResponse.getJSONObject("KYCParameters");
					sharedPreferences.put(Constant.CountryOfBirth, lKYCParameters.getString("CountryOfBirth"));
					sharedPreferences.put(Constant.DOB, lKYCParameters.getString("DOB"));
					sharedPreferences.put(Constant.FirstNameKYC, lKYCParameters.getString("FirstName"));
					sharedPreferences.put(Constant.FullAddress, lKYCParameters.getString("FullAddress"));
					sharedPreferences.put(Constant.FullNameKYC, lKYCParameters.getString("FullName"));
					sharedPreferences.put(Constant.Gender, lKYCParameters.getString("Gender"));
					sharedPreferences.put(Constant.IDProof1NoLabel, lKYCParameters.getString("IDProof1NoLabel"));
					sharedPreferences.put(Constant.IDProof2NoLabel, lKYCParameters.getString("IDProof2NoLabel"));
					sharedPreferences.put(Constant.IDProof3NoLabel, lKYCParameters.getString("IDProof3NoLabel"));
					sharedPreferences.put(Constant.isCountryOfBirthRequired, lKYCParameters.getString("isCountryOfBirthRequired"));
					sharedPreferences.put(Constant.isDOBRequired, lKYCParameters.getString("isDOBRequired"));
					sharedPreferences.put(Constant.isFirstNameRequired, lKYCParameters.getString("isFirstNameRequired"));
					sharedPreferences.put(Constant.isFullAddressRequired, lKYCParameters.getString("isFullAddressRequired"));
					sharedPreferences.put(Constant.isFullNameRequired, lKYCParameters.getString("isFullNameRequired"));
					sharedPreferences.put(Constant.isGenderRequired, lKYCParameters.getString("isGenderRequired"));
					sharedPreferences.put(Constant.isIDProof1Required, lKYCParameters.getString("isIDProof1Required"));
					sharedPreferences.put(Constant.isIDProof2Required, lKYCParameters.getString("isIDProof2Required"));
					sharedPreferences.put(Constant.isIDProof3Required, lKYCParameters.getString("isIDProof3Required"));
					sharedPreferences.put(Constant.isLastNameRequired, lKYCParameters.getString("isLastNameRequired"));
					sharedPreferences.put(Constant.isNationalityRequired, lKYCParameters.getString("isNationalityRequired"));
					sharedPreferences.put(Constant.isProof1CopyRequired, lKYCParameters.getString("isProof1CopyRequired"));
					sharedPreferences.put(Constant.isProof1DoublePaged, lKYCParameters.getString("isProof1DoublePaged"));
					sharedPreferences.put(Constant.isProof2CopyRequired, lKYCParameters.getString("isProof2CopyRequired"));
					sharedPreferences.put(Constant.isProof2DoublePaged, lKYCParameters.getString("isProof2DoublePaged"));
					sharedPreferences.put(Constant.isProof3CopyRequired, lKYCParameters.getString("isProof3CopyRequired"));
					sharedPreferences.put(Constant.isProof3DoublePaged, lKYCParameters.getString("isProof3DoublePaged"));
					sharedPreferences.put(Constant.isProof1ExpiryRequired, lKYCParameters.getString("isProof1ExpiryRequired"));
					sharedPreferences.put(Constant.isProof2ExpiryRequired, lKYCParameters.getString("isProof2ExpiryRequired"));
					sharedPreferences.put(Constant.isProof3ExpiryRequired, lKYCParameters.getString("isProof3ExpiryRequired"));
					sharedPreferences.put(Constant.Translation, lKYCParameters.getString("Translations"));
					sharedPreferences.put(Constant.LastNameKYC, lKYCParameters.getString("LastName"));
					sharedPreferences.put(Constant.Nationality, lKYCParameters.getString("Nationality"));


					sharedPreferences.put(Constant.FIRSTREGISTER, "true");
					// Done last, so navigation happens only after all profile and KYC keys have
					// been saved.
					askForFingureprint(IsWalletAvailable);
				} else
				if (statuscode.equals(gs.SIGNOUTERRORCODE)
						|| statuscode.equals(gs.INACTIVECODE) || statuscode.equals(gs.ConsecutiveError)) {
					String statusdescription = status.getString("statusdescription");
					String Translations = status.getString("Translations");
					String message = uc.getStringOneIn(statusdescription, Translations, lang);
					ShowErrorDialog.ShowErrorDialogLogOut(message, context);
				} else {
					// Any other code shows a normal error dialog; the inner try falls back to the
					// generic message if the description or translations are missing.
					try {
						String statusdescription = status.getString("statusdescription");
						String Translations = status.getString("Translations");
						String message = uc.getStringOneIn(statusdescription, Translations, lang);
						ShowErrorDialog.ShowErrorDialog(message, context);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}
	}

	/**
	 * Re-sends the registration data to "Register" so that a new code is delivered; selectAction
	 * builds its JSON.
	 */
	public class RegisterService extends AsyncTask<String, Integer, String> {
		JSONObject lObject;
		Dialog LDialog;

		public RegisterService(JSONObject object) {
			lObject = object;
		}

		@Override
		protected void onPreExecute() {
			LDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... aurl) {
			String res = uc.getOneInServices("Register", lObject, context);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {

			uc.hideDialog(LDialog);
			try {
				JSONObject response = new JSONObject(result);
				JSONObject status = response.getJSONObject("status");
				String statuscode = status.getString("statuscode");
				// Both "0" and "2050" count as success. The countdown restarts at 59 seconds,
				// which reverseTimer's extra second turns into a 60,000 ms run.
				if (statuscode.equals("0") || statuscode.equals("2050")) {
					JSONObject lResponse = response.getJSONObject("response");
					reverseTimer(59, resendcode);
					sharedPreferences.put(Constant.UserID, lResponse.getString("userid"));
					sharedPreferences.put(Constant.ProfileID, lResponse.getString("profileid"));
					sharedPreferences.put(Constant.AppUserID, lResponse.getString("appuserid"));
					sharedPreferences.put(Constant.FullName, lResponse.getString("fullname"));
					sharedPreferences.put(Constant.Mobile, lResponse.getString("mobile"));
					sharedPreferences.put(Constant.Email, lResponse.getString("email"));
					sharedPreferences.put(Constant.CountryCode, lResponse.getString("countrycode"));
					sharedPreferences.put(Constant.Status, lResponse.getString("status"));
					sharedPreferences.put(Constant.IsEmailVerified, lResponse.getString("isemailverified"));
					sharedPreferences.put(Constant.IsMobileVerified, lResponse.getString("ismobileverified"));
					sharedPreferences.put(Constant.WalletPassword, sharedPreferences.getString(Constant.WalletPassword));
					sharedPreferences.put(Constant.Register, "True");
				} else {
					try {
						String statusdescription = status.getString("statusdescription");
						String Translations = status.getString("Translations");
						// Unlike the verify path, this shows the raw statusdescription without
						// passing it through the translations.
						ShowErrorDialog.ShowErrorDialog(statusdescription, context);
					}catch (Exception e)
					{
						e.printStackTrace();
						ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	/**
	 * Offers three items by index: 0 asks for the code by SMS, 1 by voice call, and 2 cancels. The
	 * two requests differ only in "otptype"; the name and birth-date fields are sent empty.
	 */
	private void selectAction() {
		try {
			final CharSequence lSeq[] = new CharSequence[]{
					getResources().getString(R.string.sendsms),
					getResources().getString(R.string.receivecall),
					getResources().getString(R.string.vrCancel)
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setItems(lSeq, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						//SMS OTP Method
						try {
							JSONObject object = new JSONObject();
							object.put("mobileno", mob);
							object.put("email", email);
							object.put("password", password);
							object.put("firstname", "");
							object.put("lastname", "");
							object.put("fullname", "");
							object.put("countrycode", CountryCode);
							object.put("dateofbirth", "");
							object.put("otptype", "sms");
							object.put("mobilecountrycode", ccode);
							object.put("locale",lang);
							RegisterService registerService = new RegisterService(object);
							registerService.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (item == 1) {
						//Voice Call Method
						try {
							JSONObject object = new JSONObject();
							object.put("mobileno", mob);
							object.put("email", email);
							object.put("password", password);
							object.put("firstname", "");
							object.put("lastname", "");
							object.put("fullname", "");
							object.put("countrycode", CountryCode);
							object.put("dateofbirth", "");
							object.put("otptype", "call");
							object.put("mobilecountrycode", ccode);
							object.put("locale",lang);
							RegisterService registerService = new RegisterService(object);
							registerService.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (item == 2) {
						dialog.dismiss();
					}
					// Runs after whichever item was chosen, so the chooser always closes.
					dialog.dismiss();
				}
			});

			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The comparison ignores case, so "True" or "true" opens KYCActivity with an empty "back"
	 * extra, and any other value opens ProfileActivity. Finishing afterwards keeps back from
	 * returning here. IsWalletAvailable must not be null.
	 */
	public void init(String IsWalletAvailable) {
		if(IsWalletAvailable.equalsIgnoreCase("true")) {
			Intent I = new Intent(this, KYCActivity.class);
			I.putExtra("back", "");
			startActivity(I);
		}else {
			startActivity(new Intent(this, ProfileActivity.class));
		}
		finish();
	}

	/**
	 * Runs for Seconds*1000+1000 ms and ticks every 1000 ms. Each tick turns the remaining time
	 * into mm:ss and keeps the button disabled; for example, 45,900 ms gives 45 s, so minutes 0
	 * and seconds 45 show "00:45". onFinish restores the resend label and enables the button. The
	 * new timer is stored in the field so that onDestroy cancels the latest one.
	 */
	public void reverseTimer(int Seconds,final Button tv){

		timer = new CountDownTimer(Seconds*1000+1000, 1000) {

			public void onTick(long millisUntilFinished) {
				int seconds = (int) (millisUntilFinished / 1000);
				int minutes = seconds / 60;
				seconds = seconds % 60;
				tv.setText(String.format("%02d", minutes)
						+ ":" + String.format("%02d", seconds));
				tv.setEnabled(false);

			}

			public void onFinish() {
				tv.setText(getResources().getString(R.string.ResendCode));
				tv.setEnabled(true);
			}
		}.start();
	}
}
