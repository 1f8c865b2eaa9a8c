/*
 * Shows one merchant's header (name, category, item count and logo) from the launching intent's
 * extras, and fetches that merchant's items from the wallet web service on a background task.
 * onCreate reads the extras, the stored device UUID and the country code. It then starts
 * GetItemsService and fills the header through setData, which also configures the shared image
 * loader. When the service replies, onPostExecute rebuilds the shared gs.Items list and
 * prepareList binds it to the ListView. Tapping a row opens a detail dialog for gs.Items at that
 * position, so the list and the adapter must stay in step.
 */
package com.lordavio.merchants;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.model.ItemsEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MerchantItemDetailDialog;
import com.lordavio.utility.MerchantItemsListAdapter;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantItems extends Activity{

	GlobalState gs;
	UtilityClass uc;
	String MerchantID,CategoryID;
	Context context;
	ListView list;
	HashMap<String, List<String>> listDataChild;
	List<String> listDataHeader;
	String CurrencyCode,logo,count,merchantName,serviceType,UUID;
	File cacheDir;
	DisplayImageOptions options;
	ImageLoader imageLoader;
	LinearLayout btLayoutNext;
	SecurePreferences securePreferences;;

	/**
	 * The loader is the library's process-wide instance; setData initialises it with this screen's
	 * disk-cache configuration before any image is shown.
	 */
	public MerchantItems()
	{
		imageLoader= ImageLoader.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_items_activity);	
		gs=GlobalState.GetGlobalState();
		uc=new UtilityClass();
		context=this;
		securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		// Any uncaught exception on any thread is routed to MyExceptionHandler, which is given
		// SplashActivity as the screen to fall back to.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this,SplashActivity.class));
		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with the extras read below, as MerchantTabActivity.Search(String) does.
		Bundle extras=getIntent().getExtras();
		MerchantID=extras.getString("MerchantID");
		CategoryID=extras.getString("CategoryID");
		CurrencyCode=extras.getString("CurrencyCode");
		merchantName=extras.getString("MerchantName");
		serviceType=extras.getString("CategoryName");
		count=extras.getString("MerchantItemCount");
		logo=extras.getString("Logo");
		UUID = securePreferences.getString(Constant.UUID);
		// The task runs asynchronously, so setData below fills the header before the item list
		// arrives.
		new GetItemsService(UUID,MerchantID,CategoryID,securePreferences.getString(Constant.CCountryTwoLetterCode)).execute();
		setData();		
	}
