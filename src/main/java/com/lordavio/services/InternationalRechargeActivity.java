/*
 * Runs the screen for buying an international mobile top-up, from loading the service description
 * to handing a filled ServicePaymentEntity to a payment screen. GetService fetches the service
 * detail on create, setServiceData parses it into tse, then setData wires the views and
 * setPayentChannels labels each channel with a balance or login hint. The first touch on the
 * denomination or payment button runs GetBalanceService, which narrows tse's denominations to the
 * operator's product list and switches both buttons to click mode; after that each choice
 * recomputes the displayed conversion and fees in getAmount. Next leads through
 * setDataAfterValidation and GetTrackIDService to the confirmation dialog, whose submit calls Pay,
 * while a successful login result reloads only the payment channels through
 * GetServiceForPaymentChannel and data. The fields tse, Denominations, selectedDenomination, s, pc
 * and loadingDialog are shared state that these steps read and overwrite in that order.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own clicks: onClick is registered on the Next layout by setData and on both
 * selection buttons after a successful operator lookup.
 */
public class InternationalRechargeActivity extends Activity implements OnClickListener {
    TextView ccode, conversion, commission, operator;
    Button denominationselect, paymenttype;
    UtilityClass uc;
    TextView title, mobileNumber;
    GlobalState gs;
    Context context;
    DisplayImageOptions options;
    TelecomOperatorEntity intl;
    File cacheDir;
    SecurePreferences securePreferences;
    /**
     * Payment record under construction. getAmount and setDataAfterValidation each replace it with
     * a new ServicePaymentEntity, and Pay and the track-ID result read whatever the most recent of
     * those calls left here.
     */
    ServicePaymentEntity s;
    /**
     * Shared by all four background tasks: each onPreExecute stores its progress dialog here, and
     * the matching onPostExecute hides whatever this field holds at that moment.
     */
    Dialog loadingDialog;
    int position = -1;
    /**
     * Process-wide ImageLoader singleton; onCreate configures it before initIcon asks it to
     * display the operator logo.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Index into Denominations, not into tse.Voucher.Denominations, with -1 meaning nothing
     * chosen. A successful lookup sets it to 0 or -1, a list click sets the clicked row, and any
     * edit of the mobile number or a failed lookup resets it to -1; each of these also sets or
     * clears the denomination button text.
     */
    int selectedDenomination = -1;
    /**
     * Parsed service detail for the top-up. It is created in setServiceData only after a reply
     * with Status "1", and setData, the touch listener, both dialogs and the amount calculations
     * all read its Voucher part.
     */
    VoucherServiceDetailEntity tse;
    /**
     * Three-letter currency code of the selected payment channel. getAmount and
     * setDataAfterValidation set it, and it is appended to the amounts in the conversion text, the
     * fee breakdown and the confirmation dialog.
     */
    String pc;
    /**
     * cc holds the user's two-letter country code, read in onCreate. When it equals "NG" ignoring
     * case, the service fee line uses the commissionNG label instead of uc.getComString.
     */
    String lang, com_2 = "", cc = "";

    /**
     * Denominations the operator actually offers for the entered number. GetBalanceService clears
     * this list and refills it with entries from tse.Voucher.Denominations whose stored amount
     * text matches a product in the lookup reply. The denomination dialog lists it, and every
     * amount calculation indexes it with selectedDenomination.
     */
    public List<VoucherDenominationsService> Denominations = new ArrayList<VoucherDenominationsService>();

