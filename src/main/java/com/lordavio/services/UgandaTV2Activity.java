/*
 * Screen for paying a looked-up TV or utility account. The previous screen supplies the account
 * lookup, the voucher and the service group through the intent. The user picks an amount, either
 * typed, fixed or chosen from prepaid denominations, and a payment channel. getAmount recomputes
 * the currency conversion and the fee lines each time either one changes. On Next, after the input
 * and login checks pass, setDataAfterValidation builds the payment entity, validates it and starts
 * GetTrackIDService. A successful track ID opens a confirmation dialog, and its Submit calls Pay,
 * which forwards the entity to the fingerprint, wallet password or generic payment screen. The
 * selected channel is kept in tse.Voucher.selectedPaymentChannel, and the entity s and currency pc
 * are shared fields rewritten by several methods.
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
import com.lordavio.model.UgandaTVResp;
import com.lordavio.model.ValidityCheck;
import com.lordavio.model.VoucherServiceDetailEntity;
import com.lordavio.payment_receipt.FingerPrintActivity;
import com.lordavio.payment_receipt.PaymentActivity;
import com.lordavio.payment_receipt.WalletPasswordActivity;
import com.lordavio.utility.AmountAdapter;
import com.lordavio.utility.ContainerPaymentChannelAdapter;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles the amount button, the Next layout and the payment type button by switching
 * on the view id.
 */
public class UgandaTV2Activity extends Activity implements OnClickListener {
	
	/**
	 * Voucher details from the intent; its Voucher.selectedPaymentChannel is the channel that
	 * getAmount, setDataAfterValidation, the picker listeners and Pay all read or write.
	 */
	VoucherServiceDetailEntity tse;
	/**
	 * Service group from the intent; supplies the logo path, the translated title and
	 * ServiceGroupType. initIcon reads it outside any try block, so the intent must carry it.
	 */
	TelecomOperatorEntity others;
	UtilityClass uc;
	GlobalState gs;
	
