// Stand-in for the Twitter sign-in helper: signs in to the Twitter stand-in with twitter4j's PIN flow, reading the PIN from the authorization page instead of showing it to the user.
package com.twitter.android;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterWrapper {

	public interface TwitterListener {
		void finished(boolean loggedIn);
	}

	private static final Pattern PIN = Pattern.compile("id=\"oauth_pin\">(\\d+)<");

	private final Activity activity;
	private final String key, secret;

	public TwitterWrapper(Activity activity, String key, String secret) {
		this.activity = activity;
		this.key = key;
		this.secret = secret;
	}

	public boolean isLoggedIn() {
		return new TwitterSession(activity).getAccessToken() != null;
	}

	/**
	 * Gets a request token, opens its authorization page, trades the PIN shown there for an access
	 * token, stores it in TwitterSession and tells the listener on the UI thread. The sign-in
	 * dialog is not rebuilt, so showDialog has no effect.
	 */
	public void logIn(boolean showDialog, final TwitterListener listener) {
		new AsyncTask<Void, Void, AccessToken>() {
			@Override
			protected AccessToken doInBackground(Void... params) {
				try {
					Twitter twitter = new TwitterFactory().getInstance();
					twitter.setOAuthConsumer(key, secret);
					RequestToken requestToken = twitter.getOAuthRequestToken();
					String page;
					try (InputStream in = new URL(requestToken.getAuthorizationURL()).openStream()) {
						page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					}
					Matcher pin = PIN.matcher(page);
					return pin.find() ? twitter.getOAuthAccessToken(requestToken, pin.group(1)) : null;
				} catch (TwitterException | IOException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(AccessToken accessToken) {
				if (accessToken != null) {
					new TwitterSession(activity).storeAccessToken(accessToken);
				}
				listener.finished(accessToken != null);
			}
		}.execute();
	}
}
