/*
 * Loads the signed-in user's wallet accounts from a remote service and shows them as a vertical
 * list. It can first offer a one-time fingerprint opt-in. On creation it reads identity values
 * from encrypted preferences and calls askPermission. On API 23 and up that goes through the
 * permission callback or straight to askForFingureprint. Each of these paths that finishes without
 * an exception ends in init, which starts GetWalletAccountService. That task fills the shared
 * accounts list, stores the first account's balance, currency and code back into preferences, and
 * attaches the list to the RecyclerView.
 */
package com.lordavio.wallet;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.model.WalletAccountEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyLog;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletAccountActivity extends Activity {
    // RecyclerView
    RecyclerView recyclerView;
    WalletAccountAdapter_RecyclerView adapter;

    Context context;
    /**
     * Filled only by onPostExecute, which appends to it. Nothing here clears it, so each run of
     * init adds the server's accounts again on top of those already held.
     */
    ArrayList<WalletAccountEntity> accounts = new ArrayList<WalletAccountEntity>();
    SecurePreferences securePreferences;
    GlobalState gs;
    UtilityClass uc;
    /**
     * lang is the device language code, used to pick the translated text of server error messages.
     */
    String lang, UUID;
    /**
     * Set in onPreExecute and hidden in onPostExecute of the same task run.
     */
    Dialog loadingDialog;
    LinearLayoutManager mLayoutManager;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    final int REQUEST_USE_FINGERPRINT = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            setContentView(R.layout.walletaccountsactivity);
            // Dialogs, secure preferences and the fingerprint service below all take the parent
            // activity as their context when a parent hosts this one, else this activity.
            context = this.getParent() == null ? this : this.getParent();


            gs = GlobalState.GetGlobalState();
            uc = new UtilityClass();
            lang = getResources().getConfiguration().locale.getLanguage();

            // Built before askPermission because every later step reads from or writes to these
            // preferences.
            securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
            UUID = securePreferences.getString(Constant.UUID);

            // Starts the chain that ends in loading the accounts; no network request is made
            // before it.
            askPermission();

        } catch (Exception ex) {
            ex.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }

    }

    void askPermission() {
        try {

            // Runtime permissions exist only from API 23. Below it there is no permission step or
            // fingerprint opt-in, and the list loads at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                MyLog.i("fingureprint", "1");
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT)
                        != PackageManager.PERMISSION_GRANTED) {

                    // The answer arrives later in onRequestPermissionsResult, so nothing loads
                    // until the user responds.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.USE_FINGERPRINT}, REQUEST_USE_FINGERPRINT);
                } else {
                    askForFingureprint();
                }
            } else {
                init();
                MyLog.i("fingureprint", "2");
            }
        } catch (Exception ex) {
            // An exception here is only printed; the loading chain does not start.
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only this activity's fingerprint request code is handled; any other code returns without
        // loading.
        switch (requestCode) {
            case REQUEST_USE_FINGERPRINT: {
                // An empty result array is treated the same as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    askForFingureprint();
                    MyLog.i("fingureprint", "3");
                } else {
                    // A denial still loads the accounts; it only skips the fingerprint opt-in.
                    init();
                    MyLog.i("fingureprint", "4");
                }
                return;
            }


        }
    }

    void askForFingureprint() {

        try {
            // The prompt appears only while this preference is empty. Once either button stores
            // "true" or "false", later visits go straight to init.
            if (securePreferences.getString(Constant.FingureprintAuthentication).isEmpty()) {


                // The prompt is offered only when checkFingureprint finds hardware and at least
                // one enrolled fingerprint.
                if (checkFingureprint()) {

                    MaterialDialog mMaterialDialog = new MaterialDialog.Builder(context)

                            .title(R.string.FingureprintAuthentication)
                            .content(R.string.FingureprintAuthenticationMsg)

                            .positiveText(R.string.OK)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    securePreferences.put(Constant.FingureprintAuthentication, "true");
                                    dialog.dismiss();
                                    init();
                                    MyLog.i("fingureprint", "5");

                                }
                            })
                            .negativeText(R.string.Cancel)

                            .cancelable(false)

                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    securePreferences.put(Constant.FingureprintAuthentication, "false");
                                    dialog.dismiss();
                                    init();
                                    MyLog.i("fingureprint", "6");
                                }
                            })


                            .show();
                } else {
                    init();
                    MyLog.i("fingureprint", "7");
                }

            } else {
                init();
                MyLog.i("fingureprint", "7");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure while deciding about the prompt still loads the accounts.
            init();
            MyLog.i("fingureprint", "8");
        }

    }

    /**
     * Returns true only on API 23 or later when the device has fingerprint hardware and at least
     * one enrolled fingerprint. Older APIs, and a SecurityException thrown by the manager, both
     * give false.
     */
    boolean checkFingureprint() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                if (!fingerprintManager.isHardwareDetected()) {
                    return false;
                }

                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    return false;
                }

                return true;
            }

        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Sends only userid and mobile as the request body, for example
     * {"userid":"42","mobile":"555"}; the email value is read but not added.
     */
    void init() {
        try {

            MyLog.i("fingureprint", "init");


            String userid = securePreferences.getString(Constant.UserID);
            String mobile = securePreferences.getString(Constant.Mobile);
            String email = securePreferences.getString(Constant.Email);

            JSONObject obj = new JSONObject();

            obj.put("userid", userid);
            obj.put("mobile", mobile);

            GetWalletAccountService runner = new GetWalletAccountService(obj);
            // Runs in the background; the parsed result is handled on the UI thread in
            // onPostExecute.
            runner.execute();


        } catch (Exception ex) {
            ex.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP removes any activities above an existing MainActivity in the task, so back
        // always returns to the main screen. This activity is then finished.
        Intent frontPage = new Intent(WalletAccountActivity.this, MainActivity.class);
        frontPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(frontPage);
        finish();
        super.onBackPressed();
    }

    /**
     * The request body comes from the constructor; the varargs passed to execute are ignored.
     */
    public class GetWalletAccountService extends AsyncTask<String, Integer, String> {
        JSONObject obj;

        public GetWalletAccountService(JSONObject obj) {
            this.obj = obj;
        }

        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before the request. The dialog is kept in the outer field so
            // onPostExecute can close it.
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {

            // Network call on the worker thread to the "GetWalletAccounts" operation, with the
            // JSON body built in init.
            String result = uc.getOneInServices("GetWalletAccounts", obj, context);
            return result;

        }

        @Override
        protected void onPostExecute(String result) {

            if (gs.LOG)
                Log.i("RESPONSESSSSS", result);
            // The dialog is hidden before parsing, so it closes even when the response is
            // malformed.
            uc.hideDialog(loadingDialog);
            try {
                // Expects {"status":{"statuscode",...},"response":{...}}. A statuscode of "0"
                // means success. Any missing key or bad JSON falls into the catch and shows the
                // generic problem dialog.
                JSONObject ResJsonObject = new JSONObject(result);

                JSONObject status = ResJsonObject.getJSONObject("status");

                String StatusCode = status.getString("statuscode");
                //success
                if (StatusCode.equals("0")) {
                    JSONObject res = ResJsonObject.getJSONObject("response");


                    String IsWalletAvailable = res.getString("IsWalletAvailable");
                    // Stored whenever the status is success, even when the account array is
                    // absent.
                    securePreferences.put(Constant.IsWalletAvailable, IsWalletAvailable);
                    // isNull is true for a missing key or a JSON null. In that case no adapter is
                    // set and the list stays empty.
                    if (!res.isNull("walletaccounts")) {
                        JSONArray items = res.getJSONArray("walletaccounts");
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            WalletAccountEntity w = new WalletAccountEntity();
                            w.userid = item.getString("userid");
                            // The account number, and the balance below, arrive encrypted and are
                            // decrypted before use.
                            w.accountnumber = uc.decryptAccnt(item.getString("accountnumber"));
                            w.walletID = item.getString("walletID");
                            w.walletType = item.getString("walletType");
                            w.walletTypeID = item.getString("walletTypeID");
                            w.walletTypeCountryID = item.getString("walletTypeCountryID");
                            w.countrycode = item.getString("countrycode");
                            w.isactive = item.getString("isactive");
                            w.walletName = item.getString("walletName");
                            w.walletCode = item.getString("walletCode");
                            w.balance = uc.decryptAccnt(item.getString("balance"));


                            // The balance is reformatted only if the decrypted text parses as a
                            // double. For example "1500.25" parses and goes to FormatNumber; text
                            // that does not parse is kept unchanged.
                            try {
                                double number2 = Double.parseDouble(w.balance);
                                w.balance = uc.FormatNumber(number2);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            w.currency = item.getString("currency");
                            // Only the first image URL is used; an empty or null image array
                            // leaves walletimages unset.
                            if (!item.isNull("walletimages")) {
                                JSONArray walletimages = item.getJSONArray("walletimages");
                                if (walletimages.length() > 0)
                                    w.walletimages = walletimages.getJSONObject(0).getString("WalletImageURL");
                            }

                            // The first account in server order is stored as the default wallet.
                            // Its balance is stored after formatting, so preferences hold the
                            // formatted string.
                            if (i == 0) {
                                securePreferences.put(Constant.WBALANCE, w.balance);
                                securePreferences.put(Constant.WCURRENCY, w.currency);
                                securePreferences.put(Constant.WCODE, w.walletCode);
                            }

                            accounts.add(w);
                            String isfirst = securePreferences.getString(Constant.FIRSTREGISTER);
                            if (isfirst.equalsIgnoreCase("true")) {
                            }
                        }
                        // The adapter and layout are attached once, after the whole array has been
                        // read into accounts.
                        adapter = new WalletAccountAdapter_RecyclerView(context, accounts);
                        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
                        mLayoutManager = new LinearLayoutManager(context);
                        recyclerView.setLayoutManager(mLayoutManager);

                        // With one column and 0 dp spacing every offset works out to 0, for
                        // example left = 0 - 0*0/1 = 0. The decoration adds no gap here.
                        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());

                        recyclerView.setAdapter(adapter);
                        if (gs.LOG)
                            Log.i("AccountCOUNT", String.valueOf(accounts.size()));
                    }

                }
                //error
                else {
                    // The sign-out, inactive and consecutive-error codes get the log-out variant
                    // of the error dialog; every other code gets the plain one. Both show the
                    // description translated for lang.
                    if (StatusCode.equals(gs.SIGNOUTERRORCODE) || StatusCode.equals(gs.INACTIVECODE) || StatusCode.equals(gs.ConsecutiveError)) {

                        String StatusDescription = status.getString("statusdescription");
                        String Translations = status.getString("Translations");

                        ShowErrorDialog.ShowErrorDialogLogOut(uc.getStringOneIn(StatusDescription, Translations, lang), context);
                    } else {
                        String StatusDescription = status.getString("statusdescription");
                        String Translations = status.getString("Translations");
                        ShowErrorDialog.ShowErrorDialog(uc.getStringOneIn(StatusDescription, Translations, lang), context);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }


        }
    }

    /**
     * Multiplies dp by the display density and rounds to whole pixels, for example 8 dp at density
     * 2.0 gives 16 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Gives grid items offsets so that the gaps between columns match the spacing. Integer
     * division can drop a pixel when spacing is not a multiple of spanCount.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // For a single column, position % 1 is always 0.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With edges, for spanCount 3 and spacing 30: column 0 gets left 30 and right 10,
                // column 1 gets 20 and 20, and column 2 gets 10 and 30. Neighbouring columns add
                // up to 30, and so do the outer edges.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing. Every item gets bottom spacing, so rows are
                // one spacing apart and the outer top and bottom match.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, for spanCount 3 and spacing 30: column 0 gets left 0 and right
                // 20, column 1 gets 10 and 10, and column 2 gets 20 and 0. The outer sides stay
                // flush and inner gaps are 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Every row after the first gets top spacing, so there is none above the first row
                // or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    public void addMoneyDialogue() {

        // The first-registration flag is cleared as soon as the dialog is built, before the user
        // taps anything.
        securePreferences.put(Constant.FIRSTREGISTER, "false");
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_registration_complete);

        // Make the dialog background transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        TextView addmoney = (TextView) dialog.findViewById(R.id.addmoney);
        addmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while the account list is empty. Otherwise it takes the first
                // account whose walletCode equals "Warba-W", ignoring case.
                if (accounts.size() > 0) {
                    int accountIndex = -1;
                    for (int i = 0; i < accounts.size(); i++) {
                        if (accounts.get(i).walletCode.equalsIgnoreCase("Warba-W")) {
                            accountIndex = i;
                            break;
                        }
                    }
                    // The dialog closes before the launch is tried, whatever the outcome.
                    dialog.cancel();
                    try {

                        // When no account matched, accountIndex is still -1 and get throws. The
                        // catch then shows the generic problem dialog instead of opening
                        // AddFundActivity.
                        WalletAccountEntity walletAccount = accounts.get(accountIndex);
                        Intent intent = new Intent(context, AddFundActivity.class);
                        intent.putExtra("WalletAccountEntity", walletAccount);
                        context.startActivity(intent);


                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                    }
                }
            }
        });
        // Done only closes the dialog; the first-registration flag was already cleared above.
        TextView done = (TextView) dialog.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Now that the dialog is set up, it's time to show it
        dialog.show();
    }
}
