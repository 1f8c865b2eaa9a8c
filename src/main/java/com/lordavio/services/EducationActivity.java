/*
 * Drives a payment screen for an education service. onCreate reads the selected service group from
 * the intent, shows its logo through the shared ImageLoader, and starts GetService; its JSON reply
 * is parsed by setServiceData into tse, and only then does setData bind the two input fields and
 * the Next button. onClick checks the school code and student id, then either posts a lookup
 * through GetBalanceService (stored Active flag "true") or sends the user to LoginActivity with
 * request code 1. A RESULT_OK for that request re-fetches the same service details through
 * GetServiceForPaymentChannel, and data() rebuilds only the payment channels. Lookup status "1"
 * opens EducationDetailActivity directly with statusCode "0", while "01" first asks for
 * confirmation and opens it with statusCode "01".
 */
package com.lordavio.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.model.CommissionEntity;
import com.lordavio.model.ConversionEntity;
import com.lordavio.model.EducationResp;
import com.lordavio.model.InfoResp;
import com.lordavio.model.PackagesResp;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.ServiceInfoEntity;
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
import com.lordavio.wallet.LoginActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the Next button, which setData registers after the
 * service details parse successfully; until then the screen shows the title area and logo but Next
 * does nothing.
 */
public class EducationActivity extends Activity implements View.OnClickListener {
    /**
     * Process-wide singleton supplying preference names and keys, the image base path and the LOG
     * switch that gates most logging here.
     */
    GlobalState gs;
    /**
     * Directory for the image loader's disk cache, resolved in onCreate before the loader is
     * configured with it.
     */
    File cacheDir;
    /**
     * Service group passed in by the caller under the extra "EducationInfo"; its image, company
     * id, category id, service code and names feed the logo, the title, both detail requests and
     * the extras sent to EducationDetailActivity.
     */
    TelecomOperatorEntity education;
    /**
     * Shared by all three background tasks: each onPreExecute stores its new dialog here and each
     * onPostExecute hides whatever this field holds at that moment.
     */
    Dialog loadingDialog;
    Context context;
    /**
     * Process-wide loader instance; it is configured with init in onCreate before initIcon asks it
     * to display anything.
     */
    ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
    /**
     * Helper object used for dialogs, web calls, number formatting and picking translated strings
     * by language.
     */
    UtilityClass uc;

    /**
     * Display settings built once in onCreate and reused for the logo request in initIcon.
     */
    DisplayImageOptions options;
    /**
     * Parsed service details; stays null until setServiceData reaches a status of "1", then is
     * read by onClick for the service code and forwarded to the detail screen.
     */
    VoucherServiceDetailEntity tse;
    TextView title;
    /**
     * Two-letter country code from secure preferences, sent in every request body; empty until
     * onCreate reads it.
     */
    String cc = "";
    /**
     * Language code of the current locale, e.g. "en", passed to the helpers that choose a
     * translated label.
     */
    String lang;
    /**
     * Bound in setData, so it is null until service details have been parsed.
     */
    EditText schoolcode;
    EditText studentid;

    /**
     * Raw text of both fields captured when Next is pressed; both dialog paths and the lookup
     * response handler read these later, so they keep the values from the last tap.
     */
    String schoolcodeInfo;
    String studentIdInfo;
    /**
     * Lookup result; GetBalanceService replaces it with a new object on every response and the
     * confirm dialog's OK button forwards whichever one is current.
     */
    EducationResp er;
    /**
     * Encrypted preference store built from GlobalState's name and keys; it holds the country
     * code, user id and the Active and Activation flags read here.
     */
    SecurePreferences securePreferences;

