/*
 * Re-downloads a section front through a RefreshRequest on the shared feed queue. The result gets
 * the caller's url, title and type, and its subtitle when the new one is empty, before it reaches
 * the listener. When the request fails, cached data for the URL is parsed instead, as adverts or
 * as a section front depending on the type. If there is no cached data, or parsing throws, the
 * listener receives the network error converted by PSDMErrorHandler. mRequest holds the latest
 * request so that cancelDownload can stop it and report onCancelled.
 */
package com.example.news12volleydownloader;

import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.example.news12volleydownloader.sortfunctions.PSDMSortAdverts;
import com.example.news12volleydownloader.sortfunctions.PSDMSortSectionFront;

import requestobjects.RefreshRequest;

public class PSDMSectionFrontRefresh {

	public PSDMFeedManager.PSDMFeedListener mListener;

	private RefreshRequest mRequest;

	public void refreshSectionFront(final CO_SectionFront sectionFront , final PSDMFeedManager.PSDMFeedListener listener) {
		
		mListener = listener;
		
		Response.Listener<CO_SectionFront> successListener = new Response.Listener<CO_SectionFront>() {

			@Override
			public void onResponse(CO_SectionFront section) {

				Log.e("Taylor", "Success refresh in PSDM");
				
				// The refreshed object keeps the caller's identity fields. The subtitle is
				// replaced only when the new one is empty, so _subTitle must not be null here.
				section._url = sectionFront._url;
				section._title = sectionFront._title;
				section._type = sectionFront._type;
				if (section._subTitle.equals(""))
					section._subTitle = sectionFront._subTitle;
				
				listener.onSuccess(section);
			}
		};

		RefreshRequest.RefreshFailureListener errorListener = new RefreshRequest.RefreshFailureListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}

			@Override
			public void onErrorSFResponse(String failingURL, String type, RefreshRequest request, VolleyError error) {

				Cache.Entry cacheEntry = PSDMVolleyBoss.mFeedQueue.getCache().get(
						failingURL);

				if (cacheEntry != null && cacheEntry.data != null) {
					try {

						String result = new String(cacheEntry.data,
								HttpHeaderParser
										.parseCharset(cacheEntry.responseHeaders));

						CO_SectionFront returnedSectionFront = null;
						
						// Type "advertising" selects the advert parser, and any other type is
						// parsed as an ordinary section front.
						if (type.equals("advertising")) {
							returnedSectionFront = new PSDMSortAdverts().parseAdverts(result);
						} else {
							returnedSectionFront = new PSDMSortSectionFront().parseSectionFront(result);
						}

						if (cacheEntry != null && returnedSectionFront != null) {
							returnedSectionFront._updatedTime = cacheEntry.serverDate;
						}
						
						// If the parser returned null, this line throws, and the catch reports the
						// original network error.
						returnedSectionFront._url = sectionFront._url;
						returnedSectionFront._title = sectionFront._title;
						returnedSectionFront._type = sectionFront._type;
						if (returnedSectionFront._subTitle.equals(""))
							returnedSectionFront._subTitle = sectionFront._subTitle;

						listener.onSuccess(returnedSectionFront);

					} catch (Exception e) {
						e.printStackTrace();

						// The listener receives the network error, not the parse exception.
						listener.onFailure(PSDMErrorHandler
								.convertVolleyErrorToDownloadException(error));
					}
				} else {
					listener.onFailure(PSDMErrorHandler
							.convertVolleyErrorToDownloadException(error));
				}
			}
		};
		
		// Method 0 is GET in Volley. The queue's cache is passed in, and the failure listener
		// receives the section type along with the failing URL.
		mRequest = new RefreshRequest(0, sectionFront._url, sectionFront._type, PSDMVolleyBoss.mFeedQueue.getCache(), successListener, errorListener);

		// The queue does not store this response. The fallback only uses cache entries written by
		// earlier downloads.
		mRequest.setShouldCache(false);
		mRequest.setTag("feed");
		// Allows two attempts: the first times out at 2000 ms, and the retry at 4000 ms, because a
		// multiplier of 1 adds the current timeout to itself.
		mRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1f));

		Log.e("Taylor", "REFRESH SECTION FRONT");

		PSDMVolleyBoss.mFeedQueue.add(mRequest);
	}

	public void cancelDownload() {
		if (mRequest != null) {
			mRequest.cancel();
			mRequest = null;

			if (mListener != null) {
				mListener.onCancelled();
			}
		}
	}
}
