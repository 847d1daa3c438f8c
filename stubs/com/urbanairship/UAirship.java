// Stand-in for the Urban Airship SDK: takes off when the app asks and hands out its push manager; no push service behind it.
package com.urbanairship;

import android.app.Application;
import android.content.Context;

import com.urbanairship.push.PushManager;

public final class UAirship {

	public interface OnReadyCallback {
		void onAirshipReady(UAirship airship);
	}

	private static Application sApplication;
	private static UAirship sShared;

	private final AirshipConfigOptions mOptions;
	private final PushManager mPushManager = new PushManager();

	private UAirship(AirshipConfigOptions options) {
		mOptions = options;
	}

	/** Makes the shared instance for this application and tells the callback it is ready. */
	public static void takeOff(Application application, AirshipConfigOptions options, OnReadyCallback callback) {
		sApplication = application;
		sShared = new UAirship(options);
		if (callback != null) {
			callback.onAirshipReady(sShared);
		}
	}

	public static UAirship shared() {
		return sShared;
	}

	public static boolean isFlying() {
		return sShared != null;
	}

	public static Context getApplicationContext() {
		return sApplication;
	}

	public static String getPackageName() {
		return sApplication.getPackageName();
	}

	public PushManager getPushManager() {
		return mPushManager;
	}
}
