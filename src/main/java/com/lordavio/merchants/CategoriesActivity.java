/*
 * Loads merchant categories from the wallet web service, lists them with a search filter, and lets
 * the user drill into one category's merchants before opening MerchantItems for the chosen
 * merchant. onCreate reads the country code and UUID from secure preferences and starts
 * GetCategoriesService. Its onPostExecute fills both gs.Categories and CategoriesTemp and binds
 * the category list. The text watcher rebuilds CategoriesTemp from gs.Categories. A category tap
 * stores cat_position, flips the ViewFlipper to the merchant list and raises fcount. A merchant
 * tap reads CategoriesTemp.get(cat_position), and back either lowers fcount or leaves for
 * MainActivity.
 */
package com.lordavio.merchants;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.model.CategoriesEntity;
import com.lordavio.model.MerchantEntity;
import com.lordavio.utility.CategoriesListAdapter;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MerchantsListAdapter;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoriesActivity extends Activity {
	Context context;
	/**
	 * Categories currently shown, either all of them or a filtered subset; every list position and
	 * cat_position index into this list, not into gs.Categories.
	 */
	public List<CategoriesEntity> CategoriesTemp = new ArrayList<CategoriesEntity>();
	SecurePreferences securePreferences;
	ListView list, list1;
	EditText search;
	String UUID, cc, lang;
	File cacheDir;
	Dialog loadingDialog;
	GlobalState gs;
	/**
	 * Flipper depth: 0 while categories show, raised on each category tap and lowered by back,
	 * which uses it to choose between flipping back and leaving the activity.
	 */
	int fcount = 0;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	UtilityClass uc;
	ViewFlipper viewFlipper;
	/**
	 * Index into CategoriesTemp of the last tapped category; it is valid only as long as
	 * CategoriesTemp keeps the contents it had at that tap.
	 */
	int cat_position;

	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String word = (search.getText().toString());
			// The old list is emptied first, so the else branch refills that same object while the
			// empty-text branch swaps in a fresh copy.
			CategoriesTemp.clear();
			if (gs.LOG) {
				Log.i("WORD", word);
			}
			// An empty search field shows the full category list again.
			if (word.length() == 0) {
				CategoriesTemp = new ArrayList<CategoriesEntity>(gs.Categories);
			} else {
				for (int i = 0; i < gs.Categories.size(); i++) {
					if (gs.LOG) {
						Log.i("VALUE", String.valueOf(gs.Categories.get(i).CategoryName
								.toLowerCase().startsWith(
										word.toLowerCase()))
								+ ":"
								+ gs.Categories.get(i).CategoryName.toLowerCase()
								+ ":" + word);
					}
					// Case-insensitive prefix match on the default CategoryName only, never on the
					// Arabic or French names; for example "fo" matches "Food" but not "Fast food".
					if (gs.Categories.get(i).CategoryName.toLowerCase()
							.startsWith(word.toLowerCase())) {
						CategoriesTemp.add(gs.Categories.get(i));
					}
				}
			}

			if (gs.LOG) {
				Log.i("COUNT", String.valueOf(CategoriesTemp.size()));
			}
			// A new adapter is built on every keystroke, and the click listener is set again with
			// it.
			list.setAdapter(new CategoriesListAdapter(getApplicationContext(), R.layout.category_tab, CategoriesTemp));
			list.setOnItemClickListener(CategorylistClick);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_activity);
		context = this;
		uc = new UtilityClass();
		// GlobalState supplies the shared Categories and CMerchants lists, the LOG flag and the
		// service credentials used throughout this activity.
		gs = gs.GetGlobalState();
		Locale locale = getResources().getConfiguration().locale;
		lang = locale.getLanguage();
		// The country code and UUID read from these preferences further down become the
		// countrycode and deviceudid of each service request.
		securePreferences = new SecurePreferences(context, gs.PREF_NAME,
				gs.SHAREDKEY, gs.KEYSEC);
		// Default Exception Handler
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this,
				SplashActivity.class));

		// Empty image URIs show the loading drawable, bitmaps are cached on disc, decoded as
		// RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.loading).resetViewBeforeLoading()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"UniversalImageLoader/Cache");
		// The disc cache has no size limit and names its files by the hash code of each image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.build();

		imageLoader.init(config);
		cc = securePreferences.getString(Constant.CCountryTwoLetterCode);
		UUID = securePreferences.getString(Constant.UUID);
		list = (ListView) findViewById(R.id.list);
		// The task's onPostExecute runs on the main thread only after onCreate returns, so search
		// and viewFlipper are already assigned by then.
		new GetCategoriesService(UUID, cc).execute();

		search = (EditText) findViewById(R.id.searchc);
		search.addTextChangedListener(textWatcher);
		// The search button belongs to the parent tab activity's layout, so this activity must be
		// hosted inside MerchantTabActivity or the cast fails.
		Button searchbtn = (Button) ((MerchantTabActivity) this.getParent())
				.findViewById(R.id.searchbtn);
		searchbtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (gs.LOG) {
					Log.i("Parent Search", "Hello");
				}
				search.setVisibility(View.VISIBLE);
				search.requestFocus();
				// Returning false leaves the touch unconsumed, so the button still handles it
				// normally.
				return false;
			}
		});
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
	}

	/**
	 * Posts credentials and country code to the GetCategories service; on success it rebuilds the
	 * category and merchant data that the rest of the activity reads.
	 */
	public class GetCategoriesService extends AsyncTask<String, Integer, String> {
		String uuid;
		String cc;

		public GetCategoriesService(String u, String c) {
			this.uuid = u;
			this.cc = c;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... args) {
			// The request body is a single-quoted JSON-like string assembled with String.format.
			String dataa = String
					.format("{'username':'%s','password':'%s','deviceudid':'%s','appid':'%s','servicecode':'%s','countrycode':'%s'}",
							gs.USERNAME, gs.PASSWORD, uuid, gs.WAPPID,
							gs.WSERVICECODE, cc);
			String response = uc.WalletWebService(dataa, "GetCategories",
					context);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			if (gs.LOG) {
				Log.i("RESPONSESSSSS", response);
			}
			uc.hideDialog(loadingDialog);
			try {
				// A missing key or an unparsable response throws into the catch below, which shows
				// the error dialog instead of a list.
				JSONObject outerObject = new JSONObject(response);
				JSONObject status = outerObject.getJSONObject("status");
				String sc = status.getString("statuscode");
				// Here "0" in the nested status.statuscode means success, unlike
				// GetMerchantsService, which checks a top-level "Status" of "1".
				if (sc.equals("0")) {
					// Both lists are cleared before refilling, so a repeated call does not
					// duplicate categories.
					gs.Categories.clear();
					CategoriesTemp.clear();
					JSONArray cats = outerObject.getJSONArray("Categories");
					for (int i = 0; i < cats.length(); i++) {
						JSONObject c = cats.getJSONObject(i);
						CategoriesEntity cate = new CategoriesEntity();
						cate.CategoryID = c.getString("CategoryID");
						cate.CategoryName = c.getString("CategoryName");
						JSONArray translations = c.getJSONArray("Translations");
						// The Arabic and French names come from the category's Translations array,
						// with the default name passed as the third argument.
						cate.CategoryNameAr = uc.TranslateText(translations,
								"Ar", cate.CategoryName);
						cate.CategoryNameFr = uc.TranslateText(translations,
								"Fr", cate.CategoryName);
						cate.CategoryCode = c.getString("CategoryCode");
						cate.CategoryImage = c.getString("CategoryImage");
						JSONArray m = c.getJSONArray("Merchants");
						for (int j = 0; j < m.length(); j++) {
							JSONObject me = m.getJSONObject(j);
							MerchantEntity merchant = new MerchantEntity();
							merchant.MerchantID = me.getString("MerchantID");
							merchant.MerchantName = me
									.getString("MerchantName");
							JSONArray mtranslations = me
									.getJSONArray("Translations");
							merchant.MerchantNameAr = uc.TranslateText(
									mtranslations, "Ar", merchant.MerchantName);
							merchant.MerchantNameFr = uc.TranslateText(
									mtranslations, "Fr", merchant.MerchantName);
							merchant.MerchantCompany = me
									.getString("MerchantCompany");
							merchant.MerchantCode = me
									.getString("MerchantCode");
							merchant.MerchantWebsite = me
									.getString("MerchantWebsite");
							merchant.MerchantEmail = me
									.getString("MerchantEmail");
							merchant.MerchantPhone = me
									.getString("MerchantPhone");
							merchant.MerchantItemCount = me
									.getString("MerchantItemCount");
							merchant.CategoryName = me.getString("CategoryName");
							// A merchant's translated category names are looked up in the
							// enclosing category's translations, not in the merchant's own.
							merchant.CategoryNameAr = uc.TranslateText(
									translations, "Ar", merchant.CategoryName);
							merchant.CategoryNameFr = uc.TranslateText(
									translations, "Fr", merchant.CategoryName);
							merchant.CategoryCode = me.getString("CategoryCode");
							merchant.CategoryID = me.getString("CategoryID");
							merchant.MerchantImage = me
									.getString("MerchantImage");
							merchant.MerchantCurrency = me
									.getString("MerchantCurrency");
							cate.Merchants.add(merchant);
						}
						gs.Categories.add(cate);
						CategoriesTemp.add(cate);
						if (gs.LOG) {
							Log.i("CategoriesCount",
									String.valueOf(gs.Categories.size()));
						}
						// The adapter is rebuilt after every category; after the last one it
						// covers the full list, and if the array is empty no adapter is set and
						// the list keeps its previous contents.
						list.setAdapter(new CategoriesListAdapter(
								getApplicationContext(),
								R.layout.category_tab, CategoriesTemp));
						list.setOnItemClickListener(CategorylistClick);
						list.requestFocus();
					}
				} else {
					// On a non-success status the msg2 view stands in for the list whenever the
					// list has no rows.
					list.setEmptyView(findViewById(R.id.msg2));
				}

			} catch (Exception e) {
				e.printStackTrace();
				uc.ShowErrorDialog(
						"Some problem occured while fetching Merchants", context);
			}
		}

	}

	AdapterView.OnItemClickListener CategorylistClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Stored for the merchant click, which has only the merchant position and needs this
			// to find the category.
			cat_position = position;
			viewFlipper.showNext();
			fcount++;
			list1 = (ListView) findViewById(R.id.list_merchants);
			// Merchants come from the category already parsed by GetCategoriesService, so no
			// further request is made here.
			list1.setAdapter(new MerchantsListAdapter(
					getApplicationContext(), R.layout.merchants_activity_customlist,
					CategoriesTemp.get(position).Merchants));
			list1.setOnItemClickListener(listClick);
			list1.requestFocus();
		}
	};

	@Override
	public void onBackPressed() {
		// At depth 0 the categories screen is showing, so back starts MainActivity and finishes
		// this activity.
		if (fcount == 0) {
			Intent intent = new Intent(CategoriesActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
			super.onBackPressed();
		} else {
			fcount--;
			// Clearing gs.CMerchants and binding it empties the merchant list before flipping
			// back; the merchant click reads CategoriesTemp, not CMerchants.
			gs.CMerchants.clear();
			list1.setAdapter(new MerchantsListAdapter(getApplicationContext(),
					R.layout.merchants_activity_customlist, gs.CMerchants));
			list1.setOnItemClickListener(listClick);
			viewFlipper.showPrevious();
		}
	}

	/**
	 * Builds the MerchantItems intent from the merchant at this position inside the category at
	 * cat_position.
	 */
	AdapterView.OnItemClickListener listClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Intent merchantItems = new Intent(context, MerchantItems.class);
			merchantItems.putExtra("CurrencyCode",
					CategoriesTemp.get(cat_position).Merchants.get(position).MerchantCurrency);
			merchantItems.putExtra("MerchantID",
					CategoriesTemp.get(cat_position).Merchants.get(position).MerchantID);
			merchantItems.putExtra("CategoryID",
					CategoriesTemp.get(cat_position).Merchants.get(position).CategoryID);
			// The device language read in onCreate picks which names are sent: "ar" and "fr" use
			// the translated names, and any other language uses the defaults.
			if (lang.equalsIgnoreCase("ar")) {
				merchantItems.putExtra("MerchantName",
						CategoriesTemp.get(cat_position).Merchants.get(position).MerchantNameAr);
				merchantItems.putExtra("CategoryName",
						CategoriesTemp.get(cat_position).Merchants.get(position).CategoryNameAr);
			} else if (lang.equalsIgnoreCase("fr")) {
				merchantItems.putExtra("MerchantName",
						CategoriesTemp.get(cat_position).Merchants.get(position).MerchantNameFr);
				merchantItems.putExtra("CategoryName",
						CategoriesTemp.get(cat_position).Merchants.get(position).CategoryNameFr);
			} else {
				merchantItems.putExtra("MerchantName",
						CategoriesTemp.get(cat_position).Merchants.get(position).MerchantName);
				merchantItems.putExtra("CategoryName",
						CategoriesTemp.get(cat_position).Merchants.get(position).CategoryName);
			}
			merchantItems.putExtra("MerchantItemCount",
					CategoriesTemp.get(cat_position).Merchants.get(position).MerchantItemCount);
			merchantItems.putExtra("Logo",
					CategoriesTemp.get(cat_position).Merchants.get(position).MerchantImage);
			startActivity(merchantItems);
		}
	};

	/**
	 * Requests the merchants of one category by its ID and binds them to list1, which must already
	 * have been looked up by a category tap.
	 */
	public class GetMerchantsService extends AsyncTask<String, Integer, String> {
		String categoryName;
		String categoryID;
		String uuid;
		String cc;

		public GetMerchantsService(String u, String c, String cn, String cc) {
			this.uuid = u;
			this.categoryID = c;
			this.categoryName = cn;
			this.cc = cc;
		}

		@Override
		protected void onPreExecute() {
			loadingDialog = uc.showDialog(context);
		}

		@Override
		protected String doInBackground(String... args) {
			String dataa = String
					.format("{'username':'%s','password':'%s','deviceudid':'%s','appid':'%s','servicecode':'%s','categoryID':'%s','countrycode':'%s'}",
							gs.USERNAME, gs.PASSWORD, uuid, gs.WAPPID,
							gs.WSERVICECODE, categoryID, cc);
			String response = uc.WalletWebService(dataa, "GetMerchants",
					context);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			if (gs.LOG) {
				Log.i("RESPONSESSSSS", response);
			}
			uc.hideDialog(loadingDialog);
			try {
				JSONObject outerObject = new JSONObject(response);
				String s = outerObject.getString("Status");
				// A missing Status key throws into the catch; any value other than "1" leaves the
				// list unchanged.
				if (s.equals("1")) {
					gs.CMerchants.clear();
					JSONArray m = outerObject.getJSONArray("Merchants");
					for (int i = 0; i < m.length(); i++) {
						JSONObject me = m.getJSONObject(i);
						MerchantEntity merchant = new MerchantEntity();
						merchant.MerchantID = me.getString("MerchantID");
						merchant.MerchantName = me.getString("MerchantName");
						merchant.MerchantCompany = me
								.getString("MerchantCompany");
						merchant.MerchantCode = me.getString("MerchantCode");
						merchant.MerchantWebsite = me
								.getString("MerchantWebsite");
						merchant.MerchantEmail = me.getString("MerchantEmail");
						merchant.MerchantPhone = me.getString("MerchantPhone");
						merchant.MerchantItemCount = me
								.getString("MerchantItemCount");
						// The category name comes from the constructor argument, not the response,
						// and no translated names or MerchantImage are filled on these merchants.
						merchant.CategoryName = categoryName;
						merchant.CategoryCode = me.getString("CategoryCode");
						merchant.CategoryID = me.getString("CategoryID");
						merchant.MerchantCurrency = me
								.getString("MerchantCurrency");
						gs.CMerchants.add(merchant);
						if (gs.LOG) {
							Log.i("MerchantsCount",
									String.valueOf(gs.CMerchants.size()));
						}
						// As with categories, the adapter is rebuilt after each merchant; an empty
						// array leaves list1 bound to whatever it showed before.
						list1.setAdapter(new MerchantsListAdapter(
								getApplicationContext(),
								R.layout.merchants_activity_customlist, gs.CMerchants));
						list1.setOnItemClickListener(listClick);
						list1.requestFocus();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				uc.ShowErrorDialog(
						getResources().getString(R.string.ERRSomeProblemOccured),
						context);
			}
		}
	}
}
