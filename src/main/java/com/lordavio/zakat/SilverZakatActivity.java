/*
 * Runs the silver zakat screen: it loads the service setup from the server, lets the user turn a
 * weight in grams into a zakat amount, and then carries a chosen payment channel and donation
 * center through to payment. GetServiceDetails, and GetServiceForPaymentChannel after a login,
 * feed setServiceData, which builds goldsilver. Calculate runs ServiceTypeService, which sets
 * zakatAmount. The picker dialogs set goldsilver.selectedPaymentChannel and
 * selectedDenominationtype, and each change calls getAmount to redraw the conversion and fee
 * lines. Next checks these three selections and the login state, then runs setDataAfterValidation,
 * GetTrackIDService, confirmationDialogue1 and Pay in that order. The async tasks share
 * loadingDialog, servicePayment and pc with the UI methods, and every login screen returns through
 * request code 1.
 */
package com.lordavio.zakat;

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

/**
 * Handles clicks for the calculate and Next controls and for both picker buttons through one
 * switch on the view id. The nested AsyncTask classes read and write its fields directly.
 */
public class SilverZakatActivity extends Activity implements View.OnClickListener {

    /**
     * Spinner shared by all four async tasks. Each onPreExecute overwrites it, and each
     * onPostExecute hides whatever it holds at that moment.
     */
    Dialog loadingDialog;
    Button calculate, donationcenter, paymentchannel;
    LinearLayout next;
    Context context;
    UtilityClass uc;
    EditText grams, zakatamount;
    /**
     * Service descriptor passed in the "ZakatInfo" extra. Its companyID, ServiceCategoryID and
     * ServiceCode form the service-details request, and its Image completes the logo URL.
     */
    TelecomOperatorEntity zakat;
    /**
     * Null until setServiceData finds an entry with ServiceCode "Zakat-S". The paymentchannel and
     * donationcenter handlers check for null first. Calculate does not, and relies on its catch
     * block instead.
     */
    GoldSilverService goldsilver;
    /**
     * Raw Balance string from the last successful ServiceType reply. It is emptied on any failed
     * reply, and Next refuses to continue while it is empty.
     */
    String zakatAmount = "";
    TextView title;
    TextView conversion;
    TextView commission;

    /**
     * Index into goldsilver.DonationCenter for the chosen center. It stays -1 until the user picks
     * one, and Next blocks on -1.
     */
    int selectedDenominationtype = -1;
    int position;
    /**
     * Three-letter currency code of the selected payment channel, set by getAmount and
     * setDataAfterValidation. The breakdown and confirmation labels append it to the amounts.
     */
    String pc = "";
    String com_2 = "";
    /**
     * Two-letter country code read once in onCreate. "NG" switches the commission label to
     * R.string.commissionNG.
     */
    String cc = "";
    /**
     * Device locale language, used to pick translated service names and to choose the "ar" and
     * "fr" error translations.
     */
    String lang;
    SecurePreferences securePreferences;
    GlobalState gs;

