/*
 * Lets the user add money to the wallet passed in the intent. onCreate requests the service
 * definition, setServiceData parses its channels and its commission, VAT and tunnel rules, and
 * setData picks the first channel and calls getAmount for a fee preview. On Next,
 * setDataAfterValidation repeats the calculation into servicePayment and starts GetTrackIDService,
 * whose success starts VerifyCreditTransactionDetails. A "0" status there opens a summary whose
 * Submit passes servicePayment to AddFundPaymentActivity; other codes lead to login, logout, or
 * profile and KYC screens. The steps share state through fields, including one loadingDialog used
 * by every task.
 */
package com.lordavio.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.model.CommissionEntity;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.ServiceInfoEntity;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.TrackIDEntity;
import com.lordavio.model.TunnelEntity;
import com.lordavio.model.ValidationEntity;
import com.lordavio.model.ValidationType;
import com.lordavio.model.ValidityCheck;
import com.lordavio.model.VoucherServiceDetailEntity;
import com.lordavio.model.WalletAccountEntity;
import com.lordavio.payment_receipt.AddFundPaymentActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.PaymentChannelAdapter2;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.welisten.WeListenActivity;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for both the Next layout and the payment-type button, so onClick
 * dispatches on the view id. The network requests here run in the inner AsyncTask classes, and
 * their onPostExecute callbacks run back on the UI thread and drive the next step.
 */
public class AddFundActivity extends Activity implements OnClickListener {

	/**
	 * amount holds the entered service amount as text. conversion and commission are preview
	 * labels that getAmount clears and refills, and setDataAfterValidation rewrites commission
	 * again on Next.
	 */
	TextView title, amount, conversion, currentBal, commission;
	Button paymenttype;
	/**
	 * Parsed service, validation and payment-channel data. It stays null until setServiceData
	 * receives a status of "1". setData, getAmount and the payment-type picker all read it, so
	 * they only work after that parse.
	 */
	VoucherServiceDetailEntity voucherServiceDetail;
	/**
	 * Index into voucherServiceDetail.Voucher.PaymentChannel. -1 means no channel yet, which the
	 * Next handler rejects with FillProperDetail. setData sets it to 0 and the picker sets it to
	 * the tapped position.
	 */
	int selectedPaymenttype = -1;
	/**
	 * Rebuilt from scratch by getAmount for the preview and by setDataAfterValidation for
	 * submission. Only the latter instance receives the request fields and the TrackID, and that
	 * instance is handed to AddFundPaymentActivity.
	 */
	ServicePaymentEntity servicePayment;
	GlobalState gs;
	Context context;
	UtilityClass uc;
	/**
	 * Shared by all AsyncTasks: each onPreExecute stores a new dialog here, and each onPostExecute
	 * hides whatever the field holds when it finishes.
	 */
	Dialog loadingDialog;
	SecurePreferences sharedPreferences;
	/**
	 * Filled from SecurePreferences in onCreate, except TID and Trackid, which GetTrackIDService
	 * sets from a successful response. lang is the lowercased locale language.
	 */
	String userid, CountryCode, UUID, mobile, gcmID, udid_id, TID, Trackid,
			lang, curency;
	/**
	 * Formatted commission total from the last matching commission rule. It starts at "0" and
	 * keeps its previous value when a later calculation matches no rule. It is passed to
	 * VerifyCreditTransactionDetails.
	 */
	String commissionAmount = "0";
	/**
	 * Three-letter currency code of the selected channel, set by getAmount and
	 * setDataAfterValidation. It is reused in the preview text and in the VAT line of the summary
	 * dialog.
	 */
	String paymentCurrencyCode = "";
	/**
	 * Wallet passed in the intent extra "WalletAccountEntity". Its countrycode, walletCode,
	 * balance and currency feed the service request, the labels, the validation messages and the
	 * verify request.
	 */
	WalletAccountEntity walletaccount;

	SharedPreferences mSharedPrefs = null;
	SharedPreferences.Editor mSharedPrefsEditor = null;

