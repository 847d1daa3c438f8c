package com.sollario.httputils;

import android.content.Context;
import android.os.AsyncTask;

import com.example.news12volleydownloader.DownloaderException.ERROR;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Downloads one URL as text off the main thread and reports back on the main thread. A failed
 * download reports cancelled(), as this listener has no failure callback; PS_HttpRetrieverV2 and
 * V3 report the failure itself.
 */
public class PS_HttpRetriever extends AsyncTask<Object, Void, String> {

	public interface HttpRetrieverListener {
		void finished(String result);
		void cancelled();
	}

	private static final int TIMEOUT = 30000;

	protected Context context;
	protected String url;
	/** Set by download() when it gives null. */
	protected DownloaderException2 error;
	private HttpRetrieverListener listener;

	public PS_HttpRetriever(Context context, String url, HttpRetrieverListener listener) {
		this.context = context;
		this.url = url;
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Object... params) {
		return download();
	}

	/**
	 * The response body read as UTF-8, or null with error set when the request fails or the server
	 * answers with anything but 200.
	 */
	protected String download() {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				setError(status >= 500 ? ERROR.SERVICE_UNAVAILABLE : ERROR.CONTENT_UNAVAILABLE, new IOException("HTTP " + status + " for " + url));
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				return IOUtils.toString(in, "UTF-8");
			} finally {
				in.close();
			}
		} catch (SocketTimeoutException e) {
			setError(ERROR.CONNECTION_TIMEOUT, e);
		} catch (IOException e) {
			setError(ERROR.NETWORK_ERROR, e);
		} catch (Exception e) {
			setError(ERROR.OTHER, e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	private void setError(ERROR type, Exception e) {
		error = new DownloaderException2();
		error.mError = type;
		error.mException = e;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result != null) {
			listener.finished(result);
		} else {
			listener.cancelled();
		}
	}

	@Override
	protected void onCancelled() {
		listener.cancelled();
	}
}
