/*
 * Drives a bill-payment screen for one service chosen earlier, where the service category passed
 * in the intent decides the reference label and the checks applied. GetService fetches the service
 * details and setServiceData parses them into tse, then setData and setPayentChannels fill the
 * form with a default payment channel. When the reference field loses focus, GetBalanceService
 * looks the reference up, stores the reply in waterbalance and sets valid. Amount edits and
 * channel changes call getAmount to preview conversion, commission, VAT and cashback, and the Next
 * button runs a fixed order of checks before setDataAfterValidation builds the
 * ServicePaymentEntity. GetTrackIDService then obtains a track id, confirmationDialogue1 shows the
 * summary and Pay opens the screen that completes the payment. Every login detour uses request
 * code 1, and onActivityResult answers a successful one by refetching the details through
 * GetServiceForPaymentChannel and data, which keep the earlier selections.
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
import android.view.View.OnFocusChangeListener;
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
import com.lordavio.model.AreaEntity;
import com.lordavio.model.CommissionEntity;
import com.lordavio.model.PackageEntity;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.ServiceInfoEntity;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.model.TrackIDEntity;
import com.lordavio.model.TunnelEntity;
import com.lordavio.model.UmemeReferences;
import com.lordavio.model.ValidationType;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so the Next row and the area, package, payment-type and
 * reference-type buttons all route through the single onClick switch on view id.
 */
public class UgandaServicesActivity extends Activity implements OnClickListener {

	/**
	 * Process-wide loader instance; onCreate must call init on it with the disc-cache
	 * configuration before initIcon asks it to display the logo.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	LinearLayout  linearService;
	/**
	 * conversion shows the currency conversion line and commission the fee breakdown, and
	 * getAmount clears both at its start; mobilenumber and its label appear only when the balance
	 * lookup says a mobile number is required.
	 */
	TextView title, amountText, amount, commission, conversion, mobilenumber, mobilenumbertext;
	/**
	 * Pickers shown as buttons: paymenttype opens the channel list, umemeservicetype the
	 * reference-type list and packages the package list from the balance lookup; paymenttype's
	 * text is checked by Next and reused as the channel name in the summary.
	 */
	Button paymenttype, umemeservicetype, packages;
	/**
	 * studentno holds the reference the user types, whatever the category; details shows the
	 * customer name and due amount returned by the lookup.
	 */
	TextView details, ref_title, studentno, area, areatext;
	File cacheDir;
	Context context;
	UtilityClass uc;
	DisplayImageOptions options;
	/**
	 * Payment being prepared. getAmount and setDataAfterValidation each replace it with a new
	 * instance, and the one left by setDataAfterValidation is what GetTrackIDService's result
	 * handler and Pay read and pass on.
	 */
	ServicePaymentEntity servicePayment;
	SecurePreferences securePreferences;
	/**
	 * Parsed service details: payment channels, areas, reference types, info texts, and the
	 * selected channel and reference type. It is null until the first parse that passes the status
	 * check, and setServiceData and data replace it wholesale.
	 */
	VoucherServiceDetailEntity tse;
	/**
	 * Reply of the last successful balance lookup. It stays null until GetBalanceService sees
	 * status "1", and Next reads it only after the valid check, which is set true only after this
	 * field is filled.
	 */
	WaterBalanceEntity waterbalance;
	/**
	 * Service entity from the intent extra "UniversityInfo"; its ServiceCategoryCode selects
	 * labels and checks, and its ids and code form the service-details request body.
	 */
	TelecomOperatorEntity university;
	/**
	 * Two-letter country code from secure preferences; compared case-insensitively with "eg" and
	 * "ng" to pick labels and commission wording.
	 */
	String countryCode;

	/**
	 * Indices into tse.Voucher.areas, waterbalance.Packages and tse.umemeReferences respectively;
	 * -1 means nothing is picked, which Next and the focus listener treat as missing input.
	 */
	int selectedarea = -1, selectedpackage = -1, selectedservice = -1;
	/**
	 * Single progress dialog shared by all four background tasks: each onPreExecute overwrites it
	 * and the matching onPostExecute hides whatever it currently holds.
	 */
	Dialog loadingDialog;
	GlobalState gs;

	/**
	 * lang is the device locale's language code, fixed at onCreate and used for every translation
	 * and alignment choice; type is read from the "Type" extra.
	 */
	String lang, commissionText = "", type;
	/**
	 * paymentCurrencyCode is copied from the selected channel each time amounts are computed and
	 * labels the totals; StatusDescriptionamount holds a leading space plus Info1 from a refused
	 * track-id request.
	 */
	String paymentCurrencyCode, StatusDescriptionamount;
	String RefTitle = "";// label of the reference field
	/**
	 * True only between a successful balance lookup and the next reset, which happens when a new
	 * lookup starts or a different reference type is picked; Next refuses to continue while it is
	 * false.
	 */
	boolean valid = false;

	/**
	 * Reads intent extras and preferences, picks the reference label from the category, configures
	 * image loading and starts the service-details fetch; setData finishes the form later, once
	 * the fetch returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.university_selected_activity);
		context = this;
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		lang = getResources().getConfiguration().locale.getLanguage();

		// Replaces the default uncaught-exception handler for every thread in the process, handing
		// crashes to MyExceptionHandler with SplashActivity as its target class.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this,
				SplashActivity.class));
		// Preferences are opened with the name and keys held in GlobalState; login state, wallet
		// code, user id and country are all read back through this instance later.
		securePreferences = new SecurePreferences(context, gs.PREF_NAME,
				gs.SHAREDKEY, gs.KEYSEC);
		countryCode = securePreferences.getString(Constant.CCountryTwoLetterCode);
		// university is dereferenced right away below, so the caller must always put a
		// TelecomOperatorEntity under "UniversityInfo".
		type = getIntent().getStringExtra("Type");
		university = (TelecomOperatorEntity) getIntent().getSerializableExtra(
				"UniversityInfo");
		// area and areatext must be bound here, before the fetch returns, because setServiceData
		// shows them when areas exist.
		conversion = (TextView) findViewById(R.id.conversion);
		commission = (TextView) findViewById(R.id.commission);
		linearService = (LinearLayout) findViewById(R.id.linearService);
		amountText = (TextView) findViewById(R.id.amountText);
		area = (TextView) findViewById(R.id.area);
		areatext = (TextView) findViewById(R.id.areatext);
		details = (TextView) findViewById(R.id.details);
		mobilenumber= (TextView) findViewById(R.id.mobilenumber);
		mobilenumbertext=(TextView) findViewById(R.id.mobilenumbertext);
		// packages gets its listener here, but GetBalanceService first hides it and shows it again
		// only when a lookup returns packages.
		packages=(Button) findViewById(R.id.packages);
		packages.setOnClickListener(this);
		ref_title = (TextView) findViewById(R.id.ref_title);

		// First match wins, so the university case for country code "eg" must precede the general
		// university case. For example, category "Electricity" with country "ng" gives
		// AccountNumber and any other country gives MeterNumber; unlisted categories leave
		// RefTitle empty and the label as laid out.
		if (university.ServiceCategoryCode.equals("Universities")&& countryCode.toLowerCase().equals("eg")) {
			RefTitle = getResources().getString(R.string.StudentID);
			ref_title.setText(RefTitle);
		} else if (university.ServiceCategoryCode.equals("Universities")) {
			RefTitle = getResources().getString(R.string.PaymentRefNoStudentID);
			ref_title.setText(RefTitle);
		} else if (university.ServiceCategoryCode.equals("Tax")) {
			RefTitle = getResources().getString(R.string.PaymentRefNo);
			ref_title.setText(RefTitle);
		} else if (university.ServiceCategoryCode.equals("Water")) {
			RefTitle = getResources().getString(R.string.CustomerNumber);
			ref_title.setText(RefTitle);
		} else if (university.ServiceCategoryCode.equals("Electricity")) {
			if (countryCode.toLowerCase().equals("ng")) {
				RefTitle = getResources().getString(R.string.AccountNumber);
				ref_title.setText(RefTitle);
			} else {
				RefTitle = getResources().getString(R.string.MeterNumber);
				ref_title.setText(RefTitle);
			}
		} else if (university.ServiceCategoryCode.equals("TV")) {
			RefTitle = getResources().getString(R.string.SmartCard_IUC);
			ref_title.setText(RefTitle);
		}
		// Images with an empty URI show the loading drawable; RGB_565 stores two bytes per pixel
		// instead of four, and the fade-in lasts 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loading).resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// Cache files go to an app-owned directory and are named by hash code; the unlimited disc
		// cache does not evict by size.
		cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"UniversalImageLoader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();
		imageLoader.init(config);
		// Logo URL is the global image path with the service's image name appended, with no
		// separator added.
		initIcon(gs.ImgPath + university.Image);
		// Nothing else fills the form here; setData runs only after this request returns and
		// parses with status "1".
		new GetService().execute();
	}

	/**
	 * Bound from the layout; CLEAR_TOP drops any screens above an existing MainActivity instead of
	 * stacking a new one on top.
	 */
	public void Home(View view) {
		Intent HomeIntent = new Intent(context, MainActivity.class);
		HomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		HomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(HomeIntent);
	}

