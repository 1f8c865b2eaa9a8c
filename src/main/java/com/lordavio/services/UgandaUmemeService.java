/*
 * Shows a payment form for one bill-payment service: the user picks a reference type, payment
 * channel and optional area, enters a reference number, and the code looks up the balance due
 * before opening UgandaUmemeFullService. onCreate reads the chosen service from the intent, labels
 * the reference field, shows the service logo and starts GetService, whose response setServiceData
 * parses into tse before setPayentChannels labels wallet channels and setData wires the form and
 * picks defaults. onClick handles the picker dialogs and Next. Next either starts
 * GetBalanceService or sends the user to LoginActivity, and a successful login result triggers
 * GetServicePay, whose response data() uses to rebuild only the channel list. The tasks, dialogs
 * and handlers all share tse, waterbalance, the selection indexes and loadingDialog, and they all
 * run their result handling on the UI thread.
 */
package com.lordavio.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lordavio.model.AreaEntity;
import com.lordavio.model.CommissionEntity;
import com.lordavio.model.PackageEntity;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.ServiceInfoEntity;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.model.TunnelEntity;
import com.lordavio.model.UmemeReferences;
import com.lordavio.model.ValidationType;
import com.lordavio.model.VoucherServiceDetailEntity;
import com.lordavio.model.WaterBalanceEntity;
import com.lordavio.utility.AreaAdapter;
import com.lordavio.utility.ContainerPaymentChannelAdapter;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.PackageAdapter;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UmemeServiceAdapter;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click listener: area, packages, paymenttype, umemeservicetype and Next
 * all send their clicks to the single onClick below, which tells them apart by view id.
 */
public class UgandaUmemeService extends Activity implements android.view.View.OnClickListener{

	/**
	 * Set to this activity in onCreate and used wherever a Context is needed: dialogs, intents,
	 * preferences, resources and the network helper calls.
	 */
	Context context;
	GlobalState gs;
	ServicePaymentEntity s;
	UtilityClass uc;
	String countryCode;
	/**
	 * studentno holds the reference number typed by the user, ref_title is its label, and details
	 * shows the customer name and amount due after a lookup. The rest are the amount, area,
	 * mobile-number and fee display fields.
	 */
	TextView amount,studentno,title,details,area,mobilenumber,conversion,commission,amountText,areatext,mobilenumbertext,ref_title;
	SecurePreferences securePreferences;
	/**
	 * Filled only by a successful GetBalanceService response and null before that; the packages
	 * picker reads its Packages list, and the same object is passed on to the next screen.
	 */
	WaterBalanceEntity waterbalance;
	/**
	 * Built by setServiceData from the service-details response: validations, reference types,
	 * service info, voucher data, areas and payment channels. It is null until GetService
	 * succeeds, and every picker and the Next handler read from it.
	 */
	VoucherServiceDetailEntity tse;
	/**
	 * Cleared whenever a new lookup starts or the reference type changes, and set to true just
	 * before a successful lookup opens the next screen.
	 */
	boolean valid=false;
	/**
	 * Shared by all three AsyncTasks: each onPreExecute stores the dialog returned by showDialog
	 * here so that its own onPostExecute can hide it.
	 */
	Dialog loadingDialog;
	/**
	 * The selected service from the "UniversityInfo" extra. Its category code picks the reference
	 * label, and its company, category and service codes and its image name are sent in requests
	 * or used to build URLs.
	 */
	TelecomOperatorEntity university;
	String StatusDescriptionamount;
	String type;
    /**
     * Gets the shared ImageLoader instance; onCreate must initialise it with a configuration
     * before initIcon asks it to display anything.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    File cacheDir;
    DisplayImageOptions options;
    String lang;
	/**
	 * Positions picked in the area, package and reference-type lists; -1 means nothing is picked
	 * yet. setData sets selectedservice to 0 when reference types exist, and Next reads it to
	 * choose the reference type.
	 */
	int selectedarea=-1,selectedpackage=-1,selectedservice=-1;
	/**
	 * RefTitle mirrors the text shown in ref_title and is updated at every place that relabels the
	 * reference field.
	 */
	String pc,com_2="",RefTitle="";
	LinearLayout linearService;
	/**
	 * packages opens the package list, paymenttype opens the channel list and umemeservicetype
	 * opens the reference-type list; each shows the current choice as its text.
	 */
	Button packages,paymenttype,umemeservicetype;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call below, otherwise those lookups
		// return null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uganda_umeme_activity);
		context=this;
		uc=new UtilityClass();
		// LOG from this object gates the logging calls, and PREF_NAME, SHAREDKEY, KEYSEC and
		// ImgPath from it feed the preference store and the logo URL.
		gs=GlobalState.GetGlobalState();
	    //Load the current set language
		lang = getResources().getConfiguration().locale.getLanguage();
		
