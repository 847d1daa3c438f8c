/*
 * Turns JSON text from the traffic feeds into the app's traffic objects: camera location lists,
 * camera sets and alert sets. Each public method first parses the whole response into a root
 * object and turns a JSON syntax error into FileNoGoodException. The location and camera parsers
 * are all-or-nothing, so a missing required key also throws. The alert parser throws only on the
 * root and its "alerts" object, and after that it returns whatever it managed to fill. The class
 * holds no state, so one instance can be reused.
 */
package com.example.news12volleydownloader.sortfunctions;

import com.example.news12volleydownloader.FileNoGoodException;
import com.example.news12volleydownloader.customobjects.CO_TrafficAlert;
import com.example.news12volleydownloader.customobjects.CO_TrafficAlerts;
import com.example.news12volleydownloader.customobjects.CO_TrafficCam;
import com.example.news12volleydownloader.customobjects.CO_TrafficCamLocation;
import com.example.news12volleydownloader.customobjects.CO_TrafficCams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PSDMSortTraffic {
	
	
	/**
	 * Reads the array named "regions" when byRegion is true and "roads" otherwise, building one
	 * location per element in array order. If the array is missing or any element is not an
	 * object, the whole parse throws FileNoGoodException rather than returning a partial list. An
	 * empty array gives an empty list.
	 */
	public ArrayList<CO_TrafficCamLocation> parseTrafficCamLocations(boolean byRegion, String response) throws FileNoGoodException {
		JSONObject coreJSON;
		try {
			coreJSON = new JSONObject(response);
		} catch (JSONException e1) {
			e1.printStackTrace();
			throw new FileNoGoodException("Could not parse traffic cam region feed");
		}
		ArrayList<CO_TrafficCamLocation> locations = new ArrayList<CO_TrafficCamLocation>();
		try {
			JSONArray locationJSONArray = coreJSON.getJSONArray(byRegion ? "regions" : "roads");
			int len = locationJSONArray.length();
			for (int i = 0; i < len; i++) {
				CO_TrafficCamLocation location = new CO_TrafficCamLocation();
				JSONObject locationJSON = locationJSONArray.getJSONObject(i);
				// Missing keys fall back instead of failing: an element with no id gets "-1", and
				// name and status become empty strings.
				location.id = locationJSON.optString("id", "-1");
				location.name = locationJSON.optString("name", "");
				location.status = locationJSON.optString("status", "");
				locations.add(location);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new FileNoGoodException("Could not parse traffic cam region feed");
		}
		return locations;
	}
	
	public CO_TrafficCams parseTrafficCams(String response) throws FileNoGoodException {
		JSONObject coreJSON;
		try {
			coreJSON = new JSONObject(response);
		} catch (JSONException e1) {
			e1.printStackTrace();
			throw new FileNoGoodException("Could not parse traffic cam Feed");
		}
		CO_TrafficCams trafficCams = new CO_TrafficCams();
		ArrayList<CO_TrafficCam> cameras = new ArrayList<CO_TrafficCam>();
		try {
			// Unlike the per-camera fields, direction is null when absent, so callers must
			// null-check it.
			String direction = coreJSON.optString("direction", null);
			trafficCams.direction = direction;
			// "cams" is required. If it is missing or any entry is not an object, the catch below
			// discards the cameras parsed so far and throws.
			JSONArray camsArray = coreJSON.getJSONArray("cams");
			int camsLen = camsArray.length();
			for (int c = 0; c < camsLen; c++) {
				JSONObject trafficCam = camsArray.getJSONObject(c);
				CO_TrafficCam newCam = new CO_TrafficCam();
				// Every camera field, including coordinates and refresh rate, is kept as a raw
				// string and defaults to an empty string when absent.
				newCam.status = trafficCam.optString("status", "");
				newCam.orderNum = trafficCam.optString("orderNum", "");
				newCam.regionID = trafficCam.optString("regionID", "");
				newCam.roadID = trafficCam.optString("roadID", "");
				newCam.addTime = trafficCam.optString("addTime", "");
				newCam.webid = trafficCam.optString("webid", "");
				newCam.name = trafficCam.optString("name", "");
				newCam.displayName = trafficCam.optString("displayName", "");
				newCam.orientation = trafficCam.optString("orientation", "");
				newCam.tempdis = trafficCam.optString("tempdis", "");
				newCam.refreshRate = trafficCam.optString("refreshRate", "");
				newCam.cityCode = trafficCam.optString("cityCode", "");
				newCam.provider = trafficCam.optString("provider", "");
				newCam.latitude = trafficCam.optString("latitude", "");
				newCam.longitude = trafficCam.optString("longitude", "");
				newCam.zipCode = trafficCam.optString("zipCode", "");
				newCam.logo = trafficCam.optString("logo", "");
				newCam.halfimage = trafficCam.optString("halfimage", "");
				newCam.fullimage = trafficCam.optString("fullimage", "");
				newCam.roadName = trafficCam.optString("roadName", "");
				newCam.regionName = trafficCam.optString("regionName", "");
				cameras.add(newCam);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new FileNoGoodException("Could not turn traffic cam Feed");
		}
		trafficCams.cams = cameras;
		return trafficCams;
	}
	
	/**
	 * Throws only if the root cannot be parsed or lacks an "alerts" object. Everything after that
	 * is best effort.
	 */
	public CO_TrafficAlerts parseTrafficAlerts(String response) throws FileNoGoodException {
		JSONObject coreJSON;
		JSONObject alertsJSON;
		try {
			coreJSON = new JSONObject(response);
			alertsJSON = coreJSON.getJSONObject("alerts");
		} catch (JSONException e1) {
			e1.printStackTrace();
			throw new FileNoGoodException("Could not parse traffic cam Feed");
		}
		CommonParsers commonParser = new CommonParsers();
		CO_TrafficAlerts trafficAlerts = new CO_TrafficAlerts();
		// From here any exception is only printed. For example, when the third alert element is
		// not an object, the loop stops, and neither the alert list nor the root omniture gets
		// assigned, while the header fields stay set.
		try {
			// optString without a fallback gives an empty string for a missing key, so these
			// counts stay strings and are never checked as numbers.
			trafficAlerts.currentTime = alertsJSON.optString("currentTime");
			trafficAlerts.date = alertsJSON.optString("date");
			trafficAlerts.maxItems = alertsJSON.optString("maxItems");
			trafficAlerts.numRows = alertsJSON.optString("numRows");
			trafficAlerts.count = alertsJSON.optString("count");
			trafficAlerts.eventsArrayCount = alertsJSON.optString("eventsArrayCount");
			trafficAlerts.sortedEventsArrayCount = alertsJSON.optString("sortedEventsArrayCount");
			ArrayList<CO_TrafficAlert> alerts = new ArrayList<CO_TrafficAlert>();
			// optJSONArray returns null when "alert" is absent or not an array, which yields an
			// empty alert list instead of an error.
			JSONArray alertsArray = alertsJSON.optJSONArray("alert");
			if (alertsArray != null) {
				int alertsLen = alertsArray.length();
				for (int i = 0; i < alertsLen; i++) {
					JSONObject alertJSON = alertsArray.getJSONObject(i);
					CO_TrafficAlert newAlert = new CO_TrafficAlert();
					newAlert.id = alertJSON.optString("id");
					newAlert.vendorID = alertJSON.optString("vendorID");
					newAlert.zone = alertJSON.optString("zone");
					newAlert.alertTime = alertJSON.optString("alertTime");
					newAlert.type = alertJSON.optString("type");
					newAlert.subtype = alertJSON.optString("subtype");
					newAlert.title = alertJSON.optString("title");
					newAlert.lat = alertJSON.optString("lat");
					newAlert.lon = alertJSON.optString("lon");
					newAlert.category = alertJSON.optString("category");
					newAlert.text = alertJSON.optString("text");
					newAlert.omni = commonParser.parseOmniture(alertJSON.optJSONObject("omniture"));
					alerts.add(newAlert);
				}
			}
			trafficAlerts.alerts = alerts;
			// The page-level tracking block is read from the root object beside "alerts", not from
			// inside it.
			trafficAlerts.omni = commonParser.parseOmniture(coreJSON.optJSONObject("omniture"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return trafficAlerts;
	}
	
}
