/*
 * Shows the user's pending orders in an expandable list, loaded from a remote service. A request
 * is built from values kept in SecurePreferences and run by the nested AsyncTask
 * GetPendingOrdersService. This happens when the fragment is created while visible, or when it
 * becomes visible after being resumed. onPostExecute parses the reply into OrdersEntity objects in
 * the shared Orders list, stores their count as the badge value and rebuilds the adapter through
 * prepareList. Other status codes show a translated message in place of the list, a log-out dialog
 * for sign-out, inactive and consecutive-error codes, or a plain error dialog.
 */
package com.lordavio.wallet;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.AgentInfo;
import com.lordavio.model.MerchantInfo;
import com.lordavio.model.OrdersEntity;
import com.lordavio.model.OrdersItemEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersFragment extends Fragment {
    /**
     * Replaced by a new adapter on every prepareList call.
     */
    ItemsListAdapter listAdapter;
    ExpandableListView expListView;
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    LinearLayout btLayoutNext;
    View view;
    SecurePreferences sharedPreferences;
    UtilityClass uc;
    GlobalState gs;
    Context context;
    String UUID;
    String lang;
    /**
     * Set to true whenever a reply reaches onPostExecute, whatever its status.
     */
    boolean resume = false;
    /**
     * Cleared at the start of each successful reply and handed by reference to the adapter, so
     * whatever it holds when the list draws is what the user sees.
     */
    public ArrayList<OrdersEntity> Orders = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.orders_list, container, false);

        gs = GlobalState.GetGlobalState();
        uc = new UtilityClass();

        context = getActivity();
        // Credentials and the badge are read and written through this store, so it must exist
        // before any request is built.
        sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        // Stretches the host activity's window to fill the screen in both directions.
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        UUID = sharedPreferences.getString(Constant.UUID);
        // Locale language, used in onPostExecute to pick the translated server message; the
        // request below uses a local of the same name instead.
        lang = getResources().getConfiguration().locale.getLanguage();

        expListView = (ExpandableListView) view.findViewById(R.id.lvExp);

        // Fetches only if the page is visible when its view is created; pages created off-screen
        // wait for setUserVisibleHint(true) after they are resumed.
        if (this.getUserVisibleHint() == true) {
            try {
                // The stored wallet password is sent only after uc.encryptPWD transforms it.
                String passWord = uc.encryptPWD(sharedPreferences.getString(Constant.WalletPassword));
                String mobile = sharedPreferences.getString(Constant.Mobile);
                String gcm = sharedPreferences.getString(Constant.GCMID);
                // This local shadows the lang field and holds the stored two-letter country code,
                // which is sent as countrycode; the field keeps the locale language for
                // translations.
                String lang = sharedPreferences.getString(Constant.CCountryTwoLetterCode);

                JSONObject temp = new JSONObject();

                temp.put("password", passWord);
                temp.put("mobileno", mobile);
                temp.put("transactiontype", "pending");
                temp.put("username", mobile);
                temp.put("deviceudid", gcm);
                temp.put("appid", "");
                temp.put("servicecode", "");
                temp.put("customerid", "");
                temp.put("countrycode", lang);

                // execute returns at once; onPreExecute shows the loading dialog on the UI thread
                // before the network call starts.
                GetPendingOrdersService service = new GetPendingOrdersService(temp);
                service.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    /**
     * Builds a fresh adapter over Orders and attaches it, making the list visible. It is called
     * once before parsing and again after each parsed order, so the list redraws as orders are
     * added.
     */
    private void prepareList() {
        listAdapter = new ItemsListAdapter(getActivity(), Orders);

        expListView.setVisibility(View.VISIBLE);

        expListView.setChildDivider(getResources().getDrawable(R.color.Grey));
        expListView.setDivider(getResources().getDrawable(R.color.blue));
        // Height in pixels of the divider drawn between rows.
        expListView.setDividerHeight(15);
        expListView.setAdapter(listAdapter);

        // Listview Group click listener
        expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning false leaves the click unconsumed, so ExpandableListView expands or
                // collapses the group itself.
                return false;
            }
        });

        // Listview Group expanded listener
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        // Listview Group collasped listener
        expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });

        // Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // False leaves the child click unconsumed, so the list's default handling runs.
                return false;

            }
        });


    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (isResumed()) {
                try {
                    String passWord = uc.encryptPWD(sharedPreferences.getString(Constant.WalletPassword));
                    String mobile = sharedPreferences.getString(Constant.Mobile);
                    String gcm = sharedPreferences.getString(Constant.GCMID);
                    String lang = sharedPreferences.getString(Constant.CCountryTwoLetterCode);

                    JSONObject temp = new JSONObject();

                    temp.put("password", passWord);
                    temp.put("mobileno", mobile);
                    temp.put("transactiontype", "pending");
                    temp.put("username", mobile);
                    temp.put("deviceudid", gcm);
                    temp.put("appid", "");
                    temp.put("servicecode", "");
                    temp.put("customerid", "");
                    temp.put("countrycode", lang);

                    GetPendingOrdersService service = new GetPendingOrdersService(temp);
                    service.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Performs one GetOrders call. It shows a loading dialog, calls the service on a background
     * thread, then parses the reply on the UI thread into the outer Orders list, using the outer
     * uc, context and sharedPreferences.
     */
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
            // Returns the raw reply string; a null or malformed reply later throws in
            // onPostExecute and ends in the generic error dialog.
            return uc.getOneInMerchantServices("GetOrders", temp, context);
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is hidden before any check, so early returns and errors also close it.
            uc.hideDialog(LDialog);
            resume = true;
            // Left before the reply came: the fragment has no resources or screen to show it on.
            if (!isAdded()) return;

            try {
                JSONObject obj = new JSONObject(result);
                JSONObject status = obj.getJSONObject("status");
                String statuscode = status.getString("statuscode");

                // The outer statuscode "0" means the call succeeded; the nested OrdersStatus then
                // tells whether any orders exist.
                if (statuscode.equals("0")) {

                    // Clearing first makes a refresh replace the previous orders instead of
                    // appending to them.
                    Orders.clear();

                    JSONObject response = obj.getJSONObject("response");
                    JSONObject CategoriesRes_Obj = response.getJSONObject("Orders");


                    String statusCode = CategoriesRes_Obj.getString("OrdersStatus");
                    if (statusCode.equals("0")) {

                        // The badge and the list show no orders first, so a null or empty
                        // OrdersList leaves them so; each order parsed below updates both.
                        sharedPreferences.put(Constant.BADGE, "0");
                        prepareList();
                        if (CategoriesRes_Obj.isNull("OrdersList")) {
                            return;
                        }
                        JSONArray OrdersListArray = CategoriesRes_Obj.getJSONArray("OrdersList");

                        // Every field below is read with getString or getJSONObject, so a missing
                        // key throws and ends the parse in the generic error dialog. Orders parsed
                        // before it stay in Orders and in the badge.
                        for (int i = 0; i < OrdersListArray.length(); i++) {

                            JSONObject OrderObj = OrdersListArray.getJSONObject(i);
                            OrdersEntity OE = new OrdersEntity();
                            OE.MerchantServiceID = OrderObj.getString("MerchantServiceID");
                            OE.OrderReference = OrderObj.getString("OrderReference");
                            OE.OrderDate = OrderObj.getString("OrderDate");
                            OE.Amount = OrderObj.getString("Amount");
                            // ItemAmount is filled from the same Amount key as Amount.
                            OE.ItemAmount = OrderObj.getString("Amount");
                            OE.PayAmount = OrderObj.getString("PayAmount");
                            OE.OrderID = OrderObj.getString("OrderID");
                            OE.OrderDescription = OrderObj.getString("OrderDescription");
                            OE.OrderStatus = OrderObj.getString("OrderStatus");

                            JSONObject MerchantinfoObj = OrderObj.getJSONObject("Merchantinfo");
                            MerchantInfo merchantInfo = new MerchantInfo();
                            merchantInfo.MerchantID = MerchantinfoObj.getString("MerchantID");
                            merchantInfo.MerchantName = MerchantinfoObj.getString("MerchantName");
                            merchantInfo.MerchantCompany = MerchantinfoObj.getString("MerchantCompany");
                            merchantInfo.MerchantPhoneNo = MerchantinfoObj.getString("MerchantPhoneNo");
                            merchantInfo.MerchantEmailID = MerchantinfoObj.getString("MerchantEmailID");
                            merchantInfo.MerchantWebsite = MerchantinfoObj.getString("MerchantWebsite");
                            merchantInfo.MerchantCurrency = MerchantinfoObj.getString("MerchantCurrency");
                            merchantInfo.Merchantcode = MerchantinfoObj.getString("Merchantcode");
                            // The merchant code is copied onto the order itself, and the same
                            // MerchantInfo object is set on both Merchantinfo and merchant.
                            OE.Merchantcode = MerchantinfoObj.getString("Merchantcode");
                            OE.Merchantinfo = merchantInfo;
                            OE.merchant = merchantInfo;

                            JSONObject AgentInfoObj = OrderObj.getJSONObject("AgentInfo");
                            AgentInfo agentInfo = new AgentInfo();
                            agentInfo.AgentID = AgentInfoObj.getString("AgentID");
                            agentInfo.AgentPhoneNo = AgentInfoObj.getString("AgentPhoneNo");
                            agentInfo.AgentEmailID = AgentInfoObj.getString("AgentEmailID");
                            OE.AgentInfo = agentInfo;

                            // Each order must carry an Items array, even an empty one; it is what
                            // fills OE.Items.
                            JSONArray itemsArray = OrderObj.getJSONArray("Items");

                            for (int k = 0; k < itemsArray.length(); k++) {
                                JSONObject itemObj = itemsArray.getJSONObject(k);
                                OrdersItemEntity OI = new OrdersItemEntity();


                                OI.ItemID = itemObj.getString("ItemID");
                                OI.MerchantItemID = itemObj.getString("MerchantItemID");
                                OI.MerchantID = itemObj.getString("MerchantItemID");
                                OI.ItemName = itemObj.getString("ItemName");
                                OI.ItemAmount = itemObj.getString("ItemAmount");
                                OI.ItemQuantity = itemObj.getString("ItemQuantity");
                                // The unit price is stored with the literal "KD" appended, so the
                                // adapter gets a display string and not a bare number.
                                OI.ItemUnitPrice = itemObj.getString("ItemUnitPrice") + "KD";
                                OI.ItemCode = itemObj.getString("ItemCode");
                                OI.ItemDescription = itemObj.getString("ItemDescription");
                                // Every parsed item is given status "1", whatever the reply holds.
                                OI.ItemStatus = "1";

                                JSONArray itemsImagesArray = itemObj.getJSONArray("ItemImages");

                                // Only the first image's URL is kept; an empty ItemImages array
                                // leaves OI.ItemImages at its default.
                                if (itemsImagesArray.length() > 0) {
                                    JSONObject imgObject = itemsImagesArray.getJSONObject(0);
                                    OI.ItemImages = imgObject.getString("itemImageURL");
                                }

                                OE.Items.add(OI);
                            }

                            Orders.add(OE);

                            if (gs.LOG) Log.i("pendingOrdersCount", String.valueOf(Orders.size()));
                            // The badge holds the running count: after the third order it is "3".
                            // If a later order throws, it keeps the count of the orders parsed so
                            // far.
                            sharedPreferences.put(Constant.BADGE, "" + Orders.size());

                            // With n orders the adapter is built n + 1 times: once before the loop
                            // and once per order.
                            prepareList();

                        }
                    } else {

                        String OrdersStatusDescription = CategoriesRes_Obj.getString("OrdersStatusDescription");
                        // Only a description starting with this text counts as "no orders": the
                        // list is hidden and the translated message is shown. Any other
                        // description brings up the generic error dialog.
                        if (OrdersStatusDescription.startsWith("No orders available")) {
                            expListView.setVisibility(View.GONE);
                            TextView msg = (TextView) view.findViewById(R.id.msg);
                            view.findViewById(R.id.msg).setVisibility(View.VISIBLE);
                            String Translations = CategoriesRes_Obj.getString("Translations");
                            // getStringOneIn chooses the text shown from the description and its
                            // Translations for the locale language.
                            msg.setText(uc.getStringOneIn(OrdersStatusDescription, Translations, lang));
                            Log.d("text", "" + OrdersStatusDescription);
                            Log.d("text", "" + Translations);
                            Log.d("text", "" + lang);
                        } else {
                            uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
                        }
                    }
                } else if (statuscode.equals(gs.SIGNOUTERRORCODE) || statuscode.equals(gs.INACTIVECODE) || statuscode.equals(gs.ConsecutiveError)) {
                    // Sign-out, inactive and consecutive-error codes show their translated message
                    // through the log-out variant of the error dialog.
                    String statusdescription = status.getString("statusdescription");
                    String Translations = status.getString("Translations");
                    ShowErrorDialog.ShowErrorDialogLogOut(uc.getStringOneIn(statusdescription, Translations, lang), context);
                } else {
                    // If the status lacks statusdescription or Translations, the inner catch falls
                    // back to the fixed "some problem occurred" message.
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
                // getResources works here because the isAdded check above has already returned if
                // the fragment left.
                uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
            }
        }
    }

}
