/*
 * Shows one loyalty card from the shared gs.LoyaltyCards list, picked by the "position" index in
 * the starting intent. The card's fields fill the text views, and its number is drawn as a Code
 * 128 barcode by encodeAsBitmap. The edit link opens EditLoyalityCardActivity with the same index.
 * Delete asks for confirmation, then DeleteService sends the delete request and finishes the
 * screen when Status is "1". setData runs in onCreate and again in every onResume, so changes made
 * to the shared list elsewhere show up when the user returns.
 */
package com.lordavio.loyality;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyExceptionHandler;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

public class LoyalityCardsDetailActivity extends Activity {
    Context context;
    GlobalState gs;
    Dialog loadingDialog;
    UtilityClass uc;
    SecurePreferences securePreferences;
    String UUID;
    /**
     * Holds -1 until onCreate reads the extra; it must be a valid index into gs.LoyaltyCards, or
     * every lookup in setData throws.
     */
    int position = -1;
    TextView exp, number, comname, custname, barcode, edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loyalty_card_detail);
        context = LoyalityCardsDetailActivity.this;
        uc = new UtilityClass();
        gs = GlobalState.GetGlobalState();
        securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(LoyalityCardsDetailActivity.this, SplashActivity.class));
        // getExtras() returns null for an intent without extras, so this screen must be started
        // with the "position" extra, as the list and its callers do.
        position = getIntent().getExtras().getInt("position");
        UUID = securePreferences.getString(Constant.UUID);
        setData();
    }

    /**
     * Looks up the views and the card at position on each call; on launch it runs twice, once from
     * onCreate and once from onResume.
     */
    void setData() {
        exp = (TextView) findViewById(R.id.exp);
        number = (TextView) findViewById(R.id.cardnumber);
        custname = (TextView) findViewById(R.id.custname);
        comname = (TextView) findViewById(R.id.cardname);
        barcode = (TextView) findViewById(R.id.barcode);
        edit = (TextView) findViewById(R.id.edit);
        edit.setOnClickListener(clicked);
        // Month and year are joined with a slash after "EXP ", exactly as the service sent them.
        exp.setText("EXP " + gs.LoyaltyCards.get(position).ExpiryMonth + "/" + gs.LoyaltyCards.get(position).ExpiryYear);
        number.setText(gs.LoyaltyCards.get(position).CardNumber);
        barcode.setText(gs.LoyaltyCards.get(position).CardNumber);
        custname.setText(gs.LoyaltyCards.get(position).CardName + " " + gs.LoyaltyCards.get(position).CardLastName);
        comname.setText(gs.LoyaltyCards.get(position).CompanyName);

        ImageView imageView = (ImageView) findViewById(com.lordavio.activity.R.id.image);
        Bitmap bitmap = null;
        try {
            // Asks for a 600 by 300 image; a null return (null number or unsupported format)
            // passes null to setImageBitmap, leaving no barcode, and a WriterException is only
            // printed.
            bitmap = encodeAsBitmap(gs.LoyaltyCards.get(position).CardNumber, BarcodeFormat.CODE_128, 600, 300);
            imageView.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the positive button starts deletion; the card id is read from the shared list when the
     * user confirms, and the wallet service code is sent empty.
     */
    public void Delete(View v) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setTitle(getResources().getString(R.string.delete));
        alertDialog.setMessage(getResources().getString(R.string.deleteCard));
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                String custid = securePreferences.getString(Constant.UserID);
                String Mobile = securePreferences.getString(Constant.Mobile);
                new DeleteService(UUID, custid, gs.WSERVICECODE, gs.LoyaltyCards.get(position).CardID, Mobile, "").execute();
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        alertDialog.show();
    }

    public void Home(View view) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Its own UUID field hides the activity's UUID, so the request uses the value passed to the
     * constructor.
     */
    public class DeleteService extends AsyncTask<String, Integer, String> {
        String customerid, UUID, servicecode, walletservicecode, mobile, cardid;

        public DeleteService(String UUID, String customerid, String servicecode, String cardid, String Mobile, String walletservicecode) {
            this.customerid = customerid;
            this.UUID = UUID;
            this.servicecode = servicecode;
            this.cardid = cardid;
            mobile = Mobile;
            this.walletservicecode = walletservicecode;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String RequestString = String.format("{" + "'username':'%s','password':'%s','deviceudid':'%s','appid':'%s','customerid':'%s'," + "'servicecode':'%s','cardid':'%s','mobilenumber':'%s','walletservicecode':'%s'}", gs.USERNAME, gs.PASSWORD, UUID, gs.WAPPID,
                    customerid, servicecode, cardid, mobile, walletservicecode);
            String response = uc.LoyalticardWebService(RequestString, "DeleteNewLoyaltyCard", context);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            if (gs.LOG)
                Log.i("RESPONSESSSSS", response);
            uc.hideDialog(loadingDialog);
            // Only replies starting with "ERROR" skip parsing; other text goes to the JSON parser,
            // and a parse failure shows the same generic error as a non-"1" status.
            if (!response.startsWith("ERROR")) {
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.getString("Status");
                    if (status.equals("1")) {
                        // Closing returns to LoyalityCards, whose onResume fetches again only if
                        // its resume flag was set when this screen was opened.
                        finish();
                    } else {
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                    if (gs.LOG)
                        Log.i("ERROR", ex.toString());
                }
            } else {
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }
    }

    /**
     * Passes the same index so the edit screen works on the same entry of the shared list.
     */
    View.OnClickListener clicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, EditLoyalityCardActivity.class);
            intent.putExtra("position", position);
            startActivity(intent);
        }
    };
    /**
     * Opaque ARGB colours for set and unset barcode modules.
     */
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;

    // Content outside Latin-1 needs an explicit character set
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Stops at the first char above 0xFF; null means no charset hint is sent, e.g. "12345"
        // gives null.
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Returns null for null contents or when the writer rejects the format with
     * IllegalArgumentException; a WriterException goes to the caller.
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int desiredWidth,
            int desiredHeight) throws WriterException {
        if (contents == null) {
            return null;
        }

        // Stays null for Latin-1 content, and the writer is then called with no hints.
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contents, format, desiredWidth,
                    desiredHeight, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        // The bitmap takes the matrix's real size, which need not equal the requested width and
        // height.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row: with width 600, module (5, 2) lands at 2*600+5 = 1205.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // A stride of width matches the row-by-row layout built above.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the views from the shared list each time, so edits made on the edit screen
        // appear on return.
        setData();
    }
}
