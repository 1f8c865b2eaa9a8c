/*
 * Shows a list of past payment transactions in a RecyclerView and lets the user repeat one. Each
 * row gets a status icon and text, references, an amount line and a sub-transaction list the user
 * can expand or collapse. Tapping a row's repeat icon starts a chain of background calls, each
 * started from the previous step's result handler: GetServiceDetails, then setData, then
 * GetAccountDetails, then SetAccountDetailData, then VerifyPaymentDetails, then Pay. The steps
 * pass data through the shared fields s (the tapped transaction), se (the parsed service) and FTE
 * (the payment details). Pay then opens a wallet, login or payment screen with FTE attached.
 */
package com.lordavio.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.lordavio.activity.R;
import com.lordavio.model.ArrayListOffersGreetings;
import com.lordavio.model.CommissionEntity;
import com.lordavio.model.EventModel;
import com.lordavio.model.FinalTelecomEntity;
import com.lordavio.model.MoreDetailsEntity;
import com.lordavio.model.PaymentChannelEntity;
import com.lordavio.model.PaymentEventModel;
import com.lordavio.model.ProductEntity;
import com.lordavio.model.ServiceEntity;
import com.lordavio.model.SubTransactionEntity;
import com.lordavio.model.TransactionEntity;
import com.lordavio.payment_receipt.FingerPrintActivity;
import com.lordavio.payment_receipt.PaymentActivity;
import com.lordavio.payment_receipt.WalletPasswordActivity;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter is its own click listener, so the single onClick method handles the repeat icon of
 * every row and finds the tapped row's transaction through the view's tag.
 */
