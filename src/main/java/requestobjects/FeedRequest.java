/*
 * Downloads a feed as text and caches it with a soft expiry set by the caller's rate in seconds
 * and a fixed one-week hard expiry. The feed type, rate and refresh flag passed to the constructor
 * reach the FeedRequestResponse or FeedRequestError callback unchanged, so a single listener can
 * tell apart results from many feeds.
 */
package requestobjects;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.PSDMVolleyBoss;

import java.util.HashMap;
import java.util.Map;

public class FeedRequest extends StringRequest
{
	private final PSDMFeedManager.FEED mFeedType;
	/**
	 * This is the number of seconds until soft expiry. A value of 0 also stops this class from
	 * writing the entry to mCache.
	 */
	private final int mCacheLife;
	private final Cache mCache;
	private final FeedRequestResponse mDownloadListener;
	private final FeedRequestError mErrorListener;
	private final boolean mForRefresh;
	
	public FeedRequest(int method, String url, PSDMFeedManager.FEED feedType, boolean forRefresh, Cache cache, int rate, FeedRequestResponse downloadListener, FeedRequestError errorListener)
	{
		super(method, url, downloadListener, errorListener);
		mFeedType = feedType;
        mForRefresh = forRefresh;
		mCache = cache;
		mCacheLife = rate;
		mDownloadListener = downloadListener;
		mErrorListener = errorListener;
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

		Response<byte[]> temp = Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
		Cache.Entry entry = temp.cacheEntry;
		
		// When the cache headers yield no entry, a bare one is built from the body, headers and
		// ETag, so a cacheable entry always exists.
		if(entry == null)
		{
			entry = new Cache.Entry();
			entry.data = response.data;
			entry.responseHeaders = response.headers;
			if(response.headers != null)
			{
				entry.etag = response.headers.get("ETag");
			}
		}
		
		// With rate 300, softTtl is now plus 300,000 ms, which is five minutes. ttl is always now
		// plus 604,800,000 ms, one week. The rate times 1000 is computed as an int before it is
		// added to the long.
		entry.softTtl = now + (mCacheLife * 1000);
		entry.ttl = now + (1000*60*60*24*7);

        // A rate of 0 skips this put, but the entry is still attached to the Response for Volley's
        // own caching.
        if(mCacheLife != 0)
        {
		    mCache.put(getUrl(), entry);
        }

		return Response.success(new String(response.data), entry);

	}

	@Override
	protected void deliverResponse(String response)
	{
        mDownloadListener.onResponse(response, getUrl(), mFeedType, mCacheLife, mForRefresh);
	}

	@Override
	public void deliverError(VolleyError error)
	{
		mErrorListener.onErrorResponse(error, getUrl(), mFeedType, mCacheLife, mForRefresh);
	}

    /**
     * The single-argument methods come from Volley's listener types, which these listeners must
     * implement because they are also passed to StringRequest. Delivery from this class only uses
     * the extended overloads.
     */
    public interface FeedRequestResponse extends Response.Listener<String>
    {
        public void onResponse(String response);
        public void onResponse(String response, String url, PSDMFeedManager.FEED feedType, int cacheLife, boolean forRefresh);
    }

    public interface FeedRequestError extends Response.ErrorListener
    {
        public void onErrorResponse(VolleyError error);
        public void onErrorResponse(VolleyError error, String url, PSDMFeedManager.FEED feedType, int cacheLife, boolean forRefresh);
    }

}
