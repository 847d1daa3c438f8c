/*
 * Downloads one media feed at a time, which can be a photo front, video front, photo album or
 * phone media, and delivers the parsed object to a PSDMFeedManager.PSDMFeedListener. Each public
 * getter first stores the listener, URL and feed kind in fields and then calls downloadFeed.
 * downloadFeed cancels any request still in flight and queues a new CacheEntryRequest. Success
 * data, or cached data after a failure, goes to parseResult, which uses mDownloadingWhat to pick
 * the parser. Errors go through PSDMErrorHandler to onFailure. The callbacks read these shared
 * fields when they run, so a new getter call changes how a pending response would be handled.
 */
package com.example.news12volleydownloader;

import android.content.Context;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.example.news12volleydownloader.customobjects.CO_MediaFront;
import com.example.news12volleydownloader.sortfunctions.PSDMSortPhoneMedia;
import com.example.news12volleydownloader.sortfunctions.PSDMSortPhotos;
import com.example.news12volleydownloader.sortfunctions.PSDMSortVideos;

import org.json.JSONObject;

import requestobjects.CacheEntryRequest;

public class PSDMMediaFeedManager 
{	
	private Context mContext;
	
	private PSDMFeedManager.PSDMFeedListener mListener;

	private String mUrl;

	/**
	 * Chooses which parser parseResult applies to the downloaded JSON.
	 */
	private enum FEED {
		PHOTO, PHOTOALBUM, VIDEO, PHONEMEDIA
	}

	private FEED mDownloadingWhat = null;

	/**
	 * The request currently in flight. The callbacks and cancelDownload clear it, so
	 * cancelDownload reports onCancelled only while a download is pending.
	 */
	private Request<?> mRequest;
	
	public PSDMMediaFeedManager(Context ctx) {
		mContext = ctx;
	}
	
	public void getMediaFrontFeed(String url, boolean isPhoto, final PSDMFeedManager.PSDMFeedListener listener) {
		// Photo or video front
		mListener = listener;
		// The {region} placeholder is filled from PSDMVolleyBoss.mRegion. Album URLs (getMediaAlbumFeed)
		// are used unchanged.
		mUrl = url.replace("{region}", PSDMVolleyBoss.mRegion);
		
		// isPhoto selects the photo-front parser, and false selects the video-front parser.
		if (isPhoto) {
			mDownloadingWhat = FEED.PHOTO;
		} else {
			mDownloadingWhat = FEED.VIDEO;
		}
		
		downloadFeed("feeds", true, true);
	}
	
	public void getMediaPhoneFrontFeed(String url, final PSDMFeedManager.PSDMFeedListener listener) {
		// Phone Media
		mListener = listener;
		mUrl = url.replace("{region}", PSDMVolleyBoss.mRegion);
		mDownloadingWhat = FEED.PHONEMEDIA;
		
		downloadFeed("feeds", true, true);
	}
	
	public void getMediaAlbumFeed(String url, final PSDMFeedManager.PSDMFeedListener listener) {
		// Photo album
		mListener = listener;
		mUrl = url;
		mDownloadingWhat = FEED.PHOTOALBUM;
		
		downloadFeed("feeds", true, true);
	}

