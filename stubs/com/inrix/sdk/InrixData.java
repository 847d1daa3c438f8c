// Stand-in for the INRIX SDK: reads the stand-in's own data tables (tab separated) and measures distances.
package com.inrix.sdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class InrixData {

	private static final double EARTH_RADIUS_MILES = 3958.8;

	private InrixData() {
	}

	/**
	 * The rows of a table in the data folder (system property "inrix.data", by default stubs/com/inrix/sdk/data),
	 * without blank lines and lines starting with #.
	 */
	public static List<String[]> read(String fileName) throws IOException {
		File file = new File(System.getProperty("inrix.data", "stubs/com/inrix/sdk/data"), fileName);
		List<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null; ) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					rows.add(line.split("\t", -1));
				}
			}
		}
		return rows;
	}

	/** Great-circle (haversine) distance in miles. */
	public static double miles(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_MILES * Math.asin(Math.min(1.0, Math.sqrt(a)));
	}
}
