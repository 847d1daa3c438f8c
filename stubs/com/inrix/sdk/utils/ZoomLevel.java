// Stand-in for the INRIX SDK ZoomLevel: which map zooms have traffic tiles, and the road classes and line width drawn at each.
package com.inrix.sdk.utils;

public final class ZoomLevel {

	private static final int MIN = 5;
	private static final int MAX = 20;

	private ZoomLevel() {
	}

	public static boolean valid(int zoom) {
		return zoom >= MIN && zoom <= MAX;
	}

	/** Zoomed out, only the main road classes (1 motorways ... 5 local roads). */
	public static int getFrcLevel(int zoom) {
		if (zoom <= 8) {
			return 2;
		}
		if (zoom <= 11) {
			return 3;
		}
		if (zoom <= 13) {
			return 4;
		}
		return 5;
	}

	/** Line width in pixels. */
	public static int getPenWidth(int zoom) {
		if (zoom <= 9) {
			return 2;
		}
		if (zoom <= 12) {
			return 3;
		}
		if (zoom <= 15) {
			return 5;
		}
		return 7;
	}
}
