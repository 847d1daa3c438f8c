// Stand-in for Urban Airship's manifest helper: looks an activity up in the app's own manifest.
package com.urbanairship.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.urbanairship.UAirship;

public final class ManifestUtils {

	private ManifestUtils() {
	}

	/** The activity's manifest entry with its meta-data, or null when it is not declared. */
	public static ActivityInfo getActivityInfo(Class<?> activity) {
		Context context = UAirship.getApplicationContext();
		try {
			return context.getPackageManager().getActivityInfo(new ComponentName(context, activity),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
