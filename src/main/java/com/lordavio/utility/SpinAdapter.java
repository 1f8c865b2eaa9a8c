/*
 * Adapter that shows each AliasListDetails entry as one text row, translated for the device
 * language by UtilityClass.getString from the entry's translations and getLiastText.
 */
package com.lordavio.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.AliasListDetails;

import java.io.File;
import java.util.ArrayList;

public class SpinAdapter extends BaseAdapter {
	Context context;
	ArrayList<AliasListDetails> aliasListDetails = null;
	File cacheDir ;
	UtilityClass uc;
	String lang;
	public SpinAdapter(Context aseActivity,
			ArrayList<AliasListDetails> aliasListDetails) {
		context = aseActivity;
		this.aliasListDetails = aliasListDetails;
		context = aseActivity;
		uc=new UtilityClass();
		// The language is read once here, so a locale change after construction is not reflected
		// in the rows.
		lang= context.getResources().getConfiguration().locale.getLanguage();

	}

	@Override
	public int getCount() {
		return aliasListDetails.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the AliasListDetails object, so callers of
		// getItem receive an Integer index.
		return position;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		// Inflates a new row on every call and ignores convertView, so views are never reused.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.spinadapter, null);
		TextView selectedDataname = (TextView) rowView
				.findViewById(R.id.selectedDataname);


		selectedDataname.setText(uc.getString(aliasListDetails.get(position).getTranslations(), aliasListDetails.get(position).getLiastText(), lang));


		return rowView;
	}

}
