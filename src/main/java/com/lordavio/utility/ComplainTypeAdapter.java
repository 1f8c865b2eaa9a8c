package com.lordavio.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.ComplaintTypes;

import java.util.List;

/**
 * Lists complaint types, using the text for the device language.
 */
public class ComplainTypeAdapter extends ArrayAdapter<String>
{
	List<ComplaintTypes> items = null;
	int ResourceId = -1;
	LayoutInflater inflater;
	Context context;
	String lang;
	GlobalState gs;

	public ComplainTypeAdapter(Context context, int textViewResourceId, List<ComplaintTypes> objects)
	{
		super(context, textViewResourceId, new String[objects.size()]);
		items = objects;
		this.context = context;
		ResourceId = textViewResourceId;
		this.gs = GlobalState.GetGlobalState();
		/*
		 * To display the expanded contents we need to call inflator with the context of the Activity in which the ListView is beind displayed.
		 */
		lang = context.getResources().getConfiguration().locale.getLanguage();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		if (convertView == null)
		{
			convertView = inflater.inflate(ResourceId, parent, false);
		}

		convertView.setId(position);

		TextView textViewBanName = (TextView) convertView.findViewById(R.id.denominationtext);
		// en, ar and fr pick their own text, ignoring case. For any other language the TextView
		// shows the English text.
		if (lang.equalsIgnoreCase("en"))
		{
			textViewBanName.setText(items.get(position).ComplaintType1En);
		}
		else if (lang.equalsIgnoreCase("ar"))
		{
			textViewBanName.setText(items.get(position).ComplaintType1Ar);
		}
		else if (lang.equalsIgnoreCase("fr"))
		{
			textViewBanName.setText(items.get(position).ComplaintType1Fr);
		}
		else
		{
			textViewBanName.setText(items.get(position).ComplaintType1En);
		}

		return convertView;
	}
}
