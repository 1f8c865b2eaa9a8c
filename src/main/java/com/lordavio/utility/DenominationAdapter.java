/*
 * Shows each DenominationsService as a row reading its amount followed by the currency code given
 * by the caller, using a row layout supplied by resource ID.
 */
package com.lordavio.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.DenominationsService;

import java.util.List;

public class DenominationAdapter extends ArrayAdapter<String> {

    List<DenominationsService> items = null;
    Context context;
    String lang;
    int ResourceId = -1;
    LayoutInflater inflater;
    String currencyCode;

    public DenominationAdapter(Context context, int textViewResourceId, List<DenominationsService> list, String currencyCode) {

        // The null-filled array only sets the adapter's count to the list size; row text comes
        // from items.
        super(context, textViewResourceId, new String[list.size()]);
        this.items = list;
        this.context = context;
        this.ResourceId = textViewResourceId;
        this.currencyCode = currencyCode;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lang = context.getResources().getConfiguration().locale.getLanguage();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(ResourceId, parent, false);
        }
        // The row view's ID is overwritten with its position, so a recycled view takes a new ID
        // each time it is bound.
        view.setId(position);
        TextView countryName = (TextView) view.findViewById(R.id.denominationtext);
        // Example: an amount of 50 with currency code "USD" shows "50 USD"; the amount is turned
        // into text by string concatenation.
        countryName.setText(items.get(position).DenominationAmount + " " + currencyCode);
        return view;
    }
}
