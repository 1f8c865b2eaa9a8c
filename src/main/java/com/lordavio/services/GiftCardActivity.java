/*
 * Shows the gift-card brands offered by one operator as a tappable grid and opens a detail screen
 * for the brand the user picks. onCreate reads the operator from the "giftInfo" intent extra, sets
 * up the image loader, shows the operator logo and starts GetService. GetService shows a loading
 * dialog, sends the service-details request off the UI thread, and passes the JSON part of an "OK"
 * reply to setServiceData. setServiceData builds the shared tse entity (validations, info
 * messages, denominations, payment channels and brands) and then calls setData, which binds
 * BranchDetailAdapter to tse.branchDetailArray. The adapter and click listener read tse, so they
 * are only created after parsing has finished.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.model.BranchDetails;
import com.lordavio.model.CommissionEntity;
import com.lordavio.model.ConversionEntity;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.Products;
import com.lordavio.model.ServiceInfoEntity;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.model.TunnelEntity;
import com.lordavio.model.ValidationType;
import com.lordavio.model.VoucherDenominationsService;
import com.lordavio.model.VoucherServiceDetailEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftCardActivity extends Activity {
	Context context;
	/**
	 * Operator entity taken from the intent. It supplies the logo path, the request fields and the
	 * title translation, so it must be set before initIcon and GetService run.
	 */
	TelecomOperatorEntity others;
	UtilityClass uc;
	GlobalState gs;
	TextView title;
	GridView grid;
	/**
	 * Filled only by setServiceData. It stays null until then, so the grid adapter and the detail
	 * intents must not touch it before setData.
	 */
	VoucherServiceDetailEntity tse;
	File cacheDir;
	SecurePreferences securePreferences;
	int position = -1;
	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();
	ServicePaymentEntity s;
	Dialog loadingDialog;
	String com_2 = "";
	String lang;
	String pc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_card);
		context = this;
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		// Two-letter language code of the current locale. setData passes it to uc.getString to
		// pick the title text.
		lang = getResources().getConfiguration().locale.getLanguage();
		securePreferences = new SecurePreferences(context, gs.PREF_NAME,
				gs.SHAREDKEY, gs.KEYSEC);
		// Replaces the default uncaught-exception handler for every thread in the process, not
		// just this screen. The handler is given this activity and SplashActivity.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this,
				SplashActivity.class));
		// Must come before initIcon and the GetService start below, because both dereference
		// others.
		others = (TelecomOperatorEntity) getIntent().getSerializableExtra(
				"giftInfo");
		grid = (GridView) findViewById(R.id.grid);

		// Empty image URIs show the loading drawable. RGB_565 uses 2 bytes per pixel instead of
		// the 4 of ARGB_8888, and new images fade in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loading).resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// Disk cache for the image loader lives in a "UniversalImageLoader/Cache" folder.
		// UnlimitedDiscCache puts no size cap on it, and files are named by the hash code of their
		// URI.
		cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"UniversalImageLoader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();
		// Configures the shared ImageLoader singleton, which initIcon uses just below.
		imageLoader.init(config);

		// The logo URL is the global image base path with the operator's Image value appended,
		// with no separator added, so ImgPath must end where Image begins.
		initIcon(gs.ImgPath + others.Image);
		GetService loadContent = new GetService();
		loadContent.execute();
	}

	/**
	 * Public with a single View parameter, the shape of a layout android:onClick handler.
	 * CLEAR_TOP removes any activities above an existing MainActivity in the task, so Home returns
	 * to it instead of stacking a new copy.
	 */
	public void Home(View view) {
		Intent mainIntent = new Intent(context, MainActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mainIntent);
	}

	/**
	 * Loads imgUrl into the selectedLogo view using the shared options. Every listener callback is
	 * empty, so success or failure changes nothing beyond what the options already show.
	 */
	void initIcon(String imgUrl) {
		ImageView imgView = (ImageView) findViewById(R.id.selectedLogo);
		imageLoader.displayImage(imgUrl, imgView, options,
				new ImageLoadingListener() {

					public void onLoadingCancelled(String imageUri, View view) {

					}

					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					public void onLoadingStarted(String imageUri, View view) {

					}
				});
	}

	/**
	 * Runs the service-details call. onPreExecute and onPostExecute run on the UI thread and
	 * doInBackground on a worker thread. The dialog handle is kept in the loadingDialog field so
	 * onPostExecute can close it.
	 */
	public class GetService extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			// Builds the request by string concatenation. countryCode and ServiceCode are quoted
			// with single quotes, while companyID, UserIdentifier and categoryID go in bare. For
			// example, country "AE", company 5, user 12, category 3 and code "GC" give
			// {'countryCode':'AE','companyID':5,'UserIdentifier': 12,'categoryID':
			// 3,'ServiceCode':'GC'}.
			String request = "{'countryCode':'"
					+ securePreferences.getString(Constant.CCountryTwoLetterCode)
					+ "','companyID':" + others.companyID + ",'UserIdentifier': "
					+ securePreferences.getString(Constant.UserID)
					+ ",'categoryID': " + others.ServiceCategoryID
					+ ",'ServiceCode':'" + others.ServiceCode + "'}";
			// Calls the "Getservicedetails1" operation through UtilityClass. The returned string
			// goes unchanged to onPostExecute.
			String result = uc.getServicesOM("Getservicedetails1", request,
					context);

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (gs.LOG)
				Log.i("RESPONSESSSSS", result);
			// Closes the loading dialog before either the success path or the error dialog runs.
			uc.hideDialog(loadingDialog);
			// A good reply has the form "OK:::<json>". Splitting on ":::" and taking index 1 keeps
			// only the text between the first and second separators; for example, "OK:::{...}"
			// passes "{...}". Any other prefix shows the generic problem dialog.
			if (result.startsWith("OK")) {
				String str1[] = result.split(":::");
				String str2 = str1[1];
				setServiceData(str2);
			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,
						context);
			}
		}
	}

	/**
	 * Runs on the UI thread because onPostExecute calls it. Any exception thrown while reading
	 * keys or parsing numbers lands in the catch at the end and shows the generic problem dialog,
	 * so a reply missing a required key behaves like a failed call.
	 */
	void setServiceData(String result) {
		try {
			String str = result;
			JSONObject root = new JSONObject(str);
			JSONObject status = root.getJSONObject("StatusInfo");
			// StatusInfo.Status must be the string "1". Any other value skips all parsing and
			// shows the generic problem dialog.
			if (status.getString("Status").equals("1")) {
				tse = new VoucherServiceDetailEntity();
				JSONArray val = null;
				// Validations is optional: isNull is true both when the key is absent and when it
				// holds JSON null, and either case leaves tse.validation as the entity created it.
				if (!root.isNull("Validations")) {
					val = root.getJSONArray("Validations");
					for (int i = 0; i < val.length(); i++) {
						JSONObject obj = val.getJSONObject(i);
						ValidationType v = new ValidationType();
						v.min = obj.getString("min");
						v.max = obj.getString("max");
						v.currencycode = obj.getString("currencycode");
						v.isAvailable = obj.getString("isAvailable");
						v.validationType = obj.getString("validationType");
						v.configID = obj.getString("configID");
						tse.validation.add(v);
					}
				}

				JSONArray info = null;
				// ServiceInfo is optional in the same way as Validations. Each entry becomes one
				// ServiceInfoEntity.
				if (!root.isNull("ServiceInfo")) {
					info = root.getJSONArray("ServiceInfo");
					for (int i = 0; i < info.length(); i++) {
						JSONObject obj = info.getJSONObject(i);
						ServiceInfoEntity v = new ServiceInfoEntity();
						v.ID = obj.getString("ID");
						v.InfoMessage = obj.getString("InfoMessage");
						v.InfoType = obj.getString("InfoType");
						v.ServiceId = obj.getString("ServiceId");
						v.Status = obj.getString("Status");
						tse.ServiceInfo.add(v);
					}
				}
				// Without OtherServiceDetails the service is treated as disabled:
				// ShowErrorDialogFinish with ServiceDisable is used instead of the generic dialog,
				// and setData is never reached.
				if (!root.isNull("OtherServiceDetails")) {
					JSONObject obj = root.getJSONObject("OtherServiceDetails");
					tse.CompanyID = obj.getString("CompanyID");
					tse.CompanyName = obj.getString("CompanyName");
					tse.ComapnyNameAR = obj.getString("ComapnyNameAR");
					// ServiceOther is required. getJSONObject and getJSONArray throw when a key is
					// missing, so voucherDenominationComments, PaymentChannels and BrandDetails
					// below are all mandatory.
					JSONObject chk = obj.getJSONObject("ServiceOther");
					tse.Voucher.ServiceID = chk.getString("ServiceID");
					tse.Voucher.ServiceConfigID = chk.getString("ServiceConfigID");
					tse.Voucher.ServiceCode = chk.getString("ServiceCode");
					tse.Voucher.ServiceName = chk.getString("ServiceName");
					tse.Voucher.Translations = chk.getString("Translations");
					tse.Voucher.ServiceType = chk.getString("ServiceType");
					tse.Voucher.ServiceCurrencyID = chk.getString("ServiceCurrencyID");
					tse.Voucher.ServiceCurrency = chk.getString("ServiceCurrency");
					tse.Voucher.ServiceTwoCurrencyCode = chk
							.getString("ServiceTwoCurrencyCode");
					tse.Voucher.ServiceThreeCurrencyCode = chk
							.getString("ServiceThreeCurrencyCode");
					tse.Voucher.isEnabled = chk.getString("isEnabled");
					// The same key is read here as text and then parsed as an array on the next
					// step, so the voucher keeps both the raw string and the parsed denominations.
					tse.Voucher.voucherDenominationComments = chk
							.getString("voucherDenominationComments");
					JSONArray arr = chk.getJSONArray("voucherDenominationComments");
					for (int i = 0; i < arr.length(); i++) {
						VoucherDenominationsService vd = new VoucherDenominationsService();
						JSONObject jo = arr.getJSONObject(i);
						vd.VoucherDenominationID = jo
								.getString("VoucherDenominationID");
						// Commas are removed before parsing, then FormatNumber reformats the
						// value. For example, "1,250.00" becomes "1250.00", which parses to 1250.0
						// before formatting. A non-numeric amount throws NumberFormatException,
						// which the outer catch handles.
						vd.VoucherDenominationAmount = uc.FormatNumber(Double
								.parseDouble(jo.getString(
										"VoucherDenominationAmount").replace(",", "")));
						vd.VoucherCurrencyID = jo.getString("VoucherCurrencyID");
						vd.VoucherTwoCurrencyCode = jo
								.getString("VoucherTwoCurrencyCode");
						vd.VoucherThreeCurrencyCode = jo
								.getString("VoucherThreeCurrencyCode");
						vd.VoucherDenominationCommentID = jo
								.getString("VoucherDenominationCommentID");
						vd.VoucherComment = jo.getString("VoucherComment");
						// Conversions are optional per denomination. When present, each entry adds
						// one ConversionEntity to that denomination.
						if (!jo.isNull("VoucherDenominationConversions")) {
							JSONArray arr2 = jo
									.getJSONArray("VoucherDenominationConversions");
							for (int j = 0; j < arr2.length(); j++) {
								ConversionEntity ce = new ConversionEntity();
								JSONObject jo2 = arr2.getJSONObject(j);
								ce.VoucherDenominationConversionID = jo2
										.getString("VoucherDenominationConversionID");
								ce.VoucherDenominationConvertedAmount = jo2
										.getString("VoucherDenominationConvertedAmount");
								ce.VoucherConvertedCurrencyID = jo2
										.getString("VoucherConvertedCurrencyID");
								ce.VoucherTwoConvertedCurrencyCode = jo2
										.getString("VoucherTwoConvertedCurrencyCode");
								ce.VoucherThreeConvertedCurrencyCode = jo2
										.getString("VoucherThreeConvertedCurrencyCode");
								vd.VoucherDenominationConversions.add(ce);
							}
						}
						tse.Voucher.Denominations.add(vd);
					}

					// PaymentChannels is required. Each channel's commission, VAT commission,
					// cashback, tunnel and container lists are each optional and fill separate
					// lists on the channel.
					JSONArray paychnl = chk.getJSONArray("PaymentChannels");
					for (int i = 0; i < paychnl.length(); i++) {
						PaymentChannelService c = new PaymentChannelService();
						JSONObject k = paychnl.getJSONObject(i);
						c.PaymentChannelID = k.getString("PaymentChannelID");
						c.PaymentChannelConfigID = k
								.getString("PaymentChannelConfigID");
						c.ServicePaymentID = k.getString("ServicePaymentID");
						c.PaymentChannelName = k.getString("PaymentChannelName");
						c.PaymentChannelNameAR = k
								.getString("PaymentChannelNameAR");
						c.PaymentChannelLink = k.getString("PaymentChannelLink");
						c.PaymentChannelCode = k.getString("PaymentChannelCode");
						c.PaymentChannelCurrency = k
								.getString("PaymentChannelCurrency");
						c.PaymentChannelTwoCurrencyCode = k
								.getString("PaymentChannelTwoCurrencyCode");
						c.PaymentChannelThreeCurrencyCode = k
								.getString("PaymentChannelThreeCurrencyCode");
						c.PaymentChannelConversionRate = k
								.getString("PaymentChannelConversionRate");
						c.PaymentTypeID = k.getString("PaymentTypeID");
						c.PaymentType = k.getString("PaymentType");
						c.WalletBalance = k.getString("WalletBalance");
						// Images is required for each channel, and only its ImageURL1 value is
						// kept.
						JSONObject imgobj = k.getJSONObject("Images");
						c.Image = imgobj.getString("ImageURL1");
						if (!k.isNull("PaymentChannelsCommission")) {
							JSONArray cards = k
									.getJSONArray("PaymentChannelsCommission");
							for (int j = 0; j < cards.length(); j++) {
								CommissionEntity ce = new CommissionEntity();
								JSONObject detailsJSON = cards.getJSONObject(j);
								ce.PaymentChannelCommission = detailsJSON
										.getString("PaymentChannelCommission");
								ce.PaymentChannelCommissionType = detailsJSON
										.getString("PaymentChannelCommissionType");
								ce.PaymentChannelTreshold = detailsJSON
										.getString("PaymentChannelTreshold");
								ce.PaymentChannelTresholdType = detailsJSON
										.getString("PaymentChannelTresholdType");
								c.PaymentChannelsCommission.add(ce);
							}
						}

						if (!k.isNull("PaymentChannelsVATCommission")) {
							JSONArray cards = k
									.getJSONArray("PaymentChannelsVATCommission");
							for (int j = 0; j < cards.length(); j++) {
								CommissionEntity ce = new CommissionEntity();
								JSONObject detailsJSON = cards.getJSONObject(j);
								ce.PaymentChannelCommission = detailsJSON
										.getString("PaymentChannelCommission");
								ce.PaymentChannelCommissionType = detailsJSON
										.getString("PaymentChannelCommissionType");
								ce.PaymentChannelTreshold = detailsJSON
										.getString("PaymentChannelTreshold");
								ce.PaymentChannelTresholdType = detailsJSON
										.getString("PaymentChannelTresholdType");
								c.VatCommission.add(ce);
							}
						}

						// The key starts with a lowercase "p", unlike its sibling keys. Cashback
						// entries read two extra fields, IncludeCommission and IncludeVAT, that
						// the commission lists do not.
						if (!k.isNull("paymentChannelsCashBack")) {
							JSONArray cards = k
									.getJSONArray("paymentChannelsCashBack");
							for (int j = 0; j < cards.length(); j++) {
								CommissionEntity ce = new CommissionEntity();
								JSONObject detailsJSON = cards.getJSONObject(j);
								ce.PaymentChannelCommission = detailsJSON
										.getString("PaymentChannelCommission");
								ce.PaymentChannelCommissionType = detailsJSON
										.getString("PaymentChannelCommissionType");
								ce.PaymentChannelTreshold = detailsJSON
										.getString("PaymentChannelTreshold");
								ce.PaymentChannelTresholdType = detailsJSON
										.getString("PaymentChannelTresholdType");
								ce.IncludeCommission = detailsJSON
										.getString("IncludeCommission");
								ce.IncludeVAT = detailsJSON.getString("IncludeVAT");
								c.CashBack.add(ce);
							}
						}

						if (!k.isNull("PaymentChannelTunnels")) {
							JSONArray cards = k
									.getJSONArray("PaymentChannelTunnels");
							for (int j = 0; j < cards.length(); j++) {
								TunnelEntity ce = new TunnelEntity();
								JSONObject detailsJSON = cards.getJSONObject(j);
								ce.PaymentChannelTunnelCode = detailsJSON
										.getString("PaymentChannelTunnelCode");
								ce.PaymentChannelAmountType = detailsJSON
										.getString("PaymentChannelAmountType");
								ce.PaymentChannelTreshold = detailsJSON
										.getString("PaymentChannelTreshold");
								ce.PaymentChannelTresholdType = detailsJSON
										.getString("PaymentChannelTresholdType");
								ce.PaymentChannelTunnelID = detailsJSON
										.getString("PaymentChannelTunnelID");
								c.PaymentChannelsTunnels.add(ce);
							}
						}

						// Container channels are child channels nested inside a parent. They carry
						// the same fields and the same four optional lists, but their own
						// ContainerPaymentChannels key is not read, so nesting goes only one level
						// deep.
						if (!k.isNull("ContainerPaymentChannels")) {
							JSONArray cards = k
									.getJSONArray("ContainerPaymentChannels");
							for (int j = 0; j < cards.length(); j++) {
								PaymentChannelService c1 = new PaymentChannelService();
								JSONObject detailsJSON = cards.getJSONObject(j);
								c1.PaymentChannelID = detailsJSON
										.getString("PaymentChannelID");
								c1.PaymentChannelConfigID = detailsJSON
										.getString("PaymentChannelConfigID");
								c1.ServicePaymentID = detailsJSON
										.getString("ServicePaymentID");
								c1.PaymentChannelName = detailsJSON
										.getString("PaymentChannelName");
								c1.PaymentChannelNameAR = detailsJSON
										.getString("PaymentChannelNameAR");
								c1.PaymentChannelLink = detailsJSON
										.getString("PaymentChannelLink");
								c1.PaymentChannelCode = detailsJSON
										.getString("PaymentChannelCode");
								c1.PaymentChannelCurrency = detailsJSON
										.getString("PaymentChannelCurrency");
								c1.PaymentChannelTwoCurrencyCode = detailsJSON
										.getString("PaymentChannelTwoCurrencyCode");
								c1.PaymentChannelThreeCurrencyCode = detailsJSON
										.getString("PaymentChannelThreeCurrencyCode");
								c1.PaymentChannelConversionRate = detailsJSON
										.getString("PaymentChannelConversionRate");
								c1.PaymentTypeID = detailsJSON
										.getString("PaymentTypeID");
								c1.PaymentType = detailsJSON
										.getString("PaymentType");
								c1.WalletBalance = detailsJSON
										.getString("WalletBalance");
								JSONObject ob = detailsJSON
										.getJSONObject("Images");
								c1.Image = ob.getString("ImageURL1");
								if (!detailsJSON
										.isNull("PaymentChannelsCommission")) {
									JSONArray cardinfo = detailsJSON
											.getJSONArray("PaymentChannelsCommission");
									for (int k1 = 0; k1 < cardinfo.length(); k1++) {
										CommissionEntity ce = new CommissionEntity();
										JSONObject js = cardinfo
												.getJSONObject(k1);
										ce.PaymentChannelCommission = js
												.getString("PaymentChannelCommission");
										ce.PaymentChannelCommissionType = js
												.getString("PaymentChannelCommissionType");
										ce.PaymentChannelTreshold = js
												.getString("PaymentChannelTreshold");
										ce.PaymentChannelTresholdType = js
												.getString("PaymentChannelTresholdType");
										c1.PaymentChannelsCommission.add(ce);
									}

								}
								if (!detailsJSON
										.isNull("PaymentChannelsVATCommission")) {
									JSONArray cardinfo = detailsJSON
											.getJSONArray("PaymentChannelsVATCommission");
									for (int k1 = 0; k1 < cardinfo.length(); k1++) {
										CommissionEntity ce = new CommissionEntity();
										JSONObject js = cardinfo
												.getJSONObject(k1);
										ce.PaymentChannelCommission = js
												.getString("PaymentChannelCommission");
										ce.PaymentChannelCommissionType = js
												.getString("PaymentChannelCommissionType");
										ce.PaymentChannelTreshold = js
												.getString("PaymentChannelTreshold");
										ce.PaymentChannelTresholdType = js
												.getString("PaymentChannelTresholdType");
										c1.VatCommission.add(ce);
									}

								}

								if (!detailsJSON
										.isNull("paymentChannelsCashBack")) {
									JSONArray cardinfo = detailsJSON
											.getJSONArray("paymentChannelsCashBack");
									for (int k1 = 0; k1 < cardinfo.length(); k1++) {
										CommissionEntity ce = new CommissionEntity();
										JSONObject js = cardinfo
												.getJSONObject(k1);
										ce.PaymentChannelCommission = js
												.getString("PaymentChannelCommission");
										ce.PaymentChannelCommissionType = js
												.getString("PaymentChannelCommissionType");
										ce.PaymentChannelTreshold = js
												.getString("PaymentChannelTreshold");
										ce.PaymentChannelTresholdType = js
												.getString("PaymentChannelTresholdType");
										ce.IncludeCommission = js
												.getString("IncludeCommission");
										ce.IncludeVAT = js
												.getString("IncludeVAT");
										c1.CashBack.add(ce);
									}

								}

								if (!detailsJSON.isNull("PaymentChannelTunnels")) {
									JSONArray cardinfo = detailsJSON
											.getJSONArray("PaymentChannelTunnels");
									for (int k1 = 0; k1 < cardinfo.length(); k1++) {
										TunnelEntity ce = new TunnelEntity();
										JSONObject js = cardinfo
												.getJSONObject(k1);
										ce.PaymentChannelTunnelCode = js
												.getString("PaymentChannelTunnelCode");
										ce.PaymentChannelAmountType = js
												.getString("PaymentChannelAmountType");
										ce.PaymentChannelTreshold = js
												.getString("PaymentChannelTreshold");
										ce.PaymentChannelTresholdType = js
												.getString("PaymentChannelTresholdType");
										ce.PaymentChannelTunnelID = js
												.getString("PaymentChannelTunnelID");

										c1.PaymentChannelsTunnels.add(ce);
									}

								}
								// Each child is attached to its parent, and the parent is added to
								// the voucher at 510 only after all its children are parsed.
								c.ContainerPaymentChannels.add(c1);
							}

						}
						tse.Voucher.PaymentChannel.add(c);
					}

					// BrandDetails is required. The order of this array becomes the order of grid
					// cells, since the adapter and click listener index branchDetailArray by grid
					// position.
					JSONArray bd = chk.getJSONArray("BrandDetails");
					if (gs.LOG)
						Log.i("data is", "" + bd);
					for (int i = 0; i < bd.length(); i++) {
						if (gs.LOG)
							Log.i("test", "test" + i);
						BranchDetails bd1;
						JSONObject jo = bd.getJSONObject(i);
						bd1 = new BranchDetails();
						bd1.Id = jo.getString("Id");
						bd1.Name = jo.getString("Name");
						bd1.Description = jo.getString("Description");
						bd1.LogoImageUrl = jo.getString("LogoImageUrl");
						bd1.LogoThumbnailImageUrl = jo
								.getString("LogoThumbnailImageUrl");
						bd1.BrandWebsiteUrl = jo.getString("BrandWebsiteUrl");
						bd1.SupportsVariableAmountDenominations = jo
								.getString("SupportsVariableAmountDenominations");
						bd1.VariableAmountDenominationMinimumValue = jo
								.getString("VariableAmountDenominationMinimumValue");
						bd1.VariableAmountDenominationMaximumValue = jo
								.getString("VariableAmountDenominationMaximumValue");
						bd1.AnyDiscountActive = jo.getString("AnyDiscountActive");
						bd1.PurchaseFee = jo.getString("PurchaseFee");
						// Products is required for every brand. Each entry keeps only DisplayName
						// and Value.
						JSONArray ja = jo.getJSONArray("Products");
						for (int j = 0; j < ja.length(); j++) {
							JSONObject js = ja.getJSONObject(j);
							Products ps = new Products();
							ps.displayName = js.getString("DisplayName");
							ps.value = js.getString("Value");
							bd1.productArray.add(ps);
						}
						tse.branchDetailArray.add(bd1);
					}

					if (gs.LOG)
						Log.i("VoucherDetail", "DONE");
					// Called only after every section has parsed without an exception, so the
					// adapter never sees a half-built list.
					setData();
				} else {
					ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable,
							context);
				}
			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,
						context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,
					context);
			if (gs.LOG)
				Log.i("ERROR", e.toString());
		}

	}

	/**
	 * Sets the title from the operator's translation data for the current language, then attaches
	 * the brand grid and its click handling.
	 */
	void setData() {
		title = (TextView) findViewById(R.id.title);
		title.setText(uc.getString(others.Translationssg,
				others.ServiceGroupName, lang));		
		 
		BranchDetailAdapter adapter = new BranchDetailAdapter(this);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	        @Override
	        public void onItemClick(AdapterView<?> parent, View v,
	                int position, long id)
	        { 
				Intent detailIntent = new Intent(GiftCardActivity.this, GiftCardDetail.class);
				// The grid position is used directly as the index into branchDetailArray, matching
				// the adapter's getCount and getView. Both the chosen brand and the whole tse are
				// passed as extras, so GiftCardDetail gets the payment channels and denominations
				// too.
				detailIntent.putExtra("brandDetail", tse.branchDetailArray.get(position));
				detailIntent.putExtra("tse", tse);
				GiftCardActivity.this.startActivity(detailIntent);
	        }
	    });
		  
		if (lang.equalsIgnoreCase("fr")) {
		} else if (lang.equalsIgnoreCase("ar")) {
		} else {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tells the SDK's app-events logger that the app is leaving the foreground whenever this
		// screen pauses.
		AppEventsLogger.deactivateApp(this);
	}

	/**
	 * Grid adapter backed by tse.branchDetailArray. getItem and getItemId both return the position
	 * itself rather than the brand object.
	 */
	class BranchDetailAdapter extends BaseAdapter {

		Context context;

		public BranchDetailAdapter(Context con) {
			this.context = con;
		}

		public int getCount() {
			return tse.branchDetailArray.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh cell on every call without reusing convertView. Picasso loads the
		 * thumbnail only when its URL is non-empty; otherwise the image view keeps whatever the
		 * gridcustom layout defines.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) GiftCardActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View grid = inflater.inflate(R.layout.gridcustom, null);
			ImageView img = (ImageView) grid.findViewById(R.id.gridImg);
			if(!tse.branchDetailArray.get(position).LogoThumbnailImageUrl.isEmpty()){
			Picasso.with(GiftCardActivity.this)
					.load(tse.branchDetailArray.get(position).LogoThumbnailImageUrl)
					.into(img);
			}
			TextView tv = (TextView) grid.findViewById(R.id.gridText);
			// The cell label is the brand's Name exactly as received, with no translation by lang.
			tv.setText(tse.branchDetailArray.get(position).Name);
			return grid;

		}
	}

}
