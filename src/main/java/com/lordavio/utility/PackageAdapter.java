/*
 * Adapts a list of packages to list rows, each reading the package name, its price and the service
 * currency passed to the constructor. The base class gets a same-sized array of nulls purely for
 * the row count. Each row is filled from the stored list by its position.
 */
package com.lordavio.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.PackageEntity;

import java.util.List;

public class PackageAdapter extends ArrayAdapter<String>{
    List<PackageEntity> items = null;
    Context context=null;
    int ResourceId=-1;
    String ServiceCurrency="";
    LayoutInflater inflater;

    public PackageAdapter(Context context,int textViewResourceId, List<PackageEntity> results,String ServiceCurrency)
    {
        super(context,textViewResourceId,new String[results.size()]);
        this.items=results;
        this.context=context;
        ResourceId=textViewResourceId;
        this.ServiceCurrency=ServiceCurrency;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null) {  // if it's not recycled, initialize some attributes
            convertView = inflater.inflate(ResourceId,parent,false);
        }
        convertView.setId(position);
        TextView denominationtext = (TextView) convertView.findViewById(R.id.denominationtext);
        // Name, price and currency are joined by spaces, so "Gold", 5 and "KWD" give "Gold 5 KWD".
        denominationtext.setText(items.get(position).PackageName+" "+items.get(position).PackagePrice+" "+ServiceCurrency);
        
        return convertView;
    }

}
