/*
 * Extends the push library's landing page activity so that a landing page is shown only when the
 * application marks one as active. Otherwise the page URI and the manifest display settings are
 * stored on the application object, and the activity closes.
 */
package com.sollario.phone.news12.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import com.sollario.phone.news12.News12Application;
import com.urbanairship.actions.LandingPageActivity;
import com.urbanairship.util.ManifestUtils;
import com.urbanairship.widget.UAWebView;

public class CustomLandingPage extends LandingPageActivity {
	private UAWebView webView;
	private

	News12Application mApplication;

	@Override
	protected void loadLandingPage() {

		mApplication = (News12Application) this.getApplicationContext();
		Log.e("Keswick", "Maybe? " + mApplication.mLandingPageActive);
		if (mApplication.mLandingPageActive) {
		     super.loadLandingPage();
		} else {
			//Landing page not active: store its details on the application and close
			Bundle metaData = null;

			// Manifest meta-data for this class supplies the background colour and custom view; a
			// missing entry becomes an empty Bundle, so both reads fall back to -1.
			ActivityInfo info = ManifestUtils.getActivityInfo(this.getClass());
			if (info != null && info.metaData != null) {
				metaData = info.metaData;
			} else {
				metaData = new Bundle();
			}

			mApplication.mWebViewBackgroundColor = metaData.getInt(
					"com.urbanairship.LANDING_PAGE_BACKGROUND_COLOR", -1);

			mApplication.mCustomView = metaData.getInt(
					"com.urbanairship.action.LANDING_PAGE_VIEW", -1);

			// The intent data is the landing page URI, and it is stored before finish so it
			// remains on the application after this activity closes.
			mApplication.mLandingPage = getIntent().getData();
			
			finish();
		}

	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.e("Keswick", "onNewIntent? " + mApplication.mLandingPageActive);
		super.onNewIntent(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);

	}
}
