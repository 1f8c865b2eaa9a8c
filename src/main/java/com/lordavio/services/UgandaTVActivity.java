/*
 * Shows a payment form for one service, loads the service's details from a server, and checks the
 * entered account with a second server call before opening UgandaTV2Activity. onCreate reads the
 * selected service from the launching intent, sets up the image loader and starts GetService.
 * GetService's result goes through setServiceData, which parses the JSON into tse and then calls
 * setData to label, prefill and wire the form. Pressing Next validates the fields, builds a
 * request and runs GetBalanceService; on success it carries voucher, tse, the ur response and the
 * chosen package to the next screen. The fields tse, ur, selectedDenomination, hasValid and
 * RefTitle are shared state, written in that order and read by the later steps.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.lordavio.model.CommissionEntity;
import com.lordavio.model.ConversionEntity;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.PrepaidDenomincations;
import com.lordavio.model.ServiceInfoEntity;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.model.TunnelEntity;
import com.lordavio.model.UgandaTVResp;
import com.lordavio.model.ValidationType;
import com.lordavio.model.VoucherDenominationsService;
import com.lordavio.model.VoucherServiceDetailEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.utility.UtilityPackageAdapter;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick handles both the package picker button and the Next layout. setData registers this
 * activity as their listener, so neither control responds until the service details have loaded.
 */
