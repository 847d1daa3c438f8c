/*
 * Downloads one article as text, writes the response into the given Volley cache with fixed
 * freshness windows, and reports the body or the failure together with the article's index, share
 * link and last-updated time. The constructor only stores these values. Volley then calls
 * getHeaders to build the request, parseNetworkResponse on the reply, and finally deliverResponse
 * or deliverError, which hand the stored values back to the PSDMArticleManager listeners.
 */
package requestobjects;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.example.news12volleydownloader.PSDMArticleManager;
import com.example.news12volleydownloader.PSDMVolleyBoss;

import java.util.HashMap;
import java.util.Map;

public class ArticleRequest extends StringRequest
{
    private String mUrl;
    private final String mShareLink;
    private final int mArticleIndex;
    private final Cache mCache;
    private final PSDMArticleManager.ErrorListenerWithIndex mErrorListener;
    private final PSDMArticleManager.ArticleDownloadedListener mResultListener;
    private final long mLastUpdated;

    public ArticleRequest(int method, String url, String shareLink, long lastUpdated, int articleIndex, Cache cache, PSDMArticleManager.ErrorListenerWithIndex errorListener, PSDMArticleManager.ArticleDownloadedListener resultListener)
    {
        super(method, url, resultListener, errorListener);
        mUrl = url;
        mShareLink = shareLink;
        mArticleIndex = articleIndex;
        mCache = cache;
        mErrorListener = errorListener;
        mResultListener = resultListener;
        mLastUpdated = lastUpdated;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        Map<String, String> params = new HashMap();

        params.put("User-agent", PSDMVolleyBoss.mUserAgent);
        // The feed-version and Device-Type headers go out only when a device type is set, so an
        // empty device type sends User-agent alone. A null device type would throw from equals.
        if (!PSDMVolleyBoss.mDeviceType.equals(""))
        {
            params.put("feed-version", PSDMVolleyBoss.mFeedVersion);
            params.put("Device-Type", PSDMVolleyBoss.mDeviceType);
        }
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)
    {
        // Parsing the cache headers can yield no entry, for example when the server forbids
        // caching. A bare entry holding the body, headers and ETag is then built, so the article
        // is still cached here.
        Response<byte[]> dummyCache = Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        Cache.Entry entry = dummyCache.cacheEntry;

        if (entry == null)
        {
            entry = new Cache.Entry();
            entry.data = response.data;
            entry.responseHeaders = response.headers;
            if (response.headers != null)
            {
                entry.etag = response.headers.get("ETag");
            }
        }

        // The header-derived server date is replaced by the caller's last-updated time. Soft
        // expiry is 1,800,000 ms (30 minutes) and hard expiry is 604,800,000 ms (7 days), both
        // counted from now.
        entry.serverDate = mLastUpdated;
        entry.softTtl = System.currentTimeMillis() + (1000*60*30);
        entry.ttl = System.currentTimeMillis() + (1000*60*60*24*7);

        mCache.put(getUrl(), entry);

        // The body is decoded with the platform default charset, and any charset named in
        // Content-Type is ignored.
        return Response.success(new String(response.data), entry);
    }

    @Override
    protected void deliverResponse(String response) {
        // The last-updated time is passed back as text, so 12345 becomes "12345".
        mResultListener.onResponse(response, mArticleIndex, mShareLink, "" + mLastUpdated);
    }

    @Override
    public void deliverError(VolleyError error) {
        mErrorListener.onError(error, mUrl, mArticleIndex, mShareLink, "" + mLastUpdated);
    }

}
