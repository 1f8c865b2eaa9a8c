/*
 * Screen that loads one zakat-style service's setup from the server, then collects a mobile
 * number, up to two server-defined inputs and an amount, quotes the fees and starts payment. On
 * create, GetServiceDetails fetches the details and setServiceData parses them into the shared
 * model temp; setData then builds the dynamic fields and picks a default channel, and
 * setPayentChannels labels channel balances. The calculate button posts the inputs to
 * InputCallResponse, and only a successful reply sets booCalculate, which Next requires before
 * setDataAfterValidation recomputes totals, checks limits and requests a track ID. The track ID
 * reply opens a confirmation dialog whose submit passes servicePayment to a payment, fingerprint
 * or wallet-password screen. Login screens return with request code 1, which reloads the channels
 * through data().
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
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.lordavio.model.AliasListDetails;
import com.lordavio.model.CommissionEntity;
import com.lordavio.model.DonationCentersEntity;
import com.lordavio.model.DynamicInputEntity;
import com.lordavio.model.GoldSilverService;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.ServiceInfoEntity;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.model.TrackIDEntity;
import com.lordavio.model.TunnelEntity;
import com.lordavio.model.ValidationType;
import com.lordavio.model.ValidityCheck;
import com.lordavio.payment_receipt.FingerPrintActivity;
import com.lordavio.payment_receipt.PaymentActivity;
import com.lordavio.payment_receipt.WalletPasswordActivity;
import com.lordavio.utility.ContainerPaymentChannelAdapter;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.SpinAdapter;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State lives in fields shared by the click handlers and the three AsyncTask inner classes. The
 * tasks read CountryCode, zakat and securePreferences in doInBackground off the UI thread, and
 * write results back only in onPostExecute, which runs on the UI thread.
 */
public class ZakatUgandaActivity extends Activity implements View.OnClickListener {
    Context context;
    String lang;
    LinearLayout next;
    GlobalState gs;
    /**
     * Service model that setServiceData rebuilds from the details reply. It holds the payment
     * channel tree, the donation centres, the Alfitra values and selectedPaymentChannel, which
     * getAmount, setDataAfterValidation and Pay all read. It is null until the details reply has
     * been parsed.
     */
    GoldSilverService temp;
    /**
     * Each getAmount or setDataAfterValidation call replaces this with a new instance.
     * GetTrackIDService and Pay read whichever instance is current when they run.
     */
    ServicePaymentEntity servicePayment;
    /**
     * Two-letter country code read once in onCreate. It goes into the details and calculate
     * requests and decides between the NG and the default commission label.
     */
    String CountryCode;
    DisplayImageOptions options;
    File cacheDir;
    /**
     * edit1 and edit2 are only looked up in setData when the matching input is a TextField, so
     * they stay null for other input types.
     */
    EditText mobilenumber, amount, edit1, edit2;
    /**
     * Shows the Balance text returned by the calculate request; the calculate handler hides it
     * again at the start of each press.
     */
    TextView balance;
    /**
     * The commission view receives the fee breakdown written by getAmount and
     * setDataAfterValidation.
     */
    TextView label1, label2, conversion, commission;

    /**
     * btndrop1 and btndrop2 are only assigned in setData when the matching input is a DropDown.
     */
    Button btndrop1, btndrop2, paymenttype, calculate;
    UtilityClass uc;
    TelecomOperatorEntity zakat;
    /**
     * Index of the chosen item in inputarray.get(0).list and inputarray.get(1).list. -1 means
     * nothing has been picked yet, and both Calculate and Next reject that for DropDown inputs.
     */
    int selectDrop1 = -1, selectDrop2 = -1;
    TextView title;
    /**
     * Becomes true only when GetBalanceService gets a status "1" reply, and is reset to false at
     * the start of each Calculate press. Next refuses to continue while it is false.
     */
    boolean booCalculate = false;
    SecurePreferences securePreferences;
    /**
     * pc is the three-letter currency code of the selected channel, set by getAmount and
     * setDataAfterValidation. It is appended to every amount in the breakdown and the confirmation
     * text.
     */
    String pc = "", com_2 = "";
    /**
     * Process-wide ImageLoader instance. init passes it this screen's cache configuration before
     * the first display call.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Server-defined input descriptors in reply order. Only indices 0 and 1 drive the two optional
     * fields, their checks and the confirmation lines. setServiceData appends to the list without
     * clearing it.
     */
    ArrayList<DynamicInputEntity> inputarray = new ArrayList<DynamicInputEntity>();
    /**
     * Info entries from the details reply. setDataAfterValidation passes them to uc.getServiceInfo
     * to build servicePayment.instruction for the current language.
     */
    ArrayList<ServiceInfoEntity> serviceInfo = new ArrayList<ServiceInfoEntity>();
    /**
     * Amount rules from the Validations section. uc.CheckValidation receives them before the track
     * ID request is sent.
     */
    ArrayList<ValidationType> validation = new ArrayList<ValidationType>();

    /**
     * selecVal holds what is sent: the typed text, or the chosen item's ListVale. seleText holds
     * what is shown: the typed text, or LiastText. Only the calculate handler fills them.
     * setDataAfterValidation copies selecVal1 into DonationCentreId and selecVal2 into karats, and
     * the confirmation dialog prints seleText1 and seleText2.
     */
    String selecVal1 = "", seleText1 = "", selecVal2 = "", seleText2 = "";

    /**
     * The order matters here. context, uc, gs and securePreferences must exist before init,
     * because init uses uc and starts GetServiceDetails, whose doInBackground reads
     * securePreferences and CountryCode. If the ZakatInformation extra is missing, zakat stays
     * null, and init's first use of it lands in init's catch with the generic error.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zakat_uganda_activity);
        context = this;
        uc = new UtilityClass();
        gs = GlobalState.GetGlobalState();
        // Language code of the current locale. uc.getString uses it to pick a translation, and the
        // track-error and confirmation code compare it with "ar" and "fr".
        lang = getResources().getConfiguration().locale.getLanguage();
        zakat = (TelecomOperatorEntity) getIntent().getSerializableExtra("ZakatInformation");
        // Every preference this class reads, such as the session, wallet and user values, goes
        // through this SecurePreferences instance, opened with the names and keys held in
        // GlobalState.
        securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        CountryCode = securePreferences.getString(Constant.CCountryTwoLetterCode);
        init();
    }

    /**
     * Returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP finishes the activities stacked above an
     * existing MainActivity instead of adding another copy on top.
     */
    public void Home(View v) {
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Loads the service logo from path into selectedLogo using the options field. That field must
     * already be built, so init calls this only after creating options and initialising
     * imageLoader. The listener reacts to no load event; what an empty URI shows comes from
     * showImageForEmptyUri in options.
     */
    void initIcon(String path) {
        ImageView selectedLogo = (ImageView) findViewById(R.id.selectedLogo);
        imageLoader.displayImage(path, selectedLogo, options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String arg0, View arg1) {

            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {

            }

        });
    }

    /**
     * Wires the static views and their listeners, configures image loading, shows the logo and
     * then starts GetServiceDetails. Work that depends on the server reply, such as the dynamic
     * inputs and the default channel, is left to setServiceData. Any exception here, for example
     * from a null zakat, shows the generic error, and the details request is then not started.
     */
    void init() {
        try {
            mobilenumber = (EditText) findViewById(R.id.mobilenumber);
            amount = (EditText) findViewById(R.id.amount);
            next = (LinearLayout) findViewById(R.id.Next);
            next.setOnClickListener(this);
            calculate = (Button) findViewById(R.id.calculate);
            calculate.setOnClickListener(this);
            paymenttype = (Button) findViewById(R.id.paymenttype);
            paymenttype.setOnClickListener(this);
            conversion = (TextView) findViewById(R.id.conversion);
            commission = (TextView) findViewById(R.id.commission);
            title = (TextView) findViewById(R.id.title);
            // The same uc.getString call later fills servicePayment.serviceName, so the title
            // matches the service line of the confirmation dialog.
            title.setText(uc.getString(zakat.Translationssg, zakat.ServiceGroupName, lang));

            balance = (TextView) findViewById(R.id.balance);

            // Logo display options. They show eureka_logo for an empty URI, clear the view before
            // loading, cache on disc and scale exactly to the view. They decode as RGB_565, which
            // uses two bytes per pixel, and fade the image in over 300 ms.
            options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.eureka_logo)
                    .resetViewBeforeLoading().cacheOnDisc()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(300)).build();

