/*
 * Gathers helpers for payment flows: threshold-based commission, VAT and cashback amounts, min/max
 * amount validation, translation lookups in JSON arrays, a JSON cart kept in default shared
 * preferences, dialogs, AES and HMAC helpers, and HTTPS requests. Most request methods read an
 * encrypted key from SecurePreferences and add a "secure" block hashed by getHmac, often alongside
 * a "param" identity block from getGlobalParamObject. They check the server against the single
 * certificate in raw resource base and read the reply into one string. URLs, credentials, key
 * bytes and the log flag come from the GlobalState singleton gs. Request failures inside the try
 * blocks come back as strings beginning "ERROR" instead of being thrown.
 */
package com.lordavio.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lordavio.activity.R;
import com.lordavio.model.CommissionEntity;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.ServiceInfoEntity;
import com.lordavio.model.TunnelEntity;
import com.lordavio.model.ValidationEntity;
import com.lordavio.model.ValidationType;
import com.lordavio.model.ValidityCheck;
import com.lordavio.wallet.Constant;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends Activity, so the CONNECTIVITY_SERVICE constant and the getResources call in
 * getCommissionText resolve against this class. Most other methods take a Context argument and
 * read resources and preferences through it instead. The only instance fields that methods
 * reassign are mSharedPrefs and its editor, and each cart method sets them again before using
 * them.
 */
public class UtilityClass extends Activity {

    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Reloaded from PreferenceManager.getDefaultSharedPreferences on every cart method call, so it
     * reflects the Context most recently passed in. No method depends on an earlier call having
     * set it.
     */
    SharedPreferences mSharedPrefs = null;
    /**
     * Each cart method opens a fresh editor here, even the ones that only read. Only
     * saveSharedPrefs puts a value through it and commits.
     */
    SharedPreferences.Editor mSharedPrefsEditor = null;

    DisplayImageOptions options;
    File cacheDir;
    int itemAdd;

    /**
     * Process-wide GlobalState instance. It supplies the LOG flag, the service base URLs, the app
     * credentials, the cart key TICKET, and the IV and key byte arrays used by the AES helpers. It
     * also holds the WALLETBALANCE field that CustomerWallet writes.
     */
    com.lordavio.utility.GlobalState gs = com.lordavio.utility.GlobalState.GetGlobalState();

    /**
     * Resolves resid through the supplied Context's resources rather than this Activity's, so it
     * works from any caller holding a live Context. An unknown id throws
     * Resources.NotFoundException from the platform.
     */
    public String GetString(int resid, Context cont)
    {
        return cont.getResources().getString(resid);
    }


    /**
     * Looks up keytoSearch in string, which is JSON array text of objects with sourceText,
     * langCode and translatedText fields. Returns the translatedText of the first object whose
     * sourceText and langCode both match ignoring case, or keytoSearch when nothing matches.
     * Malformed or null JSON, a non-object element, or an element missing one of the three fields
     * throws inside the try; the catch also returns keytoSearch. Argument order is JSON text first
     * and key second, the reverse of getStringOneIn.
     */
    public String getString(String string, String keytoSearch,String langcode) {
        try {
            String sourcetext=keytoSearch;
            JSONObject jObj=null;
            JSONArray array = new JSONArray(string);
            for (int j = 0; j < array.length(); j++) {
                jObj = array.getJSONObject(j);

                // EQUAL1 logs the case-sensitive equals result, while the match test ignores case.
                // So a logged false can appear next to an entry that is still accepted.
                if (gs.LOG) Log.i("EQUAL",jObj.getString("sourceText") + ":::::" + keytoSearch);
                if (gs.LOG) Log.i("EQUAL1",String.valueOf(jObj.getString("sourceText").equals(keytoSearch)));
                if (gs.LOG) Log.i("EQUAL2",String.valueOf(jObj.getString("langCode").equalsIgnoreCase(langcode)));
                // Example: given [{"sourceText":"Pay","langCode":"AR","translatedText":"X"}], key
                // "pay" with langcode "ar" passes both comparisons and returns "X". The same key
                // with langcode "en" ends the loop and returns "pay".
                if((jObj.getString("sourceText").equalsIgnoreCase(keytoSearch)) && (jObj.getString("langCode").equalsIgnoreCase(langcode))){
                    sourcetext = jObj.getString("translatedText");
                    break;
                }else{
                    // Resetting to the key on each miss means only the break path can leave a
                    // translation in sourcetext when the loop exits.
                    sourcetext=keytoSearch;
                }
            }
            return sourcetext;
        }catch (Exception e) {
            e.printStackTrace();
            if (gs.LOG) Log.i("EQUAL","ERROR::" + e.toString());
            if (gs.LOG) Log.i("EQUAL","ERROR::" + keytoSearch + ":::" + string);
            return keytoSearch;
        }
    }

