/*
 * Lists a merchant's items and lets a customer with a stored customer id request an in-stock item
 * from the server. Each row shows the item's name, description, formatted price, stock state and
 * picture. getView fills a row from the ItemsEntity list and stores the row's position as its
 * request button's id. onClick reads that position back. With no stored customer id it opens the
 * login screen; otherwise it asks for confirmation. On "Yes", the inner ItemRequestService task
 * sends the request in the background and reports the server's answer in a dialog.
 */
package com.lordavio.utility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.lordavio.model.ItemsEntity;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

public class MerchantItemsListAdapter extends ArrayAdapter<String> implements View.OnClickListener {
	Context context;
	List<ItemsEntity> labels = null;
	int ResourceId = -1;
	LayoutInflater inflater;
	UtilityClass uc;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	File cacheDir;
	GlobalState gs;
	String UUID;
	Context appContext;
	String CurrencyCode;

	public MerchantItemsListAdapter(Context context, int ResourceId,
			List<ItemsEntity> labels,Context ac,String uuid,String curren_code) {
		// The base adapter receives an array of nulls the same length as labels, so its row count
		// matches the list. The strings themselves are never read; all row data comes from labels.
		super(context, ResourceId, new String[labels.size()]);
		this.context = context;
		this.ResourceId = ResourceId;
		this.labels = labels;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		appContext = ac;
		UUID = uuid;
		CurrencyCode = curren_code;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.eureka_logo)
				.resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"UniversalImageLoader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();
		imageLoader.init(config);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				// Each call inflates a new row rather than reusing convertView, so every row gets
				// its own views, button id and listener.
				final View v = inflater.inflate(R.layout.items_tab2, parent, false);
				final ItemsEntity item = labels.get(position);
				TextView title = (TextView) v.findViewById(R.id.ititle);
				title.setText(item.ItemName);
				TextView desc = (TextView) v.findViewById(R.id.idescription);
				desc.setText(item.ItemDescription);
				
				TextView amount = (TextView) v.findViewById(R.id.amount);
				try{
					// The parsed amount is reformatted to at most three decimals and written back
					// into the item. For example, "12.34567" becomes "12.346" and "5.000" becomes
					// "5". A non-numeric amount throws, the exception is printed, and the amount
					// is shown unchanged.
					Double a = Double.parseDouble(item.ItemAmount);
					item.ItemAmount = new DecimalFormat("#.###").format(a);
				}catch(Exception e){e.printStackTrace();}
				
				amount.setText(item.ItemAmount + " " + CurrencyCode);
				
