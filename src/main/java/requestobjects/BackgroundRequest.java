/*
 * Fetches a URL only to fill a cache. StringRequest parses the response, its cache entry is
 * stamped with the caller's download time and stored under a key prefixed with cache:\, and
 * nothing goes to a success listener.
 */
package requestobjects;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.example.news12volleydownloader.PSDMVolleyBoss;

import java.util.HashMap;
import java.util.Map;

public class BackgroundRequest extends StringRequest
{
	private long mDownloadTime = 0;
	private Cache mCache;
	
	public BackgroundRequest(int method, String url, Cache cache, long downloadTime, Response.ErrorListener listener)
	{
		// No success listener is given. deliverResponse is overridden to do nothing, so the null
		// listener is never called.
		super(method, url, null, listener);
		mDownloadTime = downloadTime;
		mCache = cache;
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
		Response<String> r = super.parseNetworkResponse(response);
		if(r.cacheEntry != null)
		{
			r.cacheEntry.serverDate = mDownloadTime;
			mCache.put("cache:\\" + getUrl(), r.cacheEntry);
		}
		return r;
	}

	@Override
	protected void deliverResponse(String response) 
	{

	}
}
