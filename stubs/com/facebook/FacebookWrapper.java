// Stand-in for the Facebook sign-in helper: sign-in is not rebuilt, so there is no session to restore or complete.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookWrapper {
	private final String appId;

	public FacebookWrapper(String appId) {
		this.appId = appId;
	}

	public void restoreSession(Activity activity, Bundle savedInstanceState) {
	}

	public void onComplete(Activity activity, int requestCode, int resultCode, Intent data) {
	}
}
