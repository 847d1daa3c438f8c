// Stand-in for the INRIX SDK GasStationCollection: the stations found for a request, nearest first.
package com.inrix.sdk.model;

import java.util.List;

public class GasStationCollection {

	private final List<GasStation> gasStations;

	public GasStationCollection(List<GasStation> gasStations) {
		this.gasStations = gasStations;
	}

	public List<GasStation> getGasStations() {
		return gasStations;
	}
}
