/*
 * Collects the inputs for one bill or voucher service, works out the charge on the chosen payment
 * channel, obtains a track ID and hands the payment on to the next screen. onCreate starts
 * GetService, and setServiceData parses its reply into tse and uiList. setData then builds the
 * input views and setPayentChannels labels channel balances. Pressing Next reads the views back by
 * id, checks login state and runs setDataAfterValidation, which fills paymentDetails and starts
 * GetTrackIDService. Its reply opens the summary dialog, whose submit calls Pay. Fields such as
 * amountText, mobileNumber, selectedAreaCode and paymentDetails carry data between these steps and
 * the background tasks.
 */
package com.lordavio.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.model.AliasListDetails;
import com.lordavio.model.CommissionEntity;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.PaymentIncallModel;
import com.lordavio.model.PaymentModel;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.model.TrackIDEntity;
import com.lordavio.model.TunnelEntity;
import com.lordavio.model.ValidityCheck;
import com.lordavio.model.VoucherServiceDetailEntity;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that the Next layout and the paymenttype button both route into
 * one onClick, which tells them apart by view id. The dynamically built dropdown buttons use their
 * own anonymous listeners instead.
 */
public class PaymentsActivity extends Activity implements OnClickListener {

    GlobalState gs;
    UtilityClass uc;
    /**
     * One slot per uiList entry, indexed the same way as uiList. Only DropDown and TextField
     * entries fill their slot, so any other input type leaves a null here.
     */
    TextView[] label;
    LinearLayout ui;
    /**
     * Lowercased language of the device locale. Text is chosen per language through uc.getString,
     * and layout direction switches when it equals "ar" ignoring case; GetTrackIDService also
     * checks "fr".
     */
    String lang;
    /**
     * Rebuilt from scratch by both getAmount and setDataAfterValidation, so Pay sends whichever
     * instance was created last. GetTrackIDService also reads paymentamount, Commission, VAT and
     * CB from it when it opens the summary.
     */
    ServicePaymentEntity paymentDetails;
    /**
     * Points at the TextField whose InputTypeText is "Amount". It stays null when the service has
     * no such text input, and getAmount then ends in its catch after clearing both charge labels.
     */
    TextView amount;
    /**
     * Parsed service inputs in server order. The order matters because setData gives the view for
     * entry i the id i + 1, and onClick and GetBalanceService find the views again by that id.
     */
    ArrayList<PaymentModel> uiList;
    /**
     * Service entry received through the "payments" intent extra. It supplies the ids sent in the
     * service-details requests, the logo image, and the group name used as the screen title and in
     * paymentDetails.
     */
    TelecomOperatorEntity zakat;
    /**
     * uiIndex is a field reused as the loop counter by setData, onClick, setDataAfterValidation
     * and confirmationDialogue1. The listeners built in setData capture the final paymentModel
     * instead of reading it. textFields, dropdown and validatioin are the responseType codes 0, 1
     * and 2 passed to GetBalanceService.
     */
    int uiIndex = 0, jIndex = 0, selectedProject = -1,
            dropdown = 1, textFields = 0, validatioin = 2;
    /**
     * Shared by every AsyncTask in this class. Each onPreExecute replaces the reference with a new
     * dialog, and each onPostExecute hides whatever dialog the field refers to at that moment.
     */
    Dialog loadingDialog;
    /**
     * amountText is filled on Next from the Amount input, or by a successful GetBalanceService
     * lookup. mobileNumber comes from the Reference Number field. selectedAreaCode holds the last
     * ListVale picked in any dropdown. DisplayResponseinLabel is the "True"/"False" flag written
     * while setData builds the text fields.
     */
    String com_2 = "", mobileNumber = "", amountText = "", selectedAreaCode = "", RefTitle = "", mobNumberOld, DisplayResponseinLabel, inputCall;
    Context context;
    /**
     * Id of the text field that last lost focus, or of the Reference Number field when Next is
     * pressed. Because ids are uiIndex + 1, GetBalanceService's findViewById(selectedFieldId + 1)
     * reaches the view built for the following uiList entry.
     */
    int selectedFieldId;
    SecurePreferences securePreferences;
    /**
     * Parsed service details from the service-details reply. Voucher.selectedPaymentChannel is the
     * channel every charge calculation and the track-ID request use.
     */
    VoucherServiceDetailEntity tse;
    TextView title;
    /**
     * Shows the selected channel's name and opens the channel picker. An empty text here stops
     * Next.
     */
    Button paymenttype;
    /**
     * conversion and commission show the currency conversion and the charge breakdown.
     * txtDisplayResponseinLabel exists only when a Reference Number field has
     * DisplayResponseinLabel "True", and it starts hidden until a lookup fills it.
     */
    TextView conversion, commission, txtDisplayResponseinLabel;
    /**
     * pc is reset to the selected channel's three-letter currency code at each calculation and is
     * used as the unit in every charge line. cc is the stored two-letter country code; "NG"
     * switches which commission label is used.
     */
    String pc, cc = "";
    ImageView icon;
    /**
     * Parallel to label: spinner holds the DropDown buttons and textField the TextField inputs.
     * Each array leaves null at the indexes of the other type.
     */
    Button spinner[];
    EditText textField[];
    /**
     * Result of the most recent successful InputCallResponse lookup. GetBalanceService replaces it
     * on each success.
     */
    PaymentIncallModel paymentIncallModel;

