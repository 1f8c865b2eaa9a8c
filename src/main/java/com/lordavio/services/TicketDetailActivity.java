/*
 * Lets the user choose which tickets from gs.ticketInfoModelArrayList to pay, keeps the checked
 * ones in a saved cart, and leads from ticket and payment-channel choice to a confirmed payment.
 * onCreate loads the service logo and starts GetService, whose reply setServiceData parses into
 * tse and then hands to setData, which builds one row per ticket and preselects a channel. Row
 * check changes rebuild totalAmountTicket from the cart and call getAmount, as does picking a
 * channel, to show conversion, commission, VAT and cash back. Next runs setDataAfterValidation,
 * then ValidateAmountService and its nested GetTrackIDService in turn; the track ID feeds
 * confirmationDialogue1, whose submit calls Pay to clear the cart, close this screen and open the
 * screen chosen by the channel's payment type. A login that returns RESULT_OK to request 1 reloads
 * the channels through GetServiceForPaymentChannel and data.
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
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.model.CommissionEntity;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.ServiceInfoEntity;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.model.TicketInfoModel;
import com.lordavio.model.TrackIDEntity;
import com.lordavio.model.TunnelEntity;
import com.lordavio.model.ValidationType;
import com.lordavio.model.ValidityCheck;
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
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for its own clicks: onClick handles only the Next layout and the
 * paymenttype button, which setData registers; every other view uses its own anonymous listener.
 */
public class TicketDetailActivity extends Activity implements View.OnClickListener {
    TextView title, conversion, commission;
    LinearLayout next;
    /**
     * Holds the progress dialog of the AsyncTask that last started; each task's onPreExecute
     * overwrites it and its onPostExecute hides it. The chained tasks run one after another, since
     * GetTrackIDService is only started after ValidateAmountService has hidden its dialog.
     */
    Dialog loadingDialog;
    Button paymenttype;
    GlobalState gs;
    UtilityClass uc;
    Context context;
    RelativeLayout inflateLayout;
    TextView barcode, amount;
    String lang;
    SecurePreferences securePreferences;
    /**
     * The "tv" intent extra; it supplies the logo path, the title text and the companyID, category
     * and service code of both service-detail requests, so the screen cannot start without it.
     */
    TelecomOperatorEntity recharge;
    DisplayImageOptions options;
    File cacheDir;
    /**
     * Three-letter currency code of the selected payment channel, refreshed by getAmount and
     * setDataAfterValidation; the amount lines, the confirmation summary and the total passed as
     * stot all append it. The loops in setServiceData, data and setPayentChannels declare a local
     * pc of type PaymentChannelService that hides this field inside them.
     */
    String pc;
    /**
     * Payment entity rebuilt from scratch by getAmount and by setDataAfterValidation;
     * GetTrackIDService reads its paymentamount, Commission, VAT and CB for the summary, and Pay
     * adds the track ID and names before sending it on as the ServicePaymentDetails extra.
     */
    ServicePaymentEntity s;
    /**
     * Service details parsed by setServiceData; its Voucher holds the channel list, the
     * selectedPaymentChannel that every amount calculation reads and the service currency codes,
     * while validation and ServiceInfo feed CheckValidation and the payment instruction.
     */
    VoucherServiceDetailEntity tse;
    String com_2 = "";
    /**
     * Two-letter country code from preferences; when it equals "NG" in any case, commission lines
     * use the commissionNG label, otherwise uc.getComString builds them.
     */
    String cc = "";
    ImageLoader imageLoader = ImageLoader.getInstance();


