/*
 * Shows one gift card brand and collects its denomination, quantity, purchaser details, optional
 * recipient details and payment channel, then prices the order and passes it on for payment.
 * onCreate reads the brand and service details from the launching intent. setData wires the
 * widgets and picks a default product and channel, and getAmount previews the fees for one unit
 * whenever the product or channel changes. Pressing Next validates the form, multiplies the price
 * by the quantity and, with an active login, runs setDataAfterValidation, which fills
 * servicePayment and starts GetTrackIDService. That task's result opens a summary dialog whose
 * submit saves the names and calls Pay, which opens the payment, wallet-confirmation or login
 * screen.
 */
package com.lordavio.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.model.BranchDetails;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.Products;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.model.TrackIDEntity;
import com.lordavio.model.ValidityCheck;
import com.lordavio.model.VoucherServiceDetailEntity;
import com.lordavio.payment_receipt.FingerPrintActivity;
import com.lordavio.payment_receipt.PaymentActivity;
import com.lordavio.payment_receipt.WalletPasswordActivity;
import com.lordavio.utility.ContainerPaymentChannelAdapter;
import com.lordavio.utility.GiftCardAmountDropDown;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for Next, the payment type button and the amount drop-down, and
 * onClick tells them apart by view ID.
 */
public class GiftCardDetail extends Activity implements
        OnClickListener {
    TextView receipient, txtReceipientFirstName, txtReceipientLastName,
			 txtReceipientEmail, txtTittle, conversion, commission;
    LinearLayout next;
    EditText edtAmount, edtQty,
			 edtPurcahserFirstName, edtPurcahserLastName, edtPurcahserEmail,
			 edtRecepientFirstName, edtRecepientLastName, edtRecepientEmail;
    Button amntDropDown, paymenttype, minus, plus;
	BranchDetails branchDetail;
    /**
     * Index into branchDetail.productArray of the chosen product. It is -1 until setData finds at
     * least one product or the user picks one, and the fixed-price paths that index the list need
     * one of those to have happened first.
     */
    int selectedAmount = -1;
    /**
     * After getAmount or a drop-down pick, amount holds the unit amount, but after Next passes
     * validation it holds the quantity-multiplied total, which setDataAfterValidation reads. Both
     * pricing methods refresh pc from the selected channel's currency code.
     */
    String amount,  pc, lang, com_2 = "";
    Context context;
    SecurePreferences securePreferences;
	TelecomOperatorEntity voucher;
	/**
	 * getAmount replaces servicePayment, and setDataAfterValidation replaces it again. The track
	 * ID callback, the summary dialog and Pay all read the instance built by
	 * setDataAfterValidation, so getAmount must not run between that call and Pay.
	 */
	ServicePaymentEntity servicePayment;
    VoucherServiceDetailEntity tse;
	GlobalState gs;
    UtilityClass uc;
	Dialog loadingDialog;
    ScrollView scrollView;
    ImageView selectedLogo;
    CheckBox checkBox;
	/**
	 * The purchaser and receiver fields are a snapshot of the form, taken when Next is pressed.
	 * The receiver values are empty strings while the recipient box is unchecked, and the summary
	 * dialog's submit later fills any empty one from the purchaser values.
	 */
	String cc ="",
			id, purchaserFirstName, purchaserLastName, purchaserEmail,
			receiverFirstName,receiverLastName,receiverEmail,qty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_card_detail);
		// Both extras must be present, because setData reads fields of each. A failure there lands
		// in its catch, which shows the generic error dialog.
		branchDetail = (BranchDetails) getIntent().getSerializableExtra("brandDetail");
        tse = (VoucherServiceDetailEntity) getIntent().getSerializableExtra(
                "tse");
        context = GiftCardDetail.this;
        // The lower-cased language code is later compared with "ar" and "fr" to choose
        // translations, and it is also passed to getComString.
        lang = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
        uc = new UtilityClass();
        gs = new GlobalState();
		securePreferences = new SecurePreferences(context,gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		cc = securePreferences.getString(Constant.CCountryTwoLetterCode);
        // setData runs first so that the widgets exist. setPayentChannels then labels each channel
        // with its wallet or login state for the channel chooser.
        setData();
		setPayentChannels();
    }

    /**
     * Looks up and wires every widget, restores the saved names, sets the default product and
     * payment channel, and shows the first price preview. The whole body sits in one try, so a
     * failure part way through skips the rest of the wiring.
     */
    void setData() {
        try {
            txtTittle = (TextView) findViewById(R.id.title);
			txtTittle.setText(branchDetail.Name);
            edtAmount = (EditText) findViewById(R.id.amount);
            amntDropDown = (Button) findViewById(R.id.amntDropDown);
            amntDropDown.setOnClickListener(GiftCardDetail.this);

            //  Receipient Checkbox
            checkBox = (CheckBox) findViewById(R.id.receipientchk);


            paymenttype = (Button) findViewById(R.id.paymenttype);

            // Purchaser
            edtPurcahserFirstName = (EditText) findViewById(R.id.edtPurchaserFirstName);
            edtPurcahserLastName = (EditText) findViewById(R.id.edtPurchaserLastName);
            edtPurcahserEmail = (EditText) findViewById(R.id.edtPurchaserEmail);


            //  Receipient
            edtRecepientFirstName = (EditText) findViewById(R.id.edtReceipientFirstName);
            edtRecepientLastName = (EditText) findViewById(R.id.edtReceipientLastName);
            edtRecepientEmail = (EditText) findViewById(R.id.edtReceipientEmail);

            //  Quantity
            edtQty = (EditText) findViewById(R.id.qty);

            //  scroll
            scrollView = (ScrollView) findViewById(R.id.scroll);

            // The quantity can't be typed, so only the minus and plus buttons change it.
            edtQty.setEnabled(false);
            receipient = (TextView) findViewById(R.id.receipient);
            txtReceipientEmail = (TextView) findViewById(R.id.txtReceipientEmail);
            txtReceipientFirstName = (TextView) findViewById(R.id.txtReceipientFirstName);
            txtReceipientLastName = (TextView) findViewById(R.id.txtReceipientLastName);
			// This runs only after all six form fields have been looked up, because it writes the
			// saved purchaser and recipient values into them.
			getPreferences();

            next = (LinearLayout) findViewById(R.id.Next);
            next.setOnClickListener(GiftCardDetail.this);
            // Both texts must be found before any getAmount call below, since getAmount clears
            // both of them first.
            conversion = (TextView) findViewById(R.id.conversion);
			commission = (TextView) findViewById(R.id.commission);

            // Hiding the recipient fields does not clear their text. Values loaded from
            // preferences are read on Next only while the box is checked.
            checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked){
                        edtRecepientFirstName.setVisibility(View.VISIBLE);
                        edtRecepientLastName.setVisibility(View.VISIBLE);
                        edtRecepientEmail.setVisibility(View.VISIBLE);
                        receipient.setVisibility(View.VISIBLE);
                        txtReceipientEmail.setVisibility(View.VISIBLE);
                        txtReceipientFirstName.setVisibility(View.VISIBLE);
                        txtReceipientLastName.setVisibility(View.VISIBLE);
                        // The recipient fields have only just been made visible, so scrollToView
                        // moves them into view if none of the last name field can be seen.
                        scrollToView(scrollView,edtRecepientLastName);
                    }
                    else {
                        edtRecepientFirstName.setVisibility(View.GONE);
                        edtRecepientLastName.setVisibility(View.GONE);
                        edtRecepientEmail.setVisibility(View.GONE);
                        receipient.setVisibility(View.GONE);
                        txtReceipientEmail.setVisibility(View.GONE);
                        txtReceipientFirstName.setVisibility(View.GONE);
                        txtReceipientLastName.setVisibility(View.GONE);
                    }
                }
            });

            minus = (Button) findViewById(R.id.minus);
            plus = (Button) findViewById(R.id.plus);

            // The first product becomes the default so the form can be priced at once. With an
            // empty list, selectedAmount stays -1 and amount is not set here.
            if (branchDetail.productArray.size() > 0) {
                selectedAmount = 0;
                amount = branchDetail.productArray.get(selectedAmount).value;
                amntDropDown.setText(branchDetail.productArray
                        .get(selectedAmount).displayName);
                getAmount();
            }

            // For fixed denominations, the free-text amount is hidden and the product picker is
            // shown instead. For any other value, the visibility the layout gives these two views
            // is left as it is.
            if (branchDetail.SupportsVariableAmountDenominations.equalsIgnoreCase("False")){
                amntDropDown.setVisibility(View.VISIBLE);
                edtAmount.setVisibility(View.GONE);
            }

            minus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // An empty field counts as 1, and the value never drops below 1: 3 becomes
                        // 2, and 1 stays 1. A non-numeric value makes parseInt throw, and that is
                        // caught and logged, leaving the field unchanged.
                        String val = edtQty.getText().toString();
                        if (val.isEmpty()) {
                            val = "1";
                        }
                        int value = Integer.parseInt(val);
                        if (value > 1)
                            value = value - 1;
                        edtQty.setText(String.valueOf(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            plus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // An empty field also counts as 1 here, so the first press on an empty
                        // field shows 2. No upper limit is applied.
                        String val = edtQty.getText().toString();
                        if (val.isEmpty())
                            val = "1";
                        int value = Integer.parseInt(val);
                        value = value + 1;
                        edtQty.setText(String.valueOf(value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

			selectedLogo = (ImageView) findViewById(R.id.selectedLogo);
			// An empty URL loads no logo. Otherwise Picasso fills the image view once the download
			// completes.
			if (!branchDetail.LogoThumbnailImageUrl.isEmpty()) {
                Picasso.with(this).load(branchDetail.LogoThumbnailImageUrl).into(selectedLogo);
			}

            paymenttype = (Button) findViewById(R.id.paymenttype);
            paymenttype.setOnClickListener(GiftCardDetail.this);

			// The default channel is the first child of the first channel group when that group
			// has children, and otherwise the group itself. The preview is then recomputed for it.
			// With no channels at all, the selection stays as the intent delivered it.
			if (tse.Voucher.PaymentChannel.size() > 0) {
				if (tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.size() > 0) {
					tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0);
					paymenttype.setText(tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0).PaymentChannelName);
				} else {
					tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(0);
					paymenttype.setText(tse.Voucher.PaymentChannel.get(0).PaymentChannelName);
				}
				getAmount();
			}

        } catch (Exception e) {
            // Any failure while wiring the screen ends setup early and shows the generic error
            // dialog. Widgets not reached by then stay without listeners.
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,
                    context);
        }
    }

    /**
     * Returns to MainActivity. With CLEAR_TOP, the activities above an existing MainActivity in
     * the task are finished instead of a new copy being stacked on them.
     */
    public void Home(View v) {
        Intent in = new Intent(GiftCardDetail.this, MainActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Next:
				// The form is copied into fields here, because the pricing, summary and save steps
				// later read these fields rather than the views.
				purchaserFirstName = edtPurcahserFirstName.getText().toString();
				purchaserLastName = edtPurcahserLastName.getText().toString();
				purchaserEmail = edtPurcahserEmail.getText().toString();
				qty = edtQty.getText().toString();
                // Variable-amount brands take the typed amount. Others take the chosen product's
                // value, which needs a valid selectedAmount.
                if (branchDetail.SupportsVariableAmountDenominations.equalsIgnoreCase("True")){
                    amount = edtAmount.getText().toString();
                }
                else{
                    amount = branchDetail.productArray.get(selectedAmount).value;
                }
				// An unchecked recipient box gives empty receiver values, even when the hidden
				// fields still hold saved text.
				receiverEmail = checkBox.isChecked() ? edtRecepientEmail.getText().toString() : "";
				receiverFirstName = checkBox.isChecked() ? edtRecepientFirstName.getText().toString() : "";
				receiverLastName = checkBox.isChecked() ? edtRecepientLastName.getText().toString() : "";
				// The checks run in a fixed order: amount, range, email, first name, last name.
				// Each failure shows one toast and stops, so only the first problem is reported.
				if (amount.isEmpty()) {
					Toast.makeText(GiftCardDetail.this,
                            getResources().getString(R.string.ERRAmount), Toast.LENGTH_LONG)
							.show();
					return;
				}

				if (branchDetail.SupportsVariableAmountDenominations.equalsIgnoreCase("True")) {
                    /*CHECKING FOR RANGE*/
                    double min = Double.parseDouble(branchDetail.VariableAmountDenominationMinimumValue);
                    double max = Double.parseDouble(branchDetail.VariableAmountDenominationMaximumValue);
                    double am = Double.parseDouble(amount);
                    // Both bounds are inclusive, so an amount equal to the minimum or the maximum
                    // is accepted. With min 10 and max 500, 10 passes and 9.99 fails.
                    if (!(am >= min && am <= max)) {
                        Toast.makeText(GiftCardDetail.this,
                                getResources().getString(R.string.errRange) + " " + min + " and " + max, Toast.LENGTH_LONG)
                                .show();
                        return;
                    }
                }

				if (purchaserEmail.isEmpty()) {
					Toast.makeText(GiftCardDetail.this,
                            getResources().getString(R.string.errpurchaserEmail), Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (purchaserFirstName.isEmpty()) {
					Toast.makeText(GiftCardDetail.this,
                            getResources().getString(R.string.errpurchaserFirstName), Toast.LENGTH_LONG)
							.show();
					return;
				}
				if (purchaserLastName.isEmpty()) {
					Toast.makeText(GiftCardDetail.this,
                            getResources().getString(R.string.errpurchaserLastName), Toast.LENGTH_LONG)
							.show();
					return;
				}

                // Quantity times unit price, e.g. qty "3" and amount "25" gives 75.0, stored back
                // as "75.0"; setDataAfterValidation charges this product.
                double damnt = Integer.parseInt(edtQty.getText().toString());
                double damount = Double.parseDouble(amount);
                damnt = damnt * damount;
                amount = String.valueOf(damnt);

				// The route depends on login state. An active session prices the order and
				// requests a track ID now. An Activation value of "1" asks the user to log in
				// again, and anything else opens the login screen. Both login routes come back
				// through onActivityResult, which only refreshes the channel labels, so Next must
				// be pressed again.
				if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
					setDataAfterValidation();
				} else if (securePreferences.getString(Constant.Activation).equals("1")) {
					previousUserNotifyDialog();
				} else {
					Intent in = new Intent(context, LoginActivity.class);
					in.putExtra("ActivityResult", true);
					in.putExtra("ReturnBackOnSamePage", true);
					startActivityForResult(in, 1);
				}
                break;
            case R.id.paymenttype:
                // Builds a dialog with no title that lists the channel groups from
                // tse.Voucher.PaymentChannel. Picking a channel updates
                // tse.Voucher.selectedPaymentChannel, the button label and the preview.
                final Dialog settingsDialog = new Dialog(context,R.style.CustomDialog);
                settingsDialog.getWindow().requestFeature(
                        Window.FEATURE_NO_TITLE);
				ContainerPaymentChannelAdapter cpchannel = new ContainerPaymentChannelAdapter(GiftCardDetail.this, tse.Voucher.PaymentChannel);
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.payment_expandable_list,null, false);
				ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.expandableListView);
                expandableListView.setAdapter(cpchannel);
                TextView title = (TextView) view.findViewById(R.id.title);
				title.setText(getResources().getString(R.string.selectPaymentChannel));

				expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
						// A group without children is itself a choice, so expanding it acts as a
						// click. Groups with children just expand, and the choice is then made in
						// onChildClick.
						if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.size() <= 0) {
							// Codes ending in "-W" are wallet channels and need an active login
							// first. A Balance reading the addAccount text only shows a toast.
							if (tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W")
									&& !securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
								Intent in = new Intent(context,
										LoginActivity.class);
								in.putExtra("ActivityResult", true);
								startActivityForResult(in, 1);
							} else if (tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W")
									&& tse.Voucher.PaymentChannel.get(groupPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
								Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
							} else {
								tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition);
								paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
								getAmount();
							}
							// Closes the chooser whichever branch ran, including after the login
							// screen has been started.
							settingsDialog.cancel();
						}
					}
				});

				expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {

						// The same wallet checks as the group case apply here, with one more: a
						// child is selected only when nullCheck accepts its WalletBalance, and
						// otherwise a noAccount toast appears. Returning false leaves the click to
						// the list's default handling. The dialog closes in every case.
						if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W")
								&& !securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
							Intent in = new Intent(context,
									LoginActivity.class);
							in.putExtra("ActivityResult", true);
							startActivityForResult(in, 1);
						} else if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W")
								&& tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount))) {
							Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
						} else if (uc.nullCheck(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).WalletBalance)) {
							tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition);
							paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);
							getAmount();
						} else {
							Toast.makeText(context, getResources().getString(R.string.noAccount), Toast.LENGTH_LONG).show();
						}
						settingsDialog.cancel();
						return false;
					}
				});

				Button cancle = (Button) view.findViewById(R.id.cancel);
                cancle.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        settingsDialog.cancel();

                    }
                });
                settingsDialog.setContentView(view);

                settingsDialog.show();
                break;
            case R.id.amntDropDown:
                // The adapter is built over the same productArray, so a list position is directly
                // the index stored in selectedAmount.
                final ArrayList<Products> list = branchDetail.productArray;
                GiftCardAmountDropDown adp = new GiftCardAmountDropDown(context,
                        R.layout.amountselect, list);

                final Dialog settingsDialog1 = new Dialog(context,R.style.CustomDialog);
                settingsDialog1.getWindow().requestFeature(
                        Window.FEATURE_NO_TITLE);
                LayoutInflater inflater1 = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view1 = inflater1.inflate(R.layout.country_list_popup1,
						null, false);
                TextView title1 = (TextView) view1.findViewById(R.id.title);
                title1.setText(getResources().getString(R.string.chooseProduct));
                ListView listView = (ListView) view1.findViewById(R.id.listView);
                listView.setAdapter(adp);
                listView.requestFocus();
                listView.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The index, the label and the unit amount are updated together before the
                        // preview is recomputed, since getAmount reads the product through
                        // selectedAmount.
                        selectedAmount = position;
                        amntDropDown.setText(branchDetail.productArray
                                .get(selectedAmount).displayName);
                        amount = branchDetail.productArray.get(selectedAmount).value;
                        settingsDialog1.cancel();
                        getAmount();
                    }

                });
                Button cancle1 = (Button) view1.findViewById(R.id.cancel);
                cancle1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        settingsDialog1.cancel();

                    }
                });

                settingsDialog1.setContentView(view1);

                settingsDialog1.show();
                break;
        }
    }

    /**
     * Asks the user to log in again. Yes opens the login screen for a result with request code 1
     * and the flag to come back to this page. Cancel only closes the dialog.
     */
    void previousUserNotifyDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		alertDialog.setTitle(getResources().getString(R.string.Login));
		alertDialog
                .setMessage(getResources().getString(R.string.registerAgain));

		// Setting Positive "Yes" Button
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent in = new Intent(context, LoginActivity.class);
						in.putExtra("ActivityResult", true);
						in.putExtra("ReturnBackOnSamePage", true);
						startActivityForResult(in, 1);
					}
				});

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}

	/**
	 * Reprices the quantity-multiplied amount for the selected channel, fills a fresh
	 * servicePayment and a TrackIDEntity, checks the limits and then starts GetTrackIDService. The
	 * fee arithmetic mirrors getAmount's but works on the total, so the two methods must change
	 * together.
	 */
	void setDataAfterValidation() {

		servicePayment = new ServicePaymentEntity();
		com_2 = "";

		pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
		double am = Double.parseDouble(amount);
		servicePayment.serviceamount = uc.FormatNumber(am);

        if (GlobalState.LOG)Log.i("CONVERSIONRATE", " " + tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate);
		
		// With the same currency, the amount passes through unconverted. Otherwise it is
		// multiplied by the channel's rate with commas stripped. For example, amount 75.0 and rate
		// "1,200" give 90000.0, which FormatNumber then formats for paymentamount and the
		// conversion line.
		if (tse.Voucher.ServiceThreeCurrencyCode.equals(pc)) {
			servicePayment.paymentamount = amount;
			conversion.setVisibility(View.GONE);
		} else {
			double converstionRate = Double
					.parseDouble(tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate
							.replace(",",""));
			double v = Double.parseDouble(amount);
			servicePayment.paymentamount = uc.FormatNumber(converstionRate * v);

            conversion.setVisibility(View.VISIBLE);
            conversion.setText(v + " " + tse.Voucher.ServiceThreeCurrencyCode
					+ " = " + servicePayment.paymentamount + " "
					+ tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode);
		}

		// Each fee helper gets the converted payment amount, and negative results are clamped to
		// 0. Cashback is computed after VAT and commission and is given their clamped values.
		double vat = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, servicePayment.paymentamount);
		vat = vat > 0.0 ? vat : 0.0;

		double customervat = uc.getCommission(tse.Voucher.selectedPaymentChannel, servicePayment.paymentamount);
		customervat = customervat > 0.0 ? customervat : 0.0;

		double cashback = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, servicePayment.paymentamount,vat, customervat);
		cashback = cashback > 0.0 ? cashback : 0.0;

		// Commas are stripped before parsing so that a formatted amount reads back as a number.
		// Only VAT and commission are added to the charge, while cashback is shown but not added.
		// With a base of 100, commission 2 and VAT 5, the charge is 107 before formatting.
		double totalVoucherAmount = Double.parseDouble(servicePayment.paymentamount.replace(",",""));
		servicePayment.paymentamount = uc.FormatNumber(totalVoucherAmount+ vat + customervat);

		// The breakdown is rebuilt only when some fee is positive. Otherwise the commission text
		// stays as it was.
		if (vat > 0 || customervat > 0.0 || cashback > 0.0) {

			// The first line reads base + commission + VAT = charge. The fees are appended with
			// plain double formatting, such as "2.0", while the base and the total go through
			// FormatNumber. A labelled line for each positive fee follows.
			String strCommision = uc.FormatNumber(totalVoucherAmount);
			if ( customervat > 0.0 ) {
				strCommision = strCommision
						+ " + " + customervat;
			}

			if ( vat > 0.0 ) {
				strCommision = strCommision
						+ " + " + vat;
			}

			strCommision = strCommision
					+ " = " + servicePayment.paymentamount
					+ " " + pc + "\n";

			if ( customervat > 0.0 ) {
				// Country "NG" uses the commissionNG label. Other countries get their text from
				// getComString for the current language.
				if (cc.equalsIgnoreCase("NG")){
					strCommision = strCommision
							+ getResources().getString(R.string.commissionNG)
							+ " = " + uc.FormatNumber(customervat)
							+ " " + pc + "\n";
				}
				else {

					strCommision = strCommision
							+ uc.getComString(
							uc.FormatNumber(customervat),
							pc,lang,context)
							+ "\n";
				}
			}

			if ( vat > 0.0 ) {
				strCommision = strCommision
						+ getResources().getString(R.string.vat)
						+ " = " + uc.FormatNumber(vat) + " "
						+ pc + "\n";
			}

			if ( cashback > 0.0 ) {
				strCommision = strCommision
						+ getResources().getString(R.string.cashback)
						+ " = " +uc.FormatNumber(cashback) + " "
						+ pc;
			}

			commission.setText(strCommision);

		}

		String country_code = securePreferences.getString(Constant.CCountryTwoLetterCode);
		// Before each track ID request, an empty string is stored under the key made of the
		// country code followed by "VMN".
		securePreferences.put(country_code + "VMN", "");

        if (GlobalState.LOG)Log.i("VOUCHERAMOUNT", servicePayment.paymentamount);
        if (GlobalState.LOG)Log.i("PaymentChannelCode",tse.Voucher.selectedPaymentChannel.PaymentChannelCode);

		// The purchaser email is the account value here. Through the track ID entity it also
		// becomes the AccountInfo and msisdn of the request.
		servicePayment.MobileNumber = purchaserEmail;
		servicePayment.serviceType = "GiftCard";
		servicePayment.ServiceCode = tse.Voucher.ServiceCode;
		servicePayment.paymentchannel = tse.Voucher.selectedPaymentChannel.PaymentChannelCode;
		servicePayment.PaymentType = tse.Voucher.selectedPaymentChannel.PaymentType;
		servicePayment.paymentcurrencycode = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
		servicePayment.servicecurrencyCode = tse.Voucher.ServiceThreeCurrencyCode;
		servicePayment.URL = tse.Voucher.selectedPaymentChannel.PaymentChannelLink;
		servicePayment.country = securePreferences.getString(Constant.CCountryTwoLetterCode);
		// The tunnel is chosen from the fee-inclusive amount, not from the bare service amount.
		double am_for_tunnel = Double.parseDouble(servicePayment.paymentamount.replace(",",""));
		servicePayment.tunnel = uc.GetTunnel(
				tse.Voucher.selectedPaymentChannel.PaymentChannelsTunnels,
				am_for_tunnel);
		servicePayment.serviceconfigID = tse.Voucher.ServiceConfigID;
		servicePayment.servicepaymentid = tse.Voucher.selectedPaymentChannel.ServicePaymentID;
		servicePayment.paymentconfigid = tse.Voucher.selectedPaymentChannel.PaymentChannelConfigID;
		servicePayment.countryid = securePreferences.getString(Constant.CCountryID);
		// param1 carries the brand Id, and param2 carries the quantity string exactly as entered.
		servicePayment.param1 = branchDetail.Id;
		servicePayment.param2 = qty;
		servicePayment.CustomerName = purchaserFirstName;
		// The quantity-multiplied total; the quantity also travels in param2.
		servicePayment.serviceamount = amount;
		servicePayment.info2 = purchaserEmail;//EMAIL
		servicePayment.VAT = uc.FormatNumber(vat);
		servicePayment.CB = uc.FormatNumber(cashback);
		servicePayment.WalletBalance = tse.Voucher.selectedPaymentChannel.WalletBalance;
		servicePayment.infotext = purchaserLastName;
		servicePayment.Commission = uc.FormatNumber(customervat);
		servicePayment.paymentChannelName = tse.Voucher.selectedPaymentChannel.PaymentChannelName;

		// Each recipient field falls back to the purchaser's value when empty. With the box
		// unchecked, for example, the purchaser's first name, email and last name fill all three.
		if(receiverFirstName.isEmpty()){
			servicePayment.DonationCentreId = purchaserFirstName;
		}
		else{
			servicePayment.DonationCentreId = receiverFirstName;
		}

		if(receiverEmail.isEmpty()){
			servicePayment.no_of_persons = purchaserEmail;
		}else {
			servicePayment.no_of_persons = receiverEmail;
		}

		if(receiverLastName.isEmpty()){
			servicePayment.karats = purchaserLastName;
		}
		else{
			servicePayment.karats = receiverLastName;
		}

		// The request carries the total service amount as both Amount and serviceamount, the
		// ServiceCode as serviceName, and the fee-inclusive paymentamount.
		TrackIDEntity trackIDEntity = new TrackIDEntity();
		trackIDEntity.PaymentChannelCode = servicePayment.paymentchannel;
		trackIDEntity.paymenttype = servicePayment.PaymentType;
		trackIDEntity.ServiceCode = servicePayment.ServiceCode;
		trackIDEntity.mobilenumber = servicePayment.MobileNumber;
		trackIDEntity.Amount = servicePayment.serviceamount;
		trackIDEntity.serviceName = servicePayment.ServiceCode;
		trackIDEntity.countryCode = servicePayment.country;
		trackIDEntity.serviceamount = amount;
		trackIDEntity.servicecurrencyCode = tse.Voucher.ServiceThreeCurrencyCode;
		trackIDEntity.paymentamount = servicePayment.paymentamount;
		trackIDEntity.paymentcurrencycode = servicePayment.paymentcurrencycode;
		trackIDEntity.serviceconfigID = servicePayment.serviceconfigID;
		trackIDEntity.servicepaymentid = servicePayment.servicepaymentid;
		trackIDEntity.paymentconfigid = servicePayment.paymentconfigid;
		trackIDEntity.countryid = servicePayment.countryid;
		trackIDEntity.deviceudidid = securePreferences.getString(Constant.UUID);
		trackIDEntity.customerid = securePreferences.getString(Constant.UserID);

		double totalamount = Double.parseDouble(servicePayment.serviceamount.replace(",", ""));
		double tpaymentamount = Double.parseDouble(servicePayment.paymentamount.replace(",", ""));
		// Checked against the total service amount and the fee-inclusive payment amount. On
		// failure the track ID request is never sent.
		ValidityCheck validityCheck = uc.CheckValidation(context,
				tse.validation, totalamount, tpaymentamount,
				servicePayment.countryid, servicePayment.servicepaymentid,
				servicePayment.paymentconfigid, servicePayment.serviceconfigID, servicePayment.servicecurrencyCode,servicePayment.paymentcurrencycode);
		if (!validityCheck.Status) {
			uc.ShowErrorDialog(validityCheck.Msg, context);
			return;
		}

		// The task runs asynchronously and this method returns at once. The flow continues in
		// onPostExecute.
		new GetTrackIDService(trackIDEntity).execute();
	}

	/**
	 * Requests a track ID for one priced purchase. It shows a loading dialog, sends the request
	 * JSON under "gettrackidv2", and on a success status opens the confirmation summary. It keeps
	 * the TrackIDEntity it was built with, and onPostExecute also reads the outer servicePayment
	 * and branchDetail.
	 */
	public class GetTrackIDService extends AsyncTask<String, Integer, String> {
		TrackIDEntity temp;
		public GetTrackIDService(TrackIDEntity trackDetails) {
			temp = trackDetails;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is stored in the shared loadingDialog field, and onPostExecute hides it
			// before handling the result.
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {

			String op;
			try {
				// Every value goes in as a string, and AccountInfo and msisdn both carry
				// mobilenumber.
				JSONObject request = new JSONObject();
				request.put("PaymentChannelCode", String.valueOf(temp.PaymentChannelCode));
				request.put("ServiceCode", String.valueOf(temp.ServiceCode));
				request.put("AccountInfo", String.valueOf(temp.mobilenumber));
				request.put("Amount", String.valueOf(temp.Amount));
				request.put("msisdn", String.valueOf(temp.mobilenumber));
				request.put("serviceName", String.valueOf(temp.serviceName));
				request.put("countryCode", String.valueOf(temp.countryCode));
				request.put("serviceamount", String.valueOf(temp.serviceamount));
				request.put("servicecurrencyCode", String.valueOf(temp.servicecurrencyCode));
				request.put("paymentamount", String.valueOf(temp.paymentamount));
				request.put("paymentcurrencycode", String.valueOf(temp.paymentcurrencycode));
				request.put("serviceconfigID", String.valueOf(temp.serviceconfigID));
				request.put("servicepaymentid", String.valueOf(temp.servicepaymentid));
				request.put("paymentconfigid", String.valueOf(temp.paymentconfigid));
				request.put("countryid", String.valueOf(temp.countryid));
				request.put("customerid", String.valueOf(temp.customerid));
				request.put("deviceudidid", String.valueOf(temp.deviceudidid));
				request.put("paymenttype", String.valueOf(temp.paymenttype));
				op = request.toString();
			} catch (Exception e) {
				e.printStackTrace();
				// Returns the same "ERROR" prefix that onPostExecute checks for, so a failure to
				// build the request shows the generic error dialog and no service call is made.
				return "ERROR";
			}

			String r = uc.getServicesOM("gettrackidv2", op, context);
			return r;
		}

		protected void onPostExecute(String result) {

            if (GlobalState.LOG)Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);

			// Results that start with "ERROR" are failures. Anything else must hold JSON after a
			// ":::" separator. A missing or malformed part throws into the catch below, which
			// shows the generic error.
			if (result.startsWith("ERROR")) {
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
				return;
			} else {
				try {
						JSONObject obj = new JSONObject(result.split(":::")[1]);

						JSONObject statusInfo = obj.getJSONObject("statusInfo");
						String statuss = statusInfo.getString("Status");
						// Status "0" means failure. Any other status is treated as success and
						// must carry a top-level Trackid.
						if (statuss.equals("0")) {
							String err = statusInfo.getString("StatusDescription");
							// An "UNKNOWN ERROR" description gets the generic dialog. Other
							// descriptions are shown with Info1 appended, and for Arabic or French
							// users the text is translated through the Translations array with the
							// "Ar" or "Fr" key.
							if (err.startsWith("UNKNOWN ERROR")) {
								ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
								return;
							} else {
								JSONArray translate = statusInfo.getJSONArray("Translations");
								JSONObject Info = statusInfo.getJSONObject("Infos");

								String errorMsg = err + " "
										+ Info.getString("Info1");

								if (lang.toLowerCase().equals("ar")) {
									errorMsg = uc.TranslateText(
											translate, "Ar",
											errorMsg)
											+ " "
											+ Info.getString("Info1");
								} else if (lang.toLowerCase().equals("fr")) {
									errorMsg = uc.TranslateText(
											translate, "Fr",
											errorMsg)
											+ " "
											+ Info.getString("Info1");
								}

								uc.ShowErrorDialog(errorMsg, context);
								return;
							}
						} else {
							String trackid = obj.getString("Trackid");
                            String accountInfo = temp.mobilenumber;
                            String paymentType = paymenttype.getText().toString();
                            // The amounts are reparsed with commas stripped and reformatted with
                            // their currencies. paymentAmount and totalAmount both come from the
                            // fee-inclusive amount, and totalAmount gets pc appended in the call
                            // below.
                            String paymentAmount = uc.FormatNumber(Double.parseDouble(temp.paymentamount.replace(",", "")))+ " "+temp.paymentcurrencycode;
                            String serviceAmount = uc.FormatNumber(Double.parseDouble(temp.serviceamount.replace(",", "")))+ " "+temp.servicecurrencyCode;
                            String totalAmount = uc.FormatNumber(Double.parseDouble(servicePayment.paymentamount.replace(",", "")));

                            confirmationDialogue1(trackid,accountInfo, branchDetail.Name,paymentType,
									totalAmount+" "+pc,servicePayment.Commission,paymentAmount,serviceAmount,servicePayment.VAT,servicePayment.CB);
						}
				} catch (Exception e) {
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,	context);
				}
			}
		}
	}

	/**
	 * Attaches the track ID and the brand name to servicePayment, then opens the screen that
	 * completes payment. The wallet payment type needs an active login and then goes to
	 * fingerprint or password confirmation, depending on the stored flag; other types go to
	 * PaymentActivity. Without a login, the login screen opens for a result, and the purchase must
	 * then start again from Next.
	 */
	private void Pay(String trackID){
		servicePayment.TrackID = trackID;
		servicePayment.serviceName = branchDetail.Name;

		servicePayment.serviceName = branchDetail.Name;//SERVICENAME
		try {
			if (tse.Voucher.selectedPaymentChannel.PaymentType.equalsIgnoreCase("ONEGLOBALWALLET")){
				if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
					if (securePreferences.getString(Constant.FingureprintAuthentication).equalsIgnoreCase("true")) {
						Intent in = new Intent(
								context,
								FingerPrintActivity.class);
						in.putExtra("ServicePaymentDetails", servicePayment);
						startActivity(in);
					} else {
						Intent in = new Intent(
								context,
								WalletPasswordActivity.class);
						in.putExtra("ServicePaymentDetails", servicePayment);
						startActivity(in);
					}
				} else {
					Intent in = new Intent(context, LoginActivity.class);
					in.putExtra("ActivityResult", true);
					in.putExtra("ReturnBackOnSamePage", true);
					startActivityForResult(in, 1);
				}

			}else {
				Intent in = new Intent(context, PaymentActivity.class);
				in.putExtra("ServicePaymentDetails", servicePayment);
				startActivity(in);
			}
		} catch (Exception e) {
			e.printStackTrace();
			uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
		}
	}

	/**
	 * Shows the priced summary with its track ID and, on submit, saves the names and pays. Both
	 * language branches build the same lines in the same order: reference, service, payment type,
	 * service amount, then commission, VAT and cashback, and finally the total. A fee line is left
	 * out only when its text is exactly "0".
	 */
	private void confirmationDialogue1(final String trackingNo, String accountNo, String serviceName, String paymentType,
									   String totalAmount,String commi,String paymentAmount,String serviceAmount,String vatAmount,String cbAmount) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.summerydialogue1);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setGravity(Gravity.CENTER);

		String text= "";
		if (lang.toLowerCase().equals("ar")) {

			text = uc.GetString(R.string.srefNo, context) + ": " + trackingNo + "\n";
			text = text + uc.GetString(R.string.sservice, context) + ": " + serviceName+ "\n";
			text = text + uc.GetString(R.string.spayment_type, context) + ": "+ paymentType + "\n";
			text = text + uc.GetString(R.string.ServiceAmount,context)  + ": " + serviceAmount+ "\n";

			if (!commi.equalsIgnoreCase("0")){

					if (cc.equalsIgnoreCase("NG")) {
						text = text + getResources().getString(R.string.commissionNG) + ": " + commi +" "+pc+ "\n";
					} else {
						String C = uc.getComString(commi,pc,lang,context);
						text = text + C + "\n";
					}

					}
					if (!vatAmount.equalsIgnoreCase("0")){
						text = text + getResources().getString(R.string.vat)+": "+vatAmount+" "+pc+ "\n";
					}

					if (!cbAmount.equalsIgnoreCase("0")){
						text = text + getResources().getString(R.string.cashback)+": "+cbAmount+" "+pc+ "\n";
					}

					text = text + uc.GetString(R.string.stot, context) + ": " + totalAmount+ "\n";

		} else {
			text = uc.GetString(R.string.srefNo, context) + ": " + trackingNo + "\n";
			text = text + uc.GetString(R.string.sservice, context) + ": " + serviceName+ "\n";
			text = text + uc.GetString(R.string.spayment_type, context) + ": "+ paymentType + "\n";
			text = text + uc.GetString(R.string.ServiceAmount,context)  + ": " + serviceAmount+ "\n";

			if (!commi.equalsIgnoreCase("0")){

				if (cc.equalsIgnoreCase("NG")) {
					text = text + getResources().getString(R.string.commissionNG) + ": " + commi +" "+pc+ "\n";
				} else {
					String C = uc.getComString(commi,pc,lang,context);
					text = text + C + "\n";
				}

			}
			if (!vatAmount.equalsIgnoreCase("0")){
				text = text + getResources().getString(R.string.vat)+": "+vatAmount+" "+pc+ "\n";
			}

			if (!cbAmount.equalsIgnoreCase("0")){
				text = text + getResources().getString(R.string.cashback)+": "+cbAmount+" "+pc+ "\n";
			}

			text = text + uc.GetString(R.string.stot, context) + ": " + totalAmount+ "\n";
		}

		TextView descTextView = (TextView) dialog.findViewById(R.id.text);
		descTextView.setText(text);
		Button cancle = (Button) dialog.findViewById(R.id.scancel);
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});

		Button submit = (Button) dialog.findViewById(R.id.sSubmit);
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Empty recipient values are replaced by the purchaser's before saving. After a
				// blank recipient, the next visit pre-fills the recipient fields with the
				// purchaser's details.
				if (receiverFirstName.isEmpty()){
					receiverFirstName = purchaserFirstName;
				}else {
					receiverFirstName = receiverFirstName;
				}

				if(receiverEmail.isEmpty()){
					receiverEmail = purchaserEmail;
				}else {
					receiverEmail = receiverEmail;
				}

				if (receiverLastName.isEmpty()){
					receiverLastName = purchaserLastName;
				}else {
					receiverLastName = receiverLastName;
				}


				saveSharedPrefs(purchaserFirstName,purchaserLastName,purchaserEmail,receiverFirstName,receiverLastName,receiverEmail
						);

				// Pay reads servicePayment as setDataAfterValidation left it, so the dialog must
				// close before anything else reprices.
				Pay(trackingNo);
				dialog.cancel();
			}
		});
		dialog.show();

	}


	/**
	 * Previews the price of a single unit, ignoring the quantity, for the selected channel. It
	 * clears the conversion and commission text, replaces servicePayment, converts the amount when
	 * the currencies differ and shows the fee breakdown. Any failure, such as an empty typed
	 * amount or no selected channel, is caught and logged and leaves both texts empty.
	 */
	private void getAmount() {
		conversion.setText("");
		commission.setText("");
		servicePayment = new ServicePaymentEntity();
		try {

            // amount goes back to the unit value here, so after a product or channel change it no
            // longer holds the total from the last Next.
            if (branchDetail.SupportsVariableAmountDenominations.equalsIgnoreCase("True")){
                amount = edtAmount.getText().toString();
            }
            else{
                amount = branchDetail.productArray.get(selectedAmount).value;
            }

			pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
            if (GlobalState.LOG)Log.i("CONVERSIONRATE", " " + tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate);
            if (GlobalState.LOG) Log.i("CURRENCY", " " + tse.Voucher.ServiceThreeCurrencyCode + ":::"	+ pc);

			// This uses the same arithmetic as setDataAfterValidation. For example, unit amount 25
			// with rate "1,200" gives 30000.0 before FormatNumber.
			if (tse.Voucher.ServiceThreeCurrencyCode.equals(pc)) {
				servicePayment.paymentamount = amount;
				conversion.setVisibility(View.GONE);
			} else {
				double converstionRate = Double.parseDouble(tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.replace(",", ""));

				double v = Double.parseDouble(amount);
				servicePayment.paymentamount = uc.FormatNumber(converstionRate * v);

                conversion.setVisibility(View.VISIBLE);
                conversion.setText(v + " " + tse.Voucher.ServiceThreeCurrencyCode
										+ " = " + servicePayment.paymentamount + " " +
                                tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode);
			}

			double vat = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, servicePayment.paymentamount);
			vat = vat > 0.0 ? vat: 0.0;
			double customervat = uc.getCommission(tse.Voucher.selectedPaymentChannel, servicePayment.paymentamount);
			customervat = customervat > 0.0 ? customervat: 0.0;
			double cashback = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, servicePayment.paymentamount,	vat, customervat);
			cashback = cashback > 0.0 ? cashback : 0.0;
			double totalVoucherAmount = Double.parseDouble(servicePayment.paymentamount.replace(",",""));
			servicePayment.paymentamount = uc.FormatNumber(totalVoucherAmount + vat	+ customervat);
			// The breakdown text appears only when a fee is positive. Otherwise both texts stay as
			// cleared at the start of this method.
			if (vat > 0 || customervat > 0.0 || cashback > 0.0) {

				String strCommision = uc.FormatNumber(totalVoucherAmount);
				if (customervat > 0.0) {
					strCommision = strCommision + " + " + customervat;
				}

				if (vat > 0.0) {
					strCommision = strCommision + " + " + vat;
				}

				strCommision = strCommision + " = " + servicePayment.paymentamount	+ " " + pc + "\n";

				if (customervat > 0.0) {
					if (cc.equalsIgnoreCase("NG")){
						strCommision = strCommision
								+ getResources().getString(R.string.commissionNG)
								+ " = " + uc.FormatNumber(customervat)
								+ " " + pc + "\n";
					}
					else {

						strCommision = strCommision
								+ uc.getComString(
								uc.FormatNumber(customervat),
								pc,lang,context)
								+ "\n";
					}
				}

				if (vat > 0.0) {
					strCommision = strCommision
							+ getResources().getString(R.string.vat)
							+ " = " + uc.FormatNumber(vat) + " "
							+ pc + "\n";
				}

				if (cashback > 0.0) {
					strCommision = strCommision
							+ getResources().getString(R.string.cashback)
							+ " = " + uc.FormatNumber(cashback)	+ " " + pc;
				}

				commission.setText(strCommision);

			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Stores the six names and emails under fixed keys that getPreferences reads back. The keys
	 * must match exactly, including "purFirsName".
	 */
	private void saveSharedPrefs(String purFirstName,String purLastName,String purEmail,String resFirstName,String resLastName,String resEmail){
		securePreferences.put("purFirsName", purFirstName);
		securePreferences.put("purLastName", purLastName);
		securePreferences.put("purEmail", purEmail);

		securePreferences.put("resFirstName", resFirstName);
		securePreferences.put("resLastName", resLastName);
		securePreferences.put("resEmail", resEmail);
	}
	/**
	 * Fills the six form fields from the saved values while setData builds the screen. The
	 * recipient fields are filled even while they are hidden.
	 */
	private void getPreferences(){
		String purFirsName = securePreferences.getString("purFirsName");
		String purLastName = securePreferences.getString("purLastName");
		String purEmail = securePreferences.getString("purEmail");
		String resFirstName = securePreferences.getString("resFirstName");
		String resLastName = securePreferences.getString("resLastName");
		String resEmail = securePreferences.getString("resEmail");

		edtPurcahserFirstName.setText(purFirsName);
		edtPurcahserLastName.setText(purLastName);
		edtPurcahserEmail.setText(purEmail);
		edtRecepientFirstName.setText(resFirstName);
		edtRecepientLastName.setText(resLastName);
		edtRecepientEmail.setText(resEmail);
	}

	//SCROLLVIEW
    public static void scrollToView(final ScrollView scrollView,final View view) {

        // Focuses the view, then scrolls only if no part of it is visible within the scroll view's
        // bounds, because getLocalVisibleRect returns false only when the view is fully clipped.
        // The scroll is posted to a Handler so that it runs after the current event and animates
        // to the view's bottom edge.
        view.requestFocus();

        final Rect scrollBounds = new Rect();
        scrollView.getHitRect(scrollBounds);
        if (!view.getLocalVisibleRect(scrollBounds))
        {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, view.getBottom());
                }
            });
        }
    }

	/**
	 * Every login launch on this screen uses request code 1. A successful login only relabels the
	 * channels. It does not resume the purchase or the channel choice that led to the login.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				setPayentChannels();
			}
		}
	}
	/**
	 * Labels each top-level channel for the chooser. The chosen wallet's channel shows its balance
	 * and currency, other "-W" channels show the addAccount text when logged in and the notLogged
	 * text otherwise, and all the rest get an empty label. Child channels in
	 * ContainerPaymentChannels are not touched. The group handler's addAccount check depends on
	 * these labels.
	 */
	void setPayentChannels(){
		try {
			String WCode = securePreferences.getString(Constant.WCODE);
			String WBalance = securePreferences.getString(Constant.WBALANCE);
			String WCurrency = securePreferences.getString(Constant.WCURRENCY);
			String Active = securePreferences.getString(Constant.Active);
			for (int i = 0; i < tse.Voucher.PaymentChannel.size(); i++) {
				PaymentChannelService temp = tse.Voucher.PaymentChannel.get(i);
				// The wallet code match is tested first, so a "-W" channel that matches WCode
				// shows its balance rather than the addAccount text.
				if (temp.PaymentChannelCode.equals(WCode)) {
					tse.Voucher.PaymentChannel.get(i).Balance = WBalance
							+ " " + WCurrency;
				} else if (temp.PaymentChannelCode.endsWith("-W")
						&& Active.equalsIgnoreCase("true")) {
					tse.Voucher.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.addAccount);
				} else if (temp.PaymentChannelCode.endsWith("-W")) {
					tse.Voucher.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.notLogged);
				}
				else{
					tse.Voucher.PaymentChannel.get(i).Balance = "";
				}
			}
		} catch (Exception e) {
			// A failure part way through leaves the channels before it relabelled and the rest as
			// they were, and the generic error dialog is shown.
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,	context);
		}
	}
}
