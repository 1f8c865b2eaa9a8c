/*
 * Runs one payment for the ServicePaymentEntity passed in the launching intent. It builds a
 * gateway URL carrying a hash over the payment fields, shows that URL in a WebView and watches
 * redirects for the gateway's return link. If the link reports capture and its hash matches,
 * Success starts the AsyncTask for s.serviceType; otherwise a failed receipt is built straight
 * away. Each task's onPostExecute chooses a receipt builder, and the builders end in ShowReceipt,
 * which passes the text, the Status field and s to ReceiptActivity. On the web path, s.paymentID
 * is filled from the return link before Success reads it.
 */
package com.lordavio.payment_receipt;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.model.QrModel;
import com.lordavio.model.ServicePaymentEntity;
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

import org.json.JSONObject;

public class PaymentActivity extends Activity {
    /**
     * Sent to ReceiptActivity as the "Status" extra. Builders set it to "True" or "False" just
     * before calling ShowReceipt, so it must be assigned before that call or the previous value is
     * sent. It is separate from s.Status, which the service tasks set to "Successful" or "Failed".
     */
    String Status = "";
    UtilityClass uc;
    Context context;
    /**
     * Shared by FillWalletService, PaymentAdviceService, ProcessTransactionService and
     * PayQRService. Each onPreExecute stores its dialog here and each onPostExecute hides whatever
     * is stored. This works because Success starts at most one of these tasks per call.
     * ProcessOrder keeps its dialog in its own field.
     */
    Dialog loadingDialog;
    SecurePreferences securePreferences;
    GlobalState gs;
    /**
     * UUID is read once in onCreate and sent as deviceudid by FillWalletService. lang holds the
     * configuration language as it was before onCreate applied the stored preference. The receipt
     * builders compare lang with "ar" to pick the order of the commission line.
     */
    String UUID, lang, PaymentChannels = "";
    /**
     * The payment being processed, deserialized from the "ServicePaymentDetails" extra. The web
     * flow writes paymentID into it and the service tasks write Status. ShowReceipt then passes
     * the whole object on to ReceiptActivity.
     */
    ServicePaymentEntity s;
    ProgressBar pb;
    ArrayList<String> patchn = new ArrayList<String>();

