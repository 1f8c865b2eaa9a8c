package com.lordavio.mainactivity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the tabbed wallet screens.
 */
public class BaseActivity extends AppCompatActivity {
}
