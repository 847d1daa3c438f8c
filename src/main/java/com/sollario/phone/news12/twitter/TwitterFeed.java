/*
 * Holds one tweet for display as the timeline and search tasks in this package build it: author
 * names, text, time, avatar URL, status id, entity arrays and two flags. Every field is set in the
 * constructor and read through getters; only the text has a setter.
 */
package com.sollario.phone.news12.twitter;

import java.util.Date;

import twitter4j.HashtagEntity;
import twitter4j.UserMentionEntity;

public class TwitterFeed {
	private String username, text, screenName, profilePic;
	private Date timeStamp;
	private long statusId;
	/**
	 * The entity arrays are stored as given, so changes the caller makes to them show through the
	 * getters.
	 */
	private HashtagEntity[] hashtagEntities;
	private UserMentionEntity[] userMentionEntities;
	private boolean retweeted, following;
	
	public TwitterFeed(String _username,
						String _text, 
						Date _timeStamp, 
						String _screenName,
						String _profilePic, 
						long _statusId, 
						HashtagEntity[] _hashTagEntities, 
						UserMentionEntity[] _userMentionEntities,
						boolean _retweeted,
						boolean _following){
		username = _username;
		text = _text;
		timeStamp = _timeStamp;
		screenName = _screenName;
		profilePic = _profilePic;
		statusId = _statusId;
		hashtagEntities = _hashTagEntities;
		userMentionEntities = _userMentionEntities;
		retweeted = _retweeted;
		following = _following;
	}
	
	public String getUsername(){
		return username;
	}
	
	public String getText(){
		return text;
	}
	
	public Date getTime(){
		return timeStamp;
	}
	
	public String getScreenName(){
		return screenName;
	}
	
	public String getProfilePicUrl(){
		return profilePic;
	}
	
	public long getStatusId(){
		return statusId;
	}
	
	public HashtagEntity[] getHashTags(){
		return hashtagEntities;
	}
	
	public UserMentionEntity[] getUserTags(){
		return userMentionEntities;
	}
	
	public boolean getRetweeted(){
		return retweeted;
	}
	
	public boolean getFollowing(){
		return following;
	}
	
	/**
	 * Accepts any CharSequence and keeps only its plain toString() form; a null argument throws.
	 */
	public void setText(CharSequence charSequence) {
		text = charSequence.toString();
	}

}
