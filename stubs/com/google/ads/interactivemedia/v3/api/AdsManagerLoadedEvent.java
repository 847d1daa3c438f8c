// Stand-in for Google IMA: the event that hands over the ads manager of a filled request.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {

	AdsManager getAdsManager();
}
