/*
 * Fetches a URL and stores its header-derived cache entry under the plain URL, with the server
 * date replaced by the caller's last-updated time, then signals that it finished. The finish
 * listener learns only that the request completed and never receives the body. Failures go to the
 * error listener that is passed to Request.
 */
package requestobjects;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.example.news12volleydownloader.PSDMVolleyBoss;

import java.util.HashMap;
import java.util.Map;

public class BackgroundRequest3 extends Request<String>
{
	private final long mLastUpdated;
	private final Cache mCache;
    private final Response.Listener<String> mFinishListener;
	
	public BackgroundRequest3(int method, String url, Cache cache, long lastUpdated, Response.Listener<String> finishListener, Response.ErrorListener errorListener)
	{
		super(method, url, errorListener);
        mCache = cache;
        mLastUpdated = lastUpdated;
        mFinishListener = finishListener;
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
        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
        // No entry is produced when the headers forbid caching. In that case nothing is stored,
        // and the null entry is also returned in the Response.
        if (entry != null)
        {
            entry.serverDate = mLastUpdated;
            mCache.put(getUrl(), entry);
        }
		return Response.success(new String(response.data), entry);
	}

	@Override
	protected void deliverResponse(String response)
	{
        // The listener receives null instead of the body, so it must not read its argument.
        mFinishListener.onResponse(null);
	}
}
