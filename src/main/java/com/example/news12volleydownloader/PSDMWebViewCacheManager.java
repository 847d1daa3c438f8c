/*
 * Loads a batch of URLs as strings and returns them in input order through one onSuccess call.
 * Each URL is served from the feed queue's cache when an entry exists and is not expired, or from
 * any entry while offline; otherwise a GET tagged "cache" goes on PSDMVolleyBoss.mFeedQueue. Every
 * index ends up either successful (the body) or failed (an empty string), and checkFinished fires
 * onSuccess once successes plus failures equal the total. A failed request first falls back to a
 * cached entry, then retries through getCache, and gives up after five failures at one index.
 */
package com.example.news12volleydownloader;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.ArrayList;

import requestobjects.WebViewCacheRequest;

public class PSDMWebViewCacheManager {
	private static PSDMWebViewCacheListener mListener;
	private static Cache mCache;
	private static Integer mDownloadTotal = 0, mDownloadCount = 0, mDownloadFails = 0;
	private static WebViewCacheDownloadListener mDownloadListener;
	private static ErrorListenerWithIndex mErrorListener;
	private static SparseIntArray mRetries;
	private static SparseArray<String> mLinks;
	private static ArrayList<String> mCacheList;

	
	public static void downloadOtherCache(ArrayList<String> cacheLinks,
			PSDMWebViewCacheListener listener) {
		try {
			// init cancels any earlier batch's "cache" requests and resets all state, so only one
			// batch is tracked at a time.
			init(listener);
			int total = cacheLinks.size();
			synchronized (mDownloadTotal) {
				mDownloadTotal = total;
			}
			mDownloadCount = 0;
			mDownloadFails = 0;
			// Each slot gets a null placeholder before getCache runs, because a cache hit calls
			// downloadSuccessful synchronously and set(i) needs the slot to exist; with an empty
			// list, no request runs and no callback fires.
			for(int i=0;i<total;i++){
				mCacheList.add(null);
				mLinks.put(i, cacheLinks.get(i));
				getCache(cacheLinks.get(i),i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void init(PSDMWebViewCacheListener listener){
		try {
			PSDMVolleyBoss.mFeedQueue.cancelAll("cache");
			mListener = listener;
			mCache = PSDMVolleyBoss.mFeedQueue
					.getCache();
			mLinks = new SparseArray<String>();
			mRetries = new SparseIntArray();
			mCacheList = new ArrayList<String>();
			mDownloadCount = 0;
			mDownloadFails = 0;
			mDownloadTotal = 0;
			
			mDownloadListener = new WebViewCacheDownloadListener() {
				@Override
				public void onResponse(String response, int position) {
					downloadSuccessful(response, position);
				}

				@Override
				public void onResponse(String response) {
				}
			};

			mErrorListener = new ErrorListenerWithIndex() {
				@Override
				public void onError(String failedURL, VolleyError error,
						int objectTag) {
					// On a network error, any stored entry for the URL is decoded with the charset
					// from its response headers and counts as a success.
					Cache.Entry entry = mCache.get(failedURL);
					if (entry != null && entry.data != null) {
						String parsed;
						try {
							parsed = new String(entry.data,
									HttpHeaderParser
											.parseCharset(entry.responseHeaders));
							downloadSuccessful(parsed, objectTag);
						} catch (Exception e) {
							e.printStackTrace();
							downloadFailed(new ParseError(e), objectTag, false);
						}
					} else {
						downloadFailed(error, objectTag, false);
					}
				}

				@Override
				public void onErrorResponse(VolleyError error) {
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface PSDMWebViewCacheListener {
		public void onSuccess(Object response);

		public void onFailure(DownloaderException ex);
		
		public void onCancelled();
	}
	
	public interface ErrorListenerWithIndex extends Response.ErrorListener{
		public void onError(String failedURL,VolleyError error,int objectTag);
	}
	public interface WebViewCacheDownloadListener extends Response.Listener<String>{
		public void onResponse(String response, int objectTag);
	}
	
	private static void getCache(String myURL, int objectTag){
		try {
			Cache.Entry entry = mCache.get(myURL);
			if (entry != null) {
				// While offline, an expired entry is still used; while online, an expired entry is
				// removed and downloaded again.
				if (PSDMVolleyBoss.isOnline) {
					if (entry.isExpired()) {
						Log.e("PSDMWebViewCacheManager","WebViewCache " + objectTag+ " Expired");
						mCache.remove(myURL);
						downloadCache(myURL, objectTag);
						return;
					}else{
						Log.d("PSDMWebViewCacheManager", "WebViewCache "+objectTag+" Hasn't Expired");
					}
				}
				Log.d("PSDMWebViewCacheManager", "WebViewCache "+objectTag+" using cache");
				// Cached bytes are decoded with the platform default charset here, unlike the
				// error path, which uses the header charset.
				String parsed = new String(entry.data);
				downloadSuccessful(parsed, objectTag);
			} else {
				Log.d("PSDMWebViewCacheManager", "WebViewCache "+objectTag+" has no cache!");
				downloadCache(myURL,objectTag);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static void downloadCache(String myURL, int objectTag){
		try {
			WebViewCacheRequest request = new WebViewCacheRequest(
					Request.Method.GET, myURL, objectTag, mCache,
					mErrorListener, mDownloadListener);
			// The "cache" tag is what lets init cancel an unfinished batch.
			request.setTag("cache");
			request.setShouldCache(false);
			// The request gets a 5000 ms timeout, no Volley-level retries and a backoff multiplier
			// of 1; retries are counted per index in downloadFailed instead.
			request.setRetryPolicy(new DefaultRetryPolicy(
					PSDMVolleyBoss.DEFAULT_RETRYTIMEOUT,
					0, 1));
			Log.d("PSDMWebViewCacheManager","Queueing "+myURL);
			PSDMVolleyBoss.mFeedQueue.add(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static void downloadSuccessful(String successString, int objectTag){
		try {
			Log.i("PSDMWebViewCacheManager", "Successful webviewcache "+objectTag);
			synchronized (mLinks) {
				mCacheList.set(objectTag, successString);
			}
			synchronized (mDownloadCount) {
				mDownloadCount++;
			}
			checkFinished();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static void downloadFailed(VolleyError e, int objectTag,
			boolean savePerm) {
		try {
			Log.e("PSDMWebViewCacheManager", "WebCache "+objectTag+"  Error - "+ e.getMessage());
			if (savePerm) {
				mCache.remove(mLinks.get(objectTag, ""));
				createEmptyResponse(objectTag);
			} else {
				// Attempts are counted before the check; failures with counts 0 to 3 retry, so the
				// fifth failure at one index reports onFailure and fills an empty slot.
				int atmpts = mRetries.get(objectTag, 0);
				mRetries.put(objectTag, atmpts + 1);
				if (atmpts > 3) {
					mListener.onFailure(PSDMErrorHandler
							.convertVolleyErrorToDownloadException(e));
					createEmptyResponse(objectTag);
				} else {
					getCache(mLinks.get(objectTag, ""), objectTag);
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
			createEmptyResponse(objectTag);
		}
	}
	/**
	 * A failed index is stored as an empty string and counted as a failure, so the batch can still
	 * complete.
	 */
	private static void createEmptyResponse(int objectTag){
		try {
			mCacheList.set(objectTag, "");
			synchronized (mDownloadFails) {
				mDownloadFails = mDownloadFails + 1;
			}
			checkFinished();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static void checkFinished() {
		try {
			synchronized (mDownloadCount) {
				Log.e("PSDMWebViewCacheManager", "Finished "
						+ mDownloadCount + " / " + mDownloadFails
						+ " = " + mDownloadTotal);
				synchronized (mDownloadFails) {
					synchronized (mDownloadTotal) {
						// Completion needs every index accounted for; onFailure may already have
						// fired for some indexes before this onSuccess delivers the full list.
						if (mDownloadCount + mDownloadFails == mDownloadTotal) {
							if(mListener != null)
								mListener.onSuccess(mCacheList);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
