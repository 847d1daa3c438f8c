/*
 * Runs on a background thread to make the signed-in account follow a handle if it does not
 * already, then passes a code to the listener on the UI thread: 1 when already following, 2 after
 * following, 0 when any step throws.
 */
package com.sollario.phone.news12.twitter;

import android.os.AsyncTask;
import android.util.Log;

import com.sollario.phone.news12.components.Listeners;

import twitter4j.Twitter;
import twitter4j.User;

public class FollowTwitterUser extends AsyncTask<Object, Integer, Integer> {
	private User user;
	private long id;
	private String currentUser;
	private Listeners.StalkThemListener stalkThemListener;
	private String otherUser;
	
	public FollowTwitterUser(Listeners.StalkThemListener stalkThemListener) {
		this.stalkThemListener = stalkThemListener;
	}
		
	@Override
	protected Integer doInBackground(Object... params) {
		Twitter twitter = (Twitter)params[0];
		try {
			id = twitter.getId();
			user = twitter.showUser(id);
			currentUser = user.getScreenName();
			otherUser = params[1].toString();
			Log.e("FollowUser", currentUser + ", " + otherUser + ", " + otherUser.substring(1));
			boolean sourceFollowing = twitter.showFriendship(currentUser, otherUser.substring(1)).isSourceFollowingTarget();
			if(sourceFollowing){
				Log.d("FollowUser", "sourceFollowingTarget is fine");
				return 1;
			}else{
				// This call drops the first character of params[1], e.g. "@news12" becomes
				// "news12". The friendship check above drops it as well.
				twitter.createFriendship(params[1].toString().substring(1));
				Log.d("FollowUser", "createFriendship is fine");
				return 2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	@Override
	protected void onPostExecute(Integer result) {		
		stalkThemListener.contentCompleted(result);
	}
}
