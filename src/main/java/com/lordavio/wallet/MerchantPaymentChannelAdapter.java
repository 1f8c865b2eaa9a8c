/*
 * Shows payment channels in a list, with each row holding the channel name, an optional balance
 * line and a remote image. ArrayAdapter is given only an array of nulls with the same length as
 * the channel list, which fixes the row count, while getView reads the real data from the
 * PaymentChannelService list. The constructor sets up the display options and initialises the
 * shared ImageLoader with an unlimited disk cache, and getView uses that loader for gs.ImgPath
 * plus each channel's image name.
 */
package com.lordavio.wallet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.lordavio.model.PaymentChannelService;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.UtilityClass;

import java.io.File;
import java.util.List;

public class MerchantPaymentChannelAdapter extends ArrayAdapter<String> {
    UtilityClass uc;
    Context context;
    ImageLoader imageLoader = ImageLoader.getInstance();
    LayoutInflater inflater;
    DisplayImageOptions options;
    GlobalState gs;
    SecurePreferences sharedPreferences;
    File cacheDir;
    List<PaymentChannelService> items = null;
    int ResourceId = -1;


    public MerchantPaymentChannelAdapter(Context context, int resourceId, List<PaymentChannelService> items) {
        // The count is fixed at the size of items when the adapter is built, because ArrayAdapter
        // only sees this null-filled array.
        super(context, resourceId, new String[items.size()]);
        this.items = items;
        this.context = context;
        this.ResourceId = resourceId;
        gs = GlobalState.GetGlobalState();
        uc = new UtilityClass();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        // An empty URI shows the loading drawable, RGB_565 uses two bytes per pixel instead of
        // four for ARGB_8888, and each image fades in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.loading)
                .resetViewBeforeLoading().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // Images are cached on disk under the app's own UniversalImageLoader/Cache directory, with
        // file names generated from hash codes.
        cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
        // ImageLoader.getInstance() returns a single shared loader, so this configuration applies
        // to every part of the app that uses it.
        imageLoader.init(config);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(ResourceId, parent, false);
        }
        convertView.setId(position);


        ((TextView) convertView.findViewById(R.id.countryName)).setText(items.get(position).PaymentChannelName);

        TextView balance = ((TextView) convertView.findViewById(R.id.balance));
        sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true");
        // Recycled rows may have had the balance hidden
        balance.setVisibility(View.VISIBLE);
        // Codes ending in "-W" are wallet channels. A user whose Active flag is "true" sees the
        // balance in #5292A4, a user who is not sees the notLogged text, and other rows hide the
        // balance, e.g. "ABC-W" with Active "true" shows its Balance.
        if (items.get(position).PaymentChannelCode.endsWith("-W") && sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
            balance.setText(items.get(position).Balance);
            balance.setTextColor(Color.parseColor("#5292A4"));
        } else if (items.get(position).PaymentChannelCode.endsWith("-W") && !sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
            balance.setText(context.getResources().getString(R.string.notLogged));
        } else {
            balance.setVisibility(View.GONE);
        }

        ImageView image = (ImageView) convertView.findViewById(com.lordavio.activity.R.id.image);
        // All four listener callbacks are empty, so the result of a load is seen only through the
        // display options.
        imageLoader.displayImage(gs.ImgPath + items.get(position).Image, image, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        return convertView;
    }


}
