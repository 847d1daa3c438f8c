// Stand-in for the INRIX SDK GeoPoint: a latitude/longitude in degrees.
package com.inrix.sdk.model;

public class GeoPoint {

	private final double latitude;
	private final double longitude;

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
