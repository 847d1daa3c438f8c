/*
 * Runs one search request at a time against a region-specific feed URL and turns the JSON reply
 * into a CO_Search for the caller's listener. performSearch fills the URL template, cancels any
 * earlier request and queues a CacheEntryRequest. Its success callback parses the body through
 * parseSearchData, and on a network error a cached copy of the same URL is parsed instead.
 * mGaveResult, reset per search, stops handleVolleyError from reporting a failure after a result
 * was delivered. parseResultsArray picks the item parser from mSearchType, which performSearch
 * sets before queuing.
 */
package com.example.news12volleydownloader;

import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.example.news12volleydownloader.customobjects.CO_Search;
import com.example.news12volleydownloader.sortfunctions.CommonParsers;
import com.example.news12volleydownloader.sortfunctions.PSDMSortNumAndLinks;
import com.example.news12volleydownloader.sortfunctions.PSDMSortSectionFront;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import requestobjects.CacheEntryRequest;

public class PSDMDataSearch {

    /**
     * Ordinal order must match types_url, which performSearch indexes by ordinal.
     */
    public static enum SEARCH_TYPE { ARTICLE, VIDEO, PHOTOS, LINKS };
    /**
     * Feed type names by SEARCH_TYPE ordinal: ARTICLE maps to the first entry and LINKS to the
     * last.
     */
    private String[] types_url = { "example.StandardArticle", "example.Video", "newsday.ImageGallery", "newsday.NumbersAndLinks" };
    private Cache mCache;
    private CacheEntryRequest mRequest;
    /**
     * Becomes true once a result reaches the listener; handleVolleyError checks it before
     * reporting.
     */
    private Boolean mGaveResult;
    private PSDMFeedManager.PSDMFeedListener mExtListener;
    /**
     * Set per search and read while parsing, both to stamp the CO_Search and to choose how each
     * result item is parsed.
     */
    private SEARCH_TYPE mSearchType;

    /**
     * Template whose {region}, {type} and {query} placeholders are filled by performSearch.
     */
    public String searchURL = "http://{region}.feedhub.example/iosfeeds/?view=search&type={type}&q={query}";

