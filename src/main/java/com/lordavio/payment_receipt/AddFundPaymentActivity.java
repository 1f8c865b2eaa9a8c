/*
 * Runs one payment for a wallet top-up or service purchase and then shows its receipt. It chooses
 * between two payment paths. One fetches the allowed card brands and hands a card request to the
 * OPActivity SDK base class, whose result callbacks report the outcome to a server URL. The other
 * loads a signed payment URL in a WebView and watches for a return link that carries a result and
 * a hash. A verified capture leads to Success, which credits the transaction on the server. Every
 * branch ends in ShowReceipt, which opens AddfundReceiptActivity with the receipt text and the
 * shared ServicePaymentEntity, then closes this screen.
 */
package com.lordavio.payment_receipt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.op.android.activities.OPActivity;
import com.op.android.card.OPCardListItem;
import com.op.android.card.OPCredentials;
import com.op.android.card.OPPayData;
import com.op.android.card.OPPayType;
import com.op.android.net.OPErrorAction;
import com.op.android.net.OPServerResponse;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.model.FinalTelecomEntity;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.utility.VersionUtils;
import com.lordavio.wallet.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddFundPaymentActivity extends OPActivity
{

	/**
	 * Wallet balance taken from the CreditTransaction response; setReceipt prints it and stores it
	 * in preferences.
	 */
	String bal;
	Context context;
	UtilityClass uc;
	GlobalState gs;
	/**
	 * Lower-case language code of the resources' locale as read in onCreate, before setLanguage
	 * applies the stored preference; it is sent as the language parameter of the payment URL.
	 */
	String lang;
	String support;
	String UUID;
	SecurePreferences sharedPreferences;
	ProgressBar pb;
	/**
	 * Payment details passed in by the caller under "ServicePaymentDetails". They are read by
	 * every step, and paymentID and Status are written back into this same object before it is
	 * passed on to the receipt screen.
	 */
	ServicePaymentEntity s;
	/**
	 * Progress dialog shared by GetPaymentService, ProcessTransactionService, FillWalletService
	 * and UpdatePaymentKSAService; each overwrites it in onPreExecute and hides whatever it holds
	 * in onPostExecute.
	 */
	Dialog loadingDialog;
	/**
	 * "True" or "False", set by the receipt builders and sent to the receipt screen as the
	 * "Status" extra.
	 */
	String Status = "";
	String PaymentChannels = "";
	/**
	 * Payment-channel names collected from the channel list; setPayfort maps them to card types.
	 */
	ArrayList<String> patchn = new ArrayList<String>();
	String greycc = "#778899";
	String bluecc = "#0999B6";
	String bluecctrackid = "#0aaac7";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		// The preferences store must be open before anything below runs, because support, UUID,
		// the language, keys and account fields all come from it.
		sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		support = sharedPreferences.getString("support");
		UUID = sharedPreferences.getString(Constant.UUID);
		Locale locale = getResources().getConfiguration().locale;
		lang = locale.getLanguage().toLowerCase();
		setLanguage(sharedPreferences.getString(Constant.Language));
		setContentView(R.layout.spayment);
		((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				onBackPressed();
			}
		});
		// The entity must be present in the intent; every later step dereferences s without a null
		// check.
		s = (ServicePaymentEntity) getIntent().getSerializableExtra("ServicePaymentDetails");
		String query = GetPaymentLink();
		// Only the "ksapfdcccsdk" channel uses the SDK card flow: the signed URL is sent to a
		// service that returns allowed channels. Every other channel opens the URL directly in the
		// WebView.
		if (s.paymentchannel.equalsIgnoreCase("ksapfdcccsdk"))
		{
			new GetPaymentService(query).execute();
		} else
		{
			setPaymentPage(query);
		}
	}

	/**
	 * Builds the signed payment URL from the entity, a millisecond timestamp and a random number
	 * in the range [1000, 10000), according to uc.randomNumber's arguments. The hash covers the
	 * same values the URL carries, so the server can recompute it. If anything throws, the bare
	 * s.URL is returned with no parameters.
	 */
	String GetPaymentLink()
	{
		try
		{
			String Key = sharedPreferences.getString(Constant.Key);
			Calendar c = Calendar.getInstance();
			// Locale.ENGLISH keeps the digits ASCII whatever the device locale. The pattern puts a
			// space between date and time, which the replace step below turns into %20.
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
			String datetime = dateformat.format(c.getTime());
			String description = s.paymentchannel + s.TrackID;
			String rand = String.valueOf(uc.randomNumber(1000, 10000));
			// Each value is followed by its field name as a literal tag, then gs.KEY1_pay and
			// "original" at the end. The exact order matters because the server must rebuild this
			// string to check the hash.
			String data = s.paymentchannel + "paymentchannel" + s.TrackID + "isysid" + s.paymentamount + "amount" + datetime + "timestamp" + description + "description" + rand + "rnd" + gs.KEY1_pay + "original";
			if (gs.LOG)
			{
				Log.i("PAYMENTStringForHashing", data);
			}
			String hash_data = "";
			try
			{
				// If HMAC computation throws, hash_data stays "" and the URL is still sent with an
				// empty hash parameter.
				hash_data = uc.getHmac_pay(data, gs.KEY1_pay);
				if (gs.LOG)
					Log.i("PAYMENTHashForHashing", hash_data);
			} catch (Exception e)
			{
				e.printStackTrace();

			}
			String custmobile = sharedPreferences.getString(Constant.Mobile);
			String custid = sharedPreferences.getString(Constant.UserID);
			// The parameters are concatenated without URL encoding; description and description2
			// both carry the channel-plus-TrackID string that was hashed.
			String URL = s.URL + "?country=" + s.country + "&paymentchannel=" + s.paymentchannel + "&isysid=" + s.TrackID + "&amount=" + s.paymentamount + "&tunnel=" + s.tunnel + "&description=" + description + "&description2=" + description + "&currency=" + s.paymentcurrencycode + "&timestamp=" + datetime + "&rnd=" + rand + "&hash=" + hash_data + "&custid=" + custid + "&custname=" + custmobile + "&language=" + lang;
			// Only spaces are escaped here; any other reserved character in the values passes
			// through as is.
			URL = URL.replace(" ", "%20");
			if (gs.LOG)
				Log.i("URL", URL);
			return URL;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Reached only when building the URL threw.
		return s.URL;
	}

	/**
	 * Takes the JSON array string of channels, such as [{"PaymentChannel":"VISA"}], collects the
	 * names, and starts a new SDK payment for s.TrackID limited to the matching card types. Any
	 * parse failure shows the generic error dialog instead.
	 */
	void setPayfort(String result)
	{
		try
		{
			JSONArray a = new JSONArray(result);
			for (int i = 0; i < a.length(); i++)
			{
				JSONObject f = a.getJSONObject(i);
				String PaymentChannel = f.getString("PaymentChannel");
				patchn.add(PaymentChannel);
			}

			OPPayData opPayData = new OPPayData();
			opPayData.setPayType(OPPayType.NewPayment);
			opPayData.setOrderId(s.TrackID);
			// In hundredths: the amount may have decimals (10.5 is 1050).
			opPayData.setAmount((int) Math.round(uc.parseDouble(s.paymentamount) * 100));
			if (gs.LOG)
				Log.i("s.paymentcurrencycode", s.paymentcurrencycode);
			opPayData.setCurrency(s.paymentcurrencycode);
			OPCredentials myCredential = new OPCredentials();
			// The SDK credentials come from GlobalState fields, not from the server response.
			myCredential.initOPParams(gs.psp_id, gs.user_id, gs.password, gs.passphrase);
			ArrayList<OPCardListItem> listCardsType = new ArrayList<OPCardListItem>();

			// Names are matched exactly and case-sensitively. A name with no match is skipped, and
			// a name listed twice adds its card type twice.
			for (int i = 0; i < patchn.size(); i++)
			{

				if (patchn.get(i).equals("American Express"))
					listCardsType.add(OPCardListItem.createAmericanExpress());
				else if (patchn.get(i).equals("VISA"))
					listCardsType.add(OPCardListItem.createVisaCard());
				else if (patchn.get(i).equals("Master Card"))
					listCardsType.add(OPCardListItem.createMasterCard());
				else if (patchn.get(i).equals("Diners Club"))
					listCardsType.add(OPCardListItem.createDinersClub());
				else if (patchn.get(i).equals("JCB"))
					listCardsType.add(OPCardListItem.createJcb());
				else if (patchn.get(i).equals("Direct Debits DE"))
					listCardsType.add(OPCardListItem.createDirectdebitsDe());
				else if (patchn.get(i).equals("Direct Debits NL"))
					listCardsType.add(OPCardListItem.createDirectdebitsNl());
				else if (patchn.get(i).equals("Direct Debits AT"))
					listCardsType.add(OPCardListItem.createDirectdebitsAt());
				else if (patchn.get(i).equals("Maestro"))
					listCardsType.add(OPCardListItem.createMaestro());
				else if (patchn.get(i).equals("BCMC"))
					listCardsType.add(OPCardListItem.createBcmc());
				else if (patchn.get(i).equals("PostFinance Card"))
					listCardsType.add(OPCardListItem.createPostFinance());

			}

			// The request goes to the PRODUCTION backend; the outcome returns through
			// onResultSuccess, onResultError or onResultCancel.
			sendNewRequest(opPayData, myCredential, listCardsType, OPActivity.Backend.PRODUCTION);
		} catch (Exception e)
		{
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}
	}

	/**
	 * Click handler that returns to MainActivity. CLEAR_TOP removes the activities above an
	 * existing MainActivity instance, and NEW_TASK allows starting from the stored context.
	 */
	public void Home(View v)
	{
		Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * Shows the payment page in the WebView. The client set below watches redirected loads for the
	 * return link that carries the result.
	 */
	private void setPaymentPage(String URL)
	{
		final WebView wv = (WebView) findViewById(R.id.webView);
		pb = (ProgressBar) findViewById(R.id.loading);
		wv.loadUrl(URL);
		wv.getSettings().setJavaScriptEnabled(true);
		// Focus is requested on both press and release so that fields in the page can take
		// keyboard input. Returning false leaves the event to the WebView's own handling.
		wv.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus())
					{
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setBuiltInZoomControls(true);

		// Per-WebView state lives in the anonymous client, so it resets only when setPaymentPage
		// installs a new client.
		wv.setWebViewClient(new WebViewClient()
		{

			String fakel = "fake";
			// Set by shouldOverrideUrlLoading and cleared by the next onPageStarted, so only loads
			// that began as in-page navigations are inspected for a result.
			private boolean isRedirected = false;
			// isysid taken from the last handled return link. Once it equals s.TrackID, later
			// return links are ignored, so Success or Failed runs only once per track ID.
			String trackid = "";

			// Every link is loaded in this same WebView rather than an external browser; returning
			// true tells the WebView that the load was handled here.
			public boolean shouldOverrideUrlLoading(WebView view, String link)
			{
				view.loadUrl(link);
				isRedirected = true;
				return true;
			}

			public void onReceivedSslError(WebView webview, final SslErrorHandler handler, SslError error)
			{
				if (gs.LOG)
					Log.i("onReceivedSslError", "SSLERROR");

				// Only logs, then defers to the default WebViewClient behaviour, which cancels the
				// load on a certificate error.
				super.onReceivedSslError(webview, handler, error);

			}

			// The progress bar is shown here and hidden again in onPageFinished, or immediately
			// after a result link has been handled.
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// Only handle pages reached through shouldOverrideUrlLoading
				if (!isRedirected){
					return;
				}
					
				isRedirected=false;
				if (gs.LOG)
					Log.i("PAGESTART", url);
				pb.setVisibility(View.VISIBLE);
				if (gs.LOG)
					Log.i("LINKPAGEFINISHED", url);
				// A result link is recognised by containing gs.FakeLink. The track ID guard
				// prevents a second handling of the same result when the page loads again.
				if (url.contains(gs.FakeLink) && !trackid.equals(s.TrackID))
				{
					Uri uri = Uri.parse(url);
					// isysid is copied into s.paymentID, which Success later sends as the payment
					// reference.
					trackid = uri.getQueryParameter("isysid");
					s.paymentID = uri.getQueryParameter("isysid");
					if (gs.LOG)
						Log.i("trackid", " " + trackid);
					if (gs.LOG)
						Log.i("PaymetRef", " " + s.paymentID);
					// Only a lower-cased URL containing "&result=captured" can succeed. Any other
					// result, including one with no result parameter, goes straight to Failed.
					if (url.toString().toLowerCase().contains("&result=captured"))
					{
						if (gs.LOG)
							Log.i("CAPTURED", "CAPTURED");
						String urlhash = uri.getQueryParameter("hash");
						if (gs.LOG)
							Log.i("urlhash", urlhash);
						String result = uri.getQueryParameter("result");
						if (gs.LOG)
							Log.i("result", result);
						// The string to verify is gs.iv_pay, then "isysid=<id>&result=<result>",
						// then gs.iv_pay again, keyed with gs.keyh_pay. For isysid=42 and
						// result=CAPTURED the inner part is "isysid=42&result=CAPTURED".
						String hashdata = gs.iv_pay + "isysid=" + trackid + "&result=" + result + gs.iv_pay;
						if (gs.LOG)
							Log.i("hashtdata", hashdata);
						String completeHash = "";
						try
						{
							// If the HMAC throws, completeHash stays "" and cannot match a
							// non-empty URL hash, so the outcome is Failed.
							completeHash = uc.getHmac_compare(hashdata, gs.keyh_pay);
						} catch (Exception e) 
						{
							e.printStackTrace();
						}
						if (gs.LOG)
						{
							Log.i("hash", completeHash);
							Log.i("urlhash", urlhash);
							Log.i("hashtdata", hashdata);
						}
						// The comparison ignores case, so upper- and lower-case hex digests match.
						// A missing hash parameter (null) never matches.
						if (completeHash.equalsIgnoreCase(urlhash))
						{
							Success();
						} else
						{
							if (gs.LOG)
								Log.i("NOTCAPTURED", "TEMPARED");
							Failed();
						}

					} else
					{
						if (gs.LOG)
							Log.i("NOTCAPTURED", "NOTCAPTURED");
						Failed();
					}
					// Both views are hidden after a result because Success or Failed moves on to
					// the receipt.
					pb.setVisibility(View.INVISIBLE);
					wv.setVisibility(View.INVISIBLE);
				}

			}

			public void onPageFinished(WebView view, String url)
			{
				if (gs.LOG)
					Log.i("PAGEFINISHED", url);
				pb.setVisibility(View.INVISIBLE);
				// The stored language is applied again to the app resources after each page
				// finishes loading.
				setLanguage(sharedPreferences.getString(Constant.Language));
			}
		});

	}

	/**
	 * Runs after a captured payment. It reports revenue to Adjust, credits the transaction on the
	 * server, and, for the two bill-payment service types below, also sends a payment advice. Each
	 * step has its own try, so a tracking failure does not stop the credit.
	 */
	private void Success()
	{
		try
		{
			AdjustEvent adjustEvent = new AdjustEvent("nz50ti");
			// Commas are removed before parsing, so "1,250.00" becomes 1250.0. A value that still
			// does not parse throws and only skips tracking.
			adjustEvent.setRevenue(Double.parseDouble(s.paymentamount.replace(",", "")), s.paymentcurrencycode);
			adjustEvent.setOrderId(s.TrackID);
			Adjust.trackEvent(adjustEvent);

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			String CustomerID = sharedPreferences.getString("CustomerID");
			JSONObject obj = new JSONObject();
			String ccode = sharedPreferences.getString(Constant.CCountryTwoLetterCode);
			obj.put("transCurrency", s.paymentcurrencycode);
			// Later in this object "paymentref" is put again with s.paymentID, and the later put
			// replaces this value, so the request carries s.paymentID.
			obj.put("paymentref", s.PmtRefInfo);
			obj.put("trackid", s.TrackID);
			obj.put("amount", s.serviceamount);
			obj.put("mobile", s.MobileNumber);
			obj.put("userid", s.instruction);
			obj.put("paymentstatus", "CAPTURED");
			// The stored wallet password is passed through uc.encryptPWD before it is added to the
			// request.
			obj.put("password", uc.encryptPWD(sharedPreferences.getString(Constant.WalletPassword)));
			obj.put("paymentref", s.paymentID);
			obj.put("transactionamount", s.paymentamount);
			obj.put("username", sharedPreferences.getString(Constant.Mobile));
			obj.put("currency", s.servicecurrencyCode);
			obj.put("paymentservice", s.paymentchannel);
			obj.put("paymentservicename", s.paymentChannelName);
			obj.put("email", sharedPreferences.getString(Constant.Email));
			obj.put("countrycode", ccode);
			obj.put("WalletCode", s.param1);
			obj.put("ServiceConfigID", s.serviceconfigID);
			obj.put("PaymentConfigID", s.paymentconfigid);
			// ProcessTransactionService ends in setReceipt or setServiceFailedReceipt, and either
			// one closes this activity.
			new ProcessTransactionService(obj).execute();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Both conditions must hold: serviceType is Universities or Electricity, and the group
		// type is the matching EGeF group. In that case a second task runs beside the credit, and
		// it also ends in a receipt.
		if ((s.serviceType.equals("Universities") || s.serviceType.equals("Electricity")) && (s.ServiceGroupType.equals("UniversityEGeF") || s.ServiceGroupType.equals("ElectricityEGeF")))
		{
			String ccode2 = sharedPreferences.getString(Constant.CCountryTwoLetterCode);
			new PaymentAdviceService(s.TrackID, s.EPayBillRecID, s.Amount, s.BillNumber, s.BillingAcct, s.ServiceCode, s.PmtRefInfo, "", s.ServiceCode, s.paymentamount, s.msisdn, "", "", s.TrackID, ccode2, s.paymentID, s.SequenceAmounts, s.FeeAmount, s.paymentID, s.paymentchannel, s.serviceamount, s.servicecurrencyCode, s.paymentamount, s.paymentcurrencycode, s.paymentchannel + s.TrackID, s.paymentchannel + s.TrackID, sharedPreferences.getString("CustomerID")).execute();
		}

	}

	/**
	 * Every payment failure goes to the receipt that shows the payment as not captured.
	 */
	private void Failed()
	{
		setFailedReceipt();
	}

	/**
	 * Success receipt: service succeeded and payment captured, plus the balance returned by the
	 * credit. It must run only after bal has been set.
	 */
	void setReceipt()
	{
		// The new balance is saved under WBALANCE before the receipt opens.
		sharedPreferences.put(Constant.WBALANCE, bal);
		FinalTelecomEntity mFence = new FinalTelecomEntity();
		// The FinalTelecomEntity filled below is not passed to ShowReceipt; only the result text,
		// Status and s are sent.
		Status = "True";
		mFence.TransactionStatus = false;
		mFence.PaymentStatus = true;
		mFence.mobileno = s.MobileNumber;
		mFence.amount = s.paymentamount;
		mFence.servicename = s.serviceName;
		mFence.servicecode = s.ServiceCode;
		String result = s.serviceName + "\n\n";
		result = result + getResources().getString(R.string.trackIdR) + " " + s.TrackID + "\n";
		result = result + getResources().getString(R.string.PaymentAmountR) + " " + s.paymentamount + " " + s.paymentcurrencycode + "\n";
		result = result + getResources().getString(R.string.ServiceAmountR) + " " + s.serviceamount + " " + s.servicecurrencyCode + "\n";
		result = result + getResources().getString(R.string.mobileR) + " " + s.MobileNumber + "\n";
		result = result + getResources().getString(R.string.serviceStatusR) + " " + getResources().getString(R.string.successR) + "\n";
		result = result + getResources().getString(R.string.paymentStatusR) + " " + getResources().getString(R.string.captured) + "\n";
		result = result + getResources().getString(R.string.availableBalance) + " " + bal + " " + s.servicecurrencyCode + "\n";
		// For Uganda and Nigeria ("ug", "ng") a customer-care line is added. It reads Phone1 of
		// the country at gs.CPosition, so that list must already be loaded.
		if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng"))
			result = result + getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
		result = result + getString(R.string.ThankUMsgR);
		ShowReceipt(result);
	}

	/**
	 * Used when payment was captured but the service step failed: it shows service status as
	 * failed and payment status as captured.
	 */
	void setServiceFailedReceipt()
	{
		FinalTelecomEntity mFence = new FinalTelecomEntity();
		Status = "False";
		mFence.TransactionStatus = false;
		mFence.PaymentStatus = true;
		mFence.mobileno = s.MobileNumber;
		mFence.amount = s.paymentamount;
		mFence.servicename = s.serviceName;
		mFence.servicecode = s.ServiceCode;
		String result = s.serviceName + "\n\n";
		result = result + getResourceString(R.string.trackIdR) + s.TrackID + "\n";
		result = result + getResources().getString(R.string.PaymentAmountR) + " " + s.paymentamount + " " + s.paymentcurrencycode + "\n";
		result = result + getResources().getString(R.string.ServiceAmountR) + " " + s.serviceamount + " " + s.servicecurrencyCode + "\n";
		result = result + getResources().getString(R.string.mobileR) + " " + s.MobileNumber + "\n";
		result = result + getResources().getString(R.string.serviceStatusR) + " " + getResources().getString(R.string.failR) + "\n";
		result = result + getResources().getString(R.string.paymentStatusR) + " " + getResources().getString(R.string.captured) + "\n";
		if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng"))
			result = result + getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
		result = result + getString(R.string.ThankUMsgR);
		if (gs.LOG)
			Log.i("RECEIPT", result);
		ShowReceipt(result);
	}

	/**
	 * Used when the payment itself failed or could not be verified: it shows service status as
	 * failed and payment status as not captured.
	 */
	void setFailedReceipt()
	{
		FinalTelecomEntity mFence = new FinalTelecomEntity();
		Status = "False";
		mFence.TransactionStatus = false;
		mFence.PaymentStatus = true;
		mFence.mobileno = s.MobileNumber;
		mFence.amount = s.paymentamount;
		mFence.servicename = s.serviceName;
		mFence.servicecode = s.ServiceCode;
		String result = s.serviceName + "\n\n";
		result = result + getResourceString(R.string.trackIdR) + s.TrackID + "\n";
		result = result + getResources().getString(R.string.PaymentAmountR) + " " + s.paymentamount + " " + s.paymentcurrencycode + "\n";
		result = result + getResources().getString(R.string.ServiceAmountR) + " " + s.serviceamount + " " + s.servicecurrencyCode + "\n";
		result = result + getResources().getString(R.string.mobileR) + " " + s.MobileNumber + "\n";
		result = result + getResources().getString(R.string.serviceStatusR) + " " + getResources().getString(R.string.failR) + "\n";
		result = result + getResources().getString(R.string.paymentStatusR) + " " + getResources().getString(R.string.notCaptured) + "\n";
		if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng"))
			result = result + getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
		result = result + getString(R.string.ThankUMsgR);
		if (gs.LOG)
			Log.i("RECEIPT", result);
		ShowReceipt(result);
	}

	/**
	 * Opens the receipt screen with the text, Status and the entity, then finishes, so back
	 * navigation does not return to the payment page.
	 */
	void ShowReceipt(String result)
	{
		setLanguage(sharedPreferences.getString(Constant.Language));
		Intent s3 = new Intent(context, AddfundReceiptActivity.class);
		s3.putExtra("Result", result);
		s3.putExtra("Status", Status);
		s3.putExtra("ServicePaymentDetails", s);
		startActivity(s3);
		finish();
	}

	/**
	 * Shorthand for looking up a string resource in the current configuration.
	 */
	String getResourceString(int id)
	{
		return (getResources().getString(id));
	}

	// PayFort

	@Override
	protected void onResultSuccess(OPServerResponse opServerResponse)
	{

		// Reached when the SDK reports a completed card payment. All response fields are forwarded
		// to the server so it can record the payment before any credit happens.
		if (gs.LOG)
			Log.i("PayfortonResultSuccess", "_" + opServerResponse.toString());

		if (gs.LOG)
			Log.i("PayfortonResultSuccess", "getAlias_" + opServerResponse.getAlias());
		if (gs.LOG)
			Log.i("PayfortonResultSuccess", "getBrand_" + opServerResponse.getBrand());
		if (gs.LOG)
			Log.i("PayfortonResultSuccess", "getPm_" + opServerResponse.getPm());
		if (gs.LOG)
			Log.i("PayfortonResultSuccess", "getPayId_" + opServerResponse.getPayId());
		if (gs.LOG)
			Log.i("PayfortonResultSuccess", "getCardHolder_" + opServerResponse.getCardHolder());
		if (gs.LOG)
			Log.i("PayfortonResultSuccess", "getAmount_" + opServerResponse.getAmount());
		if (gs.LOG)
			Log.i("PayfortonResultSuccess", "getAcceptance_" + opServerResponse.getAcceptance());
		if (gs.LOG)
			Log.i("PayfortonResultSuccess", "getExpireDate_" + opServerResponse.getExpireDate());
		if (gs.LOG)
			Log.i("PayfortonResultSuccess", "getAddress_" + opServerResponse.getAddress());
		if (gs.LOG)
			Log.i("PayfortonResultSuccess", "getCity_" + opServerResponse.getCity());
		if (gs.LOG)
			Log.i("PayfortonResultSuccess", "getCurrency_" + opServerResponse.getCurrency());
		if (gs.LOG)
			Log.i("PayfortonResultSuccess", "getOrderId_" + opServerResponse.getOrderId());
		if (gs.LOG)
			Log.i("PayfortonResultSuccess", "getStatus_" + opServerResponse.getStatus());
		if (gs.LOG)
			Log.i("PayfortonResultSuccess", "getStatusId_" + opServerResponse.getStatusId());
		if (gs.LOG)
			Log.i("PayfortonResultSuccess", "NcErrorPlusId()_" + opServerResponse.getNcErrorPlusId());
		if (gs.LOG)
			Log.i("PayfortonResultSuccess", "NcErrorCn_" + opServerResponse.getNcErrorCn());
		// Each SDK field becomes a query parameter appended to gs.PayFortAfterPaymentURL. Status
		// is forced to SUCCESS, and the SDK status text goes into StatusDescription.
		String d = "?Alias=" + opServerResponse.getAlias() + "&Brand=" + opServerResponse.getBrand() + "&Pm=" + opServerResponse.getPm() + "&PayId=" + opServerResponse.getPayId() + "&CardHolder=" + opServerResponse.getCardHolder() + "&Amount=" + opServerResponse.getAmount() + "&Acceptance=" + opServerResponse.getAcceptance() + "&ExpireDate=" + opServerResponse.getExpireDate() + "&Address=" + opServerResponse.getAddress() + "&City=" + opServerResponse.getCity() + "&Currency=" + opServerResponse.getCurrency() + "&OrderId=" + opServerResponse.getOrderId() + "&Status=SUCCESS" + "&StatusDescription=" + opServerResponse.getStatus() + "&StatusId=" + opServerResponse.getStatusId() + "&NcErrorPlusId=" + opServerResponse.getNcErrorPlusId() + "&NcErrorCn=" + opServerResponse.getNcErrorCn() + "&NcErrorCardNo=" + opServerResponse.getNcErrorCardNo() + "&NcErrorId=" + opServerResponse.getNcErrorId() + "&NcStatusId=" + opServerResponse.getNcStatusId();

		if (gs.LOG)
			Log.i("LINKSUCCESSURL", gs.PayFortAfterPaymentURL + d);
		// The SDK path has no separate payment reference, so the track ID stands in as paymentID
		// for the later credit request.
		s.paymentID = s.TrackID;
		new UpdatePaymentKSAService(gs.PayFortAfterPaymentURL + d, "SUCCESS").execute();

	}

	/**
	 * Reports the failure to the same server URL with Status=FAIL, the SDK's error description,
	 * the order ID and the amount. UpdatePaymentKSAService then shows the failed receipt.
	 */
	@Override
	protected void onResultError(OPPayType opPayType, OPErrorAction opErrorAction)
	{
		if (gs.LOG)
			Log.i("PayfortonResultError", "_" + opErrorAction.toString());
		if (gs.LOG)
			Log.i("PayfortongetErrorDesc", "_" + opErrorAction.getErrorDescription(context));
		if (gs.LOG)
			Log.i("PayfortonactionTypename", "_" + opPayType.name());
		String d = "?Status=FAIL" + "&StatusDescription=" + opErrorAction.getErrorDescription(context) + "&OrderId=" + s.TrackID + "&Amount=" + s.paymentamount;
		if (gs.LOG)
			Log.i("LINKSUCCESSURL", gs.PayFortAfterPaymentURL + d);
		new UpdatePaymentKSAService(gs.PayFortAfterPaymentURL + d, "FAIL").execute();
	}

	@Override
	protected void onResultCancel()
	{
		if (gs.LOG)
			Log.i("PayfortonResultCancel", "onResultCancel");
		// Cancelling closes the screen without notifying the server and without showing a receipt.
		finish();
	}

	/**
	 * Sends the signed payment URL through uc.GetPaymentCall on a background thread and expects
	 * JSON back. Status "0" with a non-null PaymentChannels string continues to setPayfort;
	 * anything else shows the generic error dialog.
	 */
	public class GetPaymentService extends AsyncTask<String, Integer, String>
	{

		String query;

		public GetPaymentService(String query)
		{
			this.query = query;
		}

		@Override
		protected void onPreExecute()
		{
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params)
		{
			String res = uc.GetPaymentCall(query);
			return res;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (gs.LOG)
				Log.i("RESPONSESSSSS", result);

			// The dialog is hidden before parsing, so it closes even when parsing fails.
			uc.hideDialog(loadingDialog);
			try
			{
				JSONObject json = new JSONObject(result);
				String code = json.getString("Status");

				if (code.equals("0"))
				{
					if (!json.isNull("PaymentChannels"))
						setPayfort(json.getString("PaymentChannels"));
					else
					{
						ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
					}
				} else
				{
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}

		}
	}

	/**
	 * Posts the credit request built in Success as "CreditTransaction". A successful reply carries
	 * a "response" object with a Balance, which leads to the success receipt.
	 */
	public class ProcessTransactionService extends AsyncTask<String, Integer, String>
	{
		JSONObject obj;

		public ProcessTransactionService(JSONObject obj)
		{
			this.obj = obj;
		}

		@Override
		protected void onPreExecute()
		{
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params)
		{
			String res = uc.getOneInServices("CreditTransaction", obj, AddFundPaymentActivity.this);
			return res;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (gs.LOG)
				Log.i("RESPONSESSSSS", result);

			uc.hideDialog(loadingDialog);
			// A reply starting with "ERROR" goes to the service-failed receipt, because by this
			// point the payment itself was already captured.
			if (!result.startsWith("ERROR"))
			{
				try
				{

					JSONObject json = new JSONObject(result);
					// A reply without a "response" object, or with a JSON null there, is treated
					// as a failed service.
					if (json.isNull("response"))
					{
						setServiceFailedReceipt();
					} else
					{

						JSONObject obj = json.getJSONObject("response");
						// bal must be set before setReceipt, which prints and stores it.
						bal = obj.getString("Balance");
						setReceipt();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					setServiceFailedReceipt();
				}

			} else
			{
				setServiceFailedReceipt();
			}
		}
	}

	/**
	 * Sends the bill payment advice for the EGeF university and electricity services. It keeps its
	 * own adviceDialog so it does not overwrite the shared loadingDialog of the credit task
	 * running at the same time.
	 */
	public class PaymentAdviceService extends AsyncTask<String, Integer, String>
	{
		String TrackId;
		String EPayBillRecID;
		String Amount;
		String BillNumber;
		String BillingAcct;
		String ServiceCode;
		String PmtRefInfo;
		String ServiceId;
		String ServiceName;
		String amount;
		String msisdn;
		String voucher;
		String serial;
		String TransactionId;
		String countryCode;
		String paymentRef;
		String SequenceAmounts;
		String FeeAmount;
		String paymentReference;
		String paymentChannelCode;
		String serviceamount;
		String servicecurrencyCode;
		String paymentamount;
		String paymentcurrencycode;
		String info2;
		String infotext;
		String customerid;
		Dialog adviceDialog;

		public PaymentAdviceService(String TrackId, String EPayBillRecID, String Amount, String BillNumber, String BillingAcct, String ServiceCode, String PmtRefInfo, String ServiceId, String ServiceName, String amount, String msisdn, String voucher, String serial, String TransactionId, String countryCode, String paymentRef, String SequenceAmounts, String FeeAmount, String paymentReference, String paymentChannelCode, String serviceamount, String servicecurrencyCode, String paymentamount, String paymentcurrencycode, String info2, String infotext, String customerid)
		{
			this.TrackId = TrackId;
			this.EPayBillRecID = EPayBillRecID;
			this.Amount = Amount;
			this.BillNumber = BillNumber;
			this.BillingAcct = BillingAcct;
			this.ServiceCode = ServiceCode;
			this.PmtRefInfo = PmtRefInfo;
			this.ServiceId = ServiceId;
			this.ServiceName = ServiceName;
			this.amount = amount;
			this.msisdn = msisdn;
			this.voucher = voucher;
			this.serial = serial;
			this.TransactionId = TransactionId;
			this.countryCode = countryCode;
			this.paymentRef = paymentRef;
			this.SequenceAmounts = SequenceAmounts;
			this.FeeAmount = FeeAmount;
			this.paymentReference = paymentReference;
			this.paymentChannelCode = paymentChannelCode;
			this.serviceamount = serviceamount;
			this.servicecurrencyCode = servicecurrencyCode;
			this.paymentamount = paymentamount;
			this.paymentcurrencycode = paymentcurrencycode;
			this.info2 = info2;
			this.infotext = infotext;
			this.customerid = customerid;
		}

		@Override
		protected void onPreExecute()
		{
			adviceDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params)
		{
			// The request is written with single-quoted JSON keys and values. SequenceAmounts
			// alone is inserted without quotes, so it must already be a JSON value such as an
			// array.
			String query = String.format("{'TrackId':'%s','EPayBillRecID':'%s','Amount':'%s','BillNumber':'%s','BillingAcct':'%s','ServiceCode':'%s','PmtRefInfo':'%s','ServiceId':'%s','ServiceName':'%s','amount':'%s','msisdn':'%s','voucher':'%s','serial':'%s','TransactionId':'%s','countryCode':'%s','paymentRef':'%s','SequenceAmounts':%s,'FeeAmount':'%s','paymentReference':'%s','paymentChannelCode':'%s','serviceamount':'%s','servicecurrencyCode':'%s','paymentamount':'%s','paymentcurrencycode':'%s','info2':'%s','infotext':'%s','customerid':'%s'}", TrackId, EPayBillRecID, Amount, BillNumber, BillingAcct, ServiceCode, PmtRefInfo, ServiceId, ServiceName, amount, msisdn, voucher, serial, TransactionId, countryCode, paymentRef, SequenceAmounts, FeeAmount, paymentReference, paymentChannelCode, serviceamount, servicecurrencyCode, paymentamount, paymentcurrencycode, info2, infotext, customerid);
			String res = uc.getServices("PaymentAdvice", query, context);
			return res;
		}

		@Override
		protected void onPostExecute(String result)
		{

			if (gs.LOG)
				Log.i("RESPONSESSSSS", result);

			uc.hideDialog(adviceDialog);
			// uc.getServices replies in the form "OK:::<json>"; any reply not starting with "OK"
			// counts as a failed service.
			if (result.startsWith("OK"))
			{
				try
				{
					// The JSON is taken from the part after the first ":::" separator. If the
					// separator is missing, arr[1] throws and the catch below shows the
					// service-failed receipt.
					String arr[] = result.split(":::");
					JSONObject jobj = new JSONObject(arr[1]);
					JSONObject Status = jobj.getJSONObject("Status");
					String code = Status.getString("Status");
					// Two codes must both pass: the outer Status.Status must be "1" and
					// PayResponse.Statusid must be "0". Any other combination sets s.Status to
					// "Failed".
					if (code.equals("1"))
					{
						JSONObject PayResponse = jobj.getJSONObject("PayResponse");
						String res = PayResponse.getString("Statusid");
						// The fields read inside this branch are not used afterwards; a missing
						// one still throws and ends in the failed receipt.
						if (res.equals("0"))
						{
							String Statusid = PayResponse.getString("Statusid");
							String TrackId = PayResponse.getString("TrackId");
							String PmtId = PayResponse.getString("PmtId");
							String PmtIdType = PayResponse.getString("PmtIdType");
							String Status2 = PayResponse.getString("Status");
							s.Status = "Successful";
							setReceipt();
						} else
						{
							s.Status = "Failed";
							setServiceFailedReceipt();
						}
					} else
					{
						s.Status = "Failed";
						setServiceFailedReceipt();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					s.Status = "Failed";
					setServiceFailedReceipt();
				}

			} else
			{
				s.Status = "Failed";
				setServiceFailedReceipt();
			}

		}
	}

	/**
	 * Wallet top-up request built from the GlobalState service account and the device UUID.
	 * FillWalletStatus "1" shows the success receipt and updates the wallet through
	 * uc.CustomerWallet.
	 */
	public class FillWalletService extends AsyncTask<String, Integer, String>
	{

		String mobile;
		String custid;
		String amount;
		String paymentchannel;
		String trackid;
		String walletcode;
		String countrycode;
		String paymentamount;
		String paymentchannelcode;
		String servicecurrencycode;

		public FillWalletService(String mobile, String custid, String amount, String paymentchannel, String trackid, String walletcode, String countrycode, String paymentamount, String paymentchannelcode, String servicecurrencycode)
		{
			this.mobile = mobile;
			this.custid = custid;
			this.amount = amount;
			this.paymentchannel = paymentchannel;
			this.trackid = trackid;
			this.walletcode = walletcode;
			this.countrycode = countrycode;
			this.paymentamount = paymentamount;
			this.paymentchannelcode = paymentchannelcode;
			this.servicecurrencycode = servicecurrencycode;
		}

		@Override
		protected void onPreExecute()
		{
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params)
		{
			// appid is inserted without quotes, so gs.WAPPID must form a valid JSON literal on its
			// own.
			String query = String.format("{'username':'%s','password':'%s','deviceudid':'%s','appid':%s,'servicecode':'%s','mobileno':'%s','customerid':'%s','amount':'%s','paymentChannel':'%s','trackid':'%s','walletcode':'%s','countrycode':'%s','paymentamount':'%s','paymentchannelcode':'%s','servicecurrencycode':'%s'}", gs.USERNAME, gs.PASSWORD, UUID, gs.WAPPID, gs.WSERVICECODE, mobile, custid, amount, paymentchannel, trackid, walletcode, countrycode, paymentamount, paymentchannelcode, servicecurrencycode);
			try
			{
				// A JSONException while parsing the built query is returned as "ERROR", which
				// onPostExecute turns into the error dialog.
				JSONObject obj = new JSONObject(query);

				String res = uc.getOneInServices("Fillwallet", obj, context);
				return res;
			} catch (Exception e)
			{
				return "ERROR";
			}

		}

		@Override
		protected void onPostExecute(String result)
		{
			if (gs.LOG)
				Log.i("RESPONSESSSSS", result);

			uc.hideDialog(loadingDialog);
			if (!result.startsWith("ERROR"))
			{
				try
				{
					JSONObject json = new JSONObject(result);
					String StatusCode = json.getString("Status");

					// The outer Status must be "1" and FillWalletInfo.FillWalletStatus must also
					// be "1"; other values give the service-failed receipt, and parse errors give
					// the error dialog.
					if (StatusCode.equals("1"))
					{
						JSONObject repo = json.getJSONObject("FillWalletInfo");
						String status = repo.getString("FillWalletStatus");
						if (status.equals("1"))
						{
							// The receipt is started before the wallet data is parsed. A failure
							// in the wallet update jumps to the catch, which shows the error
							// dialog.
							setReceipt();
							JSONObject cw = new JSONObject(json.getString("CustomerWallet"));
							uc.CustomerWallet(cw);
						} else
						{
							setServiceFailedReceipt();
						}

					} else
					{
						setServiceFailedReceipt();
					}

				} catch (Exception e)
				{
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);

				}

			} else
			{
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);

			}
		}
	}

	/**
	 * The stored language is reapplied after the default back handling.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		setLanguage(sharedPreferences.getString(Constant.Language));
	}

	/**
	 * Switches the app's resources to the given language code. API 24 and later use setLocale;
	 * older versions set the locale field directly. updateConfiguration then applies the change to
	 * every later string lookup through these resources.
	 */
	private void setLanguage(String lang)
	{
		Locale locale = new Locale(lang);
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		if (VersionUtils.isAfter24())
		{
			conf.setLocale(locale);
		} else
		{
			conf.locale = locale;
		}
		res.updateConfiguration(conf, dm);
	}

	/**
	 * Copies WalletInfo.WalletBalance into gs.WALLETBALANCE; a missing key is caught and leaves
	 * the old value in place.
	 */
	public void CustomerWallet(JSONObject CustomerWallet)
	{
		try
		{
			JSONObject WalletInfo = CustomerWallet.getJSONObject("WalletInfo");
			gs.WALLETBALANCE = WalletInfo.getString("WalletBalance");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sends the payment outcome to the server by GET and then routes to a receipt. Four cases: OK
	 * with SUCCESS goes to Success and the credit; OK with FAIL goes to Failed; a non-OK reply
	 * with SUCCESS gives the service-failed receipt, because the card was charged; a non-OK reply
	 * with FAIL goes to Failed.
	 */
	public class UpdatePaymentKSAService extends AsyncTask<String, Integer, String>
	{

		String url;
		String status;

		public UpdatePaymentKSAService(String url, String status)
		{
			this.url = url;
			this.status = status;
		}

		@Override
		protected void onPreExecute()
		{
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params)
		{
			String res = uc.getService(url, context);
			return res;
		}

		@Override
		protected void onPostExecute(String result)
		{

			if (gs.LOG)
				Log.i("RESPONSESSSSS", result);

			uc.hideDialog(loadingDialog);
			// Only replies starting with "OK" count as recorded by the server.
			if (result.startsWith("OK"))
			{
				if (status.equals("SUCCESS"))
				{
					s.Status = "Successful";
					Success();
				} else
				{
					s.Status = "Failed";
					Failed();
				}

			} else
			{
				// The card payment succeeded but the server did not confirm recording it, so no
				// credit is attempted.
				if (status.equals("SUCCESS"))
				{
					s.Status = "Failed";
					setServiceFailedReceipt();
				} else
				{
					s.Status = "Failed";
					Failed();
				}
			}
		}
	}

}
