/*
 * Builds list rows for payment channels, each with the channel name, its amount and currency, and
 * a round logo. The constructor pulls the global state, opens the encrypted preferences with the
 * name and keys that state holds, and configures the shared Universal Image Loader with a
 * hash-named disk cache. getView fills each row by position from the stored list and loads the
 * logo through Glide. The base adapter sees only a same-sized array of nulls, which fixes the row
 * count.
 */
package com.lordavio.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lordavio.activity.R;
import com.lordavio.model.PaymentChannelLinkService;
import com.lordavio.wallet.Constant;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class PayOrderLinkAdapter extends ArrayAdapter<String>{
    ArrayList<PaymentChannelLinkService> items = null;
    Context context=null;
    int ResourceId=-1;
    String totalAmount;
    GlobalState gs;
    ImageLoader imageLoader = ImageLoader.getInstance();
    UtilityClass uc;
    LayoutInflater inflater;
    DisplayImageOptions options;
    File cacheDir;
    SecurePreferences sharedPreferences;
    public PayOrderLinkAdapter(Context context,int textViewResourceId, ArrayList<PaymentChannelLinkService> results,String totalAmount)
    {
        super(context,textViewResourceId,new String[results.size()]);
        this.items=results;
        this.context=context;
        this.totalAmount=totalAmount;
        ResourceId=textViewResourceId;
        gs=gs.GetGlobalState();
        uc=new UtilityClass();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        // Uses the same display options as the order detail dialog: the loading drawable for empty
        // URIs, disk caching, exact scaling, RGB_565 bitmaps and a 300 ms fade-in.
        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.loading).resetViewBeforeLoading()
        .cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new FadeInBitmapDisplayer(300)).build();
        cacheDir=StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
        ImageLoaderConfiguration config= new ImageLoaderConfiguration.Builder(context)
        .discCache(new UnlimitedDiscCache(cacheDir))
        .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
        .build();
        imageLoader.init(config);
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is reused as it is, and the name, balance and image below are all
        // overwritten. So no value from a previous position stays visible.
        if (convertView == null) {  // if it's not recycled, initialize some attributes
            convertView = inflater.inflate(ResourceId,parent,false);
        }
        convertView.setId(position);

        TextView textview = (TextView) convertView.findViewById(R.id.countryName);
        textview.setText(items.get(position).PaymentChannelName);

        TextView balance = (TextView) convertView.findViewById(R.id.balance);
        String active=sharedPreferences.getString(Constant.Active);
        active.equalsIgnoreCase("true");
        // KWD is displayed as "KD". The change is written into the shared entity itself, so the
        // list's item keeps "KD" after the row is drawn, and a later redraw finds nothing to
        // convert.
        if(items.get(position).CurrencyCode.equalsIgnoreCase("KWD"))
        {
        	items.get(position).CurrencyCode="KD";
        }
        // Each channel's own totalAmount is shown, so "7.500" with "KWD" reads "7.500 KD".
        balance.setText(items.get(position).totalAmount+" "+items.get(position).CurrencyCode);
        CircleImageView image = (CircleImageView) convertView.findViewById(R.id.image);
        // Glide loads the channel's Image into the circular view asynchronously. fitCenter scales
        // it to fit inside the bounds while keeping the aspect ratio.
        Glide.with(context).load(items.get(position).Image).fitCenter().into(image);
        
        
        return convertView;



    }

}
