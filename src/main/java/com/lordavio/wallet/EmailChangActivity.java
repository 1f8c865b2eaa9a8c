/*
 * Lets the user change the account email address. setData encrypts the stored wallet password up
 * front. Pressing change checks that the typed address is not empty, differs from the stored one
 * ignoring case and passes isEmailValid. The RegisterService task then sends it with that password
 * to the ChangeEmailAddress service. On success, a notice that cannot be cancelled appears, and
 * its OK button either saves the new address locally and closes the screen or opens LoginActivity
 * when the stored Active flag is not "true".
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordavio.activity.R;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class EmailChangActivity extends Activity implements View.OnClickListener {
    ImageView back;
    EditText edtChangeNumber;
    LinearLayout btnChange;
    GlobalState gs;
    UtilityClass uc;
    String email,lang,password;
    Context context;
    SecurePreferences sharedPreferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_chang);
        context = this;
        gs = GlobalState.GetGlobalState();
        uc = new UtilityClass();
        lang = getResources().getConfiguration().locale.getLanguage();
        sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY,gs.KEYSEC);
        setData();
    }

    public void setData(){
        try{
        // The password comes from secure preferences and is encrypted once here, so the user is
        // never asked for it. If this throws, the rest of setData is skipped and the buttons get
        // no listeners.
        password = uc.encryptPWD(sharedPreferences.getString(Constant.WalletPassword));
        btnChange = (LinearLayout) findViewById(R.id.btnChange);
        edtChangeNumber = (EditText) findViewById(R.id.edtChangeNumber);
        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        btnChange.setOnClickListener(this);
        }catch (Exception e){
            e.printStackTrace();
            uc.ShowErrorDialog(context.getResources().getString(R.string.ERRSomeProblemOccured),context);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btnChange:
                try {
                    // The new email is read from the edtChangeNumber field.
                    email = edtChangeNumber.getText().toString();
                    if (email.isEmpty()){
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail,context);
                    }else if(sharedPreferences.getString(Constant.Email).equalsIgnoreCase(email)){
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.PleaseenterEmailAddressdifferentthanthecurrentone,context);
                    }else if (isEmailValid(email) == false){
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.InvalidEmail,context);
                    }else {
                        sharedPreferences.getString("GCMID");
                        JSONObject obj = new JSONObject();
                        obj.put("newemailaddress", email);
                        obj.put("password", password);
                        RegisterService task1 = new RegisterService(obj);
                        task1.execute();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
                }
                break;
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
    /**
     * Dialog that cannot be cancelled, shown after the server accepts the change; the user must
     * press OK.
     */
    public void confirmDialog(){
        AlertDialog LDiloag = new AlertDialog.Builder(context)
                .create();
        LDiloag.setCancelable(false);
        LDiloag.setMessage(getResources().getString(R.string.actlink));
        LDiloag.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    GlobalState.GetGlobalState();
                    // The new email is written to preferences and the screen closed only when the
                    // stored Active flag is "true" in any case. Otherwise the stored email stays
                    // as it was, and LoginActivity opens with ReturnBackOnSamePage set while this
                    // activity stays open.
                    if (sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                        sharedPreferences.put(Constant.Email, email);
                        finish();
                    } else {
                        Intent i = new Intent(context, LoginActivity.class);
                        i.putExtra("ReturnBackOnSamePage", true);
                        context.startActivity(i);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    uc.ShowErrorDialog(context.getResources().getString(R.string.ERRSomeProblemOccured),context);
                }
            }
        });
        LDiloag.show();
    }
    /**
     * Sends the change request off the main thread, with a progress dialog shown from onPreExecute
     * until onPostExecute hides it.
     */
    public class RegisterService extends AsyncTask<String, Integer, String> {
        JSONObject obj;
        Dialog LDialog;
        public RegisterService(JSONObject jObject) {
            this.obj = jObject;
        }
        @Override
        protected void onPreExecute() {
            LDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... param) {
            return uc.getOneInServices("ChangeEmailAddress", obj, context);
        }

        @Override
        protected void onPostExecute(String output) {
            uc.hideDialog(LDialog);
            try {
                JSONObject obj = new JSONObject(output);
                JSONObject status = obj.getJSONObject("status");
                String statuscode = status.getString("statuscode");
                // Codes "0" and "2050" both lead to the confirmation dialog. The session codes
                // from GlobalState get the logout dialog, and any other code shows its translated
                // description.
                if (statuscode.equals("0")||statuscode.equals("2050")) {
                    confirmDialog();
                } else if (statuscode.equals(gs.SIGNOUTERRORCODE) || statuscode.equals(gs.INACTIVECODE) || statuscode.equals(gs.ConsecutiveError)) {
                    String error = status.getString("statusdescription");
                    String translations = status.getString("Translations");
                    error = uc.getStringOneIn(error, translations, lang);
                    ShowErrorDialog.ShowErrorDialogLogOut(error, context);
                } else {
                    String error = status.getString("statusdescription");
                    String translations = status.getString("Translations");
                    error = uc.getStringOneIn(error, translations, lang);
                    ShowErrorDialog.ShowErrorDialog(error, context);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
            }
        }
    }
}
