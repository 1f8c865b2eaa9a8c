package com.lordavio.loyality;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Form for adding a loyalty card. It sends the entered fields to the AddNewLoyaltyCard call and
 * closes when Status is "1".
 */
public class AddLoyalityCardsActivity extends Activity {
    UtilityClass uc;
    Context context;
    GlobalState gs;
    TextView bcardType, fname, lname, cnumber;
    Spinner mspinner, yspinner;
    SecurePreferences securePreferences;
    String UUID;
    Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addloyalitycards);
        context = this;
        uc = new UtilityClass();
        gs = GlobalState.GetGlobalState();
        securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        // This replaces the process-wide default handler, so uncaught exceptions on any thread go
        // to MyExceptionHandler, not just those from this screen.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this,
                SplashActivity.class));
        UUID = securePreferences.getString(Constant.UUID);
        setData();
    }

    void setData() {
        bcardType = (TextView) findViewById(R.id.cardType);
        fname = (TextView) findViewById(R.id.firstName);
        lname = (TextView) findViewById(R.id.lastName);
        cnumber = (TextView) findViewById(R.id.cardNumber);
        int l = 1;
        // Month labels run "1" to "12" with no zero padding. l stays one ahead of the index m, so
        // index 0 is "1".
        String[] mon = new String[12];
        for (int m = 0; m < 12; m++) {
            mon[m] = String.valueOf(l);
            l++;
        }
        mspinner = (Spinner) findViewById(R.id.month);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spiner_item, mon);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mspinner.setAdapter(adapter);
        mspinner.setSelection(0);

        Calendar calender = Calendar.getInstance();
        int i = calender.get(Calendar.YEAR);
        // Thirty years from the current year. Index 0 is this year and index 29 is twenty-nine
        // years later, so past years cannot be chosen.
        String[] year = new String[30];
        for (int y = 0; y < 30; y++) {
            year[y] = String.valueOf(i);
            i++;
        }
        yspinner = (Spinner) findViewById(R.id.year);
        ArrayAdapter<String> yadapter = new ArrayAdapter<String>(context, R.layout.spiner_item, year);
        yadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yspinner.setAdapter(yadapter);
        yspinner.setSelection(0);
    }

    public void Home(View v) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Fields are checked in this order. The first empty one shows an error and stops. Text of only
     * spaces passes.
     */
    public void Submit(View v) {
        if (bcardType.getText().toString().equals("")) {
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
            return;
        }
        if (fname.getText().toString().equals("")) {
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
            return;
        }
        if (lname.getText().toString().equals("")) {
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
            return;
        }
        if (cnumber.getText().toString().equals("")) {
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
            return;
        }
        String customerid = securePreferences.getString(Constant.UserID);
        String mobile = securePreferences.getString(Constant.Mobile);
        // The card type id is always "1". The text of the cardType field is sent as the company
        // name. Arguments must follow the constructor order: mobile comes before cardtypeid.
        AddLoyaltyCardService add = new AddLoyaltyCardService(UUID, customerid, mobile, "1", fname.getText().toString(), lname.getText().toString(),
                cnumber.getText().toString(), mspinner.getSelectedItem().toString(), yspinner.getSelectedItem().toString(), bcardType.getText().toString());
        add.execute();
    }

    private String esc(String s) {
        if (s == null)
            return null;
        String q = JSONObject.quote(s);
        return q.substring(1, q.length() - 1).replace("'", "\\u0027");
    }

    public class AddLoyaltyCardService extends AsyncTask<String, Integer, String> {
        String UUID, customerid, cardlastname, mobile, cardtypeid, cardname, cardnumber, expirymonth, expiryyear, companyname;

        public AddLoyaltyCardService(String inuuid, String incustomerid, String inmobile, String incardtypeid, String incardname, String incardlastname, String incardnumber, String inexpirymonth, String inexpiryyear, String incompanyname) {
            this.UUID = inuuid;
            this.customerid = incustomerid;
            this.mobile = inmobile;
            this.cardtypeid = incardtypeid;
            this.cardname = incardname;
            this.cardnumber = incardnumber;
            this.expirymonth = inexpirymonth;
            this.expiryyear = inexpiryyear;
            this.companyname = incompanyname;
            this.cardlastname = incardlastname;
        }

        @Override
        protected void onPreExecute() {
            // loadingDialog is the activity's field. onPostExecute hides it before looking at the
            // result, so it closes on every outcome.
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // Each %s matches the argument in the same position. A key added or moved in the
            // template needs the matching argument moved with it.
            String requestString = String.format("{'username':'%s','password':'%s','deviceudid':'%s','appid':'%s','customerid':'%s','mobilenumber':'%s','cardtypeid':'%s','companyname':'%s','cardname':'%s','cardlastname':'%s','cardnumber':'%s','expirymonth':'%s','expiryyear':'%s'}", gs.USERNAME, gs.PASSWORD,
                    UUID, gs.WAPPID, customerid, mobile, cardtypeid, esc(companyname), esc(cardname), esc(cardlastname), esc(cardnumber), expirymonth, expiryyear);
            String response = uc.LoyalticardWebService(requestString, "AddNewLoyaltyCard", context);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if (gs.LOG)
                Log.i("RESPONSESSSSS", result);
            uc.hideDialog(loadingDialog);

            JSONObject JsonResponse;
            // Any reply starting with "Error" counts as failure. Otherwise the reply is parsed as
            // JSON. A Status other than "1", or a parse failure, shows the same generic error.
            if (!result.startsWith("Error")) {
                try {
                    JsonResponse = new JSONObject(result);
                    String Status = JsonResponse.getString("Status");
                    if (Status.equals("1")) {
                        finish();
                    } else {
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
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
}
