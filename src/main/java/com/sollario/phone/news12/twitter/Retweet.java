package com.sollario.phone.news12.twitter;

import android.os.AsyncTask;

import twitter4j.Twitter;
import twitter4j.TwitterException;

/**
 * Retweets the status whose id is params[1] with the client in params[0]. The result is true only
 * when retweetStatus returns without throwing.
 */
public class Retweet extends AsyncTask<Object, Integer, Boolean> {

	@Override
	protected Boolean doInBackground(Object... params) {
		Twitter twitter = (Twitter)params[0];
		try {
			twitter.retweetStatus((Long)params[1]);
		} catch (TwitterException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
