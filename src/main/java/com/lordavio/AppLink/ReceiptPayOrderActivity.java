/*
 * Shows the result screen of a payment, filling it from intent extras ("Result", "Status",
 * "Object") and from values kept in SecurePreferences, and choosing a success, in-process or
 * failed icon from the status text. A snackbar offers to save the receipt. Accepting it runs
 * AskPermission, which either calls Save at once or requests storage permission with code 102 and
 * lets onRequestPermissionsResult call Save. Save renders the result layout to a PNG on external
 * storage and has the media scanner index it. Home and back both return to MainActivity with the
 * activities above it cleared.
 */
package com.lordavio.AppLink;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.model.KnetReurnResponse;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.ImageLoaderList;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class ReceiptPayOrderActivity extends Activity {
    /**
     * Text from the "Result" extra, read as HTML once its newlines become <br>.
     */
    String result = "";
    /**
     * Compared with "True" and "Inprocess"; any other value is shown as a failure.
     */
    String Status = "";
    Context context;
    TextView resultText, servicestatus, date, mobilenumber, amount, customersupport, whatsapp;
    CoordinatorLayout coordinatorLayout;
    KnetReurnResponse obj;
    ImageLoaderList mImageLoader;
    SecurePreferences securePreferences;
    GlobalState gs;
    UtilityClass uc;
    /**
     * formattedDate is set once in onCreate for the date label; Save builds its own file-name
     * stamp separately.
     */
    String support, whatsppsupport, formattedDate, lang;
    LinearLayout favouritelayout;
    MediaScannerConnection msConn = null;

    /**
     * The support numbers, the mobile number and the ad settings all come from SecurePreferences,
     * so it is opened before the views are filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receiptactivity);
        this.gs = GlobalState.GetGlobalState();
        this.uc = new UtilityClass();
        // getStringExtra gives null for a missing extra; the later replaceAll or equals would then
        // throw, and the catch below skips the rest of the view setup.
        result = getIntent().getStringExtra("Result");
        Status = getIntent().getStringExtra("Status");
        obj = (KnetReurnResponse) getIntent().getSerializableExtra("Object");
        context = this;


        lang = this.getResources().getConfiguration().locale.getLanguage().toLowerCase();
        // The preference file name and keys come from GlobalState; every stored value read in this
        // class goes through this instance.
        securePreferences = new SecurePreferences(context, gs.PREF_NAME,
                gs.SHAREDKEY, gs.KEYSEC);

        final Calendar c = Calendar.getInstance();


        // Locale.ENGLISH keeps the digits in Latin form whatever the device language is.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        formattedDate = df.format(c.getTime());
        try {
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorlayout);
            mImageLoader = new ImageLoaderList(context);
            customersupport = (TextView) findViewById(R.id.customersupport);
            whatsapp = (TextView) findViewById(R.id.whatsapp);
            mobilenumber = (TextView) findViewById(R.id.mobilenumber);
            amount = (TextView) findViewById(R.id.amount);
            servicestatus = (TextView) findViewById(R.id.servicestatus);
            resultText = (TextView) findViewById(R.id.resultText);
            date = (TextView) findViewById(R.id.date);
            support = securePreferences
                    .getString("support");
            whatsppsupport = securePreferences.getString("whatsppsupport");

            // CPosition of -1 means no country entry is selected, and the support line is hidden.
            // The number shown comes from that country entry, but the tap handler dials the stored
            // "support" value.
            if (gs.CPosition != -1) {

                customersupport.setText(getString(R.string.CustomerSupport) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n");
                customersupport.setVisibility(View.VISIBLE);
            } else {
                customersupport.setVisibility(View.GONE);
            }
            // The label is filled but hidden; its click handler is still attached below.
            whatsapp.setText(getString(R.string.WhatsApp) + ": +" + whatsppsupport);
            whatsapp.setVisibility(View.GONE);

            customersupport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {


                        // ACTION_CALL dials without confirmation and needs the CALL_PHONE
                        // permission; without it startActivity throws SecurityException, which is
                        // only printed.
                        Intent i = new Intent(Intent.ACTION_CALL);
                        i.setData(Uri.parse("tel:" + support));
                        context.startActivity(i);

                    } catch (SecurityException e) {
                        e.printStackTrace();
                    }
                }
            });


            whatsapp
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {

                            try {

                                // The number is read again at click time, and the contacts insert
                                // screen opens prefilled with a fixed name and the number with a
                                // "+" in front.
                                String id = securePreferences.getString("whatsppsupport");
                                Intent i = new Intent(ContactsContract.Intents.Insert.ACTION);
                                i.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                                i.putExtra(ContactsContract.Intents.Insert.NAME, String.valueOf("Sample Wallet WhatsApp Support"))
                                        .putExtra(ContactsContract.Intents.Insert.PHONE, "+" + id);
                                startActivity(i);
                            } catch (
                                    Exception ee
                                    )

                            {
                                ee.printStackTrace();
                            }
                        }

                    });

            String mobile = securePreferences
                    .getString(Constant.Mobile);

            mobilenumber.setText(mobile);
            // obj is the serialized "Object" extra; if it is absent, this line throws and the
            // catch below ends the setup.
            amount.setText(obj.Amount + " " + obj.CurrencyCode);
            date.setText(formattedDate);

            // Html.fromHtml treats raw newlines as spaces, so they become <br> to keep the line
            // breaks.
            result = result.replaceAll("\n", "<br>");

            // The two-argument fromHtml exists from API 24; older devices use the single-argument
            // form.
            if (Build.VERSION.SDK_INT >= 24) {
                resultText.setText(Html.fromHtml(result, Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
            } else {
                resultText.setText(Html.fromHtml(result), TextView.BufferType.SPANNABLE);
            }

            ImageView successsymbol = (ImageView) findViewById(R.id.successsymbol);
            // For example, "Inprocess" shows the success icon with the in-process text, while
            // "False" shows the failed icon and red "Failed" text.
            if (Status.equals("True")) {
                successsymbol.setImageResource(R.drawable.success_symbol);
                servicestatus.setText(getString(R.string.successR));
            } else if (Status.equals("Inprocess")) {
                successsymbol.setImageResource(R.drawable.success_symbol);
                servicestatus.setText(getString(R.string.inprocessR));
            } else {
                successsymbol.setImageResource(R.drawable.failed_icon);
                servicestatus.setText(getString(R.string.Failed));
                servicestatus.setTextColor(Color.parseColor("#FF0000"));
            }

            ImageView home = (ImageView) findViewById(R.id.home);
            home.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(context, MainActivity.class);
                    // CLEAR_TOP brings an existing MainActivity forward and drops the activities
                    // above it; finish then closes this receipt.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                }
            });

            SetAdImage();
        } catch (Exception ex) {
            ex.printStackTrace();
        } // end catch


        // The offer stays on screen for 10000 ms, and its Save action starts the permission check.
        // It is shown even when the setup above failed partway.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.doYouWantToSaveReceipt), 10000)
                .setAction(getString(R.string.save), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AskPermission();
                    }
                });

        snackbar.show();


    }
    /**
     * Runtime permission checks apply from API 23; older devices grant storage at install, so Save
     * runs directly. Request code 102 must match the case in onRequestPermissionsResult.
     */
    private void AskPermission() {
        try {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, permissions, 102);
                } else {
                    Save();

                }
            } else {
                Save();
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {


            case 102: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Save();

                }

                return;
            }


        }
    }

    /**
     * Shows the stored ad image, or hides the whole ad block when no image is stored.
     */
    void SetAdImage() {
        try {

            String AdImage = securePreferences
                    .getString(Constant.AdImage);


            String udid_id = securePreferences
                    .getString("UDID_ID");
            if (!AdImage.isEmpty()) {
                final RoundedImageView adimage = (RoundedImageView) findViewById(R.id.adimage);

                String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

                // The click target is "<stored
                // URL>?os=Android&version=<versionName>&udidid=<UDID_ID>".
                final String AdURL = securePreferences
                        .getString(Constant.AdURL) + "?os=Android&version=" + versionName + "&udidid=" + udid_id;
                // The bare stored URL is kept for the emptiness check, since AdURL is never empty
                // once the query is appended.
                final String AdEmptyCheck = securePreferences
                        .getString(Constant.AdURL);
                adimage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AdEmptyCheck.isEmpty() && AdEmptyCheck != null) {

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AdURL));

                            ReceiptPayOrderActivity.this.startActivity(intent);
                        }
                    }
                });
                // The image is loaded through ImageLoaderList.
                mImageLoader.DisplayImage(AdImage, adimage);
            } else {
                LinearLayout advertizement = (LinearLayout) findViewById(R.id.advertizement);

                advertizement.setVisibility(View.GONE);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Expects JSON with status.statuscode. "0" shows the added-to-favourite dialog, any other code
     * shows the generic error, and a parse failure is only printed.
     */
    void ServiceAddData(String xml) {
        try {
            JSONObject jobj = new JSONObject(xml);
            JSONObject status = jobj.getJSONObject("status");
            String errorcode = status.getString("statuscode");
            if (errorcode.equals("0")) {
                uc.ShowErrorDialog(R.string.AddedToFavourite, context);

            } else {
                uc.ShowErrorDialog(R.string.ERRSomeProblemOccured, context);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captures the result layout as it is drawn now, through its drawing cache, and writes it as a
     * PNG.
     */
    void Save() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.result);
        layout.setDrawingCacheEnabled(true);
        Bitmap b = layout.getDrawingCache();
        String fname = "";// Name of the photo.
        File file;

        final Calendar c = Calendar.getInstance();


        // Names are precise to the second, so two saves within one second use the same path;
        // createNewFile then returns false and the stream overwrites the earlier file.
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.ENGLISH);
        String formattedDate = df.format(c.getTime());

        String root = Environment.getExternalStorageDirectory().toString();

        File myDir = new File(root + "/SampleWallet");
        // mkdir creates only this one level under the external storage root.
        if (!myDir.exists()) {
            myDir.mkdir();
        }
        fname = "SampleWallet_+" + formattedDate + "";

        file = new File(root + "/SampleWallet/" + fname + ".png");
        try {
            file.createNewFile();
            FileOutputStream ostream = new FileOutputStream(file);
            try {
                b.compress(Bitmap.CompressFormat.PNG, 40  /*ignored for PNG*/, ostream);
            } finally {
                ostream.close();
            }
            // Without the scan broadcast, gallery apps would not list the new file until the next
            // media scan.
            scanPhoto(file.toString());
            // Any failure in creating or writing the file ends in the not-saved snackbar instead.
            Snackbar.make(coordinatorLayout, getString(R.string.ReceiptSaved), Snackbar.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Snackbar.make(coordinatorLayout, getString(R.string.ReceiptUnSaved), Snackbar.LENGTH_SHORT).show();
        }
    }

    public void scanPhoto(final String imageFileName) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(imageFileName));
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }


    /**
     * Shows a loading dialog, calls the "AddQuickPayUserServiecs" service off the main thread
     * through UtilityClass, then hides the dialog and passes a successful reply to ServiceAddData.
     */
    public class AddQuickPayServicesAsync extends AsyncTask<String, Integer, String> {


        String input;

        String uuid, udid_id;
        Dialog loadingDialog;


        public AddQuickPayServicesAsync(String data, String userID, String udidid) {
            input = data;
            uuid = userID;
            udid_id = udidid;
        }

        @Override
        protected void onPreExecute() {

            loadingDialog = uc.showDialog(context);

        }

        @Override
        protected String doInBackground(String... paramArrayOfParams) {
            return uc.getServices("AddQuickPayUserServiecs", input, context);
        } // end doInBackground

        @Override
        protected void onPostExecute(String result) {
            if (GlobalState.LOG)
                Log.i("RESPONSESSSSS", result);

            uc.hideDialog(loadingDialog);


            if (result.startsWith("OK")) {
                // response is "OK:::<json>"
                String xml = result.split(":::")[1];
                ServiceAddData(xml);

            }

        } // end onPostExecute

    }


    @Override
    public void onBackPressed() {

        // The MainActivity launch comes first; super.onBackPressed then finishes this activity.
        Intent in = new Intent(ReceiptPayOrderActivity.this,
                MainActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(in);

        super.onBackPressed();

    }


}
