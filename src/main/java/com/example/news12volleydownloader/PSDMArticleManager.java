/*
 * Fetches full story content for a list of headlines and hands one slot-ordered story list to a
 * single listener once every slot is settled. All state is static, so only one batch runs at a
 * time, and starting a batch or calling cancelRequest cancels queued requests tagged "article".
 * downloadArticles reserves a slot per headline and fills media and linkless items straight from
 * the headline. It sends the rest through getArticle, which picks a cached copy or a network
 * download. Responses reach parseArticle, while errors try the cache and then articleFailed.
 * articleFailed retries through getArticle or stores a placeholder, and counters tell
 * checkFinished when to deliver.
 */
package com.example.news12volleydownloader;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.example.news12volleydownloader.customobjects.CO_AlertItem;
import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.example.news12volleydownloader.customobjects.CO_StoryItem;
import com.example.news12volleydownloader.sortfunctions.PSDMSortArticle;
import com.example.news12volleydownloader.sortfunctions.PSDMSortPhotos;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import requestobjects.ArticleRequest;

/**
 * Holds no instance state; every member is static and shared, so the listeners and arrays belong
 * to whichever batch init set up last.
 */
public class PSDMArticleManager {

    //Listeners for responses
    private static PSDMGetStoriesListener mResultListener;
    /**
     * Passed to each ArticleRequest; only its indexed onResponse does work, handing the body and
     * slot index to parseArticle.
     */
    private static ArticleDownloadedListener mDownloadListener;
    /**
     * Passed to each ArticleRequest; its indexed onError tries the cached copy for the URL before
     * counting a failure.
     */
    private static ErrorListenerWithIndex mErrorListener;

    //Indexed Arrays
    private static SparseArray<String> mLinks; //Links for each article
    /**
     * mLinks, mTypes and mPolarIcons are keyed by slot index in mStories, not by headline
     * position; with a top story, headline i lives at slot i+1. Only slots that go through
     * getArticle get entries here.
     */
    private static SparseArray<String> mTypes; //Content types for each article
    private static SparseArray<String> mPolarIcons; //Polar icons for articles
    /**
     * True when the download at that slot replaces a cached copy whose serverDate no longer
     * matches; after the last retry, articleFailed falls back to that copy.
     */
    private static SparseBooleanArray mForRefreshes;
    /**
     * How many times articleFailed has retried each slot through getArticle, counted separately
     * from Volley's own retry policy.
     */
    private static SparseIntArray mRetries;

    //Output Array
    private static ArrayList<CO_StoryItem> mStories;

    //Reference for Cache
    private static Cache mCache;

    //Counter for how many articles finished
    private static Integer mDownloadTotal = 0;
    /**
     * A slot counts once, either here on success or in mDownloadFails when it ends as a
     * placeholder; checkFinished fires when the two sum to mDownloadTotal.
     */
    private static Integer mDownloadCount = 0;
    private static Integer mDownloadFails = 0;

    //Interfaces
    public static interface PSDMGetStoriesListener {
        /**
         * Receives the slot-ordered list, where failed slots hold a story whose id is
         * "downloadfailed".
         */
        public void stories(ArrayList<CO_StoryItem> newStoryList);
        public void downloadFailed(DownloaderException de);
        /**
         * Called by cancelRequest just before all shared state is cleared.
         */
        public void downloadCancelled();
    }

    /**
     * Adds an overload carrying the slot index and headline metadata, so one shared listener can
     * serve every request in the batch.
     */
    public static interface ArticleDownloadedListener extends Response.Listener<String> {
        public void onResponse(String response, int index, String shareLink, String lastUpdated);
    }

    /**
     * The overload includes the request URL so the handler can look up the cached copy of that
     * same article.
     */
    public static interface ErrorListenerWithIndex extends Response.ErrorListener {
        public void onError(VolleyError volleyError, String url, int index, String shareLink, String lastUpdated);
    }

    //PUBLIC INTERFACE

    public static void downloadAlertOrExtraStories(ArrayList<CO_AlertItem> extrastories, PSDMGetStoriesListener listener) {
    }

    /**
     * Uses the header's top story only when a header exists; a null front.header sends the
     * headlines alone.
     */
    public static void downloadArticles(CO_SectionFront front, PSDMGetStoriesListener listener) {
        if (front.header != null) {
            downloadArticles(front.headlines, front.header.top_story, listener);
        } else {
            downloadArticles(front.headlines, null, listener);
        }
    }

