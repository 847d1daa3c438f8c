/*
 * Classifies the device by the screen-size bits of its Configuration.screenLayout. isPhone is true
 * only for the NORMAL size, and isTablet for LARGE or XLARGE. SMALL and UNDEFINED screens count as
 * neither. isXLargeTablet narrows this to XLARGE alone.
 */
package com.example.news12volleydownloader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;

public class PSDMStaticUtils {
	public static boolean isPhone(Activity mc) {
		boolean result = false;

		// Masking keeps only the size bits, so other screenLayout flags, such as long-screen or
		// layout direction, do not affect the comparison.
		if ((mc.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			result = true;
		}

		return result;
	}

	@SuppressLint("InlinedApi")
	public static boolean isTablet(Activity mc) {

		boolean result = false;

		boolean xlargescreen = (mc.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		boolean largescreen = (mc.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		if (xlargescreen || largescreen)
			result = true;

		return result;
	}

	public static boolean isXLargeTablet(Activity mc) {

		return (mc.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
}
