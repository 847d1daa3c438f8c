/*
 * Wraps a gas station as a map clustering item. Its position is computed once, at construction,
 * from the station's latitude and longitude.
 */
package com.sollario.phone.news12.traffic;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.inrix.sdk.model.GasStation;

public class GasClusterItem  implements ClusterItem
{
    private LatLng position;
    /**
     * Public so the renderer can read the station's address when it builds marker text.
     */
    public GasStation gasStation;

    public GasClusterItem(GasStation gasStation) {
        this.gasStation = gasStation;
        position = new LatLng(gasStation.getLatitude(), gasStation.getLongitude());
    }

    @Override
    public LatLng getPosition() {
        return position;
    }
}
