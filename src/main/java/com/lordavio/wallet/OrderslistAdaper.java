/*
 * Lists a user's orders in a RecyclerView, showing each row's merchant, order reference, total,
 * date, image and a pay or paid label. Tapping the pay label or the row opens PayOrderLinkActivity
 * with the last path segment of the order link. Unpaid rows also show a delete icon. Deleting goes
 * from a confirmation dialog to a DeleteOrderService task that calls the "CancelOrder" pay
 * service, and then to a success dialog whose OK button removes the entry and refreshes the list.
 * The adapter keeps the caller's list by reference, so the currency rewrite and the removals both
 * change that list.
 */
package com.lordavio.wallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordavio.AppLink.PayOrderLinkActivity;
import com.lordavio.activity.R;
import com.lordavio.model.OrderDetails;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONObject;

public class OrderslistAdaper extends RecyclerView.Adapter<OrderslistAdaper.ViewHolder> {

    /**
     * The caller's list. Binding rewrites each entry's Currency in place, and a confirmed delete
     * removes the entry by position.
     */
    private List<OrderDetails> _listDataHeader;

    private Context context;
    private GlobalState gs;
    private UtilityClass uc;
    /**
     * Overwritten on every tap with the tapped order's Amount parsed as a double, so "12.500"
     * becomes 12.5.
     */
    double totalAmount = 0;
    /**
     * Shared with DeleteOrderService: onPreExecute shows it before the request and onPostExecute
     * hides it afterwards.
     */
    Dialog loadingDialog;
    SecurePreferences sharedPreferences;

    String lang;
    String strbusinessTypeId;
    int selectedLanguage;

    SecurePreferences securePreferences;

    public OrderslistAdaper(Context context_, List<OrderDetails> listDataHeader) {
        this._listDataHeader = listDataHeader;
        this.context = context_;
        gs = GlobalState.GetGlobalState();
        uc=new UtilityClass();

        // Built from the preference name and key values held in the GlobalState singleton, so that
        // singleton must exist before the adapter is created.
        securePreferences = new SecurePreferences(context,gs.PREF_NAME, gs.SHAREDKEY,gs.KEYSEC);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_updated_tab, parent, false);

