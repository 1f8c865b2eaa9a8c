/*
 * Shows the user's transactions in a scrolling list and fetches them page by page from the
 * GetUserTransactions service. onCreate gives one transactions list to both the row adapter and
 * the end-of-list scroll listener, then requests the first page. Each request runs as a
 * GetTransactionService task. The task shows a loading dialog, calls the service off the UI
 * thread, and on return parses the JSON reply into TransactionEntity objects, appends them to the
 * shared list and refreshes the adapter. The lastid counter rises by one for each extra page and
 * is sent with every request; error status codes open either a log-out or a plain error dialog.
 */
package com.lordavio.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.model.SubTransactionEntity;
import com.lordavio.model.TransactionEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UserTransactionAdapterRecycle;
import com.lordavio.utility.UtilityClass;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllTransactionActivity extends Activity {

    Context context;
    RecyclerView list;
    GlobalState gs;
    SecurePreferences sharedPreferences;
    UserTransactionAdapterRecycle mAdapter;
    /**
     * The list the adapter draws from and the scroll listener measures. Pages are appended to it
     * and the field is assigned only here, so both keep working on the same instance.
     */
    ArrayList<TransactionEntity> transactions = new ArrayList<>();
    UtilityClass uc;
    String UUID, lang;
    private Button addFund;
    /**
     * Page counter sent as "lastid": 0 for the first request, then raised by one before each
     * load-more request (1, 2, ...).
     */
    int lastid = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recenttransactionsactivity);
        // Preferences, adapter, dialogs and the divider all use the parent activity as their
        // context when a parent hosts this one, else this one.
        context = getParent() == null ? this : getParent();
        gs = GlobalState.GetGlobalState();

        try {
            // Every later preference read in this class goes through this instance; an exception
            // here skips the rest of the setup in this block.
            sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
            uc = new UtilityClass();
            list = (RecyclerView) findViewById(R.id.list);
            list.setHasFixedSize(true);
            UUID = sharedPreferences.getString(Constant.UUID);

            // Device language code, passed to uc.getStringOneIn together with the status
            // description and its Translations when an error dialog is built.
            lang = getResources().getConfiguration().locale.getLanguage();
            // Built on the same transactions list that onPostExecute appends to; the task then
            // calls notifyDataSetChanged on this adapter to redraw.
            mAdapter = new UserTransactionAdapterRecycle(context, R.layout.recent_transaction_history_custom, transactions);

            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            list.setLayoutManager(linearLayoutManager);
            list.setItemAnimator(new DefaultItemAnimator());
            list.setAdapter(mAdapter);

            // Thin divider between rows: size 1, colour R.color.TextWhite, inset 50 on both sides.
            list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                    .color(getResources().getColor(R.color.TextWhite))
                    .size(1)
                    .margin(50, 50)
                    .build());

            list.setItemAnimator(new DefaultItemAnimator());
            // The listener gets the same transactions list, so its end-of-list test counts rows
            // that have actually been loaded. The page number it passes is ignored here because
            // paging is driven by lastid.
            list.addOnScrollListener(new AllTransactionEndlessRecyclerOnScrollListener(linearLayoutManager, transactions) {
                @Override
                public void onLoadMore(int page) {
                    try {
                        // Raised before the request is built so the new value goes into its body;
                        // the catch rolls it back so a failed attempt does not leave a gap in the
                        // sequence.
                        lastid++;
                        CallGettransactionService();
                    } catch (Exception e) {
                        lastid--;
                        e.printStackTrace();
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // First page request, sent with lastid 0. It sits after the try block, and
        // CallGettransactionService catches its own exceptions.
        CallGettransactionService();


    }

    /**
     * Builds the request body and starts a new task, returning at once; the reply is handled later
     * in onPostExecute. With lastid 2 the body is
     * {"input":{"useridentifier":<UserID>,"lastid":"2"}}, the counter going in as a string. A
     * failure while building is printed and no request is sent.
     */
    void CallGettransactionService() {
        try {

            String Useridentifier = sharedPreferences.getString(Constant.UserID);
            String Mobile = sharedPreferences.getString(Constant.Mobile);
            String Email = sharedPreferences.getString(Constant.Email);

            JSONObject obj = new JSONObject();
            obj.put("useridentifier", Useridentifier);
            obj.put("lastid", String.valueOf(lastid));

            JSONObject data = new JSONObject();
            data.put("input", obj);

            new GetTransactionService(data).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Goes back to MainActivity instead of the previous screen: CLEAR_TOP closes the
        // activities above an existing MainActivity in the task, and finish removes this one.
        Intent m = new Intent(AllTransactionActivity.this, MainActivity.class);
        m.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(m);
        finish();
        super.onBackPressed();
    }

    /**
     * One network round trip per instance, since an AsyncTask can be executed only once;
     * CallGettransactionService creates a fresh one for every page.
     */
    public class GetTransactionService extends AsyncTask<String, Integer, String> {
        JSONObject obj = null;
        // Each request keeps its own dialog, so overlapping requests each hide theirs.
        Dialog loadingDialog;

        public GetTransactionService(JSONObject obj) {
            this.obj = obj;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work; the dialog is kept in the field so
            // onPostExecute can close it.
            loadingDialog = uc.showDialog(context);
        }

        /**
         * Runs off the UI thread. The varargs are unused because the body comes from the
         * constructor, and the returned string is handed to onPostExecute.
         */
        protected String doInBackground(String... args) {

            return uc.getServices("GetUserTransactions", obj.toString(), context);

        }

        protected void onPostExecute(String response) {
            if (gs.LOG) {
                Log.i("RESPONSESSSSS", response);
            }
            // Closed before any parsing so the dialog goes away on every outcome.
            uc.hideDialog(loadingDialog);

            try {
                // Only replies prefixed "OK" are parsed; any other reply leaves the list and the
                // screen as they were.
                if (response.startsWith("OK")) {

                    // The JSON follows the ":::" separator: "OK:::{...}" splits into ["OK",
                    // "{...}"] and index 1 is kept. A reply without the separator throws here and
                    // ends in the generic error dialog.
                    response = response.split(":::")[1];
                    JSONObject jsonObj = new JSONObject(response);
                    JSONObject statusJsObj = jsonObj.getJSONObject("status");
                    String status = statusJsObj.getString("statuscode");
                    // Status code "0" means success, and the reply then carries a response object
                    // holding this page of transactions.
                    if (status.equals("0")) {

                        JSONObject responseJsObj = jsonObj.getJSONObject("response");

                        // A null or absent transactions entry ends handling here, leaving the list
                        // and the empty message untouched.
                        if (responseJsObj.isNull("transactions")) {
                            return;
                        }

                        JSONArray transactionArray = responseJsObj.getJSONArray("transactions");


                        // Each record maps to one TransactionEntity. getString throws on a missing
                        // key, so one incomplete record sends the reply to the catch below, while
                        // the records before it stay in the list.
                        for (int i = 0; i < transactionArray.length(); i++) {

                            JSONObject jObj = transactionArray.getJSONObject(i);
                            TransactionEntity t = new TransactionEntity();
                            t.Amount = jObj.getString("Amount");
                            t.Currency = jObj.getString("Currency");
                            t.Isrepeat = jObj.getString("Isrepeat");
                            t.MobileNumber = jObj.getString("MobileNumber");
                            t.Orderreference = jObj.getString("Orderreference");
                            t.PaymentChannelCode = jObj.getString("PaymentChannelCode");
                            t.PaymentChannelName = jObj.getString("PaymentChannelName");
                            t.PaymentRef = jObj.getString("PaymentRef");
                            // The row shows PaymentAmount.
                            t.PaymentAmount = jObj.getString("PaymentAmount");
                            t.ProcessDate = jObj.getString("ProcessDate");
                            t.Quantity = jObj.getString("Quantity");
                            t.ServiceAmount = jObj.getString("ServiceAmount");
                            t.ServiceCode = jObj.getString("ServiceCode");
                            t.ServiceCurrency = jObj.getString("ServiceCurrency");
                            t.ServiceName = jObj.getString("ServiceName");
                            t.ServiceRef = jObj.getString("ServiceRef");
                            t.Trackid = jObj.getString("Trackid");
                            t.TransactionStatus = jObj.getString("TransactionStatus");
                            t.TransactionType = jObj.getString("TransactionType");
                            t.Translations = jObj.getString("Translations");
                            t.Useridentifier = jObj.getString("Useridentifier");

                            // SubTransactions is optional: when absent or null no sub-transactions
                            // are added. Otherwise each element becomes a SubTransactionEntity,
                            // and every key read below must be present.
                            if (!jObj.isNull("SubTransactions")) {
                                JSONArray SubTransaction = jObj.getJSONArray("SubTransactions");
                                for (int j = 0; j < SubTransaction.length(); j++) {
                                    JSONObject subobj = SubTransaction.getJSONObject(j);
                                    SubTransactionEntity sub = new SubTransactionEntity();
                                    sub.Amount = subobj.getString("Amount");
                                    sub.Currency = subobj.getString("Currency");
                                    sub.Orderreference = subobj.getString("Orderreference");
                                    sub.PaymentChannelName = subobj.getString("PaymentChannelName");
                                    sub.PaymentRef = subobj.getString("PaymentRef");
                                    sub.ProcessDate = subobj.getString("ProcessDate");
                                    sub.QuickPayTrackID = subobj.getString("QuickPayTrackID");
                                    sub.ServiceAmount = subobj.getString("ServiceAmount");
                                    sub.ServiceCurrency = subobj.getString("ServiceCurrency");
                                    sub.ServiceName = subobj.getString("ServiceName");
                                    sub.ServiceRef = subobj.getString("ServiceRef");
                                    sub.Trackid = subobj.getString("Trackid");
                                    sub.TransactionStatus = subobj.getString("TransactionStatus");
                                    sub.TransactionType = subobj.getString("TransactionType");
                                    sub.Useridentifier = subobj.getString("Useridentifier");
                                    sub.UserTranssationID = subobj.getString("UserTranssationID");
                                    sub.UserMobileNumber = subobj.getString("UserMobileNumber");
                                    sub.ServiceMobileNumber = subobj.getString("ServiceMobileNumber");
                                    sub.Translations = subobj.getString("Translations");

                                    t.subTransaction.add(sub);
                                }
                            }

                            // Appended after the earlier pages, so the list grows by the size of
                            // each successful page.
                            transactions.add(t);
                        }
                        // Checks the whole list, not this page: an empty later page keeps the rows
                        // already shown, and the message appears only when nothing has been loaded
                        // at all.
                        if (transactions.size() > 0) {
                            mAdapter.notifyDataSetChanged();

                        } else {
                            findViewById(R.id.msg).setVisibility(View.VISIBLE);
                        }

                    } else if (status.equals(gs.SIGNOUTERRORCODE) || status.equals(gs.INACTIVECODE) || status.equals(gs.ConsecutiveError)) {
                        // Sign-out, inactive and consecutive-error codes use the log-out variant
                        // of the error dialog, with text chosen by getStringOneIn from the
                        // description, its Translations and the device language.
                        String desc = statusJsObj.getString("statusdescription");
                        String Translations = statusJsObj.getString("Translations");
                        ShowErrorDialog.ShowErrorDialogLogOut(uc.getStringOneIn(desc, Translations, lang), context);

                    } else {
                        // Any other status shows the same kind of text in a plain error dialog.
                        String desc = statusJsObj.getString("statusdescription");
                        String Translations = statusJsObj.getString("Translations");
                        ShowErrorDialog.ShowErrorDialog(uc.getStringOneIn(desc, Translations, lang), context);


                    }
                }
            } catch (Exception e) {
                // JSON errors, missing keys and failures while updating the views all end in the
                // generic SomeProblemOccured dialog.
                e.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }
    }


    /**
     * Moves the view down by its own height over 500 ms, and setFillAfter keeps it at the end
     * position; visibility becomes GONE right after the animation starts.
     */
    public void slideToBottom(View view) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }


}
