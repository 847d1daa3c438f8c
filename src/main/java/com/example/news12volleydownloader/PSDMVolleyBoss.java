/*
 * Central static controller for the downloader: it builds the feed and background Volley queues
 * over a per-region disk cache and tracks Wi-Fi, mobile and online state from connectivity
 * broadcasts. It also drives region switches and starts or stops the queues on app lifecycle
 * events. initalize must run first, because every other method reads mContext and the queue fields
 * it sets. The background queue runs only while Wi-Fi is up and the app is in the foreground,
 * while the feed queue keeps running. changeRegion reinitializes for the new region and, once its
 * startup download succeeds, deletes the old region's cache folder on a worker thread while the
 * caller blocks until the deletion finishes.
 */
package com.example.news12volleydownloader;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.example.news12volleydownloader.background.BackgroundManager;
import com.example.news12volleydownloader.customobjects.CO_Alerts;
import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;

import java.io.File;
import java.util.ArrayList;

public class PSDMVolleyBoss {
	public static Context mContext = null;
	public static RequestQueue mFeedQueue = null;
	public static RequestQueue mBackgroundQueue = null;
	public static Cache mTempCache = null;
	public static Cache mPermCache = null;
	/**
	 * Timeout in milliseconds; PSDMWebViewCacheManager passes it to its retry policy.
	 */
	public static int DEFAULT_RETRYTIMEOUT = 5000;
	/**
	 * Cleared by initalize and changeRegion, and set only by completedBackground.
	 */
	public static boolean mCompletedBackground = false;
	private static NetworkListener mNetworkListener;
	public static boolean isOnline = false;
	public static boolean isWifi = false;
	public static boolean isMobile = false;
	public static boolean hasReceiver = false;
	public static String mRegion = "longisland";
	public static String mUserAgent = "",mDeviceType = "",mFeedVersion = "2.0";
	public static boolean mAreYouTablet = false;
	/**
	 * Monitor that pairs with mCacheDeleted: the delete thread sets the flag and notifies under
	 * this lock, and changeRegion waits on it.
	 */
	private static Object waiter = new Object();
	private static boolean mCacheDeleted = false;
	private static BackgroundManager mBackgroundManager;

	/***
	 * Initalizes the network queues and request queues
	 */
	public static void initalize(Context context, String userAgent,String myRegion, boolean am_Tablet) {
		// Context and settings are stored before anything else because unregisterReceiver,
		// registerReceiver and later calls read these statics.
		mContext = context;
		mUserAgent = userAgent;
		mRegion = myRegion;
		mAreYouTablet = am_Tablet;
		mCompletedBackground = false;

		// Start up Queues
		File location = new File(context.getFilesDir().getAbsolutePath() + "\\"
				+ mRegion);
		// Each region gets its own cache folder under the app files directory, capped at
		// 1024*1024*1024 bytes (1 GiB); both queues share this cache and one network instance.
		Cache cache = new DiskBasedCache(location, 1024 * 1024 * 1024);
		cache.initialize();
		BasicNetwork network = new BasicNetwork(new HurlStack());
		mBackgroundQueue = new MyRequestQueue(cache, network, 2);
		mFeedQueue = new MyRequestQueue(cache, network, 2);
		// The queue starts out as background so we'll pause it till we get
		// foreground
		pauseBackgroundDownloader();
		// Only the feed queue is started here; the background queue waits for
		// resumeBackgroundDownloader or applicationForeground, and both start it only while on
		// Wi-Fi.
		mFeedQueue.start();

		// Start listening for network connection changes
		unregisterReceiver();
		mNetworkListener = null;
		mNetworkListener = new NetworkListener();
		registerReceiver();

		Log.i("News12Downloader", "Hi - PSDataManager Reporting in! - Version 1.2");
		Log.i("News12Downloader","I'm a "+(mAreYouTablet?"tablet":"phone")+" in "+mRegion);
		Log.i("News12Downloader", "User Agent: " + mUserAgent);
	}

	/**
	 * Region switch that keeps the default navigation URL.
	 */
	public static PSDMStartupDownloader changeRegion(String myRegion,PSDMStartupDownloader.PSDMStartupListener yourListener) {
		return changeRegion(null, myRegion, yourListener);
	}
	
