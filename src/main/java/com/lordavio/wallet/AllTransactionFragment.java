/*
 * Shows the user's transactions in a paged list inside a support Fragment, fetched from the
 * GetUserTransactions service. onCreateView inflates the layout and shares one transactions list
 * among the row adapter, the end-of-list scroll listener and the GetTransactionService task that
 * fills it. Loading follows visibility. The first page is fetched on view creation only if the
 * fragment is already marked visible, and each later time it becomes visible while resumed the
 * list is cleared and reloaded from lastid 0. Load-more requests raise lastid by one, and error
 * codes open a log-out or a plain error dialog.
 */
package com.lordavio.wallet;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

import com.lordavio.activity.R;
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

public class AllTransactionFragment extends Fragment {

    Context context;
    RecyclerView list;
    GlobalState gs;
    SecurePreferences sharedPreferences;
    UserTransactionAdapterRecycle mAdapter;
    /**
     * Shared by the adapter, the scroll listener and onPostExecute. setUserVisibleHint clears it
     * in place, so all three keep the same instance.
     */
    ArrayList<TransactionEntity> transactions = new ArrayList<>();
    UtilityClass uc;
    String UUID, lang;
    private Button addFund;
    /**
     * Sent as "lastid": 0 on the first load and on each reload, then raised by one before every
     * load-more request.
     */
    int lastid = 0;
    /**
     * Kept so onPostExecute can find the empty-list message after onCreateView has returned.
     */
    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.recenttransactionsactivity, container, false);

        // The hosting activity serves as context for preferences, the adapter, the divider,
        // dialogs and the service call.
        context = getActivity();
        gs = GlobalState.GetGlobalState();

        try {
            // Every later preference read goes through this instance; an exception here skips the
            // rest of the setup in this block.
            sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
            uc = new UtilityClass();
            list = (RecyclerView) view.findViewById(R.id.list);
            list.setHasFixedSize(true);
            UUID = sharedPreferences.getString(Constant.UUID);

            lang = getResources().getConfiguration().locale.getLanguage();
            // Built on the same transactions list that onPostExecute appends to, so
            // notifyDataSetChanged on it is enough to show new rows.
            mAdapter = new UserTransactionAdapterRecycle(context, R.layout.recent_transaction_history_custom, transactions);

            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            list.setLayoutManager(linearLayoutManager);
            list.setItemAnimator(new DefaultItemAnimator());
            list.setAdapter(mAdapter);

            // Divider between rows: size 1, colour R.color.TextWhite, inset 50 on both sides.
            list.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                    .color(getResources().getColor(R.color.TextWhite))
                    .size(1)
                    .margin(50, 50)
                    .build());

            list.setItemAnimator(new DefaultItemAnimator());
            // The listener measures the shared list; its page argument is unused because each
            // request is keyed by lastid.
            list.addOnScrollListener(new AllTransactionEndlessRecyclerOnScrollListener(linearLayoutManager, transactions) {
                @Override
                public void onLoadMore(int current_page) {
                    try {
                        // Raised before the request so the body carries the new value; the catch
                        // rolls it back so a failed attempt leaves no gap.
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

        // Makes the first load here only when the fragment is already marked visible. Otherwise
        // setUserVisibleHint starts it once the fragment is both visible and resumed.
        if(getUserVisibleHint())
            CallGettransactionService();

        return view;
    }

    /**
     * Wraps the user id and the current lastid as {"input":{"useridentifier":...,"lastid":"N"}},
     * with lastid as a string, and starts a new task without waiting for it. Errors while building
     * the body are printed and no request is sent.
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

    /**
     * One request per instance, since an AsyncTask can be executed only once; each call to
     * CallGettransactionService creates a new one.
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
            // Runs on the UI thread before the background work; the dialog is stored so
            // onPostExecute closes this request's own dialog.
            loadingDialog = uc.showDialog(context);
        }

        protected String doInBackground(String... args) {

            // Runs off the UI thread; the varargs are ignored and the body comes from the
            // constructor.
            return uc.getServices("GetUserTransactions", obj.toString(), context);

        }

        protected void onPostExecute(String response) {
            if (gs.LOG) {
                Log.i("RESPONSESSSSS", response);
            }
            // Dismissed first so the dialog closes whatever the reply holds.
            uc.hideDialog(loadingDialog);

            try {
                // Replies without the "OK" prefix change nothing on screen.
                if (response.startsWith("OK")) {

                    // "OK:::{...}" splits into ["OK", "{...}"]; index 1 is the JSON. With no
                    // separator this throws and the generic error dialog is shown.
                    response = response.split(":::")[1];
                    JSONObject jsonObj = new JSONObject(response);
                    JSONObject statusJsObj = jsonObj.getJSONObject("status");
                    String status = statusJsObj.getString("statuscode");
                    if (status.equals("0")) {

                        JSONObject responseJsObj = jsonObj.getJSONObject("response");

                        // A null or missing transactions entry stops here without touching the
                        // list or the message.
                        if (responseJsObj.isNull("transactions")) {
                            return;
                        }

                        JSONArray transactionArray = responseJsObj.getJSONArray("transactions");


                        // getString throws on any missing key, so one incomplete record aborts the
                        // rest of the page, and the records added before it remain in the list.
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

                            // Sub-transactions are read only when the key is present and not null;
                            // inside each element every listed key is required.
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

                            // Appended after the rows already loaded; only setUserVisibleHint
                            // empties the list.
                            transactions.add(t);
                        }


                        // The message is hidden again here because a reload can follow an earlier
                        // empty result that showed it. It is shown only while the whole list is
                        // still empty.
                        if (transactions.size() > 0) {
                            view.findViewById(R.id.msg).setVisibility(View.GONE);
                            mAdapter.notifyDataSetChanged();

                        } else {
                            view.findViewById(R.id.msg).setVisibility(View.VISIBLE);
                        }

                    } else if (status.equals(gs.SIGNOUTERRORCODE) || status.equals(gs.INACTIVECODE) || status.equals(gs.ConsecutiveError)) {
                        // Sign-out, inactive and consecutive-error codes open the log-out dialog,
                        // with text chosen by getStringOneIn from the description, its
                        // Translations and the device language.
                        String desc = statusJsObj.getString("statusdescription");
                        String Translations = statusJsObj.getString("Translations");
                        ShowErrorDialog.ShowErrorDialogLogOut(uc.getStringOneIn(desc, Translations, lang), context);

                    } else {
                        // Every other status opens a plain error dialog built the same way.
                        String desc = statusJsObj.getString("statusdescription");
                        String Translations = statusJsObj.getString("Translations");
                        ShowErrorDialog.ShowErrorDialog(uc.getStringOneIn(desc, Translations, lang), context);


                    }
                }
            } catch (Exception e) {
                // Parse failures and missing keys end in the generic SomeProblemOccured dialog.
                e.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }
    }


    /**
     * Slides the view down by its height over 500 ms, keeps it at the end position through
     * setFillAfter, and sets it GONE at once.
     */
    public void slideToBottom(View view) {
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    /**
     * Runs when the visibility hint changes. Becoming visible while resumed starts a fresh load,
     * so old rows are not mixed with the reloaded first page. Before the fragment is resumed
     * nothing happens here, and onCreateView makes the first request if the hint is already true.
     * Becoming hidden does nothing.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (isResumed()) {
                lastid = 0;
                transactions.clear();
                // Told right away so the adapter stops showing rows that are no longer in the list
                // while the new request is pending.
                mAdapter.notifyDataSetChanged();
                CallGettransactionService();
            }
        }

    }
}
