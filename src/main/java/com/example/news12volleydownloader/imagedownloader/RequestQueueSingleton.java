package com.example.news12volleydownloader.imagedownloader;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The one image queue of the app, with its own disk cache. SplashActivity builds it with
 * initalizeQueue before any image is requested.
 */
public class RequestQueueSingleton {
	private static RequestQueueSingleton mInstance;

	private RequestQueue mRequestQueue;
	private String mCacheDir;

	public static synchronized RequestQueueSingleton getInstance() {
		if (mInstance == null) {
			mInstance = new RequestQueueSingleton();
		}
		return mInstance;
	}

	/**
	 * Starts the queue with its cache in an "images" folder under cacheDir. Called again with the
	 * same folder it keeps the running queue; with another folder it replaces it.
	 */
	public synchronized void initalizeQueue(String cacheDir) {
		if (mRequestQueue != null) {
			if (cacheDir.equals(mCacheDir)) {
				return;
			}
			mRequestQueue.stop();
		}
		mCacheDir = cacheDir;
		mRequestQueue = new RequestQueue(new DiskBasedCache(new File(cacheDir, "images"), 50 * 1024 * 1024),
				new BasicNetwork(new HurlStack()));
		mRequestQueue.start();
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		mRequestQueue.add(request);
	}
}