	public static PSDMStartupDownloader changeRegion(String myNewURL, final String myRegion,final PSDMStartupDownloader.PSDMStartupListener yourListener) {
		Log.i("Jordan","Changing Region to "+myRegion);
		// We need to save the current region so we can restore it on failure
		// and delete its cache on success
		final String currentRegion = mRegion;

		// Pending "article" and "feed" requests are cancelled and both queues stopped before
		// initalize swaps in queues backed by the new region's cache.
		mCompletedBackground = false;
		mFeedQueue.cancelAll("article");
		mFeedQueue.cancelAll("feed");
		mBackgroundQueue.stop();
		mFeedQueue.stop();

		initalize(mContext, mUserAgent, myRegion, mAreYouTablet);

		/***
		 * Wraps the caller's listener: restores the old region on failure or
		 * cancellation, deletes the old region's cache on success
		 */
		PSDMStartupDownloader mySD = new PSDMStartupDownloader();
		// A null or empty URL leaves the startup downloader's own navigation URL in place.
		if (myNewURL != null && myNewURL.length() != 0)
			mySD.setNavigationURL(myNewURL);
		mySD.startup(new PSDMStartupDownloader.PSDMStartupListener() {
			@Override
			public void downloadFailed(DownloaderException ex) {
				/***
				 * Correct the values then callback
				 */
				mFeedQueue.stop();
				// Restoring the old region reopens its cache folder, which is still intact because
				// it is deleted only on success.
				mBackgroundQueue.stop();
				PSDMVolleyBoss.initalize(mContext, mUserAgent, currentRegion, mAreYouTablet);
				yourListener.downloadFailed(ex);
			}

			@Override
			public void downloadCancelled() {
				/***
				 * Correct the values then callback
				 */
				mFeedQueue.stop();
				mBackgroundQueue.stop();
				PSDMVolleyBoss.initalize(mContext, mUserAgent, currentRegion, mAreYouTablet);
				yourListener.downloadCancelled();
			}

			@Override
			public void completelyFinished(
					ArrayList<CO_NavigationItem> myNavigationArrayList,
					ArrayList<CO_SectionFront> mySecitonFronts) {
				// The caller gets its results before cleanup starts, so it is not delayed by the
				// file deletion.
				yourListener.completelyFinished(myNavigationArrayList,
						mySecitonFronts);
				// The flag must be reset before the delete thread starts, otherwise a true value
				// left from an earlier switch would skip the wait.
				mCacheDeleted = false;
				deleteFilesForRegion(currentRegion);
				synchronized (waiter) {
					try {
						// Put the PSDM to sleep till the background cache is deleted
						Log.w("News12Downloader", "Waiting for cache to be deleted");
						// The loop rechecks the flag, so a thread that finishes before wait is
						// reached, or a spurious wakeup, still leaves this thread in the right
						// state.
						while (!mCacheDeleted) {
							waiter.wait();
						}
						Log.i("News12Downloader", "No longer waiting for cache to be deleted");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		return mySD;
	}

	public static void startBackgroundDownloader(ArrayList<CO_NavigationItem> navigationItems, ArrayList<CO_SectionFront> sectionFronts, CO_Alerts myAlerts) {
		try {
			// The manager is created lazily and reused until uninitalize trashes it and clears the
			// field.
			if (mBackgroundManager == null){
				mBackgroundManager = new BackgroundManager();
			}
			mBackgroundManager.firstTimeBackground(mContext, myAlerts,navigationItems, sectionFronts);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void pauseBackgroundDownloader() {
		if (mBackgroundQueue != null)
			mBackgroundQueue.stop();
	}

	public static void resumeBackgroundDownloader() {
		// Background downloads are allowed only on Wi-Fi; on mobile data this is a no-op.
		if (isWifi) {
			if (mBackgroundQueue != null) {
				mBackgroundQueue.start();
			}
		}
	}

	public static void uninitalize() {
		try {
			Log.i("News12Downloader", "PSDataManager Shutting Down");
			unregisterReceiver();
			if (mBackgroundManager != null){
				mBackgroundManager.trashBackground();
				mBackgroundManager = null;
			}
			if (mFeedQueue != null)
				mFeedQueue.stop();
			if (mBackgroundQueue != null)
				mBackgroundQueue.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * Changes the current network connection status
	 * 
	 * @param networkAvailable
	 */
	public static void wifiChanged(boolean networkAvailable) {
		// isOnline drops only if mobile is also down; for example, with isMobile true a Wi-Fi loss
		// clears isWifi and pauses the background queue but keeps isOnline true.
		if (!networkAvailable) {
			if (!isMobile) {
				Log.w("News12Downloader", "no connection");
				isOnline = false;
			}
			if (isWifi) {
				isWifi = false;
				Log.w("News12Downloader", "Wifi has just disconnected");
				wifiJustDisconnected();
			} else {
				Log.w("News12Downloader", "no wifi anyway");
			}
		} else {
			isOnline = true;
			// A repeated "available" report does not toggle state but still restarts the
			// background queue.
			if (!isWifi) {
				Log.w("News12Downloader", "wifi just connected");
				isWifi = true;
				wifiJustConnected();
			} else {
				Log.w("News12Downloader", "wifi was on anyway");
				/***
				 * Refires the background download
				 */
				resumeBackgroundDownloader();
			}
		}
	}

	public static void mobileChanged(boolean networkAvailable) {
		// Mirrors wifiChanged: losing mobile clears isOnline only when Wi-Fi is also down, and a
		// mobile change never starts or stops any queue.
		if (!networkAvailable) {
			if (!isWifi) {
				Log.w("News12Downloader", "no connection");
				isOnline = false;
			}
			if (isMobile) {
				Log.w("News12Downloader", "mobile just disconnected");
				isMobile = false;
				mobileJustDisconnected();
			} else {
				Log.w("News12Downloader", "no mobile anyway");
			}
		} else {
			isOnline = true;
			if (!isMobile) {
				Log.w("News12Downloader", "mobile just connected");
				isMobile = true;
				mobileJustConnected();
			} else {
				Log.w("News12Downloader", "mobile was on anyway");
			}
		}
	}

	private static void wifiJustConnected() {
		/***
		 * Refires the background download
		 */
		resumeBackgroundDownloader();
	}

	private static void wifiJustDisconnected() {
		pauseBackgroundDownloader();
	}

	private static void mobileJustConnected() {
	}

	private static void mobileJustDisconnected() {
	}

	private static void registerReceiver() {
		try {
			if (mContext != null) {
				if (mNetworkListener != null) {
					Log.w("News12Downloader", "Registered Reciever");
					IntentFilter f = new IntentFilter(
							ConnectivityManager.CONNECTIVITY_ACTION);
					// The receiver listens for ConnectivityManager.CONNECTIVITY_ACTION;
					// exceptions, such as a double registration, are caught and only printed.
					mContext.registerReceiver(mNetworkListener, f);
				} else {
					Log.w("News12Downloader", "Re Reciever null");
				}
			} else {
				Log.w("News12Downloader", "Re Context null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void unregisterReceiver() {
		try {
			if (mContext != null) {
				if (mNetworkListener != null) {
					Log.w("News12Downloader", "Unregistered Reciever");
					// Unregistering a receiver that is not registered throws; the catch below
					// absorbs it, which lets initalize and the lifecycle methods call this
					// repeatedly.
					mContext.unregisterReceiver(mNetworkListener);
				} else {
					Log.w("News12Downloader", "Un Reciever null");
				}
			} else {
				Log.w("News12Downloader", "Un Context null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * Deletes the files inside the region's cache folder and then the folder
	 * itself on a separate thread, then wakes up whoever waits on the waiter
	 */
	private static void deleteFilesForRegion(final String region) {
		try {
			Log.i("News12Downloader", "Deleting Cache for region: " + region);
			Thread mDeleteThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The path is built the same way initalize built it, so it points at that
					// region's cache folder.
					File location = new File(mContext.getFilesDir().getAbsolutePath() + "\\" + region);
					if (location != null) {
						if (location.isDirectory()) {
							String[] children = location.list();
							// Only the folder's direct children are deleted before the folder
							// itself.
							for (int i = 0; i < children.length; i++) {
								new File(location, children[i]).delete();
							}
							/***
							 * Delete the now empty folder
							 */
							location.delete();
						} else {
							location.delete();
						}
					}
					/***
					 * PSDMVolleyBoss is now awake
					 */
					synchronized (waiter) {
						// The flag is set inside the lock before notify so the waiter in
						// changeRegion sees it whether or not it has started waiting yet.
						mCacheDeleted = true;
						waiter.notify();
					}
				}
			});
			mDeleteThread.start();
		} catch (Exception e) {
			Log.e("News12Downloader", "Error deleteing files for region: "+region);
			e.printStackTrace();
		}

	}

	public static void completedBackground() {
		mCompletedBackground = true;
	}

	public static void forceOfflineMode() {
		Log.e("News12Downloader", "Caution! You've forced offline mode!!");
		// The listener is unregistered but its reference is kept, so a later applicationForeground
		// or initalize registers it again and connectivity updates resume.
		if (mContext != null) {
			if (mNetworkListener != null) {
				Log.w("News12Downloader", "Unregistered Reciever");
				try {
					mContext.unregisterReceiver(mNetworkListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		isOnline = false;
	}

	public static void applicationForeground(Context newApplicationContext) {
		// The new context is stored first so the receiver is registered, and later unregistered,
		// with this same context.
		mContext = newApplicationContext;
		registerReceiver();
		Log.d("News12Downloader", "Application is in foreground");
		if (isWifi) {
			if (mBackgroundQueue != null) {
				mBackgroundQueue.start();
			}
		}
		PSDMAlertManager.resumeAlertCheker();
	}

	/**
	 * Same as applicationPaused except the alert checker is closed rather than paused.
	 */
	public static void applicationBackground() {
		Log.d("News12Downloader", "Application went to background");
		unregisterReceiver();
		if (mBackgroundQueue != null) {
			mBackgroundQueue.stop();
		}
		PSDMAlertManager.closeAlertChecker();
	}

	public static void applicationPaused() {
		Log.d("News12Downloader", "Application has been paused");
		unregisterReceiver();
		if (mBackgroundQueue != null) {
			mBackgroundQueue.stop();
		}
		PSDMAlertManager.pauseAlertChecker();
	}
}
