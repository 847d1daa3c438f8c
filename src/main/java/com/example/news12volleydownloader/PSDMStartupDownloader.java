/*
 * Loads a region's navigation feed, derives the list of swipeable section fronts from it, then
 * fetches and parses each front and reports the outcome to one PSDMStartupListener. startup resets
 * state and starts the chain. getNavigationFeed picks cache or network, and parseNavigationFeed
 * builds the navigation list and calls findSectionFronts. That method queues one request per
 * front, identified by index. Each front ends either parsed or as an empty placeholder, and
 * checkForAllSectionFronts counts both until the total is reached, then fails or completes the
 * run. Failed requests fall back to cached data, retry counters bound refetching, and the queue,
 * context, region and online flag are shared statics from PSDMVolleyBoss.
 */
package com.example.news12volleydownloader;

import android.util.Log;
import android.util.SparseIntArray;

import com.android.volley.Cache;
import com.android.volley.Cache.Entry;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.example.news12volleydownloader.customobjects.CO_Alerts;
import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.example.news12volleydownloader.customobjects.CO_TickerItem;
import com.example.news12volleydownloader.sortfunctions.CommonParsers;
import com.example.news12volleydownloader.sortfunctions.PSDMSortAdverts;
import com.example.news12volleydownloader.sortfunctions.PSDMSortSectionFront;
import com.example.news12volleydownloader.sortfunctions.PSDMSortTicker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import requestobjects.CacheEntryRequest;
import requestobjects.CacheEntryRequest.CacheEntryFailureListener;
import requestobjects.CacheEntryRequest.CacheEntrySuccessListener;
import requestobjects.SectionFrontRequest;
import requestobjects.StartupRequest;

import static com.example.news12volleydownloader.PSDMVolleyBoss.DEFAULT_RETRYTIMEOUT;
import static com.example.news12volleydownloader.PSDMVolleyBoss.isOnline;
import static com.example.news12volleydownloader.PSDMVolleyBoss.mContext;
import static com.example.news12volleydownloader.PSDMVolleyBoss.mFeedQueue;
import static com.example.news12volleydownloader.PSDMVolleyBoss.mRegion;

/**
 * Each startup call resets the counters and once-only flags below, so a reused instance begins
 * each run from zero; results reach the caller only through the listener passed to startup.
 */
public class PSDMStartupDownloader {

	// LISTENER DECLERATIONS

	private PSDMStartupListener mExternalListener;

	/**
	 * Receives the outcome of a run; mToldYouAlready and mToldYouError limit completelyFinished
	 * and downloadFailed to one call each per run, and cancelStartup calls downloadCancelled.
	 */
	public interface PSDMStartupListener {
		void completelyFinished(ArrayList<CO_NavigationItem> navi,
				ArrayList<CO_SectionFront> section);

		void downloadFailed(DownloaderException e);

		void downloadCancelled();
	}

	public interface RefreshListener {
		void refreshComplete(CO_SectionFront pNewSectionFront,
				CO_Alerts pNewAlerts);

		void refreshFailed(DownloaderException e);

		void refreshCancelled();
	}

	/**
	 * Passed to every section-front request; position is the front's index into the parallel URL,
	 * category, type and subtitle lists, so the result lands in the matching slot.
	 */
	public interface SectionFrontDownloadedListener {
		void downloaded(String result, int position, boolean wasForRefresh);
	}

	/**
	 * Carries the failing URL and index so the handler can parse a cached copy of that front or
	 * count the failure against that index; the plain onErrorResponse is left empty in the handler
	 * below.
	 */
	public interface SectionFrontFailedListener extends Response.ErrorListener {
		void onError(VolleyError error, String failingUrl, int position,
				boolean wasForRefresh);
	}

	private SectionFrontDownloadedListener mSectionFrontSuccessListener;
	private SectionFrontFailedListener mSectionFrontErrorListener;

	/**
	 * Typed callbacks for feeds other than navigation and section fronts; the type tells the
	 * shared handler which parser to run.
	 */
	public interface StartupFeedListener {
		void feedDownloaded(STARTUP_FEED_TYPE pType, String pResponse);
	}

	public interface ErrorListenerWithType extends Response.ErrorListener {
		void onError(String failedUrl, VolleyError error,
				STARTUP_FEED_TYPE pType, boolean wasForRefresh);
	}

	private StartupFeedListener mOtherFeedSuccessListener;
	private ErrorListenerWithType mOtherFeedErrorListener;