	/**
	 * Loads the logo into selectedLogo using the options built in onCreate; all four listener
	 * callbacks are empty, so load failures get no extra handling here.
	 */
	void initIcon(String path) {
		ImageView selected = (ImageView) findViewById(R.id.selectedLogo);
		imageLoader
				.displayImage(path, selected, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					@Override
					public void onLoadingFailed(String arg0, View arg1,
												FailReason arg2) {
					}
					@Override
					public void onLoadingComplete(String arg0, View arg1,
												  Bitmap arg2) {
					}
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
	}

	/**
	 * Parses the service-details reply into a fresh tse and then builds the form; any missing
	 * required key or wrong type throws JSONException, which the catch at the end turns into the
	 * generic error dialog.
	 */
	void setServiceData(String response) {
		try {
			JSONObject j = new JSONObject(response);
			JSONObject statusInfo = j.getJSONObject("StatusInfo");
			// A status other than "1" returns before tse is replaced, so on the first load tse
			// stays null and setData never runs.
			if (!statusInfo.getString("Status").equals("1")) {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				return;
			}
			tse = new VoucherServiceDetailEntity();
			// isNull is true both for an absent key and for JSON null, so these three lists are
			// optional and simply stay empty.
			if (!j.isNull("Validations")) {
				JSONArray validations = j.getJSONArray("Validations");
				for (int m = 0; m < validations.length(); m++) {
					JSONObject validation = validations.getJSONObject(m);
					ValidationType v = new ValidationType();
					v.min = validation.getString("min");
					v.max = validation.getString("max");
					v.currencycode = validation.getString("currencycode");
					v.isAvailable = validation.getString("isAvailable");
					v.validationType = validation.getString("validationType");
					v.configID = validation.getString("configID");
					tse.validation.add(v);
				}
			}
			// Reference types: setData preselects the first one for electricity with a country
			// code other than "ng", and the focus listener sends the selected one's referencetype
			// as param1 for UMEME.
			if (!j.isNull("UmemeReferences")) {
				JSONArray validations = j.getJSONArray("UmemeReferences");
				for (int m = 0; m < validations.length(); m++) {
					JSONObject validation = validations.getJSONObject(m);
					UmemeReferences v = new UmemeReferences();
					v.referencename = validation.getString("referencename");
					v.referencetype = validation.getString("referencetype");
					v.Translations = validation.getString("Translations");
					tse.umemeReferences.add(v);
				}
			}
			if (!j.isNull("ServiceInfo")) {
				JSONArray validations = j.getJSONArray("ServiceInfo");
				// Info entries are later passed to uc.getServiceInfo in Pay, with the service id
				// and lang, to produce the instruction text.
				for (int m = 0; m < validations.length(); m++) {
					JSONObject info = validations.getJSONObject(m);
					ServiceInfoEntity s = new ServiceInfoEntity();
					s.ID = info.getString("ID");
					s.InfoMessage = info.getString("InfoMessage");
					s.InfoType = info.getString("InfoType");
					s.ServiceId = info.getString("ServiceId");
					s.Status = info.getString("Status");
					s.Translations = info.getString("Translations");
					tse.ServiceInfo.add(s);
				}
			}
			// tse has already been replaced with a partly filled object here, so after this early
			// return the form is never built.
			if (j.isNull("OtherServiceDetails")) {
				ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
				return;
			}
			JSONObject OtherServiceDetails = j
					.getJSONObject("OtherServiceDetails");
			tse.CompanyID = OtherServiceDetails.getString("CompanyID");
			tse.CompanyName = OtherServiceDetails.getString("CompanyName");
			tse.ComapnyNameAR = OtherServiceDetails.getString("ComapnyNameAR");

			// ServiceOther and every key read from it are required; a missing one aborts the whole
			// parse.
			JSONObject ServiceOther = OtherServiceDetails
					.getJSONObject("ServiceOther");
			// ServiceID selects the info text in Pay; ServiceConfigID and ServiceCode go into the
			// payment and the track-id request; ServiceThreeCurrencyCode labels service amounts.
			tse.Voucher.ServiceID = ServiceOther.getString("ServiceID");
			tse.Voucher.ServiceConfigID = ServiceOther
					.getString("ServiceConfigID");
			tse.Voucher.ServiceCode = ServiceOther.getString("ServiceCode");
			tse.Voucher.ServiceName = ServiceOther.getString("ServiceName");
			tse.Voucher.Translations = ServiceOther.getString("Translations");
			tse.Voucher.ServiceType = ServiceOther.getString("ServiceType");
			tse.Voucher.ServiceCurrencyID = ServiceOther
					.getString("ServiceCurrencyID");
			tse.Voucher.ServiceCurrency = ServiceOther
					.getString("ServiceCurrency");
			tse.Voucher.ServiceTwoCurrencyCode = ServiceOther
					.getString("ServiceTwoCurrencyCode");
			tse.Voucher.ServiceThreeCurrencyCode = ServiceOther
					.getString("ServiceThreeCurrencyCode");
			tse.Voucher.isEnabled = ServiceOther.getString("isEnabled");
			// Each channel may carry commission, VAT and cashback rule lists, a tunnel list and
			// one level of child channels; a child's own ContainerPaymentChannels are not read.
			JSONArray PaymentChannels = ServiceOther
					.getJSONArray("PaymentChannels");
			for (int i = 0; i < PaymentChannels.length(); i++) {
				PaymentChannelService p = new PaymentChannelService();
				JSONObject obj = PaymentChannels.getJSONObject(i);
				p.PaymentChannelID = obj.getString("PaymentChannelID");
				p.PaymentChannelConfigID = obj
						.getString("PaymentChannelConfigID");
				p.ServicePaymentID = obj.getString("ServicePaymentID");
				p.PaymentChannelName = obj.getString("PaymentChannelName");
				p.PaymentChannelNameAR = obj.getString("PaymentChannelNameAR");
				p.PaymentChannelLink = obj.getString("PaymentChannelLink");
				p.PaymentChannelCode = obj.getString("PaymentChannelCode");
				p.PaymentChannelCurrency = obj
						.getString("PaymentChannelCurrency");
				p.PaymentChannelTwoCurrencyCode = obj
						.getString("PaymentChannelTwoCurrencyCode");
				p.PaymentChannelThreeCurrencyCode = obj
						.getString("PaymentChannelThreeCurrencyCode");
				p.PaymentChannelConversionRate = obj
						.getString("PaymentChannelConversionRate");
				p.PaymentTypeID = obj.getString("PaymentTypeID");
				p.PaymentType = obj.getString("PaymentType");
				p.WalletBalance = obj.getString("WalletBalance");

				// Images is required on every channel, and only ImageURL1 is kept.
				JSONObject image = obj.getJSONObject("Images");
				p.Image = image.getString("ImageURL1");

				// Commission rules feed uc.getCommission and the VAT rules parsed next feed
				// uc.getVatCommission; both use the same four CommissionEntity fields.
				if (!obj.isNull("PaymentChannelsCommission")) {
					JSONArray PaymentChannelsCommission = obj
							.getJSONArray("PaymentChannelsCommission");
					for (int m = 0; m < PaymentChannelsCommission.length(); m++) {
						CommissionEntity c = new CommissionEntity();
						JSONObject commission = PaymentChannelsCommission
								.getJSONObject(m);
						c.PaymentChannelCommission = commission
								.getString("PaymentChannelCommission");
						c.PaymentChannelCommissionType = commission
								.getString("PaymentChannelCommissionType");
						c.PaymentChannelTreshold = commission
								.getString("PaymentChannelTreshold");
						c.PaymentChannelTresholdType = commission
								.getString("PaymentChannelTresholdType");
						p.PaymentChannelsCommission.add(c);
					}
				}
				if (!obj.isNull("PaymentChannelsVATCommission")) {
					JSONArray PaymentChannelsCommission = obj
							.getJSONArray("PaymentChannelsVATCommission");
					for (int m = 0; m < PaymentChannelsCommission.length(); m++) {
						CommissionEntity c = new CommissionEntity();
						JSONObject commission = PaymentChannelsCommission
								.getJSONObject(m);
						c.PaymentChannelCommission = commission
								.getString("PaymentChannelCommission");
						c.PaymentChannelCommissionType = commission
								.getString("PaymentChannelCommissionType");
						c.PaymentChannelTreshold = commission
								.getString("PaymentChannelTreshold");
						c.PaymentChannelTresholdType = commission
								.getString("PaymentChannelTresholdType");
						p.VatCommission.add(c);
					}
				}
				// Cashback rules also carry IncludeCommission and IncludeVAT;
				// uc.getCahBackCommission receives them along with the computed VAT and
				// commission.
				if (!obj.isNull("paymentChannelsCashBack")) {
					JSONArray PaymentChannelsCommission = obj
							.getJSONArray("paymentChannelsCashBack");
					for (int m = 0; m < PaymentChannelsCommission.length(); m++) {
						CommissionEntity c = new CommissionEntity();
						JSONObject commission = PaymentChannelsCommission
								.getJSONObject(m);
						c.PaymentChannelCommission = commission
								.getString("PaymentChannelCommission");
						c.PaymentChannelCommissionType = commission
								.getString("PaymentChannelCommissionType");
						c.PaymentChannelTreshold = commission
								.getString("PaymentChannelTreshold");
						c.PaymentChannelTresholdType = commission
								.getString("PaymentChannelTresholdType");
						c.IncludeCommission = commission
								.getString("IncludeCommission");
						c.IncludeVAT = commission.getString("IncludeVAT");
						p.CashBack.add(c);
					}
				}
				// Tunnels are matched against the total payable amount by uc.GetTunnel in
				// setDataAfterValidation.
				if (!obj.isNull("PaymentChannelTunnels")) {
					JSONArray PaymentChannelTunnels = obj
							.getJSONArray("PaymentChannelTunnels");
					for (int m = 0; m < PaymentChannelTunnels.length(); m++) {
						TunnelEntity t = new TunnelEntity();
						JSONObject tunnel = PaymentChannelTunnels
								.getJSONObject(m);
						t.PaymentChannelTunnelCode = tunnel
								.getString("PaymentChannelTunnelCode");
						t.PaymentChannelAmountType = tunnel
								.getString("PaymentChannelAmountType");
						t.PaymentChannelTreshold = tunnel
								.getString("PaymentChannelTreshold");
						t.PaymentChannelTresholdType = tunnel
								.getString("PaymentChannelTresholdType");
						t.PaymentChannelTunnelID = tunnel
								.getString("PaymentChannelTunnelID");
						p.PaymentChannelsTunnels.add(t);
					}
				}
				// Child channels are parsed with the same shape as their parent, and when present
				// they are the only selectable rows, as setData and the payment-type dialog show.
				if (!obj.isNull("ContainerPaymentChannels")) {
					JSONArray ContainerPaymentChannels = obj
							.getJSONArray("ContainerPaymentChannels");
					for (int k1 = 0; k1 < ContainerPaymentChannels.length(); k1++) {
						PaymentChannelService s = new PaymentChannelService();
						JSONObject objChild = ContainerPaymentChannels
								.getJSONObject(k1);
						s.PaymentChannelID = objChild
								.getString("PaymentChannelID");
						s.PaymentChannelConfigID = objChild
								.getString("PaymentChannelConfigID");
						s.ServicePaymentID = objChild
								.getString("ServicePaymentID");
						s.PaymentChannelName = objChild
								.getString("PaymentChannelName");
						s.PaymentChannelNameAR = objChild
								.getString("PaymentChannelNameAR");
						s.PaymentChannelLink = objChild
								.getString("PaymentChannelLink");
						s.PaymentChannelCode = objChild
								.getString("PaymentChannelCode");
						s.PaymentChannelCurrency = objChild
								.getString("PaymentChannelCurrency");
						s.PaymentChannelTwoCurrencyCode = objChild
								.getString("PaymentChannelTwoCurrencyCode");
						s.PaymentChannelThreeCurrencyCode = objChild
								.getString("PaymentChannelThreeCurrencyCode");
						s.PaymentChannelConversionRate = objChild
								.getString("PaymentChannelConversionRate");
						s.PaymentTypeID = objChild.getString("PaymentTypeID");
						s.PaymentType = objChild.getString("PaymentType");
						s.WalletBalance = objChild.getString("WalletBalance");

						JSONObject objChildImage = objChild
								.getJSONObject("Images");
						s.Image = objChildImage.getString("ImageURL1");

						if (!objChild.isNull("PaymentChannelsCommission")) {
							JSONArray PaymentChannelsCommission = objChild
									.getJSONArray("PaymentChannelsCommission");
							for (int m = 0; m < PaymentChannelsCommission
									.length(); m++) {
								CommissionEntity c = new CommissionEntity();
								JSONObject commission = PaymentChannelsCommission
										.getJSONObject(m);
								c.PaymentChannelCommission = commission
										.getString("PaymentChannelCommission");
								c.PaymentChannelCommissionType = commission
										.getString("PaymentChannelCommissionType");
								c.PaymentChannelTreshold = commission
										.getString("PaymentChannelTreshold");
								c.PaymentChannelTresholdType = commission
										.getString("PaymentChannelTresholdType");
								s.PaymentChannelsCommission.add(c);
							}
						}
						if (!objChild.isNull("PaymentChannelsVATCommission")) {
							JSONArray PaymentChannelsCommission = objChild
									.getJSONArray("PaymentChannelsVATCommission");
							for (int m = 0; m < PaymentChannelsCommission
									.length(); m++) {
								CommissionEntity c = new CommissionEntity();
								JSONObject commission = PaymentChannelsCommission
										.getJSONObject(m);
								c.PaymentChannelCommission = commission
										.getString("PaymentChannelCommission");
								c.PaymentChannelCommissionType = commission
										.getString("PaymentChannelCommissionType");
								c.PaymentChannelTreshold = commission
										.getString("PaymentChannelTreshold");
								c.PaymentChannelTresholdType = commission
										.getString("PaymentChannelTresholdType");
								s.VatCommission.add(c);
							}
						}
						if (!objChild.isNull("paymentChannelsCashBack")) {
							JSONArray PaymentChannelsCommission = objChild
									.getJSONArray("paymentChannelsCashBack");
							for (int m = 0; m < PaymentChannelsCommission
									.length(); m++) {
								CommissionEntity c = new CommissionEntity();
								JSONObject commission = PaymentChannelsCommission
										.getJSONObject(m);
								c.PaymentChannelCommission = commission
										.getString("PaymentChannelCommission");
								c.PaymentChannelCommissionType = commission
										.getString("PaymentChannelCommissionType");
								c.PaymentChannelTreshold = commission
										.getString("PaymentChannelTreshold");
								c.PaymentChannelTresholdType = commission
										.getString("PaymentChannelTresholdType");
								c.IncludeCommission = commission
										.getString("IncludeCommission");
								c.IncludeVAT = commission.getString("IncludeVAT");
								s.CashBack.add(c);
							}
						}
						if (!objChild.isNull("PaymentChannelTunnels")) {
							JSONArray PaymentChannelTunnels = objChild
									.getJSONArray("PaymentChannelTunnels");
							for (int m = 0; m < PaymentChannelTunnels.length(); m++) {
								TunnelEntity t = new TunnelEntity();
								JSONObject tunnel = PaymentChannelTunnels
										.getJSONObject(m);
								t.PaymentChannelTunnelCode = tunnel
										.getString("PaymentChannelTunnelCode");
								t.PaymentChannelAmountType = tunnel
										.getString("PaymentChannelAmountType");
								t.PaymentChannelTreshold = tunnel
										.getString("PaymentChannelTreshold");
								t.PaymentChannelTresholdType = tunnel
										.getString("PaymentChannelTresholdType");
								t.PaymentChannelTunnelID = tunnel
										.getString("PaymentChannelTunnelID");
								s.PaymentChannelsTunnels.add(t);
							}
						}
						// Children stay attached to their parent; tse.Voucher.PaymentChannel holds
						// top-level channels only.
						p.ContainerPaymentChannels.add(s);
					}
				}
				tse.Voucher.PaymentChannel.add(p);
			}
			// Areas are optional. When at least one exists, the picker appears and becomes
			// clickable, and from then on an area must be chosen before the lookup and before
			// Next.
			if (!ServiceOther.isNull("Areas")) {
				JSONArray Areas = ServiceOther.getJSONArray("Areas");
				for (int i = 0; i < Areas.length(); i++) {
					AreaEntity a = new AreaEntity();
					// This loop-local area shadows the TextView field only inside the loop; the
					// visibility calls below act on the field again.
					JSONObject area = Areas.getJSONObject(i);
					a.AreaCode = area.getString("AreaCode");
					a.AreaName = area.getString("AreaName");
					a.AreaNameAr = area.getString("AreaNameAr");
					tse.Voucher.areas.add(a);
				}
				if (tse.Voucher.areas.size() > 0) {
					area.setVisibility(View.VISIBLE);
					areatext.setVisibility(View.VISIBLE);
					area.setOnClickListener(this);
				}
			}
			if (GlobalState.LOG)
				Log.i("WaterDetail", "DONE");
			// setData must run first because it chooses the default selectedPaymentChannel;
			// setPayentChannels then writes display balances onto the top-level channels.
			setData();
			setPayentChannels();
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			if (GlobalState.LOG)
				Log.i("ERROR", e.toString());
		}
	}

	/**
	 * Binds the remaining views and listeners and picks the defaults once tse exists. Only
	 * setServiceData calls it, so a refetch through data leaves these bindings in place.
	 */
	void setData() {
		title = (TextView) findViewById(R.id.title);
		// Title text comes from the group's translations for lang; it is later read back as the
		// service name in the summary dialog.
		title.setText(uc.getString(university.Translationssg,
				university.ServiceGroupName, lang));
		// French keeps the layout's alignment; Arabic right-aligns the conversion and commission
		// lines.
		if (lang.equalsIgnoreCase("fr"))
			;
		else if (lang.equalsIgnoreCase("ar")) {
			conversion.setGravity(Gravity.RIGHT);
			commission.setGravity(Gravity.RIGHT);
		}

		// The Next row gets its listener only here, so it does nothing until the service details
		// have parsed.
		LinearLayout check = (LinearLayout) findViewById(R.id.Next);
		check.setOnClickListener(this);

		amount = (TextView) findViewById(R.id.amount);
		amount.addTextChangedListener(new TextWatcher() {

			// Every edit of the amount recomputes the preview through getAmount, including edits
			// made in code, such as the lookup setting a fixed balance.
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if(!s.equals(""))
					getAmount();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Leaving the reference field triggers postpaidFocusChanged, which starts the balance
		// lookup.
		studentno = (TextView) findViewById(R.id.studentno);
		studentno.setOnFocusChangeListener(postpaidFocusChanged);
		studentno.setFocusable(true);
		// The payment and reference-type buttons likewise become active only after the first
		// successful parse.
		paymenttype = (Button) findViewById(R.id.paymenttype);
		paymenttype.setOnClickListener(this);
		umemeservicetype=(Button) findViewById(R.id.umemeservicetype);
		umemeservicetype.setOnClickListener(this);
		// For electricity with country "ng" the label is fixed; elsewhere the reference-type
		// picker is shown only when the server sent reference types, and the first one is
		// preselected.
		if(university.ServiceCategoryCode.equals("Electricity")){
			if(countryCode.toLowerCase().equals("ng")){
				RefTitle = getResources().getString(R.string.AccountNumber);
				ref_title.setText(RefTitle);
			}else{

				if(tse.umemeReferences.size()>0){
					linearService.setVisibility(View.VISIBLE);
					// selectedservice must be set here because the focus listener indexes
					// umemeReferences with it for UMEME lookups.
					selectedservice=0;
					tse.selectedUmemeService=tse.umemeReferences.get(0);
					RefTitle = uc.getString(tse.umemeReferences.get(0).Translations, tse.umemeReferences.get(0).referencename, lang);
					umemeservicetype.setText(uc.getString(tse.umemeReferences.get(0).Translations, tse.umemeReferences.get(0).referencetype, lang));
					ref_title.setText(uc.getString(tse.umemeReferences.get(0).Translations,  tse.umemeReferences.get(0).referencename,lang));
				}else{
					linearService.setVisibility(View.GONE);
				}
			}
		}
		// Default channel is the first top-level channel, or its first child when it has children,
		// since only children can be picked for such a group; with no channels nothing is
		// selected.
		if (tse.Voucher.PaymentChannel.size() > 0) {
			if (tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.size() > 0) {
				tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel
						.get(0).ContainerPaymentChannels.get(0);
				paymenttype.setText(tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels
						.get(0).PaymentChannelName);
			} else {
				tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel
						.get(0);
				paymenttype.setText(tse.Voucher.PaymentChannel.get(0).PaymentChannelName);
			}
		}
	}

	/**
	 * Dispatches by view id; each picker case builds a fresh dialog and adapter on every click, so
	 * the lists always reflect the current tse and waterbalance.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			// Reference-type picker: choosing a type clears the reference, amount, mobile number
			// and details and sets valid to false, so the user must enter and look up a reference
			// again under the new label.
			case R.id.umemeservicetype:
				UmemeServiceAdapter uaa = new UmemeServiceAdapter(context, R.layout.denomination_tab1,tse.umemeReferences);
				final Dialog settingsDialog3 = new Dialog(context,R.style.CustomDialog);
				settingsDialog3.getWindow().requestFeature(
						Window.FEATURE_NO_TITLE);
				LayoutInflater inflater3 = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout3 = inflater3.inflate(
						R.layout.country_list_popup1, null, false);
				TextView dialog_titile3 = (TextView) layout3
						.findViewById(R.id.title);
				dialog_titile3.setText(getResources().getString(
						R.string.selectService));
				ListView lv3 = (ListView) layout3.findViewById(R.id.listView);
				lv3.setAdapter(uaa);
				lv3.requestFocus();
				lv3.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View view,
											int arg2, long arg3) {
						selectedservice = arg2;
						tse.selectedUmemeService=tse.umemeReferences.get(selectedservice);
						mobilenumber.setText("");
						mobilenumber.setVisibility(View.GONE);
						mobilenumbertext.setVisibility(View.GONE);
						amount.setEnabled(true);
						amount.setText("");
						valid = false;
						details.setText("");
						studentno.setText("");
						details.setVisibility(View.GONE);
						umemeservicetype.setText(uc.getString(tse.umemeReferences.get(selectedservice).Translations, tse.umemeReferences.get(selectedservice).referencetype, lang));
						ref_title.setText(uc.getString(tse.umemeReferences.get(selectedservice).Translations,  tse.umemeReferences.get(selectedservice).referencename,lang));
						RefTitle=uc.getString(tse.umemeReferences.get(selectedservice).Translations,  tse.umemeReferences.get(selectedservice).referencename,lang);
						settingsDialog3.cancel();
					}
				});

				// Cancel only closes the dialog and leaves the previous reference type selected.
				Button cancel3 = (Button) layout3.findViewById(R.id.cancel);
				cancel3.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						settingsDialog3.cancel();
					}
				});
				settingsDialog3.setContentView(layout3);
				settingsDialog3.show();
				break;
			// Checks run in a fixed order and stop at the first failure: reference present, lookup
			// accepted, area, mobile number, TV package, amount, prepaid minimum, payment channel,
			// then login state.
			case R.id.Next:
				try {
					// Both tests reject only an empty reference; a reference of spaces still
					// passes.
					if (studentno.getText().toString().length() > 0&&!studentno.getText().toString().isEmpty()) {
						if (!valid) {
							// The error text depends on the category, checked in the same order as
							// the label in onCreate.
							if (university.ServiceCategoryCode
									.equals("Universities") && countryCode.toLowerCase().equals("eg")) {
								ShowErrorDialog.ShowErrorDialog(getString(R.string.InvalidStudentID), context);
							} else if (university.ServiceCategoryCode
									.equals("Water")) {
								ShowErrorDialog.ShowErrorDialog(getString(R.string.invalidCust), context);
							} else if (university.ServiceCategoryCode
									.equals("Electricity")) {
								ShowErrorDialog.ShowErrorDialog(getString(R.string.invalidMeter), context);
							} else if (university.ServiceCategoryCode
									.equals("Universities")) {
								ShowErrorDialog.ShowErrorDialog(getString(R.string.invalidstud), context);
							} else {
								ShowErrorDialog.ShowErrorDialog(getString(R.string.InvalidReferenceNumber),context);
							}
						} else if (tse.Voucher.areas.size() > 0
								&& selectedarea == -1) {
							ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
						}else if (waterbalance.isMSISDNreq.equals("True")&& mobilenumber.getText().toString().length()<=0) {
							ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
						}
						else if (university.ServiceCategoryCode
								.equals("TV")&& selectedpackage==-1) {
							ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
						}else if (amount.getText().toString().length() <= 0) {
							ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
						} else {

							// Commas are stripped before parsing, so "12,500" becomes 12500.0; a
							// non-numeric amount throws and lands in the catch below.
							float amt = Float.parseFloat(amount.getText().toString().replace(",",""));
							// For prepaid lookups the amount may not be less than the returned
							// Balance: for example, Balance "5,000" and amount 4000 show
							// ERRAmountCantBeLessThanDueAmount. Postpaid has no extra rule.
							if(waterbalance.ServiceType.equals("UMEME-PREPAID")){
								if(amt < Float.parseFloat(waterbalance.Balance.replace(",",""))){
									ShowErrorDialog.ShowErrorDialog(getString(R.string.ERRAmountCantBeLessThanDueAmount), context);
									return;
								}
							}else if(waterbalance.ServiceType.equals("UMEME-POSTPAID")){
							}
							// Checked last before login, even though setData normally fills it
							// from the default channel.
							if (paymenttype.getText().toString().length() <= 0) {
								ShowErrorDialog.ShowErrorDialog(
										ShowErrorDialog.FillProperDetail,
										context);
							} else {
								// Logged-in users go straight to building the payment. A user with
								// Activation "1" who is not active is asked to log in again, and
								// anyone else goes to LoginActivity, whose result comes back to
								// onActivityResult with code 1.
								if (securePreferences.getString(
										Constant.Active).equalsIgnoreCase(
										"true")) {
									setDataAfterValidation();
								} else {
									if (securePreferences.getString(
											Constant.Activation)
											.equals("1"))
										previousUserNotifyDialog();
									else {
										Intent restartIntent = new Intent(
												context, LoginActivity.class);
										restartIntent.putExtra("ActivityResult",
												true);
										restartIntent.putExtra(
												"ReturnBackOnSamePage", true);
										startActivityForResult(restartIntent, 1);
									}
								}
							}
						}
					} else {
						ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail,
								context);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,
							context);
				}
				break;
			// Area picker: stores the index and shows the Arabic name for Arabic and the plain
			// name otherwise; the lookup later sends the chosen AreaCode as param1.
			case R.id.area:
				final AreaAdapter mSpecilaAdapter = new AreaAdapter(context,
						R.layout.denomination_tab1, tse.Voucher.areas);
				final Dialog settingsDialog1 = new Dialog(context,R.style.CustomDialog);
				settingsDialog1.getWindow().requestFeature(
						Window.FEATURE_NO_TITLE);
				LayoutInflater inflater11 = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout1 = inflater11.inflate(
						R.layout.country_list_popup1, null, false);
				TextView dialog_titile1 = (TextView) layout1
						.findViewById(R.id.title);
				dialog_titile1.setText(getResources().getString(
						R.string.selectArea));
				ListView lv1 = (ListView) layout1.findViewById(R.id.listView);
				lv1.setAdapter(mSpecilaAdapter);
				lv1.requestFocus();
				lv1.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View view,
											int arg2, long arg3) {
						selectedarea = arg2;
						if (lang.equals("ar"))
							area.setText(tse.Voucher.areas.get(arg2).AreaNameAr);
						else if (lang.equals("en"))
							area.setText(tse.Voucher.areas.get(arg2).AreaName);
						else
							area.setText(tse.Voucher.areas.get(arg2).AreaName);
						settingsDialog1.cancel();
					}
				});

				Button cancel1 = (Button) layout1.findViewById(R.id.cancel);
				cancel1.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						settingsDialog1.cancel();
					}
				});
				settingsDialog1.setContentView(layout1);
				settingsDialog1.show();
				break;
			// Package picker over the packages from the last lookup. Picking one stores its index
			// and shows its price with the service currency; getAmount and setDataAfterValidation
			// read that price as the amount when they next run.
			case R.id.packages:
				PackageAdapter pa = new PackageAdapter(context, R.layout.denomination_tab2,waterbalance.Packages,tse.Voucher.ServiceThreeCurrencyCode);
				final Dialog s = new Dialog(context,R.style.CustomDialog);
				s.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater p= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View l = p.inflate(R.layout.country_list_popup1, null, false);
				TextView d= (TextView) l.findViewById(R.id.title);
				d.setText(getResources().getString(R.string.SelectBouquetPackage));
				ListView packagelv = (ListView) l.findViewById(R.id.listView);
				packagelv.setAdapter(pa);
				packagelv.requestFocus();
				packagelv.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View view,int arg2, long arg3) {
						selectedpackage=arg2;
						packages.setText(waterbalance.Packages.get(selectedpackage).PackagePrice + " "+ tse.Voucher.ServiceThreeCurrencyCode);
						s.cancel();
					}
				});
				Button cancelPackage = (Button) l.findViewById(R.id.cancel);
				cancelPackage.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						s.cancel();
					}
				});
				s.setContentView(l);
				s.show();
				break;
			// Payment-channel picker: groups are top-level channels and children are their
			// container channels, and the listeners below decide whether a row can be selected.
			case R.id.paymenttype:
				final Dialog s1 = new Dialog(context,R.style.CustomDialog);
				s1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				// The adapter gets this activity and the top-level channel list, whose Balance
				// texts come from setPayentChannels.
				ContainerPaymentChannelAdapter c = new ContainerPaymentChannelAdapter(
						UgandaServicesActivity.this, tse.Voucher.PaymentChannel);
				LayoutInflater infalter = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				final View layout = infalter.inflate(
						R.layout.payment_expandable_list, null, false);
				ExpandableListView expandableListView = (ExpandableListView) layout
						.findViewById(R.id.expandableListView);
				expandableListView.setAdapter(c);
				TextView dialog_titile = (TextView) layout
						.findViewById(R.id.title);
				dialog_titile.setText(context.getResources().getString(
						R.string.selectPaymentChannel));

				expandableListView
						.setOnGroupExpandListener(new OnGroupExpandListener() {

							@Override
							public void onGroupExpand(int groupPosition) {
								// Only groups without children act on expansion; a group with
								// children just expands to show them.
								if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels
										.size() <= 0) {
									// A wallet channel, marked by a code ending in "-W", needs
									// login first. A wallet whose Balance was set to the
									// addAccount text by setPayentChannels cannot be picked and
									// only shows that text.
									if (tse.Voucher.PaymentChannel
											.get(groupPosition).PaymentChannelCode
											.endsWith("-W")
											&& !securePreferences.getString(
											Constant.Active)
											.equalsIgnoreCase("true")) {
										Intent restartIntent = new Intent(
												context, LoginActivity.class);
										restartIntent.putExtra("ActivityResult",
												true);
										startActivityForResult(restartIntent, 1);
									} else if (tse.Voucher.PaymentChannel
											.get(groupPosition).PaymentChannelCode
											.endsWith("-W")
											&& tse.Voucher.PaymentChannel
											.get(groupPosition).Balance
											.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
										Toast.makeText(
												context,
												getResources().getString(
														R.string.addAccount),
												Toast.LENGTH_LONG).show();
									} else {
										// Any other childless channel becomes the selection, and
										// the preview is recomputed at once.
										tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel
												.get(groupPosition);
										paymenttype
												.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
										getAmount();
									}
									// Closes the dialog even when login or the add-account message
									// was the outcome, so the user reopens it to choose again.
									s1.cancel();
								}
							}

						});

				expandableListView
						.setOnChildClickListener(new OnChildClickListener() {
							@Override
							public boolean onChildClick(
									ExpandableListView parent, View v,
									int groupPosition, final int childPosition,
									long id) {
								// Children follow the same wallet rules plus a uc.nullCheck test
								// on WalletBalance; when that test fails, the noAccount message
								// shows and the selection is unchanged.
								if (tse.Voucher.PaymentChannel
										.get(groupPosition).ContainerPaymentChannels
										.get(childPosition).PaymentChannelCode
										.endsWith("-W")
										&& !securePreferences.getString(
										Constant.Active).equalsIgnoreCase(
										"true")) {
									Intent restartIntent = new Intent(context,
											LoginActivity.class);
									restartIntent.putExtra("ActivityResult",
											true);
									startActivityForResult(restartIntent, 1);
								} else if (tse.Voucher.PaymentChannel
										.get(groupPosition).ContainerPaymentChannels
										.get(childPosition).PaymentChannelCode
										.endsWith("-W")
										&& tse.Voucher.PaymentChannel
										.get(groupPosition).ContainerPaymentChannels
										.get(childPosition).Balance
										.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
									Toast.makeText(
											context,
											getResources().getString(
													R.string.addAccount),
											Toast.LENGTH_LONG).show();
								} else if (uc.nullCheck(tse.Voucher.PaymentChannel
										.get(groupPosition).ContainerPaymentChannels
										.get(childPosition).WalletBalance)) {
									tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel
											.get(groupPosition).ContainerPaymentChannels
											.get(childPosition);
									paymenttype
											.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
									getAmount();
								} else {
									Toast.makeText(
											context,
											getResources().getString(
													R.string.noAccount),
											Toast.LENGTH_LONG).show();
								}
								// The dialog closes whatever the outcome; returning false leaves
								// the list's default click handling in place.
								s1.cancel();
								return false;
							}
						});

				Button cancel = (Button) layout.findViewById(R.id.cancel);
				cancel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						s1.cancel();
					}
				});
				s1.setContentView(layout);
				s1.show();
				break;
		}
	}

	/**
	 * Asks a previously activated user to log in again; only the positive button starts
	 * LoginActivity, asking it to return to this screen, with request code 1.
	 */
	void previousUserNotifyDialog() {
		AlertDialog ad = new AlertDialog.Builder(context).create();
		ad.setTitle(getResources().getString(R.string.Login));
		ad.setMessage(getResources().getString(R.string.registerAgain));
		ad.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				Intent restartIntent = new Intent(context, LoginActivity.class);
				restartIntent.putExtra("ActivityResult", true);
				restartIntent.putExtra("ReturnBackOnSamePage", true);
				startActivityForResult(restartIntent, 1);
			}
		});
		ad.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		ad.show();
	}

