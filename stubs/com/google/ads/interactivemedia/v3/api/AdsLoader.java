// Stand-in for Google IMA: every ads request answers no fill, as an AdErrorEvent posted on the main looper.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class AdsLoader {

	public interface AdsLoadedListener {
		void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
	private final List<AdsLoadedListener> mLoadedListeners = new ArrayList<AdsLoadedListener>();

	AdsLoader() {
	}

	public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
		mErrorListeners.add(listener);
	}

	public void addAdsLoadedListener(AdsLoadedListener listener) {
		mLoadedListeners.add(listener);
	}

	/**
	 * The request, its ad tag and its container are ignored, and loaded listeners are never
	 * called; Google IMA fetches the tag and can hand over an ads manager.
	 */
	public void requestAds(AdsRequest request) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				AdErrorEvent event = new AdErrorEvent(new AdError(AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "No ads to show"));
				for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(mErrorListeners)) {
					listener.onAdError(event);
				}
			}
		});
	}
}
