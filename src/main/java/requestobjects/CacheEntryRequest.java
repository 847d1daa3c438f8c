/*
 * Downloads a URL as raw bytes to build a Cache.Entry that is handed to the caller instead of
 * being written to a cache here. parseNetworkResponse builds the entry, sets its freshness windows
 * and keeps it in mCacheEntry. deliverResponse then passes the URL and that entry to the success
 * listener. Failures go to onErrorSFResponse along with the request itself, and the priority can
 * be set per request.
 */
package requestobjects;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.example.news12volleydownloader.PSDMVolleyBoss;

import java.util.HashMap;
import java.util.Map;

public class CacheEntryRequest extends Request<byte[]>
{
	/**
	 * This is set during parsing and read at delivery. Volley parses a response before delivering
	 * it, so the entry exists by the time onSuccess sees it.
	 */
	private Cache.Entry mCacheEntry;
	private Request.Priority mPriority = Priority.NORMAL;
	private boolean mAddHeaders = true;
	private String mUrl;
	private CacheEntrySuccessListener mSuccess;
	private CacheEntryFailureListener mFailure;

	public CacheEntryRequest(String url, boolean addHeaders, CacheEntrySuccessListener success, CacheEntryFailureListener failure)
	{
		this(Method.GET, url, addHeaders, success, failure);
	}

	public CacheEntryRequest(int method, String url, boolean addHeaders, CacheEntrySuccessListener success, CacheEntryFailureListener failure)
	{
		super(method, url, failure);
		mUrl = url;
		mAddHeaders = addHeaders;
		mSuccess = success;
		mFailure = failure;
	}

	@Override
    public Map<String, String> getHeaders() throws AuthFailureError
	{
		Map<String, String> params;

		// When addHeaders is false, the Volley default header map is used without the client
		// headers.
		if (!mAddHeaders)
		{
			params = super.getHeaders();
		}
		else
		{
			params = new HashMap();
			params.put("User-agent", PSDMVolleyBoss.mUserAgent);
			if (!PSDMVolleyBoss.mDeviceType.equals(""))
			{
				params.put("feed-version", PSDMVolleyBoss.mFeedVersion);
				params.put("Device-Type", PSDMVolleyBoss.mDeviceType);
			}
		}

		return params;
	}

	@Override
	protected void deliverResponse(byte[] response)
	{
		// Either listener may be null, and a missing one makes that outcome silent.
		if (mSuccess != null)
		{
			mSuccess.onSuccess(mUrl, mCacheEntry);
		}
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse networkResponse)
	{
		Response<byte[]> response = Response.success(networkResponse.data, HttpHeaderParser.parseCacheHeaders(networkResponse));
		mCacheEntry = response.cacheEntry;

		// When the headers yield no entry, the fallback is built for the listener only, because
		// the returned response still carries the null entry and Volley will not cache it. When
		// the headers do yield an entry, mCacheEntry is that same object, so the TTLs set below
		// also change what Volley stores.
		if (mCacheEntry == null)
		{
			mCacheEntry = new Cache.Entry();
			mCacheEntry.data = networkResponse.data;
			mCacheEntry.responseHeaders = networkResponse.headers;
			if (networkResponse.headers != null)
			{
				mCacheEntry.etag = networkResponse.headers.get("ETag");
			}
		}

		// Soft expiry is 30 minutes (1,800,000 ms) and hard expiry is 7 days (604,800,000 ms) from
		// now.
		mCacheEntry.softTtl = System.currentTimeMillis() + (1000 * 60 * 30);
		mCacheEntry.ttl = System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7);

		return response;
	}

	@Override
	public void deliverError(VolleyError error)
	{
		if (mFailure != null)
		{
			mFailure.onErrorSFResponse(getUrl(), this, error);
		}
	}

	@Override
	public Priority getPriority()
	{
		return mPriority;
	}

	public void setPriority(Priority priority)
	{
		mPriority = priority;
	}

	public interface CacheEntrySuccessListener
	{
		public void onSuccess(String url, Cache.Entry entry);
	}

	/**
	 * deliverError is overridden, so this class never uses Volley's onErrorResponse, and errors
	 * arrive through onErrorSFResponse instead.
	 */
	public interface CacheEntryFailureListener extends Response.ErrorListener
	{
		//Volley Required Overrides
		public void onErrorResponse(VolleyError error);

		public void onErrorSFResponse(String url, CacheEntryRequest request, VolleyError error);
	}
}
