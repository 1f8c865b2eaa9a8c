/*
 * Runs a screen for paying one operator's telecom service, either a prepaid top-up picked from a
 * list of denominations or a postpaid bill with a typed amount, for the operator passed in the
 * TelecomInfo extra. onCreate starts GetService. setServiceData parses the response into tse, then
 * setData wires the views and setPayentChannels labels wallet balances. Changing the radio, the
 * denomination, the payment channel or the postpaid amount reruns getAmount to show conversion,
 * commission, VAT and cash-back. Tapping Next validates the form; with an active wallet,
 * setDataAfterValidation fills s and starts FinalGetBalanceService, which chains to
 * GetTrackIDService and the summary dialog, whose submit button calls Pay to open the payment
 * screen. The tasks share loadingDialog, s and tse, and a login launched with request code 1 leads
 * back through onActivityResult to GetServiceForPaymentChannel and data().
 */
package com.lordavio.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.model.AdsDetails;
import com.lordavio.model.CommissionEntity;
import com.lordavio.model.DenominationsService;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.ServiceInfoEntity;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.model.TelecomServiceDetailEntity;
import com.lordavio.model.TrackIDEntity;
import com.lordavio.model.TunnelEntity;
import com.lordavio.model.ValidationType;
import com.lordavio.model.ValidityCheck;
import com.lordavio.payment_receipt.FingerPrintActivity;
import com.lordavio.payment_receipt.PaymentActivity;
import com.lordavio.payment_receipt.WalletPasswordActivity;
import com.lordavio.utility.ContainerPaymentChannelAdapter;
import com.lordavio.utility.DenominationAdapter;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class TelecomActivity extends Activity implements View.OnClickListener {
    
    /**
     * Sends the number and service code to the ServiceType call as a last check before payment. On
     * status "1" it copies the amounts and ids that setDataAfterValidation put in s into a
     * TrackIDEntity and starts GetTrackIDService. It reads s when the response arrives, so s must
     * still be the object setDataAfterValidation built; getAmount replaces s with a new entity
     * whenever it runs.
     */
    public class FinalGetBalanceService extends AsyncTask<String, Integer, String> {
        String mobileNumber;
        String ServiceCode;
        
        /**
         * The number and code are captured here, so edits to the number field after the task
         * starts do not change the request.
         */
        public FinalGetBalanceService(String number, String code) {
            this.mobileNumber = number;
            this.ServiceCode = code;
        }
        
        @Override
        protected void onPreExecute() {
            // The shared field holds one dialog at a time, so this show and the hide in
            // onPostExecute pair up when the tasks run one after another.
            TelecomActivity.this.loadingDialog = TelecomActivity.this.uc.showDialog(TelecomActivity.this.context);
        }
        
        @Override
        protected String doInBackground(String... params) {
            // Runs on the AsyncTask worker thread. The two-letter country code is read from secure
            // preferences on each run.
            String cc = TelecomActivity.this.securePreferences.getString(Constant.CCountryTwoLetterCode);
            // The body is single-quoted JSON-like text built by concatenation. Only the number
            // goes through quoteValue, so a quote typed in it is sent as \'; the service code and
            // country code are inserted as they are.
            String parameter = "{'msisdn':'" + quoteValue(this.mobileNumber) + "','servicename':'" + this.ServiceCode + "','countrycode':'" + cc + "'}";
            String para = "ServiceType";
            // getServicesOM takes the operation name ServiceType and this body, and its returned
            // string is handed unchanged to onPostExecute on the UI thread.
            String Response = TelecomActivity.this.uc.getServicesOM(para, parameter, TelecomActivity.this.context);
            return Response;
        }
        
        @Override
        protected void onPostExecute(String result) {
            GlobalState gs = TelecomActivity.this.gs;
            if (GlobalState.LOG)
                Log.i("RESPONSESSSSS", result);
            // The dialog is hidden before any branch, so it closes on success, refusal and
            // exception alike.
            TelecomActivity.this.uc.hideDialog(TelecomActivity.this.loadingDialog);
            // Responses are expected as a status prefix, then ":::", then a JSON body. Any result
            // that does not start with OK shows the generic error.
            if (!result.startsWith("OK")) {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, TelecomActivity.this.context);
            }
            if (result.startsWith("OK")) {
                try {
                    // split(":::")[1] keeps the text between the first and second separator; for
                    // "OK:::{...}" that is the JSON body. A result of plain "OK" has no second
                    // part, and the resulting exception reaches the catch below, which shows the
                    // generic error.
                    String response = result.split(":::")[1];
                    JSONObject jObj = new JSONObject(response);
                    String StatusModule = jObj.getString("status");
                    // Status is compared as text: "1" goes on to the track-ID request, and any
                    // other value shows the invalid-number error and marks the number invalid.
                    if (StatusModule.equals("1")) {
                        TelecomActivity.this.isValidNumber = true;
                        // The entity gathers every value GetTrackIDService sends. Amount and
                        // serviceamount both take s.serviceamount, and serviceName takes the
                        // service code, not a display name. Country code, country id, device id
                        // and user id are read fresh from secure preferences.
                        TrackIDEntity te = new TrackIDEntity();
                        te.PaymentChannelCode = TelecomActivity.this.s.paymentchannel;
                        te.paymenttype = TelecomActivity.this.s.PaymentType;
                        te.ServiceCode = TelecomActivity.this.s.ServiceCode;
                        te.mobilenumber = TelecomActivity.this.s.MobileNumber;
                        te.Amount = TelecomActivity.this.s.serviceamount;
                        te.serviceName = TelecomActivity.this.s.ServiceCode;
                        te.countryCode = TelecomActivity.this.securePreferences.getString(Constant.CCountryTwoLetterCode);
                        te.serviceamount = TelecomActivity.this.s.serviceamount;
                        te.servicecurrencyCode = TelecomActivity.this.s.servicecurrencyCode;
                        te.paymentamount = TelecomActivity.this.s.paymentamount;
                        te.paymentcurrencycode = TelecomActivity.this.s.paymentcurrencycode;
                        te.serviceconfigID = TelecomActivity.this.s.serviceconfigID;
                        te.servicepaymentid = TelecomActivity.this.s.servicepaymentid;
                        te.paymentconfigid = TelecomActivity.this.s.paymentconfigid;
                        te.countryid = TelecomActivity.this.securePreferences.getString(Constant.CCountryID);
                        // networktype from this response is stored only on s, for the payment
                        // screens (Process sends s.networktype). It is not part of the track-ID
                        // request built here.
                        TelecomActivity.this.s.networktype = jObj.getString("networktype");
                        te.deviceudidid = TelecomActivity.this.securePreferences.getString(Constant.UUID);
                        te.customerid = TelecomActivity.this.securePreferences.getString(Constant.UserID);
                        // Chaining here means the track-ID request starts after this task's dialog
                        // is hidden, and it then shows its own.
                        new TelecomActivity.GetTrackIDService(te).execute();
                    } else {
                        TelecomActivity.this.isValidNumber = false;
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.NotValidMobileNumber, TelecomActivity.this.context);
                    }
                } catch (Exception e1) {
                    // Any JSON problem, such as an absent status or networktype key, clears the
                    // due-amount label and shows the generic error instead of going on to the
                    // track-ID step.
                    TelecomActivity.this.isValidNumber = false;
                    TelecomActivity.this.dueamount.setText("");
                    e1.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, TelecomActivity.this.context);
                }
            }
        }
    }
    
    /**
     * Looks up a number with the same ServiceType call as FinalGetBalanceService, but only to
     * check it and, for postpaid, to show the balance owed; it does not continue to payment.
     * postpaidFocusChanged starts it when the number field loses focus while postpaid is selected.
     */
    public class GetBalanceService extends AsyncTask<String, Integer, String> {
        String mobileNumber;
        String ServiceCode;
        
        public GetBalanceService(String number, String code) {
            this.mobileNumber = number;
            this.ServiceCode = code;
        }
        
        @Override
        protected void onPreExecute() {
            TelecomActivity.this.loadingDialog = TelecomActivity.this.uc.showDialog(TelecomActivity.this.context);
        }
        
        @Override
        protected String doInBackground(String... params) {
            String cc = TelecomActivity.this.securePreferences.getString(Constant.CCountryTwoLetterCode);
            // Same body as the final check: escaped number, service code and two-letter country
            // code.
            String parameter = "{'msisdn':'" + quoteValue(this.mobileNumber) + "','servicename':'" + this.ServiceCode + "','countrycode':'" + cc + "'}";
            String para = "ServiceType";
            String Response = TelecomActivity.this.uc.getServicesOM(para, parameter, TelecomActivity.this.context);
            return Response;
        }
        
        @Override
        protected void onPostExecute(String result) {
            GlobalState gs = TelecomActivity.this.gs;
            if (GlobalState.LOG)
                Log.i("RESPONSESSSSS", result);
            TelecomActivity.this.uc.hideDialog(TelecomActivity.this.loadingDialog);
            // A result that does not start with OK only hides the dialog here; no message is shown
            // in that case.
            if (result.startsWith("OK")) {
                try {
                    String response = result.split(":::")[1];
                    JSONObject jObj = new JSONObject(response);
                    String StatusModule = jObj.getString("status");
                    if (StatusModule.equals("1")) {
                        TelecomActivity.this.isValidNumber = true;
                        
                        // For postpaid services other than the two service codes compared here,
                        // the returned Balance is shown after the dueAmount label and copied into
                        // the amount field. Setting that field's text fires the TextWatcher added
                        // in setData, which already calls getAmount.
                        if (TelecomActivity.this.postpaid.isChecked() && !this.ServiceCode.equalsIgnoreCase("bh-zain-x") && !this.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
                            TelecomActivity.this.dueamount.setText(TelecomActivity.this.getResources().getString(R.string.dueAmount) + jObj.getString("Balance"));
                            TelecomActivity.this.postpaidAmount.setText(jObj.getString("Balance"));
                        }
                        
                        // getAmount runs again after a valid lookup to refresh the conversion and
                        // fee labels. For prepaid it just recomputes from the selected
                        // denomination and channel.
                        TelecomActivity.this.getAmount();
                    } else {
                        TelecomActivity.this.isValidNumber = false;
                        // The error wording depends on the checked radio and its service code: for
                        // the two codes tested below, the text calls the field an account ID.
                        if (TelecomActivity.this.prepaid.isChecked()) {
                            if (TelecomActivity.this.tse.Prepaid.ServiceCode.toLowerCase().equals("ugsmile-x")) {
                                // Replaces each occurrence of the mobilenumber string inside
                                // ERRNotValidMobileNumber with the AccountID string. If the
                                // message does not contain that text, it is shown unchanged.
                                String newS = TelecomActivity.this.getString(R.string.ERRNotValidMobileNumber).replace(TelecomActivity.this.getString(R.string.mobilenumber), TelecomActivity.this.getString(R.string.AccountID));
                                TelecomActivity.this.uc.ShowErrorDialog(newS, TelecomActivity.this.context);
                            } else {
                                TelecomActivity.this.uc.ShowErrorDialog(R.string.ERRNotValidMobileNumber, TelecomActivity.this.context);
                            }
                        } else if (TelecomActivity.this.postpaid.isChecked()) {
                            if (TelecomActivity.this.tse.Postpaid.ServiceCode.toLowerCase().equals("ugsmile-p")) {
                                String newS = TelecomActivity.this.getString(R.string.ERRNotValidMobileNumber).replace(TelecomActivity.this.getString(R.string.mobilenumber), TelecomActivity.this.getString(R.string.AccountID));
                                TelecomActivity.this.uc.ShowErrorDialog(newS, TelecomActivity.this.context);
                            } else {
                                TelecomActivity.this.uc.ShowErrorDialog(R.string.ERRNotValidMobileNumber, TelecomActivity.this.context);
                            }
                        }
                    }
                } catch (Exception e1) {
                    // Parsing failures leave the number marked invalid, clear the due amount and
                    // show the generic error.
                    TelecomActivity.this.isValidNumber = false;
                    TelecomActivity.this.dueamount.setText("");
                    e1.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, TelecomActivity.this.context);
                }
            }
        }
    }
    
    /**
     * Fetches the operator's service details once, from onCreate, and hands the JSON body to
     * setServiceData, which builds tse and then sets up the form.
     */
    public class GetService extends AsyncTask<String, Integer, String> {
        
        @Override
        protected void onPreExecute() {
            TelecomActivity.this.loadingDialog = TelecomActivity.this.uc.showDialog(TelecomActivity.this.context);
        }
        
        @Override
        protected String doInBackground(String... params) {
            // companyID, UserIdentifier and categoryID are placed without quotes, so they go in as
            // bare values, while countryCode and ServiceCode are single-quoted. The values come
            // from the TelecomInfo extra and secure preferences.
            String parameter = "{'countryCode':'" + TelecomActivity.this.securePreferences.getString(Constant.CCountryTwoLetterCode) + "','companyID':" + TelecomActivity.this.telecom.companyID + ","
                    + "'UserIdentifier': " + TelecomActivity.this.securePreferences.getString(Constant.UserID) + "," + "'categoryID': " + TelecomActivity.this.telecom.ServiceCategoryID + "," + "'ServiceCode':'"
                    + TelecomActivity.this.telecom.ServiceCode + "'}";
            // GetServiceForPaymentChannel sends the same operation and body for the refresh after
            // login.
            String para = "Getservicedetails1";
            String Response = TelecomActivity.this.uc.getServicesOM(para, parameter, TelecomActivity.this.context);
            return Response;
        }
        
        @Override
        protected void onPostExecute(String result) {
            GlobalState gs = TelecomActivity.this.gs;
            if (GlobalState.LOG)
                Log.i("RESPONSESSSSS", result);
            TelecomActivity.this.uc.hideDialog(TelecomActivity.this.loadingDialog);
            // On OK the body goes to setServiceData. Anything else shows the generic error, and
            // the form stays unwired because setData runs only from setServiceData.
            if (result.startsWith("OK")) {
                String response = result.split(":::")[1];
                TelecomActivity.this.setServiceData(response);
            } else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, TelecomActivity.this.context);
                return;
            }
            
        }
    }
    
    /**
     * Requests a tracking id for the prepared payment with the gettrackidv2 operation. A
     * successful answer opens the summary dialog, whose submit button calls Pay with that id.
     * Status "0" shows a server message instead, translated when the device language is ar or fr.
     */
    public class GetTrackIDService extends AsyncTask<String, Integer, String> {
        
        TrackIDEntity temp;
        
        public GetTrackIDService(TrackIDEntity te) {
            this.temp = te;
        }
        
        @Override
        protected void onPreExecute() {
            TelecomActivity.this.loadingDialog = TelecomActivity.this.uc.showDialog(TelecomActivity.this.context);
        }
        
        @Override
        protected String doInBackground(String... params) {
            // Builds the body from the entity captured in the constructor. The number appears
            // twice, as AccountInfo and msisdn, each escaped with quoteValue. Every value, the
            // amounts included, is sent as a quoted string.
            String parameter = "{'PaymentChannelCode':'" + this.temp.PaymentChannelCode + "','ServiceCode':'" + this.temp.ServiceCode + "','AccountInfo':'" + quoteValue(this.temp.mobilenumber) + "','Amount':'" + this.temp.Amount
                    + "','msisdn':'" + quoteValue(this.temp.mobilenumber) + "','serviceName':'" + this.temp.serviceName + "','countryCode':'" + this.temp.countryCode + "','serviceamount':'" + this.temp.serviceamount + "','servicecurrencyCode':'"
                    + this.temp.servicecurrencyCode + "','paymentamount':'" + this.temp.paymentamount + "','paymentcurrencycode':'" + this.temp.paymentcurrencycode + "','serviceconfigID':'" + this.temp.serviceconfigID
                    + "','servicepaymentid':'" + this.temp.servicepaymentid + "','paymentconfigid':'" + this.temp.paymentconfigid + "','countryid':'" + this.temp.countryid + "','customerid':'" + this.temp.customerid
                    + "','deviceudidid':'" + this.temp.deviceudidid + "','paymenttype':'" + this.temp.paymenttype + "'}";
            Log.d("s test", parameter + "");
            String para = "gettrackidv2";
            
            String Response = TelecomActivity.this.uc.getServicesOM(para, parameter, TelecomActivity.this.context);
            return Response;
        }
        
        @Override
        protected void onPostExecute(String result1) {
            GlobalState gs = TelecomActivity.this.gs;
            if (GlobalState.LOG)
                Log.i("RESPONSESSSSS", result1);
            TelecomActivity.this.uc.hideDialog(TelecomActivity.this.loadingDialog);
            // Unlike the other tasks, this one parses any result that does not start with ERROR. A
            // result that then has no ":::" body throws into the catch and shows the generic
            // error.
            if (!result1.startsWith("ERROR")) {
                JSONObject jobj;
                try {
                    String result = result1.split(":::")[1];
                    jobj = new JSONObject(result);
                    
                    // The status object here is keyed statusInfo, with a lower-case s, while the
                    // service-details response uses StatusInfo.
                    JSONObject objget = jobj.getJSONObject("statusInfo");
                    String status = objget.getString("Status");
                    
                    // Status "0" is a refusal, and its StatusDescription chooses the message. Any
                    // other status is taken as success and must carry a Trackid key.
                    if (status.equals("0")) {
                        String StatusDesc = objget.getString("StatusDescription");
                        // A description starting with UNKNOWN ERROR shows the generic error, and
                        // one starting with FAILED shows ERRPaymentNotAllowed. Other descriptions
                        // are shown to the user together with Info1.
                        if (StatusDesc.startsWith("UNKNOWN ERROR")) {
                            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, TelecomActivity.this.context);
                        } else if (StatusDesc.startsWith("FAILED")) {
                            ShowErrorDialog.ShowErrorDialog(getString(R.string.ERRPaymentNotAllowed), TelecomActivity.this.context);
                        } else {
                            JSONArray t = objget.getJSONArray("Translations");
                            
                            JSONObject jobj1 = objget.getJSONObject("Infos");
                            // The message is the description plus Info1. For ar and fr, Msg
                            // becomes what TranslateText returns for the Translations array, that
                            // language code and this combined text, with Info1 appended after it.
                            // Other languages keep the combined text.
                            String Msg = StatusDesc + " " + jobj1.getString("Info1");
                            if (TelecomActivity.this.lang.toLowerCase().equals("ar")) {
                                Msg = TelecomActivity.this.uc.TranslateText(t, "Ar", Msg) + " " + jobj1.getString("Info1");
                            } else if (TelecomActivity.this.lang.toLowerCase().equals("fr")) {
                                Msg = TelecomActivity.this.uc.TranslateText(t, "Fr", Msg) + " " + jobj1.getString("Info1");
                            }
                            TelecomActivity.this.uc.ShowErrorDialog(Msg, TelecomActivity.this.context);
                        }
                    } else {
                        // On success the summary amounts are rebuilt from the entity. Commas are
                        // removed before parsing, since stored amounts may carry them, and the
                        // currency code is appended. For example, serviceamount "1,500" with code
                        // XYZ is parsed as 1500 and shown as FormatNumber(1500) followed by "
                        // XYZ". The payment channel line is the text of the channel button.
                        String trackid = jobj.getString("Trackid");
                        String Mobilenumber = this.temp.mobilenumber;
                        String PaymentChannel = TelecomActivity.this.paymenttype.getText().toString();
                        
                        String paymentamount = TelecomActivity.this.uc.FormatNumber(Double.parseDouble(this.temp.paymentamount.replace(",",""))) + " " + this.temp.paymentcurrencycode;
                        String serviceamount = TelecomActivity.this.uc.FormatNumber(Double.parseDouble(this.temp.serviceamount.replace(",",""))) + " " + this.temp.servicecurrencyCode;
                        
                        // checkText is the label of the checked radio, set in radioCheckedChanged,
                        // and becomes the service line of the summary.
                        String ServiceName = TelecomActivity.this.checkText;
                        Log.d("servdata", ServiceName + "");
                        TelecomActivity.this.uc.FormatNumber(Double.parseDouble(TelecomActivity.this.com_2.replace(",", "")));
                        
                        // Argument order matters. The formatted paymentamount, which already
                        // includes VAT and commission, goes in as totalAmount, and the formatted
                        // serviceamount goes in as amount. s.paymentamount with pc becomes
                        // payAmount, and s.Commission, s.VAT and s.CB fill the fee lines.
                        TelecomActivity.this.confirmationDialogue1(trackid, Mobilenumber, ServiceName, PaymentChannel, TelecomActivity.this.s.paymentamount + " " + TelecomActivity.this.pc, TelecomActivity.this.s.Commission, paymentamount, serviceamount,TelecomActivity.this.s.VAT,TelecomActivity.this.s.CB);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, TelecomActivity.this.context);
                }
            } else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, TelecomActivity.this.context);
            }
        }
        
    }
    
    /**
     * Index into tse.Prepaid.Denominations, where -1 means none chosen. Each radio change resets
     * it to -1, and it becomes 0 when prepaid has denominations; the denomination popup sets it to
     * the tapped row.
     */
    int selectedDenomination = -1;
    
    int position = -1;
    
    /**
     * The payment being prepared. getAmount and setDataAfterValidation each replace it with a new
     * ServicePaymentEntity, and FinalGetBalanceService, the summary and Pay read whichever object
     * is current.
     */
    ServicePaymentEntity s;
    GlobalState gs;
    
    /**
     * Operator from the TelecomInfo intent extra. Its companyID, ServiceCategoryID, ServiceCode,
     * CompanyImages and Translations feed the requests, the logo, the title and the cached-name
     * keys.
     */
    TelecomOperatorEntity telecom;
    
    EditText postpaidAmount;
    /**
     * Parsed service details: validation rows, info texts, and a Prepaid and a Postpaid part, each
     * with its channels and selected channel. setServiceData creates it, and data() updates its
     * channel lists in place.
     */
    TelecomServiceDetailEntity tse;
    
    Context context;
    DisplayImageOptions options;
    
    SecurePreferences securePreferences;
    
    /**
     * Process-wide loader instance; onCreate initialises it with a disc cache before initIcon
     * displays the logo.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    
    /**
     * setData binds these views once the service details arrive, except titlemobilenumber, which
     * onCreate binds. title is later reused for the denomination popup heading.
     */
    TextView title, mobileNumber, conversion, commission, dueamount, titlemobilenumber;
    
    Button denominationselect, paymenttype;
    
    /**
     * Progress dialog of the task that is running. Each task stores its dialog here in
     * onPreExecute and hides it in onPostExecute.
     */
    Dialog loadingDialog;
    
    /**
     * Two-letter country code read in onCreate. getAmount, setDataAfterValidation and the summary
     * compare it with NG to choose the commission wording.
     */
    String cc = "";
    
    /**
     * pc is the three-letter currency code of the selected channel. getAmount and
     * setDataAfterValidation set it, and it is appended to amounts in the labels and the summary.
     * checkText holds the checked radio's label.
     */
    String pc, checkText;
    
    RadioGroup radio;
    
    /**
     * Set by both balance tasks from the lookup status, and cleared when a lookup fails to parse.
     */
    boolean isValidNumber = false;
    
    UtilityClass uc;
    
    RadioButton prepaid, postpaid;
    
    String lang;
    
    File cacheDir;
    
    /**
     * Kept as a string that GetTrackIDService parses after removing commas.
     */
    String com_2 = "0";
    
    // Escapes a value placed inside a single-quoted request string.
    static String quoteValue(String value) {
        // Backslashes are doubled before quotes are escaped; in the other order, the backslash
        // added before each quote would itself be doubled. Example: a'b\c becomes a\'b\\c. A null
        // value is returned as null.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }
    
    /**
     * One listener serves both radios. Android calls it for the button being unchecked as well as
     * the one being checked, so the due-amount clearing at the top runs on both calls, while the
     * setup below runs for the checked one.
     */
    private CompoundButton.OnCheckedChangeListener radioCheckedChanged = new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            
            TelecomActivity.this.dueamount.setText("");
            GlobalState gs = TelecomActivity.this.gs;
            if (GlobalState.LOG)
                Log.i("OnCheckedChangeListener", "Checked");
            if (isChecked) {
                // Choosing a service type clears the previous denomination index, the channel
                // label and the denomination label before new defaults are picked.
                TelecomActivity.this.selectedDenomination = -1;
                TelecomActivity.this.paymenttype.setText("");
                TelecomActivity.this.denominationselect.setText("");
                switch (buttonView.getId()) {
                case R.id.postpaid:
                    
                    // Postpaid hides the denomination button, shows the amount field and the
                    // due-amount label, and attaches postpaidFocusChanged, so leaving the number
                    // field looks up the balance.
                    TelecomActivity.this.checkText = TelecomActivity.this.postpaid.getText().toString();
                    
                    TelecomActivity.this.denominationselect.setVisibility(View.GONE);
                    TelecomActivity.this.postpaidAmount.setVisibility(View.VISIBLE);
                    TelecomActivity.this.dueamount.setVisibility(View.VISIBLE);
                    TelecomActivity.this.mobileNumber.setOnFocusChangeListener(TelecomActivity.this.postpaidFocusChanged);
                    // For the postpaid service code tested here, the number field's heading
                    // becomes the account-ID label. The heading is not set back when a different
                    // code applies.
                    if (TelecomActivity.this.tse.Postpaid.ServiceCode.toLowerCase().equals("ugsmile-p")) {
                        TelecomActivity.this.titlemobilenumber.setText(getString(R.string.AccountID));
                    }

                    // Default channel: the first top-level channel, or its first container child
                    // when it has children. For example, a first channel holding children A and B
                    // selects A and shows A's name on the button. A service with no channels keeps
                    // the empty label and skips getAmount.
                    if (TelecomActivity.this.tse.Postpaid.PaymentChannel.size() > 0) {
                      if (TelecomActivity.this.tse.Postpaid.PaymentChannel.get(0).ContainerPaymentChannels.size() > 0) {
                        
                            TelecomActivity.this.tse.Postpaid.selectedPaymentChannel = TelecomActivity.this.tse.Postpaid.PaymentChannel.get(0).ContainerPaymentChannels.get(0);
                            TelecomActivity.this.paymenttype.setText(TelecomActivity.this.tse.Postpaid.PaymentChannel.get(0).ContainerPaymentChannels.get(0).PaymentChannelName);
                      }
                      else
                      {
                        TelecomActivity.this.tse.Postpaid.selectedPaymentChannel = TelecomActivity.this.tse.Postpaid.PaymentChannel.get(0);
                        TelecomActivity.this.paymenttype.setText(TelecomActivity.this.tse.Postpaid.PaymentChannel.get(0).PaymentChannelName);
                      }
                        // Recomputes the amounts once a default channel is in place.
                        TelecomActivity.this.getAmount();
                    }
                    
                    break;
                case R.id.prepaid:
                    
                    // Prepaid shows the denomination button and hides the postpaid amount field
                    // and due-amount label.
                    TelecomActivity.this.checkText = TelecomActivity.this.prepaid.getText().toString();
                    
                    TelecomActivity.this.denominationselect.setVisibility(View.VISIBLE);
                    TelecomActivity.this.postpaidAmount.setVisibility(View.GONE);
                    TelecomActivity.this.dueamount.setVisibility(View.GONE);
                    // Passing null removes the focus listener, so prepaid numbers are not looked
                    // up when the field loses focus.
                    TelecomActivity.this.mobileNumber.setOnFocusChangeListener(null);
                    if (TelecomActivity.this.tse.Prepaid.ServiceCode.toLowerCase().equals("ugsmile-x")) {
                        TelecomActivity.this.titlemobilenumber.setText(getString(R.string.AccountID));
                    }
                    // With denominations present, the first one is preselected and shown with the
                    // service's three-letter currency code. This getAmount call uses whatever
                    // channel is selected at this moment; the call after the channel block runs
                    // again with the new default.
                    if (TelecomActivity.this.tse.Prepaid.Denominations.size() > 0) {
                        TelecomActivity.this.selectedDenomination = 0;
                        TelecomActivity.this.denominationselect.setText(TelecomActivity.this.tse.Prepaid.Denominations.get(TelecomActivity.this.selectedDenomination).DenominationAmount + " " +
                                TelecomActivity.this.tse.Prepaid.ServiceThreeCurrencyCode);
                        TelecomActivity.this.getAmount();
                    }
                    // Same default-channel rule as postpaid, applied to the prepaid channel list.
                    if (TelecomActivity.this.tse.Prepaid.PaymentChannel.size() > 0) {
                      if (TelecomActivity.this.tse.Prepaid.PaymentChannel.get(0).ContainerPaymentChannels.size() > 0) {
                        
                            TelecomActivity.this.tse.Prepaid.selectedPaymentChannel = TelecomActivity.this.tse.Prepaid.PaymentChannel.get(0).ContainerPaymentChannels.get(0);
                            TelecomActivity.this.paymenttype.setText(TelecomActivity.this.tse.Prepaid.PaymentChannel.get(0).ContainerPaymentChannels.get(0).PaymentChannelName);
                      }
                      else
                      {
                        TelecomActivity.this.tse.Prepaid.selectedPaymentChannel = TelecomActivity.this.tse.Prepaid.PaymentChannel.get(0);
                        TelecomActivity.this.paymenttype.setText(TelecomActivity.this.tse.Prepaid.PaymentChannel.get(0).PaymentChannelName);
                      }
                        TelecomActivity.this.getAmount();
                    }
                    
                    break;
                }
            }
        }
    };
    /**
     * Attached to the number field while postpaid is selected. On losing focus it starts
     * GetBalanceService with the current text, which may be empty, and the postpaid service code;
     * gaining focus does nothing.
     */
    View.OnFocusChangeListener postpaidFocusChanged = new View.OnFocusChangeListener() {
        
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            TextView t = (TextView) v;
            if (!hasFocus) {
                String number = TelecomActivity.this.mobileNumber.getText().toString();
                new TelecomActivity.GetBalanceService(number, TelecomActivity.this.tse.Postpaid.ServiceCode).execute();
                t.getText().toString().length();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The exception handler and secure preferences are set up before
        // anything reads preferences, the TelecomInfo extra is read before the logo path and
        // labels use it, and the radios are bound before setPrepaidPostpaid writes their text.
        // GetService is started last, and the other views are bound in setData when its response
        // arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.telecom_selected_activity);
        this.context = this;
        this.uc = new UtilityClass();
        
        this.gs = GlobalState.GetGlobalState();
        // Only the language part of the locale is kept, for example ar from an Arabic locale. ar
        // and fr are the values tested elsewhere; other languages take the English-name path.
        this.lang = getResources().getConfiguration().locale.getLanguage();
        // Sets the process-wide default handler for uncaught exceptions to MyExceptionHandler,
        // given this activity and SplashActivity.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashActivity.class));
        // Secure preferences are opened with the name and keys held in GlobalState. Every later
        // read here, such as the country code, the user id and saved numbers, goes through this
        // object.
        this.securePreferences = new SecurePreferences(this.context, this.gs.PREF_NAME, this.gs.SHAREDKEY, this.gs.KEYSEC);
        this.cc = this.securePreferences.getString(Constant.CCountryTwoLetterCode);
        // getSerializableExtra returns null when the extra is absent. The lines below read telecom
        // fields, so the launching screen must pass TelecomInfo.
        this.telecom = (TelecomOperatorEntity) getIntent().getSerializableExtra("TelecomInfo");
        
        // Create global configuration and initialize ImageLoader with this
        // configuration
        this.options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.loading).resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        // Cached images go in a UniversalImageLoader/Cache folder from
        // StorageUtils.getOwnCacheDirectory, with file names from HashCodeFileNameGenerator and an
        // UnlimitedDiscCache.
        this.cacheDir = StorageUtils.getOwnCacheDirectory(this.context, "UniversalImageLoader/Cache");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.context).discCache(new UnlimitedDiscCache(this.cacheDir)).discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
        // The loader must be initialised before displayImage runs in initIcon.
        this.imageLoader.init(config);
        // The logo address is the GlobalState image path joined with the operator's image name.
        initIcon(this.gs.ImgPath + this.telecom.CompanyImages);
        this.prepaid = (RadioButton) findViewById(R.id.prepaid);
        this.postpaid = (RadioButton) findViewById(R.id.postpaid);
        this.titlemobilenumber = (TextView) findViewById(R.id.titlemobilenumber);
        // Labels the radios from names saved on earlier visits before the service details are
        // fetched.
        setPrepaidPostpaid();
        new GetService().execute();
    }
    
    /**
     * Shows cached service names, keyed by companyID plus pre or pos and the language (ar, fr,
     * otherwise en), and falls back to the topup and postpaid strings. setServiceData writes these
     * keys, so on the first visit for an operator the fallback shows until the response arrives.
     * Example: companyID 12 in French reads 12prefr and 12posfr.
     */
    void setPrepaidPostpaid() {
        if (this.lang.equals("ar")) {
            this.prepaid.setText(getValue(this.telecom.companyID + "prear", getResources().getString(R.string.topup)));
            this.postpaid.setText(getValue(this.telecom.companyID + "posar", getResources().getString(R.string.postpaid)));
        } else if (this.lang.equals("fr")) {
            this.prepaid.setText(getValue(this.telecom.companyID + "prefr", getResources().getString(R.string.topup)));
            this.postpaid.setText(getValue(this.telecom.companyID + "posfr", getResources().getString(R.string.postpaid)));
        } else {
            this.prepaid.setText(getValue(this.telecom.companyID + "preen", getResources().getString(R.string.topup)));
            this.postpaid.setText(getValue(this.telecom.companyID + "posen", getResources().getString(R.string.postpaid)));
        }
    }
    
    /**
     * Returns defaultvalue when the stored string is empty, otherwise the stored string.
     */
    String getValue(String s, String defaultvalue) {
        String v = this.securePreferences.getString(s);
        if (v.isEmpty()) {
            return defaultvalue;
        }
        return v;
    }
    
    /**
     * Opens MainActivity with FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TOP. With CLEAR_TOP,
     * if MainActivity is already in the task, the activities above it, this one included, are
     * finished. The public void (View) signature is the form a layout onClick attribute needs.
     */
    public void Home(View v) {
        Intent intent = new Intent(this.context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.context.startActivity(intent);
    }
    
    /**
     * Loads the operator logo into selectedLogo with the options built in onCreate. The listener's
     * methods are empty, so no loading event changes anything else on screen.
     */
    void initIcon(String resource) {
        ImageView si = (ImageView) findViewById(R.id.selectedLogo);
        this.imageLoader.displayImage(resource, si, this.options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String arg0, View arg1) {
            }
            
            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
            }
            
            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
            }
            
            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
            }
        });
    }
    
    /**
     * Parses the service-details JSON into a new tse. Validations and ServiceInfo are optional,
     * but TelecomServiceDetails is required: without it, a ServiceDisable dialog from
     * ShowErrorDialogFinish appears and setup stops. Inside a present ServicePrepaid or
     * ServicePostpaid, keys read with getString or getJSONArray are required; an absent one throws
     * JSONException, the outer catch shows the generic error, and setData is not reached.
     */
    void setServiceData(String data) {
        try {
            JSONObject jobj = new JSONObject(data);
            JSONObject objget = jobj.getJSONObject("StatusInfo");
            String status = objget.getString("Status");
            // StatusInfo.Status must be "1". Any other value shows the generic error and leaves
            // tse and the form unset.
            if (status.equals("1")) {
                // A fresh tse replaces any earlier one, so its lists hold only what this response
                // contains.
                this.tse = new TelecomServiceDetailEntity();
                
                // Validation rows are kept as strings and later passed whole to CheckValidation in
                // setDataAfterValidation.
                if (!jobj.isNull("Validations")) {
                    JSONArray v = jobj.getJSONArray("Validations");
                    for (int i = 0; i < v.length(); i++) {
                        JSONObject j = v.getJSONObject(i);
                        ValidationType vt = new ValidationType();
                        vt.min = j.getString("min");
                        vt.max = j.getString("max");
                        vt.currencycode = j.getString("currencycode");
                        vt.isAvailable = j.getString("isAvailable");
                        vt.validationType = j.getString("validationType");
                        vt.configID = j.getString("configID");
                        this.tse.validation.add(vt);
                    }
                }
                
                // Info rows feed getServiceInfo in Pay, which picks the instruction text for the
                // chosen service id.
                if (!jobj.isNull("ServiceInfo")) {
                    JSONArray service_info = jobj.getJSONArray("ServiceInfo");
                    for (int i = 0; i < service_info.length(); i++) {
                        JSONObject serv_jobj = service_info.getJSONObject(i);
                        ServiceInfoEntity si = new ServiceInfoEntity();
                        si.ID = serv_jobj.getString("ID");
                        si.InfoMessage = serv_jobj.getString("InfoMessage");
                        si.Translations = serv_jobj.getString("Translations");
                        si.InfoType = serv_jobj.getString("InfoType");
                        si.ServiceId = serv_jobj.getString("ServiceId");
                        si.Status = serv_jobj.getString("Status");
                        this.tse.ServiceInfo.add(si);
                    }
                }
                
                // isNull is true both for an absent key and for a JSON null value.
                if (jobj.isNull("TelecomServiceDetails")) {
                    ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, this.context);
                    return;
                } else {
                    JSONObject get_jobj = jobj.getJSONObject("TelecomServiceDetails");
                    
                    this.tse.CompanyID = get_jobj.getString("CompanyID");
                    this.tse.CompanyName = get_jobj.getString("CompanyName");
                    this.tse.ComapnyNameAR = get_jobj.getString("ComapnyNameAR");
                    
                    // Prepaid part: service identity, names in three languages and currency codes,
                    // then channels, denominations and ads.
                    if (!get_jobj.isNull("ServicePrepaid")) {
                        JSONObject sp = get_jobj.getJSONObject("ServicePrepaid");
                        
                        this.tse.Prepaid.ServiceID = sp.getString("ServiceID");
                        this.tse.Prepaid.ServiceConfigID = sp.getString("ServiceConfigID");
                        this.tse.Prepaid.ServiceCode = sp.getString("ServiceCode");
                        this.tse.Prepaid.ServiceName = sp.getString("ServiceName");
                        // Translations is required here. TranslateText receives it with a language
                        // code and the English name, and its results become the Arabic and French
                        // names.
                        JSONArray translation = sp.getJSONArray("Translations");
                        this.tse.Prepaid.ServiceNameAR = this.uc.TranslateText(translation, "Ar", this.tse.Prepaid.ServiceName);
                        this.tse.Prepaid.ServiceNameFR = this.uc.TranslateText(translation, "Fr", this.tse.Prepaid.ServiceName);
                        
                        this.tse.Prepaid.ServiceType = sp.getString("ServiceType");
                        this.tse.Prepaid.ServiceCurrencyID = sp.getString("ServiceCurrencyID");
                        this.tse.Prepaid.ServiceCurrency = sp.getString("ServiceCurrency");
                        this.tse.Prepaid.ServiceTwoCurrencyCode = sp.getString("ServiceTwoCurrencyCode");
                        this.tse.Prepaid.ServiceThreeCurrencyCode = sp.getString("ServiceThreeCurrencyCode");
                        // isEnabled stays a string; setData treats exactly "true" as enabled.
                        this.tse.Prepaid.isEnabled = sp.getString("isEnabled");
                        // Names are saved under companyID plus prear, prefr and preen, the keys
                        // setPrepaidPostpaid reads on later visits.
                        this.securePreferences.put(this.telecom.companyID + "prear", this.tse.Prepaid.ServiceNameAR);
                        this.securePreferences.put(this.telecom.companyID + "prefr", this.tse.Prepaid.ServiceNameFR);
                        this.securePreferences.put(this.telecom.companyID + "preen", this.tse.Prepaid.ServiceName);
                        GlobalState gs = this.gs;
                        if (GlobalState.LOG)
                            Log.i("ar", this.tse.Prepaid.ServiceNameAR);
                        gs = this.gs;
                        if (GlobalState.LOG)
                            Log.i("en", this.tse.Prepaid.ServiceName);
                        gs = this.gs;
                        if (GlobalState.LOG)
                            Log.i("fr", this.tse.Prepaid.ServiceNameFR);
                        // The radio label is replaced with the fetched name in the device
                        // language, overriding what setPrepaidPostpaid set.
                        if (this.lang.equals("ar")) {
                            this.prepaid.setText(this.tse.Prepaid.ServiceNameAR);
                        } else if (this.lang.equals("fr")) {
                            this.prepaid.setText(this.tse.Prepaid.ServiceNameFR);
                        } else {
                            this.prepaid.setText(this.tse.Prepaid.ServiceName);
                        }
                        
                        // PaymentChannels is optional. When present, each entry becomes a
                        // top-level PaymentChannelService in list order, which is the order the
                        // channel dialog and the default selection use.
                        if (!sp.isNull("PaymentChannels")) {
                            JSONArray pc = sp.getJSONArray("PaymentChannels");
                            for (int i = 0; i < pc.length(); i++) {
                                PaymentChannelService pcs = new PaymentChannelService();
                                JSONObject pcj = pc.getJSONObject(i);
                                pcs.PaymentChannelID = pcj.getString("PaymentChannelID");
                                pcs.PaymentChannelConfigID = pcj.getString("PaymentChannelConfigID");
                                pcs.ServicePaymentID = pcj.getString("ServicePaymentID");
                                pcs.PaymentChannelName = pcj.getString("PaymentChannelName");
                                pcs.PaymentChannelNameAR = pcj.getString("PaymentChannelNameAR");
                                pcs.PaymentChannelLink = pcj.getString("PaymentChannelLink");
                                pcs.PaymentChannelCode = pcj.getString("PaymentChannelCode");
                                pcs.PaymentChannelCurrency = pcj.getString("PaymentChannelCurrency");
                                pcs.PaymentChannelTwoCurrencyCode = pcj.getString("PaymentChannelTwoCurrencyCode");
                                pcs.PaymentChannelThreeCurrencyCode = pcj.getString("PaymentChannelThreeCurrencyCode");
                                pcs.PaymentChannelConversionRate = pcj.getString("PaymentChannelConversionRate");
                                pcs.PaymentTypeID = pcj.getString("PaymentTypeID");
                                pcs.PaymentType = pcj.getString("PaymentType");
                                pcs.WalletBalance = pcj.getString("WalletBalance");
                                
                                // At top level Images is optional, and Image stays unset without
                                // it.
                                if (!pcj.isNull("Images")) {
                                    JSONObject images = pcj.getJSONObject("Images");
                                    pcs.Image = images.getString("ImageURL1");
                                }
                                
                                // Commission, VAT and cash-back rows share CommissionEntity, and
                                // cash-back rows also carry IncludeCommission and IncludeVAT.
                                // getAmount passes these lists to the uc fee methods through
                                // selectedPaymentChannel.
                                if (!pcj.isNull("PaymentChannelsCommission")) {
                                    JSONArray pcc = pcj.getJSONArray("PaymentChannelsCommission");
                                    
                                    for (int j = 0; j < pcc.length(); j++) {
                                        CommissionEntity ce = new CommissionEntity();
                                        JSONObject pccj = pcc.getJSONObject(j);
                                        
                                        ce.PaymentChannelCommission = pccj.getString("PaymentChannelCommission");
                                        ce.PaymentChannelCommissionType = pccj.getString("PaymentChannelCommissionType");
                                        ce.PaymentChannelTreshold = pccj.getString("PaymentChannelTreshold");
                                        ce.PaymentChannelTresholdType = pccj.getString("PaymentChannelTresholdType");
                                        
                                        pcs.PaymentChannelsCommission.add(ce);
                                    }
                                }
                                
                                if (!pcj.isNull("PaymentChannelsVATCommission")) {
                                    JSONArray pcc = pcj.getJSONArray("PaymentChannelsVATCommission");
                                    
                                    for (int j = 0; j < pcc.length(); j++) {
                                        CommissionEntity ce = new CommissionEntity();
                                        JSONObject pccj = pcc.getJSONObject(j);
                                        
                                        ce.PaymentChannelCommission = pccj.getString("PaymentChannelCommission");
                                        ce.PaymentChannelCommissionType = pccj.getString("PaymentChannelCommissionType");
                                        ce.PaymentChannelTreshold = pccj.getString("PaymentChannelTreshold");
                                        ce.PaymentChannelTresholdType = pccj.getString("PaymentChannelTresholdType");
                                        
                                        pcs.VatCommission.add(ce);
                                    }
                                }
                                
                                if (!pcj.isNull("paymentChannelsCashBack")) {
                                    JSONArray pcc = pcj.getJSONArray("paymentChannelsCashBack");
                                    
                                    for (int j = 0; j < pcc.length(); j++) {
                                        CommissionEntity ce = new CommissionEntity();
                                        JSONObject pccj = pcc.getJSONObject(j);
                                        
                                        ce.PaymentChannelCommission = pccj.getString("PaymentChannelCommission");
                                        ce.PaymentChannelCommissionType = pccj.getString("PaymentChannelCommissionType");
                                        ce.PaymentChannelTreshold = pccj.getString("PaymentChannelTreshold");
                                        ce.PaymentChannelTresholdType = pccj.getString("PaymentChannelTresholdType");
                                        ce.IncludeCommission = pccj.getString("IncludeCommission");
                                        ce.IncludeVAT = pccj.getString("IncludeVAT");
                                        
                                        pcs.CashBack.add(ce);
                                    }
                                }
                                
                                // Tunnel rows are later matched against the final payment amount
                                // in getTunnel.
                                if (!pcj.isNull("PaymentChannelTunnels")) {
                                    JSONArray pct = pcj.getJSONArray("PaymentChannelTunnels");
                                    for (int j = 0; j < pct.length(); j++) {
                                        TunnelEntity tun = new TunnelEntity();
                                        JSONObject pctj = pct.getJSONObject(j);
                                        
                                        tun.PaymentChannelTunnelCode = pctj.getString("PaymentChannelTunnelCode");
                                        tun.PaymentChannelAmountType = pctj.getString("PaymentChannelAmountType");
                                        tun.PaymentChannelTreshold = pctj.getString("PaymentChannelTreshold");
                                        tun.PaymentChannelTresholdType = pctj.getString("PaymentChannelTresholdType");
                                        tun.PaymentChannelTunnelID = pctj.getString("PaymentChannelTunnelID");
                                        pcs.PaymentChannelsTunnels.add(tun);
                                    }
                                }
                                
                                // Container channels are child channels under this entry. They are
                                // parsed with the same fields and rule lists, and the channel
                                // dialog shows them as the children of this group.
                                if (!pcj.isNull("ContainerPaymentChannels")) {
                                    JSONArray pccp = pcj.getJSONArray("ContainerPaymentChannels");
                                    for (int j = 0; j < pccp.length(); j++) {
                                        PaymentChannelService subpcs = new PaymentChannelService();
                                        JSONObject subpcj = pccp.getJSONObject(j);
                                        
                                        subpcs.PaymentChannelID = subpcj.getString("PaymentChannelID");
                                        subpcs.PaymentChannelConfigID = subpcj.getString("PaymentChannelConfigID");
                                        subpcs.ServicePaymentID = subpcj.getString("ServicePaymentID");
                                        subpcs.PaymentChannelName = subpcj.getString("PaymentChannelName");
                                        subpcs.PaymentChannelNameAR = subpcj.getString("PaymentChannelNameAR");
                                        subpcs.PaymentChannelLink = subpcj.getString("PaymentChannelLink");
                                        subpcs.PaymentChannelCode = subpcj.getString("PaymentChannelCode");
                                        subpcs.PaymentChannelCurrency = subpcj.getString("PaymentChannelCurrency");
                                        subpcs.PaymentChannelTwoCurrencyCode = subpcj.getString("PaymentChannelTwoCurrencyCode");
                                        subpcs.PaymentChannelThreeCurrencyCode = subpcj.getString("PaymentChannelThreeCurrencyCode");
                                        subpcs.PaymentChannelConversionRate = subpcj.getString("PaymentChannelConversionRate");
                                        subpcs.PaymentTypeID = subpcj.getString("PaymentTypeID");
                                        subpcs.PaymentType = subpcj.getString("PaymentType");
                                        subpcs.WalletBalance = subpcj.getString("WalletBalance");
                                        
                                        // For a child channel, Images is read without an isNull
                                        // check, so a child without it throws and the whole parse
                                        // ends in the outer catch.
                                        JSONObject images = subpcj.getJSONObject("Images");
                                        subpcs.Image = images.getString("ImageURL1");
                                        
                                        if (!subpcj.isNull("PaymentChannelsCommission")) {
                                            JSONArray subpcc = subpcj.getJSONArray("PaymentChannelsCommission");
                                            
                                            for (int k = 0; k < subpcc.length(); k++) {
                                                CommissionEntity ce = new CommissionEntity();
                                                JSONObject subpccj = subpcc.getJSONObject(k);
                                                
                                                ce.PaymentChannelCommission = subpccj.getString("PaymentChannelCommission");
                                                ce.PaymentChannelCommissionType = subpccj.getString("PaymentChannelCommissionType");
                                                ce.PaymentChannelTreshold = subpccj.getString("PaymentChannelTreshold");
                                                ce.PaymentChannelTresholdType = subpccj.getString("PaymentChannelTresholdType");
                                                
                                                subpcs.PaymentChannelsCommission.add(ce);
                                            }
                                        }
                                        
                                        if (!subpcj.isNull("PaymentChannelsVATCommission")) {
                                            JSONArray subpcc = subpcj.getJSONArray("PaymentChannelsVATCommission");
                                            
                                            for (int k = 0; k < subpcc.length(); k++) {
                                                CommissionEntity ce = new CommissionEntity();
                                                JSONObject subpccj = subpcc.getJSONObject(k);
                                                
                                                ce.PaymentChannelCommission = subpccj.getString("PaymentChannelCommission");
                                                ce.PaymentChannelCommissionType = subpccj.getString("PaymentChannelCommissionType");
                                                ce.PaymentChannelTreshold = subpccj.getString("PaymentChannelTreshold");
                                                ce.PaymentChannelTresholdType = subpccj.getString("PaymentChannelTresholdType");
                                                
                                                subpcs.VatCommission.add(ce);
                                            }
                                        }
                                        
                                        if (!subpcj.isNull("paymentChannelsCashBack")) {
                                            JSONArray subpcc = subpcj.getJSONArray("paymentChannelsCashBack");
                                            
                                            for (int k = 0; k < subpcc.length(); k++) {
                                                CommissionEntity ce = new CommissionEntity();
                                                JSONObject subpccj = subpcc.getJSONObject(k);
                                                
                                                ce.PaymentChannelCommission = subpccj.getString("PaymentChannelCommission");
                                                ce.PaymentChannelCommissionType = subpccj.getString("PaymentChannelCommissionType");
                                                ce.PaymentChannelTreshold = subpccj.getString("PaymentChannelTreshold");
                                                ce.PaymentChannelTresholdType = subpccj.getString("PaymentChannelTresholdType");
                                                ce.IncludeCommission = subpccj.getString("IncludeCommission");
                                                ce.IncludeVAT = subpccj.getString("IncludeVAT");
                                                
                                                subpcs.CashBack.add(ce);
                                            }
                                        }
                                        
                                        if (!subpcj.isNull("PaymentChannelTunnels")) {
                                            JSONArray subpct = subpcj.getJSONArray("PaymentChannelTunnels");
                                            for (int k = 0; k < subpct.length(); k++) {
                                                TunnelEntity subtun = new TunnelEntity();
                                                JSONObject subpctj = subpct.getJSONObject(k);
                                                
                                                subtun.PaymentChannelTunnelCode = subpctj.getString("PaymentChannelTunnelCode");
                                                subtun.PaymentChannelAmountType = subpctj.getString("PaymentChannelAmountType");
                                                subtun.PaymentChannelTreshold = subpctj.getString("PaymentChannelTreshold");
                                                subtun.PaymentChannelTresholdType = subpctj.getString("PaymentChannelTresholdType");
                                                subtun.PaymentChannelTunnelID = subpctj.getString("PaymentChannelTunnelID");
                                                subpcs.PaymentChannelsTunnels.add(subtun);
                                            }
                                        }
                                        
                                        pcs.ContainerPaymentChannels.add(subpcs);
                                    }
                                }
                                
                                // The parent is added after its children are parsed, so a failure
                                // partway leaves it out of the list.
                                this.tse.Prepaid.PaymentChannel.add(pcs);
                            }
                        }
                        // The key is spelled PrepaidDenomincations and is required. Each amount
                        // has its commas removed, is parsed as a double and stored back through
                        // FormatNumber, so "1,000" is stored as FormatNumber(1000.0); a
                        // non-numeric amount throws and fails the parse.
                        JSONArray dn = sp.getJSONArray("PrepaidDenomincations");
                        for (int i = 0; i < dn.length(); i++) {
                            DenominationsService ds = new DenominationsService();
                            
                            JSONObject dnj = dn.getJSONObject(i);
                            ds.DenominationID = dnj.getString("DenominationID");
                            
                            ds.DenominationAmount = this.uc.FormatNumber(Double.parseDouble(dnj.getString("DenominationAmount").replace(",","")));
                            ds.Currency = dnj.getString("Currency");
                            this.tse.Prepaid.Denominations.add(ds);
                        }
                        
                        // Ads is required; setDataAfterValidation copies this list to s.Ads for
                        // the payment screens.
                        JSONArray array_ads = sp.getJSONArray("Ads");
                        for (int i = 0; i < array_ads.length(); i++) {
                            AdsDetails ad = new AdsDetails();
                            JSONObject obj_ad = array_ads.getJSONObject(i);
                            
                            ad.ServiceConfigID = obj_ad.getString("ServiceConfigID");
                            ad.AdID = obj_ad.getString("AdID");
                            ad.AdConfigurationID = obj_ad.getString("AdConfigurationID");
                            ad.AdImage1 = obj_ad.getString("AdImage1");
                            ad.AdImage2 = obj_ad.getString("AdImage2");
                            ad.AdWebURL = obj_ad.getString("AdWebURL");
                            ad.AdiOSURL = obj_ad.getString("AdiOSURL");
                            ad.AdAndroidURL = obj_ad.getString("AdAndroidURL");
                            ad.AdAPPURL1 = obj_ad.getString("AdAPPURL1");
                            ad.AdAPPURL2 = obj_ad.getString("AdAPPURL2");
                            
                            this.tse.Prepaid.Ads.add(ad);
                        }
                    }
                    
                    // Postpaid part, read like the prepaid one, with the names stored under posar,
                    // posfr and posen.
                    if (!get_jobj.isNull("ServicePostpaid")) {
                        JSONObject sp = get_jobj.getJSONObject("ServicePostpaid");
                        this.tse.Postpaid.ServiceID = sp.getString("ServiceID");
                        this.tse.Postpaid.ServiceConfigID = sp.getString("ServiceConfigID");
                        this.tse.Postpaid.ServiceCode = sp.getString("ServiceCode");
                        this.tse.Postpaid.ServiceName = sp.getString("ServiceName");
                        JSONArray translation = sp.getJSONArray("Translations");
                        this.tse.Postpaid.ServiceNameAR = this.uc.TranslateText(translation, "Ar", this.tse.Postpaid.ServiceName);
                        this.tse.Postpaid.ServiceNameFR = this.uc.TranslateText(translation, "Fr", this.tse.Postpaid.ServiceName);
                        
                        this.tse.Postpaid.ServiceType = sp.getString("ServiceType");
                        this.tse.Postpaid.ServiceCurrencyID = sp.getString("ServiceCurrencyID");
                        this.tse.Postpaid.ServiceCurrency = sp.getString("ServiceCurrency");
                        this.tse.Postpaid.ServiceTwoCurrencyCode = sp.getString("ServiceTwoCurrencyCode");
                        this.tse.Postpaid.ServiceThreeCurrencyCode = sp.getString("ServiceThreeCurrencyCode");
                        this.tse.Postpaid.isEnabled = sp.getString("isEnabled");
                        this.securePreferences.put(this.telecom.companyID + "posar", this.tse.Postpaid.ServiceNameAR);
                        this.securePreferences.put(this.telecom.companyID + "posfr", this.tse.Postpaid.ServiceNameFR);
                        this.securePreferences.put(this.telecom.companyID + "posen", this.tse.Postpaid.ServiceName);
                        GlobalState gs = this.gs;
                        if (GlobalState.LOG)
                            Log.i("arPOS", this.tse.Postpaid.ServiceNameAR);
                        gs = this.gs;
                        if (GlobalState.LOG)
                            Log.i("enPOS", this.tse.Postpaid.ServiceName);
                        gs = this.gs;
                        if (GlobalState.LOG)
                            Log.i("frPOS", this.tse.Postpaid.ServiceNameFR);
                        if (this.lang.equals("ar")) {
                            this.postpaid.setText(this.tse.Postpaid.ServiceNameAR);
                        } else if (this.lang.equals("fr")) {
                            this.postpaid.setText(this.tse.Postpaid.ServiceNameFR);
                        } else {
                            this.postpaid.setText(this.tse.Postpaid.ServiceName);
                        }
                        // Top-level postpaid channels read commission, VAT and tunnels but no
                        // paymentChannelsCashBack array, so nothing is added to their CashBack
                        // list here. Their container children do read it.
                        if (!sp.isNull("PaymentChannels")) {
                            JSONArray pc = sp.getJSONArray("PaymentChannels");
                            for (int i = 0; i < pc.length(); i++) {
                                PaymentChannelService pcs = new PaymentChannelService();
                                JSONObject pcj = pc.getJSONObject(i);
                                pcs.PaymentChannelID = pcj.getString("PaymentChannelID");
                                pcs.PaymentChannelConfigID = pcj.getString("PaymentChannelConfigID");
                                pcs.ServicePaymentID = pcj.getString("ServicePaymentID");
                                pcs.PaymentChannelName = pcj.getString("PaymentChannelName");
                                pcs.PaymentChannelNameAR = pcj.getString("PaymentChannelNameAR");
                                pcs.PaymentChannelLink = pcj.getString("PaymentChannelLink");
                                pcs.PaymentChannelCode = pcj.getString("PaymentChannelCode");
                                pcs.PaymentChannelCurrency = pcj.getString("PaymentChannelCurrency");
                                pcs.PaymentChannelTwoCurrencyCode = pcj.getString("PaymentChannelTwoCurrencyCode");
                                pcs.PaymentChannelThreeCurrencyCode = pcj.getString("PaymentChannelThreeCurrencyCode");
                                pcs.PaymentChannelConversionRate = pcj.getString("PaymentChannelConversionRate");
                                pcs.PaymentTypeID = pcj.getString("PaymentTypeID");
                                pcs.PaymentType = pcj.getString("PaymentType");
                                pcs.WalletBalance = pcj.getString("WalletBalance");
                                
                                if (!pcj.isNull("Images")) {
                                    JSONObject images = pcj.getJSONObject("Images");
                                    pcs.Image = images.getString("ImageURL1");
                                }
                                
                                if (!pcj.isNull("PaymentChannelsCommission")) {
                                    JSONArray pcc = pcj.getJSONArray("PaymentChannelsCommission");
                                    for (int j = 0; j < pcc.length(); j++) {
                                        CommissionEntity ce = new CommissionEntity();
                                        JSONObject pccj = pcc.getJSONObject(j);
                                        
                                        ce.PaymentChannelCommission = pccj.getString("PaymentChannelCommission");
                                        ce.PaymentChannelCommissionType = pccj.getString("PaymentChannelCommissionType");
                                        ce.PaymentChannelTreshold = pccj.getString("PaymentChannelTreshold");
                                        ce.PaymentChannelTresholdType = pccj.getString("PaymentChannelTresholdType");
                                        
                                        pcs.PaymentChannelsCommission.add(ce);
                                    }
                                }
                                
                                if (!pcj.isNull("PaymentChannelsVATCommission")) {
                                    JSONArray pcc = pcj.getJSONArray("PaymentChannelsVATCommission");
                                    for (int j = 0; j < pcc.length(); j++) {
                                        CommissionEntity ce = new CommissionEntity();
                                        JSONObject pccj = pcc.getJSONObject(j);
                                        
                                        ce.PaymentChannelCommission = pccj.getString("PaymentChannelCommission");
                                        ce.PaymentChannelCommissionType = pccj.getString("PaymentChannelCommissionType");
                                        ce.PaymentChannelTreshold = pccj.getString("PaymentChannelTreshold");
                                        ce.PaymentChannelTresholdType = pccj.getString("PaymentChannelTresholdType");
                                        
                                        pcs.VatCommission.add(ce);
                                    }
                                }
                                
                                if (!pcj.isNull("PaymentChannelTunnels")) {
                                    JSONArray pct = pcj.getJSONArray("PaymentChannelTunnels");
                                    for (int j = 0; j < pct.length(); j++) {
                                        TunnelEntity tun = new TunnelEntity();
                                        JSONObject pctj = pct.getJSONObject(j);
                                        
                                        tun.PaymentChannelTunnelCode = pctj.getString("PaymentChannelTunnelCode");
                                        tun.PaymentChannelAmountType = pctj.getString("PaymentChannelAmountType");
                                        tun.PaymentChannelTreshold = pctj.getString("PaymentChannelTreshold");
                                        tun.PaymentChannelTresholdType = pctj.getString("PaymentChannelTresholdType");
                                        tun.PaymentChannelTunnelID = pctj.getString("PaymentChannelTunnelID");
                                        pcs.PaymentChannelsTunnels.add(tun);
                                    }
                                }
                                
                                if (!pcj.isNull("ContainerPaymentChannels")) {
                                  JSONArray pccp = pcj.getJSONArray("ContainerPaymentChannels");
                                  for (int j = 0; j < pccp.length(); j++) {
                                      PaymentChannelService subpcs = new PaymentChannelService();
                                      JSONObject subpcj = pccp.getJSONObject(j);
                                      
                                      subpcs.PaymentChannelID = subpcj.getString("PaymentChannelID");
                                      subpcs.PaymentChannelConfigID = subpcj.getString("PaymentChannelConfigID");
                                      subpcs.ServicePaymentID = subpcj.getString("ServicePaymentID");
                                      subpcs.PaymentChannelName = subpcj.getString("PaymentChannelName");
                                      subpcs.PaymentChannelNameAR = subpcj.getString("PaymentChannelNameAR");
                                      subpcs.PaymentChannelLink = subpcj.getString("PaymentChannelLink");
                                      subpcs.PaymentChannelCode = subpcj.getString("PaymentChannelCode");
                                      subpcs.PaymentChannelCurrency = subpcj.getString("PaymentChannelCurrency");
                                      subpcs.PaymentChannelTwoCurrencyCode = subpcj.getString("PaymentChannelTwoCurrencyCode");
                                      subpcs.PaymentChannelThreeCurrencyCode = subpcj.getString("PaymentChannelThreeCurrencyCode");
                                      subpcs.PaymentChannelConversionRate = subpcj.getString("PaymentChannelConversionRate");
                                      subpcs.PaymentTypeID = subpcj.getString("PaymentTypeID");
                                      subpcs.PaymentType = subpcj.getString("PaymentType");
                                      subpcs.WalletBalance = subpcj.getString("WalletBalance");
                                      
                                      JSONObject images = subpcj.getJSONObject("Images");
                                      subpcs.Image = images.getString("ImageURL1");
                                      
                                      if (!subpcj.isNull("PaymentChannelsCommission")) {
                                          JSONArray subpcc = subpcj.getJSONArray("PaymentChannelsCommission");
                                          
                                          for (int k = 0; k < subpcc.length(); k++) {
                                              CommissionEntity ce = new CommissionEntity();
                                              JSONObject subpccj = subpcc.getJSONObject(k);
                                              
                                              ce.PaymentChannelCommission = subpccj.getString("PaymentChannelCommission");
                                              ce.PaymentChannelCommissionType = subpccj.getString("PaymentChannelCommissionType");
                                              ce.PaymentChannelTreshold = subpccj.getString("PaymentChannelTreshold");
                                              ce.PaymentChannelTresholdType = subpccj.getString("PaymentChannelTresholdType");
                                              
                                              subpcs.PaymentChannelsCommission.add(ce);
                                          }
                                      }
                                      
                                      if (!subpcj.isNull("PaymentChannelsVATCommission")) {
                                          JSONArray subpcc = subpcj.getJSONArray("PaymentChannelsVATCommission");
                                          
                                          for (int k = 0; k < subpcc.length(); k++) {
                                              CommissionEntity ce = new CommissionEntity();
                                              JSONObject subpccj = subpcc.getJSONObject(k);
                                              
                                              ce.PaymentChannelCommission = subpccj.getString("PaymentChannelCommission");
                                              ce.PaymentChannelCommissionType = subpccj.getString("PaymentChannelCommissionType");
                                              ce.PaymentChannelTreshold = subpccj.getString("PaymentChannelTreshold");
                                              ce.PaymentChannelTresholdType = subpccj.getString("PaymentChannelTresholdType");
                                              
                                              subpcs.VatCommission.add(ce);
                                          }
                                      }
                                      
                                      if (!subpcj.isNull("paymentChannelsCashBack")) {
                                          JSONArray subpcc = subpcj.getJSONArray("paymentChannelsCashBack");
                                          
                                          for (int k = 0; k < subpcc.length(); k++) {
                                              CommissionEntity ce = new CommissionEntity();
                                              JSONObject subpccj = subpcc.getJSONObject(k);
                                              
                                              ce.PaymentChannelCommission = subpccj.getString("PaymentChannelCommission");
                                              ce.PaymentChannelCommissionType = subpccj.getString("PaymentChannelCommissionType");
                                              ce.PaymentChannelTreshold = subpccj.getString("PaymentChannelTreshold");
                                              ce.PaymentChannelTresholdType = subpccj.getString("PaymentChannelTresholdType");
                                              ce.IncludeCommission = subpccj.getString("IncludeCommission");
                                              ce.IncludeVAT = subpccj.getString("IncludeVAT");
                                              
                                              subpcs.CashBack.add(ce);
                                          }
                                      }
                                      
                                      if (!subpcj.isNull("PaymentChannelTunnels")) {
                                          JSONArray subpct = subpcj.getJSONArray("PaymentChannelTunnels");
                                          for (int k = 0; k < subpct.length(); k++) {
                                              TunnelEntity subtun = new TunnelEntity();
                                              JSONObject subpctj = subpct.getJSONObject(k);
                                              
                                              subtun.PaymentChannelTunnelCode = subpctj.getString("PaymentChannelTunnelCode");
                                              subtun.PaymentChannelAmountType = subpctj.getString("PaymentChannelAmountType");
                                              subtun.PaymentChannelTreshold = subpctj.getString("PaymentChannelTreshold");
                                              subtun.PaymentChannelTresholdType = subpctj.getString("PaymentChannelTresholdType");
                                              subtun.PaymentChannelTunnelID = subpctj.getString("PaymentChannelTunnelID");
                                              subpcs.PaymentChannelsTunnels.add(subtun);
                                          }
                                      }
                                      
                                      pcs.ContainerPaymentChannels.add(subpcs);     
                                  }
                                }
                                
                                this.tse.Postpaid.PaymentChannel.add(pcs);
                            }
                        }
                        
                        // Postpaid has no denomination list, but Ads is still required.
                        JSONArray array_ads = sp.getJSONArray("Ads");
                        for (int i = 0; i < array_ads.length(); i++) {
                            AdsDetails ad = new AdsDetails();
                            JSONObject obj_ad = array_ads.getJSONObject(i);
                            
                            ad.ServiceConfigID = obj_ad.getString("ServiceConfigID");
                            ad.AdID = obj_ad.getString("AdID");
                            ad.AdConfigurationID = obj_ad.getString("AdConfigurationID");
                            ad.AdImage1 = obj_ad.getString("AdImage1");
                            ad.AdImage2 = obj_ad.getString("AdImage2");
                            ad.AdWebURL = obj_ad.getString("AdWebURL");
                            ad.AdiOSURL = obj_ad.getString("AdiOSURL");
                            ad.AdAndroidURL = obj_ad.getString("AdAndroidURL");
                            ad.AdAPPURL1 = obj_ad.getString("AdAPPURL1");
                            ad.AdAPPURL2 = obj_ad.getString("AdAPPURL2");
                            
                            this.tse.Postpaid.Ads.add(ad);
                        }
                    }
                }
                
                // setData needs tse filled, and setPayentChannels then labels channel balances.
                // Both run only after a successful, fully parsed response.
                setData();
                setPayentChannels();
            } else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, this.context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, this.context);
            GlobalState gs = this.gs;
            if (GlobalState.LOG)
                Log.i("ERROR", e.toString());
        }
    }
    
    /**
     * Binds the form views and listeners and picks the starting service type. It runs after tse is
     * parsed because the enabled flags and the saved-number key come from it.
     */
    void setData() {
        // These views are looked up here, not in onCreate, so the fields stay null until the
        // service response has been parsed.
        this.mobileNumber = (TextView) findViewById(R.id.mobilenumber);
        this.conversion = (TextView) findViewById(R.id.conversion);
        this.commission = (TextView) findViewById(R.id.commission);
        this.dueamount = (TextView) findViewById(R.id.dueamount);
        
        this.title = (TextView) findViewById(R.id.title);
        // The title text comes from uc.getString, given the operator's Translations, its company
        // name and the language.
        this.title.setText(this.uc.getString(this.telecom.Translations, this.telecom.companyName, this.lang));
        
        // Only Arabic right-aligns these two labels.
        if (!this.lang.toLowerCase().equals("fr")) {
            if (this.lang.toLowerCase().equals("ar")) {
                this.conversion.setGravity(Gravity.RIGHT);
                this.commission.setGravity(Gravity.RIGHT);
            }
        }
        
        // The Next control is a LinearLayout whose clicks go to this activity's onClick.
        LinearLayout ll = (LinearLayout) findViewById(R.id.Next);
        ll.setOnClickListener(this);
        
        this.denominationselect = (Button) findViewById(R.id.denominationselect);
        this.denominationselect.setOnClickListener(this);
        this.paymenttype = (Button) findViewById(R.id.paymenttype);
        this.paymenttype.setOnClickListener(this);
        this.postpaidAmount = (EditText) findViewById(R.id.postpaidamount);
        // Each change to the amount field reruns getAmount, including the setText done by
        // GetBalanceService, so the fee labels follow the typed value.
        this.postpaidAmount.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!s.equals("")) {
                    TelecomActivity.this.getAmount();
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        // The listeners are attached before the setChecked calls below, so checking a radio here
        // runs radioCheckedChanged and selects the default denomination and channel.
        this.prepaid.setOnCheckedChangeListener(this.radioCheckedChanged);
        this.postpaid.setOnCheckedChangeListener(this.radioCheckedChanged);
        
        // Prepaid is preferred when its isEnabled is the string "true". Otherwise postpaid is
        // checked, and prepaid is disabled and dimmed to alpha 0.6. The visibility and
        // focus-listener lines repeat what the radio listener does for the same choice.
        if (this.tse.Prepaid.isEnabled != null && this.tse.Prepaid.isEnabled.equals("true")) {
            this.prepaid.setChecked(true);
            this.denominationselect.setVisibility(View.VISIBLE);
            this.postpaidAmount.setVisibility(View.GONE);
            this.dueamount.setVisibility(View.GONE);
        } else {
            this.postpaid.setChecked(true);
            this.prepaid.setEnabled(false);
            this.prepaid.setAlpha(0.6f);
            this.denominationselect.setVisibility(View.GONE);
            this.postpaidAmount.setVisibility(View.VISIBLE);
            this.dueamount.setVisibility(View.VISIBLE);
            this.mobileNumber.setOnFocusChangeListener(this.postpaidFocusChanged);
        }
        // A postpaid service that is not enabled is unchecked and disabled. If neither flag is
        // "true", postpaid was checked above and is unchecked here, so no radio ends up checked
        // and the saved-number key below takes the POST form.
        if (this.tse.Postpaid.isEnabled == null || !this.tse.Postpaid.isEnabled.equals("true")) {
            this.postpaid.setAlpha(0.6f);
            this.postpaid.setChecked(false);
            this.postpaid.setEnabled(false);
        }
        
        // Restores the last number paid for this service. The key is the country code, PRE or
        // POST, and the service code, the same form Pay writes; for country XY and service code
        // abc, prepaid reads XYPREabc.
        String cc = this.securePreferences.getString(Constant.CCountryTwoLetterCode);
        String key = "";
        if (this.prepaid.isChecked()) {
            key = cc + "PRE" + this.tse.Prepaid.ServiceCode;
        } else {
            key = cc + "POST" + this.tse.Postpaid.ServiceCode;
        }
        String value = this.securePreferences.getString(key);
        // An empty stored value leaves the field empty.
        this.mobileNumber.setText(value);
    }
    
    /**
     * Handles the denomination button, the channel button and the Next layout. Any exception in
     * these handlers shows the generic error.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
            case R.id.denominationselect:
                    // Denomination picker: a list popup over tse.Prepaid.Denominations. Tapping a
                    // row stores its index, shows the amount and currency on the button, closes
                    // the popup and reruns getAmount.
                    DenominationAdapter da = new DenominationAdapter(this.context, R.layout.denomination_tab1, this.tse.Prepaid.Denominations, this.tse.Prepaid.ServiceThreeCurrencyCode);
                    final Dialog d_ = new Dialog(this.context, R.style.CustomDialog);
                    // requestFeature must come before content is set, as Android requires;
                    // setContentView runs later, at the end of this case.
                    d_.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater in_ = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View vi_ = in_.inflate(R.layout.country_list_popup1, null, false);
                    
                    // This overwrites the field that setData pointed at the screen title, so from
                    // here on title refers to the popup heading.
                    this.title = (TextView) vi_.findViewById(R.id.title);
                    this.title.setText(getResources().getString(R.string.selectDenomination));
                    
                    ListView lv_ = (ListView) vi_.findViewById(R.id.listView);
                    lv_.setAdapter(da);
                    lv_.requestFocus();
                    
                    lv_.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            TelecomActivity.this.selectedDenomination = position;
                            TelecomActivity.this.denominationselect.setText(TelecomActivity.this.tse.Prepaid.Denominations.get(position).DenominationAmount + " " + TelecomActivity.this.tse.Prepaid.ServiceThreeCurrencyCode);
                            d_.cancel();
                            TelecomActivity.this.getAmount();
                        }
                    });
                    Button cancel_ = (Button) vi_.findViewById(R.id.cancel);
                    cancel_.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            d_.cancel();
                        }
                    });
                    d_.setContentView(vi_);
                    
                    d_.show();
                break;
            
            case R.id.paymenttype:
                // The adapter is built over the channel list of the checked service type. Groups
                // are top-level channels and children are their container channels.
                final ContainerPaymentChannelAdapter adapter = (this.prepaid.isChecked())?new ContainerPaymentChannelAdapter(this, this.tse.Prepaid.PaymentChannel) : new ContainerPaymentChannelAdapter(this, this.tse.Postpaid.PaymentChannel);
                final Dialog d = new Dialog(this.context, R.style.CustomDialog);
                // Same rule: the no-title feature is requested before setContentView below.
                d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                
                LayoutInflater in = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View vi = in.inflate(R.layout.payment_expandable_list, null, false);
                
                ExpandableListView expandableListView = (ExpandableListView) vi.findViewById(R.id.expandableListView);
                expandableListView.setAdapter(adapter);
                TextView body = (TextView) vi.findViewById(R.id.title);
                body.setText(getResources().getString(R.string.selectPaymentChannel));
                // Expanding a group that has no children acts as picking that channel; a group
                // with children just opens to show them.
                expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    public void onGroupExpand(int groupPosition) {
                      if (TelecomActivity.this.prepaid.isChecked()) {
                        if (TelecomActivity.this.tse.Prepaid.PaymentChannel.get(groupPosition).ContainerPaymentChannels.size() <= 0)
                        {
                          // Wallet channels end in -W. When the Active preference is not "true",
                          // the login screen opens for result with request code 1. When the
                          // channel's Balance equals the addAccount string, which
                          // setPayentChannels sets for a -W channel other than the stored wallet
                          // while Active is "true", a toast asks to add an account. Otherwise the
                          // channel is selected. The dialog closes in each case.
                          if (TelecomActivity.this.tse.Prepaid.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") && !TelecomActivity.this.securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                              // if wallet is logged out
                              Intent i = new Intent(TelecomActivity.this.context, LoginActivity.class);
                              i.putExtra("ActivityResult", true);
                              TelecomActivity.this.startActivityForResult(i, 1);
                              
                          } else if (TelecomActivity.this.tse.Prepaid.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") && TelecomActivity.this.tse.Prepaid.PaymentChannel.get(groupPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
                              Toast.makeText(TelecomActivity.this.context, TelecomActivity.this.getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
                          } else {
                              TelecomActivity.this.tse.Prepaid.selectedPaymentChannel = TelecomActivity.this.tse.Prepaid.PaymentChannel.get(groupPosition);
                              TelecomActivity.this.paymenttype.setText(TelecomActivity.this.tse.Prepaid.selectedPaymentChannel.PaymentChannelName);
                              TelecomActivity.this.getAmount();
                          }       
                           d.cancel(); 
                        }
                      } else {
                        // Same rules for the postpaid list.
                        if (TelecomActivity.this.tse.Postpaid.PaymentChannel.get(groupPosition).ContainerPaymentChannels.size() <= 0)
                        {
                          if (TelecomActivity.this.tse.Postpaid.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") && !TelecomActivity.this.securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                              // if wallet is logged out
                              Intent i = new Intent(TelecomActivity.this.context, LoginActivity.class);
                              i.putExtra("ActivityResult", true);
                              TelecomActivity.this.startActivityForResult(i, 1);
                              
                          } else if (TelecomActivity.this.tse.Postpaid.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") && TelecomActivity.this.tse.Postpaid.PaymentChannel.get(groupPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
                              Toast.makeText(TelecomActivity.this.context, TelecomActivity.this.getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
                          } else {
                              TelecomActivity.this.tse.Postpaid.selectedPaymentChannel = TelecomActivity.this.tse.Postpaid.PaymentChannel.get(groupPosition);
                              TelecomActivity.this.paymenttype.setText(TelecomActivity.this.tse.Postpaid.selectedPaymentChannel.PaymentChannelName);
                              TelecomActivity.this.getAmount();
                          }
                          d.cancel();
                        }  
                      }
                      
                    }
                });
                
                // Child rows get the same login and add-account checks, against the child's own
                // code and Balance. A prepaid child is then selected only when uc.nullCheck passes
                // for its WalletBalance, else a noAccount toast shows; a postpaid child is
                // selected without that check. The dialog closes after each branch, and returning
                // false leaves the click unconsumed.
                expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                      if (TelecomActivity.this.prepaid.isChecked()) {
                        if (TelecomActivity.this.tse.Prepaid.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") && !TelecomActivity.this.securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                            // if wallet is logged out
                            Intent i = new Intent(TelecomActivity.this.context, LoginActivity.class);
                            i.putExtra("ActivityResult", true);
                            TelecomActivity.this.startActivityForResult(i, 1);
                            
                        } else if (TelecomActivity.this.tse.Prepaid.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") && TelecomActivity.this.tse.Prepaid.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
                            Toast.makeText(TelecomActivity.this.context, TelecomActivity.this.getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
                        } else {
                            // check the wallet balance before selecting the channel
                            if(TelecomActivity.this.uc.nullCheck(TelecomActivity.this.tse.Prepaid.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).WalletBalance))
                            {
                              TelecomActivity.this.tse.Prepaid.selectedPaymentChannel = TelecomActivity.this.tse.Prepaid.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition);
                              TelecomActivity.this.paymenttype.setText(TelecomActivity.this.tse.Prepaid.selectedPaymentChannel.PaymentChannelName);
                              TelecomActivity.this.getAmount();
                            }else
                            {
                              Toast.makeText(TelecomActivity.this.context, TelecomActivity.this.getResources().getString(R.string.noAccount), Toast.LENGTH_LONG).show();
                            }
                              
                        }

                      } else {
                        if (TelecomActivity.this.tse.Postpaid.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") && !TelecomActivity.this.securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                            // if wallet is logged out
                            Intent i = new Intent(TelecomActivity.this.context, LoginActivity.class);
                            i.putExtra("ActivityResult", true);
                            TelecomActivity.this.startActivityForResult(i, 1);
                            
                        } else if (TelecomActivity.this.tse.Postpaid.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") && TelecomActivity.this.tse.Postpaid.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
                            Toast.makeText(TelecomActivity.this.context, TelecomActivity.this.getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
                        } else {
                            TelecomActivity.this.tse.Postpaid.selectedPaymentChannel = TelecomActivity.this.tse.Postpaid.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition);
                            TelecomActivity.this.paymenttype.setText(TelecomActivity.this.tse.Postpaid.selectedPaymentChannel.PaymentChannelName);
                            TelecomActivity.this.getAmount();
                        }
                      }
                      d.cancel();
                      return false;
                    }
                });
                
                Button cancel = (Button) vi.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        d.cancel();
                    }
                });
                d.setContentView(vi);
                
                d.show();
                
                break;
            
            // Next checks the form in order: a non-empty number, then a denomination shown on its
            // button for prepaid or an amount above zero for postpaid, then a channel name on the
            // channel button. The first failure shows FillProperDetail and stops.
            case R.id.Next:
                if (this.mobileNumber.getText().toString().length() > 0) {
                    if (this.prepaid.isChecked()) {
                        if (this.denominationselect.getText().toString().length() <= 0) {
                            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, this.context);
                            return;
                        }
                    } else {
                        String amount = this.postpaidAmount.getText().toString();
                        if (amount.length() > 0) {
                            try {
                                // The typed amount is parsed as is. "0" and "-5" fail the
                                // greater-than-zero test, and text with a comma such as "1,000"
                                // throws NumberFormatException, which is also reported as
                                // FillProperDetail.
                                double num = Double.parseDouble(amount);
                                if (num <= 0) {
                                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, this.context);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, this.context);
                                return;
                            }
                        } else {
                            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, this.context);
                            return;
                        }
                    }
                } else {
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, this.context);
                    return;
                }
                if (this.paymenttype.getText().toString().length() <= 0) {
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, this.context);
                    return;
                }
                // With an active wallet the payment is prepared at once. Otherwise, Activation "1"
                // leads to a dialog offering to log in again, and any other value opens login
                // directly with ReturnBackOnSamePage. The login result returns through
                // onActivityResult, which refreshes the channels but does not resume this step.
                if (this.securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                    setDataAfterValidation();
                } else {
                    if (this.securePreferences.getString(Constant.Activation).equals("1")) {
                        previousUserNotifyDialog();
                    } else {
                        Intent i = new Intent(this.context, LoginActivity.class);
                        i.putExtra("ActivityResult", true);
                        i.putExtra("ReturnBackOnSamePage", true);
                        startActivityForResult(i, 1);
                    }
                }
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, this.context);
        }
        
    }
    
    /**
     * Asks a user whose Activation is "1" but whose wallet is not active whether to log in again.
     * Yes closes the dialog and opens login for result with request code 1 and
     * ReturnBackOnSamePage; Cancel only closes it.
     */
    void previousUserNotifyDialog() {
        AlertDialog logoutDialog;
        logoutDialog = new AlertDialog.Builder(this.context).create();
        logoutDialog.setTitle(getResources().getString(R.string.Login));
        logoutDialog.setMessage(getResources().getString(R.string.registerAgain));
        logoutDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                
                Intent i = new Intent(TelecomActivity.this.context, LoginActivity.class);
                i.putExtra("ActivityResult", true);
                i.putExtra("ReturnBackOnSamePage", true);
                startActivityForResult(i, 1);
                
            }
        });
        logoutDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        
        logoutDialog.show();
    }
    
    /**
     * Recomputes the amount to pay for the current choice, shows it in the conversion and
     * commission labels, and replaces s with a new entity. The payment amount is the service
     * amount, converted at the channel rate when the currencies differ; VAT and commission are
     * added, and cash-back is shown but not added. Returns the total as a string, or an empty
     * string if anything throws, for example with no denomination selected (index -1) or an
     * unparsable postpaid amount.
     */
    private String getAmount() {
        try {
            // The labels are cleared first, so a failed recompute leaves them empty rather than
            // showing old figures.
            this.conversion.setText("");
            this.commission.setText("");
            this.s = new ServicePaymentEntity();
            if (this.prepaid.isChecked()) {
                this.pc = this.tse.Prepaid.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
                // Currencies are compared by three-letter code, ignoring case. When they are
                // equal, the denomination's stored string is used as the payment amount without
                // conversion.
                if (this.tse.Prepaid.ServiceThreeCurrencyCode.equalsIgnoreCase(this.pc)) {
                    this.s.paymentamount = this.tse.Prepaid.Denominations.get(this.selectedDenomination).DenominationAmount;
                } else {
                    // When the currencies differ, amount = denomination × rate, both with commas
                    // removed. For denomination 10 and rate 0.5 the payment amount is
                    // FormatNumber(5.0), and the label reads the formatted 10 and the service
                    // currency, then =, then the formatted 5 and the channel currency.
                    double conversion = Double.parseDouble(this.tse.Prepaid.selectedPaymentChannel.PaymentChannelConversionRate.replace(",",""));
                    double amount = Double.parseDouble(this.tse.Prepaid.Denominations.get(this.selectedDenomination).DenominationAmount.replace(",","")) * conversion;
                    
                    double amount_2 = Double.parseDouble(this.tse.Prepaid.Denominations.get(this.selectedDenomination).DenominationAmount.replace(",",""));
                    this.s.paymentamount = this.uc.FormatNumber(amount);
                    
                    this.conversion.setText(this.uc.FormatNumber((amount_2)) + " " + this.tse.Prepaid.ServiceThreeCurrencyCode + " = " + this.uc.FormatNumber(Double.parseDouble(this.s.paymentamount.replace(",",""))) + " " + this.tse.Prepaid.selectedPaymentChannel.PaymentChannelThreeCurrencyCode);
                }
                
                // VAT, commission and cash-back come from the uc methods, given the selected
                // channel and the payment amount before fees. Results of zero or below are set to
                // 0, so they never lower the total, and cash-back also receives the clamped VAT
                // and commission.
                double vat = this.uc.getVatCommission(this.tse.Prepaid.selectedPaymentChannel, this.s.paymentamount);
                if (vat <= 0) {
                    vat = 0;
                }
                
                double com = this.uc.getCommission(this.tse.Prepaid.selectedPaymentChannel, this.s.paymentamount);
                if (com <= 0) {
                    com = 0;
                }
                double cb = this.uc.getCahBackCommission(this.tse.Prepaid.selectedPaymentChannel, this.s.paymentamount,vat,com);
                if (cb <= 0) {
                    cb = 0;
                }
                // The total is val + vat + com. For val 5, com 1 and vat 0.25 the total is
                // FormatNumber(6.25); a cash-back of 0.5 would be listed but would leave the total
                // unchanged.
                double val = Double.parseDouble(this.s.paymentamount.replace(",",""));
                this.s.paymentamount = this.uc.FormatNumber(val + vat + com);
                
                // The breakdown text is built only when a fee or the cash-back is positive. Its
                // first line appends com and vat by plain double-to-string conversion, so 1 shows
                // as 1.0, while the later lines format them. For the NG country code the
                // commission line uses the commissionNG string with the raw com; otherwise it
                // comes from uc.getComString.
                if (vat > 0 || com > 0 || cb > 0) {
                    String walletString = this.uc.FormatNumber(val);
                    if (com > 0) {
                        walletString += " + " + com;
                    }
                    if (vat > 0) {
                        walletString += " + " + vat;
                    }
                    walletString += " = " + this.s.paymentamount + " " + this.pc + "\n";
                    if (com > 0) {
                        if (this.cc.equalsIgnoreCase("NG")) {
                            walletString += getResources().getString(R.string.commissionNG) + " = " + com + " " + this.pc + "\n";
                        } else {
                            walletString += this.uc.getComString(this.uc.FormatNumber(com), this.pc, this.lang, this.context) + "\n";
                        }
                    }
                    if (vat > 0) {
                        walletString += getResources().getString(R.string.vat) + " = " + this.uc.FormatNumber(vat) + " " + this.pc + "\n";
                    }
                    if(cb > 0)
                    {
                      walletString += getResources().getString(R.string.cashback) + " = " + this.uc.FormatNumber(cb) + " " + this.pc;
                    }
                    
                    this.commission.setText(walletString);
                }
                GlobalState gs = this.gs;
                if (GlobalState.LOG)
                    Log.i("PREPAIDAMOUNT", this.s.paymentamount);
                // The returned string is the total including VAT and commission.
                return this.s.paymentamount;
            } else {
                // Postpaid uses the typed amount in place of a denomination.
                this.pc = this.tse.Postpaid.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
                GlobalState gs = this.gs;
                if (GlobalState.LOG)
                    Log.i("CONVERSIONRATE", " " + this.tse.Postpaid.selectedPaymentChannel.PaymentChannelConversionRate);
                // With the same currency, the typed text is used unchanged as the payment amount,
                // commas included; the parse below strips them.
                if (this.tse.Postpaid.ServiceThreeCurrencyCode.equalsIgnoreCase(this.pc)) {
                    String a = this.postpaidAmount.getText().toString();
                    this.s.paymentamount = a;
                    
                } else {
                    double conversion = Double.parseDouble(this.tse.Postpaid.selectedPaymentChannel.PaymentChannelConversionRate.replace(",",""));
                    double amount_2 = Double.parseDouble(this.postpaidAmount.getText().toString().replace(",",""));
                    double amount = amount_2 * conversion;
                    this.s.paymentamount = this.uc.FormatNumber(amount);
                    
                    // The postpaid conversion label shows amount_2 by plain double-to-string
                    // conversion, so 10 appears as 10.0, whereas the prepaid label formats it.
                    this.conversion.setText((amount_2 + "") + " " + this.tse.Postpaid.ServiceThreeCurrencyCode + " = " + this.s.paymentamount
                        + " " + this.tse.Postpaid.selectedPaymentChannel.PaymentChannelThreeCurrencyCode);
                }
                // Fees, total and breakdown follow the same steps as the prepaid branch.
                double vat = this.uc.getVatCommission(this.tse.Postpaid.selectedPaymentChannel, this.s.paymentamount);
                if (vat <= 0) {
                    vat = 0;
                }
                
                double com = this.uc.getCommission(this.tse.Postpaid.selectedPaymentChannel, this.s.paymentamount);
                if (com <= 0) {
                    com = 0;
                }
                
                double cb = this.uc.getCahBackCommission(this.tse.Postpaid.selectedPaymentChannel, this.s.paymentamount, vat, com);
                if (cb <= 0) {
                    cb = 0;
                }
                double val = Double.parseDouble(this.s.paymentamount.replace(",",""));
                this.s.paymentamount = this.uc.FormatNumber(val + vat + com);
                
                if (vat > 0 || com > 0 || cb > 0) {
                    String walletString = this.uc.FormatNumber(val);
                    if (com > 0) {
                        walletString += " + " + com;
                    }
                    if (vat > 0) {
                        walletString += " + " + vat;
                    }
                    walletString += " = " + this.s.paymentamount + " " + this.pc + "\n";
                    if (com > 0) {
                        if (this.cc.equalsIgnoreCase("NG")) {
                            walletString += getResources().getString(R.string.commissionNG) + " = " + com + " " + this.pc + "\n";
                        } else {
                            walletString += this.uc.getComString(this.uc.FormatNumber(com), this.pc, this.lang, this.context) + "\n";
                        }
                    }
                    if (vat > 0) {
                        walletString += getResources().getString(R.string.vat) + " = " + this.uc.FormatNumber(vat) + " " + this.pc + "\n";
                    }
                    if(cb > 0)
                    {
                      walletString += getResources().getString(R.string.cashback) + " = " + this.uc.FormatNumber(cb) + " " + this.pc;
                    }
                    
                    this.commission.setText(walletString);
                }
                gs = this.gs;
                if (GlobalState.LOG)
                    Log.i("PREPAIDAMOUNT", this.s.paymentamount);
                return this.s.paymentamount;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * Asks uc.GetTunnel to choose from the selected channel's tunnel list, using the payment
     * amount in s with commas removed. When setDataAfterValidation calls this, that amount already
     * includes VAT and commission.
     */
    String getTunnel() {
        double amount = Double.parseDouble(this.s.paymentamount.replace(",",""));
        if (this.prepaid.isChecked()) {
            return this.uc.GetTunnel(this.tse.Prepaid.selectedPaymentChannel.PaymentChannelsTunnels, amount);
        } else {
            return this.uc.GetTunnel(this.tse.Postpaid.selectedPaymentChannel.PaymentChannelsTunnels, amount);
            
        }
    }
    
    /**
     * Fills a new s with what the payment needs: amounts, fees, codes, currencies, link, ads,
     * config ids and tunnel. It then runs uc.CheckValidation against tse.validation and either
     * shows its message or starts FinalGetBalanceService. The fee arithmetic repeats getAmount's,
     * and Commission, VAT and CB are also stored in s for the summary.
     */
    void setDataAfterValidation() {
        this.s = new ServicePaymentEntity();
        if (this.prepaid.isChecked()) {
            // serviceamount is the denomination reformatted. paymentamount starts as the raw
            // denomination and is overwritten below by the same-currency or converted value.
            this.s.paymentamount = this.tse.Prepaid.Denominations.get(this.selectedDenomination).DenominationAmount;
            this.s.serviceamount = this.uc.FormatNumber(Double.parseDouble(this.tse.Prepaid.Denominations.get(this.selectedDenomination).DenominationAmount.replace(",","")));
            
            this.pc = this.tse.Prepaid.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
            // The selected channel's WalletBalance travels with s.
            this.s.WalletBalance = this.tse.Prepaid.selectedPaymentChannel.WalletBalance;
            
            if (this.tse.Prepaid.ServiceThreeCurrencyCode.equalsIgnoreCase(this.pc)) {
                this.s.paymentamount = this.tse.Prepaid.Denominations.get(this.selectedDenomination).DenominationAmount;
            } else {
                double conversion = Double.parseDouble(this.tse.Prepaid.selectedPaymentChannel.PaymentChannelConversionRate.replace(",",""));
                double amount = Double.parseDouble(this.tse.Prepaid.Denominations.get(this.selectedDenomination).DenominationAmount.replace(",","")) * conversion;
                this.s.paymentamount = this.uc.FormatNumber(amount);
            }
            double vat = this.uc.getVatCommission(this.tse.Prepaid.selectedPaymentChannel, this.s.paymentamount);
            if (vat <= 0) {
                vat = 0;
            }
            
            double com = this.uc.getCommission(this.tse.Prepaid.selectedPaymentChannel, this.s.paymentamount);
            if (com <= 0) {
                com = 0;
            }
            
            double cb = this.uc.getCahBackCommission(this.tse.Prepaid.selectedPaymentChannel, this.s.paymentamount, vat, com);
            if (cb <= 0) {
                cb = 0;
            }
            
            // Total = amount after conversion + VAT + commission, as in getAmount; the clamped
            // parts are kept for the fields below.
            double val = Double.parseDouble(this.s.paymentamount.replace(",",""));
            this.s.paymentamount = this.uc.FormatNumber(val + vat + com);
            
            if (vat > 0 || com > 0 || cb > 0) {
                String walletString = this.uc.FormatNumber(val);
                if (com > 0) {
                    walletString += " + " + com;
                }
                if (vat > 0) {
                    walletString += " + " + vat;
                }
                walletString += " = " + this.s.paymentamount + " " + this.pc + "\n";
                if (com > 0) {
                    if (this.cc.equalsIgnoreCase("NG")) {
                        walletString += getResources().getString(R.string.commissionNG) + " = " + com + " " + this.pc + "\n";
                    } else {
                        walletString += this.uc.getComString(this.uc.FormatNumber(com), this.pc, this.lang, this.context) + "\n";
                    }
                }
                if (vat > 0) {
                    walletString += getResources().getString(R.string.vat) + " = " + this.uc.FormatNumber(vat) + " " + this.pc + "\n";
                }
                if(cb > 0)
                {
                  walletString += getResources().getString(R.string.cashback) + " = " + this.uc.FormatNumber(cb) + " " + this.pc;
                }
                this.commission.setText(walletString);
            }
            // Commission, VAT and CB are stored formatted, and the summary compares these strings
            // with "0".
            this.s.Commission = this.uc.FormatNumber(com);
            
            this.s.paymentChannelName = this.tse.Prepaid.selectedPaymentChannel.PaymentChannelName;
            
            GlobalState gs = this.gs;
            if (GlobalState.LOG)
                Log.i("PREPAIDAMOUNT", this.s.paymentamount);
            // Codes, currencies and the channel link for the track-ID request and the payment
            // screens; serviceType records which branch built s.
            this.s.ServiceCode = this.tse.Prepaid.ServiceCode;
            this.s.paymentchannel = this.tse.Prepaid.selectedPaymentChannel.PaymentChannelCode;
            this.s.PaymentType = this.tse.Prepaid.selectedPaymentChannel.PaymentType;
            this.s.paymentcurrencycode = this.tse.Prepaid.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
            this.s.servicecurrencyCode = this.tse.Prepaid.ServiceThreeCurrencyCode;
            this.s.URL = this.tse.Prepaid.selectedPaymentChannel.PaymentChannelLink;
            this.s.serviceType = "Prepaid";
            this.s.Ads = this.tse.Prepaid.Ads;
            this.s.VAT = this.uc.FormatNumber(vat);
            this.s.CB = this.uc.FormatNumber(cb);
        } else {
            // The postpaid branch has its own try: a parse failure is logged, and the code after
            // the block continues with whatever s holds.
            try {
                this.s.WalletBalance = this.tse.Postpaid.selectedPaymentChannel.WalletBalance;
               // Typed amount with commas removed: for "1,250", pa is 1250.0 and serviceamount is
               // FormatNumber(1250.0).
               double pa = Double.parseDouble(this.postpaidAmount.getText().toString().replace(",",""));
                
                GlobalState gs = this.gs;
                if (GlobalState.LOG)
                    Log.i("AMount", String.format("%.3f", pa));
                this.s.serviceamount = this.uc.FormatNumber(pa);
                gs = this.gs;
                if (GlobalState.LOG)
                    Log.i("NULL", String.format("%.3f", pa));
                gs = this.gs;
                if (GlobalState.LOG)
                    Log.i("CONVERSIONRATE", " " + this.tse.Postpaid.selectedPaymentChannel.PaymentChannelConversionRate);
                this.pc = this.tse.Postpaid.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
                // The same currency keeps the typed text as the payment amount; otherwise it is
                // rate × typed amount, formatted.
                if (this.tse.Postpaid.ServiceThreeCurrencyCode.equalsIgnoreCase(this.pc)) {
                    String a = this.postpaidAmount.getText().toString();
                    this.s.paymentamount = a;
                    
                } else {
                    double conversion = Double.parseDouble(this.tse.Postpaid.selectedPaymentChannel.PaymentChannelConversionRate.replace(",",""));
                    double amount = conversion * Double.parseDouble(this.postpaidAmount.getText().toString().replace(",",""));
                    this.s.paymentamount = this.uc.FormatNumber(amount);
                }
                double vat = this.uc.getVatCommission(this.tse.Postpaid.selectedPaymentChannel, this.s.paymentamount);
                if (vat <= 0) {
                    vat = 0;
                }
                
                double com = this.uc.getCommission(this.tse.Postpaid.selectedPaymentChannel, this.s.paymentamount);
                if (com <= 0) {
                    com = 0;
                }
                double cb = this.uc.getCahBackCommission(this.tse.Postpaid.selectedPaymentChannel, this.s.paymentamount, vat, com);
                if (cb <= 0) {
                    cb = 0;
                }
                double val = Double.parseDouble(this.s.paymentamount.replace(",",""));
                this.s.paymentamount = this.uc.FormatNumber(val + vat + com);
                
                if (vat > 0 || com > 0 || cb > 0) {
                    String walletString = this.uc.FormatNumber(val);
                    if (com > 0) {
                        walletString += " + " + com;
                    }
                    if (vat > 0) {
                        walletString += " + " + vat;
                    }
                    walletString += " = " + this.s.paymentamount + " " + this.pc + "\n";
                    if (com > 0) {
                        if (this.cc.equalsIgnoreCase("NG")) {
                            walletString += getResources().getString(R.string.commissionNG) + " = " + com + " " + this.pc + "\n";
                        } else {
                            walletString += this.uc.getComString(this.uc.FormatNumber(com), this.pc, this.lang, this.context) + "\n";
                        }
                    }
                    if (vat > 0) {
                        walletString += getResources().getString(R.string.vat) + " = " + this.uc.FormatNumber(vat) + " " + this.pc + "\n";
                    }
                    if(cb > 0)
                    {
                      walletString += getResources().getString(R.string.cashback) + " = " + this.uc.FormatNumber(cb) + " " + this.pc;
                    }
                    
                    this.commission.setText(walletString);
                }
                this.s.Commission = this.uc.FormatNumber(com);
                this.s.paymentChannelName = this.tse.Postpaid.selectedPaymentChannel.PaymentChannelName;
                
                gs = this.gs;
                if (GlobalState.LOG)
                    Log.i("PREPAIDAMOUNT", this.s.paymentamount);
                this.s.ServiceCode = this.tse.Postpaid.ServiceCode;
                this.s.paymentchannel = this.tse.Postpaid.selectedPaymentChannel.PaymentChannelCode;
                this.s.PaymentType = this.tse.Postpaid.selectedPaymentChannel.PaymentType;
                this.s.paymentcurrencycode = this.tse.Postpaid.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
                this.s.servicecurrencyCode = this.tse.Postpaid.ServiceThreeCurrencyCode;
                this.s.URL = this.tse.Postpaid.selectedPaymentChannel.PaymentChannelLink;
                this.s.serviceType = "Postpaid";
                this.s.Ads = this.tse.Postpaid.Ads;
                this.s.VAT = this.uc.FormatNumber(vat);
                this.s.CB = this.uc.FormatNumber(cb);
            } catch (Exception e) {
                GlobalState gs = this.gs;
                if (GlobalState.LOG)
                    Log.i("EXCEPTION1", e.toString());
                e.printStackTrace();
            }
        }
        
        // Fields common to both types. The tunnel is chosen after the total is known, and the
        // number is taken from the field at this moment.
        this.s.countryid = this.securePreferences.getString(Constant.CCountryID);
        this.s.country = this.securePreferences.getString(Constant.CCountryTwoLetterCode);
        this.s.tunnel = getTunnel();
        this.s.MobileNumber = this.mobileNumber.getText().toString();
        if (this.prepaid.isChecked()) {
            this.s.serviceconfigID = this.tse.Prepaid.ServiceConfigID;
            this.s.servicepaymentid = this.tse.Prepaid.selectedPaymentChannel.ServicePaymentID;
            this.s.paymentconfigid = this.tse.Prepaid.selectedPaymentChannel.PaymentChannelConfigID;
        } else {
            this.s.serviceconfigID = this.tse.Postpaid.ServiceConfigID;
            this.s.servicepaymentid = this.tse.Postpaid.selectedPaymentChannel.ServicePaymentID;
            this.s.paymentconfigid = this.tse.Postpaid.selectedPaymentChannel.PaymentChannelConfigID;
        }
        
        // CheckValidation gets the validation rows, the service and payment amounts as doubles,
        // and the ids and currency codes. Its Status decides whether the final number check runs,
        // and its Msg is shown when Status is false.
        ValidityCheck vc = this.uc.CheckValidation(this.context, this.tse.validation, Double.parseDouble(this.s.serviceamount.replace(",","")), Double.parseDouble(this.s.paymentamount.replace(",","")), this.s.countryid,
                this.s.servicepaymentid, this.s.paymentconfigid, this.s.serviceconfigID, this.s.servicecurrencyCode, this.s.paymentcurrencycode);
        
        if (!vc.Status) {
            this.uc.ShowErrorDialog(vc.Msg, this.context);
        } else {
            // The final check sends the number and service code saved in s, and the same s
            // supplies the track-ID entity when that check passes.
            new FinalGetBalanceService(this.s.MobileNumber, this.s.ServiceCode).execute();
        }
    }
    
    /**
     * Shows the summary before payment: service name, track id, account or mobile number, payment
     * type and amounts. The button with id sSubmit calls Pay with the track id and then closes;
     * the one with id scancel only closes. commission, vatc and cbc are compared as text with "0"
     * to decide whether their lines appear.
     */
    private void confirmationDialogue1(final String refNo, String AccountId, final String serviceName, String pType, String payAmount, String commission, String totalAmount, String amount,String vatc,String cbc) {
        
        final Dialog dialog = new Dialog(this.context);
        // The title feature is turned off before setContentView, as Android requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.summerydialogue1);
        
        // A transparent window background lets the layout's own shape show, centred on screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        
        // set text to dialog
        String arrayAlertMessage = "";
        // The Arabic branch appends the same lines in the same order as the other branch; the
        // wording comes from resources through uc.GetString and getResources, so the language
        // shows through them.
        if (this.lang.toLowerCase().equals("ar")) {
            arrayAlertMessage += this.uc.GetString(R.string.sservice, this.context) + ": " + serviceName + "\n";
            arrayAlertMessage += this.uc.GetString(R.string.srefNo, this.context) + ": " + refNo + "\n";
            // The account line is labelled AccountID for the two service codes tested below and
            // mobile number otherwise.
            if (this.prepaid.isChecked()) {
                if (this.tse.Prepaid.ServiceCode.toLowerCase().equalsIgnoreCase("ugsmile-x")) {
                    arrayAlertMessage += this.uc.GetString(R.string.AccountID, this.context) + ": " + AccountId + "\n";
                } else {
                    arrayAlertMessage += this.uc.GetString(R.string.smob, this.context) + ": " + AccountId + "\n";
                }
            }
            if (this.postpaid.isChecked()) {
                if (this.tse.Postpaid.ServiceCode.toLowerCase().equalsIgnoreCase("ugsmile-p")) {
                    arrayAlertMessage += this.uc.GetString(R.string.AccountID, this.context) + ": " + AccountId + "\n";
                } else {
                    arrayAlertMessage += this.uc.GetString(R.string.smob, this.context) + ": " + AccountId + "\n";
                }
            }
            arrayAlertMessage += this.uc.GetString(R.string.spayment_type, this.context) + ": " + pType + "\n";
            // For the two service codes tested here, the summary shows only the payment amount;
            // other services show the service amount, the fee lines that are not "0", and the
            // total.
            if (!this.s.ServiceCode.equalsIgnoreCase("bh-zain-x") && !this.s.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
                arrayAlertMessage += this.uc.GetString(R.string.ServiceAmount, this.context) + ": " + amount + "\n";
            }
            if (this.s.ServiceCode.equalsIgnoreCase("bh-zain-x") || this.s.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
                arrayAlertMessage += this.uc.GetString(R.string.PaymentAmount, this.context) + ": " + payAmount + "\n";
            }
            if (!this.s.ServiceCode.equalsIgnoreCase("bh-zain-x") && !this.s.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
                // A fee line is left out when its string equals "0". Other values are shown with
                // pc appended, except the commission line outside NG, whose text comes from
                // uc.getComString.
                if (!commission.equalsIgnoreCase("0")) {
                    if (this.cc.equalsIgnoreCase("NG")) {
                        arrayAlertMessage += getResources().getString(R.string.commissionNG) + ": " + commission + " " + this.pc + "\n";
                    } else {
                        arrayAlertMessage += this.uc.getComString(commission, this.pc, this.lang, this.context) + "\n";
                    }
                }
                
                if (!vatc.equalsIgnoreCase("0")) {
                  arrayAlertMessage += getResources().getString(R.string.vat) + ": " + vatc + " " + this.pc + "\n";  
                }
                if(!cbc.equalsIgnoreCase("0"))
                {
                  arrayAlertMessage += getResources().getString(R.string.cashback) + ": " + cbc + " " + this.pc + "\n";
                }
                arrayAlertMessage += this.uc.GetString(R.string.stot, this.context) + ": " + totalAmount + "\n";
            }
        } else {
            arrayAlertMessage += this.uc.GetString(R.string.sservice, this.context) + ": " + serviceName + "\n";
            arrayAlertMessage += this.uc.GetString(R.string.srefNo, this.context) + ": " + refNo + "\n";
            if (this.prepaid.isChecked()) {
                if (this.tse.Prepaid.ServiceCode.toLowerCase().equalsIgnoreCase("ugsmile-x")) {
                    arrayAlertMessage += this.uc.GetString(R.string.AccountID, this.context) + ": " + AccountId + "\n";
                } else {
                    arrayAlertMessage += this.uc.GetString(R.string.smob, this.context) + ": " + AccountId + "\n";
                }
            }
            if (this.postpaid.isChecked()) {
                if (this.tse.Postpaid.ServiceCode.toLowerCase().equalsIgnoreCase("ugsmile-p")) {
                    arrayAlertMessage += this.uc.GetString(R.string.AccountID, this.context) + ": " + AccountId + "\n";
                } else {
                    arrayAlertMessage += this.uc.GetString(R.string.smob, this.context) + ": " + AccountId + "\n";
                }
            }
            arrayAlertMessage += this.uc.GetString(R.string.spayment_type, this.context) + ": " + pType + "\n";
            if (!this.s.ServiceCode.equalsIgnoreCase("bh-zain-x") && !this.s.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
                arrayAlertMessage += this.uc.GetString(R.string.ServiceAmount, this.context) + ": " + amount + "\n";
            }
            if (this.s.ServiceCode.equalsIgnoreCase("bh-zain-x") || this.s.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
                arrayAlertMessage += this.uc.GetString(R.string.PaymentAmount, this.context) + ": " + payAmount + "\n";
            }
            if (!this.s.ServiceCode.equalsIgnoreCase("bh-zain-x") && !this.s.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
                if (!commission.equalsIgnoreCase("0")) {
                    if (this.cc.equalsIgnoreCase("NG")) {
                        arrayAlertMessage += getResources().getString(R.string.commissionNG) + ": " + commission + " " + this.pc + "\n";
                    } else {
                        arrayAlertMessage += this.uc.getComString(commission, this.pc, this.lang, this.context) + "\n";
                    }
                }
                
                if (!vatc.equalsIgnoreCase("0")) {
                  arrayAlertMessage += getResources().getString(R.string.vat) + ": " + vatc + " " + this.pc + "\n";  
                }
                
                if(!cbc.equalsIgnoreCase("0"))
                {
                  arrayAlertMessage += getResources().getString(R.string.cashback) + ": " + cbc + " " + this.pc + "\n";
                }
                arrayAlertMessage += this.uc.GetString(R.string.stot, this.context) + ": " + totalAmount + "\n";
            }
        }
        
        // The whole summary is one text block with one line per item.
        TextView summery = (TextView) dialog.findViewById(R.id.text);
        summery.setText(arrayAlertMessage);
        
        Button ok = (Button) dialog.findViewById(R.id.scancel);
        ok.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        
        // Submit runs Pay before the dialog closes; Pay saves the number and starts the next
        // screen.
        Button cancel = (Button) dialog.findViewById(R.id.sSubmit);
        cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                Pay(refNo);
                dialog.cancel();
            }
        });
        
        dialog.show();
    }
    
    /**
     * Each login launched from this screen uses request code 1. A RESULT_OK return refetches the
     * service details, so wallet channels and their labels match the new login; other results are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            new GetServiceForPaymentChannel().execute();
        }
    }
    
    /**
     * Repeats GetService's request after a login and passes the body to data(), which refreshes
     * the channel lists of the existing tse instead of building a new one.
     */
    public class GetServiceForPaymentChannel extends AsyncTask<String, Integer, String> {
        
        @Override
        protected void onPreExecute() {
            TelecomActivity.this.loadingDialog = TelecomActivity.this.uc.showDialog(TelecomActivity.this.context);
            
        }
        
        @Override
        protected String doInBackground(String... params) {
            String parameter = "{'countryCode':'" + TelecomActivity.this.securePreferences.getString(Constant.CCountryTwoLetterCode) + "','companyID':" + TelecomActivity.this.telecom.companyID + ","
                    + "'UserIdentifier': " + TelecomActivity.this.securePreferences.getString(Constant.UserID) + "," + "'categoryID': " + TelecomActivity.this.telecom.ServiceCategoryID + "," + "'ServiceCode':'"
                    + TelecomActivity.this.telecom.ServiceCode + "'}";
            String para = "Getservicedetails1";
            String Response = TelecomActivity.this.uc.getServicesOM(para, parameter, TelecomActivity.this.context);
            return Response;
        }
        
        @Override
        protected void onPostExecute(String result) {
            GlobalState gs = TelecomActivity.this.gs;
            if (GlobalState.LOG)
                Log.i("RESPONSESSSSS", result);
            TelecomActivity.this.uc.hideDialog(TelecomActivity.this.loadingDialog);
            // Same OK:::body handling as GetService.
            if (result.startsWith("OK")) {
                String response = result.split(":::")[1];
                TelecomActivity.this.data(response);
                
            } else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, TelecomActivity.this.context);
                return;
            }
            
        }
    }
    
    /**
     * Rebuilds the payment-channel lists of the existing tse from a fresh response and refreshes
     * the balance labels. The prepaid denominations and ads are replaced. The selected
     * channel and denomination are left as they were.
     */
    void data(String data) {
        try {
            JSONObject jobj = new JSONObject(data);
            JSONObject objget = jobj.getJSONObject("StatusInfo");
            String status = objget.getString("Status");
            if (status.equals("1")) {
                // As in setServiceData, an absent TelecomServiceDetails ends with the
                // ServiceDisable dialog.
                if (jobj.isNull("TelecomServiceDetails")) {
                    ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, this.context);
                    return;
                } else {
                    JSONObject get_jobj = jobj.getJSONObject("TelecomServiceDetails");
                    
                    if (!get_jobj.isNull("ServicePrepaid")) {
                        JSONObject sp = get_jobj.getJSONObject("ServicePrepaid");
                        // Denominations and ads are cleared as soon as ServicePrepaid exists and
                        // are refilled from the required arrays below. The channel list is cleared
                        // only when PaymentChannels is present, so a response without it keeps the
                        // old channels.
                        this.tse.Prepaid.Denominations.clear();
                        this.tse.Prepaid.Ads.clear();
                        if (!sp.isNull("PaymentChannels")) {
                            JSONArray pc = sp.getJSONArray("PaymentChannels");
                            this.tse.Prepaid.PaymentChannel.clear();
                            for (int i = 0; i < pc.length(); i++) {
                                PaymentChannelService pcs = new PaymentChannelService();
                                JSONObject pcj = pc.getJSONObject(i);
                                pcs.PaymentChannelID = pcj.getString("PaymentChannelID");
                                pcs.PaymentChannelConfigID = pcj.getString("PaymentChannelConfigID");
                                pcs.ServicePaymentID = pcj.getString("ServicePaymentID");
                                pcs.PaymentChannelName = pcj.getString("PaymentChannelName");
                                pcs.PaymentChannelNameAR = pcj.getString("PaymentChannelNameAR");
                                pcs.PaymentChannelLink = pcj.getString("PaymentChannelLink");
                                pcs.PaymentChannelCode = pcj.getString("PaymentChannelCode");
                                pcs.PaymentChannelCurrency = pcj.getString("PaymentChannelCurrency");
                                pcs.PaymentChannelTwoCurrencyCode = pcj.getString("PaymentChannelTwoCurrencyCode");
                                pcs.PaymentChannelThreeCurrencyCode = pcj.getString("PaymentChannelThreeCurrencyCode");
                                pcs.PaymentChannelConversionRate = pcj.getString("PaymentChannelConversionRate");
                                pcs.PaymentTypeID = pcj.getString("PaymentTypeID");
                                pcs.PaymentType = pcj.getString("PaymentType");
                                pcs.WalletBalance = pcj.getString("WalletBalance");
                                
                                if (!pcj.isNull("Images")) {
                                    JSONObject images = pcj.getJSONObject("Images");
                                    pcs.Image = images.getString("ImageURL1");
                                }
                                
                                if (!pcj.isNull("PaymentChannelsCommission")) {
                                    JSONArray pcc = pcj.getJSONArray("PaymentChannelsCommission");
                                    
                                    for (int j = 0; j < pcc.length(); j++) {
                                        CommissionEntity ce = new CommissionEntity();
                                        JSONObject pccj = pcc.getJSONObject(j);
                                        
                                        ce.PaymentChannelCommission = pccj.getString("PaymentChannelCommission");
                                        ce.PaymentChannelCommissionType = pccj.getString("PaymentChannelCommissionType");
                                        ce.PaymentChannelTreshold = pccj.getString("PaymentChannelTreshold");
                                        ce.PaymentChannelTresholdType = pccj.getString("PaymentChannelTresholdType");
                                        
                                        pcs.PaymentChannelsCommission.add(ce);
                                    }
                                }
                                
                                if (!pcj.isNull("PaymentChannelsVATCommission")) {
                                    JSONArray pcc = pcj.getJSONArray("PaymentChannelsVATCommission");
                                    
                                    for (int j = 0; j < pcc.length(); j++) {
                                        CommissionEntity ce = new CommissionEntity();
                                        JSONObject pccj = pcc.getJSONObject(j);
                                        
                                        ce.PaymentChannelCommission = pccj.getString("PaymentChannelCommission");
                                        ce.PaymentChannelCommissionType = pccj.getString("PaymentChannelCommissionType");
                                        ce.PaymentChannelTreshold = pccj.getString("PaymentChannelTreshold");
                                        ce.PaymentChannelTresholdType = pccj.getString("PaymentChannelTresholdType");
                                        
                                        pcs.VatCommission.add(ce);
                                    }
                                }
                                
                                if (!pcj.isNull("paymentChannelsCashBack")) {
                                    JSONArray pcc = pcj.getJSONArray("paymentChannelsCashBack");
                                    
                                    for (int j = 0; j < pcc.length(); j++) {
                                        CommissionEntity ce = new CommissionEntity();
                                        JSONObject pccj = pcc.getJSONObject(j);
                                        
                                        ce.PaymentChannelCommission = pccj.getString("PaymentChannelCommission");
                                        ce.PaymentChannelCommissionType = pccj.getString("PaymentChannelCommissionType");
                                        ce.PaymentChannelTreshold = pccj.getString("PaymentChannelTreshold");
                                        ce.PaymentChannelTresholdType = pccj.getString("PaymentChannelTresholdType");
                                        ce.IncludeCommission = pccj.getString("IncludeCommission");
                                        ce.IncludeVAT = pccj.getString("IncludeVAT");
                                        
                                        pcs.CashBack.add(ce);
                                    }
                                }
                                
                                if (!pcj.isNull("PaymentChannelTunnels")) {
                                    JSONArray pct = pcj.getJSONArray("PaymentChannelTunnels");
                                    for (int j = 0; j < pct.length(); j++) {
                                        TunnelEntity tun = new TunnelEntity();
                                        JSONObject pctj = pct.getJSONObject(j);
                                        
                                        tun.PaymentChannelTunnelCode = pctj.getString("PaymentChannelTunnelCode");
                                        tun.PaymentChannelAmountType = pctj.getString("PaymentChannelAmountType");
                                        tun.PaymentChannelTreshold = pctj.getString("PaymentChannelTreshold");
                                        tun.PaymentChannelTresholdType = pctj.getString("PaymentChannelTresholdType");
                                        tun.PaymentChannelTunnelID = pctj.getString("PaymentChannelTunnelID");
                                        pcs.PaymentChannelsTunnels.add(tun);
                                    }
                                }
                                
                                if (!pcj.isNull("ContainerPaymentChannels")) {
                                  JSONArray pccp = pcj.getJSONArray("ContainerPaymentChannels");
                                  for (int j = 0; j < pccp.length(); j++) {
                                      PaymentChannelService subpcs = new PaymentChannelService();
                                      JSONObject subpcj = pccp.getJSONObject(j);
                                      
                                      subpcs.PaymentChannelID = subpcj.getString("PaymentChannelID");
                                      subpcs.PaymentChannelConfigID = subpcj.getString("PaymentChannelConfigID");
                                      subpcs.ServicePaymentID = subpcj.getString("ServicePaymentID");
                                      subpcs.PaymentChannelName = subpcj.getString("PaymentChannelName");
                                      subpcs.PaymentChannelNameAR = subpcj.getString("PaymentChannelNameAR");
                                      subpcs.PaymentChannelLink = subpcj.getString("PaymentChannelLink");
                                      subpcs.PaymentChannelCode = subpcj.getString("PaymentChannelCode");
                                      subpcs.PaymentChannelCurrency = subpcj.getString("PaymentChannelCurrency");
                                      subpcs.PaymentChannelTwoCurrencyCode = subpcj.getString("PaymentChannelTwoCurrencyCode");
                                      subpcs.PaymentChannelThreeCurrencyCode = subpcj.getString("PaymentChannelThreeCurrencyCode");
                                      subpcs.PaymentChannelConversionRate = subpcj.getString("PaymentChannelConversionRate");
                                      subpcs.PaymentTypeID = subpcj.getString("PaymentTypeID");
                                      subpcs.PaymentType = subpcj.getString("PaymentType");
                                      subpcs.WalletBalance = subpcj.getString("WalletBalance");
                                      
                                      JSONObject images = subpcj.getJSONObject("Images");
                                      subpcs.Image = images.getString("ImageURL1");
                                      
                                      if (!subpcj.isNull("PaymentChannelsCommission")) {
                                          JSONArray subpcc = subpcj.getJSONArray("PaymentChannelsCommission");
                                          
                                          for (int k = 0; k < subpcc.length(); k++) {
                                              CommissionEntity ce = new CommissionEntity();
                                              JSONObject subpccj = subpcc.getJSONObject(k);
                                              
                                              ce.PaymentChannelCommission = subpccj.getString("PaymentChannelCommission");
                                              ce.PaymentChannelCommissionType = subpccj.getString("PaymentChannelCommissionType");
                                              ce.PaymentChannelTreshold = subpccj.getString("PaymentChannelTreshold");
                                              ce.PaymentChannelTresholdType = subpccj.getString("PaymentChannelTresholdType");
                                              
                                              subpcs.PaymentChannelsCommission.add(ce);
                                          }
                                      }
                                      
                                      if (!subpcj.isNull("PaymentChannelsVATCommission")) {
                                          JSONArray subpcc = subpcj.getJSONArray("PaymentChannelsVATCommission");
                                          
                                          for (int k = 0; k < subpcc.length(); k++) {
                                              CommissionEntity ce = new CommissionEntity();
                                              JSONObject subpccj = subpcc.getJSONObject(k);
                                              
                                              ce.PaymentChannelCommission = subpccj.getString("PaymentChannelCommission");
                                              ce.PaymentChannelCommissionType = subpccj.getString("PaymentChannelCommissionType");
                                              ce.PaymentChannelTreshold = subpccj.getString("PaymentChannelTreshold");
                                              ce.PaymentChannelTresholdType = subpccj.getString("PaymentChannelTresholdType");
                                              
                                              subpcs.VatCommission.add(ce);
                                          }
                                      }
                                      
                                      if (!subpcj.isNull("paymentChannelsCashBack")) {
                                          JSONArray subpcc = subpcj.getJSONArray("paymentChannelsCashBack");
                                          
                                          for (int k = 0; k < subpcc.length(); k++) {
                                              CommissionEntity ce = new CommissionEntity();
                                              JSONObject subpccj = subpcc.getJSONObject(k);
                                              
                                              ce.PaymentChannelCommission = subpccj.getString("PaymentChannelCommission");
                                              ce.PaymentChannelCommissionType = subpccj.getString("PaymentChannelCommissionType");
                                              ce.PaymentChannelTreshold = subpccj.getString("PaymentChannelTreshold");
                                              ce.PaymentChannelTresholdType = subpccj.getString("PaymentChannelTresholdType");
                                              
                                              ce.IncludeCommission = subpccj.getString("IncludeCommission");
                                              ce.IncludeVAT = subpccj.getString("IncludeVAT");
                                              
                                              subpcs.CashBack.add(ce);
                                          }
                                      }
                                      
                                      if (!subpcj.isNull("PaymentChannelTunnels")) {
                                          JSONArray subpct = subpcj.getJSONArray("PaymentChannelTunnels");
                                          for (int k = 0; k < subpct.length(); k++) {
                                              TunnelEntity subtun = new TunnelEntity();
                                              JSONObject subpctj = subpct.getJSONObject(k);
                                              
                                              subtun.PaymentChannelTunnelCode = subpctj.getString("PaymentChannelTunnelCode");
                                              subtun.PaymentChannelAmountType = subpctj.getString("PaymentChannelAmountType");
                                              subtun.PaymentChannelTreshold = subpctj.getString("PaymentChannelTreshold");
                                              subtun.PaymentChannelTresholdType = subpctj.getString("PaymentChannelTresholdType");
                                              subtun.PaymentChannelTunnelID = subpctj.getString("PaymentChannelTunnelID");
                                              subpcs.PaymentChannelsTunnels.add(subtun);
                                          }
                                      }
                                      
                                      pcs.ContainerPaymentChannels.add(subpcs);     
                                  }
                                }
                                
                                this.tse.Prepaid.PaymentChannel.add(pcs);
                            }
                        }
                        
                        // Denominations are refilled with the same comma stripping and formatting
                        // as the first parse, and selectedDenomination now indexes into the new
                        // list.
                        JSONArray dn = sp.getJSONArray("PrepaidDenomincations");
                        for (int i = 0; i < dn.length(); i++) {
                            DenominationsService ds = new DenominationsService();
                            
                            JSONObject dnj = dn.getJSONObject(i);
                            ds.DenominationID = dnj.getString("DenominationID");
                            
                            ds.DenominationAmount = this.uc.FormatNumber(Double.parseDouble(dnj.getString("DenominationAmount").replace(",","")));
                            ds.Currency = dnj.getString("Currency");
                            this.tse.Prepaid.Denominations.add(ds);
                        }
                        
                        JSONArray array_ads = sp.getJSONArray("Ads");
                        for (int i = 0; i < array_ads.length(); i++) {
                            AdsDetails ad = new AdsDetails();
                            JSONObject obj_ad = array_ads.getJSONObject(i);
                            
                            ad.ServiceConfigID = obj_ad.getString("ServiceConfigID");
                            ad.AdID = obj_ad.getString("AdID");
                            ad.AdConfigurationID = obj_ad.getString("AdConfigurationID");
                            ad.AdImage1 = obj_ad.getString("AdImage1");
                            ad.AdImage2 = obj_ad.getString("AdImage2");
                            ad.AdWebURL = obj_ad.getString("AdWebURL");
                            ad.AdiOSURL = obj_ad.getString("AdiOSURL");
                            ad.AdAndroidURL = obj_ad.getString("AdAndroidURL");
                            ad.AdAPPURL1 = obj_ad.getString("AdAPPURL1");
                            ad.AdAPPURL2 = obj_ad.getString("AdAPPURL2");
                            
                            this.tse.Prepaid.Ads.add(ad);
                        }
                    }
                    
                    if (!get_jobj.isNull("ServicePostpaid")) {
                        JSONObject sp = get_jobj.getJSONObject("ServicePostpaid");
                        // Postpaid channels are replaced only when present; postpaid ads and the
                        // service's own fields are left as they were.
                        if (!sp.isNull("PaymentChannels")) {
                            JSONArray pc = sp.getJSONArray("PaymentChannels");
                            this.tse.Postpaid.PaymentChannel.clear();
                            for (int i = 0; i < pc.length(); i++) {
                                PaymentChannelService pcs = new PaymentChannelService();
                                JSONObject pcj = pc.getJSONObject(i);
                                pcs.PaymentChannelID = pcj.getString("PaymentChannelID");
                                pcs.PaymentChannelConfigID = pcj.getString("PaymentChannelConfigID");
                                pcs.ServicePaymentID = pcj.getString("ServicePaymentID");
                                pcs.PaymentChannelName = pcj.getString("PaymentChannelName");
                                pcs.PaymentChannelNameAR = pcj.getString("PaymentChannelNameAR");
                                pcs.PaymentChannelLink = pcj.getString("PaymentChannelLink");
                                pcs.PaymentChannelCode = pcj.getString("PaymentChannelCode");
                                pcs.PaymentChannelCurrency = pcj.getString("PaymentChannelCurrency");
                                pcs.PaymentChannelTwoCurrencyCode = pcj.getString("PaymentChannelTwoCurrencyCode");
                                pcs.PaymentChannelThreeCurrencyCode = pcj.getString("PaymentChannelThreeCurrencyCode");
                                pcs.PaymentChannelConversionRate = pcj.getString("PaymentChannelConversionRate");
                                pcs.PaymentTypeID = pcj.getString("PaymentTypeID");
                                pcs.PaymentType = pcj.getString("PaymentType");
                                pcs.WalletBalance = pcj.getString("WalletBalance");
                                
                                if (!pcj.isNull("Images")) {
                                    JSONObject images = pcj.getJSONObject("Images");
                                    pcs.Image = images.getString("ImageURL1");
                                }
                                
                                if (!pcj.isNull("PaymentChannelsCommission")) {
                                    JSONArray pcc = pcj.getJSONArray("PaymentChannelsCommission");
                                    for (int j = 0; j < pcc.length(); j++) {
                                        CommissionEntity ce = new CommissionEntity();
                                        JSONObject pccj = pcc.getJSONObject(j);
                                        
                                        ce.PaymentChannelCommission = pccj.getString("PaymentChannelCommission");
                                        ce.PaymentChannelCommissionType = pccj.getString("PaymentChannelCommissionType");
                                        ce.PaymentChannelTreshold = pccj.getString("PaymentChannelTreshold");
                                        ce.PaymentChannelTresholdType = pccj.getString("PaymentChannelTresholdType");
                                        
                                        pcs.PaymentChannelsCommission.add(ce);
                                    }
                                }
                                
                                if (!pcj.isNull("PaymentChannelsVATCommission")) {
                                    JSONArray pcc = pcj.getJSONArray("PaymentChannelsVATCommission");
                                    for (int j = 0; j < pcc.length(); j++) {
                                        CommissionEntity ce = new CommissionEntity();
                                        JSONObject pccj = pcc.getJSONObject(j);
                                        
                                        ce.PaymentChannelCommission = pccj.getString("PaymentChannelCommission");
                                        ce.PaymentChannelCommissionType = pccj.getString("PaymentChannelCommissionType");
                                        ce.PaymentChannelTreshold = pccj.getString("PaymentChannelTreshold");
                                        ce.PaymentChannelTresholdType = pccj.getString("PaymentChannelTresholdType");
                                        
                                        pcs.VatCommission.add(ce);
                                    }
                                }
                                
                                if (!pcj.isNull("PaymentChannelTunnels")) {
                                    JSONArray pct = pcj.getJSONArray("PaymentChannelTunnels");
                                    for (int j = 0; j < pct.length(); j++) {
                                        TunnelEntity tun = new TunnelEntity();
                                        JSONObject pctj = pct.getJSONObject(j);
                                        
                                        tun.PaymentChannelTunnelCode = pctj.getString("PaymentChannelTunnelCode");
                                        tun.PaymentChannelAmountType = pctj.getString("PaymentChannelAmountType");
                                        tun.PaymentChannelTreshold = pctj.getString("PaymentChannelTreshold");
                                        tun.PaymentChannelTresholdType = pctj.getString("PaymentChannelTresholdType");
                                        tun.PaymentChannelTunnelID = pctj.getString("PaymentChannelTunnelID");
                                        pcs.PaymentChannelsTunnels.add(tun);
                                    }
                                }
                                
                                if (!pcj.isNull("ContainerPaymentChannels")) {
                                  JSONArray pccp = pcj.getJSONArray("ContainerPaymentChannels");
                                  for (int j = 0; j < pccp.length(); j++) {
                                      PaymentChannelService subpcs = new PaymentChannelService();
                                      JSONObject subpcj = pccp.getJSONObject(j);
                                      
                                      subpcs.PaymentChannelID = subpcj.getString("PaymentChannelID");
                                      subpcs.PaymentChannelConfigID = subpcj.getString("PaymentChannelConfigID");
                                      subpcs.ServicePaymentID = subpcj.getString("ServicePaymentID");
                                      subpcs.PaymentChannelName = subpcj.getString("PaymentChannelName");
                                      subpcs.PaymentChannelNameAR = subpcj.getString("PaymentChannelNameAR");
                                      subpcs.PaymentChannelLink = subpcj.getString("PaymentChannelLink");
                                      subpcs.PaymentChannelCode = subpcj.getString("PaymentChannelCode");
                                      subpcs.PaymentChannelCurrency = subpcj.getString("PaymentChannelCurrency");
                                      subpcs.PaymentChannelTwoCurrencyCode = subpcj.getString("PaymentChannelTwoCurrencyCode");
                                      subpcs.PaymentChannelThreeCurrencyCode = subpcj.getString("PaymentChannelThreeCurrencyCode");
                                      subpcs.PaymentChannelConversionRate = subpcj.getString("PaymentChannelConversionRate");
                                      subpcs.PaymentTypeID = subpcj.getString("PaymentTypeID");
                                      subpcs.PaymentType = subpcj.getString("PaymentType");
                                      subpcs.WalletBalance = subpcj.getString("WalletBalance");
                                      
                                      JSONObject images = subpcj.getJSONObject("Images");
                                      subpcs.Image = images.getString("ImageURL1");
                                      
                                      if (!subpcj.isNull("PaymentChannelsCommission")) {
                                          JSONArray subpcc = subpcj.getJSONArray("PaymentChannelsCommission");
                                          
                                          for (int k = 0; k < subpcc.length(); k++) {
                                              CommissionEntity ce = new CommissionEntity();
                                              JSONObject subpccj = subpcc.getJSONObject(k);
                                              
                                              ce.PaymentChannelCommission = subpccj.getString("PaymentChannelCommission");
                                              ce.PaymentChannelCommissionType = subpccj.getString("PaymentChannelCommissionType");
                                              ce.PaymentChannelTreshold = subpccj.getString("PaymentChannelTreshold");
                                              ce.PaymentChannelTresholdType = subpccj.getString("PaymentChannelTresholdType");
                                              
                                              subpcs.PaymentChannelsCommission.add(ce);
                                          }
                                      }
                                      
                                      if (!subpcj.isNull("PaymentChannelsVATCommission")) {
                                          JSONArray subpcc = subpcj.getJSONArray("PaymentChannelsVATCommission");
                                          
                                          for (int k = 0; k < subpcc.length(); k++) {
                                              CommissionEntity ce = new CommissionEntity();
                                              JSONObject subpccj = subpcc.getJSONObject(k);
                                              
                                              ce.PaymentChannelCommission = subpccj.getString("PaymentChannelCommission");
                                              ce.PaymentChannelCommissionType = subpccj.getString("PaymentChannelCommissionType");
                                              ce.PaymentChannelTreshold = subpccj.getString("PaymentChannelTreshold");
                                              ce.PaymentChannelTresholdType = subpccj.getString("PaymentChannelTresholdType");
                                              
                                              subpcs.VatCommission.add(ce);
                                          }
                                      }
                                      
                                      if (!subpcj.isNull("paymentChannelsCashBack")) {
                                          JSONArray subpcc = subpcj.getJSONArray("paymentChannelsCashBack");
                                          
                                          for (int k = 0; k < subpcc.length(); k++) {
                                              CommissionEntity ce = new CommissionEntity();
                                              JSONObject subpccj = subpcc.getJSONObject(k);
                                              
                                              ce.PaymentChannelCommission = subpccj.getString("PaymentChannelCommission");
                                              ce.PaymentChannelCommissionType = subpccj.getString("PaymentChannelCommissionType");
                                              ce.PaymentChannelTreshold = subpccj.getString("PaymentChannelTreshold");
                                              ce.PaymentChannelTresholdType = subpccj.getString("PaymentChannelTresholdType");
                                              
                                              ce.IncludeCommission = subpccj.getString("IncludeCommission");
                                              ce.IncludeVAT = subpccj.getString("IncludeVAT");
                                              
                                              subpcs.CashBack.add(ce);
                                          }
                                      }
                                      
                                      if (!subpcj.isNull("PaymentChannelTunnels")) {
                                          JSONArray subpct = subpcj.getJSONArray("PaymentChannelTunnels");
                                          for (int k = 0; k < subpct.length(); k++) {
                                              TunnelEntity subtun = new TunnelEntity();
                                              JSONObject subpctj = subpct.getJSONObject(k);
                                              
                                              subtun.PaymentChannelTunnelCode = subpctj.getString("PaymentChannelTunnelCode");
                                              subtun.PaymentChannelAmountType = subpctj.getString("PaymentChannelAmountType");
                                              subtun.PaymentChannelTreshold = subpctj.getString("PaymentChannelTreshold");
                                              subtun.PaymentChannelTresholdType = subpctj.getString("PaymentChannelTresholdType");
                                              subtun.PaymentChannelTunnelID = subpctj.getString("PaymentChannelTunnelID");
                                              subpcs.PaymentChannelsTunnels.add(subtun);
                                          }
                                      }
                                      
                                      pcs.ContainerPaymentChannels.add(subpcs);     
                                  }
                                }
                                
                                this.tse.Postpaid.PaymentChannel.add(pcs);
                            }
                        }
                    }
                }
                
                // New channel objects have no Balance label until setPayentChannels sets them, so
                // it runs after both lists are rebuilt.
                setPayentChannels();
                
            } else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, this.context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, this.context);
            GlobalState gs = this.gs;
            if (GlobalState.LOG)
                Log.i("ERROR", e.toString());
        }
    }
    
    /**
     * Sets the Balance label of each top-level channel from the stored wallet. The channel whose
     * code equals WCODE shows WBALANCE and WCURRENCY; other -W channels show addAccount when
     * Active is "true" and notLogged when it is not; other channels get an empty label. Container
     * children are not labelled here. The channel dialog compares Balance with the addAccount
     * string to block a selection.
     */
    void setPayentChannels() {
        try {
            String code = this.securePreferences.getString(Constant.WCODE);
            String balance = this.securePreferences.getString(Constant.WBALANCE);
            String currency = this.securePreferences.getString(Constant.WCURRENCY);
            String active = this.securePreferences.getString(Constant.Active);
            
            for (int i = 0; i < this.tse.Postpaid.PaymentChannel.size(); i++) {
                PaymentChannelService pcs = this.tse.Postpaid.PaymentChannel.get(i);
                // The exact code match is tested first, so the stored wallet channel shows its
                // balance even when its code also ends in -W. For WBALANCE 25.00 and WCURRENCY
                // XYZ, the label is "25.00 XYZ".
                if (pcs.PaymentChannelCode.equals(code)) {
                    this.tse.Postpaid.PaymentChannel.get(i).Balance = balance + " " + currency;
                } else if (pcs.PaymentChannelCode.endsWith("-W") && active.equalsIgnoreCase("true")) {
                    this.tse.Postpaid.PaymentChannel.get(i).Balance = this.context.getResources().getString(R.string.addAccount);
                } else if (pcs.PaymentChannelCode.endsWith("-W")) {
                    this.tse.Postpaid.PaymentChannel.get(i).Balance = this.context.getResources().getString(R.string.notLogged);
                } else {
                    this.tse.Postpaid.PaymentChannel.get(i).Balance = "";
                }
            }
            for (int i = 0; i < this.tse.Prepaid.PaymentChannel.size(); i++) {
                PaymentChannelService pcs = this.tse.Prepaid.PaymentChannel.get(i);
                if (pcs.PaymentChannelCode.equals(code)) {
                    this.tse.Prepaid.PaymentChannel.get(i).Balance = balance + " " + currency;
                } else if (pcs.PaymentChannelCode.endsWith("-W") && active.equalsIgnoreCase("true")) {
                    this.tse.Prepaid.PaymentChannel.get(i).Balance = this.context.getResources().getString(R.string.addAccount);
                } else if (pcs.PaymentChannelCode.endsWith("-W")) {
                    this.tse.Prepaid.PaymentChannel.get(i).Balance = this.context.getResources().getString(R.string.notLogged);
                } else {
                    this.tse.Prepaid.PaymentChannel.get(i).Balance = "";
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, this.context);
        }
    }
    
    /**
     * Finishes the flow after the summary: saves the number for the next visit, attaches the track
     * id, fills the instruction text and display names in s, and opens the screen that matches the
     * channel's payment type.
     */
    private void Pay(String refNo) {
        String key;
        String pt;
        if (this.prepaid.isChecked()) {
            key = this.securePreferences.getString(Constant.CCountryTwoLetterCode) + "PRE" + this.tse.Prepaid.ServiceCode;
            // getServiceInfo picks the instruction text from tse.ServiceInfo for the chosen
            // service id and language.
            this.s.instruction = this.uc.getServiceInfo(this.tse.ServiceInfo, this.tse.Prepaid.ServiceID, this.lang);
            pt = this.tse.Prepaid.selectedPaymentChannel.PaymentType;
            // serviceName follows the device language. The prepaid branch sets serviceNameEng only
            // in the default case, while the postpaid branch sets it in all three.
            if (this.lang.equalsIgnoreCase("fr")) {
                this.s.serviceName = this.tse.Prepaid.ServiceNameFR;
            } else if (this.lang.equalsIgnoreCase("ar")) {
                this.s.serviceName = this.tse.Prepaid.ServiceNameAR;
            } else {
                this.s.serviceName = this.tse.Prepaid.ServiceName;
                this.s.serviceNameEng = this.tse.Prepaid.ServiceName;
            }
            
        } else {
            key = this.securePreferences.getString(Constant.CCountryTwoLetterCode) + "POST" + this.tse.Postpaid.ServiceCode;
            pt = this.tse.Postpaid.selectedPaymentChannel.PaymentType;
            
            this.s.instruction = this.uc.getServiceInfo(this.tse.ServiceInfo, this.tse.Postpaid.ServiceID, this.lang);
            if (this.lang.equalsIgnoreCase("fr")) {
                this.s.serviceName = this.tse.Postpaid.ServiceNameFR;
                this.s.serviceNameEng = this.tse.Postpaid.ServiceName;
            } else if (this.lang.equalsIgnoreCase("ar")) {
                this.s.serviceName = this.tse.Postpaid.ServiceNameAR;
                this.s.serviceNameEng = this.tse.Postpaid.ServiceName;
            } else {
                this.s.serviceName = this.tse.Postpaid.ServiceName;
                this.s.serviceNameEng = this.tse.Postpaid.ServiceName;
            }
        }
        
        // Saved under the same key form setData reads, so this number is prefilled on the next
        // visit.
        this.securePreferences.put(key, this.s.MobileNumber);
        // The track id from the summary travels in s to the next screen.
        this.s.TrackID = refNo;
        try {
            // For the wallet payment type compared here, an active wallet goes to
            // FingerPrintActivity when the fingerprint preference is "true" and to
            // WalletPasswordActivity otherwise, with s as the ServicePaymentDetails extra. Without
            // an active wallet, login opens for result. Other payment types open PaymentActivity
            // with s.
            if (pt.equalsIgnoreCase("ONEGLOBALWALLET")) {
                if (this.securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                    if (this.securePreferences.getString(Constant.FingureprintAuthentication).equalsIgnoreCase("true")) {
                        final Intent i = new Intent(this.context, FingerPrintActivity.class);
                        i.putExtra("ServicePaymentDetails", this.s);
                        startActivity(i);
                    } else {
                        final Intent i = new Intent(this.context, WalletPasswordActivity.class);
                        i.putExtra("ServicePaymentDetails", this.s);
                        startActivity(i);
                    }
                } else {
                    Intent i = new Intent(this.context, LoginActivity.class);
                    i.putExtra("ActivityResult", true);
                    i.putExtra("ReturnBackOnSamePage", true);
                    startActivityForResult(i, 1);
                }
            } else {
                final Intent i = new Intent(this.context, PaymentActivity.class);
                i.putExtra("ServicePaymentDetails", this.s);
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), this.context);
        }
    }
}
