// Stand-in for the INRIX SDK TripInformation: travel times of a route at given departure times.
package com.inrix.sdk.model;

import java.util.List;

public class TripInformation {

	private final List<TravelTime> travelTimes;
	private final int uncongestedTravelTime;

	public TripInformation(List<TravelTime> travelTimes, int uncongestedTravelTime) {
		this.travelTimes = travelTimes;
		this.uncongestedTravelTime = uncongestedTravelTime;
	}

	public List<TravelTime> getTravelTimes() {
		return travelTimes;
	}

	/** Minutes the route takes with no traffic. */
	public int getUncongestedTravelTime() {
		return uncongestedTravelTime;
	}

	public static class TravelTime {
		private final int travelTime;
		private final long departureTime;

		public TravelTime(int travelTime, long departureTime) {
			this.travelTime = travelTime;
			this.departureTime = departureTime;
		}

		/** Minutes. */
		public int getTravelTime() {
			return travelTime;
		}

		public long getDepartureTime() {
			return departureTime;
		}

		/** How this travel time compares with the trip's time with no traffic. */
		public RouteQuality getRouteQuality(int uncongestedTravelTime) {
			return RouteQuality.of(travelTime, uncongestedTravelTime);
		}

		public enum RouteQuality {
			FREE_FLOW, MODERATE, HEAVY, STOP_AND_GO, CLOSED;

			/** From the ratio of the travel time to the time with no traffic. */
			public static RouteQuality of(int travelTime, int uncongestedTravelTime) {
				double ratio = travelTime / (double) Math.max(1, uncongestedTravelTime);
				if (ratio < 1.15) {
					return FREE_FLOW;
				}
				if (ratio < 1.4) {
					return MODERATE;
				}
				if (ratio < 1.75) {
					return HEAVY;
				}
				return STOP_AND_GO;
			}
		}
	}
}
