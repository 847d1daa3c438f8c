/*
 * Shows a web page or supplied HTML in a WebView, inside an activity with a custom action bar, a
 * banner advert and a progress spinner. setupActivity reads the URL and optional extras from the
 * launching intent and builds page-tracking data for known URL patterns. It then configures the
 * WebView and its client, and finally calls loadUrl and, when caching is on, saveHTMLPage. Online,
 * loadUrl loads content directly; offline, it falls back to loadCachedPage, which reads from the
 * shared PageCacheManager or a saved archive file and sets isError when neither works.
 * saveHTMLPage reads isError, so it must run after loadUrl, and back navigation walks WebView
 * history before finishing.
 */
package com.sollario.phone.news12.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.comscore.analytics.comScore;
import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.customobjects.CO_NumbersAndLinks;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.phone.news12.components.AdRequestManager;
import com.sollario.phone.news12.components.LocalStorageJavaScriptInterface;
import com.sollario.phone.news12.components.NativeShareHijacker;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.PageCacheManager;
import com.sentinelbd.news12.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

/**
 * Basic_Web_View.java
 * <p>This Activity displays News 12 content in a WebView.<p>
 */
public class Basic_Web_View extends BaseActivity implements News12ActionBar.ActionBarListener, News12ActionBar.ActionBarContextButtonListener{
    /**
     * Set only when the intent carries a "numberlinks" extra; when it is non-null and
     * openInBrowser is true, link taps open in an external app.
     */
    private CO_NumbersAndLinks 		_numbersNLinks;
    /**
     * Flags filled in by setupActivity. saveCache is cleared for poll pages, contact triggers the
     * phone-link script after a load, needsLocalStorage exposes the storage bridge and sends
     * off-site links out, and isError records that an offline fallback page was shown.
     */
    private boolean numLinks = false, saveCache = true, openInBrowser = false, contact = false, needsLocalStorage = false, isError = false;
    private WebView 				webView;
    private ProgressDialog 			_spinner;
    /**
     * An empty string means absent: loadUrl prefers urlData as inline HTML over webUrl, and the
     * cache writers test for emptiness the same way.
     */
    private String 					webUrl = "", urlData = "", urlTitle = "";
    private News12ActionBar actionBar;
    /**
     * Absolute path of the app cache directory; saved pages live under its pageCache subfolder.
     */
    protected String cacheDir;
    /**
     * Shared cache taken from the application object, used both when saving pages and when loading
     * offline.
     */
    private PageCacheManager pageCacheManager;
    
    //Action Bar
    private ImageView _actionBarLogo;

    //Omnituring
    private CO_Omniture _omniData;
    
    //Advert
    private PublisherAdView _advert;
    private FrameLayout _advertContainer;
    
    
    // Overridden Base Class Methods
    
