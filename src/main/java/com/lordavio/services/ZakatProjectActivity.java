/*
 * Loads the details of one donation service, lets the user pick project, sub-project, centre,
 * amount or denomination and payment channel, and hands a filled payment entity to the next
 * payment screen. onCreate starts GetService, whose reply setServiceData parses into tse before
 * setData picks defaults and setPayentChannels labels channel balances. Each selection change
 * reruns getAmount or getAmount1, which rebuild s and the conversion and fee text. Next checks the
 * form and login state, then setDataAfterValidation or setDataAfterValidation1 builds s and
 * requests a track id, whose confirmation dialog calls Pay. A successful login return reloads only
 * the payment channels through GetServiceForPaymentChannel and data.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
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
import com.lordavio.utility.UtilityClass;
import com.lordavio.utility.VoucherDenominationAdapter;
import com.lordavio.utility.ZakatProjectAdapter;
import com.lordavio.utility.ZakatSubProjectAdapter;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener: setData registers this for the Next row and the denomination,
 * centre, project, sub-project and payment-type buttons, and onClick tells them apart by view id.
 */
public class ZakatProjectActivity extends Activity implements OnClickListener {
    /**
     * Always this activity, set first in onCreate; the dialogs, toasts, adapters and helper calls
     * in the class are built from it.
     */
    Context context;
    /**
     * Global settings object obtained through GetGlobalState; supplies the preference name and
     * keys, the image base path and the LOG flag that gates most of the logging here.
     */
    GlobalState gs;
    UtilityClass uc;
    /**
     * Lower-cased language code of the current locale; passed to uc.getString for every translated
     * label and compared directly with ar and fr for alignment and message translation.
     */
    String lang;
    /**
     * Three-letter currency code of the selected payment channel, reset at the top of each amount
     * method and later appended to the fee lines and total in the confirmation dialog.
     */
    String pc;
    /**
     * Shared by all three AsyncTasks: each onPreExecute stores the dialog it opens here, and each
     * onPostExecute hides whatever the field holds at that moment.
     */
    Dialog loadingDialog;
    /**
     * Payment entity rebuilt from scratch by getAmount, getAmount1 and both setDataAfterValidation
     * methods; Pay adds the track id and passes on whichever instance the field holds when the
     * user confirms.
     */
    ServicePaymentEntity s;
    /**
     * Service group read from the intent extra ZakatProjectInfo; its image, company id, category
     * id, service code and group names feed the icon, both detail requests, the title and Pay.
     */
    TelecomOperatorEntity zakat;
    /**
     * Parsed server details: validation rules, service info and the Voucher with denominations,
     * projects, centres and payment channels. Null until setServiceData succeeds, yet every click
     * path and amount method dereferences it.
     */
    VoucherServiceDetailEntity tse;
    int position = -1;
    /**
     * Shown instead of the amount field when the service uses fixed denominations; its text,
     * amount followed by currency, is what Next checks for emptiness.
     */
    Button denominationselect;
    Button donationSelect;
    TextView donationlabel;
    /**
     * Free amount input for services without denominations; each edit reruns getAmount through the
     * watcher added in setData.
     */
    TextView amount;
    /**
     * Encrypted preferences opened with the name and keys from gs; source of login state, country,
     * mobile number, user id, device id and the stored wallet code, balance and currency.
     */
    SecurePreferences securePreferences;
    /**
     * conversion holds the currency conversion line and commission the fee breakdown; both are
     * cleared and rewritten on every recalculation.
     */
    TextView conversion, commission, title, txtProject, txtSubProject, subprojectlabel;
    /**
     * Image display settings built in onCreate and used only by initIcon.
     */
    DisplayImageOptions options;
    ImageLoader imageLoader = ImageLoader.getInstance();
    File cacheDir;
    /**
     * Selection indices into the tse.Voucher lists, where -1 means nothing chosen. setData sets
     * each to 0 when its list is non-empty, and the picker dialogs overwrite them with the tapped
     * position.
     */
    int selectedProject = -1;
    int selectedSubProject = -1;
    int selectedDenomination = -1;
    int selectedDonation = -1;
    Button project;
    Button subproject;
    Button paymenttype;
    String com_2 = "";
    /**
     * Two-letter country code read once in onCreate; the value NG selects the commissionNG label
     * instead of the commission label in getAmount, setDataAfterValidation1 and the confirmation
     * dialog.
     */
    String cc = "";

