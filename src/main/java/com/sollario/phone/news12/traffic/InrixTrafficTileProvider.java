/*
 * Supplies 256-pixel traffic tile URLs from the INRIX tile manager to a Google Maps tile overlay.
 * Each URL gets a StartTime parameter formatted in GMT from the currently set traffic time. The
 * tile format is picked once in the constructor from the resolution flag, while changeTrafficTime
 * swaps the time used by later tile requests.
 */
package com.sollario.phone.news12.traffic;

import com.google.android.gms.maps.model.UrlTileProvider;
import com.inrix.sdk.InrixCore;
import com.inrix.sdk.TileManager;
import com.inrix.sdk.utils.ZoomLevel;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class InrixTrafficTileProvider extends UrlTileProvider
{
    /**
     * SimpleDateFormat is not thread-safe and tile URLs can be requested concurrently, so
     * getTileUrl locks on this instance while formatting.
     */
    private SimpleDateFormat _dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    private final TileManager tilesManager = InrixCore.getTileManager();
    private final TileManager.TileOptions tileOptions = new TileManager.TileOptions();
    private Calendar _trafficDate;

    public InrixTrafficTileProvider(boolean highTrafficRes, Calendar trafficTime)
    {
        super(256, 256);
        _trafficDate = trafficTime;
        _dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        if (highTrafficRes) {
            // The flag only chooses between format codes 0 and 1 passed to the tile manager.
            tileOptions.setFormat(0);
        } else {
            tileOptions.setFormat(1);
        }
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom)
    {
        URL resultUrl = null;
        // An invalid zoom yields null, which the map treats as no tile for that spot.
        if (ZoomLevel.valid(zoom))
        {
            try
            {
                String urlString = tilesManager.getTileUrl(x, y, zoom, this.tileOptions);
                if (urlString != null)
                {
                    StringBuilder url = new StringBuilder(urlString);
                    synchronized (_dateTimeFormat)
                    {
                        // A time of 14:05:09 UTC formats with a time part of T14:05:09Z. The
                        // parameter is appended with an ampersand, so the manager's URL is
                        // expected to already have a query string.
                        url.append("&StartTime=" + _dateTimeFormat.format(_trafficDate.getTime()));
                    }
                    resultUrl = new URL(url.toString());
                }
            } catch (MalformedURLException e)
            {
                e.printStackTrace();
            }

            // Return a URL pointing to a remote image which represents the traffic for a specific tile
            return resultUrl;
        }

        return null;
    }

    public void changeTrafficTime(Calendar trafficDate)
    {
        // Only URLs built after this call carry the new time.
        _trafficDate = trafficDate;
    }
}
