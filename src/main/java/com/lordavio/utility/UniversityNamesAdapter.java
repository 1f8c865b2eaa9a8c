/*
 * ArrayAdapter that lists CompanyEntity entries and chooses the name field to show from the device
 * language captured at construction.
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
import com.lordavio.model.CompanyEntity;

import java.util.List;

public class UniversityNamesAdapter extends ArrayAdapter<String> {

    Context context;
    List<CompanyEntity> items = null;
    int ResourceId = -1;
    GlobalState gs;
    LayoutInflater inflater;
    String lang="";


    public UniversityNamesAdapter(Context context, int textViewResourceId,
                                  List<CompanyEntity> objects) {
        // The superclass gets a null array of the list's size only so that getCount matches. The
        // names are read from items, and adding entries to the list later does not raise the
        // count.
        super(context, textViewResourceId, new String[objects.size()]);

        items = objects;
        this.context = context;
        this.ResourceId = textViewResourceId;
        gs = GlobalState.GetGlobalState();
        // Read once, so rows keep the language that was active when the adapter was built.
        lang = context.getResources().getConfiguration().locale.getLanguage();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if (row == null) {
            row = inflater.inflate(ResourceId, parent, false);
        }
        // Position stored as the view id, so the index can be recovered from the row view.
        row.setId(position);


        TextView tv = (TextView) row.findViewById(R.id.denominationtext);


        // "ar" shows companyNameAR, "fr" shows companyNameFr, and any other code, such as "en" or
        // "de", falls back to companyName.
        if (lang.equals("ar"))
            tv.setText(items.get(position).companyNameAR);
        else if (lang.equals("fr"))
            tv.setText(items.get(position).companyNameFr);
        else
            tv.setText(items.get(position).companyName);

        return row;
    }
}
