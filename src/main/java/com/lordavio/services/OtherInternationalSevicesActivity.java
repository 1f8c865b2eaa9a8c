/*
 * Shows one service chosen on an earlier screen and lets the user pick a dial code, a denomination
 * and a payment channel. It displays the converted amount with commission, VAT and cashback, then
 * hands a filled ServicePaymentEntity to a payment screen. onCreate starts GetService, whose reply
 * setServiceData parses into tse; setData then wires the buttons and picks defaults, and
 * setPayentChannels labels each channel's balance. Pressing Next runs setDataAfterValidation, then
 * GetMobValidate, then GetTrackIDService, then confirmationDialogue1, whose submit button calls
 * Pay. A successful login result refreshes the channel list through GetServiceForPaymentChannel
 * and data, and the fields tse, s, pc, selectedDenomination and loadingDialog are shared by every
 * one of these steps.
 */
package com.lordavio.services;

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
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.model.CommissionEntity;
import com.lordavio.model.ConversionEntity;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.ServiceInfoEntity;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.model.TrackIDEntity;
import com.lordavio.model.TunnelEntity;
import com.lordavio.model.ValidationType;
import com.lordavio.model.ValidityCheck;
import com.lordavio.model.VoucherDenominationsService;
import com.lordavio.model.VoucherServiceDetailEntity;
import com.lordavio.payment_receipt.FingerPrintActivity;
import com.lordavio.payment_receipt.PaymentActivity;
import com.lordavio.payment_receipt.WalletPasswordActivity;
import com.lordavio.utility.AdapterAll;
import com.lordavio.utility.ContainerPaymentChannelAdapter;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.OthersVoucherDenominationAdapter;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the Next, denomination and payment-type views. setData
 * registers it on those views only after a service reply has been parsed, so none of these clicks
 * can arrive while tse is still unset.
 */
