/*
 * Backs a drop-down of gift card Products, showing each product's displayName in the selAmnt view
 * of a caller-supplied row layout.
 */
package com.lordavio.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.Products;

import java.util.ArrayList;

public class GiftCardAmountDropDown extends ArrayAdapter<String> {

    ArrayList<Products> items = null;
    Context context;
    String lang;
    int ResourceId = -1;
    LayoutInflater inflater;

    public GiftCardAmountDropDown(Context context, int textViewResourceId, ArrayList<Products> list) {
        // A null-filled array of the list's length sets the adapter's count; the displayed text is
        // read from items, not from that array.
        super(context, textViewResourceId, new String[list.size()]);
        this.items = list;
        this.context = context;
        this.ResourceId = textViewResourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lang = context.getResources().getConfiguration().locale.getLanguage();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(ResourceId, parent, false);
        }
        // The row's view ID becomes its position and changes whenever a recycled view is rebound.
        view.setId(position);
        TextView countryName = (TextView) view.findViewById(R.id.selAmnt);
        countryName.setText(items.get(position).displayName);
        return view;
    }

}
