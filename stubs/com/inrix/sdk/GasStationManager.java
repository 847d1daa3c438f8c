// Stand-in for the INRIX SDK GasStationManager: stations from the stand-in's data file within the radius asked for, with their prices.
package com.inrix.sdk;

import com.inrix.sdk.model.GasStation;
import com.inrix.sdk.model.GasStationCollection;
import com.inrix.sdk.model.GeoPoint;
import com.inrix.sdk.utils.UserPreferences;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GasStationManager {

	/** Fuel names in the order of their bits in the productTypes mask (Regular is 1, Midgrade 2, ...). */
	private static final String[] PRODUCTS = { "Regular", "Midgrade", "Premium", "Diesel" };

	GasStationManager() {
	}

	/**
	 * gas_stations.tsv: id, brand, name, street, city, zip, phone, latitude, longitude, minutes since the prices were
	 * reported, products as Regular=3.459;Premium=3.959. Only the fuels in the productTypes mask are given.
	 */
	public ICancellable getGasStationsInRadius(GasStationsRadiusOptions options, IGasStationResponseListener listener) {
		final GeoPoint centre = options.center;
		double radius = options.unit.toMiles(options.radius);
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		List<GasStation> found = new ArrayList<GasStation>();
		try {
			for (String[] row : InrixData.read("gas_stations.tsv")) {
				double lat = Double.parseDouble(row[7]);
				double lng = Double.parseDouble(row[8]);
				if (InrixData.miles(centre.getLatitude(), centre.getLongitude(), lat, lng) > radius) {
					continue;
				}
				String updated = utc.format(new Date(System.currentTimeMillis() - Long.parseLong(row[9]) * 60000L));
				List<GasStation.Product> products = new ArrayList<GasStation.Product>();
				for (String product : row[10].split(";")) {
					String[] typeAndPrice = product.split("=");
					int bit = 0;
					while (bit < PRODUCTS.length && !PRODUCTS[bit].equals(typeAndPrice[0])) {
						bit++;
					}
					if ((options.productTypes & (1 << bit)) != 0) {
						products.add(new GasStation.Product(typeAndPrice[0], Double.parseDouble(typeAndPrice[1]), updated));
					}
				}
				found.add(new GasStation(Long.parseLong(row[0]), row[1], new GasStation.Address(row[2], row[3], row[4], row[5], row[6]),
						lat, lng, products));
			}
		} catch (IOException | RuntimeException e) {
			return Delivery.error(listener, "Gas stations unavailable: " + e.getMessage());
		}
		Collections.sort(found, new Comparator<GasStation>() {
			@Override
			public int compare(GasStation a, GasStation b) {
				return Double.compare(InrixData.miles(centre.getLatitude(), centre.getLongitude(), a.getLatitude(), a.getLongitude()),
						InrixData.miles(centre.getLatitude(), centre.getLongitude(), b.getLatitude(), b.getLongitude()));
			}
		});
		return Delivery.result(listener, new GasStationCollection(found));
	}

	public static class GasStationsRadiusOptions {
		private final GeoPoint center;
		private final int radius;
		private final UserPreferences.Unit unit;
		private final int outputFields;
		private final int productTypes;

		/** productTypes is a mask of fuels (bit 0 Regular, 1 Midgrade, 2 Premium, 3 Diesel); 65535 asks for all. */
		public GasStationsRadiusOptions(GeoPoint center, int radius, UserPreferences.Unit unit, int outputFields, int productTypes) {
			this.center = center;
			this.radius = radius;
			this.unit = unit;
			this.outputFields = outputFields;
			this.productTypes = productTypes;
		}
	}

	public interface IGasStationResponseListener extends IResponseListener<GasStationCollection> {
	}
}
