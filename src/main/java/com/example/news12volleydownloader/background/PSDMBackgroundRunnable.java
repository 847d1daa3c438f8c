/*
 * Prefetches pages into the cache of PSDMVolleyBoss.mBackgroundQueue on its own thread. run first
 * queues each main section front's top story and non-video headlines. It then walks the
 * navigation, stacking subsection and feature items and queuing scores links directly. The stack
 * is drained one item at a time: each item is fetched or read from cache, parsed, and its
 * headlines queued. The run thread waits on mQueueWaiter until mSubsectionDone is set and
 * notified.
 */
package com.example.news12volleydownloader.background;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.example.news12volleydownloader.PSDMVolleyBoss;
import com.example.news12volleydownloader.customobjects.CO_Alerts;
import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.example.news12volleydownloader.sortfunctions.PSDMSortSectionFront;

import java.util.ArrayList;
import java.util.Stack;

import requestobjects.BackgroundRequest3;
import requestobjects.SubSectionRequest;

/**
 * 
 * How it works: We queue the top story and the headline stories of every main section front
 * 
 * Then all sections and features from the navigation are pushed onto the subsection stack
 * 		Subsections are downloaded one at a time: we wait until the current one is downloaded
 * 		and parsed before moving on to the next one
 * 
 */

public class PSDMBackgroundRunnable implements Runnable {
	private Cache mCache;
	private RequestQueue mQueue;

	private PSDMSortSectionFront mParser;
	private CO_Alerts mAlerts;
	private ArrayList<CO_NavigationItem> mNavis;
	private ArrayList<CO_SectionFront> mSections;
	/**
	 * These are assigned in run, so the queue helpers need run to have set them first.
	 */
	private Response.Listener<String> mFinishListener, mSubFinishedListener;
	private Response.ErrorListener mErrorListener, mSubErrorListener;
	private BackgroundRequest3 newRequest;

	/**
	 * mCount rises for each URL or subsection accepted for work. mDown rises when one succeeds,
	 * fails or is skipped as fresh.
	 */
	private Integer mCount = 0;
	private Integer mDown = 0;
	private Object mQueueWaiter = new Object();
	/** Guarded by mQueueWaiter; false while a subsection request is pending */
	private boolean mSubsectionDone = true;
	/**
	 * Because this is a stack, subsections are processed in the reverse of the order handleType
	 * pushed them.
	 */
	private Stack<CO_NavigationItem> mSubsections = new Stack<CO_NavigationItem>();

	public PSDMBackgroundRunnable(Context mContext, CO_Alerts mAlerts,
			ArrayList<CO_NavigationItem> mNavis,
			ArrayList<CO_SectionFront> mSections) {
		this.mAlerts = mAlerts;
		this.mNavis = mNavis;
		this.mSections = mSections;
		this.mParser = new PSDMSortSectionFront();
		this.mQueue = PSDMVolleyBoss.mBackgroundQueue;
		this.mCache = mQueue.getCache();
	}

