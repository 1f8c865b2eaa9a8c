/*
 * Runs the voucher purchase screen. It loads service details for the operator passed in the
 * launching intent, lets the user pick a denomination and a payment channel, shows the converted
 * amount with commission, VAT and cashback, then requests a track ID and hands a
 * ServicePaymentEntity to a payment screen. onCreate starts GetService, whose body setServiceData
 * parses into tse; setData then wires the views and picks defaults, and getAmount recomputes the
 * totals after every selection change. Next leads to setDataAfterValidation, GetTrackIDService, a
 * confirmation dialog and finally Pay. A successful login return refetches the details through
 * GetServiceForPaymentChannel and data, which rebuild only the payment channels.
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
import com.lordavio.utility.ContainerPaymentChannelAdapter;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.utility.VoucherDenominationAdapter;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for one voucher service; it is also the click listener for the Next layout and both
 * selector buttons, and onClick dispatches on the clicked view id.
 */
public class VoucherActivity extends Activity implements View.OnClickListener {

	int position = -1;
	TextView title,conversion,commission;
	Context context;
	/**
	 * Two-letter country code read from secure preferences in onCreate; it is sent with every
	 * request and compared with NG to choose the commission label.
	 */
	String CountryCode;
	UtilityClass uc;
	/**
	 * Operator passed as the VouchersInfo extra; its companyID, ServiceCategoryID and ServiceCode
	 * form the service-details request, and its Image, ServiceGroupName and Translationssg feed
	 * the header and the payment names.
	 */
	TelecomOperatorEntity voucher;
	ImageLoader imageLoader = ImageLoader.getInstance(); 
	DisplayImageOptions options;
	File cacheDir;
	/**
	 * Progress dialog shared by every async task here: each onPreExecute stores a newly shown
	 * dialog in this field and each onPostExecute hides the one the field holds at that moment.
	 */
	Dialog loadingDialog;
	/**
	 * Index into tse.Voucher.Denominations; stays -1 until setData finds at least one
	 * denomination, then holds 0 or the row last tapped in the denomination picker.
	 */
	int selectedDenomination = -1;
	Button denominationselect;
	Button paymenttype;
	/**
	 * Parsed service details created by setServiceData; data later clears and refills its payment
	 * channel list in place, keeping everything else.
	 */
	VoucherServiceDetailEntity tse;
	GlobalState gs;
	public static final String VIEW_NAME_HEADER_IMAGE = "detail:header:selectedLogo";
	public static final String VIEW_NAME_HEADER_TITLE = "detail:header:title";
	SecurePreferences securePreferences;
	TextView mobileNumber;
	/**
	 * Payment entity for the current selection; getAmount replaces it on every selection change,
	 * setDataAfterValidation rebuilds it completely, and Pay adds the track ID and service names
	 * before passing it to the next screen.
	 */
	ServicePaymentEntity s;
	/**
	 * Multi-line fee breakdown shown in the commission view, rebuilt by getAmount and
	 * setDataAfterValidation whenever any fee or cashback is positive.
	 */
	String com_2 = "";
	/**
	 * Lowercased device language code; it selects translations, right alignment for ar, and the
	 * translation branch for refusal messages.
	 */
	String lang;
	/**
	 * Three-letter currency code of the selected payment channel, set in getAmount and
	 * setDataAfterValidation and reused as the currency suffix in the confirmation dialog.
	 */
	String pc;
	/**
	 * Sets up helpers, preferences, the image loader and the voucher from the intent, then starts
	 * GetService; all later view wiring waits until that response has been parsed.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voucher_selected_activity);
		context = this;
		uc =  new UtilityClass();
		gs = GlobalState.GetGlobalState();
		lang = getResources().getConfiguration().locale.getLanguage().toLowerCase();
		// Installs MyExceptionHandler, given SplashActivity as its target, as the default handler,
		// so it applies to uncaught exceptions on every thread of the process from now on.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(
				this, SplashActivity.class));
		securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY,gs.KEYSEC);
		CountryCode= securePreferences.getString(Constant.CCountryTwoLetterCode);
		// The intent must carry a TelecomOperatorEntity under VouchersInfo; without it voucher is
		// null and the initIcon call below throws before any request is sent.
		voucher = (TelecomOperatorEntity)getIntent().getSerializableExtra("VouchersInfo");
		
		
		conversion = (TextView)findViewById(R.id.conversion);
		commission = (TextView)findViewById(R.id.commission);
		// Placeholder for an empty URI, view reset before loading, disc caching, exact scaling,
		// RGB_565 (two bytes per pixel instead of four for ARGB_8888) and a 300 ms fade-in.
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.loading)
			.resetViewBeforeLoading()
			.cacheOnDisc()
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(300))
			.build();
		
		// Disc cache lives in the app's own cache directory; UnlimitedDiscCache sets no size limit
		// and HashCodeFileNameGenerator names each cached file by the hash code of its URL.
		cacheDir=StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.discCache(new UnlimitedDiscCache(cacheDir))
			.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
			.build();
		// ImageLoader is a process-wide singleton, so this init configures the shared instance
		// rather than a private one.
		imageLoader.init(config);
		// The logo URL is the global image base path followed directly by the voucher's image
		// name, with no separator added here.
		initIcon(gs.ImgPath + voucher.Image);
		new GetService().execute();
	}

	/**
	 * Public with a single View parameter, the signature used by a layout onClick attribute; it
	 * returns to MainActivity with NEW_TASK and CLEAR_TOP, so activities above an existing
	 * MainActivity are removed.
	 */
	public void Home(View view) {
		Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}
	
