/*
 * Runs the payment step for a pending merchant order carried in the ServicePaymentEntity intent
 * extra, then hands the outcome to ReceiptActivity. onCreate builds a signed gateway URL. For one
 * channel value it fetches the allowed card brands and drives the OPActivity card SDK, whose
 * result callbacks report to an after-payment URL through UpdatePaymentKSAService; for any other
 * channel it loads the URL in a WebView and reads the outcome from a redirect containing
 * gs.FakeLink. A captured payment goes through Success, which settles the order with ProcessOrder
 * and, for some bill services, also sends a PaymentAdviceService request, while failures go to a
 * failed receipt. The entity s, the loadingDialog field and the Status flag are shared by all
 * these steps, and each receipt method ends by starting ReceiptActivity and finishing this
 * activity.
 */
package com.lordavio.wallet;

import android.annotation.SuppressLint;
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

import com.facebook.appevents.AppEventsLogger;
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
import com.lordavio.payment_receipt.ReceiptActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyLog;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for payment of service
 */
@SuppressLint("SetJavaScriptEnabled")
public class PendingOrderPayment extends OPActivity {

    /**
     * Progress bar for the WebView path: shown when a redirect page starts and hidden when a page
     * finishes or the outcome has been handled.
     */
    ProgressBar pb;
    Context context;
    UtilityClass uc;
    GlobalState gs;
    SecurePreferences sharedPreferences;
    /**
     * Receipt outcome text passed to ReceiptActivity as the "Status" extra. Each receipt builder
     * sets it before calling ShowReceipt, because ShowReceipt reads the field rather than taking
     * it as a parameter.
     */
    String Status = "";
    /**
     * One dialog slot shared by GetPaymentService, FillWalletService, PaymentAdviceService and
     * UpdatePaymentKSAService. Each task's onPreExecute overwrites it and its onPostExecute hides
     * whatever it holds at that moment.
     */
    Dialog loadingDialog;
    /**
     * Order and payment details read from the intent in onCreate. Later steps also write to it:
     * paymentID comes from the redirect or the card SDK result, and Status from the advice and
     * update tasks. The same object is then forwarded to ReceiptActivity.
     */
    ServicePaymentEntity s;
    String bal, lang;
    String PaymentChannels = "", UUID, currencyCode, support,
            mobile;

    /**
     * Channel names returned by the server for the SDK path. setPayfort appends to this list and
     * never clears it.
     */
    ArrayList<String> patchn = new ArrayList<String>();

