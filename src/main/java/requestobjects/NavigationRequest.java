/*
 * Downloads navigation data as text and returns it with a cache entry whose freshness windows
 * differ from the other requests: soft expiry after 5 minutes and hard expiry after 210 days.
 * Storing the entry is left to Volley. The body goes to the listener held here, not to the one
 * StringRequest would call.
 */
package requestobjects;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.example.news12volleydownloader.PSDMVolleyBoss;

import java.util.HashMap;
import java.util.Map;

public class NavigationRequest extends StringRequest
{
	private final Response.Listener<String> mDownloadListener;
	
	public NavigationRequest(int method, String url, Response.Listener<String> downloadListener, Response.ErrorListener errorListener)
	{
		// Null is passed to StringRequest because deliverResponse is overridden to call
		// mDownloadListener directly.
		super(method, url, null, errorListener);
		mDownloadListener = downloadListener;
	}
	
	@Override
    public Map<String, String> getHeaders() throws AuthFailureError
	{
		Map<String, String> params = new HashMap();
		
		params.put("User-agent", PSDMVolleyBoss.mUserAgent);
		if(!PSDMVolleyBoss.mDeviceType.equals(""))
		{
			params.put("feed-version",PSDMVolleyBoss.mFeedVersion);
			params.put("Device-Type",PSDMVolleyBoss.mDeviceType);
		}
		return params;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) 
	{
		long now = System.currentTimeMillis();
		Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
		// The entry is null when the headers forbid caching, and then no windows are set and
		// nothing is cached.
		if (entry != null)
		{
		    entry.softTtl = now + (5 * 60 * 1000);
		    // 210 days is 18,144,000,000 ms, which is beyond the int range, so the L suffix keeps
		    // the product in long arithmetic. 5 minutes is 300,000 ms.
		    entry.ttl = now + (210L * 24 * 60 * 60 * 1000);
		}

		return Response.success(new String(response.data), entry);	}

	@Override
	protected void deliverResponse(String response) 
	{
		mDownloadListener.onResponse(response);
	}
	
}
