/*
 * Fetches remote feeds through a shared Volley queue, answers from the queue's cache when the data
 * is fresh or the device is offline, turns each body into objects with a parser chosen by feed
 * type, and hands the result to that feed's listener. Each public getter stores its listener under
 * a FEED key, zeroes that feed's attempt counter and calls getFeed, which chooses between cached
 * data and downloadFeed. Responses and errors meet in parseResult and handleError, which retry a
 * failed download until a third failure and then call onFailure, after which cleanupFor drops the
 * listener and the counter. The profile lookup uses its own POST path with a separate retry loop.
 * All state is static and shared, and each map holds one entry per feed.
 */
package com.example.news12volleydownloader;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.example.news12volleydownloader.sortfunctions.PSDMSortAdverts;
import com.example.news12volleydownloader.sortfunctions.PSDMSortAlerts;
import com.example.news12volleydownloader.sortfunctions.PSDMSortArticle;
import com.example.news12volleydownloader.sortfunctions.PSDMSortFacebook;
import com.example.news12volleydownloader.sortfunctions.PSDMSortFeature;
import com.example.news12volleydownloader.sortfunctions.PSDMSortGooglePlaces;
import com.example.news12volleydownloader.sortfunctions.PSDMSortISend;
import com.example.news12volleydownloader.sortfunctions.PSDMSortLocations;
import com.example.news12volleydownloader.sortfunctions.PSDMSortNumAndLinks;
import com.example.news12volleydownloader.sortfunctions.PSDMSortProfile;
import com.example.news12volleydownloader.sortfunctions.PSDMSortSectionFront;
import com.example.news12volleydownloader.sortfunctions.PSDMSortSports;
import com.example.news12volleydownloader.sortfunctions.PSDMSortTicker;
import com.example.news12volleydownloader.sortfunctions.PSDMSortTraffic;
import com.example.news12volleydownloader.sortfunctions.PSDMSortTwitter;
import com.example.news12volleydownloader.sortfunctions.PSDMSortWeather;

import java.util.HashMap;
import java.util.Map;

import requestobjects.FeedRequest;

public class PSDMFeedManager {

	/**
	 * Keys for the listener map, the attempt counters and the request tags; parseResult picks its
	 * parser by this value, and every constant currently has a case there.
	 */
	public static enum FEED {

        FACEBOOK,
        TWITTER,
        FEATURE,
        SUBSECTION,
        RELATED_MEDIA,
        NUMBERS_AND_LINKS,
        STORY,
        SCORES,
        WEATHER,
        ALERTS,
        TRAFFIC_CAMS_REGIONS,
        TRAFFIC_CAMS_ROADS,
        TRAFFIC_CAMS_BYROAD,
        TRAFFIC_CAMS_AROUNDME,
        TRAFFIC_ALERTS,
        PROFILE,
        LOCATIONZIP,
        PUSHALERTS,
        LIVECHANNEL,
        WEBCACHE,
        LOGIN_REGION,
        ISEND,
        TICKER,
        REGISTERPUSH,
        UNREGISTERPUSH,
        GOOGLEPLACES,
        ADVERTS,
        UAALERTS,
        BASIC
    }

    /**
     * One listener per feed; a second call for the same feed before the first answers replaces the
     * earlier listener in this map.
     */
    private static HashMap<FEED, PSDMFeedListener> mFeedListeners = new HashMap<FEED, PSDMFeedListener>();
    /**
     * Failed tries per feed; resetDownloadAttempts must seed an entry before handleError or
     * errorHandleProfile unboxes it, and cleanupFor removes it.
     */
    private static HashMap<FEED, Integer> mDownloadAttempts = new HashMap<FEED, Integer>();

    /**
     * The feed queue's cache, fetched again on each getFeed; the profile response path fetches it
     * itself if no feed has set it yet.
     */
    private static Cache mCache;
    /**
     * Kept only for cancelRequest, so that method reaches just the most recently queued feed
     * request.
     */
    private static FEED mLastDownloaded;
    private static FeedRequest mLastRequest;
    /**
     * Share link for the pending STORY request; parseResult passes it to the article parser and
     * then clears it.
     */
    private static String mShareLink;

