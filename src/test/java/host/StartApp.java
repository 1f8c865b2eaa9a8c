package host;

import static com.lordavio.AppHost.startApp;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordavio.AppHost;
import com.lordavio.mainactivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start command's host: starts the stand-in back end, runs the app from its launcher to the main screen and prints it. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.backend();
		Intent main = startApp();
		MainActivity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		System.out.println("== " + main.getComponent().getShortClassName());
		print(screen.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog " + dialog.getClass().getSimpleName());
			print(dialog.getWindow().getDecorView());
		}
	}

	static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = v.getId() != View.NO_ID && (v.getId() & 0xff000000) != 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(v.getClass().getSimpleName() + " " + id + ": " + ((TextView) v).getText());
		} else if (v.isClickable() && !id.isEmpty()) {
			System.out.println("control " + id);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
