/*
 * Shows one donation service and takes the user to payment. onCreate reads the
 * TelecomOperatorEntity from the starting intent, sets up the image loader and starts GetService,
 * whose reply setServiceData parses into tse. setData then fills the form with default selections
 * and setPayentChannels labels the wallet channels. The picker dialogs in onClick change the
 * selected indexes, and each one re-runs getAmount (project amount times ticket count) or
 * getAmount1 (fixed denomination) to redraw the conversion and fee text. Next builds s and a
 * TrackIDEntity through setDataAfterValidation or setDataAfterValidation1; GetTrackIDService
 * fetches a track id, confirmationDialogue1 shows a summary and Pay hands s to the payment screen.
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
import com.lordavio.model.DonationModel;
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
import com.lordavio.model.ZakatProjectEntity;
import com.lordavio.model.ZakatSubProjectEntity;
import com.lordavio.payment_receipt.FingerPrintActivity;
import com.lordavio.payment_receipt.PaymentActivity;
import com.lordavio.payment_receipt.WalletPasswordActivity;
import com.lordavio.utility.ContainerPaymentChannelAdapter;
import com.lordavio.utility.DonationListAdapter;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.StringArrayAdapter;
import com.lordavio.utility.UtilityClass;
import com.lordavio.utility.VoucherDenominationAdapter;
import com.lordavio.utility.ZakatProjectAdapter;
import com.lordavio.utility.ZakatSubProjectAdapter;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BugandaZakatProjectActivity extends Activity implements OnClickListener {

	Button donationSelect;
	TextView donationlabel, subprojectlabel,name,mobilenumber,conversion,commission;
	Button project, subproject, paymenttype, notickets;
	LinearLayout Next;
	TextView title, txtSubProject, txtProject, amount;
	int position = -1;
	/**
	 * Service group passed in the starting intent under "ZakatProjectInfo". It supplies the logo
	 * path, the screen title and the company, category and service code keys sent with both
	 * service-detail requests.
	 */
	TelecomOperatorEntity zakat;
	/**
	 * Parsed service-detail reply. It stays null until setServiceData has run. After that every
	 * picker, amount calculation and validation method reads its Voucher lists, and data()
	 * replaces only its payment channel list.
	 */
	VoucherServiceDetailEntity tse;
	/**
	 * Payment entity for the current selection. getAmount, getAmount1 and both validation methods
	 * each replace it with a new instance. Pay adds the track id and service names to whichever
	 * instance is current when the user confirms.
	 */
	ServicePaymentEntity s;
	/**
	 * Shared by the three AsyncTasks: each stores the dialog it opens here in onPreExecute and
	 * hides it in onPostExecute, so two overlapping requests would share one reference.
	 */
	Dialog loadingDialog;
	Button denominationselect;
	Context context;

	File cacheDir;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	SecurePreferences securePreferences;

	UtilityClass uc;
	String lang;
	GlobalState gs;
	/**
	 * Three-letter currency code of the selected payment channel, refreshed by every amount
	 * calculation; the breakdown text, the confirmation summary and the final amount use it as
	 * their currency suffix.
	 */
	String pc;
	String com_2 = "";
	/**
	 * Two-letter country code read from preferences in onCreate; when it equals "NG"
	 * (case-insensitive) the commission line uses the commissionNG label instead of commission.
	 */
	String cc = "";

	/**
	 * Indexes into tse.Voucher lists and ntstr, where -1 means nothing chosen. Next rejects -1 for
	 * the project and ticket count, and for the sub-project only when the chosen project has
	 * sub-projects.
	 */
	int selectedProject = -1, selectedSubProject = -1, selectedDenomination = -1,selectedDonation=-1,
			selectedTockits=-1;

	/**
	 * Ticket-count choices shown by the notickets picker. The string at selectedTockits is parsed
	 * and multiplies the unit amount in getAmount and setDataAfterValidation, and it is also sent
	 * as weightInGrams.
	 */
	ArrayList<String>ntstr=new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buganda_zakat_selected_activity);

		context = this;
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		lang= getResources().getConfiguration().locale.getLanguage().toLowerCase();

		// Replaces the default uncaught exception handler for every thread in the process with one
		// built from this activity and SplashActivity, so crashes on this screen, including
		// unchecked exceptions from the validation methods, go through MyExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this,
				SplashActivity.class));
		// Callers must supply this extra; zakat is used without a null check just below for the
		// logo path and later for the request body.
		zakat = (TelecomOperatorEntity) getIntent().getSerializableExtra(
				"ZakatProjectInfo");
		// Preferences are opened with the name and keys held in GlobalState. The same instance
		// later answers the login, activation, wallet and user-id lookups.
		securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		cc = securePreferences.getString(Constant.CCountryTwoLetterCode);

		conversion= (TextView) findViewById(R.id.conversion);
		commission=(TextView)findViewById(R.id.commission);
		
		
		// Shows the loading drawable when the URI is empty and clears the view before each load.
		// It caches on disc, scales to the exact view size and decodes as RGB_565, which uses two
		// bytes per pixel instead of four. The image fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loading).resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// Disc cache lives in an app-owned directory under the given relative path; the unlimited
		// cache never evicts by size, and file names are hash codes of the image URIs.
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();
		imageLoader.init(config);
		// The logo URL is the GlobalState.ImgPath prefix joined directly to the entity's Image
		// value, with no separator added.
		initIcon(gs.ImgPath + zakat.Image);
		// Runs the service-detail request off the main thread; the form stays empty until
		// onPostExecute passes the reply to setServiceData.
		new GetService().execute();
	}
	/**
	 * Public with a single View parameter, which is the signature a layout onClick attribute
	 * needs. CLEAR_TOP returns to an existing MainActivity and removes the activities above it,
	 * this one included.
	 */
	public void Home(View v){
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	void initIcon(String icon) {
		final ImageView imageView = (ImageView) findViewById(R.id.selectedLogo);
		// All four listener callbacks are empty; the loader itself places the bitmap in the view,
		// and on failure the view keeps whatever the options put there.
		imageLoader.displayImage(icon, imageView, options,
				new ImageLoadingListener() {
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
				});
	}

	/**
	 * Takes the JSON body (the part after ":::") and rebuilds tse from it, then fills the form
	 * through setData and setPayentChannels. A Status other than "1", or any exception while
	 * parsing, shows the generic error and leaves the form unfilled. A null ProjectServiceDetails
	 * uses ShowErrorDialogFinish with ServiceDisable instead.
	 */
	void setServiceData(String tmp) {
		try {
			JSONObject jsonobject = new JSONObject(tmp);

			JSONObject StatusInfo = jsonobject.getJSONObject("StatusInfo");
			String status = StatusInfo.getString("Status");
			// The status is compared as the string "1"; a numeric status that getString renders
			// differently would take the error branch.
			if (status.equals("1")) {
				// tse is replaced before any list is read, so a parse failure partway through
				// leaves a partly filled entity that later taps would see.
				tse = new VoucherServiceDetailEntity();

				// isNull is true both for a missing key and for a JSON null, so Validations may be
				// absent. Inside each entry, though, every getString throws JSONException for a
				// missing key, and that aborts the whole parse.
				if (!jsonobject.isNull("Validations")) {
					JSONArray Validations = jsonobject.getJSONArray("Validations");
					for (int z = 0; z < Validations.length(); z++) {
						JSONObject c2 = Validations.getJSONObject(z);
						ValidationType temp = new ValidationType();
						temp.min = c2.getString("min");
						temp.max = c2.getString("max");
						temp.currencycode = c2.getString("currencycode");
						temp.isAvailable = c2.getString("isAvailable");
						temp.validationType = c2.getString("validationType");
						temp.configID = c2.getString("configID");
						tse.validation.add(temp);
					}
				}

				if (!jsonobject.isNull("ServiceInfo")) {
					// The array read here is ServiceInfo even though the local name is reused; its
					// entries later feed uc.getServiceInfo to build the payment instruction.
					JSONArray Validations = jsonobject.getJSONArray("ServiceInfo");
					for (int z = 0; z < Validations.length(); z++) {
						JSONObject c2 = Validations.getJSONObject(z);
						ServiceInfoEntity temp = new ServiceInfoEntity();
						temp.ID = c2.getString("ID");
						temp.InfoMessage = c2.getString("InfoMessage");
						temp.InfoType = c2.getString("InfoType");
						temp.ServiceId = c2.getString("ServiceId");
						temp.Status = c2.getString("Status");
						tse.ServiceInfo.add(temp);
					}
				}

				// Service Detail
				if (jsonobject.isNull("ProjectServiceDetails")) {
					ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
					return;
				}
				JSONObject Details = jsonobject.getJSONObject("ProjectServiceDetails");

				tse.CompanyID = Details.getString("CompanyID");
				tse.CompanyName = Details.getString("CompanyName");
				tse.ComapnyNameAR = Details.getString("ComapnyNameAR");

				// serviceProjects and the four arrays below it (VoucherDenominations, Projects,
				// DonationCentres, PaymentChannels) are read with getJSONObject or getJSONArray,
				// so any of them missing ends in the catch block.
				JSONObject serviceProjects= Details.getJSONObject("serviceProjects");
				tse.Voucher.ServiceID = serviceProjects.getString("ServiceID");
				tse.Voucher.ServiceConfigID = serviceProjects.getString("ServiceConfigID");
				tse.Voucher.ServiceCode = serviceProjects.getString("ServiceCode");
				tse.Voucher.ServiceName = serviceProjects.getString("ServiceName");
				tse.Voucher.Translations = serviceProjects.getString("Translations");
				tse.Voucher.projectName = serviceProjects.getString("ProjectLabelName");
				tse.Voucher.donationLabelName = serviceProjects.getString("CentreLableName");
				tse.Voucher.CountryID = serviceProjects.getString("CountryID");
				tse.Voucher.ServiceCountry = serviceProjects.getString("ServiceCountry");
				tse.Voucher.ServiceTwoCountryCode = serviceProjects.getString("ServiceTwoCountryCode");
				tse.Voucher.ServiceThreeCountryCode = serviceProjects.getString("ServiceThreeCountryCode");
				tse.Voucher.ServiceMobileCountryCode = serviceProjects.getString("ServiceMobileCountryCode");
				tse.Voucher.CurrencyID = serviceProjects.getString("CurrencyID");
				tse.Voucher.ServiceType = serviceProjects.getString("ServiceType");
				tse.Voucher.ServiceCurrencyID = serviceProjects.getString("ServiceCurrencyID");
				tse.Voucher.ServiceCurrency = serviceProjects.getString("ServiceCurrency");
				tse.Voucher.ServiceTwoCurrencyCode = serviceProjects.getString("ServiceTwoCurrencyCode");
				tse.Voucher.ServiceThreeCurrencyCode = serviceProjects.getString("ServiceThreeCurrencyCode");
				tse.Voucher.isEnabled = serviceProjects.getString("isEnabled");
				tse.Voucher.Hasdenominations = serviceProjects.getString("HasDenominations");

				JSONArray VoucherDenominations = serviceProjects.getJSONArray("VoucherDenominations");
				for (int z = 0; z < VoucherDenominations.length(); z++) {
					VoucherDenominationsService temp = new VoucherDenominationsService();

					JSONObject c = VoucherDenominations.getJSONObject(z);
					temp.VoucherDenominationID = c.getString("VoucherDenominationID");
					// Commas are removed before parsing and the value is re-formatted with
					// uc.FormatNumber; for example "1,500" becomes 1500.0 before formatting. A
					// non-numeric amount throws NumberFormatException and aborts the parse.
					temp.VoucherDenominationAmount = uc.FormatNumber(Double.parseDouble(c.getString("VoucherDenominationAmount").replace(",","")));
					temp.VoucherCurrencyID = c.getString("VoucherCurrencyID");
					temp.VoucherTwoCurrencyCode = c.getString("VoucherTwoCurrencyCode");
					temp.VoucherThreeCurrencyCode = c.getString("VoucherThreeCurrencyCode");

					// Optional per denomination; each entry gives the denomination's value in
					// another currency. getAmount1 and setDataAfterValidation1 pick the entry
					// whose three-letter code matches the selected channel.
					if (!c.isNull("VoucherDenominationConversions")) {
						JSONArray VoucherDenominationConversions = c.getJSONArray("VoucherDenominationConversions");

						for (int x = 0; x < VoucherDenominationConversions.length(); x++) {
							ConversionEntity t = new ConversionEntity();
							JSONObject b = VoucherDenominationConversions.getJSONObject(x);
							t.VoucherDenominationConversionID = b.getString("VoucherDenominationConversionID");
							t.VoucherDenominationConvertedAmount = b.getString("VoucherDenominationConvertedAmount");
							t.VoucherConvertedCurrencyID = b.getString("VoucherConvertedCurrencyID");
							t.VoucherTwoConvertedCurrencyCode = b.getString("VoucherTwoConvertedCurrencyCode");
							t.VoucherThreeConvertedCurrencyCode = b.getString("VoucherThreeConvertedCurrencyCode");
							temp.VoucherDenominationConversions.add(t);
						}
					}
					tse.Voucher.Denominations.add(temp);
				}

				JSONArray Project = serviceProjects.getJSONArray("Projects");
				for (int z = 0; z < Project.length(); z++) {
					ZakatProjectEntity temp = new ZakatProjectEntity();

					JSONObject c = Project.getJSONObject(z);
					temp.ProjectID = c.getString("ProjectID");
					temp.ProjectName = c.getString("ProjectName");
					temp.ProjectDesc = c.getString("ProjectDesc");
					// The JSON key is spelled "Amonunt" and must match the server exactly;
					// getAmount uses this value whenever the selected project has no usable
					// sub-project amount.
					temp.Amonunt = c.getString("Amonunt");
					temp.Translations = c.getString("Translations");
					
					// SubProjects may be missing or null; a project without them hides the
					// sub-project picker and is charged at its own amount.
					if (!c.isNull("SubProjects")) {
						JSONArray SubProjects = c.getJSONArray("SubProjects");
						for (int x = 0; x < SubProjects.length(); x++) {
							JSONObject b = SubProjects.getJSONObject(x);
							ZakatSubProjectEntity e = new ZakatSubProjectEntity();
							e.SubProjectID = b.getString("SubProjectID");
							e.SubProjectName = b.getString("SubProjectName");
							e.SubProjectDesc = b.getString("SubProjectDesc");
							e.Amount = b.getString("Amount");
							e.Translations = b.getString("Translations");
							temp.subproject.add(e);
							}
					}
					
					tse.Voucher.Projects.add(temp);
				}
				// Each centre is stored with its translations. setData shows the centre picker
				// only when this list is non-empty, and the validation methods send its CentreName
				// as networktype.
				JSONArray donationCentres= serviceProjects.getJSONArray("DonationCentres");
				
				for(int i=0;i<donationCentres.length();i++){
					JSONObject obj= donationCentres.getJSONObject(i);
					DonationModel dm= new DonationModel();
					dm.CentreID=obj.getString("CentreID");
					dm.CentreDesc=obj.getString("CentreDesc");
					dm.CentreName=obj.getString("CentreName");
					dm.Translations=obj.getString("Translations");
					tse.Voucher.donationList.add(dm);
				}

				// Each top-level channel becomes one group in the payment picker. Its Images
				// object and ImageURL1 key are required, unlike the optional commission, VAT,
				// cashback and tunnel lists below.
				JSONArray PaymentChannels = serviceProjects.getJSONArray("PaymentChannels");
				if (gs.LOG)
					Log.i("ZakatDetail", "DONE" + PaymentChannels);
				for (int z = 0; z < PaymentChannels.length(); z++) {
					PaymentChannelService temp = new PaymentChannelService();

					JSONObject c = PaymentChannels.getJSONObject(z);
					temp.PaymentChannelID = c.getString("PaymentChannelID");
					temp.PaymentChannelConfigID = c.getString("PaymentChannelConfigID");
					temp.ServicePaymentID = c.getString("ServicePaymentID");
					temp.PaymentChannelName = c.getString("PaymentChannelName");
					temp.PaymentChannelNameAR = c.getString("PaymentChannelNameAR");
					temp.PaymentChannelLink = c.getString("PaymentChannelLink");
					temp.PaymentChannelCode = c.getString("PaymentChannelCode");
					temp.PaymentChannelCurrency = c.getString("PaymentChannelCurrency");
					temp.PaymentChannelTwoCurrencyCode = c.getString("PaymentChannelTwoCurrencyCode");
					temp.PaymentChannelThreeCurrencyCode = c.getString("PaymentChannelThreeCurrencyCode");
					temp.PaymentChannelConversionRate = c.getString("PaymentChannelConversionRate");
					temp.PaymentTypeID = c.getString("PaymentTypeID");
					temp.PaymentType = c.getString("PaymentType");
					temp.WalletBalance = c.getString("WalletBalance");
					temp.Priority = c.getString("Priority");
					JSONObject i= c.getJSONObject("Images");
					temp.Image = i.getString("ImageURL1");
					
					// These commission rows are what uc.getCommission reads; the VAT and cashback
					// rows below are read by uc.getVatCommission and uc.getCahBackCommission.
					if (!c.isNull("PaymentChannelsCommission")) {
						JSONArray PaymentChannelsCommission = c.getJSONArray("PaymentChannelsCommission");

						for (int x = 0; x < PaymentChannelsCommission.length(); x++) {
							CommissionEntity t = new CommissionEntity();
							JSONObject b = PaymentChannelsCommission.getJSONObject(x);
							t.PaymentChannelCommission = b.getString("PaymentChannelCommission");
							t.PaymentChannelCommissionType = b.getString("PaymentChannelCommissionType");
							t.PaymentChannelTreshold = b.getString("PaymentChannelTreshold");
							t.PaymentChannelTresholdType = b.getString("PaymentChannelTresholdType");
							temp.PaymentChannelsCommission.add(t);
						}
					}
					
					if (!c.isNull("PaymentChannelsVATCommission")) {
						JSONArray PaymentChannelsVATCommission = c.getJSONArray("PaymentChannelsVATCommission");

						for (int x = 0; x < PaymentChannelsVATCommission.length(); x++) {
							CommissionEntity t = new CommissionEntity();
							JSONObject b = PaymentChannelsVATCommission.getJSONObject(x);
							t.PaymentChannelCommission = b.getString("PaymentChannelCommission");
							t.PaymentChannelCommissionType = b.getString("PaymentChannelCommissionType");
							t.PaymentChannelTreshold = b.getString("PaymentChannelTreshold");
							t.PaymentChannelTresholdType = b.getString("PaymentChannelTresholdType");
							temp.VatCommission.add(t);
						}
					}
					
					// This key starts with a lower-case "p", unlike its siblings. Cashback rows
					// also carry IncludeCommission and IncludeVAT, which is why the cashback call
					// receives the VAT and commission amounts.
					if (!c.isNull("paymentChannelsCashBack")) {
						JSONArray paymentchannelscashback = c.getJSONArray("paymentChannelsCashBack");

						for (int x = 0; x < paymentchannelscashback.length(); x++) {
							CommissionEntity t = new CommissionEntity();
							JSONObject b = paymentchannelscashback.getJSONObject(x);
							t.PaymentChannelCommission = b.getString("PaymentChannelCommission");
							t.PaymentChannelCommissionType = b.getString("PaymentChannelCommissionType");
							t.PaymentChannelTreshold = b.getString("PaymentChannelTreshold");
							t.PaymentChannelTresholdType = b.getString("PaymentChannelTresholdType");
							t.IncludeCommission = b.getString("IncludeCommission");
							t.IncludeVAT = b.getString("IncludeVAT");
							
							temp.CashBack.add(t);
						}
					}

					// Tunnel rows are later matched against the final payment amount by
					// uc.GetTunnel to fill s.tunnel.
					if (!c.isNull("PaymentChannelTunnels")) {
						JSONArray PaymentChannelTunnels = c.getJSONArray("PaymentChannelTunnels");

						for (int x = 0; x < PaymentChannelTunnels.length(); x++) {
							TunnelEntity t = new TunnelEntity();
							JSONObject b = PaymentChannelTunnels.getJSONObject(x);
							t.PaymentChannelTunnelCode = b.getString("PaymentChannelTunnelCode");
							t.PaymentChannelAmountType = b.getString("PaymentChannelAmountType");
							t.PaymentChannelTreshold = b.getString("PaymentChannelTreshold");
							t.PaymentChannelTresholdType = b.getString("PaymentChannelTresholdType");
							t.PaymentChannelTunnelID = b.getString("PaymentChannelTunnelID");
							temp.PaymentChannelsTunnels.add(t);
						}
					}
					// Nested channels shown as children of this group in the payment picker. They
					// are parsed with the same fields as a top-level channel, except that Priority
					// is not read for them.
					if (!c.isNull("ContainerPaymentChannels")) {
						JSONArray containerpayment_arr = c.getJSONArray("ContainerPaymentChannels");

						for (int a = 0; a < containerpayment_arr.length(); a++) {

							PaymentChannelService container = new PaymentChannelService();
							JSONObject obj = containerpayment_arr.getJSONObject(a);
							// ContainerPaymentChannels
							container.PaymentChannelID = obj.getString("PaymentChannelID");
							container.PaymentChannelConfigID = obj.getString("PaymentChannelConfigID");
							container.ServicePaymentID = obj.getString("ServicePaymentID");
							container.PaymentChannelName = obj.getString("PaymentChannelName");
							container.PaymentChannelNameAR = obj.getString("PaymentChannelNameAR");
							container.PaymentChannelLink = obj.getString("PaymentChannelLink");
							container.PaymentChannelCode = obj.getString("PaymentChannelCode");
							container.PaymentChannelCurrency = obj.getString("PaymentChannelCurrency");
							container.PaymentChannelTwoCurrencyCode = obj.getString("PaymentChannelTwoCurrencyCode");
							container.PaymentChannelThreeCurrencyCode = obj.getString("PaymentChannelThreeCurrencyCode");
							
							container.PaymentChannelConversionRate = obj.getString("PaymentChannelConversionRate");
							container.PaymentTypeID = obj.getString("PaymentTypeID");
							container.PaymentType = obj.getString("PaymentType");
							container.WalletBalance = obj.getString("WalletBalance");
							// Reuses the outer Images variable for the nested channel; the
							// parent's image was already copied into temp.Image.
							i= obj.getJSONObject("Images");
							container.Image = i.getString("ImageURL1");

							if (!obj.isNull("PaymentChannelsCommission")) {
								JSONArray PaymentChannelsCommission1 = obj.getJSONArray("PaymentChannelsCommission");
								for (int x = 0; x < PaymentChannelsCommission1.length(); x++) {
									CommissionEntity e = new CommissionEntity();
									JSONObject b = PaymentChannelsCommission1.getJSONObject(x);
									e.PaymentChannelCommission = b.getString("PaymentChannelCommission");
									e.PaymentChannelCommissionType = b.getString("PaymentChannelCommissionType");
									e.PaymentChannelTreshold = b.getString("PaymentChannelTreshold");
									e.PaymentChannelTresholdType = b.getString("PaymentChannelTresholdType");
									container.PaymentChannelsCommission.add(e);
								}
							}

							if (!obj.isNull("PaymentChannelsVATCommission")) {
								JSONArray PaymentChannelsVATCommission = obj.getJSONArray("PaymentChannelsVATCommission");
								for (int x = 0; x < PaymentChannelsVATCommission.length(); x++) {
									CommissionEntity e = new CommissionEntity();
									JSONObject b = PaymentChannelsVATCommission.getJSONObject(x);
									e.PaymentChannelCommission = b.getString("PaymentChannelCommission");
									e.PaymentChannelCommissionType = b.getString("PaymentChannelCommissionType");
									e.PaymentChannelTreshold = b.getString("PaymentChannelTreshold");
									e.PaymentChannelTresholdType = b.getString("PaymentChannelTresholdType");
									container.VatCommission.add(e);
								}
							}

							if (!obj.isNull("paymentChannelsCashBack")) {
								JSONArray paymentchannelscashback1 = obj.getJSONArray("paymentChannelsCashBack");
								for (int x = 0; x < paymentchannelscashback1.length(); x++) {
									CommissionEntity e = new CommissionEntity();
									JSONObject b = paymentchannelscashback1.getJSONObject(x);
									e.PaymentChannelCommission = b.getString("PaymentChannelCommission");
									e.PaymentChannelCommissionType = b.getString("PaymentChannelCommissionType");
									e.PaymentChannelTreshold = b.getString("PaymentChannelTreshold");
									e.PaymentChannelTresholdType = b.getString("PaymentChannelTresholdType");
									e.IncludeCommission = b.getString("IncludeCommission");
									e.IncludeVAT = b.getString("IncludeVAT");
									container.CashBack.add(e);
								}
							}

							if (!obj.isNull("PaymentChannelTunnels")) {
								JSONArray PaymentChannelTunnels1 = obj.getJSONArray("PaymentChannelTunnels");
								for (int x = 0; x < PaymentChannelTunnels1.length(); x++) {
									TunnelEntity e = new TunnelEntity();
									JSONObject b = PaymentChannelTunnels1.getJSONObject(x);
									e.PaymentChannelTunnelCode = b.getString("PaymentChannelTunnelCode");
									e.PaymentChannelAmountType = b.getString("PaymentChannelAmountType");
									e.PaymentChannelTreshold = b.getString("PaymentChannelTreshold");
									e.PaymentChannelTresholdType = b.getString("PaymentChannelTresholdType");
									e.PaymentChannelTunnelID = b.getString("PaymentChannelTunnelID");
									container.PaymentChannelsTunnels.add(e);

								}
							}
							temp.ContainerPaymentChannels.add(container);
						}
					}

					tse.Voucher.PaymentChannel.add(temp);
				}
								
				
				if (gs.LOG)
					Log.i("ZakatDetail", "DONE");
				// setData runs first because it picks the default channel and amounts.
				// setPayentChannels then sets the Balance labels the picker checks.
				setData();
				setPayentChannels();
			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			if (gs.LOG)
				Log.i("ERROR", ex.toString());
		}
	}

	/**
	 * Binds the form views and applies the first item of every list as the default selection,
	 * recomputing the amount after each one. It runs only from setServiceData, after tse has been
	 * filled.
	 */
	void setData() {
		title = (TextView) findViewById(R.id.title);
		title.setText(uc.getString(zakat.Translationssg, zakat.ServiceGroupName, lang));
		
		txtProject=(TextView) findViewById(R.id.txtProject);
		donationlabel=(TextView) findViewById(R.id.denomlabel);
		
		// Only Arabic right-aligns the conversion and commission text; every other language,
		// French included, keeps the layout's gravity.
		if(!lang.equalsIgnoreCase("fr")){
			if(lang.equalsIgnoreCase("ar")){
				conversion.setGravity(Gravity.RIGHT);
				commission.setGravity(Gravity.RIGHT);
				
			}
		}
		
		
		Next = (LinearLayout) findViewById(R.id.Next);
		Next.setOnClickListener(this);

		name=(TextView)findViewById(R.id.name);
		mobilenumber=(TextView)findViewById(R.id.mobilenumber);
		
		notickets=(Button)findViewById(R.id.notickets);
		notickets.setOnClickListener(this);

		// setData runs once per successful service load, so the list holds exactly these six
		// counts; a second run would append them again.
		ntstr.add("1");
		ntstr.add("2");
		ntstr.add("5");
		ntstr.add("10");
		ntstr.add("20");
		ntstr.add("50");
		
		amount = (TextView) findViewById(R.id.amount);
		// The amount is computed from the project and ticket count, never typed. Disabling the
		// view stops editing, and Next checks only that its text is non-empty.
		amount.setEnabled(false);
		
		denominationselect=(Button) findViewById(R.id.selAmnt);
		denominationselect.setOnClickListener(this);
		
		donationSelect=(Button)findViewById(R.id.btnDenom);
		donationSelect.setOnClickListener(this);

		// Any casing of "true" selects fixed-denomination mode: the denomination button replaces
		// the amount view, and every later recomputation uses getAmount1 instead of getAmount.
		if (tse.Voucher.Hasdenominations.equalsIgnoreCase("true")) {
			amount.setVisibility(View.GONE);
			denominationselect.setVisibility(View.VISIBLE);
			getAmount1();
		} 
		else {
			denominationselect.setVisibility(View.GONE);
			amount.setVisibility(View.VISIBLE);
		}
		
		txtProject.setText(uc.getString(tse.Voucher.Translations, tse.Voucher.projectName, lang));
	
		// The first denomination is preselected, and the button shows its formatted amount
		// followed by its three-letter currency code.
		if (tse.Voucher.Denominations.size() > 0) {
			selectedDenomination = 0;
			denominationselect.setText(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount + " " + 
					tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode);
			getAmount1();
		}

		project = (Button) findViewById(R.id.project);
		project.setOnClickListener(this);
		
		subproject= (Button) findViewById(R.id.subproject);
		subproject.setOnClickListener(this);
		
		subprojectlabel=(TextView)findViewById(R.id.subprojectlabel);
		
		paymenttype = (Button) findViewById(R.id.paymenttype);
		paymenttype.setOnClickListener(this);

		// ntstr always has six entries at this point, so the default ticket count is "1".
		if (ntstr.size() > 0) {
			selectedTockits = 0;
			notickets.setText(ntstr.get(selectedTockits));
			getAmount();
		}
		
	// When the first channel has container children, the first child becomes the selection instead
	// of the group, matching the picker, where such groups are chosen only through their children.
	if (tse.Voucher.PaymentChannel.size() > 0) {
	if (tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.size() > 0) {
	tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0);
	paymenttype.setText(tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0).PaymentChannelName);
				} 
	else {
	tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(0);
	paymenttype.setText(tse.Voucher.PaymentChannel.get(0).PaymentChannelName);
						}
	
	if (tse.Voucher.Hasdenominations.equalsIgnoreCase("true")) {
		getAmount1();
	} else {
		getAmount();
	}
	}
		// The first project is preselected and shown with uc.getString, which takes the
		// translations, the fallback name and the language.
		if (tse.Voucher.Projects.size() > 0) {
			selectedProject = 0;
			project.setText(uc.getString(tse.Voucher.Projects.get(selectedProject).Translations,
					tse.Voucher.Projects.get(selectedProject).ProjectName,lang));
			if (tse.Voucher.Hasdenominations.equalsIgnoreCase("true")) {
				getAmount1();
			} else {
				getAmount();
			}
		}
		
		// Centre controls are made visible only when centres exist; their label reuses the voucher
		// translations with the centre label name from the reply.
		if(tse.Voucher.donationList.size()>0){
			selectedDonation=0;
			donationlabel.setVisibility(View.VISIBLE);
			donationSelect.setVisibility(View.VISIBLE);
			
			donationlabel.setText(uc.getString(tse.Voucher.Translations, tse.Voucher.donationLabelName, lang));
			donationSelect.setText(uc.getString(tse.Voucher.donationList.get(selectedDonation).Translations,
					tse.Voucher.donationList.get(selectedDonation).CentreName, lang));
		}
				
		// The sub-project controls are shown only when the selected project has sub-projects.
		// Their label is the project's ProjectDesc and the first sub-project is preselected.
		if (tse.Voucher.Projects.get(selectedProject).subproject.size() > 0) {
			subproject.setVisibility(View.VISIBLE);
			subprojectlabel.setVisibility(View.VISIBLE);
			selectedSubProject = 0;
			subprojectlabel.setText(uc.getString(tse.Voucher.Projects.get(selectedProject).Translations,
							tse.Voucher.Projects.get(selectedProject).ProjectDesc, lang));
		
			
			subproject.setText(uc.getString(tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).Translations, 
						tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).SubProjectName, lang));
		
			if (tse.Voucher.Hasdenominations.equalsIgnoreCase("true")) {
				getAmount1();
			} else {
				getAmount();
			}
		}			
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.Next:
				// Next checks the fields in a fixed order and stops at the first failure with the
				// FillProperDetail dialog.
				if (selectedProject == -1) {
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
					return;
				}
				// A sub-project is required only when the chosen project has any.
				// selectedSubProject may hold a stale index from an earlier project, but it is
				// read only when this size check passes.
				if (tse.Voucher.Projects.get(selectedProject).subproject.size() > 0) {
					if(selectedSubProject== -1) {
						ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
						return;
					}
				}
				
				// Name and mobile number only need to be non-empty here; the amount limits are
				// checked later by uc.CheckValidation with the server's Validations.
				if(name.getText().toString().isEmpty()){
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
					return;
				}
				
				if(mobilenumber.getText().toString().isEmpty()){
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
					return;
				}
				
				if(selectedTockits == -1){
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
					return;
				}
				
				// getAmount clears the amount text before computing and sets it only on success. A
				// failed calculation therefore leaves this field empty, and Next stops here.
				if(tse.Voucher.Hasdenominations.equalsIgnoreCase("true")){
				if(denominationselect.getText().toString().length() <= 0){
						ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
						return;
				}
				}else
				if(amount.getText().toString().length() <= 0){
						ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
						return;
				}
				
				if (paymenttype.getText().toString().length() <= 0) {
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
					return;
				}
				// Active "true" goes straight to building the payment. Activation "1" without
				// Active first asks the user to register again. Any other state opens login with
				// request code 1, and a successful return reloads the channels in
				// onActivityResult.
				if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
					if (tse.Voucher.Hasdenominations.equalsIgnoreCase("true")) {
						setDataAfterValidation1();
					}else{
						setDataAfterValidation();
					}
				} else if(securePreferences.getString(Constant.Activation).equals("1")){
					previousUserNotifyDialog();
				}
				else {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("ActivityResult", true);
					intent.putExtra("ReturnBackOnSamePage", true);
					startActivityForResult(intent, 1);
				}
				break;

		// Centre picker. Like every picker here, it inflates country_list_popup1 into a new
		// CustomDialog with a title, a list and a cancel button.
		case R.id.btnDenom:
			DonationListAdapter donationlist = new DonationListAdapter(
					context,R.layout.denomination_tab1, tse.Voucher.donationList,lang);
			final Dialog dialogcollect=new Dialog(context,R.style.CustomDialog);
			// requestFeature must be called before content is added to the window, which is why it
			// comes before setContentView further down.
			dialogcollect.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater factory = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View dialogcollectview = factory.inflate(
					R.layout.country_list_popup1, null, false);
			final TextView title = (TextView) dialogcollectview
					.findViewById(R.id.title);
			title.setText(uc.getString(tse.Voucher.Translations, tse.Voucher.donationLabelName, lang));
			ListView list = (ListView) dialogcollectview
					.findViewById(R.id.listView);
			list.setAdapter(donationlist);
			list.requestFocus();
			list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					 
					// The list position indexes donationList directly because the adapter was
					// built from that same list.
					selectedDonation = position;
					donationSelect.setText(uc.getString(tse.Voucher.donationList.get(selectedDonation).Translations,
							tse.Voucher.donationList.get(selectedDonation).CentreName, lang));
					dialogcollect.cancel();

				}
			});
			Button cancel = (Button) dialogcollectview.findViewById(R.id.cancel);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogcollect.cancel();
				}
			});

			dialogcollect.setContentView(dialogcollectview);
			dialogcollect.show();
			break;
			
		// Ticket-count picker. Choosing a count recomputes the amount in the current mode so the
		// shown total follows the new count.
		case R.id.notickets:
			StringArrayAdapter numberoftockits = new StringArrayAdapter(context,R.layout.denomination_tab1, ntstr);
			final Dialog dialogcollect1 = new Dialog(context,R.style.CustomDialog);
			dialogcollect1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater factory1 = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View dialogcollectview1 = factory1.inflate(
					R.layout.country_list_popup1, null, false);
			final TextView title1 = (TextView) dialogcollectview1
					.findViewById(R.id.title);
			title1.setText(getResources().getString(R.string.NumberOfTickets));

			ListView listtickets = (ListView) dialogcollectview1.findViewById(R.id.listView);
			listtickets.setAdapter(numberoftockits);
			listtickets.requestFocus();
			listtickets.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					selectedTockits = position;
					notickets.setText(ntstr.get(selectedTockits));
					dialogcollect1.cancel();
					if(tse.Voucher.Hasdenominations.equalsIgnoreCase("true")){
						getAmount1();
					}else
					getAmount();
				}
			});
			
			Button canceltickets = (Button) dialogcollectview1.findViewById(R.id.cancel);
			canceltickets.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialogcollect1.cancel();
				}
			});

			dialogcollect1.setContentView(dialogcollectview1);
			dialogcollect1.show();
			break;
			
		// Payment channel picker as an expandable list: the top-level channels are the groups and
		// their container channels are the children.
		case R.id.paymenttype:
			final Dialog dialogPaymentMode=new Dialog(context,R.style.CustomDialog);
			dialogPaymentMode.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			final ContainerPaymentChannelAdapter paymentchannel = new ContainerPaymentChannelAdapter(this, tse.Voucher.PaymentChannel);
			LayoutInflater paymentfactory = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View paymentView = paymentfactory.inflate(
					R.layout.payment_expandable_list, null, false);
			ExpandableListView listView = (ExpandableListView) paymentView.findViewById(R.id.expandableListView);
			listView.setAdapter(paymentchannel);
			TextView tv = (TextView) paymentView.findViewById(R.id.title);
			tv.setText(getResources().getString(R.string.selectPaymentChannel));
			// Expanding a group without container children counts as choosing that channel.
			listView.setOnGroupExpandListener(new OnGroupExpandListener() {

				@Override
				public void onGroupExpand(int groupPosition) {
					// Groups with container channels are chosen through their children
					if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.size() > 0) {
					} else {

						// Wallet channels are recognised by a code ending in "-W". Choosing one
						// while not logged in opens login with request code 1, but without
						// ReturnBackOnSamePage, unlike the Next path.
						if (tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") && !securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
							Intent intent = new Intent(context, LoginActivity.class);
							intent.putExtra("ActivityResult", true);
							startActivityForResult(intent, 1);
						} 
						else if (tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W")
							&& tse.Voucher.PaymentChannel.get(groupPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) 
						{
							Toast.makeText(context,getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
						} 
						else {
								tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition);

								paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);

							if (tse.Voucher.Hasdenominations.equalsIgnoreCase("true")) {
								getAmount1();
							} else {
								getAmount();
								}
							}
							// The dialog closes in all three branches for a group without
							// children. A group with children leaves it open so a child can be
							// picked.
							dialogPaymentMode.cancel();
						}
					}
				});
			listView.setOnChildClickListener(new OnChildClickListener() {

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					// Children get the same wallet and login checks as groups, plus one more: a
					// child whose WalletBalance fails uc.nullCheck is refused with the noAccount
					// toast.
					if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W")
						&& !securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
							Intent intent = new Intent(context, LoginActivity.class);
							intent.putExtra("ActivityResult", true);
							startActivityForResult(intent, 1);
						} 
					else if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") 
							 && tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) 
					{
							Toast.makeText(context,getResources().getString(R.string.addAccount),Toast.LENGTH_LONG).show();
					} 
					else if (!uc.nullCheck(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).WalletBalance)) 
					{
							Toast.makeText(context,getResources().getString(R.string.noAccount),Toast.LENGTH_LONG).show();
					}
					else {

						tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition);
						paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);

						if (tse.Voucher.Hasdenominations.equalsIgnoreCase("true")) 
						{
							getAmount1();
						} 
						else 
						{
							getAmount();
						}
					}

					// The dialog closes after every child click, including refused ones, and
					// returning false leaves the click unconsumed.
					dialogPaymentMode.cancel();
					return false;
				}
			});
			Button button = (Button) paymentView
					.findViewById(R.id.cancel);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dialogPaymentMode.cancel();
				}
			});

			dialogPaymentMode.setContentView(paymentView);
			dialogPaymentMode.show();
			break;
			
		// Project picker. Choosing a project resets the sub-project to the first one, or hides the
		// sub-project controls when the new project has none, then recomputes the amount.
		case R.id.project:
			ZakatProjectAdapter adapter = new ZakatProjectAdapter(context,R.layout.denomination_tab1, tse.Voucher.Projects);
			final Dialog dialog = new Dialog(context,R.style.CustomDialog);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater factory2 = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View dialogView = factory2.inflate(
					R.layout.country_list_popup1, null, false);
			final TextView title2 = (TextView) dialogView
					.findViewById(R.id.title);
			title2.setText(getResources().getString(R.string.selectProject));
			ListView list2 = (ListView) dialogView
					.findViewById(R.id.listView);
			list2.setAdapter(adapter);
			list2.requestFocus();
			list2.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					selectedProject = position;
					project.setText(uc.getString(tse.Voucher.Projects.get(selectedProject).Translations,
							tse.Voucher.Projects.get(selectedProject).ProjectName,lang));
					dialog.cancel();
					
					if(tse.Voucher.Projects.get(selectedProject).subproject.size() > 0){
					selectedSubProject = 0;
					subproject.setVisibility(View.VISIBLE);
					subprojectlabel.setVisibility(View.VISIBLE);
					subprojectlabel.setText(uc.getString(tse.Voucher.Projects.get(selectedProject).Translations,
									tse.Voucher.Projects.get(selectedProject).ProjectDesc, lang));
					subproject.setText(uc.getString(tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).Translations,
					tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).SubProjectName, lang));
					}else{
					subproject.setVisibility(View.GONE);
					subprojectlabel.setVisibility(View.GONE);
					
				}	
					if (tse.Voucher.Hasdenominations.equalsIgnoreCase("true")) {
						getAmount1();
					} else {
						getAmount();
					}
				}
			});
			Button button1 = (Button) dialogView.findViewById(R.id.cancel);
			button1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

			dialog.setContentView(dialogView);
			dialog.show();
			break;

		// Denomination picker. It writes the same amount-plus-code text that setData shows for the
		// default and recomputes the payment amount.
		case R.id.selAmnt:
			VoucherDenominationAdapter adapter2 = new VoucherDenominationAdapter(context,R.layout.denomination_tab1, tse.Voucher.Denominations);
			final Dialog dialog1 = new Dialog(context,R.style.CustomDialog);
			dialog1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater factory3 = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View dialogView1 = factory3.inflate(
					R.layout.country_list_popup1, null, false);
			final TextView title3 = (TextView) dialogView1
					.findViewById(R.id.title);
			title3.setText(getResources().getString(R.string.selectDenomination));
			ListView list3 = (ListView) dialogView1
					.findViewById(R.id.listView);
			list3.setAdapter(adapter2);
			list3.requestFocus();
			list3.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					selectedDenomination = position;
					denominationselect.setText(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount + " " + tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode);
					dialog1.cancel();
					
					if (tse.Voucher.Hasdenominations.equalsIgnoreCase("true")) {
						getAmount1();
					} else {
						getAmount();
					}
				}
			});
			Button button2 = (Button) dialogView1.findViewById(R.id.cancel);
			button2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog1.cancel();
				}
			});

			dialog1.setContentView(dialogView1);
			dialog1.show();
			break;

		case R.id.subproject:
			// The sub-project list comes from the currently selected project, and the dialog title
			// is that project's ProjectDesc.
			ZakatSubProjectAdapter adapter3 = new ZakatSubProjectAdapter(context, R.layout.denomination_tab1,tse.Voucher.Projects.get(selectedProject).subproject);
			final Dialog dialog3 = new Dialog(context,R.style.CustomDialog);
			dialog3.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater factory6 = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View dialogView3 = factory6.inflate(
					R.layout.country_list_popup1, null, false);
			final TextView title5 = (TextView) dialogView3
					.findViewById(R.id.title);
			title5.setText(uc.getString(tse.Voucher.Projects.get(selectedProject).Translations,
					tse.Voucher.Projects.get(selectedProject).ProjectDesc,lang));
			ListView list5 = (ListView) dialogView3
					.findViewById(R.id.listView);
			list5.setAdapter(adapter3);
			list5.requestFocus();
			list5.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					selectedSubProject = position;
					subproject.setText(uc.getString(tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).Translations,
							tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).SubProjectName,lang));
							if (tse.Voucher.Hasdenominations.equalsIgnoreCase("true")) {
								getAmount1();
							} else {
								getAmount();
							}
					
					dialog3.cancel();
				}
			});
			Button button5 = (Button) dialogView3.findViewById(R.id.cancel);
			button5.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog3.cancel();
				}
			});

			dialog3.setContentView(dialogView3);
			dialog3.show();
			break;

		default:
			break;
		}
	}

	/**
	 * Shown when the device was activated before but is not active now. Yes opens login with
	 * request code 1 and ReturnBackOnSamePage, and Cancel only closes the dialog.
	 */
	void previousUserNotifyDialog(){
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(getResources().getString(R.string.Login));
		alertDialog.setMessage(getResources().getString(R.string.registerAgain));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,getResources().getString(R.string.yes), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent intent = new Intent(context, LoginActivity.class);
						intent.putExtra("ActivityResult", true);
						intent.putExtra("ReturnBackOnSamePage", true);
						startActivityForResult(intent, 1);
					}
						});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}

	/**
	 * Computes and displays the amount for project mode. The unit amount comes from the
	 * sub-project, or from the project as a fallback, and is multiplied by the ticket count. For
	 * example, "1,000" times "5" gives 5000. When the channel currency differs, it is multiplied
	 * by the channel's conversion rate: 5000 at rate 0.27 gives 1350. VAT and commission are then
	 * computed on that amount and added to the total.
	 */
	private void getAmount() {
		// Clearing first means stale breakdown lines do not survive a recomputation that fails or
		// that finds no fees.
		conversion.setText("");
		commission.setText("");
		s = new ServicePaymentEntity();
		amount.setText("");
		try {
			pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
			// A project without sub-projects, or a sub-project amount that is empty or the text
			// "null" (what org.json's getString returns for a JSON null), takes the project's Amonunt.
			if(tse.Voucher.Projects.get(selectedProject).subproject.isEmpty() ||
					tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).Amount.equalsIgnoreCase("") || 
					tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).Amount.equalsIgnoreCase("null")){
				s.serviceamount = tse.Voucher.Projects.get(selectedProject).Amonunt.replace(",","");
			}else{
				s.serviceamount = tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).Amount.replace(",","");
			}
			
			// Uses the parsed ticket string, so the ticket count is applied before any currency
			// conversion or fee calculation.
			double tot = Double.parseDouble(ntstr.get(selectedTockits)) * Double.parseDouble(s.serviceamount);
			s.serviceamount = uc.FormatNumber(tot);
			
			amount.setText(s.serviceamount);
			// The service and channel currencies are compared by their three-letter codes. When
			// they match, no rate is applied and no conversion line is shown.
			if (tse.Voucher.ServiceThreeCurrencyCode.equals(pc)) {
				s.paymentamount = s.serviceamount;
			} else {
				double convertrate = Double.parseDouble(tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.replace(",",""));
				double servicemountdouble = Double.parseDouble(s.serviceamount);
				s.paymentamount = uc.FormatNumber(convertrate * servicemountdouble);
				// The left side is the raw double, so it reads like "5000.0", while the right side
				// is formatted with uc.FormatNumber.
				conversion.setText(servicemountdouble+" "+tse.Voucher.ServiceThreeCurrencyCode+" = "+ s.paymentamount + " " + tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode);
			}

			// Both fees come from UtilityClass using the selected channel's commission and VAT
			// rows and the payment amount string. Negative results are clamped to zero just below.
			double vat = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount),
			com = uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
			if(vat<=0) vat=0;
			if(com<=0) com=0;
			// Cashback receives the clamped VAT and commission because its rows say whether those
			// are included in the base. Cashback is only displayed and never changes the total.
			double cb=uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount,vat,com);			
			if(cb<=0) cb=0;
			
			double tota=Double.parseDouble(s.paymentamount.replace(",",""));
			// The total is the payment amount plus VAT plus commission. For example, 1350 + 10 +
			// 1.5 gives 1361.5 before formatting.
			s.paymentamount=uc.FormatNumber(tota+vat+com);
			// The breakdown is built only when a fee or cashback is positive. Its first line adds
			// commission and VAT as raw doubles (such as "10.0"), and the lines after it show each
			// part formatted.
			if(vat>0 || com>0 || cb>0){
				String tmp = uc.FormatNumber(tota);
				if(com>0)
					tmp =tmp + " + " + com;
				if(vat>0)
					tmp = tmp + " + " +vat;
				tmp =tmp + " = " + s.paymentamount + " " + pc +"\n";
				if(com>0){
					if(cc.equalsIgnoreCase("NG"))
						tmp = tmp+ getResources().getString(R.string.commissionNG) + " = "+ uc.FormatNumber(com)+" "+pc+"\n";
					else
						tmp = tmp+ getResources().getString(R.string.commission) + " = "+ uc.FormatNumber(com)+" "+pc+"\n";
				}
				if(vat>0)
					tmp = tmp+ getResources().getString(R.string.vat) + " = "+uc.FormatNumber(vat)+" "+pc+"\n";
				if(cb>0)
					tmp = tmp+ getResources().getString(R.string.cashback) + " = "+uc.FormatNumber(cb)+" "+pc;

				commission.setText(tmp);
			}
		
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}

	/**
	 * Computes the payment amount for denomination mode from the selected denomination. The ticket
	 * count is not used, and the hidden amount view is not touched. The conversion line appears
	 * only when the amount in the channel currency differs from the denomination's own value.
	 */
	private void getAmount1() {
		conversion.setText("");
		commission.setText("");
		s = new ServicePaymentEntity();
		try {
			pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
			// Same currency: start from the denomination amount, but a conversion entry in that
			// same currency overrides it.
			if (tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode.equalsIgnoreCase(pc)) {
				s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount;
				double tota=Double.parseDouble(s.paymentamount.replace(",",""));
				// The loop does not stop at a match, so when several entries share the code the
				// last one wins.
				for (int i = 0; i < tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size(); i++) {
					if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherThreeConvertedCurrencyCode.equals(pc)) {
						s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherDenominationConvertedAmount;
					}
				}
				double tc=Double.parseDouble(s.paymentamount.replace(",",""));
				// For example, a denomination of 100 with a same-currency conversion of 99.5 gives
				// tc 99.5 and shows a conversion line. A conversion of 100 or no entry leaves the
				// line blank.
				if(tc!=tota){
					double tt=Double.parseDouble(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount.replace(",",""));
					s.paymentamount=uc.FormatNumber(tc);
					conversion.setText(uc.FormatNumber(tt)+" "+tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode+" = "+ s.paymentamount + " " +pc);
				}
			} 
			else {
				// Different currency: with no matching conversion the amount stays empty,
				// parseDouble throws, and the catch below leaves the texts cleared.
				s.paymentamount = "";
				for (int i = 0; i < tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size(); i++) {
					if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherThreeConvertedCurrencyCode.equals(pc)) {
						s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherDenominationConvertedAmount;
					}
				}
				double tmp1=Double.parseDouble(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount.replace(",",""));
				double tmp2=Double.parseDouble(s.paymentamount.replace(",",""));
				s.paymentamount= uc.FormatNumber(tmp2);
				conversion.setText(uc.FormatNumber(tmp1)+" "+tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode+" = "+ s.paymentamount + " " +pc);
			}
			
			
			// From here on the fee handling, clamping, total and breakdown follow the same steps
			// as getAmount.
			double vat = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount),
					com = uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
			if(vat<=0) vat=0;
			if(com<=0) com=0;
			double cb=uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount,vat,com);			
			if(cb<=0) cb=0;
			
			double tota=Double.parseDouble(s.paymentamount.replace(",",""));
			s.paymentamount=uc.FormatNumber(tota+vat+com);
			if(vat>0 || com>0 || cb>0){
				String tmp = uc.FormatNumber(tota);
				if(com>0)
					tmp =tmp + " + " + com;
				if(vat>0)
					tmp = tmp + " + " +vat;
				tmp =tmp + " = " + s.paymentamount + " " + pc +"\n";
				if(com>0){
					if(cc.equalsIgnoreCase("NG"))
						tmp = tmp+ getResources().getString(R.string.commissionNG) + " = "+ uc.FormatNumber(com)+" "+pc+"\n";
					else
						tmp = tmp+ getResources().getString(R.string.commission) + " = "+ uc.FormatNumber(com)+" "+pc+"\n";
				}
				if(vat>0)
					tmp = tmp+ getResources().getString(R.string.vat) + " = "+uc.FormatNumber(vat)+" "+pc+"\n";
				if(cb>0)
					tmp = tmp+ getResources().getString(R.string.cashback) + " = "+uc.FormatNumber(cb)+" "+pc;

				commission.setText(tmp);
			 }
			} catch (Exception e) {
			e.printStackTrace();
			}

	}

	/**
	 * Builds the payment for project mode when Next passes. It repeats getAmount's calculation so
	 * the values sent match what was displayed, fills s and a TrackIDEntity, checks them with
	 * uc.CheckValidation and then starts GetTrackIDService. It has no try/catch, so a number that
	 * fails to parse propagates out of onClick.
	 */
	void setDataAfterValidation() {
		s = new ServicePaymentEntity();
		
		pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
		
		// Same fallback as getAmount: an empty sub-project list, or a sub-project amount of "" or
		// "null", uses the project's Amonunt.
		if(tse.Voucher.Projects.get(selectedProject).subproject.isEmpty() ||
				tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).Amount.equalsIgnoreCase("") || 
				tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).Amount.equalsIgnoreCase("null")){
			s.serviceamount = tse.Voucher.Projects.get(selectedProject).Amonunt.replace(",","");
		}else{
			s.serviceamount = tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).Amount.replace(",","");
			
		}
		
		double tot = Double.parseDouble(ntstr.get(selectedTockits))*Double.parseDouble(s.serviceamount);
		s.serviceamount = uc.FormatNumber(tot);
		
		amount.setText(s.serviceamount);
		if (tse.Voucher.ServiceThreeCurrencyCode.equals(pc)) {
			s.paymentamount = s.serviceamount;
		} else {
			double convertrate = Double.parseDouble(tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.replace(",",""));
			double servicemountdouble = Double.parseDouble(s.serviceamount);
			s.paymentamount = uc.FormatNumber(convertrate * servicemountdouble);
			conversion.setText(servicemountdouble+" "+tse.Voucher.ServiceThreeCurrencyCode+" = "+ s.paymentamount + " " + tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode);
		}

		double vat = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount),
		com = uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
		if(vat<=0) vat=0;
		if(com<=0) com=0;
		double cb=uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount,vat,com);			
		if(cb<=0) cb=0;
		
		double tota=Double.parseDouble(s.paymentamount.replace(",",""));
		s.paymentamount=uc.FormatNumber(tota+vat+com);
		if(vat>0 || com>0 || cb>0){
			String tmp = uc.FormatNumber(tota);
			if(com>0)
				tmp =tmp + " + " + com;
			if(vat>0)
				tmp = tmp + " + " +vat;
			tmp =tmp + " = " + s.paymentamount + " " + pc +"\n";
			if(com>0){
				if(cc.equalsIgnoreCase("NG"))
					tmp = tmp+ getResources().getString(R.string.commissionNG) + " = "+ uc.FormatNumber(com)+" "+pc+"\n";
				else
					tmp = tmp+ getResources().getString(R.string.commission) + " = "+ uc.FormatNumber(com)+" "+pc+"\n";
			}
			if(vat>0)
				tmp = tmp+ getResources().getString(R.string.vat) + " = "+uc.FormatNumber(vat)+" "+pc+"\n";
			if(cb>0)
				tmp = tmp+ getResources().getString(R.string.cashback) + " = "+uc.FormatNumber(cb)+" "+pc;

			commission.setText(tmp);
		}

		if (gs.LOG)Log.i("VOUCHERAMOUNT", s.paymentamount);
		if (gs.LOG)Log.i("PaymentChannelCode", tse.Voucher.selectedPaymentChannel.PaymentChannelCode);

		// The mobile number becomes MobileNumber, msisdn and, in the track-id request, both
		// AccountInfo and msisdn.
		s.MobileNumber = mobilenumber.getText().toString();
		s.serviceType = "ZakatProject";
		s.ServiceCode = tse.Voucher.ServiceCode;

		s.paymentchannel =tse.Voucher.selectedPaymentChannel.PaymentChannelCode;
		s.PaymentType =tse.Voucher.selectedPaymentChannel.PaymentType;
		s.paymentcurrencycode = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
		s.servicecurrencyCode = tse.Voucher.ServiceThreeCurrencyCode;
		s.URL =tse.Voucher.selectedPaymentChannel.PaymentChannelLink;
		// Country code and country id come from preferences, not from the service reply, and are
		// sent with the track-id request.
		s.country = securePreferences.getString(Constant.CCountryTwoLetterCode);
		double tnl = Double.parseDouble(s.paymentamount.replace(",", ""));
		// The tunnel is chosen by uc.GetTunnel from the channel's tunnel rows, using the final
		// amount that already includes VAT and commission.
		s.tunnel = uc.GetTunnel(tse.Voucher.selectedPaymentChannel.PaymentChannelsTunnels, tnl);
		s.serviceconfigID = tse.Voucher.ServiceConfigID;
		s.servicepaymentid = tse.Voucher.selectedPaymentChannel.ServicePaymentID;
		s.paymentconfigid = tse.Voucher.selectedPaymentChannel.PaymentChannelConfigID;
		s.countryid = securePreferences.getString(Constant.CCountryID);

		// The translated project name goes into donationCenter and the chosen centre's plain
		// CentreName into networktype. The project id is stored as both DonationCentreId and
		// info2.
		s.donationCenter = uc.getString(tse.Voucher.Projects.get(selectedProject).Translations,
				tse.Voucher.Projects.get(selectedProject).ProjectName, lang);		
		if(tse.Voucher.donationList.size()>0){
			s.networktype = tse.Voucher.donationList.get(selectedDonation).CentreName;
		}else{
			s.networktype ="";
		}
		
		Log.d("donation center", ""+s.donationCenter);
		
		s.DonationCentreId = tse.Voucher.Projects.get(selectedProject).ProjectID;
		s.param1=tse.Voucher.Projects.get(selectedProject).ProjectName;
		s.info2=tse.Voucher.Projects.get(selectedProject).ProjectID;
		// Commission, VAT and cashback are stored as formatted strings; confirmationDialogue1
		// hides a line only when its string equals "0".
		s.Commission = uc.FormatNumber(com);
		s.paymentChannelName = tse.Voucher.selectedPaymentChannel.PaymentChannelName;
		
		// Sub-project fields are filled only when the project has sub-projects; otherwise
		// RefTitle, param2, infotext and subdonationcenter stay at the new entity's defaults.
		if(tse.Voucher.Projects.get(selectedProject).subproject.size() > 0){
			s.RefTitle= uc.getString(tse.Voucher.Projects.get(selectedProject).Translations,
					tse.Voucher.Projects.get(selectedProject).ProjectDesc, lang);		
			s.param2=tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).SubProjectID;
			s.infotext=tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).SubProjectName;
			
			s.subdonationcenter= uc.getString(tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).Translations, 
					tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).SubProjectName, lang);		
		}
		
		// The ticket count string is carried in weightInGrams.
		s.weightInGrams=ntstr.get(selectedTockits);
		s.msisdn= mobilenumber.getText().toString();
		s.CustomerName = name.getText().toString();
		s.VAT=uc.FormatNumber(vat);
		s.CB=uc.FormatNumber(cb);
		s.WalletBalance = tse.Voucher.selectedPaymentChannel.WalletBalance;
		TrackIDEntity temp = new TrackIDEntity();
		temp.PaymentChannelCode = s.paymentchannel;
		temp.paymenttype = s.PaymentType;
		temp.ServiceCode = s.ServiceCode;
		temp.mobilenumber = s.MobileNumber;
		// Amount and serviceamount both carry the service-currency amount, and serviceName carries
		// the service code, not a display name.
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

		// Checks both amounts against the server's validation rows for these ids and currencies.
		// On failure, its message is shown and no track id is requested.
		ValidityCheck vc=uc.CheckValidation(context, tse.validation, Double.parseDouble(s.serviceamount.replace(",", "")), Double.parseDouble(s.paymentamount.replace(",", "")), s.countryid, s.servicepaymentid, s.paymentconfigid, s.serviceconfigID, s.servicecurrencyCode, s.paymentcurrencycode);
		if(!vc.Status){
			uc.ShowErrorDialog(vc.Msg, context);
			return;
		}
		new GetTrackIDService(temp).execute();
	}

	/**
	 * Shows the summary dialog for a received track id. The lines are reference number, mobile,
	 * service, payment type, service amount, then commission, VAT and cashback when not "0", and
	 * finally the total. Submit pays with that track id.
	 */
	private void confirmationDialogue1(final String refNo,
			String MobileNumber, String serviceName, String paymentType,
			String finalAmount,String commision1,String paymentamount,
			String serviceamount,String vat,String cb) {
		final Dialog openDialog = new Dialog(context);
		openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		openDialog.setContentView(R.layout.summerydialogue1);
		// A ColorDrawable of 0 is fully transparent, so only the layout's own background is
		// visible around the content.
		openDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		openDialog.getWindow().setGravity(Gravity.CENTER);
		String str = "";
		if(lang.toLowerCase().equals("ar")){
			str += uc.GetString(R.string.srefNo, context) + ": " + refNo+ "\n";
			str += uc.GetString(R.string.smob, context) + ": "+ MobileNumber + "\n";
			str += uc.GetString(R.string.sservice, context) + ": "+ serviceName + "\n";
			str += uc.GetString(R.string.spayment_type, context) + ": "+ paymentType + "\n";
			str += uc.GetString(R.string.ServiceAmount, context) + ": "+ serviceamount + "\n";
			
			// The fee strings are compared to exactly "0", so a zero formatted some other way
			// would still show a line; the amounts are suffixed with pc, the channel currency.
			if(!commision1.equalsIgnoreCase("0")){
				if(cc.equalsIgnoreCase("NG"))
					str+= getResources().getString(R.string.commissionNG) + ": " + commision1 + " " + pc + "\n";
				else
					str+= getResources().getString(R.string.commission) + ": " + commision1 + " " + pc + "\n";
			}
			if(!vat.equalsIgnoreCase("0")){
				str+= getResources().getString(R.string.vat) + ": " + vat + " " + pc + "\n";
			}
			if(!cb.equalsIgnoreCase("0")){
				str+= getResources().getString(R.string.cashback) + ": " + cb + " " + pc + "\n";
			}
			str += uc.GetString(R.string.stot, context) + ": "+ finalAmount + "\n";
		}else{
			str += uc.GetString(R.string.srefNo, context) + ": " + refNo+ "\n";
			str += uc.GetString(R.string.smob, context) + ": "+ MobileNumber + "\n";
			str += uc.GetString(R.string.sservice, context) + ": "+ serviceName + "\n";
			str += uc.GetString(R.string.spayment_type, context) + ": "+ paymentType + "\n";
			str += uc.GetString(R.string.ServiceAmount, context) + ": "+ serviceamount + "\n";
			
			if(!commision1.equalsIgnoreCase("0")){
				if(cc.equalsIgnoreCase("NG"))
					str+= getResources().getString(R.string.commissionNG) + ": " + commision1 + " " + pc + "\n";
				else
					str+= getResources().getString(R.string.commission) + ": " + commision1 + " " + pc + "\n";
			}
			if(!vat.equalsIgnoreCase("0")){
				str+= getResources().getString(R.string.vat) + ": " + vat + " " + pc + "\n";
			}
			if(!cb.equalsIgnoreCase("0")){
				str+= getResources().getString(R.string.cashback) + ": " + cb + " " + pc + "\n";
			}
			str += uc.GetString(R.string.stot, context) + ": "+ finalAmount + "\n";
		}
		TextView t = (TextView) openDialog.findViewById(R.id.text);
		t.setText(str);

		Button btn = (Button) openDialog.findViewById(R.id.scancel);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openDialog.cancel();
			}
		});
		Button one = (Button) openDialog.findViewById(R.id.sSubmit);
		one.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pay runs before the dialog closes and reads the field s, which still holds the
				// entity built for this track id unless a recomputation replaced it.
				Pay(refNo);
				openDialog.cancel();
			}
		});
		openDialog.show();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Reports to the app-events logger that the app has left the foreground whenever this
		// screen pauses.
		AppEventsLogger.deactivateApp(this);
	}

	/**
	 * Builds the payment for denomination mode. The service amount is the denomination amount, and
	 * the payment amount is that amount or its conversion into the channel currency. Fees, the
	 * breakdown, the fields of s, the TrackIDEntity and the validation then follow as in
	 * setDataAfterValidation, plus the instruction text.
	 */
	void setDataAfterValidation1() {
		
		s = new ServicePaymentEntity();
		pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
		
		double tota=Double.parseDouble(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount.replace(",",""));
		s.serviceamount = uc.FormatNumber(tota);
		
		// With matching currencies no sentinel is needed because the denomination amount is the
		// starting value; a same-currency conversion entry still overrides it.
		if (tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode.equals(pc)) {
			s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount;
			for (int i = 0; i < tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size(); i++) {
				if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherThreeConvertedCurrencyCode.equals(pc)) {
					s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherDenominationConvertedAmount;
				}
			}
		}else{
			// If no conversion to the channel currency exists, the amount stays "-1", and the
			// generic error is shown without requesting a track ID.
			s.paymentamount = "-1";
			for (int i = 0; i < tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size(); i++) {
				if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherThreeConvertedCurrencyCode.equals(pc)) {
					s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherDenominationConvertedAmount;
				}
			}
			if (s.paymentamount.equals("-1")) {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				return;
			}
		}

		// Commission and VAT are computed in the opposite order to the other methods, but each
		// uses only the channel and the amount, so the results are the same.
		double com = uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount),
				vat = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
		
		if(com<=0) com=0;
		if(vat<=0) vat=0;
		double cb=uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount,vat,com);			
		if(cb<=0) cb=0;
		
		// For example, a converted amount of 99.5 with a commission of 2 and VAT of 0.3 gives a
		// total of 101.8 before formatting.
		double tota1=Double.parseDouble(s.paymentamount.replace(",",""));
		s.paymentamount=uc.FormatNumber(tota1+vat+com);																																			
		if(vat>0 || com>0 || cb>0){
			String tmp = uc.FormatNumber(tota1);
			if(com>0)
				tmp =tmp + " + " + com;
			if(vat>0)
				tmp = tmp + " + " +vat;
			tmp =tmp + " = " + s.paymentamount + " " + pc +"\n";
			if(com>0){
				if(cc.equalsIgnoreCase("NG"))
					tmp = tmp+ getResources().getString(R.string.commissionNG) + " = "+ uc.FormatNumber(com)+" "+pc+"\n";
				else
					tmp = tmp+ getResources().getString(R.string.commission) + " = "+ uc.FormatNumber(com)+" "+pc+"\n";
			}
			if(vat>0)
				tmp = tmp+ getResources().getString(R.string.vat) + " = "+uc.FormatNumber(vat)+" "+pc+"\n";
			if(cb>0)
				tmp = tmp+ getResources().getString(R.string.cashback) + " = "+uc.FormatNumber(cb)+" "+pc;

			commission.setText(tmp);
		}

		if (gs.LOG)Log.i("VOUCHERAMOUNT", s.paymentamount);
		if (gs.LOG)Log.i("PaymentChannelCode", tse.Voucher.selectedPaymentChannel.PaymentChannelCode);

		s.MobileNumber = mobilenumber.getText().toString();
		s.serviceType = "ZakatProject";
		s.ServiceCode = tse.Voucher.ServiceCode;

		s.paymentchannel =tse.Voucher.selectedPaymentChannel.PaymentChannelCode;
		s.PaymentType =tse.Voucher.selectedPaymentChannel.PaymentType;
		s.paymentcurrencycode = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
		s.servicecurrencyCode = tse.Voucher.ServiceThreeCurrencyCode;
		s.URL =tse.Voucher.selectedPaymentChannel.PaymentChannelLink;
		s.country = securePreferences.getString(Constant.CCountryTwoLetterCode);
		double tnl = Double.parseDouble(s.paymentamount.replace(",", ""));
		s.tunnel = uc.GetTunnel(tse.Voucher.selectedPaymentChannel.PaymentChannelsTunnels, tnl);
		s.serviceconfigID = tse.Voucher.ServiceConfigID;
		s.servicepaymentid = tse.Voucher.selectedPaymentChannel.ServicePaymentID;
		s.paymentconfigid = tse.Voucher.selectedPaymentChannel.PaymentChannelConfigID;
		s.countryid = securePreferences.getString(Constant.CCountryID);

		// The instruction is filled here as well as in Pay, which overwrites it with the same call
		// just before handing s on.
		s.instruction = uc.getServiceInfo(tse.ServiceInfo, tse.Voucher.ServiceID, lang);

		s.donationCenter = uc.getString(tse.Voucher.Projects.get(selectedProject).Translations,
				tse.Voucher.Projects.get(selectedProject).ProjectName, lang);
		s.param1=tse.Voucher.Projects.get(selectedProject).ProjectName;
		s.info2=tse.Voucher.Projects.get(selectedProject).ProjectID;
		s.DonationCentreId = tse.Voucher.Projects.get(selectedProject).ProjectID;
		Log.d("s.info2",""+s.info2);
		s.Commission = uc.FormatNumber(com);
		s.paymentChannelName = tse.Voucher.selectedPaymentChannel.PaymentChannelName;
		// In denomination mode the ticket count is still sent as weightInGrams, even though it did
		// not change the amount.
		s.weightInGrams=ntstr.get(selectedTockits);
		s.msisdn= mobilenumber.getText().toString();
		s.CustomerName = name.getText().toString();
		s.VAT=uc.FormatNumber(vat);
		s.CB=uc.FormatNumber(cb);
		if(tse.Voucher.donationList.size()>0){
		s.networktype = tse.Voucher.donationList.get(selectedDonation).CentreName;
		}else{
			s.networktype ="";
		}
		Log.d("donation center", ""+s.donationCenter);
		
		if(tse.Voucher.Projects.get(selectedProject).subproject.size() > 0){
			s.RefTitle= uc.getString(tse.Voucher.Projects.get(selectedProject).Translations,
					tse.Voucher.Projects.get(selectedProject).ProjectDesc, lang);		
			s.param2=tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).SubProjectID;
			s.infotext=tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).SubProjectName;
			
			s.subdonationcenter= uc.getString(tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).Translations, 
					tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).SubProjectName, lang);		
		}
		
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

		ValidityCheck vc=uc.CheckValidation(context, tse.validation, Double.parseDouble(s.serviceamount.replace(",", "")), Double.parseDouble(s.paymentamount.replace(",", "")), s.countryid, s.servicepaymentid, s.paymentconfigid, s.serviceconfigID, s.servicecurrencyCode, s.paymentcurrencycode);
		if(!vc.Status){
			uc.ShowErrorDialog(vc.Msg, context);
			return;
		}
		new GetTrackIDService(temp).execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is used by every login launch on this screen. Only RESULT_OK reloads the
		// payment channels, and any other result leaves the screen unchanged.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			new GetServiceForPaymentChannel().execute();
		}
	}

	/**
	 * Sets the Balance label on every top-level channel; container children are left unchanged.
	 * The stored wallet code gets "balance currency". Other "-W" channels get the addAccount text
	 * when active, or notLogged when not. Every other channel gets "".
	 */
	void setPayentChannels() {
		try {
			String walletcode = securePreferences.getString(Constant.WCODE);
			String walletbalance = securePreferences.getString(Constant.WBALANCE);
			String walletcurrency = securePreferences.getString(Constant.WCURRENCY);
			String actve = securePreferences.getString(Constant.Active);
			for (int i = 0; i < tse.Voucher.PaymentChannel.size(); i++) {
				PaymentChannelService k = tse.Voucher.PaymentChannel.get(i);
				if (k.PaymentChannelCode.equals(walletcode)) {
					// Matching uses exact equality with the stored wallet code, so that channel's
					// Balance shows the stored balance even though its code also ends in "-W".
					tse.Voucher.PaymentChannel.get(i).Balance = walletbalance + " " + walletcurrency;
				} else {
					if (k.PaymentChannelCode.endsWith("-W") && actve.equalsIgnoreCase("true")) {
						tse.Voucher.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.addAccount);
					} else if (k.PaymentChannelCode.endsWith("-W")) {
						tse.Voucher.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.notLogged);
					} else {
						tse.Voucher.PaymentChannel.get(i).Balance = "";
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}
	}

	/**
	 * Requests a track id for the prepared payment and, on success, opens the confirmation
	 * summary. The TrackIDEntity is held from construction so the background thread reads a fixed
	 * set of values.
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
			String head = "gettrackidv2";

			// The body is a single-quoted JSON-like string built by concatenation; the field
			// values are inserted exactly as they are, with no escaping.
			String value = "{'PaymentChannelCode':'" + temp.PaymentChannelCode
					+ "','ServiceCode':'" + temp.ServiceCode + "','AccountInfo':'"
					+ temp.mobilenumber + "','Amount':'" + temp.Amount
					+ "','msisdn':'" + temp.mobilenumber + "','serviceName':'"
					+ temp.serviceName + "','countryCode':'" + temp.countryCode
					+ "','serviceamount':'" + temp.serviceamount
					+ "','servicecurrencyCode':'" + temp.servicecurrencyCode
					+ "','paymentamount':'" + temp.paymentamount
					+ "','paymentcurrencycode':'" + temp.paymentcurrencycode
					+ "','serviceconfigID':'" + temp.serviceconfigID
					+ "','servicepaymentid':'" + temp.servicepaymentid
					+ "','paymentconfigid':'" + temp.paymentconfigid
					+ "','countryid':'" + temp.countryid + "','customerid':'"
					+ temp.customerid + "','deviceudidid':'"
					+ temp.deviceudidid + "','paymenttype':'" + temp.paymenttype + "'}";

			return uc.getServicesOM(head, value, context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (gs.LOG)Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			// uc.getServicesOM signals failure with a leading "ERROR"; any other reply is split on
			// ":::" and its second part parsed as JSON.
			if (!result.startsWith("ERROR")) {
				try {
					result = result.split(":::")[1];
					JSONObject json = new JSONObject(result);
					JSONObject obj = json.getJSONObject("statusInfo");
					String Status = obj.getString("Status");
					// Status "0" is a failure. A description starting with "UNKNOWN ERROR" shows
					// the generic dialog. Otherwise the description plus Info1 is shown,
					// translated through TranslateText for Arabic or French and left as sent for
					// other languages.
					if (Status.equals("0")) {
						String txt = obj.getString("StatusDescription");
						if (txt.startsWith("UNKNOWN ERROR"))
							ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
						else {
							JSONArray StatusDescription = obj
									.getJSONArray("Translations");
							JSONObject objErrInfo = obj.getJSONObject("Infos");
							txt += " " + objErrInfo.getString("Info1");
							if (lang.toLowerCase().equals("ar")) {
								txt = uc.TranslateText(StatusDescription, "Ar", txt) + " "
										+ objErrInfo.getString("Info1");
							} else if (lang.toLowerCase().equals("fr")) {
								txt = uc.TranslateText(StatusDescription, "Fr", txt) + " "
										+ objErrInfo.getString("Info1");
							}
							uc.ShowErrorDialog(txt, context);
						}
					} else {
						// On success the track id, the mobile number and the channel button text
						// are shown. The paid and service amounts come from temp, while the total
						// and the fee strings come from the field s.
						String trackid = json.getString("Trackid");
						String AccNo = temp.mobilenumber;
						String payMode = paymenttype.getText().toString();

						String PaidAmount = uc.FormatNumber(Double.parseDouble(temp.paymentamount.replace(",", "")))+ " "+ temp.paymentcurrencycode;
						
						String inputAmount = uc.FormatNumber(Double.parseDouble(temp.serviceamount.replace(",","")))+ " "+ temp.servicecurrencyCode;

						String finalAmount = uc.FormatNumber(Double.parseDouble(s.paymentamount.replace(",", "")));
						finalAmount = finalAmount + " " + pc;

						// The service shown in the summary is the screen title text that setData
						// set from the service group name.
						confirmationDialogue1(trackid, AccNo, title.getText().toString(), payMode, finalAmount, s.Commission,PaidAmount, inputAmount, s.VAT, s.CB);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				}
			}else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	/**
	 * Completes s with the track id, instruction and service names, then routes by payment type. A
	 * "ONEGLOBALWALLET" channel opens the fingerprint screen when that preference is "true",
	 * otherwise the wallet password screen. If the user is not active it opens login instead.
	 * Every other type opens PaymentActivity. The entity travels as the serializable extra
	 * "ServicePaymentDetails".
	 */
	private void Pay(String TrackID) {
		s.TrackID=TrackID;
		s.instruction = uc.getServiceInfo(tse.ServiceInfo, tse.Voucher.ServiceID, lang);
		s.serviceName = uc.getString(zakat.Translationssg, zakat.ServiceGroupName, lang);
		s.serviceNameEng = zakat.ServiceGroupName;
			try {
				if (tse.Voucher.selectedPaymentChannel.PaymentType.equalsIgnoreCase("ONEGLOBALWALLET")) {
					if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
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
						// Login here uses request code 1, so a successful login reloads the
						// channels; the user then has to press Next again.
						Intent intent = new Intent(context, LoginActivity.class);
						intent.putExtra("ActivityResult", true);
						intent.putExtra("ReturnBackOnSamePage", true);
						startActivityForResult(intent, 1);
					}
				} else {
					Intent k = new Intent(context, PaymentActivity.class);
					k.putExtra("ServicePaymentDetails", s);
					startActivity(k);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
			}
	}

	// Reloads only the payment channels, e.g. after the user has logged in
	void data(String tmp) {
		try {
			JSONObject jsonobject = new JSONObject(tmp);

			JSONObject StatusInfo = jsonobject.getJSONObject("StatusInfo");
			String status = StatusInfo.getString("Status");
			if (status.equals("1")) {
				if (jsonobject.isNull("ProjectServiceDetails")) {
					ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
					return;
				}
				JSONObject Details = jsonobject.getJSONObject("ProjectServiceDetails");

				tse.CompanyID = Details.getString("CompanyID");
				tse.CompanyName = Details.getString("CompanyName");
				tse.ComapnyNameAR = Details.getString("ComapnyNameAR");

				JSONArray PaymentChannels = Details.getJSONObject("serviceProjects").getJSONArray("PaymentChannels");
				if (gs.LOG)
					Log.i("ZakatDetail", "DONE" + PaymentChannels);
				// The list is cleared first so the reloaded channels replace the old ones instead
				// of being appended. selectedPaymentChannel still refers to the object parsed
				// earlier.
				tse.Voucher.PaymentChannel.clear();
				for (int z = 0; z < PaymentChannels.length(); z++) {
					PaymentChannelService temp = new PaymentChannelService();

					JSONObject c = PaymentChannels.getJSONObject(z);
					temp.PaymentChannelID = c.getString("PaymentChannelID");
					temp.PaymentChannelConfigID = c.getString("PaymentChannelConfigID");
					temp.ServicePaymentID = c.getString("ServicePaymentID");
					temp.PaymentChannelName = c.getString("PaymentChannelName");
					temp.PaymentChannelNameAR = c.getString("PaymentChannelNameAR");
					temp.PaymentChannelLink = c.getString("PaymentChannelLink");
					temp.PaymentChannelCode = c.getString("PaymentChannelCode");
					temp.PaymentChannelCurrency = c.getString("PaymentChannelCurrency");
					temp.PaymentChannelTwoCurrencyCode = c.getString("PaymentChannelTwoCurrencyCode");
					temp.PaymentChannelThreeCurrencyCode = c.getString("PaymentChannelThreeCurrencyCode");
					temp.PaymentChannelConversionRate = c.getString("PaymentChannelConversionRate");
					temp.PaymentTypeID = c.getString("PaymentTypeID");
					temp.PaymentType = c.getString("PaymentType");
					temp.WalletBalance = c.getString("WalletBalance");
					temp.Priority = c.getString("Priority");
					JSONObject i= c.getJSONObject("Images");
					temp.Image = i.getString("ImageURL1");

					if (!c.isNull("PaymentChannelsCommission")) {
						JSONArray PaymentChannelsCommission = c.getJSONArray("PaymentChannelsCommission");

						for (int x = 0; x < PaymentChannelsCommission.length(); x++) {
							CommissionEntity t = new CommissionEntity();
							JSONObject b = PaymentChannelsCommission.getJSONObject(x);
							t.PaymentChannelCommission = b.getString("PaymentChannelCommission");
							t.PaymentChannelCommissionType = b.getString("PaymentChannelCommissionType");
							t.PaymentChannelTreshold = b.getString("PaymentChannelTreshold");
							t.PaymentChannelTresholdType = b.getString("PaymentChannelTresholdType");
							temp.PaymentChannelsCommission.add(t);
						}
					}

					if (!c.isNull("PaymentChannelsVATCommission")) {
						JSONArray PaymentChannelsVATCommission = c.getJSONArray("PaymentChannelsVATCommission");

						for (int x = 0; x < PaymentChannelsVATCommission.length(); x++) {
							CommissionEntity t = new CommissionEntity();
							JSONObject b = PaymentChannelsVATCommission.getJSONObject(x);
							t.PaymentChannelCommission = b.getString("PaymentChannelCommission");
							t.PaymentChannelCommissionType = b.getString("PaymentChannelCommissionType");
							t.PaymentChannelTreshold = b.getString("PaymentChannelTreshold");
							t.PaymentChannelTresholdType = b.getString("PaymentChannelTresholdType");
							temp.VatCommission.add(t);
						}
					}

					if (!c.isNull("paymentChannelsCashBack")) {
						JSONArray paymentchannelscashback = c.getJSONArray("paymentChannelsCashBack");

						for (int x = 0; x < paymentchannelscashback.length(); x++) {
							CommissionEntity t = new CommissionEntity();
							JSONObject b = paymentchannelscashback.getJSONObject(x);
							t.PaymentChannelCommission = b.getString("PaymentChannelCommission");
							t.PaymentChannelCommissionType = b.getString("PaymentChannelCommissionType");
							t.PaymentChannelTreshold = b.getString("PaymentChannelTreshold");
							t.PaymentChannelTresholdType = b.getString("PaymentChannelTresholdType");
							t.IncludeCommission = b.getString("IncludeCommission");
							t.IncludeVAT = b.getString("IncludeVAT");

							temp.CashBack.add(t);
						}
					}

					if (!c.isNull("PaymentChannelTunnels")) {
						JSONArray PaymentChannelTunnels = c.getJSONArray("PaymentChannelTunnels");

						for (int x = 0; x < PaymentChannelTunnels.length(); x++) {
							TunnelEntity t = new TunnelEntity();
							JSONObject b = PaymentChannelTunnels.getJSONObject(x);
							t.PaymentChannelTunnelCode = b.getString("PaymentChannelTunnelCode");
							t.PaymentChannelAmountType = b.getString("PaymentChannelAmountType");
							t.PaymentChannelTreshold = b.getString("PaymentChannelTreshold");
							t.PaymentChannelTresholdType = b.getString("PaymentChannelTresholdType");
							t.PaymentChannelTunnelID = b.getString("PaymentChannelTunnelID");
							temp.PaymentChannelsTunnels.add(t);
						}
					}
					if (!c.isNull("ContainerPaymentChannels")) {
						JSONArray containerpayment_arr = c.getJSONArray("ContainerPaymentChannels");

						for (int a = 0; a < containerpayment_arr.length(); a++) {

							PaymentChannelService container = new PaymentChannelService();
							JSONObject obj = containerpayment_arr.getJSONObject(a);
							container.PaymentChannelID = obj.getString("PaymentChannelID");
							container.PaymentChannelConfigID = obj.getString("PaymentChannelConfigID");
							container.ServicePaymentID = obj.getString("ServicePaymentID");
							container.PaymentChannelName = obj.getString("PaymentChannelName");
							container.PaymentChannelNameAR = obj.getString("PaymentChannelNameAR");
							container.PaymentChannelLink = obj.getString("PaymentChannelLink");
							container.PaymentChannelCode = obj.getString("PaymentChannelCode");
							container.PaymentChannelCurrency = obj.getString("PaymentChannelCurrency");
							container.PaymentChannelTwoCurrencyCode = obj.getString("PaymentChannelTwoCurrencyCode");
							container.PaymentChannelThreeCurrencyCode = obj.getString("PaymentChannelThreeCurrencyCode");

							container.PaymentChannelConversionRate = obj.getString("PaymentChannelConversionRate");
							container.PaymentTypeID = obj.getString("PaymentTypeID");
							container.PaymentType = obj.getString("PaymentType");
							container.WalletBalance = obj.getString("WalletBalance");
							i= obj.getJSONObject("Images");
							container.Image = i.getString("ImageURL1");

							if (!obj.isNull("PaymentChannelsCommission")) {
								JSONArray PaymentChannelsCommission1 = obj.getJSONArray("PaymentChannelsCommission");
								for (int x = 0; x < PaymentChannelsCommission1.length(); x++) {
									CommissionEntity e = new CommissionEntity();
									JSONObject b = PaymentChannelsCommission1.getJSONObject(x);
									e.PaymentChannelCommission = b.getString("PaymentChannelCommission");
									e.PaymentChannelCommissionType = b.getString("PaymentChannelCommissionType");
									e.PaymentChannelTreshold = b.getString("PaymentChannelTreshold");
									e.PaymentChannelTresholdType = b.getString("PaymentChannelTresholdType");
									container.PaymentChannelsCommission.add(e);
								}
							}

							if (!obj.isNull("PaymentChannelsVATCommission")) {
								JSONArray PaymentChannelsVATCommission = obj.getJSONArray("PaymentChannelsVATCommission");
								for (int x = 0; x < PaymentChannelsVATCommission.length(); x++) {
									CommissionEntity e = new CommissionEntity();
									JSONObject b = PaymentChannelsVATCommission.getJSONObject(x);
									e.PaymentChannelCommission = b.getString("PaymentChannelCommission");
									e.PaymentChannelCommissionType = b.getString("PaymentChannelCommissionType");
									e.PaymentChannelTreshold = b.getString("PaymentChannelTreshold");
									e.PaymentChannelTresholdType = b.getString("PaymentChannelTresholdType");
									container.VatCommission.add(e);
								}
							}

							if (!obj.isNull("paymentChannelsCashBack")) {
								JSONArray paymentchannelscashback1 = obj.getJSONArray("paymentChannelsCashBack");
								for (int x = 0; x < paymentchannelscashback1.length(); x++) {
									CommissionEntity e = new CommissionEntity();
									JSONObject b = paymentchannelscashback1.getJSONObject(x);
									e.PaymentChannelCommission = b.getString("PaymentChannelCommission");
									e.PaymentChannelCommissionType = b.getString("PaymentChannelCommissionType");
									e.PaymentChannelTreshold = b.getString("PaymentChannelTreshold");
									e.PaymentChannelTresholdType = b.getString("PaymentChannelTresholdType");
									e.IncludeCommission = b.getString("IncludeCommission");
									e.IncludeVAT = b.getString("IncludeVAT");
									container.CashBack.add(e);
								}
							}

							if (!obj.isNull("PaymentChannelTunnels")) {
								JSONArray PaymentChannelTunnels1 = obj.getJSONArray("PaymentChannelTunnels");
								for (int x = 0; x < PaymentChannelTunnels1.length(); x++) {
									TunnelEntity e = new TunnelEntity();
									JSONObject b = PaymentChannelTunnels1.getJSONObject(x);
									e.PaymentChannelTunnelCode = b.getString("PaymentChannelTunnelCode");
									e.PaymentChannelAmountType = b.getString("PaymentChannelAmountType");
									e.PaymentChannelTreshold = b.getString("PaymentChannelTreshold");
									e.PaymentChannelTresholdType = b.getString("PaymentChannelTresholdType");
									e.PaymentChannelTunnelID = b.getString("PaymentChannelTunnelID");
									container.PaymentChannelsTunnels.add(e);
								}
							}
							temp.ContainerPaymentChannels.add(container);
						}
					}

					tse.Voucher.PaymentChannel.add(temp);
				}

				if (gs.LOG)
					Log.i("ZakatDetail", "DONE");
				// Only the Balance labels are refreshed. setData is not re-run, so the channel
				// button and the amounts keep the earlier selection.
				setPayentChannels();
			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			if (gs.LOG)
				Log.i("ERROR", ex.toString());
		}
	}

	/**
	 * Sends the same service-detail request as GetService, but passes the reply to data() so that
	 * only the payment channels are rebuilt after a login.
	 */
	public class GetServiceForPaymentChannel extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String head = "Getservicedetails1";
			
			// countryCode and ServiceCode are quoted, while companyID, UserIdentifier and
			// categoryID are inserted unquoted, so their stored text must itself be valid in that
			// position.
			String value = "{'countryCode':'"+
			securePreferences.getString(Constant.CCountryTwoLetterCode) +"','companyID':"+ 
					zakat.companyID +",'UserIdentifier': "+securePreferences.getString(Constant.UserID)+
					",'categoryID': "+zakat.ServiceCategoryID+",'ServiceCode':'"+zakat.ServiceCode+"'}";
			
			return uc.getServicesOM(head, value, context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (gs.LOG)Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			// This task needs a reply starting with "OK", which is stricter than
			// GetTrackIDService's check for a missing "ERROR" prefix; anything else shows the
			// generic error.
			if (result.startsWith("OK")) {
				data(result.split(":::")[1]);
			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	/**
	 * Initial service-detail request started by onCreate. A reply starting with "OK" has its JSON
	 * part passed to setServiceData, and any other reply shows the generic error with the form
	 * left empty.
	 */
	public class GetService extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			String head = "Getservicedetails1";

			String value = "{'countryCode':'"+
			securePreferences.getString(Constant.CCountryTwoLetterCode) +"','companyID':"+
					zakat.companyID +",'UserIdentifier': "+securePreferences.getString(Constant.UserID)+
					",'categoryID': "+zakat.ServiceCategoryID+",'ServiceCode':'"+zakat.ServiceCode+"'}";

			return uc.getServicesOM(head, value, context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (gs.LOG)Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			if (result.startsWith("OK")) {
				setServiceData(result.split(":::")[1]);
			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}
}
