/*
 * Loads the wallet accounts for the user id and mobile number kept in secure preferences, and
 * shows them in a vertical list inside a fragment. When the fragment is the visible page,
 * askPermission starts a chain. On API 23 and up it checks or requests the fingerprint permission
 * and may ask once whether to enable fingerprint authentication, and these paths lead to init.
 * init builds a JSON request and runs GetWalletAccountService. That task shows a loading dialog
 * and calls the service off the main thread. It then parses the reply into WalletAccountEntity
 * objects, saves the first account's balance, currency and code, binds the list, and while the
 * FIRSTREGISTER flag is "true" may show one of three follow-up popups.
 */
package com.lordavio.wallet;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lordavio.activity.R;
import com.lordavio.model.WalletAccountEntity;
import com.lordavio.model.WalletConfigs;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyLog;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletAccountFragment extends Fragment {
    RecyclerView recyclerView;
    LinearLayoutManager mLayoutManager;
    Context context;
    /**
     * Replaced by each successful reply in onPostExecute; the popup methods read it, and they are
     * only called from that loop after it has been assigned.
     */
    ArrayList<WalletAccountEntity> accounts;
    WalletAccountAdapter_RecyclerView adapter;
    SecurePreferences securePreferences;
    UtilityClass uc;
    GlobalState gs;
    Dialog loadingDialog;
    SwipeRefreshLayout mSwipeRefreshLayout;
    View view;
    String UUID;
    String maxamount;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the reply to the
     * fingerprint permission request.
     */
    final int REQUEST_USE_FINGERPRINT = 1;
    /**
     * Language code of the current locale, passed to uc.getStringOneIn to pick the translated
     * server message.
     */
    String lang;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

       view = inflater.inflate(R.layout.walletaccountsactivity, container, false);
        try {
            context = getActivity();
            gs = GlobalState.GetGlobalState();
            uc = new UtilityClass();

            lang = getResources().getConfiguration().locale.getLanguage();
            // This single instance, built from the GlobalState keys, handles every later read and
            // write of stored flags, ids and balances in this fragment.
            securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);

            UUID = securePreferences.getString(Constant.UUID);
            if (getUserVisibleHint()) {
                askPermission();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }

        return view;
    }

    /**
     * On API 23 and above, requests USE_FINGERPRINT when it is not granted, and the answer arrives
     * in onRequestPermissionsResult; when it is granted, goes straight to askForFingureprint.
     * Older versions skip fingerprint handling and load accounts through init. Exceptions are only
     * printed.
     */
    void askPermission() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                MyLog.i("fingureprint", "1");
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.USE_FINGERPRINT}, REQUEST_USE_FINGERPRINT);
                } else {
                    askForFingureprint();
                }
            } else {
                init();
                MyLog.i("fingureprint", "2");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_USE_FINGERPRINT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                askForFingureprint();
                MyLog.i("fingureprint", "3");
            } else {
                init();
                MyLog.i("fingureprint", "4");
            }
        }
    }

    /**
     * The dialog shows only when no choice is stored yet and checkFingureprint reports usable
     * hardware with enrolled prints. Either button stores "true" or "false", which makes the
     * stored value non-empty, so the dialog does not appear again, and then calls init. When the
     * dialog is skipped or something throws, init is called directly.
     */
    void askForFingureprint() {
        try {
            if (securePreferences.getString(Constant.FingureprintAuthentication).isEmpty() && checkFingureprint()) {
                new MaterialDialog.Builder(context)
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
        } catch (Exception e) {
            e.printStackTrace();
            init();
            MyLog.i("fingureprint", "8");
        }
    }

    /**
     * Returns true only on API 23 and above, and only when FingerprintManager reports both
     * hardware and at least one enrolled fingerprint. Older versions, missing hardware, no
     * enrolled prints and a SecurityException all give false.
     */
    boolean checkFingureprint() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                if (!fingerprintManager.isHardwareDetected()) {
                    return false;
                }

                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    return false;
                }
                return true;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only the user id and mobile number go into the request body. The results arrive later in
     * GetWalletAccountService.onPostExecute, which fills accounts and the list.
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

            // A new task object is made on each call because an AsyncTask instance can be executed
            // only once.
            GetWalletAccountService wl = new GetWalletAccountService(obj);
            wl.execute();
        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);

        }

    }

    /**
     * onPreExecute and onPostExecute run on the main thread, so the loading dialog, parsing,
     * preference writes and all view and dialog work happen there. doInBackground only performs
     * the network call.
     */
    public class GetWalletAccountService extends AsyncTask<String, Integer, String> {
        JSONObject obj;

        public GetWalletAccountService(JSONObject obj) {
            this.obj = obj;
        }

        @Override
        protected void onPreExecute() {
            // Kept in the fragment field so onPostExecute can hide this same dialog.
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... arguments) {
            // execute() is called with no arguments, so arguments is empty and only the stored obj
            // is sent, under the operation name GetWalletAccounts.
            String response = uc.getOneInServices("GetWalletAccounts", obj, context);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            if (gs.LOG)
                Log.i("RESPONSESSSSS", String.valueOf(result));

            // Hidden before parsing, so the loading dialog closes even when the reply cannot be
            // parsed.
            uc.hideDialog(loadingDialog);
            try {
                // A null or malformed reply makes this throw. The catch at the end then shows the
                // generic error dialog.
                JSONObject jObject = new JSONObject(result);
                JSONObject status = jObject.getJSONObject("status");

                String statuscode = status.getString("statuscode");
                // Status code "0" is the success path. Codes equal to the GlobalState sign-out,
                // inactive or consecutive-error values show the translated description through
                // ShowErrorDialogLogOut. Any other code shows it in a plain error dialog.
                if (statuscode.equals("0")) {

                    JSONObject response = jObject.getJSONObject("response");

                    String isWalletAvailable = response.getString("IsWalletAvailable");
                    securePreferences.put(Constant.IsWalletAvailable, isWalletAvailable);

                    // The list is replaced rather than appended to, so a repeated fetch does not
                    // duplicate accounts. When walletaccounts is null, the list stays empty and
                    // the RecyclerView is not set up.
                    accounts = new ArrayList<WalletAccountEntity>();
                    if (!response.isNull("walletaccounts")) {

                        JSONArray walletaccounts = response.getJSONArray("walletaccounts");
                        for (int i = 0; i < walletaccounts.length(); i++) {
                            JSONObject object = walletaccounts.getJSONObject(i);
                            WalletAccountEntity entity = new WalletAccountEntity();
                            entity.userid = object.getString("userid");
                            // The account number and the balance are the two fields passed through
                            // uc.decryptAccnt; the other fields are stored as received.
                            entity.accountnumber = uc.decryptAccnt(object.getString("accountnumber"));
                            entity.walletID = object.getString("walletID");
                            entity.walletType = object.getString("walletType");
                            entity.walletTypeID = object.getString("walletTypeID");
                            entity.walletTypeCountryID = object.getString("walletTypeCountryID");
                            entity.countrycode = object.getString("countrycode");
                            entity.isactive = object.getString("isactive");
                            entity.alias = object.getString("alias");
                            entity.walletName = object.getString("walletName");
                            entity.walletCode = object.getString("walletCode");


                            entity.balance = uc.decryptAccnt(object.getString("balance"));
                            // When the decrypted balance parses as a double, it is replaced by
                            // uc.FormatNumber's text. Otherwise the error is printed and the raw
                            // decrypted text stays as the balance.
                            try {
                                double balnce = Double.parseDouble(entity.balance);
                                entity.balance = uc.FormatNumber(balnce);
                            } catch (Exception exc) {
                                exc.printStackTrace();
                            }


                            entity.currency = object.getString("currency");

                            // Only the first image's URL is kept. A null or empty walletimages
                            // array leaves walletimages unset.
                            if (!object.isNull("walletimages")) {
                                JSONArray images = object.getJSONArray("walletimages");
                                if (images.length() > 0) {
                                    JSONObject jsonObject = images.getJSONObject(0);
                                    entity.walletimages = jsonObject.getString("WalletImageURL");
                                }
                            }

                            // Each object in WalletConfigs becomes one WalletConfigs entry, added
                            // to the entity in reply order.
                            if (!object.isNull("WalletConfigs")) {
                                JSONArray walletconfigs = object.getJSONArray("WalletConfigs");

                                for (int j = 0; j < walletconfigs.length(); j++) {
                                    WalletConfigs config = new WalletConfigs();
                                    JSONObject config_object = walletconfigs.getJSONObject(j);
                                    config.featurecode = config_object.getString("featurecode");
                                    config.Status = config_object.getString("Status");
                                    config.walletfeature = config_object.getString("walletfeature");
                                    config.wallettypecountriesid = config_object.getString("wallettypecountriesid");
                                    entity.walletConfigs.add(config);
                                }
                            }
                            // The first account in the reply supplies the stored balance, currency
                            // and code; with several accounts, the later ones do not overwrite
                            // them.
                            if (i == 0) {
                                securePreferences.put(Constant.WBALANCE, entity.balance);
                                securePreferences.put(Constant.WCURRENCY, entity.currency);
                                securePreferences.put(Constant.WCODE, entity.walletCode);
                            }

                            accounts.add(entity);

                            // The check sits inside the account loop, but each popup method sets
                            // FIRSTREGISTER to "false" before showing, so at most one popup
                            // appears per reply. When no popup is reached, the flag stays "true"
                            // and the check repeats for the next account.
                            if (securePreferences.getString(Constant.FIRSTREGISTER).equalsIgnoreCase("true")) {
                                try {
                                    // AmountsDtOs comes from the whole response, not from the
                                    // account, so each pass reads the same values. A missing key
                                    // throws, is printed, and skips the popup.
                                    JSONObject AmountsDtOs = response.getJSONObject("AmountsDtOs");
                                    String KycMessage = AmountsDtOs.getString("KycMessage");
                                    String buttontype = AmountsDtOs.getString("buttontype");
                                    AmountsDtOs.getString("maxamount");
                                    final String PopupType = AmountsDtOs.getString("PopupType");
                                    String statuscode1 = AmountsDtOs.getString("statuscode");
                                    String translation = AmountsDtOs.getString("Translations");

                                    // PopupType "1" shows the complete-profile popup when
                                    // buttontype is "1" and the add-money popup for any other
                                    // buttontype. "2" shows the plain KYC message popup. Any other
                                    // type, or a KycMessage that isBlank accepts, shows nothing.
                                    if (PopupType.equalsIgnoreCase("1")) {
                                        if (!isBlank(KycMessage)) {
                                            String KYCMessage = uc.getStringOneIn(KycMessage, translation, lang);
                                            if (buttontype.equalsIgnoreCase("1")) {
                                                completeProfileDialogue(KYCMessage);
                                            } else {
                                                addMoneyDialogue(KYCMessage);
                                            }
                                        }
                                    } else if (PopupType.equalsIgnoreCase("2")) {
                                        if (!isBlank(KycMessage)) {
                                            String KYCMessage = uc.getStringOneIn(KycMessage, translation, lang);
                                            saveKYCDialogue(KYCMessage);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        }

                        adapter = new WalletAccountAdapter_RecyclerView(context, accounts);
                        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                        mLayoutManager = new LinearLayoutManager(context);
                        recyclerView.setLayoutManager(mLayoutManager);

                        // One span with 0 dp spacing: with spanCount 1 the column is always 0, so
                        // the left, right, top and bottom offsets all come out as 0 pixels.
                        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(adapter);
                        if (gs.LOG)
                            Log.i("AccountCOUNT", String.valueOf(accounts.size()));
                    }
                } else if (statuscode.equals(gs.SIGNOUTERRORCODE) || statuscode.equals(gs.INACTIVECODE) || statuscode.equals(gs.ConsecutiveError)) {
                    String status_description = status.getString("statusdescription");
                    // Each error branch translates statusdescription by lang using the
                    // Translations text from the same status object.
                    String translation = status.getString("Translations");
                    String StatusDescription = uc.getStringOneIn(status_description, translation, lang);
                    ShowErrorDialog.ShowErrorDialogLogOut(StatusDescription, context);
                } else {
                    String status_description = status.getString("statusdescription");
                    String translation = status.getString("Translations");
                    String StatusDescription = uc.getStringOneIn(status_description, translation, lang);
                    ShowErrorDialog.ShowErrorDialog(StatusDescription, context);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }
    }


    /**
     * Spreads a fixed pixel spacing across spanCount columns so each item gets the same total
     * horizontal inset. With includeEdge, the outer edges also get spacing, every row gets bottom
     * spacing and the first row gets top spacing. Without it, spacing goes only between columns
     * and above rows after the first.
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
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Multiplication runs before integer division, which limits rounding loss. Example
                // with spanCount 3 and spacing 30: columns 0, 1 and 2 get left 30, 20, 10 and
                // right 10, 20, 30, so each item has 40 px of inset and each gap between items is
                // 30 px.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Example with spanCount 3 and spacing 30: columns 0, 1 and 2 get left 0, 10, 20
                // and right 20, 10, 0, so the outer edges are flush and each inner gap is 30 px.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


    /**
     * Converts density-independent pixels to the nearest whole pixel for the current display; for
     * example, 8 dp at density 2.0 gives 16 px. getResources requires the fragment to be attached.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * Clears FIRSTREGISTER first so the popup check in onPostExecute opens no other popup. The
     * registration-complete layout is reused with its action text set to the complete-profile
     * string. The message replaces the layout's text only when some account has alias "true".
     * Tapping the action with a non-empty accounts list closes the dialog and opens
     * KYCEditActivity with back set to "yes".
     */
    public void completeProfileDialogue(String StatusDescription) {
        securePreferences.put(Constant.FIRSTREGISTER, "false");
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_registration_complete);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        TextView addmoney = (TextView) dialog.findViewById(R.id.addmoney);
        addmoney.setText(R.string.completeprofile);

        TextView textthankyouregistration = (TextView) dialog.findViewById(R.id.textthankyouregistration);
        if (accounts.size() > 0) {
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).alias.equalsIgnoreCase("true")) {
                    textthankyouregistration.setText(StatusDescription);
                    break;
                }
            }
        }

        addmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accounts.size() > 0) {
                    int pos = 0;
                    for (int i = 0; i < accounts.size(); i++) {
                        if (accounts.get(i).alias.equalsIgnoreCase("true")) {
                            pos = i;
                            break;
                        }
                    }
                    dialog.cancel();
                    try {
                        Intent i = new Intent(context, KYCEditActivity.class);
                        i.putExtra("back", "yes");
                        startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        TextView done = (TextView) dialog.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Uses the same layout and message rule as completeProfileDialogue, but keeps the layout's
     * action text. A tap opens AddFundActivity for the first account whose alias is "true". When
     * no account matches, pos stays -1 and accounts.get throws; the exception is printed, and
     * nothing opens after the dialog closes.
     */
    public void addMoneyDialogue(String StatusDescription) {
        securePreferences.put(Constant.FIRSTREGISTER, "false");
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_registration_complete);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView addmoney = (TextView) dialog.findViewById(R.id.addmoney);
        TextView textthankyouregistration = (TextView) dialog.findViewById(R.id.textthankyouregistration);
        if (accounts.size() > 0) {
            for (int i = 0; i < accounts.size(); i++) {
                if (accounts.get(i).alias.equalsIgnoreCase("true")) {
                    textthankyouregistration.setText(StatusDescription);
                    break;
                }
            }
        }

        addmoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (accounts.size() > 0) {
                    int pos = -1;
                    for (int i = 0; i < accounts.size(); i++) {
                        if (accounts.get(i).alias.equalsIgnoreCase("true")) {
                            pos = i;
                            break;
                        }
                    }
                    dialog.cancel();
                    try {
                        WalletAccountEntity entity = accounts.get(pos);
                        Intent i = new Intent(context, AddFundActivity.class);
                        // This putExtra call compiles only because WalletAccountEntity is
                        // Serializable or Parcelable, and the receiving activity reads it back
                        // under this key.
                        i.putExtra("WalletAccountEntity", entity);
                        context.startActivity(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        TextView done = (TextView) dialog.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            askPermission();
        }
    }

    /**
     * A non-cancelable message popup on the popup_two layout: only the done button closes it. Like
     * the other popups, it clears FIRSTREGISTER before showing.
     */
    public void saveKYCDialogue(String msg) {
        securePreferences.put(Constant.FIRSTREGISTER, "false");
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.popup_two);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView tv = (TextView) dialog.findViewById(R.id.txtMsg);
        tv.setText(msg);

        TextView done = (TextView) dialog.findViewById(R.id.done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Treats null, empty, whitespace-only and the literal text "null" as blank. For example, "  "
     * and "null" give true, but " null " gives false, because the "null" comparison happens before
     * trimming.
     */
    public static boolean isBlank(String s) {
        if (s == null || s.equals("") || s.equals("null") || s.trim().equals(""))
            return true;
        else
            return false;
    }

}
