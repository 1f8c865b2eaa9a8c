package com.lordavio.utility;

import android.content.Context;
import android.widget.ImageView;

import com.lordavio.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads images by URL into list rows and screens through the shared image loader, cached in
 * memory and on disc.
 */
public class ImageLoaderList {
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public ImageLoaderList(Context context) {
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loading)
				.cacheInMemory(true).cacheOnDisc(true).build();
		// Only the first init() of the shared loader takes effect.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	public void DisplayImage(String url, ImageView imageView) {
		imageLoader.displayImage(url, imageView, options);
	}
}
