/*
 * Builds an identity-verification form whose fields and ID-proof sections appear only when
 * matching flags in encrypted preferences read "true". It checks the visible fields on Next and
 * posts them as one JSON object through a background task. Pictures for each proof come from the
 * camera or the gallery after a permission check. onActivityResult or previewCapturedImage stores
 * each picture as Base64 in one of six slots, chosen by the frontimg and IMAGE fields set on tap.
 * The server's status code decides between storing the KYC id and rating, showing a logout dialog,
 * or showing an error. A done dialog then checks permissions again before navigating away.
 */
package com.lordavio.wallet;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lordavio.activity.R;
import com.lordavio.model.CountryEntity;
import com.lordavio.para.Camera;
import com.lordavio.utility.CountryAdapter2;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyLog;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The activity is its own click listener, so every view registered with setOnClickListener(this)
 * needs a matching case in onClick's switch on view id; a view without one is silently ignored.
 */
public class KYCActivity extends Activity implements View.OnClickListener {
    /**
     * Filled once in setData from the CountryCodes array. Positions chosen in the country dialogs
     * are stored as plain indexes and later read back as indexes into this list, so its order must
     * not change after setup.
     */
    ArrayList<CountryEntity> countries = new ArrayList<>();
    TextView firstname, lastname, fullname, proof1, proof2, proof3, uploadyourfrontimagetxt, uploadyourbackimagetxt;
    /**
     * -1 means nothing chosen yet. The dialog item clicks set these to the tapped position, and
     * Next refuses to submit while a required country field is still -1.
     */
    int selected_cob = -1, selected_nationality = -1;
    /**
     * Encrypted store that supplies every requirement flag, proof label, translation table,
     * language choice and user identifier read by this screen.
     */
    SecurePreferences sharedPreferences;
    /**
     * Which face of the current proof receives the next picture: true fills the Image1 (front)
     * slot, false the Image2 (back) slot. It is set on tap before AskPermission and read only when
     * the picture comes back.
     */
    boolean frontimg;
    Context context;
    GlobalState gs;
    UtilityClass uc;
    Button dateofbirth, countryofbirth, nationality, img1upload, img2upload, img3upload, ex1, ex2, ex3;
    RadioButton male, female;
    /**
     * Created once in setDateTimeField; onClick only adjusts the allowed range and shows them, and
     * their listeners write the formatted date into the matching button.
     */
    private DatePickerDialog dobPickerDialog, ex1DatePickerDialog, ex2DatePickerDialog, ex3DatePickerDialog;
    private SimpleDateFormat dateFormatter;
    LinearLayout llfirstname, lllastname, llfullname, lldob, llcountryofbirth, llnationality, llfulladdress, llgender, llproof1, llproof2, llproof3, layoutex1, layoutex2, layoutex3;

    /**
     * Requirement flags compared with equalsIgnoreCase("true"), so "TRUE" also counts; any other
     * value leaves the field hidden and skips its check on Next.
     */
    String isFirstNameRequired, isDOBRequired, isLastNameRequired, isNationalityRequired, isCountryOfBirthRequired, isFullAddressRequired, isFullNameRequired, isGenderRequired;
    /**
     * Per-proof settings: the label shown to the user, whether an expiry date is asked, whether a
     * front copy is required, whether a back copy is required, and whether the proof is asked at
     * all. The same pattern repeats for proofs 2 and 3.
     */
    String IDProof1NoLabel, isProof1ExpiryRequired, isProof1CopyRequired, isProof1DoublePaged, isIDProof1Required;
    String IDProof2NoLabel, isProof2ExpiryRequired, isProof2CopyRequired, isProof2DoublePaged, isIDProof2Required;
    String IDProof3NoLabel, isProof3ExpiryRequired, isProof3CopyRequired, isProof3DoublePaged, isIDProof3Required;
    /**
     * Translations holds the translation table passed along with each label to uc.getStringOneIn.
     */
    String UUID, Translations;
    String lang;

