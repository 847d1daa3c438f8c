/*
 * Turns a JSON weather feed string into a CO_WeatherPage. parseWeather parses the root object
 * once, creates one CommonParsers, and passes both with the page to section parsers that each fill
 * their own page fields in place. Every section parser catches its own exceptions, so a missing or
 * malformed section leaves only its fields unset while later sections still run. Only an
 * unparsable root string or a missing top-level "omniture" object reaches the catch in
 * parseWeather, and omniture is read last so that failure costs nothing but omni.
 */
package com.example.news12volleydownloader.sortfunctions;

import android.content.Context;

import com.example.news12volleydownloader.customobjects.CO_ForecastItem;
import com.example.news12volleydownloader.customobjects.CO_Image;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_WeatherPage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PSDMSortWeather {
	private Context _context;
	
	
	public PSDMSortWeather() {
		super();
	}
	
	public PSDMSortWeather(Context aContext) {
		super();
		_context = aContext;
	}
	
	/**
	 * Always returns a page and never throws; if aRawString is not valid JSON the constructor
	 * throws before any section runs and the page comes back with no fields filled.
	 */
	public CO_WeatherPage parseWeather(String aRawString) {
		CO_WeatherPage weatherContent = new CO_WeatherPage();
		try {
			// Root JSON Object //
			JSONObject coreData = new JSONObject(aRawString);
			CommonParsers commonParser = new CommonParsers();
			this.parseCurrentWeather(coreData, weatherContent, commonParser);
			this.parseForecast(coreData, weatherContent, commonParser);
			// Set only when the key exists, so an absent key leaves whatever value the page was
			// constructed with.
			if(coreData.has("forecast_detail_url"))
				weatherContent.forecast_detail_url = coreData.optString("forecast_detail_url", "");
			this.parseHourly(coreData, weatherContent, commonParser);
			this.parseWeatherRemainders(coreData, weatherContent, commonParser);
			// getJSONObject throws when "omniture" is absent or not an object; because this step
			// is last, every section above is already stored on the page.
			weatherContent.omni = commonParser.parseOmniture(coreData.getJSONObject("omniture"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return weatherContent;
	} 
	
	/**
	 * The "current" object is required: if it is absent getJSONObject throws, the exception is
	 * caught here, and aPage.currentWeather is never assigned. The item is attached only after all
	 * keys are read, so the page never holds a half-built current item.
	 */
	protected void parseCurrentWeather(JSONObject aRawString, CO_WeatherPage aPage, CommonParsers aParser) {
		try {
			CO_ForecastItem current = new CO_ForecastItem();
			JSONObject rootObj = aRawString.getJSONObject("current");
			if(rootObj.has("location"))
				current.location = rootObj.optString("location", "");
			// optString coerces non-string values, so a numeric temp such as 72 is stored as "72".
			if(rootObj.has("temp"))
				current.temp = rootObj.optString("temp", "");
			if(rootObj.has("currentWeather"))
				current.currentWeather = rootObj.optString("currentWeather", "");
			if(rootObj.has("iconName"))
				current.iconName = rootObj.optString("iconName", "");
			if(rootObj.has("wind"))
				current.wind = rootObj.optString("wind", "");
			if(rootObj.has("humidity"))
				current.humidity = rootObj.optString("humidity", "");
			if(rootObj.has("barometer"))
				current.barometer = rootObj.optString("barometer", "");
			if(rootObj.has("sunrise"))
				current.sunrise = rootObj.optString("sunrise", "");
			if(rootObj.has("sunset"))
				current.sunset = rootObj.optString("sunset", "");
			if(rootObj.has("feels"))
				current.feels = rootObj.optString("feels", "");
			// Read as a double rather than a string; a value that cannot be read as a number falls
			// back to -1.
			if(rootObj.has("lastUpdated"))
				current.lastUpdated = rootObj.optDouble("lastUpdated",-1);
			aPage.currentWeather = current;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One element that is not an object makes getJSONArray/getJSONObject throw, which abandons the
	 * whole list, so aPage.forecast is either complete or untouched, never partial. An empty array
	 * yields an empty list.
	 */
	protected void parseForecast(JSONObject aRawString, CO_WeatherPage aPage, CommonParsers aParser) {
		try {
			ArrayList<CO_ForecastItem> forecast = new ArrayList<CO_ForecastItem>();
			JSONArray forecastArray = aRawString.getJSONArray("forecast");
			int forecastCount = forecastArray.length();
			for(int i=0; i<forecastCount; i++) {
				CO_ForecastItem forecastIt = new CO_ForecastItem();
				JSONObject forecastItem = forecastArray.getJSONObject(i);
				if(forecastItem.has("day"))
					forecastIt.day = forecastItem.optString("day", "");
				if(forecastItem.has("high"))
					forecastIt.high = forecastItem.optString("high", "");
				if(forecastItem.has("low"))
					forecastIt.low = forecastItem.optString("low", "");
				if(forecastItem.has("sky"))
					forecastIt.sky = forecastItem.optString("sky", "");
				if(forecastItem.has("iconName"))
					forecastIt.iconName = forecastItem.optString("iconName", "");
				forecast.add(forecastIt);
			}
			aPage.forecast = forecast;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same all-or-nothing rule as parseForecast, applied to the "hourly" array; items keep the
	 * array's order.
	 */
	protected void parseHourly(JSONObject aRawString, CO_WeatherPage aPage, CommonParsers aParser) {
		try {
			ArrayList<CO_ForecastItem> hourly = new ArrayList<CO_ForecastItem>();
			JSONArray forecastArray = aRawString.getJSONArray("hourly");
			int forecastCount = forecastArray.length();
			for(int i=0; i<forecastCount; i++) {
				CO_ForecastItem hourlyIt = new CO_ForecastItem();
				JSONObject hourlyItem = forecastArray.getJSONObject(i);
				if(hourlyItem.has("hour"))
					hourlyIt.hour = hourlyItem.optString("hour", "");
				if(hourlyItem.has("temp"))
					hourlyIt.temp = hourlyItem.optString("temp", "");
				if(hourlyItem.has("sky"))
					hourlyIt.sky = hourlyItem.optString("sky", "");
				if(hourlyItem.has("iconName"))
					hourlyIt.iconName = hourlyItem.optString("iconName", "");
				if(hourlyItem.has("wind"))
					hourlyIt.wind = hourlyItem.optString("wind", "");
				if(hourlyItem.has("humidity"))
					hourlyIt.humidity = hourlyItem.optString("humidity", "");
				if(hourlyItem.has("precip"))
					hourlyIt.precip = hourlyItem.optString("precip", "");
				// optInt falls back to -1 when the value cannot be read as a number.
				if(hourlyItem.has("num"))
					hourlyIt.num = hourlyItem.optInt("num", -1);
				hourly.add(hourlyIt);
			}
			aPage.hourly = hourly;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Three separate try blocks make the live video, local forecast and related media sections
	 * independent: a failure in one leaves the others to be parsed. Each section is optional and
	 * checked with has() first.
	 */
	protected void parseWeatherRemainders(JSONObject aRawString, CO_WeatherPage aPage, CommonParsers aParser) {
		try {
			if(aRawString.has("live_video")) {
				CO_MediaItem liveVideo = new CO_MediaItem();
				JSONObject liveRoot = aRawString.getJSONObject("live_video");
				// Both "thumnail" and "thumbnail_image" are accepted; when both exist the second
				// check runs later and replaces the image, so "thumbnail_image" wins.
				if(liveRoot.has("thumnail")) {
					CO_Image img = new CO_Image();
					img.thumbnail_image = liveRoot.optString("thumnail","");
					liveVideo.image = img;
				}
				if(liveRoot.has("thumbnail_image")) {
					CO_Image img = new CO_Image();
					img.thumbnail_image = liveRoot.optString("thumbnail_image","");
					liveVideo.image = img;
				}
				if(liveRoot.has("link"))
					liveVideo.link = liveRoot.optString("link","");
				// Inside this section "omniture" is required: if it is missing, the throw happens
				// before aPage.live_video is assigned, so the entire live video item is dropped.
				liveVideo.omni = aParser.parseOmniture(liveRoot.getJSONObject("omniture"));
				aPage.live_video = liveVideo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(aRawString.has("local_forcast")) {
				CO_MediaItem local_forcast = new CO_MediaItem();
				JSONObject localForeRoot = aRawString.getJSONObject("local_forcast");
				if(localForeRoot.has("thumnail")) {
					CO_Image img = new CO_Image();
					img.thumbnail_image = localForeRoot.optString("thumnail","");
					local_forcast.image = img;
				}
				if(localForeRoot.has("thumbnail_image")) {
					CO_Image img = new CO_Image();
					img.thumbnail_image = localForeRoot.optString("thumbnail_image","");
					local_forcast.image = img;
				}
				
				if(localForeRoot.has("link"))
					local_forcast.link = localForeRoot.optString("link","");
				// Only the local forecast section reads time and shareLink.
				if(localForeRoot.has("time"))
					local_forcast.time = localForeRoot.optString("time", "");
				if(localForeRoot.has("shareLink"))
					local_forcast.shareLink  = localForeRoot.optString("shareLink", ""); 
				// As with live video, a missing "omniture" here discards the whole local forecast
				// item.
				local_forcast.omni = aParser.parseOmniture(localForeRoot.getJSONObject("omniture"));
				aPage.local_forecast = local_forcast;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if(aRawString.has("related_media")) {
				CO_MediaItem relatedMedia = new CO_MediaItem();
				JSONObject relatedMRoot = aRawString.getJSONObject("related_media");
				
				// Unlike the other two sections, related media always gets an image object, even
				// when neither path key is present.
				CO_Image img = new CO_Image();
				if(relatedMRoot.has("image_path"))
					img.imagePath = relatedMRoot.optString("image_path", "");
				if(relatedMRoot.has("image_path_small"))
					img.imagePath_Small = relatedMRoot.optString("image_path_small", "");
				relatedMedia.image = img;
				if(relatedMRoot.has("link"))
					relatedMedia.link = relatedMRoot.optString("link","");
				// Stored as a string here, whereas the current weather's lastUpdated is parsed as
				// a double.
				if(relatedMRoot.has("lastUpdated"))
					relatedMedia.lastUpdated = relatedMRoot.optString("lastUpdated", "");
				if(relatedMRoot.has("contentType"))
					relatedMedia.content_type = relatedMRoot.optString("contentType","");
				aPage.related_media= relatedMedia;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
