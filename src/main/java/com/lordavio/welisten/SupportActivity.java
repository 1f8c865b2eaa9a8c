/*
 * Lets the user file a complaint: the name and mobile number are prefilled from secure
 * preferences, a complaint type is picked from a dialog list, and the message is typed in. Submit
 * checks the fields and saves the name and number. It then starts SubmitComplaintService, which
 * sends a single-quoted JSON-like request through UtilityClass.getServicesOM off the UI thread and
 * reads the status in the reply. ComplainPosition is shared by the picker, Submit and the reply
 * handler. It holds the index of the chosen type into gs.CheckForUpdate.complaintTypes.
 */
package com.lordavio.welisten;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.utility.ComplainTypeAdapter;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;

import org.json.JSONObject;

public class SupportActivity extends Activity {

    /**
     * Created in onPreExecute and hidden in onPostExecute of the submit task, so it is shared by
     * both callbacks.
     */
    Dialog loadingDialog;
    Context context;
    GlobalState gs;
    UtilityClass uc;
    String lang;
    Button ctype;
    SecurePreferences securePreferences;
    /**
     * -1 means no type chosen, which Submit rejects. A successful submit resets it to -1, so each
     * complaint needs a fresh choice.
     */
    int ComplainPosition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_activity);
        context = this;
        uc = new UtilityClass();
        gs = GlobalState.GetGlobalState();
        // The language code decides which localized complaint type label is written on the button
        // after a pick.
        lang = context.getResources().getConfiguration().locale.getLanguage();

        securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);

        // Replaces the process-wide handler for uncaught exceptions on threads that have no
        // handler of their own.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashActivity.class));

        // init reads securePreferences, so it must run after securePreferences is created above.
        init();
    }

    public void Home(View v) {
        Intent intent = new Intent(context, MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
        // activities above it, this one included, are closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    void init() {
        TextView name = (TextView) findViewById(R.id.name);
        TextView mobilenumber = (TextView) findViewById(R.id.mobilenumber);

        // These keys are written by Submit, so a repeat complaint starts with the last name and
        // number already filled in.
        name.setText(securePreferences.getString("Sname"));
        mobilenumber.setText(securePreferences.getString("Smobilenumber"));


        ctype = (Button) findViewById(R.id.complainType);
        ctype.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter is rebuilt on every tap from the current shared list, so the dialog
                // always shows what that list holds now.
                final ComplainTypeAdapter arrayAdapter = new ComplainTypeAdapter(context, R.layout.denomination_tab1, gs.CheckForUpdate.complaintTypes);
                final Dialog settingsDialog = new Dialog(context, R.style.CustomDialog);
                // A window feature has to be requested before content is added, which is why this
                // comes before setContentView further down.
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.country_list_popup1,
                        null, false);

                TextView TITLE = (TextView) layout.findViewById(R.id.title);
                TITLE.setText(getResources().getString(R.string.chooseComplainType));

                ListView listView = (ListView) layout.findViewById(R.id.listView);
                listView.setAdapter(arrayAdapter);
                listView.requestFocus();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {
                        // The adapter is built on the same list, so this position maps back to the
                        // type's ID in Submit. For a language other than en, ar or fr, the
                        // position is still recorded but the button text is left unchanged.
                        ComplainPosition = position;
                        if (lang.equalsIgnoreCase("en")) {
                            ctype.setText(gs.CheckForUpdate.complaintTypes.get(position).ComplaintType1En);
                        } else if (lang.equalsIgnoreCase("ar")) {
                            ctype.setText(gs.CheckForUpdate.complaintTypes.get(position).ComplaintType1Ar);
                        } else if (lang.equalsIgnoreCase("fr")) {
                            ctype.setText(gs.CheckForUpdate.complaintTypes.get(position).ComplaintType1Fr);
                        }
                        settingsDialog.cancel();
                    }
                });

                Button cancel = (Button) layout.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        settingsDialog.cancel();
                    }
                });

                settingsDialog.setContentView(layout);
                settingsDialog.show();
            }
        });
    }

    public void Submit(View v) {

        TextView name = (TextView) findViewById(R.id.name);
        TextView mobilenumber = (TextView) findViewById(R.id.mobilenumber);
        TextView message = (TextView) findViewById(R.id.message);

        String Sname = name.getText().toString();
        String Smobilenumber = mobilenumber.getText().toString();
        String Smessage = message.getText().toString();


        // Empty fields are checked before the type, so when both are missing the user sees the
        // fill-details message first.
        if (Sname.length() == 0 || Smobilenumber.length() == 0 || Smessage.length() == 0) {
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
        }
        else if (ComplainPosition == -1) {
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SelectComplaintType, context);
        } else {

            // These are saved only after validation passes, and init reads them back the next time
            // the screen opens.
            securePreferences.put("Sname", Sname);
            securePreferences.put("Smobilenumber", Smobilenumber);

            // Sends the ID of the chosen type rather than its label, plus the country ID stored
            // under Constant.CCountryID. execute runs onPreExecute on the UI thread and then
            // doInBackground on a worker thread.
            new SubmitComplaintService(Smobilenumber, Sname, gs.CheckForUpdate.complaintTypes.get(ComplainPosition).ID, Smessage, securePreferences.getString(Constant.CCountryID)).execute();
        }

    }


    public class SubmitComplaintService extends
            AsyncTask<String, Integer, String> {

        String msisdn;
        String name;
        String complainttypeid;
        String message;
        String countryid;

        public SubmitComplaintService(String msisdn, String name, String complainttypeid, String message, String countryid) {
            super();
            this.msisdn = msisdn;
            this.name = name;
            this.complainttypeid = complainttypeid;
            this.message = message;
            this.countryid = countryid;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // Values go inside single quotes, so each one is escaped before formatting to keep a
            // quote in the message from ending its field early.
            String request = "{'msisdn':'%s','name':'%s','complainttypeid':'%s','message':'%s','countryid':'%s'}";
            request = String.format(request, escape(msisdn), escape(name), escape(complainttypeid),
                    escape(message), escape(countryid));

            return uc.getServicesOM("SubmitComplaint", request, context);
        }

        private String escape(String value) {
            // Backslashes are doubled first so that the backslashes added before quotes are not
            // doubled again. For example, it's becomes it\'s and a\b becomes a\\b. A null value
            // passes through, and String.format then writes it as null.
            return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
        }

        @Override
        protected void onPostExecute(String response) {
            if (gs.LOG)
                Log.i("RESPONSESSSSS", response);
            uc.hideDialog(loadingDialog);
            // A good reply starts with OK and carries JSON after ":::", for example
            // OK:::{"StatusInfo":{"Status":"1"}} gives the JSON object as element 1 of the split.
            if (response.startsWith("OK")) {
                try {
                    JSONObject main = new JSONObject(response.split(":::")[1]);
                    JSONObject StatusInfo = main.getJSONObject("StatusInfo");
                    String Status = StatusInfo.getString("Status");

                    // Status "1" means success. Only the message and the complaint type are cleared,
                    // while name and number are kept for the next complaint.
                    if (Status.equals("1")) {
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.ComplaintSubmitSuccess, context);
                        ((TextView) findViewById(R.id.message)).setText("");
                        ctype.setText("");
                        ComplainPosition = -1;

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
