/*
 * Shows either a web page or HTML passed in the intent inside a WebView, with a toolbar for
 * refresh, back, forward, share and done, and a loading dialog on top. onCreate builds the toolbar
 * through setupControls first, then reads the intent extras (deep-link flag, full-view flag, URL
 * or raw HTML), configures the WebView and loads one of the two. The custom client's
 * onPageFinished dismisses the dialog and enables or greys out back and forward to match the
 * WebView history. Done and the system back key both close the activity with a slide-down
 * animation rather than stepping back through pages.
 */
package com.sollario.phone.news12.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.comscore.analytics.comScore;
import com.sollario.phone.news12.components.NativeShareHijacker;
import com.sollario.phone.news12.components.News12WebClient;
import com.sentinelbd.news12.R;

public class News12WebView extends BaseActivity{

	private WebView webView;
	private ImageView refreshBtn, backBtn, forwardBtn, shareBtn;
	private String savedURL = "", savedTitle = "", urlTitle = "";
	private ProgressDialog spinnerDialog;
	private String url;
	private Context context;
	private boolean mUseFullView = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news12_webview);
		// The share listener casts this stored activity reference to BaseActivity.
		context = News12WebView.this; //keep a reference to this activity for the share button
		
		//setup toolbar UI
		setupControls();

		//show spinner (show page as loading)
		spinnerDialog = new ProgressDialog(this);
		spinnerDialog.setMessage("Loading...");
		spinnerDialog.setCanceledOnTouchOutside(false);
		// Back can cancel the dialog, but a touch outside cannot; otherwise it stays up until
		// onPageFinished dismisses it.
		spinnerDialog.setCancelable(true);
		spinnerDialog.show();
		
		ImageView done = (ImageView)findViewById(R.id.news12_webview_done);
		done.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onDoneBtnClicked();					
			}	
		});
		
		//check if I've come from a deep link
        if(getIntent().getExtras().containsKey("isDeepLink")){
        	// Only the presence of the key matters here; its value is never read.
        	isDeepLink = true;
        }   
        
        //determine if the article should show as zoomed out or not
        if(getIntent().getExtras().containsKey("useFullView")){
        	// Read only when the key exists, so the flag stays false when the extra is missing.
        	mUseFullView = getIntent().getExtras().getBoolean("useFullView");
        }   
        
		//get URL from extras
		url = this.getIntent().getStringExtra("URL");
		// The title is appended to the share message when the user shares.
		urlTitle = this.getIntent().getStringExtra("webTitle");
		
		//get DATA from extras
		String data = "";
		// If both extras are given, the URL wins and DATA is ignored.
		if (url==null){
			data = this.getIntent().getStringExtra("DATA");
		}

		webView =(WebView)findViewById(R.id.webview); //setup page renderer
		
		//pass in the activity context
		WebViewClient webViewClient = new News12WebClient(this){
	    	// setPressed(true) serves as the greyed-out look for a disabled button; it runs after
	    	// every page load, including refreshes and back or forward steps.
	    	public void onPageFinished(WebView view, String url)  {
				super.onPageFinished(view, url);
				spinnerDialog.dismiss();
				
				if(view.canGoForward()){
					forwardBtn.setClickable(true);
					forwardBtn.setPressed(false);
				}else{
					forwardBtn.setClickable(false);
					forwardBtn.setPressed(true);
				}
				
				if(view.canGoBack()){
					backBtn.setClickable(true);
					backBtn.setPressed(false);
				}else{
					backBtn.setClickable(false);
					backBtn.setPressed(true);
				}
	        }
	    };
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		// No cache, so every load and refresh fetches from the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Full view adds zoom controls and overview mode, so a wide page opens zoomed out to fit
		// the screen; otherwise only the wide viewport is set.
		if (mUseFullView){
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			webView.getSettings().setLoadsImagesAutomatically(true);
			webView.getSettings().setAllowFileAccess(true);
			// 16 * 1024 * 1024 = 16,777,216 bytes of app cache.
			webView.getSettings().setAppCacheMaxSize(16 * 1024 * 1024);
		}else{
			webView.getSettings().setUseWideViewPort(true);
		}
		
		//load DATA if we have been passed it, OR load URL from extras
		if(url==null){
			// With a null base URL the HTML is rendered as UTF-8 text.
			webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
		}else{
			webView.loadUrl(url);
		}
	}
	
	/**
	 * Runs before url is assigned, but the share listener reads url only when clicked, so it sees
	 * the loaded address.
	 */
	private void setupControls(){
		//refresh btn
		refreshBtn = (ImageView)findViewById(R.id.news12_webview_refresh);
		refreshBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The dialog is shown again and dismissed by onPageFinished once the reload
				// completes.
				spinnerDialog.show();
				webView.reload();					
			}	
		});
		
		//back btn
		backBtn = (ImageView)findViewById(R.id.news12_webview_back);
		// Back and forward start disabled because there is no history before the first page
		// finishes.
		backBtn.setClickable(false);
		backBtn.setPressed(true);
		backBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(webView.canGoBack()){
					webView.goBack();
				}							
			}	
		});
		
		//forward btn
		forwardBtn = (ImageView)findViewById(R.id.news12_webview_forward);
		forwardBtn.setClickable(false);
		forwardBtn.setPressed(true);
		forwardBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(webView.canGoForward()){
					webView.goForward();
				}								
			}	
		});
		
		//share btn.  If we have no url then we are loading custom html so dont allow the option to share
		shareBtn = (ImageView)findViewById(R.id.news12_webview_share);
		// Reads the intent directly because the url field has not been set when this runs.
		if(getIntent().getStringExtra("URL") == null)shareBtn.setVisibility(View.GONE);
		
		shareBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//get share array lst
				NativeShareHijacker nSH = new NativeShareHijacker((BaseActivity)context, null ,mApplication._region, mApplication._regionAB);
				
				//Share message
				String shareMessage = getString(R.string.share_subject);
				// The {region} placeholder becomes the region abbreviation, and the page title is
				// added after the message.
				shareMessage = shareMessage.replace("{region}", mApplication._regionAB);
				nSH.setupHijacker(shareMessage + urlTitle, url);
			}	
		});
	}
	
	private void onDoneBtnClicked(){
		this.finish();
		overridePendingTransition(R.anim.stay, R.anim.out_to_bottom);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The string resource is parsed as a boolean, so any value other than "true" (any case)
		// leaves comScore off.
		if (Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))) comScore.onEnterForeground();
		
		//check if we have deeplinked in
		if(mApplication.mDeepStory!=null || mApplication.mDeepImageG!=null || mApplication.mDeepMedia!=null || mApplication.mDeepSection!=null){
			// Runs only while the application holds a pending deep-link story, gallery, media item
			// or section.
			checkDeepLinkStatus();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))) comScore.onExitForeground();
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves the activity instead of going back in the WebView history.
		onDoneBtnClicked();
	}
}
