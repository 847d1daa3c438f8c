// Stand-in for Google IMA: the player interface an app's video view implements to play ads (the loadAd(String) API).
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {

	interface VideoAdPlayerCallback {
		void onPlay();

		void onPause();

		void onResume();

		void onEnded();
	}

	void loadAd(String url);

	void playAd();

	void pauseAd();

	void resumeAd();

	void stopAd();

	VideoProgressUpdate getProgress();

	void addCallback(VideoAdPlayerCallback callback);

	void removeCallback(VideoAdPlayerCallback callback);
}
