/*
 * Authorizes a pending service payment with a fingerprint and then sends the stored wallet
 * password to one of three backend services. In onCreate, attemptFingerprintLogin runs
 * testFingerPrintSettings, which ends in generateKey, and then cipherInit; only when every step
 * passes is a Keystore-backed cipher wrapped in a CryptoObject and handed to FingerprintHelper,
 * with this activity as the listener. If any step fails, the payment is forwarded to
 * WalletPasswordActivity instead. On success, ServiceCode selects the TransferFunds, PayQRService
 * or GetDebitTransaction task, and each one's JSON reply leads to a receipt, payment screen,
 * success dialog or error dialog. The shared usePassword flag records that the user left on
 * purpose, so a later error callback does not also open the password screen.
 */
package com.lordavio.payment_receipt;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavio.activity.R;
import com.lordavio.model.ServicePaymentEntity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyLog;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;
import com.lordavio.wallet.LoginActivity;
import com.lordavio.wallet.OneInTabActivity;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONObject;

public class FingerPrintActivity extends Activity implements FingerprintHelper.FingerprintHelperListener, View.OnClickListener {
    /**
     * Alias under which generateKey stores the AES key and from which cipherInit reads it back, so
     * both must use this same name.
     */
    private static final String KEY_ALIAS = "sitepoint";
    /**
     * Provider name used both for KeyStore.getInstance and as the KeyGenerator provider, so the
     * key is created inside and read from the Android Keystore.
     */
    private static final String KEYSTORE = "AndroidKeyStore";
    UtilityClass uc;
    /**
     * Set true by cancel, back, the password link, onPause and onDestroy before finishing;
     * authenticationError then finishes without toasting or opening WalletPasswordActivity.
     */
    private boolean usePassword = false;
    /**
     * Payment details taken from the "ServicePaymentDetails" extra; they feed the requests and are
     * passed unchanged to each following screen. The inner task classes declare their own obj,
     * which hides this field inside them.
     */
    ServicePaymentEntity obj;
    TextView usepassword;
    String lang, accntNo, availableBal, password, wcurrency;

