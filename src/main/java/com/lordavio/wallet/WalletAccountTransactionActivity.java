/*
 * Shows the transaction history of one wallet account passed in through the launching Intent, and
 * fetches it from the server 50 rows at a time. onCreate binds the shared transactions list to the
 * RecyclerView adapter and to an endless-scroll listener, then requests the first page. Each
 * request runs as a GetTransactionService task that posts a JSON body built from saved user
 * details, the wallet code and the lastid counter. The task appends parsed rows to the shared list
 * and refreshes the adapter, or shows the empty message or a sign-out dialog. All list changes
 * happen in onPostExecute on the UI thread.
 */
package com.lordavio.wallet;

import android.annotation.SuppressLint;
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
import com.lordavio.model.TransactionEntity;
import com.lordavio.model.WalletAccountEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletAccountTransactionActivity extends Activity {
    SecurePreferences sharedPreferences;
    UtilityClass uc;
    String UUID;
    GlobalState gs;
    Context context;
    Dialog loadingDialog;
    RecyclerView list;
    /**
     * Owned by this activity; the same list instance is handed to both the adapter and the scroll
     * listener, so rows appended by any page appear in the view without copying.
     */
    ArrayList<TransactionEntity> transactions = new ArrayList<TransactionEntity>();
    private Button addFund;
    String lang;
    /**
     * Page index sent to the server as "lastid"; 0 asks for the first page, and each load-more
     * call raises it by one before the request is built.
     */
    int lastid = 0;
    WalletAccountEntity account;
    RecentTransactionAdapterRecycle mAdapter;

    @SuppressLint("WrongViewCast")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.account_transactions);

        context = this;
        gs = GlobalState.GetGlobalState();
        try {
            sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
            uc = new UtilityClass();
            list = (RecyclerView) findViewById(R.id.list);
            list.setHasFixedSize(true);
            UUID = sharedPreferences.getString(Constant.UUID);
            lang = getResources().getConfiguration().locale.getLanguage();
            // Must be present in the Intent, because CallGettransactionService reads
            // account.walletCode for every request.
            account = (WalletAccountEntity) getIntent().getSerializableExtra("WalletAccountEntity");

            mAdapter = new RecentTransactionAdapterRecycle(context,R.layout.row_wallet_transaction, transactions);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            list.setLayoutManager(linearLayoutManager);
            list.setItemAnimator(new DefaultItemAnimator());
            list.setAdapter(mAdapter);

            list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                    .color(getResources().getColor(R.color.TextWhite))
                    .size(1)
                    .margin(50,50)
                    .build());
            list.setItemAnimator(new DefaultItemAnimator());

            list.addOnScrollListener(new AllTransactionEndlessRecyclerOnScrollListener(linearLayoutManager, transactions) {
                @Override
                public void onLoadMore(int currentPage) {
                    try {
                        // The counter is raised before the call so the new request carries the
                        // next page index, e.g. 0 becomes 1 on the first scroll to the end.
                        lastid++;
                        CallGettransactionService();

                    } catch (Exception e) {
                        // Rolls the counter back if the call throws, so a later retry asks for the
                        // same page again.
                        lastid--;
                        e.printStackTrace();
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);

                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs outside the try, so the first page is requested even if list setup threw;
        // CallGettransactionService catches its own exceptions.
        CallGettransactionService();
    }

    /**
     * Returns to MainActivity; CLEAR_TOP removes activities above an existing MainActivity instead
     * of stacking a new copy on top. The View parameter gives it the shape of a click handler.
     */
    public void Home(View v) {
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Runs one page request off the UI thread; the loading dialog is stored in the activity field
     * so onPostExecute can close it.
     */
    public class GetTransactionService extends AsyncTask<String, Integer, String> {

        JSONObject obj;

        public GetTransactionService(JSONObject obj) {
            this.obj = obj;

        }

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);

        }

        @Override
        protected String doInBackground(String... params) {
            // The service name and JSON body go to the shared service helper, whose raw response
            // string is passed unchanged to onPostExecute.
            String op = uc.getOneInServices("GetTransactionsByWalletCode", obj, context);
            return op;

        }

        @Override
        protected void onPostExecute(String result) {
            if (GlobalState.LOG)
                Log.i("RESPONSESSSSS", result);
            // The dialog is hidden before parsing, so a parse failure still closes it before the
            // error dialog opens.
            uc.hideDialog(loadingDialog);
            JSONObject root;
            try {
                root = new JSONObject(result);
                JSONObject statusobj = root.getJSONObject("status");
                String statuscode = statusobj.getString("statuscode");

                // Only statuscode "0" adds rows; a status that is neither success nor one of the
                // sign-out codes leaves the list unchanged and shows nothing.
                if (statuscode.equals("0")) {
                    JSONObject resobj = root.getJSONObject("response");
                    // A null "transaction" means no rows in this page. The list is left as it is,
                    // and the empty message is shown if no page has added a row.
                    if (resobj.isNull("transaction")) {
                        if (transactions.size() <= 0) {
                            findViewById(R.id.msg).setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    JSONArray jarry = resobj.getJSONArray("transaction");
                    for (int m = 0; m < jarry.length(); m++) {
                        JSONObject tobj = jarry.getJSONObject(m);
                        TransactionEntity p = new TransactionEntity();
                        p.Userid = tobj.getString("Userid");
                        // AccountNumber and Balance arrive encrypted and are decoded through the
                        // helper; the other fields are stored as the server sends them.
                        p.AccountNumber = uc.decryptAccnt(tobj.getString("AccountNumber"));
                        p.TransactionRef = tobj.getString("TransactionRef");
                        p.Amount = tobj.getString("Amount");
                        p.Currency = tobj.getString("Currency");
                        p.TransactionAmount = tobj.getString("TransactionAmount");
                        p.TransactionCurrency = tobj.getString("TransactionCurrency");
                        p.TransactionDate = tobj.getString("TransactionDate");
                        p.TransactionType = tobj.getString("TransactionType");
                        p.TransactionStatus = tobj
                                .getString("TransactionStatus");
                        p.PaymentRef = tobj.getString("PaymentRef");
                        p.Trackid = tobj.getString("TrackID");
                        p.PaymentService = tobj
                                .getString("PaymentService");
                        p.PaymentStatus = tobj.getString("PaymentStatus");
                        p.Balance = uc.decryptAccnt(tobj.getString("Balance"));

                        p.PaymentServiceName = tobj.getString("PaymentServiceName");

                        transactions.add(p);

                    }
                    // A successful page with an empty array on the first load shows the empty
                    // message and skips the adapter refresh.
                    if (transactions.size() <= 0) {
                        findViewById(R.id.msg).setVisibility(View.VISIBLE);
                        return;
                    }
                    mAdapter.notifyDataSetChanged();

                } else if (statuscode.equals(gs.SIGNOUTERRORCODE)
                        || statuscode.equals(gs.INACTIVECODE)
                        || statuscode.equals(gs.ConsecutiveError)) {
                    // sign out

                    String statusDescription = statusobj.getString("statusdescription");
                    String transalations = statusobj.getString("Translations");
                    statusDescription = uc.getStringOneIn(statusDescription, transalations, lang);
                    ShowErrorDialog.ShowErrorDialogLogOut(statusDescription, context);
                }

            } catch (Exception e) {
                e.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }

        }
    }

    void CallGettransactionService() {
        try {
            String USERID = sharedPreferences.getString(Constant.UserID);
            String Mobile = sharedPreferences.getString(Constant.Mobile);
            String Email = sharedPreferences.getString(Constant.Email);
            JSONObject obj = new JSONObject();
            obj.put("userid", USERID);
            obj.put("mobile", Mobile);
            obj.put("email", Email);
            // Page size is fixed at 50; together with lastid this selects which slice of the
            // history the server returns.
            obj.put("count", "50");
            obj.put("lastid", String.valueOf(lastid));
            obj.put("walletcode", account.walletCode);
            new GetTransactionService(obj).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the view down by its own height over 500 ms; fillAfter keeps it at the end position,
     * and GONE is set immediately after the animation starts.
     */
    public void slideToBottom(View view){
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

}
