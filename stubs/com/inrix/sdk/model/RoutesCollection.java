// Stand-in for the INRIX SDK RoutesCollection: the main route and its alternates for one request.
package com.inrix.sdk.model;

import java.util.List;

public class RoutesCollection {

	private final List<Route> routes;

	public RoutesCollection(List<Route> routes) {
		this.routes = routes;
	}

	public List<Route> getRoutes() {
		return routes;
	}
}