    /**
     * Reads the shared settings, wires the cancel button to the back action, then picks the
     * payment path. The intent must carry a non-null "ServicePaymentDetails" entity; otherwise the
     * first access to s throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spayment);
        context = this;
        uc = new UtilityClass();
        gs = GlobalState.GetGlobalState();
        // Device language, lowercased, sent as the language parameter of the gateway URL built in
        // GetPaymentLink.
        lang = getResources().getConfiguration().locale.getLanguage()
                .toLowerCase();
        sharedPreferences = new SecurePreferences(context, gs.PREF_NAME,
                gs.SHAREDKEY, gs.KEYSEC);
        support = sharedPreferences.getString("support");
        UUID = sharedPreferences.getString(Constant.UUID);
        currencyCode = "KD";
        mobile = sharedPreferences.getString(Constant.Mobile);

        Button cb = (Button) findViewById(R.id.cancel);
        cb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // s must be set before GetPaymentLink runs, because every part of the URL and its hash is
        // read from it.
        s = (ServicePaymentEntity) getIntent().getSerializableExtra("ServicePaymentDetails");
        String url = GetPaymentLink();
        // The case-insensitive match on this one channel value sends the URL to a background call
        // that returns the card brands for the native SDK. Any other channel loads the same URL as
        // a hosted page in the WebView.
        if (s.paymentchannel.equalsIgnoreCase("ksapfdcccsdk"))
        {
            GetPaymentService gps = new GetPaymentService(url);
            gps.execute();
        }
        else {
            setPaymentPage(url);
        }

    }

    /**
     * Builds the gateway URL from s: it appends a query string carrying the order fields, a
     * timestamp, a random number and an HMAC over those same values. If anything in the outer try
     * throws, it returns the bare s.URL with no query string.
     */
    String GetPaymentLink() {
        String requestString = "";
        try {
            String key = sharedPreferences.getString(Constant.Key);

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat ft;
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale is. The timestamp
            // feeds both the hash and the URL, so the two must carry the exact same text.
            ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
            String currentdatetime = ft.format(calendar.getTime());

            String description = s.paymentchannel + s.TrackID;
            String rnd = String.valueOf(uc.randomNumber(1000, 10000));
            // Each value is followed by its field name: channel, track id, amount, timestamp,
            // description and rnd, then the key and "original". The server has to rebuild this
            // string in the same order for the hash to match, so reordering or renaming a piece
            // breaks verification.
            String stringForHashing = s.paymentchannel + "paymentchannel" + s.TrackID + "isysid"
                    + s.paymentamount + "amount" + currentdatetime + "timestamp"
                    + description + "description" + rnd + "rnd" + gs.KEY1_pay + "original";

            if (gs.LOG)
                Log.i("PAYMENTStringForHashing", stringForHashing);
            String hash = "";
            try {
                // If HMAC computation throws, hash stays empty and the URL is still built and
                // returned with an empty hash parameter.
                hash = uc.getHmac_pay(stringForHashing, gs.KEY1_pay);
                if (gs.LOG)
                    Log.i("PAYMENTHashForHashing", hash);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String customername = sharedPreferences.getString(Constant.Mobile);
            String customerid = sharedPreferences.getString(Constant.UserID);
            // description and description2 both carry channel plus TrackID, the same value used in
            // the hash. Currency is fixed to KD and country to KW here.
            requestString = "?country=KW&paymentchannel=" + s.paymentchannel + "&isysid=" + s.TrackID + "&amount="
                    + s.paymentamount + "&tunnel=" + s.tunnel + "&description=" + description + "&description2="
                    + description + "&currency=KD&timestamp=" + currentdatetime + "&rnd=" + rnd
                    + "&hash=" + hash + "&custid=" + customerid + "&custname=" + customername
                    + "&language=" + lang;
            requestString = s.URL + requestString;
            // Only spaces are escaped. The timestamp's single space between the date and the time
            // becomes %20; no other character is URL-encoded.
            requestString = requestString.replace(" ", "%20");
            if (gs.LOG)
                Log.i("URL", requestString);
        } catch (Exception e) {
            e.printStackTrace();
            return s.URL;
        }
        return requestString;
    }


    /**
     * Calls the gateway URL off the main thread and expects JSON back. On Status "0" with a
     * non-null PaymentChannels value, it passes that value to setPayfort. Any other status, a
     * missing value or a parse failure shows the generic error dialog instead.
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
            String result = uc.GetPaymentCall(query);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (gs.LOG)
                Log.i("RESPONSESSSSS", result);
            uc.hideDialog(loadingDialog);
            try {
                JSONObject obj = new JSONObject(result);
                // Status is read as a string, so a numeric 0 in the JSON also matches through
                // getString's conversion; a missing Status key throws and lands in the catch.
                if (obj.getString("Status").equals("0")) {
                    if (!obj.isNull("PaymentChannels"))
                        setPayfort(obj.getString("PaymentChannels"));
                    else
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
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
     * Parses the channel array, fills the SDK payment data and credentials, turns the channel
     * names into SDK card entries, and starts a new payment against the production backend. Any
     * parse or number error shows the generic error dialog, and no payment request is sent.
     */
    void setPayfort(final String response) {
        try {
            JSONArray results = new JSONArray(response);
            for (int j = 0; j < results.length(); j++) {
                final JSONObject obj = results.getJSONObject(j);
                // Each array element must have a PaymentChannel field. A missing one throws and
                // aborts the whole request.
                patchn.add(obj.getString("PaymentChannel"));
            }

            OPPayData opPayData = new OPPayData();
            opPayData.setPayType(OPPayType.NewPayment);

            opPayData.setOrderId(s.TrackID);
            // The SDK takes the amount in minor units as an int. "1.257" becomes 125.7 and rounds
            // to 126; "2.5" becomes exactly 250. A non-numeric paymentamount throws
            // NumberFormatException and ends in the error dialog.
            opPayData.setAmount((int) Math.round(Double.parseDouble(s.paymentamount) * 100));
            if (gs.LOG)
                Log.i("s.paymentcurrencycode", s.paymentcurrencycode);
            opPayData.setCurrency(s.paymentcurrencycode);
            OPCredentials opCredentials = new OPCredentials();
            opCredentials.initOPParams(gs.psp_id, gs.user_id, gs.password, gs.passphrase);

            // cards offered by the SDK, taken from the channels the server returned
            ArrayList<OPCardListItem> cardList = new ArrayList<OPCardListItem>();
            // Names must match exactly, including case and spaces. Unknown names are skipped, and
            // a name listed twice adds its card twice.
            for (int i = 0; i < patchn.size(); i++) {
                if (patchn.get(i).equals("American Express"))
                {
                    cardList.add(OPCardListItem.createAmericanExpress());
                }
                if (patchn.get(i).equals("VISA"))
                {
                    cardList.add(OPCardListItem.createVisaCard());
                }
                if (patchn.get(i).equals("Master Card"))
                {
                    cardList.add(OPCardListItem.createMasterCard());
                }
                if (patchn.get(i).equals("Diners Club"))
                {
                    cardList.add(OPCardListItem.createDinersClub());
                }
                if (patchn.get(i).equals("JCB"))
                {
                    cardList.add(OPCardListItem.createJcb());
                }
                if (patchn.get(i).equals("Direct Debits DE"))
                {
                    cardList.add(OPCardListItem.createDirectdebitsDe());
                }
                if (patchn.get(i).equals("Direct Debits NL"))
                {
                    cardList.add(OPCardListItem.createDirectdebitsNl());
                }
                if (patchn.get(i).equals("Direct Debits AT"))
                {
                    cardList.add(OPCardListItem.createDirectdebitsAt());
                }
                if (patchn.get(i).equals("Maestro")) {
                    cardList.add(OPCardListItem.createMaestro());
                }
                if (patchn.get(i).equals("BCMC")) {
                    cardList.add(OPCardListItem.createBcmc());
                }
                if (patchn.get(i).equals("PostFinance Card")) {
                    cardList.add(OPCardListItem.createPostFinance());
                }
            }

            // From here the SDK drives the payment. The outcome comes back through the
            // onResultSuccess, onResultError and onResultCancel overrides below.
            OPActivity.Backend backnd = OPActivity.Backend.PRODUCTION;
            sendNewRequest(opPayData, opCredentials, cardList, backnd);

        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);

        }
    }


