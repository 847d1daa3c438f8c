// Stand-in for Google IMA: an ad playback event of an ads manager.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {

	enum AdEventType {
		LOADED,
		STARTED,
		CONTENT_RESUME_REQUESTED,
		ALL_ADS_COMPLETED
	}

	interface AdEventListener {
		void onAdEvent(AdEvent adEvent);
	}

	AdEventType getType();
}