    /**
     * Slot order in the result matches the input, with the top story at 0 when present and then
     * each headline. init runs first, so calling this during a running batch cancels that batch's
     * requests and drops its state.
     */
    public static void downloadArticles(ArrayList<CO_HeadlinesItem> articles, CO_HeadlinesItem topStory, PSDMGetStoriesListener listener) {

        //Initialize all of the arrays and counters
        init(listener);

        final int hCount = articles.size();

        //Synchronize Total
        synchronized (mDownloadTotal) {
            // The total is fixed before any slot can finish, because some slots complete
            // synchronously inside the code below and checkFinished compares against it; e.g. 9
            // headlines plus a top story give 10.
            mDownloadTotal = topStory != null ? hCount+1 : hCount;
        }
        mDownloadCount = 0;
        mDownloadFails = 0;

        //Do Top Story
        if (topStory != null) {
            // Reserves slot 0 so the later set call has a position; the list grows by one null per
            // slot in call order.
            mStories.add(null);
            //media and interactive types are built straight from the headline
            if (topStory.content_type.equals("video") || topStory.content_type.equals("polar_video") || topStory.content_type.equals("streaming_video") || topStory.content_type.equals("polar_streamingvideo") || topStory.content_type.equals("poll") || topStory.content_type.equals("polar_poll") || topStory.content_type.equals("quiz") || topStory.content_type.equals("polar_quiz") || topStory.content_type.equals("weblink") || topStory.content_type.equals("polar_weblink") || topStory.content_type.equals("webview") || topStory.content_type.equals("polar_webview") || topStory.content_type.equalsIgnoreCase("imagegallery") || topStory.content_type.equals("polar_imagegallery")) {
                // These types need no article fetch, because the headline fields are enough, so
                // the slot counts as a success at once.
                mStories.set(0, createStoryItemFromHeadline(topStory));
                synchronized (mDownloadCount) { mDownloadCount++; }
                checkFinished();
            } else {
                //check for a valid link attached to the headline
                String link = topStory.link;
                // A missing or empty link leaves nothing to fetch, so the slot is built from the
                // headline and counted as a success.
                if (link == null) {

                    mStories.set(0, createStoryItemFromHeadline(topStory));
                    synchronized (mDownloadCount) { mDownloadCount++; }
                    checkFinished();
                } else if (link.equals("")) {

                    mStories.set(0, createStoryItemFromHeadline(topStory));
                    synchronized (mDownloadCount) { mDownloadCount++; }
                    checkFinished();
                } else {
                    // Recorded before the request so parseArticle can pick a parser by type and
                    // articleFailed can find the link again for retries and cache removal.
                    mLinks.put(0, topStory.link);
                    mTypes.put(0, topStory.content_type);
                    mPolarIcons.put(0, topStory.polarLabelPicture);

                    // Can finish synchronously when a usable cache entry exists, so slot 0 may
                    // already be complete before the headline loop starts.
                    getArticle(topStory.link, topStory.shareLink, topStory.lastUpdated, 0);
                }
            }
        }

        //Download remaining articles
        for (int i=0; i<hCount; i++) {
            //initialize ArrayList entry with null
            mStories.add(null);

            CO_HeadlinesItem headlineItem = articles.get(i);

            //media and interactive types are built straight from the headline
            if (headlineItem.content_type.equals("video") || headlineItem.content_type.equals("polar_video") || headlineItem.content_type.equals("streaming_video") || headlineItem.content_type.equals("polar_streamingvideo") || headlineItem.content_type.equals("poll") || headlineItem.content_type.equals("polar_poll") || headlineItem.content_type.equals("quiz") || headlineItem.content_type.equals("polar_quiz") || headlineItem.content_type.equals("weblink") || headlineItem.content_type.equals("polar_weblink") || headlineItem.content_type.equals("webview") || headlineItem.content_type.equals("polar_webview") || headlineItem.content_type.equalsIgnoreCase("imagegallery") || headlineItem.content_type.equals("polar_imagegallery")) {
                mStories.set((topStory != null ? i+1 : i), createStoryItemFromHeadline(headlineItem));
                synchronized (mDownloadCount) { mDownloadCount++; }
                checkFinished();
            } else {
                //check for a valid link attached to the headline
                String link = headlineItem.link;
                // Headlines shift by one when a top story took slot 0; e.g. headline 4 goes to
                // slot 5.
                int arrayLoc = topStory != null ? i+1 : i;

                if (link == null) {

                    mStories.set(arrayLoc, createStoryItemFromHeadline(headlineItem));
                    synchronized (mDownloadCount) { mDownloadCount++; }
                    checkFinished();
                } else if (link.equals("")) {

                    mStories.set(arrayLoc, createStoryItemFromHeadline(headlineItem));
                    synchronized (mDownloadCount) { mDownloadCount++; }
                    checkFinished();
                } else {
                    mLinks.put(arrayLoc, link);
                    mTypes.put(arrayLoc, headlineItem.content_type);
                    mPolarIcons.put(arrayLoc, headlineItem.polarLabelPicture);

                    getArticle(headlineItem.link, headlineItem.shareLink, headlineItem.lastUpdated, arrayLoc);
                }
            }

        }

    }

