/*
 * WebView client that keeps web pages inside the WebView and sends PDFs and non-web links to other
 * apps. After a page finishes loading on a regional news12.com host, it writes the user id from
 * shared preferences into the page's localStorage. urlMap makes each such URL reload once so the
 * page runs again with the id present. Finishing any other page clears urlMap.
 */
package com.sollario.phone.news12.components;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sentinelbd.news12.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;

public class News12WebClient extends WebViewClient
{
	private Context context;
    /**
     * Reload state per URL: absent means not yet seen, false means a reload was started, and true
     * means the reload's own finish has been seen.
     */
    HashMap<String,Boolean> urlMap = new HashMap<String,Boolean>();
	
	public News12WebClient(Context context)
	{
		this.context = context;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		boolean ret = false;
        if(
                url.startsWith("http:") ||
                        url.startsWith("https:")) {

            // PDFs are handed off to an external viewer
            if(!url.contains(".pdf")) {
                ret = false;
            }
            else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    context.startActivity(intent);
                }
                catch(ActivityNotFoundException e) {
                    Log.w("News12WebClient", "No app to open: " + url);
                }
                ret = true;
            }

        }
        else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                context.startActivity(intent);
            }
            catch(ActivityNotFoundException e) {
                Log.w("News12WebClient", "No app to open: " + url);
            }
            ret = true;
        }
		
		return ret;
	}

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        super.onPageStarted(view, url, favicon);
    }
	
	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		
		try
		{
			SharedPreferences sharedPreferences = this.context.getSharedPreferences(this.context.getString(R.string.shared_pref_name), Context.MODE_PRIVATE);
			String userid = sharedPreferences.getString(this.context.getString(R.string.pref_prev_userid), null);

			Log.e("WebClientUser", "userid: " + userid);

			if(userid != null)
			{
				if(isValidNews12Url(url))
				{
					// Inject Javascript to pass in User's updated userid
					String javaScriptInject = "try{ window.localStorage=LocalStorage;}catch(e){alert('LocalStorage ERROR : cant find android class LocalStorage');}localStorage.setItem('userid', " + JSONObject.quote(userid) + ");";
					// The script first points window.localStorage at a LocalStorage object and
					// alerts if that fails. JSONObject.quote makes the id an escaped string
					// literal.
					view.loadUrl("javascript:(function() { " + javaScriptInject + "})()");

					// The first finish reloads the page, the reload's finish sets the flag to
					// true, and later finishes do nothing, so the page does not reload in a loop.
					if(!urlMap.containsKey(url))
					{
						Log.d("WebClientReload", "First Load");
						urlMap.put(url, false);
						view.reload();
					}
					else if(urlMap.get(url) == false)
					{
						Log.d("WebClientReload", "Second Load");
						urlMap.put(url, true);
					}
					else if(urlMap.get(url) == true)
					{
						Log.d("WebClientReload", "Third guy");
					}
				}
				else
				{
					Log.d("WebClientReload", "Else...remove all keys?");
					urlMap = new HashMap<String,Boolean>();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	private boolean isValidNews12Url(String pageUrl)
	{
		boolean result = false;
		
		try
		{
			Uri pageUri = Uri.parse(pageUrl);
			String scheme = pageUri.getScheme();
			String host = pageUri.getHost();
			if(scheme == null || host == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")))
			{
				return false;
			}

			String[] regionList = context.getResources().getStringArray(R.array.region_names);
			
			for(String currentRegion : regionList)
			{
				// Example: a region entry 'Ab Cd' becomes 'abcd.news12.com'. The host must equal
				// it, ignoring case, so deeper subdomains do not match.
				String exampleHost = currentRegion.replace(" ", "").toLowerCase(Locale.ENGLISH) + ".news12.com";
				if(host.equalsIgnoreCase(exampleHost))
				{
					return true;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
}
