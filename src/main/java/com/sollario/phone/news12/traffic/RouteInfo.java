/*
 * Pairs a route's travel time with an integer route quality.
 */
package com.sollario.phone.news12.traffic;

public class RouteInfo 
{
	public int travelTime;
	public int routeQuality;
	
	public RouteInfo(int travel, int quality)
	{
		travelTime = travel;
		routeQuality = quality;
	}
}
