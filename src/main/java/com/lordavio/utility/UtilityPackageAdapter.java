package com.lordavio.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.VoucherDenominationsService;

import java.util.List;

/**
 * Lists a utility's packages; the package name is carried in VoucherDenominationAmount.
 */
public class UtilityPackageAdapter extends ArrayAdapter<String> {
	List<VoucherDenominationsService> items = null;
	Context context;
	int ResourceId = -1;
	LayoutInflater inflater;

	public UtilityPackageAdapter(Context context, int textViewResourceId, List<VoucherDenominationsService> results) {
		super(context, textViewResourceId, new String[results.size()]);
		this.items = results;
		this.context = context;
		ResourceId = textViewResourceId;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(ResourceId, parent, false);
		}
		convertView.setId(position);
		TextView denominationtext = (TextView) convertView.findViewById(R.id.denominationtext);
		denominationtext.setText(items.get(position).VoucherDenominationAmount);
		return convertView;
	}
}
