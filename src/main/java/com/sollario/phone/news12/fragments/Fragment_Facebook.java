/*
 * Shows a feed of web pages in a WebView, one tab per item of a downloaded list, with back,
 * forward and reload controls and page-view tracking. Once the activity exists, the fragment
 * starts the feed download; the listener stores the result in _data and calls init, which sets up
 * the WebView, the buttons and the tab strip and loads the selected tab's page. After that, the
 * two nested client classes keep the progress bar and the back and forward buttons in step with
 * the WebView. They also decide which links stay in the WebView and which go to another app.
 * _data, _webView, _pb and the buttons are shared by those callbacks, so they are only valid after
 * init has run.
 */
package com.sollario.phone.news12.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.customobjects.CO_Facebook;
import com.example.news12volleydownloader.customobjects.CO_FacebookItem;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.components.LocalStorageJavaScriptInterface;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sentinelbd.news12.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class Fragment_Facebook extends BaseFragment
{
	/**
	 * Stays null if inflation fails, and that null is what sortViewCreation returns.
	 */
	private View _myView;
	private CO_Facebook _data;
	private WebView _webView;
	private int tabNoSelected;
	private ImageView _backBtn, _forwardBtn;
	private ProgressBar _pb;
	private News12ActionBar actionBar;
	private Boolean showOmni = false;
	private CO_Omniture _omniData;
	
	@Override
	public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		try
		{
			_myView = inflater.inflate(R.layout.fragment_facebook, container, false);
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return _myView;
	}

	@Override
	public void sortActivityCreated(Bundle savedInstanceState) 
	{
		try
		{
			((MainActivity)getActivity()).showAdvert();
			
			// Set before the download starts, so the first tab is the one loaded and highlighted
			// when init runs.
			tabNoSelected = 0;
			
			downloadFacebook();
			
			_omniData = new CO_Omniture();
			_omniData._contentTitle = "facebook";
			_omniData._contentType = "front";
			// Sent once here; onResume sends _omniData again only after a pause.
			_omniData._hierarchy = "androidphone:news 12 "+mApplication._region.toLowerCase(Locale.ENGLISH)+":front";
			_omniData._pageName = "androidphone - facebook - news 12 "+mApplication._regionAB.toLowerCase(Locale.ENGLISH) +" - front - news 12 long island";		
			onOmnitureCheck(_omniData);// Tracking
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void downloadFacebook()
	{
		try
		{
			PSDMFeedManager.getFacebookFeed( new PSDMFeedManager.PSDMFeedListener()
			{
				@Override
				public void onSuccess(Object result)
				{
					// Results that arrive after the fragment is detached are dropped, because init
					// and the error handler both need the activity.
					if (getActivity() != null)
					{
						_data = (CO_Facebook) result;
						init();
					}
				}

				@Override
				public void onCancelled() 
				{}

				@Override
				public void onFailure(DownloaderException exception) 
				{
					if (getActivity() != null)
						News12ErrorHandler.handleVolleyError(getActivity(), exception);
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs the download result in _data and a created view, because every lookup goes through
	 * getView().
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void init()
	{
		try
		{
			_webView = (WebView)getView().findViewById(R.id.facebook_webview);
			_webView.setWebViewClient(new FacebookWebView()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) 
				{
					return (super.shouldOverrideUrlLoading(view,url));
				}
			});
			_webView.setWebChromeClient(new FacebookWebClient());
			WebSettings webSettings = _webView.getSettings();
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setLoadsImagesAutomatically(true);
	        webSettings.setDomStorageEnabled(true);
	        webSettings.setDatabaseEnabled(true);
	        webSettings.setAppCacheEnabled(true);
	        webSettings.setAppCachePath(getActivity().getCacheDir().getAbsolutePath().toString());
	        webSettings.setDatabasePath(getActivity().getApplicationContext().getDir("databases", Context.MODE_PRIVATE).getPath());

	        // The universal file-URL access setter only exists from this API level up, so older
	        // devices skip it.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	        {
				webSettings.setAllowUniversalAccessFromFileURLs(true);
	        }
	        // The bridge is exposed to page script as "LocalStorage"; onPageFinished later assigns
	        // it to window.localStorage.
	        _webView.addJavascriptInterface(new LocalStorageJavaScriptInterface(getActivity()), "LocalStorage");

	        _pb = (ProgressBar)getView().findViewById(R.id.facebook_webview_progressbar);
	        _pb.setMax(100);
			
			// Stays hidden until onPageStarted shows it for the first load.
			showHideProgress(false);
			
			actionBar = (News12ActionBar)getActivity().findViewById(R.id.action_bar);
			actionBar.initalise(getActivity());
			actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.MENUBUTTON,News12ActionBar.ActionBarComponents.REFRESHBUTTON);
			
			ImageView refreshFeed = (ImageView)actionBar.findViewById(R.id.facebook_webview_reload);
			refreshFeed.setVisibility(View.VISIBLE);
			refreshFeed.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					_webView.reload();
				}
			});
			
			_backBtn = (ImageView)getView().findViewById(R.id.facebook_webview_back);
			_backBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					_webView.goBack();
				}
			});
			
			_forwardBtn = (ImageView)getView().findViewById(R.id.facebook_webview_forward);
			_forwardBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					_webView.goForward();
				}
			});
			
			// Builds the tabs before the first load, so the highlighted tab matches tabNoSelected.
			createToolBar(_data.top);
			
			if (_data.top.size() != 0)
			{
				String url = _data.top.get(tabNoSelected).link.replace("https://www", "https://m");
				
				_webView.setTag(false);
				_webView.loadUrl(url);
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private boolean isValidNews12Url(String url)
	{
		boolean toReturn = false;
		try
		{
			String[] regionList = getActivity().getResources().getStringArray(R.array.region_names);
			for (String region : regionList)
			{
				String exampleUrl = region.replace(" ", "").toLowerCase(Locale.ENGLISH) + ".news12.com/";
				if( url.contains("http://"+exampleUrl) || url.contains("https://"+exampleUrl) )
				{
					return true;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}
	
	private boolean isTrustedUrl(String url)
	{
		if (isValidNews12Url(url))
			return true;
		String host = Uri.parse(url).getHost();
		if (host != null && _data != null && _data.top != null)
		{
			for (CO_FacebookItem item : _data.top)
			{
				if (item.link != null && (host.equalsIgnoreCase(Uri.parse(item.link).getHost())
						|| host.equalsIgnoreCase(Uri.parse(item.link.replace("https://www", "https://m")).getHost())))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Each tab TextView gets its list index as its tag, so the click handler can look tabs up with
	 * findViewWithTag. The 2-dp white dividers get no tag. For example, at density 2.0 each
	 * divider is 4 px wide.
	 */
	private void createToolBar(ArrayList<CO_FacebookItem> top)
	{
		try
		{
			// Tool Bar
			LinearLayout tabContainer = (LinearLayout)getView().findViewById(R.id.facebook_tablist);
			final LinearLayout finalTabContainer = tabContainer;
			// Clears any earlier tabs so that repeated calls do not stack them.
			finalTabContainer.removeAllViews();
			
			int listL1 = top.size();
			
			for (int i = 0; i < listL1; i++)
			{
				final CO_FacebookItem currentTab = top.get(i);
				
				// Add tabName (tab button)
				final TextView currentText = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.listitem_horizontal_simple, null);
				currentText.setText(currentTab.title);
				currentText.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						int position = (Integer)v.getTag();
						tabNoSelected = position;
						v.setBackgroundDrawable(getResources().getDrawable(R.color.blue_sectionextra));
						((TextView)v).setTextColor(getResources().getColor(android.R.color.white));
						// The child count includes the dividers, so i runs past the last tab
						// index. For those values findViewWithTag returns null, and the instanceof
						// check skips them.
						int listL1 = finalTabContainer.getChildCount();
						
						for (int i = 0; i < listL1; i++)
						{
							if (i != position)
							{
								View children = finalTabContainer.findViewWithTag(i);
								if (children instanceof TextView)
								{
									children.setBackgroundDrawable(getResources().getDrawable(R.color.grey_light));
									((TextView)children).setTextColor(getResources().getColor(R.color.darkblue));
								}
							}
						}
						final CO_FacebookItem currentTab = top.get(position);
						// Clears the history so back does not go to pages from the previous tab.
						_webView.clearHistory();
						_webView.loadUrl(currentTab.link);
						
						_omniData._pageName = "androidphone - facebook - news 12 li - front - news 12 "+mApplication._regionAB.toLowerCase(Locale.ENGLISH) +" - " +currentTab.title.toLowerCase(Locale.ENGLISH);		
						onOmnitureCheck(_omniData);// Tracking
					}
				});
				currentText.setTag(i);
				
				// Set BG and text color
				if (tabNoSelected == i)
				{
					currentText.setBackgroundDrawable(getResources().getDrawable(R.color.blue_sectionextra));
					currentText.setTextColor(getResources().getColor(android.R.color.white));
				}
				else
				{
					currentText.setBackgroundDrawable(getResources().getDrawable(R.color.grey_light));
					currentText.setTextColor(getResources().getColor(R.color.darkblue));
				}
				finalTabContainer.addView(currentText);
				
				final float density = getResources().getDisplayMetrics().density;
				
				// Add divider
				View view = new View(getActivity());
				view.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
				LinearLayout.LayoutParams lllP = new LinearLayout.LayoutParams((int) (2*density), LinearLayout.LayoutParams.MATCH_PARENT);
				tabContainer.addView(view,lllP);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses INVISIBLE rather than GONE, so the bar keeps its space and the layout does not shift.
	 */
	private void showHideProgress(boolean show)
	{
		_pb.setVisibility((show ? View.VISIBLE : View.INVISIBLE));
	}

    protected void onOmnitureCheck(CO_Omniture omni)
    {
		// Does nothing when there is no tracking data.
		if (omni != null)
		{
			try
			{
				News12_TrackingHelper.pageTracking(getActivity(),true,omni);// Pass the 'CO_Omniture' object to track every page view and events
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private class FacebookWebClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress) 
		{
			super.onProgressChanged(view, newProgress);
			_pb.setProgress(newProgress);
			// Hides the bar only once the load is complete; onPageStarted shows it again for the
			// next load.
			if (newProgress == 100)
			{
				showHideProgress(false);	
			}
		}
	}
	
	private void enableBackButton(boolean enable)
	{
		_backBtn.setClickable(enable);
		_backBtn.setEnabled(enable);
		
	}
	
	private void enableForwardButton(boolean enable)
	{
		_forwardBtn.setClickable(enable);
		_forwardBtn.setEnabled(enable);
	}
	
	private class FacebookWebView extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) 
		{
			boolean toReturn = false;
			
			// Non-web schemes and untrusted hosts go to another app through ACTION_VIEW. It
			// returns true even when no app can open the link, so the WebView never loads it.
			// Trusted http and https links return false, so the WebView loads them itself.
			if ((!url.startsWith("http:") && !url.startsWith("https:")) || !isTrustedUrl(url))// hand non-web and outside links to an external app
			{		
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
				}
				toReturn = true;
			}
			

			return toReturn;	
		}

		 /**
		  * Maps each region URL to whether its second finished load has been seen; it is only read
		  * or changed when a userid is stored.
		  */
		 HashMap<String, Boolean> urlMap = new HashMap<String, Boolean>();
		@Override
		public void onPageFinished(WebView view, String url) 
		{
			super.onPageFinished(view, url);
			// When the WebView cannot move that way, the button is made unclickable and set
			// pressed, which is how a disabled button is shown here.
			if (view.canGoForward())
			{
				_forwardBtn.setClickable(true);
				_forwardBtn.setPressed(false);
			}
			else
			{
				_forwardBtn.setClickable(false);
				_forwardBtn.setPressed(true);
			}
			
			if (view.canGoBack())
			{
				_backBtn.setClickable(true);
				_backBtn.setPressed(false);
			}
			else
			{
				_backBtn.setClickable(false);
				_backBtn.setPressed(true);
			}

			try
			{
				SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().
						getString(R.string.shared_pref_name), MainActivity.MODE_PRIVATE);
				String userid = prefs.getString(getString(R.string.pref_prev_userid), null);
				Log.e("orwin", "userid: " + userid);

				if (userid != null)
				{
					 // JSONObject.quote turns the userid into a quoted, escaped JavaScript string,
					 // so quotes in the value cannot end the script early.
					 String javaScriptInjection = "try{ window.localStorage=LocalStorage;}catch(e){alert('LocalStorage ERROR : cant find android class LocalStorage');}"
					 		+"localStorage.setItem('userid', "+JSONObject.quote(userid)+");";
					 view.loadUrl("javascript:(function() { "+javaScriptInjection+"})()");
					 
					 
					 // News 12 pages are reloaded once after the userid has been injected
					 if( isValidNews12Url(url) )
					 {
						 // The first finished load of a region URL stores false and reloads, so
						 // the page can read the injected userid. The reload's finish stores true,
						 // and later finishes change nothing. Finishing any other page clears the
						 // map, so a region page reached again later is reloaded once more.
						 if(!urlMap.containsKey(url))
						 {
							 Log.d("Marten", "First Load");
							 urlMap.put(url, false);
							 view.reload();
						 }
						 else if( !urlMap.get(url) )
						 {

							 Log.d("Marten", "Second Load");
							 urlMap.put(url, true);
						 }
						 else if(urlMap.get(url))
						 {
							 Log.d("Marten", "Third guy");
						 }
					 }
					 else
					 {
						 Log.d("Marten", "Else...remove all keys?");
						 urlMap = new HashMap<String, Boolean>();
					 }
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showHideProgress(true);
		}
	}
	
	@Override
	public void onPause()
	{
		// Marks that the fragment has been paused, so the next onResume tracks the page again; the
		// first resume does not, because sortActivityCreated has already tracked it.
		showOmni = true;
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		if (showOmni)
		{
			showOmni = false;
			onOmnitureCheck(_omniData);
		}

		super.onResume();
	}
}