	/**
	 * Loads the operator logo into selectedLogo with the shared options; every listener callback
	 * is empty, so success, failure or cancellation leaves the screen unchanged apart from the
	 * image itself.
	 */
	void initIcon(String url) {
		ImageView selectedImage = (ImageView)findViewById(R.id.selectedLogo);
		imageLoader.displayImage(url, selectedImage, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String s, View view) {
			}
			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {
			}
			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			}
			@Override
			public void onLoadingCancelled(String s, View view) {
			}
		});
	}
	
	/**
	 * Sends the entered number, the service code and the country code to the ServiceType endpoint;
	 * setData starts it when the number field loses focus holding at least eight characters.
	 */
	public class GetBalanceService extends AsyncTask<String, Integer, String> {
		String mobileNumber,ServiceCode;
		public GetBalanceService(String mobileNumber,String ServiceCode) {
			this.mobileNumber = mobileNumber;
			this.ServiceCode = ServiceCode;
		}
		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}
		@Override
		protected String doInBackground(String... params) {
			// Each value passes through JSONObject.quote, which wraps it in double quotes and
			// escapes quotes and backslashes inside it, while the keys are written in single
			// quotes.
			String params2 = "{'msisdn':"+JSONObject.quote(this.mobileNumber)+",'servicename':"+JSONObject.quote(this.ServiceCode)+",'countrycode':"+JSONObject.quote(CountryCode)+"}";
			return uc.getServicesOM("ServiceType", params2, context);
		}
		@Override
		protected void onPostExecute(String result) {
			if(gs.LOG)Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			// Only a result starting with OK is parsed; the body is the second segment after
			// splitting on ":::", and any parse failure is only printed.
			if (result.startsWith("OK")) {
				try{
					String response = result.split(":::")[1];
					// the status is read but not acted upon
					new JSONObject(response).getString("status").equals("1");
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Fetches the voucher's service details from Getservicedetails1 and passes the body to
	 * setServiceData; any result not starting with OK shows the generic error dialog instead.
	 */
	public class GetService extends AsyncTask<String, Integer, String> {
		
		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}
		@Override
		protected String doInBackground(String... params) {
			// countryCode and ServiceCode are wrapped in single quotes, while companyID,
			// UserIdentifier and categoryID are concatenated bare, so they reach the request as
			// unquoted tokens exactly as stored.
			String params2 = "{'countryCode':'" + CountryCode + "','companyID':"+voucher.companyID+",'UserIdentifier': "+ securePreferences.getString(Constant.UserID)+",'categoryID': "+voucher.ServiceCategoryID+",'ServiceCode':'"+voucher.ServiceCode+"'}";
			return uc.getServicesOM("Getservicedetails1", params2, context);
		}
		@Override
		protected void onPostExecute(String result) {
			if(gs.LOG)Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			if (result.startsWith("OK")) {
				setServiceData(result.split(":::")[1]);
			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
			}
		}
	}
	
	/**
	 * Builds a fresh tse from the service-details body, then calls setData and setPayentChannels.
	 * StatusInfo.Status must be "1"; a null VoucherServiceDetails shows ServiceDisable through
	 * ShowErrorDialogFinish and stops. Any missing required key or unparsable number throws into
	 * the catch, which shows the generic error and leaves tse partly filled with no views wired.
	 */
	void setServiceData(String r) {
		try {
			JSONObject jsonRootObject = new JSONObject(r);
			JSONObject jObj = jsonRootObject.getJSONObject("StatusInfo");
			if (jObj.getString("Status").equals("1")) {
				tse = new VoucherServiceDetailEntity();
				// Validations is optional; each entry keeps min, max, currency code, availability,
				// type and config ID, and the list later goes to uc.CheckValidation before a track
				// ID is requested.
				if(!jsonRootObject.isNull("Validations"))
				{
					JSONArray jsonArray = jsonRootObject.getJSONArray("Validations");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						ValidationType ss = new ValidationType();
						ss.min = jsonObject.getString("min");
						ss.max = jsonObject.getString("max");
						ss.currencycode = jsonObject.getString("currencycode");
						ss.isAvailable = jsonObject.getString("isAvailable");
						ss.validationType = jsonObject.getString("validationType");
						ss.configID = jsonObject.getString("configID");
						tse.validation.add(ss);
					}
				}
				// ServiceInfo is optional; setDataAfterValidation passes these entries to
				// uc.getServiceInfo with the service ID and language to produce the instruction
				// text.
				if(!jsonRootObject.isNull("ServiceInfo"))
				{
					JSONArray jsonArray = jsonRootObject.getJSONArray("ServiceInfo");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						ServiceInfoEntity ss = new ServiceInfoEntity();
						ss.ID = jsonObject.getString("ID");
						ss.InfoMessage = jsonObject.getString("InfoMessage");
						ss.InfoType = jsonObject.getString("InfoType");
						ss.ServiceId = jsonObject.getString("ServiceId");
						ss.Status = jsonObject.getString("Status");
						ss.Translations = jsonObject.getString("Translations");
						tse.ServiceInfo.add(ss);
					}
				}
				if(jsonRootObject.isNull("VoucherServiceDetails"))
				{
					ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable,context);
					return;
				}
				// VoucherServiceDetails is known to be non-null here, but every key read from it
				// and from ServiceVoucher is required; getString and getJSONObject throw when one
				// is absent.
				JSONObject jObj1 = jsonRootObject.getJSONObject("VoucherServiceDetails");
				tse.CompanyID = jObj1.getString("CompanyID");
				tse.CompanyName = jObj1.getString("CompanyName");
				tse.ComapnyNameAR = jObj1.getString("ComapnyNameAR");
				JSONObject jObj2 = jObj1.getJSONObject("ServiceVoucher");
				tse.Voucher.ServiceID = jObj2.getString("ServiceID");
				tse.Voucher.ServiceConfigID = jObj2.getString("ServiceConfigID");
				tse.Voucher.ServiceCode = jObj2.getString("ServiceCode");
				tse.Voucher.ServiceName = jObj2.getString("ServiceName");
				tse.Voucher.Translations = jObj2.getString("Translations");
				tse.Voucher.ServiceType = jObj2.getString("ServiceType");
				tse.Voucher.ServiceCurrencyID = jObj2.getString("ServiceCurrencyID");
				tse.Voucher.ServiceCurrency = jObj2.getString("ServiceCurrency");
				tse.Voucher.ServiceTwoCurrencyCode = jObj2.getString("ServiceTwoCurrencyCode");
				tse.Voucher.ServiceThreeCurrencyCode = jObj2.getString("ServiceThreeCurrencyCode");
				
				// VoucherDenominations is required; each entry becomes one selectable row, in
				// server order, and row 0 becomes the default in setData.
				JSONArray jsonArray2 = jObj2.getJSONArray("VoucherDenominations");
				for (int i = 0; i < jsonArray2.length(); i++) {
					VoucherDenominationsService s = new VoucherDenominationsService();
					JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
					s.VoucherDenominationID = jsonObject2.getString("VoucherDenominationID");
					// Thousands separators are removed before parsing, so "1,500" parses as 1500.0
					// and is then reformatted by uc.FormatNumber; a non-numeric amount throws and
					// aborts the whole parse.
					s.VoucherDenominationAmount = uc.FormatNumber(Double.parseDouble(jsonObject2.getString("VoucherDenominationAmount").replace(",","")));
					s.VoucherCurrencyID = jsonObject2.getString("VoucherCurrencyID");
					s.VoucherTwoCurrencyCode = jsonObject2.getString("VoucherTwoCurrencyCode");
					s.VoucherThreeCurrencyCode = jsonObject2.getString("VoucherThreeCurrencyCode");
					// Conversions are optional; they give this denomination's price in other
					// currencies, and getAmount and setDataAfterValidation pick the one whose
					// three-letter code matches the payment channel.
					if(!jsonObject2.isNull("VoucherDenominationConversions"))
					{	
						JSONArray jsonArray12 = jsonObject2.getJSONArray("VoucherDenominationConversions");
						for (int i1 = 0; i1 < jsonArray12.length(); i1++) {
							ConversionEntity ss = new ConversionEntity();
							JSONObject jsonObject1 = jsonArray12.getJSONObject(i1);
							ss.VoucherDenominationConversionID = jsonObject1.getString("VoucherDenominationConversionID");
							ss.VoucherDenominationConvertedAmount = jsonObject1.getString("VoucherDenominationConvertedAmount");
							ss.VoucherConvertedCurrencyID = jsonObject1.getString("VoucherConvertedCurrencyID");
							ss.VoucherTwoConvertedCurrencyCode = jsonObject1.getString("VoucherTwoConvertedCurrencyCode");
							ss.VoucherThreeConvertedCurrencyCode = jsonObject1.getString("VoucherThreeConvertedCurrencyCode");
							s.VoucherDenominationConversions.add(ss);
						}
					}
					tse.Voucher.Denominations.add(s);
				}
				// PaymentChannels is required; each entry becomes a top-level group in the channel
				// picker, and entry 0 drives the default channel chosen in setData.
				JSONArray jsonArray1 = jObj2.getJSONArray("PaymentChannels");
				Log.d("paychannel", ""+jsonArray1);
				for (int i = 0; i < jsonArray1.length(); i++) {
					PaymentChannelService p = new PaymentChannelService();
					JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
					p.PaymentChannelID = jsonObject1.getString("PaymentChannelID");
					p.PaymentChannelConfigID = jsonObject1.getString("PaymentChannelConfigID");
					p.ServicePaymentID = jsonObject1.getString("ServicePaymentID");
					p.PaymentChannelName = jsonObject1.getString("PaymentChannelName");
					p.PaymentChannelNameAR = jsonObject1.getString("PaymentChannelNameAR");
					p.PaymentChannelLink = jsonObject1.getString("PaymentChannelLink");
					p.PaymentChannelCode = jsonObject1.getString("PaymentChannelCode");
					p.PaymentChannelCurrency = jsonObject1.getString("PaymentChannelCurrency");
					p.PaymentChannelTwoCurrencyCode = jsonObject1.getString("PaymentChannelTwoCurrencyCode");
					p.PaymentChannelThreeCurrencyCode = jsonObject1.getString("PaymentChannelThreeCurrencyCode");
					p.PaymentChannelConversionRate = jsonObject1.getString("PaymentChannelConversionRate");
					p.PaymentTypeID = jsonObject1.getString("PaymentTypeID");
					p.PaymentType = jsonObject1.getString("PaymentType");
					p.WalletBalance = jsonObject1.getString("WalletBalance");
					// For top-level channels Images is optional and Image stays unset without it.
					if(!jsonObject1.isNull("Images")) {
						JSONObject jsonObjectImg = jsonObject1.getJSONObject("Images");
						p.Image = jsonObjectImg.getString("ImageURL1");
					}
					// Commission, VAT and cashback lists are each optional and share one entity
					// shape; cashback entries also carry IncludeCommission and IncludeVAT, which
					// the uc cashback helper receives through the channel.
					if(!jsonObject1.isNull("PaymentChannelsCommission")) {
						JSONArray jsonArray122 = jsonObject1.getJSONArray("PaymentChannelsCommission");
						for (int i12 = 0; i12 < jsonArray122.length(); i12++) {
							CommissionEntity ss = new CommissionEntity();
							JSONObject jsonObject12 = jsonArray122.getJSONObject(i12);
							ss.PaymentChannelCommission = jsonObject12.getString("PaymentChannelCommission");
							ss.PaymentChannelCommissionType = jsonObject12.getString("PaymentChannelCommissionType");
							ss.PaymentChannelTreshold = jsonObject12.getString("PaymentChannelTreshold");
							ss.PaymentChannelTresholdType = jsonObject12.getString("PaymentChannelTresholdType");
							p.PaymentChannelsCommission.add(ss);
						}
					}
					if(!jsonObject1.isNull("PaymentChannelsVATCommission")) {
						JSONArray jsonArray122 = jsonObject1.getJSONArray("PaymentChannelsVATCommission");
						for (int i12 = 0; i12 < jsonArray122.length(); i12++) {
							CommissionEntity ss = new CommissionEntity();
							JSONObject jsonObject12 = jsonArray122.getJSONObject(i12);
							ss.PaymentChannelCommission = jsonObject12.getString("PaymentChannelCommission");
							ss.PaymentChannelCommissionType = jsonObject12.getString("PaymentChannelCommissionType");
							ss.PaymentChannelTreshold = jsonObject12.getString("PaymentChannelTreshold");
							ss.PaymentChannelTresholdType = jsonObject12.getString("PaymentChannelTresholdType");
							p.VatCommission.add(ss);
						}
					}
					if(!jsonObject1.isNull("paymentChannelsCashBack")) {
						JSONArray jsonArray122 = jsonObject1.getJSONArray("paymentChannelsCashBack");
						for (int i12 = 0; i12 < jsonArray122.length(); i12++) {
							CommissionEntity ss = new CommissionEntity();
							JSONObject jsonObject12 = jsonArray122.getJSONObject(i12);
							ss.PaymentChannelCommission = jsonObject12.getString("PaymentChannelCommission");
							ss.PaymentChannelCommissionType = jsonObject12.getString("PaymentChannelCommissionType");
							ss.PaymentChannelTreshold = jsonObject12.getString("PaymentChannelTreshold");
							ss.PaymentChannelTresholdType = jsonObject12.getString("PaymentChannelTresholdType");
							ss.IncludeCommission = jsonObject12.getString("IncludeCommission");
							ss.IncludeVAT = jsonObject12.getString("IncludeVAT");
							p.CashBack.add(ss);
						}
					}
					// Tunnels are optional; setDataAfterValidation later passes them with the
					// final payment amount to uc.GetTunnel to choose the tunnel sent with the
					// payment.
					if(!jsonObject1.isNull("PaymentChannelTunnels")) {
						JSONArray jsonArray122 = jsonObject1.getJSONArray("PaymentChannelTunnels");
						for (int i12 = 0; i12 < jsonArray122.length(); i12++) {
							TunnelEntity ss = new TunnelEntity();
							JSONObject jsonObject12 = jsonArray122.getJSONObject(i12);
							ss.PaymentChannelTunnelCode = jsonObject12.getString("PaymentChannelTunnelCode");
							ss.PaymentChannelAmountType = jsonObject12.getString("PaymentChannelAmountType");
							ss.PaymentChannelTreshold = jsonObject12.getString("PaymentChannelTreshold");
							ss.PaymentChannelTresholdType = jsonObject12.getString("PaymentChannelTresholdType");
							ss.PaymentChannelTunnelID = jsonObject12.getString("PaymentChannelTunnelID");
							p.PaymentChannelsTunnels.add(ss);
						}
					}
					// Container channels are nested channels parsed with the same fields as their
					// parent; the picker offers them as children, and a group that has any is
					// chosen through a child rather than by expanding it.
					if(!jsonObject1.isNull("ContainerPaymentChannels")) {
						JSONArray jsonArray1221 = jsonObject1.getJSONArray("ContainerPaymentChannels");
						for (int i121 = 0; i121 < jsonArray1221.length(); i121++) {
							PaymentChannelService ss = new PaymentChannelService();
							JSONObject jsonObject121 = jsonArray1221.getJSONObject(i121);
							ss.PaymentChannelID = jsonObject121.getString("PaymentChannelID");
							ss.PaymentChannelConfigID = jsonObject121.getString("PaymentChannelConfigID");
							ss.ServicePaymentID = jsonObject121.getString("ServicePaymentID");
							ss.PaymentChannelName = jsonObject121.getString("PaymentChannelName");
							ss.PaymentChannelNameAR = jsonObject121.getString("PaymentChannelNameAR");
							ss.PaymentChannelLink = jsonObject121.getString("PaymentChannelLink");
							ss.PaymentChannelCode = jsonObject121.getString("PaymentChannelCode");
							ss.PaymentChannelCurrency = jsonObject121.getString("PaymentChannelCurrency");
							ss.PaymentChannelTwoCurrencyCode = jsonObject121.getString("PaymentChannelTwoCurrencyCode");
							ss.PaymentChannelThreeCurrencyCode = jsonObject121.getString("PaymentChannelThreeCurrencyCode");
							ss.PaymentChannelConversionRate = jsonObject121.getString("PaymentChannelConversionRate");
							ss.PaymentTypeID = jsonObject121.getString("PaymentTypeID");
							ss.PaymentType = jsonObject121.getString("PaymentType");
							ss.WalletBalance = jsonObject121.getString("WalletBalance");
							// Unlike top-level channels, a container channel must have Images;
							// getJSONObject throws when it is absent and the whole parse fails.
							JSONObject JsonObjectImage = jsonObject121.getJSONObject("Images");
							// Get the image path
							ss.Image = JsonObjectImage.getString("ImageURL1");
							if(!jsonObject121.isNull("PaymentChannelsCommission")) {
								JSONArray jsonArray1222 =jsonObject121.getJSONArray("PaymentChannelsCommission");
								for (int i122 = 0; i122 < jsonArray1222.length(); i122++) {
									CommissionEntity s1 = new CommissionEntity();
									JSONObject jsonObject122 = jsonArray1222.getJSONObject(i122);
									s1.PaymentChannelCommission = jsonObject122.getString("PaymentChannelCommission");
									s1.PaymentChannelCommissionType = jsonObject122.getString("PaymentChannelCommissionType");
									s1.PaymentChannelTreshold = jsonObject122.getString("PaymentChannelTreshold");
									s1.PaymentChannelTresholdType = jsonObject122.getString("PaymentChannelTresholdType");
									ss.PaymentChannelsCommission.add(s1);
								}
							}
							if(!jsonObject121.isNull("PaymentChannelsVATCommission")) {
								JSONArray jsonArray1222 = jsonObject121.getJSONArray("PaymentChannelsVATCommission");
								for (int i122 = 0; i122 < jsonArray1222.length(); i122++) {
									CommissionEntity s1 = new CommissionEntity();
									JSONObject jsonObject122 = jsonArray1222.getJSONObject(i122);
									s1.PaymentChannelCommission = jsonObject122.getString("PaymentChannelCommission");
									s1.PaymentChannelCommissionType = jsonObject122.getString("PaymentChannelCommissionType");
									s1.PaymentChannelTreshold = jsonObject122.getString("PaymentChannelTreshold");
									s1.PaymentChannelTresholdType = jsonObject122.getString("PaymentChannelTresholdType");
									ss.VatCommission.add(s1);
								}
							}
							if(!jsonObject121.isNull("paymentChannelsCashBack")) {
								JSONArray jsonArray1222 = jsonObject121.getJSONArray("paymentChannelsCashBack");
								for (int i122 = 0; i122 < jsonArray1222.length(); i122++) {
									CommissionEntity s1 = new CommissionEntity();
									JSONObject jsonObject122 = jsonArray1222.getJSONObject(i122);
									s1.PaymentChannelCommission = jsonObject122.getString("PaymentChannelCommission");
									s1.PaymentChannelCommissionType = jsonObject122.getString("PaymentChannelCommissionType");
									s1.PaymentChannelTreshold = jsonObject122.getString("PaymentChannelTreshold");
									s1.PaymentChannelTresholdType = jsonObject122.getString("PaymentChannelTresholdType");
									s1.IncludeCommission = jsonObject122.getString("IncludeCommission");
									s1.IncludeVAT = jsonObject122.getString("IncludeVAT");
									ss.CashBack.add(s1);
								}
							}
							if(!jsonObject121.isNull("PaymentChannelTunnels")) {
								JSONArray jsonArray1222 = jsonObject121.getJSONArray("PaymentChannelTunnels");
								for (int i122 = 0; i122 < jsonArray1222.length(); i122++) {
									TunnelEntity s1 = new TunnelEntity();
									JSONObject jsonObject122 = jsonArray1222.getJSONObject(i122);
									s1.PaymentChannelTunnelCode = jsonObject122.getString("PaymentChannelTunnelCode");
									s1.PaymentChannelAmountType = jsonObject122.getString("PaymentChannelAmountType");
									s1.PaymentChannelTreshold = jsonObject122.getString("PaymentChannelTreshold");
									s1.PaymentChannelTresholdType = jsonObject122.getString("PaymentChannelTresholdType");
									s1.PaymentChannelTunnelID = jsonObject122.getString("PaymentChannelTunnelID");
									ss.PaymentChannelsTunnels.add(s1);
								}
							}
							p.ContainerPaymentChannels.add(ss);
						}
					}	
					tse.Voucher.PaymentChannel.add(p);
				}
				
				
				// PIN and serial labels come from AllLabels, resolved for lang through
				// uc.getString with the label's Translations, or fall back to the pinR and serialR
				// string resources; both end up in the payment entity.
				if(!jObj2.isNull("AllLabels")) {
					JSONObject jsonobject1234 = jObj2.getJSONObject("AllLabels");
					String PIN = jsonobject1234.getString("PinLabel");
					String SERIAL = jsonobject1234.getString("SerailLabel");
					String Translations = jsonobject1234.getString("Translations");
					tse.PIN = uc.getString(Translations, PIN, lang);
					tse.SERIAL = uc.getString(Translations, SERIAL, lang);
					Log.i("tse.PIN", tse.PIN);
					Log.i("tse.SERIAL", tse.SERIAL);
				} else {
					tse.PIN = getResources().getString(R.string.pinR);
					tse.SERIAL = getResources().getString(R.string.serialR);
					Log.i("tse.PIN", tse.PIN);
					Log.i("tse.SERIAL", tse.SERIAL);
				}
				
				
				if(gs.LOG)Log.i("VoucherDetail", "DONE");
				// setData runs before setPayentChannels, but Balance is still filled before the
				// user can open the channel picker, whose expand and child handlers compare
				// Balance with the addAccount text.
				setData();
				setPayentChannels();
			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
			if(gs.LOG)Log.i("ERROR", e.toString());
		}
	}
	/**
	 * Wires the views once tse exists: the title, Arabic alignment, the Next listener, the saved
	 * number with its focus check, and the default denomination and payment channel, recomputing
	 * amounts after each default.
	 */
	void setData() {
		title = (TextView)findViewById(R.id.title);
		title.setText(uc.getString(voucher.Translationssg,voucher.ServiceGroupName,lang));
		// Only Arabic switches the conversion and commission texts to right gravity; every other
		// language keeps the layout's gravity.
		if(!lang.equalsIgnoreCase("fr")) {
			if(lang.equalsIgnoreCase("ar")) {
				conversion.setGravity(Gravity.RIGHT);
				commission.setGravity(Gravity.RIGHT);
			}
		}
		LinearLayout Next = (LinearLayout)findViewById(R.id.Next);
		Next.setOnClickListener(this);
		
		mobileNumber = (TextView)findViewById(R.id.mobilenumber);
		// Prefills the last number used for this country, which setDataAfterValidation stores
		// under the country code followed by VMN.
		mobileNumber.setText(securePreferences.getString(CountryCode+"VMN"));
		mobileNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				TextView tt = (TextView) v;
				if (!hasFocus) {
					// The balance lookup runs only when focus leaves the field and it holds eight
					// or more characters; shorter input triggers nothing.
					if(tt.getText().toString().length()>=8) {
						new GetBalanceService(mobileNumber.getText().toString(),tse.Voucher.ServiceCode).execute();
						
					}
				}
			}
		});
		
		denominationselect = (Button)findViewById(R.id.denominationselect);
		denominationselect.setOnClickListener(this);
		// With no denominations selectedDenomination stays -1, so the later getAmount calls fail
		// on the list lookup inside their own catch and the amount texts stay blank.
		if(tse.Voucher.Denominations.size()>0) {
			selectedDenomination = 0;
			denominationselect.setText(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount + " " + tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode);
			getAmount();
		}
		
		
		paymenttype = (Button)findViewById(R.id.paymenttype);
		paymenttype.setOnClickListener(this);
		// When the first channel has containers, its first container is selected only if
		// uc.nullCheck accepts that container's WalletBalance, otherwise a noAccount toast shows
		// and nothing is selected; without containers the first channel itself is selected.
		if(tse.Voucher.PaymentChannel.size()>0) {
			if(tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.size()>0){
				if(uc.nullCheck(tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0).WalletBalance)){
					tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0);
					paymenttype.setText(tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0).PaymentChannelName);
					getAmount();
				} else {
					Toast.makeText(context, getResources().getString(R.string.noAccount), Toast.LENGTH_LONG).show();
				}
			} else {
				tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(0);
				paymenttype.setText(tse.Voucher.PaymentChannel.get(0).PaymentChannelName);
			}
			// getAmount runs here after every branch above, including the one where no channel got
			// selected.
			getAmount();
		}
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Next checks the computed amount and the three fields, then branches on login state: an
		// active login builds the payment, a previously activated user is asked to log in again,
		// and a new user goes straight to LoginActivity for request code 1.
		case R.id.Next: {
					Log.d("chchchc", "" + s.paymentamount);
					// A payment amount of -1, -1.0 or an empty string is reported as an
					// unavailable denomination before any other field is checked.
					if (s.paymentamount.equalsIgnoreCase("-1")
							|| s.paymentamount.equalsIgnoreCase("-1.0")
							|| s.paymentamount == "") {
						ShowErrorDialog.ShowErrorDialog("The Selected Denomination is unavailable", context);
						return;
					}
					if (mobileNumber.getText().toString().length() <= 0) {
						ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
						return;
					}
					if (denominationselect.getText().toString().length() <= 0) {
						ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
						return;
					}
					if (paymenttype.getText().toString().length() <= 0) {
						ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
						return;
					}
					// The Active preference must equal "true" ignoring case; any other stored
					// value, including a missing one, takes the login branches.
					if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
						setDataAfterValidation();
						
					} else {
						if (securePreferences.getString(Constant.Activation).equals("1")) {
							// pre user
							previousUserNotifyDialog();
						} else {
							// new User
							Intent rigistrationPage = new Intent(context, LoginActivity.class);
							rigistrationPage.putExtra("ActivityResult", true);
							rigistrationPage.putExtra("ReturnBackOnSamePage", true);
							startActivityForResult(rigistrationPage, 1);
						}
					}

				}
				break;
		// Shows every denomination in a custom dialog; tapping a row stores its index, sets the
		// button to amount plus three-letter currency, closes the dialog and recomputes amounts,
		// while Cancel only closes it.
		case R.id.denominationselect:{
			final VoucherDenominationAdapter ad = new VoucherDenominationAdapter(context,R.layout.denomination_tab1,tse.Voucher.Denominations);
			final Dialog dialog = new Dialog(context, R.style.CustomDialog);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v123 = inflate.inflate(R.layout.country_list_popup1,null,false);
			TextView title = (TextView)v123.findViewById(R.id.title);
			title.setText(getResources().getString(R.string.selectDenomination));
			ListView list = (ListView) v123.findViewById(R.id.listView);
			list.setAdapter(ad);
			list.requestFocus();
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> a, View row, int position, long arg3) {
					selectedDenomination = position;
					denominationselect.setText(tse.Voucher.Denominations.get(position).VoucherDenominationAmount + " " + tse.Voucher.Denominations.get(position).VoucherThreeCurrencyCode);
					dialog.cancel();
					getAmount();
				}
			});
			Button cancel = (Button) v123.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.cancel();
				}
			});
			dialog.setContentView(v123);
			dialog.show();
			break;
		}
		// Channel picker built as an expandable list over the top-level channels: groups without
		// containers are picked by expanding them, and groups with containers through a child tap.
		case R.id.paymenttype:{
			final Dialog dialog = new Dialog(context, R.style.CustomDialog);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			ContainerPaymentChannelAdapter cpc = new ContainerPaymentChannelAdapter(this, tse.Voucher.PaymentChannel);
			LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v12 = inflate.inflate(R.layout.payment_expandable_list,null,false);
			ExpandableListView listView = (ExpandableListView) v12.findViewById( R.id.expandableListView);
			listView.setAdapter(cpc);
			TextView title = (TextView)v12.findViewById(R.id.title);
			title.setText(getResources().getString(R.string.selectPaymentChannel));	
			listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					// groups with container channels are picked through their children
					if(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.size()<=0) {
						// A wallet channel, whose code ends in -W, needs an active login, else
						// LoginActivity opens for request code 1; when logged in, a Balance equal
						// to the addAccount text means no wallet account, so only a toast shows.
						if (tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") && !securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
							Intent i = new Intent(context, LoginActivity.class);
							i.putExtra("ActivityResult", true);
							startActivityForResult(i, 1);
						} else if (tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") && tse.Voucher.PaymentChannel.get(groupPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
							Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
						} else {
							tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition);
							paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
							getAmount();
						}
						// The dialog closes after each of the three outcomes, so a blocked choice
						// leaves the previous selection in place.
						dialog.cancel();
					}
				}
			});
					
			listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					// A child gets the same two wallet checks, reading the child's own Balance,
					// and is selected only if uc.nullCheck accepts its WalletBalance, otherwise
					// the noAccount toast shows.
					if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") && !securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
						Intent i = new Intent(context, LoginActivity.class);
						i.putExtra("ActivityResult", true);
						startActivityForResult(i, 1);
					} else if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") && tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
						Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
					} else { 
						if(uc.nullCheck(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).WalletBalance)) {
							tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition);
							paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
							getAmount();
						} else {
							Toast.makeText(context, getResources().getString(R.string.noAccount), Toast.LENGTH_LONG).show();
						}
					}
					dialog.cancel();
					// Returning false tells the list the child click was not consumed; the dialog
					// has already been cancelled either way.
					return false;
				}
					});
			Button cancel = (Button) v12.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.cancel();
			}
			});
				
			dialog.setContentView(v12);
			dialog.show();	
			break;
		}
		}	
	}
	
	/**
	 * Asks a previously activated user to log in again; Yes opens LoginActivity for request code 1
	 * with ReturnBackOnSamePage, and Cancel only closes the dialog.
	 */
	void previousUserNotifyDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// Setting Dialog Title
		alertDialog.setTitle(getResources().getString(R.string.Login));
		// Setting Dialog Message
		alertDialog.setMessage(getResources().getString(R.string.registerAgain));

		// Setting Positive "Yes" Button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Intent rigistrationPage = new Intent(context, LoginActivity.class);
				rigistrationPage.putExtra("ActivityResult", true);
				rigistrationPage.putExtra("ReturnBackOnSamePage", true);
				startActivityForResult(rigistrationPage, 1);
			}
		});

		// Setting Negative "NO" Button
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}
	
	/**
	 * Recomputes s.paymentamount and the conversion and commission texts for the selected
	 * denomination and channel. Both texts are cleared first, so any exception, such as no
	 * selected channel or a -1 index, leaves them blank after being printed.
	 */
	private void getAmount() {
		conversion.setText("");
		commission.setText("");
		s = new ServicePaymentEntity();
		try {
			pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
			// Same currency, compared ignoring case: start from the denomination amount, yet a
			// conversion listed for that same code overrides it, and the conversion line appears
			// only when the two values differ.
			if(tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode.equalsIgnoreCase(pc)) {
				s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount;
				double c1 = Double.parseDouble(s.paymentamount.replace(",", ""));
				// Every matching conversion overwrites the previous one, so with duplicates the
				// last match wins.
				for (int i=0;i<tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size();i++) {
					if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherThreeConvertedCurrencyCode.equals(pc)) { 
						s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherDenominationConvertedAmount;
					}
				}
				double c2 = Double.parseDouble(s.paymentamount.replace(",", ""));
				if(c2!=c1) {
					if(gs.LOG)Log.i("VoucherDenominationAmou", tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount);
					double c22 = Double.parseDouble(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount.replace(",", ""));
					s.paymentamount = uc.FormatNumber(c2);
					// Example: a 100 USD denomination whose USD conversion is 101 shows 100 USD =
					// 101 USD, each number formatted by uc.FormatNumber.
					conversion.setText(uc.FormatNumber(c22) + " " + tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode + " = " + s.paymentamount + " " + pc);
				}
			} else {
				// Different currency: the amount comes only from a matching conversion; with none
				// it stays empty, parsing it below throws, and the method ends in the catch with
				// blank texts.
				s.paymentamount = "";
				for (int i=0;i<tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size();i++) {
					if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherThreeConvertedCurrencyCode.equals(pc)) { 
						s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherDenominationConvertedAmount;
					}
				}
				if(gs.LOG)Log.i("VoucherDenominationAmou", tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount);
				double c22 = Double.parseDouble(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount.replace(",", ""));
				double c2 = Double.parseDouble(s.paymentamount.replace(",", ""));
				s.paymentamount = uc.FormatNumber(c2);
				// Example: a 10 USD denomination with an NGN conversion of "4,500" on an NGN
				// channel shows 10 USD = 4500 NGN, both numbers as formatted by uc.FormatNumber.
				conversion.setText(uc.FormatNumber(c22) + " " + tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode + " = " + s.paymentamount + " " + pc);
			}
			double total = 0,tempamount = 0,vatcommission = 0,commision = 0,cashback = 0;
			// VAT and commission come from the uc helpers for the channel and current amount, and
			// negative results are clamped to zero.
			vatcommission = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
			if(vatcommission<=0){
				vatcommission = 0;
			}
			commision = uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
			if(commision<=0){
				commision = 0;
			}
			// Cashback receives the amount and both clamped fees, is clamped the same way, and is
			// shown in the breakdown but never added to the total.
			cashback = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount,vatcommission, commision );
			if(cashback<=0){
				cashback = 0;
			}
			tempamount = Double.parseDouble(s.paymentamount.replace(",", ""));
			// Total is base plus VAT plus commission; for example 100 + 1.5 VAT + 2 commission
			// gives 103.5, which FormatNumber then turns into the payment amount.
			total = tempamount + vatcommission + commision;
			s.paymentamount = uc.FormatNumber(total);
			// The breakdown appears only when some fee or cashback is positive: first base, then
			// any commission and VAT as raw double values, then the formatted total and currency,
			// followed by one labelled line per positive item.
			if(vatcommission>0 || commision>0 || cashback>0) {
				com_2 = "";
				com_2 = uc.FormatNumber(tempamount);
				if(commision>0) {
					com_2 = com_2 + " + " + commision;
				}
				if(vatcommission>0) {
					com_2 = com_2 + " + " + vatcommission;
				}
				com_2 = com_2 + " = " + s.paymentamount + " " + pc + "\n";
				if(commision>0) {
					// Nigeria uses its own commission label resource; other countries get the line
					// built by uc.getComString from the formatted commission, the currency and the
					// language.
					if(CountryCode.equalsIgnoreCase("NG")){
						com_2 = com_2 + getResources().getString(R.string.commissionNG) + " = " + uc.FormatNumber(commision)+ " " + pc + "\n";
					} else {
						com_2 = com_2 + uc.getComString(uc.FormatNumber(commision), pc, lang, context) + "\n";
					}
				}
				if(vatcommission>0) {
					com_2 = com_2 + getResources().getString(R.string.vat) + " = " + uc.FormatNumber(vatcommission)+ " " + pc + "\n";
				}
				if(cashback>0) {
					com_2 = com_2 + getResources().getString(R.string.cashback) + " = " + uc.FormatNumber(cashback)+ " " + pc;
				}
				commission.setText(com_2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the complete payment entity for the current selections, stores the number, checks
	 * limits with uc.CheckValidation and, if they pass, starts GetTrackIDService. It has no catch
	 * of its own, so a null channel or bad amount throws out of this method.
	 */
	void setDataAfterValidation() {
		s = new ServicePaymentEntity();
		pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
		// Service amount is the denomination price in the service's own currency, separators
		// removed and reformatted, independent of the payment channel.
		s.serviceamount = uc.FormatNumber(Double.parseDouble(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount.replace(",", "")));
		if(tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode.equals(pc)) {
			s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount;
			for (int i=0;i<tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size();i++) {
				if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherThreeConvertedCurrencyCode.equals(pc)) { 
					s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherDenominationConvertedAmount;
				}
			}
		} else {
			// A foreign-currency denomination without a matching conversion keeps "-1" as its
			// payment amount, and that value goes on into the fee helpers and the total.
			s.paymentamount = "-1";
			for (int i=0;i<tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size();i++) {
				if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherThreeConvertedCurrencyCode.equals(pc)) { 
					s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherDenominationConvertedAmount;
				}
			}
		}
		double vatcommission = 0;
		double commision = 0;
		double cashback = 0;
		double total_amount;
		double total = 0;
		// Fees and cashback are computed exactly as in getAmount, with the same clamping of
		// negatives to zero.
		vatcommission = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
		if(vatcommission<=0){
			vatcommission = 0;
		}
		commision = uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
		if(commision<=0){
			commision = 0;
		}
		cashback = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount,vatcommission, commision );
		if(cashback<=0){
			cashback = 0;
		}
		total_amount = Double.parseDouble(s.paymentamount.replace(",", ""));
		total = total_amount + vatcommission +commision ;
		// The total is stored as the raw String.valueOf text, used unformatted in the breakdown,
		// and formatted through FormatNumber only further down.
		s.paymentamount = String.valueOf(total);
		if(vatcommission>0 || commision>0 || cashback>0) {
			com_2 = uc.FormatNumber(total_amount);
			if(commision>0) {
				com_2 = com_2 + " + " + commision;
			}
			if(vatcommission>0) {
				com_2 = com_2 + " + " + vatcommission;
			}
			com_2 = com_2 + " = " + s.paymentamount + " " + pc + "\n";
			if(commision>0) {
				if(CountryCode.equalsIgnoreCase("NG")){
					com_2 = com_2 + getResources().getString(R.string.commissionNG) + " = " + uc.FormatNumber(commision)+ " " + pc + "\n";
				} else {
					com_2 = com_2 + uc.getComString(uc.FormatNumber(commision), pc, lang, context) + "\n";
				}
			}
			if(vatcommission>0) {
				com_2 = com_2 + getResources().getString(R.string.vat) + " = " + uc.FormatNumber(vatcommission)+ " " + pc + "\n";
			}
			if(cashback>0) {
				com_2 = com_2 + getResources().getString(R.string.cashback) + " = " + uc.FormatNumber(cashback)+ " " + pc;
			}
			commission.setText(com_2);
		}
		
		// Stores the number per country so setData can prefill it on the next visit.
		securePreferences.put(CountryCode+"VMN", mobileNumber.getText().toString());
		if(gs.LOG)Log.i("VOUCHERAMOUNT", s.paymentamount);
		if(gs.LOG)Log.i("PaymentChannelCode", tse.Voucher.selectedPaymentChannel.PaymentChannelCode);
		s.MobileNumber = mobileNumber.getText().toString();
		s.serviceType = "Voucher";
		s.PIN=tse.PIN;
		s.SERIAL=tse.SERIAL;
		s.ServiceCode=tse.Voucher.ServiceCode;
		s.ServiceType = tse.Voucher.ServiceType;
		s.paymentchannel= tse.Voucher.selectedPaymentChannel.PaymentChannelCode;
		s.PaymentType= tse.Voucher.selectedPaymentChannel.PaymentType;
		s.paymentcurrencycode = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
		s.servicecurrencyCode = tse.Voucher.ServiceThreeCurrencyCode ;
		s.URL = tse.Voucher.selectedPaymentChannel.PaymentChannelLink;
		s.country = securePreferences.getString(Constant.CCountryTwoLetterCode);
		// The total is reformatted, then parsed once more so uc.GetTunnel can pick a tunnel from
		// the channel's thresholds for that amount.
		s.paymentamount = uc.FormatNumber(Double.parseDouble(s.paymentamount.replace(",", "")));
		double paymentamount = Double.parseDouble(s.paymentamount.replace(",", ""));
		s.tunnel  = uc.GetTunnel(tse.Voucher.selectedPaymentChannel.PaymentChannelsTunnels, paymentamount);
		s.serviceconfigID =tse.Voucher.ServiceConfigID;
		s.servicepaymentid = tse.Voucher.selectedPaymentChannel.ServicePaymentID;
		s.paymentconfigid = tse.Voucher.selectedPaymentChannel.PaymentChannelConfigID;
		s.countryid = securePreferences.getString(Constant.CCountryID);
		// Instruction text comes from ServiceInfo entries matched by service ID and language
		// through uc.getServiceInfo.
		s.instruction = uc.getServiceInfo(tse.ServiceInfo,tse.Voucher.ServiceID,lang);
		s.VAT = uc.FormatNumber(vatcommission);
		s.CB = uc.FormatNumber(cashback);
		s.Commission = uc.FormatNumber(commision);
		s.paymentChannelName = tse.Voucher.selectedPaymentChannel.PaymentChannelName;
		s.WalletBalance = tse.Voucher.selectedPaymentChannel.WalletBalance;
		// The track-ID request copies identifiers, currencies and amounts from s, plus the device
		// UUID and user ID; Amount and serviceamount both carry the service amount, and
		// serviceName carries the service code.
		TrackIDEntity temp = new TrackIDEntity();
		temp.PaymentChannelCode = s.paymentchannel;
		temp.paymenttype =  s.PaymentType;
		temp.ServiceCode = s.ServiceCode;
		temp.mobilenumber = s.MobileNumber;
		temp.Amount = s.serviceamount;
		temp.serviceName = s.ServiceCode ;
		temp.countryCode = s.country;
		temp.serviceamount = s.serviceamount;
		temp.servicecurrencyCode = s.servicecurrencyCode;
		temp.paymentamount = s.paymentamount;
		temp.paymentcurrencycode = s.paymentcurrencycode;
		temp.serviceconfigID =  s.serviceconfigID;
		temp.servicepaymentid = s.servicepaymentid ;
		temp.paymentconfigid = s.paymentconfigid;
		temp.countryid = s.countryid; 
		temp.deviceudidid = securePreferences.getString(Constant.UUID);
		temp.customerid = securePreferences.getString(Constant.UserID);
		
				
		// Validation gets both amounts as numbers with the IDs and currency codes; a false Status
		// shows its message and returns, so no track ID is requested.
		ValidityCheck t2 = uc.CheckValidation(context, tse.validation, Double.parseDouble(s.serviceamount.replace(",", "")), Double.parseDouble(s.paymentamount.replace(",", "")), s.countryid, s.servicepaymentid, s.paymentconfigid, s.serviceconfigID, s.servicecurrencyCode, s.paymentcurrencycode);
		if(!t2.Status) {
			uc.ShowErrorDialog(t2.Msg , context);
			return;
		}
		new GetTrackIDService(temp).execute();
	}
	
	/**
	 * Shows the payment summary; by its one call site s1 is the number, s2 the title, s3 the
	 * payment type, s4 the total, s5 commission, s7 service amount, s8 VAT and s9 cashback. Submit
	 * calls Pay with the reference and then closes the dialog, while Cancel only closes it.
	 */
	private void confirmationDialogue1(final String refNo,final String s1,final String s2,final String s3,final String s4,final String s5,final String s6,final String s7,final String s8,final String s9) {
		final android.app.Dialog dialog = new android.app.Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(com.lordavio.activity.R.layout.summerydialogue1);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.getWindow().setGravity(Gravity.CENTER);
		String text = "";
		if (lang.toLowerCase().equals("ar")) {
			text = uc.GetString(R.string.srefNo,context) + ": " + refNo + "\n";
			text = text + uc.GetString(R.string.smob,context) + ": " + s1 + "\n";
			text = text + uc.GetString(R.string.sservice,context) + ": " + s2 + "\n";
			text = text + uc.GetString(R.string.spayment_type,context) + ": " + s3 + "\n";
			text = text + uc.GetString(R.string.ServiceAmount,context) + ": " + s7 + "\n";
			// Each fee or cashback line is skipped only when its string equals "0" ignoring case;
			// a zero formatted any other way still shows a line.
			if(!s5.equalsIgnoreCase("0")) {
				if(CountryCode.equalsIgnoreCase("NG")){
					text = text + getResources().getString(R.string.commissionNG) + ": " + s5 + " " + pc + "\n";
				} else {
					text = text + uc.getComString(s5, pc, lang, context) + "\n";
				}
			}
			if(!s8.equalsIgnoreCase("0")) {
				text = text + getResources().getString(R.string.vat) + ": " + s8 + " " + pc + "\n";
			}
			if(!s9.equalsIgnoreCase("0")) {
				text = text + getResources().getString(R.string.cashback) + ": " + s9 + " " + pc + "\n";
			}
			text = text + uc.GetString(R.string.stot,context) + ": " + s4 + "\n";
		} else {
			text = uc.GetString(R.string.srefNo,context) + ": " + refNo + "\n";
			text = text + uc.GetString(R.string.smob,context) + ": " + s1 + "\n";
			text = text + uc.GetString(R.string.sservice,context) + ": " + s2 + "\n";
			text = text + uc.GetString(R.string.spayment_type,context) + ": " + s3 + "\n";
			text = text + uc.GetString(R.string.ServiceAmount,context) + ": " + s7 + "\n";
			if(!s5.equalsIgnoreCase("0")) {
				if(CountryCode.equalsIgnoreCase("NG")){
					text = text + getResources().getString(R.string.commissionNG) + ": " + s5 + " " + pc + "\n";
				} else {
					text = text + uc.getComString(s5, pc, lang, context) + "\n";
				}
			}
			if(!s8.equalsIgnoreCase("0")) {
				text = text + getResources().getString(R.string.vat) + ": " + s8 + " " + pc + "\n";
			}
			if(!s9.equalsIgnoreCase("0")) {
				text = text + getResources().getString(R.string.cashback) + ": " + s9 + " " + pc + "\n";
			}
			
			text = text + uc.GetString(R.string.stot,context) + ": " + s4 + "\n";
		}
		TextView tt = (TextView) dialog.findViewById(R.id.text);
		tt.setText(text);
		((Button) dialog.findViewById(R.id.scancel))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.cancel();
					}
				});
		((Button) dialog.findViewById(R.id.sSubmit))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Pay runs before the dialog closes; it may start another activity or
						// LoginActivity for request code 1.
						Pay(refNo);
						dialog.cancel();
					}
				});
		dialog.show();
	}
	
	/**
	 * Requests a track ID from gettrackidv2 for the prepared TrackIDEntity and, on success, opens
	 * the confirmation dialog with the formatted amounts.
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
			// Every value is escaped by JSONObject.quote; the mobile number is sent three times,
			// as AccountInfo and msisdn and inside the entity's own fields.
			String params2 = "{'PaymentChannelCode':" + JSONObject.quote(this.temp.PaymentChannelCode) + ",'ServiceCode':"
					+ JSONObject.quote(this.temp.ServiceCode) + ",'AccountInfo':"
					+ JSONObject.quote(this.temp.mobilenumber) + ",'Amount':"
					+ JSONObject.quote(this.temp.Amount) + ",'msisdn':"
					+ JSONObject.quote(this.temp.mobilenumber) + ",'serviceName':"
					+ JSONObject.quote(this.temp.serviceName) + ",'countryCode':"
					+ JSONObject.quote(this.temp.countryCode) + ",'serviceamount':"
					+ JSONObject.quote(this.temp.serviceamount) + ",'servicecurrencyCode':"
					+ JSONObject.quote(this.temp.servicecurrencyCode) + ",'paymentamount':"
					+ JSONObject.quote(this.temp.paymentamount) + ",'paymentcurrencycode':"
					+ JSONObject.quote(this.temp.paymentcurrencycode) + ",'serviceconfigID':"
					+ JSONObject.quote(this.temp.serviceconfigID) + ",'servicepaymentid':"
					+ JSONObject.quote(this.temp.servicepaymentid) + ",'paymentconfigid':"
					+ JSONObject.quote(this.temp.paymentconfigid) + ",'countryid':"
					+ JSONObject.quote(this.temp.countryid) + ",'customerid':"
					+ JSONObject.quote(this.temp.customerid) + ",'deviceudidid':"
					+ JSONObject.quote(this.temp.deviceudidid) + ",'paymenttype':"
					+ JSONObject.quote(this.temp.paymenttype) + "}";
			return uc.getServicesOM("gettrackidv2", params2, context);
		}

		@Override
		protected void onPostExecute(String result) {
			if(gs.LOG)Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			// Unlike the other tasks, any result not starting with ERROR is parsed; a body that
			// lacks a second ":::" segment or statusInfo ends in the catch with the generic error.
			if(!result.startsWith("ERROR")) {
				try {
					String response = result.split(":::")[1];
					JSONObject jsonRootObject = new JSONObject(response);
					JSONObject jObj = jsonRootObject.getJSONObject("statusInfo");
					// Status "0" is a refusal: descriptions starting with UNKNOWN ERROR get the
					// generic message, others are shown with Info1 appended, and for ar or fr the
					// combined text is translated through TranslateText before Info1 is appended
					// again.
					if (jObj.getString("Status").equals("0")) {
						String SD = jObj.getString("StatusDescription");

						if (SD.startsWith("UNKNOWN ERROR")) {
							ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
							return;
						}
						JSONArray jArrayT = jObj.getJSONArray("Translations");
						JSONObject jObj1 = jObj.getJSONObject("Infos");
						String x1 = SD + " " + jObj1.getString("Info1");

						if (lang.toLowerCase().equals("ar")) {
							x1 = uc.TranslateText(jArrayT, "Ar", x1) + " " + jObj1.getString("Info1");
						} else if (lang.toLowerCase().equals("fr")) {
							x1 = uc.TranslateText(jArrayT, "Fr", x1) + " " + jObj1.getString("Info1");
						}
						uc.ShowErrorDialog(x1, context);
					} else {
						// Success: Trackid becomes the reference number, and the payment and
						// service amounts are reformatted with their own currency codes.
						final String trackID = jsonRootObject.getString("Trackid");
						final String mobilenumber = this.temp.mobilenumber;
						final String pt = paymenttype.getText().toString();
						String PaymentCurrency = this.temp.paymentcurrencycode;
						String ServiceCurrency = this.temp.servicecurrencyCode;
						String PamentAmount = uc.FormatNumber(Double.parseDouble(this.temp.paymentamount.replace(",", ""))) + " " + PaymentCurrency;
						String si = uc.FormatNumber(Double.parseDouble(this.temp.serviceamount.replace(",", ""))) + " " + ServiceCurrency;
						// PaymentCurrency is reused to hold the formatted total from s, which the
						// dialog shows with pc as the total line.
						PaymentCurrency = uc.FormatNumber(Double.parseDouble(s.paymentamount.replace(",", "")));
						confirmationDialogue1(trackID, mobilenumber, title.getText().toString(),pt, PaymentCurrency + " " + pc,s.Commission,PamentAmount, si,s.VAT,s.CB);
					}
				}catch (Exception e) {
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
				}
			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
			}
		}
	}
	

	
	/**
	 * Reparses the service details after a login, rebuilding only the payment channels with the
	 * same field rules as setServiceData, then refreshing balances and amounts. Denominations,
	 * validations, labels and service info keep their first-load values; a failure shows the
	 * generic error.
	 */
	void data(String r) {
		try {
			JSONObject jsonRootObject = new JSONObject(r);
			JSONObject jObj = jsonRootObject.getJSONObject("StatusInfo");
			if (jObj.getString("Status").equals("1")) {
			if(jsonRootObject.isNull("VoucherServiceDetails"))
			{
				ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable,context);
				return;
			}
			JSONObject jObj1 = jsonRootObject.getJSONObject("VoucherServiceDetails");
			
			JSONObject jObj2 = jObj1.getJSONObject("ServiceVoucher");
			
			JSONArray jsonArray1 = jObj2.getJSONArray("PaymentChannels");
			Log.d("paychannel", ""+jsonArray1);
			 // The list is cleared before reparsing, so channels are not duplicated.
			 // selectedPaymentChannel is re-pointed below to the matching object in the new list.
			 tse.Voucher.PaymentChannel.clear();
			for (int i = 0; i < jsonArray1.length(); i++) {
				PaymentChannelService p = new PaymentChannelService();
				JSONObject jsonObject1 = jsonArray1.getJSONObject(i);
				p.PaymentChannelID = jsonObject1.getString("PaymentChannelID");
				p.PaymentChannelConfigID = jsonObject1.getString("PaymentChannelConfigID");
				p.ServicePaymentID = jsonObject1.getString("ServicePaymentID");
				p.PaymentChannelName = jsonObject1.getString("PaymentChannelName");
				p.PaymentChannelNameAR = jsonObject1.getString("PaymentChannelNameAR");
				p.PaymentChannelLink = jsonObject1.getString("PaymentChannelLink");
				p.PaymentChannelCode = jsonObject1.getString("PaymentChannelCode");
				p.PaymentChannelCurrency = jsonObject1.getString("PaymentChannelCurrency");
				p.PaymentChannelTwoCurrencyCode = jsonObject1.getString("PaymentChannelTwoCurrencyCode");
				p.PaymentChannelThreeCurrencyCode = jsonObject1.getString("PaymentChannelThreeCurrencyCode");
				p.PaymentChannelConversionRate = jsonObject1.getString("PaymentChannelConversionRate");
				p.PaymentTypeID = jsonObject1.getString("PaymentTypeID");
				p.PaymentType = jsonObject1.getString("PaymentType");
				p.WalletBalance = jsonObject1.getString("WalletBalance");
				if(!jsonObject1.isNull("Images")) {
					JSONObject jsonObjectImg = jsonObject1.getJSONObject("Images");
					p.Image = jsonObjectImg.getString("ImageURL1");
				}
				if(!jsonObject1.isNull("PaymentChannelsCommission")) {
					JSONArray jsonArray122 = jsonObject1.getJSONArray("PaymentChannelsCommission");
					for (int i12 = 0; i12 < jsonArray122.length(); i12++) {
						CommissionEntity ss = new CommissionEntity();
						JSONObject jsonObject12 = jsonArray122.getJSONObject(i12);
						ss.PaymentChannelCommission = jsonObject12.getString("PaymentChannelCommission");
						ss.PaymentChannelCommissionType = jsonObject12.getString("PaymentChannelCommissionType");
						ss.PaymentChannelTreshold = jsonObject12.getString("PaymentChannelTreshold");
						ss.PaymentChannelTresholdType = jsonObject12.getString("PaymentChannelTresholdType");
						p.PaymentChannelsCommission.add(ss);
					}
				}
				if(!jsonObject1.isNull("PaymentChannelsVATCommission")) {
					JSONArray jsonArray122 = jsonObject1.getJSONArray("PaymentChannelsVATCommission");
					for (int i12 = 0; i12 < jsonArray122.length(); i12++) {
						CommissionEntity ss = new CommissionEntity();
						JSONObject jsonObject12 = jsonArray122.getJSONObject(i12);
						ss.PaymentChannelCommission = jsonObject12.getString("PaymentChannelCommission");
						ss.PaymentChannelCommissionType = jsonObject12.getString("PaymentChannelCommissionType");
						ss.PaymentChannelTreshold = jsonObject12.getString("PaymentChannelTreshold");
						ss.PaymentChannelTresholdType = jsonObject12.getString("PaymentChannelTresholdType");
						p.VatCommission.add(ss);
					}
				}
				if(!jsonObject1.isNull("paymentChannelsCashBack")) {
					JSONArray jsonArray122 = jsonObject1.getJSONArray("paymentChannelsCashBack");
					for (int i12 = 0; i12 < jsonArray122.length(); i12++) {
						CommissionEntity ss = new CommissionEntity();
						JSONObject jsonObject12 = jsonArray122.getJSONObject(i12);
						ss.PaymentChannelCommission = jsonObject12.getString("PaymentChannelCommission");
						ss.PaymentChannelCommissionType = jsonObject12.getString("PaymentChannelCommissionType");
						ss.PaymentChannelTreshold = jsonObject12.getString("PaymentChannelTreshold");
						ss.PaymentChannelTresholdType = jsonObject12.getString("PaymentChannelTresholdType");
						ss.IncludeCommission = jsonObject12.getString("IncludeCommission");
						ss.IncludeVAT = jsonObject12.getString("IncludeVAT");
						p.CashBack.add(ss);
					}
				}
				if(!jsonObject1.isNull("PaymentChannelTunnels")) {
					JSONArray jsonArray122 = jsonObject1.getJSONArray("PaymentChannelTunnels");
					for (int i12 = 0; i12 < jsonArray122.length(); i12++) {
						TunnelEntity ss = new TunnelEntity();
						JSONObject jsonObject12 = jsonArray122.getJSONObject(i12);
						ss.PaymentChannelTunnelCode = jsonObject12.getString("PaymentChannelTunnelCode");
						ss.PaymentChannelAmountType = jsonObject12.getString("PaymentChannelAmountType");
						ss.PaymentChannelTreshold = jsonObject12.getString("PaymentChannelTreshold");
						ss.PaymentChannelTresholdType = jsonObject12.getString("PaymentChannelTresholdType");
						ss.PaymentChannelTunnelID = jsonObject12.getString("PaymentChannelTunnelID");
						p.PaymentChannelsTunnels.add(ss);
					}
				}
				
				if(!jsonObject1.isNull("ContainerPaymentChannels")) {
					JSONArray jsonArray1221 = jsonObject1.getJSONArray("ContainerPaymentChannels");
					for (int i121 = 0; i121 < jsonArray1221.length(); i121++) {
						PaymentChannelService ss = new PaymentChannelService();
						JSONObject jsonObject121 = jsonArray1221.getJSONObject(i121);
						ss.PaymentChannelID = jsonObject121.getString("PaymentChannelID");
						ss.PaymentChannelConfigID = jsonObject121.getString("PaymentChannelConfigID");
						ss.ServicePaymentID = jsonObject121.getString("ServicePaymentID");
						ss.PaymentChannelName = jsonObject121.getString("PaymentChannelName");
						ss.PaymentChannelNameAR = jsonObject121.getString("PaymentChannelNameAR");
						ss.PaymentChannelLink = jsonObject121.getString("PaymentChannelLink");
						ss.PaymentChannelCode = jsonObject121.getString("PaymentChannelCode");
						ss.PaymentChannelCurrency = jsonObject121.getString("PaymentChannelCurrency");
						ss.PaymentChannelTwoCurrencyCode = jsonObject121.getString("PaymentChannelTwoCurrencyCode");
						ss.PaymentChannelThreeCurrencyCode = jsonObject121.getString("PaymentChannelThreeCurrencyCode");
						ss.PaymentChannelConversionRate = jsonObject121.getString("PaymentChannelConversionRate");
						ss.PaymentTypeID = jsonObject121.getString("PaymentTypeID");
						ss.PaymentType = jsonObject121.getString("PaymentType");
						ss.WalletBalance = jsonObject121.getString("WalletBalance");
						JSONObject JsonObjectImage = jsonObject121.getJSONObject("Images");
						// Get the image path
						ss.Image = JsonObjectImage.getString("ImageURL1");
						if(!jsonObject121.isNull("PaymentChannelsCommission")) {
							JSONArray jsonArray1222 =jsonObject121.getJSONArray("PaymentChannelsCommission");
							for (int i122 = 0; i122 < jsonArray1222.length(); i122++) {
								CommissionEntity s1 = new CommissionEntity();
								JSONObject jsonObject122 = jsonArray1222.getJSONObject(i122);
								s1.PaymentChannelCommission = jsonObject122.getString("PaymentChannelCommission");
								s1.PaymentChannelCommissionType = jsonObject122.getString("PaymentChannelCommissionType");
								s1.PaymentChannelTreshold = jsonObject122.getString("PaymentChannelTreshold");
								s1.PaymentChannelTresholdType = jsonObject122.getString("PaymentChannelTresholdType");
								ss.PaymentChannelsCommission.add(s1);
							}
						}
						if(!jsonObject121.isNull("PaymentChannelsVATCommission")) {
							JSONArray jsonArray1222 = jsonObject121.getJSONArray("PaymentChannelsVATCommission");
							for (int i122 = 0; i122 < jsonArray1222.length(); i122++) {
								CommissionEntity s1 = new CommissionEntity();
								JSONObject jsonObject122 = jsonArray1222.getJSONObject(i122);
								s1.PaymentChannelCommission = jsonObject122.getString("PaymentChannelCommission");
								s1.PaymentChannelCommissionType = jsonObject122.getString("PaymentChannelCommissionType");
								s1.PaymentChannelTreshold = jsonObject122.getString("PaymentChannelTreshold");
								s1.PaymentChannelTresholdType = jsonObject122.getString("PaymentChannelTresholdType");
								ss.VatCommission.add(s1);
							}
						}
						if(!jsonObject121.isNull("paymentChannelsCashBack")) {
							JSONArray jsonArray1222 = jsonObject121.getJSONArray("paymentChannelsCashBack");
							for (int i122 = 0; i122 < jsonArray1222.length(); i122++) {
								CommissionEntity s1 = new CommissionEntity();
								JSONObject jsonObject122 = jsonArray1222.getJSONObject(i122);
								s1.PaymentChannelCommission = jsonObject122.getString("PaymentChannelCommission");
								s1.PaymentChannelCommissionType = jsonObject122.getString("PaymentChannelCommissionType");
								s1.PaymentChannelTreshold = jsonObject122.getString("PaymentChannelTreshold");
								s1.PaymentChannelTresholdType = jsonObject122.getString("PaymentChannelTresholdType");
								s1.IncludeCommission = jsonObject122.getString("IncludeCommission");
								s1.IncludeVAT = jsonObject122.getString("IncludeVAT");
								ss.CashBack.add(s1);
							}
						}
						if(!jsonObject121.isNull("PaymentChannelTunnels")) {
							JSONArray jsonArray1222 = jsonObject121.getJSONArray("PaymentChannelTunnels");
							for (int i122 = 0; i122 < jsonArray1222.length(); i122++) {
								TunnelEntity s1 = new TunnelEntity();
								JSONObject jsonObject122 = jsonArray1222.getJSONObject(i122);
								s1.PaymentChannelTunnelCode = jsonObject122.getString("PaymentChannelTunnelCode");
								s1.PaymentChannelAmountType = jsonObject122.getString("PaymentChannelAmountType");
								s1.PaymentChannelTreshold = jsonObject122.getString("PaymentChannelTreshold");
								s1.PaymentChannelTresholdType = jsonObject122.getString("PaymentChannelTresholdType");
								s1.PaymentChannelTunnelID = jsonObject122.getString("PaymentChannelTunnelID");
								ss.PaymentChannelsTunnels.add(s1);
							}
						}
						p.ContainerPaymentChannels.add(ss);
					}
				}	
				tse.Voucher.PaymentChannel.add(p);
			}
			// Reselects by channel code: top-level channels are checked before their containers
			// and a later match overwrites an earlier one; with no match the selection still
			// points to the old object.
			if (tse.Voucher.selectedPaymentChannel != null) {
				String selCode = tse.Voucher.selectedPaymentChannel.PaymentChannelCode;
				for (int g = 0; g < tse.Voucher.PaymentChannel.size(); g++) {
					PaymentChannelService pg = tse.Voucher.PaymentChannel.get(g);
					if (pg.PaymentChannelCode.equals(selCode)) {
						tse.Voucher.selectedPaymentChannel = pg;
					}
					for (int c = 0; c < pg.ContainerPaymentChannels.size(); c++) {
						if (pg.ContainerPaymentChannels.get(c).PaymentChannelCode.equals(selCode)) {
							tse.Voucher.selectedPaymentChannel = pg.ContainerPaymentChannels.get(c);
						}
					}
				}
			}
			// Balances are refreshed before amounts, so the picker and the totals both reflect the
			// new channel list.
			setPayentChannels();
			getAmount();
			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
			if(gs.LOG)Log.i("ERROR", e.toString());
		}
	}
	
	/**
	 * Sets Balance on each top-level channel: the one whose code equals the stored wallet code
	 * shows stored balance and currency, other -W channels show addAccount when logged in or
	 * notLogged otherwise, and the rest get an empty string. Container children are not updated
	 * here.
	 */
	void setPayentChannels() {
		try{
			String WCode = securePreferences.getString(Constant.WCODE);
			String WBalance = securePreferences.getString(Constant.WBALANCE);
			String WCurrency = securePreferences.getString(Constant.WCURRENCY);
			String WActive = securePreferences.getString(Constant.Active);
			for (int i=0;i<tse.Voucher.PaymentChannel.size();i++) {
				PaymentChannelService t = tse.Voucher.PaymentChannel.get(i);
				if(t.PaymentChannelCode.equals(WCode)) {
					tse.Voucher.PaymentChannel.get(i).Balance = WBalance + " " +WCurrency;
				} else if(t.PaymentChannelCode.endsWith("-W") && WActive.equalsIgnoreCase("true")) {
					tse.Voucher.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.addAccount);
				} else if(t.PaymentChannelCode.endsWith("-W")) {
					tse.Voucher.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.notLogged);
				} else {
					tse.Voucher.PaymentChannel.get(i).Balance = "";
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
		}
	}
	
	/**
	 * Request code 1 is used by every LoginActivity launch in this class; only a RESULT_OK return
	 * refetches the details so channels reflect the new login.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// check if the request code is same as what is passed  here it is 1
		if(requestCode == 1 && resultCode == RESULT_OK )
		{
			new GetServiceForPaymentChannel().execute();
		} 
	
	}
	
	/**
	 * Sends the same request as GetService, but passes the body to data so only payment channels,
	 * balances and amounts are refreshed.
	 */
	public class GetServiceForPaymentChannel extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}
		@Override
		protected String doInBackground(String... params) {
			String params2 = "{'countryCode':'" + CountryCode + "','companyID':"+voucher.companyID+",'UserIdentifier': "+ securePreferences.getString(Constant.UserID)+",'categoryID': "+voucher.ServiceCategoryID+",'ServiceCode':'"+voucher.ServiceCode+"'}";
			return uc.getServicesOM("Getservicedetails1", params2, context);
		}
		@Override
		protected void onPostExecute(String result) {
			if(gs.LOG)Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			if (result.startsWith("OK")) {
				data(result.split(":::")[1]);
			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
			}
		}
	}
	
	/**
	 * Completes s with the track ID and with the service group name resolved for lang plus its
	 * stored form, then routes by payment type. ONEGLOBALWALLET needs an active login and goes to
	 * FingerPrintActivity or WalletPasswordActivity by the stored setting, or to LoginActivity for
	 * request code 1; other types go to PaymentActivity. The parameter shadows the field, hence
	 * this.s.
	 */
	private void Pay(String s) {
		this.s.TrackID = s;
		this.s.serviceName = uc.getString(voucher.Translationssg, voucher.ServiceGroupName, lang);
		this.s.serviceNameEng = voucher.ServiceGroupName;
		try {
			if(tse.Voucher.selectedPaymentChannel.PaymentType.equalsIgnoreCase("ONEGLOBALWALLET")) {
				if(securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
					if (securePreferences.getString(Constant.FingureprintAuthentication).equalsIgnoreCase("true")) {
						Intent i = new Intent(context, FingerPrintActivity.class);
						i.putExtra("ServicePaymentDetails", this.s);
						startActivity(i);
					} else {
						Intent i = new Intent(context, WalletPasswordActivity.class);
						i.putExtra("ServicePaymentDetails", this.s);
						startActivity(i);
					}
				} else {
					Intent i = new Intent(context, LoginActivity.class);
					i.putExtra("ActivityResult", true);
					i.putExtra("ReturnBackOnSamePage", true);
					startActivityForResult(i, 1);
				}
			} else {
				Intent i = new Intent(context, PaymentActivity.class);
				i.putExtra("ServicePaymentDetails", this.s);
				startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
			uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
		}
	}
	
}
