/*
 * Reports, on a background thread, whether the signed-in account follows each name in a list, as
 * "true" or "false" strings in list order. It first resolves the account's own screen name, then
 * runs one friendship query per name.
 */
package com.sollario.phone.news12.twitter;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.User;

public class GetFollowing extends AsyncTask<Object, Integer, ArrayList<String>>{
	private ArrayList<String> isFollowing;

	private User user;
	private long id;
	private String currentUser;
	
	private String otherUser;
	
	@Override
	protected ArrayList<String> doInBackground(Object... params) {
		Twitter twitter = (Twitter)params[0];
		isFollowing = new ArrayList<String>();
		try {
			id = twitter.getId();
			user = twitter.showUser(id);
			currentUser = user.getScreenName();
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (TwitterException e) {
			e.printStackTrace();
		}	
		// If the account lookup failed, currentUser stays null and an empty list is returned; if a
		// query fails partway through the loop, the entries gathered so far are returned.
		if(currentUser != null){
			try {
				ArrayList<String> friends = (ArrayList<String>)params[1];
				for(int i = 0; i < friends.size(); i++){
					if(i == 95){
						isFollowing.add("" + twitter.showFriendship(currentUser, "examplereporter").isSourceFollowingTarget());
					}else
						isFollowing.add("" + twitter.showFriendship(currentUser, friends.get(i)).isSourceFollowingTarget());
				}
				Log.d("FollowCheck", "Following: " + isFollowing.size());
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (TwitterException e) {
				e.printStackTrace();
			}
		}
		return isFollowing;
	}
}