	/**
	 * Payment entity under construction. Both getAmount and setDataAfterValidation replace it with
	 * a new instance, so Pay and the confirmation dialog see whichever was assigned last.
	 */
	ServicePaymentEntity s;
	Button btnAmount;
	DisplayImageOptions options;
	File cacheDir;
	Context context;
	Dialog loadingDialog;
	SecurePreferences securePreferences;
	/**
	 * lang is the device locale language code, which picks alignment and translations. pc is the
	 * selected channel's three-letter currency, set during the amount calculation and later read
	 * by the confirmation dialog.
	 */
	String lang,pc;
	Button paymenttype;
	/**
	 * amount holds the service amount as text. It is the input to every calculation, and in
	 * prepaid mode it is hidden but still set from the chosen denomination.
	 */
	TextView amount,title,info,conversion,commission;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Account lookup passed in as "Response"; supplies Balance, msisdn, CustomerName, isEditable
	 * and the other fields copied into the payment entity.
	 */
	UgandaTVResp response;
	/**
	 * The three donation strings are passed straight through into the payment entity. cc is the
	 * stored country two-letter code; the value NG switches the commission label.
	 */
	String selectedPackage,donationAmount,donationcurrency,donationDonationCentre,com_2="",RefTitle="",cc="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uganda_tv2_activity);
		context=this;
		uc=new UtilityClass();
		gs=GlobalState.GetGlobalState();
		lang=getResources().getConfiguration().locale.getLanguage();
		// Any uncaught exception on any thread is now routed to MyExceptionHandler, given
		// SplashActivity as its target class.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashActivity.class)); 
		// Preferences opened with the GlobalState name and keys; later reads of Active,
		// Activation, wallet and user values all go through this instance.
		securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY,gs.KEYSEC);
		cc=securePreferences.getString(Constant.CCountryTwoLetterCode);
		
		// The three extras are cast from Serializable; a missing one leaves the field null, and
		// setData then ends in its catch with the generic error dialog.
		others=(TelecomOperatorEntity) getIntent().getSerializableExtra("TelecomOperatorEntity");
		tse=(VoucherServiceDetailEntity) getIntent().getSerializableExtra("VoucherServiceDetailEntity");
		response=(UgandaTVResp) getIntent().getSerializableExtra("Response");
		
		donationAmount=getIntent().getStringExtra("donationAmount");
		donationcurrency=getIntent().getStringExtra("donationcurrency");
		donationDonationCentre=getIntent().getStringExtra("donationDonationCentre");
		
		selectedPackage=getIntent().getStringExtra("package");
		RefTitle=getIntent().getStringExtra("RefTitle");
		conversion=(TextView) findViewById(R.id.conversion);
		commission=(TextView) findViewById(R.id.commission);
		info=(TextView) findViewById(R.id.info);
		
		// Display options: show the loading drawable for an empty URI, clear the view before
		// loading, cache on disk, scale exactly, decode as RGB_565 (2 bytes per pixel), and fade
		// in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.loading).resetViewBeforeLoading().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
		
		// The shared ImageLoader singleton is configured here with an unlimited disk cache under
		// the app's own cache directory, with file names derived from hash codes.
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).discCache(new UnlimitedDiscCache(cacheDir)).discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
		imageLoader.init(config);
		
		// setData selects a default channel and computes fees. setPayentChannels then fills the
		// Balance labels that the channel picker shows and that the wallet check in onGroupExpand
		// compares.
		initIcon(gs.ImgPath + others.Image);
		setData();
		setPayentChannels();
	}
	
	
	public void Home(View v)
	{
		// CLEAR_TOP with NEW_TASK returns to an existing MainActivity and drops the screens
		// stacked above it.
		Intent i = new Intent(context,MainActivity.class);
	    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    context.startActivity(i);
	}
	
	//Set icon under the heading bar
	void initIcon(String ImgPath)
	{
		// The listener callbacks are all empty, so a failed load only leaves whatever the options
		// show; nothing else reacts.
		ImageView image= (ImageView) findViewById(R.id.selectedLogo);
		imageLoader.displayImage(ImgPath, image, options, new ImageLoadingListener() {
			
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
		// Every step below runs inside one try; the first exception skips the rest of the setup
		// and shows the generic error dialog.
		try
		{
			title=(TextView) findViewById(R.id.title);
			title.setText(uc.getString(others.Translationssg, others.ServiceGroupName, lang));
			// Only Arabic right-aligns the conversion and commission labels; every other language
			// keeps the layout's gravity.
			if(!lang.equalsIgnoreCase("fr"))
			{
				if(lang.equalsIgnoreCase("ar"))
				{
					conversion.setGravity(Gravity.RIGHT);
					commission.setGravity(Gravity.RIGHT);
				}
			}
			
			LinearLayout Next=(LinearLayout) findViewById(R.id.Next);
			Next.setOnClickListener(this);
			
			amount=(TextView) findViewById(R.id.amount);
			// The field starts at the looked-up Balance. It stays editable only when isEditable is
			// exactly the lowercase "true", since this check is case-sensitive unlike the
			// isPrepaid check below.
			amount.setText(response.Balance);
			if(!response.isEditable.equals("true"))
			{
				amount.setEnabled(false);
			}
			btnAmount=(Button) findViewById(R.id.amountSelect);
			btnAmount.setOnClickListener(this);
			// Prepaid vouchers replace the text field with a denomination button, and the first
			// denomination is preselected. This getAmount call may run before the channel is
			// chosen further down; getAmount swallows any exception, and the call after the
			// channel selection recomputes.
			if(tse.Voucher.isPrepaid.equalsIgnoreCase("true"))
			{
				btnAmount.setVisibility(View.VISIBLE);
				amount.setVisibility(View.GONE);
				
				Log.d("size of deno", tse.Voucher.prepaidDenomincationsList.size()+"");
				if(tse.Voucher.prepaidDenomincationsList.size()>0)
				{
					
					btnAmount.setText(tse.Voucher.prepaidDenomincationsList.get(0).DenominationAmount + " " + tse.Voucher.ServiceThreeCurrencyCode);
					amount.setText(tse.Voucher.prepaidDenomincationsList.get(0).DenominationAmount);
					getAmount();
				}
			}
			
			// The watcher is attached after the initial setText calls, so those do not trigger it.
			// Later typing, and denomination picks that call amount.setText, recompute the fee
			// labels through getAmount.
			amount.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(!s.equals(""))
					{
						getAmount();
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			
			// The vodafone, zuku and smart codes show only the reference line. kcca and ura show
			// the reference and the customer name. Every other code replaces the reference with
			// the name alone.
			info.setText(RefTitle+": "+response.msisdn);
			if(!((tse.Voucher.ServiceCode.equals("interswitch_vodafone-UT"))||(tse.Voucher.ServiceCode.equals("interswitch_zuku-UT")) ||(tse.Voucher.ServiceCode.equals("interswitch_smart-UT"))))
			{
				if(tse.Voucher.ServiceCode.equalsIgnoreCase("interswitch_kcca-UT") || tse.Voucher.ServiceCode.equalsIgnoreCase("interswitch_ura-UT"))
				{
					info.setText(RefTitle+": "+response.msisdn + "\n"+getResources().getString(R.string.name)+ ": "+response.CustomerName);
				}else{
				info.setText(getResources().getString(R.string.name)+ ": "+response.CustomerName);
				}
			}
			
			
			paymenttype=(Button) findViewById(R.id.paymenttype);
			paymenttype.setOnClickListener(this);
			// Default channel: the first child of the first group when that group is a container,
			// otherwise the first group itself. With an empty list nothing is selected, the button
			// stays blank, and Next later rejects the form.
			if(tse.Voucher.PaymentChannel.size()>0)
			{
				if(tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.size()>0)
				{
					tse.Voucher.selectedPaymentChannel=tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0);
					paymenttype.setText(tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0).PaymentChannelName);
				}else{
					tse.Voucher.selectedPaymentChannel=tse.Voucher.PaymentChannel.get(0);
					paymenttype.setText(tse.Voucher.PaymentChannel.get(0).PaymentChannelName);
				}
				getAmount();
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}
	}

	@Override
	public void onClick(View v) {
		Dialog listDialog;
		switch (v.getId()) {
		case R.id.amountSelect:
			// The popup lists the prepaid denominations with the service currency; it reuses the
			// country list layout, only retitled.
			AmountAdapter amountAdapter = new AmountAdapter(context,R.layout.amountselect,tse.Voucher.prepaidDenomincationsList,tse.Voucher.ServiceThreeCurrencyCode);
			listDialog = new Dialog(context, R.style.CustomDialog);
			listDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			int resId = R.layout.country_list_popup1;
			
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View myView = inflater.inflate(resId, null, false);
			TextView header = (TextView) myView.findViewById(R.id.title);
			header.setText(getResources().getString(R.string.selectAmnt));
			ListView listV = (ListView) myView.findViewById(R.id.listView);
			listV.setAdapter(amountAdapter);
			listV.requestFocus();
			
			final Dialog settingsDialog=listDialog;
			
			listV.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Setting the hidden amount text fires the TextWatcher, so the fee labels
					// refresh for the picked denomination.
					btnAmount.setText(tse.Voucher.prepaidDenomincationsList.get(position).DenominationAmount+ " " + tse.Voucher.ServiceThreeCurrencyCode);
					amount.setText(tse.Voucher.prepaidDenomincationsList.get(position).DenominationAmount);
					settingsDialog.cancel();
				}
			});
			
			Button Cancel=(Button) myView.findViewById(R.id.cancel); 
			Cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					settingsDialog.cancel();
				}
			});
			
			listDialog.setContentView(myView);
			listDialog.show();
			break;
		case R.id.Next:
			// The amount must be non-empty and parse as a double greater than zero. Commas are not
			// stripped here, so text such as 1,000 fails the parse and shows FillProperDetail.
			String amntsu=amount.getText().toString();
			if( amntsu.length()>0)
			{
				try
				{
					double amnt=Double.parseDouble(amntsu);
					if(amnt<=0)
					{
						ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
						break;
					}
				}catch(Exception e){
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
					break;
				}
			}else{
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
				break;
			}
			
			
			// A blank payment type label means setData found no channel, so the form is rejected.
			if(paymenttype.getText().toString().length()<=0)
			{
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
				break;
			}
			
			// An active session proceeds straight to building the payment. Otherwise Activation
			// "1" offers re-registration, and anything else opens login with request code 1 to
			// come back here.
			if(securePreferences.getString(Constant.Active).equalsIgnoreCase("true"))
			{
				setDataAfterValidation();
			}else{
				if(securePreferences.getString(Constant.Activation).equals("1"))
				{
					previousUserNotifyDialog();
				}else{
				Intent LoginIntent = new Intent(context, LoginActivity.class);
				LoginIntent.putExtra("ActivityResult", true);
				LoginIntent.putExtra("ReturnBackOnSamePage", true);
				startActivityForResult(LoginIntent, 1);
				}
			}
			
			
			break;
		case R.id.paymenttype:
			
			// Channel picker: top-level groups are channels or containers, and children are the
			// channels inside a container.
			Dialog pclistDialog = new Dialog(context, R.style.CustomDialog);
			pclistDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			final Dialog pcsettingsDialog=pclistDialog;
			ContainerPaymentChannelAdapter CPCadap=new ContainerPaymentChannelAdapter(this, tse.Voucher.PaymentChannel);
			int PcresId = R.layout.payment_expandable_list;
			
			LayoutInflater pcinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View PcmyView = pcinflater.inflate(PcresId, null, false);
			
			
			ExpandableListView expandableList=(ExpandableListView) PcmyView.findViewById(R.id.expandableListView);
			expandableList.setAdapter(CPCadap);
			TextView titletest=(TextView) PcmyView.findViewById(R.id.title);
			titletest.setText(getResources().getString(R.string.selectPaymentChannel));
			expandableList.setOnGroupExpandListener(new OnGroupExpandListener() {
				
				@Override
				public void onGroupExpand(int groupPosition) {
					// Only groups without children are selected by expanding them; container
					// groups just expand to show their children. The picker closes after any
					// childless group, including the toast and login outcomes.
					if(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.size()<=0)
					{
						// Wallet channels, whose code ends in "-W", need an active session. One
						// whose Balance label equals the addAccount string is refused with a
						// toast; that label is set by setPayentChannels.
						if(tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W"))
						{
							if(securePreferences.getString(Constant.Active).equalsIgnoreCase("true"))
							{
								if(tse.Voucher.PaymentChannel.get(groupPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount)))
								{
									Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
								}else{
									tse.Voucher.selectedPaymentChannel=tse.Voucher.PaymentChannel.get(groupPosition);
									paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
									 
									getAmount();
								}
							}else{
								// This login launch omits ReturnBackOnSamePage; its result still
								// arrives on request code 1 and refreshes the balance labels.
								Intent LoginIntent = new Intent(context, LoginActivity.class);
								LoginIntent.putExtra("ActivityResult", true);
								startActivityForResult(LoginIntent, 1);
							}
						}else{
							tse.Voucher.selectedPaymentChannel=tse.Voucher.PaymentChannel.get(groupPosition);
							paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
							 
							getAmount();
						}
						pcsettingsDialog.cancel();
					}
				}
			});
			
			expandableList.setOnChildClickListener(new OnChildClickListener() {
				
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					
					// A child channel is accepted only if it passes uc.nullCheck on WalletBalance,
					// and a wallet child also needs an active session and a Balance other than the
					// addAccount label. The dialog closes whatever the outcome.
					if(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W"))
					{
						if(securePreferences.getString(Constant.Active).equalsIgnoreCase("true"))
						{
							if(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount)))
							{
								Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
							}else if(uc.nullCheck(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).WalletBalance))
							{
								tse.Voucher.selectedPaymentChannel=tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition);
								paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
								 
								getAmount();
							}else{
								Toast.makeText(context, getResources().getString(R.string.noAccount), Toast.LENGTH_LONG).show();
							}
						}else{
							Intent LoginIntent = new Intent(context, LoginActivity.class);
							LoginIntent.putExtra("ActivityResult", true);
							startActivityForResult(LoginIntent, 1);
						}
					}else if(uc.nullCheck(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).WalletBalance))
					{
						tse.Voucher.selectedPaymentChannel=tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition);
						paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
						 
						getAmount();
					}else{
						Toast.makeText(context, getResources().getString(R.string.noAccount), Toast.LENGTH_LONG).show();
					}
					pcsettingsDialog.cancel();
					
					// Returning false reports the click as not handled to the ExpandableListView.
					return false;
				}
			});

			Button RecipientCancel=(Button) PcmyView.findViewById(R.id.cancel); 
			RecipientCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pcsettingsDialog.cancel();
					
				}
			});
			
			pclistDialog.setContentView(PcmyView);
			pclistDialog.show();
			
			
			
			break;

		default:
			break;
		}
	}
	
	void previousUserNotifyDialog()
	{
		// Shown to users with Activation "1" who are not active. Yes opens login exactly as Next's
		// last fallback does, so the result returns on request code 1.
		AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setTitle(getResources().getString(R.string.Login));
		ad.setMessage(getResources().getString(R.string.registerAgain));
		ad.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener(){
	         @Override
	         public void onClick(DialogInterface ad, int which) {
	        	ad.cancel();
	     		Intent LoginIntent = new Intent(context, LoginActivity.class);
	     		LoginIntent.putExtra("ActivityResult", true);
	     		LoginIntent.putExtra("ReturnBackOnSamePage", true);
	     		startActivityForResult(LoginIntent, 1);
	         }
	     });
		ad.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener(){
	         @Override
	         public void onClick(DialogInterface ad, int which) {
	        	ad.cancel();
	         }
	     });
		ad.show();
	}
	
	private void getAmount() {
		// Both labels are cleared first, so a recalculation with no fees, or one that throws,
		// leaves no stale text.
		conversion.setText("");
		commission.setText("");
		double payment_amount, vatComm, comm, cashbackcomm, totalcomm;
		com_2 = "";

		s = new ServicePaymentEntity();
		try {

			pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
			if (GlobalState.LOG)
				Log.i("CONVERSIONRATE", " " + tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate);
			// Same currency: the typed text becomes the payment amount unchanged. Otherwise rate
			// times price is formatted and shown; e.g. amount 100 at rate 3.5 gives 350, shown as
			// "100.0 <service> = 350 <channel>" because String.valueOf prints 100.0.
			if (tse.Voucher.ServiceThreeCurrencyCode.equals(pc)) {
				s.paymentamount = amount.getText().toString();

			} else {
				double rate = Double.parseDouble(tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate
						.replace(",", ""));
				double servicePrice = Double.parseDouble(amount.getText()
						.toString().replace(",", ""));
				s.paymentamount = uc.FormatNumber(rate * servicePrice);

				String DB = String.valueOf(servicePrice);
				String DE = s.paymentamount;
				String DBEFORE = tse.Voucher.ServiceThreeCurrencyCode;
				String DAFTER = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
				String com_1 = DB + " " + DBEFORE + " = " + DE + " " + DAFTER;
				conversion.setText(com_1);
			}

			// Fees are computed on the converted amount, and negative results are clamped to zero.
			// Cashback depends on VAT and commission but is not added to the total.
			vatComm = uc.getVatCommission(tse.Voucher.selectedPaymentChannel,s.paymentamount);
			vatComm = vatComm <= 0 ? 0 : vatComm;
			comm = uc.getCommission(tse.Voucher.selectedPaymentChannel,s.paymentamount);
			comm = comm <= 0 ? 0 : comm;
			cashbackcomm = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel,s.paymentamount, vatComm, comm);
			cashbackcomm = cashbackcomm <= 0 ? 0 : cashbackcomm;
			payment_amount = Double.parseDouble(s.paymentamount.replace(",", ""));
			// Total = payment + VAT + commission; e.g. 350 + 1 + 5 = 356, stored as the
			// String.valueOf text "356.0", which later parses strip of commas.
			totalcomm = payment_amount + vatComm + comm;
			s.paymentamount = String.valueOf((totalcomm));

			if (vatComm > 0 || comm > 0 || cashbackcomm > 0) {
				// In the sum line, comm and vatComm are appended as raw doubles (5.0), while the
				// base amount goes through FormatNumber; the total is followed by the channel
				// currency.
				String com_2 = uc.FormatNumber(payment_amount);
				if (comm > 0)
					com_2 = com_2 + " + " + comm;

				if (vatComm > 0)
					com_2 = com_2 + " + " + vatComm;
				com_2 = com_2 + " = " + s.paymentamount + " " + pc + "\n";

				
				if (comm > 0) {
					// Nigeria uses a fixed commissionNG label; other countries get a localized
					// line from uc.getComString.
					if(cc.equalsIgnoreCase("NG"))
					{
						com_2 = com_2 + getResources().getString(R.string.commissionNG)
								+ " = " + uc.FormatNumber(comm) + " " + pc
								+ "\n";	
					}else{
					String GetString=uc.getComString(uc.FormatNumber(comm), pc, lang,context);
					com_2 = com_2 + GetString + "\n";
					}
				}

				if (vatComm > 0)
					com_2 = com_2 + getResources().getString(R.string.vat)
							+ " = " + uc.FormatNumber(vatComm) + " " + pc + "\n";

				if (cashbackcomm > 0)
					com_2 = com_2 + getResources().getString(R.string.cashback)
							+ " = " + uc.FormatNumber(cashbackcomm) + " " + pc;
				commission.setText(com_2);
			}

		} catch (Exception e) {
			// Failures are only printed; the entity keeps whatever fields were set before the
			// exception.
			e.printStackTrace();
		}
	}
	
	
	//Builds the payment details, validates them and requests a track id
	void setDataAfterValidation()
	{
			s = new ServicePaymentEntity();
			double payment_amount, vatComm, comm, cashbackcomm, totalcomm;
			com_2 = "";
			pc= tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
			// serviceamount is the typed amount with commas stripped and reformatted; it stays in
			// the service currency, unlike paymentamount.
			s.serviceamount=uc.FormatNumber(Double.parseDouble(amount.getText().toString().replace(",", "")));
			if (GlobalState.LOG)
				Log.i("CONVERSIONRATE", " " + tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate);
			// The fee calculation repeats getAmount's, so the labels and the entity reflect the
			// current amount and channel when Next is pressed.
			if (tse.Voucher.ServiceThreeCurrencyCode.equals(pc)) {
				s.paymentamount = amount.getText().toString();
				
			} else {

				double rate = Double.parseDouble(tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate
						.replace(",", ""));
				double servicePrice = Double.parseDouble(amount.getText()
						.toString().replace(",", ""));
				s.paymentamount = uc.FormatNumber(rate * servicePrice);

				String DB = String.valueOf(servicePrice);
				String DE = s.paymentamount;
				String DBEFORE = tse.Voucher.ServiceThreeCurrencyCode;
				String DAFTER = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
				String com_1 = DB + " " + DBEFORE + " = " + DE + " " + DAFTER;
				conversion.setText(com_1);
			}

			vatComm = uc.getVatCommission(tse.Voucher.selectedPaymentChannel,s.paymentamount);
			vatComm = vatComm <= 0 ? 0 : vatComm;
			comm = uc.getCommission(tse.Voucher.selectedPaymentChannel,s.paymentamount);
			comm = comm <= 0 ? 0 : comm;
			cashbackcomm = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel,s.paymentamount, vatComm, comm);
			cashbackcomm = cashbackcomm <= 0 ? 0 : cashbackcomm;
			payment_amount = Double.parseDouble(s.paymentamount.replace(",", ""));
			totalcomm = payment_amount + vatComm + comm;
			s.paymentamount = String.valueOf((totalcomm));

			if (vatComm > 0 || comm > 0 || cashbackcomm > 0) {
				String com_2 = uc.FormatNumber(payment_amount);
				if (comm > 0)
					com_2 = com_2 + " + " + comm;

				if (vatComm > 0)
					com_2 = com_2 + " + " + vatComm;

				com_2 = com_2 + " = " + s.paymentamount + " " + pc + "\n";
				if (comm > 0) {
					if(cc.equalsIgnoreCase("NG"))
					{
						com_2 = com_2 + getResources().getString(R.string.commissionNG)
								+ " = " + uc.FormatNumber(comm) + " " + pc
								+ "\n";	
					}else{
					String GetString=uc.getComString(uc.FormatNumber(comm), pc, lang,context);
					com_2 = com_2 + GetString + "\n";
					}
				}
				if (vatComm > 0)
					com_2 = com_2 + getResources().getString(R.string.vat)
							+ " = " + uc.FormatNumber(vatComm) + " " + pc + "\n";

				if (cashbackcomm > 0)
					com_2 = com_2 + getResources().getString(R.string.cashback)
							+ " = " + uc.FormatNumber(cashbackcomm) + " " + pc;
				commission.setText(com_2);
			}
			
			// Commission, VAT and cashback are kept as formatted strings; the confirmation dialog
			// hides each one whose text is exactly "0".
			s.Commission=uc.FormatNumber(comm);
			
			s.paymentChannelName=tse.Voucher.selectedPaymentChannel.PaymentChannelName;
			if(gs.LOG)
			{
			Log.i("VOUCHERAMOUNT",s.paymentamount);
			Log.i("PaymentChannelCode",tse.Voucher.selectedPaymentChannel.PaymentChannelCode);
			}
			s.MobileNumber=response.msisdn;
			s.serviceType="UtilityTV";
			s.ServiceCode=tse.Voucher.ServiceCode;
			// s.isPrepaid is filled from Voucher.hashMobileNumber, not from Voucher.isPrepaid.
			s.isPrepaid=tse.Voucher.hashMobileNumber;
			
			s.paymentchannel=tse.Voucher.selectedPaymentChannel.PaymentChannelCode;
			s.PaymentType=tse.Voucher.selectedPaymentChannel.PaymentType;
			s.paymentcurrencycode=tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
			s.servicecurrencyCode=tse.Voucher.ServiceThreeCurrencyCode;
			s.URL=tse.Voucher.selectedPaymentChannel.PaymentChannelLink;
			s.country=securePreferences.getString(Constant.CCountryTwoLetterCode);
			
			// The tunnel is chosen by uc.GetTunnel from the channel's tunnel list using the total
			// including fees, not the bare service amount.
			double da = Double.parseDouble(s.paymentamount.replace(",", ""));
			s.tunnel=uc.GetTunnel(tse.Voucher.selectedPaymentChannel.PaymentChannelsTunnels,da);
			s.serviceconfigID=tse.Voucher.ServiceConfigID;
			s.servicepaymentid=tse.Voucher.selectedPaymentChannel.ServicePaymentID;
			s.paymentconfigid=tse.Voucher.selectedPaymentChannel.PaymentChannelConfigID;
			s.countryid=securePreferences.getString(Constant.CCountryID);
			s.ServiceGroupType=others.ServiceGroupType;
			// receiptno carries the lookup's networktype, and infotext carries its mobilenumber.
			s.receiptno=response.networktype;
			
			s.CustomerName=response.CustomerName;
			s.email=response.email;
			s.param1=response.param1;
			s.showpack=response.showPack;
			
			s.param2=response.param2;
			s.infotext=response.mobilenumber;
			s.RefTitle=RefTitle;
			s.VAT= uc.FormatNumber(vatComm);
			s.CB= uc.FormatNumber(cashbackcomm);
			s.kccamobile=response.kccaMobile;
			// The donation extras go, in order, into DonationCentreId, no_of_persons and karats.
			s.DonationCentreId=donationAmount;
			s.no_of_persons=donationcurrency;
			s.karats=donationDonationCentre;
			s.WalletBalance=tse.Voucher.selectedPaymentChannel.WalletBalance;
			// weightInGrams records whether the amount was editable: "1" when isEditable is
			// exactly "true", otherwise "0".
			if(response.isEditable.equals("true"))
				s.weightInGrams="1";
			else
				s.weightInGrams="0";
			// Validation receives the service amount and the fee-inclusive payment amount with
			// their currencies and ids; on failure, vc.Msg is shown and no request is sent.
			ValidityCheck vc=uc.CheckValidation(context, tse.validation, Double.parseDouble(s.serviceamount.replace(",","")), Double.parseDouble(s.paymentamount.replace(",", "")), s.countryid, s.servicepaymentid, s.paymentconfigid, s.serviceconfigID, s.servicecurrencyCode, s.paymentcurrencycode);
			if(vc.Status)
			{
				// The track ID request mirrors the entity. Amount and serviceamount both carry the
				// service amount, serviceName carries the ServiceCode, and the device and customer
				// ids come from preferences.
				TrackIDEntity temp=new TrackIDEntity();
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
				
				GetTrackIDService getTrackid=new GetTrackIDService(temp);
				getTrackid.execute();
			}else{
				uc.ShowErrorDialog(vc.Msg, context);
			}
			
			
			
			
		
	}
	
	
	@SuppressWarnings("deprecation")
	private void confirmationDialogue1(final String refNo, String Orn, String Service, String PaymentType, String PaymentAmount, String commission, String PaymentAmountWithCurrency, String ServiceAmount, String VAT, String CB) {
		// Transparent-background, titleless summary dialog; Submit calls Pay with the track id,
		// and Cancel just dismisses.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.summerydialogue1);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.getWindow().setGravity(Gravity.CENTER);
		String details = "";

		// Both branches build the same lines in the same order; the non-Arabic branch also logs
		// isPrepaid.
		if (lang.toLowerCase().equals("ar")) {
			
			// Order: reference number, account reference, the mobile when hashMobileNumber is
			// "true", the package except for kcca and ura, then service, payment type and service
			// amount.
			details = uc.GetString(R.string.srefNo, context) + ": " + refNo + "\n";
			details = details + RefTitle + ": " + response.msisdn + "\n";
			if(tse.Voucher.hashMobileNumber.equalsIgnoreCase("true"))
				details =details+ uc.GetString(R.string.smob, context) + ": " + response.mobilenumber + "\n";
			if(!((s.ServiceCode.equalsIgnoreCase("interswitch_kcca-UT")) || s.ServiceCode.equalsIgnoreCase("interswitch_ura-UT")))
				details =details+ uc.GetString(R.string.Package, context) + ": " + selectedPackage + "\n";
			
			details = details
					+ uc.GetString(R.string.sservice, context) + ": " + Service + "\n";
			details = details
					+ uc.GetString(R.string.spayment_type, context) + ": " + PaymentType + "\n";
			
			details = details
					+ uc.GetString(R.string.ServiceAmount, context) + ": "
					+ ServiceAmount + "\n";


			// Fee lines are skipped when their string is exactly "0"; Nigeria again uses the
			// commissionNG label.
			if (!commission.equalsIgnoreCase("0")) {
				if(cc.equalsIgnoreCase("NG"))
				{
					details =details+ getResources().getString(R.string.commissionNG)
							+ ": " + commission+" "+pc
							+ "\n";	
				}else{
					String GetString=uc.getComString(commission, pc, lang,context);
					details=details+GetString+"\n";
				}
			}

			if (!VAT.equalsIgnoreCase("0")) {
				details =details+ getResources().getString(R.string.vat)
						+ ": " + VAT+" "+pc
						+ "\n";	
			}

			if (!CB.equalsIgnoreCase("0")) {
				details =details+ getResources().getString(R.string.cashback)
						+ ": " + CB+" "+pc
						+ "\n";	
			}
			
			
			details = details
					+ uc.GetString(R.string.PaymentAmount, context) + ": "
					+ PaymentAmount + "\n";
			// kcca and ura append the kcca mobile number taken from the entity.
			if(s.ServiceCode.equalsIgnoreCase("interswitch_kcca-UT") || s.ServiceCode.equalsIgnoreCase("interswitch_ura-UT"))
				details =details+ uc.GetString(R.string.mobilenumber, context) + ": " + s.kccamobile + "\n";
			
		} else {
			
			details = uc.GetString(R.string.srefNo, context) + ": " + refNo + "\n";
			Log.d("log data", tse.Voucher.isPrepaid);
			details = details + RefTitle + ": " + response.msisdn + "\n";
			if(tse.Voucher.hashMobileNumber.equalsIgnoreCase("true"))
				details =details+ uc.GetString(R.string.smob, context) + ": " + response.mobilenumber + "\n";
			if(!((s.ServiceCode.equalsIgnoreCase("interswitch_kcca-UT")) || s.ServiceCode.equalsIgnoreCase("interswitch_ura-UT")))
				details =details+ uc.GetString(R.string.Package, context) + ": " + selectedPackage + "\n";


			details = details
					+ uc.GetString(R.string.sservice, context) + ": " + Service + "\n";
			details = details
					+ uc.GetString(R.string.spayment_type, context) + ": " + PaymentType + "\n";
			
			details = details
					+ uc.GetString(R.string.ServiceAmount, context) + ": "
					+ ServiceAmount + "\n";


			if (!commission.equalsIgnoreCase("0")) {
				if(cc.equalsIgnoreCase("NG"))
				{
					details =details+ getResources().getString(R.string.commissionNG)
							+ ": " + commission+" "+pc
							+ "\n";	
				}else{
					String GetString=uc.getComString(commission, pc, lang,context);
					details=details+GetString+"\n";
				}
			}

			if (!VAT.equalsIgnoreCase("0")) {
				details =details+ getResources().getString(R.string.vat)
						+ ": " + VAT+" "+pc
						+ "\n";	
			}

			if (!CB.equalsIgnoreCase("0")) {
				details =details+ getResources().getString(R.string.cashback)
						+ ": " + CB+" "+pc
						+ "\n";	
			}
			
			
			details = details
					+ uc.GetString(R.string.PaymentAmount, context) + ": "
					+ PaymentAmount + "\n";
			if(s.ServiceCode.equalsIgnoreCase("interswitch_kcca-UT") || s.ServiceCode.equalsIgnoreCase("interswitch_ura-UT"))
				details =details+ uc.GetString(R.string.mobilenumber, context) + ": " + s.kccamobile + "\n";
			

		}

		
		

		final TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(details);

		Button Cancel = (Button) dialog.findViewById(R.id.scancel);
		Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button Done = (Button) dialog.findViewById(R.id.sSubmit);
		Done.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				// Pay runs before the dialog closes, so the next activity starts with the entity
				// as it is now.
				Pay(refNo);
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is used by every login launch here. A successful login only refreshes the
		// balance labels; the user must press Next again to continue.
		if (requestCode == 1) {
			
			if(resultCode == RESULT_OK){      
				setPayentChannels();
			}
			
			
		}
	}
	
	
	//Prepares the balance text shown for the payment channels
	//Case 1: The stored wallet channel shows the account balance with currency
	//Case 2: Other wallet channels show Add Account when the user is logged in
	//Case 3: Other wallet channels show Not logged in when the user is not logged in
	void setPayentChannels()
	{
		try
		{
			
			// WCODE, WBALANCE and WCURRENCY describe the one stored wallet; Active says whether a
			// session is live.
			String serviceCode=securePreferences.getString(Constant.WCODE);
			String serviceBalance=securePreferences.getString(Constant.WBALANCE);
			String serviceCurrency=securePreferences.getString(Constant.WCURRENCY);
			String serviceActive=securePreferences.getString(Constant.Active);
			
			// Only top-level groups are relabeled; channels inside containers keep their existing
			// Balance.
			for (int i = 0; i < tse.Voucher.PaymentChannel.size(); i++) {
				PaymentChannelService temp=tse.Voucher.PaymentChannel.get(i);
				
				if(temp.PaymentChannelCode.equals(serviceCode))
				{
					// The stored wallet wins over the other rules; e.g. balance 250 with currency
					// UGX becomes the label "250 UGX".
					tse.Voucher.PaymentChannel.get(i).Balance=serviceBalance+" "+serviceCurrency;
				}else if(temp.PaymentChannelCode.endsWith("-W") && serviceActive.equalsIgnoreCase("true"))
				{
					// This label is what onGroupExpand compares with, ignoring case.
					tse.Voucher.PaymentChannel.get(i).Balance=context.getResources().getString(R.string.addAccount);
				}else if(temp.PaymentChannelCode.endsWith("-W"))
				{
					tse.Voucher.PaymentChannel.get(i).Balance=context.getResources().getString(R.string.notLogged);
				}else{
					// Non-wallet channels get an empty label.
					tse.Voucher.PaymentChannel.get(i).Balance="";
				}
				

			}
		
		}catch(Exception e){
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}
	}
	
	
	//Call this method after track id is generated successfully 
	private void Pay(String TrackID)
	{
		// The track id from the server plus the instructions and names are filled in only now,
		// just before handing the entity to the next screen.
		s.TrackID = TrackID;
		s.instruction = uc.getServiceInfo(tse.ServiceInfo,
				tse.Voucher.ServiceID, lang);
		s.serviceName=uc.getString(others.Translationssg, others.ServiceGroupName, lang);
		s.serviceNameEng = others.ServiceGroupName;
		
		try {
			// Wallet payments need an active session, then fingerprint when
			// FingureprintAuthentication is "true", otherwise the wallet password screen. Every
			// other type goes to PaymentActivity.
			if(tse.Voucher.selectedPaymentChannel.PaymentType.equalsIgnoreCase("ONEGLOBALWALLET"))
			{
				if(securePreferences.getString(Constant.Active).equalsIgnoreCase("true"))
				{
					if(securePreferences.getString(Constant.FingureprintAuthentication).equalsIgnoreCase("true"))
					{
						Intent nextActivity = new Intent(context, FingerPrintActivity.class);
						nextActivity.putExtra("ServicePaymentDetails",s);
						startActivity(nextActivity);
					}else{
						Intent nextActivity = new Intent(context, WalletPasswordActivity.class);
						nextActivity.putExtra("ServicePaymentDetails",s);
						startActivity(nextActivity);
					}
				}else{
					// Without a session, login returns on request code 1. The entity is not
					// forwarded, so payment needs Next again after login.
					Intent LoginIntent = new Intent(context, LoginActivity.class);
					LoginIntent.putExtra("ActivityResult", true);
					LoginIntent.putExtra("ReturnBackOnSamePage", true);
					startActivityForResult(LoginIntent, 1);
				}
			}else{
				Intent nextActivity = new Intent(context, PaymentActivity.class);
				nextActivity.putExtra("ServicePaymentDetails",s);
				startActivity(nextActivity);
			}
			
			}catch(Exception e){
				e.printStackTrace();
				uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
			}

	}
	
	//This service generates track id when user moves to confirmation dialogue
	public class GetTrackIDService extends AsyncTask<String, Integer, String> {

		/**
		 * Snapshot of the request fields, captured when the task is created.
		 */
		TrackIDEntity temp;

		public GetTrackIDService(TrackIDEntity temp) {
			super();
			this.temp=temp;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is stored in the activity field so onPostExecute can hide it.
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... arg) {
			String jsonInString;
			try {
				JSONObject request = new JSONObject();
				// String.valueOf turns a null field into the text "null". The account number is
				// sent both as AccountInfo and as msisdn.
				request.put("PaymentChannelCode", String.valueOf(temp.PaymentChannelCode));
				request.put("ServiceCode", String.valueOf(temp.ServiceCode));
				request.put("AccountInfo", String.valueOf(temp.mobilenumber));
				request.put("Amount", String.valueOf(temp.Amount));
				request.put("msisdn", String.valueOf(temp.mobilenumber));
				request.put("serviceName", String.valueOf(temp.serviceName));
				request.put("countryCode", String.valueOf(temp.countryCode));
				request.put("serviceamount", String.valueOf(temp.serviceamount));
				request.put("servicecurrencyCode", String.valueOf(temp.servicecurrencyCode));
				request.put("paymentamount", String.valueOf(temp.paymentamount));
				request.put("paymentcurrencycode", String.valueOf(temp.paymentcurrencycode));
				request.put("serviceconfigID", String.valueOf(temp.serviceconfigID));
				request.put("servicepaymentid", String.valueOf(temp.servicepaymentid));
				request.put("paymentconfigid", String.valueOf(temp.paymentconfigid));
				request.put("countryid", String.valueOf(temp.countryid));
				request.put("customerid", String.valueOf(temp.customerid));
				request.put("deviceudidid", String.valueOf(temp.deviceudidid));
				request.put("paymenttype", String.valueOf(temp.paymenttype));
				jsonInString = request.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				// The "ERROR" marker makes onPostExecute take its startsWith("ERROR") branch.
				return "ERROR";
			}
			String returnResponse = uc.getServicesOM("gettrackidv2",jsonInString, context);
			return returnResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			if (GlobalState.LOG)
				Log.i("RESPONSESSSSS", result);

			uc.hideDialog(loadingDialog);
			// Any result beginning with ERROR shows the generic error.
			if (result.startsWith("ERROR")) {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
			} else {
				try {
					// The JSON is expected after a ":::" separator. A result without one throws on
					// rspns[1], which is caught below and shows the generic error.
					String[] rspns = result.split(":::");
					JSONObject jsonObject = new JSONObject(rspns[1])
							.getJSONObject("statusInfo");
					String Status = jsonObject.getString("Status");

					// Status "0" means failure. UNKNOWN ERROR gets the generic message; other
					// descriptions get Info1 appended, and for ar or fr the description is first
					// translated from the Translations array with key "Ar" or "Fr".
					if (Status.equals("0")) {
						String StatusDescription = jsonObject.getString("StatusDescription");
						if(StatusDescription.startsWith("UNKNOWN ERROR"))
						{
							ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
						}else{
							

							JSONArray Name = jsonObject.getJSONArray("Translations");
							JSONObject jsonObject2 = jsonObject.getJSONObject("Infos");
							String OriginalDescription=StatusDescription;
							StatusDescription=StatusDescription+" "+jsonObject2.getString("Info1");
							
							
							if(lang.toLowerCase().equals("ar"))
							{
									StatusDescription=uc.TranslateText(Name, "Ar",OriginalDescription)+" "+jsonObject2.getString("Info1");
							}else if(lang.toLowerCase().equals("fr")){
								StatusDescription=uc.TranslateText(Name, "Fr",OriginalDescription)+" "+jsonObject2.getString("Info1");
							}
							uc.ShowErrorDialog(StatusDescription, context);
						}
						
											
					}else{
						// The top-level Trackid, held in a variable named mobilenumber, becomes
						// the dialog's reference number and later Pay's TrackID.
						String mobilenumber = new JSONObject(rspns[1]).getString("Trackid");
						String selectedAccountNum = response.mobilenumber;
						String paymentType = paymenttype.getText()
								.toString();
						// The amounts are reformatted after stripping commas. PaymentAmountOh
						// pairs the total with pc, the selected channel's currency, and the screen
						// title is passed as the service name.
						String paymentAmount = uc.FormatNumber(Double.parseDouble(s.paymentamount.replace(",", "")))
								+ " " + s.paymentcurrencycode;
						String serviceAmount = uc.FormatNumber(Double.parseDouble(s.serviceamount.replace(",", "")))
								+ " " + s.servicecurrencyCode;
						String PaymentAmountOh = uc.FormatNumber(Double.parseDouble(s.paymentamount.replace(",", "")));
						PaymentAmountOh = PaymentAmountOh + " " + pc;
						confirmationDialogue1(mobilenumber, selectedAccountNum, title.getText().toString(),
								paymentType, PaymentAmountOh, s.Commission, paymentAmount, serviceAmount, s.VAT, s.CB);


					}

				} catch (Exception e) {
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(
							ShowErrorDialog.SomeProblemOccured, context);
				}

			}

		}

	}
}
