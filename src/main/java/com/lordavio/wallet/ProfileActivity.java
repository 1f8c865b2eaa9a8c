/*
 * Shows the signed-in user's profile and keeps the locally stored profile and KYC data in step
 * with the server. onCreate builds the secure preference store and the image loader, then binds
 * the views. Each onResume fills the mobile and email labels from stored values and starts
 * GetProfileInformationService, which posts them with the user id to "getprofileinfo" off the UI
 * thread. Its onPostExecute hands the JSON reply to setData(String), which shows country, rating
 * and name and writes the KYC parameters, user KYC and profile fields back into SecurePreferences.
 * Button clicks open the edit screens, a country picker, or a logout confirmation.
 */
package com.lordavio.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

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
import com.lordavio.model.CountryEntity;
import com.lordavio.utility.CountryAdapter2;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The activity is its own click listener, and onClick dispatches on the view id of each button
 * registered in setData() and setData(String).
 */
public class ProfileActivity extends Activity implements View.OnClickListener {
    GlobalState gs;
    UtilityClass uc;
    Context context;
    SecurePreferences sharedPreferences;
    /**
     * The loader is a process-wide singleton, so the configuration passed to init in onCreate
     * applies to every user of it.
     */
    ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
    DisplayImageOptions options;
    File cacheDir;
    LinearLayout next;
    String UUID;
    String Translations;
    Button nationality;
    TextView txtMobil, txtEmail;
    TextView editEmail;
    Button editPofile;
    TextView editMobile;
    String lang;
    /**
     * Index into countries of the row picked in the nationality dialog; -1 means no row has been
     * picked yet.
     */
    int selected_nationality = -1;
    /**
     * Backing list for the nationality dialog's adapter; selected_nationality indexes into it, so
     * the two must stay in the same order.
     */
    ArrayList<CountryEntity> countries = new ArrayList<>();


