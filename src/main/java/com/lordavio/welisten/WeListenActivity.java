/*
 * Shows the "we listen" hub: buttons for about us, contact, support and four social links for the
 * currently selected country. The link data comes from gs.CheckForUpdate.countries at index
 * gs.CPosition. setData dims each social button whose URL is missing or blank and attaches this
 * activity as its click listener only when the URL is present. onClick prefers an app-specific URL
 * when the matching app is installed, and otherwise opens the web URL. The optional "back" extra
 * decides whether Back just closes this screen or returns to MainActivity.
 */
package com.lordavio.welisten;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.lordavio.activity.R;
import com.lordavio.mainactivity.MainActivity;
import com.lordavio.mainactivity.SplashActivity;
import com.lordavio.utility.GlobalState;
import com.lordavio.utility.MyExceptionHandler;

public class WeListenActivity extends Activity implements OnClickListener {

    GlobalState gs;
    /**
     * Filled from the "back" intent extra; only the value "yes" (any case) makes onBackPressed
     * simply finish.
     */
    String back = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welistenactivity);
        gs = GlobalState.GetGlobalState();

        Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, SplashActivity.class));

        // getStringExtra returns null when the extra is absent rather than throwing, so back can
        // be null after this block; onBackPressed compares with the literal first to cope with
        // that.
        try {
            back = getIntent().getStringExtra("back");
        } catch (Exception e) {
            back = "";
        }

        setData();

    }

    public void Home(View v) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    void setData() {
        try {
            ImageButton facebook = (ImageButton) findViewById(R.id.facebook);
            ImageButton twitter = (ImageButton) findViewById(R.id.twitter);
            ImageButton instagram = (ImageButton) findViewById(R.id.instagram);
            ImageButton web = (ImageButton) findViewById(R.id.web);

            // Each button has its own try so that one bad entry does not affect the others. A null
            // URL makes equals throw, and the catch then dims the button just as it does for the
            // text "null" or an empty string. A dimmed button gets no listener, so tapping it does
            // nothing.
            try {
                if (gs.CheckForUpdate.countries.get(gs.CPosition).cbi.FacebookURL.equals("null") || gs.CheckForUpdate.countries.get(gs.CPosition).cbi.FacebookURL.isEmpty()) {
                    facebook.setAlpha(0.5f);
                } else {
                    facebook.setOnClickListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                facebook.setAlpha(0.5f);
            }

            try {
                if (gs.CheckForUpdate.countries.get(gs.CPosition).cbi.TwitterURL.equals("null") || gs.CheckForUpdate.countries.get(gs.CPosition).cbi.TwitterURL.isEmpty()) {
                    twitter.setAlpha(0.5f);
                } else {
                    twitter.setOnClickListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                twitter.setAlpha(0.5f);
            }

            try {
                if (gs.CheckForUpdate.countries.get(gs.CPosition).cbi.InstagramURL.equals("null") || gs.CheckForUpdate.countries.get(gs.CPosition).cbi.InstagramURL.isEmpty()) {
                    instagram.setAlpha(0.5f);
                } else {
                    instagram.setOnClickListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                instagram.setAlpha(0.5f);
            }

            // The web button is enabled and opened using the YoutubeURL field.
            try {
                if (gs.CheckForUpdate.countries.get(gs.CPosition).cbi.YoutubeURL.equals("null") || gs.CheckForUpdate.countries.get(gs.CPosition).cbi.YoutubeURL.isEmpty()) {
                    web.setAlpha(0.5f);
                } else {
                    web.setOnClickListener(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                web.setAlpha(0.5f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void AboutUs(View v) {
        Intent intent = new Intent(this, AboutUsActivity.class);
        startActivity(intent);
    }

    public void ContactUs(View v) {
        Intent intent = new Intent(this, MapsActivity.class);
        startActivity(intent);
    }

    public void Support(View v) {
        Intent intent = new Intent(this, SupportActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        Intent viewIntent = null;
        // Only buttons that got a listener in setData reach this switch, so their web URLs were
        // non-empty and not "null" at setup time.
        switch (v.getId()) {
            case R.id.facebook:

                try {
                    // getPackageInfo throws when the package is not installed, which skips to the
                    // catch and the plain web URL.
                    getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(gs.CheckForUpdate.countries.get(gs.CPosition).cbi.FacebookAppURL));
                    if (gs.LOG)
                        Log.i("FacebookAppURL", gs.CheckForUpdate.countries.get(gs.CPosition).cbi.FacebookAppURL);
                } catch (Exception e) {
                    viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(gs.CheckForUpdate.countries.get(gs.CPosition).cbi.FacebookURL));
                    if (gs.LOG)
                        Log.i("FacebookURL", gs.CheckForUpdate.countries.get(gs.CPosition).cbi.FacebookURL);
                }

                // If no activity can handle the app URL, Facebook retries once with the web URL;
                // Twitter and Instagram below only log the failure.
                try {
                    startActivity(viewIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(gs.CheckForUpdate.countries.get(gs.CPosition).cbi.FacebookURL)));
                }

                break;

            case R.id.twitter:

                try {
                    getPackageManager().getPackageInfo("com.twitter.android", 0);
                    String url = gs.CheckForUpdate.countries.get(gs.CPosition).cbi.TwitterAppURL;
                    viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    if (gs.LOG)
                        Log.i("TwitterAppURL", gs.CheckForUpdate.countries.get(gs.CPosition).cbi.TwitterAppURL);
                } catch (Exception e) {
                    viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(gs.CheckForUpdate.countries.get(gs.CPosition).cbi.TwitterURL));
                    if (gs.LOG)
                        Log.i("TwitterURL", gs.CheckForUpdate.countries.get(gs.CPosition).cbi.TwitterURL);
                }

                try {
                    startActivity(viewIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.instagram:
                try {
                    getPackageManager().getPackageInfo("com.instagram.android", 0);
                    Uri uri = Uri.parse(gs.CheckForUpdate.countries.get(gs.CPosition).cbi.InstagramAppURL);
                    viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                    // setPackage makes only the Instagram app receive the intent instead of
                    // offering any handler for the URI.
                    viewIntent.setPackage("com.instagram.android");
                } catch (Exception e) {
                    viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(gs.CheckForUpdate.countries.get(gs.CPosition).cbi.InstagramURL));
                }

                try {
                    startActivity(viewIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case R.id.web:

                // Any failure to open the link is ignored, so the tap simply does nothing.
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(gs.CheckForUpdate.countries.get(gs.CPosition).cbi.YoutubeURL)));
                } catch (Exception e) {
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // When "back" is anything other than yes, including null, MainActivity is started with
        // CLEAR_TOP and this screen is finished, so Back always leaves this activity.
        if ("yes".equalsIgnoreCase(back)) {
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
