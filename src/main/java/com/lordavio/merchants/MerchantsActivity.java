/*
 * Shows a searchable list of merchants fetched from the wallet web service, and opens a merchant's
 * items screen when a row is tapped. onCreate sets up the image loader and secure preferences,
 * then starts GetMerchantsService. Its onPostExecute parses the JSON reply into the shared
 * gs.Merchants list and binds a copy, MerchantsTemp, to the ListView. The text watcher rebuilds
 * MerchantsTemp from gs.Merchants, and the click listener reads the tapped row from MerchantsTemp,
 * so both work on the list the current adapter shows. A search button in the parent tab reveals
 * the search field.
 */
package com.lordavio.merchants;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.model.MerchantEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MerchantsListAdapter;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MerchantsActivity extends Activity{

	 EditText search;
	 ListView list;
	
	 Dialog loadingDialog;
 	 UtilityClass uc;
     GlobalState gs;
     Context context;
     File cacheDir;
     DisplayImageOptions options;
     SecurePreferences securePreferences;
     String UUID,lang;
     ImageLoader imageLoader=ImageLoader.getInstance();
     
     /**
      * The filtered view of gs.Merchants that backs the adapter. Row positions in onItemClick
      * index into it, so it is set up again each time a new adapter is bound.
      */
     public List<MerchantEntity> MerchantsTemp = new ArrayList<MerchantEntity>(); 
     
	@Override
	public void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.merchantsactivity);
		context=this;
        uc=new UtilityClass();
        gs=GlobalState.GetGlobalState();
        lang=getResources().getConfiguration().locale.getLanguage();
        // The secure store is opened with the name and keys held in GlobalState; the UUID and
        // country code sent with the request are read from it below.
        securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        // Uncaught exceptions on any thread in the process are handed to MyExceptionHandler, which
        // is given SplashActivity as its target class.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashActivity.class));
        
        
        // A row with no image URI shows the loading drawable. Images are cached on disk, and
        // RGB_565 stores 2 bytes per pixel instead of 4; for example, a 100x100 logo takes 20,000
        // bytes rather than 40,000.
        options = new DisplayImageOptions.Builder()
	    	   .showImageForEmptyUri(R.drawable.loading)	 
		 	   .resetViewBeforeLoading()		
		 	   .cacheOnDisc()		
		 	   .imageScaleType(ImageScaleType.EXACTLY)		
		 	   .bitmapConfig(Bitmap.Config.RGB_565)
		 	   .displayer(new FadeInBitmapDisplayer(300))	
		 	   .build();
        
       // Disk cache files go into the app's own cache directory with no size limit, named by the
       // hash code of their URI.
       cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
	   ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		        .discCache(new UnlimitedDiscCache(cacheDir))
		        .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		        .build();
	   imageLoader.init(config);
	   UUID=securePreferences.getString(Constant.UUID);
	    
	
	 	search=(EditText)findViewById(R.id.search);
	    // The watcher is attached before the service replies, so typing early filters whatever
	    // gs.Merchants holds at that moment.
	    search.addTextChangedListener(textWatcher);
 	 	
	    list = (ListView)findViewById(R.id.list);
	    
	    // Sends the device UUID and the two-letter country code stored in preferences; the task
	    // runs asynchronously and onCreate continues at once.
	    GetMerchantsService serv = new GetMerchantsService(UUID,securePreferences.getString(Constant.CCountryTwoLetterCode));
		serv.execute();
	   
		
		//For Search in Parent Tab
		Button searchbtn=(Button)((MerchantTabActivity)this.getParent()).findViewById(R.id.searchbtn);
		searchbtn.setOnClickListener(new Button.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    	
    		if(GlobalState.LOG)
        		Log.i("Parent Search","Hello");
    		search.setVisibility(View.VISIBLE);
    		search.requestFocus();
    	}
    	});
		
	}

	@Override
	public void onBackPressed()
	{
		
		// CLEAR_TOP removes any activities above an existing MainActivity before it comes to the
		// front; this activity then finishes.
		Intent intent=new Intent(this,MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	    finish();
	    super.onBackPressed();
	}
	
	public class GetMerchantsService extends AsyncTask<String, Integer, String> {
	        
		 String uuid,cc;

	       public GetMerchantsService(String uuidvalue,String cc) {
	    	   this.uuid = uuidvalue;
	    	   this.cc = cc;
	       }

	        @Override
	        protected void onPreExecute() {
		       // Runs on the UI thread before the request; the dialog is hidden again in
		       // onPostExecute.
		       loadingDialog = uc.showDialog(context);
	       }

	        @Override
	        protected String doInBackground(String... param) {
	        	
	            // Builds a JSON-like body with single-quoted keys and values. categoryID is always
	            // sent as "0", while the credentials and app identifiers come from GlobalState.
	            String requestData = String.format("{" +
	    				"'username':'%s','password':'%s'," +
	    				"'deviceudid':'%s','appid':'%s'," +
	    				"'servicecode':'%s','categoryID':'%s','countrycode':'%s'}", 
	    				gs.USERNAME, gs.PASSWORD,
	    				uuid, gs.WAPPID,
	    				gs.WSERVICECODE,"0",cc);
	        	// This blocking call runs on the background thread; the string it returns is
	        	// handed to onPostExecute.
	        	String responsedata = uc.WalletWebService(requestData, "GetMerchants", context);
	        	
	        	return responsedata;
	        }

	        @Override
	        protected void onPostExecute(String response) {
	        	
	        	if(GlobalState.LOG)
	        		Log.i("RESPONSESSSSS",response);
	        	
	        	// The dialog is hidden before parsing begins, so it closes even when parsing
	        	// throws.
	        	uc.hideDialog(loadingDialog);

	        	
				try {
					
					JSONObject jsonObj = new JSONObject(response);
					
					JSONObject status = jsonObj.getJSONObject("status");
					String statuscode = status.getString("statuscode");
					
					// Status code "0" means success; any other code shows the message view instead
					// of a list.
					if(statuscode.equals("0"))
					{

						// Both lists are cleared so that a repeated load replaces the merchants
						// rather than adding duplicates.
						gs.Merchants.clear();
						MerchantsTemp.clear();

					JSONArray jsonc=jsonObj.getJSONArray("Merchants");
					
					for(int i=0;i<jsonc.length();i++)
					{
					JSONObject jsonMerchants =jsonc.getJSONObject(i);

					MerchantEntity m = new MerchantEntity();
					m.MerchantID=jsonMerchants.getString("MerchantID");
					m.MerchantName=jsonMerchants.getString("MerchantName");

					JSONArray jsonarray = jsonMerchants.getJSONArray("Translations");
					// Takes the Arabic and French names from the Translations array, with
					// MerchantName passed as the fallback text.
					m.MerchantNameAr =  uc.TranslateText(jsonarray, "Ar",m.MerchantName);
					m.MerchantNameFr =  uc.TranslateText(jsonarray, "Fr",m.MerchantName);

					m.MerchantCompany=jsonMerchants.getString("MerchantCompany");
					m.MerchantCode=jsonMerchants.getString("MerchantCode");
					m.MerchantWebsite=jsonMerchants.getString("MerchantWebsite");
					m.MerchantEmail=jsonMerchants.getString("MerchantEmail");
					m.MerchantPhone=jsonMerchants.getString("MerchantPhone");
					m.MerchantItemCount=jsonMerchants.getString("MerchantItemCount");
					m.CategoryName=jsonMerchants.getString("CategoryName");
					
					// The merchant's Translations translate its own name, and the reply carries
					// none for the category, so the category keeps its name.
					m.CategoryNameAr =  m.CategoryName;
					m.CategoryNameFr =  m.CategoryName;

					
					m.CategoryCode=jsonMerchants.getString("CategoryCode");
					m.CategoryID=jsonMerchants.getString("CategoryID");
					m.MerchantCurrency=jsonMerchants.getString("MerchantCurrency");
					m.MerchantImage=jsonMerchants.getString("MerchantImage");

					gs.Merchants.add(m);
					}

					// For an empty array no adapter is set. The msg view is registered as the
					// empty view, which the ListView shows while it has no adapter or an empty
					// one.
					if(jsonc.length()==0)
					{

					list.setEmptyView(findViewById(R.id.msg));
					}
					else
					{
						
						if(GlobalState.LOG)
	    	        		Log.i("MerchantsCount",String.valueOf(gs.Merchants.size()));

						// A separate copy, so that clearing and refilling MerchantsTemp while
						// filtering leaves gs.Merchants intact.
						MerchantsTemp =  new ArrayList<MerchantEntity>(gs.Merchants);
						list.setAdapter(new MerchantsListAdapter(getApplicationContext(),R.layout.merchants_activity_customlist,MerchantsTemp));
						list.setOnItemClickListener(listClick);
					}
					
					}
					else
					{
						list.setEmptyView(findViewById(R.id.msg));
					}
					
				
				} catch (Exception e) {
					// A missing key or a malformed reply ends up here. Merchants added before the
					// failure remain in gs.Merchants, but no adapter is bound.
					e.printStackTrace();		

					list.setEmptyView(findViewById(R.id.msg));
				}	

	        }
	    }
	
	
	AdapterView.OnItemClickListener    listClick =new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {

	        
	            Intent inti = new Intent(context, MerchantItems.class);
	            
 	            // pos indexes MerchantsTemp, the same list the current adapter displays, so it
 	            // matches the tapped row.
 	            inti.putExtra("MerchantID", MerchantsTemp.get(pos).MerchantID);
	            inti.putExtra("CategoryID", MerchantsTemp.get(pos).CategoryID);
	            inti.putExtra("CurrencyCode", MerchantsTemp.get(pos).MerchantCurrency);

	            // lang is the device language read in onCreate. "ar" and "fr" select the
	            // translated names; any other language uses the base names.
	            if(lang.equalsIgnoreCase("ar"))
	            {
	            	inti.putExtra("MerchantName", MerchantsTemp.get(pos).MerchantNameAr);
	            	inti.putExtra("CategoryName", MerchantsTemp.get(pos).CategoryNameAr);

	            }else if(lang.equalsIgnoreCase("fr"))
	            {
	            	inti.putExtra("MerchantName", MerchantsTemp.get(pos).MerchantNameFr);
	            	inti.putExtra("CategoryName", MerchantsTemp.get(pos).CategoryNameFr);

	            }else{
	            	inti.putExtra("MerchantName", MerchantsTemp.get(pos).MerchantName);
	     	        inti.putExtra("CategoryName", MerchantsTemp.get(pos).CategoryName);

	            }
	           
	            inti.putExtra("MerchantItemCount", MerchantsTemp.get(pos).MerchantItemCount);
	            inti.putExtra("Logo", MerchantsTemp.get(pos).MerchantImage);

	            startActivity(inti);
	        }
	    };
	    
	    private TextWatcher textWatcher = new TextWatcher() {
	    	 
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {

	        	// Reads the whole field text, which is the same text as s.
	        	String  word= search.getText().toString();
	        	
	        	// The list is emptied first. A non-empty word refills it in place, while an empty
	        	// word replaces it with a fresh copy of gs.Merchants.
	        	MerchantsTemp.clear();
	        	if(GlobalState.LOG)
	        		Log.i("WORD",word);
	        	 // an empty search shows every merchant
	        	 if(word.length()==0)
		        	{
		        		MerchantsTemp =  new ArrayList<MerchantEntity>(gs.Merchants);
		        	}
		        	else
		        	{
			        	for (int i = 0; i < gs.Merchants.size(); i++) {
	            			
			        		if(GlobalState.LOG)
				        		Log.i("VALUE",String.valueOf(gs.Merchants.get(i).MerchantName.toLowerCase().startsWith(word.toLowerCase()))+":"+gs.Merchants.get(i).MerchantName.toLowerCase()+":"+word);
	            			
		        			// Case-insensitive prefix match on the base MerchantName only;
		        			// translated names are not searched. For example, "ca" matches "Cafe"
		        			// and "CARS" but not "Dacar".
		        			if(gs.Merchants.get(i).MerchantName.toLowerCase().startsWith(word.toLowerCase()))
		        			{
		        				MerchantsTemp.add(gs.Merchants.get(i));
		        			}
	            			
	            		}	            		
		           	}
	        	
	        	if(GlobalState.LOG)
	        		Log.i("COUNT",String.valueOf(MerchantsTemp.size()));
	        	
	    	 	
	    	 	// A new adapter is bound on every text change, and the click listener is set again
	    	 	// so it goes on reading the list just bound.
	    	 	list.setAdapter(new MerchantsListAdapter(getApplicationContext(),R.layout.merchants_activity_customlist,MerchantsTemp));
	    	     list.setOnItemClickListener(listClick);
	        	
	            
	        }
	     
	          
	        // Left empty; only onTextChanged does the filtering.
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	 
	        }
	         
	         
	        @Override
	        public void afterTextChanged(Editable s) {
	        	 
	        }
	           
	};


}