    /**
     * Callbacks for one feed request: onSuccess receives the parser's result, or the raw body
     * string for the pass-through feeds; onFailure receives the converted Volley error;
     * onCancelled is called only by the two cancel methods.
     */
    public interface PSDMFeedListener
    {
        void onSuccess(Object data);
        void onFailure(DownloaderException ex);
        void onCancelled();
    }

    /**
     * The camera feeds are cached for 86400 seconds, which is one day.
     */
    public static void getTrafficCamRegions(PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.TRAFFIC_CAMS_REGIONS, listener);
        resetDownloadAttempts(FEED.TRAFFIC_CAMS_REGIONS);
        getFeed(FEED.TRAFFIC_CAMS_REGIONS, "http://traffic.newsfeed.example/cameras/getCamsMobile.php", 86400);
    }

    public static void getTrafficCamRoadsByRegion(String regionID, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.TRAFFIC_CAMS_ROADS, listener);

        resetDownloadAttempts(FEED.TRAFFIC_CAMS_ROADS);

        // The region id fills the {region} token here before getFeed runs, so getFeed's own
        // replacement of {region} with the app region does not reach this URL.
        String url = "http://traffic.newsfeed.example/cameras/getCamsMobile.php?regionId={region}";
        url = url.replace("{region}", regionID);

        getFeed(FEED.TRAFFIC_CAMS_ROADS, url, 86400);
    }

    public static void getTrafficCamsByRoad(String regionID, String roadID, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.TRAFFIC_CAMS_BYROAD, listener);

        resetDownloadAttempts(FEED.TRAFFIC_CAMS_BYROAD);

        String url = "http://traffic.newsfeed.example/cameras/getCamsMobile.php?regionId={region}&roadId={road}";
        url = url.replace("{region}", regionID);
        url = url.replace("{road}", roadID);

        getFeed(FEED.TRAFFIC_CAMS_BYROAD, url, 86400);
    }

    public static void getTrafficCamsAroundMe(double latitude, double longitude, double radius, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.TRAFFIC_CAMS_AROUNDME, listener);

        resetDownloadAttempts(FEED.TRAFFIC_CAMS_AROUNDME);

        String url = "http://traffic.newsfeed.example/cameras/getCamsByLocation.php?lat={lat}&lon={lon}&range={radius}";
        // Doubles become text through string concatenation, so 40.5 is written as "40.5".
        url = url.replace("{lat}", ""+latitude);
        url = url.replace("{lon}", ""+longitude);
        url = url.replace("{radius}", ""+radius);

        getFeed(FEED.TRAFFIC_CAMS_AROUNDME, url, 86400);
    }

    /**
     * The caller's URL is used as given and cached for one day.
     */
    public static void getTrafficAlerts(String url, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.TRAFFIC_ALERTS, listener);

        resetDownloadAttempts(FEED.TRAFFIC_ALERTS);

        getFeed(FEED.TRAFFIC_ALERTS, url, 86400);
    }

    public static void getFacebookFeed(PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.FACEBOOK, listener);

        resetDownloadAttempts(FEED.FACEBOOK);

        // {region} is left in the URL for getFeed to fill from PSDMVolleyBoss.mRegion; the filled
        // URL is also the cache key. The expiry of 1800 seconds is 30 minutes.
        getFeed(FEED.FACEBOOK, "http://{region}.newsfeed.example/iosfeeds/?view=facebookLinks", 1800);
    }

    public static void getTwitterFeed(PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.TWITTER, listener);

        resetDownloadAttempts(FEED.TWITTER);

        getFeed(FEED.TWITTER, "http://{region}.newsfeed.example/iosfeeds/?view=twitterLinks", 1800);
    }

    public static void getScoresFeed(String feedURL, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.SCORES, listener);

        resetDownloadAttempts(FEED.SCORES);

        getFeed(FEED.SCORES, feedURL, 1800);
    }

    public static void getFeatureFeed(String feedURL, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.FEATURE, listener);

        resetDownloadAttempts(FEED.FEATURE);

        getFeed(FEED.FEATURE, feedURL, 1800);
    }

    public static void getAdvertsFeed(String feedURL, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.ADVERTS, listener);

        resetDownloadAttempts(FEED.ADVERTS);

        getFeed(FEED.ADVERTS, feedURL, 1800);
    }

    public static void getSubsectionSectionFront(String feedURL, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.SUBSECTION, listener);

        resetDownloadAttempts(FEED.SUBSECTION);

        getFeed(FEED.SUBSECTION, feedURL, 1800);
    }

    public static void getRelatedMedia(String feedURL, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.RELATED_MEDIA, listener);

        resetDownloadAttempts(FEED.RELATED_MEDIA);

        getFeed(FEED.RELATED_MEDIA, feedURL, 1800);
    }

    public static void getNumbersAndLinks(String feedURL, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.NUMBERS_AND_LINKS, listener);
        resetDownloadAttempts(FEED.NUMBERS_AND_LINKS);
        getFeed(FEED.NUMBERS_AND_LINKS, feedURL, 1800);
    }

    /**
     * The share link goes into the single static slot before getFeed, because a cached story is
     * parsed synchronously inside that call.
     */
    public static void getStory(String feedURL, String shareLink, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.STORY, listener);
        mShareLink = shareLink;

        resetDownloadAttempts(FEED.STORY);

        getFeed(FEED.STORY, feedURL, 1800);
    }

    public static void getWeatherFeed(String coreid, String city, PSDMFeedListener listener)
    {
        // Weather gets the shortest expiry, 60 seconds, so cached weather goes stale after a
        // minute.
        String feedURL = "http://{region}.newsfeed.example/iosfeeds/weather/" + coreid + "?city_id=" + city;

        mFeedListeners.put(FEED.WEATHER, listener);

        resetDownloadAttempts(FEED.WEATHER);

        getFeed(FEED.WEATHER, feedURL, 60);

    }

    public static void getLocationFromZipCode(String zip, PSDMFeedListener listener)
    {
        // The zip code is appended to the query as given; results keep for 2592000 seconds, which
        // is 30 days.
        String feedURL = "http://www.intellicast.com/Search.axd?q=" + zip;

        mFeedListeners.put(FEED.LOCATIONZIP, listener);

        resetDownloadAttempts(FEED.LOCATIONZIP);

        getFeed(FEED.LOCATIONZIP, feedURL, 2592000);
    }

    public static void getUserPushAlerts(String feedURL, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.PUSHALERTS, listener);

        resetDownloadAttempts(FEED.PUSHALERTS);

        // An expiry of 0 is also passed for live channels, web cache, account region and push
        // registration; FeedRequest receives the value and decides what it means.
        getFeed(FEED.PUSHALERTS, feedURL, 0);
    }

    public static void getLiveTvChannels(String feedURL, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.LIVECHANNEL, listener);

        resetDownloadAttempts(FEED.LIVECHANNEL);

        getFeed(FEED.LIVECHANNEL, feedURL, 0);
    }

    public static void getWebViewCacheData(String feedURL, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.WEBCACHE, listener);

        resetDownloadAttempts(FEED.WEBCACHE);

        getFeed(FEED.WEBCACHE, feedURL, 0);
    }

    public static void updateUserAccountRegion(String feedURL, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.LOGIN_REGION, listener);

        resetDownloadAttempts(FEED.LOGIN_REGION);

        getFeed(FEED.LOGIN_REGION, feedURL, 0);
    }

    public static void getAlerts(String feedURL, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.ALERTS, listener);

        resetDownloadAttempts(FEED.ALERTS);

        getFeed(FEED.ALERTS, feedURL, 0);
    }

    public static void getiSend(String feedURL, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.ISEND, listener);

        resetDownloadAttempts(FEED.ISEND);

        getFeed(FEED.ISEND, feedURL, 86400);
    }

    public static void getTickerFeed(String feedURL, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.TICKER, listener);

        resetDownloadAttempts(FEED.TICKER);

        getFeed(FEED.TICKER, feedURL, 86400);
    }

    public static void registerPushNotifications(String feedURL, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.REGISTERPUSH, listener);

        resetDownloadAttempts(FEED.REGISTERPUSH);

        getFeed(FEED.REGISTERPUSH, feedURL, 0);
    }

    public static void unregisterPushNotifications(String feedURL, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.UNREGISTERPUSH, listener);

        resetDownloadAttempts(FEED.UNREGISTERPUSH);

        getFeed(FEED.UNREGISTERPUSH, feedURL, 0);
    }

    public static void getGooglePlaces(String feedURL, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.GOOGLEPLACES, listener);

        resetDownloadAttempts(FEED.GOOGLEPLACES);

        getFeed(FEED.GOOGLEPLACES, feedURL, 86400);
    }

    public static void getUrbanAirshipAlerts(String feedURL, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.UAALERTS, listener);

        resetDownloadAttempts(FEED.UAALERTS);

        getFeed(FEED.UAALERTS, feedURL, 86400);
    }

    public static void getBasicFeed(String feedURL, PSDMFeedListener listener)
    {
        mFeedListeners.put(FEED.BASIC, listener);

        resetDownloadAttempts(FEED.BASIC);

        getFeed(FEED.BASIC, feedURL, 86400);
    }

    /**
     * Zero gives handleError a fresh count for each public call; a call made while an earlier
     * request of that feed is still retrying restarts that count too.
     */
    private static void resetDownloadAttempts(FEED whatFeed)
    {
        mDownloadAttempts.put(whatFeed, 0);
    }

    /**
     * Chooses cache or network by looking up the entry for the region-filled URL. Online with an
     * expired entry, it deletes the entry and downloads; online with a soft-expired entry, it
     * downloads with forRefresh set, so a final failure can fall back to that entry. Otherwise,
     * including any entry while offline, even an expired one, it parses the cached bytes at once
     * on the calling thread. With no entry it downloads. handleError calls this method to retry,
     * so a retry may be answered from cache.
     */
    private static void getFeed(final FEED whatFeed, String feedURL, int expirySeconds)
    {
        // Retries from handleError pass an already filled URL, so this replacement then changes
        // nothing.
        String url = feedURL.replace("{region}", PSDMVolleyBoss.mRegion);

        mCache = PSDMVolleyBoss.mFeedQueue.getCache();
        Cache.Entry entry = mCache.get(url);
        if(entry != null)
        {
            if(PSDMVolleyBoss.isOnline)
            {
                //We have an entry so if it's expired we need to download straight away
                if(entry.isExpired()) {
                    Log.d("Robin", "Expired");
                    mCache.remove(url);
                    downloadFeed(whatFeed, url, expirySeconds, false);
                    return;
                }
                else {
                    Log.d("Robin", "Hasn't Expired");
                    //It's not expired, so the data is there, but do we need to refresh it?
                    if (entry.refreshNeeded()) {
                        //Send a request to refresh the cache
                        Log.d("Robin", "Refreshing");
                        downloadFeed(whatFeed, url, expirySeconds, true);
                        return;
                    }
                    else
                    {
                        Log.d("Robin", "Not refreshing");
                    }
                }
            }

            Log.d("Robin", "Using Cache");
            // fromCache is true, so a parse failure makes handleError drop this entry and download
            // again instead of counting an attempt; the bytes are decoded with the platform
            // default charset.
            parseResult(new String(entry.data), url, whatFeed, expirySeconds, false, true);
        }
        else
        {
            Log.d("Robin", "No Cache!");
            //No Cache entry already so we need to add a request
            downloadFeed(whatFeed, url, expirySeconds, false);
        }
    }

    /**
     * Builds a FeedRequest that carries the feed, URL, expiry and refresh flag back to its
     * callbacks, queues it, and records it for cancelRequest. An exception while building or
     * queuing goes to handleError as a non-cache failure, which counts as one attempt.
     */
    private static void downloadFeed(final FEED whatFeed, final String feedURL, final int expirySeconds, boolean forRefresh)
    {
        try
        {
            Log.e("Sam","Downloading " + feedURL);

            // A later request of the same feed replaces the listener in the map, so each request
            // puts its own caller back before its answer is handed on.
            final PSDMFeedListener requestListener = mFeedListeners.get(whatFeed);
            // The share link is captured and restored for the same reason as the listener, since a
            // later getStory overwrites the static slot.
            final String requestShareLink = mShareLink;

            FeedRequest.FeedRequestResponse downloadListener = new FeedRequest.FeedRequestResponse() {
                @Override
                public void onResponse(String data, String url, FEED whatFeed, int expirySeconds, boolean forRefresh) {
                    mFeedListeners.put(whatFeed, requestListener);
                    mShareLink = requestShareLink;
                    // fromCache is false, so a parse failure here counts as a download attempt.
                    parseResult(data, url, whatFeed, expirySeconds, forRefresh, false);
                }

                @Override
                public void onResponse(String response) {
                }
            };

            FeedRequest.FeedRequestError errorListener = new FeedRequest.FeedRequestError() {
                @Override
                public void onErrorResponse(VolleyError error, String url, FEED whatFeed, int expirySeconds, boolean forRefresh) {

                    mFeedListeners.put(whatFeed, requestListener);
                    mShareLink = requestShareLink;
                    // On a network error, any cached body for this URL is delivered instead,
                    // decoded with the charset named in its stored headers, so the listener still
                    // gets older data.
                    Cache.Entry cacheEntry = mCache.get(url);
                    if(cacheEntry != null && cacheEntry.data != null)
                    {
                        try {
                            String dataString = new String(cacheEntry.data, HttpHeaderParser.parseCharset(cacheEntry.responseHeaders));
                            parseResult(dataString, url, whatFeed, expirySeconds, forRefresh, false);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                            // Failing to decode or parse the cached body is reported as a
                            // ParseError and counted like a download error.
                            handleError(new ParseError(e), url, whatFeed, expirySeconds, forRefresh, false);
                        }
                    }
                    else
                    {
                        handleError(error, url, whatFeed, expirySeconds, forRefresh, false);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            };

            FeedRequest request = new FeedRequest(Request.Method.GET, feedURL, whatFeed, forRefresh, mCache, expirySeconds, downloadListener, errorListener);

            // Tagging with the feed name lets cancelLastRequests cancel every queued request for
            // that feed at once.
            request.setTag(whatFeed.toString());
            // Queue-level caching is turned off; the request receives mCache and expirySeconds in
            // its constructor instead.
            request.setShouldCache(false);

            // Zero Volley retries: each failure reaches the error callback at once, and
            // handleError's counter decides whether to try again.
            request.setRetryPolicy(new DefaultRetryPolicy(PSDMVolleyBoss.DEFAULT_RETRYTIMEOUT, 0, 1f));

            Log.d("FeedManager", "Added " + whatFeed + " to queue with life of " + expirySeconds + "seconds.");
            PSDMVolleyBoss.mFeedQueue.add(request);
            // These are set only after add succeeds, so if add throws, cancelRequest still points
            // at the previous request.
            mLastDownloaded = whatFeed;
            mLastRequest = request;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            handleError(new VolleyError(e), feedURL, whatFeed, expirySeconds, forRefresh, false);
        }
    }

    /**
     * Cancels only the last request queued by downloadFeed and notifies that feed's listener; the
     * listener and counter stay in their maps. A second call does nothing until another download
     * is queued.
     */
    public static void cancelRequest()
    {
        if(mLastRequest != null)
        {
            mLastRequest.cancel();
            mLastRequest = null;
            PSDMFeedListener listener = mFeedListeners.get(mLastDownloaded);
            if(listener != null)
            {
                listener.onCancelled();
            }
        }
    }

    public static void cancelLastRequests(FEED whatFeed)
    {
        // Cancels by the tag set in downloadFeed; onCancelled is sent whenever a listener is
        // stored, even if no request was queued.
        PSDMVolleyBoss.mFeedQueue.cancelAll(whatFeed.toString());

        PSDMFeedListener listener = mFeedListeners.get(whatFeed);
        if(listener != null)
        {
            listener.onCancelled();
        }
    }

    /**
     * The profile is not read through getFeed; each call posts the email to the account service,
     * and the listener is passed along directly instead of being stored in mFeedListeners.
     */
    public static void getProfileFeed(final String email, final PSDMFeedListener listener)
    {

        try
        {
            // Seeds the PROFILE counter that errorHandleProfile unboxes.
            resetDownloadAttempts(FEED.PROFILE);

            String feedURL = "http://{region}.newsfeed.example/device/accountservices";
            downloadProfileData(feedURL.replace("{region}", PSDMVolleyBoss.mRegion), email, listener);
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    private static void downloadProfileData(final String feedURL, final String email, final PSDMFeedListener listener)
    {
        try
        {

            Response.Listener<String> successListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        // A parse failure is reported to the listener at once and does not use the
                        // retry count.
                        listener.onSuccess(new PSDMSortProfile().parseProfileData(response));
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                        listener.onFailure(PSDMErrorHandler.convertVolleyErrorToDownloadException(new ParseError(e)));
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    errorHandleProfile(feedURL, email, error, listener);
                }
            };

            StringRequest request = new StringRequest(StringRequest.Method.POST, feedURL, successListener, errorListener)
            {
                @Override
                public Map<String,String> getHeaders() throws com.android.volley.AuthFailureError {

                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("User-agent", PSDMVolleyBoss.mUserAgent);

                    // feed-version and Device-Type are sent only when a device type is set.
                    if(!PSDMVolleyBoss.mDeviceType.equals(""))
                    {
                        headers.put("feed-version", PSDMVolleyBoss.mFeedVersion);
                        headers.put("Device-Type", PSDMVolleyBoss.mDeviceType);
                    }

                    // Declares the form encoding for the POST body that Volley builds from
                    // getParams.
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    return headers;
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    long now = System.currentTimeMillis();
                    Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
                    if(cacheEntry != null)
                    {
                        // softTtl of 1800000 ms is 30 minutes and ttl of 18144000000 ms is 210
                        // days from now, so refreshNeeded() becomes true after 30 minutes and
                        // isExpired() after 210 days.
                        cacheEntry.softTtl = now + 1800000L;
                        cacheEntry.ttl = now + 18144000000L;
                        if(mCache == null)
                        {
                            mCache = PSDMVolleyBoss.mFeedQueue.getCache();
                        }
                        // The cache key is the POST URL alone, without the email parameter.
                        mCache.put(getUrl(), cacheEntry);
                    }
                    // The body is decoded with the platform default charset, whatever charset the
                    // headers name.
                    return Response.success(new String(response.data), cacheEntry);
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String,String> parameters = new HashMap<String,String>();
                    parameters.put("reg_site", "News12.d");
                    parameters.put("serviceType", "getUserData");
                    parameters.put("reg_Em", email);

                    return parameters;
                }
            };

            request.setTag("PROFILE");
            request.setShouldCache(false);

            // Zero Volley retries, as in downloadFeed; errorHandleProfile does the retrying.
            request.setRetryPolicy(new DefaultRetryPolicy(PSDMVolleyBoss.DEFAULT_RETRYTIMEOUT, 0, 1f));

            PSDMVolleyBoss.mFeedQueue.add(request);

        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Counts each failure. With the count seeded to 0, the first and second errors send the POST
     * again and the third calls onFailure, so at most three tries are made per getProfileFeed
     * call.
     */
    private static void errorHandleProfile(String feedURL, String email, VolleyError error, PSDMFeedListener listener)
    {
        try
        {
            int attempts = mDownloadAttempts.get(FEED.PROFILE);
            attempts++;

            mDownloadAttempts.put(FEED.PROFILE, attempts);

            if(attempts >= 3)
            {
                // Queued requests tagged "startup" are cancelled before the failure is reported,
                // as in handleError.
                PSDMVolleyBoss.mFeedQueue.cancelAll("startup");
                listener.onFailure(PSDMErrorHandler.convertVolleyErrorToDownloadException(error));

                cleanupFor(FEED.PROFILE);
            }
            else
            {
                //Try the download again
                PSDMFeedManager.downloadProfileData(feedURL, email, listener);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Runs the parser chosen by the feed and passes its result to the stored listener; if no
     * listener is stored, the data is dropped. Any exception, from a parser or from the listener's
     * own onSuccess, goes to handleError as a ParseError, carrying on the fromCache flag.
     */
    private static void parseResult(final String data, String url, FEED whatFeed, int expirySeconds, boolean forRefresh, boolean fromCache)
    {
        try
        {
            PSDMFeedListener listener = mFeedListeners.get(whatFeed);
            if(listener != null)
            {

                switch (whatFeed) {
                    case FACEBOOK: {
                        listener.onSuccess(new PSDMSortFacebook().parseFacebookData(data));
                    }
                    break;
                    case TWITTER: {
                        listener.onSuccess(new PSDMSortTwitter().parseTwitterData(data));
                    }
                    break;
                    case PROFILE: {
                        listener.onSuccess(new PSDMSortProfile().parseProfileData(data));
                    }
                    break;
                    case FEATURE: {
                        listener.onSuccess(new PSDMSortFeature().parseFeatures(data));
                    }
                    break;
                    case ADVERTS: {
                        listener.onSuccess(new PSDMSortAdverts().parseAdverts(data));
                    }
                    break;
                    case RELATED_MEDIA: {
                        listener.onSuccess(new PSDMSortArticle().parseRelatedMedia(data));
                    }
                    break;
                    case NUMBERS_AND_LINKS: {
                        listener.onSuccess(new PSDMSortNumAndLinks().parseNumLinks(data));
                    }
                    break;
                    case TRAFFIC_CAMS_REGIONS: {
                        listener.onSuccess(new PSDMSortTraffic().parseTrafficCamLocations(true, data));
                    }
                    break;
                    case TRAFFIC_CAMS_ROADS: {
                        listener.onSuccess(new PSDMSortTraffic().parseTrafficCamLocations(false, data));
                    }
                    break;
                    case TRAFFIC_CAMS_BYROAD:
                    case TRAFFIC_CAMS_AROUNDME: {
                        listener.onSuccess(new PSDMSortTraffic().parseTrafficCams(data));
                    }
                    break;
                    case TRAFFIC_ALERTS: {
                        listener.onSuccess(new PSDMSortTraffic().parseTrafficAlerts(data));
                    }
                    break;
                    case SUBSECTION: {
                        // The section front parser answers through finished; the callback uses the
                        // listener captured here, so it still reaches the caller after cleanupFor
                        // below removes the map entry.
                        PSDMSortSectionFront s = new PSDMSortSectionFront();
                        s.parseSectionFront(data, new PSDataManagerInterfaces.PSDMHeadlinesListener() {
                            @Override
                            public void finished(CO_SectionFront results) {
                                listener.onSuccess(results);
                            }
                        });
                    }
                    break;
                    case STORY: {
                        PSDMSortArticle ps = new PSDMSortArticle();
                        listener.onSuccess(ps.parseArticleData(data, mShareLink));
                        // Cleared after use; the next getStory sets it again.
                        mShareLink = null;
                    }
                    break;
                    case SCORES: {
                        PSDMSortSports sp = new PSDMSortSports();
                        listener.onSuccess(sp.parseScores(data));
                    }
                    break;
                    case WEATHER: {
                        PSDMSortWeather wp = new PSDMSortWeather();
                        listener.onSuccess(wp.parseWeather(data));
                    }
                    break;
                    case ALERTS: {
                        PSDMSortAlerts parser = new PSDMSortAlerts();
                        listener.onSuccess(parser.parseAlertData(data));
                    }
                    break;
                    case LOCATIONZIP: {
                        listener.onSuccess(new PSDMSortLocations().parseLocationFromZip(data));
                    }
                    break;
                    case PUSHALERTS: {
                        listener.onSuccess(new PSDMSortAlerts().ParsePushAlertData(data));
                    }
                    break;
                    case ISEND: {
                        PSDMSortISend ip = new PSDMSortISend();
                        listener.onSuccess(ip.parseISendData(data));
                    }
                    break;
                    case TICKER: {
                        PSDMSortTicker tp = new PSDMSortTicker();
                        listener.onSuccess(tp.parseTickerData(data));
                    }
                    break;
                    case GOOGLEPLACES: {
                        PSDMSortGooglePlaces gp = new PSDMSortGooglePlaces();
                        listener.onSuccess(gp.parseGooglePlaces(data));
                    }
                    break;
                    case UAALERTS: {
                        listener.onSuccess(new PSDMSortAlerts().ParseUrbanAirshipData(data));
                    }
                    break;
                    // These feeds pass the raw body string to the listener without parsing.
                    case BASIC:
                    case LIVECHANNEL:
                    case WEBCACHE:
                    case LOGIN_REGION:
                    case REGISTERPUSH:
                    case UNREGISTERPUSH: {
                        listener.onSuccess(data);
                    }
                    break;
                    // Every current constant has a case, so this branch runs only for a constant
                    // added without one.
                    default: {
                        Log.e("FeedManager", "No parser for " + whatFeed);
                        handleError(null, url, whatFeed, expirySeconds, forRefresh, fromCache);
                    }
                    break;
                }

                // Cleans up after each successful dispatch, so a feed needs a new public call
                // before it is requested with a listener again.
                cleanupFor(whatFeed);
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            handleError(new ParseError(e), url, whatFeed, expirySeconds, forRefresh, fromCache);
        }
    }

    /**
     * Has two paths. A failure on cached data removes the entry and downloads again when online,
     * or calls onFailure when offline, without counting. A failure on downloaded data adds one to
     * the feed's counter: below 3 it calls getFeed again, and at 3 a refresh falls back to the
     * still-cached entry while other requests call onFailure and cleanupFor. Example: after the
     * public call the counter is 0, errors take it to 1 and 2 with a retry each, and the third
     * error ends the request.
     */
    private static void handleError(VolleyError ve, String url, FEED what, int expirySeconds, boolean forRefresh, boolean wasCache)
    {
        Log.e("FeedManager", "Error ( " + what + " ): " + ve.getMessage());

        PSDMFeedListener listener = mFeedListeners.get(what);
        if(listener != null)
        {
            try
            {
                if (wasCache) {
                    mCache.remove(url);
                    if (PSDMVolleyBoss.isOnline) {
                        // This download is not counted, and the counter stays at its current
                        // value.
                        downloadFeed(what, url, expirySeconds, false);
                    } else {
                        PSDMVolleyBoss.mFeedQueue.cancelAll("startup");
                        listener.onFailure(PSDMErrorHandler.convertVolleyErrorToDownloadException(ve));
                    }
                } else {
                    int attempts = mDownloadAttempts.get(what);
                    attempts++;

                    mDownloadAttempts.put(what, attempts);

                    if (attempts >= 3) {
                        if (forRefresh) {
                            Cache.Entry entry = mCache.get(url);
                            if (entry != null) {
                                // The old entry from the refresh is delivered instead of an error;
                                // parseResult gets forRefresh false, so if this entry fails to
                                // parse, the next handleError calls onFailure rather than falling
                                // back again.
                                PSDMFeedManager.parseResult(new String(entry.data), url, what, expirySeconds, false, wasCache);
                            } else {
                                mCache.remove(url);
                                PSDMVolleyBoss.mFeedQueue.cancelAll("startup");
                                listener.onFailure(PSDMErrorHandler.convertVolleyErrorToDownloadException(ve));

                                cleanupFor(what);
                            }
                        } else {
                            PSDMVolleyBoss.mFeedQueue.cancelAll("startup");
                            listener.onFailure(PSDMErrorHandler.convertVolleyErrorToDownloadException(ve));

                            cleanupFor(what);
                        }
                    } else {
                        //Try the download again
                        getFeed(what, url, expirySeconds);
                    }
                }
            }
            catch(Exception e)
            {
                // Any exception in the retry logic, including a feed with no stored counter, ends
                // in onFailure and cleanup.
                e.printStackTrace();
                PSDMVolleyBoss.mFeedQueue.cancelAll("startup");
                listener.onFailure(PSDMErrorHandler.convertVolleyErrorToDownloadException(ve));

                cleanupFor(what);
            }

        }
    }

    /**
     * Forgets the feed's listener and counter; parseResult and handleError do nothing for a feed
     * without a listener.
     */
    private static void cleanupFor(FEED whatFeed)
    {
        mDownloadAttempts.remove(whatFeed);
        mFeedListeners.remove(whatFeed);
    }
}
