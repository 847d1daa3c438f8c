/*
 * Posts params[1] as a status update through the Twitter client in params[0] on a background
 * thread, then tells the listener on the UI thread whether it worked.
 */
package com.sollario.phone.news12.twitter;

import android.os.AsyncTask;

import com.sollario.phone.news12.components.Listeners;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class SendTweet extends AsyncTask<Object, Integer, Boolean>{
	
	private Listeners.SendTweetListener sendTweetListener;
	
	public SendTweet(Listeners.SendTweetListener sendTweetListener){
		this.sendTweetListener = sendTweetListener;
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		Twitter twitter = (Twitter)params[0];
		try {
			try {
				twitter.updateStatus(params[1].toString());
				System.out.println("Successfully updated the status");
			} catch (TwitterException e) {
				e.printStackTrace();
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {		
		sendTweetListener.contentCompleted(result);
	}
}
