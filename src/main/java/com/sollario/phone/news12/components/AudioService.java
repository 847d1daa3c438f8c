/*
 * Keeps one MediaPlayer at a time. Each start command releases the old player and prepares a new
 * one asynchronously. mPrepared and mPaused are shared by the receiver and the prepared callback,
 * so a pause that arrives before preparation finishes still stops playback from starting.
 */
package com.sollario.phone.news12.components;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

/**
 * Plays the car audio stream given in the "sentAudioLink" extra. The application pauses and
 * resumes it with the "pauseAudioService" and "resumeAudioService" broadcasts, and ends it with
 * stopService.
 */
public class AudioService extends Service {

	private MediaPlayer mPlayer;
	private boolean mPrepared = false;
	private boolean mPaused = false;

	/**
	 * Any action other than pause is treated as resume.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("pauseAudioService".equals(intent.getAction())) {
				mPaused = true;
				// Checking mPrepared keeps the player from being paused or started before it is
				// prepared, and before any player exists.
				if (mPrepared && mPlayer.isPlaying()) {
					mPlayer.pause();
				}
			} else {
				mPaused = false;
				if (mPrepared) {
					mPlayer.start();
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter("pauseAudioService");
		filter.addAction("resumeAudioService");
		// From API 33, runtime receivers must declare export; not exported means only broadcasts
		// from within the app reach it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String link = intent.getStringExtra("sentAudioLink");
		Log.d("News12Audio", "AudioService playing " + link);
		// A second start command replaces the running stream instead of playing two at once.
		releasePlayer();
		mPaused = false;
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				if (!mPaused) {
					mp.start();
				}
			}
		});
		try {
			mPlayer.setDataSource(link);
			// Playback begins in onPrepared, unless a pause came first.
			mPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The service is not restarted if the system kills it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		releasePlayer();
		super.onDestroy();
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