    /**
     * Base64 picture payloads, Image1 for the front and Image2 for the back of each proof. An
     * empty string means no picture has been chosen, which is exactly what Next tests to block
     * submission.
     */
    String IDProof1Image1 = "", IDProof1Image2 = "", IDProof2Image1 = "", IDProof2Image2 = "", IDProof3Image1 = "", IDProof3Image2 = "";
    ImageView img1back, img1front, img2back, img2front, img3back, img3front;
    /**
     * Request codes that let onActivityResult tell a camera result (2) from a gallery result (1).
     */
    final int REQUEST_CAMERA = 2;
    final int SELECT_FILE = 1;
    /**
     * Kept as a field because previewCapturedImage reads the bitmap from this same instance after
     * the camera result returns, so it must still hold the instance made in captureImage.
     */
    Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kyc_activity);
        // With a fixed US locale the picked dates always read as MM/dd/yyyy with Western digits,
        // whatever the device language; that text is what Next sends.
        dateFormatter = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        gs = GlobalState.GetGlobalState();
        uc = new UtilityClass();
        context = this;
        // The store must be built before setData, because every flag and label comes from it.
        sharedPreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        // The device language at start-up. It picks the Arabic word order for expiry captions and
        // Arabic nationality names, and is separate from the "Language" preference that
        // setLanguage applies later.
        lang = getResources().getConfiguration().locale.getLanguage();
        UUID = sharedPreferences.getString(Constant.UUID);

        try {
            // getStringExtra returns null rather than throwing when the extra is absent, so back
            // can be null after this. The checks in saveKYCDialogue and onRequestPermissionsResult
            // put the literal first and cope with that; onBackPressed relies on its outer catch
            // instead.
            back = getIntent().getStringExtra("back");
        } catch (Exception x) {
            back = "";
        }
        setData();
    }

    /**
     * Reads all flags first, then binds views, and attaches listeners only to shown fields, so
     * hidden controls never react. Everything sits in one try: an exception at any step, such as a
     * flag that comes back null, ends the rest of setup, including the country list.
     */
    void setData() {
        try {
            isFirstNameRequired = sharedPreferences.getString(Constant.isFirstNameRequired);
            isDOBRequired = sharedPreferences.getString(Constant.isDOBRequired);
            isLastNameRequired = sharedPreferences.getString(Constant.isLastNameRequired);
            isNationalityRequired = sharedPreferences.getString(Constant.isNationalityRequired);
            isCountryOfBirthRequired = sharedPreferences.getString(Constant.isCountryOfBirthRequired);
            isFullAddressRequired = sharedPreferences.getString(Constant.isFullAddressRequired);
            isFullNameRequired = sharedPreferences.getString(Constant.isFullNameRequired);
            isGenderRequired = sharedPreferences.getString(Constant.isGenderRequired);
            uploadyourfrontimagetxt = (TextView) findViewById(R.id.uploadyourfrontimagetxt);
            uploadyourbackimagetxt = (TextView) findViewById(R.id.uploadyourbackimagetxt);

            IDProof1NoLabel = sharedPreferences.getString(Constant.IDProof1NoLabel);
            isIDProof1Required = sharedPreferences.getString(Constant.isIDProof1Required);
            isProof1CopyRequired = sharedPreferences.getString(Constant.isProof1CopyRequired);
            isProof1DoublePaged = sharedPreferences.getString(Constant.isProof1DoublePaged);

            IDProof2NoLabel = sharedPreferences.getString(Constant.IDProof2NoLabel);
            isIDProof2Required = sharedPreferences.getString(Constant.isIDProof2Required);
            isProof2CopyRequired = sharedPreferences.getString(Constant.isProof2CopyRequired);
            isProof2DoublePaged = sharedPreferences.getString(Constant.isProof2DoublePaged);

            IDProof3NoLabel = sharedPreferences.getString(Constant.IDProof3NoLabel);
            isIDProof3Required = sharedPreferences.getString(Constant.isIDProof3Required);
            isProof3CopyRequired = sharedPreferences.getString(Constant.isProof3CopyRequired);
            isProof3DoublePaged = sharedPreferences.getString(Constant.isProof3DoublePaged);

            isProof1ExpiryRequired = sharedPreferences.getString(Constant.isProof1ExpiryRequired);
            isProof2ExpiryRequired = sharedPreferences.getString(Constant.isProof2ExpiryRequired);
            isProof3ExpiryRequired = sharedPreferences.getString(Constant.isProof3ExpiryRequired);

            Translations = sharedPreferences.getString(Constant.Translation);

            // Replaces each stored proof label with its translation for the current language. The
            // translated text then feeds the section titles, expiry captions and upload hints
            // below.
            IDProof1NoLabel = uc.getStringOneIn(IDProof1NoLabel, Translations, lang);
            IDProof2NoLabel = uc.getStringOneIn(IDProof2NoLabel, Translations, lang);
            IDProof3NoLabel = uc.getStringOneIn(IDProof3NoLabel, Translations, lang);

            llfirstname = (LinearLayout) findViewById(R.id.llfirstname);
            lllastname = (LinearLayout) findViewById(R.id.lllastname);
            llfullname = (LinearLayout) findViewById(R.id.llfullname);
            lldob = (LinearLayout) findViewById(R.id.lldob);
            llcountryofbirth = (LinearLayout) findViewById(R.id.llcountryofbirth);
            llnationality = (LinearLayout) findViewById(R.id.llnationality);
            llfulladdress = (LinearLayout) findViewById(R.id.llfulladdress);
            llgender = (LinearLayout) findViewById(R.id.llgender);
            llproof1 = (LinearLayout) findViewById(R.id.llproof1);
            llproof2 = (LinearLayout) findViewById(R.id.llproof2);
            llproof3 = (LinearLayout) findViewById(R.id.llproof3);

            layoutex1 = (LinearLayout) findViewById(R.id.layoutex1);
            layoutex2 = (LinearLayout) findViewById(R.id.layoutex2);
            layoutex3 = (LinearLayout) findViewById(R.id.layoutex3);


            // Next and back are always wired; every other control gets a listener only when its
            // section is shown.
            findViewById(R.id.next).setOnClickListener(this);
            findViewById(R.id.back).setOnClickListener(this);

            dateofbirth = (Button) findViewById(R.id.dateofbirth);
            countryofbirth = (Button) findViewById(R.id.countryofbirth);
            nationality = (Button) findViewById(R.id.nationality);

            ex1 = (Button) findViewById(R.id.expirydate1);
            ex2 = (Button) findViewById(R.id.expirydate2);
            ex3 = (Button) findViewById(R.id.expirydate3);

            male = (RadioButton) findViewById(R.id.male);
            female = (RadioButton) findViewById(R.id.female);

            firstname = (TextView) findViewById(R.id.firstname);
            lastname = (TextView) findViewById(R.id.lastname);
            fullname = (TextView) findViewById(R.id.fullname);
            proof1 = (TextView) findViewById(R.id.proof1);
            proof2 = (TextView) findViewById(R.id.proof2);
            proof3 = (TextView) findViewById(R.id.proof3);

            // The dialogs must exist before any date button is wired, so the first tap already has
            // a dialog to show.
            setDateTimeField();
            // Sections are only ever made visible here and never hidden by code, so a section
            // whose flag is not "true" keeps whatever visibility the layout gives it.
            if (isFirstNameRequired.equalsIgnoreCase("true")) {
                llfirstname.setVisibility(View.VISIBLE);
            }
            if (isDOBRequired.equalsIgnoreCase("true")) {
                lldob.setVisibility(View.VISIBLE);
                dateofbirth.setOnClickListener(this);
            }
            if (isLastNameRequired.equalsIgnoreCase("true")) {
                lllastname.setVisibility(View.VISIBLE);
            }
            if (isGenderRequired.equalsIgnoreCase("true")) {
                llgender.setVisibility(View.VISIBLE);
            }
            if (isNationalityRequired.equalsIgnoreCase("true")) {
                llnationality.setVisibility(View.VISIBLE);
                nationality.setOnClickListener(this);
            }
            if (isCountryOfBirthRequired.equalsIgnoreCase("true")) {
                llcountryofbirth.setVisibility(View.VISIBLE);
                countryofbirth.setOnClickListener(this);
            }
            if (isFullAddressRequired.equalsIgnoreCase("true")) {
                llfulladdress.setVisibility(View.VISIBLE);
            }
            if (isFullNameRequired.equalsIgnoreCase("true")) {
                llfullname.setVisibility(View.VISIBLE);
            }
            if (isIDProof1Required.equalsIgnoreCase("true")) {
                TextView proof1text = (TextView) findViewById(R.id.proof1text);
                proof1text.setText(IDProof1NoLabel);
                llproof1.setVisibility(View.VISIBLE);
                // The expiry button is wired whenever proof 1 is required, even when its expiry
                // section stays hidden.
                ex1.setOnClickListener(this);
                if (isProof1ExpiryRequired.equalsIgnoreCase("true")) {
                    layoutex1.setVisibility(View.VISIBLE);
                    TextView p1nv = (TextView) findViewById(R.id.p1nv);
                    TextView txtex = (TextView) findViewById(R.id.textView45);
                    // Arabic puts the ExpiryDate word before the proof label, and every other
                    // language puts it after; proofs 2 and 3 use the same rule below.
                    if (lang.equalsIgnoreCase("ar"))
                        txtex.setText(getResources().getString(R.string.ExpiryDate) + " " + IDProof1NoLabel);
                    else
                        txtex.setText(IDProof1NoLabel + " " + getResources().getString(R.string.ExpiryDate));
                }
                if (isProof1CopyRequired.equalsIgnoreCase("true")) {
                    img1front = (ImageView) findViewById(R.id.img1front);
                    img1front.setOnClickListener(this);
                    img1front.setVisibility(View.VISIBLE);
                    // The $$ placeholder in the hint string is replaced with the translated proof
                    // 1 label. Only proof 1 sets these two hint texts; proofs 2 and 3 leave them
                    // as they are.
                    uploadyourfrontimagetxt.setText(getResources().getString(R.string.uploadyourfrontimage).replace("$$", IDProof1NoLabel));
                }
                if (isProof1DoublePaged.equalsIgnoreCase("true")) {
                    img1back = (ImageView) findViewById(R.id.img1back);
                    img1back.setOnClickListener(this);
                    img1back.setVisibility(View.VISIBLE);
                    uploadyourbackimagetxt.setText(getResources().getString(R.string.uploadyourbackimage).replace("$$", IDProof1NoLabel));
                }
            }
            if (isIDProof2Required.equalsIgnoreCase("true")) {
                TextView proof2text = (TextView) findViewById(R.id.proof2text);
                proof2text.setText(IDProof2NoLabel);
                llproof2.setVisibility(View.VISIBLE);
                ex2.setOnClickListener(this);
                if (isProof2ExpiryRequired.equalsIgnoreCase("true")) {
                    layoutex2.setVisibility(View.VISIBLE);
                    TextView txtex = (TextView) findViewById(R.id.textView41);
                    if (lang.equalsIgnoreCase("ar"))
                        txtex.setText(getResources().getString(R.string.ExpiryDate) + " " + IDProof2NoLabel);
                    else
                        txtex.setText(IDProof2NoLabel + " " + getResources().getString(R.string.ExpiryDate));
                }
                if (isProof2CopyRequired.equalsIgnoreCase("true")) {
                    img2front = (ImageView) findViewById(R.id.img2front);
                    img2front.setOnClickListener(this);
                    img2front.setVisibility(View.VISIBLE);
                }
                if (isProof2DoublePaged.equalsIgnoreCase("true")) {
                    img2back = (ImageView) findViewById(R.id.img2back);
                    img2back.setOnClickListener(this);
                    img2back.setVisibility(View.VISIBLE);
                }
            }
            if (isIDProof3Required.equalsIgnoreCase("true")) {
                TextView proof3text = (TextView) findViewById(R.id.proof3text);
                proof3text.setText(IDProof3NoLabel);
                llproof3.setVisibility(View.VISIBLE);
                ex3.setOnClickListener(this);
                if (isProof3ExpiryRequired.equalsIgnoreCase("true")) {
                    layoutex3.setVisibility(View.VISIBLE);
                    TextView txtex = (TextView) findViewById(R.id.textView42);
                    if (lang.equalsIgnoreCase("ar"))
                        txtex.setText(getResources().getString(R.string.ExpiryDate) + " " + IDProof3NoLabel);
                    else
                        txtex.setText(IDProof3NoLabel + " " + getResources().getString(R.string.ExpiryDate));
                }
                if (isProof3CopyRequired.equalsIgnoreCase("true")) {
                    img3front = (ImageView) findViewById(R.id.img3front);
                    img3front.setOnClickListener(this);
                    img3front.setVisibility(View.VISIBLE);
                }
                if (isProof3DoublePaged.equalsIgnoreCase("true")) {
                    img3back = (ImageView) findViewById(R.id.img3back);
                    img3back.setOnClickListener(this);
                    img3back.setVisibility(View.VISIBLE);
                }
            }

            // Each entry is split on commas, and its second field is used as the two-letter region
            // code. Java's Locale supplies the display names: an entry whose second field is DE
            // yields Name "Germany", plus the Arabic display name in NameAr. The code is what Next
            // sends, and the names are only shown.
            String[] country_code = getResources().getStringArray(R.array.CountryCodes);
            for (int i = 0; i < country_code.length; i++) {
                CountryEntity country = new CountryEntity();
                country.TwoLetterCode = country_code[i].split(",")[1];
                country.Name = new Locale("en", country_code[i].split(",")[1]).getDisplayCountry(Locale.ENGLISH);
                country.NameAr = new Locale("ar", country_code[i].split(",")[1]).getDisplayCountry(new Locale("ar"));
                countries.add(country);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the whole string against the pattern, case-insensitively. The local part allows
     * letters, digits, underscore, hyphen and plus, in dot-separated groups. After the @ come
     * dot-separated domain labels, and the last label must be two or more letters, so a one-letter
     * ending fails.
     */
    public static boolean isEmailValid(String email) {
        Pattern pattern;
        Matcher matcher;
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the id of the tapped view; each case catches its own exceptions, so one
        // failing control never stops the screen.
        switch (view.getId()) {

            case R.id.back:
                onBackPressed();
                break;
            // Builds a fresh adapter over the shared countries list on each tap. Picking a row
            // stores its position and shows the English Name; cancel closes without touching the
            // earlier choice.
            case R.id.countryofbirth:
                try {
                    CountryAdapter2 adapter = new CountryAdapter2(context, R.layout.denomination_tab1, countries);
                    final Dialog settingsDialog = new Dialog(context, R.style.CustomDialog);
                    // requestFeature has to run before setContentView further down, because
                    // Android rejects window features once content is set.
                    settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View view1 = inflater.inflate(R.layout.country_list_popup1, null, false);
                    TextView title = (TextView) view1.findViewById(com.lordavio.activity.R.id.title);
                    title.setText(getResources().getString(R.string.SelectCountry));

                    ListView lstPayFor = (ListView) view1.findViewById(R.id.listView);
                    lstPayFor.setAdapter(adapter);
                    lstPayFor.requestFocus();
                    lstPayFor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The raw list position is kept and later used as an index into
                            // countries to fetch the two-letter code.
                            selected_cob = position;
                            countryofbirth.setText(countries.get(position).Name);
                            settingsDialog.cancel();
                        }
                    });

                    Button cancel = (Button) view1.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            settingsDialog.cancel();
                        }
                    });

                    settingsDialog.setContentView(view1);
                    settingsDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Same dialog as country of birth, but in Arabic the button shows the name returned by
            // uc.getCountryNameInArabic for the English Name; the stored index works the same way.
            case R.id.nationality:
                try {
                    CountryAdapter2 adapter = new CountryAdapter2(context, R.layout.denomination_tab1, countries);
                    final Dialog settingsDialog = new Dialog(context, R.style.CustomDialog);
                    settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View view1 = inflater.inflate(R.layout.country_list_popup1, null, false);
                    TextView title = (TextView) view1.findViewById(com.lordavio.activity.R.id.title);
                    title.setText(getResources().getString(R.string.SelectCountry));

                    ListView lstPayFor = (ListView) view1.findViewById(R.id.listView);
                    lstPayFor.setAdapter(adapter);
                    lstPayFor.requestFocus();
                    lstPayFor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            selected_nationality = position;
                            if (lang.equalsIgnoreCase("ar"))
                                nationality.setText(uc.getCountryNameInArabic(countries.get(position).Name));
                            else
                                nationality.setText(countries.get(position).Name);
                            settingsDialog.cancel();
                        }
                    });

                    Button cancel = (Button) view1.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            settingsDialog.cancel();
                        }
                    });

                    settingsDialog.setContentView(view1);
                    settingsDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.expirydate1:
                if (gs.LOG)
                    Log.i("OnClick", "expirydate1");
                try {
                    // The minimum is reset on each open to one second before now, so today stays
                    // selectable, past days are blocked, and the limit follows the clock even if
                    // the screen stays open for days. The other two expiry buttons do the same.
                    ex1DatePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 1000);
                    ex1DatePickerDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.expirydate2:
                if (gs.LOG)
                    Log.i("OnClick", "expirydate2");
                try {
                    ex2DatePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 1000);
                    ex2DatePickerDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.expirydate3:
                if (gs.LOG)
                    Log.i("OnClick", "expirydate3");
                try {
                    ex3DatePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 1000);
                    ex3DatePickerDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.dateofbirth:
                if (gs.LOG)
                    Log.i("OnClick", "dateofbirth");
                try {
                    // Date of birth is capped at the current moment on each open, so future days
                    // cannot be picked.
                    dobPickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                    dobPickerDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Runs the checks in a fixed order, and the first failing one shows the same generic
            // error and returns, so nothing is sent until every shown field passes. The local
            // Strings here shadow the TextView fields of the same name, which is why views are
            // looked up again by id.
            case R.id.next:
                try {
                    // Every value starts as an empty string, so hidden or optional fields still
                    // appear in the payload, with empty values.
                    String firstname = "", lastname = "", fullname = "", dob = "", cob = "", nat = "", fadd = "", gender = "",
                            proof1No = "", proof2No = "", proof3No = "", profileid, userid, ex1 = "", ex2 = "", ex3 = "";

                    if (isFirstNameRequired.equalsIgnoreCase("true")) {
                        firstname = ((TextView) findViewById(R.id.firstname)).getText().toString();
                        if (firstname.isEmpty()) {
                            ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                            return;
                        }
                    }
                    if (isLastNameRequired.equalsIgnoreCase("true")) {
                        lastname = ((TextView) findViewById(R.id.lastname)).getText().toString();
                        if (lastname.isEmpty()) {
                            ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                            return;
                        }
                    }
                    if (isFullNameRequired.equalsIgnoreCase("true")) {
                        fullname = ((TextView) findViewById(R.id.fullname)).getText().toString();
                        if (fullname.isEmpty()) {
                            ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                            return;
                        }
                    }
                    if (isDOBRequired.equalsIgnoreCase("true")) {
                        // Reads the button's own text, which only the picker listener writes in
                        // MM/dd/yyyy form; empty text counts as not picked.
                        dob = ((Button) findViewById(R.id.dateofbirth)).getText().toString();
                        if (dob.isEmpty()) {
                            ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                            return;
                        }
                    }
                    if (isCountryOfBirthRequired.equalsIgnoreCase("true")) {
                        if (selected_cob == -1) {
                            ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                            return;
                        }
                        // Sends the two-letter code, not the display name, for the stored index.
                        cob = countries.get(selected_cob).TwoLetterCode;
                    }
                    if (isNationalityRequired.equalsIgnoreCase("true")) {
                        if (selected_nationality == -1) {
                            ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                            return;
                        }
                        nat = countries.get(selected_nationality).TwoLetterCode;

                    }
                    if (isFullAddressRequired.equalsIgnoreCase("true")) {
                        fadd = ((TextView) findViewById(R.id.fulladdress)).getText().toString();
                        if (fadd.isEmpty()) {
                            ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                            return;
                        }
                    }
                    if (isGenderRequired.equalsIgnoreCase("true")) {
                        // If neither radio is checked, the form is blocked; otherwise "Male" is
                        // sent when male is checked and "Female" in every other case.
                        if (!(male.isChecked() || female.isChecked())) {
                            ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                            return;
                        } else
                            gender = male.isChecked() ? "Male" : "Female";
                    }
                    if (isIDProof1Required.equalsIgnoreCase("true")) {
                        // The front copy, back copy and expiry of a proof are checked only inside
                        // this block, so they are skipped entirely when the proof itself is not
                        // required.
                        proof1No = proof1.getText().toString();
                        if (proof1No.isEmpty()) {
                            ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                            return;
                        }
                        if (isProof1CopyRequired.equalsIgnoreCase("true")) {
                            // An empty slot means onActivityResult or previewCapturedImage never
                            // stored a picture for this face.
                            if (IDProof1Image1.isEmpty()) {
                                ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                                if (gs.LOG)
                                    Log.i("Image", "f1");
                                return;
                            }
                        }
                        if (isProof1DoublePaged.equalsIgnoreCase("true")) {
                            if (IDProof1Image2.isEmpty()) {
                                ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                                if (gs.LOG)
                                    Log.i("Image", "b1");
                                return;
                            }
                        }
                        if (isProof1ExpiryRequired.equalsIgnoreCase("true")) {
                            ex1 = ((Button) findViewById(R.id.expirydate1)).getText().toString();
                            if (ex1.isEmpty()) {
                                ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                                return;
                            }
                        }
                    }
                    if (isIDProof2Required.equalsIgnoreCase("true")) {
                        proof2No = proof2.getText().toString();
                        if (proof2No.isEmpty()) {
                            ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                            return;
                        }
                        if (isProof2CopyRequired.equalsIgnoreCase("true")) {
                            if (IDProof2Image1.isEmpty()) {
                                ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                                if (gs.LOG)
                                    Log.i("Image", "f2");
                                return;
                            }
                        }
                        if (isProof2DoublePaged.equalsIgnoreCase("true")) {
                            if (IDProof2Image2.isEmpty()) {
                                ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                                if (gs.LOG)
                                    Log.i("Image", "b2");
                                return;
                            }
                        }
                        if (isProof2ExpiryRequired.equalsIgnoreCase("true")) {
                            ex2 = ((Button) findViewById(R.id.expirydate2)).getText().toString();
                            if (ex2.isEmpty()) {
                                ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                                return;
                            }
                        }
                    }
                    if (isIDProof3Required.equalsIgnoreCase("true")) {
                        proof3No = proof3.getText().toString();
                        if (proof3No.isEmpty()) {
                            ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                            return;
                        }
                        if (isProof3CopyRequired.equalsIgnoreCase("true")) {
                            if (IDProof3Image1.isEmpty()) {
                                ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                                if (gs.LOG)
                                    Log.i("Image", "f3");
                                return;
                            }
                        }
                        if (isProof3DoublePaged.equalsIgnoreCase("true")) {
                            if (IDProof3Image2.isEmpty()) {
                                ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                                if (gs.LOG)
                                    Log.i("Image", "b3");
                                return;
                            }
                        }
                        if (isProof3ExpiryRequired.equalsIgnoreCase("true")) {
                            ex3 = ((Button) findViewById(R.id.expirydate3)).getText().toString();
                            if (ex3.isEmpty()) {
                                ShowErrorDialog.ShowErrorDialog(getResources().getString(R.string.ERRFillProperDetials), context);
                                return;
                            }
                        }
                    }
                    // The profile and user ids from preferences go into the payload next to the
                    // form data; empty form values are sent as they are.
                    profileid = sharedPreferences.getString(Constant.ProfileID);
                    userid = sharedPreferences.getString(Constant.UserID);
                    JSONObject KYCObject = new JSONObject();
                    KYCObject.put("firstname", firstname);
                    KYCObject.put("lastname", lastname);
                    KYCObject.put("fullname", fullname);
                    KYCObject.put("dob", dob);
                    KYCObject.put("gender", gender);
                    KYCObject.put("Nationality", nat);
                    KYCObject.put("PlaceOfBirth", cob);
                    KYCObject.put("profileid", profileid);
                    KYCObject.put("userid", userid);
                    KYCObject.put("Address", fadd);
                    KYCObject.put("IDProof1Image1", IDProof1Image1);
                    KYCObject.put("IDProof1Image2", IDProof1Image2);
                    KYCObject.put("IDProof1No", proof1No);
                    KYCObject.put("Proof1Expiry", ex1);
                    KYCObject.put("IDProof2Image1", IDProof2Image1);
                    KYCObject.put("IDProof2Image2", IDProof2Image2);
                    KYCObject.put("IDProof2No", proof2No);
                    KYCObject.put("Proof2Expiry", ex2);
                    KYCObject.put("IDProof3Image1", IDProof3Image1);
                    KYCObject.put("IDProof3Image2", IDProof3Image2);
                    KYCObject.put("IDProof3No", proof3No);
                    KYCObject.put("Proof3Expiry", ex3);

                    if (gs.LOG)
                        Log.i("FINAL_KYCObject", KYCObject.toString());

                    (new KYCService(KYCObject)).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Each image tap records the proof number (IMAGE 1 to 3) and the face before the
            // permission check. Both must be set first, because the result handlers read them only
            // after the camera or gallery returns.
            case R.id.img1back:
                try {
                    frontimg = false;
                    IMAGE = 1;
                    AskPermission();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.img1front:
                try {
                    frontimg = true;
                    IMAGE = 1;
                    AskPermission();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.img2back:
                try {
                    frontimg = false;
                    IMAGE = 2;
                    AskPermission();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.img2front:
                try {
                    frontimg = true;
                    IMAGE = 2;
                    AskPermission();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.img3back:
                try {
                    frontimg = false;
                    IMAGE = 3;
                    AskPermission();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.img3front:
                try {
                    frontimg = true;
                    IMAGE = 3;
                    AskPermission();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Parses the service reply. Codes "0", 5085, 5087, 8508 and 8509 all count as success and
     * store the KYC id and rating; session-ending codes go to the logout dialog; anything else
     * shows the localized error text.
     */
    void setKYCResponse(String response) {
        try {
            JSONObject KYCActivityResp = new JSONObject(response);
            JSONObject stat = KYCActivityResp.getJSONObject("status");
            String code = stat.getString("statuscode");
            // The saved language is applied again before any message is built, because resource
            // string lookups follow the current configuration.
            if (sharedPreferences.getString("Language").equalsIgnoreCase("ar"))
                setLanguage("ar");
            else
                setLanguage("en");
            // If a success code arrives without profileKYCid or KYCRating, getString throws before
            // any put, so nothing is stored and the catch shows the generic error.
            if (code.equals("0") || code.equalsIgnoreCase("5085") || code.equalsIgnoreCase("5087") || code.equalsIgnoreCase("8508") || code.equalsIgnoreCase("8509")) {
                JSONObject resp = KYCActivityResp.getJSONObject("response");
                String ProfileKYCId = resp.getString("profileKYCid");
                String KYCRating = resp.getString("KYCRating");
                sharedPreferences.put(Constant.ProfileKYCId, ProfileKYCId);
                sharedPreferences.put(Constant.KYCRating, KYCRating);
                sharedPreferences.put(Constant.KYC, "true");
                String msg = stat.getString("statusdescription");
                String translations = stat.getString("Translations");
                // The success text goes through uc.getString with the translation table as its
                // first argument, while the error branches below call getStringOneIn with the
                // message first.
                msg = uc.getString(translations, msg, lang);
                saveKYCDialogue(msg);
            } else {
                // The codes compared here come from the global state; a match shows the logout
                // variant of the dialog and returns before the plain error path.
                if (code.equals(gs.SIGNOUTERRORCODE) || code.equals(gs.INACTIVECODE) || code.equals(gs.ConsecutiveError)) {
                    String msg = stat.getString("statusdescription");
                    String translations = stat.getString("Translations");
                    msg = uc.getStringOneIn(msg, translations, lang);
                    ShowErrorDialog.ShowErrorDialogLogOut(msg, context);
                    return;
                }
                String msg = stat.getString("statusdescription");
                String translations = stat.getString("Translations");
                msg = uc.getStringOneIn(msg, translations, lang);
                ShowErrorDialog.ShowErrorDialog(msg, context);
            }

        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);

        }
    }

    /**
     * Both camera and storage must be granted, and a value of 0 equals PERMISSION_GRANTED. Below
     * API 23 there are no runtime grants, so the chooser opens at once. Otherwise request code 102
     * is used, and onRequestPermissionsResult reopens the chooser only if both are granted.
     */
    private void AskPermission() {
        try {
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (Build.VERSION.SDK_INT >= 23) {
                if (storagePermission == 0 && cameraPermission == 0) {
                    selectImage();
                } else {
                    ActivityCompat.requestPermissions(this, permissions, 102);
                }
            } else {
                selectImage();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * grantResults follows the order of the requested array, camera then storage, and both must be
     * granted. A denial does nothing, so the user has to tap again. Code 103 comes from
     * saveKYCDialogue and resumes the post-save navigation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 102: {
                // The length check also covers an empty results array, which Android delivers when
                // the request is interrupted.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    selectImage();
                }
                break;
            }
            case 103: {
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if ("yes".equalsIgnoreCase(back))
                        finish();
                    else
                        CallMyMoney();
                }
            }
        }
    }

    /**
     * -1 until the first image tap. Only 1, 2 and 3 match a branch in the result handlers, so any
     * other value drops the picture without an error.
     */
    int IMAGE = -1;

    /**
     * The item order must match the index checks in the listener: 0 opens the camera, 1 the
     * gallery picker with SELECT_FILE, and 2 just closes.
     */
    private void selectImage() {
        try {
            final CharSequence[] items = {getResources().getString(R.string.TakePhoto), getResources().getString(R.string.ChooseFromLibrary), getResources().getString(R.string.Cancel)};
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(getResources().getString(R.string.AddPhoto));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {
                        captureImage();
                    } else if (item == 1) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(
                                Intent.createChooser(intent, "Select File"),
                                SELECT_FILE);
                    } else if (item == 2) {
                        dialog.dismiss();
                    }
                    // The dialog closes for every choice, including cancel.
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The saved language is applied again after returning from the external screen. Only RESULT_OK
     * is handled, so a cancelled pick keeps the earlier picture. Camera results go to
     * previewCapturedImage; gallery results are resolved to a file path, downsampled,
     * JPEG-compressed and stored as Base64.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (sharedPreferences.getString("Language").equalsIgnoreCase("ar"))
                setLanguage("ar");
            else
                setLanguage("en");
            if (resultCode == RESULT_OK) {
                if (requestCode == REQUEST_CAMERA) {
                    previewCapturedImage();
                } else if (requestCode == SELECT_FILE) {
                    Uri selectedImageUri = data.getData();
                    // The DATA column gives a file path, which is decoded directly from disk
                    // below.
                    String[] projection = {MediaStore.MediaColumns.DATA};
                    CursorLoader cursorLoader = new CursorLoader(this, selectedImageUri, projection, null, null,
                            null);
                    Cursor cursor = cursorLoader.loadInBackground();
                    int column_index = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String selectedImagePath = cursor.getString(column_index);
                    cursor.close();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without allocating any
                    // pixels, so the sample size can be chosen first.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(selectedImagePath, options);
                    // Downsample by powers of two while both sides stay at least twice the target size
                    final int REQUIRED_SIZE = 200;
                    // Example: for a 3000x2000 picture, scale moves from 1 to 2 (1500 and 1000
                    // halves), to 4 (750 and 500), to 8 (375 and 250), then stops because 3000/8/2
                    // = 187 is below 200. The picture decodes at about 375x250.
                    int scale = 1;
                    while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                            && options.outHeight / scale / 2 >= REQUIRED_SIZE)
                        scale *= 2;
                    options.inSampleSize = scale;
                    options.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(selectedImagePath, options);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Gallery pictures go out as JPEG at quality 50, while camera pictures go
                    // through BitMapToString as PNG.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                    byte[] byte_arr = stream.toByteArray();
                    if (frontimg) {
                        // Base64.DEFAULT breaks lines every 76 characters, so newlines are
                        // stripped to keep each payload a single JSON string value.
                        String imageStr = Base64.encodeToString(byte_arr, Base64.DEFAULT).replace("\n", "");
                        if (IMAGE == 1) {
                            img1front.setImageBitmap(bitmap);
                            IDProof1Image1 = imageStr;
                        } else if (IMAGE == 2) {
                            img2front.setImageBitmap(bitmap);
                            IDProof2Image1 = imageStr;
                        } else if (IMAGE == 3) {
                            img3front.setImageBitmap(bitmap);
                            IDProof3Image1 = imageStr;
                        }
                        if (gs.LOG)
                            Log.i("frontimage", imageStr);
                    } else {
                        String imageStr = Base64.encodeToString(byte_arr, Base64.DEFAULT).replace("\n", "");
                        if (IMAGE == 1) {
                            img1back.setImageBitmap(bitmap);
                            IDProof1Image2 = imageStr;
                        } else if (IMAGE == 2) {
                            img2back.setImageBitmap(bitmap);
                            IDProof2Image2 = imageStr;
                        } else if (IMAGE == 3) {
                            img3back.setImageBitmap(bitmap);
                            IDProof3Image2 = imageStr;
                        }
                        if (gs.LOG)
                            Log.i("backimage", imageStr);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "yes" means the caller wants this screen simply finished instead of navigating to the main
     * or login screen.
     */
    String back = "";

    /**
     * super.onBackPressed finishes this activity first; the code below only chooses which screen
     * to start next.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try {
            if (back.equalsIgnoreCase("yes")) {
                finish();
            } else {
                try {
                    if (sharedPreferences.getString("Language").equalsIgnoreCase("ar"))
                        setLanguage("ar");
                    else
                        setLanguage("en");
                    // An active account opens the main tab screen; otherwise login opens with
                    // ReturnBackOnSamePage set to true.
                    if (sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                        String pass = sharedPreferences.getString(Constant.WalletPassword);
                        uc.encryptPWD(pass);
                        Intent calc = new Intent(context, OneInTabActivity.class);
                        startActivity(calc);
                    } else {
                        Intent i = new Intent(context, LoginActivity.class);
                        i.putExtra("ReturnBackOnSamePage", true);
                        context.startActivity(i);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uc.ShowErrorDialog(context.getResources().getString(R.string.ERRSomeProblemOccured), context);
                }
            }
        } catch (Exception e) {
            // Reached, for example, when back is null. The Active flag then chooses between the
            // profile screen and login.
            if (sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                Intent i = new Intent(context, ProfileActivity.class);
                context.startActivity(i);
            } else {
                Intent i = new Intent(context, LoginActivity.class);
                i.putExtra("ReturnBackOnSamePage", true);
                context.startActivity(i);
            }
        }
    }

    /**
     * Name of the picture subfolder created by getOutputMediaFile, also used as its log tag.
     */
    private static final String IMAGE_DIRECTORY_NAME = "Zentora";

    /**
     * Wraps the file in a content Uri through FileProvider. The authority string must match a
     * provider declared in the app manifest, or getUriForFile throws.
     */
    public Uri getOutputMediaFileUri(int type) {
        return FileProvider.getUriForFile(context, "com.lordavio.activity.provider", getOutputMediaFile(type));
    }

    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * Returns null when the folder cannot be created or when type is not MEDIA_TYPE_IMAGE, so
     * callers must expect null. Otherwise the file sits under the public Pictures directory.
     */
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(IMAGE_DIRECTORY_NAME, "Oops! Failed create "
                        + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        File mediaFile;

        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Takes the bitmap from the camera instance made in captureImage and encodes it as PNG Base64
     * without newlines. It stores the result in the slot picked by frontimg and IMAGE, the same
     * way the gallery path does.
     */
    private void previewCapturedImage() {
        try {
            Bitmap bitmap = camera.getCameraBitmap();
            if (frontimg) {
                String imageStr = BitMapToString(bitmap).replace("\n", "");
                if (IMAGE == 1) {
                    img1front.setImageBitmap(bitmap);
                    IDProof1Image1 = imageStr;
                } else if (IMAGE == 2) {
                    img2front.setImageBitmap(bitmap);
                    IDProof2Image1 = imageStr;
                } else if (IMAGE == 3) {
                    img3front.setImageBitmap(bitmap);
                    IDProof3Image1 = imageStr;
                }
                if (gs.LOG)
                    Log.i("frontimage", imageStr);
            } else {
                String imageStr = BitMapToString(bitmap).replace("\n", "");
                if (IMAGE == 1) {
                    img1back.setImageBitmap(bitmap);
                    IDProof1Image2 = imageStr;
                } else if (IMAGE == 2) {
                    img2back.setImageBitmap(bitmap);
                    IDProof2Image2 = imageStr;
                } else if (IMAGE == 3) {
                    img3back.setImageBitmap(bitmap);
                    IDProof3Image2 = imageStr;
                }
                if (gs.LOG)
                    Log.i("backimage", imageStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to the Uri's own path when the query returns no cursor; otherwise it returns the
     * DATA column of the first row.
     */
    private String getRealPathFromURI(Uri contentUri, Activity context) {
        Cursor cursor = context.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        }
    }

    /**
     * The request code given here is REQUEST_CAMERA, which onActivityResult matches to call
     * previewCapturedImage. A new instance replaces any earlier one in the field, and the
     * millisecond suffix makes each shot's name distinct. Failures show the generic error.
     */
    private void captureImage() {
        try {
            camera = new Camera.Builder().resetToCorrectOrientation(true).setTakePhotoRequestCode(REQUEST_CAMERA).setDirectory("Brixa Cash").setName("BrixaCash_" + System.currentTimeMillis()).setImageFormat("png").setCompression(75).setImageHeight(200).build(this);
            camera.takePicture();
        } catch (Exception e) {
            e.printStackTrace();
            uc.ShowErrorDialog(context.getResources().getString(R.string.ERRSomeProblemOccured), context);
        }
    }

    /**
     * PNG is lossless, so the quality value of 100 is ignored. The Base64.DEFAULT output contains
     * line breaks, which callers strip.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] b = baos.toByteArray();
        String temp = Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }

    /**
     * Reads the EXIF orientation from the file at the Uri's path, so it only works for Uris backed
     * by a real file path. A missing tag defaults to ORIENTATION_NORMAL and returns the input
     * unchanged.
     */
    private Bitmap rotateImageIfRequired(Bitmap img, Uri imgUri)
            throws IOException {
        MyLog.i("imagepath", imgUri.getPath());
        File file = new File(imgUri.getPath());
        MyLog.i("filepath", file.getAbsolutePath());
        ExifInterface ei = new ExifInterface(file.getAbsolutePath());
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    /**
     * Example: a 400x300 bitmap rotated 90 degrees comes back 300x400. The input is recycled, so
     * callers must use only the returned bitmap.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(),
                img.getHeight(), matrix, true);
        img.recycle();
        return rotatedImg;
    }

    /**
     * Changes the locale on the shared Resources configuration, so every later getString in this
     * process follows the new language.
     */
    void setLanguage(String language) {
        Resources res = getResources();
        DisplayMetrics metric = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = new Locale(language);
        res.updateConfiguration(conf, metric);
    }

    /**
     * All four dialogs start on today's date from one shared Calendar. monthOfYear is zero-based
     * and the formatter corrects it: month index 2 and day 5 become 03/05 followed by the
     * four-digit year.
     */
    private void setDateTimeField() {

        Calendar newCalendar = Calendar.getInstance();
        dobPickerDialog = new DatePickerDialog(this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                dateofbirth.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        ex1DatePickerDialog = new DatePickerDialog(this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                ex1.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        ex2DatePickerDialog = new DatePickerDialog(this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                ex2.setText(dateFormatter.format(newDate.getTime()));

            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        ex3DatePickerDialog = new DatePickerDialog(this, R.style.DialogTheme, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                ex3.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

    }

    /**
     * An active account opens the main tab screen, and the same screen opens in either language
     * branch; otherwise login opens with ReturnBackOnSamePage set to false, unlike the true used
     * by onBackPressed.
     */
    private void CallMyMoney() {
        try {
            if (sharedPreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                if (lang.equalsIgnoreCase("ar")) {
                    Intent log = new Intent(context, OneInTabActivity.class);
                    startActivity(log);

                } else {
                    Intent i = new Intent(context, OneInTabActivity.class);
                    startActivity(i);
                }
            } else {
                Intent i = new Intent(context, LoginActivity.class);
                i.putExtra("ReturnBackOnSamePage", false);
                startActivity(i);
            }

        } catch (
                Exception e
                )

        {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }
    }

    /**
     * The dialog cannot be cancelled, so only the done button leaves it. Done dismisses it and
     * checks camera and storage again. If both are granted, or below API 23, it finishes or
     * navigates according to back; otherwise it requests them with code 103 and
     * onRequestPermissionsResult resumes.
     */
    public void saveKYCDialogue(String message) {
        Dialog dialog = new Dialog(KYCActivity.this);
        dialog.setContentView(R.layout.done_popup);
        dialog.setCancelable(false);
        // A transparent window background lets the done_popup layout's own shape show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView txtMsg = (TextView) dialog.findViewById(R.id.txtMsg);
        txtMsg.setText(message);
        dialog.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    int cameraPermission = ContextCompat.checkSelfPermission(KYCActivity.this, Manifest.permission.CAMERA);
                    int storagePermission = ContextCompat.checkSelfPermission(KYCActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (storagePermission == 0 && cameraPermission == 0) {
                            if ("yes".equalsIgnoreCase(back))
                                finish();
                            else
                                CallMyMoney();
                        } else {
                            ActivityCompat.requestPermissions(KYCActivity.this, permissions, 103);
                        }
                    } else {

                        if ("yes".equalsIgnoreCase(back))
                            finish();
                        else
                            CallMyMoney();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * Holds the finished KYC JSON. It shows a loading dialog, calls the SaveKYC service off the UI
     * thread, then hides the dialog and passes the reply to setKYCResponse.
     */
    public class KYCService extends AsyncTask<String, Integer, String> {
        JSONObject obj;

        public KYCService(JSONObject obj) {
            this.obj = obj;
        }

        Dialog LDialog;

        @Override
        protected void onPreExecute() {
            LDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Any reply that is not valid JSON, including null, ends in setKYCResponse's catch
            // with the generic error.
            String res = uc.getOneInServices("SaveKYC", obj, context);
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            // The loading dialog is hidden first, whatever the outcome, before any result or error
            // dialog appears.
            uc.hideDialog(LDialog);
            try {
                setKYCResponse(res);
            } catch (Exception e) {
                e.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }
    }
}
