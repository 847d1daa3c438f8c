/*
 * Pairs a map marker with an integer index, both fixed at construction and exposed read-only.
 */
package com.sollario.phone.news12.traffic;

import com.google.android.gms.maps.model.Marker;

public class CameraMarkerHolder
{
	private Marker marker;
	private int index;
	
	public CameraMarkerHolder(final Marker m, final int idx)
	{
		marker = m;
		index = idx;
	}
	
	public int getIndex()
	{
		return index;
	}
	
	public Marker getMarker()
	{
		return marker;
	}
}
