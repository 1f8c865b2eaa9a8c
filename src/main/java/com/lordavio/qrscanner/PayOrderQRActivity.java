/*
 * Runs the checkout for a scanned merchant QR code. It reads the QR JSON and a fixed amount from
 * the launching intent, loads the user's wallet accounts, and then makes a chain of server calls
 * before opening the receipt screen. Tapping the next layout validates the amount and requests a
 * track ID. That reply feeds setDataPlans, which sends a VerifyOrder request; a successful verify
 * shows a summary dialog, then a password dialog, and qR then sends OrderQR. The steps share state
 * through fields: accounts (filled asynchronously, its first entry supplying currency and wallet
 * codes), trackId (set from the track ID reply and reused later) and a single loadingDialog.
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
import com.lordavio.payment_receipt.ReceiptActivity;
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
 * Acts as its own click listener, but onClick reacts only to the next layout; the dialog buttons
 * use their own anonymous listeners.
 */
public class PayOrderQRActivity extends Activity implements OnClickListener{

	Context context;
	EditText edtPass;
	SecurePreferences sharedPreferences;
	/**
	 * result collects the receipt markup and status holds "False" until setPayQRData sees a
	 * success and sets "True". Both go to the receipt screen as strings. mt and merchantId are
	 * read from the QR JSON in setData.
	 */
	String result = "",status = "False",
	       mt,merchantId		
			;
	ServicePaymentEntity s = new ServicePaymentEntity();
	GlobalState gs;
	/**
	 * Filled by GetWalletAccountService and never cleared here. Every later step reads only the
	 * element at index 0, for currency, wallet code and wallet type.
	 */
	ArrayList<WalletAccountEntity> accounts = new ArrayList<WalletAccountEntity>();
	UtilityClass uc;
	/**
	 * Shared by all four tasks: each onPreExecute stores its new loader here and the matching
	 * onPostExecute hides whatever this field holds at that moment.
	 */
	Dialog loadingDialog; 
	String lang,QRContent;
	TextView amount,merchant;
	LinearLayout next;
	String accntNo, availableBal;
	/**
	 * Set from the GetTrackID reply in setDataPlans and then reused by the summary dialog, the
	 * OrderQR request and the receipt markup, so those steps only make sense after that reply.
	 */
	String trackId;
	String amountdata;
	/**
	 * Colour values written into the font tags of the receipt markup built in setPayQRData.
	 */
	String greycc = "#696969";
	String bluecc = "#0999B6";
	String bluecctrackid = "#0aaac7";
	String support;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.payqr_activity);
		context = this;
		uc = new UtilityClass();
		gs=GlobalState.GetGlobalState();
		// Every user value read below (active flag, user ID, mobile, country code, wallet balance)
		// comes from this preferences store.
		sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		// Lower-case language code passed to the translation lookups, and compared with "ar" in
		// the summary dialog.
		lang = getResources().getConfiguration().locale.getLanguage().toLowerCase();
		// Expected to be a JSON object; setData reads its name and merchantuserid, and qR later
		// embeds the whole object in the OrderQR request.
		QRContent = getIntent().getStringExtra("QRContent");
		amountdata = getIntent().getStringExtra("amount");
		support = sharedPreferences.getString("support");
		// Everything the screen needs is set up here, including the async wallet account fetch.
		setData();
	}

	public void Home(View v){

		Intent Scansuccesfull;

		Scansuccesfull = new Intent(context, MainActivity.class);
		// CLEAR_TOP removes activities above an existing MainActivity in the stack, so Home
		// returns to it rather than stacking a new copy on top of this screen.
		Scansuccesfull.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Scansuccesfull);	
	}

	void setData(){
		try{

			amount = (TextView) findViewById(R.id.amount);
			merchant = (TextView) findViewById(R.id.merchant);
			
			// A missing or malformed QR string throws here and falls to the outer catch, which
			// shows the generic problem dialog.
			JSONObject obj = new JSONObject(QRContent);
			
			amount.setText(amountdata);
			// The amount is shown but locked, so the user pays exactly the value passed in the
			// intent.
			amount.setEnabled(false);
			
			LinearLayout next = (LinearLayout) findViewById(R.id.layoutNext);
			next.setOnClickListener(this);
			
			// getString throws when a key is absent, so a QR without name or merchantuserid also
			// ends in the generic problem dialog.
			mt = obj.getString("name"); 
			merchantId = obj.getString("merchantuserid"); 
			merchant.setText(getResources().getText(R.string.youarepayingto) + " " + mt);

			// Getting Accounts
			try{
				// Accounts are fetched only when the stored active flag is "true" (in any case).
				// The inner try keeps a failure here from triggering the outer error dialog.
				if(sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true")){
					String userId = sharedPreferences.getString(Constant.UserID);
					String mobileNo = sharedPreferences.getString(Constant.Mobile);
					String email = sharedPreferences.getString(Constant.Email);

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("userid", userId);
					jsonObject.put("mobile", mobileNo);

					// Runs asynchronously, so accounts stays empty until the reply is parsed; a
					// tap on next before then still proceeds, with an empty currency code.
					new GetWalletAccountService(jsonObject).execute();
				}	
			}catch (Exception e) {
				e.printStackTrace();
			}


		}catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.layoutNext){
		
			// validate
			if(amount.getText().toString().length() <= 0){
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.PleaseentervalidAmount, context);
				return;
			}


			// Only the exact text "0" is caught here; the check compares text, not numbers.
			if(amount.getText().toString().equalsIgnoreCase("0")){
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.PleaseentervalidAmount, context);
				return;
			}
			// The decimal check below uses Double.toString, not the typed text. For example
			// "12.500" becomes 12.5, printed "12.5", which splits into ["12", "5"] and passes.
			// "1.2345" keeps four digits after the dot and is rejected.
			Double Amount=Double.parseDouble(amount.getText().toString());
			String a=Amount.toString();
			String[] s=a.split("\\.");

			int dotLengthBeforDot,dotLengthafterDot;
			// A value with no dot in its printed form yields one part and skips the check; more
			// than three fractional digits is refused.
			if(s.length > 1){
				dotLengthBeforDot=s[0].length();
				dotLengthafterDot=s[1].length();
				if(s[1].length() > 3){
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.PleaseentervalidAmount, context);
					return;
				}
			}

			try {
				String mobile = sharedPreferences.getString(Constant.Mobile);
				String email = sharedPreferences.getString(Constant.Email);
				String userid = sharedPreferences.getString(Constant.UserID);
				String countrycode = sharedPreferences.getString(Constant.CountryCode);

				JSONObject input = new JSONObject();
				// The amount is sent as the original text, not the parsed double, both here and in
				// every later request.
				input.put("Totalamount", amount.getText().toString());
				input.put("addressid", "");
				input.put("mobile", mobile);
				input.put("categoryID", "");
				input.put("countrycode", countrycode);
				input.put("paymentchannelcode", "");
				input.put("userid", userid);
				input.put("paymentamount", amount.getText().toString());
				// Uses the first wallet's currency, or an empty string if accounts has not been
				// loaded yet.
				input.put("currencycode", accounts.size() > 0 ? accounts.get(0).currency : "");


				JSONObject temp = new JSONObject();
				temp.put("input", input);
				

				// The reply goes through GetTrackId.onPostExecute into setDataPlans, which carries
				// the payment flow on.
				new GetTrackId(temp).execute();


			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles the OrderQR reply. Status code "0" produces the receipt; any other code shows the
	 * server's translated description and stops.
	 */
	void setPayQRData(String response)
		  {

		    try
		    {
		      JSONObject Jsonobj = new JSONObject(response);
		      JSONObject status = Jsonobj.getJSONObject("status");
		      String statuscode = status.getString("statuscode");
		      if (!statuscode.equals("0")){
		    	  // Sign-out, inactive and consecutive-error codes use the logout variant of the
		    	  // error dialog instead of the plain one.
		    	  if(statuscode.equals(gs.SIGNOUTERRORCODE) || statuscode.equals(gs.INACTIVECODE) || statuscode.equals(gs.ConsecutiveError)){
		    		  String statusdescription = status .getString("statusdescription");
		  			  String translations = status .getString("Translations");
		    		  ShowErrorDialog.ShowErrorDialogLogOut(uc.getStringOneIn(statusdescription,translations, lang),context);
		    		  return;
		    	  }
		    	  else{
		    		 
			          String statusdescription = status.getString("statusdescription");
			          String translations = status.getString("Translations");
			          ShowErrorDialog.ShowErrorDialog(uc.getStringOneIn(statusdescription, translations, lang), context);
			          return;
		    	  }
		      }else{
		    	  // The success branch needs response.merchantDetails and
		    	  // response.transactionDetails; a missing key throws into the catch and shows the
		    	  // generic problem dialog.
		    	  JSONObject obj = Jsonobj.getJSONObject("response");
		    	  JSONObject merchantDetails = obj.getJSONObject("merchantDetails");
		    	  JSONObject transactionDetails = obj.getJSONObject("transactionDetails");
		    	  
		    	  // Appends to the result field rather than starting a new string. Each line is
		    	  // HTML-style font markup ended by a newline: merchant name, track ID, order
		    	  // reference, then a fixed captured status.
		    	  result += "<big><b><font color='" + greycc + "'>" +
		    			     merchantDetails.getString("Name")+ "</font></b></big>\n";
		    	  
		    	  result += "<font color='" + greycc + "'>"+ getString(R.string.trackIdR) + "</font>" +
					       "<font color='" + bluecctrackid + "'>"+ trackId + "</font>\n";
		    	  
		    	  result += "<font color='" + greycc + "'>" +
		    			     getString(R.string.ordernoR) + "</font> "+ 
		    	             "<font color='" + bluecc + "'>" +
		    			     merchantDetails.getString("Orderreference") + "</font>\n" ;
		    	  
		    	  result += "<font color='" + greycc + "'>" +
				    	     getString(R.string.paymentStatusR) + "</font> " + 
				    	     "<font color='" + bluecc + "'>" + getString(R.string.captured)+ "</font>\n" ;
		    	  
		    	  // Uses this.status because the local JSONObject named status hides the String
		    	  // field inside this method.
		    	  this.status = "True";
		    	  
		    	  // Carries the transaction's mobile, amount and merchant name to the receipt
		    	  // screen alongside the markup.
		    	  FinalTelecomEntity f = new FinalTelecomEntity();
		    	  f.TransactionStatus = true;
		    	  f.PaymentStatus = true;
		    	  f.mobileno = transactionDetails.getString("Mobile");
		    	  f.amount = transactionDetails.getString("Amount");
		    	  f.servicename = merchantDetails.getString("Name");
		    	  f.servicecode = s.ServiceCode;
		    	  
		    	  MyLog.i("RECEIPT", result);
		    	  
		    	  ShowReceipt(result,f);
		    	  
		      }
		      
		    }
		    catch (Exception e)
		    {
		      e.printStackTrace();
		      ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, this.context);
		    }
		  }
	
	/**
	 * Opens the receipt with the markup, the status string and both entity objects as extras.
	 */
	void ShowReceipt(String result,FinalTelecomEntity f){

		Intent Reception = new Intent(context, ReceiptActivity.class);
		
		Reception.putExtra("Result",result);
		Reception.putExtra("Status", status);
		
		Reception.putExtra("Object", f);
		Reception.putExtra("ServicePaymentDetails", s);
		startActivity(Reception);
		// Finishing removes this screen, so going back from the receipt does not return to a
		// completed payment.
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the app events logger so the app is reported as inactive whenever this screen
		// pauses.
		AppEventsLogger.deactivateApp(this);
	}
	/**
	 * Handles the GetTrackID JSON. Only status "0" with a non-null response goes on; any other
	 * code returns without a message, and the loader is already hidden.
	 */
	void setDataPlans(String response){
		try{
			JSONObject jsonObj = new JSONObject(response);

			JSONObject status = jsonObj.getJSONObject("status");

			String statusCode = status.getString("statuscode");

			if(statusCode.equals("0")){
				if(jsonObj.isNull("response"))
					return;
				JSONObject reponseObj= jsonObj.getJSONObject("response");

				// Stored before the wallet check, so the track ID is kept even when the flow stops
				// for lack of an account.
				trackId = reponseObj.getString("TrackID");

				// Stops with the no-wallet toast; this guard ensures accounts.get(0) below and in
				// the later dialogs has an element.
				if(accounts.size() <= 0){
					Toast.makeText(context, getResources().getString(R.string.noWallet), Toast.LENGTH_LONG).show();
					return;
				}

				JSONObject obj = new JSONObject();
				obj.put("amount", amount.getText().toString());
				obj.put("transactionamount", amount.getText().toString());

				// The merchant user ID from the QR code is sent as the service code.
				obj.put("servicecode",merchantId);
				if(accounts.size() > 0)
					obj.put("paymentcode", accounts.get(0).walletCode);

				String mobileno = sharedPreferences.getString(Constant.Mobile);
				String userid = sharedPreferences.getString(Constant.UserID);
				String countrycode = sharedPreferences.getString(Constant.CountryCode);

				obj.put("trackid", trackId);
				obj.put("orderid", "");
				obj.put("countrycode",countrycode);
				obj.put("currency", accounts.get(0).currency);
				obj.put("transcurrency", accounts.get(0).currency);
				obj.put("userid", userid);
				obj.put("mobilenumber", mobileno);
				obj.put("addressid", "");

				// The track ID, merchant name and amount text are passed in so the summary dialog
				// can show them after verification.
				new VerifyCreditTransactionDetails(obj,trackId, mt, amount
						.getText().toString()).execute();
			}	
		}catch (Exception e) {
			e.printStackTrace();
			uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
		}
	}

	/**
	 * Builds and sends the OrderQR request. pwd arrives already passed through encryptPWD in
	 * PayDialog. With no accounts it only shows the no-wallet toast.
	 */
	void qR(String pwd){
		try{
			if(accounts.size() > 0){
				
				String mobileno = sharedPreferences.getString(Constant.Mobile);
				String gsKey2 = accounts.get(0).currency;
				String gsKey3 = sharedPreferences.getString(Constant.Email);
				String userid = sharedPreferences.getString(Constant.UserID);
				String countrycode = sharedPreferences.getString(Constant.CountryCode);

				JSONObject obj = new JSONObject();
				obj.put("amount",amount.getText().toString());
				obj.put("countrycode", countrycode);
				obj.put("currency", gsKey2);
				obj.put("email", gsKey3);
				obj.put("mobileno", mobileno);
				// trackId must already hold the value from the GetTrackID reply.
				obj.put("trackid", trackId);;
				obj.put("transCurrency", gsKey2);
				obj.put("transactionamount", amount.getText().toString());
				obj.put("userid", userid );
				if(accounts.size() > 0){
					obj.put("walletcode", accounts.get(0).walletCode);
					obj.put("paymentcode", accounts.get(0).walletCode);
					obj.put("paymenttype", accounts.get(0).walletType);
				}
				obj.put("walletpassword", pwd);
				// Re-parses QRContent so the QR data is nested as a JSON object, not as an escaped
				// string.
				obj.put("QR", new JSONObject(QRContent));

				
				new OrderQRService(obj).execute();		
			}
			else
				Toast.makeText(context, getResources().getString(R.string.noWallet), Toast.LENGTH_LONG).show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the payment summary with reference (from the trackId field), service name, wallet type
	 * and the amount twice in the first wallet's currency.
	 */
	private void confirmationDialogue1(String orderNO, String serviceName,
			String Amount) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.summerydialogue1);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().setGravity(Gravity.CENTER);
		// Not cancelable, so only the cancel and submit buttons can close it.
		dialog.setCancelable(false);
		String Message = "";

		String paymentName = accounts.get(0).currency;

	
		// Both branches build the same five lines from the same string resources in the same
		// order.
		if (lang.toLowerCase().equals("ar")) {

			Message += uc.GetString(R.string.srefNo, context) + ": " + trackId
					+ "\n";
			Message += uc.GetString(R.string.sservice, context) + ": "
					+ serviceName + "\n";
			Message += uc.GetString(R.string.spayment_type, context) + ": "
					+accounts.get(0).walletType + "\n";
			
			Message += uc.GetString(R.string.ServiceAmount, context) + ": "
					+ Amount + " "+paymentName+" \n";
			Message += uc.GetString(R.string.PaymentAmount, context) + ": "
					+ Amount +" "+ paymentName + " \n";
			

		} else {

			Message += uc.GetString(R.string.srefNo, context) + ": " + trackId
					+ "\n";
			Message += uc.GetString(R.string.sservice, context) + ": "
					+ serviceName + "\n";
			Message += uc.GetString(R.string.spayment_type, context) + ": "
					+ accounts.get(0).walletType + "\n";
			
			Message += uc.GetString(R.string.ServiceAmount, context) + ": "
					+Amount + " "+paymentName+" \n";
			Message += uc.GetString(R.string.PaymentAmount, context) + ": "
					+ Amount + " "+paymentName +" \n";
		}

		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(Message);

		Button scancel = (Button) dialog.findViewById(R.id.scancel);
		Button sSubmit = (Button) dialog.findViewById(R.id.sSubmit);

		scancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		// Opens the password dialog first, then closes this summary even if opening it threw.
		sSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				try {

					PayDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Asks for the wallet password. The message shows the stored mobile number and the balance
	 * saved under WBALANCE by the wallet fetch.
	 */
	public void PayDialog() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.enter_password_popup);
		edtPass = (EditText) dialog.findViewById(R.id.password);
		TextView text = (TextView) dialog.findViewById(R.id.text);
		accntNo = sharedPreferences.getString(Constant.Mobile);
		// Holds whatever GetWalletAccountService last stored; it stays unset if no account matched
		// that task's wallet code check.
		availableBal = sharedPreferences.getString(Constant.WBALANCE);
		text.setText(getResources().getString(R.string.walletMsg1) + " "
				+ accntNo + ". " + "\n"
				+ getResources().getString(R.string.walletMsg2) + " "
				+ availableBal + " " + accounts.get(0).currency);
		edtPass.setHint(getResources().getString(R.string.walletHintText));
		dialog.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						dialog.cancel();
					}
				});

		dialog.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					// An empty password shows a toast with duration 1, the value of
					// Toast.LENGTH_LONG, and keeps the dialog open.
					if (edtPass.getText().toString().isEmpty()) {
						Toast.makeText(
								PayOrderQRActivity.this,
								getResources().getString(
										R.string.ERRFillProperDetials), 1)
								.show();
					} else {
						// The text is passed through encryptPWD before being sent. The dialog
						// stays open while OrderQR runs, since nothing here dismisses it.
						String res1 = uc.encryptPWD(edtPass.getText()
								.toString());
						qR(res1);
					}
				} catch (Exception e) {
					// Any failure while encoding or sending clears the field and closes the whole
					// screen.
					e.printStackTrace();
					edtPass.setText("");
					finish();
					return;
				}
			}
		});
		dialog.show();
	}
	//*****************************************************************************************************************************************************************************//
	//***********************************************************Asycn Tasks***************************************************************************************************//
	//*****************************************************************************************************************************************************************************//

	public class VerifyCreditTransactionDetails extends AsyncTask<String, Integer, String>{
		/**
		 * These fields hide the outer trackId, mt and amount; here amount is the text captured at
		 * construction, not the TextView.
		 */
		JSONObject temp;
		String trackId,mt;
		String amount;
		public VerifyCreditTransactionDetails(JSONObject temp,String trackId,String mt,String amount) {
			this.temp = temp;
			this.trackId = trackId;
			this.mt = mt;
			this.amount = amount;			
		}

		@Override
		protected void onPreExecute() {
			// Replaces the shared loadingDialog with this task's loader.
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; the reply string is parsed only in onPostExecute.
			return uc.getOneInMerchantServices("VerifyOrder", temp, context);
		}

		@Override
		protected void onPostExecute(String result) {
			if(gs.LOG)
				Log.i("RESPONSESSSSS", result);

			uc.hideDialog(loadingDialog);
			try{
				JSONObject Jsonobj = new JSONObject(result);
				JSONObject status = Jsonobj.getJSONObject("status");
				String statuscode = status.getString("statuscode");

				// Only status "0" moves on to the summary dialog with the captured values.
				if(statuscode.equals("0")){
					confirmationDialogue1(trackId, mt, amount);
				}else{
					try{
						// Code "8000" opens the login screen with ReturnBackOnSamePage set, and
						// leaves this screen running below it.
						if(statuscode.equals("8000")){
							Intent Login =  new Intent(context,LoginActivity.class);
							Login.putExtra("ReturnBackOnSamePage", true);
							startActivity(Login);
						}
						else{
							String statusdescription = status.getString("statusdescription");
							String translations = status.getString("Translations");
							uc.ShowErrorDialog(uc.getString(statusdescription, translations,lang), context);
						}
					}catch (Exception e) {
						uc.ShowErrorDialog(status.getString("statusdescription"), context);
						e.printStackTrace();
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
			}
		}
	}
	
	/**
	 * Fetches the user's wallet accounts and appends each one to accounts; every later payment
	 * step depends on this list.
	 */
	public class GetWalletAccountService extends AsyncTask<String, Integer, String>{
		JSONObject obj;
		public GetWalletAccountService(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			return uc.getOneInServices("GetWalletAccounts", obj,context);
		}

		@Override
		protected void onPostExecute(String result) {
			if(gs.LOG)
				Log.i("RESPONSESSSSS", result);

			uc.hideDialog(loadingDialog);
			try{
				JSONObject jsonobj=new JSONObject(result);
				JSONObject status=jsonobj.getJSONObject("status");
				String statuscode=status.getString("statuscode");
				if(statuscode.equals("0")){
					JSONObject Responseobj=jsonobj.getJSONObject("response");
					// A null or empty walletaccounts array returns quietly and leaves accounts
					// empty, so later steps show the no-wallet toast.
					if(Responseobj.isNull("walletaccounts"))
						return;
					JSONArray walletaccount=Responseobj.getJSONArray("walletaccounts");
					if(walletaccount.length() <= 0)
						return;
					for (int i = 0; i < walletaccount.length(); i++) {
						JSONObject jobj = walletaccount.getJSONObject(i);
						WalletAccountEntity w = new WalletAccountEntity();
						w.userid = jobj.getString("userid");
						// The account number and balance pass through decryptAccnt before being
						// stored; the other fields are copied as received.
						w.accountnumber = uc.decryptAccnt(jobj.getString("accountnumber"));
						w.walletID = jobj.getString("walletID");
						w.walletType = jobj.getString("walletType");
						w.walletTypeID = jobj.getString("walletTypeID");
						w.walletTypeCountryID = jobj.getString("walletTypeCountryID");
						// The country code is always set to "kw", whatever the reply contains.
						w.countrycode = "kw";
						w.walletName = jobj.getString("walletName");
						w.walletCode = jobj.getString("walletCode");
						w.balance =  uc.decryptAccnt(jobj.getString("balance"));
						w.currency = jobj.getString("currency");
						// Only the wallet whose code matches this literal (case-insensitive)
						// stores its balance in WBALANCE, which the password dialog displays.
						if(w.walletCode.equalsIgnoreCase("Warba-W"))
							sharedPreferences.put(Constant.WBALANCE, w.balance);

						accounts.add(w);
					}
				}
				else{

					// Here only sign-out and consecutive-error codes give the logout dialog; every
					// other code, including the inactive code, shows the plain error.
					if(statuscode.equals(gs.SIGNOUTERRORCODE) || statuscode.equals(gs.ConsecutiveError)){
						String statusdescription = status.getString("statusdescription");
						String translations = status.getString("Translations");
						ShowErrorDialog.ShowErrorDialogLogOut(uc.getStringOneIn(statusdescription, translations, lang), context);
						return;
					}else{
						String statusdescription = status.getString("statusdescription");
						String translations = status.getString("Translations");
						ShowErrorDialog.ShowErrorDialog(uc.getStringOneIn(statusdescription, translations, lang), context);
						return;
					}
				}

			}
			catch(Exception e){
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}			
		}
	}
	
	/**
	 * Requests a new track ID. It is the only task that calls getServices with the request as a
	 * JSON string and checks a text prefix instead of parsing JSON directly.
	 */
	public class GetTrackId extends AsyncTask<String, Integer, String>{
		
		JSONObject obj;
		public GetTrackId(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			return uc.getServices("GetTrackID", obj.toString(), context);
		}

		@Override
		protected void onPostExecute(String result) {
			// This logs the raw reply without checking LOG, unlike the other tasks.
			Log.i("RESPONSESSSSSs", result);
			uc.hideDialog(loadingDialog);
			String[] res;
			// The reply is expected as "OK:::<json>". For example, "OK:::{...}" splits into ["OK",
			// "{...}"] and res[1] is the JSON. Any other reply shows an error after the loader is
			// hidden.
			if(result.startsWith("OK")){
				res = result.split(":::");
				setDataPlans(res[1]);
			}else{
				uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
			}
		}
	}
	
	/**
	 * Sends the final OrderQR payment request built by qR.
	 */
	public class OrderQRService extends AsyncTask<String, Integer, String>{

		JSONObject obj;
		public OrderQRService(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			return uc.getOneInServices("OrderQR", obj,context);
		}

		@Override
		protected void onPostExecute(String result) {
			if(gs.LOG)
				Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			// Every reply goes to setPayQRData, which decides between error dialogs and the
			// receipt.
			setPayQRData(result);
		}
	}

	
}
