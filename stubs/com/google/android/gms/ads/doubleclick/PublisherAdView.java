// Stand-in for Google Mobile Ads: a publisher ad view whose every load answers no fill on the main looper.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAdUnitId;
	private AdSize[] mAdSizes;
	private AdListener mAdListener;

	private final Runnable mNoFill = new Runnable() {
		@Override
		public void run() {
			if (mAdListener != null) {
				mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			}
		}
	};

	public PublisherAdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdSizes(AdSize... adSizes) {
		mAdSizes = adSizes;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public AdListener getAdListener() {
		return mAdListener;
	}

	public void loadAd(PublisherAdRequest request) {
		mHandler.post(mNoFill);
	}

	/** No ad is shown, so there is no refresh to pause or resume. */
	public void pause() {
	}

	public void resume() {
	}

	/** Drops any answer still waiting, so a destroyed view hears nothing more. */
	public void destroy() {
		mHandler.removeCallbacks(mNoFill);
	}
}
