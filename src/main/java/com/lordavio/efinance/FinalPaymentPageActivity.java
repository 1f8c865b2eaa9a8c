/*
 * Shows the final payment summary for a bill and starts the payment. The amount and fee from the
 * launching Intent are added into a subtotal, and the selected payment channel's commission rules
 * add a commission to give the total. onCreate reads the extras and calls init, which fills the
 * labels and preselects the first channel in the shared GlobalState list. Choosing another channel
 * in the popup recomputes the figures through CaculateFinalAmount. Tapping pay rebuilds a
 * ServicePaymentEntity in setDataAfterValidation, shows a confirmation dialog, and on submit
 * passes the entity to PaymentActivity.
 */
package com.lordavio.efinance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.model.VoucherServiceDetailEntity;
import com.lordavio.payment_receipt.PaymentActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.PaymentChannelAdapter;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

/**
 * Acts as its own click listener for the pay and paymentchannel views, told apart by view id in
 * onClick.
 */
public class FinalPaymentPageActivity extends Activity implements OnClickListener{

    Context context;
    TextView amount,otherfees,subtotal,commission,total,titlepaymentchannel;
    LinearLayout pay,paymentchannel;
    GlobalState gs;
    UtilityClass uc;
    /**
     * Supplies the service category, group type, translations and company name that
     * setDataAfterValidation copies into the payment entity.
     */
    TelecomOperatorEntity UniversityInfo;
    VoucherServiceDetailEntity tse;
    Dialog loadingDialog;
    /**
     * All three come from Intent extras. Amount and FeeAmount must be numeric strings, because
     * init parses them as floats.
     */
    String TrackId,Amount,FeeAmount;
    SecurePreferences securePreferences;
    /**
     * Rebuilt by setDataAfterValidation. It stays empty when no commission rule matched, and
     * confirmationDialogue1 uses that emptiness to decide whether to show the total line.
     */
    String commissionText="";
    /**
     * Index into gs.PaymentChannels. Both calculation methods call get on this index, so they must
     * never run while it is still -1.
     */
    int selectedpaymentchannel=-1;
    /**
     * Subtotal of Amount plus FeeAmount. Both CaculateFinalAmount and setDataAfterValidation use
     * it as the base for every threshold test and percentage.
     */
    float st=0;
    /**
     * cc is appended to every amount label. lang is the lowercased device language, used for the
     * Arabic check and for picking the translated service name.
     */
    String cc="";String lang="";
    /**
     * This first instance only receives serviceamount in init. setDataAfterValidation replaces it
     * with a fresh object before anything is sent on.
     */
    ServicePaymentEntity s=new ServicePaymentEntity();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.final_payment_page);
        context=this;
        uc=new UtilityClass();
        gs=GlobalState.GetGlobalState();
        // Supplies the Active login flag checked on pay and the country code copied into the
        // payment entity.
        securePreferences=new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        Intent i=getIntent();
        UniversityInfo=(TelecomOperatorEntity)i.getSerializableExtra("UniversityInfo");
        tse=(VoucherServiceDetailEntity)i.getSerializableExtra("VoucherServiceDetailEntity");
        TrackId=i.getStringExtra("TrackId");
        Amount=i.getStringExtra("Amount");
        FeeAmount=i.getStringExtra("FeeAmount");
         // Lowercased here, so the "ar" comparison in confirmationDialogue1 matches whatever the
         // case of the locale's code.
         lang=getResources().getConfiguration().locale.getLanguage().toLowerCase();
        // Dereferences tse and its Voucher, so the VoucherServiceDetailEntity extra must be
        // present when this activity is started.
        cc=tse.Voucher.ServiceThreeCurrencyCode;
        // Runs last because init reads Amount, FeeAmount and cc, which are set just above.
        init();
    }

    void init() {
        titlepaymentchannel= (TextView)findViewById(R.id.titlepaymentchannel);
        amount=(TextView)findViewById(R.id.amount);
        otherfees=(TextView)findViewById(R.id.otherfees);
        subtotal=(TextView)findViewById(R.id.subtotal);
        commission=(TextView)findViewById(R.id.commission);
        total=(TextView)findViewById(R.id.total);




        amount.setText(Amount+" "+cc);
        otherfees.setText(FeeAmount+" "+cc);
        // Float.parseFloat throws on a null or non-numeric extra. For example, Amount "100" and
        // FeeAmount "2.5" give st = 102.5.
        st=Float.parseFloat(Amount)+Float.parseFloat(FeeAmount);


        s.serviceamount=uc.FormatNumber(st)+" "+cc;
        subtotal.setText(uc.FormatNumber(st)+" "+cc);
        // Total starts equal to the subtotal. It is overwritten below only when at least one
        // payment channel exists.
        total.setText(uc.FormatNumber(st)+" "+cc);

        paymentchannel=(LinearLayout) findViewById(R.id.paymentchannel);
        paymentchannel.setOnClickListener(this);

        // With an empty channel list, selectedpaymentchannel stays -1, no commission is
        // calculated, and pay shows the channel error instead.
        if(gs.PaymentChannels.size() > 0) {
            selectedpaymentchannel=0;
            titlepaymentchannel.setText(
                    gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelName);

            // This local named amount hides the TextView field of the same name inside this block.
            CalAmount amount=CaculateFinalAmount();
            commission.setText(uc.FormatNumber(amount.Commission)+" "+cc);
            total.setText(uc.FormatNumber(amount.Amount) + " " + cc);
        }
        pay=(LinearLayout)findViewById(R.id.pay);
        pay.setOnClickListener(this);



    }

    /**
     * Takes a View so it can serve as a click handler. The flags bring MainActivity to the front
     * and clear the activities above it in the task.
     */
    public void Home(View v) {
        Intent intent =new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }



    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch(id) {
            case R.id.pay:

                // -1 means no channel has been chosen. init sets 0 only when the fee enquiry listed at
                // least one channel.
                if(selectedpaymentchannel == -1)
                {
                    uc.ShowErrorDialog(getResources().getString(R.string.ERRPaymentChannel), context);

                } else {
                    // Only a stored value of "true", in any letter case, counts as logged in. Any
                    // other value sends the user to LoginActivity.
                    if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {


                    // Must run before the lines below, because it replaces s and commissionText,
                    // which they read.
                    setDataAfterValidation();

                    // Commas are stripped before parseDouble, since paymentamount and
                    // serviceamount hold already formatted text.
                    String purchaseamount = uc.FormatNumber(Double.parseDouble(s.paymentamount.replace(",",""))) + " " + s.paymentcurrencycode;
                    String serviceamount = uc.FormatNumber(Double.parseDouble(s.serviceamount.replace(",",""))) + " " + s.servicecurrencyCode;
                    String paymentname = gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelName;
                    // Built the same way as purchaseamount. It is passed to the dialog as its
                    // TotalAmount argument.
                    String remamount=uc.FormatNumber(Double.parseDouble(s.paymentamount.replace(",",""))) + " " + s.paymentcurrencycode;
                        confirmationDialogue1(s.TrackID, s.msisdn, s.serviceName, paymentname, remamount, commissionText, purchaseamount, serviceamount);

                } else {
                    Intent i=new Intent(context, LoginActivity.class);
                    // This activity is not finished before the login screen opens, so it stays on
                    // the back stack underneath it.
                    i.putExtra("ReturnBackOnSamePage", true);
                    startActivity(i);
                }
                }
                break;
            case R.id.paymentchannel:
                // The adapter shows gs.PaymentChannels in list order, so a clicked row position
                // can be used directly as the channel index.
                PaymentChannelAdapter adapter=new PaymentChannelAdapter(context, R.layout.country_tab1, gs.PaymentChannels);
                    final Dialog settingsDialog = new Dialog(context,R.style.CustomDialog);
                    // Window features must be requested before content is set, so this call has to
                    // come before setContentView further down.
                    settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);


                    LayoutInflater inflater = ((LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
                    View popup = inflater.inflate(
                            R.layout.country_list_popup1, null, false);

                    TextView title=(TextView) popup.findViewById(R.id.title);
                    title.setText(getResources().getString(R.string.spayment_type));


                    ListView listView=(ListView) popup.findViewById(R.id.listView);
                    listView.setAdapter(adapter);

                    listView.setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {
                            // Only the selection and the labels change here. The payment entity is
                            // rebuilt from this index when pay is tapped.
                            selectedpaymentchannel=position;
                            titlepaymentchannel.setText(
                                    gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelName);

                            // Recomputes commission and total for the newly chosen channel from
                            // the same subtotal st.
                            CalAmount amount=CaculateFinalAmount();
                            commission.setText(uc.FormatNumber(amount.Commission)+" "+cc);
                            total.setText(uc.FormatNumber(amount.Amount) + " " + cc);
                            settingsDialog.cancel();
                        }
                    });



                    Button Cancel=(Button)popup.findViewById(R.id.cancel);

                    Cancel.setOnClickListener(new OnClickListener(){

                        @Override
                        public void onClick(View v) {
                           settingsDialog.cancel();

                        }});
                    settingsDialog.setContentView(popup);
                    settingsDialog.show();

                break;
        }
    }

    /**
     * Builds a multi-line summary and shows it with cancel and submit buttons. The commission
     * parameter hides the TextView field of the same name, and only its emptiness is used here.
     * The Arabic and non-Arabic branches build the same lines in the same order, so an edit to one
     * should be mirrored in the other.
     */
    private void confirmationDialogue1(String TrackID, String msisdn, String serviceName, String paymentOption, String TotalAmount, String commission, String purchaseamount, String amount) {
        final Dialog dialog=new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.summerydialogue1);
        // A transparent window background means only the inflated layout draws anything, centred
        // on the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        TextView text=(TextView)dialog.findViewById(R.id.text);

        String confirmation = "";
        if(lang.toLowerCase().equals("ar")) {
           confirmation =uc.GetString( R.string.srefNo,context)+": "+TrackID+"\n";

            // serviceType comes from UniversityInfo.ServiceCategoryCode. The exact value
            // "Universities" labels msisdn as a student ID, and any other value labels it as a
            // meter number.
            if(s.serviceType.equals("Universities"))
                confirmation = confirmation+  uc.GetString( R.string.StudentID,context) + ": " + msisdn + "\n";
            else
                confirmation = confirmation+  uc.GetString( R.string.MeterNo,context)+": "+msisdn+"\n";

            confirmation = confirmation +  uc.GetString( R.string.sservice,context)+": "+serviceName+"\n";
            confirmation = confirmation +  uc.GetString( R.string.spayment_type,context)+": "+paymentOption+"\n";
            confirmation = confirmation +  uc.GetString( R.string.ServiceAmount,context)+": "+amount+"\n";
           // The total line appears only when setDataAfterValidation found a matching commission
           // rule.
           if(!commission.isEmpty())
               confirmation = confirmation +  uc.GetString( R.string.stot,context)+": "+TotalAmount+"\n";

        }
        else {
            confirmation =uc.GetString( R.string.srefNo,context)+": "+TrackID+"\n";

            if(s.serviceType.equals("Universities"))
                confirmation = confirmation+  uc.GetString( R.string.StudentID,context) + ": " + msisdn + "\n";
            else
                confirmation = confirmation+  uc.GetString( R.string.MeterNo,context)+": "+msisdn+"\n";

            confirmation = confirmation +  uc.GetString( R.string.sservice,context)+": "+serviceName+"\n";
            confirmation = confirmation +  uc.GetString( R.string.spayment_type,context)+": "+paymentOption+"\n";
            confirmation = confirmation +  uc.GetString( R.string.ServiceAmount,context)+": "+amount+"\n";
            if(!commission.isEmpty())
                confirmation = confirmation +  uc.GetString( R.string.stot,context)+": "+TotalAmount+"\n";
        }

        text.setText(confirmation);



        Button cancel=(Button)dialog.findViewById(R.id.scancel);
        Button submit=(Button)dialog.findViewById(R.id.sSubmit);

        cancel.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }});
        // Submit hands over the entity built by the latest setDataAfterValidation call, so the
        // dialog must only be opened after that call.
        submit.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, PaymentActivity.class);
                i.putExtra("ServicePaymentDetails", s);
                startActivity(i);
                // The dialog is closed after PaymentActivity starts, and this activity remains
                // underneath it.
                dialog.cancel();
            }});


        dialog.show();
    }

    // Threshold type "1" applies the commission below the threshold, type "2" above it.
    CalAmount CaculateFinalAmount() {

        // Amount starts at the subtotal, so when no rule matches the total shown equals the
        // subtotal.
        CalAmount cmt=new CalAmount();
        cmt.Amount=st;
        // Only the first two commission entries are examined. Any entries after index 1 are
        // ignored.
        if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.size() > 0) {

            if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.size() > 0) {
                // Worked example for a FIXED rule with threshold type "1", threshold 100 and
                // commission 5: st = 50 is below 100, so Commission becomes 5 and Amount becomes
                // 55.
                double amount = st;
                if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                        0).PaymentChannelCommissionType.equals("FIXED")) {
                    double ammishen = Double.parseDouble(
                            gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(0).PaymentChannelTreshold);
                    if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                            0).PaymentChannelTresholdType.equals("1")) {
                        // The comparison is strict, so an amount exactly equal to the threshold
                        // gets no commission under either threshold type.
                        if (amount < ammishen) {
                            cmt.Commission=Double.parseDouble(gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(0).PaymentChannelCommission);
                            amount = amount + cmt.Commission;
                            cmt.Amount=amount;

                        }

                    } else if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                            0).PaymentChannelTresholdType.equals("2")) {
                        if (amount > ammishen) {
                            cmt.Commission=Double.parseDouble(gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(0).PaymentChannelCommission);
                            amount = amount + cmt.Commission;
                            cmt.Amount=amount;
                        }
                    }
                } else {
                    // In this branch PaymentChannelTreshold is still the threshold, and
                    // PaymentChannelCommission is read as a percentage below.
                    double commissionpresent = Double.parseDouble(
                            gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(0).PaymentChannelTreshold);
                    if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                            0).PaymentChannelTresholdType.equals("1")) {
                        if (amount < commissionpresent) {
                            double channelcommissionpresent = Double.parseDouble(
                                    gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(0).PaymentChannelCommission);

                            // Worked example with threshold type "2", threshold 100 and rate 2: st
                            // = 200 is above 100, so the commission is 200 × 2 / 100 = 4 and
                            // Amount becomes 204.
                            double commissionamount = (channelcommissionpresent * amount) / 100;
                            cmt.Commission=commissionamount;
                            amount = amount + commissionamount;
                            cmt.Amount=amount;

                        }

                    } else if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                            0).PaymentChannelTresholdType.equals("2")) {
                        if (amount > commissionpresent) {
                            double channelcommissionpresent = Double.parseDouble(
                                    gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(0).PaymentChannelCommission);

                            double commissionamount = (channelcommissionpresent * amount) / 100;
                            cmt.Commission=commissionamount;
                            amount = amount + commissionamount;
                            cmt.Amount=amount;
                        }
                    }
                }
            }
            // The second rule also starts from st, not from the first rule's result. When it
            // matches, it overwrites both Commission and Amount. For example, with st = 50, rule 0
            // (FIXED, type "1", threshold 100, commission 5) gives 55. Then rule 1 (percentage,
            // type "2", threshold 40, rate 2) matches and leaves Commission 1 and Amount 51.
            if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.size() > 1) {
                double amount = st;
                if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                        1).PaymentChannelCommissionType.equals("FIXED")) {
                    double ammishen = Double.parseDouble(
                            gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(1).PaymentChannelTreshold);
                    if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                            1).PaymentChannelTresholdType.equals("1")) {
                        if (amount < ammishen) {
                            cmt.Commission=Double.parseDouble(gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(1).PaymentChannelCommission);
                            amount = amount + cmt.Commission;
                            cmt.Amount=amount;

                        }

                    } else if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                            1).PaymentChannelTresholdType.equals("2")) {
                        if (amount > ammishen) {
                            cmt.Commission=Double.parseDouble(gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(1).PaymentChannelCommission);
                            amount = amount + cmt.Commission;
                            cmt.Amount=amount;
                        }
                    }
                } else {
                    double commissionpresent = Double.parseDouble(
                            gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(1).PaymentChannelTreshold);
                    if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                            1).PaymentChannelTresholdType.equals("1")) {
                        if (amount < commissionpresent) {
                            double channelcommissionpresent = Double.parseDouble(
                                    gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(1).PaymentChannelCommission);

                            double commissionamount = (channelcommissionpresent * amount) / 100;
                            cmt.Commission=commissionamount;
                            amount = amount + commissionamount;
                            cmt.Amount=amount;

                        }

                    } else if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                            1).PaymentChannelTresholdType.equals("2")) {
                        if (amount > commissionpresent) {
                            double channelcommissionpresent = Double.parseDouble(
                                    gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(1).PaymentChannelCommission);

                            double commissionamount = (channelcommissionpresent * amount) / 100;
                            cmt.Commission=commissionamount;
                            amount = amount + commissionamount;
                            cmt.Amount=amount;
                        }
                    }
                }
            }
        }

        return cmt;
    }

    /**
     * Repeats the commission rules of CaculateFinalAmount but records formatted strings. It then
     * fills the payment entity from the chosen channel, the voucher bill, UniversityInfo and
     * preferences.
     */
    void setDataAfterValidation() {
        // A fresh entity on each pay tap keeps values from an earlier tap or channel out of the
        // new request.
        s=new ServicePaymentEntity();

        // Default payment amount when no rule matches: the formatted subtotal.
        s.paymentamount=uc.FormatNumber(st);
        // Cleared so that a commission from an earlier tap does not make the dialog show a total
        // line.
        commissionText = "";
        if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.size() > 0) {

            if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.size() > 0) {
                double amount = st;
                if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                        0).PaymentChannelCommissionType.equals("FIXED")) {
                    double ammishen = Double.parseDouble(
                            gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(0).PaymentChannelTreshold);
                    if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                            0).PaymentChannelTresholdType.equals("1")) {
                        if (amount < ammishen) {
                            double channelcommissionpresent = Double.parseDouble(
                                    gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(0).PaymentChannelCommission);
                            commissionText=uc.FormatNumber(channelcommissionpresent);
                            amount = amount + channelcommissionpresent;

                        }

                    } else if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                            0).PaymentChannelTresholdType.equals("2")) {
                        if (amount > ammishen) {
                            double channelcommissionpresent = Double.parseDouble(
                                    gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(0).PaymentChannelCommission);
                            commissionText=uc.FormatNumber(channelcommissionpresent);
                            amount = amount + channelcommissionpresent;
                        }
                    }
                    // For rule 0 this write is unconditional. When no rule matched, amount still
                    // equals st, so the result matches the default set above.
                    s.paymentamount=uc.FormatNumber(amount);
                } else {
                    double commissionpresent = Double.parseDouble(
                            gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(0).PaymentChannelTreshold);
                    if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                            0).PaymentChannelTresholdType.equals("1")) {
                        if (amount < commissionpresent) {
                            double channelcommissionpresent = Double.parseDouble(
                                    gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(0).PaymentChannelCommission);

                            double commissionamount = (channelcommissionpresent * amount) / 100;
                            commissionText=uc.FormatNumber(commissionamount);
                            amount = amount + commissionamount;

                        }

                    } else if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                            0).PaymentChannelTresholdType.equals("2")) {
                        if (amount > commissionpresent) {
                            double channelcommissionpresent = Double.parseDouble(
                                    gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(0).PaymentChannelCommission);

                            double commissionamount = (channelcommissionpresent * amount) / 100;
                            commissionText=uc.FormatNumber(commissionamount);
                            amount = amount + commissionamount;
                        }
                    }
                    s.paymentamount=uc.FormatNumber(amount);
                }
            }
            if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.size() > 1) {
                double amount = st;
                if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                        1).PaymentChannelCommissionType.equals("FIXED")) {
                    double ammishen = Double.parseDouble(
                            gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(1).PaymentChannelTreshold);
                    if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                            1).PaymentChannelTresholdType.equals("1")) {
                        if (amount < ammishen) {
                            double channelcommissionpresent = Double.parseDouble(
                                    gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(1).PaymentChannelCommission);
                            commissionText=uc.FormatNumber(channelcommissionpresent);
                            amount = amount + channelcommissionpresent;

                        }

                    } else if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                            1).PaymentChannelTresholdType.equals("2")) {
                        if (amount > ammishen) {
                            double channelcommissionpresent = Double.parseDouble(
                                    gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(1).PaymentChannelCommission);
                            commissionText=uc.FormatNumber(channelcommissionpresent);
                            amount = amount + channelcommissionpresent;
                        }
                    }
                    // Rule 1 writes only when it changed the amount, so a non-matching second rule
                    // keeps rule 0's result. A matching rule 1 replaces it, as in
                    // CaculateFinalAmount.
                    if (amount != st) s.paymentamount=uc.FormatNumber(amount);
                } else {
                    double commissionpresent = Double.parseDouble(
                            gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(1).PaymentChannelTreshold);
                    if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                            1).PaymentChannelTresholdType.equals("1")) {
                        if (amount < commissionpresent) {
                            double channelcommissionpresent = Double.parseDouble(
                                    gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(1).PaymentChannelCommission);

                            double commissionamount = (channelcommissionpresent * amount) / 100;
                            commissionText=uc.FormatNumber(commissionamount);
                            amount = amount + commissionamount;

                        }

                    } else if (gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(
                            1).PaymentChannelTresholdType.equals("2")) {
                        if (amount > commissionpresent) {
                            double channelcommissionpresent = Double.parseDouble(
                                    gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsCommission.get(1).PaymentChannelCommission);

                            double commissionamount = (channelcommissionpresent * amount) / 100;
                            commissionText=uc.FormatNumber(commissionamount);
                            amount = amount + commissionamount;
                        }
                    }
                    // Same guard for a percentage second rule. A zero rate that matches leaves the
                    // amount at st, so nothing is written.
                    if (amount != st) s.paymentamount=uc.FormatNumber(amount);
                }
            }
        }
        // Logging happens only when the global LOG switch is on.
        if (gs.LOG)
            Log.i("FinalAMOUNT", s.paymentamount);
        if (gs.LOG)
            Log.i("PaymentChannelCode", gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelCode);

            s.ServiceCode=tse.Voucher.ServiceCode;
            // The channel code also becomes the prefix of both description fields below.
            s.paymentchannel=gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelCode;
            s.PaymentType=gs.PaymentChannels.get(selectedpaymentchannel).PaymentType;
            s.paymentcurrencycode=gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelThreeCurrencyCode;
            s.servicecurrencyCode=tse.Voucher.ServiceThreeCurrencyCode;
            s.URL = gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelLink;
            // The country code is read from secure preferences, not from the channel or the
            // voucher.
            s.country=securePreferences.getString(Constant.CCountryTwoLetterCode);
        // The tunnel is chosen from the channel's tunnel list using the final payment amount, with
        // commas removed so Double.valueOf can parse it.
        s.tunnel=uc.GetTunnel(gs.PaymentChannels.get(selectedpaymentchannel).PaymentChannelsTunnels, Double.valueOf(s.paymentamount.replace(",","")));
            s.TrackID=TrackId;
        // serviceamount is the subtotal without commission, while paymentamount includes any
        // matched commission.
        s.serviceamount=uc.FormatNumber(st);


        s.EPayBillRecID=tse.Voucher.unibill.EPayBillRecID;
        s.FeeAmount=FeeAmount;
        s.Amount=Amount;

        // Channel code followed by track id, with no separator. For example, codes "AB" and "77"
        // give "AB77".
        s.description=s.paymentchannel+s.TrackID;
        s.description2=s.paymentchannel+s.TrackID;
        s.BillNumber=tse.Voucher.unibill.BillNumber;
        s.BillingAcct=tse.Voucher.unibill.BillingAccount;
        s.SequenceAmounts=tse.Voucher.unibill.SequenceAmounts;
        // "novalue" marks a missing bill reference. In that case EPayBillRecID is sent as the
        // payment reference instead.
        if(tse.Voucher.unibill.BillRefInfo.equals("novalue"))
            s.PmtRefInfo=tse.Voucher.unibill.EPayBillRecID;
        else
            s.PmtRefInfo=tse.Voucher.unibill.BillRefInfo;
        s.msisdn=tse.Voucher.unibill.msisdn;

           // Copied as it is, so it can still hold "novalue" even when PmtRefInfo fell back to
           // EPayBillRecID.
           s.BillRefInfo=tse.Voucher.unibill.BillRefInfo;


        // This value drives the "Universities" label choice in the confirmation dialog.
        s.serviceType=UniversityInfo.ServiceCategoryCode;
        s.ServiceGroupType=UniversityInfo.ServiceGroupType;
        // Taken from the voucher's own selectedPaymentChannel, not from the channel chosen on this
        // screen.
        s.WalletBalance=tse.Voucher.selectedPaymentChannel.WalletBalance;
        // Picked by uc.getString from UniversityInfo's translations and companyName for the device
        // language computed in onCreate.
        s.serviceName=uc.getString(UniversityInfo.Translations, UniversityInfo.companyName, lang);


    }


}
