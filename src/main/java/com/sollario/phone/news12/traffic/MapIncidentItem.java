/*
 * A clustering map item for one incident. It hands its position to the MapClusterItem base and
 * keeps the incident's id, type code and incident object read-only.
 */
package com.sollario.phone.news12.traffic;

import com.inrix.sdk.model.Incident;

public class MapIncidentItem extends MapClusterItem
{
    private long id;
    private int type;
    private Incident incident;

    public MapIncidentItem(double latitude, double longitude, long id, int type, Incident incident)
    {
        super(latitude, longitude);
        this.id = id;
        // This code is what the incident renderer switches on to choose a pin.
        this.type = type;
        this.incident = incident;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public Incident getIncident() {
        return incident;
    }
}
