/*
 * Renders gas station clusters and single stations on the map. Each single station marker gets a
 * half-size gas pin drawable, the station name as its title, and its street, city and zip as its
 * snippet. The public visible flag is copied onto each cluster or item marker as it finishes
 * rendering, so changing the flag does not by itself update markers already drawn.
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
import com.inrix.sdk.model.GasStation;
import com.sentinelbd.news12.R;

public class GasIconMarkers extends DefaultClusterRenderer<GasClusterItem>
{
    /**
     * Read in each render callback, right after the library has created the marker.
     */
    public boolean visible = true;
    private Context context;

    public GasIconMarkers(Context context, GoogleMap map, ClusterManager<GasClusterItem> clusterManager) {
        super(context, map, clusterManager);
        this.context = context;
    }

    @Override
    protected void onClusterRendered(Cluster<GasClusterItem> cluster, Marker marker) {
        super.onClusterRendered(cluster, marker);
        marker.setVisible(visible);
    }

    @Override
    protected void onClusterItemRendered(GasClusterItem clusterItem, Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);
        marker.setVisible(visible);
    }

    @Override
    protected void onBeforeClusterItemRendered(GasClusterItem incidentItem, MarkerOptions markerOptions)
    {
        super.onBeforeClusterItemRendered(incidentItem, markerOptions);

        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        //Set Title to Gas Station Name and our Address to store information.
        GasStation.Address address = incidentItem.gasStation.getAddress();
        markerOptions.title(address.getName());
        // For example, street Main St, city Springfield and zip 12345 give the snippet "Main St,
        // Springfield, 12345".
        markerOptions.snippet(address.getStreet() + ", " + address.getCity() + ", " + address.getZipCode());

        //Scale bitmap to half its width/height.
        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.map_icon_pin_gas);
        // Integer division halves each side, so a 61x80 pin becomes 30x40. The drawable is decoded
        // again for every item rendered, and the false filter flag selects unfiltered scaling.
        Bitmap icon = Bitmap.createScaledBitmap(bm, bm.getWidth()/2, bm.getHeight()/2, false);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
    }
}
