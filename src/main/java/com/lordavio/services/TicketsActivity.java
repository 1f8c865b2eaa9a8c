/*
 * Looks up parking tickets by barcode or ticket number for the service entity passed in under the
 * intent key tv, then opens a detail screen for them. onCreate reads the entity, sets up the image
 * loader and calls setData to bind the fields and the Next button. A Next tap checks the stored
 * activation flags and then does one of three things: it starts CardDetailService, asks the user
 * to register again, or opens LoginActivity. CardDetailService posts a single-quoted JSON payload
 * built with escapeJsonValue, parses the reply into TicketInfoModel objects kept in GlobalState
 * and starts TicketDetailActivity.
 */
package com.lordavio.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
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
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.model.TicketInfoModel;
import com.lordavio.model.VoucherServiceDetailEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TicketsActivity extends Activity implements View.OnClickListener
{

	Context context;
	GlobalState gs;
	EditText edtTicketNumber;
	EditText edtBarCode;
	String lang;
	UtilityClass uc;
	TextView title;
	VoucherServiceDetailEntity tse;
	int position = -1;
	ImageLoader imageLoader = ImageLoader.getInstance();

	Dialog loadingDialog;
	SecurePreferences securePreferences;
	ServicePaymentEntity s;
	TelecomOperatorEntity recharge;
	int selectedPaymenttype = -1;
	String pc, com_2 = "";
	boolean isValidNumber = false;

	// Image Caching
	DisplayImageOptions options;
	File cacheDir;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tv);
		context = this;
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		lang = getResources().getConfiguration().locale.getLanguage();
		// Installed as the default handler for every thread, so it replaces any handler set
		// earlier; it is given SplashActivity.class.
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashActivity.class));
		// Precondition: the caller puts a TelecomOperatorEntity under key tv, because initIcon,
		// setData and the lookup all dereference it directly.
		recharge = (TelecomOperatorEntity) getIntent().getSerializableExtra("tv");
		securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);

		// An empty image URI shows the loading drawable. Images are cached on disk, decoded in
		// RGB_565 (two bytes per pixel instead of four for ARGB_8888) and faded in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.loading).resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		// The disk cache has its own directory and no size limit, and each file is named by the
		// hash code of its image URI.
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.discCache(new UnlimitedDiscCache(cacheDir)).discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();
		imageLoader.init(config);

		// The logo URL is the global image base path followed by the entity's Image name.
		initIcon(gs.ImgPath + recharge.Image);
		setData();

	}

	/**
	 * Called from the layout. CLEAR_TOP brings an existing MainActivity forward and finishes the
	 * screens above it, this one included.
	 */
	public void Home(View v)
	{
		Intent gotoNewActivity = new Intent(context, MainActivity.class);
		gotoNewActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		gotoNewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(gotoNewActivity);
	}

	/**
	 * Loads the logo asynchronously into selectedLogo. All four listener callbacks are empty, so
	 * loading errors change nothing on screen beyond what the options define.
	 */
	void initIcon(String url)
	{
		ImageView selectedLogo = (ImageView) findViewById(R.id.selectedLogo);
		imageLoader.displayImage(url, selectedLogo, options, new ImageLoadingListener()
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
	 * Must run after setContentView. The title comes from UtilityClass.getString, which receives
	 * the entity's translations, its group name and the device language.
	 */
	void setData()
	{
		title = (TextView) findViewById(R.id.title);
		title.setText(uc.getString(recharge.Translationssg, recharge.ServiceGroupName, lang));

		edtBarCode = (EditText) findViewById(R.id.edtBarCode);
		// The ticket number field is the view whose id is edtPlateNumber.
		edtTicketNumber = (EditText) findViewById(R.id.edtPlateNumber);

		LinearLayout Next = (LinearLayout) findViewById(R.id.Next);
		Next.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{

		if (v.getId() == R.id.Next)
		{

			// Either field alone is enough, and leaving both empty shows the fill-details error.
			// With Active equal to true the lookup runs. Otherwise, Activation equal to 1 shows
			// the registerAgain prompt, and any other value goes straight to LoginActivity.
			if (edtTicketNumber.getText().toString().length() > 0 || edtBarCode.getText().toString().length() > 0)
			{
				if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true"))
				{
					new CardDetailService(edtBarCode.getText().toString(), recharge.ServiceCode, edtTicketNumber.getText()
							.toString()).execute();
				}
				else
				{
					if (securePreferences.getString(Constant.Activation).equals("1"))
					{
						previousUserNotifyDialog();

					}
					else
					{
						Intent i = new Intent(context, LoginActivity.class);
						i.putExtra("ActivityResult", true);
						i.putExtra("ReturnBackOnSamePage", true);
						// Uses the same extras and request code 1 as the dialog's Yes button, so
						// both login paths start LoginActivity the same way.
						startActivityForResult(i, 1);
					}
				}
			}
			else
			{
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.FillProperDetail, context);
			}
		}
	}

	/**
	 * Yes cancels the dialog and opens LoginActivity for a result. Cancel only dismisses it,
	 * leaving the user here with the typed values intact.
	 */
	void previousUserNotifyDialog()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(getResources().getString(R.string.Login));
		alertDialog.setMessage(getResources().getString(R.string.registerAgain));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
						Intent i = new Intent(context, LoginActivity.class);
						i.putExtra("ActivityResult", true);
						i.putExtra("ReturnBackOnSamePage", true);
						startActivityForResult(i, 1);
					}
				});

		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();

					}
				});
		alertDialog.show();
	}

	/**
	 * Runs the lookup off the UI thread. onPreExecute shows the loading dialog, doInBackground
	 * makes the blocking call, and onPostExecute hides the dialog before handling the reply. The
	 * barcode text travels in the field named msisdn and the ticket number as param1.
	 */
	public class CardDetailService extends AsyncTask<String, Integer, String>
	{
		String msisdn, ServiceCode, ticketNumber;

		public CardDetailService(String msisdn, String ServiceCode, String ticketNumber)
		{
			this.msisdn = msisdn;
			this.ServiceCode = ServiceCode;
			this.ticketNumber = ticketNumber;
		}

		@Override
		protected void onPreExecute()
		{
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... country)
		{

			// Example: barcode AB1, service code TK, country SN and an empty ticket number give
			// {'msisdn':'AB1','servicename':'TK','countrycode':'SN','param1':''}. Every value goes
			// through escapeJsonValue, so a quote typed by the user cannot end a string early.
			String cc = securePreferences.getString(Constant.CCountryTwoLetterCode);
			String jsonMSISDN = "{" + "\'msisdn\':\'" + escapeJsonValue(this.msisdn) + "\'," + "\'servicename\':\'"
					+ escapeJsonValue(this.ServiceCode) + "\'," + "\'countrycode\':\'" + escapeJsonValue(cc) + "\',"
					+ "\'param1\':\'" + escapeJsonValue(this.ticketNumber) + "\'" + "}";
			return uc.getServicesOM("ServiceType", jsonMSISDN, context);

		}

		@Override
		protected void onPostExecute(String result)
		{
			if (gs.LOG)
			{
				Log.i("RESPONSESSSSS", result);
			}
			uc.hideDialog(loadingDialog);
			// The reply is expected as OK:::json, and anything not starting with OK shows the
			// generic error. A reply that starts with OK but has no ::: leaves resultArray with
			// one element, so the index error lands in the catch below.
			if (result.startsWith("OK"))
			{
				try
				{
					String[] resultArray = result.split(":::");
					JSONObject object = new JSONObject(resultArray[1]);
					// Status 1 means tickets were found, and any other value is reported as an
					// invalid barcode. Each listed ticket field is required: getString throws on a
					// missing key, which stops the whole parse and shows the generic error.
					if (object.getString("status").equals("1"))
					{
						JSONArray ticketInfoListArray = object.getJSONArray("TicketInfoList");
						// A new list replaces whatever an earlier search left in GlobalState, so
						// the shared list holds only this reply's tickets.
						gs.ticketInfoModelArrayList = new ArrayList<TicketInfoModel>();
						for (int i = 0; i < ticketInfoListArray.length(); i++)
						{
							JSONObject obj = ticketInfoListArray.getJSONObject(i);
							TicketInfoModel obj1 = new TicketInfoModel();
							obj1.area = obj.getString("area");
							obj1.plateNumber = obj.getString("plateNumber");
							obj1.subZone = obj.getString("subZone");
							obj1.ticketBarcode = obj.getString("ticketBarcode");
							obj1.ticketDate = obj.getString("ticketDate");
							obj1.ticketPayment = obj.getString("ticketPayment");
							obj1.ticketPendingPayment = obj.getString("ticketPendingPayment");
							obj1.ticketSurcharge = obj.getString("ticketSurcharge");
							obj1.zone = obj.getString("zone");
							obj1.vehicleManufacturer = obj.getString("vehicleManufacturer");
							obj1.vehicleType = obj.getString("vehicleType");
							obj1.vehicleColor = obj.getString("vehicleColor");
							gs.ticketInfoModelArrayList.add(obj1);

						}
						// The same entity is handed on under the same key, tv.
						Intent os = new Intent(TicketsActivity.this, TicketDetailActivity.class);
						os.putExtra("tv", recharge);
						startActivity(os);
					}
					else
					{
						isValidNumber = false;
						ShowErrorDialog.ShowErrorDialog(getString(R.string.invalidbarcode), context);
					}

				}
				catch (Exception e)
				{
					isValidNumber = false;
					ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
					e.printStackTrace();
				}
			}
			else
			{
				isValidNumber = false;
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}

	private static String escapeJsonValue(String value)
	{
		// String.valueOf turns a null value into the text null instead of throwing.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (char ch : text.toCharArray())
		{
			switch (ch)
			{
				case '\\':
					sb.append("\\\\");
					break;
				case '\'':
					sb.append("\\'");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					if (ch < 0x20)
					{
						sb.append(String.format("\\u%04x", (int) ch));
					}
					else
					{
						sb.append(ch);
					}
			}
		}
		return sb.toString();
	}

	/**
	 * Ends the Facebook app-events session for this screen whenever it leaves the foreground.
	 */
	@Override
	protected void onPause()
	{

		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}
}