    /**
     * Shows the layout, reads locale and stored country, loads the service logo and starts
     * fetching the service definition. The input views do not exist until that fetch succeeds and
     * setServiceData runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById, because the logo view and later the title, button and
        // container views all live in this layout.
        setContentView(R.layout.activity_payments);
icon = (ImageView)findViewById(R.id.selectedLogo);
        context = this;
        uc = new UtilityClass();
        gs = GlobalState.GetGlobalState();
        lang = getResources().getConfiguration().locale.getLanguage().toLowerCase();
        // Built before anything reads preferences: cc just below, and the request that GetService
        // assembles on its worker thread, both depend on it.
        securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        cc = securePreferences.getString(Constant.CCountryTwoLetterCode);
        // The incoming service entry. Its companyID, ServiceCategoryID and ServiceCode go into the
        // service-details request.
        zakat = (TelecomOperatorEntity) getIntent().getSerializableExtra("payments");
       Log.d("payments data is",""+ zakat.companyLogo);
        // An empty Image name skips the load and leaves the logo view as the layout defines it.
        // Otherwise Picasso fetches gs.ImgPath + Image in the background and sets it into the
        // view.
        if (!zakat.Image.isEmpty()) {
            Picasso.with(context).load(gs.ImgPath
                    + zakat.Image)
                    .into(icon);
        }

        // Runs asynchronously, so onCreate returns with an empty input area. setData fills it
        // later, from onPostExecute through setServiceData.
        new GetService().execute();
    }

    /**
     * Parses the Getservicedetails1 JSON into tse (channels, with their commissions, VAT,
     * cash-back, tunnels and container sub-channels) and into uiList (input definitions). It then
     * builds the screen. Any missing key or bad status shows the generic error dialog and stops
     * before setData, so no inputs appear.
     */
    void setServiceData(String serviceResponse) {
        Log.d("respose data is",""+serviceResponse);
        try {
            JSONObject jobj = new JSONObject(serviceResponse);
            // The whole reply is accepted only when StatusInfo.Status is exactly the string "1".
            // Any other value, including a number such as "01", counts as failure.
            String status = jobj.getJSONObject("StatusInfo").getString("Status");
            Log.d("status data is",""+status);
            // tse is created before the status check, so after a failed reply it exists but holds
            // no channels.
            tse = new VoucherServiceDetailEntity();
            if (!status.equals("1")) {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                return;
            }
            JSONObject jOtherServiceDetails = jobj.getJSONObject("OtherServiceDetails");
            tse.CompanyID = jOtherServiceDetails.getString("CompanyID");
            tse.CompanyName = jOtherServiceDetails.getString("CompanyName");
            tse.ComapnyNameAR = jOtherServiceDetails
                    .getString("ComapnyNameAR");
            JSONObject ServiceOther = jOtherServiceDetails.getJSONObject("ServiceOther");
            tse.Voucher.ServiceID = ServiceOther.getString("ServiceID");
            tse.Voucher.ServiceConfigID = ServiceOther.getString("ServiceConfigID");
            tse.Voucher.ServiceCode = ServiceOther.getString("ServiceCode");
            tse.Voucher.ServiceName = ServiceOther.getString("ServiceName");
            tse.Voucher.ServiceTwoCountryCode = ServiceOther.getString("ServiceTwoCurrencyCode");
            tse.Voucher.ServiceThreeCountryCode = ServiceOther.getString("ServiceThreeCurrencyCode");

            Log.d("fellow data is",""+tse.Voucher.ServiceThreeCountryCode);
            tse.Voucher.CurrencyID = ServiceOther.getString("CurrencyID");
            tse.Voucher.ServiceType = ServiceOther.getString("ServiceType");
            tse.Voucher.ServiceCurrencyID = ServiceOther.getString("ServiceCurrencyID");
            tse.Voucher.ServiceCurrency = ServiceOther.getString("ServiceCurrency");
            tse.Voucher.isEnabled = ServiceOther.getString("isEnabled");
            tse.Voucher.ServiceURL = ServiceOther.getString("ServiceURL");
            // Each top-level channel copies its scalar fields with getString, so any missing key
            // throws into the outer catch. Its four optional arrays are read only when present and
            // not JSON null.
            JSONArray jPaymentChannels = ServiceOther.getJSONArray("PaymentChannels");
            Log.d("sudha",""+jPaymentChannels.length());
            for (int i = 0; i < jPaymentChannels.length(); i++) {
                PaymentChannelService channelService = new PaymentChannelService();
                JSONObject jPaymnetChannel = jPaymentChannels.getJSONObject(i);
                channelService.PaymentChannelID = jPaymnetChannel.getString("PaymentChannelID");
                channelService.PaymentChannelConfigID = jPaymnetChannel.getString("PaymentChannelConfigID");
                channelService.ServicePaymentID = jPaymnetChannel.getString("ServicePaymentID");
                channelService.PaymentChannelName = jPaymnetChannel.getString("PaymentChannelName");
                channelService.PaymentChannelNameAR = jPaymnetChannel.getString("PaymentChannelNameAR");
                channelService.PaymentChannelLink = jPaymnetChannel.getString("PaymentChannelLink");
                channelService.PaymentChannelCode = jPaymnetChannel.getString("PaymentChannelCode");
                channelService.PaymentChannelCurrency = jPaymnetChannel.getString("PaymentChannelCurrency");
                channelService.PaymentChannelTwoCurrencyCode = jPaymnetChannel.getString("PaymentChannelTwoCurrencyCode");
                channelService.PaymentChannelThreeCurrencyCode = jPaymnetChannel.getString("PaymentChannelThreeCurrencyCode");
                channelService.PaymentChannelConversionRate = jPaymnetChannel.getString("PaymentChannelConversionRate");
                channelService.PaymentTypeID = jPaymnetChannel.getString("PaymentTypeID");
                channelService.PaymentType = jPaymnetChannel.getString("PaymentType");
                channelService.WalletBalance = jPaymnetChannel.getString("WalletBalance");
                channelService.Priority = jPaymnetChannel.getString("Priority");
                channelService.Image = jPaymnetChannel.getJSONObject("Images").getString("ImageURL1");
                // isNull is true both for an absent key and for an explicit null, so either form
                // leaves the commission list empty rather than failing the parse.
                if (!jPaymnetChannel.isNull("PaymentChannelsCommission")) {
                    JSONArray jPaymnetChannelCommission = jPaymnetChannel.getJSONArray("PaymentChannelsCommission");
                    for (int j = 0; j < jPaymnetChannelCommission.length(); j++) {
                        CommissionEntity commission = new CommissionEntity();
                        JSONObject jCommission = jPaymnetChannelCommission.getJSONObject(j);
                        commission.PaymentChannelCommission = jCommission.getString("PaymentChannelCommission");
                        commission.PaymentChannelCommissionType = jCommission.getString("PaymentChannelCommissionType");
                        commission.PaymentChannelTreshold = jCommission.getString("PaymentChannelTreshold");
                        commission.PaymentChannelTresholdType = jCommission.getString("PaymentChannelTresholdType");
                        channelService.PaymentChannelsCommission.add(commission);
                    }
                }
                if (!jPaymnetChannel.isNull("PaymentChannelsVATCommission")) {
                    JSONArray jPaymnetChannelCommission = jPaymnetChannel.getJSONArray("PaymentChannelsVATCommission");
                    for (int j = 0; j < jPaymnetChannelCommission.length(); j++) {
                        CommissionEntity commission = new CommissionEntity();
                        JSONObject jCommission = jPaymnetChannelCommission.getJSONObject(j);
                        commission.PaymentChannelCommission = jCommission.getString("PaymentChannelCommission");
                        commission.PaymentChannelCommissionType = jCommission.getString("PaymentChannelCommissionType");
                        commission.PaymentChannelTreshold = jCommission.getString("PaymentChannelTreshold");
                        commission.PaymentChannelTresholdType = jCommission.getString("PaymentChannelTresholdType");
                        channelService.VatCommission.add(commission);
                    }
                }
                // Cash-back entries carry two extra flags, IncludeCommission and IncludeVAT, which
                // the commission and VAT lists do not have. A missing flag in any entry aborts the
                // whole parse.
                if (!jPaymnetChannel.isNull("paymentChannelsCashBack")) {
                    JSONArray jPaymnetChannelCommission = jPaymnetChannel.getJSONArray("paymentChannelsCashBack");
                    for (int j = 0; j < jPaymnetChannelCommission.length(); j++) {
                        CommissionEntity commission = new CommissionEntity();
                        JSONObject jCommission = jPaymnetChannelCommission.getJSONObject(j);
                        commission.PaymentChannelCommission = jCommission.getString("PaymentChannelCommission");
                        commission.PaymentChannelCommissionType = jCommission.getString("PaymentChannelCommissionType");
                        commission.PaymentChannelTreshold = jCommission.getString("PaymentChannelTreshold");
                        commission.PaymentChannelTresholdType = jCommission.getString("PaymentChannelTresholdType");
                        commission.IncludeCommission = jCommission.getString("IncludeCommission");
                        commission.IncludeVAT = jCommission.getString("IncludeVAT");
                        channelService.CashBack.add(commission);
                    }
                }
                if (!jPaymnetChannel.isNull("PaymentChannelTunnels")) {
                    JSONArray jPaymnetChannelTunnel = jPaymnetChannel.getJSONArray("PaymentChannelTunnels");
                    for (int j = 0; j < jPaymnetChannelTunnel.length(); j++) {
                        TunnelEntity tunnelEntity = new TunnelEntity();
                        JSONObject jTunnel = jPaymnetChannelTunnel.getJSONObject(j);
                        tunnelEntity.PaymentChannelTunnelCode = jTunnel.getString("PaymentChannelTunnelCode");
                        tunnelEntity.PaymentChannelAmountType = jTunnel.getString("PaymentChannelAmountType");
                        tunnelEntity.PaymentChannelTreshold = jTunnel.getString("PaymentChannelTreshold");
                        tunnelEntity.PaymentChannelTresholdType = jTunnel.getString("PaymentChannelTresholdType");
                        tunnelEntity.PaymentChannelTunnelID = jTunnel.getString("PaymentChannelTunnelID");
                        channelService.PaymentChannelsTunnels.add(tunnelEntity);
                    }
                }
                // Container sub-channels are parsed like top-level channels but without Priority,
                // and they are not checked for further containers. Only one level of nesting is
                // read. The picker shows them as children of their group.
                if (!jPaymnetChannel.isNull("ContainerPaymentChannels")) {
                    JSONArray jPaymnetChannels = jPaymnetChannel.getJSONArray("ContainerPaymentChannels");

                    for (int j = 0; j < jPaymnetChannels.length(); j++) {
                        PaymentChannelService _channelService = new PaymentChannelService();
                        JSONObject _jPaymnetChannel = jPaymnetChannels.getJSONObject(j);
                        _channelService.PaymentChannelID = _jPaymnetChannel.getString("PaymentChannelID");
                        _channelService.PaymentChannelConfigID = _jPaymnetChannel.getString("PaymentChannelConfigID");
                        _channelService.ServicePaymentID = _jPaymnetChannel.getString("ServicePaymentID");
                        _channelService.PaymentChannelName = _jPaymnetChannel.getString("PaymentChannelName");
                        _channelService.PaymentChannelNameAR = _jPaymnetChannel.getString("PaymentChannelNameAR");
                        _channelService.PaymentChannelLink = _jPaymnetChannel.getString("PaymentChannelLink");
                        _channelService.PaymentChannelCode = _jPaymnetChannel.getString("PaymentChannelCode");
                        _channelService.PaymentChannelCurrency = _jPaymnetChannel.getString("PaymentChannelCurrency");
                        _channelService.PaymentChannelTwoCurrencyCode = _jPaymnetChannel.getString("PaymentChannelTwoCurrencyCode");
                        _channelService.PaymentChannelThreeCurrencyCode = _jPaymnetChannel.getString("PaymentChannelThreeCurrencyCode");
                        _channelService.PaymentChannelConversionRate = _jPaymnetChannel.getString("PaymentChannelConversionRate");
                        _channelService.PaymentTypeID = _jPaymnetChannel.getString("PaymentTypeID");
                        _channelService.PaymentType = _jPaymnetChannel.getString("PaymentType");
                        _channelService.WalletBalance = _jPaymnetChannel.getString("WalletBalance");
                        _channelService.Image = _jPaymnetChannel.getJSONObject("Images").getString("ImageURL1");
                        if (!_jPaymnetChannel.isNull("PaymentChannelsCommission")) {
                            JSONArray jPaymnetChannelCommission = _jPaymnetChannel.getJSONArray("PaymentChannelsCommission");
                            for (int h = 0; h < jPaymnetChannelCommission.length(); h++) {
                                CommissionEntity commission = new CommissionEntity();
                                JSONObject jCommission = jPaymnetChannelCommission.getJSONObject(h);
                                commission.PaymentChannelCommission = jCommission.getString("PaymentChannelCommission");
                                commission.PaymentChannelCommissionType = jCommission.getString("PaymentChannelCommissionType");
                                commission.PaymentChannelTreshold = jCommission.getString("PaymentChannelTreshold");
                                commission.PaymentChannelTresholdType = jCommission.getString("PaymentChannelTresholdType");
                                _channelService.PaymentChannelsCommission.add(commission);
                            }
                        }
                        if (!_jPaymnetChannel.isNull("PaymentChannelsVATCommission")) {
                            JSONArray jPaymnetChannelCommission = _jPaymnetChannel.getJSONArray("PaymentChannelsVATCommission");
                            for (int h = 0; h < jPaymnetChannelCommission.length(); h++) {
                                CommissionEntity commission = new CommissionEntity();
                                JSONObject jCommission = jPaymnetChannelCommission.getJSONObject(h);
                                commission.PaymentChannelCommission = jCommission.getString("PaymentChannelCommission");
                                commission.PaymentChannelCommissionType = jCommission.getString("PaymentChannelCommissionType");
                                commission.PaymentChannelTreshold = jCommission.getString("PaymentChannelTreshold");
                                commission.PaymentChannelTresholdType = jCommission.getString("PaymentChannelTresholdType");
                                _channelService.VatCommission.add(commission);
                            }
                        }
                        if (!_jPaymnetChannel.isNull("paymentChannelsCashBack")) {
                            JSONArray jPaymnetChannelCommission = _jPaymnetChannel.getJSONArray("paymentChannelsCashBack");
                            for (int h = 0; h < jPaymnetChannelCommission.length(); h++) {
                                CommissionEntity commission = new CommissionEntity();
                                JSONObject jCommission = jPaymnetChannelCommission.getJSONObject(h);
                                commission.PaymentChannelCommission = jCommission.getString("PaymentChannelCommission");
                                commission.PaymentChannelCommissionType = jCommission.getString("PaymentChannelCommissionType");
                                commission.PaymentChannelTreshold = jCommission.getString("PaymentChannelTreshold");
                                commission.PaymentChannelTresholdType = jCommission.getString("PaymentChannelTresholdType");
                                commission.IncludeCommission = jCommission.getString("IncludeCommission");
                                commission.IncludeVAT = jCommission.getString("IncludeVAT");
                                _channelService.CashBack.add(commission);
                            }
                        }
                        if (!_jPaymnetChannel.isNull("PaymentChannelTunnels")) {
                            JSONArray jPaymnetChannelTunnel = _jPaymnetChannel.getJSONArray("PaymentChannelTunnels");
                            for (int h = 0; h < jPaymnetChannelTunnel.length(); h++) {
                                TunnelEntity tunnelEntity = new TunnelEntity();
                                JSONObject jTunnel = jPaymnetChannelTunnel.getJSONObject(h);
                                tunnelEntity.PaymentChannelTunnelCode = jTunnel.getString("PaymentChannelTunnelCode");
                                tunnelEntity.PaymentChannelAmountType = jTunnel.getString("PaymentChannelAmountType");
                                tunnelEntity.PaymentChannelTreshold = jTunnel.getString("PaymentChannelTreshold");
                                tunnelEntity.PaymentChannelTresholdType = jTunnel.getString("PaymentChannelTresholdType");
                                tunnelEntity.PaymentChannelTunnelID = jTunnel.getString("PaymentChannelTunnelID");
                                _channelService.PaymentChannelsTunnels.add(tunnelEntity);
                            }
                        }
                        channelService.ContainerPaymentChannels.add(_channelService);
                    }
                }

                // The channel is added only after all its nested lists are filled, so channel
                // order in tse.Voucher.PaymentChannel matches the server's array order.
                tse.Voucher.PaymentChannel.add(channelService);

            }

            // Every input must carry an AliasListDetails array, even a text field; getJSONArray
            // throws when it is missing, and the outer catch ends setup.
            JSONObject jServiceInputs = jobj.getJSONObject("ServiceInputs");
            JSONArray jInputs = jServiceInputs.getJSONArray("Inputs");
            uiList = new ArrayList<PaymentModel>();
            String ServiceInputID = "", InputAliasName = "", InputTypeText = "", InputKeyboardType = "",
                    InputType = "", LabelText = "", InputIdentifier = "", isInputEditable = "", InputCall = "", Status = "";

            String LoadAtFirst = "";
            String _aliasListDetails = "";
            String Translations;
            for (int i = 0; i < jInputs.length(); i++) {

                PaymentModel paymentModel = new PaymentModel();
                JSONObject jInput = jInputs.getJSONObject(i);
                ServiceInputID = jInput.getString("ServiceInputID");

                InputAliasName = jInput.getString("InputAliasName");
                LoadAtFirst = jInput.getString("LoadAtFirst");
                // Each list item maps ListVale to the stored value and LiastText to the shown
                // text, with Translations letting uc.getString pick the text for lang.
                JSONArray jAliasListDetails = jInput.getJSONArray("AliasListDetails");
                ArrayList<AliasListDetails> aliasListItems = new ArrayList<AliasListDetails>();
                for (int j = 0; j < jAliasListDetails.length(); j++) {
                    AliasListDetails details = new AliasListDetails();
                    JSONObject jAliasListDetail = jAliasListDetails.getJSONObject(j);
                    _aliasListDetails = jAliasListDetail.getString("ListVale");
                    String _aliasListDetailsVal = jAliasListDetail.getString("LiastText");
                    Translations = jAliasListDetail.getString("Translations");
                    details.setLiastText(_aliasListDetailsVal);
                    details.setListVale(_aliasListDetails);
                    details.setTranslations(Translations);
                    aliasListItems.add(details);
                }
                Translations = jInput.getString("Translations");
                InputTypeText = jInput.getString("InputTypeText");
                InputKeyboardType = jInput.getString("InputKeyboardType");
                InputType = jInput.getString("InputType");
                LabelText = jInput.getString("LabelText");
                InputIdentifier = jInput.getString("InputIdentifier");
                isInputEditable = jInput.getString("isInputEditable");
                InputCall = jInput.getString("InputCall");
                String DisplayResponseinLabel, ResponseType;
                // The keys read inside this try are required like the rest. A missing
                // DisplayResponseinLabel, ResponseType, ResponseLabelText or Status in any single
                // input abandons the whole screen, with the error dialog, before setData runs.
                try {

                    DisplayResponseinLabel = jInput.getString("DisplayResponseinLabel");
                    ResponseType = jInput.getString("ResponseType");
                    String ResponseLabelText = jInput.getString("ResponseLabelText");
                    Status = jInput.getString("Status");

                    paymentModel.setServiceInputId(ServiceInputID);
                    paymentModel.setInputAliasName(InputAliasName);
                    paymentModel.setInputTypeText(InputTypeText);
                    paymentModel.setInputKeyboardType(InputKeyboardType);
                    paymentModel.setInputType(InputType);
                    paymentModel.setLabelText(LabelText);
                    paymentModel.setInputIdentifier(InputIdentifier);
                    paymentModel.setIsInputEditable(isInputEditable);
                    paymentModel.setInputCall(InputCall);
                    paymentModel.setDisplayResponseinLabel(DisplayResponseinLabel);
                    paymentModel.setResponseType(ResponseType);
                    paymentModel.setResponseLabelText(ResponseLabelText);
                    paymentModel.setLoadAtFirst(LoadAtFirst);
                    paymentModel.setInputStatus(Status);
                    paymentModel.setTranslations(Translations);
                    paymentModel.setAliasListDetails(aliasListItems);
                    uiList.add(paymentModel);
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                    if (gs.LOG)
                        Log.i("ERROR", e.toString());
                    return;
                }

            }
            // setData must run first. It picks the default selectedPaymentChannel and creates the
            // views, and setPayentChannels then only writes the Balance text that the picker
            // shows.
            setData();

            setPayentChannels();

        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            if (gs.LOG)
                Log.i("ERROR", e.toString());
            return;
        }
    }