				TextView available = (TextView) v.findViewById(R.id.available);
				Button imageview = (Button) v.findViewById(R.id.requestBtn);
				// The button's id is replaced by the row position so that onClick can find the
				// item. After this, the button can no longer be found by R.id.requestBtn.
				imageview.setId(position);
				// Only the exact statuses "Available" and "In Stock" show the green in-stock text
				// and a visible, clickable request button. Any other value shows the out-of-stock
				// text in red and hides the button.
				if(item.ItemStatus.equals("Available") || item.ItemStatus.equals("In Stock")){
					available.setText(context.getResources().getString(R.string.in_stock));
					available.setTextColor(Color.parseColor("#008000"));				
					imageview.setOnClickListener(this);
					imageview.setVisibility(View.VISIBLE);
				}else{
					available.setText(context.getResources().getString(R.string.outof_stock));	
					available.setTextColor(Color.parseColor("#FF0000"));
					imageview.setVisibility(View.GONE);
				}				
				final ImageView icon = (ImageView) v.findViewById(com.lordavio.activity.R.id.image);
				final ProgressBar spinner = (ProgressBar) v.findViewById(R.id.loading);
				imageLoader.displayImage(gs.ImgPath + item.Image, icon,
						options, new ImageLoadingListener() {
							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								spinner.setVisibility(View.GONE);
								// On cancel or failure the logo replaces whatever the image view
								// held.
								icon.setImageResource(R.drawable.eureka_logo);
							}
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								spinner.setVisibility(View.GONE);
								
							}
							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								spinner.setVisibility(View.GONE);
								icon.setImageResource(R.drawable.eureka_logo);
							}
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								spinner.setVisibility(View.VISIBLE);
							}
						});
		return v;
	}

	@Override
	public void onClick(View v) {
		// The mobile number and customer id are read from SecurePreferences, opened with the
		// global preference name and keys.
		SecurePreferences prefs = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		final String mobile = prefs.getString(Constant.Mobile);
		final String custId = prefs.getString(Constant.UserID);
		
		// An empty stored customer id sets the ActivationIndirect flag and opens LoginActivity,
		// and no request is made.
		if(custId.equals("")){
			gs.ActivationIndirect = true;
			Intent in = new Intent(context, LoginActivity.class);
			context.startActivity(in);
		}else{
			// This is the row position that getView stored as the button's id.
			final int position = v.getId();
			
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						//Yes button clicked
						new ItemRequestService(UUID,labels.get(position).Merchantid,labels.get(position).ItemID,mobile, custId).execute();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						//No button clicked
						break;
					}
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			builder
					.setMessage("Are you sure?")
					.setPositiveButton("Yes",
							dialogClickListener)
					.setNegativeButton("No",
							dialogClickListener).show();	
		}
	}
	
	/**
	 * The task's lifecycle runs in three steps. onPreExecute shows a progress dialog on the UI
	 * thread. doInBackground builds the request and calls the wallet web service. onPostExecute
	 * hides the dialog and interprets the reply. Arguments passed to execute are ignored; every
	 * value comes from the constructor.
	 */
	public class ItemRequestService extends AsyncTask<String, Integer, String> {
		String uuid,merchantid,itemid,mobile,custid;
		Dialog progressDialog;
		
		public ItemRequestService(String uuid,String merchantid,String itemid,String mobile,String custid) {
			this.uuid = uuid;
			this.merchantid = merchantid;
			this.itemid = itemid;
			this.mobile = mobile;
			this.custid = custid;
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = uc.showDialog(context);
		}
		
		@Override
		protected String doInBackground(String... params) {
			String res="";		
			StringBuilder sb = new StringBuilder();
			// The request is a JSON-like object with single-quoted strings. It carries the global
			// username, password, app id and service code, followed by the device id, mobile
			// number, customer id, merchant id and item id. The app id is left unquoted, and all
			// values are inserted as they are, with no escaping.
			sb.append(String.format("{'username':'%s','password':'%s','deviceudid':'%s','appid':%s,'servicecode':'%s','mobileno':'%s','customerid':'%s','merchantid':'%s','itemid':'%s'}",
					gs.USERNAME, gs.PASSWORD,uuid,gs.WAPPID,gs.WSERVICECODE,mobile,custid,merchantid,itemid));
			res = sb.toString();
			// The payload is sent to the "RequestCustomerItem" service method, and the service's
			// response text becomes the task's result.
			return uc.WalletWebService(res,"RequestCustomerItem",context);
		}
		
		@Override
		protected void onPostExecute(String result) {
			uc.hideDialog(progressDialog);
			try{
				JSONObject jobj = new JSONObject(result);
				// The success message needs both the outer Status and CustomerRequest.Status to be
				// "1". If the outer Status is "1" but the inner one is not, the failure message is
				// shown. Any other outer Status shows nothing. Any exception, including one from a
				// null or non-JSON result, shows the generic error.
				if (jobj.getString("Status").equals("1")) {
					if (jobj.getJSONObject("CustomerRequest").getString("Status").equals("1")){
						uc.ShowErrorDialog("Item Submitted successfully!", context);
					}else{
						uc.ShowErrorDialog("Fail to Submit item!", context);
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				uc.ShowErrorDialog(context.getResources().getString(R.string.ERRSomeProblemOccured), context);
			}
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {

		}
	}
}
