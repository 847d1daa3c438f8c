package com.sollario.httputils;

import android.content.Context;
import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * PS_HttpRetriever with a file cache: each URL is kept under cacheDir/cacheName, in a file named by
 * the MD5 of the URL.
 * <p>
 * loadFromCache: a cached copy is delivered first, as finished(cached, true, true), and the
 * download still runs to refresh it. saveToCache: a successful download is written to the cache.
 * cacheAvailable tells whether a cached copy existed when the download started.
 */
public class PS_HttpRetrieverV3 extends PS_HttpRetriever {

	public interface HttpRetrieverListenerV3 {
		void finished(String result, boolean fromCache, boolean cacheAvailable);
		void failed(DownloaderException2 e, boolean cacheAvailable);
		void downloading();
		void cancelled();
	}

	private File cacheFile;
	private boolean loadFromCache;
	private boolean saveToCache;
	private boolean cacheAvailable;
	private boolean showLogs;
	private String cachedResult;
	private HttpRetrieverListenerV3 listener;

	public PS_HttpRetrieverV3(Context context, String url, String cacheName, boolean loadFromCache, boolean saveToCache, HttpRetrieverListenerV3 listener) {
		super(context, url, null);
		this.cacheFile = new File(new File(context.getCacheDir(), cacheName), cacheFileName(url));
		this.loadFromCache = loadFromCache;
		this.saveToCache = saveToCache;
		this.listener = listener;
	}

	public void setShowLogs(boolean showLogs) {
		this.showLogs = showLogs;
	}

	public void startDownloading() {
		execute();
	}

	@Override
	protected void onPreExecute() {
		listener.downloading();
	}

	@Override
	protected String doInBackground(Object... params) {
		cacheAvailable = cacheFile.exists();
		if (loadFromCache && cacheAvailable) {
			try {
				cachedResult = FileUtils.readFileToString(cacheFile, "UTF-8");
				publishProgress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (showLogs) Log.d("PS_HttpRetrieverV3", "Downloading " + url + " (cache " + cacheFile + ", available: " + cacheAvailable + ")");
		String result = download();
		if (result != null && saveToCache) {
			try {
				FileUtils.writeStringToFile(cacheFile, result, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (showLogs) Log.d("PS_HttpRetrieverV3", "Finished " + url + ": " + (result != null ? result.length() + " chars" : "failed, " + error));
		return result;
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		listener.finished(cachedResult, true, true);
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			listener.finished(result, false, cacheAvailable);
		} else {
			listener.failed(error, cacheAvailable);
		}
	}

	@Override
	protected void onCancelled() {
		listener.cancelled();
	}

	private static String cacheFileName(String url) {
		try {
			return new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			return String.valueOf(url.hashCode());
		}
	}
}
