/*
 * Shows either a web page or a block of inline HTML in a WebView built in code, records a tracking
 * page view for recognised URLs, and keeps an offline copy of the page. sortViewCreation runs
 * first: it creates the WebView and reads the cache directory. sortActivityCreated then runs
 * setupData, setupActionBar and setupWebView in that order, so the URL, the flags and the tracking
 * data exist before the settings and the loading use them. setupWebView loads through loadUrl when
 * a network is available and through loadCachedPage when not. After that, while saveCache is true,
 * saveHTMLPage refreshes the stored copy through the shared page cache manager, and the isError
 * flag set by the offline fallback makes it skip.
 */
package com.sollario.phone.news12.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.customobjects.CO_NumbersAndLinks;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.components.NativeShareHijacker;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.PageCacheManager;
import com.sentinelbd.news12.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.io.FileUtils;

public class Fragment_Webview extends BaseFragment implements News12ActionBar.ActionBarContextButtonListener {
	
	/**
	 * Tracking record sent by onOmnitureCheck; setupData takes it from the numberlinks argument or
	 * builds it from a URL match, and it stays null for unmatched URLs, so nothing is tracked for
	 * them.
	 */
	private CO_Omniture _omniData;
	/**
	 * Only set from the numberlinks argument; while non-null together with openInBrowser, every
	 * non-tel link tap leaves the WebView for an external ACTION_VIEW intent.
	 */
	private CO_NumbersAndLinks _numbersNLinks;
	private FrameLayout _advertContainer;
	private ProgressDialog _spinner;
	
	/**
	 * Absolute path of the application cache directory; the WebView app cache and every pageCache
	 * file path are built under it.
	 */
	protected String cacheDir;
	private News12ActionBar mActionBar;
	
	private WebView mFragWebView;
	private PublisherAdView _advert;
	private PageCacheManager pageCacheManager;
	private boolean numLinks = false;
	private boolean openInBrowser = false;
	private boolean contact = false;
	/**
	 * Set when loadCachedPage falls back to a bundled offline page; saveHTMLPage checks it and
	 * skips caching.
	 */
	private boolean isError = false;
	
	/**
	 * Turned off only for poll URLs; when false the WebView runs with LOAD_NO_CACHE and
	 * saveHTMLPage is never called.
	 */
	private boolean saveCache = true;
	private String webUrl = "";
	/**
	 * Inline HTML from the numberlinks content; loadUrl prefers it over webUrl whenever it is
	 * non-empty.
	 */
	private String urlData = "";
	private String urlTitle = "";
	/**
	 * pageCacheManager and cacheDir must be read here, because setupWebView and the cache methods
	 * read them later without checking them again.
	 */
	@Override
	public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		pageCacheManager = mApplication.pageCacheManager;
		cacheDir = mApplication.getCacheDir().getAbsolutePath();

