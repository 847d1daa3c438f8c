/*
 * Displays one web page passed in the launching intent, with a branded action bar, an optional
 * banner advert and page-view tracking for polls, quizzes, terms and privacy pages. setupActivity
 * reads the intent extras into the flag fields, and those flags then steer tracking, action bar
 * buttons, advert visibility, zoom and back navigation. The page is loaded into the WebView. When
 * online, a copy of its HTML is also fetched separately and stored through the application's page
 * cache manager. A loading dialog opens at the start of setup and closes when the WebView reports
 * a page finished. Lifecycle callbacks pause and resume the WebView, the advert and comScore
 * together.
 */
package com.sollario.phone.news12.activities;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;

import com.comscore.analytics.comScore;
import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.phone.news12.components.AdRequestManager;
import com.sollario.phone.news12.components.NativeShareHijacker;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.PageCacheManager;
import com.sentinelbd.news12.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class WebViewActivity extends BaseActivity implements News12ActionBar.ActionBarListener, News12ActionBar.ActionBarContextButtonListener {
	/** "tos" as a word of the URL, as in tos.html, and not inside another word such as photos. */
	private static final String TERMS_URL = ".*\\btos\\b.*";
	/**
	 * Stays empty when the intent carries no URL extra. Then none of the URL tests match, the
	 * share button is offered and an empty URL is loaded.
	 */
	private String webUrl = "";
    /**
     * Decides whether setupAdvert runs or the advert container is hidden. Only the terms and
     * privacy branches set it.
     */
    private boolean displayAdvert = false;
    /**
     * Poll mode finishes the activity on back instead of walking WebView history, and it skips the
     * zoom-control change. upDownSlide picks the slide-down exit animation.
     */
    private boolean isPoll = false, isQuiz = false, upDownSlide = false;
    /**
     * Absolute path of the application cache directory. The WebView app cache and the pageCache
     * files checked in isPageCached and saveHTMLPage all live under it.
     */
    protected String cacheDir;

    private FrameLayout _advertContainer;
    private PublisherAdView _advert;
    private CO_Omniture _omniData;
    private ImageView _actionBarLogo;
    private WebView webView;
    /**
     * Created lazily by showHideDialog and reused for every later show and dismiss.
     */
    private ProgressDialog _spinner;
    private PageCacheManager pageCacheManager;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void setupActivity(Bundle savedInstanceState){
        // Shown first so the spinner covers all of setup, and onPageFinished dismisses it. If an
        // exception aborts setup before a page loads, only a user cancel closes it.
        showHideDialog(true);
    	try {
    		mApplication = (News12Application) this.getApplicationContext();
    		pageCacheManager = mApplication.pageCacheManager;
            cacheDir = mApplication.getCacheDir().getAbsolutePath();
    		
    		Intent i = getIntent();
    		if (i.hasExtra(getString(R.string.URL_KEY))){
    			webUrl = i.getStringExtra(getString(R.string.URL_KEY));
    			// Each flag is read only when its extra exists, so absent extras keep the false
    			// defaults. The deep link flag is set by the extra's presence alone, whatever its
    			// value.
    			if (i.hasExtra("isPoll"))
    				isPoll = i.getBooleanExtra("isPoll", false);
    			if (i.hasExtra("isQuiz"))
    				isQuiz = i.getBooleanExtra("isQuiz", false);
    			if (i.hasExtra("upDownSlide"))
    				upDownSlide = i.getBooleanExtra("upDownSlide", false);
    			if (i.hasExtra("isDeepLink"))
                    isDeepLink = true;
                
                Log.d("DevTag", webUrl);

    			// Polls and quizzes are matched before the URL tests, so a poll URL naming "tos"
    			// still gets poll tracking. The action bar test below uses only the URL tests,
    			// though.
    			if (isPoll){
                    _omniData = new CO_Omniture();
                    // The region is lower-cased with an English locale so tracking strings don't
                    // vary with device language. For example, a region of "Alpha" gives "news 12
                    // alpha- community polls".
                    _omniData._contentTitle = "news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + "- community polls";
                    _omniData._contentType = "poll";
                    _omniData._hierarchy = "androidphone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":polls";
                    _omniData._pageName = "androidphone - news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + "- community polls - news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":polls - poll";
                    // Sends the page view built above at once, before the views are set up.
                    onOmnitureCheck();
    			}
                else if (isQuiz){
                    _omniData = new CO_Omniture();
                    _omniData._contentTitle = "news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + "- quiz";
                    _omniData._contentType = "quiz";
                    _omniData._hierarchy = "androidphone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":quiz";
                    _omniData._pageName = "androidphone - news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + "- quiz - news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":quiz - quiz";
                    onOmnitureCheck();
                }
    			else if (webUrl.matches(TERMS_URL)){
                    _omniData = new CO_Omniture();
                    _omniData._contentTitle = "terms of service";
                    _omniData._contentType = "article";
                    _omniData._hierarchy = "androidphone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services";
                    _omniData._pageName = "androidphone - terms of service - news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services - article";
                    onOmnitureCheck();
    				displayAdvert = true;
    			}
    			else if (webUrl.contains("privacy")){
                    _omniData = new CO_Omniture();
                    _omniData._contentTitle = "privacy policy";
                    _omniData._contentType = "article";
                    _omniData._hierarchy = "androidphone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services";
                    _omniData._pageName = "androidphone - privacy policy - news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":services - article";
                    onOmnitureCheck();
    				displayAdvert = true;
    			}
    		}

    		News12ActionBar actionBar = (News12ActionBar) findViewById(R.id.webview_actionbar);
    		actionBar.setActionbarListener(this);
    		actionBar.setActionBarContextButtonListener(this);
    		// The listeners are set before initalise, and chooseMenuButtons then picks the
    		// right-hand button.
    		actionBar.initalise(this);

    		//Only urls with tos / pp will apply this logic
    		if (webUrl.matches(TERMS_URL) || webUrl.contains("privacy"))
    			actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON, News12ActionBar.ActionBarComponents.NONE);
    		else
                actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON, News12ActionBar.ActionBarComponents.SHAREBUTTON);

    		_actionBarLogo = (ImageView)actionBar.findViewById(R.id.actionbar_image);

    		// Must come after the lookup of _actionBarLogo, because changeLogo writes to that
    		// view.
    		changeLogo();

    		if (displayAdvert)
    			setupAdvert();
    		else {
    			// Without an advert the container is set to GONE so it takes no layout space.
    			_advertContainer = (FrameLayout) WebViewActivity.this.findViewById(R.id.dfp_ad);
    			_advertContainer.setVisibility(View.GONE);
    		}
    		
    		webView = (WebView) this.findViewById(R.id.basic_web_view);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDatabaseEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setAllowFileAccess(true);
            webSettings.setAppCacheEnabled(true);
            // Cache limit of 16 MB: 1024 * 1024 * 16 = 16,777,216 bytes.
            webSettings.setAppCacheMaxSize(1024 * 1024 * 16);
            webSettings.setAppCachePath(cacheDir);
            // Offline, LOAD_CACHE_ONLY makes the WebView serve only what it cached earlier rather
            // than try the network.
            if (PS_HttpUtils.isNetworkAvailable(this))
                webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            else
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            if (!isPoll)
        		webSettings.setBuiltInZoomControls(false);

            // These two settings exist from API 16. Turning them off stops pages loaded from file
            // URLs from reaching other files or origins, while the plain file access set above
            // stays on.
            if (Build.VERSION.SDK_INT >= 16) {
                webSettings.setAllowUniversalAccessFromFileURLs(false);
                webSettings.setAllowFileAccessFromFileURLs(false);
            }
                
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // Forces software rendering for this WebView on API 11 and above.
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
    		
    		webView.setWebViewClient(new WebViewClient() {
    			public void onPageFinished(WebView view, String url) {
    				super.onPageFinished(view, url);
    				// Closes the loading spinner whenever a load finishes, including later
    				// navigations inside the page.
    				WebViewActivity.this.showHideDialog(false);
    			}
    			
    			@Override
            	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    boolean result = false;
                    try {
                        // For http and https, false is returned so the WebView follows the link
                        // itself. Any other scheme, such as mailto or tel, goes to the system
                        // through a chooser, and returning true keeps the WebView from loading it.
                        if (url.startsWith("http:") || url.startsWith("https:")) {
                        } 
                        else {
                            // Otherwise allow the OS to handle it
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            WebViewActivity.this.startActivity(Intent.createChooser(intent, ""));
                            result = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If building or starting the intent throws, for example when no app
                        // handles the scheme, the superclass decision is returned instead.
                        result = super.shouldOverrideUrlLoading(view, url);
                    }
                    return result;
                }
                
    			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });
            
            webView.setWebChromeClient(new WebChromeClient());
            
            // The page is loaded before saveHTMLPage is called, so the visible load and the
            // background cache fetch run independently.
            loadUrl(webUrl);
            saveHTMLPage();
    	}
    	catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Picks the action bar logo from the position of the current region abbreviation in the sorted
     * region_abbrev array.
     */
    private void changeLogo() {
    	String regionAbbrev = mApplication._regionAB;

		List<String> abbrevs = Arrays.asList(getResources().getStringArray(R.array.region_abbrev));
		// Sorting makes the case numbers follow alphabetical order rather than resource order.
		// Adding an abbreviation can shift the indices of the others, so every case below must
		// then be rechecked. The list from Arrays.asList is fixed-size but can be sorted in place.
		Collections.sort(abbrevs);

		// indexOf returns -1 for an unknown or null abbreviation, which falls through to the
		// default logo.
		int regionID = abbrevs.indexOf(regionAbbrev);

		switch (regionID) {
			case 0:
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_brooklyn));
                break;
			case 1:
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_bronx));
                break;
			case 2:
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_connecticut));
                break;
			case 3:
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_hudsonvalley));
                break;
			case 4:
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_longisland));
                break;
			case 5:
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_newjersey));
                break;
			case 6:
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_westchester));
                break;
			default: 
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.news12_logo));
                break;
		}
    }
    
    public void setupActivityView(){
        setContentView(R.layout.basic_webview);
    }
    
    /**
     * Builds a banner for the region-specific ad unit, starts its request and adds it to the
     * container. onResume, onPause and onDestroy then drive its lifecycle.
     */
    private void setupAdvert(){
    	_advertContainer = (FrameLayout) findViewById(R.id.dfp_ad);
    	String adUnitId = AdRequestManager.getAdTagWithRegion(this, getString(R.string.dfpCommonTag));
    	_advert = AdRequestManager.getAdvert(this, adUnitId, AdSize.BANNER);
    	AdRequestManager.setListenerAndLoadAd(_advert, this);
        Log.d("DevTag", "Ad Unit ID: " + adUnitId);
    	_advertContainer.addView(_advert);
    }
    
    /**
     * Cancelling with back only dismisses the dialog; page loading carries on.
     */
    public void showHideDialog(boolean shouldShow){
        if (_spinner == null){
            _spinner = new ProgressDialog(this);
            _spinner.setCancelable(true);
            _spinner.setOnCancelListener(
            new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {			        	
                  _spinner.dismiss();	
                }
            });
        }
        
        // The message is set again on each call, before the dialog is shown or dismissed.
        _spinner.setMessage(getString(R.string.loading));
        if (shouldShow)
            _spinner.show();
        else
            _spinner.dismiss();
    }
    
    /**
     * The hardware back button, the action bar back button and openMenu all end here.
     */
    private void goBackNow(){
    	if (isPoll){
    		finish();
        	if (upDownSlide)
                overridePendingTransition(R.anim.stay, R.anim.out_to_bottom);
        	else
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    	}
    	else {
    		// getCurrentIndex is -1 with empty history and 0 on the first page, and only then does
    		// the activity finish. For example, after following two links the index is 2 and back
    		// steps to index 1.
    		int histIndex = webView.copyBackForwardList().getCurrentIndex();
    		
    		if (histIndex == 0 || histIndex == -1) {
    			finish();
            	if (upDownSlide)
                    overridePendingTransition(R.anim.stay, R.anim.out_to_bottom);
            	else
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    		}
    		else
    			webView.goBack();
    	}
    }

    /**
     * True when the page cache manager reports the URL, or when a file named from the normalized
     * URL exists under pageCache. Any exception counts as not cached.
     */
    protected boolean isPageCached(String htmlFile){
        boolean pageExists = true;
        try {
            if (pageCacheManager.pageCached(htmlFile))
                return pageExists;
            else {
                String offlinePageLocation = cacheDir + "/pageCache/news12webview_" + StaticUtils.normalizeUrl(htmlFile);
                File homeImages = new File(offlinePageLocation);
                if (homeImages.exists())
                    return pageExists;
            }

            pageExists = false;
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * Does nothing offline. An uncached page is fetched now. A cached one is fetched again only
     * when its MD5-named file is at least 60000 ms old: a file modified 90 seconds ago triggers a
     * refresh, one modified 30 seconds ago does not. If that MD5-named file is absent, nothing is
     * fetched.
     */
    protected void saveHTMLPage(){
        try {
            if (PS_HttpUtils.isNetworkAvailable(this)){
                if (!isPageCached(webUrl))
                    cacheReliableWebView();
                else {
                    long current = System.currentTimeMillis();
                    String offlinePageLocation = cacheDir +"/pageCache/" + StaticUtils.makeMd5(webUrl);
                    File homeImages = new File(offlinePageLocation);
                    if (homeImages.exists()) {
                        long updateme = homeImages.lastModified();
                        if ((current - updateme) >= 60000)
                            cacheReliableWebView();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void cacheReliableWebView() {
        try {
            // The fetch is asynchronous, so the callbacks run later and read webUrl as it is at
            // that time.
            PSDMFeedManager.getWebViewCacheData(webUrl, new PSDMFeedManager.PSDMFeedListener() {
                @Override
                public void onSuccess(Object results) {
                    try {
                        String result = (String) results;

                        // Null or empty results are dropped, so an empty download never reaches
                        // saveHtmlPage. Failure and cancellation leave the cache as it was.
                        if (result != null && !result.equals("")) {
                            String baseUrl = "http://regional.tvnews.example";
                            // Pages from the closings host get a different base URL, so relative
                            // links in the saved HTML resolve against that host.
                            if (webUrl.contains("closings.tvnews"))
                                baseUrl = "http://closings.tvnews.example";

                            pageCacheManager.saveHtmlPage(webUrl, result, baseUrl);
                        }
                    } catch (Exception e){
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
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    protected void loadUrl(String url) {
		try {
			// Colour 0 is fully transparent, which lets the layout background show until the page
			// paints.
			webView.setBackgroundColor(0);
			webView.loadUrl(url);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    @Override
	public void onBackPressed() {
    	goBackNow();
	}
    
    @Override
	public void contextButton(View v) {
        try {
            NativeShareHijacker nSH = new NativeShareHijacker(this, null, mApplication._region, mApplication._regionAB);
            // The "{region}" placeholder in the share subject is replaced by the region
            // abbreviation.
            String subject = getString(R.string.share_subject).replace("{region}", mApplication._regionAB);
            nSH.setupHijacker(subject, webUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	@Override 
	public void backButton() {
		goBackNow();
	}
	
	public void openMenu(View v) {
		goBackNow();
	}

	@Override
	protected void onResume() {
        super.onResume();
        // parseBoolean returns true only for the text "true" in any letter case, so any other
        // resource value leaves comScore untouched.
        if (Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore)))
		    comScore.onEnterForeground();

        if (_advert != null)
            _advert.resume();

        // The null check covers a setup that failed before the WebView was found.
        if (webView != null)
            webView.onResume();

        // Any pending deep-link target held by the application triggers checkDeepLinkStatus, and
        // this check runs on every resume.
        if (mApplication.mDeepStory != null || mApplication.mDeepImageG != null || mApplication.mDeepMedia != null || mApplication.mDeepSection != null) {
            checkDeepLinkStatus();
        }
	}

	@Override
	public void onPause() {
		super.onPause();

        // Wrapped because webView is null when setup failed early, and calling onPause on it would
        // otherwise throw.
        try {
            webView.onPause();
            if (Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore)))
                comScore.onExitForeground();
            if (_advert != null)
                _advert.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		try {
			// The WebView is paused again on stop, and the catch covers a null webView.
			webView.onPause();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

    protected void onOmnitureCheck(){
        try {
            if (_omniData != null) {
                News12_TrackingHelper.pageTracking(this, true, _omniData);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The ad is unregistered from AdRequestManager before it is destroyed. Both fields are
        // then nulled so nothing later touches them, and super.onDestroy runs last.
        if (_advert != null) {
            AdRequestManager.removeAdRequest(_advert);
            _advert.destroy();
            _advert = null;
        }

        if (_advertContainer != null){
            _advertContainer.removeAllViews();
            _advertContainer = null;
        }

        super.onDestroy();
    }

}
