// Stand-in for Adobe AppMeasurement: keeps the variables that are set and queues each track call locally, sends nothing.
package com.adobe.adms.measurement;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public final class ADMS_Measurement {

	private static ADMS_Measurement sInstance;

	private String mReportSuiteIDs;
	private String mTrackingServer;
	private boolean mSSL;
	private boolean mSessionActive;
	/** Current variables, keyed as in a hit: "pageName", "eVar5", "prop5", "hier1", "events", ... */
	private final Map<String, String> mVars = new HashMap<String, String>();
	/** Hits recorded by track and trackLink, oldest first. */
	private final List<Map<String, Object>> mTrackingQueue = new ArrayList<Map<String, Object>>();

	private ADMS_Measurement() {
	}

	public static synchronized ADMS_Measurement sharedInstance(Activity activity) {
		if (sInstance == null) {
			sInstance = new ADMS_Measurement();
		}
		return sInstance;
	}

	public void configureMeasurement(String reportSuiteIDs, String trackingServer) {
		mReportSuiteIDs = reportSuiteIDs;
		mTrackingServer = trackingServer;
	}

	public void setSSL(boolean ssl) {
		mSSL = ssl;
	}

	public void startActivity(Activity activity) {
		mSessionActive = true;
	}

	public void stopActivity() {
		mSessionActive = false;
	}

	public void setEvar(int index, String value) {
		mVars.put("eVar" + index, value);
	}

	public void setProp(int index, String value) {
		mVars.put("prop" + index, value);
	}

	public void setHier(int index, String value) {
		mVars.put("hier" + index, value);
	}

	public String getHier(int index) {
		return mVars.get("hier" + index);
	}

	public void setEvents(String events) {
		mVars.put("events", events);
	}

	public String getEvents() {
		return mVars.get("events");
	}

	public void setLinkTrackVars(String linkTrackVars) {
		mVars.put("linkTrackVars", linkTrackVars);
	}

	public String getLinkTrackVars() {
		return mVars.get("linkTrackVars");
	}

	public void setLinkTrackEvents(String linkTrackEvents) {
		mVars.put("linkTrackEvents", linkTrackEvents);
	}

	public String getLinkTrackEvents() {
		return mVars.get("linkTrackEvents");
	}

	public void setAppState(String appState) {
		mVars.put("pageName", appState);
	}

	public String getAppState() {
		return mVars.get("pageName");
	}

	public void track() {
		mTrackingQueue.add(new HashMap<String, Object>(mVars));
	}

	public void trackLink(String linkURL, String linkType, String linkName,
			Hashtable<String, Object> contextData, Hashtable<String, Object> variables) {
		Map<String, Object> hit = new HashMap<String, Object>(mVars);
		hit.put("linkURL", linkURL);
		hit.put("linkType", linkType);
		hit.put("linkName", linkName);
		// Context data goes into the same map as the variables, and a variable with the same key
		// overwrites it; the Adobe library sends context data apart from props and eVars.
		if (contextData != null) {
			hit.putAll(contextData);
		}
		if (variables != null) {
			hit.putAll(variables);
		}
		mTrackingQueue.add(hit);
	}

	public void clearVars() {
		mVars.clear();
	}

	public void clearTrackingQueue() {
		mTrackingQueue.clear();
	}
}
