/*
 * Shows categories as rows, each with a localized name and an image loaded from gs.ImgPath plus
 * the category's image path, with a progress spinner shown while it loads. The device language,
 * read once at construction, picks the French, Arabic or default name. The constructor configures
 * the shared ImageLoader before any row is drawn.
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
import com.lordavio.model.CategoriesEntity;

import java.io.File;
import java.util.List;

public class CategoriesListAdapter extends ArrayAdapter<String>
{
	/**
	 * Holds the real row data; its size sets the length of the placeholder array that ArrayAdapter
	 * counts rows from.
	 */
	List<CategoriesEntity> labels = null;
	int ResourceId = -1;
	Context context;
	LayoutInflater inflater;
	GlobalState gs;
	DisplayImageOptions options;
	File cacheDir;
	ImageLoader imageLoader = ImageLoader.getInstance();
	String lang;

	public CategoriesListAdapter(Context context, int textViewResourceId, List<CategoriesEntity> labels)
	{

		super(context, textViewResourceId, new String[labels.size()]);
		this.context = context;
		this.ResourceId = textViewResourceId;
		this.labels = labels;
		/*
		 * To display the expanded contents we need to call inflator with the context of the Activity in which the ListView is beind displayed.
		 */
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		gs = GlobalState.GetGlobalState();
		// The language is read once here, so later language changes need a new adapter.
		lang = context.getResources().getConfiguration().locale.getLanguage();
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.eureka_logo).resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).discCache(new UnlimitedDiscCache(cacheDir)).discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();

		imageLoader.init(config);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		if (convertView == null)
		{
			// Rows always use the category_tab layout; the resource id given to the constructor
			// only reaches ArrayAdapter.
			convertView = inflater.inflate(R.layout.category_tab, parent, false);
		}

		convertView.setId(position);
		TextView CaetgoryNameText = (TextView) convertView.findViewById(R.id.CategoryName);
		// Matching ignores case; any language other than fr or ar, including en, shows
		// CategoryName.
		if (lang.equalsIgnoreCase("fr"))
		{
			CaetgoryNameText.setText(labels.get(position).CategoryNameFr);
		}
		else if (lang.equalsIgnoreCase("ar"))
		{
			CaetgoryNameText.setText(labels.get(position).CategoryNameAr);
		}
		else
		{
			CaetgoryNameText.setText(labels.get(position).CategoryName);
		}

		final ImageView img = (ImageView) convertView.findViewById(com.lordavio.activity.R.id.image);
		final ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.loading);
		// The URL is plain concatenation, so gs.ImgPath must end where CategoryImage begins. For
		// example, a base ending in a slash plus "cat1.png" forms a valid path, while two parts
		// without a slash between them run together.
		imageLoader.displayImage(gs.ImgPath + labels.get(position).CategoryImage, img, options, new ImageLoadingListener()
		{

			// Every outcome after the start hides the spinner, so it does not stay visible once a
			// load ends, whether it was cancelled, completed or failed.
			@Override
			public void onLoadingCancelled(String image, View view)
			{
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String image, View view, Bitmap bitmap)
			{
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String image, View view, FailReason reason)
			{
				progress.setVisibility(View.GONE);
				// On failure the loading drawable is placed in the ImageView as a fallback
				// picture.
				img.setImageResource(R.drawable.loading);
			}

			@Override
			public void onLoadingStarted(String image, View view)
			{
				progress.setVisibility(View.VISIBLE);
			}
		});

		return convertView;
	}
}
