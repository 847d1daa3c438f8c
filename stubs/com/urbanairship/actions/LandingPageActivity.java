// Stand-in for Urban Airship's landing page: an Activity that shows the intent's URL in a web view.
package com.urbanairship.actions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.urbanairship.widget.UAWebView;

public class LandingPageActivity extends Activity {

	private UAWebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new UAWebView(this);
		setContentView(mWebView);
		loadLandingPage();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		loadLandingPage();
	}

	/** Loads the intent's data URL; with none there is nothing to show and the activity finishes. */
	protected void loadLandingPage() {
		Uri uri = getIntent().getData();
		if (uri == null) {
			finish();
			return;
		}
		mWebView.loadUrl(uri.toString());
	}
}
