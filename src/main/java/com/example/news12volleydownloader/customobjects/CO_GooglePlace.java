/*
 * A plain place record: name, formatted address, and latitude and longitude doubles.
 */
package com.example.news12volleydownloader.customobjects;

public class CO_GooglePlace {
	public String name, formattedAddress;
	public double lat, lon;
}