    /**
     * Sets up preferences, the operator entity and the image loader, then starts GetService; the
     * rest of the screen is wired only when that request's reply is parsed. The preferences object
     * has to exist before cc is read, and intl has to be read from the intent before initIcon
     * builds the logo URL from it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.international_selected_activity);
        context = this;
        uc = new UtilityClass();
        gs = GlobalState.GetGlobalState();
        lang = getResources().getConfiguration().locale.getLanguage();
        // Replaces the default handler for uncaught exceptions on every thread of the process, not
        // just for this screen, with a MyExceptionHandler given this context and SplashActivity.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(context,
                SplashActivity.class));
        securePreferences = new SecurePreferences(context, gs.PREF_NAME,
                gs.SHAREDKEY, gs.KEYSEC);
        cc = securePreferences.getString(Constant.CCountryTwoLetterCode);
        // Operator chosen on the previous screen. Its Image, ServiceGroupName and translations
        // feed the logo and the title, and its companyID, ServiceCategoryID and ServiceCode go
        // into both service-detail requests.
        intl = (TelecomOperatorEntity) getIntent().getSerializableExtra("InternationalInfo");
        conversion = (TextView) findViewById(R.id.conversion);
        commission = (TextView) findViewById(R.id.commission);
        operator = (TextView) findViewById(R.id.operator);
        // Display options for the logo. An empty URI shows the loading drawable, the view is reset
        // before each load, loaded images go into the disc cache, and RGB_565 stores two bytes per
        // pixel instead of four; images fade in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.loading).resetViewBeforeLoading()
                .cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "UniversalImageLoader/Cache");
        // The disc cache has no size limit and names its files by the hash code of the image URI,
        // inside the UniversalImageLoader/Cache folder chosen above.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .build();
        imageLoader.init(config);
        // The logo URL is the global image path with intl.Image appended as is, so any separator
        // between them must already be part of one of the two strings.
        initIcon(gs.ImgPath + intl.Image);
        // Starts the service-detail download. Until its reply is parsed, tse is null and the
        // selection buttons have no listeners from this class.
        new GetService().execute();
    }

    /**
     * Public with a single View parameter, the shape a layout onClick attribute calls. CLEAR_TOP
     * with NEW_TASK brings MainActivity forward, and when it is already in the task the activities
     * above it, this one included, are finished.
     */
    public void Home(View view) {
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Shows the operator logo in the selectedLogo view. All four listener callbacks are empty, so
     * a failed load leaves whatever the display options put in the view, and nothing else reacts.
     */
    void initIcon(String img) {
        ImageView im = (ImageView) findViewById(R.id.selectedLogo);

        imageLoader.displayImage(img, im, options,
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
     * Turns the service-detail JSON into tse and continues to setData and setPayentChannels only
     * when every required key is present. Optional arrays are skipped when absent or null. A
     * getString or getJSONArray on a required key throws instead, which lands in the catch and
     * shows the generic error rather than wiring the screen.
     */
    void setServiceData(String resp) {
        try {
            JSONObject all = new JSONObject(resp);
            JSONObject statusInfo = all.getJSONObject("StatusInfo");
            String status = statusInfo.getString("Status");
            // Any status other than the string "1" ends here with the generic error. tse is not
            // created, so the screen never gets its listeners.
            if (!status.equals("1")) {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                return;
            } else {
                // A fresh entity on each parse, so entries from an earlier parse cannot survive
                // into the lists filled below.
                tse = new VoucherServiceDetailEntity();
                // Validation rules are copied as plain strings, and nothing else in this class
                // reads tse.validation.
                if (!all.isNull("Validations")) {
                    JSONArray Validations = all.getJSONArray("Validations");
                    for (int i = 0; i < Validations.length(); i++) {
                        JSONObject obj = Validations.getJSONObject(i);
                        ValidationType temp = new ValidationType();
                        temp.min = obj.getString("min");
                        temp.max = obj.getString("max");
                        temp.currencycode = obj.getString("currencycode");
                        temp.isAvailable = obj.getString("isAvailable");
                        temp.validationType = obj.getString("validationType");
                        temp.configID = obj.getString("configID");
                        tse.validation.add(temp);
                    }
                }

                // ServiceInfo entries are what Pay later hands to uc.getServiceInfo, together with
                // the voucher's ServiceID and the language, to fill the payment instruction.
                if (!all.isNull("ServiceInfo")) {
                    JSONArray sinfo = all.getJSONArray("ServiceInfo");
                    for (int i = 0; i < sinfo.length(); i++) {
                        JSONObject obj = sinfo.getJSONObject(i);
                        ServiceInfoEntity t = new ServiceInfoEntity();
                        t.ID = obj.getString("ID");
                        t.InfoMessage = obj.getString("InfoMessage");
                        t.InfoType = obj.getString("InfoType");
                        t.ServiceId = obj.getString("ServiceId");
                        t.Status = obj.getString("Status");
                        tse.ServiceInfo.add(t);
                    }
                }

                // A reply without top-up details is reported as ServiceDisable through
                // ShowErrorDialogFinish. It stops the parse before setData, unlike the generic
                // error used for the other failures.
                if (all.isNull("InternationalTopupServicesDetails")) {
                    ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);

                    return;
                }
                // Every key read from here on is required: a missing one makes getString or
                // getJSONObject throw JSONException, and the catch reports the generic error.
                // ServiceMobileCountryCode becomes the prefix shown before the number and sent
                // with it, while ServiceCode and ServiceThreeCountryCode go into the operator
                // lookup.
                JSONObject data = all.getJSONObject("InternationalTopupServicesDetails");
                tse.CompanyID = data.getString("CompanyID");
                tse.CompanyName = data.getString("CompanyName");
                tse.ComapnyNameAR = data.getString("ComapnyNameAR");
                JSONObject service1 = data.getJSONObject("serviceInternationalTopup");
                tse.Voucher.ServiceID = service1.getString("ServiceID");
                tse.Voucher.ServiceConfigID = service1.getString("ServiceConfigID");
                tse.Voucher.ServiceCode = service1.getString("ServiceCode");
                tse.Voucher.ServiceName = service1.getString("ServiceName");
                tse.Voucher.Translations = service1.getString("Translations");
                tse.Voucher.ServiceType = service1.getString("ServiceType");
                tse.Voucher.CountryID = service1.getString("CountryID");
                tse.Voucher.ServiceCountry = service1.getString("ServiceCountry");
                tse.Voucher.ServiceTwoCountryCode = service1.getString("ServiceTwoCountryCode");
                tse.Voucher.ServiceThreeCountryCode = service1.getString("ServiceThreeCountryCode");
                tse.Voucher.ServiceCurrencyID = service1.getString("ServiceCurrencyID");
                tse.Voucher.ServiceCurrency = service1.getString("ServiceCurrency");
                tse.Voucher.ServiceTwoCurrencyCode = service1.getString("ServiceTwoCurrencyCode");
                tse.Voucher.ServiceThreeCurrencyCode = service1.getString("ServiceThreeCurrencyCode");
                tse.Voucher.ServiceMobileCountryCode = service1.getString("ServiceMobileCountryCode");
                tse.Voucher.CurrencyID = service1.getString("CurrencyID");
                tse.Voucher.isEnabled = service1.getString("isEnabled");
                // Each amount has its commas stripped, is parsed as a double and is stored as
                // uc.FormatNumber's rendering; for example "1,000" becomes 1000.0 and then
                // FormatNumber(1000.0). GetBalanceService later matches products against this
                // stored text by exact string equality, so the server's product list must use the
                // same rendering.
                JSONArray voucherDenominations = service1.getJSONArray("VoucherDenominations");
                for (int i = 0; i < voucherDenominations.length(); i++) {
                    VoucherDenominationsService temp = new VoucherDenominationsService();
                    JSONObject obj = voucherDenominations.getJSONObject(i);
                    temp.VoucherDenominationID = obj.getString("VoucherDenominationID");
                    temp.VoucherDenominationAmount = uc.FormatNumber(Double
                            .parseDouble(obj.getString("VoucherDenominationAmount")
                                    .replace(",", "")));
                    temp.VoucherCurrencyID = obj.getString("VoucherCurrencyID");
                    temp.VoucherTwoCurrencyCode = obj.getString("VoucherTwoCurrencyCode");
                    temp.VoucherThreeCurrencyCode = obj
                            .getString("VoucherThreeCurrencyCode");

                    // Conversions stay as raw server strings. getAmount and setDataAfterValidation
                    // strip commas from the chosen converted amount only when they parse it.
                    JSONArray VoucherDenominationConversions = obj
                            .getJSONArray("VoucherDenominationConversions");
                    for (int j = 0; j < VoucherDenominationConversions.length(); j++) {
                        ConversionEntity temp1 = new ConversionEntity();
                        JSONObject conversion = VoucherDenominationConversions.getJSONObject(j);
                        temp1.VoucherDenominationConversionID = conversion
                                .getString("VoucherDenominationConversionID");

                        temp1.VoucherDenominationConvertedAmount = conversion
                                .getString("VoucherDenominationConvertedAmount");
                        temp1.VoucherConvertedCurrencyID = conversion
                                .getString("VoucherConvertedCurrencyID");
                        temp1.VoucherTwoConvertedCurrencyCode = conversion
                                .getString("VoucherTwoConvertedCurrencyCode");
                        temp1.VoucherThreeConvertedCurrencyCode = conversion
                                .getString("VoucherThreeConvertedCurrencyCode");
                        temp.VoucherDenominationConversions.add(temp1);

                    }
                    tse.Voucher.Denominations.add(temp);
                }
                // This local pc holds the JSON array and hides the currency-code field of the same
                // name inside this method; the field is not changed here.
                JSONArray pc = service1.getJSONArray("PaymentChannels");
                for (int i = 0; i < pc.length(); i++) {
                    PaymentChannelService temp = new PaymentChannelService();
                    JSONObject obj = pc.getJSONObject(i);
                    temp.PaymentChannelID = obj.getString("PaymentChannelID");
                    temp.PaymentChannelConfigID = obj.getString("PaymentChannelConfigID");
                    temp.ServicePaymentID = obj.getString("ServicePaymentID");
                    temp.PaymentChannelName = obj.getString("PaymentChannelName");
                    temp.PaymentChannelNameAR = obj.getString("PaymentChannelNameAR");
                    temp.PaymentChannelLink = obj.getString("PaymentChannelLink");
                    temp.PaymentChannelCode = obj.getString("PaymentChannelCode");
                    temp.PaymentChannelCurrency = obj.getString("PaymentChannelCurrency");
                    temp.PaymentChannelTwoCurrencyCode = obj
                            .getString("PaymentChannelTwoCurrencyCode");
                    temp.PaymentChannelThreeCurrencyCode = obj
                            .getString("PaymentChannelThreeCurrencyCode");
                    temp.PaymentChannelConversionRate = obj
                            .getString("PaymentChannelConversionRate");
                    temp.PaymentTypeID = obj.getString("PaymentTypeID");
                    temp.PaymentType = obj.getString("PaymentType");
                    temp.WalletBalance = obj.getString("WalletBalance");
                    // Every channel needs an Images object with an ImageURL1 key, so a channel
                    // without it aborts the whole parse through the catch.
                    temp.Image = obj.getJSONObject("Images").getString("ImageURL1");

                    // The commission, VAT and cashback lists are all optional and all use
                    // CommissionEntity. They are later passed to uc.getCommission,
                    // uc.getVatCommission and uc.getCahBackCommission through the selected
                    // channel.
                    if (!obj.isNull("PaymentChannelsCommission")) {
                        JSONArray k = obj
                                .getJSONArray("PaymentChannelsCommission");
                        for (int j = 0; j < k.length(); j++) {
                            CommissionEntity c = new CommissionEntity();
                            JSONObject com = k.getJSONObject(j);
                            c.PaymentChannelCommission = com
                                    .getString("PaymentChannelCommission");
                            c.PaymentChannelCommissionType = com
                                    .getString("PaymentChannelCommissionType");
                            c.PaymentChannelTreshold = com
                                    .getString("PaymentChannelTreshold");
                            c.PaymentChannelTresholdType = com
                                    .getString("PaymentChannelTresholdType");
                            temp.PaymentChannelsCommission.add(c);
                        }
                    }

                    if (!obj.isNull("PaymentChannelsVATCommission")) {
                        JSONArray k = obj
                                .getJSONArray("PaymentChannelsVATCommission");
                        for (int j = 0; j < k.length(); j++) {
                            CommissionEntity c = new CommissionEntity();
                            JSONObject com = k.getJSONObject(j);
                            c.PaymentChannelCommission = com
                                    .getString("PaymentChannelCommission");
                            c.PaymentChannelCommissionType = com
                                    .getString("PaymentChannelCommissionType");
                            c.PaymentChannelTreshold = com
                                    .getString("PaymentChannelTreshold");
                            c.PaymentChannelTresholdType = com
                                    .getString("PaymentChannelTresholdType");
                            temp.VatCommission.add(c);
                        }
                    }

                    // Cashback entries also carry IncludeCommission and IncludeVAT, and only this
                    // list reads them; the two other fee lists leave those fields unset.
                    if (!obj.isNull("paymentChannelsCashBack")) {
                        JSONArray k = obj
                                .getJSONArray("paymentChannelsCashBack");
                        for (int j = 0; j < k.length(); j++) {
                            CommissionEntity c = new CommissionEntity();
                            JSONObject com = k.getJSONObject(j);
                            c.PaymentChannelCommission = com
                                    .getString("PaymentChannelCommission");
                            c.PaymentChannelCommissionType = com
                                    .getString("PaymentChannelCommissionType");
                            c.PaymentChannelTreshold = com
                                    .getString("PaymentChannelTreshold");
                            c.PaymentChannelTresholdType = com
                                    .getString("PaymentChannelTresholdType");
                            c.IncludeCommission = (com
                                    .getString("IncludeCommission"));
                            c.IncludeVAT = com
                                    .getString("IncludeVAT");
                            temp.CashBack.add(c);
                        }
                    }

                    // Tunnels carry thresholds that uc.GetTunnel compares with the total payable
                    // when setDataAfterValidation picks s.tunnel.
                    if (!obj.isNull("PaymentChannelTunnels")) {
                        JSONArray k = obj.getJSONArray("PaymentChannelTunnels");
                        for (int j = 0; j < k.length(); j++) {
                            TunnelEntity t = new TunnelEntity();
                            JSONObject tun = k.getJSONObject(j);
                            t.PaymentChannelTunnelCode = tun
                                    .getString("PaymentChannelTunnelCode");
                            t.PaymentChannelAmountType = tun
                                    .getString("PaymentChannelAmountType");
                            t.PaymentChannelTreshold = tun
                                    .getString("PaymentChannelTreshold");
                            t.PaymentChannelTresholdType = tun
                                    .getString("PaymentChannelTresholdType");
                            t.PaymentChannelTunnelID = tun
                                    .getString("PaymentChannelTunnelID");
                            temp.PaymentChannelsTunnels.add(t);
                        }
                    }
                    // Container channels are parsed with the same fields and optional lists as
                    // their parent, but their own ContainerPaymentChannels key is not read. The
                    // payment dialog offers them as children, and picking one makes it the
                    // selected channel instead of the parent.
                    if (!obj.isNull("ContainerPaymentChannels")) {
                        JSONArray m = obj.getJSONArray("ContainerPaymentChannels");
                        for (int j = 0; j < m.length(); j++) {
                            PaymentChannelService tt = new PaymentChannelService();
                            JSONObject cont = m.getJSONObject(j);
                            tt.PaymentChannelID = cont.getString("PaymentChannelID");
                            tt.PaymentChannelConfigID = cont.getString("PaymentChannelConfigID");
                            tt.ServicePaymentID = cont.getString("ServicePaymentID");
                            tt.PaymentChannelName = cont.getString("PaymentChannelName");
                            tt.PaymentChannelNameAR = cont.getString("PaymentChannelNameAR");
                            tt.PaymentChannelLink = cont.getString("PaymentChannelLink");
                            tt.PaymentChannelCode = cont.getString("PaymentChannelCode");
                            tt.PaymentChannelCurrency = cont.getString("PaymentChannelCurrency");
                            tt.PaymentChannelTwoCurrencyCode = cont
                                    .getString("PaymentChannelTwoCurrencyCode");
                            tt.PaymentChannelThreeCurrencyCode = cont
                                    .getString("PaymentChannelThreeCurrencyCode");
                            tt.PaymentChannelConversionRate = cont
                                    .getString("PaymentChannelConversionRate");
                            tt.PaymentTypeID = cont.getString("PaymentTypeID");
                            tt.PaymentType = cont.getString("PaymentType");
                            tt.WalletBalance = cont.getString("WalletBalance");
                            tt.Image = cont.getJSONObject("Images").getString("ImageURL1");

                            if (!cont.isNull("PaymentChannelsCommission")) {
                                JSONArray k = cont.getJSONArray("PaymentChannelsCommission");
                                for (int jj = 0; jj < k.length(); jj++) {
                                    CommissionEntity c = new CommissionEntity();
                                    JSONObject com = k.getJSONObject(jj);
                                    c.PaymentChannelCommission = com
                                            .getString("PaymentChannelCommission");
                                    c.PaymentChannelCommissionType = com
                                            .getString("PaymentChannelCommissionType");
                                    c.PaymentChannelTreshold = com
                                            .getString("PaymentChannelTreshold");
                                    c.PaymentChannelTresholdType = com
                                            .getString("PaymentChannelTresholdType");
                                    tt.PaymentChannelsCommission.add(c);
                                }
                            }

                            if (!cont.isNull("PaymentChannelsVATCommission")) {
                                JSONArray k = cont
                                        .getJSONArray("PaymentChannelsVATCommission");
                                for (int jj = 0; jj < k.length(); jj++) {
                                    CommissionEntity c = new CommissionEntity();
                                    JSONObject com = k.getJSONObject(jj);
                                    c.PaymentChannelCommission = com
                                            .getString("PaymentChannelCommission");
                                    c.PaymentChannelCommissionType = com
                                            .getString("PaymentChannelCommissionType");
                                    c.PaymentChannelTreshold = com
                                            .getString("PaymentChannelTreshold");
                                    c.PaymentChannelTresholdType = com
                                            .getString("PaymentChannelTresholdType");
                                    tt.VatCommission.add(c);
                                }
                            }

                            if (!cont.isNull("paymentChannelsCashBack")) {
                                JSONArray k = cont
                                        .getJSONArray("paymentChannelsCashBack");
                                for (int jj = 0; jj < k.length(); jj++) {
                                    CommissionEntity c = new CommissionEntity();
                                    JSONObject com = k.getJSONObject(jj);
                                    c.PaymentChannelCommission = com
                                            .getString("PaymentChannelCommission");
                                    c.PaymentChannelCommissionType = com
                                            .getString("PaymentChannelCommissionType");
                                    c.PaymentChannelTreshold = com
                                            .getString("PaymentChannelTreshold");
                                    c.PaymentChannelTresholdType = com
                                            .getString("PaymentChannelTresholdType");
                                    c.IncludeCommission = (com
                                            .getString("IncludeCommission"));
                                    c.IncludeVAT = com
                                            .getString("IncludeVAT");
                                    tt.CashBack.add(c);
                                }
                            }

                            if (!cont.isNull("PaymentChannelTunnels")) {
                                JSONArray k = cont.getJSONArray("PaymentChannelTunnels");
                                for (int jj = 0; jj < k.length(); jj++) {
                                    TunnelEntity t = new TunnelEntity();
                                    JSONObject tun = k.getJSONObject(jj);
                                    t.PaymentChannelTunnelCode = tun
                                            .getString("PaymentChannelTunnelCode");
                                    t.PaymentChannelAmountType = tun
                                            .getString("PaymentChannelAmountType");
                                    t.PaymentChannelTreshold = tun
                                            .getString("PaymentChannelTreshold");
                                    t.PaymentChannelTresholdType = tun
                                            .getString("PaymentChannelTresholdType");
                                    t.PaymentChannelTunnelID = tun
                                            .getString("PaymentChannelTunnelID");
                                    tt.PaymentChannelsTunnels.add(t);
                                }
                            }
                            temp.ContainerPaymentChannels.add(tt);
                        }
                    }
                    tse.Voucher.PaymentChannel.add(temp);
                }
                if (GlobalState.LOG) {
                    Log.i("VoucherDetail", "DONE");
                }
            }
            // Reached only by a parse that got through every required key. setData wires the views
            // and preselects a channel, and setPayentChannels then fills the Balance texts that
            // the payment dialog later checks.
            setData();
            setPayentChannels();

        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            if (GlobalState.LOG) {
                Log.i("ERROR", e.toString());
            }
        }

    }

    /**
     * Fills the static texts, restores the last mobile number and puts both selection buttons into
     * lookup-on-touch mode, with a default payment channel already chosen.
     */
    void setData() {
        title = (TextView) findViewById(R.id.title);
        // uc.getString resolves the title from the operator's translations, its group name and the
        // device language, and Pay repeats the same call for s.serviceName.
        title.setText(uc.getString(intl.Translationssg, intl.ServiceGroupName, lang));
        // French and any language other than Arabic keep the layout's alignment. Arabic
        // right-aligns only the conversion and fee texts.
        if (lang.equalsIgnoreCase("fr")) {

        } else {
            if (lang.equalsIgnoreCase("ar")) {
                conversion.setGravity(Gravity.RIGHT);
                commission.setGravity(Gravity.RIGHT);
            }
        }
        ccode = (TextView) findViewById(R.id.ccode);
        ccode.setText("+" + tse.Voucher.ServiceMobileCountryCode);
        ((LinearLayout) findViewById(R.id.Next)).setOnClickListener(this);

        mobileNumber = (TextView) findViewById(R.id.mobilenumber);

        // This local string hides the ccode TextView field. It is the user's two-letter country
        // code, and the number is read back from the key built from it.
        String ccode = securePreferences.getString(Constant.CCountryTwoLetterCode);
        // The restore runs before the watcher is attached, so it does not clear a selection. The
        // watcher dereferences denominationselect and paymenttype, which are assigned only further
        // down, so this setText has to stay above addTextChangedListener.
        mobileNumber.setText(securePreferences.getString(ccode + "IRMN"));
        mobileNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before,
                    int count) {
                // Any change to the number invalidates the operator lookup. Both buttons drop
                // their click handler and get back the touch listener that starts a new lookup,
                // and the denomination choice is cleared, while the payment button keeps its text
                // and tse keeps its selected channel.
                denominationselect.setOnClickListener(null);
                denominationselect.setOnTouchListener(touch);
                selectedDenomination = -1;
                denominationselect.setText("");
                paymenttype.setOnClickListener(null);
                paymenttype.setOnTouchListener(touch);
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start,
                    int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Both buttons start with the shared touch listener, so the first touch on either one
        // starts the operator lookup instead of opening a dialog.
        denominationselect = (Button) findViewById(R.id.denominationselect);
        denominationselect.setOnTouchListener(touch);
        paymenttype = (Button) findViewById(R.id.paymenttype);
        paymenttype.setOnTouchListener(touch);
        // Preselects the first channel, or that channel's first container child when it has any,
        // so the payment text is filled whenever at least one channel exists. With no channels the
        // button keeps its layout text and selectedPaymentChannel is not assigned here.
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
     * Handles the two selection buttons, whose click handler only a successful lookup sets, and
     * the Next layout, which setData registered.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.denominationselect:
                // Lists only the operator-filtered Denominations, so the clicked row position is
                // also a valid selectedDenomination.
                VoucherDenominationAdapter denominationAdapter = new VoucherDenominationAdapter(context,
                        R.layout.denomination_tab1, Denominations);
                final Dialog d = new Dialog(context, R.style.CustomDialog);
                // Window features have to be requested before content is set, so this call comes
                // before the setContentView further down.
                d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                LayoutInflater infl = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                View v1 = infl.inflate(R.layout.country_list_popup1, null, false);
                TextView title = (TextView) v1.findViewById(R.id.title);
                title.setText(getResources().getString(R.string.selectDenomination));
                ListView l1 = (ListView) v1.findViewById(R.id.listView);
                l1.setAdapter(denominationAdapter);
                l1.requestFocus();
                l1.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int itemPosition, long itemId) {
                        // The row position is used directly as the index into Denominations. The
                        // button text is the amount followed by its three-letter currency code.
                        selectedDenomination = itemPosition;
                        denominationselect.setText(Denominations.get(selectedDenomination).VoucherDenominationAmount
                                + " "
                                + Denominations.get(selectedDenomination).VoucherThreeCurrencyCode);
                        d.cancel();
                        // Recomputes the conversion and fee texts for the new denomination, using
                        // the channel already selected.
                        getAmount();
                    }
                });