		mFragWebView = new WebView(getActivity());
		return mFragWebView;
	}
	
	/**
	 * Each setup step catches its own exceptions, so a failure in one does not stop the ones after
	 * it; only the showAdvert call can reach this outer catch.
	 */
	@Override
	public void sortActivityCreated(Bundle savedInstanceState) {
		try
		{
			setupData();
			setupActionBar();
			setupWebView();
			((MainActivity)getActivity()).showAdvert();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * The branches test the URL by substring and the first match wins; a numberlinks argument
	 * takes priority over any URL. For example, a URL containing webview/weather builds weather
	 * tracking strings with the region in lower case. If the URL argument is missing and there is
	 * no numberlinks entry, a later call throws, the catch swallows it, and openInBrowser keeps
	 * its false default because the getBoolean line is never reached.
	 */
	private void setupData()
	{
		try
		{
			if(getArguments() != null)
			{
				webUrl = getArguments().getString(getString(R.string.URL_KEY));
				urlTitle = getArguments().getString("webTitle");
				Log.d("Marlow",webUrl);
				if(getArguments().containsKey("numberlinks"))
				{
					_numbersNLinks = (CO_NumbersAndLinks) getArguments().getSerializable("numberlinks");
					// Filling urlData here makes loadUrl render this HTML instead of fetching
					// webUrl.
					urlData = _numbersNLinks.content;
					_omniData = _numbersNLinks.omniture;
					
					onOmnitureCheck();
				}
				else if(webUrl.contains("webview/polls"))
				{
					_omniData = new CO_Omniture();
					// The region is lowercased with Locale.ENGLISH so the tracking strings stay
					// the same whatever the device locale.
					_omniData._contentTitle = "news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+"- community polls";
					_omniData._contentType = "poll";
					_omniData._hierarchy = "androidphone:news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+":polls";
					_omniData._pageName = "androidphone - news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+"- community polls - news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+":polls - poll";
					// Poll pages turn off both WebView caching and the page save in setupWebView.
					saveCache = false;
					
					onOmnitureCheck();
				}
				else if(webUrl.contains("webview/weather"))
				{
					_omniData = new CO_Omniture();
					_omniData._contentTitle = "news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+"- weather forecast, radar & report";
					_omniData._contentType = "weather";
					_omniData._hierarchy = "androidphone:news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+":weather";
					_omniData._pageName = "androidphone - news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+"- weather forecast, radar & report - news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+":weather - weather";
					
					onOmnitureCheck();
				}
				else if(webUrl.contains("faq_app"))
				{
					_omniData = new CO_Omniture();
					_omniData._contentTitle = "faq's";
					_omniData._contentType = "article";
					_omniData._hierarchy = "androidphone:news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+":services";
					_omniData._pageName = "androidphone - faq's - news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+":services - article";
					
					onOmnitureCheck();
				}
				else if(webUrl.contains("tos_app"))
				{
					_omniData = new CO_Omniture();
					_omniData._contentTitle = "terms of service";
					_omniData._contentType = "article";
					_omniData._hierarchy = "androidphone:news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+":services";
					_omniData._pageName = "androidphone - terms of service - news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+":services - article";
					
					onOmnitureCheck();
				}
				else if(webUrl.contains("privacy_app"))
				{
					_omniData = new CO_Omniture();
					_omniData._contentTitle = "privacy policy";
					_omniData._contentType = "article";
					_omniData._hierarchy = "androidphone:news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+":services";
					_omniData._pageName = "androidphone - privacy policy - news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+":services - article";
					
					onOmnitureCheck();
				}
				else if(webUrl.contains("contact_app"))
				{
					// Contact pages only set this flag; no tracking record is built for them.
					contact = true;
				}
				// Defaults to true when the argument is absent.
				openInBrowser =  getArguments().getBoolean("openInBrowser", true);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the menu and share buttons and registers this fragment, so a share tap reaches
	 * contextButton.
	 */
	private void setupActionBar()
	{
		try
		{
			mActionBar  = ((MainActivity)getActivity()).getActionBarNEWS12();
			mActionBar.initalise(getActivity());
			mActionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.MENUBUTTON,News12ActionBar.ActionBarComponents.SHAREBUTTON);
			mActionBar.setActionBarContextButtonListener(this);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setupWebView()
	{
		try
		{
			// createInstance has to run before getInstance, which throws when no instance exists
			// yet.
			CookieSyncManager.createInstance(getActivity());
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().setAcceptCookie(true);
	
			mFragWebView.getSettings().setJavaScriptEnabled(true);
			mFragWebView.getSettings().setDatabaseEnabled(true);
			mFragWebView.getSettings().setDomStorageEnabled(true);
			mFragWebView.getSettings().setBuiltInZoomControls(false);
			mFragWebView.getSettings().setLoadsImagesAutomatically(true);
			mFragWebView.getSettings().setAllowFileAccess(true);
			// Layer types exist from API 11; this WebView renders in software.
			if(android.os.Build.VERSION.SDK_INT >= 11)
			{
				mFragWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);//disable hardware acceleration for this webview
			}
			// From API 16, pages loaded from file URLs may not reach other origins or other files.
			if (android.os.Build.VERSION.SDK_INT >= 16)
			{
				mFragWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
				mFragWebView.getSettings().setAllowFileAccessFromFileURLs(false);
			}
			// The app cache holds up to 16 * 1024 * 1024 = 16,777,216 bytes. With a network,
			// LOAD_DEFAULT lets fresh content replace cached content; without one, LOAD_CACHE_ONLY
			// serves only what is already stored.
			if(saveCache)
			{
				mFragWebView.getSettings().setAppCacheEnabled(true);
				mFragWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 16);
				mFragWebView.getSettings().setAppCachePath(cacheDir);
				if(PS_HttpUtils.isNetworkAvailable(getActivity()))
				{
					mFragWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
				}else
				{
					mFragWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
				}
			}else
			{
				mFragWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			}

			
			mFragWebView.setWebViewClient(new WebViewClient()
			{
				// Dismisses the loading dialog when any page finishes; showHideDialog creates the
				// dialog on its first call.
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					showHideDialog(false);
					try
					{
						if(!openInBrowser)
						{
							showHideDialog(false);
						}

					}catch (Exception e)
					{
						e.printStackTrace();
					}

				}

				// Returns true when the link was handed to another app and false, from the default
				// WebViewClient, when the WebView should load it itself. tel: links always open
				// the dialer. If startActivity throws, for example because no app handles the
				// intent, the catch falls back to super, so the WebView tries to load the link
				// itself.
				@Override	
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					
					boolean newUrl = true;
					try
					{
						if(url.startsWith("tel:"))
						{
							Uri uri  = Uri.parse(url);
							Intent i = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(i);
						}else if(openInBrowser && _numbersNLinks != null)
						{
							Uri uri = Uri.parse(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
						else
						{
							newUrl = super.shouldOverrideUrlLoading(view, url);
						}
					}catch (Exception e)
					{
						e.printStackTrace();
						newUrl = super.shouldOverrideUrlLoading(view, url);

					}
					return newUrl;
				}
				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
				}

			});
			mFragWebView.setWebChromeClient(new WebChromeClient());
		
			// Loading runs before the save, so any isError set by the offline fallback is already
			// known when saveHTMLPage checks it.
			loadUrl();
			if(saveCache)
			{
				saveHTMLPage();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks in the page cache manager first and then for a file named news12webview_ plus the
	 * normalised URL under pageCache; any exception counts as not cached, which leads the caller
	 * to download the page again.
	 */
	protected boolean isPageCached(String pageURL)
	{
		boolean isCached = false;
		try
		{
			if(pageCacheManager.pageCached(pageURL))
			{
				isCached = true;
			}else
			{
				String cachedPath = cacheDir+"/pageCache/news12webview_"+StaticUtils.normalizeUrl(pageURL);
				File pageCache = new File(cachedPath);
				if(pageCache.exists())
				{
					isCached = true;
				}
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
		return isCached;
	}
	
	/**
	 * Caches only when a network is present and no offline fallback happened. An uncached page is
	 * fetched straight away; a cached one is refetched when its file is old enough, e.g. modified
	 * 90,000 ms ago gives 90000 >= 60000 and a refetch, while 30,000 ms gives none.
	 */
	protected void saveHTMLPage()
	{
		try
		{
			if(PS_HttpUtils.isNetworkAvailable(getActivity()))
			{
				if(!isError)
				{
					if (!isPageCached(webUrl)) {
						cacheReliableWebView();
					} else {
						// Refresh the cached copy once it is at least a minute old
						long today = System.currentTimeMillis();
						String cachedPath = cacheDir + "/pageCache/" + StaticUtils.makeMd5(webUrl);
						File pageCache = new File(cachedPath);
						if (pageCache.exists()) {
							long storedLastModified = pageCache.lastModified();
							if (today - storedLastModified >= 60000) {
								cacheReliableWebView();
							}
						}
					}
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void cacheDodgyWebView()
	{
		try
		{
			Thread cacheWebView = new Thread(new Runnable()
			{
				@Override
				public void run() {
					try
					{
						String cachedPath = cacheDir+"/pageCache/"+StaticUtils.makeMd5(webUrl);
						File pageCache = new File(cachedPath);
						if(!urlData.equals(""))
						{
							String htt = "<html><body>"+urlData+"</html></body>";
							FileWriter out = new FileWriter(pageCache);
						    out.write(htt);
						    out.close();
						}
						else if(!webUrl.equals(""))
						{
							FileUtils.copyURLToFile(new URL(webUrl), pageCache);
						}		
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			});
			cacheWebView.start();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
    /**
     * The fetch is asynchronous, so the page may be stored after the fragment has moved on. Empty
     * or null results, failures and cancels all leave any existing copy as it is. The base URL
     * passed with the HTML is one of two fixed values, the second when webUrl contains
     * closings.newsnet.
     */
    @SuppressLint("NewApi")
	private void cacheReliableWebView()
	{
		try
		{
			PSDMFeedManager.getWebViewCacheData(webUrl, new PSDMFeedManager.PSDMFeedListener()
			{
				@Override
				public void onSuccess(Object results) {
					try
					{
						String webSourceStr = "";
						if(results != null)
						{
							webSourceStr =  (String) results;
							if(webSourceStr != null && !webSourceStr.equals(""))
							{
								String baseURl = "http://region.newsnet.example";
								if(webUrl.contains("closings.newsnet"))
								{
									baseURl = "http://closings.newsnet.example";
								}
								if(pageCacheManager != null)
								{
									pageCacheManager.saveHtmlPage(webUrl, webSourceStr, baseURl);
								}
							}
						}
					}catch(Exception e)
					{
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
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Online, inline HTML is loaded with a null base URL, otherwise webUrl is loaded, and when
	 * both are empty nothing loads. Offline, the cached copy is loaded through loadCachedPage.
	 */
	protected void loadUrl()
	{
		try
		{
			if(PS_HttpUtils.isNetworkAvailable(getActivity()))
			{
				if(!urlData.equals(""))
				{
					Log.d("kestrel","data: "+urlData);
					mFragWebView.loadDataWithBaseURL(null, urlData, "text/html", "UTF-8", null);
				} 
				else if(!webUrl.equals(""))
				{
					Log.d("kestrel","url: "+webUrl);
					mFragWebView.loadUrl(webUrl);
				}
			}else
			{
				loadCachedPage();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Tries three sources in turn: the manager's stored HTML; on API 11 to 18, a web archive file
	 * read from pageCache; and otherwise the manager's load, which may throw. For example, offline
	 * on API 15 with no manager entry and no archive file, the bundled offline page is shown and
	 * isError is set. An unexpected exception shows the errored variant of the offline page
	 * instead.
	 */
	protected void loadCachedPage()
	{
		String filePath = "";
		try
		{
			filePath = cacheDir+"/pageCache";
			if(pageCacheManager.pageCached(webUrl))
			{
				String htmlString = pageCacheManager.loadHtmlPage(webUrl, false);
				mFragWebView.loadDataWithBaseURL(filePath, htmlString, "text/html", "utf-8", null);
			}
			else if (Build.VERSION.SDK_INT < 19 && Build.VERSION.SDK_INT > 10) {
				try {
					String cachedPath = cacheDir + "/pageCache/news12webview_" + StaticUtils.normalizeUrl(webUrl);
					File pageCache = new File(cachedPath);
					if(pageCache.exists())
					{
						// A null result is handled like a missing archive and shows the offline
						// page.
						String archiveString = StaticUtils.loadStringFromStream(new FileInputStream(pageCache), 1024);
						if(archiveString != null) {
							mFragWebView.loadDataWithBaseURL(cacheDir, archiveString, "application/x-webarchive-xml", "UTF-8", null);
						}else{
							mFragWebView.loadDataWithBaseURL("file:///android_asset/",getString(R.string.offline_page), "text/html", "utf-8", null);
							isError = true;
						}
					}else
					{
						mFragWebView.loadDataWithBaseURL("file:///android_asset/",getString(R.string.offline_page), "text/html", "utf-8", null);
						isError = true;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					mFragWebView.loadDataWithBaseURL("file:///android_asset/",getString(R.string.offline_page), "text/html", "utf-8", null);
					isError = true;
				}
			}else
			{
				String cachedPath =  filePath+"/"+StaticUtils.makeMd5(webUrl);

			
				try
				{
					String htmlString = pageCacheManager.loadHtmlPage(webUrl, false);
					mFragWebView.loadDataWithBaseURL(filePath, htmlString, "text/html", "utf-8", null);
				}catch(Exception e)
				{
					e.printStackTrace();
					mFragWebView.loadDataWithBaseURL("file:///android_asset/",getString(R.string.offline_page), "text/html", "utf-8", null);
					isError = true;
				}
			}
			
			
		}catch(Exception e)
		{
			e.printStackTrace();
			mFragWebView.loadDataWithBaseURL("file:///android_asset/", getString(R.string.offline_page_errored) , "text/html", "utf-8", null);
			isError = true;
		}
	}
	
	/**
	 * Reloads with the cache mode chosen during setup, so a WebView set up offline keeps
	 * LOAD_CACHE_ONLY.
	 */
	public void refreshWebview()
	{
		try
		{
			mFragWebView.reload();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	

	
	/**
	 * Nothing is sent while _omniData is null, which is the case for contact and unmatched URLs.
	 */
	protected void onOmnitureCheck(){
		try
		{
			if(_omniData !=null)
			{
				News12_TrackingHelper.pageTracking(getActivity(), true, _omniData);
			}

		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}

	/**
	 * The share subject comes from a template whose {region} placeholder is replaced by the region
	 * abbreviation; weather URLs get Weather Forecast appended straight after it.
	 */
	@Override
	public void contextButton(View v) {
		try
		{
			NativeShareHijacker nSH = new NativeShareHijacker(getActivity(),null, mApplication._region, mApplication._regionAB);
			String shareSub = getString(R.string.share_subject).replace("{region}", mApplication._regionAB);
			if(webUrl.contains("webview/weather"))
			{	
				shareSub = shareSub+"Weather Forecast";
			}
			nSH.setupHijacker(shareSub, webUrl);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns true when the caller should handle Back itself. Index 0 is the first page and -1 an
	 * empty history; at index 2, for example, the WebView steps back and false is returned. Any
	 * exception also returns true.
	 */
	public boolean goBackFromWebViewNow()
	{
		boolean doGoBack = true;
		
		try 
		{	
			WebBackForwardList webBackForwardList = mFragWebView.copyBackForwardList();
			int currentIndex = webBackForwardList.getCurrentIndex();
			
			if(currentIndex != 0 && currentIndex != -1)
			{
				mFragWebView.goBack();
				doGoBack = false;
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return doGoBack;
	}
	
	private boolean isValidNews12Url(String url)
	{
		boolean isNews12Url = false;
		
		try
		{
			String[] regionList = getResources().getStringArray(R.array.region_names);
			
			for (int i = 0; i < regionList.length; i++) {
				String exampleUrl = regionList[i].replace(" ", "").toLowerCase(Locale.ENGLISH)+".newsnet.example/";
				String normalDev = "http://"+exampleUrl;
				String secureDev = "https://"+exampleUrl;
				if(url.contains(normalDev) || url.contains(secureDev)){
					isNews12Url = true;
					break;
				}
			}	
		}catch(Exception e)
		{
			e.printStackTrace();
		}
			
		return isNews12Url;
	}
	
	/**
	 * The dialog is created once and reused; later calls only reset its message and show or
	 * dismiss it. Exceptions, such as those raised while no activity is attached, are printed and
	 * ignored.
	 */
	public void showHideDialog(boolean showHide) {
		try {

			if(_spinner == null)
			{
				_spinner = new ProgressDialog(getActivity());

				_spinner.setCancelable(true);
				_spinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						_spinner.dismiss();
					}
				});
				
			}
			
			_spinner.setMessage(getString(R.string.loading));
			if (showHide) {
				_spinner.show();
			} else {
				_spinner.dismiss();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
}
