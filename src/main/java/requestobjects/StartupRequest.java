/*
 * Fetches a startup feed as a string with Volley, sending client headers taken from static fields
 * of PSDMVolleyBoss. When a response is parsed, the body is stored in the given cache under the
 * request URL with fixed refresh and expiry times, whatever the server's cache headers say. The
 * text then goes to the feed listener along with the feed type. Failures go to a typed error
 * listener that also receives the URL, the feed type and the refresh flag.
 */
package requestobjects;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.example.news12volleydownloader.PSDMStartupDownloader;
import com.example.news12volleydownloader.PSDMVolleyBoss;

import java.util.HashMap;
import java.util.Map;

public class StartupRequest extends StringRequest {

    private final PSDMStartupDownloader.StartupFeedListener mDownloadListener;
    private final String mUrl;
    private final PSDMStartupDownloader.ErrorListenerWithType mErrorListener;
    private final PSDMStartupDownloader.STARTUP_FEED_TYPE mType;
    private final Cache mCache;
    /**
     * Only forwarded to the error listener, so the error handler can tell which kind of load
     * failed.
     */
    private final boolean mForRefresh;

    public StartupRequest( int method, String url, Cache cache, boolean forRefresh, PSDMStartupDownloader.STARTUP_FEED_TYPE type,
                           PSDMStartupDownloader.ErrorListenerWithType errorListener, PSDMStartupDownloader.StartupFeedListener downloadListener){
        // Passing a null success listener works because deliverResponse is overridden and calls
        // mDownloadListener directly.
        super( method, url, null, errorListener );
        mUrl = url;
        mDownloadListener = downloadListener;
        mErrorListener = errorListener;
        mType = type;
        mCache = cache;
        mForRefresh = forRefresh;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        // Rebuilt on each call from the static values in PSDMVolleyBoss, so later changes to them
        // reach later requests.
        Map<String, String> headers = new HashMap();
        headers.put("User-agent", PSDMVolleyBoss.mUserAgent );
        // User-agent is always sent; feed-version and Device-Type are added only when a device
        // type has been set.
        if( !PSDMVolleyBoss.mDeviceType.equals("") ) {
            headers.put("feed-version", PSDMVolleyBoss.mFeedVersion);
            headers.put("Device-Type", PSDMVolleyBoss.mDeviceType);
        }


        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        // parseCacheHeaders returns null when the server sends no-cache or no-store. In that case
        // a bare entry holding the body, the headers and any ETag is built, so the feed is cached
        // anyway.
        Response<byte[]> nr = Response.success( response.data, HttpHeaderParser.parseCacheHeaders(response) );
        Cache.Entry cacheEntry = nr.cacheEntry;
        if( cacheEntry == null ){
            cacheEntry = new Cache.Entry();
            cacheEntry.data = response.data;
            cacheEntry.responseHeaders = response.headers;
            if( response.headers != null )
                cacheEntry.etag = response.headers.get( "ETag" );
        }

        // Refresh after 30 minutes, expire after 7 days
        cacheEntry.softTtl = System.currentTimeMillis() + 1000L * 60 * 30;
        // Both are absolute epoch milliseconds computed in long, replacing any server-derived
        // values: 1000*60*30 = 1,800,000 ms (30 min) and 1000*60*60*24*7 = 604,800,000 ms (7
        // days).
        cacheEntry.ttl = System.currentTimeMillis() + 1000L * 60 * 60 * 24 * 7;

        // Keyed by getUrl(), so a later request for the same URL finds this entry.
        mCache.put( getUrl(), cacheEntry );

        // Decoded with the platform default charset; any charset in the response headers is not
        // consulted.
        String str = new String( response.data );
        return Response.success(str, cacheEntry);

    }

    @Override
    protected void deliverResponse(String data) {
        mDownloadListener.feedDownloaded( mType, data );
    }

    @Override
    public void deliverError( VolleyError error ){

        // Replaces Volley's default delivery so the error listener also gets the URL, the feed
        // type and the refresh flag.
        mErrorListener.onError( mUrl, error, mType, mForRefresh );

    }
}
