/*
 * Adapts a list of voucher denominations to list rows, each showing the amount and currency code,
 * plus a comment when one is attached. The base ArrayAdapter gets an array of nulls of the same
 * size only so that its count matches the list. getView reads the real data from the stored list
 * by position.
 */
package com.lordavio.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.VoucherDenominationsService;

import java.util.List;

public class OthersVoucherDenominationAdapter extends ArrayAdapter<String>{
    List<VoucherDenominationsService> items = null;
    Context context=null;
    int ResourceId=-1;
    LayoutInflater inflater;

    public OthersVoucherDenominationAdapter(Context context,int textViewResourceId, List<VoucherDenominationsService> results)
    {
        super(context,textViewResourceId,new String[results.size()]);
        this.items=results;
        this.context=context;
        ResourceId=textViewResourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null) {  // if it's not recycled, initialize some attributes
            convertView = inflater.inflate(ResourceId,parent,false);
        }
        convertView.setId(position);
        TextView denominationtext = (TextView) convertView.findViewById(R.id.denominationtext);
        // A comment ID of "0" means there is no comment, so amount 10 with "USD" reads "10 USD".
        // Any other ID appends the comment in parentheses, as in "10 USD (Bonus)".
        if(items.get(position).VoucherDenominationCommentID.equals("0"))
        {
        	denominationtext.setText(items.get(position).VoucherDenominationAmount+" "+items.get(position).VoucherThreeCurrencyCode);
        }
        else
        {
        	denominationtext.setText(items.get(position).VoucherDenominationAmount+" "+items.get(position).VoucherThreeCurrencyCode+" ("+items.get(position).VoucherComment+")");
        }
        return convertView;
    }

}
