/*
 * Runs the money-zakat payment screen. The user enters an amount, the server returns the zakat due
 * on it, and the user picks a donation centre and a payment channel before a tracking ID is
 * requested and a filled payment record is passed to a payment activity. On start it loads service
 * details for the entry passed in the "ZakatInfo" extra and keeps only the "Zakat-M" service in
 * the shared field goldsilver, which every later step reads. Choosing a channel or centre, or
 * receiving a new due amount, recomputes the charge breakdown. The Next button then validates the
 * inputs, builds the payment, fetches a track ID, shows a summary and dispatches to the matching
 * payment activity. A login launched with request code 1 that ends with RESULT_OK reloads the
 * service details so channel balances match the new session.
 */
package com.lordavio.zakat;

import android.app.Activity;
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
import android.widget.EditText;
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

public class MoneyZakatActivity extends Activity implements OnClickListener {

	/**
	 * Process-wide state that supplies the preference file name, the encryption keys and the base
	 * path for images.
	 */
	GlobalState gs;
	UtilityClass uc;
	String lang;
	Context context;
	/**
	 * Entry taken from the launching intent. Its companyID, ServiceCategoryID and ServiceCode go
	 * into both service-detail requests, and its Image is appended to the image base path to form
	 * the logo URL.
	 */
	TelecomOperatorEntity zakat;
	/**
	 * Service chosen from the details response. It stays null until setServiceData finds an entry
	 * coded "Zakat-M", and it is replaced on each reload. It holds the donation centres, the
	 * payment channels and the currently selected channel that the charge calculations read.
	 */
	GoldSilverService goldsilver;
	TextView title, conversion, commission;
	SecurePreferences securePreferences;
	Button calculate, donationcenter, paymentchannel;
	/**
	 * Shared by all four async tasks: each one assigns it in onPreExecute and hides it in
	 * onPostExecute, so overlapping tasks would overwrite each other's reference.
	 */
	Dialog loadingDialog;
	int position;
	/**
	 * zakatAmount is the due amount returned by ServiceTypeService, kept as text exactly as the
	 * server sent it. It is emptied on any failure, and Next refuses to continue while it is
	 * empty. cc is the two-letter country code read once in onCreate, and the value "NG" switches
	 * the commission label.
	 */
	String zakatAmount = "", cc = "";
	EditText amount, zakatamount;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	File cacheDir;
	/**
	 * Index into goldsilver.DonationCenter picked in the donation dialog. The value -1 means
	 * nothing is chosen yet, and Next rejects that before the index is ever used to read a centre.
	 */
	int selectedDenominationtype = -1;
	LinearLayout next;
	/**
	 * Rebuilt from scratch by both getAmount and setDataAfterValidation. The confirmation dialog
	 * and Pay read the copy built by setDataAfterValidation.
	 */
	ServicePaymentEntity payment;
	/**
	 * pc holds the selected channel's three-letter currency code, set during each charge
	 * calculation and appended to every charge line and to the confirmation total.
	 */
	String pc = "", com2 = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_zakat_activity);
		context = this;
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		// Language code such as "ar" or "fr", used to choose translated service names and error
		// texts.
		lang = getResources().getConfiguration().locale.getLanguage();
		Intent i = getIntent();
		zakat = (TelecomOperatorEntity) i.getSerializableExtra("ZakatInfo");
		// The secure preferences must exist before init runs, because the GetServiceDetails task
		// started there reads the country code and user ID from them.
		securePreferences = new SecurePreferences(context, gs.PREF_NAME,
				gs.SHAREDKEY, gs.KEYSEC);
		cc = securePreferences.getString(Constant.CCountryTwoLetterCode);
		// Builds the views and starts the first network request, so it must come after zakat and
		// securePreferences are set.
		init();
	}

	/**
	 * Shows the service logo in the selectedLogo view using the options prepared in init. The
	 * listener callbacks are empty, so loading outcomes change nothing on this screen. An empty
	 * URI shows the fallback drawable configured in the options.
	 */
	void initIcon(String imgpath) {
		ImageView image = (ImageView) findViewById(R.id.selectedLogo);
		imageLoader.displayImage(imgpath, image, options,
				new ImageLoadingListener() {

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
	 * Binds the views, makes this activity the click handler for calculate, Next, donation centre
	 * and payment channel, and configures the shared image loader. It then shows the logo and
	 * starts GetServiceDetails. The order matters: the options and the loader configuration must
	 * exist before initIcon calls displayImage.
	 */
	void init() {
		amount = (EditText) findViewById(R.id.amount);
		zakatamount = (EditText) findViewById(R.id.finalamount);
		calculate = (Button) findViewById(R.id.calculate);
		calculate.setOnClickListener(this);
		next = (LinearLayout) findViewById(R.id.Next);
		next.setOnClickListener(this);
		donationcenter = (Button) findViewById(R.id.donationcenter);
		donationcenter.setOnClickListener(this);
		paymentchannel = (Button) findViewById(R.id.paymentchannel);
		paymentchannel.setOnClickListener(this);

		conversion = (TextView) findViewById(R.id.conversion);
		commission = (TextView) findViewById(R.id.commission);

		title = (TextView) findViewById(R.id.title);
		// Display options: the view is cleared before each load, images are cached on disc and
		// scaled exactly, bitmaps are decoded as RGB_565 (two bytes per pixel instead of four for
		// ARGB_8888), and each image fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.eureka_logo)
				.resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// Disc cache folder under the app's own cache directory. Files in it are named by URL hash
		// code and the cache has no size limit.
		cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"UniversalImageLoader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();

		// ImageLoader is a process-wide singleton from getInstance, so this configuration is in
		// place before the logo request on the next line.
		imageLoader.init(config);
		// The logo URL is the global image base path concatenated directly with the entry's image
		// name, with no separator added.
		initIcon(gs.ImgPath + zakat.Image);

		new GetServiceDetails().execute();
	}

	/**
	 * Fetches the zakat service details once at start-up through the "Getservicedetails1"
	 * operation and hands the JSON part of the reply to setServiceData.
	 */
	public class GetServiceDetails extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String cc = securePreferences
					.getString(Constant.CCountryTwoLetterCode);
			String s = "";
			// The request body uses single-quoted keys. countryCode and ServiceCode are quoted
			// values, while companyID, UserIdentifier and categoryID are inserted bare, so they
			// must be valid JSON literals such as numbers.
			s = "{'countryCode':'" + cc + "','companyID':" + zakat.companyID
					+ "," + "'UserIdentifier': "
					+ securePreferences.getString(Constant.UserID)
					+ ",'categoryID': " + zakat.ServiceCategoryID + ","
					+ "'ServiceCode':'" + zakat.ServiceCode + "'}";
			return uc.getServicesOM("Getservicedetails1", s, context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (GlobalState.LOG)
				Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			// Replies are read as a status prefix and a payload separated by ":::". For example
			// "OK:::{...}" gives "{...}" as element 1 of the split. Any reply not starting with
			// "OK" shows the generic error.
			if (result.startsWith("OK")) {
				String o = result.split(":::")[1];
				setServiceData(o);
			} else { // ERROR
				uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
			}
		}
	}

	/**
	 * Parses the service-details JSON. Success requires StatusInfo.Status equal to "1" and a
	 * non-null ZakathServiceDetails array. Each element's serviceZakath object becomes a
	 * GoldSilverService with its donation centres, four Alfitra values and payment channels. Each
	 * channel carries commission, VAT, cashback and tunnel lists, plus container sub-channels
	 * parsed the same way. Any missing required key throws JSONException, and the catch at the
	 * bottom shows the generic error.
	 */
	void setServiceData(String arg) {
		try {
			JSONObject object = new JSONObject(arg);
			JSONObject ststusInfo = object.getJSONObject("StatusInfo");
			String Status = ststusInfo.getString("Status");
			if (Status.equals("1")) {
				// isNull is true both for an absent key and for an explicit JSON null, so either
				// case goes to the error branch.
				if (!object.isNull("ZakathServiceDetails")) {
					JSONArray ZakathServiceDetails = object
							.getJSONArray("ZakathServiceDetails");
					for (int j = 0; j < ZakathServiceDetails.length(); j++) {
						JSONObject cp = ZakathServiceDetails.getJSONObject(j);
						GoldSilverService gsst = new GoldSilverService();
						JSONObject serviceZakath = cp
								.getJSONObject("serviceZakath");
						gsst.ServiceID = serviceZakath.getString("ServiceID");
						gsst.ServiceConfigID = serviceZakath
								.getString("ServiceConfigID");
						gsst.ServiceCode = serviceZakath
								.getString("ServiceCode");
						gsst.ServiceName = serviceZakath
								.getString("ServiceName");
						gsst.Translations = serviceZakath
								.getString("Translations");
						gsst.ServiceType = serviceZakath
								.getString("ServiceType");
						gsst.CountryID = serviceZakath.getString("CountryID");
						gsst.ServiceCountry = serviceZakath
								.getString("ServiceCountry");
						gsst.ServiceTwoCountryCode = serviceZakath
								.getString("ServiceTwoCountryCode");
						gsst.ServiceThreeCountryCode = serviceZakath
								.getString("ServiceThreeCountryCode");
						gsst.ServiceMobileCountryCode = serviceZakath
								.getString("ServiceMobileCountryCode");
						gsst.CurrencyID = serviceZakath.getString("CurrencyID");
						gsst.ServiceCurrencyID = serviceZakath
								.getString("ServiceCurrencyID");
						gsst.ServiceCurrency = serviceZakath
								.getString("ServiceCurrency");
						gsst.ServiceTwoCurrencyCode = serviceZakath
								.getString("ServiceTwoCurrencyCode");
						gsst.ServiceThreeCurrencyCode = serviceZakath
								.getString("ServiceThreeCurrencyCode");
						gsst.isEnabled = serviceZakath.getString("isEnabled");

						// Donation centres are optional. Without them the list stays empty and the
						// donation dialog has nothing to pick.
						if (!serviceZakath.isNull("DonationCentres")) {
							JSONArray DonationCentres = serviceZakath
									.getJSONArray("DonationCentres");
							for (int w = 0; w < DonationCentres.length(); w++) {
								JSONObject dc = DonationCentres
										.getJSONObject(w);
								DonationCentersEntity Dc = new DonationCentersEntity();
								Dc.DonationId = dc.getString("DonationId");
								Dc.DonationCentre = dc
										.getString("DonationCentre");
								gsst.DonationCenter.add(Dc);
							}
						}

						// When present, exactly four values are appended in order from keys
						// "Vaue1" to "Vaue4". A missing key among them aborts the whole parse.
						if (!serviceZakath.isNull("AlfitraValues")) {
							JSONObject AlfitraValues = serviceZakath
									.getJSONObject("AlfitraValues");
							gsst.AlfitraValues.add(AlfitraValues
									.getString("Vaue1"));
							gsst.AlfitraValues.add(AlfitraValues
									.getString("Vaue2"));
							gsst.AlfitraValues.add(AlfitraValues
									.getString("Vaue3"));
							gsst.AlfitraValues.add(AlfitraValues
									.getString("Vaue4"));
						}

						// Each payment channel below needs every listed string key and an Images
						// object with ImageURL1; the nested lists after that are optional.
						if (!serviceZakath.isNull("PaymentChannels")) {
							JSONArray pcarray = serviceZakath
									.getJSONArray("PaymentChannels");
							for (int g = 0; g < pcarray.length(); g++) {
								PaymentChannelService p1 = new PaymentChannelService();
								JSONObject c = pcarray.getJSONObject(g);
								p1.PaymentChannelID = c
										.getString("PaymentChannelID");
								p1.PaymentChannelConfigID = c
										.getString("PaymentChannelConfigID");
								p1.ServicePaymentID = c
										.getString("ServicePaymentID");
								p1.PaymentChannelName = c
										.getString("PaymentChannelName");
								p1.PaymentChannelNameAR = c
										.getString("PaymentChannelNameAR");
								p1.PaymentChannelLink = c
										.getString("PaymentChannelLink");
								p1.PaymentChannelCode = c
										.getString("PaymentChannelCode");
								p1.PaymentChannelCurrency = c
										.getString("PaymentChannelCurrency");
								p1.PaymentChannelTwoCurrencyCode = c
										.getString("PaymentChannelTwoCurrencyCode");
								p1.PaymentChannelThreeCurrencyCode = c
										.getString("PaymentChannelThreeCurrencyCode");
								p1.PaymentChannelConversionRate = c
										.getString("PaymentChannelConversionRate");
								p1.PaymentTypeID = c.getString("PaymentTypeID");
								p1.PaymentType = c.getString("PaymentType");
								p1.WalletBalance = c.getString("WalletBalance");
								JSONObject image = c.getJSONObject("Images");
								p1.Image = image.getString("ImageURL1");

								// Commission tiers, each with an amount, an amount type, a
								// threshold and a threshold type. They are consumed by
								// uc.getCommission during the charge calculation.
								if (!c.isNull("PaymentChannelsCommission")) {
									JSONArray cm = c
											.getJSONArray("PaymentChannelsCommission");
									for (int t = 0; t < cm.length(); t++) {
										CommissionEntity ce = new CommissionEntity();
										JSONObject cme = cm.getJSONObject(t);
										ce.PaymentChannelCommission = cme
												.getString("PaymentChannelCommission");
										ce.PaymentChannelCommissionType = cme
												.getString("PaymentChannelCommissionType");
										ce.PaymentChannelTreshold = cme
												.getString("PaymentChannelTreshold");
										ce.PaymentChannelTresholdType = cme
												.getString("PaymentChannelTresholdType");
										p1.PaymentChannelsCommission.add(ce);
									}
								}

								// VAT tiers share the commission entity shape and are read by
								// uc.getVatCommission.
								if (!c.isNull("PaymentChannelsVATCommission")) {
									JSONArray cm = c
											.getJSONArray("PaymentChannelsVATCommission");
									for (int t = 0; t < cm.length(); t++) {
										CommissionEntity ce = new CommissionEntity();
										JSONObject cme = cm.getJSONObject(t);
										ce.PaymentChannelCommission = cme
												.getString("PaymentChannelCommission");
										ce.PaymentChannelCommissionType = cme
												.getString("PaymentChannelCommissionType");
										ce.PaymentChannelTreshold = cme
												.getString("PaymentChannelTreshold");
										ce.PaymentChannelTresholdType = cme
												.getString("PaymentChannelTresholdType");
										p1.VatCommission.add(ce);
									}
								}

								// Cashback entries add IncludeCommission and IncludeVAT flags,
								// which is why uc.getCahBackCommission is given the VAT and
								// commission amounts.
								if (!c.isNull("paymentChannelsCashBack")) {
									JSONArray cm = c
											.getJSONArray("paymentChannelsCashBack");
									for (int t = 0; t < cm.length(); t++) {
										CommissionEntity ce = new CommissionEntity();
										JSONObject cme = cm.getJSONObject(t);
										ce.PaymentChannelCommission = cme
												.getString("PaymentChannelCommission");
										ce.PaymentChannelCommissionType = cme
												.getString("PaymentChannelCommissionType");
										ce.PaymentChannelTreshold = cme
												.getString("PaymentChannelTreshold");
										ce.PaymentChannelTresholdType = cme
												.getString("PaymentChannelTresholdType");
										ce.IncludeCommission = cme
												.getString("IncludeCommission");
										ce.IncludeVAT = cme
												.getString("IncludeVAT");
										p1.CashBack.add(ce);
									}
								}

								// Tunnels carry codes, amount types and thresholds.
								// setDataAfterValidation picks one of them with uc.GetTunnel based
								// on the final payment amount.
								if (!c.isNull("PaymentChannelTunnels")) {
									JSONArray cm = c
											.getJSONArray("PaymentChannelTunnels");
									for (int t = 0; t < cm.length(); t++) {
										TunnelEntity ce = new TunnelEntity();
										JSONObject cme = cm.getJSONObject(t);
										ce.PaymentChannelTunnelCode = cme
												.getString("PaymentChannelTunnelCode");
										ce.PaymentChannelAmountType = cme
												.getString("PaymentChannelAmountType");
										ce.PaymentChannelTreshold = cme
												.getString("PaymentChannelTreshold");
										ce.PaymentChannelTresholdType = cme
												.getString("PaymentChannelTresholdType");
										ce.PaymentChannelTunnelID = cme
												.getString("PaymentChannelTunnelID");
										p1.PaymentChannelsTunnels.add(ce);
									}
								}

								// Container channels become the child rows of the channel dialog.
								// They are parsed with the same fields as their parent, but their
								// own ContainerPaymentChannels key is not read, so nesting stops
								// at one level.
								if (!c.isNull("ContainerPaymentChannels")) {
									JSONArray cpc = c
											.getJSONArray("ContainerPaymentChannels");
									for (int o = 0; o < cpc.length(); o++) {
										PaymentChannelService p2 = new PaymentChannelService();
										JSONObject p3 = cpc.getJSONObject(o);
										p2.PaymentChannelID = p3
												.getString("PaymentChannelID");
										p2.PaymentChannelConfigID = p3
												.getString("PaymentChannelConfigID");
										p2.ServicePaymentID = p3
												.getString("ServicePaymentID");
										p2.PaymentChannelName = p3
												.getString("PaymentChannelName");
										p2.PaymentChannelNameAR = p3
												.getString("PaymentChannelNameAR");
										p2.PaymentChannelLink = p3
												.getString("PaymentChannelLink");
										p2.PaymentChannelCode = p3
												.getString("PaymentChannelCode");
										p2.PaymentChannelCurrency = p3
												.getString("PaymentChannelCurrency");
										p2.PaymentChannelTwoCurrencyCode = p3
												.getString("PaymentChannelTwoCurrencyCode");
										p2.PaymentChannelThreeCurrencyCode = p3
												.getString("PaymentChannelThreeCurrencyCode");
										p2.PaymentChannelConversionRate = p3
												.getString("PaymentChannelConversionRate");
										p2.PaymentTypeID = p3
												.getString("PaymentTypeID");
										p2.PaymentType = p3
												.getString("PaymentType");
										p2.WalletBalance = p3
												.getString("WalletBalance");
										JSONObject image1 = p3
												.getJSONObject("Images");
										p2.Image = image1
												.getString("ImageURL1");

										if (!p3.isNull("PaymentChannelsCommission")) {
											JSONArray cm = p3
													.getJSONArray("PaymentChannelsCommission");
											for (int t = 0; t < cm.length(); t++) {
												CommissionEntity ce = new CommissionEntity();
												JSONObject cme = cm
														.getJSONObject(t);
												ce.PaymentChannelCommission = cme
														.getString("PaymentChannelCommission");
												ce.PaymentChannelCommissionType = cme
														.getString("PaymentChannelCommissionType");
												ce.PaymentChannelTreshold = cme
														.getString("PaymentChannelTreshold");
												ce.PaymentChannelTresholdType = cme
														.getString("PaymentChannelTresholdType");
												p2.PaymentChannelsCommission.add(ce);
											}
										}

										if (!p3.isNull("PaymentChannelsVATCommission")) {
											JSONArray cm = p3
													.getJSONArray("PaymentChannelsVATCommission");
											for (int t = 0; t < cm.length(); t++) {
												CommissionEntity ce = new CommissionEntity();
												JSONObject cme = cm
														.getJSONObject(t);
												ce.PaymentChannelCommission = cme
														.getString("PaymentChannelCommission");
												ce.PaymentChannelCommissionType = cme
														.getString("PaymentChannelCommissionType");
												ce.PaymentChannelTreshold = cme
														.getString("PaymentChannelTreshold");
												ce.PaymentChannelTresholdType = cme
														.getString("PaymentChannelTresholdType");
												p2.VatCommission.add(ce);
											}
										}

										if (!p3.isNull("paymentChannelsCashBack")) {
											JSONArray cm = p3
													.getJSONArray("paymentChannelsCashBack");
											for (int t = 0; t < cm.length(); t++) {
												CommissionEntity ce = new CommissionEntity();
												JSONObject cme = cm
														.getJSONObject(t);
												ce.PaymentChannelCommission = cme
														.getString("PaymentChannelCommission");
												ce.PaymentChannelCommissionType = cme
														.getString("PaymentChannelCommissionType");
												ce.PaymentChannelTreshold = cme
														.getString("PaymentChannelTreshold");
												ce.PaymentChannelTresholdType = cme
														.getString("PaymentChannelTresholdType");
												ce.IncludeCommission = cme
														.getString("IncludeCommission");
												ce.IncludeVAT = cme
														.getString("IncludeVAT");
												p2.CashBack.add(ce);
											}
										}

										if (!p3.isNull("PaymentChannelTunnels")) {
											JSONArray cm = p3
													.getJSONArray("PaymentChannelTunnels");
											for (int t = 0; t < cm.length(); t++) {
												TunnelEntity ce = new TunnelEntity();
												JSONObject cme = cm
														.getJSONObject(t);
												ce.PaymentChannelTunnelCode = cme
														.getString("PaymentChannelTunnelCode");
												ce.PaymentChannelAmountType = cme
														.getString("PaymentChannelAmountType");
												ce.PaymentChannelTreshold = cme
														.getString("PaymentChannelTreshold");
												ce.PaymentChannelTresholdType = cme
														.getString("PaymentChannelTresholdType");
												ce.PaymentChannelTunnelID = cme
														.getString("PaymentChannelTunnelID");
												p2.PaymentChannelsTunnels.add(ce);
											}
										}
										p1.ContainerPaymentChannels.add(p2);
									}
								}
								gsst.PaymentChannel.add(p1);
							}
						}
						// only the money zakat service is used on this screen
						if (gsst.ServiceCode.equals("Zakat-M")) {
							goldsilver = gsst;
							break;
						}
					}
					// The title comes from uc.getString with the service's Translations, its
					// English name and the device language. GetTrackIDService later reads this
					// displayed title as the service name for the summary.
					title.setText(uc.getString(goldsilver.Translations,
							goldsilver.ServiceName, lang));
					// Clearing the channel text forces a new channel choice after every reload,
					// because Next checks this text is non-empty.
					paymentchannel.setText("");
					// Fills in the balance labels of the new channel list from the stored wallet
					// preferences.
					setPayentChannels();
				} else {
					uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
				}
			} else { // Error
				uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
			uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
		}
	}

	/**
	 * Handles the four controls registered in init. Calculate asks the server for the due amount.
	 * The donation centre and payment channel buttons open picker dialogs whose selections
	 * recompute the charges. Next runs the validation chain that leads to the track ID request.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.calculate:
			try {
				// The raw entered text is sent to the server as typed. An empty field shows
				// ERRAmount, and the network is checked before the task starts.
				String Amount = amount.getText().toString();
				if (Amount.length() > 0) {
					if (uc.checkInternetConnection(context)) {
						// Arguments are the service code, the amount, the service currency, empty
						// donation centre, persons and karat fields, and weight "0". An exception
						// here, including one from goldsilver not yet being loaded, is caught
						// below and shows the generic error.
						new ServiceTypeService(goldsilver.ServiceCode, Amount,
								goldsilver.ServiceThreeCurrencyCode, "", "", "",
								"0").execute();
					} else {
						uc.ShowErrorDialog(R.string.ERRInternet, context);
					}
				} else {
					uc.ShowErrorDialog(this.getResources().getString(
							R.string.ERRAmount), context);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
			}
			break;

		case R.id.donationcenter:
			// The service details must have loaded before a centre list can be shown.
			if (goldsilver == null) {
				uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
				break;
			}
			DonationCenterAdapter dca = new DonationCenterAdapter(context,
					R.layout.denomination_tab1, goldsilver.DonationCenter);
			// requestFeature must be called before setContentView further down, or Android throws
			// at runtime.
			final Dialog dialog = new Dialog(context, R.style.CustomDialog);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.country_list_popup1, null,
					false);
			TextView title = (TextView) layout.findViewById(R.id.title);
			title.setText(getResources().getString(R.string.SelectDonationCenter));
			ListView listView = (ListView) layout.findViewById(R.id.listView);
			listView.setAdapter(dca);
			listView.requestFocus();
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The parameter position shadows the unused field of the same name. The index
					// is stored so setDataAfterValidation can read the centre name and ID later.
					selectedDenominationtype = position;
					donationcenter
							.setText(goldsilver.DonationCenter.get(position).DonationCentre);
					dialog.cancel();
					// Recomputes the charges. If no channel or amount is set yet, getAmount's own
					// catch absorbs the failure and leaves the charge labels cleared.
					getAmount();
				}
			});
			Button cancel = (Button) layout.findViewById(R.id.cancel);
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.setContentView(layout);
			dialog.show();
			break;

		case R.id.Next:
			// Checks run in this order: due amount present, channel chosen, centre chosen, then
			// login state. A user whose Active flag is "true" proceeds to build the payment.
			// Otherwise, an Activation value of "1" offers to log in again, and anything else
			// opens login directly with request code 1.
			if (zakatAmount.length() > 0) {
				if (paymentchannel.getText().toString().length() > 0) {
					if (selectedDenominationtype != -1) {
						if (securePreferences.getString(Constant.Active)
								.equalsIgnoreCase("true")) {
							setDataAfterValidation();
						} else {
							if (securePreferences.getString(Constant.Activation)
									.equals("1")) {
								previousUserNotifyDialog();
							} else {
								Intent ii = new Intent(context,
										LoginActivity.class);
								ii.putExtra("ReturnBackOnSamePage", true);
								// When login returns RESULT_OK, onActivityResult reloads the
								// details. That clears the chosen channel, so the user must pick
								// one again and press Next again.
								startActivityForResult(ii, 1);
							}
						}
					} else {
						uc.ShowErrorDialog(R.string.ERRDonationCenter, context);
					}
				} else {
					uc.ShowErrorDialog(R.string.ERRPaymentChannel, context);
				}
			} else {
				uc.ShowErrorDialog(R.string.ERRFinalAmount, context);
			}
			break;

		// Shows the channels as an expandable list whose groups are top-level channels and whose
		// children are their container sub-channels.
		case R.id.paymentchannel:
			final Dialog dialog1 = new Dialog(context, R.style.CustomDialog);
			dialog1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			ContainerPaymentChannelAdapter cpca = new ContainerPaymentChannelAdapter(
					this, goldsilver.PaymentChannel);
			LayoutInflater inflater1 = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout1 = inflater1.inflate(
					R.layout.payment_expandable_list, null, false);
			ExpandableListView el = (ExpandableListView) layout1
					.findViewById(R.id.expandableListView);
			el.setAdapter(cpca);

			TextView title1 = (TextView) layout1.findViewById((R.id.title));
			title1.setText(getResources().getString(
					R.string.selectPaymentChannel));
			el.setOnGroupExpandListener(new OnGroupExpandListener() {
				// Expanding a group that has sub-channels only reveals them. Leaf groups act as a
				// selection and close the dialog in every branch. A wallet channel (code ending
				// "-W") while logged out starts login. A wallet whose balance label equals the
				// addAccount text shows a toast and is not selected. Any other channel becomes
				// selectedPaymentChannel, its name goes on the button, and the charges are
				// recomputed.
				public void onGroupExpand(int groupPosition) {
					// groups holding sub-channels just expand
					if (goldsilver.PaymentChannel.get(groupPosition).ContainerPaymentChannels
							.size() <= 0) {
						if (goldsilver.PaymentChannel.get(groupPosition).PaymentChannelCode
								.endsWith("-W")
								&& !securePreferences.getString(Constant.Active)
										.equalsIgnoreCase("true")) {
							Intent i = new Intent(context, LoginActivity.class);
							i.putExtra("ActivityResult", true);
							startActivityForResult(i, 1);
						} else if (goldsilver.PaymentChannel
								.get(groupPosition).PaymentChannelCode
								.endsWith("-W")
								&& goldsilver.PaymentChannel.get(groupPosition).Balance
										.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
							Toast.makeText(
									context,
									getResources().getString(
											R.string.addAccount),
									Toast.LENGTH_LONG).show();
						} else {
							goldsilver.selectedPaymentChannel = goldsilver.PaymentChannel
									.get(groupPosition);
							paymentchannel
									.setText(goldsilver.selectedPaymentChannel.PaymentChannelName);
							getAmount();
						}
						dialog1.cancel();
					}
				}
			});
			el.setOnChildClickListener(new OnChildClickListener() {
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					// Child rows follow the same wallet rules as groups. A non-wallet child is
					// also selected only when uc.nullCheck accepts its WalletBalance; otherwise
					// the noAccount toast appears.
					if (goldsilver.PaymentChannel.get(groupPosition).ContainerPaymentChannels
							.get(childPosition).PaymentChannelCode
							.endsWith("-W")
							&& !securePreferences.getString(Constant.Active)
									.equalsIgnoreCase("true")) {
						Intent i = new Intent(context, LoginActivity.class);
						i.putExtra("ActivityResult", true);
						startActivityForResult(i, 1);
					} else if (goldsilver.PaymentChannel.get(groupPosition).ContainerPaymentChannels
							.get(childPosition).PaymentChannelCode
							.endsWith("-W")
							&& goldsilver.PaymentChannel.get(groupPosition).ContainerPaymentChannels
									.get(childPosition).Balance
									.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
						Toast.makeText(
								context,
								getResources().getString(R.string.addAccount),
								Toast.LENGTH_LONG).show();
					} else {
						if (uc.nullCheck(goldsilver.PaymentChannel
								.get(groupPosition).ContainerPaymentChannels
								.get(childPosition).WalletBalance)) {
							goldsilver.selectedPaymentChannel = goldsilver.PaymentChannel
									.get(groupPosition).ContainerPaymentChannels
									.get(childPosition);
							paymentchannel
									.setText(goldsilver.selectedPaymentChannel.PaymentChannelName);
							getAmount();
						} else {
							Toast.makeText(
									context,
									getResources().getString(
											R.string.noAccount),
									Toast.LENGTH_LONG).show();
						}
					}
					dialog1.cancel();
					// Returning false reports the click as not consumed, leaving
					// ExpandableListView's default handling in place. The dialog has already been
					// cancelled at this point.
					return false;
				}
			});
			Button cancel1 = (Button) layout1.findViewById(R.id.cancel);
			cancel1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog1.cancel();
				}
			});
			dialog1.setContentView(layout1);
			dialog1.show();
			break;
		}
	}

	/**
	 * Asks a previously activated user to log in again. Yes starts login with ReturnBackOnSamePage
	 * and request code 1, so a successful login reloads the details. Cancel only dismisses the
	 * dialog.
	 */
	void previousUserNotifyDialog() {
		final android.app.AlertDialog alertDialog;
		alertDialog = new android.app.AlertDialog.Builder(context).create();
		alertDialog.setTitle(getResources().getString(R.string.Login));
		alertDialog.setMessage(getResources()
				.getString(R.string.registerAgain));
		alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE,
				getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent ii = new Intent(context, LoginActivity.class);
						ii.putExtra("ReturnBackOnSamePage", true);
						startActivityForResult(ii, 1);
					}
				});
		alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE,
				getResources().getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}

	/**
	 * Recomputes and shows the charges for the current due amount and channel without building a
	 * full payment. The base amount is converted when the channel's currency differs from the
	 * service's currency. VAT, commission and cashback are then computed on that base, each
	 * clamped at zero. The total is base plus VAT plus commission; cashback is listed but not
	 * subtracted. Example: base 1000 with commission 5 and VAT 0.75 gives a total of "1005.75",
	 * shown as "1000 + 5.0 + 0.75 = 1005.75", with the first figure as formatted by FormatNumber.
	 */
	private void getAmount() {
		conversion.setText("");
		commission.setText("");
		// Both labels start hidden and empty, so a failed calculation leaves no stale figures on
		// screen.
		conversion.setVisibility(View.GONE);
		commission.setVisibility(View.GONE);
		payment = new ServicePaymentEntity();
		try {
			double Camount = 0.0;
			double Vamount = 0.0, Pamount = 0.0, VAT = 0.0, CAMOUNT = 0.0;
			pc = goldsilver.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
			// Currencies are compared case-insensitively. When they match, the due amount is only
			// re-parsed and reformatted, with no conversion.
			if (goldsilver.ServiceThreeCurrencyCode
					.equalsIgnoreCase(goldsilver.selectedPaymentChannel.PaymentChannelThreeCurrencyCode)) {
				payment.paymentamount = zakatAmount;
				// Thousands separators are removed before parsing, so "1,234.5" parses as 1234.5.
				// Non-numeric text throws and ends in the catch.
				Pamount = Double.parseDouble(payment.paymentamount.replace(",",
						""));
				payment.paymentamount = uc.FormatNumber(Pamount);
			} else {
				// Converted amount is rate times due amount. For example, rate "3.76" and due
				// "100" give 376.0, stored as "376.0". Camount holds it only until it is reused
				// for the commission below.
				double dd = Double
						.parseDouble(goldsilver.selectedPaymentChannel.PaymentChannelConversionRate
								.replace(",", ""));
				Camount = dd * Double.parseDouble(zakatAmount.replace(",", ""));
				payment.paymentamount = String.valueOf(Camount);
				conversion
						.setText(uc.getConversionText(
								zakatAmount,
								goldsilver.ServiceCurrency,
								payment.paymentamount,
								goldsilver.selectedPaymentChannel.PaymentChannelThreeCurrencyCode));
				conversion.setVisibility(View.VISIBLE);
			}

			VAT = uc.getVatCommission(goldsilver.selectedPaymentChannel,
					payment.paymentamount);
			// Negative helper results are treated as no charge.
			VAT = VAT > 0 ? VAT : 0;
			Vamount = VAT;

			Camount = uc.getCommission(goldsilver.selectedPaymentChannel,
					payment.paymentamount);
			Camount = Camount > 0 ? Camount : 0;

			// Cashback needs VAT and commission already computed because its entries can include
			// them.
			CAMOUNT = uc.getCahBackCommission(
					goldsilver.selectedPaymentChannel, payment.paymentamount,
					Vamount, Camount);
			CAMOUNT = CAMOUNT > 0 ? CAMOUNT : 0;

			// The base is parsed again from the stored string so that the same value is used
			// whether or not conversion happened.
			Pamount = Double.parseDouble(payment.paymentamount.replace(",", ""));
			payment.paymentamount = String.valueOf(Pamount + Vamount + Camount);

			// The breakdown text is built only when some charge is positive. The commission and
			// VAT terms appear as raw doubles, while the base and the listed lines use
			// FormatNumber.
			if (Vamount > 0 || Camount > 0 || CAMOUNT > 0) {
				String t = uc.FormatNumber(Pamount);
				if (Camount > 0) {
					t += " + " + Camount;
				}

				if (Vamount > 0) {
					t += " + " + Vamount;
				}
				t += " = " + payment.paymentamount + " " + pc + "\n";

				if (Camount > 0) {
					// Users in country "NG" get a fixed commission label. Other countries get a
					// label from uc.getComString that depends on language.
					if (cc.equalsIgnoreCase("NG")) {
						t += getResources().getString(R.string.commissionNG)
								+ " = " + uc.FormatNumber(Camount) + " " + pc
								+ "\n";
					} else {
						t += uc.getComString(uc.FormatNumber(Camount), pc,
								lang, context) + "\n";
					}
				}
				if (Vamount > 0) {
					t += getResources().getString(R.string.vat) + " = "
							+ uc.FormatNumber(Vamount) + " " + pc + "\n";
				}
				if (CAMOUNT > 0) {
					t += getResources().getString(R.string.cashback) + " = "
							+ uc.FormatNumber(CAMOUNT) + " " + pc;
				}
				commission.setText(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called only after Next's checks pass. It repeats getAmount's arithmetic to get the final
	 * total, VAT, commission and cashback. It then fills every payment field the payment
	 * activities read, copies the request fields into a TrackIDEntity, and starts
	 * GetTrackIDService if the network is available.
	 */
	private void setDataAfterValidation() {
		payment = new ServicePaymentEntity();
		try {
			double Camount = 0.0;
			double Vamount = 0.0, Pamount = 0.0, VAT = 0.0, CAMOUNT = 0.0;
			pc = goldsilver.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
			if (goldsilver.ServiceThreeCurrencyCode
					.equalsIgnoreCase(goldsilver.selectedPaymentChannel.PaymentChannelThreeCurrencyCode)) {
				payment.paymentamount = zakatAmount;
				Pamount = Double.parseDouble(payment.paymentamount.replace(",",
						""));
				payment.paymentamount = uc.FormatNumber(Pamount);
			} else {
				double dd = Double
						.parseDouble(goldsilver.selectedPaymentChannel.PaymentChannelConversionRate
								.replace(",", ""));
				Camount = dd * Double.parseDouble(zakatAmount.replace(",", ""));
				payment.paymentamount = String.valueOf(Camount);
				conversion
						.setText(uc.getConversionText(
								zakatAmount,
								goldsilver.ServiceCurrency,
								payment.paymentamount,
								goldsilver.selectedPaymentChannel.PaymentChannelThreeCurrencyCode));
				conversion.setVisibility(View.VISIBLE);
			}

			VAT = uc.getVatCommission(goldsilver.selectedPaymentChannel,
					payment.paymentamount);
			VAT = VAT > 0 ? VAT : 0;
			Vamount = VAT;

			Camount = uc.getCommission(goldsilver.selectedPaymentChannel,
					payment.paymentamount);
			Camount = Camount > 0 ? Camount : 0;

			CAMOUNT = uc.getCahBackCommission(
					goldsilver.selectedPaymentChannel, payment.paymentamount,
					Vamount, Camount);
			CAMOUNT = CAMOUNT > 0 ? CAMOUNT : 0;

			// The total assigned next is what the tunnel choice, the track ID request and the
			// summary all use.
			Pamount = Double.parseDouble(payment.paymentamount.replace(",", ""));
			payment.paymentamount = String.valueOf(Pamount + Vamount + Camount);

			if (Vamount > 0 || Camount > 0 || CAMOUNT > 0) {
				String t = uc.FormatNumber(Pamount);
				if (Camount > 0) {
					t += " + " + Camount;
				}

				if (Vamount > 0) {
					t += " + " + Vamount;
				}
				t += " = " + payment.paymentamount + " " + pc + "\n";

				if (Camount > 0) {
					if (cc.equalsIgnoreCase("NG")) {
						t += getResources().getString(R.string.commissionNG)
								+ " = " + uc.FormatNumber(Camount) + " " + pc
								+ "\n";
					} else {
						t += uc.getComString(uc.FormatNumber(Camount), pc,
								lang, context) + "\n";
					}
				}
				if (Vamount > 0) {
					t += getResources().getString(R.string.vat) + " = "
							+ uc.FormatNumber(Vamount) + " " + pc + "\n";
				}
				if (CAMOUNT > 0) {
					t += getResources().getString(R.string.cashback) + " = "
							+ uc.FormatNumber(CAMOUNT) + " " + pc;
				}
				commission.setText(t);
			}

			payment.MobileNumber = securePreferences
					.getString(Constant.Mobile);
			payment.serviceType = "Zakat";
			payment.ServiceCode = goldsilver.ServiceCode;
			payment.paymentchannel = goldsilver.selectedPaymentChannel.PaymentChannelCode;
			payment.PaymentType = goldsilver.selectedPaymentChannel.PaymentType;
			payment.paymentcurrencycode = goldsilver.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
			payment.servicecurrencyCode = goldsilver.ServiceThreeCurrencyCode;
			payment.URL = goldsilver.selectedPaymentChannel.PaymentChannelLink;
			payment.country = securePreferences
					.getString(Constant.CCountryTwoLetterCode);
			// The tunnel is chosen from the channel's tunnels using the total that includes VAT
			// and commission, not the bare due amount.
			Pamount = Double.parseDouble(payment.paymentamount.replace(",", ""));
			payment.tunnel = uc.GetTunnel(
					goldsilver.selectedPaymentChannel.PaymentChannelsTunnels,
					Pamount);
			payment.serviceconfigID = goldsilver.ServiceConfigID;
			payment.servicepaymentid = goldsilver.selectedPaymentChannel.ServicePaymentID;
			payment.paymentconfigid = goldsilver.selectedPaymentChannel.PaymentChannelConfigID;
			payment.countryid = securePreferences
					.getString(Constant.CCountryID);
			// The service amount stays in the service currency exactly as the server returned it,
			// before any conversion or charges.
			payment.serviceamount = zakatAmount;

			// selectedDenominationtype is known to be a valid index here because Next rejects -1.
			// The centre name and its ID are both sent with the payment.
			payment.donationCenter = goldsilver.DonationCenter.get(
					selectedDenominationtype).DonationCentre;
			payment.DonationCentreId = goldsilver.DonationCenter.get(
					selectedDenominationtype).DonationId;
			// Money zakat carries no person count or karat value, and its weight is "0".
			payment.no_of_persons = "";
			payment.karats = "";
			payment.weightInGrams = "0";

			// The summary dialog hides a charge line only when its formatted string equals "0".
			payment.VAT = uc.FormatNumber(Vamount);
			payment.CB = uc.FormatNumber(CAMOUNT);
			payment.Commission = uc.FormatNumber(Camount);

			payment.WalletBalance = goldsilver.selectedPaymentChannel.WalletBalance;
			payment.paymentChannelName = goldsilver.selectedPaymentChannel.PaymentChannelName;

			// Snapshot of the payment for the track ID request. Amount and serviceamount both
			// carry the service amount, and serviceName carries the service code.
			TrackIDEntity temp = new TrackIDEntity();
			temp.PaymentChannelCode = payment.paymentchannel;
			temp.paymenttype = payment.PaymentType;
			temp.ServiceCode = payment.ServiceCode;
			temp.mobilenumber = securePreferences.getString(Constant.Mobile);
			temp.Amount = payment.serviceamount;
			temp.serviceName = payment.ServiceCode;
			temp.countryCode = payment.country;
			temp.serviceamount = payment.serviceamount;
			temp.servicecurrencyCode = payment.servicecurrencyCode;
			temp.paymentamount = payment.paymentamount;
			temp.paymentcurrencycode = payment.paymentcurrencycode;
			temp.serviceconfigID = payment.serviceconfigID;
			temp.servicepaymentid = payment.servicepaymentid;
			temp.paymentconfigid = payment.paymentconfigid;
			temp.countryid = payment.countryid;
			temp.deviceudidid = securePreferences.getString(Constant.UUID);
			temp.customerid = securePreferences.getString(Constant.UserID);
			if (uc.checkInternetConnection(context)) {
				new GetTrackIDService(temp).execute();
			} else {
				uc.ShowErrorDialog(R.string.ERRInternet, context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// /*****************GETTING TrackID*****************/
	public class GetTrackIDService extends AsyncTask<String, Integer, String> {
		/**
		 * Payment snapshot whose fields become the gettrackidv2 request body.
		 */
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
			// Every value in this body is single-quoted, unlike the service-details request, so
			// all fields go as strings.
			String s = "{'PaymentChannelCode':'" + temp.PaymentChannelCode
					+ "'," + "'ServiceCode':'" + temp.ServiceCode + "',"
					+ "'AccountInfo':'" + temp.mobilenumber + "'," + "'Amount':'"
					+ temp.Amount + "'," + "'msisdn':'" + temp.mobilenumber
					+ "'," + "'serviceName':'" + temp.serviceName + "',"
					+ "'countryCode':'" + temp.countryCode + "',"
					+ "'serviceamount':'" + temp.serviceamount + "',"
					+ "'servicecurrencyCode':'" + temp.servicecurrencyCode
					+ "'," + "'paymentamount':'" + temp.paymentamount + "',"
					+ "'paymentcurrencycode':'" + temp.paymentcurrencycode
					+ "'," + "'serviceconfigID':'" + temp.serviceconfigID
					+ "'," + "'servicepaymentid':'" + temp.servicepaymentid
					+ "'," + "'paymentconfigid':'" + temp.paymentconfigid
					+ "'," + "'countryid':'" + temp.countryid + "',"
					+ "'customerid':'" + temp.customerid + "'," + "'deviceudidid':'"
					+ temp.deviceudidid + "','paymenttype':'" + temp.paymenttype + "'}";

			return uc.getServicesOM("gettrackidv2", s, context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (GlobalState.LOG)
				Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			// Replies starting with "ERROR" are not parsed. Any other reply has its part after
			// ":::" read as JSON whose status object is keyed "statusInfo", in lower camel case
			// here.
			if (!result.startsWith("ERROR")) {
				try {
					String s = result.split(":::")[1];
					JSONObject jo = new JSONObject(s);
					JSONObject statusinfo = jo.getJSONObject("statusInfo");
					String status = statusinfo.getString("Status");
					// Status "0" is a refusal. A description starting "UNKNOWN ERROR" shows the
					// generic message. Any other description is shown with its Info1 value
					// appended.
					if (status.equals("0")) {
						String error = statusinfo.getString("StatusDescription");
						if (error.startsWith("UNKNOWN ERROR")) {
							uc.ShowErrorDialog(R.string.ERRSomeProblemOccured,
									context);
						} else {
							// For "ar" or "fr", the combined description-plus-Info1 text is passed
							// to TranslateText with that language's code, and Info1 is appended
							// once more afterwards. For example, description "Limit" and Info1
							// "500" show "Limit 500" in English.
							JSONArray translationsarray = statusinfo
									.getJSONArray("Translations");
							JSONObject infos = statusinfo.getJSONObject("Infos");
							String info = infos.getString("Info1");
							error += " " + info;
							if (lang.toLowerCase().equals("ar")) {
								error = uc.TranslateText(translationsarray,
										"Ar", error);
								error += " " + infos.getString("Info1");
							} else if (lang.toLowerCase().equals("fr")) {
								error = uc.TranslateText(translationsarray,
										"Fr", error);
								error += " " + infos.getString("Info1");
							}
							uc.ShowErrorDialog(error, context);
						}
					} else {
						// On success, the Trackid is passed with the displayed title, the channel
						// button text and the amounts to the summary dialog.
						String trackid = jo.getString("Trackid");
						String mobilenumber = temp.mobilenumber;
						String servicename = title.getText().toString();

						String channelname = paymentchannel.getText()
								.toString();
						// The payment amount line is the unformatted total followed by the channel
						// currency, while totaltext below formats the same total with
						// FormatNumber.
						String paymentamount = temp.paymentamount
								+ " "
								+ temp.paymentcurrencycode;
						String totaltext = uc
								.FormatNumber(Double
										.parseDouble(payment.paymentamount
												.replace(",", "")));

						String servicepaymentamout = temp.serviceamount
								+ " "
								+ temp.servicecurrencyCode;
						confirmationDialogue1(trackid, mobilenumber,
								servicename, channelname, totaltext + " "
										+ pc, payment.Commission,
								paymentamount, servicepaymentamout,
								payment.VAT, payment.CB);
					}
				} catch (Exception e) {
					e.printStackTrace();
					uc.ShowErrorDialog(R.string.ERRSomeProblemOccured,
							context);
				}
			}
		}
	}

	/**
	 * Shows the pre-payment summary and, on Submit, calls Pay with the track ID. The Arabic branch
	 * and the other branch build the same lines with the same labels. Service codes "bh-zain-x"
	 * and "Bh-Zain-P" (compared without case) omit the service amount, the charge lines and the
	 * total.
	 */
	private void confirmationDialogue1(final String trackID, String mobile,
			String servicename, String payment_type, String total_amount,
			String Comission, String PaymentChannelAmount,
			String serviceamount, String vat, String cashback) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.summerydialogue1);
		// A ColorDrawable with value 0 is fully transparent, so only the inflated layout's own
		// background shows.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setGravity(Gravity.CENTER);
		String string = "";
		if (lang.toLowerCase().equals("ar")) {
			string = uc.GetString(R.string.srefNo, context) + ": "
					+ trackID + "\n";
			string += uc.GetString(R.string.smob, context) + ": "
					+ mobile + "\n";
			string += uc.GetString(R.string.sservice, context) + ": "
					+ servicename + "\n";
			string += uc.GetString(R.string.spayment_type, context) + ": "
					+ payment_type + "\n";
			if (!payment.ServiceCode.equalsIgnoreCase("bh-zain-x")
					&& !payment.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
				string += uc.GetString(R.string.ServiceAmount, context)
						+ ": " + serviceamount + "\n";

			}
			string += uc.GetString(R.string.PaymentAmount, context) + ": "
					+ PaymentChannelAmount + "\n";
			if (!payment.ServiceCode.equalsIgnoreCase("bh-zain-x")
					&& !payment.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
				// Commission, VAT and cashback lines are skipped when their formatted value is
				// exactly "0".
				if (!Comission.equalsIgnoreCase("0")) {
					if (cc.equalsIgnoreCase("NG")) {
						string += getResources().getString(R.string.commissionNG)
								+ ": " + Comission + " " + pc + "\n";
					} else {
						string += uc.getComString(Comission, pc, lang, context)
								+ "\n";
					}
				}
				if (!vat.equalsIgnoreCase("0")) {
					string += getResources().getString(R.string.vat) + ": "
							+ vat + " " + pc + "\n";
				}
				if (!cashback.equalsIgnoreCase("0")) {
					string += getResources().getString(R.string.cashback)
							+ ": " + cashback + " " + pc + "\n";
				}

				string += uc.GetString(R.string.stot, context) + ": "
						+ total_amount + "\n";
			}
		} else {
			string = uc.GetString(R.string.srefNo, context) + ": "
					+ trackID + "\n";
			string += uc.GetString(R.string.smob, context) + ": "
					+ mobile + "\n";
			string += uc.GetString(R.string.sservice, context) + ": "
					+ servicename + "\n";
			string += uc.GetString(R.string.spayment_type, context) + ": "
					+ payment_type + "\n";
			if (!payment.ServiceCode.equalsIgnoreCase("bh-zain-x")
					&& !payment.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
				string += uc.GetString(R.string.ServiceAmount, context)
						+ ": " + serviceamount + "\n";

			}
			string += uc.GetString(R.string.PaymentAmount, context) + ": "
					+ PaymentChannelAmount + "\n";
			if (!payment.ServiceCode.equalsIgnoreCase("bh-zain-x")
					&& !payment.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
				if (!Comission.equalsIgnoreCase("0")) {
					if (cc.equalsIgnoreCase("NG")) {
						string += getResources().getString(R.string.commissionNG)
								+ ": " + Comission + " " + pc + "\n";
					} else {
						string += uc.getComString(Comission, pc, lang, context)
								+ "\n";
					}
				}
				if (!vat.equalsIgnoreCase("0")) {
					string += getResources().getString(R.string.vat) + ": "
							+ vat + " " + pc + "\n";
				}
				if (!cashback.equalsIgnoreCase("0")) {
					string += getResources().getString(R.string.cashback)
							+ ": " + cashback + " " + pc + "\n";
				}

				string += uc.GetString(R.string.stot, context) + ": "
						+ total_amount + "\n";
			}
		}

		TextView stv = (TextView) dialog.findViewById(R.id.text);
		stv.setText(string);
		Button cancel = (Button) dialog.findViewById(R.id.scancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button submit = (Button) dialog.findViewById(R.id.sSubmit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pay runs before the dialog closes. It reads the payment field, which must still
				// hold the record built by setDataAfterValidation.
				Pay(trackID);
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Completes the payment record with the track ID and the localized and English service names,
	 * then hands it to the next screen. Channels of type "ONEGLOBALWALLET" need an active user and
	 * go to fingerprint or password entry, depending on the stored FingureprintAuthentication
	 * flag. An inactive user is sent to login with request code 1. Every other type goes to
	 * PaymentActivity. Each payment activity receives the record in the "ServicePaymentDetails"
	 * extra.
	 */
	private void Pay(String trackid) {
		payment.TrackID = trackid;
		payment.serviceName = uc.getString(goldsilver.Translations,
				goldsilver.ServiceName, lang);
		payment.serviceNameEng = goldsilver.ServiceName;
		try {
			if (goldsilver.selectedPaymentChannel.PaymentType
					.equalsIgnoreCase("ONEGLOBALWALLET")) {
				if (securePreferences.getString(Constant.Active)
						.equalsIgnoreCase("true")) {
					if(securePreferences.getString(Constant.FingureprintAuthentication).equalsIgnoreCase("true")) {
						Intent go = new Intent(context,
								FingerPrintActivity.class);
						go.putExtra("ServicePaymentDetails", payment);
						startActivity(go);
					} else {
						Intent go = new Intent(context,
								WalletPasswordActivity.class);
						go.putExtra("ServicePaymentDetails", payment);
						startActivity(go);
					}
				} else {
					Intent ii = new Intent(context, LoginActivity.class);
					ii.putExtra("ReturnBackOnSamePage", true);
					startActivityForResult(ii, 1);
				}
			} else {
				Intent paymentpage = new Intent(context, PaymentActivity.class);
				paymentpage.putExtra("ServicePaymentDetails", payment);
				startActivity(paymentpage);
			}
		} catch (Exception e) {
			e.printStackTrace();
			uc.ShowErrorDialog(
					getResources().getString(R.string.ERRSomeProblemOccured),
					context);
		}
	}

	/**
	 * Asks the "ServiceType" operation to compute the zakat due for an entered amount. A
	 * successful result stores the returned Balance as zakatAmount, shows it with the currency,
	 * and recomputes the charges.
	 */
	public class ServiceTypeService extends AsyncTask<String, Integer, String> {

		String ServiceCode, amount, currency, DonationCentre, no_of_persons,
				karats, weightInGrams;

		public ServiceTypeService(String ServiceCode, String amount,
				String currency, String DonationCentre, String no_of_persons,
				String karats, String weightInGrams) {
			this.ServiceCode = ServiceCode;
			this.amount = amount;
			this.currency = currency;
			this.DonationCentre = DonationCentre;
			this.no_of_persons = no_of_persons;
			this.karats = karats;
			this.weightInGrams = weightInGrams;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			// This request uses the three-letter country code, while the service-details requests
			// use the two-letter code.
			String cc = securePreferences
					.getString(Constant.CCountryThreeLetterCode);
			// The donation fields are nested under DonationReq, and msisdn is sent empty.
			String s = "{'msisdn':'','servicename':'" + ServiceCode
					+ "','countrycode':'" + cc + "','DonationReq':{'amount':'"
					+ amount + "','currency':'" + currency
					+ "','DonationCentre':'" + DonationCentre
					+ "','no_of_persons':'" + no_of_persons + "','karats':'"
					+ karats + "','weightInGrams':'" + weightInGrams + "'}}";

			return uc.getServicesOM("ServiceType", s, context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (GlobalState.LOG)
				Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			if (result.startsWith("OK")) {
				try {
					String s = result.split(":::")[1];
					JSONObject jo = new JSONObject(s);
					String status = jo.getString("status");
					// Only status "1" counts as success. The due amount is the Balance string,
					// stored as-is so that getAmount can strip commas and parse it.
					if (status.equals("1")) {
						zakatamount.setText(jo.getString("Balance") + " "
								+ currency);
						zakatAmount = jo.getString("Balance");
						getAmount();
					} else {
						// Every failure path clears both the shown and the stored due amount, so
						// Next stays blocked until a new calculation succeeds.
						zakatamount.setText("");
						zakatAmount = "";
						uc.ShowErrorDialog(R.string.ERRSomeProblemOccured,
								context);
					}
				} catch (Exception e) {
					zakatamount.setText("");
					zakatAmount = "";
					e.printStackTrace();
					uc.ShowErrorDialog(R.string.ERRSomeProblemOccured,
							context);
				}
			} else {
				zakatamount.setText("");
				zakatAmount = "";
				uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
			}
		}
	}

	/**
	 * Sets the balance label of each top-level channel from stored wallet preferences. The channel
	 * whose code equals WCODE shows balance and currency, for example "250.00 USD". Other wallet
	 * channels ("-W" suffix) show the addAccount text when the user is active, or the notLogged
	 * text when not. Non-wallet channels get an empty label. Container children are not touched.
	 */
	void setPayentChannels() {
		try {
			String WCODE = securePreferences.getString(Constant.WCODE);
			String WBALANCE = securePreferences.getString(Constant.WBALANCE);
			String WCURRENCY = securePreferences.getString(Constant.WCURRENCY);
			String active = securePreferences.getString(Constant.Active);
			for (int i = 0; i < goldsilver.PaymentChannel.size(); i++) {
				PaymentChannelService pcbd = goldsilver.PaymentChannel.get(i);
				if (pcbd.PaymentChannelCode.equals(WCODE)) {
					goldsilver.PaymentChannel.get(i).Balance = WBALANCE + " "
							+ WCURRENCY;
				} else if (pcbd.PaymentChannelCode.endsWith("-W")
						&& active.equalsIgnoreCase("true")) {
					// This addAccount text is the exact value the channel dialog compares against
					// when it refuses such a wallet with a toast.
					goldsilver.PaymentChannel.get(i).Balance = context
							.getResources().getString(R.string.addAccount);
				} else if (pcbd.PaymentChannelCode.endsWith("-W")) {
					goldsilver.PaymentChannel.get(i).Balance = context
							.getResources().getString(R.string.notLogged);
				} else {
					goldsilver.PaymentChannel.get(i).Balance = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(
					ShowErrorDialog.SomeProblemOccured, context);
		}
	}

	/**
	 * Request code 1 is used by all the login launches on this screen. Only a RESULT_OK reply
	 * triggers a reload, so a cancelled login leaves the screen unchanged.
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
	 * Repeats the start-up service-details request after a login. setServiceData then replaces
	 * goldsilver, clears the channel choice and recomputes balance labels from the preferences the
	 * login updated.
	 */
	public class GetServiceForPaymentChannel extends
			AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String cc = securePreferences
					.getString(Constant.CCountryTwoLetterCode);
			String s = "";
			// Same body as the start-up request: companyID, UserIdentifier and categoryID are
			// inserted unquoted.
			s = "{'countryCode':'" + cc + "','companyID':" + zakat.companyID
					+ "," + "'UserIdentifier': "
					+ securePreferences.getString(Constant.UserID)
					+ ",'categoryID': " + zakat.ServiceCategoryID + ","
					+ "'ServiceCode':'" + zakat.ServiceCode + "'}";
			return uc.getServicesOM("Getservicedetails1", s, context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (GlobalState.LOG)
				Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			// The same "OK:::" reply format applies, and any other prefix shows the generic error.
			if (result.startsWith("OK")) {
				String o = result.split(":::")[1];
				setServiceData(o);
			} else { // ERROR
				uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
			}
		}
	}
}
