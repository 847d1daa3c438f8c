// Stand-in for Urban Airship's push manager: keeps the flags, alias and tags the app sets and gives them back; registers nothing and delivers no push.
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

public class PushManager {

	private boolean mPushEnabled;
	private boolean mUserNotificationsEnabled;
	private boolean mChannelTagRegistrationEnabled;
	private String mAlias;
	private Set<String> mTags = new HashSet<String>();

	public void setPushEnabled(boolean enabled) {
		mPushEnabled = enabled;
	}

	public void setUserNotificationsEnabled(boolean enabled) {
		mUserNotificationsEnabled = enabled;
	}

	public void setChannelTagRegistrationEnabled(boolean enabled) {
		mChannelTagRegistrationEnabled = enabled;
	}

	public void setAlias(String alias) {
		mAlias = alias;
	}

	public void setTags(Set<String> tags) {
		mTags = new HashSet<String>(tags);
	}

	/** A copy the caller may change and hand back through setTags. */
	public Set<String> getTags() {
		return new HashSet<String>(mTags);
	}

	/** No channel is ever registered with a push server, so there is no channel ID. */
	public String getChannelId() {
		return null;
	}
}
