/*
 * Displays a payment receipt built from the intent extras "ServicePaymentDetails", "Result" and
 * "Status", and shows a status icon, the current time, an optional instructions popup and an ad.
 * The save button calls askPermission, which reaches saveReceipt either directly or through
 * onRequestPermissionsResult once access is granted. saveReceipt renders the receipt layout to a
 * JPEG on external storage and passes it to scanPhoto so the media scanner picks it up. Both the
 * OK button and back navigation return to MainActivity.
 */
package com.lordavio.payment_receipt;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavio.activity.R;
import com.lordavio.ads.IsysAds;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ReceiptActivity extends Activity {

    Context context;

    ServicePaymentEntity servicePayment;

    /**
     * Receipt text as received, which is converted to HTML further down.
     */
    String resultt = "";
    boolean close = true;
    GlobalState gs;
    TextView textView4;
    UtilityClass uc;
    String Status;

    /**
     * Request code that onRequestPermissionsResult matches against to continue the save.
     */
    final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    MediaScannerConnection msConn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.receipt_activity);
        gs = GlobalState.GetGlobalState();
        uc = new UtilityClass();
        context = this;



        textView4 = (TextView) findViewById(R.id.textView4);

        // All three extras must be present: servicePayment, Status and resultt are dereferenced
        // without null checks.
        servicePayment = (ServicePaymentEntity) getIntent().getSerializableExtra("ServicePaymentDetails");
        Bundle bundle = getIntent().getExtras();

        resultt = getIntent().getStringExtra("Result");
        Status = bundle.getString("Status");

        if (GlobalState.LOG)
            Log.i("res data is is is is is", "" + resultt);
        String STATUS = Status;

        if (GlobalState.LOG)
            Log.i("Status", STATUS);





        TextView result = (TextView) findViewById(R.id.resultText);

        // HTML collapses plain newlines, so each one becomes a <br> before Html.fromHtml renders
        // the text.
        resultt = resultt.replaceAll("\n", "<br>");

        result.setText(Html.fromHtml(resultt));

        // For the "UMEME" service code (matched ignoring case), the text gets a different date
        // label and is left-aligned with side padding; every other code is centered.
        if (servicePayment.ServiceCode.equalsIgnoreCase("UMEME")) {
            textView4.setText(getResources().getString(R.string.Paymentdate));
            result.setGravity(Gravity.LEFT);
            result.setPadding(50, 0, 50, 0);

        } else {
            textView4.setText(getResources().getString(R.string.Date));
            result.setGravity(Gravity.CENTER);

        }
        if (GlobalState.LOG)
            Log.i("res data is is is is is", "" + resultt);


        // The instruction field must not be null; a non-empty value reveals the instructions link.
        if (!servicePayment.instruction.isEmpty()) {

            ShowInstruction();
        }

        Calendar c = Calendar.getInstance();
        // Locale.US keeps the digits in Western form whatever the device locale is.
        SimpleDateFormat df_time = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
        String Datetime = df_time.format(c.getTime());


        ((TextView) findViewById(R.id.date)).setText(Datetime);


        Button btnOk = (Button) findViewById(R.id.ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent1 = new Intent(context, MainActivity.class);
                // NEW_TASK together with CLEAR_TOP brings an existing MainActivity forward and
                // finishes the activities above it, this receipt included.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent1);
            }
        });
        ImageView success = (ImageView) findViewById(R.id.successsymbol);

        // The comparison is case-sensitive, so only exactly "True" shows the success icon; any
        // other status shows the failed icon.
        if (Status.equals("True")) {
            success.setImageResource(R.drawable.success_symbol);
        } else {

            success.setImageResource(R.drawable.failed_icon);
        }


        ((Button) findViewById(R.id.save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                askPermission();

            }
        });

        // An ad failure is only logged, so the receipt still shows.
        try {
            ImageView adimage = (ImageView) findViewById(R.id.adimage);
            IsysAds isysads = new IsysAds(getApplicationContext());
            isysads.showAd(adimage, servicePayment.Ads);

        } catch (Exception e) {
            e.printStackTrace();
        }



    }


    void askPermission() {
        try {
            int hasWriteExternalStoragePermission =
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);


            // Runtime permission requests exist only from API 23; on older versions the permission
            // is granted at install time, so the save goes ahead directly.
            if (Build.VERSION.SDK_INT >= 23) {
                if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ReceiptActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    saveReceipt();
                }
            } else {
                saveReceipt();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    saveReceipt();

                } else {


                    // A denial does not save; saving happens only after a grant.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ReceiptUnSaved), Toast.LENGTH_LONG).show();

                }
            }

        }
    }

    void saveReceipt() {
        try {
            // Captures the LinearLayout R.id.result through its drawing cache, so the image
            // matches what is on screen.
            LinearLayout mainlayout = (LinearLayout) findViewById(R.id.result);

            mainlayout.setDrawingCacheEnabled(true);
            Bitmap bm = mainlayout.getDrawingCache();


            Calendar c = Calendar.getInstance();
            // The timestamp has no separators that would be a problem in a file name; two saves in
            // the same second produce the same name, and the stream then overwrites the earlier
            // file.
            SimpleDateFormat df_time = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.ENGLISH);
            String Datetime = df_time.format(c.getTime());

            File mydir = new File(Environment.getExternalStorageDirectory() + "/Og Money");
            // The result of mkdir is not checked; if the folder is missing, createNewFile throws,
            // and the inner catch shows the "unsaved" toast.
            if (!mydir.exists()) {
                mydir.mkdir();
            }

            File sdca = new File(Environment.getExternalStorageDirectory() + "/Og Money/OgMoney_" + Datetime + ".jpeg");

            try {
                sdca.createNewFile();
                FileOutputStream sdco = new FileOutputStream(sdca);
                try {
                    // JPEG quality 60 on a scale of 0 to 100.
                    bm.compress(Bitmap.CompressFormat.JPEG, 60, sdco);
                } finally {
                    sdco.close();
                }

                // Broadcasting the scan lets gallery apps list the new file.
                scanPhoto(sdca.toString());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ReceiptSaved), Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();

                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ReceiptUnSaved), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }

    }


    void ShowInstruction() {
        TextView clickHere = (TextView) findViewById(R.id.clickhere);
        clickHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog alertDialog;

                // A new dialog is built on every tap, so the text is always read from the current
                // servicePayment.
                alertDialog = new Dialog(ReceiptActivity.this, R.style.NewDialog);

                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                alertDialog.setContentView(R.layout.instruction_popup);
                alertDialog.setCanceledOnTouchOutside(true);
                TextView nm = (TextView) alertDialog.findViewById(R.id.Textpop);


                // Each "##" in the instruction text becomes a line break.
                nm.setText(servicePayment.instruction.replace("##", "\n"));
                alertDialog.show();
            }

        });
        ((LinearLayout) findViewById(R.id.instruction)).setVisibility(View.VISIBLE);
    }


    public void scanPhoto(final String imageFileName) {
        // Asks the media scanner to index the file at the given path.
        final Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        final File f = new File(imageFileName);
        final Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }


    @Override
    public void onBackPressed() {
        // super already finishes this activity before MainActivity is brought forward with the
        // same flags as the OK button.
        super.onBackPressed();


        Intent intent1 = new Intent(context, MainActivity.class);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent1);
    }


}
