package com.sollario.phone.news12.fragments;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.components.AdRequestManager;
import com.sentinelbd.news12.R;

/**
 * Custom Interstitial Fragment for News 12, you will likely want to
 * override some of the Methods in here.
 * 
 *
 */
public class Fragment_Interstitial extends Fragment {
	public static final String ARGS_LOADIMMEDIATELY = "loadImmediately";
	public boolean loadImmediately = false;
	protected ViewSwitcher viewSwitcher;
	protected ImageView interstitalImage;
	protected TextView interstitialText;
	protected PublisherAdView interstitialAd;
	protected AdSize adSize;
	protected String adUnitId;
	protected ViewGroup advertContainer;
	private News12Application _application;
	
	/**
	 * Arguments may carry "adUnitId". Without it, the region's article interstitial tag is used.
	 */
	public static Fragment_Interstitial newInstance(Bundle args)
	{
		Fragment_Interstitial f = new Fragment_Interstitial();
		f.setArguments(args);
		return f;
	}
	  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view;
		try			
		{
			view = inflater.inflate(R.layout.fragment_interstitial, container, false);
		 
			viewSwitcher = (ViewSwitcher)view.findViewById(R.id.interstitial_viewSwitcher);
			interstitialText = (TextView)view.findViewById(R.id.interstitial_textView);
			interstitalImage = (ImageView) view.findViewById(R.id.interstitial_imageView);
			interstitalImage.getDrawable().setColorFilter(Color.parseColor("#ccffffff"), PorterDuff.Mode.SRC_ATOP);
			advertContainer = (ViewGroup)view.findViewById(R.id.interstitial_advertContainer);

			_application = (News12Application) getActivity().getApplication();

			// The flag is restored here and again in onActivityCreated. Both read the same saved
			// state.
			if (savedInstanceState != null) {	
				if (savedInstanceState.containsKey(ARGS_LOADIMMEDIATELY))
					loadImmediately =  savedInstanceState.getBoolean(ARGS_LOADIMMEDIATELY);
			}

		} catch (Exception e) { 
			// If inflation fails, an empty View is returned and the view fields stay null. hideAds
			// and makeAdvert catch the resulting exceptions.
			view = new View(getActivity());
			e.printStackTrace(); 
		} 

