// Stand-in for the INRIX SDK IncidentsManager: incidents from the stand-in's data file, plus reports, reviews and deletions kept in memory for the process (a review or deletion names the version it saw).
package com.inrix.sdk;

import android.location.Location;

import com.inrix.sdk.model.GeoPoint;
import com.inrix.sdk.model.Incident;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Serves incidents from the incidents.tsv table, which is loaded once into a static list on first
 * use and then changed in place by reports, reviews and deletions, so changes last only for the
 * process and every manager shares them. Each request does its work at once on the calling thread
 * and hands the answer to Delivery, which posts it to the main looper; the returned handle only
 * stops that posting. Reviews and deletions fail unless the caller's version matches the stored
 * one, and a confirmed review raises it by one. Reports take the next id above any loaded one.
 */
public class IncidentsManager {

	/** Incidents of every client of the service, shared by the process. */
	private static List<Incident> incidents;
	private static long nextId;

	IncidentsManager() {
	}

	/** incidents.tsv: id, version, type, latitude, longitude, minutes since it started, ugi (0/1), short, full. */
	private static List<Incident> incidents() throws IOException {
		if (incidents == null) {
			List<Incident> loaded = new ArrayList<Incident>();
			long now = System.currentTimeMillis();
			for (String[] row : InrixData.read("incidents.tsv")) {
				long id = Long.parseLong(row[0]);
				loaded.add(new Incident(id, Integer.parseInt(row[1]), Integer.parseInt(row[2]), Double.parseDouble(row[3]),
						Double.parseDouble(row[4]), new Date(now - Long.parseLong(row[5]) * 60000L), row[7], row[8], "1".equals(row[6])));
				nextId = Math.max(nextId, id + 1);
			}
			incidents = loaded;
		}
		return incidents;
	}

	/** The incidents within the radius (miles) of the centre, nearest first. */
	public ICancellable getIncidentsInRadius(IncidentRadiusOptions options, IIncidentsResponseListener listener) {
		final GeoPoint centre = options.center;
		List<Incident> found = new ArrayList<Incident>();
		try {
			for (Incident incident : incidents()) {
				if (distance(centre, incident) <= options.radius) {
					found.add(incident);
				}
			}
		} catch (IOException | RuntimeException e) {
			return Delivery.error(listener, "Incidents unavailable: " + e.getMessage());
		}
		Collections.sort(found, new Comparator<Incident>() {
			@Override
			public int compare(Incident a, Incident b) {
				return Double.compare(distance(centre, a), distance(centre, b));
			}
		});
		return Delivery.result(listener, found);
	}

	private static double distance(GeoPoint centre, Incident incident) {
		return InrixData.miles(centre.getLatitude(), centre.getLongitude(), incident.getLatitude(), incident.getLongitude());
	}

	/** Reports an incident at the device's current position; it is a driver report (ugi) from now on. */
	public ICancellable reportIncident(IncidentReportOptions options, IIncidentReportListener listener) {
		Location location = InrixCore.lastKnownLocation();
		if (location == null) {
			return Delivery.error(listener, "Current location unknown");
		}
		try {
			List<Incident> all = incidents();
			String side = options.sideOfRoad == RoadSide.OTHER_SIDE ? "the other side of the road" : "the reporter's side of the road";
			Incident incident = new Incident(nextId++, 1, options.type, location.getLatitude(), location.getLongitude(), new Date(),
					options.name + " reported", options.name + " reported by a driver on " + side + ".", true);
			all.add(incident);
			return Delivery.result(listener, incident);
		} catch (IOException | RuntimeException e) {
			return Delivery.error(listener, "Report failed: " + e.getMessage());
		}
	}

