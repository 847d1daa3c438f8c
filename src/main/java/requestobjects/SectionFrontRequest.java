/*
 * Downloads one section front as text and writes it into the given cache under its URL, with a
 * fixed 30-minute soft expiry and 7-day hard expiry. It reports the body or the error together
 * with the section's index and refresh flag. Volley calls getHeaders, then parseNetworkResponse,
 * then deliverResponse or deliverError, which pass the stored index and flag to the
 * PSDMStartupDownloader listeners.
 */
package requestobjects;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.example.news12volleydownloader.PSDMStartupDownloader;
import com.example.news12volleydownloader.PSDMVolleyBoss;
import com.example.news12volleydownloader.sortfunctions.PSDMSortSectionFront;

import java.util.HashMap;
import java.util.Map;

public class SectionFrontRequest extends Request<String>
{
    private final Cache mCache;
    private final int mSectionFrontIndex;
    private final PSDMStartupDownloader.SectionFrontFailedListener mErrorListener;
    private final PSDMStartupDownloader.SectionFrontDownloadedListener mResultListener;
    private final boolean mForRefresh;
    private String mUrl;

    public SectionFrontRequest(int method, String url, Cache cache, int sectionFrontIndex, boolean forRefresh, PSDMSortSectionFront sortSectionFront, PSDMStartupDownloader.SectionFrontFailedListener errorListener, PSDMStartupDownloader.SectionFrontDownloadedListener resultListener)
    {
        // Only the failure listener is given to Request, and success reaches mResultListener
        // through the deliverResponse override.
        super(method, url, errorListener);
        mUrl = url;
        mCache = cache;
        mSectionFrontIndex = sectionFrontIndex;
        this.mForRefresh = forRefresh;
        mErrorListener = errorListener;
        mResultListener = resultListener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        Map<String, String> params = new HashMap();

        params.put("User-agent", PSDMVolleyBoss.mUserAgent);
        // The feed-version and Device-Type headers are sent only when a device type is set. A null
        // device type would throw from equals.
        if (!PSDMVolleyBoss.mDeviceType.equals(""))
        {
            params.put("feed-version", PSDMVolleyBoss.mFeedVersion);
            params.put("Device-Type", PSDMVolleyBoss.mDeviceType);
        }
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse networkResponse) {
        Response<byte[]> temp = Response.success(networkResponse.data, HttpHeaderParser.parseCacheHeaders(networkResponse));
        Cache.Entry entry = temp.cacheEntry;

        // When the cache headers yield no entry, a bare one holding the body, headers and ETag is
        // built, so the section front is always written to mCache.
        if (entry == null) {
            entry = new Cache.Entry();
            entry.data = networkResponse.data;
            entry.responseHeaders = networkResponse.headers;
            if (networkResponse.headers != null)
            {
                entry.etag = networkResponse.headers.get("ETag");
            }
        }

        // Soft expiry is now plus 1,800,000 ms (30 minutes), so a cached copy can still be served
        // but is due for refresh after that. Hard expiry is now plus 604,800,000 ms (7 days).
        entry.softTtl = System.currentTimeMillis() + (1000 * 60 * 30);
        entry.ttl = System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7);

        mCache.put(getUrl(), entry);

        // The body is decoded with the platform default charset.
        return Response.success(new String(networkResponse.data), entry);
    }

    @Override
    protected void deliverResponse(String response)
    {
        // The stored index and refresh flag identify which section front finished and whether it
        // was fetched for a refresh.
        mResultListener.downloaded(response, mSectionFrontIndex, mForRefresh);
    }

    @Override
    public void deliverError(VolleyError error)
    {
        mErrorListener.onError(error, mUrl, mSectionFrontIndex, mForRefresh);
    }
}
