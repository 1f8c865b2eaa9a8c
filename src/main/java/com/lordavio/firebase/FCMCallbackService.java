/*
 * Handles Firebase Cloud Messaging callbacks. A data message with an "alert" value becomes a
 * system notification that reopens SplashActivity when tapped, and a refreshed device token is
 * saved to SecurePreferences. onMessageReceived builds the PendingIntent and hands it to
 * generateNotification. That method uses build to choose the path for the API level and, from
 * Android O, registers the channel that build names. The static helpers take their Context as an
 * argument, so they do not rely on the service's fields.
 */
package com.lordavio.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyLog;
import com.lordavio.utility.SecurePreferences;
import com.lordavio.wallet.Constant;

import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class FCMCallbackService extends FirebaseMessagingService {
    GlobalState gs;
    SecurePreferences securePreferences;
    Context context;
    int requestcode = 0;


    @Override
    public void onMessageReceived(RemoteMessage remotemessage) {
        try {
            context = this;
            gs = GlobalState.GetGlobalState();
            securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
            // The request code is a random value from 100 to 999, which keeps most pending intents
            // apart. When two messages draw the same code, FLAG_UPDATE_CURRENT makes them share
            // one PendingIntent.
            requestcode = generateRandom();
            Map notificationData = remotemessage.getData();
            // Only the data payload is read. A message without an "alert" key in its data shows
            // nothing.
            JSONObject jsonObject = new JSONObject(notificationData);
            MyLog.i("jsonObject_notification", jsonObject.toString());
            if (jsonObject.has("alert")) {
                String message = jsonObject.getString("alert");
                Intent intent = new Intent(context, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pintent = PendingIntent.getActivity(context, requestcode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                generateNotification(context, R.drawable.ic_launcher, getString(R.string.app_name), message, pintent);
            }
        } catch (Exception e) {
            // Any failure is only printed, so that message is dropped with no notification.
            e.printStackTrace();
        }
    }

    public static void generateNotification(Context context, int icon, String title, String message, PendingIntent intent) {
        try {
            // id holds the SDK level for the channel check below; it is not the notification id.
            int id = Build.VERSION.SDK_INT;
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(title).setContentText(message)
                    .setSmallIcon(icon).setContentIntent(intent).setVibrate(new long[]{500, 500}).setSound(sound);
            Notification notification = build(builder, message);
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // With this flag the notification closes itself when the user taps it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // From Android O a notification is posted to an existing channel, so the channel is
            // created here, before notify. Re-creating a channel whose id already exists keeps the
            // importance and vibration it was first registered with, so edits to these values do
            // not reach apps that have already created it.
            if (id >= Build.VERSION_CODES.O) {
                CharSequence name = "ogmoney";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // This id must equal the one passed to setChannelId in build.
                NotificationChannel channel = new NotificationChannel("com.lordavio.activity", name, importance);
                // Configure the notification channel.
                channel.enableLights(true);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                channel.setLightColor(Color.GRAY);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                nm.createNotificationChannel(channel);
            }
            // A fresh random id from 100 to 999 usually adds a new notification. If it draws the
            // id of one still showing, it replaces that one.
            nm.notify(generateRandom(), notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Notification build(Notification.Builder builder, String tickerContent) {
        // Level 26 is Android O and gets the expanded text style plus the channel id. Levels 16 to
        // 25 get only the expanded style. Older levels use getNotification, because Builder.build
        // does not exist before level 16.
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setStyle(new Notification.BigTextStyle().bigText(tickerContent));
            builder.setChannelId("com.lordavio.activity");
            return builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setStyle(new Notification.BigTextStyle().bigText(tickerContent));
            return builder.build();
        } else {
            return builder.getNotification();
        }
    }


    static int generateRandom() {
        Random rn = new Random();
        // nextInt(900) yields 0 to 899, so the result runs from 100 to 999. For example, 0 becomes
        // 100 and 899 becomes 999.
        return (rn.nextInt(900) + 100);
    }
    @Override
    public void onNewToken(String s) {
        MyLog.i("Firebase_onNewToken","Refreshed token: " + s);
        context = this;
        gs = GlobalState.GetGlobalState();
        securePreferences = new SecurePreferences(context, gs.PREF_NAME, gs.SHAREDKEY, gs.KEYSEC);
        // The new token overwrites any token stored under Constant.FCMID. FCMUPDATE is stored as
        // the string "true".
        securePreferences.put(Constant.FCMID, s);
        securePreferences.put(Constant.FCMUPDATE, "true");
        MyLog.i("onNewToken","FCM Device Token:"+s);
    }
}
