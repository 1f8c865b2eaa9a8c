/*
 * Lists all of the customer's orders in a one-column RecyclerView, fetched from the pay services.
 * fetchdata builds a request from the stored mobile number and runs the nested
 * GetPendingOrdersService. It is called from onCreateView when the page is visible, from
 * setUserVisibleHint once resumed, and from every onResume. onPostExecute parses the reply into a
 * new GetCustomerOrderResp, whose orderDetailsList backs the OrderslistAdaper set by prepareList.
 * Error codes show translated dialogs, as in the pending-orders screen.
 */
package com.lordavio.wallet;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lordavio.activity.R;
import com.lordavio.model.GetCustomerOrderResp;
import com.lordavio.model.OrderDetails;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersUpdatedFragment extends Fragment {

    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    View view;
    SecurePreferences sharedPreferences;
    UtilityClass uc;
    GlobalState gs;
    Context context;
    String UUID;
    String lang;
    boolean resume = false;
    public ArrayList<OrderDetails> OrdersDetails = new ArrayList<>();
    private boolean isViewShown = false;

    RecyclerView recyclerView;
    LinearLayout btLayoutNext;
    OrderslistAdaper listAdapter;
    /**
     * Replaced by a fresh object on each successful reply; prepareList reads its orderDetailsList,
     * so it must be assigned before prepareList runs.
     */
    GetCustomerOrderResp customerOrderres;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.orders_updated_list, container, false);

        gs = GlobalState.GetGlobalState();
        uc = new UtilityClass();
        context = getActivity();
        sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        UUID = sharedPreferences.getString(Constant.UUID);
        lang = getResources().getConfiguration().locale.getLanguage();
        recyclerView = (RecyclerView) view.findViewById(R.id.lvExp);
        recyclerView.setHasFixedSize(true);

        // A span count of 1 makes the grid a single vertical column.
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(mLayoutManager);
        // Fetches at creation only when the page is already visible; otherwise setUserVisibleHint
        // or onResume starts the request.
        if (this.getUserVisibleHint() == true) {
            fetchdata();
        }

        return view;
    }

    private void prepareList() {
        // Attaches a new adapter each time, so the list shows exactly the latest parsed reply.
        listAdapter = new OrderslistAdaper(context, customerOrderres.orderDetailsList);
        recyclerView.setAdapter(listAdapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // isResumed ensures onCreateView has already assigned uc and sharedPreferences, which
            // fetchdata reads.
            if (isResumed()) {
                fetchdata();
            }
        }
    }


    /**
     * Sends the stored mobile number with Type "All" and Counter "0". If building the request
     * throws, the exception is printed and no task runs.
     */
    public void fetchdata() {
        try {
            // The encrypted password is computed but not placed in the request, which carries only
            // the three keys below.
            uc.encryptPWD(sharedPreferences.getString(Constant.WalletPassword));
            String mobile = sharedPreferences.getString(Constant.Mobile);


            JSONObject temp = new JSONObject();
            temp.put("MobileNumber", mobile);
            temp.put("Type", "All");
            temp.put("Counter", "0");

            GetPendingOrdersService service = new GetPendingOrdersService(temp);
            service.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Fetches on every resume, whatever the visibility hint.
        super.onResume();
        fetchdata();
    }

    public class GetPendingOrdersService extends AsyncTask<String, Integer, String> {
        Dialog LDialog;
        JSONObject temp;

        public GetPendingOrdersService(JSONObject js) {
            temp = js;
        }

        @Override
        protected void onPreExecute() {
            LDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // Calls the pay services' GetCustomerOrders method on the background thread and
            // returns the raw reply.
            return uc.getPayServices("GetCustomerOrders", temp, context);
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog closes before parsing, so every outcome below removes it.
            uc.hideDialog(LDialog);
            resume = true;

            try {
                JSONObject obj = new JSONObject(result);
                JSONObject status = obj.getJSONObject("status");
                String statuscode = status.getString("statuscode");

                if (statuscode.equals("0")) {

                    customerOrderres = new GetCustomerOrderResp();
                    // A success with a null response returns without prepareList, so the adapter
                    // already on screen stays, even though customerOrderres is now an empty
                    // object.
                    if (obj.isNull("response")) {
                        return;
                    }
                    JSONObject response = obj.getJSONObject("response");
                    // TotalAmount and TotalCount are optional; when null they keep whatever
                    // default GetCustomerOrderResp gives them.
                    if (!response.isNull("TotalAmount")) {
                        customerOrderres.TotalAmount = response.getString("TotalAmount");
                    }
                    if (!response.isNull("TotalCount")) {
                        customerOrderres.TotalCount = response.getString("TotalCount");
                    }

                    // A null OrderDetails leaves orderDetailsList as created, and prepareList then
                    // shows whatever that list holds.
                    if (!response.isNull("OrderDetails")) {
                        JSONArray OrdersListArray = response.getJSONArray("OrderDetails");

                        for (int i = 0; i < OrdersListArray.length(); i++) {
                            OrderDetails OE = new OrderDetails();
                            JSONObject OrderObj = OrdersListArray.getJSONObject(i);
                            // Each of these keys is required. A missing one throws before
                            // prepareList, so the new partial list is never shown and the generic
                            // error dialog appears instead.
                            OE.Amount = OrderObj.getString("Amount");
                            OE.CommAmount = OrderObj.getString("CommAmount");
                            OE.Currency = OrderObj.getString("Currency");
                            OE.CustomerMobile = OrderObj.getString("CustomerMobile");

                            OE.CustomerName = OrderObj.getString("CustomerName");
                            OE.isPaid = OrderObj.getString("isPaid");
                            OE.MerchantName = OrderObj.getString("MerchantName");
                            OE.OrderDate = OrderObj.getString("OrderDate");
                            OE.OrderLink = OrderObj.getString("OrderLink");
                            OE.OrderReference = OrderObj.getString("OrderReference");
                            OE.OrderStatus = OrderObj.getString("OrderStatus");
                            OE.OrderType = OrderObj.getString("OrderType");
                            OE.PaidAmount = OrderObj.getString("PaidAmount");
                            OE.PaymentChannel = OrderObj.getString("PaymentChannel");
                            OE.PaymentDate = OrderObj.getString("PaymentDate");
                            OE.PaymentReference = OrderObj.getString("PaymentReference");
                            OE.MerchantImage = OrderObj.getString("MerchantImage");

                            customerOrderres.orderDetailsList.add(OE);
                        }
                    }


                    // Runs only after all orders parsed without error.
                    prepareList();


                } else if (statuscode.equals(gs.SIGNOUTERRORCODE) || statuscode.equals(gs.INACTIVECODE) || statuscode.equals(gs.ConsecutiveError)) {
                    // Sign-out, inactive and consecutive-error codes show their translated text
                    // through the log-out variant of the error dialog.
                    String statusdescription = status.getString("statusdescription");
                    String Translations = status.getString("Translations");
                    ShowErrorDialog.ShowErrorDialogLogOut(uc.getStringOneIn(statusdescription, Translations, lang), context);
                } else {
                    // A status without statusdescription or Translations falls back to the fixed
                    // "some problem occurred" message.
                    try {
                        String statusdescription = status.getString("statusdescription");
                        String Translations = status.getString("Translations");
                        ShowErrorDialog.ShowErrorDialog(uc.getStringOneIn(statusdescription, Translations, lang), context);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                    }
                }

            } catch (Exception e2) {
                e2.printStackTrace();
                // Also reached when result is null or not JSON, since the JSONObject constructor
                // then throws.
                uc.ShowErrorDialog(context.getResources().getString(R.string.ERRSomeProblemOccured), context);
            }
        }
    }
}