	/**
	 * Of these, only ticker has handling in the other-feed code; navigation and section fronts use
	 * their own paths.
	 */
	public enum STARTUP_FEED_TYPE {
		navigation, sectionfront, ticker;
	}

	// HOUSEKEEPING VAR's
	private final int MAX_RETRIES = 3;
	private String LOG = "StartupDownloader";

	// RESULTING DATA
	private ArrayList<CO_NavigationItem> _naviObject;
	/**
	 * Results by index, matching _sectionFrontUrls; prefilled with nulls so out-of-order responses
	 * can set their own slot.
	 */
	private ArrayList<CO_SectionFront> _sectionFronts = new ArrayList<CO_SectionFront>();
	private ArrayList<CO_TickerItem> _tickers;

	// DOWNLOAD OBJECTS
	private PSDMSortSectionFront mSectionFrontParser;
	/**
	 * Failure count per section-front index, recreated in findSectionFronts.
	 */
	private SparseIntArray mSectionFrontAttempts;
	/**
	 * Failure count per other-feed type, recreated in startup; a missing key is read as zero.
	 */
	private HashMap<STARTUP_FEED_TYPE, Integer> mOtherErrorCount;
	/**
	 * The feed queue's cache, read directly to choose between cached and network data and as a
	 * fallback when a request fails.
	 */
	private Cache mCache;

	// DOWNLOAD URLS
	private String mNaviURL = "http://{region}.feeds.example/iosfeeds/?view=navigation";

	/**
	 * Parallel with _sectionFrontCats, _sectionFrontType and _sectionFrontSubs: the same index
	 * describes the same section front.
	 */
	private ArrayList<String> _sectionFrontUrls = new ArrayList<String>();

	// OTHER SECTIONFRONT STUFF
	private ArrayList<String> _sectionFrontCats = new ArrayList<String>();
	private ArrayList<String> _sectionFrontType = new ArrayList<String>();
	private ArrayList<String> _sectionFrontSubs = new ArrayList<String>();
	/**
	 * Set once every front is settled, or when there are none; areAllFeedsDownloaded completes the
	 * run only while it is true.
	 */
	private Boolean mHaveAllSectionFronts = false;
	/**
	 * Number of fronts queued; successes plus failures reaching this count ends the section-front
	 * phase.
	 */
	private int mSectionFrontTotaled = 0;
	private Integer mSectionFrontSuccess = 0;
	private Integer mSectionFrontFailure = 0;
	/**
	 * Counts network failures of the navigation feed; the third one stops retrying.
	 */
	private Integer mNavigationAttempts = 0;

	// USED FOR RETURNING DATA TO EXT LISTENER
	public Boolean mToldYouAlready = false;
	/**
	 * Guards giveExternalError so downloadFailed is sent once per run, as mToldYouAlready does for
	 * completelyFinished.
	 */
	public Boolean mToldYouError = false;

	/**
	 * Begins a run, after which everything proceeds through queue callbacks.
	 */
	public void startup(PSDMStartupListener listener) {

		Log.d(LOG, "Download startup - Online: " + isOnline);

		// The online flag read by every cache-or-network decision is refreshed here, once per run.
		if (NetworkListener.isConnected(mContext))
			isOnline = true;
		else
			isOnline = false;

		mExternalListener = listener;
		mCache = mFeedQueue.getCache();
		mToldYouAlready = false;
		mToldYouError = false;
		mOtherErrorCount = new HashMap<STARTUP_FEED_TYPE, Integer>();

		mNavigationAttempts = 0;
		mSectionFrontTotaled = 0;
		mSectionFrontSuccess = 0;
		mSectionFrontFailure = 0;
		mNavigationAttempts = 0;

		// Must run before getNavigationFeed, which uses mNaviURL as both request URL and cache
		// key.
		setupURLS();

		getNavigationFeed();
	}

	/**
	 * A {region} placeholder in a URL set here is replaced on the next startup call; a URL without
	 * one is used as given.
	 */
	public void setNavigationURL(String pURL) {
		mNaviURL = pURL;
	}

	/**********************************************************************************
	 * 
	 * URLS
	 * 
	 **********************************************************************************/

	private void setupURLS() {
		// After the first startup the field no longer holds the placeholder, so later runs keep
		// the first region unless setNavigationURL supplies a fresh template.
		mNaviURL = mNaviURL.replace("{region}", mRegion);
	}

	/**********************************************************************************
	 * 
	 * Navigation Feed
	 * 
	 **********************************************************************************/

