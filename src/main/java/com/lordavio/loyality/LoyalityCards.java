/*
 * Shows the signed-in customer's loyalty cards as a list. onCreate builds the helpers and reads
 * the stored device id. setData then starts GetLayaltyCardService, which calls the loyalty web
 * service off the UI thread and hands the reply to setLoyaltyCard. setLoyaltyCard refills the
 * shared gs.LoyaltyCards list and binds it to the ListView. Other screens read that shared list by
 * the index passed as "position". The resume flag makes onResume either fetch again from the
 * server or just rebind the cached list.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.model.LoyaltiCardEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.LoyaltyCardAdapter;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.MyGestureDetector;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoyalityCards extends Activity implements View.OnClickListener {
    ListView list;
    Context context;
    GlobalState gs;
    Dialog loadingDialog;
    UtilityClass uc;
    /**
     * Set to true when leaving for the add screen or, from setLoyaltyCard's listener, the detail
     * screen, so the next onResume fetches again; onResume clears it after fetching.
     */
    boolean resume = false;
    SecurePreferences securePreferences;
    /**
     * Read once in onCreate and then used by every request this screen sends.
     */
    String UUID;
    private Button addbutton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loyalitycards);
        context = LoyalityCards.this;
        uc = new UtilityClass();
        gs = GlobalState.GetGlobalState();
        securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        // Replaces the handler for every thread in the process, not only this activity's.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(LoyalityCards.this, SplashActivity.class));
        UUID = securePreferences.getString(Constant.UUID);
        setData();
    }

    /**
     * Called from onCreate and from onResume when resume is set; each call adds a new background
     * fetch.
     */
    void setData() {
        addbutton = (Button) findViewById(R.id.idAddButton);
        addbutton.setOnClickListener(this);
        String CustID = securePreferences.getString(Constant.UserID);
        String Mobile = securePreferences.getString(Constant.Mobile);
        new GetLayaltyCardService(Mobile, CustID).execute();
    }

    public void Home(View view) {
        Intent intent = new Intent(context,
                MainActivity.class);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around the network call in
     * doInBackground; the loading dialog is stored in the outer field so onPostExecute can hide
     * it.
     */
    public class GetLayaltyCardService extends AsyncTask<String, Integer, String> {
        String mobilenumber, customerid;

        public GetLayaltyCardService(String mob, String cust) {
            mobilenumber = mob;
            customerid = cust;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The execute() arguments are ignored; every value comes from the constructor fields,
            // the outer UUID and GlobalState.
            String RequestString = String.format("{" + "'username':'%s','password':'%s','deviceudid':'%s','appid':'%s','customerid':'%s'," + "'mobilenumber':'%s'}", gs.USERNAME, gs.PASSWORD,
                    UUID, gs.WAPPID, customerid, mobilenumber);
            String response = uc.LoyalticardWebService(RequestString, "GetNewLoyaltyCards", context);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            if (gs.LOG)
                Log.i("RESPONSESSSSS", response);
            uc.hideDialog(loadingDialog);
            // Only replies starting with "Error" count as transport failures; anything else goes
            // to the JSON parser, which handles a bad status itself.
            if (!response.startsWith("Error")) {
                setLoyaltyCard(response);
            } else {
                ShowErrorDialog.ShowErrorDialog(
                        ShowErrorDialog.SomeProblemOccured, context);
            }
        }

    }

    /**
     * Expects an object whose Status is "1" and whose LoyaltyCards array holds entries with all of
     * the keys read below and an Images object carrying ImageURL1; a missing key throws and lands
     * in the catch with the generic error dialog.
     */
    void setLoyaltyCard(String response) {
        try {

            JSONObject json = new JSONObject(response);
            String status = json.getString("Status");
            if (status.equals("1")) {
                // Cleared first so repeated fetches don't stack duplicates; if parsing fails
                // partway, the shared list keeps only the entries added before the failure.
                gs.LoyaltyCards.clear();
                JSONArray loyaltycards = json.getJSONArray("LoyaltyCards");
                for (int i = 0; i < loyaltycards.length(); i++) {
                    JSONObject e = loyaltycards.getJSONObject(i);
                    LoyaltiCardEntity cardEntity = new LoyaltiCardEntity();
                    cardEntity.CardID = e.getString("CardID");
                    cardEntity.cardTypeCode = e.getString("cardTypeCode");
                    cardEntity.CardName = e.getString("CardName");
                    cardEntity.CardLastName = e.getString("CardLastName");
                    cardEntity.CardNumber = e.getString("CardNumber");
                    cardEntity.ExpiryMonth = e.getString("ExpiryMonth");
                    cardEntity.ExpiryYear = e.getString("ExpiryYear");
                    cardEntity.CardTypeID = e.getString("CardTypeID");
                    cardEntity.CompanyID = e.getString("CompanyID");
                    cardEntity.CardTypeName = e.getString("CardTypeName");
                    cardEntity.CompanyName = e.getString("CompanyName");
                    cardEntity.CompanyNameAR = e.getString("CompanyNameAR");
                    JSONObject image = e.getJSONObject("Images");
                    cardEntity.Image = image.getString("ImageURL1");
                    gs.LoyaltyCards.add(cardEntity);

                }
                LoyaltyCardAdapter cardAdapter = new LoyaltyCardAdapter(context, R.layout.loyaltycard_tab, gs.LoyaltyCards);
                list = (ListView) findViewById(R.id.list);
                // With zero cards the list shows the empty view instead.
                list.setEmptyView(findViewById(R.id.empty));
                list.setAdapter(cardAdapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(LoyalityCards.this, LoyalityCardsDetailActivity.class);
                        // The position is an index into gs.LoyaltyCards, because the adapter shows
                        // that list in order; the detail screen reads the card at that index.
                        intent.putExtra("position", position);
                        startActivity(intent);
                        resume = true;
                    }
                });
                @SuppressWarnings("unused")
                MyGestureDetector gestureDetector = new MyGestureDetector(list);
            } else {
                ShowErrorDialog.ShowErrorDialog(
                        ShowErrorDialog.SomeProblemOccured, context);
            }
        } catch (Exception ex) {
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,
                    context);
        }
    }

    /**
     * With resume set it fetches again; otherwise it rebinds the cached shared list. On first
     * launch this runs right after onCreate started the fetch, so the list shows whatever
     * gs.LoyaltyCards held before until setLoyaltyCard rebinds it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (resume) {
            setData();
            resume = false;
        } else {
            LoyaltyCardAdapter cardAdapter = new LoyaltyCardAdapter(context, R.layout.loyaltycard_tab, gs.LoyaltyCards);
            list = (ListView) findViewById(R.id.list);
            list.setAdapter(cardAdapter);
            list.requestFocus();
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(LoyalityCards.this, LoyalityCardsDetailActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.idAddButton) {
            startActivity(new Intent(LoyalityCards.this, AddLoyalityCardsActivity.class));
            // Returning from the add screen then triggers a fresh fetch in onResume.
            resume = true;
        }
    }

    /**
     * Goes to MainActivity, clearing the activities above it, and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(LoyalityCards.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }
}
