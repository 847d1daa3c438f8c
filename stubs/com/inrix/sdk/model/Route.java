// Stand-in for the INRIX SDK Route: a route worked out by the stand-in RouteManager, with its shape and times.
package com.inrix.sdk.model;

import java.util.List;

public class Route {

	private final List<GeoPoint> points;
	private final int uncongestedTravelTimeMinutes;
	private final int travelTimeMinutes;
	private final double congestionWeight;
	private final Summary summary;

	/**
	 * congestionWeight scales how much of the traffic at a given time reaches this route (1 for the main route,
	 * less for a quieter alternate).
	 */
	public Route(List<GeoPoint> points, int uncongestedTravelTimeMinutes, int travelTimeMinutes,
			double congestionWeight, String summary) {
		this.points = points;
		this.uncongestedTravelTimeMinutes = uncongestedTravelTimeMinutes;
		this.travelTimeMinutes = travelTimeMinutes;
		this.congestionWeight = congestionWeight;
		this.summary = new Summary(summary);
	}

	public int getTravelTimeMinutes() {
		return travelTimeMinutes;
	}

	/** An ordinal of TripInformation.TravelTime.RouteQuality. */
	public int getRouteQuality() {
		return TripInformation.TravelTime.RouteQuality.of(travelTimeMinutes, uncongestedTravelTimeMinutes).ordinal();
	}

	public Summary getSummary() {
		return summary;
	}

	/** The route's shape, from origin to destination. */
	public List<GeoPoint> getPoints() {
		return points;
	}

	public int getUncongestedTravelTimeMinutes() {
		return uncongestedTravelTimeMinutes;
	}

	public double getCongestionWeight() {
		return congestionWeight;
	}

	public static class Summary {
		private final String text;

		public Summary(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}
	}
}
