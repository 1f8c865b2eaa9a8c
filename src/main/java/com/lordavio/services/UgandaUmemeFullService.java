/*
 * Runs the final step of a bill payment: it shows the looked-up account and its due balance, takes
 * an amount or a package, lets the user pick a payment channel, and shows the total with
 * conversion and commissions. onCreate reads the intent entities, sets the reference label and
 * logo, then calls setData and setPayentChannels. Each amount, package or channel change calls
 * getAmount, which rebuilds the activity field s and refreshes the conversion and commission
 * labels. Pressing Next validates the form and checks login state, then setDataAfterValidation
 * fills s and starts GetTrackIDService. A successful reply opens a summary dialog, and its submit
 * button calls Pay, which routes s to the wallet, fingerprint, password or payment screen.
 */
package com.lordavio.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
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
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.model.TrackIDEntity;
import com.lordavio.model.VoucherServiceDetailEntity;
import com.lordavio.model.WaterBalanceEntity;
import com.lordavio.payment_receipt.FingerPrintActivity;
import com.lordavio.payment_receipt.PaymentActivity;
import com.lordavio.payment_receipt.WalletPasswordActivity;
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
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class UgandaUmemeFullService extends Activity implements OnClickListener{
	/**
	 * Payment entity shared by getAmount, setDataAfterValidation, the track-id task and Pay.
	 * getAmount and setDataAfterValidation each replace it with a new instance, so later readers
	 * see whichever entity was stored last.
	 */
	ServicePaymentEntity s;
	TelecomOperatorEntity university;
	VoucherServiceDetailEntity tse;
	WaterBalanceEntity waterbalance;
	Context context;
	UtilityClass uc;
	ImageLoader imageLoader = ImageLoader.getInstance();
	GlobalState gs;
	Button paymenttype,umemeservicetype;
	TextView mobilenumber,title,amount,studentno,ref_title,conversion,commission,area,areatext,details,amountText,mobilenumbertext;
	String type,number,lang,ServicePosition,pc,servicePosition;
	DisplayImageOptions options;
	/**
	 * Indexes into the area list, the package list and the service-reference list chosen in their
	 * dialogs. -1 means nothing has been chosen yet, and onClick's Next case checks for that value
	 * before it goes on.
	 */
	int selectedarea=-1,selectedpackage=-1,selectedservice=-1,convertedPos;
	Button packages;
	/**
	 * Label for the reference number. onCreate sets it from the service category, setData may
	 * replace it from the reference at ServicePosition, and the service-type dialog replaces it
	 * again. The summary dialog prints it next to the number.
	 */
	String StatusDescriptionamount,com_2="",RefTitle="";
	String countryCode;
	SecurePreferences securePreferences;
	File cacheDir;
	boolean valid=false;
	/**
	 * Progress dialog shared between the onPreExecute and onPostExecute of GetTrackIDService. A
	 * newer task overwrites it.
	 */
	Dialog loadingDialog;
	LinearLayout linearService;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ugandaumemefullservice);
		context=this;
		uc=new UtilityClass();
		gs= GlobalState.GetGlobalState();
		Locale locale = getResources().getConfiguration().locale;
		lang = locale.getLanguage();
		// Installs a process-wide handler for uncaught exceptions, built with this activity and
		// SplashActivity.class. It affects every thread that has no handler of its own.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this,SplashActivity.class));
		securePreferences=new SecurePreferences(context,GlobalState.GetGlobalState().PREF_NAME,GlobalState.GetGlobalState().SHAREDKEY,GlobalState.GetGlobalState().KEYSEC);
		// countryCode is read from the encrypted preferences. The category checks below and the
		// commission text call methods on it, so it must not be null when those lines run.
		countryCode=securePreferences.getString(Constant.CCountryTwoLetterCode);
		
		// The three Serializable extras (UniversityInfo, serviceDetailActivity and
		// WaterBalanceEntity) are dereferenced without null checks here and in setData, so the
		// launching screen must always supply them. number and ServicePosition may be missing; a
		// missing ServicePosition only makes the guarded parseInt calls fail.
		type=getIntent().getStringExtra("Type");
		university=(TelecomOperatorEntity) getIntent().getSerializableExtra("UniversityInfo");
		tse=(VoucherServiceDetailEntity) getIntent().getSerializableExtra("serviceDetailActivity");
		waterbalance=(WaterBalanceEntity) getIntent().getSerializableExtra("WaterBalanceEntity");
		number=getIntent().getStringExtra("number");
		ServicePosition=getIntent().getStringExtra("ServicePosition");
		
		conversion=(TextView) findViewById(R.id.conversion);
		commission=(TextView) findViewById(R.id.commission);
		
		linearService=(LinearLayout)findViewById(R.id.linearService);
		amountText=(TextView) findViewById(R.id.amountText);
		area=(TextView) findViewById(R.id.area);
		areatext=(TextView) findViewById(R.id.areatext);
		
		details=(TextView) findViewById(R.id.details);
		
		
		mobilenumber=(TextView) findViewById(R.id.mobilenumber);
		mobilenumbertext=(TextView) findViewById(R.id.mobilenumbertext);
		packages=(Button) findViewById(R.id.packages);
		packages.setOnClickListener(this);
		ref_title=(TextView) findViewById(R.id.ref_title);
		
		// Picks the reference label from the category code, and for some categories also from the
		// country. For example, "Electricity" with country "NG" gives AccountNumber, and any other
		// country gives MeterNumber. A category not listed here keeps RefTitle empty and leaves
		// the layout's label as it is.
		if(university.ServiceCategoryCode.equals("Universities")&&countryCode.toLowerCase().equals("eg")){
			RefTitle=getResources().getString(R.string.StudentID);
			ref_title.setText(RefTitle);
		}else if(university.ServiceCategoryCode.equals("Universities")){
			RefTitle=getResources().getString(R.string.PaymentRefNoStudentID);
			ref_title.setText(RefTitle);
		}else if(university.ServiceCategoryCode.equals("Tax")){
			RefTitle=getResources().getString(R.string.PaymentRefNo);
			ref_title.setText(RefTitle);
		}else if(university.ServiceCategoryCode.equals("Water")){
			RefTitle=getResources().getString(R.string.CustomerNumber);
			ref_title.setText(RefTitle);
		}else if(university.ServiceCategoryCode.equals("Electricity")){
			if(countryCode.toLowerCase().equals("ng")){
				RefTitle=getResources().getString(R.string.AccountNumber);
				ref_title.setText(RefTitle);
			}else{
				RefTitle=getResources().getString(R.string.MeterNumber);
				ref_title.setText(RefTitle);
			}	
		}else if(university.ServiceCategoryCode.equals("TV")){
			RefTitle=getResources().getString(R.string.SmartCard_IUC);
			ref_title.setText(RefTitle);
		}
		
		// Image options: a loading drawable for an empty URL, disc caching, exact scaling, RGB_565
		// bitmaps and a 300 ms fade-in.
		options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.loading)
        .resetViewBeforeLoading()
        .cacheOnDisc()
        .imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		// Images are cached without a size limit in the app's own cache folder, with file names
		// made from URL hash codes, and the shared ImageLoader singleton is initialised with that
		// configuration.
		cacheDir = StorageUtils.getOwnCacheDirectory(context,"UniversalImageLoader/Cache");
		ImageLoaderConfiguration config = 	new ImageLoaderConfiguration.Builder(context)
		.discCache(new UnlimitedDiscCache(cacheDir))
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.build();
		imageLoader.init(config);
		
		
		
		
		// Order matters here. setData chooses a default payment channel and runs the first
		// getAmount, and only after that does setPayentChannels fill in the Balance text that the
		// channel dialog later checks.
		initIcon(gs.ImgPath+university.Image);
		setData();
		setPayentChannels();
	}
	public void Home(View v)
	{
		// Returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP makes an existing MainActivity in the
		// task come to the front and removes the activities above it.
		Intent nextScreen = new Intent(context, MainActivity.class);
		nextScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(nextScreen);
	}
	/**
	 * Loads the service logo from gs.ImgPath plus the entity's image name into selectedLogo. Every
	 * listener callback is empty, so a failed load only leaves what the options put in the view.
	 */
	void initIcon(String url) {
		final ImageView imageView = (ImageView) findViewById(R.id.selectedLogo);
		imageLoader.displayImage(url, imageView, options, new ImageLoadingListener() {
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
	}
	
	
	void setData()
	{
		title= (TextView) findViewById(R.id.title);
		// The title is the service group name translated by uc.getString for the device language.
		// Pay sends the same text as serviceName, and the summary dialog reads it back from this
		// view.
		title.setText(uc.getString(university.Translationssg, university.ServiceGroupName, lang));
		// Only Arabic right-aligns the conversion and commission labels; French and all other
		// languages keep the layout's gravity.
		if(!lang.equalsIgnoreCase("fr")){
			if(lang.equalsIgnoreCase("ar")==true)
			{
				conversion.setGravity(Gravity.RIGHT);
				commission.setGravity(Gravity.RIGHT);
			
			}
		}
		LinearLayout Next=(LinearLayout)findViewById(R.id.Next);
		Next.setOnClickListener(this);
		amount=(TextView) findViewById(R.id.amount);
		// Every edit of the amount calls getAmount, so the labels follow what is typed. An empty
		// or non-numeric amount ends in a parse exception that getAmount's own catch absorbs,
		// which leaves both labels cleared.
		amount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
				if(!s.equals("")){
					getAmount();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		studentno=(TextView) findViewById(R.id.studentno);
		paymenttype=(Button)findViewById(R.id.paymenttype);
		paymenttype.setOnClickListener(this);
		umemeservicetype=(Button)findViewById(R.id.umemeservicetype);
		umemeservicetype.setOnClickListener(this);
		
		// Default channel: the first container child of the first group if that group has
		// children, otherwise the first group itself. If the list is empty, selectedPaymentChannel
		// keeps whatever value came in with the intent.
		if(tse.Voucher.PaymentChannel.size()>0)
		{
			if(tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.size()>0)
			{
				tse.Voucher.selectedPaymentChannel=tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0);
				paymenttype.setText(tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0).PaymentChannelName);	
			}
			else
			{
				tse.Voucher.selectedPaymentChannel=tse.Voucher.PaymentChannel.get(0);
				paymenttype.setText(tse.Voucher.PaymentChannel.get(0).PaymentChannelName);
			}
		}
		// Only the exact text "False" locks the amount to the due balance. Because the watcher is
		// already attached, setText here triggers a getAmount call.
		if(waterbalance.isEditable.equals("False")){
			amount.setEnabled(false);
			amount.setText(waterbalance.Balance);
		}else{
			amount.setEnabled(true);
		}
//(Initializing,Bouquet Details,Meter No,Balance)------------		
		details.setVisibility(View.VISIBLE);
		 {
			 try {
				 // The details text depends on the account type. The group name "Nile University"
				 // shows just the name, "UMEME-PREPAID" labels number as the meter number, and
				 // every other type labels it as the account number. A null field throws here and
				 // is only printed, which leaves details visible with its layout text.
				 if (university.ServiceGroupName.equalsIgnoreCase("Nile University")) {
						details.setText(getResources().getString(R.string.name) +": "+ waterbalance.CustomerName);
					 }else if(waterbalance.ServiceType.equalsIgnoreCase("UMEME-PREPAID")){
				        details.setText(getResources().getString(R.string.customerName) +": "+ waterbalance.CustomerName+ "\n\n"+
					            getResources().getString(R.string.meternumber)+": "+number+"\n\n"+
					            getResources().getString(R.string.AmountDue)+waterbalance.Balance+"\n\n");
					
				}else{
					details.setText(getResources().getString(R.string.customerName) +": "+ waterbalance.CustomerName+"\n\n"+
				            getResources().getString(R.string.accountnumber)+": "+number+"\n\n"+
				            getResources().getString(R.string.AmountDue)+waterbalance.Balance+"\n\n");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		 try{
		 // Replaces the label chosen in onCreate with the translated name of the reference at
		 // ServicePosition. If ServicePosition is null, not numeric or out of range, the exception
		 // is dropped and the onCreate label stays.
		 RefTitle=uc.getString(tse.umemeReferences.get(Integer.parseInt(ServicePosition)).Translations,tse.umemeReferences.get(Integer.parseInt(ServicePosition)).referencename,lang);
		 }catch(Exception e){
			 
		 }
		 // The mobile number fields are shown only when isMSISDNreq is exactly "True". The Next
		 // validation and info2 in setDataAfterValidation test the same flag.
		 if(waterbalance.isMSISDNreq.equals("True")){
			 mobilenumber.setVisibility(View.VISIBLE);
			 mobilenumber.requestFocus();
			 mobilenumbertext.setVisibility(View.VISIBLE);
		 }
		 // Explicit first calculation, because a non-editable amount may already have fired the
		 // watcher, but an editable one has not.
		 getAmount();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.Next:
			try 
			{
				// Checks run in a fixed order and stop at the first failure: an area when areas
				// exist, a mobile number when one is required, a package for "TV", and a non-empty
				// amount. Each failure shows the same FillProperDetail message.
				if(tse.Voucher.areas.size()>0 && selectedarea==-1){
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
					return;
				}else if(waterbalance.isMSISDNreq.equals("True")&&mobilenumber.getText().toString().length()<=0){
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
					return;
				}else if(university.ServiceCategoryCode.equals("TV") && selectedpackage==-1){
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
					return;
				}else if(amount.getText().toString().length()<=0)
				{
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail,context);
					return;
				}else{
					// Commas are stripped before parsing, so "12,500" becomes 12500.0. Text that
					// is still not numeric throws, and the outer catch shows SomeProblemOccured.
					float sAmt=Float.parseFloat(amount.getText().toString().replace(",", ""));
					if(waterbalance.ServiceType.equalsIgnoreCase("UMEME-PREPAID")){
						float bal=Float.parseFloat(waterbalance.Balance.replace(",", ""));
						// Prepaid payments may not be below the due balance. With Balance "20,000"
						// an amount of 15000 is rejected, and 20000 or more passes. Postpaid
						// amounts have no lower bound here.
						if(sAmt<bal){
							ShowErrorDialog.ShowErrorDialog(context.getString(R.string.ERRAmountCantBeLessThanDueAmount), context);
							return;
						}
					}else if(waterbalance.ServiceType.equalsIgnoreCase("UMEME-POSTPAID")){
						
					}
				}
				
				// An empty channel label means setData found no channel to show and none was
				// chosen in the dialog.
				if(paymenttype.getText().toString().length()<=0)
				{
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail,context);
					return;
				}
				
				
				
				
				// Login routing: an Active flag of "true" goes straight to the payment build, an
				// Activation value of "1" asks the user to log in again, and anything else opens
				// the login screen. The login result only refreshes channel balances in
				// onActivityResult, so the user has to press Next again.
				if(securePreferences.getString(Constant.Active).equalsIgnoreCase("true"))
				{
					setDataAfterValidation();
				}
				else if(securePreferences.getString(Constant.Activation).equals("1"))
				{
					previousUserNotifyDialog();
				}
				else
				{
					Intent nextScreen = new Intent(context, LoginActivity.class);
					nextScreen.putExtra("ActivityResult",true);
					nextScreen.putExtra("ReturnBackOnSamePage",true);
					startActivityForResult(nextScreen,1);
				}
				
				
			} catch (Exception e) 
			{
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
			}
			
			break;
			
			case R.id.area:
				
				// The area picker reuses the list-popup layout. A chosen row stores its index in
				// selectedarea, and setDataAfterValidation later reads that area's AreaCode.
				AreaAdapter cadapter=new AreaAdapter(context,R.layout.denomination_tab1,tse.Voucher.areas);
				final Dialog settingsDialog = new Dialog(context,R.style.CustomDialog);
				settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater1 = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
				View myLayout1 = inflater1.inflate(R.layout.country_list_popup1, null,false);
				TextView title1 = (TextView) myLayout1.findViewById(R.id.title);
				title1.setText(getResources().getString(R.string.selectArea));
				ListView listView = (ListView) myLayout1.findViewById(R.id.listView);
				listView.setAdapter(cadapter);
				listView.requestFocus();
				
				
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) 
					{
						selectedarea=position;
						// Only "ar" uses the Arabic area name. "en" and every other language use
						// AreaName.
						if (lang.equals("ar")) {
							area.setText(tse.Voucher.areas.get(position).AreaNameAr);
						} else if (lang.equals("en")) {
							area.setText(tse.Voucher.areas.get(position).AreaName);
						} else {
							area.setText(tse.Voucher.areas.get(position).AreaName);
						}
						settingsDialog.cancel();
					}
				});
				
				Button cancel = (Button) myLayout1.findViewById(R.id.cancel);
				cancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) 
					{
						settingsDialog.cancel();
					}
				});
				settingsDialog.setContentView(myLayout1);
				settingsDialog.show();
				break;
			case R.id.packages:
				// The package list comes from the balance entity, and prices are shown in the
				// service currency.
				PackageAdapter padapter=new PackageAdapter(context,R.layout.denomination_tab2,waterbalance.Packages,tse.Voucher.ServiceThreeCurrencyCode);
				final Dialog settingsDialog2 = new Dialog(context,R.style.CustomDialog);
				settingsDialog2.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater2 = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
				View myLayout2 = inflater2.inflate(R.layout.country_list_popup1, null,false);
				TextView title2 = (TextView) myLayout2.findViewById(R.id.title);
				title2.setText(getResources().getString(R.string.SelectBouquetPackage));
				ListView listView2 = (ListView) myLayout2.findViewById(R.id.listView);
				listView2.setAdapter(padapter);
				listView2.requestFocus();
				
				
				listView2.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) 
					{
						selectedpackage=position;
						packages.setText(waterbalance.Packages.get(position).PackagePrice +" "+tse.Voucher.ServiceThreeCurrencyCode);
						// For "TV" the price of the chosen package is the amount, so it has to be
						// recalculated after selectionpackage changes.
						getAmount();
						settingsDialog2.cancel();
					}
				});
				
				Button cancel2 = (Button) myLayout2.findViewById(R.id.cancel);
				cancel2.setOnClickListener(new OnClickListener() {
					public void onClick(View v) 
					{
						settingsDialog2.cancel();
					}
				});
				settingsDialog2.setContentView(myLayout2);
				settingsDialog2.show();
				break;
				
				
		case R.id.paymenttype:
			
			final Dialog activityDialog = new Dialog(context,R.style.CustomDialog);
			activityDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			// The channel picker is an expandable list: groups are the top-level channels and
			// children are their container channels.
			ContainerPaymentChannelAdapter SCPCadapter=new ContainerPaymentChannelAdapter(UgandaUmemeFullService.this,tse.Voucher.PaymentChannel);

			LayoutInflater inflater3 = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			View myLayout3 = inflater3.inflate(R.layout.payment_expandable_list, null,false);

			ExpandableListView expandableListView = (ExpandableListView) myLayout3.findViewById(R.id.expandableListView);
			expandableListView.setAdapter(SCPCadapter);

			TextView title3 = (TextView) myLayout3.findViewById(R.id.title);
			title3.setText(getResources().getString(R.string.selectPaymentChannel));

			// Expanding a group with no children counts as choosing it, and the dialog then
			// closes. A group that has children just expands and does nothing else.
			expandableListView.setOnGroupExpandListener(new OnGroupExpandListener() {
				public void onGroupExpand(int groupPosition) {
					if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.size() <= 0) {
						// Codes ending in "-W" are wallet channels. If the user is not logged in,
						// the login screen opens and the channel is not selected.
						if(tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W")&& !(securePreferences.getString(Constant.Active).equalsIgnoreCase("true"))){

							Intent nextScreen = new Intent(context, LoginActivity.class);
							nextScreen.putExtra("ActivityResult",true);
							startActivityForResult(nextScreen,1);
						}else if(tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W")&& tse.Voucher.PaymentChannel.get(groupPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))){
							Toast.makeText(context,getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
						}else{
							tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition);
							paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
							getAmount();
						}
						activityDialog.cancel();
					}
				}
			});

			expandableListView.setOnChildClickListener(new OnChildClickListener() {
				public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
					// A child channel goes through the same wallet checks, but it also has to pass
					// uc.nullCheck on its WalletBalance before it is selected. Otherwise a
					// noAccount toast is shown.
					if(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W")&& !(securePreferences.getString(Constant.Active).equalsIgnoreCase("true"))){

						Intent nextScreen = new Intent(context, LoginActivity.class);
						nextScreen.putExtra("ActivityResult",true);
						startActivityForResult(nextScreen,1);
					}else if(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W")&& tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))){
						Toast.makeText(context,getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
					}else{
						if(uc.nullCheck(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).WalletBalance))
						{
						tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition);
						paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);	
						getAmount();
						}else{
							Toast.makeText(context,getResources().getString(R.string.noAccount), Toast.LENGTH_LONG).show();
						}
					}
					// The dialog closes after every child click, whether the result is a login, a
					// toast or a selection.
					activityDialog.cancel();
					// Returning false leaves the click unconsumed, so the list's own default
					// handling still runs.
					return false;
				}
			});

			Button cancel3 = (Button) myLayout3.findViewById(R.id.cancel);
			cancel3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					activityDialog.cancel();
				}
			});

			activityDialog.setContentView(myLayout3);
			activityDialog.show();
			break;
		case R.id.umemeservicetype:
			// The service-type picker lists tse.umemeReferences. Its index takes precedence over
			// ServicePosition when setDataAfterValidation picks s.umemeReferences.
			UmemeServiceAdapter padapter1 = new UmemeServiceAdapter(context,
					R.layout.denomination_tab1, tse.umemeReferences);
			final Dialog settingsDialog1 = new Dialog(context, R.style.CustomDialog);
			settingsDialog1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater4 = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
			View myLayout4 = inflater4.inflate(R.layout.country_list_popup1, null, false);
			TextView title4 = (TextView) myLayout4.findViewById(R.id.title);
			title4.setText(getResources().getString(R.string.selectService));
			ListView listView4 = (ListView) myLayout4.findViewById(R.id.listView);
			listView4.setAdapter(padapter1);
			listView4.requestFocus();

			listView4.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					selectedservice = position;
					// Choosing a service type resets the form: the number, amount, student number
					// and details are cleared, and the amount is enabled again even if setData had
					// locked it. Clearing the amount triggers getAmount through the watcher.
					mobilenumber.setText("");
					mobilenumber.setVisibility(waterbalance.isMSISDNreq.equals("True")?View.VISIBLE:View.GONE);
					mobilenumbertext.setVisibility(waterbalance.isMSISDNreq.equals("True")?View.VISIBLE:View.GONE);
				amount.setEnabled(true);
					amount.setText("");
					valid=false;
					details.setText("");
					studentno.setText("");
					details.setVisibility(View.GONE);
					
					// The button shows the reference type, while the label and RefTitle take the
					// reference name, both translated for lang.
					umemeservicetype
					.setText(uc.getString(tse.umemeReferences.get(position).Translations,tse.umemeReferences.get(position).referencetype,lang));
					
					ref_title
					.setText(uc.getString(tse.umemeReferences.get(position).Translations,tse.umemeReferences.get(position).referencename,lang));
					RefTitle=uc.getString(tse.umemeReferences.get(position).Translations,tse.umemeReferences.get(position).referencename,lang);
					settingsDialog1.cancel();
				}
			});
			Button cancel4 = (Button) myLayout4.findViewById(R.id.cancel);
			cancel4.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					settingsDialog1.cancel();
				}
			});
			settingsDialog1.setContentView(myLayout4);
			settingsDialog1.show();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Asks a user who was registered before whether to log in again. Yes opens LoginActivity with
	 * request code 1, which asks to return to this page; Cancel only closes the dialog.
	 */
	void previousUserNotifyDialog() 
	{
		AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setTitle(getResources().getString(R.string.Login));
		ad.setMessage(getResources().getString(R.string.registerAgain));
		ad.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent nextScreen = new Intent(context, LoginActivity.class);
						nextScreen.putExtra("ActivityResult",true);
						nextScreen.putExtra("ReturnBackOnSamePage",true);
						startActivityForResult(nextScreen,1);
					}
				});

		ad.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		ad.show();
	}
	/**
	 * Recalculates the displayed total for the selected channel. It does no validation: any
	 * failure, such as no package chosen for "TV" (index -1) or an empty amount, is printed and
	 * leaves the just-cleared labels blank.
	 */
	private void getAmount()
	{	
		conversion.setText("");
		commission.setText("");
		
		//Get data from UI
		s=new ServicePaymentEntity();
		String amt=null;
		try
		{
			// For "TV" the package price is used in place of the amount field.
			if(university.ServiceCategoryCode.equals("TV"))
			{
				amt=waterbalance.Packages.get(selectedpackage).PackagePrice;
			}
			else
			{
				amt=amount.getText().toString();
			}
			pc=tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
			
			if(GlobalState.LOG)android.util.Log.i("CONVERSIONRATE"," "+tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate);
			// Only the exact text "0.0" means no conversion. Any other rate, including "0", is
			// parsed and multiplied, so a rate of "0" gives a payment amount of zero.
			if(tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.equals("0.0"))
			{
				s.paymentamount=amt;
			}
			else
			{
				// If Conversion Happens
				double conversionRate=Double.parseDouble(tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.replace(",", ""));
				// Example: amount "1,000" with rate "0.5" gives pa = 1000 × 0.5 = 500.0, which
				// uc.FormatNumber formats. The conversion label then reads "1,000 <service
				// currency> = <formatted 500> <channel currency>".
				double pa=Double.parseDouble(amt.replace(",", ""))*conversionRate;
				s.paymentamount=uc.FormatNumber(pa);
				conversion.setText(amt+" "+tse.Voucher.ServiceThreeCurrencyCode+" = "+s.paymentamount+" "+tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode);
			}
			
			// Vat Commission
			double vatCommission=uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
			// Negative results from the commission helpers are clamped to 0.0. This keeps them out
			// of the total and out of the breakdown text.
			if(vatCommission<=0) vatCommission=0.0;
			
			// Main Commission
			double commission=uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
			if(commission<=0) commission=0.0;
			
			// The cash-back figure is computed from the payment amount and both commissions. It is
			// shown but never added to the total.
			double cahBackCommission=uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount,vatCommission,commission);
			if(cahBackCommission<=0) cahBackCommission=0.0;
			
			double ganAmount=Double.parseDouble(s.paymentamount.replace(",", ""));
			
			// The total is built with String.valueOf, not FormatNumber. A base of 500 with
			// commission 10 and VAT 2 gives "512.0".
			s.paymentamount=String.valueOf(ganAmount+vatCommission+commission);
			
			// The breakdown appears only if at least one of the three figures is positive. For the
			// example above, the first line reads "<formatted 500> + 10.0 + 2.0 = 512.0 <pc>": the
			// commission comes before the VAT, and both are raw doubles.
			if(vatCommission>0||commission>0||cahBackCommission>0)
			{
				String s1=uc.FormatNumber(ganAmount);
				if(commission>0)
				{
					s1=s1+" + "+commission;
				}
				
				if(vatCommission>0)
				{
					s1=s1+" + "+vatCommission;
				}
				
				s1=s1+" = "+s.paymentamount+" "+pc+"\n";
				if(commission>0)
				{
					// For "NG" the commission line uses commissionNG. Other countries use
					// getComString, which puts the figures in a different order for Arabic.
					if(countryCode.equalsIgnoreCase("NG"))
					{
						s1=s1+getResources().getString(R.string.commissionNG) +" = "+uc.FormatNumber(commission)+" "+pc+"\n";
					}
					else
					{
						s1=s1+getComString(uc.FormatNumber(commission),pc,lang,context)+"\n";
					}
				}
				if(vatCommission>0)
				{
					s1=s1+getResources().getString(R.string.vat)+" = "+uc.FormatNumber(vatCommission)+" "+pc+"\n";
				}
				
				if(cahBackCommission>0)
				{
					s1=s1+getResources().getString(R.string.ogmaoneycashback)+" = "+uc.FormatNumber(cahBackCommission)+" "+pc;
				}
				this.commission.setText(s1);
			}
			
			
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
	}
	
	/**
	 * Builds the final payment entity and requests a track id. The amount and commission
	 * arithmetic repeats getAmount but is not inside its own try, so a parse failure there goes to
	 * onClick's catch. The Next checks must have passed first, because the package and area
	 * indexes are used directly.
	 */
	void setDataAfterValidation()
	{
		s=new ServicePaymentEntity();
		String amt=null;
		if(university.ServiceCategoryCode.equals("TV"))
		{
			amt=waterbalance.Packages.get(selectedpackage).PackagePrice;
		}
		else
		{
			amt=amount.getText().toString();
		}
		pc=tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
		// serviceamount keeps the amount before conversion, in the service currency, while
		// paymentamount holds the converted total with commissions.
		s.serviceamount=uc.FormatNumber(Double.parseDouble(amt.replace(",", "")));
		
		
		if(GlobalState.LOG)android.util.Log.i("CONVERSIONRATE"," "+tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate);
		if(tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.equals("0.0"))
		{
			s.paymentamount=amt;
		}
		else
		{
			// If Conversion Happens
			double conversionRate=Double.parseDouble(tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.replace(",", ""));
			double pa=Double.parseDouble(amt.replace(",", ""))*conversionRate;
			s.paymentamount=uc.FormatNumber(pa);
			conversion.setText(amt+" "+tse.Voucher.ServiceThreeCurrencyCode+" = "+s.paymentamount+" "+tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode);
		}
		
		
		
		// Vat Commission
		double vatCommission=uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
		if(vatCommission<=0) vatCommission=0.0;
		
		// Main Commission
		double commission=uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
		if(commission<=0) commission=0.0;
		
		double cahBackCommission=uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount,vatCommission,commission);
		if(cahBackCommission<=0) cahBackCommission=0.0;
		
		double ganAmount=Double.parseDouble(s.paymentamount.replace(",", ""));
		
		s.paymentamount=String.valueOf(ganAmount+vatCommission+commission);
		
		if(vatCommission>0||commission>0||cahBackCommission>0)
		{
			String s1=uc.FormatNumber(ganAmount);
			if(commission>0)
			{
				s1=s1+" + "+commission;
			}
			
			if(vatCommission>0)
			{
				s1=s1+" + "+vatCommission;
			}
			
			s1=s1+" = "+s.paymentamount+" "+pc+"\n";
			if(commission>0)
			{
				if(countryCode.equalsIgnoreCase("NG"))
				{
					s1=s1+getResources().getString(R.string.commissionNG) +" = "+uc.FormatNumber(commission)+" "+pc+"\n";
				}
				else
				{
					s1=s1+getComString(uc.FormatNumber(commission), pc, lang, context)+"\n";
				}
			}
			if(vatCommission>0)
			{
				s1=s1+getResources().getString(R.string.vat)+" = "+uc.FormatNumber(vatCommission)+" "+pc+"\n";
			}
			
			if(cahBackCommission>0)
			{
				s1=s1+getResources().getString(R.string.ogmaoneycashback)+" = "+uc.FormatNumber(cahBackCommission)+" "+pc;
			}
			this.commission.setText(s1);
		}
		
		try
		{
			s.Commission=uc.FormatNumber(commission);
			s.paymentChannelName=tse.Voucher.selectedPaymentChannel.PaymentChannelName;
			if(GlobalState.LOG)android.util.Log.i("VOUCHERAMOUNT",s.paymentamount);
			if(GlobalState.LOG)android.util.Log.i("PaymentChannelCode",tse.Voucher.selectedPaymentChannel.PaymentChannelCode);
			
		
			// Set the data into the entity to send
			s.Commission=uc.FormatNumber(commission);
			s.MobileNumber=number;
			// serviceType is always the literal "Water" for this screen. The account type from the
			// balance lookup goes separately into ServiceType further down.
			s.serviceType="Water";
			s.RefTitle=RefTitle;
			s.ServiceCode=tse.Voucher.ServiceCode;
			Log.d("Alex", ""+s.ServiceCode);
			s.paymentchannel=tse.Voucher.selectedPaymentChannel.PaymentChannelCode;;
			s.PaymentType=tse.Voucher.selectedPaymentChannel.PaymentType;
			s.paymentcurrencycode=tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
			s.servicecurrencyCode=tse.Voucher.ServiceThreeCurrencyCode;
			s.URL=tse.Voucher.selectedPaymentChannel.PaymentChannelLink;
			s.country=securePreferences.getString(Constant.CCountryTwoLetterCode);
			
			double tempAmount=Double.parseDouble(s.paymentamount.replace(",", ""));
			// The tunnel is chosen from the channel's tunnel list using the final total,
			// commissions included.
			s.tunnel=uc.GetTunnel(tse.Voucher.selectedPaymentChannel.PaymentChannelsTunnels, tempAmount);
			s.serviceconfigID=tse.Voucher.ServiceConfigID;
			s.servicepaymentid=tse.Voucher.selectedPaymentChannel.ServicePaymentID;
			s.paymentconfigid=tse.Voucher.selectedPaymentChannel.PaymentChannelConfigID;
			s.countryid=securePreferences.getString(Constant.CCountryID);
			s.networktype=waterbalance.networktype;
			s.CustomerName=waterbalance.CustomerName;
			s.VAT=uc.FormatNumber(vatCommission);
			s.CB=uc.FormatNumber(cahBackCommission);
			s.WalletBalance=tse.Voucher.selectedPaymentChannel.WalletBalance;
			// The service type chosen in the dialog picks the reference, else ServicePosition from
			// the intent. If that is null, not numeric or out of range, s.umemeReferences is left unset.
			try{
				s.umemeReferences=tse.umemeReferences.get(selectedservice!=-1?selectedservice:Integer.parseInt(ServicePosition));
			}catch(Exception e){
				
			}
			// param1 takes the chosen area's code when areas exist, but a non-empty package list
			// then overwrites it with the chosen package's code. With no areas and no packages it
			// is "".
			if(tse.Voucher.areas.size()>0){
				s.param1=tse.Voucher.areas.get(selectedarea).AreaCode;
			}else{
				s.param1="";
			}
			if(waterbalance.Packages.size()>0){
				s.param1=waterbalance.Packages.get(selectedpackage).PackageCode;
			}
			// info2 carries the entered mobile number only when the lookup requires one, and ""
			// otherwise. The summary dialog shows it as the customer's mobile.
			if(waterbalance.isMSISDNreq.equals("True")){
				s.info2=mobilenumber.getText().toString();
			}else{
				s.info2="";
			}
			
			s.ServiceType=waterbalance.ServiceType;

			//-----------------------------------------------------------------------------//
			TrackIDEntity temp=new TrackIDEntity();
			// The track-id request copies fields from s. The reference number goes in as
			// mobilenumber, serviceName reuses ServiceCode, and the device and customer ids come
			// from the encrypted preferences.
			temp.PaymentChannelCode=s.paymentchannel;
			temp.paymenttype=s.PaymentType;
			temp.ServiceCode=s.ServiceCode;
			temp.mobilenumber=s.MobileNumber;
			temp.Amount=s.serviceamount;
			temp.serviceName=s.ServiceCode;
			temp.countryCode=s.country;
			temp.serviceamount=s.serviceamount;
			temp.servicecurrencyCode=s.servicecurrencyCode;
			temp.paymentamount=s.paymentamount;
			temp.paymentcurrencycode=s.paymentcurrencycode;
			temp.serviceconfigID=s.serviceconfigID;
			temp.servicepaymentid=s.servicepaymentid;
			temp.paymentconfigid=s.paymentconfigid;
			temp.countryid=s.countryid;
			temp.deviceudidid=securePreferences.getString(Constant.UUID);
			temp.customerid=securePreferences.getString(Constant.UserID);
			new GetTrackIDService(temp).execute();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
		}	
	}
	
	//GetTrackIDService
	public class GetTrackIDService extends AsyncTask<String, Integer, String> {
		
		/**
		 * The request fields, set once in the constructor and read again in onPostExecute for the
		 * summary amounts.
		 */
		TrackIDEntity temp;
		public GetTrackIDService(TrackIDEntity temp){
			this.temp=temp;
		}

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread before the request and stores the progress dialog
			// in the activity field, so onPostExecute can hide it.
			loadingDialog=uc.showDialog(context);
		}
	
		@Override
		protected String doInBackground(String... params1) {
			// The fields are joined into one object literal in single quotes, with the reference
			// number used for both AccountInfo and msisdn. Values are inserted exactly as they
			// are.
			String params ="{"
					+"'PaymentChannelCode':'"+temp.PaymentChannelCode+"'," 
					+"'ServiceCode':'"+temp.ServiceCode+"'," 
					+"'AccountInfo':'"+temp.mobilenumber+"'," 
					+"'Amount':'"+temp.Amount+"'," 
					+"'msisdn':'"+temp.mobilenumber+"',"
					+"'serviceName':'"+temp.serviceName+"',"
					+"'countryCode':'"+temp.countryCode+"',"
					+"'serviceamount':'"+temp.serviceamount+"',"
					+"'servicecurrencyCode':'"+temp.servicecurrencyCode+"',"
					+"'paymentamount':'"+temp.paymentamount+"',"
					+"'paymentcurrencycode':'"+temp.paymentcurrencycode+"',"
					+"'serviceconfigID':'"+temp.serviceconfigID+"',"
					+"'servicepaymentid':'"+temp.servicepaymentid+"',"
					+"'paymentconfigid':'"+temp.paymentconfigid+"',"
					+"'countryid':'"+temp.countryid+"',"
					+"'customerid':'"+temp.customerid+"',"
					+"'deviceudidid':'"+temp.deviceudidid+"',"
					+"'paymenttype':'"+temp.paymenttype+"'"
					+"}";
			
			// Runs off the UI thread. The result is used as a string that starts with "ERROR" on
			// failure or has the JSON after a ":::" separator.
			return  uc.getServicesOM("gettrackidv2", params,context); 
		}
		

		@Override
		protected void onPostExecute(String result) 
		{
			// A null result would throw in this log call and in the startsWith check, before the
			// dialog is hidden.
			if(GlobalState.LOG)android.util.Log.i("RESPONSESSSSS",result);
			uc.hideDialog(loadingDialog);
			if(!result.startsWith("ERROR"))
			{
				try 
				{
					// Only the part after the first ":::" is parsed. If the separator is missing,
					// index 1 throws, and the catch shows SomeProblemOccured.
					JSONObject jobject=new JSONObject(result.split(":::")[1]);		
					JSONObject statusInfo=jobject.getJSONObject("statusInfo");
					
					String status=statusInfo.getString("Status");
					// Status "0" is the failure case here: the description is shown as an error.
					// Any other status continues with the Trackid.
					if(status.equals("0"))
					{
						String statusdescripyion=statusInfo.getString("StatusDescription");
						if(statusdescripyion.startsWith("UNKNOWN ERROR"))
						{
							ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
						}
						else
						{
							
							JSONArray translations=statusInfo.getJSONArray("Translations");
							JSONObject infos=statusInfo.getJSONObject("Infos");
							
							
							// Info1 is appended to the message with a leading space. For "ar" and
							// "fr" the message is replaced by the translation uc.TranslateText
							// picks for that language, and for "en" the server text is kept. Other
							// languages show the description without Info1.
							StatusDescriptionamount=" "+infos.getString("Info1");
							Log.d("Amounttttttt", ""+StatusDescriptionamount);
							if(lang.toLowerCase().equals("ar")){
								statusdescripyion=uc.TranslateText(translations, "Ar",StatusDescriptionamount)+StatusDescriptionamount;
								
								Log.d("Ar In LowerCaseeee...", ""+statusdescripyion);
								
							}else if(lang.toLowerCase().equals("fr")){
								statusdescripyion=uc.TranslateText(translations, "Fr",StatusDescriptionamount)+StatusDescriptionamount;
								
							}else if(lang.toLowerCase().equals("en")){
								statusdescripyion=statusdescripyion+StatusDescriptionamount;
							}

							uc.ShowErrorDialog(statusdescripyion, context);
						}
					}
					else
					{
						// get trackid and continue with summary
						String TrackID=jobject.getString("Trackid");
						
						// The reference number from the request, passed on as the dialog's
						// MobileNumber.
						String mobilenumber = temp.mobilenumber;
						String PaymentType = paymenttype.getText().toString();
						// The converted and service amounts come from the request copy, but
						// amount2 comes from the activity field s, so it reflects whichever entity
						// s holds when the reply arrives.
						String paymentamountss = uc.FormatNumber(Double.parseDouble(temp.paymentamount.replace(",", "")))+" "+temp.paymentcurrencycode;
						String amount = uc.FormatNumber(Double.parseDouble(temp.serviceamount.replace(",", "")))+" "+temp.servicecurrencyCode;
						String amount2 = uc.FormatNumber(Double.parseDouble(s.paymentamount.replace(",", "")));
						String comission = s.Commission;
						String MobileNumber=s.info2;
						String VAT=s.VAT;
						String CB=s.CB;
						String PaymentCurrencyCode = amount2+" "+pc;
						
						// The arguments are matched by position, not by name: the title text fills
						// the dialog's amount, the total with pc fills paymentamount, the service
						// amount with its currency fills amount3, and info2 fills mobilenumber.
						confirmationDialogue1(TrackID,mobilenumber,title.getText().toString(),PaymentType,PaymentCurrencyCode,comission,paymentamountss,amount,MobileNumber,VAT,CB);
						
					}
					 
				} 
				catch (Exception e)
				{
					e.printStackTrace();	
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
				}
			}
			else
			{
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
			}
		}
	}
	/**
	 * Shows the summary and confirms payment. Within it, MobileNumber is the reference number,
	 * amount is the service title, paymentamount is the formatted total with the channel currency,
	 * and amount3 is the service amount with its currency.
	 */
	private void confirmationDialogue1(String TrackID, String MobileNumber,String amount, String PaymentType, String paymentamount,String comission, String amount2,String amount3,String mobilenumber,String VAT,String CB)
	{
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.summerydialogue1);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setGravity(Gravity.CENTER);
		
		String Data;
		// Arabic and other languages build nearly the same text. In both, the ServiceCode "UMEME"
		// layout shows the customer name, tendered and transferred amounts, and an always-present
		// charges line. Every other code shows the service amount, optional commission lines and a
		// total.
		if(lang.toLowerCase().equals("ar")){
			if(s.ServiceCode.equalsIgnoreCase("UMEME")){
				Data =uc.GetString(R.string.ogmoneyrefno, context)+ ": " + TrackID + "\n" 
						+ getResources().getString(R.string.Customername) + waterbalance.CustomerName+ "\n";
				Data +=RefTitle +": "+ MobileNumber + "\n";
				if(waterbalance.isMSISDNreq.equals("True"))
					Data +=getResources().getString(R.string.customermobile) + mobilenumber + "\n";
				Data +=uc.GetString(R.string.sservice, context)+ ": " + amount + "\n";
				Data +=uc.GetString(R.string.spayment_type, context)+ ": " + PaymentType
				+ "\n" ;
				Data += getResources().getString(R.string.amounttendered) + ": " 
						+ paymentamount + "\n";
				Data +=getResources().getString(R.string.amounttransferred) + amount3+ "\n" ;
				Data += getResources().getString(R.string.taxesogmoneycharges)+": "+comission+" "+pc + "\n" ;
				// The VAT and cash-back lines are skipped only when the formatted value is exactly
				// "0". Any other formatting of zero would still be printed.
				if (!VAT.equalsIgnoreCase("0")) {
					Data += getResources().getString(R.string.vat) + ": "
							+ VAT + " "+ pc + "\n";
				}
				if (!CB.equalsIgnoreCase("0")) {
					Data += getResources().getString(R.string.ogmaoneycashback) + ": "
							+ CB + " "+ pc + "\n";
				}
			}else{
				Data =uc.GetString(R.string.srefNo, context)+ ": " + TrackID + "\n";
				Data +=RefTitle +": "+ MobileNumber + "\n";
				if(waterbalance.isMSISDNreq.equals("True"))
					Data +=uc.GetString(R.string.smob, context) +": "+ mobilenumber + "\n";
				Data +=uc.GetString(R.string.sservice, context)+ ": " + amount + "\n";
				Data +=uc.GetString(R.string.spayment_type, context)+ ": " + PaymentType
				+ "\n" ;
				Data +=uc.GetString(R.string.ServiceAmount, context)+ ": " 
						+ amount3 + "\n";
				// The commission line is shown only when its formatted value is not "0". The
				// "UMEME" layout above prints the charges line without this check.
				if(!comission.equalsIgnoreCase("0"))
				{
					if(countryCode.equalsIgnoreCase("NG"))
					{
						Data +=getResources().getString(R.string.commissionNG)+": "+comission+" "+pc + "\n" ;
					}
					else
					{
						Data +=getComString(comission, pc, lang, context)+ "\n" ;
					}
				}
				if(!VAT.equalsIgnoreCase("0"))
				{
					Data +=getResources().getString(R.string.vat)+": "+VAT+" "+pc + "\n" ;
				}
				if(!CB.equalsIgnoreCase("0"))
				{
					Data +=getResources().getString(R.string.ogmaoneycashback)+": "+CB+" "+pc + "\n" ;
				}
				Data += uc.GetString(R.string.stot, context)+ ": " + paymentamount+ "\n" ;
			}
			
		}else{
			if(s.ServiceCode.equalsIgnoreCase("UMEME")){
				Data = uc.GetString(R.string.ogmoneyrefno, context)+ ": " + TrackID + "\n" 
						+ getResources().getString(R.string.Customername) + waterbalance.CustomerName+ "\n";
				Data +=RefTitle +": "+ MobileNumber + "\n";
				if(waterbalance.isMSISDNreq.equals("True"))
					Data += getResources().getString(R.string.customermobile) + mobilenumber+ "\n";
				Data +=uc.GetString(R.string.sservice, context)+ ": " + amount + "\n";
				Data +=uc.GetString(R.string.spayment_type, context)+ ": " + PaymentType
				+ "\n" ;
				Data += uc.GetString(R.string.amounttendered, context) + paymentamount
						+ "\n" ;
				Data += getResources().getString(R.string.amounttransferred) + amount3 + "\n";
				Data += getResources().getString(R.string.taxesogmoneycharges)+": "+comission+" "+pc + "\n" ;
				if (!VAT.equalsIgnoreCase("0")) {
					Data += getResources().getString(R.string.vat) + ": "
							+ VAT + " "+ pc + "\n";
				}
				if (!CB.equalsIgnoreCase("0")) {
					Data += getResources().getString(R.string.ogmaoneycashback) + ": "
							+ CB + " "+ pc + "\n";
				}
			}else{
				Data = uc.GetString(R.string.srefNo, context)+ ": " + TrackID + "\n" ;
				Data +=RefTitle +": "+ MobileNumber + "\n";
				if(waterbalance.isMSISDNreq.equals("True"))
					Data += uc.GetString(R.string.smob, context) +": "+ mobilenumber+ "\n";
				Data +=uc.GetString(R.string.sservice, context)+ ": " + amount + "\n";
				Data +=uc.GetString(R.string.spayment_type, context)+ ": " + PaymentType
				+ "\n" ;
				Data +=uc.GetString(R.string.ServiceAmount, context)+ ": " 
						+ amount3 + "\n";
				if(!comission.equalsIgnoreCase("0"))
				{
					if(countryCode.equalsIgnoreCase("NG"))
					{
						Data +=getResources().getString(R.string.commissionNG)+": "+comission+" "+pc + "\n" ;
					}
					else
					{
						Data +=getComString(comission, pc, lang, context)+ "\n" ;
					}
				}
				if(!VAT.equalsIgnoreCase("0"))
				{
					Data +=getResources().getString(R.string.vat)+": "+VAT+" "+pc + "\n" ;
				}
				if(!CB.equalsIgnoreCase("0"))
				{
					Data +=getResources().getString(R.string.ogmaoneycashback)+": "+CB+" "+pc + "\n" ;
				}
				Data += uc.GetString(R.string.stot, context)+ ": " + paymentamount+ "\n" ;
			}
			
		}
		
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(Data);
		
		Button cancel = (Button) dialog.findViewById(R.id.scancel);
		cancel.setOnClickListener(new OnClickListener() {	
		
			@Override
			public void onClick(View v) {
				dialog.cancel();				
			}
		});
		Button submit = (Button) dialog.findViewById(R.id.sSubmit);
		// The track id is copied into a final local so the anonymous submit listener can pass it
		// to Pay.
		final String DataID = TrackID;
		submit.setOnClickListener(new OnClickListener() {	
		
		@Override
			public void onClick(View v) {
				// Pay runs before the dialog closes, so the next screen is already started when
				// the summary goes away.
				Pay(DataID);
				dialog.cancel();				
			}
		});
		dialog.show();
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is used by every login launch on this screen. A successful login only
		// refreshes the channel balance text; it does not repeat the Next action.
		if (requestCode == 1 && resultCode == RESULT_OK)
		{
			setPayentChannels();
		}
	}
	
	/**
	 * Sets the Balance text shown for each top-level channel from the login state stored in
	 * preferences. The wallet whose code matches WCODE gets "<balance> <currency>", other "-W"
	 * channels get addAccount when logged in or notLogged otherwise, and every remaining channel
	 * gets "". Container child channels are not touched.
	 */
	void setPayentChannels()
	{
		try{
			// Updating Wallet Balance and Login Values
			String walletCode=securePreferences.getString(Constant.WCODE);
			String walletBalance=securePreferences.getString(Constant.WBALANCE);
			String walletCurrency=securePreferences.getString(Constant.WCURRENCY);
			String strLogin =securePreferences.getString(Constant.Active);
			for(int i=0;i<tse.Voucher.PaymentChannel.size();i++)
			{
				PaymentChannelService pc=tse.Voucher.PaymentChannel.get(i);
				// Checking the code match first means the linked wallet shows its balance even
				// though its code may also end in "-W".
				if(pc.PaymentChannelCode.equals(walletCode))
				{
					tse.Voucher.PaymentChannel.get(i).Balance=walletBalance+" "+walletCurrency;	
				}
				else if(pc.PaymentChannelCode.endsWith("-W")&& strLogin.equalsIgnoreCase("true"))
				{
					tse.Voucher.PaymentChannel.get(i).Balance=context.getResources().getString(R.string.addAccount);
				}
				else if(pc.PaymentChannelCode.endsWith("-W"))
				{
					tse.Voucher.PaymentChannel.get(i).Balance=context.getResources().getString(R.string.notLogged);
				}
				else
				{
					tse.Voucher.PaymentChannel.get(i).Balance="";
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
		}
	}
	/**
	 * Finishes s with the track id, instructions and the translated and English service names,
	 * then routes it by payment type. Wallet payments need a login and then either fingerprint or
	 * password verification; every other type goes to PaymentActivity.
	 */
	private void Pay(String trackid)
	{
		// set the TrackID Number
		s.TrackID=trackid;
		// set the Instructions
		s.instruction=uc.getServiceInfo(tse.ServiceInfo, tse.Voucher.ServiceID, lang);
		// The same translated group name as the screen title, kept next to the untranslated name
		// in serviceNameEng.
		s.serviceName=uc.getString(university.Translationssg, university.ServiceGroupName, lang);
		s.serviceNameEng=university.ServiceGroupName;
		
		try 
		{
			// Only a PaymentType of "ONEGLOBALWALLET" (any case) takes the wallet path. The entity
			// travels as the "ServicePaymentDetails" extra in both paths.
			if(tse.Voucher.selectedPaymentChannel.PaymentType.equalsIgnoreCase("ONEGLOBALWALLET"))
			{
				String strLogin = securePreferences.getString(Constant.Active);
				if(strLogin.equalsIgnoreCase("true"))
				{
					// A FingureprintAuthentication value of "true" sends the user to
					// FingerPrintActivity. Any other value, including empty, uses
					// WalletPasswordActivity.
					String Verification=securePreferences.getString(Constant.FingureprintAuthentication);
					if(Verification.equalsIgnoreCase("true"))
					{
						Intent nextScreen = new Intent(context, FingerPrintActivity.class);
						nextScreen.putExtra("ServicePaymentDetails",s);
						startActivity(nextScreen);
					}
					else
					{
						Intent nextScreen = new Intent(context, WalletPasswordActivity.class);
						nextScreen.putExtra("ServicePaymentDetails",s);
						startActivity(nextScreen);
					}
				}
				else
				{
					Intent nextScreen = new Intent(context, LoginActivity.class);
					nextScreen.putExtra("ActivityResult",true);
					nextScreen.putExtra("ReturnBackOnSamePage",true);
					startActivityForResult(nextScreen,1);
				}
			}
			else
			{
				// Pass Data to payment Page
				Intent nextScreen = new Intent(context, PaymentActivity.class);
				nextScreen.putExtra("ServicePaymentDetails",s);
				startActivity(nextScreen);		
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
		}
	}
	
	
	/**
	 * Builds the commission line of the breakdown and the summary. Arabic puts the currency and
	 * amount first, followed by a fixed text prefix and the charges label. Other languages give
	 * "<label> = 10 <currency>" for amount "10".
	 */
	public String getComString(String amount,String currency,String lang,Context context)
	{
		// The language passed in is lower-cased before the comparison, so "AR" also takes the
		// Arabic format.
		if(lang.toLowerCase().equals("ar"))
		{
			return currency+" "+amount+" = "+"Og Money "+context.getResources().getString(R.string.taxesogmoneycharges);
		}
		else
		{
			return context.getResources().getString(R.string.taxesogmoneycharges)+" = "+amount+" "+currency;
		}
	}
}
