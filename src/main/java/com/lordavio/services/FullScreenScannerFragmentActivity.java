/*
 * Shows the layout_civil_id layout in a plain Activity with no further behaviour.
 */
package com.lordavio.services;

import android.app.Activity;
import android.os.Bundle;

import com.lordavio.activity.R;

public class FullScreenScannerFragmentActivity extends Activity {

    @Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
        setContentView(R.layout.layout_civil_id);
	}

}
