/*
 * Prompts for the wallet password, then sends one of three server requests to pay for the
 * ServicePaymentEntity passed in the intent as ServicePaymentDetails. onCreate loads session
 * values from SecurePreferences and fills the prompt. onClick picks a request by ServiceCode and
 * starts one of three AsyncTasks; each shows a loading dialog, calls uc.getOneInServices off the
 * main thread and hands the JSON reply back on the main thread. Each reply is read from
 * status.statuscode, where "0" is success and other codes lead to a logout dialog or a translated
 * error dialog.
 */
package com.lordavio.payment_receipt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavio.activity.R;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.WalletAccountEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyLog;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;
import com.lordavio.wallet.OneInTabActivity;

import org.json.JSONObject;

public class WalletPasswordActivity extends Activity implements View.OnClickListener {
	SecurePreferences sharedPreferences;
	Context context;
	private static final String PAYMENT_CHANNEL_VISITS = "le2jbr";

	ServicePaymentEntity obj;
	WalletAccountEntity account;
	/**
	 * Session values copied from SecurePreferences in onCreate; accntNo, userId and email go into
	 * the debit request, and lang picks the error text language.
	 */
	String availableBal, accntNo, userId, email, support, wcurrency,
			UUID, lang;
	EditText edtPass;
	TextView tittle;
	UtilityClass uc;