public class UserTransactionAdapterRecycle extends RecyclerView.Adapter<UserTransactionAdapterRecycle.MyViewHolder>
        implements View.OnClickListener {
    /**
     * Backing list for the rows. The details button handler writes each entry's status flag back
     * into this list, so a row's expanded or collapsed state survives when its holder is recycled
     * and bound again.
     */
    List<TransactionEntity> items = null;
    /**
     * Layout id that onCreateViewHolder inflates for every row. The constructor always replaces
     * the -1 default.
     */
    int ResourceId = -1;
    Context context;
    GlobalState gs;
    UtilityClass uc;
    /**
     * Transaction whose repeat icon was tapped last. setData, SetAccountDetailData and Pay read it
     * later, so a second tap before the chain finishes replaces the values those later steps use.
     */
    TransactionEntity s;
    /**
     * Payment details built in SetAccountDetailData, sent by VerifyPaymentDetails, and put into
     * the launch intent by Pay.
     */
    FinalTelecomEntity FTE;
    /**
     * Assigned in setData to each parsed service in turn. After the loop it holds the last entry
     * of the Services array, and SetAccountDetailData reads that entry.
     */
    ServiceEntity se;
    /**
     * Language code of the device locale. uc.getString uses it to pick a translated text.
     */
    String lang;
    LayoutInflater inflater;
    /**
     * Overwritten on every bind with that row's Currency, so it is only meaningful while the
     * current row is being bound.
     */
    String curency;
    /**
     * Supplies the device ids, user id, country code, active flag and fingerprint flag that the
     * request and payment steps read.
     */
    SecurePreferences securePreferences;


    /**
     * Needs a non-null item list and a row layout id; getItemCount and onCreateViewHolder depend
     * on both. The context is also used later to show dialogs and start activities.
     */
    public UserTransactionAdapterRecycle(Context context, int ResourceId, List<TransactionEntity> items) {

        this.context = context;
        this.ResourceId = ResourceId;
        this.items = items;
        this.gs = GlobalState.GetGlobalState();
        this.uc = new UtilityClass();


        // Opened with the preference name and keys held in GlobalState, so the values read here
        // match what other screens store under the same name.
        securePreferences=new SecurePreferences(context,gs.PREF_NAME,gs.SHAREDKEY,gs.KEYSEC);

        this.lang = context.getResources().getConfiguration().locale.getLanguage();
        this.inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        try {
            // Passes the host activity's launch URI to Adjust. The Activity cast is inside the
            // try, so a non-Activity context or a missing intent skips this call silently and does
            // not stop construction.
            Adjust.appWillOpenUrl(((Activity) context).getIntent().getData());
        } catch (Exception e) {

        }
    }

    /**
     * Looks up every child view once per inflated row, so binds only set values. All these ids
     * must exist in the ResourceId layout, or the bind step fails on a null view.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView service, transactionrefno,mobilenumber,ordernoresult,orderid, currency, amount, paymentserice, date,custom;
        public ImageView logo,repeat;
        public RelativeLayout repeatlayout;
        public Button details;
        public LinearLayout subtranlist;

        public MyViewHolder(View view) {
            super(view);
            service = (TextView) view.findViewById(R.id.service);
            custom = (TextView) view.findViewById(R.id.custom);
            transactionrefno = (TextView) view.findViewById(R.id.transactionrefno);
            mobilenumber = (TextView) view.findViewById(R.id.mobilenumber);
            ordernoresult = (TextView) view.findViewById(R.id.ordernoresult);
            orderid = (TextView) view.findViewById(R.id.orderid);
            currency = (TextView) view.findViewById(R.id.currency);
            amount = (TextView) view.findViewById(R.id.amount);
            paymentserice = (TextView) view.findViewById(R.id.paymentserice);
            date = (TextView) view.findViewById(R.id.date);
            details = (Button) view.findViewById(R.id.details);
            logo = (ImageView) view.findViewById(R.id.logo);
            repeat = (ImageView) view.findViewById(R.id.repeat);
            repeatlayout = (RelativeLayout) view.findViewById(R.id.repeatlayout);
            subtranlist = (LinearLayout) view.findViewById(R.id.subtranlist);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so the row gets the parent's layout params. attachToRoot is
        // false because RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(ResourceId, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        TransactionEntity mCurrentItem = items.get(position);
        holder.details.setVisibility(View.GONE);
        // Compared case-insensitively, so "success" or "Success" also count. Any other status text
        // gets the failed icon and text.
        if (mCurrentItem.TransactionStatus.equalsIgnoreCase("SUCCESS")) {
            holder.logo.setImageResource(R.drawable.sucess_his);
            holder.custom.setText(R.string.successR);
        } else {
            holder.logo.setImageResource(R.drawable.failed_his);
            holder.custom.setText(R.string.failR);
        }
        // "True" in any letter case shows the repeat area. The entity is stored as a tag under
        // R.id.repeat so onClick can recover the exact transaction without the row's position.
        if (mCurrentItem.Isrepeat.equalsIgnoreCase("True")) {
            holder.repeatlayout.setVisibility(View.VISIBLE);
            holder.repeat.setOnClickListener(this);
            holder.repeat.setTag(R.id.repeat, mCurrentItem);
        } else {
            holder.repeatlayout.setVisibility(View.GONE);
        }

        // Both a real null and the literal text "null" show as an empty number, so the text "null"
        // never appears on screen.
        if (mCurrentItem.MobileNumber == null) {
            holder.mobilenumber.setText("");
        }else{
            if (mCurrentItem.MobileNumber.equalsIgnoreCase("null")){
                holder.mobilenumber.setText("");
            }else {
                holder.mobilenumber.setText(mCurrentItem.MobileNumber);
            }
        }

        // The track id is padded with a space on each side.
        holder.service.setText(" "+mCurrentItem.Trackid+" ");
        holder.transactionrefno.setText(context.getResources().getString(R.string.transactionrefno));
        // The order label and value are hidden together when the reference is empty or the literal
        // text "null", and shown together otherwise.
        if (mCurrentItem.Orderreference.isEmpty()||mCurrentItem.Orderreference.equals("null")||mCurrentItem.Orderreference.length()==0){
            holder.orderid.setVisibility(View.GONE);
            holder.ordernoresult.setVisibility(View.GONE);

        }else {
            holder.orderid.setVisibility(View.VISIBLE);
            holder.ordernoresult.setVisibility(View.VISIBLE);
            holder.ordernoresult.setText(" "+mCurrentItem.Orderreference+" ");
            holder.orderid.setText(context.getResources().getString(R.string.ordernoVal));
        }

        // The currency view shows TransactionCurrency, while the amount line uses the separate
        // Currency field.
        holder.currency.setText(mCurrentItem.TransactionCurrency);
        curency=mCurrentItem.Currency;

        // The channel name is added in brackets only when it is present and not empty. For
        // example, PaymentAmount "5.000", Currency "KWD" and channel "Wallet" give "5.000 KWD
        // (Wallet)". A null or empty channel gives "5.000 KWD".
        if (mCurrentItem.PaymentChannelName == null) {
            holder.amount.setText(mCurrentItem.PaymentAmount + " " + curency);
        }else {
            if (mCurrentItem.PaymentChannelName.isEmpty()){
                holder.amount.setText(mCurrentItem.PaymentAmount + " " + curency);
            }else {
                holder.amount.setText(mCurrentItem.PaymentAmount + " " +curency+" ("+mCurrentItem.PaymentChannelName+")");
            }
        }

        holder.paymentserice.setText(mCurrentItem.ServiceName);


        holder.date.setText(mCurrentItem.ProcessDate);
        // Clears any sub-transaction rows left from the item this holder showed before. Without
        // this, rows from earlier binds would pile up in the list.
        holder.subtranlist.removeAllViews();
        // The entity's status flag holds the expanded state that the details button handler last
        // set. False collapses the list, true shows it.
        if (!mCurrentItem.status) {
            holder.subtranlist.setVisibility(View.GONE);
        } else {
            holder.subtranlist.setVisibility(View.VISIBLE);
        }

        // Inflates one view per sub-transaction. The view is inflated with no parent, so
        // full-width and wrap-content params are set on it explicitly before it is added.
        for (int j = 0; j < mCurrentItem.subTransaction.size(); j++) {
            SubTransactionEntity transactionObj = mCurrentItem.subTransaction.get(j);
            View view = inflater.inflate(R.layout.row_sub_transaction_item, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(lp);
            TextView mobilenumber = (TextView) view.findViewById(R.id.mobilenumber);
            TextView status = (TextView) view.findViewById(R.id.status);
            TextView amount = (TextView) view.findViewById(R.id.amount);
            TextView time = (TextView) view.findViewById(R.id.time);
            TextView service = (TextView) view.findViewById(R.id.service);
            TextView transactionid = (TextView) view.findViewById(R.id.transactionid);
            mobilenumber.setText(mCurrentItem.subTransaction.get(j).ServiceMobileNumber);
            // Status text is translated through uc.getString using the sub-transaction's own
            // Translations and the device language.
            status.setText(uc.getString(mCurrentItem.subTransaction.get(j).TransactionStatus, mCurrentItem.subTransaction.get(j).Translations, lang));
            transactionid.setText(context.getString(R.string.trackIdR)+" " + mCurrentItem.subTransaction.get(j).QuickPayTrackID);
            // The sub-amount uses the parent transaction's Currency, because the sub-transaction
            // holds no currency of its own.
            amount.setText(mCurrentItem.subTransaction.get(j).Amount + " " + mCurrentItem.Currency);
            service.setText(mCurrentItem.subTransaction.get(j).ServiceName);
            time.setText(mCurrentItem.subTransaction.get(j).ProcessDate);
            ImageView statusimg = (ImageView) view.findViewById(R.id.statusimg);
            // Same case-insensitive success test as the parent row; any other status shows the
            // failed icon.
            if (mCurrentItem.subTransaction.get(j).TransactionStatus.equalsIgnoreCase("success")) {
                statusimg.setImageResource(R.drawable.sucess_his);
            } else {
                statusimg.setImageResource(R.drawable.failed_his);
            }
            holder.subtranlist.addView(view);
        }
        // The toggle is attached only when there is at least one sub-transaction. Each click flips
        // the list's visibility and records the new state on the entry, so the next bind restores
        // it.
        if (mCurrentItem.subTransaction.size() > 0) {
            holder.details.setVisibility(View.VISIBLE);
            holder.details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.subtranlist.getVisibility() == View.VISIBLE) {
                        holder.subtranlist.setVisibility(View.GONE);
                        items.get(position).status = false;
                    } else {
                        holder.subtranlist.setVisibility(View.VISIBLE);
                        items.get(position).status = true;
                    }
                }
            });
        }

    }

    public void slideToBottom(View v) {
        // Moves the view down by its own height over 500 ms. setFillAfter keeps it at the end
        // position, and the view is made visible as soon as the animation starts.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, v.getHeight());
        anim.setDuration(500);
        anim.setFillAfter(true);
        v.startAnimation(anim);
        v.setVisibility(View.VISIBLE);
    }

    public void slideToTop(View v) {
        // Moves the view up by its own height over 500 ms, but the view is set to GONE right after
        // the animation starts rather than when it finishes.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -v.getHeight());
        anim.setDuration(500);
        anim.setFillAfter(true);
        v.startAnimation(anim);
        v.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the repeat icon id is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.repeat:
                try {

                    // Reads back the entity stored by onBindViewHolder and keeps it in s, because
                    // the later steps in the chain need it after this method returns.
                    this.s = (TransactionEntity) v.getTag(R.id.repeat);
                    String input;
                    JSONObject obj = new JSONObject();

                    String udid = securePreferences.getString("UDID_ID");
                    String gcmID = securePreferences.getString("GCMID");
                    String useridentifier = securePreferences.getString(Constant.UserID);
                    String Kuwait = securePreferences.getString(Constant.CCountryTwoLetterCode);
                    JSONObject main = new JSONObject();
                    // The request has the form
                    // {"input":{"servicename":<ServiceCode>,"countrycode":<stored country
                    // code>,"userid":<stored user id>}}.
                    obj.put("servicename", this.s.ServiceCode);
                    obj.put("countrycode", Kuwait);
                    obj.put("userid", useridentifier);
                    main.put("input", obj);


                    input = main.toString();
                    new GetServiceDetails(input, gcmID, udid).execute();


                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while building or starting the request, such as a JSONException,
                    // shows the generic error dialog and starts nothing.
                    uc.ShowErrorDialog(context.getString(R.string.ERRSomeProblemOccured), context);
                }

                break;

        }
    }

    /**
     * Runs in three steps: it shows a loading dialog on the UI thread, calls the service in the
     * background, then hides the dialog and hands the result to setData back on the UI thread.
     */
    public class GetServiceDetails extends AsyncTask<String, Integer, String> {
        String input;
        String uuid;
        String udid_id;
        Dialog loadingDialog;

        public GetServiceDetails(String input, String uuid, String udid_id) {
            this.input = input;
            this.uuid = uuid;
            this.udid_id = udid_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            String input = this.input;
            // The first argument is the service method name; uc.getServices returns the raw reply
            // text.
            return uc.getServices("GetServiceDetails", input, context);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Logging happens only when gs.LOG is set.
            if (gs.LOG)
                Log.i("RESPONSESSSSS", result);

            uc.hideDialog(loadingDialog);

            // A usable reply starts with "OK" and carries the JSON after the ":::" separator; for
            // example, "OK:::{...}" gives "{...}". Any other reply just closes the dialog and
            // shows no message.
            if (result.startsWith("OK")) {
                setData(result.split(":::")[1]);
            }
        }
    }

    /**
     * The chain continues only when status.statuscode is "0" and response.Services is not null. A
     * null Services shows the service-disabled message through ShowErrorDialogFinish, any other
     * code shows the generic error, and a parse failure shows the generic error from the catch.
     */
    void setData(String response) {
        try {
            JSONObject main = new JSONObject(response);

            JSONObject statusObject = main.getJSONObject("status");


            String statusCode = statusObject.getString("statuscode");
            if (statusCode.equals("0")) {
                JSONObject resultObject = main.getJSONObject("response");
                if (resultObject.isNull("Services")) {
                    uc.ShowErrorDialogFinish(context.getResources().getString(R.string.ERRServiceDisable), context);
                    return;
                }
                JSONArray Services = resultObject.getJSONArray("Services");

                // Each service is parsed into a new ServiceEntity and assigned to se, so the last
                // service in the array is the one later steps use.
                for (int i = 0; i < Services.length(); i++) {
                    JSONObject serviceObject = Services.getJSONObject(i);
                    ServiceEntity obj = new ServiceEntity();
                    se = obj;
                    // getString throws when a key is missing, and that exception reaches the outer
                    // catch. Every key read without an isNull check is therefore required in each
                    // service.
                    obj.Status = serviceObject.getString("Status");

                    obj.serviceCode = serviceObject.getString("serviceCode");
                    obj.serviceName = serviceObject.getString("serviceName");
                    obj.serviceStatus = serviceObject.getString("serviceStatus");
                    obj.Translations = serviceObject.getString("Translations");
                    obj.isfavourite = serviceObject.getString("isfavourite");
                    obj.isalreadyfavourite = serviceObject.getString("isalreadyfavourite");
                    obj.iSVerificationReq = serviceObject.getString("iSVerificationReq");
                    obj.iSVerificationReqForAll = serviceObject.getString("iSVerificationReqForAll");
                    obj.isfavourite = serviceObject.getString("isfavourite");
                    obj.isalreadyfavourite = serviceObject.getString("isalreadyfavourite");

                    obj.ServiceType = serviceObject.getString("ServiceType");

                    // Payment channels are optional. They are read only when the list object is
                    // present and its own Status is "0".
                    if (!serviceObject.isNull("PaymentChannelList")) {
                        JSONObject jObject = serviceObject.getJSONObject("PaymentChannelList");

                        if (jObject.getString("Status").equals("0")) {
                            JSONArray PaymentChannels = jObject.getJSONArray("PaymentChannels");
                            for (int j = 0; j < PaymentChannels.length(); j++) {
                                JSONObject channelObject = PaymentChannels.getJSONObject(j);
                                PaymentChannelEntity obj1 = new PaymentChannelEntity();
                                obj1.PaymentChannelCode = channelObject.getString("PaymentChannelCode");
                                obj1.PaymentChannelLogoLink = channelObject.getString("PaymentChannelLogoLink");
                                obj1.PaymentChannelName = channelObject.getString("PaymentChannelName");
                                obj1.Translations = channelObject.getString("Translations");
                                // Commissions are optional per channel. Each array element becomes
                                // one CommissionEntity added to that channel.
                                if (!channelObject.isNull("Commissions")) {
                                    JSONArray PaymentChannels1 = channelObject.getJSONArray("Commissions");
                                    for (int k = 0; k < PaymentChannels1.length(); k++) {
                                        JSONObject commissionObject = PaymentChannels1.getJSONObject(k);
                                        CommissionEntity obj11 = new CommissionEntity();
                                        obj11.PaymentChannelCommission = commissionObject.getString("PaymentChannelCommission");
                                        obj11.PaymentChannelCommissionType = commissionObject.getString("PaymentChannelCommissionType");
                                        obj11.PaymentChannelTreshold = commissionObject.getString("PaymentChannelTreshold");
                                        obj11.PaymentChannelTresholdType = commissionObject.getString("PaymentChannelTresholdType");
                                        obj11.IsMandatory = commissionObject.getString("IsMandatory");
                                        obj11.CommissionMsg = commissionObject.getString("CommissionMsg");
                                        obj11.Translations = commissionObject.getString("Translations");
                                        obj1.commission.add(obj11);
                                    }
                                }
                                // Events fill one PaymentEventModel per channel, keyed by
                                // EventName. Only the three names below are kept; other names are
                                // ignored, and a repeated name overwrites the earlier values.
                                if (!channelObject.isNull("Events")) {
                                    JSONArray Events = channelObject.getJSONArray("Events");
                                    PaymentEventModel obj110 = new PaymentEventModel();
                                    for (int k = 0; k < Events.length(); k++) {
                                        JSONObject eventObject = Events.getJSONObject(k);

                                        if (eventObject.getString("EventName").equals("PaymentCodeVisits")) {
                                            obj110.setPaymentCodeVisitsEventCode(eventObject.getString("EventCode"));
                                            obj110.setPaymentCodeVisitsEventDesc(eventObject.getString("EventDesc"));
                                            obj110.setPaymentCodeVisitsEventName(eventObject.getString("EventName"));
                                            obj110.setPaymentCodeVisitsEventType(eventObject.getString("EventType"));
                                            obj110.setPaymentCodeVisitsSourceCode(eventObject.getString("SourceCode"));
                                        } else if (eventObject.getString("EventName").equals("PaymentCodeCaptured")) {
                                            obj110.setPaymentCodeCapturedEventCode(eventObject.getString("EventCode"));
                                            obj110.setPaymentCodeCapturedEventDesc(eventObject.getString("EventDesc"));
                                            obj110.setPaymentCodeCapturedEventName(eventObject.getString("EventName"));
                                            obj110.setPaymentCodeCapturedEventType(eventObject.getString("EventType"));
                                            obj110.setPaymentCodeCapturedSourceCode(eventObject.getString("SourceCode"));
                                        } else if (eventObject.getString("EventName").equals("PaymentCodeNotCaptured")) {
                                            obj110.setPaymentCodeNotCapturedEventCode(eventObject.getString("EventCode"));
                                            obj110.setPaymentCodeNotCapturedEventDesc(eventObject.getString("EventDesc"));
                                            obj110.setPaymentCodeNotCapturedEventName(eventObject.getString("EventName"));
                                            obj110.setPaymentCodeNotCapturedEventType(eventObject.getString("EventType"));
                                            obj110.setPaymentCodeNotCapturedSourceCode(eventObject.getString("SourceCode"));
                                        }
                                    }
                                    obj1.paymentEventModelList = obj110;
                                }
                                obj.PaymentChannels.add(obj1);


                            }
                        }
                    }

                    // Products and the Quantity array are read only when ProductList is present
                    // and its Status is "0". Quantity is then required and each entry is kept as a
                    // string.
                    if (!serviceObject.isNull("ProductList")) {
                        JSONObject jObject1 = serviceObject.getJSONObject("ProductList");

                        if (jObject1.getString("Status").equals("0")) {
                            JSONArray Products = jObject1.getJSONArray("Products");

                            for (int j = 0; j < Products.length(); j++) {
                                JSONObject productObject = Products.getJSONObject(j);
                                ProductEntity obj1 = new ProductEntity();
                                obj1.Amount = productObject.getString("Amount");
                                obj1.DisplayAmount = productObject.getString("DisplayAmount");
                                obj1.Info1 = productObject.getString("Info1");
                                obj1.Translations = productObject.getString("Translations");
                                obj.Products.add(obj1);
                            }

                            JSONArray Quantity = jObject1.getJSONArray("Quantity");

                            for (int j = 0; j < Quantity.length(); j++) {
                                String obj1 = Quantity.getString(j);
                                obj.quantity.add(obj1);
                            }


                        }
                    }

                    // Builds one ArrayListOffersGreetings per PromoDetails entry and copies the
                    // parent promo's fields into each. For example, a promo with three details
                    // adds three offers that share the same PromoID and Title but differ in amount
                    // and values.
                    if (!serviceObject.isNull("Promos")) {
                        JSONObject JPro = serviceObject.getJSONObject("Promos");
                        JSONArray PromosMain = JPro.getJSONArray("Promos");

                        for (int j = 0; j < PromosMain.length(); j++) {
                            JSONObject promoObject = PromosMain.getJSONObject(j);
                            JSONArray Promos = promoObject.getJSONArray("PromoDetails");

                            for (int k = 0; k < Promos.length(); k++) {
                                ArrayListOffersGreetings objOffers = new ArrayListOffersGreetings();
                                objOffers.PromoID = promoObject.getString("PromoID");
                                objOffers.Title = promoObject.getString("Title");
                                objOffers.Desc = promoObject.getString("Desc");
                                objOffers.ServiceType = promoObject.getString("ServiceType");
                                objOffers.ContentType = promoObject.getString("ContentType");
                                objOffers.ServiceCode = promoObject.getString("ServiceCode");
                                objOffers.ImageURL = promoObject.getString("ImageURL");
                                objOffers.Translations = promoObject.getString("Translations");
                                objOffers.Service = promoObject.getString("Service");
                                objOffers.isSingleOffer = promoObject.getString("isSingleOffer");
                                JSONObject promoDetail = Promos.getJSONObject(k);
                                objOffers.DisplayAmount = promoDetail.getString("DisplayAmount");

                                objOffers.PromoDetailOriginalValue = promoDetail.getString("OriginalValue");
                                objOffers.PromoDetailOfferValue = promoDetail.getString("OfferValue");
                                objOffers.PromoDetailQuantity = promoDetail.getString("Quantity");
                                objOffers.PromoDetailInfo1 = promoDetail.getString("Info1");
                                objOffers.PromoDetailInfo2 = promoDetail.getString("Info2");
                                objOffers.PromoDetailInfo3 = promoDetail.getString("Info3");
                                Log.d("alog", "" + objOffers.PromoDetailQuantity);
                                obj.OfferList.add(objOffers);
                            }
                        }
                    }
                    // Copies the service control values into obj.sce. All ten keys are required
                    // once ServiceControls is present.
                    if (!serviceObject.isNull("ServiceControls")) {
                        JSONObject ServiceControls = serviceObject.getJSONObject("ServiceControls");
                        obj.sce.isAmountEnabled = ServiceControls.getString("isAmountEnabled");
                        obj.sce.Commission = ServiceControls.getString("Commission");
                        obj.sce.isCommissionMandatory = ServiceControls.getString("isCommissionMandatory");
                        obj.sce.CommissionMsg = ServiceControls.getString("CommissionMsg");
                        obj.sce.KeyPadType = ServiceControls.getString("KeyPadType");
                        obj.sce.Translations = ServiceControls.getString("Translations");

                        obj.sce.Info1 = ServiceControls.getString("Info1");
                        obj.sce.Info2 = ServiceControls.getString("Info2");
                        obj.sce.Info3 = ServiceControls.getString("Info3");
                        obj.sce.Info4 = ServiceControls.getString("Info4");
                    }
                    // Service events are keyed by five EventName values into one EventModel.
                    // obj.EM is assigned inside the loop, so an empty Events array leaves EM as it
                    // was.
                    if (!serviceObject.isNull("Events")) {
                        JSONArray Events = serviceObject.getJSONArray("Events");
                        EventModel obj110 = new EventModel();
                        for (int k = 0; k < Events.length(); k++) {
                            JSONObject eventObject = Events.getJSONObject(k);

                            if (eventObject.getString("EventName").equals("ServiceVisits")) {
                                obj110.setServiceVisitsEventCode(eventObject.getString("EventCode"));
                                obj110.setServiceVisitsEventDesc(eventObject.getString("EventDesc"));
                                obj110.setServiceVisitsEventName(eventObject.getString("EventName"));
                                obj110.setServiceVisitsEventType(eventObject.getString("EventType"));
                                obj110.setServiceVisitsSourceCode(eventObject.getString("SourceCode"));
                            } else if (eventObject.getString("EventName").equals("ServicePaymentVisit")) {
                                obj110.setServicePaymentVisitsEventCode(eventObject.getString("EventCode"));
                                obj110.setServicePaymentVisitsEventDesc(eventObject.getString("EventDesc"));
                                obj110.setServicePaymentVisitsEventName(eventObject.getString("EventName"));
                                obj110.setServicePaymentVisitsEventType(eventObject.getString("EventType"));
                                obj110.setServicePaymentVisitsSourceCode(eventObject.getString("SourceCode"));
                            } else if (eventObject.getString("EventName").equals("ServiceFailed")) {
                                obj110.setServiceFailedEventCode(eventObject.getString("EventCode"));
                                obj110.setServiceFailedEventDesc(eventObject.getString("EventDesc"));
                                obj110.setServiceFailedEventName(eventObject.getString("EventName"));
                                obj110.setServiceFailedEventType(eventObject.getString("EventType"));
                                obj110.setServiceFailedSourceCode(eventObject.getString("SourceCode"));
                            } else if (eventObject.getString("EventName").equals("ServiceSuccess")) {
                                obj110.setServiceSuccessEventCode(eventObject.getString("EventCode"));
                                obj110.setServiceSuccessEventDesc(eventObject.getString("EventDesc"));
                                obj110.setServiceSuccessEventName(eventObject.getString("EventName"));
                                obj110.setServiceSuccessEventType(eventObject.getString("EventType"));
                                obj110.setServiceSuccessSourceCode(eventObject.getString("SourceCode"));
                            } else if (eventObject.getString("EventName").equals("ServiceTransactions")) {
                                obj110.setServiceTransactionsEventCode(eventObject.getString("EventCode"));
                                obj110.setServiceTransactionsEventDesc(eventObject.getString("EventDesc"));
                                obj110.setServiceTransactionsEventName(eventObject.getString("EventName"));
                                obj110.setServiceTransactionsEventType(eventObject.getString("EventType"));
                                obj110.setServiceTransactionsSourceCode(eventObject.getString("SourceCode"));
                            }
                            obj.EM = obj110;
                        }
                    }

                    // The key "MoreDeatils" is looked up exactly as written, so it has to match
                    // the key in the reply.
                    if (!serviceObject.isNull("MoreDeatils")) {
                        MoreDetailsEntity mde = new MoreDetailsEntity();
                        JSONObject ServiceControls = serviceObject.getJSONObject("MoreDeatils");
                        mde.Information = ServiceControls.getString("Information");
                        mde.isUSSDApply = ServiceControls.getString("isUSSDApply");
                        mde.USSDCODE = ServiceControls.getString("USSDCODE");
                        mde.Translations = ServiceControls.getString("Translations");
                        mde.LongInfo = ServiceControls.getString("LongInfo");
                        mde.LongInfoIOS = ServiceControls.getString("LongInfoIOS");
                        obj.moredetails = mde;
                    }

                }
                // Built from the tapped transaction, not from the parsed service. It fixes
                // isVerified to "true", country to "KW", and leaves servicetype and
                // localMobileNumber empty.
                JSONObject input = new JSONObject();
                input.put("mobilenumber", s.MobileNumber);
                input.put("servicecode", s.ServiceCode);
                input.put("isVerified", "true");
                input.put("servicetype", "");
                input.put("country", "KW");

                input.put("localMobileNumber", "");

                JSONObject AsyncResultHandler = new JSONObject();
                // Wrapped as {"input":{...}}, which GetAccountDetails sends as it stands.
                AsyncResultHandler.put("input", input);
                new GetAccountDetails(AsyncResultHandler).execute();


            } else

            {
                // A non-zero statuscode shows the generic error, and the chain stops here.
                this.uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
            }


        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or JSON error is logged when gs.LOG is set, and the user sees the generic
            // error.
            if (gs.LOG)
                Log.i("ERROR", e.toString());
            uc.ShowErrorDialog(context.getString(R.string.ERRSomeProblemOccured), context);

        }
    }


    /**
     * Same flow as GetServiceDetails: show a loading dialog, call the service in the background,
     * then hand the result to SetAccountDetailData. Unlike GetServiceDetails, a reply without "OK"
     * shows an error dialog.
     */
    public class GetAccountDetails extends

            AsyncTask<String, Integer, String> {
        String mobilenumber;
        String servicecode;
        String uuid;
        String udid_id;
        String isVerified;
        Dialog loadingDialog;
        JSONObject main;

        public GetAccountDetails(String mobilenumber, String servicecode,
                                 String uuid, String udid_id, String isVerified) {
            this.mobilenumber = mobilenumber;
            this.servicecode = servicecode;
            this.uuid = uuid;
            this.udid_id = udid_id;
            this.isVerified = isVerified;
        }

        /**
         * The request object passed in here is turned into text in doInBackground.
         */
        public GetAccountDetails(JSONObject main) {
            this.main = main;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            String input = this.main.toString();
            // Calls the "GetAccountDetails2" service method with the serialized request.
            return uc.getServices("GetAccountDetails2", input, context);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (gs.LOG)
                Log.i("RESPONSESSSSS", result);
            uc.hideDialog(loadingDialog);

            // The part after ":::" goes to SetAccountDetailData. A failed split or any exception
            // there shows the generic error.
            if (result.startsWith("OK")) {
                try {

                    result = result.split(":::")[1];
                    SetAccountDetailData(result);
                } catch (Exception e) {

                    e.printStackTrace();
                    uc.ShowErrorDialog(context.getString(R.string.ERRSomeProblemOccured),
                            context);
                }
            } else {
                uc.ShowErrorDialog(context.getString(R.string.ERRSomeProblemOccured),
                        context);
            }
        }
    }

    /**
     * On statuscode "0" it reports the service-visit event, builds FTE from the tapped transaction
     * s, the parsed service se and the reply's Balance, TID and TrackID, then starts
     * VerifyPaymentDetails. Any other code shows the reply's status description translated into
     * the device language.
     */
    void SetAccountDetailData(String response) {
        try {
            JSONObject main = new JSONObject(response);
            JSONObject statusObject = main.getJSONObject("status");

            String statusCode = statusObject.getString("statuscode");
            if (statusCode.equals("0")) {
                try {
                    // Errors are swallowed, for example when se.EM was never set, so missing event
                    // data never stops the payment flow.
                    Adjust.trackEvent(new AdjustEvent(se.EM.getServiceVisitsEventCode()));
                    if (gs.LOG){ Log.d("serviceVists",""+se.EM.getServiceVisitsEventCode());}
                } catch (Exception e) {

                }

                JSONObject resultObject = main.getJSONObject("response");
                FTE = new FinalTelecomEntity();
                // The amount fields come from the old transaction. amount and userAmount both take
                // s.Amount, while denomination and DenominationAmount both take s.ServiceAmount.
                FTE.amount = s.Amount;
                FTE.userAmount = s.Amount;
                FTE.quantity = s.Quantity;
                FTE.denomination = s.ServiceAmount;
                FTE.DenominationAmount = s.ServiceAmount;
                FTE.servicetype = se.ServiceType;
                FTE.mobileno = s.MobileNumber;
                FTE.servicecode = s.ServiceCode;
                FTE.rlink = gs.FakeLink;
                FTE.paymentchannelcode = s.PaymentChannelCode;
                FTE.serviceNameEng = se.serviceName;
                // Takes the event model of the first channel in se whose code equals the
                // transaction's channel code, ignoring case. With no match, paymentEventModel is
                // left unset here.
                for (int i = 0; i < se.PaymentChannels.size(); i++) {
                    if (se.PaymentChannels.get(i).PaymentChannelCode.equalsIgnoreCase(s.PaymentChannelCode)) {
                        FTE.paymentEventModel = se.PaymentChannels.get(i).paymentEventModelList;
                        break;
                    }
                }
                // The service name is translated into the device language from the transaction's
                // own Translations.
                FTE.servicename = uc.getString(s.ServiceName, s.Translations, lang);
                FTE.FTEEventModel = se.EM;

                // Codes ending in "-p" in any case show the raw amount. Otherwise the text starts
                // as "amount currency", such as "5 KWD". It is replaced by the DisplayAmount of a
                // product whose Amount is exactly "5", and with no break the last such product
                // wins.
                if (s.ServiceCode.toLowerCase().endsWith("-p")) {
                    FTE.denominationtext = s.Amount;
                } else {
                    String  text = s.Amount + " " + s.Currency;

                    for (int productIndex = 0; productIndex < se.Products.size(); productIndex++) {
                        if (se.Products.get(productIndex).Amount.equals(s.Amount)) {
                            text = se.Products.get(productIndex).DisplayAmount;

                        }
                    }
                    FTE.denominationtext = text;

                }

                FTE.isfavourite = se.isfavourite;

                // These three reply keys are required. A missing one reaches the catch and shows
                // the generic error.
                FTE.Balance = resultObject.getString("Balance");
                FTE.TID = resultObject.getString("TID");
                FTE.TrackID = resultObject.getString("TrackID");

                String udid = securePreferences
                        .getString("UDID_ID");
                String gcmID = securePreferences.getString("GCMID");
                // Runs only after FTE is fully filled in, because the background task reads its
                // fields.
                new VerifyPaymentDetails(FTE, gcmID, udid).execute();

            } else {
                // The failure text is translated using the Translations string from the same
                // status object.
                String resultText = statusObject.getString("statusdescription");
                String TranslationsArray = statusObject.getString("Translations");
                resultText = uc.getString(resultText, TranslationsArray, this.lang);
                uc.ShowErrorDialog(resultText, context);
            }

        } catch (Exception e) {
            e.printStackTrace();
            uc.ShowErrorDialog(context.getString(R.string.ERRSomeProblemOccured),
                    context);
        }

    }

    /**
     * Sends the assembled payment details for checking and maps the reply's status code to either
     * Pay or a matching dialog.
     */
    public class VerifyPaymentDetails extends

            AsyncTask<String, Integer, String> {

        FinalTelecomEntity obj;
        String uuid;
        String userIdentifier;
        String udid_id;
        Dialog loadingDialog;

        public VerifyPaymentDetails(FinalTelecomEntity obj, String uuid,
                                    String udid_id) {
            this.obj = obj;
            this.uuid = uuid;
            this.udid_id = udid_id;
            // The user id is read on the calling thread when the task is created, not in the
            // background step.
            userIdentifier = securePreferences.getString(Constant.UserID);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {

            // The request text uses single-quoted values. cid is taken from TID and trackid from
            // TrackID, while localmobileno, Info1 and Info2 are always sent empty.
            String input = "{'input':{'amount':'" + obj.amount
                    + "','mobileno':'" + obj.mobileno + "','servicecode':'"
                    + obj.servicecode + "','quantity':'" + obj.quantity
                    + "','denomination':'" + obj.denomination + "','rlink':'"
                    + obj.rlink + "','trackid':'" + obj.TrackID + "','cid':'"
                    + obj.TID + "','paymentchannelcode':'"
                    + obj.paymentchannelcode + "','useridentifier':'"
                    + userIdentifier + "','localmobileno':'','Info1':'','Info2':''}}";

            // Calls the "VerifyPayment" service method.
            return uc.getServices("VerifyPayment", input, context);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (gs.LOG)
                Log.i("RESPONSESSSSS", result);
            uc.hideDialog(loadingDialog);

            // A reply not starting with "OK" only closes the loading dialog, and the user sees no
            // message.
            if (result.startsWith("OK")) {
                try {

                    result = result.split(":::")[1];
                    JSONObject main = new JSONObject(result);
                    JSONObject statusObject = main.getJSONObject("status");

                    String statusCode = statusObject.getString("statuscode");
                    // Status "0" goes on to Pay. The sign-out and consecutive-error codes from
                    // GlobalState show the logout dialog, the inactive code shows
                    // ShowErrorDialog2080, and any other code shows a translated error.
                    if (statusCode.equals("0")) {
                        Pay();
                    } else if (statusCode.equals(gs.SIGNOUTERRORCODE)
                            || statusCode.equals(gs.ConsecutiveError)) {
                        String resultText = statusObject
                                .getString("statusdescription");
                        String TranslationsArray = statusObject
                                .getString("Translations");
                        resultText = uc.getString(resultText, TranslationsArray,
                                lang);
                        ShowErrorDialog.ShowErrorDialogLogOut(resultText, context);

                    } else if (statusCode.equals(gs.INACTIVECODE)) {
                        String resultText = statusObject
                                .getString("statusdescription");
                        String TranslationsArray = statusObject
                                .getString("Translations");
                        resultText = uc.getString(resultText, TranslationsArray,
                                lang);
                        ShowErrorDialog.ShowErrorDialog2080(resultText, context);

                    } else {
                        // If translating the description throws, the catch below shows the
                        // untranslated statusdescription instead.
                        try {
                            String resultText = statusObject
                                    .getString("statusdescription");
                            String TranslationsArray = statusObject
                                    .getString("Translations");
                            resultText = uc.getString(resultText,
                                    TranslationsArray, lang);
                            uc.ShowErrorDialog(resultText, context);

                        } catch (Exception e) {
                            uc.ShowErrorDialog(
                                    statusObject.getString("statusdescription"),
                                    context);
                            e.printStackTrace();
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    uc.ShowErrorDialog(
                            context.getResources().getString(
                                    R.string.ERRSomeProblemOccured), context);
                }
            }
        }
    }

    /**
     * Wallet channels end in "-W", matched with case. They need the Active preference to be "true"
     * and then open the fingerprint or password screen depending on the fingerprint preference. An
     * inactive user goes to login with ReturnBackOnSamePage set and without FTE. Any other channel
     * opens PaymentActivity with FTE.
     */
    private void Pay() {
        try {
            if (s.PaymentChannelCode.endsWith("-W")) {

                if(securePreferences.getString(Constant.Active).equalsIgnoreCase("true")){
                    if (securePreferences.getString(Constant.FingureprintAuthentication).equalsIgnoreCase("true")) {
                        Intent intent = new Intent(context, FingerPrintActivity.class);
                        // FTE is passed under the key "Details", the same key used for every
                        // payment screen opened here.
                        intent.putExtra("Details", FTE);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, WalletPasswordActivity.class);
                        intent.putExtra("Details", FTE);
                        context.startActivity(intent);
                    }
                }else {
                    Intent i=new Intent(context, LoginActivity.class);
                    i.putExtra("ReturnBackOnSamePage",true);
                    context.startActivity(i);
                }

            } else {
                Intent intent = new Intent(context, PaymentActivity.class);
                intent.putExtra("Details", FTE);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure, such as a null preference value or a failed activity start, shows the
            // generic error dialog.
            e.printStackTrace();
            uc.ShowErrorDialog(
                    context.getResources().getString(R.string.ERRSomeProblemOccured),
                    context);
        }
    }
}
