/*
 * Edits a loyalty card held in the shared gs.LoyaltyCards list, chosen by the "position" extra.
 * onCreate reuses the add-card layout with a new title and button text. setData then fills the
 * four text fields and selects the stored expiry month and year in the spinners. Submit checks the
 * fields and starts EditLoyaltyCardService, which sends the request to EditNewLoyaltyCard in the
 * background. If Status is "1", it writes the new values back into the same list entry and closes.
 */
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

public class EditLoyalityCardActivity extends Activity {
    UtilityClass uc;
    Context context;
    GlobalState gs;
    TextView bcardType, fname, lname, cnumber, buttontitle;
    Spinner mspinner, yspinner;
    int position;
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
        // The title view is found through com.lordavio.activity.R.id.title, so the layout must hold a view
        // with that id or head is null.
        TextView head = (TextView) findViewById(com.lordavio.activity.R.id.title);
        head.setText(getResources().getString(R.string.editLoyalityCards));

        // The layout is shared with the add-card form, so the heading and this button label are
        // what make it read as an edit screen.
        buttontitle = (TextView) findViewById(R.id.buttontitle);
        buttontitle.setText(getResources().getString(R.string.save));
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        // Bundle.getInt returns 0 when the key is missing, which opens the first card. position
        // must stay a valid index into gs.LoyaltyCards while this screen lives, because setData,
        // Submit and onPostExecute all index the list with it.
        position = data.getInt("position");

        // The handler is installed for the whole process each time this screen is created.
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

        bcardType.setText(gs.LoyaltyCards.get(position).CompanyName);
        fname.setText(gs.LoyaltyCards.get(position).CardName);
        lname.setText(gs.LoyaltyCards.get(position).CardLastName);
        cnumber.setText(gs.LoyaltyCards.get(position).CardNumber);

        int l = 1;
        // The match is on exact strings. If the stored month is not one of "1" to "12", for
        // example a padded "03", Positon stays 0 and month 1 is shown.
        int Positon = 0;
        String[] mon = new String[12];
        for (int m = 0; m < 12; m++) {
            mon[m] = String.valueOf(l);
            if (gs.LoyaltyCards.get(position).ExpiryMonth.equals(mon[m])) {
                Positon = m;
            }
            l++;
        }
        mspinner = (Spinner) findViewById(R.id.month);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spiner_item, mon);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mspinner.setAdapter(adapter);
        mspinner.setSelection(Positon);

        Calendar calender = Calendar.getInstance();
        int i = calender.get(Calendar.YEAR);
        // The years start at the current one. A stored year in the past, or more than 29 years
        // ahead, matches nothing, so s stays 0 and the current year is shown, and a save sends
        // that year. A stored year two ahead of now is selected at index 2.
        String[] year = new String[30];
        int s = 0;
        for (int y = 0; y < 30; y++) {
            year[y] = String.valueOf(i);
            if (gs.LoyaltyCards.get(position).ExpiryYear.equals(year[y])) {
                s = y;
            }
            i++;
        }
        yspinner = (Spinner) findViewById(R.id.year);
        ArrayAdapter<String> yadapter = new ArrayAdapter<String>(context, R.layout.spiner_item, year);
        yadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yspinner.setAdapter(yadapter);
        yspinner.setSelection(s);
    }

    public void Home(View v) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void Submit(View v) {
        // The checks run in order and stop at the first empty field. Only fully empty text fails,
        // so text of only spaces passes.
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


        // The fourth argument is the cached card id. The constructor takes mobile before the card
        // id, and both are strings, so swapping them would not be caught when the code is
        // compiled.
        EditLoyaltyCardService edit = new EditLoyaltyCardService(UUID, customerid, mobile, gs.LoyaltyCards.get(position).CardID,
                fname.getText().toString(), lname.getText().toString(),
                cnumber.getText().toString(), mspinner.getSelectedItem().toString(), yspinner.getSelectedItem().toString(),
                bcardType.getText().toString());
        edit.execute();
    }

    public class EditLoyaltyCardService extends AsyncTask<String, Integer, String> {
        String UUID, customerid, cardid, mobile, cardtypeid, cardname,cardlastname, cardnumber, expirymonth, expiryyear, companyname;

        public EditLoyaltyCardService(String inuuid, String incustomerid, String inmobile, String incardid, String incardname,String incardlastname, String incardnumber, String inexpirymonth, String inexpiryyear, String incompanyname) {
            this.UUID = inuuid;
            this.customerid = incustomerid;
            this.mobile = inmobile;
            this.cardname = incardname;
            this.cardnumber = incardnumber;
            this.expirymonth = inexpirymonth;
            this.expiryyear = inexpiryyear;
            this.companyname = incompanyname;
            this.cardid = incardid;
            this.cardlastname = incardlastname;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // Each %s fills its key in order. Here companyname sits between customerid and
            // mobilenumber, which is not its place in the constructor. A key that is moved needs
            // its argument moved with it.
            String requestString = String.format("{'username':'%s','password':'%s','deviceudid':'%s','appid':'%s','customerid':'%s','companyname':'%s','mobilenumber':'%s','cardid':'%s','cardname':'%s','cardlastname':'%s','cardnumber':'%s','expirymonth':'%s','expiryyear':'%s'}", gs.USERNAME, gs.PASSWORD, UUID, gs.WAPPID,
                    customerid,esc(companyname),mobile, cardid, esc(cardname),esc(cardlastname), esc(cardnumber), expirymonth, expiryyear);
            String response = uc.LoyalticardWebService(requestString, "EditNewLoyaltyCard", context);
            return response;
        }

        /**
         * First each backslash is doubled, then a backslash is put before each single quote, so
         * a'b becomes a\'b. Doing the quotes first would let the second step double the backslash
         * just added, giving a\\'b.
         */
        private String esc(String s) {
            return s.replace("\\", "\\\\").replace("'", "\\'");
        }

        @Override
        protected void onPostExecute(String result) {
            if (gs.LOG)
                Log.i("RESPONSESSSSS", result);
            // The dialog is hidden before the reply is checked, so it closes whatever the result.
            uc.hideDialog(loadingDialog);

            JSONObject JsonResponse;
            // Only a reply starting with upper-case "ERROR" skips parsing. Any other text goes to
            // the JSON parser, and a parse failure reaches the catch, which shows the same generic
            // error.
            if (!result.startsWith("ERROR")) {
                // The cached card takes the submitted values only once Status reports success.
                try {
                    JsonResponse = new JSONObject(result);
                    String Status = JsonResponse.getString("Status");
                    if (Status.equals("1")) {
                        // The cache gets the raw field text, not the escaped form sent in the
                        // request.
                        gs.LoyaltyCards.get(position).CardName = cardname;
                        gs.LoyaltyCards.get(position).CardLastName= cardlastname;
                        gs.LoyaltyCards.get(position).CardNumber = cardnumber;
                        gs.LoyaltyCards.get(position).ExpiryMonth = expirymonth;
                        gs.LoyaltyCards.get(position).ExpiryYear = expiryyear;
                        gs.LoyaltyCards.get(position).CompanyName = companyname;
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
