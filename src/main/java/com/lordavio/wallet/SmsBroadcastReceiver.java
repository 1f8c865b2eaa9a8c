package com.lordavio.wallet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Reads incoming SMS and hands a Payit activation code to ActivationActivity.
 */
public class SmsBroadcastReceiver extends BroadcastReceiver {

 

public static final String SMS_BUNDLE = "pdus";

@Override
public void onReceive(Context context, Intent intent) {
		try {
			Bundle intentExtras = intent.getExtras();
			if (intentExtras != null) {
				Object[] sms = (Object[]) intentExtras.get(SMS_BUNDLE);
				String smsMessageStr = "";
				// Only the body of the last PDU is kept, so a message split over several PDUs is
				// matched on its last part alone.
				for (int i = 0; i < sms.length; ++i) {
					SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) sms[i]);
					smsMessageStr = smsMessage.getMessageBody().toString();
					smsMessage.getOriginatingAddress();
				}
				// Both phrases are matched case-sensitively.
				if (smsMessageStr.contains("Payit")
						&& smsMessageStr.contains("activation code")) {
					// the activation code is the first word of the message
					String number_only = smsMessageStr.split(" ")[0];
					ActivationActivity.instance().updateUI(number_only);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
