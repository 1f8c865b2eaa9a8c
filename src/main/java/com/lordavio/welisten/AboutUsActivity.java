package com.lordavio.welisten;

import android.app.Activity;
import android.os.Bundle;

import com.lordavio.activity.R;

/**
 * About-us page of the We Listen section.
 */
public class AboutUsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutus_activity);
    }
}
