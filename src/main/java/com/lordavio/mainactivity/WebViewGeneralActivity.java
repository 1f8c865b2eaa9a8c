package com.lordavio.mainactivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordavio.activity.R;

/**
 * Shows the page of the "URL" extra in a WebView under the "TITLE" extra.
 */
public class WebViewGeneralActivity extends Activity {

	ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("TITLE"));
		pb = (ProgressBar) findViewById(R.id.loading);
		WebView wv = (WebView) findViewById(R.id.webView);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				pb.setVisibility(View.INVISIBLE);
			}
		});
		wv.loadUrl(getIntent().getStringExtra("URL"));
	}

	public void Home(View v) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