    /**
     * Setup order matters: preferences must exist before cc is read, education must be read before
     * the logo and the request body use it, and the loader must be initialised before initIcon.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the ids selectedLogo, title, schoolcode, studentid and Next,
        // which the methods below look up.
        setContentView(R.layout.activity_education);

        // Kept as a field so the anonymous listeners and the AsyncTask subclasses can reach the
        // activity for dialogs and intents.
        context = this;
        uc = new UtilityClass();
        gs = GlobalState.GetGlobalState();
        // Read once here, so a locale change while the screen is open is not picked up until the
        // activity is recreated.
        lang = getResources().getConfiguration().locale.getLanguage();


        // Replaces the handler for the whole process, not just this screen, so an uncaught
        // exception on any thread afterwards goes to MyExceptionHandler with SplashActivity as its
        // target class.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashActivity.class));
        // Must be created before cc is read below and before any background task reads the user id
        // from it.
        securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        cc = securePreferences.getString(Constant.CCountryTwoLetterCode);
        // The extra is expected to be present: initIcon and the request body dereference
        // education's fields right after this.
        education = (TelecomOperatorEntity) getIntent().getSerializableExtra("EducationInfo");


        // Missing image URIs show the loading drawable; the view is cleared before each load,
        // results go to disk cache, images are scaled exactly to the view, decoded as RGB_565 (two
        // bytes per pixel instead of four) and faded in over 300 ms.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.loading).resetViewBeforeLoading()
                .cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        // Cache folder for the loader, resolved relative to this app's own storage.
        cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
        // Disk cache with no size limit, file names derived from each image URI's hash code.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
        // Applies the configuration to the shared singleton; initIcon below relies on this having
        // run.
        imageLoader.init(config);

        // SHOW ICON
        initIcon(gs.ImgPath + education.Image);

        // GET DATA FROM WEBSERVICE
        new GetService().execute();
    }

    // HOME BUTTON
    public void Home(View v) {
        // NEW_TASK with CLEAR_TOP brings up MainActivity and, if an instance is already in the
        // task, finishes the activities above it, including this screen.
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    // SHOW LOGO
    void initIcon(String imgName) {
        // Looks the view up on each call rather than caching it; the layout must already be set.
        ImageView logo = (ImageView) findViewById(R.id.selectedLogo);
        // The URL is the plain concatenation of gs.ImgPath and education.Image, with no separator
        // added. All four listener callbacks are empty, so a failed load only falls back to what
        // the display options define.
        imageLoader.displayImage(imgName, logo, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    // PARSING SERVICE DETAIL FROM WEBSERVICE RESPONSE
    void setServiceData(String json) {

        // Everything below sits in one try: any absent required key (getString, getJSONObject and
        // getJSONArray throw for those) or a bad number jumps to the catch, shows the generic
        // error and skips setData, so Next stays unbound.
        try {
            JSONObject job = new JSONObject(json);
            // The status is compared as text, so only the exact string "1" counts as success;
            // anything else shows the generic problem dialog.
            if (job.getJSONObject("StatusInfo").getString("Status").equals("1")) {
                // A fresh entity is built for each parse, replacing any earlier one held in tse.
                tse = new VoucherServiceDetailEntity();

                // isNull is true both for a missing key and a JSON null, so an absent list is
                // skipped; inside each element, however, every listed key is required.
                if (!job.isNull("Validations")) {
                    JSONArray validations = job.getJSONArray("Validations");
                    for (int i = 0; i < validations.length(); i++) {
                        JSONObject validation = validations.getJSONObject(i);
                        ValidationType validationType = new ValidationType();
                        // All validation bounds are kept as strings exactly as the server sent
                        // them; no numeric check happens here.
                        validationType.min = validation.getString("min");
                        validationType.max = validation.getString("max");
                        validationType.currencycode = validation.getString("currencycode");
                        validationType.isAvailable = validation.getString("isAvailable");
                        validationType.validationType = validation.getString("validationType");
                        validationType.configID = validation.getString("configID");
                        tse.validation.add(validationType);
                    }
                }
                // Informational entries for the service, copied in server order.
                if (!job.isNull("ServiceInfo")) {
                    JSONArray serviceInfo = job.getJSONArray("ServiceInfo");
                    for (int i = 0; i < serviceInfo.length(); i++) {
                        JSONObject service = serviceInfo.getJSONObject(i);
                        ServiceInfoEntity serviceInfoEntity = new ServiceInfoEntity();
                        serviceInfoEntity.ID = service.getString("ID");
                        serviceInfoEntity.InfoMessage = service.getString("InfoMessage");
                        serviceInfoEntity.InfoType = service.getString("InfoType");
                        serviceInfoEntity.ServiceId = service.getString("ServiceId");
                        serviceInfoEntity.Status = service.getString("Status");
                        tse.ServiceInfo.add(serviceInfoEntity);
                    }
                }

                // Without OtherServiceDetails the service is treated as unavailable and the else
                // branch shows ServiceDisable through ShowErrorDialogFinish instead of the generic
                // message.
                if (!job.isNull("OtherServiceDetails")) {
                    JSONObject osd = job.getJSONObject("OtherServiceDetails");
                    tse.CompanyID = osd.getString("CompanyID");
                    tse.CompanyName = osd.getString("CompanyName");
                    tse.ComapnyNameAR = osd.getString("ComapnyNameAR");


                    // ServiceOther is required once OtherServiceDetails is present; its absence
                    // throws into the catch.
                    JSONObject so = osd.getJSONObject("ServiceOther");
                    tse.Voucher.ServiceID = so.getString("ServiceID");
                    tse.Voucher.ServiceConfigID = so.getString("ServiceConfigID");
                    tse.Voucher.ServiceCode = so.getString("ServiceCode");
                    tse.Voucher.ServiceName = so.getString("ServiceName");
                    tse.Voucher.Translations = so.getString("Translations");
                    tse.Voucher.ServiceType = so.getString("ServiceType");
                    tse.Voucher.ServiceCurrencyID = so.getString("ServiceCurrencyID");
                    tse.Voucher.ServiceCurrency = so.getString("ServiceCurrency");
                    tse.Voucher.ServiceTwoCurrencyCode = so.getString("ServiceTwoCurrencyCode");
                    tse.Voucher.ServiceThreeCurrencyCode = so.getString("ServiceThreeCurrencyCode");
                    tse.Voucher.isEnabled = so.getString("isEnabled");
                    // getString on this key stores the value's JSON text, while the next step
                    // reads the same key again as an array to build the denomination list.
                    tse.Voucher.voucherDenominationComments = so.getString("voucherDenominationComments");


                    // The denomination list is required here; there is no isNull guard, unlike the
                    // lists above.
                    JSONArray ddenaminations = so.getJSONArray("voucherDenominationComments");
                    for (int j = 0; j < ddenaminations.length(); j++) {
                        VoucherDenominationsService vds = new VoucherDenominationsService();
                        JSONObject denaminations = ddenaminations.getJSONObject(j);
                        vds.VoucherDenominationID = denaminations.getString("VoucherDenominationID");

                        // Thousands separators are removed before parsing, then the number is
                        // reformatted by the helper; e.g. "1,250.5" becomes "1250.5", parses to
                        // 1250.5, and is stored as FormatNumber's text. A non-numeric amount
                        // throws NumberFormatException into the outer catch.
                        vds.VoucherDenominationAmount = uc.FormatNumber(Double.parseDouble(denaminations.getString("VoucherDenominationAmount").replace(",", "")));
                        vds.VoucherCurrencyID = denaminations.getString("VoucherCurrencyID");
                        vds.VoucherTwoCurrencyCode = denaminations.getString("VoucherTwoCurrencyCode");
                        vds.VoucherThreeCurrencyCode = denaminations.getString("VoucherThreeCurrencyCode");
                        vds.VoucherDenominationCommentID = denaminations.getString("VoucherDenominationCommentID");
                        vds.VoucherComment = denaminations.getString("VoucherComment");
                        vds.VoucherCode = denaminations.getString("VoucherCode");

                        // Converted amounts are optional per denomination and kept as strings.
                        if (!denaminations.isNull("VoucherDenominationConversions")) {
                            JSONArray ConversionList = denaminations.getJSONArray("VoucherDenominationConversions");
                            for (int k = 0; k < ConversionList.length(); k++) {
                                ConversionEntity ce = new ConversionEntity();
                                JSONObject objc = ConversionList.getJSONObject(k);
                                ce.VoucherDenominationConversionID = objc.getString("VoucherDenominationConversionID");
                                ce.VoucherDenominationConvertedAmount = objc.getString("VoucherDenominationConvertedAmount");
                                ce.VoucherConvertedCurrencyID = objc.getString("VoucherConvertedCurrencyID");
                                ce.VoucherTwoConvertedCurrencyCode = objc.getString("VoucherTwoConvertedCurrencyCode");
                                ce.VoucherThreeConvertedCurrencyCode = objc.getString("VoucherThreeConvertedCurrencyCode");
                                vds.VoucherDenominationConversions.add(ce);
                            }
                        }
                        // Denominations are appended in the order the server lists them.
                        tse.Voucher.Denominations.add(vds);
                    }


                    // PaymentChannels is required; its raw text is logged on the next step
                    // regardless of gs.LOG.
                    JSONArray paymentchannel = so.getJSONArray("PaymentChannels");
                    Log.d("paymentchannel", "" + paymentchannel);
                    for (int j = 0; j < paymentchannel.length(); j++) {
                        PaymentChannelService pcee = new PaymentChannelService();
                        JSONObject pce = paymentchannel.getJSONObject(j);
                        pcee.PaymentChannelID = pce.getString("PaymentChannelID");
                        pcee.PaymentChannelConfigID = pce.getString("PaymentChannelConfigID");
                        pcee.ServicePaymentID = pce.getString("ServicePaymentID");
                        pcee.PaymentChannelName = pce.getString("PaymentChannelName");
                        pcee.PaymentChannelNameAR = pce.getString("PaymentChannelNameAR");
                        pcee.PaymentChannelLink = pce.getString("PaymentChannelLink");
                        pcee.PaymentChannelCode = pce.getString("PaymentChannelCode");
                        pcee.PaymentChannelCurrency = pce.getString("PaymentChannelCurrency");
                        pcee.PaymentChannelTwoCurrencyCode =  pce.getString("PaymentChannelTwoCurrencyCode");
                        pcee.PaymentChannelThreeCurrencyCode = pce.getString("PaymentChannelThreeCurrencyCode");
                        pcee.PaymentChannelConversionRate = pce.getString("PaymentChannelConversionRate");
                        pcee.PaymentTypeID = pce.getString("PaymentTypeID");
                        pcee.PaymentType = pce.getString("PaymentType");
                        pcee.WalletBalance = pce.getString("WalletBalance");
                        // Each channel must carry an Images object with ImageURL1, or the whole
                        // parse fails.
                        pcee.Image = pce.getJSONObject("Images").getString("ImageURL1");

                        // Commission, VAT commission and cashback entries share CommissionEntity;
                        // the three blocks differ only in their source key, the target list, and
                        // cashback's extra IncludeCommission and IncludeVAT flags.
                        if (!pce.isNull("PaymentChannelsCommission")) {
                            JSONArray commission = pce.getJSONArray("PaymentChannelsCommission");
                            for (int j2 = 0; j2 < commission.length(); j2++) {
                                CommissionEntity ce = new CommissionEntity();
                                JSONObject comm = commission.getJSONObject(j2);

                                ce.PaymentChannelCommission = comm.getString("PaymentChannelCommission");
                                ce.PaymentChannelCommissionType = comm.getString("PaymentChannelCommissionType");
                                ce.PaymentChannelTreshold = comm.getString("PaymentChannelTreshold");
                                ce.PaymentChannelTresholdType = comm.getString("PaymentChannelTresholdType");
                                pcee.PaymentChannelsCommission.add(ce);
                            }
                        }
                        if (!pce.isNull("PaymentChannelsVATCommission")) {
                            JSONArray vatCommission = pce.getJSONArray("PaymentChannelsVATCommission");
                            for (int j2 = 0; j2 < vatCommission.length(); j2++) {
                                CommissionEntity ce = new CommissionEntity();
                                JSONObject comm = vatCommission.getJSONObject(j2);

                                ce.PaymentChannelCommission = comm.getString("PaymentChannelCommission");
                                ce.PaymentChannelCommissionType = comm.getString("PaymentChannelCommissionType");
                                ce.PaymentChannelTreshold = comm.getString("PaymentChannelTreshold");
                                ce.PaymentChannelTresholdType = comm.getString("PaymentChannelTresholdType");
                                pcee.VatCommission.add(ce);
                            }
                        }
                        // The cashback key starts with a lowercase letter, unlike its siblings;
                        // the code reads it with exactly this spelling.
                        if (!pce.isNull("paymentChannelsCashBack")) {
                            JSONArray cashBack = pce.getJSONArray("paymentChannelsCashBack");
                            for (int j2 = 0; j2 < cashBack.length(); j2++) {
                                CommissionEntity ce = new CommissionEntity();
                                JSONObject comm = cashBack.getJSONObject(j2);

                                ce.PaymentChannelCommission = comm.getString("PaymentChannelCommission");
                                ce.PaymentChannelCommissionType = comm.getString("PaymentChannelCommissionType");
                                ce.PaymentChannelTreshold = comm.getString("PaymentChannelTreshold");
                                ce.PaymentChannelTresholdType = comm.getString("PaymentChannelTresholdType");
                                ce.IncludeCommission = comm.getString("IncludeCommission");
                                ce.IncludeVAT = comm.getString("IncludeVAT");
                                pcee.CashBack.add(ce);
                            }
                        }

                        // Tunnel entries are optional and copied into PaymentChannelsTunnels in
                        // server order.
                        if (!pce.isNull("PaymentChannelTunnels")) {
                            JSONArray s1 = pce.getJSONArray("PaymentChannelTunnels");
                            for (int j2 = 0; j2 < s1.length(); j2++) {
                                TunnelEntity ce = new TunnelEntity();
                                JSONObject comm = s1.getJSONObject(j2);

                                ce.PaymentChannelTunnelCode = comm.getString("PaymentChannelTunnelCode");
                                ce.PaymentChannelAmountType = comm.getString("PaymentChannelAmountType");
                                ce.PaymentChannelTreshold = comm.getString("PaymentChannelTreshold");
                                ce.PaymentChannelTresholdType = comm.getString("PaymentChannelTresholdType");
                                ce.PaymentChannelTunnelID = comm.getString("PaymentChannelTunnelID");
                                pcee.PaymentChannelsTunnels.add(ce);
                            }
                        }


                        // Container channels are parsed one level deep with the same fields and
                        // sub-lists as a top-level channel; any ContainerPaymentChannels inside a
                        // container entry is not read.
                        if (!pce.isNull("ContainerPaymentChannels")) {
                            JSONArray Container = pce.getJSONArray("ContainerPaymentChannels");
                            for (int j2 = 0; j2 < Container.length(); j2++) {
                                PaymentChannelService cpce = new PaymentChannelService();
                                JSONObject cno = Container.getJSONObject(j2);
                                cpce.PaymentChannelID = cno.getString("PaymentChannelID");
                                cpce.PaymentChannelConfigID = cno.getString("PaymentChannelConfigID");
                                cpce.ServicePaymentID = cno.getString("ServicePaymentID");
                                cpce.PaymentChannelName = cno.getString("PaymentChannelName");
                                cpce.PaymentChannelNameAR = cno.getString("PaymentChannelNameAR");
                                cpce.PaymentChannelLink = cno.getString("PaymentChannelLink");
                                cpce.PaymentChannelCode = cno.getString("PaymentChannelCode");
                                cpce.PaymentChannelCurrency = cno.getString("PaymentChannelCurrency");
                                cpce.PaymentChannelTwoCurrencyCode = cno.getString("PaymentChannelTwoCurrencyCode");
                                cpce.PaymentChannelThreeCurrencyCode = cno.getString("PaymentChannelThreeCurrencyCode");
                                cpce.PaymentChannelConversionRate = cno.getString("PaymentChannelConversionRate");
                                cpce.PaymentTypeID = cno.getString("PaymentTypeID");
                                cpce.PaymentType = cno.getString("PaymentType");
                                cpce.WalletBalance = cno.getString("WalletBalance");
                                cpce.Image = cno.getJSONObject("Images").getString("ImageURL1");

                                if (!cno.isNull("PaymentChannelsCommission")) {
                                    JSONArray commissionc = cno.getJSONArray("PaymentChannelsCommission");
                                    for (int j3 = 0; j3 < commissionc.length(); j3++) {
                                        CommissionEntity cec = new CommissionEntity();
                                        JSONObject commc = commissionc.getJSONObject(j3);
                                        cec.PaymentChannelCommission = commc.getString("PaymentChannelCommission");
                                        cec.PaymentChannelCommissionType = commc.getString("PaymentChannelCommissionType");
                                        cec.PaymentChannelTreshold = commc.getString("PaymentChannelTreshold");
                                        cec.PaymentChannelTresholdType = commc.getString("PaymentChannelTresholdType");
                                        cpce.PaymentChannelsCommission.add(cec);
                                    }
                                }
                                if (!cno.isNull("PaymentChannelsVATCommission")) {
                                    JSONArray vatCommissionc = cno.getJSONArray("PaymentChannelsVATCommission");
                                    for (int j3 = 0; j3 < vatCommissionc.length(); j3++) {
                                        CommissionEntity cec = new CommissionEntity();
                                        JSONObject commc = vatCommissionc.getJSONObject(j3);
                                        cec.PaymentChannelCommission = commc.getString("PaymentChannelCommission");
                                        cec.PaymentChannelCommissionType = commc.getString("PaymentChannelCommissionType");
                                        cec.PaymentChannelTreshold = commc.getString("PaymentChannelTreshold");
                                        cec.PaymentChannelTresholdType = commc.getString("PaymentChannelTresholdType");
                                        cpce.VatCommission.add(cec);
                                    }
                                }
                                if (!cno.isNull("paymentChannelsCashBack")) {
                                    JSONArray cashBackc = cno.getJSONArray("paymentChannelsCashBack");
                                    for (int j3 = 0; j3 < cashBackc.length(); j3++) {
                                        CommissionEntity cec = new CommissionEntity();
                                        JSONObject commc = cashBackc.getJSONObject(j3);
                                        cec.PaymentChannelCommission = commc.getString("PaymentChannelCommission");
                                        cec.PaymentChannelCommissionType = commc.getString("PaymentChannelCommissionType");
                                        cec.PaymentChannelTreshold = commc.getString("PaymentChannelTreshold");
                                        cec.PaymentChannelTresholdType = commc.getString("PaymentChannelTresholdType");
                                        cec.IncludeCommission = commc.getString("IncludeCommission");
                                        cec.IncludeVAT = commc.getString("IncludeVAT");
                                        cpce.CashBack.add(cec);
                                    }
                                }

                                if (!cno.isNull("PaymentChannelTunnels")) {
                                    JSONArray s1n = cno.getJSONArray("PaymentChannelTunnels");
                                    for (int j3 = 0; j3 < s1n.length(); j3++) {
                                        TunnelEntity cec = new TunnelEntity();
                                        JSONObject commc = s1n.getJSONObject(j3);
                                        cec.PaymentChannelTunnelCode = commc.getString("PaymentChannelTunnelCode");
                                        cec.PaymentChannelAmountType = commc.getString("PaymentChannelAmountType");
                                        cec.PaymentChannelTreshold = commc.getString("PaymentChannelTreshold");
                                        cec.PaymentChannelTresholdType = commc.getString("PaymentChannelTresholdType");
                                        cec.PaymentChannelTunnelID = commc.getString("PaymentChannelTunnelID");
                                        cpce.PaymentChannelsTunnels.add(cec);
                                    }
                                }
                                // Each child is attached to its parent channel, not to tse's
                                // top-level channel list.
                                pcee.ContainerPaymentChannels.add(cpce);
                            }
                        }

                        // Top-level channels keep server order; data() later clears and rebuilds
                        // this same list.
                        tse.Voucher.PaymentChannel.add(pcee);
                    }

                    // ALL LABELS
                    if (!so.isNull("AllLabels")) {
                        JSONObject Translations = so.getJSONObject("AllLabels");
                        String pinLabel = Translations.getString("PinLabel");
                        String SerailLabel = Translations.getString("SerailLabel");
                        String ts = Translations.getString("Translations");

                        tse.PIN = uc.getString(ts, pinLabel, lang);
                        tse.SERIAL = uc.getString(ts, SerailLabel, lang);
                    } else {
                        tse.PIN = getResources().getString(R.string.pinR);
                        tse.SERIAL = getResources().getString(R.string.serialR);
                    }
                    // Success marker, written only when logging is enabled.
                    if (gs.LOG)
                        Log.i("VoucherDetail", "DONE");
                    // Reached only after every section parsed, so the Next listener is never
                    // registered while tse is incomplete.
                    setData();
                } else
                    ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
            } else
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);

        } catch (Exception e) {
            // The stack trace is printed unconditionally; the user sees the generic problem dialog
            // and the screen stays open with Next unbound.
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            if (gs.LOG)
                Log.i("ERROR", e.toString());
        }
    }

    /**
     * Binds the title and inputs and registers this activity as the Next button's click listener;
     * it runs only from a successful setServiceData.
     */
    void setData() {
        title = (TextView) findViewById(R.id.title);
        // The title comes from the service group's translations, chosen by lang with
        // ServiceGroupName as the label key.
        title.setText(uc.getString(education.Translationssg, education.ServiceGroupName, lang));

        // Field references are kept for onClick, which reads their text when Next is pressed.
        schoolcode = (EditText) findViewById(R.id.schoolcode);
        studentid = (EditText) findViewById(R.id.studentid);

        ((LinearLayout) findViewById(R.id.Next)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // This listener is registered only on Next, so other ids are ignored.
        if (v.getId() == R.id.Next) {
            try {
                // Text is taken as typed, without trimming, so a single space counts as a filled
                // field.
                schoolcodeInfo = schoolcode.getText().toString();
                studentIdInfo = studentid.getText().toString();
                // School code is checked first; when both are empty the same FillProperDetail
                // message appears once and no request is sent.
                if (!(schoolcodeInfo.length() > 0))
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                else if (!(studentIdInfo.length() > 0))
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                else {

                    // Only a stored Active value of "true" (any letter case) lets the lookup go
                    // out; otherwise the user must log in first.
                    if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                        // The school code travels as msisdn and the student id as param1,
                        // alongside the service code from tse and the stored country code; e.g.
                        // codes 123 and 456 give
                        // {"msisdn":"123","servicename":<code>,"countrycode":<cc>,"param1":"456"}.
                        JSONObject obj = new JSONObject();
                        obj.put("msisdn", schoolcodeInfo);
                        obj.put("servicename", tse.Voucher.ServiceCode);
                        obj.put("countrycode", cc);
                        obj.put("param1", studentIdInfo);
                        // The body is handed to the task's constructor because its doInBackground
                        // ignores the execute arguments.
                        new GetBalanceService(obj.toString()).execute();

                    } else {
                        // An Activation value of "1" first shows a confirm dialog; any other value
                        // goes straight to the login screen with the same extras and request code.
                        if (securePreferences.getString(Constant.Activation).equals("1"))
                            previousUserNotifyDialog();
                        else {
                            // Both extras ask LoginActivity to return here; request code 1 is the
                            // one onActivityResult checks before reloading payment channels.
                            Intent intent_login = new Intent(context, LoginActivity.class);
                            intent_login.putExtra("ActivityResult", true);
                            intent_login.putExtra("ReturnBackOnSamePage", true);
                            startActivityForResult(intent_login, 1);
                        }
                    }
                }

            } catch (Exception e) {
                // Covers failures such as JSONObject.put errors; the user gets the generic problem
                // dialog and the entered text stays in the fields.
                e.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }
    }

    /**
     * Yes opens LoginActivity for result with the same extras and request code 1 as onClick's
     * direct path; Cancel only closes the dialog and leaves the screen as it was.
     */
    void previousUserNotifyDialog() {
        AlertDialog diaBox = new AlertDialog.Builder(context).create();
        diaBox.setTitle(getResources().getString(R.string.Login));
        diaBox.setMessage(getResources().getString(R.string.registerAgain));
        diaBox.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent_login = new Intent(context, LoginActivity.class);
                intent_login.putExtra("ActivityResult", true);
                intent_login.putExtra("ReturnBackOnSamePage", true);
                startActivityForResult(intent_login, 1);
            }
        });
        diaBox.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        diaBox.show();
    }

    /**
     * This instance method shares its name with the ShowErrorDialog class; calls written as
     * ShowErrorDialog.ShowErrorDialog resolve to the class's static method, while the unqualified
     * call in GetBalanceService reaches this one.
     */
    public void ShowErrorDialog(String Message, Context c, final String amount, final String status) {
        AlertDialog diaBox = new AlertDialog.Builder(c, R.style.Theme_Holo_Dialog_Alert).create();
        // Not cancelable, so back or an outside tap does not dismiss it; the user must choose OK
        // or Cancel.
        diaBox.setCancelable(false);
        diaBox.setMessage(Message);
        // OK opens EducationDetailActivity with the same extras as the status "1" path but
        // statusCode "01", using the er, tse and captured codes held in fields at the moment of
        // the tap.
        diaBox.setButton(DialogInterface.BUTTON_POSITIVE, c.getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent i = new Intent(EducationActivity.this, EducationDetailActivity.class);
                i.putExtra("EducationResp", er);
                i.putExtra("serviceDetailActivity", tse);
                // The student id is passed under the extra key AMOUNT; the detail screen reads it
                // by that key.
                i.putExtra("STUDENTCODE", schoolcodeInfo);
                i.putExtra("AMOUNT", studentIdInfo);
                i.putExtra("EducationInfo", education);
                i.putExtra("statusCode", "01");
                startActivity(i);
            }
        });
        // Cancel only closes the dialog; no request is repeated and the fields keep their text.
        diaBox.setButton(DialogInterface.BUTTON_NEGATIVE, c.getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        diaBox.show();
    }

    /**
     * Request code 1 is used by both login launches; only a RESULT_OK reply triggers a reload, and
     * any other result leaves tse's channels unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
            new GetServiceForPaymentChannel().execute();
    }

    /**
     * Refreshes only the company fields and payment channels of the existing tse; validations,
     * service info, denominations, labels and the voucher's service fields stay as setServiceData
     * left them. tse must already be set, or the first access throws into the catch.
     */
    void data(String json) {
        try {
            JSONObject job = new JSONObject(json);
            // Same status rule as setServiceData: only the string "1" is success.
            if (job.getJSONObject("StatusInfo").getString("Status").equals("1")) {
                if (!job.isNull("OtherServiceDetails")) {
                    JSONObject osd = job.getJSONObject("OtherServiceDetails");
                    // Company fields are overwritten with the values from the reloaded response.
                    tse.CompanyID = osd.getString("CompanyID");
                    tse.CompanyName = osd.getString("CompanyName");
                    tse.ComapnyNameAR = osd.getString("ComapnyNameAR");


                    JSONObject so = osd.getJSONObject("ServiceOther");

                    // PaymentChannels is required here too, and its raw text is logged without
                    // checking gs.LOG.
                    JSONArray paymentchannel = so.getJSONArray("PaymentChannels");
                    Log.d("paymentchannel", "" + paymentchannel);
                    // Clearing before the loop keeps the list from holding duplicates after a
                    // reload; if parsing fails partway, the list keeps only the channels added
                    // before the failure.
                    tse.Voucher.PaymentChannel.clear();
                    for (int j = 0; j < paymentchannel.length(); j++) {
                        PaymentChannelService pcee = new PaymentChannelService();
                        JSONObject pce = paymentchannel.getJSONObject(j);
                        pcee.PaymentChannelID = pce.getString("PaymentChannelID");
                        pcee.PaymentChannelConfigID = pce.getString("PaymentChannelConfigID");
                        pcee.ServicePaymentID = pce.getString("ServicePaymentID");
                        pcee.PaymentChannelName = pce.getString("PaymentChannelName");
                        pcee.PaymentChannelNameAR = pce.getString("PaymentChannelNameAR");
                        pcee.PaymentChannelLink = pce.getString("PaymentChannelLink");
                        pcee.PaymentChannelCode = pce.getString("PaymentChannelCode");
                        pcee.PaymentChannelCurrency = pce.getString("PaymentChannelCurrency");
                        pcee.PaymentChannelTwoCurrencyCode =  pce.getString("PaymentChannelTwoCurrencyCode");
                        pcee.PaymentChannelThreeCurrencyCode = pce.getString("PaymentChannelThreeCurrencyCode");
                        pcee.PaymentChannelConversionRate = pce.getString("PaymentChannelConversionRate");
                        pcee.PaymentTypeID = pce.getString("PaymentTypeID");
                        pcee.PaymentType = pce.getString("PaymentType");
                        pcee.WalletBalance = pce.getString("WalletBalance");
                        // Each channel must have Images.ImageURL1; otherwise parsing stops and the
                        // generic error appears.
                        pcee.Image = pce.getJSONObject("Images").getString("ImageURL1");

                        // Commission, VAT and cashback lists are optional and parsed exactly as in
                        // setServiceData.
                        if (!pce.isNull("PaymentChannelsCommission")) {
                            JSONArray commission = pce.getJSONArray("PaymentChannelsCommission");
                            for (int j2 = 0; j2 < commission.length(); j2++) {
                                CommissionEntity ce = new CommissionEntity();
                                JSONObject comm = commission.getJSONObject(j2);

                                ce.PaymentChannelCommission = comm.getString("PaymentChannelCommission");
                                ce.PaymentChannelCommissionType = comm.getString("PaymentChannelCommissionType");
                                ce.PaymentChannelTreshold = comm.getString("PaymentChannelTreshold");
                                ce.PaymentChannelTresholdType = comm.getString("PaymentChannelTresholdType");
                                pcee.PaymentChannelsCommission.add(ce);
                            }
                        }
                        if (!pce.isNull("PaymentChannelsVATCommission")) {
                            JSONArray vatCommission = pce.getJSONArray("PaymentChannelsVATCommission");
                            for (int j2 = 0; j2 < vatCommission.length(); j2++) {
                                CommissionEntity ce = new CommissionEntity();
                                JSONObject comm = vatCommission.getJSONObject(j2);

                                ce.PaymentChannelCommission = comm.getString("PaymentChannelCommission");
                                ce.PaymentChannelCommissionType = comm.getString("PaymentChannelCommissionType");
                                ce.PaymentChannelTreshold = comm.getString("PaymentChannelTreshold");
                                ce.PaymentChannelTresholdType = comm.getString("PaymentChannelTresholdType");
                                pcee.VatCommission.add(ce);
                            }
                        }
                        if (!pce.isNull("paymentChannelsCashBack")) {
                            JSONArray cashBack = pce.getJSONArray("paymentChannelsCashBack");
                            for (int j2 = 0; j2 < cashBack.length(); j2++) {
                                CommissionEntity ce = new CommissionEntity();
                                JSONObject comm = cashBack.getJSONObject(j2);

                                ce.PaymentChannelCommission = comm.getString("PaymentChannelCommission");
                                ce.PaymentChannelCommissionType = comm.getString("PaymentChannelCommissionType");
                                ce.PaymentChannelTreshold = comm.getString("PaymentChannelTreshold");
                                ce.PaymentChannelTresholdType = comm.getString("PaymentChannelTresholdType");
                                ce.IncludeCommission = comm.getString("IncludeCommission");
                                ce.IncludeVAT = comm.getString("IncludeVAT");
                                pcee.CashBack.add(ce);
                            }
                        }

                        // Tunnels are optional and appended in server order.
                        if (!pce.isNull("PaymentChannelTunnels")) {
                            JSONArray s1 = pce.getJSONArray("PaymentChannelTunnels");
                            for (int j2 = 0; j2 < s1.length(); j2++) {
                                TunnelEntity ce = new TunnelEntity();
                                JSONObject comm = s1.getJSONObject(j2);

                                ce.PaymentChannelTunnelCode = comm.getString("PaymentChannelTunnelCode");
                                ce.PaymentChannelAmountType = comm.getString("PaymentChannelAmountType");
                                ce.PaymentChannelTreshold = comm.getString("PaymentChannelTreshold");
                                ce.PaymentChannelTresholdType = comm.getString("PaymentChannelTresholdType");
                                ce.PaymentChannelTunnelID = comm.getString("PaymentChannelTunnelID");
                                pcee.PaymentChannelsTunnels.add(ce);
                            }
                        }

                        // Container children are parsed one level deep, the same way
                        // setServiceData handles them.
                        if (!pce.isNull("ContainerPaymentChannels")) {
                            JSONArray Container = pce.getJSONArray("ContainerPaymentChannels");
                            for (int j2 = 0; j2 < Container.length(); j2++) {
                                PaymentChannelService cpce = new PaymentChannelService();
                                JSONObject cno = Container.getJSONObject(j2);
                                cpce.PaymentChannelID = cno.getString("PaymentChannelID");
                                cpce.PaymentChannelConfigID = cno.getString("PaymentChannelConfigID");
                                cpce.ServicePaymentID = cno.getString("ServicePaymentID");
                                cpce.PaymentChannelName = cno.getString("PaymentChannelName");
                                cpce.PaymentChannelNameAR = cno.getString("PaymentChannelNameAR");
                                cpce.PaymentChannelLink = cno.getString("PaymentChannelLink");
                                cpce.PaymentChannelCode = cno.getString("PaymentChannelCode");
                                cpce.PaymentChannelCurrency = cno.getString("PaymentChannelCurrency");
                                cpce.PaymentChannelTwoCurrencyCode = cno.getString("PaymentChannelTwoCurrencyCode");
                                cpce.PaymentChannelThreeCurrencyCode = cno.getString("PaymentChannelThreeCurrencyCode");
                                cpce.PaymentChannelConversionRate = cno.getString("PaymentChannelConversionRate");
                                cpce.PaymentTypeID = cno.getString("PaymentTypeID");
                                cpce.PaymentType = cno.getString("PaymentType");
                                cpce.WalletBalance = cno.getString("WalletBalance");
                                cpce.Image = cno.getJSONObject("Images").getString("ImageURL1");

                                if (!cno.isNull("PaymentChannelsCommission")) {
                                    JSONArray commissionc = cno.getJSONArray("PaymentChannelsCommission");
                                    for (int j3 = 0; j3 < commissionc.length(); j3++) {
                                        CommissionEntity cec = new CommissionEntity();
                                        JSONObject commc = commissionc.getJSONObject(j3);
                                        cec.PaymentChannelCommission = commc.getString("PaymentChannelCommission");
                                        cec.PaymentChannelCommissionType = commc.getString("PaymentChannelCommissionType");
                                        cec.PaymentChannelTreshold = commc.getString("PaymentChannelTreshold");
                                        cec.PaymentChannelTresholdType = commc.getString("PaymentChannelTresholdType");
                                        cpce.PaymentChannelsCommission.add(cec);
                                    }
                                }
                                if (!cno.isNull("PaymentChannelsVATCommission")) {
                                    JSONArray vatCommissionc = cno.getJSONArray("PaymentChannelsVATCommission");
                                    for (int j3 = 0; j3 < vatCommissionc.length(); j3++) {
                                        CommissionEntity cec = new CommissionEntity();
                                        JSONObject commc = vatCommissionc.getJSONObject(j3);
                                        cec.PaymentChannelCommission = commc.getString("PaymentChannelCommission");
                                        cec.PaymentChannelCommissionType = commc.getString("PaymentChannelCommissionType");
                                        cec.PaymentChannelTreshold = commc.getString("PaymentChannelTreshold");
                                        cec.PaymentChannelTresholdType = commc.getString("PaymentChannelTresholdType");
                                        cpce.VatCommission.add(cec);
                                    }
                                }
                                if (!cno.isNull("paymentChannelsCashBack")) {
                                    JSONArray cashBackc = cno.getJSONArray("paymentChannelsCashBack");
                                    for (int j3 = 0; j3 < cashBackc.length(); j3++) {
                                        CommissionEntity cec = new CommissionEntity();
                                        JSONObject commc = cashBackc.getJSONObject(j3);
                                        cec.PaymentChannelCommission = commc.getString("PaymentChannelCommission");
                                        cec.PaymentChannelCommissionType = commc.getString("PaymentChannelCommissionType");
                                        cec.PaymentChannelTreshold = commc.getString("PaymentChannelTreshold");
                                        cec.PaymentChannelTresholdType = commc.getString("PaymentChannelTresholdType");
                                        cec.IncludeCommission = commc.getString("IncludeCommission");
                                        cec.IncludeVAT = commc.getString("IncludeVAT");
                                        cpce.CashBack.add(cec);
                                    }
                                }

                                if (!cno.isNull("PaymentChannelTunnels")) {
                                    JSONArray s1n = cno.getJSONArray("PaymentChannelTunnels");
                                    for (int j3 = 0; j3 < s1n.length(); j3++) {
                                        TunnelEntity cec = new TunnelEntity();
                                        JSONObject commc = s1n.getJSONObject(j3);
                                        cec.PaymentChannelTunnelCode = commc.getString("PaymentChannelTunnelCode");
                                        cec.PaymentChannelAmountType = commc.getString("PaymentChannelAmountType");
                                        cec.PaymentChannelTreshold = commc.getString("PaymentChannelTreshold");
                                        cec.PaymentChannelTresholdType = commc.getString("PaymentChannelTresholdType");
                                        cec.PaymentChannelTunnelID = commc.getString("PaymentChannelTunnelID");
                                        cpce.PaymentChannelsTunnels.add(cec);
                                    }
                                }
                                pcee.ContainerPaymentChannels.add(cpce);
                            }
                        }

                        // Channels are appended after the clear above, so the final list mirrors
                        // the reloaded response's order.
                        tse.Voucher.PaymentChannel.add(pcee);
                    }
                } else
                    ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
            } else
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);

        } catch (Exception e) {
            // Failure shows the generic dialog; unlike setServiceData there is no setData call
            // either way, since the listener is already registered.
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            if (gs.LOG)
                Log.i("ERROR", e.toString());
        }
    }

    // GETTING VOUCHER DETAIL
    public class GetService extends AsyncTask<String, Integer, String> {
        /**
         * Runs on the UI thread, so the spinner is shown before the network call starts.
         */
        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // The body is built by string concatenation with single-quoted JSON-like text;
            // companyID, UserIdentifier and categoryID are inserted without quotes. E.g. cc "XX",
            // company 5, user 42, category 3, code "ABC" gives
            // {'countryCode':'XX','companyID':5,'UserIdentifier': 42,'categoryID':
            // 3,'ServiceCode':'ABC'}.
            String body = "{'countryCode':'" + cc + "','companyID':" + education.companyID + ",'UserIdentifier': " + securePreferences.getString(Constant.UserID) + ",'categoryID': " + education.ServiceCategoryID + ",'ServiceCode':'" + education.ServiceCode + "'}";
            // Blocking call on the worker thread; the returned string is expected to begin with
            // "OK" and carry the JSON after ":::".
            return uc.getServicesOM("Getservicedetails1", body, context);
        }

        @Override
        protected void onPostExecute(String result) {
            // Result must be non-null: both the log call and startsWith use it directly.
            if (gs.LOG)
                Log.i("RESPONSESSSSS", result);
            // The spinner is hidden before any parsing, so it is gone on both the success and the
            // error path.
            uc.hideDialog(loadingDialog);
            if (result.startsWith("OK")) {
                // Element 1 is the text between the first and second ":::", so "OK:::{...}" yields
                // the JSON; a payload that itself contained ":::" would be cut at that point.
                String json = result.split(":::")[1];
                setServiceData(json);
            } else
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }
    }

    // RELOADING PAYMENT CHANNELS AFTER LOGIN
    public class GetServiceForPaymentChannel extends AsyncTask<String, Integer, String> {
        /**
         * Same request as GetService, sent after a successful login so the fresh user id is
         * included and only payment channels are rebuilt.
         */
        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // The user id is read from preferences at run time, so it reflects the login that just
            // finished.
            String body = "{'countryCode':'" + cc + "','companyID':" + education.companyID + ",'UserIdentifier': " + securePreferences.getString(Constant.UserID) + ",'categoryID': " + education.ServiceCategoryID + ",'ServiceCode':'" + education.ServiceCode + "'}";
            return uc.getServicesOM("Getservicedetails1", body, context);
        }

        @Override
        protected void onPostExecute(String result) {
            if (gs.LOG)
                Log.i("RESPONSESSSSS", result);
            uc.hideDialog(loadingDialog);
            if (result.startsWith("OK")) {
                String json = result.split(":::")[1];
                // Parses into the existing tse without touching the title or the button listener.
                data(json); // PAYMENT CHANNELS DATA
            } else
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }
    }

    // GETTING STUDENT / BALANCE INFO FOR THE ENTERED CODES
    public class GetBalanceService extends AsyncTask<String, Integer, String> {
        /**
         * Request body from onClick, kept because doInBackground does not use its varargs.
         */
        String body;
        public GetBalanceService(String body) {
            this.body = body;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // Calls the "ServiceType" operation with the body built in onClick.
            return uc.getServicesOM("ServiceType", body, context);
        }

        @Override
        protected void onPostExecute(String result) {
            // Result must be non-null, for the same reason as in the other tasks.
            if (gs.LOG)
                Log.i("RESPONSESSSSS", result);
            uc.hideDialog(loadingDialog);
            // A fresh EducationResp is created for every response, even one that does not start
            // with "OK". A non-OK result shows the generic message.
            er = new EducationResp();

            if (result.startsWith("OK")) {
                try {
                    // The JSON after ":::" is parsed; a malformed reply lands in the catch below
                    // with the generic message.
                    JSONObject job = new JSONObject(result.split(":::")[1]);
                    String status;
                    // This lookup's return value is discarded, but it still throws when status is
                    // missing, sending the reply to the catch before any field is copied.
                    job.getString("status");
                    // Exact string compare: "1" is success, while "01" is handled as a separate
                    // case below.
                    boolean flag = job.getString("status").equals("1");

                    if (flag) {
                        // Every scalar field here is required; a missing one aborts the whole
                        // success path and shows the generic error instead of opening the detail
                        // screen.
                        er.Balance = job.getString("Balance");
                        er.CustomerName = job.getString("CustomerName");
                        er.Expiry = job.getString("Expiry");
                        // Info is stored as its JSON text here and parsed again below into a
                        // structured InfoResp.
                        er.Info = job.getString("Info");
                        er.isEditable = job.getString("isEditable");
                        er.isMSISDNreq = job.getString("isMSISDNreq");
                        er.networktype = job.getString("networktype");
                        er.CustomerName = job.getString("CustomerName");

                        // listPackages is only created when Packages is present; otherwise it
                        // keeps whatever the new EducationResp already holds.
                        if (!job.isNull("Packages")) {
                            JSONArray PackagesResponse = job.getJSONArray("Packages");
                            er.listPackages = new ArrayList<>();
                            for (int j = 0; j < PackagesResponse.length(); j++) {
                                PackagesResp pr = new PackagesResp();
                                JSONObject objc1 = PackagesResponse.getJSONObject(j);
                                pr.PackageCode = objc1.getString("PackageCode");
                                pr.PackageDesc = objc1.getString("PackageDesc");
                                pr.PackageName = objc1.getString("PackageName");
                                pr.PackagePrice = objc1.getString("PackagePrice");
                                er.listPackages.add(pr);
                            }
                        }
                        // The inner catch is empty, so a malformed Info object is skipped quietly
                        // and er.infoResp stays as it was on the new EducationResp.
                        if (!job.isNull("Info")) {
                            try {
                                JSONObject infoObject = job.getJSONObject("Info");
                                InfoResp ir = new InfoResp();
                                ir.Amount = infoObject.getString("Amount");
                                ir.Country = infoObject.getString("Country");
                                ir.IsAmountFixed = infoObject.getString("IsAmountFixed");
                                ir.Network = infoObject.getString("Network");
                                ir.ProductLists = infoObject.getString("ProductLists");
                                ir.School = infoObject.getString("School");
                                ir.Studentname = infoObject.getString("Studentname");
                                ir.Studentnumber = infoObject.getString("Studentnumber");
                                ir.Surcharge = infoObject.getString("Surcharge");
                                er.infoResp = ir;
                            } catch (Exception e) {
                            }
                        }

                        // These three keys are still required after Info; a missing one throws to
                        // the outer catch.
                        er.ServiceType = job.getString("ServiceType");
                        er.TicketInfoList = job.getString("TicketInfoList");
                        er.Translations = job.getString("Translations");
                        // Success opens the detail screen with statusCode "0", the lookup result,
                        // the parsed service, both entered codes (the student id under AMOUNT) and
                        // the original service group.
                        Intent i = new Intent(EducationActivity.this, EducationDetailActivity.class);
                        i.putExtra("EducationResp", er);
                        i.putExtra("serviceDetailActivity", tse);
                        i.putExtra("STUDENTCODE", schoolcodeInfo);
                        i.putExtra("AMOUNT", studentIdInfo);
                        i.putExtra("EducationInfo", education);
                        i.putExtra("statusCode", "0");
                        startActivity(i);
                    } else {
                        // Status "01" builds er the same way, minus the structured Info part, and
                        // asks for confirmation before moving on; any other non-"1" status shows
                        // the server's own text.
                        if (job.getString("status").equals("01")) {
                            // The message and its translations are read first; both are required
                            // for the dialog text.
                            status = job.getString("statusDescription");
                            String tarnslation = job.getString("Translations");

                            // Same required fields as the success path, so a missing one sends the
                            // reply to the generic-error catch instead of the dialog.
                            er.Balance = job.getString("Balance");
                            er.CustomerName = job.getString("CustomerName");
                            er.Expiry = job.getString("Expiry");
                            er.Info = job.getString("Info");
                            er.isEditable = job.getString("isEditable");
                            er.isMSISDNreq = job.getString("isMSISDNreq");
                            er.networktype = job.getString("networktype");
                            er.CustomerName = job.getString("CustomerName");

                            // Packages are optional here too and replace the list only when
                            // present.
                            if (!job.isNull("Packages")) {
                                JSONArray PackagesResponse = job.getJSONArray("Packages");
                                er.listPackages = new ArrayList<>();
                                for (int j = 0; j < PackagesResponse.length(); j++) {
                                    PackagesResp pr = new PackagesResp();
                                    JSONObject objc1 = PackagesResponse.getJSONObject(j);
                                    pr.PackageCode = objc1.getString("PackageCode");
                                    pr.PackageDesc = objc1.getString("PackageDesc");
                                    pr.PackageName = objc1.getString("PackageName");
                                    pr.PackagePrice = objc1.getString("PackagePrice");
                                    er.listPackages.add(pr);
                                }
                            }

                            // Stored on er so the confirm dialog's OK button can forward a
                            // complete result.
                            er.ServiceType = job.getString("ServiceType");
                            er.TicketInfoList = job.getString("TicketInfoList");
                            er.Translations = job.getString("Translations");

                            // Unqualified, so this calls the activity's own method; the message is
                            // the status description translated for lang via uc.getStringOneIn.
                            ShowErrorDialog(uc.getStringOneIn(status, tarnslation, lang), context, job.getString("Balance"), job.getString("status"));
                        } else
                            ShowErrorDialog.ShowErrorDialog(job.getString("statusDescription"), context);
                    }
                } catch (Exception e) {
                    // Any parse failure, including a missing required key, ends here; er keeps
                    // whatever was copied before the failure, but nothing is launched.
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                }
            } else
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }
    }
}
