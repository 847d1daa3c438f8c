// Stand-in for the comScore analytics SDK: keeps the settings and the foreground/UX state it is given, sends nothing.
package com.comscore.analytics;

import android.content.Context;

public final class comScore {

	private static Context sAppContext;
	private static String sCustomerC2;
	private static String sPublisherSecret;
	private static int sForegroundCount;
	private static boolean sUxActive;

	private comScore() {
	}

	public static void setAppContext(Context context) {
		sAppContext = context;
	}

	public static void setCustomerC2(String c2) {
		sCustomerC2 = c2;
	}

	public static void setPublisherSecret(String secret) {
		sPublisherSecret = secret;
	}

	public static void onEnterForeground() {
		sForegroundCount++;
	}

	public static void onExitForeground() {
		if (sForegroundCount > 0) {
			sForegroundCount--;
		}
	}

	public static void onUxActive() {
		sUxActive = true;
	}

	public static void onUxInactive() {
		sUxActive = false;
	}
}
