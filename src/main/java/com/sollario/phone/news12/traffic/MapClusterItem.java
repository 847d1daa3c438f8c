/*
 * Holds a map position built once from a latitude and longitude, which getPosition hands unchanged
 * to the clustering library.
 */
package com.sollario.phone.news12.traffic;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A cluster item at a fixed map position.
 */
public class MapClusterItem implements ClusterItem
{
	private LatLng position;

	public MapClusterItem(double latitude, double longitude)
	{
		position = new LatLng(latitude, longitude);
	}

	@Override
	public LatLng getPosition()
	{
		return position;
	}
}
