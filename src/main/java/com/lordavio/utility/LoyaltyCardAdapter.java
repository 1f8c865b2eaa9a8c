package com.lordavio.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.LoyaltiCardEntity;

import java.util.List;

/**
 * Rows show each loyalty card's company, in Arabic when the device language is "ar", and the
 * card image.
 */
public class LoyaltyCardAdapter extends ArrayAdapter<String> {
	List<LoyaltiCardEntity> items = null;
	Context context;
	int ResourceId = -1;
	LayoutInflater inflater;
	GlobalState gs;
	ImageLoaderList mImageLoader;
	String lang;

	public LoyaltyCardAdapter(Context context, int textViewResourceId, List<LoyaltiCardEntity> list) {
		super(context, textViewResourceId, new String[list.size()]);
		this.items = list;
		this.context = context;
		this.ResourceId = textViewResourceId;
		gs = GlobalState.GetGlobalState();
		mImageLoader = new ImageLoaderList(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lang = context.getResources().getConfiguration().locale.getLanguage();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(ResourceId, parent, false);
		}
		convertView.setId(position);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		if (lang.equals("ar")) {
			name.setText(items.get(position).CompanyNameAR);
		} else {
			name.setText(items.get(position).CompanyName);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		mImageLoader.DisplayImage(gs.ImgPath + items.get(position).Image, image);
		return convertView;
	}
}
