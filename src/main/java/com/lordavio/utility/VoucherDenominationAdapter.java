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
 * Each row shows a voucher denomination as amount and currency, e.g. "10 USD".
 */
public class VoucherDenominationAdapter extends ArrayAdapter<String> {
	List<VoucherDenominationsService> items = null;
	Context context;
	int ResourceId = -1;
	LayoutInflater inflater;

	public VoucherDenominationAdapter(Context context, int textViewResourceId, List<VoucherDenominationsService> results) {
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
		denominationtext.setText(text(items.get(position)));
		return convertView;
	}

	String text(VoucherDenominationsService item) {
		return item.VoucherDenominationAmount + " " + item.VoucherThreeCurrencyCode;
	}
}
