package com.lordavio.wallet;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.VerifyTransferModel;
import com.lordavio.model.WalletAccountEntity;
import com.lordavio.payment_receipt.FingerPrintActivity;
import com.lordavio.payment_receipt.WalletPasswordActivity;
import com.lordavio.qrscanner.WalletSimpleScannerFragmentActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import org.json.JSONObject;

/**
 * Wallet-to-wallet transfer, the receiver typed or scanned from a PayMe QR: verifies the receiver and amount, confirms,
 * then hands the TransferFunds request (ServiceCode WalletTransfer, info2) to the fingerprint or wallet-password screen.
 */
public class WalletTransfer extends Activity implements View.OnClickListener {
	Context context;
	GlobalState gs;
	UtilityClass uc;
	SecurePreferences sharedPreferences;
	WalletAccountEntity account;
	EditText mobile, amount;
	String lang;
	Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallettransfer_activity);
		context = this;
		gs = GlobalState.GetGlobalState();
		uc = new UtilityClass();
		sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		lang = getResources().getConfiguration().locale.getLanguage().toLowerCase();
		account = (WalletAccountEntity) getIntent().getSerializableExtra("WalletAccountEntity");
		mobile = (EditText) findViewById(R.id.mobile);
		amount = (EditText) findViewById(R.id.amount);
		if (getIntent().getStringExtra("mobile") != null)
			mobile.setText(getIntent().getStringExtra("mobile"));
		((TextView) findViewById(R.id.balance)).setText(account.balance + " " + account.currency);
		findViewById(R.id.layoutNext).setOnClickListener(this);
		findViewById(R.id.scan).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The receiver's PayMe QR: the scanner comes back to a new transfer screen with the receiver's mobile.
		if (v.getId() == R.id.scan) {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 102);
				return;
			}
			startActivity(new Intent(context, WalletSimpleScannerFragmentActivity.class).putExtra("WalletAccountEntity", account)
					.putExtra("scanType", "transfer"));
			finish();
			return;
		}
		if (v.getId() != R.id.layoutNext)
			return;
		try {
			if (mobile.getText().toString().length() <= 0) {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.NotValidMobileNumber, context);
				return;
			}
			if (amount.getText().toString().length() <= 0 || uc.parseDouble(amount.getText().toString()) <= 0) {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.PleaseentervalidAmount, context);
				return;
			}
			if (uc.parseDouble(amount.getText().toString()) > uc.parseDouble(account.balance)) {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.InsufficientFund, context);
				return;
			}
			JSONObject obj = new JSONObject();
			obj.put("userid", sharedPreferences.getString(Constant.UserID));
			obj.put("mobile", sharedPreferences.getString(Constant.Mobile));
			obj.put("walletcode", account.walletCode);
			obj.put("transfermobile", mobile.getText().toString());
			obj.put("amount", amount.getText().toString());
			obj.put("currency", account.currency);
			new VerifyTransfer(obj).execute();
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.PleaseentervalidAmount, context);
		}
	}

	public class VerifyTransfer extends AsyncTask<String, Integer, String> {
		JSONObject obj;

		public VerifyTransfer(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			return uc.getOneInServices("VerifyTransfer", obj, context);
		}

		@Override
		protected void onPostExecute(String result) {
			uc.hideDialog(loadingDialog);
			try {
				JSONObject jo1 = new JSONObject(result);
				JSONObject status = jo1.getJSONObject("status");
				String statuscode = status.getString("statuscode");
				if (statuscode.equals("0")) {
					JSONObject response = jo1.getJSONObject("response");
					VerifyTransferModel model = new VerifyTransferModel();
					model.trackid = response.getString("trackid");
					model.recivername = response.getString("recivername");
					model.transfermobile = response.getString("transfermobile");
					model.transferuserid = response.getString("transferuserid");
					model.transferaccountnumber = response.getString("transferaccountnumber");
					model.transferamount = response.getString("transferamount");
					model.commissionamount = response.getString("commissionamount");
					model.aftertransferamount = response.getString("aftertransferamount");
					confirmationDialogue(model);
				} else if (statuscode.equals(gs.SIGNOUTERRORCODE) || statuscode.equals(gs.INACTIVECODE)
						|| statuscode.equals(gs.ConsecutiveError)) {
					ShowErrorDialog.ShowErrorDialogLogOut(uc.getStringOneIn(status.getString("statusdescription"),
							status.getString("Translations"), lang), context);
				} else {
					ShowErrorDialog.ShowErrorDialog(uc.getStringOneIn(status.getString("statusdescription"),
							status.getString("Translations"), lang), context);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	private void confirmationDialogue(final VerifyTransferModel model) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.summerydialogue1);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(false);
		String message = uc.GetString(R.string.srefNo, context) + ": " + model.trackid + "\n";
		message += uc.GetString(R.string.smob, context) + ": " + model.transfermobile + " " + model.recivername + "\n";
		message += uc.GetString(R.string.amounttransferred, context) + ": " + model.transferamount + " " + account.currency + "\n";
		message += uc.GetString(R.string.commission, context) + ": " + model.commissionamount + " " + account.currency + "\n";
		message += uc.GetString(R.string.stot, context) + ": " + model.aftertransferamount + " " + account.currency + "\n";
		((TextView) dialog.findViewById(R.id.text)).setText(message);
		((Button) dialog.findViewById(R.id.scancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		((Button) dialog.findViewById(R.id.sSubmit)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				Pay(model);
			}
		});
		dialog.show();
	}

	private void Pay(VerifyTransferModel model) {
		try {
			ServicePaymentEntity servicePayment = new ServicePaymentEntity();
			servicePayment.ServiceCode = "WalletTransfer";
			servicePayment.TrackID = model.trackid;
			servicePayment.MobileNumber = model.transfermobile;
			servicePayment.WalletBalance = account.balance;
			servicePayment.serviceamount = model.transferamount;
			servicePayment.paymentamount = model.aftertransferamount;
			servicePayment.servicecurrencyCode = account.currency;
			servicePayment.paymentcurrencycode = account.currency;
			JSONObject temp = new JSONObject();
			temp.put("userid", sharedPreferences.getString(Constant.UserID));
			temp.put("mobile", sharedPreferences.getString(Constant.Mobile));
			temp.put("walletcode", account.walletCode);
			temp.put("trackid", model.trackid);
			temp.put("transfermobile", model.transfermobile);
			temp.put("transferuserid", model.transferuserid);
			temp.put("transferaccountnumber", model.transferaccountnumber);
			temp.put("amount", model.transferamount);
			temp.put("currency", account.currency);
			servicePayment.info2 = temp.toString();
			Intent intent;
			if (sharedPreferences.getString(Constant.FingureprintAuthentication).equalsIgnoreCase("true"))
				intent = new Intent(context, FingerPrintActivity.class);
			else
				intent = new Intent(context, WalletPasswordActivity.class);
			intent.putExtra("ServicePaymentDetails", servicePayment);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}
	}
}