	// looks up the entered reference number once the field loses focus
	OnFocusChangeListener postpaidFocusChanged = new OnFocusChangeListener() {
		// Acts only when focus has left the field, and it reads the view's current focus rather
		// than the callback argument.
		public void onFocusChange(View v, boolean hasFocus) {
			if(!v.hasFocus()){
				String number = studentno.getText().toString();
				if (!number.isEmpty()){
					String pcode="";
					// When areas are present, an area must be picked first; otherwise the
					// reference is cleared so the user retypes it after choosing. pcode carries
					// the chosen AreaCode.
					if(tse.Voucher.areas.size()>0){
						if(selectedarea==-1){
							ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail,context);
							studentno.setText("");
							return;
						}
						pcode=tse.Voucher.areas.get(selectedarea).AreaCode;
					}
					// UMEME lookups send the selected reference type as param1 instead of the area
					// code; other services send the area code or an empty string.
					if(tse.Voucher.ServiceCode.equalsIgnoreCase("UMEME")){
						new GetBalanceService(studentno.getText().toString(),tse.Voucher.ServiceCode, tse.umemeReferences.get(selectedservice).referencetype).execute();
					}else{
						new GetBalanceService(studentno.getText().toString(),tse.Voucher.ServiceCode, pcode).execute();
					}
				}	
			}
		}
	};

	/**
	 * Recomputes the fee preview from the current amount and selected channel. Every failure, such
	 * as an unparsable amount or no package picked for TV, is swallowed and leaves the cleared
	 * lines empty.
	 */
	private void getAmount(){
		conversion.setText("");
		commission.setText("");
		servicePayment = new ServicePaymentEntity();
		try {
			String amt;
			// TV services take their amount from the picked package and others from the typed
			// amount.
			if(university.ServiceCategoryCode.equals("TV")){
				amt= waterbalance.Packages.get(selectedpackage).PackagePrice;
			}else{
				amt=amount.getText().toString();
			}
			double serviceamount=0;
			paymentCurrencyCode = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
			if(GlobalState.LOG)
				Log.i("CONVERSIONRATE", " "+tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate);
			// The literal "0.0" means no conversion, and the amount is used as typed. Otherwise,
			// for example amount "1,000" with rate "2.5", the payment amount is 2500 formatted by
			// uc.FormatNumber, and the conversion line shows both amounts with their three-letter
			// codes.
			if (tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.equals("0.0"))
				servicePayment.paymentamount = amt;
			else{
				double amount=Double.parseDouble(tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.replace(",", ""));
				serviceamount=Double.parseDouble(amt.replace(",", ""))*amount;
				servicePayment.paymentamount = uc.FormatNumber(serviceamount);
				conversion.setText(amt+ " "+tse.Voucher.ServiceThreeCurrencyCode+
						" = "+servicePayment.paymentamount
						+ " "+tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode);
			}
			// VAT and commission are computed on the payment-currency amount and clamped at zero;
			// cashback also receives both, so its rules can take them into account.
			double vat=uc.getVatCommission(tse.Voucher.selectedPaymentChannel,servicePayment.paymentamount);
			if(vat<=0){
				vat=0;
			}
			double com = uc.getCommission(tse.Voucher.selectedPaymentChannel, servicePayment.paymentamount);
			if(com <= 0){
				com = 0;
			}
			double cb=uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, servicePayment.paymentamount, vat, com);
			if(cb <= 0){
				cb = 0;
			}
			// Total payable is the amount plus VAT plus commission, written unformatted by
			// String.valueOf; cashback is shown but not subtracted. For example, 2500 plus 50
			// commission plus 7.5 VAT gives "2557.5".
			double pamount = Double.parseDouble(servicePayment.paymentamount.replace(",", ""));
			servicePayment.paymentamount =String.valueOf(pamount+vat+com);
			// The breakdown appears only when a fee or the cashback is positive: a sum line, then
			// commission, VAT and cashback lines. Country code "NG" uses the commissionNG label,
			// and other countries use uc.getComString.
			if(vat>0||com>0||cb>0){
				String commissionText=uc.FormatNumber(pamount);
				if(com > 0)
					commissionText = commissionText + " + "+com;
				if(vat > 0)
					commissionText = commissionText + " + "+vat;
				commissionText=commissionText+" = "+servicePayment.paymentamount +" "+paymentCurrencyCode+"\n";
				if (com > 0){
					if (countryCode.equalsIgnoreCase("NG")){
						commissionText=commissionText+
								getResources().getString(R.string.commissionNG)+" = "+uc.FormatNumber(com)  +" "+paymentCurrencyCode+"\n" ;
					} else {
						commissionText=commissionText+ uc.getComString(uc.FormatNumber(com), paymentCurrencyCode, lang, context) +"\n" ;
					}
				}
				if(vat> 0)
					commissionText=commissionText+
							getResources().getString(R.string.vat)+" = "+uc.FormatNumber(vat)  +" "+paymentCurrencyCode+"\n" ;

				if(cb> 0)
					commissionText=commissionText+
							getResources().getString(R.string.cashback)+" = "+uc.FormatNumber(cb)  +" "+paymentCurrencyCode ;
				commission.setText(commissionText);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Repeats getAmount's arithmetic for the final figures, copies service, channel, lookup and
	 * selection data into a new ServicePaymentEntity and a TrackIDEntity, and starts the track-id
	 * request. Only the part after the arithmetic has its own catch, so earlier failures reach
	 * onClick's catch.
	 */
	void setDataAfterValidation() {
		servicePayment = new ServicePaymentEntity();
		String amt;
		if(university.ServiceCategoryCode.equals("TV")){
			amt= waterbalance.Packages.get(selectedpackage).PackagePrice;
		}else{
			amt=amount.getText().toString();
		}
		double serviceamount=0;
		paymentCurrencyCode = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
		// serviceamount keeps the formatted service-currency amount before any conversion; the
		// track-id request sends it as both Amount and serviceamount.
		servicePayment.serviceamount = uc.FormatNumber(Double.parseDouble(amt.replace(",", "")));

		if(GlobalState.LOG)
			Log.i("CONVERSIONRATE", " "+tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate);
		// Uses the same no-conversion rule and arithmetic as getAmount, so the preview and the
		// final totals agree for the same inputs.
		if (tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.equals("0.0"))
			servicePayment.paymentamount = amt;
		else{
			double amount=Double.parseDouble(tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.replace(",", ""));
			serviceamount=Double.parseDouble(amt.replace(",", ""))*amount;
			servicePayment.paymentamount = uc.FormatNumber(serviceamount);
			conversion.setText(amt+ " "+tse.Voucher.ServiceThreeCurrencyCode+
					" = "+servicePayment.paymentamount
					+ " "+tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode);
		}

		double vat=uc.getVatCommission(tse.Voucher.selectedPaymentChannel,servicePayment.paymentamount);
		if(vat<=0){
			vat=0;
		}
		double com = uc.getCommission(tse.Voucher.selectedPaymentChannel, servicePayment.paymentamount);
		if(com <= 0){
			com = 0;
		}
		double cb=uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, servicePayment.paymentamount, vat, com);
		if(cb <= 0){
			cb = 0;
		}
		double pamount = Double.parseDouble(servicePayment.paymentamount.replace(",", ""));
		servicePayment.paymentamount =String.valueOf(pamount+vat+com);
		if(vat>0||com>0||cb>0){
			String commissionText=uc.FormatNumber(pamount);
			if(com > 0)
				commissionText = commissionText + " + "+com;
			if(vat > 0)
				commissionText = commissionText + " + "+vat;
			commissionText=commissionText+" = "+servicePayment.paymentamount +" "+paymentCurrencyCode+"\n";
			if (com > 0){
				if (countryCode.equalsIgnoreCase("NG")){
					commissionText=commissionText+
							getResources().getString(R.string.commissionNG)+" = "+uc.FormatNumber(com)  +" "+paymentCurrencyCode+"\n" ;
				} else {
					commissionText=commissionText+ uc.getComString(uc.FormatNumber(com), paymentCurrencyCode, lang, context) +"\n" ;
				}
			}
			// Unlike getAmount, the VAT and cashback lines here print the raw doubles rather than
			// formatted numbers.
			if(vat> 0)
				commissionText=commissionText+
						getResources().getString(R.string.vat)+" = "+vat  +" "+paymentCurrencyCode+"\n" ;

			if(cb> 0)
				commissionText=commissionText+
						getResources().getString(R.string.cashback)+" = "+cb   +" "+paymentCurrencyCode ;
			commission.setText(commissionText);
		}

		try {

			// Commission, VAT and cashback are stored formatted, and the summary compares these
			// strings with "0" to decide which lines to show.
			servicePayment.Commission=uc.FormatNumber(com);
			servicePayment.paymentChannelName = tse.Voucher.selectedPaymentChannel.PaymentChannelName;
			if (GlobalState.LOG)
				Log.i("VOUCHERAMOUNT", servicePayment.paymentamount);
			if (GlobalState.LOG)
				Log.i("PaymentChannelCode",
						tse.Voucher.selectedPaymentChannel.PaymentChannelCode);
			servicePayment.Commission=uc.FormatNumber(com);
			// The typed reference travels as MobileNumber and later as both AccountInfo and
			// msisdn. serviceType is the fixed literal "Water" for every category, while
			// ServiceType carries the lookup's type.
			servicePayment.MobileNumber = studentno.getText().toString();
			servicePayment.serviceType = "Water";
			servicePayment.RefTitle = RefTitle;
			servicePayment.ServiceCode = tse.Voucher.ServiceCode;
			Log.d("DevLog",""+servicePayment.ServiceCode);
			servicePayment.paymentchannel = tse.Voucher.selectedPaymentChannel.PaymentChannelCode;
			servicePayment.PaymentType = tse.Voucher.selectedPaymentChannel.PaymentType;
			servicePayment.paymentcurrencycode = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
			servicePayment.servicecurrencyCode = tse.Voucher.ServiceThreeCurrencyCode;
			servicePayment.URL=tse.Voucher.selectedPaymentChannel.PaymentChannelLink;
			servicePayment.country=securePreferences.getString(Constant.CCountryTwoLetterCode);
			double payamount=Double.parseDouble(servicePayment.paymentamount.replace(",", ""));
			// The tunnel is chosen by uc.GetTunnel from the channel's tunnel thresholds and the
			// total payable amount.
			servicePayment.tunnel = uc.GetTunnel(
					tse.Voucher.selectedPaymentChannel.PaymentChannelsTunnels,
					payamount);
			servicePayment.serviceconfigID=tse.Voucher.ServiceConfigID;
			servicePayment.servicepaymentid=tse.Voucher.selectedPaymentChannel.ServicePaymentID;
			servicePayment.paymentconfigid=tse.Voucher.selectedPaymentChannel.PaymentChannelConfigID;
			servicePayment.countryid=securePreferences.getString(Constant.CCountryID);
			servicePayment.networktype=waterbalance.networktype;
			servicePayment.CustomerName=waterbalance.CustomerName;
			servicePayment.VAT = uc.FormatNumber(vat);

			servicePayment.CB = uc.FormatNumber(cb);
			// WalletBalance and the selected reference type travel with the payment for the next
			// screens.
			servicePayment.WalletBalance = tse.Voucher.selectedPaymentChannel.WalletBalance;
			servicePayment.umemeReferences=tse.selectedUmemeService;
			// param1 is the chosen area code, but it is overwritten with the picked package's code
			// whenever the lookup returned packages.
			if(tse.Voucher.areas.size()>0)
				servicePayment.param1=tse.Voucher.areas.get(selectedarea).AreaCode;
			else
				servicePayment.param1= "";
			if(waterbalance.Packages.size()>0)
				servicePayment.param1=waterbalance.Packages.get(selectedpackage).PackageCode;
			// info2 carries the mobile number only when the lookup required one.
			if(waterbalance.isMSISDNreq.equals("True"))
				servicePayment.info2=mobilenumber.getText().toString();
			else
				servicePayment.info2= "";

			servicePayment.ServiceType= waterbalance.ServiceType;
			// The track-id request gets a copy of the key payment fields plus the device id and
			// user id from preferences; serviceName is filled with the service code.
			TrackIDEntity temp = new TrackIDEntity();
			temp.PaymentChannelCode = servicePayment.paymentchannel;
			temp.paymenttype = servicePayment.PaymentType;
			temp.ServiceCode = servicePayment.ServiceCode;
			temp.mobilenumber = servicePayment.MobileNumber;
			temp.Amount = servicePayment.serviceamount;
			temp.serviceName = servicePayment.ServiceCode;
			temp.countryCode = servicePayment.country;
			temp.serviceamount = servicePayment.serviceamount;
			temp.servicecurrencyCode = servicePayment.servicecurrencyCode;
			temp.paymentamount = servicePayment.paymentamount;
			temp.paymentcurrencycode = servicePayment.paymentcurrencycode;
			temp.serviceconfigID = servicePayment.serviceconfigID;
			temp.servicepaymentid = servicePayment.servicepaymentid;
			temp.paymentconfigid = servicePayment.paymentconfigid;
			temp.countryid = servicePayment.countryid;
			temp.deviceudidid = securePreferences.getString(Constant.UUID);
			temp.customerid = securePreferences.getString(Constant.UserID);
			new GetTrackIDService(temp).execute();
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}
	}

	/**
	 * Requests a track id for the prepared payment and, on success, opens the confirmation
	 * summary; its result handler also reads servicePayment for the total, commission, VAT and
	 * cashback.
	 */
	public class GetTrackIDService extends AsyncTask<String, Integer, String> {
		TrackIDEntity temp;
		public GetTrackIDService(TrackIDEntity t) {
			temp = t;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		/**
		 * Every field goes through String.valueOf, so a null becomes the text "null"; a
		 * JSONException returns "ERROR", which onPostExecute treats as failure.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			String jsondata = "";
			try {
				JSONObject json = new JSONObject();
				json.put("PaymentChannelCode", String.valueOf(temp.PaymentChannelCode));
				json.put("ServiceCode", String.valueOf(temp.ServiceCode));
				json.put("AccountInfo", String.valueOf(temp.mobilenumber));
				json.put("Amount", String.valueOf(temp.Amount));
				json.put("msisdn", String.valueOf(temp.mobilenumber));
				json.put("serviceName", String.valueOf(temp.serviceName));
				json.put("countryCode", String.valueOf(temp.countryCode));
				json.put("serviceamount", String.valueOf(temp.serviceamount));
				json.put("servicecurrencyCode", String.valueOf(temp.servicecurrencyCode));
				json.put("paymentamount", String.valueOf(temp.paymentamount));
				json.put("paymentcurrencycode", String.valueOf(temp.paymentcurrencycode));
				json.put("serviceconfigID", String.valueOf(temp.serviceconfigID));
				json.put("servicepaymentid", String.valueOf(temp.servicepaymentid));
				json.put("paymentconfigid", String.valueOf(temp.paymentconfigid));
				json.put("countryid", String.valueOf(temp.countryid));
				json.put("customerid", String.valueOf(temp.customerid));
				json.put("deviceudidid", String.valueOf(temp.deviceudidid));
				json.put("paymenttype", String.valueOf(temp.paymenttype));
				jsondata = json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERROR";
			}
			// uc.getServicesOM returns the reply as text; the handler below expects the JSON after
			// ":::".
			String response = uc.getServicesOM("gettrackidv2", jsondata, context);
			return response;
		}

		@Override
		protected void onPostExecute(String res) {
			// The loading dialog is hidden before the reply is examined, so every outcome clears
			// it.
			if (GlobalState.LOG)
				Log.i("RESPONSESSSSS", res);
			uc.hideDialog(loadingDialog);
			// This task rejects only replies starting with "ERROR", whereas the other tasks
			// require a leading "OK"; a reply without ":::" throws on index 1 and reaches the
			// catch.
			if (!res.startsWith("ERROR")) {
				try {
					JSONObject response = new JSONObject(res.split(":::")[1]);
					JSONObject statusInfoJson = response
							.getJSONObject("statusInfo");
					// Status "0" means the request was refused. An "UNKNOWN ERROR" description
					// gets the generic message; otherwise a message built with Info1 is shown, and
					// no summary follows.
					if (statusInfoJson.getString("Status").equals("0")) {
						String StatusDescription = statusInfoJson.getString("StatusDescription");
						if(StatusDescription.startsWith("UNKNOWN ERROR")){
							ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
							return;
						}
						JSONArray Translations = statusInfoJson.getJSONArray("Translations");
						JSONObject Infos=statusInfoJson.getJSONObject("Infos");
						StatusDescriptionamount=" "+Infos.getString("Info1");
						Log.d("Amounttttttt",""+StatusDescriptionamount);
						// Arabic and French take the translated text for that language from
						// Translations and append the amount; English appends the amount to the
						// server's description; other languages show the description alone.
						if(lang.toLowerCase().equals("ar")){
							StatusDescription=uc.TranslateText(Translations, "Ar",StatusDescriptionamount)+StatusDescriptionamount;
                            Log.d("Ar In LowerCaseeee...",""+StatusDescription);
						}else if(lang.toLowerCase().equals("fr")){
							StatusDescription=uc.TranslateText(Translations, "Fr",StatusDescriptionamount)+StatusDescriptionamount;
						}else if(lang.toLowerCase().equals("en")){
							StatusDescription=StatusDescription+StatusDescriptionamount;
						}
						uc.ShowErrorDialog(StatusDescription,context);
						return;
					}
					// Summary values: name is the reference and the channel name comes from the
					// button text; the service and payment amounts are reformatted with their
					// codes, and the total comes from servicePayment.
					String trackid = response.getString("Trackid");
					String name = temp.mobilenumber;
					String serviceName = paymenttype.getText().toString();
					String trackIDamount = uc.FormatNumber(Double.parseDouble(temp.paymentamount.replace(",","")));
					trackIDamount = trackIDamount + " " + temp.paymentcurrencycode;
					String Pamount = uc.FormatNumber(Double.parseDouble(temp.serviceamount.replace(",","")));
					Pamount = Pamount + " " + temp.servicecurrencyCode;
					String tot = uc.FormatNumber(Double.parseDouble(servicePayment.paymentamount.replace(",","")));
					tot = tot + " " + paymentCurrencyCode;
					// Argument order matters: the title text goes in as serviceName, the button
					// text as paymentChannelName, and the service amount as trackamount.
					confirmationDialogue1(trackid, name, title.getText()
							.toString(), serviceName, tot,servicePayment.Commission,
							trackIDamount, Pamount,servicePayment.info2,servicePayment.VAT,servicePayment.CB);
				} catch (Exception e) {
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
				}
			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	/**
	 * Builds a localized plain-text summary in a dialog and pays only when the user presses
	 * submit; Arabic and other languages have separate but parallel branches, each split into
	 * UMEME and other services.
	 */
	private void confirmationDialogue1(final String trackid, String name,String serviceName, String paymentChannelName, String totalAmount,String Commission, String trackIDamount2,String trackamount,String mobilenumberbalkan,String tax,String cb) {
		// Plain dialog using the summerydialogue1 layout, with a transparent window background and
		// centred on screen.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.summerydialogue1);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setGravity(Gravity.CENTER);
		String summary="";

		if (lang.toLowerCase().equals("ar")) {

			// UMEME summaries include the customer name and always list the fees line; VAT and
			// cashback lines appear only when their formatted value is not "0".
			if (servicePayment.ServiceCode.equalsIgnoreCase("UMEME")) {
				summary =uc.GetString(R.string.ogmoneyrefno, context) + ": " + trackid
						+ "\n";
				summary = summary + getResources().getString(R.string.Customername)
						+ waterbalance.CustomerName + "\n";
				summary = summary + RefTitle + ": "
						+ name + "\n";
				if(waterbalance.isMSISDNreq.equals("True"))
					summary = summary + getResources().getString(R.string.customermobile) + mobilenumberbalkan + "\n";
				summary = summary + uc.GetString(R.string.sservice, context) + ": "
						+ serviceName + "\n";
				summary = summary + uc.GetString(R.string.spayment_type, context) + ": "
						+ paymentChannelName + "\n";
				summary = summary +  getResources().getString(R.string.amounttransferred)
						+ trackamount + "\n";
				summary =summary + getResources()
						.getString(R.string.taxesogmoneycharges) + ": " + Commission + " " + paymentCurrencyCode + "\n";
				if(!tax.equalsIgnoreCase("0"))
					summary = summary + getResources().getString(R.string.vat)
							+ ": " + tax + " " + paymentCurrencyCode + "\n";
				if(!cb.equalsIgnoreCase("0"))
					summary = summary + getResources().getString(R.string.cashback)
							+ ": " + cb + " " + paymentCurrencyCode + "\n";
				summary = summary +  getResources().getString(R.string.amounttendered) + ": "
						+ totalAmount + "\n";
			} else {

				// Other services list commission only when it is not "0", using commissionNG for
				// country code "NG" and uc.getComString elsewhere.
				summary = uc.GetString(R.string.srefNo, context) + ": " + trackid
						+ "\n";
				summary = summary + RefTitle + ": "
						+ name + "\n";
				if (waterbalance.isMSISDNreq.equals("True"))
					summary = summary + uc.GetString(R.string.smob, context) + ": " + mobilenumberbalkan + "\n";
				summary = summary + uc.GetString(R.string.sservice, context) + ": "
						+ serviceName + "\n";
				summary = summary + uc.GetString(R.string.spayment_type, context) + ": "
						+ paymentChannelName + "\n";
				summary = summary + uc.GetString(R.string.ServiceAmount, context) + ": "
						+ trackamount + "\n";
				if (!Commission.equalsIgnoreCase("0")) {
					if (countryCode.equalsIgnoreCase("NG"))
						summary = summary + getResources().getString(R.string.commissionNG)
								+ ": "
								+ Commission + " "
								+ paymentCurrencyCode + "\n";

					else
						summary=summary+uc.getComString(Commission, paymentCurrencyCode,lang,context)+"\n";
				}
				if (!tax.equalsIgnoreCase("0")) {
					summary = summary + getResources().getString(R.string.vat)
							+ ": " + tax + " " + paymentCurrencyCode + "\n";
				}
				if (!cb.equalsIgnoreCase("0")) {
					summary = summary + getResources().getString(R.string.cashback)
							+ ": " + cb + " " + paymentCurrencyCode + "\n";
				}
				summary = summary + uc.GetString(R.string.stot, context) + ": "
						+ totalAmount + "\n";


			}
		} else {
			if (servicePayment.ServiceCode.equalsIgnoreCase("UMEME")) {
				summary =uc.GetString(R.string.ogmoneyrefno, context) + ": " + trackid
						+ "\n";
				summary = summary + getResources().getString(R.string.Customername)
						+ waterbalance.CustomerName + "\n";
				summary = summary + RefTitle + ": "
						+ name + "\n";
				if(waterbalance.isMSISDNreq.equals("True"))
					summary = summary + getResources().getString(R.string.customermobile) + mobilenumberbalkan + "\n";
				summary = summary + uc.GetString(R.string.sservice, context) + ": "
						+ serviceName + "\n";
				summary = summary + uc.GetString(R.string.spayment_type, context) + ": "
						+ paymentChannelName + "\n";
				summary = summary +  getResources().getString(R.string.amounttransferred)
						+ trackamount + "\n";
				summary =summary + getResources()
						.getString(R.string.taxesogmoneycharges) + ": " + Commission + " " + paymentCurrencyCode + "\n";
				if(!tax.equalsIgnoreCase("0"))
					summary = summary + getResources().getString(R.string.vat)
							+ ": " + tax + " " + paymentCurrencyCode + "\n";
				if(!cb.equalsIgnoreCase("0"))
					summary = summary + getResources().getString(R.string.cashback)
							+ ": " + cb + " " + paymentCurrencyCode + "\n";
				// Here the tendered-amount label is followed directly by the total, whereas the
				// Arabic UMEME branch puts ": " between them.
				summary = summary +  uc.GetString(R.string.amounttendered, context) + totalAmount + "\n";
			} else {
				summary = uc.GetString(R.string.srefNo, context) + ": " + trackid
						+ "\n";
				summary = summary + RefTitle + ": " + name + "\n";
				if (waterbalance.isMSISDNreq.equals("True"))
					summary = summary + uc.GetString(R.string.smob, context) + ": " + mobilenumberbalkan + "\n";
				summary = summary + uc.GetString(R.string.sservice, context) + ": "
						+ serviceName + "\n";
				summary = summary + uc.GetString(R.string.spayment_type, context) + ": "
						+ paymentChannelName + "\n";
				summary = summary + uc.GetString(R.string.ServiceAmount, context) + ": "
						+ trackamount + "\n";
				if (!Commission.equalsIgnoreCase("0")) {
					if (countryCode.equalsIgnoreCase("NG"))
						summary = summary + getResources().getString(R.string.commissionNG)
								+ ": "
								+ Commission
								+ " " + paymentCurrencyCode + "\n";
					else
						summary = summary + uc.getComString(Commission,paymentCurrencyCode,lang,context) + "\n";
				}
				if (!tax.equalsIgnoreCase("0")) {
					summary = summary + getResources().getString(R.string.vat)
							+ ": " + tax + " " + paymentCurrencyCode + "\n";
				}
				if (!cb.equalsIgnoreCase("0")) {
					summary = summary + getResources().getString(R.string.cashback)
							+ ": " + cb + " " + paymentCurrencyCode + "\n";
				}
				summary = summary + uc.GetString(R.string.stot, context) + ": "
						+ totalAmount + "\n";
			}
		}

		TextView txt = (TextView) dialog.findViewById(R.id.text);
		txt.setText(summary);
		Button dialogButton = (Button) dialog.findViewById(R.id.scancel);
		dialogButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// Submit calls Pay before closing the dialog; cancel closes it and the track id is not
		// used.
		Button sSubmit = (Button) dialog.findViewById(R.id.sSubmit);
		sSubmit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Pay(trackid);
				dialog.cancel();
			}
		});

		dialog.show();

	}

	/**
	 * Every login launch in this class uses request code 1. A successful return refetches the
	 * service details so that wallet channels reflect the logged-in state; other results change
	 * nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				new GetServiceForPaymentChannel().execute();
			}
		}
	}

	/**
	 * Writes the Balance text that the payment picker relies on, for top-level channels only. The
	 * saved wallet code gets balance and currency, for example balance 1500 and currency X show as
	 * "1500 X"; other wallet channels get addAccount when logged in or notLogged when not;
	 * non-wallet channels get an empty string.
	 */
	void setPayentChannels() {
		try {
			String wcode = securePreferences.getString(Constant.WCODE);
			String wbal = securePreferences.getString(Constant.WBALANCE);
			String wcur = securePreferences.getString(Constant.WCURRENCY);
			// Login and wallet data are read once before the loop; a wallet-code match takes
			// precedence over the "-W" rules.
			String isActive = securePreferences.getString(Constant.Active);
			for (int i = 0; i < tse.Voucher.PaymentChannel.size(); i++) {
				PaymentChannelService p = tse.Voucher.PaymentChannel.get(i);
				if (p.PaymentChannelCode.equals(wcode))
					tse.Voucher.PaymentChannel.get(i).Balance = wbal + " "
							+ wcur;
				else if (p.PaymentChannelCode.endsWith("-W")
						&& isActive.equalsIgnoreCase("true"))
					tse.Voucher.PaymentChannel.get(i).Balance = context
							.getResources().getString(R.string.addAccount);
				else if (p.PaymentChannelCode.endsWith("-W"))
					tse.Voucher.PaymentChannel.get(i).Balance = context
							.getResources().getString(R.string.notLogged);
				else
					tse.Voucher.PaymentChannel.get(i).Balance = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}
	}

	/**
	 * Same request as GetService, but used after login: its reply goes to data, which keeps the
	 * current selections and does not rebuild the form.
	 */
	public class GetServiceForPaymentChannel extends
			AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			// The body is hand-built with single quotes; countryCode and ServiceCode are quoted,
			// while companyID, the user id and the category id are inserted unquoted.
			String jsondata = "{'countryCode':'" + countryCode
					+ "','companyID':" + university.companyID
					+ ",'UserIdentifier': "
					+ securePreferences.getString(Constant.UserID)
					+ ",'categoryID': " + university.ServiceCategoryID
					+ ",'ServiceCode':'" + university.ServiceCode + "'}";
			String res = uc.getServicesOM("Getservicedetails1", jsondata,
					context);
			return res;
		}

		@Override
		protected void onPostExecute(String res) {
			if (GlobalState.LOG)
				Log.i("RESPONSESSSSS", res);
			// A reply starting with "OK" goes to data; anything else shows the generic error and
			// leaves tse unchanged.
			uc.hideDialog(loadingDialog);
			if (res.startsWith("OK")) {
				String response = res.split(":::")[1];
				data(response);
			} else
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}
	}

	/**
	 * Completes the payment entity with the track id, the info text for this service and language,
	 * and the localized and plain group names, then hands it to the screen matching the channel's
	 * payment type.
	 */
	private void Pay(String trackid) {
		servicePayment.TrackID = trackid;
		servicePayment.instruction = uc.getServiceInfo(tse.ServiceInfo,tse.Voucher.ServiceID, lang);
		servicePayment.serviceName = uc.getString(university.Translationssg,
				university.ServiceGroupName, lang);
		servicePayment.serviceNameEng = university.ServiceGroupName;
		try {
			// The wallet payment type needs an active login: the fingerprint screen opens when
			// that preference is "true" and the wallet password screen otherwise. Without login,
			// LoginActivity opens with request code 1, and after the refetch the user must confirm
			// again. Every other type goes to PaymentActivity.
			if (tse.Voucher.selectedPaymentChannel.PaymentType
					.equalsIgnoreCase("ONEGLOBALWALLET")) {
				if (securePreferences.getString(Constant.Active)
						.equalsIgnoreCase("true")) {
					if (securePreferences.getString(
							Constant.FingureprintAuthentication)
							.equalsIgnoreCase("true")) {
						Intent indent5 = new Intent(context,
								FingerPrintActivity.class);
						indent5.putExtra("ServicePaymentDetails",
								servicePayment);
						startActivity(indent5);
					} else {
						Intent indent5 = new Intent(context,
								WalletPasswordActivity.class);
						indent5.putExtra("ServicePaymentDetails",
								servicePayment);
						startActivity(indent5);
					}
				} else {
					Intent restartIntent = new Intent(context,
							LoginActivity.class);
					restartIntent.putExtra("ActivityResult", true);
					restartIntent.putExtra("ReturnBackOnSamePage", true);
					startActivityForResult(restartIntent, 1);
				}
			} else {
				Intent indent5 = new Intent(context, PaymentActivity.class);
				indent5.putExtra("ServicePaymentDetails", servicePayment);
				startActivity(indent5);
			}
		} catch (Exception e) {
			e.printStackTrace();
			uc.ShowErrorDialog(
					getResources()
					.getString(R.string.ERRSomeProblemOccured),
					context);
		}
	}

	/**
	 * Reparses the service details after a login and keeps the user's earlier picks; unlike
	 * setServiceData, it does not call setData, so the views, defaults and listeners from the
	 * first load remain.
	 */
	void data(String response) {
		// previous keeps the old details so that the selected channel and reference type can be
		// restored below; a refused status returns before tse is replaced.
		VoucherServiceDetailEntity previous = tse;

		try {
			// The parsing below mirrors setServiceData key for key, so a change to the reply
			// format must be made in both places.
			JSONObject j = new JSONObject(response);
			JSONObject statusInfo = j.getJSONObject("StatusInfo");
			if (!statusInfo.getString("Status").equals("1")) {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				return;
			}
			tse = new VoucherServiceDetailEntity();
			if (!j.isNull("Validations")) {
				JSONArray validations = j.getJSONArray("Validations");
				for (int m = 0; m < validations.length(); m++) {
					JSONObject validation = validations.getJSONObject(m);
					ValidationType v = new ValidationType();
					v.min = validation.getString("min");
					v.max = validation.getString("max");
					v.currencycode = validation.getString("currencycode");
					v.isAvailable = validation.getString("isAvailable");
					v.validationType = validation.getString("validationType");
					v.configID = validation.getString("configID");
					tse.validation.add(v);
				}
			}
			if (!j.isNull("UmemeReferences")) {
				JSONArray validations = j.getJSONArray("UmemeReferences");
				for (int m = 0; m < validations.length(); m++) {
					JSONObject validation = validations.getJSONObject(m);
					UmemeReferences v = new UmemeReferences();
					v.referencename = validation.getString("referencename");
					v.referencetype = validation.getString("referencetype");
					v.Translations = validation.getString("Translations");
					tse.umemeReferences.add(v);
				}
			}
			if (!j.isNull("ServiceInfo")) {
				JSONArray validations = j.getJSONArray("ServiceInfo");
				for (int m = 0; m < validations.length(); m++) {
					JSONObject info = validations.getJSONObject(m);
					ServiceInfoEntity s = new ServiceInfoEntity();
					s.ID = info.getString("ID");
					s.InfoMessage = info.getString("InfoMessage");
					s.InfoType = info.getString("InfoType");
					s.ServiceId = info.getString("ServiceId");
					s.Status = info.getString("Status");
					s.Translations = info.getString("Translations");
					tse.ServiceInfo.add(s);
				}
			}
			// As in setServiceData, tse has already been replaced here, so the earlier selections
			// are lost on this path.
			if (j.isNull("OtherServiceDetails")) {
				ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable,context);
				return;
			}
			JSONObject OtherServiceDetails = j
					.getJSONObject("OtherServiceDetails");
			tse.CompanyID = OtherServiceDetails.getString("CompanyID");
			tse.CompanyName = OtherServiceDetails.getString("CompanyName");
			tse.ComapnyNameAR = OtherServiceDetails.getString("ComapnyNameAR");

			JSONObject ServiceOther = OtherServiceDetails
					.getJSONObject("ServiceOther");
			tse.Voucher.ServiceID = ServiceOther.getString("ServiceID");
			tse.Voucher.ServiceConfigID = ServiceOther
					.getString("ServiceConfigID");
			tse.Voucher.ServiceCode = ServiceOther.getString("ServiceCode");
			tse.Voucher.ServiceName = ServiceOther.getString("ServiceName");
			tse.Voucher.Translations = ServiceOther.getString("Translations");
			tse.Voucher.ServiceType = ServiceOther.getString("ServiceType");
			tse.Voucher.ServiceCurrencyID = ServiceOther
					.getString("ServiceCurrencyID");
			tse.Voucher.ServiceCurrency = ServiceOther
					.getString("ServiceCurrency");
			tse.Voucher.ServiceTwoCurrencyCode = ServiceOther
					.getString("ServiceTwoCurrencyCode");
			tse.Voucher.ServiceThreeCurrencyCode = ServiceOther
					.getString("ServiceThreeCurrencyCode");
			tse.Voucher.isEnabled = ServiceOther.getString("isEnabled");
			JSONArray PaymentChannels = ServiceOther
					.getJSONArray("PaymentChannels");
			for (int i = 0; i < PaymentChannels.length(); i++) {
				PaymentChannelService p = new PaymentChannelService();
				JSONObject obj = PaymentChannels.getJSONObject(i);
				p.PaymentChannelID = obj.getString("PaymentChannelID");
				p.PaymentChannelConfigID = obj
						.getString("PaymentChannelConfigID");
				p.ServicePaymentID = obj.getString("ServicePaymentID");
				p.PaymentChannelName = obj.getString("PaymentChannelName");
				p.PaymentChannelNameAR = obj.getString("PaymentChannelNameAR");
				p.PaymentChannelLink = obj.getString("PaymentChannelLink");
				p.PaymentChannelCode = obj.getString("PaymentChannelCode");
				p.PaymentChannelCurrency = obj
						.getString("PaymentChannelCurrency");
				p.PaymentChannelTwoCurrencyCode = obj
						.getString("PaymentChannelTwoCurrencyCode");
				p.PaymentChannelThreeCurrencyCode = obj
						.getString("PaymentChannelThreeCurrencyCode");
				p.PaymentChannelConversionRate = obj
						.getString("PaymentChannelConversionRate");
				p.PaymentTypeID = obj.getString("PaymentTypeID");
				p.PaymentType = obj.getString("PaymentType");
				p.WalletBalance = obj.getString("WalletBalance");

				JSONObject image = obj.getJSONObject("Images");
				p.Image = image.getString("ImageURL1");

				if (!obj.isNull("PaymentChannelsCommission")) {
					JSONArray PaymentChannelsCommission = obj
							.getJSONArray("PaymentChannelsCommission");
					for (int m = 0; m < PaymentChannelsCommission.length(); m++) {
						CommissionEntity c = new CommissionEntity();
						JSONObject commission = PaymentChannelsCommission
								.getJSONObject(m);
						c.PaymentChannelCommission = commission
								.getString("PaymentChannelCommission");
						c.PaymentChannelCommissionType = commission
								.getString("PaymentChannelCommissionType");
						c.PaymentChannelTreshold = commission
								.getString("PaymentChannelTreshold");
						c.PaymentChannelTresholdType = commission
								.getString("PaymentChannelTresholdType");
						p.PaymentChannelsCommission.add(c);
					}
				}
				if (!obj.isNull("PaymentChannelsVATCommission")) {
					JSONArray PaymentChannelsCommission = obj
							.getJSONArray("PaymentChannelsVATCommission");
					for (int m = 0; m < PaymentChannelsCommission.length(); m++) {
						CommissionEntity c = new CommissionEntity();
						JSONObject commission = PaymentChannelsCommission
								.getJSONObject(m);
						c.PaymentChannelCommission = commission
								.getString("PaymentChannelCommission");
						c.PaymentChannelCommissionType = commission
								.getString("PaymentChannelCommissionType");
						c.PaymentChannelTreshold = commission
								.getString("PaymentChannelTreshold");
						c.PaymentChannelTresholdType = commission
								.getString("PaymentChannelTresholdType");
						p.VatCommission.add(c);
					}
				}
				if (!obj.isNull("paymentChannelsCashBack")) {
					JSONArray PaymentChannelsCommission = obj
							.getJSONArray("paymentChannelsCashBack");
					for (int m = 0; m < PaymentChannelsCommission.length(); m++) {
						CommissionEntity c = new CommissionEntity();
						JSONObject commission = PaymentChannelsCommission
								.getJSONObject(m);
						c.PaymentChannelCommission = commission
								.getString("PaymentChannelCommission");
						c.PaymentChannelCommissionType = commission
								.getString("PaymentChannelCommissionType");
						c.PaymentChannelTreshold = commission
								.getString("PaymentChannelTreshold");
						c.PaymentChannelTresholdType = commission
								.getString("PaymentChannelTresholdType");
						c.IncludeCommission = commission
								.getString("IncludeCommission");
						c.IncludeVAT = commission.getString("IncludeVAT");
						p.CashBack.add(c);
					}
				}
				if (!obj.isNull("PaymentChannelTunnels")) {
					JSONArray PaymentChannelTunnels = obj
							.getJSONArray("PaymentChannelTunnels");
					for (int m = 0; m < PaymentChannelTunnels.length(); m++) {
						TunnelEntity t = new TunnelEntity();
						JSONObject tunnel = PaymentChannelTunnels
								.getJSONObject(m);
						t.PaymentChannelTunnelCode = tunnel
								.getString("PaymentChannelTunnelCode");
						t.PaymentChannelAmountType = tunnel
								.getString("PaymentChannelAmountType");
						t.PaymentChannelTreshold = tunnel
								.getString("PaymentChannelTreshold");
						t.PaymentChannelTresholdType = tunnel
								.getString("PaymentChannelTresholdType");
						t.PaymentChannelTunnelID = tunnel
								.getString("PaymentChannelTunnelID");
						p.PaymentChannelsTunnels.add(t);
					}
				}
				if (!obj.isNull("ContainerPaymentChannels")) {
					JSONArray ContainerPaymentChannels = obj
							.getJSONArray("ContainerPaymentChannels");
					for (int k1 = 0; k1 < ContainerPaymentChannels.length(); k1++) {
						PaymentChannelService s = new PaymentChannelService();
						JSONObject objChild = ContainerPaymentChannels
								.getJSONObject(k1);
						s.PaymentChannelID = objChild
								.getString("PaymentChannelID");
						s.PaymentChannelConfigID = objChild
								.getString("PaymentChannelConfigID");
						s.ServicePaymentID = objChild
								.getString("ServicePaymentID");
						s.PaymentChannelName = objChild
								.getString("PaymentChannelName");
						s.PaymentChannelNameAR = objChild
								.getString("PaymentChannelNameAR");
						s.PaymentChannelLink = objChild
								.getString("PaymentChannelLink");
						s.PaymentChannelCode = objChild
								.getString("PaymentChannelCode");
						s.PaymentChannelCurrency = objChild
								.getString("PaymentChannelCurrency");
						s.PaymentChannelTwoCurrencyCode = objChild
								.getString("PaymentChannelTwoCurrencyCode");
						s.PaymentChannelThreeCurrencyCode = objChild
								.getString("PaymentChannelThreeCurrencyCode");
						s.PaymentChannelConversionRate = objChild
								.getString("PaymentChannelConversionRate");
						s.PaymentTypeID = objChild.getString("PaymentTypeID");
						s.PaymentType = objChild.getString("PaymentType");
						s.WalletBalance = objChild.getString("WalletBalance");

						JSONObject objChildImage = objChild
								.getJSONObject("Images");
						s.Image = objChildImage.getString("ImageURL1");

						if (!objChild.isNull("PaymentChannelsCommission")) {
							JSONArray PaymentChannelsCommission = objChild
									.getJSONArray("PaymentChannelsCommission");
							for (int m = 0; m < PaymentChannelsCommission
									.length(); m++) {
								CommissionEntity c = new CommissionEntity();
								JSONObject commission = PaymentChannelsCommission
										.getJSONObject(m);
								c.PaymentChannelCommission = commission
										.getString("PaymentChannelCommission");
								c.PaymentChannelCommissionType = commission
										.getString("PaymentChannelCommissionType");
								c.PaymentChannelTreshold = commission
										.getString("PaymentChannelTreshold");
								c.PaymentChannelTresholdType = commission
										.getString("PaymentChannelTresholdType");
								s.PaymentChannelsCommission.add(c);
							}
						}
						if (!objChild.isNull("PaymentChannelsVATCommission")) {
							JSONArray PaymentChannelsCommission = objChild
									.getJSONArray("PaymentChannelsVATCommission");
							for (int m = 0; m < PaymentChannelsCommission
									.length(); m++) {
								CommissionEntity c = new CommissionEntity();
								JSONObject commission = PaymentChannelsCommission
										.getJSONObject(m);
								c.PaymentChannelCommission = commission
										.getString("PaymentChannelCommission");
								c.PaymentChannelCommissionType = commission
										.getString("PaymentChannelCommissionType");
								c.PaymentChannelTreshold = commission
										.getString("PaymentChannelTreshold");
								c.PaymentChannelTresholdType = commission
										.getString("PaymentChannelTresholdType");
								s.VatCommission.add(c);
							}
						}
						if (!objChild.isNull("paymentChannelsCashBack")) {
							JSONArray PaymentChannelsCommission = objChild
									.getJSONArray("paymentChannelsCashBack");
							for (int m = 0; m < PaymentChannelsCommission
									.length(); m++) {
								CommissionEntity c = new CommissionEntity();
								JSONObject commission = PaymentChannelsCommission
										.getJSONObject(m);
								c.PaymentChannelCommission = commission
										.getString("PaymentChannelCommission");
								c.PaymentChannelCommissionType = commission
										.getString("PaymentChannelCommissionType");
								c.PaymentChannelTreshold = commission
										.getString("PaymentChannelTreshold");
								c.PaymentChannelTresholdType = commission
										.getString("PaymentChannelTresholdType");
								c.IncludeCommission = commission
										.getString("IncludeCommission");
								c.IncludeVAT = commission.getString("IncludeVAT");
								s.CashBack.add(c);
							}
						}
						if (!objChild.isNull("PaymentChannelTunnels")) {
							JSONArray PaymentChannelTunnels = objChild
									.getJSONArray("PaymentChannelTunnels");
							for (int m = 0; m < PaymentChannelTunnels.length(); m++) {
								TunnelEntity t = new TunnelEntity();
								JSONObject tunnel = PaymentChannelTunnels
										.getJSONObject(m);
								t.PaymentChannelTunnelCode = tunnel
										.getString("PaymentChannelTunnelCode");
								t.PaymentChannelAmountType = tunnel
										.getString("PaymentChannelAmountType");
								t.PaymentChannelTreshold = tunnel
										.getString("PaymentChannelTreshold");
								t.PaymentChannelTresholdType = tunnel
										.getString("PaymentChannelTresholdType");
								t.PaymentChannelTunnelID = tunnel
										.getString("PaymentChannelTunnelID");
								s.PaymentChannelsTunnels.add(t);
							}
						}
						p.ContainerPaymentChannels.add(s);
					}
				}
				tse.Voucher.PaymentChannel.add(p);
			}
			if (!ServiceOther.isNull("Areas")) {
				JSONArray Areas = ServiceOther.getJSONArray("Areas");
				for (int i = 0; i < Areas.length(); i++) {
					AreaEntity a = new AreaEntity();
					JSONObject area = Areas.getJSONObject(i);
					a.AreaCode = area.getString("AreaCode");
					a.AreaName = area.getString("AreaName");
					a.AreaNameAr = area.getString("AreaNameAr");
					tse.Voucher.areas.add(a);
				}
				// setOnClickListener replaces the earlier listener, so repeating it here adds no
				// second handler.
				if (tse.Voucher.areas.size() > 0) {
					area.setVisibility(View.VISIBLE);
					areatext.setVisibility(View.VISIBLE);
					area.setOnClickListener(this);
				}
			}
			if (GlobalState.LOG)
				Log.i("WaterDetail", "DONE");
			// The channel and reference type chosen before login stay selected.
			if (previous != null) {
				// The restored channel is the object from the earlier parse, not its counterpart
				// in the new list, so its fees and balance are the ones read before login.
				tse.Voucher.selectedPaymentChannel = previous.Voucher.selectedPaymentChannel;
				tse.selectedUmemeService = previous.selectedUmemeService;
			}
			// Balances are rewritten for the new list, so the wallet channel shows the logged-in
			// balance.
			setPayentChannels();
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			if (GlobalState.LOG)
				Log.i("ERROR", e.toString());
		}
	}

	/**
	 * Initial service-details fetch started from onCreate; a reply starting with "OK" is split on
	 * ":::" and the second part goes to setServiceData.
	 */
	public class GetService extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			// Same body as in GetServiceForPaymentChannel, built from the service entity and the
			// stored user id.
			String jsondata = "{'countryCode':'" + countryCode
					+ "','companyID':" + university.companyID
					+ ",'UserIdentifier': "
					+ securePreferences.getString(Constant.UserID)
					+ ",'categoryID': " + university.ServiceCategoryID
					+ ",'ServiceCode':'" + university.ServiceCode + "'}";
			String res = uc.getServicesOM("Getservicedetails1", jsondata,
					context);
			return res;
		}

		@Override
		protected void onPostExecute(String res) {
			if (GlobalState.LOG)
				Log.i("RESPONSESSSSS", res);
			uc.hideDialog(loadingDialog);
			if (res.startsWith("OK")) {
				String response = res.split(":::")[1];
				setServiceData(response);
			} else
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}
	}

	/**
	 * Looks up the typed reference with the service code and param1 (area code, reference type or
	 * empty string); on status "1" it stores the reply in waterbalance, adjusts the form and marks
	 * the reference valid.
	 */
	public class GetBalanceService extends AsyncTask<String, Integer, String> {
		String studentno, ServiceCode, param1;

		/**
		 * The constructor runs on the UI thread when the task is created and resets the package,
		 * mobile number, amount, details and valid flag, so results for an earlier reference never
		 * survive a new lookup.
		 */
		public GetBalanceService(String studentno, String servicecode,
								 String param1) {
			this.studentno = studentno;
			this.ServiceCode = servicecode;
			this.param1 = param1;
			selectedpackage = -1;
			packages.setText("");
			mobilenumber.setVisibility(View.GONE);
			mobilenumbertext.setVisibility(View.GONE);
			amount.setEnabled(true);
			amount.setText("");
			valid = false;
			details.setText("");
			details.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... arg0) {
			String jsondata;
			try {
				JSONObject json = new JSONObject();
				// The reference goes out under msisdn whatever the category; a JSONException
				// returns "ERROR", which fails the "OK" check below.
				json.put("msisdn", String.valueOf(studentno));
				json.put("servicename", String.valueOf(ServiceCode));
				json.put("countrycode", String.valueOf(countryCode));
				json.put("param1", String.valueOf(param1));
				jsondata = json.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERROR";
			}
			// The lookup uses the "ServiceType" operation, and its reply is expected as "OK", then
			// ":::", then JSON.
			String response = uc.getServicesOM("ServiceType", jsondata, context);
			return response;
		}

		@Override
		protected void onPostExecute(String res) {
			if (GlobalState.LOG)
				Log.i("RESP", res);
			uc.hideDialog(loadingDialog);
			if (res.startsWith("OK")) {
				try {
					String response = res.split(":::")[1];
					JSONObject j = new JSONObject(response);
					Log.d("Response data is test",""+j);
					// Only status "1" stores a new waterbalance; on any other status the earlier
					// one remains, but valid stays false.
					if (j.getString("status").equals("1")) {
						waterbalance = new WaterBalanceEntity();
						waterbalance.status = j.getString("status");
						waterbalance.statusDescription = j
								.getString("statusDescription");
						waterbalance.ServiceType = j.getString("ServiceType");
						waterbalance.Balance = j.getString("Balance");
						waterbalance.CustomerName = j.getString("CustomerName");
						waterbalance.isEditable = j.getString("isEditable");
						waterbalance.isMSISDNreq = j.getString("isMSISDNreq");
						waterbalance.Expiry = j.getString("Expiry");
						waterbalance.Info = j.getString("Info");
						// networktype is optional and defaults to an empty string; every other key
						// is required.
						if(j.isNull("networktype"))
							waterbalance.networktype="";
						else
							waterbalance.networktype = j.getString("networktype");
						// Packages stay hidden until the reply proves there are some. A
						// non-editable reply locks the amount to Balance, and through the text
						// watcher that also runs getAmount.
						details.setVisibility(View.VISIBLE);
						packages.setVisibility(View.GONE);
						if (waterbalance.isEditable.equals("False")) {
							amount.setEnabled(false);
							amount.setText(waterbalance.Balance);
						} else {
							amount.setEnabled(true);
						}

						try {
							// One specific group name shows only the customer name; all others
							// also show the amount due.
							if(university.ServiceGroupName.equalsIgnoreCase("Nile University")){
								details.setText(getResources().getString(R.string.name)
										+ ": " + waterbalance.CustomerName);
							}else{
								details.setText(getResources().getString(R.string.name)
										+ ": " + waterbalance.CustomerName
										+ "\n"
										+ getResources().getString(R.string.AmountDue)
										+ waterbalance.Balance);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// When packages are returned, the package picker replaces the amount
						// field, and Next then requires a pick for TV services.
						if (!j.isNull("Packages")) {
							JSONArray Packages = j.getJSONArray("Packages");
							for (int i = 0; i < Packages.length(); i++) {
								JSONObject obj = Packages.getJSONObject(i);
								PackageEntity w = new PackageEntity();
								w.PackageCode = obj.getString("PackageCode");
								w.PackageDesc = obj.getString("PackageDesc");
								w.PackageName = obj.getString("PackageName");
								w.PackagePrice = obj.getString("PackagePrice");
								waterbalance.Packages.add(w);
							}
							amountText.setText(uc.GetString(R.string.BouquetPackage, context));
							packages.setVisibility(View.VISIBLE);
							amount.setVisibility(View.GONE);

						}
						// A required mobile number shows its field and moves focus there; Next
						// then insists on it.
						if(waterbalance.isMSISDNreq.equals("True")){
							mobilenumber.setVisibility(View.VISIBLE);
							mobilenumber.requestFocus();
							mobilenumbertext.setVisibility(View.VISIBLE);
						}
						// valid is set only after waterbalance is complete, which lets Next read
						// waterbalance without a null check.
						valid = true;
						// The preview is refreshed once the lookup state is complete.
						getAmount();
					} else if (j.getString("status").equals("999")) {
						ShowErrorDialog.ShowErrorDialog(
								ShowErrorDialog.SomeProblemOccured, context);
					} else {

						ShowErrorDialog.ShowErrorDialog(
								getString(R.string.invalidNumber) + " "
										+ RefTitle,
								context);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(
							ShowErrorDialog.SomeProblemOccured, context);
				}

			} else {
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

}