	/** Confirming keeps the incident under a new version; clearing it (not confirmed) closes it. */
	public ICancellable reviewIncident(IncidentReviewOptions options, IIncidentReviewListener listener) {
		try {
			List<Incident> all = incidents();
			int index = indexOf(all, options.id);
			if (index < 0) {
				return Delivery.error(listener, "Incident " + options.id + " not found");
			}
			Incident old = all.get(index);
			if (old.getVersion() != options.version) {
				return Delivery.error(listener, "Incident " + options.id + " has changed (version " + old.getVersion() + ")");
			}
			if (options.confirmed) {
				all.set(index, new Incident(old.getId(), old.getVersion() + 1, old.getType(), old.getLatitude(), old.getLongitude(),
						old.getStartTime(), old.getShortDescription(), old.getFullDescription(), old.isUgi()));
			} else {
				all.remove(index);
			}
			return Delivery.result(listener, Boolean.TRUE);
		} catch (IOException | RuntimeException e) {
			return Delivery.error(listener, "Review failed: " + e.getMessage());
		}
	}

	public ICancellable deleteIncident(IncidentDeleteOptions options, IIncidentDeleteListener listener) {
		try {
			List<Incident> all = incidents();
			int index = indexOf(all, options.id);
			if (index < 0) {
				return Delivery.error(listener, "Incident " + options.id + " not found");
			}
			if (all.get(index).getVersion() != options.version) {
				return Delivery.error(listener, "Incident " + options.id + " has changed (version " + all.get(index).getVersion() + ")");
			}
			all.remove(index);
			return Delivery.result(listener, Boolean.TRUE);
		} catch (IOException | RuntimeException e) {
			return Delivery.error(listener, "Delete failed: " + e.getMessage());
		}
	}

	private static int indexOf(List<Incident> all, long id) {
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).getId() == id) {
				return i;
			}
		}
		return -1;
	}

	public enum RoadSide {
		MY_SIDE, OTHER_SIDE
	}

	public static class IncidentRadiusOptions {
		private final GeoPoint center;
		private final int radius;

		/** radius in miles */
		public IncidentRadiusOptions(GeoPoint center, int radius) {
			this.center = center;
			this.radius = radius;
		}
	}

	public static class IncidentReportOptions {
		private final int type;
		private final String name;
		private RoadSide sideOfRoad = RoadSide.MY_SIDE;

		private IncidentReportOptions(int type, String name) {
			this.type = type;
			this.name = name;
		}

		public static IncidentReportOptions getReportConstructionOptions() {
			return new IncidentReportOptions(1, "Construction");
		}

		public static IncidentReportOptions getReportCongestionOptions() {
			return new IncidentReportOptions(3, "Congestion");
		}

		public static IncidentReportOptions getReportAccidentOptions() {
			return new IncidentReportOptions(4, "Accident");
		}

		public static IncidentReportOptions getReportPoliceOptions() {
			return new IncidentReportOptions(6, "Police");
		}

		public static IncidentReportOptions getReportHazardOptions() {
			return new IncidentReportOptions(8, "Hazard");
		}

		public IncidentReportOptions setSideOfRoad(RoadSide sideOfRoad) {
			this.sideOfRoad = sideOfRoad;
			return this;
		}
	}

	public static class IncidentReviewOptions {
		private final long id;
		private final int version;
		private boolean confirmed = true;

		public IncidentReviewOptions(long id, int version) {
			this.id = id;
			this.version = version;
		}

		public IncidentReviewOptions setConfirmed(boolean confirmed) {
			this.confirmed = confirmed;
			return this;
		}
	}

	public static class IncidentDeleteOptions {
		private final long id;
		private final int version;

		public IncidentDeleteOptions(long id, int version) {
			this.id = id;
			this.version = version;
		}
	}

	public interface IIncidentsResponseListener extends IResponseListener<List<Incident>> {
	}

	public interface IIncidentReportListener extends IResponseListener<Incident> {
	}

	public interface IIncidentReviewListener extends IResponseListener<Boolean> {
	}

	public interface IIncidentDeleteListener extends IResponseListener<Boolean> {
	}
}
