/*
 * Drives a recharge screen for the operator passed in the "RechargeInfo" intent extra. onCreate
 * loads the operator logo and starts GetService, whose reply setServiceData parses into tse
 * (validations, service info, payment channels) before setData wires the form and
 * setPayentChannels labels each channel's balance. Leaving the number field runs
 * CardDetailService, which must answer status "1" before Next is accepted, while amount edits and
 * channel picks call getAmount to show conversion and fee lines. Next then runs
 * setDataAfterValidation, ValidateAmountService, GetTrackIDService, the confirmation dialog and
 * Pay, which hands the shared ServicePaymentEntity s to a payment screen. A successful login
 * result (request code 1) reloads the channel list through GetServiceForPaymentChannel and data.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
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
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.model.CommissionEntity;
import com.lordavio.model.PaymentChannelService;
import com.lordavio.model.ServiceInfoEntity;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.model.TrackIDEntity;
import com.lordavio.model.TunnelEntity;
import com.lordavio.model.ValidationType;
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
import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick serves both the Next layout and the payment-type
 * button, dispatched by view id; the two dialog buttons inside use their own anonymous listeners.
 */
public class RechargeActivity extends Activity implements OnClickListener
{

	/**
	 * Parsed service detail, built by setServiceData; the listeners attached in setData and
	 * onClick read it without checks, so they rely on that parse having succeeded. Holds the
	 * channel list and the selected channel that getAmount, setDataAfterValidation and Pay all
	 * read.
	 */
	VoucherServiceDetailEntity tse;
	Context context;
	/**
	 * Operator entity from the launching intent; its Image, companyID, ServiceCategoryID,
	 * ServiceCode and service-group names feed the logo, both service-detail requests, the title
	 * and the names put on s in Pay.
	 */
	TelecomOperatorEntity recharge;
	UtilityClass uc;
	/**
	 * Language code of the current locale; it picks right-aligned info lines for "ar", translated
	 * names through uc.getString, and the Ar or Fr translation of track-id error messages.
	 */
	String lang;
	GlobalState gs;
	SecurePreferences securePreferences;
	/**
	 * Progress dialog shared by all five AsyncTasks here; each onPreExecute replaces it and each
	 * onPostExecute hides whatever it holds at that moment.
	 */
	Dialog loadingDialog;

	int position = -1;
	TextView conversion, commission, title;
	TextView amount;
	TextView mobileNumber;
	Button paymenttype;
	/**
	 * Three-letter currency code of the selected channel, set by getAmount and
	 * setDataAfterValidation and reused for the fee lines, the confirmation dialog and the total
	 * shown there.
	 */
	String pc;
	/**
	 * Payment entity rebuilt by each getAmount and setDataAfterValidation call. The instance from
	 * setDataAfterValidation carries Commission, VAT, CB and paymentamount into
	 * GetTrackIDService's reply handler and Pay, but any later getAmount call replaces it with a
	 * fresh one.
	 */
	ServicePaymentEntity s;

	String com_2 = "";

	DisplayImageOptions options;
	File cacheDir;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Two-letter country code read once in onCreate; when it equals "NG" (any case) the commission
	 * line uses the commissionNG string instead of uc.getComString.
	 */
	String cc = "";

	/**
	 * Written only on the UI thread: by the number field's text watcher, by CardDetailService's
	 * reply handler, and read by onClick.
	 */
	boolean isValidNumber = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Layout must be set before any findViewById below, including the ones in initIcon and
		// setData.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_selected_activity);
		context = this;
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();

		lang = getResources().getConfiguration().locale.getLanguage();

		// Replaces the process-wide uncaught exception handler, so any later uncaught exception on
		// any thread goes to MyExceptionHandler with SplashActivity as its target class.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashActivity.class));

