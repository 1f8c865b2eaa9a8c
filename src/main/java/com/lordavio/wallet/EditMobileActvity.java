/*
 * Lets the user change the mobile number tied to the account. On create it finds the stored
 * country code in GlobalState's country list and shows that country's dialing code. Pressing
 * change checks the typed number, puts the dialing code in front and rejects a number equal to the
 * stored one, then asks for the password in a popup. The RegisterService task sends the encrypted
 * password and the new number to the ChangeMobileNumber service. A successful reply opens
 * MobileActivation with the returned number and app user id.
 */
package com.lordavio.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavio.activity.R;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import org.json.JSONObject;

public class EditMobileActvity extends Activity implements View.OnClickListener {
    ImageView back;
    EditText edtPass,edtChangeNumber;
    Button ok,cancel;
    TextView  ccode,tittle;
    GlobalState gs;
    UtilityClass uc;
    /**
     * cc holds the dialing code found by setCountries and stays null if that lookup fails. mob is
     * first the typed digits, then the full number with cc in front.
     */
    String mob, cc;
    String lang ,password,passwordEntered;
    Context context;
    SecurePreferences sharedPreferences;
    LinearLayout btnChange;
    /**
     * Index into the country list for the stored country code; it is -1 until a match is found.
     */
    int selectedCountryISD = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mobile_actvity);
        context = this;
        gs = GlobalState.GetGlobalState();
        sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY,gs.KEYSEC);
        uc = new UtilityClass();
        lang = getResources().getConfiguration().locale.getLanguage();
        setData();
        setCountries();
    }

    public void setData(){
        btnChange = (LinearLayout) findViewById(R.id.btnChange);
        edtChangeNumber = (EditText) findViewById(R.id.edtChangeNumber);
        ccode= (TextView) findViewById(R.id.ccode);
        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        btnChange.setOnClickListener(this);
    }

    private void setCountries(){
        try{
            // The loop scans the whole list without stopping, so if several entries share the
            // two-letter code, the last one wins.
            for(int i =0;i<gs.CheckForUpdate.countries.size();i++){
                if(sharedPreferences.getString(Constant.CountryCode).equals(gs.CheckForUpdate.countries.get(i).CountryTwoLetterCode)){
                    selectedCountryISD = i;
                }
            }
            // With no match the index is still -1, so get throws, the catch shows the generic
            // error and cc stays null. The change button then shows that same error.
            cc = gs.CheckForUpdate.countries.get(selectedCountryISD).CountryISDCode;
            ccode.setText(cc);
        } catch (Exception e){
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,EditMobileActvity.this);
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
                    mob = edtChangeNumber.getText().toString();
                    if (mob.isEmpty()){
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail,context);
                    }else if (cc == null) {
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
                    }else {
                        // The full number is the dialing code followed directly by the typed text,
                        // with no separator: for example, cc "44" and "7000" give "447000". It
                        // must differ from the stored Constant.Mobile string in exactly this form.
                        mob = cc + ""+edtChangeNumber.getText().toString();
                        if(mob.equals(sharedPreferences.getString(Constant.Mobile)))
                        {
                            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.PleaseenterMobileNumberdifferentthanthecurrentone ,context);
                        }else {
                            // A new password popup is built on each press, and tittle and edtPass
                            // are pointed at that dialog's widgets.
                            final Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                            dialog.setContentView(R.layout.enter_password_popup);

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.getWindow().setGravity(Gravity.CENTER);

                            //set up text
                           tittle= (TextView) dialog.findViewById(R.id.text);
                             tittle.setText(getResources().getString(R.string.pass));
                            edtPass = (EditText) dialog.findViewById(R.id.password);
                            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                }
                            });
                            dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // An empty password only shows a toast and keeps the popup
                                    // open.
                                    if (edtPass.getText().toString().isEmpty()){
                                        Toast.makeText(EditMobileActvity.this, getResources().getString(R.string.validpass),Toast.LENGTH_LONG).show();
                                    }else {
                                        try {
                                                String pass = edtPass.getText().toString();
                                                // Only the encrypted form of the password goes into
                                                // the request. The popup is closed before the task
                                                // starts, so the task's progress dialog takes its
                                                // place.
                                                passwordEntered = uc.encryptPWD(pass);
                                                JSONObject obj = new JSONObject();
                                                obj.put("newmobilenumber", mob);
                                                obj.put("password", passwordEntered);
                                                dialog.dismiss();
                                                RegisterService task1 = new RegisterService(obj);
                                                task1.execute();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                            dialog.show();
                            sharedPreferences.getString("GCMID");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
                }
                break;
        }
    }

    /**
     * Sends the change request off the main thread, showing a progress dialog from onPreExecute
     * until onPostExecute hides it and reads the reply.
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
            return uc.getOneInServices("ChangeMobileNumber", obj, context);
        }

        @Override
        protected void onPostExecute(String output) {
            uc.hideDialog(LDialog);
            try {
                JSONObject obj = new JSONObject(output);
                JSONObject status = obj.getJSONObject("status");
                String statuscode = status.getString("statuscode");
                // Codes "0" and "2050" are both handled as success. The reply's response object
                // must contain mobileno and appuserid, or getString throws and the generic error
                // is shown.
                if (statuscode.equals("0")||statuscode.equals("2050")) {
                    JSONObject jsonObject = obj.getJSONObject("response");
                    Intent i = new Intent(EditMobileActvity.this, MobileActivation.class);
                    i.putExtra("mobileno", jsonObject.getString("mobileno"));

                    i.putExtra("appuserid",jsonObject.getString("appuserid"));
                    startActivity(i);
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
