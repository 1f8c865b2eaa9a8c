package com.lordavio.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.ZakatProjectEntity;

import java.util.List;

/**
 * Rows show each project's name, translated to the device language when a translation exists.
 */
public class ZakatProjectAdapter extends ArrayAdapter<String> {
	List<ZakatProjectEntity> items = null;
	Context context;
	int ResourceId = -1;
	LayoutInflater inflater;
	UtilityClass uc;
	String lang;

	public ZakatProjectAdapter(Context context, int textViewResourceId, List<ZakatProjectEntity> list) {
		super(context, textViewResourceId, new String[list.size()]);
		this.items = list;
		this.context = context;
		this.ResourceId = textViewResourceId;
		uc = new UtilityClass();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lang = context.getResources().getConfiguration().locale.getLanguage();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(ResourceId, parent, false);
		}
		convertView.setId(position);
		TextView denominationtext = (TextView) convertView.findViewById(R.id.denominationtext);
		denominationtext.setText(uc.getString(items.get(position).Translations, items.get(position).ProjectName, lang));
		return convertView;
	}
}