	@Override
	public void run() {
		try {
			mCache = PSDMVolleyBoss.mBackgroundQueue.getCache();

			if (mCache != null) {
				mDown = 0;
				mCount = 0;
				mFinishListener = new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						synchronized (mDown) {
							mDown++;
						}
						checkDownloadCount();
					}
				};

				mErrorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("BackgroundDownloader",
								"Failed! " + error.getMessage());
						synchronized (mDown) {
							mDown++;
						}
						checkDownloadCount();
					}
				};

				mSubFinishedListener = new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						parseSectionFrontForHeadlines(result);
					}
				};

				// A failed subsection still sets mSubsectionDone and notifies, so the run thread
				// moves on instead of waiting forever.
				mSubErrorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("BackgroundDownloader",
								"Failed! " + error.getMessage());
						synchronized (mDown) {
							mDown++;
						}
						checkDownloadCount();

						synchronized (mQueueWaiter) {
							mSubsectionDone = true;
							mQueueWaiter.notify();
						}
					}
				};

				try {
					if (mAlerts != null) {
						Log.d("BackgroundDownloader", "Finding Breaking News...");
					}
				} catch (Exception e) {
					Log.e("BackgroundDownloader", "Exception Caught while processing Breaking News/News12 Extra");
					e.printStackTrace();
				}

				/** Grab main section front stories **/
				Log.d("BackgroundDownloader", "Downloading MAIN section fronts...");

				CO_SectionFront s;
				int secLen = mSections.size();
				// Each section has its own try, so a malformed entry skips only that section.
				for (int i = 0; i < secLen; i++) {
					try {
						s = mSections.get(i);
						if (s != null) {
							if (s.header != null
									&& s.header.top_story != null) {
								CO_HeadlinesItem ts = s.header.top_story;
								addToQueue(ts.link, ts.lastUpdated);
							}

							grabAllHeadlines(s.headlines);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				Log.d("BackgroundDownloader", "Finding subsections...");

				// An item with a non-empty _subsections list contributes only its children, and an
				// item whose list is empty or null is handled itself. For example, a parent with
				// two children pushes those two children and not the parent.
				for (CO_NavigationItem navi : mNavis) {
					try {
						if (navi._subsections != null) {
							int subLen = navi._subsections.size();
							if (subLen != 0) {
								for (CO_NavigationItem sub : navi._subsections) {
									handleType(sub);
								}
							} else {
								handleType(navi);
							}
						} else {
							handleType(navi);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				Log.d("BackgroundDownloader","Downloading subsections...");
				while (!mSubsections.isEmpty()) {
					synchronized (mQueueWaiter) {
						// The flag is reset before each pop so that when addSubsectionToQueue
						// queues nothing (null link, exception or cached page), the wait below is
						// skipped.
						mSubsectionDone = true;
						addSubsectionToQueue(mSubsections.pop());

						/** This makes sure 1 request happens at a time **/
						synchronized (mQueueWaiter) {
							try {
								// The loop rechecks the flag, so a wakeup without it set goes back
								// to waiting.
								while (!mSubsectionDone) {
									mQueueWaiter.wait();
								}
							} catch (InterruptedException e) {
								// trashBackground: the requests are cancelled, so stop here
								e.printStackTrace();
								return;
							}
						}
					}
				}
				Log.e("BackgroundDownloader", "**************************** FINISHED ****************************");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Types subsection and feature are stacked, scores links are queued with lastUpdated 0, and
	 * other types are ignored. A null _type throws, is caught, and the item is skipped.
	 */
	private void handleType(CO_NavigationItem n) {
		try {
			Log.i("BackgroundDownloader", "Looking at: " + n._title + " ("+ n._type + ")");
			if (n._type.equals("subsection") || n._type.equals("feature")) {
				Log.i("BackgroundDownwloader", "Accepted " + n._type);
				mSubsections.add(n);
			} else if (n._type.equals("scores")) {
				addToQueue(n._link, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called from mSubFinishedListener for fetched pages and directly by addSubsectionToQueue for
	 * cached ones. Success and failure both count the page as done and release the run thread's
	 * wait.
	 */
	private void parseSectionFrontForHeadlines(String data) {
		try {
			CO_SectionFront sf = mParser.parseSectionFront(data);
			if (sf.headlines != null) {
				grabAllHeadlines(sf.headlines);
			}

			synchronized (mDown) {
				mDown++;
			}
			checkDownloadCount();

			synchronized (mQueueWaiter) {
				mSubsectionDone = true;
				mQueueWaiter.notify();
			}

		} catch (Exception e) {
			e.printStackTrace();
			synchronized (mDown) {
				mDown++;
			}
			synchronized (mQueueWaiter) {
				mSubsectionDone = true;
				mQueueWaiter.notify();
			}
		}
	}

	@SuppressLint("NewApi")
	private void grabAllHeadlines(ArrayList<CO_HeadlinesItem> headlines) {
		int headLen = headlines.size();
		if (headLen != 0) {
			CO_HeadlinesItem h;
			for (int i = 0; i < headLen; i++) {
				try {
					h = headlines.get(i);
					if (!h.content_type.equals("video")) {
						addToQueue(h.link, h.lastUpdated);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public enum STAGE {
		MAIN_FRONTS, NAVIGATION, SECTION_FRONTS
	};

	private void addToQueue(String url, String sLastupdated) {
		try {
			if (url != null && !url.equals("")) {
				long lastUpdated = 0;
				if (sLastupdated != null) {
					try {
						lastUpdated = Long.parseLong(sLastupdated);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				synchronized (mCount) {
					mCount++;
				}

				Cache.Entry entry = mCache.get(url);
				// A request is sent when there is no entry, the entry needs a refresh, or its
				// serverDate differs from lastUpdated. For example, lastUpdated "1500" against a
				// fresh entry with serverDate 1500 counts as done with no request.
				if (entry == null || entry.refreshNeeded()
						|| entry.serverDate != lastUpdated) {
					newRequest = new BackgroundRequest3(
							Method.GET, url, mCache, lastUpdated,
							mFinishListener, mErrorListener);
					newRequest.setTag("bk");

					newRequest.setShouldCache(false);
					newRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 1,
							1.0f));

					mQueue.add(newRequest);
				} else {
					synchronized (mDown) {
						mDown++;
					}
					checkDownloadCount();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addSubsectionToQueue(CO_NavigationItem sub) {
		try {
			// A null item or link is neither counted nor queued, so mSubsectionDone stays true.
			if (sub != null && sub._link != null) {
				synchronized (mCount) {
					mCount++;
				}

				Cache.Entry entry = mCache.get(sub._link);
				// 30 * 60 * 1000 = 1,800,000 ms. The page is requested when it is not cached or
				// its server date is over 30 minutes old. Otherwise it is parsed from the cache
				// here.
				if (entry == null || entry.serverDate + 30 * 60 * 1000 < System
						.currentTimeMillis()) {
					SubSectionRequest newRequest = new SubSectionRequest(
							Method.GET, sub._link, mCache, mSubFinishedListener,
							mSubErrorListener);
					newRequest.setTag("bk");

					newRequest.setShouldCache(false);
					newRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 1,
							1.0f));

					mQueue.add(newRequest);
					// This is cleared only after the request is queued. The caller holds
					// mQueueWaiter, so no listener can change it before the caller waits.
					mSubsectionDone = false;
				} else {
					// Cached bytes are decoded with the platform default charset and parsed on the
					// calling thread.
					parseSectionFrontForHeadlines(new String(entry.data));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkDownloadCount() {
	}
}
