/*
 * Converts Volley failures into DownloaderException values that carry an ERROR category, then
 * turns those categories into localized messages for the user. The feed managers pass each Volley
 * error through convertVolleyErrorToDownloadException before calling their listener's onFailure,
 * and UI code can pass that result to downloadErrorToUserMessage.
 */
package com.example.news12volleydownloader;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class PSDMErrorHandler {

	public static DownloaderException convertVolleyErrorToDownloadException(
			VolleyError e) {
		DownloaderException exception = new DownloaderException();

		exception.mException = e;

		if (e != null) {
			if (e instanceof TimeoutError) {
				exception.mError = DownloaderException.ERROR.CONNECTION_TIMEOUT;
			} else if (e instanceof ServerError || e instanceof AuthFailureError) {
				exception.mError = DownloaderException.ERROR.SERVICE_UNAVAILABLE;
			} else if (e instanceof NoConnectionError) {
				exception.mError = DownloaderException.ERROR.NO_NETWORK_CONNECTION;
			} else if (e instanceof NetworkError) {
				exception.mError = DownloaderException.ERROR.NETWORK_ERROR;
			} else if (e instanceof ParseError) {
				exception.mError = DownloaderException.ERROR.PARSERERROR;
			} else {
				exception.mError = DownloaderException.ERROR.OTHER;
			}
		} else {
			exception.mError = DownloaderException.ERROR.OTHER;
		}

		return exception;
	}

	public static String downloadErrorToUserMessage(Context ctx,
			DownloaderException err) {

		try {

			// PARSERERROR has no case of its own, so it falls through to default and keeps this
			// Unexpected_Error string.
			int stringID = R.string.Unexpected_Error;

			switch (err.mError) {
			case NO_NETWORK_CONNECTION:
				stringID = R.string.No_Internet_Connection;
				break;
			case OTHER:
				stringID = R.string.Unexpected_Error;
				break;
			case CONNECTION_TIMEOUT:
				stringID = R.string.Connection_TimedOut;
				break;
			case NETWORK_ERROR:
				stringID = R.string.No_Internet_Connection;
				break;
			case CONTENT_UNAVAILABLE:
				stringID = R.string.Content_Unavailable;
				break;
			case SERVICE_UNAVAILABLE:
				stringID = R.string.Service_Unavailable;
				break;
			default:
			}

			// A null err or null mError makes the switch throw NullPointerException, which the
			// catch turns into the empty string below.
			return ctx.getString(stringID);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}
}
