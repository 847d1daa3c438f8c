// Stand-in for Google Maps Projection: the stand-in map's viewport as a box on the world (Web Mercator, north up).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

	private static final double MAX_LATITUDE = 85.05112878;

	private final VisibleRegion visibleRegion;

	Projection(CameraPosition camera, int widthPx, int heightPx, float density) {
		double scale = 256.0 * density * Math.pow(2, camera.zoom);
		double x = worldX(camera.target.longitude);
		double y = worldY(camera.target.latitude);
		double halfWidth = widthPx / 2.0 / scale;
		double halfHeight = heightPx / 2.0 / scale;
		double west = -180.0;
		double east = 180.0 - 1e-9;
		if (halfWidth < 0.5) {
			west = longitude(x - halfWidth);
			east = longitude(x + halfWidth);
		}
		double north = latitude(Math.max(0.0, y - halfHeight));
		double south = latitude(Math.min(1.0, y + halfHeight));
		visibleRegion = new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
	}

	public VisibleRegion getVisibleRegion() {
		return visibleRegion;
	}

	/** Longitude as a fraction of the world's width, 0 at 180 degrees west. */
	static double worldX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** Latitude as a fraction of the Mercator world's height, 0 at the top. */
	static double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double longitude(double worldX) {
		return worldX * 360.0 - 180.0;
	}

	static double latitude(double worldY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
	}
}