    @Override 	
    public void setupActivityView(){
    	setContentView(R.layout.basic_webview);
    }
    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
    @Override
    public void setupActivity(Bundle arg0) {
    	// The spinner is shown before any setup so it covers the first page load; onPageFinished
    	// dismisses it.
    	showHideDialog(true);
		try {
			
			pageCacheManager = mApplication.pageCacheManager;
			cacheDir = mApplication.getCacheDir().getAbsolutePath();
			Intent intent = getIntent();
			// Tracking data and the contact and local-storage flags are chosen only when a URL
			// extra exists; without one, webUrl stays empty and no page URL is loaded.
			if(intent.hasExtra(getString(R.string.URL_KEY))){
				webUrl = intent.getStringExtra(getString(R.string.URL_KEY));
				urlTitle = intent.getStringExtra("webTitle");
				Log.d("Tamsin", webUrl);
				// The checks below form an else-if chain, so only the first match applies; a
				// numberlinks extra wins over every URL pattern.
				if(intent.hasExtra("numberlinks")) {
					_numbersNLinks = (CO_NumbersAndLinks)intent.getSerializableExtra("numberlinks");
					// This content becomes urlData, which loadUrl loads as inline HTML instead of
					// fetching webUrl.
					urlData = _numbersNLinks.content;
					_omniData = _numbersNLinks.omniture;
					onOmnitureCheck();
				}
				
				else if (webUrl.contains("webview/polls")){
					_omniData = new CO_Omniture();
					// The region is lower-cased with the English locale so tracking strings are
					// the same on devices with other default locales; for example, region "Bronx"
					// appears as "bronx" in each string.
					_omniData._contentTitle = "news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + "- community polls";
					_omniData._contentType = "poll";
					_omniData._hierarchy = "androidphone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":polls";
					_omniData._pageName = "androidphone - news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + "- community polls - news 12 "
							+ mApplication._region.toLowerCase(Locale.ENGLISH) + ":polls - poll";
					// Poll pages skip both the WebView app cache and saveHTMLPage, and load with
					// LOAD_NO_CACHE.
					saveCache = false;
					onOmnitureCheck();
				}
				
				else if (webUrl.contains("webview/weather")){
					_omniData = new CO_Omniture();
					_omniData._contentTitle = "news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + "- weather forecast, radar & report";
					_omniData._contentType = "weather";
					_omniData._hierarchy = "androidphone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":weather";
					_omniData._pageName = "androidphone - news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + "- weather forecast, radar & report - news 12 "
							+ mApplication._region.toLowerCase(Locale.ENGLISH) + ":weather - weather";
					onOmnitureCheck();
				}
				
				else if(webUrl.contains("faq_app")){
					_omniData = new CO_Omniture();
					_omniData._contentTitle = "faq's";
					_omniData._contentType = "article";
					_omniData._hierarchy = "androidphone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services";
					_omniData._pageName = "androidphone - faq's - news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services - article";
					onOmnitureCheck();
				}
				
				else if(webUrl.contains("tos_app")){
					_omniData = new CO_Omniture();
					_omniData._contentTitle = "terms of service";
					_omniData._contentType = "article";
					_omniData._hierarchy = "androidphone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services";
					_omniData._pageName = "androidphone - terms of service - news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services - article";
					onOmnitureCheck();
				}
				
				else if(webUrl.contains("privacy_app")){
					_omniData = new CO_Omniture();
					_omniData._contentTitle = "privacy policy";
					_omniData._contentType = "article";
					_omniData._hierarchy = "androidphone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services";
					_omniData._pageName = "androidphone - privacy policy - news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services - article";
					onOmnitureCheck();
				}
				
				else if (webUrl.contains("contact_app")) {
					// Contact pages send no tracking call here; the flag only triggers the
					// phone-number script in onPageFinished.
					contact = true;
				}
				
				if(intent.hasExtra("needsLocalStorage")) {
					needsLocalStorage = intent.getBooleanExtra("needsLocalStorage",false);
				}
			}
			// Ad setup runs whether or not a URL was supplied.
			setupAdvert();
			// Defaults to true when the extra is missing, and it only takes effect on link taps
			// while _numbersNLinks is non-null.
			openInBrowser = intent.getBooleanExtra("openInBrowser", true);
			webView = (WebView)findViewById(R.id.basic_web_view); 
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDatabaseEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.getSettings().setAllowFileAccess(true);
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		     }
			
			if (needsLocalStorage) {
				// Exposed to page scripts as LocalStorage, and only for pages that asked for it
				// through the intent.
				webView.addJavascriptInterface(new LocalStorageJavaScriptInterface(this),"LocalStorage");
			}
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
				webView.getSettings().setAllowFileAccessFromFileURLs(false);
			}
			
