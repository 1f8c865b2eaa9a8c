/*
 * ArrayAdapter that lists UmemeReferences entries, showing each entry's referencetype translated
 * through UtilityClass.getString with its Translations data and the device language.
 */
package com.lordavio.utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.UmemeReferences;

import java.util.List;

public class UmemeServiceAdapter extends ArrayAdapter<String> {

    Context context;
    UtilityClass uc=new UtilityClass();
    List<UmemeReferences> items = null;
    int ResourceId = -1;
    LayoutInflater inflater;
    String lang;


    public UmemeServiceAdapter(Context context, int textViewResourceId,
                               List<UmemeReferences> objects) {
        // The superclass only gets a null array sized like the list so that getCount matches; the
        // entries themselves are read from items, and the count stays at the list size at
        // construction.
        super(context, textViewResourceId, new String[objects.size()]);

        items = objects;
        this.context = context;
        this.ResourceId = textViewResourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Device language captured once, for example "ar", "en" or "fr". A later locale change
        // does not update it.
        lang = context.getResources().getConfiguration().locale.getLanguage();

    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if (row == null) {
            row = inflater.inflate(ResourceId, parent, false);
        }
        // Stores the position as the row's view id so the index can be read back from the view.
        row.setId(position);


        TextView tv = (TextView) row.findViewById(R.id.denominationtext);

        // All three branches make the same call with the same arguments, so the row text is the
        // same for any language value. The language only matters inside UtilityClass.getString.
        if (lang.equals("ar"))
        {   String tickerText = uc.getString(items.get(position).Translations, items.get(position).referencetype, lang);
            tv.setText(tickerText);
        } else if (lang.equals("en")) {
            String tickerText = uc.getString(items.get(position).Translations, items.get(position).referencetype, lang);
            tv.setText(tickerText);
        }
        else {
            String tickerText = uc.getString(items.get(position).Translations, items.get(position).referencetype, lang);
            tv.setText(tickerText);
        }

        return row;
    }
}
