/*
 * Lets the user confirm a changed mobile number by entering the code sent to it, or ask for that
 * code again. Tapping activate posts the code, number, country code and user ids to the
 * ChangeMobileVerify service on a background task. On success the returned profile fields are
 * saved to the encrypted preferences, and a non-cancelable dialog sends the user on to the profile
 * or login screen. Resending posts the number and the encrypted wallet password to the
 * ChangeMobileNumber service and replaces appuserid with the id it returns, which the next
 * activation request then sends. The public static instance lets other code reach the last started
 * screen, and updateUI fills the code field.
 */
package com.lordavio.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import org.json.JSONObject;

public class MobileActivation extends Activity implements
        View.OnClickListener {
    /**
     * Holds the most recently started instance. It is set in onStart and cleared in onDestroy, so
     * instance() returns null until the first onStart and after that instance is destroyed.
     */
    private static MobileActivation inst;
    /**
     * Encrypted preference store opened in onCreate with the keys from GlobalState. It is read for
     * user id, country code and wallet password, and written with the profile returned on a
     * successful activation.
     */
    SecurePreferences sharedPreferences;

    /**
     * mobileNo and appuserid come from the launching intent's extras "mobileno" and "appuserid";
     * appuserid may later be replaced by a successful resend. UUID is read from preferences at
     * creation.
     */
    String appuserid, mobileNo, UUID,password;

    public Button timerrr;
    public TextView actcode;
    GlobalState gs;
    UtilityClass uc;
    ImageView back;
    Context context;

    /**
     * Language code of the current locale, passed to getStringOneIn to pick the translated server
     * message.
     */
    String lang;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activationcodeactivity);
        gs = GlobalState.GetGlobalState();
        uc = new UtilityClass();
        context = this;
        sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        lang = context.getResources().getConfiguration().locale.getLanguage();
        mobileNo = getIntent().getStringExtra("mobileno");
        appuserid = getIntent().getStringExtra("appuserid");
        UUID = sharedPreferences.getString(Constant.UUID);

        // View lookups and listener setup are wrapped so any failure here is only printed; the
        // screen then keeps whatever was bound before the failure.
        try {
            actcode = (TextView) findViewById(R.id.actcode);

            findViewById(R.id.btnActivate).setOnClickListener(this);
            findViewById(R.id.resendcode).setOnClickListener(this);
            findViewById(R.id.changenumber).setOnClickListener(this);
            findViewById(R.id.back).setOnClickListener(this);

            TextView content = (TextView) this.findViewById(R.id.resendcode);
            TextView ChangeNumber = (TextView) this.findViewById(R.id.changenumber);
            {
                // The change-number label is underlined over its whole length, from index 0 to the
                // string length, so it looks like a link.
                String text = getResources().getString(R.string.ChangeNumber);
                SpannableString spannableString = new SpannableString(text);
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
                ChangeNumber.setText(spannableString);
                ChangeNumber.setOnClickListener(this);
                content.setOnClickListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static MobileActivation instance() {
        return inst;
    }

    @Override
    public void onStart() {
        super.onStart();
        inst = this;
    }

    @Override
    protected void onDestroy() {
        // Clears the shared reference only if it still points here, so a newer instance that
        // started before this one is destroyed stays reachable.
        if (inst == this) {
            inst = null;
        }
        super.onDestroy();
    }

    public void Home(View v) {
        Intent i = new Intent(context, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task to the front and
        // finishes the activities above it, rather than stacking a new copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnActivate:
                try {
                    String code = actcode.getText().toString();
                    // An empty code field stops here with a fill-details error and sends no
                    // request.
                    if (code.isEmpty()) {
                        ShowErrorDialog.ShowErrorDialog(
                                ShowErrorDialog.FillProperDetail, context);
                        return;
                    } else {
                        sharedPreferences.getString("GCMID");
                        String MobileN = mobileNo;
                        String userid=sharedPreferences.getString(Constant.UserID);
                        String countryCode=sharedPreferences.getString(Constant.CountryCode);

                        // Request body for verification: the number from the intent, the stored
                        // country code and user id, the typed code, and the current appuserid,
                        // which a resend may have changed.
                        JSONObject mobileactivtion = new JSONObject();
                        mobileactivtion.put("mobile", MobileN);
                        mobileactivtion.put("countrycode", countryCode);
                        mobileactivtion.put("code", code);
                        mobileactivtion.put("appuserid", appuserid);
                        mobileactivtion.put("userid", userid);
                        // execute() runs the request off the UI thread, so the click handler
                        // returns at once.
                        new ActivationService(mobileactivtion).execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(
                            ShowErrorDialog.SomeProblemOccured, context);
                }
                break;
            case R.id.resendcode:
                try {
                    // Resend goes through the change-number service again, with the stored wallet
                    // password encrypted by encryptPWD.
                    String pwd=sharedPreferences.getString(Constant.WalletPassword);
                    String encpwd= uc.encryptPWD(pwd);
                    JSONObject objJSON = new JSONObject();

                    objJSON.put("newmobilenumber",mobileNo);
                    objJSON.put("password",encpwd);

                    new RegisterService(objJSON).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(
                            ShowErrorDialog.SomeProblemOccured, context);
                }
                break;

            case R.id.changenumber:
                try {
                    // Closing this screen returns the user to whatever started it, so a different
                    // number can be entered.
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(
                            ShowErrorDialog.SomeProblemOccured, context);
                }
                break;

            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * Replaces the code field's text with the given string; it touches a view, so it must be
     * called on the UI thread.
     */
    public void updateUI(String smsStr) {
        actcode.setText(smsStr);
    }

    /**
     * Background call to the ChangeMobileVerify endpoint. A progress dialog is shown before the
     * call and hidden after it, both on the UI thread.
     */
    public class ActivationService extends AsyncTask<String, Integer, String> {
        JSONObject obj;
        Dialog LDialog;

        public ActivationService(JSONObject obj) {
            this.obj = obj;
        }

        @Override
        protected void onPreExecute() {
            LDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String res1 = null;
            res1 = uc.getOneInServicesMobileActivation("ChangeMobileVerify", obj,mobileNo,
                    context);
            return res1;
        }

        @Override
        protected void onPostExecute(String res) {
            uc.hideDialog(LDialog);
            try {
                // The reply is expected as "OK" followed by ":::" and a JSON body; for example
                // "OK:::{...}" splits into "OK" and the JSON at index 1. Any reply without that
                // prefix gets the generic error. A null reply throws here, and the outer catch
                // shows the same error.
                if (res.startsWith("OK")) {
                    String[] arrOfStr = res.split(":::");
                    JSONObject Jobj = new JSONObject(arrOfStr[1]);
                    JSONObject jobject_res = Jobj.getJSONObject("status");
                    String staus_code = jobject_res.getString("statuscode");

                    // Status "0" means success. Every listed field must exist in "response", since
                    // a missing one throws and skips both the remaining saves and the confirmation
                    // dialog.
                    if (staus_code.equals("0")) {
                        JSONObject objres = Jobj.getJSONObject("response");
                        String walletacc = objres.getString("IsWalletAvailable");
                        sharedPreferences.put(Constant.IsWalletAvailable, walletacc);
                        String userid = objres.getString("userid");
                        sharedPreferences.put(Constant.UserID, userid);
                        String profileid = objres.getString("profileid");
                        sharedPreferences.put(Constant.ProfileID, profileid);
                        String fullname = objres.getString("fullname");
                        sharedPreferences.put(Constant.FullName, fullname);
                        String mobil = objres.getString("mobile");
                        sharedPreferences.put(Constant.Mobile, mobil);
                        String email = objres.getString("email");
                        sharedPreferences.put(Constant.Email, email);
                        String IsEmailVerified = objres.getString("isemailverified");
                        sharedPreferences.put(Constant.IsEmailVerified, IsEmailVerified);
                        String Ismobilve = objres.getString("ismobileverified");
                        sharedPreferences.put(Constant.IsMobileVerified, Ismobilve);
                        String KYCRating = objres.getString("KYCRating");
                        sharedPreferences.put(Constant.KYCRating, KYCRating);
                        confirmDialog();
                    } else if (staus_code.equals(gs.SIGNOUTERRORCODE)
                            ||  staus_code.equals(gs.INACTIVECODE)
                            ||  staus_code.equals(gs.ConsecutiveError)
                            ) {
                        // Sign-out, inactive and consecutive-error codes show the translated
                        // description in the log-out variant of the error dialog.
                        String status_Desc = jobject_res
                                .getString("statusdescription");
                        String translatons = jobject_res
                                .getString("Translations");
                        ShowErrorDialog.ShowErrorDialogLogOut(uc
                                        .getStringOneIn(status_Desc, translatons,
                                                lang), context);
                    } else {
                        try {
                            // Any other status shows the translated description; a missing
                            // description or Translations key falls through to the generic error.
                            String status_Desc = jobject_res
                                    .getString("statusdescription");
                            String translatons = jobject_res
                                    .getString("Translations");
                            ShowErrorDialog.ShowErrorDialog(
                                    uc.getStringOneIn(status_Desc,
                                            translatons, lang), context);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ShowErrorDialog
                                    .ShowErrorDialog(
                                            ShowErrorDialog.SomeProblemOccured,
                                            context);
                        }

                    }
                } else {
                    ShowErrorDialog
                            .ShowErrorDialog(
                                    ShowErrorDialog.SomeProblemOccured,
                                    context);
                }

            } catch (Exception e) {
                e.printStackTrace();
                ShowErrorDialog
                        .ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,
                                context);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

    }

    public void confirmDialog(){

        // Non-cancelable, so back or outside taps can't skip it; only OK moves on.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(getResources().getString(R.string.mobNochanged));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.OK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        GlobalState gs = GlobalState.GetGlobalState();
                        // The stored Active flag, compared with "true" ignoring case, picks the
                        // next screen. If it matches, the profile page opens with CLEAR_TOP;
                        // otherwise the login page opens with ReturnBackOnSamePage set.
                        if (sharedPreferences.getString(Constant.Active).equalsIgnoreCase(
                                "true"))
                        {
                            try {
                                String pwd=sharedPreferences.getString(Constant.WalletPassword);
                                String encpwd= uc.encryptPWD(pwd);
                                Intent profilepage = new Intent(context,
                                        ProfileActivity.class);
                                profilepage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(profilepage);
                            } catch (Exception e) {
                                e.printStackTrace();
                                uc.ShowErrorDialog(context.getResources().getString(R.string.ERRSomeProblemOccured), context);
                            }

                        } else {
                            Intent i = new Intent(context, LoginActivity.class);
                            i.putExtra("ReturnBackOnSamePage", true);
                            context.startActivity(i);
                        }

                    }
                });
        alertDialog.show();
    }

    /**
     * Background call that asks the change-number service to send a new code.
     */
    public class RegisterService extends AsyncTask<String, Integer, String> {
        JSONObject obj;
        Dialog LDialog;

        public RegisterService(JSONObject obj) {
            this.obj = obj;
        }

        @Override
        protected void onPreExecute() {
            LDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String res1 = null;
            res1 = uc.getOneInServices("ChangeMobileNumber", obj, context);
            return res1;
        }

        @Override
        protected void onPostExecute(String res) {
            uc.hideDialog(LDialog);
            try {
                // Unlike the activation reply, this one is parsed as plain JSON with no "OK:::"
                // prefix.
                JSONObject Jobj = new JSONObject(res);
                JSONObject jobject_res = Jobj.getJSONObject("status");
                String staus_code = jobject_res.getString("statuscode");

                // Codes "0" and "2050" both count as sent. The returned appuserid replaces the
                // field that the next activation request sends.
                if (staus_code.equals("0")||staus_code.equals("2050")) {

                    JSONObject obj1 = Jobj.getJSONObject("response");
                    appuserid = obj1.getString("appuserid");

                } else {
                    String status_Desc = jobject_res
                            .getString("statusdescription");
                    String translatons = jobject_res
                            .getString("Translations");
                    // The description is shown as received, without translation.
                    ShowErrorDialog.ShowErrorDialog(status_Desc, context);
                }

            } catch (Exception e) {
                e.printStackTrace();
                ShowErrorDialog
                        .ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,
                                context);
            }

        }

    }


}
