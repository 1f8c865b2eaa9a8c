/*
 * Shows area names in a list, choosing the Arabic name when the device language read at
 * construction is "ar" and the English name otherwise.
 */
package com.lordavio.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.AreaEntity;

import java.util.List;

public class AreaAdapter extends ArrayAdapter<String>
{
	List<AreaEntity> items = null;
	int ResourceId = -1;
	LayoutInflater inflater;
	Context context;
	String lang;

	public AreaAdapter(Context context, int textViewResourceId, List<AreaEntity> objects)
	{
		super(context, textViewResourceId, new String[objects.size()]);
		this.items = objects;
		this.context = context;
		this.ResourceId = textViewResourceId;

		/*
		 * To display the expanded contents we need to call inflator with the context of the Activity in which the ListView is beind displayed.
		 */
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The language is read once here, so a language change afterward is not seen until a new
		// adapter is built. The comparison below is case-sensitive.
		lang = context.getResources().getConfiguration().locale.getLanguage();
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
		// The "en" branch and the fallback both use AreaName, so only an exact "ar" changes the
		// text.
		if (lang.equals("ar"))
		{
			textViewBanName.setText(items.get(position).AreaNameAr);
		}
		else if (lang.equals("en"))
		{
			textViewBanName.setText(items.get(position).AreaName);
		}
		else
		{
			textViewBanName.setText(items.get(position).AreaName);
		}

		return convertView;
	}

}