    /**
     * Resets all shared state for a new batch, replacing the arrays and zeroing the counters,
     * after cancelling queued "article" requests from the previous one.
     */
    private static void init(PSDMGetStoriesListener listener) {

        //cancel a previous request if there is one
        PSDMVolleyBoss.mFeedQueue.cancelAll("article");

        mResultListener = listener;
        // The queue's cache is used directly for lookups, removals and fallbacks throughout the
        // batch.
        mCache = PSDMVolleyBoss.mFeedQueue.getCache();

        mLinks = new SparseArray<String>();
        mTypes = new SparseArray<String>();
        mPolarIcons = new SparseArray<String>();
        mForRefreshes = new SparseBooleanArray();
        mRetries = new SparseIntArray();
        mStories = new ArrayList<CO_StoryItem>();

        mDownloadCount = 0;
        mDownloadFails = 0;
        mDownloadTotal = 0;

        //Set up listeners for the download
        mDownloadListener = new ArticleDownloadedListener() {
            @Override
            public void onResponse(String response) {

            }

            @Override
            public void onResponse(String response, int index, String shareLink, String lastUpdated) {
                // Passed as not-from-cache, so a parse failure of network content goes through the
                // retry path rather than removing a cache entry.
                parseArticle(response, shareLink, lastUpdated, index, false);
            }
        };

        mErrorListener = new ErrorListenerWithIndex() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }

