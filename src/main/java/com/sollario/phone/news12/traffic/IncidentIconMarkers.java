/*
 * Renders traffic incident clusters and single incidents. Each single incident gets a half-size
 * pin drawable chosen by its integer type code, and codes with no drawable fall back to the
 * library's own marker options. As in the gas renderer, the public visible flag is applied to each
 * cluster or item marker when it finishes rendering.
 */
package com.sollario.phone.news12.traffic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.sentinelbd.news12.R;

public class IncidentIconMarkers extends DefaultClusterRenderer<MapIncidentItem>
{
    /**
     * Only markers rendered after a change pick up the new value, because it is applied inside the
     * render callbacks.
     */
    public boolean visible = true;
    private Context context;

    public IncidentIconMarkers(Context context, GoogleMap map, ClusterManager<MapIncidentItem> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
    }

    @Override
    protected void onClusterItemRendered(MapIncidentItem clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
        marker.setVisible(visible);
    }

    @Override
    protected void onClusterRendered(Cluster<MapIncidentItem> cluster, Marker marker) {
        super.onClusterRendered(cluster, marker);
        marker.setVisible(visible);
    }

    @Override
    protected void onBeforeClusterItemRendered(MapIncidentItem incidentItem, MarkerOptions markerOptions)
    {
        Bitmap bm = null;
        // Codes 4, 1, 2, 8, 6 and 3 select the accident, construction, event, hazard, police and
        // congestion pin drawables. Any other code, for example 5 or 7, takes the default branch.
        switch (incidentItem.getType())
        {
            case 4:
                bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_icon_pin_accident_selected);
                break;
            case 1:
                bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_icon_pin_construction_selected);
                break;
            case 2:
                bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_icon_pin_event_selected);
                break;
            case 8:
                bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_icon_pin_hazard_selected);
                break;
            case 6:
                bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_icon_pin_police_selected);
                break;
            case 3:
                bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_icon_pin_congestion_selected);
                break;
            default:
                // The superclass is called only on this path, and the early return means bm is
                // never null when the scaling step below runs.
                super.onBeforeClusterItemRendered(incidentItem, markerOptions);
                return;
        }

        //Scale bitmap to half its width/height.
        Bitmap icon = Bitmap.createScaledBitmap(bm, bm.getWidth()/2, bm.getHeight()/2, false);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
    }
}
