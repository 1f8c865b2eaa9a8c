/*
 * Runs a merchant QR payment: the scanned QR JSON, its type and the currency arrive as intent
 * extras, the user confirms or enters an amount, and a chain of background tasks turns that into a
 * payment. onCreate loads user data from secure preferences, then setData shows the merchant and,
 * for an active user, loads wallet accounts into the shared accounts list. Tapping Next validates
 * the amount and requests a track id. That reply feeds setDataPlans, which sends a VerifyOrder
 * request; on success a confirmation dialog's Submit hands a filled ServicePaymentEntity to a
 * fingerprint, wallet-password or login screen. A second path, PayDialog, encrypts a typed wallet
 * password and posts the payment directly, and setPayQRData turns that reply into an HTML receipt,
 * with trackId set by the track-id step before either path builds its request.
 */
package com.lordavio.qrscanner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.model.FinalTelecomEntity;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.WalletAccountEntity;
import com.lordavio.payment_receipt.FingerPrintActivity;
import com.lordavio.payment_receipt.ReceiptActivity;
import com.lordavio.payment_receipt.WalletPasswordActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyLog;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every server exchange runs in an inner AsyncTask whose onPostExecute runs on the UI thread, so
 * each reply handler can touch views and fields directly.
 */
public class PayQRActivity extends Activity implements OnClickListener {
	UtilityClass utilityClass;
	Context context;
	/**
	 * Shared by every inner task: each onPreExecute replaces it with a new loading dialog, and the
	 * matching onPostExecute hides whichever one it holds at that moment.
	 */
	Dialog loadingDialog;
	GlobalState globalState;

	EditText edtPass;

	TextView amount, merchant;
	LinearLayout next;

	/**
	 * result collects the receipt HTML and is only ever appended to; status starts as "False" and
	 * becomes "True" once a PayQR reply succeeds, and both go to the receipt screen. trackId is
	 * filled by setDataPlans and read by both payment paths.
	 */
	String QRContent, QRType, mobile, email, userid, trackId, result = "", status = "False", merchantName, encryptedData, support,
			currency, merchantId;
	String availableBal;
	String accntNo;
	String lang;
	SecurePreferences sharedPreferences;

	/**
	 * Filled by Pay and passed whole to the next authentication screen; setPayQRData later copies
	 * its ServiceCode into the receipt entity.
	 */
	ServicePaymentEntity servicePayment = new ServicePaymentEntity();

	/**
	 * Filled by GetWalletAccountService in the order the server returns; only the first entry is
	 * read, as the wallet or payment code in later requests.
	 */
	ArrayList<WalletAccountEntity> accounts = new ArrayList<WalletAccountEntity>();