            // Tries a cached copy for the URL when present. Otherwise it counts the failure
            // through articleFailed with the slot's refresh flag.
            @Override
            public void onError(VolleyError volleyError, String url, int index, String shareLink, String lastUpdated) {
                //Try to pull from cache
                Cache.Entry ce = mCache.get(url);

                if (ce != null && ce.data != null) {
                    try {
                        // Decodes with the charset named in the cached response headers.
                        String cacheData = new String(ce.data, HttpHeaderParser.parseCharset(ce.responseHeaders));
                        // Also passed as not-from-cache, so if this copy fails to parse, the slot
                        // is retried instead of the entry being removed.
                        parseArticle(cacheData, shareLink, lastUpdated, index, false);

                    } catch(Exception e) {
                        e.printStackTrace();
                        // Any decode or parse exception is wrapped as a ParseError so
                        // articleFailed handles it like a network error.
                        ParseError pe = new ParseError(e);
                        articleFailed(pe, index, shareLink, lastUpdated, mForRefreshes.get(index, false), false);
                    }
                } else {
                    articleFailed(volleyError, index, shareLink, lastUpdated, mForRefreshes.get(index, false), false);
                }

            }
        };
    }

    /**
     * Chooses between the cached copy and a fresh download for one slot. The expiry and timestamp
     * checks only run when online, so offline any cached entry is parsed, expired or not.
     */
    private static void getArticle(String link, String shareLink, String sLastupdated, final int index) {

        //Convert lastupdated to long
        long lastupdated = 0;
        // An empty, null or non-numeric timestamp leaves lastupdated at 0; a null input throws
        // inside the try and is caught.
        try {
            if (!sLastupdated.equals("")) {
                lastupdated = Long.parseLong(sLastupdated);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        //see if we already have it in cache
        Cache.Entry ce = mCache.get(link);

        if (ce != null) { //We have it in cache

            //check to see if we're online
            if (PSDMVolleyBoss.isOnline) {
                //if it's expired, clear it and do the get again
                if (ce.isExpired()) {
                    // The expired entry is removed first, so the download is not a refresh and a
                    // final failure has no stale copy to fall back on.
                    mCache.remove(link);
                    downloadArticle(link, shareLink, lastupdated, index, false);
                    return;
                } else {
                    //if the serverDate doesn't match what we've got, do a fresh get
                    if (lastupdated != ce.serverDate) {
                        // The headline reports a different update time than the cached copy's
                        // serverDate, e.g. "500" against 400. The entry is kept and the download
                        // is flagged as a refresh so it stays as the fallback.
                        downloadArticle(link, shareLink, lastupdated, index, true);
                        return;
                    }
                }
            }

            //Use the cached copy
            parseArticle(new String(ce.data), shareLink, sLastupdated, index, true);

        } else {
            // No cached copy exists, so this is a plain download rather than a refresh.
            downloadArticle(link, shareLink, lastupdated, index, false);
        }
    }


    /**
     * Queues one network fetch for a slot; the outcome arrives through mDownloadListener or
     * mErrorListener with the same index.
     */
    private static void downloadArticle(String link, String shareLink, long lastupdated, int index, boolean forRefresh) {
        //stash a flag to let us know if this download refreshes an existing cache entry
        mForRefreshes.put(index, forRefresh);

        ArticleRequest ar = new ArticleRequest(Request.Method.GET, link, shareLink, lastupdated, index, mCache, mErrorListener, mDownloadListener);
        // The tag lets init and cancelRequest cancel every article request at once.
        ar.setTag("article");
        ar.setShouldCache(false);
        // Uses a 3000 ms timeout with one Volley-level retry per request. articleFailed's own
        // retries sit on top of this, so a slot can see several network attempts.
        ar.setRetryPolicy(new DefaultRetryPolicy(3000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        PSDMVolleyBoss.mFeedQueue.add(ar);
    }


    /**
     * Turns a body into a story for its slot, choosing the parser by the content type recorded for
     * that slot. Photo lists are parsed as JSON albums, weblinks get an empty story carrying only
     * type and icon, and anything else goes through the article parser with its share link. Only
     * the two parse exceptions are caught; each leads to articleFailed with wasForRefresh false.
     */
    private static void parseArticle(String response, String shareLink, String lastUpdated, int index, boolean wasFromCache) {
        try {
            CO_StoryItem article = null;

            if (mTypes.get(index).equalsIgnoreCase("photolist") || mTypes.get(index).equalsIgnoreCase("polar_photolist")) {
                //parse photolist
                PSDMSortPhotos sp = new PSDMSortPhotos();

                article = sp.parsePhotoAlbumData(new JSONObject(response));
                // The photo parser's result gets the slot's recorded type and polar icon copied
                // onto it.
                article.content_type = mTypes.get(index);
                article.polarLabelPicture = mPolarIcons.get(index);
            } else if (mTypes.get(index).equalsIgnoreCase("weblink") || mTypes.get(index).equalsIgnoreCase("polar_weblink")) {
                article = new CO_StoryItem();

                article.content_type = mTypes.get(index);
                article.polarLabelPicture = mPolarIcons.get(index);
            }
            else {
                //Parse the article out of the document
                PSDMSortArticle sa = new PSDMSortArticle();
                article = sa.parseArticleData(response, shareLink);
                article.polarLabelPicture = mPolarIcons.get(index);

            }

            //if successful, tally the success
            articleSuccessful(article, index);

        } catch (FileNoGoodException e) {
            // wasFromCache decides in articleFailed whether the cache entry is removed or the
            // download is retried.
            e.printStackTrace();
            Log.e("News12Downloader", "Article " + index + " could not parse");

            //if it fails, tally the failure
            articleFailed(new ParseError(e), index, shareLink, lastUpdated, false, wasFromCache);
        } catch(JSONException je) {
            je.printStackTrace();
            Log.e("News12Downloader", "Photolist " + index + " could not parse");

            //if it fails, tally the failure
            articleFailed(new ParseError(je), index, shareLink, lastUpdated, false, wasFromCache);
        }
    }

    /**
     * Stores the parsed story in its reserved slot and counts it as a success before checking
     * whether the batch is complete.
     */
    private static void articleSuccessful(CO_StoryItem article, int index) {
        //This article came through just fine, so add it to the stories ArrayList and up the counter
        synchronized (mStories) {
            mStories.set(index, article);
        }
        synchronized (mDownloadCount) { mDownloadCount++; }
        checkFinished();
    }

    /**
     * Settles or retries a failed slot. A failure of cached content removes that entry and ends
     * the slot as a placeholder. Otherwise mRetries decides between rerunning getArticle and
     * ending the slot, falling back to the cached copy only when the download was a refresh. Any
     * exception inside also ends the slot as a placeholder.
     */
    private static void articleFailed(VolleyError ve, int index, String shareLink, String lastUpdated, boolean wasForRefresh, boolean wasCache) {
        try{
            Log.e("News12Downloader", "Article " + index + "  Error (" + wasForRefresh + ") - " + ve.getMessage());

            if (wasCache) {
                //The request came from cache, so just remove the cache entry and set to empty story
                mCache.remove(mLinks.get(index, ""));
                createEmptyArticle(index);
            } else {
                //Find out how many times we've retried the request
                int atmpts = mRetries.get(index, 0);

                //Set the new attempt total
                mRetries.put(index, atmpts + 1);


                // atmpts is the count before this failure, so values 0 to 3 retry and the fifth
                // failure (atmpts 4) is final.
                if (atmpts > 3) { //retry 4 times before giving up
                    //Final failure, so see if we should do something with the cache
                    if (wasForRefresh) {
                        //The failed request was a refresh of a cached entry, so use whatever is there
                        Cache.Entry ce = mCache.get(mLinks.get(index, ""));

                        // The cached copy is parsed with wasFromCache true, so if it also fails it
                        // is removed and the slot becomes a placeholder instead of being retried
                        // again.
                        if (ce != null) {
                            //we have the entry in cache, so parse the content
                            parseArticle(new String(ce.data), shareLink, lastUpdated, index, true);
                        } else {
                            //No cache entry, so set to empty story
                            createEmptyArticle(index);
                        }
                    } else {
                        createEmptyArticle(index);
                    }
                } else {
                    //retry the article from the start
                    getArticle(mLinks.get(index,""), shareLink, lastUpdated, index);
                }
            }
        } catch(Exception e) {
            // An unexpected exception still settles the slot as a failure, so the counters can
            // reach the total.
            e.printStackTrace();
            createEmptyArticle(index);
        }
    }

    /**
     * Delivers mStories itself, placeholders included, once successes plus placeholders equal
     * mDownloadTotal; e.g. 7 successes and 3 placeholders out of 10 slots trigger the callback.
     */
    private static void checkFinished() {
        synchronized (mDownloadCount) {
            Log.e("Morgan", "Finished " + mDownloadCount + " / " + mDownloadFails + " = " + mDownloadTotal);
            synchronized (mDownloadFails) {
                synchronized (mDownloadTotal) {

                    if ((mDownloadCount + mDownloadFails) == mDownloadTotal) {
                        if (mResultListener != null) {
                            mResultListener.stories(mStories);
                        }
                    }
                }
            }
        }
    }

    /**
     * Ends a slot with a story whose id is "downloadfailed", so listeners can tell failed slots
     * apart while list positions stay intact.
     */
    private static void createEmptyArticle(int arrayLoc) {
        CO_StoryItem emptyDeal = new CO_StoryItem();
        emptyDeal.id = "downloadfailed";
        mStories.set(arrayLoc, emptyDeal);

        synchronized (mDownloadFails) {
            mDownloadFails++;
        }
        checkFinished();
    }

    /**
     * Cancels queued article requests, tells the listener, and then clears every static reference
     * and counter.
     */
    public static void cancelRequest() {
        //cancel any outstanding feeds
        PSDMVolleyBoss.mFeedQueue.cancelAll("article");


        if (mResultListener != null) {
            mResultListener.downloadCancelled();
        }

        //clean up the references
        cleanup();

    }

    /**
     * After this, the arrays, cache and listeners stay null until the next init.
     */
    private static void cleanup() {
        mLinks = null;
        mTypes = null;
        mPolarIcons = null;

        mCache = null;
        mRetries = null;
        mStories = null;
        mResultListener = null;
        mDownloadListener = null;
        mErrorListener = null;
        mForRefreshes = null;

        mDownloadCount = 0;
        mDownloadTotal = 0;
        mDownloadFails = 0;
    }


    /**
     * Builds a story from headline fields alone, with a related media item holding the headline's
     * link and duration. The polar label picture is copied only for types containing "polar_". If
     * a field access throws, the exception is printed and the partly filled story is still
     * returned.
     */
    private static CO_StoryItem createStoryItemFromHeadline(CO_HeadlinesItem headlineItem) {
        CO_StoryItem si = new CO_StoryItem();

        try{
            si.headline = headlineItem.title;
            si.content = headlineItem.summary;
            si.date = headlineItem.time;
            si.shareLink = headlineItem.shareLink;
            si.content_type = headlineItem.content_type;
            si.image = headlineItem.image;
            si.omni = headlineItem.omni;

            if (headlineItem.content_type.contains("polar_")) {
                si.polarLabelPicture = headlineItem.polarLabelPicture;
            }

            CO_MediaItem smi = new CO_MediaItem();
            smi.headline = headlineItem.title;
            smi.link = headlineItem.link;
            smi.duration = headlineItem.duration;
            smi.omni = headlineItem.omni;
            smi.content_type = headlineItem.content_type;
            si.related_video = smi;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return si;
    }

}
