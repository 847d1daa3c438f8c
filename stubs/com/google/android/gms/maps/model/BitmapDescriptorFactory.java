// Stand-in for Google Maps BitmapDescriptorFactory: makes the marker image descriptors the app asks for.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes descriptors without any map being initialised, unlike the real factory, which throws until
 * Maps has been initialised.
 */
public final class BitmapDescriptorFactory {

	public static final float HUE_RED = 0.0f;
	public static final float HUE_ORANGE = 30.0f;
	public static final float HUE_YELLOW = 60.0f;
	public static final float HUE_GREEN = 120.0f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		if (hue < 0.0f || hue >= 360.0f) {
			throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
		}
		return new BitmapDescriptor(hue, null, 0);
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		if (image == null) {
			throw new NullPointerException("null bitmap");
		}
		return new BitmapDescriptor(HUE_RED, image, 0);
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(HUE_RED, null, resourceId);
	}
}
