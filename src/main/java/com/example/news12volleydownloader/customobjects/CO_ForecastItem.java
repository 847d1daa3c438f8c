/*
 * A serializable weather record with string fields grouped into general readings, day entries and
 * hour entries.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;

public class CO_ForecastItem implements Serializable {
	private static final long serialVersionUID = -1347449829706798508L;

	/**
	 * lastUpdated starts at -1.0 and num at -1 until set. All strings start empty rather than
	 * null.
	 */
	public Double lastUpdated = -1.0;
	public String location = "";
	public String temp = "";
	public String feels = "";
	public String currentWeather = "";
	public String iconName = "";

	public String wind = "";
	public String humidity = "";
	public String barometer = "";
	public String sunrise = "";
	public String sunset = "";

	public String day = "";
	public String high = "";
	public String low = "";
	public String sky = "";
	public int num = -1;

	public String hour = "";
	public String precip = "";
}