		return view;
	}
		
 
 	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		if(getArguments()!=null)
		{		
			if(getArguments().containsKey("adUnitId"))
			{
				adUnitId = getArguments().getString("adUnitId");
			}
			else {
				adUnitId = AdRequestManager.getAdTagWithRegion(getActivity(), getString(R.string.advert_article_inti));
			} 
		}
		
		if (savedInstanceState != null) {	
			if (savedInstanceState.containsKey(ARGS_LOADIMMEDIATELY))	
				loadImmediately =  savedInstanceState.getBoolean(ARGS_LOADIMMEDIATELY);
		}
 
		//Get Ad size depending on orientation
		getAdSize(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

		 
		
		// Only one ad view is ever created. onDestroy nulls it, so any later call here makes a
		// fresh one.
		if(interstitialAd==null)
		{ 
			makeAdvert(adUnitId); 
		}
			
		if(loadImmediately)
		{
			// Cleared before displaying so a state save during display does not request a second
			// load on restore.
			loadImmediately = false;
			displayInterstitial();
		}	 
	}
	 
	
	/**
	 * Retain the load-immediately flag; the interstitial itself is requested again each time
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(ARGS_LOADIMMEDIATELY, loadImmediately);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Does nothing until makeAdvert has run. The size is recomputed on each call because
	 * orientation may have changed since the last request.
	 */
	public void displayInterstitial()
	{
		if(interstitialAd!=null)
		{
			
			boolean isLandscape = false;
			
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				isLandscape = true;

			//Get Ad size depending on orientation
			getAdSize(isLandscape);

			if(PS_HttpUtils.isNetworkAvailable(getActivity()))
			{
				//Set the Ad Size
				interstitialAd.setAdSizes(adSize);
			 
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						AdRequestManager.requestAdvert(interstitialAd);
					}
				});
			}else {
				//hide the ads and show the offline message - this is also needed when orientation is changed offline
				hideAds(false);
			}
		}
	}
	
 	/**
 	 * Return an adSize to suit the orientation that we are currently in
 	 */
	protected void getAdSize(boolean isLandscape)
	{
		// Portrait is 320x480; landscape swaps it to 480x320.
		if(!isLandscape)
			adSize = new AdSize(320, 480);
		else
			adSize = new AdSize(480, 320);
	}
	
 
	@Override
	public void onDestroy() { 
		if(interstitialAd!=null)
		{
			// The request manager drops the view before it is destroyed. Nulling the field makes
			// the other lifecycle methods skip it.
			AdRequestManager.removeAdRequest(interstitialAd);
			interstitialAd.destroy(); 
			interstitialAd=null;
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		if(interstitialAd!=null)
			interstitialAd.pause();
		super.onPause();
	}
	

	@Override
	public void onResume() { 
		super.onResume();
		if(interstitialAd!=null)
			interstitialAd.resume();
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		displayInterstitial();
	}

	
	/**
	 * The first request is sent from here, so displayInterstitial only issues repeat requests.
	 */
	protected void makeAdvert(String adUnitId)
	{
		try{
			interstitialAd = new PublisherAdView(getActivity());
			interstitialAd.setAdUnitId(adUnitId); 
			interstitialAd.setAdSizes(adSize);

			//Listen for the advert's load results - show it once loaded, or show a message if it failed
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();

				}
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					// Both load and failure report completion so the manager no longer counts the
					// request as pending.
					AdRequestManager.requestCompleted(interstitialAd);
					//hide the ads and show the not available message
 
					hideAds(true);
					
					switch(errorCode)
					{
						case AdRequest.ERROR_CODE_NETWORK_ERROR:
							Log.d("Tomas", "Ad network error");
							break;
						case AdRequest.ERROR_CODE_NO_FILL:
							Log.d("Tomas", "no advert to show");
							break;
					}
				}
				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
				}
				@Override
				public void onAdLoaded() {  
					super.onAdLoaded();
					AdRequestManager.requestCompleted(interstitialAd);
					// Child 0 holds the advert and child 1 the message, matching hideAds.
					viewSwitcher.setDisplayedChild(0);

					
					if(interstitialAd!=null)
					{
						interstitialAd.setVisibility(View.VISIBLE);
						// The view is moved into the current container when it is not already there.
						if(interstitialAd.getParent()!=advertContainer)
						{
							if(interstitialAd.getParent()!=null)
								((ViewGroup)interstitialAd.getParent()).removeView(interstitialAd);
							advertContainer.addView(interstitialAd);
						}
					}

				}
				@Override
				public void onAdOpened() { 
					super.onAdOpened();
				}
			});

			try {
				
				if(interstitialAd!=null)
				{
					//Set up params for advert so it fills its container
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					interstitialAd.setLayoutParams(params); 
					
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if(PS_HttpUtils.isNetworkAvailable(getActivity()))
								AdRequestManager.requestAdvert(interstitialAd);
							else //hide the ads and show the offline message
								hideAds(false);
						}
					}); 
				}
			} catch(OutOfMemoryError oOmEx) {
				oOmEx.printStackTrace();

			} catch(Exception ex) { 
				ex.printStackTrace();
			}
		} catch(Exception ex) { 
			ex.printStackTrace();
		}
	}
	
		
	/**
	 * Hide the ads and set the text to say why no advert is shown
	 */
	protected void hideAds(boolean isErrored)
	{
		try{
		
			//hide the ads and show the message
			viewSwitcher.setDisplayedChild(1);
			
			//set the text correctly
			if(isErrored)
				interstitialText.setText(getString(R.string.advert_interstitialNotAvailable));
			else
				interstitialText.setText(getString(R.string.advert_interstitialOffline));
			
			if(interstitialAd!=null)
				interstitialAd.setVisibility(View.GONE);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
}