        return new ViewHolder(v,viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.merchantName.setText(_listDataHeader.get(position).MerchantName);


        // The match ignores case, so "kwd" also becomes "KD". The change is written to the model,
        // so later binds already see "KD".
        if(_listDataHeader.get(position).Currency.equalsIgnoreCase("KWD"))
            _listDataHeader.get(position).Currency = "KD";

        // For example, an Amount of "5.000" with currency "KD" gives "5.000 KD".
        String total=_listDataHeader.get(position).Amount + " " +  _listDataHeader.get(position).Currency;

        holder.orderNo.setText(context.getResources().getString(R.string.orderid) + " " + _listDataHeader.get(position).OrderReference);

        // Only the exact string "0" shows the bare total label. "0.000" does not match and is
        // shown as a full total.
        if(_listDataHeader.get(position).Amount.equalsIgnoreCase("0") || total.isEmpty()){
            holder.amount.setVisibility(View.VISIBLE);
            holder.amount.setText(context.getResources().getString(R.string.total));

        }else{
            holder.amount.setVisibility(View.VISIBLE);
            holder.amount.setText(context.getResources().getString(R.string.total) + " " + total );
        }


        holder.date.setText(_listDataHeader. get(position).OrderDate);

        // Glide shows the merchants_btn placeholder while loading. When the URL is null, no load
        // is started.
        if(_listDataHeader.get(position).MerchantImage!=null) {
            Glide.with(context).load(_listDataHeader.get(position).MerchantImage)
                    .placeholder(R.drawable.merchants_btn).fitCenter().into(holder.imageMerachant);
        }

        // isPaid is compared to "FALSE" ignoring case, and any other value counts as paid.
        // INVISIBLE hides the delete icon but keeps its space in the layout.
        if(_listDataHeader.get(position).isPaid.equalsIgnoreCase("FALSE")){
            holder.pay.setText(R.string.pay);
            holder.pay.setTextColor(Color.parseColor("#e30613"));
            holder.deleteitem.setVisibility(View.VISIBLE);
        }else{
            holder.pay.setText(R.string.paid);
            holder.pay.setTextColor(Color.parseColor("#32CD32"));
            holder.deleteitem.setVisibility(View.INVISIBLE);
        }

        // position is captured when the row is bound and is reused by every click handler on this
        // row.
        holder.pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                totalAmount = Double.parseDouble(_listDataHeader.get(position).Amount);
                String str = _listDataHeader.get(position).OrderLink;

                // the last path segment of the order link is passed on to the pay screen
                if (str.contains("/")) {
                    String orderLinkUrl = str.toString();
                    String orderLast = orderLinkUrl.substring(orderLinkUrl.lastIndexOf("/") + 1);
                    // The segment travels under the "LinkLastInfo" extra, and "LINK" is set to
                    // "orderlink" to mark where the request came from.
                    Intent myIntent = new Intent(context, PayOrderLinkActivity.class);
                    myIntent.putExtra("LinkLastInfo", orderLast);
                    myIntent.putExtra("LINK", "orderlink");
                    context.startActivity(myIntent);
                }
            }
        });

        // Repeats the pay button's handling, so tapping anywhere on the row acts the same as
        // tapping the pay label.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                totalAmount = Double.parseDouble(_listDataHeader.get(position).Amount);
                String str = _listDataHeader.get(position).OrderLink;

                if (str.contains("/")) {
                    String orderLinkUrl = str.toString();
                    String orderLast = orderLinkUrl.substring(orderLinkUrl.lastIndexOf("/") + 1);
                    Intent myIntent = new Intent(context,PayOrderLinkActivity.class);
                    myIntent.putExtra("LinkLastInfo", orderLast);
                    myIntent.putExtra("LINK","orderlink");

                    context.startActivity(myIntent);
                }
            }
        });

        holder.deleteitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bound position so that a successful delete can later remove the same
                // index from the list.
                Delete(_listDataHeader.get(position).OrderReference,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return _listDataHeader.size();
    }

    /**
     * Holds the row's views, looked up once when the row is created so binding does not search the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{


        CircleImageView imageMerachant;
        private TextView merchantName;
        private TextView amount ;
        private TextView orderNo;
        private TextView date ;
        private TextView items ;
        private TextView pay ;
        ImageView deleteitem;

        public ViewHolder(View view, int viewtype) {
            super(view);
            
            merchantName = (TextView) view.findViewById(R.id.merchantName);
            amount = (TextView) view.findViewById(R.id.amount);
            orderNo = (TextView) view.findViewById(R.id.orderNo);
            date = (TextView) view.findViewById(R.id.date);
            items = (TextView) view.findViewById(R.id.items);
            pay = (TextView) view.findViewById(R.id.pay);
            deleteitem= (ImageView) view.findViewById(R.id.deleteitem);
            imageMerachant=(CircleImageView)view.findViewById(R.id.orderimageframe);
        }
    }


    /**
     * Only opens the confirmation dialog. An exception while building it is caught and shown as
     * the generic problem message through UtilityClass.
     */
    void Delete(String OrderReference, int position){
        try{

            ShowErrorDialogDelete(OrderReference, context, position);

        }catch(Exception e){
            e.printStackTrace();
            uc.ShowErrorDialog(context.getResources().getString(R.string.ERRSomeProblemOccured), context);
        }
    }

    /**
     * The dialog cannot be cancelled, so the row is removed only when OK is pressed.
     * notifyDataSetChanged makes every row rebind, which gives the remaining rows their new
     * positions.
     */
    public void ShowErrorDialog(String message, Context context, final int  position)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(context,R.style.MyDialogTheme).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                _listDataHeader.remove(position);
                notifyDataSetChanged();
            }
        });

        alertDialog.show();
    }

    /**
     * Same non-cancelable dialog without a position. OK only dismisses it and leaves the list
     * unchanged.
     */
    public void ShowErrorDialog(String message, Context context)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setButton(context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * OK sends a request body of {"OrderReference": reference} through DeleteOrderService. Cancel
     * closes the dialog without any request.
     */
    public void ShowErrorDialogDelete(final String OrderReference, Context context, final int position)
    {
        AlertDialog alertDialog = new AlertDialog.Builder(context,R.style.Theme_Holo_Dialog_Alert).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(context.getString(R.string.areyousuredel));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                try {
                    JSONObject temp = new JSONObject();

                    temp.put("OrderReference", OrderReference);
                    new  DeleteOrderService(temp, position).execute();
                }catch(Exception e){
                    e.printStackTrace();
                }
                // The dialog closes even if building the JSON or starting the task threw, in which
                // case the exception is only printed.
                dialog.dismiss();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * As an AsyncTask, onPreExecute and onPostExecute run on the UI thread and doInBackground runs
     * on a worker thread. This keeps the network call off the main thread while the dialogs stay
     * on it.
     */
    public class DeleteOrderService extends AsyncTask<String, Integer, String>
    {
        JSONObject temp;
        int position;
        public DeleteOrderService(JSONObject temp_, int position_)
        {
            temp=temp_;
            position=position_;
        }
        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            String rewardsresult ="";
            // The raw response string is returned to onPostExecute, where a result starting with
            // "ERROR" is treated as a failed call.
            rewardsresult=uc.getPayServices("CancelOrder",temp,context);
            return rewardsresult;
        }

        @Override
        protected void onPostExecute(String result) {

            if(gs.LOG)
                Log.i("RESPONSESSSSS",result);

            uc.hideDialog(loadingDialog);
            // A success is expected to look like {"status":{"statuscode":"0"}}. Any other status
            // code, a missing key or unparsable JSON shows the generic problem dialog.
            if(!result.startsWith("ERROR"))
            {
                try {

                    JSONObject resobj = new JSONObject(result);

                    if(resobj.getJSONObject("status").getString("statuscode").equals("0")) {

                        String info="";

                        info =  context.getResources().getString(R.string.deleteOrderSuccessful);

                        // Uses the three-argument overload, so the order leaves the list only
                        // after the user confirms this success message.
                        ShowErrorDialog(info,context, position);

                    }
                    else {
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                }

            }else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }
    }
}