	GlobalState gs;
	/**
	 * result collects the PayQR receipt text and status is sent to ReceiptActivity; status stays
	 * "False" unless a PayQR reply succeeds.
	 */
	String result = "", status = "False", greycc = "#696969",
			bluecc = "#0999B6", bluecctrackid = "#0aaac7";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_password_popup);
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		// May be null if the caller omitted the extra; setData and onClick then fail on their
		// first field access.
		obj = (ServicePaymentEntity) getIntent().getSerializableExtra(
				"ServicePaymentDetails");

		context = this;
		try {
			// All reads below share one try, so if any of them throws, setData is skipped and the
			// buttons never get listeners.
			sharedPreferences = new SecurePreferences(context, gs.PREF_NAME,
					gs.SHAREDKEY, gs.KEYSEC);
			availableBal = sharedPreferences.getString(Constant.WBALANCE);
			accntNo = sharedPreferences.getString(Constant.Mobile);
			userId = sharedPreferences.getString(Constant.UserID);
			email = sharedPreferences.getString(Constant.Email);
			support = sharedPreferences.getString("support");
			wcurrency = sharedPreferences.getString(Constant.WCURRENCY);
			UUID = sharedPreferences.getString(Constant.UUID);
			// Only the lowercased language code is kept, for example "ar", and getStringOneIn uses
			// it to pick a translated status text.
			lang = getResources().getConfiguration().locale.getLanguage();
			lang = lang.toLowerCase();
			setData();
		} catch (Exception e1) {
			e1.printStackTrace();
			uc.ShowErrorDialog(
					getResources().getString(R.string.ERRSomeProblemOccured),
					context);

		}

	}

	@SuppressWarnings("deprecation")
	void setData() {
		try {
			tittle = (TextView) findViewById(R.id.text);
			// The balance shown comes from the intent's obj.WalletBalance, not from availableBal
			// in preferences; with 50.00 and USD the text ends "50.00 USD".
			tittle.setText(getResources().getString(R.string.walletMsg1) + " "
					+ accntNo + ". \n"
					+ getResources().getString(R.string.walletMsg2) + " "
					+ obj.WalletBalance + " " + wcurrency);

			findViewById(R.id.cancel).setOnClickListener(this);
			edtPass = (EditText) findViewById(R.id.password);
			findViewById(R.id.ok).setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
			uc.ShowErrorDialog(
					getResources().getString(R.string.ERRSomeProblemOccured),
					context);

		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.cancel:
			finish();
			break;

		case R.id.ok:
			// An empty password only shows a toast, so no request is sent and the prompt stays
			// open.
			if (edtPass.getText().toString().isEmpty()) {
				Toast.makeText(this,
						getResources().getString(R.string.validpass),
						Toast.LENGTH_LONG).show();
			} else {

				// ServiceCode is compared case-insensitively, so "wallettransfer" also takes this
				// branch; codes matching neither name fall through to the debit request below.
				if (obj.ServiceCode.equalsIgnoreCase("WalletTransfer")) {
					try {
						// For transfers and QR payments the request body is prepared elsewhere and
						// carried as JSON text in info2; only the encrypted password is added
						// here, and a JSON parse failure shows an error dialog and sends nothing.
						JSONObject object = new JSONObject(obj.info2);
						object.put("walletpassword", uc.encryptPWD(edtPass
								.getText().toString()));
						TransferFunds payment = new TransferFunds(object);
						payment.execute();
					} catch (Exception e1) {
						e1.printStackTrace();
						ShowErrorDialog.ShowErrorDialog(
								ShowErrorDialog.SomeProblemOccured, context);
						return;
					}

				} else if (obj.ServiceCode.equalsIgnoreCase("PayQR")) {
					try {
						JSONObject object = new JSONObject(obj.info2);
						object.put("walletpassword", uc.encryptPWD(edtPass.getText().toString()));
						PayQRService queryService = new PayQRService(object);
						queryService.execute();
					} catch (Exception e1) {
						e1.printStackTrace();
						ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
						return;
					}
				}

				else {
					try {
						// Unlike the two branches above, the debit request is built here from the
						// session values and the payment entity; trackid and paymentref both carry
						// obj.TrackID.
						String OneTwo = sharedPreferences
								.getString(Constant.CCountryTwoLetterCode);
						JSONObject object = new JSONObject();
						object.put("userid", userId);
						object.put("mobile", accntNo);
						object.put("email", email);
						object.put("paymentservice", obj.ServiceCode);
						object.put("paymentref", obj.TrackID);
						object.put("amount", obj.paymentamount);
						object.put("transactionamount", obj.serviceamount);
						object.put("currency", obj.paymentcurrencycode);
						object.put("transCurrency", obj.servicecurrencyCode);
						object.put("paymentservicename", obj.serviceNameEng);
						object.put("countrycode", OneTwo);
						object.put("trackid", obj.TrackID);
						object.put("walletcode", obj.paymentchannel);
						// logged before the password is added so it never reaches the log
						MyLog.i("GetDebitTransaction", object.toString());
						object.put("walletpassword",
								uc.encryptPWD(edtPass.getText().toString()));
						GetDebitTransaction b = new GetDebitTransaction(object);
						b.execute();
					} catch (Exception e) {
						e.printStackTrace();
						// A failure while building the debit request closes the prompt instead of
						// showing an error dialog.
						finish();
					}
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the built JSON to the DebitTransaction service and, on success, moves on to
	 * PaymentActivity with the server's payment reference.
	 */
	public class GetDebitTransaction extends AsyncTask<String, Integer, String> {
		JSONObject object;
		Dialog loadingDialog;

		public GetDebitTransaction(JSONObject object) {
			this.object = object;

		}

		@Override
		protected void onPreExecute() {

			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {

			// Runs on a background thread; the returned string is passed unchanged to
			// onPostExecute.
			return uc.getOneInServices("DebitTransaction", object, context);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			uc.hideDialog(loadingDialog);
			try {
				// A null or non-JSON reply throws here, reaching the outer catch, which shows an
				// error dialog through ShowErrorDialogFinish.
				JSONObject jo1 = new JSONObject(result);
				JSONObject jo2 = jo1.getJSONObject("status");
				String statuscode = jo2.getString("statuscode");

				if (statuscode.equals("0")) {
					JSONObject jo3 = jo1.getJSONObject("response");
					// Each getString throws if its key is missing, so a success reply lacking any
					// of these fields also ends in the outer catch, although only PaymentRef is
					// used below.
					String Userid = jo3.getString("Userid");
					String Email = jo3.getString("Email");
					String Mobile = jo3.getString("Mobile");
					String AccountNumber = jo3.getString("AccountNumber");
					String TransactionRef = jo3.getString("TransactionRef");
					String TransactionDate = jo3.getString("TransactionDate");
					String PaymentRef = jo3.getString("PaymentRef");
					String PaymentService = jo3.getString("PaymentService");
					String Amount = jo3.getString("Amount");
					String Balance = jo3.getString("Balance");

					// Storing PaymentRef in the entity before it is serialized into the intent is
					// what passes the reference on to PaymentActivity.
					obj.paymentID = PaymentRef;
					Intent intent = new Intent(context, PaymentActivity.class);
					intent.putExtra("ServicePaymentDetails", obj);
					startActivity(intent);
					WalletPasswordActivity.this.finish();
				} else {
					try {
						// Code "8000" opens the login screen without showing any message and
						// leaves this activity open.
						if (statuscode.equals("8000")) {
							Intent intent = new Intent(context,
									LoginActivity.class);
							startActivity(intent);
						} else if (statuscode.equals(gs.SIGNOUTERRORCODE)
								|| statuscode.equals(gs.INACTIVECODE)
								|| statuscode.equals(gs.ConsecutiveError)) {
							jo2 = jo1.getJSONObject("status");
							String statusdescription = jo2
									.getString("statusdescription");
							String translation = jo2.getString("Translations");
							ShowErrorDialog.ShowErrorDialogLogOut(
									uc.getStringOneIn(statusdescription,
											translation, lang), context);
						} else {
							JSONObject jobj1 = jo1.getJSONObject("status");
							String statusdescription = jobj1
									.getString("statusdescription");
							String translation = jobj1.getString("Translations");
							ShowErrorDialog
									.ShowErrorDialog(
											uc.getStringOneIn(
													statusdescription,
													translation, lang),
											context);
						}
					} catch (Exception e) {
						// If Translations is missing, the raw statusdescription is shown
						// untranslated; if statusdescription is missing too, this throws into the
						// outer catch.
						JSONObject jobj1 = jo1.getJSONObject("status");
						String statusdescription = jobj1
								.getString("statusdescription");
						uc.ShowErrorDialog(statusdescription, context);
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialogFinish(
						ShowErrorDialog.SomeProblemOccured, context);
			}

		}

	}

	public class TransferFunds extends AsyncTask<String, Integer, String> {
		/**
		 * This field hides the activity's obj, so inside this task obj is the request JSON, not
		 * the ServicePaymentEntity.
		 */
		JSONObject obj;
		Dialog LDialog;

		public TransferFunds(JSONObject obj) {
			this.obj = obj;

		}

		@Override
		protected void onPreExecute() {
			LDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {

			return uc.getOneInServices("TransferFunds", obj, context);

		}

		@Override
		protected void onPostExecute(String result) {
			uc.hideDialog(LDialog);
			try {
				// Parsing is done in setTransferFundsResult, which has its own catches, so this
				// catch only sees errors raised outside them.
				setTransferFundsResult(result);
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	void setTransferFundsResult(String result) {
		try {

			JSONObject jo1 = new JSONObject(result);
			JSONObject jo2 = jo1.getJSONObject("status");
			final String statuscode = jo2.getString("statuscode");

			if (statuscode.equals("0")) {

				// The success popup cannot be cancelled, so the OK button is the only way to close
				// it; this activity itself is not finished.
				final Dialog dialogtransfer = new Dialog(context);
				dialogtransfer.setCancelable(false);
				dialogtransfer.setContentView(R.layout.wallettransferpopup);
				dialogtransfer.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				TextView textView = (TextView) dialogtransfer
						.findViewById(R.id.textDialog);
				textView.setText(getResources().getString(
						R.string.wallettransfersuccess));

				dialogtransfer.show();
				Button declineButton = (Button) dialogtransfer
						.findViewById(R.id.okButton);

				declineButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The Active flag is read when OK is tapped, not when the reply arrives;
						// CallMyMoney checks it again before choosing a screen.
						if (sharedPreferences.getString(Constant.Active)
								.equalsIgnoreCase("true")) {
							CallMyMoney();

						} else {
							Intent intent = new Intent(context,
									LoginActivity.class);
							startActivity(intent);
						}
						dialogtransfer.dismiss();
					}
				});

			} else {
				try {
					// Sign-out, inactive and consecutive-error codes show a dialog through
					// ShowErrorDialogLogOut; any other non-zero code gets a plain error dialog,
					// both with text translated by getStringOneIn for lang.
					if (statuscode.equals(gs.SIGNOUTERRORCODE)
							|| statuscode.equals(gs.INACTIVECODE)
							|| statuscode.equals(gs.ConsecutiveError)) {
						jo2 = jo1.getJSONObject("status");
						String statusdescription = jo2
								.getString("statusdescription");
						String translation = jo2.getString("Translations");
						ShowErrorDialog.ShowErrorDialogLogOut(
								uc.getStringOneIn(statusdescription,
										translation, lang), context);

					} else {
						JSONObject jobj1 = jo1.getJSONObject("status");
						String statusdescription = jobj1
								.getString("statusdescription");
						String translation = jobj1.getString("Translations");
						ShowErrorDialog.ShowErrorDialog(
								uc.getStringOneIn(statusdescription,
										translation, lang), context);
					}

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

	/**
	 * Opens OneInTabActivity when the stored Active flag is "true", whatever the language, and
	 * otherwise opens LoginActivity with ReturnBackOnSamePage set to false.
	 */
	private void CallMyMoney() {
		try {
			if (sharedPreferences.getString(Constant.Active).equalsIgnoreCase(
					"true")) {
				if (lang.equalsIgnoreCase("ar")) {
					Intent intent = new Intent(context, OneInTabActivity.class);
					startActivity(intent);
				} else {

					Intent intent = new Intent(context, OneInTabActivity.class);
					startActivity(intent);
				}

			} else {
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("ReturnBackOnSamePage", false);
				startActivity(intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(
					ShowErrorDialog.SomeProblemOccured, context);
		}
	}
	
	
	/**
	 * Sends the info2 request with the encrypted password to the PayQR service; its obj field is
	 * the request JSON, hiding the activity's payment entity.
	 */
	public class PayQRService extends AsyncTask<String, Integer, String> {
		JSONObject obj;
		Dialog loadingDialog;

		public PayQRService(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		protected void onPreExecute() {

			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {

			return uc.getOneInServices("PayQR", obj, context);

		}

		@Override
		protected void onPostExecute(String result) {
			// The raw reply is logged only when gs.LOG is set; the loading dialog is hidden before
			// parsing so a parse error never leaves it showing.
			if (gs.LOG)
				Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			setPayQRData(result);
		}
	}
	
	

	/**
	 * Runs on the main thread; here obj is again the activity's ServicePaymentEntity, not the
	 * request JSON.
	 */
	void setPayQRData(String response) {
		try {
			JSONObject mainObj = new JSONObject(response);
			JSONObject statusobj = mainObj.getJSONObject("status");
			final String statuscode = statusobj
					.getString("statuscode");
			if (statuscode.equals("0")) {
				JSONObject response1 = mainObj.getJSONObject("response")
						.getJSONObject("merchantDetails");

				// Text is appended to the result field, which starts as "", giving one line per
				// item: merchant Name, track id, Orderreference, captured status, service amount,
				// payment amount and mobile number.
				result = result + response1.getString("Name") + "\n";
				result += getString(R.string.trackIdR) + obj.TrackID + "\n";
				result = result
						+ getString(R.string.ordernoR)
						+ response1
								.getString("Orderreference")
						+ "\n";
				result += getString(R.string.paymentStatusR)
						+ getString(R.string.captured) + "\n";
				result = result + getString(R.string.ServiceAmountR)
						+ obj.serviceamount + " "
						+ obj.servicecurrencyCode + "\n";
				result = result + getString(R.string.PaymentAmountR)
						+ obj.paymentamount + " "
						+ obj.paymentcurrencycode + "\n";
				result = result + getString(R.string.mobileR)
						+ obj.MobileNumber + "\n";
				
				// For country "UG" or "ng" in any case, the customer care phone of the country at
				// gs.CPosition is added as a last line; other countries get no contact line.
				if(obj.country.equalsIgnoreCase("ug") || obj.country
						.equalsIgnoreCase("ng")){
					result = result + getString(R.string.contactCustomerCare)+" "+gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1+"\n";
				}
							
				// status is set before ShowReceipt so ReceiptActivity receives "True" together
				// with the text.
				status = "True";
				MyLog.i("RECEIPT", result);
				ShowReceipt(result);
			} else {
				// Non-zero codes are split the same way as for transfers: logout dialog for the
				// three session codes, translated error dialog otherwise.
				JSONObject jo1 = mainObj.getJSONObject("status");
				if (statuscode.equals(gs.SIGNOUTERRORCODE)
						|| statuscode.equals(gs.INACTIVECODE)
						|| statuscode.equals(gs.ConsecutiveError)) {
					jo1 = mainObj.getJSONObject("status");
					String statusdescription = jo1
							.getString("statusdescription");
					String translation = jo1.getString("Translations");
					ShowErrorDialog.ShowErrorDialogLogOut(uc.getStringOneIn(
							statusdescription, translation, lang), context);

				} else {
					JSONObject jobj = mainObj.getJSONObject("status");
					String statusdescription = jobj
							.getString("statusdescription");
					String translation = jobj.getString("Translations");
					ShowErrorDialog.ShowErrorDialog(uc.getStringOneIn(
							statusdescription, translation, lang), context);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(
					ShowErrorDialog.SomeProblemOccured, context);
		}

	}
	
	/**
	 * Passes the receipt text, the status flag and the payment entity to ReceiptActivity, then
	 * finishes so this prompt is removed from the back stack.
	 */
	void ShowReceipt(String result) {
		Intent i = new Intent(context, ReceiptActivity.class);
		i.putExtra("Result", result);
		i.putExtra("Status", status);
		i.putExtra("ServicePaymentDetails", obj);
		startActivity(i);
		finish();
	}

}