			// With caching on, the app cache is capped at 1024*1024*16 = 16,777,216 bytes in
			// cacheDir. Offline loads read only from the cache, so no network request is
			// attempted.
			if(saveCache) {
				webView.getSettings().setAppCacheEnabled(true);
				webView.getSettings().setAppCacheMaxSize(1024*1024*16);
				webView.getSettings().setAppCachePath(cacheDir);
				if(PS_HttpUtils.isNetworkAvailable(this)) {
					webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				} else{ 
					webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
				}
			} else {
				
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			}
			
			
			webView.setWebViewClient(new WebViewClient() {
				
				@Override
				public void onPageFinished(WebView view, String url){
				    super.onPageFinished(view, url);
				    showHideDialog(false);
				    try {
    					if(!openInBrowser) {
    						showHideDialog(false);
    					}

   						 // The script walks the cells of the first table and takes the first
   						 // space-separated word of each cell's first text node. If that word
   						 // matches ddd-ddd-dddd, the cell becomes a tel: link followed by the
   						 // remaining words; for example, "555-123-4567 (main)" becomes a link for
   						 // 555-123-4567 plus " (main) ".
   						 if(contact) {
				    			//Turns phone numbers in the contact table into tel: links
				    			String javascript = "javascript:function funcOne(e){var t=e.childNodes[0].nodeValue;var n=t.split(\" \");t=n[0];funcTwo(n,function(n){var r=t.match(\"^[0-9]{3}-[0-9]{3}-[0-9]{4}$\");if(r!=null){e.innerHTML=\"<a href='tel:\"+r+\"'>\"+r+\"</a>\"+n}})}function funcTwo(e,t){console.log(e);var n=\" \";for(k=1;k<e.length;k++){n+=e[k]+\" \"}return t(n)}var trs=document.getElementsByTagName(\"table\")[0].getElementsByTagName(\"tr\");for(i=0;i<trs.length;i++){var tds=trs[i].getElementsByTagName(\"td\");for(j=0;j<tds.length;j++){funcOne(tds[j])}}";
				    			view.loadUrl(javascript);
				    		}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, final String url)   {
					boolean openHandled = true;
				    
					try {
			
						// tel: links always go to the dialer, whatever the other flags, and the
						// method returns true so the WebView does not try to load them.
						if(url.startsWith("tel:")) {
							Uri uri = Uri.parse(url);
			    			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			    			startActivity(intent);
						} else if(needsLocalStorage && !isValidNews12Url(url)) {
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW,uri);
							startActivity(intent);
						} else if(openInBrowser && _numbersNLinks!= null) {
							Uri uri = Uri.parse(url);
		    					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		    					startActivity(intent);
		    			} else {
		    				// Otherwise the default handler decides, which lets the WebView load
		    				// the URL itself.
		    				openHandled = super.shouldOverrideUrlLoading(view, url);
		    			}
					} catch(Exception e) {
				    	e.printStackTrace();
						// If starting the external activity fails, the default behaviour is used
						// so the link still loads in place.
						openHandled = super.shouldOverrideUrlLoading(view, url);
					 }
				    return openHandled;
				}
				
				 // Only the default handling runs here; isError is not changed by load errors.
				 @SuppressWarnings("deprecation")
				@Override
				 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)  {
					 super.onReceivedError(view, errorCode, description, failingUrl);

				 }
			});
			
			webView.setWebChromeClient(new WebChromeClient());

			 // The action bar shows back and share buttons; back taps arrive in backButton and
			 // share taps in contextButton.
			 actionBar = (News12ActionBar) findViewById(R.id.webview_actionbar);
				actionBar.setActionbarListener(this);
				actionBar.initalise(this);

				actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON,News12ActionBar.ActionBarComponents.SHAREBUTTON);
				actionBar.setActionBarContextButtonListener(this);
				_actionBarLogo = (ImageView) findViewById(R.id.actionbar_image);
				changeLogo();

			 	// loadUrl must come before saveHTMLPage, because the offline fallback sets
			 	// isError, which saveHTMLPage checks.
			 	loadUrl();			 	
			 	if (needsLocalStorage){
			 		webView.setTag(false);
			 	}
			 	if(saveCache) {
				 	saveHTMLPage();
			 	}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
    
    /**
     * Builds a region-specific banner ad unit ID from the common tag, creates the ad and starts
     * loading it through AdRequestManager, then places it in the dfp_ad container. onResume,
     * onPause and onDestroy handle the ad's lifecycle.
     */
    private void setupAdvert() {
		// Setup container
		_advertContainer = (FrameLayout) findViewById(R.id.dfp_ad);
		

		// Gets the ad unit ID
		String adUnitId = AdRequestManager.getAdTagWithRegion(this,
				getString(R.string.dfpCommonTag));

		_advert = AdRequestManager.getAdvert(this, adUnitId, AdSize.BANNER);
		AdRequestManager.setListenerAndLoadAd(_advert, this);
		
		Log.d("Tamsin", "Ad Unit ID: " + adUnitId);

		_advertContainer.addView(_advert);
	}
	
    /**
     * Picks the action bar logo from the region abbreviation's position in the sorted
     * region_abbrev array, so the case numbers follow alphabetical order, not the array's own
     * order. For example, with BK, BX, CT, HV, LI, NJ, WT, "LI" is index 4; an abbreviation not in
     * the array gives -1 and the default logo.
     */
    private void changeLogo() {
    	try {
			 //Get the current region abbreviation so that we can pick 
		   	 //the right graphic display
		   	 String regionAbbrev = mApplication._regionAB;
		   	 //Get the region abbreviations from string array
		   	 List<String> abbrevs = Arrays.asList(getResources().getStringArray(R.array.region_abbrev));
		   	 //Sort ascending
		   	 Collections.sort(abbrevs);
		   	 //Find the index of the resource		   	 
		   	 int regionID = abbrevs.indexOf(regionAbbrev);
		   	 switch(regionID){
		   	 
		   	 //BK
		   	 case 0:
		   		_actionBarLogo.setImageDrawable(this.getResources().getDrawable(R.drawable.logo_news12_brooklyn));
		   		 break;
		   	 
		   	 //Bx	 
		   	 case 1:
		   		_actionBarLogo.setImageDrawable(this.getResources().getDrawable(R.drawable.logo_news12_bronx));
		   		 break;
		   	 //CT 
		   	 case 2:
		   		_actionBarLogo.setImageDrawable(this.getResources().getDrawable(R.drawable.logo_news12_connecticut));
		   		 break;
		   	 //HV 
		   	 case 3:
		   		_actionBarLogo.setImageDrawable(this.getResources().getDrawable(R.drawable.logo_news12_hudsonvalley));
		   		 break;
		   	 //LI
		   	 case 4:
		   		_actionBarLogo.setImageDrawable(this.getResources().getDrawable(R.drawable.logo_news12_longisland));
		   		 break;
		   	 //NJ	 
		   	 case 5:
		   		_actionBarLogo.setImageDrawable(this.getResources().getDrawable(R.drawable.logo_news12_newjersey));
		   		 break;
		   	 //WT	 
		   	 case 6:
		   		_actionBarLogo.setImageDrawable(this.getResources().getDrawable(R.drawable.logo_news12_westchester));
		   		 break;
		   	 default:
		   		_actionBarLogo.setImageDrawable(this.getResources().getDrawable(R.drawable.news12_logo));
		   		 break;
		   	
		   	 }
			}
			catch(Exception e){
				e.printStackTrace();
			}
	}


	/**
	 * Lazily creates one cancelable spinner and reuses it on later calls; a back-key cancel just
	 * dismisses it. Calling with false when the spinner is not visible simply dismisses it again.
	 */
	public void showHideDialog(boolean show){
        if(_spinner == null){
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
        if(show) _spinner.show();
        else {
        	_spinner.dismiss();
        }
    }

	/**
	 * Steps back in WebView history when the current entry is past the first. At index 0, or -1
	 * for an empty history, it finishes the activity with a slide-out animation; the back key, the
	 * action bar back button and openMenu all route here.
	 */
	private void goBackNow(){
    	WebBackForwardList history = webView.copyBackForwardList();
    	int histIndex = history.getCurrentIndex();
		if(histIndex != 0 && histIndex != -1) webView.goBack();
		else {
			finish();
	    	overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
	}
		
	/**
	 * Returns true if the PageCacheManager holds the URL or an archive file named from the
	 * normalised URL exists under pageCache; any exception counts as not cached.
	 */
	protected boolean isPageCached(String url) {
		boolean ret = true;
		try {
			if (pageCacheManager.pageCached(url))
			{
				return ret;
			}
			//check for a saved web archive of the page
			String fileName = cacheDir+"/pageCache/" + "news12webview_" + StaticUtils.normalizeUrl(url);
			File cachedPage = new File(fileName);
			if(cachedPage.exists()){
				return ret;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	
    /**
     * Runs only when online and after a load that did not error. An uncached URL is fetched and
     * stored, while a cached one is refetched once its MD5-named file is at least 60,000 ms old.
     * For example, a file written 90 s ago is refreshed and one written 30 s ago is not; if that
     * file is missing, nothing is refreshed.
     */
    protected void saveHTMLPage() {
		try {
			
			if (PS_HttpUtils.isNetworkAvailable(this) && !isError)  {
				if (!isPageCached(webUrl)) {
					cacheReliableWebView();
				} else{
					long current = System.currentTimeMillis();

					String fileName = cacheDir+"/pageCache/" + StaticUtils.makeMd5(webUrl);
					File cachedPage = new File(fileName);
					if (cachedPage.exists()) {
						long newDate = cachedPage.lastModified();
						//refresh the cached copy once it is a minute old
						if(current - newDate >= 60000L){
							cacheReliableWebView();
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	
	/**
	 * Writes the page to pageCache/<MD5 of webUrl> on a new background thread. Inline urlData is
	 * wrapped in html and body tags; otherwise the URL's content is downloaded, and when both are
	 * empty nothing is written.
	 */
	private void cacheDodgyWebView() {
		try {
			Thread cacheData = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String fileName = cacheDir+"/pageCache/" + StaticUtils.makeMd5(webUrl);
						File cachedPage = new File(fileName);
						if (!urlData.equals("")) {
							String htt = "<html><body>" + urlData + "</html></body>";
							FileWriter out = new FileWriter(cachedPage);
							out.write(htt);
							out.close();	
						} else if (!webUrl.equals("")) {
							FileUtils.copyURLToFile(new URL(webUrl), cachedPage);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
					
			cacheData.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("NewApi")
	private void cacheReliableWebView() {
		try {
			PSDMFeedManager.getWebViewCacheData(webUrl, new PSDMFeedManager.PSDMFeedListener(){
				@Override
				public void onSuccess(Object results) {
					try {
						String result = (String)results;
						if (result != null && !result.equals("")) {
							String baseUrl = "http://longisland.news12.com";
							if(webUrl.contains("closings.news12")){
								baseUrl = "http://closings.news12.com";
							}
							pageCacheManager.saveHtmlPage(webUrl, result, baseUrl);
						}
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(DownloaderException exception) {
					
				}
				@Override
				public void onCancelled() {
					
				}
			});
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Makes the background transparent. Online, it loads inline urlData if present, otherwise
	 * webUrl, and when both are empty nothing loads; offline, it hands off entirely to
	 * loadCachedPage.
	 */
	protected void loadUrl()
	{
		try
		{
			webView.setBackgroundColor(Color.TRANSPARENT);

			//check to see if connected to internet
			if(PS_HttpUtils.isNetworkAvailable(this))
			{
				if(!urlData.equals(""))
				{
                    Log.d("Orrin", "data: " + urlData);
					webView.loadDataWithBaseURL(null, urlData, "text/html", "UTF-8", null);
				}
				else if(!webUrl.equals(""))
				{

                    Log.d("Orrin", "url: " + webUrl);
					webView.loadUrl(webUrl);
				}
			}
			else
			{
				loadCachedPage();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Offline fallback order: the PageCacheManager copy first, then, only for API levels above
	 * GINGERBREAD_MR1 and below KITKAT, a saved web archive file; on other levels the cache
	 * manager is asked again. Any path that finds nothing shows the bundled offline page and sets
	 * isError, and an unexpected exception shows the errored variant instead.
	 */
	protected void loadCachedPage()
	{
		try
		{
			String path = cacheDir+"/pageCache";
			if(pageCacheManager.pageCached(webUrl))
			{
				//Load Cached Page
				String htmlContent = pageCacheManager.loadHtmlPage(webUrl, false);
				webView.loadDataWithBaseURL(path, htmlContent, "text/html", "utf-8", null);
			}
			else
			{
					//check android version and dodgyness of loading webarchive should it be archive
					//else	
					if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			        {
			        	try
			        	{
			        		String fileName = path+"/" + "news12webview_" + StaticUtils.normalizeUrl(webUrl);
			        		File cachedPage = new File(fileName);
			        		if(cachedPage.exists()){
			        			String archiveString = StaticUtils.loadStringFromStream(new FileInputStream(cachedPage), 1024);
			        			if(archiveString != null){
            					webView.loadDataWithBaseURL(cacheDir, archiveString, "application/x-webarchive-xml", "UTF-8", null);	
			        			} else { 
			        				webView.loadDataWithBaseURL("file:///android_asset/", getString(R.string.offline_page), "text/html", "utf-8", null);
				        			isError = true;
			        			}
			        		} else {
			        			webView.loadDataWithBaseURL("file:///android_asset/", getString(R.string.offline_page), "text/html", "utf-8", null);
					        	isError = true;
			        		}
			        	} catch(FileNotFoundException e){
			        		e.printStackTrace();
			        		webView.loadDataWithBaseURL("file:///android_asset/", getString(R.string.offline_page), "text/html", "utf-8", null);
				        	isError = true;
			        	}
			        }
					//load the page from the page cache manager
					else 
					{
						String s = path + "/" + StaticUtils.makeMd5(webUrl);
						try {
							String htmlContent = pageCacheManager.loadHtmlPage(webUrl, false);
							webView.loadDataWithBaseURL(path, htmlContent, "text/html", "utf-8", null);
						}
						catch(Exception ex){
							ex.printStackTrace();
							webView.loadDataWithBaseURL("file:///android_asset/", getString(R.string.offline_page), "text/html", "utf-8", null);
				        	isError = true;
						}
					}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			webView.loadDataWithBaseURL("file:///android_asset/", getString(R.string.offline_page_errored), "text/html", "utf-8", null);
        	isError = true;
		}
	}
	
		
	//Button Methods
	@Override
	public void onBackPressed(){
		goBackNow();
	}
	@Override
	public void backButton(){
		goBackNow();
	}

	/**
	 * Does the same as the back button.
	 */
	public void openMenu(View v) {
		goBackNow();
    }
	
	//Omniture page tracking
	protected void onOmnitureCheck(){
		// Sends one page-tracking call for the _omniData set in setupActivity, and does nothing
		// when no case set it, as on contact pages.
		try {
    		if(_omniData != null){
    			News12_TrackingHelper.pageTracking(this, true, _omniData);
    		}
    	} catch(Exception e){
    		e.printStackTrace();
   		}
	}
	
	private boolean isValidNews12Url(String url) {
		boolean isValid = false;
		try{
			String[] regionList = getResources().getStringArray(R.array.region_names);
			for(String region : regionList) {
				String exampleUrl = region.replace(" ", "").toLowerCase(Locale.ENGLISH) + ".news12.com/";
				if(url.contains("http://"+exampleUrl) || url.contains("https://"+exampleUrl)) {
					return true;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return isValid;
	}
	@Override
	protected void onResume() {

		super.onResume();
		// The comScore resource string is parsed as a boolean, so any value other than "true" (in
		// any letter case) turns off foreground reporting.
		if(Boolean.parseBoolean(this.getResources().getString(R.string.comscore_usecomscore))){
			comScore.onEnterForeground();
        }
		// The null checks cover a setupActivity that failed before creating the ad or the WebView.
		if (_advert != null) {
			_advert.resume();
		}
		if (webView != null) {
			webView.onResume();
		}

	}
	@Override
	public void onPause(){
		super.onPause();
		try {
			// Any exception in this block is only logged, so the analytics and ad pauses below
			// still run.
			webView.onPause();
			Class.forName("android.webkit.WebView")
		     .getMethod("OnPause", (Class[]) null)
		     .invoke(webView, (Object[]) null); 
	    } catch(ClassNotFoundException cnfe) { 
	    	cnfe.printStackTrace();
	    } catch(NoSuchMethodException nsme) { 
	    	nsme.printStackTrace();
	    } catch(InvocationTargetException ite) {  
	    	ite.printStackTrace();
	    } catch (Exception e){
	    	e.printStackTrace();
	    }
		
		if(Boolean.parseBoolean(this.getResources().getString(R.string.comscore_usecomscore))){
       	   comScore.onExitForeground();
        }
		if (_advert != null) {
			_advert.pause();
		}
	}

	@Override
	protected void onDestroy() {

		// The ad is detached from the request manager and destroyed before the superclass
		// teardown, and the field is cleared so any later null check skips it.
		if (_advert != null) {
			AdRequestManager.removeAdRequest(_advert);
			_advert.destroy();
			_advert = null;
		}
		super.onDestroy();
	}
	@Override
	public void contextButton(View v) {
		try{
			NativeShareHijacker nSH = new NativeShareHijacker(this,null,mApplication._region,mApplication._regionAB);
			String subject = getString(R.string.share_subject).replace("{region}", mApplication._regionAB);
			if(webUrl.contains("webview/weather")){
				subject += "Weather Forecast";
			}
			nSH.setupHijacker(subject, webUrl);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
