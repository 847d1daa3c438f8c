// Stand-in for the INRIX SDK Incident: one traffic incident of the stand-in service; a review makes a new version.
package com.inrix.sdk.model;

import java.util.Date;

public class Incident {

	private final long id;
	private final int version;
	private final int type;
	private final double latitude;
	private final double longitude;
	private final Date startTime;
	private final String shortDescription;
	private final String fullDescription;
	private final boolean ugi;

	/**
	 * Types: 1 construction, 2 event, 3 congestion, 4 accident, 6 police, 8 hazard. ugi marks an incident
	 * reported by drivers (user generated), which others may confirm or clear.
	 */
	public Incident(long id, int version, int type, double latitude, double longitude, Date startTime,
			String shortDescription, String fullDescription, boolean ugi) {
		this.id = id;
		this.version = version;
		this.type = type;
		this.latitude = latitude;
		this.longitude = longitude;
		this.startTime = startTime;
		this.shortDescription = shortDescription;
		this.fullDescription = fullDescription;
		this.ugi = ugi;
	}

	public long getId() {
		return id;
	}

	public int getVersion() {
		return version;
	}

	public int getType() {
		return type;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public Date getStartTime() {
		return startTime;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public String getFullDescription() {
		return fullDescription;
	}

	public boolean isUgi() {
		return ugi;
	}

	@Override
	public String toString() {
		return "Incident{" + id + " v" + version + " type " + type + " " + shortDescription + "}";
	}
}
