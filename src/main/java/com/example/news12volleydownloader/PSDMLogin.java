/*
 * Turns a typed email and password into a login call. requestLogin builds a success callback and
 * an error callback and hands both to postAccountForm. postAccountForm posts the form to a URL
 * built from the region and adds it to PSDMVolleyBoss.mFeedQueue, and PSDMRegister reuses it.
 * Headers and URL come from PSDMVolleyBoss static fields, so those must be set before any call.
 * Each reply reaches the listener through onLoginSuccess, onLoginFailure or onConnectionFailure;
 * requestLogin itself never calls onCanceled.
 */
package com.example.news12volleydownloader;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.news12volleydownloader.customobjects.CO_LoginObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a user in against the region's login service. The answer's status is "success", with the
 * account under "user", or "failure" with a message for the user.
 */
public class PSDMLogin {

	/**
	 * Callbacks arrive on Volley's delivery thread, once per request.
	 */
	public interface PSDMLoginListener {
		void onLoginSuccess(String response, CO_LoginObject loginObject);
		void onLoginFailure(String message);
		void onConnectionFailure(DownloaderException ex);
		void onCanceled();
	}

	/**
	 * Returns at once; the outcome comes later through the listener.
	 */
	public void requestLogin(Context context, final String email, final String password, final PSDMLoginListener listener) {
		Response.Listener<String> successListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// optString gives "" for a missing status, so anything but "success" is a
					// failure; e.g. {"status":"failure","message":"Bad password"} calls
					// onLoginFailure("Bad password").
					if (!json.optString("status").equals("success")) {
						listener.onLoginFailure(json.optString("message", ""));
						return;
					}
					// getJSONObject throws when "user" is absent or not an object, so such a
					// success reply ends in the catch as a connection failure.
					JSONObject user = json.getJSONObject("user");
					CO_LoginObject login = new CO_LoginObject();
					// Falls back to the typed email when the service sends no username.
					login._username = user.optString("username", email);
					// The service never sends the password back; the app keeps the one typed.
					login._password = password;
					// These fields become "" when the service leaves them out.
					login._accessLevel = user.optString("accessLevel");
					login._userID = user.optString("userID");
					login._zipCode = user.optString("zipCode");
					login._optLoginName = user.optString("optLoginName");
					login._news12Home = user.optString("news12Home");
					login._news12Weather = user.optString("news12Weather");
					// The raw reply is passed along with the parsed account.
					listener.onLoginSuccess(response, login);
				} catch (JSONException e) {
					e.printStackTrace();
					// Wrapping the parse error in a ParseError sends it through the same converter
					// as network errors, so listeners handle one failure type.
					listener.onConnectionFailure(PSDMErrorHandler.convertVolleyErrorToDownloadException(new ParseError(e)));
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Timeouts, unreachable hosts and non-2xx answers all arrive here.
				listener.onConnectionFailure(PSDMErrorHandler.convertVolleyErrorToDownloadException(error));
			}
		};

		postAccountForm("login", email, password, successListener, errorListener);
	}

	/**
	 * Posts the account form of one service ("login" or "register") to the region's device
	 * service, with the headers every feed request sends.
	 */
	static void postAccountForm(final String serviceType, final String email, final String password,
			Response.Listener<String> successListener, Response.ErrorListener errorListener) {
		String url = ("http://{region}.newsfeed.example/device/" + serviceType).replace("{region}", PSDMVolleyBoss.mRegion);
		StringRequest request = new StringRequest(StringRequest.Method.POST, url, successListener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-agent", PSDMVolleyBoss.mUserAgent);
				// The version and device headers are sent only when a device type is set;
				// mDeviceType must not be null, since equals is called on it.
				if (!PSDMVolleyBoss.mDeviceType.equals("")) {
					headers.put("feed-version", PSDMVolleyBoss.mFeedVersion);
					headers.put("Device-Type", PSDMVolleyBoss.mDeviceType);
				}
				// Matches the form encoding Volley uses for the getParams body.
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The body fields; getParams runs when Volley builds the request body.
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("reg_site", "News12.d");
				parameters.put("serviceType", serviceType);
				parameters.put("reg_Em", email);
				parameters.put("reg_Pw", password);
				return parameters;
			}
		};

		// Gives the tag "LOGIN" or "REGISTER" for cancelling by tag; Locale.ENGLISH keeps the
		// upper-casing independent of the device language.
		request.setTag(serviceType.toUpperCase(Locale.ENGLISH));
		// Account replies are per user and per moment, so none are stored.
		request.setShouldCache(false);
		// Zero retries means one attempt, so the form is posted at most once per call.
		request.setRetryPolicy(new DefaultRetryPolicy(PSDMVolleyBoss.DEFAULT_RETRYTIMEOUT, 0, 1f));
		// mFeedQueue must already be created and started, or the request never runs.
		PSDMVolleyBoss.mFeedQueue.add(request);
	}
}
