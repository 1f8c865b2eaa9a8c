/*
 * Middle step of a password reset. The user enters the one-time code sent to their number, and can
 * ask for a new code by SMS or call once a countdown has run out. onCreate reads the username
 * extra and the stored dial code, starts a 60-second countdown on the resend button and wires the
 * clicks. Submitting a code runs ActivationService against "ForgotPasswordActivation"; on status
 * "0" it opens ForgotNewPass with the username and the typed code, then closes this screen. Resend
 * goes through selectAction to ForgotPasswordService, which restarts the countdown on success.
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
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import org.json.JSONObject;

public class ForgotPassOtp extends Activity implements View.OnClickListener {
	SecurePreferences sharedPreferences;
	Context context;
	UtilityClass uc;
	String UUID;
	ImageView back;
	GlobalState gs;
	Button timerrr, resendcode;
	TextView actcode;
	/**
	 * username is the bare number passed by ForgotPasswordActivity, and cc is prepended in every
	 * request. ac keeps the last submitted code so the success handler can forward it.
	 */
	String username, lang, ac, cc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activationcodeactivity);
		gs = GlobalState.GetGlobalState();
		uc = new UtilityClass();
		context = ForgotPassOtp.this;
		sharedPreferences = new SecurePreferences(context,
				gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		lang = getResources().getConfiguration().locale.getLanguage();
		username = getIntent().getStringExtra("username");
		UUID = sharedPreferences.getString(Constant.UUID);
		cc = sharedPreferences
				.getString(Constant.CCountryISDCode);
		try {
			actcode = (TextView) findViewById(R.id.actcode);
			findViewById(R.id.btnActivate).setOnClickListener(this);
			findViewById(R.id.resendcode).setOnClickListener(this);
			findViewById(R.id.changenumber).setOnClickListener(this);
			findViewById(R.id.back).setOnClickListener(this);
			TextView textView = (TextView) findViewById(R.id.changenumber);
			resendcode = (Button) findViewById(R.id.resendcode);
			// Resend stays disabled for the first minute; the timer's onFinish re-enables it.
			reverseTimer(60, resendcode);
			SpannableString content = new SpannableString(getResources()
					.getString(R.string.ChangeNumber));
			// The whole label is underlined so it reads as a link. Tapping it only finishes this
			// screen, which returns to the number entry.
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
			textView.setText(content);
			textView.setOnClickListener(this);
			resendcode.setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Assigned only in onStart, so instance() returns null before the first onStart and afterwards
	 * the most recently started instance.
	 */
	private static ForgotPassOtp inst;

	public static ForgotPassOtp instance() {
		return inst;
	}

	@Override
	public void onStart() {
		super.onStart();
		inst = this;
	}

	/**
	 * Returns to MainActivity, clearing activities above it if it is already in the task, and
	 * finishes this screen.
	 */
	public void Home(View v) {
		Intent in = new Intent(context, MainActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(in);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changenumber:
			try {
				this.finish();
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
			}
			break;
		case R.id.back:
			onBackPressed();
			break;
		case R.id.resendcode:
			try {
				selectAction();
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
			}
			break;
		case R.id.btnActivate:
			try {
				ac = actcode.getText().toString();
				// Only emptiness is checked here; whether the code is right is decided by the
				// server reply.
				if (ac.isEmpty()) {
					ShowErrorDialog.ShowErrorDialog(
							ShowErrorDialog.FillProperDetail, context);
				} else {

					String deviceuuid = "";
					deviceuuid = sharedPreferences
							.getString("GCMID");
					String mobile = sharedPreferences
							.getString(Constant.Mobile);
					String Pass = sharedPreferences
							.getString(Constant.AppUserID);
					String UserId = sharedPreferences
							.getString(Constant.UserID);
					JSONObject obj = new JSONObject();
					// The request carries the full username (dial code plus number) and the typed
					// code.
					obj.put("username", cc + username);
					obj.put("OTP", ac);

					new ActivationService(obj).execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
			}

			break;
		}
	}

	/**
	 * Replaces the code field's text, so a holder of instance() can fill the code in.
	 */
	public void updateUI(String msg) {
		actcode.setText(msg);
	}

	// Shows an mm:ss countdown on the button and keeps it disabled until it ends
	public void reverseTimer(int Seconds, final Button tv) {
		// The duration gets one extra second so the first ticks show the full value. With 60 the
		// timer runs 61000 ms, and a tick at 60500 ms left gives 60 s, shown as "01:00".
		new CountDownTimer(Seconds * 1000 + 1000, 1000) {
			public void onTick(long millisUntilFinished) {
				// Integer division drops the fraction, so 5999 ms left shows as "00:05".
				int seconds = (int) (millisUntilFinished / 1000);
				int minutes = seconds / 60;
				seconds = seconds % 60;
				tv.setText(String.format("%02d", minutes) + ":"
						+ String.format("%02d", seconds));
				tv.setEnabled(false);
			}

			public void onFinish() {
				tv.setText(context.getResources()
						.getString(R.string.ResendCode));
				tv.setEnabled(true);
			}
		}.start();
	}

	/**
	 * Shows a progress dialog while "ForgotPasswordActivation" is called off the UI thread, then
	 * handles the reply on the UI thread.
	 */
	public class ActivationService extends AsyncTask<String, Integer, String> {
		JSONObject obj;
		Dialog LDialog;

		public ActivationService(JSONObject j) {
			obj = j;
		}

		@Override
		protected void onPreExecute() {
			LDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String responseServer = uc.getOneInAddressServices(
					"ForgotPasswordActivation", obj, context);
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
					// Forwards the bare username and the verified code; ForgotNewPass prefixes the
					// dial code again. finish() removes this screen so Back does not return to it.
					Intent in = new Intent(ForgotPassOtp.this, ForgotNewPass.class);
					in.putExtra("username", username);
					in.putExtra("otp", ac);
					startActivity(in);
					finish();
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

	/**
	 * Offers SMS, voice call or cancel. The first two send the same verification request and
	 * differ only in "otptype"; every choice dismisses the dialog.
	 */
	private void selectAction() {
		try {
			final CharSequence[] items = {
					getResources().getString(R.string.sendsms),
					getResources().getString(R.string.receivecall),
					getResources().getString(R.string.vrCancel) };

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// which is the item position: 0 is SMS, 1 is call, 2 is cancel.
					if (which == 0) {
						try {
							JSONObject obj = new JSONObject();
							obj.put("username", cc + username);
							obj.put("otptype", "sms");
							obj.put("mobilecountrycode", cc);
							obj.put("locale", lang);
							new ForgotPasswordService(obj).execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (which == 1) {
						try {
							JSONObject obj = new JSONObject();
							obj.put("username", cc + username);
							obj.put("otptype", "call");
							obj.put("mobilecountrycode", cc);
							obj.put("locale", lang);
							new ForgotPasswordService(obj).execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (which == 2) {
						dialog.dismiss();
					}
					dialog.dismiss();
				}
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the same verification request as the number-entry screen, to deliver a fresh code.
	 */
	public class ForgotPasswordService extends
			AsyncTask<String, Integer, String> {
		JSONObject obj;
		Dialog LDialog;

		public ForgotPasswordService(JSONObject j) {
			obj = j;
		}

		@Override
		protected void onPreExecute() {
			LDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String responseServer = uc.getOneInAddressServices(
					"ForgotPasswordVerification", obj, ForgotPassOtp.this);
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
					// Restarts the countdown with 59, which gives 60000 ms once the extra second
					// is added, one second less than the first countdown's 61000 ms.
					reverseTimer(59, resendcode);
					JSONObject data = jsonResponse.getJSONObject("response");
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