    /**
     * The order of steps matters: context, uc and gs must exist before securePreferences is built,
     * and s must be read before GetPaymentLink, which reads its fields. GetPaymentLink runs for
     * every channel, even when its URL is not loaded.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the cancel button, the WebView and the loading ProgressBar whose
        // ids the methods below look up.
        setContentView(R.layout.paymentactivity);
        context = this;
        uc = new UtilityClass();
        gs = GlobalState.GetGlobalState();
        // Read before the setLanguage call below, so it reflects the language the activity started
        // with, not the stored preference. All later "ar" checks in the receipt builders use this
        // value.
        lang = context.getResources()
                .getConfiguration().locale.getLanguage().toLowerCase();

        // Installs a process-wide default handler, used by every thread that has no handler of its
        // own. It is built from this activity and SplashActivity.class.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(PaymentActivity.this,
                SplashActivity.class));

        // The preference store is opened with the name and two keys held in GlobalState. UUID, the
        // language, the user id, the mobile number and the wallet codes used in this class are all
        // read from it.
        securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        UUID = securePreferences.getString(Constant.UUID);
        // Applies the stored language to the shared Resources, so every later getResourceString
        // call uses that language.
        setLanguage(securePreferences.getString(Constant.Language));
        Button cancel = (Button) findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Goes through onBackPressed, so the stored language is reapplied after the
                // activity finishes.
                onBackPressed();
            }
        });
        // The launching intent must carry this extra, because the checks below and GetPaymentLink
        // read its fields.
        s = (ServicePaymentEntity) getIntent().getSerializableExtra("ServicePaymentDetails");
        // The URL is built before the branch below, so it is computed even when no page is loaded.
        String url = GetPaymentLink();
        // There are three outcomes. For the channel value "ksapfdcccsdk" nothing more starts here
        // and only the cancel button acts. A payment type of ONEGLOBALWALLET, compared
        // case-insensitively, skips the web page and goes straight to Success. Every other case
        // loads the gateway URL.
        if (!s.paymentchannel.equalsIgnoreCase("ksapfdcccsdk")) {
            if (s.PaymentType.equalsIgnoreCase("ONEGLOBALWALLET"))
                Success();
            else
                setPaymentPage(url);
        }
    }


    /**
     * Appends to s.URL a query string that carries the payment fields and a hash over most of
     * them. An exception in the outer block returns s.URL with no query. If only the hash call
     * fails, hash is left empty and the full URL is still returned.
     */
    String GetPaymentLink() {
        try {
            String timestampprevious, rnd, Stringtohashtemp, URL, tunnel;
            String original = "original";
            Calendar cal = Calendar.getInstance();
            // Locale.ENGLISH keeps the timestamp format fixed whatever default locale setLanguage
            // has set. The same formatted string goes into both the hashed text and the query.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
            timestampprevious = sdf.format(cal.getTime());
            // description joins the channel and the track id: channel "ch" with TrackID "42" gives
            // "ch42". description2 is sent in the query but is not part of the hashed text.
            String description = s.paymentchannel + s.TrackID;
            String description2 = s.ServiceCode;
            // rnd is whatever uc.randomNumber returns for the bounds 1000 and 10000, turned into a
            // decimal string. The same value is both hashed and sent as the rnd parameter.
            rnd = String.valueOf(uc.randomNumber(1000, 10000));
            // Each value is followed by a marker word, and the key plus the literal "original"
            // close the text. With channel "ch", TrackID "42", amount "10" and rnd "5000", the
            // text is "chpaymentchannel42isysid10amount", then the timestamp, then
            // "timestampch42description5000rnd", then gs.KEY1_pay and "original". Reordering any
            // part changes the hash.
            Stringtohashtemp = s.paymentchannel + "paymentchannel" + s.TrackID + "isysid" + s.paymentamount + "amount" + timestampprevious + "timestamp" + description + "description" + rnd + "rnd" + gs.KEY1_pay + original;
            if (gs.LOG) Log.i("PAYMENTStringForHashing", Stringtohashtemp);
            String HmacTemp = "";
            try {
                // gs.KEY1_pay goes in both as part of the text and as the key argument. If
                // getHmac_pay throws, HmacTemp stays "" and the URL still carries an empty hash
                // parameter.
                HmacTemp = uc.getHmac_pay(Stringtohashtemp, gs.KEY1_pay);
                if (gs.LOG) Log.i("PAYMENTHashForHashing", HmacTemp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // custid and custname come from the stored user id and mobile number, not from s.
            String Mobile = securePreferences.getString(Constant.Mobile);
            String UserId = securePreferences.getString(Constant.UserID);
            // The parameter values are joined in as they are. country, tunnel and currency are
            // sent but are not part of the hashed text.
            tunnel = "?country=" + s.country + "&paymentchannel=" + s.paymentchannel + "&isysid=" + s.TrackID + "&amount=" + s.paymentamount + "&tunnel=" + s.tunnel + "&description=" + description
                    + "&description2=" + description2 + "&currency=" + s.paymentcurrencycode + "&timestamp=" + timestampprevious + "&rnd=" + rnd
                    + "&hash=" + HmacTemp + "&custid=" + UserId + "&custname=" + Mobile;

            URL = s.URL + tunnel;
            // Only spaces are escaped. This covers the space between the date and the time in the
            // timestamp: a time part of "10:15:00.000" after that space is sent as
            // "%2010:15:00.000".
            URL = URL.replace(" ", "%20");
            if (gs.LOG) Log.i("URL", URL);
            return URL;
        } catch (Exception e) {
            e.printStackTrace();
            // Returns the base URL with no query string at all.
            return s.URL;
        }
    }

    /**
     * Public with a View parameter, the signature click handlers use. FLAG_ACTIVITY_CLEAR_TOP with
     * NEW_TASK brings an existing MainActivity to the front of its task and removes the activities
     * above it, or starts a new one. This activity is not finished here.
     */
    public void Home(View v) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * Loads the gateway page and attaches a WebViewClient that turns the gateway's return link
     * into the success or failure path. pb is assigned here and used only by that client's
     * callbacks.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setPaymentPage(String URL) {
        final WebView wv = (WebView) findViewById(R.id.webView);
        pb = (ProgressBar) findViewById(R.id.loading);
        // The first load starts here. A loadUrl call does not pass through
        // shouldOverrideUrlLoading, so this initial navigation leaves isRedirected false and its
        // onPageStarted is ignored.
        wv.loadUrl(URL);

        // JavaScript is enabled because the gateway page runs in this WebView.
        wv.getSettings().setJavaScriptEnabled(true);
        // On press and on release the WebView takes focus if it does not have it. Returning false
        // leaves the event to the WebView's own handling, so taps and scrolls still reach the
        // page.
        wv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        // Overview mode with a wide viewport makes the page open zoomed out to fit its width.
        // Built-in zoom controls let the user zoom back in.
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.setWebViewClient(new WebViewClient() {
            // trackid remembers the isysid of the last return link handled. It starts as "", so
            // the first return link passes the guard unless s.TrackID is itself empty.
            String fakel = "fake", trackid = "";
            // Set only by shouldOverrideUrlLoading and cleared by the next onPageStarted. As a
            // result, onPageStarted acts only on navigations that went through that method.
            private boolean isRedirected = false;

            // Every link or redirect the page triggers is loaded again in this same WebView and
            // flagged as redirected. Returning true tells the WebView that the app has handled the
            // navigation itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                isRedirected = true;
                return true;
            }

            // Logs the error and defers to the base WebViewClient, whose default handling cancels
            // the load.
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                if (gs.LOG) Log.i("onReceivedSslError", "SSLERROR");
                super.onReceivedSslError(view, handler, error);
            }

            // Handles the return link as soon as its load starts, not when it finishes. The
            // redirected page's own start is the event checked here.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The first page start after a flagged navigation clears the flag. Later starts
                // are ignored until shouldOverrideUrlLoading flags another one.
                if (!isRedirected) {
                    return;
                }
                isRedirected = false;
                if (gs.LOG) Log.i("PAGESTART", url);
                pb.setVisibility(View.VISIBLE);
                if (gs.LOG) Log.i("LINKPAGEFINISHED", url);
                // The gateway redirects to the fake link once the payment finishes
                if ((url.contains(gs.FakeLink)) && (!trackid.equals(s.TrackID))) {
                    // Once the isysid read here equals s.TrackID, the guard above skips any later
                    // load of the return link. Without that, Success or a failed receipt would run
                    // a second time.
                    Uri myUri = Uri.parse(url);
                    trackid = myUri.getQueryParameter("isysid");
                    // s.paymentID gets the same isysid value. Success later sends it as
                    // paymentReference or paymentRef.
                    s.paymentID = myUri.getQueryParameter("isysid");
                    if (gs.LOG) Log.i("trackid", " " + trackid);
                    if (gs.LOG) Log.i("PaymetRef", " " + s.paymentID);
                    // Capture is detected by a case-insensitive search for "&result=captured"
                    // anywhere in the URL. A result sent as the first query parameter, after "?",
                    // does not match. Any other result, or none, takes the not-captured branch.
                    if (url.toString().toLowerCase().contains("&result=captured".toLowerCase())) {
                        if (gs.LOG) Log.i("CAPTURED", "CAPTURED");
                        // getQueryParameter returns null when the parameter is absent. A null
                        // urlhash never matches in the equalsIgnoreCase check below.
                        String urlhash = myUri.getQueryParameter("hash");
                        if (gs.LOG) Log.i("urlhash", urlhash);
                        String result = myUri.getQueryParameter("result");
                        if (gs.LOG) Log.i("result", result);
                        // The expected hash covers the isysid and result values exactly as read
                        // from the URL, wrapped in gs.iv_pay on both sides. isysid "42" with
                        // result "CAPTURED" gives iv + "isysid=42&result=CAPTURED" + iv. The
                        // result keeps its original case here, even though the capture check above
                        // ignored case.
                        String hashtdata = gs.iv_pay + "isysid=" + trackid + "&result=" + result + gs.iv_pay;

                        // If getHmac_compare throws, hash keeps this initial value.
                        String hash = "";
                        try {
                            hash = uc.getHmac_compare(hashtdata, gs.keyh_pay);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (gs.LOG) Log.i("hash", hash);
                        if (gs.LOG) Log.i("urlhash", urlhash);
                        // Only a result whose hash matches is treated as captured
                        if (hash.equalsIgnoreCase(urlhash)) {
                            try {
                                // Reports revenue and the order id to Adjust before Success runs.
                                // Any failure here, such as an amount that will not parse, is
                                // caught and only printed, so Success still runs.
                                AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN");
                                // Commas are removed before parsing, so "1,250.50" becomes 1250.5.
                                // The currency passed with it is the payment currency code.
                                event.setRevenue(Double.parseDouble(s.paymentamount.replace(",", "")), s.paymentcurrencycode);
                                event.setOrderId(s.TrackID);
                                Adjust.trackEvent(event);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            // Success starts a network task and returns at once. The receipt
                            // appears only when that task finishes.
                            Success();
                            if (gs.LOG) Log.i("CAPTURED", "CAPTURED");
                        } else {
                            // A hash mismatch is handled like a non-captured payment. The two
                            // service codes tested here get their own failed receipt, and every
                            // other code goes through Failed.
                            if (gs.LOG) Log.i("NOTCAPTURED", "TEMPARED");
                            if (s.ServiceCode.equalsIgnoreCase("interswitch_kcca-UT") || s.ServiceCode.equalsIgnoreCase("interswitch_ura-UT")) {
                                setKCCAURAPaymentFailedReceipt();
                            } else
                                Failed();
                        }
                    } else {
                        // Covers both a non-captured result and a URL with no result at all.
                        if (gs.LOG) Log.i("NOTCAPTURED", "NOTCAPTURED");
                        if (s.ServiceCode.equalsIgnoreCase("interswitch_kcca-UT") || s.ServiceCode.equalsIgnoreCase("interswitch_ura-UT")) {
                            setKCCAURAPaymentFailedReceipt();
                        } else
                            Failed();
                    }
                    // Both views are hidden on every outcome. On the failure paths ShowReceipt has
                    // already started ReceiptActivity and called finish, which does not stop this
                    // method.
                    pb.setVisibility(View.INVISIBLE);
                    wv.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (gs.LOG) Log.i("PAGEFINISHED", url);
                // Hides the spinner after every page, including pages that never went through the
                // return-link check. It then reapplies the stored language to the shared
                // Resources.
                pb.setVisibility(View.INVISIBLE);
                setLanguage(securePreferences.getString(Constant.Language));

            }
        });
    }

    /**
     * Dispatches on s.serviceType, with case-sensitive checks except for Education, and starts at
     * most one network task. Service types not listed here, and Universities or Electricity
     * outside the two EGeF group types, start nothing, so no receipt is shown and the activity
     * stays open.
     */
    private void Success() {
        if (gs.LOG) Log.i("CAPTURED", "Success");
        if (gs.LOG) Log.i("CAPTURED", "_" + String.valueOf(s.serviceType.equals("Recharge")));
        if (gs.LOG) Log.i("CAPTURED", "" + s.serviceType);
        // Every type in this list shares one Process request. ProcessTransactionService later
        // picks the receipt builder by service code and type.
        if (s.serviceType.equals("Prepaid") ||
                s.serviceType.equals("Postpaid") ||
                s.serviceType.equals("Voucher") ||
                s.serviceType.equals("InternationalRecharge") ||
                s.serviceType.equals("Recharge") ||
                s.serviceType.equals("OthersVoucher") ||
                s.serviceType.equals("VoucherSpl") ||
                s.serviceType.equals("Water") ||
                s.serviceType.equals("Zakat") ||
                s.serviceType.equals("ZakatProject") ||
                s.serviceType.equals("Noor") ||
                s.serviceType.equals("UtilityTV") ||
                s.serviceType.equals("Ticket") ||
                s.serviceType.equals("GiftCard") ||
                s.serviceType.equals("ZakatUG")) {

            try {
                if (gs.LOG) Log.i("CAPTURED", "_" + s.serviceType);
                // customerid is the stored user id and msisdn is s.MobileNumber. JSONObject.put
                // removes a key whose value is null, so fields of s that are null are left out of
                // the request.
                String CustomerId = securePreferences.getString(Constant.UserID);
                JSONObject obj = new JSONObject();
                obj.put("msisdn", s.MobileNumber);
                obj.put("serviceName", s.ServiceCode);
                obj.put("countryCode", s.country);
                obj.put("transactionId", s.TrackID);
                // paymentReference is the isysid from the return link, or whatever s already held
                // on the ONEGLOBALWALLET path, which never reads the link.
                obj.put("paymentReference", s.paymentID);
                obj.put("serviceamount", s.serviceamount);
                obj.put("servicecurrencyCode", s.servicecurrencyCode);
                obj.put("paymentChannelCode", s.paymentchannel);
                obj.put("paymentamount", s.paymentamount);
                obj.put("paymentcurrencycode", s.paymentcurrencycode);
                obj.put("paymenttype", s.PaymentType);
                obj.put("customerid", CustomerId);
                obj.put("serviceconfigID", s.serviceconfigID);
                obj.put("servicepaymentid", s.servicepaymentid);
                obj.put("paymentconfigid", s.paymentconfigid);
                obj.put("countryid", s.countryid);
                obj.put("param1", s.param1);
                obj.put("param2", s.param2);
                obj.put("info2", s.info2);
                obj.put("ServiceType", s.serviceType);
                obj.put("networktype", s.networktype);
                obj.put("CustomerName", s.CustomerName);
                obj.put("receiptno", s.receiptno);
                obj.put("infotext", s.infotext);
                obj.put("CommAmount", s.Commission);
                obj.put("VATAmount", s.VAT);
                obj.put("CashBackAmount", s.CB);
                obj.put("ScName", s.serviceName);
                obj.put("PcName", s.paymentChannelName);
                // DonationReq is nested under the same name for every type in this group, not only
                // for the donation types.
                JSONObject DonationReq = new JSONObject();
                DonationReq.put("amount", s.serviceamount);
                DonationReq.put("currency", s.servicecurrencyCode);
                DonationReq.put("DonationCentre", s.DonationCentreId);
                DonationReq.put("no_of_persons", s.no_of_persons);
                DonationReq.put("karats", s.karats);
                DonationReq.put("weightInGrams", s.weightInGrams);
                obj.put("DonationReq", DonationReq);
                // The request runs in the background. Its onPostExecute, on the main thread,
                // builds and shows the receipt.
                new ProcessTransactionService(obj).execute();

            } catch (Exception e) {
                // A JSON failure while building the request is only logged. No request is sent and
                // no receipt appears.
                e.printStackTrace();
                if (gs.LOG) Log.i("Exception", "_" + s.serviceType);
            }

        } else if (s.serviceType.equalsIgnoreCase("Education")) {

            // Sends the same request as the group above, except that msisdn is taken from s.msisdn
            // instead of s.MobileNumber.
            try {
                if (gs.LOG) Log.i("CAPTURED", "_" + s.serviceType);
                String CustomerId = securePreferences.getString(Constant.UserID);
                JSONObject obj = new JSONObject();
                obj.put("msisdn", s.msisdn);
                obj.put("serviceName", s.ServiceCode);
                obj.put("countryCode", s.country);
                obj.put("transactionId", s.TrackID);
                obj.put("paymentReference", s.paymentID);
                obj.put("serviceamount", s.serviceamount);
                obj.put("servicecurrencyCode", s.servicecurrencyCode);
                obj.put("paymentChannelCode", s.paymentchannel);
                obj.put("paymentamount", s.paymentamount);
                obj.put("paymentcurrencycode", s.paymentcurrencycode);
                obj.put("paymenttype", s.PaymentType);
                obj.put("customerid", CustomerId);
                obj.put("serviceconfigID", s.serviceconfigID);
                obj.put("servicepaymentid", s.servicepaymentid);
                obj.put("paymentconfigid", s.paymentconfigid);
                obj.put("countryid", s.countryid);
                obj.put("param1", s.param1);
                obj.put("param2", s.param2);
                obj.put("info2", s.info2);
                obj.put("ServiceType", s.serviceType);
                obj.put("networktype", s.networktype);
                obj.put("CustomerName", s.CustomerName);
                obj.put("receiptno", s.receiptno);
                obj.put("infotext", s.infotext);
                obj.put("CommAmount", s.Commission);
                obj.put("VATAmount", s.VAT);
                obj.put("CashBackAmount", s.CB);
                obj.put("ScName", s.serviceName);
                obj.put("PcName", s.paymentChannelName);
                JSONObject DonationReq = new JSONObject();
                DonationReq.put("amount", s.serviceamount);
                DonationReq.put("currency", s.servicecurrencyCode);
                DonationReq.put("DonationCentre", s.DonationCentreId);
                DonationReq.put("no_of_persons", s.no_of_persons);
                DonationReq.put("karats", s.karats);
                DonationReq.put("weightInGrams", s.weightInGrams);
                obj.put("DonationReq", DonationReq);
                new ProcessTransactionService(obj).execute();

            } catch (Exception e) {
                e.printStackTrace();
                if (gs.LOG) Log.i("Exception", "_" + s.serviceType);
            }

        } else if (s.serviceType.equals("Wallet")) {

            // A wallet top-up takes the mobile number, user id, wallet country and wallet currency
            // from secure preferences instead of from s.
            String Mobile = securePreferences.getString(Constant.Mobile);
            String UserId = securePreferences.getString(Constant.UserID);
            String WCountryTwoLetterCode = securePreferences.getString(Constant.WCountryTwoLetterCode);
            String WCurrencyCode = securePreferences.getString(Constant.WCurrencyCode);
            // Arguments map by position. amount gets s.serviceamount, walletcode gets "" and
            // countrycode gets the stored wallet country code. The slots named paymentchannelcode
            // and servicecurrencycode receive s.paymentcurrencycode and the stored wallet currency
            // code.
            new FillWalletService(Mobile, UserId, s.serviceamount, s.paymentchannel, s.TrackID, "", WCountryTwoLetterCode, s.paymentamount, s.paymentcurrencycode, WCurrencyCode).execute();

        } else if (s.serviceType.equals("Universities") || s.serviceType.equals("Electricity")) {

            String CustomerId = securePreferences.getString(Constant.UserID);
            // Only the two EGeF group types send a payment advice. Any other group type falls
            // through with no request and no receipt.
            if (s.ServiceGroupType.equals("UniversityEGeF") || s.ServiceGroupType.equals("ElectricityEGeF")) {
                String CCountryTwoLetterCode = securePreferences.getString(Constant.CCountryTwoLetterCode);
                // Several slots repeat a value. s.ServiceCode fills ServiceCode and ServiceName,
                // s.TrackID fills TrackId and TransactionId, and s.paymentID fills paymentRef and
                // paymentReference. Channel plus track id fills both info2 and infotext, and
                // s.paymentamount fills amount and paymentamount.
                new PaymentAdviceService(s.TrackID, s.EPayBillRecID, s.Amount, s.BillNumber, s.BillingAcct, s.ServiceCode, s.PmtRefInfo, "", s.ServiceCode, s.paymentamount, s.msisdn, "", "", s.TrackID, CCountryTwoLetterCode, s.paymentID, s.SequenceAmounts, s.FeeAmount, s.paymentID, s.paymentchannel, s.serviceamount, s.servicecurrencyCode, s.paymentamount, s.paymentcurrencycode, s.paymentchannel + s.TrackID, s.paymentchannel + s.TrackID, CustomerId).execute();
            }

        } else if (s.serviceType.equals("PayQR")) {

            try {
                // s.param1 must hold a JSON object with the seven keys read below. getString
                // throws on any missing key, and the catch only logs, so no request or receipt
                // follows.
                JSONObject object = new JSONObject(s.param1);
                QrModel qrmodel = new QrModel();
                qrmodel.name = object.getString("name");
                // qrmodel.code stays empty. The merchant order's "code" field is taken from
                // merchantcode instead.
                qrmodel.code = "";
                qrmodel.category = object.getString("category");
                qrmodel.countrycode = object.getString("countrycode");
                qrmodel.merchantid = object.getString("merchantid");
                qrmodel.QRType = object.getString("QRType");
                qrmodel.merchantcode = object.getString("merchantcode");
                qrmodel.merchantuserid = object.getString("merchantuserid");
                String CustomerId = securePreferences.getString(Constant.UserID);
                String Mobile = securePreferences.getString(Constant.Mobile);
                String Email = securePreferences.getString(Constant.Email), WalletPassword = "";
                // orderitems is sent as an empty string, and the order's country code comes from
                // s, not from the QR data.
                JSONObject MerchantOrder = new JSONObject();
                MerchantOrder.put("orderitems", "");
                MerchantOrder.put("name", qrmodel.name);
                MerchantOrder.put("merchantid", qrmodel.merchantid);
                MerchantOrder.put("merchantuserid", qrmodel.merchantuserid);
                MerchantOrder.put("category", qrmodel.category);
                MerchantOrder.put("code", qrmodel.merchantcode);
                MerchantOrder.put("countrycode", s.country);
                // The QR payment body nests the merchant order under "QR". walletcode repeats the
                // payment channel and walletpassword is the empty string set above.
                JSONObject ServicePayQR = new JSONObject();
                ServicePayQR.put("paymenttype", s.PaymentType);
                ServicePayQR.put("paymentcode", s.paymentchannel);
                ServicePayQR.put("mobileno", Mobile);
                ServicePayQR.put("amount", s.serviceamount);
                ServicePayQR.put("countrycode", s.country);
                ServicePayQR.put("transactionamount", s.paymentamount);
                ServicePayQR.put("currency", s.servicecurrencyCode);
                ServicePayQR.put("transCurrency", s.paymentcurrencycode);
                ServicePayQR.put("trackid", s.TrackID);
                ServicePayQR.put("userid", CustomerId);
                ServicePayQR.put("email", Email);
                ServicePayQR.put("walletcode", s.paymentchannel);
                ServicePayQR.put("walletpassword", WalletPassword);
                ServicePayQR.put("paymentref", s.paymentID);
                ServicePayQR.put("merchantid", qrmodel.merchantid);
                ServicePayQR.put("QR", MerchantOrder);

                new PayQRService(ServicePayQR).execute();

            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (s.serviceType.equals("ORDERPAYMENT")) {
            try {
                // s.info2 must hold the merchant order as a JSON object. The payment reference
                // from the return link is added before sending, and a parse failure is only
                // logged.
                JSONObject MerchantOrder = new JSONObject(s.info2);
                MerchantOrder.put("paymentreference", s.paymentID);

                new ProcessOrder(MerchantOrder).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used when the gateway did not report capture. It delegates to setFailedReceipt, whose
     * payment line reads not captured.
     */
    private void Failed() {
        setFailedReceipt();
    }

    /**
     * Parses the Process response and shows a success receipt only when StatusInfo.Status is "1"
     * and ProcessTransactionResult.status is "0". Every other outcome, including a parse error,
     * sets s.Status to "Failed" and shows the service-failed receipt. For a type other than
     * Education it does nothing.
     */
    void setReceiptEducation(String result) {

        if (s.serviceType.equals("Education")) {
            try {
                JSONObject obj = new JSONObject(result);
                String StatusInfo = obj.getJSONObject("StatusInfo").getString("Status");
                if (StatusInfo.equals("1")) {
                    JSONObject ProcessTransactionResult = obj.getJSONObject("ProcessTransactionResult");
                    if (ProcessTransactionResult.getString("status").equals("0")) {
                        String Receipt = "";
                        Receipt += s.serviceName + "\n";
                        Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
                        Receipt += getResourceString(R.string.studentnamesummery) + s.studentname + "\n";
                        Receipt += getResourceString(R.string.studentiddummery) + s.studentid + "\n";
                        Receipt += getResourceString(R.string.schoolcodesummery) + s.studentCode + "\n";
                        Receipt += getResourceString(R.string.schoolnamesummery) + s.schoolname + "\n";
                        Receipt += getResourceString(R.string.reasonsummery) + s.param1 + "\n";
                        // operatorRef is shown as the school reference. If the key is missing,
                        // getString throws and the catch turns this into a failed receipt even
                        // though the status said success.
                        Receipt += getResourceString(R.string.schoolreferenceid) + ProcessTransactionResult.getString("operatorRef") + "\n";
                        Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                        Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
                        Receipt += getResourceString(R.string.mobileR) + s.MobileNumber + "\n";
                        Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
                        Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.successR) + "\n";
                        // The customer care number comes from the country entry at gs.CPosition in
                        // GlobalState's update data. It is added only for "ug" and "ng".
                        if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                            Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
                        }
                        if (s.country.equalsIgnoreCase("ug")) {
                            // For Arabic the commission line runs currency, amount, colon, a fixed
                            // brand prefix, then the label; other languages get label, amount,
                            // currency. lang is the start-up language read in onCreate.
                            if (lang.toLowerCase().equals("ar"))
                                Receipt += s.paymentcurrencycode + " " + s.Commission + " " + ":" + "Og Money " + context.getResources().getString(R.string.taxesogmoneycharges) + "\n";
                            else
                                Receipt += context.getResources().getString(R.string.taxesogmoneycharges)
                                        + ": " + s.Commission + " " + s.paymentcurrencycode + "\n";
                            // Cashback is listed unless s.CB is exactly the string "0". A value
                            // such as "0.00" is still printed.
                            if (!s.CB.equalsIgnoreCase("0"))
                                Receipt += getResources().getString(R.string.ogmaoneycashback) + ": " + s.CB + " " + s.paymentcurrencycode + "\n";
                        }
                        Status = "True";
                        if (gs.LOG) Log.i("RECEIPT", Receipt);
                        ShowReceipt(Receipt);
                    } else {
                        // s.Status travels with s to ReceiptActivity, separately from the Status
                        // field that setServiceFailedReceipt sets.
                        s.Status = "Failed";
                        setServiceFailedReceipt();
                    }
                } else {
                    s.Status = "Failed";
                    setServiceFailedReceipt();
                }
            } catch (Exception e) {
                s.Status = "Failed";
                setServiceFailedReceipt();
            }
        }

    }

    /**
     * Builds the receipt for the service code routed here by ProcessTransactionService. Its
     * customMessage is a string that itself holds JSON. Success needs three checks: the outer
     * status "1", the inner status "0", and a customMessage Status of "0". Any failed check,
     * missing key or parse error leads to the service-failed receipt.
     */
    void setUMEMEReceipt(String result) {
        String Receipt = "";
        try {
            JSONObject obj = new JSONObject(result);
            String StatusInfo = obj.getJSONObject("StatusInfo").getString("Status");
            if (StatusInfo.equals("1")) {
                JSONObject ProcessTransactionResult = obj.getJSONObject("ProcessTransactionResult");
                if (ProcessTransactionResult.getString("status").equals("0")) {
                    // getString returns the nested JSON as text, which is parsed again on the next
                    // line.
                    String customMessage = ProcessTransactionResult.getString("customMessage");
                    JSONObject ResJson = new JSONObject(customMessage);
                    if (ResJson.getString("Status").equals("0")) {
                        // A PREPAID receipt adds token, unit, fee and adjustment lines from
                        // customMessage. POSTPAID shows the Token value under the receipt-number
                        // label. Both networktype values are compared case-insensitively.
                        if (s.networktype.equalsIgnoreCase("PREPAID")) {
                            Receipt += s.serviceName + "\n";
                            Receipt += getResourceString(R.string.ogmoneyrefno) + ": " + s.TrackID + "\n";
                            Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
                            Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.successR) + "\n";
                            Receipt += getResourceString(R.string.Bankreferencenumber) + ResJson.getString("BankRef") + "\n";
                            Receipt += getResourceString(R.string.Tokennumber) + ResJson.getString("Token") + "\n";
                            // RefTitle supplies the label for the account number held in
                            // s.MobileNumber. s.info2 is printed as the customer's mobile.
                            Receipt += s.RefTitle + ": " + s.MobileNumber + "\n";
                            Receipt += getResourceString(R.string.Customername) + ResJson.getString("CustomerName") + "\n";
                            Receipt += getResourceString(R.string.customermobile) + s.info2 + "\n";
                            Receipt += getResourceString(R.string.UmemeServicefee) + ResJson.getString("UmemeServiceFee") + " " + s.paymentcurrencycode + "\n";
                            Receipt += getResourceString(R.string.PayAccount) + ResJson.getString("PayAccount") + " " + s.paymentcurrencycode + "\n";
                            Receipt += getResourceString(R.string.Debtrecovery) + ResJson.getString("DebtRecovery") + " " + s.paymentcurrencycode + "\n";
                            Receipt += getResourceString(R.string.UmemeReceiptnumber) + ResJson.getString("UmemeReceiptNumber") + "\n";
                            Receipt += getResourceString(R.string.Tokenvalue) + ResJson.getString("TokenValue") + " " + s.paymentcurrencycode + "\n";
                            Receipt += getResourceString(R.string.InflationAdjustment) + ResJson.getString("InflationAdjustment") + " " + s.paymentcurrencycode + "\n";
                            Receipt += getResourceString(R.string.Fueladjustment) + ResJson.getString("FuelAdjustment") + " " + s.paymentcurrencycode + "\n";
                            Receipt += getResourceString(R.string.ForexAdjustment) + ResJson.getString("ForexAdjustment") + " " + s.paymentcurrencycode + "\n";
                            Receipt += getResourceString(R.string.VAT) + ResJson.getString("VAT") + " " + s.paymentcurrencycode + "\n";
                            Receipt += getResourceString(R.string.amounttendered) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
                            Receipt += getResourceString(R.string.amounttransferred) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                            Receipt += getResourceString(R.string.Units) + ResJson.getString("NumberOfUnits") + "\n";
                            Receipt += getResourceString(R.string.Purchasebreakdown) + ResJson.getString("PurchaseBreakDown") + "\n";
                            if (s.country.equalsIgnoreCase("ug")) {
                                if (lang.toLowerCase().equals("ar"))
                                    Receipt += s.paymentcurrencycode + " " + s.Commission + " " + ":" + "Og Money " + context.getResources().getString(R.string.taxesogmoneycharges) + "\n";
                                else
                                    Receipt += context.getResources().getString(R.string.taxesogmoneycharges)
                                            + ": " + s.Commission + " " + s.paymentcurrencycode + "\n";
                                if (!s.CB.equalsIgnoreCase("0"))
                                    Receipt += getResources().getString(R.string.ogmaoneycashback) + ": " + s.CB + " " + s.paymentcurrencycode + "\n";
                            }
                        } else if (s.networktype.equalsIgnoreCase("POSTPAID")) {
                            Receipt += s.serviceName + "\n";
                            Receipt += getResourceString(R.string.ogmoneyrefno) + ": " + s.TrackID + "\n";
                            Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
                            Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.successR) + "\n";
                            Receipt += getResourceString(R.string.Bankreferencenumber) + ResJson.getString("BankRef") + "\n";
                            Receipt += s.RefTitle + ": " + s.MobileNumber + "\n";
                            Receipt += getResourceString(R.string.Customername) + ResJson.getString("CustomerName") + "\n";
                            Receipt += getResourceString(R.string.customermobile) + s.info2 + "\n";
                            Receipt += getResourceString(R.string.amounttendered) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
                            Receipt += getResourceString(R.string.amounttransferred) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                            Receipt += getResourceString(R.string.UmemeReceiptnumber) + ResJson.getString("Token") + "\n";
                            if (s.country.equalsIgnoreCase("ug")) {
                                if (lang.toLowerCase().equals("ar"))
                                    Receipt += s.paymentcurrencycode + " " + s.Commission + " " + ":" + "Og Money " + context.getResources().getString(R.string.taxesogmoneycharges) + "\n";
                                else
                                    Receipt += context.getResources().getString(R.string.taxesogmoneycharges)
                                            + ": " + s.Commission + " " + s.paymentcurrencycode + "\n";
                                if (!s.CB.equalsIgnoreCase("0"))
                                    Receipt += getResources().getString(R.string.ogmaoneycashback) + ": " + s.CB + " " + s.paymentcurrencycode + "\n";
                            }
                        }
                        if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                            Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
                        }
                        // The success receipt is reached only after all three status checks above
                        // have passed.
                        Status = "True";
                        if (gs.LOG) Log.i("RECEIPT", Receipt);
                        ShowReceipt(Receipt);
                    } else {
                        s.Status = "Failed";
                        setServiceFailedReceipt();
                    }
                } else {
                    s.Status = "Failed";
                    setServiceFailedReceipt();
                }
            } else {
                s.Status = "Failed";
                setServiceFailedReceipt();
            }
        } catch (Exception e) {
            s.Status = "Failed";
            setServiceFailedReceipt();
        }
    }

    /**
     * Failure receipt for the two service codes that onPageStarted routes here. Unlike
     * setFailedReceipt, it marks both payment and service as failed and adds the name, email and
     * kccamobile fields. It needs no server response, so it runs straight from the WebView
     * callback.
     */
    void setKCCAURAPaymentFailedReceipt() {
        String Receipt = "";
        Receipt += s.serviceName + "\n";
        Receipt += s.RefTitle + ": " + s.MobileNumber + "\n";
        Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
        Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
        Receipt += getResourceString(R.string.name) + ": " + s.CustomerName + "\n";
        Receipt += getResourceString(R.string.email) + ": " + s.email + "\n";
        Receipt += getResourceString(R.string.mobilenumber) + ": " + s.kccamobile + "\n";
        Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.failR) + "\n";
        Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.failR) + "\n";
        Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";

        if (s.country.equalsIgnoreCase("ug")) {
            // Commission is listed only when it is neither empty nor "0". s.Commission must not be
            // null, since isEmpty is called on it.
            if (!s.Commission.isEmpty() && !s.Commission.equalsIgnoreCase("0")) {
                if (lang.toLowerCase().equals("ar"))
                    Receipt += s.paymentcurrencycode + " " + s.Commission + " " + ":" + "Og Money " + context.getResources().getString(R.string.commission) + "\n";
                else
                    Receipt += context.getResources().getString(R.string.commission)
                            + ": " + s.Commission + " " + s.paymentcurrencycode + "\n";
            }
            if (!s.CB.equalsIgnoreCase("0")) {
                Receipt += getResources().getString(R.string.cashback) + ": " + s.CB + " " + s.paymentcurrencycode + "\n";
            }
        }

        // Unlike most builders, this one adds the customer-care line only for "ug", not for "ng".
        if (s.country.equalsIgnoreCase("ug")) {
            Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
        }
        Status = "False";
        ShowReceipt(Receipt);
    }

