/*
 * Lists DonationCentersEntity items, showing each one's DonationCentre text in the
 * denominationtext view of a caller-supplied row layout and reusing recycled row views.
 */
package com.lordavio.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.DonationCentersEntity;

import java.util.List;

public class DonationCenterAdapter extends ArrayAdapter<String> {

    List<DonationCentersEntity> items = null;
    Context context;
    int ResourceId = -1;
    LayoutInflater inflater;
    GlobalState gs;

    public DonationCenterAdapter(Context context, int textViewResourceId, List<DonationCentersEntity> list) {
        // A null-filled array of the list's length makes the adapter's count match items without
        // copying any text into the base class.
        super(context, textViewResourceId, new String[list.size()]);
        this.items = list;
        this.context = context;
        this.ResourceId = textViewResourceId;
        gs = GlobalState.GetGlobalState();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(ResourceId, parent, false);
        }
        // Each bound row gets its position as view ID, replacing whatever ID a recycled view held.
        view.setId(position);
        TextView countryName = (TextView) view.findViewById(R.id.denominationtext);
        countryName.setText(items.get(position).DonationCentre);
        return view;
    }
}
