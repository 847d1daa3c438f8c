package com.example.news12volleydownloader;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.RequestQueue;

/**
 * The request queue both PSDMVolleyBoss queues are built as: a Volley RequestQueue over the shared
 * cache and network.
 */
public class MyRequestQueue extends RequestQueue {

	public MyRequestQueue(Cache cache, Network network, int threadPoolSize) {
		super(cache, network, threadPoolSize);
	}
}
