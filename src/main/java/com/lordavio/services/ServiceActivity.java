/*
 * Builds a screen of payable services for the user's country and routes a tap to the matching
 * service screen. onCreate sets up image caching and starts GetService, which fetches the service
 * list off the UI thread and hands the JSON to setServiceData. setServiceData inflates one row per
 * category and one tile per service group, and records every group in the shared entities list. A
 * tile's view id is its index in that list, so EntityClicked and Switch can find the group and
 * pick the next screen from its category code and group type. The image loader must be initialized
 * in onCreate before setServiceData calls LoadImage.
 */
package com.lordavio.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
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
import com.lordavio.efinance.ElectricityExpensesActivity;
import com.lordavio.efinance.UniversityExpensesActivity;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.model.TelecomEntity;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.MyLog;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;
import com.lordavio.zakat.AlfterZakatActivity;
import com.lordavio.zakat.GoldZakatActivity;
import com.lordavio.zakat.MoneyZakatActivity;
import com.lordavio.zakat.SilverZakatActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceActivity extends Activity {
	/**
	 * Vertical container from the layout; setServiceData appends one inflated row per non-empty
	 * category to it.
	 */
	LinearLayout list;
	Context context;
	UtilityClass uc;
	Dialog loadingDialog;
	GlobalState gs;
	String lang;
	SecurePreferences securePreferences;
    /**
     * Process-wide singleton of the image library; it is configured once in onCreate and shared by
     * every LoadImage call.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    File cacheDir;
    /**
     * Flat list of every service group across all categories, in parse order. Tile view ids are
     * indexes into entities.Operators, so this list must only grow by appending while tiles exist.
     */
    TelecomEntity entities = new TelecomEntity();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.servicesactivity);
        context = this;
        uc = new UtilityClass();
        gs = GlobalState.GetGlobalState();
        // Lower-cased language code of the current locale. It is passed with each Translations
        // value and plain name to uc.getString to choose the text shown on rows and tiles.
        lang = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
        // Preferences store built from GlobalState keys; doInBackground reads the country code
        // from it, so the store must already hold that entry.
        securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        // Replaces the default handler for uncaught exceptions on every thread of the process, not
        // just this activity, and passes it SplashActivity.class.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashActivity.class));
        //imageLoader for caching images
        
        options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.loading)
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
        
        // Disc cache folder under the app's own cache directory; the options built above use
        // cacheOnDisc, so downloaded logos are written here.
        cacheDir = StorageUtils.getOwnCacheDirectory(context,"UniversalImageLoader/Cache");
                // Cached files are named by the URL's hash code, and the UnlimitedDiscCache puts
                // no size limit on the folder.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())  // Using HashCode For File Name For Saving
                .build();
        // Must run before LoadImage is called, because displayImage needs a configured loader;
        // setServiceData only runs later, after GetService finishes.
        imageLoader.init(config);
        
        // The task runs after setup so the response handler can build tiles and load images right
        // away.
        new GetService().execute();

    }

    //Onclick funktions
    
    public void Home(View v){
    	// Brings MainActivity to the front: CLEAR_TOP removes every activity above an existing
    	// MainActivity in the task, this one included, and SINGLE_TOP reuses that instance instead
    	// of creating a new one.
    	Intent intent=new Intent(context, MainActivity.class);
    	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
    }
    
    // Get Country Service Data
    
  	public class GetService extends AsyncTask<String, Integer, String> {
  		/**
  		 * Runs on the UI thread before the network call, so the loading dialog is visible for the
  		 * whole request; onPostExecute hides it.
  		 */
  		@Override
  		protected void onPreExecute() {
  			loadingDialog = uc.showDialog(context);
  		}

  		@Override
  		protected String doInBackground(String... params) {
  			// Request body carrying the stored two-letter country code, for example a code of UG
  			// gives {'countryCode':'UG'}. The string quotes use single quotes as written.
  			String  strJson ="{'countryCode':'"+securePreferences.getString(Constant.CCountryTwoLetterCode) +"'}";
  			// Runs on a worker thread; the returned string is expected to start with OK and carry
  			// the JSON after a ":::" separator.
  			return uc.getServicesOM("getActiveServicesByCountry1", strJson, context);
  		}

  		@Override
  		protected void onPostExecute(String response) {
  			if (GlobalState.LOG)
  				Log.i("RESPONSESSSSS", response);
  			uc.hideDialog(loadingDialog);
  			// Only replies starting with OK are parsed; anything else shows the generic error
  			// dialog and leaves the list empty.
  			if (response.startsWith("OK")) {
  				// Takes the text between the first and second ":::" separators, for example
  				// "OK:::{...}" gives "{...}"; a reply of just "OK" has no second part and throws
  				// here.
  				setServiceData(response.split(":::")[1]);
  			} else
  				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
  		}
  	}

      // Generate UI Based On Services
   	
    void setServiceData(String response) {
		// Parses the service JSON and builds the rows. Any missing key, wrong type or parse
		// failure lands in the catch below and shows the error dialog, but rows already added
		// before the failure stay on screen.
		list = (LinearLayout) findViewById(R.id.list);
		try {
			JSONObject json = new JSONObject(response);
			// Status must be the string "1"; any other status shows the error dialog without
			// building rows.
			if (json.getJSONObject("StatusInfo").getString("Status").equals("1")) {
				JSONArray ServiceCategories = json
						.getJSONArray("ServiceCategories");
				// One pass per category. Each pass inflates a row with a title and a horizontal
				// strip of tiles, one tile per service group.
				for (int i = 0; i < ServiceCategories.length(); i++) {
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Inflated with a null parent, so the row's layout parameters are resolved
					// when list.addView attaches it.
					View v = inflater.inflate(R.layout.service_row_item, null);
					JSONObject ServiceCategoryObj = ServiceCategories
							.getJSONObject(i);
					// Per-category holder; its Operators list only decides whether the row is
					// shown, while clicks use the shared entities list.
					TelecomEntity te = new TelecomEntity();
					te.ServiceCategoryID = ServiceCategoryObj
							.getString("ServiceCategoryID");
					te.ServiceCategoryName = ServiceCategoryObj
							.getString("ServiceCategoryName");
					te.Translations = ServiceCategoryObj
							.getString("Translations");
					te.ServiceCategoryCode = ServiceCategoryObj
							.getString("ServiceCategoryCode");
					te.ServiceCategoryLogo = ServiceCategoryObj
							.getString("ServiceCategoryLogo");
					TextView categoryName = (TextView) v
							.findViewById(R.id.servicetitle);
					categoryName.setText(uc.getString(te.Translations,
							te.ServiceCategoryName, lang));
					HorizontalScrollView hc = (HorizontalScrollView) v
							.findViewById(R.id.services);
					// Horizontal strip of tiles, placed inside the row's HorizontalScrollView so a
					// long list of groups scrolls sideways.
					LinearLayout ll = new LinearLayout(context);
					JSONArray ServiceGroups = ServiceCategoryObj
							.getJSONArray("ServiceGroups");
					// Each service group becomes a TelecomOperatorEntity. Every getString key read
					// below must be present, or the whole parse stops in the catch.
					for (int l = 0; l < ServiceGroups.length(); l++) {
						TelecomOperatorEntity operator = new TelecomOperatorEntity();
						JSONObject ServiceGroupsObj = ServiceGroups
								.getJSONObject(l);
						operator.ServiceGroupType = ServiceGroupsObj
								.getString("ServiceGroupType");
						operator.companyID = ServiceGroupsObj
								.getString("companyID");
						operator.companyName = ServiceGroupsObj
								.getString("companyName");
						operator.Translations = ServiceGroupsObj
								.getString("Translations");

						// Keeps the parent category's code next to the group's own
						// ServiceCategoryCode, which the group object supplies separately.
						operator.parentServiceCategoryCode = te.ServiceCategoryCode;
						operator.ServiceGroupName  = ServiceGroupsObj.getString("ServiceGroupName");
						operator.Translationssg  = ServiceGroupsObj.getString("Translations");
						operator.ServiceCategoryName = ServiceGroupsObj.getString("ServiceCategoryName");
						operator.ServiceCategoryNameAR = ServiceGroupsObj.getString("ServiceCategoryNameAR");
						operator.ServiceCategoryCode = ServiceGroupsObj.getString("ServiceCategoryCode");
						operator.ServiceCategoryID = ServiceGroupsObj.getString("ServiceCategoryID");
						operator.companyLogo  = ServiceGroupsObj.getString("companyLogo");
						
						operator.companyCode = ServiceGroupsObj.getString("companyCode");
						operator.ServiceCode = ServiceGroupsObj.getString("ServiceCode");

						// ServiceGroupImages must exist as an object; a missing or null ImageURL1
						// inside it becomes an empty path instead of an error.
						if (ServiceGroupsObj.getJSONObject("ServiceGroupImages").has("ImageURL1") && !ServiceGroupsObj.getJSONObject("ServiceGroupImages").isNull("ImageURL1"))
							operator.Image = ServiceGroupsObj.getJSONObject("ServiceGroupImages").getString("ImageURL1");
						else
							operator.Image = "";
						// Same rule for CompanyImages: a missing or null ImageURL1 becomes an
						// empty string, which Telecom tiles use.
						if (ServiceGroupsObj.getJSONObject("CompanyImages").has("ImageURL1") && !ServiceGroupsObj.getJSONObject("CompanyImages").isNull("ImageURL1"))
							operator.CompanyImages = ServiceGroupsObj.getJSONObject("CompanyImages").getString("ImageURL1");
						else
							operator.CompanyImages =  "";
						
						// Compared below with the exact string "True", so "true" or "1" counts as
						// disabled.
						operator.isEnabled = ServiceGroupsObj.getString("isEnabled");
						te.Operators.add(operator);
						// Added to the flat list even when disabled, so indexes stay aligned: if
						// category 0 has 3 groups and category 1 has 2, category 1's groups sit at
						// indexes 3 and 4.
						entities.Operators.add(operator);

						View Oda = inflater.inflate(R.layout.service_item, null);
						// Only enabled tiles get an id and a click listener; disabled ones are
						// drawn at half opacity and do nothing when tapped.
						if (operator.isEnabled.equals("True")) {
							// The index just appended, for example the fourth group added overall
							// gets id 3, which EntityClicked passes to Switch.
							Oda.setId(entities.Operators.size() - 1);
							Oda.setOnClickListener(EntityClicked);
						} else {
							Oda.setAlpha((float) 0.5);
						}
						TextView tv = (TextView) Oda.findViewById(R.id.serviceName);
						final ImageView iv = (ImageView) Oda.findViewById(R.id.image);
						final ProgressBar spinner = (ProgressBar) Oda.findViewById(R.id.loading);

						// Telecom tiles show the company name and company logo; every other
						// category shows the service group name and group image.
						if (operator.ServiceCategoryCode.equals("Telecom")) {
							tv.setText(uc.getString(operator.Translations,
									operator.companyName, lang));
							// The relative image path is appended to GlobalState's ImgPath, so an
							// empty path loads ImgPath itself and falls back to the loading
							// drawable if that fails.
							LoadImage(iv, spinner, this.gs.ImgPath + operator.CompanyImages);

						} else {
							tv.setText(uc.getString(operator.Translationssg,
									operator.ServiceGroupName, lang));
							LoadImage(iv, spinner, this.gs.ImgPath + operator.Image);
						}
						ll.addView(Oda);
					}
					// The strip is attached even when it is empty; the next check decides whether
					// the whole row is shown.
					hc.addView(ll);
					// A category with an empty ServiceGroups array gets no row at all.
					if (te.Operators.size() > 0)
						list.addView(v);
				}

			} else {
				// operator service failed
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
			}
		} catch (Exception e) {
			// The stack trace is printed and the error dialog is shown, whatever the exception
			// type.
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(
					ShowErrorDialog.SomeProblemOccured, context);
			if (GlobalState.LOG)
				Log.i("ERROR", e.toString());
		}
	}
    
    
    //ClickListner
    
    public View.OnClickListener EntityClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id set in setServiceData is the tile's index in entities.Operators; only enabled
            // tiles have this listener, so the id is always a valid index.
            int i = v.getId();
            Switch(entities, i, v);
        }
    };
    
    @Override
	public void onBackPressed() {
		// Returns to an existing MainActivity with the same CLEAR_TOP and SINGLE_TOP flags as
		// Home, then finishes this activity.
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}
        /**
         * Picks the target screen for the group at index i. Branches are tried top to bottom and
         * the first match wins, so a category code test placed earlier overrides a group type test
         * placed later; a group that matches no branch does nothing. Each target gets the group
         * under its own extra key, which that screen must read back.
         */
        void Switch(TelecomEntity te, int i, View v) {
        	Log.d("ServiceCategoryCode", ""+te.Operators.get(i).ServiceCategoryCode);
            // Telecom is tested first, so a Telecom group whose type is GiftCards or Tickets still
            // opens TelecomActivity.
            if (te.Operators.get(i).ServiceCategoryCode.equals("Telecom")) {
            	MyLog.i("OgMoney", "Telecom");
                Intent intnt = new Intent(context, TelecomActivity.class);
                intnt.putExtra("TelecomInfo", te.Operators.get(i));
                startActivity(intnt);
            }else if (te.Operators.get(i).ServiceGroupType.equals("GiftCards")) {
            	MyLog.i("OgMoney", "GiftCards");
                Intent intnt = new Intent(context, GiftCardActivity.class);
                intnt.putExtra("giftInfo", te.Operators.get(i));
                startActivity(intnt);
            } else if (te.Operators.get(i).ServiceGroupType.equals("Tickets")) {
            	MyLog.i("OgMoney", "Tickets");
                Intent intnt = new Intent(context, TicketsActivity.class);
                intnt.putExtra("tv", te.Operators.get(i));
                startActivity(intnt);
            } else if (te.Operators.get(i).ServiceCategoryCode.equals("Vouchers")) {
            	MyLog.i("OgMoney", "Vouchers");
                Intent intnt = new Intent(context, VoucherActivity.class);
                intnt.putExtra("VouchersInfo", te.Operators.get(i));
                startActivity(intnt);
            }else if (te.Operators.get(i).ServiceCategoryCode.equals("InternationalTopUp")) {
            	MyLog.i("OgMoney", "InternationalTopUp");
                Intent intnt = new Intent(context, InternationalRechargeActivity.class);
                intnt.putExtra("InternationalInfo", te.Operators.get(i));
                startActivity(intnt);
            } else if (te.Operators.get(i).ServiceCategoryCode.equals("Recharge")) {
            	MyLog.i("OgMoney", "Recharge");
                Intent intnt = new Intent(context, RechargeActivity.class);
                intnt.putExtra("RechargeInfo", te.Operators.get(i));
                startActivity(intnt);
                
            }else if (te.Operators.get(i).ServiceCategoryCode.equalsIgnoreCase("Education")) {
            
            	
            	// Education is the only category matched case-insensitively. Both branches open
            	// EducationActivity with the same extra, so any group type ending in SchoolPay
            	// reaches it; other Education groups do nothing.
            	if(te.Operators.get(i).ServiceGroupType.endsWith("SchoolPay") && te.Operators.get(i).ServiceCode.endsWith("utility_pegpayschoolug"))
            	{
            		MyLog.i("OgMoney", "Education");
                    Intent intnt = new Intent(context, EducationActivity.class);
                    intnt.putExtra("EducationInfo", te.Operators.get(i));
                    startActivity(intnt);

            	}
            	else if(te.Operators.get(i).ServiceGroupType.endsWith("SchoolPay"))  
            	{
            		MyLog.i("OgMoney", "Education");
                    Intent intnt = new Intent(context, EducationActivity.class);
                    intnt.putExtra("EducationInfo", te.Operators.get(i));
                    startActivity(intnt);

            	}
            	
            } else if (te.Operators.get(i).ServiceCategoryCode.equals("Universities")) {
            
            	
            	// Suffix matching: a type ending in Universities opens the general services
            	// screen, and a type ending in UniversityEGeF opens the expenses screen.
            	if(te.Operators.get(i).ServiceGroupType.endsWith("Universities"))
            	{
            		MyLog.i("OgMoney", "Universities");
                    Intent intnt = new Intent(context, UgandaServicesActivity.class);
                    intnt.putExtra("UniversityInfo", te.Operators.get(i));
                    startActivity(intnt);

            	}
            	else if(te.Operators.get(i).ServiceGroupType.endsWith("UniversityEGeF"))  
            	{
            		MyLog.i("OgMoney", "UniversityEGeF");
                    Intent intnt = new Intent(context, UniversityExpensesActivity.class);
                    intnt.putExtra("UniversityInfo", te.Operators.get(i));
                    startActivity(intnt);

            	}
            	
            } else if (te.Operators.get(i).ServiceCategoryCode.equals("Water")) {
            	MyLog.i("OgMoney", "Water");
                Intent intnt = new Intent(context, UgandaServicesActivity.class);
                intnt.putExtra("UniversityInfo", te.Operators.get(i));
                startActivity(intnt);
            }else if (te.Operators.get(i).ServiceCategoryCode.equals("Electricity")) {
            
            	
            	// Order matters: a group with a type ending in Electricity and a service code
            	// ending in UMEME would also match the next branch, so this more specific test
            	// must come first.
            	if(te.Operators.get(i).ServiceGroupType.endsWith("Electricity") && te.Operators.get(i).ServiceCode.endsWith("UMEME"))
            	{
            		MyLog.i("OgMoney", "Electricity-UMEME");
                    Intent intnt = new Intent(context, UgandaUmemeService.class);
                    intnt.putExtra("UniversityInfo", te.Operators.get(i));
                    startActivity(intnt);

            	}
            	else if(te.Operators.get(i).ServiceGroupType.endsWith("Electricity"))  
            	{
            		MyLog.i("OgMoney", "Electricity");
                    Intent intnt = new Intent(context, UgandaServicesActivity.class);
                    intnt.putExtra("UniversityInfo", te.Operators.get(i));
                    startActivity(intnt);

            	}
            	else if(te.Operators.get(i).ServiceGroupType.endsWith("ElectricityEGeF"))
            	{
            		MyLog.i("OgMoney", "ElectricityEGeF");
                    Intent intnt = new Intent(context, ElectricityExpensesActivity.class);
                    intnt.putExtra("ElectricityInfo", te.Operators.get(i));
                    startActivity(intnt);

            	}
            	
            }
            else if (te.Operators.get(i).ServiceCategoryCode.equals("TV")) {
            	MyLog.i("OgMoney", "TV");
                Intent intnt = new Intent(context, UgandaServicesActivity.class);
                intnt.putExtra("UniversityInfo", te.Operators.get(i));
                startActivity(intnt);
            }else if (te.Operators.get(i).ServiceCategoryCode.equals("Utilities")) {
            	MyLog.i("OgMoney", "Utilities");
                Intent intnt = new Intent(context, UgandaTVActivity.class);
                intnt.putExtra("UniversityInfo", te.Operators.get(i));
                startActivity(intnt);
            }else if (te.Operators.get(i).ServiceCategoryCode.equals("Tax")) {
            	MyLog.i("OgMoney", "Tax");
                Intent intnt = new Intent(context, UgandaServicesActivity.class);
                intnt.putExtra("UniversityInfo", te.Operators.get(i));
                startActivity(intnt);
            }
            else if (te.Operators.get(i).ServiceCategoryCode.equals("Zakat")) {
            
            	
            	// Each Zakat group type suffix has its own screen; ZakatUG uses the extra key
            	// ZakatInformation rather than ZakatInfo.
            	if(te.Operators.get(i).ServiceGroupType.endsWith("ZakatMoney"))
            	{
            		MyLog.i("OgMoney", "ZakatMoney");
                    Intent intnt = new Intent(context, MoneyZakatActivity.class);
                    intnt.putExtra("ZakatInfo", te.Operators.get(i));
                    startActivity(intnt);

            	}
            	else if(te.Operators.get(i).ServiceGroupType.endsWith("ZakatAlfitar"))  
            	{
            		MyLog.i("OgMoney", "ZakatAlfitar");
                    Intent intnt = new Intent(context, AlfterZakatActivity.class);
                    intnt.putExtra("ZakatInfo", te.Operators.get(i));
                    startActivity(intnt);

            	}else if(te.Operators.get(i).ServiceGroupType.endsWith("ZakatSilver"))  
            	{
            		MyLog.i("OgMoney", "ZakatSilver");
                    Intent intnt = new Intent(context, SilverZakatActivity.class);
                    intnt.putExtra("ZakatInfo", te.Operators.get(i));
                    startActivity(intnt);

            	}else if(te.Operators.get(i).ServiceGroupType.endsWith("ZakatGold"))  
            	{
            		MyLog.i("OgMoney", "ZakatGold");
                    Intent intnt = new Intent(context, GoldZakatActivity.class);
                    intnt.putExtra("ZakatInfo", te.Operators.get(i));
                    startActivity(intnt);

            	}
            	else if(te.Operators.get(i).ServiceGroupType.endsWith("ZakatUG"))  
            	{
            		MyLog.i("OgMoney", "ZakatUG");
                    Intent intnt = new Intent(context, ZakatUgandaActivity.class);
                    intnt.putExtra("ZakatInformation", te.Operators.get(i));
                    startActivity(intnt);

            	}
            	
            }else if (te.Operators.get(i).ServiceCategoryCode.equals("Payments")) {
            	MyLog.i("OgMoney", "Payments");
                Intent intnt = new Intent(context, PaymentsActivity.class);
                intnt.putExtra("payments", te.Operators.get(i));
                startActivity(intnt);
            }else if (te.Operators.get(i).ServiceCategoryCode.equals("CharityProjects")) { 
            	Log.d("jaya jya", ""+te.Operators.get(i).ServiceCategoryCode);
            	
            	// Compared case-insensitively with the service code; every other charity project
            	// opens the generic project screen.
            	if(te.Operators.get(i).ServiceCode.equalsIgnoreCase("Buganda-CP"))
            	{
            		MyLog.i("OgMoney", "Buganda-CP");
                    Intent intnt = new Intent(context, BugandaZakatProjectActivity.class);
                    intnt.putExtra("ZakatProjectInfo", te.Operators.get(i));
                    startActivity(intnt);

            	}
            	else
            	{
            		MyLog.i("OgMoney", "CharityProjects");
                    Intent intnt = new Intent(context, ZakatProjectActivity.class);
                    intnt.putExtra("ZakatProjectInfo", te.Operators.get(i));
                    startActivity(intnt);

            	}
            	
            	
            
            
            }else if (te.Operators.get(i).ServiceCategoryCode.equals("Others")) {
            	Log.d("ijijijijijji", ""+te.Operators.get(i).ServiceGroupType);
            	// WebPage is matched by suffix, and the other Others types by exact string;
            	// VoucherSpl and TopupSpl both open VoucherSpecialActivity.
            	if(te.Operators.get(i).ServiceGroupType.endsWith("WebPage"))
            			{
            		MyLog.i("OgMoney", "WebPage");
                    Intent intnt = new Intent(context,WebViewActivity.class);//web pages activity
                    intnt.putExtra("OthersInfo", te.Operators.get(i));
                    startActivity(intnt);

            			}
            	else if(te.Operators.get(i).ServiceGroupType.equals("VoucherSpl"))
            	{
            		MyLog.i("OgMoney", "VoucherSpl");
                    Intent intnt = new Intent(context, VoucherSpecialActivity.class);
                    intnt.putExtra("OthersInfo", te.Operators.get(i));
                    startActivity(intnt);
            	}
            	else if(te.Operators.get(i).ServiceGroupType.equals("TopupSpl"))
            	{
            		MyLog.i("OgMoney", "TopupSpl");
                    Intent intnt = new Intent(context, VoucherSpecialActivity.class);
                    intnt.putExtra("OthersInfo", te.Operators.get(i));
                    startActivity(intnt);
            	}
            	else if(te.Operators.get(i).ServiceGroupType.equals("International Services"))
            	{
            		MyLog.i("OgMoney", "International Services");
                    Intent intnt = new Intent(context, OtherInternationalSevicesActivity.class);
                    intnt.putExtra("OthersInfo", te.Operators.get(i));
                    startActivity(intnt);
            	}
            	
            }
        }
    
	@Override
	protected void onPause() {
		super.onPause();
		// Called after super.onPause on each pause of this screen.
		AppEventsLogger.deactivateApp(this);
	}
	
    // Universal ImageLoader Function To Load Images or Logos

    void LoadImage(final ImageView iv, final ProgressBar spinner, String imgName){
        // The URL goes through the options from onCreate: an empty URI shows the loading drawable,
        // the view is cleared before loading, RGB_565 uses 2 bytes per pixel instead of 4, and
        // images fade in over 300 ms. The listener only shows and hides the tile's spinner.
        imageLoader.displayImage(imgName, iv, options, new ImageLoadingListener() {
        	
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				spinner.setVisibility(View.VISIBLE);	
			}
			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					// A failed or cancelled load hides the spinner and leaves the loading drawable
					// in the tile, so it never stays blank.
					spinner.setVisibility(View.GONE);
					iv.setImageResource(R.drawable.loading);	
			}
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					spinner.setVisibility(View.GONE);	
			}
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
					spinner.setVisibility(View.GONE);
					iv.setImageResource(R.drawable.loading);	
			}
		});
    }

}
