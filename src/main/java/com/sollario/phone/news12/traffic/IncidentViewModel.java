/*
 * Holds one traffic incident's id, version, type code and coordinates, all fixed at construction.
 * Alongside these it keeps mutable user-reported and active flags, an optional incident object and
 * a start time string. The setters return this so calls can be chained after the constructor, as
 * the session cache does.
 */
package com.sollario.phone.news12.traffic;

import com.inrix.sdk.model.Incident;

public class IncidentViewModel
{
    private long id;
    private int version;
    private int type;
    private double longitude;
    private double latitude;
    /**
     * Stays null for entries built only from an id, version, type and position.
     */
    private Incident incident;
    private boolean userReported;
    private String startTime;
    /**
     * Defaults to false. The session cache keeps this flag set on at most one entry through its
     * setActive.
     */
    private boolean active;

    /**
     * Latitude comes before longitude here, although the fields are declared longitude first, so
     * pass the arguments in parameter order.
     */
    public IncidentViewModel(long id, int version, int type, double lat, double lon) {
        this.id = id;
        this.version = version;
        this.type = type;
        this.longitude = lon;
        this.latitude = lat;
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

    public boolean isUserReported() {
        return userReported;
    }

    public IncidentViewModel setUserReported(boolean userReported) {
        this.userReported = userReported;
        return this;
    }

    public Incident getIncident() {
        return incident;
    }

    public IncidentViewModel setIncident(Incident incident) {
        this.incident = incident;
        return this;
    }

    public boolean isActive() {
        return active;
    }

    public IncidentViewModel setActive(boolean active) {
        this.active = active;
        return this;
    }

    public IncidentViewModel setStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    public String getStartTime() {
        return startTime;
    }
}
