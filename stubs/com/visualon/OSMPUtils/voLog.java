// Stand-in for the VisualOn OSMP engine's logger: writes to android.util.Log, formatting the message with any arguments.
package com.visualon.OSMPUtils;

import android.util.Log;

public final class voLog {

	private voLog() {
	}

	public static void v(String tag, String msg, Object... args) {
		Log.v(tag, format(msg, args));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	private static String format(String msg, Object[] args) {
		return args.length == 0 ? msg : String.format(msg, args);
	}
}
