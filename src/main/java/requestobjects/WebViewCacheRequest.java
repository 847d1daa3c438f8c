/*
 * Downloads an article page for the web view cache and keeps it in the given cache under its URL
 * with fixed refresh and expiry times, even when the server forbids caching. Each request carries
 * the article index it was built with. Both the success and error callbacks receive that index, so
 * the caller can match each result to its article. Headers come from the static fields of
 * PSDMVolleyBoss, as in the other requests.
 */
package requestobjects;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.example.news12volleydownloader.PSDMVolleyBoss;
import com.example.news12volleydownloader.PSDMWebViewCacheManager;

import java.util.HashMap;
import java.util.Map;

public class WebViewCacheRequest extends StringRequest {

    private final String mUrl;
    private final Cache mCache;
    private final PSDMWebViewCacheManager.ErrorListenerWithIndex mErrorListener;
    private final PSDMWebViewCacheManager.WebViewCacheDownloadListener mResultListener;
    /**
     * Not used to build the request; it is only handed back through both callbacks.
     */
    private final int mArticleIndex;

    public WebViewCacheRequest( int method, String url, int index, Cache cache, PSDMWebViewCacheManager.ErrorListenerWithIndex errorListener, PSDMWebViewCacheManager.WebViewCacheDownloadListener listener  ){
        // The listener is also given to StringRequest, but deliverResponse is overridden, so
        // results arrive through the two-argument onResponse with the index.
        super( method, url, listener, errorListener);
        mUrl = url;
        mCache = cache;
        mErrorListener = errorListener;
        mResultListener = listener;
        mArticleIndex = index;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> headers = new HashMap();
        headers.put("User-agent", PSDMVolleyBoss.mUserAgent );
        // feed-version and Device-Type are sent only when a device type has been set.
        if( !PSDMVolleyBoss.mDeviceType.equals("") ) {
            headers.put("feed-version", PSDMVolleyBoss.mFeedVersion);
            headers.put("Device-Type", PSDMVolleyBoss.mDeviceType);
        }


        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        Response<byte[]> nr = Response.success( response.data, HttpHeaderParser.parseCacheHeaders(response) );
        Cache.Entry cacheEntry = nr.cacheEntry;
        // A null entry here means the server sent no-cache or no-store, so a minimal entry with
        // the body, the headers and any ETag is built instead.
        if( cacheEntry == null ){
            cacheEntry = new Cache.Entry();
            cacheEntry.data = response.data;
            cacheEntry.responseHeaders = response.headers;
            if( response.headers != null )
                cacheEntry.etag = response.headers.get( "ETag" );
        }

        // Refresh after 30 minutes, expire after 7 days
        cacheEntry.softTtl = System.currentTimeMillis() + 1000L * 60 * 30;
        // Absolute times: after 30 minutes Volley can serve this entry while refreshing it, and
        // after 7 days it stops serving it.
        cacheEntry.ttl = System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 7;

        // Keyed by getUrl(), so a repeat request for the same article URL can be answered from
        // this entry.
        mCache.put( getUrl(), cacheEntry );

        String str = new String( response.data );


        return Response.success(str, cacheEntry);

    }

    @Override
    protected void deliverResponse(String response) {
        mResultListener.onResponse( response, mArticleIndex );
    }

    @Override
    public void deliverError( VolleyError error ){

        // Overrides Volley's default delivery so the error listener also gets the URL and the
        // article index.
        mErrorListener.onError( mUrl, error, mArticleIndex);

    }

}