    /**
     * Public and taking a View so it can serve as a layout click handler. CLEAR_TOP removes any
     * activities above an existing MainActivity in the task, and NEW_TASK allows starting from
     * this context.
     */
    public void Home(View v) {
        Intent in2 = new Intent(context, MainActivity.class);
        in2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(in2);
    }

    /**
     * Hosted-page path: loads the signed URL with JavaScript enabled, fitted to the screen and
     * zoomable. The WebViewClient watches redirected navigations for the return link that reports
     * the result.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setPaymentPage(String url) {
        final WebView wv;
        wv = (WebView) findViewById(R.id.webView);
        pb = (ProgressBar) findViewById(R.id.loading);
        wv.loadUrl(url);
        wv.getSettings().setJavaScriptEnabled(true);

        // Giving the WebView focus on each touch down and up lets form fields in the page take
        // keyboard input. Returning false leaves the touch to the WebView's normal handling.
        wv.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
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

        // trackid remembers the isysid of the last handled return link; isRedirected marks a
        // navigation that went through shouldOverrideUrlLoading.
        wv.setWebViewClient(new WebViewClient() {
            String fakel = "fake";
            String trackid = "";
            private boolean isRedirected;

            // Keeps every link inside this WebView and flags it, so the next onPageStarted knows
            // the page came from a redirect rather than from the first loadUrl call.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                isRedirected = true;
                return true;
            }

            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                if (gs.LOG)
                    Log.i("onReceivedSslError", "SSLERROR");
                // pages with an invalid certificate are never loaded
                handler.cancel();
            }

            // Acts only on pages flagged as redirects and clears the flag at once, so each
            // redirect is examined a single time. The first page loaded by setPaymentPage never
            // reaches the result check.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!isRedirected) {
                    return;
                }
                isRedirected = false;
                if (gs.LOG)
                    Log.i("PAGESTART", url);

                pb.setVisibility(View.VISIBLE);
                if (gs.LOG)
                    Log.i("LINKPAGEFINISHED", url);
                // The outcome is read only from URLs containing gs.FakeLink. Once a handled link
                // carried the same isysid as s.TrackID, later matches are skipped, so the result
                // is not processed twice for that order.
                if (url.contains(gs.FakeLink) && !trackid.equals(s.TrackID)) {
                    Uri uri = Uri.parse(url);
                    trackid = uri.getQueryParameter("isysid");
                    s.paymentID = uri.getQueryParameter("isysid");
                    if (gs.LOG)
                        Log.i("trackid", " " + trackid);
                    if (gs.LOG)
                        Log.i("PaymetRef", " " + s.paymentID);
                    String link = url.toString();
                    // The check is case-insensitive on the whole link but needs result to follow
                    // an ampersand, so a link whose first query parameter is result goes to the
                    // failed branch.
                    if (link.toLowerCase().contains("&result=captured")) {
                        if (gs.LOG)
                            Log.i("CAPTURED", "CAPTURED");
                        String remotehash = uri.getQueryParameter("hash");
                        if (gs.LOG)
                            Log.i("urlhash", remotehash);

                        String result = uri.getQueryParameter("result");
                        if (gs.LOG)
                            Log.i("result", result);
                        // The expected hash covers only isysid and result, wrapped on both sides
                        // by gs.iv_pay and signed with gs.keyh_pay. Example: isysid 123 and result
                        // CAPTURED hash the text iv, then "isysid=123&result=CAPTURED", then iv.
                        String hashdata = gs.iv_pay
                                + "isysid=" + trackid + "&result="
                                + result + gs.iv_pay;
                        if (gs.LOG)
                            Log.i("hashtdata", hashdata);
                        String hash = "";
                        try {
                            hash = uc.getHmac_compare(hashdata, gs.keyh_pay);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        if (gs.LOG)
                            Log.i("hash", hash);
                        if (gs.LOG)
                            Log.i("urlhash", remotehash);
                        if (gs.LOG)
                            Log.i("hashtdata", hashdata);

                        // The case-insensitive match lets the gateway send hex in either case. A
                        // missing hash parameter gives null, which never equals, so the payment is
                        // treated as failed.
                        if (hash.equalsIgnoreCase(remotehash)) {
                            Success();
                        } else {
                            if (gs.LOG)
                                Log.i("NOTCAPTURED", "TEMPARED");
                            Failed();
                        }


                    }
                    else {
                        if (gs.LOG)
                            Log.i("NOTCAPTURED", "NOTCAPTURED");
                        Failed();

                    }

                    // Hiding the WebView keeps the gateway page from showing while the receipt or
                    // order call takes over.
                    pb.setVisibility(View.INVISIBLE);
                    wv.setVisibility(View.INVISIBLE);

                }
            }

            public void onPageFinished(WebView view, String url) {
                if (gs.LOG)
                    Log.i("PAGEFINISHED", url);
                pb.setVisibility(View.INVISIBLE);

            }
        });

    }

    /**
     * Called once a payment is known captured. It settles the merchant order through process,
     * using s.paymentID as the payment reference.
     */
    private void Success() {
        try {
            String CustomerID = sharedPreferences.getString("CustomerID");

            JSONObject para = new JSONObject();

            para.put("transCurrency", "KD");
            para.put("paymentref", s.PmtRefInfo);
            para.put("amount", s.serviceamount);
            para.put("mobile", s.MobileNumber);
            para.put("userid", s.instruction);
            para.put("paymentstatus", "CAPTURED");
            para.put("password", uc.encryptPWD(sharedPreferences.getString(Constant.WalletPassword)));
            para.put("paymentservice", s.paymentID);
            para.put("transactionamount", s.serviceamount);
            para.put("username", sharedPreferences.getString(Constant.Mobile));
            para.put("currency", "KD");
            para.put("paymentservice", s.paymentchannel);
            para.put("email", sharedPreferences.getString(Constant.Email));

            // process runs only if every step before it in this try succeeds, including password
            // encryption. An exception skips order settlement, but the advice branch below still
            // runs.
            process(s.paymentID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both checks must hold: serviceType must be Universities or Electricity, and
        // ServiceGroupType must be one of the two EGeF groups. Only then is a payment advice sent,
        // running alongside ProcessOrder.
        if ((s.serviceType.equals("Universities")
                || s.serviceType.equals("Electricity"))
                && (s.ServiceGroupType
                .equals("UniversityEGeF") || s.ServiceGroupType
                .equals("ElectricityEGeF"))) {
            String ReferenceID = s.TrackID;
            String CountryCode = sharedPreferences.getString(Constant.CCountryTwoLetterCode);
            // Arguments are positional and follow the PaymentAdviceService constructor order.
            // ServiceId, voucher and serial are empty; ServiceCode also fills ServiceName; channel
            // plus TrackID fills both info2 and infotext.
            new PaymentAdviceService(ReferenceID, s.EPayBillRecID, s.Amount, s.BillNumber, s.BillingAcct,
                    s.ServiceCode, s.PmtRefInfo, "", s.ServiceCode, s.paymentamount, s.msisdn, "", "",
                    ReferenceID, CountryCode, s.paymentID, s.SequenceAmounts, s.FeeAmount, s.paymentID,
                    s.paymentchannel, s.serviceamount, s.servicecurrencyCode, s.paymentamount, s.paymentcurrencycode,
                    s.paymentchannel + s.TrackID, s.paymentchannel + s.TrackID, sharedPreferences.getString("CustomerID"))
                    .execute();
        }
    }

    private void Failed() {
        setFailedReceipt();

    }

    /**
     * Receipt for a completed service with a captured payment. Amounts are labelled KD here, not
     * with the entity's currency codes, and the balance line prints the bal field as it stands.
     */
    void setReceipt() {
        Status = "True";
        String result = getResources().getString(R.string.orders) + "\n\n";
        result += getResources().getString(R.string.recRefNo) + s.TrackID + "\n";
        result += getResources().getString(R.string.PaymentAmountR) + s.paymentamount + " " + "KD" + "\n";
        result += getResources().getString(R.string.ServiceAmountR) + s.serviceamount + " " + "KD" + "\n";
        result += getResources().getString(R.string.mobileR) + s.MobileNumber + "\n";
        result += getResources().getString(R.string.serviceStatusR)
                + getResources().getString(R.string.successR) + "\n";
        result += "Available balance: " + bal + " " + "KD" + "\n";
        result += getResources().getString(R.string.paymentStatusR)
                + getResources().getString(R.string.captured) + "\n";

        FinalTelecomEntity em = new FinalTelecomEntity();
        em.TransactionStatus = true;
        em.PaymentStatus = true;
        em.mobileno = s.MobileNumber;
        em.amount = s.paymentamount;
        em.servicename = getResources().getString(R.string.orders);
        em.servicecode = s.ServiceCode;

        ShowReceipt(result);
    }


    /**
     * Receipt for a captured payment whose service step failed, so the receipt text reports
     * payment captured but service failed. Unlike the other two builders, it labels amounts with
     * s.paymentcurrencycode and s.servicecurrencyCode.
     */
    void setServiceFailedReceipt() {
        String result = getResources().getString(R.string.orders) + "\n\n";
        result += getResources().getString(R.string.recRefNo) + s.TrackID + "\n";
        result += getResources().getString(R.string.PaymentAmountR) + s.paymentamount + " " + s.paymentcurrencycode + "\n";
        result += getResources().getString(R.string.ServiceAmountR) + s.serviceamount + " " + s.servicecurrencyCode + "\n";
        result += getResources().getString(R.string.mobileR) + s.MobileNumber + "\n";
        result += getResources().getString(R.string.serviceStatusR)
                + getResources().getString(R.string.failR) + "\n";
        result += getResources().getString(R.string.paymentStatusR)
                + getResources().getString(R.string.captured) + "\n";

        FinalTelecomEntity em = new FinalTelecomEntity();
        em.TransactionStatus = false;
        em.PaymentStatus = true;
        em.mobileno = s.MobileNumber;
        em.amount = s.paymentamount;
        em.servicename = getResources().getString(R.string.orders);
        em.servicecode = s.ServiceCode;
        MyLog.i("RECEIPT", result);
        // Must be set before ShowReceipt, which copies the field into the intent.
        Status = "False";
        ShowReceipt(result);
    }

    /**
     * Receipt for a payment that was not captured: both the service and payment lines report
     * failure, and Status is "False".
     */
    void setFailedReceipt() {
        String result = "";
        result += "Mercahnt" + "\n\n";

        result += getResources().getString(R.string.recRefNo) + s.TrackID + "\n";
        result += getResources().getString(R.string.PaymentAmountR) + s.paymentamount + " " + "KD" + "\n";
        result += getResources().getString(R.string.ServiceAmountR) + s.serviceamount + " " + "KD" + "\n";
        result += getResources().getString(R.string.mobileR) + s.MobileNumber + "\n";
        result += getResources().getString(R.string.serviceStatusR)
                + getResources().getString(R.string.failR) + "\n";
        result += getResources().getString(R.string.paymentStatusR)
                + getResources().getString(R.string.notCaptured) + "\n";

        FinalTelecomEntity em = new FinalTelecomEntity();
        em.TransactionStatus = false;
        em.PaymentStatus = false;
        em.mobileno = s.MobileNumber;
        em.amount = s.paymentamount;
        em.servicename = getResources().getString(R.string.orders);
        em.servicecode = s.ServiceCode;
        if (gs.LOG)
            Log.i("RECEIPT", result);
        Status = "False";
        ShowReceipt(result);
    }


    /**
     * Sends the text, the Status flag and the entity to ReceiptActivity. Finishing this activity
     * means Back from the receipt does not return to the payment page.
     */
    void ShowReceipt(String result) {
        Intent i = new Intent(context, ReceiptActivity.class);
        i.putExtra("Result", result);
        i.putExtra("Status", Status);
        i.putExtra("ServicePaymentDetails", s);
        startActivity(i);
        finish();
    }

    String getResourceString(int str) {
        return getResources().getString(str);
    }

    /**
     * Wallet top-up request. It sends app credentials, the device id and the top-up details, then
     * shows the success receipt and stores the returned wallet, or shows a service-failed receipt.
     */
    public class FillWalletService extends AsyncTask<String, Integer, String> {
        String mobile, custid, amount, trackid;
        String paymentamount, paymentchannel, walletcode, countrycode, paymentchannelcode, servicecurrencycode;

        public FillWalletService(String mobile, String custid, String amount, String paymentchannel, String trackid,
                                 String walletcode, String countrycode, String paymentamount, String paymentchannelcode, String servicecurrencycode) {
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

        @SuppressLint("DefaultLocale")
        @Override
        protected String doInBackground(String... params) {
            // Uses single-quoted JSON, which org.json accepts when parsing. appid is inserted
            // without quotes, so gs.WAPPID must already be a valid JSON literal such as a number.
            String body = String.format(
                    "{'username':'%s','password':'%s','deviceudid':'%s','appid':%s,'servicecode':'%s','mobileno':'%s','customerid':'%s',"
                            + "'amount':'%s','paymentChannel':'%s','trackid':'%s','walletcode':'%s','countrycode':'%s','paymentamount':'%s',"
                            + "'paymentchannelcode':'%s','servicecurrencycode':'%s'}",
                    gs.USERNAME, gs.PASSWORD, UUID, gs.WAPPID, gs.WSERVICECODE, mobile, custid, amount, paymentchannel,
                    trackid, walletcode, countrycode, paymentamount, paymentchannelcode, servicecurrencycode);
            try {
                // Any parse or network exception is swallowed, and the method returns "ERROR",
                // which onPostExecute treats as a failed call.
                JSONObject JobReq = new JSONObject(body);

                String result = uc.getOneInServices("Fillwallet", JobReq, context);
                return result;
            } catch (Exception e) {
            }

            return "ERROR";
        }

        @Override
        protected void onPostExecute(String result) {
            if (gs.LOG)
                Log.i("RESPONSESSSSS", result);
            uc.hideDialog(loadingDialog);

            // Two levels must both be "1": the outer Status and FillWalletInfo.FillWalletStatus.
            // The receipt is started first, and the wallet JSON is then parsed from the
            // CustomerWallet string and passed on.
            if (!result.startsWith("ERROR")) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("Status");
                    if (status.equals("1")) {
                        String status2 = obj.getJSONObject("FillWalletInfo").getString("FillWalletStatus");
                        if (status2.equals("1")) {
                            setReceipt();
                            JSONObject object = new JSONObject(obj.getString("CustomerWallet"));

                            uc.CustomerWallet(object);


                        } else {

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
     * Posts a payment advice for qualifying bill services and turns the reply into a success or
     * service-failed receipt. Every failure, including a bad reply, still yields the
     * service-failed receipt, because the payment was already captured.
     */
    public class PaymentAdviceService extends AsyncTask<String, Integer, String> {

        String TrackId, EPayBillRecID, Amount, BillNumber, BillingAcct, ServiceCode, PmtRefInfo, ServiceId, ServiceName,
                amount, msisdn, voucher, serial, TransactionId, countryCode, paymentRef, SequenceAmounts, FeeAmount,
                info2, infotext, customerid, paymentchannelcode, paymentamount, paymentcurrencycode,
                paymentReference, serviceamount, servicecurrencyCode;

        public PaymentAdviceService(String TrackId, String EPayBillRecID, String Amount, String BillNumber,
                                    String BillingAcct, String ServiceCode, String PmtRefInfo, String ServiceId, String ServiceName,
                                    String amount, String msisdn, String voucher, String serial, String TransactionId,
                                    String countryCode, String paymentRef, String SequenceAmounts, String FeeAmount, String paymentReference,
                                    String paymentchannelcode, String serviceamount, String servicecurrencyCode, String paymentamount,
                                    String paymentcurrencycode, String Payerrefid, String paymentreference, String customerid) {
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
            this.paymentchannelcode = paymentchannelcode;
            this.serviceamount = serviceamount;
            this.servicecurrencyCode = servicecurrencyCode;
            this.paymentamount = paymentamount;
            this.paymentcurrencycode = paymentcurrencycode;
            // The constructor parameters Payerrefid and paymentreference are stored as info2 and
            // infotext, the names used in the request body.
            this.info2 = Payerrefid;
            this.infotext = paymentreference;
            this.customerid = customerid;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);

        }

        @SuppressLint("DefaultLocale")
        @Override
        protected String doInBackground(String... params) {
            // Single-quoted JSON text is built by hand. SequenceAmounts is inserted without
            // quotes, so it must already be a JSON value such as an array.
            String body = String.format(
                    "{'TrackId':'%s','EPayBillRecID':'%s','Amount':'%s','BillNumber':'%s','BillingAcct':'%s','ServiceCode':'%s',"
                            + "'PmtRefInfo':'%s','ServiceId':'%s','ServiceName':'%s','amount':'%s','msisdn':'%s','voucher':'%s',"
                            + "'serial':'%s','TransactionId':'%s','countryCode':'%s','paymentRef':'%s','SequenceAmounts':%s,"
                            + "'FeeAmount':'%s','paymentReference':'%s','paymentChannelCode':'%s','serviceamount':'%s',"
                            + "'servicecurrencyCode':'%s','paymentamount':'%s','paymentcurrencycode':'%s','info2':'%s','infotext':'%s','customerid':'%s'}",
                    TrackId, EPayBillRecID, Amount, BillNumber, BillingAcct, ServiceCode, PmtRefInfo,
                    ServiceId, ServiceName, amount, msisdn, voucher, serial, TransactionId, countryCode,
                    paymentRef, SequenceAmounts, FeeAmount, paymentReference, paymentchannelcode, serviceamount,
                    servicecurrencyCode, paymentamount, paymentcurrencycode, info2, infotext, customerid);


            String result = uc.getServices("PaymentAdvice", body, context);
            return result;
        }

        @SuppressLint("SdCardPath")
        @Override
        protected void onPostExecute(String result) {
            if (gs.LOG)
                Log.i("RESPONSESSSSS", result);
            uc.hideDialog(loadingDialog);
            if (result.startsWith("OK")) {
                try {
                    // The reply must look like "OK:::<json>", and the JSON is the part after the
                    // first separator. A reply without the separator throws here, and the catch
                    // gives a failed receipt.
                    result = result.split(":::")[1];
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getJSONObject("Status").getString("Status");
                    // Success needs the nested Status.Status to be "1" and PayResponse.Statusid to
                    // be "0". Either mismatch marks s as Failed and shows the service-failed
                    // receipt.
                    if (status.equals("1")) {
                        JSONObject payfortResponse = obj.getJSONObject("PayResponse");
                        if (payfortResponse.getString("Statusid").equals("0")) {
                            String payfortStatusid = payfortResponse.getString("Statusid");
                            String payfortTrackId = payfortResponse.getString("TrackId");
                            String payfortPmtId = payfortResponse.getString("PmtId");
                            String payfortBillInfoId = payfortResponse.getString("PmtIdType");
                            String payfortStatus = payfortResponse.getString("Status");
                            s.Status = "Successful";
                            setReceipt();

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
     * Reports the SDK outcome to the after-payment URL with a GET. The status passed in holds the
     * SDK result, while the reply prefix says whether the server recorded it.
     */
    public class UpdatePaymentKSAService extends AsyncTask<String, Integer, String> {
        String status;
        String url;

        public UpdatePaymentKSAService(String url, String status) {
            this.url = url;
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);

        }

        @SuppressLint("DefaultLocale")
        @Override
        protected String doInBackground(String... params) {

            String result = uc.getService(url, context);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (gs.LOG)
                Log.i("RESPONSESSSSS", result);
            uc.hideDialog(loadingDialog);
            // Outcome table: OK with SUCCESS goes to Success, which settles the order; OK with
            // FAIL goes to the failed receipt. A non-OK reply after SUCCESS gives the
            // captured-but-service-failed receipt, since money was taken; a non-OK reply after
            // FAIL gives the failed receipt.
            if (result.startsWith("OK")) {
                if (status.equals("SUCCESS")) {
                    s.Status = "Successful";
                    Success();
                } else {
                    s.Status = "Failed";
                    Failed();
                }
            } else {
                if (status.equals("SUCCESS")) {
                    s.Status = "Failed";
                    setServiceFailedReceipt();
                } else {
                    s.Status = "Failed";
                    Failed();
                }
            }

        }

    }

    /**
     * SDK success callback. It copies the response fields into a query string on
     * gs.PayFortAfterPaymentURL and reports them with status SUCCESS.
     */
    @Override
    protected void onResultSuccess(OPServerResponse serverResponse) {
        if (gs.LOG)
            Log.i("PayfortonResultSuccess", "_" + serverResponse.toString());
        if (gs.LOG)
            Log.i("PayfortonResultSuccess", "getAlias_" + serverResponse.getAlias());
        if (gs.LOG)
            Log.i("PayfortonResultSuccess", "getBrand_" + serverResponse.getBrand());
        if (gs.LOG)
            Log.i("PayfortonResultSuccess", "getPm_" + serverResponse.getPm());
        if (gs.LOG)
            Log.i("PayfortonResultSuccess", "getPayId_" + serverResponse.getPayId());
        if (gs.LOG)
            Log.i("PayfortonResultSuccess", "getCardHolder_" + serverResponse.getCardHolder());
        if (gs.LOG)
            Log.i("PayfortonResultSuccess", "getAmount_" + serverResponse.getAmount());
        if (gs.LOG)
            Log.i("PayfortonResultSuccess", "getAcceptance_" + serverResponse.getAcceptance());
        if (gs.LOG)
            Log.i("PayfortonResultSuccess", "getExpireDate_" + serverResponse.getExpireDate());
        if (gs.LOG)
            Log.i("PayfortonResultSuccess", "getAddress_" + serverResponse.getAddress());
        if (gs.LOG)
            Log.i("PayfortonResultSuccess", "getCity_" + serverResponse.getCity());
        if (gs.LOG)
            Log.i("PayfortonResultSuccess", "getCurrency_" + serverResponse.getCurrency());
        if (gs.LOG)
            Log.i("PayfortonResultSuccess", "getOrderId_" + serverResponse.getOrderId());
        if (gs.LOG)
            Log.i("PayfortonResultSuccess", "getStatus_" + serverResponse.getStatus());
        if (gs.LOG)
            Log.i("PayfortonResultSuccess", "getStatusId_" + serverResponse.getStatusId());
        if (gs.LOG)
            Log.i("PayfortonResultSuccess", "NcErrorPlusId()_" + serverResponse.getNcErrorPlusId());
        if (gs.LOG)
            Log.i("PayfortonResultSuccess", "NcErrorCn_" + serverResponse.getNcErrorCn());

        // Values are appended without URL encoding. Status is fixed to SUCCESS, while the SDK's
        // own status text goes in StatusDescription.
        String link = "?Alias=" + serverResponse.getAlias() +
                "&Brand=" + serverResponse.getBrand() +
                "&Pm=" + serverResponse.getPm() +
                "&PayId=" + serverResponse.getPayId() +
                "&CardHolder=" + serverResponse.getCardHolder() +
                "&Amount=" + serverResponse.getAmount() +
                "&Acceptance=" + serverResponse.getAcceptance() +
                "&ExpireDate=" + serverResponse.getExpireDate() +
                "&Address=" + serverResponse.getAddress() +
                "&City=" + serverResponse.getCity() +
                "&Currency=" + serverResponse.getCurrency() +
                "&OrderId=" + serverResponse.getOrderId() +
                "&Status=SUCCESS" +
                "&StatusDescription=" + serverResponse.getStatus() +
                "&StatusId=" + serverResponse.getStatusId() +
                "&NcErrorPlusId=" + serverResponse.getNcErrorPlusId() +
                "&NcErrorCn=" + serverResponse.getNcErrorCn() +
                "&NcErrorCardNo=" + serverResponse.getNcErrorCardNo() +
                "&NcErrorId=" + serverResponse.getNcErrorId() +
                "&NcStatusId=" + serverResponse.getNcStatusId();
        if (gs.LOG)
            Log.i("LINKSUCCESSURL", gs.PayFortAfterPaymentURL + link);
        // The SDK path has no redirect isysid, so TrackID is used as the payment reference that
        // Success later sends to ProcessOrder.
        s.paymentID = s.TrackID;
        new UpdatePaymentKSAService(gs.PayFortAfterPaymentURL + link, "SUCCESS").execute();
    }

    /**
     * SDK error callback. It reports Status=FAIL with the error description, order id and amount,
     * and UpdatePaymentKSAService then ends in the failed receipt whatever the server replies.
     */
    @Override
    protected void onResultError(OPPayType actionType, OPErrorAction actionError) {
        if (gs.LOG)
            Log.i("PayfortonResultError", "_" + actionError.toString());
        if (gs.LOG)
            Log.i("PayfortongetErrorDesc", "_" + actionError.getErrorDescription(context));

        if (gs.LOG)
            Log.i("PayfortonactionTypename", "_" + actionType.name());

        String link = "?Status=FAIL&" +
                "StatusDescription=" + actionError.getErrorDescription(context) +
                "&OrderId=" + s.TrackID +
                "&Amount=" + s.paymentamount;
        if (gs.LOG)
            Log.i("LINKSUCCESSURL", gs.PayFortAfterPaymentURL + link);
        new UpdatePaymentKSAService(gs.PayFortAfterPaymentURL + link, "FAIL").execute();
    }

    /**
     * User cancelled in the SDK: the activity closes with no receipt and no server report.
     */
    @Override
    protected void onResultCancel() {
        if (gs.LOG)
            Log.i("PayfortonResultCancel", "onResultCancel");
        finish();
    }

    /**
     * Copies WalletInfo.WalletBalance into the global state. If the field is missing, the
     * exception is swallowed and the previous balance stays.
     */
    public void CustomerWallet(JSONObject WalletInfo) {
        try {
            JSONObject obj = WalletInfo.getJSONObject("WalletInfo");

            gs.WALLETBALANCE = obj.getString("WalletBalance");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the app as inactive to the app events logger each time this screen pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    public void process(String paymentreference) {
        new ProcessOrder(paymentreference).execute();
    }


    /**
     * Settles the merchant order after a captured payment and shows the final receipt, success or
     * service failed, with the customer care line and a thank-you line.
     */
    public class ProcessOrder extends AsyncTask<String, Integer, String> {

        String Paymentreference,trackId;
        /**
         * Kept separate from loadingDialog so that PaymentAdviceService, which Success may start
         * right after this task, cannot overwrite the dialog this task must hide.
         */
        Dialog LDialog;

        public ProcessOrder(String paymentreference) {
            this.Paymentreference = paymentreference;

        }

        @Override
        protected void onPreExecute() {
            LDialog = uc.showDialog(PendingOrderPayment.this);
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject JobReq = new JSONObject();

            String CustomerID = sharedPreferences.getString(Constant.UserID);
            try {
                JobReq.put("merchantorderid", s.merchantorderid);
                JobReq.put("paymentreference", Paymentreference);
                JobReq.put("orderreference", s.orderReference);
                JobReq.put("totalamount", s.paymentamount);
                JobReq.put("userid", CustomerID);
                JobReq.put("mobilenumber", mobile);
                JobReq.put("trackid", s.TrackID);
                JobReq.put("merchantname", s.merchantName);
                JobReq.put("merchantcode", s.ServiceCode);
                // The address id is sent only when s.size is positive; otherwise an empty string
                // keeps the key present.
                if(s.size> 0) {
                    JobReq.put("addressid", s.addressid);
                }
                else
                {
                    JobReq.put("addressid", "");
                }

                String result = uc.getOneInMerchantServices("PayMerchantOrder", JobReq, PendingOrderPayment.this);

                return result;
            } catch (Exception e1) {
                e1.printStackTrace();
                finish();
                return "error";
            }

        }

        @SuppressLint("DefaultLocale")
        @Override
        protected void onPostExecute(String result) {
            uc.hideDialog(LDialog);
            try {
                JSONObject obj = new JSONObject(result);
                JSONObject status = obj.getJSONObject("status");
                // statuscode "0" means the order was settled. Any other code still reports the
                // payment as captured but the service as failed.
                if (status.getString("statuscode").equals("0")) {
                    String badge_count = sharedPreferences.getString(Constant.BADGE);
                    // Lowers the stored badge count by one, so "3" becomes "2". An empty or zero
                    // value is left as is; a non-numeric value throws and ends in the error dialog
                    // with no receipt.
                    if (!badge_count.isEmpty() && (Integer.parseInt(badge_count) > 0)) {
                        int c = Integer.parseInt(badge_count) - 1;
                        sharedPreferences.put(Constant.BADGE, c + "");
                    }


                    Status = "True";
                    String result2 = getResources().getString(R.string.orders) + "\n\n";
                    result2 += getResources().getString(R.string.trackIdR) + " " + s.TrackID + "\n";
                    result2 += getResources().getString(R.string.ordernoR) + s.orderReference + "\n";
                    result2 += getResources().getString(R.string.PaymentAmountR) + " " + s.paymentamount + " " + s.paymentcurrencycode + "\n";
                    result2 += getResources().getString(R.string.ServiceAmountR) + " " + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                    result2 += getResources().getString(R.string.mobileR) + " " + mobile + "\n";

                    result2 += getResources().getString(R.string.serviceStatusR) + " "
                            + getResources().getString(R.string.successR) + "\n";
                    result2 += getResources().getString(R.string.paymentStatusR) + " "
                            + getResources().getString(R.string.captured) + "\n";
                    result2 += getString(R.string.CustomerCareR) + " " + support + "\n";
                    result2 += getString(R.string.ThankUMsgR);
                    FinalTelecomEntity em = new FinalTelecomEntity();
                    em.TransactionStatus = true;
                    em.PaymentStatus = true;
                    em.mobileno = mobile;
                    em.amount = s.paymentamount;
                    em.servicename = getResources().getString(R.string.orders);
                    em.servicecode = s.ServiceCode;
                    ShowReceipt(result2);
                } else {
                    // Same receipt layout as the success branch, but the service line reads failed
                    // and Status is "false".
                    Status = "false";
                    String result2 = getResources().getString(R.string.orders) + "\n\n";
                    result2 += getResources().getString(R.string.trackIdR) + " " + s.TrackID + "\n";
                    result2 += getResources().getString(R.string.ordernoR) + s.orderReference + "\n";
                    result2 += getResources().getString(R.string.PaymentAmountR) + " " + s.paymentamount + " " + s.paymentcurrencycode + "\n";
                    result2 += getResources().getString(R.string.ServiceAmountR) + " " + s.serviceamount + " " + s.servicecurrencyCode + "\n";
                    result2 += getResources().getString(R.string.mobileR) + " " + mobile + "\n";

                    result2 += getResources().getString(R.string.serviceStatusR) + " "
                            + getResources().getString(R.string.failR) + "\n";
                    result2 += getResources().getString(R.string.paymentStatusR) + " "
                            + getResources().getString(R.string.captured) + "\n";
                    result2 += getString(R.string.CustomerCareR) + " " + support + "\n";
                    result2 += getString(R.string.ThankUMsgR);
                    FinalTelecomEntity em = new FinalTelecomEntity();
                    em.TransactionStatus = false;
                    em.PaymentStatus = true;
                    em.mobileno = mobile;
                    em.amount = s.paymentamount;
                    em.servicename = getResources().getString(R.string.orders);
                    em.servicecode = s.ServiceCode;
                    ShowReceipt(result2);
                }

            } catch (Exception e) {
                // A reply that is not JSON or lacks the status object shows the error dialog and
                // no receipt, so the activity stays open.
                e.printStackTrace();
                uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), PendingOrderPayment.this);
            }
        }

        /**
         * doInBackground never publishes progress, so this hook receives nothing.
         */
        @SuppressLint("DefaultLocale")
        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

    }
}
