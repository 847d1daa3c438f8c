// Stand-in for Google Maps LatLngBounds: a south-west/north-east box that may cross the 180th meridian.
package com.google.android.gms.maps.model;

/**
 * Unlike the real class, the constructor accepts a southern latitude above the northern one, which
 * the real class rejects, and there is no equals or hashCode.
 */
public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static Builder builder() {
		return new Builder();
	}

	public boolean contains(LatLng point) {
		return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
				&& containsLongitude(point.longitude);
	}

	private boolean containsLongitude(double lng) {
		if (southwest.longitude <= northeast.longitude) {
			return southwest.longitude <= lng && lng <= northeast.longitude;
		}
		return southwest.longitude <= lng || lng <= northeast.longitude;
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	public static final class Builder {
		private double south = Double.POSITIVE_INFINITY;
		private double north = Double.NEGATIVE_INFINITY;
		private double west = Double.NaN;
		private double east = Double.NaN;

		public Builder include(LatLng point) {
			south = Math.min(south, point.latitude);
			north = Math.max(north, point.latitude);
			double lng = point.longitude;
			if (Double.isNaN(west)) {
				west = lng;
				east = lng;
			} else if (!inside(lng)) {
				// Grow on the side that keeps the box narrower.
				if (((west - lng) + 360.0) % 360.0 < ((lng - east) + 360.0) % 360.0) {
					west = lng;
				} else {
					east = lng;
				}
			}
			return this;
		}

		private boolean inside(double lng) {
			if (west <= east) {
				return west <= lng && lng <= east;
			}
			return west <= lng || lng <= east;
		}

		public LatLngBounds build() {
			if (Double.isNaN(west)) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
