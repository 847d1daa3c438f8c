/*
 * Throttles ad loads for PublisherAdView instances through static state shared by the whole class.
 * requestAdvert counts each request and queues the view once more than nine are active.
 * requestCompleted, called from the listener that setListenerAndLoadAd installs, frees a slot and
 * loads the most recently queued view. putCubeIntoRelativeLayout is the usual entry point: it
 * fills the region into the ad unit, builds the view, wraps its listener, hides it until loaded
 * and adds it to a layout.
 */
package com.sollario.phone.news12.components;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.phone.news12.News12Application;
import com.sentinelbd.news12.R;

import java.util.ArrayList;
import java.util.Stack;

public class AdRequestManager {

	/**
	 * Views whose load was deferred; requestCompleted pops them last-in-first-out.
	 */
	protected static Stack<PublisherAdView> waitStack = new Stack<PublisherAdView>();
	/**
	 * Requests counted and not yet completed, queued ones included; the tenth concurrent request
	 * is the first to be queued.
	 */
	protected static int activeCount = 0;
	protected static ArrayList<Integer> loadingList = new ArrayList<Integer>();
	/**
	 * Shared default request, used whenever a caller passes no request of its own.
	 */
	protected static PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

	public static void requestAdvert(PublisherAdView cube) {
		requestAdvert(cube, null);
	}

	public static void requestAdvert(PublisherAdView cube, PublisherAdRequest adRequest) {
		//Increment the Request count
		activeCount++;
		// The unkeyed tag records whether this view's request has completed: false here, true in
		// requestCompleted, and read by removeAdRequest. The reload counter lives in the separate
		// keyed slot R.id.advertreloadcnt.
		cube.setTag(false);
		Log.d("Sam", "adRequests= "+activeCount);
		// Example: with nine requests in flight the count becomes 10, so this view waits on the
		// stack instead of loading.
		if(activeCount > 9){
			// Add Request to Wait Stack, need to wait for ads to complete before more can be requested
			Log.d("Sam", "9 requests");
			waitStack.add(cube);
		}else{
			// Request Advert, we are below limits
			if(adRequest != null){
				cube.loadAd(adRequest);
			}else{
				cube.loadAd(AdRequestManager.adRequest);
			}
		}
	}

	/**
	 * Expects the Boolean tag set by requestAdvert; a view that never went through it cannot be
	 * unboxed here.
	 */
	public static void removeAdRequest(PublisherAdView cube){
		// Only decrement when this ad has not already completed its request
		if(!(Boolean)cube.getTag())
			activeCount--;
		// If we have ad's queued remove them as we have removed the view from screen
		if(waitStack != null && waitStack.size() > 0)
			waitStack.remove(cube);
	}
	
	public static void requestCompleted(PublisherAdView currentAd) {
		requestCompleted(currentAd, null);
	}

	/**
	 * Marks the view done and frees one slot, then starts at most one queued view with the given
	 * request or the shared default; that view's slot was counted when it was queued, so the count
	 * is not raised again.
	 */
	public static void requestCompleted(PublisherAdView currentAd, PublisherAdRequest adRequest) {
		currentAd.setTag(true);
		activeCount--;

		// Check if any requests are waiting to be made
		if(waitStack.size() > 0){
			PublisherAdView item = waitStack.pop();
			if(adRequest != null){
				item.loadAd(adRequest);
			}else{
				item.loadAd(AdRequestManager.adRequest);
			}
		}
	}
	
