/*
 * Lets the user edit one saved shipping address and send the change to the address service.
 * onCreate reads the address entity from the launching intent, and setData fills the form from it
 * and tracks the default checkbox in checkdvalue. Tapping next checks the fields and refuses to
 * clear the default flag of the current default address. Otherwise it builds a JSON request that
 * the ModifyAddress task posts on a background thread. The reply either opens a success dialog
 * that returns to the address list, or shows a translated error, with a logout dialog for
 * session-ending codes.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordavio.activity.R;
import com.lordavio.model.AddressEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.util.ArrayList;

import org.json.JSONObject;

public class EditAddressListActivity extends Activity implements View.OnClickListener {
    /**
     * Replaced in onCreate by the list passed under the "All" extra.
     */
    ArrayList<AddressEntity> all=new ArrayList<AddressEntity>();
    ImageView back;
    LinearLayout next;
    /**
     * The address being edited, supplied by the caller. Its addressid and country go into the
     * request unchanged, and its isdefault keeps the value from before editing.
     */
    AddressEntity addreesent;
    Context context;
    EditText pincode,addressfield1,addressfield2, city,addressname;
    Button country;
    CheckBox checkaddress;
    String modifiedAddressName,modifiedAddressField1,modifiedAddressField2,modifiedCountry,modifiedCity,modifiedPincode,modifiedDefaultAddress,UserID, mobile,lang;
    GlobalState gs;
    UtilityClass uc;
    SecurePreferences sharedPreferences;
    /**
     * Current default flag as a string. It starts as the entity's isdefault and is rewritten to
     * "True" or "False" by the checkbox listener, which is why every comparison uses
     * equalsIgnoreCase.
     */
    String checkdvalue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_address);
        gs = GlobalState.GetGlobalState();
        uc = new UtilityClass();
        context = this;
        // Secure preferences opened with the global name and keys; the user id and mobile number
        // are read from them when saving.
        sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        // The caller must pass this extra, because setData reads its fields directly with no null
        // check.
        addreesent = (AddressEntity) getIntent().getSerializableExtra("ShippingPerticular");
        all = (ArrayList<AddressEntity>) getIntent().getSerializableExtra("All");
        setData();
    }

    void setData() {addressname=(EditText)findViewById(R.id.AddressName);
        addressfield1=(EditText)findViewById(R.id.addressf1);
        back = (ImageView) findViewById(R.id.back);back.setOnClickListener(this);
        addressfield2=(EditText)findViewById(R.id.addressf2);
        checkaddress = (CheckBox) findViewById(R.id.defaultaddress);
        country = (Button) findViewById(R.id.country);
        next=(LinearLayout)findViewById(R.id.next);next.setOnClickListener(this);
        city=(EditText)findViewById(R.id.city);
        lang = getResources().getConfiguration().locale.getLanguage();
        pincode=(EditText)findViewById(R.id.pincode);
        addressname.setText(addreesent.alias);
        addressfield1.setText(addreesent.addressfield1);
        addressfield2.setText(addreesent.addressfield2);
        // The country button only shows a fixed resource string; the value sent on save is the
        // entity's stored country, not this text.
        country.setText(getResources().getText(R.string.kuwait));
        city.setText(addreesent.city);
        checkdvalue = addreesent.isdefault;
        pincode.setText(addreesent.pincode);
        // The box is ticked before the listener below is attached, so this does not rewrite
        // checkdvalue, which keeps the entity's own spelling.
        if(checkdvalue.equalsIgnoreCase("true")) {
            checkaddress.setChecked(true);
        }
        checkaddress.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Example: an entity with isdefault "true" that the user unticks ends with
                // checkdvalue "False"; ticking it again gives "True".
                if(isChecked){
                    checkdvalue = "True";
                }else {
                    checkdvalue = "False";
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.next:
                try {
                    // A failure reading these values, like any other failure in this branch, only
                    // prints the stack trace and shows no dialog.
                    mobile = sharedPreferences.getString(Constant.Mobile);
                    UserID = sharedPreferences.getString(Constant.UserID);
                    try {
                        modifiedAddressName = addressname.getText().toString();
                        modifiedAddressField1 = addressfield1.getText().toString();
                        modifiedAddressField2= addressfield2.getText().toString();
                        modifiedCountry =addreesent.country;
                        modifiedCity = city.getText().toString();
                        modifiedPincode = pincode.getText().toString();
                        modifiedDefaultAddress = checkdvalue;
                        // Name, both address lines, pincode and city are all required; country is
                        // not checked because it comes from the entity.
                        if (modifiedAddressName.isEmpty() || modifiedAddressField1.isEmpty()||modifiedAddressField2.isEmpty()||modifiedPincode.isEmpty()||modifiedCity.isEmpty()){
                            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                        }else{
                            // Clearing the flag of the address that was the default is refused.
                            // The box is ticked back, which fires the listener and resets
                            // checkdvalue to "True", and a dialog says one address must stay
                            // default. Example: isdefault "true", user unticks, so checkdvalue is
                            // "False", this branch runs, and no request is sent.
                            if (addreesent.isdefault.equalsIgnoreCase("True") && checkdvalue.equalsIgnoreCase("False")){
                                checkaddress.setChecked(true);
                                confirmDialogone();
                            }else {
                                // Request shape: an outer object with userid, mobile and an
                                // address object that holds userid, addressid, the edited fields
                                // and the isdefault string.
                                JSONObject obj = new JSONObject();
                                obj.put("userid", UserID);
                                obj.put("mobile", mobile);
                                JSONObject address = new JSONObject();
                                address.put("userid", UserID);
                                address.put("addressid", addreesent.addressid);
                                address.put("alias", modifiedAddressName);
                                address.put("addressfield1", modifiedAddressField1);
                                address.put("addressfield2", modifiedAddressField2);
                                address.put("country", modifiedCountry);
                                address.put("pincode", modifiedPincode);
                                address.put("city", modifiedCity);
                                address.put("isdefault", modifiedDefaultAddress);
                                obj.put("address", address);
                                ModifyAddress task = new ModifyAddress(obj);
                                task.execute();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Runs the update off the main thread: onPreExecute shows a progress dialog, doInBackground
     * calls the address service with the JSON given to the constructor, and onPostExecute hides
     * the dialog before parsing the reply.
     */
    public class ModifyAddress extends AsyncTask<String, Integer, String> {
        JSONObject obj;
        Dialog LDialog;
        public ModifyAddress(JSONObject jsonObject) {
            this.obj = jsonObject;
        }
        @Override
        protected void onPreExecute() {
            LDialog = uc.showDialog(context);
        }
        @Override
        protected String doInBackground(String... param) {
            // The varargs passed to execute are ignored; the request is the object stored by the
            // constructor.
            return uc.getOneInAddressServices("ModifyAddress", obj, context);
        }
        @Override
        protected void onPostExecute(String output) {
            uc.hideDialog(LDialog);
            try {
                modifyAddressResponse(output);
            } catch (Exception e1) {
                e1.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }

        /**
         * Expects a JSON reply with a status object, where statuscode "0" means success. Other
         * codes read statusdescription and Translations, which getStringOneIn resolves for the
         * device language. The three session codes from GlobalState get the logout form of the
         * error dialog. A reply that is not JSON or lacks these keys falls into the catch and
         * shows the generic problem dialog.
         */
        void modifyAddressResponse(String output) {
            try {
                JSONObject obj = new JSONObject(output);
                JSONObject status = obj.getJSONObject("status");
                String statuscode = status.getString("statuscode");
                if(statuscode.equals("0")) {
                    confirmDialog();
                }else {
                    if (statuscode.equals(gs.SIGNOUTERRORCODE) || statuscode.equals(gs.INACTIVECODE) || statuscode.equals(gs.ConsecutiveError)) {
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
                }
            } catch (Exception e) {
                e.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }
    }


    /**
     * Success dialog that cannot be cancelled, so the user must press OK. OK opens
     * AddressListActivity with FLAG_ACTIVITY_CLEAR_TOP, so if that screen is already in the task,
     * the activities above it, this one included, are closed.
     */
    public void confirmDialog(){
        AlertDialog LDiloag = new AlertDialog.Builder(context)
               .create();
        LDiloag.setCancelable(false);
        LDiloag.setMessage(getResources().getString(R.string.modifiedaddress));
        LDiloag.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GlobalState.GetGlobalState();
                try {
                    Intent intent3 = new Intent(context,AddressListActivity.class);
                    intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent3);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        });
        LDiloag.show();
    }

    /**
     * Cancelable notice shown when the user tries to clear the default flag. OK only closes it and
     * leaves the form as it is, with the box ticked again.
     */
    public void confirmDialogone(){
        AlertDialog LDiloag = new AlertDialog.Builder(context)
                .create();
        LDiloag.setCancelable(true);
        LDiloag.setMessage(getResources().getString(R.string.OneAddressshouldbeselectedasDefault));
        LDiloag.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GlobalState.GetGlobalState();
                LDiloag.cancel();
            }
        });
        LDiloag.show();
    }

}
