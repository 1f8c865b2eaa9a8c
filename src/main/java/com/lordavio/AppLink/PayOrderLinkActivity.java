package com.lordavio.AppLink;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.model.PayOrderResp;
import com.lordavio.model.PaymentChannelLinkService;
import com.lordavio.model.SubmitPayModel;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.PayOrderLinkAdapter;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Payment link screen: loads the order behind "LinkLastInfo", lets the user pick a payment channel,
 * submits the order and hands it to PayOrderLinkPayment.
 */
public class PayOrderLinkActivity extends Activity implements View.OnClickListener {
	Context context;
	GlobalState gs;
	UtilityClass uc;
	SecurePreferences sharedPreferences;
	String LinkLastInfo, LINK, lang;
	Dialog loadingDialog;
	PayOrderResp payOrder;
	TextView amount, merchant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payqr_activity);
		context = this;
		gs = GlobalState.GetGlobalState();
		uc = new UtilityClass();
		sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		lang = getResources().getConfiguration().locale.getLanguage().toLowerCase();
		LinkLastInfo = getIntent().getStringExtra("LinkLastInfo");
		LINK = getIntent().getStringExtra("LINK");
		amount = (TextView) findViewById(R.id.amount);
		amount.setEnabled(false);
		merchant = (TextView) findViewById(R.id.merchant);
		findViewById(R.id.layoutNext).setOnClickListener(this);
		try {
			JSONObject obj = new JSONObject();
			obj.put("linkid", LinkLastInfo);
			obj.put("userid", sharedPreferences.getString(Constant.UserID));
			obj.put("mobile", sharedPreferences.getString(Constant.Mobile));
			obj.put("lang", lang);
			new GetPayOrderLink(obj).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Home(View v) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// A link opened from outside the app has no MainActivity below it.
		if ("directlink".equals(LINK))
			startActivity(new Intent(context, MainActivity.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.layoutNext || payOrder == null)
			return;
		final Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View popup = getLayoutInflater().inflate(R.layout.country_list_popup1, null, false);
		((TextView) popup.findViewById(R.id.title)).setText(getResources().getString(R.string.selectPaymentChannel));
		ListView listView = (ListView) popup.findViewById(R.id.listView);
		listView.setAdapter(new PayOrderLinkAdapter(context, R.layout.payment_channel_custom, payOrder.pcls, payOrder.som.Amount));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.cancel();
				PaymentChannelLinkService channel = payOrder.pcls.get(position);
				if (channel.PaymentChannelCode.endsWith("-W") && !sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("ReturnBackOnSamePage", true);
					startActivity(intent);
					return;
				}
				try {
					JSONObject obj = new JSONObject();
					obj.put("linkid", LinkLastInfo);
					obj.put("smsorderid", payOrder.som.SMSOrderId);
					obj.put("userid", sharedPreferences.getString(Constant.UserID));
					obj.put("mobile", sharedPreferences.getString(Constant.Mobile));
					obj.put("paymentchannelcode", channel.PaymentChannelCode);
					obj.put("amount", channel.totalAmount);
					obj.put("currency", channel.CurrencyCode);
					obj.put("otype", payOrder.Otype);
					new SubmitPayOrder(obj, channel).execute();
				} catch (Exception e) {
					e.printStackTrace();
				}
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

	/**
	 * Returns the "response" object of a status-0 reply; otherwise shows the server's message and
	 * returns null.
	 */
	JSONObject readResponse(String result) throws Exception {
		JSONObject jo1 = new JSONObject(result);
		JSONObject status = jo1.getJSONObject("status");
		String statuscode = status.getString("statuscode");
		if (statuscode.equals("0"))
			return jo1.getJSONObject("response");
		String message = uc.getStringOneIn(status.getString("statusdescription"), status.getString("Translations"), lang);
		if (statuscode.equals(gs.SIGNOUTERRORCODE) || statuscode.equals(gs.INACTIVECODE) || statuscode.equals(gs.ConsecutiveError))
			ShowErrorDialog.ShowErrorDialogLogOut(message, context);
		else
			ShowErrorDialog.ShowErrorDialog(message, context);
		return null;
	}

	public class GetPayOrderLink extends AsyncTask<String, Integer, String> {
		JSONObject obj;

		public GetPayOrderLink(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			return uc.getPayServices("GetPayOrderLink", obj, context);
		}

		@Override
		protected void onPostExecute(String result) {
			uc.hideDialog(loadingDialog);
			try {
				JSONObject response = readResponse(result);
				if (response == null)
					return;
				PayOrderResp resp = new PayOrderResp();
				resp.Otype = response.getString("Otype");
				JSONObject order = response.getJSONObject("SMSOrder");
				resp.som.SMSOrderId = order.getString("SMSOrderId");
				resp.som.Merchant = order.getString("Merchant");
				resp.som.OrderReference = order.getString("OrderReference");
				resp.som.Amount = order.getString("Amount");
				resp.som.Currency = order.getString("Currency");
				resp.som.CountryCode = order.getString("CountryCode");
				JSONArray channels = response.getJSONArray("PaymentChannels");
				for (int i = 0; i < channels.length(); i++) {
					JSONObject jc = channels.getJSONObject(i);
					PaymentChannelLinkService pc = new PaymentChannelLinkService();
					pc.PaymentChannelID = jc.getString("PaymentChannelID");
					pc.PaymentChannelName = jc.getString("PaymentChannelName");
					pc.PaymentChannelCode = jc.getString("PaymentChannelCode");
					pc.PaymentChannelLink = jc.getString("PaymentChannelLink");
					pc.PaymentChannelTunnel = jc.getString("PaymentChannelTunnel");
					pc.Image = jc.getString("Image");
					pc.commision = jc.getString("commision");
					pc.totalAmount = jc.getString("totalAmount");
					pc.CurrencyCode = jc.getString("CurrencyCode");
					resp.pcls.add(pc);
				}
				payOrder = resp;
				merchant.setText(getResources().getText(R.string.youarepayingto) + " " + resp.som.Merchant);
				amount.setText(resp.som.Amount + " " + resp.som.Currency);
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	public class SubmitPayOrder extends AsyncTask<String, Integer, String> {
		JSONObject obj;
		PaymentChannelLinkService channel;

		public SubmitPayOrder(JSONObject obj, PaymentChannelLinkService channel) {
			this.obj = obj;
			this.channel = channel;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {
			return uc.getPayServices("SubmitPayOrder", obj, context);
		}

		@Override
		protected void onPostExecute(String result) {
			uc.hideDialog(loadingDialog);
			try {
				JSONObject response = readResponse(result);
				if (response == null)
					return;
				SubmitPayModel model = new SubmitPayModel();
				model.IsysId = response.getString("IsysId");
				model.SMSOrderId = payOrder.som.SMSOrderId;
				model.Mobile = sharedPreferences.getString(Constant.Mobile);
				model.OrderReference = payOrder.som.OrderReference;
				model.TotalAmount = channel.totalAmount;
				model.CurrencyCode = channel.CurrencyCode;
				model.MerchantName = payOrder.som.Merchant;
				model.CountryCode = payOrder.som.CountryCode;
				model.Commission = channel.commision;
				model.ServiceAmount = payOrder.som.Amount;
				model.Otype = payOrder.Otype;
				model.paymentchannelname = channel.PaymentChannelName;
				Intent intent = new Intent(context, PayOrderLinkPayment.class);
				intent.putExtra("ServicePaymentDetails", model);
				intent.putExtra("PaymentChannel", channel);
				intent.putExtra("ReferenceNumber", model.IsysId);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}
}
