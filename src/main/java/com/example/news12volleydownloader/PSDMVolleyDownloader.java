/*
 * Earlier, simpler setup for the same downloader: initalize builds a feed queue and a background
 * queue over one 10 MiB disk cache in the region's folder, starts only the background queue, and
 * registers a NetworkListener for connectivity broadcasts. networkChange records only whether the
 * network is available, and uninitalize only unregisters that listener.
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

import java.io.File;

public class PSDMVolleyDownloader {
	
	public static RequestQueue mFeedQueue, mBackgroundQueue;
    private static Context mContext;
    private static NetworkListener mNetworkListener;
	public static BackgroundManager mBackgroundManager;
	public static boolean isOnline = true;
	
	/***
	 * Initalizes the network queues and request queues
	 */
	public static void initalize(Context context, String region) {
		mContext = context;

		// Start up Queues
		File location = new File(context.getFilesDir().getAbsolutePath() + File.separator
				+ region);
		// The cache is capped at 1024*1024*10 bytes (10 MiB), and File.separator joins the region
		// folder onto the files directory.
		Cache cache = new DiskBasedCache(location, 1024 * 1024 * 10);
		mBackgroundQueue = new RequestQueue(cache, new BasicNetwork(
				new HurlStack()));
		mFeedQueue = new RequestQueue(cache, new BasicNetwork(new HurlStack()));
		mBackgroundManager = new BackgroundManager();
		// The feed queue is created but not started here.
		mBackgroundQueue.start();
		//Start listening for network connection changes
		IntentFilter f = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		mNetworkListener = new NetworkListener();
		context.registerReceiver(mNetworkListener, f);
		Log.i("Jordan", "PSDataManager Reporting in! - Version 1");
	}
	
	/***
	 * Changes the current network connection status
	 * @param networkAvailable
	 */
	public static void networkChange(boolean networkAvailable){
		Log.i("Jordan","Network Change...");
		// Only a real change flips isOnline; a repeated report with the same value is logged and
		// ignored.
		if(isOnline == networkAvailable){
			Log.i("Jordan","No network change. Aborting.");
		}else{
			isOnline = networkAvailable;
			if(isOnline){
				Log.d("Jordan","Network available");
			}else{
				Log.w("Jordan","Network unavailable!");
			}
		}
	}

	public static void uninitalize() {
		if (mContext != null) {
			if (mNetworkListener != null) {
				mContext.unregisterReceiver(mNetworkListener);
			}
		}
		Log.i("Jordan", "VD - PSDataManager Shutting Down");
	}
}
