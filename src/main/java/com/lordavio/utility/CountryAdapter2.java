/*
 * Renders a list of CountryEntity items as rows inflated from a caller-supplied layout, each
 * showing one country name. The constructor captures the device language once. getView then shows
 * the Arabic name, formatted by UtilityClass, when that language is Arabic and the item has a
 * non-empty Arabic name. Otherwise it shows the plain name.
 */
package com.lordavio.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.CountryEntity;

import java.util.List;

public class CountryAdapter2 extends ArrayAdapter<String> {

    List<CountryEntity> items = null;
    Context context;
    String lang;
    int ResourceId = -1;
    LayoutInflater inflater;
    UtilityClass uc;
    public CountryAdapter2(Context context, int textViewResourceId, List<CountryEntity> list) {

        // The base adapter gets a null-filled array of the list's length only so its item count
        // matches the list; row text is read from items, never from that array.
        super(context, textViewResourceId, new String[list.size()]);
        this.items = list;
        this.context = context;
        this.ResourceId = textViewResourceId;
        uc = new UtilityClass();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read once here, so a locale change after construction is not seen until a new adapter is
        // built.
        lang = context.getResources().getConfiguration().locale.getLanguage();

    }

        @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(ResourceId, parent, false);
        }
        view.setId(position);
        TextView countryName = (TextView) view.findViewById(R.id.denominationtext);

            // Example: with language "ar" and NameAr empty the row falls back to Name; with any
            // other language, such as "fr", Name is shown without looking at NameAr.
            if (lang.equalsIgnoreCase("ar")) {

                if (items.get(position).NameAr.isEmpty()) {
                    countryName.setText(items.get(position).Name);
                } else {


                    countryName.setText(uc.getCountryNameInArabic(items.get(position).NameAr));
                }
            } else {
                countryName.setText(items.get(position).Name);
        }


        return view;
    }


}
