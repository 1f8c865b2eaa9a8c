/*
 * Shows the fees of one university bill, taken from a bill-enquiry JSON string passed in the
 * intent, as a list of rows the user can tick. Each row offers a minimum or maximum amount.
 * setJSON parses the bill into Items and setData builds one row per item. Rows unlock in order:
 * checkbox changes post messages to the Handler, which enables or locks later rows and calls
 * CalculateAmount to rebuild the total and the SequenceAmounts string. On submit, GetFeesService
 * sends those amounts to the FeeEnquiry service, fills globalState.PaymentChannels from the reply
 * and opens FinalPaymentPageActivity.
 */
package com.lordavio.efinance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.model.AmountEntity;
import com.lordavio.model.CommissionEntity;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.model.TunnelEntity;
import com.lordavio.model.VoucherServiceDetailEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the submit view. It keeps the parsed bill and the current
 * selection in fields shared by the row listeners, the Handler and the background task.
 */
public class UniversitySelectFeesPaymentActivity extends Activity implements View.OnClickListener {
	Context context;
	SecurePreferences securePreferences;
	GlobalState globalState;
	UtilityClass utilityClass;
	ScrollView scrollView;
	LinearLayout inlayout, submit;
	TextView info, total, title;
	/**
	 * trackID comes from the enquiry response and is sent back with the fee request;
	 * SequenceAmounts is rebuilt by every CalculateAmount call and read by onClick when
	 * submitting.
	 */
	String msisdn, trackID = "", jsonobj, SequenceAmounts = "", PmtRefInfo = "", lang, euFlag;
	Dialog loadingDialog;
	TelecomOperatorEntity UniversityInfo;
	VoucherServiceDetailEntity voucherServiceDetail;
	/**
	 * Index i here must match child i of inlayout: setData, the Handler and CalculateAmount all
	 * look up a row's data by its view index.
	 */
	public List<AmountEntity> Items = new ArrayList<AmountEntity>();
	/**
	 * Set by CalculateAmount to true when at least one row is ticked; onClick refuses to submit
	 * while it is false.
	 */
	boolean checkselect = false;
	/**
	 * Defaults to -1 when the extra is absent; getJSONObject(-1) then throws a JSONException,
	 * which setJSON catches, so no rows are built.
	 */
	int BillResponsesPosition;
	String currencyCode = "";

