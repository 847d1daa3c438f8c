// Stand-in for Google Maps BitmapDescriptor: names a marker image (a default pin hue, a bitmap or a resource).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	final float hue;
	final Bitmap bitmap;
	final int resourceId;

	BitmapDescriptor(float hue, Bitmap bitmap, int resourceId) {
		this.hue = hue;
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

	@Override
	public String toString() {
		if (bitmap != null) {
			return "BitmapDescriptor{bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "}";
		}
		if (resourceId != 0) {
			return "BitmapDescriptor{resource 0x" + Integer.toHexString(resourceId) + "}";
		}
		return "BitmapDescriptor{default marker, hue " + hue + "}";
	}
}
