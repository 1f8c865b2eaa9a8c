/*
 * Scans a QR code with a camera view and sends the user to a link-payment, QR-payment,
 * order-payment or wallet-transfer screen, or to an error toast, depending on the scanned content
 * and the scan type. onCreateView reads the account and scanType from the fragment arguments.
 * onResume registers this fragment as the result handler and starts the camera, and onPause stops
 * it. handleResult first checks for known order-link URL prefixes. Anything else is
 * Base64-decoded, AES-decrypted with the payment key and IV held in GlobalState, parsed as JSON
 * into a QrModel, and routed by its QRType.
 */
package com.lordavio.qrscanner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lordavio.AppLink.PayOrderLinkActivity;
import com.lordavio.activity.R;
import com.lordavio.model.OrderItems;
import com.lordavio.model.QrModel;
import com.lordavio.model.WalletAccountEntity;
import com.lordavio.utility.AESEncrptDecrypt;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyLog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.WalletTransfer;

import java.util.ArrayList;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletSimpleScannerFragment extends Fragment implements
		ZBarScannerView.ResultHandler {
	private ZBarScannerView mScannerView;
	private GlobalState globalState;
	/**
	 * Not used here except to be passed unchanged to WalletTransfer under KEY; KEY is also the
	 * argument name the host activity fills.
	 */
	public WalletAccountEntity account;
	public String KEY = "WalletAccountEntity";
	/**
	 * Compared case-insensitively: "transfer" disables the link-URL branches and allows only
	 * WTWTransfer, while "paywith" allows the three payment QR types.
	 */
	String scanType;
	UtilityClass utilityClass;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mScannerView = new ZBarScannerView(getActivity());

		globalState = GlobalState.GetGlobalState();
		this.utilityClass = new UtilityClass();
		// Arguments must be set before the fragment is created;
		// WalletSimpleScannerFragmentActivity supplies both values.
		account = (WalletAccountEntity) getArguments().getSerializable(KEY);
		scanType = getArguments().getString("scanType");
		return mScannerView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here and stopping the camera in onPause keeps the camera open only while the
		// fragment is in the foreground.
		mScannerView.setResultHandler(this); // Register ourselves as a handler
												// for scan results.
		mScannerView.startCamera(); // Start camera on resume
	}

	/**
	 * This method will be called once QR code is scanned
	 */
	@Override
	public void handleResult(Result rawResult) {
		try {

			MyLog.i("QR", rawResult.getContents());
			// The prefixes here and in the next branch lead to the same link-payment screen,
			// unless the scan type is transfer.
			if ((rawResult.getContents().toString()
					.startsWith("https://business.merchant.example/a/p/g/") ||
					rawResult.getContents().toString()
							.startsWith("https://www.wallet.example/BusinessStaging/a/p/k/")) &&
							!scanType.equalsIgnoreCase("transfer")) {

				if (rawResult.getContents() != null) {
					String st = rawResult.getContents().toString();

					// The link id is the text after the last slash, so ".../a/p/g/AB12" gives
					// "AB12"; a URL ending in "/" gives an empty id.
					String linkId = st.substring(st.lastIndexOf("/") + 1);
					Intent intent_link_pay = new Intent(getActivity(),
							PayOrderLinkActivity.class);
					intent_link_pay.putExtra("LinkLastInfo", linkId);
					intent_link_pay.putExtra("LINK", "orderlink");
					startActivity(intent_link_pay);
					// Every successful route finishes the hosting activity, so the scanner is not
					// left on the back stack.
					getActivity().finish();
					return;
				}
			}else if (rawResult.getContents().toString()
					.startsWith("https://www.wallet.example/BusinessStaging/a/p/g/")&&
					!scanType.equalsIgnoreCase("transfer")){
				if (rawResult.getContents() != null) {
					String st = rawResult.getContents().toString();

					String linkId = st.substring(st.lastIndexOf("/") + 1);
					Intent intent_link_pay = new Intent(getActivity(),
							PayOrderLinkActivity.class);
					intent_link_pay.putExtra("LinkLastInfo", linkId);
					intent_link_pay.putExtra("LINK", "orderlink");
					startActivity(intent_link_pay);
					getActivity().finish();
					return;
				}
			}
			else {
				// Any content that is not a recognised link is treated as a Base64 string of
				// AES-encrypted JSON.
				AESEncrptDecrypt aesEncrptDecrypt = new AESEncrptDecrypt();
				// get the byte[] from string;
				byte[] passwordEnc = Base64.decode(rawResult.getContents(),
						Base64.DEFAULT);

				// decrypt the QR payload with the payment key
				byte[] passwordDec = AESEncrptDecrypt.decrypt(
						globalState.ivBytes_pay, globalState.keyBytes_pay,
						passwordEnc);
				// Decodes the decrypted bytes with the platform default charset.
				String qrData = new String(passwordDec);
				MyLog.i("decryptedtx", new String(passwordDec));
				Log.d("qrData", qrData + "");

				// getString throws JSONException when a required key is missing; the catch below
				// then shows the QR error and closes the activity.
				JSONObject jObject = new JSONObject(qrData);
				QrModel qrModel = new QrModel();

				qrModel.name = jObject.getString("name");
				qrModel.code = "";
				qrModel.category = jObject.getString("category");
				qrModel.countrycode = jObject.getString("countrycode");
				qrModel.merchantid = jObject.getString("merchantid");
				qrModel.merchantuserid = jObject.getString("merchantuserid");

				ArrayList<OrderItems> itemList = new ArrayList<OrderItems>();
				// orderitems is optional; when it is absent or null, the model carries an empty
				// list.
				if (jObject.isNull("orderitems") == false) {
					JSONArray listitem = jObject.getJSONArray("orderitems");
					for (int i = 0; i < listitem.length(); i++) {
						OrderItems item = new OrderItems();
						JSONObject obj = listitem.getJSONObject(i);
						item.itemid = obj.getString("itemid");
						item.price = obj.getString("price");
						item.quantity = obj.getString("quantity");
						itemList.add(item);
					}
				}
				qrModel.orderitems = itemList;

				Gson gson = new Gson();
				// The serialised model becomes the QRContent extra; QRType, amount and currency
				// are not part of it and are sent as separate extras.
				String qrstring = gson.toJson(qrModel);

				// Parses the same text again; qrObj holds the same content as jObject.
				JSONObject qrObj = new JSONObject(qrData);

				String qrType = qrObj.getString("QRType");

				// Payment and AmountPayment open PayQRActivity, and NewOrderPay opens
				// PayOrderQRActivity; all three require scanType "paywith".
				if (qrType.equalsIgnoreCase("Payment")
						&& scanType.equalsIgnoreCase("paywith")) {
					String currency = jObject.getString("AmountCurrency");
					Intent intent = new Intent(getActivity(),
							PayQRActivity.class);
					intent.putExtra("QRContent", qrstring);
					intent.putExtra("QRType", "Payment");
					intent.putExtra("AmountCurrency", currency);
					startActivity(intent);
					getActivity().finish();
					return;
				} else if (qrType.equalsIgnoreCase("NewOrderPay")
						&& scanType.equalsIgnoreCase("paywith")) {
						String amount = jObject.getString("amount");
					Intent intent = new Intent(getActivity(),
							PayOrderQRActivity.class);

					intent.putExtra("QRContent", qrstring);
					intent.putExtra("amount", amount);
					startActivity(intent);
					getActivity().finish();
					return;
				} else if (qrType.equalsIgnoreCase("AmountPayment")
						&& scanType.equalsIgnoreCase("paywith")) {
					// This type reads the key "Amount", while NewOrderPay reads lowercase
					// "amount"; each key must match the payload exactly.
					String amount = jObject.getString("Amount");
					String currency = jObject.getString("AmountCurrency");

					Intent intent = new Intent(getActivity(),
							PayQRActivity.class);
					intent.putExtra("QRContent", qrstring);
					intent.putExtra("amount", amount);
					intent.putExtra("AmountCurrency", currency);
					intent.putExtra("QRType", "AmountPayment");
					startActivity(intent);
					getActivity().finish();
					return;
				} else if (qrType.equalsIgnoreCase("WTWTransfer")
						&& scanType.equalsIgnoreCase("transfer")) {
					String mobileNumber = jObject.getString("mobile");
					// check mobile number length greater than 0
					if (mobileNumber.length() > 0) {
						Intent intent = new Intent(getActivity(),
								WalletTransfer.class);
						intent.putExtra("mobile", mobileNumber);
						intent.putExtra(KEY, account);
						startActivity(intent);
						getActivity().finish();
						return;
					} else {
						Toast.makeText(getActivity(),
								getResources().getString(R.string.QRError),
								Toast.LENGTH_SHORT).show();
						getActivity().finish();
						return;

					}
				} else {
					// Also reached when the QRType is known but does not match the scan type, for
					// example a Payment code scanned in transfer mode.
					Toast.makeText(getActivity(),
							getResources().getString(R.string.QRError),
							Toast.LENGTH_SHORT).show();
					getActivity().finish();
					return;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached after any exception in the try block, such as bad Base64, a decryption failure
		// or a missing JSON key.
		Toast.makeText(getActivity(),
				getResources().getString(R.string.QRError), Toast.LENGTH_SHORT)
				.show();
		getActivity().finish();
		return;

	}

	@Override
	public void onPause() {
		super.onPause();
		mScannerView.stopCamera(); // Stop camera on pause
	}
}