                Button cancel = (Button) v1.findViewById(R.id.cancel);
                cancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        d.cancel();
                    }
                });

                d.setContentView(v1);
                d.show();

                break;
            case R.id.paymenttype:
                // countryDialog holds the channel list; the group and child listeners capture it
                // so they can close it after a choice.
                final Dialog countryDialog = new Dialog(context,
                        R.style.CustomDialog);
                countryDialog.getWindow()
                        .requestFeature(Window.FEATURE_NO_TITLE);
                // The groups are the top-level channels of tse.Voucher.PaymentChannel, whose
                // Balance texts setPayentChannels filled.
                final ContainerPaymentChannelAdapter pca = new ContainerPaymentChannelAdapter(this,
                        tse.Voucher.PaymentChannel);
                LayoutInflater infl1 = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                View v2 = infl1.inflate(R.layout.payment_expandable_list, null,
                        false);
                ExpandableListView pcc = (ExpandableListView) v2.findViewById(R.id.expandableListView);
                pcc.setAdapter(pca);
                TextView title1 = (TextView) v2.findViewById(R.id.title);
                title1.setText(getResources()
                        .getString(R.string.selectPaymentChannel));

                // A group without container children is chosen by expanding it, not by a child
                // click, so the selection logic for top-level channels lives in this listener.
                pcc.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Groups with container channels only expand; the choice is made on a child
                        if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.size() > 0) {
                            return;
                        }
                        // A wallet channel, one whose code ends in -W, needs an active login.
                        // Without one, the login screen opens with request code 1,
                        // onActivityResult reloads the channels on RESULT_OK, and the dialog
                        // closes without changing the selection.
                        if (tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode
                                .endsWith("-W")
                                && !securePreferences.getString(
                                Constant.Active).equalsIgnoreCase("true")) {
                            Intent i = new Intent(context, LoginActivity.class);

                            i.putExtra("ActivityResult", true);
                            startActivityForResult(i, 1);
                            countryDialog.cancel();

                        } else {
                            // This compares against the addAccount string resource, the text that
                            // setPayentChannels assigns to a logged-in wallet channel without an
                            // account.
                            if (tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W")
                                    && tse.Voucher.PaymentChannel.get(groupPosition).Balance.equalsIgnoreCase(
                                    getResources().getString(R.string.addAccount))) {
                                Toast.makeText(context,
                                        getResources().getString(R.string.addAccount),
                                        Toast.LENGTH_LONG).show();
                                countryDialog.cancel();
                            } else {
                                // A selectable top-level channel becomes the selected one, its
                                // name goes on the button and the amounts are recomputed for its
                                // currency.
                                tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel
                                        .get(groupPosition);
                                paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
                                getAmount();
                                countryDialog.cancel();
                            }
                        }
                    }
                });

                // Container children go through the same login and add-account checks as groups,
                // using the child's own code and Balance, plus one more. The child is selected
                // only when uc.nullCheck accepts its WalletBalance; otherwise the noAccount
                // message is shown.
                pcc.setOnChildClickListener(new OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                            View v, int groupPosition, int childPosition,
                            long id) {

                        if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode
                                .endsWith("-W")
                                && !securePreferences.getString(
                                Constant.Active).equalsIgnoreCase("true")) {
                            Intent i = new Intent(context, LoginActivity.class);

                            i.putExtra("ActivityResult", true);
                            startActivityForResult(i, 1);
                        } else {
                            if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W")
                                    && tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
                                Toast.makeText(context,
                                        getResources().getString(R.string.addAccount),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                if (uc.nullCheck(tse.Voucher.PaymentChannel.get(groupPosition)
                                        .ContainerPaymentChannels.get(childPosition)
                                        .WalletBalance)) {
                                    tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel
                                            .get(groupPosition).ContainerPaymentChannels
                                            .get(childPosition);
                                    paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
                                    getAmount();
                                } else {
                                    Toast.makeText(context,
                                            getResources().getString(R.string.noAccount),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        // The dialog closes on every path through this handler, the login path
                        // included.
                        countryDialog.cancel();
                        // Returning false tells the ExpandableListView that this listener did not
                        // handle the click.
                        return false;
                    }
                });

                Button cancel1 = (Button) v2.findViewById(R.id.cancel);
                cancel1.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        countryDialog.cancel();
                    }
                });

                countryDialog.setContentView(v2);
                countryDialog.show();

                break;

            // The three checks run in this order, and each failure shows FillProperDetail. Every
            // place in this class that changes selectedDenomination also sets or clears the
            // denomination text, so a filled text is what lets setDataAfterValidation index
            // Denominations with it.
            case R.id.Next:
                if (mobileNumber.getText().toString().length() <= 0) {
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail,
                            InternationalRechargeActivity.this);

                } else if (denominationselect.getText().toString().length() <= 0) {
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail,
                            InternationalRechargeActivity.this);

                } else if (paymenttype.getText().toString().length() <= 0) {
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail,
                            InternationalRechargeActivity.this);
                } else {
                    // An active login goes straight to building the payment. Otherwise Activation
                    // "1" asks the user to register again, and anything else opens the login
                    // screen with ReturnBackOnSamePage. Both login routes end in onActivityResult,
                    // which reloads the channels without resuming this step, so Next has to be
                    // pressed again.
                    if (securePreferences.getString(Constant.Active).equalsIgnoreCase(
                            "true"))
                    {
                        setDataAfterValidation();
                    } else {
                        if (securePreferences.getString(Constant.Activation).equals("1"))
                        {
                            previousUserNotifyDialog();
                        }
                        else {
                            Intent i = new Intent(context, LoginActivity.class);
                            i.putExtra("ActivityResult", true);
                            i.putExtra("ReturnBackOnSamePage", true);
                            startActivityForResult(i, 1);
                        }

                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Two-button prompt shown when Active is not "true" but Activation is "1". Yes opens the same
     * login request as the plain not-logged-in path, and Cancel only closes the prompt.
     */
    void previousUserNotifyDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(getResources().getString(R.string.Login));
        alertDialog.setMessage(getResources().getString(R.string.registerAgain));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent i = new Intent(context, LoginActivity.class);
                        i.putExtra("ActivityResult", true);
                        i.putExtra("ReturnBackOnSamePage", true);
                        startActivityForResult(i, 1);
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    /**
     * Shows how the chosen denomination turns into the amount payable in the selected channel's
     * currency, plus fees. Both texts are cleared first, so when the try fails, for example
     * because selectedDenomination is -1 and Denominations.get throws, they stay empty and the
     * exception is only printed.
     */
    private void getAmount() {
        conversion.setText("");
        commission.setText("");
        s = new ServicePaymentEntity();
        try {
            pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
            double actualAmount = 0, rate;

            // When the currencies match, ignoring case, the denomination amount is the starting
            // point, but a conversion entry with exactly the payment code replaces it. The loop
            // does not stop, so the last such entry wins. If the two amounts differ a conversion
            // line is shown: 10 USD with a USD conversion of "10.50" reads FormatNumber(10) USD =
            // FormatNumber(10.5) USD.
            if (Denominations.get(selectedDenomination).VoucherThreeCurrencyCode
                    .equalsIgnoreCase(pc)) {
                s.paymentamount = Denominations.get(selectedDenomination).VoucherDenominationAmount;
                actualAmount = Double.parseDouble(s.paymentamount.replace(",",
                        ""));
                for (int i = 0; i < Denominations.get(selectedDenomination).VoucherDenominationConversions
                        .size(); i++) {

                    if (Denominations.get(selectedDenomination).VoucherDenominationConversions
                            .get(i).VoucherThreeConvertedCurrencyCode.equals(pc)) {
                        s.paymentamount = Denominations
                                .get(selectedDenomination).VoucherDenominationConversions
                                .get(i).VoucherDenominationConvertedAmount;

                    }
                }
                rate = Double.parseDouble(s.paymentamount.replace(",", ""));
                if (rate != actualAmount) {
                    double temp = Double
                            .parseDouble(Denominations.get(selectedDenomination).VoucherDenominationAmount
                                    .replace(",", ""));
                    s.paymentamount = uc.FormatNumber(rate);
                    conversion.setText(uc.FormatNumber(temp)
                            + " "
                            + Denominations.get(selectedDenomination).VoucherThreeCurrencyCode
                            + " = " + s.paymentamount + " " + pc);
                }
            } else {
                // Different currencies need a conversion entry with exactly the payment code.
                // Without one, the empty string reaches Double.parseDouble, which throws, and both
                // texts stay empty. With 500 INR and an AED entry of "25.00", the text reads
                // FormatNumber(500) INR = FormatNumber(25) AED.
                s.paymentamount = "";
                for (int i = 0; i < Denominations.get(selectedDenomination).VoucherDenominationConversions
                        .size(); i++) {
                    if (Denominations.get(selectedDenomination).VoucherDenominationConversions
                            .get(i).VoucherThreeConvertedCurrencyCode.equals(pc)) {
                        s.paymentamount = Denominations
                                .get(selectedDenomination).VoucherDenominationConversions
                                .get(i).VoucherDenominationConvertedAmount;
                    }
                }
                actualAmount = Double
                        .parseDouble(Denominations.get(selectedDenomination).VoucherDenominationAmount
                                .replace(",", ""));
                rate = Double.parseDouble(s.paymentamount.replace(",", ""));
                s.paymentamount = uc.FormatNumber(rate);
                conversion.setText(uc.FormatNumber(actualAmount) + " "
                        + Denominations.get(selectedDenomination).VoucherThreeCurrencyCode + " = "
                        + s.paymentamount + " " + pc);
            }

            // Fees are computed on the formatted payment amount, so the fee methods receive the
            // converted figure, not the denomination. A negative or zero result counts as no fee.
            double vatCommission = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
            if (vatCommission <= 0) {
                vatCommission = 0;
            }

            // FOR SERVICES
            double serviceCommission = uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
            if (serviceCommission <= 0) {
                serviceCommission = 0;
            }
            // Cashback is computed from the payment amount and the two clamped fees. It is shown
            // but not added to the total.
            double cashBackCommission = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount, vatCommission, serviceCommission);
            if (cashBackCommission <= 0) {
                cashBackCommission = 0;
            }

            // The total adds VAT and the service fee to the base. A base of 25 with a service fee
            // of 1 and VAT of 0.05 gives 26.05, shown in uc.FormatNumber's rendering as 25 + 1 +
            // 0.05 = 26.05 and the currency, followed by one line per non-zero fee.
            double totalp = Double.parseDouble(s.paymentamount.replace(",", ""));
            s.paymentamount = uc.FormatNumber(totalp + vatCommission
                    + serviceCommission);
            // With all three fees at zero, the fee text stays as cleared at the start of the
            // method.
            if (vatCommission > 0 || serviceCommission > 0 || cashBackCommission > 0) {
                String f = uc.FormatNumber(totalp);
                if (serviceCommission > 0) {
                    // These addends are formatted with uc.FormatNumber, like the detail lines
                    // below.
                    f = f + " + " + uc.FormatNumber(serviceCommission);
                }
                if (vatCommission > 0) {
                    f = f + " + " + uc.FormatNumber(vatCommission);
                }
                f = f + " = " + s.paymentamount + " " + pc + "\n";
                if (serviceCommission > 0) {
                    if (cc.equalsIgnoreCase("NG")) {
                        f = f + getResources().getString(R.string.commissionNG) + " = "
                                + uc.FormatNumber(serviceCommission) + " " + pc + "\n";
                    } else {
                        f = f + uc.getComString(uc.FormatNumber(serviceCommission), pc, lang,
                                context) + "\n";
                    }
                }
                if (vatCommission > 0) {
                    f = f + getResources().getString(R.string.vat) + " = "
                            + uc.FormatNumber(vatCommission) + " " + pc + "\n";
                }

                if (cashBackCommission > 0) {
                    f = f + getResources().getString(R.string.cashback) + " = "
                            + uc.FormatNumber(cashBackCommission) + " " + pc;
                }
                commission.setText(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by both selection buttons. It hides the keyboard and sends the country code joined
     * directly to the typed number, with the service code and the three-letter country code, to
     * GetBalanceService. It then detaches itself from the touched view so further touches there
     * start no new lookup; the other button keeps it until a lookup result resets both. Returning
     * false leaves the touch to the button's normal handling.
     */
    OnTouchListener touch = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            String number = tse.Voucher.ServiceMobileCountryCode + mobileNumber.getText().toString();

            new GetBalanceService(
                    number,
                    tse.Voucher.ServiceCode,
                    tse.Voucher.ServiceThreeCountryCode)
                    .execute();
            v.setOnTouchListener(null);

            return false;
        }
    };

    /**
     * Builds the full payment record from the current selection, recomputes the fees the same way
     * getAmount does, saves the number and asks the server for a track ID. It relies on Next's
     * checks that a denomination and a channel were chosen.
     */
    void setDataAfterValidation() {
        s = new ServicePaymentEntity();
        pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
        s.serviceamount = uc.FormatNumber(Double
                .parseDouble(Denominations.get(selectedDenomination).VoucherDenominationAmount
                        .replace(",", "")));

        // In the same-currency case the amount starts as the denomination amount, so a missing
        // conversion entry cannot produce the -1 marker.
        if (Denominations.get(selectedDenomination).VoucherThreeCurrencyCode
                .equals(pc)) {
            s.paymentamount = Denominations.get(selectedDenomination).VoucherDenominationAmount;
            for (int i = 0; i < Denominations.get(selectedDenomination).VoucherDenominationConversions
                    .size(); i++) {
                if (Denominations.get(selectedDenomination).VoucherDenominationConversions
                        .get(i).VoucherThreeConvertedCurrencyCode.equals(pc)) {
                    s.paymentamount = Denominations
                            .get(selectedDenomination).VoucherDenominationConversions
                            .get(i).VoucherDenominationConvertedAmount;
                }
            }
        } else {
            // -1 marks that no conversion to the payment currency was found. In that case an
            // error is shown below and no track ID is requested.
            s.paymentamount = "-1";
            for (int i = 0; i < Denominations.get(selectedDenomination).VoucherDenominationConversions
                    .size(); i++) {

                if (Denominations.get(selectedDenomination).VoucherDenominationConversions
                        .get(i).VoucherThreeConvertedCurrencyCode.equals(pc)) {
                    s.paymentamount = Denominations
                            .get(selectedDenomination).VoucherDenominationConversions
                            .get(i).VoucherDenominationConvertedAmount;
                }
            }
        }

        if (s.paymentamount.equals("-1")) {
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            return;
        }

        // FOR VAT
        double vatCommission = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
        if (vatCommission <= 0) {
            vatCommission = 0;
        }

        // FOR SERVICES
        double serviceCommission = uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
        if (serviceCommission <= 0) {
            serviceCommission = 0;
        }
        double cashBackCommission = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount, vatCommission, serviceCommission);
        if (cashBackCommission <= 0) {
            cashBackCommission = 0;
        }

        // From here the fee handling matches getAmount, including rewriting the fee text, so the
        // breakdown on screen shows the values about to be sent.
        double totalp = Double.parseDouble(s.paymentamount.replace(",", ""));
        s.paymentamount = uc.FormatNumber(totalp + vatCommission
                + serviceCommission);
        if (vatCommission > 0 || serviceCommission > 0 || cashBackCommission > 0) {
            String f = uc.FormatNumber(totalp);
            if (serviceCommission > 0) {
                f = f + " + " + uc.FormatNumber(serviceCommission);
            }
            if (vatCommission > 0) {
                f = f + " + " + uc.FormatNumber(vatCommission);
            }
            f = f + " = " + s.paymentamount + " " + pc + "\n";
            if (serviceCommission > 0) {
                if (cc.equalsIgnoreCase("NG")) {
                    f = f + getResources().getString(R.string.commissionNG) + " = "
                            + uc.FormatNumber(serviceCommission) + " " + pc + "\n";
                } else {
                    f = f + uc.getComString(uc.FormatNumber(serviceCommission), pc, lang,
                            context) + "\n";
                }
            }
            if (vatCommission > 0) {
                f = f + getResources().getString(R.string.vat) + " = "
                        + uc.FormatNumber(vatCommission) + " " + pc + "\n";
            }

            if (cashBackCommission > 0) {
                f = f + getResources().getString(R.string.cashback) + " = "
                        + uc.FormatNumber(cashBackCommission) + " " + pc;
            }
            commission.setText(f);
        }

        // The entered number is stored under the two-letter country code followed by IRMN, the key setData restores it from.
        String ccode = securePreferences.getString(Constant.CCountryTwoLetterCode);
        securePreferences.put(ccode + "IRMN", mobileNumber.getText().toString());
        // s.Commission holds only the formatted service fee; VAT and cashback go into s.VAT and
        // s.CB, and the confirmation dialog hides any of them whose text is "0".
        s.Commission = uc.FormatNumber(serviceCommission);
        s.paymentChannelName = tse.Voucher.selectedPaymentChannel.PaymentChannelName;
        if (GlobalState.LOG) {
            Log.i("VOUCHERAMOUNT", s.paymentamount);
        }
        if (GlobalState.LOG) {
            Log.i("PaymentChannelCode", tse.Voucher.selectedPaymentChannel.PaymentChannelCode);
        }
        // The number sent is the mobile country code followed directly by the typed digits,
        // without the plus sign shown on screen. The same string goes into the track-ID request as
        // both AccountInfo and msisdn.
        s.MobileNumber =
                tse.Voucher.ServiceMobileCountryCode + mobileNumber.getText().toString();
        s.serviceType = "InternationalRecharge";
        s.ServiceCode = tse.Voucher.ServiceCode;
        s.paymentchannel = tse.Voucher.selectedPaymentChannel.PaymentChannelCode;
        s.PaymentType = tse.Voucher.selectedPaymentChannel.PaymentType;
        s.paymentcurrencycode = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
        s.servicecurrencyCode = tse.Voucher.ServiceThreeCurrencyCode;
        s.URL = tse.Voucher.selectedPaymentChannel.PaymentChannelLink;
        s.country = securePreferences
                .getString(Constant.CCountryTwoLetterCode);
        // The tunnel is picked with the total payable, fees included, not with the bare converted
        // amount.
        double ppamount = Double.parseDouble(s.paymentamount.replace(",", ""));
        s.tunnel = uc.GetTunnel(
                tse.Voucher.selectedPaymentChannel.PaymentChannelsTunnels,
                ppamount);
        s.serviceconfigID = tse.Voucher.ServiceConfigID;
        s.servicepaymentid = tse.Voucher.selectedPaymentChannel.ServicePaymentID;
        s.paymentconfigid = tse.Voucher.selectedPaymentChannel.PaymentChannelConfigID;
        s.countryid = securePreferences.getString(Constant.CCountryID);
        s.VAT = uc.FormatNumber(vatCommission);
        s.CB = uc.FormatNumber(cashBackCommission);
        s.WalletBalance = tse.Voucher.selectedPaymentChannel.WalletBalance;

        // The track-ID request copies s's fields and adds the device and user IDs from
        // preferences. Amount and serviceamount both carry the service-currency amount, and
        // serviceName carries the service code.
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
        new GetTrackIDService(temp).execute();
    }

    /**
     * Shows the payment summary before paying: Submit calls Pay with the reference and closes the
     * dialog, while Cancel only closes it. The summary prints servicecurr under the service amount
     * label and totalp under the total label, and the only caller passes the total from s with the
     * payment currency as totalp.
     */
    private void confirmationDialogue1(String refNo, String mobile,
            String service, String ptype, String totalp, String commission,
            String ServiceAmount, String servicecurr, String vat, String cashBack) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.summerydialogue1);
        // Colour 0 is fully transparent, so only the layout's own background shows around the
        // summary.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        dialog.getWindow().setGravity(Gravity.CENTER);
        String data = "";
        // Both language branches build the same lines in the same order; the wording comes from
        // uc.GetString and uc.getComString.
        if (lang.toLowerCase().equals("ar")) {
            data = uc.GetString(R.string.srefNo, context) + ": " + refNo + "\n"
                    + uc.GetString(R.string.smob, context) + ": " + mobile
                    + "\n" + uc.GetString(R.string.sservice, context) + ": "
                    + service + "\n"
                    + uc.GetString(R.string.spayment_type, context) + ": "
                    + ptype + "\n"
                    + uc.GetString(R.string.ServiceAmount, context) + ": " + servicecurr + "\n";
            // A fee line is skipped only when its text is exactly "0", ignoring case. Fee amounts
            // use pc as their currency, the code left by the last setDataAfterValidation.
            if (!commission.equalsIgnoreCase("0")) {
                if (cc.equalsIgnoreCase("NG")) {
                    data = data + getResources().getString(R.string.commissionNG) + ": " + commission + " "
                            + pc + "\n";
                } else {
                    data = data + uc.getComString(commission, pc, lang, context) + "\n";
                }
            }
            if (!vat.equalsIgnoreCase("0")) {
                    data = data + getResources().getString(R.string.vat) + ": " + vat + " "
                            + pc + "\n";
            }
            if (!cashBack.equalsIgnoreCase("0")) {
                    data = data + getResources().getString(R.string.cashback) + ": " + cashBack + " "
                            + pc + "\n";
            }
            data = data + uc.GetString(R.string.stot, context) + ": " + totalp
                    + "\n";
        } else {
            data = uc.GetString(R.string.srefNo, context) + ": " + refNo + "\n"
                    + uc.GetString(R.string.smob, context) + ": " + mobile
                    + "\n" + uc.GetString(R.string.sservice, context) + ": "
                    + service + "\n"
                    + uc.GetString(R.string.spayment_type, context) + ": "
                    + ptype + "\n"
                    + uc.GetString(R.string.ServiceAmount, context) + ": " + servicecurr + "\n";
            if (!commission.equalsIgnoreCase("0")) {
                if (cc.equalsIgnoreCase("NG")) {
                    data = data + getResources().getString(R.string.commissionNG) + ": " + commission + " "
                            + pc + "\n";
                } else {
                    data = data + uc.getComString(commission, pc, lang, context) + "\n";
                }
            }
            if (!vat.equalsIgnoreCase("0")) {
                    data = data + getResources().getString(R.string.vat) + ": " + vat + " "
                            + pc + "\n";
            }
            if (!cashBack.equalsIgnoreCase("0")) {
                    data = data + getResources().getString(R.string.cashback) + ": " + cashBack + " "
                            + pc + "\n";
            }
            data = data + uc.GetString(R.string.stot, context) + ": " + totalp
                    + "\n";
        }
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(data);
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
            public void onClick(View view) {
                // Pay runs before the dialog closes and uses s as setDataAfterValidation left it.
                Pay(refNo);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Sends the same Getservicedetails1 request as GetService but hands the reply to data, which
     * replaces only the payment channels. onActivityResult starts it after a successful login so
     * that wallet balances and labels match the new session.
     */
    public class GetServiceForPaymentChannel extends
            AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);

        }

        @Override
        protected String doInBackground(String... params) {
            // The payload is built by concatenation in single-quoted form, with companyID,
            // UserIdentifier and categoryID left unquoted; every value is inserted as is, without
            // escaping.
            String payload = "{'countryCode':'"
                    + securePreferences
                            .getString(Constant.CCountryTwoLetterCode)
                    + "','companyID':"
                    + intl.companyID
                    + ",'UserIdentifier': "
                    + securePreferences.getString(Constant.UserID)
                    + ",'categoryID': "
                    + intl.ServiceCategoryID
                    + ",'ServiceCode':'" + intl.ServiceCode + "'}";
            String k = "Getservicedetails1";
            String response = uc.getServicesOM(k, payload, context);
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            if (GlobalState.LOG) {
                Log.i("RESPONSESSSSS", result);
            }
            uc.hideDialog(loadingDialog);
            // A reply from uc.getServicesOM that starts with "OK" carries its body after ":::".
            // Only the part between the first and second separator is kept.
            if (result.startsWith("OK")) {
                result = result.split(":::")[1];
                data(result);
            } else {
                // On failure the channel list keeps its previous contents.
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }

        }
    }

    /**
     * A lookup that failed puts both buttons back into lookup-on-touch mode, clears the selection,
     * the denomination text and the operator name, and shows the generic error.
     */
    void lookupFailed() {
        // GetBalanceService has already cleared Denominations whenever it calls this.
        denominationselect.setOnTouchListener(touch);
        paymenttype.setOnTouchListener(touch);
        selectedDenomination = -1;
        denominationselect.setText("");
        operator.setText("");
        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
    }

    /**
     * Looks up the operator and products for the entered number. Its result decides which
     * denominations can be chosen and switches both buttons from lookup mode to dialog mode.
     */
    public class GetBalanceService extends AsyncTask<String, Integer, String> {

        /**
         * These fields hide the activity's mobileNumber view. They hold the full number with its
         * country prefix, the service code and the target country's three-letter code.
         */
        String mobileNumber, ServiceCode, FCountryCode;

        public GetBalanceService(String mobileNumber, String serviceCode,
                String countryCode) {
            super();
            this.mobileNumber = mobileNumber;
            ServiceCode = serviceCode;
            FCountryCode = countryCode;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog stored here is the one onPostExecute hides, through the shared
            // loadingDialog field.
            loadingDialog = uc.showDialog(context);

        }

        @Override
        protected String doInBackground(String... params) {
            String ccode1 = securePreferences.getString(Constant.CCountryTwoLetterCode);
            // The user's own two-letter country code goes as countrycode and the target country as
            // Fcountrycode.
            String payload = "{'msisdn':'" + mobileNumber
                    + "','servicename':'" + ServiceCode + "','countrycode':'"
                    + ccode1 + "','Fcountrycode':'" + FCountryCode + "'}";
            String k = "ServiceType";
            String response = uc.getServicesOM(k, payload, context);
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            if (GlobalState.LOG) {
                Log.i("RESPONSESSSSS", result);
            }
            uc.hideDialog(loadingDialog);
            // The list is emptied before the reply is checked, so every outcome, failure included,
            // starts from an empty Denominations.
            Denominations.clear();
            if (result.startsWith("OK")) {
                result = result.split(":::")[1];
                try {
                    JSONObject all = new JSONObject(result);
                    // This reply uses lowercase status and Info keys, unlike the StatusInfo key of
                    // the service-detail reply.
                    String status = all.getString("status");
                    if (!status.equals("1")) {
                        lookupFailed();
                        return;
                    }
                    JSONObject data = all.getJSONObject("Info");
                    // Network is required and is shown as the operator name, which lookupFailed
                    // clears again.
                    operator.setText(data.getString("Network"));
                    JSONArray pc = data.getJSONArray("ProductLists");

                    // Keeps the product order: for each product string, every denomination whose
                    // stored amount equals it is appended. Products ["5","10"] against
                    // denominations "10","20","5" give the entries for 5 and then 10. A product
                    // listed twice adds its denomination twice, and a product with no equal amount
                    // adds nothing.
                    for (int i = 0; i < pc.length(); i++) {
                        for (int j = 0; j < tse.Voucher.Denominations.size(); j++) {
                            if (GlobalState.LOG) {
                                Log.i("Denomination == ", tse.Voucher.Denominations.get(j).VoucherDenominationAmount + "==" + pc.getString(i));
                            }
                            if (tse.Voucher.Denominations.get(j).VoucherDenominationAmount.equals(pc.getString(i))) {
                                Denominations.add(tse.Voucher.Denominations.get(j));
                            }
                        }

                    }

                    // Only a parsed reply gets here. Clicks now open the dialogs, and the touch
                    // listeners are removed so touches no longer start lookups.
                    denominationselect.setOnClickListener(InternationalRechargeActivity.this);
                    denominationselect.setOnTouchListener(null);
                    paymenttype.setOnClickListener(InternationalRechargeActivity.this);
                    paymenttype.setOnTouchListener(null);
                    // A non-empty list preselects its first entry, so the button text and
                    // getAmount below refer to index 0. With no match, the selection and the
                    // denomination text are cleared.
                    if (Denominations.size() > 0) {
                        selectedDenomination = 0;
                        denominationselect.setText(Denominations.get(selectedDenomination).VoucherDenominationAmount + " "
                                + Denominations.get(selectedDenomination).VoucherThreeCurrencyCode);
                    } else {
                        selectedDenomination = -1;
                        denominationselect.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    lookupFailed();
                    return;
                }

                // Runs only after a successful parse, since the catch returns. With no matching
                // denomination the index is -1, and getAmount leaves its texts empty.
                getAmount();

            } else {
                lookupFailed();
            }

        }
    }

    /**
     * Initial download of the service detail, started from onCreate. A successful reply goes to
     * setServiceData; anything else shows the generic error and leaves the screen unwired.
     */
    public class GetService extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);

        }

        @Override
        protected String doInBackground(String... params) {
            // Same payload and endpoint key as GetServiceForPaymentChannel, built from the user's
            // country code and ID and from the operator entity.
            String payload = "{'countryCode':'"
                    + securePreferences
                            .getString(Constant.CCountryTwoLetterCode)
                    + "','companyID':"
                    + intl.companyID
                    + ",'UserIdentifier': "
                    + securePreferences.getString(Constant.UserID)
                    + ",'categoryID': "
                    + intl.ServiceCategoryID
                    + ",'ServiceCode':'" + intl.ServiceCode + "'}";
            String k = "Getservicedetails1";
            String response = uc.getServicesOM(k, payload, context);
            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            if (GlobalState.LOG) {
                Log.i("RESPONSESSSSS", result);
            }
            // The progress dialog is hidden before parsing, so any error dialog raised by
            // setServiceData appears without it.
            uc.hideDialog(loadingDialog);
            if (result.startsWith("OK")) {
                result = result.split(":::")[1];
                setServiceData(result);

            } else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }

        }
    }

    /**
     * Puts a status text into each top-level channel's Balance, which the payment dialog's checks
     * read; container children are not labelled here. A channel whose code equals the stored
     * wallet code gets the stored balance and currency, so "120.5" and "USD" give "120.5 USD". Any
     * other -W channel gets addAccount when logged in and notLogged otherwise, and every other
     * channel gets an empty text.
     */
    void setPayentChannels() {
        try {
            String ID = securePreferences.getString(Constant.WCODE);
            String Balance = securePreferences.getString(Constant.WBALANCE);
            String WCURRENCY = securePreferences.getString(Constant.WCURRENCY);
            String Activation = securePreferences.getString(Constant.Active);

            for (int i = 0; i < tse.Voucher.PaymentChannel.size(); i++) {
                PaymentChannelService p = tse.Voucher.PaymentChannel
                        .get(i);
                // The wallet-code test comes first, so the user's own wallet gets its balance text
                // before the -W suffix checks are reached.
                if (p.PaymentChannelCode.equals(ID)) {
                    tse.Voucher.PaymentChannel.get(i).Balance = Balance + " "
                            + WCURRENCY;
                } else {
                    if (p.PaymentChannelCode.endsWith("-W")
                            && Activation.equalsIgnoreCase("true")) {
                        tse.Voucher.PaymentChannel.get(i).Balance = context
                                .getResources().getString(R.string.addAccount);
                    } else {
                        if (p.PaymentChannelCode.endsWith("-W")) {
                            tse.Voucher.PaymentChannel.get(i).Balance = context
                                    .getResources().getString(
                                    R.string.notLogged);
                        } else {
                            tse.Voucher.PaymentChannel.get(i).Balance = "";
                        }

                    }
                }
            }

        } catch (Exception e) {
            // An exception stops the loop, so channels after the failing one keep whatever Balance
            // they had, and the generic error is shown.
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from every login launch in this class. Only RESULT_OK triggers the
        // channel reload; the payment step itself is not resumed.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            new GetServiceForPaymentChannel().execute();
        }
    }

    /**
     * Requests a track ID for the prepared payment and, on success, opens the confirmation dialog
     * with the amounts taken from the request entity and from s.
     */
    public class GetTrackIDService extends AsyncTask<String, Integer, String> {
        TrackIDEntity temp;

        public GetTrackIDService(TrackIDEntity temp) {
            super();
            this.temp = temp;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);

        }

        @Override
        protected String doInBackground(String... params) {
            // Every value is wrapped in single quotes and inserted without escaping; these field
            // names make up the gettrackidv2 request.
            String payload = "{'PaymentChannelCode':'" + temp.PaymentChannelCode
                    + "',"
                    + "'ServiceCode':'"
                    + temp.ServiceCode
                    + "',"
                    + "'AccountInfo':'"
                    + temp.mobilenumber
                    + "',"
                    + "'Amount':'"
                    + temp.Amount
                    + "',"
                    + "'msisdn':'"
                    + temp.mobilenumber
                    + "',"
                    + "'serviceName':'"
                    + temp.serviceName
                    + "',"
                    + "'countryCode':'"
                    + temp.countryCode
                    + "',"
                    + "'serviceamount':'"
                    + temp.serviceamount
                    + "',"
                    + "'servicecurrencyCode':'"
                    + temp.servicecurrencyCode
                    + "',"
                    + "'paymentamount':'"
                    + temp.paymentamount
                    + "',"
                    + "'paymentcurrencycode':'"
                    + temp.paymentcurrencycode
                    + "',"
                    + "'serviceconfigID':'"
                    + temp.serviceconfigID
                    + "',"
                    + "'servicepaymentid':'"
                    + temp.servicepaymentid
                    + "',"
                    + "'paymentconfigid':'"
                    + temp.paymentconfigid
                    + "',"
                    + "'countryid':'"
                    + temp.countryid
                    + "',"
                    + "'customerid':'"
                    + temp.customerid
                    + "',"
                    + "'deviceudidid':'"
                    + temp.deviceudidid
                    + "',"
                    + "'paymenttype':'" + temp.paymenttype + "'}";
            String k = "gettrackidv2";
            String response = uc.getServicesOM(k, payload, context);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if (GlobalState.LOG) {
                Log.i("RESPONSESSSSS", result);
            }
            uc.hideDialog(loadingDialog);
            String r;
            // Any reply not starting with ERROR is parsed. A reply without the ":::" separator
            // makes the index throw, and the catch reports the generic error.
            if (!result.startsWith("ERROR")) {
                try {
                    result = result.split(":::")[1];
                    JSONObject all = new JSONObject(result);
                    JSONObject statusInfo = all.getJSONObject("statusInfo");
                    String status = statusInfo.getString("Status");
                    // Status "0" is a refusal, and every other status counts as success. An
                    // UNKNOWN ERROR description gets the generic message; any other description
                    // gets Info1 appended, and for Arabic or French that combined text goes
                    // through uc.TranslateText with "Ar" or "Fr" before Info1 is appended once
                    // more.
                    if (status.equals("0")) {
                        r = statusInfo.getString("StatusDescription");
                        if (r.startsWith("UNKNOWN ERROR")) {
                            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                        } else {
                            JSONArray tt = statusInfo.getJSONArray("Translations");
                            JSONObject infos = statusInfo.getJSONObject("Infos");
                            String g = r + " " + infos.getString("Info1");
                            if (lang.toLowerCase().equals("ar")) {
                                g = uc.TranslateText(tt, "Ar", g) + " " + infos.getString("Info1");
                            } else if (lang.toLowerCase().equals("fr")) {
                                g = uc.TranslateText(tt, "Fr", g) + " " + infos.getString("Info1");
                            }
                            uc.ShowErrorDialog(g, context);
                        }

                    } else {
                        // Success needs a Trackid key. The mobile number comes from the request
                        // entity and the payment type label from the button as it reads now.
                        String tid = all.getString("Trackid");
                        String mn = temp.mobilenumber;
                        String pt = paymenttype.getText().toString();
                        // Commas are stripped before each parse, so a formatted amount such as
                        // "1,000.00" parses as 1000.0.
                        double ppamount = Double.parseDouble(temp.paymentamount.replace(",", ""));
                        String totalp = uc.FormatNumber(ppamount) + " " + temp.paymentcurrencycode;

                        double ServiceAmount = Double.parseDouble(temp.serviceamount.replace(",", ""));
                        String servicecurr = uc.FormatNumber(ServiceAmount) + " " + temp.servicecurrencyCode;

                        // This local holds the total payable from s, which goes to the dialog as
                        // its totalp argument with pc appended.
                        double commission = Double.parseDouble(s.paymentamount.replace(",", ""));
                        String commission1 = uc.FormatNumber(commission);

                        // The title text is passed as the service name. s.Commission, s.VAT and
                        // s.CB are the formatted fees set in setDataAfterValidation.
                        confirmationDialogue1(tid, mn, title.getText().toString(), pt, commission1
                                + " " + pc, s.Commission, totalp, servicecurr, s.VAT, s.CB);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                }
            } else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }
    }

    /**
     * Completes s with the track ID, the service instruction and the names, then hands it as the
     * ServicePaymentDetails extra to the screen that matches the channel's payment type.
     */
    private void Pay(String tid) {
        s.TrackID = tid;
        s.instruction = uc.getServiceInfo(tse.ServiceInfo, tse.Voucher.ServiceID, lang);
        s.serviceName = uc.getString(intl.Translationssg, intl.ServiceGroupName, lang);
        s.serviceNameEng = intl.ServiceGroupName;
        try {
            // ONEGLOBALWALLET payments need an active login, then fingerprint or password
            // confirmation depending on the FingureprintAuthentication preference. Without a login
            // the user goes to the login screen and no payment screen starts. All other payment
            // types go to PaymentActivity.
            if (tse.Voucher.selectedPaymentChannel.PaymentType.equalsIgnoreCase("ONEGLOBALWALLET")) {
                if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                    if (securePreferences.getString(Constant.FingureprintAuthentication).equalsIgnoreCase("true")) {
                        Intent i = new Intent(context, FingerPrintActivity.class);
                        i.putExtra("ServicePaymentDetails", s);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(context,
                                WalletPasswordActivity.class);
                        i.putExtra("ServicePaymentDetails", s);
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
                i.putExtra("ServicePaymentDetails", s);
                startActivity(i);
            }

        } catch (Exception ee) {
            // A failure while starting any of these screens shows ERRSomeProblemOccured through
            // uc.ShowErrorDialog.
            ee.printStackTrace();
            uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
        }
    }

    /**
     * Rebuilds tse.Voucher.PaymentChannel from a fresh service-detail reply after login, using the
     * same parsing rules as setServiceData, and relabels the channels. Denominations, validations
     * and service info are left as they were.
     */
    void data(String resp) {
        try {
            JSONObject all = new JSONObject(resp);

            JSONObject statusInfo = all.getJSONObject("StatusInfo");
            String status = statusInfo.getString("Status");
            if (!status.equals("1")) {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                return;
            } else {
                // Missing details here also go through ShowErrorDialogFinish with ServiceDisable,
                // as in setServiceData.
                if (all.isNull("InternationalTopupServicesDetails")) {
                    ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);

                    return;
                }
                JSONObject data = all.getJSONObject("InternationalTopupServicesDetails");
                JSONObject service1 = data.getJSONObject("serviceInternationalTopup");
                JSONArray pc = service1.getJSONArray("PaymentChannels");
                // The old list is cleared only after the required top-level objects are found but
                // before the channels are parsed, so a parse error partway leaves only the
                // channels read so far.
                tse.Voucher.PaymentChannel.clear();
                for (int i = 0; i < pc.length(); i++) {
                    PaymentChannelService temp = new PaymentChannelService();
                    JSONObject obj = pc.getJSONObject(i);
                    temp.PaymentChannelID = obj.getString("PaymentChannelID");
                    temp.PaymentChannelConfigID = obj.getString("PaymentChannelConfigID");
                    temp.ServicePaymentID = obj.getString("ServicePaymentID");
                    temp.PaymentChannelName = obj.getString("PaymentChannelName");
                    temp.PaymentChannelNameAR = obj.getString("PaymentChannelNameAR");
                    temp.PaymentChannelLink = obj.getString("PaymentChannelLink");
                    temp.PaymentChannelCode = obj.getString("PaymentChannelCode");
                    temp.PaymentChannelCurrency = obj.getString("PaymentChannelCurrency");
                    temp.PaymentChannelTwoCurrencyCode = obj
                            .getString("PaymentChannelTwoCurrencyCode");
                    temp.PaymentChannelThreeCurrencyCode = obj
                            .getString("PaymentChannelThreeCurrencyCode");
                    temp.PaymentChannelConversionRate = obj
                            .getString("PaymentChannelConversionRate");
                    temp.PaymentTypeID = obj.getString("PaymentTypeID");
                    temp.PaymentType = obj.getString("PaymentType");
                    temp.WalletBalance = obj.getString("WalletBalance");
                    temp.Image = obj.getJSONObject("Images").getString("ImageURL1");

                    if (!obj.isNull("PaymentChannelsCommission")) {
                        JSONArray k = obj
                                .getJSONArray("PaymentChannelsCommission");
                        for (int j = 0; j < k.length(); j++) {
                            CommissionEntity c = new CommissionEntity();
                            JSONObject com = k.getJSONObject(j);
                            c.PaymentChannelCommission = com
                                    .getString("PaymentChannelCommission");
                            c.PaymentChannelCommissionType = com
                                    .getString("PaymentChannelCommissionType");
                            c.PaymentChannelTreshold = com
                                    .getString("PaymentChannelTreshold");
                            c.PaymentChannelTresholdType = com
                                    .getString("PaymentChannelTresholdType");
                            temp.PaymentChannelsCommission.add(c);
                        }
                    }

                    if (!obj.isNull("PaymentChannelsVATCommission")) {
                        JSONArray k = obj
                                .getJSONArray("PaymentChannelsVATCommission");
                        for (int j = 0; j < k.length(); j++) {
                            CommissionEntity c = new CommissionEntity();
                            JSONObject com = k.getJSONObject(j);
                            c.PaymentChannelCommission = com
                                    .getString("PaymentChannelCommission");
                            c.PaymentChannelCommissionType = com
                                    .getString("PaymentChannelCommissionType");
                            c.PaymentChannelTreshold = com
                                    .getString("PaymentChannelTreshold");
                            c.PaymentChannelTresholdType = com
                                    .getString("PaymentChannelTresholdType");
                            temp.VatCommission.add(c);
                        }
                    }

                    if (!obj.isNull("paymentChannelsCashBack")) {
                        JSONArray k = obj
                                .getJSONArray("paymentChannelsCashBack");
                        for (int j = 0; j < k.length(); j++) {
                            CommissionEntity c = new CommissionEntity();
                            JSONObject com = k.getJSONObject(j);
                            c.PaymentChannelCommission = com
                                    .getString("PaymentChannelCommission");
                            c.PaymentChannelCommissionType = com
                                    .getString("PaymentChannelCommissionType");
                            c.PaymentChannelTreshold = com
                                    .getString("PaymentChannelTreshold");
                            c.PaymentChannelTresholdType = com
                                    .getString("PaymentChannelTresholdType");
                            c.IncludeCommission = (com
                                    .getString("IncludeCommission"));
                            c.IncludeVAT = com
                                    .getString("IncludeVAT");
                            temp.CashBack.add(c);
                        }
                    }


                    if (!obj.isNull("PaymentChannelTunnels")) {
                        JSONArray k = obj.getJSONArray("PaymentChannelTunnels");
                        for (int j = 0; j < k.length(); j++) {
                            TunnelEntity t = new TunnelEntity();
                            JSONObject tun = k.getJSONObject(j);
                            t.PaymentChannelTunnelCode = tun
                                    .getString("PaymentChannelTunnelCode");
                            t.PaymentChannelAmountType = tun
                                    .getString("PaymentChannelAmountType");
                            t.PaymentChannelTreshold = tun
                                    .getString("PaymentChannelTreshold");
                            t.PaymentChannelTresholdType = tun
                                    .getString("PaymentChannelTresholdType");
                            t.PaymentChannelTunnelID = tun
                                    .getString("PaymentChannelTunnelID");
                            temp.PaymentChannelsTunnels.add(t);
                        }
                    }
                    if (!obj.isNull("ContainerPaymentChannels")) {
                        JSONArray m = obj.getJSONArray("ContainerPaymentChannels");
                        for (int j = 0; j < m.length(); j++) {
                            PaymentChannelService tt = new PaymentChannelService();
                            JSONObject cont = m.getJSONObject(j);
                            tt.PaymentChannelID = cont.getString("PaymentChannelID");
                            tt.PaymentChannelConfigID = cont.getString("PaymentChannelConfigID");
                            tt.ServicePaymentID = cont.getString("ServicePaymentID");
                            tt.PaymentChannelName = cont.getString("PaymentChannelName");
                            tt.PaymentChannelNameAR = cont.getString("PaymentChannelNameAR");
                            tt.PaymentChannelLink = cont.getString("PaymentChannelLink");
                            tt.PaymentChannelCode = cont.getString("PaymentChannelCode");
                            tt.PaymentChannelCurrency = cont.getString("PaymentChannelCurrency");
                            tt.PaymentChannelTwoCurrencyCode = cont
                                    .getString("PaymentChannelTwoCurrencyCode");
                            tt.PaymentChannelThreeCurrencyCode = cont
                                    .getString("PaymentChannelThreeCurrencyCode");
                            tt.PaymentChannelConversionRate = cont
                                    .getString("PaymentChannelConversionRate");
                            tt.PaymentTypeID = cont.getString("PaymentTypeID");
                            tt.PaymentType = cont.getString("PaymentType");
                            tt.WalletBalance = cont.getString("WalletBalance");
                            tt.Image = cont.getJSONObject("Images").getString("ImageURL1");

                            if (!cont.isNull("PaymentChannelsCommission")) {
                                JSONArray k = cont.getJSONArray("PaymentChannelsCommission");
                                for (int jj = 0; jj < k.length(); jj++) {
                                    CommissionEntity c = new CommissionEntity();
                                    JSONObject com = k.getJSONObject(jj);
                                    c.PaymentChannelCommission = com
                                            .getString("PaymentChannelCommission");
                                    c.PaymentChannelCommissionType = com
                                            .getString("PaymentChannelCommissionType");
                                    c.PaymentChannelTreshold = com
                                            .getString("PaymentChannelTreshold");
                                    c.PaymentChannelTresholdType = com
                                            .getString("PaymentChannelTresholdType");
                                    tt.PaymentChannelsCommission.add(c);
                                }
                            }

                            if (!cont.isNull("PaymentChannelsVATCommission")) {
                                JSONArray k = cont
                                        .getJSONArray("PaymentChannelsVATCommission");
                                for (int jj = 0; jj < k.length(); jj++) {
                                    CommissionEntity c = new CommissionEntity();
                                    JSONObject com = k.getJSONObject(jj);
                                    c.PaymentChannelCommission = com
                                            .getString("PaymentChannelCommission");
                                    c.PaymentChannelCommissionType = com
                                            .getString("PaymentChannelCommissionType");
                                    c.PaymentChannelTreshold = com
                                            .getString("PaymentChannelTreshold");
                                    c.PaymentChannelTresholdType = com
                                            .getString("PaymentChannelTresholdType");
                                    tt.VatCommission.add(c);
                                }
                            }

                            if (!cont.isNull("paymentChannelsCashBack")) {
                                JSONArray k = cont
                                        .getJSONArray("paymentChannelsCashBack");
                                for (int jj = 0; jj < k.length(); jj++) {
                                    CommissionEntity c = new CommissionEntity();
                                    JSONObject com = k.getJSONObject(jj);
                                    c.PaymentChannelCommission = com
                                            .getString("PaymentChannelCommission");
                                    c.PaymentChannelCommissionType = com
                                            .getString("PaymentChannelCommissionType");
                                    c.PaymentChannelTreshold = com
                                            .getString("PaymentChannelTreshold");
                                    c.PaymentChannelTresholdType = com
                                            .getString("PaymentChannelTresholdType");
                                    c.IncludeCommission = (com
                                            .getString("IncludeCommission"));
                                    c.IncludeVAT = com
                                            .getString("IncludeVAT");
                                    tt.CashBack.add(c);
                                }
                            }

                            if (!cont.isNull("PaymentChannelTunnels")) {
                                JSONArray k = cont.getJSONArray("PaymentChannelTunnels");
                                for (int jj = 0; jj < k.length(); jj++) {
                                    TunnelEntity t = new TunnelEntity();
                                    JSONObject tun = k.getJSONObject(jj);
                                    t.PaymentChannelTunnelCode = tun
                                            .getString("PaymentChannelTunnelCode");
                                    t.PaymentChannelAmountType = tun
                                            .getString("PaymentChannelAmountType");
                                    t.PaymentChannelTreshold = tun
                                            .getString("PaymentChannelTreshold");
                                    t.PaymentChannelTresholdType = tun
                                            .getString("PaymentChannelTresholdType");
                                    t.PaymentChannelTunnelID = tun
                                            .getString("PaymentChannelTunnelID");
                                    tt.PaymentChannelsTunnels.add(t);
                                }
                            }
                            temp.ContainerPaymentChannels.add(tt);
                        }
                    }

                    tse.Voucher.PaymentChannel.add(temp);
                }
                if (GlobalState.LOG) {
                    Log.i("VoucherDetail", "DONE");
                }
            }
            // Labels are recomputed from the preferences the login just updated. setData is not
            // called again, so selectedPaymentChannel is not reassigned here.
            setPayentChannels();

        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            if (GlobalState.LOG) {
                Log.i("ERROR", e.toString());
            }
        }

    }
}
