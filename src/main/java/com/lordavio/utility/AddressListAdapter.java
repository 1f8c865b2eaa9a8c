package com.lordavio.utility;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.AddressEntity;

import java.util.List;

/**
 * Lists address aliases and marks the default address.
 */
public class AddressListAdapter extends ArrayAdapter<String>
{
	List<AddressEntity> labels = null;
	int ResourceId = -1;
	Activity context;
	LayoutInflater inflater;
	UtilityClass uc;
	GlobalState gs;

	public AddressListAdapter(Activity context, int textViewResourceId, List<AddressEntity> labels)
	{
		// The array passed to super holds only nulls and sets the row count. Row data always comes
		// from labels, so later changes to labels do not change the count.
		super(context, textViewResourceId, new String[labels.size()]);
		this.context = context;
		this.ResourceId = textViewResourceId;
		this.labels = labels;
		/*
		 * To display the expanded contents we need to call inflator with the context of the Activity in which the ListView is beind displayed.
		 */
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		if (convertView == null)
		{
			convertView = inflater.inflate(ResourceId, parent, false);
		}

		convertView.setId(position);
		AddressEntity item = labels.get(position);
		
		

		// R here is the imported app R. Other app ids
		// are written fully qualified.
		TextView textViewBanName = (TextView) convertView.findViewById(R.id.text);
		TextView textViewdefaultText = (TextView) convertView.findViewById(com.lordavio.activity.R.id.defaultAddresss);
		
		// The match with "True" ignores case. A null isdefault throws NullPointerException.
		if (item.isdefault.equalsIgnoreCase("True")) {
			textViewdefaultText.setText(context.getResources().getString(com.lordavio.activity.R.string.defaulttext));
		} else {
			textViewdefaultText.setText("");
		}
		textViewBanName.setText(item.alias);

		return convertView;
	}
}
