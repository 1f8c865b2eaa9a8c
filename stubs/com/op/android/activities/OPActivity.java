// Stand-in for the card payment SDK's payment screen: answers declined unless a test switched it to paid.
package com.op.android.activities;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.op.android.card.OPCardListItem;
import com.op.android.card.OPCredentials;
import com.op.android.card.OPPayData;
import com.op.android.card.OPPayType;
import com.op.android.net.OPErrorAction;
import com.op.android.net.OPServerResponse;

import java.util.ArrayList;
import java.util.List;

public abstract class OPActivity extends Activity {
    public static boolean paid;
    /** The payments it took, as the card processor would confirm them to the merchant's server. */
    public static final List<OPPayData> charged = new ArrayList<OPPayData>();

    public enum Backend { PRODUCTION }

    protected void sendNewRequest(final OPPayData payData, OPCredentials credentials, final List<OPCardListItem> cards, Backend backend) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (paid && charged.add(payData))
                    onResultSuccess(new OPServerResponse(payData.orderId, payData.amount, payData.currency, cards.isEmpty() ? "" : cards.get(0).brand));
                else
                    onResultError(payData.payType, new OPErrorAction("Declined"));
            }
        });
    }

    protected abstract void onResultSuccess(OPServerResponse serverResponse);

    protected abstract void onResultError(OPPayType payType, OPErrorAction errorAction);

    protected abstract void onResultCancel();
}