public class UgandaTVActivity extends Activity implements View.OnClickListener{
    String lang;
    UtilityClass uc;
    int position=-1;
    /**
     * The service chosen on the previous screen, read from an intent extra in onCreate. Its image,
     * company, category and service code feed the details request, and its category and code pick
     * the form labels.
     */
    TelecomOperatorEntity voucher;
    TextView title;
    Context context;
    TextView mobileNumber,email,custno,txtPackage;
    EditText edtMobNo;
    Button plans;
    /**
     * Parsed service details, created only when the details response reports status "1". It is
     * null until then, and setData, onClick and GetBalanceService all read it.
     */
    VoucherServiceDetailEntity tse;
    GlobalState gs;
    /**
     * Each background task stores its progress dialog here in onPreExecute and hides the same
     * reference in onPostExecute.
     */
    Dialog loadingDialog;
    ImageLoader imageLoader=ImageLoader.getInstance();
    DisplayImageOptions options;
    File cacheDir;
    /**
     * Index into tse.Voucher.Denominations, where -1 means nothing is chosen and the Next check
     * rejects it. setData sets it to 0 when at least one denomination exists, and the picker
     * updates it on each tap.
     */
    int selectedDenomination=-1;
    /**
     * Collects the request fields on Next and the response fields from GetBalanceService, then
     * travels to the next screen as the Response extra. Next replaces it with a fresh object on
     * each send, so values from an earlier attempt do not carry over.
     */
    UgandaTVResp ur=new UgandaTVResp();
    SecurePreferences securePreferences;
    /**
     * Two-letter country code from secure preferences. It goes into the details request and the
     * check request, and selects labels and validation rules, with "NG" and "UG" handled
     * specially.
     */
    String CountryCode;
    /**
     * True when the mobile number field is shown and must be filled. setData sets it false when
     * the service reports HasMobileNumber as "false".
     */
    boolean hasValid=true;
    /**
     * Label for the reference field. It is reused in error messages after a failed check and
     * passed to the next screen. It stays empty when the service keeps its mobile number field and
     * the country is neither NG nor UG.
     */
    String RefTitle="";
    /**
     * Order matters here. The secure preferences must be opened before CountryCode is read, and
     * voucher and CountryCode must both be set before GetService runs, because its request is
     * built from them. The voucher extra must be present, since its Image field is read right
     * away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uganda_tv_activity);
        context=this;
        uc=new UtilityClass();
        gs=gs.GetGlobalState();
        lang=getResources().getConfiguration().locale.getLanguage().toLowerCase();
        // Opened with the preference name and keys held in GlobalState. The same instance later
        // supplies the user ID, the saved mobile number and the activation flags.
        securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        CountryCode=securePreferences.getString(Constant.CCountryTwoLetterCode);
        Log.d("country data is",""+CountryCode);

        // The selected service arrives under the "UniversityInfo" key as a serialized
        // TelecomOperatorEntity.
        voucher=(TelecomOperatorEntity) getIntent().getSerializableExtra("UniversityInfo");
        // Images fade in over 300 ms, use the two-byte-per-pixel RGB_565 format, are scaled
        // exactly to the view and are cached on disk. An empty URL shows the loading drawable.
        options=new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.loading)
                .resetViewBeforeLoading()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // The disk cache lives in a folder under the app's own cache storage. UnlimitedDiscCache
        // does not evict by size, and cached files are named from the URL's hash code.
        cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .build();
        // Configures the shared loader before the displayImage call in initIcon, which needs an
        // initialised loader.
        imageLoader.init(config);
        // The logo URL is the image base path from GlobalState followed by the service's Image
        // value.
        initIcon(gs.ImgPath+voucher.Image);
        // Starts the details request. The form gets its labels and listeners only after this
        // request completes successfully.
        new GetService().execute();

    }

    /**
     * Bound from the layout by method name. CLEAR_TOP removes the screens above MainActivity when
     * it is already in the back stack, so the user returns to that instance instead of stacking a
     * new one.
     */
    public void Home(View view) {
        Intent intent=new Intent(context,MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Loads the service logo into selectedLogo asynchronously. Every listener callback is empty,
     * so no message or state change follows a started, failed, finished or cancelled load.
     */
    void initIcon(String url)
    {
        ImageView toload=(ImageView) findViewById(R.id.selectedLogo);
        imageLoader.displayImage(url, toload, options, new  ImageLoadingListener() {
            public void onLoadingStarted(String imageUri, View view) {
            }

            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            }

            public void onLoadingCancelled(String imageUri, View view) {
            }
        });

    }

    /**
     * Parses the details JSON into a new tse and, on success, fills the form through setData.
     * StatusInfo.Status must be "1". Otherwise, or on any parse error, a generic problem dialog
     * appears and the form stays unwired. Validations, ServiceInfo and the per-channel lists are
     * optional. Most keys inside OtherServiceDetails are read with getString, getJSONObject or
     * getJSONArray, so one absent required key sends the whole parse into the catch.
     */
    void setServiceData(String s)
    {
        try {

            JSONObject job=new JSONObject(s);
            if(job.getJSONObject("StatusInfo").getString("Status").equals("1"))
            {
                tse=new VoucherServiceDetailEntity();
                // isNull is true both for an absent key and for an explicit JSON null, so either
                // case skips the list and leaves it empty.
                if(!job.isNull("Validations"))
                {
                    JSONArray validationArray=job.getJSONArray("Validations");
                    for(int i=0;i<validationArray.length();i++)
                    {
                        JSONObject jobj=validationArray.getJSONObject(i);
                        ValidationType vt=new ValidationType();
                        vt.min=jobj.getString("min");
                        vt.max=jobj.getString("max");
                        vt.currencycode=jobj.getString("currencycode");
                        vt.isAvailable=jobj.getString("isAvailable");
                        vt.validationType=jobj.getString("validationType");
                        vt.configID=jobj.getString("configID");
                        tse.validation.add(vt);

                    }


                }
                if(!job.isNull("ServiceInfo"))
                {
                    JSONArray validationArray=job.getJSONArray("ServiceInfo");
                    for(int i=0;i<validationArray.length();i++)
                    {
                        JSONObject jobj=validationArray.getJSONObject(i);
                        ServiceInfoEntity vt=new ServiceInfoEntity();

                        vt.ID=jobj.getString("ID");
                        vt.InfoMessage=jobj.getString("InfoMessage");
                        vt.InfoType=jobj.getString("InfoType");
                        vt.ServiceId=jobj.getString("ServiceId");
                        vt.Status=jobj.getString("Status");
                        vt.Translations=jobj.getString("Translations");
                        tse.ServiceInfo.add(vt);

                    }
                }
                // Without OtherServiceDetails the service counts as disabled. The finishing error
                // variant is shown, and the method returns before setData and the log line.
                if(!job.isNull("OtherServiceDetails"))
                {
                    JSONObject jobj=job.getJSONObject("OtherServiceDetails");
                    tse.CompanyID=jobj.getString("CompanyID");
                    tse.CompanyName=jobj.getString("CompanyName");
                    tse.ComapnyNameAR=jobj.getString("ComapnyNameAR");
                    JSONObject srevicelJson=jobj.getJSONObject("ServiceOther");

                    tse.Voucher.ServiceID=srevicelJson.getString("ServiceID");
                    tse.Voucher.ServiceConfigID=srevicelJson.getString("ServiceConfigID");
                    tse.Voucher.ServiceCode=srevicelJson.getString("ServiceCode");
                    tse.Voucher.ServiceName=srevicelJson.getString("ServiceName");
                    tse.Voucher.Translations=srevicelJson.getString("Translations");
                    tse.Voucher.ServiceType=srevicelJson.getString("ServiceType");
                    tse.Voucher.ServiceCurrencyID=srevicelJson.getString("ServiceCurrencyID");
                    tse.Voucher.ServiceCurrency=srevicelJson.getString("ServiceCurrency");
                    tse.Voucher.ServiceTwoCurrencyCode=srevicelJson.getString("ServiceTwoCurrencyCode");
                    tse.Voucher.ServiceThreeCurrencyCode=srevicelJson.getString("ServiceThreeCurrencyCode");
                    tse.Voucher.isEnabled=srevicelJson.getString("isEnabled");
                    // IsPrepaid and HasMobileNumber are kept as strings. Later code compares them
                    // case-insensitively with "true" and "false".
                    tse.Voucher.isPrepaid =srevicelJson.getString("IsPrepaid");
                    tse.Voucher.hashMobileNumber =srevicelJson.getString("HasMobileNumber");
                    // PrepaidDenomincations is a required array here, unlike the optional lists
                    // above.
                    JSONArray prepaidDenomination=srevicelJson.getJSONArray("PrepaidDenomincations");
                    ArrayList<String> mSeverList=new ArrayList<String>();
                    for(int i=0;i<prepaidDenomination.length();i++){
                        PrepaidDenomincations prepaidDenomincations=new PrepaidDenomincations();
                        JSONObject jsonDenomination=prepaidDenomination.getJSONObject(i);
                        prepaidDenomincations.DenominationID=jsonDenomination.getString("DenominationID");
                        // The amount is read as an int and turned back into text, so 500 becomes
                        // "500" and a fractional amount such as 12.5 is cut to "12".
                        prepaidDenomincations.DenominationAmount=String.valueOf(jsonDenomination.getInt("DenominationAmount"));
                        prepaidDenomincations.Currency=jsonDenomination.getString("Currency");
                        tse.Voucher.prepaidDenomincationsList.add(prepaidDenomincations);
                    }
                    // The same key is read twice: first as text stored on the voucher, then as an
                    // array whose entries become the Denominations list.
                    tse.Voucher.voucherDenominationComments=srevicelJson.getString("voucherDenominationComments");




                    // Each entry becomes one package in Denominations, in server order. That order
                    // defines the index stored in selectedDenomination and the row order in the
                    // picker.
                    JSONArray paymentArray=srevicelJson.getJSONArray("voucherDenominationComments");
                    for(int i=0;i<paymentArray.length();i++)
                    {
                        VoucherDenominationsService vds=new VoucherDenominationsService();
                        JSONObject jsonArray=paymentArray.getJSONObject(i);
                        vds.VoucherDenominationID=jsonArray.getString("VoucherDenominationID");
                        vds.VoucherDenominationAmount=jsonArray.getString("VoucherDenominationAmount");
                        vds.VoucherCurrencyID=jsonArray.getString("VoucherCurrencyID");
                        vds.VoucherTwoCurrencyCode=jsonArray.getString("VoucherTwoCurrencyCode");
                        vds.VoucherThreeCurrencyCode=jsonArray.getString("VoucherThreeCurrencyCode");
                        vds.VoucherDenominationCommentID=jsonArray.getString("VoucherDenominationCommentID");
                        vds.VoucherComment=jsonArray.getString("VoucherComment");

                        // Conversions are optional per denomination; an absent or null key leaves
                        // that denomination's conversion list empty.
                        if(!jsonArray.isNull("VoucherDenominationConversions"))
                        {
                            JSONArray conversionArray=jsonArray.getJSONArray("VoucherDenominationConversions");
                            for(int j=0;j<conversionArray.length();j++)
                            {

                                ConversionEntity cm=new ConversionEntity();
                                JSONObject jobj1=conversionArray.getJSONObject(j);
                                cm.VoucherDenominationConversionID=jobj1.getString("VoucherDenominationConversionID");
                                cm.VoucherDenominationConvertedAmount=jobj1.getString("VoucherDenominationConvertedAmount");
                                cm.VoucherConvertedCurrencyID=jobj1.getString("VoucherConvertedCurrencyID");
                                cm.VoucherTwoConvertedCurrencyCode=jobj1.getString("VoucherTwoConvertedCurrencyCode");
                                cm.VoucherThreeConvertedCurrencyCode=jobj1.getString("VoucherThreeConvertedCurrencyCode");
                                vds.VoucherDenominationConversions.add(cm);

                            }
                        }
                        tse.Voucher.Denominations.add(vds);

                    }

                    // The variable is reused for the required PaymentChannels array. Each channel
                    // may carry commission, VAT, cash-back, tunnel and container lists, and each
                    // of those is optional.
                    paymentArray=srevicelJson.getJSONArray("PaymentChannels");
                    for(int i=0;i<paymentArray.length();i++)
                    {
                        PaymentChannelService pcs=new PaymentChannelService();
                        JSONObject jsonArray=paymentArray.getJSONObject(i);
                        pcs.PaymentChannelID=jsonArray.getString("PaymentChannelID");
                        pcs.PaymentChannelConfigID=jsonArray.getString("PaymentChannelConfigID");
                        pcs.ServicePaymentID=jsonArray.getString("ServicePaymentID");
                        pcs.PaymentChannelName=jsonArray.getString("PaymentChannelName");
                        pcs.PaymentChannelNameAR=jsonArray.getString("PaymentChannelNameAR");
                        pcs.PaymentChannelLink=jsonArray.getString("PaymentChannelLink");
                        pcs.PaymentChannelCode=jsonArray.getString("PaymentChannelCode");
                        pcs.PaymentChannelCurrency=jsonArray.getString("PaymentChannelCurrency");
                        pcs.PaymentChannelTwoCurrencyCode=jsonArray.getString("PaymentChannelTwoCurrencyCode");
                        pcs.PaymentChannelThreeCurrencyCode=jsonArray.getString("PaymentChannelThreeCurrencyCode");
                        pcs.PaymentChannelConversionRate=jsonArray.getString("PaymentChannelConversionRate");
                        pcs.PaymentTypeID=jsonArray.getString("PaymentTypeID");
                        pcs.PaymentType=jsonArray.getString("PaymentType");
                        pcs.WalletBalance=jsonArray.getString("WalletBalance");

                        // Images is required for every channel, and only its ImageURL1 is kept.
                        JSONObject jimage=jsonArray.getJSONObject("Images");

                        pcs.Image=jimage.getString("ImageURL1");

                        if(!jsonArray.isNull("PaymentChannelsCommission"))
                        {
                            JSONArray commissionArray=jsonArray.getJSONArray("PaymentChannelsCommission");
                            for(int j=0;j<commissionArray.length();j++)
                            {

                                CommissionEntity cm=new CommissionEntity();
                                JSONObject jobj1=commissionArray.getJSONObject(j);
                                cm.PaymentChannelCommission=jobj1.getString("PaymentChannelCommission");
                                cm.PaymentChannelCommissionType=jobj1.getString("PaymentChannelCommissionType");
                                cm.PaymentChannelTreshold=jobj1.getString("PaymentChannelTreshold");
                                cm.PaymentChannelTresholdType=jobj1.getString("PaymentChannelTresholdType");
                                pcs.PaymentChannelsCommission.add(cm);

                            }
                        }
                        if(!jsonArray.isNull("PaymentChannelsVATCommission"))

                        {
                            JSONArray commissionArray=jsonArray.getJSONArray("PaymentChannelsVATCommission");
                            for(int j=0;j<commissionArray.length();j++)
                            {

                                CommissionEntity cm=new CommissionEntity();
                                JSONObject jobj1=commissionArray.getJSONObject(j);
                                cm.PaymentChannelCommission=jobj1.getString("PaymentChannelCommission");
                                cm.PaymentChannelCommissionType=jobj1.getString("PaymentChannelCommissionType");
                                cm.PaymentChannelTreshold=jobj1.getString("PaymentChannelTreshold");
                                cm.PaymentChannelTresholdType=jobj1.getString("PaymentChannelTresholdType");
                                pcs.VatCommission.add(cm);

                            }
                        }
                        // The cash-back key starts with a lower-case letter. Unlike the commission
                        // lists, its entries also carry IncludeCommission and IncludeVAT.
                        if(!jsonArray.isNull("paymentChannelsCashBack"))
                        {
                            JSONArray commissionArray=jsonArray.getJSONArray("paymentChannelsCashBack");
                            for(int j=0;j<commissionArray.length();j++)
                            {

                                CommissionEntity cm=new CommissionEntity();
                                JSONObject jobj1=commissionArray.getJSONObject(j);
                                cm.PaymentChannelCommission=jobj1.getString("PaymentChannelCommission");
                                cm.PaymentChannelCommissionType=jobj1.getString("PaymentChannelCommissionType");
                                cm.PaymentChannelTreshold=jobj1.getString("PaymentChannelTreshold");
                                cm.PaymentChannelTresholdType=jobj1.getString("PaymentChannelTresholdType");
                                cm.IncludeCommission=jobj1.getString("IncludeCommission");
                                cm.IncludeVAT=jobj1.getString("IncludeVAT");
                                pcs.CashBack.add(cm);

                            }
                        }
                        if(!jsonArray.isNull("PaymentChannelTunnels"))
                        {
                            JSONArray commissionArray=jsonArray.getJSONArray("PaymentChannelTunnels");
                            for(int j=0;j<commissionArray.length();j++)
                            {

                                TunnelEntity te=new TunnelEntity();
                                JSONObject jobj1=commissionArray.getJSONObject(j);
                                te.PaymentChannelTunnelCode=jobj1.getString("PaymentChannelTunnelCode");
                                te.PaymentChannelAmountType=jobj1.getString("PaymentChannelAmountType");
                                te.PaymentChannelTreshold=jobj1.getString("PaymentChannelTreshold");
                                te.PaymentChannelTresholdType=jobj1.getString("PaymentChannelTresholdType");
                                te.PaymentChannelTunnelID=jobj1.getString("PaymentChannelTunnelID");
                                pcs.PaymentChannelsTunnels.add(te);

                            }
                        }
                        // Container channels are parsed with the same fields and optional lists as
                        // their parent, but one level deep only: a container's own
                        // ContainerPaymentChannels key is not read.
                        if(!jsonArray.isNull("ContainerPaymentChannels"))
                        {
                            JSONArray commissionArray=jsonArray.getJSONArray("ContainerPaymentChannels");
                            for(int j=0;j<commissionArray.length();j++)
                            {

                                PaymentChannelService pcsC=new PaymentChannelService();
                                JSONObject jsonArrayC=commissionArray.getJSONObject(j);
                                pcsC.PaymentChannelID=jsonArrayC.getString("PaymentChannelID");
                                pcsC.PaymentChannelConfigID=jsonArrayC.getString("PaymentChannelConfigID");
                                pcsC.ServicePaymentID=jsonArrayC.getString("ServicePaymentID");
                                pcsC.PaymentChannelName=jsonArrayC.getString("PaymentChannelName");
                                pcsC.PaymentChannelNameAR=jsonArrayC.getString("PaymentChannelNameAR");
                                pcsC.PaymentChannelLink=jsonArrayC.getString("PaymentChannelLink");
                                pcsC.PaymentChannelCode=jsonArrayC.getString("PaymentChannelCode");
                                pcsC.PaymentChannelCurrency=jsonArrayC.getString("PaymentChannelCurrency");
                                pcsC.PaymentChannelTwoCurrencyCode=jsonArrayC.getString("PaymentChannelTwoCurrencyCode");
                                pcsC.PaymentChannelThreeCurrencyCode=jsonArrayC.getString("PaymentChannelThreeCurrencyCode");
                                pcsC.PaymentChannelConversionRate=jsonArrayC.getString("PaymentChannelConversionRate");
                                pcsC.PaymentTypeID=jsonArrayC.getString("PaymentTypeID");
                                pcsC.WalletBalance=jsonArrayC.getString("WalletBalance");
                                pcsC.PaymentType=jsonArrayC.getString("PaymentType");

                                JSONObject jimage1=jsonArrayC.getJSONObject("Images");

                                pcsC.Image=jimage1.getString("ImageURL1");

                                if(!jsonArrayC.isNull("PaymentChannelsCommission"))
                                {
                                    JSONArray commissionArray2=jsonArrayC.getJSONArray("PaymentChannelsCommission");
                                    for(int k=0;k<commissionArray2.length();k++)
                                    {

                                        CommissionEntity cm=new CommissionEntity();
                                        JSONObject jobj1=commissionArray2.getJSONObject(k);
                                        cm.PaymentChannelCommission=jobj1.getString("PaymentChannelCommission");
                                        cm.PaymentChannelCommissionType=jobj1.getString("PaymentChannelCommissionType");
                                        cm.PaymentChannelTreshold=jobj1.getString("PaymentChannelTreshold");
                                        cm.PaymentChannelTresholdType=jobj1.getString("PaymentChannelTresholdType");
                                        pcsC.PaymentChannelsCommission.add(cm);

                                    }
                                }
                                if(!jsonArrayC.isNull("PaymentChannelsVATCommission"))

                                {
                                    JSONArray commissionArray1=jsonArrayC.getJSONArray("PaymentChannelsVATCommission");
                                    for(int k=0;k<commissionArray1.length();k++)
                                    {

                                        CommissionEntity cm=new CommissionEntity();
                                        JSONObject jobj1=commissionArray1.getJSONObject(k);
                                        cm.PaymentChannelCommission=jobj1.getString("PaymentChannelCommission");
                                        cm.PaymentChannelCommissionType=jobj1.getString("PaymentChannelCommissionType");
                                        cm.PaymentChannelTreshold=jobj1.getString("PaymentChannelTreshold");
                                        cm.PaymentChannelTresholdType=jobj1.getString("PaymentChannelTresholdType");
                                        pcsC.VatCommission.add(cm);

                                    }
                                }
                                if(!jsonArrayC.isNull("paymentChannelsCashBack"))
                                {
                                    JSONArray commissionArray2=jsonArrayC.getJSONArray("paymentChannelsCashBack");
                                    for(int k=0;k<commissionArray2.length();k++)
                                    {

                                        CommissionEntity cm=new CommissionEntity();
                                        JSONObject jobj1=commissionArray2.getJSONObject(k);
                                        cm.PaymentChannelCommission=jobj1.getString("PaymentChannelCommission");
                                        cm.PaymentChannelCommissionType=jobj1.getString("PaymentChannelCommissionType");
                                        cm.PaymentChannelTreshold=jobj1.getString("PaymentChannelTreshold");
                                        cm.PaymentChannelTresholdType=jobj1.getString("PaymentChannelTresholdType");
                                        cm.IncludeCommission=jobj1.getString("IncludeCommission");
                                        cm.IncludeVAT=jobj1.getString("IncludeVAT");
                                        pcsC.CashBack.add(cm);

                                    }
                                }
                                if(!jsonArrayC.isNull("PaymentChannelTunnels"))
                                {
                                    JSONArray commissionArray3=jsonArrayC.getJSONArray("PaymentChannelTunnels");
                                    for(int k=0;k<commissionArray3.length();k++)
                                    {

                                        TunnelEntity te=new TunnelEntity();
                                        JSONObject jobj1=commissionArray3.getJSONObject(k);
                                        te.PaymentChannelTunnelCode=jobj1.getString("PaymentChannelTunnelCode");
                                        te.PaymentChannelAmountType=jobj1.getString("PaymentChannelAmountType");
                                        te.PaymentChannelTreshold=jobj1.getString("PaymentChannelTreshold");
                                        te.PaymentChannelTresholdType=jobj1.getString("PaymentChannelTresholdType");
                                        te.PaymentChannelTunnelID=jobj1.getString("PaymentChannelTunnelID");
                                        pcsC.PaymentChannelsTunnels.add(te);

                                    }
                                }
                                pcs.ContainerPaymentChannels.add(pcsC);

                            }
                        }
                        tse.Voucher.PaymentChannel.add(pcs);

                    }


                }
                else {
                    ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
                    return;

                }
                // Logging is gated by the GlobalState LOG flag.
                if(gs.LOG){Log.i("UgandaTVDetail", "DONE");}
                // Reached only after a full successful parse, so setData can rely on tse and its
                // Voucher being populated.
                setData();

            }
            else
            {
                // A status other than "1" shows the generic error through the plain dialog rather
                // than the finishing variant used for a disabled service.
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);

        }
    }
    /**
     * Fills labels and wires listeners from tse and voucher. The reference label is chosen in
     * layers. A service without a mobile number field first gets the mobile-number label, then NG
     * or UG may overwrite it. For NG the category is checked before the service code, so an
     * Electricity service gets the account-number label whatever its code. The IUC label applies
     * only to the named code when the category is none of the four listed, and anything else gets
     * the smartcard label.
     */
    void setData()
    {
        title=(TextView) findViewById(R.id.title);
        title.setText(uc.getString(voucher.Translationssg, voucher.ServiceGroupName, lang));

        TextView rtitle = (TextView) findViewById(R.id.rtitle);
        TextView mtitle = (TextView) findViewById(R.id.lblMob);
         txtPackage = (TextView) findViewById(R.id.txtPackage);
         edtMobNo=(EditText) findViewById(R.id.mobilenumber);
        // HasMobileNumber "false" hides the mobile input and its caption and turns off the mobile
        // check in onClick.
        if (tse.Voucher.hashMobileNumber.equalsIgnoreCase("false")){
            mtitle.setVisibility(View.GONE);
            edtMobNo.setVisibility(View.GONE);
            RefTitle=getResources().getString(R.string.mobilenumber);
            rtitle.setText(RefTitle);
            hasValid=false;
        } else {
            hasValid=true;
        }
        if (CountryCode.equalsIgnoreCase("NG")){
            if (voucher.parentServiceCategoryCode.equalsIgnoreCase("Electricity")) {
                RefTitle=getResources().getString(R.string.AccountNumber);
                rtitle.setText(RefTitle);
            }else if(voucher.parentServiceCategoryCode.equalsIgnoreCase("Telecom")){
                RefTitle=getResources().getString(R.string.mobilenumber);
                rtitle.setText(RefTitle);
            }else if (voucher.parentServiceCategoryCode.equalsIgnoreCase("Internet")){
                // For Internet and Others the label text is set once, by the statement after the
                // chain, not inside the branch.
                RefTitle=getResources().getString(R.string.mobilenumber);}
            else if (voucher.parentServiceCategoryCode.equalsIgnoreCase("Others")){
                RefTitle=getResources().getString(R.string.mobilenumber);}
            else  if (voucher.ServiceCode.equalsIgnoreCase("Mobifin-GOtvNg-UT")){
                RefTitle=getResources().getString(R.string.IUCNumber);
            }else {
                RefTitle=getResources().getString(R.string.SmartcardNumber);
            }
            rtitle.setText(RefTitle);

        }else if (CountryCode.equalsIgnoreCase("UG")){
            // UG services get the customer-number label. Only the two listed service codes switch
            // to the KCCA variant; for example, a UG service with either of those codes shows
            // CustomerNumberKCCA.
            RefTitle =getResources().getString(R.string.CustomerNumber);
            if (voucher.ServiceCode.equalsIgnoreCase("interswitch_kcca-UT")
                    ||voucher.ServiceCode.equalsIgnoreCase("interswitch_ura-UT")){
                RefTitle =getResources().getString(R.string.CustomerNumberKCCA);
            }
            rtitle.setText(RefTitle);
        }

        // Listeners are attached here rather than in onCreate, so the buttons do nothing until the
        // details have loaded.
        LinearLayout Next=(LinearLayout) findViewById(R.id.Next);
        Next.setOnClickListener(this);
         // This uses the same view id as edtMobNo, so both fields point to one input. It is
         // prefilled with the number saved under the country code plus "VMN", for example the key
         // "UGVMN".
         mobileNumber=(TextView) findViewById(R.id.mobilenumber);
        mobileNumber.setText(securePreferences.getString(CountryCode+"VMN"));
         custno=(TextView) findViewById(R.id.custno);
         email=(TextView) findViewById(R.id.email);
         plans=(Button) findViewById(R.id.plans);
        plans.setOnClickListener(this);
        // Preselects the first package so Next works without opening the picker. With no packages,
        // selectedDenomination stays -1 and Next reports missing details.
        if(tse.Voucher.Denominations.size()>0)
        {
            selectedDenomination =0;
            plans.setText(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount);

        }
        // A single package for one of the two listed service codes cannot be changed, so the
        // picker button is made unclickable and dimmed to half opacity. GetBalanceService applies
        // the same test to set showPack false for the next screen.
        if (tse.Voucher.Denominations.size()==1){
            if  (voucher.ServiceCode.equalsIgnoreCase("interswitch_kcca-UT")
                    ||voucher.ServiceCode.equalsIgnoreCase("interswitch_ura-UT")){
                plans.setClickable(false);
                plans.setAlpha(0.5f);
            }
        }
    }



    @Override
    public void onClick(View v) {
        // Each case ends the switch; a failure while opening the picker does not run the Next
        // handling.
        switch (v.getId()) {

            // Shows the packages in a dialog list. Tapping an item stores its position as the
            // selection and shows its amount on the button, while Cancel closes the dialog without
            // changing the selection.
            case R.id.plans:

                try {
                    Log.d("denomination size is",""+tse.Voucher.Denominations.size());
                    // The adapter reads the same Denominations list, so list positions equal
                    // indices into it.
                    UtilityPackageAdapter denominationAdapter = new UtilityPackageAdapter(context, R.layout.denomination_tab1, tse.Voucher.Denominations);
                    final Dialog settingsDialog = new Dialog(context,R.style.CustomDialog);
                    // Must run before setContentView on the dialog, because requesting a window
                    // feature after content is set throws.
                    settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.country_list_popup1, null, false);
                    TextView title = (TextView)view.findViewById(R.id.title);
                    title.setText(getResources().getString(R.string.choosePackeage));
                    ListView listView = (ListView)view.findViewById(R.id.listView);
                    listView.setAdapter(denominationAdapter);
                    listView.requestFocus();
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition,long itemId)
                        {
                            selectedDenomination =itemPosition;
                            plans.setText(tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount);
                            settingsDialog.cancel();
                        }

                    });
                    Button button=(Button)view.findViewById(R.id.cancel);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            settingsDialog.cancel();

                        }
                    });
                    settingsDialog.setContentView(view);
                    settingsDialog.show();
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                }
                break;

            // Checks run in a fixed order and stop at the first failure. The customer number is
            // always checked, the mobile number only when hasValid, the email except in NG, and
            // then a package must be chosen. Only after all of these is the login state consulted.
            case R.id.Next:
                try {

                    String cust=custno.getText().toString();
                    if(cust.length()<=0)
                    {
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                        return ;
                    }
                    String mob=mobileNumber.getText().toString();
                    if(hasValid){
                    if(mob.length()<=0)
                    {
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                        return ;
                    }}

                    String eml= email.getText().toString();
                    if (!CountryCode.equalsIgnoreCase("NG")){
                    if(eml.length()<=0)
                    {
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                        return ;
                    }}

                    if (selectedDenomination <= -1)
                    {ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                        return;}


                    // An active session sends the check request. Otherwise a user whose Activation
                    // is "1" is asked to log in again, and any other user goes straight to login,
                    // opened for a result with request code 1 and asked to return to this page.
                    if(securePreferences.getString(Constant.Active).equalsIgnoreCase("true"))
                    {
                        ur=new UgandaTVResp();
                        JSONObject jsonObject=new JSONObject();
                        // msisdn carries the customer number, not the mobile number. param1 is the
                        // package amount and param2 the email, which may be empty for NG.
                        jsonObject.put("msisdn", cust);
                        jsonObject.put("servicename", tse.Voucher.ServiceCode);
                        jsonObject.put("countrycode", CountryCode);
                        jsonObject.put("param1", tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount);
                        jsonObject.put("param2", eml);

                        // DonationReq is filled from the chosen denomination's ID, amount and
                        // currency ID under the keys amount, currency and DonationCentre. The
                        // remaining three keys hold fixed values.
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("amount", tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationID);
                        jsonObject1.put("currency", tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount);
                        jsonObject1.put("DonationCentre", tse.Voucher.Denominations.get(selectedDenomination).VoucherCurrencyID);
                        jsonObject1.put("no_of_persons", "");
                        jsonObject1.put("karats", "");
                        jsonObject1.put("weightInGrams", "0");

                        jsonObject.put("DonationReq", jsonObject1);

                        // The same three values are kept in fields so GetBalanceService can pass
                        // them on as extras.
                        donationAmount= tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationID;
                        donationcurrency= tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount;
                        donationDonationCentre= tse.Voucher.Denominations.get(selectedDenomination).VoucherCurrencyID;

                        ur.msisdn=cust;
                        ur.param1 =tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount;
                        ur.param2 =eml;
                        // mob and kccaMobile are read from the same view, so both hold the same
                        // text.
                        ur.mobilenumber=mob;
                        ur.kccaMobile=edtMobNo.getText().toString();
                        // The request body is built on the UI thread and sent from the background
                        // task. The next screen opens only from that task's onPostExecute.
                        new GetBalanceService(jsonObject.toString()).execute();

                    }
                    else
                    {
                        if(securePreferences.getString(Constant.Activation).equals("1"))
                        {
                            previousUserNotifyDialog();
                        }
                        else
                        {
                            Intent intent = new Intent(context,LoginActivity.class);
                            intent.putExtra("ActivityResult", true);
                            intent.putExtra("ReturnBackOnSamePage", true);
                            startActivityForResult(intent, 1);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                }



                break;
            default:
                break;
        }
    }

    /**
     * Set on Next from the chosen denomination and forwarded by GetBalanceService. They stay null
     * until Next passes validation with an active session.
     */
    String donationAmount,donationcurrency,donationDonationCentre;

    /**
     * Asks a previously activated user to log in again. Yes opens login for a result exactly as
     * the not-activated path in onClick does, and Cancel only closes the dialog.
     */
    void previousUserNotifyDialog()
    {

        AlertDialog alertDialog = new android.app.AlertDialog.Builder(	context).create();
        alertDialog.setTitle(getResources().getString(R.string.Login));
        alertDialog.setMessage(getResources().getString(R.string.registerAgain));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();

                        Intent intent = new Intent(context,LoginActivity.class);
                        intent.putExtra("ActivityResult", true);
                        intent.putExtra("ReturnBackOnSamePage", true);
                        startActivityForResult(intent, 1);

                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,getResources().getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();

                    }
                });
