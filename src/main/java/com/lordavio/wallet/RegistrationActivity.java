/*
 * Runs the wallet sign-up screen. onCreate reads stored preferences and language, wires the
 * register and login links, then shows a full-screen disclaimer that back cannot close; only its
 * OK button calls setCountries, which fills the dialling code and sets proceed, and registering is
 * refused while proceed is false. A valid form is packed into JSON and sent by RegisterService off
 * the main thread. On success the returned account fields are saved to SecurePreferences and
 * ActivationActivity opens; otherwise an error dialog shows. Most exits first re-apply the stored
 * language through setLanguage.
 */
package com.lordavio.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.utility.VersionUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegistrationActivity extends Activity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    Context context;

    SecurePreferences sharedPreferences;
    UtilityClass uc;
    GlobalState gs;
    String lang;
    TextView ccode;

    String mob;
    String email;
    String password;
    /**
     * Stays false until setCountries runs, which happens when the disclaimer is accepted or
     * ResendMobileCode is called; the register case checks it first.
     */
    boolean proceed = false;
    /**
     * Matches any ASCII letter in either case, so the password rule below needs at least one
     * letter.
     */
    private final Pattern hasLetter = Pattern.compile("[A-Za-z]");
    /**
     * Matches any single digit, so together with hasLetter the password rule needs at least one
     * letter and one digit.
     */
    private final Pattern hasNumber = Pattern.compile("\\d");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_activity);
        gs = GlobalState.GetGlobalState();
        uc = new UtilityClass();
        context = this;
        sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        // Read before setLanguage below runs, so lang holds the configuration language at this
        // moment; it is later appended to the disclaimer address, sent as the request locale and
        // used to pick error translations.
        lang = getResources().getConfiguration().locale.getLanguage();
        UUID = sharedPreferences.getString(Constant.UUID);
        setLanguage(sharedPreferences.getString(Constant.Language));
        // If a view is missing, the exception is printed and onCreate still goes on to show the
        // disclaimer.
        try {
            findViewById(R.id.register).setOnClickListener(this);

            TextView textView = (TextView) findViewById(R.id.loginnow);
            SpannableString content = new SpannableString(getResources().getString(R.string.LoginNow));
            // The underline spans the whole text, from index 0 to its length.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            textView.setText(content);
            textView.setOnClickListener(this);

            ccode = (TextView) findViewById(R.id.ccode);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on every creation of the activity, so the disclaimer is shown each time the screen
        // opens.
        setDisclaimer();
    }

    public void Home(View view) {
        Intent intent = new Intent(context, MainActivity.class);
        // With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
        // closed instead of a second copy stacking up.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    String UUID;


    void setDisclaimer() {
        final Dialog settingsDialog = new Dialog(context, R.style.CustomDialog);
        // The feature request must come before setContentView at the end of this method, because
        // Android rejects feature requests once content has been added.
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.disclaimer_popup, null, false);
        // -1 is MATCH_PARENT for both width and height, so the dialog fills the screen.
        settingsDialog.getWindow().setLayout(-1, -1);

        Button okButton = (Button) layout.findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsDialog.cancel();
                // Closes the dialog and fills the dialling code; this is the dialog's only path
                // that sets proceed, so the register button works only after this click.
                setCountries();
            }
        });
        Button cancelButton = (Button) layout.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsDialog.cancel();
                setLanguage(sharedPreferences.getString(Constant.Language));
                Intent intent = new Intent(context, LoginActivity.class);
                // Leaving by cancel starts LoginActivity with the return flag and finishes this
                // screen, so registration cannot continue without accepting.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ReturnBackOnSamePage", true);
                startActivity(intent);
                finish();
            }
        });

        final ProgressBar pb = (ProgressBar) layout.findViewById(R.id.progressBar);
        WebView webView = (WebView) layout.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        // Take focus on touch so form fields inside the page can receive input
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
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

        webView.setWebViewClient(new WebViewClient() {
            // One flag for this client, not one per address, so across all pages shown in this
            // dialog only one failed load is retried.
            boolean reloaded;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link inside this WebView and returns true, so navigation stays in
                // the dialog instead of opening another app.
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                if (gs.LOG) {
                    Log.i("onReceivedSslError", "SSLERROR");
                }
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                if (gs.LOG) {
                    Log.i("OnRECEIVEERROR", failingUrl);
                }
                // A failing http or https address is loaded again once, so an offline page
                // does not reload without end.
                if (failingUrl.startsWith("http") && !reloaded) {
                    reloaded = true;
                    view.loadUrl(failingUrl);
                }

            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (gs.LOG) {
                    Log.i("PAGESTART", url);
                }
                // The bar shows while a page loads and becomes INVISIBLE afterwards, which keeps
                // its space in the layout.
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (gs.LOG) {
                    Log.i("PAGEFINISHED", url);
                }
                pb.setVisibility(View.INVISIBLE);
                // After each page finishes, the stored language is applied to the resources again,
                // so strings read later come from that language.
                setLanguage(sharedPreferences.getString(Constant.Language));
            }
        });
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // The address is the WalletDisclaimer base with the language code from onCreate appended.
        webView.loadUrl((gs.WalletDisclaimer + lang));

        settingsDialog.setContentView(layout);
        // Not cancelable, so back and outside touches do nothing and only the two buttons close
        // it.
        settingsDialog.setCancelable(false);
        settingsDialog.show();


    }

    private void SendEmail(String message) {
        // Opens a chooser for a plain-text send intent with the given body; if no app can handle
        // it, a toast is shown instead.
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, "{}");
        emailIntent.putExtra(Intent.EXTRA_CC, "{}");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Payit Global " + getResources().getString(R.string.disclaimer));
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);

        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context,
                    "There is no email client installed.", Toast.LENGTH_LONG).show();
        }

    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }


    public void ResendMobileCode(View portView) {
        // The text is saved before re-inflating, because setContentView replaces every view and
        // the new loginnow view would show only the layout's plain text without the underline.
        CharSequence loginNow = ((TextView) findViewById(R.id.loginnow)).getText();
        setContentView(R.layout.registration_activity);
        // The new views get the listeners, the text and the field that onCreate gave the old ones.
        findViewById(R.id.register).setOnClickListener(this);
        ((TextView) findViewById(R.id.loginnow)).setText(loginNow);
        findViewById(R.id.loginnow).setOnClickListener(this);
        ccode = (TextView) findViewById(R.id.ccode);
        // Selects the country again and sets proceed to true, without showing the disclaimer
        // again.
        setCountries();
    }

    Button dateofbirth;

    /**
     * Position in gs.CheckForUpdate.countries of the chosen country, or -1 while none is chosen;
     * the register request reads the two-letter code at this index.
     */
    int selectedCountryISD = -1;
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ccode:
                try {
                    // The adapter shows the same country list that onItemClick indexes, so a
                    // tapped position maps straight to a list entry.
                    CountryMSDINAdapter adapter = new CountryMSDINAdapter(
                            context, R.layout.country_tab1, gs.CheckForUpdate.countries);
                    final Dialog settingsDialog = new Dialog(context, R.style.CustomDialog);

                    settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View popup = inflater.inflate(R.layout.country_list_popup1, null, false);

                    ((TextView) popup.findViewById(com.lordavio.activity.R.id.title)).setText(getResources().getString(R.string.selectPaymentChannel));
                    ListView listView = (ListView) popup.findViewById(R.id.listView);

                    listView.setAdapter(adapter);
                    listView.requestFocus();
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View viewholder, int position, long id) {
                            // Uses the tapped position as the list index; this holds only while
                            // the adapter shows the countries in list order with no extra rows.
                            selectedCountryISD = position;
                            ccode.setText(gs.CheckForUpdate.countries.get(selectedCountryISD).CountryISDCode);
                            settingsDialog.cancel();
                        }
                    });


                    Button cancelButton = (Button) popup.findViewById(R.id.cancel);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            settingsDialog.cancel();
                        }
                    });

                    settingsDialog.setContentView(popup);
                    settingsDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                }
                break;
            case R.id.dateofbirth:
                if (gs.LOG) {
                    Log.i("OnClick", "dateofbirth");
                }
                try {
                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog dpd = DatePickerDialog.newInstance(
                            RegistrationActivity.this,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                    );
                    dpd.setAccentColor(Color.parseColor("#0064ac"));
                    dpd.show(getFragmentManager(), "Datepickerdialog");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.register:
                try {
                    // Until the disclaimer has been accepted, any register tap only shows the
                    // generic error.
                    if (!proceed) {
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                        return;
                    }

                    TextView mobile = (TextView) findViewById(R.id.mobile);

                    // The number is the dialling code text plus the typed digits. For example a
                    // 3-character code plus 7 digits gives length 10 and fails the length check
                    // below, while 8 digits give 11 and pass.
                    mob = ccode.getText().toString() + mobile.getText().toString();
                    email = ((TextView) findViewById(R.id.email)).getText().toString().trim();
                    password = ((TextView) findViewById(R.id.password)).getText().toString();

                    // Checks run in order, so an empty field reports FillProperDetail before the
                    // length or email rules are tried.
                    if (mob.length() <= 3 || email.isEmpty() || password.isEmpty()) {
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                        return;
                    } else if (mob.length() < 11) {
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.invalidmobilenumberlength, context);
                        return;
                    } else if (!isEmailValid(email)) {
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.InvalidEmail, context);
                        return;
                    } else if (password.isEmpty()) {
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                        return;
                    }

                    String repassword = ((TextView) findViewById(R.id.reenter)).getText().toString();
                    if (repassword.isEmpty()) {
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                        return;
                    } else if (!password.equals(repassword)) {
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.RePasswordShouldMatch, context);
                        return;
                    }


                    // Both values are non-empty and equal by now, so here validateNewPass can fail
                    // only on the length, letter and digit rules.
                    String passwordCheck = validateNewPass(password, repassword);
                    // Any result other than "Success" is the text to show the user; the request
                    // below is built only on success.
                    if (!passwordCheck.equalsIgnoreCase("Success")) {
                        AlertDialog mDialog = new AlertDialog.Builder(context).create();
                        mDialog.setCancelable(false);
                        mDialog.setMessage(passwordCheck);
                        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        });
                        mDialog.show();
                    }

                    sharedPreferences.getString("GCMID");

                    if (passwordCheck.equalsIgnoreCase("Success")) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("mobileno", mob);
                        jsonObject.put("email", email);
                        // The request carries the encrypted password, while the plain value stays
                        // in the password field for RegisterService to store.
                        jsonObject.put("password", uc.encryptPWD(password));
                        jsonObject.put("firstname", "");
                        jsonObject.put("lastname", "");
                        jsonObject.put("fullname", "");
                        // Needs selectedCountryISD to be a valid index; with -1 get throws, and
                        // the catch below only prints the trace, so no request is sent.
                        jsonObject.put("countrycode", gs.CheckForUpdate.countries.get(selectedCountryISD).CountryTwoLetterCode);
                        jsonObject.put("dateofbirth", "");
                        jsonObject.put("otptype", "sms");
                        jsonObject.put("mobilecountrycode", ccode.getText().toString());
                        jsonObject.put("locale", lang);


                        // A new task object is created for each tap, because an AsyncTask instance
                        // can be executed only once.
                        new RegisterService(jsonObject).execute();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.loginnow:

                try {
                    // The stored language is applied before leaving, so LoginActivity is created
                    // with it.
                    setLanguage(sharedPreferences.getString(Constant.Language));
                    Intent intent = new Intent(RegistrationActivity.this, LoginActivity.class);
                    intent.putExtra("ReturnBackOnSamePage", true);
                    startActivity(intent);
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear counts from 0, so 1 is added and one-digit parts are zero-padded; year 1990,
        // month 0, day 5 gives "05/01/1990".
        String month = String.valueOf(monthOfYear + 1);
        if (month.length() == 1) {
            month = "0" + month;
        }
        String day = String.valueOf(dayOfMonth);
        if (day.length() == 1) {
            day = "0" + day;
        }

        String date = day + "/" + month + "/" + year;

        dateofbirth.setText(date);
    }

    /**
     * Sends the prepared JSON to the "Register" service. The call runs in the background, and the
     * reply is handled on the main thread, where it either saves the account and moves on to
     * activation or shows an error.
     */
    public class RegisterService extends AsyncTask<String, Integer, String> {
        Dialog LDialog;
        JSONObject obj;

        public RegisterService(JSONObject jsonObject) {
            this.obj = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the loading dialog is visible
            // while the request is in flight.
            LDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs off the main thread; the returned reply string is passed unchanged to
            // onPostExecute.
            String data = uc.getOneInServices("Register", obj, context);
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            // The loading dialog is hidden before parsing, so it closes whatever the outcome,
            // including an exception.
            uc.hideDialog(LDialog);

            try {
                JSONObject mainObject = new JSONObject(s);
                JSONObject status = mainObject.getJSONObject("status");
                String statuscode = status.getString("statuscode");
                // Either of these two status codes counts as success; any other code drops to the
                // error branches.
                if (statuscode.equals("0") || statuscode.equals("2050")) {
                    JSONObject response = mainObject.getJSONObject("response");

                    sharedPreferences.put(Constant.UserID, response.getString("userid"));
                    sharedPreferences.put(Constant.ProfileID, response.getString("profileid"));
                    sharedPreferences.put(Constant.AppUserID, response.getString("appuserid"));
                    sharedPreferences.put(Constant.FullName, response.getString("fullname"));
                    sharedPreferences.put(Constant.Mobile, response.getString("mobile"));
                    sharedPreferences.put(Constant.Email, response.getString("email"));
                    sharedPreferences.put(Constant.CountryCode, response.getString("countrycode"));
                    sharedPreferences.put(Constant.Status, response.getString("status"));
                    sharedPreferences.put(Constant.IsEmailVerified, response.getString("isemailverified"));
                    sharedPreferences.put(Constant.IsMobileVerified, response.getString("ismobileverified"));
                    // Stores the password as typed in onClick, together with the Register flag,
                    // before moving on to activation.
                    sharedPreferences.put(Constant.WalletPassword, password);
                    sharedPreferences.put(Constant.Register, "True");

                    setLanguage(sharedPreferences.getString(Constant.Language));
                    Intent intent = new Intent(RegistrationActivity.this, ActivationActivity.class);
                    // The dialling code shown on this screen is passed on to ActivationActivity
                    // under "CID".
                    intent.putExtra("CID", ccode.getText().toString());
                    startActivity(intent);
                    finish();
                } else if (statuscode.equals(gs.SIGNOUTERRORCODE) || statuscode.equals(gs.INACTIVECODE) || statuscode.equals(gs.ConsecutiveError)) {
                    String val = status.getString("statusdescription");
                    String translation = status.getString("Translations");
                    // The description is passed with its translations and lang to pick the text
                    // shown to the user.
                    String val2 = uc.getStringOneIn(val, translation, lang);
                    ShowErrorDialog.ShowErrorDialogLogOut(val2, context);
                } else {
                    String val = status.getString("statusdescription");
                    String translation = status.getString("Translations");
                    String val2 = uc.getStringOneIn(val, translation, lang);
                    ShowErrorDialog.ShowErrorDialog(val2, context);
                }
            } catch (Exception e) {
                // Any failure while reading the reply, such as an unparsable string or a missing
                // key, ends in the generic error dialog.
                e.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }
    }

    public void Back(View portView) {
    }


    @Override
    public void onBackPressed() {
        // The activity is closed first, then the stored language is applied again to the shared
        // resources.
        super.onBackPressed();
        setLanguage(sharedPreferences.getString(Constant.Language));
    }

    /**
     * Returns the exact string "Success" when the two passwords match and pass the strength rules;
     * otherwise it returns the messages to show, one per line. Null inputs return a fixed message
     * at once.
     */
    public String validateNewPass(String newpass, String repass) {
        if (newpass == null || repass == null) {
            return "One or both passwords are null\n";
        } else {
            StringBuilder ret = new StringBuilder();

            if (newpass.isEmpty() || repass.isEmpty()) {
                ret.append("Empty fields\n");
            }

            if (newpass.equals(repass)) {
                // The rule needs at least 6 characters, a letter and a digit, so "abc123" passes
                // but "abcdef" and "ab12" fail; on failure a header and three numbered rule lines
                // are added.
                if (newpass.length() < 6 || !hasLetter.matcher(newpass).find() || !hasNumber.matcher(newpass).find()) {
                    if (newpass.length() < 6 || !hasLetter.matcher(newpass).find() || !hasNumber.matcher(newpass).find()) {
                        ret.append(getResources().getString(R.string.startamessage) + "\n");
                        ret.append("1." + getResources().getString(R.string.msg1pwd) + "\n");
                        ret.append("2." + getResources().getString(R.string.msg2pwd) + "\n");
                        ret.append("3." + getResources().getString(R.string.msg3pwd) + "\n");
                    }
                }
            } else {
                ret.append(getResources().getString(R.string.msg6pwd) + "\n");
            }
            // "Success" is written only when no message was added, which is what callers test with
            // equalsIgnoreCase.
            if (ret.length() == 0) {
                ret.append("Success");

            }

            return ret.toString();
        }
    }

    /**
     * Picks the last country whose two-letter code equals the stored CCountryTwoLetterCode. If
     * none matches, selectedCountryISD keeps its earlier value, and while that is -1 the code is
     * left empty for the user to pick.
     */
    private void setCountries() {
        for (int i = 0; i < gs.CheckForUpdate.countries.size(); i++) {
            if (sharedPreferences.getString(Constant.CCountryTwoLetterCode).equals(gs.CheckForUpdate.countries.get(i).CountryTwoLetterCode)) {
                selectedCountryISD = i;
            }
        }
        if (selectedCountryISD >= 0)
            ccode.setText(gs.CheckForUpdate.countries.get(selectedCountryISD).CountryISDCode);
        // Set whether or not a stored country matched, so registering is allowed from here on.
        proceed = true;
    }


    /**
     * Builds a Locale from the given language code and writes it into the context's resource
     * configuration, so later string lookups use that language.
     */
    private void setLanguage(String lan) {
        String languageToLoad = lan;
        Locale locale = new Locale(languageToLoad);
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // When VersionUtils.isAfter24() is true, the locale is set through setLocale; otherwise it
        // is assigned to the locale field directly.
        if (VersionUtils.isAfter24()) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // Pushes the changed configuration into the resources together with the current display
        // metrics, which is what makes the new locale take effect.
        resources.updateConfiguration(config, displayMetrics);
    }

}
