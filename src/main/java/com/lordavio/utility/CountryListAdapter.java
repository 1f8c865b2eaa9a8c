/*
 * Feeds a country picker whose rows show the country name in the device language (English, Arabic
 * or French, with English as the fallback), a tick on the country whose two-letter code is stored
 * in SecurePreferences, and a flag image fetched by Universal Image Loader. The constructor reads
 * the language and the stored code once, builds shared display options and initialises the
 * ImageLoader singleton with a disc cache. getView uses that setup for every row. Nothing is
 * refreshed after construction.
 */
package com.lordavio.utility;

import android.content.Context;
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
import com.lordavio.model.CountriesEntity;
import com.lordavio.wallet.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CountryListAdapter extends ArrayAdapter<String> {

    List<CountriesEntity> items = null;
    Context context;
    String lang, CountryCode;
    int ResourceId = -1;
    GlobalState gs;
    LayoutInflater inflater;
    SecurePreferences securePreferences;

    public CountryListAdapter(Context context, int textViewResourceId, List<CountriesEntity> list) {

        // A null-filled array of the list's length is passed only so the adapter's count matches
        // items; all row content comes from items.
        super(context, textViewResourceId, new String[list.size()]);
        this.items = list;
        this.context = context;
        this.ResourceId = textViewResourceId;
        gs = GlobalState.GetGlobalState();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        lang = context.getResources().getConfiguration().locale.getLanguage();

        // The stored code is read once, so a selection saved while this adapter lives does not
        // move the tick until a new adapter is made.
        securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        CountryCode = securePreferences.getString(Constant.CCountryTwoLetterCode);

        // Empty image URIs show the app logo. resetViewBeforeLoading blanks a recycled ImageView
        // so it does not keep showing the previous row's flag while the new one loads. RGB_565
        // stores 2 bytes per pixel instead of 4, and images fade in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.eureka_logo).resetViewBeforeLoading()
                .cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");

        // The disc cache has no size limit, and cached files are named from the image URL's hash
        // code.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).discCache(new UnlimitedDiscCache(cacheDir)).
                discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .build();

        imageLoader.init(configuration);
    }

    ArrayList<ItemsHolder> hold = new ArrayList<ItemsHolder>();
    DisplayImageOptions options;
    File cacheDir;
    /**
     * Declared below the constructor, but as a field initializer it runs before the constructor
     * body, so the init call above already sees a non-null loader.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(ResourceId, parent, false);
        }
        rowView.setId(position);

        TextView countryName = (TextView) rowView.findViewById(R.id.countryName);
        // Example: a device language of "de" matches none of the three codes and falls to the
        // final else, showing the English CountryName.
        if (lang.equalsIgnoreCase("en"))
            countryName.setText(items.get(position).CountryName);
        else if (lang.equalsIgnoreCase("ar"))
            countryName.setText(items.get(position).CountryNameAr);
        else if (lang.equalsIgnoreCase("fr"))
            countryName.setText(items.get(position).CountryNameFr);
        else
            countryName.setText(items.get(position).CountryName);

        ImageView select = (ImageView) rowView.findViewById(R.id.selection);

        // Setting resource 0 clears the tick explicitly, because a recycled row view may still
        // carry the tick from the position it showed before.
        if (items.get(position).CountryTwoLetterCode.equals(CountryCode))
            select.setImageResource(R.drawable.success_symbol);
        else
            select.setImageResource(0);

        final ImageView image = (ImageView) rowView.findViewById(R.id.image);

        // The URL is gs.ImgPath concatenated with the item's Image value. Every listener callback
        // is empty, so loading events and failures cause no extra action here.
        imageLoader.displayImage(gs.ImgPath + items.get(position).Image, image,
                options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {

                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {

                    }
                });
        return rowView;
    }

    /**
     * Pairs an ImageView with a name through plain getters and setters.
     */
    class ItemsHolder {

        public ItemsHolder(ImageView im, String na) {
            image = im;
            name = na;
        }

        ImageView image;
        String name;

        public ImageView getImage() {
            return image;
        }

        public void setImage(ImageView image) {
            this.image = image;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

    }
}