    /**
     * Three outcomes share the same fields. When both status checks pass the receipt shows
     * success. When a check fails it shows payment captured but service failed. A parse error or
     * missing key produces the same failed text from the catch. ShowReceipt in the try runs once,
     * after either branch.
     */
    void setKCCAURAReceipt(String result) {

        String Receipt = "";
        try {
            JSONObject obj = new JSONObject(result);
            String StatusInfo = obj.getJSONObject("StatusInfo").getString("Status");
            // Because of short-circuit evaluation, ProcessTransactionResult is read only when
            // StatusInfo is "1". If that object is then missing, getJSONObject throws and the
            // catch handles it instead of the else.
            if (StatusInfo.equals("1") && obj.getJSONObject("ProcessTransactionResult").getString("status").equals("0")) {
                JSONObject ProcessTransactionResult = obj.getJSONObject("ProcessTransactionResult");
                if (ProcessTransactionResult.getString("status").equals("0")) {
                    Receipt += s.serviceName + "\n";
                    Receipt += s.RefTitle + ": " + s.MobileNumber + "\n";
                    Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                    Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
                    Receipt += getResourceString(R.string.name) + ": " + s.CustomerName + "\n";
                    Receipt += getResourceString(R.string.email) + ": " + s.email + "\n";
                    Receipt += getResourceString(R.string.mobilenumber) + ": " + s.kccamobile + "\n";
                    Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
                    Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.successR) + "\n";
                    Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";

                    if (s.country.equalsIgnoreCase("ug")) {
                        if (!s.Commission.isEmpty() && !s.Commission.equalsIgnoreCase("0")) {
                            if (lang.toLowerCase().equals("ar"))
                                Receipt += s.paymentcurrencycode + " " + s.Commission + " " + ":" + "Og Money " + context.getResources().getString(R.string.commission) + "\n";
                            else
                                Receipt += context.getResources().getString(R.string.commission)
                                        + ": " + s.Commission + " " + s.paymentcurrencycode + "\n";
                        }
                        if (!s.CB.equalsIgnoreCase("0")) {
                            Receipt += getResources().getString(R.string.cashback) + ": " + s.CB + " " + s.paymentcurrencycode + "\n";
                        }
                    }

                    if (s.country.equalsIgnoreCase("ug")) {
                        Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
                    }
                    // Status is set on the success branch here and on the failure branch below,
                    // just before the shared ShowReceipt.
                    Status = "True";
                }
            } else {
                Receipt += s.serviceName + "\n";
                Receipt += s.RefTitle + ": " + s.MobileNumber + "\n";
                Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
                Receipt += getResourceString(R.string.name) + ": " + s.CustomerName + "\n";
                Receipt += getResourceString(R.string.email) + ": " + s.email + "\n";
                Receipt += getResourceString(R.string.mobilenumber) + ": " + s.kccamobile + "\n";
                Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
                Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.failR) + "\n";
                Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";

                if (s.country.equalsIgnoreCase("ug")) {
                    if (!s.Commission.isEmpty() && !s.Commission.equalsIgnoreCase("0")) {
                        if (lang.toLowerCase().equals("ar"))
                            Receipt += s.paymentcurrencycode + " " + s.Commission + " " + ":" + "Og Money " + context.getResources().getString(R.string.commission) + "\n";
                        else
                            Receipt += context.getResources().getString(R.string.commission)
                                    + ": " + s.Commission + " " + s.paymentcurrencycode + "\n";
                    }
                    if (!s.CB.equalsIgnoreCase("0")) {
                        Receipt += getResources().getString(R.string.cashback) + ": " + s.CB + " " + s.paymentcurrencycode + "\n";
                    }
                }

                if (s.country.equalsIgnoreCase("ug")) {
                    Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
                }
                Status = "False";
            }
            ShowReceipt(Receipt);
        } catch (Exception e) {
            // Same layout as the failure branch: payment captured, service failed, Status "False".
            Receipt += s.serviceName + "\n";
            Receipt += s.RefTitle + ": " + s.MobileNumber + "\n";
            Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
            Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
            Receipt += getResourceString(R.string.name) + ": " + s.CustomerName + "\n";
            Receipt += getResourceString(R.string.email) + ": " + s.email + "\n";
            Receipt += getResourceString(R.string.mobilenumber) + ": " + s.kccamobile + "\n";
            Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
            Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.failR) + "\n";
            Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";

            if (s.country.equalsIgnoreCase("ug")) {
                if (!s.Commission.isEmpty() && !s.Commission.equalsIgnoreCase("0")) {
                    if (lang.toLowerCase().equals("ar"))
                        Receipt += s.paymentcurrencycode + " " + s.Commission + " " + ":" + "Og Money " + context.getResources().getString(R.string.commission) + "\n";
                    else
                        Receipt += context.getResources().getString(R.string.commission)
                                + ": " + s.Commission + " " + s.paymentcurrencycode + "\n";
                }
                if (!s.CB.equalsIgnoreCase("0")) {
                    Receipt += getResources().getString(R.string.cashback) + ": " + s.CB + " " + s.paymentcurrencycode + "\n";
                }
            }

            if (s.country.equalsIgnoreCase("ug")) {
                Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
            }
            Status = "False";
            ShowReceipt(Receipt);
        }
    }

    /**
     * Builds receipts for the remaining service responses. The first group parses the Process
     * response, and the Zakat types check status and then build a success receipt. Wallet, EGeF
     * Universities or Electricity, and PayQR build a success receipt from s without reading
     * result; FillWalletService and PaymentAdviceService pass an empty string. Any other type gets
     * a captured-but-failed receipt.
     */
    @SuppressLint("DefaultLocale")
    void setReceipt(String result) {

        String Receipt = "";
        // This is the Success group minus Zakat and ZakatProject, which have their own branch
        // below.
        if (s.serviceType.equals("Prepaid") ||
                s.serviceType.equals("Postpaid") ||
                s.serviceType.equals("Voucher") ||
                s.serviceType.equals("InternationalRecharge") ||
                s.serviceType.equals("Recharge") ||
                s.serviceType.equals("OthersVoucher") ||
                s.serviceType.equals("VoucherSpl") ||
                s.serviceType.equals("Water") ||
                s.serviceType.equals("Noor") ||
                s.serviceType.equals("UtilityTV") ||
                s.serviceType.equals("Ticket") ||
                s.serviceType.equals("GiftCard") ||
                s.serviceType.equals("ZakatUG")
        ) {


            try {
                JSONObject obj = new JSONObject(result);
                String StatusInfo = obj.getJSONObject("StatusInfo").getString("Status");
                if (StatusInfo.equals("1")) {
                    JSONObject ProcessTransactionResult = obj.getJSONObject("ProcessTransactionResult");
                    // A status of "0" inside ProcessTransactionResult means the service succeeded.
                    // A non-zero value gives the captured-but-failed receipt in the else below,
                    // while a StatusInfo other than "1" takes the outer else.
                    if (ProcessTransactionResult.getString("status").equals("0")) {
                        Receipt += s.serviceName + "\n";

                        // Gift cards show operatorRef as the card number, right after the service
                        // name.
                        if (s.serviceType.equals("GiftCard"))
                            Receipt += getResources().getString(R.string.cardNumberr) + ProcessTransactionResult.getString("operatorRef") + "\n";
                        Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";

                        if (s.country.equalsIgnoreCase("ug")) {
                            // For "ug", operatorRef is shown only when it is present and is not
                            // the text "null", which is what getString returns for a JSON null.
                            if (!ProcessTransactionResult.getString("operatorRef").isEmpty() && !ProcessTransactionResult.getString("operatorRef").equalsIgnoreCase("null"))
                                Receipt += getResourceString(R.string.ServiceReF) + ProcessTransactionResult.getString("operatorRef") + "\n";
                        }

                        // The two service codes compared here get no service amount line. A
                        // non-empty VoucherComment is added in parentheses after the amount.
                        if (!s.ServiceCode.equalsIgnoreCase("bh-zain-x") && !s.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
                            if (!s.VoucherComment.equals(""))
                                Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + " (" + s.VoucherComment + ")\n";
                            else {
                                if (s.serviceType.equals("Noor"))
                                    Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                                else
                                    Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                            }
                        }

                        if (s.country.equalsIgnoreCase("ug")) {
                            if (!s.Commission.isEmpty() && !s.Commission.equalsIgnoreCase("0")) {
                                if (lang.toLowerCase().equals("ar"))
                                    Receipt += s.paymentcurrencycode + " " + s.Commission + " " + ":" + "Og Money " + context.getResources().getString(R.string.commission) + "\n";
                                else
                                    Receipt += context.getResources().getString(R.string.commission)
                                            + ": " + s.Commission + " " + s.paymentcurrencycode + "\n";
                            }
                            if (!s.CB.equalsIgnoreCase("0")) {
                                Receipt += getResources().getString(R.string.cashback) + ": " + s.CB + " " + s.paymentcurrencycode + "\n";
                            }
                        }
                        Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
                        // The label of the account line depends on the type. Recharge gets card
                        // number, Ticket gets plate number, Water and postpaid UtilityTV use
                        // RefTitle, Noor uses info2 as the label, and GiftCard gets none. Three
                        // listed service codes get account id, and the rest use the mobile label.
                        if (s.serviceType.equals("Recharge"))
                            Receipt += getResourceString(R.string.cardNumberr) + s.MobileNumber + "\n";
                        else if (s.serviceType.equals("Ticket"))
                            Receipt += getResourceString(R.string.plateNumber) + ": " + s.MobileNumber + "\n";
                        else if (s.serviceType.equals("Water")) {
                            Receipt += s.RefTitle + ": " + s.MobileNumber + "\n";
                            if (!s.info2.equals(""))
                                Receipt += getResourceString(R.string.mobileR) + s.info2 + "\n";
                            if (!s.param1.equals(""))
                                Receipt += getResourceString(R.string.AreaCodeR) + s.param1 + "\n";
                        } else if (s.serviceType.equals("UtilityTV")) {
                            // isPrepaid is a string compared with "true", so only that exact
                            // lowercase text selects the prepaid label.
                            if (s.isPrepaid.equals("true"))
                                Receipt += getResourceString(R.string.smob) + ": " + s.MobileNumber + "\n";
                            else {
                                Receipt += s.RefTitle + ": " + s.MobileNumber + "\n";
                                if (!s.infotext.equals(""))
                                    Receipt += getResourceString(R.string.mobileR) + s.infotext + "\n";
                            }
                            Receipt += getResourceString(R.string.Package) + ": " + s.param1 + "\n";
                        } else if (s.serviceType.equals("GiftCard")) {

                        } else if (s.serviceType.equals("Noor"))
                            Receipt += s.info2 + ": " + s.MobileNumber + "\n";
                        else {
                            if (s.ServiceCode.toLowerCase().equals("ugsmile-x") || s.ServiceCode.toLowerCase().equals("ugsmile-p") || s.ServiceCode.toLowerCase().equals("ugsmile-d"))
                                Receipt += getResourceString(R.string.AccountID) + ": " + s.MobileNumber + "\n";
                            else
                                Receipt += getResourceString(R.string.mobileR) + s.MobileNumber + "\n";
                        }
                        // Serial and PIN labels come from s.SERIAL and s.PIN. The PIN value is
                        // wrapped in an HTML font tag, so the receipt text mixes plain lines with
                        // markup.
                        if (s.serviceType.equals("Voucher") || s.ServiceCode.equalsIgnoreCase("Zain-VS")) {
                            Receipt += s.SERIAL + ": " + ProcessTransactionResult.getString("serial") + "\n";
                            Receipt += s.PIN + ": <font color=\"#4CAF50\">" + ProcessTransactionResult.getString("pin") + "</font>\n";
                        } else if (s.serviceType.equals("VoucherSpl") && !s.ServiceGroupType.equalsIgnoreCase("International Services") && !s.ServiceCode.endsWith("-D")) {
                            Receipt += s.SERIAL + ": " + ProcessTransactionResult.getString("serial") + "\n";
                            Receipt += s.PIN + ": <font color=\"#4CAF50\">" + ProcessTransactionResult.getString("pin") + "</font>\n";
                        }
                        Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
                        Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.successR) + "\n";
                        if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                            Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
                        }
                        Status = "True";
                    } else {
                        // The service failed although payment was captured. The same fields are
                        // listed except the gift card number, and the contactMsgR text is appended
                        // at the end.
                        Receipt += s.serviceName + "\n";
                        Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";

                        if (s.country.equalsIgnoreCase("ug")) {
                            if (!ProcessTransactionResult.getString("operatorRef").isEmpty() && !ProcessTransactionResult.getString("operatorRef").equalsIgnoreCase("null"))
                                Receipt += getResourceString(R.string.ServiceReF) + ProcessTransactionResult.getString("operatorRef") + "\n";
                        }

                        if (!s.ServiceCode.equalsIgnoreCase("bh-zain-x") && !s.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
                            if (!s.VoucherComment.equals(""))
                                Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + " (" + s.VoucherComment + ")\n";
                            else
                                Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                        }

                        if (s.country.equalsIgnoreCase("ug")) {
                            if (!s.Commission.isEmpty() && !s.Commission.equalsIgnoreCase("0")) {
                                if (lang.toLowerCase().equals("ar"))
                                    Receipt += s.paymentcurrencycode + " " + s.Commission + " " + ":" + "Og Money " + context.getResources().getString(R.string.commission) + "\n";
                                else
                                    Receipt += context.getResources().getString(R.string.commission)
                                            + ": " + s.Commission + " " + s.paymentcurrencycode + "\n";
                            }
                            if (!s.CB.equalsIgnoreCase("0")) {
                                Receipt += getResources().getString(R.string.cashback) + ": " + s.CB + " " + s.paymentcurrencycode + "\n";
                            }
                        }
                        Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
                        if (s.serviceType.equals("Recharge"))
                            Receipt += getResourceString(R.string.cardNumberr) + s.MobileNumber + "\n";
                        else if (s.serviceType.equals("Ticket"))
                            Receipt += getResourceString(R.string.plateNumber) + ": " + s.MobileNumber + "\n";
                        else if (s.serviceType.equals("Water")) {
                            Receipt += s.RefTitle + ": " + s.MobileNumber + "\n";
                            if (!s.info2.equals(""))
                                Receipt += getResourceString(R.string.mobileR) + s.info2 + "\n";
                            if (!s.param1.equals(""))
                                Receipt += getResourceString(R.string.AreaCodeR) + s.param1 + "\n";
                        } else if (s.serviceType.equals("UtilityTV")) {
                            if (s.isPrepaid.equals("true"))
                                Receipt += getResourceString(R.string.smob) + ": " + s.MobileNumber + "\n";
                            else {
                                Receipt += s.RefTitle + ": " + s.MobileNumber + "\n";
                                if (!s.infotext.equals(""))
                                    Receipt += getResourceString(R.string.mobileR) + s.infotext + "\n";
                            }
                            Receipt += getResourceString(R.string.Package) + ": " + s.param1 + "\n";
                        } else if (s.serviceType.equals("GiftCard")) {

                        } else if (s.serviceType.equals("Noor"))
                            Receipt += s.info2 + ": " + s.MobileNumber + "\n";
                        else {
                            if (s.ServiceCode.toLowerCase().equals("ugsmile-x") || s.ServiceCode.toLowerCase().equals("ugsmile-p") || s.ServiceCode.toLowerCase().equals("ugsmile-d"))
                                Receipt += getResourceString(R.string.AccountID) + ": " + s.MobileNumber + "\n";
                            else
                                Receipt += getResourceString(R.string.mobileR) + s.MobileNumber + "\n";
                        }
                        Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
                        Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.failR) + "\n";
                        if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                            Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
                        }
                        // The contact message has no trailing newline, so it closes the receipt.
                        Receipt += getResourceString(R.string.contactMsgR);
                        if (gs.LOG) Log.i("RECEIPT", Receipt);
                        Status = "False";
                    }

                } else {
                    // For a StatusInfo other than "1" the same failure layout is used, but without
                    // operatorRef. Ticket has no case of its own here, so it falls to the mobile
                    // label.
                    Receipt += s.serviceName + "\n";
                    Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
                    if (!s.ServiceCode.equalsIgnoreCase("bh-zain-x") && !s.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
                        if (!s.VoucherComment.equals(""))
                            Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + " (" + s.VoucherComment + ")\n";
                        else
                            Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                    }

                    if (s.country.equalsIgnoreCase("ug")) {
                        if (!s.Commission.isEmpty() && !s.Commission.equalsIgnoreCase("0")) {
                            if (lang.toLowerCase().equals("ar"))
                                Receipt += s.paymentcurrencycode + " " + s.Commission + " " + ":" + "Og Money " + context.getResources().getString(R.string.commission) + "\n";
                            else
                                Receipt += context.getResources().getString(R.string.commission)
                                        + ": " + s.Commission + " " + s.paymentcurrencycode + "\n";
                        }
                        if (!s.CB.equalsIgnoreCase("0")) {
                            Receipt += getResources().getString(R.string.cashback) + ": " + s.CB + " " + s.paymentcurrencycode + "\n";
                        }
                    }
                    Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
                    if (s.serviceType.equals("Recharge"))
                        Receipt += getResourceString(R.string.cardNumberr) + s.MobileNumber + "\n";
                    else if (s.serviceType.equals("Water")) {
                        Receipt += s.RefTitle + ": " + s.MobileNumber + "\n";
                        if (!s.info2.equals(""))
                            Receipt += getResourceString(R.string.mobileR) + s.info2 + "\n";
                        if (!s.param1.equals(""))
                            Receipt += getResourceString(R.string.AreaCodeR) + s.param1 + "\n";
                    } else if (s.serviceType.equals("UtilityTV")) {
                        if (s.isPrepaid.equals("true"))
                            Receipt += getResourceString(R.string.smob) + ": " + s.MobileNumber + "\n";
                        else {
                            Receipt += s.RefTitle + ": " + s.MobileNumber + "\n";
                            if (!s.infotext.equals(""))
                                Receipt += getResourceString(R.string.mobileR) + s.infotext + "\n";
                        }
                        Receipt += getResourceString(R.string.Package) + ": " + s.param1 + "\n";
                    } else if (s.serviceType.equals("GiftCard")) {

                    } else if (s.serviceType.equals("Noor"))
                        Receipt += s.info2 + ": " + s.MobileNumber + "\n";
                    else {
                        if (s.ServiceCode.toLowerCase().equals("ugsmile-x") || s.ServiceCode.toLowerCase().equals("ugsmile-p") || s.ServiceCode.toLowerCase().equals("ugsmile-d"))
                            Receipt += getResourceString(R.string.AccountID) + ": " + s.MobileNumber + "\n";
                        else
                            Receipt += getResourceString(R.string.mobileR) + s.MobileNumber + "\n";
                    }
                    Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
                    Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.failR) + "\n";
                    if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                        Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
                    }
                    Receipt += getResourceString(R.string.contactMsgR);
                    if (gs.LOG) Log.i("RECEIPT", Receipt);
                    Status = "False";
                }
            } catch (Exception e) {
                // Responses that are unparseable or incomplete fall back to
                // setServiceFailedReceipt. The return skips the ShowReceipt at the end, so only
                // one receipt is launched.
                e.printStackTrace();
                s.Status = "Failed";
                setServiceFailedReceipt();
                return;
            }

        } else if (s.serviceType.equals("Zakat") || s.serviceType.equals("ZakatProject")) {

            try {
                JSONObject obj = new JSONObject(result);
                // Zakat types need the same two status values as the group above. On failure, the
                // return again stops the final ShowReceipt from running a second time.
                if (!obj.getJSONObject("StatusInfo").getString("Status").equals("1") || !obj.getJSONObject("ProcessTransactionResult").getString("status").equals("0")) {
                    s.Status = "Failed";
                    setServiceFailedReceipt();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                s.Status = "Failed";
                setServiceFailedReceipt();
                return;
            }
            Receipt += s.serviceName + "\n";
            Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
            // One service code takes its number from s.msisdn; every other code uses
            // s.MobileNumber.
            if (s.ServiceCode.equalsIgnoreCase("Buganda-CP"))
                Receipt += getResourceString(R.string.mobileR) + s.msisdn + "\n";
            else
                Receipt += getResourceString(R.string.mobileR) + s.MobileNumber + "\n";
            Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
            Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";

            // donationCenter is labelled as the donation centre for Zakat and as the project for
            // ZakatProject.
            if (s.serviceType.equals("Zakat"))
                Receipt += getResourceString(R.string.DonationCenterR) + s.donationCenter + "\n";
            else if (s.serviceType.equals("ZakatProject"))
                Receipt += getResourceString(R.string.project) + ": " + s.donationCenter + "\n";

            // The sub-centre line depends on infotext being non-empty, but it prints
            // subdonationcenter under the RefTitle label.
            if (s.infotext.length() > 0)
                Receipt += s.RefTitle + ": " + s.subdonationcenter + "\n";
            Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
            Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.successR) + "\n";

            if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
            }
            Status = "True";
            if (gs.LOG) Log.i("RECEIPT", Receipt);


        } else if (s.serviceType.equals("Wallet")) {

            // Reached from FillWalletService after a confirmed fill, so it always reports a
            // captured payment and a successful service.
            Receipt += s.serviceName + "\n";
            Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
            Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
            Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
            if (!s.serviceType.equals("GiftCard")) {
                if (s.serviceType.equals("Noor"))
                    Receipt += s.info2 + ": " + s.MobileNumber + "\n";
                else
                    Receipt += getResourceString(R.string.mobileR) + s.MobileNumber + "\n";
            }
            Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
            Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.successR);
            if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
            }
            Status = "True";
            if (gs.LOG) Log.i("RECEIPT", Receipt);

        } else if (s.serviceType.equals("Universities") || s.serviceType.equals("Electricity")) {

            if (s.ServiceGroupType.equals("UniversityEGeF") || s.ServiceGroupType.equals("ElectricityEGeF")) {
                Receipt += s.serviceName + "\n";
                Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
                Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
                // Universities get the student ID label and Electricity gets the meter number
                // label; both print s.msisdn.
                if (s.serviceType.equals("Universities"))
                    Receipt += getResourceString(R.string.StudentID) + " : " + s.msisdn + "\n";
                else
                    Receipt += getResourceString(R.string.MeterNo) + " : " + s.msisdn + "\n";
                Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
                Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.successR);
                if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                    Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
                }
                Status = "True";
                if (gs.LOG) Log.i("RECEIPT", Receipt);
            }

        } else if (s.serviceType.equals("PayQR")) {

            // The receipt is built from s alone. The response passed in is not read in this
            // branch.
            Receipt += s.serviceName + "\n";
            Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
            Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
            Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
            Receipt += getResourceString(R.string.mobileR) + s.MobileNumber + "\n";
            Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
            Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.successR) + "\n";
            if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
            }
            Status = "True";
            if (gs.LOG) Log.i("RECEIPT", Receipt);

        } else {

            // Any service type not matched above gets a captured-but-failed receipt. A type added
            // to Success's Process group must also be added to the first list here, or its
            // successful transactions will show as failed.
            Receipt += s.serviceName + "\n";
            Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
            Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
            if (s.country.equalsIgnoreCase("ug")) {
                if (!s.Commission.isEmpty() && !s.Commission.equalsIgnoreCase("0")) {
                    if (lang.toLowerCase().equals("ar"))
                        Receipt += s.paymentcurrencycode + " " + s.Commission + " " + ":" + "Og Money " + context.getResources().getString(R.string.commission) + "\n";
                    else
                        Receipt += context.getResources().getString(R.string.commission)
                                + ": " + s.Commission + " " + s.paymentcurrencycode + "\n";
                }
                if (!s.CB.equalsIgnoreCase("0")) {
                    Receipt += getResources().getString(R.string.cashback) + ": " + s.CB + " " + s.paymentcurrencycode + "\n";
                }
            }
            Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
            if (s.serviceType.equals("Water"))
                Receipt += s.RefTitle + ": " + s.MobileNumber + "\n";
            else if (s.serviceType.equals("GiftCard")) {

            } else if (s.serviceType.equals("Noor"))
                Receipt += s.info2 + ": " + s.MobileNumber + "\n";
            else {
                if (s.ServiceCode.toLowerCase().equals("ugsmile-x") || s.ServiceCode.toLowerCase().equals("ugsmile-p") || s.ServiceCode.toLowerCase().equals("ugsmile-d"))
                    Receipt += getResourceString(R.string.AccountID) + ": " + s.MobileNumber + "\n";
                else
                    Receipt += getResourceString(R.string.mobileR) + s.MobileNumber + "\n";
            }
            Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
            Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.failR) + "\n";
            Log.d("hello this is is", "" + s.serviceType.equalsIgnoreCase("Africell"));
            if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
            }
            Receipt += getResourceString(R.string.contactMsgR);
            Status = "False";
            if (gs.LOG) Log.i("RECEIPT", Receipt);

        }

        // Runs for every branch that did not return early.
        ShowReceipt(Receipt);


    }

    /**
     * Receipt for a payment that was captured but whose service step failed. Each branch shows the
     * payment as captured and the service as failed. Status is forced to "False" at the end
     * whichever branch ran, and a service type that matches no branch shows an empty receipt.
     */
    void setServiceFailedReceipt() {
        String Receipt = "";
        // Unlike setReceipt's first list, this one includes Wallet and leaves out the Zakat types,
        // which have their own branch.
        if (s.serviceType.equals("Prepaid") ||
                s.serviceType.equals("Postpaid") ||
                s.serviceType.equals("Voucher") ||
                s.serviceType.equals("Wallet") ||
                s.serviceType.equals("InternationalRecharge") ||
                s.serviceType.equals("Recharge") ||
                s.serviceType.equals("VoucherSpl") ||
                s.serviceType.equals("Water") ||
                s.serviceType.equals("UtilityTV") ||
                s.serviceType.equals("Ticket") ||
                s.serviceType.equals("GiftCard") ||
                s.serviceType.equals("OthersVoucher") ||
                s.serviceType.equals("Noor") ||
                s.serviceType.equals("ZakatUG")) {

            Receipt += s.serviceName + "\n";
            Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
            // The two service codes compared here get no service amount line, as on the success
            // receipt.
            if (!s.ServiceCode.equalsIgnoreCase("bh-zain-x") && !s.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
                if (!s.VoucherComment.equals(""))
                    Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + " (" + s.VoucherComment + ")\n";
                else {
                    Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                }
            }

            if (s.country.equalsIgnoreCase("ug")) {
                if (!s.Commission.isEmpty() && !s.Commission.equalsIgnoreCase("0")) {
                    if (lang.toLowerCase().equals("ar"))
                        Receipt += s.paymentcurrencycode + " " + s.Commission + " " + ":" + "Og Money " + context.getResources().getString(R.string.commission) + "\n";
                    else
                        Receipt += context.getResources().getString(R.string.commission)
                                + ": " + s.Commission + " " + s.paymentcurrencycode + "\n";
                }
                if (!s.CB.equalsIgnoreCase("0")) {
                    Receipt += getResources().getString(R.string.cashback) + ": " + s.CB + " " + s.paymentcurrencycode + "\n";
                }
            }

            Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
            if (s.serviceType.equals("Recharge"))
                Receipt += getResourceString(R.string.cardNumberr) + s.MobileNumber + "\n";
            else if (s.serviceType.equals("Ticket"))
                Receipt += getResourceString(R.string.plateNumber) + ": " + s.MobileNumber + "\n";
            else if (s.serviceType.equals("Water")) {
                Receipt += s.RefTitle + ": " + s.MobileNumber + "\n";
                if (!s.info2.equals(""))
                    Receipt += getResourceString(R.string.mobileR) + s.info2 + "\n";
                if (!s.param1.equals(""))
                    Receipt += getResourceString(R.string.AreaCodeR) + s.param1 + "\n";
            } else if (s.serviceType.equals("UtilityTV")) {
                if (s.isPrepaid.equals("true"))
                    Receipt += getResourceString(R.string.smob) + ": " + s.MobileNumber + "\n";
                else {
                    Receipt += s.RefTitle + ": " + s.MobileNumber + "\n";
                    if (!s.infotext.equals(""))
                        Receipt += getResourceString(R.string.mobileR) + s.infotext + "\n";
                }
                Receipt += getResourceString(R.string.Package) + ": " + s.param1 + "\n";
            } else if (s.serviceType.equals("GiftCard")) {

            } else if (s.serviceType.equals("Noor"))
                Receipt += s.info2 + ": " + s.MobileNumber + "\n";
            else {
                if (s.ServiceCode.toLowerCase().equals("ugsmile-x") || s.ServiceCode.toLowerCase().equals("ugsmile-p") || s.ServiceCode.toLowerCase().equals("ugsmile-d"))
                    Receipt += getResourceString(R.string.AccountID) + ": " + s.MobileNumber + "\n";
                else
                    Receipt += getResourceString(R.string.mobileR) + s.MobileNumber + "\n";
            }
            Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
            Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.failR) + "\n";
            if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
            }
            Receipt += getResourceString(R.string.contactMsgR);

        } else if (s.serviceType.equals("Zakat") || s.serviceType.equals("ZakatProject")) {

            Receipt += s.serviceName + "\n";
            Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
            // Here the mobile line appears only for this one service code. Other Zakat types get
            // no mobile line, unlike on the success receipt.
            if (s.ServiceCode.equalsIgnoreCase("Buganda-CP"))
                Receipt += getResourceString(R.string.mobileR) + s.msisdn + "\n";
            Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
            Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";

            if (s.serviceType.equals("Zakat"))
                Receipt += getResourceString(R.string.DonationCenterR) + s.donationCenter + "\n";
            else if (s.serviceType.equals("ZakatProject"))
                Receipt += getResourceString(R.string.project) + ": " + s.donationCenter + "\n";

            if (s.infotext.length() > 0)
                Receipt += s.RefTitle + ": " + s.subdonationcenter + "\n";
            Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
            Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.failR) + "\n";

            if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
            }
        } else if (s.serviceType.equals("Universities") || s.serviceType.equals("Electricity")) {

            if (s.ServiceGroupType.equals("UniversityEGeF") || s.ServiceGroupType.equals("ElectricityEGeF")) {
                Receipt += s.serviceName + "\n";
                Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
                Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
                if (s.serviceType.equals("Universities"))
                    Receipt += getResourceString(R.string.StudentID) + " : " + s.msisdn + "\n";
                else
                    Receipt += getResourceString(R.string.MeterNo) + " : " + s.msisdn + "\n";
                Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
                Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.failR) + "\n";

                if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                    Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
                }
                Receipt += getResourceString(R.string.contactMsgR);
            }
        } else if (s.serviceType.equals("PayQR")) {

            Receipt += s.serviceName + "\n";
            Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
            Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
            Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
            Receipt += getResourceString(R.string.mobileR) + s.MobileNumber + "\n";
            Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
            Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.failR) + "\n";
            if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
            }
            Receipt += getResourceString(R.string.contactMsgR);
            Status = "False";
            if (gs.LOG) Log.i("RECEIPT", Receipt);

        } else if (s.serviceType.equalsIgnoreCase("Education")) {

            Receipt += s.serviceName + "\n";
            Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
            Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
            Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
            Receipt += getResourceString(R.string.mobileR) + s.MobileNumber + "\n";
            Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
            Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.failR) + "\n";
            if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
            }
            Receipt += getResourceString(R.string.contactMsgR);
            Status = "False";
            if (gs.LOG) Log.i("RECEIPT", Receipt);
        }
        if (gs.LOG) Log.i("RECEIPT", Receipt);
        // This overrides any value set in the branches above.
        Status = "False";
        ShowReceipt(Receipt);
    }

    /**
     * Receipt for a payment the gateway did not capture or whose return hash did not match. It
     * uses the same layout as setServiceFailedReceipt, but the payment line reads not captured and
     * no contact message is added.
     */
    void setFailedReceipt() {
        String Receipt = "";
        if (s.serviceType.equals("Prepaid") ||
                s.serviceType.equals("Postpaid") ||
                s.serviceType.equals("Voucher") ||
                s.serviceType.equals("Wallet") ||
                s.serviceType.equals("InternationalRecharge") ||
                s.serviceType.equals("Recharge") ||
                s.serviceType.equals("VoucherSpl") ||
                s.serviceType.equals("Water") ||
                s.serviceType.equals("UtilityTV") ||
                s.serviceType.equals("Ticket") ||
                s.serviceType.equals("GiftCard") ||
                s.serviceType.equals("OthersVoucher") ||
                s.serviceType.equals("Noor") ||
                s.serviceType.equals("ZakatUG")) {

            Receipt += s.serviceName + "\n";
            Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
            if (!s.ServiceCode.equalsIgnoreCase("bh-zain-x") && !s.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
                if (!s.VoucherComment.equals(""))
                    Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + " (" + s.VoucherComment + ")\n";
                else {
                    if (s.serviceType.equals("Noor"))
                        Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                    else
                        Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                }
            }

            if (s.country.equalsIgnoreCase("ug")) {
                if (!s.Commission.isEmpty() && !s.Commission.equalsIgnoreCase("0")) {
                    if (lang.toLowerCase().equals("ar"))
                        Receipt += s.paymentcurrencycode + " " + s.Commission + " " + ":" + "Og Money " + context.getResources().getString(R.string.commission) + "\n";
                    else
                        Receipt += context.getResources().getString(R.string.commission)
                                + ": " + s.Commission + " " + s.paymentcurrencycode + "\n";
                }
                if (!s.CB.equalsIgnoreCase("0")) {
                    Receipt += getResources().getString(R.string.cashback) + ": " + s.CB + " " + s.paymentcurrencycode + "\n";
                }
            }

            Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
            if (s.serviceType.equals("Recharge"))
                Receipt += getResourceString(R.string.cardNumberr) + s.MobileNumber + "\n";
            else if (s.serviceType.equals("Ticket"))
                Receipt += getResourceString(R.string.plateNumber) + ": " + s.MobileNumber + "\n";
            else if (s.serviceType.equals("Water")) {
                Receipt += s.RefTitle + ": " + s.MobileNumber + "\n";
                if (!s.info2.equals(""))
                    Receipt += getResourceString(R.string.mobileR) + s.info2 + "\n";
                if (!s.param1.equals(""))
                    Receipt += getResourceString(R.string.AreaCodeR) + s.param1 + "\n";
            } else if (s.serviceType.equals("UtilityTV")) {
                if (s.isPrepaid.equals("true"))
                    Receipt += getResourceString(R.string.smob) + ": " + s.MobileNumber + "\n";
                else {
                    Receipt += s.RefTitle + ": " + s.MobileNumber + "\n";
                    if (!s.infotext.equals(""))
                        Receipt += getResourceString(R.string.mobileR) + s.infotext + "\n";
                }
                Receipt += getResourceString(R.string.Package) + ": " + s.param1 + "\n";
            } else if (s.serviceType.equals("GiftCard")) {

            } else if (s.serviceType.equals("Noor"))
                Receipt += s.info2 + ": " + s.MobileNumber + "\n";
            else {
                if (s.ServiceCode.toLowerCase().equals("ugsmile-x") || s.ServiceCode.toLowerCase().equals("ugsmile-p") || s.ServiceCode.toLowerCase().equals("ugsmile-d"))
                    Receipt += getResourceString(R.string.AccountID) + ": " + s.MobileNumber + "\n";
                else
                    Receipt += getResourceString(R.string.mobileR) + s.MobileNumber + "\n";
            }
            // notCaptured here is what sets this receipt apart from the service-failed one, which
            // shows captured.
            Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.notCaptured) + "\n";
            Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.failR) + "\n";
            if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
            }

        } else if (s.serviceType.equals("Zakat") || s.serviceType.equals("ZakatProject")) {

            Receipt += s.serviceName + "\n";
            Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
            if (s.ServiceCode.equalsIgnoreCase("Buganda-CP"))
                Receipt += getResourceString(R.string.mobileR) + s.msisdn + "\n";
            Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
            Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";

            if (s.serviceType.equals("Zakat"))
                Receipt += getResourceString(R.string.DonationCenterR) + s.donationCenter + "\n";
            else if (s.serviceType.equals("ZakatProject"))
                Receipt += getResourceString(R.string.project) + ": " + s.donationCenter + "\n";

            if (s.infotext.length() > 0)
                Receipt += s.RefTitle + ": " + s.subdonationcenter + "\n";
            Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.notCaptured) + "\n";
            Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.failR) + "\n";

            if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
            }

        } else if (s.serviceType.equals("Universities") || s.serviceType.equals("Electricity")) {

            if (s.ServiceGroupType.equals("UniversityEGeF") || s.ServiceGroupType.equals("ElectricityEGeF")) {
                Receipt += s.serviceName + "\n";
                Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
                Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
                if (s.serviceType.equals("Universities"))
                    Receipt += getResourceString(R.string.StudentID) + " : " + s.msisdn + "\n";
                else
                    Receipt += getResourceString(R.string.MeterNo) + " : " + s.msisdn + "\n";
                Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.notCaptured) + "\n";
                Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.failR) + "\n";

                if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                    Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
                }
            }

        } else if (s.serviceType.equals("PayQR")) {

            Receipt += s.serviceName + "\n";
            Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
            Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
            Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
            Receipt += getResourceString(R.string.mobileR) + s.MobileNumber + "\n";
            Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.notCaptured) + "\n";
            Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.failR) + "\n";
            if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
            }
            if (gs.LOG) Log.i("RECEIPT", Receipt);

        } else if (s.serviceType.equalsIgnoreCase("Education")) {

            Receipt += s.serviceName + "\n";
            Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
            Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
            Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
            Receipt += getResourceString(R.string.mobileR) + s.MobileNumber + "\n";
            Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.notCaptured) + "\n";
            Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.failR) + "\n";
            if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
            }
            if (gs.LOG) Log.i("RECEIPT", Receipt);

        }
        // Status is always "False" for this receipt, whichever branch built the text.
        Status = "False";
        ShowReceipt(Receipt);
    }

    /**
     * The shared exit of the receipt builders. ReceiptActivity gets the text as "Result", the
     * Status field as "Status" and the whole entity. This activity then finishes, so going back
     * from the receipt does not return to the payment page. Status must be set before this call.
     */
    void ShowReceipt(String Receipt) {
        setLanguage(securePreferences.getString(Constant.Language));
        Intent is = new Intent(context, ReceiptActivity.class);
        is.putExtra("Result", Receipt);
        is.putExtra("Status", Status);
        is.putExtra("ServicePaymentDetails", s);
        startActivity(is);
        finish();
    }

    /**
     * Reads from the current Resources, so the result is in the language last applied by
     * setLanguage.
     */
    String getResourceString(int ResourceId) {
        return getResources().getString(ResourceId);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first. The stored language is then reapplied to the shared
        // Resources.
        super.onBackPressed();
        setLanguage(securePreferences.getString(Constant.Language));
    }

    /**
     * Builds a Locale from the stored code and makes it the JVM default. It then writes a copy of
     * the current Configuration with that locale into the Resources that getResourceString reads.
     * Because the default changes too, later formatting that uses the default locale follows it.
     */
    void setLanguage(String Lang) {
        Locale locale = new Locale(Lang);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Pays a merchant order through uc.getOneInMerchantServices and shows an order receipt. It
     * keeps its dialog in its own field, LDialog, not in the shared loadingDialog.
     */
    public class ProcessOrder extends AsyncTask<String, Integer, String> {
        Dialog LDialog;
        JSONObject obj1;

        public ProcessOrder(JSONObject order) {
            obj1 = order;
        }

        @Override
        protected void onPreExecute() {
            LDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // The order JSON from Success, with paymentreference added, is sent under the method
            // name PayMerchantOrder.
            return uc.getOneInMerchantServices("PayMerchantOrder", obj1, context);
        }

        @Override
        protected void onPostExecute(String result) {

            uc.hideDialog(LDialog);
            try {
                JSONObject obj = new JSONObject(result);
                String status = obj.getJSONObject("status").getString("statuscode");
                // A statuscode of "0" in the nested status object means success. On success the
                // stored badge count goes down by one: "3" becomes "2", while an empty badge or
                // "0" stays as it is.
                if (status.equals("0")) {
                    String badge = securePreferences.getString(Constant.BADGE);
                    // A non-numeric badge makes parseInt throw. That lands in the catch and shows
                    // the failed receipt, even though the order call succeeded.
                    if (!badge.isEmpty() && Integer.parseInt(badge) > 0) {
                        int cart = Integer.parseInt(badge) - 1;
                        securePreferences.put(Constant.BADGE, cart + "");
                    }
                    String Receipt = "";
                    Receipt += s.serviceName + "\n";
                    Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
                    Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                    Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
                    Receipt += getResourceString(R.string.mobileR) + s.MobileNumber + "\n";
                    // The order number line prints s.RefTitle as its value.
                    Receipt += getResourceString(R.string.ordernoR) + s.RefTitle + "\n";
                    Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
                    Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.successR) + "\n";

                    if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                        Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
                    }
                    Status = "True";
                    ShowReceipt(Receipt);
                } else {
                    String Receipt = "";
                    Receipt += s.serviceName + "\n";
                    Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
                    Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                    Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
                    Receipt += getResourceString(R.string.mobileR) + s.MobileNumber + "\n";
                    Receipt += getResourceString(R.string.ordernoR) + s.RefTitle + "\n";
                    Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
                    Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.failR) + "\n";

                    if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                        Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
                    }
                    Status = "False";
                    ShowReceipt(Receipt);
                }
            } catch (Exception e) {
                // Any parse failure or missing key produces the same captured-but-failed order
                // receipt as a non-zero statuscode.
                e.printStackTrace();
                String Receipt = "";
                Receipt += s.serviceName + "\n";
                Receipt += getResourceString(R.string.trackIdR) + s.TrackID + "\n";
                Receipt += getResourceString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                Receipt += getResourceString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
                Receipt += getResourceString(R.string.mobileR) + s.MobileNumber + "\n";
                Receipt += getResourceString(R.string.ordernoR) + s.RefTitle + "\n";
                Receipt += getResourceString(R.string.paymentStatusR) + getResourceString(R.string.captured) + "\n";
                Receipt += getResourceString(R.string.serviceStatusR) + getResourceString(R.string.failR) + "\n";

                if (s.country.equalsIgnoreCase("ug") || s.country.equalsIgnoreCase("ng")) {
                    Receipt += getResourceString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
                }
                Status = "False";
                ShowReceipt(Receipt);
            }
        }
    }


    /**
     * Sends a wallet fill request through uc.WalletWebService under the method name Fillwallet.
     * Only a response with Status "1" and FillWalletInfo.FillWalletStatus "1" counts as success.
     */
    public class FillWalletService extends AsyncTask<String, Integer, String> {
        String mobile, custid, amount, paymentchannel, trackid, walletcode, countrycode, paymentamount, paymentchannelcode, servicecurrencycode;

        public FillWalletService(String mobile, String custid, String amount, String paymentchannel, String trackid, String walletcode, String countrycode, String paymentamount, String paymentchannelcode, String servicecurrencycode) {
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
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // Values are filled in by position, starting with the credentials and the device id
            // held in UUID. 'appid' is the only value not wrapped in quotes, so gs.WAPPID is
            // inserted as a bare token.
            String jsons = "{'username':'%s','password':'%s','deviceudid':'%s','appid':%s,'servicecode':'%s','mobileno':'%s','customerid':'%s','amount':'%s','paymentChannel':'%s','trackid':'%s','walletcode':'%s','countrycode':'%s','paymentamount':'%s','paymentchannelcode':'%s','servicecurrencycode':'%s'}";
            jsons = String.format(jsons, gs.USERNAME, gs.PASSWORD, UUID, gs.WAPPID, gs.WSERVICECODE, mobile, custid, amount, paymentchannel, trackid, walletcode, countrycode, paymentamount, paymentchannelcode, servicecurrencycode);
            return uc.WalletWebService(jsons, "Fillwallet", context);
        }

        @Override
        protected void onPostExecute(String result) {
            if (gs.LOG) Log.i("RESPONSESSSSS", result);
            uc.hideDialog(loadingDialog);
            // A response starting with "ERROR" shows a generic error dialog and no receipt, and
            // the activity stays open.
            if (!result.startsWith("ERROR")) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("Status");
                    if (status.equals("1")) {
                        String FillWalletStatus = obj.getJSONObject("FillWalletInfo").getString("FillWalletStatus");
                        if (FillWalletStatus.equals("1")) {
                            // setReceipt builds the Wallet success receipt from s and starts
                            // ReceiptActivity before the wallet data is read. finish does not stop
                            // this method, so uc.CustomerWallet still runs afterwards. If that
                            // step throws, the catch also shows an error dialog.
                            setReceipt("");
                            JSONObject WalletInfoJO = new JSONObject(obj.getString("CustomerWallet"));
                            uc.CustomerWallet(WalletInfoJO);
                        } else {
                            // A FillWalletStatus other than "1", or a Status other than "1", leads
                            // to the captured-but-failed receipt.
                            setServiceFailedReceipt();
                        }
                    } else {
                        setServiceFailedReceipt();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                }
            } else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);

            }
        }
    }

    /**
     * Sends a PaymentAdvice request for EGeF university or electricity bills. The response is
     * expected as "OK" followed by ":::" and a JSON body.
     */
    public class PaymentAdviceService extends AsyncTask<String, Integer, String> {
        String TrackId, EPayBillRecID, Amount, BillNumber, BillingAcct, ServiceCode, PmtRefInfo, ServiceId, ServiceName, TransactionId, amount, msisdn, voucher, serial, countryCode, paymentRef, SequenceAmounts, FeeAmount, paymentReference, paymentChannelCode, serviceamount, servicecurrencyCode, paymentamount, paymentcurrencycode, info2, infotext, customerid;

        public PaymentAdviceService(String TrackId, String EPayBillRecID, String Amount, String BillNumber, String BillingAcct, String ServiceCode, String PmtRefInfo, String ServiceId, String ServiceName, String amount, String msisdn, String voucher, String serial, String TransactionId, String countryCode, String paymentRef, String SequenceAmounts, String FeeAmount, String paymentReference, String paymentChannelCode, String serviceamount, String servicecurrencyCode, String paymentamount, String paymentcurrencycode, String info2, String infotext, String customerid) {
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
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // 'SequenceAmounts' is the only placeholder not wrapped in quotes, so
            // s.SequenceAmounts is inserted as raw JSON, such as an array or a number.
            String jsons = "{'TrackId':'%s','EPayBillRecID':'%s','Amount':'%s','BillNumber':'%s','BillingAcct':'%s','ServiceCode':'%s','PmtRefInfo':'%s','ServiceId':'%s','ServiceName':'%s','amount':'%s','msisdn':'%s','voucher':'%s','serial':'%s','TransactionId':'%s','countryCode':'%s','paymentRef':'%s','SequenceAmounts':%s,'FeeAmount':'%s','paymentReference':'%s','paymentChannelCode':'%s','serviceamount':'%s','servicecurrencyCode':'%s','paymentamount':'%s','paymentcurrencycode':'%s','info2':'%s','infotext':'%s','customerid':'%s'}";
            jsons = String.format(jsons, TrackId, EPayBillRecID, Amount, BillNumber, BillingAcct, ServiceCode, PmtRefInfo, ServiceId, ServiceName, amount, msisdn, voucher, serial, TransactionId, countryCode, paymentRef, SequenceAmounts, FeeAmount, paymentReference, paymentChannelCode, serviceamount, servicecurrencyCode, paymentamount, paymentcurrencycode, info2, infotext, customerid);
            return uc.getServicesOM("PaymentAdvice", jsons, context);
        }

        @Override
        protected void onPostExecute(String result) {
            if (gs.LOG) Log.i("RESPONSESSSSS", result);
            uc.hideDialog(loadingDialog);
            // Any reply not starting with "OK" sets s.Status to "Failed" and shows the
            // service-failed receipt.
            if (result.startsWith("OK")) {
                try {
                    // The reply is split on ":::" and the second part is parsed. A reply with no
                    // separator throws on arr[1] and goes to the failed receipt.
                    String[] arr = result.split(":::");
                    JSONObject obj1 = new JSONObject(arr[1]);
                    JSONObject Status = obj1.getJSONObject("Status");
                    String StatusInfo = Status.getString("Status");
                    if (StatusInfo.equals("1")) {
                        JSONObject ProcessTransactionResult = obj1.getJSONObject("PayResponse");
                        String status = ProcessTransactionResult.getString("Statusid");
                        if (status.equals("0")) {
                            // These values are not used further, but each getString throws if its
                            // key is missing. That sends an otherwise successful reply to the
                            // failed receipt.
                            String Statusid = ProcessTransactionResult.getString("Statusid");
                            String TrackId = ProcessTransactionResult.getString("TrackId");
                            String PmtId = ProcessTransactionResult.getString("PmtId");
                            String PmtIdType = ProcessTransactionResult.getString("PmtIdType");
                            String Status1 = ProcessTransactionResult.getString("Status");
                            // s.Status travels to ReceiptActivity with s. setReceipt("") then
                            // builds the success receipt without reading the reply.
                            s.Status = "Successful";
                            setReceipt("");
                        } else {
                            s.Status = "Failed";
                            setServiceFailedReceipt();

                        }
                    } else {
                        s.Status = "Failed";
                        setServiceFailedReceipt();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    s.Status = "Failed";
                    setServiceFailedReceipt();
                }
            } else {
                s.Status = "Failed";
                setServiceFailedReceipt();
            }
        }
    }

    /**
     * Posts the JSON prepared by Success to the Process method and passes the JSON part of the
     * reply to a receipt builder.
     */
    public class ProcessTransactionService extends AsyncTask<String, Integer, String> {
        JSONObject obj;

        public ProcessTransactionService(JSONObject obj1) {
            obj = obj1;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            String jsons = obj.toString();
            return uc.getServicesOM("Process", jsons, context);
        }

        @Override
        protected void onPostExecute(String result) {
            if (gs.LOG) Log.i("RESPONSESSSSS", result);
            uc.hideDialog(loadingDialog);
            if (!result.startsWith("ERROR")) {
                try {
                    // The routing order matters. The service code handled by setUMEMEReceipt is
                    // tested first, then the Education type, then the two codes handled by
                    // setKCCAURAReceipt, and everything else goes to setReceipt. A reply without
                    // ":::" throws here and shows the error dialog instead of a receipt.
                    if (s.ServiceCode.equalsIgnoreCase("UMEME"))
                        setUMEMEReceipt(result.split(":::")[1]);
                    else if (s.serviceType.equals("Education"))
                        setReceiptEducation(result.split(":::")[1]);
                    else if (s.ServiceCode.equalsIgnoreCase("interswitch_kcca-UT") || s.ServiceCode.equalsIgnoreCase("interswitch_ura-UT"))
                        setKCCAURAReceipt(result.split(":::")[1]);
                    else
                        setReceipt(result.split(":::")[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                }
            } else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);

            }
        }
    }

    /**
     * Posts the QR payment body to the PayQR method. A reply that does not start with "ERROR" and
     * contains ":::" goes to setReceipt, whose PayQR branch builds the receipt from s.
     */
    public class PayQRService extends AsyncTask<String, Integer, String> {
        JSONObject obj;

        public PayQRService(JSONObject obj1) {
            obj = obj1;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);

        }

        @Override
        protected String doInBackground(String... params) {
            String jsons = obj.toString();
            return uc.getServicesOM("PayQR", jsons, context);
        }

        @Override
        protected void onPostExecute(String result) {
            if (gs.LOG) Log.i("RESPONSESSSSS", result);
            uc.hideDialog(loadingDialog);
            if (!result.startsWith("ERROR")) {
                try {
                    // A reply with no ":::" throws on the index and is caught below, which shows
                    // the error dialog instead of a receipt.
                    setReceipt(result.split(":::")[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                }
            } else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);

            }
        }
    }


}
