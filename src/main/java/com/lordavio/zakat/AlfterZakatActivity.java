/*
 * Lets a user work out a per-person zakat amount and pay it through a chosen channel. On creation
 * it requests the service details for the entity passed in the intent. setServiceData parses them
 * into goldsilver, labels four radio buttons with its four per-person values and fills the channel
 * balance labels. Calculate multiplies the number of persons by the checked value into
 * zakatAmount, and choosing a donation centre or channel runs getAmount to show conversion and
 * fees. Next checks inputs and login, then setDataAfterValidation builds the payment entity,
 * fetches a track id, shows a confirmation, and Pay opens the payment screen.
 */
package com.lordavio.zakat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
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
import com.lordavio.model.CommissionEntity;
import com.lordavio.model.DonationCentersEntity;
import com.lordavio.model.GoldSilverService;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.model.TrackIDEntity;
import com.lordavio.model.TunnelEntity;
import com.lordavio.payment_receipt.FingerPrintActivity;
import com.lordavio.payment_receipt.PaymentActivity;
import com.lordavio.payment_receipt.WalletPasswordActivity;
import com.lordavio.utility.ContainerPaymentChannelAdapter;
import com.lordavio.utility.DonationCenterAdapter;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the calculate, Next, donation-centre and payment-channel
 * views, and as the checked-change listener for the four amount radio buttons.
 */