	public static void putCubeIntoRelativeLayout(Context context, String adTag, AdSize cubeSize, RelativeLayout layout) {
		try {
			putCubeIntoRelativeLayout(context, adTag, cubeSize, layout, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty targetString loads with the shared default request; otherwise the request carries
	 * the string as the "pos" network extra. Exceptions are printed and swallowed, which can leave
	 * the cleared layout empty.
	 */
	public static void putCubeIntoRelativeLayout(Context context, String adTagTemp, AdSize cubeSize, RelativeLayout layout, String targetString) {
		try {
			layout.removeAllViews();
			String adTag = getAdTagWithRegion(context, adTagTemp);

			PublisherAdView mCubeAdView = getAdvert(context, adTag, cubeSize);
			if (!targetString.equals("")) {
				setListenerAndLoadAd(mCubeAdView, context, getAdRequest(targetString), true);
			}else{
				setListenerAndLoadAd(mCubeAdView, context);
			}
			
			
			layout.addView(mCubeAdView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null if building fails, and requestAdvert then falls back to the shared default.
	 */
	private static PublisherAdRequest getAdRequest(String targetString){
		PublisherAdRequest adRequest = null;
		try{
			Bundle targeting = new Bundle();
			targeting.putString("pos", targetString);
			Log.d("joss","Target "+targetString);
			adRequest = new PublisherAdRequest.Builder().addNetworkExtras(new AdMobExtras(targeting)).build();
		}catch(Exception e){
			e.printStackTrace();
		}
		return adRequest;
	}

	public static PublisherAdView getAdvert(Context context, String adUnitId, AdSize cubeSize) {
		final PublisherAdView cube = new PublisherAdView(context);
		cube.setAdUnitId(adUnitId);
		cube.setAdSizes(cubeSize);
		return cube;
	}

	public static void setListenerAndLoadAd(final PublisherAdView mCubeAdView, final Context context) {
		setListenerAndLoadAd(mCubeAdView, context, null,true);
	}

	/**
	 * hideAdFromView chooses GONE or INVISIBLE until the ad loads. The context must be an
	 * Activity, because the load is posted with runOnUiThread.
	 */
	public static void setListenerAndLoadAd(final PublisherAdView adViewTemp, final Context context, final PublisherAdRequest request, boolean hideAdFromView) {
		final PublisherAdView adView = adViewTemp;
		// The caller's listener is kept so the wrapper can forward events to it, and so it can be
		// restored before a retry, which stops wrappers from nesting.
		final AdListener adListener = adViewTemp.getAdListener();
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				if (adListener != null)
					adListener.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				switch (errorCode) {
				default:
					// Retry trace: the first failure sets the counter to 2 and retries, and later
					// failures count it down from 2 to 1 to 0 with a retry each. The next failure
					// hides the view and completes the request, so each view is tried at most four
					// times. Retries use the shared default request, not the one passed in.
					if (adView.getTag(R.id.advertreloadcnt) == null) {
						adView.setTag(R.id.advertreloadcnt, 2);
						// Remove the Active Count as we Tried Displaying this advertisement
						AdRequestManager.activeCount--; 
						adView.setAdListener(adListener);
						setListenerAndLoadAd(adView, context);
					} else {
						int cnt = (Integer) adView.getTag(R.id.advertreloadcnt);
						if (cnt > 0) {
							cnt--;
							adView.setTag(R.id.advertreloadcnt, cnt);
							// Remove the Active Count as we Tried Displaying this advertisement
							AdRequestManager.activeCount--; 
							adView.setAdListener(adListener);
							setListenerAndLoadAd(adView, context);
						} else {
							if (adView != null && adView.getVisibility() != View.GONE)
								adView.setVisibility(View.GONE);
							// Clearing the counter gives the view a fresh retry budget if it is
							// loaded again.
							adView.setTag(R.id.advertreloadcnt, null);
							AdRequestManager.requestCompleted(adView, request);
						}
					}
					break;
				}
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				if (adListener != null)
					adListener.onAdLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				if (adView != null && adView.getVisibility() != View.VISIBLE)
					adView.setVisibility(View.VISIBLE);
				// Frees the slot before the caller's listener is notified.
				AdRequestManager.requestCompleted(adView, request);
				if (adListener != null)
					adListener.onAdLoaded();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
		});

		if (hideAdFromView) {
			adView.setVisibility(View.GONE);
		} else {
			adView.setVisibility(View.INVISIBLE);
		}
		
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				// Without a network the request is never made, so nothing is counted and the view
				// stays hidden.
				if (PS_HttpUtils.isNetworkAvailable(context))
				{
					AdRequestManager.requestAdvert(adView, request);
				}
			}
		});
	}

	public static String getAdTagWithRegion(Context context, String rawTag)
	{
		// Replaces every "{REGION}" in the ad unit id with the application's _regionAB value; the
		// application context must be News12Application.
		return rawTag.replace("{REGION}", ((News12Application)context.getApplicationContext())._regionAB);
	}

	
}