	// **************************************************
	// MEDIA DOWNLOADER
	// **************************************************
	private void downloadFeed(String saveLocation, boolean cacheFirst, boolean downloadIfNoCache) {
		
		// Cancelling the old request stops its response from being parsed with the URL and feed
		// kind that the new call just wrote into the fields.
		if (mRequest != null) {
			mRequest.cancel();
		}
		
		Log.e("Morgan", "mUrl: " + mUrl);
		
		CacheEntryRequest.CacheEntrySuccessListener success = new CacheEntryRequest.CacheEntrySuccessListener() {
			
			public void onSuccess(String url, Cache.Entry entry) {
				// Cleared before parsing so that a later cancelDownload does not report
				// onCancelled for a download that has already completed.
				mRequest = null;
				
				try {
					
					Log.d("News12Downloader", "Success " + mDownloadingWhat + "...");
					
					String result = new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders));
					
					parseResult(result);
					
				} catch (Exception e) {
					e.printStackTrace();
					handleVolleyError(new ParseError(e));
				}
			}
		};
		
		CacheEntryRequest.CacheEntryFailureListener failure = new CacheEntryRequest.CacheEntryFailureListener() {
			
			public void onErrorSFResponse(String failingURL, CacheEntryRequest request, VolleyError error) {
				mRequest = null;
				
				// After a failure, any data the cache still holds for the URL is parsed as if it
				// had just arrived. Only when there is none does the original error reach the
				// listener.
				Cache.Entry cacheEntry = PSDMVolleyBoss.mFeedQueue.getCache().get(failingURL);
				
				if (cacheEntry != null && cacheEntry.data != null) {
											
					try {
						
						Log.d("News12Downloader", "onErrorSFResponse - Cache Get " + mDownloadingWhat + "...");
						
						String result = new String(cacheEntry.data, HttpHeaderParser.parseCharset(cacheEntry.responseHeaders));
												
						parseResult(result);
						
					} catch (Exception e) {
						e.printStackTrace();
						
						handleVolleyError(new ParseError(e));
					}
					
				} else handleVolleyError(error);
			};

			public void onErrorResponse(com.android.volley.VolleyError volleyError) {};
		};
		
		CacheEntryRequest nRequest = new CacheEntryRequest(mUrl, true, success, failure);
	
		nRequest.setShouldCache(true);
		nRequest.setTag("feed");
		// Zero retries means a single attempt, using PSDMVolleyBoss.DEFAULT_RETRYTIMEOUT.
		nRequest.setRetryPolicy(new DefaultRetryPolicy(PSDMVolleyBoss.DEFAULT_RETRYTIMEOUT, 0, 1f));
		
		mRequest = nRequest;
		
		PSDMVolleyBoss.mFeedQueue.add(nRequest);
	}

	private void parseResult(String result) {
		
		try {
			
			Log.d("News12Downloader", "Parsing " + mDownloadingWhat + "...");
			
			// time stays null when the cache has no entry for mUrl. Otherwise it takes that
			// entry's serverDate.
			Long time = null;
			
			Cache.Entry mcache = PSDMVolleyBoss.mFeedQueue.getCache().get(mUrl);
			
			if (mcache != null) {
				
				time = mcache.serverDate;
			}
			
			// Only the video and photo fronts receive _updatedTime. Album and phone media results
			// are passed to the listener exactly as the parser returns them.
			switch (mDownloadingWhat) {
			case VIDEO:
				
				CO_MediaFront videoFront = new PSDMSortVideos(mContext).parseVideoData(new JSONObject(result));
				videoFront._updatedTime = time;
				mListener.onSuccess(videoFront);
				
				break;
				
			case PHOTO:
				
				CO_MediaFront photoFront = new PSDMSortPhotos(mContext).parsePhotoData(new JSONObject(result));
				photoFront._updatedTime = time;
				mListener.onSuccess(photoFront);
				
				break;
				
			case PHOTOALBUM:
				
				mListener.onSuccess(new PSDMSortPhotos(mContext).parsePhotoAlbumData(new JSONObject(result)));
				
				break;
				
			case PHONEMEDIA:
				
				mListener.onSuccess(new PSDMSortPhoneMedia(mContext).parsePhoneMediaData(new JSONObject(result)));
				
				break;
				
			default:
				
				Log.e("Taylor", "No parser for " + mDownloadingWhat);
				break;
			}
			
		} catch (Exception e) {
			
			// Every exception here becomes a ParseError, and so PARSERERROR, including one thrown
			// by the listener's own onSuccess.
			handleVolleyError(new ParseError(e));
		}
	}

	private void handleVolleyError(VolleyError error) {
		
		if (mListener != null) {
			mListener.onFailure(PSDMErrorHandler.convertVolleyErrorToDownloadException(error));
		}
	}

	/**
	 * Does nothing when no request is pending, so calling it twice, or after completion, does not
	 * repeat onCancelled.
	 */
	public void cancelDownload() {
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;
			
			if (mListener != null) {
				mListener.onCancelled();
			}
		}
	}

	// *****************************************************
	// INTERFACE
	// *****************************************************
	public interface PSDMMediaFeedListener {

		/**
		 * Reports the server date alongside the result. The managers in this package pass
		 * _updatedTime inside the object instead.
		 */
		void onSuccess(Object object, Long updatedTime);

		void onFailure(DownloaderException e);

		void onCancelled();
	}
}
