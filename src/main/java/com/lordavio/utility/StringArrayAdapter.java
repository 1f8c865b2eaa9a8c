/*
 * ArrayAdapter that shows a list of strings, one per row, in the denominationtext TextView of the
 * layout passed as textViewResourceId.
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

import java.util.List;

public class StringArrayAdapter extends ArrayAdapter<String> {

	Context context;
	List<String> items = null;
	int ResourceId=-1;
	LayoutInflater inflater;


	public StringArrayAdapter(Context context, int textViewResourceId,
							  List<String> objects ) {
		// The superclass gets an array of nulls with the same size as the list, only so that
		// getCount matches it. The shown text comes from items, and the count stays fixed at the
		// size the list had at construction.
		super(context, textViewResourceId, new String[objects.size()]);

		items = objects;
		this.context = context;
		this.ResourceId = textViewResourceId;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = convertView;
		// Reuses the recycled row when there is one. The inflated layout must contain a view with
		// id denominationtext.
		if (row == null) {
			row = inflater.inflate(ResourceId, parent,false);
		}
		// The row's view id is set to its position, so listeners can read the index from the view.
		row.setId(position);

		TextView tv = (TextView) row.findViewById(R.id.denominationtext);
		String obj = items.get(position);
		tv.setText(obj);

		return row;
	}
}
