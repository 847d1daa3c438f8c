/*
 * Serializable weather page: current conditions, hourly and forecast lists, three media items, a
 * CO_Omniture record and a forecast detail URL. Only the URL starts with a value, an empty string;
 * everything else starts null.
 */
package com.example.news12volleydownloader.customobjects;

import java.io.Serializable;
import java.util.ArrayList;

public class CO_WeatherPage implements Serializable {

	private static final long serialVersionUID = -1043153591556432816L;
	public CO_ForecastItem currentWeather;
	public ArrayList<CO_ForecastItem> hourly;
	public ArrayList<CO_ForecastItem> forecast;
	public CO_MediaItem local_forecast;
	public CO_MediaItem related_media;
	public CO_MediaItem live_video;
	public CO_Omniture omni;
	public String forecast_detail_url = "";
}
