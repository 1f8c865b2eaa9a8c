/*
 * Shows a list of languages, each row with its name from items, an icon from images, and a tick
 * when the matching languageCode entry equals the device language read at construction. The three
 * arrays are read at the same position, so they must be in the same order. images and languageCode
 * must be at least as long as items.
 */
package com.lordavio.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavio.activity.R;

public class LanguageListAdapter extends ArrayAdapter<String> {

    String[] items = null;
    Context context;
    String lang;
    int ResourceId = -1;
    GlobalState gs;
    LayoutInflater inflater;
    int[] images;
    String[] languageCode;

    public LanguageListAdapter(Context context, int textViewResourceId, String[] list, int[] images, String[] languageCode) {

        // Unlike the other adapters, the real names array is passed, so the count is items.length
        // and each position indexes all three arrays.
        super(context, textViewResourceId, list);
        this.items = list;
        this.context = context;
        this.ResourceId = textViewResourceId;
        this.images = images;
        this.languageCode = languageCode;
        gs = GlobalState.GetGlobalState();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lang = context.getResources().getConfiguration().locale.getLanguage();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(ResourceId, parent, false);
        }
        rowView.setId(position);
        TextView countryName = (TextView) rowView.findViewById(R.id.countryName);
        countryName.setText(items[position]);

        ImageView select = (ImageView) rowView.findViewById(R.id.selection);
        // Example: with device language "fr" and codes {"en","ar","fr"}, only position 2 is
        // ticked; resource 0 clears a tick left on a recycled row.
        if (lang.equals(languageCode[position]))
            select.setImageResource(R.drawable.success_symbol);
        else
            select.setImageResource(0);

        ImageView image = (ImageView) rowView.findViewById(R.id.image);

        image.setImageResource(images[position]);

        return rowView;
    }

}
