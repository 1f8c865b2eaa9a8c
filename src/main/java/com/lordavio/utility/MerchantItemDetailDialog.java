/*
 * Shows one merchant item full-screen in a dialog: its name, its amount followed by the given
 * currency code, its description and a picture loaded over the network. The constructor keeps the
 * item and currency code and configures the shared image loader. onCreate runs when the dialog is
 * first shown; it binds the layout to those values and starts the image load. A spinner in the
 * layout is visible while the picture loads and is hidden whether the load completes, fails or is
 * cancelled. The close button dismisses the dialog.
 */
package com.lordavio.utility;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.lordavio.model.ItemsEntity;

import java.io.File;

public class MerchantItemDetailDialog extends Dialog implements
		android.view.View.OnClickListener {
	
	Activity c;
	Dialog dialog;
	Button close;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	File cacheDir;
	GlobalState gs;
	ItemsEntity item;
	String CurrencyCode;
	LinearLayout share;

	public MerchantItemDetailDialog(Activity a,ItemsEntity p,String currcode) {
		super(a);
		this.c = a;
		item = p;
		gs = GlobalState.GetGlobalState();
		CurrencyCode = currcode;
				
		// With these display options, an empty image URI shows the app logo and the view is
		// cleared before each load. Results are cached on disk and scaled exactly to the view.
		// RGB_565 uses two bytes per pixel where ARGB_8888 uses four, and each picture fades in
		// over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.eureka_logo)
				.resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// The disk cache is an UniversalImageLoader/Cache folder under the app's own cache
		// directory.
		cacheDir = StorageUtils.getOwnCacheDirectory(c,
				"UniversalImageLoader/Cache");
		// The cache has no size limit and names its files by the hash code of each URI. init
		// applies this configuration to the process-wide singleton returned by getInstance.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				c).discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();
		imageLoader.init(config);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, because Android rejects
		// window features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.product_detail_popup);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		close = (Button) findViewById(R.id.close);		
		share = (LinearLayout) findViewById(R.id.share);
		close.setOnClickListener(this);
		share.setOnClickListener(this);
		TextView name = (TextView) findViewById(R.id.name);
		name.setText(item.ItemName);
		TextView amount = (TextView) findViewById(R.id.amount);
		// The amount is shown exactly as stored, with no number formatting. For example,
		// ItemAmount "25" and code "USD" give "25 USD".
		amount.setText(item.ItemAmount + " " + CurrencyCode);
		TextView desc = (TextView) findViewById(R.id.description);
		desc.setText(item.ItemDescription);
		
		ImageView icon = (ImageView) findViewById(com.lordavio.activity.R.id.image);
		final ProgressBar spinner = (ProgressBar) findViewById(R.id.loading);
		// The URL is the global image base path joined directly to the item's image name, so the
		// base must already end with any separator it needs.
		imageLoader.displayImage(gs.ImgPath  + item.Image,
				icon, options, new ImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						spinner.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						spinner.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						spinner.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						spinner.setVisibility(View.VISIBLE);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the close button's id dismisses the dialog; a click from any other view takes no
		// action here.
		if (v.getId() == R.id.close) {
			dismiss();
		}
	}
}