    /**
     * result collects receipt lines in setPayQRData, and status stays "False" until a PayQR
     * success sets "True"; ShowReceipt passes both to ReceiptActivity.
     */
    String result = "", status = "False", userId, email, UUID;
    String support;
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    /**
     * Assigned in generateKey and read in cipherInit, so generateKey has to run first or
     * cipherInit would use a null store.
     */
    private KeyStore keyStore;
    private Cipher cipher;
    /**
     * Non-null only after listening has started; onPause and onDestroy cancel and finish only in
     * that case.
     */
    private FingerprintHelper helper;
    private SecurePreferences securePreferences;
    Context context;
    GlobalState gs;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        gs = gs.GetGlobalState();
        uc = new UtilityClass();
        // The store name and keys come from GlobalState; every wallet value this activity reads,
        // including the password sent later, comes from this store.
        securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        // Language code later passed to uc.getString to pick the translated server error text.
        lang = getResources().getConfiguration().locale.getLanguage().toLowerCase();
        // If the extra is missing, obj is null and the obj.WalletBalance access below throws,
        // landing in the generic catch with an error dialog.
        obj = (ServicePaymentEntity) getIntent().getSerializableExtra("ServicePaymentDetails");
        try {
            availableBal = securePreferences.getString(Constant.WBALANCE);
            wcurrency = securePreferences.getString(Constant.WCURRENCY);
            accntNo = securePreferences.getString(Constant.Mobile);
            password = securePreferences.getString(Constant.WalletPassword);
            userId = securePreferences.getString(Constant.UserID);
            email = securePreferences.getString(Constant.Email);
            support = securePreferences.getString("support");
            UUID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // true means the device checks, key generation and cipherInit passed and the listener
            // has been started.
            if (attemptFingerprintLogin()) {
                // The prompt layout is set only after listening has begun, so the user never sees
                // a fingerprint prompt that cannot respond.
                setContentView(R.layout.fingureprint_dialog);
                usepassword = findViewById(R.id.usepassword);
                usepassword.setOnClickListener(this);
                TextView msgLabel = findViewById(com.lordavio.activity.R.id.message);
                // Builds the prompt message from the stored mobile number, the entity's
                // WalletBalance and the stored wallet currency.
                msgLabel.setText(getResources().getString(R.string.walletMsg1Fingerprint) + " " + accntNo + ". \n" + getResources().getString(R.string.walletMsg2) + " " + obj.WalletBalance + " " + wcurrency);
                findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flag set before finish so an authentication error delivered during
                        // teardown does not open the password screen.
                        usePassword = true;
                        finish();
                    }
                });

            } else {
                // Fallback when any device, key or cipher step fails: the same payment entity goes
                // to the password screen and this activity closes.
                Intent intent = new Intent(context, WalletPasswordActivity.class);
                intent.putExtra("ServicePaymentDetails", obj);
                startActivity(intent);
                finish();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
            uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
        } catch (Exception e) {
            e.printStackTrace();
            uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
        }

    }

    @Override
    protected void onPause() {
        // Leaving the foreground while listening cancels the sensor and closes the screen, so
        // returning means starting the payment flow again.
        super.onPause();
        if (helper != null) {
            usePassword = true;
            helper.cancel();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (helper != null) {
            usePassword = true;
            helper.cancel();
            finish();
        }
    }

    /**
     * Order matters: testFingerPrintSettings fills fingerprintManager and, through generateKey,
     * keyStore; cipherInit needs keyStore, and startAuth needs fingerprintManager.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean attemptFingerprintLogin() {
        if (!testFingerPrintSettings()) {
            return false;
        }
        if (cipherInit()) {
            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
            helper = new FingerprintHelper(this, this);
            helper.startAuth(fingerprintManager, cryptoObject);
            return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean cipherInit() {
        try {
            // AES/CBC/PKCS7 matches the block mode and padding the key was generated with in
            // generateKey; the Keystore rejects a key used with any other mode or padding.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // Loading with null is how the Android Keystore is opened, and getKey cannot be called
            // before it.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
            // Because the key requires user authentication, this cipher becomes usable only after
            // the fingerprint authenticates it through the CryptoObject.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void authenticationFailed(String error) {
        // A read finger that did not match only produces a toast; the activity stays open, so
        // another attempt can be made.
        Toast.makeText(context, getString(R.string.AuthenticationFailed), Toast.LENGTH_LONG).show();
    }

    @Override
    public void authenticationHelp(String helpMessage) {
        // The help text comes from the helper and is shown unchanged.
        Toast.makeText(context, helpMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void authenticationError(String error) {
        // Only an unexpected error, with the user not having chosen to leave, falls back to the
        // password screen; in every case this activity finishes.
        if (!usePassword) {
            Toast.makeText(context, getString(R.string.AuthenticationError), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(context, WalletPasswordActivity.class);
            intent.putExtra("ServicePaymentDetails", obj);
            startActivity(intent);
        }
        finish();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void authenticationSucceeded(FingerprintManager.AuthenticationResult result) {

        String pwd = securePreferences.getString(Constant.WalletPassword);
        if (obj.ServiceCode.equalsIgnoreCase("WalletTransfer")) {
            try {
                // info2 must hold JSON object text; otherwise a JSONException shows the error
                // dialog and returns, leaving the activity open.
                JSONObject service = new JSONObject(obj.info2);
                service.put("walletpassword", uc.encryptPWD(pwd));
                // This local obj hides the activity field for the rest of the block.
                TransferFunds obj = new TransferFunds(service);
                obj.execute();

            } catch (Exception e) {
                e.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                return;
            }
        } else if (obj.ServiceCode.equalsIgnoreCase("PayQR")) {
            try {
                JSONObject services = new JSONObject(obj.info2);
                services.put("walletpassword", uc.encryptPWD(pwd));
                PayQRService obj = new PayQRService(services);
                obj.execute();
            } catch (Exception e) {
                e.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
                return;
            }
        } else {
            try {
                JSONObject object;
                // Debit request built from stored user data and the entity; TrackID fills both
                // paymentref and trackid.
                String countryCode = securePreferences.getString(Constant.CCountryTwoLetterCode);
                object = new JSONObject();
                object.put("userid", userId);
                object.put("mobile", accntNo);
                object.put("email", email);
                object.put("paymentservice", obj.ServiceCode);
                object.put("paymentref", obj.TrackID);
                object.put("amount", obj.paymentamount);
                object.put("transactionamount", obj.serviceamount);
                object.put("currency", obj.paymentcurrencycode);
                object.put("transCurrency", obj.servicecurrencyCode);
                object.put("paymentservicename", obj.serviceNameEng);
                object.put("countrycode", countryCode);
                object.put("trackid", obj.TrackID);
                object.put("walletcode", obj.paymentchannel);
                // logged before the password is added so it never reaches the log
                MyLog.i("GetDebitTransaction", object.toString());
                object.put("walletpassword", uc.encryptPWD(pwd));
                GetDebitTransaction getDebitTransaction = new GetDebitTransaction(object);
                getDebitTransaction.execute();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The password link forwards the same payment entity and raises usePassword before
        // finishing, so the error callback does not open a second password screen.
        if (v.getId() == R.id.usepassword) {
            try {Intent intent = new Intent(context, WalletPasswordActivity.class);
                intent.putExtra("ServicePaymentDetails", obj);
                startActivity(intent);
                usePassword = true;
                finish();

            }catch (Exception e) {
                e.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }
    }

    @SuppressLint("NewApi")
    private boolean testFingerPrintSettings() {
        // Each check returns false at the first failure: API level below 23, no fingerprint
        // service, no sensor, an insecure lock screen, the permission not granted, or no enrolled
        // fingerprints; only then is a key generated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            return false;
        }

        // Both managers are kept in fields; fingerprintManager is later passed to startAuth.
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        if (fingerprintManager == null) {

            return false;
        }






        if (!fingerprintManager.isHardwareDetected()) {

            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            // A secure lock screen is required because the Keystore refuses to create keys that
            // need user authentication without one.
            if (!keyguardManager.isKeyguardSecure()) {

                return false;
            }
        }
        // The fingerprint permission is checked at runtime as well, and if it is missing the
        // password path is used.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {

            return false;
        }
        if (!fingerprintManager.hasEnrolledFingerprints()) {

            return false;
        }
        return generateKey();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    protected boolean generateKey() {
        try {
            keyStore = KeyStore.getInstance(KEYSTORE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, KEYSTORE);
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            e.printStackTrace();
            return false;
        }
        try {
            // The Keystore is loaded here because cipherInit reuses the keyStore field assigned
            // above.
            keyStore.load(null);
            // Encrypt and decrypt purposes, CBC, PKCS7 and required user authentication; these
            // must stay in step with the transformation in cipherInit.
            keyGenerator.init(new
                    KeyGenParameterSpec.Builder(KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Expects a reply of the form {"status":{"statuscode":...}}. A code of "0" shows the success
     * dialog; the sign-out, inactive and consecutive-error codes from GlobalState show the logout
     * dialog; any other code shows a plain error. Error text is chosen by uc.getString from
     * Translations and statusdescription using lang.
     */
    void setTransferFundsResult(String result) {
        try {
            JSONObject object = new JSONObject(result);
            object = object.getJSONObject("status");
            String statusCode = object.getString("statuscode");
            if (statusCode.equals("0")) {
                final Dialog dialogtransfer = new Dialog(context);
                // The dialog cannot be cancelled, so the OK button is the only way out, and this
                // activity is not finished here.
                dialogtransfer.setCancelable(false);
                dialogtransfer.setContentView(R.layout.wallettransferpopup);
                dialogtransfer.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                TextView text = (TextView) dialogtransfer.findViewById(R.id.textDialog);
                text.setText(getResources().getString(R.string.wallettransfersuccess));
                dialogtransfer.show();
                Button done = (Button) dialogtransfer.findViewById(R.id.okButton);
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An account stored as active opens the main screen through CallMyMoney;
                        // any other value opens login.
                        if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                            CallMyMoney();
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                        }
                        dialogtransfer.dismiss();
                    }
                });
            } else if (statusCode.equals(gs.SIGNOUTERRORCODE) || statusCode.equals(gs.INACTIVECODE) || statusCode.equals(gs.ConsecutiveError)) {
                String statusdescription = object.getString("statusdescription");
                String translations = object.getString("Translations");
                ShowErrorDialog.ShowErrorDialogLogOut(uc.getString(translations, statusdescription, lang), context);

            } else {
                String statusdescription = object.getString("statusdescription");
                String translations = object.getString("Translations");
                ShowErrorDialog.ShowErrorDialog(uc.getString(translations, statusdescription, lang), context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }

    }

    /**
     * On "0", builds receipt text from the merchant name and order reference plus the entity's
     * track ID, amounts, currencies and mobile number, one line each, appended to the result
     * field.
     */
    void setPayQRData(String result) {
        try {
            JSONObject object = new JSONObject(result);
            JSONObject status = object.getJSONObject("status");
            String statusCode = status.getString("statuscode");
            if (statusCode.equals("0")) {
                JSONObject response = object.getJSONObject("response");
                JSONObject merchantDetails = response.getJSONObject("merchantDetails");
                this.result += merchantDetails.getString("Name") + "\n";
                this.result += getString(R.string.trackIdR) + obj.TrackID + "\n";
                this.result += getString(R.string.ordernoR) + merchantDetails.getString("Orderreference") + "\n";
                this.result += getString(R.string.paymentStatusR) + getString(R.string.captured) + "\n";
                this.result += getString(R.string.ServiceAmountR) + obj.serviceamount + " " + obj.servicecurrencyCode + "\n";
                this.result += getString(R.string.PaymentAmountR) + obj.paymentamount + " " + obj.paymentcurrencycode + "\n";
                this.result += getString(R.string.mobileR) + obj.MobileNumber + "\n";
                // For country "ug" or "ng", the customer care phone of the currently selected
                // country (gs.CPosition) is appended.
                if (obj.country.equalsIgnoreCase("ug") || obj.country.equalsIgnoreCase("ng")) {
                    this.result += getString(R.string.contactCustomerCare) + " " + gs.CheckForUpdate.countries.get(gs.CPosition).cbi.Phone1 + "\n";
                }
                // Status must be set before ShowReceipt reads it, or the receipt would carry
                // "False".
                this.status = "True";
                ShowReceipt(this.result);
            } else if (statusCode.equals(gs.SIGNOUTERRORCODE) || statusCode.equals(gs.INACTIVECODE) || statusCode.equals(gs.ConsecutiveError)) {
                String statusdescription = status.getString("statusdescription");
                String translations = status.getString("Translations");
                ShowErrorDialog.ShowErrorDialogLogOut(uc.getString(translations, statusdescription, lang), context);

            } else {
                String statusdescription = status.getString("statusdescription");
                String translations = status.getString("Translations");
                // Other failures use the finishing error dialog, while the session codes above use
                // the logout dialog.
                ShowErrorDialog.ShowErrorDialogFinish(uc.getString(translations, statusdescription, lang), context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }

    }

    /**
     * Hands the receipt text, the status flag and the entity to ReceiptActivity, then closes this
     * screen.
     */
    void ShowReceipt(String result) {
        Intent intent = new Intent(context, ReceiptActivity.class);
        intent.putExtra("Result", result);
        intent.putExtra("Status", status);
        intent.putExtra("ServicePaymentDetails", obj);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the exit as intended so a following error callback does not open the password
        // screen.
        usePassword = true;
        finish();
    }

    private void CallMyMoney() {

        try {
            // An account stored as active opens OneInTabActivity; otherwise login opens with
            // ReturnBackOnSamePage set to false.
            if (securePreferences.getString(Constant.Active).equalsIgnoreCase("true")) {
                if (lang.equalsIgnoreCase("ar")) {
                    Intent object = new Intent(context, OneInTabActivity.class);
                    startActivity(object);
                } else {
                    Intent object = new Intent(context, OneInTabActivity.class);
                    startActivity(object);
                }
            } else {
                Intent object = new Intent(context, LoginActivity.class);
                object.putExtra("ReturnBackOnSamePage", false);
                startActivity(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }

    }

    /**
     * The loading dialog is shown on the UI thread, the "TransferFunds" service call runs in the
     * background, and the reply is handed back on the UI thread to setTransferFundsResult.
     */
    public class TransferFunds extends AsyncTask<String, Integer, String> {
        Dialog LDialog;
        JSONObject obj;

        public TransferFunds(JSONObject obj) {
            this.obj = obj;
        }

        @Override
        protected void onPreExecute() {
            LDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            String string = uc.getOneInServices("TransferFunds", obj, context);
            return string;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is hidden before parsing, so it closes whether the reply succeeds or
            // fails.
            uc.hideDialog(LDialog);
            try {
                setTransferFundsResult(result);
            } catch (Exception e) {
                e.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }

        }
    }

    /**
     * Same pattern as TransferFunds for the "PayQR" service, ending in setPayQRData.
     */
    public class PayQRService extends AsyncTask<String, Integer, String> {
        Dialog loadingDialog;
        JSONObject obj;

        public PayQRService(JSONObject obj) {
            this.obj = obj;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            return uc.getOneInServices("PayQR", obj, context);
        }

        @Override
        protected void onPostExecute(String result) {
            // The raw reply is logged only when the global LOG flag is on.
            if (gs.LOG) {
                Log.i("RESPONSESSSSS", result);
            }
            uc.hideDialog(loadingDialog);
            setPayQRData(result);
        }
    }

    /**
     * Sends the debit request built in authenticationSucceeded to the "DebitTransaction" service
     * and moves on to PaymentActivity when it succeeds.
     */
    public class GetDebitTransaction extends AsyncTask<String, Integer, String> {
        JSONObject object;
        Dialog loadingDialog;

        public GetDebitTransaction(JSONObject object) {
            this.object = object;
        }

        @Override
        protected void onPreExecute() {
            loadingDialog = uc.showDialog(context);
        }

        @Override
        protected String doInBackground(String... params) {
            return uc.getOneInServices("DebitTransaction", object, context);
        }

        @Override
        protected void onPostExecute(String result) {
            uc.hideDialog(loadingDialog);
            try {
                JSONObject obj = new JSONObject(result);
                JSONObject status = obj.getJSONObject("status");
                String statusCode = status.getString("statuscode");
                if (statusCode.equals("0")) {
                    JSONObject response = obj.getJSONObject("response");
                    // Each getString throws if its field is absent, so a success reply missing any
                    // of these fields falls to the outer catch and closes with the generic error.
                    response.getString("Userid");
                    response.getString("Email");
                    response.getString("Mobile");
                    response.getString("AccountNumber");
                    response.getString("TransactionRef");
                    response.getString("TransactionDate");
                    String PaymentRef = response.getString("PaymentRef");
                    response.getString("PaymentService");
                    response.getString("Amount");
                    response.getString("Balance");
                    // FingerPrintActivity.this is needed because the local obj above hides the
                    // activity's payment entity; PaymentRef becomes its paymentID before it is
                    // forwarded.
                    FingerPrintActivity.this.obj.paymentID = PaymentRef;
                    Intent intent = new Intent(context, PaymentActivity.class);
                    intent.putExtra("ServicePaymentDetails", FingerPrintActivity.this.obj);
                    startActivity(intent);
                    finish();
                } else {
                    try {
                        // Code "8000" opens LoginActivity without finishing this activity; other
                        // codes show the translated error and finish.
                        if (statusCode.equals("8000")) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            String statusdescription = status.getString("statusdescription");
                            String translations = status.getString("Translations");
                            ShowErrorDialog.ShowErrorDialogFinish(uc.getString(translations, statusdescription, lang), context);
                        }
                    } catch (Exception e) {
                        // If the translated text cannot be built, the raw statusdescription is
                        // shown; if that field is missing too, the exception reaches the outer
                        // catch.
                        uc.ShowErrorDialog(status.getString("statusdescription"), context);
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                ShowErrorDialog.ShowErrorDialogFinish(ShowErrorDialog.SomeProblemOccured, context);
            }
        }
    }

}
