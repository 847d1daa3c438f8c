// Stand-in for Google Maps CameraUpdateFactory: the camera moves the app makes (to a point, a position or a box).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
				return cameraPosition;
			}
		};
	}

	/** Keeps the current tilt and bearing. */
	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
				return new CameraPosition(latLng, zoom, current.tilt, current.bearing);
			}
		};
	}

	/**
	 * Centres the box and takes the largest zoom at which it fits inside the viewport less padding pixels on each
	 * side; tilt and bearing become 0. Like the real map, it needs a laid-out map view.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
				if (widthPx <= 0 || heightPx <= 0) {
					throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
							+ "Most likely, layout has not yet occured for the map view.");
				}
				double west = Projection.worldX(bounds.southwest.longitude);
				double east = Projection.worldX(bounds.northeast.longitude);
				if (east < west) {
					east += 1.0;
				}
				double top = Projection.worldY(bounds.northeast.latitude);
				double bottom = Projection.worldY(bounds.southwest.latitude);
				double tileSize = 256.0 * density;
				double width = Math.max(1, widthPx - 2 * padding);
				double height = Math.max(1, heightPx - 2 * padding);
				double zoomX = (east - west) > 0 ? log2(width / (tileSize * (east - west))) : GoogleMap.MAX_ZOOM;
				double zoomY = (bottom - top) > 0 ? log2(height / (tileSize * (bottom - top))) : GoogleMap.MAX_ZOOM;
				LatLng centre = new LatLng(Projection.latitude((top + bottom) / 2), Projection.longitude(((west + east) / 2) % 1.0));
				return new CameraPosition(centre, (float) Math.min(zoomX, zoomY), 0, 0);
			}
		};
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
