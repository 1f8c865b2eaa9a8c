/*
 * Lists loyalty card types, each with its name and an image fetched from the entry's Image URL by
 * the shared ImageLoader. Tapping a row's add icon opens AddLoyalityCardsActivity with the row
 * position as an extra. The constructor sets up the image options and the disc cache before any
 * row is drawn.
 */
package com.lordavio.utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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
import com.lordavio.loyality.AddLoyalityCardsActivity;
import com.lordavio.model.CardTypeEntity;

import java.io.File;
import java.util.List;

public class CardTypeAdapter extends ArrayAdapter<String>
{
	List<CardTypeEntity> items = null;
	int ResourceId = -1;
	LayoutInflater inflater;
	Context context;
	DisplayImageOptions options;
	File cacheDir;
	/**
	 * This is the library-wide singleton, so the init call in the constructor configures it for
	 * every other adapter that uses it.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	public CardTypeAdapter(Context context, int textViewResourceId, List<CardTypeEntity> objects)
	{
		super(context, textViewResourceId, new String[objects.size()]);
		this.items = objects;
		this.context = context;
		this.ResourceId = textViewResourceId;

		/*
		 * To display the expanded contents we need to call inflator with the context of the Activity in which the ListView is beind displayed.
		 */
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// An empty URI shows eureka_logo. resetViewBeforeLoading clears a recycled ImageView so
		// the previous card's picture does not show during the load, and new images fade in over
		// 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.eureka_logo).resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).discCache(new UnlimitedDiscCache(cacheDir)).discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();

		imageLoader.init(config);

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		if (convertView == null)
		{
			convertView = inflater.inflate(ResourceId, parent, false);
		}

		// The view id is reset to the current index on every bind, because a recycled row may have
		// shown a different position before.
		convertView.setId(position);

		TextView textViewCardName = (TextView) convertView.findViewById(R.id.name);
		textViewCardName.setText(items.get(position).CardTypeName);

		// The image and add ids come from the app's R.
		ImageView img = (ImageView) convertView.findViewById(com.lordavio.activity.R.id.image);
		// Image is used as the full URL unchanged, with no gs.ImgPath prefix. All four listener
		// callbacks are empty, so only the display options decide what shows on an empty URI.
		imageLoader.displayImage(items.get(position).Image, img, options, new ImageLoadingListener()
		{
			@Override
			public void onLoadingCancelled(String image, View view)
			{
			}

			@Override
			public void onLoadingComplete(String image, View view, Bitmap bitmap)
			{
			}

			@Override
			public void onLoadingFailed(String image, View view, FailReason reason)
			{
			}

			@Override
			public void onLoadingStarted(String image, View view)
			{
			}
		});

		ImageView add = (ImageView) convertView.findViewById(com.lordavio.activity.R.id.add);

		// A new listener is attached on each bind, so a recycled row's add button always sends the
		// position the row now shows, not the one it was first built for.
		add.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i = new Intent(context, AddLoyalityCardsActivity.class);
				// The extra is the int index into items under the key "position", not a card
				// identifier.
				i.putExtra("position", position);
				context.startActivity(i);
			}
		});

		return convertView;
	}

}