public class OtherInternationalSevicesActivity extends Activity implements OnClickListener {
	Context context;
	/**
	 * Service group read from the "OthersInfo" intent extra; its image, company, category and
	 * service code feed the icon and the GetService request, and its names feed the title and Pay.
	 */
	TelecomOperatorEntity others;
	int position = -1;
	/**
	 * Process-wide Universal Image Loader instance; onCreate initialises it before initIcon asks
	 * it to display the logo.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	File cacheDir;
	/**
	 * Payment entity rebuilt from scratch by every getAmount and setDataAfterValidation call; Pay
	 * adds the track ID and names before it is handed to the next screen, and GetTrackIDService
	 * reads its total.
	 */
	ServicePaymentEntity s;
	SecurePreferences securePreferences;
	/**
	 * Labels that getAmount clears and rewrites: conversion holds the currency conversion line,
	 * commission holds the fee breakdown.
	 */
	TextView conversion, commission;
	/**
	 * Parsed service detail built by setServiceData; its Voucher holds the denominations, the
	 * payment channels and the currently selected channel, and its validation list goes to
	 * CheckValidation.
	 */
	VoucherServiceDetailEntity tse;
	/**
	 * Index into tse.Voucher.Denominations; -1 means nothing is chosen yet, which the Next handler
	 * rejects. setData sets it to 0 when the list is not empty, and the denomination picker
	 * overwrites it.
	 */
	int selectedDenomination = -1;
	GlobalState gs;
	/**
	 * Language code of the current locale, used to pick translated names, right-aligned labels for
	 * "ar" and the wording of messages.
	 */
	String lang, com_2 = "";
	/**
	 * Two-letter country code read from preferences; when it equals "NG", the commission lines use
	 * the commissionNG string instead of uc.getComString.
	 */
	String cc = "";
	/**
	 * Holds only the local number; the chosen dial code is prefixed later in
	 * setDataAfterValidation.
	 */
	TextView mobileNumber;
	Button denominationselect, paymenttype, countryCode;
	TextView title;
	/**
	 * Three-letter currency code of the selected payment channel, set by getAmount and
	 * setDataAfterValidation and appended to every amount shown in the labels and the confirmation
	 * dialog.
	 */
	String pc;
	/**
	 * Shared by all four AsyncTasks: each onPreExecute overwrites it and each onPostExecute hides
	 * it, so a task started while another is running replaces the reference the first task will
	 * hide.
	 */
	Dialog loadingDialog;
	UtilityClass uc;
	/**
	 * Dial-code picker state, with Kuwait and 965 as the starting values; Countrycode is prefixed
	 * to the mobile number in setDataAfterValidation.
	 */
	String Countryname = "KW";
	String Countrycode = "965";
	/**
	 * Entries are comma-separated, dial code first and two-letter country second, as the picker's
	 * split calls read them.
	 */
	String[] countryCodes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_international_sevices);
		// Loaded before the picker listener is attached, because that listener builds its list and
		// reads its selections from this array.
		countryCodes = getApplicationContext().getResources().getStringArray(R.array.CountryCodes);
		context = this;
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		lang = context.getResources().getConfiguration().locale.getLanguage();
		// Installs MyExceptionHandler as the default uncaught-exception handler, so it applies to
		// every thread in the process that has no handler of its own, not only to this screen.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashActivity.class));
		// Must be opened before cc is read below and before any click handler reads the Active,
		// Activation or wallet keys.
		securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		// Read once here; a later change to the stored country is not seen until the activity is
		// recreated.
		cc = securePreferences.getString(Constant.CCountryTwoLetterCode);
		countryCode = (Button) findViewById(R.id.countrySel);
		// Opens a top-anchored dialog listing countryCodes; choosing an item updates Countryname
		// and Countrycode and shows the dial code on the button.
		countryCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				final Dialog dialog = new Dialog(OtherInternationalSevicesActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(android.graphics.Color.TRANSPARENT));
				dialog.getWindow().setGravity(Gravity.TOP);
				dialog.setContentView(R.layout.select_popup);

				// AdapterAll receives the raw comma-separated entries plus lang, so it does the
				// formatting of each row.
				AdapterAll dieselForkliftAdapter = new AdapterAll(OtherInternationalSevicesActivity.this, countryCodes, lang);
				ListView lv = (ListView) dialog.findViewById(R.id.listView);
				lv.setAdapter(dieselForkliftAdapter);
				Button cancel = (Button) dialog.findViewById(R.id.cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
				lv.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> summaryAdapter, View v, int position, long id) {
						// For an entry such as "965,KW", index 1 gives the country "KW" and index
						// 0 gives the dial code "965"; an entry without a comma would throw here.
						Locale locale = new Locale("en", countryCodes[position].split(",")[1]);
						String country = locale.getDisplayCountry();
						Countryname = countryCodes[position].split(",")[1];
						Countrycode = countryCodes[position].split(",")[0];
						// The button shows only the dial code, and that same value is what ends up
						// in front of the mobile number.
						countryCode.setText(Countrycode);
						dialog.cancel();
					}
				});

				// Touching outside the list closes it without a selection, leaving the previous
				// dial code in place.
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
		// Must be read before initIcon and GetService run below, since both dereference it.
		others = (TelecomOperatorEntity) getIntent().getSerializableExtra("OthersInfo");
		conversion = (TextView) findViewById(R.id.conversion);
		commission = (TextView) findViewById(R.id.commission);
		mobileNumber = (TextView) findViewById(R.id.mobilenumber);
		// Rows with an empty URI show the loading drawable; images are reset before load, cached
		// on disk, scaled exactly to the view, decoded as RGB_565 and faded in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.loading)
				.resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
		// Disk cache with no size limit under the app's own cache directory, with file names
		// derived from the hash code of each image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.discCache(new UnlimitedDiscCache(cacheDir)).discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
		imageLoader.init(config);
		// The logo URL is the global image path joined directly to the group's image name, with no
		// separator added here.
		initIcon(gs.ImgPath + others.Image);
		// Starts the service-detail fetch; everything else on the screen waits for its reply in
		// setServiceData.
		new GetService().execute();

	}

	/**
	 * Handler for a layout button; returns to MainActivity, and FLAG_ACTIVITY_CLEAR_TOP finishes
	 * any activities above an existing MainActivity in the task.
	 */
	public void Home(View v) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);

	}

	/**
	 * Loads the service logo into selectedLogo using the options built in onCreate; all four
	 * listener callbacks are empty, so failures leave whatever the options show.
	 */
	void initIcon(String path) {
		ImageView iv = (ImageView) findViewById(R.id.selectedLogo);
		imageLoader.displayImage(path, iv, options, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {

			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {

			}
		});

	}

	/**
	 * Runs on the UI thread from GetService.onPostExecute and turns the JSON reply into tse. It
	 * requires StatusInfo.Status to be "1", the OtherServiceDetails object with ServiceOther, its
	 * denominations array and PaymentChannels. Any missing required key throws and lands in the
	 * catch, which shows the generic error before setData runs, so no listeners are attached and
	 * tse may be only partly filled.
	 */
	void setServiceData(String response) {
		try {
			JSONObject job = new JSONObject(response);
			JSONObject stawtusInfo = job.getJSONObject("StatusInfo");
			String status = stawtusInfo.getString("Status");
			// Any status other than "1" shows the generic problem dialog and leaves tse as it was.
			if (status.equals("1")) {
				tse = new VoucherServiceDetailEntity();
				// isNull is true both when the key is missing and when it holds JSON null, so
				// either form skips the block.
				if (job.isNull("Validations") == false) {
					JSONArray vArr = job.getJSONArray("Validations");
					for (int i = 0; i < vArr.length(); i++) {
						JSONObject c = vArr.getJSONObject(i);
						ValidationType v = new ValidationType();
						v.min = c.getString("min");
						v.max = c.getString("max");
						v.currencycode = c.getString("currencycode");
						v.isAvailable = c.getString("isAvailable");
						v.validationType = c.getString("validationType");
						v.configID = c.getString("configID");
						// This list is passed as is to uc.CheckValidation in
						// setDataAfterValidation.
						tse.validation.add(v);
					}
				}
				if (job.isNull("ServiceInfo") == false) {
					JSONArray vArr = job.getJSONArray("ServiceInfo");
					for (int i = 0; i < vArr.length(); i++) {
						JSONObject c = vArr.getJSONObject(i);
						ServiceInfoEntity s = new ServiceInfoEntity();
						s.ID = c.getString("ID");
						s.InfoMessage = c.getString("InfoMessage");
						s.InfoType = c.getString("InfoType");
						s.ServiceId = c.getString("ServiceId");
						s.Status = c.getString("Status");
						// Used by Pay, which asks uc.getServiceInfo for the instruction text
						// matching the voucher's ServiceID.
						tse.ServiceInfo.add(s);
					}
				}
				// A reply with status "1" but no OtherServiceDetails shows the ServiceDisable
				// message through ShowErrorDialogFinish and returns before setData.
				if (job.isNull("OtherServiceDetails")) {
					ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
					return;
				}
				JSONObject OtherServiceDetails = job.getJSONObject("OtherServiceDetails");
				tse.CompanyID = OtherServiceDetails.getString("CompanyID");
				tse.CompanyName = OtherServiceDetails.getString("CompanyName");
				tse.ComapnyNameAR = OtherServiceDetails.getString("ComapnyNameAR");
				// ServiceOther has no null check, so its absence throws and goes to the catch.
				JSONObject ServiceVoucher = OtherServiceDetails.getJSONObject("ServiceOther");
				tse.Voucher.ServiceID = ServiceVoucher.getString("ServiceID");
				tse.Voucher.ServiceConfigID = ServiceVoucher.getString("ServiceConfigID");
				tse.Voucher.ServiceCode = ServiceVoucher.getString("ServiceCode");
				tse.Voucher.ServiceName = ServiceVoucher.getString("ServiceName");
				tse.Voucher.Translations = ServiceVoucher.getString("Translations");
				tse.Voucher.ServiceType = ServiceVoucher.getString("ServiceType");
				tse.Voucher.ServiceCurrencyID = ServiceVoucher.getString("ServiceCurrencyID");
				tse.Voucher.ServiceCurrency = ServiceVoucher.getString("ServiceCurrency");
				tse.Voucher.ServiceTwoCurrencyCode = ServiceVoucher.getString("ServiceTwoCurrencyCode");
				tse.Voucher.ServiceThreeCurrencyCode = ServiceVoucher.getString("ServiceThreeCurrencyCode");
				tse.Voucher.isEnabled = ServiceVoucher.getString("isEnabled");
				// The same key is both kept as a raw string and parsed below as the array of
				// denominations.
				tse.Voucher.voucherDenominationComments = ServiceVoucher.getString("voucherDenominationComments");
				JSONArray DenominationArr = ServiceVoucher.getJSONArray("voucherDenominationComments");
				for (int l = 0; l < DenominationArr.length(); l++) {
					VoucherDenominationsService s = new VoucherDenominationsService();
					JSONObject temp2 = DenominationArr.getJSONObject(l);
					s.VoucherDenominationID = temp2.getString("VoucherDenominationID");
					// Commas are removed before parsing and the amount is then re-formatted, so
					// "1,000" is parsed as 1000.0 and stored as whatever uc.FormatNumber makes of
					// it.
					double d = Double.parseDouble(temp2.getString("VoucherDenominationAmount").replace(",", ""));
					s.VoucherDenominationAmount = uc.FormatNumber(d);
					s.VoucherCurrencyID = temp2.getString("VoucherCurrencyID");
					s.VoucherTwoCurrencyCode = temp2.getString("VoucherTwoCurrencyCode");
					s.VoucherThreeCurrencyCode = temp2.getString("VoucherThreeCurrencyCode");
					s.VoucherDenominationCommentID = temp2.getString("VoucherDenominationCommentID");
					s.VoucherComment = temp2.getString("VoucherComment");
					// Conversions are optional; a denomination without them can only be paid
					// through a channel in its own currency.
					if (temp2.isNull("VoucherDenominationConversions") == false) {
						JSONArray Conversions = temp2.getJSONArray("VoucherDenominationConversions");
						for (int j = 0; j < Conversions.length(); j++) {
							ConversionEntity ce = new ConversionEntity();
							JSONObject c = Conversions.getJSONObject(j);
							ce.VoucherDenominationConversionID = c.getString("VoucherDenominationConversionID");
							ce.VoucherDenominationConvertedAmount = c.getString("VoucherDenominationConvertedAmount");
							ce.VoucherConvertedCurrencyID = c.getString("VoucherConvertedCurrencyID");
							ce.VoucherTwoConvertedCurrencyCode = c.getString("VoucherTwoConvertedCurrencyCode");
							ce.VoucherThreeConvertedCurrencyCode = c.getString("VoucherThreeConvertedCurrencyCode");
							s.VoucherDenominationConversions.add(ce);
						}

					}
					// List order follows the reply and is the order of the denomination picker;
					// index 0 becomes the default.
					tse.Voucher.Denominations.add(s);
				}
				// PaymentChannels has no null check, so a reply without it fails the whole parse.
				JSONArray pArr = ServiceVoucher.getJSONArray("PaymentChannels");
				for (int k = 0; k < pArr.length(); k++) {
					PaymentChannelService p = new PaymentChannelService();
					JSONObject temp1 = pArr.getJSONObject(k);
					p.PaymentChannelID = temp1.getString("PaymentChannelID");
					p.PaymentChannelConfigID = temp1.getString("PaymentChannelConfigID");
					p.ServicePaymentID = temp1.getString("ServicePaymentID");
					p.PaymentChannelName = temp1.getString("PaymentChannelName");
					p.PaymentChannelNameAR = temp1.getString("PaymentChannelNameAR");
					p.PaymentChannelLink = temp1.getString("PaymentChannelLink");
					p.PaymentChannelCode = temp1.getString("PaymentChannelCode");
					p.PaymentChannelCurrency = temp1.getString("PaymentChannelCurrency");
					p.PaymentChannelTwoCurrencyCode = temp1.getString("PaymentChannelTwoCurrencyCode");
					p.PaymentChannelThreeCurrencyCode = temp1.getString("PaymentChannelThreeCurrencyCode");
					p.PaymentChannelConversionRate = temp1.getString("PaymentChannelConversionRate");
					p.PaymentTypeID = temp1.getString("PaymentTypeID");
					p.PaymentType = temp1.getString("PaymentType");
					p.WalletBalance = temp1.getString("WalletBalance");
					// Each channel must carry an Images object with ImageURL1, or the parse
					// aborts.
					JSONObject img = temp1.getJSONObject("Images");
					p.Image = img.getString("ImageURL1");
					// The commission, VAT and cashback lists are each optional and are later read
					// by uc.getCommission, getVatCommission and getCahBackCommission.
					if (temp1.isNull("PaymentChannelsCommission") == false) {
						JSONArray commis = temp1.getJSONArray("PaymentChannelsCommission");
						for (int i = 0; i < commis.length(); i++) {
							CommissionEntity c = new CommissionEntity();
							JSONObject temp = commis.getJSONObject(i);
							c.PaymentChannelCommission = temp.getString("PaymentChannelCommission");
							c.PaymentChannelCommissionType = temp.getString("PaymentChannelCommissionType");
							c.PaymentChannelTreshold = temp.getString("PaymentChannelTreshold");
							c.PaymentChannelTresholdType = temp.getString("PaymentChannelTresholdType");
							p.PaymentChannelsCommission.add(c);
						}
					}
					if (temp1.isNull("PaymentChannelsVATCommission") == false) {
						JSONArray commis = temp1.getJSONArray("PaymentChannelsVATCommission");
						for (int i = 0; i < commis.length(); i++) {
							CommissionEntity c = new CommissionEntity();
							JSONObject temp = commis.getJSONObject(i);
							c.PaymentChannelCommission = temp.getString("PaymentChannelCommission");
							c.PaymentChannelCommissionType = temp.getString("PaymentChannelCommissionType");
							c.PaymentChannelTreshold = temp.getString("PaymentChannelTreshold");
							c.PaymentChannelTresholdType = temp.getString("PaymentChannelTresholdType");
							p.VatCommission.add(c);
						}
					}
					// paymentChannelsCashBack
					if (temp1.isNull("paymentChannelsCashBack") == false) {
						JSONArray commis = temp1.getJSONArray("paymentChannelsCashBack");
						for (int i = 0; i < commis.length(); i++) {
							CommissionEntity c = new CommissionEntity();
							JSONObject temp = commis.getJSONObject(i);
							c.PaymentChannelCommission = temp.getString("PaymentChannelCommission");
							c.PaymentChannelCommissionType = temp.getString("PaymentChannelCommissionType");
							c.PaymentChannelTreshold = temp.getString("PaymentChannelTreshold");
							c.PaymentChannelTresholdType = temp.getString("PaymentChannelTresholdType");
							// Cashback entries carry two extra flags, IncludeCommission and
							// IncludeVAT, that commission and VAT entries do not.
							c.IncludeCommission = temp.getString("IncludeCommission");
							c.IncludeVAT = temp.getString("IncludeVAT");
							p.CashBack.add(c);
						}
					}
					// Tunnels are later chosen by uc.GetTunnel from the channel's list and the
					// total payment amount.
					if (temp1.isNull("PaymentChannelTunnels") == false) {
						JSONArray tunl = temp1.getJSONArray("PaymentChannelTunnels");
						for (int i = 0; i < tunl.length(); i++) {
							TunnelEntity t = new TunnelEntity();
							JSONObject temp = tunl.getJSONObject(i);
							t.PaymentChannelTunnelCode = temp.getString("PaymentChannelTunnelCode");
							t.PaymentChannelAmountType = temp.getString("PaymentChannelAmountType");
							t.PaymentChannelTreshold = temp.getString("PaymentChannelTreshold");
							t.PaymentChannelTresholdType = temp.getString("PaymentChannelTresholdType");
							t.PaymentChannelTunnelID = temp.getString("PaymentChannelTunnelID");
							p.PaymentChannelsTunnels.add(t);
						}
					}
					// Child channels are parsed with the same fields but are not searched for
					// their own children, so nesting stops at one level.
					if (temp1.isNull("ContainerPaymentChannels") == false) {
						JSONArray arr = temp1.getJSONArray("ContainerPaymentChannels");
						for (int i = 0; i < arr.length(); i++) {
							// ContainerPaymentChannels
							PaymentChannelService p1 = new PaymentChannelService();
							JSONObject temp11 = arr.getJSONObject(i);
							p1.PaymentChannelID = temp11.getString("PaymentChannelID");
							p1.PaymentChannelConfigID = temp11.getString("PaymentChannelConfigID");
							p1.ServicePaymentID = temp11.getString("ServicePaymentID");
							p1.PaymentChannelName = temp11.getString("PaymentChannelName");
							p1.PaymentChannelNameAR = temp11.getString("PaymentChannelNameAR");
							p1.PaymentChannelLink = temp11.getString("PaymentChannelLink");
							p1.PaymentChannelCode = temp11.getString("PaymentChannelCode");
							p1.PaymentChannelCurrency = temp11.getString("PaymentChannelCurrency");
							p1.PaymentChannelTwoCurrencyCode = temp11.getString("PaymentChannelTwoCurrencyCode");
							p1.PaymentChannelThreeCurrencyCode = temp11.getString("PaymentChannelThreeCurrencyCode");
							p1.PaymentChannelConversionRate = temp11.getString("PaymentChannelConversionRate");
							p1.PaymentTypeID = temp11.getString("PaymentTypeID");
							p1.PaymentType = temp11.getString("PaymentType");
							p1.WalletBalance = temp11.getString("WalletBalance");
							JSONObject img1 = temp11.getJSONObject("Images");
							p1.Image = img1.getString("ImageURL1");
							if (temp11.isNull("PaymentChannelsCommission") == false) {
								JSONArray commis = temp11.getJSONArray("PaymentChannelsCommission");
								for (int j = 0; j < commis.length(); j++) {
									CommissionEntity c = new CommissionEntity();
									JSONObject temp = commis.getJSONObject(j);
									c.PaymentChannelCommission = temp.getString("PaymentChannelCommission");
									c.PaymentChannelCommissionType = temp.getString("PaymentChannelCommissionType");
									c.PaymentChannelTreshold = temp.getString("PaymentChannelTreshold");
									c.PaymentChannelTresholdType = temp.getString("PaymentChannelTresholdType");
									p1.PaymentChannelsCommission.add(c);
								}
							}
							if (temp11.isNull("PaymentChannelsVATCommission") == false) {
								JSONArray commis = temp11.getJSONArray("PaymentChannelsVATCommission");
								for (int j = 0; j < commis.length(); j++) {
									CommissionEntity c = new CommissionEntity();
									JSONObject temp = commis.getJSONObject(j);
									c.PaymentChannelCommission = temp.getString("PaymentChannelCommission");
									c.PaymentChannelCommissionType = temp.getString("PaymentChannelCommissionType");
									c.PaymentChannelTreshold = temp.getString("PaymentChannelTreshold");
									c.PaymentChannelTresholdType = temp.getString("PaymentChannelTresholdType");
									p1.VatCommission.add(c);
								}
							}
							if (temp11.isNull("paymentChannelsCashBack") == false) {
								JSONArray commis = temp11.getJSONArray("paymentChannelsCashBack");
								for (int j = 0; j < commis.length(); j++) {
									CommissionEntity c = new CommissionEntity();
									JSONObject temp = commis.getJSONObject(j);
									c.PaymentChannelCommission = temp.getString("PaymentChannelCommission");
									c.PaymentChannelCommissionType = temp.getString("PaymentChannelCommissionType");
									c.PaymentChannelTreshold = temp.getString("PaymentChannelTreshold");
									c.PaymentChannelTresholdType = temp.getString("PaymentChannelTresholdType");
									c.IncludeCommission = temp.getString("IncludeCommission");
									c.IncludeVAT = temp.getString("IncludeVAT");
									p1.CashBack.add(c);
								}
							}
							if (temp11.isNull("PaymentChannelTunnels") == false) {
								JSONArray tunl = temp11.getJSONArray("PaymentChannelTunnels");
								for (int j = 0; j < tunl.length(); j++) {
									TunnelEntity t = new TunnelEntity();
									JSONObject temp = tunl.getJSONObject(j);
									t.PaymentChannelTunnelCode = temp.getString("PaymentChannelTunnelCode");
									t.PaymentChannelAmountType = temp.getString("PaymentChannelAmountType");
									t.PaymentChannelTreshold = temp.getString("PaymentChannelTreshold");
									t.PaymentChannelTresholdType = temp.getString("PaymentChannelTresholdType");
									t.PaymentChannelTunnelID = temp.getString("PaymentChannelTunnelID");
									p1.PaymentChannelsTunnels.add(t);
								}
							}
							// Children are kept on the parent; the payment picker shows them as
							// the expandable list's child rows.
							p.ContainerPaymentChannels.add(p1);
						}
					}
					tse.Voucher.PaymentChannel.add(p);
				}
				if (gs.LOG)
					Log.i("VoucherDetail", "DONE");
				// setData must run first because it attaches the listeners and picks the default
				// channel; setPayentChannels then sets the Balance text that the payment picker
				// compares against.
				setData();
				setPayentChannels();

			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			if (gs.LOG)
				Log.i("ERROR", e.toString());
		}
	}

	/**
	 * Fills the screen from tse once parsing succeeds: title, alignment, click listeners, default
	 * denomination and default payment channel, each followed by a getAmount call.
	 */
	void setData() {
		title = (TextView) findViewById(com.lordavio.activity.R.id.title);
		title.setText(uc.getString(others.Translationssg, others.ServiceGroupName, lang));
		// Arabic labels are right-aligned; every other language keeps the layout's gravity.
		if (!lang.equalsIgnoreCase("fr") && lang.equalsIgnoreCase("ar")) {
			conversion.setGravity(Gravity.RIGHT);
			commission.setGravity(Gravity.RIGHT);
		}
		// The Next, denomination and payment-type listeners are registered only here, so these
		// controls do nothing until a valid reply has been parsed.
		LinearLayout showButton = (LinearLayout) findViewById(R.id.Next);
		showButton.setOnClickListener(this);
		denominationselect = (Button) findViewById(R.id.denominationselect);
		denominationselect.setOnClickListener(this);

		// With no denominations, selectedDenomination stays -1, the button keeps its layout text,
		// and Next is rejected.
		if (tse.Voucher.Denominations.size() > 0) {
			selectedDenomination = 0;
			denominationselect.setText(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount + " "
					+ tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode);
			// This call can run before a payment channel is chosen below; the later call after the
			// channel is chosen is the one that leaves the labels in their final state, because
			// getAmount clears them first.
			getAmount();
		}

		paymenttype = (Button) findViewById(R.id.paymenttype);
		paymenttype.setOnClickListener(this);
		// With no payment channels, selectedPaymentChannel is left as it is and the payment button
		// keeps its layout text.
		if (tse.Voucher.PaymentChannel.size() > 0) {
			if (tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.size() > 0) {
				// When the first channel has children, its first child is selected rather than the
				// parent.
				tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0);
				paymenttype.setText(tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0).PaymentChannelName);
			} else {
				tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(0);
				paymenttype.setText(tse.Voucher.PaymentChannel.get(0).PaymentChannelName);
			}
			getAmount();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.Next:
			// Each empty or unset field shows the same FillProperDetail message and stops, so the
			// user is not told which field is missing.
			if (mobileNumber.getText().toString().length() <= 0) {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
				return;
			}
			if (selectedDenomination == -1) {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
				return;
			}
			// This check depends on the button text, which is non-empty only after setData or the
			// picker chose a channel, or if the layout supplies text.
			if (paymenttype.getText().toString().length() <= 0) {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
				return;
			}
			// Only a user whose Active flag is "true" proceeds to validation; others are asked to
			// log in.
			if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
				setDataAfterValidation();
			} else {
				// Activation "1" means the device was registered before, so the user is asked to
				// register again rather than sent straight to login.
				if (securePreferences.getString(Constant.Activation).equals("1")) {
					previousUserNotifyDialog();
				} else {
					// Request code 1 makes onActivityResult refresh the payment channels when the
					// login screen returns RESULT_OK.
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("ActivityResult", true);
					intent.putExtra("ReturnBackOnSamePage", true);
					startActivityForResult(intent, 1);
				}
			}
			break;
		case R.id.denominationselect: {
			// Lists tse.Voucher.Denominations in a dialog; picking a row updates
			// selectedDenomination and the button, then recalculates the amounts.
			OthersVoucherDenominationAdapter adapter = new OthersVoucherDenominationAdapter(context, R.layout.denomination_tab,
					tse.Voucher.Denominations);
			final Dialog settingsDialog = new Dialog(context, R.style.CustomDialog);
			settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vv = inflater.inflate(R.layout.country_list_popup1, null, false);
			TextView title = (TextView) vv.findViewById(com.lordavio.activity.R.id.title);
			title.setText(getResources().getString(R.string.selectDenomination));
			ListView countries = (ListView) vv.findViewById(R.id.listView);
			countries.setAdapter(adapter);
			countries.requestFocus();
			countries.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> summaryAdapter, View v, final int position, long id) {
					selectedDenomination = position;
					// A comment ID of "0" shows only amount and currency; any other ID appends the
					// voucher comment in brackets.
					if (tse.Voucher.Denominations.get(position).VoucherDenominationCommentID.equals("0"))
						denominationselect.setText(tse.Voucher.Denominations.get(position).VoucherDenominationAmount + " "
								+ tse.Voucher.Denominations.get(position).VoucherThreeCurrencyCode);
					else
						denominationselect.setText(tse.Voucher.Denominations.get(position).VoucherDenominationAmount + " "
								+ tse.Voucher.Denominations.get(position).VoucherThreeCurrencyCode + " ("
								+ tse.Voucher.Denominations.get(position).VoucherComment + ")");
					settingsDialog.cancel();
					// The dialog is cancelled before the recalculation, so an exception inside
					// getAmount does not keep it open.
					getAmount();

				}
			});
			Button cancel = (Button) vv.findViewById(R.id.cancel);
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					settingsDialog.cancel();

				}
			});
			settingsDialog.setContentView(vv);
			settingsDialog.show();
		}
			break;
		case R.id.paymenttype: {
			// Shows the top-level channels as groups and their container children as child rows. A
			// childless group acts as a choice when it is expanded, while a group with children
			// only expands.
			final Dialog settingsDialog = new Dialog(context, R.style.CustomDialog);
			settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			ContainerPaymentChannelAdapter adapter = new ContainerPaymentChannelAdapter(OtherInternationalSevicesActivity.this,
					tse.Voucher.PaymentChannel);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vv = inflater.inflate(R.layout.payment_expandable_list, null, false);
			ExpandableListView levels = (ExpandableListView) vv.findViewById(R.id.expandableListView);
			levels.setAdapter(adapter);
			TextView title = (TextView) vv.findViewById(com.lordavio.activity.R.id.title);
			title.setText(getResources().getString(R.string.selectPaymentChannel));
			levels.setOnGroupExpandListener(new OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					// Groups with children are ignored here so they can expand and show their rows
					// to onChildClick.
					if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.size() <= 0) {
						// A wallet channel, whose code ends with "-W", needs an active login, so a
						// user who is not logged in is sent to the login screen with request code
						// 1 instead of selecting it.
						if (tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W")
								&& securePreferences.getString(Constant.Active).equalsIgnoreCase("true") == false) {
							Intent intent = new Intent(context, LoginActivity.class);
							intent.putExtra("ActivityResult", true);
							intent.putExtra("ActivityResult", true);
							startActivityForResult(intent, 1);
						} else if (tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W")
								&& tse.Voucher.PaymentChannel.get(groupPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
							// The Balance text equals the addAccount string only when
							// setPayentChannels found an active user without a matching wallet
							// code, so the user is told to add an account and nothing is selected.
							Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
						} else {
							// Selecting the group stores the parent channel itself, then updates
							// the button and recomputes fees for it.
							tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition);
							paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
							getAmount();
						}
						// The dialog closes in all three childless cases, including the login
						// redirect and the toast.
						settingsDialog.cancel();
					}
				}
			});
			// Same login and add-account rules as for groups, applied to the child channel's own
			// code and Balance; a child is selected only when uc.nullCheck accepts its
			// WalletBalance, otherwise the noAccount toast is shown.
			levels.setOnChildClickListener(new OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode
							.endsWith("-W") && securePreferences.getString(Constant.Active).equalsIgnoreCase("true") == false) {
						Intent intent = new Intent(context, LoginActivity.class);
						intent.putExtra("ActivityResult", true);
						intent.putExtra("ActivityResult", true);
						startActivityForResult(intent, 1);
					} else if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode
							.endsWith("-W")
							&& tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).Balance
									.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
						Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
					} else {
						if (uc.nullCheck(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).WalletBalance)) {
							tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition);
							paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
							getAmount();
						} else {
							Toast.makeText(context, getResources().getString(R.string.noAccount), Toast.LENGTH_LONG).show();
						}
					}

					// Closes the picker whatever branch ran, including the login redirect.
					settingsDialog.cancel();

					// Returning false reports the click as not handled to the list view.
					return false;
				}
			});
			Button cancel = (Button) vv.findViewById(R.id.cancel);
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					settingsDialog.cancel();

				}
			});
			settingsDialog.setContentView(vv);
			settingsDialog.show();
		}
			break;
		}
	}

	/**
	 * Shown when Active is not "true" but Activation is "1"; Yes cancels the dialog and opens
	 * login with request code 1 so the channels are refreshed on return, and Cancel only
	 * dismisses.
	 */
	void previousUserNotifyDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(getResources().getString(R.string.Login));
		alertDialog.setMessage(getResources().getString(R.string.registerAgain));
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent intent = new Intent(context, LoginActivity.class);
						intent.putExtra("ActivityResult", true);
						intent.putExtra("ReturnBackOnSamePage", true);
						startActivityForResult(intent, 1);
					}
				});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}

	/**
	 * Recomputes the amount for the current denomination and channel and writes the conversion and
	 * fee labels. The payment amount is the denomination's own amount or its converted amount in
	 * the channel currency pc, plus VAT and commission. Any exception, such as a missing selection
	 * or an unparsable amount, is swallowed, and the labels stay blank because they are cleared
	 * first.
	 */
	private void getAmount() {
		conversion.setText("");
		commission.setText("");
		// A fresh entity is created on every call, so the object GetTrackIDService later reads may
		// have been replaced if the user changed a selection in between.
		s = new ServicePaymentEntity();
		try {
			pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
			// Same currency: start from the denomination amount and show a conversion line only if
			// a conversion in the same currency gives a different number.
			if (tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode.equalsIgnoreCase(pc)) {
				s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount;
				double amount2 = Double.parseDouble(s.paymentamount.replace(",", ""));
				// If several conversions share the code, the last one wins because each match
				// overwrites the previous one.
				for (int i = 0; i < tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size(); i++) {
					if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherThreeConvertedCurrencyCode
							.equals(pc)) {
						s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherDenominationConvertedAmount;
					}
				}
				double amount1 = Double.parseDouble(s.paymentamount.replace(",", ""));
				// For example, a 5 KWD denomination with a KWD conversion of 5.1 gives amount2 5.0
				// and amount1 5.1, so the label reads "5 KWD = 5.1 KWD" in uc.FormatNumber's
				// formatting.
				if (amount1 != amount2) {
					double amount = Double.parseDouble(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount.replace(",", ""));
					s.paymentamount = uc.FormatNumber(amount1);
					conversion.setText(uc.FormatNumber(amount) + " " + tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode + " = " + s.paymentamount + " " + pc);
				}
			} else {
				// Different currency: the amount must come from a conversion in pc; when none
				// exists the empty string makes the parse below throw, the catch swallows it, and
				// both labels remain blank.
				s.paymentamount = "";
				for (int i = 0; i < tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size(); i++) {
					if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherThreeConvertedCurrencyCode
							.equals(pc)) {
						s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherDenominationConvertedAmount;
					}
				}
				// For a 10 USD denomination paid in KWD with a KWD conversion of "3", the label
				// reads the formatted 10 USD, an equals sign, then the formatted 3 KWD.
				double amount3 = Double.parseDouble(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount.replace(",", ""));
				double amount2 = Double.parseDouble(s.paymentamount.replace(",", ""));
				s.paymentamount = uc.FormatNumber(amount2);
				conversion.setText(uc.FormatNumber(amount3) + " " + tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode + " = " + s.paymentamount + " " + pc);
			}

			// Negative VAT, commission and cashback results are clamped to zero before they are
			// used.
			double tempVTAG = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
			if (tempVTAG <= 0)
				tempVTAG = 0;
			double com = uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
			if (com <= 0)
				com = 0;
			// Cashback is computed after VAT and commission because it receives both as inputs.
			double cahBackAMOUNT = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount, tempVTAG, com);
			if (cahBackAMOUNT <= 0)
				cahBackAMOUNT = 0;
			double pamount = Double.parseDouble(s.paymentamount.replace(",", ""));
			// The total is written with String.valueOf, not FormatNumber; a converted 3.0 plus
			// commission 0.5 and no VAT gives "3.5", and cashback is not subtracted.
			s.paymentamount = String.valueOf(pamount + tempVTAG + com);
			// The breakdown label is filled only when at least one fee or the cashback is
			// positive; otherwise it stays empty after the clear above.
			if (tempVTAG > 0 || com > 0 || cahBackAMOUNT > 0) {
				String t = uc.FormatNumber(pamount);
				// Commission and VAT are appended as raw doubles here, while their own lines below
				// use FormatNumber, so the two may be formatted differently.
				if (com > 0)
					t += " + " + com;
				if (tempVTAG > 0)
					t += " + " + tempVTAG;
				t = t + " = " + s.paymentamount + " " + pc + "\n";
				if (com > 0) {
					// For cc "NG" the commission line uses the commissionNG resource; any other
					// country gets the text from uc.getComString.
					if (cc.equalsIgnoreCase("NG"))
						t = t + getResources().getString(R.string.commissionNG) + " = " + uc.FormatNumber(com) + " " + pc + "\n";
					else
						t += uc.getComString(uc.FormatNumber(com), pc, lang, context) + "\n";
				}
				if (tempVTAG > 0)
					t += getResources().getString(R.string.vat) + " = " + uc.FormatNumber(tempVTAG) + " " + pc + "\n";
				if (cahBackAMOUNT > 0)
					t += getResources().getString(R.string.cashback) + " = " + uc.FormatNumber(cahBackAMOUNT) + " " + pc;
				commission.setText(t);
			}
		} catch (Exception e) {
			// Failures are only printed, leaving the labels in their cleared state and s partly
			// filled.
			e.printStackTrace();
		}
	}

	/**
	 * Builds the final ServicePaymentEntity and a TrackIDEntity for the chosen denomination and
	 * channel, recomputes the fee label, and saves the entered number. It then runs
	 * uc.CheckValidation and starts GetMobValidate only when it passes. Unlike getAmount it has no
	 * catch, so an unparsable amount or a missing selection throws out of the click handler.
	 */
	void setDataAfterValidation() {
		s = new ServicePaymentEntity();
		pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
		// serviceamount is the denomination amount in its own currency, commas removed and
		// re-formatted.
		double d = Double.parseDouble(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount.replace(",", ""));
		s.serviceamount = uc.FormatNumber(d);
		// This currency comparison is case-sensitive.
		if (tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode.equals(pc)) {
			s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount;
			for (int i = 0; i < tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size(); i++) {
				if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherThreeConvertedCurrencyCode
						.equals(pc)) {
					s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherDenominationConvertedAmount;
				}
			}
		} else {
			// "-1" keeps the parse from throwing when no conversion in pc exists; the amount then
			// reaches the fee helpers and CheckValidation as -1.
			s.paymentamount = "-1";
			for (int i = 0; i < tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size(); i++) {
				if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherThreeConvertedCurrencyCode
						.equals(pc)) {
					s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherDenominationConvertedAmount;
				}
			}

		}

		// Same fee rules as in getAmount: negatives clamp to zero and the total is the base amount
		// plus VAT and commission.
		double tempVTAG = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
		if (tempVTAG <= 0)
			tempVTAG = 0;
		double com = uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
		if (com <= 0)
			com = 0;
		double cahBackAMOUNT = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount, tempVTAG, com);
		if (cahBackAMOUNT <= 0)
			cahBackAMOUNT = 0;
		double pamount = Double.parseDouble(s.paymentamount.replace(",", ""));
		s.paymentamount = String.valueOf(pamount + tempVTAG + com);
		if (tempVTAG > 0 || com > 0 || cahBackAMOUNT > 0) {
			String t = uc.FormatNumber(pamount);
			if (com > 0)
				t += " + " + com;
			if (tempVTAG > 0)
				t += " + " + tempVTAG;
			t = t + " = " + s.paymentamount + " " + pc + "\n";
			if (com > 0) {
				if (cc.equalsIgnoreCase("NG"))
					t = t + getResources().getString(R.string.commissionNG) + " = " + uc.FormatNumber(com) + " " + pc + "\n";
				else
					t += uc.getComString(uc.FormatNumber(com), pc, lang, context) + "\n";
			}
			if (tempVTAG > 0)
				t += getResources().getString(R.string.vat) + " = " + uc.FormatNumber(tempVTAG) + " " + pc + "\n";
			if (cahBackAMOUNT > 0)
				t += getResources().getString(R.string.cashback) + " = " + uc.FormatNumber(cahBackAMOUNT) + " " + pc;
			commission.setText(t);
		}
		// Saves the number without the dial code, under a key made of the stored country code
		// followed by "VMN".
		String counrycode = securePreferences.getString(Constant.CCountryTwoLetterCode);
		securePreferences.put(counrycode + "VMN", mobileNumber.getText().toString());
		s.Commission = uc.FormatNumber(com);

		s.paymentChannelName = tse.Voucher.selectedPaymentChannel.PaymentChannelName;
		if (gs.LOG)
			Log.i("VOUCHERAMOUNT", s.paymentamount);
		if (gs.LOG)
			Log.i("PaymentChannelCode", tse.Voucher.selectedPaymentChannel.PaymentChannelCode);
		// The dial code chosen in the picker, or the default 965, is joined directly to the digits
		// with no separator.
		s.MobileNumber = Countrycode + mobileNumber.getText().toString();
		s.serviceType = "OthersVoucher";
		s.ServiceCode = tse.Voucher.ServiceCode;
		// param1 carries the denomination comment ID and param2 a display string of amount,
		// currency and comment in brackets.
		s.param1 = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationCommentID;
		s.param2 = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount + " "
				+ tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode + " ("
				+ tse.Voucher.Denominations.get(selectedDenomination).VoucherComment + ")";
		s.VoucherComment = tse.Voucher.Denominations.get(selectedDenomination).VoucherComment;
		s.paymentchannel = tse.Voucher.selectedPaymentChannel.PaymentChannelCode;
		s.PaymentType = tse.Voucher.selectedPaymentChannel.PaymentType;
		s.paymentcurrencycode = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
		s.servicecurrencyCode = tse.Voucher.ServiceThreeCurrencyCode;
		s.URL = tse.Voucher.selectedPaymentChannel.PaymentChannelLink;
		s.country = securePreferences.getString(Constant.CCountryTwoLetterCode);
		// The total including fees is parsed again so the tunnel is chosen from the amount
		// actually charged.
		pamount = Double.parseDouble(s.paymentamount.replace(",", ""));
		String tunnel = uc.GetTunnel(tse.Voucher.selectedPaymentChannel.PaymentChannelsTunnels, pamount);
		s.tunnel = tunnel;
		s.serviceconfigID = tse.Voucher.ServiceConfigID;
		s.servicepaymentid = tse.Voucher.selectedPaymentChannel.ServicePaymentID;
		s.paymentconfigid = tse.Voucher.selectedPaymentChannel.PaymentChannelConfigID;
		s.countryid = securePreferences.getString(Constant.CCountryID);
		s.ServiceGroupType = others.ServiceGroupType;
		s.VAT = uc.FormatNumber(tempVTAG);
		s.CB = uc.FormatNumber(cahBackAMOUNT);
		s.WalletBalance = tse.Voucher.selectedPaymentChannel.WalletBalance;
		// Carries the request fields for GetTrackIDService; serviceName is filled from the service
		// code, and Amount equals the service amount.
		TrackIDEntity temp = new TrackIDEntity();
		temp.PaymentChannelCode = s.paymentchannel;
		temp.paymenttype = s.PaymentType;
		temp.ServiceCode = s.ServiceCode;
		temp.mobilenumber = s.MobileNumber;
		temp.Amount = s.serviceamount;
		temp.serviceName = s.ServiceCode;
		temp.countryCode = s.country;
		temp.serviceamount = s.serviceamount;
		temp.servicecurrencyCode = s.servicecurrencyCode;
		temp.paymentamount = s.paymentamount;
		temp.paymentcurrencycode = s.paymentcurrencycode;
		temp.serviceconfigID = s.serviceconfigID;
		temp.servicepaymentid = s.servicepaymentid;
		temp.paymentconfigid = s.paymentconfigid;
		temp.countryid = s.countryid;
		temp.deviceudidid = securePreferences.getString(Constant.UUID);
		temp.customerid = securePreferences.getString(Constant.UserID);
		// Checked against the service's Validations with both the service amount and the
		// fee-inclusive payment amount, along with the IDs and currencies.
		ValidityCheck v = uc.CheckValidation(context, tse.validation,
				Double.parseDouble(s.serviceamount.replace(",", "")), Double.parseDouble(s.paymentamount.replace(",", "")),
				s.countryid, s.servicepaymentid, s.paymentconfigid, s.serviceconfigID,
				s.servicecurrencyCode, s.paymentcurrencycode);
		// Passing validation starts the server-side number and amount check; failing shows the
		// message returned in ValidityCheck.
		if (v.Status) {
			new GetMobValidate(s.MobileNumber, tse.Voucher.ServiceCode, s.serviceamount, s.servicecurrencyCode, temp).execute();
		} else {
			uc.ShowErrorDialog(v.Msg, context);
		}
		return;
	}

	/**
	 * Shows a summary of reference, mobile number, service, payment type, service amount, optional
	 * commission, VAT and cashback lines, and the total. Cancel closes it; submit calls Pay with
	 * the track ID and then closes.
	 */
	private void confirmationDialogue1(final String trackid, String mobno, String sname, String pname, String tamount, String commission,
			String payAmount, String dAmount, String vatCommission, String cashbackCommission) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.summerydialogue1);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().setGravity(Gravity.CENTER);
		String msg = "";
		if (lang.toLowerCase().equals("ar")) {
			msg = uc.GetString(R.string.srefNo, context) + ": " + trackid + "\n";
			msg = msg + uc.GetString(R.string.smob, context) + ": " + mobno + "\n";
			msg = msg + uc.GetString(R.string.sservice, context) + ": " + sname + "\n";
			msg = msg + uc.GetString(R.string.spayment_type, context) + ": " + pname + "\n";
			msg = msg + uc.GetString(R.string.ServiceAmount, context) + ": " + dAmount + "\n";
			// The commission, VAT and cashback lines are left out when their value is exactly the
			// string "0".
			if (commission.equalsIgnoreCase("0") == false) {
				if (cc.equalsIgnoreCase("NG"))
					msg = msg + getResources().getString(R.string.commissionNG) + ": " + commission + " " + pc + "\n";
				else
					msg += uc.getComString(commission, pc, lang, context) + "\n";
			}
			if (vatCommission.equalsIgnoreCase("0") == false)
				msg = msg + getResources().getString(R.string.vat) + ": " + vatCommission + " " + pc + "\n";
			if (cashbackCommission.equalsIgnoreCase("0") == false)
				msg = msg + getResources().getString(R.string.cashback) + ": " + cashbackCommission + " " + pc + "\n";
			msg = msg + uc.GetString(R.string.stot, context) + ": " + tamount + "\n";
		} else {
			msg = uc.GetString(R.string.srefNo, context) + ": " + trackid + "\n";
			msg = msg + uc.GetString(R.string.smob, context) + ": " + mobno + "\n";
			msg = msg + uc.GetString(R.string.sservice, context) + ": " + sname + "\n";
			msg = msg + uc.GetString(R.string.spayment_type, context) + ": " + pname + "\n";
			msg = msg + uc.GetString(R.string.ServiceAmount, context) + ": " + dAmount + "\n";
			if (commission.equalsIgnoreCase("0") == false) {
				if (cc.equalsIgnoreCase("NG"))
					msg = msg + getResources().getString(R.string.commissionNG) + ": " + commission + " " + pc + "\n";
				else
					msg += uc.getComString(commission, pc, lang, context) + "\n";
			}
			if (vatCommission.equalsIgnoreCase("0") == false)
				msg = msg + getResources().getString(R.string.vat) + ": " + vatCommission + " " + pc + "\n";
			if (cashbackCommission.equalsIgnoreCase("0") == false)
				msg = msg + getResources().getString(R.string.cashback) + ": " + cashbackCommission + " " + pc + "\n";
			msg = msg + uc.GetString(R.string.stot, context) + ": " + tamount + "\n";
		}
		TextView text = (TextView) dialog.findViewById(com.lordavio.activity.R.id.text);
		text.setText(msg);
		Button dialogButton = (Button) dialog.findViewById(R.id.scancel);
		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});

		// Pay runs before the dialog is cancelled, so the next activity is started while the
		// dialog is still showing.
		Button ssubmit = (Button) dialog.findViewById(R.id.sSubmit);
		ssubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Pay(trackid);
				dialog.cancel();

			}
		});

		dialog.show();
	}

	/**
	 * Reports the pause to the Facebook AppEventsLogger.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	/**
	 * Fetches the service detail for others from the Getservicedetails1 method; onPreExecute and
	 * onPostExecute run on the UI thread, so setServiceData can touch views directly.
	 */
	public class GetService extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			// A JSON-like string with single quotes, holding the country code, company ID, user
			// ID, category ID and service code.
			String request = "{'countryCode':'" + securePreferences.getString(Constant.CCountryTwoLetterCode) + "','companyID':" + others.companyID + ",'UserIdentifier': "
					+ securePreferences.getString(Constant.UserID) + ",'categoryID': " + others.ServiceCategoryID + ",'ServiceCode':'" + others.ServiceCode + "'}";
			return uc.getServicesOM("Getservicedetails1", request, context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (gs.LOG)
				Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			// A reply starting with "OK" is split on ":::" and only the second piece is parsed; if
			// the payload itself held ":::", the text after it would be dropped.
			if (result.startsWith("OK")) {
				setServiceData(result.split(":::")[1]);
			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	/**
	 * Sends the same request as GetService, but passes the reply to data, which rebuilds only the
	 * payment channels; used after a successful login.
	 */
	public class GetServiceForPaymentChannel extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String request = "{'countryCode':'" + securePreferences.getString(Constant.CCountryTwoLetterCode) + "','companyID':" + others.companyID + ",'UserIdentifier': "
					+ securePreferences.getString(Constant.UserID) + ",'categoryID': " + others.ServiceCategoryID + ",'ServiceCode':'" + others.ServiceCode + "'}";
			return uc.getServicesOM("Getservicedetails1", request, context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (gs.LOG)
				Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			if (result.startsWith("OK")) {
				data(result.split(":::")[1]);
			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	/**
	 * Asks the server, via ValidateAmount2, whether the full mobile number and service amount are
	 * acceptable; on status "1" it chains to GetTrackIDService with the prepared TrackIDEntity.
	 */
	public class GetMobValidate extends AsyncTask<String, Integer, String> {
		String mobileNumber;
		String ServiceCode;
		String amount, currencyCode;
		TrackIDEntity temp;
		int responseType;

		/**
		 * cc here is the service currency code passed in by setDataAfterValidation, not the
		 * activity's country field.
		 */
		public GetMobValidate(String mobileNumber, String serviceCode, String Amount, String cc, TrackIDEntity temp) {
			this.mobileNumber = mobileNumber;
			this.ServiceCode = serviceCode;
			this.amount = Amount;
			this.currencyCode = cc;
			this.temp = temp;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String countrycode = securePreferences.getString(Constant.CCountryTwoLetterCode);
			JSONObject request = new JSONObject();
			try {
				// msisdn is the number with the dial code already prefixed.
				request.put("msisdn", String.valueOf(mobileNumber));
				request.put("servicename", String.valueOf(ServiceCode));
				request.put("countrycode", String.valueOf(countrycode));
				request.put("amount", String.valueOf(amount));
				request.put("currency", String.valueOf(currencyCode));
			} catch (JSONException e) {
				e.printStackTrace();
				// "ERROR" does not start with "OK", so onPostExecute shows the generic error for a
				// request that could not be built.
				return "ERROR";
			}
			return uc.getServicesOM("ValidateAmount2", request.toString(), context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (gs.LOG)
				Log.i("RESPONSESSSSS", result);
			// The loading dialog is hidden before any follow-up task starts its own.
			uc.hideDialog(loadingDialog);
			// A result that does not start with "OK" closes the loading dialog and shows the
			// generic error.
			if (result.startsWith("OK")) {
				try {
					JSONObject data = new JSONObject(result.split(":::")[1]);
					String status = data.getString("Status");
					// Any status other than "1" shows the server's description, translated through
					// uc.getString, in a dialog that only its OK button can close.
					if (status.equals("1")) {
						new GetTrackIDService(temp).execute();
					} else {
						String Translations = data.getString("Translations");
						String StatusDescription = data.getString("StatusDescription");
						AlertDialog alertDialog = new AlertDialog.Builder(context).create();
						alertDialog.setCancelable(false);
						alertDialog.setMessage(uc.getString(Translations, StatusDescription, lang));
						alertDialog.setButton(context.getResources().getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						alertDialog.show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				}
			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	/**
	 * Requests a track ID from gettrackidv2 with every field of temp; on success it opens the
	 * confirmation dialog, and on a status of "0" it shows the server's message.
	 */
	public class GetTrackIDService extends AsyncTask<String, Integer, String> {

		TrackIDEntity temp;

		public GetTrackIDService(TrackIDEntity temp) {
			this.temp = temp;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject request = new JSONObject();
			try {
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
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERROR";
			}
			return uc.getServicesOM("gettrackidv2", request.toString(), context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (gs.LOG)
				Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			// Only an "ERROR" prefix is checked here; any other reply without ":::" makes the
			// split below throw, which the catch turns into the generic error.
			if (result.startsWith("ERROR")) {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			} else {
				try {
					JSONObject data = new JSONObject(result.split(":::")[1]);
					JSONObject status = data.getJSONObject("statusInfo");
					if (status.getString("Status").equals("0")) {
						String msg = status.getString("StatusDescription");
						// A description starting with "UNKNOWN ERROR" is replaced by the generic
						// message rather than shown.
						if (msg.startsWith("UNKNOWN ERROR")) {
							ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
							return;
						}
						// Translations
						JSONArray translation = status.getJSONArray("Translations");
						JSONObject infos = status.getJSONObject("Infos");
						// Info1 is appended to the description. For ar and fr, the description
						// goes to TranslateText first, and Info1 is appended to its result.
						if (lang.toLowerCase().equals("ar"))
							msg = uc.TranslateText(translation, "Ar", msg) + " " + infos.getString("Info1");
						else if (lang.toLowerCase().equals("fr"))
							msg = uc.TranslateText(translation, "Fr", msg) + " " + infos.getString("Info1");
						else
							msg = msg + " " + infos.getString("Info1");
						uc.ShowErrorDialog(msg, context);
						return;
					} else {
						// A non-"0" status is taken as success, and Trackid must be present.
						String track = data.getString("Trackid");
						String mobnumber = temp.mobilenumber;
						String pname = paymenttype.getText().toString();
						// Payment amount and service amount are re-formatted with their own
						// currency codes for display.
						double d = Double.parseDouble(temp.paymentamount.replace(",", ""));
						String amount = uc.FormatNumber(d) + " " + temp.paymentcurrencycode;
						double storeAmt = Double.parseDouble(temp.serviceamount.replace(",", ""));
						String displayamount = uc.FormatNumber(storeAmt) + " " + temp.servicecurrencyCode;
						// The total comes from the activity's current s, not from temp, so it
						// reflects whatever getAmount or setDataAfterValidation last built.
						double pamount = Double.parseDouble(s.paymentamount.replace(",", ""));
						String totalAmount = uc.FormatNumber(pamount);
						totalAmount = totalAmount + " " + pc;
						confirmationDialogue1(track, mobnumber, title.getText().toString(), pname, totalAmount, s.Commission, amount, displayamount, s.VAT,
								s.CB);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				}
			}
		}
	}

	/*
	 * Do Payment Here
	 */
	private void Pay(String trackid) {
		// Completes s with the track ID, the instruction text and the translated and English
		// service names, then opens the screen that matches the selected channel's payment type.
		s.TrackID = trackid;
		String instruction = uc.getServiceInfo(tse.ServiceInfo, tse.Voucher.ServiceID, lang);
		s.instruction = instruction;
		s.serviceName = uc.getString(others.Translationssg, others.ServiceGroupName, lang);
		s.serviceNameEng = others.ServiceGroupName;
		try {
			// Wallet payments, with a case-insensitive match on ONEGLOBALWALLET, need an active
			// login and then go to fingerprint or password confirmation; every other type goes to
			// PaymentActivity.
			if (tse.Voucher.selectedPaymentChannel.PaymentType.equalsIgnoreCase("ONEGLOBALWALLET")) {
				// Login is checked again here because it may have changed since Next was pressed;
				// returning from login with RESULT_OK refreshes the channels but does not resume
				// payment.
				if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true") == false) {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("ActivityResult", true);
					intent.putExtra("ReturnBackOnSamePage", true);
					startActivityForResult(intent, 1);
					return;
				}
				// The stored FingureprintAuthentication flag "true" picks the fingerprint screen;
				// any other value picks the wallet password screen.
				if (securePreferences.getString(Constant.FingureprintAuthentication).equalsIgnoreCase("true")) {
					Intent intent = new Intent(context, FingerPrintActivity.class);
					intent.putExtra("ServicePaymentDetails", s);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context, WalletPasswordActivity.class);
					intent.putExtra("ServicePaymentDetails", s);
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(context, PaymentActivity.class);
				intent.putExtra("ServicePaymentDetails", s);
				startActivity(intent);
			}
		} catch (Exception e) {
			// Any exception while choosing or starting the next screen shows the
			// ERRSomeProblemOccured text.
			e.printStackTrace();
			uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
		}
		return;
	}

	/**
	 * Every login started from this screen uses request code 1, so any successful return refetches
	 * the payment channels to pick up wallet status and balances.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			new GetServiceForPaymentChannel().execute();
		}
	}

	/**
	 * Sets the Balance text of each top-level channel from the stored wallet code, balance,
	 * currency and Active flag; child channels are not touched. The payment picker compares this
	 * text against the addAccount string to decide whether to select a wallet channel.
	 */
	void setPayentChannels() {
		try {
			String code = securePreferences.getString(Constant.WCODE);
			String balance = securePreferences.getString(Constant.WBALANCE);
			String currency = securePreferences.getString(Constant.WCURRENCY);
			String active = securePreferences.getString(Constant.Active);
			for (int i = 0; i < tse.Voucher.PaymentChannel.size(); i++) {
				PaymentChannelService temp = tse.Voucher.PaymentChannel.get(i);
				// The stored wallet code is matched first, so a wallet channel with that code
				// shows "balance currency" regardless of the other rules.
				if (temp.PaymentChannelCode.equals(code)) {
					tse.Voucher.PaymentChannel.get(i).Balance = balance + " " + currency;
				} else if (temp.PaymentChannelCode.endsWith("-W") && active.equalsIgnoreCase("true")) {
					// An active user on a wallet channel whose code differs from the stored one
					// sees the addAccount text, which blocks that channel in the picker.
					tse.Voucher.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.addAccount);
				} else if (temp.PaymentChannelCode.endsWith("-W")) {
					// A wallet channel seen while logged out shows notLogged; non-wallet channels
					// get an empty string.
					tse.Voucher.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.notLogged);
				} else
					tse.Voucher.PaymentChannel.get(i).Balance = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}
	}

	/**
	 * Parses a GetServiceForPaymentChannel reply and replaces only tse.Voucher.PaymentChannel,
	 * using the same field rules as setServiceData; denominations, validations and service info
	 * are kept.
	 */
	void data(String result) {
		try {
			JSONObject job = new JSONObject(result);
			JSONObject stawtusInfo = job.getJSONObject("StatusInfo");
			String status = stawtusInfo.getString("Status");
			if (status.equals("1")) {
				if (job.isNull("OtherServiceDetails")) {
					ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
					return;
				}
				// The variable holds the payment channel array despite its name.
				JSONArray Denominations = job.getJSONObject("OtherServiceDetails").getJSONObject("ServiceOther").getJSONArray("PaymentChannels");
				// The list is cleared before parsing, so a failure partway through leaves only the
				// channels added so far, while selectedPaymentChannel still points to the object
				// from the earlier list.
				tse.Voucher.PaymentChannel.clear();
				for (int k = 0; k < Denominations.length(); k++) {
					PaymentChannelService p = new PaymentChannelService();
					JSONObject temp1 = Denominations.getJSONObject(k);
					p.PaymentChannelID = temp1.getString("PaymentChannelID");
					p.PaymentChannelConfigID = temp1.getString("PaymentChannelConfigID");
					p.ServicePaymentID = temp1.getString("ServicePaymentID");
					p.PaymentChannelName = temp1.getString("PaymentChannelName");
					p.PaymentChannelNameAR = temp1.getString("PaymentChannelNameAR");
					p.PaymentChannelLink = temp1.getString("PaymentChannelLink");
					p.PaymentChannelCode = temp1.getString("PaymentChannelCode");
					p.PaymentChannelCurrency = temp1.getString("PaymentChannelCurrency");
					p.PaymentChannelTwoCurrencyCode = temp1.getString("PaymentChannelTwoCurrencyCode");
					p.PaymentChannelThreeCurrencyCode = temp1.getString("PaymentChannelThreeCurrencyCode");
					p.PaymentChannelConversionRate = temp1.getString("PaymentChannelConversionRate");
					p.PaymentTypeID = temp1.getString("PaymentTypeID");
					p.PaymentType = temp1.getString("PaymentType");
					p.WalletBalance = temp1.getString("WalletBalance");
					JSONObject img = temp1.getJSONObject("Images");
					p.Image = img.getString("ImageURL1");
					if (temp1.isNull("PaymentChannelsCommission") == false) {
						JSONArray commis = temp1.getJSONArray("PaymentChannelsCommission");
						for (int i = 0; i < commis.length(); i++) {
							CommissionEntity c = new CommissionEntity();
							JSONObject temp = commis.getJSONObject(i);
							c.PaymentChannelCommission = temp.getString("PaymentChannelCommission");
							c.PaymentChannelCommissionType = temp.getString("PaymentChannelCommissionType");
							c.PaymentChannelTreshold = temp.getString("PaymentChannelTreshold");
							c.PaymentChannelTresholdType = temp.getString("PaymentChannelTresholdType");
							p.PaymentChannelsCommission.add(c);
						}
					}
					if (temp1.isNull("PaymentChannelsVATCommission") == false) {
						JSONArray commis = temp1.getJSONArray("PaymentChannelsVATCommission");
						for (int i = 0; i < commis.length(); i++) {
							CommissionEntity c = new CommissionEntity();
							JSONObject temp = commis.getJSONObject(i);
							c.PaymentChannelCommission = temp.getString("PaymentChannelCommission");
							c.PaymentChannelCommissionType = temp.getString("PaymentChannelCommissionType");
							c.PaymentChannelTreshold = temp.getString("PaymentChannelTreshold");
							c.PaymentChannelTresholdType = temp.getString("PaymentChannelTresholdType");
							p.VatCommission.add(c);
						}
					}
					if (temp1.isNull("paymentChannelsCashBack") == false) {
						JSONArray commis = temp1.getJSONArray("paymentChannelsCashBack");
						for (int i = 0; i < commis.length(); i++) {
							CommissionEntity c = new CommissionEntity();
							JSONObject temp = commis.getJSONObject(i);
							c.PaymentChannelCommission = temp.getString("PaymentChannelCommission");
							c.PaymentChannelCommissionType = temp.getString("PaymentChannelCommissionType");
							c.PaymentChannelTreshold = temp.getString("PaymentChannelTreshold");
							c.PaymentChannelTresholdType = temp.getString("PaymentChannelTresholdType");
							c.IncludeCommission = temp.getString("IncludeCommission");
							c.IncludeVAT = temp.getString("IncludeVAT");
							p.CashBack.add(c);
						}
					}
					if (temp1.isNull("PaymentChannelTunnels") == false) {
						JSONArray tunl = temp1.getJSONArray("PaymentChannelTunnels");
						for (int i = 0; i < tunl.length(); i++) {
							TunnelEntity t = new TunnelEntity();
							JSONObject temp = tunl.getJSONObject(i);
							t.PaymentChannelTunnelCode = temp.getString("PaymentChannelTunnelCode");
							t.PaymentChannelAmountType = temp.getString("PaymentChannelAmountType");
							t.PaymentChannelTreshold = temp.getString("PaymentChannelTreshold");
							t.PaymentChannelTresholdType = temp.getString("PaymentChannelTresholdType");
							t.PaymentChannelTunnelID = temp.getString("PaymentChannelTunnelID");
							p.PaymentChannelsTunnels.add(t);
						}
					}
					if (temp1.isNull("ContainerPaymentChannels") == false) {
						JSONArray arr = temp1.getJSONArray("ContainerPaymentChannels");
						for (int i = 0; i < arr.length(); i++) {
							PaymentChannelService p1 = new PaymentChannelService();
							JSONObject temp11 = arr.getJSONObject(i);
							p1.PaymentChannelID = temp11.getString("PaymentChannelID");
							p1.PaymentChannelConfigID = temp11.getString("PaymentChannelConfigID");
							p1.ServicePaymentID = temp11.getString("ServicePaymentID");
							p1.PaymentChannelName = temp11.getString("PaymentChannelName");
							p1.PaymentChannelNameAR = temp11.getString("PaymentChannelNameAR");
							p1.PaymentChannelLink = temp11.getString("PaymentChannelLink");
							p1.PaymentChannelCode = temp11.getString("PaymentChannelCode");
							p1.PaymentChannelCurrency = temp11.getString("PaymentChannelCurrency");
							p1.PaymentChannelTwoCurrencyCode = temp11.getString("PaymentChannelTwoCurrencyCode");
							p1.PaymentChannelThreeCurrencyCode = temp11.getString("PaymentChannelThreeCurrencyCode");
							p1.PaymentChannelConversionRate = temp11.getString("PaymentChannelConversionRate");
							p1.PaymentTypeID = temp11.getString("PaymentTypeID");
							p1.PaymentType = temp11.getString("PaymentType");
							p1.WalletBalance = temp11.getString("WalletBalance");
							JSONObject img1 = temp11.getJSONObject("Images");
							p1.Image = img1.getString("ImageURL1");
							if (temp11.isNull("PaymentChannelsCommission") == false) {
								JSONArray commis = temp11.getJSONArray("PaymentChannelsCommission");
								for (int j = 0; j < commis.length(); j++) {
									CommissionEntity c = new CommissionEntity();
									JSONObject temp = commis.getJSONObject(j);
									c.PaymentChannelCommission = temp.getString("PaymentChannelCommission");
									c.PaymentChannelCommissionType = temp.getString("PaymentChannelCommissionType");
									c.PaymentChannelTreshold = temp.getString("PaymentChannelTreshold");
									c.PaymentChannelTresholdType = temp.getString("PaymentChannelTresholdType");
									p1.PaymentChannelsCommission.add(c);
								}
							}
							if (temp11.isNull("PaymentChannelsVATCommission") == false) {
								JSONArray commis = temp11.getJSONArray("PaymentChannelsVATCommission");
								for (int j = 0; j < commis.length(); j++) {
									CommissionEntity c = new CommissionEntity();
									JSONObject temp = commis.getJSONObject(j);
									c.PaymentChannelCommission = temp.getString("PaymentChannelCommission");
									c.PaymentChannelCommissionType = temp.getString("PaymentChannelCommissionType");
									c.PaymentChannelTreshold = temp.getString("PaymentChannelTreshold");
									c.PaymentChannelTresholdType = temp.getString("PaymentChannelTresholdType");
									p1.VatCommission.add(c);
								}
							}
							if (temp11.isNull("paymentChannelsCashBack") == false) {
								JSONArray commis = temp11.getJSONArray("paymentChannelsCashBack");
								for (int j = 0; j < commis.length(); j++) {
									CommissionEntity c = new CommissionEntity();
									JSONObject temp = commis.getJSONObject(j);
									c.PaymentChannelCommission = temp.getString("PaymentChannelCommission");
									c.PaymentChannelCommissionType = temp.getString("PaymentChannelCommissionType");
									c.PaymentChannelTreshold = temp.getString("PaymentChannelTreshold");
									c.PaymentChannelTresholdType = temp.getString("PaymentChannelTresholdType");
									c.IncludeCommission = temp.getString("IncludeCommission");
									c.IncludeVAT = temp.getString("IncludeVAT");
									p1.CashBack.add(c);
								}
							}
							if (temp11.isNull("PaymentChannelTunnels") == false) {
								JSONArray tunl = temp11.getJSONArray("PaymentChannelTunnels");
								for (int j = 0; j < tunl.length(); j++) {
									TunnelEntity t = new TunnelEntity();
									JSONObject temp = tunl.getJSONObject(j);
									t.PaymentChannelTunnelCode = temp.getString("PaymentChannelTunnelCode");
									t.PaymentChannelAmountType = temp.getString("PaymentChannelAmountType");
									t.PaymentChannelTreshold = temp.getString("PaymentChannelTreshold");
									t.PaymentChannelTresholdType = temp.getString("PaymentChannelTresholdType");
									t.PaymentChannelTunnelID = temp.getString("PaymentChannelTunnelID");
									p1.PaymentChannelsTunnels.add(t);
								}
							}
							p.ContainerPaymentChannels.add(p1);
						}
					}
					tse.Voucher.PaymentChannel.add(p);
				}
				if (gs.LOG)
					Log.i("VoucherDetail", "DONE");
				// Only the Balance texts are refreshed; setData is not run again, so the selected
				// channel and the button text stay as they were.
				setPayentChannels();
			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			if (gs.LOG)
				Log.i("ERROR", e.toString());
		}
	}

}
