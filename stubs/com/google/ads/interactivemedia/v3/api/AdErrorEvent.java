// Stand-in for Google IMA: the event that carries an ad error to its listeners.
package com.google.ads.interactivemedia.v3.api;

public final class AdErrorEvent {

	public interface AdErrorListener {
		void onAdError(AdErrorEvent adErrorEvent);
	}

	private final AdError mError;

	AdErrorEvent(AdError error) {
		mError = error;
	}

	public AdError getError() {
		return mError;
	}
}