public class AlfterZakatActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	/**
	 * Entity received as the "ZakatInfo" extra; its companyID, ServiceCategoryID and ServiceCode
	 * go into the details requests and its Image path into the logo URL.
	 */
	TelecomOperatorEntity zakat;
	/**
	 * The parsed service whose ServiceCode is "Zakat-A"; null until setServiceData finds it, and
	 * it also carries the channel the user selected.
	 */
	GoldSilverService goldsilver;
	/**
	 * Shows the calculated amount followed by the service currency code; zakatAmount holds the
	 * same number without the code.
	 */
	EditText zakatamount; 
	TextView title,conversion,commission;
	/**
	 * selectedDenominationtype is the list position of the chosen donation centre in
	 * goldsilver.DonationCenter; -1 means none chosen, which the Next handler rejects.
	 */
	int position,selectedDenominationtype=-1;;
	GlobalState gs;
	Button calculate,donationcenter,paymentchannel;
	LinearLayout next;
	/**
	 * Its text is parsed with Integer.parseInt as the number of persons, so decimals or values
	 * outside int range end in the generic error dialog.
	 */
	EditText noperson;
	Context context;
	UtilityClass uc;
	/**
	 * Shared by every AsyncTask here: each onPreExecute overwrites it and the matching
	 * onPostExecute hides it, so two tasks running at once would leave only the later dialog
	 * referenced.
	 */
	Dialog loadingDialog;
	RadioButton btn1,btn2,btn3,btn4;
	/**
	 * zakatAmount is empty until Calculate succeeds; pc is the selected channel's three-letter
	 * currency code, set by getAmount and setDataAfterValidation and reused in the confirmation
	 * text; cc is the stored two-letter country code read once in onCreate.
	 */
	String lang,zakatAmount="",pc="",com_2="",cc="";
	SecurePreferences securePreferences;
	/**
	 * Payment entity rebuilt by every getAmount and setDataAfterValidation call; the one built in
	 * setDataAfterValidation is completed in Pay and passed to the next activity.
	 */
	ServicePaymentEntity s;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters: context, gs and securePreferences must exist before init(),
		// because init starts GetServiceDetails, whose background step reads preferences and
		// zakat.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alfter_zakat_activity);
		context=this;
		uc=new UtilityClass();
		this.gs=GlobalState.GetGlobalState();
		// Language code used to pick translated service names and, for "ar" and "fr", translated
		// server error messages.
		this.lang=getResources().getConfiguration().locale.getLanguage();
		securePreferences=new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		cc=securePreferences.getString(Constant.CCountryTwoLetterCode);
		// Read before init(), which immediately uses zakat.Image for the logo and zakat's ids for
		// the request.
		zakat=(TelecomOperatorEntity)getIntent().getSerializableExtra("ZakatInfo");
		init();
	}

	// Keeps the four amount buttons mutually exclusive
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only checking events act; the unchecking events this handler causes arrive with
		// isChecked false and are ignored.
		if(isChecked){
			// Clearing all four, the source included, and then checking the source again leaves
			// exactly one button checked.
			btn1.setChecked(false);btn2.setChecked(false);btn3.setChecked(false);btn4.setChecked(false);
			buttonView.setChecked(true);
		}
	}
	/**
	 * Display settings for the logo, built in init before the first load.
	 */
	DisplayImageOptions options;
	File cacheDir;
	/**
	 * Process-wide loader singleton; it has to be initialised with a configuration, done in init,
	 * before displayImage is called.
	 */
	ImageLoader imageLoader =ImageLoader.getInstance();
	/**
	 * Loads the image at the given URL into the selectedLogo view; the listener callbacks do
	 * nothing, so load failures are silent.
	 */
	void initIcon(String image){
		ImageView imageLogo=(ImageView)findViewById(R.id.selectedLogo);
		imageLoader.displayImage(image, imageLogo, options, new ImageLoadingListener() {
			public void onLoadingStarted(String imageUri, View view) { }
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { }
			@Override
			public void onLoadingCancelled(String arg0, View arg1) {}
		});

	}

	/**
	 * Binds views and click listeners, configures the image loader, shows the service logo and
	 * starts the details request; the radio listeners are attached later in setServiceData, once
	 * the buttons have labels.
	 */
	void init(){

		noperson=(EditText)findViewById(R.id.noperson);
		zakatamount=(EditText)findViewById(R.id.finalamount);
		calculate=(Button)findViewById(R.id.calculate);
		calculate.setOnClickListener(this);
		next=(LinearLayout)findViewById(R.id.Next);
		next.setOnClickListener(this);
		donationcenter=(Button)findViewById(R.id.donationcenter);
		donationcenter.setOnClickListener(this);
		paymentchannel=(Button)findViewById(R.id.paymentchannel);
		paymentchannel.setOnClickListener(this);
		conversion=(TextView)findViewById(R.id.conversion);
		commission=(TextView)findViewById(R.id.commission);
		title=(TextView)findViewById(R.id.title);
		btn1=(RadioButton)findViewById(R.id.btn1);
		btn2=(RadioButton)findViewById(R.id.btn2);
		btn3=(RadioButton)findViewById(R.id.btn3);
		btn4=(RadioButton)findViewById(R.id.btn4);
		// An empty URI shows the default logo; images are reset before loading, cached on disc,
		// scaled exactly, decoded as RGB_565 and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.eureka_logo) 
		.resetViewBeforeLoading()
		.cacheOnDisc()
		.imageScaleType(ImageScaleType.EXACTLY) 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300)) 
		.build(); 
		// Disc cache lives in the app's own cache directory, with file names derived from the URL
		// hash code.
		cacheDir = StorageUtils.getOwnCacheDirectory(context,"UniversalImageLoader/Cache"); 
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.discCache(new UnlimitedDiscCache(cacheDir))
		.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.build();
		// Must run before initIcon below, since displaying needs an initialised loader.
		imageLoader.init(config);
		// The logo URL is the global image path with the entity's image path appended directly.
		initIcon(gs.ImgPath+zakat.Image);
		// Runs the request off the main thread; its result reaches setServiceData in
		// onPostExecute.
		new GetServiceDetails().execute();
	}

	/**
	 * Parses a details response: StatusInfo.Status must be "1" and ZakathServiceDetails must be
	 * present. Each entry becomes a GoldSilverService with its donation centres, four per-person
	 * values and payment channels; the loop stops at the first entry whose ServiceCode is
	 * "Zakat-A" and keeps it as goldsilver. If no entry has that code, goldsilver keeps whatever
	 * value it had before.
	 */
	void setServiceData(String resp){

		try{
			JSONObject json_data = new JSONObject(resp);
			JSONObject jobj=json_data.getJSONObject("StatusInfo");
			String status=jobj.getString("Status");
			if(status.equals("1")){
				// A null or absent details array counts as a failure even with status "1".
				if(json_data.isNull("ZakathServiceDetails")){
					uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);return;
				}
				JSONArray ServiceDetails=json_data.getJSONArray("ZakathServiceDetails");
				for (int sc = 0; sc < ServiceDetails.length(); sc++) {
					// json_data is reused as a cursor by the nested loops below; each outer pass
					// re-reads its entry from ServiceDetails, so the overwrites don't disturb the
					// outer iteration.
					json_data=ServiceDetails.getJSONObject(sc);
					GoldSilverService s=new GoldSilverService();
					// All fields are read with getString, so a missing key throws JSONException
					// and ends in the outer catch with the generic error dialog.
					jobj=json_data.getJSONObject("serviceZakath");
					s.ServiceID=jobj.getString("ServiceID");
					s.ServiceConfigID=jobj.getString("ServiceConfigID");
					s.ServiceCode=jobj.getString("ServiceCode");
					s.ServiceName=jobj.getString("ServiceName");
					s.Translations=jobj.getString("Translations");
					s.ServiceType=jobj.getString("ServiceType");
					s.CountryID=jobj.getString("CountryID");
					s.ServiceCountry=jobj.getString("ServiceCountry");
					s.ServiceTwoCountryCode=jobj.getString("ServiceTwoCountryCode");
					s.ServiceThreeCountryCode=jobj.getString("ServiceThreeCountryCode");
					s.ServiceMobileCountryCode=jobj.getString("ServiceMobileCountryCode");
					s.CurrencyID=jobj.getString("CurrencyID");
					s.ServiceCurrencyID=jobj.getString("ServiceCurrencyID");
					s.ServiceCurrency=jobj.getString("ServiceCurrency");
					s.ServiceTwoCurrencyCode=jobj.getString("ServiceTwoCurrencyCode");
					s.ServiceThreeCurrencyCode=jobj.getString("ServiceThreeCurrencyCode");
					s.isEnabled=jobj.getString("isEnabled");
					// isNull is true for both an absent key and JSON null, so either simply leaves
					// the donation list empty.
					if(!jobj.isNull("DonationCentres")){
						JSONArray DonationCenters=jobj.getJSONArray("DonationCentres");
						for (int m = 0; m < DonationCenters.length(); m++) {
							json_data=DonationCenters.getJSONObject(m);
							DonationCentersEntity donationcenter=new DonationCentersEntity();
							donationcenter.DonationId=json_data.getString("DonationId");
							donationcenter.DonationCentre=json_data.getString("DonationCentre");
							s.DonationCenter.add(donationcenter);
						}
					}
					// The four values are appended in key order, so list indexes 0 to 3 map to
					// btn1 to btn4 and to the index chosen in the Calculate handler; if absent,
					// the list stays empty and labelling the buttons fails in the inner try below.
					if(!jobj.isNull("AlfitraValues")){
						JSONObject dv=jobj.getJSONObject("AlfitraValues");
						s.AlfitraValues.add(dv.getString("Vaue1"));
						s.AlfitraValues.add(dv.getString("Vaue2"));
						s.AlfitraValues.add(dv.getString("Vaue3"));
						s.AlfitraValues.add(dv.getString("Vaue4"));
					}
					// Each top-level channel becomes a group in the channel dialog;
					// Images.ImageURL1 is required for it.
					if(!jobj.isNull("PaymentChannels")){
						JSONArray paymentChannel=jobj.getJSONArray("PaymentChannels");
						for (int j = 0; j < paymentChannel.length(); j++) {
							PaymentChannelService p=new PaymentChannelService();
							json_data=paymentChannel.getJSONObject(j);
							p.PaymentChannelID=json_data.getString("PaymentChannelID");
							p.PaymentChannelConfigID=json_data.getString("PaymentChannelConfigID");
							p.ServicePaymentID=json_data.getString("ServicePaymentID");
							p.PaymentChannelName=json_data.getString("PaymentChannelName");
							p.PaymentChannelNameAR=json_data.getString("PaymentChannelNameAR");
							p.PaymentChannelLink=json_data.getString("PaymentChannelLink");
							p.PaymentChannelCode=json_data.getString("PaymentChannelCode");
							p.PaymentChannelCurrency=json_data.getString("PaymentChannelCurrency");
							p.PaymentChannelTwoCurrencyCode=json_data.getString("PaymentChannelTwoCurrencyCode");
							p.PaymentChannelThreeCurrencyCode=json_data.getString("PaymentChannelThreeCurrencyCode");
							p.PaymentChannelConversionRate=json_data.getString("PaymentChannelConversionRate");
							p.PaymentTypeID=json_data.getString("PaymentTypeID");
							p.WalletBalance=json_data.getString("WalletBalance");
							p.PaymentType=json_data.getString("PaymentType");
							JSONObject jo=json_data.getJSONObject("Images");
							p.Image=jo.getString("ImageURL1");
							// Commission tiers, later read by uc.getCommission when fees are
							// worked out.
							if(!json_data.isNull("PaymentChannelsCommission")){
								JSONArray arr_commission=json_data.getJSONArray("PaymentChannelsCommission");
								for (int k = 0; k < arr_commission.length(); k++) {
									CommissionEntity c=new CommissionEntity();
									jo=arr_commission.getJSONObject(k);
									c.PaymentChannelCommission=jo.getString("PaymentChannelCommission");
									c.PaymentChannelCommissionType=jo.getString("PaymentChannelCommissionType");
									c.PaymentChannelTreshold=jo.getString("PaymentChannelTreshold");
									c.PaymentChannelTresholdType=jo.getString("PaymentChannelTresholdType");
									p.PaymentChannelsCommission.add(c);
								}
							}
							// VAT tiers, read by uc.getVatCommission.
							if(!json_data.isNull("PaymentChannelsVATCommission")){
								JSONArray arr_vatcommission=json_data.getJSONArray("PaymentChannelsVATCommission");
								for (int k = 0; k < arr_vatcommission.length(); k++) {
									CommissionEntity c=new CommissionEntity();
									jo=arr_vatcommission.getJSONObject(k);
									c.PaymentChannelCommission=jo.getString("PaymentChannelCommission");
									c.PaymentChannelCommissionType=jo.getString("PaymentChannelCommissionType");
									c.PaymentChannelTreshold=jo.getString("PaymentChannelTreshold");
									c.PaymentChannelTresholdType=jo.getString("PaymentChannelTresholdType");

									p.VatCommission.add(c);
								}
							}
							// Cashback tiers use a lower-case key and carry two extra fields,
							// IncludeCommission and IncludeVAT, on top of the common four.
							if(!json_data.isNull("paymentChannelsCashBack")){
								JSONArray arr_cashbackcommission=json_data.getJSONArray("paymentChannelsCashBack");
								for (int k = 0; k < arr_cashbackcommission.length(); k++) {
									CommissionEntity c=new CommissionEntity();
									jo=arr_cashbackcommission.getJSONObject(k);
									c.PaymentChannelCommission=jo.getString("PaymentChannelCommission");
									c.PaymentChannelCommissionType=jo.getString("PaymentChannelCommissionType");
									c.PaymentChannelTreshold=jo.getString("PaymentChannelTreshold");
									c.PaymentChannelTresholdType=jo.getString("PaymentChannelTresholdType");
									c.IncludeCommission=jo.getString("IncludeCommission");
									c.IncludeVAT=jo.getString("IncludeVAT");
									p.CashBack.add(c);
								}
							}

							// Tunnels, from which uc.GetTunnel later picks one using the final
							// payment amount.
							if(!json_data.isNull("PaymentChannelTunnels")){
								JSONArray arr_paymentchannelstunnels=json_data.getJSONArray("PaymentChannelTunnels");
								for (int k = 0; k < arr_paymentchannelstunnels.length(); k++) {
									TunnelEntity pc_tunnel=new TunnelEntity();
									jo=arr_paymentchannelstunnels.getJSONObject(k);
									pc_tunnel.PaymentChannelTunnelCode=jo.getString("PaymentChannelTunnelCode");
									pc_tunnel.PaymentChannelAmountType=jo.getString("PaymentChannelAmountType");
									pc_tunnel.PaymentChannelTreshold=jo.getString("PaymentChannelTreshold");
									pc_tunnel.PaymentChannelTresholdType=jo.getString("PaymentChannelTresholdType");
									pc_tunnel.PaymentChannelTunnelID=jo.getString("PaymentChannelTunnelID");
									p.PaymentChannelsTunnels.add(pc_tunnel);
								}
							}
							// Nested channels become the children of this group in the expandable
							// list; they get the same fields and fee lists, but their own nested
							// channels are not read, so nesting stops at one level.
							if(!json_data.isNull("ContainerPaymentChannels")){
								JSONArray arr_containerpaymentchannels=json_data.getJSONArray("ContainerPaymentChannels");
								for (int k = 0; k < arr_containerpaymentchannels.length(); k++) {
									PaymentChannelService cpc=new PaymentChannelService();
									jo=arr_containerpaymentchannels.getJSONObject(k);
									cpc.PaymentChannelID=jo.getString("PaymentChannelID");
									cpc.PaymentChannelConfigID=jo.getString("PaymentChannelConfigID");
									cpc.ServicePaymentID=jo.getString("ServicePaymentID");
									cpc.PaymentChannelName=jo.getString("PaymentChannelName");
									cpc.PaymentChannelNameAR=jo.getString("PaymentChannelNameAR");
									cpc.PaymentChannelLink=jo.getString("PaymentChannelLink");
									cpc.PaymentChannelCode=jo.getString("PaymentChannelCode");
									cpc.PaymentChannelCurrency=jo.getString("PaymentChannelCurrency");
									cpc.PaymentChannelTwoCurrencyCode=jo.getString("PaymentChannelTwoCurrencyCode");
									cpc.PaymentChannelThreeCurrencyCode=jo.getString("PaymentChannelThreeCurrencyCode");
									cpc.PaymentChannelConversionRate=jo.getString("PaymentChannelConversionRate");
									cpc.PaymentTypeID=jo.getString("PaymentTypeID");
									cpc.PaymentType=jo.getString("PaymentType");
									cpc.WalletBalance=jo.getString("WalletBalance");
									// jii first holds the child's Images object and is then reused
									// for each fee entry.
									JSONObject jii=jo.getJSONObject("Images");
									cpc.Image=jii.getString("ImageURL1");
									if(!jo.isNull("PaymentChannelsCommission")){
										JSONArray arr=jo.getJSONArray("PaymentChannelsCommission");
										for (int k2 = 0; k2 < arr.length(); k2++) {
											CommissionEntity c2=new CommissionEntity();
											jii=arr.getJSONObject(k2);
											c2.PaymentChannelCommission=jii.getString("PaymentChannelCommission");
											c2.PaymentChannelCommissionType=jii.getString("PaymentChannelCommissionType");
											c2.PaymentChannelTreshold=jii.getString("PaymentChannelTreshold");
											c2.PaymentChannelTresholdType=jii.getString("PaymentChannelTresholdType");
											cpc.PaymentChannelsCommission.add(c2);
										}
									}
									if(!jo.isNull("PaymentChannelsVATCommission")){
										JSONArray arr=jo.getJSONArray("PaymentChannelsVATCommission");
										for (int k2 = 0; k2 < arr.length(); k2++) {
											CommissionEntity c2=new CommissionEntity();
											jii=arr.getJSONObject(k2);
											c2.PaymentChannelCommission=jii.getString("PaymentChannelCommission");
											c2.PaymentChannelCommissionType=jii.getString("PaymentChannelCommissionType");
											c2.PaymentChannelTreshold=jii.getString("PaymentChannelTreshold");
											c2.PaymentChannelTresholdType=jii.getString("PaymentChannelTresholdType");
											cpc.VatCommission.add(c2);
										}
									}
									if(!jo.isNull("paymentChannelsCashBack")){
										JSONArray arr=jo.getJSONArray("paymentChannelsCashBack");
										for (int k2 = 0; k2 < arr.length(); k2++) {
											CommissionEntity c2=new CommissionEntity();
											jii=arr.getJSONObject(k2);
											c2.PaymentChannelCommission=jii.getString("PaymentChannelCommission");
											c2.PaymentChannelCommissionType=jii.getString("PaymentChannelCommissionType");
											c2.PaymentChannelTreshold=jii.getString("PaymentChannelTreshold");
											c2.PaymentChannelTresholdType=jii.getString("PaymentChannelTresholdType");
											c2.IncludeCommission=jii.getString("IncludeCommission");
											c2.IncludeVAT=jii.getString("IncludeVAT");
											cpc.CashBack.add(c2);
										}
									}

									if(!jo.isNull("PaymentChannelTunnels")){
										JSONArray arr_paymentchannelstunnels=jo.getJSONArray("PaymentChannelTunnels");
										for (int k3 = 0; k3 < arr_paymentchannelstunnels.length(); k3++) {
											TunnelEntity pc_tunnel=new TunnelEntity();
											jii=arr_paymentchannelstunnels.getJSONObject(k3);
											pc_tunnel.PaymentChannelTunnelCode=jii.getString("PaymentChannelTunnelCode");
											pc_tunnel.PaymentChannelAmountType=jii.getString("PaymentChannelAmountType");
											pc_tunnel.PaymentChannelTreshold=jii.getString("PaymentChannelTreshold");
											pc_tunnel.PaymentChannelTresholdType=jii.getString("PaymentChannelTresholdType");
											pc_tunnel.PaymentChannelTunnelID=jii.getString("PaymentChannelTunnelID");
											cpc.PaymentChannelsTunnels.add(pc_tunnel);
										}
									}
									p.ContainerPaymentChannels.add(cpc);
								}
							}
							// The channel is added only after all its nested lists are filled, so
							// a parse failure part-way leaves it out and aborts the whole parse.
							s.PaymentChannel.add(p);
						}
					}
					// Entries before the matching one are parsed fully and then discarded.
					if(s.ServiceCode.equals("Zakat-A")){
						goldsilver=s;
						break;
					}
				}
			}else{
				// Any status other than "1" shows the generic error and leaves the screen
				// unfilled.
				uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);return;
			}
			// Separate try: a failure while filling the UI is only printed, without an error
			// dialog, unlike a parse failure.
			try{
				title.setText(uc.getString(goldsilver.Translations, goldsilver.ServiceName, lang));
				// fmt drops ".0" from whole values: "25" becomes 25.0 and shows as "25", while
				// "12.5" stays "12.5".
				btn1.setText(fmt(Double.valueOf(goldsilver.AlfitraValues.get(0)))+" "+goldsilver.ServiceThreeCurrencyCode);
				btn2.setText(fmt(Double.valueOf(goldsilver.AlfitraValues.get(1)))+" "+goldsilver.ServiceThreeCurrencyCode);
				btn3.setText(fmt(Double.valueOf(goldsilver.AlfitraValues.get(2)))+" "+goldsilver.ServiceThreeCurrencyCode);
				btn4.setText(fmt(Double.valueOf(goldsilver.AlfitraValues.get(3)))+" "+goldsilver.ServiceThreeCurrencyCode);
				// Listeners are attached before btn1 is checked, so the default selection goes
				// through onCheckedChanged like a user tap.
				btn1.setOnCheckedChangeListener(this);
				btn2.setOnCheckedChangeListener(this);
				btn3.setOnCheckedChangeListener(this);
				btn4.setOnCheckedChangeListener(this);
				btn1.setChecked(true);
				// Balance labels must be set before the channel dialog can be opened, because its
				// expand and click handlers compare them.
				setPayentChannels();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}catch(Exception ex){
			ex.printStackTrace();
			// Reached for malformed JSON or any missing required key in the parse above.
			uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);return;
		}
	}

	// Whole numbers are shown without a decimal part
	public static String fmt(double d)
	{
		// Casting to long truncates, so the equality holds only for whole numbers, e.g. 7.0 == 7
		// but 7.5 != 7.
		if(d == (long) d)
			return String.format("%d",(long)d);
		else
			return String.format("%s",d);
	}

	/**
	 * Dispatches on the clicked view's id; only the four registered views reach here.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calculate:
			try{
				// Text of the persons field.
				String grams=noperson.getText().toString();
				double weight=0.0;
				// An empty field shows the no-persons error and leaves zakatAmount unchanged.
				if(grams.length()>0){
					// The initial 1 is always overwritten: btn1 to btn4 map to indexes 0 to 3, and
					// no checked button falls back to 0.
					int Selectedbutton=1;
					if(btn1.isChecked()){
						Selectedbutton=0;
					}else if(btn2.isChecked()){
						Selectedbutton=1;
					}else if(btn3.isChecked()){
						Selectedbutton=2;
					}else if(btn4.isChecked()){
						Selectedbutton=3;
					}else{
						Selectedbutton=0;
					}
					int no_person=Integer.parseInt(grams);
					// Commas are removed before parsing, e.g. "1,250" gives 1250; with 3 persons
					// the amount is 3750.0.
					double alfitra=Double.parseDouble(goldsilver.AlfitraValues.get(Selectedbutton).replace(",",""));
					weight=no_person*alfitra;
					try{
						// String.valueOf keeps the decimal part, so 3750 shows as "3750.0"
						// followed by the currency code.
						zakatamount.setText(String.valueOf(weight)+" "+goldsilver.ServiceThreeCurrencyCode);
						// Calculating does not refresh the fee breakdown; getAmount runs only when
						// a donation centre or channel is chosen, so choices made before Calculate
						// keep older figures.
						zakatAmount=String.valueOf(weight);
					}catch(Exception ex){
						ex.printStackTrace();
						uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
						return;
					}
				}else{uc.ShowErrorDialog(R.string.ERRNoPersons, context);return;}
			}catch(Exception ex){
				ex.printStackTrace();
				uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);return;
			}
			break;
		case R.id.donationcenter:	
			// The centre list is built from goldsilver, so it reflects the last parsed details
			// response.
			DonationCenterAdapter adapter=new DonationCenterAdapter(context, R.layout.denomination_tab1, goldsilver.DonationCenter);
			final Dialog settingsDialog = new Dialog(context, R.style.CustomDialog);
			// The no-title feature is requested before setContentView, as Android requires window
			// features to be set before content.
			settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view=(View) inflater.inflate(R.layout.country_list_popup1, null, false);
			TextView title=(TextView)view.findViewById(R.id.title);title.setText(getResources().getString(R.string.SelectDonationCenter));
			final ListView lst=(ListView)view.findViewById(R.id.listView);
			lst.setAdapter(adapter);lst.requestFocus();
			lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int selectedYear, long id){
					// The position argument, named selectedYear, is the index into
					// goldsilver.DonationCenter that later fills the payment entity.
					selectedDenominationtype=selectedYear;
					donationcenter.setText(goldsilver.DonationCenter.get(selectedDenominationtype).DonationCentre);
					settingsDialog.cancel();
					// Recomputes the conversion and fee display for the current amount and
					// channel.
					getAmount();
				}
			});
			Button cancel=(Button)view.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v){ settingsDialog.cancel();}
			});
			settingsDialog.setContentView(view);
			settingsDialog.show();
			break;
		case R.id.paymentchannel:
			// Groups are the top-level channels and children are each group's
			// ContainerPaymentChannels.
			ContainerPaymentChannelAdapter AdapterCountry=new ContainerPaymentChannelAdapter(this, goldsilver.PaymentChannel);
			final Dialog settingsDialog1 = new Dialog(context, R.style.CustomDialog);
			settingsDialog1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view1=(View) inflater1.inflate(R.layout.payment_expandable_list, null, false);
			ExpandableListView lst1=(ExpandableListView)view1.findViewById(R.id.expandableListView);
			lst1.setAdapter(AdapterCountry);
			TextView title1=(TextView)view1.findViewById(R.id.title);
			title1.setText(getResources().
					getString(R.string.selectPaymentChannel));
			// Groups without sub-channels are selected directly on expand
			lst1.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					// A group with no children is chosen by expanding it; a group with children
					// only expands so a child can be picked.
					if(goldsilver.PaymentChannel.get(groupPosition).ContainerPaymentChannels.size()<=0){
						// Channel codes ending in "-W" need an active session: without one, the
						// login screen opens with request code 1, and a successful result reloads
						// the service details.
						if(goldsilver.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") && !securePreferences.getString(Constant.Active).equalsIgnoreCase("true")){
							Intent i=new Intent(context, LoginActivity.class);
							i.putExtra("ActivityResult", true);
							startActivityForResult(i, 1);
						}else if(goldsilver.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") && goldsilver.PaymentChannel.get(groupPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))){
							// A "-W" channel whose Balance equals the addAccount text, set by
							// setPayentChannels for logged-in users on non-matching "-W" codes, is
							// refused with a toast.
							Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();		
						}else{
							// Only this branch changes the selection, the button text and the fee
							// display.
							goldsilver.selectedPaymentChannel=goldsilver.PaymentChannel.get(groupPosition);
							paymentchannel.setText(goldsilver.selectedPaymentChannel.PaymentChannelName);
							getAmount();
						}
						// The dialog closes after any of the three outcomes for a childless group.
						settingsDialog1.cancel();
					}
				}
			});
			lst1.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				public boolean onChildClick  (ExpandableListView parent,View v, int groupPosition, int childPosition, long id){
					// Children go through the same session and addAccount checks as groups, using
					// the child's own code and Balance.
					if(goldsilver.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") && !securePreferences.getString(Constant.Active).equalsIgnoreCase("true")){
						Intent i=new Intent(context, LoginActivity.class);
						i.putExtra("ActivityResult", true);
						startActivityForResult(i, 1);
					}else if(goldsilver.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") && goldsilver.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))){
						Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();	
					}else if(uc.nullCheck(goldsilver.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).WalletBalance)){
						// A child is chosen only when uc.nullCheck accepts its WalletBalance;
						// otherwise the noAccount toast is shown.
						goldsilver.selectedPaymentChannel=goldsilver.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition);
						paymentchannel.setText(goldsilver.selectedPaymentChannel.PaymentChannelName);
						getAmount();
					}else{
						Toast.makeText(context, getResources().getString(R.string.noAccount), Toast.LENGTH_LONG).show();
					}
					// The dialog closes whichever branch ran, including after starting the login
					// screen.
					settingsDialog1.cancel();
					// Returning false reports the click as not consumed by this listener.
					return false;
				}
			});

			Button cancel1=(Button)view1.findViewById(R.id.cancel);
			cancel1.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v){ settingsDialog1.cancel();}
			});
			settingsDialog1.setContentView(view1);
			settingsDialog1.show();
			break;
		case R.id.Next:
			// Checks run in this order: amount, channel, donation centre; the first failing one
			// shows its own error and stops.
			if(zakatAmount.length()<=0){
				uc.ShowErrorDialog(R.string.ERRFinalAmount, context);
				return;
			}
			// Uses the button text, which the selection handlers set when a channel is chosen.
			if(paymentchannel.getText().toString().length()<=0){
				uc.ShowErrorDialog(R.string.ERRPaymentChannel, context);
				return;
			}
			if(selectedDenominationtype==-1){
				uc.ShowErrorDialog(R.string.ERRDonationCenter, context);
				return;
			}
			// With an active session the payment data is built at once; otherwise the stored
			// Activation value decides between the re-register prompt and the login screen.
			if(securePreferences.getString(Constant.Active).equalsIgnoreCase("true")){
				setDataAfterValidation();
			}else{
				if(securePreferences.getString(Constant.Activation).equals("1")){
					previousUserNotifyDialog();
				}else{
					Intent i=new Intent(context,LoginActivity.class);
					i.putExtra("ReturnBackOnSamePage", true);
					startActivityForResult(i, 1);
				}
			}
			break;
		}
	}

	/**
	 * Asks whether to log in again; Yes opens the login screen with request code 1, so success
	 * triggers the reload in onActivityResult, and Cancel just closes the prompt.
	 */
	void previousUserNotifyDialog(){
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(getResources().getString(R.string.Login)); 
		alertDialog.setMessage(getResources().getString(R.string.registerAgain));       
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Intent i=new Intent(context,LoginActivity.class);
				i.putExtra("ReturnBackOnSamePage", true);
				startActivityForResult(i, 1);
			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();    
	}
	/**
	 * Recomputes and shows the amount to pay in the channel currency. Equal currency codes keep
	 * zakatAmount; otherwise it is multiplied by the channel's conversion rate. VAT and commission
	 * are then computed on that base, the total adds both, and cashback is only displayed. Any
	 * exception, such as no channel being chosen yet, is printed and leaves the fields cleared.
	 */
	private void getAmount() {
		// Both text views are cleared and hidden first, so a failure later in this method leaves
		// nothing stale on screen.
		conversion.setText("");
		commission.setText("");
		conversion.setVisibility(View.GONE);
		commission.setVisibility(View.GONE);
		// A fresh entity each time; only setDataAfterValidation's version is sent on.
		s=new ServicePaymentEntity();
		try{
			// Comparison with the service code is case-insensitive; pc is reused later by the
			// confirmation text.
			pc=goldsilver.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
			if(goldsilver.ServiceThreeCurrencyCode.equalsIgnoreCase(pc)){
				s.paymentamount=zakatAmount;
				double dblpa=Double.parseDouble(s.paymentamount.replace(",",""));
				s.paymentamount=uc.FormatNumber(dblpa);
			}else{
				// Example: zakatAmount "3750.0" with rate "0.1" gives 375.0 in the channel
				// currency; commas in both strings are removed first.
				double conversion_rate=Double.parseDouble(goldsilver.selectedPaymentChannel.PaymentChannelConversionRate.replace(",",""));
				double donation_amount=Double.parseDouble(zakatAmount.replace(",",""))*conversion_rate;
				s.paymentamount=String.valueOf(donation_amount);
				conversion.setText(uc.getConversionText(zakatAmount, goldsilver.ServiceCurrency, s.paymentamount, goldsilver.selectedPaymentChannel.PaymentChannelThreeCurrencyCode));
				conversion.setVisibility(View.VISIBLE);
			}
			// The fees take the converted pre-fee amount as a string; negative results are clamped
			// to 0.
			double vatCommission=uc.getVatCommission(goldsilver.selectedPaymentChannel,s.paymentamount);
			if(vatCommission<=0.0){vatCommission=0.0;}
			double pcc=uc.getCommission(goldsilver.selectedPaymentChannel,s.paymentamount);
			if(pcc<=0.0){pcc=0.0;}
			// Cashback receives the VAT and commission figures, which is why it is computed after
			// them.
			double CahBackCommission=uc.getCahBackCommission(goldsilver.selectedPaymentChannel,s.paymentamount,vatCommission,pcc);
			if(CahBackCommission<=0.0){CahBackCommission=0.0;}
			double dblpa=Double.parseDouble(s.paymentamount.replace(",", ""));
			// Cashback is not part of the total. Example: base 375, commission 5 and VAT 0.25 give
			// 380.25.
			double amount=dblpa+vatCommission+pcc;
			s.paymentamount=String.valueOf(amount);
			// The breakdown appears only when at least one fee is positive, e.g. "<base> + 5.0 +
			// 0.25 = 380.25 <code>", followed by one labelled line per fee.
			if(vatCommission>0.0 || pcc>0.0 || CahBackCommission>0.0){
				String paymentamount=uc.FormatNumber(dblpa);
				if(pcc>0){paymentamount=paymentamount+" + "+pcc;}
				if(vatCommission>0){paymentamount=paymentamount+" + "+vatCommission;}
				paymentamount=paymentamount+" = "+s.paymentamount+" "+pc+"\n";
				if(pcc>0){
					// For country code "NG" the commission line uses the commissionNG label
					// instead of the general one.
					if(cc.equalsIgnoreCase("NG")){
						paymentamount=paymentamount+getResources().getString(com.lordavio.activity.R.string.commissionNG)+" = "+uc.FormatNumber(pcc)+" "+pc+"\n";	
					}else{
						paymentamount=paymentamount+getResources().getString(com.lordavio.activity.R.string.commission)+" = "+uc.FormatNumber(pcc)+" "+pc+"\n";
					}
				}
				if(vatCommission>0){paymentamount=paymentamount+getResources().getString(com.lordavio.activity.R.string.vat)+" = "+uc.FormatNumber(vatCommission)+" "+pc+"\n";}
				if(CahBackCommission>0){paymentamount=paymentamount+getResources().getString(com.lordavio.activity.R.string.cashback)+" = "+uc.FormatNumber(CahBackCommission)+" "+pc;}	
				commission.setText(paymentamount);
			}
		}catch(Exception ex){
			// Errors here are only logged, with no dialog.
			ex.printStackTrace();	
		}

	}
	/**
	 * Recomputes the amount and fees the same way as getAmount, then fills the payment entity with
	 * service, channel, donation and session fields. It copies the request fields into a
	 * TrackIDEntity, and if the device has a connection it starts GetTrackIDService. Any exception
	 * shows the generic error.
	 */
	private void setDataAfterValidation(){
		s=new ServicePaymentEntity();
		try{
			pc=goldsilver.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
			if(goldsilver.ServiceThreeCurrencyCode.equalsIgnoreCase(pc)){
				s.paymentamount=zakatAmount;
				double dblpa=Double.parseDouble(s.paymentamount.replace(",",""));
				s.paymentamount=uc.FormatNumber(dblpa);
			}else{
				double conversion_rate=Double.parseDouble(goldsilver.selectedPaymentChannel.PaymentChannelConversionRate.replace(",",""));
				double donation_amount=Double.parseDouble(zakatAmount.replace(",",""))*conversion_rate;
				s.paymentamount=String.valueOf(donation_amount);
				conversion.setText(uc.getConversionText(zakatAmount, goldsilver.ServiceCurrency, s.paymentamount, goldsilver.selectedPaymentChannel.PaymentChannelThreeCurrencyCode));
				conversion.setVisibility(View.VISIBLE);
			}
			double vatCommission=uc.getVatCommission(goldsilver.selectedPaymentChannel,s.paymentamount);
			if(vatCommission<=0.0){vatCommission=0.0;}
			double pcc=uc.getCommission(goldsilver.selectedPaymentChannel,s.paymentamount);
			if(pcc<=0.0){pcc=0.0;}
			double CahBackCommission=uc.getCahBackCommission(goldsilver.selectedPaymentChannel,s.paymentamount,vatCommission,pcc);
			if(CahBackCommission<=0.0){CahBackCommission=0.0;}
			double dblpa=Double.parseDouble(s.paymentamount.replace(",", ""));
			double amount=dblpa+vatCommission+pcc;
			s.paymentamount=String.valueOf(amount);
			if(vatCommission>0.0 || pcc>0.0 || CahBackCommission>0.0){
				String paymentamount=uc.FormatNumber(dblpa);
				if(pcc>0){paymentamount=paymentamount+" + "+pcc;}
				if(vatCommission>0){paymentamount=paymentamount+" + "+vatCommission;}
				paymentamount=paymentamount+" = "+s.paymentamount+" "+pc+"\n";
				if(pcc>0){
					if(cc.equalsIgnoreCase("NG")){
						paymentamount=paymentamount+getResources().getString(com.lordavio.activity.R.string.commissionNG)+" = "+uc.FormatNumber(pcc)+" "+pc+"\n";	
					}else{
						paymentamount=paymentamount+getResources().getString(com.lordavio.activity.R.string.commission)+" = "+uc.FormatNumber(pcc)+" "+pc+"\n";
					}
				}
				if(vatCommission>0){paymentamount=paymentamount+getResources().getString(com.lordavio.activity.R.string.vat)+" = "+uc.FormatNumber(vatCommission)+" "+pc+"\n";}
				if(CahBackCommission>0){paymentamount=paymentamount+getResources().getString(com.lordavio.activity.R.string.cashback)+" = "+uc.FormatNumber(CahBackCommission)+" "+pc;}	
				commission.setText(paymentamount);									

			}
			// The mobile number and country come from secure preferences, not from screen input.
			s.MobileNumber=securePreferences.getString(Constant.Mobile);
			s.serviceType="Zakat";
			s.ServiceCode=goldsilver.ServiceCode;
			s.paymentchannel=goldsilver.selectedPaymentChannel.PaymentChannelCode;
			s.PaymentType=goldsilver.selectedPaymentChannel.PaymentType;
			s.paymentcurrencycode=goldsilver.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
			s.servicecurrencyCode=goldsilver.ServiceThreeCurrencyCode;
			s.URL=goldsilver.selectedPaymentChannel.PaymentChannelLink;
			s.country=securePreferences.getString(Constant.CCountryTwoLetterCode);
			// The tunnel is chosen by the total including fees, not the base amount.
			double payment_amount=Double.parseDouble(s.paymentamount.replace(",", ""));
			s.tunnel=uc.GetTunnel(goldsilver.selectedPaymentChannel.PaymentChannelsTunnels, payment_amount);
			s.serviceconfigID=goldsilver.ServiceConfigID;
			s.servicepaymentid=goldsilver.selectedPaymentChannel.ServicePaymentID;
			s.paymentconfigid=goldsilver.selectedPaymentChannel.PaymentChannelConfigID;
			s.countryid=securePreferences.getString(Constant.CCountryID);
			// serviceamount stays in the service currency and before fees, unlike paymentamount.
			s.serviceamount=zakatAmount;
			// Safe index only because the Next handler rejects -1 before this method runs.
			s.donationCenter=goldsilver.DonationCenter.get(selectedDenominationtype).DonationCentre;
			s.DonationCentreId=goldsilver.DonationCenter.get(selectedDenominationtype).DonationId;
			// These donation fields are sent with fixed values: persons and karats empty, weight
			// "0".
			s.no_of_persons="";
			s.karats="";
			s.weightInGrams="0";
			// The confirmation dialog hides a fee line only when its string equals "0", so these
			// formatted values decide which lines appear.
			s.VAT=uc.FormatNumber(vatCommission);
			s.CB=uc.FormatNumber(CahBackCommission);
			s.Commission=uc.FormatNumber(pcc);
			s.WalletBalance=goldsilver.selectedPaymentChannel.WalletBalance;
			s.paymentChannelName=goldsilver.selectedPaymentChannel.PaymentChannelName;
			// Request data for the track id; Amount and serviceamount both carry the service
			// amount, and serviceName carries the service code.
			TrackIDEntity temp=new TrackIDEntity();
			temp.PaymentChannelCode=s.paymentchannel;
			temp.paymenttype=s.PaymentType;
			temp.ServiceCode=s.ServiceCode;
			temp.mobilenumber=securePreferences.getString(Constant.Mobile);
			temp.Amount=s.serviceamount;
			temp.serviceName=s.ServiceCode;
			temp.countryCode=s.country;
			temp.serviceamount=s.serviceamount;
			temp.servicecurrencyCode=s.servicecurrencyCode;
			temp.paymentamount=s.paymentamount;
			temp.paymentcurrencycode=s.paymentcurrencycode;;
			temp.serviceconfigID=s.serviceconfigID;
			temp.servicepaymentid=s.servicepaymentid;
			temp.paymentconfigid=s.paymentconfigid;
			temp.countryid=s.countryid;
			temp.deviceudidid=securePreferences.getString(Constant.UUID);
			temp.customerid=securePreferences.getString(Constant.UserID);
			// Without a connection the error is shown and no request is sent.
			if(!uc.checkInternetConnection(context)){
				uc.ShowErrorDialog(R.string.ERRInternet, context);
				return;
			}
			new GetTrackIDService(temp).execute();
		}catch(Exception ex){
			ex.printStackTrace();
			uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
		}
	}
	/**
	 * Requests a track id for the prepared payment and, on success, opens the confirmation dialog.
	 */
	public class GetTrackIDService extends AsyncTask<String, Integer, String>{
		TrackIDEntity temp;
		public GetTrackIDService(TrackIDEntity entity){
			this.temp=entity;
		}
		/**
		 * Shows the shared loading dialog before the request starts.
		 */
		protected void onPreExecute() { loadingDialog =uc.showDialog(context);}
		protected String doInBackground(String... params) {
			String data="";
			// Single-quoted key/value pairs built by string concatenation; every value is inserted
			// as it is.
			data="{'PaymentChannelCode':'"+temp.PaymentChannelCode+"',"+
					"'ServiceCode':'"+temp.ServiceCode+"',"+
					"'AccountInfo':'"+temp.mobilenumber+"',"+
					"'Amount':'"+temp.Amount+"',"+
					"'msisdn':'"+temp.mobilenumber+"',"+
					"'serviceName':'"+temp.serviceName+"',"+
					"'countryCode':'"+temp.countryCode+"',"+
					"'serviceamount':'"+temp.serviceamount+"',"+
					"'servicecurrencyCode':'"+temp.servicecurrencyCode+"',"+
					"'paymentamount':'"+temp.paymentamount+"',"+
					"'paymentcurrencycode':'"+temp.paymentcurrencycode+"',"+
					"'serviceconfigID':'"+temp.serviceconfigID+"',"+
					"'servicepaymentid':'"+temp.servicepaymentid+"',"+
					"'paymentconfigid':'"+temp.paymentconfigid+"',"+
					"'countryid':'"+temp.countryid+"',"+
					"'customerid':'"+temp.customerid+"',"+
					"'deviceudidid':'"+temp.deviceudidid+"',"+
					"'paymenttype':'"+temp.paymenttype+"'}";
			return uc.getServicesOM("gettrackidv2",data,context);
		}
		protected void onPostExecute(String resp) {
			if(GlobalState.LOG)
				Log.i("RESPONSESSSSS", resp);
			uc.hideDialog(loadingDialog);
			// A response starting with "ERROR" only hides the loading dialog, with no message.
			if(!resp.startsWith("ERROR")){
				try{
					// Responses have the form "<prefix>:::<json>"; the part after the first
					// separator is parsed.
					resp=resp.split(":::")[1];
					JSONObject json_data=new JSONObject(resp);
					// This response uses the lower-case key statusInfo, unlike the details
					// response.
					JSONObject jobj=json_data.getJSONObject("statusInfo");
					String Status=jobj.getString("Status");
					// Status "0" is a failure; any other status is treated as success and must
					// carry Trackid.
					if(Status.equals("0")){
						String StatusDescription=jobj.getString("StatusDescription");
						// Descriptions starting with "UNKNOWN ERROR" get the generic message
						// instead of the server text.
						if(StatusDescription.startsWith("UNKNOWN ERROR")){
							uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
							return;
						}
						JSONArray arr=jobj.getJSONArray("Translations");
						jobj=jobj.getJSONObject("Infos");
						String Info1 =jobj.getString("Info1");										
						// The message is the description plus Info1; for "ar" or "fr" the combined
						// text is translated through the Translations array and Info1 is appended
						// again.
						String ErrorMsg=StatusDescription+" "+Info1;
						if(lang.toLowerCase().equals("ar")){
							String arabiclang=uc.TranslateText(arr, "Ar", ErrorMsg);
							ErrorMsg=arabiclang+" "+Info1;
						}
						else if(lang.toLowerCase().equals("fr")){
							String frenchlang=uc.TranslateText(arr, "Fr", ErrorMsg);
							ErrorMsg=frenchlang+" "+Info1;
						}
						uc.ShowErrorDialog(ErrorMsg, context);return;
					}else{
						// A missing Trackid throws and ends in the generic error dialog.
						String trackid=json_data.getString("Trackid");
						String mobilenumber=temp.mobilenumber;
						String paymentchannelname=paymentchannel.getText().toString();
						String amount=temp.paymentamount+" "+ temp.paymentcurrencycode;
						String payment_amount=uc.FormatNumber(Double.parseDouble(s.paymentamount.replace(",", "")));
						String service_amount=temp.serviceamount+" "+ temp.servicecurrencyCode;
						// The argument order matters: amount receives the formatted total with pc
						// and feeds the total line, while paymentamount receives the raw total
						// with the channel code and feeds the payment-amount line.
						confirmationDialogue1(trackid,mobilenumber,title.getText().toString(),paymentchannelname,payment_amount+" "+pc,s.Commission,amount,service_amount,s.VAT,s.CB);
					}
				}catch(Exception ex){
					ex.printStackTrace();
					uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);return;
				}
			}
		}
	}

	/**
	 * Builds the summary text and shows it with Cancel and Submit; Submit calls Pay with the track
	 * id and then closes the dialog. Both language branches append the same lines in the same
	 * order.
	 */
	private void confirmationDialogue1(final String trackid,final String mobile_number,final String payment_type_name,final String paymentChannelName,final String amount,final String Commission,final String paymentamount,final String ServiceAmount,final String VAT,final String CB) {
		final android.app.Dialog dialog = new android.app.Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.summerydialogue1);
		// A transparent window background lets the layout's own shape show, centred on screen.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().setGravity(Gravity.CENTER);
		String text="";
		if(lang.toLowerCase().equals("ar")){
			text=uc.GetString(R.string.srefNo,context)+": "+trackid+"\n";
			text=text+uc.GetString(R.string.smob,context)+": "+mobile_number+"\n";
			text=text+uc.GetString(R.string.sservice,context)+": "+payment_type_name+"\n";
			text=text+uc.GetString(R.string.spayment_type,context)+": "+paymentChannelName+"\n";
			// For two specific service codes the service amount, fee lines and total are left out,
			// keeping only reference, mobile, service, channel and payment amount.
			if(!s.ServiceCode.equalsIgnoreCase("bh-zain-x") && !s.ServiceCode.equalsIgnoreCase("Bh-Zain-P")){
				text=text+uc.GetString(R.string.ServiceAmount,context)+": "+ServiceAmount+"\n";
			}
			text=text+uc.GetString(R.string.PaymentAmount,context)+": "+paymentamount+"\n";
			if(!s.ServiceCode.equalsIgnoreCase("bh-zain-x") && !s.ServiceCode.equalsIgnoreCase("Bh-Zain-P")){
				// Each fee line appears only when its string is not "0".
				if(!Commission.equalsIgnoreCase("0")){
					if(cc.equalsIgnoreCase("NG")){
						text=text+getResources().getString(com.lordavio.activity.R.string.commissionNG)+": "+Commission+" "+pc+"\n";	
					}else{
						text=text+getResources().getString(com.lordavio.activity.R.string.commission)+": "+Commission+" "+pc+"\n";
					}
				}
				if(!VAT.equalsIgnoreCase("0")){
					text=text+getResources().getString(com.lordavio.activity.R.string.vat)+": "+VAT+" "+pc+"\n";	
				}
				if(!CB.equalsIgnoreCase("0")){
					text=text+getResources().getString(com.lordavio.activity.R.string.cashback)+": "+CB+" "+pc+"\n";	
				}			
				text=text+uc.GetString(R.string.stot,context)+": "+amount+"\n";
			}
		}else{
			// Same lines as the branch above.
			text=uc.GetString(R.string.srefNo,context)+": "+trackid+"\n";
			text=text+uc.GetString(R.string.smob,context)+": "+mobile_number+"\n";
			text=text+uc.GetString(R.string.sservice,context)+": "+payment_type_name+"\n";
			text=text+uc.GetString(R.string.spayment_type,context)+": "+paymentChannelName+"\n";
			if(!s.ServiceCode.equalsIgnoreCase("bh-zain-x") && !s.ServiceCode.equalsIgnoreCase("Bh-Zain-P")){
				text=text+uc.GetString(R.string.ServiceAmount,context)+": "+ServiceAmount+"\n";
			}
			text=text+uc.GetString(R.string.PaymentAmount,context)+": "+paymentamount+"\n";
			if(!s.ServiceCode.equalsIgnoreCase("bh-zain-x") && !s.ServiceCode.equalsIgnoreCase("Bh-Zain-P")){
				if(!Commission.equalsIgnoreCase("0")){
					if(cc.equalsIgnoreCase("NG")){
						text=text+getResources().getString(com.lordavio.activity.R.string.commissionNG)+": "+Commission+" "+pc+"\n";	
					}else{
						text=text+getResources().getString(com.lordavio.activity.R.string.commission)+": "+Commission+" "+pc+"\n";
					}
				}
				if(!VAT.equalsIgnoreCase("0")){
					text=text+getResources().getString(com.lordavio.activity.R.string.vat)+": "+VAT+" "+pc+"\n";	
				}
				if(!CB.equalsIgnoreCase("0")){
					text=text+getResources().getString(com.lordavio.activity.R.string.cashback)+": "+CB+" "+pc+"\n";	
				}			
				text=text+uc.GetString(R.string.stot,context)+": "+amount+"\n";
			}
		}

		// All text goes into a single TextView as newline-separated lines.
		TextView tv=(TextView)dialog.findViewById(R.id.text);
		tv.setText(text);Button cancel=(Button)dialog.findViewById(R.id.scancel);cancel.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
			dialog.cancel();} });
		Button submit=(Button)dialog.findViewById(R.id.sSubmit);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){
				// Pay runs first, so its activity is started before the dialog is dismissed.
				Pay(trackid);dialog.cancel();
			}
		});
		dialog.show();
	}
	/**
	 * Completes the payment entity and starts the screen that performs payment, chosen by the
	 * selected channel's PaymentType.
	 */
	private void Pay(String trackID){
		// The track id and both service names are added only here, after confirmation.
		s.TrackID=trackID;
		s.serviceName=uc.getString(goldsilver.Translations, goldsilver.ServiceName, lang);
		s.serviceNameEng=goldsilver.ServiceName;
		try{
			// "ONEGLOBALWALLET" channels need an active session; fingerprint or password screens
			// are chosen by the stored FingureprintAuthentication flag.
			if(goldsilver.selectedPaymentChannel.PaymentType.equalsIgnoreCase("ONEGLOBALWALLET")){
				if(securePreferences.getString(Constant.Active).equalsIgnoreCase("true")){
					if(securePreferences.getString(Constant.FingureprintAuthentication).equalsIgnoreCase("true")){
						Intent i=new Intent(context, FingerPrintActivity.class);
						i.putExtra("ServicePaymentDetails", s);startActivity(i);
					}else{
						Intent i=new Intent(context, WalletPasswordActivity.class);
						i.putExtra("ServicePaymentDetails", s);startActivity(i);
					}
				}else{
					// Without a session, login opens with request code 1, and a successful result
					// reloads the details instead of resuming payment.
					Intent i=new Intent(context,LoginActivity.class);
					i.putExtra("ReturnBackOnSamePage", true);
					startActivityForResult(i, 1);
				}
			}else{
				// Other payment types go straight to PaymentActivity with the same extra.
				Intent i=new Intent(context, PaymentActivity.class);
				i.putExtra("ServicePaymentDetails", s);
				startActivity(i);
			}
		}catch(Exception ex){
			ex.printStackTrace();uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);return;
		}
	}

	/**
	 * Sends a donation request with the given service, amount and donation fields and, when the
	 * reply has status "1", takes its Balance as the new zakat amount and recomputes fees.
	 */
	public class ServiceTypeService extends AsyncTask<String, Integer, String>{
		String ServiceCode,amount,currency,DonationCentre,no_of_persons,karats,weightInGrams;
		public ServiceTypeService(String ServiceCode,String amount,String currency,String DonationCentre,String no_of_persons,String karats,String weightInGrams){
			this.ServiceCode=ServiceCode;
			this.amount=amount;
			this.currency=currency;
			this.DonationCentre=DonationCentre;
			this.no_of_persons=no_of_persons;
			this.karats=karats;
			this.weightInGrams=weightInGrams;
		}
		protected void onPreExecute() { loadingDialog=uc.showDialog(context);}
		protected String doInBackground(String... params) {
			String country=securePreferences.getString(Constant.CCountryThreeLetterCode);
			// Uses the three-letter country code, unlike the details requests, with an empty
			// msisdn.
			String data="{'msisdn':'','servicename':'"+ServiceCode+"','countrycode':'"+country+"','DonationReq':{'amount':'"+amount+"','currency':'"+currency+"','DonationCentre':'"+DonationCentre+"','no_of_persons':'"+no_of_persons+"','karats':'"+karats+"','weightInGrams':'"+weightInGrams+"'}}";
			return uc.getServicesOM("ServiceType",data,context);
		}
		protected void onPostExecute(String resp) {
			if(GlobalState.LOG)
				Log.i("RESPONSESSSSS",resp);
			uc.hideDialog(loadingDialog);
			// Only responses starting with "OK" are handled; anything else just hides the loading
			// dialog.
			if(resp.startsWith("OK")){
				try{
					JSONObject json_data=new JSONObject(resp.split(":::")[1]);
					// Lower-case status key; any value other than "1" clears both the amount field
					// and zakatAmount.
					if(json_data.getString("status").equals("1")){
						zakatamount.setText(json_data.getString("Balance")+" "+currency);
						zakatAmount=json_data.getString("Balance");
						getAmount();
					}else{
						zakatamount.setText("");
						zakatAmount="";
						uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);return;
					}
				}catch(Exception ex){
					// A parse failure also clears the amount, so Next will reject it until it is
					// recalculated.
					zakatamount.setText("");
					zakatAmount="";
					ex.printStackTrace();
					uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);return;
				}
			}
		}
	}

	/**
	 * Fetches the service details for the intent's entity and passes the JSON part of an "OK"
	 * response to setServiceData.
	 */
	public class GetServiceDetails extends AsyncTask<String, Integer, String>{
		protected void onPreExecute() { loadingDialog=uc.showDialog(context);}
		protected String doInBackground(String... data) {
			String country=securePreferences.getString(Constant.CCountryTwoLetterCode);
			// companyID, UserIdentifier and categoryID are inserted without quotes, while the
			// codes are quoted.
			String Data="{'countryCode':'"+country+"','companyID':"+zakat.companyID+",'UserIdentifier': "+securePreferences.getString(Constant.UserID)+",'categoryID': "+zakat.ServiceCategoryID+",'ServiceCode':'"+zakat.ServiceCode+"'}";
			return uc.getServicesOM("Getservicedetails1",Data,context);
		}
		protected void onPostExecute(String resp) {
			if(GlobalState.LOG)
				Log.i("RESPONSESSSSS",resp);
			uc.hideDialog(loadingDialog);
			// Any response not starting with "OK" shows the generic error.
			if(resp.startsWith("OK")){
				String response=resp.split(":::")[1];;
				setServiceData(response);
			}else{
				uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
			}
		}
	}

	// Fills the balance/status text shown beside each payment channel
	void setPayentChannels(){
		try{
			// Wallet code, balance, currency and session flag are read once for the whole loop.
			String walletChannelCode=securePreferences.getString(Constant.WCODE);
			String mywallet=securePreferences.getString(Constant.WBALANCE);
			String currency=securePreferences.getString(Constant.WCURRENCY);
			String active=securePreferences.getString(Constant.Active);
			// Only top-level channels get a Balance here; nested child channels are not touched.
			for(int i=0;i<goldsilver.PaymentChannel.size();i++){
				PaymentChannelService p=goldsilver.PaymentChannel.get(i);
				// Checked in order: the stored wallet code shows "balance currency"; other "-W"
				// codes show addAccount when logged in or notLogged otherwise; every other channel
				// gets an empty label.
				if(p.PaymentChannelCode.equals(walletChannelCode)){
					goldsilver.PaymentChannel.get(i).Balance=mywallet+" "+currency;
				}else if(p.PaymentChannelCode.endsWith("-W") && active.equalsIgnoreCase("true")){
					goldsilver.PaymentChannel.get(i).Balance=context.getResources().getString(R.string.addAccount);
				}else if(p.PaymentChannelCode.endsWith("-W")){
					goldsilver.PaymentChannel.get(i).Balance=context.getResources().getString(R.string.notLogged);
				}else{
					goldsilver.PaymentChannel.get(i).Balance="";
				}
			}
		}catch (Exception e) {
			// Uses the static ShowErrorDialog helper rather than uc, then returns.
			e.printStackTrace();ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);return;}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Request code 1 is used by every login launch in this class.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if(resultCode == RESULT_OK){
				// A successful login reloads the details, so setServiceData replaces goldsilver
				// with a newly parsed object and relabels balances; a channel chosen on the old
				// object is not carried over, although the button keeps its text.
				new GetServiceForPaymentChannel().execute();
			}
		}
	}
	
	/**
	 * Repeats the details request after login; its result goes through setServiceData exactly like
	 * the first load.
	 */
	public class GetServiceForPaymentChannel extends AsyncTask<String, Integer, String>{
		protected void onPreExecute() { loadingDialog =uc.showDialog(context);}
		protected String doInBackground(String... params) {
			// Same payload as GetServiceDetails, with the country code read inline.
			String data="{'countryCode':'"+securePreferences.getString(Constant.CCountryTwoLetterCode)+"','companyID':"+zakat.companyID+",'UserIdentifier': "+securePreferences.getString(Constant.UserID)+",'categoryID': "+zakat.ServiceCategoryID+",'ServiceCode':'"+zakat.ServiceCode+"'}";	
			return uc.getServicesOM("Getservicedetails1",data,context);
		}
		@Override
		protected void onPostExecute(String resp) {
			if(GlobalState.LOG) 
				Log.i("RESPONSESSSSS",resp);
			uc.hideDialog(loadingDialog);
			// An "OK" reply re-runs the full parse and UI fill; anything else shows the generic
			// error.
			if(resp.startsWith("OK")){
				String response=resp.split(":::")[1];;
				setServiceData(response);
			}else{
				uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
			}
		}
	}
}
