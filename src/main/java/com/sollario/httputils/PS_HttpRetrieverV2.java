/*
 * Reports each download as finished with text or failed with its error. The download itself comes
 * from PS_HttpRetriever.
 */
package com.sollario.httputils;

import android.content.Context;

/**
 * PS_HttpRetriever whose listener is told why a download failed.
 */
public class PS_HttpRetrieverV2 extends PS_HttpRetriever {

	public interface HttpRetrieverListenerV2 {
		void finished(String result);
		void failed(DownloaderException e);
		void cancelled();
	}

	/**
	 * The superclass gets a null listener, so both callbacks are overridden to use this one.
	 */
	private HttpRetrieverListenerV2 listener;

	public PS_HttpRetrieverV2(Context context, String url, HttpRetrieverListenerV2 listener) {
		super(context, url, null);
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			listener.finished(result);
		} else {
			// error was set by download() whenever it gave null.
			listener.failed(error);
		}
	}

	@Override
	protected void onCancelled() {
		listener.cancelled();
	}
}
