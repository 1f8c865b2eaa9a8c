/*
 * Lets a user look up an electricity bill by meter number and passes the result to the next
 * payment screen. On create, the company record comes from the launching intent and init starts
 * GetService, which fetches the service's configuration. setServiceData parses that response into
 * voucherServiceDetail: validations, payment channels with their commissions and tunnels, and one
 * level of nested container channels. Pressing submit runs BillEnquiryService with the company
 * code, the stored device UUID and the entered number. The bill count then chooses the next
 * screen, and voucherServiceDetail is forwarded as it stands when the enquiry returns, so it is
 * null until GetService's response has been parsed.
 */
package com.lordavio.efinance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lordavio.model.CommissionEntity;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.RecordEntity;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.model.TunnelEntity;
import com.lordavio.model.ValidationType;
import com.lordavio.model.VoucherServiceDetailEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElectricityExpensesActivity extends Activity implements
		View.OnClickListener {

	Context context;
	/**
	 * Process-wide singleton from the image library, shared with every other screen that uses it.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	Dialog loadingDialog;
	/**
	 * Filled from the "ElectricityInfo" intent extra in onCreate, and read by the heading, the
	 * icon URL and both network requests, so the launching screen must supply it.
	 */
	TelecomOperatorEntity ElectricityInfo;
	TextView studentid;
	LinearLayout submit;
	DisplayImageOptions options;
	File cacheDir;
	/**
	 * Opened in onCreate with the key material held on GlobalState, and read later for the device
	 * UUID and the country code.
	 */
	SecurePreferences securePreferences;
	String lang;
	String UUID;
	GlobalState globalState;
	/**
	 * Holds the number entered at submit time so onPostExecute can forward it after the background
	 * request.
	 */
	String msisdn;
	/**
	 * Null until setServiceData passes the status check; afterwards it holds whatever was parsed
	 * before any failure.
	 */
	VoucherServiceDetailEntity voucherServiceDetail;
	UtilityClass utilityClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electricity_bills);
		context = this;
		utilityClass = new UtilityClass();
		globalState = GlobalState.GetGlobalState();
		// The extra must be a TelecomOperatorEntity; the heading line below dereferences it
		// straight away.
		ElectricityInfo = (TelecomOperatorEntity) getIntent()
				.getSerializableExtra("ElectricityInfo");
		securePreferences = new SecurePreferences(context,
				globalState.PREF_NAME, globalState.SHAREDKEY,
				globalState.KEYSEC);
		// Lower-cased language code such as "en" or "ar", used both to pick the heading
		// translation and to match bill label languages later.
		lang = getResources().getConfiguration().locale.getLanguage()
				.toLowerCase();
		TextView heading = ((TextView) findViewById(R.id.textViewsaF1));
		heading.setText(utilityClass.getString(ElectricityInfo.Translations,
				ElectricityInfo.companyName, lang));

		// Runs last because init reads the UUID through securePreferences and builds the icon URL
		// from ElectricityInfo, both set above.
		init();
	}

	void init() {
		// Read once here and reused for every bill enquiry made from this screen.
		UUID = securePreferences.getString(Constant.UUID);
		studentid = (TextView) findViewById(R.id.studentid);
		submit = (LinearLayout) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		// Empty URIs show the app logo, and loaded images are cached on disc, scaled exactly to
		// the view, decoded as RGB_565 (two bytes per pixel) and faded in over 300 ms.
		this.options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.eureka_logo)
				.resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// Disc cache lives in an app-owned "UniversalImageLoader/Cache" directory, with file names
		// taken from the URL's hash code.
		this.cacheDir = StorageUtils.getOwnCacheDirectory(context,"UniversalImageLoader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();
		imageLoader.init(config);
		// Icon URL is the global image base path followed by the company's Image value, with no
		// separator added here.
		initIcon(globalState.ImgPath + ElectricityInfo.Image);
		// Starts the service-detail fetch; its result is what both bill screens later receive as
		// VoucherServiceDetailEntity.
		new GetService().execute();

	}

	void initIcon(String icon) {
		ImageView iconimage = (ImageView) findViewById(R.id.selectedLogo);
		// Every callback is empty, so a failed load shows only what the display options provide.
		ImageLoadingListener listner = new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		};
		imageLoader.displayImage(icon, iconimage, options, listner);

	}

	/**
	 * Expects the payload after the ":::" separator. getString, getJSONObject and getJSONArray
	 * throw on a missing key, so every field read without an isNull guard is required, and a
	 * missing one lands in the catch below.
	 */
	void setServiceData(String responseString) {
		try {
			JSONObject responseObj = new JSONObject(responseString);
			JSONObject statusObj = responseObj.getJSONObject("StatusInfo");
			String status = statusObj.getString("Status");
			// Any status other than the string "1" stops here, before voucherServiceDetail is
			// replaced.
			if (!status.equals("1")) {
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
				return;
			}
			// A fresh entity on each call, so validations and channels from an earlier response
			// never accumulate.
			voucherServiceDetail = new VoucherServiceDetailEntity();
			// Optional block; isNull is true for both an absent key and an explicit JSON null, and
			// each entry becomes one ValidationType.
			if (!responseObj.isNull("Validations")) {
				JSONArray validations = responseObj.getJSONArray("Validations");
				int length = validations.length();
				for (int i = 0; i < length; i++) {
					JSONObject value = validations.getJSONObject(i);
					ValidationType v = new ValidationType();
					v.min = value.getString("min");
					v.max = value.getString("max");
					v.currencycode = value.getString("currencycode");
					v.isAvailable = value.getString("isAvailable");
					v.validationType = value.getString("validationType");
					v.configID = value.getString("configID");
					voucherServiceDetail.validation.add(v);
				}

			}
			// Validations parsed above stay on voucherServiceDetail even when the service details
			// are missing.
			if (responseObj.isNull("OtherServiceDetails")) {
				ShowErrorDialog.ShowErrorDialogFinish(
						ShowErrorDialog.ServiceDisable, context);
				return;
			}
			JSONObject otherServiceDetailsObj = responseObj
					.getJSONObject("OtherServiceDetails");

			voucherServiceDetail.CompanyID = otherServiceDetailsObj
					.getString("CompanyID");
			voucherServiceDetail.CompanyName = otherServiceDetailsObj
					.getString("CompanyName");
			voucherServiceDetail.ComapnyNameAR = otherServiceDetailsObj
					.getString("ComapnyNameAR");
			// ServiceOther and its PaymentChannels array are required; without them parsing fails
			// into the catch.
			JSONObject serviceOtherObj = otherServiceDetailsObj
					.getJSONObject("ServiceOther");

			voucherServiceDetail.Voucher.ServiceID = serviceOtherObj
					.getString("ServiceID");
			voucherServiceDetail.Voucher.ServiceConfigID = serviceOtherObj
					.getString("ServiceConfigID");
			voucherServiceDetail.Voucher.ServiceCode = serviceOtherObj
					.getString("ServiceCode");
			voucherServiceDetail.Voucher.ServiceName = serviceOtherObj
					.getString("ServiceName");
			voucherServiceDetail.Voucher.Translations = serviceOtherObj
					.getString("Translations");
			voucherServiceDetail.Voucher.ServiceType = serviceOtherObj
					.getString("ServiceType");
			voucherServiceDetail.Voucher.ServiceCurrencyID = serviceOtherObj
					.getString("ServiceCurrencyID");
			voucherServiceDetail.Voucher.ServiceCurrency = serviceOtherObj
					.getString("ServiceCurrency");
			voucherServiceDetail.Voucher.ServiceTwoCurrencyCode = serviceOtherObj
					.getString("ServiceTwoCurrencyCode");
			voucherServiceDetail.Voucher.ServiceThreeCurrencyCode = serviceOtherObj
					.getString("ServiceThreeCurrencyCode");

			JSONArray paymentChannelsArr = serviceOtherObj
					.getJSONArray("PaymentChannels");
			int length = paymentChannelsArr.length();
			for (int i = 0; i < length; i++) {
				PaymentChannelService paymentChannelsObj = new PaymentChannelService();
				JSONObject objValue = paymentChannelsArr.getJSONObject(i);
				paymentChannelsObj.PaymentChannelID = objValue
						.getString("PaymentChannelID");
				paymentChannelsObj.PaymentChannelConfigID = objValue
						.getString("PaymentChannelConfigID");
				paymentChannelsObj.ServicePaymentID = objValue
						.getString("ServicePaymentID");
				paymentChannelsObj.PaymentChannelName = objValue
						.getString("PaymentChannelName");
				paymentChannelsObj.PaymentChannelNameAR = objValue
						.getString("PaymentChannelNameAR");
				paymentChannelsObj.PaymentChannelLink = objValue
						.getString("PaymentChannelLink");
				paymentChannelsObj.PaymentChannelCode = objValue
						.getString("PaymentChannelCode");
				paymentChannelsObj.PaymentChannelCurrency = objValue
						.getString("PaymentChannelCurrency");
				paymentChannelsObj.PaymentChannelTwoCurrencyCode = objValue
						.getString("PaymentChannelTwoCurrencyCode");
				paymentChannelsObj.PaymentChannelThreeCurrencyCode = objValue
						.getString("PaymentChannelThreeCurrencyCode");
				paymentChannelsObj.PaymentChannelConversionRate = objValue
						.getString("PaymentChannelConversionRate");
				paymentChannelsObj.PaymentTypeID = objValue
						.getString("PaymentTypeID");
				paymentChannelsObj.PaymentType = objValue
						.getString("PaymentType");
				paymentChannelsObj.WalletBalance = objValue
						.getString("WalletBalance");
				// Each channel must carry an Images object, and only ImageURL1 is kept.
				JSONObject imgObj = objValue.getJSONObject("Images");
				paymentChannelsObj.Image = imgObj.getString("ImageURL1");
				// Commission and VAT entries share the CommissionEntity shape but go into separate
				// lists; a channel without either key keeps empty lists.
				if (!objValue.isNull("PaymentChannelsCommission")) {
					JSONArray paymentChannelCommissionsArr = objValue
							.getJSONArray("PaymentChannelsCommission");
					int lengtht = paymentChannelCommissionsArr.length();
					for (int j = 0; j < lengtht; j++) {
						CommissionEntity channelCommission = new CommissionEntity();
						JSONObject objValuet = paymentChannelCommissionsArr
								.getJSONObject(j);
						channelCommission.PaymentChannelCommission = objValuet
								.getString("PaymentChannelCommission");
						channelCommission.PaymentChannelCommissionType = objValuet
								.getString("PaymentChannelCommissionType");
						channelCommission.PaymentChannelTreshold = objValuet
								.getString("PaymentChannelTreshold");
						channelCommission.PaymentChannelTresholdType = objValuet
								.getString("PaymentChannelTresholdType");
						paymentChannelsObj.PaymentChannelsCommission
								.add(channelCommission);
					}
				}
				if (!objValue.isNull("PaymentChannelsVATCommission")) {
					JSONArray paymentChannelCommissionsArr = objValue
							.getJSONArray("PaymentChannelsVATCommission");
					int lengtht = paymentChannelCommissionsArr.length();
					for (int j = 0; j < lengtht; j++) {
						CommissionEntity channelCommission = new CommissionEntity();
						JSONObject objValuet = paymentChannelCommissionsArr
								.getJSONObject(j);
						channelCommission.PaymentChannelCommission = objValuet
								.getString("PaymentChannelCommission");
						channelCommission.PaymentChannelCommissionType = objValuet
								.getString("PaymentChannelCommissionType");
						channelCommission.PaymentChannelTreshold = objValuet
								.getString("PaymentChannelTreshold");
						channelCommission.PaymentChannelTresholdType = objValuet
								.getString("PaymentChannelTresholdType");
						paymentChannelsObj.VatCommission
								.add(channelCommission);
					}
				}
				if (!objValue.isNull("PaymentChannelTunnels")) {
					JSONArray paymentChannelTunnelsArr = objValue
							.getJSONArray("PaymentChannelTunnels");
					int lengtht = paymentChannelTunnelsArr.length();
					for (int j = 0; j < lengtht; j++) {
						TunnelEntity channelTunnels = new TunnelEntity();
						JSONObject objValuet = paymentChannelTunnelsArr
								.getJSONObject(j);
						channelTunnels.PaymentChannelTunnelCode = objValuet
								.getString("PaymentChannelTunnelCode");
						channelTunnels.PaymentChannelAmountType = objValuet
								.getString("PaymentChannelAmountType");
						channelTunnels.PaymentChannelTreshold = objValuet
								.getString("PaymentChannelTreshold");
						channelTunnels.PaymentChannelTresholdType = objValuet
								.getString("PaymentChannelTresholdType");
						channelTunnels.PaymentChannelTunnelID = objValuet
								.getString("PaymentChannelTunnelID");
						paymentChannelsObj.PaymentChannelsTunnels
								.add(channelTunnels);
					}
				}
				// Container channels repeat the parent's fields and also read cash-back entries
				// under the lower-case key "paymentChannelsCashBack", which the top-level channel
				// does not read. Their own ContainerPaymentChannels are not parsed, so nesting
				// stops at one level.
				if (!objValue.isNull("ContainerPaymentChannels")) {
					JSONArray containerPaymentChannelsArr = objValue
							.getJSONArray("ContainerPaymentChannels");
					int lengtht = containerPaymentChannelsArr.length();
					for (int j = 0; j < lengtht; j++) {
						PaymentChannelService containerchannels = new PaymentChannelService();
						JSONObject objValuet = containerPaymentChannelsArr
								.getJSONObject(j);
						containerchannels.PaymentChannelID = objValuet
								.getString("PaymentChannelID");
						containerchannels.PaymentChannelConfigID = objValuet
								.getString("PaymentChannelConfigID");
						containerchannels.ServicePaymentID = objValuet
								.getString("ServicePaymentID");
						containerchannels.PaymentChannelName = objValuet
								.getString("PaymentChannelName");
						containerchannels.PaymentChannelNameAR = objValuet
								.getString("PaymentChannelNameAR");
						containerchannels.PaymentChannelLink = objValuet
								.getString("PaymentChannelLink");
						containerchannels.PaymentChannelCode = objValuet
								.getString("PaymentChannelCode");
						containerchannels.PaymentChannelCurrency = objValuet
								.getString("PaymentChannelCurrency");
						containerchannels.PaymentChannelTwoCurrencyCode = objValuet
								.getString("PaymentChannelTwoCurrencyCode");
						containerchannels.PaymentChannelThreeCurrencyCode = objValuet
								.getString("PaymentChannelThreeCurrencyCode");
						containerchannels.PaymentChannelConversionRate = objValuet
								.getString("PaymentChannelConversionRate");
						containerchannels.PaymentTypeID = objValuet
								.getString("PaymentTypeID");
						containerchannels.PaymentType = objValuet
								.getString("PaymentType");
						containerchannels.WalletBalance = objValuet
								.getString("WalletBalance");
						JSONObject object = objValuet.getJSONObject("Images");
						containerchannels.Image = object.getString("ImageURL1");
						if (!objValuet.isNull("PaymentChannelsCommission")) {
							JSONArray paymentChannelCommissionsArrt = objValuet
									.getJSONArray("PaymentChannelsCommission");
							int k = paymentChannelCommissionsArrt.length();
							for (int r = 0; r < k; r++) {
								CommissionEntity channelCommission = new CommissionEntity();
								JSONObject objValueth = paymentChannelCommissionsArrt
										.getJSONObject(r);
								channelCommission.PaymentChannelCommission = objValueth
										.getString("PaymentChannelCommission");
								channelCommission.PaymentChannelCommissionType = objValueth
										.getString("PaymentChannelCommissionType");
								channelCommission.PaymentChannelTreshold = objValueth
										.getString("PaymentChannelTreshold");
								channelCommission.PaymentChannelTresholdType = objValueth
										.getString("PaymentChannelTresholdType");
								containerchannels.PaymentChannelsCommission
										.add(channelCommission);
							}
						}
						if (!objValuet.isNull("PaymentChannelsVATCommission")) {
							JSONArray paymentChannelCommissionsArrt = objValuet
									.getJSONArray("PaymentChannelsVATCommission");
							int k = paymentChannelCommissionsArrt.length();
							for (int r = 0; r < k; r++) {
								CommissionEntity channelCommission = new CommissionEntity();
								JSONObject objValueth = paymentChannelCommissionsArrt
										.getJSONObject(r);
								channelCommission.PaymentChannelCommission = objValueth
										.getString("PaymentChannelCommission");
								channelCommission.PaymentChannelCommissionType = objValueth
										.getString("PaymentChannelCommissionType");
								channelCommission.PaymentChannelTreshold = objValueth
										.getString("PaymentChannelTreshold");
								channelCommission.PaymentChannelTresholdType = objValueth
										.getString("PaymentChannelTresholdType");
								containerchannels.VatCommission
										.add(channelCommission);
							}
						}
						// Cash-back entries add IncludeCommission and IncludeVAT to the usual four
						// commission fields.
						if (!objValuet.isNull("paymentChannelsCashBack")) {
							JSONArray paymentChannelCommissionsArrt = objValuet
									.getJSONArray("paymentChannelsCashBack");
							int k = paymentChannelCommissionsArrt.length();
							for (int r = 0; r < k; r++) {
								CommissionEntity channelCommission = new CommissionEntity();
								JSONObject objValueth = paymentChannelCommissionsArrt
										.getJSONObject(r);
								channelCommission.PaymentChannelCommission = objValueth
										.getString("PaymentChannelCommission");
								channelCommission.PaymentChannelCommissionType = objValueth
										.getString("PaymentChannelCommissionType");
								channelCommission.PaymentChannelTreshold = objValueth
										.getString("PaymentChannelTreshold");
								channelCommission.PaymentChannelTresholdType = objValueth
										.getString("PaymentChannelTresholdType");
								channelCommission.IncludeCommission = objValueth
										.getString("IncludeCommission");
								channelCommission.IncludeVAT = objValueth
										.getString("IncludeVAT");
								containerchannels.CashBack.add(channelCommission);
							}
						}
						if (!objValuet.isNull("PaymentChannelTunnels")) {
							JSONArray paymentChannelTunnelsArr = objValuet
									.getJSONArray("PaymentChannelTunnels");
							int k = paymentChannelTunnelsArr.length();
							for (int r = 0; r < k; r++) {
								TunnelEntity channelTunnels = new TunnelEntity();
								JSONObject objValueth = paymentChannelTunnelsArr
										.getJSONObject(r);
								channelTunnels.PaymentChannelTunnelCode = objValueth
										.getString("PaymentChannelTunnelCode");
								channelTunnels.PaymentChannelAmountType = objValueth
										.getString("PaymentChannelAmountType");
								channelTunnels.PaymentChannelTreshold = objValueth
										.getString("PaymentChannelTreshold");
								channelTunnels.PaymentChannelTresholdType = objValueth
										.getString("PaymentChannelTresholdType");
								channelTunnels.PaymentChannelTunnelID = objValueth
										.getString("PaymentChannelTunnelID");
								containerchannels.PaymentChannelsTunnels
										.add(channelTunnels);
							}
						}
						paymentChannelsObj.ContainerPaymentChannels
								.add(containerchannels);
					}
				}
				// The channel is attached only after all its sub-lists are filled. Example: a
				// PaymentChannels array of two entries, the first with one container, yields two
				// channels, the first holding one container channel.
				voucherServiceDetail.Voucher.PaymentChannel
						.add(paymentChannelsObj);

			}
			if (GlobalState.LOG) {
				Log.i("OtherServiceDetails", "DONE");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,
					context);
			if (GlobalState.LOG) {
				Log.i("ERROR", ex.toString());
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit:
			// Only an empty field is rejected; any non-empty text, whitespace included, is sent as
			// the account number.
			String studentidstr = studentid.getText().toString();
			if (studentidstr.length() <= 0) {
				com.lordavio.utility.ShowErrorDialog.ShowErrorDialog(getResources().getString(
						R.string.ERRMeterNumber), context);
				return;
			}
			msisdn = studentidstr;
			// companyCode travels as the request's servicecode, next to the device UUID read in
			// init.
			new BillEnquiryService(ElectricityInfo.companyCode, UUID,
					studentidstr).execute();
			break;
		}

	}

	/**
	 * Runs one BillEnquiry call and routes by the number of bills returned: none shows an error,
	 * one opens the fees screen directly, and several go through record selection.
	 */
	public class BillEnquiryService extends AsyncTask<String, Integer, String> {

		/**
		 * Each task owns its own dialog, so overlapping enquiries do not hide each other's dialog.
		 */
		Dialog LDialog;
		String servicecode;
		String uuid;
		String accountinfo;

		public BillEnquiryService(String servicecode, String uuid,
				String accountinfo) {
			super();
			this.servicecode = servicecode;
			this.uuid = uuid;
			this.accountinfo = accountinfo;
		}

		@Override
		protected void onPreExecute() {
			LDialog = utilityClass.showDialog(context);
		};

		protected String doInBackground(final String... param) {
			// Single-quoted JSON text filled in the order servicecode, accountno, deviceudid; for
			// example code "E1", number "123" and UUID "u" give
			// {'servicecode':'E1','accountno':'123','deviceudid':'u'}.
			String userinfo = String
					.format("{'servicecode':'%s','accountno':'%s','deviceudid':'%s'}",
							servicecode, accountinfo, uuid);
			String jsonResponse = utilityClass.getServicesOM("BillEnquiry",
					userinfo, context);
			return jsonResponse;
		};

		protected void onPostExecute(String result) {
			// Hidden before parsing, so the dialog closes on every outcome, including exceptions.
			utilityClass.hideDialog(LDialog);
			if (GlobalState.LOG) {
				Log.i("Response", result);
			}
			try {
				// The body is the second ":::" segment. Unlike GetService there is no "OK" prefix
				// check, so a response without the separator throws here and ends in the generic
				// error.
				String values[] = result.split(":::");
				JSONObject obj = new JSONObject(values[1]);
				// This endpoint reports status under "Status", while the service-detail response
				// uses "StatusInfo".
				JSONObject statusinfo = obj.getJSONObject("Status");
				String statusval = statusinfo.getString("Status");
				if (statusval.equals("1")) {

					JSONObject BillEnquiryResponse = obj
							.getJSONObject("BillEnquiryResponse");
					JSONObject eResponse = BillEnquiryResponse
							.getJSONObject("eResponse");
					JSONArray BillResponses = eResponse
							.getJSONArray("BillResponses");
					if (BillResponses.length() == 0) {
						com.lordavio.utility.ShowErrorDialog.ShowErrorDialog(getResources().getString(
								R.string.ERRNoRecordFound), context);
					} else if (BillResponses.length() == 1) {
						Intent intent = new Intent(context,
								UniversitySelectFeesPaymentActivity.class);
						intent.putExtra("UniversityInfo", ElectricityInfo);
						intent.putExtra("jsonobj", values[1]);
						// Position 0 points at the single bill inside the forwarded jsonobj text.
						intent.putExtra("Position", 0);
						intent.putExtra("msisdn", msisdn);
						intent.putExtra("EU", "electricity");
						intent.putExtra("Heading", getResources().getString(
								R.string.ElectricityExpenses));
						// Forwards voucherServiceDetail as it stands now, which is null if
						// GetService has not yet parsed its response.
						intent.putExtra("VoucherServiceDetailEntity",
								voucherServiceDetail);
						startActivity(intent);
					} else {

						// The list lives on the shared GlobalState, so it is cleared first to drop
						// records from an earlier search before RecordSelectionActivity reads it.
						globalState.RecordEntities.clear();
						for (int i = 0; i < BillResponses.length(); i++) {
							if (GlobalState.LOG) {
								Log.i("FORLOOPi", String.valueOf(i));
							}
							JSONObject BillResponse = BillResponses
									.getJSONObject(i);
							JSONArray BillDisplayLabels = BillResponse
									.getJSONArray("BillDisplayLabel");
							// A label becomes a record only when its LanguagePref matches the
							// device language: "ar" with "ar-eg" fills TitleAr, and "en" with
							// "en-gb" fills TitleEn. Other languages add nothing. Example: two
							// bills, each labelled in both languages, with lang "en", give two
							// records.
							for (int j = 0; j < BillDisplayLabels.length(); j++) {
								if (GlobalState.LOG) {
									Log.i("FORLOOPj", String.valueOf(j));
								}
								JSONObject temp = BillDisplayLabels
										.getJSONObject(j);
								RecordEntity recordEntity = new RecordEntity();

								if (lang.equals("ar")
										&& temp.getString("LanguagePref")
												.equals("ar-eg")) {
									recordEntity.TitleAr = temp
											.getString("Text");
									globalState.RecordEntities
											.add(recordEntity);
								} else if (lang.equals("en")
										&& temp.getString("LanguagePref")
												.equals("en-gb")) {
									recordEntity.TitleEn = temp
											.getString("Text");
									globalState.RecordEntities
											.add(recordEntity);
								}
							}
						}

						// Records go through globalState rather than the intent; the raw response
						// text is still passed as jsonobj.
						Intent i = new Intent(context,
								RecordSelectionActivity.class);
						i.putExtra("UniversityInfo", ElectricityInfo);
						i.putExtra("jsonobj", values[1]);
						i.putExtra("msisdn", msisdn);
						i.putExtra("VoucherServiceDetailEntity",
								voucherServiceDetail);
						ElectricityExpensesActivity.this.startActivity(i);
					}

				} else {
					// Reached when the response status is anything but "1".
					ShowErrorDialog.ShowErrorDialog(
							ShowErrorDialog.SomeProblemOccured, context);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	/**
	 * Fetches the service configuration once per screen and hands the payload to setServiceData;
	 * it is started from init.
	 */
	public class GetService extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// Stored in the activity field rather than the task, because onPostExecute hides it
			// through that field.
			loadingDialog = utilityClass.showDialog(context);
		}

		@Override
		protected String doInBackground(final String... param) {
			// Country code and ServiceCode are quoted, while companyID and categoryID are inserted
			// unquoted as bare values.
			String userinfo = "{'countryCode':'"
					+ securePreferences
							.getString(Constant.CCountryTwoLetterCode)
					+ "','companyID':"
					+ ElectricityInfo.companyID
					+ ",'categoryID': "
					+ ElectricityInfo.ServiceCategoryID
					+ ",'ServiceCode':'" + ElectricityInfo.ServiceCode + "'}";
			String jsonResponse = utilityClass.getServicesOM(
					"Getservicedetails1", userinfo, context);
			return jsonResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			if (GlobalState.LOG) {
				Log.i("RESPONSESSSSS", result);
			}
			// Hidden before the result is checked, so the dialog closes whether the call succeeded
			// or not.
			utilityClass.hideDialog(loadingDialog);
			// Only responses beginning with "OK" are parsed, and only the text between the first
			// and second ":::" reaches setServiceData.
			if (result.startsWith("OK")) {
				String[] values = result.split(":::");
				setServiceData(values[1]);
			} else {
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
			}

		}
	}
}