    /**
     * Sets the title, picks the default payment channel and builds one label plus one input view
     * per uiList entry inside the ui container. DropDown entries become buttons that open a list
     * popup; TextField entries become EditTexts that may call InputCallResponse when they lose
     * focus. Entries of any other type get no view.
     */
    void setData() {
        title = (TextView) findViewById(R.id.title);
        title.setText(uc.getString(zakat.Translationssg, zakat.ServiceGroupName, lang));
        paymenttype = (Button) findViewById(R.id.paymenttype);
        conversion = (TextView) findViewById(R.id.conversion);
        commission = (TextView) findViewById(R.id.commission);
        // Default selection: the first channel, or that channel's first container child when it
        // has children. Example: if the server lists a group holding sub-channels A and B first, A
        // is selected and its name shown. With no channels nothing is selected and the button text
        // stays as in the layout.
        if (tse.Voucher.PaymentChannel.size() > 0) {
            if (tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.size() > 0) {
                tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0);
                paymenttype.setText(tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0).PaymentChannelName);
            } else {
                tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(0);
                paymenttype.setText(tse.Voucher.PaymentChannel.get(0).PaymentChannelName);
            }
        }
        paymenttype.setOnClickListener(this);

        // For Arabic the charge labels are right-aligned. The dynamic views below switch gravity
        // and padding sides the same way.
        if (lang.equalsIgnoreCase("ar")) {
            conversion.setGravity(Gravity.RIGHT);
            commission.setGravity(Gravity.RIGHT);

        }
        LinearLayout NextButton = (LinearLayout) findViewById(R.id.Next);
        NextButton.setOnClickListener(this);
        // Sized to the full uiList so uiIndex can index all three arrays directly, whichever types
        // the entries have.
        spinner = new Button[uiList.size()];
        textField = new EditText[uiList.size()];
        label = new TextView[uiList.size()];
        LayoutParams labelParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        ui = (LinearLayout) findViewById(R.id.ui);

        // The shared label params carry a 10 dp top margin. The same params object is reused by
        // every label and by txtDisplayResponseinLabel.
        labelParam.setMargins(0, uc.dptopixel(context, 10), 0, 0);

        for (uiIndex = 0; uiIndex < uiList.size(); uiIndex++) {
            final PaymentModel paymentModel = uiList.get(uiIndex);
            if (paymentModel.getInputType().equalsIgnoreCase("DropDown")) {
                label[uiIndex] = new TextView(PaymentsActivity.this);
                label[uiIndex].setText(uc.getString(paymentModel
                        .getTranslations(), paymentModel.getLabelText(), lang));
                label[uiIndex].setTextColor(Color.WHITE);
                label[uiIndex].setTextSize(16);
                label[uiIndex].setLayoutParams(labelParam);

                ui.addView(label[uiIndex]);
                LayoutParams spinnerParam = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, uc.dptopixel(context, 40));
                spinnerParam.setMargins(0, uc.dptopixel(context, 5), 0, uc.dptopixel(context, 10));

                spinner[uiIndex] = new Button(PaymentsActivity.this);
                // The id is uiIndex + 1, so index 0 gets id 1. onClick finds the button again with
                // findViewById(uiIndex + 1), and these small ids must not collide with ids already
                // in the layout.
                spinner[uiIndex].setId(uiIndex + 1);
                spinner[uiIndex].setLayoutParams(spinnerParam);
                spinner[uiIndex].setBackgroundResource(R.drawable.spinbg);
                spinner[uiIndex].setTextColor(Color.WHITE);
                spinner[uiIndex].setPadding(10, 0, 30, 0);
                // The dp-based call replaces the raw pixel padding set just above. The 30 dp on
                // the end side leaves room for the spinbg background's arrow area, and the Arabic
                // branch mirrors it to the left.
                spinner[uiIndex].setPadding(uc.dptopixel(context, 10), uc.dptopixel(context, 0), uc.dptopixel(context, 30),
                        uc.dptopixel(context, 0));
                spinner[uiIndex].setGravity(Gravity.LEFT
                        | Gravity.CENTER_VERTICAL);
                spinner[uiIndex].setTextSize(20);

                if (lang.equalsIgnoreCase("Ar")) {
                    spinner[uiIndex].setGravity(Gravity.RIGHT
                            | Gravity.CENTER_VERTICAL);
                    spinner[uiIndex].setTextSize(20);
                    spinner[uiIndex].setPadding(uc.dptopixel(context, 30), uc.dptopixel(context, 0), uc.dptopixel(context, 10),
                            uc.dptopixel(context, 0));
                }

                ui.addView(spinner[uiIndex]);

                final Button sp = spinner[uiIndex];
                // With LoadAtFirst "true" and a non-empty list, the first item is preselected. Its
                // ListVale is stored both as the button's tag and in the shared selectedAreaCode,
                // and its translated LiastText is shown. Without this, the button starts with no
                // text and no tag.
                if (paymentModel.getLoadAtFirst().equalsIgnoreCase("true") && paymentModel.getAliasListDetails().size() > 0) {
                    selectedAreaCode = ((AliasListDetails) paymentModel.getAliasListDetails().get(0)).getListVale();
                    sp.setTag(selectedAreaCode);
                    sp.setText(uc.getString(((AliasListDetails) paymentModel.getAliasListDetails().get(0))
                                    .getTranslations()
                            , ((AliasListDetails) paymentModel.getAliasListDetails().get(0)).getLiastText(), lang));
                    RefTitle = uc.getString(((AliasListDetails) paymentModel.getAliasListDetails().get(0))
                                    .getTranslations()
                            , ((AliasListDetails) paymentModel.getAliasListDetails().get(0)).getLiastText(), lang);
                }
                // Each click builds a fresh popup over this entry's own alias list. The listener
                // captured the final paymentModel and sp, not uiIndex, so it keeps referring to
                // the right entry after the loop has moved on.
                sp.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final ArrayList<AliasListDetails> adapter = paymentModel.getAliasListDetails();

                        SpinAdapter alad = new SpinAdapter(PaymentsActivity.this, adapter);
                        final Dialog settingsDialog = new Dialog(context, R.style.CustomDialog);
                        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = layoutInflater.inflate(R.layout.country_list_popup1, null, false);
                        TextView title = (TextView) view.findViewById(R.id.title);
                        title.setText(uc.getString(paymentModel
                                .getTranslations(), paymentModel.getLabelText(), lang));

                        ListView config = (ListView) view.findViewById(R.id.listView);
                        config.setAdapter(alad);
                        config.requestFocus();
                        // Picking an item updates three things together: the button text, the
                        // button tag (which Next reads for an Amount dropdown) and
                        // selectedAreaCode (which Next reads for Area Code and GetBalanceService
                        // sends as param1). The popup is then closed.
                        config.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(final AdapterView<?> parent,
                                                    View clickedView, final int itemPosition, long l) {
                                sp.setText(uc.getString(((AliasListDetails) paymentModel.getAliasListDetails().get(itemPosition)).getTranslations()
                                        , ((AliasListDetails) paymentModel.getAliasListDetails().get(itemPosition)).getLiastText(), lang));

                                selectedAreaCode = ((AliasListDetails) paymentModel.getAliasListDetails().get(itemPosition)).getListVale();
                                sp.setTag(selectedAreaCode);
                                RefTitle = uc.getString(((AliasListDetails) paymentModel.getAliasListDetails().get(itemPosition)).getTranslations()
                                        , ((AliasListDetails) paymentModel.getAliasListDetails().get(itemPosition)).getLiastText(), lang);
                                settingsDialog.cancel();
                            }
                        });
                        Button cancel = (Button) view.findViewById(R.id.cancel);
                        cancel.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                settingsDialog.cancel();
                            }
                        });
                        settingsDialog.setContentView(view);
                        settingsDialog.show();
                    }
                });
            } else if (paymentModel.getInputType().equalsIgnoreCase("TextField")) {
                label[uiIndex] = new TextView(PaymentsActivity.this);
                label[uiIndex].setText(uc.getString(paymentModel
                        .getTranslations(), paymentModel.getLabelText(), lang));
                label[uiIndex].setTextColor(Color.WHITE);
                label[uiIndex].setTextSize(16);
                label[uiIndex].setLayoutParams(labelParam);
                ui.addView(label[uiIndex]);
                LayoutParams textParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        uc.dptopixel(context, 40));
                textParam.setMargins(0, uc.dptopixel(context, 5), 0, uc.dptopixel(context, 10));

                // Text inputs get a 40 dp height with 5 dp above and 10 dp below, the same as the
                // dropdown buttons, so both kinds line up in the column.
                textField[uiIndex] = new EditText(PaymentsActivity.this);
                textField[uiIndex].setLayoutParams(textParam);
                textField[uiIndex].setGravity(Gravity.LEFT
                        | Gravity.CENTER_VERTICAL);

                textField[uiIndex].setPadding(uc.dptopixel(context, 10), uc.dptopixel(context, 0), uc.dptopixel(context, 10),
                        uc.dptopixel(context, 0));
                textField[uiIndex].setBackgroundResource(R.drawable.textbg);
                // Same uiIndex + 1 id scheme as the dropdown buttons. onClick casts the view it
                // finds to EditText, so the type at each index must match uiList.
                textField[uiIndex].setId(uiIndex + 1);
                textField[uiIndex].setTextColor(Color.WHITE);
                final EditText currentEditText = textField[uiIndex];
                if (lang.equalsIgnoreCase("Ar")) {
                    currentEditText.setGravity(Gravity.RIGHT
                            | Gravity.CENTER_VERTICAL);
                }

                // The Amount input is the amount view the charge lines are computed from.
                if (paymentModel.getInputTypeText().toString().equalsIgnoreCase("Amount")) {
                    amount = currentEditText;
                }
                // The Reference Number field takes initial focus. Its focus-lost listener
                // therefore fires as soon as the user moves to another input.
                if (paymentModel.getInputTypeText().toString().equalsIgnoreCase("Reference Number")) {

                    currentEditText.requestFocus();

                }

                // Maps the server keyboard type: "Numeric" gives a number pad, "AlphaNumeric"
                // plain text, "email" text with the email variation. Any other value keeps
                // EditText's default input type.
                if (paymentModel.getInputKeyboardType().equalsIgnoreCase("Numeric")) {
                    currentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (paymentModel.getInputKeyboardType().equalsIgnoreCase("AlphaNumeric")) {
                    currentEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                } else if (paymentModel.getInputKeyboardType().equalsIgnoreCase("email")) {
                   currentEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                }

                ui.addView(textField[uiIndex]);
                // The field is overwritten for each TextField in order. Only a Reference Number
                // field with the flag "True" sets it to "True" and creates the hidden response
                // label. A TextField without the flag sets "False", and a later such field
                // overwrites an earlier "True".
                if (paymentModel.getDisplayResponseinLabel().equalsIgnoreCase("True")) {
                    if (paymentModel.getInputTypeText().toString().equalsIgnoreCase("Reference Number")) {
                        DisplayResponseinLabel = "True";
                        txtDisplayResponseinLabel = new TextView(PaymentsActivity.this);
                        txtDisplayResponseinLabel.setTextColor(Color.WHITE);
                        txtDisplayResponseinLabel.setLayoutParams(labelParam);
                        txtDisplayResponseinLabel.setVisibility(View.GONE);
                        ui.addView(txtDisplayResponseinLabel);
                    }

                } else {
                    DisplayResponseinLabel = "False";
                }
                // Lookups run only on losing focus. The trimmed text is sent as msisdn together
                // with tse.Voucher.ServiceCode and the current selectedAreaCode. A Landline Number
                // field also stores its value in mobNumberOld.
                currentEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            EditText et = (EditText) v;
                            String AliasValue = et.getText().toString().trim();

                            if (paymentModel.getInputTypeText().toString().equalsIgnoreCase("Landline Number")) {
                                mobNumberOld = AliasValue;
                            }
                            selectedFieldId = et.getId();
                            inputCall = paymentModel.getInputCall();
                            // Needs InputCall "True" and a ResponseType of "Amount", "AmountList"
                            // or "validation", mapped to responseType codes 0, 1 and 2. Any other
                            // ResponseType starts no lookup.
                            if (inputCall.equalsIgnoreCase("True")) {
                                if (paymentModel.getResponseType().equalsIgnoreCase("Amount")) {
                                    new GetBalanceService(AliasValue, tse.Voucher.ServiceCode, textFields, et).execute();
                                } else if (paymentModel.getResponseType().equalsIgnoreCase("AmountList")) {
                                    new GetBalanceService(AliasValue, tse.Voucher.ServiceCode, dropdown, et).execute();
                                } else if (paymentModel.getResponseType().equalsIgnoreCase("validation")) {
                                    new GetBalanceService(AliasValue, tse.Voucher.ServiceCode, validatioin, et).execute();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Handles the two views registered with this activity. Next validates the inputs and continues
     * into payment or login; paymenttype opens the channel picker.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Next: {
                // Reads every input back by its uiIndex + 1 id. This fills amountText and
                // mobileNumber just before the checks below; values left from earlier presses stay
                // when an input of that kind is missing.
                for (uiIndex = 0; uiIndex < uiList.size(); uiIndex++) {
                    PaymentModel addModel = uiList.get(uiIndex);
                    if (addModel.getInputType().equalsIgnoreCase("DropDown")) {
                        // The Area Code check uses the shared selectedAreaCode, not this button's
                        // tag. A choice made in any dropdown therefore satisfies it. The check
                        // only applies when the list preloads its first item and is non-empty.
                        if (addModel.getInputTypeText().equals("Area Code")) {

                            Button sp = (Button) findViewById(uiIndex + 1);
                            String areaCode = selectedAreaCode;
                            if (addModel.getLoadAtFirst().equalsIgnoreCase("true") && areaCode.isEmpty() && addModel.getAliasListDetails().size() > 0) {
                                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                                return;
                            }
                        } else if (addModel.getInputTypeText().equalsIgnoreCase("Amount")) {

                            Button sp = (Button) findViewById(uiIndex + 1);

                            // For an Amount dropdown, the chosen item's ListVale is the amount.
                            // It is kept on this dropdown's own button, so a choice made in
                            // another dropdown does not replace it.
                            amountText = sp.getTag() == null ? "" : sp.getTag().toString();
                            Log.d("hello text is is is",""+ amountText);

                            if (addModel.getLoadAtFirst().equalsIgnoreCase("true") && amountText.isEmpty() && addModel.getAliasListDetails().size() > 0) {
                                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                                return;
                            }
                        }
                    } else if (addModel.getInputType().equalsIgnoreCase("TextField")) {
                        // A typed amount replaces any amountText set earlier by a dropdown or a
                        // balance lookup. The text is trimmed but keeps any commas.
                        if (addModel.getInputTypeText().toString().equalsIgnoreCase("Amount")) {
                            EditText et = (EditText) findViewById(uiIndex + 1);
                            amountText = et.getText().toString().trim();


                        } else if (addModel.getInputTypeText().toString().equalsIgnoreCase("Reference Number")) {
                            // The Reference Number text becomes mobileNumber, which is sent as
                            // AccountInfo and msisdn in the track-ID request. The field's id is
                            // remembered in selectedFieldId.
                            EditText et = (EditText) findViewById(uiIndex + 1);
                            mobileNumber = et.getText().toString().trim();
                            selectedFieldId = et.getId();
                        }else {
                            EditText et = (EditText) findViewById(uiIndex + 1);
                            String p = et.getText().toString();

                        }
                    }
                }


                // Validation order: reference first, then amount, then channel. Each failure shows
                // the same FillProperDetail dialog and stops. The amount check rejects only an
                // empty string or exactly "0", so "0.0" or "00" pass it.
                if (mobileNumber.isEmpty()) {
                    Log.d("mob data is",""+mobileNumber);
                  ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                     return;
                 }
                if (amountText.isEmpty() || amountText.equals("0")) {
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                    return;
                }
                if (mobileNumber.isEmpty()) {
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                    return;
                }
                if (paymenttype.getText().toString().isEmpty()) {
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
                    return;
                }
                // Active "true" goes straight on. Otherwise Activation "1" asks before logging in
                // again, and any other state opens LoginActivity for result with request code 1.
                // onActivityResult then reloads the channels but does not resume the payment.
                if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                    setDataAfterValidation();

                } else {
                    if (securePreferences.getString(Constant.Activation).equals("1")) {
                        previousUserNotifyDialog();
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("ActivityResult", true);
                        intent.putExtra("ReturnBackOnSamePage", true);
                        startActivityForResult(intent, 1);
                    }
                }
                break;
            }
            // Builds a fresh expandable list over tse.Voucher.PaymentChannel on every click.
            // Groups are the top-level channels and children are their container sub-channels.
            case R.id.paymenttype: {
                final Dialog settingsDialog = new Dialog(context, R.style.CustomDialog);
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                final ContainerPaymentChannelAdapter adapter = new ContainerPaymentChannelAdapter(this, tse.Voucher.PaymentChannel);
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.payment_expandable_list, null, false);
                final ExpandableListView listView = (ExpandableListView) view.findViewById(R.id.expandableListView);
                listView.setAdapter(adapter);
                TextView popUpTitle = (TextView) view.findViewById(R.id.title);
                popUpTitle.setText(getResources().getString(R.string.selectPaymentChannel));

                listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // groups holding container channels just expand; the others are picked directly
                        if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.size() <= 0) {
                            // A channel whose code ends in "-W" needs an active login: without one
                            // it opens LoginActivity for result. When its Balance equals the
                            // addAccount text set by setPayentChannels, it shows a toast instead
                            // of selecting. Either way the dialog closes.
                            if (tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W") &&
                                    !securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {

                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.putExtra("ActivityResult", true);

                                startActivityForResult(intent, 1);
                            } else if (tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W")
                                    && tse.Voucher.PaymentChannel.get(groupPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
                                Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
                            } else {
                                tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition);
                                paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
                                // Recomputes the charge for the new channel straight away, using
                                // whatever the amount field currently holds.
                                getAmount();
                            }
                            settingsDialog.cancel();
                        }
                    }
                });
                listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {

                        // Same "-W" login and addAccount checks as for groups, applied to the
                        // child. Children also need uc.nullCheck on WalletBalance to pass,
                        // otherwise the noAccount toast is shown and nothing is selected.
                        if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") &&
                                !securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("ActivityResult", true);
                            startActivityForResult(intent, 1);

                        } else if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W") &&
                                tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {

                            Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();

                        } else if (uc.nullCheck(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).WalletBalance) == false) {
                            Toast.makeText(context, getResources().getString(R.string.noAccount), Toast.LENGTH_LONG).show();
                        } else {
                            tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition);
                            paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
                            getAmount();
                        }
                        settingsDialog.cancel();
                        // Returning false leaves the click unconsumed, so the list's default
                        // child-click handling still runs after the dialog is cancelled.
                        return false;
                    }
                });
                Button cancel = (Button) view.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        settingsDialog.cancel();
                    }
                });
                settingsDialog.setContentView(view);
                settingsDialog.show();

                break;
            }
        }
    }

    /**
     * Asks a previously activated user to log in again. Yes opens LoginActivity with
     * ReturnBackOnSamePage under request code 1, the same code onActivityResult handles; Cancel
     * just closes.
     */
    void previousUserNotifyDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // Setting Dialog Title
        alertDialog.setTitle(getResources().getString(R.string.Login));

        // Setting Dialog Message
        alertDialog.setMessage(getResources().getString(R.string.registerAgain));

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("ActivityResult", true);
                intent.putExtra("ReturnBackOnSamePage", true);
                startActivityForResult(intent, 1);
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * CLEAR_TOP closes every activity above an existing MainActivity in the task, so this screen
     * is removed and MainActivity is shown.
     */
    public void Home(View view) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Fetches the service definition for zakat. The loading dialog is shown on the UI thread, the
     * request runs on the worker thread, and setServiceData builds the screen from onPostExecute.
     */
    public class GetService extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // A single-quoted, JSON-like body. companyID, UserIdentifier and categoryID are
            // inserted without quotes while countryCode and ServiceCode are quoted, so the ids
            // must already be valid literals for the server's parser.
            String request = "{'countryCode':'" + securePreferences.getString(Constant.CCountryTwoLetterCode) + "','companyID':" + zakat.companyID + ",'UserIdentifier': " +
                    securePreferences.getString(Constant.UserID) + ",'categoryID': " + zakat.ServiceCategoryID +
                    ",'ServiceCode':'" + zakat.ServiceCode + "'}";
            String response = uc.getServicesOM("Getservicedetails1", request, context);
            return response;
        }


        @Override
        protected void onPostExecute(String response) {
            if (gs.LOG) {
                Log.i("RESPONSESSSSS", response);
            }
            uc.hideDialog(loadingDialog);

            // Replies are expected as "OK:::<json>". Only the part after the first ":::" is
            // parsed; anything not starting with "OK" shows the generic error.
            if (response.startsWith("OK")) {

                String[] serviceResponse = response.split(":::");
                setServiceData(serviceResponse[1]);

            } else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }

    }

    /**
     * Looks up one input value on the server (InputCallResponse) after its field loses focus. It
     * then either shows the returned Balance in the response label or writes it into the following
     * input. It keeps the field that triggered it so a failure can clear and refocus that field.
     */
    public class GetBalanceService extends AsyncTask<String, Integer, String> {

        String mobileNumber, ServiceCode;
        EditText et;
        int responseType;

        public GetBalanceService(String mobileNumber, String ServiceCode, int responseType, EditText et) {
            this.mobileNumber = mobileNumber;
            this.ServiceCode = ServiceCode;
            this.responseType = responseType;
            this.et = et;

        }

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            String cc = securePreferences.getString(Constant.CCountryTwoLetterCode);
            // param1 carries the current selectedAreaCode at the time the worker runs, so a
            // dropdown choice made before the field loses focus is sent along with the number.
            String request = "{'msisdn':'" + mobileNumber + "','servicename':'" + ServiceCode + "','countrycode':'" + cc + "','InputControl':'control1','param1':'" + selectedAreaCode + "'}";
            String response = uc.getServicesOM("InputCallResponse", request, context);

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            if (gs.LOG) {
                Log.i("RESPONSESSSSS", response);
            }
            uc.hideDialog(loadingDialog);
            if (response.startsWith("OK")) {
                try {
                    String[] serviceResponse = response.split(":::");
                    JSONObject jInputs = new JSONObject(serviceResponse[1]);
                    String status = jInputs.getString("status");
                    // A status other than "1" clears the triggering field, returns focus to it and
                    // shows the server's statusDescription, translated for lang, before stopping.
                    if (!status.equals("1")) {
                        et.setText("");
                        et.requestFocus();
                        String statusDescription = jInputs.getString("statusDescription");
                        String Translations = jInputs.getString("Translations");
                        ShowErrorDialog.ShowErrorDialog(uc.getString(Translations, statusDescription, lang), context);
                        return;
                    }
                    // Every key read below is required. One missing key throws into the catch,
                    // which clears the field as for a failed status but shows the generic message.
                    paymentIncallModel = new PaymentIncallModel();
                    paymentIncallModel.setStatusDescription(jInputs.getString("statusDescription"));
                    paymentIncallModel.setServiceType(jInputs.getString("ServiceType"));
                    paymentIncallModel.setBalance(jInputs.getString("Balance"));
                    paymentIncallModel.setCustomerName(jInputs.getString("CustomerName"));
                    paymentIncallModel.setIsEditable(jInputs.getString("isEditable"));
                    paymentIncallModel.setIsMSISDNreq(jInputs.getString("isMSISDNreq"));
                    paymentIncallModel.setExpiry(jInputs.getString("Expiry"));
                    paymentIncallModel.setNetworktype(jInputs.getString("networktype"));
                    paymentIncallModel.setInfo(jInputs.getString("Info"));
                    paymentIncallModel.setPackages(jInputs.getString("Packages"));
                    // When the response-label mode is on, only the label changes. The Balance text
                    // is shown under the reference field and no amount is filled.
                    if (DisplayResponseinLabel.equalsIgnoreCase("True")) {
                        txtDisplayResponseinLabel.setText(paymentIncallModel.getBalance());
                        txtDisplayResponseinLabel.setVisibility(View.VISIBLE);
                    } else {
                        if (responseType == 0) {
                            // Code 0 ("Amount" response) writes Balance into the view with id
                            // selectedFieldId + 1, the input built for the next uiList entry, and
                            // also into amountText so Next can use it even if the user never edits
                            // it.
                            EditText amt = (EditText) findViewById(selectedFieldId + 1);
                            amt.setText(paymentIncallModel.getBalance());
                            amountText = paymentIncallModel.getBalance().toString();
                            // The watcher is attached after the Balance is written, so only later
                            // edits reach it. Each non-empty change re-runs getAmount; clearing
                            // the field to empty leaves the previous breakdown shown.
                            amt.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    if (s.length() != 0) {
                                        getAmount();
                                    }
                                }


                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count,
                                                              int after) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {


                                }
                            });
                            // The server's isEditable decides whether the user may change the
                            // filled amount. Any value other than "True", ignoring case, locks the
                            // field.
                            if (paymentIncallModel.getIsEditable().equalsIgnoreCase("True")) {
                                amt.setEnabled(true);
                            } else {
                                amt.setEnabled(false);
                            }
                        } else if (responseType == 1) {
                            View sp = findViewById(selectedFieldId + 1);
                        }
                    }


                } catch (Exception e) {
                    et.setText("");
                    et.requestFocus();
                    e.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                }
            }
        }

    }

    /**
     * Recomputes the charge preview for the selected channel from the amount field, filling the
     * conversion and commission labels. Both labels are cleared first, so any parse failure, such
     * as an empty amount, leaves them empty; the catch only prints the stack trace.
     */
    private void getAmount() {
        conversion.setText("");
        commission.setText("");
        paymentDetails = new ServicePaymentEntity();
        try {
            pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
            // Currencies are compared ignoring case here. When they match, the typed text is used
            // as is; otherwise it is converted with the channel's rate.
            if (tse.Voucher.ServiceThreeCountryCode.equalsIgnoreCase(pc)) {
                paymentDetails.paymentamount = amount.getText().toString();
            } else {
                // Commas are stripped from both rate and amount before parsing. Example: amount
                // "1,000" with rate "0.25" gives 1000 × 0.25 = 250.0, which uc.FormatNumber then
                // formats, and the conversion label shows the original "1,000" in the service
                // currency equal to that result in pc.
                double exchange = Double.parseDouble(tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.replace(",", ""));
                double p = (Double.parseDouble(amount.getText().toString().replace(",", "")) * exchange);
                paymentDetails.paymentamount = uc.FormatNumber(p);
                conversion.setText(amount.getText().toString() + " " + tse.Voucher.ServiceThreeCountryCode + " = " +
                        paymentDetails.paymentamount + " " + tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode);
            }
            // Each of the three charges is clamped so that a zero or negative result counts as
            // 0.0. Cash-back is computed from the amount plus the already-clamped VAT and
            // commission.
            double vatCommission = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, paymentDetails.paymentamount);
            vatCommission = vatCommission <= 0 ? 0.0 : vatCommission;
            double commissionValue = uc.getCommission(tse.Voucher.selectedPaymentChannel, paymentDetails.paymentamount);
            commissionValue = commissionValue <= 0 ? 0.0 : commissionValue;
            double cahbackValue = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, paymentDetails.paymentamount, vatCommission, commissionValue);
            cahbackValue = cahbackValue <= 0 ? 0.0 : cahbackValue;
            double amountWithoutCommnet = Double.parseDouble(paymentDetails.paymentamount.replace(",", ""));
            // The total adds commission and VAT but not cash-back. Example: base 250, commission
            // 2.5, VAT 0.375 gives 252.875 before formatting; cash-back is only listed below.
            paymentDetails.paymentamount = uc.FormatNumber(amountWithoutCommnet + vatCommission + commissionValue);
            // With all three charges at zero the commission label stays empty. Otherwise the first
            // line reads base + commission + VAT = total pc. The commission and VAT terms there
            // are raw doubles such as "2.5", while the labelled lines below use uc.FormatNumber.
            if (vatCommission > 0 || commissionValue > 0 || cahbackValue > 0) {
                String commentedString = uc.FormatNumber(amountWithoutCommnet);
                if (commissionValue > 0) {
                    commentedString += " + " + commissionValue;
                }
                if (vatCommission > 0) {
                    commentedString += " + " + vatCommission;
                }
                commentedString += " = "
                        + paymentDetails.paymentamount + " " +
                        pc + "\n";
                if (commissionValue > 0) {
                    // Country "NG" uses the fixed commissionNG resource text. Other countries
                    // build the commission line through uc.getComString with the formatted value,
                    // currency and language.
                    if (cc.equalsIgnoreCase("NG")) {
                        commentedString += getResources().getString(R.string.commissionNG) + " = " + uc.FormatNumber(commissionValue) + " " + pc + "\n";
                    } else {
                        commentedString += uc.getComString(uc.FormatNumber(commissionValue), pc, lang, context) + "\n";
                    }
                }
                if (vatCommission > 0) {
                    commentedString += getResources().getString(R.string.vat) + " = " + uc.FormatNumber(vatCommission) + " " + pc + "\n";
                }
                if (cahbackValue > 0) {
                    commentedString += getResources().getString(R.string.cashback) + " = " + uc.FormatNumber(cahbackValue) + " " + pc;
                }

                commission.setText(commentedString);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the final paymentDetails and a TrackIDEntity from amountText and the selected
     * channel. It repeats the charge calculation, runs uc.CheckValidation, and starts
     * GetTrackIDService only when that check passes. Any exception, including an unparsable
     * amount, shows the generic error dialog.
     */
    void setDataAfterValidation() {
        try {
            paymentDetails = new ServicePaymentEntity();
            // amountText is parsed here before commas are removed, so "1,000" throws and ends in
            // the catch's generic error. serviceamount is the formatted amount in the service
            // currency.
            Double d = Double.parseDouble(amountText);
            if (gs.LOG)
                Log.i("Amount", String.format("%.3f", d));
            paymentDetails.serviceamount = uc.FormatNumber(d);
            pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
            // Unlike getAmount, this comparison is case-sensitive. Codes that differ only in case
            // take the conversion path, with the rate applied.
            if (tse.Voucher.ServiceThreeCountryCode.equals(pc)) {
                paymentDetails.paymentamount = amountText;
            } else {
                double exchange = Double.parseDouble(tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.replace(",", ""));
                double p = (Double.parseDouble(amountText.replace(",", "")) * exchange);
                paymentDetails.paymentamount = uc.FormatNumber(p);

            }
            double vatCommission = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, paymentDetails.paymentamount);
            vatCommission = vatCommission <= 0 ? 0.0 : vatCommission;
            double commissionValue = uc.getCommission(tse.Voucher.selectedPaymentChannel, paymentDetails.paymentamount);
            commissionValue = commissionValue <= 0 ? 0.0 : commissionValue;
            double cahbackValue = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, paymentDetails.paymentamount, vatCommission, commissionValue);
            cahbackValue = cahbackValue <= 0 ? 0.0 : cahbackValue;
            double amountWithoutCommnet = Double.parseDouble(paymentDetails.paymentamount.replace(",", ""));
            paymentDetails.paymentamount = String.valueOf(amountWithoutCommnet + vatCommission + commissionValue);

            if (vatCommission > 0 || commissionValue > 0 || cahbackValue > 0) {
                String commentedString = uc.FormatNumber(amountWithoutCommnet);
                if (commissionValue > 0) {
                    commentedString += " + " + commissionValue;
                }
                if (vatCommission > 0) {
                    commentedString += " + " + vatCommission;
                }
                commentedString += " = "
                        + paymentDetails.paymentamount + " " +
                        pc + "\n";
                if (commissionValue > 0) {
                    if (cc.equalsIgnoreCase("NG")) {
                        commentedString += getResources().getString(R.string.commissionNG) + " = " + commissionValue + " " + pc + "\n";
                    } else {
                        commentedString += uc.getComString(uc.FormatNumber(commissionValue), pc, lang, context) + "\n";
                    }
                }
                if (vatCommission > 0) {
                    commentedString += getResources().getString(R.string.vat) + " = " + uc.FormatNumber(vatCommission) + " " + pc + "\n";
                }
                if (cahbackValue > 0) {
                    commentedString += getResources().getString(R.string.cashback) + " = " + uc.FormatNumber(cahbackValue) + " " + pc;
                }
                commission.setText(commentedString);
            }

            // infotext pairs the formatted service amount with the service currency code, for
            // example "250 XYZ" style text, independent of the channel currency.
            paymentDetails.infotext = paymentDetails.serviceamount + " " + tse.Voucher.ServiceThreeCountryCode;
            if (gs.LOG)
                Log.i("VOUCHERAMOUNT", paymentDetails.paymentamount);
            if (gs.LOG)
                Log.i("PaymentChannelCode", tse.Voucher.selectedPaymentChannel.PaymentChannelCode);
            paymentDetails.paymentamount = uc.FormatNumber(Double.parseDouble(paymentDetails.paymentamount.replace(",", "")));
            paymentDetails.MobileNumber = mobileNumber;
            // serviceType is always the fixed "Noor" value for this screen, whatever service zakat
            // describes.
            paymentDetails.serviceType = "Noor";
            paymentDetails.ServiceCode = tse.Voucher.ServiceCode;
            paymentDetails.paymentchannel = tse.Voucher.selectedPaymentChannel.PaymentChannelCode;
            paymentDetails.PaymentType = tse.Voucher.selectedPaymentChannel.PaymentType;
            paymentDetails.paymentcurrencycode = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
            paymentDetails.servicecurrencyCode = tse.Voucher.ServiceThreeCountryCode;
            paymentDetails.URL = tse.Voucher.selectedPaymentChannel.PaymentChannelLink;
            paymentDetails.country = securePreferences.getString(Constant.CCountryTwoLetterCode);
            // The tunnel is chosen by uc.GetTunnel from the channel's tunnel list against the
            // final total, including commission and VAT, not against the base amount.
            double ptunnel = Double.parseDouble(paymentDetails.paymentamount.replace(",", ""));
            paymentDetails.tunnel = uc.GetTunnel(tse.Voucher.selectedPaymentChannel.PaymentChannelsTunnels, ptunnel);
            paymentDetails.serviceconfigID = tse.Voucher.ServiceConfigID;
            paymentDetails.servicepaymentid = tse.Voucher.selectedPaymentChannel.ServicePaymentID;
            paymentDetails.paymentconfigid = tse.Voucher.selectedPaymentChannel.PaymentChannelConfigID;
            paymentDetails.countryid = securePreferences.getString(Constant.CCountryID);
            paymentDetails.instruction = uc.getServiceInfo(tse.ServiceInfo, tse.Voucher.ServiceID, lang);
            paymentDetails.param1 = selectedAreaCode;
            paymentDetails.VAT = uc.FormatNumber(vatCommission);
            paymentDetails.CB = uc.FormatNumber(cahbackValue);
            paymentDetails.Commission = uc.FormatNumber(commissionValue);
            paymentDetails.paymentChannelName = tse.Voucher.selectedPaymentChannel.PaymentChannelName;
            paymentDetails.WalletBalance = tse.Voucher.selectedPaymentChannel.WalletBalance;

            // The label of the Reference Number input, translated for lang, goes into info2. If
            // several inputs carry that type, the last one wins.
            for (uiIndex = 0; uiIndex < uiList.size(); uiIndex++) {
                PaymentModel addModel = uiList.get(uiIndex);
                if (addModel.getInputTypeText().toString().equalsIgnoreCase("Reference Number")) {
                    paymentDetails.info2 = uc.getString(addModel.getTranslations(), addModel.getLabelText(), lang);
                }
            }

            // The track request copies values from paymentDetails after all formatting is done.
            // Amount, serviceamount and serviceName repeat serviceamount and ServiceCode.
            TrackIDEntity tIDE = new TrackIDEntity();
            tIDE.PaymentChannelCode = paymentDetails.paymentchannel;
            tIDE.paymenttype = paymentDetails.PaymentType;
            tIDE.ServiceCode = paymentDetails.ServiceCode;
            tIDE.mobilenumber = paymentDetails.MobileNumber;
            tIDE.Amount = paymentDetails.serviceamount;
            tIDE.serviceName = paymentDetails.ServiceCode;
            tIDE.countryCode = paymentDetails.country;
            tIDE.serviceamount = paymentDetails.serviceamount;
            tIDE.servicecurrencyCode = paymentDetails.servicecurrencyCode;
            tIDE.paymentamount = paymentDetails.paymentamount;
            tIDE.paymentcurrencycode = paymentDetails.paymentcurrencycode;
            tIDE.serviceconfigID = paymentDetails.serviceconfigID;
            tIDE.servicepaymentid = paymentDetails.servicepaymentid;
            tIDE.paymentconfigid = paymentDetails.paymentconfigid;
            tIDE.countryid = paymentDetails.countryid;
            tIDE.deviceudidid = securePreferences.getString(Constant.UUID);
            tIDE.customerid = securePreferences.getString(Constant.UserID);

            // Validation runs on the parsed service amount and total together with the ids and
            // currencies. A failed check shows its message and stops before any network request.
            ValidityCheck check = uc.CheckValidation(context, tse.validation, Double.parseDouble(paymentDetails.serviceamount.replace(",", ""))
                    , Double.parseDouble(paymentDetails.paymentamount.replace(",", ""))
                    , paymentDetails.countryid, paymentDetails.servicepaymentid, paymentDetails.paymentconfigid,
                    paymentDetails.serviceconfigID, paymentDetails.servicecurrencyCode, paymentDetails.paymentcurrencycode);

            if (!check.Status) {
                uc.ShowErrorDialog(check.Msg, context);
                return;
            }

            GetTrackIDService trackIDService = new GetTrackIDService(tIDE);
            trackIDService.execute();
        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }
    }

    /**
     * Shows the summary dialog with the track ID, reference, service, channel, amounts and
     * charges; submitting calls Pay. Callers pass the total as paymentAmount and the Commission
     * value as fee.
     */
    private void confirmationDialogue1(final String TrackID, String AccountNo, String ServiceName, String paymentType, String paymentAmount, String fee, String paidAmount, String serviceAmount,
                                       String VAT, String CB) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.summerydialogue1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        String infoText = "";

        // Both language branches build the same lines in the same order: reference number,
        // account, service, payment type, service amount, the optional charges, then the total.
        if (lang.toLowerCase().equals("ar")) {
            infoText = uc.GetString(R.string.srefNo, context) + ": " + TrackID + "\n";
            // The account value is printed under the label of each Reference Number input. With no
            // such input the account line is left out.
            for (uiIndex = 0; uiIndex < uiList.size(); uiIndex++) {
                PaymentModel addModel = uiList.get(uiIndex);
                if (addModel.getInputTypeText().toString().equalsIgnoreCase("Reference Number")) {
                    infoText += uc.getString(addModel.getTranslations(), addModel.getLabelText(), lang) + ": " + AccountNo + "\n";
                }
            }

            infoText += uc.GetString(R.string.sservice, context) + ": " + ServiceName + "\n";
            infoText += uc.GetString(R.string.spayment_type, context) + ": " + paymentType + "\n";


                infoText += uc.GetString(R.string.ServiceAmount, context) + ": " + serviceAmount + "\n";

            // Fee, VAT and cash-back lines are left out only when the value is exactly the string
            // "0". Any other text, such as a formatted zero, is printed with pc as its unit.
            if (!fee.equalsIgnoreCase("0")) {
                if (cc.equalsIgnoreCase("NG")) {
                    infoText += getResources().getString(R.string.commissionNG) + ": " + fee + " " + pc + "\n";
                } else {
                    infoText += uc.getComString(fee, pc, lang, context) + "\n";
                }
            }
            if (!VAT.equalsIgnoreCase("0")) {
                infoText += getResources().getString(R.string.vat) + ": " + VAT + " " + pc + "\n";
            }
            if (!CB.equalsIgnoreCase("0")) {
                infoText += getResources().getString(R.string.cashback) + ": " + CB + " " + pc + "\n";
            }
            // The total line shows paymentAmount, which the caller already suffixed with the
            // channel currency.
            infoText += uc.GetString(R.string.stot, context) + ": " + paymentAmount + "\n";

        } else {
            infoText = uc.GetString(R.string.srefNo, context) + ": " + TrackID + "\n";
            for (uiIndex = 0; uiIndex < uiList.size(); uiIndex++) {
                PaymentModel addModel = uiList.get(uiIndex);
                if (addModel.getInputTypeText().toString().equalsIgnoreCase("Reference Number")) {
                    infoText += uc.getString(addModel.getTranslations(), addModel.getLabelText(), lang) + ": " + AccountNo + "\n";
                }
            }

            infoText += uc.GetString(R.string.sservice, context) + ": " + ServiceName + "\n";
            infoText += uc.GetString(R.string.spayment_type, context) + ": " + paymentType + "\n";


                infoText += uc.GetString(R.string.ServiceAmount, context) + ": " + serviceAmount + "\n";

            if (!fee.equalsIgnoreCase("0")) {
                if (cc.equalsIgnoreCase("NG")) {
                    infoText += getResources().getString(R.string.commissionNG) + ": " + fee + " " + pc + "\n";
                } else {
                    infoText += uc.getComString(fee, pc, lang, context) + "\n";
                }
            }
            if (!VAT.equalsIgnoreCase("0")) {
                infoText += getResources().getString(R.string.vat) + ": " + VAT + " " + pc + "\n";
            }
            if (!CB.equalsIgnoreCase("0")) {
                infoText += getResources().getString(R.string.cashback) + ": " + CB + " " + pc + "\n";
            }
            infoText += uc.GetString(R.string.stot, context) + ": " + paymentAmount + "\n";
        }
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(infoText);

        Button scancel = (Button) dialog.findViewById(R.id.scancel);
        // if decline button is clicked, close the custom dialog
        scancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        Button sSubmit = (Button) dialog.findViewById(R.id.sSubmit);
        // if submit button is clicked, start the payment and close the dialog
        sSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pay runs before the dialog closes, so paymentDetails must still hold this
                // summary's values at submit time. A later getAmount would replace it.
                Pay(TrackID);
                dialog.cancel();

            }
        });
        dialog.show();
    }


    /**
     * Requests a track ID for the prepared payment. On success it formats the amounts and opens
     * the summary dialog; a status "0" reply shows the server's message, translated when lang is
     * "ar" or "fr".
     */
    public class GetTrackIDService extends AsyncTask<String, Integer, String> {

        TrackIDEntity trackEntity;

        public GetTrackIDService(TrackIDEntity trackEntity) {
            this.trackEntity = trackEntity;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // Every value is wrapped in single quotes without escaping. A quote inside
            // mobilenumber or any other field would change the body's structure.
            String request = "{'PaymentChannelCode':'" + trackEntity.PaymentChannelCode + "','ServiceCode':'" + trackEntity.ServiceCode + "','AccountInfo':'" + trackEntity.mobilenumber +
                    "','Amount':'" + trackEntity.Amount + "','msisdn':'" + trackEntity.mobilenumber + "','serviceName':'" + trackEntity.serviceName + "','countryCode':'" + trackEntity.countryCode
                    + "','serviceamount':'" + trackEntity.serviceamount + "','servicecurrencyCode':'" + trackEntity.servicecurrencyCode + "','paymentamount':'" + trackEntity.paymentamount + "','paymentcurrencycode':'"
                    + trackEntity.paymentcurrencycode + "','serviceconfigID':'" + trackEntity.serviceconfigID + "','servicepaymentid':'" + trackEntity.servicepaymentid + "','paymentconfigid':'" + trackEntity.paymentconfigid + "','countryid':'"
                    + trackEntity.countryid + "','customerid':'" + trackEntity.customerid + "','deviceudidid':'" + trackEntity.deviceudidid + "','paymenttype':'" + trackEntity.paymenttype + "'}";
            String response = uc.getServicesOM("gettrackidv2", request, context);
            return response;
        }


        @Override
        protected void onPostExecute(String response) {
            if (gs.LOG) {
                Log.i("RESPONSESSSSS", response);
            }
            uc.hideDialog(loadingDialog);

            // Unlike the other tasks, this one treats every reply not starting with "ERROR" as
            // usable. A reply without ":::" then fails at index 1 and lands in the catch's generic
            // error.
            if (!response.startsWith("ERROR")) {
                try {
                    String[] serviceResponse = response.split(":::");
                    JSONObject jTrack = new JSONObject(serviceResponse[1]);
                    JSONObject jstatusInfo = jTrack.getJSONObject("statusInfo");
                    String status = jstatusInfo.getString("Status");
                    // Status "0" marks a refused request. A description starting with "UNKNOWN
                    // ERROR" gets the generic dialog; otherwise Info1 is appended, and for "ar" or
                    // "fr" the translated description replaces the text with Info1 appended again.
                    if (status.equals("0")) {
                        String StatusDescription = jstatusInfo.getString("StatusDescription");
                        if (StatusDescription.startsWith("UNKNOWN ERROR")) {
                            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                            return;
                        }
                        JSONArray jTranslations = jstatusInfo.getJSONArray("Translations");

                        JSONObject infos = jstatusInfo.getJSONObject("Infos");
                        StatusDescription += " " + infos.getString("Info1");
                        if (lang.toLowerCase().equals("ar"))
                            StatusDescription = uc.TranslateText(jTranslations, "Ar", StatusDescription) + " " + infos.getString("Info1");
                        else if (lang.toLowerCase().equals("fr"))
                            StatusDescription = uc.TranslateText(jTranslations, "Fr", StatusDescription) + " " + infos.getString("Info1");
                        uc.ShowErrorDialog(StatusDescription, context);
                        return;
                    }
                    // Any status other than "0" counts as success, and a Trackid key is then
                    // required.
                    String TrackID = jTrack.getString("Trackid");
                    String mobilenumber = trackEntity.mobilenumber;
                    // The channel name is read from the button, so it reflects the selection at
                    // reply time, not at request time.
                    String paymenttype = PaymentsActivity.this.paymenttype.getText().toString();
                    String paymentAmount = uc.FormatNumber(Double.parseDouble(trackEntity.paymentamount.replace(",", ""))) + " " + trackEntity.paymentcurrencycode;
                    String samt = uc.FormatNumber( Double.parseDouble(trackEntity.serviceamount.replace(",", ""))) + " " + trackEntity.servicecurrencyCode;
                    Log.d("samt is",""+samt);
                    // fee holds the formatted total from paymentDetails, with a trailing space. It
                    // is passed together with pc as the dialog's paymentAmount, which is its total
                    // line.
                    String fee = uc.FormatNumber(Double.parseDouble(paymentDetails.paymentamount.replace(",", ""))) + " ";
                    confirmationDialogue1(TrackID, mobilenumber, title.getText().toString(), paymenttype, fee + pc,
                            paymentDetails.Commission, paymentAmount,samt, paymentDetails.VAT, paymentDetails.CB);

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
     * Request code 1 is used by every LoginActivity launch on this screen. After RESULT_OK the
     * service details are fetched again so channel balances and login-dependent labels refresh;
     * any other result changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Check which request we're responding to
            case 1: {
                if (resultCode == RESULT_OK) {
                    new GetServiceForPaymentChannel().execute();
                }
                break;
            }
        }
    }

    /**
     * Writes each top-level channel's Balance text from stored wallet data. A code equal to WCODE
     * gets balance plus currency; other "-W" codes get addAccount when logged in and notLogged
     * when not; all others get an empty string. Container children are not touched.
     */
    void setPayentChannels() {
        try {
            String WCODE = securePreferences.getString(Constant.WCODE);
            String balance = securePreferences.getString(Constant.WBALANCE);
            String WCODE_Currency = securePreferences.getString(Constant.WCURRENCY);
            String LOGINSTATUS = securePreferences.getString(Constant.Active);
            for (int i = 0; i < tse.Voucher.PaymentChannel.size(); i++) {
                PaymentChannelService payment = tse.Voucher.PaymentChannel.get(i);
                // Exact match with the stored WCODE takes priority over the "-W" rules, so that
                // channel shows its balance even though its code may also end in "-W".
                if (payment.PaymentChannelCode.equals(WCODE)) {
                    tse.Voucher.PaymentChannel.get(i).Balance = balance + " " + WCODE_Currency;
                } else if (payment.PaymentChannelCode.endsWith("-W") && LOGINSTATUS.equalsIgnoreCase("true")) {
                    tse.Voucher.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.addAccount);
                } else if (payment.PaymentChannelCode.endsWith("-W")) {
                    tse.Voucher.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.notLogged);
                } else
                    tse.Voucher.PaymentChannel.get(i).Balance = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }
    }

    /**
     * Adds the track ID, instructions and service names to paymentDetails, then opens the screen
     * for its payment type. The ONEGLOBALWALLET type needs an active login and goes to fingerprint
     * or password confirmation; every other type goes to PaymentActivity.
     */
    private void Pay(String TrackID) {

        paymentDetails.TrackID = TrackID;
        paymentDetails.instruction = uc.getServiceInfo(tse.ServiceInfo, tse.Voucher.ServiceID, lang);
        paymentDetails.serviceName = uc.getString(zakat.Translationssg, zakat.ServiceGroupName, lang);
        paymentDetails.serviceNameEng = zakat.ServiceGroupName;
        try {
            if (tse.Voucher.selectedPaymentChannel.PaymentType.equalsIgnoreCase("ONEGLOBALWALLET")) {
                if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                    // FingureprintAuthentication "true" chooses FingerPrintActivity; any other
                    // value uses WalletPasswordActivity. Both receive the same
                    // ServicePaymentDetails extra.
                    if (securePreferences.getString(Constant.FingureprintAuthentication).equalsIgnoreCase("true")) {
                        Intent i = new Intent(context, FingerPrintActivity.class);
                        i.putExtra("ServicePaymentDetails", paymentDetails);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(context, WalletPasswordActivity.class);
                        i.putExtra("ServicePaymentDetails", paymentDetails);
                        startActivity(i);
                    }
                } else {
                    // Without an active login the payment is not started. Login runs under request
                    // code 1, and its result only reloads the channels.
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("ActivityResult", true);
                    intent.putExtra("ReturnBackOnSamePage", true);
                    startActivityForResult(intent, 1);
                }
            } else {
                Intent i = new Intent(context, PaymentActivity.class);
                i.putExtra("ServicePaymentDetails", paymentDetails);
                startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
            return;
        }
    }

    /**
     * Same request as GetService, used after a login returns. Its reply goes to data, which
     * rebuilds only the channel list and balances, not the input views.
     */
    public class GetServiceForPaymentChannel extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            String cc = securePreferences.getString(Constant.CCountryTwoLetterCode);
            // The country code is read again from preferences here rather than from cc, so a
            // change made during login is picked up.
            String request = "{'countryCode':'" + cc + "','companyID':" + zakat.companyID + ",'UserIdentifier': " +
                    securePreferences.getString(Constant.UserID) + ",'categoryID': " + zakat.ServiceCategoryID + ",'ServiceCode':'"
                    + zakat.ServiceCode + "'}";
            String response = uc.getServicesOM("Getservicedetails1", request, context);
            return response;
        }


        @Override
        protected void onPostExecute(String response) {
            if (gs.LOG) {
                Log.i("RESPONSESSSSS", response);
            }
            uc.hideDialog(loadingDialog);
            if (response.startsWith("OK")) {
                String[] serviceResponse = response.split(":::");
                data(serviceResponse[1]);
            } else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }

    }

    /**
     * Re-parses the service-details reply into tse.Voucher.PaymentChannel, with the same nested
     * commission, VAT, cash-back, tunnel and container parsing as setServiceData, and refreshes
     * balances through setPayentChannels. Input definitions and service scalars are not re-read.
     */
    public void data(String serviceResponse) {
        try {
            JSONObject jobj = new JSONObject(serviceResponse);
            String status = jobj.getJSONObject("StatusInfo").getString("Status");
            Log.d("status data is",""+status);
            // The list is cleared before the status check, so a reply whose status is not "1"
            // leaves no channels for the picker.
            tse.Voucher.PaymentChannel.clear();
            if (!status.equals("1")) {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                return;
            }
            JSONObject jOtherServiceDetails = jobj.getJSONObject("OtherServiceDetails");
            // Company fields are refreshed, but the ServiceOther scalars such as currency codes
            // and ServiceCode keep the values from the first parse.
            tse.CompanyID = jOtherServiceDetails.getString("CompanyID");
            tse.CompanyName = jOtherServiceDetails.getString("CompanyName");
            tse.ComapnyNameAR = jOtherServiceDetails
                    .getString("ComapnyNameAR");
            JSONObject ServiceOther = jOtherServiceDetails.getJSONObject("ServiceOther");
            JSONArray jPaymentChannels = ServiceOther.getJSONArray("PaymentChannels");
            Log.d("sudha",""+jPaymentChannels.length());

            for (int i = 0; i < jPaymentChannels.length(); i++) {
                PaymentChannelService channelService = new PaymentChannelService();
                JSONObject jPaymnetChannel = jPaymentChannels.getJSONObject(i);
                channelService.PaymentChannelID = jPaymnetChannel.getString("PaymentChannelID");
                channelService.PaymentChannelConfigID = jPaymnetChannel.getString("PaymentChannelConfigID");
                channelService.ServicePaymentID = jPaymnetChannel.getString("ServicePaymentID");
                channelService.PaymentChannelName = jPaymnetChannel.getString("PaymentChannelName");
                channelService.PaymentChannelNameAR = jPaymnetChannel.getString("PaymentChannelNameAR");
                channelService.PaymentChannelLink = jPaymnetChannel.getString("PaymentChannelLink");
                channelService.PaymentChannelCode = jPaymnetChannel.getString("PaymentChannelCode");
                channelService.PaymentChannelCurrency = jPaymnetChannel.getString("PaymentChannelCurrency");
                channelService.PaymentChannelTwoCurrencyCode = jPaymnetChannel.getString("PaymentChannelTwoCurrencyCode");
                channelService.PaymentChannelThreeCurrencyCode = jPaymnetChannel.getString("PaymentChannelThreeCurrencyCode");
                channelService.PaymentChannelConversionRate = jPaymnetChannel.getString("PaymentChannelConversionRate");
                channelService.PaymentTypeID = jPaymnetChannel.getString("PaymentTypeID");
                channelService.PaymentType = jPaymnetChannel.getString("PaymentType");
                channelService.WalletBalance = jPaymnetChannel.getString("WalletBalance");
                channelService.Priority = jPaymnetChannel.getString("Priority");
                channelService.Image = jPaymnetChannel.getJSONObject("Images").getString("ImageURL1");
                if (!jPaymnetChannel.isNull("PaymentChannelsCommission")) {
                    JSONArray jPaymnetChannelCommission = jPaymnetChannel.getJSONArray("PaymentChannelsCommission");

                    for (int j = 0; j < jPaymnetChannelCommission.length(); j++) {
                        CommissionEntity commission = new CommissionEntity();
                        JSONObject jCommission = jPaymnetChannelCommission.getJSONObject(j);
                        commission.PaymentChannelCommission = jCommission.getString("PaymentChannelCommission");
                        commission.PaymentChannelCommissionType = jCommission.getString("PaymentChannelCommissionType");
                        commission.PaymentChannelTreshold = jCommission.getString("PaymentChannelTreshold");
                        commission.PaymentChannelTresholdType = jCommission.getString("PaymentChannelTresholdType");
                        channelService.PaymentChannelsCommission.add(commission);
                    }
                }
                if (!jPaymnetChannel.isNull("PaymentChannelsVATCommission")) {
                    JSONArray jPaymnetChannelCommission = jPaymnetChannel.getJSONArray("PaymentChannelsVATCommission");
                    for (int j = 0; j < jPaymnetChannelCommission.length(); j++) {
                        CommissionEntity commission = new CommissionEntity();
                        JSONObject jCommission = jPaymnetChannelCommission.getJSONObject(j);
                        commission.PaymentChannelCommission = jCommission.getString("PaymentChannelCommission");
                        commission.PaymentChannelCommissionType = jCommission.getString("PaymentChannelCommissionType");
                        commission.PaymentChannelTreshold = jCommission.getString("PaymentChannelTreshold");
                        commission.PaymentChannelTresholdType = jCommission.getString("PaymentChannelTresholdType");
                        channelService.VatCommission.add(commission);
                    }
                }
                if (!jPaymnetChannel.isNull("paymentChannelsCashBack")) {
                    JSONArray jPaymnetChannelCommission = jPaymnetChannel.getJSONArray("paymentChannelsCashBack");

                    for (int j = 0; j < jPaymnetChannelCommission.length(); j++) {
                        CommissionEntity commission = new CommissionEntity();
                        JSONObject jCommission = jPaymnetChannelCommission.getJSONObject(j);
                        commission.PaymentChannelCommission = jCommission.getString("PaymentChannelCommission");
                        commission.PaymentChannelCommissionType = jCommission.getString("PaymentChannelCommissionType");
                        commission.PaymentChannelTreshold = jCommission.getString("PaymentChannelTreshold");
                        commission.PaymentChannelTresholdType = jCommission.getString("PaymentChannelTresholdType");
                        commission.IncludeCommission = jCommission.getString("IncludeCommission");
                        commission.IncludeVAT = jCommission.getString("IncludeVAT");
                        channelService.CashBack.add(commission);
                    }
                }
                if (!jPaymnetChannel.isNull("PaymentChannelTunnels")) {
                    JSONArray jPaymnetChannelTunnel = jPaymnetChannel.getJSONArray("PaymentChannelTunnels");

                    for (int j = 0; j < jPaymnetChannelTunnel.length(); j++) {
                        TunnelEntity tunnelEntity = new TunnelEntity();
                        JSONObject jTunnel = jPaymnetChannelTunnel.getJSONObject(j);
                        tunnelEntity.PaymentChannelTunnelCode = jTunnel.getString("PaymentChannelTunnelCode");
                        tunnelEntity.PaymentChannelAmountType = jTunnel.getString("PaymentChannelAmountType");
                        tunnelEntity.PaymentChannelTreshold = jTunnel.getString("PaymentChannelTreshold");
                        tunnelEntity.PaymentChannelTresholdType = jTunnel.getString("PaymentChannelTresholdType");
                        tunnelEntity.PaymentChannelTunnelID = jTunnel.getString("PaymentChannelTunnelID");
                        channelService.PaymentChannelsTunnels.add(tunnelEntity);
                    }
                }
                // Container children are rebuilt as new objects. Any selection made earlier refers
                // to objects from the previous parse, not to these.
                if (!jPaymnetChannel.isNull("ContainerPaymentChannels")) {
                    JSONArray jPaymnetChannels = jPaymnetChannel.getJSONArray("ContainerPaymentChannels");
                    for (int j = 0; j < jPaymnetChannels.length(); j++) {
                        PaymentChannelService _channelService = new PaymentChannelService();
                        JSONObject _jPaymnetChannel = jPaymnetChannels.getJSONObject(j);
                        _channelService.PaymentChannelID = _jPaymnetChannel.getString("PaymentChannelID");
                        _channelService.PaymentChannelConfigID = _jPaymnetChannel.getString("PaymentChannelConfigID");
                        _channelService.ServicePaymentID = _jPaymnetChannel.getString("ServicePaymentID");
                        _channelService.PaymentChannelName = _jPaymnetChannel.getString("PaymentChannelName");
                        _channelService.PaymentChannelNameAR = _jPaymnetChannel.getString("PaymentChannelNameAR");
                        _channelService.PaymentChannelLink = _jPaymnetChannel.getString("PaymentChannelLink");
                        _channelService.PaymentChannelCode = _jPaymnetChannel.getString("PaymentChannelCode");
                        _channelService.PaymentChannelCurrency = _jPaymnetChannel.getString("PaymentChannelCurrency");
                        _channelService.PaymentChannelTwoCurrencyCode = _jPaymnetChannel.getString("PaymentChannelTwoCurrencyCode");
                        _channelService.PaymentChannelThreeCurrencyCode = _jPaymnetChannel.getString("PaymentChannelThreeCurrencyCode");
                        _channelService.PaymentChannelConversionRate = _jPaymnetChannel.getString("PaymentChannelConversionRate");
                        _channelService.PaymentTypeID = _jPaymnetChannel.getString("PaymentTypeID");
                        _channelService.PaymentType = _jPaymnetChannel.getString("PaymentType");
                        _channelService.WalletBalance = _jPaymnetChannel.getString("WalletBalance");
                        _channelService.Image = _jPaymnetChannel.getJSONObject("Images").getString("ImageURL1");
                        if (!_jPaymnetChannel.isNull("PaymentChannelsCommission")) {
                            JSONArray jPaymnetChannelCommission = _jPaymnetChannel.getJSONArray("PaymentChannelsCommission");
                            for (int h = 0; h < jPaymnetChannelCommission.length(); h++) {
                                CommissionEntity commission = new CommissionEntity();
                                JSONObject jCommission = jPaymnetChannelCommission.getJSONObject(h);
                                commission.PaymentChannelCommission = jCommission.getString("PaymentChannelCommission");
                                commission.PaymentChannelCommissionType = jCommission.getString("PaymentChannelCommissionType");
                                commission.PaymentChannelTreshold = jCommission.getString("PaymentChannelTreshold");
                                commission.PaymentChannelTresholdType = jCommission.getString("PaymentChannelTresholdType");
                                _channelService.PaymentChannelsCommission.add(commission);
                            }
                        }
                        if (!_jPaymnetChannel.isNull("PaymentChannelsVATCommission")) {
                            JSONArray jPaymnetChannelCommission = _jPaymnetChannel.getJSONArray("PaymentChannelsVATCommission");
                            for (int h = 0; h < jPaymnetChannelCommission.length(); h++) {
                                CommissionEntity commission = new CommissionEntity();
                                JSONObject jCommission = jPaymnetChannelCommission.getJSONObject(h);
                                commission.PaymentChannelCommission = jCommission.getString("PaymentChannelCommission");
                                commission.PaymentChannelCommissionType = jCommission.getString("PaymentChannelCommissionType");
                                commission.PaymentChannelTreshold = jCommission.getString("PaymentChannelTreshold");
                                commission.PaymentChannelTresholdType = jCommission.getString("PaymentChannelTresholdType");
                                _channelService.VatCommission.add(commission);
                            }
                        }
                        if (!_jPaymnetChannel.isNull("paymentChannelsCashBack")) {
                            JSONArray jPaymnetChannelCommission = _jPaymnetChannel.getJSONArray("paymentChannelsCashBack");
                            for (int h = 0; h < jPaymnetChannelCommission.length(); h++) {
                                CommissionEntity commission = new CommissionEntity();
                                JSONObject jCommission = jPaymnetChannelCommission.getJSONObject(h);
                                commission.PaymentChannelCommission = jCommission.getString("PaymentChannelCommission");
                                commission.PaymentChannelCommissionType = jCommission.getString("PaymentChannelCommissionType");
                                commission.PaymentChannelTreshold = jCommission.getString("PaymentChannelTreshold");
                                commission.PaymentChannelTresholdType = jCommission.getString("PaymentChannelTresholdType");
                                commission.IncludeCommission = jCommission.getString("IncludeCommission");
                                commission.IncludeVAT = jCommission.getString("IncludeVAT");
                                _channelService.CashBack.add(commission);
                            }
                        }
                        if (!_jPaymnetChannel.isNull("PaymentChannelTunnels")) {
                            JSONArray jPaymnetChannelTunnel = _jPaymnetChannel.getJSONArray("PaymentChannelTunnels");
                            for (int h = 0; h < jPaymnetChannelTunnel.length(); h++) {
                                TunnelEntity tunnelEntity = new TunnelEntity();
                                JSONObject jTunnel = jPaymnetChannelTunnel.getJSONObject(h);
                                tunnelEntity.PaymentChannelTunnelCode = jTunnel.getString("PaymentChannelTunnelCode");
                                tunnelEntity.PaymentChannelAmountType = jTunnel.getString("PaymentChannelAmountType");
                                tunnelEntity.PaymentChannelTreshold = jTunnel.getString("PaymentChannelTreshold");
                                tunnelEntity.PaymentChannelTresholdType = jTunnel.getString("PaymentChannelTresholdType");
                                tunnelEntity.PaymentChannelTunnelID = jTunnel.getString("PaymentChannelTunnelID");
                                _channelService.PaymentChannelsTunnels.add(tunnelEntity);
                            }
                        }
                        channelService.ContainerPaymentChannels.add(_channelService);
                    }
                }
                tse.Voucher.PaymentChannel.add(channelService);
                // Runs after each channel is added, so every pass relabels all channels parsed so
                // far. The last pass covers the whole list.
                setPayentChannels();

            }

        } catch (JSONException e) {
        }
    }


}
