/*
 * Drives one education payment from review to hand-off: onCreate reads the operator, voucher
 * detail, education response, student code and amount from intent extras, shows the student and
 * package details, pre-fills the amount and pre-selects a default payment channel. Choosing a
 * channel in the expandable dialog stores it in serviceDetail.Voucher.selectedPaymentChannel and
 * calls getAmount, which previews currency conversion, VAT, commission and cashback. Next checks
 * the inputs and login state, then setDataAfterValidation fills a fresh ServicePaymentEntity and a
 * TrackIDEntity and validates the amounts. GetTrackIDService then posts the request off the UI
 * thread, and its result opens confirmationDialogue1. The Submit button there calls Pay, which
 * routes servicePayment to a wallet, fingerprint, login or payment screen.
 */
package com.lordavio.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.model.EducationResp;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.model.TrackIDEntity;
import com.lordavio.model.ValidityCheck;
import com.lordavio.model.VoucherServiceDetailEntity;
import com.lordavio.payment_receipt.FingerPrintActivity;
import com.lordavio.payment_receipt.PaymentActivity;
import com.lordavio.payment_receipt.WalletPasswordActivity;
import com.lordavio.utility.ContainerPaymentChannelAdapter;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EducationDetailActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Shared loader used by initIcon to fetch and show the service logo with the options built in
	 * onCreate.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Source of login state (Active, Activation, fingerprint flag), country code and id, device
	 * UUID and user id. setDataAfterValidation also writes the last mobile number into it.
	 */
	SecurePreferences securePreferences;
	DisplayImageOptions options;
	File cacheDir;
	UtilityClass utility;
	GlobalState globalState;
	Context context;
	/**
	 * Operator or service-group record from the "EducationInfo" extra. It supplies the logo image,
	 * the service code check and the translated title and service name.
	 */
	TelecomOperatorEntity education;
	/**
	 * Rebuilt from scratch by getAmount and by setDataAfterValidation. After the latter it carries
	 * every payment field that Pay forwards.
	 */
	ServicePaymentEntity servicePayment;
	EditText mobileNumber;
	/**
	 * Lookup result from the "EducationResp" extra: whether the amount is editable, the balance,
	 * the customer name, the package list and the optional student info.
	 */
	EducationResp educationResp;
	TextView title;
	/**
	 * Voucher detail whose PaymentChannel list feeds the channel dialog. Its
	 * Voucher.selectedPaymentChannel is the shared selection read by every amount and payment
	 * step.
	 */
	VoucherServiceDetailEntity serviceDetail;
	EditText edtAmount;
	EditText edtreason;
	Button paymenttype;
	TextView details;
	TextView commission;
	TextView conversion;
	/**
	 * Created in GetTrackIDService.onPreExecute and hidden in onPostExecute, so it only exists
	 * while a track ID request is running.
	 */
	Dialog loadingDialog;
	String lang;
	/**
	 * Three-letter currency of the selected channel, set in getAmount and setDataAfterValidation.
	 * The summary dialog later uses it to label fee lines.
	 */
	String paymentCurrency;
	/**
	 * Filled once in onCreate. When it equals NG ignoring case, the commissionNG label is shown
	 * instead of commission.
	 */
	String countryCode = "";
	/**
	 * Starts as the "AMOUNT" extra but is overwritten from edtAmount whenever amounts are
	 * computed, so the field's text is what gets paid.
	 */
	String amount;
	/**
	 * The "STUDENTCODE" extra. It is shown as the school code and copied into studentCode, info2
	 * and param2 of the payment.
	 */
	String studentCode;