public void Home(View v)
{
	Intent i=new Intent(context,MainActivity.class);
	// NEW_TASK with CLEAR_TOP brings back an existing MainActivity and drops the screens above it
	// instead of stacking a new copy.
	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	context.startActivity(i);
}
	void setData() {
		TextView mname=(TextView)findViewById(R.id.merchantName);
		TextView stype=(TextView)findViewById(R.id.serviceType);
		TextView icount=(TextView)findViewById(R.id.count);
		mname.setText(merchantName);
		stype.setText(serviceType);
		// A count of "12" shows as "12 " followed by the localized items string.
		icount.setText(count+" "+getResources().getString(R.string.items));
		// A missing URI shows the loading drawable; RGB_565 uses two bytes per pixel, EXACTLY
		// scales to the target view, and each image fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.loading)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		// Cached images go under the app's own cache directory with no size limit, each file named
		// by a hash of its URI.
		cacheDir=StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.discCache(new UnlimitedDiscCache(cacheDir))
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.build();
		imageLoader.init(config);
		final ImageView mlogo=(ImageView)findViewById(R.id.image);
		final ProgressBar spinner=(ProgressBar)findViewById(R.id.loading);
		
		// The URL is the global image base path plus the logo name from the extras; the spinner
		// shows while loading, and on failure or cancellation the fallback logo drawable replaces
		// the image.
		imageLoader.displayImage(gs.ImgPath + logo, mlogo, options,new ImageLoadingListener() {

			public void onLoadingCancelled(String arg0, View arg1) {
				spinner.setVisibility(View.GONE);
				mlogo.setImageResource(R.drawable.eureka_logo);
			}

			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				spinner.setVisibility(View.GONE);
			}

			public void onLoadingStarted(String arg0, View arg1) {
				spinner.setVisibility(View.VISIBLE);
			}

			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				spinner.setVisibility(View.GONE);
				mlogo.setImageResource(R.drawable.eureka_logo);
			}
		});
	}
	/**
	 * The adapter is given gs.Items itself, so the click handler's pos indexes the same list the
	 * rows were built from.
	 */
	private void prepareList() {
		list=(ListView)findViewById(R.id.list);
		list.setAdapter(new MerchantItemsListAdapter(context, R.layout.items_tab2, gs.Items,getApplicationContext(),UUID,CurrencyCode));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				if(GlobalState.LOG)Log.i("CLICKED",String.valueOf(pos));
				MerchantItemDetailDialog alert=new MerchantItemDetailDialog(MerchantItems.this, gs.Items.get(pos),CurrencyCode);
				alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
				alert.show();
			}});
	}


	/*GET ITEMS ASYNC SERVICE*/
	public class GetItemsService extends AsyncTask<String, Integer, String>{
		/**
		 * Request values are captured at construction because doInBackground reads them off the UI
		 * thread.
		 */
		String uuid;
		String merchantid;
		String categoryid;
		String cc;
		Dialog LDialog;
		public GetItemsService(String uuid2, String merchantid, String categoryid, String countryTwoLetterCode) {
			uuid=uuid2;
			this.merchantid=merchantid;
			this.categoryid=categoryid;
			this.cc=countryTwoLetterCode;
		}
		@Override
		protected void onPreExecute()
		{
			// The progress dialog stays up until onPostExecute hides it, whether the call
			// succeeded or not.
			LDialog=uc.showDialog(context);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected String doInBackground(String... params) {
			// The body is built by formatting a single-quoted JSON-like template; appid is
			// inserted without quotes, so gs.WAPPID's text becomes a bare value.
			String requestBody = String.format("{'username':'%s','password':'%s','deviceudid':'%s','appid':%s,'servicecode':'%s','merchantID':'%s','categoryID':'%s','countrycode':'%s'}",
					gs.USERNAME,gs.PASSWORD,uuid,gs.WAPPID,gs.WSERVICECODE,merchantid,categoryid,cc);
			// The returned string reaches onPostExecute on the UI thread.
			return uc.WalletWebService(requestBody, "GetItemsByMerchant", context);
		}

		@Override
		protected void onPostExecute(String result) {
			uc.hideDialog(LDialog);

			try{
				// A null or non-JSON result, or any missing field read with a get method, throws
				// and lands in the catch, which shows the generic error dialog.
				JSONObject jo=new JSONObject(result);
				// Any status other than "1" leaves gs.Items and the list untouched and shows no
				// message.
				if(jo.getString("Status").equals("1"))
				{
					// Cleared only after a successful status, so a failed call keeps the previous
					// items.
					gs.Items.clear();
					JSONArray jArray=jo.getJSONArray("MerchantItems");
					for(int i=0;i<jArray.length();i++)
					{
						JSONObject jobj=jArray.getJSONObject(i);

						ItemsEntity ie=new ItemsEntity();
						ie.ItemID=jobj.getString("ItemID");
						ie.ItemName=jobj.getString("ItemName");
						ie.ItemDescription=jobj.getString("ItemDescription");
						ie.ItemAmount=jobj.getString("ItemAmount");
						ie.ItemConvertedAmount=jobj.getString("ItemConvertedAmount");
						ie.ItemStatus=jobj.getString("ItemStatus");
						ie.ItemCode=jobj.getString("ItemCode");
						ie.CategoryName=jobj.getString("CategoryName");
						ie.CategoryCode=jobj.getString("CategoryCode");
						ie.CategoryID=jobj.getString("CategoryID");
						ie.Merchantid=merchantid;
						// Only the first image's URL is kept, and an empty array gives an empty
						// Image string; an absent "ItemImages" key throws and aborts the whole
						// parse.
						if(jobj.getJSONArray("ItemImages").length()>0)
						{
							JSONArray j=jobj.getJSONArray("ItemImages");
							JSONObject jo1=j.getJSONObject(0);
							ie.Image=jo1.getString("itemImageURL");
						}else 	ie.Image="";
						gs.Items.add(ie);
						if(GlobalState.LOG)Log.i("ItemsCount", String.valueOf(gs.Items.size()));
						// A new adapter is bound after each added item: with three items the list
						// is bound three times, the last time with all three. An empty
						// MerchantItems array never binds the list.
						prepareList();
					}
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
			}
		} 
	}
}
