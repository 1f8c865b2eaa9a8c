package com.lordavio.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordavio.activity.R;

import java.util.List;

/**
 * A list whose rows show one text of each item in the row layout's denominationtext view.
 */
public abstract class TextRowAdapter<T> extends ArrayAdapter<String> {
	List<T> items = null;
	Context context;
	int ResourceId = -1;
	LayoutInflater inflater;

	public TextRowAdapter(Context context, int textViewResourceId, List<T> list) {
		super(context, textViewResourceId, new String[list.size()]);
		this.items = list;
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

	abstract String text(T item);
}