    public void performSearch(String term, SEARCH_TYPE type, PSDMFeedManager.PSDMFeedListener listener) {
        mCache = PSDMVolleyBoss.mFeedQueue.getCache();

        // The region is written into the field itself, so from the second call on no placeholder
        // is left and the region from the first call stays.
        searchURL = searchURL.replace("{region}", PSDMVolleyBoss.mRegion);

        //cancel out any outstanding requests
        if (mRequest != null) {
            mRequest.cancel();
        }

        // Reset before queuing so a failure of this new search can be reported.
        mGaveResult = false;
        // Example: PHOTOS has ordinal 2, so {type} becomes "newsday.ImageGallery".
        String link = searchURL.replace("{type}", types_url[type.ordinal()]);
        try {
            // Form-encodes the term, so "fire truck" becomes "fire+truck"; on an encoding error
            // the raw term is used.
            term = URLEncoder.encode(term, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        link = link.replace("{query}", term);
        Log.e("Riley", link);

        mSearchType = type;
        mExtListener = listener;
        Log.e("Morgan", "Searching for - " + term + "(" + type + ")");

        CacheEntryRequest.CacheEntrySuccessListener success = new CacheEntryRequest.CacheEntrySuccessListener() {
            @Override
            public void onSuccess(String url, Cache.Entry entry) {
                try {
                    // Decodes with the charset named in the response headers before parsing.
                    String core_data = new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders));

                    synchronized (mGaveResult) {
                        mExtListener.onSuccess(parseSearchData(core_data));
                        mGaveResult = true;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    // Parse failures are reported as a ParseError unless a result was already
                    // delivered.
                    handleVolleyError(new ParseError(e));
                }
            }
        };

        CacheEntryRequest.CacheEntryFailureListener failure = new CacheEntryRequest.CacheEntryFailureListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            // Parses a cached copy of the failing URL in place of the network result. The original
            // error is reported only when no cached data exists.
            @Override
            public void onErrorSFResponse(String failingURL, CacheEntryRequest request, VolleyError error) {
                //Try to pull from cache
                Cache.Entry ce = mCache.get(failingURL);

                if (ce != null && ce.data != null) {
                    try {
                        String cacheData = new String(ce.data, HttpHeaderParser.parseCharset(ce.responseHeaders));

                        synchronized (mGaveResult) {
                            mExtListener.onSuccess(parseSearchData(cacheData));
                            mGaveResult = true;
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                        handleVolleyError(new ParseError(e));
                    }
                } else {
                    handleVolleyError(error);
                }
            }
        };

        //setup the request itself
        mRequest = new CacheEntryRequest(link, true, success, failure);

        //setup request properties
        mRequest.setShouldCache(true);
        // Caching is on so this response can serve as a later fallback; the "feed" tag keeps
        // article batch cancellation from touching searches.
        mRequest.setTag("feed");
        // No Volley retries, so a failure goes straight to the cache fallback.
        mRequest.setRetryPolicy(new DefaultRetryPolicy(PSDMVolleyBoss.DEFAULT_RETRYTIMEOUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //submit the request to the queue
        PSDMVolleyBoss.mFeedQueue.add(mRequest);
    }

    /**
     * Only acts while a request is held: it cancels it, drops the reference and tells the
     * listener.
     */
    public void cancelSearch() {
        if (mRequest != null) {
            mRequest.cancel();
            mRequest = null;

            mExtListener.onCancelled();
        }
    }

    /**
     * Throws FileNoGoodException when the body is not a JSON object or lacks a "results" array.
     */
    private CO_Search parseSearchData(String core_data) throws FileNoGoodException {

        //create JSON Object out of file
        JSONObject mainObj;
        try {
            mainObj = new JSONObject(core_data);
        } catch (JSONException je) {
            //File not in JSON or any other JSON issue
            throw new FileNoGoodException("could not parse search data into JSON Object");
        }

        //create the new item
        CO_Search searchResult = new CO_Search();
        searchResult.searchTerm = mainObj.optString("searchTerm", "");
        searchResult.searchType = mSearchType;

        //just add the number of pages
        JSONArray jPages = mainObj.optJSONArray("pages");
        // numPages is the length of the "pages" array; when it is missing, the CO_Search default
        // stays.
        if (jPages != null) {
            searchResult.numPages = jPages.length();
        }


        try {
            // getJSONArray throws when "results" is missing, which ends in the FileNoGoodException
            // below.
            JSONArray resultsArray = mainObj.getJSONArray("results");

            //just work off the first result for now, since no paging yet
            JSONObject result = resultsArray.optJSONObject(0);

            // Only the first element is read: its "number" becomes resultCount (-1 when absent)
            // and its "headlines" array holds the items.
            if (result != null) {
                searchResult.resultCount = result.optInt("number", -1);

                JSONArray headlines = result.optJSONArray("headlines");
                if (headlines != null) {
                    searchResult.results = parseResultsArray(headlines);
                }
            }

            //parse out omniture
            CommonParsers commonParser = new CommonParsers();
            JSONObject jOmni = mainObj.optJSONObject("omniture");
            // jOmni is null when "omniture" is absent and is passed on as is.
            searchResult.omniture = commonParser.parseOmniture(jOmni);
        } catch(JSONException je) {
            je.printStackTrace();

            throw new FileNoGoodException("no omniture for search");
        }



        return searchResult;
    }

    /**
     * Reports a failure only while no result has been delivered for the current search.
     */
    private void handleVolleyError(VolleyError error) {
        synchronized (mGaveResult) {
            if (!mGaveResult) {
                mExtListener.onFailure(PSDMErrorHandler.convertVolleyErrorToDownloadException(error));
            }
        }
    }

    /**
     * Parses each element with the parser for mSearchType: headlines for ARTICLE, media items for
     * VIDEO and PHOTOS, and number-and-link items for LINKS. The first JSONException, such as an
     * element that is not an object, stops that loop, so the items before it are returned and the
     * rest are dropped.
     */
    private ArrayList<Object> parseResultsArray(JSONArray resultsArray) throws FileNoGoodException {
        JSONObject resultObj;
        CommonParsers commonParser = new CommonParsers();
        ArrayList<Object> sendArray = new ArrayList<Object>();

        int len = resultsArray.length();

        switch (mSearchType) {
            case ARTICLE:
                PSDMSortSectionFront sfa = new PSDMSortSectionFront();
                for (int i=0; i<len; i++) {
                    try {
                        resultObj = resultsArray.getJSONObject(i);

                        sendArray.add(sfa.parseHeadline(resultObj, commonParser));
                    } catch(JSONException je) {
                        je.printStackTrace();
                        break;
                    }
                }
                break;
            case VIDEO:
                for (int i=0; i<len; i++) {
                    try {
                        resultObj = resultsArray.getJSONObject(i);

                        sendArray.add(commonParser.parseMediaItem(resultObj));
                    } catch(JSONException je) {
                        je.printStackTrace();
                        break;
                    }
                }
                break;
            case PHOTOS:
                for (int i=0; i<len; i++) {
                    try {
                        resultObj = resultsArray.getJSONObject(i);

                        sendArray.add(commonParser.parseMediaItem(resultObj));
                    } catch(JSONException je) {
                        je.printStackTrace();
                        break;
                    }
                }
                break;
            case LINKS:
                PSDMSortNumAndLinks sn = new PSDMSortNumAndLinks();
                for (int i=0; i<len; i++) {
                    try {
                        resultObj = resultsArray.getJSONObject(i);

                        sendArray.add(sn.parseNumLinks(resultObj));
                    } catch(JSONException je) {
                        je.printStackTrace();
                        break;
                    }
                }
                break;
        }

        return sendArray;
    }

}
