// Stand-in for Google IMA: an ads request, holding its ad tag and display container.
package com.google.ads.interactivemedia.v3.api;

public final class AdsRequest {

	private String mAdTagUrl;
	private AdDisplayContainer mAdDisplayContainer;

	AdsRequest() {
	}

	public void setAdTagUrl(String adTagUrl) {
		mAdTagUrl = adTagUrl;
	}

	public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
		mAdDisplayContainer = adDisplayContainer;
	}
}
