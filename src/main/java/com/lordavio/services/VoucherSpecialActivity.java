/*
 * Runs the purchase screen for one voucher service taken from the "OthersInfo" extra. GetService
 * fetches details, setServiceData parses them into tse, and setData selects the first denomination
 * and channel so getAmount fills the fee texts and the record s. Next checks inputs and login,
 * GetBalanceService has the server accept the account number, and setDataAfterValidation rebuilds
 * s, checks limits and requests a track ID via GetTrackIDService. The confirmation dialog's submit
 * calls Pay, which opens a wallet, login or payment screen with s. A login returning RESULT_OK for
 * request code 1 makes GetServiceForPaymentChannel refetch, and data() rebuilds only the channel
 * list.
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
import com.lordavio.utility.OthersVoucherDenominationAdapter;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoucherSpecialActivity extends Activity implements View.OnClickListener
{
	/**
	 * Always this activity; used as the Context for dialogs, intents, preferences and every uc
	 * helper call.
	 */
	Context context;
	UtilityClass uc;
	GlobalState gs;
	Dialog loadingDialog;
	String lang = "";
	String CountryCode = "";
	/**
	 * Service chosen on the previous screen. Its ServiceCode, companyID and ServiceCategoryID form
	 * the details request, and its ServiceGroupName and Translationssg give the title and service
	 * name. Most methods dereference it, so the extra must be present.
	 */
	TelecomOperatorEntity others;
	SecurePreferences securePreferences;
	int position = -1;

	DisplayImageOptions options;
	TextView title, mobileNumber,titlemobilenumber, conversion, commission;
	Button denominationselect, paymenttype;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Parsed service details. setServiceData creates it, data() replaces its channel list, and
	 * setData, getAmount, setDataAfterValidation, Pay and the dialogs read it. It is only usable
	 * after setServiceData succeeded.
	 */
	VoucherServiceDetailEntity tse;
	File cacheDir;
	/**
	 * Index into tse.Voucher.Denominations. It stays -1 until setData finds at least one
	 * denomination or the user picks one from the popup; Next refuses to continue while it is -1.
	 */
	int selectedDenomination = -1;
	/**
	 * Three-letter currency code of the selected channel. getAmount and setDataAfterValidation set
	 * it, and it is the currency suffix in the fee texts and the confirmation dialog.
	 */
	String pc;
	String com_2 = "";
	/**
	 * Payment record being built. getAmount and setDataAfterValidation each replace it with a new
	 * instance. Next reads its paymentamount, GetTrackIDService reads its totals and fees, and Pay
	 * hands it to the next screen.
	 */
	ServicePaymentEntity s;

	/**
	 * Builds the screen and starts the first details request. The click listeners are attached
	 * later in setData, so no click reaches onClick before a successful parse.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voucher_selected_activity);
		context = VoucherSpecialActivity.this;
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		lang = getResources().getConfiguration().locale.getLanguage();
		// Sets the default handler for uncaught exceptions on every thread, not only this screen.
		// MyExceptionHandler receives this activity and SplashActivity.class.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashActivity.class));
		// The cast needs the extra to be a TelecomOperatorEntity. The next dereference of
		// others.ServiceCode throws if the extra is absent.
		others = (TelecomOperatorEntity) getIntent().getSerializableExtra("OthersInfo");
		securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		// The stored two-letter country code goes into the details and balance requests and picks
		// the commission label for "NG".
		CountryCode = securePreferences.getString(Constant.CCountryTwoLetterCode);
		conversion = (TextView) findViewById(R.id.conversion);
		commission = (TextView) findViewById(R.id.commission);
		mobileNumber = (TextView) findViewById(R.id.mobilenumber);
		
		titlemobilenumber= (TextView) findViewById(R.id.titlemobilenumber);
		// The check is case-insensitive, so any casing of this one service code relabels the
		// number field as Account ID. The same test recurs in the confirmation dialog and in the
		// error text of GetBalanceService.
		if(others.ServiceCode.toLowerCase().equalsIgnoreCase("ugsmile-d")){
			titlemobilenumber.setText(getString(R.string.AccountID));
		}
		
		// Shows the loading drawable for an empty URI, clears the view before loading, caches to
		// disk, scales exactly, decodes as RGB_565 (two bytes per pixel) and fades images in over
		// 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.loading).resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
		// The disk cache has no size limit and sits in this app's own cache directory. File names
		// come from the hash code of the image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).discCache(new UnlimitedDiscCache(cacheDir)).discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
		// ImageLoader.getInstance returns one shared loader, so this init sets the configuration
		// for the whole app.
		imageLoader.init(config);
		// The logo URL is the global image path with the service's image name appended. The loader
		// must be initialised first, which the previous line does.
		initIcon(gs.ImgPath + others.Image);
		// The request runs off the UI thread; onPostExecute brings the response back to
		// setServiceData on the UI thread.
		new GetService().execute();
	}

	/**
	 * Goes back to MainActivity. CLEAR_TOP removes the activities above an existing MainActivity
	 * in the task, so this screen is closed instead of stacked.
	 */
	public void Home(View v)
	{
		Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(i);
	}

	/**
	 * Loads the service logo into the selectedLogo view. Every listener callback is empty, so a
	 * failed load just leaves the placeholder and nothing else waits on the result.
	 */
	void initIcon(String Img)
	{
		ImageView imagLogo = (ImageView) findViewById(R.id.selectedLogo);
		imageLoader.displayImage(Img, imagLogo, options, new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String s, View view)
			{
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason)
			{
			}

			@Override
			public void onLoadingComplete(String s, View view, final Bitmap bitmap)
			{
			}

			@Override
			public void onLoadingCancelled(String s, View view)
			{
			}
		});
	}

	/**
	 * Turns the details JSON into a new VoucherServiceDetailEntity and then shows it. Any missing
	 * required key throws a JSONException, which lands in the catch and shows the generic error.
	 * setData is then not reached, so the buttons get no listeners.
	 */
	void setServiceData(String response)
	{
		try
		{
			JSONObject jobj = new JSONObject(response);
			JSONObject Statusobj = jobj.getJSONObject("StatusInfo");

			// Only the status string "1" counts as success; any other value shows
			// SomeProblemOccured without touching the screen.
			if (Statusobj.getString("Status").equals("1"))
			{
				// tse is assigned before parsing, so after a failed parse it holds a partly filled
				// entity.
				tse = new VoucherServiceDetailEntity();

				// Validation Information
				if (!jobj.isNull("Validations"))
				{
					// isNull is true for a missing key and for JSON null, so without Validations
					// the list stays empty. CheckValidation later receives that list.
					JSONArray ValidationArray = jobj.getJSONArray("Validations");

					for (int i = 0; i < ValidationArray.length(); i++)
					{
						JSONObject job3 = ValidationArray.getJSONObject(i);

						ValidationType tempT = new ValidationType();

						tempT.min = String.valueOf(job3.getString("min"));
						tempT.max = job3.getString("max");
						tempT.currencycode = job3.getString("currencycode");
						tempT.isAvailable = job3.getString("isAvailable");
						tempT.validationType = job3.getString("validationType");
						tempT.configID = job3.getString("configID");
						tse.validation.add(tempT);
					}
				}

				// Service Info
				if (!jobj.isNull("ServiceInfo"))
				{
					// Service info records are kept for Pay, which uses uc.getServiceInfo to pick
					// the instruction text for the voucher's ServiceID and language.
					JSONArray SerivceInfoArray = jobj.getJSONArray("ServiceInfo");
					for (int a = 0; a < SerivceInfoArray.length(); a++)
					{
						JSONObject job = SerivceInfoArray.getJSONObject(a);
						ServiceInfoEntity tempSI = new ServiceInfoEntity();
						tempSI.ID = job.getString("ID");
						tempSI.InfoMessage = job.getString("InfoMessage");
						tempSI.InfoType = job.getString("InfoType");
						tempSI.ServiceId = job.getString("ServiceId");
						tempSI.Status = job.getString("Status");
						tse.ServiceInfo.add(tempSI);
					}
				}

				// Without OtherServiceDetails the service counts as disabled. The else branch
				// shows the ServiceDisable message and returns before setData, so the screen gets
				// no data.
				if (!jobj.isNull("OtherServiceDetails"))
				{
					JSONObject OtherServiceDetails = jobj.getJSONObject("OtherServiceDetails");
					tse.CompanyID = OtherServiceDetails.getString("CompanyID");
					tse.CompanyName = OtherServiceDetails.getString("CompanyName");
					tse.ComapnyNameAR = OtherServiceDetails.getString("ComapnyNameAR");

					// Unlike the optional blocks, ServiceOther is required here. getJSONObject
					// throws when it is missing, and that ends in the generic error.
					JSONObject ServiceOther = OtherServiceDetails.getJSONObject("ServiceOther");

					tse.Voucher.ServiceID = ServiceOther.getString("ServiceID");
					tse.Voucher.ServiceConfigID = ServiceOther.getString("ServiceConfigID");
					tse.Voucher.ServiceCode = ServiceOther.getString("ServiceCode");
					tse.Voucher.ServiceName = ServiceOther.getString("ServiceName");
					tse.Voucher.Translations = ServiceOther.getString("Translations");
					tse.Voucher.ServiceType = ServiceOther.getString("ServiceType");
					tse.Voucher.ServiceCurrencyID = ServiceOther.getString("ServiceCurrencyID");
					tse.Voucher.ServiceCurrency = ServiceOther.getString("ServiceCurrency");
					tse.Voucher.ServiceTwoCurrencyCode = ServiceOther.getString("ServiceTwoCurrencyCode");
					tse.Voucher.ServiceThreeCurrencyCode = ServiceOther.getString("ServiceThreeCurrencyCode");
					tse.Voucher.isEnabled = ServiceOther.getString("isEnabled");
					// The same key is read twice: once as raw text kept on the entity, and once
					// below as the array that builds the denomination list. getJSONArray makes the
					// array form required.
					tse.Voucher.voucherDenominationComments = ServiceOther.getString("voucherDenominationComments");

					JSONArray VoucherDenominationComments = ServiceOther.getJSONArray("voucherDenominationComments");
					Log.d("DenominationLog",""+VoucherDenominationComments);
					for (int a = 0; a < VoucherDenominationComments.length(); a++)
					{
						VoucherDenominationsService tempP = new VoucherDenominationsService();
						JSONObject job = VoucherDenominationComments.getJSONObject(a);
						tempP.VoucherDenominationID = job.getString("VoucherDenominationID");
						
						// Thousands separators are removed before parsing, e.g. "1,000" parses to
						// 1000.0, and FormatNumber then builds the stored text. Later code strips
						// commas again before every parse, so stored amounts may contain
						// separators.
						Double dd=Double.parseDouble(job.getString("VoucherDenominationAmount").replace(",",""));
						tempP.VoucherDenominationAmount =uc.FormatNumber(dd);
						tempP.VoucherCurrencyID = job.getString("VoucherCurrencyID");
						tempP.VoucherTwoCurrencyCode = job.getString("VoucherTwoCurrencyCode");
						tempP.VoucherThreeCurrencyCode = job.getString("VoucherThreeCurrencyCode");
						tempP.VoucherDenominationCommentID = job.getString("VoucherDenominationCommentID");
						tempP.VoucherComment = job.getString("VoucherComment");
						tempP.VoucherCode = job.getString("VoucherCode");

						// Each denomination may carry converted amounts in other currencies.
						// getAmount and setDataAfterValidation look up the one whose three-letter
						// code equals the channel currency.
						if (!job.isNull("VoucherDenominationConversions"))
						{
							JSONArray VoucherDenominationConversions = job.getJSONArray("VoucherDenominationConversions");

							for (int b = 0; b < VoucherDenominationConversions.length(); b++)
							{
								ConversionEntity tempC = new ConversionEntity();
								JSONObject job0 = VoucherDenominationConversions.getJSONObject(b);
								tempC.VoucherDenominationConversionID = job0.getString("VoucherDenominationConversionID");
								tempC.VoucherDenominationConvertedAmount = job0.getString("VoucherDenominationConvertedAmount");
								tempC.VoucherConvertedCurrencyID = job0.getString("VoucherConvertedCurrencyID");
								tempC.VoucherTwoConvertedCurrencyCode = job0.getString("VoucherTwoConvertedCurrencyCode");
								tempC.VoucherThreeConvertedCurrencyCode = job0.getString("VoucherThreeConvertedCurrencyCode");

								tempP.VoucherDenominationConversions.add(tempC);
							}
						}

						tse.Voucher.Denominations.add(tempP);
					}

					// Payment Channel

					JSONArray PaymentChannel = ServiceOther.getJSONArray("PaymentChannels");

					// PaymentChannels is required (getJSONArray throws without it). Each entry
					// becomes a top-level PaymentChannelService in list order, and setData's
					// default choice is taken from index 0.
					for (int a = 0; a < PaymentChannel.length(); a++)
					{
						PaymentChannelService tempP = new PaymentChannelService();
						JSONObject job = PaymentChannel.getJSONObject(a);
						tempP.PaymentChannelID = job.getString("PaymentChannelID");
						tempP.PaymentChannelConfigID = job.getString("PaymentChannelConfigID");
						tempP.ServicePaymentID = job.getString("ServicePaymentID");
						tempP.PaymentChannelName = job.getString("PaymentChannelName");
						tempP.PaymentChannelNameAR = job.getString("PaymentChannelNameAR");
						tempP.PaymentChannelLink = job.getString("PaymentChannelLink");
						tempP.PaymentChannelCode = job.getString("PaymentChannelCode");
						tempP.PaymentChannelCurrency = job.getString("PaymentChannelCurrency");
						tempP.PaymentChannelTwoCurrencyCode = job.getString("PaymentChannelTwoCurrencyCode");
						tempP.PaymentChannelThreeCurrencyCode = job.getString("PaymentChannelThreeCurrencyCode");
						tempP.PaymentChannelConversionRate = job.getString("PaymentChannelConversionRate");

						tempP.PaymentTypeID = job.getString("PaymentTypeID");
						tempP.PaymentType = job.getString("PaymentType");
						tempP.WalletBalance = job.getString("WalletBalance");
						// Images and its ImageURL1 are required for every channel; a missing one
						// aborts the whole parse.
						JSONObject Images = job.getJSONObject("Images");
						tempP.Image = Images.getString("ImageURL1");

						// Commission rows feed uc.getCommission. When the key is absent the list
						// stays empty, and the fee then depends on what uc returns for an empty
						// list.
						if (!job.isNull("PaymentChannelsCommission"))
						{
							JSONArray PaymentChannelsCommission = job.getJSONArray("PaymentChannelsCommission");
							for (int b = 0; b < PaymentChannelsCommission.length(); b++)
							{
								CommissionEntity tempC = new CommissionEntity();
								JSONObject job1 = PaymentChannelsCommission.getJSONObject(b);
								tempC.PaymentChannelCommission = job1.getString("PaymentChannelCommission");
								tempC.PaymentChannelCommissionType = job1.getString("PaymentChannelCommissionType");
								tempC.PaymentChannelTreshold = job1.getString("PaymentChannelTreshold");
								tempC.PaymentChannelTresholdType = job1.getString("PaymentChannelTresholdType");
								tempP.PaymentChannelsCommission.add(tempC);
							}
						}

						// VAT rows use the same fields as commission rows but go to VatCommission,
						// which uc.getVatCommission reads.
						if (!job.isNull("PaymentChannelsVATCommission"))
						{
							JSONArray PaymentChannelsCommission = job.getJSONArray("PaymentChannelsVATCommission");
							for (int b = 0; b < PaymentChannelsCommission.length(); b++)
							{
								CommissionEntity tempC = new CommissionEntity();
								JSONObject job1 = PaymentChannelsCommission.getJSONObject(b);
								tempC.PaymentChannelCommission = job1.getString("PaymentChannelCommission");
								tempC.PaymentChannelCommissionType = job1.getString("PaymentChannelCommissionType");
								tempC.PaymentChannelTreshold = job1.getString("PaymentChannelTreshold");
								tempC.PaymentChannelTresholdType = job1.getString("PaymentChannelTresholdType");
								tempP.VatCommission.add(tempC);
							}
						}
						// Cashback rows also carry IncludeCommission and IncludeVAT.
						// getCahBackCommission later receives the computed VAT and commission
						// along with these rows.
						if (!job.isNull("paymentChannelsCashBack"))
						{
							JSONArray CashBack = job.getJSONArray("paymentChannelsCashBack");
							for (int b = 0; b < CashBack.length(); b++)
							{
								JSONObject job2 = CashBack.getJSONObject(b);
								CommissionEntity tempC = new CommissionEntity();
								tempC.PaymentChannelCommission = job2.getString("PaymentChannelCommission");
								tempC.PaymentChannelCommissionType = job2.getString("PaymentChannelCommissionType");
								tempC.PaymentChannelTreshold = job2.getString("PaymentChannelTreshold");
								tempC.PaymentChannelTresholdType = job2.getString("PaymentChannelTresholdType");
								tempC.IncludeCommission = job2.getString("IncludeCommission");
								tempC.IncludeVAT = job2.getString("IncludeVAT");
								tempP.CashBack.add(tempC);
							}
						}
						// Tunnel rows are kept for uc.GetTunnel, which setDataAfterValidation
						// calls with the total payable amount.
						if (!job.isNull("PaymentChannelTunnels"))
						{
							JSONArray PaymentChannelTunnels = job.getJSONArray("PaymentChannelTunnels");
							for (int b = 0; b < PaymentChannelTunnels.length(); b++)
							{
								TunnelEntity tempT = new TunnelEntity();
								JSONObject job1 = PaymentChannelTunnels.getJSONObject(b);
								tempT.PaymentChannelTunnelCode = job1.getString("PaymentChannelTunnelCode");
								tempT.PaymentChannelAmountType = job1.getString("PaymentChannelAmountType");
								tempT.PaymentChannelTreshold = job1.getString("PaymentChannelTreshold");
								tempT.PaymentChannelTresholdType = job1.getString("PaymentChannelTresholdType");
								tempT.PaymentChannelTunnelID = job1.getString("PaymentChannelTunnelID");
								tempP.PaymentChannelsTunnels.add(tempT);
							}
						}
						// Sub-channels of a group are parsed with the same fields as a top-level
						// channel, but only one level deep: ContainerPaymentChannels inside a
						// child are not read.
						if (!job.isNull("ContainerPaymentChannels"))
						{
							JSONArray ContainerPaymentChannels = job.getJSONArray("ContainerPaymentChannels");

							for (int b = 0; b < ContainerPaymentChannels.length(); b++)
							{

								PaymentChannelService tempP0 = new PaymentChannelService();
								JSONObject job0 = ContainerPaymentChannels.getJSONObject(b);
								tempP0.PaymentChannelID = job0.getString("PaymentChannelID");
								tempP0.PaymentChannelConfigID = job0.getString("PaymentChannelConfigID");
								tempP0.ServicePaymentID = job0.getString("ServicePaymentID");
								tempP0.PaymentChannelName = job0.getString("PaymentChannelName");
								tempP0.PaymentChannelNameAR = job0.getString("PaymentChannelNameAR");
								tempP0.PaymentChannelLink = job0.getString("PaymentChannelLink");
								tempP0.PaymentChannelCode = job0.getString("PaymentChannelCode");
								tempP0.PaymentChannelCurrency = job0.getString("PaymentChannelCurrency");
								tempP0.PaymentChannelTwoCurrencyCode = job0.getString("PaymentChannelTwoCurrencyCode");
								tempP0.PaymentChannelThreeCurrencyCode = job0.getString("PaymentChannelThreeCurrencyCode");
								tempP0.PaymentChannelConversionRate = job0.getString("PaymentChannelConversionRate");
								tempP0.PaymentTypeID = job0.getString("PaymentTypeID");
								tempP0.PaymentType = job0.getString("PaymentType");
								tempP0.WalletBalance = job0.getString("WalletBalance");
								JSONObject Images0 = job0.getJSONObject("Images");
								tempP0.Image = Images0.getString("ImageURL1");

								if (!job0.isNull("PaymentChannelsCommission"))
								{
									JSONArray PaymentChannelsCommission = job0.getJSONArray("PaymentChannelsCommission");
									for (int c = 0; c < PaymentChannelsCommission.length(); c++)
									{
										CommissionEntity tempC0 = new CommissionEntity();
										JSONObject job1 = PaymentChannelsCommission.getJSONObject(c);
										tempC0.PaymentChannelCommission = job1.getString("PaymentChannelCommission");
										tempC0.PaymentChannelCommissionType = job1.getString("PaymentChannelCommissionType");
										tempC0.PaymentChannelTreshold = job1.getString("PaymentChannelTreshold");
										tempC0.PaymentChannelTresholdType = job1.getString("PaymentChannelTresholdType");
										tempP0.PaymentChannelsCommission.add(tempC0);
									}
								}
								if (!job0.isNull("PaymentChannelsVATCommission"))
								{
									JSONArray PaymentChannelsCommission = job0.getJSONArray("PaymentChannelsVATCommission");
									for (int c = 0; c < PaymentChannelsCommission.length(); c++)
									{
										CommissionEntity tempC0 = new CommissionEntity();
										JSONObject job1 = PaymentChannelsCommission.getJSONObject(c);
										tempC0.PaymentChannelCommission = job1.getString("PaymentChannelCommission");
										tempC0.PaymentChannelCommissionType = job1.getString("PaymentChannelCommissionType");
										tempC0.PaymentChannelTreshold = job1.getString("PaymentChannelTreshold");
										tempC0.PaymentChannelTresholdType = job1.getString("PaymentChannelTresholdType");
										tempP0.VatCommission.add(tempC0);
									}
								}
								if (!job0.isNull("paymentChannelsCashBack"))
								{
									JSONArray CashBack = job0.getJSONArray("paymentChannelsCashBack");
									for (int c = 0; c < CashBack.length(); c++)
									{
										CommissionEntity tempC0 = new CommissionEntity();
										JSONObject job2 = CashBack.getJSONObject(c);
										tempC0.PaymentChannelCommission = job2.getString("PaymentChannelCommission");
										tempC0.PaymentChannelCommissionType = job2.getString("PaymentChannelCommissionType");
										tempC0.PaymentChannelTreshold = job2.getString("PaymentChannelTreshold");
										tempC0.PaymentChannelTresholdType = job2.getString("PaymentChannelTresholdType");
										tempC0.IncludeCommission = job2.getString("IncludeCommission");
										tempC0.IncludeVAT = job2.getString("IncludeVAT");
										tempP0.CashBack.add(tempC0);
									}
								}

								if (!job0.isNull("PaymentChannelTunnels"))
								{
									JSONArray PaymentChannelTunnels = job0.getJSONArray("PaymentChannelTunnels");
									for (int c = 0; c < PaymentChannelTunnels.length(); c++)
									{
										TunnelEntity tempT0 = new TunnelEntity();
										JSONObject job1 = PaymentChannelTunnels.getJSONObject(c);
										tempT0.PaymentChannelTunnelCode = job1.getString("PaymentChannelTunnelCode");
										tempT0.PaymentChannelAmountType = job1.getString("PaymentChannelAmountType");
										tempT0.PaymentChannelTreshold = job1.getString("PaymentChannelTreshold");
										tempT0.PaymentChannelTresholdType = job1.getString("PaymentChannelTresholdType");
										tempT0.PaymentChannelTunnelID = job1.getString("PaymentChannelTunnelID");
										tempP0.PaymentChannelsTunnels.add(tempT0);

									}
								}

								// Children stay attached to their group. setData and the payment
								// type dialog treat a group that has children as a container whose
								// children are what the user selects.
								tempP.ContainerPaymentChannels.add(tempP0);
							}

						}

						tse.Voucher.PaymentChannel.add(tempP);
					}

					// Lables

					if (!ServiceOther.isNull("AllLabels"))
					{
						// PIN and serial labels are looked up in the Translations text for the
						// current language. Without AllLabels the app's own pinR and serialR
						// strings are used.
						JSONObject AllLabels = ServiceOther.getJSONObject("AllLabels");
						String PinLabel = AllLabels.getString("PinLabel");
						String SerailLabel = AllLabels.getString("SerailLabel");
						String Translations = AllLabels.getString("Translations");
						tse.PIN = uc.getString(Translations, PinLabel, lang);
						tse.SERIAL = uc.getString(Translations, SerailLabel, lang);

					}
					else
					{
						tse.PIN = getResources().getString(R.string.pinR);
						tse.SERIAL = getResources().getString(R.string.serialR);
					}
				}
				else
				{
					ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
					return;
				}
				if (gs.LOG)
					Log.i("VoucherDetail", "DONE");

				// setData selects defaults and computes amounts; setPayentChannels then fills the
				// Balance texts, which only the payment type dialog reads, so they are ready
				// before that dialog can open.
				setData();
				setPayentChannels();
			}
			else
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			if (gs.LOG)
				Log.i("ERROR", e.toString());
		}
	}

	/**
	 * Fills the screen from tse and selects defaults. It also registers the click listeners, so it
	 * must run only after a successful parse.
	 */
	void setData()
	{
		title = (TextView) findViewById(R.id.title);
		// This title text is reused as the service name passed to the confirmation dialog after
		// the track ID arrives.
		title.setText(uc.getString(others.Translationssg, others.ServiceGroupName, lang));
		// Only when the language is "ar" are the conversion and commission texts right-aligned;
		// every other language keeps the gravity from the layout.
		if (!lang.equalsIgnoreCase("fr"))
		{
			if (lang.equalsIgnoreCase("ar"))
			{
				conversion.setGravity(Gravity.RIGHT);
				commission.setGravity(Gravity.RIGHT);
			}
		}
		LinearLayout next = (LinearLayout) findViewById(R.id.Next);
		next.setOnClickListener(this);
		denominationselect = (Button) findViewById(R.id.denominationselect);
		denominationselect.setOnClickListener(this);

		// With an empty list, selectedDenomination stays -1 and the denomination button keeps its
		// layout text.
		if (tse.Voucher.Denominations.size() > 0)
		{
			selectedDenomination = 0;
			// Button text is "<amount> <currency> (<comment>)". The popup click handler uses the
			// same format, and so does s.param2.
			denominationselect.setText(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount+ " "+ tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode+ " ("+ tse.Voucher.Denominations.get(selectedDenomination).VoucherComment + ")");
			// At this point no default channel has been set yet; getAmount runs again after the
			// channel block below, and that run gives the shown figures.
			getAmount();
		}
		paymenttype = (Button) findViewById(R.id.paymenttype);
		paymenttype.setOnClickListener(this);

		// The default channel is the first child of the first channel if it has children,
		// otherwise the first channel itself. For example, with [A{A1,A2}, B] the default is A1.
		if (tse.Voucher.PaymentChannel.size() >0) {
			if (tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.size() > 0) {
				tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0);
				paymenttype.setText(tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0).PaymentChannelName);
			} else {
				tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(0);
				paymenttype.setText(tse.Voucher.PaymentChannel.get(0).PaymentChannelName);
			}
			getAmount();
		}
	}

	/**
	 * Handles Next, the denomination button and the payment type button. All three listeners are
	 * set in setData, so tse is filled whenever this runs.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.Next:
			// These values mean getAmount found no usable amount. In getAmount's other-currency
			// branch, a denomination without a conversion into the channel currency leaves "",
			// because parsing "" throws before the value is replaced.
			if (s.paymentamount.equalsIgnoreCase("-1") || s.paymentamount.equalsIgnoreCase("-1.0") || s.paymentamount == "")
			{
				ShowErrorDialog.ShowErrorDialog("The Selected Denomination is unavailable", context);
				return;
			}
			// Only emptiness is checked here; whether the number is valid for the service is
			// decided by the server in GetBalanceService.
			String Mobilenumber=mobileNumber.getText().toString();
			if(Mobilenumber.length() <=0){
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
				return;
			}
			if (selectedDenomination == -1)
			{
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
				return;
			}
			if (paymenttype.getText().toString().length() <= 0)
			{
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
				return;
			}
			
			// The server check starts only when Active is "true". Otherwise, with Activation "1"
			// the user is asked to register again; without it the login screen opens for request
			// code 1 and asks to return here.
			if(!securePreferences.getString(Constant.Active).equalsIgnoreCase("true")){
				if(securePreferences.getString(Constant.Activation).equals("1")){
					previousUserNotifyDialog();
			 }else{
			  Intent i = new Intent(context, LoginActivity.class);
				i.putExtra("ActivityResult", true);
				i.putExtra("ReturnBackOnSamePage", true);
				startActivityForResult(i,1);
			 }
			}else{
				// The current field text and the voucher's service code are captured now; a status
				// "1" reply leads to setDataAfterValidation.
				new GetBalanceService(Mobilenumber,tse.Voucher.ServiceCode).execute();
			}
			
			break;
		case R.id.denominationselect:
			// The adapter gets the same list as tse.Voucher.Denominations, so a clicked position
			// is directly the denomination index.
			OthersVoucherDenominationAdapter adapter = new OthersVoucherDenominationAdapter(context, R.layout.denomination_tab, tse.Voucher.Denominations);
			final Dialog popup = new Dialog(context, R.style.CustomDialog);
			// requestFeature must run before the dialog has content, which is why it comes before
			// setContentView below.
			popup.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.country_list_popup1, null, false);
			TextView title = (TextView) layout.findViewById(R.id.title);
			title.setText(getResources().getString(R.string.selectDenomination));

			ListView lv = (ListView) layout.findViewById(R.id.listView);
			lv.setAdapter(adapter);
			lv.requestFocus();
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
				{
					 // arg2 is the clicked list position. The popup closes, and getAmount then
					 // recomputes the figures for the new index with the current channel.
					 selectedDenomination=arg2;
					denominationselect.setText(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount+ " "+ tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode+ " ("+ tse.Voucher.Denominations.get(selectedDenomination).VoucherComment + ")");
							  popup.cancel();
							  getAmount();
				}
			});

			Button cancel = (Button) layout.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					popup.cancel();
				}
			});

			popup.setContentView(layout);
			popup.show();
			break;

		case R.id.paymenttype:
			
			final Dialog popup1 = new Dialog(context, R.style.CustomDialog);
			// As with the denomination popup, the no-title feature is requested before content is
			// set.
			popup1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			// The adapter gets the top-level channel list. The handlers below treat group
			// positions as indices into it and child positions as indices into that group's
			// ContainerPaymentChannels.
			ContainerPaymentChannelAdapter v1adapter = new ContainerPaymentChannelAdapter(VoucherSpecialActivity.this, tse.Voucher.PaymentChannel);
			LayoutInflater inflater1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout1 = inflater1.inflate(R.layout.payment_expandable_list, null, false);
			ExpandableListView listView = (ExpandableListView) layout1.findViewById(R.id.expandableListView);
			listView.setAdapter(v1adapter);
			TextView title1 = (TextView) layout1.findViewById(R.id.title);
			title1.setText(getResources().getString(R.string.selectPaymentChannel));
			// A group with no children has nothing to click inside it, so expanding such a group
			// is what selects it.
			listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
				@Override
				public void onGroupExpand(int groupPosition) {

					// Groups with sub-channels only expand; a choice is made from their children
					if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.size() <= 0) {
						// "-W" channels need an active login. Without one, the login screen opens
						// with request code 1. The group and child handlers compare Balance with
						// the addAccount text, so the toast appears for a channel labelled with it.
						if(tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") && !securePreferences.getString(Constant.Active).equalsIgnoreCase("true")){
							Intent i=new Intent(context, LoginActivity.class);
							i.putExtra("ActivityResult", true);
							startActivityForResult(i, 1);
						} else if(tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") && tse.Voucher.PaymentChannel.get(groupPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))){
							Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
						}else{
							tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition);
							paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
							getAmount();
						}
						// The popup closes only inside this branch, so expanding a group that has
						// children leaves it open for a child to be picked.
						popup1.cancel();
					}
				}
			});
			// A child goes through the same login and addAccount checks as a childless group, plus
			// a WalletBalance test. The popup closes in every case, and returning false reports
			// the click as not consumed.
			listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					if(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") && !securePreferences.getString(Constant.Active).equalsIgnoreCase("true")){
						Intent i=new Intent(context, LoginActivity.class);
						i.putExtra("ActivityResult", true);
						startActivityForResult(i, 1);
					}
					else if(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") && tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))){
						Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
					}
					else if(!uc.nullCheck(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).WalletBalance))
					{
						// This toast comes up when uc.nullCheck rejects the child's WalletBalance;
						// the selection then stays as it was.
						Toast.makeText(context, getResources().getString(R.string.noAccount), Toast.LENGTH_LONG).show();
					}
					else
					{
						tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition);
						paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
						getAmount();
					}
					popup1.cancel();
					return false;
				}
			});

			Button cancel1 = (Button) layout1.findViewById(R.id.cancel);
			cancel1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					popup1.cancel();
				}
			});

			popup1.setContentView(layout1);
			popup1.show();
			break;
		}
	}
	
	/**
	 * Offers the login screen again. Yes opens LoginActivity for request code 1 with the same
	 * extras as the Next path, so onActivityResult refreshes the channels afterwards; Cancel only
	 * closes the dialog.
	 */
	void previousUserNotifyDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();	
		alertDialog.setTitle(getResources().getString(R.string.Login));
		alertDialog.setMessage(getResources().getString(R.string.registerAgain));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Intent i = new Intent(context, LoginActivity.class);
				i.putExtra("ActivityResult", true);
				i.putExtra("ReturnBackOnSamePage", true);
				startActivityForResult(i,1);
				
			} });
	
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			} });
		alertDialog.show();
	}

	/**
	 * Recomputes the payable amount for the selected denomination and channel, writes the
	 * conversion and fee texts, and stores the total in a new s. Errors are only printed, so s can
	 * keep a partial value, such as "" when no conversion exists.
	 */
	private void getAmount()
	{
		// Both texts are cleared first so stale figures do not remain when a later step throws.
		conversion.setText("");
		commission.setText("");
		s = new ServicePaymentEntity();
		try
		{
			pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
			// When denomination and channel share a currency (compared case-insensitively), the
			// base amount is the denomination itself, unless a conversion into that same currency
			// exists.
			if (tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode.equalsIgnoreCase(pc))
			{
				s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount;
				
				double price1=Double.parseDouble(s.paymentamount.replace(",", ""));
				// The loop does not stop at a match, so with several conversions in the channel
				// currency the last one wins.
				for (int a = 0; a < tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size(); a++)
				{
					if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(a).VoucherThreeConvertedCurrencyCode.equals(pc))
					{
						s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(a).VoucherDenominationConvertedAmount;
					}
				}
				
				double price2=Double.parseDouble(s.paymentamount.replace(",", ""));
				// The conversion line appears only if the amount changed. For example, a 10 USD
				// denomination with a USD conversion of 10.5 shows the formatted "10 USD = 10.5
				// USD". With no such conversion both prices are 10 and the text stays empty.
				if (price2 != price1)
				{
					price1=Double.parseDouble(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount.replace(",", ""));
					s.paymentamount =uc.FormatNumber(price2);
					conversion.setText(uc.FormatNumber(price1) + " " + tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode + " = " + s.paymentamount + " " + pc);
				}
			}
			else
			{
				
				// In a different currency the amount must come from a conversion. Starting from ""
				// means that with no match, the parse of "" below throws and s.paymentamount stays
				// "", which Next rejects.
				s.paymentamount  ="";
				for (int a = 0; a < tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size(); a++)
				{
					if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(a).VoucherThreeConvertedCurrencyCode.equals(pc))
					{
						s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(a).VoucherDenominationConvertedAmount;
					}
				}
				double price1=Double.parseDouble(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount.replace(",", ""));
				double price2=Double.parseDouble(s.paymentamount.replace(",", ""));
				s.paymentamount=uc.FormatNumber(price2);
	  	   	  // Unlike the same-currency line, this one adds the denomination comment. For
	  	   	  // example, 10 USD (Basic) with an EUR channel and an EUR conversion of 9.2 gives the
	  	   	  // formatted "10 USD (Basic) = 9.2 EUR".
	  	   	  conversion.setText(uc.FormatNumber(price1)+" "+tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode+" ("+ tse.Voucher.Denominations.get(selectedDenomination).VoucherComment + ") = "+s.paymentamount+" "+pc);
			
			}
			double vat=0;
			double commissiont=0;
			double cashBacktext=0;
			
			// VAT and commission are worked out on the base amount, and a negative or zero result
			// counts as 0.
			vat = uc.getVatCommission(tse.Voucher.selectedPaymentChannel,s.paymentamount);
			if(vat<=0)
				vat=0;
			
			commissiont = uc.getCommission(tse.Voucher.selectedPaymentChannel,s.paymentamount);
			if(commissiont<=0)
				commissiont=0;
			
			// Cashback is computed last because it takes the VAT and commission already found as
			// inputs.
			cashBacktext = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel,s.paymentamount,vat,commissiont);
			if(cashBacktext<=0)
				cashBacktext=0;
			
			double amount=Double.parseDouble(s.paymentamount.replace(",", ""));
			// The total adds VAT and commission but not cashback, which is only shown. For
			// example, a base of 100 with commission 2, VAT 0.5 and cashback 1 gives a total of
			// 102.5, and cashback 1 is listed on its own line.
			s.paymentamount = uc.FormatNumber(amount+vat+commissiont);
			
			// The first line of the breakdown picks a formula by which fees are positive. Its VAT
			// and commission are printed as raw doubles, e.g. 2.0, while the itemised lines below
			// go through FormatNumber. The bare "amount = total" form happens only when cashback
			// alone is positive.
			if(vat>0 || commissiont>0 || cashBacktext>0){
			 String com="";
			  if(vat>0 && commissiont>0)
			   com+=uc.FormatNumber(amount)+" + "+commissiont+" + "+vat+" = "+s.paymentamount+" "+pc+"\n";
			  else if(commissiont>0){
				   com+=uc.FormatNumber(amount)+" + "+commissiont+" = "+s.paymentamount+" "+pc+"\n";
			    }else if(vat>0){
				  com+=uc.FormatNumber(amount)+" + "+vat+" = "+s.paymentamount+" "+pc+"\n";
			  }else
				  com+=uc.FormatNumber(amount)+" = "+s.paymentamount+" "+pc+"\n";

			  if(commissiont>0){
			   // The country code NG uses its own commission label resource; every other country
			   // uses the general one.
			   if(CountryCode.equalsIgnoreCase("NG"))
				  com+=getResources().getString(R.string.commissionNG)+" = "+uc.FormatNumber(commissiont)+" "+pc+"\n";
			   else
				  com+=getResources().getString(R.string.commission)+" = "+uc.FormatNumber(commissiont)+" "+pc+"\n";
			  }
			  if(vat>0)
			   com+=getResources().getString(R.string.vat)+" = "+uc.FormatNumber(vat)+" "+pc+"\n";
			  if(cashBacktext>0)
				   com+=getResources().getString(R.string.cashback)+" = "+uc.FormatNumber(cashBacktext)+" "+pc;
			 
			 commission.setText(com);
			}
		
				
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs after the server accepted the account number. It rebuilds s with the same fee
	 * arithmetic as getAmount, fills every field the payment screens need, copies the identifiers
	 * into a TrackIDEntity, runs the local limit checks and, if they pass, requests a track ID.
	 */
	void setDataAfterValidation(){
		s = new ServicePaymentEntity();
		pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
		// The service amount is the denomination in its own currency, formatted, and is what
		// CheckValidation receives as the service amount.
		s.serviceamount= uc.FormatNumber(Double.parseDouble(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount.replace(",", "")));
		
		
		// Here the currency codes are compared case-sensitively; the branch logic otherwise
		// matches getAmount.
		if (tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode.equals(pc))
		{
			s.paymentamount  = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount;
			for (int a = 0; a < tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size(); a++)
			{
				if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(a).VoucherThreeConvertedCurrencyCode.equals(pc))
				{
					s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(a).VoucherDenominationConvertedAmount;
				}
			}

		}
		else
		{
			// "-1" stays when no conversion matches the channel currency. With no fees, the
			// String.valueOf below turns it into "-1.0", one of the values the Next handler
			// rejects.
			s.paymentamount = "-1";
			for (int a = 0; a < tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size(); a++)
			{
				if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(a).VoucherThreeConvertedCurrencyCode.equals(pc))
				{
					s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(a).VoucherDenominationConvertedAmount;
				}
			}
		}
		
		double vat=0;
		double commissiont=0;
		double cashBacktext=0;
		
	
	    vat = uc.getVatCommission(tse.Voucher.selectedPaymentChannel,s.paymentamount);
		if(vat<=0)
			vat=0;
			
		commissiont = uc.getCommission(tse.Voucher.selectedPaymentChannel,s.paymentamount);
		if(commissiont<=0)
			commissiont=0;
		
		cashBacktext = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel,s.paymentamount,vat,commissiont);
		if(cashBacktext<=0)
			cashBacktext=0;
		
		double amount=Double.parseDouble(s.paymentamount.replace(",", ""));
		// The total is stored as plain double text, not FormatNumber output. For example, 100 + 2
		// + 0.5 becomes "102.5"; later parses strip commas either way.
		s.paymentamount = String.valueOf(amount+vat+commissiont);
		
		if(vat>0 || commissiont>0 || cashBacktext>0){
		 String com="";
		  if(vat>0 && commissiont>0)
		   com+=uc.FormatNumber(amount)+" + "+commissiont+" + "+vat+" = "+s.paymentamount+" "+pc+"\n";
		  else if(commissiont>0){
			   com+=uc.FormatNumber(amount)+" + "+commissiont+" = "+s.paymentamount+" "+pc+"\n";
		   }else if(vat>0){
			  com+=uc.FormatNumber(amount)+" + "+vat+" = "+s.paymentamount+" "+pc+"\n";
		  }else
			  com+=uc.FormatNumber(amount)+" = "+s.paymentamount+" "+pc+"\n";
		  if(commissiont>0){
		   if(CountryCode.equalsIgnoreCase("NG"))
			  com+=getResources().getString(R.string.commissionNG)+" = "+uc.FormatNumber(commissiont)+" "+pc+"\n";
		   else
			  com+=getResources().getString(R.string.commission)+" = "+uc.FormatNumber(commissiont)+" "+pc+"\n";
		  }
		  if(vat>0)
		   com+=getResources().getString(R.string.vat)+" = "+uc.FormatNumber(vat)+" "+pc+"\n";
		  if(cashBacktext>0)
			   com+=getResources().getString(R.string.cashback)+" = "+uc.FormatNumber(cashBacktext)+" "+pc;
		 commission.setText(com);
		}
		
		// Stores the entered number under the country code followed by "VMN", e.g. "NGVMN" for NG.
		securePreferences.put(CountryCode+"VMN",mobileNumber.getText().toString());
		
		if (gs.LOG)
		Log.i("VOUCHERAMOUNT", s.paymentamount);
		if (gs.LOG)
		Log.i("PaymentChannelCode", tse.Voucher.selectedPaymentChannel.PaymentChannelCode);
		
		s.MobileNumber = mobileNumber.getText().toString();
		s.serviceType = "VoucherSpl";
		s.ServiceGroupType=others.ServiceGroupType;
		s.PIN = tse.PIN;
		s.SERIAL = tse.SERIAL;
		s.ServiceCode = tse.Voucher.ServiceCode;
		
		
		// param1 carries the denomination's comment ID, and param2 the same "<amount> <currency>
		// (<comment>)" text as the button.
		if (tse.Voucher.Denominations.size() > 0)
		{
			s.param1 = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationCommentID;
			s.param2 = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount + " "+ tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode+ " ("+ tse.Voucher.Denominations.get(selectedDenomination).VoucherComment + ")";
			s.VoucherComment= tse.Voucher.Denominations.get(selectedDenomination).VoucherComment;
		}
		s.paymentchannel = tse.Voucher.selectedPaymentChannel.PaymentChannelCode;
		s.PaymentType = tse.Voucher.selectedPaymentChannel.PaymentType;
		s.paymentcurrencycode = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
		s.servicecurrencyCode = tse.Voucher.ServiceThreeCurrencyCode;
		s.URL = tse.Voucher.selectedPaymentChannel.PaymentChannelLink;
		s.country = securePreferences.getString(Constant.CCountryTwoLetterCode);
		
							
		// The tunnel is chosen by the total payable amount including fees, not by the base amount.
		double pamount = Double.parseDouble(s.paymentamount.replace(",", ""));
		s.tunnel = uc.GetTunnel(tse.Voucher.selectedPaymentChannel.PaymentChannelsTunnels,pamount);
		
		s.serviceconfigID =tse.Voucher.ServiceConfigID;
		
		s.servicepaymentid=tse.Voucher.selectedPaymentChannel.ServicePaymentID;
		s.paymentconfigid=tse.Voucher.selectedPaymentChannel.PaymentChannelConfigID;
		s.countryid=securePreferences.getString(Constant.CCountryID);
		
		// infotext gets the selected denomination's VoucherCode.
		if (selectedDenomination != -1)
			s.infotext = tse.Voucher.Denominations.get(selectedDenomination).VoucherCode;

		// These formatted fee texts go to the confirmation dialog, which leaves out any line whose
		// text is exactly "0".
		s.VAT=uc.FormatNumber(vat);
		s.CB=uc.FormatNumber(cashBacktext);
		s.Commission=uc.FormatNumber(commissiont);
		s.paymentChannelName=tse.Voucher.selectedPaymentChannel.PaymentChannelName;
		s.WalletBalance=tse.Voucher.selectedPaymentChannel.WalletBalance;
		
		// The track ID request carries a copy of the payment identifiers plus the device UUID and
		// user ID from the stored preferences. serviceName holds the service code, and Amount
		// holds the service amount.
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
		
		// The limits come from the Validations array of the details response. Both amounts are
		// parsed with commas removed.
		ValidityCheck vc = uc.CheckValidation(context,tse.validation, Double.parseDouble(s.serviceamount.replace(",", "")), Double.parseDouble(s.paymentamount.replace(",", "")),s.countryid,s.servicepaymentid,
 			   s.paymentconfigid,s.serviceconfigID,s.servicecurrencyCode,s.paymentcurrencycode);

 		// A failed limit check shows its message and stops here, so no track ID is requested.
 		if (!vc.Status) {
 			uc.ShowErrorDialog(vc.Msg, context);
 			return;
 		}
 		
		  // A successful reply opens the confirmation dialog, whose submit button calls Pay.
		  new GetTrackIDService(temp).execute();	
	}

	/**
	 * Shows the payment summary with the track ID as reference. Both language branches build the
	 * same sequence of lines: service, reference, number or account ID, payment type, service
	 * amount, optional fees and total. The total parameter is not used in the text.
	 */
	private void confirmationDialogue1(final String refNo, String phoneNumber, String servicename, final String paymentType, String totalAmount, String fee, String total, String serviceAmount, String vat,String cashBack)
	{
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.summerydialogue1);
		// ColorDrawable(0) is fully transparent, so only the layout's own background shows around
		// the content.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setGravity(Gravity.CENTER);
		String msg="";
		
		if(lang.toLowerCase().equals("ar"))
		{
			
			 msg = uc.GetString(R.string.sservice, context) + ": " + servicename + "\n";
			 msg += uc.GetString(R.string.srefNo, context) + ": " + refNo + "\n";
			if(others.ServiceCode.toLowerCase().equalsIgnoreCase("ugsmile-d")){
				msg += uc.GetString(R.string.AccountID, context) + ": " + phoneNumber + "\n";
			}else {
				msg += uc.GetString(R.string.smob, context) + ": " + phoneNumber + "\n";
			}
			 
			 msg += uc.GetString(R.string.spayment_type, context) + ": " + paymentType + "\n";
			 
			
			 
				// The service amount line is added only when denominations exist, and it shows the
				// selected denomination's comment in parentheses.
				if (tse.Voucher.Denominations.size() > 0)
		 		 msg +=uc.GetString(R.string.ServiceAmount,context) + ": " + serviceAmount +"  ("+ tse.Voucher.Denominations.get(selectedDenomination).VoucherComment+")\n";
		
				
			// Each fee line is skipped when its text is exactly "0", so any other formatting of
			// zero would still be shown.
			if (!fee.equalsIgnoreCase("0"))
			{
				if(CountryCode.equalsIgnoreCase("NG"))
			      msg += getResources().getString(R.string.commissionNG)+": " + fee + " " + pc + "\n";
				else
				  msg += getResources().getString(R.string.commission)+": " + fee + " " + pc + "\n";
			}

			if (!vat.equalsIgnoreCase("0"))
			{
				msg +=getResources().getString(R.string.vat)+ ": " + vat + " " + pc + "\n";
			}
			if (!cashBack.equalsIgnoreCase("0"))
			{
				msg +=getResources().getString(R.string.cashback)+ ": " + cashBack + " " + pc + "\n";
			}
		
			msg +=uc.GetString(R.string.stot, context) + ": " + totalAmount + "\n";
	
		}else{
			
			
			
			 msg = uc.GetString(R.string.sservice, context) + ": " + servicename + "\n";
			 msg += uc.GetString(R.string.srefNo, context) + ": " + refNo + "\n";
			if(others.ServiceCode.toLowerCase().equalsIgnoreCase("ugsmile-d")){
				msg += uc.GetString(R.string.AccountID, context) + ": " + phoneNumber + "\n";
			}else {
				msg += uc.GetString(R.string.smob, context) + ": " + phoneNumber + "\n";
			}
			 
			 msg += uc.GetString(R.string.spayment_type, context) + ": " + paymentType + "\n";
			 
				if (tse.Voucher.Denominations.size() > 0)
		 		 msg +=uc.GetString(R.string.ServiceAmount,context) + ": " + serviceAmount +"  ("+ tse.Voucher.Denominations.get(selectedDenomination).VoucherComment+")\n";
			
			if (!fee.equalsIgnoreCase("0"))
			{
				if(CountryCode.equalsIgnoreCase("NG"))
			      msg += getResources().getString(R.string.commissionNG)+": " + fee + " " + pc + "\n";
				else
				  msg += getResources().getString(R.string.commission)+": " + fee + " " + pc + "\n";
			}

			if (!vat.equalsIgnoreCase("0"))
			{
				msg += getResources().getString(R.string.vat)+": " + vat + " " + pc + "\n";
			}
			if (!cashBack.equalsIgnoreCase("0"))
			{
				msg +=getResources().getString(R.string.cashback)+ ": " + cashBack + " " + pc + "\n";
			}
		
			msg +=uc.GetString(R.string.stot, context) + ": " + totalAmount + "\n";
			 
		}
		

		TextView tv = (TextView) dialog.findViewById(R.id.text);
		tv.setText(msg);

		Button s_cancel = (Button) dialog.findViewById(R.id.scancel);
		s_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
			}
		});

		Button s_submit = (Button) dialog.findViewById(R.id.sSubmit);
		s_submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Pay runs before the dialog closes and takes the track ID as reference; the
				// cancel button closes without paying, and that track ID is not used again.
				Pay(refNo);
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Every login started here uses request code 1: from Next, from the re-register dialog, from
	 * the channel list and from Pay. A RESULT_OK from any of them refetches the details so the
	 * channel list reflects the new login.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==1 && resultCode==RESULT_OK){
			new GetServiceForPaymentChannel().execute();
		}
	}
	
	/**
	 * Refetches the same details as GetService after a login, but sends the reply to data(), which
	 * replaces only the channel list and balances.
	 */
	public class GetServiceForPaymentChannel extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPreExecute()
		{
			loadingDialog = uc.showDialog(context);
		}

		protected String doInBackground(String... urls)
		{
			// The body is single-quoted JSON-like text built by concatenation. companyID, the user
			// ID and categoryID are inserted without quotes, so they must be numeric text for the
			// body to parse.
			String SR = "{'countryCode':'" + CountryCode + "','companyID':" + others.companyID + ",'UserIdentifier': " + securePreferences.getString(Constant.UserID) + ",'categoryID': " + others.ServiceCategoryID + ",'ServiceCode':'" + others.ServiceCode + "'}";
			return uc.getServicesOM("Getservicedetails1", SR, context);
		}

		@Override
		protected void onPostExecute(String response)
		{
			if (gs.LOG)
				Log.i("RESPONSESSSSS", response);
			uc.hideDialog(loadingDialog);

			// uc.getServicesOM replies with "OK" then ":::" then the payload. split(":::")[1]
			// takes only the text up to a second ":::", so the payload must not contain that
			// sequence.
			if (response.startsWith("OK"))
			{
				String Msg = response.split(":::")[1];
				data(Msg);
			}
			else
			{
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}
	
	
	/**
	 * Requests a track ID for the prepared payment. On success it opens the confirmation dialog;
	 * on a refusal it shows the server message, translated for Arabic and French.
	 */
	public class GetTrackIDService extends AsyncTask<String, Integer, String>
	{
		TrackIDEntity temp;
		public GetTrackIDService(TrackIDEntity temp){
			this.temp=temp;
		}

		@Override
		protected void onPreExecute()
		{
			loadingDialog = uc.showDialog(context);
		}

		protected String doInBackground(String... urls)
		{
			// Each value goes through quoteValue so that quotes or backslashes, e.g. in the
			// entered number, cannot end a single-quoted field early. AccountInfo and msisdn both
			// carry the entered number.
			String SR = "{'PaymentChannelCode':'" + quoteValue(temp.PaymentChannelCode) + "','ServiceCode':'" + quoteValue(temp.ServiceCode) + "','AccountInfo':'" + quoteValue(temp.mobilenumber) + "','Amount':'" + quoteValue(temp.Amount) + "','msisdn':'" + quoteValue(temp.mobilenumber) + "','serviceName':'" + quoteValue(temp.serviceName) + "','countryCode':'" + quoteValue(temp.countryCode) + "','serviceamount':'" + quoteValue(temp.serviceamount) + "','servicecurrencyCode':'" + quoteValue(temp.servicecurrencyCode) + "','paymentamount':'" + quoteValue(temp.paymentamount) + "','paymentcurrencycode':'" + quoteValue(temp.paymentcurrencycode) + "','serviceconfigID':'" + quoteValue(temp.serviceconfigID) + "','servicepaymentid':'" + quoteValue(temp.servicepaymentid) + "','paymentconfigid':'" + quoteValue(temp.paymentconfigid) + "','countryid':'" + quoteValue(temp.countryid) + "','customerid':'" + quoteValue(temp.customerid) + "','deviceudidid':'" + quoteValue(temp.deviceudidid) + "','paymenttype':'" + quoteValue(temp.paymenttype) + "'}";
			return uc.getServicesOM("gettrackidv2", SR, context);
		}

		@Override
		protected void onPostExecute(String response)
		{
			if (gs.LOG)
				Log.i("RESPONSESSSSS", response);
			uc.hideDialog(loadingDialog);

			// Here any reply not starting with "ERROR" is parsed. A reply without the ":::" part
			// makes the split index fail, which the catch turns into the generic error.
			if (!response.startsWith("ERROR"))
			{
				try
				{
					String Msg = response.split(":::")[1];
					JSONObject jj = new JSONObject(Msg);

					JSONObject infoo = jj.getJSONObject("statusInfo");
					String status = infoo.getString("Status");
					// Status "0" means refusal; any other status is treated as success and must
					// come with a Trackid.
					if (!status.equals("0"))
					{
						String trackid = jj.getString("Trackid");
						String mobilenumber = temp.mobilenumber;
						String paymentType = paymenttype.getText().toString();
						// temp.paymentamount was copied from s.paymentamount, so this and
						// totalAmount carry the same total; this one is passed as the unused total
						// parameter, and totalAmount with pc is the one shown.
						String paymentAmount = uc.FormatNumber((Double.parseDouble(temp.paymentamount.replace(",", "")))) + " " + temp.paymentcurrencycode;
						String serviceAmount = uc.FormatNumber((Double.parseDouble(temp.serviceamount.replace(",", "")))) + " " + temp.servicecurrencyCode;
						String totalAmount = uc.FormatNumber(Double.parseDouble(s.paymentamount.replace(",", "")));
						confirmationDialogue1(trackid, mobilenumber, title.getText().toString(), paymentType, totalAmount + " " + pc, s.Commission, paymentAmount, serviceAmount, s.VAT,s.CB);
					}
					else
					{
						String status1 = infoo.getString("StatusDescription");
						// A description starting with "UNKNOWN ERROR" is replaced by the generic
						// message.
						if (status1.startsWith("UNKNOWN ERROR"))
						{
							ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
							return;
						}
						JSONArray TransArray = infoo.getJSONArray("Translations");
						JSONObject Infos = infoo.getJSONObject("Infos");
						// The message is the description plus Info1. For "ar" or "fr" the whole
						// combined text is translated with TranslateText and Info1 is appended
						// again, e.g. "Limit exceeded 50" is translated and then " 50" added.
						String msg = status1 + " " + Infos.getString("Info1");
						if (lang.toLowerCase().equals("ar"))
						{
							msg = uc.TranslateText(TransArray, "Ar", msg) + " " + Infos.getString("Info1");
						}
						else if (lang.toLowerCase().equals("fr"))
						{
							msg = uc.TranslateText(TransArray, "Fr", msg) + " " + Infos.getString("Info1");
						}

						uc.ShowErrorDialog(msg, context);
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				}

			}
			else
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}
	}
	
	
	
	/**
	 * First details request, started from onCreate; a reply starting with "OK" goes to
	 * setServiceData, and anything else shows the generic error.
	 */
	public class GetService extends AsyncTask<String, Integer, String>
	{
		@Override
		protected void onPreExecute()
		{
			loadingDialog = uc.showDialog(context);
		}

		protected String doInBackground(String... urls)
		{
			// Same body as the refetch after login: country, company, user ID, category and
			// service code, with the three IDs unquoted.
			String SR = "{'countryCode':'" + CountryCode + "','companyID':" + others.companyID + ",'UserIdentifier': " + securePreferences.getString(Constant.UserID) + ",'categoryID': " + others.ServiceCategoryID + ",'ServiceCode':'" + others.ServiceCode + "'}";
			return uc.getServicesOM("Getservicedetails1", SR, context);
		}

		@Override
		protected void onPostExecute(String response)
		{
			if (gs.LOG)
				Log.i("RESPONSESSSSS", response);
			uc.hideDialog(loadingDialog);

			if (response.startsWith("OK"))
			{
				String Msg = response.split(":::")[1];
				setServiceData(Msg);
			}
			else
			{
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}
	
	/**
	 * Sets the Balance text of each top-level channel for the payment type dialog; sub-channels
	 * are not touched. A code equal to the stored wallet code gets "balance currency", e.g. "120
	 * USD". Other "-W" codes get the addAccount text when logged in, or the notLogged text
	 * otherwise, and all remaining channels get "".
	 */
	void setPayentChannels()
	  {
		  try{
			// All four values are read once, before the loop, so every channel is compared against
			// the same login state.
			String walletCode=securePreferences.getString(Constant.WCODE);
			String walletBalance=securePreferences.getString(Constant.WBALANCE);
			String walletCurrency=securePreferences.getString(Constant.WCURRENCY);
			String active=securePreferences.getString(Constant.Active);
			 for (int a = 0; a < tse.Voucher.PaymentChannel.size(); a++)
			 {
				PaymentChannelService temp=tse.Voucher.PaymentChannel.get(a);
				 
				if(temp.PaymentChannelCode.equals(walletCode))
				  tse.Voucher.PaymentChannel.get(a).Balance=walletBalance+" "+walletCurrency;
				else if(temp.PaymentChannelCode.endsWith("-W") && active.equalsIgnoreCase("true"))
				  tse.Voucher.PaymentChannel.get(a).Balance=context.getResources().getString(R.string.addAccount);
				else if(temp.PaymentChannelCode.endsWith("-W"))
				  tse.Voucher.PaymentChannel.get(a).Balance=context.getResources().getString(R.string.notLogged);
				else
				  tse.Voucher.PaymentChannel.get(a).Balance="";

			 }
		  }catch (Exception e)
			{
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
	  }
	
	
	/**
	 * Asks the server whether the entered number is acceptable for the service, and continues to
	 * setDataAfterValidation only when it is.
	 */
	public class GetBalanceService extends AsyncTask<String, Integer, String>
	{
		/**
		 * This String holds the number captured when Next was pressed and hides the activity's
		 * TextView field of the same name inside this class.
		 */
		String mobileNumber;
		String ServiceCode;
		public GetBalanceService(String mobileNumber,String ServiceCode){
			this.mobileNumber=mobileNumber;
			this.ServiceCode=ServiceCode;
		}

		@Override
		protected void onPreExecute()
		{
			loadingDialog = uc.showDialog(context);
		}

		protected String doInBackground(String... urls)
		{
			// All three values go through quoteValue before being put between the single quotes.
			String SR = "{'msisdn':'" + quoteValue(mobileNumber) + "','servicename':'" + quoteValue(ServiceCode) + "','countrycode':'" + quoteValue(CountryCode) + "'}";
			return uc.getServicesOM("ServiceType", SR, context);
		}

		@Override
		protected void onPostExecute(String response)
		{
			if (gs.LOG)
				Log.i("RESPONSESSSSS", response);
			uc.hideDialog(loadingDialog);
			// Only an "OK" reply is acted on; any other reply just closes the loading dialog and
			// shows nothing.
			if (response.startsWith("OK"))
			{
				try
				{
					String Msg = response.split(":::")[1];
					JSONObject jobj = new JSONObject(Msg);
					String status=jobj.getString("status");

					// Status "1" means the number was accepted; any other value shows the
					// invalid-number message.
					if (status.equals("1"))
					{
					  setDataAfterValidation();
					}else{
						if(others.ServiceCode.toLowerCase().equalsIgnoreCase("ugsmile-d")){
							// For the account-ID service, every occurrence of the mobile number
							// label inside the error text is replaced by the Account ID label.
							String newMsg=getString(R.string.ERRNotValidMobileNumber).replace(getString(R.string.mobilenumber), getString(R.string.AccountID));
							uc.ShowErrorDialog(newMsg, context);
						}else {
							uc.ShowErrorDialog(R.string.ERRNotValidMobileNumber, context);
						}
					}
				}
				catch(Exception e){
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
					
				}
				
				
			}
			
		}
	}
	
	private static String quoteValue(String value)
	{
		String str = String.valueOf(value);
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			switch (c)
			{
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Completes s with the track ID, the instruction text and the service names, then opens the
	 * next screen. The wallet payment type goes to fingerprint or password entry, or to login when
	 * not active; every other type goes to PaymentActivity. s travels as the
	 * "ServicePaymentDetails" extra, so ServicePaymentEntity must be Serializable for putExtra to
	 * accept it.
	 */
	private void Pay(String trackid)
	{
		s.TrackID = trackid;
		// The instruction comes from the ServiceInfo records for the voucher's ServiceID in the
		// current language.
		s.instruction = uc.getServiceInfo(tse.ServiceInfo, tse.Voucher.ServiceID, lang);
		s.serviceName = uc.getString(others.Translationssg, others.ServiceGroupName, lang);
		s.serviceNameEng = others.ServiceGroupName;
	
		try{
			// The payment type is compared case-insensitively against this one wallet type name.
			if(tse.Voucher.selectedPaymentChannel.PaymentType.equalsIgnoreCase("ONEGLOBALWALLET")){
				 if(securePreferences.getString(Constant.Active).equalsIgnoreCase("true")){
				      // Only the exact text "true" (in any case) selects the fingerprint screen;
				      // every other stored value leads to the password screen.
				      if(securePreferences.getString(Constant.FingureprintAuthentication).equalsIgnoreCase("true")){
						  Intent intent=new Intent(context,FingerPrintActivity.class);
						  intent.putExtra("ServicePaymentDetails",s);
						  startActivity(intent);
					  }
					  else{
						 Intent intent=new Intent(context,WalletPasswordActivity.class);
						 intent.putExtra("ServicePaymentDetails",s);
						 startActivity(intent);
					  }
				}
				else{
					  // An inactive wallet user is sent to login with request code 1, so a
					  // successful login refreshes the channels and the user confirms again.
					  Intent i=new Intent(context, LoginActivity.class);
					  i.putExtra("ActivityResult", true);
					  i.putExtra("ReturnBackOnSamePage", true);
					  startActivityForResult(i, 1);
				} 
			}else{
		      Intent i = new Intent(context, PaymentActivity.class);
		      i.putExtra("ServicePaymentDetails", s);
		      startActivity(i);
		    }
		  }catch(Exception e){
			e.printStackTrace();
			uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
		  }
		
	}

	
	
	/**
	 * Reparses the details after a login and refreshes only what depends on the login: service
	 * info, channels and labels. Denominations, validations, the selected channel and the shown
	 * amounts stay from the first parse, and setData is not called again.
	 */
	void data(String response)
	{
		try
		{
			JSONObject jobj = new JSONObject(response);
			JSONObject Statusobj = jobj.getJSONObject("StatusInfo");

			if (Statusobj.getString("Status").equals("1"))
			{
				// Service Info
				if (!jobj.isNull("ServiceInfo"))
				{
					// These records are added to the list already in tse, after the entries from
					// the first parse.
					JSONArray SerivceInfoArray = jobj.getJSONArray("ServiceInfo");
					for (int a = 0; a < SerivceInfoArray.length(); a++)
					{
						JSONObject job = SerivceInfoArray.getJSONObject(a);
						ServiceInfoEntity tempSI = new ServiceInfoEntity();
						tempSI.ID = job.getString("ID");
						tempSI.InfoMessage = job.getString("InfoMessage");
						tempSI.InfoType = job.getString("InfoType");
						tempSI.ServiceId = job.getString("ServiceId");
						tempSI.Status = job.getString("Status");
						tse.ServiceInfo.add(tempSI);
					}
				}

				if (!jobj.isNull("OtherServiceDetails"))
				{
					JSONObject OtherServiceDetails = jobj.getJSONObject("OtherServiceDetails");
					tse.CompanyID = OtherServiceDetails.getString("CompanyID");
					tse.CompanyName = OtherServiceDetails.getString("CompanyName");
					tse.ComapnyNameAR = OtherServiceDetails.getString("ComapnyNameAR");
					JSONObject ServiceOther = OtherServiceDetails.getJSONObject("ServiceOther");

					// Payment Channel

					JSONArray PaymentChannel = ServiceOther.getJSONArray("PaymentChannels");
					// Only the channel list is emptied before being refilled;
					// tse.Voucher.selectedPaymentChannel keeps pointing at the object from the
					// earlier list.
					tse.Voucher.PaymentChannel.clear();

					for (int a = 0; a < PaymentChannel.length(); a++)
					{
						PaymentChannelService tempP = new PaymentChannelService();
						JSONObject job = PaymentChannel.getJSONObject(a);
						tempP.PaymentChannelID = job.getString("PaymentChannelID");
						tempP.PaymentChannelConfigID = job.getString("PaymentChannelConfigID");
						tempP.ServicePaymentID = job.getString("ServicePaymentID");
						tempP.PaymentChannelName = job.getString("PaymentChannelName");
						tempP.PaymentChannelNameAR = job.getString("PaymentChannelNameAR");
						tempP.PaymentChannelLink = job.getString("PaymentChannelLink");
						tempP.PaymentChannelCode = job.getString("PaymentChannelCode");
						tempP.PaymentChannelCurrency = job.getString("PaymentChannelCurrency");
						tempP.PaymentChannelTwoCurrencyCode = job.getString("PaymentChannelTwoCurrencyCode");
						tempP.PaymentChannelThreeCurrencyCode = job.getString("PaymentChannelThreeCurrencyCode");
						tempP.PaymentChannelConversionRate = job.getString("PaymentChannelConversionRate");
						tempP.PaymentTypeID = job.getString("PaymentTypeID");
						tempP.PaymentType = job.getString("PaymentType");
						tempP.WalletBalance = job.getString("WalletBalance");
						JSONObject Images = job.getJSONObject("Images");
						tempP.Image = Images.getString("ImageURL1");

						if (!job.isNull("PaymentChannelsCommission"))
						{
							JSONArray PaymentChannelsCommission = job.getJSONArray("PaymentChannelsCommission");
							for (int b = 0; b < PaymentChannelsCommission.length(); b++)
							{
								CommissionEntity tempC = new CommissionEntity();
								JSONObject job1 = PaymentChannelsCommission.getJSONObject(b);
								tempC.PaymentChannelCommission = job1.getString("PaymentChannelCommission");
								tempC.PaymentChannelCommissionType = job1.getString("PaymentChannelCommissionType");
								tempC.PaymentChannelTreshold = job1.getString("PaymentChannelTreshold");
								tempC.PaymentChannelTresholdType = job1.getString("PaymentChannelTresholdType");
								tempP.PaymentChannelsCommission.add(tempC);
							}
						}

						if (!job.isNull("PaymentChannelsVATCommission"))
						{
							JSONArray PaymentChannelsCommission = job.getJSONArray("PaymentChannelsVATCommission");
							for (int b = 0; b < PaymentChannelsCommission.length(); b++)
							{
								CommissionEntity tempC = new CommissionEntity();
								JSONObject job1 = PaymentChannelsCommission.getJSONObject(b);
								tempC.PaymentChannelCommission = job1.getString("PaymentChannelCommission");
								tempC.PaymentChannelCommissionType = job1.getString("PaymentChannelCommissionType");
								tempC.PaymentChannelTreshold = job1.getString("PaymentChannelTreshold");
								tempC.PaymentChannelTresholdType = job1.getString("PaymentChannelTresholdType");
								tempP.VatCommission.add(tempC);
							}
						}
						if (!job.isNull("paymentChannelsCashBack"))
						{
							JSONArray CashBack = job.getJSONArray("paymentChannelsCashBack");
							for (int b = 0; b < CashBack.length(); b++)
							{
								JSONObject job2 = CashBack.getJSONObject(b);
								CommissionEntity tempC = new CommissionEntity();
								tempC.PaymentChannelCommission = job2.getString("PaymentChannelCommission");
								tempC.PaymentChannelCommissionType = job2.getString("PaymentChannelCommissionType");
								tempC.PaymentChannelTreshold = job2.getString("PaymentChannelTreshold");
								tempC.PaymentChannelTresholdType = job2.getString("PaymentChannelTresholdType");
								tempC.IncludeCommission = job2.getString("IncludeCommission");
								tempC.IncludeVAT = job2.getString("IncludeVAT");
								tempP.CashBack.add(tempC);
							}
						}
						if (!job.isNull("PaymentChannelTunnels"))
						{
							JSONArray PaymentChannelTunnels = job.getJSONArray("PaymentChannelTunnels");
							for (int b = 0; b < PaymentChannelTunnels.length(); b++)
							{
								TunnelEntity tempT = new TunnelEntity();
								JSONObject job1 = PaymentChannelTunnels.getJSONObject(b);
								tempT.PaymentChannelTunnelCode = job1.getString("PaymentChannelTunnelCode");
								tempT.PaymentChannelAmountType = job1.getString("PaymentChannelAmountType");
								tempT.PaymentChannelTreshold = job1.getString("PaymentChannelTreshold");
								tempT.PaymentChannelTresholdType = job1.getString("PaymentChannelTresholdType");
								tempT.PaymentChannelTunnelID = job1.getString("PaymentChannelTunnelID");
								tempP.PaymentChannelsTunnels.add(tempT);
							}
						}
						if (!job.isNull("ContainerPaymentChannels"))
						{
							JSONArray ContainerPaymentChannels = job.getJSONArray("ContainerPaymentChannels");

							for (int b = 0; b < ContainerPaymentChannels.length(); b++)
							{

								PaymentChannelService tempP0 = new PaymentChannelService();
								JSONObject job0 = ContainerPaymentChannels.getJSONObject(b);
								tempP0.PaymentChannelID = job0.getString("PaymentChannelID");
								tempP0.PaymentChannelConfigID = job0.getString("PaymentChannelConfigID");
								tempP0.ServicePaymentID = job0.getString("ServicePaymentID");
								tempP0.PaymentChannelName = job0.getString("PaymentChannelName");
								tempP0.PaymentChannelNameAR = job0.getString("PaymentChannelNameAR");
								tempP0.PaymentChannelLink = job0.getString("PaymentChannelLink");
								tempP0.PaymentChannelCode = job0.getString("PaymentChannelCode");
								tempP0.PaymentChannelCurrency = job0.getString("PaymentChannelCurrency");
								tempP0.PaymentChannelTwoCurrencyCode = job0.getString("PaymentChannelTwoCurrencyCode");
								tempP0.PaymentChannelThreeCurrencyCode = job0.getString("PaymentChannelThreeCurrencyCode");
								tempP0.PaymentChannelConversionRate = job0.getString("PaymentChannelConversionRate");
								tempP0.PaymentTypeID = job0.getString("PaymentTypeID");
								tempP0.PaymentType = job0.getString("PaymentType");
								tempP0.WalletBalance = job0.getString("WalletBalance");
								JSONObject Images0 = job0.getJSONObject("Images");
								tempP0.Image = Images0.getString("ImageURL1");

								if (!job0.isNull("PaymentChannelsCommission"))
								{
									JSONArray PaymentChannelsCommission = job0.getJSONArray("PaymentChannelsCommission");
									for (int c = 0; c < PaymentChannelsCommission.length(); c++)
									{
										CommissionEntity tempC0 = new CommissionEntity();
										JSONObject job1 = PaymentChannelsCommission.getJSONObject(c);
										tempC0.PaymentChannelCommission = job1.getString("PaymentChannelCommission");
										tempC0.PaymentChannelCommissionType = job1.getString("PaymentChannelCommissionType");
										tempC0.PaymentChannelTreshold = job1.getString("PaymentChannelTreshold");
										tempC0.PaymentChannelTresholdType = job1.getString("PaymentChannelTresholdType");
										tempP0.PaymentChannelsCommission.add(tempC0);
									}
								}
								if (!job0.isNull("PaymentChannelsVATCommission"))
								{
									JSONArray PaymentChannelsCommission = job0.getJSONArray("PaymentChannelsVATCommission");
									for (int c = 0; c < PaymentChannelsCommission.length(); c++)
									{
										CommissionEntity tempC0 = new CommissionEntity();
										JSONObject job1 = PaymentChannelsCommission.getJSONObject(c);
										tempC0.PaymentChannelCommission = job1.getString("PaymentChannelCommission");
										tempC0.PaymentChannelCommissionType = job1.getString("PaymentChannelCommissionType");
										tempC0.PaymentChannelTreshold = job1.getString("PaymentChannelTreshold");
										tempC0.PaymentChannelTresholdType = job1.getString("PaymentChannelTresholdType");
										tempP0.VatCommission.add(tempC0);
									}
								}
								if (!job0.isNull("paymentChannelsCashBack"))
								{
									JSONArray CashBack = job0.getJSONArray("paymentChannelsCashBack");
									for (int c = 0; c < CashBack.length(); c++)
									{
										CommissionEntity tempC0 = new CommissionEntity();
										JSONObject job2 = CashBack.getJSONObject(c);
										tempC0.PaymentChannelCommission = job2.getString("PaymentChannelCommission");
										tempC0.PaymentChannelCommissionType = job2.getString("PaymentChannelCommissionType");
										tempC0.PaymentChannelTreshold = job2.getString("PaymentChannelTreshold");
										tempC0.PaymentChannelTresholdType = job2.getString("PaymentChannelTresholdType");
										tempC0.IncludeCommission = job2.getString("IncludeCommission");
										tempC0.IncludeVAT = job2.getString("IncludeVAT");
										tempP0.CashBack.add(tempC0);
									}
								}

								if (!job0.isNull("PaymentChannelTunnels"))
								{
									JSONArray PaymentChannelTunnels = job0.getJSONArray("PaymentChannelTunnels");
									for (int c = 0; c < PaymentChannelTunnels.length(); c++)
									{
										TunnelEntity tempT0 = new TunnelEntity();
										JSONObject job1 = PaymentChannelTunnels.getJSONObject(c);
										tempT0.PaymentChannelTunnelCode = job1.getString("PaymentChannelTunnelCode");
										tempT0.PaymentChannelAmountType = job1.getString("PaymentChannelAmountType");
										tempT0.PaymentChannelTreshold = job1.getString("PaymentChannelTreshold");
										tempT0.PaymentChannelTresholdType = job1.getString("PaymentChannelTresholdType");
										tempT0.PaymentChannelTunnelID = job1.getString("PaymentChannelTunnelID");
										tempP0.PaymentChannelsTunnels.add(tempT0);

									}
								}

								// As in setServiceData, children are read one level deep and
								// attached to their group.
								tempP.ContainerPaymentChannels.add(tempP0);
							}

						}

						tse.Voucher.PaymentChannel.add(tempP);
					}

					// Lables

					if (!ServiceOther.isNull("AllLabels"))
					{
						// The labels are recomputed the same way as in the first parse, with the
						// same resource fallback.
						JSONObject AllLabels = ServiceOther.getJSONObject("AllLabels");
						String PinLabel = AllLabels.getString("PinLabel");
						String SerailLabel = AllLabels.getString("SerailLabel");
						String Translations = AllLabels.getString("Translations");
						tse.PIN = uc.getString(Translations, PinLabel, lang);
						tse.SERIAL = uc.getString(Translations, SerailLabel, lang);

					}
					else
					{
						tse.PIN = getResources().getString(R.string.pinR);
						tse.SERIAL = getResources().getString(R.string.serialR);
					}
				}
				else
				{
					// As in the first parse, a missing OtherServiceDetails is treated as a
					// disabled service.
					ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
					return;
				}
				if (gs.LOG)
					Log.i("VoucherDetail", "DONE");
				// Only the balances are rebuilt here; the button texts and the fee breakdown keep
				// the values they had before the login.
				setPayentChannels();
			}
			else
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);

		}
		catch (Exception e)
		{
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			if (gs.LOG)
				Log.i("ERROR", e.toString());
		}
	}
}
