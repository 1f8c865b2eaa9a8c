/*
 * Shows one order item in a full-screen, untitled dialog with its name, amount with currency,
 * quantity, description and an image. The constructor stores the item and currency code, fetches
 * the global state and configures the shared Universal Image Loader with a disk cache under the
 * app's own cache directory. onCreate then binds the layout and starts the image load, and the
 * load's listener toggles a progress spinner. Both buttons are routed to onClick, which closes the
 * dialog.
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
import com.lordavio.model.OrdersItemEntity;

import java.io.File;

public class OrderDetailDialog extends Dialog implements android.view.View.OnClickListener {
    Activity activity;
    Button close;
    LinearLayout share;
    Dialog dialog;
    OrdersItemEntity item;
    GlobalState gs;
    String CurrencyCode;
    DisplayImageOptions options;
    ImageLoader imageLoader = ImageLoader.getInstance();
    File cacheDir;
    public OrderDetailDialog(Activity a, OrdersItemEntity i, String CurrencyCode) {
        super(a);
        this.activity = a;
        item=i;
        gs=gs.GetGlobalState();
        this.CurrencyCode=CurrencyCode;
        // Empty image URIs show the loading drawable, and the view is cleared before each load so
        // a previous bitmap is not shown meanwhile. Images are cached on disk, scaled exactly to
        // the view, decoded as RGB_565 to use half the memory per pixel of ARGB_8888, and faded in
        // over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.loading).resetViewBeforeLoading()
                .cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        // Cached files go in a UniversalImageLoader/Cache folder under the app's own cache
        // directory. Each file is named by the hash code of its URI.
        cacheDir=StorageUtils.getOwnCacheDirectory(a, "UniversalImageLoader/Cache");
        ImageLoaderConfiguration config= new ImageLoaderConfiguration.Builder(a)
        .discCache(new UnlimitedDiscCache(cacheDir))
        .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
        .build();
        imageLoader.init(config); 
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature((int) Window.FEATURE_NO_TITLE);
        setContentView(R.layout.product_detail_popup);
        // Stretches the dialog window to fill the screen instead of wrapping its content.
        getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        close = (Button) findViewById(R.id.close);
        share= (LinearLayout) findViewById(R.id.share);
        close.setOnClickListener(this);
        share.setOnClickListener(this);
        TextView iName = (TextView) findViewById(R.id.name);
        iName.setText(item.ItemName);

        TextView amount = (TextView) findViewById(R.id.amount);
        // The amount and code are joined by a space, so 12.5 and "KWD" read "12.5 KWD". The
        // quantity line below reads "Qty:3" for a quantity of 3.
        amount.setText(item.ItemAmount+" "+CurrencyCode);
        
        TextView quantity = (TextView) findViewById(R.id.quantity);
        quantity.setText("Qty:"+item.ItemQuantity);
        
        TextView description = (TextView) findViewById(R.id.description);
        description.setText(item.ItemDescription);
        
        
        ImageView image = (ImageView) findViewById(R.id.image);
        final ProgressBar spinner = (ProgressBar) findViewById(R.id.loading);
        // The image URL is the global image base path with the item's image name appended. The
        // spinner is visible from the start of the load and hidden on completion, failure or
        // cancellation.
        imageLoader.displayImage(gs.ImgPath+item.ItemImages,image, options,new ImageLoadingListener() {

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                spinner.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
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
        // Whichever view was clicked, the dismiss() after the switch runs, so both the close and
        // share views close the dialog.
        switch (v.getId()) {
            case R.id.cancel:{
                dismiss();
                break;
            }
            default:
                break;
        }
        dismiss();
    }
}
