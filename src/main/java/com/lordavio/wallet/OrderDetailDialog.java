/*
 * Full-screen dialog showing one order item: its name, its amount with the given currency code,
 * its quantity, its description and an image fetched through Universal Image Loader. The
 * constructor prepares display options and configures the shared loader with an unlimited disk
 * cache. onCreate fills the views and starts the image load, keeping a spinner visible until the
 * load ends. Tapping close or share dismisses the dialog.
 */
package com.lordavio.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lordavio.model.OrdersItemEntity;
import com.lordavio.utility.GlobalState;

import java.io.File;

public class OrderDetailDialog extends Dialog implements android.view.View.OnClickListener {

	Activity activity;
	Dialog dialog;
	Button close;
	LinearLayout share;

	OrdersItemEntity item;
	GlobalState gs;
	String CurrencyCode;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	File cacheDir;

	public OrderDetailDialog(Activity activity, OrdersItemEntity item, String CurrencyCode) {
		super(activity);
		this.activity = activity;
		this.item = item;
		gs = GlobalState.GetGlobalState();
		this.CurrencyCode = CurrencyCode;
		// The loading drawable stands in for an empty URI, and the view is cleared before each
		// load. Results are cached on disk, scaled exactly to the view, decoded as RGB_565 at two
		// bytes per pixel, and faded in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.loading).resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// Disk cache directory named UniversalImageLoader/Cache under the app's own cache
		// location. Files are named by hash code, and the cache has no size limit.
		cacheDir = StorageUtils.getOwnCacheDirectory(activity, "UniversalImageLoader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
		// init is applied to the singleton from getInstance, so this configuration is shared by
		// every user of that loader.
		imageLoader.init(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_detail_popup);

		// Stretches the dialog window to the full screen width and height after the content is
		// set.
		this.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		close = (Button) findViewById(R.id.close);
		share = (LinearLayout) findViewById(R.id.share);

		close.setOnClickListener(this);
		share.setOnClickListener(this);

		((TextView) findViewById(R.id.name)).setText(item.ItemName);
		((TextView) findViewById(R.id.amount)).setText(item.ItemAmount + " " + CurrencyCode);
		
		((TextView) findViewById(R.id.quantity)).setText(activity.getResources().getString(R.string.qty) + " " + item.ItemQuantity);
		((TextView) findViewById(R.id.description)).setText(item.ItemDescription);

		ImageView image = (ImageView) findViewById(R.id.image);

		// The spinner is shown when loading starts and hidden on failure, completion or
		// cancellation, so every outcome removes it. The image URL is gs.ImgPath followed by the
		// item's ItemImages value.
		final ProgressBar spinner = (ProgressBar) findViewById(R.id.loading); // loading
		                                                                      // symbol

		imageLoader.displayImage(gs.ImgPath + item.ItemImages, image, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				spinner.setVisibility(View.GONE);

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				spinner.setVisibility(View.GONE);

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				spinner.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Every click reaching this listener, from close or share, ends in dismiss().
		if (v.getId() == R.id.cancel) {
			dismiss();
		}
		dismiss();
	}
}
