/*
 * Runs the app's home screen. On a normal launch it inflates a button grid for wallet, services,
 * support, a travel web page, language, country and QR payment, with camera actions gated by
 * runtime permissions. When opened with a data URI it skips the layout and chains background
 * tasks. GetOneInKeyService fetches and stores a secure key when none is saved, and
 * CheckForUpdateService loads countries, complaint types, update info and order count into
 * GlobalState, then routes the link to PayOrderLinkActivity or to login. The first field links the
 * language dialog, country dialog and wallet intro on first run.
 */
package com.lordavio.mainactivity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.lordavio.AppLink.PayOrderLinkActivity;
import com.lordavio.activity.R;
import com.lordavio.model.CheckForUpdateEntity;
import com.lordavio.model.ComplaintTypes;
import com.lordavio.model.CountriesEntity;
import com.lordavio.model.CountryBranchInfo;
import com.lordavio.qrscanner.WalletSimpleScannerFragmentActivity;
import com.lordavio.services.ServiceActivity;
import com.lordavio.utility.AESEncrptDecrypt;
import com.lordavio.utility.CountrySelectedDialog;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.ImageLoaderList;
import com.lordavio.utility.LanguageSelectionDialog;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;
import com.lordavio.wallet.OneInTabActivity;
import com.lordavio.wallet.WalletInfoActivity;
import com.lordavio.welisten.WeListenActivity;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * Assigned only in init(), so they stay null when the activity is opened from a link and
	 * init() never runs.
	 */
	private FrameLayout services, myMoney, btSupport, btLoyality, btStore, btLang,btCountry,btQRPay;
	private TextView count;
	private ImageView imgLang;
	GlobalState gs;
	UtilityClass uc;
	Context context;
	SecurePreferences securePreferences;
	int selectedcountry = -1;
	/**
	 * Empty while first-run setup is unfinished. It is set to "True" from the stored First
	 * preference, or whenever the wallet is active, and both picker dialogs read it to decide
	 * whether their dismissal continues setup.
	 */
	String first = "";
	String[] listLangCode = { "en", "ar", "fr" };
	/**
	 * Language of the resource locale as captured in onCreate. It feeds the travel URL and
	 * CallMyMoney, so a later locale change is not seen here until the activity is recreated.
	 */
	String lang;
	ImageLoaderList mImageLoader;

	/**
	 * Set by the first back press and never cleared, so any later press reaches finishAffinity().
	 */
	boolean doubleBackToExitPressedOnce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gs = GlobalState.GetGlobalState();
		uc = new UtilityClass();
		context = this;

		lang = getResources().getConfiguration().locale.getLanguage();
		mImageLoader = new ImageLoaderList(context);
		// The stored values this screen reads (language, country, active flag, key, user data) all
		// come from this one preferences instance.
		securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		first = securePreferences.getString("First");
		// An active wallet counts as past first run even if the First preference was never
		// written.
		if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
			first = "True";
		}
		try {

			Intent intent = getIntent();
			String action = intent.getAction();
			// A data URI means the activity was opened from a pay-order link. That path never
			// inflates the layout and goes straight to the network chain.
			if (intent.getData() != null) {
				payorder();
			} else {
				// The uncaught-exception handler is installed only on the normal launch path and
				// is given SplashActivity as its target class.
				Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashActivity.class));
				init();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}

	}

	/**
	 * Inflates the home layout and wires the buttons. It also runs again from the language
	 * dialog's dismissal on first run, so the second pass finds a saved language and moves on to
	 * the country step.
	 */
	void init() {
		setContentView(R.layout.activity_main_new);
		services = (FrameLayout) findViewById(R.id.btServices);
		myMoney = (FrameLayout) findViewById(R.id.btPay);
		btSupport = (FrameLayout) findViewById(R.id.btSupport);
		btLoyality = (FrameLayout) findViewById(R.id.btLoyality);
		btStore = (FrameLayout) findViewById(R.id.btStore); // not using
		btLang = (FrameLayout) findViewById(R.id.btLang);
		count = (TextView) findViewById(R.id.count);
		btCountry = (FrameLayout) findViewById(R.id.btCountry);
		imgLang = (ImageView) findViewById(R.id.imgLang);
		btQRPay = (FrameLayout) findViewById(R.id.btQRPay);

		btQRPay.setOnClickListener(this);
		services.setOnClickListener(this);
		myMoney.setOnClickListener(this);
		btSupport.setOnClickListener(this);
		btLoyality.setOnClickListener(this);
		// The store button is only dimmed and gets no click listener, so taps on it do nothing.
		btStore.setAlpha((float) 0.5);
		btLang.setOnClickListener(this);
		btCountry.setOnClickListener(this);

		// Must run after btQRPay is assigned, because qRCheck returns early while the button is
		// null.
		qRCheck();

		if(gs.CheckForUpdate!=null){
			// The badge is shown only for a real count. The values "0", the text "null" and the
			// empty string leave it at its layout visibility.
			if(! gs.CheckForUpdate.OrdersCount.equals("0") && !  gs.CheckForUpdate.OrdersCount.equals("null") && !  gs.CheckForUpdate.OrdersCount.equals("")){
				count.setText(gs.CheckForUpdate.OrdersCount);
				count.setVisibility(View.VISIBLE);
			}
		}
		// First-run trace: with no saved language, First is stored and the language dialog opens.
		// Its dismissal calls init() again; the field first is still empty, so the country dialog
		// follows, and its dismissal opens the wallet intro.
		if (securePreferences.getString(Constant.Language).equals("")) {
			securePreferences.put("First", "True");
			ShowLanguages();
		}
		
		else if (!securePreferences.getString(Constant.CCountryName).equals(""))
		{
			int CurrentCountry = -1;
			for (int i = 0; i < gs.CheckForUpdate.countries.size(); i++) {
				if (securePreferences.getString(Constant.CCountryTwoLetterCode).equals(gs.CheckForUpdate.countries.get(i).CountryTwoLetterCode)) {
					CurrentCountry = i;
					break;
				}
			}
			if(CurrentCountry!=-1){
				gs.CPosition = CurrentCountry;
				if(gs.LOG)Log.i("POSITION_COUNTRY", String.valueOf(gs.CPosition));
				mImageLoader.DisplayImage(gs.ImgPath + securePreferences.getString(Constant.CImage),imgLang);
			}else{
               // No match in the current list forces a non-cancellable country choice, as does
               // having no saved country.
               showCountryList(false);
		     	}

		}else{
			showCountryList(false);
		}

		try {
			byte[] encKey = "YOUR_16_BYTE_KEY".getBytes("utf-8");
			byte[] iv = "YOUR_32_BYTE_SECRET_PLACEHOLDER_".getBytes("utf-8");
			byte[] temp = "abcd".getBytes("utf-8");

			AESEncrptDecrypt aesED = new AESEncrptDecrypt();
			byte[] encrptedText = aesED.encrypt(encKey, iv, temp);
			System.out.println("Encrypted string:" + new String(Base64.encode(encrptedText, Base64.NO_WRAP)));
            byte[] decryptedString = aesED.decrypt(encKey, iv, encrptedText);
            System.out.println("Decrypted string:" + new String(decryptedString));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}



	@Override
	public void onClick(View v) {

		// Dispatches on the clicked view's id. Only views registered in init() reach here.
		switch (v.getId()) {

		case R.id.btPay:
			try {
				// The wallet path needs both camera and storage. On API 23 and above a missing
				// grant triggers request 103, which onRequestPermissionsResult resolves; older
				// versions grant these at install and go straight on.
				int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
				int writeSD = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				String[] persmissionArray = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE };
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (writeSD == PackageManager.PERMISSION_GRANTED && permissionCheck == PackageManager.PERMISSION_GRANTED) {
						CallMyMoney();
					} else {
						ActivityCompat.requestPermissions(this, persmissionArray, 103);
					}
				} else {
					CallMyMoney();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btServices:
			Intent i = new Intent(this, ServiceActivity.class);
			startActivity(i);
			break;
		case R.id.btSupport:
			Intent i1 = new Intent(this, WeListenActivity.class);
			// The support screen always receives an empty back extra from here.
			i1.putExtra("back", "");
			startActivity(i1);
			break;
		case R.id.btLoyality:
			
			Intent i3 = new Intent(context,WebViewGeneralActivity.class);
			// Query text is appended directly, so TRAVELMATEURL must already end with a query
			// separator. For example, lang "fr" and stored code "MA" give the base followed by
			// "lang=fr&isocode=MA".
			i3.putExtra("URL",gs.TRAVELMATEURL+"lang="+lang+"&isocode="+securePreferences.getString(Constant.CCountryTwoLetterCode));
	    	i3.putExtra("TITLE",getString(R.string.Travelmate));
	    	startActivity(i3);
		
			break;
		case R.id.btLang:
			ShowLanguages();
			break;
		case R.id.btCountry:
			// When the user opens the country dialog from this button, it can be dismissed.
			showCountryList(true);
			break;
		case R.id.btQRPay:
			try {
				// QR payment needs only the camera, so it uses its own request code 102.
				int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
				String[] persmissionArray = { Manifest.permission.CAMERA };
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
						CallQR();
					} else {
						ActivityCompat.requestPermissions(this, persmissionArray, 102);
					}
				} else {
					CallQR();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		}
	}

	/**
	 * An active wallet opens the tabbed wallet screen. Otherwise login opens with
	 * ReturnBackOnSamePage false, unlike the QR path, which passes true.
	 */
	private void CallMyMoney() {
		try {
			if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
				if (lang.equalsIgnoreCase("ar")) {
					Intent iWalletAR = new Intent(context, OneInTabActivity.class);
					startActivity(iWalletAR);
				} else {
					Intent iWallet = new Intent(context, OneInTabActivity.class);
					startActivity(iWallet);
				}
			} else {
				Intent iLoginAct = new Intent(context, LoginActivity.class);
				iLoginAct.putExtra("ReturnBackOnSamePage", false);
				startActivity(iLoginAct);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}
	}

	/**
	 * Takes a View so it can be bound as a click handler from a layout. It sends the share text
	 * and subject as plain text through a chooser.
	 */
	public void Share(View view) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareMsg));
		i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.shareSubject));
		i.setType("text/plain");
		startActivity(Intent.createChooser(i, "Og Money"));
	}

	private void showCountryList(boolean cancellable) {
		// This local shadows the field and is true only while first-run setup is unfinished. The
		// dialog receives it to adjust its behaviour.
		Boolean first = false;
		if (this.first.equals("")) {
			first = true;
		}
		final CountrySelectedDialog cdd = new CountrySelectedDialog(MainActivity.this, gs.CheckForUpdate.countries, cancellable, first);
		cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		cdd.setCancelable(cancellable);
		cdd.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {				
				if (gs.LOG) 		Log.i("showCountryList", "setOnDismissListener");

				// On first run, dismissing the country dialog opens the wallet intro with
				// First=true. Setting the field to "True" keeps later dismissals from opening it
				// again.
				if (MainActivity.this.first.equals("")) {
					Intent intent = new Intent(MainActivity.this, WalletInfoActivity.class);
					intent.putExtra("First", true);
					startActivity(intent);
					MainActivity.this.first = "True";
					cdd.cancel();
				}

			}
		});

		cdd.show();

	}


	private void ShowLanguages() {

		// Mirrors the country dialog's first-run flag, but this dialog can always be cancelled.
		Boolean first = false;
		if (this.first.equals("")) {
			first = true;
		}
		final LanguageSelectionDialog cdd = new LanguageSelectionDialog(MainActivity.this, first);

		cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		cdd.setCancelable(true);

		cdd.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (gs.LOG) 			Log.i("ShowLanguages", "setOnDismissListener");
				// Re-running init() after the first language pick moves setup on to the country
				// step.
				if (MainActivity.this.first.equals("")) {
					init();
				}

			}
		});

		cdd.show();

	}

	/**
	 * Saves the chosen code and switches the resource locale of the given context. Views already
	 * on screen keep their current text.
	 */
	public void setLanguage(Context context, String str_LanguageCode) {
		securePreferences.put("Language", str_LanguageCode);
		Resources res = context.getResources();
		// Change locale settings in the app.
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(str_LanguageCode);
		res.updateConfiguration(conf, dm);

	}

	@Override
	public void onResume() {

		super.onResume();
		// Re-applied on every return, because login or a country change in other screens can
		// change whether QR payment is dimmed.
		qRCheck();
		try{
			// Unlike init(), the badge is hidden here whenever there is no real count, so it
			// clears after orders drop to zero.
			if(gs.CheckForUpdate !=null && !gs.CheckForUpdate.OrdersCount.equals("0") && !gs.CheckForUpdate.OrdersCount.equals("null") && !gs.CheckForUpdate.OrdersCount.equals("")){
				count.setText(gs.CheckForUpdate.OrdersCount);
				count.setVisibility(View.VISIBLE);
			}else {
				count.setVisibility(View.INVISIBLE);
			}
			
			// CPosition is set by the country lookup in init() or elsewhere; when set, the flag is
			// reloaded from the stored image path.
			if(gs.CPosition!=-1){
				if(gs.LOG)			Log.i("POSITION_COUNTRY", String.valueOf(gs.CPosition));
			    mImageLoader.DisplayImage(gs.ImgPath + securePreferences.getString(Constant.CImage),imgLang);
			   
			}
			
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onBackPressed() {
		try {
			// The first press only sets the flag and shows the toast. Any later press calls
			// finishAffinity(), and the toast still shows on that press too.
			if (doubleBackToExitPressedOnce) {
				finishAffinity();
			}

			this.doubleBackToExitPressedOnce = true;
			Toast.makeText(context, getString(R.string.PressAgainToExit), Toast.LENGTH_SHORT).show();

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tells the Facebook SDK that the app left the foreground, for its session tracking.
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		// Request codes match those sent from onClick: 102 for QR and 103 for the wallet.
		switch (requestCode) {

		case 102: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				CallQR();
			}
			break;
		}

		case 103: {
			// Results follow the request order, camera then storage, so both of the first two
			// entries must be granted. An empty or partial result does nothing.
			if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				CallMyMoney();
			}
			break;
		}

		default:
			break;
		}

	}

	private void CallQR() {
		try {

			// A stored two-letter code of EG makes QR payment return silently. qRCheck dims the
			// button in the same cases, so the disabled look and the no-op agree.
			if (securePreferences.getString(Constant.CCountryTwoLetterCode).equalsIgnoreCase("EG")) {
                  return;
			}
			if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
				if(	securePreferences.getString(Constant.CountryCode).equalsIgnoreCase("eg"))
					return;
				// An active user without a wallet gets the noAccount error instead of the scanner.
				if (securePreferences.getString(Constant.IsWalletAvailable).equalsIgnoreCase("true")) {
					Intent iQR = new Intent(context, WalletSimpleScannerFragmentActivity.class);
					iQR.putExtra("scanType", "paywith");
					startActivity(iQR);
				} else {
					ShowErrorDialog.ShowErrorDialog(getString(R.string.noAccount), context);
				}
			} else {
				Intent iLoginAct = new Intent(context, LoginActivity.class);
				// Login is asked to return to this screen after it finishes, so the user can retry
				// the scan.
				iLoginAct.putExtra("ReturnBackOnSamePage", true);
				startActivity(iLoginAct);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}
	}
    /**
     * Sets only the QR button's alpha, using the same rules as CallQR. For an inactive user
     * outside EG the alpha is left as the layout or earlier calls set it.
     */
    private void qRCheck(){
    	if (btQRPay == null) {
    		return;
    	}
    	try{
			if (securePreferences.getString(Constant.CCountryTwoLetterCode).equalsIgnoreCase("EG")) {
                      btQRPay.setAlpha((float) 0.5);
				}else{
			if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
				if(	securePreferences.getString(Constant.CountryCode).equalsIgnoreCase("eg"))
					btQRPay.setAlpha((float) 0.5);
				else
					btQRPay.setAlpha((float) 1.0);
			}
				}
    	}catch(Exception e){
    			e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
    	}
    	
    }

	/**
	 * Reached when the key response cannot be parsed. It offers the restart dialog, which repeats
	 * the key request.
	 */
	void Retry() {
		ShowErrorDialogRestart(R.string.ERRSomeProblemOccured, context);
	}

	/**
	 * The positive button reruns callWebService. That can show this dialog again while offline, so
	 * the user can keep retrying until the network returns or the dialog is cancelled.
	 */
	private void ShowErrorDialogRestart(int errorMessageID, Context context) {
		AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(true);
		ad.setMessage(context.getResources().getString(errorMessageID));
		ad.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.restart), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				callWebService();
			}
		});
		ad.show();

	}

	/**
	 * Sends the same key request body as payorder, using the app credentials held in GlobalState.
	 */
	void callWebService() {
		try {
			if (!uc.isNetworkAvailable(context)) {
				ShowErrorDialogRestart(R.string.noInternetConnection, context);
				return;
			}
			JSONObject body = new JSONObject();
			body.put("appusername", gs.USERNAME);
			body.put("apppassword", gs.PASSWORD);
			new GetOneInKeyService(body).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Link entry point. With no stored key it fetches one first, and GetOneInKeyService then
	 * starts the update check. With a key already stored it starts CheckForUpdateService directly.
	 */
	public void payorder() {
		try {
			Intent intent = getIntent();
			String action = intent.getAction();
			Uri data = intent.getData();
			if (data != null) {

				// Checks for an empty stored key, so a key saved by an earlier run skips the key
				// request.
				if (securePreferences.getString(Constant.Key).isEmpty()) {
					try {
						
							if(!uc.isNetworkAvailable(context)){
							ShowErrorDialogRestart(R.string.noInternetConnection, context);
							return;
						}
						
						JSONObject body = new JSONObject();
						body.put("appusername", gs.USERNAME);
						body.put("apppassword", gs.PASSWORD);
						new GetOneInKeyService(body).execute();
					} catch (SecurityException e) {
						e.printStackTrace();
					}

					catch (Exception e) {
						e.printStackTrace();
						
					}

				} else {
					String urlLink = data.toString();
					String LinkLastInfo = urlLink.substring(urlLink.lastIndexOf("/") + 1);
					if(!uc.isNetworkAvailable(context)){
						ShowErrorDialogRestart(R.string.noInternetConnection, context);
						return;
					}
					String mobileNumber = securePreferences.getString(Constant.Mobile);
					String customerID = securePreferences.getString(Constant.UserID);
					String gcmID = securePreferences.getString(Constant.GCMID);
					String deviceUDID = securePreferences.getString(Constant.UUID);
					// The stored GCM id is sent as the service's notificationid.
					new CheckForUpdateService(customerID, mobileNumber, deviceUDID, gcmID).execute();
				}

			}

		} catch (Exception e) {

		}
	}

	/**
	 * Runs the key request off the UI thread, with a progress dialog shown before it starts and
	 * hidden when it ends. The result is expected as JSON with a status object and a response
	 * object.
	 */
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
			// Returns the raw response text, which onPostExecute parses on the UI thread.
			String response = uc.getSecretKey("GetSecretKey", this.obj, context);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			uc.hideDialog(LDialog);
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONObject response = jsonObject.getJSONObject("response");
				JSONObject status = jsonObject.getJSONObject("status");
				String RepsStatus = status.getString("statusdescription");
				// Only a SUCCESS description, in any case, stores the key and app id and continues
				// the chain. Any other status only hides the dialog.
				if (RepsStatus.equalsIgnoreCase("SUCCESS")) {
					String secure_Key = response.getString("securekey");
					String appid = response.getString("appid");
					securePreferences.put(Constant.Key, secure_Key);
					securePreferences.put(Constant.APPID, appid);
					
					if (!uc.isNetworkAvailable(context)) {
						ShowErrorDialogRestart(R.string.noInternetConnection, context);
						return;
					}
					String mobileNumber = securePreferences.getString(Constant.Mobile);
					String customerID = securePreferences.getString(Constant.UserID);
					String gcmID = securePreferences.getString(Constant.GCMID);
											
					if (!uc.isNetworkAvailable(context)){
						ShowErrorDialogRestart(R.string.noInternetConnection, context);
						return;
					}
					 mobileNumber = securePreferences.getString(Constant.Mobile);
					 customerID = securePreferences.getString(Constant.UserID);
					 gcmID = securePreferences.getString(Constant.GCMID);
					String deviceUDID = securePreferences.getString(Constant.UUID);
					// Second step of the link chain. Its result decides whether the link is
					// opened, login is shown, or an update prompt appears.
					new CheckForUpdateService(customerID, mobileNumber, deviceUDID, gcmID).execute();

				}

			} catch (Exception e) {
				// Any parse failure, including a null result or missing fields, ends in the
				// restart dialog.
				e.printStackTrace();
				
				Retry();
			}

		}

	}

	/** Reads the CheckForUpdates part of the update reply; SplashActivity reads it the same way. */
	static CheckForUpdateEntity ParseCheckForUpdates(JSONObject jo_Inner_CheckForUpdates, UtilityClass uc) throws Exception {
		// getString and getJSONArray throw when a key is missing, so one absent field aborts the
		// whole parse and the caller's catch handles it.
		CheckForUpdateEntity checkForUpdate = new CheckForUpdateEntity();
		JSONArray jArray_Countries = jo_Inner_CheckForUpdates.getJSONArray("Countries");
		for (int j = 0; j < jArray_Countries.length(); j++) {
			JSONObject jO_Countries = jArray_Countries.getJSONObject(j);
			CountriesEntity countriesEntity = new CountriesEntity();
			countriesEntity.CountryID = jO_Countries.getString("CountryID");
			countriesEntity.CountryTwoLetterCode = jO_Countries.getString("CountryTwoLetterCode");
			countriesEntity.CountryThreeLetterCode = jO_Countries.getString("CountryThreeLetterCode");
			countriesEntity.CountryName = jO_Countries.getString("CountryName");
			JSONArray jArray_Translations = jO_Countries.getJSONArray("Translations");
			// The English name is passed as the third argument of each translation lookup.
			countriesEntity.CountryNameAr = uc.TranslateText(jArray_Translations, "Ar", countriesEntity.CountryName);
			countriesEntity.CountryNameFr = uc.TranslateText(jArray_Translations, "Fr", countriesEntity.CountryName);
			countriesEntity.CountryISDCode = jO_Countries.getString("CountryISDCode");
			countriesEntity.CurrencyCode = jO_Countries.getString("CurrencyCode");
			countriesEntity.Code = jO_Countries.getString("Code");
			JSONObject Images = jO_Countries.getJSONObject("Images");
			countriesEntity.Image = Images.getString("ImageURL1");
			CountryBranchInfo cb = new CountryBranchInfo();
			// isNull is true both for a missing key and for JSON null. In either case cbi is not
			// assigned.
			if (!jO_Countries.isNull("CountryBranch")) {
				JSONObject CountryBranch = jO_Countries.getJSONObject("CountryBranch");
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
		JSONObject jO_Orders = jo_Inner_CheckForUpdates.getJSONObject("Orders");
		// The count is kept as text, which is why the badge checks compare against "0", "null" and
		// the empty string.
		checkForUpdate.OrdersCount = jO_Orders.getString("OrdersCount");
		return checkForUpdate;
	}

	/**
	 * Fetches the update bundle for the current user and device, then acts on the link that opened
	 * the activity.
	 */
	public class CheckForUpdateService extends AsyncTask<String, Integer, String> {
		String customerID;
		String mobileNumber;
		String deviceUDID;
		String notificationid;
		Dialog LDialog;

		public CheckForUpdateService(String customerID, String mobileNumber, String deviceUDID, String notificationid) {
			this.customerID = customerID;
			this.mobileNumber = mobileNumber;
			this.deviceUDID = deviceUDID;
			this.notificationid = notificationid;
		}

		@Override
		protected void onPreExecute() {
			LDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			// The body is JSON-like text built by concatenation with single quotes, so values are
			// inserted as they are.
			String body = "{'customerID':'" + customerID + "','mobileNumber':'" + mobileNumber + "','deviceUDID':'" + deviceUDID + "','notificationid':'" + notificationid + "'}";
			String response = uc.getServicesOM("CheckForUpdates", body, context);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			if(gs.LOG)	Log.i("CheckForUpdate_response", result);
			uc.hideDialog(LDialog);
			try {
				// Expects a reply of the form prefix:::json and parses the part after the first
				// separator. For example, "x:::{...}" yields "{...}". A reply with no separator
				// throws, and the catch shows the restart error.
				String jsonResult = result.split(":::")[1].toString();
				JSONObject jo_Result_service = new JSONObject(jsonResult);
				JSONObject jo_Outer_CheckForUpdates = jo_Result_service.getJSONObject("StatusInfo");
				String status = jo_Outer_CheckForUpdates.getString("Status");
				// Only a Status of "1" counts as success. Any other value shows the restart error.
				if (status.equals("1")) {
					CheckForUpdateEntity checkForUpdate = ParseCheckForUpdates(new JSONObject(jo_Result_service.getString("CheckForUpdates")), uc);
					// Stored globally, so the badge and country lookup in init and onResume read
					// this bundle.
					gs.CheckForUpdate = checkForUpdate;

					// The comparison is exact and case-sensitive, so any value other than "NO" is
					// treated as an available update.
					if (checkForUpdate.isUpdateAvailable.equals("NO")) {	
						Intent intent = getIntent();
						String action = intent.getAction();
						Uri data = intent.getData();
						
						if (data != null) {
							String urlLink = data.toString();
							String LinkLastInfo = urlLink.substring(urlLink.lastIndexOf("/") + 1);
							// A user id that is non-empty and not "0" counts as logged in. The
							// link's last path segment is forwarded; for example, a link ending
							// "/pay/AB12" sends "AB12".
							if (!securePreferences.getString(Constant.UserID).isEmpty() && !securePreferences.getString(Constant.UserID).equalsIgnoreCase("0")) {
								Intent intent1 = new Intent(MainActivity.this, PayOrderLinkActivity.class);
								intent1.putExtra("LinkLastInfo", LinkLastInfo);
								intent1.putExtra("LINK", "directlink");
								startActivity(intent1);
								// Finishing matters because this activity has no inflated layout
								// on the link path, so going back would land on an empty screen.
								finish();
								
							}else{
								Intent intent1 = new Intent(MainActivity.this, LoginActivity.class);
								startActivity(intent1);
								finish();	
							}
						}

					} else {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
						alertDialog.setTitle("Update available");
						alertDialog.setMessage("Latest update available for this application, New version : " + gs.CheckForUpdate.AppVersion);
						alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {							
							public void onClick(DialogInterface dialog, int which) {								 
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(gs.CheckForUpdate.AppLink));
								startActivity(browserIntent);
								
							}
						});
						// Cancel appears only when isMandatory is exactly "false". With
						// setCancelable(false), a mandatory update can be left only through OK.
						if (gs.CheckForUpdate.isMandatory.equals("false")) {
							alertDialog.setNegativeButton("Cancel", null);
						}
						alertDialog.setCancelable(false);
						alertDialog.show();
					}

				} else {
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.RestartApplication, context);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.RestartApplication, context);
			}

		}
	}

}
