// Stand-in for Google IMA: plays the ads of a filled request (the stand-in loader never fills one).
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {

	void addAdEventListener(AdEvent.AdEventListener listener);

	void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

	void removeAdEventListener(AdEvent.AdEventListener listener);

	void removeAdErrorListener(AdErrorEvent.AdErrorListener listener);

	void destroy();

	void init();

	void start();

	Ad getCurrentAd();
}
