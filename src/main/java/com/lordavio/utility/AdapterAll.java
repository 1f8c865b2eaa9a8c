/*
 * Shows one row per "name,countryCode" string. The name goes in one TextView and the country's
 * display name for that code goes in the other, passed through UtilityClass for Arabic when the
 * language is "ar".
 */
package com.lordavio.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordavio.activity.R;

import java.io.File;
import java.util.Locale;

public class AdapterAll extends BaseAdapter
{
	File cacheDir;
	String[] data;
	String language;
	Context context;

	/**
	 * lang is compared ignoring case, so "AR" also selects the Arabic name; a null lang throws in
	 * getView.
	 */
	public AdapterAll(Context context, String[] data,String lang)
	{
		super();
		this.context = context;
		this.data = data;
		this.context = context;
		this.language=lang;
		uc = new UtilityClass();
	}

	UtilityClass uc;

	@Override
	public int getCount()
	{
		return data.length;
	}

	/**
	 * Returns the position boxed as an Integer, not the data string at that position.
	 */
	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi = mInflater.inflate(R.layout.select_custom, null);
		// each entry is "name,countryCode"
		String countrcode = data[position].split(",")[1];
		// getDisplayCountry() with no argument names the country in the device's default language,
		// not English. For example, "Egypt,EG" puts "Egypt" in selectedData and the display name
		// of region EG in selectedDataname. An entry with no comma throws
		// ArrayIndexOutOfBoundsException at the split above.
		Locale loc = new Locale("en", countrcode);
		String displayName = loc.getDisplayCountry();
		if(language.equalsIgnoreCase("ar"))
		{
		displayName = uc.getCountryNameInArabic(displayName);
		}
		String countryName = data[position].split(",")[0];

		TextView selData = (TextView) vi.findViewById(R.id.selectedData);
		TextView selDatacode = (TextView) vi.findViewById(R.id.selectedDataname);
		selData.setText(countryName);
		selDatacode.setText(displayName);

		return vi;
	}
}
