/*
 * Runs a search query on a background thread and turns the returned statuses into TwitterFeed
 * items, built the same way as the timeline items. With no onPostExecute override, callers read
 * the list from the task result, for example with get().
 */
package com.sollario.phone.news12.twitter;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Query;
import twitter4j.Twitter;
import twitter4j.TwitterException;

public class GetTweets extends AsyncTask<Object, Integer, ArrayList<TwitterFeed>> {

	@Override
	protected ArrayList<TwitterFeed> doInBackground(Object... params) {
		ArrayList<TwitterFeed> timeLineFeed = new ArrayList<TwitterFeed>();
		Twitter twit = (Twitter) params[0];
		try {
			
			// Only the statuses returned by this single search call are used; on failure the list
			// is empty.
			List<twitter4j.Status> statusList = twit.search(new Query((String)params[1])).getTweets();
			for(twitter4j.Status q_status : statusList){
				String user = q_status.getUser().getScreenName();
				user = "@" + user;
				timeLineFeed.add(new TwitterFeed(q_status.getUser().getName(), 
								q_status.getText(), 
								q_status.getCreatedAt(), 
								user, 
								q_status.getUser().getOriginalProfileImageURL(),
								q_status.getId(), 
								q_status.getHashtagEntities(), 
								q_status.getUserMentionEntities(), 
								q_status.isRetweetedByMe(),
								q_status.getUser().isFollowRequestSent()));
			}
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		return timeLineFeed;
	}

}
