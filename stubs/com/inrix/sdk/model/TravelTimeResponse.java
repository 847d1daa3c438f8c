// Stand-in for the INRIX SDK TravelTimeResponse: the answer to a travel time request.
package com.inrix.sdk.model;

import java.util.List;

public class TravelTimeResponse extends TripInformation {

	public TravelTimeResponse(List<TravelTime> travelTimes, int uncongestedTravelTime) {
		super(travelTimes, uncongestedTravelTime);
	}
}
