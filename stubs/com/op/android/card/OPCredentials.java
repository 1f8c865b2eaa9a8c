// Stand-in for the card payment SDK's merchant credentials.
package com.op.android.card;

public class OPCredentials {
    public String pspId, userId, password, passphrase;

    public void initOPParams(String pspId, String userId, String password, String passphrase) {
        this.pspId = pspId;
        this.userId = userId;
        this.password = password;
        this.passphrase = passphrase;
    }
}
