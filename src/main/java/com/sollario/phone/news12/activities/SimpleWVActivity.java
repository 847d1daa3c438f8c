/*
 * Shows a single web page, such as the terms of service or privacy policy, in a WebView with a
 * banner ad and an action-bar back button. onCreate shows a loading dialog, reads the URL extra,
 * sends Omniture page tracking chosen by whether the URL contains "privacy", sets up the ad,
 * configures the WebView and loads the URL. The WebView client dismisses the dialog when a page
 * finishes and hands links that are not http or https to other apps. The system back key,
 * action-bar back and openMenu all step back through the page history and finish only at the first
 * page. The ad is resumed, paused and destroyed along with the activity.
 */
package com.sollario.phone.news12.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.comscore.analytics.comScore;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.phone.news12.components.AdRequestManager;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.PageCacheManager;
import com.sentinelbd.news12.R;

import java.io.File;
import java.util.Locale;

public class SimpleWVActivity extends Activity implements News12ActionBar.ActionBarListener {
	/**
	 * Absolute path of the app cache directory, used as the WebView app cache path and as the base
	 * for the file check in isPageCached.
	 */
	protected String cacheDir;
	private ProgressDialog _spinner;
	private WebView webView;
	private News12Application mApplication;
	private PageCacheManager pageCacheManager;
	/**
	 * Stays empty when the URL extra is missing, and the empty string is still passed to loadUrl.
	 */
	private String webUrl = "";
	@SuppressWarnings("deprecation")
	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_webview);
		// Shown before any setup work; onPageFinished hides it.
		showHideDialog(true);
		
		try {
			// Setup needs the application to be a News12Application; any exception in this block
			// is printed and the rest of setup is skipped.
			mApplication = (News12Application)getApplicationContext();
			pageCacheManager = mApplication.pageCacheManager;
			cacheDir = mApplication.getCacheDir().getAbsolutePath();
			
			Intent intent = getIntent();
			if(intent.hasExtra(getString(R.string.URL_KEY))){
				webUrl = intent.getStringExtra(getString(R.string.URL_KEY));
				Log.d("Tobias", webUrl);
			
				// Omniture tracking
				if (!webUrl.contains("privacy")) {
					_omniData = new CO_Omniture();
					_omniData._contentTitle = "terms of service";
					_omniData._contentType = "article";
					// The region is lowercased with the English locale, so a region of "NJ" gives
					// "news 12 nj".
					_omniData._hierarchy = "androidphone:news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+":services";
					_omniData._pageName = "androidphone - terms of service - news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+":services - article";
					onOmnitureCheck();
				} else {
					_omniData = new CO_Omniture();
					_omniData._contentTitle = "privacy policy";
					_omniData._contentType = "article";
					_omniData._hierarchy = "androidphone:news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+":services";
					_omniData._pageName = "androidphone - privacy policy - news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+":services - article";
					onOmnitureCheck();
				}
			}
			
			setupAdvert();
			
			webView = (WebView) findViewById(R.id.basic_web_view);
			WebSettings webSettings = webView.getSettings();
	        webSettings.setJavaScriptEnabled(true);
			webSettings.setDatabaseEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setBuiltInZoomControls(false);
			webSettings.setLoadsImagesAutomatically(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setAppCacheEnabled(true);
			webSettings.setAppCacheMaxSize(16 * 1024 * 1024);
			webSettings.setAppCachePath(cacheDir);
			
			// Online pages load normally; offline, only cached copies are used, so a page loaded
			// before can still show.
			if (PS_HttpUtils.isNetworkAvailable(this)) {
				webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);				
			} else {
				webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
			}
			
			// Blocks file: pages from reaching other origins; the setter exists only from API 16.
			if (Build.VERSION.SDK_INT >= 16) webSettings.setAllowUniversalAccessFromFileURLs(false);
			// Renders in a software layer on API 11 and later.
			if (android.os.Build.VERSION.SDK_INT >= 11) webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			
			webView.setWebViewClient(new WebViewClient() {
		          
			    @Override
			    public void onPageFinished(WebView view, String url)  {
			          super.onPageFinished(view, url);
			          showHideDialog(false);
			    }
			    
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			      boolean cont = false;
			      boolean override = false;
			       
			      try {
			          
			          if (url.startsWith("http:") || url.startsWith("https:")) {
			            cont = false;
			          }
			          else {
			              cont = true;
			          }
			          
			          if (cont) {
			            //Can use intent to exit out of the app
			            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
			            startActivity(Intent.createChooser(intent, "")); 
			            override = true;
			          }
			          else {
			            // Let the WebView load it
			            override = false;
			          }
			          
			      }
			      catch (Exception e) {
			          e.printStackTrace();
			          override = super.shouldOverrideUrlLoading(view, url);
			      }
			       
			      return override;
			          
			    }
			    
			    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		            super.onReceivedError(view, errorCode, description, failingUrl);
		        }
		});
		    
			webView.setWebChromeClient(new WebChromeClient());
			
			News12ActionBar _actionBar = (News12ActionBar)findViewById(R.id.webview_actionbar);
			_actionBar.setActionbarListener(this);
			_actionBar.initalise(this);
			
			// Only the back button is shown on this action bar.
			_actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON, News12ActionBar.ActionBarComponents.NONE);
			
			loadUrl(webUrl);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private PublisherAdView _advert;
	private FrameLayout _advertContainer;
	/**
	 * Builds the ad unit ID from the common DFP tag plus the region, creates a banner, loads it
	 * through AdRequestManager and adds it to the container.
	 */
	private void setupAdvert(){
		//advert
		_advertContainer = (FrameLayout) findViewById(R.id.dfp_ad);
		String adUnitId = AdRequestManager.getAdTagWithRegion(this, getString(R.string.dfpCommonTag));
		this._advert = AdRequestManager.getAdvert(this, adUnitId, AdSize.BANNER);
		AdRequestManager.setListenerAndLoadAd(this._advert, this);
		Log.d("Tobias", "Ad Unit ID: "+ adUnitId);
		
		//add to app
		_advertContainer.addView(this._advert);
	}
	
	/**
	 * Creates a single dialog the first time and reuses it afterwards; the message is set again on
	 * every call, and cancelling with back just dismisses it.
	 */
	public void showHideDialog(boolean show){
		if (_spinner==null){
			_spinner = new ProgressDialog(this);	
			_spinner.setCancelable(true);
			_spinner.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					_spinner.dismiss();
				}					
			});
		}
		_spinner.setMessage(getString(R.string.loading));
		if (show){
			_spinner.show();
		}else{
			_spinner.dismiss();
		}
	}
	
	private void goBackNow(){
		// Check to see if WebView is at an index of 0 which means it's the first page
		// In that case exit out of the WebView, else go back in its history
		if (webView != null) {
			if (webView.copyBackForwardList() != null) {
				int histIndex = webView.copyBackForwardList().getCurrentIndex();
				
				// If it's 0, or it's -1
				if (histIndex == 0 || histIndex == -1) {
					this.finish();
					overridePendingTransition(R.anim.in_from_left,
							R.anim.out_to_right);
				} else {
					webView.goBack();
				}
			}
		}
	}
	
	/**
	 * Reports a page as cached if the page cache manager knows it, or else if a file named
	 * news12webview_ plus the normalized URL exists under cacheDir/pageCache; any exception gives
	 * false.
	 */
	protected boolean isPageCached(String weburl) {
	
		try {
			boolean toReturn = false;
	
			if (pageCacheManager.pageCached(weburl)) {
				toReturn = true;
			} else {
				String filePath = cacheDir + "/pageCache/news12webview_"
						+ StaticUtils.normalizeUrl(weburl);
				File f = new File(filePath);
	
				if (f.exists()) {
					toReturn = true;
				}
			}
	
			return toReturn;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	protected void loadUrl(String url) {
		try {
			// Colour 0 has zero alpha, so the WebView background is transparent.
			webView.setBackgroundColor(0);
			webView.loadUrl(url);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore)))comScore.onEnterForeground();
        // The advert is null if onCreate failed before setupAdvert ran.
        if (_advert!=null) this._advert.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore)))comScore.onExitForeground();
        if (_advert!=null) this._advert.pause();
	}

	@Override
	public void onBackPressed() {
		goBackNow();
	}

	@Override
	public void backButton() {
		goBackNow();
	}

	/**
	 * Takes a View so it can act as a click handler; it goes back the same way as the back key.
	 */
	public void openMenu(View v){
		goBackNow();
	}
	

	// Omniture Relevant Fields
	private CO_Omniture _omniData;
	/**
	 * Sends tracking only when onCreate has built _omniData, and catches errors so tracking cannot
	 * stop setup.
	 */
	protected void onOmnitureCheck() {
		try {
			if (_omniData != null) {
				News12_TrackingHelper.pageTracking(this, true, _omniData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
	    // The ad is taken out of AdRequestManager before it is destroyed, and the field is set to
	    // null so later lifecycle calls skip it.
	    if (this._advert!=null){
	        AdRequestManager.removeAdRequest(this._advert);
	    	this._advert.destroy();
	        this._advert = null;
	    }
	    if (_advertContainer!=null){
	    	this._advertContainer.removeAllViews();
	    	this._advertContainer = null;
	    }
		// The superclass is called last, after the ad and its container have been released.
		super.onDestroy();
	}
	
}