    /**
     * Order matters: the preference store must exist before UUID is read, and setData() must bind
     * the views here because onResume, which always follows onCreate, writes to txtMobil,
     * txtEmail, editMobile and editEmail.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        gs = GlobalState.GetGlobalState();
        uc = new UtilityClass();
        context = this;
        // Every later put and getString in this class goes through this store, opened with the
        // preference name and keys held by GlobalState.
        sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        // Two-letter language code of the device locale, such as "en"; it picks the logout dialog
        // variant and the language of server error messages.
        lang = getResources().getConfiguration().locale.getLanguage();
        UUID = sharedPreferences.getString(Constant.UUID);

        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888, halving bitmap memory; an empty
        // URI shows the logo, and images fade in over 300 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.eureka_logo)
                .resetViewBeforeLoading().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        // for cache in android
        cacheDir = StorageUtils.getOwnCacheDirectory(context, "UniversalImageLoader/Cache");
        // Disc cache has no size limit and names files by hash code of the image URI, inside the
        // app's own cache directory chosen above.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
        imageLoader.init(config);

        setData();
    }

    /**
     * Binds views and registers click listeners; editprofile is only looked up here, since whether
     * it gets a listener depends on the server reply handled in setData(String). Any failure is
     * printed and leaves later fields null.
     */
    void setData() {
        try {
            findViewById(R.id.back).setOnClickListener(this);
            editPofile = (Button) findViewById(R.id.editprofile);
            findViewById(R.id.next).setOnClickListener(this);
            findViewById(R.id.changepassword).setOnClickListener(this);
            findViewById(R.id.shippingaddresses).setOnClickListener(this);

            txtMobil = (TextView) findViewById(R.id.txtMobil);
            txtEmail = (TextView) findViewById(R.id.txtEmail);

            editMobile = (TextView) findViewById(R.id.editMobile);

            editEmail = (TextView) findViewById(R.id.editEmail);
            editEmail.setOnClickListener(this);
            editMobile.setOnClickListener(this);

            // The seek bar is used only as a read-only rating gauge, filled in setData(String).
            seekbar = (SeekBar) findViewById(R.id.seekBar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    SeekBar seekbar;

    /**
     * Parses the getprofileinfo reply. A "statuscode" of "0" means success, and the "response"
     * object's sections are shown and saved; any other code shows the server's translated
     * description instead.
     */
    void setData(String response1) {
        try {
            JSONObject obj = new JSONObject(response1);
            JSONObject status = obj.getJSONObject("status");
            String statusCode = status.getString("statuscode");

            if (statusCode.equals("0")) {
                //success
                JSONObject response = obj.getJSONObject("response");

                // With no Profile section nothing is shown or stored, and the screen keeps the
                // values set in onResume.
                if (response.isNull("Profile")) {

                } else {
                    JSONObject profile = response.getJSONObject("Profile");
                    // The value is not kept, but getString throws when "fullname" is missing,
                    // which sends control to the outer catch and its generic error dialog.
                    profile.getString("fullname");
                    String rating = profile.getString("rating");
                    String countrycode = profile.getString("countrycode");
                    // A Locale with an empty language and only the country code lets
                    // getDisplayCountry turn the code into a name in the device language, e.g.
                    // "US" gives "United States".
                    Locale obj2 = new Locale("", countrycode);

                    try {
                        // The rating is a step count; each step is 25 percent of the thumb label.
                        // E.g. rating "3" sets progress 3 and draws "75%" on the thumb. A
                        // non-numeric rating is caught here, so the country is still shown.
                        seekbar.setProgress(Integer.parseInt(rating));
                        int newRating = Integer.parseInt(rating) * 25;
                        seekbar.setEnabled(false);
                        seekbar.setThumb(writeOnDrawable(R.drawable.seekbarpoint, String.valueOf(newRating)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ((TextView) findViewById(R.id.country)).setText(obj2.getDisplayCountry());

                    // Stored as the raw string from the server; a missing key throws and ends
                    // parsing in the outer catch.
                    String IsWalletAvailable = response.getString("IsWalletAvailable");
                    sharedPreferences.put(Constant.IsWalletAvailable, IsWalletAvailable);
                    // The edit profile button is only switched on or dimmed when KYC parameters
                    // come back; otherwise it keeps its layout state with no listener.
                    if (!response.isNull("KYCParameters")) {
                        if (IsWalletAvailable.equalsIgnoreCase("true")) {
                            editPofile.setOnClickListener(this);
                        } else {
                            editPofile.setEnabled(false);
                            editPofile.setAlpha(0.5f);
                        }
                        // Call order sets the final stored values: setKYCParameter, then
                        // setUserKYC, then setProfile, so FullName and KYCRating end up holding
                        // the Profile section's values.
                        setKYCParameter(response.getString("KYCParameters"));
                    }
                    if (!response.isNull("UserKYC")) {
                        String UserKYC = response.getString("UserKYC");
                        setUserKYC(UserKYC);
                    }

                    if (!response.isNull("Profile")) {
                        String Profile = response.getString("Profile");
                        setProfile(Profile);
                    }
                }

            } else {
                String statedescription = status.getString("statusdescription");
                String translation = status.getString("Translations");

                // Sign-out, inactive-account and consecutive-error codes get the dialog variant
                // that also logs the user out; other codes get a plain error dialog.
                if (statusCode.equals(gs.SIGNOUTERRORCODE) || statusCode.equals(gs.INACTIVECODE) || statusCode.equals(gs.ConsecutiveError)) {

                    ShowErrorDialog.ShowErrorDialogLogOut(uc.getStringOneIn(statedescription, translation, lang), ProfileActivity.this);
                } else {
                    ShowErrorDialog.ShowErrorDialog(uc.getStringOneIn(statedescription, translation, lang), ProfileActivity.this);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, ProfileActivity.this);
        }
    }

    /**
     * Copies each KYC setting into the preference store as a string. Keys are read in order, so if
     * one is missing, getString throws and the keys before it stay saved while the rest keep their
     * old values.
     */
    void setKYCParameter(String kycparam) {
        try {
            JSONObject kycpara = new JSONObject(kycparam);
            sharedPreferences.put(Constant.IDProof1NoLabel, kycpara.getString("IDProof1NoLabel"));
            sharedPreferences.put(Constant.IDProof2NoLabel, kycpara.getString("IDProof2NoLabel"));
            sharedPreferences.put(Constant.IDProof3NoLabel, kycpara.getString("IDProof3NoLabel"));
            sharedPreferences.put(Constant.isCountryOfBirthRequired, kycpara.getString("isCountryOfBirthRequired"));
            sharedPreferences.put(Constant.isDOBRequired, kycpara.getString("isDOBRequired"));
            sharedPreferences.put(Constant.isFirstNameRequired, kycpara.getString("isFirstNameRequired"));
            sharedPreferences.put(Constant.isFullAddressRequired, kycpara.getString("isFullAddressRequired"));
            sharedPreferences.put(Constant.isFullNameRequired, kycpara.getString("isFullNameRequired"));
            sharedPreferences.put(Constant.isGenderRequired, kycpara.getString("isGenderRequired"));
            sharedPreferences.put(Constant.isIDProof1Required, kycpara.getString("isIDProof1Required"));
            sharedPreferences.put(Constant.isIDProof2Required, kycpara.getString("isIDProof2Required"));
            sharedPreferences.put(Constant.isIDProof3Required, kycpara.getString("isIDProof3Required"));
            sharedPreferences.put(Constant.isProof1ExpiryRequired, kycpara.getString("isProof1ExpiryRequired"));
            sharedPreferences.put(Constant.isProof2ExpiryRequired, kycpara.getString("isProof2ExpiryRequired"));
            sharedPreferences.put(Constant.isProof3ExpiryRequired, kycpara.getString("isProof3ExpiryRequired"));
            sharedPreferences.put(Constant.Proof1Expiry, kycpara.getString("Proof1Expiry"));
            sharedPreferences.put(Constant.Proof2Expiry, kycpara.getString("Proof2Expiry"));
            sharedPreferences.put(Constant.Proof3Expiry, kycpara.getString("Proof3Expiry"));
            sharedPreferences.put(Constant.isLastNameRequired, kycpara.getString("isLastNameRequired"));
            sharedPreferences.put(Constant.isNationalityRequired, kycpara.getString("isNationalityRequired"));
            sharedPreferences.put(Constant.isProof1CopyRequired, kycpara.getString("isProof1CopyRequired"));
            sharedPreferences.put(Constant.isProof1DoublePaged, kycpara.getString("isProof1DoublePaged"));
            sharedPreferences.put(Constant.isProof2CopyRequired, kycpara.getString("isProof2CopyRequired"));
            sharedPreferences.put(Constant.isProof2DoublePaged, kycpara.getString("isProof2DoublePaged"));
            sharedPreferences.put(Constant.isProof3CopyRequired, kycpara.getString("isProof3CopyRequired"));
            sharedPreferences.put(Constant.isProof3DoublePaged, kycpara.getString("isProof3DoublePaged"));
            sharedPreferences.put(Constant.Translation, kycpara.getString("Translations"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the Profile section field by field; as with setKYCParameter, a missing key stops the
     * copy at that point and leaves earlier writes in place.
     */
    void setProfile(String profile) {
        try {
            JSONObject prof = new JSONObject(profile);
            sharedPreferences.put(Constant.AppUserID, prof.getString("appuserid"));
            sharedPreferences.put(Constant.CountryCode, prof.getString("countrycode"));
            sharedPreferences.put(Constant.Email, prof.getString("email"));
            sharedPreferences.put(Constant.FullName, prof.getString("fullname"));
            sharedPreferences.put(Constant.IsEmailVerified, prof.getString("isemailverified"));
            sharedPreferences.put(Constant.IsMobileVerified, prof.getString("ismobileverified"));
            sharedPreferences.put(Constant.Mobile, prof.getString("mobile"));
            sharedPreferences.put(Constant.ProfileID, prof.getString("profileid"));
            sharedPreferences.put(Constant.KYCRating, prof.getString("rating"));
            sharedPreferences.put(Constant.Status, prof.getString("status"));
            sharedPreferences.put(Constant.UserID, prof.getString("userid"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isEmailValid(String email) {
        if (Pattern.compile(
                "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",
                Pattern.CASE_INSENSITIVE).matcher(email).matches())
            return true;
        return false;

    }

    /**
     * Each branch catches its own exceptions, so a failing start of one screen does not affect the
     * others.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.changepassword:
                try {
                    Intent i = new Intent(context, ChangePasswordActivity.class);
                    startActivity(i);
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                break;

            case R.id.editEmail:
                try {
                    Intent i = new Intent(ProfileActivity.this, EmailChangActivity.class);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.editMobile:
                try {
                    Intent i = new Intent(ProfileActivity.this, EditMobileActvity.class);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.editprofile:
                try {
                    // A stored KYCRating of "1" opens the KYC entry screen; any other rating opens
                    // the KYC edit screen. Both get the "back" extra set to "no".
                    if (sharedPreferences.getString(Constant.KYCRating).equalsIgnoreCase("1")) {
                        Intent i = new Intent(context, KYCActivity.class);
                        i.putExtra("back", "no");
                        startActivity(i);
                    } else {
                        Intent i = new Intent(context, KYCEditActivity.class);
                        i.putExtra("back", "no");
                        startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.kyc:
                try {
                    Intent i = new Intent(ProfileActivity.this, KYCActivity.class);
                    i.putExtra("back", "no");
                    startActivity(i);

                } catch (Exception e) {
                    e.printStackTrace();

                }

                break;
            case R.id.nationality:
                try {
                    // Builds the country picker: a title-less custom dialog whose list shows
                    // countries through CountryAdapter2.
                    CountryAdapter2 country_adapter = new CountryAdapter2(ProfileActivity.this, R.layout.country_tab1, countries);
                    final Dialog dialog = new Dialog(context, R.style.CustomDialog);

                    // requestFeature must come before setContentView on the dialog, or the window
                    // rejects it, so the title is removed first.
                    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View alertLayout = inflater.inflate(R.layout.country_list_popup1, null, false);
                    TextView title = (TextView) alertLayout.findViewById(com.lordavio.activity.R.id.title);
                    title.setText(getResources().getString(R.string.SelectCountry));
                    ListView list = (ListView) alertLayout.findViewById(R.id.listView);
                    list.setAdapter(country_adapter);

                    list.requestFocus();

                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                            // Records the picked index, shows that country's name on the
                            // nationality button, and closes the dialog.
                            selected_nationality = i;
                            nationality.setText(countries.get(i).Name);
                            dialog.cancel();
                        }
                    });
                    ((Button) alertLayout.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    dialog.setContentView(alertLayout);
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.next:
                try {
                    // Only the English locale gets confirmDialog; every other language gets
                    // confirmDialogAr, which swaps which button logs out.
                    if (lang.equalsIgnoreCase("en"))
                        confirmDialog();
					else confirmDialogAr();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.shippingaddresses:
				try {
					Intent i = new Intent(ProfileActivity.this, AddressListActivity.class);
					startActivity(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

		}
	}

	/**
	 * Clears the session through ShowErrorDialog.Logout, then starts MainActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP so activities above an existing MainActivity in the task are
	 * finished.
	 */
	void Logout() {
		try {
			ShowErrorDialog.Logout(context);
			Intent i = new Intent(context, MainActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Runs one getprofileinfo call. The request JSON is passed in the constructor, the network
	 * call runs in doInBackground, and the reply is parsed on the UI thread in onPostExecute.
	 */
	public class GetProfileInformationService extends AsyncTask<String, Integer, String> {
		JSONObject obj;
		Dialog taskDialog;
		public GetProfileInformationService(JSONObject obj) {
			this.obj = obj;
		}

		@Override
		protected void onPreExecute() {
			// code runs in UI
			loadingDialog = uc.showDialog(context);
			// The task keeps its own reference so it hides the dialog it opened, even if a later
			// task has since replaced the shared loadingDialog field.
			taskDialog = loadingDialog;
		}

		@Override
		protected String doInBackground(String... arg0) {
			// perform background action
			String response = uc.getOneInServices("getprofileinfo", obj, context);
			return response;
		}

		@Override
		protected void onPostExecute(String resul) {
			// code runs in UI
			if (GlobalState.LOG)
				Log.i("RESPONSESSSSS", resul);
			uc.hideDialog(taskDialog);
			// Parsing happens after the dialog is hidden, so an error dialog from setData is not
			// left under the loading one.
			setData(resul);

		}

	}

	/**
	 * Returns the drawable with text plus "%" painted on it in white at 50 px. The decoded
	 * resource is copied to a mutable ARGB_8888 bitmap because a Canvas can only draw on a mutable
	 * bitmap.
	 */
	public BitmapDrawable writeOnDrawable(int drawableId, String text) {
		Bitmap bm = BitmapFactory.decodeResource(getResources(), drawableId)
				.copy(Bitmap.Config.ARGB_8888, true);
		try {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			paint.setTextSize(50);
			Canvas canvas = new Canvas(bm);
			int xPos = (canvas.getWidth() / 4);
			// Centres the text vertically: ascent is negative, so subtracting half of descent plus
			// ascent moves the baseline down. E.g. height 100, ascent -46, descent 12 gives 50 -
			// (-34/2) = 67.
			int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint
					.ascent()) / 2));
			canvas.drawText(text + "%", xPos, yPos, paint);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new BitmapDrawable(getResources(), bm);
	}
	/**
	 * Saves the UserKYC section and then shows first and last name joined by a space. The label is
	 * set last, so any missing key leaves the name unchanged.
	 */
	void setUserKYC(String userkyc) {
		try {
			JSONObject user_kyc = new JSONObject(userkyc);
			sharedPreferences.put(Constant.FirstName, user_kyc.getString("firstname"));
			sharedPreferences.put(Constant.LastName, user_kyc.getString("lastname"));
			sharedPreferences.put(Constant.FullName, user_kyc.getString("fullname"));
			sharedPreferences.put(Constant.Gender, user_kyc.getString("Gender"));
			sharedPreferences.put(Constant.DOB, user_kyc.getString("DOB"));
			sharedPreferences.put(Constant.Nationality, user_kyc.getString("Nationality"));
			sharedPreferences.put(Constant.CountryOfBirth, user_kyc.getString("POB"));
			sharedPreferences.put(Constant.KYCRating, user_kyc.getString("KYCRating"));
			sharedPreferences.put(Constant.ProfileKYCId, user_kyc.getString("profileKYCid"));
			sharedPreferences.put(Constant.WalletAccounts, user_kyc.getString("walletaccounts"));
			sharedPreferences.put(Constant.FullAddress, user_kyc.getString("Address"));
			sharedPreferences.put(Constant.IDProof1No, user_kyc.getString("IDProof1No"));
			sharedPreferences.put(Constant.IDProof2No, user_kyc.getString("IDProof2No"));
			sharedPreferences.put(Constant.IDProof3No, user_kyc.getString("IDProof3No"));

			sharedPreferences.put(Constant.Proof1Exp, user_kyc.getString("Proof1Expiry"));
			sharedPreferences.put(Constant.Proof2Exp, user_kyc.getString("Proof2Expiry"));
			sharedPreferences.put(Constant.Proof3Exp, user_kyc.getString("Proof3Expiry"));
			sharedPreferences.put(Constant.isProof1Expired, user_kyc.getString("isProof1Expired"));
			sharedPreferences.put(Constant.isProof2Expired, user_kyc.getString("isProof2Expired"));
			sharedPreferences.put(Constant.isProof3Expired, user_kyc.getString("isProof3Expired"));

			sharedPreferences.put(Constant.IDProof1ImageURL, user_kyc.getString("IDProof1ImageURL"));
			sharedPreferences.put(Constant.IDProof2ImageURL, user_kyc.getString("IDProof2ImageURL"));
			sharedPreferences.put(Constant.IDProof3ImageURL, user_kyc.getString("IDProof3ImageURL"));

			sharedPreferences.put(Constant.IDProof1ImageURL2, user_kyc.getString("IDProof1ImageURL2"));
			sharedPreferences.put(Constant.IDProof2ImageURL2, user_kyc.getString("IDProof2ImageURL2"));
			sharedPreferences.put(Constant.IDProof3ImageURL2, user_kyc.getString("IDProof3ImageURL2"));

			((TextView) findViewById(R.id.fullname)).setText(user_kyc.getString("firstname") + " " + user_kyc.getString("lastname"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs each time the screen comes to the front, including on return from the edit screens, so
	 * the profile is fetched again each time. The labels first show the last stored mobile and
	 * email.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		String UserMobile = sharedPreferences.getString(Constant.Mobile);
		String UserID = sharedPreferences.getString(Constant.UserID);
		String emailID = sharedPreferences.getString(Constant.Email);
		txtMobil.setText(UserMobile);
		txtEmail.setText(  emailID);

		SpannableString content = new SpannableString(getResources().getString(R.string.edit));
		// One underlined string is shared by both edit labels; flag 0 is passed as the span flags.
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		editMobile.setText(content);
		editEmail.setText(content);
		try {
			JSONObject reqJson = new JSONObject();
			reqJson.put("userid", UserID);
			reqJson.put("mobile", UserMobile);
			reqJson.put("email", emailID);

			// A new task is created on each resume, because an AsyncTask can only be executed
			// once.
			GetProfileInformationService asyncCheckIfTicketValid = new GetProfileInformationService(reqJson);
			asyncCheckIfTicketValid.execute();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set by GetProfileInformationService.onPreExecute to the latest loading dialog.
	 */
	Dialog loadingDialog;

	/**
	 * Logout confirmation for English: the positive button logs out and the negative one just
	 * closes the dialog.
	 */
	public void confirmDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(getResources().getString(R.string.Logout));
		alertDialog.setMessage(getResources().getString(R.string.AreYouSureLogout));

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Logout();
					}
				});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Same confirmation with the buttons swapped: the positive button only closes the dialog and
	 * the negative button runs Logout.
	 */
	public void confirmDialogAr() {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(getResources().getString(R.string.Logout));
		alertDialog.setMessage(getResources().getString(R.string.AreYouSureLogout));

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});



		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@SuppressWarnings("deprecation")
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						Logout();
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}


}
