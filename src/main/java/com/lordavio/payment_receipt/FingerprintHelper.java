/*
 * Adapts the FingerprintManager authentication callback to the smaller FingerprintHelperListener
 * interface. startAuth creates a fresh CancellationSignal and starts authentication with the given
 * CryptoObject, and cancel triggers that signal. Each system callback is logged and forwarded to
 * the listener, with error and failure turned into fixed message text.
 */
package com.lordavio.payment_receipt;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;

import com.lordavio.utility.MyLog;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    /**
     * Replaced on each startAuth; while it is still null, cancel does nothing.
     */
    private CancellationSignal cancellationSignal;
    private FingerprintHelperListener listener;
    private Context context;

    public FingerprintHelper(Context context, FingerprintHelperListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void startAuth(FingerprintManager manager,
                          FingerprintManager.CryptoObject cryptoObject) {

        // The signal is created before the permission check, so a later cancel has something to
        // act on even when authenticate was never called.
        cancellationSignal = new CancellationSignal();

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The API expects 0 as the flags argument.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this,
                null);
    }

    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        MyLog.i("FingerprintActivity", "Fingerprint Authentication error\n" + errString);
        // An error is final for this request, so no further callbacks follow it; the listener
        // receives the error text with a fixed prefix.
        listener.authenticationError("Fingerprint Authentication error\n" + errString);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        MyLog.i("FingerprintActivity", "Fingerprint Authentication help\n" + helpString);
        // Appending "" turns the CharSequence into the String the listener expects.
        listener.authenticationHelp(helpString + "");
    }

    @Override
    public void onAuthenticationFailed() {
        MyLog.i("FingerprintActivity", "Fingerprint Authentication failed.");
        listener.authenticationFailed("Fingerprint Authentication failed.");
    }

    @Override
    public void onAuthenticationSucceeded(
            FingerprintManager.AuthenticationResult result) {
        MyLog.i("FingerprintActivity", "Fingerprint Authentication succeeded.");
        listener.authenticationSucceeded(result);
    }
    interface FingerprintHelperListener {
        void authenticationFailed(String error);

        void authenticationHelp(String help);

        void authenticationError(String error);

        void authenticationSucceeded(FingerprintManager.AuthenticationResult result);


    }

}
