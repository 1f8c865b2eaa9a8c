/*
 * Shows the outcome screen after a payment. It reads a ServicePaymentEntity, a result text and a
 * Status string from the launching Intent, renders the text as HTML, stamps the current time and
 * picks a success or failure icon. The save button goes through askPermission, which either writes
 * the receipt at once or asks for storage access and lets onRequestPermissionsResult finish the
 * job. saveReceipt captures the result layout as a JPEG in external storage and passes it to the
 * media scanner. Both the OK button and Back return to MainActivity, clearing the activities above
 * it.
 */
package com.lordavio.payment_receipt;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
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

public class AddfundReceiptActivity extends Activity {

    ServicePaymentEntity s;
    Context context;
    GlobalState gs;
    String resultt = "";
    boolean close = true;
    String Status;
    /**
     * Request code that onRequestPermissionsResult matches to tell the storage permission answer
     * apart from other requests.
     */
    final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    UtilityClass uc;
    MediaScannerConnection msConn = null;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.receipt_activity);
        gs = GlobalState.GetGlobalState();
        uc = new UtilityClass();
        context = this;
        Intent i = getIntent();

        // onCreate relies on the launching Intent carrying ServicePaymentDetails, Result and
        // Status. s is read again later for the instruction text and the ads.
        s = (ServicePaymentEntity) i.getSerializableExtra("ServicePaymentDetails");
        Bundle extras = getIntent().getExtras();
        resultt = getIntent().getStringExtra("Result");
        Status = extras.getString("Status");

        if (gs.LOG) Log.i("res data is is is is is", "" + resultt + "");
        if (gs.LOG) Log.i("Status", Status);
        TextView r = (TextView) findViewById(R.id.resultText);

        // Html.fromHtml ignores plain newlines, so each one is turned into a <br> tag first; for
        // example "Paid\nRef 12" then shows on two lines.
        resultt = resultt.replaceAll("\n", "<br>");
        r.setText(Html.fromHtml(resultt));
        if (gs.LOG) Log.i("res data is is is is is", "" + resultt + "");

        s.instruction.isEmpty();
        Calendar c = Calendar.getInstance();

        // Locale.US keeps the digits Western whatever the device language is, in the pattern
        // day-month-year hours:minutes:seconds.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
        String formattedDate = df.format(c.getTime());

        TextView date = (TextView) findViewById(R.id.date);
        date.setText(formattedDate);
        Button b = (Button) findViewById(R.id.ok);
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(context, MainActivity.class);
                // CLEAR_TOP finishes the activities above an existing MainActivity, so the payment
                // screens are dropped and the user lands on the main screen.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);

            }


        });
        ImageView b2 = (ImageView) findViewById(R.id.successsymbol);
        // Only the exact string "True" counts as success; "true" or any other value shows the
        // failed icon.
        if (Status.equals("True"))
            b2.setImageResource(R.drawable.success_symbol);
        else
            b2.setImageResource(R.drawable.failed_icon);


        final Button bsave = (Button) findViewById(R.id.save);
        bsave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                askPermission();
            }
        });

        //Ads---------
        try {
            // The ad display is wrapped in try/catch, so a failure while showing the ad only logs
            // a stack trace and the receipt screen stays usable.
            ImageView adimage = (ImageView) findViewById(R.id.adimage);
            IsysAds ad = new IsysAds(getApplicationContext());
            ad.showAd(adimage, s.Ads);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runtime permission checks exist only from Android M (API 23). Below that, the manifest grant
     * is enough and the receipt is saved directly. From M on, a missing grant opens the system
     * dialog and saving continues in onRequestPermissionsResult.
     */
    void askPermission() {
        try {
            int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_EXTERNAL_STORAGE);
                } else
                    saveReceipt();
            } else
                saveReceipt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE: {
                // An empty grantResults array means the request was interrupted, so it is handled
                // like a denial and the unsaved toast is shown.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveReceipt();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.ReceiptUnSaved), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    void saveReceipt() {
        try {
            LinearLayout instruction = (LinearLayout) findViewById(R.id.result);
            Bitmap bitmap;

            // Enabling the drawing cache makes getDrawingCache return a bitmap of the layout as it
            // is currently drawn, and that bitmap is what gets written to disk.
            instruction.setDrawingCacheEnabled(true);
            bitmap = instruction.getDrawingCache();

            Calendar c = Calendar.getInstance();
            // Locale.ENGLISH and a timestamp down to the second give each file a distinct ASCII
            // name. Two saves within the same second map to the same file, and the later write
            // replaces the earlier one.
            SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.ENGLISH);
            String formattedDate = df.format(c.getTime());

            String path = Environment.getExternalStorageDirectory() + "/Og Money";

            File dir = new File(path);
            // The folder is created on the first save; later saves find it and reuse it.
            if (dir.exists() == false) {
                dir.mkdir();
            }
            File file = new File(Environment.getExternalStorageDirectory() + "/Og Money/OgMoney_" + formattedDate + ".jpeg");
            try {
                file.createNewFile();
                FileOutputStream fOut = new FileOutputStream(file);
                try {
                    // JPEG quality 60 trades image detail for a smaller file. The finally block
                    // closes the stream even if compression throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut);
                } finally {
                    fOut.close();
                }
                // Scanning the new file makes it appear in gallery apps without waiting for a full
                // media scan.
                scanPhoto(file.toString());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ReceiptSaved), Toast.LENGTH_LONG).show();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.ReceiptUnSaved), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // The inner catch reports file creation and write errors with a toast. This outer
            // catch handles earlier failures, such as the layout or the bitmap not being
            // available, with a generic error dialog.
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }
    }

    /**
     * Makes the instruction row visible and wires its link to a popup. s.instruction uses "##" as
     * a line separator, so "Step 1##Step 2" shows as two lines. Tapping outside the popup
     * dismisses it.
     */
    void ShowInstruction() {
        TextView click = (TextView) findViewById(R.id.clickhere);
        click.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(AddfundReceiptActivity.this, R.style.NewDialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A transparent window background lets the popup layout's own background show in
                // place of the default dialog frame.
                Drawable d = new ColorDrawable(Color.TRANSPARENT);
                dialog.getWindow().setBackgroundDrawable(d);

                dialog.setContentView(R.layout.instruction_popup);
                dialog.setCanceledOnTouchOutside(true);
                TextView t = (TextView) dialog.findViewById(R.id.Textpop);
                String text = s.instruction.replace("##", "\n");
                t.setText(text);


                dialog.show();
            }
        });

        LinearLayout l = (LinearLayout) findViewById(R.id.instruction);
        l.setVisibility(View.VISIBLE);

    }

    /**
     * Builds a file Uri for the path and broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE, so the system
     * indexes that single file.
     */
    public void scanPhoto(final String imageFileName) {
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imageFileName);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity. MainActivity is then started with CLEAR_TOP,
        // just as the OK button does, so Back goes to the main screen instead of the screen that
        // opened this one.
        super.onBackPressed();
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }
}
