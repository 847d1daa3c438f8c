// Stand-in for the Twitter sign-in helper's session store: keeps the signed-in access token in SharedPreferences.
package com.twitter.android;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.auth.AccessToken;

public class TwitterSession {
	private static final String PREFS = "twitter_session";
	private static final String TOKEN = "access_token", TOKEN_SECRET = "access_token_secret";

	private final SharedPreferences prefs;

	public TwitterSession(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The stored token, or null when nobody has signed in. */
	public AccessToken getAccessToken() {
		String token = prefs.getString(TOKEN, null);
		String tokenSecret = prefs.getString(TOKEN_SECRET, null);
		return token == null || tokenSecret == null ? null : new AccessToken(token, tokenSecret);
	}

	void storeAccessToken(AccessToken accessToken) {
		prefs.edit().putString(TOKEN, accessToken.getToken()).putString(TOKEN_SECRET, accessToken.getTokenSecret()).commit();
	}
}