            // Cache directory under the app's own storage. The UnlimitedDiscCache built on it
            // below does not evict by size, and HashCodeFileNameGenerator names each cached file
            // after the hash code of its URL.
            cacheDir = StorageUtils.getOwnCacheDirectory(context,
                    "UniversalImageLoader/Cache");

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    context).discCache(new UnlimitedDiscCache(cacheDir))
                    .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .build();
            imageLoader.init(config);

            // The logo URL is the global image base path followed by the service's Image value.
            initIcon(gs.ImgPath + zakat.Image);
            // Started last, so every view that setServiceData and setData touch already exists
            // when the reply arrives on the UI thread.
            new GetServiceDetails().execute();
        } catch (Exception ex) {
            ex.printStackTrace();
            uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
        }
    }

    /**
     * Parses the Getservicedetails1 reply body. It requires StatusInfo.Status to equal "1" and
     * ZakathServiceDetails to be non-null; otherwise it shows the generic error and stops. It then
     * fills temp, inputarray, serviceInfo and validation, and finally calls setData and
     * setPayentChannels. Mandatory keys are read with getString and getJSONObject, so a missing
     * key throws JSONException, which skips both follow-up calls and shows the generic error.
     */
    void setServiceData(String result) {
        try {
            JSONObject resObj = new JSONObject(result);
            JSONObject status = resObj.getJSONObject("StatusInfo");
            String code = status.getString("Status");
            if (!code.equals("1")) {
                uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
                return;
            }
            if (resObj.isNull("ZakathServiceDetails")) {
                uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
                return;
            }
            JSONArray array = resObj.getJSONArray("ZakathServiceDetails");
            // Each array element replaces temp with a new GoldSilverService, so after the loop
            // temp holds only the last element. With an empty array temp stays null, and setData
            // and setPayentChannels then each end in their own catch with the generic error.
            for (int i = 0; i < array.length(); i++) {

                JSONObject object = array.getJSONObject(i);
                temp = new GoldSilverService();

                JSONObject serviceZakath = object
                        .getJSONObject("serviceZakath");
                temp.ServiceID = serviceZakath.getString("ServiceID");
                temp.ServiceConfigID = serviceZakath
                        .getString("ServiceConfigID");
                temp.ServiceCode = serviceZakath.getString("ServiceCode");
                temp.ServiceName = serviceZakath.getString("ServiceName");
                temp.Translations = serviceZakath.getString("Translations");
                temp.ServiceType = serviceZakath.getString("ServiceType");
                temp.CountryID = serviceZakath.getString("CountryID");
                temp.ServiceCountry = serviceZakath
                        .getString("ServiceCountry");
                temp.ServiceTwoCountryCode = serviceZakath
                        .getString("ServiceTwoCountryCode");
                temp.ServiceThreeCountryCode = serviceZakath
                        .getString("ServiceThreeCountryCode");
                temp.ServiceMobileCountryCode = serviceZakath
                        .getString("ServiceMobileCountryCode");
                temp.CurrencyID = serviceZakath.getString("CurrencyID");
                temp.ServiceCurrencyID = serviceZakath
                        .getString("ServiceCurrencyID");
                temp.ServiceCurrency = serviceZakath
                        .getString("ServiceCurrency");
                temp.ServiceTwoCurrencyCode = serviceZakath
                        .getString("ServiceTwoCurrencyCode");
                temp.ServiceThreeCurrencyCode = serviceZakath
                        .getString("ServiceThreeCurrencyCode");
                temp.isEnabled = serviceZakath.getString("isEnabled");

                // Optional sections are guarded by isNull, so an absent or JSON-null key just
                // leaves that list empty. Keys inside an element that is present are still
                // mandatory.
                if (!serviceZakath.isNull("DonationCentres")) {
                    JSONArray donation = serviceZakath
                            .getJSONArray("DonationCentres");
                    for (int k = 0; k < donation.length(); k++) {
                        JSONObject donationObj = donation.getJSONObject(k);
                        DonationCentersEntity entety = new DonationCentersEntity();
                        entety.DonationId = donationObj
                                .getString("DonationId");
                        entety.DonationCentre = donationObj
                                .getString("DonationCentre");
                        temp.DonationCenter.add(entety);
                    }
                }

                // Exactly four values are read, from keys Vaue1 to Vaue4 in that order, so when
                // the object is present AlfitraValues gains indices 0 to 3.
                if (!serviceZakath.isNull("AlfitraValues")) {
                    JSONObject alfitor1 = serviceZakath
                            .getJSONObject("AlfitraValues");
                    temp.AlfitraValues.add(alfitor1.getString("Vaue1"));
                    temp.AlfitraValues.add(alfitor1.getString("Vaue2"));
                    temp.AlfitraValues.add(alfitor1.getString("Vaue3"));
                    temp.AlfitraValues.add(alfitor1.getString("Vaue4"));
                }

                // Top-level payment channels. Each can carry its own commission, VAT, cashback and
                // tunnel rules, plus an optional ContainerPaymentChannels list of children with
                // the same fields. The payment type dialog shows top-level channels as groups and
                // their children as items.
                if (!serviceZakath.isNull("PaymentChannels")) {
                    JSONArray paymentchannel = serviceZakath
                            .getJSONArray("PaymentChannels");
                    for (int j = 0; j < paymentchannel.length(); j++) {
                        PaymentChannelService pcs = new PaymentChannelService();
                        JSONObject paymentChannelobj = paymentchannel
                                .getJSONObject(j);
                        pcs.PaymentChannelID = paymentChannelobj
                                .getString("PaymentChannelID");
                        pcs.PaymentChannelConfigID = paymentChannelobj
                                .getString("PaymentChannelConfigID");
                        pcs.ServicePaymentID = paymentChannelobj
                                .getString("ServicePaymentID");
                        pcs.PaymentChannelName = paymentChannelobj
                                .getString("PaymentChannelName");
                        pcs.PaymentChannelNameAR = paymentChannelobj
                                .getString("PaymentChannelNameAR");
                        pcs.PaymentChannelLink = paymentChannelobj
                                .getString("PaymentChannelLink");
                        pcs.PaymentChannelCode = paymentChannelobj
                                .getString("PaymentChannelCode");
                        pcs.PaymentChannelCurrency = paymentChannelobj
                                .getString("PaymentChannelCurrency");
                        pcs.PaymentChannelTwoCurrencyCode = paymentChannelobj
                                .getString("PaymentChannelTwoCurrencyCode");
                        pcs.PaymentChannelThreeCurrencyCode = paymentChannelobj
                                .getString("PaymentChannelThreeCurrencyCode");
                        pcs.PaymentChannelConversionRate = paymentChannelobj
                                .getString("PaymentChannelConversionRate");
                        pcs.PaymentTypeID = paymentChannelobj
                                .getString("PaymentTypeID");
                        pcs.PaymentType = paymentChannelobj
                                .getString("PaymentType");
                        pcs.WalletBalance = paymentChannelobj
                                .getString("WalletBalance");
                        // Images is required on every channel, and only ImageURL1 is kept as the
                        // channel's image.
                        JSONObject im = paymentChannelobj
                                .getJSONObject("Images");
                        pcs.Image = im.getString("ImageURL1");

                        // Commission rules. Each holds an amount, its type, and a threshold with
                        // its own type; uc.getCommission later evaluates them against the payment
                        // amount.
                        if (!paymentChannelobj.isNull("PaymentChannelsCommission")) {
                            JSONArray PaymentChannelsCommissionArray = paymentChannelobj
                                    .getJSONArray("PaymentChannelsCommission");
                            for (int d = 0; d < PaymentChannelsCommissionArray.length(); d++) {
                                CommissionEntity comm = new CommissionEntity();
                                JSONObject commObj = PaymentChannelsCommissionArray
                                        .getJSONObject(d);
                                comm.PaymentChannelCommission = commObj
                                        .getString("PaymentChannelCommission");
                                comm.PaymentChannelCommissionType = commObj
                                        .getString("PaymentChannelCommissionType");
                                comm.PaymentChannelTreshold = commObj
                                        .getString("PaymentChannelTreshold");
                                comm.PaymentChannelTresholdType = commObj
                                        .getString("PaymentChannelTresholdType");
                                pcs.PaymentChannelsCommission.add(comm);
                            }
                        }
                        // VAT rules reuse CommissionEntity and are later evaluated by
                        // uc.getVatCommission.
                        if (!paymentChannelobj
                                .isNull("PaymentChannelsVATCommission")) {
                            JSONArray PaymentChannelsVATCommission = paymentChannelobj
                                    .getJSONArray("PaymentChannelsVATCommission");
                            for (int d = 0; d < PaymentChannelsVATCommission
                                    .length(); d++) {
                                CommissionEntity comm = new CommissionEntity();
                                JSONObject commObj = PaymentChannelsVATCommission
                                        .getJSONObject(d);
                                comm.PaymentChannelCommission = commObj
                                        .getString("PaymentChannelCommission");
                                comm.PaymentChannelCommissionType = commObj
                                        .getString("PaymentChannelCommissionType");
                                comm.PaymentChannelTreshold = commObj
                                        .getString("PaymentChannelTreshold");
                                comm.PaymentChannelTresholdType = commObj
                                        .getString("PaymentChannelTresholdType");
                                pcs.VatCommission.add(comm);
                            }
                        }

                        // This key starts with a lowercase p, unlike the other rule sections, and
                        // it must match the reply exactly. Cashback rules also carry
                        // IncludeCommission and IncludeVAT, and uc.getCahBackCommission receives
                        // them together with the VAT and commission already computed.
                        if (!paymentChannelobj
                                .isNull("paymentChannelsCashBack")) {
                            JSONArray PaymentChannelsCashBack = paymentChannelobj
                                    .getJSONArray("paymentChannelsCashBack");
                            for (int d = 0; d < PaymentChannelsCashBack.length(); d++) {
                                CommissionEntity comm = new CommissionEntity();
                                JSONObject commObj = PaymentChannelsCashBack
                                        .getJSONObject(d);
                                comm.PaymentChannelCommission = commObj
                                        .getString("PaymentChannelCommission");
                                comm.PaymentChannelCommissionType = commObj
                                        .getString("PaymentChannelCommissionType");
                                comm.PaymentChannelTreshold = commObj
                                        .getString("PaymentChannelTreshold");
                                comm.PaymentChannelTresholdType = commObj
                                        .getString("PaymentChannelTresholdType");
                                comm.IncludeCommission = commObj.getString("IncludeCommission");
                                comm.IncludeVAT = commObj.getString("IncludeVAT");
                                pcs.CashBack.add(comm);
                            }
                        }

                        // Tunnel rules hold a code, an amount type, a threshold with its type, and
                        // an ID. setDataAfterValidation passes this list and the fee-inclusive
                        // total to uc.GetTunnel and stores what it returns.
                        if (!paymentChannelobj
                                .isNull("PaymentChannelTunnels")) {
                            JSONArray PaymentChannelTunnels = paymentChannelobj
                                    .getJSONArray("PaymentChannelTunnels");
                            for (int d = 0; d < PaymentChannelTunnels.length(); d++) {
                                TunnelEntity tnl = new TunnelEntity();
                                JSONObject tnollObj = PaymentChannelTunnels
                                        .getJSONObject(d);
                                tnl.PaymentChannelTunnelCode = tnollObj
                                        .getString("PaymentChannelTunnelCode");
                                tnl.PaymentChannelAmountType = tnollObj
                                        .getString("PaymentChannelAmountType");
                                tnl.PaymentChannelTreshold = tnollObj
                                        .getString("PaymentChannelTreshold");
                                tnl.PaymentChannelTresholdType = tnollObj
                                        .getString("PaymentChannelTresholdType");
                                tnl.PaymentChannelTunnelID = tnollObj
                                        .getString("PaymentChannelTunnelID");
                                pcs.PaymentChannelsTunnels.add(tnl);
                            }
                        }

                        // Child channels are parsed with the same field set as their parent, but
                        // their own ContainerPaymentChannels key is not read, so nesting stops at
                        // one level.
                        if (!paymentChannelobj
                                .isNull("ContainerPaymentChannels")) {
                            JSONArray ContainerPaymentChannels = paymentChannelobj
                                    .getJSONArray("ContainerPaymentChannels");
                            for (int d = 0; d < ContainerPaymentChannels.length(); d++) {
                                PaymentChannelService cpc = new PaymentChannelService();
                                JSONObject ContainerPaymentChannelsObj = ContainerPaymentChannels
                                        .getJSONObject(d);
                                cpc.PaymentChannelID = ContainerPaymentChannelsObj
                                        .getString("PaymentChannelID");
                                cpc.PaymentChannelConfigID = ContainerPaymentChannelsObj
                                        .getString("PaymentChannelConfigID");
                                cpc.ServicePaymentID = ContainerPaymentChannelsObj
                                        .getString("ServicePaymentID");
                                cpc.PaymentChannelName = ContainerPaymentChannelsObj
                                        .getString("PaymentChannelName");
                                cpc.PaymentChannelNameAR = ContainerPaymentChannelsObj
                                        .getString("PaymentChannelNameAR");
                                cpc.PaymentChannelLink = ContainerPaymentChannelsObj
                                        .getString("PaymentChannelLink");
                                cpc.PaymentChannelCode = ContainerPaymentChannelsObj
                                        .getString("PaymentChannelCode");
                                cpc.PaymentChannelCurrency = ContainerPaymentChannelsObj
                                        .getString("PaymentChannelCurrency");
                                cpc.PaymentChannelTwoCurrencyCode = ContainerPaymentChannelsObj
                                        .getString("PaymentChannelTwoCurrencyCode");
                                cpc.PaymentChannelThreeCurrencyCode = ContainerPaymentChannelsObj
                                        .getString("PaymentChannelThreeCurrencyCode");
                                cpc.PaymentChannelConversionRate = ContainerPaymentChannelsObj
                                        .getString("PaymentChannelConversionRate");
                                cpc.PaymentTypeID = ContainerPaymentChannelsObj
                                        .getString("PaymentTypeID");
                                cpc.PaymentType = ContainerPaymentChannelsObj
                                        .getString("PaymentType");
                                cpc.WalletBalance = ContainerPaymentChannelsObj
                                        .getString("WalletBalance");
                                JSONObject imc = ContainerPaymentChannelsObj
                                        .getJSONObject("Images");
                                cpc.Image = imc.getString("ImageURL1");

                                if (!ContainerPaymentChannelsObj
                                        .isNull("PaymentChannelsCommission")) {
                                    JSONArray PaymentChannelsCommissionArray1 = ContainerPaymentChannelsObj
                                            .getJSONArray("PaymentChannelsCommission");
                                    for (int ds = 0; ds < PaymentChannelsCommissionArray1
                                            .length(); ds++) {
                                        CommissionEntity cpccomm = new CommissionEntity();
                                        JSONObject ContainerPaymentChannelsComm = PaymentChannelsCommissionArray1
                                                .getJSONObject(ds);
                                        cpccomm.PaymentChannelCommission = ContainerPaymentChannelsComm
                                                .getString("PaymentChannelCommission");
                                        cpccomm.PaymentChannelCommissionType = ContainerPaymentChannelsComm
                                                .getString("PaymentChannelCommissionType");
                                        cpccomm.PaymentChannelTreshold = ContainerPaymentChannelsComm
                                                .getString("PaymentChannelTreshold");
                                        cpccomm.PaymentChannelTresholdType = ContainerPaymentChannelsComm
                                                .getString("PaymentChannelTresholdType");
                                        cpc.PaymentChannelsCommission
                                                .add(cpccomm);
                                    }
                                }
                                if (!ContainerPaymentChannelsObj
                                        .isNull("PaymentChannelsVATCommission")) {
                                    JSONArray PaymentChannelsVATCommission1 = ContainerPaymentChannelsObj
                                            .getJSONArray("PaymentChannelsVATCommission");
                                    for (int ds = 0; ds < PaymentChannelsVATCommission1
                                            .length(); ds++) {
                                        CommissionEntity cpccomm = new CommissionEntity();
                                        JSONObject ContainerPaymentChannelsVatComm = PaymentChannelsVATCommission1
                                                .getJSONObject(ds);
                                        cpccomm.PaymentChannelCommission = ContainerPaymentChannelsVatComm
                                                .getString("PaymentChannelCommission");
                                        cpccomm.PaymentChannelCommissionType = ContainerPaymentChannelsVatComm
                                                .getString("PaymentChannelCommissionType");
                                        cpccomm.PaymentChannelTreshold = ContainerPaymentChannelsVatComm
                                                .getString("PaymentChannelTreshold");
                                        cpccomm.PaymentChannelTresholdType = ContainerPaymentChannelsVatComm
                                                .getString("PaymentChannelTresholdType");
                                        cpc.VatCommission.add(cpccomm);
                                    }
                                }

                                if (!ContainerPaymentChannelsObj
                                        .isNull("paymentChannelsCashBack")) {
                                    JSONArray paymentChannelsCashBackArray1 = ContainerPaymentChannelsObj
                                            .getJSONArray("paymentChannelsCashBack");
                                    for (int ds = 0; ds < paymentChannelsCashBackArray1
                                            .length(); ds++) {
                                        CommissionEntity cpccomm = new CommissionEntity();
                                        JSONObject paymentChannelsCashBack = paymentChannelsCashBackArray1
                                                .getJSONObject(ds);
                                        cpccomm.PaymentChannelCommission = paymentChannelsCashBack
                                                .getString("PaymentChannelCommission");
                                        cpccomm.PaymentChannelCommissionType = paymentChannelsCashBack
                                                .getString("PaymentChannelCommissionType");
                                        cpccomm.PaymentChannelTreshold = paymentChannelsCashBack
                                                .getString("PaymentChannelTreshold");
                                        cpccomm.PaymentChannelTresholdType = paymentChannelsCashBack
                                                .getString("PaymentChannelTresholdType");
                                        cpccomm.IncludeCommission = paymentChannelsCashBack
                                                .getString("IncludeCommission");
                                        cpccomm.IncludeVAT = paymentChannelsCashBack
                                                .getString("IncludeVAT");
                                        cpc.CashBack.add(cpccomm);
                                    }
                                }

                                if (!ContainerPaymentChannelsObj
                                        .isNull("PaymentChannelTunnels")) {
                                    JSONArray PaymentChannelTunnels1 = ContainerPaymentChannelsObj
                                            .getJSONArray("PaymentChannelTunnels");
                                    for (int dss = 0; dss < PaymentChannelTunnels1
                                            .length(); dss++) {
                                        TunnelEntity cpctnl = new TunnelEntity();
                                        JSONObject ContainerPaymentChannelstnl = PaymentChannelTunnels1
                                                .getJSONObject(dss);
                                        cpctnl.PaymentChannelTunnelCode = ContainerPaymentChannelstnl
                                                .getString("PaymentChannelTunnelCode");
                                        cpctnl.PaymentChannelAmountType = ContainerPaymentChannelstnl
                                                .getString("PaymentChannelAmountType");
                                        cpctnl.PaymentChannelTreshold = ContainerPaymentChannelstnl
                                                .getString("PaymentChannelTreshold");
                                        cpctnl.PaymentChannelTresholdType = ContainerPaymentChannelstnl
                                                .getString("PaymentChannelTresholdType");
                                        cpctnl.PaymentChannelTunnelID = ContainerPaymentChannelstnl
                                                .getString("PaymentChannelTunnelID");
                                        cpc.PaymentChannelsTunnels.add(cpctnl);
                                    }
                                }
                                // Each child is attached to its parent channel, not to
                                // temp.PaymentChannel, so it is only reachable through the
                                // parent's group in the dialog.
                                pcs.ContainerPaymentChannels.add(cpc);
                            }
                        }
                        temp.PaymentChannel.add(pcs);
                    }
                }
            }

            // ServiceInputs.Inputs is appended to inputarray without clearing it first. Only
            // GetServiceDetails leads here, and that task runs once per activity from init.
            if (!resObj.isNull("ServiceInputs")) {
                JSONObject serviceInputs = resObj.getJSONObject("ServiceInputs");
                if (!serviceInputs.isNull("Inputs")) {
                    JSONArray inputs = serviceInputs.getJSONArray("Inputs");
                    for (int i = 0; i < inputs.length(); i++) {
                        JSONObject inputObj = inputs.getJSONObject(i);
                        DynamicInputEntity dite = new DynamicInputEntity();
                        dite.DisplayResponseinLabel = inputObj
                                .getString("DisplayResponseinLabel");
                        dite.InputAliasName = inputObj
                                .getString("InputAliasName");
                        dite.InputCall = inputObj.getString("InputCall");
                        dite.InputIdentifier = inputObj
                                .getString("InputIdentifier");
                        dite.InputKeyboardType = inputObj
                                .getString("InputKeyboardType");
                        dite.InputType = inputObj.getString("InputType");
                        dite.InputTypeText = inputObj.getString("InputTypeText");
                        dite.isInputEditable = inputObj
                                .getString("isInputEditable");
                        dite.LabelText = inputObj.getString("LabelText");
                        dite.LoadAtFirst = inputObj.getString("LoadAtFirst");
                        dite.ResponseLabelText = inputObj
                                .getString("ResponseLabelText");
                        dite.ResponseType = inputObj.getString("ResponseType");
                        dite.ServiceInputID = inputObj
                                .getString("ServiceInputID");
                        dite.Translations = inputObj.getString("Translations");
                        // AliasListDetails supplies the choices for a DropDown input. LiastText is
                        // displayed, ListVale is the value sent, and Translations localises the
                        // displayed text.
                        if (!inputObj.isNull("AliasListDetails")) {
                            JSONArray aliasListDetails = inputObj
                                    .getJSONArray("AliasListDetails");
                            for (int j = 0; j < aliasListDetails.length(); j++) {
                                JSONObject array1 = aliasListDetails
                                        .getJSONObject(j);
                                AliasListDetails entity1 = new AliasListDetails();
                                entity1.setLiastText(array1.getString("LiastText"));
                                entity1.setListVale(array1.getString("ListVale"));
                                entity1.setTranslations(array1
                                        .getString("Translations"));
                                dite.list.add(entity1);
                            }
                        }

                        inputarray.add(dite);
                    }
                }
            }

            // Each info entry keeps its ID, message, type, service ID, status and translations.
            if (!resObj.isNull("ServiceInfo")) {
                JSONArray serviceInfoarray = resObj.getJSONArray("ServiceInfo");
                for (int x = 0; x < serviceInfoarray.length(); x++) {
                    JSONObject serviceInfoobj = serviceInfoarray.getJSONObject(x);
                    ServiceInfoEntity sie = new ServiceInfoEntity();
                    sie.ID = serviceInfoobj.getString("ID");
                    sie.InfoMessage = serviceInfoobj.getString("InfoMessage");
                    sie.InfoType = serviceInfoobj.getString("InfoType");
                    sie.ServiceId = serviceInfoobj.getString("ServiceId");
                    sie.Status = serviceInfoobj.getString("Status");
                    sie.Translations = serviceInfoobj.getString("Translations");
                    serviceInfo.add(sie);
                }
            }

            // Each rule keeps min, max, currency code, availability, type and config ID as
            // strings. uc.CheckValidation later applies them to the service and payment amounts.
            if (!resObj.isNull("Validations")) {
                JSONArray array1 = resObj.getJSONArray("Validations");
                for (int x = 0; x < array1.length(); x++) {
                    JSONObject obj = array1.getJSONObject(x);
                    ValidationType vt = new ValidationType();
                    vt.min = obj.getString("min");
                    vt.max = obj.getString("max");
                    vt.currencycode = obj.getString("currencycode");
                    vt.isAvailable = obj.getString("isAvailable");
                    vt.validationType = obj.getString("validationType");
                    vt.configID = obj.getString("configID");
                    validation.add(vt);
                }
            }
            // These run after every section has been parsed, because both read temp. setData
            // builds the fields and picks a default channel; setPayentChannels writes the Balance
            // labels that the payment type dialog checks.
            setData();
            setPayentChannels();
        } catch (Exception e) {
            e.printStackTrace();
            uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
        }
    }


    /**
     * Shows the dynamic fields for the first two inputs and selects a default payment channel. A
     * TextField input reveals editN and labelN and sets the keyboard from InputKeyboardType. A
     * DropDown input reveals btndropN and labelN and sends its clicks to onClick. Any other
     * InputType, or a missing second input, leaves those views hidden, and the Calculate and Next
     * checks skip that input too.
     */
    void setData() {
        try {
            if (inputarray.size() > 0) {
                DynamicInputEntity dite = inputarray.get(0);
                if (dite.InputType.equalsIgnoreCase("TextField")) {
                    edit1 = (EditText) findViewById(R.id.edit1);
                    edit1.setVisibility(View.VISIBLE);
                    label1 = (TextView) findViewById(R.id.label1);
                    label1.setVisibility(View.VISIBLE);
                    label1.setText(uc.getString(dite.Translations, dite.LabelText, lang));

                    if (dite.InputKeyboardType.equalsIgnoreCase("Number")) {
                        // Number allows a sign and Decimal allows a decimal point. An unrecognised
                        // keyboard type keeps whatever input type the layout declares.
                        edit1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    } else if (dite.InputKeyboardType.equalsIgnoreCase("Email")) {
                        edit1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    } else if (dite.InputKeyboardType.equalsIgnoreCase("Text")) {
                        edit1.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else if (dite.InputKeyboardType.equalsIgnoreCase("Decimal")) {
                        edit1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                } else if (dite.InputType.equalsIgnoreCase("DropDown")) {
                    btndrop1 = (Button) findViewById(R.id.btndrop1);
                    btndrop1.setVisibility(View.VISIBLE);
                    btndrop1.setOnClickListener(this);
                    label1 = (TextView) findViewById(R.id.label1);
                    label1.setVisibility(View.VISIBLE);
                    label1.setText(uc.getString(dite.Translations, dite.LabelText, lang));
                }
            }

            if (inputarray.size() > 1) {
                DynamicInputEntity dite = inputarray.get(1);
                if (dite.InputType.equalsIgnoreCase("TextField")) {
                    edit2 = (EditText) findViewById(R.id.edit2);
                    edit2.setVisibility(View.VISIBLE);
                    // The second text field starts at "0", so it passes the empty check in
                    // Calculate and Next unless the user clears it.
                    edit2.setText("0");
                    label2 = (TextView) findViewById(R.id.label2);
                    label2.setVisibility(View.VISIBLE);
                    label2.setText(uc.getString(dite.Translations, dite.LabelText, lang));

                    if (dite.InputKeyboardType.equalsIgnoreCase("Number")) {
                        edit2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                    } else if (dite.InputKeyboardType.equalsIgnoreCase("Email")) {
                        edit2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    } else if (dite.InputKeyboardType.equalsIgnoreCase("Text")) {
                        edit2.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else if (dite.InputKeyboardType.equalsIgnoreCase("Decimal")) {
                        edit2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    }
                } else if (dite.InputType.equalsIgnoreCase("DropDown")) {
                    btndrop2 = (Button) findViewById(R.id.btndrop2);
                    btndrop2.setVisibility(View.VISIBLE);
                    btndrop2.setOnClickListener(this);
                    label2 = (TextView) findViewById(R.id.label2);
                    label2.setVisibility(View.VISIBLE);
                    label2.setText(uc.getString(dite.Translations, dite.LabelText, lang));
                }
            }

            paymenttype = (Button) findViewById(R.id.paymenttype);
            paymenttype.setOnClickListener(this);

            // The default channel is the first child of the first group when that group has
            // children, otherwise the first group itself. getAmount then runs with whatever the
            // amount field holds. While the field is empty, parseDouble throws and getAmount
            // leaves through its catch without touching the commission text.
            if (temp.PaymentChannel.size() > 0) {
                if (temp.PaymentChannel.get(0).ContainerPaymentChannels.size() > 0) {
                    temp.selectedPaymentChannel = temp.PaymentChannel.get(0).ContainerPaymentChannels.get(0);
                    paymenttype.setText(temp.PaymentChannel.get(0).ContainerPaymentChannels.get(0).PaymentChannelName);
                } else {
                    temp.selectedPaymentChannel = temp.PaymentChannel.get(0);
                    paymenttype.setText(temp.PaymentChannel.get(0).PaymentChannelName);
                }
                getAmount();
            }
        } catch (Exception e) {
            e.printStackTrace();
            uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
        }
    }


    @Override
    public void onClick(View v) {
        // One dispatcher, keyed on view id, for Next, the two drop-down buttons, calculate and
        // paymenttype.
        switch (v.getId()) {
            // The checks run in order and stop at the first failure: mobile number, first input,
            // second input, amount, selected channel code, then booCalculate. Only after all of
            // them pass does the login state choose between setDataAfterValidation, the
            // re-register prompt and the login screen.
            case R.id.Next:
                try {
                    if (mobilenumber.getText().toString().length() <= 0) {
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                        return;
                    }

                    if (inputarray.size() > 0) {
                        DynamicInputEntity dite = inputarray.get(0);
                        if (dite.InputType.equalsIgnoreCase("TextField")) {
                            if (edit1.getText().toString().length() <= 0) {
                                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                                return;
                            }
                        } else if (dite.InputType.equalsIgnoreCase("DropDown")) {
                            if (selectDrop1 == -1) {
                                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                                return;
                            }
                        }
                    }
                    if (inputarray.size() > 1) {
                        DynamicInputEntity dite = inputarray.get(1);
                        if (dite.InputType.equalsIgnoreCase("TextField")) {
                            if (edit2.getText().toString().length() <= 0) {
                                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                                return;
                            }
                        } else if (dite.InputType.equalsIgnoreCase("DropDown")) {
                            if (selectDrop2 == -1) {
                                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                                return;
                            }
                        }
                    }
                    if (amount.getText().toString().length() <= 0) {
                        uc.ShowErrorDialog(getResources().getString(R.string.ERRAmount), context);
                        return;
                    }

                    // If no channel was ever selected, selectedPaymentChannel is null, so this
                    // line throws into the catch below and the generic error is shown.
                    if (temp.selectedPaymentChannel.PaymentChannelCode.isEmpty()) {
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                        return;
                    }

                    // booCalculate shows that a Calculate reply succeeded. setDataAfterValidation
                    // needs this, because it reads selecVal1 and selecVal2, which only the
                    // calculate handler fills.
                    if (!booCalculate) {
                        uc.ShowErrorDialog(R.string.ERRCalculate, context);
                        return;
                    }

                    // Active equal to "true" means a logged-in session, and the internet check
                    // comes next. With no active session, Activation equal to "1" brings up the
                    // re-register prompt, and any other value opens the login screen. Both login
                    // routes use request code 1, which onActivityResult handles.
                    if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                        if (uc.checkInternetConnection(context))
                            setDataAfterValidation();
                        else
                            uc.ShowErrorDialog(R.string.ERRInternet, context);
                    } else {
                        if (securePreferences.getString(Constant.Activation).equals("1")) {
                            previousUserNotifyDialog();
                        } else {
                            Intent i = new Intent(context, LoginActivity.class);
                            i.putExtra("ActivityResult", true);
                            i.putExtra("ReturnBackOnSamePage", true);
                            startActivityForResult(i, 1);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                }
                break;

            // Opens a list dialog over inputarray.get(0).list. Picking an item stores its index in
            // selectDrop1 and shows its localised text on the button. The value to send is looked
            // up later, in the calculate handler.
            case R.id.btndrop1:
                try {
                    final SpinAdapter adapter = new SpinAdapter(this, inputarray.get(0).list);
                    final Dialog settingsDialog = new Dialog(context, R.style.CustomDialog);
                    // requestFeature must be called before content is added, and setContentView
                    // comes at the end of this block.
                    settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View alertView = li.inflate(R.layout.country_list_popup1, null, false);
                    TextView title = (TextView) alertView.findViewById(R.id.title);
                    title.setText(uc.getString(inputarray.get(0).Translations, inputarray.get(0).LabelText, lang));

                    ListView listView = (ListView) alertView.findViewById(R.id.listView);
                    listView.setAdapter(adapter);
                    listView.requestFocus();

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selectDrop1 = position;
                            btndrop1.setText(uc.getString(inputarray.get(0).list.get(position).getTranslations(), inputarray.get(0).list.get(position).getLiastText(), lang));
                            settingsDialog.cancel();
                        }
                    });

                    Button cancel = (Button) alertView.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settingsDialog.cancel();
                        }
                    });
                    settingsDialog.setContentView(alertView);
                    settingsDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                }
                break;

            // Works like the first drop-down, but for inputarray.get(1), selectDrop2 and btndrop2.
            case R.id.btndrop2:
                try {
                    final SpinAdapter adapter = new SpinAdapter(this, inputarray.get(1).list);
                    final Dialog settingsDialog = new Dialog(context, R.style.CustomDialog);
                    settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View alertView = li.inflate(R.layout.country_list_popup1, null, false);
                    TextView title = (TextView) alertView.findViewById(R.id.title);
                    title.setText(uc.getString(inputarray.get(1).Translations, inputarray.get(1).LabelText, lang));

                    ListView listView = (ListView) alertView.findViewById(R.id.listView);
                    listView.setAdapter(adapter);
                    listView.requestFocus();

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selectDrop2 = position;
                            btndrop2.setText(uc.getString(inputarray.get(1).list.get(position).getTranslations(), inputarray.get(1).list.get(position).getLiastText(), lang));
                            settingsDialog.cancel();
                        }
                    });

                    Button cancel = (Button) alertView.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            settingsDialog.cancel();
                        }
                    });

                    settingsDialog.setContentView(alertView);
                    settingsDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                }
                break;
            // Hides the previous balance and clears booCalculate before validating, so a failed or
            // pending request keeps Next blocked. The checks mirror Next, and along the way the
            // values to send and the texts to show are stored in selecVal and seleText.
            case R.id.calculate:
                try {
                    balance.setVisibility(View.GONE);
                    booCalculate = false;
                    String mob = mobilenumber.getText().toString();
                    if (mob.length() <= 0) {
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                        return;
                    }
                    if (inputarray.size() > 0) {
                        DynamicInputEntity dite = inputarray.get(0);
                        if (dite.InputType.equalsIgnoreCase("TextField")) {
                            // This local String named temp shadows the field temp only inside this
                            // block. The request built below reads ServiceCode from the field.
                            String temp = edit1.getText().toString();
                            if (temp.length() <= 0) {
                                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                                return;
                            }
                            // For a text field, the typed text is both the value sent and the text
                            // shown on the confirmation.
                            selecVal1 = temp;
                            seleText1 = temp;
                        } else if (dite.InputType.equalsIgnoreCase("DropDown")) {
                            if (selectDrop1 == -1) {
                                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                                return;
                            }
                            // For a drop-down, the value sent is the chosen item's ListVale and
                            // the text shown is its LiastText.
                            selecVal1 = inputarray.get(0).list.get(selectDrop1).getListVale();
                            seleText1 = inputarray.get(0).list.get(selectDrop1).getLiastText();
                        }
                    }
                    if (inputarray.size() > 1) {
                        DynamicInputEntity dite = inputarray.get(1);
                        if (dite.InputType.equalsIgnoreCase("TextField")) {
                            String temp = edit2.getText().toString();
                            if (temp.length() <= 0) {
                                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                                return;
                            }
                            selecVal2 = temp;
                            seleText2 = temp;
                        } else if (dite.InputType.equalsIgnoreCase("DropDown")) {
                            if (selectDrop2 == -1) {
                                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                                return;
                            }
                            selecVal2 = inputarray.get(1).list.get(selectDrop2).getListVale();
                            seleText2 = inputarray.get(1).list.get(selectDrop2).getLiastText();
                        }
                    }
                    // Request body for InputCallResponse: msisdn, the service code, the stored
                    // country code, the fixed InputControl "control2" and the two stored values.
                    // For example, a drop-down choice with ListVale "5" and a second field left at
                    // "0" send param1 "5" and param2 "0".
                    if (uc.checkInternetConnection(context)) {
                        JSONObject obj = new JSONObject();
                        obj.put("msisdn", mob);
                        obj.put("servicename", temp.ServiceCode);
                        obj.put("countrycode", CountryCode);
                        obj.put("InputControl", "control2");
                        obj.put("param1", selecVal1);
                        obj.put("param2", selecVal2);
                        new GetBalanceService(obj.toString()).execute();
                    } else {
                        uc.ShowErrorDialog(R.string.ERRInternet, context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                }
                break;
            // Shows temp.PaymentChannel as an expandable list: groups are top-level channels and
            // children are their container channels. It reads temp directly, so it expects
            // setServiceData to have run.
            case R.id.paymenttype:
                final Dialog settingsDialog = new Dialog(context, R.style.CustomDialog);
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                ContainerPaymentChannelAdapter adapter = new ContainerPaymentChannelAdapter(this, temp.PaymentChannel);
                LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View alertView = li.inflate(R.layout.payment_expandable_list, null, false);
                ExpandableListView expandableListView = (ExpandableListView) alertView.findViewById(R.id.expandableListView);
                expandableListView.setAdapter(adapter);
                TextView title = (TextView) alertView.findViewById(R.id.title);
                title.setText(getResources().getString(R.string.selectPaymentChannel));

                // A group without children acts as a leaf: expanding it either selects it or
                // redirects, and the dialog closes. A group with children only expands to show
                // them. For a code ending in "-W", the user is sent to log in when no session is
                // active, or told to add an account when Balance equals the addAccount text
                // written by setPayentChannels.
                expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        if (temp.PaymentChannel.get(groupPosition).ContainerPaymentChannels.size() <= 0) {
                            if (temp.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") && !securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.putExtra("ActivityResult", true);
                                startActivityForResult(intent, 1);
                            } else if (temp.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") && temp.PaymentChannel.get(groupPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
                                Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
                            } else {
                                temp.selectedPaymentChannel = temp.PaymentChannel.get(groupPosition);
                                paymenttype.setText(temp.selectedPaymentChannel.PaymentChannelName);
                                getAmount();
                            }
                            settingsDialog.cancel();
                        }
                    }
                });

                // A child goes through the same "-W" checks. It is then selected only if
                // uc.nullCheck on its WalletBalance returns true; otherwise the noAccount message
                // is shown. setPayentChannels does not write a child's Balance. The dialog is
                // cancelled after every branch, and returning false leaves the click unconsumed.
                expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        if (temp.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") && !securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("ActivityResult", true);
                            startActivityForResult(intent, 1);
                        } else if (temp.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") && temp.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
                            Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
                        } else if (uc.nullCheck(temp.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).WalletBalance)) {
                            temp.selectedPaymentChannel = temp.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition);
                            paymenttype.setText(temp.selectedPaymentChannel.PaymentChannelName);
                            getAmount();
                        } else {
                            Toast.makeText(context, getResources().getString(R.string.noAccount), Toast.LENGTH_LONG).show();
                        }

                        settingsDialog.cancel();
                        return false;
                    }
                });
                Button cancel = (Button) alertView.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.cancel();
                    }
                });

                settingsDialog.setContentView(alertView);
                settingsDialog.show();
                break;
        }

    }

    /**
     * Asks a user who has no active session but whose Activation flag is "1" to log in again. Yes
     * opens LoginActivity for request code 1 with ReturnBackOnSamePage; Cancel only closes the
     * dialog.
     */
    void previousUserNotifyDialog() {

        AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setTitle(getResources().getString(R.string.Login));
        alert.setMessage(getResources().getString(R.string.registerAgain));

        alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("ActivityResult", true);
                        intent.putExtra("ReturnBackOnSamePage", true);
                        startActivityForResult(intent, 1);
                    }
                });

        alert.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alert.show();
    }


    /**
     * Recomputes the quote for the current amount and selected channel, and writes the breakdown
     * into the commission view. VAT and commission are computed on the payment amount and added to
     * it; cashback is computed and displayed but not subtracted. Every exception is swallowed, so
     * bad input leaves the previous text on screen.
     */
    void getAmount() {
        try {
            servicePayment = new ServicePaymentEntity();
            // temp1 is parsed as typed, with no comma removal, so an amount such as "1,000" throws
            // here and ends the method through the catch.
            String temp1 = amount.getText().toString();
            Double temp2= Double.parseDouble(temp1);
            // GlobalState.LOG gates the debug logging, so the logging calls have no effect on the
            // result.
            if (GlobalState.LOG) {
                Log.i("AMount",  String.format("%.3f", temp2));
            }
            servicePayment.serviceamount = uc.FormatNumber(temp2);
            pc = temp.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
            if (GlobalState.LOG) {
                Log.i("ServiceCC", temp.ServiceThreeCurrencyCode
                        + "++" + pc);
            }
            // The amount is converted only when the channel's three-letter currency differs from
            // the service's. For example, "100" with matching codes stays "100". With different
            // codes and a rate of "0.5", it becomes uc.FormatNumber(50.0).
            if (temp.ServiceThreeCurrencyCode.equals(pc)) {
                servicePayment.paymentamount = temp1;
            } else {
                // Commas are removed from the rate and the amount before parsing, so a grouped
                // rate such as "1,250.5" reads as 1250.5.
                double chargesTemp = Double
                        .parseDouble(temp.selectedPaymentChannel.PaymentChannelConversionRate
                                .replace(",",""));
                double final1 = Double.parseDouble(temp1.replace(",","")) * chargesTemp;
                servicePayment.paymentamount = uc.FormatNumber(final1);
            }
            if (GlobalState.LOG) {
                Log.i("PMount1", servicePayment.paymentamount);
            }
            // The fee helpers receive the converted payment amount as a string, so fees are in the
            // channel's currency, the same one pc labels.
            double vatCommission = uc.getVatCommission(
                    temp.selectedPaymentChannel,
                    servicePayment.paymentamount);
            // A negative result from a fee helper is clamped to zero, so it cannot lower the total
            // or produce a breakdown line.
            if (vatCommission <= 0)
                vatCommission = 0;
            // Commission
            double commission = uc.getCommission(
                    temp.selectedPaymentChannel,
                    servicePayment.paymentamount);
            if (commission <= 0)
                commission = 0;
            // Cash Back
            double cahBackCommission = uc.getCahBackCommission(
                    temp.selectedPaymentChannel, servicePayment.paymentamount,
                    vatCommission, commission);
            if (cahBackCommission <= 0)
                cahBackCommission = 0;
            double actualAmount = Double
                    .parseDouble(servicePayment.paymentamount.replace(",",""));

            // Total = converted amount + VAT + commission, with cashback left out. For example, 50
            // with commission 3 and VAT 2 gives uc.FormatNumber(55.0).
            servicePayment.paymentamount = uc.FormatNumber((actualAmount + vatCommission + commission));

            // The breakdown is written only when some fee or cashback is positive; otherwise the
            // commission view keeps its earlier text. The first line joins the formatted base, the
            // raw commission and VAT doubles, and the total. Base 50 with commission 3 and VAT 2
            // gives the formatted 50, then " + 3.0 + 2.0 = ", the formatted 55 and pc. A labelled
            // line follows for each positive amount.
            if (vatCommission > 0 || commission > 0 || cahBackCommission > 0) {
                String com = "";
                com = uc.FormatNumber(actualAmount);
                if (commission > 0) {
                    com += " + " + commission;
                }
                if (vatCommission > 0) {
                    com += " + " + vatCommission;
                }
                com += " = " + servicePayment.paymentamount + " " + pc + "\n";
                if (commission > 0) {
                    // The stored country code NG changes only which commission label resource is
                    // used; the amount is the same.
                    if (CountryCode.equalsIgnoreCase("NG"))
                        com += getResources().getString(R.string.commissionNG) + " = "
                                + uc.FormatNumber(commission) + " " + pc + "\n";
                    else
                        com += getResources().getString(R.string.commission) + " = "
                                + uc.FormatNumber(commission) + " " + pc + "\n";
                }
                if (vatCommission > 0) {
                    com += getResources().getString(R.string.vat) + " = "
                            + uc.FormatNumber(vatCommission) + " " + pc + "\n";
                }
                // The cashback line is the last one and has no trailing newline.
                if (cahBackCommission > 0) {
                    com += getResources().getString(R.string.cashback) + " = "
                            + uc.FormatNumber(cahBackCommission) + " " + pc;
                }
                this.commission.setText(com);
            }
            if (GlobalState.LOG) {
                Log.i("PMount3", servicePayment.paymentamount);
            }
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Repeats getAmount's fee calculation, then fills servicePayment, checks the amount limits
     * and, if they pass, posts the gettrackidv2 request. Unlike getAmount, any failure here shows
     * the generic error. It depends on the selecVal1 and selecVal2 stored by the last Calculate
     * press.
     */
    void setDataAfterValidation() {
        try {
            servicePayment = new ServicePaymentEntity();
            String temp1 = amount.getText().toString();
            Double temp2= Double.parseDouble(temp1);
            if (GlobalState.LOG) {
                Log.i("AMount",  String.format("%.3f", temp2));
            }
            servicePayment.serviceamount = uc.FormatNumber(temp2);
            pc = temp.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
            if (temp.ServiceThreeCurrencyCode.equals(pc)) {
                servicePayment.paymentamount = temp1;
            } else {
                double chargesTemp = Double
                        .parseDouble(temp.selectedPaymentChannel.PaymentChannelConversionRate
                                .replace(",", ""));
                double final1 = Double.parseDouble(temp1.replace(",", "")) * chargesTemp;
                servicePayment.paymentamount =uc.FormatNumber(final1);
            }
            double vatCommission = uc.getVatCommission(
                    temp.selectedPaymentChannel,
                    servicePayment.paymentamount);
            if (vatCommission <= 0)
                vatCommission = 0;
            // Commission
            double commission = uc.getCommission(
                    temp.selectedPaymentChannel,
                    servicePayment.paymentamount);
            if (commission <= 0)
                commission = 0;
            // Cash Back
            double cahBackCommission = uc.getCahBackCommission(
                    temp.selectedPaymentChannel, servicePayment.paymentamount,
                    vatCommission, commission);
            if (cahBackCommission <= 0)
                cahBackCommission = 0;
            double actualAmount = Double
                    .parseDouble(servicePayment.paymentamount.replace(",", ""));

            // The sum is stored here with String.valueOf, so the breakdown written below shows the
            // unformatted double, such as "55.0"; the value is reformatted only after the
            // breakdown.
            servicePayment.paymentamount = String
                    .valueOf(actualAmount + vatCommission + commission);

            if (vatCommission > 0 || commission > 0 || cahBackCommission > 0) {
                String com = "";
                com = uc.FormatNumber(actualAmount);
                if (commission > 0) {
                    com += " + " + commission;
                }
                if (vatCommission > 0) {
                    com += " + " + vatCommission;
                }
                com += " = " + servicePayment.paymentamount + " " + pc + "\n";
                if (commission > 0) {
                    if (CountryCode.equalsIgnoreCase("NG"))
                        com += getResources().getString(R.string.commissionNG) + " = "
                                + uc.FormatNumber(commission) + " " + pc + "\n";
                    else
                        com += getResources().getString(R.string.commission) + " = "
                                + uc.FormatNumber(commission) + " " + pc + "\n";
                }
                if (vatCommission > 0) {
                    com += getResources().getString(R.string.vat) + " = "
                            + uc.FormatNumber(vatCommission) + " " + pc + "\n";
                }
                if (cahBackCommission > 0) {
                    com += getResources().getString(R.string.cashback) + " = "
                            + uc.FormatNumber(cahBackCommission) + " " + pc;
                }
                this.commission.setText(com);
            }
            if (GlobalState.LOG) {
                Log.i("VOUCHERAMOUNT", servicePayment.paymentamount);
            }
            if (GlobalState.LOG) {
                Log.i("PaymentChannelCode", temp.selectedPaymentChannel.PaymentChannelCode);
            }
            // Reformats the total through uc.FormatNumber before it goes into the track request
            // and the payment screens.
            servicePayment.paymentamount = uc.FormatNumber(Double.parseDouble(servicePayment.paymentamount.replace(",", "")));
            servicePayment.MobileNumber = mobilenumber.getText().toString();
            // The fixed serviceType "ZakatUG" marks the payment entity for the screens that
            // receive it.
            servicePayment.serviceType = "ZakatUG";
            servicePayment.ServiceCode = temp.ServiceCode;
            servicePayment.paymentchannel = temp.selectedPaymentChannel.PaymentChannelCode;
            servicePayment.PaymentType = temp.selectedPaymentChannel.PaymentType;
            servicePayment.paymentcurrencycode = temp.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
            servicePayment.servicecurrencyCode = temp.ServiceThreeCurrencyCode;
            servicePayment.URL = temp.selectedPaymentChannel.PaymentChannelLink;
            // country and countryid come from secure preferences, not from the service reply.
            servicePayment.country = securePreferences.getString(Constant.CCountryTwoLetterCode);
            double actualAmount1 = Double.parseDouble(servicePayment.paymentamount.replace(",",""));

            // The fee-inclusive total, parsed again without commas, is what decides the tunnel.
            servicePayment.tunnel = uc.GetTunnel(temp.selectedPaymentChannel.PaymentChannelsTunnels,
                    actualAmount1);
            servicePayment.serviceconfigID = temp.ServiceConfigID;
            servicePayment.servicepaymentid = temp.selectedPaymentChannel.ServicePaymentID;
            servicePayment.paymentconfigid = temp.selectedPaymentChannel.PaymentChannelConfigID;
            servicePayment.countryid = securePreferences.getString(Constant.CCountryID);
            // instruction is built from the info entries for this service ID in the current
            // language, and serviceName is the same localised group name shown in the title.
            servicePayment.instruction=uc.getServiceInfo(serviceInfo,temp.ServiceID,lang);
            servicePayment.serviceName = uc.getString(zakat.Translationssg,zakat.ServiceGroupName,lang);

            // For this service the first input's value is sent as DonationCentreId and the second
            // as karats, so the order of ServiceInputs in the reply decides which field each value
            // fills.
            servicePayment.DonationCentreId = selecVal1;
            servicePayment.karats = selecVal2;


            // VAT, cashback and commission are stored formatted. confirmationDialogue compares
            // these strings with "0" to decide whether to print each line.
            servicePayment.VAT = uc.FormatNumber(vatCommission);
            servicePayment.CB = uc.FormatNumber(cahBackCommission);
            servicePayment.Commission = uc.FormatNumber(commission);
            servicePayment.paymentChannelName = temp.selectedPaymentChannel.PaymentChannelName;
            servicePayment.WalletBalance = temp.selectedPaymentChannel.WalletBalance;
            // Get Track ID

            final TrackIDEntity track = new TrackIDEntity();
            track.PaymentChannelCode = servicePayment.paymentchannel;
            track.paymenttype = servicePayment.PaymentType;
            track.ServiceCode = servicePayment.ServiceCode;
            track.mobilenumber = servicePayment.MobileNumber;
            track.Amount = servicePayment.serviceamount;
            track.serviceName = servicePayment.ServiceCode;
            track.countryCode = servicePayment.country;
            track.serviceamount = servicePayment.serviceamount;
            track.servicecurrencyCode = servicePayment.servicecurrencyCode;
            track.paymentamount = servicePayment.paymentamount;
            track.paymentcurrencycode = servicePayment.paymentcurrencycode;
            track.serviceconfigID = servicePayment.serviceconfigID;

            track.servicepaymentid = servicePayment.servicepaymentid;
            track.paymentconfigid = servicePayment.paymentconfigid;
            track.countryid = servicePayment.countryid;

            // The device UUID and customer ID come from secure preferences and identify the caller
            // in the request.
            track.deviceudidid = securePreferences.getString(Constant.UUID);
            track.customerid = securePreferences.getString(Constant.UserID);
            // Limits are checked against both the service amount and the fee-inclusive payment
            // amount, together with the IDs and currency codes passed in. On failure the returned
            // message is shown and no request is sent.
            ValidityCheck VC = uc.CheckValidation(context, validation, Double
                            .parseDouble(servicePayment.serviceamount.replace(
                                    ",", "")),
                    Double.parseDouble(servicePayment.paymentamount.replace(
                            ",", "")), servicePayment.countryid,
                    servicePayment.servicepaymentid,
                    servicePayment.paymentconfigid,
                    servicePayment.serviceconfigID, servicePayment.servicecurrencyCode,
                    servicePayment.paymentcurrencycode);
            if (!VC.Status) {
                uc.ShowErrorDialog(VC.Msg, context);
                return;
            }
            // Request body for gettrackidv2. AccountInfo and msisdn both carry the mobile number.
            JSONObject object = new JSONObject();
            object.put("PaymentChannelCode", track.PaymentChannelCode);
            object.put("ServiceCode", track.ServiceCode);
            object.put("AccountInfo", track.mobilenumber);
            object.put("Amount", track.Amount);
            object.put("msisdn", track.mobilenumber);
            object.put("serviceName", track.serviceName);
            object.put("countryCode", track.countryCode);
            object.put("serviceamount", track.serviceamount);
            object.put("servicecurrencyCode", track.servicecurrencyCode);
            object.put("paymentamount", track.paymentamount);
            object.put("paymentcurrencycode", track.paymentcurrencycode);

            object.put("serviceconfigID", track.serviceconfigID);
            object.put("servicepaymentid", track.servicepaymentid);
            object.put("paymentconfigid", track.paymentconfigid);
            object.put("countryid", track.countryid);

            object.put("customerid", track.customerid);
            object.put("deviceudidid", track.deviceudidid);
            object.put("paymenttype", track.paymenttype);

            // The track ID arrives asynchronously, and the confirmation dialog opens only from
            // this task's onPostExecute.
            new GetTrackIDService(object.toString()).execute();

        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }
    }

    /**
     * Posts the track request with a loading dialog. A reply not starting with "ERROR" is split on
     * ":::" and its second part is parsed. statusInfo.Status equal to "0" shows the server's
     * message; any other status opens confirmationDialogue with Trackid and the amounts from the
     * current servicePayment.
     */
    public class GetTrackIDService extends AsyncTask<String, Integer, String> {
        Dialog loadingDialog;
        String body;

        public GetTrackIDService(String body) {
            this.body = body;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            return uc.getServicesOM("gettrackidv2", body, context);
        }

        @Override
        protected void onPostExecute(String result) {
            if (GlobalState.LOG) {
                Log.i("RESPONSESSSSS", result);
            }
            // The loading dialog is hidden before parsing, so the error or confirmation dialog
            // opened below is not covered by it.
            uc.hideDialog(loadingDialog);
            // Anything not starting with ERROR is handled as a reply here, so text without ":::"
            // throws ArrayIndexOutOfBoundsException into the catch and shows the generic error.
            if (!result.startsWith("ERROR")) {
                try {
                    JSONObject resObj = new JSONObject(result.split(":::")[1]);
                    JSONObject statusInfo = resObj.getJSONObject("statusInfo");
                    if (statusInfo.getString("Status").equals("0")) {
                        String msg = statusInfo.getString("StatusDescription");
                        // A description starting with "UNKNOWN ERROR" is replaced by the generic
                        // message; otherwise Infos.Info1 is appended to it. For Arabic or French,
                        // uc.TranslateText receives text that already carries Info1, and Info1 is
                        // appended once more after the translation.
                        if (msg.startsWith("UNKNOWN ERROR")) {
                            ShowErrorDialog.ShowErrorDialog(
                                    ShowErrorDialog.SomeProblemOccured, context);
                        } else {
                            JSONArray Translations = statusInfo
                                    .getJSONArray("Translations");
                            JSONObject Infos = statusInfo.getJSONObject("Infos");
                            msg = msg + " " + Infos.getString("Info1");
                            if (lang.toLowerCase().equals("ar")) {
                                msg = uc.TranslateText(Translations, "Ar", msg)
                                        + " " + Infos.getString("Info1");
                            } else if (lang.toLowerCase().equals("fr")) {
                                msg = uc.TranslateText(Translations, "Fr", msg)
                                        + " " + Infos.getString("Info1");
                            }
                            uc.ShowErrorDialog(msg, context);
                        }
                    } else {
                        String trackid = resObj.getString("Trackid");

                        String ms = servicePayment.MobileNumber;
                        String qty = servicePayment.paymentchannel;

                        // Each formatted figure is paired with its own currency: the payment total
                        // with the channel currency, and the service amount with the service
                        // currency.
                        String Tamount = uc.FormatNumber(Double
                                .parseDouble(servicePayment.paymentamount.replace(",", "")))
                                + " "
                                + servicePayment.paymentcurrencycode;
                        String amount = uc.FormatNumber(Double
                                .parseDouble(servicePayment.serviceamount.replace(",", "")))
                                + " "
                                + servicePayment.servicecurrencyCode;
                        Log.d("samt is",""+amount);

                        double com = Double.parseDouble(servicePayment.paymentamount.replace(",", ""));

                        // tac is the same fee-inclusive total formatted again. With pc appended,
                        // it becomes the total line of the confirmation.
                        String tac = uc.FormatNumber(com);
                        confirmationDialogue(trackid, ms, servicePayment.serviceName, qty, tac + " " + pc, servicePayment.Commission, Tamount, amount, servicePayment.VAT, servicePayment.CB);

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
     * Builds the summary text: reference, service, the two input labels with seleText1 and
     * seleText2, the channel code passed as paymentChannel, service amount, fee lines and total.
     * The Arabic branch builds the same lines in the same order as the other branch, so an edit
     * must go into both. Submit calls Pay with the track ID before closing, and the cancel button
     * only closes.
     */
    private void confirmationDialogue(final String trackid, String mobile, String serviceName, String paymentChannel, String total, String commissionAmount, String Tamount, String amount, String vat, String CB) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.summerydialogue1);
        // 0x000000 as a colour int has zero alpha, so the window background is fully transparent
        // and only the layout's own background shows.
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(0x000000));
        dialog.getWindow().setGravity(Gravity.CENTER);
        String msg = "";
        if (lang.toLowerCase().equals("ar")) {
            msg = uc.GetString(R.string.srefNo, context) + ": " + trackid
                    + "\n";
            msg += uc.GetString(R.string.sservice, context) + ": " + serviceName
                    + "\n";

            if (inputarray.size() > 0) {
                msg += uc.getString(inputarray.get(0).Translations, inputarray.get(0).LabelText, lang) + ": " + seleText1 + "\n";
            }

            if (inputarray.size() > 1) {
                msg += uc.getString(inputarray.get(1).Translations, inputarray.get(1).LabelText, lang) + ": " + seleText2 + "\n";
            }


            msg += uc.GetString(R.string.spayment_type, context)
                    + ": " + paymentChannel + "\n";
            msg += uc.GetString(R.string.ServiceAmount, context) + ": "
                    + amount + "\n";

            // A fee line is left out only when its formatted string is exactly "0". Whether a zero
            // amount formats that way depends on uc.FormatNumber.
            if (!commissionAmount.equalsIgnoreCase("0")) {
                if (CountryCode.equalsIgnoreCase("NG"))
                    msg += getResources().getString(R.string.commissionNG) + ": " + commissionAmount + " " + pc + "\n";
                else
                    msg += getResources().getString(R.string.commission) + ": " + commissionAmount + " " + pc + "\n";
            }

            if (!vat.equalsIgnoreCase("0")) {
                msg += getResources().getString(R.string.vat) + ": " + vat + " " + pc + "\n";
            }

            if (!CB.equalsIgnoreCase("0")) {
                msg += getResources().getString(R.string.cashback) + ": " + CB + " " + pc + "\n";
            }

            msg += uc.GetString(R.string.stot, context)
                    + ": " + total + "\n";

        } else {
            msg = uc.GetString(R.string.srefNo, context) + ": " + trackid + "\n";
            msg += uc.GetString(R.string.sservice, context) + ": " + serviceName + "\n";

            if (inputarray.size() > 0) {
                msg += uc.getString(inputarray.get(0).Translations, inputarray.get(0).LabelText, lang) + ": " + seleText1 + "\n";
            }

            if (inputarray.size() > 1) {
                msg += uc.getString(inputarray.get(1).Translations, inputarray.get(1).LabelText, lang) + ": " + seleText2 + "\n";
            }

            msg += uc.GetString(R.string.spayment_type, context) + ": " + paymentChannel + "\n";
            msg += uc.GetString(R.string.ServiceAmount, context) + ": " + amount + "\n";

            if (!commissionAmount.equalsIgnoreCase("0")) {
                if (CountryCode.equalsIgnoreCase("NG")) {
                    msg += getResources().getString(R.string.commissionNG) + ": " + commissionAmount + " " + pc + "\n";
                } else {
                    msg += getResources().getString(R.string.commission) + ": " + commissionAmount + " " + pc + "\n";
                }
            }

            if (!vat.equalsIgnoreCase("0")) {
                msg += getResources().getString(R.string.vat) + ": " + vat + " " + pc + "\n";
            }

            if (!CB.equalsIgnoreCase("0")) {
                msg += getResources().getString(R.string.cashback) + ": " + CB + " " + pc + "\n";
            }

            msg += uc.GetString(R.string.stot, context) + ": " + total + "\n";
        }
        // The summary goes into the layout's text view as one newline-separated string.
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(msg);
        Button button = (Button) dialog.findViewById(R.id.scancel);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        Button sSubmit = (Button) dialog.findViewById(R.id.sSubmit);
        sSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Pay runs before the dialog is cancelled, so the next screen is launched from
                // this click.
                Pay(trackid);
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * Every login launch in this class uses request code 1. On RESULT_OK the service details are
     * fetched again, so wallet balances and the "-W" labels reflect the new session; any other
     * result changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            new GetServiceForPaymentChannel().execute();
        }
    }

    /**
     * Sets the Balance label of each top-level channel from the stored wallet values. The channel
     * whose code equals WCODE shows balance and currency joined by a space: balance "120" and
     * currency "ABC" give "120 ABC". Other "-W" channels show addAccount when logged in and
     * notLogged otherwise, and every remaining channel gets an empty string. Container children
     * are not touched. The payment type dialog compares against the addAccount text to block a
     * selection.
     */
    void setPayentChannels() {
        try {
            String walletCode = securePreferences.getString(Constant.WCODE);
            String walletBalance = securePreferences.getString(Constant.WBALANCE);
            String walletCurrency = securePreferences.getString(Constant.WCURRENCY);
            String active = securePreferences.getString(Constant.Active);

            for (int i = 0; i < temp.PaymentChannel.size(); i++) {
                PaymentChannelService pcs = temp.PaymentChannel.get(i);
                if (pcs.PaymentChannelCode.equals(walletCode)) {
                    temp.PaymentChannel.get(i).Balance = walletBalance + " " + walletCurrency;
                } else if (pcs.PaymentChannelCode.endsWith("-W") && active.equalsIgnoreCase("true")) {
                    temp.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.addAccount);
                } else if (pcs.PaymentChannelCode.endsWith("-W")) {
                    temp.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.notLogged);
                } else {
                    temp.PaymentChannel.get(i).Balance = "";
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }
    }

    /**
     * Adds the track ID and the untranslated group name to servicePayment and sends it on. Any
     * type other than ONEGLOBALWALLET, compared ignoring case, goes to PaymentActivity.
     * ONEGLOBALWALLET with an active session goes to FingerPrintActivity when the fingerprint flag
     * is "true", otherwise to WalletPasswordActivity. Without a session, the login screen opens
     * for request code 1.
     */
    private void Pay(String trackid) {
        servicePayment.TrackID = trackid;
        servicePayment.serviceNameEng = zakat.ServiceGroupName;
        try {
            if (!(temp.selectedPaymentChannel.PaymentType.equalsIgnoreCase("ONEGLOBALWALLET"))) {
                Intent intent = new Intent(context, PaymentActivity.class);
                intent.putExtra("ServicePaymentDetails", servicePayment);
                startActivity(intent);
            } else {

                if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                    if(securePreferences.getString(Constant.FingureprintAuthentication).equalsIgnoreCase("true")){
                        Intent i=new Intent(context,FingerPrintActivity.class);
                        i.putExtra("ServicePaymentDetails", servicePayment);
                        startActivity(i);
                    }else{
                        Intent i=new Intent(context,WalletPasswordActivity.class);
                        i.putExtra("ServicePaymentDetails", servicePayment);
                        startActivity(i);
                    }
                } else {
                    Intent i1 = new Intent(context, LoginActivity.class);
                    i1.putExtra("ActivityResult", true);
                    i1.putExtra("ReturnBackOnSamePage", true);
                    startActivityForResult(i1, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
        }
    }

    /**
     * Sends the same Getservicedetails1 request as GetServiceDetails, but hands the reply to
     * data(), which rebuilds only the payment channels. A reply not starting with OK shows the
     * generic error.
     */
    public class GetServiceForPaymentChannel extends AsyncTask<String, Integer, String> {
        Dialog loadingDialog;

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // The body is built by string concatenation with single-quoted keys. countryCode and
            // ServiceCode are quoted, while companyID, UserIdentifier and categoryID are inserted
            // as bare values.
            String req = "{"
                    + "'countryCode':" + "'" + CountryCode + "',"
                    + "'companyID':" + zakat.companyID + ","
                    + "'UserIdentifier': " + securePreferences.getString(Constant.UserID) + ","
                    + "'categoryID': " + zakat.ServiceCategoryID + ","
                    + "'ServiceCode':" + "'" + zakat.ServiceCode + "'" + "}";
            return uc.getServicesOM("Getservicedetails1", req, context);
        }

        @Override
        protected void onPostExecute(String result) {
            if (GlobalState.LOG) {
                Log.i("RESPONSESSSSS", result);
            }
            uc.hideDialog(loadingDialog);
            if (result.startsWith("OK")) {
                data(result.split(":::")[1]);
            } else {
                uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
            }
        }
    }

    /**
     * Rebuilds temp.PaymentChannel from a fresh details reply and relabels the balances. Inputs,
     * info, validations and the rest of temp are kept from the first load, so temp must already
     * exist. selectedPaymentChannel is not reset, so it keeps referring to the object chosen
     * before the refresh until the user picks again.
     */
    void data(String result) {
        try {
            JSONObject resObj = new JSONObject(result);
            JSONObject status = resObj.getJSONObject("StatusInfo");
            String code = status.getString("Status");
            if (!code.equals("1")) {
                uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
                return;
            }
            // The same status and null checks as setServiceData apply, so a failed refresh leaves
            // the existing channel list as it was.
            if (resObj.isNull("ZakathServiceDetails")) {
                uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
                return;
            }

            JSONArray array = resObj.getJSONArray("ZakathServiceDetails");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object1 = array.getJSONObject(i);
                JSONObject serviceZakath = object1.getJSONObject("serviceZakath");

                if (!serviceZakath.isNull("PaymentChannels")) {
                    // The list is cleared only once a non-null PaymentChannels key is found, and
                    // again for every such entry. With several entries, only the channels of the
                    // last entry that has them remain.
                    temp.PaymentChannel.clear();
                    JSONArray paymentchannel = serviceZakath.getJSONArray("PaymentChannels");
                    for (int j = 0; j < paymentchannel.length(); j++) {
                        PaymentChannelService pcs = new PaymentChannelService();
                        JSONObject paymentChannelobj = paymentchannel.getJSONObject(j);
                        pcs.PaymentChannelID = paymentChannelobj.getString("PaymentChannelID");
                        pcs.PaymentChannelConfigID = paymentChannelobj.getString("PaymentChannelConfigID");
                        pcs.ServicePaymentID = paymentChannelobj.getString("ServicePaymentID");
                        pcs.PaymentChannelName = paymentChannelobj.getString("PaymentChannelName");
                        pcs.PaymentChannelNameAR = paymentChannelobj.getString("PaymentChannelNameAR");
                        pcs.PaymentChannelLink = paymentChannelobj.getString("PaymentChannelLink");
                        pcs.PaymentChannelCode = paymentChannelobj.getString("PaymentChannelCode");
                        pcs.PaymentChannelCurrency = paymentChannelobj.getString("PaymentChannelCurrency");
                        pcs.PaymentChannelTwoCurrencyCode = paymentChannelobj.getString("PaymentChannelTwoCurrencyCode");
                        pcs.PaymentChannelThreeCurrencyCode = paymentChannelobj.getString("PaymentChannelThreeCurrencyCode");
                        pcs.PaymentChannelConversionRate = paymentChannelobj.getString("PaymentChannelConversionRate");
                        pcs.PaymentTypeID = paymentChannelobj.getString("PaymentTypeID");
                        pcs.PaymentType = paymentChannelobj.getString("PaymentType");
                        pcs.WalletBalance = paymentChannelobj.getString("WalletBalance");
                        // Channel parsing mirrors setServiceData field for field, so a change to
                        // the reply format must be made in both methods.
                        JSONObject im = paymentChannelobj.getJSONObject("Images");
                        pcs.Image = im.getString("ImageURL1");

                        if (!paymentChannelobj.isNull("PaymentChannelsCommission")) {
                            JSONArray PaymentChannelsCommissionArray = paymentChannelobj.getJSONArray("PaymentChannelsCommission");
                            for (int d = 0; d < PaymentChannelsCommissionArray.length(); d++) {
                                CommissionEntity comm = new CommissionEntity();
                                JSONObject commObj = PaymentChannelsCommissionArray.getJSONObject(d);
                                comm.PaymentChannelCommission = commObj.getString("PaymentChannelCommission");
                                comm.PaymentChannelCommissionType = commObj.getString("PaymentChannelCommissionType");
                                comm.PaymentChannelTreshold = commObj.getString("PaymentChannelTreshold");
                                comm.PaymentChannelTresholdType = commObj.getString("PaymentChannelTresholdType");
                                pcs.PaymentChannelsCommission.add(comm);
                            }
                        }
                        if (!paymentChannelobj.isNull("PaymentChannelsVATCommission")) {
                            JSONArray PaymentChannelsVATCommission = paymentChannelobj.getJSONArray("PaymentChannelsVATCommission");
                            for (int d = 0; d < PaymentChannelsVATCommission.length(); d++) {
                                CommissionEntity comm = new CommissionEntity();
                                JSONObject commObj = PaymentChannelsVATCommission.getJSONObject(d);
                                comm.PaymentChannelCommission = commObj.getString("PaymentChannelCommission");
                                comm.PaymentChannelCommissionType = commObj.getString("PaymentChannelCommissionType");
                                comm.PaymentChannelTreshold = commObj.getString("PaymentChannelTreshold");
                                comm.PaymentChannelTresholdType = commObj.getString("PaymentChannelTresholdType");
                                pcs.VatCommission.add(comm);
                            }
                        }

                        if (!paymentChannelobj.isNull("paymentChannelsCashBack")) {
                            JSONArray PaymentChannelsCashBack = paymentChannelobj.getJSONArray("paymentChannelsCashBack");
                            for (int d = 0; d < PaymentChannelsCashBack.length(); d++) {
                                CommissionEntity comm = new CommissionEntity();
                                JSONObject commObj = PaymentChannelsCashBack.getJSONObject(d);
                                comm.PaymentChannelCommission = commObj.getString("PaymentChannelCommission");
                                comm.PaymentChannelCommissionType = commObj.getString("PaymentChannelCommissionType");
                                comm.PaymentChannelTreshold = commObj.getString("PaymentChannelTreshold");
                                comm.PaymentChannelTresholdType = commObj.getString("PaymentChannelTresholdType");
                                comm.IncludeCommission = commObj.getString("IncludeCommission");
                                comm.IncludeVAT = commObj.getString("IncludeVAT");
                                pcs.CashBack.add(comm);
                            }
                        }

                        if (!paymentChannelobj.isNull("PaymentChannelTunnels")) {
                            JSONArray PaymentChannelTunnels = paymentChannelobj.getJSONArray("PaymentChannelTunnels");
                            for (int d = 0; d < PaymentChannelTunnels.length(); d++) {
                                TunnelEntity tnl = new TunnelEntity();
                                JSONObject tnollObj = PaymentChannelTunnels.getJSONObject(d);
                                tnl.PaymentChannelTunnelCode = tnollObj.getString("PaymentChannelTunnelCode");
                                tnl.PaymentChannelAmountType = tnollObj.getString("PaymentChannelAmountType");
                                tnl.PaymentChannelTreshold = tnollObj.getString("PaymentChannelTreshold");
                                tnl.PaymentChannelTresholdType = tnollObj.getString("PaymentChannelTresholdType");
                                tnl.PaymentChannelTunnelID = tnollObj.getString("PaymentChannelTunnelID");
                                pcs.PaymentChannelsTunnels.add(tnl);
                            }
                        }

                        // Child channels are attached to their parent, one level deep, as in
                        // setServiceData.
                        if (!paymentChannelobj.isNull("ContainerPaymentChannels")) {
                            JSONArray ContainerPaymentChannels = paymentChannelobj.getJSONArray("ContainerPaymentChannels");
                            for (int d = 0; d < ContainerPaymentChannels.length(); d++) {
                                PaymentChannelService cpc = new PaymentChannelService();
                                JSONObject ContainerPaymentChannelsObj = ContainerPaymentChannels.getJSONObject(d);
                                cpc.PaymentChannelID = ContainerPaymentChannelsObj.getString("PaymentChannelID");
                                cpc.PaymentChannelConfigID = ContainerPaymentChannelsObj.getString("PaymentChannelConfigID");
                                cpc.ServicePaymentID = ContainerPaymentChannelsObj.getString("ServicePaymentID");
                                cpc.PaymentChannelName = ContainerPaymentChannelsObj.getString("PaymentChannelName");
                                cpc.PaymentChannelNameAR = ContainerPaymentChannelsObj.getString("PaymentChannelNameAR");
                                cpc.PaymentChannelLink = ContainerPaymentChannelsObj.getString("PaymentChannelLink");
                                cpc.PaymentChannelCode = ContainerPaymentChannelsObj.getString("PaymentChannelCode");
                                cpc.PaymentChannelCurrency = ContainerPaymentChannelsObj.getString("PaymentChannelCurrency");
                                cpc.PaymentChannelTwoCurrencyCode = ContainerPaymentChannelsObj.getString("PaymentChannelTwoCurrencyCode");
                                cpc.PaymentChannelThreeCurrencyCode = ContainerPaymentChannelsObj.getString("PaymentChannelThreeCurrencyCode");
                                cpc.PaymentChannelConversionRate = ContainerPaymentChannelsObj.getString("PaymentChannelConversionRate");
                                cpc.PaymentTypeID = ContainerPaymentChannelsObj.getString("PaymentTypeID");
                                cpc.PaymentType = ContainerPaymentChannelsObj.getString("PaymentType");
                                cpc.WalletBalance = ContainerPaymentChannelsObj.getString("WalletBalance");
                                JSONObject imc = ContainerPaymentChannelsObj.getJSONObject("Images");
                                cpc.Image = imc.getString("ImageURL1");

                                if (!ContainerPaymentChannelsObj.isNull("PaymentChannelsCommission")) {
                                    JSONArray PaymentChannelsCommissionArray1 = ContainerPaymentChannelsObj.getJSONArray("PaymentChannelsCommission");
                                    for (int ds = 0; ds < PaymentChannelsCommissionArray1.length(); ds++) {
                                        CommissionEntity cpccomm = new CommissionEntity();
                                        JSONObject ContainerPaymentChannelsComm = PaymentChannelsCommissionArray1.getJSONObject(ds);
                                        cpccomm.PaymentChannelCommission = ContainerPaymentChannelsComm.getString("PaymentChannelCommission");
                                        cpccomm.PaymentChannelCommissionType = ContainerPaymentChannelsComm.getString("PaymentChannelCommissionType");
                                        cpccomm.PaymentChannelTreshold = ContainerPaymentChannelsComm.getString("PaymentChannelTreshold");
                                        cpccomm.PaymentChannelTresholdType = ContainerPaymentChannelsComm.getString("PaymentChannelTresholdType");
                                        cpc.PaymentChannelsCommission.add(cpccomm);
                                    }
                                }
                                if (!ContainerPaymentChannelsObj.isNull("PaymentChannelsVATCommission")) {
                                    JSONArray PaymentChannelsVATCommission1 = ContainerPaymentChannelsObj.getJSONArray("PaymentChannelsVATCommission");
                                    for (int ds = 0; ds < PaymentChannelsVATCommission1.length(); ds++) {
                                        CommissionEntity cpccomm = new CommissionEntity();
                                        JSONObject ContainerPaymentChannelsVatComm = PaymentChannelsVATCommission1.getJSONObject(ds);
                                        cpccomm.PaymentChannelCommission = ContainerPaymentChannelsVatComm.getString("PaymentChannelCommission");
                                        cpccomm.PaymentChannelCommissionType = ContainerPaymentChannelsVatComm.getString("PaymentChannelCommissionType");
                                        cpccomm.PaymentChannelTreshold = ContainerPaymentChannelsVatComm.getString("PaymentChannelTreshold");
                                        cpccomm.PaymentChannelTresholdType = ContainerPaymentChannelsVatComm.getString("PaymentChannelTresholdType");
                                        cpc.VatCommission.add(cpccomm);
                                    }
                                }

                                if (!ContainerPaymentChannelsObj.isNull("paymentChannelsCashBack")) {
                                    JSONArray paymentChannelsCashBackArray1 = ContainerPaymentChannelsObj.getJSONArray("paymentChannelsCashBack");
                                    for (int ds = 0; ds < paymentChannelsCashBackArray1.length(); ds++) {
                                        CommissionEntity cpccomm = new CommissionEntity();
                                        JSONObject paymentChannelsCashBack = paymentChannelsCashBackArray1.getJSONObject(ds);
                                        cpccomm.PaymentChannelCommission = paymentChannelsCashBack.getString("PaymentChannelCommission");
                                        cpccomm.PaymentChannelCommissionType = paymentChannelsCashBack.getString("PaymentChannelCommissionType");
                                        cpccomm.PaymentChannelTreshold = paymentChannelsCashBack.getString("PaymentChannelTreshold");
                                        cpccomm.PaymentChannelTresholdType = paymentChannelsCashBack.getString("PaymentChannelTresholdType");
                                        cpccomm.IncludeCommission = paymentChannelsCashBack.getString("IncludeCommission");
                                        cpccomm.IncludeVAT = paymentChannelsCashBack.getString("IncludeVAT");
                                        cpc.CashBack.add(cpccomm);
                                    }
                                }

                                if (!ContainerPaymentChannelsObj.isNull("PaymentChannelTunnels")) {
                                    JSONArray PaymentChannelTunnels1 = ContainerPaymentChannelsObj.getJSONArray("PaymentChannelTunnels");
                                    for (int dss = 0; dss < PaymentChannelTunnels1.length(); dss++) {
                                        TunnelEntity cpctnl = new TunnelEntity();
                                        JSONObject ContainerPaymentChannelstnl = PaymentChannelTunnels1.getJSONObject(dss);
                                        cpctnl.PaymentChannelTunnelCode = ContainerPaymentChannelstnl.getString("PaymentChannelTunnelCode");
                                        cpctnl.PaymentChannelAmountType = ContainerPaymentChannelstnl.getString("PaymentChannelAmountType");
                                        cpctnl.PaymentChannelTreshold = ContainerPaymentChannelstnl.getString("PaymentChannelTreshold");
                                        cpctnl.PaymentChannelTresholdType = ContainerPaymentChannelstnl.getString("PaymentChannelTresholdType");
                                        cpctnl.PaymentChannelTunnelID = ContainerPaymentChannelstnl.getString("PaymentChannelTunnelID");
                                        cpc.PaymentChannelsTunnels.add(cpctnl);
                                    }
                                }
                                pcs.ContainerPaymentChannels.add(cpc);
                            }
                        }
                        temp.PaymentChannel.add(pcs);
                    }
                }
            }
            // Balance labels are recomputed from the session and wallet values that the login
            // screen saved to preferences.
            setPayentChannels();

        } catch (Exception e) {
            e.printStackTrace();
            uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
        }
    }

    /**
     * Fetches the service setup when the screen opens. The reply is expected to start with "OK",
     * and the second ":::"-separated part goes to setServiceData; anything else shows the generic
     * error.
     */
    public class GetServiceDetails extends AsyncTask<String, Integer, String> {
        Dialog loadingDialog;

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // Builds the same concatenated request string as GetServiceForPaymentChannel, taking
            // country, company, user, category and service code from fields and preferences.
            String req = "{"
                    + "'countryCode':" + "'" + CountryCode + "',"
                    + "'companyID':" + zakat.companyID + ","
                    + "'UserIdentifier': " + securePreferences.getString(Constant.UserID) + ","
                    + "'categoryID': " + zakat.ServiceCategoryID + ","
                    + "'ServiceCode':" + "'" + zakat.ServiceCode + "'" + "}";
            return uc.getServicesOM("Getservicedetails1", req, context);
        }

        @Override
        protected void onPostExecute(String result) {
            if (GlobalState.LOG) {
                Log.i("RESPONSESSSSS", result);
            }
            uc.hideDialog(loadingDialog);
            if (result.startsWith("OK")) {
                setServiceData(result.split(":::")[1]);
            } else {
                uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
            }
        }
    }

    /**
     * Posts the Calculate request to InputCallResponse. On an OK reply with status "1", it shows
     * the returned Balance and sets booCalculate, which unlocks Next. Other statuses show
     * statusDescription localised through Translations. A reply not starting with OK shows no
     * message and leaves booCalculate false.
     */
    public class GetBalanceService extends AsyncTask<String, Integer, String> {
        Dialog loadingDialog;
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
            return uc.getServicesOM("InputCallResponse", body, context);
        }

        @Override
        protected void onPostExecute(String result) {
            if (GlobalState.LOG) {
                Log.i("RESPONSESSSSS", result);
            }
            uc.hideDialog(loadingDialog);
            if (result.startsWith("OK")) {
                try {
                    JSONObject resObj = new JSONObject(result.split(":::")[1]);
                    String code = resObj.getString("status");
                    // status here is a lowercase key, unlike the StatusInfo objects in the details
                    // replies, and it is compared as the string "1".
                    if (!code.equals("1")) {
                        String message = resObj.getString("statusDescription");
                        String Translations = resObj.getString("Translations");
                        uc.ShowErrorDialog(uc.getString(Translations, message, lang), context);
                        return;
                    }

                    // The Balance text is shown exactly as the server sends it, without
                    // formatting.
                    String ans = resObj.getString("Balance");
                    balance.setVisibility(View.VISIBLE);
                    balance.setText(ans);
                    booCalculate = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                }
            }
        }
    }

}
