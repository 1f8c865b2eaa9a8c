/*
 * Lists DonationModel items, choosing each row's text with UtilityClass.getString from the item's
 * Translations and CentreName. The language code comes from the caller, not the device locale, so
 * the caller decides which translation is asked for.
 */
package com.lordavio.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.DonationModel;

import java.util.List;

public class DonationListAdapter extends ArrayAdapter<String> {

    List<DonationModel> items = null;
    Context context;
    String lang;
    int ResourceId = -1;
    LayoutInflater inflater;
    UtilityClass uc;

    public DonationListAdapter(Context context, int textViewResourceId, List<DonationModel> list, String lang) {

        // The null-filled array only gives the base adapter the right count; row text is built
        // from items in getView.
        super(context, textViewResourceId, new String[list.size()]);
        this.items = list;
        this.lang = lang;
        this.context = context;
        this.ResourceId = textViewResourceId;
        uc = new UtilityClass();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(ResourceId, parent, false);
        }
        view.setId(position);
        TextView countryName = (TextView) view.findViewById(R.id.denominationtext);

        // Whatever UtilityClass.getString returns for this item and language is shown as is; this
        // adapter adds no fallback of its own.
        countryName.setText(uc.getString(items.get(position).Translations, items.get(position).CentreName, lang));

        return view;
    }
}
