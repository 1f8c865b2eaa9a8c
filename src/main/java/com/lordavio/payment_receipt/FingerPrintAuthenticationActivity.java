/*
 * Shows a fingerprint prompt that asks the user to confirm a wallet payment, then reports the
 * outcome to the calling activity through its result intent. onCreate reads the mobile number from
 * secure preferences and the balance and currency from the intent. It then runs
 * attemptFingerprintLogin: testFingerPrintSettings checks the device and ends by generating an AES
 * key in the Android keystore, cipherInit builds a cipher on that key, and FingerprintHelper
 * starts listening with it. The helper's outcomes come back through the FingerprintHelperListener
 * methods. Results carry the extras WalletPassword, AuthType ("1" only after a fingerprint match,
 * "2" otherwise) and cancel, and the usePassword flag records that an outcome has already been
 * decided.
 */
package com.lordavio.payment_receipt;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavio.activity.R;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyLog;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.utility.ShowErrorDialog;
import com.lordavio.utility.UtilityClass;
import com.lordavio.wallet.Constant;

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

public class FingerPrintAuthenticationActivity extends Activity implements View.OnClickListener, FingerprintHelper.FingerprintHelperListener {

    /**
     * Provider name used both to open the keystore and to get the key generator, so the key
     * generateKey creates is the one cipherInit looks up.
     */
    private static final String KEYSTORE = "AndroidKeyStore";
    /**
     * Alias under which generateKey stores the key and cipherInit reads it back; the two must
     * agree.
     */
    private static final String KEY_ALIAS = "sitepoint";
    TextView usepassword;
    Context context;
    private Cipher cipher;
    private KeyStore keyStore;
    SecretKey Key;
    private FingerprintManager fingerprintManager;
    FingerprintHelper helper;
    private KeyguardManager keyguardManager;
    final int USE_FINGERPRINT_AUTH = 2;
    /**
     * Set to true once the activity has settled on an outcome, so that authenticationError, which
     * typically arrives as a result of helper.cancel(), does not overwrite a result that was
     * already chosen.
     */
    private boolean usePassword = false;
    String accntNo, balance;
    private SecurePreferences securePreferences;
    GlobalState gs;
    UtilityClass uc;
    String lang;
    String currencyCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        gs = GlobalState.GetGlobalState();
        uc = new UtilityClass();
        // Both the mobile number shown in the prompt and the wallet password returned on success
        // come from this store.
        securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        lang = getResources().getConfiguration().locale.getLanguage().toLowerCase();

        accntNo = securePreferences.getString(Constant.Mobile);


        balance = getIntent().getStringExtra("balance");
        currencyCode = getIntent().getStringExtra("currencyCode");


