// Stand-in for Google IMA: a player's position and duration in milliseconds.
package com.google.ads.interactivemedia.v3.api.player;

public final class VideoProgressUpdate {

	public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

	private final long mCurrentTime;
	private final long mDuration;

	public VideoProgressUpdate(long currentTime, long duration) {
		mCurrentTime = currentTime;
		mDuration = duration;
	}
}
