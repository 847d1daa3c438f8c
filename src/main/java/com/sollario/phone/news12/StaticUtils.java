package com.sollario.phone.news12;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.example.news12volleydownloader.PSDMStaticUtils;
import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * Helpers shared by the app: cache file names, screen details and the user agent.
 */
public class StaticUtils {

	/** Bundle key and file name prefix for the followed articles. */
	public static final String FOLLOWEDARTICLES = "followedArticles";

	/** Index the sponsored item takes in a section front: after the first two stories. */
	private static final int POLAR_POSITION = 2;

	/**
	 * Lower-case hex MD5 of the text, 32 characters. Every cache file (pages, images, scripts) is
	 * named with it, so DrawableManager and PageCacheManager agree on image names. Gives "" when the
	 * text can't be hashed.
	 */
	public static String makeMd5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Turns a URL into a file name: every character other than letters, digits, '.', '-' and '_'
	 * becomes '_'.
	 */
	public static String normalizeUrl(String url) {
		return url.replaceAll("[^a-zA-Z0-9._-]", "_");
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it. Gives null when the read fails.
	 */
	public static String loadStringFromStream(InputStream stream, int bufSize) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[bufSize];
			int read;
			while ((read = stream.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Name of the DisplayMetrics density bucket the screen falls in, for example "DENSITY_XXHIGH".
	 */
	public static String getScreenDensity(Context context) {
		int dpi = context.getResources().getDisplayMetrics().densityDpi;
		if (dpi <= DisplayMetrics.DENSITY_LOW) {
			return "DENSITY_LOW";
		} else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
			return "DENSITY_MEDIUM";
		} else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
			return "DENSITY_HIGH";
		} else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
			return "DENSITY_XHIGH";
		} else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
			return "DENSITY_XXHIGH";
		}
		return "DENSITY_XXXHIGH";
	}

	/**
	 * Screen width and height in pixels, in that order.
	 */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	/**
	 * The same format iSendAsyncTask sends:
	 * "Android Phone #Android:<release>#newsday:v<version>#width:<w>#height:<h>#density:<d>#".
	 */
	public static String getUserAgentString(Context context) {
		String userAgent = "Android Phone #";
		try {
			int[] screenSize = getScreenSize(context);
			userAgent += "Android:" + Build.VERSION.RELEASE;
			userAgent += "#newsday:v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			userAgent += "#width:" + screenSize[0];
			userAgent += "#height:" + screenSize[1];
			userAgent += "#density:" + getScreenDensity(context);
			userAgent += "#";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userAgent;
	}

	public static boolean isTablet(Activity activity) {
		return PSDMStaticUtils.isTablet(activity);
	}

	/**
	 * A copy of the headlines with the sponsored item placed third, or last when there are fewer
	 * than two stories.
	 */
	public static ArrayList<CO_HeadlinesItem> getHeadlinesWithPolar(ArrayList<CO_HeadlinesItem> headlines, CO_HeadlinesItem polarItem) {
		ArrayList<CO_HeadlinesItem> withPolar = new ArrayList<CO_HeadlinesItem>(headlines);
		withPolar.add(Math.min(POLAR_POSITION, withPolar.size()), polarItem);
		return withPolar;
	}
}
