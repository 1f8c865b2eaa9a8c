/*
 * Signs a user in with a mobile number and password, then decides where to go next. onCreate reads
 * the launching intent's flags and shows the saved country's dialling code. Tapping login builds a
 * JSON request from that code, the typed number and an encrypted password, and runs LoginService
 * off the UI thread. On a status code of "0" the returned profile is written to SecurePreferences.
 * askPermission then moves through the fingerprint permission and opt-in prompt, and the normal
 * paths end in init(), which returns a result, goes back, or opens the tab screen, then finishes.
 * The country picker, setCountries and the login request all share selectedCountryISD.
 */
package com.lordavio.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.model.WalletAccountEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyLog;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    Context context;
    SecurePreferences sharedPreferences;
    String lang;
    TextView pass;
    GlobalState gs;
    UtilityClass uc;
    TextView countrycode;
    /**
     * Filled only when ActivityResult is set, then handed to the caller in init().
     */
    ArrayList<WalletAccountEntity> accounts;
    String UUID;
    /**
     * Plain password from the last login tap, kept so onPostExecute can store it after a
     * successful response.
     */
    String password;
    /**
     * Both are read from the launching intent in onCreate: ActivityResult makes init() return the
     * parsed wallet accounts, otherwise ReturnBackOnSamePage chooses between going back and
     * opening the tab screen.
     */
    boolean ReturnBackOnSamePage = true, ActivityResult = false;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    final int REQUEST_USE_FINGERPRINT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        pass = (TextView) findViewById(R.id.password);
        gs = GlobalState.GetGlobalState();
        uc = new UtilityClass();
        context = this;
        lang = getResources().getConfiguration().locale.getLanguage();
        // Every read and write in this activity goes through this instance, which is built from
        // the GlobalState name and keys, the same way the payment channel adapter builds its own.
        sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        UUID = sharedPreferences.getString(Constant.UUID);
        // When the extras are absent, the defaults are to go back to the caller after login and to
        // return no result.
        ReturnBackOnSamePage = getIntent().getBooleanExtra("ReturnBackOnSamePage", true);
        ActivityResult = getIntent().getBooleanExtra("ActivityResult", false);
        try {
            findViewById(R.id.login).setOnClickListener(this);
            findViewById(R.id.forgotpassword).setOnClickListener(this);
            countrycode = (TextView) findViewById(R.id.countrycode);
            TextView registration = (TextView) findViewById(R.id.registration);
            TextView forgotpassword = (TextView) findViewById(R.id.forgotpassword);
            // The whole label is underlined, with the span running from 0 to the text length, so
            // the sign-up and forgot-password texts read as links.
            SpannableString content = new SpannableString(getResources().getString(R.string.SignUpNow));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            SpannableString content1 = new SpannableString(getResources().getString(R.string.ForgotPassword));
            content1.setSpan(new UnderlineSpan(), 0, content1.length(), 0);
            forgotpassword.setText(content1);
            forgotpassword.setOnClickListener(this);
            registration.setText(content);
            registration.setOnClickListener(this);
            // Must run after countrycode is bound, because it writes the chosen dialling code into
            // that view.
            setCountries();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void Home(View v) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP closes the activities above an existing MainActivity in the task instead of
        // stacking a new one over them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                try {
                    String mobile = ((TextView) findViewById(R.id.mobile)).getText().toString();
                    password = pass.getText().toString();
                    // Each failed check shows a toast and returns before any request is built or
                    // sent.
                    if (mobile.isEmpty()) {
                        Toast.makeText(context, R.string.ERRFillProperDetials, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (mobile.length() <= 0) {
                        Toast.makeText(context, R.string.invalidmobilenumberlength, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (password.isEmpty()) {
                        Toast.makeText(context, R.string.ERRFillProperDetials, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    sharedPreferences.getString("GCMID");
                    JSONObject obj = new JSONObject();
                    // The username is the selected country's dialling code followed by the typed
                    // number, e.g. code "971" and mobile "501234567" give "971501234567".
                    obj.put("username", gs.CheckForUpdate.countries.get(selectedCountryISD).CountryISDCode + mobile);
                    // Only the encrypted form is sent; the plain text stays in the password field
                    // so it can be stored after success.
                    obj.put("password", uc.encryptPWD(password));
                    // The network call runs off the UI thread, and its result comes back through
                    // onPostExecute.
                    new LoginService(obj).execute();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    pass.setText("");
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                    return;
                }
                break;
            case R.id.forgotpassword:
                try {
                    Intent intent = new Intent(this, ForgotPasswordActivity.class);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                    return;
                }
                break;
            case R.id.registration:
                try {
                    Intent intent = new Intent(this, RegistrationActivity.class);
                    startActivity(intent);
                    // The login screen is closed so that pressing back from registration does not
                    // return here.
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                    return;
                }
                break;
            case R.id.countrycode:
                try {
                    // Builds a title-less dialog that lists every country from GlobalState;
                    // tapping a row stores its index, shows its dialling code and closes the
                    // dialog.
                    final CountryMSDINAdapter adapter = new CountryMSDINAdapter(context, R.layout.country_tab1, gs.CheckForUpdate.countries);
                    final Dialog setngDiloag = new Dialog(context, R.style.CustomDialog);
                    setngDiloag.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.country_list_popup1, null, false);
                    TextView textView = (TextView) view.findViewById(com.lordavio.activity.R.id.title);
                    textView.setText(getResources().getString(R.string.SelectCountry));
                    ListView listview = (ListView) view.findViewById(R.id.listView);
                    listview.setAdapter(adapter);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> a, View v, int i, long l) {
                            selectedCountryISD = i;
                            countrycode.setText(gs.CheckForUpdate.countries.get(selectedCountryISD).CountryISDCode);
                            setngDiloag.cancel();
                        }
                    });
                    // Despite its name this button has the id cancel, and it only closes the
                    // dialog without changing the selection.
                    Button ok = (Button) view.findViewById(R.id.cancel);
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setngDiloag.cancel();
                        }
                    });
                    setngDiloag.setContentView(view);
                    setngDiloag.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                    return;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Wraps the Login service call: onPreExecute shows a progress dialog, doInBackground sends the
     * JSON, and onPostExecute hides the dialog and reads the status block back on the UI thread.
     */
    public class LoginService extends AsyncTask<String, Integer, String> {
        JSONObject obj;
        Dialog LDialog;

        public LoginService(JSONObject o) {
            this.obj = o;
        }

        @Override
        protected void onPreExecute() {
            LDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // params is ignored; the request body is the JSONObject given to the constructor,
            // since execute() is called with no arguments.
            return uc.getOneInServices("Login", obj, LoginActivity.this);
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is hidden first so that every branch below, the error paths included,
            // leaves no progress dialog open.
            uc.hideDialog(LDialog);
            try {
                JSONObject jObj = new JSONObject(result);
                JSONObject jsAuth = jObj.getJSONObject("status");
                String ResposneCode = jsAuth.getString("statuscode");

                // Status code "0" means success: each field of the response object is copied into
                // preferences under its Constant key.
                if (ResposneCode.equals("0")) {
                    JSONObject js = jObj.getJSONObject("response");
                    sharedPreferences.put(Constant.UserID, js.getString("userid"));
                    sharedPreferences.put(Constant.ProfileID, js.getString("profileid"));
                    sharedPreferences.put(Constant.FullName, js.getString("fullname"));
                    sharedPreferences.put(Constant.Mobile, js.getString("mobile"));
                    sharedPreferences.put(Constant.Email, js.getString("email"));
                    sharedPreferences.put(Constant.IsEmailVerified, js.getString("isemailverified"));
                    sharedPreferences.put(Constant.IsMobileVerified, js.getString("ismobileverified"));
                    sharedPreferences.put(Constant.CountryCode, js.getString("countrycode"));
                    sharedPreferences.put(Constant.WalletPassword, password);
                    // Marks the user as registered and active and drops any pending activation
                    // entry; the payment channel adapter reads Active to decide whether wallet
                    // balances are shown.
                    sharedPreferences.put(Constant.Register, "True");
                    sharedPreferences.put(Constant.Active, "True");
                    sharedPreferences.removeValue(Constant.Activation);
                    // Wallet accounts are parsed only when the caller expects them back as an
                    // activity result.
                    if (ActivityResult) {
                        String IsWalletAvailable = js.getString("IsWalletAvailable");
                        sharedPreferences.put(Constant.IsWalletAvailable, IsWalletAvailable);
                        JSONArray jsonArray = js.getJSONArray("walletaccounts");
                        accounts = new ArrayList<WalletAccountEntity>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            WalletAccountEntity entity = new WalletAccountEntity();
                            entity.userid = obj.getString("userid");
                            entity.walletID = obj.getString("walletID");
                            entity.walletType = obj.getString("walletType");
                            entity.walletTypeID = obj.getString("walletTypeID");
                            entity.walletTypeCountryID = obj.getString("walletTypeCountryID");
                            entity.countrycode = obj.getString("countrycode");
                            entity.walletName = obj.getString("walletName");
                            entity.walletCode = obj.getString("walletCode");
                            entity.currency = obj.getString("currency");
                            // The balance arrives encrypted and is decrypted before it is stored
                            // or shown.
                            entity.balance = uc.decryptAccnt(obj.getString("balance"));
                            // The first account supplies the default wallet balance, currency and
                            // code in preferences; with three accounts, only index 0 is saved
                            // there, while all three go into the list.
                            if (i == 0) {
                                sharedPreferences.put(Constant.WBALANCE, entity.balance);
                                sharedPreferences.put(Constant.WCURRENCY, entity.currency);
                                sharedPreferences.put(Constant.WCODE, entity.walletCode);
                            }
                            accounts.add(entity);
                        }
                    }
                    // Continues to the fingerprint steps, which lead on to init().
                    askPermission();
                } else if (ResposneCode.equals(gs.SIGNOUTERRORCODE) || ResposneCode.equals(gs.INACTIVECODE)) {
                    // Session ended or account inactive: show the message and log out
                    String ResposneMessage = jsAuth.getString("statusdescription");
                    String Translations = jsAuth.getString("Translations");
                    ShowErrorDialog.ShowErrorDialogLogOut(uc.getStringOneIn(ResposneMessage, Translations, lang), context);
                    return;
                } else {
                    // Any other code shows the server message localised for the device language
                    // and clears the password; if the description or translations are missing, the
                    // generic error is shown instead.
                    try {
                        String ResposneMessage = jsAuth.getString("statusdescription");
                        String Translations = jsAuth.getString("Translations");
                        pass.setText("");
                        ShowErrorDialog.ShowErrorDialog(uc.getStringOneIn(ResposneMessage, Translations, lang), context);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        pass.setText("");
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                    }
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                pass.setText("");
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }
    }

    /**
     * Below Android M there are no runtime permissions, so it goes straight to init(). On M and
     * later it requests USE_FINGERPRINT when that is not yet granted, and otherwise opens the
     * opt-in prompt.
     */
    void askPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MyLog.i("fingureprint", "1");
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            android.Manifest.permission.USE_FINGERPRINT
                    }, REQUEST_USE_FINGERPRINT);
                } else
                    askForFingureprint();
            } else {
                init();
                MyLog.i("fingureprint", "2");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A denied or cancelled request skips the fingerprint prompt and moves on to init().
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the fingerprint request code is handled; any other code leaves the switch with
        // nothing done.
        switch (requestCode) {
            case REQUEST_USE_FINGERPRINT: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    askForFingureprint();
                    MyLog.i("fingureprint", "3");
                } else {
                    init();
                    MyLog.i("fingureprint", "4");
                }

            }
        }
    }

    /**
     * The prompt appears only when no fingerprint choice is stored yet and the device has enrolled
     * fingerprints. OK stores "true", Cancel stores "false", and cancelable(false) stops the
     * dialog from being dismissed any other way, so every path, an exception included, ends in
     * init().
     */
    void askForFingureprint() {
        try {
            if (sharedPreferences.getString(Constant.FingureprintAuthentication).isEmpty() && checkFingureprint()) {
                new MaterialDialog.Builder(this)
                        .title(R.string.FingureprintAuthentication)
                        .content(R.string.FingureprintAuthenticationMsg)
                        .positiveText(R.string.OK)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                sharedPreferences.put(Constant.FingureprintAuthentication, "true");
                                dialog.dismiss();
                                init();
                                MyLog.i("fingureprint", "5");
                            }
                        })
                        .negativeText(R.string.Cancel).cancelable(false)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                sharedPreferences.put(Constant.FingureprintAuthentication, "false");
                                dialog.dismiss();
                                init();
                                MyLog.i("fingureprint", "6");
                            }
                        })
                        .show();
            } else {
                init();
                MyLog.i("fingureprint", "7");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            init();
            MyLog.i("fingureprint", "8");
        }
    }

    /**
     * Returns true only on Android M or later with fingerprint hardware and at least one enrolled
     * fingerprint; an older SDK or a SecurityException gives false.
     */
    boolean checkFingureprint() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                if (!fingerprintManager.isHardwareDetected())
                    return false;
                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    return false;
                }
                return true;
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Finishes the login flow. With ActivityResult it sets RESULT_OK with the accounts; otherwise
     * with ReturnBackOnSamePage it goes back; otherwise it opens the tab screen when the stored
     * Active flag is "true". The finish() at the end runs in every branch.
     */
    public void init() {
        if (ActivityResult) {
            Intent data = new Intent();
            // accounts is filled in onPostExecute under the same ActivityResult flag, so here it
            // holds the list that was just parsed.
            data.putExtra("accounts", accounts);
            setResult(RESULT_OK, data);
        } else if (ReturnBackOnSamePage) {
            onBackPressed();
        } else {
            try {
                if (sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                    if (lang.equalsIgnoreCase("ar")) {
                        startActivity(new Intent(context, OneInTabActivity.class));
                    } else {
                        startActivity(new Intent(context, OneInTabActivity.class));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }
        finish();
    }

    /**
     * Scans the whole country list and keeps the last index whose two-letter code equals the
     * stored CCountryTwoLetterCode, then shows that country's dialling code.
     */
    private void setCountries() {
        for (int i = 0; i < gs.CheckForUpdate.countries.size(); i++) {
            if (sharedPreferences.getString(Constant.CCountryTwoLetterCode).equals(gs.CheckForUpdate.countries.get(i).CountryTwoLetterCode)) {
                selectedCountryISD = i;
            }
        }
        countrycode.setText(gs.CheckForUpdate.countries.get(selectedCountryISD).CountryISDCode);
    }

    /**
     * Index into gs.CheckForUpdate.countries, written by setCountries and the picker dialog and
     * read by the login request.
     */
    int selectedCountryISD = -1;
}
