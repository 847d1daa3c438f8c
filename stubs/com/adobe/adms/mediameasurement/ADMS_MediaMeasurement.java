// Stand-in for Adobe media measurement: keeps the settings and the state of each opened media item, sends nothing.
package com.adobe.adms.mediameasurement;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public final class ADMS_MediaMeasurement {

	private static ADMS_MediaMeasurement sInstance;

	public Hashtable<String, Object> contextDataMapping;
	public boolean segmentByMilestones;
	public String trackMilestones;
	public String trackVars;
	public String trackEvents;

	private static final class Media {
		double length;
		String playerName;
		double offset;
		boolean playing;
	}

	/** Each open media item, by name. */
	private final Map<String, Media> mOpen = new HashMap<String, Media>();

	private ADMS_MediaMeasurement() {
	}

	public static synchronized ADMS_MediaMeasurement sharedInstance() {
		if (sInstance == null) {
			sInstance = new ADMS_MediaMeasurement();
		}
		return sInstance;
	}

	public void open(String name, double length, String playerName) {
		Media media = new Media();
		media.length = length;
		media.playerName = playerName;
		mOpen.put(name, media);
	}

	public void play(String name, double offset) {
		Media media = mOpen.get(name);
		if (media != null) {
			media.offset = offset;
			media.playing = true;
		}
	}

	public void stop(String name, double offset) {
		Media media = mOpen.get(name);
		if (media != null) {
			media.offset = offset;
			media.playing = false;
		}
	}

	public void close(String name) {
		mOpen.remove(name);
	}
}
