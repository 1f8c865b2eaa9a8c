/*
 * Shows only the alias of each address in a list row. The superclass gets a String array of the
 * same size as the address list so that its item count matches, while getView ignores those
 * strings and reads adrsList by position.
 */
package com.lordavio.wallet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lordavio.activity.R;
import com.lordavio.model.AddressEntity;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.utility.GlobalState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddressAdapter2 extends ArrayAdapter<String> {

    LayoutInflater inflater;
    ArrayList<AddressEntity> adrsList;
    Context context;
    GlobalState gs;

    int ResourceId = -1;
    List<PaymentChannelService> items = null;

    DisplayImageOptions options;
    ImageLoader imageLoader = ImageLoader.getInstance();
    File cacheDir;

    public AddressAdapter2(Context context, int textViewResourceId, ArrayList<AddressEntity> list) {
        // The array holds only nulls and only its length matters. The count is fixed here, so
        // later changes to the size of list are not reflected.
        super(context, textViewResourceId, new String[list.size()]);
        this.adrsList = list;
        this.context = context;
        this.ResourceId = textViewResourceId;
        gs = GlobalState.GetGlobalState();


        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v;

        if (convertView == null)
            v = inflater.inflate(ResourceId, parent, false);
        else
            v = convertView;

        // Each row's id is set to its position, and recycled views receive their new position on
        // every bind.
        v.setId(position);

        AddressEntity ent = adrsList.get(position);

        TextView alias = (TextView) v.findViewById(R.id.alias);
        alias.setText(ent.alias);

        return v;
    }


}