String statusCode;
	TextView textData;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_education_detail);

		// The activity itself serves as the Context for dialogs, intents, preferences and utility
		// calls throughout.
		context = this;
		utility = new UtilityClass();
		globalState = GlobalState.GetGlobalState();
		lang = context.getResources().getConfiguration().locale.getLanguage();
		// Installs MyExceptionHandler, given this activity and SplashActivity, as the default
		// handler for uncaught exceptions on threads without their own handler.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this,
				SplashActivity.class));
		// Preferences must be opened before the country code read just below. The name and keys
		// come from GlobalState.
		securePreferences = new SecurePreferences(context,
				globalState.PREF_NAME, globalState.SHAREDKEY,
				globalState.KEYSEC);
		countryCode = securePreferences.getString(Constant.CCountryTwoLetterCode);

		// All three objects are required. onCreate dereferences education, educationResp and
		// serviceDetail outside any null check.
		education = (TelecomOperatorEntity) getIntent().getSerializableExtra(
				"EducationInfo");
		serviceDetail = (VoucherServiceDetailEntity) getIntent()
				.getSerializableExtra("serviceDetailActivity");
		educationResp = (EducationResp) getIntent().getSerializableExtra(
				"EducationResp");
		studentCode = (String) getIntent().getStringExtra("STUDENTCODE");
		amount = (String) getIntent().getStringExtra("AMOUNT");
		statusCode = (String) getIntent().getStringExtra("statusCode");
		
		textData = (TextView) findViewById(R.id.infoPackage);
		conversion = (TextView) findViewById(R.id.conversion);
		commission = (TextView) findViewById(R.id.commission);
		mobileNumber = (EditText) findViewById(R.id.edtMobileNumber);
		edtreason = (EditText) findViewById(R.id.edtreason);
		edtAmount = (EditText) findViewById(R.id.edtAmount);
		details = (TextView) findViewById(R.id.details);
		details.setVisibility(View.VISIBLE);
		
		// The student block is only built for the service code utility_pegpayschoolug. The try
		// keeps a missing infoResp from aborting onCreate; in that case the details view stays
		// visible but has no text.
		try {
			
			if(education.ServiceCode.equalsIgnoreCase("utility_pegpayschoolug")){
				details.setText( context.getResources().getString(R.string.studentname)  +": "+educationResp.infoResp.Studentname +"\n\n"+    
						context.getResources().getString(R.string.studentid)  +": "+educationResp.infoResp.Studentnumber   +"\n\n"+ 
								context.getResources().getString(R.string.schoolcode)  +": "+ studentCode +"\n\n"+ 
						context.getResources().getString(R.string.schoolname)  +": "+ educationResp.infoResp.School+"\n\n" );
			     }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The match is case-insensitive, so "TRUE" also unlocks the field. Any other value locks
		// it, which fixes the amount to the pre-filled Balance.
		if (educationResp.isEditable.equalsIgnoreCase("true")) {
			edtAmount.setEnabled(true);
		} else {

			edtAmount.setEnabled(false);
		}
		edtAmount.setText(educationResp.Balance);

		// Shows the loading drawable for an empty URI and clears the view before each load. Images
		// are cached on disc and scaled exactly, decoded as RGB_565 (two bytes per pixel) and
		// faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loading).resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// Cache folder named UniversalImageLoader/Cache inside the app's own cache storage area.
		cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"UniversalImageLoader/Cache");

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();

		// The logo URL is the global image base path with the operator's image name appended
		// directly, with no separator added.
		initIcon(globalState.ImgPath + education.Image);

		title = (TextView) findViewById(R.id.title);

		// Title text comes from utility.getString, given the translations, the English group name
		// and the device language code such as "en" or "ar".
		title.setText(utility.getString(education.Translationssg,
				education.ServiceGroupName, lang));
		paymenttype = (Button) findViewById(R.id.paymenttype);
		paymenttype.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.Next)).setOnClickListener(this);

		// Pre-selects a default channel so the button is not blank. If the first channel has
		// container children, its first child is chosen; otherwise the first channel itself. With
		// an empty PaymentChannel list nothing is selected and the button text stays empty, so
		// Next fails its payment type check. getAmount is not called here, so the fee preview
		// stays empty until the user picks a channel.
		if (serviceDetail.Voucher.PaymentChannel.size() > 0) {
			if (serviceDetail.Voucher.PaymentChannel.get(0).ContainerPaymentChannels
					.size() > 0) {
				serviceDetail.Voucher.selectedPaymentChannel = serviceDetail.Voucher.PaymentChannel
						.get(0).ContainerPaymentChannels.get(0);
				this.paymenttype
						.setText(serviceDetail.Voucher.PaymentChannel.get(0).ContainerPaymentChannels
								.get(0).PaymentChannelName);

			} else {
				serviceDetail.Voucher.selectedPaymentChannel = serviceDetail.Voucher.PaymentChannel
						.get(0);
				this.paymenttype
						.setText(serviceDetail.Voucher.PaymentChannel.get(0).PaymentChannelName);
			}
		}
		
		// Builds one "code: description" entry per package, each followed by a blank line. For
		// example, packages A/Term 1 and B/Term 2 give "A: Term 1\n\nB: Term 2\n\n".
		if(!educationResp.listPackages.isEmpty()){
			String packageList = "";
			for (int i=0;i<educationResp.listPackages.size();i++){
				packageList+=educationResp.listPackages.get(i).PackageCode + ": "+educationResp.listPackages.get(i).PackageDesc+ "\n\n";
			}
			
			
			textData.setText(packageList);
		}
		
	}

	/**
	 * Loads the image at path into the selectedLogo view using the shared options. All listener
	 * callbacks are empty, so loading progress and failures only show through the options'
	 * placeholder.
	 */
	void initIcon(String path) {

		final ImageView img = (ImageView) findViewById(R.id.selectedLogo);
		imageLoader.displayImage(path, img, options,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

				});
	}

	@Override
	public void onClick(View v) {
		// Two clickable views are handled: the payment type button opens the channel picker and
		// the Next layout submits the form.
		switch (v.getId()) {
		case R.id.paymenttype:

			// A fresh dialog is built on every click. The title feature must be requested before
			// setContentView further down, because Android rejects requestFeature once content has
			// been added.
			final Dialog settingsDialog = new Dialog(context,
					R.style.CustomDialog);

			settingsDialog.getWindow().requestFeature(
					Window.FEATURE_NO_TITLE);

			// The listeners below look up PaymentChannel by group position and
			// ContainerPaymentChannels by child position, so the adapter must present groups and
			// children in those same list orders.
			ContainerPaymentChannelAdapter adapter = new ContainerPaymentChannelAdapter(
					EducationDetailActivity.this,
					serviceDetail.Voucher.PaymentChannel);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.payment_expandable_list, null,
					false);

			ExpandableListView expandableList = (ExpandableListView) view
					.findViewById(R.id.expandableListView);
			expandableList.setAdapter(adapter);

			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(getResources().getString(R.string.selectPaymentChannel));

			expandableList
					.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

						// A group with no children acts as a selectable leaf, and expanding it
						// counts as choosing it. A group that has children just expands and leaves
						// the dialog open for a child click.
						@Override
						public void onGroupExpand(int position) {
							if (serviceDetail.Voucher.PaymentChannel
									.get(position).ContainerPaymentChannels
									.size() <= 0) {

								// A channel code ending in "-W" needs an active wallet login.
								// Without one, LoginActivity starts with request code 1 and
								// nothing is selected.
								if (serviceDetail.Voucher.PaymentChannel
										.get(position).PaymentChannelCode
										.endsWith("-W")
										&& (!securePreferences.getString(Constant.Active)
												.equalsIgnoreCase("true"))) {
									Intent i = new Intent(context,
											LoginActivity.class);
									i.putExtra("ActivityResult", true);
									startActivityForResult(i, 1);
								} else if (serviceDetail.Voucher.PaymentChannel
										.get(position).PaymentChannelCode
										.endsWith("-W")
										&& serviceDetail.Voucher.PaymentChannel
												.get(position).Balance
												.equalsIgnoreCase("Add Account")) {
									// A wallet channel whose Balance reads "Add Account" ignoring
									// case is refused with a toast, and the selection is left
									// unchanged.
									Toast.makeText(context,
											getResources().getString(R.string.addAccount),
											Toast.LENGTH_LONG).show();
								} else {
									// Accepted leaf: store it as the shared selection, show its
									// name and rerun the fee preview for the new channel and
									// currency.
									serviceDetail.Voucher.selectedPaymentChannel = serviceDetail.Voucher.PaymentChannel
											.get(position);
									paymenttype
											.setText(serviceDetail.Voucher.selectedPaymentChannel.PaymentChannelName);
									getAmount();
								}
								// Every outcome for a childless group closes the picker, including
								// the login redirect and the refusal.
								settingsDialog.cancel();
							}
						}
					});

			expandableList
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
						@Override
						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {

							// Child clicks repeat the same wallet login and "Add Account" checks,
							// but read the child entry instead of the group.
							if (serviceDetail.Voucher.PaymentChannel
									.get(groupPosition).ContainerPaymentChannels
									.get(childPosition).PaymentChannelCode
									.endsWith("-W")
									&& (!securePreferences.getString(Constant.Active)
											.equalsIgnoreCase("true"))) {
								Intent i = new Intent(context,
										LoginActivity.class);
								i.putExtra("ActivityResult", true);
								startActivityForResult(i, 1);
							} else if (serviceDetail.Voucher.PaymentChannel
									.get(groupPosition).ContainerPaymentChannels
									.get(childPosition).PaymentChannelCode
									.endsWith("-W")
									&& serviceDetail.Voucher.PaymentChannel
											.get(groupPosition).ContainerPaymentChannels
											.get(childPosition).Balance
											.equalsIgnoreCase("Add Account")) {
								Toast.makeText(context,
										getResources().getString(R.string.addAccount),
										Toast.LENGTH_LONG).show();
							} else if (utility
									.nullCheck(serviceDetail.Voucher.PaymentChannel
											.get(groupPosition).ContainerPaymentChannels
											.get(childPosition).WalletBalance)) {
								serviceDetail.Voucher.selectedPaymentChannel = serviceDetail.Voucher.PaymentChannel
										.get(groupPosition).ContainerPaymentChannels
										.get(childPosition);
								paymenttype
										.setText(serviceDetail.Voucher.selectedPaymentChannel.PaymentChannelName);
								getAmount();
							} else {
								Toast.makeText(context,
										getResources().getString(R.string.noAccount),
										Toast.LENGTH_LONG).show();
							}
							settingsDialog.cancel();
							// Returning false reports the click as not consumed, so
							// ExpandableListView's default child-click handling still runs after
							// the dialog is cancelled.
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

		case R.id.Next:
			// Amount, reason, mobile number and the payment type label must each be non-empty.
			// Only length is checked, so text made of a single space passes.
			if (edtAmount.getText().toString().length() <= 0) {

				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
			} else if (edtreason.getText().toString().length() <= 0) {

				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
			} else if (mobileNumber.getText().toString().length() <= 0) {

				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
			} else if (paymenttype.getText().toString().length() <= 0) {

				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
			} else {

				// Login gate in priority order: an active session goes straight to building the
				// payment, Activation "1" asks the user to register again, and anyone else is sent
				// to LoginActivity. ReturnBackOnSamePage is set on that intent.
				if (securePreferences.getString(Constant.Active)
						.equalsIgnoreCase("true")) {

					setDataAfterValidation();
				} else if (securePreferences
						.getString(Constant.Activation).equals("1") ) {
					previousUserNotifyDialog();
				} else {
					Intent i = new Intent(context, LoginActivity.class);
					i.putExtra("ActivityResult", true);
					i.putExtra("ReturnBackOnSamePage", true);
					startActivityForResult(i, 1);
				}
			}
			break;

		default:
			break;
		}
	}

	
	/**
	 * Yes starts LoginActivity for result code 1 with the same extras that Next uses. Cancel only
	 * dismisses, so the form stays as it was.
	 */
	void previousUserNotifyDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(getResources().getString(R.string.Login));
		alertDialog.setMessage(getResources().getString(R.string.registerAgain));
		alertDialog.setButton(
				DialogInterface.BUTTON_POSITIVE,
				getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Intent i = new Intent(context, LoginActivity.class);
						i.putExtra("ActivityResult", true);
						i.putExtra("ReturnBackOnSamePage", true);
						startActivityForResult(i, 1);
					}
				});
		alertDialog.setButton(
				DialogInterface.BUTTON_NEGATIVE,
				getResources().getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		alertDialog.show();
	}

	/**
	 * Recomputes the preview after each channel change. Clearing both labels first means a channel
	 * with no fees leaves them empty instead of showing stale text from the previous channel.
	 */
	private void getAmount() {
		conversion.setText("");
		commission.setText("");
		amount = edtAmount.getText().toString();
		servicePayment = new ServicePaymentEntity();

		try {
			paymentCurrency = serviceDetail.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;

			// With matching currencies the typed text is used as the payment amount. Otherwise
			// commas are stripped before parsing, so "1,000" at a rate of "0.5" becomes 1000 × 0.5
			// = 500.0, and the conversion label reads "1,000 <service currency> = 500.0 <channel
			// currency>".
			if (serviceDetail.Voucher.ServiceThreeCurrencyCode.equalsIgnoreCase(paymentCurrency)) {
				servicePayment.paymentamount = amount;
			} else {
				double conversionRate =
						Double.parseDouble(serviceDetail.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.replace(",", ""));
				double pAmount =
						Double.parseDouble(amount.replace(",", "")) * conversionRate;
				servicePayment.paymentamount = utility.FormatNumber(pAmount);
				servicePayment.paymentamount = String.valueOf(pAmount);
				conversion.setText( amount
						+ " "
						+ serviceDetail.Voucher.ServiceThreeCurrencyCode
						+ " = " + servicePayment.paymentamount + " "
						+ serviceDetail.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode);
			}

			// VAT and commission are computed on the converted amount, and cashback is given both
			// of them. Negative results are clamped to zero, so they can never reduce the total.
			double vat = utility.getVatCommission(serviceDetail.Voucher.selectedPaymentChannel, servicePayment.paymentamount);
			if (vat <= 0) {
				vat = 0.0;
			}
			double gec = utility.getCommission(serviceDetail.Voucher.selectedPaymentChannel, servicePayment.paymentamount);

			if (gec <= 0) {
				gec = 0.0;
			}
			double cb = utility.getCahBackCommission(serviceDetail.Voucher.selectedPaymentChannel, servicePayment.paymentamount, vat,gec);
			if (cb <= 0) {
				cb = 0.0;
			}

			// The total is the converted amount plus VAT plus commission; cashback is only
			// displayed. For example, 500 + 25 VAT + 10 commission gives FormatNumber(535.0).
			double tempPAmount = Double.parseDouble(servicePayment.paymentamount.replace(",", ""));
			servicePayment.paymentamount = utility.FormatNumber(tempPAmount + vat + gec);
			

			// The breakdown is only shown when some fee or cashback is positive. The sum line
			// appends gec and vat as raw doubles, such as "500 + 10.0 + 25.0 = total CUR", and one
			// labelled line follows for each non-zero part.
			if (vat > 0 || gec > 0 || cb > 0) {
				String commissionTemp = utility.FormatNumber(tempPAmount);
				if (gec > 0) {
					commissionTemp = commissionTemp + " + " + gec;
				}
				if (vat > 0) {
					commissionTemp = commissionTemp + " + " + vat;

				}
				commissionTemp = commissionTemp + " = "
						+ servicePayment.paymentamount + " " + paymentCurrency
						+ "\n";
				if (gec > 0) {
					if(countryCode.equalsIgnoreCase("NG")){
						commissionTemp = commissionTemp
								+ getResources().getString(R.string.commissionNG)
								+ " = " + utility.FormatNumber(gec) + " " + paymentCurrency + "\n";
					}else {
						commissionTemp = commissionTemp
								+ getResources().getString(R.string.commission) + " = " + utility.FormatNumber(gec)
								+ " " + paymentCurrency + "\n";
					}
				}
				if (vat > 0) {
					commissionTemp = commissionTemp + getResources().getString(R.string.vat)
							+ " = " + vat + " " + paymentCurrency + "\n";
				}
				if (cb > 0) {
					commissionTemp = commissionTemp + getResources().getString(R.string.cashback)
							+ " = " + cb + " " + paymentCurrency;
				}
				commission.setText(commissionTemp);
			}

		} catch (Exception e) {
			// Any exception, for example an empty or non-numeric amount or conversion rate, is
			// only printed. The labels stay cleared and servicePayment stays partly filled.
			e.printStackTrace();
		}

	}

	void setDataAfterValidation() {

		// Starts from a new entity so nothing from earlier previews or attempts leaks into the
		// payment that gets sent.
		servicePayment = new ServicePaymentEntity();
		amount = edtAmount.getText().toString();

		paymentCurrency = serviceDetail.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;

		servicePayment.serviceamount = amount;
		servicePayment.param1 = edtreason.getText().toString().trim();
		servicePayment.param2 = educationResp.CustomerName;
		servicePayment.serviceName = utility.getString(education.Translationssg, education.ServiceGroupName, lang);

		servicePayment.msisdn = mobileNumber.getText().toString().trim();

		// Repeats getAmount's conversion so the payment uses the current field and channel even
		// when no preview ran, for instance with the default channel from onCreate.
		if (serviceDetail.Voucher.ServiceThreeCurrencyCode.equalsIgnoreCase(paymentCurrency)) {
			servicePayment.paymentamount = amount;
		} else {
			double conversionRate =
					Double.parseDouble(serviceDetail.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.replace(",", ""));
			double pAmount =
					Double.parseDouble(amount.replace(",", "")) * conversionRate;
			servicePayment.paymentamount = utility.FormatNumber(pAmount);
			conversion.setText( amount
					+ " "
					+ serviceDetail.Voucher.ServiceThreeCurrencyCode
					+ " = " + servicePayment.paymentamount + " "
					+ serviceDetail.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode);
		}

		 // Same clamping as in getAmount: VAT, commission and cashback are each held at zero or
		 // more.
		 double vat=utility.getVatCommission(serviceDetail.Voucher.selectedPaymentChannel, servicePayment.paymentamount);
		 if (vat<=0) {vat=0.0;}
		 double gec=utility.getCommission(serviceDetail.Voucher.selectedPaymentChannel, servicePayment.paymentamount);
		
		if(gec<=0){gec=0.0;}
		double cb =  utility.getCahBackCommission(serviceDetail.Voucher.selectedPaymentChannel,
				servicePayment.paymentamount, vat,gec);
		if(cb<=0){cb=0.0;}

		double tempPAmount = Double.parseDouble(servicePayment.paymentamount.replace(",", ""));
		// The total is stored through String.valueOf, so 535 becomes "535.0". Every later reader
		// strips commas and parses it back to a double.
		servicePayment.paymentamount = String.valueOf(tempPAmount+vat+gec);

		// Rebuilds the same breakdown text as getAmount, so the screen shows the figures that were
		// actually submitted.
		if (vat > 0 || gec> 0 || cb > 0) {

			String commissionTemp = utility.FormatNumber(tempPAmount);
			if (gec > 0) {
				commissionTemp = commissionTemp + " + " + gec;
			}
			if (vat > 0) {
				commissionTemp = commissionTemp + " + " + vat;
			}
			commissionTemp = commissionTemp + " = " + servicePayment.paymentamount+ " " + paymentCurrency
					+ "\n";
			if (gec > 0) {
				if(countryCode.equalsIgnoreCase("NG")){
					commissionTemp = commissionTemp
							+ getResources().getString(R.string.commissionNG) + " = " + utility.FormatNumber(gec)
							+ " " + paymentCurrency + "\n";
				}else {
					commissionTemp = commissionTemp
							+ getResources().getString(R.string.commission) + " = " + utility.FormatNumber(gec)
							+ " " + paymentCurrency + "\n";
				}
			}
			if (vat > 0) {
				commissionTemp = commissionTemp + getResources().getString(R.string.vat) + " = "
						+ vat + " " + paymentCurrency + "\n";
			}
			if (cb > 0) {
				commissionTemp = commissionTemp + getResources().getString(R.string.cashback) + " = " + cb
						+ " " + paymentCurrency;
			}
			commission.setText(commissionTemp);
		}

		// Read fresh here. Used as a key prefix, a country code of NG stores the mobile number
		// under "NGRMN".
		String countryCode = securePreferences
				.getString(Constant.CCountryTwoLetterCode);

		securePreferences.put(countryCode+"RMN", mobileNumber.getText().toString());
		
		// Commission, VAT and cashback are stored as FormatNumber strings. The summary dialog
		// hides each one whose string is exactly "0".
		servicePayment.Commission = utility.FormatNumber(gec);

		servicePayment.paymentChannelName = serviceDetail.Voucher.selectedPaymentChannel.PaymentChannelName;
		if (globalState.LOG) Log.i("VOUCHERAMOUNT", servicePayment.paymentamount);
		if (globalState.LOG) Log.i("PaymentChannelCode",
				serviceDetail.Voucher.selectedPaymentChannel.PaymentChannelCode);

		servicePayment.MobileNumber = mobileNumber.getText().toString();
		servicePayment.serviceType = "Education";
		servicePayment.studentCode = studentCode;
		servicePayment.ServiceCode = serviceDetail.Voucher.ServiceCode;
		servicePayment.paymentchannel = serviceDetail.Voucher.selectedPaymentChannel.PaymentChannelCode;

		servicePayment.PaymentType = serviceDetail.Voucher.selectedPaymentChannel.PaymentType;
		servicePayment.paymentcurrencycode = serviceDetail.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
		servicePayment.servicecurrencyCode = serviceDetail.Voucher.ServiceThreeCurrencyCode;
		servicePayment.URL = serviceDetail.Voucher.selectedPaymentChannel.PaymentChannelLink;
		servicePayment.country = securePreferences.getString(Constant.CCountryTwoLetterCode);

		double pamount = Double.parseDouble(servicePayment.paymentamount.replace(",", ""));

		// The tunnel is chosen from the channel's tunnel list by the fee-inclusive total, not by
		// the service amount.
		servicePayment.tunnel = utility.GetTunnel(
				serviceDetail.Voucher.selectedPaymentChannel.PaymentChannelsTunnels, pamount);

		servicePayment.serviceconfigID = serviceDetail.Voucher.ServiceConfigID;
		servicePayment.servicepaymentid = serviceDetail.Voucher.selectedPaymentChannel.ServicePaymentID;
		servicePayment.paymentconfigid = serviceDetail.Voucher.selectedPaymentChannel.PaymentChannelConfigID;
		servicePayment.countryid = securePreferences.getString(Constant.CCountryID);
		servicePayment.VAT = utility.FormatNumber(vat);
		servicePayment.CB = utility.FormatNumber(cb);
		servicePayment.WalletBalance = serviceDetail.Voucher.selectedPaymentChannel.WalletBalance;
		// Student fields are copied only when infoResp exists, so they stay unset for responses
		// without student info.
		if (educationResp.infoResp != null) {
			servicePayment.no_of_persons = educationResp.infoResp.Studentname;
			servicePayment.karats = educationResp.infoResp.Studentnumber;
		}
		servicePayment.info2 =studentCode;
		servicePayment.param2 =studentCode;
		if (educationResp.infoResp != null) {
			servicePayment.studentname = educationResp.infoResp.Studentname;
			servicePayment.studentid = educationResp.infoResp.Studentnumber;
			servicePayment.schoolname = educationResp.infoResp.School;
		}
		
		
		
		// Carries the fields of the track ID request. serviceName is filled with the service code,
		// and Amount and serviceamount both hold the raw typed amount.
		TrackIDEntity trackIDEntity = new TrackIDEntity();

		trackIDEntity.PaymentChannelCode = servicePayment.paymentchannel;
		trackIDEntity.paymenttype = servicePayment.PaymentType;
		trackIDEntity.ServiceCode = servicePayment.ServiceCode;
		trackIDEntity.mobilenumber = servicePayment.MobileNumber;
		trackIDEntity.Amount = amount;
		trackIDEntity.serviceName = servicePayment.ServiceCode;
		trackIDEntity.countryCode = servicePayment.country;
		trackIDEntity.serviceamount = amount;
		trackIDEntity.servicecurrencyCode = servicePayment.servicecurrencyCode;
		trackIDEntity.paymentamount = servicePayment.paymentamount;
		trackIDEntity.paymentcurrencycode = servicePayment.paymentcurrencycode;
		trackIDEntity.serviceconfigID = servicePayment.serviceconfigID;
		trackIDEntity.servicepaymentid = servicePayment.servicepaymentid;
		trackIDEntity.paymentconfigid = servicePayment.paymentconfigid;
		trackIDEntity.countryid = servicePayment.countryid;
		trackIDEntity.deviceudidid = securePreferences.getString(Constant.UUID);
		trackIDEntity.customerid = securePreferences.getString(Constant.UserID);

		if (globalState.LOG) Log.i("CHECKVALIDATIONPARAM", serviceDetail.validation + ":"
				+ servicePayment.serviceamount + ":" + servicePayment.paymentamount
				+ ":" + servicePayment.countryid + ":"
				+ servicePayment.servicepaymentid + ":"
				+ servicePayment.paymentconfigid + ":" + servicePayment.serviceconfigID);

		// Checks the service and payment amounts as doubles against serviceDetail.validation
		// together with the config ids and both currencies. Only a true Status starts the network
		// request; otherwise its Msg is shown.
		ValidityCheck validityCheck = utility.CheckValidation(context,
				serviceDetail.validation,
				Double.parseDouble(servicePayment.serviceamount.replace(",", "")),
				Double.parseDouble(servicePayment.paymentamount.replace(",", "")),
				servicePayment.countryid, servicePayment.servicepaymentid,
				servicePayment.paymentconfigid, servicePayment.serviceconfigID,servicePayment.servicecurrencyCode,servicePayment.paymentcurrencycode);
		if (validityCheck.Status) {
			new GetTrackIDService(trackIDEntity).execute();
		} else {
			utility.ShowErrorDialog(validityCheck.Msg, context);
		}
	}

	/**
	 * Shows the summary before payment. The parameter paymentamount receives the fee-inclusive
	 * total with its currency, and that is the value printed on the total line.
	 */
	private void confirmationDialogue1(final String trackID,
			String mobiletoRecharge, String serviceName,String studentname,String schoolcode,String studentid,
			String school, String param1, String paymentChannel,
			String paymentamount, String commission, String paymentAmountWithCurrency,
			String serviceamount, String vat, String cb) {

		// Custom dialog
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.summerydialogue1);
		// Color 0 is fully transparent, so only the layout's own background shows behind the
		// content.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setGravity(Gravity.CENTER);
		String refNo = "";
		// Arabic and other languages build their lines in the same order, and the labels come from
		// localized string resources.
		if (lang.toLowerCase().equals("ar")) {
			refNo += utility.GetString(R.string.srefNo, context) + ": " + trackID + "\n";
			refNo += utility.GetString(R.string.studentnamesummery, context) + studentname+ "\n";
			refNo += utility.GetString(R.string.studentiddummery, context) + studentid + "\n";
			refNo += utility.GetString(R.string.schoolcodesummery, context) + schoolcode + "\n";
			refNo += utility.GetString(R.string.schoolnamesummery, context) + school + "\n";
			refNo += utility.GetString(R.string.reasonsummery, context) + param1 + "\n";
			refNo += utility.GetString(R.string.smob, context) + ": " + mobiletoRecharge + "\n";
			refNo += utility.GetString(R.string.sservice, context) + ": " + serviceName + "\n";
			refNo += utility.GetString(R.string.spayment_type, context) + ": " + paymentChannel + "\n";
			refNo += utility.GetString(R.string.ServiceAmount, context) + ": " + serviceamount + "\n";
			// A fee line is skipped only when its string equals "0" ignoring case. Any other
			// rendering of zero is still printed.
			if (!commission.equalsIgnoreCase("0")) {	
				if(countryCode.equalsIgnoreCase("NG")){
					refNo += getResources().getString(R.string.commissionNG) + ": " + commission + " " +paymentCurrency+"\n";
				}else {
					refNo += getResources().getString(R.string.commission) + ": " + commission + " " +paymentCurrency+"\n";
				}
			}
			if (!vat.equalsIgnoreCase("0")) {
				refNo += getResources().getString(R.string.vat) + ": " + vat + " " +paymentCurrency+"\n";
			}
			if (!cb.equalsIgnoreCase("0")) {
				refNo += getResources().getString(R.string.cashback) + ": " + cb + " " +paymentCurrency+"\n";
			}
			refNo += utility.GetString(R.string.stot, context) + ": " + paymentamount + "\n";
			
		}
		else {
			refNo += utility.GetString(R.string.srefNo, context) + ": " + trackID+ "\n";
			refNo += utility.GetString(R.string.studentnamesummery, context) + studentname+ "\n";
			refNo += utility.GetString(R.string.studentiddummery, context) + studentid + "\n";
			refNo += utility.GetString(R.string.schoolcodesummery, context) +schoolcode + "\n";
			refNo += utility.GetString(R.string.schoolnamesummery, context) + school + "\n";
			refNo += utility.GetString(R.string.reasonsummery, context) + param1 + "\n";
			refNo += utility.GetString(R.string.smob, context) + ": " + mobiletoRecharge + "\n";
			refNo += utility.GetString(R.string.sservice, context) + ": " + serviceName + "\n";
			refNo += utility.GetString(R.string.spayment_type, context) + ": "+ paymentChannel + "\n";
			refNo += utility.GetString(R.string.ServiceAmount, context) + ": " + serviceamount + "\n";
			if (!commission.equalsIgnoreCase("0")) {
				if(countryCode.equalsIgnoreCase("NG")){
					refNo += getResources().getString(R.string.commissionNG) + ": " + commission + " " +paymentCurrency+"\n";
				}else {
					refNo += getResources().getString(R.string.commission) + ": " + commission + " " +paymentCurrency+"\n";
				}
			}
			if (!vat.equalsIgnoreCase("0")) {
				refNo += getResources().getString(R.string.vat) + ": " + vat + " " +paymentCurrency+"\n";
			}
			if (!cb.equalsIgnoreCase("0")) {
				refNo += getResources().getString(R.string.cashback) + ": " + cb + " " +paymentCurrency+"\n";
			}
			refNo += utility.GetString(R.string.stot, context) + ": "+ paymentamount + "\n";
		}
		
		TextView text = (TextView) dialog.findViewById(R.id.text);
		text.setText(refNo);

		Button cancel = (Button) dialog.findViewById(R.id.scancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button Submit = (Button) dialog.findViewById(R.id.sSubmit);
		Submit.setOnClickListener(new View.OnClickListener() {

			// Pay runs before the dialog closes and starts the next screen with the trackID taken
			// from the server response.
			public void onClick(View v) {
				Pay(trackID);
				dialog.cancel();
			}
		});

		dialog.show();

	}

	/**
	 * Finalizes servicePayment with the track ID and both the translated and English service
	 * names, then routes it by payment type.
	 */
	private void Pay(String trackID) {
		servicePayment.TrackID = trackID;
		servicePayment.serviceName = utility.getString(
				education.Translationssg, education.ServiceGroupName, lang);
		servicePayment.serviceNameEng = education.ServiceGroupName;

		try {
			// Wallet payments require an active session. The fingerprint preference "true" selects
			// FingerPrintActivity, any other value selects WalletPasswordActivity, and an inactive
			// session goes to LoginActivity for result code 1.
			if (serviceDetail.Voucher.selectedPaymentChannel.PaymentType
					.equalsIgnoreCase("ONEGLOBALWALLET")) {
				if (securePreferences.getString(
						Constant.Active).equalsIgnoreCase("true")) {
					if (securePreferences
							.getString(Constant.FingureprintAuthentication).equalsIgnoreCase("true")) {
						Intent i  = new Intent(context, FingerPrintActivity.class);
						i.putExtra("ServicePaymentDetails", servicePayment);
						startActivity(i);
					}else{
						Intent i = new Intent(context,
								WalletPasswordActivity.class);
						i.putExtra("ServicePaymentDetails", servicePayment);
						startActivity(i);
					}
				} else {
					Intent i = new Intent(context, LoginActivity.class);
					i.putExtra("ActivityResult", true);
					i.putExtra("ReturnBackOnSamePage", true);
					startActivityForResult(i, 1);
				}
			} else {
				// Every payment type other than ONEGLOBALWALLET hands the entity to
				// PaymentActivity.
				Intent i = new Intent(context, PaymentActivity.class);
				i.putExtra("ServicePaymentDetails", servicePayment);
				startActivity(i);
			}

		} catch (Exception e) {
			// Any failure while building or starting the intent shows the generic problem message
			// instead of crashing.
			e.printStackTrace();
			utility.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured),
					context);
		}

	}

	// GET TRACK ID SERVICE
	public class GetTrackIDService extends AsyncTask<String, Integer, String> {
		/**
		 * Snapshot of the request fields, set in the constructor before execute() is called.
		 */
		TrackIDEntity temp;

		public GetTrackIDService(TrackIDEntity s) {
			temp = s;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background call, so the loading dialog is shown
			// before the request starts.
			loadingDialog = utility.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params) {

			// Builds the JSON body from the snapshot and calls the gettrackidv2 service. A
			// JSONException returns "ERROR", which onPostExecute treats as a failure.
			try {
				JSONObject request = new JSONObject();
				request.put("PaymentChannelCode", temp.PaymentChannelCode);
				request.put("ServiceCode", temp.ServiceCode);
				// The mobile number is sent twice, as AccountInfo and as msisdn.
				request.put("AccountInfo", temp.mobilenumber);
				request.put("Amount", temp.Amount);
				request.put("msisdn", temp.mobilenumber);
				request.put("serviceName", temp.serviceName);
				request.put("countryCode", temp.countryCode);
				request.put("serviceamount", temp.serviceamount);
				request.put("servicecurrencyCode", temp.servicecurrencyCode);
				request.put("paymentamount", temp.paymentamount);
				request.put("paymentcurrencycode", temp.paymentcurrencycode);
				request.put("serviceconfigID", temp.serviceconfigID);
				request.put("servicepaymentid", temp.servicepaymentid);
				request.put("paymentconfigid", temp.paymentconfigid);
				request.put("countryid", temp.countryid);
				request.put("customerid", temp.customerid);
				request.put("deviceudidid", temp.deviceudidid);
				request.put("paymenttype", temp.paymenttype);
				return utility.getServicesOM("gettrackidv2", request.toString(), context);
			} catch (JSONException e) {
				e.printStackTrace();
				return "ERROR";
			}
		}

		@Override
		protected void onPostExecute(String result) {

			if (globalState.LOG) Log.i("RESPONSESSSSS", result);
			utility.hideDialog(loadingDialog);
			// Both the local "ERROR" value and any result starting with that text take the generic
			// failure branch.
			if (!result.startsWith("ERROR")) {

				try {
					JSONObject jObject;
					// Only the second segment after splitting on ":::" is parsed. For "X:::{json}"
					// that is "{json}", and a result without the separator throws into the catch
					// below.
					result = result.split(":::")[1];
					jObject = new JSONObject(result);
					JSONObject jsonstatusinfo = jObject
							.getJSONObject("statusInfo");
					// Status "0" marks a refusal. StatusDescription is translated to Arabic or
					// French when the language matches, and Info1 is appended. A description
					// starting with "UNKNOWN ERROR" shows the generic message instead.
					if (jsonstatusinfo.getString("Status").equals("0")) {
						String status = jsonstatusinfo
								.getString("StatusDescription");
						if (!status.startsWith("UNKNOWN ERROR")) {
							JSONArray jArray = jsonstatusinfo
									.getJSONArray("Translations");
							JSONObject batchCodes = jsonstatusinfo
									.getJSONObject("Infos");

							if (lang.toLowerCase().equals("ar")) {

								status = utility.TranslateText(jArray, "Ar",
										status)
										+ " " + batchCodes.getString("Info1");

							} else if (lang.toLowerCase().equals("fr")) {

								status = utility.TranslateText(jArray, "Fr",
										status)
										+ " " + batchCodes.getString("Info1");
							} else {
								status += " " + batchCodes.getString("Info1");
							}

							utility.ShowErrorDialog(status, context);
						} else {
							ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
						}
					} else {

						// Any other status is a success: Trackid is read and the summary is built
						// from the request snapshot and servicePayment.
						String trackid = jObject.getString("Trackid");

						String mobileToRecharge = temp.mobilenumber;
						// The channel name is taken from the button label when the response
						// arrives, not from the snapshot.
						String paymentchannel = paymenttype.getText()
								.toString();

						String paymentamount = utility.FormatNumber(Double.parseDouble(temp.paymentamount.replace(",", "")))
								+ " " + temp.paymentcurrencycode;
						
						String serviceamount = utility.FormatNumber(Double.parseDouble(temp.serviceamount.replace(",", "")))
								+ " " + temp.servicecurrencyCode;

						// Re-formats the stored total, for example "535.0" goes through
						// FormatNumber(535.0), and the channel currency is appended in the call
						// below.
						String totalAmount = utility.FormatNumber(Double.parseDouble(servicePayment.paymentamount.replace(",", "")));
						// Student name, id and school come straight from educationResp.infoResp.
						// Any exception in this block ends in the generic problem dialog.
						confirmationDialogue1(trackid, mobileToRecharge,
								servicePayment.serviceName,educationResp.infoResp.Studentname,studentCode,educationResp.infoResp.Studentnumber,educationResp.infoResp.School,
								servicePayment.param1, paymentchannel,
								totalAmount + " "	+ paymentCurrency, servicePayment.Commission,
								paymentamount, serviceamount, servicePayment.VAT, servicePayment.CB);

					}

				} catch (Exception e) {
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured,
							context);
				}

			} else {
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}

		}
	}


}
