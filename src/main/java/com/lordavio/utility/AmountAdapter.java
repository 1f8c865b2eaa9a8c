/*
 * Lists prepaid denominations as rows that read "amount currency". ArrayAdapter is given an empty
 * String array of the list's size, so the row count matches while getView reads the
 * PrepaidDenomincations list. The constructor also builds image display options and initialises
 * the shared ImageLoader with an unlimited disc cache in the app's own cache directory.
 */
package com.lordavio.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lordavio.activity.R;
import com.lordavio.model.PrepaidDenomincations;

import java.io.File;
import java.util.List;

public class AmountAdapter extends ArrayAdapter<String>
{
	/**
	 * Holds the real row data; it must stay the same length as the placeholder array passed to
	 * super, because ArrayAdapter counts rows from that array.
	 */
	List<PrepaidDenomincations> items = null;
	int ResourceId = -1;
	Context context;
	LayoutInflater inflater;
	DisplayImageOptions options;
	File cacheDir;
	GlobalState gs;
	String curencyCode;
	/**
	 * ImageLoader.getInstance() returns the library-wide singleton, so the configuration given to
	 * init below is shared with every other user of the loader.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	public AmountAdapter(Context context, int textViewResourceId, List<PrepaidDenomincations> objects, String currenrycode)
	{
		super(context, textViewResourceId, new String[objects.size()]);
		this.items = objects;
		this.context = context;
		this.ResourceId = textViewResourceId;
		this.gs = GlobalState.GetGlobalState();
		this.curencyCode = currenrycode;
		/*
		 * To display the expanded contents we need to call inflator with the context of the Activity in which the ListView is beind displayed.
		 */
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Empty image URIs show the loading drawable, the target view is cleared before each load,
		// and RGB_565 stores 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.loading).resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).discCache(new UnlimitedDiscCache(cacheDir)).discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();

		imageLoader.init(config);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		// Reuses a recycled row when the list passes one and inflates a new row only when it does
		// not.
		if (convertView == null)
		{
			convertView = inflater.inflate(ResourceId, parent, false);
		}

		convertView.setId(position);
		final PrepaidDenomincations item = items.get(position);

		TextView textViewBanName = (TextView) convertView.findViewById(R.id.selAmnt);
		// Joins the amount and code with a single space and no number formatting; for example,
		// amount 50 with code "EGP" shows "50 EGP".
		textViewBanName.setText(item.DenominationAmount + " " + this.curencyCode);
		Log.d("heelllloooo1111", "" + item.DenominationAmount);

		return convertView;
	}

}
