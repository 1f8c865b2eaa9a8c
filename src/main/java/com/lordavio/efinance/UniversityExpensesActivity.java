/*
 * Shows the university fee lookup screen: it loads service details for the selected university in
 * the background, then lets the user enter a student ID and run a bill enquiry. onCreate reads the
 * university entity from the launching intent, and init starts GetService, whose reply
 * setServiceData parses into the shared vsd field. Pressing submit runs BillEnquiryService, which
 * forwards the raw reply, msisdn and vsd to the fee screen (one bill) or the record selection
 * screen (several bills). The two background tasks share the activity's fields, so vsd holds
 * whatever the service-details reply produced when the bill enquiry finishes.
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
import com.lordavio.mainactivity.MainActivity;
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
import com.lordavio.wallet.LoginActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity registers itself as the click listener for the submit view, so onClick has to check
 * the view ID before acting.
 */
public class UniversityExpensesActivity extends Activity implements View.OnClickListener {
		Context context;
		GlobalState GS;		
		SecurePreferences sp;
		UtilityClass UC;
		/**
		 * Read from the "UniversityInfo" intent extra; its code, ID, category, service code, image
		 * and translations feed both server requests and the header.
		 */
		TelecomOperatorEntity UniversityInfo;
		TextView studentid;
		LinearLayout submit;
		/**
		 * Filled by setServiceData and forwarded as an intent extra after a bill enquiry; it stays
		 * null until a successful service-details reply has been parsed.
		 */
		VoucherServiceDetailEntity vsd;
		/**
		 * UUID is the stored device ID sent with the bill enquiry, lang is the lower-case locale
		 * language code, and msisdn holds the last student ID submitted.
		 */
		String UUID ,lang, msisdn;

		
		/**
		 * ImageLoader.getInstance returns the library's process-wide singleton, so the
		 * configuration set in init applies to every screen that uses it.
		 */
		ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options;
		File cacheDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.university_expenses);

		context = UniversityExpensesActivity.this;
		UC = new UtilityClass();
		GS = GlobalState.GetGlobalState();
		// Every later step reads fields of this entity, so the launching intent must always supply
		// the "UniversityInfo" extra.
		UniversityInfo = (TelecomOperatorEntity) getIntent().getSerializableExtra("UniversityInfo");
		sp = new SecurePreferences(context, GS.PREF_NAME, GS.SHAREDKEY, GS.KEYSEC);
		// Gives a bare language code such as "en" or "ar"; the bill enquiry compares it against
		// those two values when picking label texts.
		lang = getResources().getConfiguration().locale.getLanguage().toLowerCase();
		((TextView)findViewById(R.id.title)).setText(UC.getString(UniversityInfo.Translations, UniversityInfo.companyName, lang));
		// init runs after the title is set so that UniversityInfo and sp are ready for the
		// service-details request it starts.
		init();

	}

	/**
	 * Returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP removes the screens stacked above an
	 * existing MainActivity instead of opening another copy.
	 */
	public void Home(View v) {
		Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}

	/**
	 * Wires the views, configures image loading and then starts the service-details download, so
	 * the screen loads its data as soon as it opens.
	 */
	void init() {
		UUID = sp.getString(Constant.UUID);
		studentid = (TextView) findViewById(R.id.studentid);
		submit = (LinearLayout) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		// Falls back to the app logo for an empty URI, caches to disk, decodes as RGB_565 (2 bytes
		// per pixel instead of 4 for ARGB_8888) and fades the image in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.eureka_logo)
				.resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
		// The disk cache lives in an app-owned cache directory and UnlimitedDiscCache never evicts
		// by size; file names come from the hash code of the image URL.
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.discCache(new UnlimitedDiscCache(cacheDir)).discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();
		imageLoader.init(config);		
		// The icon URL is the global image base path joined with the university's image name.
		initIcon(GS.ImgPath+UniversityInfo.Image);
		
		// GetService runs the network call off the UI thread, and its onPostExecute passes the
		// reply to setServiceData.
		GetService A = new GetService();
		A.execute();
	}
	
	/**
	 * The logo is replaced by the default drawable when loading fails or is cancelled; a
	 * successful load is shown through the fade-in displayer set in options.
	 */
	void initIcon(String url) {
		final ImageView icon=((ImageView) findViewById(R.id.selectedLogo));
		imageLoader.displayImage(url, icon, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				icon.setImageResource(R.drawable.eureka_logo);
			}
			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				icon.setImageResource(R.drawable.eureka_logo);
			}
		});
	}	
	
	/**
	 * Builds vsd from the service-details JSON, in this order: validations, company fields,
	 * service fields, then each payment channel with its commission, VAT commission, cashback,
	 * tunnel and container sub-channel lists. A missing required key makes org.json throw, and the
	 * catch block then shows the generic error dialog. Fields filled before that point stay in
	 * vsd.
	 */
	void setServiceData(String json) {
		try {
			JSONObject object = new JSONObject(json);
			// Only a StatusInfo.Status of "1" is parsed; any other value shows the generic problem
			// dialog and leaves vsd as it was.
			if (object.getJSONObject("StatusInfo").getString("Status").equals("1")) {

				// vsd is replaced before parsing begins, so a later parse failure leaves a partly
				// filled entity in the field.
				vsd = new VoucherServiceDetailEntity();
				JSONArray Validations;
				// Validations is optional: a missing or null key skips the loop, and an empty
				// array adds nothing.
				if (!object.isNull("Validations")) {
					Validations = object.getJSONArray("Validations");
					for (int i = 0; i < Validations.length(); i++) {
						JSONObject vobj = Validations.getJSONObject(i);
						ValidationType vt = new ValidationType();
						vt.min = vobj.getString("min");
						vt.max = vobj.getString("max");
						vt.currencycode = vobj.getString("currencycode");
						vt.isAvailable = vobj.getString("isAvailable");
						vt.validationType = vobj.getString("validationType");
						vt.configID = vobj.getString("configID");
						vsd.validation.add(vt);
					}
				}

				// A missing or null OtherServiceDetails means the service is disabled;
				// ShowErrorDialogFinish is called and parsing stops, leaving vsd with validations
				// only.
				if (object.isNull("OtherServiceDetails")) {
					ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
					return;
				}

				// From here object points at the nested OtherServiceDetails block, not the whole
				// reply.
				object = object.getJSONObject("OtherServiceDetails");
				vsd.CompanyID = object.getString("CompanyID");
				vsd.CompanyName = object.getString("CompanyName");
				vsd.ComapnyNameAR = object.getString("ComapnyNameAR");

				JSONObject ServiceObj = object.getJSONObject("ServiceOther");
				vsd.Voucher.ServiceID = ServiceObj.getString("ServiceID");
				vsd.Voucher.ServiceConfigID = ServiceObj.getString("ServiceConfigID");
				vsd.Voucher.ServiceCode = ServiceObj.getString("ServiceCode");
				vsd.Voucher.ServiceName = ServiceObj.getString("ServiceName");
				vsd.Voucher.Translations = ServiceObj.getString("Translations");
				vsd.Voucher.ServiceType = ServiceObj.getString("ServiceType");
				vsd.Voucher.ServiceCurrencyID = ServiceObj.getString("ServiceCurrencyID");
				vsd.Voucher.ServiceCurrency = ServiceObj.getString("ServiceCurrency");
				vsd.Voucher.ServiceTwoCurrencyCode = ServiceObj.getString("ServiceTwoCurrencyCode");
				vsd.Voucher.ServiceThreeCurrencyCode = ServiceObj.getString("ServiceThreeCurrencyCode");

				// PaymentChannels is required, unlike the nested lists below; if it is absent,
				// getJSONArray throws and the whole parse goes to the catch block.
				JSONArray PaymentChannels = ServiceObj.getJSONArray("PaymentChannels");
				for (int i = 0; i < PaymentChannels.length(); i++) {
					PaymentChannelService pcs = new PaymentChannelService();
					JSONObject PaymentChannelsobj = PaymentChannels.getJSONObject(i);
					pcs.PaymentChannelID = PaymentChannelsobj.getString("PaymentChannelID");
					pcs.PaymentChannelConfigID = PaymentChannelsobj.getString("PaymentChannelConfigID");
					pcs.ServicePaymentID = PaymentChannelsobj.getString("ServicePaymentID");
					pcs.PaymentChannelName = PaymentChannelsobj.getString("PaymentChannelName");
					pcs.PaymentChannelNameAR = PaymentChannelsobj.getString("PaymentChannelNameAR");
					pcs.PaymentChannelLink = PaymentChannelsobj.getString("PaymentChannelLink");
					pcs.PaymentChannelCode = PaymentChannelsobj.getString("PaymentChannelCode");
					pcs.PaymentChannelCurrency = PaymentChannelsobj.getString("PaymentChannelCurrency");
					pcs.PaymentChannelTwoCurrencyCode = PaymentChannelsobj.getString("PaymentChannelTwoCurrencyCode");
					pcs.PaymentChannelThreeCurrencyCode = PaymentChannelsobj.getString("PaymentChannelThreeCurrencyCode");
					pcs.PaymentChannelConversionRate = PaymentChannelsobj.getString("PaymentChannelConversionRate");
					pcs.PaymentTypeID = PaymentChannelsobj.getString("PaymentTypeID");
					pcs.PaymentType = PaymentChannelsobj.getString("PaymentType");
					pcs.WalletBalance = PaymentChannelsobj.getString("WalletBalance");
					// Each channel must carry an Images object with ImageURL1, or the channel and
					// the rest of the parse fail.
					pcs.Image = PaymentChannelsobj.getJSONObject("Images").getString("ImageURL1");

					// Commission
					if (!PaymentChannelsobj.isNull("PaymentChannelsCommission")) {
						JSONArray PCA = PaymentChannelsobj.getJSONArray("PaymentChannelsCommission");
						for (int j = 0; j < PCA.length(); j++) {
							CommissionEntity com = new CommissionEntity();
							JSONObject comObj = PCA.getJSONObject(j);
							com.PaymentChannelCommission = comObj.getString("PaymentChannelCommission");
							com.PaymentChannelCommissionType = comObj.getString("PaymentChannelCommissionType");
							com.PaymentChannelTreshold = comObj.getString("PaymentChannelTreshold");
							com.PaymentChannelTresholdType = comObj.getString("PaymentChannelTresholdType");
							pcs.PaymentChannelsCommission.add(com);
						}
					}

					// VatCommission
					if (!PaymentChannelsobj.isNull("PaymentChannelsVATCommission")) {
						JSONArray PCA = PaymentChannelsobj.getJSONArray("PaymentChannelsVATCommission");
						for (int j = 0; j < PCA.length(); j++) {
							CommissionEntity com = new CommissionEntity();
							JSONObject comObj = PCA.getJSONObject(j);
							com.PaymentChannelCommission = comObj.getString("PaymentChannelCommission");
							com.PaymentChannelCommissionType = comObj.getString("PaymentChannelCommissionType");
							com.PaymentChannelTreshold = comObj.getString("PaymentChannelTreshold");
							com.PaymentChannelTresholdType = comObj.getString("PaymentChannelTresholdType");
							pcs.VatCommission.add(com);
						}
					}

					// CashBack
					if (!PaymentChannelsobj.isNull("paymentChannelsCashBack")) {
						// Cashback entries use the commission shape plus the IncludeCommission and
						// IncludeVAT flags, which the plain and VAT commission lists do not read.
						JSONArray CBA = PaymentChannelsobj.getJSONArray("paymentChannelsCashBack");
						for (int j = 0; j < CBA.length(); j++) {
							CommissionEntity com = new CommissionEntity();
							JSONObject comObj = CBA.getJSONObject(j);
							com.PaymentChannelCommission = comObj.getString("PaymentChannelCommission");
							com.PaymentChannelCommissionType = comObj.getString("PaymentChannelCommissionType");
							com.PaymentChannelTreshold = comObj.getString("PaymentChannelTreshold");
							com.PaymentChannelTresholdType = comObj.getString("PaymentChannelTresholdType");
							com.IncludeCommission = comObj.getString("IncludeCommission");
							com.IncludeVAT = comObj.getString("IncludeVAT");
							pcs.CashBack.add(com);
						}
					}

					// Tunnel
					if (!PaymentChannelsobj.isNull("PaymentChannelTunnels")) {
						JSONArray Tunnel = PaymentChannelsobj.getJSONArray("PaymentChannelTunnels");
						for (int j = 0; j < Tunnel.length(); j++) {
							TunnelEntity tunel = new TunnelEntity();
							JSONObject tunelObj = Tunnel.getJSONObject(j);
							tunel.PaymentChannelTunnelCode = tunelObj.getString("PaymentChannelTunnelCode");
							tunel.PaymentChannelAmountType = tunelObj.getString("PaymentChannelAmountType");
							tunel.PaymentChannelTreshold = tunelObj.getString("PaymentChannelTreshold");
							tunel.PaymentChannelTresholdType = tunelObj.getString("PaymentChannelTresholdType");
							tunel.PaymentChannelTunnelID = tunelObj.getString("PaymentChannelTunnelID");
							pcs.PaymentChannelsTunnels.add(tunel);
						}
					}

					// Container payment channels
					if (!PaymentChannelsobj.isNull("ContainerPaymentChannels")) {
						// A container channel groups sub-channels that are parsed with the same
						// fields and optional lists as top-level channels, but only one level
						// deep: a ContainerPaymentChannels key inside a sub-channel is not read.
						JSONArray ContainerPayArray = PaymentChannelsobj.getJSONArray("ContainerPaymentChannels");
						for (int j = 0; j < ContainerPayArray.length(); j++) {
							PaymentChannelService pcsSub = new PaymentChannelService();
							JSONObject pcssubObj = ContainerPayArray.getJSONObject(j);
							pcsSub.PaymentChannelID = pcssubObj.getString("PaymentChannelID");
							pcsSub.PaymentChannelConfigID = pcssubObj.getString("PaymentChannelConfigID");
							pcsSub.ServicePaymentID = pcssubObj.getString("ServicePaymentID");
							pcsSub.PaymentChannelName = pcssubObj.getString("PaymentChannelName");
							pcsSub.PaymentChannelNameAR = pcssubObj.getString("PaymentChannelNameAR");
							pcsSub.PaymentChannelLink = pcssubObj.getString("PaymentChannelLink");
							pcsSub.PaymentChannelCode = pcssubObj.getString("PaymentChannelCode");
							pcsSub.PaymentChannelCurrency = pcssubObj.getString("PaymentChannelCurrency");
							pcsSub.PaymentChannelTwoCurrencyCode = pcssubObj.getString("PaymentChannelTwoCurrencyCode");
							pcsSub.PaymentChannelThreeCurrencyCode = pcssubObj.getString("PaymentChannelThreeCurrencyCode");
							pcsSub.PaymentChannelConversionRate = pcssubObj.getString("PaymentChannelConversionRate");
							pcsSub.PaymentTypeID = pcssubObj.getString("PaymentTypeID");
							pcsSub.PaymentType = pcssubObj.getString("PaymentType");
							pcsSub.WalletBalance = pcssubObj.getString("WalletBalance");
							pcsSub.Image = pcssubObj.getJSONObject("Images").getString("ImageURL1");

							// Commission
							if (!pcssubObj.isNull("PaymentChannelsCommission")) {
								JSONArray PCA2 = pcssubObj.getJSONArray("PaymentChannelsCommission");
								for (int k = 0; k < PCA2.length(); k++) {
									CommissionEntity com = new CommissionEntity();
									JSONObject comObj = PCA2.getJSONObject(k);
									com.PaymentChannelCommission = comObj.getString("PaymentChannelCommission");
									com.PaymentChannelCommissionType = comObj.getString("PaymentChannelCommissionType");
									com.PaymentChannelTreshold = comObj.getString("PaymentChannelTreshold");
									com.PaymentChannelTresholdType = comObj.getString("PaymentChannelTresholdType");
									pcsSub.PaymentChannelsCommission.add(com);
								}
							}

							// VatCommission
							if (!pcssubObj.isNull("PaymentChannelsVATCommission")) {
								JSONArray PCA2 = pcssubObj.getJSONArray("PaymentChannelsVATCommission");
								for (int k = 0; k < PCA2.length(); k++) {
									CommissionEntity com = new CommissionEntity();
									JSONObject comObj = PCA2.getJSONObject(k);
									com.PaymentChannelCommission = comObj.getString("PaymentChannelCommission");
									com.PaymentChannelCommissionType = comObj.getString("PaymentChannelCommissionType");
									com.PaymentChannelTreshold = comObj.getString("PaymentChannelTreshold");
									com.PaymentChannelTresholdType = comObj.getString("PaymentChannelTresholdType");									
									pcsSub.VatCommission.add(com);
								}
							}

							// CashBack
							if (!pcssubObj.isNull("paymentChannelsCashBack")) {
								JSONArray CBA2 = pcssubObj.getJSONArray("paymentChannelsCashBack");
								for (int k = 0; k < CBA2.length(); k++) {
									CommissionEntity com = new CommissionEntity();
									JSONObject comObj = CBA2.getJSONObject(k);
									com.PaymentChannelCommission = comObj.getString("PaymentChannelCommission");
									com.PaymentChannelCommissionType = comObj.getString("PaymentChannelCommissionType");
									com.PaymentChannelTreshold = comObj.getString("PaymentChannelTreshold");
									com.PaymentChannelTresholdType = comObj.getString("PaymentChannelTresholdType");
									com.IncludeCommission = comObj.getString("IncludeCommission");
									com.IncludeVAT = comObj.getString("IncludeVAT");
									pcsSub.CashBack.add(com);
								}
							}

							// Tunnel
							if (!pcssubObj.isNull("PaymentChannelTunnels")) {
								JSONArray Tunnel2 = pcssubObj.getJSONArray("PaymentChannelTunnels");
								for (int k = 0; k < Tunnel2.length(); k++) {
									TunnelEntity tunel = new TunnelEntity();
									JSONObject tunelObj = Tunnel2.getJSONObject(k);
									tunel.PaymentChannelTunnelCode = tunelObj.getString("PaymentChannelTunnelCode");
									tunel.PaymentChannelAmountType = tunelObj.getString("PaymentChannelAmountType");
									tunel.PaymentChannelTreshold = tunelObj.getString("PaymentChannelTreshold");
									tunel.PaymentChannelTresholdType = tunelObj.getString("PaymentChannelTresholdType");
									tunel.PaymentChannelTunnelID = tunelObj.getString("PaymentChannelTunnelID");
									pcsSub.PaymentChannelsTunnels.add(tunel);
								}
							}

							// Each sub-channel is attached to its parent container, not to the
							// voucher's top-level channel list.
							pcs.ContainerPaymentChannels.add(pcsSub);

						}
					}

					// The channel is added only after all its nested lists have been parsed, so a
					// failure partway through leaves that channel out.
					vsd.Voucher.PaymentChannel.add(pcs);
				}
				if (GS.LOG)
					Log.i("OtherServiceDetails", "DONE");
			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		} catch (Exception ex) {
			// Catches JSONException for missing or mistyped keys and any other runtime error, so a
			// malformed reply shows a dialog instead of crashing the activity.
			ex.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			if (GS.LOG)
				Log.i("ERROR", ex.toString());
		}
	}	
	
	/**
	 * Validates the student ID, then either runs the bill enquiry for an active session or sends
	 * the user to login.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submit) {
		String accountinfo = studentid.getText().toString();

		// Only an empty field is rejected; the ID's format is not checked here and is passed on as
		// typed.
		if (accountinfo.length() <= 0) {
			UC.ShowErrorDialog(getResources().getString(R.string.ERRStudentID), context);
			return;
		} else {
			// Stored in msisdn so the enquiry result can forward the student ID that produced it.
			msisdn =accountinfo;
			// Constant.Active must be stored as "true" (case-insensitive) to reach the server; any
			// other value opens LoginActivity with isDirect set instead of querying.
			if (sp.getString(Constant.Active).equalsIgnoreCase("true")) {
				BillEnquiryService BE = new BillEnquiryService(UniversityInfo.companyCode, UUID, accountinfo);
				BE.execute();
			} else {
				Intent myIntent = new Intent(context, LoginActivity.class);
				myIntent.putExtra("isDirect", "true");
				startActivity(myIntent);
			}
		}
		}
	}	
	
	/**
	 * Sends the university's company code, the student ID and the device UUID to the BillEnquiry
	 * service, then chooses the next screen by the number of bills returned.
	 */
	public class BillEnquiryService extends AsyncTask<String, Integer, String> {
		Dialog LDialog;
		String servicecode;
		String uuid;
		String accountinfo;

		public BillEnquiryService(String servicecode, String uuid, String accountinfo) {
			this.servicecode = servicecode;
			this.uuid = uuid;
			this.accountinfo = accountinfo;
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog is kept in this task's own field, apart from the activity's
			// loadingDialog used by GetService.
			LDialog = UC.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			// The request body uses single-quoted JSON, which org.json accepts; the values are
			// inserted as they are with String.format.
			String JSON = String.format("{'servicecode':'%s','accountno':'%s','deviceudid':'%s'}", servicecode,
					accountinfo, uuid);
			String result = UC.getServicesOM("BillEnquiry", JSON, context);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is hidden before parsing so it also closes when parsing throws.
			UC.hideDialog(LDialog);
			if (GS.LOG)
				Log.i("Response", result);

			try {
				// Unlike GetService, the "OK" prefix is not checked; the payload is taken as the
				// part after the first ":::", and a reply with no separator throws an index error
				// caught below.
				JSONObject obj = new JSONObject(result.split(":::")[1]);
				// This reply carries its status under "Status", while the service-details reply
				// uses "StatusInfo".
				if (obj.getJSONObject("Status").getString("Status").equals("1")) {
					obj = obj.getJSONObject("BillEnquiryResponse");
					obj = obj.getJSONObject("eResponse");
					JSONArray BillResponses = obj.getJSONArray("BillResponses");
					// Zero bills shows "no record found"; exactly one goes straight to the fee
					// screen; two or more go through record selection.
					if (BillResponses.length() == 0) {
						UC.ShowErrorDialog(getResources().getString(R.string.ERRNoRecordFound), context);
					} else if (BillResponses.length() == 1) {
						Intent viewFees = new Intent(context, UniversitySelectFeesPaymentActivity.class);
						viewFees.putExtra("UniversityInfo", UniversityInfo);

						viewFees.putExtra("jsonobj", result.split(":::")[1]);
						// Position 0 selects the single entry in BillResponses for the next
						// screen, which gets the full reply text.
						viewFees.putExtra("Position", 0);
						viewFees.putExtra("msisdn",msisdn);
						viewFees.putExtra("EU", "university");
						viewFees.putExtra("Heading", getResources().getString(R.string.UniversityExpenses));
						viewFees.putExtra("VoucherServiceDetailEntity",vsd);
						startActivity(viewFees);
					} else {
						// GS.RecordEntities is global state shared with RecordSelectionActivity,
						// so it is cleared before refilling to drop results from an earlier
						// enquiry.
						GS.RecordEntities.clear();

						for (int i = 0; i < BillResponses.length(); i++) {
							if (GS.LOG)
								Log.i("FORLOOPi", String.valueOf(i));
							JSONObject BillResponse = BillResponses.getJSONObject(i);
							JSONArray BillDisplayLabels = BillResponse.getJSONArray("BillDisplayLabel");
							for (int j = 0; j < BillDisplayLabels.length(); j++) {
								if (GS.LOG)
									Log.i("FORLOOPj", String.valueOf(j));
								JSONObject AccountLabel = BillDisplayLabels.getJSONObject(j);
								RecordEntity RE = new RecordEntity();
								// One RecordEntity is added per label that matches the display
								// language: "ar" keeps ar-eg labels and "en" keeps en-gb labels.
								// For example, with lang "en" and three bills each carrying one
								// en-gb and one ar-eg label, three entities with TitleEn set are
								// added. Any other language adds none, though the selection screen
								// still opens.
								if (lang.equals("ar")
										&& AccountLabel.getString("LanguagePref").equals("ar-eg")) {
									RE.TitleAr = AccountLabel.getString("Text");
									GS.RecordEntities.add(RE);
								} else if (lang.equals("en")
										&& AccountLabel.getString("LanguagePref").equals("en-gb")) {
									RE.TitleEn = AccountLabel.getString("Text");
									GS.RecordEntities.add(RE);
								}
							}
						}
						// The selection screen gets the same raw reply, student ID and vsd as the
						// single-bill path, but no Position, since the user picks the record
						// there.
						Intent intent = new Intent(context, RecordSelectionActivity.class);
						intent.putExtra("UniversityInfo", UniversityInfo);
						intent.putExtra("jsonobj", result.split(":::")[1]);	
						intent.putExtra("msisdn",msisdn);
						intent.putExtra("VoucherServiceDetailEntity",vsd);
						startActivity(intent);
					}
				} else {
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}
	/**
	 * Requests the service details for the current university and hands a successful reply to
	 * setServiceData.
	 */
	public class GetService extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			// Uses the activity's loadingDialog field so that onPostExecute can hide the same
			// dialog.
			loadingDialog = UC.showDialog(context);
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			// companyID and categoryID are inserted without quotes, so they go out as JSON
			// numbers, while countryCode and ServiceCode are quoted strings.
			String JSON = "{'countryCode':'" + sp.getString(Constant.CCountryTwoLetterCode) + "','companyID':"
					+ UniversityInfo.companyID + ",'categoryID': " + UniversityInfo.ServiceCategoryID 
					+",'ServiceCode':'"+UniversityInfo.ServiceCode+"'}";
			// The utility returns a string that starts with "OK" on success and carries the
			// payload after ":::".
			String response = UC.getServicesOM("Getservicedetails1", JSON, context);
			return response;
		}
		@Override
		protected void onPostExecute(String result) {
			if (GS.LOG)
				Log.i("RESPONSESSSSS", result);
			UC.hideDialog(loadingDialog);
			// Any reply not starting with "OK" shows the generic problem dialog and leaves vsd
			// null.
			if (result.startsWith("OK")) {
				setServiceData(result.split(":::")[1]);
			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}
	/**
	 * Set by GetService.onPreExecute and cleared in its onPostExecute; the bill enquiry uses its
	 * own dialog instead.
	 */
	Dialog loadingDialog;	
}