    /**
     * Computes the commission for amount from pchnl.PaymentChannelsCommission. A PERCENT rule
     * contributes its value times the amount divided by 100; a FIXED rule contributes its value. A
     * rule applies only with threshold type "1" and the amount strictly below the threshold, or
     * type "2" and strictly above it; other types are skipped. An applied rule either adds to or
     * replaces the running total, so the result is not simply the sum of matching rules. The "-1"
     * sentinel, and any parse or null failure inside the try, return -1.
     */
    public  double  getCommission(PaymentChannelService pchnl,String amount)
    {
        double TA=0;

        // amount is dereferenced before the try, so a null amount throws to the caller instead of
        // returning -1.
        if(!amount.equalsIgnoreCase("-1"))
        {
            try {
                // Grouping commas are stripped so text produced by FormatNumber parses back:
                // "1,250.5" becomes 1250.5. Any other formatting, such as a currency suffix,
                // throws NumberFormatException and yields -1.
                TA = Double.parseDouble(amount.replace(",", ""));

                double commission = 0;
                double tresold1 = 0;
                double tresold2 = 0;

                // Rules are processed in list order, and the order matters. tresold1 holds the
                // threshold of the last applied below-threshold rule and tresold2 that of the last
                // applied above-threshold rule; both feed one commission total. Example with
                // amount 1000: PERCENT 2 below 5000 sets tresold1 to 5000 and commission to 20.
                // FIXED 1 below 5000 shares that threshold, so commission becomes 21. FIXED 3
                // above 500 differs from tresold2 (0), so tresold2 becomes 500 and commission is
                // replaced by 3, the returned value.
                for (int i = 0; i < pchnl.PaymentChannelsCommission.size(); i++) {
                    CommissionEntity comm = pchnl.PaymentChannelsCommission.get(i);

                    if (comm.PaymentChannelCommissionType.equals("PERCENT")) {

                        // The threshold is parsed before the threshold type is checked. A PERCENT
                        // or FIXED rule with an unparsable threshold therefore aborts the whole
                        // calculation through the catch, even when its type is neither "1" nor
                        // "2".
                        double tre = Double.parseDouble(comm.PaymentChannelTreshold.replace(",", ""));

                        if (comm.PaymentChannelTresholdType.equals("1")) {

                            if (TA < tre) {
                                // Values are whole-number percentages: a commission of "2.5" on an
                                // amount of 1000 gives 2.5 * 1000 / 100 = 25.
                                double cm = (Double.parseDouble(comm.PaymentChannelCommission.replace(",", "")) * TA) / 100;
                                // A rule with the same threshold as the previously applied rule on
                                // the same side stacks onto the total; a new threshold starts the
                                // total over. tresold1 starts at 0, so a first rule with threshold
                                // 0 adds to 0, which gives the same result as replacing.
                                if (tre == tresold1) {
                                    commission += cm;
                                } else {
                                    tresold1 = tre;
                                    commission = cm;
                                }

                            }
                        } else if (comm.PaymentChannelTresholdType.equals("2")) {
                            // Type "2" mirrors type "1" with strictly greater than. An amount
                            // exactly equal to a threshold is therefore matched by neither type.
                            if (TA > tre) {
                                double cm = (Double.parseDouble(comm.PaymentChannelCommission.replace(",", "")) * TA) / 100;
                                if (tre == tresold2) {
                                    commission += cm;
                                } else {
                                    tresold2 = tre;
                                    commission = cm;
                                }
                            }
                        }
                    } else if (comm.PaymentChannelCommissionType.equals("FIXED")) {
                        double tre = Double.parseDouble(comm.PaymentChannelTreshold.replace(",", ""));
                        if (comm.PaymentChannelTresholdType.equals("1")) {
                            if (TA < tre) {
                                double cm = Double.parseDouble(comm.PaymentChannelCommission.replace(",", ""));
                                if (tre == tresold1) {
                                    commission += cm;
                                } else {
                                    tresold1 = tre;
                                    commission = cm;
                                }
                            }
                        } else if (comm.PaymentChannelTresholdType.equals("2")) {
                            if (TA > tre) {
                                double cm = Double.parseDouble(comm.PaymentChannelCommission.replace(",", ""));
                                if (tre == tresold2) {
                                    commission += cm;
                                } else {
                                    tresold2 = tre;
                                    commission = cm;
                                }
                            }
                        }
                    }
                }
                // When no rule matches, or the list is empty, the result is 0. That keeps "no
                // charge" apart from the -1 failure value.
                return commission;
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }else {
            return -1;
        }

        // Reached only after the catch has logged an exception from parsing or from a null field.
        return -1;
    }

    /**
     * Applies exactly the rule walk of getCommission, but to pchnl.VatCommission. It returns -1
     * for the "-1" sentinel or on failure, and 0 when nothing matches. The two bodies are separate
     * copies, so any change to the threshold or stacking rules must be made in both for commission
     * and VAT to stay consistent.
     */
    public  double  getVatCommission(PaymentChannelService pchnl,String amount)
    {
        double TA=0;

        if(!amount.equalsIgnoreCase("-1"))
        {
            try {
                TA = Double.parseDouble(amount.replace(",", ""));

                double commission = 0;
                double tresold1 = 0;
                double tresold2 = 0;

                for (int i = 0; i < pchnl.VatCommission.size(); i++) {
                    CommissionEntity comm = pchnl.VatCommission.get(i);

                    if (comm.PaymentChannelCommissionType.equals("PERCENT")) {

                        double tre = Double.parseDouble(comm.PaymentChannelTreshold.replace(",", ""));

                        if (comm.PaymentChannelTresholdType.equals("1")) {

                            if (TA < tre) {
                                double cm = (Double.parseDouble(comm.PaymentChannelCommission.replace(",", "")) * TA) / 100;
                                if (tre == tresold1) {
                                    commission += cm;
                                } else {
                                    tresold1 = tre;
                                    commission = cm;
                                }

                            }
                        } else if (comm.PaymentChannelTresholdType.equals("2")) {
                            if (TA > tre) {
                                double cm = (Double.parseDouble(comm.PaymentChannelCommission.replace(",", "")) * TA) / 100;
                                if (tre == tresold2) {
                                    commission += cm;
                                } else {
                                    tresold2 = tre;
                                    commission = cm;
                                }
                            }
                        }
                    } else if (comm.PaymentChannelCommissionType.equals("FIXED")) {
                        double tre = Double.parseDouble(comm.PaymentChannelTreshold.replace(",", ""));
                        if (comm.PaymentChannelTresholdType.equals("1")) {
                            if (TA < tre) {
                                double cm = Double.parseDouble(comm.PaymentChannelCommission.replace(",", ""));
                                if (tre == tresold1) {
                                    commission += cm;
                                } else {
                                    tresold1 = tre;
                                    commission = cm;
                                }
                            }
                        } else if (comm.PaymentChannelTresholdType.equals("2")) {
                            if (TA > tre) {
                                double cm = Double.parseDouble(comm.PaymentChannelCommission.replace(",", ""));
                                if (tre == tresold2) {
                                    commission += cm;
                                } else {
                                    tresold2 = tre;
                                    commission = cm;
                                }
                            }
                        }
                    }
                }
                return commission;
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }else {
            return -1;
        }

        return -1;
    }

    /**
     * Computes cashback from pchnl.CashBack with the same PERCENT/FIXED, threshold-type and
     * stacking rules as getCommission. The difference is that each rule may first enlarge the base
     * amount by vat and commission, which the caller has already computed. Example: amount "100",
     * vat 5, commission 2, and a PERCENT 10 rule below 200 with IncludeVAT "True" and
     * IncludeCommission "False". The base becomes 105, which is below 200, so the result is 10.5.
     * Returns -1 for the "-1" sentinel or on failure.
     */
    public  double  getCahBackCommission(PaymentChannelService pchnl,String amount,double vat,double commission)
    {
        double TA=0;

        if(!amount.equalsIgnoreCase("-1"))
        {
            try {
                TA = Double.parseDouble(amount.replace(",", ""));

                double commission1 = 0;
                double tresold1 = 0;
                double tresold2 = 0;

                for (int i = 0; i < pchnl.CashBack.size(); i++) {
                    // Re-parsed for every rule so that vat or commission added for one rule does
                    // not carry into the next. Without this, two rules that both include VAT would
                    // add it twice.
                    TA = Double.parseDouble(amount.replace(",", ""));
                    CommissionEntity comm = pchnl.CashBack.get(i);

                    // The flags are compared ignoring case, so "true" and "TRUE" also include the
                    // value. Any other text, including "", leaves it out, and a null flag throws
                    // into the catch and yields -1.
                    if(comm.IncludeVAT.equalsIgnoreCase("True")){
                        TA=TA+vat;
                    }

                    if(comm.IncludeCommission.equalsIgnoreCase("True")){
                        TA=TA+commission;
                    }

                    if (comm.PaymentChannelCommissionType.equals("PERCENT")) {

                        double tre = Double.parseDouble(comm.PaymentChannelTreshold.replace(",", ""));

                        if (comm.PaymentChannelTresholdType.equals("1")) {

                            if (TA < tre) {
                                double cm = (Double.parseDouble(comm.PaymentChannelCommission.replace(",", "")) * TA) / 100;
                                if (tre == tresold1) {
                                    commission1 += cm;
                                } else {
                                    tresold1 = tre;
                                    commission1 = cm;
                                }

                            }
                        } else if (comm.PaymentChannelTresholdType.equals("2")) {
                            if (TA > tre) {
                                double cm = (Double.parseDouble(comm.PaymentChannelCommission.replace(",", "")) * TA) / 100;
                                if (tre == tresold2) {
                                    commission1 += cm;
                                } else {
                                    tresold2 = tre;
                                    commission1 = cm;
                                }
                            }
                        }
                    } else if (comm.PaymentChannelCommissionType.equals("FIXED")) {
                        double tre = Double.parseDouble(comm.PaymentChannelTreshold.replace(",", ""));
                        if (comm.PaymentChannelTresholdType.equals("1")) {
                            if (TA < tre) {
                                double cm = Double.parseDouble(comm.PaymentChannelCommission.replace(",", ""));
                                if (tre == tresold1) {
                                    commission1 += cm;
                                } else {
                                    tresold1 = tre;
                                    commission1 = cm;
                                }
                            }
                        } else if (comm.PaymentChannelTresholdType.equals("2")) {
                            if (TA > tre) {
                                double cm = Double.parseDouble(comm.PaymentChannelCommission.replace(",", ""));
                                if (tre == tresold2) {
                                    commission1 += cm;
                                } else {
                                    tresold2 = tre;
                                    commission1 = cm;
                                }
                            }
                        }
                    }
                }
                return commission1;
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }else {
            return -1;
        }

        return -1;
    }

    /**
     * Same lookup as getString, but with the key as the first argument and the JSON text second.
     * sourceText must match with case-sensitive equals, while langCode still ignores case.
     * Example: an entry with sourceText "Pay" is found here for key "Pay" but not for "pay";
     * getString accepts both.
     */
    public String getStringOneIn(String keytoSearch, String string, String langcode) {
        try {
            String sourcetext=keytoSearch;
            JSONObject jObj=null;
            JSONArray array = new JSONArray(string);
            for (int i = 0; i < array.length(); i++) {
                jObj = array.getJSONObject(i);
                if (gs.LOG) Log.i("EQUAL",jObj.getString("sourceText") + ":::::" + keytoSearch);
                if (gs.LOG) Log.i("EQUAL1",String.valueOf(jObj.getString("sourceText").equals(keytoSearch)));
                if (gs.LOG) Log.i("EQUAL2",String.valueOf(jObj.getString("langCode").equalsIgnoreCase(langcode)));
                if((jObj.getString("sourceText").equals(keytoSearch)) && (jObj.getString("langCode").equalsIgnoreCase(langcode))){
                    sourcetext = jObj.getString("translatedText");
                   break;
                }else{
                    sourcetext=keytoSearch;
                }
            }
            return sourcetext;
        }catch (Exception e) {
            e.printStackTrace();
            if (gs.LOG) Log.i("EQUAL","ERROR::" + e.toString());
            if (gs.LOG) Log.i("EQUAL","ERROR::" + keytoSearch + ":::" + string);
            return keytoSearch;
        }
    }

    /**
     * Replaces the cart JSON stored under gs.TICKET in the default shared preferences with ticket.
     * commit writes synchronously, so the calling thread waits for the write before the cart
     * methods that call this return.
     */
    public void saveSharedPrefs(String ticket, String count, Context context) {
        if (gs.LOG) Log.i("saveSharedPrefs", "saveSharedPrefs");
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mSharedPrefsEditor = mSharedPrefs.edit();
        mSharedPrefsEditor.putString(gs.TICKET, ticket);
        mSharedPrefsEditor.commit();
    }

    /**
     * Returns true when any element of the stored cart array has a ticketBarcode equal,
     * case-sensitively, to barcode. A cart that was never saved reads as "", which JSONArray
     * rejects, so it lands in the catch and returns false. An element without ticketBarcode also
     * throws and returns false, even if a later element would match.
     */
    public boolean CheckItemInCart(String barcode,Context cnt) {
        if (gs.LOG) Log.i("CheckItemInCart", "CheckItemInCart");
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(cnt);
        mSharedPrefsEditor = mSharedPrefs.edit();
        JSONArray array = new JSONArray();
        String ticket = mSharedPrefs.getString(gs.TICKET, "");
        try {
            array = new JSONArray(ticket);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jobj = array.getJSONObject(i);
                if (jobj.getString("ticketBarcode").equals(barcode)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Converts dp to pixels using the display density, rounding by adding 0.5 before the int cast
     * truncates. Example: 10 dp at density 1.5 is 15.0 + 0.5 = 15.5, giving 15; 3 dp at density
     * 2.75 is 8.25 + 0.5 = 8.75, giving 8. Negative values truncate toward zero, so -3 dp at 2.75
     * gives -7.
     */
    public int dptopixel(Context cont,int dp)
    {
        return (int) (dp * cont.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Appends obj to the stored cart array and saves the whole array back. There is no duplicate
     * check, so callers that want one entry per barcode must call CheckItemInCart first.
     */
    public void AddItemToCart(Context cont,JSONObject obj) {
        if (gs.LOG) Log.i("AddCart", "AddCart");
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
        mSharedPrefsEditor = mSharedPrefs.edit();
        JSONArray array = new JSONArray();
        String ticket = mSharedPrefs.getString(gs.TICKET, "");
        // A missing or unreadable stored value is treated as an empty cart. The first add, or an
        // add after the value became unreadable, therefore starts a new array holding only obj.
        try {
            array = new JSONArray(ticket);
        } catch (Exception e) {
            array = new JSONArray();
        }
        array.put(obj);
        // This Log.d is not gated by gs.LOG, so it prints the whole cart whatever the flag says.
        Log.d("hello save",array+"");
        saveSharedPrefs(array.toString(), String.valueOf(array.length()), cont);
    }

    /**
     * Returns the raw cart JSON text, or "" when nothing has been stored yet. Callers must handle
     * the empty string before parsing it as a JSONArray.
     */
    public String GetAllCartItems(Context cont) {
        if (gs.LOG) Log.i("array", "array");
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(cont);
        mSharedPrefsEditor = mSharedPrefs.edit();
        return mSharedPrefs.getString(gs.TICKET, "");
    }

    /**
     * Removes only the first element whose ticketBarcode equals barcode, saves the shortened array
     * and returns true; duplicates added by AddItemToCart remain. Returns false when no element
     * matches, when the cart is empty or unreadable, or when an element lacks ticketBarcode.
     */
    public boolean RemoveItemFromCart(String barcode,Context cnt) {
        if (gs.LOG) Log.i("RemoveItemFromCart", "RemoveItemFromCart");
        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(cnt);
        mSharedPrefsEditor = mSharedPrefs.edit();
        JSONArray array = new JSONArray();
        String ticket = mSharedPrefs.getString(gs.TICKET, "");
        try {
            array = new JSONArray(ticket);

            for (int i = 0; i < array.length(); i++) {
                JSONObject jobj = array.getJSONObject(i);
                if (jobj.getString("ticketBarcode").equals(barcode)) {
                    // The method returns straight after this remove, so the index shift that
                    // JSONArray.remove causes never skips an element.
                    array.remove(i);
                    if (gs.LOG) Log.i("removeArray", array.toString());
                    saveSharedPrefs(array.toString(), String.valueOf(array.length()), cnt);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Joins the parts as "amount currencyTo = convertedValue currencyFrom". Example: ("10", "USD",
     * "9.20", "EUR") gives "10 USD = 9.20 EUR". A null argument appears as the text "null".
     */
    public String getConversionText(String amount, String currencyTo, String convertedValue, String currencyFrom)
    {
        String text="";
        text=amount + " " + currencyTo + " = " + convertedValue + " " + currencyFrom;
        return text;
    }

    /**
     * Returns two lines: the sum, then the commission label and amount. Example: ("100", "2",
     * "102", "EUR") gives "100 + 2 = 102 EUR", then a newline, then the R.string.commission text
     * followed by " = 2 EUR". The label comes from this Activity's own getResources, not from a
     * passed Context.
     */
    public String getCommissionText(String amount, String commission, String total_amount,String  currency)
    {
        String text="";
        text = amount + " + " + commission + " = " + total_amount + " " + currency + "\n";
        text += getResources().getString(R.string.commission) +  " = " + commission + " " + currency;
        return text;
    }

   /**
    * Reports true only when there is an active network that is both available and connected.
    * ConnectivityManager is asked for the active network three times, so each test reads a fresh
    * snapshot. isNetworkAvailable leaves out the isAvailable test.
    */
   public boolean checkInternetConnection(Context cnt)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) cnt.getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Shows a modal alert with the message from resId and one OK button that only dismisses it.
     * setCancelable(false) means back presses and outside taps do not close it. cont must be able
     * to host a window, as a running Activity does.
     */
    public void ShowErrorDialog(int resId, Context cont)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(cont).create();

        alertDialog.setCancelable(false);
        alertDialog.setMessage(cont.getResources().getString(resId));

        // Setting OK Button
        alertDialog.setButton(cont.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });

        alertDialog.show();
    }

    /**
     * Returns the HMAC-SHA256 of data keyed with the bytes of gs.keyh_pay, as 64 lowercase hex
     * characters from bytesToHexString. Both strings become bytes in the platform default charset,
     * so a hash computed elsewhere matches only if it uses the same encoding.
     */
    public String getHmac_materkey_pay(String data) throws Exception {
        String hash2;
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secretKey = new SecretKeySpec(gs.keyh_pay.getBytes(), "HmacSHA1");
        mac.init(secretKey);
        byte[] digest = mac.doFinal(data.getBytes());
        hash2 = bytesToHexString(digest);
        return hash2;
    }

    /**
     * Returns the translated info message of the first entry whose ServiceId equals serviceID.
     * Returns "" when nothing matches or anything throws, including for a null list. The
     * translation JSON and the message key go through the same replaceAll on literal backslash-n
     * pairs before getString. The key therefore still matches sourceText values that received the
     * same rewrite.
     */
    public String getServiceInfo(ArrayList<ServiceInfoEntity> list, String serviceID, String langCode){
        String infoMsg = "";

        try{
            for(int i=0; i<list.size(); i++){
                if(list.get(i).ServiceId.equals(serviceID)){
                    if (gs.LOG) Log.i("ServiceInfo_text",list.get(i).InfoMessage.replaceAll("\\\\n", "\\n"));
                    if (gs.LOG) Log.i("ServiceInfo_translation",list.get(i).Translations.replaceAll("\\\\n", "\\n"));
                    // This log computes the translation a second time, and only when logging is
                    // on. The value actually returned is computed separately on the next line.
                    if (gs.LOG) Log.i("ServiceInfo_result", getString(list.get(i).Translations.replaceAll("\\\\n", "\\n"), list.get(i).InfoMessage.replaceAll("\\\\n", "\\n"), langCode));
                    infoMsg = getString(list.get(i).Translations.replaceAll("\\\\n", "\\n"), list.get(i).InfoMessage.replaceAll("\\\\n", "\\n"), langCode);
                    return infoMsg;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return infoMsg;
    }

    /**
     * Checks amt and payAmt against the min and max limits in list. A null or empty list passes at
     * once. Otherwise a first pass keeps the rules that apply and derives the tightest bounds. A
     * second pass tests each kept rule in list order and stops at the first violation, returning
     * Status false with a message. Non-numeric min or max text throws NumberFormatException to the
     * caller, since nothing here catches it.
     */
    public ValidityCheck CheckValidation(Context cont, ArrayList<ValidationType> list, double amt, double payAmt, String countryID, String PaymentChannelServiceID, String PaymentChannelID, String ServiceID,String config_currency,String currency_payit)
    {
        if (gs.LOG) Log.i("VALIDATION_PARAMETER",(list == null ? "null" : String.valueOf(list.size())) + ":" + String.valueOf(amt) +":" + String.valueOf(payAmt) + ":" + countryID + ":" + PaymentChannelServiceID + ":" + PaymentChannelID + ":" + ServiceID);

        ValidityCheck vc = new ValidityCheck();
        if (list != null)
        {
            if (list.size() == 0)
            {
                vc.Status = true;
                return vc;
            }
        }
        else
        {
            vc.Status = true;
            return vc;
        }

        // Holds only the rules that apply to this payment, in their original order. The second
        // pass reads from this list, not from list.
        ArrayList<ValidationType> validationList = new ArrayList<ValidationType>();

        double min = 0;
        double max = 0;

        for (int i = 0; i < list.size(); i++)
        {
            ValidationType val = list.get(i);
            boolean flag = false;

            // Every AppversionID rule applies. Country, ServicePayments, Payments and Service
            // rules apply only when configID equals, ignoring case, countryID,
            // PaymentChannelServiceID, PaymentChannelID or ServiceID respectively. Once a rule is
            // selected, the flag skips the remaining checks.
            if (val.validationType.equalsIgnoreCase(ValidationEntity.AppversionID))
            {
                flag = true;
            }

            if(!flag) {
                if (val.validationType.equalsIgnoreCase(ValidationEntity.Country)) {
                    if (val.configID.equalsIgnoreCase(countryID))
                    {
                        flag = true;
                    }
                }
            }

            if(!flag) {
                if (val.validationType.equalsIgnoreCase(ValidationEntity.ServicePayments)) {
                    if (val.configID.equalsIgnoreCase(PaymentChannelServiceID))
                    {
                        flag = true;
                    }
                }
            }

            if(!flag) {
                if (val.validationType.equalsIgnoreCase(ValidationEntity.Payments)) {
                    if (val.configID.equalsIgnoreCase(PaymentChannelID))
                    {
                        flag = true;
                    }
                }
            }

            if(!flag) {
                if (val.validationType.equalsIgnoreCase(ValidationEntity.Service)) {
                    if (val.configID.equalsIgnoreCase(ServiceID))
                    {
                        flag = true;
                    }
                }
            }

            // min becomes the largest selected minimum and max the smallest selected maximum. max
            // starts at 0 and takes the first selected maximum. A rule whose maximum is 0 resets
            // it, so the next rule's maximum is taken as is. Example: rules (1, 500) and (5, 300)
            // give min 5 and max 300.
            if(flag) {
                validationList.add(val);
                double dMin = Double.valueOf(val.min);
                double dMax = Double.valueOf(val.max);
                if (max == 0)
                {
                    max = dMax;
                }
                if (min < dMin)
                {
                    min = dMin;
                }
                if (max > dMax)
                {
                    max = dMax;
                }
            }

        }

        // The messages quote these combined bounds, not the limit of the rule that failed.
        // Example: a Country rule (1, 500), then an AppversionID rule (5, 300), with amt 400. The
        // first rule passes, the second fails on 300, and the message is the ERRMaxAmount text
        // plus "300" and currency_payit.
        String minVal = FormatNumber(min);
        String maxVal = FormatNumber(max);

        for (int i = 0; i < validationList.size(); i++)
        {
            ValidationType val = validationList.get(i);
            double dMin = Double.parseDouble(val.min);
            double dMax = Double.parseDouble(val.max);
            // The second pass compares types with case-sensitive equals, unlike the first pass. A
            // rule whose type matches only when case is ignored is kept but tested by no branch.
            if (val.validationType.equals(ValidationEntity.AppversionID))
            {
                if (dMin > amt)
                {
                    if (gs.LOG) Log.i("AppversionID",String.valueOf(dMin) + ":Min:" +String.valueOf(amt));
                    vc.Status = false;
                    vc.Msg = cont.getResources().getString(R.string.ERRMinAmount) + minVal + " " + currency_payit;
                    return vc;
                }

                if (dMax < amt)
                {
                    if (gs.LOG) Log.i("AppversionID",String.valueOf(dMax) + ":Max:" +String.valueOf(amt));
                    vc.Status = false;
                    vc.Msg = cont.getResources().getString(R.string.ERRMaxAmount) + maxVal + " " + currency_payit;
                    return vc;
                }
            }
            else if (val.validationType.equals(ValidationEntity.Country))
            {
                if (dMin > amt)
                {
                    if (gs.LOG) Log.i("Country",String.valueOf(dMin) + ":Min:" +String.valueOf(amt));
                    vc.Status = false;
                    vc.Msg = cont.getResources().getString(R.string.ERRMinAmount) + minVal + " " + currency_payit;
                    return vc;
                }

                if (dMax < amt)
                {
                    if (gs.LOG) Log.i("Country",String.valueOf(dMax) + ":Max:" +String.valueOf(amt));
                    vc.Status = false;
                    vc.Msg = cont.getResources().getString(R.string.ERRMaxAmount) + maxVal + " " + currency_payit;
                    return vc;
                }
            }
            else if (val.validationType.equals(ValidationEntity.ServicePayments))
            {
                if (dMin > amt)
                {
                    if (gs.LOG) Log.i("ServicePayments",String.valueOf(dMin) + ":Min:" +String.valueOf(amt));
                    vc.Status = false;
                    vc.Msg = cont.getResources().getString(R.string.ERRMinAmount) + minVal + " " + currency_payit;
                    return vc;
                }

                if (dMax < amt)
                {
                    if (gs.LOG) Log.i("ServicePayments",String.valueOf(dMax) + ":Max:" +String.valueOf(amt));
                    vc.Status = false;
                    vc.Msg = cont.getResources().getString(R.string.ERRMaxAmount) + maxVal + " " + currency_payit;
                    return vc;
                }

            }
            else if (val.validationType.equals(ValidationEntity.Payments))
            {
                // Payments rules are tested against payAmt; every other rule type is tested
                // against amt.
                if (dMin > payAmt)
                {
                    if (gs.LOG) Log.i("Payments",String.valueOf(dMin) + ":Min:" +String.valueOf(payAmt));
                    vc.Status = false;
                    vc.Msg = cont.getResources().getString(R.string.ERRMinAmount) + minVal + " " + currency_payit;
                    return vc;
                }

                if (dMax < payAmt)
                {
                    if (gs.LOG) Log.i("Payments",String.valueOf(dMax) + ":Max:" +String.valueOf(payAmt));
                    vc.Status = false;
                    vc.Msg = cont.getResources().getString(R.string.ERRMaxAmount) + maxVal + " " + currency_payit;
                    return vc;
                }
            }
            else if (val.validationType.equals(ValidationEntity.Service))
            {

                if (dMin > amt)
                {
                    if (gs.LOG) Log.i("Service",String.valueOf(dMin) + ":Min:" +String.valueOf(amt));
                    vc.Status = false;
                    // Service rule messages use config_currency; messages for every other type
                    // quote currency_payit.
                    vc.Msg = cont.getResources().getString(R.string.ERRMinAmount) + minVal + " " + config_currency;
                    return vc;
                }

                if (dMax < amt)
                {
                    if (gs.LOG) Log.i("Service",String.valueOf(dMax) + ":Max:" +String.valueOf(amt));
                    vc.Status = false;
                    vc.Msg = cont.getResources().getString(R.string.ERRMaxAmount) + maxVal + " " + config_currency;
                    return vc;
                }
            }
        }

        // Either every kept rule passed its own bounds or no rule was kept, so the check succeeds
        // without setting Msg.
        vc.Status = true;
        return vc;
    }

    /**
     * Encrypts pwd as UTF-8 with AESEncrptDecrypt.encrypt, using gs.ivBytes and gs.keyBytes, and
     * returns the ciphertext as lowercase hex at two characters per byte. An empty password
     * returns "" without encryption, so the request field stays empty. A null password throws
     * NullPointerException to the caller.
     */
    public String encryptPWD(String pwd) throws Exception {
        if (pwd.isEmpty()) {
            return "";
        }
        byte[] cipherText = AESEncrptDecrypt.encrypt(gs.ivBytes, gs.keyBytes, pwd.getBytes("UTF-8"));
        String data = "";
        data = bytesToHexString(cipherText);
        return data;
    }

    /**
     * Decodes accnt from Base64 and decrypts it with the same gs.ivBytes and gs.keyBytes as
     * encryptPWD. The plaintext is returned as a String built with the platform default charset.
     * This method expects Base64 while encryptPWD outputs hex, so encryptPWD's output cannot be
     * passed here as is. Invalid Base64 or ciphertext makes the call throw.
     */
    public String decryptAccnt(String accnt) throws Exception {
        String data="";
        AESEncrptDecrypt decryptor = new AESEncrptDecrypt();
        byte[] cipherText = Base64.decode(accnt, Base64.DEFAULT);
        byte[] thedata = AESEncrptDecrypt.decrypt(gs.ivBytes, gs.keyBytes, cipherText);
        data = new String(thedata);
        return data;
    }

    /**
     * Returns the stored value when name is the key of this one-entry map; otherwise returns name
     * unchanged. org.json accepts the single-quoted text, and the object is parsed on every call.
     */
    public String getCountryNameInArabicAdd(String name){
        try{
            JSONObject jsonObj = new JSONObject("{'Kuwait': 'الكويت'}");
            if(jsonObj.has(name)){
                return jsonObj.getString(name);
            }
            return name;
        }catch (Exception e)
        {
            e.printStackTrace();
            return name;
        }
    }


    /**
     * Returns the PaymentChannelTunnelCode of the first entry, in list order, whose threshold rule
     * accepts A. Type "1" needs A strictly below the threshold; type "2" needs it strictly above.
     * FIXED and other amount types use identical comparisons and differ only in log tags. Returns
     * "" when nothing matches, the list is null, a threshold is unparsable or A is null. Example:
     * entries (type "1", 100, X) then (type "2", 50, Y): A 40 gives X, and A 100 gives Y because
     * 100 is not below 100.
     */
    public String GetTunnel(List<TunnelEntity> list, Double A)
    {
        String tunnel = "";

        double Treshold;

        TunnelEntity o = null;

        try
        {
            for (int i = 0; i < list.size(); i++)
            {
                o = list.get(i);
                if((o.PaymentChannelAmountType.equals("FIXED")))
                {
                    if (gs.LOG) Log.i("TUNNEL","FIXED");
                    // Thresholds are parsed directly with Double.parseDouble. Unlike
                    // getCommission, a grouping comma such as "1,000" therefore throws, and the
                    // method returns "".
                    Treshold = Double.parseDouble(o.PaymentChannelTreshold);
                    if (gs.LOG) Log.i("PaymentChannelTreshold",String.valueOf(Treshold));
                    if (gs.LOG) Log.i("AMount",String.valueOf(A));

                    if (o.PaymentChannelTresholdType.equals("1")) {
                        if (A < Treshold) {
                            if (gs.LOG) Log.i("TUNNEL_FIXED_A<TA",o.PaymentChannelTunnelCode);
                            return o.PaymentChannelTunnelCode;
                        }
                    } else if (o.PaymentChannelTresholdType.equals("2")) {
                        if (A > Treshold) {
                            if (gs.LOG) Log.i("TUNNEL__FIXED_A>TA",o.PaymentChannelTunnelCode);
                            return o.PaymentChannelTunnelCode;
                        }
                    }
                }
                else
                {
                    if (gs.LOG) Log.i("TUNNEL","PERCENTAGE");
                    Treshold = Double.parseDouble(o.PaymentChannelTreshold);
                    if (gs.LOG) Log.i("PaymentChannelTreshold",String.valueOf(Treshold));
                    if (gs.LOG) Log.i("AMount",String.valueOf(A));

                    if (o.PaymentChannelTresholdType.equals("1")) {
                        if (A < Treshold) {
                            if (gs.LOG) Log.i("TUNNEL_%_A<TA",o.PaymentChannelTunnelCode);
                            return o.PaymentChannelTunnelCode;
                        }
                    } else if (o.PaymentChannelTresholdType.equals("2")) {
                        if (A > Treshold) {
                            if (gs.LOG) Log.i("TUNNEL_%_A>TA",o.PaymentChannelTunnelCode);
                            return o.PaymentChannelTunnelCode;
                        }
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            if (gs.LOG) Log.i("GetTunnel_Exception",e.toString());
            if (gs.LOG) Log.i("TUNNEL_EMPTY","EMPTY");
            tunnel = "";
            return tunnel;
        }
        if (gs.LOG) Log.i("TUNNEL_EMPTY","EMPTY");
        tunnel = "";
        return tunnel;
    }

    /**
     * Formats with English separators: a comma every three integer digits, no trailing zeros, and
     * at most three decimals. Extra digits are rounded half-even, the NumberFormat default.
     * Example: 1234.5678 gives "1,234.568" and 300.0 gives "300". These commas are why parseDouble
     * and the commission methods strip commas before parsing.
     */
    public String FormatNumber(double valDouble) {
        NumberFormat formatter = NumberFormat.getInstance(Locale.ENGLISH);
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(3);

        return formatter.format(valDouble);
    }

    /**
     * Strips grouping commas and parses the rest, so "1,234.5" gives 1234.5. Only comma grouping
     * is understood: "1.234,5" becomes "1.2345" and parses as 1.2345. Null or non-numeric text
     * throws.
     */
    public double parseDouble(String Amount) throws Exception
    {
        return Double.parseDouble(Amount.replace(",", ""));
    }

    /**
     * Copies WalletInfo.WalletBalance from a service response into gs.WALLETBALANCE as text. If
     * either key is missing, the exception is logged and the previous balance stays in place.
     */
    public void CustomerWallet(JSONObject res)
    {
        try{
            JSONObject walletInfo = res.getJSONObject("WalletInfo");
            gs.WALLETBALANCE = walletInfo.getString("WalletBalance");
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows and returns a non-cancelable loading dialog built from the loading layout and
     * blackDialog style. The caller owns it and must pass it to hideDialog, since back cannot
     * close it. requestWindowFeature has to come before setContentView, because Android rejects
     * feature requests once content is added.
     */
    public Dialog showDialog(Context cont)
    {
        Dialog dialog = new Dialog(cont, R.style.blackDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.loading);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * Dismisses a dialog returned by showDialog; a null dialog throws NullPointerException.
     */
    public void hideDialog(Dialog dialog)
    {
        dialog.dismiss();
    }

    /**
     * Returns the translatedText of the first element whose langCode equals langcode ignoring
     * case. sourceText is read and logged but plays no part in the choice. A null or empty array,
     * no language match, or an element missing a field before a match all return name.
     */
    public String TranslateText(JSONArray arrayTrans,String langcode,String name)
    {
        String RETURNTRAN = name;
        try{
            if(arrayTrans != null){
                if(arrayTrans.length() > 0){
                    for (int i = 0; i < arrayTrans.length(); i++) {
                        JSONObject obj = arrayTrans.getJSONObject(i);
                        String sourceText = obj.getString("sourceText");
                        String langCode = obj.getString("langCode");
                        String transText = obj.getString("translatedText");


                        // These Log.d calls are not gated by gs.LOG and run for every element
                        // scanned.
                        Log.d("Sourceee Textttt", "" + sourceText);
                        Log.d("langCodeeeeeee", "" + langCode);
                        Log.d("Translated Textttttttt", "" + transText);


                        if (gs.LOG) Log.i("IF_CONDITION",String.valueOf(sourceText.equals(name)) + ":" + String.valueOf(langCode.equalsIgnoreCase(langcode)));
                        if(langCode.equalsIgnoreCase(langcode))
                        {
                            RETURNTRAN = transText;
                            if (gs.LOG) Log.i("RETURNTRAN2",RETURNTRAN);
                            return RETURNTRAN;
                        }
                    }
                }else{
                    RETURNTRAN = name;
                    if (gs.LOG) Log.i("RETURNTRAN1",RETURNTRAN);
                    return RETURNTRAN;
                }
                RETURNTRAN = name;
                if (gs.LOG) Log.i("RETURNTRAN3",RETURNTRAN);
                Log.d("","" + langcode);
            }else{
                RETURNTRAN = name;
                if (gs.LOG) Log.i("RETURNTRAN4",RETURNTRAN);
            }

            return RETURNTRAN;
        }catch (Exception e)
        {
            e.printStackTrace();
            RETURNTRAN = name;
            if (gs.LOG) Log.i("RETURNTRAN5",RETURNTRAN);
            return RETURNTRAN;
        }
    }

    /**
     * Returns true when there is an active network that reports connected. Unlike
     * checkInternetConnection, it does not also require isAvailable.
     */
    public boolean isNetworkAvailable(Context cont)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) cont.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Returns a pseudo-random int from low inclusive to high exclusive, so (1000, 10000) gives
     * 1000 to 9999. high must be greater than low. An equal or smaller high, or a difference too
     * large for an int, makes nextInt throw IllegalArgumentException. A new Random is created on
     * every call.
     */
    public int randomNumber(int low, int high)
    {
        Random r = new Random();
        int Low = low;
        int High = high;
        int R = r.nextInt(High-Low) + Low;
        return R;
    }

    /**
     * Same modal alert with a single OK button as the resId overload, but shows message exactly as
     * given.
     */
    public void ShowErrorDialog(String message, Context cont)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(cont).create();

        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);

        // Setting OK Button
        alertDialog.setButton(cont.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });

        alertDialog.show();
    }

    /**
     * The OK button only dismisses the dialog, exactly as in ShowErrorDialog(String); no other
     * action runs on click.
     */
    public void ShowErrorDialogFinish(String message, Context cont)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(cont).create();

        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);

        // Setting OK Button
        alertDialog.setButton(cont.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });

        alertDialog.show();
    }

    /**
     * Generates a random 16-byte IV and encrypts those same 16 bytes with AES/CBC/PKCS5Padding
     * under keyGen and that IV. The ciphertext bytes are returned as a String built with the
     * platform default charset. Padding adds a full block to 16 bytes of input, so 32 ciphertext
     * bytes are produced. Any failure, such as a key of unsupported length, returns "".
     */
    public String AES256_Encryption(Key keyGen)
    {
        Cipher cipher;
        String encryptedData = "";
        try{
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = new byte[16];
            SecureRandom random = new SecureRandom();
            random.nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keyGen, new IvParameterSpec(iv));
            byte[] bytesEncoded = cipher.doFinal(iv);
            encryptedData = new String(bytesEncoded);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return encryptedData;
    }

    /**
     * Same HMAC-SHA256 to lowercase hex as getHmac_materkey_pay, but keyed with gs.keyh.
     */
    public String getHmac_materkey(String data) throws Exception {
        String hash2;
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secretKey = new SecretKeySpec(gs.keyh.getBytes(), "HmacSHA1");
        mac.init(secretKey);
        byte[] digest = mac.doFinal(data.getBytes());
        hash2 = bytesToHexString(digest);
        return hash2;
    }

    /**
     * Returns the HMAC-SHA256 of data1 keyed with the caller's key string, as 64 lowercase hex
     * characters. Both strings use the platform default charset. A hash being compared against
     * this result must also be lowercase hex to match with equals.
     */
    public String getHmac_compare(String data1,String key) throws Exception {
        String hash2;
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
        mac.init(secretKey);
        byte[] digest = mac.doFinal(data1.getBytes());
        hash2 = bytesToHexString(digest);
        return hash2;
    }

    /**
     * Decodes keyEncrypted from Base64 and AES-decrypts it with gs.ivBytes_pay and
     * gs.keyBytes_pay. The whole plaintext becomes the HMAC-SHA256 key for data, and the digest is
     * returned as lowercase hex. Unlike getHmac, no characters are stripped from the decrypted
     * key, and the payment IV and key pair are used.
     */
    public String getHmac_pay(String data,String keyEncrypted) throws Exception {
        String hash2;
        Mac mac = Mac.getInstance("HmacSHA256");
        byte[] cipherText = Base64.decode(keyEncrypted, Base64.DEFAULT);
        AESEncrptDecrypt decryptor = new AESEncrptDecrypt();
        byte[] thedata = AESEncrptDecrypt.decrypt(gs.ivBytes_pay, gs.keyBytes_pay, cipherText);
        String decryptedText = new String(thedata);
        SecretKeySpec secretKey = new SecretKeySpec(decryptedText.getBytes(), "HmacSHA1");
        mac.init(secretKey);
        byte[] digest = mac.doFinal(data.getBytes());
        hash2= bytesToHexString(digest);
        return hash2;
    }

    /**
     * Emits two lowercase hex digits per byte, so the output is twice the input length and an
     * empty array gives "". b&0xFF maps each signed byte to 0..255: byte -1 gives "ff" and byte 10
     * gives "0a".
     */
    public static String bytesToHexString(byte[] bytes){
        StringBuilder sb = new StringBuilder();
        for(byte b : bytes){
            sb.append(String.format("%02x", b&0xFF));
        }
        return sb.toString();
    }

    /********** PAYMENT WEB SERVICE CALL **************/
    public String GetPaymentCall(String urlis) {
        // Sends a plain GET to urlis with no certificate pinning, auth header or body, and returns
        // the response body. Any failure returns "ERROR", including a non-2xx status, which makes
        // getInputStream throw. The finally block closes the reader and disconnects on both paths;
        // closing an already closed reader does nothing.
        if (gs.LOG) Log.i("PARAMETER",urlis);

        URL url;
        HttpURLConnection urlConnection = null;
        BufferedReader in = null;
        StringBuffer response = new StringBuffer();
        try {
            url = new URL(urlis);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // getResponseCode sends the request and waits for the status. The code is only logged
            // and does not decide the result.
            int responseCode = urlConnection.getResponseCode();
            if (gs.LOG) Log.i(urlis + "_ResponseCode",String.valueOf(responseCode));
            in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;

            // readLine drops line terminators, so a multi-line body comes back joined without
            // newlines. Every request method here reads its reply this way.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            if (gs.LOG) Log.i(urlis + "_response",response.toString());
            return response.toString();
        } catch (Exception e) {
            if (gs.LOG) Log.i("EXCEPTION_response",e.toString());
            return "ERROR";
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    /**
     * Posts an empty body to the full URL urlis over HTTPS, with Basic authentication from
     * gs.USERNAME and gs.PASSWORD, and returns the reply text or "ERROR" on any failure. Unlike
     * most request methods here, it adds no param or secure block and reads no stored key.
     * setDoOutput(true) together with getOutputStream makes HttpURLConnection use POST.
     */
    public String getService(String urlis, Context context) {
        if (gs.LOG) Log.i("PARAMETER",urlis);
        try {
            // Certificate pinning setup, repeated in each HTTPS method of this class. The X.509
            // certificate in res/raw/base goes into a new keystore. A TrustManagerFactory built
            // from that keystore accepts only server chains that lead to this certificate; the
            // system CA store is not consulted. caInput is closed in finally even when parsing
            // fails.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = context.getResources().openRawResource(R.raw.base);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) initialises an empty in-memory keystore; without it,
            // setCertificateEntry throws KeyStoreException.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            URL url = new URL(urlis);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            // The pinned socket factory applies to this connection only; other HttpsURLConnection
            // instances keep the default.
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            // Credentials are encoded with the URL-alphabet variant of Base64, which uses - and _
            // where standard Base64 uses + and /. NO_WRAP keeps the value on one line, as a header
            // value must be.
            String encoded = Base64.encodeToString((gs.USERNAME + ":" + gs.PASSWORD).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
            urlConnection.setRequestProperty("Authorization", "Basic " + encoded);
            urlConnection.connect();

            // the request is sent without a body
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.flush();
            wr.close();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            String data=response.toString();
            MyLog.i("response", data);
            return data;
        } catch (Exception e) {
            if (gs.LOG) Log.i("EXCEPTION_response",e.toString());
            return "ERROR";
        }
    }

    /**
     * Posts param to gs.URL plus returnurl inside the secure envelope, with Basic authentication.
     * param must be JSON object text. getHmac signs that exact text with the stored Constant.Key,
     * and the same text is copied into secure.data. Example: {"a":1} is sent as
     * {"a":1,"secure":{"securehash":"<hex>","data":"{\"a\":1}"}}. Returns "OK:::" plus the reply,
     * or "ERROR:" plus the exception message. The SecurePreferences lookup runs before the try, so
     * its failures reach the caller.
     */
    public String getServicesOM(String returnurl,String param,Context context){
        SecurePreferences sp = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        String key=sp.getString(Constant.Key);
        MyLog.i("method_URL",gs.URL+returnurl);
        MyLog.i("method_XML",param.toString());
        try {
            JSONObject secureJs = new JSONObject();
            String securehash = getHmac(param, key);
            secureJs.put("securehash", securehash);
            secureJs.put("data", param);
            // Re-parsing param means JSON array text or invalid text throws JSONException here and
            // comes back as "ERROR:" with its message.
            JSONObject jb = new JSONObject(param);
            jb.put("secure", secureJs);
            param = jb.toString();
            MyLog.i("method_Secure",param.toString());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = context.getResources().openRawResource(R.raw.base);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            // returnurl is concatenated to gs.URL with nothing inserted between them.
            URL url = new URL(gs.URL + returnurl);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            String encoded = Base64.encodeToString((gs.USERNAME + ":" + gs.PASSWORD).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
            urlConnection.setRequestProperty("Authorization", "Basic " + encoded);
            urlConnection.connect();

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            // The body is the UTF-8 bytes of the enveloped text: the original fields plus the
            // secure block whose data field holds the signed string.
            wr.write(param.toString().getBytes("UTF-8"));
            wr.flush();
            wr.close();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuffer responseNew = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                responseNew.append(inputLine);
            }
            in.close();

            String dataResp = responseNew.toString();
            if (gs.LOG) Log.i(url + "_response", "OK:::" + dataResp);
            // The "OK:::" prefix lets callers tell a reply from an "ERROR:" string. getServices
            // and getOneInServicesMobileActivation use the same marker.
            return "OK:::" + dataResp;
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            System.out.println("ERROR:" + e.getMessage());
            return "ERROR:" + e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("ERROR:" + e.getMessage());
            return "ERROR:" + e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR:" + e.getMessage();
        }
    }

    /**
     * Same envelope, pinning and Basic authentication as getServicesOM, posted to
     * gs.LOYALTICARDURL plus returnUrl. The reply comes back without the "OK:::" prefix, so
     * callers can recognise failure only by a leading "ERROR:".
     */
    public String LoyalticardWebService(String param, String returnUrl,Context context) {
        SecurePreferences sp = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        String key=sp.getString(Constant.Key);
        MyLog.i("method_URL",gs.LOYALTICARDURL+returnUrl);
        MyLog.i("method_XML",param.toString());
        try {
            JSONObject secureJs = new JSONObject();
            String securehash = getHmac(param, key);
            secureJs.put("securehash", securehash);
            secureJs.put("data", param);
            JSONObject jb = new JSONObject(param);
            jb.put("secure", secureJs);
            param = jb.toString();

            MyLog.i("method_Secure",param.toString());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = context.getResources().openRawResource(R.raw.base);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            URL url = new URL(gs.LOYALTICARDURL + returnUrl);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            String encoded = Base64.encodeToString((gs.USERNAME + ":" + gs.PASSWORD).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
            urlConnection.setRequestProperty("Authorization", "Basic " + encoded);
            urlConnection.connect();

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(param.toString().getBytes("UTF-8"));
            wr.flush();
            wr.close();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            String data=response.toString();
            MyLog.i("response", data);
            return data;
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            System.out.println("ERROR:" + e.getMessage());
            return "ERROR:" + e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("ERROR:" + e.getMessage());
            return "ERROR:" + e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR:" + e.getMessage();
        }
    }

    /**
     * Identical to LoyalticardWebService, except that the request goes to gs.MERCHANTURL plus
     * returnUrl.
     */
    public String WalletWebService(String param, String returnUrl,Context context) {
          SecurePreferences sp = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        String key=sp.getString(Constant.Key);
        MyLog.i("method_URL",gs.MERCHANTURL+returnUrl);
        MyLog.i("method_XML",param.toString());
        try {
            JSONObject secureJs = new JSONObject();
            String securehash = getHmac(param, key);
            secureJs.put("securehash", securehash);
            secureJs.put("data", param);
            JSONObject jb = new JSONObject(param);
            jb.put("secure", secureJs);
            param = jb.toString();

            MyLog.i("method_Secure",param.toString());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = context.getResources().openRawResource(R.raw.base);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            URL url = new URL(gs.MERCHANTURL + returnUrl);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            String encoded = Base64.encodeToString((gs.USERNAME + ":" + gs.PASSWORD).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
            urlConnection.setRequestProperty("Authorization", "Basic " + encoded);
            urlConnection.connect();

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(param.toString().getBytes("UTF-8"));
            wr.flush();
            wr.close();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            String data=response.toString();
            MyLog.i("response", data);
            return data;
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            System.out.println("ERROR:" + e.getMessage());
            return "ERROR:" + e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("ERROR:" + e.getMessage());
            return "ERROR:" + e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR:" + e.getMessage();
        }
    }

    /**
     * Returns the stored translation for an English country name, or name itself when it is not a
     * key. Matching is exact and case-sensitive on the spellings written here, some of which drop
     * spaces, such as HongKong or SriLanka. Callers must pass the same spelling. A few keys map to
     * the literal "Not Available" or "NotAvailable", which is returned like any other value.
     */
    public String getCountryNameInArabic(String name)
    {
        try
        {
            // The whole map is parsed from this single-quoted literal on every call, which
            // org.json accepts. If the literal failed to parse, every lookup would fall into the
            // catch and return name.
            JSONObject jsonObj = new JSONObject("{" +
                    "'Afghanistan': '\u0623\u0641\u063a\u0627\u0646\u0633\u062a\u0627\u0646'," +
                    "'Albania': '\u0623\u0644\u0628\u0627\u0646\u064a\u0627'," +
                    "'Algeria': '\u0627\u0644\u062c\u0632\u0627\u0626\u0631'," +
                    "'American Samoa': '\u0633\u0627\u0645\u0648\u0627-\u0627\u0644\u0623\u0645\u0631\u064a\u0643\u064a'," +
                    "'Andorra': '\u0623\u0646\u062f\u0648\u0631\u0627'," +
                    "'Angola': '\u0623\u0646\u063a\u0648\u0644\u0627'," +
                    "'Anguilla': '\u0623\u0646\u063a\u0648\u064a\u0644\u0627'," +
                    "'Antarctica': '\u0623\u0646\u062a\u0627\u0631\u0643\u062a\u064a\u0643\u0627'," +
                    "'Antigua and Barbuda': '\u0623\u0646\u062a\u064a\u063a\u0648\u0627 \u0648\u0628\u0631\u0628\u0648\u062f\u0627'," +
                    "'Argentina': '\u0627\u0644\u0623\u0631\u062c\u0646\u062a\u064a\u0646'," +
                    "'Armenia': '\u0623\u0631\u0645\u064a\u0646\u064a\u0627'," +
                    "'Aruba': '\u0623\u0631\u0648\u0628\u0647'," +
                    "'Australia': '\u0623\u0633\u062a\u0631\u0627\u0644\u064a\u0627'," +
                    "'Austria': '\u0627\u0644\u0646\u0645\u0633\u0627'," +
                    "'Azerbaijan': '\u0623\u0630\u0631\u0628\u064a\u062c\u0627\u0646'," +
                    "'Bahamas': '\u0627\u0644\u0628\u0627\u0647\u0627\u0645\u0627\u0633'," +
                    "'Bahrain': '\u0627\u0644\u0628\u062d\u0631\u064a\u0646'," +
                    "'Bangladesh': '\u0628\u0646\u063a\u0644\u0627\u062f\u064a\u0634'," +
                    "'Barbados': '\u0628\u0631\u0628\u0627\u062f\u0648\u0633'," +
                    "'Belarus': '\u0631\u0648\u0633\u064a\u0627 \u0627\u0644\u0628\u064a\u0636\u0627\u0621'," +
                    "'Belgium': '\u0628\u0644\u062c\u064a\u0643\u0627'," +
                    "'Belize': '\u0628\u064a\u0644\u064a\u0632'," +
                    "'Benin': '\u0628\u0646\u064a\u0646'," +
                    "'Bermuda': '\u062c\u0632\u0631 \u0628\u0631\u0645\u0648\u062f\u0627'," +
                    "'Bhutan': '\u0628\u0648\u062a\u0627\u0646'," +
                    "'Bolivia': '\u0628\u0648\u0644\u064a\u0641\u064a\u0627'," +
                    "'Bosnia and Herzegovina': '\u0627\u0644\u0628\u0648\u0633\u0646\u0629 \u0648 \u0627\u0644\u0647\u0631\u0633\u0643'," +
                    "'Botswana': '\u0628\u0648\u062a\u0633\u0648\u0627\u0646\u0627'," +
                    "'Brazil': '\u0627\u0644\u0628\u0631\u0627\u0632\u064a\u0644'," +
                    "'Brunei Darussalam': '\u0628\u0631\u0648\u0646\u064a'," +
                    "'Bulgaria': '\u0628\u0644\u063a\u0627\u0631\u064a\u0627'," +
                    "'Burkina Faso': '\u0628\u0648\u0631\u0643\u064a\u0646\u0627 \u0641\u0627\u0633\u0648'," +
                    "'Burundi': '\u0628\u0648\u0631\u0648\u0646\u062f\u064a'," +
                    "'Cambodia': '\u0643\u0645\u0628\u0648\u062f\u064a\u0627'," +
                    "'Cameroon': '\u0643\u0627\u0645\u064a\u0631\u0648\u0646'," +
                    "'Canada': '\u0643\u0646\u062f\u0627'," +
                    "'Cape Verde': '\u0627\u0644\u0631\u0623\u0633 \u0627\u0644\u0623\u062e\u0636\u0631'," +
                    "'Cayman Islands': 'Not Available'," +
                    "'Central African Republic': '\u062c\u0645\u0647\u0648\u0631\u064a\u0629 \u0623\u0641\u0631\u064a\u0642\u064a\u0627 \u0627\u0644\u0648\u0633\u0637\u0649'," +
                    "'Chad': '\u062a\u0634\u0627\u062f'," +
                    "'Chile': '\u0634\u064a\u0644\u064a'," +
                    "'China': '\u062c\u0645\u0647\u0648\u0631\u064a\u0629 \u0627\u0644\u0635\u064a\u0646 \u0627\u0644\u0634\u0639\u0628\u064a\u0629'," +
                    "'Colombia': '\u0643\u0648\u0644\u0648\u0645\u0628\u064a\u0627'," +
                    "'Comoros': '\u062c\u0632\u0631 \u0627\u0644\u0642\u0645\u0631'," +
                    "'Democratic Republic': '\u062c\u0645\u0647\u0648\u0631\u064a\u0629 \u0627\u0644\u0643\u0648\u0646\u063a\u0648 \u0627\u0644\u062f\u064a\u0645\u0642\u0631\u0627\u0637\u064a\u0629'," +
                    "'of the Congo (Kinshasa)': 'Not Available'," +
                    "'Congo, Republic of (Brazzaville)': '\u062c\u0645\u0647\u0648\u0631\u064a\u0629 \u0627\u0644\u0643\u0648\u0646\u063a\u0648'," +
                    "'Cook Islands': '\u062c\u0632\u0631 \u0643\u0648\u0643'," +
                    "'Costa Rica': '\u0643\u0648\u0633\u062a\u0627\u0631\u064a\u0643\u0627'," +
                    "'Cote dIvoire': '\u0633\u0627\u062d\u0644\u0627\u0644\u0639\u0627\u062c'," +
                    "'Croatia': '\u0643\u0631\u0648\u0627\u062a\u064a\u0627'," +
                    "'Cuba': '\u0643\u0648\u0628\u0627'," +
                    "'Cyprus': '\u0642\u0628\u0631\u0635'," +
                    "'Czech Republic': '\u0627\u0644\u062c\u0645\u0647\u0648\u0631\u064a\u0629 \u0627\u0644\u062a\u0634\u064a\u0643\u064a\u0629'," +
                    "'Denmark': '\u0627\u0644\u062f\u0627\u0646\u0645\u0627\u0631\u0643'," +
                    "'Djibouti': '\u062c\u064a\u0628\u0648\u062a\u064a'," +
                    "'Dominica': '\u062f\u0648\u0645\u064a\u0646\u064a\u0643\u0627'," +
                    "'Dominican Republic': '\u0627\u0644\u062c\u0645\u0647\u0648\u0631\u064a\u0629\u0627\u0644\u062f\u0648\u0645\u064a\u0646\u064a\u0643\u064a\u0629'," +
                    "'East Timor Timor-Leste': '\u062a\u064a\u0645\u0648\u0631\u0627\u0644\u0634\u0631\u0642\u064a\u0629'," +
                    "'Ecuador': '\u0625\u0643\u0648\u0627\u062f\u0648\u0631'," +
                    "'Egypt': '\u0645\u0635\u0631'," +
                    "'El Salvador': '\u0625\u0644\u0633\u0644\u0641\u0627\u062f\u0648\u0631'," +
                    "'Equatorial Guinea': '\u063a\u064a\u0646\u064a\u0627 \u0627\u0644\u0625\u0633\u062a\u0648\u0627\u0626\u064a\u0629'," +
                    "'Eritrea': '\u0625\u0631\u064a\u062a\u0631\u064a\u0627'," +
                    "'Estonia': '\u0627\u0633\u062a\u0648\u0646\u064a\u0627'," +
                    "'Ethiopia': '\u0623\u062b\u064a\u0648\u0628\u064a\u0627'," +
                    "'Falkland Islands': 'NotAvailable'," +
                    "'FaroeIslands': '\u062c\u0632\u0631\u0641\u0627\u0631\u0648'," +
                    "'Fiji': '\u0641\u064a\u062c\u064a'," +
                    "'Finland': '\u0641\u0646\u0644\u0646\u062f\u0627'," +
                    "'France': '\u0641\u0631\u0646\u0633\u0627'," +
                    "'FrenchGuiana': '\u063a\u0648\u064a\u0627\u0646\u0627\u0627\u0644\u0641\u0631\u0646\u0633\u064a\u0629'," +
                    "'FrenchPolynesia': '\u0628\u0648\u0644\u064a\u0646\u064a\u0632\u064a\u0627\u0627\u0644\u0641\u0631\u0646\u0633\u064a\u0629'," +
                    "'Gabon': '\u0627\u0644\u063a\u0627\u0628\u0648\u0646'," +
                    "'Gambia': '\u063a\u0627\u0645\u0628\u064a\u0627'," +
                    "'Georgia': '\u062c\u064a\u0648\u0631\u062c\u064a\u0627'," +
                    "'Germany': '\u0623\u0644\u0645\u0627\u0646\u064a\u0627'," +
                    "'Ghana': '\u063a\u0627\u0646\u0627'," +
                    "'Gibraltar': '\u062c\u0628\u0644 \u0637\u0627\u0631\u0642'," +
                    "'Greece': '\u0627\u0644\u064a\u0648\u0646\u0627\u0646'," +
                    "'Greenland': '\u062c\u0631\u064a\u0646 \u0644\u0627\u0646\u062f'," +
                    "'Grenada': '\u063a\u0631\u064a\u0646\u0627\u062f\u0627'," +
                    "'Guadeloupe': '\u062c\u0632\u0631\u062c\u0648\u0627\u062f\u0644\u0648\u0628'," +
                    "'Guam': '\u062c\u0648\u0627\u0645'," +
                    "'Guatemala': '\u063a\u0648\u0627\u062a\u064a\u0645\u0627\u0644'," +
                    "'Guinea': '\u063a\u064a\u0646\u064a\u0627'," +
                    "'Guinea-Bissau': '\u063a\u064a\u0646\u064a\u0627-\u0628\u064a\u0633\u0627\u0648'," +
                    "'Guyana': '\u063a\u064a\u0627\u0646\u0627'," +
                    "'Haiti': '\u0647\u0627\u064a\u062a\u064a'," +
                    "'Honduras': '\u0647\u0646\u062f\u0648\u0631\u0627\u0633'," +
                    "'HongKong': '\u0647\u0648\u0646\u063a\u0643\u0648\u0646\u063a'," +
                    "'Hungary': '\u0627\u0644\u0645\u062c\u0631'," +
                    "'Iceland': '\u0622\u064a\u0633\u0644\u0646\u062f\u0627'," +
                    "'India': '\u0627\u0644\u0647\u0646\u062f'," +
                    "'Indonesia': '\u0623\u0646\u062f\u0648\u0646\u064a\u0633\u064a\u0627'," +
                    "'Iran': '\u0625\u064a\u0631\u0627\u0646'," +
                    "'Iraq': '\u0627\u0644\u0639\u0631\u0627\u0642'," +
                    "'Ireland': '\u0625\u064a\u0631\u0644\u0646\u062f\u0627'," +
                    "'Israel': '\u0625\u0633\u0631\u0627\u0626\u064a\u0644'," +
                    "'Italy': '\u0625\u064a\u0637\u0627\u0644\u064a\u0627'," +
                    "'Jamaica': '\u062c\u0645\u0627\u064a\u0643\u0627'," +
                    "'Japan': '\u0627\u0644\u064a\u0627\u0628\u0627\u0646'," +
                    "'Jordan': '\u0627\u0644\u0623\u0631\u062f\u0646'," +
                    "'Kazakhstan': '\u0643\u0627\u0632\u0627\u062e\u0633\u062a\u0627\u0646'," +
                    "'Kenya': '\u0643\u064a\u0646\u064a\u0627'," +
                    "'Kiribati': '\u0643\u064a\u0631\u064a\u0628\u0627\u062a\u064a'," +
                    "'Korea, (NorthKorea)': '\u0643\u0648\u0631\u064a\u0627\u0627\u0644\u0634\u0645\u0627\u0644\u064a\u0629'," +
                    "'Korea, (SouthKorea)': '\u0643\u0648\u0631\u064a\u0627\u0627\u0644\u062c\u0646\u0648\u0628\u064a\u0629'," +
                    "'Kuwait': '\u0627\u0644\u0643\u0648\u064a\u062a'," +
                    "'Kyrgyzstan': '\u0642\u064a\u0631\u063a\u064a\u0632\u0633\u062a\u0627\u0646'," +
                    "'Lao, PDR': '\u0644\u0627\u0648\u0633'," +
                    "'Latvia': '\u0644\u0627\u062a\u0641\u064a\u0627'," +
                    "'Lebanon': '\u0644\u0628\u0646\u0627\u0646'," +
                    "'Lesotho': '\u0644\u064a\u0633\u0648\u062a\u0648'," +
                    "'Liberia': '\u0644\u064a\u0628\u064a\u0631\u064a\u0627'," +
                    "'Libya': '\u0644\u064a\u0628\u064a\u0627'," +
                    "'Liechtenstein': '\u0644\u064a\u062e\u062a\u0646\u0634\u062a\u064a\u0646'," +
                    "'Lithuania': '\u0644\u062a\u0648\u0627\u0646\u064a\u0627'," +
                    "'Luxembourg': '\u0644\u0648\u0643\u0633\u0645\u0628\u0648\u0631\u063a'," +
                    "'Macao': '\u0645\u0627\u0643\u0627\u0648'," +
                    "'Macedonia, Rep.of': '\u0645\u0642\u062f\u0648\u0646\u064a\u0627'," +
                    "'Madagascar': '\u0645\u062f\u063a\u0634\u0642\u0631'," +
                    "'Malawi': '\u0645\u0627\u0644\u0627\u0648\u064a'," +
                    "'Malaysia': '\u0645\u0627\u0644\u064a\u0632\u064a\u0627'," +
                    "'Maldives': '\u0627\u0644\u0645\u0627\u0644\u062f\u064a\u0641'," +
                    "'Mali': '\u0645\u0627\u0644\u064a'," +
                    "'Malta': '\u0645\u0627\u0644\u0637\u0627'," +
                    "'MarshallIslands': '\u062c\u0632\u0631\u0645\u0627\u0631\u0634\u0627\u0644'," +
                    "'Martinique': '\u0645\u0627\u0631\u062a\u064a\u0646\u064a\u0643'," +
                    "'Mauritania': '\u0645\u0648\u0631\u064a\u062a\u0627\u0646\u064a\u0627'," +
                    "'Mauritius': '\u0645\u0648\u0631\u064a\u0634\u064a\u0648\u0633'," +
                    "'Mexico': '\u0627\u0644\u0645\u0643\u0633\u064a\u0643'," +
                    "'Micronesia': '\u0645\u0627\u064a\u0643\u0631\u0648\u0646\u064a\u0632\u064a\u0627'," +
                    "'Moldova': '\u0645\u0648\u0644\u062f\u0627\u0641\u064a\u0627'," +
                    "'Monaco': '\u0645\u0648\u0646\u0627\u0643\u0648'," +
                    "'Mongolia': '\u0645\u0646\u063a\u0648\u0644\u064a\u0627'," +
                    "'Montenegro': '\u0627\u0644\u062c\u0628\u0644 \u0627\u0644\u0623\u0633\u0648\u062f'," +
                    "'Montserrat': '\u0645\u0648\u0646\u062a\u0633\u064a\u0631\u0627\u062a'," +
                    "'Morocco': '\u0627\u0644\u0645\u063a\u0631\u0628'," +
                    "'Mozambique': '\u0645\u0648\u0632\u0645\u0628\u064a\u0642'," +
                    "'Namibia': '\u0646\u0627\u0645\u064a\u0628\u064a\u0627'," +
                    "'Nauru': '\u0646\u0648\u0631\u0648'," +
                    "'Nepal': '\u0646\u064a\u0628\u0627\u0644'," +
                    "'Netherlands': '\u0647\u0648\u0644\u0646\u062f\u0627'," +
                    "'Netherlands Antilles': '\u062c\u0632\u0631 \u0627\u0644\u0623\u0646\u062a\u064a\u0644\u0627 \u0627\u0644\u0647\u0648\u0644\u0646\u062f\u064a\u0629'," +
                    "'NewCaledonia': '\u0643\u0627\u0644\u064a\u062f\u0648\u0646\u064a\u0627\u0627\u0644\u062c\u062f\u064a\u062f\u0629'," +
                    "'NewZealand': '\u0646\u064a\u0648\u0632\u064a\u0644\u0646\u062f\u0627'," +
                    "'Nicaragua': '\u0646\u064a\u0643\u0627\u0631\u0627\u062c\u0648\u0627'," +
                    "'Niger': '\u0627\u0644\u0646\u064a\u062c\u0631'," +
                    "'Nigeria': '\u0646\u064a\u062c\u064a\u0631\u064a\u0627'," +
                    "'Niue': '\u0646\u064a'," +
                    "'Northern Mariana Islands': '\u062c\u0632\u0631\u0645\u0627\u0631\u064a\u0627\u0646\u0627\u0627\u0644\u0634\u0645\u0627\u0644\u064a\u0629'," +
                    "'Norway': '\u0627\u0644\u0646\u0631\u0648\u064a\u062c'," +
                    "'Oman': '\u0639\u064f\u0645\u0627\u0646'," +
                    "'Pakistan': '\u0628\u0627\u0643\u0633\u062a\u0627\u0646'," +
                    "'Palau': '\u0628\u0627\u0644\u0627\u0648'," +
                    "'Palestine': '\u0641\u0644\u0633\u0637\u064a\u0646'," +
                    "'Panama': '\u0628\u0646\u0645\u0627'," +
                    "'Papua New Guinea': '\u0628\u0627\u0628\u0648\u0627 \u063a\u064a\u0646\u064a\u0627 \u0627\u0644\u062c\u062f\u064a\u062f\u0629'," +
                    "'Paraguay': '\u0628\u0627\u0631\u0627\u063a\u0648\u0627\u064a'," +
                    "'Peru': '\u0628\u064a\u0631\u0648'," +
                    "'Philippines': '\u0627\u0644\u0641\u0644\u064a\u0628\u064a\u0646'," +
                    "'Poland': '\u0628\u0648\u0644\u0648\u0646\u064a\u0627'," +
                    "'Portugal': '\u0627\u0644\u0628\u0631\u062a\u063a\u0627\u0644'," +
                    "'PuertoRico': '\u0628\u0648\u0631\u062a\u0648\u0631\u064a\u0643\u0648'," +
                    "'Qatar': '\u0642\u0637\u0631'," +
                    "'Reunion Island': '\u0631\u064a\u0648\u0646\u064a\u0648\u0646'," +
                    "'Romania': '\u0631\u0648\u0645\u0627\u0646\u064a\u0627'," +
                    "'Russia': '\u0631\u0648\u0633\u064a\u0627'," +
                    "'Rwanda': '\u0631\u0648\u0627\u0646\u062f\u0627'," +
                    "'SaintKittsandNevis': '\u0633\u0627\u0646\u062a\u0643\u064a\u062a\u0633\u0648\u0646\u064a\u0641\u0633'," +
                    "'SaintLucia': '\u0633\u0627\u0646\u062a\u0644\u0648\u0633\u064a\u0627'," +
                    "'SaintVincentandthe': '\u0633\u0627\u0646\u062a\u0641\u0646\u0633\u0646\u062a\u0648\u062c\u0632\u0631\u063a\u0631\u064a\u0646\u0627\u062f\u064a\u0646'," +
                    "'Grenadines': 'NotAvailable'," +
                    "'Samoa': '\u0627\u0644\u0645\u0646\u0627\u0637\u0642'," +
                    "'SanMarino': '\u0633\u0627\u0646\u0645\u0627\u0631\u064a\u0646\u0648'," +
                    "'Sao Tome and Pr\u00edncipe': '\u0633\u0627\u0648\u062a\u0648\u0645\u064a\u0648\u0628\u0631\u064a\u0646\u0633\u064a\u0628\u064a'," +
                    "'Saudi Arabia': '\u0627\u0644\u0645\u0645\u0644\u0643\u0629 \u0627\u0644\u0639\u0631\u0628\u064a\u0629 \u0627\u0644\u0633\u0639\u0648\u062f\u064a\u0629'," +
                    "'Senegal': '\u0627\u0644\u0633\u0646\u063a\u0627\u0644'," +
                    "'Serbia': '\u062c\u0645\u0647\u0648\u0631\u064a\u0629\u0635\u0631\u0628\u064a\u0627'," +
                    "'Seychelles': '\u0633\u064a\u0634\u064a\u0644'," +
                    "'SierraLeone': '\u0633\u064a\u0631\u0627\u0644\u064a\u0648\u0646'," +
                    "'Singapore': '\u0633\u0646\u063a\u0627\u0641\u0648\u0631\u0629'," +
                    "'Slovakia': '\u0633\u0644\u0648\u0641\u0627\u0643\u064a\u0627'," +
                    "'Slovenia': '\u0633\u0644\u0648\u0641\u064a\u0646\u064a\u0627'," +
                    "'Solomon Islands': '\u062c\u0632\u0631 \u0633\u0644\u064a\u0645\u0627\u0646'," +
                    "'Somalia': '\u0627\u0644\u0635\u0648\u0645\u0627\u0644'," +
                    "'South Africa': '\u062c\u0646\u0648\u0628 \u0623\u0641\u0631\u064a\u0642\u064a\u0627'," +
                    "'Spain': '\u0625\u0633\u0628\u0627\u0646\u064a\u0627'," +
                    "'SriLanka': '\u0633\u0631\u064a\u0644\u0627\u0646\u0643\u0627'," +
                    "'Sudan': '\u0627\u0644\u0633\u0648\u062f\u0627\u0646'," +
                    "'Suriname': '\u0633\u0648\u0631\u064a\u0646\u0627\u0645'," +
                    "'Swaziland': '\u0633\u0648\u0627\u0632\u064a\u0644\u0646\u062f'," +
                    "'Sweden': '\u0627\u0644\u0633\u0648\u064a\u062f'," +
                    "'Switzerland': '\u0633\u0648\u064a\u0633\u0631\u0627'," +
                    "'Syria': '\u0633\u0648\u0631\u064a\u0627'," +
                    "'Taiwan': '\u062a\u0627\u064a\u0648\u0627\u0646'," +
                    "'Tajikistan': '\u0637\u0627\u062c\u064a\u0643\u0633\u062a\u0627\u0646'," +
                    "'Tanzania': '\u062a\u0646\u0632\u0627\u0646\u064a\u0627'," +
                    "'Thailand': '\u062a\u0627\u064a\u0644\u0646\u062f\u0627'," +
                    "'Tibet': '\u062a\u0628\u062a'," +
                    "'Timor-Leste(EastTimor)': '\u062a\u064a\u0645\u0648\u0631\u0627\u0644\u0634\u0631\u0642\u064a\u0629'," +
                    "'Togo': '\u062a\u0648\u063a\u0648'," +
                    "'Tokelau': 'NotAvailable'," +
                    "'Tonga': '\u062a\u0648\u0646\u063a\u0627'," +
                    "'Trinidad and Tobago': '\u062a\u0631\u064a\u0646\u064a\u062f\u0627\u062f\u0648\u062a\u0648\u0628\u0627\u063a\u0648'," +
                    "'Tunisia': '\u062a\u0648\u0646\u0633'," +
                    "'Turkey': '\u062a\u0631\u0643\u064a\u0627'," +
                    "'Turkmenistan': '\u062a\u0631\u0643\u0645\u0627\u0646\u0633\u062a\u0627\u0646'," +
                    "'Tuvalu': '\u062a\u0648\u0641\u0627\u0644\u0648'," +
                    "'Uganda': '\u0623\u0648\u063a\u0646\u062f\u0627'," +
                    "'Ukraine': '\u0623\u0648\u0643\u0631\u0627\u0646\u064a\u0627'," +
                    "'United Arab Emirates': '\u0627\u0644\u0625\u0645\u0627\u0631\u0627\u062a \u0627\u0644\u0639\u0631\u0628\u064a\u0629 \u0627\u0644\u0645\u062a\u062d\u062f\u0629'," +
                    "'United Kingdom': '\u0627\u0644\u0645\u0645\u0644\u0643\u0629 \u0627\u0644\u0645\u062a\u062d\u062f\u0629'," +
                    "'United States': '\u0627\u0644\u0648\u0644\u0627\u064a\u0627\u062a \u0627\u0644\u0645\u062a\u062d\u062f\u0629'," +
                    "'Uruguay': '\u0623\u0648\u0631\u063a\u0648\u0627\u064a'," +
                    "'Uzbekistan': '\u0623\u0648\u0632\u0628\u0627\u0643\u0633\u062a\u0627\u0646'," +
                    "'Vanuatu': '\u0641\u0627\u0646\u0648\u0627\u062a\u0648'," +
                    "'VaticanCityState': '\u0627\u0644\u0641\u0627\u062a\u064a\u0643\u0627\u0646'," +
                    "'Venezuela': '\u0641\u0646\u0632\u0648\u064a\u0644\u0627'," +
                    "'Vietnam': '\u0641\u064a\u062a\u0646\u0627\u0645'," +
                    "'VirginIslands(British)': '\u0627\u0644\u062c\u0632\u0631\u0627\u0644\u0639\u0630\u0631\u0627\u0621\u0627\u0644\u0628\u0631\u064a\u0637\u0627\u0646\u064a\u0629'," +
                    "'VirginIslands(U.S.)': '\u0627\u0644\u062c\u0632\u0631\u0627\u0644\u0639\u0630\u0631\u0627\u0621\u0627\u0644\u0623\u0645\u0631\u064a\u0643\u064a'," +
                    "'Wallisand': '\u0648\u0627\u0644\u0633\u0648\u0641\u0648\u062a\u0648\u0646\u0627'," +
                    "'FutunaIslands': 'NotAvailable'," +
                    "'WesternSahara': '\u0627\u0644\u0635\u062d\u0631\u0627\u0621\u0627\u0644\u063a\u0631\u0628\u064a\u0629'," +
                    "'Yemen': '\u0627\u0644\u064a\u0645\u0646'," +
                    "'Zambia': '\u0632\u0627\u0645\u0628\u064a\u0627'," +
                    "'Zimbabwe': '\u0632\u0645\u0628\u0627\u0628\u0648\u064a'" +
                    "}");
            // Checking has first avoids the JSONException that getString throws for a missing key,
            // so an unknown name is returned without going through the catch.
            if(jsonObj.has(name))
            {
                return jsonObj.getString(name);
            }
            return name;
        }catch (Exception e)
        {
            e.printStackTrace();
            return name;
        }
    }


    /**
     * Posts an object {"param": identity block from getGlobalParamObject, "input": param} to
     * gs.WALLETURL plus returnUrl. A secure block is added after hashing: securehash is getHmac
     * over the object's text before secure is added, and data carries that same text. No Basic
     * authentication header is sent. Returns the raw reply, or "ERROR:" plus the exception
     * message.
     */
    public String getOneInServices(String returnUrl,JSONObject param,Context context) {
        SecurePreferences sp = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        String key=sp.getString(Constant.Key);
        MyLog.i("method_URL",gs.WALLETURL+returnUrl);
        MyLog.i("method_XML",param.toString());
        try {
            JSONObject jsnObj = new JSONObject();
            jsnObj.put("param",getGlobalParamObject(context));
            jsnObj.put("input",param);
            JSONObject secureJs = new JSONObject();
            // The hash and the data copy both use jsnObj.toString() taken before secure is put, so
            // they hold identical text. The identity block carries a millisecond timestamp, so the
            // hash differs from call to call.
            String securehash = getHmac(jsnObj.toString(), key);
            secureJs.put("securehash", securehash);
            secureJs.put("data", jsnObj.toString());
            jsnObj.put("secure",secureJs);
            MyLog.i("method_Secure",jsnObj.toString());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = context.getResources().openRawResource(R.raw.base);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            URL url = new URL(gs.WALLETURL + returnUrl);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.connect();

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(jsnObj.toString().getBytes("UTF-8"));
            wr.flush();
            wr.close();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            String data=response.toString();
            MyLog.i("response", data);
            return data;
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            System.out.println("ERROR:" + e.getMessage());
            return "ERROR:" + e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println("ERROR:" + e.getMessage());
            return "ERROR:" + e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR:" + e.getMessage();
        }
    }

    /**
     * Same envelope as getOneInServices, posted to gs.ONEINURL plus returnUrl. Logging is gated by
     * gs.LOG, and any failure returns the bare "ERROR" with no message.
     */
    public String getOneInAddressServices(String returnUrl,JSONObject param,Context context) {
        SecurePreferences sp = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        String key=sp.getString(Constant.Key);
        if (gs.LOG) Log.i("method_URL",gs.ONEINURL+returnUrl);
        if (gs.LOG) Log.i("method_XML",param.toString());

        String response = "ERROR";

        try {
            JSONObject jsnObj = new JSONObject();
            jsnObj.put("param",getGlobalParamObject(context));
            jsnObj.put("input",param);
            JSONObject secureJs = new JSONObject();
            String securehash = getHmac(jsnObj.toString(), key);
            secureJs.put("securehash", securehash);
            secureJs.put("data", jsnObj.toString());
            jsnObj.put("secure",secureJs);
            if (gs.LOG) Log.i("method_Secure",jsnObj.toString());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = context.getResources().openRawResource(R.raw.base);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            URL url = new URL(gs.ONEINURL + returnUrl);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.connect();

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(jsnObj.toString().getBytes("UTF-8"));
            wr.flush();
            wr.close();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuffer resp = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                resp.append(inputLine);
            }
            in.close();

            String data=resp.toString();
            response = data;
            if (gs.LOG) Log.i("RESPONSE_" + returnUrl,response);
        } catch (Exception e) {
            if (gs.LOG) Log.i("EXCEPTION_response",e.toString());
            response = "ERROR";
        }
        return response;
    }

    /**
     * Reads UDID_ID from SecurePreferences. When imagSrin holds a JSON array of ads, it shows the
     * chosen ad image in the dialog's adimage view and opens the ad's link on tap. Exceptions,
     * such as a missing view or field, are logged and leave the dialog unchanged.
     */
    public void SetAdImage(Dialog dialog, Context cnt)
    {
        String adimage="";
        String adimage_link = "";
        try {
            String imagSrin = "";
            SecurePreferences sp = new SecurePreferences(cnt, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
            // UDID_ID is used only to build the ad link's query string.
            String udid = sp.getString("UDID_ID");

            if (!imagSrin.isEmpty()) {
                JSONArray ary = new JSONArray(imagSrin);

                // Each entry with Placeholder "1" overwrites the previous one, so the last such
                // entry supplies the image and link. An entry missing Placeholder, AdImage or
                // AdURL throws and abandons the whole setup.
                for (int i = 0; i < ary.length(); i++)
                {
                    JSONObject obj = ary.getJSONObject(i);
                    String placeholder = obj.getString("Placeholder");
                    if(placeholder.equalsIgnoreCase("1")){
                        adimage = obj.getString("AdImage");
                        adimage_link = obj.getString("AdURL");
                    }
                }

                ImageView faqscreenshot = (ImageView) dialog.findViewById(R.id.adimage);
                String hh = cnt.getPackageManager().getPackageInfo(cnt.getPackageName(), 0).versionName;
                // The ad page receives os, the installed app's versionName and the UDID as query
                // parameters, appended after a literal "?".
                final String AdURL = adimage_link+"?os=Android&version="+hh+"&udidid="+udid;

                // With no image URL the view is hidden, but the click listener is still attached.
                if (!adimage.isEmpty()) {
                    Glide.with(cnt)
                            .load(adimage.trim())
                            .asBitmap()
                            .into(faqscreenshot);
                }else {
                    faqscreenshot.setVisibility(View.GONE);
                }
                // Copied into a final local so the anonymous click listener can capture it.
                final String finalAdimage_link = adimage_link;
                faqscreenshot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Opens AdURL with ACTION_VIEW only when a link was found. Any
                            // exception from starting the activity, such as no app to handle the
                            // intent, is swallowed.
                            if(!finalAdimage_link.isEmpty()){
                                if(finalAdimage_link != null){
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(AdURL));
                                    cnt.startActivity(i);
                                }
                            }
                        }catch (Exception e){

                        }
                    }
                });
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Posts the same param/input/secure envelope as getOneInServices to gs.PAYURL plus returnUrl,
     * and returns the raw reply or "ERROR" on any failure. Its body matches getPayServices line
     * for line, but the two are separate copies, so a change to one does not reach the other.
     */
    public String getPayServicesTest(String returnUrl,JSONObject param,Context context) {
        SecurePreferences sp = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        String key=sp.getString(Constant.Key);
        MyLog.i("method_URL",gs.PAYURL+returnUrl);
        MyLog.i("method_XML",param.toString());
        String response = "ERROR";
        try {
            JSONObject jsnObj = new JSONObject();
            jsnObj.put("param",getGlobalParamObject(context));
            jsnObj.put("input",param);
            JSONObject secureJs = new JSONObject();
            String securehash = getHmac(jsnObj.toString(), key);
            secureJs.put("securehash", securehash);
            secureJs.put("data", jsnObj.toString());
            jsnObj.put("secure",secureJs);
            MyLog.i("method_Secure",jsnObj.toString());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = context.getResources().openRawResource(R.raw.base);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            URL url = new URL(gs.PAYURL + returnUrl);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.connect();

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(jsnObj.toString().getBytes("UTF-8"));
            wr.flush();
            wr.close();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuffer resp = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                resp.append(inputLine);
            }
            in.close();

            String data=resp.toString();

            response = data;
            MyLog.i("RESPONSE_" + returnUrl,response);
        } catch (Exception e) {
            MyLog.i("EXCEPTION_response",e.toString());
            response = "ERROR";
        }
        return response;
    }

    /**
     * Posts the param/input/secure envelope to gs.PAYURL plus returnUrl. Failures, including a
     * non-2xx status that makes getInputStream throw, return "ERROR" with no message.
     */
    public String getPayServices(String returnUrl,JSONObject param,Context context) {
        SecurePreferences sp = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        String key=sp.getString(Constant.Key);
        MyLog.i("method_URL",gs.PAYURL+returnUrl);
        MyLog.i("method_XML",param.toString());
        String response = "ERROR";
        try {
            JSONObject jsnObj = new JSONObject();
            jsnObj.put("param",getGlobalParamObject(context));
            jsnObj.put("input",param);
            JSONObject secureJs = new JSONObject();
            String securehash = getHmac(jsnObj.toString(), key);
            secureJs.put("securehash", securehash);
            secureJs.put("data", jsnObj.toString());
            jsnObj.put("secure",secureJs);
            MyLog.i("method_Secure",jsnObj.toString());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = context.getResources().openRawResource(R.raw.base);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            URL url = new URL(gs.PAYURL + returnUrl);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.connect();

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(jsnObj.toString().getBytes("UTF-8"));
            wr.flush();
            wr.close();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuffer resp = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                resp.append(inputLine);
            }
            in.close();

            String data=resp.toString();

            response = data;
            MyLog.i("RESPONSE_" + returnUrl,response);
        } catch (Exception e) {
            MyLog.i("EXCEPTION_response",e.toString());
            response = "ERROR";
        }
        return response;
    }

    /**
     * Same envelope and "ERROR" convention as getPayServices, posted to gs.MERCHANTURL plus
     * returnUrl. WalletWebService reaches the same base URL using the older envelope that carries
     * no param block.
     */
    public String getOneInMerchantServices(String returnUrl,JSONObject param,Context context) {
        SecurePreferences sp = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        String key=sp.getString(Constant.Key);
        MyLog.i("method_URL",gs.MERCHANTURL+returnUrl);
        MyLog.i("method_XML",param.toString());
        String response = "ERROR";
        try {
            JSONObject jsnObj = new JSONObject();
            jsnObj.put("param",getGlobalParamObject(context));
            jsnObj.put("input",param);
            JSONObject secureJs = new JSONObject();
            String securehash = getHmac(jsnObj.toString(), key);
            secureJs.put("securehash", securehash);
            secureJs.put("data", jsnObj.toString());
            jsnObj.put("secure",secureJs);
            MyLog.i("method_Secure",jsnObj.toString());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = context.getResources().openRawResource(R.raw.base);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            URL url = new URL(gs.MERCHANTURL + returnUrl);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.connect();

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(jsnObj.toString().getBytes("UTF-8"));
            wr.flush();
            wr.close();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuffer resp = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                resp.append(inputLine);
            }
            in.close();

            String data=resp.toString();
            response = data;
            MyLog.i("RESPONSE_" + returnUrl,response);
        } catch (Exception e) {
            MyLog.i("EXCEPTION_response",e.toString());
            response = "ERROR";
        }
        return response;
    }

    /**
     * Works like getOneInServices against gs.WALLETURL, with three differences. The identity block
     * comes from getGlobalParamObjectMobile, with gmailID as username. Success returns "OK:::"
     * plus the reply. Any failure returns "ERROR" without a message.
     */
    public String getOneInServicesMobileActivation(String returnUrl,JSONObject param,String gmailID,Context context) {
        SecurePreferences sp = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        String key=sp.getString(Constant.Key);
        MyLog.i("method_URL",gs.WALLETURL+returnUrl);
        MyLog.i("method_XML",param.toString());
        String response = "ERROR";
        String respParam = "";

        try {
            JSONObject jsnObj = new JSONObject();
            jsnObj.put("param",getGlobalParamObjectMobile(context,gmailID));
            jsnObj.put("input",param);
            JSONObject secureJs = new JSONObject();
            String securehash = getHmac(jsnObj.toString(), key);
            secureJs.put("securehash", securehash);
            secureJs.put("data", jsnObj.toString());
            jsnObj.put("secure",secureJs);
            MyLog.i("method_Secure",jsnObj.toString());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = context.getResources().openRawResource(R.raw.base);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            URL url = new URL(gs.WALLETURL + returnUrl);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.connect();

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(jsnObj.toString().getBytes("UTF-8"));
            wr.flush();
            wr.close();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuffer resp = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                resp.append(inputLine);
            }
            in.close();

            String data=resp.toString();

            respParam = data;
            response = "OK:::" + respParam;
            MyLog.i(returnUrl + "_response","" + response.toString());
        } catch (Exception e) {
            MyLog.i("EXCEPTION_response",e.toString());
            response = "ERROR";
        }
        return response;
    }


    /**
     * Turns the stored encrypted key into an HMAC key and signs data. AESKey is Base64 of AES
     * ciphertext, decrypted with gs.ivBytes and gs.keyBytes. The plaintext, read in the default
     * charset, loses its first and last five characters, and the UTF-8 bytes of the rest key an
     * HMAC-SHA256. The digest is returned as 64 lowercase hex characters. Example: a 42-character
     * ASCII plaintext leaves a 32-byte key. Fewer than 10 characters throw
     * StringIndexOutOfBoundsException; exactly 10 leave an empty key that SecretKeySpec rejects.
     */
    public String getHmac(String data, String AESKey) throws Exception {
        String hash2;
        Mac mac = Mac.getInstance("HmacSHA256");
        byte[] cipherText = Base64.decode(AESKey, Base64.DEFAULT);
        AESEncrptDecrypt decryptor = new AESEncrptDecrypt();
        byte[] thedata = AESEncrptDecrypt.decrypt(gs.ivBytes, gs.keyBytes, cipherText);
        String decryptedText = new String(thedata);
        // the decrypted key is wrapped in five padding characters on each side
        String decStr = decryptedText.substring(5,(decryptedText.length() - 5));
        byte[] newKey = decStr.getBytes("UTF-8");
        SecretKeySpec secretKey = new SecretKeySpec(newKey, "HmacSHA1");
        mac.init(secretKey);
        byte[] digest = mac.doFinal(data.getBytes());
        hash2= bytesToHexString(digest);
        return hash2;
    }

    /**
     * Builds the identity block sent as "param": app credentials from gs and the stored mobile
     * number as username. It adds the stored wallet password encrypted by encryptPWD, and the UUID
     * as both deviceid and deviceuniqueid. The FCM id goes under udid and UDID_ID under udid_id,
     * plus company, app OS and the current time. Any exception, for example from encryptPWD,
     * returns an empty object, so the request still goes out but without these fields.
     */
    public JSONObject getGlobalParamObject(Context context){
        try {
            SecurePreferences sp = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
            String mobileno=sp.getString(Constant.Mobile);
            // encryptPWD returns "" for an empty stored password, so a password that is not yet
            // set is sent as an empty string rather than as ciphertext.
            String walletPassword=encryptPWD(sp.getString(Constant.WalletPassword));
            String gcm = sp.getString(Constant.FCMID);
            String udid = sp.getString("UDID_ID");
            String uuid=sp.getString(Constant.UUID);
            Calendar cc=Calendar.getInstance();
            // The English locale keeps Western digits in the timestamp whatever the device
            // language. The time uses the device's default time zone and includes milliseconds.
            SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
            String date=sdf.format(cc.getTime());
            JSONObject db = new JSONObject();
            db.put("appusername", gs.USERNAME);
            db.put("apppassword", gs.PASSWORD);
            db.put("username", mobileno);
            db.put("password", walletPassword);
            db.put("deviceid", uuid);
            db.put("udid", gcm);
            db.put("udid_id", udid);
            db.put("company", gs.Company);
            db.put("deviceuniqueid", uuid);
            db.put("appos", gs.AppOS);
            db.put("date",date);
            return db;
        }catch (Exception e){
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Same fields as getGlobalParamObject, except that username is gmailID and udid comes from the
     * "GCMID" entry rather than Constant.FCMID. An exception returns an empty object.
     */
    public JSONObject getGlobalParamObjectMobile(Context context,String gmailID){
        try {
            SecurePreferences sp = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
            sp.getString(Constant.Mobile);
            String gcm = sp.getString("GCMID");
            String udid = sp.getString("UDID_ID");
            String uuid = sp.getString(Constant.UUID);
            String walletPassword=encryptPWD(sp.getString(Constant.WalletPassword));
            Calendar cc=Calendar.getInstance();
            SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
            String date=sdf.format(cc.getTime());
            JSONObject db = new JSONObject();
            db.put("appusername", gs.USERNAME);
            db.put("apppassword", gs.PASSWORD);
            db.put("username", gmailID);
            db.put("password", walletPassword);
            db.put("deviceid", uuid);
            db.put("udid", gcm);
            db.put("udid_id", udid);
            db.put("company", gs.Company);
            db.put("appos", gs.AppOS);
            db.put("deviceuniqueid", uuid);
            db.put("date",date);
            return db;
        }catch (Exception e){
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Posts to gs.MAINURL plus returnurl. The identity block is first merged into param under its
     * "param" key. The merged text is then hashed, and secure is added with the hash and that same
     * text. param must be JSON object text, and any "param" key it already has is overwritten.
     * Returns "OK:::" plus the reply, or "ERROR:" plus the message. The finally block closes the
     * reader and disconnects on every path.
     */
    public String getServices(String returnurl,String param,Context context){
        SecurePreferences sp = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        String key=sp.getString(Constant.Key);
        if (gs.LOG) Log.i("method_URL",gs.MAINURL+returnurl);
        if (gs.LOG) Log.i("method_XML",param);
        HttpsURLConnection urlConnection = null;
        BufferedReader in = null;
        try {
            JSONObject jb = new JSONObject(param);
            jb.put("param",getGlobalParamObject(context));
            param =  jb.toString();

            JSONObject secureJs = new JSONObject();
            String securehash = getHmac(param, key);
            secureJs.put("securehash", securehash);
            secureJs.put("data", param);
            // Rebuilding from the hashed text makes secure.data exactly the string that was
            // signed, with secure then added on top of it.
            jb = new JSONObject(param);
            jb.put("secure", secureJs);
            param = jb.toString();
            if (gs.LOG) Log.i("method_Secure",param.toString());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = context.getResources().openRawResource(R.raw.base);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            URL url = new URL(gs.MAINURL + returnurl);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.connect();

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(param.toString().getBytes("UTF-8"));
            wr.flush();
            wr.close();

            in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            String data=response.toString();
            if (gs.LOG) Log.i(url + "_response",data);
            if (gs.LOG) Log.i("RESPONSE_" + returnurl,"OK:::" + data);
            return "OK:::" + data;
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            if (gs.LOG) System.out.println("ERROR:" + e.getMessage());
            return "ERROR:" + e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            if (gs.LOG) System.out.println("ERROR:" + e.getMessage());
            return "ERROR:" + e.getMessage();
        } catch (Exception e) {
            e.printStackTrace();
            if (gs.LOG) Log.i("EXCEPTION_" + returnurl,e.toString());
            return "ERROR:" + e.getMessage();
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            if (urlConnection != null) urlConnection.disconnect();
        }
    }

    /**
     * Posts {"param": identity block, "input": obj, "secure": {"data": obj text}} to gs.MAINURL
     * plus returnurl. Unlike the other enveloped calls, it reads no stored key and puts no
     * securehash. secure.data holds only obj's text rather than the whole request. Returns the raw
     * reply, or "ERROR:" plus the exception message.
     */
    public String getSecretKey(String returnurl,JSONObject obj,Context context){
        MyLog.i("method_URL",gs.MAINURL+returnurl);
        MyLog.i("method_XML",obj.toString());
        String param2="";
        try {
            param2 = obj.toString();
            JSONObject secureJs = new JSONObject();
            secureJs.put("data", param2);
            JSONObject jb = new JSONObject();
            jb.put("param",getGlobalParamObject(context));
            jb.put("input",obj);
            jb.put("secure", secureJs);
            param2 = jb.toString();

            if (gs.LOG) Log.i("method_Secure",param2.toString());
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = context.getResources().openRawResource(R.raw.base);
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
            } finally {
                caInput.close();
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            URL url = new URL(gs.MAINURL + returnurl);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.connect();

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(param2.toString().getBytes("UTF-8"));
            wr.flush();
            wr.close();

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            String data=response.toString();

            if (gs.LOG) Log.i(url + "_response",data);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return "ERROR:" + e.getMessage();
        }
    }

    /**
     * Returns true when str has usable content. null, "" and the exact lowercase text "null", such
     * as a JSON null read as a string, all give false. Whitespace-only text such as " ", and
     * "NULL" in capitals, count as usable.
     */
    public boolean nullCheck(String str){
        if(str == null || str.isEmpty() || str.equals("null")){
            return false;
        }
        return true;
    }


    /**
     * Builds the commission line for display. For lang "ar" in any case, the currency comes first
     * and a fixed literal precedes the R.string.commission label. Otherwise the label comes first
     * and the currency last. Example with comm "2" and cur "EUR": lang "en" gives the label text
     * plus " = 2 EUR". Lang "AR" gives "EUR 2 = " followed by the fixed literal and the label.
     */
    public String getComString(String comm, String cur, String lang,Context context){
        String reCom = "";

        if(lang.toLowerCase().equals("ar")){
            reCom = cur + " " + comm + " = " + "Og Money " + context.getResources().getString(R.string.commission);
        }else{
            reCom = context.getResources().getString(R.string.commission) + " = " + comm + " " + cur;
        }

        return reCom;
    }

}
