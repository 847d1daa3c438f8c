// Stand-in for the INRIX SDK RouteManager: routes and travel times worked out from the two points given (distance, road speed and the traffic of the time of day).
package com.inrix.sdk;

import com.inrix.sdk.model.GeoPoint;
import com.inrix.sdk.model.Route;
import com.inrix.sdk.model.RoutesCollection;
import com.inrix.sdk.model.TravelTimeResponse;
import com.inrix.sdk.model.TripInformation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RouteManager {

	/** Roads are this much longer than the straight line. */
	private static final double WINDING = 1.25;
	/** Points along a route's shape. */
	private static final int SEGMENTS = 8;

	RouteManager() {
	}

	/**
	 * The main route runs close to the straight line; each alternate bows out to one side and the other, further each
	 * time, and carries less of the traffic.
	 */
	public ICancellable requestRoutes(RouteOptions options, IRouteResponseListener listener) {
		GeoPoint from = options.origin;
		GeoPoint to = options.destination;
		if (InrixData.miles(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude()) < 0.01) {
			return Delivery.error(listener, "Origin and destination are the same place");
		}
		long now = System.currentTimeMillis();
		List<Route> routes = new ArrayList<Route>();
		for (int k = 0; k <= Math.max(0, options.numAlternates); k++) {
			double bow = k == 0 ? 0.04 : (k % 2 == 1 ? 1 : -1) * 0.15 * ((k + 1) / 2);
			List<GeoPoint> points = shape(from, to, bow);
			double miles = 0;
			for (int i = 1; i < points.size(); i++) {
				GeoPoint a = points.get(i - 1);
				GeoPoint b = points.get(i);
				miles += InrixData.miles(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
			}
			miles *= WINDING;
			// Longer trips use highways; alternates keep to slower roads.
			double speed = (miles > 8 ? 45 : 28) * (k == 0 ? 1.0 : 0.9);
			int uncongested = Math.max(1, (int) Math.round(miles / speed * 60));
			double weight = k == 0 ? 1.0 : 0.7;
			String summary = String.format(Locale.US, "%s, %.1f mi", k == 0 ? "Main route" : "Alternate route " + k, miles);
			routes.add(new Route(points, uncongested, travelTime(uncongested, weight, now), weight, summary));
		}
		return Delivery.result(listener, new RoutesCollection(routes));
	}

	/** Travel times at count departures, interval milliseconds apart, the first one interval from now. */
	public ICancellable requestTravelTimes(TravelTimeOptions options, ITravelTimeResponseListener listener) {
		Route route = options.route;
		List<TripInformation.TravelTime> times = new ArrayList<TripInformation.TravelTime>();
		long now = System.currentTimeMillis();
		for (int i = 1; i <= Math.max(1, options.count); i++) {
			long departure = now + (long) i * options.interval;
			times.add(new TripInformation.TravelTime(travelTime(route.getUncongestedTravelTimeMinutes(), route.getCongestionWeight(), departure),
					departure));
		}
		return Delivery.result(listener, new TravelTimeResponse(times, route.getUncongestedTravelTimeMinutes()));
	}

	private static List<GeoPoint> shape(GeoPoint from, GeoPoint to, double bow) {
		double dLat = to.getLatitude() - from.getLatitude();
		double dLng = to.getLongitude() - from.getLongitude();
		List<GeoPoint> points = new ArrayList<GeoPoint>();
		for (int i = 0; i <= SEGMENTS; i++) {
			double t = i / (double) SEGMENTS;
			double offset = bow * Math.sin(Math.PI * t);
			// Sideways is the line turned a quarter, so the bow scales with the trip's length.
			points.add(new GeoPoint(from.getLatitude() + dLat * t + dLng * offset, from.getLongitude() + dLng * t - dLat * offset));
		}
		return points;
	}

	/** Minutes at a departure time: the time with no traffic, stretched by the traffic of that hour. */
	private static int travelTime(int uncongested, double weight, long departure) {
		return Math.max(1, (int) Math.round(uncongested * (1 + weight * (congestion(departure) - 1))));
	}

	/** How much longer than free flow trips take at a time: morning and evening peaks on weekdays, a midday rise at weekends. */
	private static double congestion(long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		double hour = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0;
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		double extra = hour >= 6 && hour < 21 ? 0.1 : 0.0;
		if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
			extra = Math.max(extra, 0.3 * peak(hour, 13.0, 4.0));
		} else {
			extra = Math.max(extra, Math.max(0.8 * peak(hour, 8.0, 1.5), 0.9 * peak(hour, 17.5, 2.0)));
		}
		return 1 + extra;
	}

	private static double peak(double hour, double centre, double halfWidth) {
		return Math.max(0, 1 - Math.abs(hour - centre) / halfWidth);
	}

	public static class RouteOptions {
		private final GeoPoint origin;
		private final GeoPoint destination;
		private int outputFields;
		private int numAlternates;

		public RouteOptions(GeoPoint origin, GeoPoint destination) {
			this.origin = origin;
			this.destination = destination;
		}

		public RouteOptions setOutputFields(int outputFields) {
			this.outputFields = outputFields;
			return this;
		}

		public RouteOptions setNumAlternates(int numAlternates) {
			this.numAlternates = numAlternates;
			return this;
		}
	}

	public static class TravelTimeOptions {
		private final Route route;
		private final int count;
		private final int interval;

		/** count departures, interval milliseconds apart. */
		public TravelTimeOptions(Route route, int count, int interval) {
			this.route = route;
			this.count = count;
			this.interval = interval;
		}
	}

	public interface IRouteResponseListener extends IResponseListener<RoutesCollection> {
	}

	public interface ITravelTimeResponseListener extends IResponseListener<TravelTimeResponse> {
	}
}
