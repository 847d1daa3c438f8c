/*
 * Shows a WebView that loads an authorization URL with the client id filled in, and checks every
 * navigation for a URL that begins with the protocol string. When such a URL continues with the
 * auth-token prefix and a non-empty remainder, that remainder is saved as the access token under
 * the key accessToken in a private preferences file. The listener, if set, is then told
 * authentication finished. The listener is read only at that moment, so it must be set before the
 * redirect arrives. UsersFeedFragment reads the same file and key.
 */
package com.sollario.instagramapi.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sollario.instagramapi.R;
import com.sollario.instagramapi.interfaces.AuthCompleteListener;

public class AuthFragment extends Fragment{
	protected AuthCompleteListener authCompleteListener;
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    View rootView = inflater.inflate(R.layout.fragment_auth, container, false);
	    
	    WebView webV = (WebView) rootView.findViewById(R.id.instagram_webView);
	    webV.getSettings().setJavaScriptEnabled(true);
	    webV.getSettings().setDatabaseEnabled(true);
	    webV.getSettings().setDomStorageEnabled(true);
	    webV.getSettings().setAppCacheEnabled(true);
	    webV.getSettings().setBuiltInZoomControls(false);
	    webV.getSettings().setLoadsImagesAutomatically(true);
	    // The external cache directory can be null when shared storage is unavailable, so fall
	    // back to the internal cache before building the app cache path.
	    java.io.File cacheDir = container.getContext().getExternalCacheDir();
	    if (cacheDir == null) {
	        cacheDir = container.getContext().getCacheDir();
	    }
	    webV.getSettings().setAppCachePath(cacheDir.toString());
	    webV.setWebChromeClient(new WebChromeClient());
	    webV.setWebViewClient(new WebViewClient(){
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean override = false;
		        if (url.startsWith(view.getContext().getString(R.string.ig_protocol))) {
		            String replacement = view.getContext().getString(R.string.ig_protocol) + view.getContext().getString(R.string.ig_authToken);
		            
		            // Removes every occurrence of the prefix; for a URL made of the prefix
		            // followed by abc, accessToken becomes abc.
		            String accessToken = url.replace(replacement, "");
		            // A URL that does not start with ig_protocol plus ig_authToken, or an empty remainder,
		            // stores nothing and does not notify, yet the load is still consumed.
		            if(url.startsWith(replacement) && !accessToken.equals("")){
		            	saveAccessToken(accessToken);
		            	
		            	if(authCompleteListener != null){
		                    authCompleteListener.authComplete();
		                }
		            }
		            override = true;
		        }else{
		        	// Other URLs get default handling, so the WebView loads them itself.
		        	override = super.shouldOverrideUrlLoading(view, url);
		        }
		        return override;
		    }
	    });
	    
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	        webV.getSettings().setAllowUniversalAccessFromFileURLs(true);
	    }
	    
	    // Every {CLIENT-ID} placeholder in the auth URL resource is replaced with the client id
	    // resource.
	    String authUrl = getString(R.string.authUrl).replace("{CLIENT-ID}", getString(R.string.clientId));
	    
		webV.loadUrl(authUrl);
	    
	    return rootView;
	}

	protected void saveAccessToken(String accessToken) {
		try{
			String igPrefs = getString(R.string.igPrefsFileName);
			// Any exception here, for example a null activity after detaching, is only printed, so
			// a failed save still lets the caller notify the listener.
			SharedPreferences instagramPreferences = this.getActivity().getSharedPreferences(igPrefs,Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = instagramPreferences.edit();
			editor.putString("accessToken", accessToken);
			// commit writes synchronously, so the token is stored before the listener runs.
			editor.commit();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}


	public AuthCompleteListener getAuthCompleteListener() {
		return authCompleteListener;
	}

	public void setAuthCompleteListener(AuthCompleteListener authCompleteListener) {
		this.authCompleteListener = authCompleteListener;
	}
}
