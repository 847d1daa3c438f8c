/*
 * Downloads a user's timeline on a background thread, turns each status into a TwitterFeed, and
 * hands the list to the listener on the UI thread.
 */
package com.sollario.phone.news12.twitter;

import android.os.AsyncTask;

import com.sollario.phone.news12.components.Listeners;

import java.util.ArrayList;

import twitter4j.ResponseList;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class GetTimeLine extends AsyncTask<Object, Integer, ArrayList<TwitterFeed>> {
	
	private Listeners.TwitterTimeLineListener ttll;

	public GetTimeLine(Listeners.TwitterTimeLineListener ttll){
		this.ttll = ttll;
	}
	
	@Override
	protected ArrayList<TwitterFeed> doInBackground(Object... params) {
		ArrayList<TwitterFeed> timeLineFeed = new ArrayList<TwitterFeed>();
		Twitter twit = (Twitter) params[0];
		try {
			
			// params[1] is the screen name whose timeline is read; if the request throws, the list
			// stays empty and the listener still receives it.
			ResponseList<twitter4j.Status> timeLine = twit.getUserTimeline((String)params[1]);
			for(twitter4j.Status t_status : timeLine){
				// The screen name gets an "@" prefix, and the following flag comes from whether a
				// follow request was sent to the author.
				timeLineFeed.add(new TwitterFeed(t_status.getUser().getName(), 
								t_status.getText(), 
								t_status.getCreatedAt(), 
								"@" +t_status.getUser().getScreenName(), 
								t_status.getUser().getOriginalProfileImageURL(),
								t_status.getId(), 
								t_status.getHashtagEntities(), 
								t_status.getUserMentionEntities(), 
								t_status.isRetweetedByMe(),
								t_status.getUser().isFollowRequestSent()));
			}
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		return timeLineFeed;
	}

	@Override
	protected void onPostExecute(ArrayList<TwitterFeed> result) {
		super.onPostExecute(result);
		ttll.onTimeLineDownloaded(result);
	}
}
