/*
 * Shows a list of wallet transactions in a RecyclerView, one row per list entry, built from the
 * row layout id passed to the constructor. onCreateViewHolder inflates that layout and
 * MyViewHolder looks up the row's views once. onBindViewHolder then fills them for each position,
 * choosing a credited or debited icon and label from the transaction type.
 */
package com.lordavio.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.lordavio.activity.R;
import com.lordavio.model.FinalTelecomEntity;
import com.lordavio.model.ServiceEntity;
import com.lordavio.model.TransactionEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.UtilityClass;

import java.util.List;

public class RecentTransactionAdapterRecycle extends RecyclerView.Adapter<RecentTransactionAdapterRecycle.MyViewHolder> {

    /**
     * This is the same list object handed to the constructor, so getItemCount and onBindViewHolder
     * read whatever it holds when called; a null list makes getItemCount throw.
     */
    List<TransactionEntity> items = null;
    /**
     * Layout id inflated for every row, so that layout must contain every id MyViewHolder looks
     * up.
     */
    int ResourceId = -1;
    Context context;
    GlobalState gs;
    UtilityClass uc;
    SecurePreferences securePreferences;
    String lang;

    public RecentTransactionAdapterRecycle(Context context, int ResourceId, List<TransactionEntity> items) {
        super();
        this.context = context;
        this.ResourceId = ResourceId;
        this.items = items;
        gs = GlobalState.GetGlobalState();
        uc = new UtilityClass();
        securePreferences = new SecurePreferences(this.context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        lang = this.context.getResources().getConfiguration().locale.getLanguage();
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Passes the data URI of the launching intent to the Adjust SDK; if the context is not an
        // Activity the cast throws, the exception is swallowed and the adapter is still built.
        try {
            Intent intent = ((Activity) context).getIntent();
            Uri data = intent.getData();
            Adjust.appWillOpenUrl(data);
        } catch (Exception e) {

        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i){

        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the layout's size parameters be resolved against it.
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(ResourceId, viewGroup, false);


        return new MyViewHolder(itemView);
    }

    LayoutInflater inflater;
    /**
     * Holds the row's views, found once when the row is created, so binding a recycled row only
     * sets text and images.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView service, custom, currency, amount, paymentserice, date;
        public ImageView logo;
        public MyViewHolder(View itemVieww) {
            super(itemVieww);

            service = (TextView) itemVieww.findViewById(R.id.service);
            // This id comes from the app's R, so the row layout must declare that same id or
            // the lookup returns null.
            custom = (TextView) itemVieww.findViewById(com.lordavio.activity.R.id.custom);
            currency = (TextView) itemVieww.findViewById(R.id.currency);
            amount = (TextView) itemVieww.findViewById(R.id.amount);
            paymentserice = (TextView) itemVieww.findViewById(R.id.paymentserice);
            date = (TextView) itemVieww.findViewById(R.id.date);
            logo = (ImageView) itemVieww.findViewById(R.id.logo);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    String curency;

    FinalTelecomEntity FTE;
    TransactionEntity selectedTransaction;
    ServiceEntity selectedService;

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        TransactionEntity selectedTransaction = items.get(position);
        // The comparison is exact and case-sensitive, so any other value, including "credit" or
        // "DEBIT", takes the debited branch; a null TransactionType throws here.
        if (selectedTransaction.TransactionType.equals("CREDIT")) {
            holder.logo.setImageResource(R.drawable.credited);
            holder.custom.setText(R.string.credited);
            holder.amount.setText(selectedTransaction.Amount + " ");
        } else {
            holder.logo.setImageResource(R.drawable.debited);
            holder.custom.setText(R.string.debited);
            holder.amount.setText(selectedTransaction.Amount + " ");
        }

        // The track id is padded with a space on each side, so 1234 shows as " 1234 ".
        holder.service.setText(" " + selectedTransaction.Trackid + " ");
        holder.currency.setText(selectedTransaction.Currency);
        holder.paymentserice.setText(selectedTransaction.PaymentServiceName);
        holder.date.setText(selectedTransaction.TransactionDate);
    }
}