	/**
	 * Colours written into the receipt HTML by setPayQRData.
	 */
	String greycc = "#696969";
	String bluecc = "#0999B6";
	String bluecctrackid = "#0aaac7";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payqr_activity);
		context = this;
		utilityClass = new UtilityClass();
		globalState = GlobalState.GetGlobalState();
		// The lower-cased language code is passed to getStringOneIn to pick a localized status
		// message, and confirmationDialogue1 compares it with "ar".
		lang = getResources().getConfiguration().locale.getLanguage().toLowerCase();
		QRContent = getIntent().getStringExtra("QRContent");
		QRType = getIntent().getStringExtra("QRType");
		currency = getIntent().getStringExtra("AmountCurrency");
		// The store is opened with the name and keys held in GlobalState; every preference read in
		// this class and the balance write in GetWalletAccountService go through it.
		sharedPreferences = new SecurePreferences(context, globalState.PREF_NAME, globalState.SHAREDKEY, globalState.KEYSEC);
		mobile = sharedPreferences.getString(Constant.Mobile);
		email = sharedPreferences.getString(Constant.Email);
		userid = sharedPreferences.getString(Constant.UserID);
		support = sharedPreferences.getString("support");
		// setData must run after QRContent, QRType and the preference values are loaded, since it
		// parses the first and reads the others.
		setData();
	}

	/**
	 * Takes a View so it can serve as a click handler; with CLEAR_TOP, if MainActivity is already
	 * in the task, the activities above it, this one included, are closed instead of a new copy
	 * being stacked.
	 */
	public void Home(View view) {
		Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	void setData() {
		try {
			amount = (TextView) findViewById(R.id.amount);
			merchant = (TextView) findViewById(R.id.merchant);
			LinearLayout nxt = (LinearLayout) findViewById(R.id.layoutNext);
			nxt.setOnClickListener(this);
			// QRContent must be a JSON object with "name" and "merchantuserid". If it is not, an
			// error is shown and Next is disabled.
			JSONObject jobj = new JSONObject(QRContent);
			merchantName = jobj.getString("name");
			merchantId = jobj.getString("merchantuserid");
			// The label is the localized prefix followed by the merchant name taken from the QR.
			merchant.setText(getResources().getText(R.string.youarepayingto) + " " + merchantName);

			// A "Payment" QR lets the user type the amount; an "AmountPayment" QR fixes it from
			// the "amount" extra and disables editing. Any other type leaves the field as laid
			// out, and a null QRType throws here into the outer catch, which disables Next.
			if (QRType.equalsIgnoreCase("Payment"))
				amount.setEnabled(true);
			else if (QRType.equalsIgnoreCase("AmountPayment")) {
				amount.setEnabled(false);
				String amt = getIntent().getStringExtra("amount");
				amount.setText(amt);
			}

			// Accounts are fetched only for an active user; an error while building this request
			// is only printed and does not disable Next.
			try {
				String active = sharedPreferences.getString(Constant.Active);
				if (active.equalsIgnoreCase("true")) {
					String userID = sharedPreferences.getString(Constant.UserID);
					String mobile = sharedPreferences.getString(Constant.Mobile);
					String email = sharedPreferences.getString(Constant.Email);
					JSONObject input = new JSONObject();
					input.put("userid", userID);
					input.put("mobile", mobile);
					// The request carries only userid and mobile. The reply fills accounts later
					// on the UI thread; until it arrives accounts is empty and setDataPlans falls
					// back to a fixed payment code.
					GetWalletAccountService getVersionCodeTask = new GetWalletAccountService(input);
					getVersionCodeTask.execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			findViewById(R.id.layoutNext).setEnabled(false);
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layoutNext:
			// Amount checks run in order: empty text, the literal "0", unparsable text, a parsed
			// value of zero, and more than three digits after the point. For example "0.00" passes
			// the literal check but parses to 0.0 and is rejected, while "12.5" parses, has one
			// fractional digit and goes on.
			if (amount.getText().toString().length() <= 0) {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.PleaseentervalidAmount, context);
				return;
			} else if (amount.getText().toString().equalsIgnoreCase("0")) {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.PleaseentervalidAmount, context);
				return;
			}
			String s;
			try {
				// s is Double's own rendering, not the typed text, so trailing zeros are dropped
				// before the digit count: "1.2500" becomes "1.25" and passes, while "1.2345" keeps
				// four digits and is rejected.
				s = ((Double) Double.parseDouble(amount.getText().toString())).toString();
			} catch (NumberFormatException e) {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.PleaseentervalidAmount, context);
				return;
			}
			if (Double.parseDouble(s) == 0) {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.PleaseentervalidAmount, context);
				return;
			}
			// Whole numbers still get a point from Double.toString, e.g. "12" becomes "12.0", so
			// amt1[1] is "0" and passes the length check.
			String amt1[] = s.split("\\.");
			if (amt1.length >= 2) {
				// amt1[0] => before decimal
				// amt1[1] => after decimal;
				int beforedecimal = amt1[0].length();
				int afterdecimal = amt1[1].length();
				if (amt1[1].length() > 3) {
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.PleaseentervalidAmount, context);
					return;
				}
			}
			// The track-id request wraps its fields in an "input" object and sends the amount
			// exactly as typed, not the normalized s; address, category and channel are sent
			// empty.
			try {
				String countryCode = sharedPreferences.getString(Constant.CCountryTwoLetterCode);
				JSONObject temp1 = new JSONObject();
				temp1.put("Totalamount", amount.getText().toString());
				temp1.put("addressid", "");
				temp1.put("mobile", mobile);
				temp1.put("categoryID", "");
				temp1.put("countrycode", countryCode);
				temp1.put("paymentchannelcode", "");
				temp1.put("userid", userid);
				temp1.put("paymentamount", amount.getText().toString());
				temp1.put("currencycode", currency);
				JSONObject input = new JSONObject();
				input.put("input", temp1);
				GetTrackId getTrackIdTask = new GetTrackId(input);
				getTrackIdTask.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Handles the PayQR reply from PayQRService. Statuscode "0" builds receipt HTML from
	 * merchantDetails and transactionDetails, sets status to "True" and opens the receipt. The
	 * sign-out, inactive and consecutive-error codes show a dialog that logs the user out, any
	 * other code shows the localized description, and JSON errors show a generic problem dialog.
	 */
	void setPayQRData(String res) {
		try {
			JSONObject obj = new JSONObject(res);
			JSONObject jObjStatus = obj.getJSONObject("status");

			String code = jObjStatus.getString("statuscode");
			if (code.equals("0")) {
				JSONObject jResponse = obj.getJSONObject("response");
				JSONObject merchantDetails = jResponse.getJSONObject("merchantDetails");
				JSONObject transactionDetails = jResponse.getJSONObject("transactionDetails");
				// Each receipt line is HTML font markup ending in a newline; the track id shown is
				// the one from the earlier track-id step, not from this reply.
				result += "<big><b><font color='" + greycc + "'>" + merchantDetails.getString("Name") + "</font></b></big>\n";
				result += "<font color='" + greycc + "'>" + getString(R.string.trackIdR) + "</font><font color='" + bluecctrackid + "'>"
						+ trackId + "</font>\n";
				result += "<font color='" + greycc + "'>" + getString(R.string.ordernoR) + "</font> <font color='" + bluecc + "'>"
						+ merchantDetails.getString("Orderreference") + "</font>\n";
				result += "<font color='" + greycc + "'>" + getString(R.string.paymentStatusR) + "</font> <font color='" + bluecc + "'>"
						+ getString(R.string.captured) + "</font>\n";

				status = "True";

				// Both success flags are set, and mobile and amount come from transactionDetails;
				// servicecode is copied from servicePayment, which Pay sets to "PayQR".
				FinalTelecomEntity entity = new FinalTelecomEntity();
				entity.TransactionStatus = true;
				entity.PaymentStatus = true;
				entity.mobileno = transactionDetails.getString("Mobile");
				entity.amount = transactionDetails.getString("Amount");
				entity.servicename = merchantDetails.getString("Name");
				entity.servicecode = servicePayment.ServiceCode;
				MyLog.i("RECEIPT", result);
				ShowReceipt(result, entity);

			} else if (code.equals(globalState.SIGNOUTERRORCODE) || code.equals(globalState.INACTIVECODE)
					|| code.equals(globalState.ConsecutiveError)) {
				String statusDesc = jObjStatus.getString("statusdescription");
				String Translations = jObjStatus.getString("Translations");
				ShowErrorDialog.ShowErrorDialogLogOut(utilityClass.getStringOneIn(statusDesc, Translations, lang), context);
			} else {
				String statusDesc = jObjStatus.getString("statusdescription");
				String Translations = jObjStatus.getString("Translations");
				ShowErrorDialog.ShowErrorDialog(utilityClass.getStringOneIn(statusDesc, Translations, lang), context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}

	}

	/**
	 * Passes the receipt HTML, the status flag and the entity to ReceiptActivity, then finishes so
	 * Back does not return to this payment screen.
	 */
	void ShowReceipt(String result, FinalTelecomEntity entity) {
		Intent intent = new Intent(context, ReceiptActivity.class);
		intent.putExtra("Result", result);
		intent.putExtra("Status", status);
		intent.putExtra("Object", entity);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports the app as inactive to the Facebook app-events logger each time this screen
		// pauses.
		AppEventsLogger.deactivateApp(this);
	}

	/**
	 * Handles the JSON body of the track-id reply. On code "0" with a response it stores TrackID
	 * in the trackId field and starts VerifyOrder with the amount, the merchant id as service code
	 * and a wallet payment code. A null response or any non-zero code ends the flow with no
	 * message, and parse errors show a generic error.
	 */
	void setDataPlans(String res) {
		try {
			JSONObject obj = new JSONObject(res);
			JSONObject jObjStatus = obj.getJSONObject("status");

			String code = jObjStatus.getString("statuscode");
			if (code.equals("0")) {
				if (obj.isNull("response"))
					return;

				JSONObject jObjResponse = obj.getJSONObject("response");
				trackId = jObjResponse.getString("TrackID");
				JSONObject temp = new JSONObject();
				temp.put("amount", amount.getText().toString());
				temp.put("transactionamount", amount.getText().toString());
				temp.put("servicecode", merchantId);
				// The payment code is the first wallet account's code, or a fixed wallet code when
				// no accounts have loaded.
				if (accounts.size() > 0)
					temp.put("paymentcode", accounts.get(0).walletCode);
				else {
					temp.put("paymentcode", "Warba-W");
				}
				String mobile = sharedPreferences.getString(Constant.Mobile);
				String userID = sharedPreferences.getString(Constant.UserID);
				String countryTwoCode = sharedPreferences.getString(Constant.CCountryTwoLetterCode);
				temp.put("trackid", trackId);
				temp.put("orderid", "");
				temp.put("countrycode", countryTwoCode);
				temp.put("currency", currency);
				temp.put("transcurrency", currency);
				temp.put("userid", userID);
				temp.put("mobilenumber", mobile);
				temp.put("addressid", "");
				// trackId, merchantName and the amount text are captured now, so the confirmation
				// dialog shows the values this request was made with.
				VerifyCreditTransactionDetails userDetails = new VerifyCreditTransactionDetails(temp, trackId, merchantName,
						amount.getText().toString());
				userDetails.execute();
			}

		} catch (Exception e) {
			e.printStackTrace();
			com.lordavio.utility.ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
		}
	}

	/**
	 * Builds the direct payment request for the PayDialog path: user and amount fields, trackId
	 * from the track-id step, the already encrypted password, and the QR content parsed again so
	 * it is sent as a nested JSON object, not a string. walletcode is added only when an account
	 * has loaded; any exception, including QRContent that is not JSON, is printed and nothing is
	 * sent.
	 */
	void processQrPayment(String password) {
		try {
			JSONObject temp = new JSONObject();
			temp.put("mobileno", mobile);
			temp.put("amount", amount.getText().toString());
			temp.put("currency", currency);
			temp.put("email", email);
			temp.put("transCurrency", currency);
			temp.put("transactionamount", amount.getText().toString());
			temp.put("userid", userid);
			temp.put("trackid", trackId);
			temp.put("username", mobile);
			if (accounts.size() > 0)
				temp.put("walletcode", accounts.get(0).walletCode);
			temp.put("walletpassword", password);
			JSONObject qr=new JSONObject(QRContent) ;
			temp.put("QR",qr );
			
			FinalTelecomEntity entity = new FinalTelecomEntity();
			entity.servicecode = "PayQR";
			entity.info1 = temp.toString();
			PayQRService service = new PayQRService(temp);
			service.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a four-line summary: reference (taken from the trackId field), the service name s,
	 * and pamount with the currency as both service and payment amount.
	 */
	private void confirmationDialogue1(String verifiedTrackId, String s, String pamount) {
		final Dialog dialog1 = new Dialog(context);
		dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1.setContentView(R.layout.summerydialogue1);
		dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog1.getWindow().setGravity(Gravity.CENTER);
		// Back and outside taps are ignored, so the user must choose Cancel or Submit.
		dialog1.setCancelable(false);
		String message = "";
		if (lang.toLowerCase().equals("ar")) {
			message += utilityClass.GetString(R.string.srefNo, context) + ": " + trackId + "\n";

			message += utilityClass.GetString(R.string.sservice, context) + ": " + s + "\n";

			message += utilityClass.GetString(R.string.ServiceAmount, context) + ": " + pamount + " " + currency + " \n";
			message += utilityClass.GetString(R.string.PaymentAmount, context) + ": " + pamount + " " + currency + " \n";
		} else {
			message += utilityClass.GetString(R.string.srefNo, context) + ": " + trackId + "\n";

			message += utilityClass.GetString(R.string.sservice, context) + ": " + s + "\n";

			message += utilityClass.GetString(R.string.ServiceAmount, context) + ": " + pamount + " " + currency + " \n";
			message += utilityClass.GetString(R.string.PaymentAmount, context) + ": " + pamount + " " + currency + " \n";
		}

		TextView text = (TextView) dialog1.findViewById(R.id.text);
		text.setText(message);

		Button dialogButton = (Button) dialog1.findViewById(R.id.scancel);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1.cancel();
				// Besides closing the dialog, this runs the activity's onPause, which deactivates
				// app-event logging while the screen stays shown.
				PayQRActivity.this.onPause();

			}
		});

		Button dialogSubmit = (Button) dialog1.findViewById(R.id.sSubmit);
		dialogSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Pay reports its own errors; the dialog is closed afterwards whether Pay
					// succeeded or not.
					PayQRActivity.this.Pay();
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog1.cancel();
			}
		});
		dialog1.show();
	}

	/**
	 * Fills servicePayment with the track id, amounts, country and currency, and stores the full
	 * PayQR request JSON as info2, using the wallet password held in preferences. An active user
	 * then goes to fingerprint authentication if it is enabled, otherwise to wallet password
	 * entry; an inactive user goes to login with ReturnBackOnSamePage. This screen is not
	 * finished, so it stays below the opened one.
	 */
	private void Pay() {
		try {
			servicePayment.ServiceCode = "PayQR";
			servicePayment.TrackID = trackId;
			servicePayment.MobileNumber = mobile;
			servicePayment.Amount = amount.getText().toString();
			servicePayment.paymentamount = amount.getText().toString();
			servicePayment.serviceamount = amount.getText().toString();
			servicePayment.country = sharedPreferences.getString(Constant.CCountryTwoLetterCode);
			servicePayment.servicecurrencyCode = currency;
			servicePayment.paymentcurrencycode = currency;

			try {
				JSONObject temp = new JSONObject();
				temp.put("mobileno", mobile);
				temp.put("amount", amount.getText().toString());
				temp.put("currency", currency);
				temp.put("email", email);
				temp.put("transCurrency", currency);
				temp.put("transactionamount", amount.getText().toString());
				temp.put("userid", userid);
				temp.put("trackid", trackId);
				temp.put("username", mobile);
				if (accounts.size() > 0)
					temp.put("walletcode", accounts.get(0).walletCode);
				// Unlike processQrPayment, the password here is the one held in preferences, not
				// one typed into PayDialog.
				temp.put("walletpassword", sharedPreferences.getString(Constant.WalletPassword));
				JSONObject qr = new JSONObject(QRContent);
				temp.put("QR", qr);

				servicePayment.info2 = temp.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			String active = sharedPreferences.getString(Constant.Active);

			if (active.equalsIgnoreCase("true")) {
				String fingerprintAuth = sharedPreferences.getString(Constant.FingureprintAuthentication);
				if (fingerprintAuth.equalsIgnoreCase("true")) {
					Intent intent = new Intent(context, FingerPrintActivity.class);
					intent.putExtra("ServicePaymentDetails", servicePayment);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context, WalletPasswordActivity.class);
					intent.putExtra("ServicePaymentDetails", servicePayment);
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("ReturnBackOnSamePage", true);
				startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
			com.lordavio.utility.ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
		}
	}

	/**
	 * Shows the stored mobile as the account and the wallet balance cached in preferences by
	 * GetWalletAccountService, then asks for the wallet password. An empty password only shows a
	 * toast; otherwise the password is encrypted and passed to processQrPayment.
	 */
	public void PayDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.enter_password_popup);
		edtPass = (EditText) dialog.findViewById(R.id.password);

		TextView text = (TextView) dialog.findViewById(R.id.text);
		accntNo = sharedPreferences.getString(Constant.Mobile);
		availableBal = sharedPreferences.getString(Constant.WBALANCE);

		text.setText(getResources().getString(R.string.walletMsg1) + " " + accntNo + ". \n"
				+ getResources().getString(R.string.walletMsg2) + " " + availableBal + " " + currency);
		edtPass.setHint(getResources().getString(R.string.walletHintText));
		dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (edtPass.getText().toString().isEmpty()) {
					Toast.makeText(PayQRActivity.this, getResources().getString(R.string.ERRFillProperDetials), Toast.LENGTH_LONG)
							.show();
				}

				else {
					try {
						String pwd = edtPass.getText().toString();
						String encyptpassword = utilityClass.encryptPWD(pwd);
						processQrPayment(encyptpassword);
					} catch (Exception e) {
						// Only encryption or reading the field can throw here, since
						// processQrPayment catches its own errors; the field is cleared and the
						// activity finishes.
						e.printStackTrace();
						edtPass.setText("");
						finish();
					}

				}
			}
		});
		dialog.show();
	}

	/**
	 * Sends the VerifyOrder request through the merchant services call off the UI thread. Code "0"
	 * opens the confirmation dialog with the values captured at construction, "8000" opens login
	 * with ReturnBackOnSamePage, and other codes show the localized description, falling back to
	 * the raw description if localizing throws.
	 */
	public class VerifyCreditTransactionDetails extends AsyncTask<String, Integer, String> {
		JSONObject temp;
		/**
		 * These fields shadow the activity's trackId, merchantName and amount inside this task;
		 * amount here is the amount text, not the TextView.
		 */
		String trackId, merchantName, amount;

		public VerifyCreditTransactionDetails(JSONObject temp, String trackId, String merchentName, String amount) {
			this.temp = temp;
			this.trackId = trackId;
			this.merchantName = merchentName;
			this.amount = amount;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = utilityClass.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String args = utilityClass.getOneInMerchantServices("VerifyOrder", temp, context);
			return args;
		}

		@Override
		protected void onPostExecute(String result) {
			if (globalState.LOG) {
				Log.i("RESPONSESSSSS", result);
			}
			utilityClass.hideDialog(loadingDialog);
			try {

				JSONObject obj = new JSONObject(result);
				JSONObject jObjStatus = obj.getJSONObject("status");
				String code = jObjStatus.getString("statuscode");

				if (code.equals("0")) {

					confirmationDialogue1(trackId, merchantName, amount);

				} else {
					try {

						if (code.equals("8000")) {
							Intent intent = new Intent(context, LoginActivity.class);
							intent.putExtra("ReturnBackOnSamePage", true);
							startActivity(intent);
						} else {
							String statusDesc = jObjStatus.getString("statusdescription");
							String Translations = jObjStatus.getString("Translations");
							com.lordavio.utility.ShowErrorDialog.ShowErrorDialog(utilityClass.getStringOneIn(statusDesc, Translations, lang), context);
						}

					} catch (Exception e) {
						com.lordavio.utility.ShowErrorDialog.ShowErrorDialog(jObjStatus.getString("statusdescription"), context);
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				com.lordavio.utility.ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
			}
		}
	}

	/**
	 * Loads the user's wallet accounts, decrypting account number and balance, and appends one
	 * WalletAccountEntity per entry to accounts. The balance of the wallet whose code matches the
	 * fixed wallet code is also saved under WBALANCE for PayDialog. A null or empty list ends
	 * quietly, and error codes follow the same logout and message rules as setPayQRData.
	 */
	public class GetWalletAccountService extends AsyncTask<String, Integer, String> {
		JSONObject obj;

		public GetWalletAccountService(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = utilityClass.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String args = utilityClass.getOneInServices("GetWalletAccounts", obj, context);
			return args;
		}

		@Override
		protected void onPostExecute(String result) {
			if (globalState.LOG) {
				Log.i("RESPONSESSSSS", result);
			}
			utilityClass.hideDialog(loadingDialog);

			try {

				JSONObject obj = new JSONObject(result);
				JSONObject jObjStatus = obj.getJSONObject("status");
				String code = jObjStatus.getString("statuscode");

				if (code.equals("0")) {

					JSONObject jObjResponse = obj.getJSONObject("response");
					if (jObjResponse.isNull("walletaccounts"))
						return;

					JSONArray jArray = jObjResponse.getJSONArray("walletaccounts");
					if (jArray.length() <= 0)
						return;

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObj = jArray.getJSONObject(i);
						WalletAccountEntity entity = new WalletAccountEntity();
						entity.userid = jObj.getString("userid");
						entity.accountnumber = utilityClass.decryptAccnt(jObj.getString("accountnumber"));
						entity.walletID = jObj.getString("walletID");
						entity.walletType = jObj.getString("walletType");
						entity.walletTypeID = jObj.getString("walletTypeID");
						entity.walletTypeCountryID = jObj.getString("walletTypeCountryID");
						// Every account gets the country code "kw", whatever the reply holds.
						entity.countrycode = "kw";
						entity.walletName = jObj.getString("walletName");
						entity.walletCode = jObj.getString("walletCode");
						entity.balance = utilityClass.decryptAccnt(jObj.getString("balance"));
						entity.currency = jObj.getString("currency");
						if (entity.walletCode.equalsIgnoreCase("Warba-W")) {
							sharedPreferences.put(Constant.WBALANCE, entity.balance);
						}
						// Entries are appended without clearing, so accounts.get(0) is the first
						// wallet returned by the load started in setData.
						accounts.add(entity);
					}
				} else if (code.equals(globalState.SIGNOUTERRORCODE) || code.equals(globalState.INACTIVECODE)
						|| code.equals(globalState.ConsecutiveError)) {
					String statusDesc = jObjStatus.getString("statusdescription");
					String Translations = jObjStatus.getString("Translations");
					ShowErrorDialog.ShowErrorDialogLogOut(utilityClass.getStringOneIn(statusDesc, Translations, lang), context);
				} else {
					String statusDesc = jObjStatus.getString("statusdescription");
					String Translations = jObjStatus.getString("Translations");
					ShowErrorDialog.ShowErrorDialog(utilityClass.getStringOneIn(statusDesc, Translations, lang), context);
				}

			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	/**
	 * Posts the track-id request as a JSON string through getServices, unlike the other tasks,
	 * which pass the JSON object to getOneInServices or its merchant variant.
	 */
	public class GetTrackId extends AsyncTask<String, Integer, String> {
		JSONObject obj;

		public GetTrackId(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = utilityClass.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String args = utilityClass.getServices("GetTrackID", obj.toString(), context);
			return args;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("RESPONSESSSSSs", result);
			utilityClass.hideDialog(loadingDialog);
			// The track-id service replies as "OK:::<json>". Any reply not starting with "OK"
			// shows an error, and the JSON part goes on to setDataPlans.
			if (result.startsWith("OK")) {
				// response is "OK:::<json>"
				String response[] = result.split(":::");
				// For example "OK:::{...}" splits into "OK" and the JSON text, and only the second
				// part is parsed.
				setDataPlans(response[1]);
			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	/**
	 * Sends the request built by processQrPayment and hands the raw reply to setPayQRData once the
	 * loading dialog is hidden.
	 */
	public class PayQRService extends AsyncTask<String, Integer, String> {
		JSONObject obj;

		public PayQRService(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = utilityClass.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String args = utilityClass.getOneInServices("PayQR", obj, context);
			return args;
		}

		@Override
		protected void onPostExecute(String result) {
			if (globalState.LOG) {
				Log.i("RESPONSESSSSS", result);
			}
			utilityClass.hideDialog(loadingDialog);
			setPayQRData(result);
		}
	}

}
