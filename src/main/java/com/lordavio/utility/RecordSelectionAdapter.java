/*
 * Adapts a list of records to rows showing a single title, chosen in Arabic or English by the
 * device language. The language is read once from the context's configuration in the constructor,
 * so a locale change takes effect only when a new adapter is built.
 */
package com.lordavio.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.RecordEntity;

import java.util.List;
import java.util.Locale;

public class RecordSelectionAdapter extends ArrayAdapter<String>{
    List<RecordEntity> items = null;
    Context context=null;
    int ResourceId=-1;
    LayoutInflater inflater;
    GlobalState gs;
    String lang;
    public RecordSelectionAdapter(Context context,int textViewResourceId, List<RecordEntity> results)
    {
        // The null-filled array only gives the base adapter its count. A null results list fails
        // here on size().
        super(context,textViewResourceId,new String[results.size()]);
        this.items=results;
        this.context=context;
        ResourceId=textViewResourceId;
        gs=gs.GetGlobalState();
        Locale locale = context.getResources().getConfiguration().locale;
        lang = locale.getLanguage();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null) {  // if it's not recycled, initialize some attributes
            convertView = inflater.inflate(ResourceId,parent,false);
        }
        convertView.setId(position);
        TextView textview = (TextView) convertView.findViewById(R.id.name);

        // Only the language code "ar" selects TitleAr. Every other language, such as "en" or "fr",
        // falls back to TitleEn.
        if(lang.equals("ar"))
        {
            textview.setText(items.get(position).TitleAr);
        }
        else
        {
            textview.setText(items.get(position).TitleEn);
        }
        return convertView;

    }

}
