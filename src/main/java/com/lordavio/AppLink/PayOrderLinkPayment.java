/*
 * Runs one payment for an order passed in through the intent as a SubmitPayModel and a
 * PaymentChannelLinkService. onCreate first builds a signed query URL with GetPaymentLink, then
 * picks one of three paths from the channel code. Codes ending in "-W" go straight to Success. The
 * code "ksapfdcccsdk" fetches a channel list with GetPaymentService, and setPayfort hands it to
 * the OPActivity SDK. Any other code opens the URL in a WebView, whose client watches redirects
 * for a gs.FakeLink callback and checks its HMAC. Success posts the outcome through KnetReturn,
 * which builds the HTML receipt text and opens ReceiptPayOrderActivity.
 */
package com.lordavio.AppLink;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.op.android.activities.OPActivity;
import com.op.android.card.OPCardListItem;
import com.op.android.card.OPCredentials;
import com.op.android.card.OPPayData;
import com.op.android.card.OPPayType;
import com.op.android.net.OPErrorAction;
import com.op.android.net.OPServerResponse;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.model.KnetReurnResponse;
import com.lordavio.model.PaymentChannelLinkService;
import com.lordavio.model.SubmitPayModel;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayOrderLinkPayment extends OPActivity {
	SubmitPayModel payModel;
	PaymentChannelLinkService selectedPaymentChannel;
	UtilityClass uc;
	GlobalState gs;
	/**
	 * currencyCode is fixed to "KD" in onCreate.
	 */
	String currencyCode, mobile, bal, lang;
	Context context;
	String UUID;
	/**
	 * Shared by GetPaymentService and KnetReturn: each task's onPreExecute overwrites it, and its
	 * onPostExecute hides it.
	 */
	Dialog loadingDialog;
	/**
	 * Stays "" until KnetReturn gets statuscode "0" and sets it to "True". ShowReceipt then
	 * forwards it as the "Status" extra.
	 */
	String Status = "";
	String PaymentChannels = "";
	/**
	 * Channel names read from the server by setPayfort. The list is never cleared, so a second
	 * call appends to the first call's names.
	 */
	ArrayList<String> patchn = new ArrayList<String>();
	ProgressBar pb;
	SecurePreferences sharedPreferences;
	String ReferenceNumber;
	/**
	 * These three hex colours are placed into the font tags of the receipt HTML built in
	 * KnetReturn.
	 */
	String greycc = "#696969";
	String bluecc = "#0999B6";
	String bluecctrackid = "#0aaac7";
	String support;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spayment);
		context = this;
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		sharedPreferences = new SecurePreferences(context, GlobalState.GetGlobalState().PREF_NAME, GlobalState.GetGlobalState().SHAREDKEY,
				GlobalState.GetGlobalState().KEYSEC);
		lang = sharedPreferences.getString("Language");
		support = sharedPreferences.getString("support");
		// Sets the process-wide default handler, so an uncaught exception on any thread goes to
		// MyExceptionHandler with SplashActivity as its target.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashActivity.class));
		UUID = sharedPreferences.getString(Constant.UUID);
		currencyCode = "KD";
		mobile = sharedPreferences.getString(Constant.Mobile);
		Button cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		payModel = (SubmitPayModel) getIntent().getSerializableExtra("ServicePaymentDetails");
		selectedPaymentChannel = (PaymentChannelLinkService) getIntent().getSerializableExtra("PaymentChannel");
		ReferenceNumber = getIntent().getStringExtra("ReferenceNumber");
		// The URL is built before the branch, even on the "-W" path, which never uses it.
		String url = GetPaymentLink();
		if (selectedPaymentChannel.PaymentChannelCode.endsWith("-W")) {
			Success("", "Captured", ReferenceNumber);
		} else if (selectedPaymentChannel.PaymentChannelCode.equalsIgnoreCase("ksapfdcccsdk")) {
			new GetPaymentService(url).execute();
		} else
			setPaymentPage(url);
	}

	/**
	 * Signs the payment request with an HMAC and appends it as the hash parameter. The exact
	 * string order below must match what the payment link checks. For example, channel "X",
	 * reference "R1" and amount "5" start the input as "XpaymentchannelR1isysid5amount". Any
	 * exception falls back to the bare PaymentChannelLink with no query.
	 */
	String GetPaymentLink() {
		String link = "";
		try {
			sharedPreferences.getString(Constant.Key);
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
			String timestamp = dateFormat.format(cal.getTime());
			// description is the channel code and reference joined, so "X" and "R1" give "XR1". It
			// is sent as both description and description2.
			String description = selectedPaymentChannel.PaymentChannelCode + ReferenceNumber;
			// uc.randomNumber gets bounds 1000 and 10000. The value enters both the signed string
			// and the rnd parameter, so both must use the same number.
			String rnd = String.valueOf(uc.randomNumber(1000, 10000));
			String stringhashData = selectedPaymentChannel.PaymentChannelCode + "paymentchannel" + ReferenceNumber + "isysid" + payModel.TotalAmount + "amount"
					+ timestamp + "timestamp" + description + "description" + rnd + "rnd" + gs.KEY1_pay + "original";
			if (GlobalState.LOG)
				Log.i("PAYMENTStringForHashing", stringhashData);
			String hash = "";
			try {
				// If hashing throws, hash stays "" and the URL is still built, with an empty hash
				// parameter.
				hash = uc.getHmac_pay(stringhashData, gs.KEY1_pay);
				if (GlobalState.LOG)
					Log.i("PAYMENTHashForHashing", hash);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String mobile = sharedPreferences.getString(Constant.Mobile);
			String UserID = sharedPreferences.getString(Constant.UserID);
			String value = "?country=" + payModel.CountryCode + "&paymentchannel=" + selectedPaymentChannel.PaymentChannelCode + "&isysid=" + ReferenceNumber
					+ "&amount=" + payModel.TotalAmount + "&tunnel=" + selectedPaymentChannel.PaymentChannelTunnel + "&description=" + description
					+ "&description2=" + description + "&currency=" + selectedPaymentChannel.CurrencyCode + "&timestamp=" + timestamp + "&rnd=" + rnd
					+ "&hash=" + hash + "&custid=" + UserID + "&custname=" + mobile + "&language=" + lang;

			// Only spaces are encoded; other characters go out as they are. The timestamp pattern
			// holds one space between date and time, which becomes %20.
			link = (selectedPaymentChannel.PaymentChannelLink + value).replace(" ", "%20");
			if (GlobalState.LOG)
				Log.i("URL", link);
		} catch (Exception e) {
			e.printStackTrace();
			link = selectedPaymentChannel.PaymentChannelLink;
		}
		return link;
	}

	/**
	 * Parses a JSON array string whose entries each carry a "PaymentChannel" name. Known names map
	 * to SDK card types and unknown names are skipped. A NewPayment for the reference is then
	 * started against Backend.PRODUCTION.
	 */
	void setPayfort(String request) {
		try {
			JSONArray serverResponse = new JSONArray(request);
			for (int j = 0; j < serverResponse.length(); j++) {
				JSONObject paydataobj = serverResponse.getJSONObject(j);
				String paymentchannelcode = paydataobj.getString("PaymentChannel");
				patchn.add(paymentchannelcode);
			}
			OPPayData payData = new OPPayData();
			payData.setPayType(OPPayType.NewPayment);
			payData.setOrderId(ReferenceNumber);
			// The amount goes to the SDK in hundredths: "5" becomes 500. A TotalAmount that is not
			// an integer string, such as "5.5", makes Integer.valueOf throw, which lands in the
			// catch and shows the generic error dialog.
			payData.setAmount((Integer.valueOf(payModel.TotalAmount) * 100));
			if (GlobalState.LOG)
				Log.i("s.paymentcurrencycode", selectedPaymentChannel.CurrencyCode);
			payData.setCurrency(selectedPaymentChannel.CurrencyCode);
			OPCredentials credentials = new OPCredentials();
			credentials.initOPParams(gs.psp_id, gs.user_id, gs.password, gs.passphrase);
			ArrayList<OPCardListItem> attach_Cards = new ArrayList<OPCardListItem>();
			for (int k = 0; k < patchn.size(); k++) {
				String channel = patchn.get(k);
				if (channel.equals("American Express"))
					attach_Cards.add(OPCardListItem.createAmericanExpress());
				else if (channel.equals("VISA"))
					attach_Cards.add(OPCardListItem.createVisaCard());
				else if (channel.equals("Master Card"))
					attach_Cards.add(OPCardListItem.createMasterCard());
				else if (channel.equals("Diners Club"))
					attach_Cards.add(OPCardListItem.createDinersClub());
				else if (channel.equals("JCB"))
					attach_Cards.add(OPCardListItem.createJcb());
				else if (channel.equals("Direct Debits DE"))
					attach_Cards.add(OPCardListItem.createDirectdebitsDe());
				else if (channel.equals("Direct Debits NL"))
					attach_Cards.add(OPCardListItem.createDirectdebitsNl());
				else if (channel.equals("Direct Debits AT"))
					attach_Cards.add(OPCardListItem.createDirectdebitsAt());
				else if (channel.equals("Maestro"))
					attach_Cards.add(OPCardListItem.createMaestro());
				else if (channel.equals("BCMC"))
					attach_Cards.add(OPCardListItem.createBcmc());
				else if (channel.equals("PostFinance Card"))
					attach_Cards.add(OPCardListItem.createPostFinance());
			}
			sendNewRequest(payData, credentials, attach_Cards, Backend.PRODUCTION);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}
	}

	/**
	 * Left empty, so an SDK success reported here produces no receipt or KnetReturn call from this
	 * activity.
	 */
	@Override
	protected void onResultSuccess(OPServerResponse opServerResponse) {
	}

	/**
	 * Left empty, so an SDK error reported here shows nothing to the user.
	 */
	@Override
	protected void onResultError(OPPayType opPayResultType, OPErrorAction errorAction) {
	}

	@Override
	protected void onResultCancel() {
	}

	/**
	 * Returns to MainActivity. CLEAR_TOP removes the activities above an existing MainActivity in
	 * the task.
	 */
	public void Home(View v) {
		Intent home = new Intent(context, MainActivity.class);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(home);
	}

	/**
	 * Loads the signed link and waits for the payment page to redirect to a URL containing
	 * gs.FakeLink. That callback decides success or failure.
	 */
	private void setPaymentPage(String link) {
		final WebView wv = (WebView) findViewById(R.id.webView);
		pb = (ProgressBar) findViewById(R.id.loading);
		wv.loadUrl(link);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Requesting focus on touch down and up lets form fields in the page take keyboard
				// input. Returning false leaves the event for the WebView's own handling.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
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
		wv.setWebViewClient(new WebViewClient() {
			String fakel = "fake";
			String trackid = "";
			private boolean isRedirected;

			// Every navigation is loaded in this same WebView. isRedirected marks it, so the next
			// onPageStarted inspects that URL; the first load, started by loadUrl, is not
			// inspected.
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, String url) {
				view.loadUrl(url);
				isRedirected = true;
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (GlobalState.LOG)
					Log.i("PAGEFINISHED", url);
				pb.setVisibility(View.INVISIBLE);
			}

			// On any SSL error the load is cancelled, so the page does not continue past it.
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				if (GlobalState.LOG)
					Log.i("onReceivedSslError", "SSLERROR");
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!isRedirected) {
					return;
				}
				isRedirected = false;
				if (GlobalState.LOG)
					Log.i("PAGESTART", url);
				pb.setVisibility(View.VISIBLE);
				if (GlobalState.LOG)
					Log.i("LINKPAGEFINISHED", url);
				if (url.contains(gs.FakeLink)) {
					// trackid holds the last handled isysid. Once a callback for ReferenceNumber
					// has been handled, later callbacks with the same reference are ignored, so
					// Success or Failed runs only once for it.
					if (!trackid.equals(ReferenceNumber)) {
						String finalURL = url;
						Uri uri = Uri.parse(finalURL);
						trackid = uri.getQueryParameter("isysid");
						if (GlobalState.LOG)
							Log.i("trackid", " " + trackid);
						// The captured check lowercases the whole URL, so "&Result=Captured" also
						// matches. Any other result goes to Failed.
						if (url.toString().toLowerCase().contains("&result=captured")) {
							if (GlobalState.LOG)
								Log.i("CAPTURED", "CAPTURED");
							String urlhash = uri.getQueryParameter("hash");
							if (GlobalState.LOG)
								Log.i("urlhash", urlhash);
							String result = uri.getQueryParameter("result");
							if (GlobalState.LOG)
								Log.i("result", result);
							// The callback hash must match the locally computed one before the payment is reported
							String hashtdata = gs.iv_pay + "isysid=" + trackid + "&result=" + result + gs.iv_pay;
							if (GlobalState.LOG)
								Log.i("hashtdatasss", hashtdata);
							String hash = "";
							try {
								hash = uc.getHmac_materkey_pay(hashtdata);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (GlobalState.LOG)
								Log.i("hash", hash);
							if (GlobalState.LOG)
								Log.i("urlhash", urlhash);
							if (GlobalState.LOG)
								Log.i("hashtdatalast", hashtdata);
							if (GlobalState.LOG)
								Log.i("chchch", "link" + hash.equalsIgnoreCase(urlhash));
							// A missing hash parameter gives null, which never matches, so the
							// page is treated as tampered and goes to Failed.
							if (hash.equalsIgnoreCase(urlhash)) {
								if (GlobalState.LOG)
									Log.i("rsrsr", "dsdsdsds");
								Success(hash, result, ReferenceNumber);
							} else {
								if (GlobalState.LOG)
									Log.i("NOTCAPTURED", "TEMPARED");
								Failed();
							}
						} else {
							if (GlobalState.LOG)
								Log.i("NOTCAPTURED", "NOTCAPTURED");
							Failed();
						}
						// The WebView is hidden after either outcome, so the user sees only the
						// dialog or the next screen.
						pb.setVisibility(View.INVISIBLE);
						wv.setVisibility(View.INVISIBLE);
					}
				}

			}

		});

	}

	private void Failed() {
		ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.TransactionFailed, context);
	}

	/**
	 * Sends the payment result to the "KnetReturn" service. On the "-W" path hash is "" and result
	 * is "Captured", because no gateway page was shown.
	 */
	private void Success(String hash, String result, String ref) {
		try {
			sharedPreferences.getString("CustomerID");
			JSONObject obj = new JSONObject();
			obj.put("Isysid", ref);
			obj.put("Result", result);
			obj.put("Hash", hash);
			obj.put("Lang", lang);
			obj.put("otype", payModel.Otype);
			obj.put("userid", sharedPreferences.getString(Constant.UserID));
			obj.put("PaymentChannelname", payModel.paymentchannelname);
			new KnetReturn(obj).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * finish() takes this activity off the back stack, so Back from the receipt does not return to
	 * the payment page.
	 */
	void ShowReceipt(String Result, KnetReurnResponse s) {
		Intent intent = new Intent(context, ReceiptPayOrderActivity.class);
		intent.putExtra("Result", Result);
		intent.putExtra("Status", Status);
		intent.putExtra("Object", s);
		startActivity(intent);
		finish();
	}

	/**
	 * Fetches the channel list for the "ksapfdcccsdk" path. Only Status "0" with a non-null
	 * PaymentChannels value reaches setPayfort; every other case shows the generic error dialog.
	 */
	public class GetPaymentService extends AsyncTask<String, Integer, String> {
		String query;

		public GetPaymentService(String query) {
			this.query = query;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs on a background thread. The dialog shown in onPreExecute is hidden first in
			// onPostExecute, before parsing.
			String stringResponse = uc.GetPaymentCall(query);
			return stringResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			if (GlobalState.LOG)
				Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			try {
				// A null or non-JSON response makes this throw, which lands in the catch and shows
				// the generic error dialog.
				JSONObject jsonobj = new JSONObject(result);
				if (jsonobj.getString("Status").equals("0")) {
					if ((!jsonobj.isNull("PaymentChannels"))) {
						setPayfort(jsonobj.getString("PaymentChannels"));
					} else {
						ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
					}
				} else {
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	/**
	 * Posts the JSON from Success and turns a statuscode "0" reply into the receipt. Both "status"
	 * and "response" are read before the check, so a reply missing either one ends in the catch.
	 */
	public class KnetReturn extends AsyncTask<String, Integer, String> {
		JSONObject obj;

		public KnetReturn(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String stringResponse = uc.getPayServices("KnetReturn", obj, context);
			return stringResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			if (GlobalState.LOG)
				Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			try {
				JSONObject jsonobj = new JSONObject(result);
				JSONObject obj = jsonobj.getJSONObject("status");
				JSONObject response = jsonobj.getJSONObject("response");
				if (obj.getString("statuscode").equals("0")) {
					// Each getString throws if its key is missing, so a reply lacking any of these
					// fields shows the generic error instead of a receipt. CurrencyCode comes from
					// payModel, not from the reply.
					KnetReurnResponse s = new KnetReurnResponse();
					s.Amount = response.getString("Amount");
					s.CustomerCareNumber = response.getString("CustomerCareNumber");
					s.MarchantName = response.getString("MarchantName");
					s.MerchantCompanyImg = response.getString("MerchantCompanyImg");
					s.PaymentStatus = response.getString("PaymentStatus");
					s.ServiceStatus = response.getString("ServiceStatus");
					s.Status = response.getString("Status");
					s.StatusDescription = response.getString("StatusDescription");
					s.CurrencyCode = payModel.CurrencyCode;
					s.Info = response.getString("Info");
					s.Commision = response.getString("Commision");
					s.Trakid = response.getString("Trakid");
					s.OrderRef = response.getString("OrderRef");
					Status = "True";
					// Lines are separated with "\n" inside HTML markup. The receipt screen
					// receives this text as the "Result" extra.
					String Result_string = "<big><b><font color='" + greycc + "'>" + s.MarchantName + "</font></b></big>\n";
					String Reaponse_Description = Result_string + "<font color='" + greycc + "'>" + getString(R.string.trackIdR) + "</font>" + " <font color='"
							+ bluecctrackid + "'>" + s.Trakid + "</font>" + "\n";
					Reaponse_Description += "<font color='" + greycc + "'>" + getString(R.string.ordernoR) + "</font>" + " <font color='" + bluecc + "'>"
							+ payModel.OrderReference + "</font>" + "\n";
					Reaponse_Description += "<font color='" + greycc + "'>" + getString(R.string.paymentStatusR) + "</font>" + " <font color='" + bluecc + "'>"
							+ getString(R.string.captured) + "</font>" + "\n";
					// The "pins" object is optional. A PIN line is added only when Pin is
					// non-empty, but a present "pins" object must contain both "Pin" and "status"
					// keys, or getString throws into the catch.
					if (!response.isNull("pins")) {
						JSONObject PinObject = response.getJSONObject("pins");
						String Pin = PinObject.getString("Pin");
						PinObject.getString("status");
						if (!Pin.isEmpty()) {
							Reaponse_Description += "<font color='" + greycc + "'>" + getString(R.string.pinRe) + "</font>" + " <font color='" + bluecc
									+ "'>" + Pin + "</font>" + "\n";
						}
					}
					ShowReceipt(Reaponse_Description, s);
				} else {
					uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
				}
			} catch (Exception e) {
				e.printStackTrace();
				uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
			}
		}
	}

}
