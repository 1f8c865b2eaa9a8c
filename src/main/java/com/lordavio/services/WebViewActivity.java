/*
 * Shows a web page for an other-services entity passed in under the intent key OthersInfo.
 * onCreate sets the title and logo, then starts GetService with the stored country code and the
 * entity's company and category ids. When the reply carries a ServiceURL, InitWebpage configures
 * the WebView and loads that URL with the encoded user name as the User query parameter. Otherwise
 * an error dialog is shown. The progress bar follows page loading through the WebViewClient
 * callbacks.
 */
package com.lordavio.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.lordavio.model.TelecomOperatorEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;

import java.io.File;

import org.json.JSONObject;

public class WebViewActivity extends Activity
{

	Context context;
	GlobalState gs;
	WebView wv;
	String lang;
	UtilityClass uc;
	TextView title;
	int position = -1;
	ImageLoader imageLoader = ImageLoader.getInstance();

	Dialog loadingDialog;
	SecurePreferences securePreferences;
	TelecomOperatorEntity others;
	ProgressBar pb;
	// Image Caching
	DisplayImageOptions options;
	File cacheDir;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		context = this;
		uc = new UtilityClass();
		gs = GlobalState.GetGlobalState();
		lang = getResources().getConfiguration().locale.getLanguage();
		securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashActivity.class));
		// Precondition: a TelecomOperatorEntity under key OthersInfo, because the title, the logo
		// and the service call all read it directly.
		others = (TelecomOperatorEntity) getIntent().getSerializableExtra("OthersInfo");

		wv = (WebView) findViewById(R.id.webView);
		title = (TextView) findViewById(R.id.title);

		title = (TextView) findViewById(R.id.title);
		title.setText(uc.getString(others.Translationssg, others.ServiceGroupName, lang));

		// An empty image URI shows eureka_logo. Images are cached on disk, decoded in RGB_565 and
		// faded in over 300 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.eureka_logo)
				.resetViewBeforeLoading().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.discCache(new UnlimitedDiscCache(cacheDir)).discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();
		imageLoader.init(config);
		initIcon(gs.ImgPath + others.Image);
		/* WebPage service call */
		String cr;
		cr = securePreferences.getString(Constant.CCountryTwoLetterCode);
		// The page loads only after this call succeeds, from onPostExecute.
		new GetService(cr, others.companyID, others.ServiceCategoryID).execute();
	}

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
	 * Called from onPostExecute on the UI thread, where WebView calls are allowed. It enables
	 * JavaScript, fits the page to the view width on first load and turns on the built-in zoom
	 * controls.
	 */
	void InitWebpage(String url)
	{
		pb = (ProgressBar) findViewById(R.id.loading);
		if (gs.LOG)
		{
			Log.i("WEBPAGEURL", url + "?User=" + gs.USERNAME);
		}
		wv.getSettings().setJavaScriptEnabled(true);
		// Requesting focus on touch down and up lets input fields inside the page get the soft
		// keyboard. Returning false leaves the event to the WebView's own handling.
		wv.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus())
						{
							v.requestFocus();
						}
						break;
				}
				return false;
			}
		});

		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setBuiltInZoomControls(true);
		// Setting a client also keeps link navigation inside this WebView instead of handing links
		// to a browser.
		wv.setWebViewClient(new WebViewClient()
		{

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				if (gs.LOG)
				{
					Log.i("PAGESTART", url);
				}
				pb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				if (gs.LOG)
				{
					Log.i("PAGEFINISHED", url);
				}
				pb.setVisibility(View.INVISIBLE);
			}

		});
		// Uri.encode escapes reserved characters in the user name, so a space becomes %20 and &
		// becomes %26, and the name cannot split the query.
		wv.loadUrl(url + "?User=" + Uri.encode(gs.USERNAME));

	}

	/**
	 * Called from the layout. It brings an existing MainActivity forward and clears the screens
	 * above it.
	 */
	public void Home(View v)
	{
		Intent gotoNewActivity = new Intent(context, MainActivity.class);
		gotoNewActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		gotoNewActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(gotoNewActivity);
	}

	/**
	 * Ends the Facebook app-events session when the screen leaves the foreground.
	 */
	@Override
	protected void onPause()
	{

		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	/**
	 * Fetches the service details for the entity. The loading dialog is shown first, the request
	 * blocks in the background, and the dialog is hidden before the reply is handled on the UI
	 * thread.
	 */
	public class GetService extends AsyncTask<String, Integer, String>
	{
		String companyID, categoryID, countryCode;

		GetService(String countryCode, String companyID, String categoryID)
		{
			this.countryCode = countryCode;
			this.companyID = companyID;
			this.categoryID = categoryID;
		}

		@Override
		protected void onPreExecute()
		{
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... country)
		{

			// companyID and categoryID are inserted without quotes, so they go out as JSON
			// numbers. Country SN with ids 12 and 4 gives
			// {'countryCode':'SN','companyID':12,'categoryID': 4}.
			String jsonMSISDN = "{" + "\'countryCode\':\'" + countryCode + "\'," + "\'companyID\':"
					+ this.companyID + "," + "\'categoryID\': " + this.categoryID + "}";
			return uc.getServicesOM("Getservicedetails", jsonMSISDN, context);

		}

		@Override
		protected void onPostExecute(String result)
		{
			if (gs.LOG)
			{
				Log.i("RESPONSESSSSS", result);
			}
			uc.hideDialog(loadingDialog);
			// The reply is expected as OK:::json. A missing ::: part or a missing StatusInfo
			// object throws, and the catch shows the generic error.
			if (result.startsWith("OK"))
			{
				try
				{
					String[] resultArray = result.split(":::");
					JSONObject object = new JSONObject(resultArray[1]);
					JSONObject statusObj = object.getJSONObject("StatusInfo");
					if (statusObj.getString("Status").equals("1"))
					{
						// A null or absent OtherServiceDetails under Status 1 is reported with the
						// ServiceDisable message through ShowErrorDialogFinish. Otherwise
						// ServiceOther.ServiceURL is required, and that URL is loaded.
						if (object.isNull("OtherServiceDetails"))
						{
							ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.ServiceDisable, context);
						}
						else
						{
							JSONObject othObj = object.getJSONObject("OtherServiceDetails").getJSONObject(
									"ServiceOther");
							String url = othObj.getString("ServiceURL");
							InitWebpage(url);
						}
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
				}

			}
			else
			{
				ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
			}
		}
	}
}