		// Every preference read in this class goes through this instance, so it has to exist
		// before the country code is read on the next step and before any AsyncTask starts.
		securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);

		cc = securePreferences.getString(Constant.CCountryTwoLetterCode);

		// The entity is needed immediately for the logo path; if the extra is absent, recharge is
		// null and building that path throws inside onCreate.
		recharge = (TelecomOperatorEntity) getIntent().getSerializableExtra("RechargeInfo");

		conversion = (TextView) findViewById(R.id.conversion);
		commission = (TextView) findViewById(R.id.commission);

		// Display options: loading drawable for an empty URI, view reset before each load, disc
		// caching, exact scaling and RGB_565, which stores two bytes per pixel instead of four for
		// ARGB_8888, with a 300 ms fade-in.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.loading).resetViewBeforeLoading().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();

		// Cache folder under the app's own cache directory; the unlimited disc cache below keeps
		// every file with a hash-code file name.
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();

		// Configures the shared ImageLoader singleton before initIcon calls displayImage on it.
		imageLoader.init(config);

		// Logo URL is the global image base path joined directly with the operator's image name,
		// with no separator added here.
		initIcon(gs.ImgPath + recharge.Image);

		// Starts the first service-detail request; the form is wired only when its reply reaches
		// setServiceData, so the inputs do nothing useful until then.
		new GetService().execute();

	}

	/**
	 * Returns to MainActivity; CLEAR_TOP finishes the activities stacked above an existing
	 * MainActivity, so this screen does not stay beneath it.
	 */
	public void Home(View v)
	{
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Loads the operator logo into selectedLogo asynchronously with the shared options; all four
	 * listener callbacks are empty, so load start, failure, completion and cancel trigger nothing
	 * beyond what the options do.
	 */
	void initIcon(String path)
	{
		ImageView iv = (ImageView) findViewById(R.id.selectedLogo);
		imageLoader.displayImage(path, iv, options, new ImageLoadingListener()
		{

			@Override
			public void onLoadingStarted(String imageUri, View view)
			{

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason)
			{

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
			{

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view)
			{

			}
		});
	}

	/**
	 * Parses the Getservicedetails1 reply into a new tse. Only StatusInfo.Status "1" is accepted;
	 * another status or any exception during parsing shows the generic problem dialog, and a
	 * missing OtherServiceDetails closes the screen through the service-disabled dialog, in every
	 * one of these cases before setData runs.
	 */
	void setServiceData(String ret)
	{
		try
		{
			JSONObject job = new JSONObject(ret);
			// The reply must be a JSON object with a StatusInfo object holding a string Status; a
			// missing key throws and lands in the catch.
			JSONObject st = job.getJSONObject("StatusInfo");

			if (st.getString("Status").equals("1"))
			{
				// A fresh entity each call, so a second successful reply replaces every list and
				// the selected channel rather than appending.
				tse = new VoucherServiceDetailEntity();

				// isNull is true both for an absent key and for JSON null, so either case simply
				// skips the section and leaves the list empty.
				if (!job.isNull("Validations"))
				{
					JSONArray jarr = job.getJSONArray("Validations");

					for (int i = 0; i < jarr.length(); i++)
					{
						JSONObject j = jarr.getJSONObject(i);

						// Limits and currency are kept as strings; the whole list is passed later
						// to uc.CheckValidation together with the amounts and config ids.
						ValidationType v = new ValidationType();

						v.min = j.getString("min");
						v.max = j.getString("max");
						v.currencycode = j.getString("currencycode");
						v.isAvailable = j.getString("isAvailable");
						v.validationType = j.getString("validationType");
						v.configID = j.getString("configID");

						tse.validation.add(v);
					}
				}

				if (!job.isNull("ServiceInfo"))
				{
					JSONArray jarr = job.getJSONArray("ServiceInfo");

					for (int i = 0; i < jarr.length(); i++)
					{
						JSONObject j = jarr.getJSONObject(i);

						// Info entries are later searched by uc.getServiceInfo in Pay, by service
						// id and language, to fill the instruction text on s.
						ServiceInfoEntity s = new ServiceInfoEntity();

						s.ID = j.getString("ID");
						s.InfoMessage = j.getString("InfoMessage");
						s.InfoType = j.getString("InfoType");
						s.ServiceId = j.getString("ServiceId");
						s.Status = j.getString("Status");

						tse.ServiceInfo.add(s);

					}
				}

				// Unlike the sections above, this one is required; without it the else branch
				// finishes the screen.
				if (!job.isNull("OtherServiceDetails"))
				{
					JSONObject j = job.getJSONObject("OtherServiceDetails");

					tse.CompanyID = j.getString("CompanyID");
					tse.CompanyName = j.getString("CompanyName");
					tse.ComapnyNameAR = j.getString("ComapnyNameAR");

					// ServiceOther and its PaymentChannels array are read with getJSONObject and
					// getJSONArray, which throw on a missing key, so their absence ends in the
					// catch rather than the service-disabled branch.
					JSONObject os = j.getJSONObject("ServiceOther");

					tse.Voucher.ServiceID = os.getString("ServiceID");
					tse.Voucher.ServiceConfigID = os.getString("ServiceConfigID");
					tse.Voucher.ServiceCode = os.getString("ServiceCode");
					tse.Voucher.ServiceName = os.getString("ServiceName");
					tse.Voucher.Translations = os.getString("Translations");
					tse.Voucher.ServiceType = os.getString("ServiceType");
					tse.Voucher.ServiceCurrencyID = os.getString("ServiceCurrencyID");
					tse.Voucher.ServiceCurrency = os.getString("ServiceCurrency");
					tse.Voucher.ServiceTwoCurrencyCode = os.getString("ServiceTwoCurrencyCode");
					tse.Voucher.ServiceThreeCurrencyCode = os.getString("ServiceThreeCurrencyCode");
					tse.Voucher.isEnabled = os.getString("isEnabled");

					JSONArray jarr2 = os.getJSONArray("PaymentChannels");

					for (int i = 0; i < jarr2.length(); i++)
					{
						// Each entry becomes one top-level group in the channel picker; every
						// field is copied as a string, and a missing field throws, which aborts
						// the whole parse.
						PaymentChannelService p = new PaymentChannelService();

						JSONObject j1 = jarr2.getJSONObject(i);

						p.PaymentChannelID = j1.getString("PaymentChannelID");
						p.PaymentChannelConfigID = j1.getString("PaymentChannelConfigID");
						p.ServicePaymentID = j1.getString("ServicePaymentID");
						p.PaymentChannelName = j1.getString("PaymentChannelName");
						p.PaymentChannelNameAR = j1.getString("PaymentChannelNameAR");
						p.PaymentChannelLink = j1.getString("PaymentChannelLink");
						p.PaymentChannelCode = j1.getString("PaymentChannelCode");
						p.PaymentChannelCurrency = j1.getString("PaymentChannelCurrency");
						p.PaymentChannelTwoCurrencyCode = j1.getString("PaymentChannelTwoCurrencyCode");
						p.PaymentChannelThreeCurrencyCode = j1.getString("PaymentChannelThreeCurrencyCode");
						p.PaymentChannelConversionRate = j1.getString("PaymentChannelConversionRate");
						p.PaymentTypeID = j1.getString("PaymentTypeID");
						p.PaymentType = j1.getString("PaymentType");
						p.WalletBalance = j1.getString("WalletBalance");
						// Only ImageURL1 is kept from the Images object.
						JSONObject jImage = j1.getJSONObject("Images");

						p.Image = jImage.getString("ImageURL1");

						// Commission tiers with threshold and type, read later by uc.getCommission
						// for the selected channel.
						if (!j1.isNull("PaymentChannelsCommission"))
						{
							JSONArray jarrCC = j1.getJSONArray("PaymentChannelsCommission");

							for (int k = 0; k < jarrCC.length(); k++)
							{
								CommissionEntity c = new CommissionEntity();

								JSONObject jo = jarrCC.getJSONObject(k);

								c.PaymentChannelCommission = jo.getString("PaymentChannelCommission");
								c.PaymentChannelCommissionType = jo.getString("PaymentChannelCommissionType");
								c.PaymentChannelTreshold = jo.getString("PaymentChannelTreshold");
								c.PaymentChannelTresholdType = jo.getString("PaymentChannelTresholdType");

								p.PaymentChannelsCommission.add(c);
							}
						}

						// VAT tiers in the same shape as commission tiers, read later by
						// uc.getVatCommission.
						if (!j1.isNull("PaymentChannelsVATCommission"))
						{
							JSONArray jarrPCVATC = j1.getJSONArray("PaymentChannelsVATCommission");
							for (int k = 0; k < jarrPCVATC.length(); k++)
							{
								CommissionEntity c = new CommissionEntity();

								JSONObject jo = jarrPCVATC.getJSONObject(k);

								c.PaymentChannelCommission = jo.getString("PaymentChannelCommission");
								c.PaymentChannelCommissionType = jo.getString("PaymentChannelCommissionType");
								c.PaymentChannelTreshold = jo.getString("PaymentChannelTreshold");
								c.PaymentChannelTresholdType = jo.getString("PaymentChannelTresholdType");

								p.VatCommission.add(c);
							}
						}

						// Note the lower-case "p" in this key, unlike the other sections;
						// cash-back tiers also carry IncludeCommission and IncludeVAT, and
						// uc.getCahBackCommission receives the already computed VAT and
						// commission.
						if (!j1.isNull("paymentChannelsCashBack"))
						{
							JSONArray jarrpcCB = j1.getJSONArray("paymentChannelsCashBack");
							for (int k = 0; k < jarrpcCB.length(); k++)
							{
								CommissionEntity c = new CommissionEntity();

								JSONObject jo = jarrpcCB.getJSONObject(k);

								c.PaymentChannelCommission = jo.getString("PaymentChannelCommission");
								c.PaymentChannelCommissionType = jo.getString("PaymentChannelCommissionType");
								c.PaymentChannelTreshold = jo.getString("PaymentChannelTreshold");
								c.PaymentChannelTresholdType = jo.getString("PaymentChannelTresholdType");
								c.IncludeCommission = jo.getString("IncludeCommission");
								c.IncludeVAT = jo.getString("IncludeVAT");

								p.CashBack.add(c);
							}
						}

						// Tunnels are later matched by uc.GetTunnel against the final payment
						// amount, fees included, to fill s.tunnel.
						if (!j1.isNull("PaymentChannelTunnels"))
						{
							JSONArray jarrPCT = j1.getJSONArray("PaymentChannelTunnels");

							for (int k = 0; k < jarrPCT.length(); k++)
							{
								TunnelEntity t = new TunnelEntity();

								JSONObject jo = jarrPCT.getJSONObject(k);

								t.PaymentChannelTunnelCode = jo.getString("PaymentChannelTunnelCode");
								t.PaymentChannelAmountType = jo.getString("PaymentChannelAmountType");
								t.PaymentChannelTreshold = jo.getString("PaymentChannelTreshold");
								t.PaymentChannelTresholdType = jo.getString("PaymentChannelTresholdType");
								t.PaymentChannelTunnelID = jo.getString("PaymentChannelTunnelID");

								p.PaymentChannelsTunnels.add(t);
							}
						}

						// ContainerPaymentChannels

						if (!j1.isNull("ContainerPaymentChannels"))
						{
							// Nested channels become children of this group. A group with children
							// is selected only through a child in the picker, and setData
							// preselects the first child of the first group when it has any.
							JSONArray jarrCPC = j1.getJSONArray("ContainerPaymentChannels");

							for (int k = 0; k < jarrCPC.length(); k++)
							{
								// Each child gets the same fields and its own commission, VAT,
								// cash-back and tunnel lists, so fees follow the child, not its
								// parent, once the child is selected.
								PaymentChannelService p2 = new PaymentChannelService();

								JSONObject j2 = jarrCPC.getJSONObject(k);

								p2.PaymentChannelID = j2.getString("PaymentChannelID");
								p2.PaymentChannelConfigID = j2.getString("PaymentChannelConfigID");
								p2.ServicePaymentID = j2.getString("ServicePaymentID");
								p2.PaymentChannelName = j2.getString("PaymentChannelName");
								p2.PaymentChannelNameAR = j2.getString("PaymentChannelNameAR");
								p2.PaymentChannelLink = j2.getString("PaymentChannelLink");
								p2.PaymentChannelCode = j2.getString("PaymentChannelCode");
								p2.PaymentChannelCurrency = j2.getString("PaymentChannelCurrency");
								p2.PaymentChannelTwoCurrencyCode = j2.getString("PaymentChannelTwoCurrencyCode");
								p2.PaymentChannelThreeCurrencyCode = j2.getString("PaymentChannelThreeCurrencyCode");
								p2.PaymentChannelConversionRate = j2.getString("PaymentChannelConversionRate");
								p2.PaymentTypeID = j2.getString("PaymentTypeID");
								p2.PaymentType = j2.getString("PaymentType");
								p2.WalletBalance = j2.getString("WalletBalance");

								JSONObject jImageCPC = j2.getJSONObject("Images");

								p2.Image = jImageCPC.getString("ImageURL1");

								if (!j2.isNull("PaymentChannelsCommission"))
								{
									JSONArray jPCA = j2.getJSONArray("PaymentChannelsCommission");

									for (int l = 0; l < jPCA.length(); l++)
									{
										CommissionEntity p3 = new CommissionEntity();
										JSONObject pp = jPCA.getJSONObject(l);

										p3.PaymentChannelCommission = pp.getString("PaymentChannelCommission");
										p3.PaymentChannelCommissionType = pp.getString("PaymentChannelCommissionType");
										p3.PaymentChannelTreshold = pp.getString("PaymentChannelTreshold");
										p3.PaymentChannelTresholdType = pp.getString("PaymentChannelTresholdType");

										p2.PaymentChannelsCommission.add(p3);
									}
								}

								if (!j2.isNull("PaymentChannelsVATCommission"))
								{
									JSONArray jch = j2.getJSONArray("PaymentChannelsVATCommission");

									for (int l = 0; l < jch.length(); l++)
									{
										CommissionEntity c2 = new CommissionEntity();
										JSONObject cc = jch.getJSONObject(l);

										c2.PaymentChannelCommission = cc.getString("PaymentChannelCommission");
										c2.PaymentChannelCommissionType = cc.getString("PaymentChannelCommissionType");
										c2.PaymentChannelTreshold = cc.getString("PaymentChannelTreshold");
										c2.PaymentChannelTresholdType = cc.getString("PaymentChannelTresholdType");

										p2.VatCommission.add(c2);
									}
								}

								if (!j2.isNull("paymentChannelsCashBack"))
								{
									JSONArray ja = j2.getJSONArray("paymentChannelsCashBack");

									for (int l = 0; l < ja.length(); l++)
									{
										CommissionEntity c2 = new CommissionEntity();
										JSONObject cc = ja.getJSONObject(l);

										c2.PaymentChannelCommission = cc.getString("PaymentChannelCommission");
										c2.PaymentChannelCommissionType = cc.getString("PaymentChannelCommissionType");
										c2.PaymentChannelTreshold = cc.getString("PaymentChannelTreshold");
										c2.PaymentChannelTresholdType = cc.getString("PaymentChannelTresholdType");
										c2.IncludeCommission = cc.getString("IncludeCommission");
										c2.IncludeVAT = cc.getString("IncludeVAT");

										p2.CashBack.add(c2);
									}
								}

								if (!j2.isNull("PaymentChannelTunnels"))
								{
									JSONArray j3 = j2.getJSONArray("PaymentChannelTunnels");

									for (int l = 0; l < j3.length(); l++)
									{
										TunnelEntity t2 = new TunnelEntity();
										JSONObject cc = j3.getJSONObject(l);

										t2.PaymentChannelTunnelCode = cc.getString("PaymentChannelTunnelCode");
										t2.PaymentChannelAmountType = cc.getString("PaymentChannelAmountType");
										t2.PaymentChannelTreshold = cc.getString("PaymentChannelTreshold");
										t2.PaymentChannelTresholdType = cc.getString("PaymentChannelTresholdType");
										t2.PaymentChannelTunnelID = cc.getString("PaymentChannelTunnelID");

										p2.PaymentChannelsTunnels.add(t2);
									}
								}

								p.ContainerPaymentChannels.add(p2);
							}

						}

						tse.Voucher.PaymentChannel.add(p);

					}
				}
				else
				{
					// ShowErrorDialogFinish is used here, unlike the other errors, and the return
					// skips setData, so the form is never wired for a disabled service.
					ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
					return;
				}

				if (gs.LOG)
				{
					Log.i("VoucherDetail", "DONE");
				}

				// Both calls run only after the whole reply has parsed; an exception in any
				// channel reaches the catch first and leaves the form unwired.
				setData();

				setPayentChannels();

			}
			else
			{
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			if (gs.LOG)
			{
				Log.i("ERROR", e.toString());
			}
		}
	}

	/**
	 * Wires the form after a successful parse: title, alignment, Next, number field with its
	 * lookup on focus loss, amount field with live recalculation, and the preselected payment
	 * channel.
	 */
	void setData()
	{
		title = (TextView) findViewById(R.id.title);
		// Title text is the translated service-group name; Pay uses the same uc.getString call for
		// s.serviceName, and the confirmation dialog reads this title as the service name.
		title.setText(uc.getString(recharge.Translationssg, recharge.ServiceGroupName, lang));

		// French keeps the layout defaults; Arabic right-aligns the conversion and fee lines.
		if (lang.equalsIgnoreCase("fr"))
		{
		}
		else if (lang.equalsIgnoreCase("ar"))
		{
			conversion.setGravity(Gravity.RIGHT);
			commission.setGravity(Gravity.RIGHT);
		}

		LinearLayout l_Next = (LinearLayout) findViewById(R.id.Next);
		l_Next.setOnClickListener(this);

		mobileNumber = (TextView) findViewById(R.id.mobilenumber);

		// The number is restored from a per-country key, the country code joined with "RMN" (for
		// "AE" the key is "AERMN"), which setDataAfterValidation writes on each accepted Next.
		String cCode = securePreferences.getString(Constant.CCountryTwoLetterCode);
		mobileNumber.setText(securePreferences.getString(cCode + "RMN"));

		// Every loss of focus with text present starts a new CardDetailService lookup with the
		// current number and the service code; losing focus on an empty field shows the
		// fill-details dialog instead.
		mobileNumber.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				TextView tv = (TextView) v;
				if (!hasFocus)
				{
					// code to execute when EditText loses focus
					if (mobileNumber.getText().toString().length() > 0)
					{
						new CardDetailService(mobileNumber.getText().toString(), tse.Voucher.ServiceCode).execute();
					}
					else
					{
						ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
					}
				}
			}
		});

		// Any edit, even retyping the same digits, clears the validity flag, so a new lookup must
		// succeed before Next is allowed.
		mobileNumber.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				isValidNumber = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		amount = (TextView) findViewById(R.id.amount);
		// Each change recalculates the conversion and fee lines; text that cannot be parsed makes
		// getAmount throw inside its own try, so both lines stay blank.
		amount.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (!s.equals(""))
				{
					getAmount();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		paymenttype = (Button) findViewById(R.id.paymenttype);
		paymenttype.setOnClickListener(this);

		// Preselection takes the first child of the first group when that group has children,
		// otherwise the first group itself; with no channels nothing is selected here.
		if (tse.Voucher.PaymentChannel.size() > 0)
		{
			if (tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.size() > 0)
			{
				tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0);
				paymenttype.setText(tse.Voucher.PaymentChannel.get(0).ContainerPaymentChannels.get(0).PaymentChannelName);
			}
			else
			{
				tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(0);
				paymenttype.setText(tse.Voucher.PaymentChannel.get(0).PaymentChannelName);
			}
		}
	}

	/**
	 * Next runs its checks in a fixed order: number present, number validated, amount present,
	 * channel chosen, then the login state decides the next step.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.Next:

				if (mobileNumber.getText().toString().length() <= 0)
				{
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
					return;
				}

				// isValidNumber is set only by CardDetailService after the number field loses
				// focus, and any edit of the number clears it. Next stays blocked until that
				// lookup has answered with status "1".
				if (!isValidNumber)
				{
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.InvalidCard, context);
					return;
				}

				if (amount.getText().toString().length() <= 0)
				{
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
					return;
				}

				if (paymenttype.getText().toString().length() <= 0)
				{
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
					return;
				}

				// Three login states: Active "true" continues to validation; Activation "1" offers
				// re-registration; anything else opens login with request code 1. After a login
				// result, onActivityResult only reloads channels, so the user must press Next
				// again.
				if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true"))
				{
					setDataAfterValidation();
				}
				else if (securePreferences.getString(Constant.Activation).equals("1"))
				{
					previousUserNotifyDialog();
				}
				else
				{
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("ActivityResult", true);
					intent.putExtra("ReturnBackOnSamePage", true);
					startActivityForResult(intent, 1);
				}

				break;

			case R.id.paymenttype:

				// A new dialog and adapter are built on each click, so the list always reflects
				// the current tse channel list and balances.
				final Dialog dialog = new Dialog(context, R.style.CustomDialog);

				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				// The adapter gets only the top-level groups; the listeners below index
				// ContainerPaymentChannels by child position, so children come from each group's
				// nested list.
				final ContainerPaymentChannelAdapter ad = new ContainerPaymentChannelAdapter(this, tse.Voucher.PaymentChannel);

				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v1 = inflater.inflate(R.layout.payment_expandable_list, null, false);
				ExpandableListView elv = (ExpandableListView) v1.findViewById(R.id.expandableListView);
				elv.setAdapter(ad);

				TextView title = (TextView) v1.findViewById(R.id.title);
				title.setText(getResources().getString(R.string.selectPaymentChannel));

				// A group without children has nothing else to click, so its selection is made on
				// expand; groups with children are left open so a child can be tapped.
				elv.setOnGroupExpandListener(new OnGroupExpandListener()
				{
					@Override
					public void onGroupExpand(int groupPosition)
					{
						// groups with container channels are chosen through their children
						if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.size() <= 0)
						{

							// A "-W" channel needs an active session, so login is opened instead
							// of selecting it. The addAccount check compares Balance with the
							// same addAccount string resource that was set earlier.
							if (tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W")
									&& !securePreferences.getString(Constant.Active).equalsIgnoreCase("true"))
							{
								Intent intent = new Intent(context, LoginActivity.class);
								intent.putExtra("ActivityResult", true);
								startActivityForResult(intent, 1);
							}
							else if (tse.Voucher.PaymentChannel.get(groupPosition).PaymentChannelCode.endsWith("-W")
									&& tse.Voucher.PaymentChannel.get(groupPosition).Balance.equalsIgnoreCase(getResources().getString(R.string.addAccount)))
							{
								Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
							}
							else
							{

								// Picking a channel recomputes the fee lines at once, since
								// commission, VAT and currency depend on the channel.
								tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition);
								paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);

								getAmount();
							}

							// Cancelled after any of the three outcomes for a childless group,
							// including the login and addAccount cases.
							dialog.cancel();
						}
					}
				});

				elv.setOnChildClickListener(new OnChildClickListener()
				{
					@Override
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
					{
						// Child picks apply the same two wallet checks as groups, then select the
						// child only when uc.nullCheck accepts its WalletBalance; otherwise the
						// noAccount toast is shown and nothing changes.
						if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode.endsWith("-W")
								&& !securePreferences.getString(Constant.Active).equalsIgnoreCase("true"))
						{
							Intent intent = new Intent(context, LoginActivity.class);
							intent.putExtra("ActivityResult", true);
							startActivityForResult(intent, 1);
						}
						else if (tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).PaymentChannelCode
								.endsWith("-W")
								&& tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).Balance
										.equalsIgnoreCase(getResources().getString(R.string.addAccount)))
						{
							Toast.makeText(context, getResources().getString(R.string.addAccount), Toast.LENGTH_LONG).show();
						}
						else if (uc.nullCheck(tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition).WalletBalance))
						{
							tse.Voucher.selectedPaymentChannel = tse.Voucher.PaymentChannel.get(groupPosition).ContainerPaymentChannels.get(childPosition);
							paymenttype.setText(tse.Voucher.selectedPaymentChannel.PaymentChannelName);

							getAmount();
						}
						else
						{
							Toast.makeText(context, getResources().getString(R.string.noAccount), Toast.LENGTH_LONG).show();
						}
						// The dialog closes after every child click, whatever branch ran.
						dialog.cancel();
						// Returning false reports the click as not consumed by this listener; the
						// dialog has already been cancelled.
						return false;
					}
				});

				Button cancel = (Button) v1.findViewById(R.id.cancel);
				cancel.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.cancel();
					}
				});

				dialog.setContentView(v1);

				dialog.show();

				break;
		}
	}

	/**
	 * Shown when the account has Activation "1" but is not Active. Yes opens login with
	 * ReturnBackOnSamePage and request code 1, the same code every login launch here uses, so
	 * onActivityResult handles them alike; Cancel only closes.
	 */
	void previousUserNotifyDialog()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(getResources().getString(R.string.Login));

		// Setting Dialog Message
		alertDialog.setMessage(getResources().getString(R.string.registerAgain));

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				Intent intent = new Intent(context, LoginActivity.class);
				intent.putExtra("ActivityResult", true);
				intent.putExtra("ReturnBackOnSamePage", true);
				startActivityForResult(intent, 1);

			}
		});
		// Setting Cancel Button
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Sets the Balance label of each top-level group from stored wallet data; children are not
	 * touched, and any exception shows the generic problem dialog.
	 */
	void setPayentChannels()
	{
		try
		{
			String code = securePreferences.getString(Constant.WCODE);
			String balance = securePreferences.getString(Constant.WBALANCE);
			String currency = securePreferences.getString(Constant.WCURRENCY);
			String Active = securePreferences.getString(Constant.Active);

			for (int i = 0; i < tse.Voucher.PaymentChannel.size(); i++)
			{
				PaymentChannelService p = tse.Voucher.PaymentChannel.get(i);

				// The first branch wins: the channel whose code equals the stored wallet code
				// shows balance and currency, for example "120.50" and "AED" give "120.50 AED",
				// even though its code may also end with "-W".
				if (p.PaymentChannelCode.equals(code))
				{
					tse.Voucher.PaymentChannel.get(i).Balance = balance + " " + currency;
				}
				else if (p.PaymentChannelCode.endsWith("-W") && Active.equalsIgnoreCase("true"))
				{
					tse.Voucher.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.addAccount);
				}
				else if (p.PaymentChannelCode.endsWith("-W"))
				{
					tse.Voucher.PaymentChannel.get(i).Balance = context.getResources().getString(R.string.notLogged);
				}
				else
				{
					tse.Voucher.PaymentChannel.get(i).Balance = "";
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
		}
	}

	/**
	 * Recalculates the payment amount and fee breakdown for the on-screen preview; every failure
	 * is caught and printed, leaving both lines as cleared at the start.
	 */
	private void getAmount()
	{
		conversion.setText("");
		commission.setText("");

		// A fresh entity each call, replacing any earlier s including one prepared by
		// setDataAfterValidation.
		s = new ServicePaymentEntity();

		try
		{
			// Same currency copies the amount text as typed, commas included. Otherwise the rate
			// times the amount is used after stripping commas: rate "1,000" and amount "2" give
			// 1000 × 2 = 2000 before uc.FormatNumber.
			pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;

			// Check if Service amount and Payment Amount are in same currency
			if (tse.Voucher.ServiceThreeCurrencyCode.equalsIgnoreCase(pc))
			{
				s.paymentamount = amount.getText().toString();
			}
			// amount = amount*conv = payment amount
			else
			{
				String conv = tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.replace(",", "");
				double paymentamount = Double.parseDouble(conv) * Double.parseDouble(amount.getText().toString().replace(",", ""));

				s.paymentamount = uc.FormatNumber(paymentamount);

				conversion.setText(amount.getText().toString() + " " + tse.Voucher.ServiceThreeCurrencyCode + " = " + s.paymentamount + " "
						+ tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode);
			}

			// this method will give Vat Commission
			double vc = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
			// Zero or negative results are clamped to 0 so they can never lower the total or
			// produce a fee line.
			if (vc <= 0)
			{
				vc = 0d;
			}

			// this method will give Commission
			double c = uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
			if (c <= 0)
			{
				c = 0d;
			}

			// Cash back is computed after VAT and commission because it receives both; it is
			// listed in the breakdown but not added to the total.
			double cb = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount, vc, c);
			if (cb <= 0)
			{
				cb = 0d;
			}

			// added vc and c to amount gives us total amount
			double tempAmount = Double.parseDouble(s.paymentamount.replace(",", ""));
			s.paymentamount = uc.FormatNumber(tempAmount + vc + c);

			// The breakdown appears only when some fee or cash back is positive; otherwise the
			// commission line stays blank.
			if (vc > 0 || c > 0 || cb > 0)
			{
				String tempCommission = uc.FormatNumber(tempAmount);

				if (c > 0)
				{
					// Commission and VAT are appended here as raw doubles (2 shows as "2.0"),
					// while the base and the total go through uc.FormatNumber.
					tempCommission = tempCommission + " + " + c;
				}

				if (vc > 0)
				{
					tempCommission = tempCommission + " + " + vc;
				}

				tempCommission = tempCommission + " = " + s.paymentamount + " " + pc + "\n";

				if (c > 0)
				{
					// Nigeria-style wording, keyed on the stored country code, uses the
					// commissionNG label; other countries get uc.getComString with the language.
					if (cc.equalsIgnoreCase("NG"))
					{
						String com = getResources().getString(R.string.commissionNG) + " = " + uc.FormatNumber(c) + " " + pc + "\n";
						tempCommission = tempCommission + com;
					}
					else
					{
						tempCommission = tempCommission + uc.getComString(uc.FormatNumber(c), pc, lang, context) + "\n";
					}
				}

				if (vc > 0)
				{
					tempCommission = tempCommission + getResources().getString(R.string.vat) + " = " + uc.FormatNumber(vc) + " " + pc + "\n";
				}

				if (cb > 0)
				{
					tempCommission = tempCommission + getResources().getString(R.string.cashback) + " = " + uc.FormatNumber(cb) + " " + pc;
				}

				commission.setText(tempCommission);

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Repeats getAmount's calculation for the real payment, then fills s and a TrackIDEntity and
	 * runs local validation before the amount check request. It has no try, so a parse error here
	 * escapes onClick to the handler installed in onCreate.
	 */
	void setDataAfterValidation()
	{

		s = new ServicePaymentEntity();

		pc = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
		// The service amount is kept exactly as typed, commas included; it is parsed only after
		// stripping commas.
		s.serviceamount = amount.getText().toString();

		if (tse.Voucher.ServiceThreeCurrencyCode.equalsIgnoreCase(pc))
		{
			s.paymentamount = amount.getText().toString();
		}
		else
		{
			String conv = tse.Voucher.selectedPaymentChannel.PaymentChannelConversionRate.replace(",", "");
			double paymentamount = Double.parseDouble(conv) * Double.parseDouble(amount.getText().toString().replace(",", ""));

			s.paymentamount = uc.FormatNumber(paymentamount);

			conversion.setText(amount.getText().toString() + " " + tse.Voucher.ServiceThreeCurrencyCode + " = " + s.paymentamount + " "
					+ tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode);
		}

		// this method will give Vat Commission
		double vc = uc.getVatCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
		if (vc <= 0)
		{
			vc = 0d;
		}

		// this method will give Commission
		double c = uc.getCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount);
		if (c <= 0)
		{
			c = 0d;
		}

		double cb = uc.getCahBackCommission(tse.Voucher.selectedPaymentChannel, s.paymentamount, vc, c);
		if (cb <= 0)
		{
			cb = 0d;
		}

		// added vc and c to amount gives us total amount
		double tempAmount = Double.parseDouble(s.paymentamount.replace(",", ""));
		// Here the total comes from String.valueOf, not uc.FormatNumber: 100 + 0.5 + 2 gives
		// "102.5" and 100 with no fees gives "100.0". This string goes to validation, tunnel
		// choice, the track-id request and the confirmation total.
		s.paymentamount = String.valueOf(tempAmount + vc + c);

		if (vc > 0 || c > 0 || cb > 0)
		{
			String tempCommission = uc.FormatNumber(tempAmount);

			if (c > 0)
			{
				tempCommission = tempCommission + " + " + c;
			}

			if (vc > 0)
			{
				tempCommission = tempCommission + " + " + vc;
			}

			tempCommission = tempCommission + " = " + s.paymentamount + " " + pc + "\n";

			if (c > 0)
			{
				if (cc.equalsIgnoreCase("NG"))
				{
					String com = getResources().getString(R.string.commissionNG) + " = " + uc.FormatNumber(c) + " " + pc + "\n";
					tempCommission = tempCommission + com;
				}
				else
				{
					tempCommission = tempCommission + uc.getComString(uc.FormatNumber(c), pc, lang, context) + "\n";
				}
			}

			if (vc > 0)
			{
				tempCommission = tempCommission + getResources().getString(R.string.vat) + " = " + uc.FormatNumber(vc) + " " + pc + "\n";
			}

			if (cb > 0)
			{
				tempCommission = tempCommission + getResources().getString(R.string.cashback) + " = " + uc.FormatNumber(cb) + " " + pc;
			}

			commission.setText(tempCommission);

		}

		String cCode = securePreferences.getString(Constant.CCountryTwoLetterCode);
		// Saving the number under the per-country key is what lets setData prefill it next time;
		// it is stored before validation, so a number is saved even when validation then fails.
		securePreferences.put(cCode + "RMN", mobileNumber.getText().toString());

		// Commission, VAT and cash back are stored formatted; the confirmation dialog hides a line
		// only when its value string equals "0".
		s.Commission = uc.FormatNumber(c);

		s.paymentChannelName = tse.Voucher.selectedPaymentChannel.PaymentChannelName;

		if (gs.LOG)
		{
			Log.i("VOUCHERAMOUNT", s.paymentamount);
		}
		if (gs.LOG)
		{
			Log.i("PaymentChannelCode", tse.Voucher.selectedPaymentChannel.PaymentChannelCode);
		}
		s.MobileNumber = mobileNumber.getText().toString();
		s.serviceType = "Recharge";
		s.ServiceCode = tse.Voucher.ServiceCode;
		s.paymentchannel = tse.Voucher.selectedPaymentChannel.PaymentChannelCode;
		s.PaymentType = tse.Voucher.selectedPaymentChannel.PaymentType;
		s.paymentcurrencycode = tse.Voucher.selectedPaymentChannel.PaymentChannelThreeCurrencyCode;
		s.servicecurrencyCode = tse.Voucher.ServiceThreeCurrencyCode;
		s.URL = tse.Voucher.selectedPaymentChannel.PaymentChannelLink;
		s.country = securePreferences.getString(Constant.CCountryTwoLetterCode);
		double pA = Double.parseDouble(s.paymentamount.replace(",", ""));
		// The tunnel is chosen from the final amount including fees, not from the typed service
		// amount.
		s.tunnel = uc.GetTunnel(tse.Voucher.selectedPaymentChannel.PaymentChannelsTunnels, pA);

		s.serviceconfigID = tse.Voucher.ServiceConfigID;
		s.servicepaymentid = tse.Voucher.selectedPaymentChannel.ServicePaymentID;
		s.paymentconfigid = tse.Voucher.selectedPaymentChannel.PaymentChannelConfigID;
		s.countryid = securePreferences.getString(Constant.CCountryID);
		s.VAT = uc.FormatNumber(vc);
		s.CB = uc.FormatNumber(cb);
		s.WalletBalance = tse.Voucher.selectedPaymentChannel.WalletBalance;

		// Carries the request fields to ValidateAmountService and then GetTrackIDService; Amount
		// and serviceamount are both the raw typed amount, and serviceName is set to the service
		// code.
		TrackIDEntity temp = new TrackIDEntity();

		temp.PaymentChannelCode = s.paymentchannel;
		temp.paymenttype = s.PaymentType;
		temp.ServiceCode = s.ServiceCode;
		temp.mobilenumber = s.MobileNumber;
		temp.Amount = amount.getText().toString();
		temp.serviceName = s.ServiceCode;
		temp.countryCode = s.country;
		temp.serviceamount = amount.getText().toString();
		temp.servicecurrencyCode = s.servicecurrencyCode;
		temp.paymentamount = s.paymentamount;
		temp.paymentcurrencycode = s.paymentcurrencycode;

		temp.serviceconfigID = s.serviceconfigID;
		temp.servicepaymentid = s.servicepaymentid;
		temp.paymentconfigid = s.paymentconfigid;
		temp.countryid = s.countryid;
		temp.deviceudidid = securePreferences.getString(Constant.UUID);
		temp.customerid = securePreferences.getString(Constant.UserID);

		if (gs.LOG)
		{
			Log.i("CHECKVALIDATIONPARAM", tse.validation + ":" + s.serviceamount + ":" + s.paymentamount + ":" + s.countryid + ":" + s.servicepaymentid
					+ ":" + s.paymentconfigid + ":" + s.serviceconfigID);
		}

		// Local validation uses comma-stripped service and payment amounts; on failure its message
		// is shown and no request is sent.
		ValidityCheck check = uc.CheckValidation(context, tse.validation, Double.parseDouble(s.serviceamount.replace(",", "")), Double.parseDouble(s.paymentamount.replace(",", "")), s.countryid, s.servicepaymentid, s.paymentconfigid, s.serviceconfigID, s.servicecurrencyCode, s.paymentcurrencycode);

		if (!check.Status)
		{
			uc.ShowErrorDialog(check.Msg, context);
		}
		else
		{
			new ValidateAmountService(temp).execute();
		}

	}

	/**
	 * Builds the summary: reference, number, service, payment type, service amount, optional
	 * commission, VAT and cash back, then total. The caller passes the formatted service amount
	 * with its currency as serviceA, which is the amount line shown.
	 */
	private void confirmationDialogue1(String trackid, String mobilenumber, String service_name, String payment_type, String toal_amount, String com, String s_amount, String serviceA, String vat, String cb)
	{

		final Dialog dialog = new Dialog(context);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.summerydialogue1);
		// A transparent background lets the layout's own background define the dialog's look.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.getWindow().setGravity(Gravity.CENTER);

		String message = "";

		if (lang.toLowerCase().equals("ar"))
		{
			message = message + uc.GetString(R.string.srefNo, context) + ": " + trackid + "\n";
			message = message + uc.GetString(R.string.smob, context) + ": " + mobilenumber + "\n";
			message = message + uc.GetString(R.string.sservice, context) + ": " + service_name + "\n";
			message = message + uc.GetString(R.string.spayment_type, context) + ": " + payment_type + "\n";

			message = message + uc.GetString(R.string.ServiceAmount, context) + ": " + serviceA + "\n";

			// Each optional line is skipped only when its string is exactly "0", so its shown form
			// depends on uc.FormatNumber's output for zero.
			if (!com.equalsIgnoreCase("0"))
			{
				if (cc.equalsIgnoreCase("NG"))
				{
					String com1 = getResources().getString(R.string.commissionNG) + ": " + com + " " + pc + "\n";
					message = message + com1;
				}
				else
				{
					message = message + uc.getComString(com, pc, lang, context) + "\n";
				}

			}

			if (!vat.equalsIgnoreCase("0"))
			{
				message = message + getResources().getString(R.string.vat) + ": " + vat + " " + pc + "\n";
			}

			if (!cb.equalsIgnoreCase("0"))
			{
				message = message + getResources().getString(R.string.cashback) + ": " + cb + " " + pc + "\n";
			}

			message = message + uc.GetString(R.string.stot, context) + ": " + toal_amount + "\n";
		}
		else
		{
			message = message + uc.GetString(R.string.srefNo, context) + ": " + trackid + "\n";
			message = message + uc.GetString(R.string.smob, context) + ": " + mobilenumber + "\n";
			message = message + uc.GetString(R.string.sservice, context) + ": " + service_name + "\n";
			message = message + uc.GetString(R.string.spayment_type, context) + ": " + payment_type + "\n";

			message = message + uc.GetString(R.string.ServiceAmount, context) + ": " + serviceA + "\n";

			if (!com.equalsIgnoreCase("0"))
			{
				if (cc.equalsIgnoreCase("NG"))
				{
					String com1 = getResources().getString(R.string.commissionNG) + ": " + com + " " + pc + "\n";
					message = message + com1;
				}
				else
				{
					message = message + uc.getComString(com, pc, lang, context) + "\n";
				}
			}

			if (!vat.equalsIgnoreCase("0"))
			{
				message = message + getResources().getString(R.string.vat) + ": " + vat + " " + pc + "\n";
			}

			if (!cb.equalsIgnoreCase("0"))
			{
				message = message + getResources().getString(R.string.cashback) + ": " + cb + " " + pc + "\n";
			}

			message = message + uc.GetString(R.string.stot, context) + ": " + toal_amount + "\n";
		}

		TextView msg = (TextView) dialog.findViewById(R.id.text);
		msg.setText(message);

		Button cancelBtn = (Button) dialog.findViewById(R.id.scancel);
		Button BtnSubmit = (Button) dialog.findViewById(R.id.sSubmit);

		cancelBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				dialog.cancel();
			}
		});

		BtnSubmit.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// Pay runs before the dialog closes, using the track id from this dialog and the
				// shared s.
				Pay(trackid);
				dialog.cancel();
			}
		});

		dialog.show();

	}

	/**
	 * Completes s with the track id, instruction text and service names, then opens the next
	 * screen by payment type: fingerprint or password screen for the wallet type when logged in,
	 * login when not, and PaymentActivity for every other type.
	 */
	private void Pay(String trackId)
	{
		s.TrackID = trackId;
		// Instruction text is looked up from the ServiceInfo list by the service id and language.
		s.instruction = uc.getServiceInfo(tse.ServiceInfo, tse.Voucher.ServiceID, lang);
		s.serviceName = uc.getString(recharge.Translationssg, recharge.ServiceGroupName, lang);
		s.serviceNameEng = recharge.ServiceGroupName;

		try
		{
			if (tse.Voucher.selectedPaymentChannel.PaymentType.equalsIgnoreCase("ONEGLOBALWALLET"))
			{
				if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true"))
				{
					// The fingerprint screen is used only when the preference is "true"; any other
					// stored value falls back to the password screen.
					if (securePreferences.getString(Constant.FingureprintAuthentication).equalsIgnoreCase("true"))
					{
						Intent intent = new Intent(context, FingerPrintActivity.class);
						intent.putExtra("ServicePaymentDetails", s);
						startActivity(intent);

					}
					else
					{
						Intent intent = new Intent(context, WalletPasswordActivity.class);
						intent.putExtra("ServicePaymentDetails", s);
						startActivity(intent);
					}
				}
				else
				{
					Intent intent = new Intent(context, LoginActivity.class);
					intent.putExtra("ActivityResult", true);
					intent.putExtra("ReturnBackOnSamePage", true);
					startActivityForResult(intent, 1);

				}
			}
			else
			{
				// pay through the selected payment channel
				Intent intent = new Intent(context, PaymentActivity.class);
				intent.putExtra("ServicePaymentDetails", s);
				startActivity(intent);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
		}

	}

	/**
	 * Only request code 1 with RESULT_OK reloads channels, so a cancelled login changes nothing on
	 * this screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1)
		{
			if (resultCode == RESULT_OK)
			{
				new GetServiceForPaymentChannel().execute();
			}
		}
	}

	/**
	 * Sends the same Getservicedetails1 request as GetService after a login, but its reply goes to
	 * data, which refreshes only the channel list and balances.
	 */
	public class GetServiceForPaymentChannel extends AsyncTask<String, Integer, String>
	{

		@Override
		protected void onPreExecute()
		{
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params)
		{
			String country = securePreferences.getString(Constant.CCountryTwoLetterCode);

			// Values are concatenated straight into the text: country and service code in single
			// quotes, company, user and category ids left bare.
			String param = "{'countryCode':'" + country + "','companyID':" + recharge.companyID + ",'UserIdentifier': " + securePreferences.getString(Constant.UserID) + ",'categoryID': " + recharge.ServiceCategoryID + ",'ServiceCode':'"
					+ recharge.ServiceCode + "'}";

			return uc.getServicesOM("Getservicedetails1", param, context);
		}

		@Override
		protected void onPostExecute(String ret)
		{
			if (gs.LOG)
			{
				Log.i("RESPONSESSSSS", ret);
			}

			uc.hideDialog(loadingDialog);
			// A success reply starts with "OK" and carries the JSON after the ":::" separator, as
			// in "OK:::{...}"; the second piece is the JSON.
			if (ret.startsWith("OK"))
			{
				String resp[] = ret.split(":::");
				data(resp[1]);
			}
			else
			{
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	/**
	 * Refreshes only the channel list and balance labels after a login; it does not call setData,
	 * so the selected channel and button text keep pointing at the entry chosen from the old list.
	 */
	void data(String ret)
	{
		try
		{
			JSONObject job = new JSONObject(ret);
			JSONObject st = job.getJSONObject("StatusInfo");

			if (st.getString("Status").equals("1"))
			{
				if (!job.isNull("OtherServiceDetails"))
				{
					JSONObject j = job.getJSONObject("OtherServiceDetails");

					JSONObject os = j.getJSONObject("ServiceOther");

					JSONArray jarr2 = os.getJSONArray("PaymentChannels");

					// The list is cleared only after Status and OtherServiceDetails are confirmed,
					// but an exception partway through the loop leaves only the channels added so
					// far.
					tse.Voucher.PaymentChannel.clear();

					for (int i = 0; i < jarr2.length(); i++)
					{
						PaymentChannelService p = new PaymentChannelService();

						JSONObject j1 = jarr2.getJSONObject(i);

						p.PaymentChannelID = j1.getString("PaymentChannelID");
						p.PaymentChannelConfigID = j1.getString("PaymentChannelConfigID");
						p.ServicePaymentID = j1.getString("ServicePaymentID");
						p.PaymentChannelName = j1.getString("PaymentChannelName");
						p.PaymentChannelNameAR = j1.getString("PaymentChannelNameAR");
						p.PaymentChannelLink = j1.getString("PaymentChannelLink");
						p.PaymentChannelCode = j1.getString("PaymentChannelCode");
						p.PaymentChannelCurrency = j1.getString("PaymentChannelCurrency");
						p.PaymentChannelTwoCurrencyCode = j1.getString("PaymentChannelTwoCurrencyCode");
						p.PaymentChannelThreeCurrencyCode = j1.getString("PaymentChannelThreeCurrencyCode");
						p.PaymentChannelConversionRate = j1.getString("PaymentChannelConversionRate");
						p.PaymentTypeID = j1.getString("PaymentTypeID");
						p.PaymentType = j1.getString("PaymentType");
						p.WalletBalance = j1.getString("WalletBalance");
						JSONObject jImage = j1.getJSONObject("Images");

						p.Image = jImage.getString("ImageURL1");

						if (!j1.isNull("PaymentChannelsCommission"))
						{
							JSONArray jarrCC = j1.getJSONArray("PaymentChannelsCommission");

							for (int k = 0; k < jarrCC.length(); k++)
							{
								CommissionEntity c = new CommissionEntity();

								JSONObject jo = jarrCC.getJSONObject(k);

								c.PaymentChannelCommission = jo.getString("PaymentChannelCommission");
								c.PaymentChannelCommissionType = jo.getString("PaymentChannelCommissionType");
								c.PaymentChannelTreshold = jo.getString("PaymentChannelTreshold");
								c.PaymentChannelTresholdType = jo.getString("PaymentChannelTresholdType");

								p.PaymentChannelsCommission.add(c);
							}
						}

						if (!j1.isNull("PaymentChannelsVATCommission"))
						{
							JSONArray jarrPCVATC = j1.getJSONArray("PaymentChannelsVATCommission");
							for (int k = 0; k < jarrPCVATC.length(); k++)
							{
								CommissionEntity c = new CommissionEntity();

								JSONObject jo = jarrPCVATC.getJSONObject(k);

								c.PaymentChannelCommission = jo.getString("PaymentChannelCommission");
								c.PaymentChannelCommissionType = jo.getString("PaymentChannelCommissionType");
								c.PaymentChannelTreshold = jo.getString("PaymentChannelTreshold");
								c.PaymentChannelTresholdType = jo.getString("PaymentChannelTresholdType");

								p.VatCommission.add(c);
							}
						}

						if (!j1.isNull("paymentChannelsCashBack"))
						{
							JSONArray jarrpcCB = j1.getJSONArray("paymentChannelsCashBack");
							for (int k = 0; k < jarrpcCB.length(); k++)
							{
								CommissionEntity c = new CommissionEntity();

								JSONObject jo = jarrpcCB.getJSONObject(k);

								c.PaymentChannelCommission = jo.getString("PaymentChannelCommission");
								c.PaymentChannelCommissionType = jo.getString("PaymentChannelCommissionType");
								c.PaymentChannelTreshold = jo.getString("PaymentChannelTreshold");
								c.PaymentChannelTresholdType = jo.getString("PaymentChannelTresholdType");
								c.IncludeCommission = jo.getString("IncludeCommission");
								c.IncludeVAT = jo.getString("IncludeVAT");

								p.CashBack.add(c);
							}
						}

						if (!j1.isNull("PaymentChannelTunnels"))
						{
							JSONArray jarrPCT = j1.getJSONArray("PaymentChannelTunnels");

							for (int k = 0; k < jarrPCT.length(); k++)
							{
								TunnelEntity t = new TunnelEntity();

								JSONObject jo = jarrPCT.getJSONObject(k);

								t.PaymentChannelTunnelCode = jo.getString("PaymentChannelTunnelCode");
								t.PaymentChannelAmountType = jo.getString("PaymentChannelAmountType");
								t.PaymentChannelTreshold = jo.getString("PaymentChannelTreshold");
								t.PaymentChannelTresholdType = jo.getString("PaymentChannelTresholdType");
								t.PaymentChannelTunnelID = jo.getString("PaymentChannelTunnelID");

								p.PaymentChannelsTunnels.add(t);
							}
						}

						// ContainerPaymentChannels

						if (!j1.isNull("ContainerPaymentChannels"))
						{
							JSONArray jarrCPC = j1.getJSONArray("ContainerPaymentChannels");

							for (int k = 0; k < jarrCPC.length(); k++)
							{
								PaymentChannelService p2 = new PaymentChannelService();

								JSONObject j2 = jarrCPC.getJSONObject(k);

								p2.PaymentChannelID = j2.getString("PaymentChannelID");
								p2.PaymentChannelConfigID = j2.getString("PaymentChannelConfigID");
								p2.ServicePaymentID = j2.getString("ServicePaymentID");
								p2.PaymentChannelName = j2.getString("PaymentChannelName");
								p2.PaymentChannelNameAR = j2.getString("PaymentChannelNameAR");
								p2.PaymentChannelLink = j2.getString("PaymentChannelLink");
								p2.PaymentChannelCode = j2.getString("PaymentChannelCode");
								p2.PaymentChannelCurrency = j2.getString("PaymentChannelCurrency");
								p2.PaymentChannelTwoCurrencyCode = j2.getString("PaymentChannelTwoCurrencyCode");
								p2.PaymentChannelThreeCurrencyCode = j2.getString("PaymentChannelThreeCurrencyCode");
								p2.PaymentChannelConversionRate = j2.getString("PaymentChannelConversionRate");
								p2.PaymentTypeID = j2.getString("PaymentTypeID");
								p2.PaymentType = j2.getString("PaymentType");
								p2.WalletBalance = j2.getString("WalletBalance");

								JSONObject jImageCPC = j2.getJSONObject("Images");

								p2.Image = jImageCPC.getString("ImageURL1");

								if (!j2.isNull("PaymentChannelsCommission"))
								{
									JSONArray jPCA = j2.getJSONArray("PaymentChannelsCommission");

									for (int l = 0; l < jPCA.length(); l++)
									{
										CommissionEntity p3 = new CommissionEntity();
										JSONObject pp = jPCA.getJSONObject(l);

										p3.PaymentChannelCommission = pp.getString("PaymentChannelCommission");
										p3.PaymentChannelCommissionType = pp.getString("PaymentChannelCommissionType");
										p3.PaymentChannelTreshold = pp.getString("PaymentChannelTreshold");
										p3.PaymentChannelTresholdType = pp.getString("PaymentChannelTresholdType");

										p2.PaymentChannelsCommission.add(p3);
									}
								}

								if (!j2.isNull("PaymentChannelsVATCommission"))
								{
									JSONArray jch = j2.getJSONArray("PaymentChannelsVATCommission");

									for (int l = 0; l < jch.length(); l++)
									{
										CommissionEntity c2 = new CommissionEntity();
										JSONObject cc = jch.getJSONObject(l);

										c2.PaymentChannelCommission = cc.getString("PaymentChannelCommission");
										c2.PaymentChannelCommissionType = cc.getString("PaymentChannelCommissionType");
										c2.PaymentChannelTreshold = cc.getString("PaymentChannelTreshold");
										c2.PaymentChannelTresholdType = cc.getString("PaymentChannelTresholdType");

										p2.VatCommission.add(c2);
									}
								}

								if (!j2.isNull("paymentChannelsCashBack"))
								{
									JSONArray ja = j2.getJSONArray("paymentChannelsCashBack");

									for (int l = 0; l < ja.length(); l++)
									{
										CommissionEntity c2 = new CommissionEntity();
										JSONObject cc = ja.getJSONObject(l);

										c2.PaymentChannelCommission = cc.getString("PaymentChannelCommission");
										c2.PaymentChannelCommissionType = cc.getString("PaymentChannelCommissionType");
										c2.PaymentChannelTreshold = cc.getString("PaymentChannelTreshold");
										c2.PaymentChannelTresholdType = cc.getString("PaymentChannelTresholdType");
										c2.IncludeCommission = cc.getString("IncludeCommission");
										c2.IncludeVAT = cc.getString("IncludeVAT");

										p2.CashBack.add(c2);
									}
								}

								if (!j2.isNull("PaymentChannelTunnels"))
								{
									JSONArray j3 = j2.getJSONArray("PaymentChannelTunnels");

									for (int l = 0; l < j3.length(); l++)
									{
										TunnelEntity t2 = new TunnelEntity();
										JSONObject cc = j3.getJSONObject(l);

										t2.PaymentChannelTunnelCode = cc.getString("PaymentChannelTunnelCode");
										t2.PaymentChannelAmountType = cc.getString("PaymentChannelAmountType");
										t2.PaymentChannelTreshold = cc.getString("PaymentChannelTreshold");
										t2.PaymentChannelTresholdType = cc.getString("PaymentChannelTresholdType");
										t2.PaymentChannelTunnelID = cc.getString("PaymentChannelTunnelID");

										p2.PaymentChannelsTunnels.add(t2);
									}
								}

								p.ContainerPaymentChannels.add(p2);
							}

						}

						tse.Voucher.PaymentChannel.add(p);

					}
				}
				else
				{
					ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
					return;
				}

				if (gs.LOG)
				{
					Log.i("VoucherDetail", "DONE");
				}

				// Only balances are relabelled; validations, service info and voucher fields from
				// the first load are kept.
				setPayentChannels();

			}
			else
			{
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			if (gs.LOG)
			{
				Log.i("ERROR", e.toString());
			}
		}
	}

	/**
	 * First service-detail load, started from onCreate; a success reply is handed to
	 * setServiceData, anything else shows the generic problem dialog.
	 */
	public class GetService extends AsyncTask<String, Integer, String>
	{

		@Override
		protected void onPreExecute()
		{
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params)
		{
			String country = securePreferences.getString(Constant.CCountryTwoLetterCode);

			String param = "{'countryCode':'" + country + "','companyID':" + recharge.companyID + ",'UserIdentifier': " + securePreferences.getString(Constant.UserID) + ",'categoryID': " + recharge.ServiceCategoryID + ",'ServiceCode':'"
					+ recharge.ServiceCode + "'}";

			return uc.getServicesOM("Getservicedetails1", param, context);
		}

		@Override
		protected void onPostExecute(String ret)
		{
			if (gs.LOG)
			{
				Log.i("RESPONSESSSSS", ret);
			}

			uc.hideDialog(loadingDialog);
			if (ret.startsWith("OK"))
			{
				String resp[] = ret.split(":::");
				setServiceData(resp[1]);
			}
			else
			{
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	/**
	 * Requests a track id for the prepared payment and, on success, opens the confirmation dialog
	 * with values from both temp and the shared s.
	 */
	public class GetTrackIDService extends AsyncTask<String, Integer, String>
	{
		TrackIDEntity temp;

		public GetTrackIDService(TrackIDEntity temp)
		{
			this.temp = temp;
		}

		@Override
		protected void onPreExecute()
		{
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Every TrackIDEntity field is sent; the mobile number goes both as AccountInfo and as
			// msisdn.
			String param = "{'PaymentChannelCode':'" + temp.PaymentChannelCode + "','ServiceCode':'" + temp.ServiceCode + "','AccountInfo':'" + temp.mobilenumber + "','Amount':'" + temp.Amount + "','msisdn':'" + temp.mobilenumber + "','serviceName':'"
					+ temp.serviceName + "','countryCode':'" + temp.countryCode + "','serviceamount':'" + temp.serviceamount + "','servicecurrencyCode':'" + temp.servicecurrencyCode + "','paymentamount':'" + temp.paymentamount
					+ "','paymentcurrencycode':'" + temp.paymentcurrencycode + "','serviceconfigID':'" + temp.serviceconfigID + "','servicepaymentid':'" + temp.servicepaymentid + "','paymentconfigid':'"
					+ temp.paymentconfigid + "','countryid':'" + temp.countryid + "','customerid':'" + temp.customerid + "','deviceudidid':'" + temp.deviceudidid + "','paymenttype':'" + temp.paymenttype + "'}";

			return uc.getServicesOM("gettrackidv2", param, context);
		}

		@Override
		protected void onPostExecute(String ret)
		{
			if (gs.LOG)
			{
				Log.i("RESPONSESSSSS", ret);
			}
			uc.hideDialog(loadingDialog);

			// Success here is judged by the absence of an "ERROR" prefix, unlike the
			// service-detail tasks that require an "OK" prefix.
			if (!ret.startsWith("ERROR"))
			{
				try
				{
					JSONObject job = new JSONObject(ret.split(":::")[1]);

					// This reply uses lower-case "statusInfo", unlike "StatusInfo" in the
					// service-detail reply.
					JSONObject statusInfo = job.getJSONObject("statusInfo");

					if (statusInfo.getString("Status").equals("0"))
					{
						String StatusDescription = statusInfo.getString("StatusDescription");

						// An UNKNOWN ERROR description gets the generic dialog instead of the
						// server text.
						if (StatusDescription.startsWith("UNKNOWN ERROR"))
						{
							ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
							return;
						}

						JSONArray translations = statusInfo.getJSONArray("Translations");
						JSONObject infos = statusInfo.getJSONObject("Infos");

						// The message is description plus Info1; for ar or fr uc.TranslateText
						// receives the combined text and Info1 is appended again after its result.
						String errorMsg = StatusDescription + " " + infos.getString("Info1");

						if (lang.toLowerCase().equals("ar"))
						{
							String translated = uc.TranslateText(translations, "Ar", errorMsg) + " " + infos.getString("Info1");
							errorMsg = translated;
						}
						else if (lang.toLowerCase().equals("fr"))
						{
							String translated = uc.TranslateText(translations, "Fr", errorMsg) + " " + infos.getString("Info1");
							errorMsg = translated;
						}

						uc.ShowErrorDialog(errorMsg, context);
					}
					else
					{
						String tempTrackID = job.getString("Trackid");

						String msisdn = temp.mobilenumber;

						String pt = paymenttype.getText().toString();

						// Amounts are reformatted after stripping commas; the total comes from the
						// shared s, so it reflects the latest getAmount or setDataAfterValidation
						// call.
						String pwc = uc.FormatNumber(Double.parseDouble(temp.paymentamount.replace(",", ""))) + " " + temp.paymentcurrencycode;

						String swc = uc.FormatNumber(Double.parseDouble(temp.serviceamount.replace(",", ""))) + " " + temp.servicecurrencyCode;

						String total = uc.FormatNumber(Double.parseDouble(s.paymentamount.replace(",", "")));
						total = total + " " + pc;

						// The title view text stands for the service name; the service amount with
						// its currency fills the serviceA slot shown in the dialog.
						confirmationDialogue1(tempTrackID, msisdn, title.getText().toString(), pt, total, s.Commission, pwc, swc, s.VAT, s.CB);
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				}
			}
			else
			{
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}

		}
	}

	/**
	 * Checks the typed amount with the server before a track id is requested; only a reply body
	 * exactly "true" continues to GetTrackIDService with the same TrackIDEntity.
	 */
	public class ValidateAmountService extends AsyncTask<String, Integer, String>
	{
		TrackIDEntity temp;

		public ValidateAmountService(TrackIDEntity temp)
		{
			this.temp = temp;
		}

		@Override
		protected void onPreExecute()
		{
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params)
		{

			// The service code is sent as serviceName, with the raw typed service amount.
			String param = "{'msisdn':'" + temp.mobilenumber + "','serviceName':'" + temp.ServiceCode + "','countryCode':'" + temp.countryCode + "','amount':'" + temp.serviceamount + "'}";

			return uc.getServicesOM("ValidateAmount", param, context);
		}

		@Override
		protected void onPostExecute(String ret)
		{
			if (gs.LOG)
			{
				Log.i("RESPONSESSSSS", ret);
			}
			uc.hideDialog(loadingDialog);
			if (!ret.startsWith("ERROR"))
			{
				try
				{
					// The body after ":::" is compared as plain text, not parsed as JSON.
					String resp = ret.split(":::")[1];

					if (resp.equals("true"))
					{
						// Validate Success. Go for TrackID
						new GetTrackIDService(temp).execute();
					}
					else
					{
						// Different Amount;
						ShowErrorDialog.ShowErrorDialog(getString(R.string.ERRDiffAmount), context);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
				}
			}
			else
			{
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}

		}
	}

	/**
	 * Looks up the number entered for the service; its own mobileNumber field shadows the
	 * activity's TextView, so it works on the text captured when focus was lost.
	 */
	public class CardDetailService extends AsyncTask<String, Integer, String>
	{
		String mobileNumber, ServiceCode;

		public CardDetailService(String mobileNumber, String ServiceCode)
		{
			this.mobileNumber = mobileNumber;
			this.ServiceCode = ServiceCode;
		}

		@Override
		protected void onPreExecute()
		{
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... params)
		{

			String cCode = securePreferences.getString(Constant.CCountryTwoLetterCode);

			// Lower-case keys servicename and countrycode are used here, unlike the other
			// requests.
			String param = "{'msisdn':'" + mobileNumber + "','servicename':'" + ServiceCode + "','countrycode':'" + cCode + "'}";

			return uc.getServicesOM("ServiceType", param, context);
		}

		@Override
		protected void onPostExecute(String ret)
		{
			if (gs.LOG)
			{
				Log.i("RESPONSESSSSS", ret);
			}
			uc.hideDialog(loadingDialog);
			// On a reply that is not "OK", nothing is shown and isValidNumber is cleared.
			isValidNumber = false;
			if (ret.startsWith("OK"))
			{
				// The details line is cleared before parsing, so a failed lookup leaves it empty.
				TextView t = (TextView) findViewById(R.id.details);
				t.setText("");

				try
				{
					String resp = ret.split(":::")[1];

					JSONObject job = new JSONObject(resp);

					String status = job.getString("status");

					// Only status "1" marks the number valid, shows name, expiry and balance, and
					// recomputes the fee lines; any other status shows the invalid-card dialog.
					if (status.equals("1"))
					{
						isValidNumber = true;
						String msg = getResources().getString(R.string.customerName) + ": " + job.getString("CustomerName") + "\n";
						msg = msg + getResources().getString(R.string.expDate) + " " + job.getString("Expiry") + "\n";
						msg = msg + getResources().getString(R.string.balance) + ": " + job.getString("Balance");

						t.setText(msg);

						getAmount();
					}
					else
					{
						isValidNumber = false;
						ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.InvalidCard, context);
					}

				}
				catch (Exception e)
				{
					// A parse error also leaves the number invalid, so Next stays blocked until a
					// later lookup succeeds.
					isValidNumber = false;
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
					e.printStackTrace();
				}
			}
		}
	}
}