    /**
     * Sets up helpers, preferences and the image loader, shows the service icon, then starts
     * GetService; every other view is wired later in setData, once the server reply has been
     * parsed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zakat_selected_activity);
        context = this;
        uc = new UtilityClass();
        gs = gs.GetGlobalState();
        lang = getResources().getConfiguration().locale.getLanguage().toLowerCase();
        // Replaces the default uncaught-exception handler for all threads that have no handler of
        // their own, not only for this screen, with one built from this activity and
        // SplashActivity.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashActivity.class));
        Intent i = getIntent();
        // The extra has to be present: zakat is dereferenced a few steps later for the icon URL
        // and again in every request payload.
        zakat = (TelecomOperatorEntity) i.getSerializableExtra("ZakatProjectInfo");
        // Needs gs from the steps above for the preference name and both keys, so it cannot move
        // before GetGlobalState.
        securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        // Read once here; getAmount1 and setDataAfterValidation read the same preference again
        // instead of using cc.
        cc = securePreferences.getString(Constant.CCountryTwoLetterCode);
        conversion = (TextView) findViewById(R.id.conversion);
        commission = (TextView) findViewById(R.id.commission);
        // Empty URIs show the loading drawable, the view is reset before each load, RGB_565 stores
        // two bytes per pixel instead of four, and loaded images fade in over 300 milliseconds.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.loading)
                .resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
        // Cache folder UniversalImageLoader/Cache, resolved by StorageUtils for this app.
        cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");

        // Disc cache with no size limit whose files are named from the hash code of each URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();

        // The shared loader must be initialised with this configuration before initIcon calls
        // displayImage on it.
        imageLoader.init(config);
        // Icon URL is the global image path with the service image name appended as-is.
        initIcon(gs.ImgPath + zakat.Image);
        // Network fetch of the service details; the form stays unwired until its onPostExecute
        // passes the reply to setServiceData.
        new GetService().execute();
    }

    /**
     * Returns to MainActivity with NEW_TASK and CLEAR_TOP, so an existing MainActivity is brought
     * forward and the screens stacked above it are closed.
     */
    public void Home(View v) {
        Intent in = new Intent(context, MainActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(in);
    }

    /**
     * Loads the service logo into selectedLogo with the shared options; the listener's four
     * callbacks are empty, so load start, failure, completion and cancel trigger no extra work.
     */
    void initIcon(String imageURI) {
        ImageView icon = (ImageView) findViewById(R.id.selectedLogo);
        imageLoader.displayImage(imageURI, icon, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri,
                                          View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri,
                                           View view) {

            }
        });
    }

    /**
     * Parses the detail reply into a new tse, then calls setData and setPayentChannels. Status
     * must be the text 1, and a null ProjectServiceDetails shows ServiceDisable instead.
     * Validations, ServiceInfo, SubProjects, conversions and the per-channel fee, tunnel and
     * container arrays are optional; the denomination, project, centre and channel arrays and each
     * channel's Images object are required. A missing required key or unparsable amount throws,
     * and the catch shows the generic error with the form left unwired.
     */
    void setServiceData(String result) {
        try {
            // Malformed text throws here and lands in the catch at the end of the method.
            JSONObject mainObj = new JSONObject(result);
            JSONObject jsonObj = mainObj.getJSONObject("StatusInfo");
            String Status = jsonObj.getString("Status");
            // Status is compared as text; any value other than 1 shows the generic error and
            // returns before setData runs.
            if (Status.equals("1")) {
                // A fresh entity on every parse, so lists from an earlier call never accumulate.
                tse = new VoucherServiceDetailEntity();
                // Validations
                if (!mainObj.isNull("Validations")) {
                    JSONArray arr = mainObj.getJSONArray("Validations");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject subJsonObj = arr.getJSONObject(i);
                        ValidationType tempValidationType = new ValidationType();
                        tempValidationType.min = subJsonObj.getString("min");
                        tempValidationType.max = subJsonObj.getString("max");
                        tempValidationType.currencycode = subJsonObj.getString("currencycode");
                        tempValidationType.isAvailable = subJsonObj.getString("isAvailable");
                        tempValidationType.validationType = subJsonObj.getString("validationType");
                        tempValidationType.configID = subJsonObj.getString("configID");
                        // These rules reach uc.CheckValidation together with the amounts, ids and
                        // currencies when Next is pressed.
                        tse.validation.add(tempValidationType);
                    }
                }

                // ServiceInfo
                if (!mainObj.isNull("ServiceInfo")) {
                    JSONArray arr = mainObj.getJSONArray("ServiceInfo");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject tempObj = arr.getJSONObject(i);
                        ServiceInfoEntity temp = new ServiceInfoEntity();
                        temp.ID = tempObj.getString("ID");
                        temp.InfoMessage = tempObj.getString("InfoMessage");
                        temp.InfoType = tempObj.getString("InfoType");
                        temp.ServiceId = tempObj.getString("ServiceId");
                        temp.Status = tempObj.getString("Status");
                        // Kept for uc.getServiceInfo, which fills s.instruction in
                        // setDataAfterValidation1 and again in Pay.
                        tse.ServiceInfo.add(temp);
                    }
                }
                // Without project details the form has nothing to show, so ShowErrorDialogFinish
                // is called with the ServiceDisable message and parsing stops before setData.
                if (mainObj.isNull("ProjectServiceDetails")) {
                    ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
                    return;
                }
                jsonObj = mainObj.getJSONObject("ProjectServiceDetails");
                tse.CompanyID = jsonObj.getString("CompanyID");
                tse.CompanyName = jsonObj.getString("CompanyName");
                tse.ComapnyNameAR = jsonObj.getString("ComapnyNameAR");
                // From here jsonObj points at the nested serviceProjects object, and all voucher
                // fields, lists and channels are read from it.
                jsonObj = jsonObj.getJSONObject("serviceProjects");
                tse.Voucher.ServiceID = jsonObj.getString("ServiceID");
                tse.Voucher.ServiceConfigID = jsonObj.getString("ServiceConfigID");
                tse.Voucher.ServiceCode = jsonObj.getString("ServiceCode");
                tse.Voucher.ServiceName = jsonObj.getString("ServiceName");
                // This one Translations string serves the project label, the centre label and the
                // centre picker title in setData and onClick.
                tse.Voucher.Translations = jsonObj.getString("Translations");
                tse.Voucher.projectName = jsonObj.getString("ProjectLabelName");
                // The server key CentreLableName is read exactly as spelled; its value becomes the
                // label above the centre picker.
                tse.Voucher.donationLabelName = jsonObj.getString("CentreLableName");
                tse.Voucher.CountryID = jsonObj.getString("CountryID");
                tse.Voucher.ServiceCountry = jsonObj.getString("ServiceCountry");
                tse.Voucher.ServiceTwoCountryCode = jsonObj.getString("ServiceTwoCountryCode");
                tse.Voucher.ServiceThreeCountryCode = jsonObj.getString("ServiceThreeCountryCode");
                tse.Voucher.ServiceMobileCountryCode = jsonObj.getString("ServiceMobileCountryCode");
                tse.Voucher.CurrencyID = jsonObj.getString("CurrencyID");
                tse.Voucher.ServiceType = jsonObj.getString("ServiceType");
                tse.Voucher.ServiceCurrencyID = jsonObj.getString("ServiceCurrencyID");
                tse.Voucher.ServiceCurrency = jsonObj.getString("ServiceCurrency");
                tse.Voucher.ServiceTwoCurrencyCode = jsonObj.getString("ServiceTwoCurrencyCode");
                tse.Voucher.ServiceThreeCurrencyCode = jsonObj.getString("ServiceThreeCurrencyCode");
                tse.Voucher.isEnabled = jsonObj.getString("isEnabled");
                // Kept as text; every branch compares it with true ignoring case, so True and TRUE
                // also switch the form to denominations.
                tse.Voucher.Hasdenominations = jsonObj.getString("HasDenominations");
                // Voucher Denominations
                JSONArray temparr = jsonObj.getJSONArray("VoucherDenominations");
                for (int j = 0; j < temparr.length(); j++) {
                    VoucherDenominationsService tempVoucherDenominationsService = new VoucherDenominationsService();
                    JSONObject tempObj = temparr.getJSONObject(j);
                    tempVoucherDenominationsService.VoucherDenominationID = tempObj.getString("VoucherDenominationID");
                    // Commas are stripped before parsing and the number is reformatted through
                    // uc.FormatNumber, so 1,250.5 is parsed as 1250.5 before formatting. A
                    // non-numeric amount throws NumberFormatException and aborts the whole parse.
                    tempVoucherDenominationsService.VoucherDenominationAmount = uc.FormatNumber(Double.parseDouble(tempObj.getString("VoucherDenominationAmount").replace(",", "")));
                    tempVoucherDenominationsService.VoucherCurrencyID = tempObj.getString("VoucherCurrencyID");
                    tempVoucherDenominationsService.VoucherTwoCurrencyCode = tempObj.getString("VoucherTwoCurrencyCode");
                    tempVoucherDenominationsService.VoucherThreeCurrencyCode = tempObj.getString("VoucherThreeCurrencyCode");
                    // Voucher Denominations Conversions

                    if (!tempObj.isNull("VoucherDenominationConversions")) {
                        JSONArray arr1 = tempObj.getJSONArray("VoucherDenominationConversions");
                        for (int i = 0; i < arr1.length(); i++) {
                            ConversionEntity tempConversionEntity = new ConversionEntity();
                            JSONObject subJsonObj = arr1.getJSONObject(i);
                            tempConversionEntity.VoucherDenominationConversionID = subJsonObj.getString("VoucherDenominationConversionID");
                            tempConversionEntity.VoucherDenominationConvertedAmount = subJsonObj.getString("VoucherDenominationConvertedAmount");
                            tempConversionEntity.VoucherConvertedCurrencyID = subJsonObj.getString("VoucherConvertedCurrencyID");
                            tempConversionEntity.VoucherTwoConvertedCurrencyCode = subJsonObj.getString("VoucherTwoConvertedCurrencyCode");
                            tempConversionEntity.VoucherThreeConvertedCurrencyCode = subJsonObj.getString("VoucherThreeConvertedCurrencyCode");
                            tempVoucherDenominationsService.VoucherDenominationConversions.add(tempConversionEntity);
                        }
                    }
                    // List order is kept, so a position tapped in the denomination picker maps
                    // straight to an index here.
                    tse.Voucher.Denominations.add(tempVoucherDenominationsService);
                }

                // Vouchers Projects
                temparr = jsonObj.getJSONArray("Projects");
                for (int j = 0; j < temparr.length(); j++) {
                    ZakatProjectEntity tempProject = new ZakatProjectEntity();
                    JSONObject tempObj = temparr.getJSONObject(j);
                    tempProject.ProjectID = tempObj.getString("ProjectID");
                    tempProject.ProjectName = tempObj.getString("ProjectName");
                    tempProject.ProjectDesc = tempObj.getString("ProjectDesc");
                    tempProject.Translations = tempObj.getString("Translations");
                    // Vouchers subprojects
                    if (!tempObj.isNull("SubProjects")) {
                        JSONArray subProjectsarr = tempObj.getJSONArray("SubProjects");
                        for (int k = 0; k < subProjectsarr.length(); k++) {
                            JSONObject tempsubProjectObj = subProjectsarr.getJSONObject(k);
                            ZakatSubProjectEntity tempZakatSubProjectEntity = new ZakatSubProjectEntity();
                            tempZakatSubProjectEntity.SubProjectID = tempsubProjectObj.getString("SubProjectID");
                            tempZakatSubProjectEntity.SubProjectName = tempsubProjectObj.getString("SubProjectName");
                            tempZakatSubProjectEntity.SubProjectDesc = tempsubProjectObj.getString("SubProjectDesc");
                            tempZakatSubProjectEntity.Translations = tempsubProjectObj.getString("Translations");
                            tempProject.subproject.add(tempZakatSubProjectEntity);
                        }
                    }
                    tse.Voucher.Projects.add(tempProject);

                }

                // donation List
                temparr = jsonObj.getJSONArray("DonationCentres");
                for (int j = 0; j < temparr.length(); j++) {

                    JSONObject tempObj = temparr.getJSONObject(j);
                    DonationModel tempdonation = new DonationModel();
                    tempdonation.CentreID = tempObj.getString("CentreID");
                    tempdonation.CentreDesc = tempObj.getString("CentreDesc");
                    tempdonation.CentreName = tempObj.getString("CentreName");
                    tempdonation.Translations = tempObj.getString("Translations");
                    tse.Voucher.donationList.add(tempdonation);

                }
                // Vouchers PaymentChannels
                temparr = jsonObj.getJSONArray("PaymentChannels");
                for (int j = 0; j < temparr.length(); j++) {

                    PaymentChannelService tempPaymentChannelService = new PaymentChannelService();
                    JSONObject tempObj = temparr.getJSONObject(j);
                    tempPaymentChannelService.PaymentChannelID = tempObj.getString("PaymentChannelID");
                    tempPaymentChannelService.PaymentChannelConfigID = tempObj.getString("PaymentChannelConfigID");
                    tempPaymentChannelService.ServicePaymentID = tempObj.getString("ServicePaymentID");
                    tempPaymentChannelService.PaymentChannelName = tempObj.getString("PaymentChannelName");
                    tempPaymentChannelService.PaymentChannelNameAR = tempObj.getString("PaymentChannelNameAR");
                    tempPaymentChannelService.PaymentChannelLink = tempObj.getString("PaymentChannelLink");
                    tempPaymentChannelService.PaymentChannelCode = tempObj.getString("PaymentChannelCode");
                    tempPaymentChannelService.PaymentChannelCurrency = tempObj.getString("PaymentChannelCurrency");
                    tempPaymentChannelService.PaymentChannelTwoCurrencyCode = tempObj.getString("PaymentChannelTwoCurrencyCode");
                    tempPaymentChannelService.PaymentChannelThreeCurrencyCode = tempObj.getString("PaymentChannelThreeCurrencyCode");
                    tempPaymentChannelService.PaymentChannelConversionRate = tempObj.getString("PaymentChannelConversionRate");
                    tempPaymentChannelService.PaymentTypeID = tempObj.getString("PaymentTypeID");
                    tempPaymentChannelService.PaymentType = tempObj.getString("PaymentType");
                    tempPaymentChannelService.WalletBalance = tempObj.getString("WalletBalance");
                    tempPaymentChannelService.Priority = tempObj.getString("Priority");
                    // Images is required for every channel, and only ImageURL1 is kept.
                    JSONObject subJsonObj = tempObj.getJSONObject("Images");
                    tempPaymentChannelService.Image = subJsonObj.getString("ImageURL1");
                    // Commission tiers handed whole to uc.getCommission; each holds an amount, its
                    // type, a threshold and the threshold's type.
                    if (!tempObj.isNull("PaymentChannelsCommission")) {
                        JSONArray arr = tempObj.getJSONArray("PaymentChannelsCommission");
                        for (int i = 0; i < arr.length(); i++) {
                            CommissionEntity tempCommissionEntity = new CommissionEntity();
                            subJsonObj = arr.getJSONObject(i);
                            tempCommissionEntity.PaymentChannelCommission = subJsonObj.getString("PaymentChannelCommission");
                            tempCommissionEntity.PaymentChannelCommissionType = subJsonObj.getString("PaymentChannelCommissionType");
                            tempCommissionEntity.PaymentChannelTreshold = subJsonObj.getString("PaymentChannelTreshold");
                            tempCommissionEntity.PaymentChannelTresholdType = subJsonObj.getString("PaymentChannelTresholdType");
                            tempPaymentChannelService.PaymentChannelsCommission.add(tempCommissionEntity);
                        }
                    }
                    // VAT tiers, the same shape as the commission tiers, read by
                    // uc.getVatCommission.
                    if (!tempObj.isNull("PaymentChannelsVATCommission")) {
                        JSONArray arr = tempObj.getJSONArray("PaymentChannelsVATCommission");
                        for (int i = 0; i < arr.length(); i++) {
                            CommissionEntity tempCommissionEntity = new CommissionEntity();
                            subJsonObj = arr.getJSONObject(i);
                            tempCommissionEntity.PaymentChannelCommission = subJsonObj.getString("PaymentChannelCommission");
                            tempCommissionEntity.PaymentChannelCommissionType = subJsonObj.getString("PaymentChannelCommissionType");
                            tempCommissionEntity.PaymentChannelTreshold = subJsonObj.getString("PaymentChannelTreshold");
                            tempCommissionEntity.PaymentChannelTresholdType = subJsonObj.getString("PaymentChannelTresholdType");
                            tempPaymentChannelService.VatCommission.add(tempCommissionEntity);
                        }
                    }
                    // Cash-back tiers carry two extra flags, IncludeCommission and IncludeVAT, and
                    // are read by uc.getCahBackCommission; the key starts with a lower-case p,
                    // unlike its siblings.
                    if (!tempObj.isNull("paymentChannelsCashBack")) {
                        JSONArray arr = tempObj.getJSONArray("paymentChannelsCashBack");
                        for (int i = 0; i < arr.length(); i++) {
                            CommissionEntity tempCommissionEntity = new CommissionEntity();
                            subJsonObj = arr.getJSONObject(i);
                            tempCommissionEntity.PaymentChannelCommission = subJsonObj.getString("PaymentChannelCommission");
                            tempCommissionEntity.PaymentChannelCommissionType = subJsonObj.getString("PaymentChannelCommissionType");
                            tempCommissionEntity.PaymentChannelTreshold = subJsonObj.getString("PaymentChannelTreshold");
                            tempCommissionEntity.PaymentChannelTresholdType = subJsonObj.getString("PaymentChannelTresholdType");
                            tempCommissionEntity.IncludeCommission = subJsonObj.getString("IncludeCommission");
                            tempCommissionEntity.IncludeVAT = subJsonObj.getString("IncludeVAT");
                            tempPaymentChannelService.CashBack.add(tempCommissionEntity);
                        }
                    }
                    // Tunnels are chosen later by uc.GetTunnel from the total payment amount
                    // including fees.
                    if (!tempObj.isNull("PaymentChannelTunnels")) {
                        JSONArray arr = tempObj.getJSONArray("PaymentChannelTunnels");
                        for (int i = 0; i < arr.length(); i++) {
                            TunnelEntity tempTunnelEntity = new TunnelEntity();
                            subJsonObj = arr.getJSONObject(i);
                            tempTunnelEntity.PaymentChannelTunnelCode = subJsonObj.getString("PaymentChannelTunnelCode");
                            tempTunnelEntity.PaymentChannelAmountType = subJsonObj.getString("PaymentChannelAmountType");
                            tempTunnelEntity.PaymentChannelTreshold = subJsonObj.getString("PaymentChannelTreshold");
                            tempTunnelEntity.PaymentChannelTresholdType = subJsonObj.getString("PaymentChannelTresholdType");
                            tempTunnelEntity.PaymentChannelTunnelID = subJsonObj.getString("PaymentChannelTunnelID");
                            tempPaymentChannelService.PaymentChannelsTunnels.add(tempTunnelEntity);
                        }
                    }
                    // Child channels with the same fields as the parent except Priority; their own
                    // ContainerPaymentChannels are not read, so nesting stops at one level.
                    if (!tempObj.isNull("ContainerPaymentChannels")) {
                        JSONArray arr = tempObj.getJSONArray("ContainerPaymentChannels");
                        for (int i = 0; i < arr.length(); i++) {
                            subJsonObj = arr.getJSONObject(i);
                            PaymentChannelService tempPaymentChannelService1 = new PaymentChannelService();
                            tempPaymentChannelService1.PaymentChannelID = subJsonObj.getString("PaymentChannelID");
                            tempPaymentChannelService1.PaymentChannelConfigID = subJsonObj.getString("PaymentChannelConfigID");
                            tempPaymentChannelService1.ServicePaymentID = subJsonObj.getString("ServicePaymentID");
                            tempPaymentChannelService1.PaymentChannelName = subJsonObj.getString("PaymentChannelName");
                            tempPaymentChannelService1.PaymentChannelNameAR = subJsonObj.getString("PaymentChannelNameAR");
                            tempPaymentChannelService1.PaymentChannelLink = subJsonObj.getString("PaymentChannelLink");
                            tempPaymentChannelService1.PaymentChannelCode = subJsonObj.getString("PaymentChannelCode");
                            tempPaymentChannelService1.PaymentChannelCurrency = subJsonObj.getString("PaymentChannelCurrency");
                            tempPaymentChannelService1.PaymentChannelTwoCurrencyCode = subJsonObj.getString("PaymentChannelTwoCurrencyCode");
                            tempPaymentChannelService1.PaymentChannelThreeCurrencyCode = subJsonObj.getString("PaymentChannelThreeCurrencyCode");
                            tempPaymentChannelService1.PaymentChannelConversionRate = subJsonObj.getString("PaymentChannelConversionRate");
                            tempPaymentChannelService1.PaymentTypeID = subJsonObj.getString("PaymentTypeID");
                            tempPaymentChannelService1.PaymentType = subJsonObj.getString("PaymentType");
                            tempPaymentChannelService1.WalletBalance = subJsonObj.getString("WalletBalance");
                            // Each child also requires its own Images object, or the whole parse
                            // fails.
                            JSONObject subJsonObj1 = subJsonObj.getJSONObject("Images");
                            tempPaymentChannelService1.Image = subJsonObj1.getString("ImageURL1");
                            if (!subJsonObj.isNull("PaymentChannelsCommission")) {
                                JSONArray arr2 = subJsonObj.getJSONArray("PaymentChannelsCommission");
                                for (int i1 = 0; i1 < arr2.length(); i1++) {
                                    CommissionEntity tempCommissionEntity = new CommissionEntity();
                                    subJsonObj1 = arr2.getJSONObject(i1);
                                    tempCommissionEntity.PaymentChannelCommission = subJsonObj1.getString("PaymentChannelCommission");
                                    tempCommissionEntity.PaymentChannelCommissionType = subJsonObj1.getString("PaymentChannelCommissionType");
                                    tempCommissionEntity.PaymentChannelTreshold = subJsonObj1.getString("PaymentChannelTreshold");
                                    tempCommissionEntity.PaymentChannelTresholdType = subJsonObj1.getString("PaymentChannelTresholdType");
                                    tempPaymentChannelService1.PaymentChannelsCommission.add(tempCommissionEntity);
                                }
                            }
                            if (!subJsonObj.isNull("PaymentChannelsVATCommission")) {
                                JSONArray arr2 = subJsonObj.getJSONArray("PaymentChannelsVATCommission");
                                for (int i1 = 0; i1 < arr2.length(); i1++) {
                                    CommissionEntity tempCommissionEntity = new CommissionEntity();
                                    subJsonObj1 = arr2.getJSONObject(i1);
                                    tempCommissionEntity.PaymentChannelCommission = subJsonObj1.getString("PaymentChannelCommission");
                                    tempCommissionEntity.PaymentChannelCommissionType = subJsonObj1.getString("PaymentChannelCommissionType");
                                    tempCommissionEntity.PaymentChannelTreshold = subJsonObj1.getString("PaymentChannelTreshold");
                                    tempCommissionEntity.PaymentChannelTresholdType = subJsonObj1.getString("PaymentChannelTresholdType");
                                    tempPaymentChannelService1.VatCommission.add(tempCommissionEntity);
                                }
                            }
                            if (!subJsonObj.isNull("paymentChannelsCashBack")) {
                                JSONArray arr2 = subJsonObj.getJSONArray("paymentChannelsCashBack");
                                for (int i1 = 0; i1 < arr2.length(); i1++) {
                                    CommissionEntity tempCommissionEntity = new CommissionEntity();
                                    subJsonObj1 = arr2.getJSONObject(i1);
                                    tempCommissionEntity.PaymentChannelCommission = subJsonObj1.getString("PaymentChannelCommission");
                                    tempCommissionEntity.PaymentChannelCommissionType = subJsonObj1.getString("PaymentChannelCommissionType");
                                    tempCommissionEntity.PaymentChannelTreshold = subJsonObj1.getString("PaymentChannelTreshold");
                                    tempCommissionEntity.PaymentChannelTresholdType = subJsonObj1.getString("PaymentChannelTresholdType");
                                    tempCommissionEntity.IncludeCommission = subJsonObj1.getString("IncludeCommission");
                                    tempCommissionEntity.IncludeVAT = subJsonObj1.getString("IncludeVAT");
                                    tempPaymentChannelService1.CashBack.add(tempCommissionEntity);
                                }
                            }
                            if (!subJsonObj.isNull("PaymentChannelTunnels")) {
                                JSONArray arr2 = subJsonObj.getJSONArray("PaymentChannelTunnels");
                                for (int i1 = 0; i1 < arr2.length(); i1++) {
                                    TunnelEntity tempTunnelEntity = new TunnelEntity();
                                    subJsonObj1 = arr2.getJSONObject(i1);
                                    tempTunnelEntity.PaymentChannelTunnelCode = subJsonObj1.getString("PaymentChannelTunnelCode");
                                    tempTunnelEntity.PaymentChannelAmountType = subJsonObj1.getString("PaymentChannelAmountType");
                                    tempTunnelEntity.PaymentChannelTreshold = subJsonObj1.getString("PaymentChannelTreshold");
                                    tempTunnelEntity.PaymentChannelTresholdType = subJsonObj1.getString("PaymentChannelTresholdType");
                                    tempTunnelEntity.PaymentChannelTunnelID = subJsonObj1.getString("PaymentChannelTunnelID");
                                    tempPaymentChannelService1.PaymentChannelsTunnels.add(tempTunnelEntity);
                                }
                            }
                            // Children stay attached to their parent; setData picks the first
                            // child of the first channel when one exists.
                            tempPaymentChannelService.ContainerPaymentChannels.add(tempPaymentChannelService1);
                        }
                    }
                    tse.Voucher.PaymentChannel.add(tempPaymentChannelService);
                }
            } else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                return;
            }
            // Reached only after a complete parse with status 1.
            if (gs.LOG)
                Log.i("ZakatDetail", "DONE");
            // setData must run first because it binds the views and picks the default channel;
            // setPayentChannels then writes each top-level channel's Balance, which the picker's
            // wallet checks read.
            setData();
            setPayentChannels();
        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            if (gs.LOG)
                Log.i("ERROR", e.toString());
        }
    }

    /**
     * Binds the form views to the parsed tse, registers click and text listeners, and selects the
     * first item of each list so the screen opens with a complete default choice and computed
     * fees. Runs once per successful setServiceData.
     */
    void setData() {
        title = (TextView) findViewById(R.id.title);
        title.setText(uc.getString(zakat.Translationssg, zakat.ServiceGroupName, lang));
        txtProject = (TextView) findViewById(R.id.txtProject);
        donationlabel = (TextView) findViewById(R.id.denomlabel);
        // French keeps the layout's alignment; Arabic right-aligns both result lines.
        if (lang.equalsIgnoreCase("fr")) {} else if (lang.equalsIgnoreCase("ar")) {
            conversion.setGravity(Gravity.RIGHT);
            commission.setGravity(Gravity.RIGHT);
        }
        ((LinearLayout) findViewById(R.id.Next)).setOnClickListener(this);
        amount = (TextView) findViewById(R.id.amount);
        denominationselect = (Button) findViewById(R.id.selAmnt);
        denominationselect.setOnClickListener(this);
        donationSelect = (Button) findViewById(R.id.btnDenom);
        donationSelect.setOnClickListener(this);
        // Denomination services hide the free amount field and show the denomination button,
        // others the reverse, so exactly one amount source is visible.
        if (tse.Voucher.Hasdenominations.equalsIgnoreCase("true")) {
            amount.setVisibility(View.GONE);
            denominationselect.setVisibility(View.VISIBLE);
            getAmount1();
        } else {

            denominationselect.setVisibility(View.GONE);
            amount.setVisibility(View.VISIBLE);
        }

        // Each text change reruns getAmount so the fee text follows the typed value. A partial
        // entry that does not parse, such as a lone dot, makes getAmount throw inside its try and
        // leaves both result lines blank.
        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                if (!s.equals("")) {

                    getAmount();

                }
            }
        });
        // Label text comes from uc.getString with the voucher's Translations, its projectName and
        // lang.
        txtProject.setText(uc.getString(tse.Voucher.Translations, tse.Voucher.projectName, lang));
        // Default denomination is the first; the button reads amount then currency, for example
        // 100 USD.
        if (tse.Voucher.Denominations.size() > 0) {
            selectedDenomination = 0;
            denominationselect.setText(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount + " " + tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode);
            getAmount1();
        }
        project = (Button) findViewById(R.id.project);
        project.setOnClickListener(this);
        subproject = (Button) findViewById(R.id.subproject);
        subproject.setOnClickListener(this);
        subprojectlabel = (TextView) findViewById(R.id.subprojectlabel);
        paymenttype = (Button) findViewById(R.id.paymenttype);
        paymenttype.setOnClickListener(this);

        // Default channel: when the first channel has children, its first child is selected and
        // named; otherwise the first channel itself.
        if (tse.Voucher.PaymentChannel.size() > 0) {
            if (tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.size() > 0) {
                tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0);
                paymenttype.setText(tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0).PaymentChannelName);
            } else {
                tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(0);
                paymenttype.setText(tse.Voucher.PaymentChannel.get(0).PaymentChannelName);
            }
            // Recomputed once a channel exists, with the method that matches the visible amount
            // source.
            if (tse.Voucher.Hasdenominations.equalsIgnoreCase("true")) {
                getAmount1();
            } else {
                getAmount();
            }
        }
        // First project preselected, with its translated name on the button.
        if (tse.Voucher.Projects.size() > 0) {
            selectedProject = 0;
            project.setText(uc.getString(tse.Voucher.Projects.get(selectedProject).Translations, tse.Voucher.Projects.get(selectedProject).ProjectName, lang));
        }
        // Centre label and picker become visible only with at least one centre, the first being
        // selected.
        if (tse.Voucher.donationList.size() > 0) {
            selectedDonation = 0;

            donationlabel.setVisibility(View.VISIBLE);
            donationSelect.setVisibility(View.VISIBLE);

            donationlabel.setText(uc.getString(tse.Voucher.Translations, tse.Voucher.donationLabelName, lang));
            donationSelect.setText(uc.getString(tse.Voucher.donationList.get(selectedDonation).Translations, tse.Voucher.donationList.get(selectedDonation).CentreName, lang));


        }
        // The first project's sub-projects decide whether the sub-project row appears; its label
        // uses the project's ProjectDesc and the first sub-project is preselected.
        if (tse.Voucher.Projects.get(selectedProject).subproject.size() > 0) {
            subproject.setVisibility(View.VISIBLE);
            subprojectlabel.setVisibility(View.VISIBLE);
            selectedSubProject = 0;
            subprojectlabel.setText(uc.getString(tse.Voucher.Projects.get(selectedProject).Translations, tse.Voucher.Projects.get(selectedProject).ProjectDesc, lang));
            subproject.setText(uc.getString(tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).Translations, tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).SubProjectName, lang));
        }

    }

    /**
     * Handles the Next row and the four picker buttons by view id. Each picker builds a fresh
     * dialog around an adapter over the current tse list and writes the tapped index back into the
     * matching selection field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Next:
                // No project chosen, which only happens when the project list was empty.
                if (selectedProject == -1) {
                    ShowErrorDialog.ShowErrorDialog(
                            ShowErrorDialog.FillProperDetail, context);
                    return;
                }
                // A sub-project is required only when the chosen project has any.
                if (tse.Voucher.Projects.get(selectedProject).subproject.size() > 0) {
                    if (selectedSubProject == -1) {
                        ShowErrorDialog.ShowErrorDialog(
                                ShowErrorDialog.FillProperDetail, context);
                        return;
                    }

                }

                // Checks the visible amount source, the denomination button text or the typed
                // amount; a typed amount is only tested for being non-empty here and is parsed in
                // setDataAfterValidation.
                if (tse.Voucher.Hasdenominations.equalsIgnoreCase("true")) {
                    if (denominationselect.getText().toString().length() <= 0) {
                        ShowErrorDialog.ShowErrorDialog(
                                ShowErrorDialog.FillProperDetail, context);
                        return;
                    }
                } else if (amount.getText().toString().length() <= 0) {
                    ShowErrorDialog.ShowErrorDialog(
                            ShowErrorDialog.FillProperDetail, context);
                    return;
                }
                // The channel picked by setData or by the payment picker must carry a code.
                if (tse.Voucher.selectedPaymentChannel.PaymentChannelCode.isEmpty()) {
                    ShowErrorDialog.ShowErrorDialog(
                            ShowErrorDialog.FillProperDetail, context);
                    return;
                }


                // Active true builds the request; Activation 1 offers a fresh login through
                // previousUserNotifyDialog; otherwise login opens directly. Logins use request
                // code 1, and on success onActivityResult only reloads the channels, so the user
                // presses Next again afterwards.
                if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                    // The builder matches the amount source chosen in setData.
                    if (tse.Voucher.Hasdenominations.equalsIgnoreCase("true")) {
                        setDataAfterValidation1();
                    } else {
                        setDataAfterValidation();
                    }
                } else if (securePreferences.getString(Constant.Activation).equals("1")) {
                    previousUserNotifyDialog();
                } else {
                    Intent i = new Intent(context, LoginActivity.class);
                    i.putExtra("ActivityResult", true);
                    i.putExtra("ReturnBackOnSamePage", true);
                    startActivityForResult(i, 1);
                }
                break;

            // Denomination picker over tse.Voucher.Denominations.
            case R.id.selAmnt:

                VoucherDenominationAdapter adapter1 = new VoucherDenominationAdapter(context, R.layout.denomination_tab1, tse.Voucher.Denominations);
                final Dialog dd1 = new Dialog(context, R.style.CustomDialog);
                // The title feature must be removed before setContentView further down, or the
                // window rejects the request.
                dd1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view1 = inflater1.inflate(R.layout.country_list_popup1, null, false);
                TextView tt1 = (TextView) view1.findViewById(R.id.title);
                tt1.setText(getResources().getString(R.string.selectDenomination));
                ListView lv1 = (ListView) view1.findViewById(R.id.listView);
                lv1.setAdapter(adapter1);
                lv1.requestFocus();
                lv1.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                        // The adapter is built on the same list, so pos indexes it directly.
                        selectedDenomination = pos;
                        denominationselect.setText(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount + " " + tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode);
                        // The dialog closes before the fees are recomputed for the new
                        // denomination.
                        dd1.cancel();
                        if (tse.Voucher.Hasdenominations.equalsIgnoreCase("true")) {
                            getAmount1();
                        } else {
                            getAmount();
                        }
                    }
                });
                Button cancel1 = (Button) view1.findViewById(R.id.cancel);
                cancel1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View V) {
                        dd1.cancel();
                    }
                });
                dd1.setContentView(view1);
                dd1.show();
                break;

            // Centre picker whose title reuses the centre label text. Choosing a centre changes
            // only the networktype sent later, so no recalculation follows.
            case R.id.btnDenom:

                DonationListAdapter adapter2 = new DonationListAdapter(context, R.layout.denomination_tab1, tse.Voucher.donationList, lang);
                final Dialog dd2 = new Dialog(context, R.style.CustomDialog);
                dd2.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view2 = inflater2.inflate(R.layout.country_list_popup1, null, false);
                TextView tt2 = (TextView) view2.findViewById(R.id.title);
                tt2.setText(uc.getString(tse.Voucher.Translations, tse.Voucher.donationLabelName, lang));
                ListView lv2 = (ListView) view2.findViewById(R.id.listView);
                lv2.setAdapter(adapter2);
                lv2.requestFocus();
                lv2.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                        selectedDonation = pos;
                        donationSelect.setText(uc.getString(tse.Voucher.donationList.get(selectedDonation).Translations, tse.Voucher.donationList.get(selectedDonation).CentreName, lang));
                        dd2.cancel();

                    }
                });
                Button cancel2 = (Button) view2.findViewById(R.id.cancel);
                cancel2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View V) {
                        dd2.cancel();
                    }
                });
                dd2.setContentView(view2);
                dd2.show();
                break;

            // Payment picker as an expandable list with channels as groups and their container
            // children as rows.
            case R.id.paymenttype:


                final Dialog dd3 = new Dialog(context, R.style.CustomDialog);
                dd3.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                final ContainerPaymentChannelAdapter adapter3 = new ContainerPaymentChannelAdapter(this, tse.Voucher.PaymentChannel);
                LayoutInflater inflater3 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View view3 = inflater3.inflate(R.layout.payment_expandable_list, null, false);
                ExpandableListView lv3 = (ExpandableListView) view3.findViewById(R.id.expandableListView);
                lv3.setAdapter(adapter3);
                TextView tt3 = (TextView) view3.findViewById(R.id.title);
                tt3.setText(getResources().getString(R.string.selectPaymentChannel));
                // Tapping a group fires its expand event. Groups with children return at once,
                // leaving the dialog open so a child can be picked; childless groups are selected
                // here.
                lv3.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.size() > 0) {
                            return;
                        }
                        // Codes ending in "-W" are wallet channels. Without an active session the
                        // login screen opens instead of selecting the channel. With a session, a
                        // Balance equal to the R.string.addAccount text (ignoring case) only shows
                        // a toast. setPayentChannels writes that same resource into Balance, so the
                        // two match in any locale.
                        if (tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W")) {
                            if (!securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                                Intent i = new Intent(context, LoginActivity.class);
                                i.putExtra("ActivityResult", true);
                                startActivityForResult(i, 1);
                            } else {
                                if (tse.Voucher.PaymentChannel.get(groupPosition).Balance.equalsIgnoreCase(context.getResources().getString(R.string.addAccount))) {
                                    Toast.makeText(context, context.getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
                                } else {
                                    tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition);
                                    paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
                                    getAmount();
                                }
                            }
                        } else {
                            tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition);
                            paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
                            getAmount();
                        }

                        // Closes after any childless group tap, including when login was opened or
                        // only a toast was shown.
                        dd3.cancel();

                    }
                });
                // Child rows follow the same wallet-code rules as groups and in addition require
                // uc.nullCheck on the child's WalletBalance to return true; otherwise the
                // noAccount toast is shown and the selection stays unchanged.
                lv3.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W")) {
                            if (!securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                                Intent i = new Intent(context, LoginActivity.class);
                                i.putExtra("ActivityResult", true);
                                startActivityForResult(i, 1);
                            } else {
                                if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
                                    Toast.makeText(context, context.getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
                                } else {
                                    if (uc.nullCheck(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).WalletBalance)) {
                                        tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition);
                                        paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
                                        getAmount();
                                    } else {
                                        Toast.makeText(context, context.getResources().getString(R.string.noAccount), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } else if (uc.nullCheck(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).WalletBalance)) {
                            // A non-wallet child whose WalletBalance passes the check becomes the
                            // selected channel.
                            tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition);
                            paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
                            getAmount();
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.noAccount), Toast.LENGTH_LONG).show();
                        }
                        // The dialog closes after every child tap, whichever branch ran.
                        dd3.cancel();
                        // Returning false tells the list that the click was not consumed.
                        return false;
                    }
                });
                Button cancel3 = (Button) view3.findViewById(R.id.cancel);
                cancel3.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View V) {
                        dd3.cancel();
                    }
                });
                dd3.setContentView(view3);
                dd3.show();
                break;

            // Project picker. A new choice resets the sub-project to the first entry or hides the
            // sub-project row, then recomputes the fees.
            case R.id.project:

                ZakatProjectAdapter adapter4 = new ZakatProjectAdapter(context, R.layout.denomination_tab1, tse.Voucher.Projects);
                final Dialog dd4 = new Dialog(context, R.style.CustomDialog);
                dd4.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater4 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view4 = inflater4.inflate(R.layout.country_list_popup1, null, false);
                TextView tt4 = (TextView) view4.findViewById(R.id.title);
                tt4.setText(getResources().getString(R.string.selectProject));
                ListView lv4 = (ListView) view4.findViewById(R.id.listView);
                lv4.setAdapter(adapter4);
                lv4.requestFocus();
                lv4.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                        selectedProject = pos;
                        project.setText(uc.getString(tse.Voucher.Projects.get(selectedProject).Translations, tse.Voucher.Projects.get(selectedProject).ProjectName, lang));
                        dd4.cancel();
                        if (tse.Voucher.Projects.get(selectedProject).subproject.size() > 0) {
                            subproject.setVisibility(View.VISIBLE);
                            subprojectlabel.setVisibility(View.VISIBLE);
                            selectedSubProject = 0;
                            subprojectlabel.setText(uc.getString(tse.Voucher.Projects.get(selectedProject).Translations, tse.Voucher.Projects.get(selectedProject).ProjectDesc, lang));
                            subproject.setText(uc.getString(tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).Translations, tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).SubProjectName, lang));


                        } else {
                            // selectedSubProject keeps its old index here, but Next and both
                            // builders read it only when the chosen project has sub-projects.
                            subproject.setVisibility(View.GONE);
                            subprojectlabel.setVisibility(View.GONE);
                        }
                        // Recomputes with the method that matches the visible amount source.
                        if (tse.Voucher.Hasdenominations.equalsIgnoreCase("true")) {
                            getAmount1();
                        } else {
                            getAmount();
                        }
                    }
                });
                Button cancel4 = (Button) view4.findViewById(R.id.cancel);
                cancel4.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View V) {
                        dd4.cancel();
                    }
                });
                dd4.setContentView(view4);
                dd4.show();
                break;

            // Sub-project picker for the current project; only reachable while the row is visible,
            // which needs a non-empty list.
            case R.id.subproject:
                ZakatSubProjectAdapter adapter5 = new ZakatSubProjectAdapter(context, R.layout.denomination_tab1, tse.Voucher.Projects.get(selectedProject).subproject);
                final Dialog dd5 = new Dialog(context, R.style.CustomDialog);
                dd5.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater inflater5 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view5 = inflater5.inflate(R.layout.country_list_popup1, null, false);
                TextView tt5 = (TextView) view5.findViewById(R.id.title);
                tt5.setText(uc.getString(tse.Voucher.Projects.get(selectedProject).Translations, tse.Voucher.Projects.get(selectedProject).ProjectDesc, lang));
                ListView lv5 = (ListView) view5.findViewById(R.id.listView);
                lv5.setAdapter(adapter5);
                lv5.requestFocus();
                lv5.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id) {
                        // The adapter wraps the current project's list, so pos indexes it
                        // directly.
                        selectedSubProject = pos;
                        subproject.setText(uc.getString(tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).Translations, tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).SubProjectName, lang));
                        dd5.cancel();

                    }
                });
                Button cancel5 = (Button) view5.findViewById(R.id.cancel);
                cancel5.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View V) {
                        dd5.cancel();
                    }
                });
                dd5.setContentView(view5);
                dd5.show();
                break;
        }
    }

    /**
     * Asks whether to log in again; Yes opens LoginActivity for request code 1 with both return
     * flags, the same launch as the last branch of Next, and Cancel only closes the dialog.
     */
    void previousUserNotifyDialog() {
        AlertDialog OptionDiallog = new AlertDialog.Builder(context).create();
        OptionDiallog.setTitle(getResources().getString(R.string.Login));
        OptionDiallog.setMessage(getResources().getString(R.string.registerAgain));
        OptionDiallog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                dialog.cancel();
                Intent i = new Intent(context, LoginActivity.class);
                i.putExtra("ActivityResult", true);
                i.putExtra("ReturnBackOnSamePage", true);
                startActivityForResult(i, 1);
            }
        });
        OptionDiallog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        OptionDiallog.show();
    }

    private void getAmount() { // recalculates the payment amount when the input changes
        // Cleared first so no earlier conversion or fee text survives a failed parse further down.
        conversion.setText("");
        commission.setText("");
        // A new entity on every run, so s only holds the amounts from this calculation until a
        // builder refills it.
        s = new ServicePaymentEntity();
        try {
            // for payment channel amount
            pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
            // Parsed without removing commas, so a typed 1,000 throws here and the catch leaves
            // both lines blank.
            s.serviceamount = uc.FormatNumber(Double.parseDouble(amount.getText().toString()));

            // Same currency: the payment amount is the typed text. Otherwise it is the typed
            // amount times the channel's conversion rate; 100 at rate 3.75 gives 375, shown as
            // 100.0 USD = 375 formatted EUR, since String.valueOf prints a double with its decimal
            // part.
            if (tse.Voucher.ServiceThreeCurrencyCode.equals(pc))
                s.paymentamount = amount.getText().toString();
            else {
                Double convrate = Double.parseDouble(tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.replace(",", ""));
                double amt = Double.parseDouble(amount.getText().toString().replace(",", ""));
                s.paymentamount = uc.FormatNumber(convrate * amt);
                conversion.setText(String.valueOf(amt) + " " + tse.Voucher.ServiceThreeCurrencyCode + " = " + s.paymentamount + " " + tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode);
            }
            Double VAT, CB, Commission;
            double temp = 0;

            // VAT and commission come from uc for the selected channel at the payment amount;
            // results at or below zero become 0.
            VAT = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
            if (VAT <= 0)
                VAT = Double.valueOf(0);
            Commission = uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
            if (Commission <= 0)
                Commission = Double.valueOf(0);
            // Cash back takes the already clamped VAT and commission, so it must be computed after
            // them.
            CB = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount, VAT, Commission);
            if (CB <= 0)
                CB = Double.valueOf(0);
            // The total adds commission and VAT only; cash back is listed but not subtracted. 375
            // with commission 5 and VAT 0.75 gives 380.75, shown as 375 formatted + 5.0 + 0.75 =
            // 380.75 formatted, because the raw Double values are concatenated.
            temp += Commission + VAT;
            double tot = Double.parseDouble(s.paymentamount.replace(",", ""));
            s.paymentamount = uc.FormatNumber(tot + temp);
            // With no fees at all the commission line stays blank.
            if (VAT > 0 || Commission > 0 || CB > 0) {
                String text = uc.FormatNumber(tot);
                if (Commission > 0) {
                    text = text + " + " + Commission;
                }
                if (VAT > 0) {
                    text = text + " + " + VAT;
                }
                text = text + " = " + s.paymentamount + " " + pc + "\n";
                if (Commission > 0) {
                    // The country code NG switches the line to the commissionNG label.
                    if (cc.equalsIgnoreCase("NG"))
                        text = text + getResources().getString(R.string.commissionNG) + " = " + uc.FormatNumber(Commission) + " " + pc + "\n";
                    else
                        text = text + getResources().getString(R.string.commission) + " = " + uc.FormatNumber(Commission) + " " + pc + "\n";
                }
                if (VAT > 0) {
                    text = text + getResources().getString(R.string.vat) + " = " + uc.FormatNumber(VAT) + " " + pc + "\n";
                }
                if (CB > 0) {
                    text = text + getResources().getString(R.string.cashback) + " = " + uc.FormatNumber(CB) + " " + pc;
                }
                commission.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getAmount1() // recalculates the payment amount for the selected denomination
    {
        // Cleared before recomputing, as in getAmount.
        conversion.setText("");
        commission.setText("");

        s = new ServicePaymentEntity();
        try {
            // for payment channel amount
            pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
            // Denomination already in the channel currency: its amount is used, but a conversion
            // entry with the same code still replaces it, the last matching entry winning. If the
            // values differ, the conversion line shows both, such as a denomination of 50 with a
            // same-currency conversion of 49.5.
            if (tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode.equalsIgnoreCase(pc)) {
                s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount;
                double pa = Double.parseDouble(s.paymentamount.replace(",", ""));
                for (int i = 0; i < tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size(); i++) {
                    if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherThreeConvertedCurrencyCode.equals(pc))
                        s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherDenominationConvertedAmount;
                }
                double dpa = Double.parseDouble(s.paymentamount.replace(",", ""));

                // Numeric comparison after comma removal, so 1,000 and 1000 count as equal and
                // show no conversion line.
                if (dpa != pa) {
                    Double susmAmount = Double.parseDouble(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount.replace(",", ""));
                    s.paymentamount = uc.FormatNumber(dpa);
                    conversion.setText(uc.FormatNumber(susmAmount) + " " + tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode + " = " + s.paymentamount + " " + pc);
                }
            } else {
                // Other currency: the amount must come from a conversion entry. If none matches
                // pc, the empty string reaches parseDouble, throws, and the catch leaves both
                // lines blank.
                s.paymentamount = "";

                for (int i = 0; i < tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size(); i++) {
                    if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherThreeConvertedCurrencyCode.equals(pc))
                        s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherDenominationConvertedAmount;
                }
                Double susmAmount = Double.parseDouble(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount.replace(",", ""));
                double conversionAmount = Double.parseDouble(s.paymentamount.replace(",", ""));
                s.paymentamount = uc.FormatNumber(conversionAmount);
                conversion.setText(uc.FormatNumber(susmAmount) + " " + tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode + " = " + s.paymentamount + " " + pc);
            }
            // Fee steps match getAmount, applied to the converted or denomination amount.
            Double VAT, CB, Commission;
            double temp = 0;
            VAT = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
            if (VAT <= 0)
                VAT = Double.valueOf(0);
            Commission = uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
            if (Commission <= 0)
                Commission = Double.valueOf(0);
            CB = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount, VAT, Commission);
            if (CB <= 0)
                CB = Double.valueOf(0);
            temp += Commission + VAT;
            double tot = Double.parseDouble(s.paymentamount.replace(",", ""));
            s.paymentamount = uc.FormatNumber(tot + temp);
            if (VAT > 0 || Commission > 0 || CB > 0) {
                String text = uc.FormatNumber(tot);
                if (Commission > 0) {
                    text = text + " + " + Commission;
                }
                if (VAT > 0) {
                    text = text + " + " + VAT;
                }
                text = text + " = " + s.paymentamount + " " + pc + "\n";
                // The country code is read from the preferences again here instead of from cc.
                String countryTwocodeName = securePreferences.getString(Constant.CCountryTwoLetterCode);
                if (Commission > 0) {
                    if (countryTwocodeName.equalsIgnoreCase("NG"))
                        text = text + getResources().getString(R.string.commissionNG) + " = " + uc.FormatNumber(Commission) + " " + pc + "\n";
                    else
                        text = text + getResources().getString(R.string.commission) + " = " + uc.FormatNumber(Commission) + " " + pc + "\n";
                }
                if (VAT > 0) {
                    text = text + getResources().getString(R.string.vat) + " = " + uc.FormatNumber(VAT) + " " + pc + "\n";
                }
                if (CB > 0) {
                    text = text + getResources().getString(R.string.cashback) + " = " + uc.FormatNumber(CB) + " " + pc;
                }
                commission.setText(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the final s for a typed amount: repeats the conversion and fee math of getAmount,
     * fills the request fields, mirrors them into a TrackIDEntity, checks the validation rules and
     * then starts GetTrackIDService. There is no try block, so a parse failure propagates out of
     * onClick.
     */
    void setDataAfterValidation() {
        s = new ServicePaymentEntity();
        pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
        // Typed text parsed as-is, without comma removal.
        s.serviceamount = uc.FormatNumber(Double.parseDouble(amount.getText().toString()));

        // Same-currency payments keep the typed text as payment amount; others are converted at
        // the channel rate.
        if (tse.Voucher.ServiceThreeCurrencyCode.equals(pc)) {
            s.paymentamount = amount.getText().toString();
        } else {
            Double convrate = Double.parseDouble(tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.replace(",", ""));
            double amt = Double.parseDouble(amount.getText().toString().replace(",", ""));
            s.paymentamount = uc.FormatNumber(convrate * amt);
            conversion.setText(String.valueOf(amt) + " " + tse.Voucher.ServiceThreeCurrencyCode + " = " + s.paymentamount + " " + tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode);
        }

        Double VAT, CB, Commission;
        double temp = 0;

        VAT = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
        if (VAT <= 0)
            VAT = Double.valueOf(0);
        Commission = uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
        if (Commission <= 0)
            Commission = Double.valueOf(0);

        CB = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount, VAT, Commission);
        if (CB <= 0)
            CB = Double.valueOf(0);

        // Total again is amount plus commission plus VAT; cash back is only reported.
        temp += Commission + VAT;
        double tot = Double.parseDouble(s.paymentamount.replace(",", ""));
        s.paymentamount = uc.FormatNumber(tot + temp);

        String countryTwocodeName = securePreferences.getString(Constant.CCountryTwoLetterCode);

        if (VAT > 0 || Commission > 0 || CB > 0) {
            String text = uc.FormatNumber(tot);

            if (Commission > 0) {
                text = text + " + " + Commission;
            }

            if (VAT > 0) {
                text = text + " + " + VAT;
            }


            text = text + " = " + s.paymentamount + " " + pc + "\n";

            if (Commission > 0) {
                if (countryTwocodeName.equalsIgnoreCase("NG"))
                    text = text + getResources().getString(R.string.commissionNG) + " = " + uc.FormatNumber(Commission) + " " + pc + "\n";
                else
                    text = text + getResources().getString(R.string.commission) + " = " + uc.FormatNumber(Commission) + " " + pc + "\n";
            }


            if (VAT > 0) {
                text = text + getResources().getString(R.string.vat) + " = " + uc.FormatNumber(VAT) + " " + pc + "\n";
            }

            if (CB > 0) {
                // Unlike the other fee texts, the cash-back line here ends with a newline.
                text = text + getResources().getString(R.string.cashback) + " = " + uc.FormatNumber(CB) + " " + pc + "\n";
            }


            commission.setText(text);
        }


        if (gs.LOG) Log.i("VOUCHERAMOUNT", s.paymentamount);
        if (gs.LOG)
            Log.i("PaymentChannelCode", tse.Voucher.selectedPaymentChannel.PaymentChannelCode);
        // From here s is filled with the request fields that Pay and the following payment screens
        // read.
        s.VAT = uc.FormatNumber(VAT);
        s.CB = uc.FormatNumber(CB);
        s.MobileNumber = securePreferences.getString(Constant.Mobile);
        // Fixed service type string for this screen.
        s.serviceType = "ZakatProject";
        s.ServiceCode = tse.Voucher.ServiceCode;
        s.paymentchannel = tse.Voucher.selectedPaymentChannel.PaymentChannelCode;
        s.PaymentType = tse.Voucher.selectedPaymentChannel.PaymentType;
        s.paymentcurrencycode = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
        s.servicecurrencyCode = tse.Voucher.ServiceThreeCurrencyCode;
        s.URL = tse.Voucher.selectedPaymentChannel.PaymentChannelLink;
        s.country = securePreferences.getString(Constant.CCountryTwoLetterCode);
        // Tunnel is chosen from the channel's tunnel list using the total including fees.
        double tamt = Double.parseDouble(s.paymentamount.replace(",", ""));
        s.tunnel = uc.GetTunnel(tse.Voucher.selectedPaymentChannel.PaymentChannelsTunnels, tamt);
        s.serviceconfigID = tse.Voucher.ServiceConfigID;
        s.servicepaymentid = tse.Voucher.selectedPaymentChannel.ServicePaymentID;
        s.paymentconfigid = tse.Voucher.selectedPaymentChannel.PaymentChannelConfigID;
        s.countryid = securePreferences.getString(Constant.CCountryID);
        // The project fills the centre fields: display name as donationCenter, ProjectID as
        // DonationCentreId and info2, raw ProjectName as param1. The chosen centre's raw
        // CentreName goes to networktype, or an empty string when there are no centres.
        s.donationCenter = uc.getString(tse.Voucher.Projects.get(selectedProject).Translations, tse.Voucher.Projects.get(selectedProject).ProjectName, lang);
        if (tse.Voucher.donationList.size() > 0)
            s.networktype = tse.Voucher.donationList.get(selectedDonation).CentreName;
        else
            s.networktype = "";
        Log.d("donation center", s.donationCenter + "");

        s.DonationCentreId = tse.Voucher.Projects.get(selectedProject).ProjectID;
        s.param1 = tse.Voucher.Projects.get(selectedProject).ProjectName;
        s.info2 = tse.Voucher.Projects.get(selectedProject).ProjectID;
        s.WalletBalance = tse.Voucher.selectedPaymentChannel.WalletBalance;
        s.Commission = uc.FormatNumber(Commission);
        s.paymentChannelName = tse.Voucher.selectedPaymentChannel.PaymentChannelName;
        // Sub-project fields are set only when the project has sub-projects; otherwise they keep
        // the values of a new ServicePaymentEntity.
        if (tse.Voucher.Projects.get(selectedProject).subproject.size() > 0) {
            s.RefTitle = uc.getString(tse.Voucher.Projects.get(selectedProject).Translations, tse.Voucher.Projects.get(selectedProject).ProjectDesc, lang);
            s.param2 = tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).SubProjectID;
            s.infotext = tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).SubProjectName;
            s.subdonationcenter = uc.getString(tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).Translations, tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).SubProjectName, lang);

        }
        // Request payload for the track id: Amount and serviceamount both carry the service amount
        // and serviceName carries the service code, while the device id and customer id come from
        // the preferences.
        TrackIDEntity tte = new TrackIDEntity();
        tte.PaymentChannelCode = s.paymentchannel;
        tte.paymenttype = s.PaymentType;
        tte.ServiceCode = s.ServiceCode;
        tte.mobilenumber = s.MobileNumber;
        tte.Amount = s.serviceamount;
        tte.serviceName = s.ServiceCode;
        tte.countryCode = s.country;
        tte.serviceamount = s.serviceamount;
        tte.servicecurrencyCode = s.servicecurrencyCode;
        tte.paymentamount = s.paymentamount;
        tte.paymentcurrencycode = s.paymentcurrencycode;
        tte.serviceconfigID = s.serviceconfigID;
        tte.servicepaymentid = s.servicepaymentid;
        tte.paymentconfigid = s.paymentconfigid;
        tte.countryid = s.countryid;
        tte.deviceudidid = securePreferences.getString(Constant.UUID);
        tte.customerid = securePreferences.getString(Constant.UserID);

        //Checking validation

        ValidityCheck temVC = uc.CheckValidation(context, tse.validation, Double.parseDouble(s.serviceamount.replace(",", "")), Double.parseDouble(s.paymentamount.replace(",", "")), s.countryid, s.servicepaymentid, s.paymentconfigid, s.serviceconfigID, s.servicecurrencyCode, s.paymentcurrencycode);

        // Validation compares the rules from tse with the comma-stripped service and payment
        // amounts plus ids and currencies; a failure shows temVC.Msg and no request is sent.
        if (!temVC.Status) {
            uc.ShowErrorDialog(temVC.Msg, context);
            return;
        }
        // Only a passing check reaches the track-id request.
        GetTrackIDService gtids = new GetTrackIDService(tte);
        gtids.execute();
    }

    /**
     * Shows the summary before payment: reference, mobile, service title, channel name, service
     * amount, any commission, VAT and cash-back lines, and the total. A fee line is skipped only
     * when its text is exactly 0, so this depends on how uc.FormatNumber writes zero. Submit calls
     * Pay with the track id; Cancel just closes, leaving the track id unused.
     */
    private void confirmationDialogue1(final String tid, String mobile, String service, String mode, String amountt, String commission1, String servicepaymentamount, String serviceamount, String vat, String cb) {
        final Dialog dialog = new Dialog(context);
        // The title feature must be dropped before setContentView on the next step.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.summerydialogue1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        String text = "";
        // Fee lines get pc as their currency, while the total already arrives with its currency
        // appended by the caller.
        if (lang.toLowerCase().equals("ar")) {
            text += uc.GetString(R.string.srefNo, context) + ": " + tid + "\n";
            text += uc.GetString(R.string.smob, context) + ": " + mobile + "\n";
            text += uc.GetString(R.string.sservice, context) + ": " + service + "\n";
            text += uc.GetString(R.string.spayment_type, context) + ": " + mode + "\n";
            text += uc.GetString(R.string.ServiceAmount, context) + ": " + serviceamount + "\n";
            if (!commission1.equalsIgnoreCase("0")) {
                if (cc.equalsIgnoreCase("NG"))
                    text += getResources().getString(R.string.commissionNG) + ": " + commission1 + " " + pc + "\n";
                else
                    text += getResources().getString(R.string.commission) + ": " + commission1 + " " + pc + "\n";
            }
            if (!vat.equalsIgnoreCase("0")) {
                text += getResources().getString(R.string.vat) + ": " + vat + " " + pc + "\n";
            }
            if (!cb.equalsIgnoreCase("0")) {
                text += getResources().getString(R.string.cashback) + ": " + cb + " " + pc + "\n";
            }
            text += uc.GetString(R.string.stot, context) + ": " + amountt + "\n";
        } else {
            text += uc.GetString(R.string.srefNo, context) + ": " + tid + "\n";
            text += uc.GetString(R.string.smob, context) + ": " + mobile + "\n";
            text += uc.GetString(R.string.sservice, context) + ": " + service + "\n";
            text += uc.GetString(R.string.spayment_type, context) + ": " + mode + "\n";
            text += uc.GetString(R.string.ServiceAmount, context) + ": " + serviceamount + "\n";
            if (!commission1.equalsIgnoreCase("0")) {
                if (cc.equalsIgnoreCase("NG"))
                    text += getResources().getString(R.string.commissionNG) + ": " + commission1 + " " + pc + "\n";
                else
                    text += getResources().getString(R.string.commission) + ": " + commission1 + " " + pc + "\n";
            }
            if (!vat.equalsIgnoreCase("0")) {
                text += getResources().getString(R.string.vat) + ": " + vat + " " + pc + "\n";
            }
            if (!cb.equalsIgnoreCase("0")) {
                text += getResources().getString(R.string.cashback) + ": " + cb + " " + pc + "\n";
            }
            text += uc.GetString(R.string.stot, context) + ": " + amountt + "\n";
        }

        TextView txt1 = (TextView) dialog.findViewById(R.id.text);
        txt1.setText(text);

        Button cancel = (Button) dialog.findViewById(R.id.scancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        Button submit = (Button) dialog.findViewById(R.id.sSubmit);
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pay runs before the dialog closes and reads s as it stands at this moment.
                Pay(tid);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Reports the app going to the background to the Facebook app events logger each time this
     * screen pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Denomination counterpart of setDataAfterValidation: service amount from the selected
     * denomination, payment amount from the denomination or a matching conversion, then the same
     * fee math, request fields, validation and track-id request. It also sets s.instruction and,
     * like its sibling, has no try block.
     */
    void setDataAfterValidation1() {
        s = new ServicePaymentEntity();
        pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
        // Service amount is the denomination's amount, commas stripped and reformatted.
        s.serviceamount = uc.FormatNumber(Double.parseDouble(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount.replace(",", "")));
        // Same-currency rule as getAmount1: a matching conversion entry overrides the denomination
        // amount.
        if (tse.Voucher.Denominations.get(selectedDenomination).VoucherThreeCurrencyCode.equals(pc)) {
            s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount;
            for (int i = 0; i < tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size(); i++) {
                if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherThreeConvertedCurrencyCode.equals(pc))
                    s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherDenominationConvertedAmount;
            }
        } else {
            // Starts at -1 rather than the empty string getAmount1 uses, so with no matching
            // conversion the parse succeeds and -1 is carried into the fee calls, the total and
            // the validation check.
            s.paymentamount = "-1";
            for (int i = 0; i < tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.size(); i++) {
                if (tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherThreeConvertedCurrencyCode.equals(pc))
                    s.paymentamount = tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationConversions.get(i).VoucherDenominationConvertedAmount;
            }
        }
        Double VAT, CB, Commission;
        double temp = 0;

        VAT = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
        if (VAT <= 0)
            VAT = Double.valueOf(0);
        Commission = uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
        if (Commission <= 0)
            Commission = Double.valueOf(0);

        CB = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount, VAT, Commission);
        if (CB <= 0)
            CB = Double.valueOf(0);

        // Commission and VAT are added to the base; cash back is only listed.
        temp += Commission + VAT;
        double tot = Double.parseDouble(s.paymentamount.replace(",", ""));
        s.paymentamount = uc.FormatNumber(tot + temp);

        if (VAT > 0 || Commission > 0 || CB > 0) {
            String text = uc.FormatNumber(tot);

            if (Commission > 0) {
                text = text + " + " + Commission;
            }

            if (VAT > 0) {
                text = text + " + " + VAT;
            }


            text = text + " = " + s.paymentamount + " " + pc + "\n";

            if (Commission > 0) {
                if (cc.equalsIgnoreCase("NG"))
                    text = text + getResources().getString(R.string.commissionNG) + " = " + uc.FormatNumber(Commission) + " " + pc + "\n";
                else
                    text = text + getResources().getString(R.string.commission) + " = " + uc.FormatNumber(Commission) + " " + pc + "\n";
            }

            if (VAT > 0) {
                text = text + getResources().getString(R.string.vat) + " = " + uc.FormatNumber(VAT) + " " + pc + "\n";
            }

            if (CB > 0) {
                text = text + getResources().getString(R.string.cashback) + " = " + uc.FormatNumber(CB) + " " + pc;
            }


            // The conversion line is not rewritten here; it keeps whatever getAmount1 last showed.
            commission.setText(text);
        }
        if (gs.LOG) Log.i("VOUCHERAMOUNT", s.paymentamount);
        if (gs.LOG)
            Log.i("PaymentChannelCode", tse.Voucher.selectedPaymentChannel.PaymentChannelCode);
        s.MobileNumber = securePreferences.getString(Constant.Mobile);
        s.VAT = uc.FormatNumber(VAT);
        s.serviceType = "ZakatProject";
        s.ServiceCode = tse.Voucher.ServiceCode;
        s.paymentchannel = tse.Voucher.selectedPaymentChannel.PaymentChannelCode;
        s.PaymentType = tse.Voucher.selectedPaymentChannel.PaymentType;
        s.paymentcurrencycode = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
        s.servicecurrencyCode = tse.Voucher.ServiceThreeCurrencyCode;
        s.URL = tse.Voucher.selectedPaymentChannel.PaymentChannelLink;
        s.country = securePreferences.getString(Constant.CCountryTwoLetterCode);
        double tamt = Double.parseDouble(s.paymentamount.replace(",", ""));
        s.tunnel = uc.GetTunnel(tse.Voucher.selectedPaymentChannel.PaymentChannelsTunnels, tamt);
        s.serviceconfigID = tse.Voucher.ServiceConfigID;
        s.servicepaymentid = tse.Voucher.selectedPaymentChannel.ServicePaymentID;
        s.paymentconfigid = tse.Voucher.selectedPaymentChannel.PaymentChannelConfigID;
        s.countryid = securePreferences.getString(Constant.CCountryID);
        s.CB = uc.FormatNumber(CB);

        // Instruction text from the service info for this service id and language; Pay sets it
        // again before leaving.
        s.instruction = uc.getServiceInfo(tse.ServiceInfo, tse.Voucher.ServiceID, lang);
        s.donationCenter = uc.getString(tse.Voucher.Projects.get(selectedProject).Translations, tse.Voucher.Projects.get(selectedProject).ProjectName, lang);
        s.DonationCentreId = tse.Voucher.Projects.get(selectedProject).ProjectID;
        s.param1 = tse.Voucher.Projects.get(selectedProject).ProjectName;
        s.info2 = tse.Voucher.Projects.get(selectedProject).ProjectID;
        Log.d("donation center", s.donationCenter + "");
        // The chosen centre's raw name, or an empty string when the service has no centres.
        if (tse.Voucher.donationList.size() > 0)
            s.networktype = tse.Voucher.donationList.get(selectedDonation).CentreName;
        else
            s.networktype = "";
        s.Commission = uc.FormatNumber(Commission);
        s.paymentChannelName = tse.Voucher.selectedPaymentChannel.PaymentChannelName;
        s.WalletBalance = tse.Voucher.selectedPaymentChannel.WalletBalance;
        // Sub-project fields only for projects that have sub-projects, as in
        // setDataAfterValidation.
        if (tse.Voucher.Projects.get(selectedProject).subproject.size() > 0) {
            s.RefTitle = uc.getString(tse.Voucher.Projects.get(selectedProject).Translations, tse.Voucher.Projects.get(selectedProject).ProjectDesc, lang);
            s.param2 = tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).SubProjectID;
            s.infotext = tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).SubProjectName;
            s.subdonationcenter = uc.getString(tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).Translations, tse.Voucher.Projects.get(selectedProject).subproject.get(selectedSubProject).SubProjectName, lang);

        }
        Log.d("s.info2", s.info2 + "");
        TrackIDEntity tte = new TrackIDEntity();
        tte.PaymentChannelCode = s.paymentchannel;
        tte.paymenttype = s.PaymentType;
        tte.ServiceCode = s.ServiceCode;
        tte.mobilenumber = s.MobileNumber;
        tte.Amount = s.serviceamount;
        tte.serviceName = s.ServiceCode;
        tte.countryCode = s.country;
        tte.serviceamount = s.serviceamount;
        tte.servicecurrencyCode = s.servicecurrencyCode;
        tte.paymentamount = s.paymentamount;
        tte.paymentcurrencycode = s.paymentcurrencycode;
        tte.serviceconfigID = s.serviceconfigID;
        tte.servicepaymentid = s.servicepaymentid;
        tte.paymentconfigid = s.paymentconfigid;
        tte.countryid = s.countryid;

        tte.deviceudidid = securePreferences.getString(Constant.UUID);
        tte.customerid = securePreferences.getString(Constant.UserID);
        //Checking validation

        ValidityCheck temVC = uc.CheckValidation(context, tse.validation, Double.parseDouble(s.serviceamount.replace(",", "")), Double.parseDouble(s.paymentamount.replace(",", "")), s.countryid, s.servicepaymentid, s.paymentconfigid, s.serviceconfigID, s.servicecurrencyCode, s.paymentcurrencycode);

        // Same validation gate as in setDataAfterValidation.
        if (!temVC.Status) {
            uc.ShowErrorDialog(temVC.Msg, context);
            return;
        }
        GetTrackIDService gtids = new GetTrackIDService(tte);
        gtids.execute();

    }

    /**
     * Request code 1 comes from every login launch in this class. Only RESULT_OK reloads the
     * payment channels, so channel lists and wallet labels follow the new login; any other result
     * leaves the screen unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case (1):
                if (resultCode == Activity.RESULT_OK) {
                    new GetServiceForPaymentChannel().execute();
                }
                break;
        }
    }

    /**
     * Repeats the GetService request after a login and hands the reply body to data, which
     * refreshes only the payment channels.
     */
    public class GetServiceForPaymentChannel extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // Loading dialog stored in the shared field and hidden at the start of onPostExecute.
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String countryCode = securePreferences.getString(Constant.CCountryTwoLetterCode);
            // The payload is a single-quoted JSON-like string: country and service code are
            // quoted, while company id, user id and category id are inserted bare.
            String dataPara = "{'countryCode':'" + countryCode + "','companyID':" + zakat.companyID + ",'UserIdentifier': " + securePreferences.getString(Constant.UserID) + ",'categoryID': " + zakat.ServiceCategoryID + ",'ServiceCode':'" + zakat.ServiceCode + "'}";
            String url = "Getservicedetails1";
            // Runs inside doInBackground, off the main thread; the reply is read below as a status
            // prefix and a body.
            String rsp = uc.getServicesOM(url, dataPara, context);

            return rsp;
        }

        @Override
        protected void onPostExecute(String result) {
            if (gs.LOG)
                Log.i("RESPONSESSSSS", result);
            uc.hideDialog(loadingDialog);
            // Replies not starting with OK show the generic error and leave the channels as they
            // were.
            if (!result.startsWith("OK")) {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                return;
            }

            // The body is the text after the first ::: separator, so OK:::{...} hands {...} to
            // data.
            data(result.split(":::")[1]);
        }

    }

    /**
     * Sets the Balance text of each top-level channel from the wallet values stored in the
     * preferences; child channels are left as they are. Called after each parse so the payment
     * picker's wallet checks see current labels.
     */
    void setPayentChannels() {
        try {
            String code = securePreferences.getString(Constant.WCODE);
            String balance = securePreferences.getString(Constant.WBALANCE);
            String currency = securePreferences.getString(Constant.WCURRENCY);
            String active = securePreferences.getString(Constant.Active);
            for (int i = 0; i < tse.Voucher.PaymentChannel.size(); i++) {
                PaymentChannelService temp = tse.Voucher.PaymentChannel.get(i);
                // The channel whose code equals the stored wallet code shows balance and currency,
                // so 120.50 and USD give 120.50 USD.
                if (temp.PaymentChannelCode.equals(code)) {
                    tse.Voucher.PaymentChannel.get(i).Balance = balance + " " + currency;
                } else {
                    // Other wallet channels get a label that depends only on the Active flag.
                    if (temp.PaymentChannelCode.endsWith("-W")) {
                        if (active.equalsIgnoreCase("true")) {
                            tse.Voucher.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.addAccount);
                        } else {
                            tse.Voucher.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.notLogged);
                        }
                    } else {
                        // Non-wallet channels get an empty Balance.
                        tse.Voucher.PaymentChannel.get(i).Balance = "";
                    }
                }
            }
        } catch (Exception e) {
            // Failures print the trace and show the generic error.
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            return;
        }

    }

    /**
     * First load of the service details, started from onCreate; the reply body goes to
     * setServiceData.
     */
    public class GetService extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            // Loading dialog shown while the request runs and hidden first thing in onPostExecute.
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String countryCode = securePreferences.getString(Constant.CCountryTwoLetterCode);
            // Same payload and endpoint as GetServiceForPaymentChannel.
            String dataPara = "{'countryCode':'" + countryCode + "','companyID':" + zakat.companyID + ",'UserIdentifier': " + securePreferences.getString(Constant.UserID) + ",'categoryID': " + zakat.ServiceCategoryID + ",'ServiceCode':'" + zakat.ServiceCode + "'}";
            String url = "Getservicedetails1";
            String rsp = uc.getServicesOM(url, dataPara, context);

            return rsp;
        }

        @Override
        protected void onPostExecute(String result) {
            if (gs.LOG)
                Log.i("RESPONSESSSSS", result);
            uc.hideDialog(loadingDialog);
            // Replies not starting with OK show the generic error, and the form stays unwired.
            if (!result.startsWith("OK")) {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                return;
            }

            // Body after the first ::: separator is parsed by setServiceData.
            setServiceData(result.split(":::")[1]);
        }

    }

    /**
     * Requests a track id for the built payment and, on success, opens the confirmation dialog.
     * The TrackIDEntity given to the constructor is the only input of doInBackground.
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
        protected String doInBackground(String... arg0) {
            // Every field is sent as a single-quoted string, and the mobile number goes out twice,
            // as AccountInfo and msisdn.
            String dataPara = "{'PaymentChannelCode':'" + temp.PaymentChannelCode + "','ServiceCode':'" + temp.ServiceCode + "','AccountInfo':'" + temp.mobilenumber + "','Amount':'" + temp.Amount + "','msisdn':'" + temp.mobilenumber + "','serviceName':'" + temp.serviceName + "','countryCode':'" + temp.countryCode + "','serviceamount':'" + temp.serviceamount + "','servicecurrencyCode':'" + temp.servicecurrencyCode + "','paymentamount':'" + temp.paymentamount + "','paymentcurrencycode':'" + temp.paymentcurrencycode + "','serviceconfigID':'" + temp.serviceconfigID + "','servicepaymentid':'" + temp.servicepaymentid + "','paymentconfigid':'" + temp.paymentconfigid + "','countryid':'" + temp.countryid + "','customerid':'" + temp.customerid + "','deviceudidid':'" + temp.deviceudidid + "','paymenttype':'" + temp.paymenttype + "'}";
            String url = "gettrackidv2";
            String rsp = uc.getServicesOM(url, dataPara, context);

            return rsp;
        }

        @Override
        protected void onPostExecute(String result) {
            String amount;
            if (gs.LOG)
                Log.i("RESPONSESSSSS", result);
            uc.hideDialog(loadingDialog);

            // Only an ERROR prefix is rejected here, unlike the OK check in the other tasks; any
            // other reply must still hold ::: and a JSON body, or the catch shows the generic
            // error.
            if (result.startsWith("ERROR")) {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                return;
            }
            try {

                JSONObject mainObj = new JSONObject(result.split(":::")[1]);
                // This reply uses the lower-case key statusInfo.
                JSONObject jsonObj = mainObj.getJSONObject("statusInfo");
                String status = jsonObj.getString("Status");
                // Status 0 is a refusal; any other status is treated as success.
                if (status.equals("0")) {
                    String description = jsonObj.getString("StatusDescription");

                    // A description starting with UNKNOWN ERROR falls back to the generic error
                    // dialog.
                    if (description.startsWith("UNKNOWN ERROR")) {
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                        return;
                    }
                    //Show the Translations or default message

                    JSONArray transjar = jsonObj.getJSONArray("Translations");
                    jsonObj = jsonObj.getJSONObject("Infos");
                    // The message is the description followed by Info1; for ar and fr it is passed
                    // through uc.TranslateText with the Translations array and a language tag, and
                    // Info1 is appended to the result.
                    String msg = description + " " + jsonObj.getString("Info1");

                    if (lang.toLowerCase().equals("ar")) {
                        msg = uc.TranslateText(transjar, "Ar", msg);
                        msg = msg + " " + jsonObj.getString("Info1");
                    } else if (lang.toLowerCase().equals("fr")) {
                        msg = uc.TranslateText(transjar, "Fr", msg);
                        msg = msg + " " + jsonObj.getString("Info1");
                    }

                    uc.ShowErrorDialog(msg, context);
                } else {
                    // Success: the dialog shows the payment amount in the payment currency, the
                    // service amount in the service currency and the total from s with pc; the
                    // screen title serves as service name and the payment-type button text as
                    // mode.
                    String trackId = mainObj.getString("Trackid");
                    String mobileNumber = temp.mobilenumber;
                    String paymentmode = paymenttype.getText().toString();
                    amount = uc.FormatNumber(Double.parseDouble(temp.paymentamount.replace(",", ""))) + " " + temp.paymentcurrencycode;
                    String ServiceCurrencyAmount = uc.FormatNumber(Double.parseDouble(temp.serviceamount.replace(",", ""))) + " " + temp.servicecurrencyCode;
                    String totalamount = uc.FormatNumber(Double.parseDouble(s.paymentamount.replace(",", "")));
                    confirmationDialogue1(trackId, mobileNumber, title.getText().toString(), paymentmode, totalamount + " " + pc, s.Commission, amount, ServiceCurrencyAmount, s.VAT, s.CB);
                }
            } catch (Exception e) {
                // Parse failures of the reply print the trace and show the generic error.
                e.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }

        }

    }

    /**
     * Completes s with the track id, instruction and service names, then opens the next screen by
     * payment type: for one wallet type, a fingerprint or password screen when logged in, or login
     * otherwise; any other type goes to PaymentActivity. Each payment screen receives s as
     * ServicePaymentDetails.
     */
    private void Pay(String refno) {

        s.TrackID = refno;
        s.instruction = uc.getServiceInfo(tse.ServiceInfo, tse.Voucher.ServiceID, lang);
        // serviceName is the translated group name and serviceNameEng the untranslated one.
        s.serviceName = uc.getString(zakat.Translationssg, zakat.ServiceGroupName, lang);
        s.serviceNameEng = zakat.ServiceGroupName;
        try {
            // PaymentType is compared ignoring case with one fixed wallet type string.
            if (tse.Voucher.selectedPaymentChannel.PaymentType.equalsIgnoreCase("ONEGLOBALWALLET")) {
                if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                    // The stored fingerprint flag chooses fingerprint confirmation over the wallet
                    // password screen.
                    if (securePreferences.getString(Constant.FingureprintAuthentication).equalsIgnoreCase("true")) {
                        Intent i = new Intent(context, FingerPrintActivity.class);
                        i.putExtra("ServicePaymentDetails", s);
                        startActivity(i);
                    } else {
                        Intent in = new Intent(context, WalletPasswordActivity.class);
                        in.putExtra("ServicePaymentDetails", s);
                        startActivity(in);
                    }
                } else {
                    // Not logged in at this point: login opens for request code 1, which on
                    // success only reloads the channels.
                    Intent i = new Intent(context, LoginActivity.class);
                    i.putExtra("ActivityResult", true);
                    i.putExtra("ReturnBackOnSamePage", true);
                    startActivityForResult(i, 1);
                }
            } else {
                Intent intent = new Intent(context, PaymentActivity.class);
                intent.putExtra("ServicePaymentDetails", s);
                startActivity(intent);
            }
        } catch (Exception e) {
            // Launch failures show the generic error text from resources.
            e.printStackTrace();
            uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
        }
    }

    /**
     * Refreshes the payment channels after login. It keeps the existing Voucher, with its
     * denominations, projects and centres, inside a new tse with fresh validation and service
     * info, then re-parses the channel list and relabels balances.
     * tse.Voucher.selectedPaymentChannel is not reassigned, so it still refers to the channel
     * object chosen before the refresh.
     */
    void data(String result) {
        try {
            JSONObject mainObj = new JSONObject(result);
            JSONObject jsonObj = mainObj.getJSONObject("StatusInfo");
            String Status = jsonObj.getString("Status");
            if (Status.equals("1")) {
                // The same Voucher object is carried over, so the selection indices still point at
                // the same entries.
                VoucherServiceDetailEntity previous = tse;
                tse = new VoucherServiceDetailEntity();
                tse.Voucher = previous.Voucher;
                // Validations
                if (!mainObj.isNull("Validations")) {
                    JSONArray arr = mainObj.getJSONArray("Validations");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject subJsonObj = arr.getJSONObject(i);
                        ValidationType tempValidationType = new ValidationType();
                        tempValidationType.min = subJsonObj.getString("min");
                        tempValidationType.max = subJsonObj.getString("max");
                        tempValidationType.currencycode = subJsonObj.getString("currencycode");
                        tempValidationType.isAvailable = subJsonObj.getString("isAvailable");
                        tempValidationType.validationType = subJsonObj.getString("validationType");
                        tempValidationType.configID = subJsonObj.getString("configID");
                        tse.validation.add(tempValidationType);
                    }
                }

                // ServiceInfo
                if (!mainObj.isNull("ServiceInfo")) {
                    JSONArray arr = mainObj.getJSONArray("ServiceInfo");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject tempObj = arr.getJSONObject(i);
                        ServiceInfoEntity temp = new ServiceInfoEntity();
                        temp.ID = tempObj.getString("ID");
                        temp.InfoMessage = tempObj.getString("InfoMessage");
                        temp.InfoType = tempObj.getString("InfoType");
                        temp.ServiceId = tempObj.getString("ServiceId");
                        temp.Status = tempObj.getString("Status");
                        tse.ServiceInfo.add(temp);
                    }
                }
                // A missing detail block ends the same way as on first load.
                if (mainObj.isNull("ProjectServiceDetails")) {
                    ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
                    return;
                }
                jsonObj = mainObj.getJSONObject("ProjectServiceDetails");
                tse.CompanyID = jsonObj.getString("CompanyID");
                tse.CompanyName = jsonObj.getString("CompanyName");
                tse.ComapnyNameAR = jsonObj.getString("ComapnyNameAR");
                // Only the channel list is read from serviceProjects; the other voucher fields
                // keep their first-load values.
                jsonObj = jsonObj.getJSONObject("serviceProjects");

                // Vouchers PaymentChannels
                JSONArray temparr = jsonObj.getJSONArray("PaymentChannels");
                // Cleared before re-adding so channels from the first load are not duplicated.
                tse.Voucher.PaymentChannel.clear();
                for (int j = 0; j < temparr.length(); j++) {

                    // Parsed with the same shape as in setServiceData, including one level of
                    // container children.
                    PaymentChannelService tempPaymentChannelService = new PaymentChannelService();
                    JSONObject tempObj = temparr.getJSONObject(j);
                    tempPaymentChannelService.PaymentChannelID = tempObj.getString("PaymentChannelID");
                    tempPaymentChannelService.PaymentChannelConfigID = tempObj.getString("PaymentChannelConfigID");
                    tempPaymentChannelService.ServicePaymentID = tempObj.getString("ServicePaymentID");
                    tempPaymentChannelService.PaymentChannelName = tempObj.getString("PaymentChannelName");
                    tempPaymentChannelService.PaymentChannelNameAR = tempObj.getString("PaymentChannelNameAR");
                    tempPaymentChannelService.PaymentChannelLink = tempObj.getString("PaymentChannelLink");
                    tempPaymentChannelService.PaymentChannelCode = tempObj.getString("PaymentChannelCode");
                    tempPaymentChannelService.PaymentChannelCurrency = tempObj.getString("PaymentChannelCurrency");
                    tempPaymentChannelService.PaymentChannelTwoCurrencyCode = tempObj.getString("PaymentChannelTwoCurrencyCode");
                    tempPaymentChannelService.PaymentChannelThreeCurrencyCode = tempObj.getString("PaymentChannelThreeCurrencyCode");
                    tempPaymentChannelService.PaymentChannelConversionRate = tempObj.getString("PaymentChannelConversionRate");
                    tempPaymentChannelService.PaymentTypeID = tempObj.getString("PaymentTypeID");
                    tempPaymentChannelService.PaymentType = tempObj.getString("PaymentType");
                    tempPaymentChannelService.WalletBalance = tempObj.getString("WalletBalance");
                    tempPaymentChannelService.Priority = tempObj.getString("Priority");
                    JSONObject subJsonObj = tempObj.getJSONObject("Images");
                    tempPaymentChannelService.Image = subJsonObj.getString("ImageURL1");
                    // Fee, VAT, cash-back and tunnel tiers are rebuilt for each channel, so
                    // changed tiers after login take effect in the next recalculation.
                    if (!tempObj.isNull("PaymentChannelsCommission")) {
                        JSONArray arr = tempObj.getJSONArray("PaymentChannelsCommission");
                        for (int i = 0; i < arr.length(); i++) {
                            CommissionEntity tempCommissionEntity = new CommissionEntity();
                            subJsonObj = arr.getJSONObject(i);
                            tempCommissionEntity.PaymentChannelCommission = subJsonObj.getString("PaymentChannelCommission");
                            tempCommissionEntity.PaymentChannelCommissionType = subJsonObj.getString("PaymentChannelCommissionType");
                            tempCommissionEntity.PaymentChannelTreshold = subJsonObj.getString("PaymentChannelTreshold");
                            tempCommissionEntity.PaymentChannelTresholdType = subJsonObj.getString("PaymentChannelTresholdType");
                            tempPaymentChannelService.PaymentChannelsCommission.add(tempCommissionEntity);
                        }
                    }
                    if (!tempObj.isNull("PaymentChannelsVATCommission")) {
                        JSONArray arr = tempObj.getJSONArray("PaymentChannelsVATCommission");
                        for (int i = 0; i < arr.length(); i++) {
                            CommissionEntity tempCommissionEntity = new CommissionEntity();
                            subJsonObj = arr.getJSONObject(i);
                            tempCommissionEntity.PaymentChannelCommission = subJsonObj.getString("PaymentChannelCommission");
                            tempCommissionEntity.PaymentChannelCommissionType = subJsonObj.getString("PaymentChannelCommissionType");
                            tempCommissionEntity.PaymentChannelTreshold = subJsonObj.getString("PaymentChannelTreshold");
                            tempCommissionEntity.PaymentChannelTresholdType = subJsonObj.getString("PaymentChannelTresholdType");
                            tempPaymentChannelService.VatCommission.add(tempCommissionEntity);
                        }
                    }
                    if (!tempObj.isNull("paymentChannelsCashBack")) {
                        JSONArray arr = tempObj.getJSONArray("paymentChannelsCashBack");
                        for (int i = 0; i < arr.length(); i++) {
                            CommissionEntity tempCommissionEntity = new CommissionEntity();
                            subJsonObj = arr.getJSONObject(i);
                            tempCommissionEntity.PaymentChannelCommission = subJsonObj.getString("PaymentChannelCommission");
                            tempCommissionEntity.PaymentChannelCommissionType = subJsonObj.getString("PaymentChannelCommissionType");
                            tempCommissionEntity.PaymentChannelTreshold = subJsonObj.getString("PaymentChannelTreshold");
                            tempCommissionEntity.PaymentChannelTresholdType = subJsonObj.getString("PaymentChannelTresholdType");
                            tempCommissionEntity.IncludeCommission = subJsonObj.getString("IncludeCommission");
                            tempCommissionEntity.IncludeVAT = subJsonObj.getString("IncludeVAT");
                            tempPaymentChannelService.CashBack.add(tempCommissionEntity);
                        }
                    }
                    if (!tempObj.isNull("PaymentChannelTunnels")) {
                        JSONArray arr = tempObj.getJSONArray("PaymentChannelTunnels");
                        for (int i = 0; i < arr.length(); i++) {
                            TunnelEntity tempTunnelEntity = new TunnelEntity();
                            subJsonObj = arr.getJSONObject(i);
                            tempTunnelEntity.PaymentChannelTunnelCode = subJsonObj.getString("PaymentChannelTunnelCode");
                            tempTunnelEntity.PaymentChannelAmountType = subJsonObj.getString("PaymentChannelAmountType");
                            tempTunnelEntity.PaymentChannelTreshold = subJsonObj.getString("PaymentChannelTreshold");
                            tempTunnelEntity.PaymentChannelTresholdType = subJsonObj.getString("PaymentChannelTresholdType");
                            tempTunnelEntity.PaymentChannelTunnelID = subJsonObj.getString("PaymentChannelTunnelID");
                            tempPaymentChannelService.PaymentChannelsTunnels.add(tempTunnelEntity);
                        }
                    }
                    // Container children are parsed again as fresh objects and attached to their
                    // new parent.
                    if (!tempObj.isNull("ContainerPaymentChannels")) {
                        JSONArray arr = tempObj.getJSONArray("ContainerPaymentChannels");
                        for (int i = 0; i < arr.length(); i++) {
                            subJsonObj = arr.getJSONObject(i);
                            PaymentChannelService tempPaymentChannelService1 = new PaymentChannelService();
                            tempPaymentChannelService1.PaymentChannelID = subJsonObj.getString("PaymentChannelID");
                            tempPaymentChannelService1.PaymentChannelConfigID = subJsonObj.getString("PaymentChannelConfigID");
                            tempPaymentChannelService1.ServicePaymentID = subJsonObj.getString("ServicePaymentID");
                            tempPaymentChannelService1.PaymentChannelName = subJsonObj.getString("PaymentChannelName");
                            tempPaymentChannelService1.PaymentChannelNameAR = subJsonObj.getString("PaymentChannelNameAR");
                            tempPaymentChannelService1.PaymentChannelLink = subJsonObj.getString("PaymentChannelLink");
                            tempPaymentChannelService1.PaymentChannelCode = subJsonObj.getString("PaymentChannelCode");
                            tempPaymentChannelService1.PaymentChannelCurrency = subJsonObj.getString("PaymentChannelCurrency");
                            tempPaymentChannelService1.PaymentChannelTwoCurrencyCode = subJsonObj.getString("PaymentChannelTwoCurrencyCode");
                            tempPaymentChannelService1.PaymentChannelThreeCurrencyCode = subJsonObj.getString("PaymentChannelThreeCurrencyCode");
                            tempPaymentChannelService1.PaymentChannelConversionRate = subJsonObj.getString("PaymentChannelConversionRate");
                            tempPaymentChannelService1.PaymentTypeID = subJsonObj.getString("PaymentTypeID");
                            tempPaymentChannelService1.PaymentType = subJsonObj.getString("PaymentType");
                            tempPaymentChannelService1.WalletBalance = subJsonObj.getString("WalletBalance");
                            JSONObject subJsonObj1 = subJsonObj.getJSONObject("Images");
                            tempPaymentChannelService1.Image = subJsonObj1.getString("ImageURL1");
                            if (!subJsonObj.isNull("PaymentChannelsCommission")) {
                                JSONArray arr2 = subJsonObj.getJSONArray("PaymentChannelsCommission");
                                for (int i1 = 0; i1 < arr2.length(); i1++) {
                                    CommissionEntity tempCommissionEntity = new CommissionEntity();
                                    subJsonObj1 = arr2.getJSONObject(i1);
                                    tempCommissionEntity.PaymentChannelCommission = subJsonObj1.getString("PaymentChannelCommission");
                                    tempCommissionEntity.PaymentChannelCommissionType = subJsonObj1.getString("PaymentChannelCommissionType");
                                    tempCommissionEntity.PaymentChannelTreshold = subJsonObj1.getString("PaymentChannelTreshold");
                                    tempCommissionEntity.PaymentChannelTresholdType = subJsonObj1.getString("PaymentChannelTresholdType");
                                    tempPaymentChannelService1.PaymentChannelsCommission.add(tempCommissionEntity);
                                }
                            }
                            if (!subJsonObj.isNull("PaymentChannelsVATCommission")) {
                                JSONArray arr2 = subJsonObj.getJSONArray("PaymentChannelsVATCommission");
                                for (int i1 = 0; i1 < arr2.length(); i1++) {
                                    CommissionEntity tempCommissionEntity = new CommissionEntity();
                                    subJsonObj1 = arr2.getJSONObject(i1);
                                    tempCommissionEntity.PaymentChannelCommission = subJsonObj1.getString("PaymentChannelCommission");
                                    tempCommissionEntity.PaymentChannelCommissionType = subJsonObj1.getString("PaymentChannelCommissionType");
                                    tempCommissionEntity.PaymentChannelTreshold = subJsonObj1.getString("PaymentChannelTreshold");
                                    tempCommissionEntity.PaymentChannelTresholdType = subJsonObj1.getString("PaymentChannelTresholdType");
                                    tempPaymentChannelService1.VatCommission.add(tempCommissionEntity);
                                }
                            }
                            if (!subJsonObj.isNull("paymentChannelsCashBack")) {
                                JSONArray arr2 = subJsonObj.getJSONArray("paymentChannelsCashBack");
                                for (int i1 = 0; i1 < arr2.length(); i1++) {
                                    CommissionEntity tempCommissionEntity = new CommissionEntity();
                                    subJsonObj1 = arr2.getJSONObject(i1);
                                    tempCommissionEntity.PaymentChannelCommission = subJsonObj1.getString("PaymentChannelCommission");
                                    tempCommissionEntity.PaymentChannelCommissionType = subJsonObj1.getString("PaymentChannelCommissionType");
                                    tempCommissionEntity.PaymentChannelTreshold = subJsonObj1.getString("PaymentChannelTreshold");
                                    tempCommissionEntity.PaymentChannelTresholdType = subJsonObj1.getString("PaymentChannelTresholdType");
                                    tempCommissionEntity.IncludeCommission = subJsonObj1.getString("IncludeCommission");
                                    tempCommissionEntity.IncludeVAT = subJsonObj1.getString("IncludeVAT");
                                    tempPaymentChannelService1.CashBack.add(tempCommissionEntity);
                                }
                            }
                            if (!subJsonObj.isNull("PaymentChannelTunnels")) {
                                JSONArray arr2 = subJsonObj.getJSONArray("PaymentChannelTunnels");
                                for (int i1 = 0; i1 < arr2.length(); i1++) {
                                    TunnelEntity tempTunnelEntity = new TunnelEntity();
                                    subJsonObj1 = arr2.getJSONObject(i1);
                                    tempTunnelEntity.PaymentChannelTunnelCode = subJsonObj1.getString("PaymentChannelTunnelCode");
                                    tempTunnelEntity.PaymentChannelAmountType = subJsonObj1.getString("PaymentChannelAmountType");
                                    tempTunnelEntity.PaymentChannelTreshold = subJsonObj1.getString("PaymentChannelTreshold");
                                    tempTunnelEntity.PaymentChannelTresholdType = subJsonObj1.getString("PaymentChannelTresholdType");
                                    tempTunnelEntity.PaymentChannelTunnelID = subJsonObj1.getString("PaymentChannelTunnelID");
                                    tempPaymentChannelService1.PaymentChannelsTunnels.add(tempTunnelEntity);
                                }
                            }
                            tempPaymentChannelService.ContainerPaymentChannels.add(tempPaymentChannelService1);
                        }
                    }
                    tse.Voucher.PaymentChannel.add(tempPaymentChannelService);
                }
            } else {
                // A refusal here leaves the previous channel list in place, since clearing happens
                // only on status 1.
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                return;
            }

            // Relabels balances from the preferences as they stand after the login.
            setPayentChannels();
        } catch (Exception e) {
            // Failures after the clear can leave the channel list partly rebuilt; the generic
            // error is shown.
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            if (gs.LOG)
                Log.i("ERROR", e.toString());
        }
    }
}