		//If an uncaughtException occur, handle that exception
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashActivity.class));
        // Country code, login flags, user id and wallet details are all read through this store by
        // the key constants in Constant.
        securePreferences=new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
     
        //Getting data from Intent
		countryCode=securePreferences.getString(com.lordavio.wallet.Constant.CCountryTwoLetterCode);
		type=getIntent().getStringExtra("Type");
    	// The service must be present in the intent, because its ServiceCategoryCode is read
    	// straight away to choose the reference label.
    	university=(TelecomOperatorEntity) getIntent().getSerializableExtra("UniversityInfo");
    	
        conversion=(TextView) findViewById(R.id.conversion);
        commission=(TextView) findViewById(R.id.commission);
        linearService=(LinearLayout) findViewById(R.id.linearService);
        amountText=(TextView) findViewById(R.id.amountText);
        area=(TextView) findViewById(R.id.area);
        areatext=(TextView) findViewById(R.id.areatext);
        details=(TextView) findViewById(R.id.details);
        mobilenumber=(TextView) findViewById(R.id.mobilenumber);
        mobilenumbertext=(TextView) findViewById(R.id.mobilenumbertext);
        packages=(Button) findViewById(R.id.packages);
        // The packages button gets its listener now, but GetBalanceService decides whether it is
        // visible after each lookup.
        packages.setOnClickListener(this);
        ref_title=(TextView) findViewById(R.id.ref_title);
        
      //Set Reference Text According to the Service
        
            if(university.ServiceCategoryCode.equals("Universities")&&countryCode.toLowerCase().equals("eg")){
            	RefTitle=getResources().getString(R.string.StudentID);
                ref_title.setText(RefTitle);
            }
            else if(university.ServiceCategoryCode.equals("Universities")){
            	RefTitle=getResources().getString(R.string.PaymentRefNoStudentID);
                ref_title.setText(RefTitle);
            }
            else if(university.ServiceCategoryCode.equals("Tax")){
            	RefTitle=getResources().getString(R.string.PaymentRefNo);
                ref_title.setText(RefTitle);
            }
            else if(university.ServiceCategoryCode.equals("Water")){
            	RefTitle=getResources().getString(R.string.CustomerNumber);
                ref_title.setText(RefTitle);
            }
            else if(university.ServiceCategoryCode.equals("Electricity")){
            	// For Electricity outside "ng", setData may later replace the MeterNumber label
            	// with the name of the first reference type from the server.
            	if(countryCode.toLowerCase().equals("ng")){
                	RefTitle=getResources().getString(R.string.AccountNumber);
                    ref_title.setText(RefTitle);
                }
                else{
                	RefTitle=getResources().getString(R.string.MeterNumber);
                    ref_title.setText(RefTitle);
                }
            }
            else if(university.ServiceCategoryCode.equals("TV")){
            	RefTitle=getResources().getString(R.string.SmartCard_IUC);
                ref_title.setText(RefTitle);
            }
           
            
       		// Display options for the logo: the loading drawable when the URI is empty, the view
       		// reset before each load, disk caching, exact scaling, RGB_565 bitmaps (two bytes per
       		// pixel instead of four for ARGB_8888) and a 300 ms fade-in.
       		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loading).resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
	        
       		// The disk cache lives in a directory that StorageUtils resolves from the relative
       		// path "UniversalImageLoader/Cache" for this app.
       		cacheDir=StorageUtils.getOwnCacheDirectory(context,"UniversalImageLoader/Cache");
   	      
   	      //ConfigurationImageLoader
   	      ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
   	      .discCache(new UnlimitedDiscCache(cacheDir))
   	      .discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
   	      
   	      // Initialisation has to come before displayImage in initIcon, which uses this shared
   	      // loader.
   	      imageLoader.init(config);
       		// The logo URL is the stored image path prefix joined directly to the service's Image
       		// value with no separator added; the service-details request is started right after,
       		// and everything that needs tse waits for its response.
       		initIcon(gs.ImgPath+university.Image);
       		
       		//Calling GetService class
   	       	new GetService().execute();
  }
	
	 /**
	  * Returns to MainActivity. The public method taking a View is the signature Android requires
	  * for a click handler named in a layout's onClick attribute.
	  */
	 public void Home(View v){
		  Intent i=new Intent(context, MainActivity.class);
		  i.addFlags(335544320);
		  context.startActivity(i);
	  }
	 
	 /**
	  * Loads the given URL into the selectedLogo image with the shared options. All four listener
	  * callbacks are empty, so a failed or cancelled load only leaves whatever the options put in
	  * the view.
	  */
	 void initIcon(String url)
		{
			ImageView img=(ImageView) findViewById(R.id.selectedLogo);
			imageLoader.displayImage(url,img,options, new ImageLoadingListener() 
			{
				
				@Override
		        public void onLoadingStarted(String s, View image )
				{
					
				}
				

	            @Override
	            public void onLoadingFailed(String s, View image, FailReason fail )
	            {

	            }
	            
	            @Override
	            public void onLoadingCancelled(String s, View image ){
	            }

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					
				}
	        });
			
		}
	 
	 /**
	  * Parses the Getservicedetails1 response text into a new tse. Status must be "1", or the
	  * generic error dialog is shown. Optional sections are skipped when absent or null, while a
	  * missing required field makes getString or getJSONObject throw, which the catch turns into
	  * the generic error. On success the channel balances are labelled before setData picks
	  * defaults.
	  */
	 void setServiceData(String response)
		{
   		 	try
   		 	{	
   		 		JSONObject jsonObject=new JSONObject(response);
				
				JSONObject statusObject=jsonObject.getJSONObject("StatusInfo");
				String Status=statusObject.getString("Status");
				
				// Status is compared as a string, so a numeric 1 in the JSON still matches because
				// getString converts it to "1".
				if(Status.equals("1"))
				{
					// A new entity on every call, so a repeat parse replaces the previous
					// references, areas and channels rather than adding to them.
					tse=new VoucherServiceDetailEntity();
					
					// isNull is true both for a missing key and for an explicit JSON null, so
					// either one skips the section.
					if(!jsonObject.isNull("Validations"))
			          {
						
			            JSONArray validationArray = jsonObject.getJSONArray("Validations");
			            for (int k = 0; k < validationArray.length(); k++)
			              {
			                JSONObject ValObject = validationArray.getJSONObject(k);
			                ValidationType validation=new ValidationType();
			                // Limits are kept as strings exactly as the server sent them; nothing
			                // here converts or checks them.
			                validation.min = ValObject.getString("min");
			                validation.max = ValObject.getString("max");
			                validation.currencycode= ValObject.getString("currencycode");
			                validation.isAvailable = ValObject.getString("isAvailable");
			                validation.validationType = ValObject.getString("validationType");
			                validation.configID = ValObject.getString("configID");
			                
			                tse.validation.add(validation); 
			              }
			          }
					
					// Each reference type gives a name, used as the reference field's label, and a
					// type, which Next sends as param1 in the balance request. setData and the
					// reference-type picker both read this list by index.
					if(!jsonObject.isNull("UmemeReferences"))
			          {
						
			            JSONArray validationArray = jsonObject.getJSONArray("UmemeReferences");
			            for (int k = 0; k < validationArray.length(); k++)
			              {
			                JSONObject ValObject = validationArray.getJSONObject(k);
			                UmemeReferences validation=new UmemeReferences();
			                validation.referencename = ValObject.getString("referencename");
			                validation.referencetype = ValObject.getString("referencetype");
			                validation.Translations = ValObject.getString("Translations");
			               
			                
			                tse.umemeReferences.add(validation); 
			              }
			          }
					
					// Service info messages are kept together with their Translations text;
					// nothing else in this activity reads them.
					if(!jsonObject.isNull("ServiceInfo"))
			          {
						
			            JSONArray validationArray = jsonObject.getJSONArray("ServiceInfo");
			            for (int k = 0; k < validationArray.length(); k++)
			              {
			                JSONObject ValObject = validationArray.getJSONObject(k);
			                ServiceInfoEntity validation=new ServiceInfoEntity();
			                validation.ID = ValObject.getString("ID");
			                validation.InfoMessage = ValObject.getString("InfoMessage");
			                validation.InfoType = ValObject.getString("InfoType");
			                validation.ServiceId = ValObject.getString("ServiceId");
			                validation.Status = ValObject.getString("Status");
			                validation.Translations = ValObject.getString("Translations");
			               
			                
			                tse.ServiceInfo.add(validation); 
			              }
			          }
					
					// Without OtherServiceDetails the service counts as disabled:
					// ShowErrorDialogFinish is shown with ServiceDisable and the method returns
					// before channels, areas or the form are set up, so Next never gets a
					// listener.
					if(jsonObject.isNull("OtherServiceDetails"))
					{
				    	ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
						return;
					}
				
					JSONObject otherservicedetailObject=jsonObject.getJSONObject("OtherServiceDetails");
					tse.CompanyID=otherservicedetailObject.getString("CompanyID");
					tse.CompanyName=otherservicedetailObject.getString("CompanyName");
					tse.ComapnyNameAR=otherservicedetailObject.getString("ComapnyNameAR");
					
					// ServiceOther and PaymentChannels are required; if either is missing,
					// getJSONObject or getJSONArray throws into the catch below.
					JSONObject otherObject=otherservicedetailObject.getJSONObject("ServiceOther");
					tse.Voucher.ServiceID=otherObject.getString("ServiceID");
					tse.Voucher.ServiceConfigID=otherObject.getString("ServiceConfigID");
					tse.Voucher.ServiceCode=otherObject.getString("ServiceCode");
					tse.Voucher.ServiceName=otherObject.getString("ServiceName");
					tse.Voucher.Translations=otherObject.getString("Translations");
					tse.Voucher.ServiceType=otherObject.getString("ServiceType");
					tse.Voucher.ServiceCurrencyID=otherObject.getString("ServiceCurrencyID");
					tse.Voucher.ServiceCurrency=otherObject.getString("ServiceCurrency");
					tse.Voucher.ServiceTwoCurrencyCode=otherObject.getString("ServiceTwoCurrencyCode");
					tse.Voucher.ServiceThreeCurrencyCode=otherObject.getString("ServiceThreeCurrencyCode");
					tse.Voucher.isEnabled=otherObject.getString("isEnabled");
					
					 // Each top-level channel becomes a PaymentChannelService. Its image URL is
					 // read from the nested Images object's ImageURL1, so every channel entry
					 // needs an Images object.
					 JSONArray paymentchannelArray=otherObject.getJSONArray("PaymentChannels");
			            
			            for(int i=0;i<paymentchannelArray.length();i++)
			            {
			            	PaymentChannelService paymentchannel=new PaymentChannelService();
			            	JSONObject paymentchannelObj=paymentchannelArray.getJSONObject(i);
			            	paymentchannel.PaymentChannelID=paymentchannelObj.getString("PaymentChannelID");
			            	paymentchannel.PaymentChannelConfigID=paymentchannelObj.getString("PaymentChannelConfigID");
			            	paymentchannel.ServicePaymentID=paymentchannelObj.getString("ServicePaymentID");
			            	paymentchannel.PaymentChannelName=paymentchannelObj.getString("PaymentChannelName");
			            	paymentchannel.PaymentChannelNameAR=paymentchannelObj.getString("PaymentChannelNameAR");
			            	paymentchannel.PaymentChannelLink=paymentchannelObj.getString("PaymentChannelLink");
			            	paymentchannel.PaymentChannelCode=paymentchannelObj.getString("PaymentChannelCode");
			            	paymentchannel.PaymentChannelCurrency=paymentchannelObj.getString("PaymentChannelCurrency");
			            	paymentchannel.PaymentChannelTwoCurrencyCode=paymentchannelObj.getString("PaymentChannelTwoCurrencyCode");
			            	paymentchannel.PaymentChannelThreeCurrencyCode=paymentchannelObj.getString("PaymentChannelThreeCurrencyCode");
			            	paymentchannel.PaymentChannelConversionRate=paymentchannelObj.getString("PaymentChannelConversionRate");
			            	paymentchannel.PaymentTypeID=paymentchannelObj.getString("PaymentTypeID");
			            	paymentchannel.PaymentType=paymentchannelObj.getString("PaymentType");
			            	paymentchannel.WalletBalance=paymentchannelObj.getString("WalletBalance");
			            	JSONObject abc=paymentchannelObj.getJSONObject("Images");
			            	paymentchannel.Image=abc.getString("ImageURL1");
			    			 
			            	 // Commission, VAT commission, cashback and tunnel lists are each
			            	 // optional, and each is filled only when its key is present and not
			            	 // null.
			            	 if(!paymentchannelObj.isNull("PaymentChannelsCommission"))
				            {
				            	JSONArray paymentchannelobj=paymentchannelObj.getJSONArray("PaymentChannelsCommission");
				            	for(int j=0;j<paymentchannelobj.length();j++)
				            	{
				            		CommissionEntity channel=new CommissionEntity();
				            		JSONObject comobj=paymentchannelobj.getJSONObject(j);
				            		channel.PaymentChannelCommission=comobj.getString("PaymentChannelCommission");
				            		channel.PaymentChannelCommissionType=comobj.getString("PaymentChannelCommissionType");
				            		channel.PaymentChannelTreshold=comobj.getString("PaymentChannelTreshold");
				            		channel.PaymentChannelTresholdType=comobj.getString("PaymentChannelTresholdType");
				            		paymentchannel.PaymentChannelsCommission.add(channel);
				            	}
				            }
			            	 if(!paymentchannelObj.isNull("PaymentChannelsVATCommission"))
					            {
			            		 JSONArray paymentchannelRObj=paymentchannelObj.getJSONArray("PaymentChannelsVATCommission");
			            		 
			            		 for(int l=0;l<paymentchannelRObj.length();l++)
				            	{
				            		CommissionEntity channel=new CommissionEntity();
				            		JSONObject comobj=paymentchannelRObj.getJSONObject(l);
				            		channel.PaymentChannelCommission=comobj.getString("PaymentChannelCommission");
				            		channel.PaymentChannelCommissionType=comobj.getString("PaymentChannelCommissionType");
				            		channel.PaymentChannelTreshold=comobj.getString("PaymentChannelTreshold");
				            		channel.PaymentChannelTresholdType=comobj.getString("PaymentChannelTresholdType");
				            		paymentchannel.VatCommission.add(channel);
				            	}
			            		 
					            	
					            }
			            	 // Cashback entries carry two more fields than commission entries,
			            	 // IncludeCommission and IncludeVAT, and all four other fields are
			            	 // still required.
			            	 if(!paymentchannelObj.isNull("paymentChannelsCashBack"))
					            {
			            		 JSONArray paymentchannelRObj=paymentchannelObj.getJSONArray("paymentChannelsCashBack");
			            		 
			            		 for(int l=0;l<paymentchannelRObj.length();l++)
				            	{
				            		CommissionEntity channel=new CommissionEntity();
				            		JSONObject comobj=paymentchannelRObj.getJSONObject(l);
				            		channel.PaymentChannelCommission=comobj.getString("PaymentChannelCommission");
				            		channel.PaymentChannelCommissionType=comobj.getString("PaymentChannelCommissionType");
				            		channel.PaymentChannelTreshold=comobj.getString("PaymentChannelTreshold");
				            		channel.PaymentChannelTresholdType=comobj.getString("PaymentChannelTresholdType");
				            		channel.IncludeCommission=comobj.getString("IncludeCommission");
				            		channel.IncludeVAT=comobj.getString("IncludeVAT");
				            		paymentchannel.CashBack.add(channel);
				            	}
			            		 
					            	
					            }
			            	 
			            	 // Tunnel entries are parsed with the same required fields for every
			            	 // entry; a missing one aborts the whole parse.
			            	 if(!paymentchannelObj.isNull("PaymentChannelTunnels"))
				            {
				            	JSONArray paymentchannelsArray=paymentchannelObj.getJSONArray("PaymentChannelTunnels");
				            	for(int k=0;k<paymentchannelsArray.length();k++)
				            	{ 
				            			TunnelEntity tunnel=new TunnelEntity();
				            			JSONObject paymentchannelsObj=paymentchannelsArray.getJSONObject(k);
				            			
				            			tunnel.PaymentChannelTunnelCode=paymentchannelsObj.getString("PaymentChannelTunnelCode");
				            			tunnel.PaymentChannelAmountType=paymentchannelsObj.getString("PaymentChannelAmountType");
				            			tunnel.PaymentChannelTreshold=paymentchannelsObj.getString("PaymentChannelTreshold");
				            			tunnel.PaymentChannelTresholdType=paymentchannelsObj.getString("PaymentChannelTresholdType");
				            			tunnel.PaymentChannelTunnelID=paymentchannelsObj.getString("PaymentChannelTunnelID");
				            			paymentchannel.PaymentChannelsTunnels.add(tunnel);
				            	}
				            }
			            	 
			            	 // Container channels are sub-channels of this channel. They are
			            	 // parsed with the same fields and optional lists as a top-level
			            	 // channel, and the payment picker shows them as children of their
			            	 // parent's group.
			            	 if(!paymentchannelObj.isNull("ContainerPaymentChannels"))
					            {
			            		 
					            	
					            			JSONArray conArray=paymentchannelObj.getJSONArray("ContainerPaymentChannels");
					            			for(int j=0;j<conArray.length();j++)
					            			{
					            				PaymentChannelService containerpaymentchannel=new PaymentChannelService();
					            				JSONObject contObject=conArray.getJSONObject(j);
					            				containerpaymentchannel.PaymentChannelID=contObject.getString("PaymentChannelID");
					            						            	containerpaymentchannel.PaymentChannelConfigID=contObject.getString("PaymentChannelConfigID");
					            				containerpaymentchannel.ServicePaymentID=contObject.getString("ServicePaymentID");
					            				containerpaymentchannel.PaymentChannelName=contObject.getString("PaymentChannelName");
					            				containerpaymentchannel.PaymentChannelNameAR=contObject.getString("PaymentChannelNameAR");
					            				containerpaymentchannel.PaymentChannelLink=contObject.getString("PaymentChannelLink");
					            				containerpaymentchannel.PaymentChannelCode=contObject.getString("PaymentChannelCode");
					            				containerpaymentchannel.PaymentChannelCurrency=contObject.getString("PaymentChannelCurrency");
					            				containerpaymentchannel.PaymentChannelTwoCurrencyCode=contObject.getString("PaymentChannelTwoCurrencyCode");
					            				containerpaymentchannel.PaymentChannelThreeCurrencyCode=contObject.getString("PaymentChannelThreeCurrencyCode");
					            				containerpaymentchannel.PaymentChannelConversionRate=contObject.getString("PaymentChannelConversionRate");
					            				containerpaymentchannel.PaymentTypeID=contObject.getString("PaymentTypeID");
					            				containerpaymentchannel.PaymentType=contObject.getString("PaymentType");
					            				containerpaymentchannel.WalletBalance=contObject.getString("WalletBalance");
					            				JSONObject s=contObject.getJSONObject("Images");
					            				containerpaymentchannel.Image=s.getString("ImageURL1");
					            			
					            			 if(!contObject.isNull("PaymentChannelsCommission"))
								            {
								            	JSONArray paymentchannelobj=contObject.getJSONArray("PaymentChannelsCommission");
								            	for(int k=0;k<paymentchannelobj.length();k++)
								            	{
								            		CommissionEntity channel=new CommissionEntity();
								            		JSONObject comobj=paymentchannelobj.getJSONObject(k);
								            		channel.PaymentChannelCommission=comobj.getString("PaymentChannelCommission");
								            		channel.PaymentChannelCommissionType=comobj.getString("PaymentChannelCommissionType");
								            		channel.PaymentChannelTreshold=comobj.getString("PaymentChannelTreshold");
								            		channel.PaymentChannelTresholdType=comobj.getString("PaymentChannelTresholdType");
								            		containerpaymentchannel.PaymentChannelsCommission.add(channel);
								            	}
								            }
					            			 if(!contObject.isNull("PaymentChannelsVATCommission"))
									            {
					            				 JSONArray paymentchannelRObj=contObject.getJSONArray("PaymentChannelsVATCommission");
					            				 
					            				 for(int k=0;k<paymentchannelRObj.length();k++)
								            	{
								            		CommissionEntity channel=new CommissionEntity();
								            		JSONObject comobj=paymentchannelRObj.getJSONObject(k);
								            		channel.PaymentChannelCommission=comobj.getString("PaymentChannelCommission");
								            		channel.PaymentChannelCommissionType=comobj.getString("PaymentChannelCommissionType");
								            		channel.PaymentChannelTreshold=comobj.getString("PaymentChannelTreshold");
								            		channel.PaymentChannelTresholdType=comobj.getString("PaymentChannelTresholdType");
								            		containerpaymentchannel.VatCommission.add(channel);
								            	}
					            				 
									            	
									            }
					            			 if(!contObject.isNull("paymentChannelsCashBack"))
									            {
					            				 JSONArray paymentchannelRObj=contObject.getJSONArray("paymentChannelsCashBack");
					            				 
					            				 for(int k=0;k<paymentchannelRObj.length();k++)
								            	{
								            		CommissionEntity channel=new CommissionEntity();
								            		JSONObject comobj=paymentchannelRObj.getJSONObject(k);
								            		channel.PaymentChannelCommission=comobj.getString("PaymentChannelCommission");
								            		channel.PaymentChannelCommissionType=comobj.getString("PaymentChannelCommissionType");
								            		channel.PaymentChannelTreshold=comobj.getString("PaymentChannelTreshold");
								            		channel.PaymentChannelTresholdType=comobj.getString("PaymentChannelTresholdType");
								            		channel.IncludeCommission=comobj.getString("IncludeCommission");
								            		channel.IncludeVAT=comobj.getString("IncludeVAT");
								            		containerpaymentchannel.CashBack.add(channel);
								            	}
					            				 
									            	
									            }
					            			 
					            			 if(!contObject.isNull("PaymentChannelTunnels"))
								            {
								            	JSONArray paymentchannelsArray=contObject.getJSONArray("PaymentChannelTunnels");
								            	for(int k=0;k<paymentchannelsArray.length();k++)
								            	{
								            			TunnelEntity tunnel=new TunnelEntity();
								            			JSONObject paymentchannelsObj=paymentchannelsArray.getJSONObject(k);
								            			
								            			tunnel.PaymentChannelTunnelCode=paymentchannelsObj.getString("PaymentChannelTunnelCode");
								            			tunnel.PaymentChannelAmountType=paymentchannelsObj.getString("PaymentChannelAmountType");
								            			tunnel.PaymentChannelTreshold=paymentchannelsObj.getString("PaymentChannelTreshold");
								            			tunnel.PaymentChannelTresholdType=paymentchannelsObj.getString("PaymentChannelTresholdType");
								            			tunnel.PaymentChannelTunnelID=paymentchannelsObj.getString("PaymentChannelTunnelID");
								            			containerpaymentchannel.PaymentChannelsTunnels.add(tunnel);
								            	}
								            }
					            		
					            				
					            		// A container channel is added to its parent only after
					            		// all of its own lists are filled.
					            		paymentchannel.ContainerPaymentChannels.add(containerpaymentchannel);
					            			}
					            	

			            				
							            }
			            	 
			            	 // The parent channel is added last, so the voucher never holds a
			            	 // half-parsed channel; if any field throws, that channel is dropped
			            	 // along with the rest of the parse.
			            	 tse.Voucher.PaymentChannel.add(paymentchannel);
			            }
			            
			            // Areas are optional. The area field and its label are made visible and
			            // clickable only when at least one area was parsed, so with an empty array
			            // the area picker stays hidden.
			            if(!otherObject.isNull("Areas"))
			            {
			            	JSONArray areaArray=otherObject.getJSONArray("Areas");
			            	for(int i=0;i<areaArray.length();i++)
			            	{
			            		AreaEntity entity=new AreaEntity();
			            		JSONObject area=areaArray.getJSONObject(i);
			            		entity.AreaCode=area.getString("AreaCode");
			            		entity.AreaName=area.getString("AreaName");
			            		entity.AreaNameAr = area.getString("AreaNameAr");
			            		tse.Voucher.areas.add(entity);
			            	}
			            	if(tse.Voucher.areas.size()>0)
			            	{
			            		area.setVisibility(View.VISIBLE);
			            		areatext.setVisibility(View.VISIBLE);
			            		area.setOnClickListener(this);
			            	}
			            }
			            
			            // LOG gates this marker, which is written only once the voucher's channels
			            // and areas have been parsed.
			            if(gs.LOG)Log.i("WaterDetail", "DONE");
			            // Must run after the channel list is filled, because it labels each
			            // channel's Balance, and the payment picker later compares those labels.
			            setPayentChannels();
			            
			            // setData comes last because it reads tse's reference types and channels
			            // to pick the defaults.
			            this.setData();
			            return;
				}
				
				// Reached only when Status is something other than "1".
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				
   		 	}
   		 	catch (Exception e)
			{
				// Any exception in the parse, in setPayentChannels or in setData ends up here and
				// shows the generic error dialog.
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				
				if(gs.LOG)Log.i("ERROR", e.toString());
			}
		}
		/**
		 * Finishes the form once the service details are loaded: sets the title, registers the
		 * Next, payment and reference-type listeners, and picks the default reference type and
		 * payment channel.
		 */
		void setData()
	    {
			title=(TextView)findViewById(R.id.title);
			// The title comes from getString called with the service group's Translations, its
			// ServiceGroupName and the current language.
			title.setText(uc.getString(university.Translationssg,university.ServiceGroupName,lang));
			// Only Arabic right-aligns the conversion and commission fields; every other language
			// keeps the layout's gravity.
			if(!(lang.equalsIgnoreCase("fr")))
			{
				if(lang.equalsIgnoreCase("ar"))
				{
					conversion.setGravity(Gravity.RIGHT);
					commission.setGravity(Gravity.RIGHT);
				}
			}
			// Next gets its listener only here, so taps on it do nothing until a service-details
			// response has been parsed successfully.
			LinearLayout next=(LinearLayout) findViewById(R.id.Next);
			next.setOnClickListener(this);
			amount=(TextView) findViewById(R.id.amount);
			// None of the watcher's callbacks changes any state, so typing in the amount has no
			// effect here.
			amount.addTextChangedListener(new TextWatcher() {
	            
                public void onTextChanged(final CharSequence s, int start, int before, int count)
                    {
                    if (s.equals("")) 
                    {
                       
                    }
                      else
                      {
                               
                      }
                     }

                    public void beforeTextChanged(CharSequence s, int start, int count,
                     int after)
                     {

                     }

                     public void afterTextChanged(Editable s)
                     {

                    }
                 });
			
			// studentno is the reference-number input that the Next handler reads and checks for
			// emptiness.
			studentno=(TextView) findViewById(R.id.studentno);
			
			paymenttype=(Button) findViewById(R.id.paymenttype);
			paymenttype.setOnClickListener(this);
			
			umemeservicetype=(Button) findViewById(R.id.umemeservicetype);
			umemeservicetype.setOnClickListener(this);
			
			// For Electricity in "ng" the label is reset to AccountNumber. Elsewhere, if the
			// server sent reference types, the service-type row is shown, the first type is
			// preselected, and the label and button take its translated name and type. With none,
			// the row is hidden and selectedservice stays -1.
			if(university.ServiceCategoryCode.equals("Electricity"))
            {
				if(countryCode.toLowerCase().equals("ng")){
                	RefTitle=getResources().getString(R.string.AccountNumber);
                    ref_title.setText(RefTitle);
                }
				else{
					
					if(tse.umemeReferences.size()>0){
						linearService.setVisibility(View.VISIBLE);
						selectedservice=0;
						tse.selectedUmemeService=tse.umemeReferences.get(0);
						RefTitle=uc.getString(tse.umemeReferences.get(0).Translations,tse.umemeReferences.get(0).referencename,lang);
						umemeservicetype.setText(uc.getString(tse.umemeReferences.get(0).Translations,tse.umemeReferences.get(0).referencetype,lang));
	                	ref_title.setText(uc.getString(tse.umemeReferences.get(0).Translations,tse.umemeReferences.get(0).referencename,lang));
					}
               
					else{
						linearService.setVisibility(View.GONE);
					}
                }
            }
			
			// Default channel: the first container child of the first channel if it has children,
			// otherwise the first channel itself. For example, with channels A (children X, Y) and
			// B, X is selected and the button shows X's name. With no channels, nothing is
			// selected.
			if(tse.Voucher.PaymentChannel.size()>0){
            	if(tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.size()>0){
            		tse.Voucher.selectedPaymentChannel=tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0);
                	paymenttype.setText(tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0).PaymentChannelName);
            	}else{
            		tse.Voucher.selectedPaymentChannel=tse.Voucher.PaymentChannel.get(0);
            		paymenttype.setText(tse.Voucher.PaymentChannel.get(0).PaymentChannelName);
            	}
            	
            }
}
		@Override
		public void onClick(View view) 
		{
			// Each case builds its own dialog every time, so the dialogs keep no state between
			// clicks; only the fields they write do.
			switch(view.getId())
	        {
				// Lists tse.Voucher.areas. Picking one stores its position in selectedarea and
				// shows its Arabic name for "ar" and its English name for every other language.
				case R.id.area:
					{
						//Set the Area Adapter
		               final AreaAdapter adapter=new AreaAdapter(context,R.layout.denomination_tab1, tse.Voucher.areas);     
		               	
		                //Creating the Area Dialog
		                final Dialog settingsDialog =new Dialog(context, R.style.CustomDialog);
		                // requestFeature must be called before setContentView, which comes at the
		                // end of this case; called afterwards it would throw.
		                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		                
		                //Inflate the Dialog Layout
		                final LayoutInflater factory = (LayoutInflater) context.getSystemService( "layout_inflater" );
		                final View DialogView = factory.inflate(R.layout.country_list_popup1,null,false);
		                
		                TextView t=(TextView) DialogView.findViewById(R.id.title);
		                t.setText(getResources().getString(R.string.selectArea));

		                //Set the Adapter to the Dialog List View
		                final ListView myList=(ListView)DialogView.findViewById(R.id.listView);
		                myList.setAdapter(adapter);
		                myList.requestFocus();
		                
		                //Creating the AdapterView for the Area List
		                myList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		                {
		                    public void onItemClick( AdapterView<?> parent, View itemView, int position, long id) 
		                    {
		                    	selectedarea=position;
		                    	if(lang.equals("ar"))
		                    		area.setText(tse.Voucher.areas.get(position).AreaNameAr);
		                    	else if(lang.equals("en"))
		                    		area.setText(tse.Voucher.areas.get(position).AreaName);
		                    		else
		                    			area.setText(tse.Voucher.areas.get(position).AreaName);
		                    	
		                        // cancel closes the dialog, so only one area can be picked per
		                        // opening.
		                        settingsDialog.cancel();                    
		                    }
		                });
		              
		                //Cancel button Listener
		                Button cancel = (Button) DialogView.findViewById(R.id.cancel);
		                cancel.setOnClickListener(new View.OnClickListener() 
		                {
		                    public void onClick(View v)
		                    {
		                    	 settingsDialog.cancel();
		                    }
		                });

		                settingsDialog.setContentView(DialogView);
		                settingsDialog.show();
					}
					break;
					
				// Lists the packages from the last successful balance lookup, pricing each in the
				// voucher's three-letter currency code. waterbalance must already be filled, since
				// its Packages list is read here.
				case R.id.packages:
					{
						final PackageAdapter adapter = new PackageAdapter(context,R.layout.denomination_tab2, waterbalance.Packages, tse.Voucher.ServiceThreeCurrencyCode);
		                final Dialog settingsDialog = new Dialog(context,R.style.CustomDialog);

		                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		                final LayoutInflater factory = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		                final View DialogView = factory.inflate(R.layout.country_list_popup1,null, false);

		                TextView t=(TextView) DialogView.findViewById(R.id.title);
		                t.setText(getResources().getString(R.string.SelectBouquetPackage));

		                final ListView myList = (ListView) DialogView.findViewById(R.id.listView);
		                myList.setAdapter(adapter);
		                myList.requestFocus();
		                myList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			            {
		                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		                    {
		                    	selectedpackage = position;
		                    	
		                        // The button shows the price and currency code joined by a space:
		                        // a price of "5000" with code "ABC" shows "5000 ABC".
		                        packages.setText(waterbalance.Packages.get(position).PackagePrice + " " + tse.Voucher.ServiceThreeCurrencyCode);
		                        
		                        settingsDialog.cancel();
		                    }
		                });
		                
		                Button cancel = (Button) DialogView.findViewById(R.id.cancel);
		                cancel.setOnClickListener(new View.OnClickListener() 
			            {
		                    public void onClick(View v) 
		                    {
		                    	settingsDialog.cancel();
		                    }
		                });
		                settingsDialog.setContentView(DialogView);
		                settingsDialog.show();
					}
					break;
					
				// Shows the channels as an expandable list: each top-level channel is a group, and
				// its container channels are the children.
				case R.id.paymenttype:
					{
						final Dialog settingsDialog =new Dialog(context, R.style.CustomDialog);
		                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		                
		                final ContainerPaymentChannelAdapter adapter=new ContainerPaymentChannelAdapter(UgandaUmemeService.this,tse.Voucher.PaymentChannel);
		                
		                final LayoutInflater factory = (LayoutInflater) context.getSystemService( "layout_inflater" );
		                final View DialogView = factory.inflate(R.layout.payment_expandable_list,null,false);

		                final ExpandableListView myList=(ExpandableListView)DialogView.findViewById(R.id.expandableListView);
		                myList.setAdapter(adapter);
		                
		                TextView t=(TextView) DialogView.findViewById(R.id.title);
		                t.setText(getResources().getString(R.string.selectPaymentChannel));
		                
		                // Expanding a group acts only when the channel has no children. A wallet
		                // channel (code ending "-W") needs Active set to "true", or LoginActivity
		                // is opened with request code 1. A wallet labelled with the addAccount
		                // text shows that text as a toast instead of being selected. Otherwise the
		                // channel is selected and the dialog closes.
		                myList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				            public void onGroupExpand(int groupPosition)
				            {
				            	if(!(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.size()>0))
				            	{
				            		// The Balance text checked here is the label that
				            		// setPayentChannels wrote, so changing those labels changes
				            		// which channels can be selected.
				            		if(tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") && !securePreferences.getString(Constant.Active).equalsIgnoreCase("true"))
				                 	{
				                    	
				                    	Intent reg=new Intent(context,LoginActivity.class);
				                		reg.putExtra("ActivityResult", true);
				                    	startActivityForResult(reg, 1);
				                 	}
				                 	else if(tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") && tse.Voucher.PaymentChannel.get(groupPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount)))
				                     {
				                     	
				                     	Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
				                     }
				                     else
				                     {
				                    	 tse.Voucher.selectedPaymentChannel=tse.Voucher.PaymentChannel.get(groupPosition);
				                         paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
				                     }
				                 	settingsDialog.cancel(); 
				            	}
				            	
				                 
				            }
				            });
		                
		                // Child clicks go through the same login and addAccount checks as groups,
		                // using the child's own code and Balance. The child is selected only when
		                // nullCheck accepts its WalletBalance, otherwise the noAccount toast is
		                // shown. The dialog closes in every branch.
		                myList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
				                        int childPosition, long id) 
				                {
				                	
				                 	if(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") && !securePreferences.getString(Constant.Active).equalsIgnoreCase("true"))
				                 	{
				                    	
				                    	Intent reg=new Intent(context,LoginActivity.class);
				                		reg.putExtra("ActivityResult", true);
				                    	startActivityForResult(reg, 1);
				                 	}
				                 	else if(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") && tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount)))
				                     {
				                     	
				                     	Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
				                     }
				                	
				                     else if(uc.nullCheck(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).WalletBalance))
				                     {
				                    	 tse.Voucher.selectedPaymentChannel=tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition);
				                         paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
				                     }
				                     else
				                     {
				                    	Toast.makeText(context, getResources().getString(R.string.noAccount), Toast.LENGTH_LONG).show();
				                     }
				                 	settingsDialog.cancel();
				                 	// Returning false reports the click as not handled, leaving
				                 	// ExpandableListView's default child-click behaviour in place.
				                 	return false;
				                }
				            });

		                //Cancel button Listener
		                Button cancel = (Button) DialogView.findViewById(R.id.cancel);
		                cancel.setOnClickListener(new View.OnClickListener()
		                {
		                    public void onClick(View v)
		                    {
		                    	 settingsDialog.cancel();
		                    }
		                });

		                settingsDialog.setContentView(DialogView);
		                settingsDialog.show();
					}
					break;
					
				// Lists the reference types. Choosing one clears the previous lookup (mobile
				// fields hidden, amount cleared and enabled, valid false, details and reference
				// input cleared), because a result for one reference type does not apply to
				// another. The button, label and RefTitle then take the new type's translated
				// texts.
				case R.id.umemeservicetype:
					{
					UmemeServiceAdapter adapter=new UmemeServiceAdapter(context,R.layout.denomination_tab1, tse.umemeReferences);    
                    //Creating the Service Dialog
                    final Dialog settingsDialog =new Dialog(context, R.style.CustomDialog);
                    settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    
                    //Inflate the Dialog Layout
                    final LayoutInflater factory = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                    final View DialogView = factory.inflate(R.layout.country_list_popup1,null,false);
                    
                    TextView t=(TextView) DialogView.findViewById(R.id.title);
                    t.setText(getResources().getString(R.string.selectService));

                    //Set the Adapter to the Dialog List View
                    final ListView myList=(ListView)DialogView.findViewById(R.id.listView);
                    myList.setAdapter(adapter);
                    myList.requestFocus();
                    
                    //Creating the AdapterView for the Service List
                    myList.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) 
                        {
                        	selectedservice=position;
                        	
                        	mobilenumber.setText("");
                        	mobilenumber.setVisibility(View.GONE);
                        	mobilenumbertext.setVisibility(View.GONE);
                        	amount.setEnabled(true);
                        	 amount.setText("");
             				valid=false;
             				details.setText("");
             				studentno.setText("");
             				details.setVisibility(View.GONE);
                        	
                            umemeservicetype.setText(uc.getString(tse.umemeReferences.get(selectedservice).Translations,tse.umemeReferences.get(selectedservice).referencetype,lang));
                            ref_title.setText(uc.getString(tse.umemeReferences.get(selectedservice).Translations,tse.umemeReferences.get(selectedservice).referencename,lang));
                            RefTitle=uc.getString(tse.umemeReferences.get(selectedservice).Translations,tse.umemeReferences.get(selectedservice).referencename,lang);
                            settingsDialog.cancel();                    
                        }
                    });
                  
                    //Cancel button Listener
                    Button cancel = (Button) DialogView.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() 
                    {
                        public void onClick(View v)
                        {
                        	 settingsDialog.cancel();
                        }
                    });

                    settingsDialog.setContentView(DialogView);
                    settingsDialog.show();
					}
					break;
					
	   			// Next requires a non-empty reference number. A logged-in user (Active "true")
	   			// gets a balance lookup, but only when the voucher's service code matches the one
	   			// code checked below. Otherwise, an Activation of "1" brings up the re-register
	   			// prompt and anything else opens LoginActivity for request code 1.
	   			case R.id.Next:
					{
						try
						{
							String number=studentno.getText().toString();
							if(!(number.length()>0) || number.isEmpty())
							{
								ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
								// This break leaves the switch, so no request or login is started
								// when the reference number is empty.
								break;
							}
							
							if(securePreferences.getString(Constant.Active).equalsIgnoreCase("true"))
			    			{	
		                 		if(!number.isEmpty() && tse.Voucher.ServiceCode.equalsIgnoreCase("UMEME"))
				    			{
				    				// Sends the reference type at position selectedservice as
				    				// param1 and passes the index along, so the next screen knows
				    				// which reference type the lookup used.
				    				new GetBalanceService(number,tse.Voucher.ServiceCode,tse.umemeReferences.get(selectedservice).referencetype,selectedservice).execute();
				    			}
			    			}
							else
			    			{
			    				if(securePreferences.getString(Constant.Activation).equals("1"))
			    				{
			    					previousUserNotifyDialog();
			    					break;
			    				}
			    				else
			    				{
			    					Intent reg=new Intent(context,LoginActivity.class);
			    					reg.putExtra("ActivityResult", true);
			    					// ReturnBackOnSamePage, together with ActivityResult, is
			    					// passed so that LoginActivity can return here; a RESULT_OK
			    					// result then refreshes the channels through onActivityResult.
			    					reg.putExtra("ReturnBackOnSamePage",true);
			    					startActivityForResult(reg, 1);
			    				}
			    			}
						}
						catch (Exception e)
						{
							// Any exception in the Next flow, such as a failure to read the
							// preferences or the reference list, shows the generic error dialog
							// instead of ending the activity.
							e.printStackTrace();
							ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
						}
	   				}
					break;
					
	   			default:
					break;
	        }
			

	       
		}
		
		/**
		 * Asks an existing user to log in again. Yes opens LoginActivity with the same extras and
		 * request code 1 as Next, so onActivityResult handles both paths the same way; Cancel only
		 * dismisses the prompt.
		 */
		void previousUserNotifyDialog()
		{
			AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			 
			alertDialog.setTitle(getResources().getString(R.string.Login));
			
			alertDialog.setMessage(getResources().getString(R.string.registerAgain));
			
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes),
			new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int which)
			    {
			    	dialog.cancel();
			    	
			    	Intent reg=new Intent(context,LoginActivity.class);
					reg.putExtra("ActivityResult", true);
					reg.putExtra("ReturnBackOnSamePage",true);
					startActivityForResult(reg, 1);
			    }
			});
			
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel),
			new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int which)
			    {
			    	dialog.cancel();
			    }
			});
			alertDialog.show();
		}
		
		/**
		 * Request code 1 covers every LoginActivity launch in this screen. Only RESULT_OK
		 * re-fetches the service details, so that data() rebuilds the channel list and
		 * setPayentChannels relabels the wallets from the preferences as they now stand. Other
		 * results change nothing.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) 
	    {
	        super.onActivityResult(requestCode, resultCode, data);
	       
	        switch (requestCode) 
	        {
	            case (1) : 
	            {
               
			    	if (resultCode == Activity.RESULT_OK) 
                    {
			    		new GetServicePay().execute();
			    	}
                    break;  
	            }
            }
	        
	    }
		/**
		 * Looks up the balance due for one reference number. The constructor copies the inputs and
		 * clears the previous result on the UI thread before the request starts, so later changes
		 * in the pickers cannot change a request already in flight.
		 */
		public class GetBalanceService extends AsyncTask<String, Integer, String>
	    {
	    	String studentno,ServiceCode,param1;
	    	int selectedservice;
	 
	    	public GetBalanceService(String studentno,String ServiceCode,String param1,int selectedservice)
	    	{
	    		this.studentno=studentno;
	    		this.ServiceCode=ServiceCode;
	    		this.param1=param1;
	    		this.selectedservice=selectedservice;
	    		// Hides the mobile-number fields, unlocks and clears the amount, and clears and
	    		// hides details, so no value from an earlier lookup stays on screen while this one
	    		// runs.
	    		mobilenumber.setVisibility(View.GONE);
	        	mobilenumbertext.setVisibility(View.GONE);
	        	amount.setEnabled(true);
	        	 amount.setText("");
				valid=false;
				details.setText("");
				details.setVisibility(View.GONE);
	    	}
	    	
	    	protected void onPreExecute() 
	    	{
	    		loadingDialog = uc.showDialog(context);
	    	}

	    	@Override
	    	protected String doInBackground(String... params)
	    	{
	    		// The body uses single-quoted keys, while each value goes through
	    		// JSONObject.quote, which adds double quotes and escapes quotes, backslashes and
	    		// control characters. A number of 12345 becomes 'msisdn':"12345".
	    		String jsonObj="{'msisdn':"+JSONObject.quote(studentno)+",'servicename':"+JSONObject.quote(ServiceCode)+",'countrycode':"+JSONObject.quote(countryCode)+",'param1':"+JSONObject.quote(param1)+"}";
	    		// Uses the "ServiceType" request name, unlike the "Getservicedetails1" request
	    		// that the two service-detail tasks send.
	    		return uc.getServicesOM("ServiceType",jsonObj,context);
	    	}

	    	protected void onPostExecute(String result)
	    	{
	    		if(gs.LOG)	Log.i("RESP", result);
	    		// The loading dialog is hidden before the response is checked, so it closes on
	    		// both success and failure.
	    		uc.hideDialog(loadingDialog);
	    		// A result that does not start with "OK", or a parse failure in the block below,
	    		// shows the generic error dialog.
	    		if(result.startsWith("OK"))
	    		{
	    			try 
	    			{
			    		 // The JSON is the text between the first and second ":::": for
			    		 // "OK:::{...}" data[1] is "{...}". A response of "OK" without a separator
			    		 // has no data[1], and the catch shows the generic error.
			    		 String data[] = result.split(":::");  	    					
		    					
		    	   		 JSONObject jsonObject = new JSONObject(data[1]);
		    	   		 Log.d("Response data is test", ""+jsonObject);
		    	   		 String status = jsonObject.getString("status");
		    	   		 // Any status other than "1" shows the server's statusDescription as the
		    	   		 // error text, and no entity is kept.
		    	   		 if(status.equals("1"))
		    	   		 {
		    	   			// A new entity for each successful lookup, so its Packages list only
		    	   			// ever holds this response's packages.
		    	   			waterbalance = new WaterBalanceEntity();
		    	   			waterbalance.status = jsonObject.getString("status");
		    	   			waterbalance.statusDescription = jsonObject.getString("statusDescription");
		    	   			waterbalance.ServiceType = jsonObject.getString("ServiceType");
		    	   			waterbalance.Balance = jsonObject.getString("Balance");
		    	   			waterbalance.CustomerName = jsonObject.getString("CustomerName");
		    	   			waterbalance.isEditable = jsonObject.getString("isEditable");
		    	   			waterbalance.isMSISDNreq = jsonObject.getString("isMSISDNreq");
		    	   			waterbalance.Expiry = jsonObject.getString("Expiry");
		    	   			waterbalance.Info = jsonObject.getString("Info");
		    				// networktype is optional and becomes "" when absent or null; every
		    				// other field above is required.
		    				if(jsonObject.isNull("networktype"))
		    					waterbalance.networktype = "";
		    				else
		    					waterbalance.networktype = jsonObject.getString("networktype");
		    				
		    				
		                    // The packages button is hidden first, so one left over from an
		                    // earlier lookup disappears unless this response also has packages.
		                    packages.setVisibility(View.GONE);
		    				// Only the exact string "False" locks the amount and fills it with
		    				// Balance; "false", "True" or any other value leaves the amount
		    				// editable.
		    				if(waterbalance.isEditable.equals("False"))
		    				{
		    					amount.setEnabled(false);
		    					amount.setText(waterbalance.Balance);
		    				}
		    				else
		    				{
		    					amount.setEnabled(true);
		    				}
		    				// A failure while building the details text is only printed, and the
		    				// rest of the lookup and the move to the next screen still go ahead.
		    				try
		    				{
		    					// For the one service group name compared here only the customer
		    					// name is shown; every other group also shows the amount due.
		    					if(university.ServiceGroupName.equalsIgnoreCase("Nile University"))
		    					{
		    						details.setText(getResources().getString(R.string.name)+": "+waterbalance.CustomerName);
		    					}
		    					else
		    					{
		    						
		    						details.setText(getResources().getString(R.string.name)+": "+waterbalance.CustomerName+"\n"+getResources().getString(R.string.AmountDue)+waterbalance.Balance);
		    	 
		    					}
		    				}
		    				catch(Exception e)
		    				{
		    					e.printStackTrace();
		    				}
		    				
		    				// With packages, the amount label becomes the bouquet-package text,
		    				// the package picker is shown and the amount field is hidden, so the
		    				// user picks a package instead of typing an amount.
		    				if(!jsonObject.isNull("Packages"))
		    	            {
		    	              JSONArray productsArray = jsonObject.getJSONArray("Packages");
		    	              for(int i=0;i<productsArray.length(); i++)
		    	              {
		    	            	  JSONObject productObject = productsArray.getJSONObject(i);
		    	            	
		    	            	  PackageEntity eventList=new PackageEntity();
		    	            			 
		    	            	  eventList.PackageCode = productObject.getString("PackageCode");
		    	            	  eventList.PackageDesc = productObject.getString("PackageDesc");
		    	            	  eventList.PackageName = productObject.getString("PackageName");
		    	            	  eventList.PackagePrice = productObject.getString("PackagePrice");
		    	            		  
		    	            	  waterbalance.Packages.add(eventList);
		    	            	  
		    	              }
		    	              
		    	              amountText.setText(uc.GetString(R.string.BouquetPackage, context));
		    	              packages.setVisibility(View.VISIBLE);
		    	              amount.setVisibility(View.GONE);
		    	            }
		    				// After success the next screen gets the balance entity, the whole
		    				// tse, the reference number, the reference-type index as a string
		    				// (index 2 is sent as "2") and the service. This screen stays on the
		    				// back stack.
		    				valid=true;
		    				Intent intent = new Intent(UgandaUmemeService.this,UgandaUmemeFullService.class);
		    				intent.putExtra("WaterBalanceEntity", waterbalance);
		    				intent.putExtra("serviceDetailActivity", tse);
		    				intent.putExtra("number", studentno);
		    				intent.putExtra("ServicePosition", ""+selectedservice);
		    				intent.putExtra("UniversityInfo", university);
		    				startActivity(intent);
		    	   		 }
		    	   		 else
		    	   		 {
		    	   			ShowErrorDialog.ShowErrorDialog(jsonObject.getString("statusDescription"), context);
		    	   		 }
			    	}
			    	catch (Exception e) 
			    	{
			    		e.printStackTrace();
			    		ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			    	}
	    		}
	    		else
	    		{
	    			// A response that does not start with "OK" leaves waterbalance and valid as
	    			// the constructor left them.
	    			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
	    		}
	    	}
	    }
		/**
		 * Fetches the service details once, from onCreate, and hands the JSON part of the response
		 * to setServiceData.
		 */
		public class GetService extends AsyncTask<String, Integer, String>
		{
			@Override
			protected void onPreExecute() 
	    	{
				// The loading dialog returned by showDialog is stored in the shared loadingDialog
				// so that onPostExecute can hide it.
				loadingDialog = uc.showDialog(context);
	    	}
			@Override
			protected String doInBackground(String... params) 
			{
				// countryCode and ServiceCode are put inside single quotes, while companyID, the
				// stored UserID and ServiceCategoryID are inserted bare, so they go in as raw JSON
				// values. A companyID of 7 gives 'companyID':7.
				String jsonObj="{'countryCode':'"+countryCode+"','companyID':"+university.companyID+",'UserIdentifier': "+securePreferences.getString(com.lordavio.wallet.Constant.UserID)+",'categoryID': "+university.ServiceCategoryID+",'ServiceCode':'"+university.ServiceCode+"'}";
	    		return uc.getServicesOM("Getservicedetails1",jsonObj,context);
			}
			@Override
			protected void onPostExecute(String result)
	    	{
	    		if(gs.LOG) Log.i("RESPONSESSSSS", result);
	    		uc.hideDialog(loadingDialog);
	    		// Only an "OK"-prefixed response reaches the parser; the part after the first
	    		// ":::" is passed to setServiceData.
	    		if(result.startsWith("OK"))
	    		{
	    			String data[] = result.split(":::");
	    			setServiceData(data[1]);
	    		}
	    		else
	    		{
	    			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
	    		}
	    	}
		}
		/**
		 * Sets each top-level channel's Balance text. The channel whose code matches the stored
		 * wallet code gets "balance currency", for example "250 ABC". Other "-W" channels get the
		 * addAccount text when Active is "true" and the notLogged text otherwise. All other
		 * channels get "". Container children are not visited.
		 */
		void setPayentChannels()
		{	
			try
			{
				String walletBalance, walletCode, walletCurrency;
				
				walletCode = securePreferences.getString(com.lordavio.wallet.Constant.WCODE);
				walletBalance = securePreferences.getString(com.lordavio.wallet.Constant.WBALANCE);
				walletCurrency = securePreferences.getString(com.lordavio.wallet.Constant.WCURRENCY);
				String Act=securePreferences.getString(com.lordavio.wallet.Constant.Active);
				
				for(int i=0;i<tse.Voucher.PaymentChannel.size();i++)
	            {
					PaymentChannelService t = tse.Voucher.PaymentChannel.get(i);			            		
               		// The wallet-code match is checked first, so the user's own wallet always
               		// shows its balance, even though its code may also end with "-W".
               		if(t.PaymentChannelCode.equals(walletCode))
					{
               			// Balance and currency are joined with a single space, in that order, from
               			// the three stored wallet values.
               			tse.Voucher.PaymentChannel.get(i).Balance = walletBalance+" "+walletCurrency;
					}
               		else if(t.PaymentChannelCode.endsWith("-W") && Act.equalsIgnoreCase("true"))
					{
               			// The payment picker compares Balance with this same addAccount text to
               			// refuse selection and show the toast, so the two must stay identical.
               			tse.Voucher.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.addAccount);
					}
               		else if(t.PaymentChannelCode.endsWith("-W"))
               		{
               			tse.Voucher.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.notLogged);
               		}
               		else
               		{
               			tse.Voucher.PaymentChannel.get(i).Balance = "";
               		}
	            }
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// Any exception while labelling, such as a failure reading a stored value, shows
				// the generic error.
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
		
		 /**
		  * Sends the same Getservicedetails1 request as GetService after a successful login. Its
		  * result goes to data(), which replaces only the payment channels and leaves the
		  * reference types, areas and form as they are.
		  */
		 public class GetServicePay extends AsyncTask<String, Integer, String>
		    {
		    	@Override
		    	protected void onPreExecute() 
		    	{
		    		loadingDialog = uc.showDialog(context);
		    	}

		    	@Override
		    	protected String doInBackground(String... params)
		    	{
		    		// The body is built the same way as in GetService, so any change to the
		    		// request format has to be made in both places.
		    		String jsonObj="{'countryCode':'"+countryCode+"','companyID':"+university.companyID+",'UserIdentifier': "+securePreferences.getString(com.lordavio.wallet.Constant.UserID)+",'categoryID': "+university.ServiceCategoryID+",'ServiceCode':'"+university.ServiceCode+"'}";
		    		return uc.getServicesOM("Getservicedetails1",jsonObj,context);
		    	}

		    	protected void onPostExecute(String result)
		    	{
		    		if(gs.LOG) Log.i("RESPONSESSSSS", result);
		    		uc.hideDialog(loadingDialog);
		    		// A non-"OK" response leaves the existing channel list untouched and shows the
		    		// generic error.
		    		if(result.startsWith("OK"))
		    		{
		    			String data[] = result.split(":::");
		    			data(data[1]);
		    		}
		    		else
		    		{
		    			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		    		}
		    	}
		    }
		 
		 /**
		  * Re-parses the service-details response but keeps only the payment channels: the list is
		  * cleared, rebuilt with the same rules as setServiceData, and relabelled by
		  * setPayentChannels. The selected channel and the paymenttype text are left as they were.
		  */
		 void data(String response)
			{
	    		 	try
	    		 	{
	    		 		
	    				JSONObject jsonObject=new JSONObject(response);
	    				
	    				JSONObject statusObject=jsonObject.getJSONObject("StatusInfo");
	    				String Status=statusObject.getString("Status");
	    				if(Status.equals("1"))
	    				{
	    					// As in setServiceData, a missing OtherServiceDetails shows the
	    					// ServiceDisable dialog and stops before the channel list is touched.
	    					if(jsonObject.isNull("OtherServiceDetails"))
	    					{
	    				    	ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
	    						return;
	    					}
	    					
	    					JSONObject othersObject=jsonObject.getJSONObject("OtherServiceDetails");
	    					JSONObject servicesObject=othersObject.getJSONObject("ServiceOther");
	    					JSONArray paymentchannelArray=servicesObject.getJSONArray("PaymentChannels");
	    					
	                		// The list is cleared before the loop so that a repeat refresh does
	                		// not append a second copy of every channel. Because clearing comes
	                		// first, a parse failure later in the loop leaves only the channels
	                		// parsed so far.
	                		tse.Voucher.PaymentChannel.clear();
				            for(int i=0;i<paymentchannelArray.length();i++)
				            {	       	
				            	PaymentChannelService paymentchannel=new PaymentChannelService();
				            	JSONObject paymentchannelObj=paymentchannelArray.getJSONObject(i);
				            	paymentchannel.PaymentChannelID=paymentchannelObj.getString("PaymentChannelID");
				            	paymentchannel.PaymentChannelConfigID=paymentchannelObj.getString("PaymentChannelConfigID");
				            	paymentchannel.ServicePaymentID=paymentchannelObj.getString("ServicePaymentID");
				            	paymentchannel.PaymentChannelName=paymentchannelObj.getString("PaymentChannelName");
				            	paymentchannel.PaymentChannelNameAR=paymentchannelObj.getString("PaymentChannelNameAR");
				            	paymentchannel.PaymentChannelLink=paymentchannelObj.getString("PaymentChannelLink");
				            	paymentchannel.PaymentChannelCode=paymentchannelObj.getString("PaymentChannelCode");
				            	paymentchannel.PaymentChannelCurrency=paymentchannelObj.getString("PaymentChannelCurrency");
				            	paymentchannel.PaymentChannelTwoCurrencyCode=paymentchannelObj.getString("PaymentChannelTwoCurrencyCode");
				            	paymentchannel.PaymentChannelThreeCurrencyCode=paymentchannelObj.getString("PaymentChannelThreeCurrencyCode");
				            	paymentchannel.PaymentChannelConversionRate=paymentchannelObj.getString("PaymentChannelConversionRate");
				            	paymentchannel.PaymentTypeID=paymentchannelObj.getString("PaymentTypeID");
				            	paymentchannel.PaymentType=paymentchannelObj.getString("PaymentType");
				            	paymentchannel.WalletBalance=paymentchannelObj.getString("WalletBalance");
				            	JSONObject s=paymentchannelObj.getJSONObject("Images");
				            	paymentchannel.Image=s.getString("ImageURL1");
				            	 // Each optional commission, VAT, cashback and tunnel list is
				            	 // parsed the same way as in setServiceData, and is skipped when
				            	 // missing or null.
				            	 if(!paymentchannelObj.isNull("PaymentChannelsCommission"))
					            {
					            	JSONArray paymentchannelobj=paymentchannelObj.getJSONArray("PaymentChannelsCommission");
					            	for(int k=0;k<paymentchannelobj.length();k++)
					            	{
					            		CommissionEntity channel=new CommissionEntity();
					            		JSONObject comobj=paymentchannelobj.getJSONObject(k);
					            		channel.PaymentChannelCommission=comobj.getString("PaymentChannelCommission");
					            		channel.PaymentChannelCommissionType=comobj.getString("PaymentChannelCommissionType");
					            		channel.PaymentChannelTreshold=comobj.getString("PaymentChannelTreshold");
					            		channel.PaymentChannelTresholdType=comobj.getString("PaymentChannelTresholdType");
					            		paymentchannel.PaymentChannelsCommission.add(channel);
					            	}
					            }
				            	 if(!paymentchannelObj.isNull("PaymentChannelsVATCommission"))
						            {
						            	JSONArray paymentchannelobj=paymentchannelObj.getJSONArray("PaymentChannelsVATCommission");
						            	for(int k=0;k<paymentchannelobj.length();k++)
						            	{
						            		CommissionEntity channel=new CommissionEntity();
						            		JSONObject comobj=paymentchannelobj.getJSONObject(k);
						            		channel.PaymentChannelCommission=comobj.getString("PaymentChannelCommission");
						            		channel.PaymentChannelCommissionType=comobj.getString("PaymentChannelCommissionType");
						            		channel.PaymentChannelTreshold=comobj.getString("PaymentChannelTreshold");
						            		channel.PaymentChannelTresholdType=comobj.getString("PaymentChannelTresholdType");
						            		paymentchannel.VatCommission.add(channel);
						            	}
						            }
				            	 // Cashback entries again need IncludeCommission and IncludeVAT on
				            	 // top of the four commission fields.
				            	 if(!paymentchannelObj.isNull("paymentChannelsCashBack"))
						            {
				            		 JSONArray paymentchannelRObj=paymentchannelObj.getJSONArray("paymentChannelsCashBack");
				            		 
				            		 for(int l=0;l<paymentchannelRObj.length();l++)
					            	{
					            		CommissionEntity channel=new CommissionEntity();
					            		JSONObject comobj=paymentchannelRObj.getJSONObject(l);
					            		channel.PaymentChannelCommission=comobj.getString("PaymentChannelCommission");
					            		channel.PaymentChannelCommissionType=comobj.getString("PaymentChannelCommissionType");
					            		channel.PaymentChannelTreshold=comobj.getString("PaymentChannelTreshold");
					            		channel.PaymentChannelTresholdType=comobj.getString("PaymentChannelTresholdType");
					            		channel.IncludeCommission=comobj.getString("IncludeCommission");
					            		channel.IncludeVAT=comobj.getString("IncludeVAT");
					            		paymentchannel.CashBack.add(channel);
					            	}
				            		 
						            	
						            }
				            	 
				            	 if(!paymentchannelObj.isNull("PaymentChannelTunnels"))
						            {
						            	JSONArray paymentchannelsArray=paymentchannelObj.getJSONArray("PaymentChannelTunnels");
						            	for(int k=0;k<paymentchannelsArray.length();k++)
						            	{ 
						            			TunnelEntity tunnel=new TunnelEntity();
						            			JSONObject paymentchannelsObj=paymentchannelsArray.getJSONObject(k);
						            			
						            			tunnel.PaymentChannelTunnelCode=paymentchannelsObj.getString("PaymentChannelTunnelCode");
						            			tunnel.PaymentChannelAmountType=paymentchannelsObj.getString("PaymentChannelAmountType");
						            			tunnel.PaymentChannelTreshold=paymentchannelsObj.getString("PaymentChannelTreshold");
						            			tunnel.PaymentChannelTresholdType=paymentchannelsObj.getString("PaymentChannelTresholdType");
						            			tunnel.PaymentChannelTunnelID=paymentchannelsObj.getString("PaymentChannelTunnelID");
						            			paymentchannel.PaymentChannelsTunnels.add(tunnel);
						            	}
						            }
				            	 
				            	 // Container sub-channels are rebuilt with the same required
				            	 // fields, and each is attached to its parent only after its own
				            	 // lists are filled.
				            	 if(!paymentchannelObj.isNull("ContainerPaymentChannels"))
						            {
				            		JSONArray conArray=paymentchannelObj.getJSONArray("ContainerPaymentChannels");
			            			for(int j=0;j<conArray.length();j++)
			            			{
			            				PaymentChannelService containerpaymentchannel=new PaymentChannelService();
			            				JSONObject contObject=conArray.getJSONObject(j);
			            				containerpaymentchannel.PaymentChannelID=contObject.getString("PaymentChannelID");
			            				containerpaymentchannel.PaymentChannelConfigID=contObject.getString("PaymentChannelConfigID");
			            				containerpaymentchannel.ServicePaymentID=contObject.getString("ServicePaymentID");
			            				containerpaymentchannel.PaymentChannelName=contObject.getString("PaymentChannelName");
			            				containerpaymentchannel.PaymentChannelNameAR=contObject.getString("PaymentChannelNameAR");
			            				containerpaymentchannel.PaymentChannelLink=contObject.getString("PaymentChannelLink");
			            				containerpaymentchannel.PaymentChannelCode=contObject.getString("PaymentChannelCode");
			            				containerpaymentchannel.PaymentChannelCurrency=contObject.getString("PaymentChannelCurrency");
			            				containerpaymentchannel.PaymentChannelTwoCurrencyCode=contObject.getString("PaymentChannelTwoCurrencyCode");
			            				containerpaymentchannel.PaymentChannelThreeCurrencyCode=contObject.getString("PaymentChannelThreeCurrencyCode");
			            				containerpaymentchannel.PaymentChannelConversionRate=contObject.getString("PaymentChannelConversionRate");
			            				containerpaymentchannel.PaymentTypeID=contObject.getString("PaymentTypeID");
			            				containerpaymentchannel.PaymentType=contObject.getString("PaymentType");
			            				containerpaymentchannel.WalletBalance=contObject.getString("WalletBalance");
			            				JSONObject s1=contObject.getJSONObject("Images");
			            				containerpaymentchannel.Image=s1.getString("ImageURL1");
			            			
					            		 if(!contObject.isNull("PaymentChannelsCommission"))
							            {
							            	JSONArray paymentchannelobj=contObject.getJSONArray("PaymentChannelsCommission");
							            	for(int k=0;k<paymentchannelobj.length();k++)
							            	{
							            		CommissionEntity channel=new CommissionEntity();
							            		JSONObject comobj=paymentchannelobj.getJSONObject(k);
							            		channel.PaymentChannelCommission=comobj.getString("PaymentChannelCommission");
							            		channel.PaymentChannelCommissionType=comobj.getString("PaymentChannelCommissionType");
							            		channel.PaymentChannelTreshold=comobj.getString("PaymentChannelTreshold");
							            		channel.PaymentChannelTresholdType=comobj.getString("PaymentChannelTresholdType");
							            		containerpaymentchannel.PaymentChannelsCommission.add(channel);
							            	}
							            }
				            			 if(!contObject.isNull("PaymentChannelsVATCommission"))
								            {
				            				 JSONArray paymentchannelRObj=contObject.getJSONArray("PaymentChannelsVATCommission");
				            				 
				            				 for(int m=0;m<paymentchannelRObj.length();m++)
							            	{
							            		CommissionEntity channel=new CommissionEntity();
							            		JSONObject comobj=paymentchannelRObj.getJSONObject(m);
							            		channel.PaymentChannelCommission=comobj.getString("PaymentChannelCommission");
							            		channel.PaymentChannelCommissionType=comobj.getString("PaymentChannelCommissionType");
							            		channel.PaymentChannelTreshold=comobj.getString("PaymentChannelTreshold");
							            		channel.PaymentChannelTresholdType=comobj.getString("PaymentChannelTresholdType");
							            		containerpaymentchannel.VatCommission.add(channel);
							            	}
				            				 
								            	
								            }
				            			 if(!contObject.isNull("paymentChannelsCashBack"))
								            {
				            				 JSONArray paymentchannelRObj=contObject.getJSONArray("paymentChannelsCashBack");
				            				 
				            				 for(int m=0;m<paymentchannelRObj.length();m++)
							            	{
							            		CommissionEntity channel=new CommissionEntity();
							            		JSONObject comobj=paymentchannelRObj.getJSONObject(m);
							            		channel.PaymentChannelCommission=comobj.getString("PaymentChannelCommission");
							            		channel.PaymentChannelCommissionType=comobj.getString("PaymentChannelCommissionType");
							            		channel.PaymentChannelTreshold=comobj.getString("PaymentChannelTreshold");
							            		channel.PaymentChannelTresholdType=comobj.getString("PaymentChannelTresholdType");
							            		channel.IncludeCommission=comobj.getString("IncludeCommission");
							            		channel.IncludeVAT=comobj.getString("IncludeVAT");
							            		containerpaymentchannel.CashBack.add(channel);
							            	}
				            				 
								            	
								            }
				            			 
				            			 if(!contObject.isNull("PaymentChannelTunnels"))
								            {
								            	JSONArray paymentchannelsArray=contObject.getJSONArray("PaymentChannelTunnels");
								            	for(int m=0;m<paymentchannelsArray.length();m++)
								            	{
								            			TunnelEntity tunnel=new TunnelEntity();
								            			JSONObject paymentchannelsObj=paymentchannelsArray.getJSONObject(m);
								            			
								            			tunnel.PaymentChannelTunnelCode=paymentchannelsObj.getString("PaymentChannelTunnelCode");
								            			tunnel.PaymentChannelAmountType=paymentchannelsObj.getString("PaymentChannelAmountType");
								            			tunnel.PaymentChannelTreshold=paymentchannelsObj.getString("PaymentChannelTreshold");
								            			tunnel.PaymentChannelTresholdType=paymentchannelsObj.getString("PaymentChannelTresholdType");
								            			tunnel.PaymentChannelTunnelID=paymentchannelsObj.getString("PaymentChannelTunnelID");
								            			containerpaymentchannel.PaymentChannelsTunnels.add(tunnel);
								            	}
								            }
				            		
				            				
				            		paymentchannel.ContainerPaymentChannels.add(containerpaymentchannel);
			            			}
			            		
						            }
				            	 
				            	 // A channel is added only after all its nested lists parse, so a
				            	 // failure drops that channel and every channel after it.
				            	 tse.Voucher.PaymentChannel.add(paymentchannel);
				            }
				            // Relabelling runs after the rebuild because the new channel objects
				            // start without the Balance texts that the picker checks.
				            setPayentChannels();
	    					return;
	    				}
	    				
	    				// Reached when Status is not "1"; at that point the channel list has not
	    				// been cleared.
	    				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
	    		 	}
	    		 	catch (Exception e)
	    			{
	    				e.printStackTrace();
	    				// Parse failures show the generic error; by then the channel list may
	    				// already have been cleared and partly refilled.
	    				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
	    				
	    				if(gs.LOG)Log.i("ERROR", e.toString());
	    			}
			}
}
