package com.example.news12volleydownloader;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new account with the region's register service. The address and password are
 * checked here first; the service then answers "success", or "failure" with a message.
 */
public class PSDMRegister {

	public enum REGISTER_RESPONSE {
		EMAIL_INVALID, EMAIL_WRONG_DOMAIN, FAIL_RESPONSE, PASSWORD_INVALID_LENGTH
	}

	public interface PSDMRegisterListener {
		void onRegisterSuccess();
		void onRegisterFailure(REGISTER_RESPONSE issue, String message);
		void onConnectionFailure(DownloaderException ex);
		void onCanceled();
	}

	public void requestRegister(final String email, final String pass, final PSDMRegisterListener listener) {
		// One "@" with something on both sides and no spaces, e.g. "name@host".
		if (!email.matches("[^@\\s]+@[^@\\s]+")) {
			listener.onRegisterFailure(REGISTER_RESPONSE.EMAIL_INVALID, email);
			return;
		}
		// The host must be a domain name: dot-separated labels of letters, digits and inner
		// hyphens, ending in a top-level domain of two or more letters, e.g. "example.com".
		String domain = email.substring(email.indexOf('@') + 1);
		if (!domain.matches("([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}")) {
			listener.onRegisterFailure(REGISTER_RESPONSE.EMAIL_WRONG_DOMAIN, domain);
			return;
		}
		if (pass.length() < 4) {
			listener.onRegisterFailure(REGISTER_RESPONSE.PASSWORD_INVALID_LENGTH, "");
			return;
		}

		Response.Listener<String> successListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.optString("status").equals("success")) {
						listener.onRegisterSuccess();
					} else {
						listener.onRegisterFailure(REGISTER_RESPONSE.FAIL_RESPONSE, json.optString("message", ""));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					listener.onConnectionFailure(PSDMErrorHandler.convertVolleyErrorToDownloadException(new ParseError(e)));
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onConnectionFailure(PSDMErrorHandler.convertVolleyErrorToDownloadException(error));
			}
		};

		PSDMLogin.postAccountForm("register", email, pass, successListener, errorListener);
	}
}