    /**
     * Payment being prepared. getAmount and setDataAfterValidation each replace it with a new
     * object, and Pay hands it to the next activity.
     */
    ServicePaymentEntity servicePayment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init looks up views in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.silver_zakat_activity);

        context = this;
        uc = new UtilityClass();

        // context, uc, gs and securePreferences are set before init runs because init starts
        // GetServiceDetails, which uses all four.
        gs = GlobalState.GetGlobalState();

        lang = getResources().getConfiguration().locale.getLanguage();

        // Preferences are opened with the name and key values held by GlobalState. Every stored
        // value below (country codes, user id, login flags, wallet data) is read through this
        // object.
        securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);

        cc = securePreferences.getString(Constant.CCountryTwoLetterCode);


        // init reads zakat.Image immediately, so a missing extra throws a NullPointerException
        // there.
        zakat = (TelecomOperatorEntity) getIntent().getSerializableExtra("ZakatInfo");


        init();

    }


    /**
     * Shared Universal Image Loader instance. init configures it before initIcon uses it.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    File cacheDir;
    DisplayImageOptions options;

    /**
     * Loads url into the selectedLogo view using the options built in init. The listener callbacks
     * are all empty, so success and failure are handled only by the options, which show the
     * fallback drawable for an empty URI.
     */
    void initIcon(String url) {

        ImageView logo = (ImageView) findViewById(R.id.selectedLogo);


        imageLoader.displayImage(url, logo, options, new ImageLoadingListener() {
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

    /**
     * Looks up and wires every view, configures image loading, shows the service logo and starts
     * the service-details request last, so that all views exist when setServiceData later fills
     * them.
     */
    void init() {
        grams = (EditText) findViewById(R.id.grams);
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


        title = (TextView) findViewById(com.lordavio.activity.R.id.title);

        // Display options: a null or empty URI shows the fallback drawable, the view is reset
        // before each load, results are cached on disk, images are scaled exactly, RGB_565 is used
        // to halve bitmap memory, and each image fades in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.eureka_logo)
                .resetViewBeforeLoading()

                .cacheOnDisc()

                .imageScaleType(ImageScaleType.EXACTLY)

                .bitmapConfig(Bitmap.Config.RGB_565)

                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Disk cache folder under the app's own cache directory, at the sub-path
        // "UniversalImageLoader/Cache".
        cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");

        // Global loader configuration with an unbounded disk cache in cacheDir and file names
        // taken from the URI hash code. It must be applied with init before displayImage is
        // called.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)

                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .build();

        imageLoader.init(config);

        // The logo URL is the global image path followed directly by zakat.Image, with no
        // separator added.
        initIcon(gs.ImgPath + zakat.Image);

        GetServiceDetails gsd = new GetServiceDetails();
        gsd.execute();
    }

    /**
     * Fetches the service configuration for this zakat entry when the screen opens and passes the
     * payload to setServiceData.
     */
    public class GetServiceDetails extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... value) {

            String params = "";


            // companyID, UserIdentifier and categoryID are inserted without quotes, so they appear
            // as bare tokens in the request. countryCode and ServiceCode are quoted.
            params = "{'countryCode':'" + securePreferences.getString(Constant.CCountryTwoLetterCode) + "','companyID':" + zakat.companyID + ",'UserIdentifier': " + securePreferences.getString(Constant.UserID) + ",'categoryID': " + zakat.ServiceCategoryID + ",'ServiceCode':'" + zakat.ServiceCode + "'}";


            // uc.getServicesOM sends the request under the method name "Getservicedetails1" and
            // returns the raw reply string.
            String response = uc.getServicesOM("Getservicedetails1", params, context);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {

            if (gs.LOG)
                Log.i("RESPONSESSSSS", response);

            // The spinner is dismissed before the reply is inspected, so it closes on success and
            // on error alike.
            uc.hideDialog(loadingDialog);

            // A successful reply has the form "OK:::payload". Splitting on ":::" puts the JSON
            // payload at index 1.
            if (response.startsWith("OK")) {

                String datstr[] = response.split(":::");
                setServiceData(datstr[1]);
            } else {
                uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
            }
        }
    }

    /**
     * Parses the service-details JSON into GoldSilverService objects and keeps the one coded
     * "Zakat-S" as goldsilver, then sets the title and the channel balance labels. Any parse
     * failure, including a missing required key (getString throws), lands in the catch block.
     * goldsilver then keeps its earlier value.
     */
    void setServiceData(String resData) {
        try {

            JSONObject jsondata = new JSONObject(resData);

            JSONObject statusInfo = jsondata.getJSONObject("StatusInfo");
            // Only status "1" counts as success. Any other status shows the generic error and
            // leaves goldsilver unchanged.
            if (!statusInfo.getString("Status").equals("1")) {
                uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
                return;
            }

            // isNull is true both for a missing key and for JSON null, so either case ends here
            // with the error dialog.
            if (jsondata.isNull("ZakathServiceDetails")) {
                uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
                return;
            }

            JSONArray data = jsondata.getJSONArray("ZakathServiceDetails");

            for (int x = 0; x < data.length(); x++) {

                // Inside this loop, gs names the local GoldSilverService and hides the GlobalState
                // field of the same name.
                GoldSilverService gs = new GoldSilverService();

                JSONObject jb = data.getJSONObject(x);
                // Every service entry keeps its fields inside a "serviceZakath" object. Each
                // getString below throws if its key is missing, which aborts the whole parse.
                JSONObject ser = jb.getJSONObject("serviceZakath");

                gs.ServiceID = ser.getString("ServiceID");
                gs.ServiceConfigID = ser.getString("ServiceConfigID");
                gs.ServiceCode = ser.getString("ServiceCode");
                gs.ServiceName = ser.getString("ServiceName");
                gs.Translations = ser.getString("Translations");
                gs.ServiceType = ser.getString("ServiceType");
                gs.CountryID = ser.getString("CountryID");
                gs.ServiceCountry = ser.getString("ServiceCountry");
                gs.ServiceTwoCountryCode = ser.getString("ServiceTwoCountryCode");
                gs.ServiceThreeCountryCode = ser.getString("ServiceThreeCountryCode");
                gs.ServiceMobileCountryCode = ser.getString("ServiceMobileCountryCode");

                gs.CurrencyID = ser.getString("CurrencyID");
                gs.ServiceCurrencyID = ser.getString("ServiceCurrencyID");
                gs.ServiceCurrency = ser.getString("ServiceCurrency");
                gs.ServiceTwoCurrencyCode = ser.getString("ServiceTwoCurrencyCode");
                gs.ServiceThreeCurrencyCode = ser.getString("ServiceThreeCurrencyCode");
                gs.isEnabled = ser.getString("isEnabled");

                // Donation centers are optional. When present, each one keeps its id and display
                // name, in server order, and that order is what selectedDenominationtype indexes.
                if (!ser.isNull("DonationCentres")) {
                    JSONArray jbsubwalpro = ser.getJSONArray("DonationCentres");

                    for (int y = 0; y < jbsubwalpro.length(); y++) {
                        JSONObject value = jbsubwalpro.getJSONObject(y);

                        DonationCentersEntity wal = new DonationCentersEntity();
                        wal.DonationId = value.getString("DonationId");
                        wal.DonationCentre = value.getString("DonationCentre");


                        gs.DonationCenter.add(wal);

                    }
                }

                // When present, exactly four values are appended in key order. Any one of the four
                // keys missing throws.
                if (!ser.isNull("AlfitraValues")) {
                    JSONObject alfitraVal = ser.getJSONObject("AlfitraValues");

                    gs.AlfitraValues.add(alfitraVal.getString("Vaue1"));
                    gs.AlfitraValues.add(alfitraVal.getString("Vaue2"));
                    gs.AlfitraValues.add(alfitraVal.getString("Vaue3"));
                    gs.AlfitraValues.add(alfitraVal.getString("Vaue4"));
                }

                // Each top-level payment channel carries optional commission, VAT, cashback and
                // tunnel tiers, and may carry child channels. A channel with children shows as an
                // expandable group in the picker.
                if (!ser.isNull("PaymentChannels")) {
                    JSONArray jbsub2pay = ser.getJSONArray("PaymentChannels");

                    for (int b = 0; b < jbsub2pay.length(); b++) {

                        PaymentChannelService pay = new PaymentChannelService();

                        JSONObject jbpay = jbsub2pay.getJSONObject(b);


                        pay.PaymentChannelID = jbpay.getString("PaymentChannelID");
                        pay.PaymentChannelConfigID = jbpay.getString("PaymentChannelConfigID");
                        pay.ServicePaymentID = jbpay.getString("ServicePaymentID");
                        pay.PaymentChannelName = jbpay.getString("PaymentChannelName");
                        pay.PaymentChannelNameAR = jbpay.getString("PaymentChannelNameAR");
                        pay.PaymentChannelLink = jbpay.getString("PaymentChannelLink");
                        pay.PaymentChannelCode = jbpay.getString("PaymentChannelCode");
                        pay.PaymentChannelCurrency = jbpay.getString("PaymentChannelCurrency");
                        pay.PaymentChannelTwoCurrencyCode = jbpay.getString("PaymentChannelTwoCurrencyCode");
                        pay.PaymentChannelThreeCurrencyCode = jbpay.getString("PaymentChannelThreeCurrencyCode");
                        pay.PaymentChannelConversionRate = jbpay.getString("PaymentChannelConversionRate");
                        pay.PaymentTypeID = jbpay.getString("PaymentTypeID");
                        pay.PaymentType = jbpay.getString("PaymentType");
                        pay.WalletBalance = jbpay.getString("WalletBalance");

                        // The Images object is required for every channel, and only ImageURL1 is
                        // kept.
                        JSONObject imgjb = jbpay.getJSONObject("Images");
                        pay.Image = imgjb.getString("ImageURL1");

                        // Commission tiers, each with an amount, type, threshold and threshold
                        // type. uc.getCommission later reads this list.
                        if (!jbpay.isNull("PaymentChannelsCommission")) {
                            JSONArray jbsubcom = jbpay.getJSONArray("PaymentChannelsCommission");
                            for (int a = 0; a < jbsubcom.length(); a++) {
                                CommissionEntity cm = new CommissionEntity();

                                JSONObject jbcom = jbsubcom.getJSONObject(a);

                                cm.PaymentChannelCommission = jbcom.getString("PaymentChannelCommission");
                                cm.PaymentChannelCommissionType = jbcom.getString("PaymentChannelCommissionType");
                                cm.PaymentChannelTreshold = jbcom.getString("PaymentChannelTreshold");
                                cm.PaymentChannelTresholdType = jbcom.getString("PaymentChannelTresholdType");

                                pay.PaymentChannelsCommission.add(cm);


                            }
                        }


                        // VAT tiers share the commission tier layout, but are stored in
                        // VatCommission and read by uc.getVatCommission.
                        if (!jbpay.isNull("PaymentChannelsVATCommission")) {
                            JSONArray jbsubcom = jbpay.getJSONArray("PaymentChannelsVATCommission");
                            for (int a = 0; a < jbsubcom.length(); a++) {
                                CommissionEntity cm = new CommissionEntity();

                                JSONObject jbcom = jbsubcom.getJSONObject(a);

                                cm.PaymentChannelCommission = jbcom.getString("PaymentChannelCommission");
                                cm.PaymentChannelCommissionType = jbcom.getString("PaymentChannelCommissionType");
                                cm.PaymentChannelTreshold = jbcom.getString("PaymentChannelTreshold");
                                cm.PaymentChannelTresholdType = jbcom.getString("PaymentChannelTresholdType");

                                pay.VatCommission.add(cm);


                            }
                        }


                        // Cashback tiers add IncludeCommission and IncludeVAT to the tier fields.
                        // uc.getCahBackCommission receives the VAT and commission totals alongside
                        // this list.
                        if (!jbpay.isNull("paymentChannelsCashBack")) {
                            JSONArray jbsubcom = jbpay.getJSONArray("paymentChannelsCashBack");
                            for (int a = 0; a < jbsubcom.length(); a++) {
                                CommissionEntity cm = new CommissionEntity();

                                JSONObject jbcom = jbsubcom.getJSONObject(a);

                                cm.PaymentChannelCommission = jbcom.getString("PaymentChannelCommission");
                                cm.PaymentChannelCommissionType = jbcom.getString("PaymentChannelCommissionType");
                                cm.PaymentChannelTreshold = jbcom.getString("PaymentChannelTreshold");
                                cm.PaymentChannelTresholdType = jbcom.getString("PaymentChannelTresholdType");
                                cm.IncludeCommission = jbcom.getString("IncludeCommission");
                                cm.IncludeVAT = jbcom.getString("IncludeVAT");

                                pay.CashBack.add(cm);
                            }
                        }

                        // Tunnel tiers. setDataAfterValidation passes them to uc.GetTunnel
                        // together with the total payment amount.
                        if (!jbpay.isNull("PaymentChannelTunnels")) {
                            JSONArray jbsubtunnel = jbpay.getJSONArray("PaymentChannelTunnels");

                            for (int c = 0; c < jbsubtunnel.length(); c++) {
                                TunnelEntity tn = new TunnelEntity();

                                JSONObject jbtunnel = jbsubtunnel.getJSONObject(c);

                                tn.PaymentChannelTunnelCode = jbtunnel.getString("PaymentChannelTunnelCode");
                                tn.PaymentChannelAmountType = jbtunnel.getString("PaymentChannelAmountType");
                                tn.PaymentChannelTreshold = jbtunnel.getString("PaymentChannelTreshold");
                                tn.PaymentChannelTresholdType = jbtunnel.getString("PaymentChannelTresholdType");
                                tn.PaymentChannelTunnelID = jbtunnel.getString("PaymentChannelTunnelID");


                                pay.PaymentChannelsTunnels.add(tn);
                            }
                        }

                        // Child channels get the same fields and sub-lists as a top-level channel
                        // but cannot have children of their own. The local pc here hides the
                        // currency-code field pc.
                        if (!jbpay.isNull("ContainerPaymentChannels")) {
                            JSONArray jbsubpaychannel = jbpay.getJSONArray("ContainerPaymentChannels");

                            for (int d = 0; d < jbsubpaychannel.length(); d++) {
                                PaymentChannelService pc = new PaymentChannelService();

                                JSONObject jpc = jbsubpaychannel.getJSONObject(d);

                                pc.PaymentChannelID = jpc.getString("PaymentChannelID");
                                pc.PaymentChannelConfigID = jpc.getString("PaymentChannelConfigID");
                                pc.ServicePaymentID = jpc.getString("ServicePaymentID");
                                pc.PaymentChannelName = jpc.getString("PaymentChannelName");
                                pc.PaymentChannelNameAR = jpc.getString("PaymentChannelNameAR");
                                pc.PaymentChannelLink = jpc.getString("PaymentChannelLink");
                                pc.PaymentChannelCode = jpc.getString("PaymentChannelCode");
                                pc.PaymentChannelCurrency = jpc.getString("PaymentChannelCurrency");
                                pc.PaymentChannelTwoCurrencyCode = jpc.getString("PaymentChannelTwoCurrencyCode");
                                pc.PaymentChannelThreeCurrencyCode = jpc.getString("PaymentChannelThreeCurrencyCode");
                                pc.PaymentChannelConversionRate = jpc.getString("PaymentChannelConversionRate");
                                pc.PaymentTypeID = jpc.getString("PaymentTypeID");
                                pc.PaymentType = jpc.getString("PaymentType");
                                pc.WalletBalance = jpc.getString("WalletBalance");

                                JSONObject imgjb1 = jpc.getJSONObject("Images");
                                pc.Image = imgjb1.getString("ImageURL1");

                                if (!jpc.isNull("PaymentChannelsCommission")) {
                                    JSONArray jbsubcom = jpc.getJSONArray("PaymentChannelsCommission");
                                    for (int a = 0; a < jbsubcom.length(); a++) {
                                        CommissionEntity cm = new CommissionEntity();

                                        JSONObject jbcom = jbsubcom.getJSONObject(a);

                                        cm.PaymentChannelCommission = jbcom.getString("PaymentChannelCommission");
                                        cm.PaymentChannelCommissionType = jbcom.getString("PaymentChannelCommissionType");
                                        cm.PaymentChannelTreshold = jbcom.getString("PaymentChannelTreshold");
                                        cm.PaymentChannelTresholdType = jbcom.getString("PaymentChannelTresholdType");

                                        pc.PaymentChannelsCommission.add(cm);


                                    }
                                }


                                if (!jpc.isNull("PaymentChannelsVATCommission")) {
                                    JSONArray jbsubcom = jpc.getJSONArray("PaymentChannelsVATCommission");
                                    for (int a = 0; a < jbsubcom.length(); a++) {
                                        CommissionEntity cm = new CommissionEntity();

                                        JSONObject jbcom = jbsubcom.getJSONObject(a);

                                        cm.PaymentChannelCommission = jbcom.getString("PaymentChannelCommission");
                                        cm.PaymentChannelCommissionType = jbcom.getString("PaymentChannelCommissionType");
                                        cm.PaymentChannelTreshold = jbcom.getString("PaymentChannelTreshold");
                                        cm.PaymentChannelTresholdType = jbcom.getString("PaymentChannelTresholdType");

                                        pc.VatCommission.add(cm);


                                    }
                                }


                                if (!jpc.isNull("paymentChannelsCashBack")) {
                                    JSONArray jbsubcom = jpc.getJSONArray("paymentChannelsCashBack");
                                    for (int a = 0; a < jbsubcom.length(); a++) {
                                        CommissionEntity cm = new CommissionEntity();

                                        JSONObject jbcom = jbsubcom.getJSONObject(a);

                                        cm.PaymentChannelCommission = jbcom.getString("PaymentChannelCommission");
                                        cm.PaymentChannelCommissionType = jbcom.getString("PaymentChannelCommissionType");
                                        cm.PaymentChannelTreshold = jbcom.getString("PaymentChannelTreshold");
                                        cm.PaymentChannelTresholdType = jbcom.getString("PaymentChannelTresholdType");
                                        cm.IncludeCommission = jbcom.getString("IncludeCommission");
                                        cm.IncludeVAT = jbcom.getString("IncludeVAT");

                                        pc.CashBack.add(cm);
                                    }
                                }

                                if (!jpc.isNull("PaymentChannelTunnels")) {
                                    JSONArray jbsubtunnel1 = jpc.getJSONArray("PaymentChannelTunnels");

                                    for (int c = 0; c < jbsubtunnel1.length(); c++) {
                                        TunnelEntity tn = new TunnelEntity();

                                        JSONObject jbtunnel = jbsubtunnel1.getJSONObject(c);

                                        tn.PaymentChannelTunnelCode = jbtunnel.getString("PaymentChannelTunnelCode");
                                        tn.PaymentChannelAmountType = jbtunnel.getString("PaymentChannelAmountType");
                                        tn.PaymentChannelTreshold = jbtunnel.getString("PaymentChannelTreshold");
                                        tn.PaymentChannelTresholdType = jbtunnel.getString("PaymentChannelTresholdType");
                                        tn.PaymentChannelTunnelID = jbtunnel.getString("PaymentChannelTunnelID");


                                        pc.PaymentChannelsTunnels.add(tn);
                                    }
                                }


                                // The child is attached to its parent, so in the picker it is
                                // reached as
                                // PaymentChannel[group].ContainerPaymentChannels[child].
                                pay.ContainerPaymentChannels.add(pc);
                            }
                        }

                        gs.PaymentChannel.add(pay);
                    }
                }

                if (gs.ServiceCode.equals("Zakat-S")) {
                    // Every call replaces goldsilver with a newly built object, including the
                    // reload after login. Selections stored on the previous object, such as
                    // selectedPaymentChannel, are not copied to the new one, so the channel
                    // button text is cleared to match.
                    goldsilver = gs;
                    paymentchannel.setText("");
                    break;
                }

            }

            // The title shows the service name translated for lang using the Translations string
            // that came with the service.
            title.setText(uc.getString(goldsilver.Translations, goldsilver.ServiceName, lang));


            // Balance labels are attached only after goldsilver holds the freshly built object,
            // because the picker reads them from that object.
            setPayentChannels();
        } catch (Exception e) {
            e.printStackTrace();
            uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
        }
    }

    /**
     * Dispatches on the clicked view id among the four wired controls.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Next checks, in order, that an amount was calculated, that a channel was chosen and
            // that a donation center was chosen, and then checks login state.
            case R.id.Next:

                if (zakatAmount.length() <= 0) {
                    uc.ShowErrorDialog(R.string.ERRFinalAmount, context);
                    return;
                }

                // The button text doubles as the selection flag. It is set when a channel is
                // chosen and cleared when setServiceData rebuilds goldsilver.
                if (paymentchannel.getText().toString().length() <= 0) {
                    uc.ShowErrorDialog(R.string.ERRPaymentChannel, context);
                    return;
                }

                if (selectedDenominationtype == -1) {
                    uc.ShowErrorDialog(R.string.ERRDonationCenter, context);
                    return;
                }

                // A session with Active "true" proceeds straight to building the payment. With
                // Activation "1" the user is asked to log in again. Otherwise the login screen
                // opens, and its result reloads the service data through onActivityResult.
                if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true"))
                    setDataAfterValidation();
                else {
                    if (securePreferences.getString(Constant.Activation).equals("1"))
                        previousUserNotifyDialog();
                    else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("ReturnBackOnSamePage", true);
                        startActivityForResult(intent, 1);
                    }
                }

                break;

            // Sends the entered weight to the server, which returns the zakat amount. The weight
            // is forwarded as typed, without numeric parsing.
            case R.id.calculate:


                try {

                    String QUANTITY = grams.getText().toString();

                    // Only an empty field is rejected here. Any other text goes to the server
                    // unchanged.
                    if (QUANTITY.length() <= 0) {
                        uc.ShowErrorDialog(getResources().getString(R.string.ERRWeight), context);
                        return;
                    }

                    if (!uc.checkInternetConnection(context)) {
                        uc.ShowErrorDialog(R.string.ERRInternet, context);
                        return;
                    }

                    // The amount, donation centre, person count and karats slots are sent empty.
                    // If goldsilver is still null, this line throws and the catch shows the
                    // generic error.
                    ServiceTypeService req = new ServiceTypeService(goldsilver.ServiceCode, "", goldsilver.ServiceThreeCurrencyCode, "", "", "", QUANTITY);
                    req.execute();

                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                }

                break;


            // Opens a dialog listing goldsilver.PaymentChannel as expandable groups. A choice sets
            // selectedPaymentChannel and the button text, then refreshes the breakdown.
            case R.id.paymentchannel:

                if (goldsilver == null) {
                    uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
                    return;
                }

                final Dialog settingsDialog = new Dialog(context, R.style.CustomDialog);
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);


                ContainerPaymentChannelAdapter pay = new ContainerPaymentChannelAdapter(SilverZakatActivity.this, goldsilver.PaymentChannel);

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View countryPopup = inflater.inflate(R.layout.payment_expandable_list, null, false);
                ExpandableListView explist = (ExpandableListView) countryPopup.findViewById(R.id.expandableListView);

                explist.setAdapter(pay);

                TextView titleView = (TextView) countryPopup.findViewById(com.lordavio.activity.R.id.title);
                titleView.setText(getResources().getString(R.string.selectPaymentChannel));

                // Expanding a group acts only when the group has no children. Groups with children
                // just open to show them, and the dialog stays up.
                explist.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {

                        if (goldsilver.PaymentChannel.get(groupPosition).ContainerPaymentChannels.size() <= 0) {

                            // For a code ending in "-W", a missing login opens LoginActivity with
                            // request code 1. A Balance equal to the addAccount text, which
                            // setPayentChannels assigns, only shows a toast. Any other childless
                            // channel is selected.
                            if (goldsilver.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") && !securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                                Intent intent1 = new Intent(context, LoginActivity.class);
                                intent1.putExtra("ActivityResult", true);
                                startActivityForResult(intent1, 1);
                            } else if (goldsilver.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") && goldsilver.PaymentChannel.get(groupPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
                                Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
                            } else {
                                goldsilver.selectedPaymentChannel = goldsilver.PaymentChannel.get(groupPosition);

                                paymentchannel.setText(goldsilver.selectedPaymentChannel.PaymentChannelName);

                                getAmount();
                            }

                            // Every childless group closes the dialog, whichever branch above ran.
                            settingsDialog.cancel();

                        }
                    }
                });

                // Child rows repeat the login and addAccount checks on the child channel. A child
                // is selected only if uc.nullCheck accepts its WalletBalance; otherwise a
                // noAccount toast shows.
                explist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {


                        if (goldsilver.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") && !securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("ActivityResult", true);
                            startActivityForResult(intent, 1);
                        } else if (goldsilver.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") && goldsilver.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
                            Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
                        } else if (uc.nullCheck(goldsilver.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).WalletBalance)) {
                            goldsilver.selectedPaymentChannel = goldsilver.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition);

                            paymentchannel.setText(goldsilver.selectedPaymentChannel.PaymentChannelName);

                            getAmount();
                        } else {
                            Toast.makeText(context, getResources().getString(R.string.noAccount), Toast.LENGTH_LONG).show();
                        }

                        // The dialog closes after any child click, and returning false leaves the
                        // list's default click handling in place.
                        settingsDialog.cancel();
                        return false;
                    }
                });


                Button cancel = (Button) countryPopup.findViewById(R.id.cancel);

                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        settingsDialog.cancel();
                    }
                });


                settingsDialog.setContentView(countryPopup);

                settingsDialog.show();


                break;

            // Opens a list of the loaded donation centers. Picking one stores its position and
            // name and refreshes the breakdown.
            case R.id.donationcenter:

                if (goldsilver == null) {
                    uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
                    return;
                }

                DonationCenterAdapter dc1 = new DonationCenterAdapter(context, R.layout.denomination_tab1, goldsilver.DonationCenter);

                final Dialog settingsDialog1 = new Dialog(context, R.style.CustomDialog);
                settingsDialog1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                LayoutInflater inflater1 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View countryPopup1 = inflater1.inflate(R.layout.country_list_popup1, null, false);

                TextView titleView1 = (TextView) countryPopup1.findViewById(com.lordavio.activity.R.id.title);
                titleView1.setText(getResources().getString(R.string.SelectDonationCenter));

                ListView listview1 = (ListView) countryPopup1.findViewById(R.id.listView);

                listview1.setAdapter(dc1);
                listview1.requestFocus();

                listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                        // The position is stored rather than the center itself.
                        // setDataAfterValidation reads the center back through this index.
                        selectedDenominationtype = pos;
                        donationcenter.setText(goldsilver.DonationCenter.get(pos).DonationCentre);
                        settingsDialog1.cancel();

                        // Without a selected channel, getAmount throws inside its own try after
                        // clearing the breakdown views, so they stay hidden.
                        getAmount();
                    }
                });


                Button cancel1 = (Button) countryPopup1.findViewById(R.id.cancel);

                cancel1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        settingsDialog1.cancel();
                    }
                });


                settingsDialog1.setContentView(countryPopup1);

                settingsDialog1.show();


                break;


        }

    }

    /**
     * Asks a user whose Activation flag is "1" to log in again. Yes opens LoginActivity with
     * request code 1 and the same-page flag, and Cancel only closes the dialog.
     */
    void previousUserNotifyDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(getResources().getString(R.string.Login));

        // Setting Dialog Message
        alertDialog.setMessage(getResources().getString(R.string.registerAgain));


        // Setting Positive "Yes" Button
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("ReturnBackOnSamePage", true);
                        startActivityForResult(intent, 1);
                    }
                });

        // Setting Negative "NO" Button
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });


        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Asks the server to compute the zakat amount for the given inputs. On success it stores the
     * result and redraws the breakdown.
     */
    public class ServiceTypeService extends AsyncTask<String, Integer, String> {

        String ServiceCode;
        String amount;
        String currency;
        String DonationCentre;
        String no_of_persons;
        String karats;
        String weightInGrams;


        public ServiceTypeService(String ServiceCode, String amount, String currency, String DonationCentre, String no_of_persons, String karats, String weightInGrams) {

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
        protected String doInBackground(String... values) {

            String cc3 = securePreferences.getString(Constant.CCountryThreeLetterCode);

            // Every value is single-quoted inside a nested DonationReq object, and msisdn is
            // empty. A 595 g entry, for example, is sent as 'weightInGrams':'595'.
            String params = "{'msisdn':'','servicename':'" + ServiceCode + "','countrycode':'" + cc3 + "','DonationReq':{'amount':'" + amount + "','currency':'" + currency + "','DonationCentre':'" + DonationCentre + "','no_of_persons':'" + no_of_persons + "','karats':'" + karats + "','weightInGrams':'" + weightInGrams + "'}}";


            // The reply uses the same "OK:::payload" form as the service-details call.
            String response = uc.getServicesOM("ServiceType", params, context);
            return response;

        }

        @Override
        protected void onPostExecute(String response) {

            if (gs.LOG)
                Log.i("RESPONSESSSSS", response);

            uc.hideDialog(loadingDialog);


            // Only an OK reply is parsed. Any other reply clears the shown and stored amount and
            // shows the generic error.
            if (response.startsWith("OK")) {

                String datstr[] = response.split(":::");

                try {
                    JSONObject data = new JSONObject(datstr[1]);

                    // This payload reports success with a lowercase "status" key equal to "1",
                    // unlike the StatusInfo object in the service-details reply.
                    if (!data.getString("status").equals("1")) {
                        zakatamount.setText("");
                        zakatAmount = "";
                        uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
                        return;
                    }

                    // The field shows the amount followed by the service currency passed in from
                    // calculate. zakatAmount keeps the bare number for later parsing.
                    zakatamount.setText(data.getString("Balance") + " " + currency);
                    zakatAmount = data.getString("Balance");

                    // Redraws the breakdown for a channel that may already be selected. With no
                    // channel selected, getAmount fails quietly.
                    getAmount();
                } catch (Exception e) {
                    zakatamount.setText("");
                    zakatAmount = "";
                    e.printStackTrace();
                    uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);

                }
            } else {
                zakatamount.setText("");
                zakatAmount = "";
                uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
            }
        }

    }


    /**
     * Recomputes the payment for the selected channel and shows the conversion and fee breakdown.
     * It reads zakatAmount and goldsilver.selectedPaymentChannel, writes pc and a new
     * servicePayment, and swallows any exception after the views are cleared.
     */
    private void getAmount() {

        conversion.setText("");
        commission.setText("");

        // Both lines start hidden, so a failure part-way through leaves nothing stale on screen.
        conversion.setVisibility(View.GONE);
        commission.setVisibility(View.GONE);

        servicePayment = new ServicePaymentEntity();

        try {
            pc = goldsilver.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;


            // When the channel pays in the service currency, the amount is only reformatted.
            // Commas are removed before parsing because amounts can carry thousands separators.
            if (goldsilver.ServiceThreeCurrencyCode.equalsIgnoreCase(pc)) {
                servicePayment.paymentamount = zakatAmount;
                double NPA = Double.parseDouble(servicePayment.paymentamount.replace(",", ""));
                servicePayment.paymentamount = uc.FormatNumber(NPA);
            } else {
                // Otherwise the amount is multiplied by the channel's conversion rate. For example
                // "1,250" at rate "0.5" gives 625.0, and String.valueOf stores "625.0"
                // unformatted.
                double con = Double.parseDouble(goldsilver.selectedPaymentChannel.PaymentChannelConversionRate.replace(",", ""));
                double NPA = Double.parseDouble(zakatAmount.replace(",", "")) * con;
                servicePayment.paymentamount = String.valueOf(NPA);
                conversion.setText(uc.getConversionText(zakatAmount, goldsilver.ServiceCurrency, servicePayment.paymentamount, goldsilver.selectedPaymentChannel.PaymentChannelThreeCurrencyCode));
                conversion.setVisibility(View.VISIBLE);
            }

            double totalVatAmount = 0;

            // VAT, commission and cashback are each computed by uc from the channel's tier lists
            // on the pre-fee amount. Negative results are clamped to zero.
            totalVatAmount = uc.getVatCommission(goldsilver.selectedPaymentChannel, servicePayment.paymentamount);

            if (totalVatAmount <= 0)
                totalVatAmount = 0;

            double total_commission_amount = 0;

            total_commission_amount = uc.getCommission(goldsilver.selectedPaymentChannel, servicePayment.paymentamount);

            if (total_commission_amount <= 0)
                total_commission_amount = 0;

            double cb = 0;

            // Cashback is given the VAT and commission totals, but it is not added to the total
            // below. It only appears as its own line.
            cb = uc.getCahBackCommission(goldsilver.selectedPaymentChannel, servicePayment.paymentamount, totalVatAmount, total_commission_amount);

            if (cb <= 0)
                cb = 0;

            double NPA = Double.parseDouble(servicePayment.paymentamount.replace(",", ""));
            // Total = base + VAT + commission. For example base 100, commission 2 and VAT 0.5 give
            // FormatNumber(102.5).
            servicePayment.paymentamount = uc.FormatNumber(NPA + totalVatAmount + total_commission_amount);


            // The breakdown appears only when at least one of VAT, commission or cashback is
            // positive.
            if (totalVatAmount > 0 || total_commission_amount > 0 || cb > 0) {
                String com = uc.FormatNumber(NPA);


                // The summary line appends the raw doubles, so commission 2 appears as "2.0". The
                // labelled lines below use FormatNumber.
                if (total_commission_amount > 0)
                    com += " + " + total_commission_amount;

                if (totalVatAmount > 0)
                    com += " + " + totalVatAmount;

                com += " = " + servicePayment.paymentamount + " " + pc + "\n";


                if (total_commission_amount > 0) {
                    if (cc.equalsIgnoreCase("NG")) {
                        com += getResources().getString(R.string.commissionNG) + " = " + uc.FormatNumber(total_commission_amount) + " " + pc + "\n";
                    } else {
                        com += getResources().getString(R.string.commission) + " = " + uc.FormatNumber(total_commission_amount) + " " + pc + "\n";
                    }
                }

                if (totalVatAmount > 0) {
                    com += getResources().getString(R.string.vat) + " = " + uc.FormatNumber(totalVatAmount) + " " + pc + "\n";
                }

                if (cb > 0) {
                    com += getResources().getString(R.string.cashback) + " = " + uc.FormatNumber(cb) + " " + pc;
                }

                commission.setText(com);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Repeats getAmount's calculation, then fills servicePayment and a TrackIDEntity and requests
     * a track id. It relies on Next having checked for a chosen channel and donation center. It
     * does not clear the conversion line first, so in the same-currency case that line keeps
     * whatever getAmount left there.
     */
    private void setDataAfterValidation() {


        servicePayment = new ServicePaymentEntity();

        try {
            pc = goldsilver.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;


            if (goldsilver.ServiceThreeCurrencyCode.equalsIgnoreCase(pc)) {
                servicePayment.paymentamount = zakatAmount;
                double NPA = Double.parseDouble(servicePayment.paymentamount.replace(",", ""));
                servicePayment.paymentamount = uc.FormatNumber(NPA);
            } else {
                double con = Double.parseDouble(goldsilver.selectedPaymentChannel.PaymentChannelConversionRate.replace(",", ""));
                double NPA = Double.parseDouble(zakatAmount.replace(",", "")) * con;
                servicePayment.paymentamount = String.valueOf(NPA);
                conversion.setText(uc.getConversionText(zakatAmount, goldsilver.ServiceCurrency, servicePayment.paymentamount, goldsilver.selectedPaymentChannel.PaymentChannelThreeCurrencyCode));
                conversion.setVisibility(View.VISIBLE);
            }

            double totalVatAmount = 0;

            totalVatAmount = uc.getVatCommission(goldsilver.selectedPaymentChannel, servicePayment.paymentamount);

            if (totalVatAmount <= 0)
                totalVatAmount = 0;

            double total_commission_amount = 0;

            total_commission_amount = uc.getCommission(goldsilver.selectedPaymentChannel, servicePayment.paymentamount);

            if (total_commission_amount <= 0)
                total_commission_amount = 0;

            double cb = 0;

            cb = uc.getCahBackCommission(goldsilver.selectedPaymentChannel, servicePayment.paymentamount, totalVatAmount, total_commission_amount);

            if (cb <= 0)
                cb = 0;

            double NPA = Double.parseDouble(servicePayment.paymentamount.replace(",", ""));
            // As in getAmount, the stored total is FormatNumber output. Later reads strip commas
            // before parsing.
            servicePayment.paymentamount = uc.FormatNumber(NPA + totalVatAmount + total_commission_amount);


            if (totalVatAmount > 0 || total_commission_amount > 0 || cb > 0) {
                String com = uc.FormatNumber(NPA);


                if (total_commission_amount > 0)
                    com += " + " + total_commission_amount;

                if (totalVatAmount > 0)
                    com += " + " + totalVatAmount;

                com += " = " + servicePayment.paymentamount + " " + pc + "\n";


                if (total_commission_amount > 0) {
                    if (cc.equalsIgnoreCase("NG")) {
                        com += getResources().getString(R.string.commissionNG) + " = " + uc.FormatNumber(total_commission_amount) + " " + pc + "\n";
                    } else {
                        com += getResources().getString(R.string.commission) + " = " + uc.FormatNumber(total_commission_amount) + " " + pc + "\n";
                    }
                }

                if (totalVatAmount > 0) {
                    com += getResources().getString(R.string.vat) + " = " + uc.FormatNumber(totalVatAmount) + " " + pc + "\n";
                }

                if (cb > 0) {
                    com += getResources().getString(R.string.cashback) + " = " + uc.FormatNumber(cb) + " " + pc;
                }

                commission.setText(com);
            }
            // The mobile number, country code and country id come from stored preferences rather
            // than from anything on this screen.
            servicePayment.MobileNumber = securePreferences.getString(Constant.Mobile);
            servicePayment.serviceType = "Zakat";
            servicePayment.ServiceCode = goldsilver.ServiceCode;
            servicePayment.paymentchannel = goldsilver.selectedPaymentChannel.PaymentChannelCode;
            servicePayment.PaymentType = goldsilver.selectedPaymentChannel.PaymentType;
            servicePayment.paymentcurrencycode = goldsilver.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
            servicePayment.servicecurrencyCode = goldsilver.ServiceThreeCurrencyCode;
            servicePayment.URL = goldsilver.selectedPaymentChannel.PaymentChannelLink;
            servicePayment.country = securePreferences.getString(Constant.CCountryTwoLetterCode);

            // The tunnel is chosen by the full total including VAT and commission, not by the
            // pre-fee amount.
            double npasub = Double.parseDouble(servicePayment.paymentamount.replace(",", ""));
            servicePayment.tunnel = uc.GetTunnel(goldsilver.selectedPaymentChannel.PaymentChannelsTunnels, npasub);

            servicePayment.serviceconfigID = goldsilver.ServiceConfigID;
            servicePayment.servicepaymentid = goldsilver.selectedPaymentChannel.ServicePaymentID;
            servicePayment.paymentconfigid = goldsilver.selectedPaymentChannel.PaymentChannelConfigID;
            servicePayment.countryid = securePreferences.getString(Constant.CCountryID);
            // serviceamount keeps the unconverted zakat amount in the service currency.
            // paymentamount holds the total in the channel currency.
            servicePayment.serviceamount = zakatAmount;

            // Next has already rejected -1, so this index points into the donation center list.
            servicePayment.donationCenter = goldsilver.DonationCenter.get(selectedDenominationtype).DonationCentre;
            servicePayment.DonationCentreId = goldsilver.DonationCenter.get(selectedDenominationtype).DonationId;


            // This silver flow sends no person count or karats, and weightInGrams is fixed at "0"
            // here.
            servicePayment.no_of_persons = "";
            servicePayment.karats = "";
            servicePayment.weightInGrams = "0";

            // The fee fields are FormatNumber strings. confirmationDialogue1 hides a fee line only
            // when its string equals "0".
            servicePayment.VAT = uc.FormatNumber(totalVatAmount);
            servicePayment.CB = uc.FormatNumber(cb);
            servicePayment.Commission = uc.FormatNumber(total_commission_amount);


            servicePayment.WalletBalance = goldsilver.selectedPaymentChannel.WalletBalance;
            servicePayment.paymentChannelName = goldsilver.selectedPaymentChannel.PaymentChannelName;


            TrackIDEntity trackid = new TrackIDEntity();

            trackid.PaymentChannelCode = servicePayment.paymentchannel;
            trackid.paymenttype = servicePayment.PaymentType;
            trackid.ServiceCode = servicePayment.ServiceCode;
            trackid.mobilenumber = securePreferences.getString(Constant.Mobile);
            trackid.Amount = servicePayment.serviceamount;
            // serviceName is given the service code, not the display name.
            trackid.serviceName = servicePayment.ServiceCode;
            trackid.countryCode = servicePayment.country;
            trackid.serviceamount = servicePayment.serviceamount;
            trackid.servicecurrencyCode = servicePayment.servicecurrencyCode;
            trackid.paymentamount = servicePayment.paymentamount;
            trackid.paymentcurrencycode = servicePayment.paymentcurrencycode;
            trackid.serviceconfigID = servicePayment.serviceconfigID;
            trackid.servicepaymentid = servicePayment.servicepaymentid;
            trackid.paymentconfigid = servicePayment.paymentconfigid;
            trackid.countryid = servicePayment.countryid;

            trackid.deviceudidid = securePreferences.getString(Constant.UUID);
            trackid.customerid = securePreferences.getString(Constant.UserID);


            // The connectivity check comes after servicePayment is built, so on failure the
            // prepared payment stays in the field but no request is made.
            if (!uc.checkInternetConnection(context)) {
                uc.ShowErrorDialog(R.string.ERRInternet, context);
                return;
            }


            GetTrackIDService trackreq = new GetTrackIDService(trackid);
            trackreq.execute();


        } catch (Exception e) {
            e.printStackTrace();
            uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
        }
    }

    /**
     * Requests a track id for the prepared payment and, on success, shows the confirmation
     * summary.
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
        protected String doInBackground(String... values) {


            // All values are quoted. The mobile number is sent both as AccountInfo and as msisdn.
            String params = "{'PaymentChannelCode':'" + temp.PaymentChannelCode + "','ServiceCode':'" + temp.ServiceCode + "','AccountInfo':'" + temp.mobilenumber + "','Amount':'" + temp.Amount + "','msisdn':'" + temp.mobilenumber + "','serviceName':'" + temp.serviceName + "','countryCode':'" + temp.countryCode + "','serviceamount':'" + temp.serviceamount + "','servicecurrencyCode':'" + temp.servicecurrencyCode + "','paymentamount':'" + temp.paymentamount + "','paymentcurrencycode':'" + temp.paymentcurrencycode + "','serviceconfigID':'" + temp.serviceconfigID + "','servicepaymentid':'" + temp.servicepaymentid + "','paymentconfigid':'" + temp.paymentconfigid + "','countryid':'" + temp.countryid + "','customerid':'" + temp.customerid + "','deviceudidid':'" + temp.deviceudidid + "','paymenttype':'" + temp.paymenttype + "'}";


            // Sent to the "gettrackidv2" method.
            String response = uc.getServicesOM("gettrackidv2", params, context);
            return response;

        }

        @Override
        protected void onPostExecute(String response) {

            if (gs.LOG)
                Log.i("RESPONSESSSSS", response);

            uc.hideDialog(loadingDialog);


            // Unlike the other tasks, this one parses any reply that does not start with "ERROR".
            // A reply starting with "ERROR" only hides the spinner and shows no message.
            if (!response.startsWith("ERROR")) {

                try {

                    String datstr[] = response.split(":::");
                    JSONObject jsonnumber = new JSONObject(datstr[1]);

                    JSONObject statusInfo = jsonnumber.getJSONObject("statusInfo");
                    // Only status "0" counts as a failure. Any other status goes on to read
                    // Trackid.
                    if (statusInfo.getString("Status").equals("0")) {

                        String err = statusInfo.getString("StatusDescription");

                        // Descriptions starting with UNKNOWN ERROR get the generic message. For
                        // Arabic and French, TranslateText receives the bare description, and
                        // Info1 is appended once to the shown text.
                        if (err.startsWith("UNKNOWN ERROR")) {
                            uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
                        } else {
                            JSONArray trans = statusInfo.getJSONArray("Translations");
                            JSONObject info = statusInfo.getJSONObject("Infos");
                            if (lang.toLowerCase().equals("ar")) {
                                err = uc.TranslateText(trans, "Ar", err) + " " + info.getString("Info1");
                            } else if (lang.toLowerCase().equals("fr")) {
                                err = uc.TranslateText(trans, "Fr", err) + " " + info.getString("Info1");
                            } else {
                                err = err + " " + info.getString("Info1");
                            }
                            uc.ShowErrorDialog(err, context);
                        }
                        return;
                    }


                    String Trackid = jsonnumber.getString("Trackid");

                    String accno = temp.mobilenumber;
                    // The local paymentchannel hides the Button field, so the outer instance is
                    // named explicitly to read the chosen channel's text.
                    String paymentchannel = SilverZakatActivity.this.paymentchannel.getText().toString();
                    String value = temp.paymentamount + " " + temp.paymentcurrencycode;

                    // The total is parsed again and reformatted, then shown with pc as the total
                    // line.
                    String npa = uc.FormatNumber(Double.parseDouble(servicePayment.paymentamount.replace(",", "")));
                    String amount = temp.serviceamount + " " + temp.servicecurrencyCode;

                    // Arguments in order: track id, mobile number, title text, channel name, total
                    // with currency, commission, payment amount with channel currency, service
                    // amount with service currency, VAT, cashback.
                    confirmationDialogue1(Trackid, accno, title.getText().toString(), paymentchannel, npa + " " + pc, servicePayment.Commission, value, amount, servicePayment.VAT, servicePayment.CB);


                } catch (Exception e) {
                    e.printStackTrace();
                    uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
                }
            }
        }
    }


    /**
     * Shows the payment summary and pays when the user confirms. The Arabic and non-Arabic
     * branches build the same lines in the same order from the same localized strings.
     */
    private void confirmationDialogue1(final String refNo, final String mob, final String service, final String paymentType, final String amount, final String serviceFee, final String paymentAmount, final String serviceAmount, final String vat, final String cashBack) {

        final Dialog dialog = new Dialog(SilverZakatActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.summerydialogue1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER); // Gravity POSITION

        TextView text = (TextView) dialog.findViewById(com.lordavio.activity.R.id.text);

        String msg = "";

        if (lang.toLowerCase().equals("ar")) {

            msg = uc.GetString(R.string.srefNo, context) + ": " + refNo + '\n';
            msg += uc.GetString(R.string.smob, context) + ": " + mob + '\n';
            msg += uc.GetString(R.string.sservice, context) + ": " + service + '\n';
            msg += uc.GetString(R.string.spayment_type, context) + ": " + paymentType + '\n';

            // For service codes "bh-zain-x" and "Bh-Zain-P" (case-insensitive), the service
            // amount, fee lines and total are left out.
            if (!servicePayment.ServiceCode.equalsIgnoreCase("bh-zain-x") && !servicePayment.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
                msg += uc.GetString(R.string.ServiceAmount, context) + ": " + serviceAmount + '\n';
            }

            msg += uc.GetString(R.string.PaymentAmount, context) + ": " + paymentAmount + '\n';

            if (!servicePayment.ServiceCode.equalsIgnoreCase("bh-zain-x") && !servicePayment.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
                // A fee line is skipped only when its string is exactly "0".
                if (!serviceFee.equalsIgnoreCase("0")) {
                    if (cc.equalsIgnoreCase("NG")) {
                        msg += getResources().getString(R.string.commissionNG) + ": " + serviceFee + " " + pc + '\n';
                    } else {
                        msg += getResources().getString(R.string.commission) + ": " + serviceFee + " " + pc + '\n';
                    }
                }

                if (!vat.equalsIgnoreCase("0")) {
                    msg += getResources().getString(R.string.vat) + ": " + vat + " " + pc + '\n';
                }

                if (!cashBack.equalsIgnoreCase("0")) {
                    msg += getResources().getString(R.string.cashback) + ": " + cashBack + " " + pc + '\n';
                }

                // The total line shows the amount argument, which is the reformatted total with
                // pc.
                msg += uc.GetString(R.string.stot, context) + ": " + amount + '\n';

            }
        } else {
            msg = uc.GetString(R.string.srefNo, context) + ": " + refNo + '\n';
            msg += uc.GetString(R.string.smob, context) + ": " + mob + '\n';
            msg += uc.GetString(R.string.sservice, context) + ": " + service + '\n';
            msg += uc.GetString(R.string.spayment_type, context) + ": " + paymentType + '\n';

            if (!servicePayment.ServiceCode.equalsIgnoreCase("bh-zain-x") && !servicePayment.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
                msg += uc.GetString(R.string.ServiceAmount, context) + ": " + serviceAmount + '\n';
            }

            msg += uc.GetString(R.string.PaymentAmount, context) + ": " + paymentAmount + '\n';

            if (!servicePayment.ServiceCode.equalsIgnoreCase("bh-zain-x") && !servicePayment.ServiceCode.equalsIgnoreCase("Bh-Zain-P")) {
                if (!serviceFee.equalsIgnoreCase("0")) {
                    if (cc.equalsIgnoreCase("NG")) {
                        msg += getResources().getString(R.string.commissionNG) + ": " + serviceFee + " " + pc + '\n';
                    } else {
                        msg += getResources().getString(R.string.commission) + ": " + serviceFee + " " + pc + '\n';
                    }
                }


                if (!vat.equalsIgnoreCase("0")) {
                    msg += getResources().getString(R.string.vat) + ": " + vat + " " + pc + '\n';
                }

                if (!cashBack.equalsIgnoreCase("0")) {
                    msg += getResources().getString(R.string.cashback) + ": " + cashBack + " " + pc + '\n';
                }

                msg += uc.GetString(R.string.stot, context) + ": " + amount + '\n';

            }
        }

        text.setText(msg);

        Button SCancel = (Button) dialog.findViewById(R.id.scancel);
        SCancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                dialog.cancel();

            }
        });

        Button Payamount = (Button) dialog.findViewById(R.id.sSubmit);
        Payamount.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Pay runs before the dialog closes. It may start another activity or the login
                // screen.
                Pay(refNo);
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Completes servicePayment with the track id and the service names, then routes it by the
     * channel's payment type. Wallet payments need an active login and then either fingerprint or
     * password confirmation; every other type goes to PaymentActivity.
     */
    private void Pay(String Trackid) {

        servicePayment.TrackID = Trackid;
        // serviceName carries the translated name for display, and serviceNameEng the untranslated
        // name.
        servicePayment.serviceName = uc.getString(goldsilver.Translations, goldsilver.ServiceName, lang);
        servicePayment.serviceNameEng = goldsilver.ServiceName;
        try {


            if (goldsilver.selectedPaymentChannel.PaymentType.equalsIgnoreCase("ONEGLOBALWALLET")) {
                if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                    // Depecting if finger print authentication is on or off
                    if (securePreferences.getString(Constant.FingureprintAuthentication).equalsIgnoreCase("true")) {
                        Intent finger = new Intent(context, FingerPrintActivity.class);
                        finger.putExtra("ServicePaymentDetails", servicePayment);
                        startActivity(finger);
                    } else {
                        Intent wallet = new Intent(context, WalletPasswordActivity.class);
                        wallet.putExtra("ServicePaymentDetails", servicePayment);
                        startActivity(wallet);
                    }
                } else {
                    // Without an active login, the wallet path sends the user to LoginActivity
                    // with request code 1. A successful login reloads the services but does not
                    // resume this payment.
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("ReturnBackOnSamePage", true);
                    startActivityForResult(intent, 1);
                }
            } else {
                Intent intent = new Intent(context, PaymentActivity.class);
                intent.putExtra("ServicePaymentDetails", servicePayment);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);

        }
    }


    /**
     * Sets the Balance label on each top-level channel; child channels are left as they are. The
     * stored wallet code gets "balance currency" (for example "12.5 USD"). Other "-W" codes get
     * the addAccount text when logged in and the notLogged text otherwise, and all remaining
     * channels get "".
     */
    void setPayentChannels() {
        try {

            String WCODE = securePreferences.getString(Constant.WCODE);
            String WBALANCE = securePreferences.getString(Constant.WBALANCE);
            String WCURRENCY = securePreferences.getString(Constant.WCURRENCY);
            String Active = securePreferences.getString(Constant.Active);

            PaymentChannelService pay;
            for (int x = 0; x < goldsilver.PaymentChannel.size(); x++) {

                pay = goldsilver.PaymentChannel.get(x);

                // The exact wallet-code match is checked first, so the wallet that matches WCODE
                // shows its balance even though its code may also end in "-W".
                if (pay.PaymentChannelCode.equals(WCODE))
                    goldsilver.PaymentChannel.get(x).Balance = WBALANCE + " " + WCURRENCY;
                else if (pay.PaymentChannelCode.endsWith("-W") && Active.equalsIgnoreCase("true"))
                    goldsilver.PaymentChannel.get(x).Balance = context.getResources().getString(R.string.addAccount);
                else if (pay.PaymentChannelCode.endsWith("-W"))
                    goldsilver.PaymentChannel.get(x).Balance = context.getResources().getString(R.string.notLogged);
                else
                    goldsilver.PaymentChannel.get(x).Balance = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }

    }

    /**
     * Every login launch in this class uses request code 1, so any successful login reloads the
     * service data. zakatAmount and selectedDenominationtype keep their values across the reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            new GetServiceForPaymentChannel().execute();
        }
    }

    /**
     * Repeats the service-details request after a login, so balances and channels reflect the new
     * session. It shares the same parsing through setServiceData.
     */
    public class GetServiceForPaymentChannel extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... value) {

            String params = "";


            // Same request body as GetServiceDetails, built again from the current preferences, so
            // the logged-in user id is included.
            params = "{'countryCode':'" + securePreferences.getString(Constant.CCountryTwoLetterCode) + "','companyID':" + zakat.companyID + ",'UserIdentifier': " + securePreferences.getString(Constant.UserID) + ",'categoryID': " + zakat.ServiceCategoryID + ",'ServiceCode':'" + zakat.ServiceCode + "'}";


            String response = uc.getServicesOM("Getservicedetails1", params, context);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {

            if (gs.LOG)
                Log.i("RESPONSESSSSS", response);

            uc.hideDialog(loadingDialog);

            if (response.startsWith("OK")) {

                String datstr[] = response.split(":::");
                setServiceData(datstr[1]);
            } else {
                uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
            }
        }
    }
}
