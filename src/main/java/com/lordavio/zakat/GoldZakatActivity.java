package com.lordavio.zakat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.bumptech.glide.Glide;
import com.lordavio.activity.R;
import com.lordavio.model.CommissionEntity;
import com.lordavio.model.DonationCentersEntity;
import com.lordavio.model.GoldSilverService;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.TelecomOperatorEntity;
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gold zakat screen, as SilverZakatActivity but the server calculates zakat from weight and karats.
 */
public class GoldZakatActivity extends Activity implements View.OnClickListener {

    Dialog loadingDialog;
    Context context;
    UtilityClass uc;
    GlobalState gs;
    SecurePreferences securePreferences;
    TelecomOperatorEntity zakat;
    GoldSilverService goldsilver;
    EditText grams, karats, zakatamount;
    Button donationcenter, paymentchannel;
    TextView title, conversion, commission;
    String zakatAmount = "", pc = "", cc = "", lang;
    int selectedDonationCenter = -1;
    ServicePaymentEntity servicePayment;
    double totalVatAmount, totalCommission, cashBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gold_zakat_activity);
        context = this;
        uc = new UtilityClass();
        gs = GlobalState.GetGlobalState();
        lang = getResources().getConfiguration().locale.getLanguage();
        securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        cc = securePreferences.getString(Constant.CCountryTwoLetterCode);
        zakat = (TelecomOperatorEntity) getIntent().getSerializableExtra("ZakatInfo");

        grams = (EditText) findViewById(R.id.grams);
        karats = (EditText) findViewById(R.id.karats);
        zakatamount = (EditText) findViewById(R.id.finalamount);
        findViewById(R.id.calculate).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.Next)).setOnClickListener(this);
        donationcenter = (Button) findViewById(R.id.donationcenter);
        donationcenter.setOnClickListener(this);
        paymentchannel = (Button) findViewById(R.id.paymentchannel);
        paymentchannel.setOnClickListener(this);
        conversion = (TextView) findViewById(R.id.conversion);
        commission = (TextView) findViewById(R.id.commission);
        title = (TextView) findViewById(R.id.title);
        Glide.with(context).load(gs.ImgPath + zakat.Image).into((ImageView) findViewById(R.id.selectedLogo));
        new GetServiceDetails().execute();
    }

    public class GetServiceDetails extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... value) {
            String params = "{'countryCode':'" + cc + "','companyID':" + zakat.companyID + ",'UserIdentifier': " + securePreferences.getString(Constant.UserID) + ",'categoryID': " + zakat.ServiceCategoryID + ",'ServiceCode':'" + zakat.ServiceCode + "'}";
            return uc.getServicesOM("Getservicedetails1", params, context);
        }

        @Override
        protected void onPostExecute(String response) {
            uc.hideDialog(loadingDialog);
            if (response.startsWith("OK"))
                setServiceData(response.split(":::")[1]);
            else
                uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
        }
    }

    void setServiceData(String resData) {
        try {
            JSONObject jsondata = new JSONObject(resData);
            if (!jsondata.getJSONObject("StatusInfo").getString("Status").equals("1") || jsondata.isNull("ZakathServiceDetails")) {
                uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
                return;
            }
            JSONArray data = jsondata.getJSONArray("ZakathServiceDetails");
            for (int x = 0; x < data.length(); x++) {
                JSONObject ser = data.getJSONObject(x).getJSONObject("serviceZakath");
                if (!ser.getString("ServiceCode").equals(zakat.ServiceCode))
                    continue;
                GoldSilverService service = new GoldSilverService();
                service.ServiceID = ser.getString("ServiceID");
                service.ServiceConfigID = ser.getString("ServiceConfigID");
                service.ServiceCode = ser.getString("ServiceCode");
                service.ServiceName = ser.getString("ServiceName");
                service.Translations = ser.getString("Translations");
                service.ServiceCurrency = ser.getString("ServiceCurrency");
                service.ServiceThreeCurrencyCode = ser.getString("ServiceThreeCurrencyCode");
                if (!ser.isNull("DonationCentres")) {
                    JSONArray centres = ser.getJSONArray("DonationCentres");
                    for (int y = 0; y < centres.length(); y++) {
                        DonationCentersEntity centre = new DonationCentersEntity();
                        centre.DonationId = centres.getJSONObject(y).getString("DonationId");
                        centre.DonationCentre = centres.getJSONObject(y).getString("DonationCentre");
                        service.DonationCenter.add(centre);
                    }
                }
                if (!ser.isNull("PaymentChannels")) {
                    JSONArray channels = ser.getJSONArray("PaymentChannels");
                    for (int b = 0; b < channels.length(); b++) {
                        PaymentChannelService pay = readChannel(channels.getJSONObject(b));
                        if (!channels.getJSONObject(b).isNull("ContainerPaymentChannels")) {
                            JSONArray containers = channels.getJSONObject(b).getJSONArray("ContainerPaymentChannels");
                            for (int d = 0; d < containers.length(); d++)
                                pay.ContainerPaymentChannels.add(readChannel(containers.getJSONObject(d)));
                        }
                        service.PaymentChannel.add(pay);
                    }
                }
                goldsilver = service;
                break;
            }
            title.setText(uc.getString(goldsilver.Translations, goldsilver.ServiceName, lang));
            setPaymentChannels();
        } catch (Exception e) {
            e.printStackTrace();
            uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
        }
    }

    PaymentChannelService readChannel(JSONObject jbpay) throws Exception {
        PaymentChannelService pay = new PaymentChannelService();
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
        pay.Image = jbpay.getJSONObject("Images").getString("ImageURL1");
        readCommissions(jbpay, "PaymentChannelsCommission", pay.PaymentChannelsCommission);
        readCommissions(jbpay, "PaymentChannelsVATCommission", pay.VatCommission);
        readCommissions(jbpay, "paymentChannelsCashBack", pay.CashBack);
        if (!jbpay.isNull("PaymentChannelTunnels")) {
            JSONArray tunnels = jbpay.getJSONArray("PaymentChannelTunnels");
            for (int c = 0; c < tunnels.length(); c++) {
                JSONObject jbtunnel = tunnels.getJSONObject(c);
                TunnelEntity tn = new TunnelEntity();
                tn.PaymentChannelTunnelCode = jbtunnel.getString("PaymentChannelTunnelCode");
                tn.PaymentChannelAmountType = jbtunnel.getString("PaymentChannelAmountType");
                tn.PaymentChannelTreshold = jbtunnel.getString("PaymentChannelTreshold");
                tn.PaymentChannelTresholdType = jbtunnel.getString("PaymentChannelTresholdType");
                tn.PaymentChannelTunnelID = jbtunnel.getString("PaymentChannelTunnelID");
                pay.PaymentChannelsTunnels.add(tn);
            }
        }
        return pay;
    }

    void readCommissions(JSONObject jbpay, String key, List<CommissionEntity> list) throws Exception {
        if (jbpay.isNull(key))
            return;
        JSONArray array = jbpay.getJSONArray(key);
        for (int a = 0; a < array.length(); a++) {
            JSONObject jbcom = array.getJSONObject(a);
            CommissionEntity cm = new CommissionEntity();
            cm.PaymentChannelCommission = jbcom.getString("PaymentChannelCommission");
            cm.PaymentChannelCommissionType = jbcom.getString("PaymentChannelCommissionType");
            cm.PaymentChannelTreshold = jbcom.getString("PaymentChannelTreshold");
            cm.PaymentChannelTresholdType = jbcom.getString("PaymentChannelTresholdType");
            cm.IncludeCommission = jbcom.optString("IncludeCommission");
            cm.IncludeVAT = jbcom.optString("IncludeVAT");
            list.add(cm);
        }
    }

    void setPaymentChannels() {
        String WCODE = securePreferences.getString(Constant.WCODE);
        boolean active = securePreferences.getString(Constant.Active).equalsIgnoreCase("true");
        for (PaymentChannelService pay : goldsilver.PaymentChannel) {
            if (pay.PaymentChannelCode.equals(WCODE))
                pay.Balance = securePreferences.getString(Constant.WBALANCE) + " " + securePreferences.getString(Constant.WCURRENCY);
            else if (pay.PaymentChannelCode.endsWith("-W"))
                pay.Balance = getResources().getString(active ? R.string.addAccount : R.string.notLogged);
            else
                pay.Balance = "";
        }
    }

    @Override
    public void onClick(View view) {
        if (goldsilver == null) {
            uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
            return;
        }
        switch (view.getId()) {
            case R.id.Next:
                if (zakatAmount.length() <= 0) {
                    uc.ShowErrorDialog(R.string.ERRFinalAmount, context);
                    return;
                }
                if (paymentchannel.getText().toString().length() <= 0) {
                    uc.ShowErrorDialog(R.string.ERRPaymentChannel, context);
                    return;
                }
                if (selectedDonationCenter == -1) {
                    uc.ShowErrorDialog(R.string.ERRDonationCenter, context);
                    return;
                }
                if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true"))
                    setDataAfterValidation();
                else
                    login();
                break;
            case R.id.calculate:
                if (grams.getText().toString().length() <= 0) {
                    uc.ShowErrorDialog(getResources().getString(R.string.ERRWeight), context);
                    return;
                }
                if (karats.getText().toString().length() <= 0) {
                    uc.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                    return;
                }
                if (!uc.checkInternetConnection(context)) {
                    uc.ShowErrorDialog(R.string.ERRInternet, context);
                    return;
                }
                new ServiceTypeService(karats.getText().toString(), grams.getText().toString()).execute();
                break;
            case R.id.paymentchannel:
                showPaymentChannels();
                break;
            case R.id.donationcenter:
                showDonationCenters();
                break;
        }
    }

    void login() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("ReturnBackOnSamePage", true);
        startActivityForResult(intent, 1);
    }

    void selectChannel(PaymentChannelService channel, Dialog dialog) {
        if (channel.PaymentChannelCode.endsWith("-W") && !securePreferences.getString(Constant.Active).equalsIgnoreCase("true"))
            login();
        else if (channel.PaymentChannelCode.endsWith("-W") && channel.Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount)))
            Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
        else {
            goldsilver.selectedPaymentChannel = channel;
            paymentchannel.setText(channel.PaymentChannelName);
            getAmount();
        }
        dialog.cancel();
    }

    void showPaymentChannels() {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View popup = getLayoutInflater().inflate(R.layout.payment_expandable_list, null, false);
        ExpandableListView explist = (ExpandableListView) popup.findViewById(R.id.expandableListView);
        explist.setAdapter(new ContainerPaymentChannelAdapter(context, goldsilver.PaymentChannel));
        ((TextView) popup.findViewById(R.id.title)).setText(getResources().getString(R.string.selectPaymentChannel));
        explist.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                if (goldsilver.PaymentChannel.get(groupPosition).ContainerPaymentChannels.size() <= 0)
                    selectChannel(goldsilver.PaymentChannel.get(groupPosition), dialog);
            }
        });
        explist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                selectChannel(goldsilver.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition), dialog);
                return false;
            }
        });
        popup.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setContentView(popup);
        dialog.show();
    }

    void showDonationCenters() {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View popup = getLayoutInflater().inflate(R.layout.country_list_popup1, null, false);
        ((TextView) popup.findViewById(R.id.title)).setText(getResources().getString(R.string.SelectDonationCenter));
        ListView listview = (ListView) popup.findViewById(R.id.listView);
        listview.setAdapter(new DonationCenterAdapter(context, R.layout.denomination_tab1, goldsilver.DonationCenter));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                selectedDonationCenter = pos;
                donationcenter.setText(goldsilver.DonationCenter.get(pos).DonationCentre);
                dialog.cancel();
                getAmount();
            }
        });
        popup.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setContentView(popup);
        dialog.show();
    }

    public class ServiceTypeService extends AsyncTask<String, Integer, String> {
        String karats, weightInGrams;

        public ServiceTypeService(String karats, String weightInGrams) {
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
            String params = "{'msisdn':'','servicename':'" + goldsilver.ServiceCode + "','countrycode':'" + cc3 + "','DonationReq':{'amount':'','currency':'" + goldsilver.ServiceThreeCurrencyCode + "','DonationCentre':'','no_of_persons':'','karats':'" + karats + "','weightInGrams':'" + weightInGrams + "'}}";
            return uc.getServicesOM("ServiceType", params, context);
        }

        @Override
        protected void onPostExecute(String response) {
            uc.hideDialog(loadingDialog);
            if (!response.startsWith("OK")) {
                zakatamount.setText("");
                zakatAmount = "";
                uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
                return;
            }
            try {
                JSONObject data = new JSONObject(response.split(":::")[1]);
                if (!data.getString("status").equals("1"))
                    throw new Exception(data.toString());
                zakatAmount = data.getString("Balance");
                zakatamount.setText(zakatAmount + " " + goldsilver.ServiceThreeCurrencyCode);
                getAmount();
            } catch (Exception e) {
                e.printStackTrace();
                zakatamount.setText("");
                zakatAmount = "";
                uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
            }
        }
    }

    /**
     * Payable amount in the channel currency plus VAT and commission; false while amount or channel is missing.
     */
    boolean getAmount() {
        conversion.setVisibility(View.GONE);
        commission.setVisibility(View.GONE);
        servicePayment = new ServicePaymentEntity();
        try {
            pc = goldsilver.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
            double NPA = Double.parseDouble(zakatAmount.replace(",", ""));
            if (!goldsilver.ServiceThreeCurrencyCode.equalsIgnoreCase(pc)) {
                NPA = NPA * Double.parseDouble(goldsilver.selectedPaymentChannel.PaymentChannelConversionRate.replace(",", ""));
                conversion.setText(uc.getConversionText(zakatAmount, goldsilver.ServiceCurrency, String.valueOf(NPA), pc));
                conversion.setVisibility(View.VISIBLE);
            }
            String base = String.valueOf(NPA);
            totalVatAmount = Math.max(0, uc.getVatCommission(goldsilver.selectedPaymentChannel, base));
            totalCommission = Math.max(0, uc.getCommission(goldsilver.selectedPaymentChannel, base));
            cashBack = Math.max(0, uc.getCahBackCommission(goldsilver.selectedPaymentChannel, base, totalVatAmount, totalCommission));
            servicePayment.paymentamount = String.valueOf(NPA + totalVatAmount + totalCommission);
            if (totalVatAmount > 0 || totalCommission > 0 || cashBack > 0) {
                String com = uc.FormatNumber(NPA);
                if (totalCommission > 0)
                    com += " + " + totalCommission;
                if (totalVatAmount > 0)
                    com += " + " + totalVatAmount;
                com += " = " + uc.FormatNumber(NPA + totalVatAmount + totalCommission) + " " + pc + "\n";
                if (totalCommission > 0)
                    com += getResources().getString(cc.equalsIgnoreCase("NG") ? R.string.commissionNG : R.string.commission) + " = " + uc.FormatNumber(totalCommission) + " " + pc + "\n";
                if (totalVatAmount > 0)
                    com += getResources().getString(R.string.vat) + " = " + uc.FormatNumber(totalVatAmount) + " " + pc + "\n";
                if (cashBack > 0)
                    com += getResources().getString(R.string.cashback) + " = " + uc.FormatNumber(cashBack) + " " + pc;
                commission.setText(com);
                commission.setVisibility(View.VISIBLE);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    void setDataAfterValidation() {
        if (!getAmount())
            return;
        PaymentChannelService channel = goldsilver.selectedPaymentChannel;
        servicePayment.MobileNumber = securePreferences.getString(Constant.Mobile);
        servicePayment.serviceType = "Zakat";
        servicePayment.ServiceCode = goldsilver.ServiceCode;
        servicePayment.paymentchannel = channel.PaymentChannelCode;
        servicePayment.PaymentType = channel.PaymentType;
        servicePayment.paymentcurrencycode = pc;
        servicePayment.servicecurrencyCode = goldsilver.ServiceThreeCurrencyCode;
        servicePayment.URL = channel.PaymentChannelLink;
        servicePayment.country = cc;
        servicePayment.tunnel = uc.GetTunnel(channel.PaymentChannelsTunnels, Double.parseDouble(servicePayment.paymentamount));
        servicePayment.serviceconfigID = goldsilver.ServiceConfigID;
        servicePayment.servicepaymentid = channel.ServicePaymentID;
        servicePayment.paymentconfigid = channel.PaymentChannelConfigID;
        servicePayment.countryid = securePreferences.getString(Constant.CCountryID);
        servicePayment.serviceamount = zakatAmount;
        servicePayment.donationCenter = goldsilver.DonationCenter.get(selectedDonationCenter).DonationCentre;
        servicePayment.DonationCentreId = goldsilver.DonationCenter.get(selectedDonationCenter).DonationId;
        servicePayment.VAT = uc.FormatNumber(totalVatAmount);
        servicePayment.CB = uc.FormatNumber(cashBack);
        servicePayment.Commission = uc.FormatNumber(totalCommission);
        servicePayment.WalletBalance = channel.WalletBalance;
        servicePayment.paymentChannelName = channel.PaymentChannelName;
        if (!uc.checkInternetConnection(context)) {
            uc.ShowErrorDialog(R.string.ERRInternet, context);
            return;
        }
        new GetTrackIDService().execute();
    }

    public class GetTrackIDService extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... values) {
            ServicePaymentEntity s = servicePayment;
            String params = "{'PaymentChannelCode':'" + s.paymentchannel + "','ServiceCode':'" + s.ServiceCode + "','AccountInfo':'" + s.MobileNumber + "','Amount':'" + s.serviceamount + "','msisdn':'" + s.MobileNumber + "','serviceName':'" + s.ServiceCode + "','countryCode':'" + s.country + "','serviceamount':'" + s.serviceamount + "','servicecurrencyCode':'" + s.servicecurrencyCode + "','paymentamount':'" + s.paymentamount + "','paymentcurrencycode':'" + s.paymentcurrencycode + "','serviceconfigID':'" + s.serviceconfigID + "','servicepaymentid':'" + s.servicepaymentid + "','paymentconfigid':'" + s.paymentconfigid + "','countryid':'" + s.countryid + "','customerid':'" + securePreferences.getString(Constant.UserID) + "','deviceudidid':'" + securePreferences.getString(Constant.UUID) + "','paymenttype':'" + s.PaymentType + "'}";
            return uc.getServicesOM("gettrackidv2", params, context);
        }

        @Override
        protected void onPostExecute(String response) {
            uc.hideDialog(loadingDialog);
            if (response.startsWith("ERROR")) {
                uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
                return;
            }
            try {
                JSONObject jsonnumber = new JSONObject(response.split(":::")[1]);
                JSONObject statusInfo = jsonnumber.getJSONObject("statusInfo");
                if (statusInfo.getString("Status").equals("0")) {
                    String err = statusInfo.getString("StatusDescription");
                    if (err.startsWith("UNKNOWN ERROR"))
                        uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
                    else
                        uc.ShowErrorDialog(uc.TranslateText(statusInfo.getJSONArray("Translations"), lang, err) + " " + statusInfo.getJSONObject("Infos").getString("Info1"), context);
                    return;
                }
                confirmationDialogue(jsonnumber.getString("Trackid"));
            } catch (Exception e) {
                e.printStackTrace();
                uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);
            }
        }
    }

    private void confirmationDialogue(final String refNo) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.summerydialogue1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        String msg = uc.GetString(R.string.srefNo, context) + ": " + refNo + '\n';
        msg += uc.GetString(R.string.smob, context) + ": " + servicePayment.MobileNumber + '\n';
        msg += uc.GetString(R.string.sservice, context) + ": " + title.getText().toString() + '\n';
        msg += uc.GetString(R.string.spayment_type, context) + ": " + paymentchannel.getText().toString() + '\n';
        msg += uc.GetString(R.string.ServiceAmount, context) + ": " + zakatAmount + " " + servicePayment.servicecurrencyCode + '\n';
        msg += uc.GetString(R.string.PaymentAmount, context) + ": " + servicePayment.paymentamount + " " + pc + '\n';
        if (!servicePayment.Commission.equals("0"))
            msg += getResources().getString(cc.equalsIgnoreCase("NG") ? R.string.commissionNG : R.string.commission) + ": " + servicePayment.Commission + " " + pc + '\n';
        if (!servicePayment.VAT.equals("0"))
            msg += getResources().getString(R.string.vat) + ": " + servicePayment.VAT + " " + pc + '\n';
        if (!servicePayment.CB.equals("0"))
            msg += getResources().getString(R.string.cashback) + ": " + servicePayment.CB + " " + pc + '\n';
        msg += uc.GetString(R.string.stot, context) + ": " + uc.FormatNumber(Double.parseDouble(servicePayment.paymentamount)) + " " + pc + '\n';
        ((TextView) dialog.findViewById(R.id.text)).setText(msg);
        dialog.findViewById(R.id.scancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.sSubmit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Pay(refNo);
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void Pay(String Trackid) {
        servicePayment.TrackID = Trackid;
        servicePayment.serviceName = uc.getString(goldsilver.Translations, goldsilver.ServiceName, lang);
        servicePayment.serviceNameEng = goldsilver.ServiceName;
        Intent intent;
        if (!servicePayment.PaymentType.equalsIgnoreCase("ONEGLOBALWALLET"))
            intent = new Intent(context, PaymentActivity.class);
        else if (!securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
            login();
            return;
        } else if (securePreferences.getString(Constant.FingureprintAuthentication).equalsIgnoreCase("true"))
            intent = new Intent(context, FingerPrintActivity.class);
        else
            intent = new Intent(context, WalletPasswordActivity.class);
        intent.putExtra("ServicePaymentDetails", servicePayment);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            paymentchannel.setText("");
            new GetServiceDetails().execute();
        }
    }
}
