/*
 * Fetches a comment count for an id from the Graph endpoint on the shared feed queue and hands it
 * to a FacebookCommentListener. A successful response is decoded with the charset from its
 * headers. A failed one falls back to whatever the queue's cache holds for that URL. Both paths
 * end in getCommentCount, which calls the listener. Nothing is sent, and null is returned, when
 * PSDMVolleyBoss.isOnline is false or the id is blank.
 */
package com.example.news12volleydownloader;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import requestobjects.CacheEntryRequest;

public class PSDMFacebookComment {
	
	private static final String COMMENT_URL = "https://graph.facebook.com/?id=";
	
	public static Request getFacebookCount(String facebookCommentingId, final FacebookCommentListener listener) {
		
		CacheEntryRequest nRequest = null;
		
		// The id must not be null, because trim is called on it before the request is built.
		if (PSDMVolleyBoss.isOnline && !facebookCommentingId.trim().equals("")) {
			
			CacheEntryRequest.CacheEntrySuccessListener success = new CacheEntryRequest.CacheEntrySuccessListener() {
				
				public void onSuccess(String url, Cache.Entry entry) {
					
					try {
						String result = new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders));
						
						getCommentCount(result, listener);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			
			CacheEntryRequest.CacheEntryFailureListener failure = new CacheEntryRequest.CacheEntryFailureListener() {
				
				public void onErrorSFResponse(String failingURL, CacheEntryRequest request, VolleyError error) {
					
					// On a network failure, any data the cache still holds for the URL is used, so
					// a stale count is reported instead of nothing.
					Cache.Entry cacheEntry = PSDMVolleyBoss.mFeedQueue.getCache().get(failingURL);
					
					if (cacheEntry != null && cacheEntry.data != null) {
							
							try {
								
								String result = new String(cacheEntry.data, HttpHeaderParser.parseCharset(cacheEntry.responseHeaders));
								
								getCommentCount(result, listener);
								
							} catch (Exception e) {
								e.printStackTrace();
								
								Log.w("News12Downloader", "Failed to get comment count. " + new ParseError(e));
							}
					} else {
						Log.w("News12Downloader", "Failed to get comment count. " + error);
					}
				};

				@Override
				public void onErrorResponse(VolleyError volleyError) {}
			};
			
			// Uri.encode percent-encodes the id so it can be placed safely as the query value.
			String url = COMMENT_URL + Uri.encode(facebookCommentingId);
			nRequest = new CacheEntryRequest(url, true, success, failure);
			
			nRequest.setShouldCache(true);
			nRequest.setTag("feeds");
			// A retry count of 0 means a single attempt, so the backoff multiplier has no effect.
			nRequest.setRetryPolicy(new DefaultRetryPolicy(PSDMVolleyBoss.DEFAULT_RETRYTIMEOUT, 0, 1f));
			
			PSDMVolleyBoss.mFeedQueue.add(nRequest);
		}
		
		return nRequest;
	}
	
	public static interface FacebookCommentListener {
		public void count(int commentCount);
	}
	
	public static void getCommentCount(String result, FacebookCommentListener listener) {
		
		try {
			
			JSONObject commentObject = new JSONObject(result);

			// optInt gives -1 when "comments" is missing or not numeric, and that case reports 0.
			// For example, {"comments":5} calls count(5) and {"id":"x"} calls count(0). Malformed
			// JSON reaches the catch instead, and the listener is never called.
			int commentCount = commentObject.optInt("comments", -1);
			
			if (commentCount != -1) {
				listener.count(commentCount);
			} else {
				listener.count(0);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
