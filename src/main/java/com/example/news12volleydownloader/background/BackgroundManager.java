/*
 * Starts and controls one background download thread that runs PSDMBackgroundRunnable against the
 * shared PSDMVolleyBoss.mBackgroundQueue. firstTimeBackground has to succeed on wifi before
 * resumeBackground or pauseBackground do anything, because both need bk and thread to be set.
 * trashBackground cancels the queue's "bk" requests, interrupts the thread and clears thread.
 * After that, resume and pause calls do nothing until firstTimeBackground runs again.
 */
package com.example.news12volleydownloader.background;

import android.content.Context;
import android.util.Log;

import com.example.news12volleydownloader.PSDMVolleyBoss;
import com.example.news12volleydownloader.customobjects.CO_Alerts;
import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;

import java.util.ArrayList;

public class BackgroundManager {
	private Thread thread;
	private PSDMBackgroundRunnable bk;

	public BackgroundManager() {
	}

	/**
	 * Starts the background queue and the background download thread, but
	 * only when connected to wifi
	 */

	public void firstTimeBackground(Context mContext, CO_Alerts mAlerts,
			ArrayList<CO_NavigationItem> mNavis,
			ArrayList<CO_SectionFront> mSections) {
		if (!PSDMVolleyBoss.isWifi) {
			Log.e("News12Downloader",
					"Could not start background downloader - Not connected to wifi");
		} else {
			Log.i("News12Downloader", "Background Downloader is starting");
			PSDMVolleyBoss.mBackgroundQueue.start();

			bk = new PSDMBackgroundRunnable(mContext, mAlerts, mNavis,
					mSections);
			thread = new Thread(bk);
			thread.start();
		}
	}

	public void resumeBackground() {
		if (bk != null && thread != null) {
			Log.d("News12Downloader", "Resuming background");
			PSDMVolleyBoss.mBackgroundQueue.start();
		}
	}

	public void pauseBackground() {
		Log.d("News12Downloader", "Pausing background");
		if (bk != null && thread != null) {
			Log.d("News12Downloader", "Resuming background");
			PSDMVolleyBoss.mBackgroundQueue.stop();
		}
	}

	public void trashBackground() {
		// Only requests tagged "bk" are cancelled, and that is the tag the runnable sets on each
		// request.
		PSDMVolleyBoss.mBackgroundQueue.cancelAll("bk");
		if (thread != null) {
			// The interrupt makes the runnable's wait throw, and run then returns.
			thread.interrupt();
			thread = null;
		}
	}
}
