/*
 * Binds a list of merchants to rows. Each row shows the merchant's name and category in the device
 * language, its item count and its picture. The language code is read once in the constructor, so
 * a locale change affects only adapters created after it. Rows are recycled through convertView,
 * and every call rebinds every field and restarts the image load, so a recycled row does not keep
 * another merchant's text. The shared image loader is configured here with the same disk cache
 * settings as the item screens.
 */
package com.lordavio.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lordavio.activity.R;
import com.lordavio.model.MerchantEntity;

import java.io.File;
import java.util.List;

public class MerchantsListAdapter extends ArrayAdapter<String> {
	Context context;
	List<MerchantEntity> labels = null;
	int ResourceId = -1;
	LayoutInflater inflater;
	String lang;
	GlobalState gs;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	File cacheDir;

	public MerchantsListAdapter(Context context, int ResourceId,
			List<MerchantEntity> labels) {
		// The array of nulls only sets the base adapter's row count to the size of labels; row
		// content is read from labels.
		super(context, ResourceId, new String[labels.size()]);
		this.context = context;
		this.ResourceId = ResourceId;
		this.labels = labels;
		gs = GlobalState.GetGlobalState();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This is the two-letter language code of the current locale, for example "ar" or "fr",
		// and it selects which name fields getView shows.
		lang = context.getResources().getConfiguration().locale.getLanguage();
		
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.eureka_logo)
				.resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"UniversalImageLoader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();
		imageLoader.init(config);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// A new row is inflated only when there is no recycled view to reuse.
		if (convertView == null) {
			v = inflater.inflate(R.layout.merchants_activity_customlist, parent, false);
		}
		else
		{
			v = convertView;
		}
		
		// The row's id is overwritten with its position on every bind, including for recycled
		// rows.
		v.setId(position);
		TextView st = (TextView) v.findViewById(R.id.serviceType);
		TextView mn = (TextView) v.findViewById(R.id.merchantName);
		
		// Arabic and French use their own name and category fields. Any other language falls back
		// to the default fields.
		if (lang.equalsIgnoreCase("ar")) {
			mn.setText(labels.get(position).MerchantNameAr);
			st.setText(labels.get(position).CategoryNameAr);
		} else if (lang.equalsIgnoreCase("fr")) {
			mn.setText(labels.get(position).MerchantNameFr);
			st.setText(labels.get(position).CategoryNameFr); 
		} else {
			mn.setText(labels.get(position).MerchantName);
			st.setText(labels.get(position).CategoryName);
		}
		TextView itemcount = (TextView) v.findViewById(R.id.count);
		// The count is joined to the localized items word, for example 7 giving "7 items" in
		// English.
		itemcount.setText(labels.get(position).MerchantItemCount + " " + context.getResources().getString(R.string.items));
		
				
		final ImageView icon = (ImageView) v.findViewById(com.lordavio.activity.R.id.image);
		final ProgressBar spinner = (ProgressBar) v.findViewById(R.id.loading);
		// An empty merchant image name shows the logo through the display options. A failed load
		// shows the loading drawable instead.
		imageLoader.displayImage(gs.ImgPath + labels.get(position).MerchantImage, icon,
				options, new ImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						spinner.setVisibility(View.GONE);
						icon.setImageResource(R.drawable.loading);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}
				});
		
		return v;
	}

}
