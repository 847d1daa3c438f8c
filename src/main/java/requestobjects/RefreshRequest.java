/*
 * Downloads a section front or an advertising feed, caches the raw response under its URL, and
 * parses it into a CO_SectionFront during Volley's parsing step. The type string chooses the
 * parser, and a parse failure becomes a ParseError. Errors reach onErrorSFResponse with the URL,
 * the type and the request, so the caller can tell which refresh failed.
 */
package requestobjects;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.example.news12volleydownloader.FileNoGoodException;
import com.example.news12volleydownloader.PSDMVolleyBoss;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.example.news12volleydownloader.sortfunctions.PSDMSortAdverts;
import com.example.news12volleydownloader.sortfunctions.PSDMSortSectionFront;

import java.util.HashMap;
import java.util.Map;

public class RefreshRequest extends Request<CO_SectionFront>
{
	private final Response.Listener<CO_SectionFront> mDownloadListener;
    private final RefreshFailureListener mFailure;
	private final Cache mCache;
	private final String mType;
	private final String mURL;
	
	public RefreshRequest(int method, String url, String type, Cache cache, Response.Listener<CO_SectionFront> downloadListener, RefreshFailureListener errorListener)
	{
		super(method, url, errorListener);
		mURL = url;
		mDownloadListener = downloadListener;
        mFailure = errorListener;
		mCache = cache;
		mType = type;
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
	protected Response<CO_SectionFront> parseNetworkResponse(NetworkResponse response)
	{
		long now = System.currentTimeMillis();

		// When the headers yield no entry, a bare entry is built. Because the put below happens
		// before parsing, the raw text is cached even when parsing then fails.
		Response<byte[]> temp = Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
		Cache.Entry entry = temp.cacheEntry;
		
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
		
		// Soft expiry is 30 minutes (1,800,000 ms) and hard expiry is 7 days (604,800,000 ms) from
		// now.
		entry.softTtl = System.currentTimeMillis() + (1000*60*30);
		entry.ttl = System.currentTimeMillis() + (1000*60*60*24*7);
		
		mCache.put(getUrl(), entry);

		try
		{
			CO_SectionFront front;
			// Only the exact string advertising selects the advert parser. Any other value,
			// including a different letter case, is parsed as a section front, and a null type
			// would throw.
			if(mType.equals("advertising"))
			{
				front = new PSDMSortAdverts().parseAdverts(new String(response.data));
			}
			else
			{
				PSDMSortSectionFront sortSectionFront = new PSDMSortSectionFront();

				front = sortSectionFront.parseSectionFront(new String(response.data));
			}

			if (entry != null && front != null)
			{
				// The updated time takes the server date from the Date header, or 0 when the entry
				// was built by hand above.
				front._updatedTime = entry.serverDate;
			}

			return Response.success(front, entry);

		}
		catch(FileNoGoodException e)
		{
			e.printStackTrace();
			// Volley routes this ParseError to deliverError, so the failure listener receives it
			// together with this request's URL and type.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(CO_SectionFront response)
	{
		mDownloadListener.onResponse(response);
	}
	
	@Override
	public void deliverError(VolleyError error)
	{
        // When no failure listener is set, the error is dropped.
        if(mFailure != null)
        {
            mFailure.onErrorSFResponse(getUrl(), mType, this, error);
        }
	}

    /**
     * onErrorResponse is required by Response.ErrorListener but is never called by this class,
     * because deliverError reports through onErrorSFResponse.
     */
    public static interface RefreshFailureListener extends Response.ErrorListener
    {
        //Volley Required Overrides
        public void onErrorResponse(VolleyError error);

        public void onErrorSFResponse(String url, String type, RefreshRequest request, VolleyError error);
    }
}
