/*
 * Runs checkout for a pending merchant order. onCreate reads the order from the launching Intent
 * and, for an active session, starts GetCheckoutService, which parses payment channels and
 * addresses into tse and addressList and then calls setData. setData binds the views, preselects
 * the first channel and the default address, and starts GetWalletAccountService so checkAccount
 * can label wallet channels with a balance or "Add Account". Next runs setDataAfterValidation,
 * which fills s and starts GetTrackIDService; its reply opens confirmationDialogue1, whose submit
 * passes s on to a verification or payment screen. Login round trips come back through
 * onActivityResult, which reruns the checkout request.
 */
package com.lordavio.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.model.AddressEntity;
import com.lordavio.model.CommissionEntity;
import com.lordavio.model.FinalTelecomEntity;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.TrackIDEntity;
import com.lordavio.model.TunnelEntity;
import com.lordavio.model.VoucherServiceDetailEntity;
import com.lordavio.model.WalletAccountEntity;
import com.lordavio.payment_receipt.FingerPrintActivity;
import com.lordavio.payment_receipt.WalletPasswordActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All checkout state lives in fields that onClick, the AsyncTask inner classes and the dialogs
 * share. Every callback runs on the UI thread except the doInBackground methods, and some of those
 * also read these fields.
 */
public class PendingOrderCheckoutDetails extends Activity implements OnClickListener {
    int selectedDenomination = -1;
    /**
     * Both indexes stay -1 until a choice is made. selectedPaymenttype indexes
     * tse.Voucher.PaymentChannel and selectedAddress indexes addressList. setDataAfterValidation
     * refuses a -1 payment type, and onClick refuses a -1 address when size is above zero.
     */
    int selectedPaymenttype = -1, selectedAddress = -1;
    Dialog loadingDialog;
    UtilityClass uc;
    Button paymenttype, btnAddress;
    LinearLayout Next;
    Context context;
    /**
     * setDataAfterValidation replaces this with a fresh instance. GetTrackIDService then adds
     * TrackID to it, and the confirmation submit either adds the wallet-path fields or passes it
     * on unchanged.
     */
    ServicePaymentEntity s = new ServicePaymentEntity();
    /**
     * totAmnnt is the order total from the totAmount extra. It feeds the displayed amount,
     * s.serviceamount and withComm.
     */
    Double TotaAmountWithOutComm, totAmnnt;
    String Status;
    /**
     * com_2 keeps its "" value in this class. GetTrackIDService passes it as the total argument of
     * confirmationDialogue1, so the summary has no commission line.
     */
    String com_2 = "", CategoryID, MerchantID, UUID, walletComm, PaymentChannelCode, Trackid, TID;
    /**
     * Rebuilt from the checkout reply's address array. AddressAdapter2 displays it and
     * selectedAddress indexes into it.
     */
    ArrayList<AddressEntity> addressList = new ArrayList<>();
    /**
     * Read from the size extra. A value above zero means an address must be chosen before Next
     * proceeds; zero or less hides the address widgets in setData.
     */
    int size;
    SecurePreferences sharedPreferences;
    String lang, count, pc;
    /**
     * Replaced on every checkout reply. Its Voucher holds the service fields and the
     * PaymentChannel list that every channel index in this class refers to.
     */
    VoucherServiceDetailEntity tse;
    /**
     * array holds the itemList extra. GetCheckoutService parses it as one JSON object and sends it
     * as the only element of merchantitem.
     */
    String paymentType, paymentChannelId, orderReference, currencyCode, array = "", merchantName, merchantCode, merchantorderid;
    FinalTelecomEntity FTE = new FinalTelecomEntity();
    EditText edtPass;
    TextView txtNew, txtAdrs, txtComm;
    TextView amountText;
    /**
     * Channel commission plus totAmnnt, recomputed on each channel pick. For example, commission
     * "1.5" with totAmnnt 20.0 gives 21.5, which setDataAfterValidation stores as s.paymentamount
     * "21.5".
     */
    Double withComm;
    GlobalState gs;
    String CountryCode, userid, password, mobile, email, accntNo, availableBal, support;
    /**
     * Filled by GetWalletAccountService and read by checkAccount, which matches wallet channels to
     * accounts by code.
     */
    ArrayList<WalletAccountEntity> accounts = new ArrayList<>();
    String greycc = "#696969";
    String bluecc = "#0999B6";
    String bluecctrackid = "#0aaac7";
    String logo, serviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_out_details);

        context = this;
        gs = GlobalState.GetGlobalState();

        uc = new UtilityClass();

        // Every login flag, user id, balance and country value read below comes from this
        // preference store, opened with gs's name and key fields.
        sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);

        support = sharedPreferences.getString("support");
        CountryCode = sharedPreferences.getString(Constant.CountryCode);


        // Any failure while reading extras or preferences, including a null extras bundle, ends in
        // the generic error dialog instead of a crash.
        try {
            Bundle b = getIntent().getExtras();
            array = getIntent().getStringExtra("itemList");
            totAmnnt = b.getDouble("totAmount");
            // The lowercased language code. confirmationDialogue1 compares it with "ar", and the
            // error paths pass it to uc.getStringOneIn.
            lang = getResources().getConfiguration().locale.getLanguage().toLowerCase();
            // A missing size extra reads as 0 from the Bundle, so no address is required.
            size = b.getInt("size");
            orderReference = getIntent().getStringExtra("orderReference");
            merchantorderid = getIntent().getStringExtra("merchantorderid");
            currencyCode = getIntent().getStringExtra("currency");
            merchantName = getIntent().getStringExtra("merchantName");
            merchantCode = getIntent().getStringExtra("merchantCode");

            userid = sharedPreferences.getString(Constant.UserID);
            // The stored wallet password is passed through uc.encryptPWD before it is given to
            // GetCheckoutService.
            password = uc.encryptPWD(sharedPreferences.getString(Constant.WalletPassword));
            mobile = sharedPreferences.getString(Constant.Mobile);
            accntNo = sharedPreferences.getString(Constant.Mobile);
            availableBal = sharedPreferences.getString(Constant.WBALANCE);
            email = sharedPreferences.getString(Constant.Email);

            uc = new UtilityClass();
            UUID = sharedPreferences.getString(Constant.UUID);

            // Only an active session may load checkout data. Otherwise LoginActivity opens with
            // request code 2, and onActivityResult reloads on success.
            if (sharedPreferences.getString("active").equalsIgnoreCase("true")) {

                new GetCheckoutService(UUID, MerchantID, CategoryID, sharedPreferences.getString("CCountryTwoLetterCode"),
                        userid, password, mobile).execute();

            } else {
                Intent logIn = new Intent(this, LoginActivity.class);
                logIn.putExtra("ReturnBackOnSamePage", true);
                startActivityForResult(logIn, 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            uc.ShowErrorDialog(context.getResources().getString(R.string.ERRSomeProblemOccured), context);
        }

    }

    @Override
    public void onClick(View vi) {
        // Handles three views: Next, the payment channel button and the address button. setData
        // attaches every one of these listeners, so they only respond after a successful checkout
        // reply.
        switch (vi.getId()) {
            case R.id.Next:

                // An order that needs an address (size above zero) cannot continue until one is
                // picked. Later reads of addressList.get(selectedAddress) under size > 0 therefore
                // see a chosen index.
                if (size > 0 && selectedAddress == -1) {
                    ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                } else {
                    // Active users go on to validation and the track ID request. Inactive users
                    // whose Activation is "1" get the re-register prompt; all others go straight
                    // to LoginActivity.
                    if (sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                        setDataAfterValidation();

                    } else {
                        if (sharedPreferences.getString(Constant.Activation).equals("1")) {
                            previousUserNotifyDialog();
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.putExtra("ReturnBackOnSamePage", "true");
                            startActivity(intent);
                        }
                    }
                }
                break;
            case R.id.paymenttype:
                // The adapter renders tse.Voucher.PaymentChannel directly, so the list shows the
                // Balance values written by checkAccount once wallet accounts have loaded.
                final MerchantPaymentChannelAdapter paymentChannelAdapter = new MerchantPaymentChannelAdapter(context, R.layout.payment_channel_custom, tse.Voucher.PaymentChannel);

                final Dialog settingsDialog = new Dialog(context, R.style.CustomDialog);
                settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.country_list_popup1, null, false);
                TextView title = (TextView) view.findViewById(R.id.title);
                title.setText(getResources().getString(R.string.selectPaymentChannel));
                ListView checkoutCountryList = (ListView) view.findViewById(R.id.listView);
                checkoutCountryList.setAdapter(paymentChannelAdapter);
                checkoutCountryList.requestFocus();
                checkoutCountryList.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        settingsDialog.cancel();

                        // Wallet channels, whose code ends in "-W", need an active session. Login
                        // starts with request code 1, so a successful return reloads the checkout
                        // data instead of selecting the channel.
                        if (tse.Voucher.PaymentChannel.get(position).PaymentChannelCode.endsWith("-W") && !sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                            Intent log = new Intent(context, LoginActivity.class);
                            log.putExtra("ActivityResult", true);
                            startActivityForResult(log, 1);
                        } else {
                            // checkAccount labels a wallet channel with no matching account "Add
                            // Account", and such a channel cannot be chosen. The endsWith test
                            // runs first, so Balance is only read for wallet channels.
                            if (tse.Voucher.PaymentChannel.get(position).PaymentChannelCode.endsWith("-W") && tse.Voucher.PaymentChannel.get(position).Balance.equalsIgnoreCase("Add Account")) {
                                Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
                            } else {
                                // A pick updates all derived fields together: commission, channel
                                // id, type, code and the shown total. This keeps them consistent
                                // with selectedPaymenttype for setDataAfterValidation.
                                selectedPaymenttype = position;
                                walletComm = tse.Voucher.PaymentChannel.get(selectedPaymenttype).walletCommission;

                                paymentChannelId = tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelID;
                                paymenttype.setText(tse.Voucher.PaymentChannel.get(position).PaymentChannelName);
                                paymentType = tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentType;

                                // For example, commission "2" and totAmnnt 50.0 give withComm
                                // 52.0. The text shows the commission label, 52.0 and the channel
                                // currency.
                                withComm = Double.parseDouble(tse.Voucher.PaymentChannel.get(selectedPaymenttype).walletCommission) + totAmnnt;
                                txtComm.setText(getResources().getString(R.string.waletComm) + " " + withComm + " " + tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelCurrency);

                                PaymentChannelCode = tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelCode;

                            }
                        }
                    }
                });
                // cancel
                final Button dialogCancel = (Button) view.findViewById(R.id.cancel);
                dialogCancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog.cancel();
                    }
                });
                settingsDialog.setContentView(view);
                settingsDialog.show();

                break;
            case R.id.adrs:

                // Address picker over addressList. Picking a row stores its index in
                // selectedAddress and puts its alias on the address button.
                AddressAdapter2 adrsAdapter = new AddressAdapter2(this, R.layout.adrsseldialog, addressList);
                final Dialog adrsDialog = new Dialog(context, R.style.CustomDialog);
                adrsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                View cview = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.address_file, null, false);
                TextView title1 = (TextView) cview.findViewById(R.id.title);
                title1.setText(getResources().getString(R.string.chooseaddress));
                ListView checkoutCountryList1 = (ListView) cview.findViewById(R.id.listView);
                checkoutCountryList1.setAdapter(adrsAdapter);
                checkoutCountryList1.requestFocus();
                checkoutCountryList1.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedAddress = position;
                        btnAddress.setText(addressList.get(position).alias);
                        adrsDialog.cancel();
                    }
                });
                // cancel

                final Button dialogCancel1 = (Button) cview.findViewById(R.id.cancel);
                dialogCancel1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adrsDialog.cancel();
                    }
                });
                adrsDialog.setContentView(cview);
                adrsDialog.show();
                break;
            default:
                break;
        }

    }

    /**
     * Shown from Next when the session is inactive but Activation is "1". Yes opens LoginActivity;
     * Cancel only closes the prompt.
     */
    void previousUserNotifyDialog() {
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(context).create();
        alertDialog.setTitle(getResources().getString(R.string.Login));
        alertDialog.setMessage(getResources().getString(R.string.registerAgain));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent(context, LoginActivity.class);
                intent.putExtra("ReturnBackOnSamePage", "true");
                startActivity(intent);
            }
        });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    try {
                        if (sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true")) {

                            new GetCheckoutService(UUID, MerchantID, CategoryID, sharedPreferences.getString("CCountryTwoLetterCode"),
                                    userid, password, mobile).execute();
                        } else {
                            Intent logIn = new Intent(this, LoginActivity.class);
                            logIn.putExtra("ReturnBackOnSamePage", true);
                            startActivityForResult(logIn, 2);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        uc.ShowErrorDialog(context.getResources().getString(R.string.ERRSomeProblemOccured), context);
                    }
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    try {

                        if (sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true")) {

                            new GetCheckoutService(UUID, MerchantID, CategoryID, sharedPreferences.getString("CCountryTwoLetterCode"),
                                    userid, password, mobile).execute();
                        } else {
                            Intent logIn = new Intent(this, LoginActivity.class);
                            logIn.putExtra("ReturnBackOnSamePage", true);
                            startActivityForResult(logIn, 2);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        uc.ShowErrorDialog(context.getResources().getString(R.string.ERRSomeProblemOccured), context);
                    }
                }
                break;
        }
    }

    /**
     * Loads checkout data. doInBackground posts the order item to GetMerchantServicesDetails, and
     * onPostExecute turns the merchant details into tse and addressList before handing off to
     * setData.
     */
    public class GetCheckoutService extends AsyncTask<String, Integer, String> {
        String uuid, merchantid, categoryid, cc, userid, password, mobile;
        Dialog LDialog;

        public GetCheckoutService(String uuid, String merchantid, String categoryid, String cc, String userid,
                                  String password, String mobile) {
            this.uuid = uuid;
            this.merchantid = merchantid;
            this.categoryid = categoryid;

            this.userid = userid;
            this.password = password;
            this.mobile = mobile;
            this.cc = cc;

        }

        @Override
        protected void onPreExecute() {

            // LDialog keeps the instance from uc.showDialog so that onPostExecute hides that same
            // dialog.
            LDialog = uc.showDialog(PendingOrderCheckoutDetails.this);
        }

        @Override
        protected String doInBackground(String... params) {

            JSONObject input = new JSONObject();

            try {
                // The country code is read from preferences at run time. categoryID is always the
                // fixed string "23".
                String coun = sharedPreferences.getString(Constant.CountryCode);
                input.put("categoryID", "23");
                input.put("countrycode", coun);

                input.put("userid", userid);
                input.put("password", password);
                input.put("mobile", mobile);

                // itemList must be a JSON object string. A null, empty or invalid value throws
                // here and takes the catch path.
                JSONObject in = new JSONObject(array);
                JSONArray itemArray = new JSONArray();
                itemArray.put(in);

                input.put("merchantitem", itemArray);


                String test = uc.getOneInMerchantServices("GetMerchantServicesDetails", input, PendingOrderCheckoutDetails.this);

                return test;
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure, "error" is returned. onPostExecute cannot parse it as JSON, so
                // it shows the generic error dialog.
                finish();
                return "error";
            }

        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(String result1) {
            uc.hideDialog(LDialog);

            try {
                // The reply must have top-level response and status objects. Only statuscode "0"
                // fills tse and binds the views; any other code leaves the screen unbound with no
                // message.
                JSONObject jsonResponse1 = new JSONObject(result1);
                JSONObject jsonResponse = jsonResponse1.getJSONObject("response");

                JSONObject statusJson = jsonResponse1.getJSONObject("status");
                String code = statusJson.getString("statuscode");
                // tse is replaced before the status check, so a failed reload drops the entity
                // that was loaded earlier.
                tse = new VoucherServiceDetailEntity();
                if (code.equals("0")) {

                    JSONObject jsonMechArray = jsonResponse.getJSONObject("merchantDetails");
                    String CompanyID = jsonMechArray.getString("CompanyID");

                    String CompanyName = jsonMechArray.getString("CompanyName");
                    String CompanyNameAR = jsonMechArray.getString("ComapnyNameAR");

                    JSONObject jsonMech = jsonMechArray.getJSONObject("merchants");

                    tse.Voucher.ServiceID = jsonMech.getString("ServiceID");
                    tse.Voucher.ServiceConfigID = jsonMech.getString("ServiceConfigID");
                    tse.Voucher.ServiceCode = jsonMech.getString("ServiceCode");
                    tse.Voucher.ServiceName = jsonMech.getString("ServiceName");
                    tse.Voucher.ServiceType = jsonMech.getString("ServiceType");
                    tse.Voucher.CurrencyID = jsonMech.getString("CurrencyID");
                    tse.Voucher.ServiceCurrencyID = jsonMech.getString("ServiceCurrencyID");
                    tse.Voucher.ServiceCurrency = jsonMech.getString("ServiceCurrency");
                    tse.Voucher.ServiceTwoCurrencyCode = jsonMech.getString("ServiceTwoCurrencyCode");
                    tse.Voucher.ServiceThreeCurrencyCode = jsonMech.getString("ServiceThreeCurrencyCode");

                    tse.Voucher.isEnabled = jsonMech.getString("isEnabled");
                    String ServiceURL = jsonMech.getString("ServiceURL");

                    JSONArray PaymentChannelsArray = jsonMech.getJSONArray("PaymentChannels");
                    // Each channel carries its own commission tiers and tunnel list, parsed into
                    // nested lists. setDataAfterValidation later passes the tunnel list to
                    // uc.GetTunnel together with the payment amount.
                    for (int i = 0; i < PaymentChannelsArray.length(); i++) {
                        PaymentChannelService pcs = new PaymentChannelService();
                        JSONObject c2 = PaymentChannelsArray.getJSONObject(i);

                        pcs.PaymentChannelID = c2.getString("PaymentChannelID");
                        pcs.PaymentChannelConfigID = c2.getString("PaymentChannelConfigID");
                        pcs.ServicePaymentID = c2.getString("ServicePaymentID");
                        pcs.PaymentChannelName = c2.getString("PaymentChannelName");
                        pcs.PaymentChannelNameAR = c2.getString("PaymentChannelNameAR");
                        pcs.PaymentChannelLink = c2.getString("PaymentChannelLink");
                        pcs.PaymentChannelCode = c2.getString("PaymentChannelCode");
                        pcs.PaymentChannelCurrency = c2.getString("PaymentChannelCurrency");
                        pcs.PaymentChannelTwoCurrencyCode = c2.getString("PaymentChannelTwoCurrencyCode");
                        pcs.PaymentChannelThreeCurrencyCode = c2.getString("PaymentChannelThreeCurrencyCode");
                        pcs.PaymentChannelConversionRate = c2.getString("PaymentChannelConversionRate");
                        pcs.PaymentTypeID = c2.getString("PaymentTypeID");
                        pcs.PaymentType = c2.getString("PaymentType");
                        // The JSON key commission feeds walletCommission, which is the value added
                        // to totAmnnt to give withComm.
                        pcs.walletCommission = c2.getString("commission");
                        JSONObject imageObject = c2.getJSONObject("Images");
                        pcs.Image = imageObject.getString("ImageURL1");

                        JSONArray commission = c2
                                .getJSONArray("PaymentChannelsCommission");
                        for (int k = 0; k < commission.length(); k++) {
                            CommissionEntity com = new CommissionEntity();
                            JSONObject c = commission.getJSONObject(k);
                            com.PaymentChannelCommission = c.getString("PaymentChannelCommission");
                            com.PaymentChannelCommissionType = c.getString("PaymentChannelCommissionType");
                            com.PaymentChannelTreshold = c.getString("PaymentChannelTreshold");
                            com.PaymentChannelTresholdType = c.getString("PaymentChannelTresholdType");

                            pcs.PaymentChannelsCommission.add(com);
                        }

                        JSONArray tunnels = c2
                                .getJSONArray("PaymentChannelTunnels");
                        for (int k = 0; k < tunnels.length(); k++) {
                            TunnelEntity com = new TunnelEntity();
                            JSONObject c = tunnels.getJSONObject(k);
                            com.PaymentChannelTunnelCode = c.getString("PaymentChannelTunnelCode");
                            com.PaymentChannelAmountType = c.getString("PaymentChannelAmountType");
                            com.PaymentChannelTreshold = c.getString("PaymentChannelTreshold");
                            com.PaymentChannelTresholdType = c.getString("PaymentChannelTresholdType");
                            com.PaymentChannelTunnelID = c.getString("PaymentChannelTunnelID");
                            pcs.PaymentChannelsTunnels.add(com);
                        }

                        tse.Voucher.PaymentChannel.add(pcs);
                        // The address array is parsed inside the channel loop, so addressList is
                        // rebuilt for each channel and holds the reply's full address array when
                        // the loop ends. An empty PaymentChannels array leaves addressList
                        // unchanged.
                        addressList = new ArrayList<>();
                        JSONArray array = jsonResponse.getJSONArray("address");
                        for (int i1 = 0; i1 < array.length(); i1++) {
                            AddressEntity addressEntity = new AddressEntity();
                            JSONObject inner = array.getJSONObject(i1);

                            addressEntity.userid = inner.getString("userid");
                            addressEntity.addressid = inner.getString("addressid");
                            addressEntity.alias = inner.getString("alias");
                            addressEntity.addressfield1 = inner.getString("addressfield1");
                            addressEntity.addressfield2 = inner.getString("addressfield2");
                            addressEntity.country = inner.getString("country");
                            addressEntity.pincode = inner.getString("pincode");
                            addressEntity.isdefault = inner.getString("isdefault");
                            addressList.add(addressEntity);
                        }

                    }
                    // setData runs only after status "0", because it reads
                    // tse.Voucher.PaymentChannel and addressList.
                    setData();
                }

            } catch (Exception e) {
                e.printStackTrace();
                uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), PendingOrderCheckoutDetails.this);
            }

        }
    }

    /**
     * Binds views and listeners only once checkout data is present. As a result, no click handler
     * can reach an unbound button or an empty tse before the first successful reply.
     */
    public void setData() {
        paymenttype = (Button) findViewById(R.id.paymenttype);
        btnAddress = (Button) findViewById(R.id.adrs);
        txtAdrs = (TextView) findViewById(R.id.txtAdrs);

        amountText = (TextView) findViewById(R.id.amountText);
        // totAmnnt prints as a Double string: for example, 20.0 followed by the currency extra.
        amountText.setText(getResources().getString(R.string.amountis) + " " + totAmnnt + " " + currencyCode);
        txtNew = (TextView) findViewById(R.id.addAdrs);

        // When no address is required, the picker, the add-address link and its label are hidden.
        if (size <= 0) {
            btnAddress.setVisibility(View.GONE);
            txtNew.setVisibility(View.GONE);
            txtAdrs.setVisibility(View.GONE);
        }
        txtComm = (TextView) findViewById(R.id.comm);
        // The commission text gets this activity as its listener, but onClick has no case for its
        // id, so taps fall into default and do nothing.
        txtComm.setOnClickListener(this);

        txtNew.setPaintFlags(txtNew.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txtNew.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(PendingOrderCheckoutDetails.this, AddAddressActivity.class);
                // Request code 1 means a successful return reruns GetCheckoutService, which
                // refreshes addressList with the new address.
                startActivityForResult(intent, 1);
            }
        });

        paymenttype.setOnClickListener(this);
        btnAddress.setOnClickListener(this);

        Next = (LinearLayout) findViewById(R.id.Next);
        Next.setOnClickListener(this);

        context = this;
        uc = new UtilityClass();
        gs = GlobalState.GetGlobalState();

        try {
            // Only active sessions fetch wallet accounts. The reply ends in checkAccount, which
            // labels the wallet channels shown by the picker.
            if (sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                String userid = sharedPreferences.getString(Constant.UserID);
                String mobile = sharedPreferences.getString(Constant.Mobile);
                String email = sharedPreferences.getString(Constant.Email);
                JSONObject obj = new JSONObject();
                obj.put("userid", userid);
                obj.put("mobile", mobile);
                new GetWalletAccountService(obj).execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The first channel is preselected with the same derived fields that a manual pick sets,
        // so Next works without opening the channel list.
        if (tse.Voucher.PaymentChannel.size() > 0) {
            selectedPaymenttype = 0;

            paymenttype.setText(tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelName);

            walletComm = tse.Voucher.PaymentChannel.get(selectedPaymenttype).walletCommission;

            paymentChannelId = tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelID;

            paymentType = tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentType;

            withComm = Double.parseDouble(tse.Voucher.PaymentChannel.get(selectedPaymenttype).walletCommission) + totAmnnt;
            txtComm.setText(getResources().getString(R.string.waletComm) + " " + withComm + " " + tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelCurrency);

            PaymentChannelCode = tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelCode;


        }

        // preselect the first address marked as default
        if (addressList.size() > 0) {
            // The break keeps the first default found. If none is marked, selectedAddress keeps
            // its earlier value, and Next rejects a -1 when an address is required.
            for (int k = 0; k < addressList.size(); k++) {
                if (addressList.get(k).isdefault.equalsIgnoreCase("True")) {
                    selectedAddress = k;
                    btnAddress.setText(addressList.get(selectedAddress).alias);
                    break;
                }
            }
        }


    }

    /**
     * Builds a summary dialog whose text lists the reference, service, payment type, service
     * amount, payment amount, an optional commission line and the total. setCancelable(false)
     * blocks back presses and outside taps, so only its two buttons close it.
     */
    private void confirmationDialogue1(final String refNo, String ServiceName, String PaymentTypeName, final String recAmount, String total, final String PaymentAmount, final String ServiceAmount) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.summerydialogue1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(false);
        String str;
        // Both branches add the same lines in the same order. Only the strings resolved for the
        // current locale differ.
        if (lang.toLowerCase().equals("ar")) {
            str = uc.GetString(R.string.srefNo, context) + ": " + refNo + "\n";
            str = str + uc.GetString(R.string.sservice, context) + ": " + ServiceName + "\n";
            str = str + uc.GetString(R.string.spayment_type, context) + ": " + PaymentTypeName + "\n";

            str = str + uc.GetString(R.string.ServiceAmount, context) + ": " + ServiceAmount + "\n";
            str = str + uc.GetString(R.string.PaymentAmount, context) + ": " + PaymentAmount + "\n";

            // An empty total skips the commission line. For country NG the line uses commissionNG
            // and pc; elsewhere uc.getComString formats it.
            if (!total.isEmpty()) {
                if (CountryCode.equalsIgnoreCase("NG"))
                    str = str
                            + getResources().getString(R.string.commissionNG)
                            + ": " + total + " " + pc
                            + "\n";
                else
                    str = str + uc.getComString(total, pc, lang, context) + "\n";
            }


            str = str + uc.GetString(R.string.stot, context) + ": " + recAmount + "\n";
        } else {
            str = uc.GetString(R.string.srefNo, context) + ": " + refNo + "\n";
            str = str + uc.GetString(R.string.sservice, context) + ": " + ServiceName + "\n";
            str = str + uc.GetString(R.string.spayment_type, context) + ": " + PaymentTypeName + "\n";


            str = str + uc.GetString(R.string.ServiceAmount, context) + ": " + ServiceAmount + "\n";
            str = str + uc.GetString(R.string.PaymentAmount, context) + ": " + PaymentAmount + "\n";
            if (!total.isEmpty()) {
                if (CountryCode.equalsIgnoreCase("NG"))
                    str = str
                            + getResources().getString(R.string.commissionNG)
                            + ": " + total + " " + pc
                            + "\n";
                else
                    str = str + uc.getComString(total, pc, lang, context) + "\n";
            }

            str = str + uc.GetString(R.string.stot, context) + ": " + recAmount + "\n";
        }

        TextView txt = (TextView) dialog.findViewById(R.id.text);
        txt.setText(str);

        Button Cancel = (Button) dialog.findViewById(R.id.scancel);
        Cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                onPause();
            }
        });

        Button submit = (Button) dialog.findViewById(R.id.sSubmit);
        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // Only the ONEGLOBALWALLET payment type builds the order JSON and asks for
                    // fingerprint or wallet password. Every other type goes to PendingOrderPayment
                    // with s as setDataAfterValidation left it.
                    if (tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentType.equals("ONEGLOBALWALLET")) {
                        FTE.servicecode = tse.Voucher.ServiceCode;
                        FTE.info2 = "ORDERPAYMENT";
                        FTE.TrackID = s.TrackID;
                        FTE.amount = s.paymentamount;
                        FTE.userAmount = s.paymentamount;
                        FTE.serviceNameEng = merchantName;
                        FTE.servicename = merchantName;
                        FTE.paymentchannelcode = tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelCode;
                        FTE.mobileno = mobile;
                        FTE.product = orderReference;

                        s.ServiceCode = tse.Voucher.ServiceCode;
                        s.serviceType = "ORDERPAYMENT";
                        s.serviceNameEng = merchantName;
                        s.serviceName = merchantName;
                        s.paymentchannel = tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelCode;
                        s.paymentcurrencycode = tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelThreeCurrencyCode;
                        s.servicecurrencyCode = tse.Voucher.ServiceThreeCurrencyCode;
                        s.MobileNumber = mobile;
                        s.serviceconfigID = tse.Voucher.ServiceConfigID;
                        s.paymentconfigid = tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelConfigID;
                        s.RefTitle = orderReference;
                        // The country code is read again from preferences into a local that hides
                        // the field of the same name.
                        String CountryCode = sharedPreferences.getString(Constant.CountryCode);
                        // Collects the order, channel and config fields into one JSON object. It
                        // is stored as text in s.info2, replacing the "" that
                        // setDataAfterValidation set.
                        JSONObject orderJson = new JSONObject();
                        orderJson.put("merchantorderid", merchantorderid);
                        orderJson.put("orderreference", orderReference);
                        orderJson.put("totalamount", s.paymentamount);
                        orderJson.put("merchantcode", s.ServiceCode);
                        orderJson.put("userid", userid);
                        orderJson.put("mobilenumber", mobile);
                        orderJson.put("trackid", s.TrackID);
                        orderJson.put("merchantname", merchantName);
                        orderJson.put("countrycode", CountryCode);
                        orderJson.put("currency", s.servicecurrencyCode);
                        orderJson.put("paymentchannelcode", s.paymentchannel);
                        orderJson.put("paymentchannelname", tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelName);
                        orderJson.put("paymentamount", s.paymentamount);
                        orderJson.put("paymentchannelcurrency", s.paymentcurrencycode);
                        orderJson.put("ServiceConfigID", s.serviceconfigID);
                        orderJson.put("PaymentConfigID", s.paymentconfigid);
                        // addressid is the chosen address only when the order needs one and
                        // addresses exist; otherwise it is an empty string.
                        if (size > 0 && addressList.size() > 0)
                            orderJson.put("addressid", addressList.get(selectedAddress).addressid);
                        else
                            orderJson.put("addressid", "");
                        s.info2 = orderJson.toString();
                        // An active session picks the verification screen by the
                        // FingureprintAuthentication preference. "true" opens FingerPrintActivity
                        // and any other value opens WalletPasswordActivity; each receives s as
                        // ServicePaymentDetails.
                        if (sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true")) {

                            String Fingureprint = sharedPreferences.getString(Constant.FingureprintAuthentication);
                            if (Fingureprint.equalsIgnoreCase("true")) {
                                Intent passWordIntent = new Intent(context, FingerPrintActivity.class);
                                passWordIntent.putExtra("ServicePaymentDetails", s);
                                startActivity(passWordIntent);
                            } else {
                                Intent passWordIntent = new Intent(context, WalletPasswordActivity.class);
                                passWordIntent.putExtra("ServicePaymentDetails", s);
                                startActivity(passWordIntent);
                            }
                        } else if (sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                            setDataAfterValidation();

                        } else {

                            // Without an active session, LoginActivity starts without a request
                            // code, so no checkout reload follows its return.
                            Intent logIn = new Intent(context, LoginActivity.class);
                            logIn.putExtra("ReturnBackOnSamePage", true);
                            startActivity(logIn);
                        }
                    } else {
                        Intent in = new Intent(context, PendingOrderPayment.class);
                        in.putExtra("ServicePaymentDetails", s);
                        startActivity(in);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog closes after either path, including when an exception was caught and
                // only printed.
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Goes back to MainActivity. FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
     * MainActivity in the task, including this screen.
     */
    public void Home(View v) {
        Intent leadIntent = new Intent(context, MainActivity.class);
        leadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(leadIntent);
    }

    /**
     * Copies the selected channel and the order into a fresh s, derives its tunnel, and sends a
     * TrackIDEntity built from s to GetTrackIDService. Replacing s drops the TrackID and info2
     * from any earlier attempt.
     */
    void setDataAfterValidation() {
        if (selectedPaymenttype == -1) {
            ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
            return;
        }
        s = new ServicePaymentEntity();
        // Amounts become Double strings: totAmnnt 20.0 gives "20.0", and withComm 21.5 gives
        // "21.5".
        s.serviceamount = totAmnnt + "";
        s.paymentamount = withComm + "";

        if (gs.LOG)
            Log.i("VOUCHERAMOUNT", s.paymentamount);
        if (gs.LOG)
            Log.i("PaymentChannelCode", tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelCode);

        s.MobileNumber = mobile;

        s.serviceType = "MerchantProject";
        s.serviceName = merchantName;
        s.ServiceCode = tse.Voucher.ServiceCode;
        s.paymentchannel = tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelCode;

        s.PaymentType = tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentType;
        s.paymentcurrencycode = tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelThreeCurrencyCode;
        s.servicecurrencyCode = tse.Voucher.ServiceThreeCurrencyCode;
        s.URL = tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelLink;
        s.country = sharedPreferences.getString(Constant.CountryCode);

        // Commas are stripped before parsing, so a grouped value like "1,021.5" reads as 1021.5.
        // That amount and the selected channel's tunnel list are passed to uc.GetTunnel.
        double am = Double.parseDouble(s.paymentamount.replace(",", ""));
        String tunnel = uc.GetTunnel(tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelsTunnels, am);
        s.tunnel = tunnel;

        s.serviceconfigID = tse.Voucher.ServiceConfigID;
        s.servicepaymentid = tse.Voucher.PaymentChannel.get(selectedPaymenttype).ServicePaymentID;
        s.paymentconfigid = tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelConfigID;
        s.countryid = sharedPreferences.getString(Constant.CountryCode);
        s.donationCenter = "";
        s.DonationCentreId = "";
        s.param1 = walletComm;
        s.info2 = "";
        s.merchantorderid = merchantorderid;
        s.orderReference = orderReference;
        s.size = size;
        s.merchantName = merchantName;

        // addressid stays unset when the order needs no address or none is loaded.
        if (size > 0 && addressList.size() > 0)
            s.addressid = addressList.get(selectedAddress).addressid;
        TrackIDEntity trackID = new TrackIDEntity();

        trackID.PaymentChannelCode = s.paymentchannel;

        trackID.paymenttype = s.PaymentType;

        trackID.ServiceCode = s.ServiceCode;
        trackID.mobilenumber = s.MobileNumber;
        trackID.Amount = s.serviceamount;
        trackID.serviceName = s.ServiceCode;
        trackID.countryCode = s.country;
        trackID.serviceamount = s.serviceamount;
        trackID.servicecurrencyCode = s.servicecurrencyCode;
        trackID.paymentamount = s.paymentamount;
        trackID.paymentcurrencycode = s.paymentcurrencycode;
        trackID.serviceconfigID = s.serviceconfigID;
        trackID.servicepaymentid = s.servicepaymentid;
        trackID.paymentconfigid = s.paymentconfigid;
        trackID.countryid = s.countryid;
        trackID.deviceudidid = UUID;
        trackID.customerid = sharedPreferences.getString(Constant.UserID);

        // The request is asynchronous. The confirmation dialog opens only from its reply, not from
        // this method.
        new GetTrackIDService(trackID).execute();
    }

    /**
     * Requests a track ID for the payment prepared in temp. On status "0" it stores the ID in s
     * and opens confirmationDialogue1 with formatted amounts.
     */
    public class GetTrackIDService extends AsyncTask<String, Integer, String> {

        TrackIDEntity temp;
        String username = "example_user";

        public GetTrackIDService(TrackIDEntity temp) {

            this.temp = temp;

        }

        @Override
        protected void onPreExecute() {
            // loadingDialog is an activity field that the other tasks also write. Each
            // onPostExecute hides whatever instance the field holds at that moment.
            loadingDialog = uc.showDialog(context);

        }

        @Override

        protected String doInBackground(String... arg0) {

            String paymentchannel = temp.PaymentChannelCode;
            String countryCode = temp.countryCode;
            String samt = temp.serviceamount;
            String amount = temp.paymentamount;
            String pcc = temp.paymentcurrencycode;
            String addressId;

            // Reads the activity's size, addressList and selectedAddress from the background
            // thread, using the same address rule as setDataAfterValidation.
            if (size > 0 && addressList.size() > 0)
                addressId = addressList.get(selectedAddress).addressid;
            else
                addressId = "";

            try {
                // The currency code comes from the WCURRENCY preference, and the country from the
                // activity's CountryCode field.
                String currencyCode = sharedPreferences.getString(Constant.WCURRENCY);
                JSONObject obj1 = new JSONObject();
                obj1.put("paymentchannelcode", paymentchannel);
                obj1.put("addressid", addressId);
                obj1.put("mobile", mobile);
                obj1.put("categoryID", "");
                obj1.put("countrycode", CountryCode);
                obj1.put("Totalamount", samt);
                obj1.put("userid", userid);
                obj1.put("paymentamount", amount);
                obj1.put("currencycode", currencyCode);
                JSONObject f = new JSONObject();
                // The input object is wrapped under the key input and sent as text to GetTrackID.
                f.put("input", obj1);
                String test = uc.getServices("GetTrackID", f.toString(), context);

                return test;

            } catch (Exception e) {
                // Any failure returns "ERROR", which onPostExecute turns into the generic error
                // dialog.
                return "ERROR";
            }

        }

        @Override
        protected void onPostExecute(String result1) {

            if (gs.LOG)
                Log.i("RESPONSESSSSS", result1);

            uc.hideDialog(loadingDialog);
            // A reply is split on ":::" and its second part is parsed as JSON. A reply with no
            // separator throws here and lands in the catch below.
            if (!result1.startsWith("ERROR")) {

                try {

                    String[] httpReponse = result1.split(":::");
                    JSONObject jsonResponse1 = new JSONObject(httpReponse[1]);

                    JSONObject jsonResponse = jsonResponse1.getJSONObject("status");
                    JSONObject jsonResponse2 = jsonResponse1.getJSONObject("response");
                    String code = jsonResponse.getString("statuscode");

                    // A non-zero status code ends quietly after the dialog has been hidden.
                    if (code.equals("0")) {

                        Trackid = jsonResponse2.getString("TrackID");
                        s.TrackID = Trackid;
                        TID = jsonResponse2.getString("TID");
                        String Mobile = temp.mobilenumber;
                        String type = paymenttype.getText().toString();

                        String currencyCode = sharedPreferences.getString(Constant.WCURRENCY);
                        // Both amounts are reformatted with uc.FormatNumber after comma stripping,
                        // then suffixed with the WCURRENCY currency.
                        String PaymentAmount = uc.FormatNumber(Double.parseDouble(temp.paymentamount.replace(",", ""))) + " " + currencyCode;
                        String serviceAmount = uc.FormatNumber(Double.parseDouble(temp.serviceamount.replace(",", ""))) + " " + currencyCode;
                        String com = uc.FormatNumber(Double.parseDouble(s.paymentamount.replace(",", "")));

                        try {
                            // Arguments map to refNo, ServiceName, PaymentTypeName, recAmount,
                            // total, PaymentAmount and ServiceAmount. The track ID becomes the
                            // reference, the channel button text the type, the payment amount the
                            // total line, and com_2 ("") the skipped commission.
                            confirmationDialogue1(Trackid, merchantName, type, com + " " + currencyCode, com_2,
                                    PaymentAmount, serviceAmount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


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
     * Sends a prepared JSON object to VerifyOrder. On status "0" it opens confirmationDialogue1
     * with the values given to the constructor.
     */
    public class VerifyCreditTransactionDetails extends AsyncTask<String, Integer, String> {
        JSONObject temp;
        String refNO, paymentType, iComm, com_2, amount, samt, serviceCode;

        public VerifyCreditTransactionDetails(JSONObject temp, String refNO, String paymentType, String iComm, String com_2, String amount, String samt, String serviceCode) {

            this.temp = temp;
            this.refNO = refNO;
            this.paymentType = paymentType;
            this.iComm = iComm;
            this.com_2 = com_2;
            this.amount = amount;
            this.samt = samt;
            this.serviceCode = serviceCode;

        }

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);

        }

        @Override
        protected String doInBackground(String... arg0) {

            return uc.getOneInMerchantServices("VerifyOrder", temp, context);


        }

        @Override
        protected void onPostExecute(String result1) {

            if (gs.LOG)
                Log.i("RESPONSESSSSS", result1);

            uc.hideDialog(loadingDialog);

            try {
                JSONObject jsonResponse1 = new JSONObject(result1);
                JSONObject status = jsonResponse1.getJSONObject("status");

                String statuscode = status.getString("statuscode");
                if (statuscode.equals("0")) {

                    // serviceCode fills the ServiceName slot and iComm fills recAmount, so the
                    // dialog's service line shows the code and its total line shows iComm.
                    confirmationDialogue1(refNO, serviceCode, paymentType, iComm, com_2, amount, samt);

                } else {
                    try {
                        // Status "8000" sends the user to LoginActivity. Other codes show
                        // statusdescription, translated by uc.getStringOneIn using Translations
                        // and lang.
                        if (statuscode.equals("8000")) {
                            Intent logIn2 = new Intent(context, LoginActivity.class);
                            logIn2.putExtra("ReturnBackOnSamePage", true);
                            startActivity(logIn2);
                        } else {
                            String statusdescriptionAR = status.getString("statusdescription");
                            String trans = status.getString("Translations");
                            String messageDescription = uc.getStringOneIn(statusdescriptionAR, trans, lang);
                            uc.ShowErrorDialog(messageDescription, context);
                        }

                    } catch (Exception e) {
                        // If Translations is missing, getString throws above, and the raw
                        // statusdescription is shown instead.
                        String statusdescriptionER = status.getString("statusdescription");
                        uc.ShowErrorDialog(statusdescriptionER, context);
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
                uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);

            }

        }
    }

    // marks wallet channels without a matching wallet account as "Add Account"
    public void checkAccount() {
        // For each channel, a wallet code that matches some account's walletCode gets that
        // account's balance plus PaymentChannelThreeCurrencyCode; otherwise, including when
        // accounts is empty, it gets "Add Account". For example, channel X-W with accounts [Y-W,
        // X-W] is first set to "Add Account" on Y-W, then overwritten with the balance on X-W, and
        // the loop breaks. Channels not ending in "-W" are never touched.
        for (int i = 0; i < tse.Voucher.PaymentChannel.size(); i++) {
            PaymentChannelService pc = tse.Voucher.PaymentChannel.get(i);
            if (accounts.size() > 0 && pc.PaymentChannelCode.endsWith("-W")) {

                for (WalletAccountEntity acc : accounts) {
                    if (pc.PaymentChannelCode.equals(acc.walletCode) && pc.PaymentChannelCode.endsWith("-W")) {
                        tse.Voucher.PaymentChannel.get(i).Balance = acc.balance + " " + tse.Voucher.PaymentChannel.get(i).PaymentChannelThreeCurrencyCode;
                        break;
                    } else {
                        if (pc.PaymentChannelCode.endsWith("-W")) {
                            tse.Voucher.PaymentChannel.get(i).Balance = "Add Account";
                        }
                    }
                }
            } else {
                if (pc.PaymentChannelCode.endsWith("-W")) {
                    tse.Voucher.PaymentChannel.get(i).Balance = "Add Account";
                }
            }

        }
    }


    /**
     * Fetches the user's wallet accounts, appends them to accounts, and then runs checkAccount so
     * that wallet channels show a balance or "Add Account".
     */
    public class GetWalletAccountService extends AsyncTask<String, Integer, String> {

        JSONObject obj;

        public GetWalletAccountService(JSONObject obj) {
            this.obj = obj;
        }

        @Override
        protected void onPreExecute() {

            loadingDialog = uc.showDialog(context);

        }

        @Override
        protected String doInBackground(String... arg0) {

            return uc.getOneInServices("GetWalletAccounts", obj, context);

        }

        @Override
        protected void onPostExecute(String result1) {

            if (gs.LOG)
                Log.i("RESPONSESSSSS", result1);

            uc.hideDialog(loadingDialog);

            try {
                JSONObject jsonResponse1 = new JSONObject(result1);

                JSONObject statusJson = jsonResponse1.getJSONObject("status");
                String code = statusJson.getString("statuscode");
                if (code.equals("0")) {

                    JSONObject responseJson = jsonResponse1.getJSONObject("response");
                    // A null or empty "walletaccounts" runs checkAccount without adding accounts
                    // and then returns.
                    if (responseJson.isNull("walletaccounts")) {
                        checkAccount();
                        return;
                    }
                    JSONArray array = responseJson.getJSONArray("walletaccounts");
                    if (array.length() <= 0) {
                        checkAccount();
                        return;
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject walletObj = array.getJSONObject(i);
                        WalletAccountEntity walletAccount = new WalletAccountEntity();
                        walletAccount.userid = walletObj.getString("userid");
                        // accountnumber and balance are passed through uc.decryptAccnt before they
                        // are stored.
                        walletAccount.accountnumber = uc.decryptAccnt(walletObj.getString("accountnumber"));
                        walletAccount.walletID = walletObj.getString("walletID");
                        walletAccount.walletType = walletObj.getString("walletType");
                        walletAccount.walletTypeID = walletObj.getString("walletTypeID");
                        walletAccount.walletTypeCountryID = walletObj.getString("walletTypeCountryID");
                        walletAccount.countrycode = walletObj.getString("countrycode");
                        walletAccount.walletName = walletObj.getString("walletName");
                        walletAccount.walletCode = walletObj.getString("walletCode");
                        walletAccount.balance = uc.decryptAccnt(walletObj.getString("balance"));
                        walletAccount.currency = walletObj.getString("currency");

                        // Each account whose code ends in "-W" overwrites WBALANCE. With several
                        // such accounts, the last one in the array wins.
                        if (walletAccount.walletCode.endsWith("-W")) {
                            sharedPreferences.put(Constant.WBALANCE, walletAccount.balance);

                        }
                        // Accounts are appended without clearing the list, so a later successful
                        // reply adds its accounts to the earlier ones.
                        accounts.add(walletAccount);

                    }

                    checkAccount();
                } else if (!code.equals(gs.SIGNOUTERRORCODE) && !code.equals(gs.INACTIVECODE)
                        && !code.equals(gs.ConsecutiveError)) {
                    String statusdescription = statusJson.getString("statusdescription");
                    String trans = statusJson.getString("Translations");
                    ShowErrorDialog.ShowErrorDialog(uc.getStringOneIn(statusdescription, trans, lang), context);
                } else {
                    String statusdescription = statusJson.getString("statusdescription");
                    String trans = statusJson.getString("Translations");
                    ShowErrorDialog.ShowErrorDialogLogOut(uc.getStringOneIn(statusdescription, trans, lang), context);
                }

            } catch (Exception e) {
                e.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }

        }
    }

    /**
     * Same picker as the paymenttype case in onClick, with two differences: it runs checkAccount
     * first, so the Balance labels reflect the accounts loaded so far, and it uses the
     * country_tab1 row layout. Any exception while building the dialog is printed, and no picker
     * is shown.
     */
    public void payChannel() {
        try {
            checkAccount();

            final MerchantPaymentChannelAdapter paymentChannelAdapter = new MerchantPaymentChannelAdapter(context, R.layout.country_tab1, tse.Voucher.PaymentChannel);

            final Dialog settingsDialog = new Dialog(context, R.style.CustomDialog);
            settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.country_list_popup1, null, false);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(getResources().getString(R.string.selectPaymentChannel));
            ListView checkoutCountryList = (ListView) view.findViewById(R.id.listView);
            checkoutCountryList.setAdapter(paymentChannelAdapter);
            checkoutCountryList.requestFocus();
            checkoutCountryList.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    settingsDialog.cancel();

                    if (tse.Voucher.PaymentChannel.get(position).PaymentChannelCode.endsWith("-W") && !sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                        Intent log = new Intent(context, LoginActivity.class);
                        log.putExtra("ActivityResult", true);
                        startActivityForResult(log, 1);
                    } else {
                        if (tse.Voucher.PaymentChannel.get(position).PaymentChannelCode.endsWith("-W") && tse.Voucher.PaymentChannel.get(position).Balance.equalsIgnoreCase("Add Account")) {
                            Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
                        } else {
                            selectedPaymenttype = position;
                            walletComm = tse.Voucher.PaymentChannel.get(selectedPaymenttype).walletCommission;

                            paymentChannelId = tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelID;
                            paymenttype.setText(tse.Voucher.PaymentChannel.get(position).PaymentChannelName);
                            paymentType = tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentType;

                            withComm = Double.parseDouble(tse.Voucher.PaymentChannel.get(selectedPaymenttype).walletCommission) + totAmnnt;
                            // Same total as the onClick picker: commission "1.5" with totAmnnt
                            // 20.0 gives 21.5, written right after the label with no space.
                            txtComm.setText(getResources().getString(R.string.waletComm) + withComm + " " + tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelCurrency);

                            PaymentChannelCode = tse.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelCode;

                        }
                    }
                }
            });
            // cancel
            final Button dialogCancel = (Button) view.findViewById(R.id.cancel);
            dialogCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingsDialog.cancel();
                }
            });
            settingsDialog.setContentView(view);
            settingsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