    /**
     * Both arrays are indexed by the ticket's position in gs.ticketInfoModelArrayList and sized by
     * showItems; checkAllItemsInfo, removeAllItems and the row listener walk them using that
     * list's current size, so they assume it still has the size showItems saw.
     */
    TextView[] btnView;
    CheckBox selectAll;
    CheckBox[] checkinfo;
    LinearLayout linearCheck;
    /**
     * Sum of paidAmount over the saved cart, in the service currency; a value of 0 blocks Next
     * with FillProperDetail, and getAmount and setDataAfterValidation convert it into the payment
     * currency.
     */
    double totalAmountTicket = 0.00;
    boolean checkAllCondition = true;
    /**
     * Snapshot of each row's checked state, rebuilt on every row check change; it stays null until
     * the first such change, so areAllTrue and statusElements need that change to have happened.
     */
    ArrayList<Boolean> myBooleanArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_detail);

        // Kept as a field because the anonymous listeners and AsyncTasks use it for dialogs,
        // resources and uc calls.
        context = this;
        uc = new UtilityClass();
        gs = GlobalState.GetGlobalState();
        // The locale's language code; values such as "ar" and "fr" pick translated titles, service
        // info and error texts, and the comparisons elsewhere lower-case it first.
        lang = getResources().getConfiguration().locale.getLanguage();

        // Installs a process-wide default uncaught exception handler built from this activity and
        // SplashActivity.class; it replaces any default handler set before for threads that have
        // none of their own.
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashActivity.class));
        // Cast of the serializable extra; a missing extra leaves recharge null and the initIcon
        // call below throws.
        recharge = (TelecomOperatorEntity) getIntent().getSerializableExtra("tv");

        // Opens the preference store named by gs.PREF_NAME with gs's two key values; the country,
        // user ID, wallet and login flags used by the requests and checks below all come from it.
        securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        cc = securePreferences.getString(Constant.CCountryTwoLetterCode);
        // Display options for the logo: the loading drawable for an empty URI, a reset view before
        // each load, disc caching, exact scaling, RGB_565 bitmaps at two bytes per pixel and a 300
        // ms fade-in.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.loading).resetViewBeforeLoading()
                .cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        // Cache folder under the app's own storage; the configuration below caches files there
        // with no size limit, naming each file from the URL's hash code.
        cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "UniversalImageLoader/Cache");
        // Create configuration for ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .build();
        // ImageLoader is a singleton, so init configures the shared instance that initIcon's
        // displayImage uses and must run before it.
        imageLoader.init(config);
        // The logo URL is gs.ImgPath followed directly by the operator's Image path, with no
        // separator added.
        initIcon(gs.ImgPath + recharge.Image);
        // Fetches the service details in the background; everything that depends on tse, including
        // the ticket rows, is built only when the reply reaches setServiceData.
        new GetService().execute();
    }

    /**
     * Called from setServiceData once tse is filled: wires the views, builds one row per ticket,
     * checks them all so the cart holds every ticket, and preselects a default channel. showItems
     * reads tse.Voucher.ServiceThreeCurrencyCode, which is already parsed by then.
     */
    void setData() {
        title = (TextView) findViewById(R.id.title);
        next = (LinearLayout) findViewById(R.id.Next);
        next.setOnClickListener(this);
        // The title text comes from the group's translations for the current language;
        // GetTrackIDService later reads this text as the service name shown in the summary.
        title.setText(uc.getString(recharge.Translationssg, recharge.ServiceGroupName, lang));
        selectAll = (CheckBox) findViewById(R.id.selectedAll);
        linearCheck = (LinearLayout) findViewById(R.id.linearCheck);
        // showItems must come before checkAllItemsInfo, because the latter checks the CheckBoxes
        // that showItems creates in checkinfo.
        showItems();
        checkAllItemsInfo();
        // Listening to clicks rather than checked changes means the selectAll.setChecked calls
        // made by the row listeners do not run this handler; only a user tap adds or removes all
        // tickets.
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectAll.isChecked()) {
                    checkAllItemsInfo();
                    Log.d("first", "" + uc.GetAllCartItems(context));
                } else {
                    // Unchecking each row fires its listener, which removes that ticket from the
                    // cart; removeAllItems then forces the total to 0.
                    removeAllItems();
                    Log.d("second", "" + uc.GetAllCartItems(context));
                }
            }
        });
        conversion = (TextView) findViewById(R.id.conversion);
        commission = (TextView) findViewById(R.id.commission);

        paymenttype = (Button) findViewById(R.id.paymenttype);
        paymenttype.setOnClickListener(this);

        // Default channel: the first sub-channel of the first channel if it has any, else the
        // first channel itself. With no channels at all, nothing is selected and getAmount is not
        // called here.
        if (tse.Voucher.PaymentChannel.size() > 0) {
            if (tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.size() > 0) {
                tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0);
                paymenttype.setText(tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0).PaymentChannelName);
            } else {
                tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(0);
                paymenttype.setText(tse.Voucher.PaymentChannel.get(0).PaymentChannelName);
            }
            // Computes the shown amounts for the default channel with the total left by
            // checkAllItemsInfo.
            getAmount();
        }
    }

    /**
     * Parses the service-detail reply into a new tse and then builds the screen; the Status must
     * be "1", any other status shows SomeProblemOccured. Fields are read with getString,
     * getJSONObject and getJSONArray, so a missing required key throws JSONException and ends in
     * the catch with the generic error, before setData runs. Validations, ServiceInfo and the
     * channel sub-lists are optional: isNull is true for both a missing key and JSON null, so
     * either skips that part.
     */
    void setServiceData(String res) {
        try {
            JSONObject jObj = new JSONObject(res);
            JSONObject StatusInfo = jObj.getJSONObject("StatusInfo");
            String status = StatusInfo.getString("Status");
            if (status.equals("1")) {
                // tse is replaced before parsing, so a later failure leaves the new, partly filled
                // object in place.
                tse = new VoucherServiceDetailEntity();
                if (!jObj.isNull("Validations")) {
                    JSONArray validation = jObj.getJSONArray("Validations");
                    for (int j = 0; j < validation.length(); j++) {
                        JSONObject valid = validation.getJSONObject(j);

                        ValidationType vt = new ValidationType();
                        vt.min = valid.getString("min");
                        vt.max = valid.getString("max");
                        vt.currencycode = valid.getString("currencycode");
                        vt.isAvailable = valid.getString("isAvailable");
                        vt.validationType = valid.getString("validationType");
                        vt.configID = valid.getString("configID");
                        tse.validation.add(vt);
                    }
                }
                if (!jObj.isNull("ServiceInfo")) {
                    JSONArray ServiceInfo = jObj.getJSONArray("ServiceInfo");
                    for (int j = 0; j < ServiceInfo.length(); j++) {
                        JSONObject ser = ServiceInfo.getJSONObject(j);
                        ServiceInfoEntity sie = new ServiceInfoEntity();
                        sie.ID = ser.getString("ID");
                        sie.InfoMessage = ser.getString("InfoMessage");
                        sie.InfoType = ser.getString("InfoType");
                        sie.ServiceId = ser.getString("ServiceId");
                        sie.Status = ser.getString("Status");
                        sie.Translations = ser.getString("Translations");
                        tse.ServiceInfo.add(sie);
                    }
                }
                // A reply without OtherServiceDetails is reported with ServiceDisable through
                // ShowErrorDialogFinish, and nothing else is built.
                if (jObj.isNull("OtherServiceDetails")) {
                    ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
                    return;
                }
                JSONObject OtherServiceDetails = jObj.getJSONObject("OtherServiceDetails");
                tse.CompanyID = OtherServiceDetails.getString("CompanyID");
                tse.CompanyName = OtherServiceDetails.getString("CompanyName");
                tse.ComapnyNameAR = OtherServiceDetails.getString("ComapnyNameAR");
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
                // PaymentChannels is required; an empty array leaves the channel list empty and no
                // channel preselected.
                JSONArray PaymentChannels = ServiceOther.getJSONArray("PaymentChannels");
                for (int j = 0; j < PaymentChannels.length(); j++) {
                    PaymentChannelService pc = new PaymentChannelService();
                    JSONObject pChannel = PaymentChannels.getJSONObject(j);
                    pc.PaymentChannelID = pChannel.getString("PaymentChannelID");
                    pc.PaymentChannelConfigID = pChannel.getString("PaymentChannelConfigID");
                    pc.ServicePaymentID = pChannel.getString("ServicePaymentID");
                    pc.PaymentChannelName = pChannel.getString("PaymentChannelName");
                    pc.PaymentChannelNameAR = pChannel.getString("PaymentChannelNameAR");
                    pc.PaymentChannelLink = pChannel.getString("PaymentChannelLink");
                    pc.PaymentChannelCode = pChannel.getString("PaymentChannelCode");
                    pc.PaymentChannelCurrency = pChannel.getString("PaymentChannelCurrency");
                    pc.PaymentChannelTwoCurrencyCode = pChannel.getString("PaymentChannelTwoCurrencyCode");
                    pc.PaymentChannelThreeCurrencyCode = pChannel.getString("PaymentChannelThreeCurrencyCode");
                    pc.PaymentChannelConversionRate = pChannel.getString("PaymentChannelConversionRate");
                    pc.PaymentTypeID = pChannel.getString("PaymentTypeID");
                    pc.PaymentType = pChannel.getString("PaymentType");
                    pc.WalletBalance = pChannel.getString("WalletBalance");
                    // Only ImageURL1 of the Images object is kept as the channel's image.
                    JSONObject Images = pChannel.getJSONObject("Images");
                    pc.Image = Images.getString("ImageURL1");
                    // Commission, VAT and cash-back entries share the same four fields; only
                    // cash-back entries also carry IncludeCommission and IncludeVAT.
                    if (!pChannel.isNull("PaymentChannelsCommission")) {
                        JSONArray PaymentChannelsCommission = pChannel.getJSONArray("PaymentChannelsCommission");
                        for (int k = 0; k < PaymentChannelsCommission.length(); k++) {
                            JSONObject tunnel = PaymentChannelsCommission.getJSONObject(k);
                            CommissionEntity te = new CommissionEntity();
                            te.PaymentChannelCommission = tunnel.getString("PaymentChannelCommission");
                            te.PaymentChannelCommissionType = tunnel.getString("PaymentChannelCommissionType");
                            te.PaymentChannelTreshold = tunnel.getString("PaymentChannelTreshold");
                            te.PaymentChannelTresholdType = tunnel.getString("PaymentChannelTresholdType");
                            pc.PaymentChannelsCommission.add(te);
                        }
                    }
                    if (!pChannel.isNull("PaymentChannelsVATCommission")) {
                        JSONArray PaymentChannelsVATCommission = pChannel.getJSONArray("PaymentChannelsVATCommission");
                        for (int k = 0; k < PaymentChannelsVATCommission.length(); k++) {
                            JSONObject tunnel = PaymentChannelsVATCommission.getJSONObject(k);
                            CommissionEntity te = new CommissionEntity();
                            te.PaymentChannelCommission = tunnel.getString("PaymentChannelCommission");
                            te.PaymentChannelCommissionType = tunnel.getString("PaymentChannelCommissionType");
                            te.PaymentChannelTreshold = tunnel.getString("PaymentChannelTreshold");
                            te.PaymentChannelTresholdType = tunnel.getString("PaymentChannelTresholdType");
                            pc.VatCommission.add(te);
                        }
                    }
                    if (!pChannel.isNull("paymentChannelsCashBack")) {
                        JSONArray paymentChannelsCashBack = pChannel.getJSONArray("paymentChannelsCashBack");
                        for (int k = 0; k < paymentChannelsCashBack.length(); k++) {
                            JSONObject tunnel = paymentChannelsCashBack.getJSONObject(k);
                            CommissionEntity te = new CommissionEntity();
                            te.PaymentChannelCommission = tunnel.getString("PaymentChannelCommission");
                            te.PaymentChannelCommissionType = tunnel.getString("PaymentChannelCommissionType");
                            te.PaymentChannelTreshold = tunnel.getString("PaymentChannelTreshold");
                            te.PaymentChannelTresholdType = tunnel.getString("PaymentChannelTresholdType");
                            te.IncludeCommission = tunnel.getString("IncludeCommission");
                            te.IncludeVAT = tunnel.getString("IncludeVAT");
                            pc.CashBack.add(te);
                        }
                    }
                    // Tunnels are kept for uc.GetTunnel, which setDataAfterValidation calls with
                    // the total including fees.
                    if (!pChannel.isNull("PaymentChannelTunnels")) {
                        JSONArray PaymentChannelTunnels = pChannel.getJSONArray("PaymentChannelTunnels");
                        for (int k = 0; k < PaymentChannelTunnels.length(); k++) {
                            JSONObject tunnel = PaymentChannelTunnels.getJSONObject(k);
                            TunnelEntity te = new TunnelEntity();
                            te.PaymentChannelTunnelCode = tunnel.getString("PaymentChannelTunnelCode");
                            te.PaymentChannelAmountType = tunnel.getString("PaymentChannelAmountType");
                            te.PaymentChannelTreshold = tunnel.getString("PaymentChannelTreshold");
                            te.PaymentChannelTresholdType = tunnel.getString("PaymentChannelTresholdType");
                            te.PaymentChannelTunnelID = tunnel.getString("PaymentChannelTunnelID");
                            pc.PaymentChannelsTunnels.add(te);
                        }
                    }
                    // Sub-channels are parsed with the same fields and sub-lists as a top-level
                    // channel, except that their own ContainerPaymentChannels are not read, so
                    // nesting stops at one level.
                    if (!pChannel.isNull("ContainerPaymentChannels")) {
                        JSONArray ContainerPaymentChannels = pChannel.getJSONArray("ContainerPaymentChannels");
                        for (int k = 0; k < ContainerPaymentChannels.length(); k++) {
                            PaymentChannelService pc1 = new PaymentChannelService();
                            JSONObject pChannel1 = ContainerPaymentChannels.getJSONObject(k);
                            pc1.PaymentChannelID = pChannel1.getString("PaymentChannelID");
                            pc1.PaymentChannelConfigID = pChannel1.getString("PaymentChannelConfigID");
                            pc1.ServicePaymentID = pChannel1.getString("ServicePaymentID");
                            pc1.PaymentChannelName = pChannel1.getString("PaymentChannelName");
                            pc1.PaymentChannelNameAR = pChannel1.getString("PaymentChannelNameAR");
                            pc1.PaymentChannelLink = pChannel1.getString("PaymentChannelLink");
                            pc1.PaymentChannelCode = pChannel1.getString("PaymentChannelCode");
                            pc1.PaymentChannelCurrency = pChannel1.getString("PaymentChannelCurrency");
                            pc1.PaymentChannelTwoCurrencyCode = pChannel1.getString("PaymentChannelTwoCurrencyCode");
                            pc1.PaymentChannelThreeCurrencyCode = pChannel1.getString("PaymentChannelThreeCurrencyCode");
                            pc1.PaymentChannelConversionRate = pChannel1.getString("PaymentChannelConversionRate");
                            pc1.PaymentTypeID = pChannel1.getString("PaymentTypeID");
                            pc1.PaymentType = pChannel1.getString("PaymentType");
                            pc1.WalletBalance = pChannel1.getString("WalletBalance");
                            JSONObject Images1 = pChannel1.getJSONObject("Images");
                            pc1.Image = Images1.getString("ImageURL1");
                            if (!pChannel1.isNull("PaymentChannelsCommission")) {
                                JSONArray PaymentChannelsCommission = pChannel1.getJSONArray("PaymentChannelsCommission");
                                for (int k1 = 0; k1 < PaymentChannelsCommission.length(); k1++) {
                                    JSONObject tunnel1 = PaymentChannelsCommission.getJSONObject(k1);
                                    CommissionEntity te = new CommissionEntity();
                                    te.PaymentChannelCommission = tunnel1.getString("PaymentChannelCommission");
                                    te.PaymentChannelCommissionType = tunnel1.getString("PaymentChannelCommissionType");
                                    te.PaymentChannelTreshold = tunnel1.getString("PaymentChannelTreshold");
                                    te.PaymentChannelTresholdType = tunnel1.getString("PaymentChannelTresholdType");
                                    pc1.PaymentChannelsCommission.add(te);
                                }
                            }
                            if (!pChannel1.isNull("PaymentChannelsVATCommission")) {
                                JSONArray PaymentChannelsVATCommission = pChannel1.getJSONArray("PaymentChannelsVATCommission");
                                for (int k1 = 0; k1 < PaymentChannelsVATCommission.length(); k1++) {
                                    JSONObject tunnel1 = PaymentChannelsVATCommission.getJSONObject(k1);
                                    CommissionEntity te = new CommissionEntity();
                                    te.PaymentChannelCommission = tunnel1.getString("PaymentChannelCommission");
                                    te.PaymentChannelCommissionType = tunnel1.getString("PaymentChannelCommissionType");
                                    te.PaymentChannelTreshold = tunnel1.getString("PaymentChannelTreshold");
                                    te.PaymentChannelTresholdType = tunnel1.getString("PaymentChannelTresholdType");
                                    pc1.VatCommission.add(te);
                                }
                            }
                            if (!pChannel1.isNull("paymentChannelsCashBack")) {
                                JSONArray paymentChannelsCashBack = pChannel1.getJSONArray("paymentChannelsCashBack");
                                for (int k1 = 0; k1 < paymentChannelsCashBack.length(); k1++) {
                                    JSONObject tunnel1 = paymentChannelsCashBack.getJSONObject(k1);
                                    CommissionEntity te = new CommissionEntity();
                                    te.PaymentChannelCommission = tunnel1.getString("PaymentChannelCommission");
                                    te.PaymentChannelCommissionType = tunnel1.getString("PaymentChannelCommissionType");
                                    te.PaymentChannelTreshold = tunnel1.getString("PaymentChannelTreshold");
                                    te.PaymentChannelTresholdType = tunnel1.getString("PaymentChannelTresholdType");
                                    te.IncludeCommission = tunnel1.getString("IncludeCommission");
                                    te.IncludeVAT = tunnel1.getString("IncludeVAT");
                                    pc1.CashBack.add(te);
                                }
                            }
                            if (!pChannel1.isNull("PaymentChannelTunnels")) {
                                JSONArray PaymentChannelTunnels = pChannel1.getJSONArray("PaymentChannelTunnels");
                                for (int k1 = 0; k1 < PaymentChannelTunnels.length(); k1++) {
                                    JSONObject tunnel1 = PaymentChannelTunnels.getJSONObject(k1);
                                    TunnelEntity te = new TunnelEntity();
                                    te.PaymentChannelTunnelCode = tunnel1.getString("PaymentChannelTunnelCode");
                                    te.PaymentChannelAmountType = tunnel1.getString("PaymentChannelAmountType");
                                    te.PaymentChannelTreshold = tunnel1.getString("PaymentChannelTreshold");
                                    te.PaymentChannelTresholdType = tunnel1.getString("PaymentChannelTresholdType");
                                    te.PaymentChannelTunnelID = tunnel1.getString("PaymentChannelTunnelID");
                                    pc1.PaymentChannelsTunnels.add(te);
                                }
                            }
                            // A channel with sub-channels becomes an expandable group in the
                            // picker, and when it is the first channel, setData preselects its
                            // first sub-channel.
                            pc.ContainerPaymentChannels.add(pc1);
                        }
                    }
                    tse.Voucher.PaymentChannel.add(pc);
                }
                // setData builds the rows and preselects a channel; setPayentChannels then fills
                // each top-level channel's Balance label, which the picker's selection checks
                // compare against.
                setData();
                setPayentChannels();
            } else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            if (gs.LOG) {
                Log.i("ERROR", e.toString());
            }
        }
    }

    /**
     * Handles the two views registered in setData: Next starts payment after its checks, and
     * paymenttype opens the channel picker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.Next:
                // An exact comparison with 0 works because the total is either reset to 0 or a sum
                // of parsed amounts; a cart whose paidAmount values add up to 0 is refused the
                // same way.
                if (totalAmountTicket == 0) {
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                } else if (paymenttype.getText().toString().length() <= 0) {
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                } else {
                    // Three login states: Active "true" proceeds to setDataAfterValidation,
                    // Activation "1" asks an earlier user to log in again, and anyone else goes
                    // straight to LoginActivity. Both login paths use request code 1, whose
                    // RESULT_OK reloads the channels in onActivityResult.
                    if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                        setDataAfterValidation();
                    } else if (securePreferences.getString(Constant.Activation).equals("1")) {
                        previousUserNotifyDialog();

                    } else {
                        Intent mIntent1 = new Intent(context, LoginActivity.class);
                        mIntent1.putExtra("ActivityResult", true);
                        mIntent1.putExtra("ReturnBackOnSamePage", true);
                        // Request code 1 makes a successful return run
                        // GetServiceForPaymentChannel, so the wallet balance labels reflect the
                        // login.
                        startActivityForResult(mIntent1, 1);
                    }
                }
                break;
            case R.id.paymenttype:
                // The picker dialog is built fresh on each tap with the CustomDialog style;
                // requestFeature has to run before setContentView further down, as Android
                // requires for window features.
                final Dialog settingsDialog = new Dialog(context, R.style.CustomDialog);
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                // The adapter gets the live tse.Voucher.PaymentChannel list, and the listeners
                // below index that same list by the group and child positions they receive.
                final ContainerPaymentChannelAdapter cpca = new ContainerPaymentChannelAdapter(this, tse.Voucher.PaymentChannel);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
                View v1 = inflater.inflate(R.layout.payment_expandable_list, null, false);
                ExpandableListView expandableListView = (ExpandableListView) v1.findViewById(R.id.expandableListView);
                expandableListView.setAdapter(cpca);
                TextView title = (TextView) v1.findViewById(R.id.title);
                title.setText(getResources().getString(R.string.selectPaymentChannel));
                expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Groups with sub-channels just expand; plain channels are selected directly
                        if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.size() > 0) {

                        } else {
                            // Codes ending in "-W" are checked against login state: a user who is
                            // not Active is sent to LoginActivity, and a channel whose Balance
                            // equals the addAccount text set by setPayentChannels gets a toast
                            // instead of a selection. Each of the three outcomes then closes the
                            // dialog.
                            if (tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") && !securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                                Intent mIntent1 = new Intent(context, LoginActivity.class);
                                mIntent1.putExtra("ActivityResult", true);
                                startActivityForResult(mIntent1, 1);
                            } else if (tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") && tse.Voucher.PaymentChannel.get(groupPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
                                Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
                            } else {
                                tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition);
                                paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
                                // getAmount recomputes only the displayed amounts; the cart and
                                // totalAmountTicket stay as they are.
                                getAmount();
                            }
                            settingsDialog.cancel();
                        }
                    }
                });
                // Sub-channel taps go through the same "-W" login and addAccount checks as plain
                // groups, plus a WalletBalance check before selecting.
                expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                        if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") && !securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                            Intent mIntent1 = new Intent(context, LoginActivity.class);
                            mIntent1.putExtra("ActivityResult", true);
                            startActivityForResult(mIntent1, 1);
                        } else if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") && tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
                            Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
                        } else {
                            // A sub-channel is selected only when uc.nullCheck accepts its
                            // WalletBalance; otherwise the noAccount toast shows and the previous
                            // choice stays.
                            if (uc.nullCheck(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).WalletBalance)) {
                                tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition);
                                paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
                                getAmount();
                            } else {
                                Toast.makeText(context, getResources().getString(R.string.noAccount), Toast.LENGTH_LONG).show();
                            }
                        }
                        settingsDialog.cancel();
                        // Returning false leaves the click unconsumed by this listener; the dialog
                        // is already cancelled above.
                        return false;
                    }
                });
                final Button cancelButton = (Button) v1.findViewById(R.id.cancel);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        settingsDialog.cancel();
                    }
                });
                settingsDialog.setContentView(v1);
                settingsDialog.show();
                break;
        }
    }

    /**
     * Asks a user whose Activation flag is "1" but who is not Active to log in again; Yes opens
     * LoginActivity with request code 1 and the same extras as Next, and Cancel only closes the
     * dialog.
     */
    void previousUserNotifyDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(getResources().getString(R.string.Login));
        alertDialog.setMessage(getResources().getString(R.string.registerAgain));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent mIntent1 = new Intent(context, LoginActivity.class);
                mIntent1.putExtra("ActivityResult", true);
                mIntent1.putExtra("ReturnBackOnSamePage", true);
                startActivityForResult(mIntent1, 1);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Loads url into selectedLogo with the shared options; the listener's four callbacks are
     * empty, so loading outcomes have no effect beyond what the options display.
     */
    void initIcon(String url) {

        ImageView imageView = (ImageView) findViewById(R.id.selectedLogo);
        imageLoader.displayImage(url, imageView, options,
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
     * Rebuilds s from the current selection and total, repeats getAmount's arithmetic so the
     * amount texts are refreshed, fills the request fields and runs the local CheckValidation
     * before any network call. Commission and VAT are computed on the converted amount before
     * fees, and the tunnel on the amount after fees.
     */
    void setDataAfterValidation() {
        s = new ServicePaymentEntity();
        pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
        Log.d("spaymentAmount1", "" + totalAmountTicket);
        s.serviceamount = Double.toString(totalAmountTicket);
        Log.d("spaymentAmount2", "" + Double.toString(totalAmountTicket));
        // Currency codes are compared ignoring case, and equal codes skip the rate. Example: total
        // 50 and PaymentChannelConversionRate "1.5" give pcr 1.5, amount 50.0 and s.paymentamount
        // = uc.FormatNumber(75.0); the conversion line reads "50.0 " plus the service code, " = ",
        // that value and the channel code.
        if (tse.Voucher.ServiceThreeCurrencyCode.equalsIgnoreCase(pc)) {
            s.paymentamount = Double.toString(totalAmountTicket);
        } else {
            // Commas are stripped before parsing, so a rate such as "1,000.5" parses as 1000.5.
            double pcr = Double.parseDouble(tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.replace(",", ""));
            double amount = Double.parseDouble(Double.toString(totalAmountTicket).replace(",", ""));
            s.paymentamount = uc.FormatNumber(pcr * amount);
            Log.d("spaymentAmount3", "" + pcr);
            conversion.setText(Double.toString(amount) + " " + tse.Voucher.ServiceThreeCurrencyCode + " = " + s.paymentamount + " " + tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode);

        }
        // Fees below zero are clamped to 0, so they neither lower the total nor appear in the
        // breakdown. Commission is computed before VAT here, the reverse of getAmount; both
        // receive only the channel and the converted amount.
        double comm = uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
        if (comm <= 0) {
            comm = 0;
        }
        double vat = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
        if (vat <= 0) {
            vat = 0;
        }
        // Cash back receives the clamped vat and comm as well as the converted amount.
        double cashBack = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount, vat, comm);
        if (cashBack <= 0) {
            cashBack = 0;
        }
        double tamount = Double.parseDouble(s.paymentamount.replace(",", ""));
        // Only commission and VAT are added; cash back is shown but never subtracted. Example:
        // converted 75, commission 2 and VAT 0.3 give uc.FormatNumber(77.3). As in getAmount, the
        // sum passes through uc.FormatNumber.
        s.paymentamount = uc.FormatNumber(tamount + vat + comm);


        // The breakdown is shown only when some fee or cash back is positive. Its first line
        // appends comm and vat as raw doubles, for example " + 2.0 + 0.3", while the lines after
        // it pass each value through uc.FormatNumber.
        if (vat > 0 || comm > 0 || cashBack > 0) {
            String materialAmount = uc.FormatNumber(tamount);
            if (comm > 0) {
                materialAmount = materialAmount + " + " + comm;
            }
            if (vat > 0) {
                materialAmount = materialAmount + " + " + vat;
            }
            materialAmount = materialAmount + " = " + s.paymentamount + " " + pc + "\n";
            if (comm > 0) {
                if (cc.equalsIgnoreCase("NG")) {
                    materialAmount = materialAmount + getResources().getString(R.string.commissionNG) + " = " + uc.FormatNumber(comm) + " " + pc + "\n";
                } else {
                    materialAmount = materialAmount + uc.getComString(uc.FormatNumber(comm), pc, lang, context) + "\n";
                }

            }
            if (vat > 0) {
                materialAmount = materialAmount + getResources().getString(R.string.vat) + " = " + uc.FormatNumber(vat) + " " + pc + "\n";
            }
            if (cashBack > 0) {
                materialAmount = materialAmount + getResources().getString(R.string.cashback) + " = " + uc.FormatNumber(cashBack) + " " + pc;
            }
            commission.setText(materialAmount);
        }


        if (gs.LOG) {
            Log.i("VOUCHERAMOUNT", s.paymentamount);
        }
        if (gs.LOG) {
            Log.i("PaymentChannelCode", tse.Voucher.selectedPaymentChannel.PaymentChannelCode);
        }

        // The plate number of the first ticket is sent as the account number
        if (gs.ticketInfoModelArrayList.size() > 0) {
            String MobileNumber = gs.ticketInfoModelArrayList.get(0).plateNumber;
            s.MobileNumber = MobileNumber;
        }

        // s.Commission, s.VAT and s.CB are the strings confirmationDialogue1 compares with "0" to
        // decide which lines to show.
        s.Commission = uc.FormatNumber(comm);
        s.paymentChannelName = tse.Voucher.selectedPaymentChannel.PaymentChannelName;
        s.serviceType = "Ticket";
        s.ServiceCode = tse.Voucher.ServiceCode;
        s.paymentchannel = tse.Voucher.selectedPaymentChannel.PaymentChannelCode;
        s.PaymentType = tse.Voucher.selectedPaymentChannel.PaymentType;
        s.paymentcurrencycode = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
        s.servicecurrencyCode = tse.Voucher.ServiceThreeCurrencyCode;
        s.URL = tse.Voucher.selectedPaymentChannel.PaymentChannelLink;
        s.country = securePreferences.getString(Constant.CCountryTwoLetterCode);
        // The tunnel is chosen from the amount including fees, read back from the formatted
        // string, so it follows any rounding uc.FormatNumber applied.
        tamount = Double.parseDouble(s.paymentamount.replace(",", ""));
        s.tunnel = uc.GetTunnel(tse.Voucher.selectedPaymentChannel.PaymentChannelsTunnels, tamount);
        s.serviceconfigID = tse.Voucher.ServiceConfigID;
        s.servicepaymentid = tse.Voucher.selectedPaymentChannel.ServicePaymentID;
        s.paymentconfigid = tse.Voucher.selectedPaymentChannel.PaymentChannelConfigID;
        s.countryid = securePreferences.getString(Constant.CCountryID);
        s.VAT = uc.FormatNumber(vat);
        s.CB = uc.FormatNumber(cashBack);
        s.WalletBalance = tse.Voucher.selectedPaymentChannel.WalletBalance;


        // temp carries the request fields for both network tasks; Amount and serviceamount are the
        // ticket total in the service currency as Double.toString gives it, for example "15.5",
        // while paymentamount is the formatted total with fees. serviceName gets the service code,
        // not a display name.
        TrackIDEntity temp = new TrackIDEntity();
        temp.PaymentChannelCode = s.paymentchannel;
        temp.paymenttype = s.PaymentType;
        temp.ServiceCode = s.ServiceCode;
        temp.mobilenumber = s.MobileNumber;
        temp.Amount = Double.toString(totalAmountTicket);
        temp.serviceName = s.ServiceCode;
        temp.countryCode = s.country;
        temp.serviceamount = Double.toString(totalAmountTicket);
        temp.servicecurrencyCode = s.servicecurrencyCode;
        temp.paymentamount = s.paymentamount;
        temp.paymentcurrencycode = s.paymentcurrencycode;
        temp.serviceconfigID = s.serviceconfigID;
        temp.servicepaymentid = s.servicepaymentid;
        temp.paymentconfigid = s.paymentconfigid;
        temp.countryid = s.countryid;
        temp.deviceudidid = securePreferences.getString(Constant.UUID);
        temp.customerid = securePreferences.getString(Constant.UserID);
        if (gs.LOG) {
            Log.i("CHECKVALIDATIONPARAM", tse.validation + ":" + s.serviceamount + ":" + s.paymentamount + ":" + s.countryid + ":" + s.servicepaymentid + ":" + s.paymentconfigid + ":" + s.serviceconfigID);
        }
        // Local limits check against tse.validation, with both amounts parsed back from their
        // strings; on failure its message is shown and no request is sent.
        ValidityCheck vc = uc.CheckValidation(context, tse.validation, Double.parseDouble(s.serviceamount.replace(",", "")), Double.parseDouble(s.paymentamount.replace(",", "")), s.countryid, s.servicepaymentid, s.paymentconfigid, s.serviceconfigID, s.servicecurrencyCode, s.paymentcurrencycode);
        if (!vc.Status) {
            uc.ShowErrorDialog(vc.Msg, context);
        } else {
            // The network checks start here: ValidateAmount first, then gettrackidv2 from that
            // task's success path.
            new ValidateAmountService(temp).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // The default onBackPressed finishes the activity; the cart is then reset, so tickets
        // checked here are not carried into the next visit.
        super.onBackPressed();
        // Clear the saved cart
        JSONArray jsonArray = new JSONArray();
        // The second argument is the item count as a string; the new empty array gives "0", the
        // same value Pay passes.
        uc.saveSharedPrefs(jsonArray.toString(), String.valueOf(jsonArray.length()), context);
    }

    /**
     * Shows every field of one ticket as a "label: value" line in a centered dialog whose window
     * background is transparent. It is opened by a row's underlined detail link, and its cancel
     * button only closes it.
     */
    private void ticketDetailDialogue(TicketInfoModel ticketInfoModel) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ticketdetaildialogue);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

        StringBuilder summery = new StringBuilder();
        summery.append(uc.GetString(R.string.ticketBarcode, context) + ": " + ticketInfoModel.ticketBarcode + "\n");
        summery.append(uc.GetString(R.string.plateNumber, context) + ": " + ticketInfoModel.plateNumber + "\n");
        summery.append(uc.GetString(R.string.ticketSurcharge, context) + ": " + ticketInfoModel.ticketSurcharge + "\n");
        summery.append(uc.GetString(R.string.ticketDate, context)+": "+ticketInfoModel.ticketDate+"\n");
        summery.append(uc.GetString(R.string.area, context)+": "+ticketInfoModel.area+"\n");
        summery.append(uc.GetString(R.string.zone, context)+": "+ticketInfoModel.zone+"\n");
        summery.append(uc.GetString(R.string.subZone, context)+": "+ticketInfoModel.subZone+"\n");
        summery.append(uc.GetString(R.string.vehicleManufacturer, context)+": "+ticketInfoModel.vehicleManufacturer+"\n");
        summery.append(uc.GetString(R.string.vehicleType, context)+": "+ticketInfoModel.vehicleType+"\n");
        summery.append(uc.GetString(R.string.vehicleColor, context)+": "+ticketInfoModel.vehicleColor+"\n");
        summery.append(uc.GetString(R.string.ticketPendingPayment, context)+": "+ticketInfoModel.ticketPendingPayment+"\n");
        summery.append(uc.GetString(R.string.ticketPayment, context)+": "+ticketInfoModel.ticketPayment+"\n");

        TextView detail = (TextView) dialog.findViewById(R.id.text);
        detail.setText(summery.toString());

        Button cancel = (Button) dialog.findViewById(R.id.scancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Shows the summary before payment: track ID, service name, channel name, service amount with
     * currency, the optional commission, VAT and cash-back lines, and the total. Each optional
     * line is left out only when its string is exactly "0", so whether a zero fee is hidden
     * depends on what uc.FormatNumber returns for 0.
     */
    private void confirmationDialogue1(final String sTrackID, String smobileNumber, String sserviceName, String spayment_type, String stot, String scommision, String samount, String smaterialCharges, String svat, String scashback) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.summerydialogue1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);

        StringBuilder summery = new StringBuilder();
        // Both branches append the same labels in the same order; the wording comes from the
        // string resources of the current locale.
        if (lang.toLowerCase().equals("ar")) {
            summery.append(uc.GetString(R.string.srefNo, context) + ": " + sTrackID + "\n");
            summery.append(uc.GetString(R.string.sservice, context) + ": " + sserviceName + "\n");
            summery.append(uc.GetString(R.string.spayment_type, context) + ": " + spayment_type + "\n");
            summery.append(uc.GetString(R.string.ServiceAmount, context) + ": " + smaterialCharges + "\n");
            if (!scommision.equalsIgnoreCase("0")) {
                if (cc.equalsIgnoreCase("NG")) {
                    summery.append(getResources().getString(R.string.commissionNG) + ": " + scommision + " " + pc + "\n");
                } else {
                    summery.append(uc.getComString(scommision, pc, lang, context) + "\n");
                }

            }
            if (!svat.equalsIgnoreCase("0")) {
                summery.append(getResources().getString(R.string.vat) + ": " + svat + " " + pc + "\n");
            }
            if (!scashback.equalsIgnoreCase("0")) {
                summery.append(getResources().getString(R.string.cashback) + ": " + scashback + " " + pc + "\n");
            }
            summery.append(uc.GetString(R.string.stot, context) + ": " + stot + "\n");
        } else {
            summery.append(uc.GetString(R.string.srefNo, context) + ": " + sTrackID + "\n");
            summery.append(uc.GetString(R.string.sservice, context) + ": " + sserviceName + "\n");
            summery.append(uc.GetString(R.string.spayment_type, context) + ": " + spayment_type + "\n");
            summery.append(uc.GetString(R.string.ServiceAmount, context) + ": " + smaterialCharges + "\n");
            if (!scommision.equalsIgnoreCase("0")) {
                if (cc.equalsIgnoreCase("NG")) {
                    summery.append(getResources().getString(R.string.commissionNG) + ": " + scommision + " " + pc + "\n");
                } else {
                    summery.append(uc.getComString(scommision, pc, lang, context) + "\n");
                }

            }
            if (!svat.equalsIgnoreCase("0")) {
                summery.append(getResources().getString(R.string.vat) + ": " + svat + " " + pc + "\n");
            }
            if (!scashback.equalsIgnoreCase("0")) {
                summery.append(getResources().getString(R.string.cashback) + ": " + scashback + " " + pc + "\n");
            }
            summery.append(uc.GetString(R.string.stot, context) + ": " + stot + "\n");
        }

        TextView detail = (TextView) dialog.findViewById(R.id.text);
        detail.setText(summery.toString());

        Button cancel = (Button) dialog.findViewById(R.id.scancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        Button sSubmit = (Button) dialog.findViewById(R.id.sSubmit);
        sSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submit hands the track ID to Pay, which finishes this activity before starting
                // the next screen; the dialog is cancelled afterwards.
                Pay(sTrackID);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Recomputes the converted amount and fees for the current total and selected channel and
     * shows them, without touching the cart. It replaces s with a new entity each time. Failures
     * inside the try, such as an unparseable rate, are only printed, leaving the texts as far as
     * they were set.
     */
    private void getAmount() {
        conversion.setText("");
        commission.setText("");
        s = new ServicePaymentEntity();
        try {
            // Reading pc needs a selected channel; a null selection throws a NullPointerException
            // that the catch below prints.
            pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
            if (tse.Voucher.ServiceThreeCurrencyCode.equalsIgnoreCase(pc)) {
                s.paymentamount = Double.toString(totalAmountTicket);
            } else {
                double pcr = Double.parseDouble(tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.replace(",", ""));
                double amount = Double.parseDouble(Double.toString(totalAmountTicket).replace(",", ""));
                s.paymentamount = uc.FormatNumber(pcr * amount);
                conversion.setText(Double.toString(amount) + " " + tse.Voucher.ServiceThreeCurrencyCode + " = " + s.paymentamount + " " + tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode);
            }
            // VAT comes before commission here; the clamping is the same as in
            // setDataAfterValidation.
            double vat = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
            if (vat <= 0) {
                vat = 0;
            }
            double comm = uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
            if (comm <= 0) {
                comm = 0;
            }
            double cashBack = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount, vat, comm);
            if (cashBack <= 0) {
                cashBack = 0;
            }
            double tamount = Double.parseDouble(s.paymentamount.replace(",", ""));
            // This sum also leaves cash back out; within this method s.paymentamount only feeds
            // the breakdown text and the PREPAIDAMOUNT log.
            s.paymentamount = uc.FormatNumber(tamount + vat + comm);
            if (vat > 0 || comm > 0 || cashBack > 0) {
                String materialAmount = uc.FormatNumber(tamount);
                if (comm > 0) {
                    materialAmount = materialAmount + " + " + comm;
                }
                if (vat > 0) {
                    materialAmount = materialAmount + " + " + vat;
                }
                materialAmount = materialAmount + " = " + s.paymentamount + " " + pc + "\n";
                if (comm > 0) {
                    if (cc.equalsIgnoreCase("NG")) {
                        materialAmount = materialAmount + getResources().getString(R.string.commissionNG) + " = " + uc.FormatNumber(comm) + " " + pc + "\n";
                    } else {
                        materialAmount = materialAmount + uc.getComString(uc.FormatNumber(comm), pc, lang, context) + "\n";
                    }

                }
                if (vat > 0) {
                    materialAmount = materialAmount + getResources().getString(R.string.vat) + " = " + uc.FormatNumber(vat) + " " + pc + "\n";
                }
                if (cashBack > 0) {
                    materialAmount = materialAmount + getResources().getString(R.string.cashback) + " = " + uc.FormatNumber(cashBack) + " " + pc;
                }
                commission.setText(materialAmount);
            }
            if (gs.LOG) {
                Log.i("PREPAIDAMOUNT", s.paymentamount);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates one ticket_detail_custom row per ticket into linearCheck, showing barcode and
     * surcharge in the service currency, an underlined detail link and a checkbox. It appends
     * without clearing linearCheck, so a second call would add a second set of rows.
     */
    public void showItems() {

        checkinfo = new CheckBox[gs.ticketInfoModelArrayList.size()];
        btnView = new TextView[gs.ticketInfoModelArrayList.size()];

        for (int i = 0; i < gs.ticketInfoModelArrayList.size(); i++) {

            inflateLayout = (RelativeLayout) View.inflate(this, R.layout.ticket_detail_custom, null);
            // The view ids hold the ticket's index in the list
            checkinfo[i] = (CheckBox) inflateLayout.findViewById(R.id.chkBox);
            // Replacing the layout id with i is what lets both listeners below recover the row
            // index from the view.
            checkinfo[i].setId(i);

            btnView[i] = (TextView) inflateLayout.findViewById(R.id.detailes);
            btnView[i].setId(i);
            // Adds the underline flag to the existing paint flags, keeping the others.
            btnView[i].setPaintFlags(btnView[i].getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            barcode = (TextView) inflateLayout.findViewById(R.id.barcode);
            amount = (TextView) inflateLayout.findViewById(R.id.amount);

            barcode.setText(getResources().getString(R.string.barCode) + " " + gs.ticketInfoModelArrayList.get(i).ticketBarcode);
            // The amount shown is the raw ticketSurcharge string, the same value the cart stores
            // as paidAmount.
            amount.setText(getResources().getString(R.string.tktamount) + " " + gs.ticketInfoModelArrayList.get(i).ticketSurcharge + " " + tse.Voucher.ServiceThreeCurrencyCode);
            btnView[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // v.getId() is the row index set above, so each link opens its own ticket even
                    // though the listeners share one code path.
                    ticketDetailDialogue(gs.ticketInfoModelArrayList.get(v.getId()));
                }
            });

            // The row listener refreshes selectAll, then adds or removes this ticket in the cart
            // and rebuilds the total. It also fires for setChecked calls from checkAllItemsInfo
            // and removeAllItems that change the state, not only for taps.
            checkinfo[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    myBooleanArray = new ArrayList<>();
                    checkAllCondition = false;

                    for (int i = 0; i < gs.ticketInfoModelArrayList.size(); i++)
                        myBooleanArray.add(checkinfo[i].isChecked());

                    // selectAll follows the rows: with one row unchecked it is cleared, and
                    // checking that last row again sets it.
                    if (areAllTrue()) {
                        selectAll.setChecked(true);
                    } else {
                        selectAll.setChecked(false);
                    }

                    String ticketBarCode = gs.ticketInfoModelArrayList.get(buttonView.getId()).ticketBarcode;
                    String surchargeAmount = gs.ticketInfoModelArrayList.get(buttonView.getId()).ticketSurcharge;

                    if (isChecked) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("ticketBarcode", ticketBarCode);
                            obj.put("paidAmount", surchargeAmount);
                            // The barcode is the cart key: CheckItemInCart stops a ticket already
                            // in the cart from being added twice, for example when
                            // checkAllItemsInfo runs again after select-all.
                            if (!uc.CheckItemInCart(ticketBarCode, TicketDetailActivity.this)) {
                                uc.AddItemToCart(TicketDetailActivity.this, obj);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Recompute the total from the cart
                        String items = uc.GetAllCartItems(context);
                        try {
                            JSONArray jsonArray = new JSONArray(items);
                            // The total is rebuilt from the whole cart, not adjusted by this row
                            // alone. Example: paidAmount values "10" and "5.5" give 15.5. A
                            // paidAmount that Double.parseDouble rejects ends the loop early,
                            // resets totalAmountTicket to 0, skips getAmount and shows the
                            // generic error.
                            totalAmountTicket = 0;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String jsonString = jsonObject.getString("paidAmount");
                                totalAmountTicket = totalAmountTicket + Double.parseDouble(jsonString);
                            }
                            getAmount();
                        } catch (Exception e) {
                            totalAmountTicket = 0;
                            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                        }

                    } else {
                        // On uncheck the barcode is removed and the total is rebuilt the same way;
                        // any failure here is swallowed without a dialog, leaving whatever
                        // totalAmountTicket held at that point.
                        uc.RemoveItemFromCart(ticketBarCode, TicketDetailActivity.this);
                        String items = uc.GetAllCartItems(context);
                        try {
                            JSONArray jsonArray = new JSONArray(items);
                            totalAmountTicket = 0;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String jsonString = jsonObject.getString("paidAmount");
                                totalAmountTicket = totalAmountTicket + Double.parseDouble(jsonString);
                            }
                            getAmount();
                        } catch (Exception e) {
                        }
                    }
                }
            });

            linearCheck.addView(inflateLayout);
        }


    }

    /**
     * Checks every row, makes sure each ticket is in the cart, then sums the whole cart into
     * totalAmountTicket and calls getAmount. Each setChecked(true) on an unchecked row also fires
     * the row listener, which does its own add and sum; the sum made here is the one that remains.
     * Example: surcharges "20" and "7.25" leave 27.25. Failures while summing are swallowed.
     */
    public void checkAllItemsInfo() {

        for (int i = 0; i < gs.ticketInfoModelArrayList.size(); i++) {
            checkinfo[i].setChecked(true);
            String ticketBarCode = gs.ticketInfoModelArrayList.get(i).ticketBarcode;
            String surchargeAmount = gs.ticketInfoModelArrayList.get(i).ticketSurcharge;
            JSONObject obj = new JSONObject();
            try {
                obj.put("ticketBarcode", ticketBarCode);
                obj.put("paidAmount", surchargeAmount);
                if (!uc.CheckItemInCart(ticketBarCode, TicketDetailActivity.this)) {
                    uc.AddItemToCart(TicketDetailActivity.this, obj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String items = uc.GetAllCartItems(context);
        try {
            JSONArray jsonArray1 = new JSONArray(items);
            Log.d("data Ticket is", "" + jsonArray1.length());
            totalAmountTicket = 0;
            // The total covers everything saved in the cart, not just the rows shown, since it is
            // read back from uc.GetAllCartItems.
            for (int i = 0; i < jsonArray1.length(); i++) {
                JSONObject jsonObject = jsonArray1.getJSONObject(i);
                String jsonString = jsonObject.getString("paidAmount");
                totalAmountTicket = totalAmountTicket + Double.parseDouble(jsonString);
                Log.d("data os", "" + jsonArray1.get(i));
            }
            getAmount();
        } catch (Exception e) {
        }
    }

    /**
     * Unchecks every row; rows already unchecked do not fire their listener, since their state
     * does not change, and the others remove themselves from the cart and call getAmount. The
     * total is then forced to 0 without another getAmount, so the texts keep what the last row's
     * call showed.
     */
    public void removeAllItems() {

        for (int i = 0; i < gs.ticketInfoModelArrayList.size(); i++) {
            checkinfo[i].setChecked(false);
        }
        totalAmountTicket = 0;
    }

    /**
     * Returns true as soon as any row is checked, and false when none is or the snapshot is empty.
     */
    public boolean statusElements() {

        for (Boolean status : myBooleanArray) {
            if (status == true) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when no row is unchecked; an empty snapshot, with no tickets, also gives true.
     */
    public boolean areAllTrue() {

        return !myBooleanArray.contains(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return to request code 1 triggers the reload; cancelled logins and
        // other codes leave the channel list as it is.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            new GetServiceForPaymentChannel().execute();
        }
    }

    /**
     * Sets the Balance label of each top-level channel from the stored wallet code, balance,
     * currency and login flag; the picker's addAccount check reads it. Sub-channels are not given
     * a Balance here. Any failure shows the generic error.
     */
    void setPayentChannels() {
        try {
            String wcode = securePreferences.getString(Constant.WCODE);
            String wp = securePreferences.getString(Constant.WBALANCE);
            String wcurrency = securePreferences.getString(Constant.WCURRENCY);
            String Active = securePreferences.getString(Constant.Active);
            for (int i = 0; i < tse.Voucher.PaymentChannel.size(); i++) {
                PaymentChannelService pc = tse.Voucher.PaymentChannel.get(i);
                // The exact WCODE match is tested first, so the user's own wallet shows "balance
                // currency", for example "120.50 " plus the currency, even if its code also ends
                // in "-W". Other "-W" channels show addAccount when logged in and notLogged
                // otherwise, and all remaining channels get an empty string.
                if (pc.PaymentChannelCode.equals(wcode)) {
                    tse.Voucher.PaymentChannel.get(i).Balance = wp + " " + wcurrency;
                } else if (pc.PaymentChannelCode.endsWith("-W") && Active.equalsIgnoreCase("true")) {
                    tse.Voucher.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.addAccount);
                } else if (pc.PaymentChannelCode.endsWith("-W")) {
                    tse.Voucher.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.notLogged);
                } else {
                    tse.Voucher.PaymentChannel.get(i).Balance = "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }
    }

    /**
     * Completes s with the track ID, service instruction and both service names, finishes this
     * screen, clears the cart and starts the next screen for the selected channel's payment type.
     */
    private void Pay(String TrackID) {
        s.TrackID = TrackID;
        s.instruction = uc.getServiceInfo(tse.ServiceInfo, tse.Voucher.ServiceID, lang);
        s.serviceName = uc.getString(recharge.Translationssg, recharge.ServiceGroupName, lang);
        s.serviceNameEng = recharge.ServiceGroupName;
        // finish() runs before the next screen starts, so this screen is not returned to. The
        // cart is cleared as onBackPressed does, so the paid tickets are not counted again.
        finish();
        uc.saveSharedPrefs(new JSONArray().toString(), "0", context);
        try {
            // "ONEGLOBALWALLET" in any case goes through the wallet check: an Active user confirms
            // with FingerPrintActivity when FingureprintAuthentication is "true", otherwise with
            // WalletPasswordActivity, and a user who is not Active is sent to LoginActivity. Every
            // other payment type opens PaymentActivity. Each of these screens except the login
            // gets s as the ServicePaymentDetails extra.
            if (tse.Voucher.selectedPaymentChannel.PaymentType.equalsIgnoreCase("ONEGLOBALWALLET")) {
                if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                    if (securePreferences.getString(Constant.FingureprintAuthentication).equalsIgnoreCase("true")) {
                        Intent mIntent = new Intent(context, FingerPrintActivity.class);
                        mIntent.putExtra("ServicePaymentDetails", s);
                        startActivity(mIntent);
                    } else {
                        Intent mIntent = new Intent(context, WalletPasswordActivity.class);
                        mIntent.putExtra("ServicePaymentDetails", s);
                        startActivity(mIntent);
                    }
                } else {
                    Intent mIntent1 = new Intent(context, LoginActivity.class);
                    mIntent1.putExtra("ActivityResult", true);
                    mIntent1.putExtra("ReturnBackOnSamePage", true);
                    startActivityForResult(mIntent1, 1);
                }
            } else {
                Intent mIntent = new Intent(context, PaymentActivity.class);
                mIntent.putExtra("ServicePaymentDetails", s);
                startActivity(mIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
        }
    }

    /**
     * Refreshes only the channel list after a login: the same channel parsing as setServiceData,
     * then setPayentChannels for the new balance labels. Validations, service info, rows and the
     * current selection are left as they were. The list is cleared only after PaymentChannels is
     * found, so a reply without it keeps the old list, while a failure inside the loop leaves the
     * channels read so far.
     */
    void data(String res) {
        try {
            JSONObject jObj = new JSONObject(res);
            JSONObject StatusInfo = jObj.getJSONObject("StatusInfo");
            String status = StatusInfo.getString("Status");
            if (status.equals("1")) {
                if (jObj.isNull("OtherServiceDetails")) {
                    ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
                    return;
                }
                JSONObject OtherServiceDetails = jObj.getJSONObject("OtherServiceDetails");
                JSONObject ServiceOther = OtherServiceDetails.getJSONObject("ServiceOther");
                JSONArray PaymentChannels = ServiceOther.getJSONArray("PaymentChannels");
                tse.Voucher.PaymentChannel.clear();
                for (int j = 0; j < PaymentChannels.length(); j++) {
                    PaymentChannelService pc = new PaymentChannelService();
                    JSONObject pChannel = PaymentChannels.getJSONObject(j);
                    pc.PaymentChannelID = pChannel.getString("PaymentChannelID");
                    pc.PaymentChannelConfigID = pChannel.getString("PaymentChannelConfigID");
                    pc.ServicePaymentID = pChannel.getString("ServicePaymentID");
                    pc.PaymentChannelName = pChannel.getString("PaymentChannelName");
                    pc.PaymentChannelNameAR = pChannel.getString("PaymentChannelNameAR");
                    pc.PaymentChannelLink = pChannel.getString("PaymentChannelLink");
                    pc.PaymentChannelCode = pChannel.getString("PaymentChannelCode");
                    pc.PaymentChannelCurrency = pChannel.getString("PaymentChannelCurrency");
                    pc.PaymentChannelTwoCurrencyCode = pChannel.getString("PaymentChannelTwoCurrencyCode");
                    pc.PaymentChannelThreeCurrencyCode = pChannel.getString("PaymentChannelThreeCurrencyCode");
                    pc.PaymentChannelConversionRate = pChannel.getString("PaymentChannelConversionRate");
                    pc.PaymentTypeID = pChannel.getString("PaymentTypeID");
                    pc.PaymentType = pChannel.getString("PaymentType");
                    pc.WalletBalance = pChannel.getString("WalletBalance");
                    JSONObject Images = pChannel.getJSONObject("Images");
                    pc.Image = Images.getString("ImageURL1");
                    if (!pChannel.isNull("PaymentChannelsCommission")) {
                        JSONArray PaymentChannelsCommission = pChannel.getJSONArray("PaymentChannelsCommission");
                        for (int k = 0; k < PaymentChannelsCommission.length(); k++) {
                            JSONObject tunnel = PaymentChannelsCommission.getJSONObject(k);
                            CommissionEntity te = new CommissionEntity();
                            te.PaymentChannelCommission = tunnel.getString("PaymentChannelCommission");
                            te.PaymentChannelCommissionType = tunnel.getString("PaymentChannelCommissionType");
                            te.PaymentChannelTreshold = tunnel.getString("PaymentChannelTreshold");
                            te.PaymentChannelTresholdType = tunnel.getString("PaymentChannelTresholdType");
                            pc.PaymentChannelsCommission.add(te);
                        }
                    }
                    if (!pChannel.isNull("PaymentChannelsVATCommission")) {
                        JSONArray PaymentChannelsVATCommission = pChannel.getJSONArray("PaymentChannelsVATCommission");
                        for (int k = 0; k < PaymentChannelsVATCommission.length(); k++) {
                            JSONObject tunnel = PaymentChannelsVATCommission.getJSONObject(k);
                            CommissionEntity te = new CommissionEntity();
                            te.PaymentChannelCommission = tunnel.getString("PaymentChannelCommission");
                            te.PaymentChannelCommissionType = tunnel.getString("PaymentChannelCommissionType");
                            te.PaymentChannelTreshold = tunnel.getString("PaymentChannelTreshold");
                            te.PaymentChannelTresholdType = tunnel.getString("PaymentChannelTresholdType");
                            pc.VatCommission.add(te);
                        }
                    }
                    if (!pChannel.isNull("paymentChannelsCashBack")) {
                        JSONArray paymentChannelsCashBack = pChannel.getJSONArray("paymentChannelsCashBack");
                        for (int k = 0; k < paymentChannelsCashBack.length(); k++) {
                            JSONObject tunnel = paymentChannelsCashBack.getJSONObject(k);
                            CommissionEntity te = new CommissionEntity();
                            te.PaymentChannelCommission = tunnel.getString("PaymentChannelCommission");
                            te.PaymentChannelCommissionType = tunnel.getString("PaymentChannelCommissionType");
                            te.PaymentChannelTreshold = tunnel.getString("PaymentChannelTreshold");
                            te.PaymentChannelTresholdType = tunnel.getString("PaymentChannelTresholdType");
                            te.IncludeCommission = tunnel.getString("IncludeCommission");
                            te.IncludeVAT = tunnel.getString("IncludeVAT");
                            pc.CashBack.add(te);
                        }
                    }
                    if (!pChannel.isNull("PaymentChannelTunnels")) {
                        JSONArray PaymentChannelTunnels = pChannel.getJSONArray("PaymentChannelTunnels");
                        for (int k = 0; k < PaymentChannelTunnels.length(); k++) {
                            JSONObject tunnel = PaymentChannelTunnels.getJSONObject(k);
                            TunnelEntity te = new TunnelEntity();
                            te.PaymentChannelTunnelCode = tunnel.getString("PaymentChannelTunnelCode");
                            te.PaymentChannelAmountType = tunnel.getString("PaymentChannelAmountType");
                            te.PaymentChannelTreshold = tunnel.getString("PaymentChannelTreshold");
                            te.PaymentChannelTresholdType = tunnel.getString("PaymentChannelTresholdType");
                            te.PaymentChannelTunnelID = tunnel.getString("PaymentChannelTunnelID");
                            pc.PaymentChannelsTunnels.add(te);
                        }
                    }
                    if (!pChannel.isNull("ContainerPaymentChannels")) {
                        JSONArray ContainerPaymentChannels = pChannel.getJSONArray("ContainerPaymentChannels");
                        for (int k = 0; k < ContainerPaymentChannels.length(); k++) {
                            PaymentChannelService pc1 = new PaymentChannelService();
                            JSONObject pChannel1 = ContainerPaymentChannels.getJSONObject(k);
                            pc1.PaymentChannelID = pChannel1.getString("PaymentChannelID");
                            pc1.PaymentChannelConfigID = pChannel1.getString("PaymentChannelConfigID");
                            pc1.ServicePaymentID = pChannel1.getString("ServicePaymentID");
                            pc1.PaymentChannelName = pChannel1.getString("PaymentChannelName");
                            pc1.PaymentChannelNameAR = pChannel1.getString("PaymentChannelNameAR");
                            pc1.PaymentChannelLink = pChannel1.getString("PaymentChannelLink");
                            pc1.PaymentChannelCode = pChannel1.getString("PaymentChannelCode");
                            pc1.PaymentChannelCurrency = pChannel1.getString("PaymentChannelCurrency");
                            pc1.PaymentChannelTwoCurrencyCode = pChannel1.getString("PaymentChannelTwoCurrencyCode");
                            pc1.PaymentChannelThreeCurrencyCode = pChannel1.getString("PaymentChannelThreeCurrencyCode");
                            pc1.PaymentChannelConversionRate = pChannel1.getString("PaymentChannelConversionRate");
                            pc1.PaymentTypeID = pChannel1.getString("PaymentTypeID");
                            pc1.PaymentType = pChannel1.getString("PaymentType");
                            pc1.WalletBalance = pChannel1.getString("WalletBalance");
                            JSONObject Images1 = pChannel1.getJSONObject("Images");
                            pc1.Image = Images1.getString("ImageURL1");
                            if (!pChannel1.isNull("PaymentChannelsCommission")) {
                                JSONArray PaymentChannelsCommission = pChannel1.getJSONArray("PaymentChannelsCommission");
                                for (int k1 = 0; k1 < PaymentChannelsCommission.length(); k1++) {
                                    JSONObject tunnel1 = PaymentChannelsCommission.getJSONObject(k1);
                                    CommissionEntity te = new CommissionEntity();
                                    te.PaymentChannelCommission = tunnel1.getString("PaymentChannelCommission");
                                    te.PaymentChannelCommissionType = tunnel1.getString("PaymentChannelCommissionType");
                                    te.PaymentChannelTreshold = tunnel1.getString("PaymentChannelTreshold");
                                    te.PaymentChannelTresholdType = tunnel1.getString("PaymentChannelTresholdType");
                                    pc1.PaymentChannelsCommission.add(te);
                                }
                            }
                            if (!pChannel1.isNull("PaymentChannelsVATCommission")) {
                                JSONArray PaymentChannelsVATCommission = pChannel1.getJSONArray("PaymentChannelsVATCommission");
                                for (int k1 = 0; k1 < PaymentChannelsVATCommission.length(); k1++) {
                                    JSONObject tunnel1 = PaymentChannelsVATCommission.getJSONObject(k1);
                                    CommissionEntity te = new CommissionEntity();
                                    te.PaymentChannelCommission = tunnel1.getString("PaymentChannelCommission");
                                    te.PaymentChannelCommissionType = tunnel1.getString("PaymentChannelCommissionType");
                                    te.PaymentChannelTreshold = tunnel1.getString("PaymentChannelTreshold");
                                    te.PaymentChannelTresholdType = tunnel1.getString("PaymentChannelTresholdType");
                                    pc1.VatCommission.add(te);
                                }
                            }
                            if (!pChannel1.isNull("paymentChannelsCashBack")) {
                                JSONArray paymentChannelsCashBack = pChannel1.getJSONArray("paymentChannelsCashBack");
                                for (int k1 = 0; k1 < paymentChannelsCashBack.length(); k1++) {
                                    JSONObject tunnel1 = paymentChannelsCashBack.getJSONObject(k1);
                                    CommissionEntity te = new CommissionEntity();
                                    te.PaymentChannelCommission = tunnel1.getString("PaymentChannelCommission");
                                    te.PaymentChannelCommissionType = tunnel1.getString("PaymentChannelCommissionType");
                                    te.PaymentChannelTreshold = tunnel1.getString("PaymentChannelTreshold");
                                    te.PaymentChannelTresholdType = tunnel1.getString("PaymentChannelTresholdType");
                                    te.IncludeCommission = tunnel1.getString("IncludeCommission");
                                    te.IncludeVAT = tunnel1.getString("IncludeVAT");
                                    pc1.CashBack.add(te);
                                }
                            }
                            if (!pChannel1.isNull("PaymentChannelTunnels")) {
                                JSONArray PaymentChannelTunnels = pChannel1.getJSONArray("PaymentChannelTunnels");
                                for (int k1 = 0; k1 < PaymentChannelTunnels.length(); k1++) {
                                    JSONObject tunnel1 = PaymentChannelTunnels.getJSONObject(k1);
                                    TunnelEntity te = new TunnelEntity();
                                    te.PaymentChannelTunnelCode = tunnel1.getString("PaymentChannelTunnelCode");
                                    te.PaymentChannelAmountType = tunnel1.getString("PaymentChannelAmountType");
                                    te.PaymentChannelTreshold = tunnel1.getString("PaymentChannelTreshold");
                                    te.PaymentChannelTresholdType = tunnel1.getString("PaymentChannelTresholdType");
                                    te.PaymentChannelTunnelID = tunnel1.getString("PaymentChannelTunnelID");
                                    pc1.PaymentChannelsTunnels.add(te);
                                }
                            }
                            pc.ContainerPaymentChannels.add(pc1);
                        }
                    }
                    tse.Voucher.PaymentChannel.add(pc);
                }
                setPayentChannels();
            } else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            if (gs.LOG) {
                Log.i("ERROR", e.toString());
            }
        }
    }


    /**
     * First network step after Next: sends the plate number as msisdn, the service code, the
     * country and the ticket total to ValidateAmount. A reply not starting with "ERROR" is split
     * on ":::", and the part after the first marker must equal "true" to go on; any other value
     * shows ERRDiffAmount, and a reply without the marker throws and shows the generic error.
     */
    public class ValidateAmountService extends AsyncTask<String, Integer, String> {
        TrackIDEntity temp;

        public ValidateAmountService(TrackIDEntity temp) {
            this.temp = temp;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... param) {
            // The body is a single-quoted JSON-style string built by concatenation; the amount is
            // the unconverted total in the service currency.
            String pData = "{'msisdn':'" + temp.mobilenumber + "','serviceName':'" + temp.ServiceCode + "','countryCode':'" + temp.countryCode + "','amount':'" + temp.serviceamount + "'}";
            String res = uc.getServicesOM("ValidateAmount", pData, context);
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            if (gs.LOG) {
                Log.i("RESPONSESSSSS", result);
            }
            uc.hideDialog(loadingDialog);
            // This check differs from the service-detail tasks, which require an "OK" prefix; here
            // any reply without an "ERROR" prefix is parsed.
            if (!result.startsWith("ERROR")) {
                try {
                    String Validate = result.split(":::")[1];
                    if (Validate.equals("true")) {
                        new GetTrackIDService(temp).execute();
                    } else {
                        ShowErrorDialog.ShowErrorDialog(getString(R.string.ERRDiffAmount), context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                }
            } else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }

        /**
         * Nested in ValidateAmountService and started only from its success path; posts every temp
         * field to gettrackidv2. The reply after ":::" is JSON whose status object is keyed
         * "statusInfo", unlike the "StatusInfo" of the service details. Status "0" is a failure,
         * and any other status is treated as success and must carry "Trackid".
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
            protected String doInBackground(String... param) {
                String pData = "{'PaymentChannelCode':'" + temp.PaymentChannelCode + "','ServiceCode':'" + temp.ServiceCode + "','AccountInfo':'" + temp.mobilenumber + "','Amount':'" + temp.Amount + "','msisdn':'" + temp.mobilenumber
                        + "','serviceName':'" + temp.serviceName
                        + "','countryCode':'" + temp.countryCode
                        + "','serviceamount':'" + temp.serviceamount
                        + "','servicecurrencyCode':'" + temp.servicecurrencyCode
                        + "','paymentamount':'" + temp.paymentamount
                        + "','paymentcurrencycode':'" + temp.paymentcurrencycode
                        + "','serviceconfigID':'" + temp.serviceconfigID
                        + "','servicepaymentid':'" + temp.servicepaymentid
                        + "','paymentconfigid':'" + temp.paymentconfigid
                        + "','countryid':'" + temp.countryid
                        + "','customerid':'" + temp.customerid
                        + "','deviceudidid':'" + temp.deviceudidid
                        + "','paymenttype':'" + temp.paymenttype
                        + "'}";
                String res = uc.getServicesOM("gettrackidv2", pData, context);
                return res;
            }

            @Override
            protected void onPostExecute(String result) {
                if (gs.LOG) {
                    Log.i("RESPONSESSSSS", result);
                }
                uc.hideDialog(loadingDialog);
                if (!result.startsWith("ERROR")) {
                    try {
                        JSONObject jObj = new JSONObject(result.split(":::")[1]);
                        JSONObject StatusInfo = jObj.getJSONObject("statusInfo");
                        String status = StatusInfo.getString("Status");
                        if (status.equals("0")) {
                            String StatusDescription = StatusInfo.getString("StatusDescription");
                            // An "UNKNOWN ERROR" description gets the generic message; other
                            // failures show the description plus Infos.Info1, translated through
                            // uc.TranslateText with "Ar" or "Fr" for those languages, after which
                            // Info1 is appended once more. Every other language shows the
                            // untranslated text.
                            if (StatusDescription.startsWith("UNKNOWN ERROR")) {
                                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                            } else {
                                JSONArray Translations = StatusInfo.getJSONArray("Translations");
                                JSONObject Infos = StatusInfo.getJSONObject("Infos");
                                String Info1 = StatusDescription + " " + Infos.getString("Info1");

                                if (lang.toLowerCase().equals("ar")) {
                                    Info1 = uc.TranslateText(Translations, "Ar", Info1) + " " + Infos.getString("Info1");
                                } else if (lang.toLowerCase().equals("fr")) {
                                    Info1 = uc.TranslateText(Translations, "Fr", Info1) + " " + Infos.getString("Info1");
                                }
                                uc.ShowErrorDialog(Info1, context);
                            }
                        } else {
                            // Success builds the confirmation values: tot and set are the payment
                            // and service totals formatted with their currency codes, set1 is the
                            // total with fees from s followed by pc as stot, and s.Commission,
                            // s.VAT and s.CB pass through as they are. title and paymenttype
                            // supply the displayed service and channel names.
                            String TrackID = jObj.getString("Trackid");
                            String mobileNumber = temp.mobilenumber;
                            String serviceName = (title.getText().toString());
                            String paymentType = paymenttype.getText().toString();
                            String tot = uc.FormatNumber(Double.parseDouble(temp.paymentamount.replace(",", ""))) + " " + temp.paymentcurrencycode;
                            String set = uc.FormatNumber(Double.parseDouble(temp.serviceamount.replace(",", ""))) + " " + temp.servicecurrencyCode;
                            String set1 = uc.FormatNumber(Double.parseDouble(s.paymentamount.replace(",", "")));
                            confirmationDialogue1(TrackID, mobileNumber, serviceName, paymentType, set1 + " " + pc, s.Commission, tot, set, s.VAT, s.CB);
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

    }

    /**
     * Sends the same Getservicedetails1 request as GetService, but its reply goes to data, which
     * only rebuilds the channel list, rather than to setServiceData. A reply not starting with
     * "OK" shows the generic error.
     */
    public class GetServiceForPaymentChannel extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... param) {
            // Single quotes surround only the country and service codes; companyID, UserIdentifier
            // and categoryID are inserted without quotes.
            String rData = "{'countryCode':'" + securePreferences.getString(Constant.CCountryTwoLetterCode) + "','companyID':" + recharge.companyID + ",'UserIdentifier': " + securePreferences.getString(Constant.UserID) + ",'categoryID': " + recharge.ServiceCategoryID + ",'ServiceCode':'" + recharge.ServiceCode + "'}";
            String res = uc.getServicesOM("Getservicedetails1", rData, context);
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            if (gs.LOG) {
                Log.i("RESPONSESSSSS", result);
            }
            uc.hideDialog(loadingDialog);
            if (result.startsWith("OK")) {
                data(result.split(":::")[1]);
            } else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }
    }

    /**
     * Initial load started by onCreate: requests Getservicedetails1 for the operator in recharge
     * with the stored country and user ID. An "OK" reply passes the part after ":::" to
     * setServiceData; any other reply shows the generic error, and no ticket rows are built.
     */
    public class GetService extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... param) {
            String rData = "{'countryCode':'" + securePreferences.getString(Constant.CCountryTwoLetterCode) + "','companyID':" + recharge.companyID + ",'UserIdentifier': " + securePreferences.getString(Constant.UserID) + ",'categoryID': " + recharge.ServiceCategoryID + ",'ServiceCode':'" + recharge.ServiceCode + "'}";
            String res = uc.getServicesOM("Getservicedetails1", rData, context);
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            if (gs.LOG) {
                Log.i("RESPONSESSSSS", result);
            }
            uc.hideDialog(loadingDialog);
            if (result.startsWith("OK")) {
                // split(":::")[1] keeps only the text between the first and second markers if more
                // than one appears.
                setServiceData(result.split(":::")[1]);
            } else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }
    }
}
