/*
 * Downloads a URL in the background and leaves the caching to Volley. getCacheKey puts the result
 * under the URL prefixed with cache:\, and parseNetworkResponse attaches the header-derived entry
 * so that Volley can store it under that key. Delivery only logs the URL.
 */
package requestobjects;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.example.news12volleydownloader.PSDMVolleyBoss;

import java.util.HashMap;
import java.util.Map;

public class BackgroundRequest2 extends Request<String>
{
	private String url;
	private long mDownloadTime = 0;
	private Cache mCache;
	
	public BackgroundRequest2(int method, String url, Cache cache, long downloadTime, Response.ErrorListener listener)
	{
		super(method, url, listener);
		mDownloadTime = downloadTime;
		mCache = cache;
		this.url = url;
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
    public String getCacheKey()
	{
        return "cache:\\" + getUrl();
    }
	
	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) 
	{
		// The entry is null when the headers forbid caching, and then Volley stores nothing. The
		// body is decoded with the platform default charset.
		Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        return Response.success(new String(response.data), entry);
	}

	@Override
	protected void deliverResponse(String response) 
	{
		// The body is not forwarded anywhere, and only a debug log line marks that the request
		// finished.
		Log.d("Sam", "Downloaded " + url);
	}
}
