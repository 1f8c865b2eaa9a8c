package com.lordavio.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.lordavio.AppHost;
import com.lordavio.activity.R;
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.wallet.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** Push messages and tokens, handed to the declared messaging service as the push service does. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

	Application app = RuntimeEnvironment.getApplication();

	FCMCallbackService service() {
		Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
		assertEquals(FCMCallbackService.class.getName(), app.getPackageManager().resolveService(event, 0).serviceInfo.name);
		return Robolectric.setupService(FCMCallbackService.class);
	}

	@Test
	public void aMessageWithAnAlertPostsANotificationWhoseTapOpensTheApp() throws Exception {
		FCMCallbackService service = service();
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		service.onMessageReceived(new RemoteMessage(Collections.singletonMap("title", "No alert")));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		service.onMessageReceived(new RemoteMessage(Collections.singletonMap("alert", "Your payment was received")));
		List<Notification> posted = shadowOf(nm).getAllNotifications();
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals(app.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Your payment was received", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		n.contentIntent.send();
		AppHost.idle();
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNewTokenIsStoredUnderFCMID() {
		service().onNewToken("token-2");
		assertEquals("token-2", AppHost.prefs().getString(Constant.FCMID));
		assertEquals("true", AppHost.prefs().getString(Constant.FCMUPDATE));
	}
}
