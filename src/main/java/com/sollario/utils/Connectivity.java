/*
 * isConnectedFast asks ConnectivityManager for the active network and passes its type and subtype
 * to isConnectionFast; no active network, or one that isn't connected, gives false.
 */
package com.sollario.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Tells whether the active network is fast enough for video: Wi-Fi, ethernet and 3G or better
 * mobile data count as fast.
 */
public class Connectivity {

	public static boolean isConnectedFast(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && isConnectionFast(info.getType(), info.getSubtype());
	}

	private static boolean isConnectionFast(int type, int subType) {
		if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
			return true;
		}
		// Any other type, such as Bluetooth, counts as slow.
		if (type != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		// Only the listed subtypes and UNKNOWN are slow; any other mobile subtype, including ones
		// this list doesn't name, counts as fast.
		switch (subType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return false;
		default:
			return true;
		}
	}
}
