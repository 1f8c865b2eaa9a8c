/*
 * Lets a signed-in user change the wallet password. On Save the three fields are checked in a
 * fixed order, and the typed current password is compared with the stored one after both pass
 * through encryptPWD. The new password must then pass validateNewPass. A request that passes is
 * sent by an AsyncTask, and ChangePasswordResponse handles the reply on the main thread. Only
 * status code "0" stores the new password under Constant.WalletPassword and closes the screen; any
 * other code shows the server's translated description.
 */
package com.lordavio.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavio.activity.R;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangePasswordActivity extends Activity implements View.OnClickListener{
    TextView currentpassword,newpassword,newpasswordagain;
    /**
     * These are filled from SecurePreferences in onCreate and setData. Password holds the stored
     * password after encryptPWD, so it can be compared with the encrypted form of the typed
     * current password.
     */
    String Password, Mobile, UUID, UserID, Email, FirstName, LastName, lang;
    Context context;
    /**
     * This is kept as a field so that ChangePasswordResponse can store it once the server accepts
     * the change.
     */
    String newpass;
    SecurePreferences sharedPreferences;
    GlobalState gs;
    UtilityClass uc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_activity);
        gs= GlobalState.GetGlobalState();
        uc=new UtilityClass();
        context=this;
        // Every profile value this screen reads or writes goes through this store, which is opened
        // with the name and keys held in GlobalState.
        sharedPreferences=new SecurePreferences(context,gs.PREF_NAME, gs.SHAREDKEY,gs.KEYSEC);
        // The language code is passed to getStringOneIn to choose a translated status description.
        lang = getResources().getConfiguration().locale.getLanguage();
        UUID = sharedPreferences.getString(Constant.UUID);
        setData();
    }

    void setData(){
        try {
            findViewById(R.id.save).setOnClickListener(this);
            findViewById(R.id.cancel).setOnClickListener(this);

            Mobile = sharedPreferences.getString(Constant.Mobile);
            UserID = sharedPreferences.getString(Constant.UserID);
            Email = sharedPreferences.getString(Constant.Email);
            FirstName = sharedPreferences.getString(Constant.FirstName);
            String pass=sharedPreferences.getString(Constant.WalletPassword);
            // The stored value is plain, so it is encrypted here, and the check in onClick then
            // compares two encryptPWD results.
            Password = uc.encryptPWD(pass);
            LastName = sharedPreferences.getString(Constant.LastName);

            currentpassword=(TextView)findViewById(R.id.currentpassword);
            newpassword=(TextView)findViewById(R.id.newpassword);
            newpasswordagain=(TextView)findViewById(R.id.newpasswordagain);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        JSONObject obj;
        switch (v.getId()){
            case R.id.cancel:
                onBackPressed();
                break;
            case R.id.save:
                try {
                    if (gs.LOG) Log.i("saved clicked","");

                    String CurrentPass=currentpassword.getText().toString();
                    newpass=newpassword.getText().toString();
                    String ConfirmPass=newpasswordagain.getText().toString();

                    // The typed password is encrypted before any check, and this same value is
                    // sent as the current password in the request.
                    String p= uc.encryptPWD(CurrentPass);

                    // Each failing check shows its own dialog and breaks out of the switch, so
                    // only the first problem found is reported.
                    if(CurrentPass.length()<=0||newpass.length()<=0||ConfirmPass.length()<=0){
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail,context);
                        break;
                    }

                    // The two encrypted forms are compared without regard to case.
                    if(!Password.equalsIgnoreCase(p)){
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.IncorrectCurrentPassword,context);
                        break;
                    }

                    if(!newpass.equals(ConfirmPass)){
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.RePasswordShouldMatch,context);
                        break;
                    }

                    if(CurrentPass.equals(newpass)){
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.NewPasswordSameAsOld,context);
                        break;
                    }

                  // Returns the literal "Success" when every rule holds; otherwise it returns the
                  // text to show in the dialog.
                  String validate= validateNewPass(newpass, ConfirmPass);
                    if(!validate.equalsIgnoreCase("Success")){
                        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage(validate);

                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        alertDialog.show();
                    }
                    // The mobile number is sent both as username and as mobileNumber, and the new
                    // password is encrypted only at the point it is put in the payload.
                    if(validate.equalsIgnoreCase("Success"))
                    {
                        obj = new JSONObject();
                        obj.put( "username", Mobile );
                        obj.put( "password", p);
                        obj.put( "newpassword", uc.encryptPWD(newpass));
                        obj.put( "mobileNumber", Mobile );
                        obj.put( "emailID", Email );
                        obj.put( "firstname", FirstName );
                        obj.put( "lastname", LastName );
                        new ChangePasswordService(obj).execute();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Shows a progress dialog before the call and runs the ModifyUserDetails request off the main
     * thread. It hides the dialog before passing the raw reply to ChangePasswordResponse, and any
     * exception there shows a generic error.
     */
    public class ChangePasswordService extends AsyncTask<String, Integer, String> {
        JSONObject obj;
        public ChangePasswordService(JSONObject obj) {
            this.obj=obj;
        }
        Dialog LDialog;
        @Override
        protected void onPreExecute() {
            LDialog = uc.showDialog(context);
        }
        @Override
        protected String doInBackground(String... params) {
            String data=uc.getOneInAddressServices("ModifyUserDetails",obj,context);
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            uc.hideDialog(LDialog);
            try {
                ChangePasswordResponse(data);
            } catch (Exception e) {
                e.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
            }
        }
    }

    /**
     * Expects a JSON object whose status object holds statuscode, statusdescription and
     * Translations. Any parse failure ends in the generic error dialog.
     */
    void ChangePasswordResponse(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            JSONObject status = jo.getJSONObject(Constant.Status);
            String statuscode = status.getString("statuscode");
            if (!statuscode.equals("0")) {
                // These three configured codes show the description through ShowErrorDialogLogOut;
                // every other non-zero code uses the plain error dialog.
                if(statuscode.equals(gs.SIGNOUTERRORCODE)||statuscode.equals(gs.INACTIVECODE)||statuscode.equals(gs.ConsecutiveError)) {
                    String description=status.getString("statusdescription");
                    String translation=status.getString("Translations");
                    description=uc.getStringOneIn(description,translation,lang);
                    ShowErrorDialog.ShowErrorDialogLogOut(description, context);
                } else{
                    String description=status.getString("statusdescription");
                    String translation=status.getString("Translations");
                    description=uc.getStringOneIn(description,translation,lang);
                    ShowErrorDialog.ShowErrorDialog(description, context);
                }
                return;
            }

            JSONObject userResponse = jo.getJSONObject("response");

            // The plain new password replaces the stored one, so on the next visit setData
            // encrypts this value for the comparison.
            sharedPreferences.put(Constant.WalletPassword, newpass);
            Toast.makeText(context,getResources().getString(R.string.passChanged),Toast.LENGTH_LONG).show();
            finish();

        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
        }
    }

    /**
     * Builds a message with one item per line. For example, "abcdef" has no digit, so it gets the
     * intro line plus three numbered rules; "abc123" gets "Success"; and two inputs that differ
     * get only msg6pwd. A null input returns its own message at once.
     */
    public String validateNewPass(String password1,String password2){

        if (password1 == null || password2 == null) {
            return "One or both passwords are null\n";
        }
        StringBuilder errorMessage = new StringBuilder();
        if (password1.isEmpty() || password2.isEmpty())
            errorMessage.append("Empty fields\n");
        if (password1.equals(password2)) {
            if (password1.length() < 6 || !hasLetter.matcher(password1).find() || !hasNumber.matcher(password1).find())
                if (password1.length() < 6 || !hasLetter.matcher(password1).find() || !hasNumber.matcher(password1).find()) {

                    String startamessage=getResources().getString(R.string.startamessage);
                    String msg1pwd=getResources().getString(R.string.msg1pwd);
                    String msg2pwd=getResources().getString(R.string.msg2pwd);
                    String msg3pwd=getResources().getString(R.string.msg3pwd);
                    errorMessage.append(startamessage+"\n");
                    errorMessage.append("1."+msg1pwd+"\n");
                    errorMessage.append("2."+msg2pwd+"\n");
                    errorMessage.append("3."+msg3pwd+"\n");

                }
        } else {
            String msg6pwd=getResources().getString(R.string.msg6pwd);
            errorMessage.append(msg6pwd+"\n");
        }

        if (errorMessage.length() == 0)
            errorMessage.append("Success");

        return errorMessage.toString();
    }


    /**
     * Each pattern only needs one match anywhere in the string, because it is tested with find
     * rather than matches.
     */
    private final Pattern hasLetter = Pattern.compile("[A-Za-z]");
    private final Pattern hasNumber = Pattern.compile("\\d");
}
