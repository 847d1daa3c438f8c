/*
 * A VideoView that keeps its own playback state and passes playback events to registered
 * listeners. Construction registers the view as its own touch, prepared and completion listener.
 * start, resume, pause and stopPlayback first call the VideoView method, then notify every
 * StateListener on the calling thread, and only then set currentState. So a listener that reads
 * getCurrentState during the call still sees the previous state. Completion reaches the
 * CompleteListeners and the one CompleteCallback, and touches reach StateListeners as clicks while
 * videoIsContent is true.
 */
package com.sollario.phone.news12.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class VideoPlayer extends VideoView implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, View.OnTouchListener {

	public enum PlaybackState {
		STOPPED, PAUSED, PLAYING
	}

	public interface StateListener {
		public void beenPaused();

		public void beenResumed();

		public void beenStopped();

		public void playerPrepared();

		public void onPlayerClicked();
	}

	public interface CompleteListener {
		public void contentCompleted();
	}

	public interface VideoGUIToggle {
		public void VideoGUIToggled();
	}

	public interface CompleteCallback {
		public void onComplete();
	}

	/**
	 * Only one callback is held: each setCompleteCallback call replaces it, and null means none.
	 */
	private CompleteCallback completeCallback;

	private ArrayList<StateListener> stateListeners = new ArrayList<VideoPlayer.StateListener>();
	private ArrayList<CompleteListener> completeListeners = new ArrayList<VideoPlayer.CompleteListener>();

	/**
	 * Gates click notifications in onTouch; it starts true and setContent sets it true again.
	 */
	private boolean videoIsContent = true;

	/**
	 * Changed only by start, resume, pause, stopPlayback and completion; preparing or seeking
	 * leaves it as it was.
	 */
	private PlaybackState currentState = PlaybackState.STOPPED;

	public VideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoPlayer(Context context) {
		super(context);
		init();
	}

	public void changeContext(Context context) {

		try {
			// Replaces View's private mContext by reflection; if the field is missing or can't be
			// set, the exception is printed and the old context stays.
			Field mCon = View.class.getDeclaredField("mContext");
			mCon.setAccessible(true);
			mCon.set(this, context);
			Log.e("Robin","CONTEXT");
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	private void init() {

		// The view listens to itself. Setting another touch, completion or prepared listener on it
		// replaces these and silences the matching notifications.
		this.setOnTouchListener(this);
		this.setOnCompletionListener(this);
		this.setOnPreparedListener(this);

	}

	@Override
	public void resume() {
		super.resume();
		beenResumed();
		currentState = PlaybackState.PLAYING;
	}

	@Override
	public void start() {
		super.start();
		beenResumed();
		currentState = PlaybackState.PLAYING;
	}

	@Override
	public void pause() {
		super.pause();
		beenPaused();
		currentState = PlaybackState.PAUSED;

	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		beenStopped();
		currentState = PlaybackState.STOPPED;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Completion tells the complete listeners and the complete callback. State listeners get no beenStopped here.
		currentState = PlaybackState.STOPPED;
		contentComplete();
		if (completeCallback != null) {
			completeCallback.onComplete();
		}
	}

	public void setContent(String contentUrl) {
		Log.e("Robin","Play "+ contentUrl);
		videoIsContent = true;

		// setVideoURI prepares the new source asynchronously; onPrepared later tells state
		// listeners through playerPrepared.
		this.setVideoURI(Uri.parse(contentUrl));

	}

	private void beenStopped() {

		(new Runnable() {
			public void run() {
				for (StateListener l : stateListeners) {
					l.beenStopped();
				}
			}
		}).run();

	}

	private void beenPaused() {

		(new Runnable() {
			public void run() {
				for (StateListener l : stateListeners) {
					l.beenPaused();
				}
			}
		}).run();

	}

	private void beenResumed() {

		(new Runnable() {
			public void run() {
				for (StateListener l : stateListeners) {
					l.beenResumed();
				}
			}
		}).run();

	}

	private void contentComplete() {

		(new Runnable() {
			public void run() {
				for (CompleteListener l : completeListeners) {
					l.contentCompleted();
				}
			}
		}).run();

	}

	private void playerClicked() {

		(new Runnable() {
			public void run() {
				for (StateListener l : stateListeners) {
					l.onPlayerClicked();
				}
			}
		}).run();

	}

	public boolean isVideoTheContent() {
		return videoIsContent;
	}

	public void addStateListener(StateListener s) {
		// There is no duplicate check, so a listener added twice is called twice per event.
		stateListeners.add(s);
	}

	public void addCompleteListener(CompleteListener c) {
		completeListeners.add(c);
	}

	public void setCompleteCallback(CompleteCallback callback) {
		this.completeCallback = callback;
	}

	public PlaybackState getCurrentState() {
		return currentState;
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {

		(new Runnable() {

			@Override
			public void run() {

				for (StateListener l : stateListeners) {
					l.playerPrepared();
				}
			}
		}).run();

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (videoIsContent) {
			this.playerClicked();
		}

		// Returning false leaves the event unconsumed, so VideoView's own touch handling still
		// runs after the click notification.
		return false;

	}

}
