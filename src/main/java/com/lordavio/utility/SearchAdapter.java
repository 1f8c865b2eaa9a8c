/*
 * Adapts a list of merchants to list rows that each show only the merchant name. The base adapter
 * holds a same-sized array of nulls for the count. getView reads the names from the stored list by
 * row position.
 */
package com.lordavio.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.MerchantEntity;

import java.util.List;

public class SearchAdapter extends ArrayAdapter<String>{
    List<MerchantEntity> items = null;
    Context context=null;
    int ResourceId=-1;
    LayoutInflater inflater;

    public SearchAdapter(Context context,int textViewResourceId, List<MerchantEntity> results)
    {
        super(context,textViewResourceId,new String[results.size()]);
        this.items=results;
        this.context=context;
        ResourceId=textViewResourceId;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row keeps its inflated layout, and only its id and text are replaced for the
        // new position.
        if (convertView == null) {  // if it's not recycled, initialize some attributes
            convertView = inflater.inflate(ResourceId,parent,false);
        }
        convertView.setId(position);
        TextView denominationtext = (TextView) convertView.findViewById(R.id.denominationtext);
        denominationtext.setText(items.get(position).MerchantName);
        return convertView;
    }

}