        try {
            // A true return means the device passed every check and a key was generated; the
            // layout is inflated only then, so the fallback branch finishes without ever showing a
            // view.
            if (attemptFingerprintLogin()) {
                setContentView(R.layout.fingureprint_dialog);
                usepassword = (TextView) findViewById(R.id.usepassword);
                usepassword.setOnClickListener(this);
                TextView txtPopupHeader = (TextView) findViewById(com.lordavio.activity.R.id.message);

                // If the "balance" or "currencyCode" extra is absent, getStringExtra returns null
                // and string concatenation prints it as "null" in the message.
                String text = getResources().getString(R.string.walletMsg1Fingerprint) + " " + accntNo + ". \n" + getResources().getString(R.string.walletMsg2) + " " + balance + " " + currencyCode;
                txtPopupHeader.setText(text);
                View cancel = findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The "cancel" extra is "true" only on this path, which is how the caller
                        // can tell a user cancel apart from a password fallback, since both use
                        // AuthType "2".
                        usePassword = true;
                        Intent intent = new Intent();
                        intent.putExtra("WalletPassword", "");
                        intent.putExtra("cancel", "true");
                        intent.putExtra("AuthType", "2");

                        // Every result set here is RESULT_OK, so outcomes differ only in the extras.
                        setResult(RESULT_OK, intent);
                        finish();
                        MyLog.i("cancel finish()", "2");
                    }
                });
            } else {
                // Fingerprint login not possible: tell the caller to fall back to the password
                Intent intent = new Intent();
                intent.putExtra("WalletPassword", "");
                intent.putExtra("AuthType", "2");
                intent.putExtra("cancel", "false");
                setResult(RESULT_OK, intent);
                usePassword = true;
                finish();
                MyLog.i("attemptFingerprintLogin finish()", "3");
            }
        } catch (Exception e) {
            e.printStackTrace();
            uc.ShowErrorDialog(getResources().getString(R.string.ERRSomeProblemOccured), context);
        }

    }

    @Override
    protected void onPause() {
        // The helper exists only once listening has started, and it is cleared after a successful
        // match, so a pause before listening or after success does not finish the activity here.
        super.onPause();
        if (helper != null) {
            usePassword = true;
            helper.cancel();
            finish();
            MyLog.i("onPause finish()", "4");

        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean attemptFingerprintLogin() {
        // A false return here is what onCreate turns into the password fallback.
        if (!testFingerPrintSettings())
            return false;
        else {
            if (cipherInit()) {
                // The CryptoObject ties the cipher to this fingerprint request; because the key
                // requires user authentication, the cipher becomes usable only through a matched
                // fingerprint.
                FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);

                helper = new FingerprintHelper(this, this);
                helper.startAuth(fingerprintManager, cryptoObject);

            }
            return true;

        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean cipherInit() {
        try {
            // The transformation "AES/CBC/PKCS7Padding" has to match the block mode and padding
            // set on the key in generateKey, or cipher.init rejects the key.
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES
                    + "/"
                    + KeyProperties.BLOCK_MODE_CBC
                    + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            e.printStackTrace();
            return false;

        }

        try {
            // Uses the keyStore field set by generateKey, which testFingerPrintSettings always
            // runs before attemptFingerprintLogin reaches this method.
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(KEY_ALIAS,
                    null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            e.printStackTrace();
            return false;
        }

    }


    @Override
    public void authenticationFailed(String error) {

        Toast.makeText(context, getString(R.string.AuthenticationFailed), Toast.LENGTH_LONG).show();
    }

    @Override
    public void authenticationHelp(String help) {
        // Help text from the system, such as a request to hold the finger still, is shown exactly
        // as received.
        Toast.makeText(context, help, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void authenticationError(String error) {

        // Only the first decision writes a result. When usePassword is already true because of a
        // cancel, back press, pause, success or fallback, the error only finishes the activity.
        if (!usePassword) {
            Toast.makeText(context, getString(R.string.AuthenticationError), Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("WalletPassword", "");
            intent.putExtra("AuthType", "2");
            intent.putExtra("cancel", "false");
            setResult(RESULT_OK, intent);
            usePassword = true;
            finish();
        }
        finish();
        MyLog.i("authenticationError finish()", "5");
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void authenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        MyLog.i("authenticationSucceeded", "" + result.toString());
        // The stored wallet password is handed back to the caller together with AuthType "1".
        String password = securePreferences.getString(Constant.WalletPassword);
        try {
            helper.cancel();
            // Cancelling and clearing the helper first means onPause and onDestroy skip their own
            // cancel, and usePassword keeps any late error callback from replacing this result.
            helper = null;

            final Intent intent = new Intent();
            intent.putExtra("WalletPassword", password);
            intent.putExtra("AuthType", "1");
            intent.putExtra("cancel", "false");
            setResult(RESULT_OK, intent);
            usePassword = true;
            finish();

            MyLog.i("authenticationSucceeded finish()", "6");
            MyLog.i("authenticationSucceeded", "finish()");
        } catch (Exception e) {
            e.printStackTrace();
            ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
        }
    }

    @Override
    public void onClick(View v) {
        // Sends the same extras as the fallback in onCreate, with "cancel" set to "false".
        if (v.getId() == R.id.usepassword) {
            try {
                Intent intent = new Intent();
                intent.putExtra("WalletPassword", "");
                intent.putExtra("AuthType", "2");
                intent.putExtra("cancel", "false");
                setResult(RESULT_OK, intent);
                usePassword = true;
                finish();
                usePassword = true;
                MyLog.i("usepassword finish()", "7");
            } catch (Exception e) {
                e.printStackTrace();
                ShowErrorDialog.ShowErrorDialog(ShowErrorDialog.SomeProblemOccured, context);
            }
        }

    }


    @SuppressLint("NewApi")
    private boolean testFingerPrintSettings() {

        // The fingerprint management system was added with API 23, so for all older versions this will not work
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        } else {

            //INITIALIZE AN OBJECT OF KeyguardManager
            keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            //INITIALIZE AN OBJECT OF FingerprintManager
            fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if (!fingerprintManager.isHardwareDetected()) {
                return false;
            }
            //TEST IF THE LOCK SCREEN IS SECURED
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (!keyguardManager.isKeyguardSecure()) {
                    return false;
                }
            }
            //TEST IF FINGERPRINT ACCESS IS ENABLED FOR THIS APP
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            //TEST IF A FINGERPRINT IS REGISTERED
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                return false;
            }

            // A key is generated only after every check passes, and a generation failure counts as
            // a failed settings check.
            return generateKey();

        }
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    protected boolean generateKey() {
        try {
            // This assigns the keyStore field that cipherInit later depends on.
            keyStore = KeyStore.getInstance(KEYSTORE);
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }

        KeyGenerator keyGenerator;
        try {
            keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES,
                    KEYSTORE);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
            return false;
        }
        try {
            keyStore.load(null);
            // The key is for encrypt and decrypt, uses CBC with PKCS7 padding, and requires user
            // authentication. The last setting is why the cipher can only be used through the
            // fingerprint CryptoObject, and it needs an enrolled fingerprint, which
            // testFingerPrintSettings checks before this point.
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

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. No result is set on this path, so the
        // caller receives the default canceled result.
        super.onBackPressed();
        usePassword = true;
        finish();
        MyLog.i("onBackPressed finish()", "1");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops listening if the helper is still active when the activity is destroyed.
        if (helper != null) {
            usePassword = true;
            helper.cancel();
        }
    }


}