	private void getNavigationFeed() {

		// In Volley, isExpired means the entry's ttl has passed and refreshNeeded means its
		// softTtl has passed. Online, an expired entry is dropped and fetched fresh, a stale one
		// is refetched with forRefresh set, and a fresh one is parsed; offline, any cached entry
		// is parsed whatever its age.
		Cache.Entry entry = mCache.get(mNaviURL);

		if (entry != null) {
			if (isOnline) {
				if (entry.isExpired()) {
					Log.d(LOG, "Cache Expired....");
					mCache.remove(mNaviURL);
					downloadNavigationFeed(false);
					return;
				} else if (entry.refreshNeeded()) {
					Log.d(LOG, "Cache Needs Refreshing....");
					downloadNavigationFeed(true);
					return;
				}
			}

			Log.d(LOG, "use Cache....");
			// Cached bytes are decoded with the platform default charset, while network data uses
			// the charset from the response headers.
			parseNavigationFeed(new String(entry.data), true);
		} else {
			Log.d(LOG, "No Cache....");
			downloadNavigationFeed(false);
		}
	}

	/**
	 * forRefresh only changes what navigationFeedFailure does once the retries run out.
	 */
	private void downloadNavigationFeed(final boolean forRefresh) {

		Log.d(LOG, "Downloading Navigation Feed...." + mNaviURL);

		CacheEntrySuccessListener successListener = new CacheEntrySuccessListener() {
			@Override
			public void onSuccess(String url, Entry cacheEntry) {
				try {
					String result = new String(cacheEntry.data,
							HttpHeaderParser
									.parseCharset(cacheEntry.responseHeaders));
					parseNavigationFeed(result, false);
				} catch (Exception e) {
					e.printStackTrace();
					// A charset or other unexpected failure is reported as a network failure, so
					// it uses up a navigation attempt.
					navigationFeedFailure(new ParseError(e), forRefresh, false);
				}

			}
		};

		CacheEntryFailureListener errorListener = new CacheEntryFailureListener() {
			@Override
			public void onErrorResponse(VolleyError error) {}
			public void onErrorSFResponse(String failingUrl,CacheEntryRequest pRequest,VolleyError pVolleyError){
				// On a network failure any cached copy is parsed, even an expired one; only when
				// none exists does the failure count toward retries.
				Entry cacheEntry=mCache.get(failingUrl);
				if (cacheEntry!=null&&cacheEntry.data!=null){
					try{
				String result= new String(cacheEntry.data,HttpHeaderParser.parseCharset(cacheEntry.responseHeaders));
					parseNavigationFeed(result,false);
					}catch(Exception e){
						e.printStackTrace();
						navigationFeedFailure(new ParseError(e),forRefresh,false);
					}
				}else{
					navigationFeedFailure(pVolleyError, forRefresh, false);
				}
					
			};
		};

		CacheEntryRequest nRequest = new CacheEntryRequest(mNaviURL, true,
				successListener, errorListener);
		// Volley caching is off and the policy allows zero Volley retries with backoff 1.0, so
		// refetching happens only through this class's own counters.
		nRequest.setShouldCache(false);
		// The shared tag lets cancelStartup, downloadingComplete and giveExternalError cancel
		// every request of the run at once.
		nRequest.setTag("startup");
		nRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_RETRYTIMEOUT, 0,
				1.0f));
		mFeedQueue.add(nRequest);

	}

	/**
	 * Both bad JSON text and bad structure become FileNoGoodException, which the outer catch turns
	 * into a failure with wasForRefresh false.
	 */
	private void parseNavigationFeed(String result, boolean wasFromCache) {

		Log.i(LOG, "Parsing Navigation Feed "
				+ (wasFromCache ? "from cache" : "from internet"));

		try {

			JSONObject jObj;

			try {

				jObj = new JSONObject(result);

			} catch (JSONException e) {

				e.printStackTrace();
				throw new FileNoGoodException(
						"Could not parse downloaded navigation result downloaded into JSON");

			}

			try {

				// A missing content array throws JSONException and is reported like unparseable
				// text.
				JSONArray content = jObj.getJSONArray("content");

				ArrayList<CO_NavigationItem> navigationObj = new ArrayList<CO_NavigationItem>();

				CommonParsers commonParser = new CommonParsers();

				int conLen = content.length();

				// Shared by top-level items and subsections in document order: items A (swipe
				// yes), B (swipe no, subsections B1 and B2 both yes) and C (swipe yes) get A=0,
				// B1=1, B2=2, C=3.
				int mViewPagerIndex = 0; // For swipeable sections

				for (int navIndex = 0; navIndex < conLen; navIndex++) {

					CO_NavigationItem newObj = new CO_NavigationItem();

					JSONObject currentObj = (JSONObject) content.get(navIndex);

					// Missing keys become empty strings, so the equals checks here and in
					// findSectionFronts never see null.
					newObj._title = currentObj.optString("title", "");
					newObj._link = currentObj.optString("link", "");
					newObj._type = currentObj.optString("type", "");
					newObj._swipe = currentObj.optString("swipe", "");

					if (newObj._swipe.equals("yes")) {
						newObj._viewPagerIndex = mViewPagerIndex;
						mViewPagerIndex++;
					}

					// Only top-level items get omniture data; subsections are built without it.
					newObj._omni = commonParser
							.parseOmniture(currentObj
									.optJSONObject("omniture"));

					JSONArray subsectionObject = currentObj
							.optJSONArray("subsections");

					if (subsectionObject != null) {

						ArrayList<CO_NavigationItem> subsectionsList = new ArrayList<CO_NavigationItem>();

						int subLen = subsectionObject.length();

						for (int subIndex = 0; subIndex < subLen; subIndex++) {

							JSONObject currentSubSec = (JSONObject) subsectionObject
									.get(subIndex);

							CO_NavigationItem subSec = new CO_NavigationItem();

							subSec._title = currentSubSec.optString("title", "");
							subSec._link = currentSubSec.optString("link", "");
							subSec._type = currentSubSec.optString("type", "");
							subSec._swipe = currentSubSec
									.optString("swipe", "");

							if (subSec._swipe.equals("yes")) {
								subSec._viewPagerIndex = mViewPagerIndex;
								mViewPagerIndex++;
							}

							subsectionsList.add(subSec);

						}

						newObj._subsections = subsectionsList;

					}

					navigationObj.add(newObj);

				}

				// Assigned only after the whole array parsed, so a failure midway leaves the field
				// as it was.
				_naviObject = navigationObj;

			} catch (JSONException ex) {

				ex.printStackTrace();
				throw new FileNoGoodException(
						"Could not parse downloaded navigation result downloaded into JSON");

			}

			if (_naviObject == null) {

				Log.e(LOG,
						"You called findSectionFronts yet the navigation object was null (Cached: "
								+ wasFromCache + ")");
				navigationFeedFailure(new ParseError(), false, wasFromCache);

			} else
				findSectionFronts();

		} catch (FileNoGoodException e) {
			Log.e(LOG,
					"Failed parsing navigation feed. From cache - "
							+ wasFromCache);
			e.printStackTrace();
			// A failed cached copy takes the cache branch of navigationFeedFailure, which drops
			// the entry and downloads again when online.
			navigationFeedFailure(new ParseError(e), false, wasFromCache);
		}
	}

	/**
	 * A failed cached copy is removed so the next attempt downloads, or the run fails when
	 * offline. A network failure increments mNavigationAttempts: the first and second go back
	 * through getNavigationFeed; the third gives up, except that a refresh with a cached entry
	 * parses that entry instead.
	 */
	private void navigationFeedFailure(VolleyError ve, boolean wasForRefresh,
			boolean wasCache) {

		try {

			Log.e(LOG, "Volley Error (" + wasForRefresh + ") - "
					+ ve.getMessage());

			if (wasCache) {

				mCache.remove(mNaviURL);

				if (isOnline) {
					downloadNavigationFeed(false);
				}

				else {

					giveExternalError(ve);

				}

			} else {

				synchronized (mNavigationAttempts) {

					mNavigationAttempts++;

					if (mNavigationAttempts >= MAX_RETRIES) {

						if (wasForRefresh) {

							Cache.Entry entry = mCache.get(mNaviURL);

							// This parse passes wasFromCache true, so if it fails the entry is
							// removed and, online, downloaded once more.
							if (entry != null)

								parseNavigationFeed(new String(entry.data),
										true);

							else {
								mCache.remove(mNaviURL);
								giveExternalError(ve);
							}

						} else

							giveExternalError(ve);

					} else

						getNavigationFeed();

				}
			}
		} catch (Exception e) {

			// Any exception during this handling still ends the run with the original error.
			e.printStackTrace();

			giveExternalError(ve);

		}
	}

	/**********************************************************************************
	 * 
	 * Section Front
	 * 
	 **********************************************************************************/

	private void findSectionFronts() {

		// Rebuilds the parallel lists from the navigation items. An item with subsections
		// contributes its leading swipeable subsections under the parent's title; an item without
		// any contributes itself if swipeable, with its title as both category and subtitle.
		mSectionFrontParser = new PSDMSortSectionFront();
		mSectionFrontAttempts = new SparseIntArray();
		_sectionFrontUrls = new ArrayList<String>();
		_sectionFrontCats = new ArrayList<String>();
		_sectionFrontType = new ArrayList<String>();
		_sectionFrontSubs = new ArrayList<String>();

		for (CO_NavigationItem navi : _naviObject) {

			// Subsections S1 yes, S2 no, S3 yes add only S1, because the break skips S3; the
			// parent's own swipe flag is not checked on this path.
			if (navi._subsections.size() > 0)

				for (CO_NavigationItem sub : navi._subsections) {

					if (sub._swipe.equals("yes")) {
						_sectionFrontUrls.add(sub._link);
						_sectionFrontCats.add(navi._title);
						_sectionFrontType.add(sub._type);
						_sectionFrontSubs.add(sub._title);
					} else
						break;

				}

			else if (navi._swipe.equals("yes")) {
				_sectionFrontUrls.add(navi._link);
				_sectionFrontCats.add(navi._title);
				_sectionFrontType.add(navi._type);
				_sectionFrontSubs.add(navi._title);
			}

		}

		Log.i(LOG, "Number of section fronts: " + _sectionFrontUrls.size());

		addSectionFrontUrlsToQueue();

	}

	private void addSectionFrontUrlsToQueue() {

		// Clearing the flag and counts here makes completion wait for every front queued below.
		mHaveAllSectionFronts = false;

		mSectionFrontTotaled = _sectionFrontUrls.size();
		mSectionFrontSuccess = 0;
		mSectionFrontFailure = 0;

		mSectionFrontParser = new PSDMSortSectionFront();

		mSectionFrontSuccessListener = new SectionFrontDownloadedListener() {

			@Override
			public void downloaded(String result, int position,
					boolean wasForRefresh) {
				// Passes wasFromCache false, so a parse failure counts as a network failure for
				// that index.
				parseSectionFront(result, position, false);
			}
		};

		mSectionFrontErrorListener = new SectionFrontFailedListener() {

			@Override
			public void onError(VolleyError error, String failingUrl,
					int position, boolean wasForRefresh) {
				// Same fallback as the navigation feed: a cached copy is parsed if present;
				// otherwise the failure is counted against this index.
				Entry entry = mCache.get(failingUrl);

				if (entry != null && entry.data != null) {
					try {
						String result = new String(entry.data,
								HttpHeaderParser
										.parseCharset(entry.responseHeaders));
						parseSectionFront(result, position, false);
					} catch (Exception e) {
						e.printStackTrace();
						sectionFrontFailed(new ParseError(e), position, wasForRefresh, false);
					}
				} else {
					sectionFrontFailed(error, position, wasForRefresh, false);
				}

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		};

		// One null per front, so results arriving in any order are placed with set at their own
		// index.
		_sectionFronts = new ArrayList<CO_SectionFront>();

		int sectionFrontCount = _sectionFrontUrls.size();

		if (sectionFrontCount > 0) {

			int i;

			// Create array so sectionfronts can be put in any place

			for (i = 0; i < sectionFrontCount; i++) {

				_sectionFronts.add(null);

			}

			// Some fronts parse from cache during this loop, before later ones are queued; the
			// total is fixed beforehand, so the count cannot finish early.
			for (i = 0; i < sectionFrontCount; i++) {

				String sectionFrontUrl = _sectionFrontUrls.get(i);

				getSectionFront(sectionFrontUrl, i);

			}

		} else {

			// No section fronts!

			mHaveAllSectionFronts = true;

			Log.e(LOG, "No section fronts");

			// With no fronts the success threshold is never checked, and the run completes with an
			// empty section-front list.
			areAllFeedsDownloaded();

		}
	}

	/**
	 * Unlike the navigation feed, a front's cache entry is dropped and fully refetched once its
	 * softTtl has passed; offline, any cached entry is parsed.
	 */
	private void getSectionFront(String url, int position) {

		Cache.Entry entry = mCache.get(url);

		if (entry != null) {

			if (isOnline) {

				if (System.currentTimeMillis() >= entry.softTtl) {
					// Expired!
					mCache.remove(url);
					downloadSectionFront(url, position, false);
					return;
				} else if (entry.refreshNeeded()) {
					downloadSectionFront(url, position, true);
					return;
				}

			}

			Log.d(LOG, "Section Front " + position + " from cache");
			// Default-charset decoding, as with the cached navigation feed.
			parseSectionFront(new String(entry.data), position, true);

		} else
			downloadSectionFront(url, position, false);

	}

	/**
	 * All front requests share one parser and one pair of listeners; the position and refresh flag
	 * travel inside the request so each callback knows its slot.
	 */
	private void downloadSectionFront(final String url, final int position,
			final boolean wasForRefresh) {

		SectionFrontRequest sRequest = new SectionFrontRequest(Method.GET, url,
				mCache, position, wasForRefresh, mSectionFrontParser,
				mSectionFrontErrorListener,mSectionFrontSuccessListener);

		sRequest.setTag("startup");
		sRequest.setShouldCache(false);
		sRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_RETRYTIMEOUT, 0,
				1.0f));
		mFeedQueue.add(sRequest);

	}

	/**
	 * Fronts of type advertising use the adverts parser; all other types use the shared
	 * section-front parser.
	 */
	private void parseSectionFront(String data, int position,
			boolean wasFromCache) {

		try {

			CO_SectionFront p;

			if (_sectionFrontType.get(position).equals("advertising")) {

				PSDMSortAdverts parser = new PSDMSortAdverts();
				p = parser.parseAdverts(data);

			} else {

				p = mSectionFrontParser.parseSectionFront(data);

			}

			p._title = _sectionFrontCats.get(position);

			// Special-project types keep whatever subtitle their parser set; other types take the
			// subtitle from navigation.
			if (!_sectionFrontType.get(position).equals("specialproject")
					&& !_sectionFrontType.get(position)
							.equals("specialprojectb"))
				p._subTitle = _sectionFrontSubs.get(position);

			p._type = _sectionFrontType.get(position);

			String url = _sectionFrontUrls.get(position);

			p._url = url;

			// The updated time is the server date of the cached entry for this URL, if the cache
			// holds one.
			Entry e = mCache.get(url);

			if (e != null)

				p._updatedTime = e.serverDate;

			Log.i(LOG, "Section Front parsed: " + position);

			synchronized (_sectionFronts) {

				_sectionFronts.set(position, p);

			}

			synchronized (mSectionFrontSuccess) {

				// Counted before the check so this front is included in the total.
				mSectionFrontSuccess++;

			}

			checkForAllSectionFronts();

		} catch (FileNoGoodException e) {

			Log.e(LOG, "Section Front couldn't parse: " + position);
			e.printStackTrace();
			// Parse failures are never treated as refreshes, so they cannot reach the stale-cache
			// fallback in sectionFrontFailed.
			sectionFrontFailed(new ParseError(e), position, false,
					wasFromCache);

		}

	}

	/**
	 * A failed cached copy is refetched when online or replaced by an empty front when offline.
	 * For network failures, the count stored before this failure decides: 0 to 3 retry through
	 * getSectionFront. At the fifth failure, with a stored count of 4, it gives up, using the
	 * cached entry for a refresh and an empty front otherwise.
	 */
	private void sectionFrontFailed(VolleyError ve, int position,
			boolean wasForRefresh, boolean wasCache) {

		try {
			Log.e(LOG, "Section Front Volley Error (" + wasForRefresh + ") - "
					+ ve.getMessage());

			if (wasCache) {

				if (isOnline)
					downloadSectionFront(_sectionFrontUrls.get(position),
							position, false);
				else
					createEmptySectionFront(position);

			} else {

				int atmpts = mSectionFrontAttempts.get(position, 0);
				mSectionFrontAttempts.put(position, atmpts + 1);

				if (atmpts > MAX_RETRIES) {

					if (wasForRefresh) {

						Cache.Entry entry = mCache.get(_sectionFrontUrls
								.get(position));

						if (entry != null) {
							parseSectionFront(new String(entry.data), position,
									true);
						} else
							createEmptySectionFront(position);

					} else
						createEmptySectionFront(position);

				} else
					getSectionFront(_sectionFrontUrls.get(position), position);

			}
		} catch (Exception e) {

			// Any unexpected error still settles the slot, so the completion count can reach the
			// total.
			e.printStackTrace();

			createEmptySectionFront(position);

		}
	}

	/**
	 * Settles a slot as failed. The empty front keeps its category and subtitle, and the failure
	 * count moves toward the total.
	 */
	private void createEmptySectionFront(int position) {
		CO_SectionFront empty = new CO_SectionFront();
		empty._title = _sectionFrontCats.get(position);
		empty._subTitle = _sectionFrontSubs.get(position);
		synchronized (_sectionFronts) {
			_sectionFronts.set(position, empty);
		}
		synchronized (mSectionFrontFailure) {
			mSectionFrontFailure++;
		}
		checkForAllSectionFronts();
	}

	/**
	 * Decides only when successes plus failures equal the total. With five fronts, one success and
	 * four failures end the run with an error, while two or more successes complete it. With a
	 * single front even its success fails the run, since the threshold is min(1, total).
	 */
	private void checkForAllSectionFronts() {

		synchronized (mSectionFrontSuccess) {

			synchronized (mSectionFrontFailure) {
				Log.i(LOG, "Section Front Count: "
						+ (mSectionFrontSuccess + mSectionFrontFailure)
						+ " of " + mSectionFrontTotaled);
				if (mSectionFrontSuccess + mSectionFrontFailure == mSectionFrontTotaled)

					// ALL FRONTS HAVE BEEN ATTEMPTED. IF AT MOST 1 SUCCEEDED
					// THEN THROW ERROR
					if (mSectionFrontSuccess <= Math.min(1, mSectionFrontTotaled))

						giveExternalError(new VolleyError(new Exception(
								"Do not have enough section fronts")));

					else {

						// Guards against a second completion if this branch is reached again.
						synchronized (mHaveAllSectionFronts) {

							if (!mHaveAllSectionFronts) {

								mHaveAllSectionFronts = true;
								Log.i(LOG, "Have all section fronts");
								areAllFeedsDownloaded();

							}

						}
					}
			}
		}
	}

	/**********************************************************************************
	 * 
	 * Other Feeds (Tickers)
	 * 
	 **********************************************************************************/

	private void initDownloadListeners() {

		// Created once per instance and reused by every request from addFeedToQueue; only the
		// ticker type reaches a parser.
		if (mOtherFeedSuccessListener == null)

			mOtherFeedSuccessListener = new StartupFeedListener() {

				@Override
				public void feedDownloaded(STARTUP_FEED_TYPE pType, String pResult) {

					switch (pType) {

					case ticker:

						parseTicker(pResult, false);
						break;

					}

				}

			};

		if (mOtherFeedErrorListener == null)

			mOtherFeedErrorListener = new ErrorListenerWithType() {

				@Override
				public void onErrorResponse(VolleyError error) {

				}

				@Override
				public void onError(String failedUrl, VolleyError error,STARTUP_FEED_TYPE pType,boolean wasForRefresh) {
					
					// Cached-copy fallback as for section fronts; for types other than ticker the
					// data is decoded and then ignored.
					Entry entry = mCache.get(failedUrl);

					if (entry != null && entry.data != null) {
						try {
							String result = new String(entry.data,
									HttpHeaderParser
											.parseCharset(entry.responseHeaders));
							switch (pType) {
							default:
								break;
							case ticker:

								parseTicker(result, false);
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							otherFeedFailedDownload(new ParseError(e), pType, wasForRefresh, false);
						}
					} else {
						otherFeedFailedDownload(error, pType, wasForRefresh, false);
					}
					
				}
			};

	}

	/**
	 * Only prepares the listeners; no request is queued here.
	 */
	private void downloadOtherFeeds() {

		Log.d(LOG, "Downloading other feeds...");

		initDownloadListeners();

	}

	/**
	 * Same cache rule as getNavigationFeed, routed by type: past ttl means drop and refetch, past
	 * softTtl means refetch with the refresh flag, otherwise parse the cached text.
	 */
	private void getFeed(String pURL, STARTUP_FEED_TYPE pType) {

		Cache.Entry entry = mCache.get(pURL);

		if (entry != null) {

			if (isOnline) {

				if (entry.isExpired()) {

					mCache.remove(pURL);
					addFeedToQueue(pURL, pType, false);
					return;

				} else if (entry.refreshNeeded()) {
					addFeedToQueue(pURL, pType, true);
					return;
				}

			}

			Log.d(LOG, "Using Cache for " + pType);
			String cacheData = new String(entry.data);

			switch (pType) {

			case ticker:
				parseTicker(cacheData, true);
				break;
			}

		} else {

			Log.w(LOG, "No Cache for " + pType);

			addFeedToQueue(pURL, pType, false);

		}

	}

	private void addFeedToQueue(String url, STARTUP_FEED_TYPE type,
			boolean wasForRefresh) {

		Log.d(LOG, "Adding to queue: " + type);

		// The request carries its type so the shared listeners can route the result.
		StartupRequest request = new StartupRequest(Method.GET, url, mCache,
				wasForRefresh, type, mOtherFeedErrorListener,
				mOtherFeedSuccessListener);
		request.setTag("startup");
		request.setShouldCache(false);
		request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_RETRYTIMEOUT, 0,
				1.0f));
		mFeedQueue.add(request);
	}

	private void parseTicker(String result, boolean wasFromCache) {

		Log.i(LOG, "Parsing TICKER Feed...");

		try {

			PSDMSortTicker parser = new PSDMSortTicker();

			_tickers = parser.parseTickerData(result);

			// A successful ticker parse completes the run only if section fronts are already done;
			// otherwise it just logs.
			areAllFeedsDownloaded();

		} catch (FileNoGoodException e) {
			Log.e(LOG, "Failed parsing ticker - " + wasFromCache);
			e.printStackTrace();
			otherFeedFailedDownload(new ParseError(e), STARTUP_FEED_TYPE.ticker, false,
					wasFromCache);
		}

	}

	private void otherFeedFailedDownload(VolleyError ve, STARTUP_FEED_TYPE type,
			boolean wasForRefresh, boolean wasCache) {

		// No feed type maps to a URL here, so the retry paths are never taken
		boolean haveUrl = false;
		String url=null;
		
		switch (type) {
		
		}

		try {

			Log.e(LOG, type + " Volley Error (" + wasForRefresh + ") - "
					+ ve.getMessage());

			if (wasCache) {

				mCache.remove(url);

				if (isOnline) {
					if (haveUrl)
						addFeedToQueue(url, type, false);
					else 
						giveExternalError(ve);
				}

				else {

					giveExternalError(ve);

				}

			} else {

				// Counts failures per type; a stored count above MAX_RETRIES, which is reached at
				// the fifth failure, stops retrying.
				Integer atmpts = mOtherErrorCount.get(type);

				if (atmpts == null) {
					atmpts = 0;
				}

				mOtherErrorCount.put(type, atmpts + 1);

				if (atmpts > MAX_RETRIES) {

					if (wasForRefresh && haveUrl) {

						Entry entry = mCache.get(url);
						String data = new String(entry.data);
						if (entry != null) {
							switch (type) {
							case ticker:
								parseTicker(data, true);
								break;
							default:
								giveExternalError(ve);
								break;
							}
						} else {
							mCache.remove(url);
							giveExternalError(ve);
						}

					} else
						giveExternalError(ve);

				} else
					getFeed(url, type);

			}

		} catch (Exception e) {

			e.printStackTrace();

			giveExternalError(ve);

		}

	}

	/**********************************************************************************
	 * 
	 * Completion and support methods
	 * 
	 **********************************************************************************/

	public void cancelStartup() {
		// Cancels every queued request tagged startup before telling the listener.
		mFeedQueue.cancelAll("startup");
		mExternalListener.downloadCancelled();
	}

	private void areAllFeedsDownloaded() {

		// Proceeds only once mHaveAllSectionFronts is set.
		if (mHaveAllSectionFronts) {
			downloadingComplete();
		} else
			Log.w(LOG, "Not got everything yet");

	}

	private void downloadingComplete() {

		Log.i(LOG, "Downloaded all startup feeds");

		synchronized (mToldYouAlready) {

			// Once set, later calls do nothing, so completelyFinished is called at most once per
			// run.
			if (!mToldYouAlready) {
				mToldYouAlready = true;
				mExternalListener.completelyFinished(_naviObject, _sectionFronts);

				// Startup requests still in flight are cancelled once the result has been handed
				// over.
				mFeedQueue.cancelAll("startup");
				
				// Only the parallel lists are cleared; _naviObject and _sectionFronts stay as
				// handed to the listener.
				_sectionFrontUrls = new ArrayList<String>();
				_sectionFrontCats = new ArrayList<String>();
				_sectionFrontType = new ArrayList<String>();
				_sectionFrontSubs = new ArrayList<String>();
			}

		}
	}

	/**
	 * Reports the first error of a run and cancels its remaining requests; later errors are
	 * ignored because mToldYouError stays set until the next startup.
	 */
	private void giveExternalError(VolleyError ve) {

		synchronized (mToldYouError) {

			if (!mToldYouError) {

				mToldYouError = true;

				mFeedQueue.cancelAll("startup");

				mExternalListener
						.downloadFailed(PSDMErrorHandler.convertVolleyErrorToDownloadException(ve));

			}
		}
	}
}