// Showing Alert Message
        alertDialog.show();

    }



    /**
     * Fetches the service details through uc.getServicesOM on a background thread and passes the
     * body to setServiceData on the UI thread. The result is read as a status part and a body
     * joined by ":::", for example "OK:::{...}". Any result whose first part does not start with
     * OK shows the generic error.
     */
    public class GetService extends AsyncTask<String, Integer, String >{

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }
        @Override
        protected String doInBackground(String... params) {
            String op="";
            String serviceCode="Getservicedetails1";
            String ServiceURL=serviceCode;
            // The request is hand-built JSON text with single-quoted strings. companyID,
            // UserIdentifier and categoryID are inserted without quotes, so they are sent as bare
            // values rather than strings.
            String test="{'countryCode':'"+ CountryCode +"','companyID':"+voucher.companyID+",'UserIdentifier': "+ securePreferences.getString(Constant.UserID)+",'categoryID': "+voucher.ServiceCategoryID+",'ServiceCode':'"+voucher.ServiceCode+"'}";
            op = uc.getServicesOM(ServiceURL, test, context);
            return op;
        }

        @Override
        protected void onPostExecute(String op) {
            if(gs.LOG){Log.i("RESPONSESSSSS", op);}
            uc.hideDialog(loadingDialog);
            // Index 0 holds the status part and index 1 the JSON body passed on for parsing.
            String response[]=op.split(":::");
            if(response[0].startsWith("OK"))
            {
                setServiceData(response[1]);
            }
            else
            {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }


    }


    /**
     * Sends the check request built in onClick to the ServiceType endpoint. On status "1" it opens
     * UgandaTV2Activity with everything gathered so far; on any other status it explains the
     * rejection in a dialog.
     */
    public class GetBalanceService extends AsyncTask<String, Integer, String >{

        String body;
        /**
         * body is the complete JSON text from onClick, sent unchanged.
         */
        public GetBalanceService(String body) {
            this.body=body;
        }
        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }
        @Override
        protected String doInBackground(String... params) {
            String op="";
            String serviceCode="ServiceType";
            String ServiceURL=serviceCode;
            op = uc.getServicesOM(ServiceURL,body, context);
            return op;
        }

        @Override
        protected void onPostExecute(String op) {
            if(gs.LOG){Log.i("RESPONSESSSSS", op);}
            uc.hideDialog(loadingDialog);
            String response[]=op.split(":::");
            if(response[0].startsWith("OK"))
            {
                try {
                    JSONObject job= new JSONObject(response[1]);
                    String status=job.getString("status");
                    // This response uses a lower-case "status" key at the top level, unlike
                    // StatusInfo.Status in the details response.
                    if(status.equals("1"))
                    {

                        // Every listed key is required. One absent key fails getString and shows
                        // the generic error instead of opening the next screen.
                        ur .Balance=job.getString("Balance");
                        ur .CustomerName=job.getString("CustomerName");
                        ur .Expiry=job.getString("Expiry");
                        ur .Info=job.getString("Info");
                        ur .isEditable=job.getString("isEditable");
                        ur .isMSISDNreq=job.getString("isMSISDNreq");
                        ur .networktype=job.getString("networktype");
                        ur .Packages=job.getString("Packages");
                        ur .ServiceType=job.getString("ServiceType");
                        // The email is read from the field again rather than from ur.param2; both
                        // values come from the same view.
                        ur.email=email.getText().toString();

                        // With exactly one package, the two listed service codes set showPack
                        // false, and any other code leaves it as the fresh ur left it. Any other
                        // package count sets it true.
                        if (tse.Voucher.Denominations.size()==1){
                            if (voucher.ServiceCode.equalsIgnoreCase("interswitch_kcca-UT")
                                    ||voucher.ServiceCode.equalsIgnoreCase("interswitch_ura-UT")){
                                ur.showPack=false;
                            }
                        }else{
                            ur.showPack=true;
                        }


                        // The next screen receives the service, the parsed details, the filled
                        // response, the three donation values, the reference label and the chosen
                        // package amount.
                        Intent intent=new Intent(context,UgandaTV2Activity.class);
                        intent.putExtra("TelecomOperatorEntity", voucher);
                        intent.putExtra("VoucherServiceDetailEntity", tse);
                        intent.putExtra("Response", ur);
                        intent.putExtra("donationAmount", donationAmount);
                        intent.putExtra("donationcurrency", donationcurrency);
                        intent.putExtra("donationDonationCentre", donationDonationCentre);
                        intent.putExtra("RefTitle", RefTitle);
                        // Next has already required a selection before this task runs, so the
                        // index used here is in range.
                        if(tse.Voucher.Denominations.size()>0)
                            intent.putExtra("package", tse.Voucher.Denominations.get(selectedDenomination).VoucherDenominationAmount);
                        else intent.putExtra("package", "");
                        startActivity(intent);
                    }
                    else {
                        // The error message depends on country, category and prepaid flag. In NG,
                        // a Telecom service gets the invalid-mobile message and any other category
                        // gets "invalid" plus RefTitle. Outside NG, a prepaid service gets the
                        // invalid-mobile message and a non-prepaid one gets "invalid" plus
                        // RefTitle.
                        if (tse.Voucher.isPrepaid.equalsIgnoreCase("true")) {
                            if (voucher.parentServiceCategoryCode.equalsIgnoreCase("Telecom") && CountryCode.equalsIgnoreCase("NG")) {
                                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.NotValidMobileNumber, context);
                            }
                            else if (CountryCode.equalsIgnoreCase("NG")){
                                ShowErrorDialog.ShowErrorDialog(getString(R.string.invalidNumber)+ " " +RefTitle, context);
                            }
                            else{
                                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.NotValidMobileNumber, context);
                            }
                        } else {

                            if (voucher.parentServiceCategoryCode.equalsIgnoreCase("Telecom") && CountryCode.equalsIgnoreCase("NG")) {
                                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.NotValidMobileNumber, context);
                            }
                            else if (CountryCode.equalsIgnoreCase("NG")){
                                ShowErrorDialog.ShowErrorDialog(getString(R.string.invalidNumber)+ " " +RefTitle, context);
                            }
                            else{
                                ShowErrorDialog.ShowErrorDialog(getString(R.string.invalidNumber)+ " " +RefTitle, context);
                            }
                        }



                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                }
            }
            else
            {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }

        }


    }
    /**
     * Tells the app-events logger that the app left the foreground each time this screen pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }


}