	Resources mRes = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addfundactivity);
		context = this;
		gs = GlobalState.GetGlobalState();
		// All reads and writes of user data in this class go through this encrypted preferences
		// store, opened with the name and keys held by GlobalState.
		sharedPreferences = new SecurePreferences(context, gs.PREF_NAME,
				gs.SHAREDKEY, gs.KEYSEC);
		// This two-letter country code selects the NG commission wording and is sent as
		// countrycode in the track-ID request. setDataAfterValidation reads a different key,
		// Constant.CountryCode, for servicePayment.country.
		CountryCode = sharedPreferences.getString(Constant.CCountryTwoLetterCode);
		UUID = sharedPreferences.getString(Constant.UUID);
		mobile = sharedPreferences.getString(Constant.Mobile);
		udid_id = sharedPreferences.getString("UDID_ID");
		gcmID = sharedPreferences.getString("GCMID");
		userid = sharedPreferences.getString(Constant.UserID);
		uc = new UtilityClass();
		lang = getResources().getConfiguration().locale.getLanguage()
				.toLowerCase();
		// If this extra is missing, walletaccount is null and the first dereference inside the try
		// below throws. The exception is only printed, so no service request is sent and the
		// labels stay unset.
		walletaccount = (WalletAccountEntity) getIntent().getSerializableExtra(
				"WalletAccountEntity");
		amount = (TextView) findViewById(R.id.amount);
		currentBal = (TextView) findViewById(R.id.currentBal);
		conversion = (TextView) findViewById(R.id.conversion);
		commission = (TextView) findViewById(R.id.commission);
		try {

			currentBal.setText(getResources().getString(R.string.currentBalance) + " "+walletaccount.balance + " "
					+ walletaccount.currency);
			// Request body for Getservicedetails1: the country from the wallet, a company ID
			// chosen by country, category "20", and the wallet code as ServiceCode.
			JSONObject json = new JSONObject();
			json.put("countryCode", walletaccount.countrycode);
			// The country comparison ignores case, so "kw" and "KW" both send "109"; every other
			// code sends "192".
			if(walletaccount.countrycode.equalsIgnoreCase("KW")){
			json.put("companyID", "109");
			}
			else{
				json.put("companyID", "192");
			}
			json.put("categoryID", "20");
			json.put("ServiceCode", walletaccount.walletCode);
			// GetServiceDetails shows the loading dialog, runs the request off the UI thread and
			// passes the payload to setServiceData, which in turn calls setData.
			new GetServiceDetails(json).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing
	 * MainActivity instance in the task instead of stacking a new copy on top.
	 */
	public void Home(View v) {
		Intent in = new Intent(context, MainActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(in);
	}

	/**
	 * Parses the service-details JSON into a fresh voucherServiceDetail. StatusInfo.Status must be
	 * "1". Validations and ServiceInfo are optional arrays, and OtherServiceDetails decides
	 * whether the service is usable; inside it, ServiceOther and its PaymentChannels array are
	 * required. A missing required key throws JSONException, which the catch turns into the
	 * SomeProblemOccured dialog.
	 */
	void setServiceData(String result) {
		try {
			JSONObject json = new JSONObject(result);
			JSONObject statusInfo = json.getJSONObject("StatusInfo");
			String status = statusInfo.getString("Status");
			if (status.equals("1")) {
				voucherServiceDetail = new VoucherServiceDetailEntity();
				// isNull is true both for an absent key and for a JSON null, so either leaves the
				// validation list empty. Each present entry needs all six string fields.
				if (!json.isNull("Validations")) {
					JSONArray arrayDetails = json.getJSONArray("Validations");
					for (int i = 0; i < arrayDetails.length(); i++) {
						JSONObject jo = (JSONObject) arrayDetails.get(i);

						ValidationType vt = new ValidationType();
						vt.min = jo.getString("min");
						vt.max = jo.getString("max");
						vt.currencycode = jo.getString("currencycode");
						vt.isAvailable = jo.getString("isAvailable");
						vt.validationType = jo.getString("validationType");
						vt.configID = jo.getString("configID");
						voucherServiceDetail.validation.add(vt);
					}
				}
				// Informational entries, kept in server order. Each needs all six fields, or the
				// whole parse fails.
				if (!json.isNull("ServiceInfo")) {
					JSONArray arrayDetails = json.getJSONArray("ServiceInfo");
					for (int i = 0; i < arrayDetails.length(); i++) {
						JSONObject jo = (JSONObject) arrayDetails.get(i);
						ServiceInfoEntity sie = new ServiceInfoEntity();
						sie.ID = jo.getString("ID");
						sie.InfoMessage = jo.getString("InfoMessage");
						sie.InfoType = jo.getString("InfoType");
						sie.ServiceId = jo.getString("ServiceId");
						sie.Status = jo.getString("Status");
						sie.Translations = jo.getString("Translations");
						voucherServiceDetail.ServiceInfo.add(sie);
					}
				}
				// Without OtherServiceDetails the service is treated as disabled.
				// ShowErrorDialogFinish is used instead of the plain dialog, and setData is not
				// reached, so the Next and payment-type listeners are not attached.
				if (json.isNull("OtherServiceDetails")) {
					ShowErrorDialog.ShowErrorDialogFinish(
							ShowErrorDialog.ServiceDisable, context);
				} else {
					JSONObject OtherServiceDetails = json
							.getJSONObject("OtherServiceDetails");
					voucherServiceDetail.CompanyID = OtherServiceDetails
							.getString("CompanyID");
					voucherServiceDetail.CompanyName = OtherServiceDetails
							.getString("CompanyName");
					voucherServiceDetail.ComapnyNameAR = OtherServiceDetails
							.getString("ComapnyNameAR");

					// ServiceOther carries the service identity and currencies.
					// ServiceThreeCurrencyCode is later compared with each channel's three-letter
					// code to decide whether conversion is needed.
					JSONObject serviceOther = OtherServiceDetails
							.getJSONObject("ServiceOther");

					voucherServiceDetail.Voucher.ServiceID = serviceOther
							.getString("ServiceID");
					voucherServiceDetail.Voucher.ServiceConfigID = serviceOther
							.getString("ServiceConfigID");
					voucherServiceDetail.Voucher.ServiceCode = serviceOther
							.getString("ServiceCode");
					voucherServiceDetail.Voucher.ServiceName = serviceOther
							.getString("ServiceName");
					voucherServiceDetail.Voucher.Translations = serviceOther
							.getString("Translations");
					voucherServiceDetail.Voucher.ServiceType = serviceOther
							.getString("ServiceType");
					voucherServiceDetail.Voucher.ServiceCurrencyID=serviceOther.getString("ServiceCurrencyID");
					voucherServiceDetail.Voucher.ServiceCurrency=serviceOther.getString("ServiceCurrency");
					voucherServiceDetail.Voucher.ServiceTwoCurrencyCode=serviceOther.getString("ServiceTwoCurrencyCode");
					voucherServiceDetail.Voucher.ServiceThreeCurrencyCode=serviceOther.getString("ServiceThreeCurrencyCode");
					
					// Channels are appended in server order. That order is the index space for
					// selectedPaymenttype and for the picker adapter, so position 0 is the default
					// channel.
					JSONArray paymentChannels = serviceOther
							.getJSONArray("PaymentChannels");
					for (int k = 0; k < paymentChannels.length(); k++) {
						PaymentChannelService paymentChannelService = new PaymentChannelService();
						JSONObject jo = (JSONObject) paymentChannels.get(k);
						paymentChannelService.PaymentChannelID = jo.getString("PaymentChannelID");
						paymentChannelService.PaymentChannelConfigID = jo.getString("PaymentChannelConfigID");
						paymentChannelService.ServicePaymentID = jo.getString("ServicePaymentID");
						paymentChannelService.PaymentChannelName = jo.getString("PaymentChannelName");
						paymentChannelService.PaymentChannelNameAR = jo.getString("PaymentChannelNameAR");
						paymentChannelService.PaymentChannelLink = jo.getString("PaymentChannelLink");
						paymentChannelService.PaymentChannelCode = jo.getString("PaymentChannelCode");
						paymentChannelService.PaymentChannelCurrency = jo.getString("PaymentChannelCurrency");
						paymentChannelService.PaymentChannelTwoCurrencyCode = jo.getString("PaymentChannelTwoCurrencyCode");
						paymentChannelService.PaymentChannelThreeCurrencyCode = jo.getString("PaymentChannelThreeCurrencyCode");
						paymentChannelService.PaymentChannelConversionRate = jo.getString("PaymentChannelConversionRate");
						paymentChannelService.PaymentTypeID = jo.getString("PaymentTypeID");
						paymentChannelService.PaymentType = jo.getString("PaymentType");
						
						// Images is required for each channel, though only ImageURL1 is read.
						JSONObject Images = jo.getJSONObject("Images");
						paymentChannelService.Image = Images.getString("ImageURL1");

						// Commission rules keep the server order. getAmount and
						// setDataAfterValidation walk them in this order, and when several rules
						// match, the last one decides the result.
						if (!jo.isNull("PaymentChannelsCommission")) {
							JSONArray PaymentChannelsCommission = jo.getJSONArray("PaymentChannelsCommission");

							for (int c = 0; c < PaymentChannelsCommission.length(); c++) {
								CommissionEntity ce = new CommissionEntity();
								JSONObject joo = (JSONObject) PaymentChannelsCommission
										.get(c);
								ce.PaymentChannelCommission = joo.getString("PaymentChannelCommission");
								ce.PaymentChannelCommissionType = joo.getString("PaymentChannelCommissionType");
								ce.PaymentChannelTreshold = joo.getString("PaymentChannelTreshold");
								ce.PaymentChannelTresholdType = joo.getString("PaymentChannelTresholdType");
								paymentChannelService.PaymentChannelsCommission.add(ce);
							}
						}

						// VAT rules use the same shape as commission rules but go to
						// VatCommission, which uc.getVatCommission reads for the selected channel.
						if (!jo.isNull("PaymentChannelsVATCommission")) {
							JSONArray PaymentChannelsVATCommission = jo.getJSONArray("PaymentChannelsVATCommission");

							for (int c = 0; c < PaymentChannelsVATCommission.length(); c++) {
								CommissionEntity ce = new CommissionEntity();
								JSONObject joo = (JSONObject) PaymentChannelsVATCommission.get(c);
								ce.PaymentChannelCommission = joo.getString("PaymentChannelCommission");
								ce.PaymentChannelCommissionType = joo.getString("PaymentChannelCommissionType");
								ce.PaymentChannelTreshold = joo.getString("PaymentChannelTreshold");
								ce.PaymentChannelTresholdType = joo.getString("PaymentChannelTresholdType");
								paymentChannelService.VatCommission.add(ce);
							}
						}

						// Tunnel rules feed uc.GetTunnel, which setDataAfterValidation calls with
						// the final payment amount to pick servicePayment.tunnel.
						if (!jo.isNull("PaymentChannelTunnels")) {
							JSONArray PaymentChannelsTunnels = jo.getJSONArray("PaymentChannelTunnels");

							for (int c = 0; c < PaymentChannelsTunnels
									.length(); c++) {
								TunnelEntity ce = new TunnelEntity();
								JSONObject joo = (JSONObject) PaymentChannelsTunnels
										.get(c);
								ce.PaymentChannelTunnelCode = joo.getString("PaymentChannelTunnelCode");
								ce.PaymentChannelAmountType = joo.getString("PaymentChannelAmountType");
								ce.PaymentChannelTreshold = joo.getString("PaymentChannelTreshold");
								ce.PaymentChannelTresholdType = joo.getString("PaymentChannelTresholdType");
								ce.PaymentChannelTunnelID = joo.getString("PaymentChannelTunnelID");
								paymentChannelService.PaymentChannelsTunnels.add(ce);
							}
						}

						voucherServiceDetail.Voucher.PaymentChannel.add(paymentChannelService);
					}
					if (gs.LOG)
						Log.i("VoucherDetail", "DONE");
					// Called only after the loop has parsed every channel, so setData sees the
					// complete channel list.
					setData();
				}
			} else {
				// Any status other than "1" shows the generic problem dialog. On a first load this
				// leaves voucherServiceDetail unset, so Next and the picker stay without
				// listeners.
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,
					context);
			if (gs.LOG)
				Log.i("ERROR", ex.toString());
		}
	}

	/**
	 * Attaches the listeners only once data exists, preselects channel 0, and calls getAmount for
	 * an initial preview. With an empty channel list the index stays -1, and Next answers with
	 * FillProperDetail.
	 */
	void setData() {
		((LinearLayout) findViewById(R.id.layoutNext)).setOnClickListener(this);

		// choose type
		paymenttype = (Button) findViewById(R.id.paymenttype);
		paymenttype.setOnClickListener(this);

		if (voucherServiceDetail.Voucher.PaymentChannel.size() > 0) {
			selectedPaymenttype = 0;
			paymenttype.setText(voucherServiceDetail.Voucher.PaymentChannel
					.get(selectedPaymenttype).PaymentChannelName);
			getAmount();
		}
	}

	/**
	 * Handles Next and the payment-type button. Exceptions from either branch end in the catch
	 * below and show SomeProblemOccured; this includes number-parsing failures raised inside
	 * setDataAfterValidation.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.layoutNext:
				// Only an empty field or a lone "." is rejected here. Other text that is not a
				// number passes, fails in Double.parseDouble inside setDataAfterValidation, and
				// lands in this method's catch.
				if (amount.getText().toString().length() <= 0
						|| amount.getText().toString().equalsIgnoreCase(".")) {
					ShowErrorDialog.ShowErrorDialog(
				  	ShowErrorDialog.PleaseentervalidAmount, context);			return;
				}
				if (selectedPaymenttype > -1) {
					// Only an account whose Constant.Active preference is "true" (any case)
					// continues to payment. Otherwise gs.ActivationIndirect is set and
					// RegistrationActivity opens instead, with no amount calculated.
					if (sharedPreferences.getString(
							Constant.Active).equalsIgnoreCase("true")) {	
						setDataAfterValidation();
						
					}else{
							gs.ActivationIndirect=true;
							startActivity(new Intent(context,RegistrationActivity.class));
					}
				} else {
					ShowErrorDialog.ShowErrorDialog(
							ShowErrorDialog.FillProperDetail, context);
				}

				break;
			case R.id.paymenttype:
				// The adapter wraps the same PaymentChannel list, so a tapped position maps
				// directly to selectedPaymenttype.
				PaymentChannelAdapter2 obj_adapter = new PaymentChannelAdapter2(context,R.layout.country_tab1, voucherServiceDetail.Voucher.PaymentChannel);
				final Dialog settingsDialog = new Dialog(context,R.style.CustomDialog);
				settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				LayoutInflater inflater;
				inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View settingsLayout = (View) inflater.inflate(R.layout.country_list_popup1, null, 	false);
				TextView titledailog = (TextView) settingsLayout.findViewById(R.id.title);
				titledailog.setText(getResources().getString(R.string.selectPaymentChannel));

				ListView view = (ListView) settingsLayout.findViewById(R.id.listView);
				view.setAdapter(obj_adapter);
				view.requestFocus();

				view.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Changing the channel recomputes the preview, because the conversion
						// rate, commission rules and VAT rules all depend on the channel.
						selectedPaymenttype = position;
						paymenttype.setText(voucherServiceDetail.Voucher.PaymentChannel
								.get(position).PaymentChannelName);
						settingsDialog.cancel();
						getAmount();

					}
				});

				// Cancel closes the picker and keeps the previous selection.
				Button cancel = (Button) settingsLayout.findViewById(R.id.cancel);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						settingsDialog.cancel();
					}
				});

				settingsDialog.setContentView(settingsLayout);
				settingsDialog.show();
				break;

			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,
					context);
		}
	}

	/**
	 * Preview only. Converts the entered amount into the channel currency, adds VAT, applies
	 * percentage rules and then fixed rules, and writes the breakdown into the labels. It fills a
	 * throwaway servicePayment plus the shared commissionAmount and paymentCurrencyCode. When the
	 * amount is empty, an exception is thrown and printed, and both labels stay blank.
	 */
	private void getAmount() {
		// The labels are cleared first so a failed calculation does not leave the previous
		// channel's figures on screen.
		conversion.setText("");
		commission.setText("");
		servicePayment = new ServicePaymentEntity();
		try {
			paymentCurrencyCode = voucherServiceDetail.Voucher.PaymentChannel
							.get(selectedPaymenttype)
							.PaymentChannelThreeCurrencyCode;
			String serviceCurrencyCode = voucherServiceDetail.Voucher
							.ServiceThreeCurrencyCode;
			String svAmount = amount.getText().toString();

			// When the three-letter codes match (case-insensitive), the entered text becomes the
			// payment amount and no conversion line is shown. Otherwise commas are stripped and
			// the amount is multiplied by the channel rate. For example, 10 at rate 3.25 gives
			// FormatNumber(32.5), shown as "10.0 <service code> = <formatted> <payment code>"
			// because svat prints as a double.
			if (serviceCurrencyCode.equalsIgnoreCase(paymentCurrencyCode)) {
				servicePayment.paymentamount = svAmount;
			} else {
				double conversionRate = Double
						.parseDouble(voucherServiceDetail.Voucher.PaymentChannel
								.get(selectedPaymenttype)
								.PaymentChannelConversionRate.replace(",", ""));
				double svat = Double.parseDouble(svAmount.replace(",", ""));
				servicePayment.paymentamount = uc.FormatNumber(conversionRate
						* svat);
				conversion.setText(svat
						+ " "
						+ voucherServiceDetail.Voucher.ServiceThreeCurrencyCode
						+ " = " + servicePayment.paymentamount + " "
						+ paymentCurrencyCode);
			}

			// uc computes VAT from the channel's VatCommission rules and the converted amount. A
			// zero or negative result becomes 0.0, which also hides the VAT parts of the label.
			double scVat = uc.getVatCommission(
					voucherServiceDetail.Voucher.PaymentChannel
							.get(selectedPaymenttype), servicePayment.paymentamount);
			if (scVat <= 0)
				scVat = 0.0;

			double payamount = Double
					.parseDouble(servicePayment.paymentamount.replace(",", ""));
			// perccommission stays 0.0 unless a percentage rule matches. The fixed-rule pass
			// reuses it, so the commission shown there covers both kinds.
			double perccommission = 0.0;
			for (int i = 0; i < voucherServiceDetail.Voucher.PaymentChannel
					.get(selectedPaymenttype).PaymentChannelsCommission.size(); i++) {
				CommissionEntity ce = voucherServiceDetail.Voucher.PaymentChannel
						.get(selectedPaymenttype).PaymentChannelsCommission.get(i);
						// Non-FIXED rules are percentages. Type "1" applies when the amount is
						// strictly below the threshold, and type "2" when it is strictly above.
						// Any other type, or an amount equal to the threshold, matches nothing.
						// Example: amount 100 with a 2 percent type "2" rule at threshold 50 gives
						// commission 2 and total FormatNumber(102 + VAT).
						if (!ce.PaymentChannelCommissionType.equals("FIXED")) {
							double treshold = Double.parseDouble(ce.PaymentChannelTreshold.replace(",", ""));
							if (ce.PaymentChannelTresholdType.equals("1")) {
								// LESS THAN
								if (payamount < treshold) {
									perccommission = (Double.parseDouble(ce.PaymentChannelCommission.replace(",", ""))
											* payamount) / 100;
									// Each match recomputes from payamount and overwrites the
									// total and commissionAmount, so matching rules do not add up;
									// the last match in list order wins.
									double tmmm = payamount + perccommission;
									commissionAmount = uc.FormatNumber(perccommission);
							servicePayment.paymentamount = uc
									.FormatNumber(tmmm + scVat);

							// The first label line reads amount + commission [+ VAT] = total,
							// followed by the code. Next comes a commission line: the NG wording
							// when the stored two-letter country is NG (any case), otherwise the
							// text built by uc.getComString. A VAT line follows when VAT is above
							// zero.
							String t = uc.FormatNumber(payamount) + " + "
									+ uc.FormatNumber(perccommission);
							if (scVat > 0.0) {
								t = t + " + " + scVat;
							}
							t = t + " = " + servicePayment.paymentamount + " "
									+ paymentCurrencyCode + "\n";
							if (CountryCode.equalsIgnoreCase("NG"))
								t = t + getResources().getString(R.string.commissionNG)
										+ " = "
										+ uc.FormatNumber(perccommission) + " " + paymentCurrencyCode;
							else
								t += uc.getComString(commissionAmount,
										paymentCurrencyCode, lang, context);
							if (scVat > 0.0)
								t = t + "\n" + getResources().getString(R.string.vat) + " = "
										+ scVat + " " + paymentCurrencyCode;
							commission.setText(t);
						}
					} else if (ce.PaymentChannelTresholdType.equals("2")) {
						// GREATER THAN
						if (payamount > treshold) {
							// Same calculation as the type "1" branch with the test reversed. For
							// example, amount 600 with threshold 500 matches here but would not
							// match a type "1" rule at the same threshold.
							perccommission = (Double.parseDouble(ce.PaymentChannelCommission.replace(",", ""))
									* payamount) / 100;
							double tmmm = payamount + perccommission;
							commissionAmount = uc.FormatNumber(perccommission);
							servicePayment.paymentamount = uc
									.FormatNumber(tmmm + scVat);

							String t = uc.FormatNumber(payamount) + " + "
									+ uc.FormatNumber(perccommission);
							if (scVat > 0.0) {
								t = t + " + " + scVat;
							}
							t = t + " = " + servicePayment.paymentamount + " "
									+ paymentCurrencyCode + "\n";
							if (CountryCode.equalsIgnoreCase("NG"))
								t = t + getResources().getString(R.string.commissionNG)
										+ " = "
										+ uc.FormatNumber(perccommission) + " " + paymentCurrencyCode;
							else
								t += uc.getComString(commissionAmount,
										paymentCurrencyCode, lang, context);
							if (scVat > 0.0)
								t = t + "\n" + getResources().getString(R.string.vat) + " = "
										+ scVat + " " + paymentCurrencyCode;
							commission.setText(t);
						}
					}
				}

			}

			// total after the percentage commission, checked against the fixed commissions
			double totalamount = Double
					.parseDouble(servicePayment.paymentamount.replace(",", ""));
			// FIXED rules compare totalamount, the figure after any percentage commission and VAT,
			// with the threshold and then add a flat fee. Continuing the example: total 102 with
			// VAT 0 and a fixed 1.5 type "1" rule at threshold 500 gives commissionAmount
			// FormatNumber(3.5) and total FormatNumber(103.5). Every match starts again from the
			// same totalamount, so the last matching fixed rule decides.
			for (int i = 0; i < voucherServiceDetail.Voucher.PaymentChannel
					.get(selectedPaymenttype).PaymentChannelsCommission.size(); i++) {
				CommissionEntity ce = voucherServiceDetail.Voucher.PaymentChannel
						.get(selectedPaymenttype).PaymentChannelsCommission.get(i);

				if (ce.PaymentChannelCommissionType.equals("FIXED")) {
					double treshold = Double
							.parseDouble(ce.PaymentChannelTreshold.replace(
									",", ""));
					if (ce.PaymentChannelTresholdType.equals("1")) {
						// LESS THAN
						if (totalamount < treshold) {
							double cc = Double
									.parseDouble(ce.PaymentChannelCommission
											.replace(",", ""));
							commissionAmount = uc.FormatNumber(cc + perccommission);
							servicePayment.paymentamount = uc
									.FormatNumber(totalamount + cc + scVat);

							// This line shows the pre-commission amount and the combined
							// percentage plus fixed commission, so with zero VAT its parts sum to
							// the total.
							String t = uc.FormatNumber(payamount) + " + "
									+ commissionAmount;
							if (scVat > 0.0) {
								t = t + " + " + scVat;
							}
							t = t + " = " + servicePayment.paymentamount + " "
									+ paymentCurrencyCode + "\n";
							if (CountryCode.equalsIgnoreCase("NG"))
								t = t + getResources().getString(R.string.commissionNG)
										+ " = "
										+ commissionAmount + " " + paymentCurrencyCode;
							else
								t += uc.getComString(commissionAmount,
										paymentCurrencyCode, lang, context);
							if (scVat > 0.0)
								t = t + "\n" + getResources().getString(R.string.vat) + " = "
										+ scVat + " " + paymentCurrencyCode;
							commission.setText(t);
						}
					} else if (ce.PaymentChannelTresholdType.equals("2")) {
						// GREATER THAN
						if (totalamount > treshold) {
							double cc = Double
									.parseDouble(ce.PaymentChannelCommission
											.replace(",", ""));
							commissionAmount = uc.FormatNumber(cc + perccommission);
							servicePayment.paymentamount = uc
									.FormatNumber(totalamount + cc + scVat);

							String t = uc.FormatNumber(payamount) + " + "
									+ commissionAmount;
							if (scVat > 0.0) {
								t = t + " + " + scVat;
							}
							t = t + " = " + servicePayment.paymentamount + " "
									+ paymentCurrencyCode + "\n";
							if (CountryCode.equalsIgnoreCase("NG"))
								t = t + getResources().getString(R.string.commissionNG)
										+ " = "
										+ commissionAmount + " " + paymentCurrencyCode;
							else
								t += uc.getComString(commissionAmount,
										paymentCurrencyCode, lang, context);
							if (scVat > 0.0)
								t = t + "\n" + getResources().getString(R.string.vat) + " = "
										+ scVat + " " + paymentCurrencyCode;
							commission.setText(t);
						}
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Recomputes the same conversion, VAT and commission figures as getAmount, but on a new
	 * servicePayment that is then filled with the request fields and sent on. It has no catch of
	 * its own, so a bad amount or rate surfaces in onClick's catch. It ends by starting
	 * GetTrackIDService, which continues the flow asynchronously.
	 */
	void setDataAfterValidation() {
		servicePayment = new ServicePaymentEntity();
		paymentCurrencyCode = voucherServiceDetail.Voucher.PaymentChannel
						.get(selectedPaymenttype).PaymentChannelThreeCurrencyCode;
		String serviceCurrencyCode = voucherServiceDetail.Voucher
						.ServiceThreeCurrencyCode;
		String svAmount = amount.getText().toString();

		// serviceamount is the entered amount with commas removed and reformatted; for example,
		// "1,250" becomes FormatNumber(1250.0). The verify request sends it as amount.
		servicePayment.serviceamount = uc.FormatNumber(Double
				.parseDouble(amount.getText().toString().replace(",", "")));

		// Same conversion rule as getAmount, but without writing the conversion label.
		if (serviceCurrencyCode.equalsIgnoreCase(paymentCurrencyCode)) {
			servicePayment.paymentamount = svAmount;
		} else {
			double conversionRate = Double
					.parseDouble(voucherServiceDetail.Voucher.PaymentChannel
							.get(selectedPaymenttype).PaymentChannelConversionRate
							.replace(",", ""));
			double svat = Double.parseDouble(svAmount.replace(",", ""));
			svat = svat * conversionRate;
			servicePayment.paymentamount = uc.FormatNumber(svat);
		}

		// VAT is recomputed from the converted amount and later stored in servicePayment.VAT.
		double scVat = uc.getVatCommission(
				voucherServiceDetail.Voucher.PaymentChannel.get(selectedPaymenttype),
				servicePayment.paymentamount);
		if (scVat <= 0)
			scVat = 0.0;

		double payamount = Double.parseDouble(servicePayment.paymentamount
				.replace(",", ""));
		double perccommission = 0.0;
		for (int i = 0; i < voucherServiceDetail.Voucher.PaymentChannel
				.get(selectedPaymenttype).PaymentChannelsCommission.size(); i++) {
			CommissionEntity ce = voucherServiceDetail.Voucher.PaymentChannel
					.get(selectedPaymenttype).PaymentChannelsCommission.get(i);
			// Percentage pass identical to getAmount, including the strict threshold tests and
			// last-match-wins behaviour; it also refreshes the commission label.
			if (!ce.PaymentChannelCommissionType.equals("FIXED")) {
				double treshold = Double.parseDouble(ce.PaymentChannelTreshold
						.replace(",", ""));
				if (ce.PaymentChannelTresholdType.equals("1")) {
					// LESS THAN
					if (payamount < treshold) {
						perccommission = (Double
								.parseDouble(ce.PaymentChannelCommission
										.replace(",", "")) * payamount) / 100;
						double tmmm = payamount + perccommission;
						commissionAmount = uc.FormatNumber(perccommission);
						servicePayment.paymentamount = uc.FormatNumber(tmmm
								+ scVat);

						String t = uc.FormatNumber(payamount) + " + "
								+ uc.FormatNumber(perccommission);
						if (scVat > 0.0) {
							t = t + " + " + scVat;
						}
						t = t + " = " + servicePayment.paymentamount + " "
								+ paymentCurrencyCode + "\n";
						if (CountryCode.equalsIgnoreCase("NG"))
							t = t + getResources().getString(R.string.commissionNG) + " = "
									+ uc.FormatNumber(perccommission) + " " + paymentCurrencyCode;
						else
							t += uc.getComString(commissionAmount,
									paymentCurrencyCode, lang, context);
						if (scVat > 0.0)
							t = t + "\n" + getResources().getString(R.string.vat) + " = "
									+ scVat + " " + paymentCurrencyCode;
						commission.setText(t);
					}
				} else if (ce.PaymentChannelTresholdType.equals("2")) {
					// GREATER THAN
					if (payamount > treshold) {
						perccommission = (Double
								.parseDouble(ce.PaymentChannelCommission.replace(",", "")) * payamount) / 100;
						double tmmm = payamount + perccommission;
						commissionAmount = uc.FormatNumber(perccommission);
						servicePayment.paymentamount = uc.FormatNumber(tmmm
								+ scVat);

						String t = uc.FormatNumber(payamount) + " + "
								+ uc.FormatNumber(perccommission);
						if (scVat > 0.0) {
							t = t + " + " + scVat;
						}
						t = t + " = " + servicePayment.paymentamount + " "
								+ paymentCurrencyCode + "\n";
						if (CountryCode.equalsIgnoreCase("NG"))
							t = t + getResources().getString(R.string.commissionNG) + " = "
									+ uc.FormatNumber(perccommission) + " " + paymentCurrencyCode;
						else
							t += uc.getComString(commissionAmount,
									paymentCurrencyCode, lang, context);
						if (scVat > 0.0)
							t = t + "\n" + getResources().getString(R.string.vat) + " = "
									+ scVat + " " + paymentCurrencyCode;
						commission.setText(t);
					}
				}
			}

		}

		// total after the percentage commission, checked against the fixed commissions
		double totalamount = Double.parseDouble(servicePayment.paymentamount.replace(
				",", ""));
		// Fixed-fee pass identical to getAmount. After it, servicePayment.paymentamount is the
		// final amount used for the tunnel, the track-ID request and the summary.
		for (int i = 0; i < voucherServiceDetail.Voucher.PaymentChannel
				.get(selectedPaymenttype).PaymentChannelsCommission.size(); i++) {
			CommissionEntity ce = voucherServiceDetail.Voucher.PaymentChannel
					.get(selectedPaymenttype).PaymentChannelsCommission.get(i);
			if (ce.PaymentChannelCommissionType.equals("FIXED")) {
				double treshold = Double.parseDouble(ce.PaymentChannelTreshold
						.replace(",", ""));
				if (ce.PaymentChannelTresholdType.equals("1")) {
					// LESS THAN
					if (totalamount < treshold) {
						double cc = Double
								.parseDouble(ce.PaymentChannelCommission.replace(
										",", ""));
						commissionAmount = uc.FormatNumber(cc + perccommission);
						servicePayment.paymentamount = uc
								.FormatNumber(totalamount + cc + scVat);

						String t = uc.FormatNumber(payamount) + " + "
								+ commissionAmount;
						if (scVat > 0.0) {
							t = t + " + " + scVat;
						}
						t = t + " = " + servicePayment.paymentamount + " "
								+ paymentCurrencyCode + "\n";
						if (CountryCode.equalsIgnoreCase("NG"))
							t = t + getResources().getString(R.string.commissionNG)
									+ " = "
									+ commissionAmount + " " + paymentCurrencyCode;
						else
							t += uc.getComString(commissionAmount,
									paymentCurrencyCode, lang, context);
						if (scVat > 0.0)
							t = t + "\n" + getResources().getString(R.string.vat) + " = "
									+ scVat + " " + paymentCurrencyCode;
						commission.setText(t);
					}
				} else if (ce.PaymentChannelTresholdType.equals("2")) {
					// GREATER THAN
					if (totalamount > treshold) {
						double cc = Double
								.parseDouble(ce.PaymentChannelCommission.replace(
										",", ""));
						commissionAmount = uc.FormatNumber(cc + perccommission);
						servicePayment.paymentamount = uc
								.FormatNumber(totalamount + cc + scVat);

						String t = uc.FormatNumber(payamount) + " + "
								+ commissionAmount;
						if (scVat > 0.0) {
							t = t + " + " + scVat;
						}
						t = t + " = " + servicePayment.paymentamount + " "
								+ paymentCurrencyCode + "\n";
						if (CountryCode.equalsIgnoreCase("NG"))
							t = t + getResources().getString(R.string.commissionNG)
									+ " = "
									+ commissionAmount + " " + paymentCurrencyCode;
						else
							t += uc.getComString(commissionAmount,
									paymentCurrencyCode, lang, context);
						if (scVat > 0.0)
							t = t + "\n" + getResources().getString(R.string.vat) + " = "
									+ scVat + " " + paymentCurrencyCode;
						commission.setText(t);
					}
				}
			}
		}

		if (gs.LOG)
			Log.i("VOUCHERAMOUNT", servicePayment.paymentamount);
		if (gs.LOG)
			Log.i("PaymentChannelCode",
					voucherServiceDetail.Voucher.PaymentChannel
							.get(selectedPaymenttype).PaymentChannelCode);

		// The mobile number and user ID are read from preferences again here, so values written by
		// setProfile after onCreate are picked up.
		servicePayment.MobileNumber = sharedPreferences.getString(Constant.Mobile);
		// serviceType is the literal "WalletAddFund". The channel code, name, type, currency, link
		// and config IDs all come from the selected channel.
		servicePayment.serviceType = "WalletAddFund";
		servicePayment.ServiceCode = voucherServiceDetail.Voucher.ServiceCode;
		servicePayment.serviceName = voucherServiceDetail.Voucher.ServiceName;
		servicePayment.paymentchannel = voucherServiceDetail.Voucher.PaymentChannel
				.get(selectedPaymenttype).PaymentChannelCode;
		servicePayment.paymentChannelName = voucherServiceDetail.Voucher.PaymentChannel
				.get(selectedPaymenttype).PaymentChannelName;
		servicePayment.PaymentType = voucherServiceDetail.Voucher.PaymentChannel
				.get(selectedPaymenttype).PaymentType;
		servicePayment.paymentcurrencycode = voucherServiceDetail.Voucher.PaymentChannel
				.get(selectedPaymenttype).PaymentChannelThreeCurrencyCode;
		servicePayment.servicecurrencyCode = voucherServiceDetail.Voucher
				.ServiceThreeCurrencyCode;
		servicePayment.URL = voucherServiceDetail.Voucher.PaymentChannel
				.get(selectedPaymenttype).PaymentChannelLink;
		// country comes from the Constant.CountryCode preference, not from the two-letter key that
		// onCreate loads into CountryCode.
		servicePayment.country = sharedPreferences.getString(Constant.CountryCode);
		// The tunnel is chosen from the final amount including commission and VAT, so changing a
		// commission rule can change the tunnel.
		servicePayment.tunnel = uc.GetTunnel(
				voucherServiceDetail.Voucher.PaymentChannel.get(selectedPaymenttype).PaymentChannelsTunnels,
				Double.parseDouble(servicePayment.paymentamount.replace(",", "")));
		servicePayment.serviceconfigID = voucherServiceDetail.Voucher.ServiceConfigID;
		servicePayment.servicepaymentid = voucherServiceDetail.Voucher.PaymentChannel
				.get(selectedPaymenttype).ServicePaymentID;
		servicePayment.paymentconfigid = voucherServiceDetail.Voucher.PaymentChannel
				.get(selectedPaymenttype).PaymentChannelConfigID;
		servicePayment.countryid = sharedPreferences.getString("CCountryID");
		// instruction carries the user ID, and param1 carries the wallet code of the account being
		// funded.
		servicePayment.instruction = sharedPreferences.getString(Constant.UserID);
		servicePayment.param1 = walletaccount.walletCode;
		// Stored formatted. The summary dialog omits its VAT line only when this text equals "0".
		servicePayment.VAT = uc.FormatNumber(scVat);

		//additional parameters
		TrackIDEntity tie = new TrackIDEntity();
		// Of the track entity's fields, GetTrackIDService reads PaymentChannelCode, countryCode,
		// mobilenumber, serviceamount, paymentamount and paymentcurrencycode. Note that
		// serviceName receives the service code.
		tie.PaymentChannelCode = servicePayment.paymentchannel;
		tie.paymenttype = servicePayment.PaymentType;
		tie.ServiceCode = servicePayment.ServiceCode;
		tie.mobilenumber = servicePayment.MobileNumber;
		tie.Amount = servicePayment.serviceamount;
		tie.serviceName = servicePayment.ServiceCode;
		tie.countryCode = servicePayment.country;
		tie.serviceamount = servicePayment.serviceamount;
		tie.servicecurrencyCode = servicePayment.servicecurrencyCode;
		tie.paymentamount = servicePayment.paymentamount;
		tie.paymentcurrencycode = servicePayment.paymentcurrencycode;
		tie.serviceconfigID =servicePayment.serviceconfigID;
		tie.servicepaymentid = servicePayment.servicepaymentid;
		tie.paymentconfigid = servicePayment.paymentconfigid;
		tie.countryid = servicePayment.countryid;
		// The device UUID from preferences is attached as deviceudidid.
		tie.deviceudidid = UUID;
		tie.customerid = sharedPreferences.getString(Constant.UserID);
			// Starts the two-step server check, a track ID first and then VerifyCreditTransaction,
			// before any confirmation is shown.
			new GetTrackIDService(tie).execute();
	}
	

	/**
	 * Builds the summary shown after a successful verify: reference number, service, payment type,
	 * service amount, optional VAT with the current paymentCurrencyCode, and payment amount, one
	 * per line. Labels come from uc.GetString, and lang picks between the two blocks.
	 */
	private void confirmationDialogue1(final String refNo,
			final String service, final String paymentType,
			final String iComm, final String comm, final String paymentamount,
			final String serviceAmount, final String vat) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.summerydialogue1);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setGravity(Gravity.CENTER);
		// Not cancelable, so back presses and outside taps are ignored and only the two buttons
		// close it.
		dialog.setCancelable(false);

		String t = "";
		if (lang.toLowerCase().equals("ar")) {
			t = t + uc.GetString(R.string.srefNo, context) + ": " + refNo
					+ "\n";
			t = t + uc.GetString(R.string.sservice, context) + ": " + service
					+ "\n";
			t = t + uc.GetString(R.string.spayment_type, context) + ": "
					+ paymentType + "\n";
			t = t + uc.GetString(R.string.ServiceAmount, context) + ": "
					+ serviceAmount + "\n";
			if (!vat.equalsIgnoreCase("0"))
				t = t + getResources().getString(R.string.vat) + ": " + vat
						+ " " + paymentCurrencyCode + "\n";
			t = t + uc.GetString(R.string.PaymentAmount, context) + ": "
					+ paymentamount + "\n";
		} else {
			t = t + uc.GetString(R.string.srefNo, context) + ": " + refNo
					+ "\n";
			t = t + uc.GetString(R.string.sservice, context) + ": " + service
					+ "\n";
			t = t + uc.GetString(R.string.spayment_type, context) + ": "
					+ paymentType + "\n";
			t = t + uc.GetString(R.string.ServiceAmount, context) + ": "
					+ serviceAmount + "\n";
			if (!vat.equalsIgnoreCase("0"))
				t = t + getResources().getString(R.string.vat) + ": " + vat
						+ " " + paymentCurrencyCode + "\n";
			t = t + uc.GetString(R.string.PaymentAmount, context) + ": "
					+ paymentamount + "\n";
		}

		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(t);

		Button dialogButton = (Button) dialog.findViewById(R.id.scancel);
		// Cancel closes the summary and leaves the user on this screen with the form as entered.
		dialogButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				onPause();
			}

		});

		Button sSubmit = (Button) dialog.findViewById(R.id.sSubmit);
		// Submit passes the servicePayment built by setDataAfterValidation, now carrying the
		// TrackID, as the "ServicePaymentDetails" extra. CLEAR_TOP removes the activities above an
		// existing AddFundPaymentActivity instance.
		sSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(context, AddFundPaymentActivity.class);
				in.putExtra("ServicePaymentDetails", servicePayment);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				dialog.cancel();
			}
		});

		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Checks amounts against server validation limits and returns a ValidityCheck with Status and,
	 * on failure, Msg. Keys "1" up to the map size are scanned for the tightest range: the largest
	 * min and the smallest max, with the first key seeding max. Example: {min 5, max 500} and {min
	 * 10, max 300} give "10.000" and "300.000" for the messages.
	 */
	public ValidityCheck CheckValidation(Context con, Map validationData,
			double serviceamt, double payamt, String countryConfigId,
			String ServicePaymentConfigId, String PaymentConfigId,
			String ServiceConfigId) {
		if (gs.LOG)
			Log.i("VALIDATION_PARAMETER", "" + validationData.size() + ":"
					+ serviceamt + ":" + payamt + ":" + countryConfigId + ":"
					+ ServicePaymentConfigId + ":" + PaymentConfigId + ":"
					+ ServiceConfigId);
		ValidityCheck vc = new ValidityCheck();

		// A map with no entries is accepted straight away with Status true.
		if (validationData == null || validationData.size() == 0) {
			vc.Status = true;
			return vc;
		}
		double min = 0.0;
		double max = 0.0;
		for (int i = 0; i < validationData.size(); i++) {
			ValidationType vt = (ValidationType) validationData
					.get(String.valueOf(i + 1));
			if (vt != null) {
				double ttemp = Double.valueOf(vt.min);
				double ttemp1 = Double.valueOf(vt.max);
				if (i == 0)
					max = ttemp1;
				if (min < ttemp)
					min = ttemp;
				if (max > ttemp1)
					max = ttemp1;
			}
		}

		// The combined limits are formatted with three decimals and used in every min and max
		// message, whichever check failed.
		String maxx = String.format("%.3f", max);
		String minn = String.format("%.3f", min);

		// Each following check runs only when its key is present. The AppversionID entry is
		// checked against the service amount without comparing a config ID. A limit failure
		// returns at once with ERRMinAmount or ERRMaxAmount, followed by the combined limit and
		// the wallet currency.
		if (validationData.get(ValidationEntity.AppversionID) != null) {
			ValidationType vt = (ValidationType) validationData
					.get(ValidationEntity.AppversionID);
			double min1 = Double.parseDouble(vt.min);
			double max1 = Double.parseDouble(vt.max);
			if (vt.validationType.equals(ValidationEntity.AppversionID)) {
				if (min1 > serviceamt) {
					vc.Status = false;
					vc.Msg = con.getResources().getString(R.string.ERRMinAmount)
							+ minn + walletaccount.currency;
					return vc;
				}
				if (max1 < serviceamt) {
					vc.Status = false;
					vc.Msg = con.getResources().getString(R.string.ERRMaxAmount)
							+ maxx + walletaccount.currency;
					return vc;
				}
			}

		}

		// The Country, ServicePayments and Service checks apply only when the entry's
		// validationType matches its key and its configID equals the matching argument; otherwise
		// the entry is skipped.
		if (validationData.get(ValidationEntity.Country) != null) {
			ValidationType vt = (ValidationType) validationData
					.get(ValidationEntity.Country);
			double min1 = Double.parseDouble(vt.min);
			double max1 = Double.parseDouble(vt.max);
			if (vt.configID.equals(countryConfigId)
					&& vt.validationType.equals(ValidationEntity.Country)) {
				if (min1 > serviceamt) {
					vc.Status = false;
					vc.Msg = con.getResources().getString(R.string.ERRMinAmount)
							+ minn + walletaccount.currency;
					return vc;
				}
				if (max1 < serviceamt) {
					vc.Status = false;
					vc.Msg = con.getResources().getString(R.string.ERRMaxAmount)
							+ maxx + walletaccount.currency;
					return vc;
				}
			}

		}

		if (validationData.get(ValidationEntity.ServicePayments) != null) {
			ValidationType vt = (ValidationType) validationData
					.get(ValidationEntity.ServicePayments);
			double min1 = Double.parseDouble(vt.min);
			double max1 = Double.parseDouble(vt.max);
			if (vt.configID.equals(ServicePaymentConfigId)
					&& vt.validationType.equals(ValidationEntity.ServicePayments)) {
				if (min1 > serviceamt) {
					vc.Status = false;
					vc.Msg = con.getResources().getString(R.string.ERRMinAmount)
							+ minn + walletaccount.currency;
					return vc;
				}
				if (max1 < serviceamt) {
					vc.Status = false;
					vc.Msg = con.getResources().getString(R.string.ERRMaxAmount)
							+ maxx + walletaccount.currency;
					return vc;
				}
			}

		}

		// The Payments check is the only one that tests payamt rather than serviceamt.
		if (validationData.get(ValidationEntity.Payments) != null) {
			ValidationType vt = (ValidationType) validationData
					.get(ValidationEntity.Payments);
			double min1 = Double.parseDouble(vt.min);
			double max1 = Double.parseDouble(vt.max);
			if (vt.configID.equals(PaymentConfigId)
					&& vt.validationType.equals(ValidationEntity.Payments)) {
				if (min1 > payamt) {
					vc.Status = false;
					vc.Msg = con.getResources().getString(R.string.ERRMinAmount)
							+ minn + walletaccount.currency;
					return vc;
				}
				if (max1 < payamt) {
					vc.Status = false;
					vc.Msg = con.getResources().getString(R.string.ERRMaxAmount)
							+ maxx + walletaccount.currency;
					return vc;
				}
			}

		}

		if (validationData.get(ValidationEntity.Service) != null) {
			ValidationType vt = (ValidationType) validationData
					.get(ValidationEntity.Service);
			double min1 = Double.parseDouble(vt.min);
			double max1 = Double.parseDouble(vt.max);
			if (vt.configID.equals(ServiceConfigId)
					&& vt.validationType.equals(ValidationEntity.Service)) {
				if (min1 > serviceamt) {
					vc.Status = false;
					vc.Msg = con.getResources().getString(R.string.ERRMinAmount)
							+ minn + walletaccount.currency;
					return vc;
				}
				if (max1 < serviceamt) {
					vc.Status = false;
					vc.Msg = con.getResources().getString(R.string.ERRMaxAmount)
							+ maxx + walletaccount.currency;
					return vc;
				}
			}

		}

		// Reached only when every present, applicable check passed.
		vc.Status = true;
		return vc;
	}

	/**
	 * Plain message dialog with the minAmnt string. It is not cancelable, so Done is the only way
	 * out.
	 */
	public void addMoneyDialogue() {
		// custom dialog
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.done_popup);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		TextView text = (TextView) dialog.findViewById(R.id.txtMsg);
		text.setText(getResources().getString(R.string.minAmnt));

		TextView dialogButton = (TextView) dialog.findViewById(R.id.done);
		dialogButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Called for verify status "8502" or "8507" with the translated server message. The action
	 * button, labelled upload, calls add(), which loads the profile and then opens a KYC screen.
	 */
	public void addMoneyDialogue256(String message) {
		// custom dialog
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.upload_popup);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		TextView temp = (TextView) dialog.findViewById(R.id.msg);
		temp.setText(message);

		TextView addmoney = (TextView) dialog.findViewById(R.id.addmoney);
		addmoney.setText(getResources().getString(R.string.upload));

		TextView dialogButton = (TextView) dialog.findViewById(R.id.done);
		dialogButton.setText(getResources().getString(R.string.Cancel));

		addmoney.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// add() only starts the request, so the dialog closes while the profile loads.
					add();
					dialog.cancel();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		dialogButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * Called for verify status "8520". It uses the same layout and the same add() flow as
	 * addMoneyDialogue256; only the button text differs.
	 */
	public void completeprofileDialogue(String message) {
		// custom dialog
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.upload_popup);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		TextView temp = (TextView) dialog.findViewById(R.id.msg);
		temp.setText(message);

		TextView addmoney = (TextView) dialog.findViewById(R.id.addmoney);
		addmoney.setText(getResources().getString(R.string.completeprofile));

		TextView dialogButton = (TextView) dialog.findViewById(R.id.done);
		dialogButton.setText(getResources().getString(R.string.Cancel));

		addmoney.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					add();
					dialog.cancel();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		dialogButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * Plain, non-cancelable message dialog with caller-supplied text.
	 */
	public void moreThan1000(String message) {
		// custom dialog
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.done_popup);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		TextView text = (TextView) dialog.findViewById(R.id.txtMsg);
		text.setText(message);

		TextView dialogButton = (TextView) dialog.findViewById(R.id.done);
		dialogButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Called for verify status "8503". The action button opens WeListenActivity with back set to
	 * "yes".
	 */
	public void addMoneyDialogue1000(String message) {
		// custom dialog
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.upload_popup);
		dialog.setCancelable(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		TextView temp = (TextView) dialog.findViewById(R.id.msg);
		temp.setText(message);

		TextView addmoney = (TextView) dialog.findViewById(R.id.addmoney);
		addmoney.setText(getResources().getString(R.string.findus));

		TextView dialogButton = (TextView) dialog.findViewById(R.id.done);
		dialogButton.setText(getResources().getString(R.string.Cancel));

		addmoney.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent reg = new Intent(AddFundActivity.this,WeListenActivity.class);
					reg.putExtra("back", "yes");
					startActivity(reg);

					dialog.cancel();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		dialogButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});
		dialog.show();
	}

	/**
	 * Sends the user ID, mobile and email from preferences to getprofileinfo. The locals shadow
	 * the fields, so the latest stored values are used. GetProfileInformationService hands the
	 * reply to setDataVal.
	 */
	public void add() {
		String mobile = sharedPreferences.getString(Constant.Mobile);
		String userid = sharedPreferences.getString(Constant.UserID);
		String email = sharedPreferences.getString(Constant.Email);

		try {
			JSONObject json = new JSONObject();
			json.put("userid", userid);
			json.put("mobile", mobile);
			json.put("email", email);
			new GetProfileInformationService(json).execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Handles the profile reply. On statuscode "0" with a Profile object, it stores
	 * IsWalletAvailable, the KYC parameters, the user KYC record and the profile in preferences.
	 * It then opens KYCActivity when the stored KYCRating is "1", and KYCEditActivity otherwise,
	 * both with back set to "yes".
	 */
	void setDataVal(String result) {
		try {
			JSONObject json = new JSONObject(result);
			JSONObject statusJson = json.getJSONObject("status");
			String statuscode = statusJson.getString("statuscode");
			if (statuscode.equals("0")) {
				JSONObject response = json.getJSONObject("response");
				// With statuscode "0" but no Profile object, nothing is stored and no screen is
				// opened.
				if (!response.isNull("Profile")) {

					JSONObject jsonObject1 = response.getJSONObject("Profile");
					String Fullname = jsonObject1.getString("fullname");
					String KYCRating = jsonObject1.getString("rating");
					String contCode = jsonObject1.getString("countrycode");
					Locale loc = new Locale("", contCode);
					String IsWalletAvailable = response
							.getString("IsWalletAvailable");
					sharedPreferences.put(Constant.IsWalletAvailable,
							IsWalletAvailable);

					// Order matters: setUserKYC writes KYCRating from "KYCRating", then setProfile
					// overwrites it from "rating". When both parse, the rating checked below
					// therefore comes from the profile.
					if (!response.isNull("KYCParameters")) {
						String kyc = response.getString("KYCParameters");
						setKYCParameter(kyc);
					}
					if (!response.isNull("UserKYC")) {
						String userkyc = response.getString("UserKYC");
						setUserKYC(userkyc);
					}
					if (!response.isNull("Profile")) {
						String profile = response.getString("Profile");
						setProfile(profile);
					}

					// rating
					if (sharedPreferences.getString(Constant.KYCRating)
							.equalsIgnoreCase("1")) {
						Intent reg = new Intent(context, KYCActivity.class);
						reg.putExtra("back", "yes");
						startActivity(reg);
					} else {
						Intent reg = new Intent(context,KYCEditActivity.class);
						reg.putExtra("back", "yes");
						startActivity(reg);
					}

				}

			} else if (statuscode.equals(gs.SIGNOUTERRORCODE)
					|| statuscode.equals(gs.INACTIVECODE)
					|| statuscode.equals(gs.ConsecutiveError)) {
				// The sign-out, inactive and consecutive-error codes from GlobalState show a
				// logout dialog. uc.getStringOneIn picks the message from the description and the
				// translations for lang.
				String message = statusJson.getString("statusdescription");
				String Transaltion = statusJson.getString("Translations");
				String messageNew = uc
						.getStringOneIn(message, Transaltion, lang);
				ShowErrorDialog.ShowErrorDialogLogOut(messageNew, context);
			} else {
				// Any other non-zero code shows the translated description in a normal error
				// dialog.
				String message = statusJson.getString("statusdescription");
				String Transaltion = statusJson.getString("Translations");
				String messageNew = uc
						.getStringOneIn(message, Transaltion, lang);
				ShowErrorDialog.ShowErrorDialog(messageNew, context);
			}
		} catch (Exception ex) {
			// A reply that is not JSON, or lacks status, also ends in the generic dialog.
			ex.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,context);
		}

	}

	/**
	 * Copies KYC form settings into preferences key by key. A missing key throws at that point:
	 * keys before it are already written, later ones keep their old values, and the exception is
	 * only printed.
	 */
	void setKYCParameter(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			sharedPreferences.put(Constant.IDProof1NoLabel, jsonObject.getString("IDProof1NoLabel"));
			sharedPreferences.put(Constant.IDProof2NoLabel, jsonObject.getString("IDProof2NoLabel"));
			sharedPreferences.put(Constant.IDProof3NoLabel, jsonObject.getString("IDProof3NoLabel"));
			sharedPreferences.put(Constant.isCountryOfBirthRequired,jsonObject.getString("isCountryOfBirthRequired"));
			sharedPreferences.put(Constant.isDOBRequired, jsonObject.getString("isDOBRequired"));
			sharedPreferences.put(Constant.isFirstNameRequired, jsonObject.getString("isFirstNameRequired"));
			sharedPreferences.put(Constant.isFullAddressRequired,jsonObject.getString("isFullAddressRequired"));
			sharedPreferences.put(Constant.isFullNameRequired, jsonObject.getString("isFullNameRequired"));
			sharedPreferences.put(Constant.isGenderRequired, jsonObject.getString("isGenderRequired"));
			sharedPreferences.put(Constant.isIDProof1Required, jsonObject.getString("isIDProof1Required"));
			sharedPreferences.put(Constant.isIDProof2Required, jsonObject.getString("isIDProof2Required"));
			sharedPreferences.put(Constant.isIDProof3Required, jsonObject.getString("isIDProof3Required"));
			sharedPreferences.put(Constant.isProof1ExpiryRequired,jsonObject.getString("isProof1ExpiryRequired"));
			sharedPreferences.put(Constant.isProof2ExpiryRequired,jsonObject.getString("isProof2ExpiryRequired"));
			sharedPreferences.put(Constant.isProof3ExpiryRequired,jsonObject.getString("isProof3ExpiryRequired"));
			sharedPreferences.put(Constant.Proof1Expiry, jsonObject.getString("Proof1Expiry"));
			sharedPreferences.put(Constant.Proof2Expiry, jsonObject.getString("Proof2Expiry"));
			sharedPreferences.put(Constant.Proof3Expiry, jsonObject.getString("Proof3Expiry"));
			sharedPreferences.put(Constant.isLastNameRequired,jsonObject.getString("isLastNameRequired"));
			sharedPreferences.put(Constant.isNationalityRequired,jsonObject.getString("isNationalityRequired"));
			sharedPreferences.put(Constant.isProof1CopyRequired, jsonObject.getString("isProof1CopyRequired"));
			sharedPreferences.put(Constant.isProof1DoublePaged, jsonObject.getString("isProof1DoublePaged"));
			sharedPreferences.put(Constant.isProof2CopyRequired, jsonObject.getString("isProof2CopyRequired"));
			sharedPreferences.put(Constant.isProof2DoublePaged, jsonObject.getString("isProof2DoublePaged"));
			sharedPreferences.put(Constant.isProof3CopyRequired, jsonObject.getString("isProof3CopyRequired"));
			sharedPreferences.put(Constant.isProof3DoublePaged, jsonObject.getString("isProof3DoublePaged"));
			sharedPreferences.put(Constant.Translation, jsonObject.getString("Translations"));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * Overwrites the stored profile, including Mobile, UserID, CountryCode and KYCRating, which
	 * later payment steps read back from preferences. A missing key stops the copy part-way, as in
	 * setKYCParameter.
	 */
	void setProfile(String result) {
		try {

			JSONObject jsonObject = new JSONObject(result);
			sharedPreferences.put(Constant.AppUserID,
					jsonObject.getString("appuserid"));
			sharedPreferences.put(Constant.CountryCode,
					jsonObject.getString("countrycode"));
			sharedPreferences.put(Constant.Email,
					jsonObject.getString("email"));
			sharedPreferences.put(Constant.FullName,
					jsonObject.getString("fullname"));
			sharedPreferences.put(Constant.IsEmailVerified,
					jsonObject.getString("isemailverified"));
			sharedPreferences.put(Constant.IsMobileVerified,
					jsonObject.getString("ismobileverified"));

			sharedPreferences.put(Constant.Mobile,
					jsonObject.getString("mobile"));
			sharedPreferences.put(Constant.ProfileID,
					jsonObject.getString("profileid"));
			sharedPreferences.put(Constant.KYCRating,
					jsonObject.getString("rating"));
			sharedPreferences.put(Constant.Status,
					jsonObject.getString("status"));
			sharedPreferences
					.put(Constant.UserID, jsonObject.getString("userid"));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * Stores the user's KYC record, with the same part-way behaviour on a missing key. It then
	 * writes the first and last name into the R.id.fullname view found in this activity's content.
	 */
	void setUserKYC(String result) {
		try {

			JSONObject jsonObject = new JSONObject(result);
			sharedPreferences.put(Constant.FirstName,
					jsonObject.getString("firstname"));
			sharedPreferences.put(Constant.LastName,
					jsonObject.getString("lastname"));
			sharedPreferences.put(Constant.FullName,
					jsonObject.getString("fullname"));

			sharedPreferences
					.put(Constant.Gender, jsonObject.getString("Gender"));
			sharedPreferences.put(Constant.DOB, jsonObject.getString("DOB"));
			sharedPreferences.put(Constant.Nationality,
					jsonObject.getString("Nationality"));
			sharedPreferences.put(Constant.CountryOfBirth,
					jsonObject.getString("POB"));
			sharedPreferences.put(Constant.KYCRating,
					jsonObject.getString("KYCRating"));
			sharedPreferences.put(Constant.ProfileKYCId,
					jsonObject.getString("profileKYCid"));
			sharedPreferences.put(Constant.WalletAccounts,
					jsonObject.getString("walletaccounts"));
			sharedPreferences.put(Constant.FullAddress, jsonObject.getString("Address"));
			sharedPreferences.put(Constant.IDProof1No,
					jsonObject.getString("IDProof1No"));
			sharedPreferences.put(Constant.IDProof2No,
					jsonObject.getString("IDProof2No"));
			sharedPreferences.put(Constant.IDProof3No,
					jsonObject.getString("IDProof3No"));
			sharedPreferences.put(Constant.Proof1Exp,
					jsonObject.getString("Proof1Expiry"));
			sharedPreferences.put(Constant.Proof2Exp,
					jsonObject.getString("Proof2Expiry"));
			sharedPreferences.put(Constant.Proof3Exp,
					jsonObject.getString("Proof3Expiry"));
			sharedPreferences.put(Constant.isProof1Expired,
					jsonObject.getString("isProof1Expired"));
			sharedPreferences.put(Constant.isProof2Expired,
					jsonObject.getString("isProof2Expired"));
			sharedPreferences.put(Constant.isProof3Expired,
					jsonObject.getString("isProof3Expired"));

			sharedPreferences.put(Constant.IDProof1ImageURL,
					jsonObject.getString("IDProof1ImageURL"));
			sharedPreferences.put(Constant.IDProof2ImageURL,
					jsonObject.getString("IDProof2ImageURL"));
			sharedPreferences.put(Constant.IDProof3ImageURL,
					jsonObject.getString("IDProof3ImageURL"));

			sharedPreferences.put(Constant.IDProof1ImageURL2,
					jsonObject.getString("IDProof1ImageURL2"));
			sharedPreferences.put(Constant.IDProof2ImageURL2,
					jsonObject.getString("IDProof2ImageURL2"));
			sharedPreferences.put(Constant.IDProof3ImageURL2,
					jsonObject.getString("IDProof3ImageURL2"));

			TextView temp = (TextView) findViewById(R.id.fullname);
			temp.setText(jsonObject.getString("firstname") + " "
					+ jsonObject.getString("lastname"));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
			
	}

	/**
	 * First step after Next: asks GetTrackID for a track ID and TID, then builds and starts the
	 * VerifyCreditTransaction request.
	 */
	public class GetTrackIDService extends AsyncTask<String, Integer, String> {
		TrackIDEntity track;

		public GetTrackIDService(TrackIDEntity track) {
			this.track = track;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		/**
		 * Wraps the fields in {"input": {...}}. Totalamount is the service amount, paymentamount
		 * is the final amount with commission and VAT, and currencycode is the wallet currency;
		 * addressid and categoryID are sent empty. Any exception while building or sending returns
		 * "ERROR", which onPostExecute treats as failure.
		 */
		@Override
		protected String doInBackground(String... params) {
			String paymentchannelCode = track.PaymentChannelCode;
			String country = track.countryCode;
			String Amount = track.serviceamount;
			String paymentamount = track.paymentamount;
			String paymentCurrencyCode = track.paymentcurrencycode;

			try {
				JSONObject json = new JSONObject();
				json.put("paymentchannelcode", paymentchannelCode);
				json.put("addressid", "");
				json.put("mobile", track.mobilenumber);
				json.put("categoryID", "");
				// countrycode uses the activity's two-letter CountryCode, not the track entity's
				// countryCode.
				json.put("countrycode", CountryCode);
				json.put("Totalamount", Amount);
				json.put("userid", userid);
				json.put("paymentamount", paymentamount);
				json.put("currencycode",walletaccount.currency);
				JSONObject json1 = new JSONObject();

				json1.put("input", json);
				return uc.getServices("GetTrackID", json1.toString(), context);
				
			} catch (Exception ex) {
				return "ERROR";
			}

		}

		/**
		 * Any result not starting with "ERROR" is split on ":::" and its second piece parsed; a
		 * missing piece or bad JSON throws and shows the generic dialog. A top-level status of "0"
		 * is handled as a refusal with a message. Any other status is read as success with TrackID
		 * and TID.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (gs.LOG)
				Log.i("RESPONSESSSSS", result);
			// The loading dialog is hidden before any branch, so every outcome clears it.
			uc.hideDialog(loadingDialog);
			if (!result.startsWith("ERROR")) {
				try {
					String a = result;
					String b[] = a.split(":::");
					JSONObject jsonObject = new JSONObject(b[1]);
					JSONObject jsonObject1 = jsonObject.getJSONObject("response");
					String status = jsonObject.getString("status");
					if (status.equals("0")) {
						String StatusDescription = jsonObject1.getString("StatusDescription");
						// A description beginning with "UNKNOWN ERROR" gets the generic dialog
						// instead of the server text.
						if (StatusDescription.startsWith("UNKNOWN ERROR")) {
							ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
							return;
						}
						JSONArray transaltion = jsonObject1.getJSONArray("Translations");

						JSONObject infos = jsonObject1.getJSONObject("Infos");
						// The message is the description plus Info1. For ar or fr, the whole text
						// is passed to uc.TranslateText with "Ar" or "Fr", and Info1 is appended
						// again to the result.
						String StatusMesage = StatusDescription + " "+ infos.getString("Info1");
						if (lang.toLowerCase().equals("ar"))
							StatusMesage = uc.TranslateText(transaltion, "Ar",StatusMesage) + " " + infos.getString("Info1");
						else if (lang.toLowerCase().equals("fr"))
							StatusMesage = uc.TranslateText(transaltion, "Fr",StatusMesage) + " " + infos.getString("Info1");
						uc.ShowErrorDialog(StatusMesage, context);
						return;
					} else {
						// The TrackID is stored on servicePayment because the summary's Submit
						// button hands that object to AddFundPaymentActivity.
						Trackid = jsonObject1.getString("TrackID");
						servicePayment.TrackID = Trackid;
						TID = jsonObject1.getString("TID");
						String mobile = track.mobilenumber;
						// The payment type shown in the summary is the channel name currently on
						// the picker button.
						String pymtType = paymenttype.getText().toString();
						// Display strings: the final payment amount with the payment currency, and
						// the service amount with the service currency, both reformatted after
						// removing commas.
						String payamount = uc.FormatNumber(Double.parseDouble(track.paymentamount.replace(",", "")))
								+ " " + servicePayment.paymentcurrencycode;
						String serviceamount = uc.FormatNumber(Double.parseDouble(track.serviceamount.replace(",", ""))) + " "
								+ servicePayment.servicecurrencyCode;
						String paymentamnt = uc.FormatNumber(Double.parseDouble(servicePayment.paymentamount.replace(
								",", "")));
						try {
							// The stored wallet password goes through uc.encryptPWD before it is
							// put in the request body.
							String passward = sharedPreferences.getString(Constant.WalletPassword);
							passward = uc.encryptPWD(passward);

							String userid = sharedPreferences.getString(Constant.UserID);
							// VerifyCreditTransaction body: username and mobile are both the track
							// mobile, amount is the service amount and transactionamount the final
							// payment amount. currency, transCurrency, countrycode and WalletCode
							// come from the wallet.
							JSONObject json = new JSONObject();
							json.put("userid", userid);
							json.put("username", mobile);
							json.put("password", passward);
							json.put("mobile", mobile);
							json.put("email", "");
							json.put("trackid", servicePayment.TrackID);
							json.put("paymentservice", servicePayment.paymentchannel);
							json.put("paymentservicename",servicePayment.paymentChannelName);
							json.put("paymentref", "");
							json.put("paymentstatus", "");
							json.put("amount", servicePayment.serviceamount);
							json.put("transactionamount",servicePayment.paymentamount);

							json.put("currency", walletaccount.currency);
							json.put("transCurrency", walletaccount.currency);
							json.put("countrycode", walletaccount.countrycode);
							json.put("WalletCode", walletaccount.walletCode);
							json.put("ServiceConfigID", servicePayment.serviceconfigID);
							json.put("PaymentConfigID", servicePayment.paymentconfigid);

							// The arguments map to refNO, paymentType, iComm, commss, paymentAmt
							// and serviceAmt in that order. paymentCurrencyCode here is the
							// activity field, because the local of that name belongs to
							// doInBackground.
							new VerifyCreditTransactionDetails(json,Trackid, pymtType, paymentamnt + " "
									+ paymentCurrencyCode, commissionAmount,payamount, serviceamount).execute();

						} catch (Exception ex) {
							// A failure here is only printed. The loading dialog is already hidden
							// and no further step starts.
							ex.printStackTrace();
						}

					}

				} catch (Exception ex) {
					ex.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(
							ShowErrorDialog.SomeProblemOccured, context);
				}
			} else {
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	/**
	 * Second step: posts the verify request and, on statuscode "0", shows the summary; other codes
	 * send the user to login, logout, profile, KYC or help flows. Its fields carry the display
	 * strings for the summary, and commissionAmount here shadows the activity field.
	 */
	public class VerifyCreditTransactionDetails extends AsyncTask<String, Integer, String> {
		JSONObject temp;
		String refNO, paymentType, iComm, commissionAmount,paymentAmount, serviceAmount;

		public VerifyCreditTransactionDetails(JSONObject temp, String refNO,String paymentType, String iComm,String commss,String paymentAmt, String serviceAmt) {
			this.temp = temp;
			this.refNO = refNO;
			this.paymentType = paymentType;
			this.iComm = iComm;
			this.commissionAmount = commss;
			this.paymentAmount = paymentAmt;
			this.serviceAmount = serviceAmt;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			// Unlike GetTrackID, the reply is parsed directly as JSON with no ":::" split.
			return uc.getOneInServices("VerifyCreditTransaction", temp, context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (gs.LOG)
				Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			String strStatusID = "";
			String strMessage = "";
			try {
				JSONObject jsonObject = new JSONObject(result);
				JSONObject statusObject = jsonObject.getJSONObject("status");
				strStatusID = statusObject.getString("statuscode");
				// The summary takes the service name and VAT from servicePayment and the rest from
				// the strings passed in.
				if (strStatusID.equals("0")) {
					confirmationDialogue1(refNO, servicePayment.serviceName,paymentType, iComm, commissionAmount, paymentAmount,serviceAmount, servicePayment.VAT);
					return;
				} else {
					try {
						// Code "8000" opens LoginActivity with ReturnBackOnSamePage set to true.
						if (strStatusID.equals("8000")) {
							Intent in = new Intent(context,LoginActivity.class);
							in.putExtra("ReturnBackOnSamePage", true);
							startActivity(in);
						} else if (strStatusID.equals(gs.SIGNOUTERRORCODE)
								|| strStatusID.equals(gs.INACTIVECODE)
								|| strStatusID.equals(gs.ConsecutiveError)) {
							String message = statusObject.getString("statusdescription");
							String Transaltion = statusObject.getString("Translations");
							String messageNew = uc.getStringOneIn(message,Transaltion, lang);
							ShowErrorDialog.ShowErrorDialogLogOut(messageNew, context);
						} else if (strStatusID.equals("8502")|| strStatusID.equals("8507")) {
							// These codes use uc.getString, which takes the translations first and
							// the message second, the reverse of getStringOneIn.
							String message = statusObject.getString("statusdescription");
							String Transaltion = statusObject.getString("Translations");
							String messageNew = uc.getString(Transaltion,message, lang);
							addMoneyDialogue256(messageNew);
						} else if (strStatusID.equals("8520")) {
							String message = statusObject.getString("statusdescription");
							String Transaltion = statusObject.getString("Translations");
							String messageNew = uc.getString(Transaltion,message, lang);
							completeprofileDialogue(messageNew);
						} else if (strStatusID.equals("8503")) {
							String message = statusObject.getString("statusdescription");
							String Transaltion = statusObject.getString("Translations");
							String messageNew = uc.getString(Transaltion,message, lang);
							addMoneyDialogue1000(messageNew);
						}else {
							// Unlisted codes show the translated description in a plain error
							// dialog.
							String message = statusObject.getString("statusdescription");
							String Transaltion = statusObject.getString("Translations");
							String messageNew = uc.getStringOneIn(message,Transaltion, lang);
							uc.ShowErrorDialog(messageNew, context);
						}

					} catch (Exception ex) {
						// If a branch fails, for instance on a missing Translations key, the raw
						// description is shown. If that key is also missing, the throw reaches the
						// outer catch.
						strMessage = statusObject.getString("statusdescription");
						uc.ShowErrorDialog(strMessage, context);
						ex.printStackTrace();
					}
				}
			} catch (Exception ex) {
				// A reply that is not JSON, or lacks status, shows ERRSomeProblemOccured.
				ex.printStackTrace();
				uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
			}
		}
	}

	/**
	 * Fetches the service definition on start. Success needs a result starting with "OK"; the
	 * second piece of a split on ":::" goes to setServiceData, so "OK:::{...}" passes "{...}". Any
	 * other result shows the generic dialog.
	 */
	public class GetServiceDetails extends AsyncTask<String, Integer, String> {
		JSONObject json;

		public GetServiceDetails(JSONObject json) {
			this.json = json;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			// Uses getServicesOM with the JSON as a string, a different uc entry point from the
			// one the other tasks call.
			return uc.getServicesOM("Getservicedetails1",json.toString(),context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (gs.LOG)
				Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			if (result.startsWith("OK")) {
				String a = result;
				String b[] = a.split(":::");
				setServiceData(b[1]);
			} else {
				ShowErrorDialog.ShowErrorDialog(
						ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	/**
	 * Runs getprofileinfo for add() and hands the raw reply to setDataVal, which handles both
	 * success and error codes.
	 */
	public class GetProfileInformationService extends
			AsyncTask<String, Integer, String> {
		JSONObject obj;

		public GetProfileInformationService(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			return uc.getOneInServices("getprofileinfo",obj, context);

		}

		@Override
		protected void onPostExecute(String result) {
			if (gs.LOG)
				Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			setDataVal(result);

		}
	}

	/**
	 * Posts to GetPaymentChannels and passes the raw reply straight to setServiceData. The reply
	 * must therefore have the StatusInfo shape that method expects, without an "OK:::" prefix.
	 */
	public class GetService extends AsyncTask<String, Integer, String> {
		JSONObject temp;

		public GetService(JSONObject temp) {
			this.temp = temp;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			return uc.getOneInServices("GetPaymentChannels", temp, context);

		}

		@Override
		protected void onPostExecute(String result) {
			if (gs.LOG)
				Log.i("RESPONSESSSSS", result);
			uc.hideDialog(loadingDialog);
			setServiceData(result);

		}
	}

}
