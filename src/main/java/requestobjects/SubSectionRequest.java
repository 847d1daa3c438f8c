/*
 * Fetches a subsection body as a string, sending the same client headers as the other requests in
 * this package. It caches the response only as far as the server's cache headers allow, then
 * passes the text to the finish listener. Errors go to the Volley error listener given to the
 * constructor.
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

public class SubSectionRequest extends Request<String> {

    private final Response.Listener<String> mFinishListener;
    private final Cache mCache;

    public SubSectionRequest( int method, String url, Cache cache, Response.Listener<String> finishListener, Response.ErrorListener listener ){
        super( method, url, listener );

        mCache = cache;
        mFinishListener = finishListener;

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {

        Map<String, String> headers = new HashMap();
        headers.put("User-agent", PSDMVolleyBoss.mUserAgent );
        if( !PSDMVolleyBoss.mDeviceType.equals("") ) {
            headers.put("feed-version", PSDMVolleyBoss.mFeedVersion);
            headers.put("Device-Type", PSDMVolleyBoss.mDeviceType);
        }

        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        // Expiry comes only from the server's headers here, with no fixed refresh or expiry times
        // added. A null result (no-cache or no-store) means nothing is stored and the response
        // carries no cache entry.
        Cache.Entry createdEntry = HttpHeaderParser.parseCacheHeaders(response);
        if( createdEntry != null ) {
            // The server's date is replaced with the device's current time before the entry is
            // stored.
            createdEntry.serverDate = System.currentTimeMillis();
            mCache.put(getUrl(), createdEntry);
        }
        // Decoded with the platform default charset, as in the other requests.
        String str = new String( response.data );
        return Response.success(str, createdEntry);

    }

    @Override
    protected void deliverResponse(String r) {
        mFinishListener.onResponse( r );
    }
}