	/**
	 * setJSON is called last because it needs lang, currencyCode, voucherServiceDetail and the
	 * preferences to be set first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.services_items_selection);
		this.context = this;
		this.utilityClass = new UtilityClass();
		this.globalState = GlobalState.GetGlobalState();
		// The preferences are read later, on the background thread, to get the country code for
		// the fee request.
		this.securePreferences = new SecurePreferences(this.context, this.globalState.PREF_NAME, this.globalState.SHAREDKEY, this.globalState.KEYSEC);
		submit = (LinearLayout) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		UniversityInfo = (TelecomOperatorEntity) getIntent().getSerializableExtra("UniversityInfo");
		voucherServiceDetail = (VoucherServiceDetailEntity) getIntent().getSerializableExtra("VoucherServiceDetailEntity");
		jsonobj = getIntent().getStringExtra("jsonobj");
		msisdn = getIntent().getStringExtra("msisdn");
		euFlag = getIntent().getStringExtra("EU");
		BillResponsesPosition = getIntent().getIntExtra("Position", -1);
		currencyCode = voucherServiceDetail.Voucher.ServiceThreeCurrencyCode;
		// A lower-case language code such as "ar" or "en"; it picks the "ar-eg" or "en-gb" texts
		// from the response and the Arabic or English row titles.
		lang = getResources().getConfiguration().locale.getLanguage().toLowerCase();
		((TextView) findViewById(R.id.heading)).setText(getIntent().getStringExtra("Heading"));
		setJSON();
	}

	/**
	 * Returns to MainActivity; with FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing
	 * MainActivity in the task are closed.
	 */
	public void Home(View view) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Any missing key or type mismatch throws, and the catch skips setData. In that case no rows
	 * appear, although fields set before the failure, such as trackID, keep their values.
	 */
	void setJSON() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		inlayout = (LinearLayout) scrollView.findViewById(R.id.mainView);
		info = (TextView) findViewById(R.id.info);
		total = (TextView) findViewById(R.id.total);
		title = (TextView) findViewById(R.id.title);
		try {
			JSONObject responseJson = new JSONObject(jsonobj);
			JSONObject BillEnquiryResponse = responseJson.getJSONObject("BillEnquiryResponse");
			JSONObject eResponse = BillEnquiryResponse.getJSONObject("eResponse");
			trackID = eResponse.getString("TrackID");
			JSONArray BillResponses = eResponse.getJSONArray("BillResponses");
			// With an empty BillResponses array Items stays empty and setData adds no rows.
			if (BillResponses.length() > 0) {
				JSONObject BillResponses1 = BillResponses.getJSONObject(BillResponsesPosition);
				JSONArray BillDisplayLabel = BillResponses1.getJSONArray("BillDisplayLabel");
				JSONArray BillUserInfos = BillResponses1.getJSONArray("BillUserInfos");
				String message = BillResponses1.getString("Message");
				String EPayBillRecID = BillResponses1.getString("EPayBillRecID");
				String BillNumber = BillResponses1.getString("BillNumber");
				String BillingAccount = BillResponses1.getString("BillingAccount");
				String BillerId = BillResponses1.getString("BillerId");
				String BillRefInfo = BillResponses1.getString("BillRefInfo");
				if (globalState.LOG)
					Log.i("BillRefInfo_UniversitySelectFeesPaymentActivity", BillRefInfo);
				// These values are stored in the shared voucher entity, which later travels to
				// FinalPaymentPageActivity as an intent extra.
				voucherServiceDetail.Voucher.unibill.EPayBillRecID = EPayBillRecID;
				voucherServiceDetail.Voucher.unibill.BillNumber = BillNumber;
				voucherServiceDetail.Voucher.unibill.BillingAccount = BillingAccount;
				voucherServiceDetail.Voucher.unibill.BillerId = BillerId;
				voucherServiceDetail.Voucher.unibill.BillRefInfo = BillRefInfo;
				JSONObject BillUserInfo = null;
				// Stops at the first entry whose language matches. If none matches, the loop runs
				// to the end and the last entry is used; for lang "fr" and two entries, the second
				// one is shown. An empty array leaves BillUserInfo null, and the next line then
				// throws into the catch.
				for (int i = 0; i < BillUserInfos.length(); i++) {
					BillUserInfo = BillUserInfos.getJSONObject(i);
					if (lang.equals("ar") && (BillUserInfo.getString("LanguagePref")).equals("ar-eg") || lang.equals("en") && (BillUserInfo.getString("LanguagePref")).equals("en-gb")) {
						break;
					}
				}
				String textbody = BillUserInfo.getString("Text");
				// Turns each "- " separator into a line break, so "Tuition- Lab" is shown as
				// "Tuition" and "Lab" on two lines.
				textbody = textbody.replace("- ", "\n");
				info.setText(textbody);
				JSONObject BillDisplayLabel1 = null;
				// Chooses the label the same way as the user info above: first language match,
				// otherwise the last entry.
				for (int i = 0; i < BillDisplayLabel.length(); i++) {
					BillDisplayLabel1 = BillDisplayLabel.getJSONObject(i);
					if (lang.equals("ar") && (BillDisplayLabel1.getString("LanguagePref")).equals("ar-eg") || lang.equals("en") && (BillDisplayLabel1.getString("LanguagePref")).equals("en-gb")) {
						break;
					}
				}
				title.setText(BillDisplayLabel1.getString("Text"));
				JSONArray SeqAmountsRes = BillResponses1.getJSONArray("SeqAmountsRes");
				// Every value is kept as a string; MinAmt and MaxAmt must parse as floats, because
				// CalculateAmount adds them with Float.parseFloat.
				for (int j = 0; j < SeqAmountsRes.length(); j++) {
					JSONObject SeqAmountsRes1 = SeqAmountsRes.getJSONObject(j);
					AmountEntity items = new AmountEntity();
					items.Sequence = SeqAmountsRes1.getString("Sequence");
					items.OriginalAmt = SeqAmountsRes1.getString("OriginalAmt");
					items.AmtDue = SeqAmountsRes1.getString("AmtDue");
					items.CurCode = SeqAmountsRes1.getString("CurCode");
					items.ExactPmt = SeqAmountsRes1.getString("ExactPmt");
					items.PymtMode = SeqAmountsRes1.getString("PymtMode");
					items.MinAmt = SeqAmountsRes1.getString("MinAmt");
					items.MaxAmt = SeqAmountsRes1.getString("MaxAmt");
					items.SettleAccCode = SeqAmountsRes1.getString("SettleAccCode");
					JSONArray Description = SeqAmountsRes1.getJSONArray("Description");					
					// Only "en-gb" and "ar-eg" texts are kept. If a language appears twice, the
					// later entry wins, and a missing language leaves that title unset.
					for (int i = 0; i < Description.length(); i++) {
						JSONObject Titles = Description.getJSONObject(i);
						if (Titles.getString("LanguagePref").equals("en-gb")) {
							items.TitleEn = Titles.getString("Text");
						} else if (Titles.getString("LanguagePref").equals("ar-eg")) {
							items.TitleAr = Titles.getString("Text");
						}
					}
					Items.add(items);
				}
			}
			setData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one row per item in Items, then locks every row but the first and auto-ticks rows
	 * whose ExactPmt is "true".
	 */
	void setData() {
		for (int i = 0; i < Items.size(); i++) {
			View content = getLayoutInflater().inflate(R.layout.service_item_row, null);
			// The row's id and tag are its index. Listeners capture that index as position for the
			// Handler messages.
			content.setId(i);
			TextView Title = (TextView) content.findViewById(R.id.title);
			if (lang.equals("ar")) {
				Title.setText(Items.get(i).TitleAr);
			} else {
				Title.setText(Items.get(i).TitleEn);
			}
			TextView amountdue = (TextView) content.findViewById(R.id.amountdue);
			amountdue.setText(getResources().getString(R.string.AmountDue) + Items.get(i).AmtDue + " " + currencyCode);
			final RadioButton half = (RadioButton) content.findViewById(R.id.half);
			final RadioButton full = (RadioButton) content.findViewById(R.id.full);
			half.setText(Items.get(i).MinAmt + " " + currencyCode);
			full.setText(Items.get(i).MaxAmt  + " " + currencyCode);
			Items.get(i).MinAmt.equals(Items.get(i).MaxAmt);
			final RadioGroup rg = (RadioGroup) content.findViewById(R.id.radioGroup);
			// The total is recomputed only when one of the two options ends up checked; clearing
			// both here does not recompute it.
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (half.isChecked() || full.isChecked()) {
						CalculateAmount();
					}
				}
			});
			CheckBox check = (CheckBox) content.findViewById(R.id.selection);
			final int position = i;
			// Ticking a row unlocks its amount options, and unticking it triggers the Handler to
			// lock it and the rows after it. The work is posted as a message, so it runs on the
			// main thread after this listener returns.
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						if (globalState.LOG)
							Log.i("SELECTEDRADIOBUTTON", String.valueOf(rg.getCheckedRadioButtonId()));
						full.setEnabled(true);
						half.setEnabled(true);
						// Checking half and then full leaves full as the group's choice when both
						// belong to rg, so a freshly ticked row starts at MaxAmt.
						half.setChecked(true);
						full.setChecked(true);
						if (globalState.LOG)
							Log.i("AFTERSELECTEDRADIOBUTTON", String.valueOf(rg.getCheckedRadioButtonId()));
						Message msg = handler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						bundle.putString("type", "true");
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						bundle.putString("type", "false");
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}
			});
			content.setTag(i);
			inlayout.addView(content);
		}
		// Starts at 1, so only the first row's checkbox keeps the state it was inflated with; each
		// later row must be unlocked through the Handler.
		for (int i = 1; i < inlayout.getChildCount(); i++) {
			View childview = inlayout.getChildAt(i);
			CheckBox check = (CheckBox) childview.findViewById(R.id.selection);
			check.setEnabled(false);
			RadioButton half = (RadioButton) childview.findViewById(R.id.half);
			RadioButton full = (RadioButton) childview.findViewById(R.id.full);
			full.setEnabled(false);
			half.setEnabled(false);
			if (globalState.LOG)
				Log.i("POSITIONSETTING", String.valueOf(i));
		}	
		// Ticking an exact-payment row fires its checkbox listener, which enables its options and
		// posts a "true" message that unlocks the next row. For rows [exact, optional, optional],
		// row 0 is ticked and locked, row 1 becomes tickable, and row 2 stays locked until row 1
		// is ticked.
		for (int i = 0; i < inlayout.getChildCount(); i++) {
			if (Items.get(i).ExactPmt.equals("true")) {
				View childview = inlayout.getChildAt(i);
				CheckBox cb = (CheckBox) childview.findViewById(R.id.selection);
				cb.setChecked(true);
				cb.setEnabled(false);
			}
		}
	}

	// Unchecking a row disables the rows after it; checking one enables the next row.
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int position = msg.getData().getInt("position");
			String type = msg.getData().getString("type");
			if (globalState.LOG)
				Log.i("POSITION", String.valueOf(position) + ":" + type);
			if (type.equals("false")) {
				// Starts at the unticked row itself, so its own amount options are cleared and
				// disabled too. Exact-payment rows keep their amount options.
				for (int i = position; i < inlayout.getChildCount(); i++) {
					View childview = inlayout.getChildAt(i);
					if (globalState.LOG)
						Log.i("Text", String.valueOf(i));
					if (!Items.get(i).ExactPmt.equals("true")) {
						if (globalState.LOG)
							Log.i("InsideIfText", String.valueOf(i));
						RadioButton half = (RadioButton) childview.findViewById(R.id.half);
						RadioButton full = (RadioButton) childview.findViewById(R.id.full);
						full.setChecked(false);
						half.setChecked(false);
						full.setEnabled(false);
						half.setEnabled(false);
					}
					// The row just unticked keeps its checkbox enabled so it can be ticked again.
					// Unticking a later ticked row fires its listener, which posts another "false"
					// message and repeats this cascade from that row. Setting an exact row that is
					// already ticked does not fire its listener.
					if (i > position) {
						if (Items.get(i).ExactPmt.equals("true")) {
							CheckBox check = (CheckBox) childview.findViewById(R.id.selection);
							check.setChecked(true);
							check.setEnabled(false);
						} else {
							CheckBox check = (CheckBox) childview.findViewById(R.id.selection);
							check.setChecked(false);
							check.setEnabled(false);
						}
					}
				}
			} else {
				if (globalState.LOG)
					Log.i("POSITIONTRUE", String.valueOf(position) + ":" + String.valueOf(inlayout.getChildCount()));
				// The last row has no next row to unlock. A next row with exact payment is already
				// ticked and disabled, so the unlock is passed on to the row after it.
				if (position < inlayout.getChildCount() - 1) {
					if (!Items.get(position + 1).ExactPmt.equals("true")) {
						CheckBox check = (CheckBox) inlayout.getChildAt(position + 1).findViewById(R.id.selection);
						check.setEnabled(true);
					} else {
						// Chains through consecutive exact rows: if rows 1 and 2 are both exact,
						// ticking row 0 posts for row 1, which posts for row 2, which finally
						// unlocks row 3.
						Message next = obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putInt("position", position + 1);
						bundle.putString("type", "true");
						next.setData(bundle);
						sendMessage(next);
					}
				}
			}
			// Runs after every message, so the total also reflects rows changed by the cascade.
			CalculateAmount();
		}
	};

	/**
	 * Walks the rows, sums the chosen amount of each ticked row and writes a single-quoted
	 * JSON-like array of sequence and amount pairs. A ticked row whose half option is not checked
	 * counts MaxAmt. Example: row A ticked with half (MinAmt 100) and row B ticked with full
	 * (MaxAmt 50) give amount 150.0, the return value "150.0" and two entries in SequenceAmounts.
	 */
	String CalculateAmount() {
		checkselect = false;
		SequenceAmounts = "";
		SequenceAmounts += "[";
		PmtRefInfo = "";
		float amount = 0;
		for (int i = 0; i < inlayout.getChildCount(); i++) {
			View childview = inlayout.getChildAt(i);
			CheckBox check = (CheckBox) childview.findViewById(R.id.selection);
			if (check.isChecked()) {
				checkselect = true;
				SequenceAmounts += "{'Sequence':'" + Items.get(i).Sequence + "'," + "'Amount':";
				if (globalState.LOG)
					Log.i("CheckBoxChecked", String.valueOf(i));
				RadioButton half = (RadioButton) childview.findViewById(R.id.half);
				RadioButton full = (RadioButton) childview.findViewById(R.id.full);
				if (half.isChecked()) {
					SequenceAmounts += "'" + Items.get(i).MinAmt + "'";
					amount += Float.parseFloat(Items.get(i).MinAmt);
				} else {
					SequenceAmounts += "'" + Items.get(i).MaxAmt + "'";
					amount += Float.parseFloat(Items.get(i).MaxAmt);
				}
				SequenceAmounts += "},";
			}
			if (globalState.LOG)
				Log.i("FloatAmount", String.valueOf(amount) + ":" + String.valueOf(i));
		}
		// Drops the trailing comma after the last entry. With no row ticked it removes the opening
		// bracket instead, leaving "]", but submit is blocked then because checkselect is false.
		SequenceAmounts = SequenceAmounts.substring(0, SequenceAmounts.length() - 1);
		SequenceAmounts += "]";
		total.setText(getResources().getString(R.string.Total) + " = " + utilityClass.FormatNumber(amount) + " " + currencyCode);
		// String.valueOf on a float always yields a decimal form, for example "150.0". This value
		// becomes the Amount extra for the final page.
		return String.valueOf(amount);
	}

	@Override
	public void onClick(View v) {
		// checkselect reflects the last CalculateAmount run, which follows every row change. It is
		// false until the first change.
		if (v.getId() == R.id.submit) {
			if (!checkselect) {
				com.lordavio.utility.ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.SelectRecord), context);
				return;
			}
			if (globalState.LOG)
				Log.i("PARAMETERS", trackID + ":" + voucherServiceDetail.Voucher.unibill.EPayBillRecID + ":" + SequenceAmounts);
			// The selection and msisdn are stored in the shared voucher entity before the request,
			// so the final page receives them along with the rest of the bill.
			voucherServiceDetail.Voucher.unibill.SequenceAmounts = SequenceAmounts;
			voucherServiceDetail.Voucher.unibill.msisdn = msisdn;
			new GetFeesService(trackID, voucherServiceDetail.Voucher.unibill.EPayBillRecID, SequenceAmounts, voucherServiceDetail.CompanyID, UniversityInfo.ServiceCategoryID).execute();
		}
	}

	/**
	 * Holds the request values captured at click time. onPreExecute and onPostExecute run on the
	 * main thread, and doInBackground performs the network call.
	 */
	public class GetFeesService extends AsyncTask<String, Integer, String> {
		String companyID, categoryID;
		String TrackId, EPayBillRecID, SequenceAmounts;

		public GetFeesService(String TrackId, String EPayBillRecID, String SequenceAmounts, String companyID, String categoryID) {
			this.TrackId = TrackId;
			this.EPayBillRecID = EPayBillRecID;
			this.SequenceAmounts = SequenceAmounts;
			this.companyID = companyID;
			this.categoryID = categoryID;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = utilityClass.showDialog(context);
		}

		@Override
		protected String doInBackground(String... param) {
			String countryCode = securePreferences.getString(Constant.CCountryTwoLetterCode);
			// Builds the request body by concatenation, with single-quoted values. SequenceAmounts
			// is inserted without quotes, so it goes in as an array.
			String request = "{'TrackId': '" + this.TrackId + "'" + "," + "'EPayBillRecID': '" + this.EPayBillRecID + "'" + "," + "'SequenceAmounts': " + this.SequenceAmounts + "" + "," + "'countryCode':'" + countryCode + "'" + "," + "'companyID':'" + this.companyID + "'" + "," + "'categoryID':'" + this.categoryID + "'}";
			return utilityClass.getServicesOM("FeeEnquiry", request, context);
		}

		@Override
		protected void onPostExecute(final String result) {
			if (globalState.LOG)
				Log.i("RESPONSESSSSS", result);
			utilityClass.hideDialog(loadingDialog);
			// The shared channel list is emptied before any outcome is known, so a failed enquiry
			// leaves it empty or only partly filled, never holding an earlier enquiry's channels.
			globalState.PaymentChannels.clear();
			// A successful result is expected as "OK", then ":::", then the JSON payload; element
			// [1] of the split is parsed, and any text after a second ":::" is ignored.
			if (result.startsWith("OK")) {
				try {
					String ResponseToParse = result.split(":::")[1];
					JSONObject jsonResp = new JSONObject(ResponseToParse);
					JSONObject outStatus = jsonResp.getJSONObject("Status");
					String Status = outStatus.getString("Status");
					// Only status "1" continues to the payment page; any other status shows the
					// generic error dialog.
					if (Status.equals("1")) {
						JSONObject FeeResponse = jsonResp.getJSONObject("FeeResponse");
						// isNull is true for both an absent and an explicit null key. In either
						// case no channels are added, but the payment page still opens.
						if (!FeeResponse.isNull("PaymentChannels")) {
							JSONArray paymentChannels = FeeResponse.getJSONArray("PaymentChannels");
							for (int j1 = 0; j1 < paymentChannels.length(); j1++) {
								PaymentChannelService channeldetails = new PaymentChannelService();
								JSONObject paymentChannel = paymentChannels.getJSONObject(j1);
								channeldetails.PaymentChannelID = paymentChannel.getString("PaymentChannelID");
								channeldetails.PaymentChannelConfigID = paymentChannel.getString("PaymentChannelConfigID");
								channeldetails.ServicePaymentID = paymentChannel.getString("ServicePaymentID");
								channeldetails.PaymentChannelName = paymentChannel.getString("PaymentChannelName");
								channeldetails.PaymentChannelNameAR = paymentChannel.getString("PaymentChannelNameAR");
								channeldetails.PaymentChannelLink = paymentChannel.getString("PaymentChannelLink");
								channeldetails.PaymentChannelCode = paymentChannel.getString("PaymentChannelCode");
								channeldetails.PaymentChannelCurrency = paymentChannel.getString("PaymentChannelCurrency");
								channeldetails.PaymentChannelTwoCurrencyCode = paymentChannel.getString("PaymentChannelTwoCurrencyCode");
								channeldetails.PaymentChannelThreeCurrencyCode = paymentChannel.getString("PaymentChannelThreeCurrencyCode");
								channeldetails.PaymentChannelConversionRate = paymentChannel.getString("PaymentChannelConversionRate");
								channeldetails.PaymentTypeID = paymentChannel.getString("PaymentTypeID");
								channeldetails.PaymentType = paymentChannel.getString("PaymentType");
								// Images and ImageURL1 are required. If they are missing, the
								// exception reaches the catch below, and channels parsed before it
								// stay in the shared list.
								JSONObject ImagesObject = paymentChannel.getJSONObject("Images");
								channeldetails.Image = ImagesObject.getString("ImageURL1");
								channeldetails.WalletBalance = paymentChannel.getString("WalletBalance");
								if (!paymentChannel.isNull("PaymentChannelsCommission")) {
									JSONArray PaymentChannelsCommission = paymentChannel.getJSONArray("PaymentChannelsCommission");
									for (int j = 0; j < PaymentChannelsCommission.length(); j++) {
										CommissionEntity commissions = new CommissionEntity();
										JSONObject PaymentChannelsCommission1 = PaymentChannelsCommission.getJSONObject(j);
										commissions.PaymentChannelCommission = PaymentChannelsCommission1.getString("PaymentChannelCommission");
										commissions.PaymentChannelCommissionType = PaymentChannelsCommission1.getString("PaymentChannelCommissionType");
										commissions.PaymentChannelTreshold = PaymentChannelsCommission1.getString("PaymentChannelTreshold");
										commissions.PaymentChannelTresholdType = PaymentChannelsCommission1.getString("PaymentChannelTresholdType");
										channeldetails.PaymentChannelsCommission.add(commissions);
									}
								}
								if (!paymentChannel.isNull("PaymentChannelsVATCommission")) {
									JSONArray VATCommission = paymentChannel.getJSONArray("PaymentChannelsVATCommission");
									for (int k = 0; k < VATCommission.length(); k++) {
										CommissionEntity vat = new CommissionEntity();
										JSONObject vat1 = VATCommission.getJSONObject(k);
										vat.PaymentChannelCommission = vat1.getString("PaymentChannelCommission");
										vat.PaymentChannelCommissionType = vat1.getString("PaymentChannelCommissionType");
										vat.PaymentChannelTreshold = vat1.getString("PaymentChannelTreshold");
										vat.PaymentChannelTresholdType = vat1.getString("PaymentChannelTresholdType");
										channeldetails.VatCommission.add(vat);
									}
								}
								// This key starts with a lower-case letter, unlike the other
								// lists. Cash-back entries also carry IncludeCommission and
								// IncludeVAT.
								if (!paymentChannel.isNull("paymentChannelsCashBack")) {
									JSONArray CashBack = paymentChannel.getJSONArray("paymentChannelsCashBack");
									for (int k = 0; k < CashBack.length(); k++) {
										CommissionEntity vat = new CommissionEntity();
										JSONObject vat1 = CashBack.getJSONObject(k);
										vat.PaymentChannelCommission = vat1.getString("PaymentChannelCommission");
										vat.PaymentChannelCommissionType = vat1.getString("PaymentChannelCommissionType");
										vat.PaymentChannelTreshold = vat1.getString("PaymentChannelTreshold");
										vat.PaymentChannelTresholdType = vat1.getString("PaymentChannelTresholdType");
										vat.IncludeCommission = vat1.getString("IncludeCommission");
										vat.IncludeVAT = vat1.getString("IncludeVAT");
										channeldetails.CashBack.add(vat);
									}
								}
								if (!paymentChannel.isNull("PaymentChannelTunnels")) {
									JSONArray PaymentChannelTunnels = paymentChannel.getJSONArray("PaymentChannelTunnels");
									for (int l = 0; l < PaymentChannelTunnels.length(); l++) {
										TunnelEntity tunnel = new TunnelEntity();
										JSONObject tunnel1 = PaymentChannelTunnels.getJSONObject(l);
										tunnel.PaymentChannelTunnelCode = tunnel1.getString("PaymentChannelTunnelCode");
										tunnel.PaymentChannelAmountType = tunnel1.getString("PaymentChannelAmountType");
										tunnel.PaymentChannelTreshold = tunnel1.getString("PaymentChannelTreshold");
										tunnel.PaymentChannelTresholdType = tunnel1.getString("PaymentChannelTresholdType");
										tunnel.PaymentChannelTunnelID = tunnel1.getString("PaymentChannelTunnelID");
										channeldetails.PaymentChannelsTunnels.add(tunnel);
									}
								}
								// Container channels are parsed with the same fields and lists as
								// their parent and attached to it. Containers nested inside them
								// are not read.
								if (!paymentChannel.isNull("ContainerPaymentChannels")) {
									JSONArray ContainerPaymentChannels = paymentChannel.getJSONArray("ContainerPaymentChannels");
									for (int i = 0; i < ContainerPaymentChannels.length(); i++) {
										PaymentChannelService ContainerPaymentChannels1 = new PaymentChannelService();
										JSONObject ContainerPaymentChannels2 = ContainerPaymentChannels.getJSONObject(i);
										ContainerPaymentChannels1.PaymentChannelID = ContainerPaymentChannels2.getString("PaymentChannelID");
										ContainerPaymentChannels1.PaymentChannelConfigID = ContainerPaymentChannels2.getString("PaymentChannelConfigID");
										ContainerPaymentChannels1.ServicePaymentID = ContainerPaymentChannels2.getString("ServicePaymentID");
										ContainerPaymentChannels1.PaymentChannelName = ContainerPaymentChannels2.getString("PaymentChannelName");
										ContainerPaymentChannels1.PaymentChannelNameAR = ContainerPaymentChannels2.getString("PaymentChannelNameAR");
										ContainerPaymentChannels1.PaymentChannelLink = ContainerPaymentChannels2.getString("PaymentChannelLink");
										ContainerPaymentChannels1.PaymentChannelCode = ContainerPaymentChannels2.getString("PaymentChannelCode");
										ContainerPaymentChannels1.PaymentChannelCurrency = ContainerPaymentChannels2.getString("PaymentChannelCurrency");
										ContainerPaymentChannels1.PaymentChannelTwoCurrencyCode = ContainerPaymentChannels2.getString("PaymentChannelTwoCurrencyCode");
										ContainerPaymentChannels1.PaymentChannelThreeCurrencyCode = ContainerPaymentChannels2.getString("PaymentChannelThreeCurrencyCode");
										ContainerPaymentChannels1.PaymentChannelConversionRate = ContainerPaymentChannels2.getString("PaymentChannelConversionRate");
										ContainerPaymentChannels1.PaymentTypeID = ContainerPaymentChannels2.getString("PaymentTypeID");
										ContainerPaymentChannels1.PaymentType = ContainerPaymentChannels2.getString("PaymentType");
										ContainerPaymentChannels1.WalletBalance = ContainerPaymentChannels2.getString("WalletBalance");
										JSONObject ImagesObject1 = ContainerPaymentChannels2.getJSONObject("Images");
										ContainerPaymentChannels1.Image = ImagesObject1.getString("ImageURL1");
										if (!ContainerPaymentChannels2.isNull("PaymentChannelsCommission")) {
											JSONArray PaymentChannelsCommission2 = ContainerPaymentChannels2.getJSONArray("PaymentChannelsCommission");
											for (int j = 0; j < PaymentChannelsCommission2.length(); j++) {
												CommissionEntity commissions1 = new CommissionEntity();
												JSONObject PaymentChannelsCommission1 = PaymentChannelsCommission2.getJSONObject(j);
												commissions1.PaymentChannelCommission = PaymentChannelsCommission1.getString("PaymentChannelCommission");
												commissions1.PaymentChannelCommissionType = PaymentChannelsCommission1.getString("PaymentChannelCommissionType");
												commissions1.PaymentChannelTreshold = PaymentChannelsCommission1.getString("PaymentChannelTreshold");
												commissions1.PaymentChannelTresholdType = PaymentChannelsCommission1.getString("PaymentChannelTresholdType");
												ContainerPaymentChannels1.PaymentChannelsCommission.add(commissions1);
											}
										}
										if (!ContainerPaymentChannels2.isNull("PaymentChannelsVATCommission")) {
											JSONArray VATCommission1 = ContainerPaymentChannels2.getJSONArray("PaymentChannelsVATCommission");
											for (int k = 0; k < VATCommission1.length(); k++) {
												CommissionEntity vat1 = new CommissionEntity();
												JSONObject vat11 = VATCommission1.getJSONObject(k);
												vat1.PaymentChannelCommission = vat11.getString("PaymentChannelCommission");
												vat1.PaymentChannelCommissionType = vat11.getString("PaymentChannelCommissionType");
												vat1.PaymentChannelTreshold = vat11.getString("PaymentChannelTreshold");
												vat1.PaymentChannelTresholdType = vat11.getString("PaymentChannelTresholdType");
												ContainerPaymentChannels1.VatCommission.add(vat1);
											}
										}
										if (!ContainerPaymentChannels2.isNull("paymentChannelsCashBack")) {
											JSONArray CashBack1 = ContainerPaymentChannels2.getJSONArray("paymentChannelsCashBack");
											for (int k = 0; k < CashBack1.length(); k++) {
												CommissionEntity vat1 = new CommissionEntity();
												JSONObject vat11 = CashBack1.getJSONObject(k);
												vat1.PaymentChannelCommission = vat11.getString("PaymentChannelCommission");
												vat1.PaymentChannelCommissionType = vat11.getString("PaymentChannelCommissionType");
												vat1.PaymentChannelTreshold = vat11.getString("PaymentChannelTreshold");
												vat1.PaymentChannelTresholdType = vat11.getString("PaymentChannelTresholdType");
												vat1.IncludeCommission = vat11.getString("IncludeCommission");
												vat1.IncludeVAT = vat11.getString("IncludeVAT");
												ContainerPaymentChannels1.CashBack.add(vat1);
											}
										}
										if (!ContainerPaymentChannels2.isNull("PaymentChannelTunnels")) {
											JSONArray PaymentChannelTunnels1 = ContainerPaymentChannels2.getJSONArray("PaymentChannelTunnels");
											for (int d = 0; d < PaymentChannelTunnels1.length(); d++) {
												TunnelEntity tunnel1 = new TunnelEntity();
												JSONObject tunnel2 = PaymentChannelTunnels1.getJSONObject(d);
												tunnel1.PaymentChannelTunnelCode = tunnel2.getString("PaymentChannelTunnelCode");
												tunnel1.PaymentChannelAmountType = tunnel2.getString("PaymentChannelAmountType");
												tunnel1.PaymentChannelTreshold = tunnel2.getString("PaymentChannelTreshold");
												tunnel1.PaymentChannelTresholdType = tunnel2.getString("PaymentChannelTresholdType");
												tunnel1.PaymentChannelTunnelID = tunnel2.getString("PaymentChannelTunnelID");
												ContainerPaymentChannels1.PaymentChannelsTunnels.add(tunnel1);
											}
										}
										channeldetails.ContainerPaymentChannels.add(ContainerPaymentChannels1);
									}
								}
								globalState.PaymentChannels.add(channeldetails);
							}
						}
						Intent intent = new Intent(context, FinalPaymentPageActivity.class);
						intent.putExtra("UniversityInfo", UniversityInfo);
						intent.putExtra("VoucherServiceDetailEntity", voucherServiceDetail);
						intent.putExtra("TrackId", TrackId);
						// Recomputes the amount from the rows as they stand when the response
						// arrives; the call also rewrites SequenceAmounts and the displayed total.
						intent.putExtra("Amount", CalculateAmount());
						// A missing FeeAmount throws before startActivity, so the error dialog
						// appears even though the channel list was already filled.
						intent.putExtra("FeeAmount", FeeResponse.getString("FeeAmount"));
						startActivity(intent);
					} else {
						ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
					}
				} catch (Exception e) {
					// Any parse failure, including a result with no ":::" part, ends here with the
					// generic error dialog.
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				}
			} else {
				// Any result that does not start with "OK" is treated as a failed call.
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}
}
