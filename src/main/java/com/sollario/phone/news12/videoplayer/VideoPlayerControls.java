/*
 * A FrameLayout of playback controls (play/pause button, seek bar, elapsed and duration labels)
 * bound to one VideoPlayer. setVideoPlayer looks up the child views on its first call, then
 * registers a StateListener that swaps the play icon and starts or stops a one-second Handler poll
 * of the player position. The duration comes only from setDurationFromFeed, not from the player.
 * The seek bar works in milliseconds: while the user drags it, polling stops, and the dragged
 * position is applied with seekTo on release. Player touches fade the controls in or out.
 */
package com.sollario.phone.news12.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sentinelbd.news12.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VideoPlayerControls extends FrameLayout {

	public ImageView _playBtn, _fullBtn;
	public SeekBar _seekBar;
	public TextView _duraTime, _elapTime;

	/**
	 * Length in milliseconds, 0 until setDurationFromFeed; playerPrepared copies it into the seek
	 * bar maximum and duration label, so it must be set before preparation.
	 */
	private int _duration = 0;
	/**
	 * The visibility the controls are heading to: showHide sets it when a fade starts, before the
	 * view's own visibility changes at the fade's end.
	 */
	private int _visibility = View.VISIBLE;

	/**
	 * True while the user drags the seek bar, so polled positions don't move the thumb under the
	 * finger.
	 */
	private boolean _userUsingSeekBar = false;

	public VideoPlayer.StateListener _listener;

	public VideoPlayer _myPlayer;

	public Handler _eHandler;
	public Runnable _eGrabber;

	public VideoPlayerControls(Context context) {
		super(context);
	}

	public VideoPlayerControls(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void setupControls() {

		_playBtn = (ImageView) findViewById(R.id.videoplayer_play_but);
		_fullBtn = (ImageView) findViewById(R.id.videoplayer_fullplayer_but);
		_fullBtn.setVisibility(View.INVISIBLE);

		_seekBar = (SeekBar) findViewById(R.id.videoplayer_seekbar);
		_elapTime = (TextView) findViewById(R.id.videoplayer_time_elapsed);
		_duraTime = (TextView) findViewById(R.id.videoplayer_time_duration);

		_playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopOrPlay();
			}
		});

		_fullBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doFullScreen();
			}
		});

		_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekbar) {
				// Progress is in milliseconds because the maximum is _duration, so it can go
				// straight to seekTo.
				_myPlayer.seekTo(seekbar.getProgress());
				_userUsingSeekBar = false;
				startGrabbingElapsed();

			}

			public void onStartTrackingTouch(SeekBar seekbar) {
				_userUsingSeekBar = true;
				stopGrabbingElapsed();
			}

			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromTouch) {
				// Only user drags update the label here; polled updates set it in elapsedChanged.
				if (fromTouch) {
					_elapTime.setText(formatTime(progress));
				}
			}
		});

		// Handler() binds to the calling thread's looper, so the first setVideoPlayer call needs a
		// thread with one, such as the UI thread, and the poll runs there.
		_eHandler = new Handler();
		// Reads the position and reposts itself, giving a one-second loop that lasts until
		// stopGrabbingElapsed.
		_eGrabber = new Runnable() {
			public void run() {
				elapsedChanged(_myPlayer.getCurrentPosition());
				startGrabbingElapsed();
			}
		};
	}



	public void setVideoPlayer(VideoPlayer videoPlayer) {

		// The views are looked up only on the first call, so the layout must already contain them.
		if (_playBtn == null) {
			setupControls();
		}

		// One listener instance is kept and registered with each player passed in, while a new
		// CompleteListener is added on every call.
		if (_listener == null) {
			_listener = new VideoPlayer.StateListener() {
				public void beenStopped() {
					_playBtn.setImageResource(R.drawable.vp_play_button);
					stopGrabbingElapsed();
				}

				public void beenResumed() {
					_playBtn.setImageResource(R.drawable.vp_pause_button);
					startGrabbingElapsed();
				}

				public void beenPaused() {
					_playBtn.setImageResource(R.drawable.vp_play_button);
					stopGrabbingElapsed();
				}

				public void playerPrepared() {
					_duraTime.setText(formatTime(_duration));
					_seekBar.setMax(_duration);
					_elapTime.setText("00:00");

					startGrabbingElapsed();
				}

				@Override
				public void onPlayerClicked() {
					// _visibility starts VISIBLE, so the first tap fades the controls out and the
					// next fades them in.
					switch (_visibility)
			        {
			            case View.VISIBLE:
			                showHide(false);
			                break;
			            case View.GONE:
			            case View.INVISIBLE:
			                showHide(true);
			                break;
			            default:
			                showHide(true);
			                break;
			        }
				}
			};
		}

		_myPlayer = videoPlayer;
		videoPlayer.addStateListener(_listener);
		videoPlayer.addCompleteListener(new VideoPlayer.CompleteListener() {
			@Override
			public void contentCompleted() {
				stopGrabbingElapsed();
				// After completion the elapsed label shows the full feed duration.
				_elapTime.setText(formatTime(_duration));

			}

		});
	}

	public void setDurationFromFeed(int duration) {
		// The feed value is in seconds: 90 becomes 90000 ms, shown as "01:30".
		_duration = duration * 1000;
	}

	private void stopOrPlay() {

		// Both PAUSED and STOPPED lead to start.
		if (_myPlayer.getCurrentState() == VideoPlayer.PlaybackState.PLAYING) {
			Log.e("Robin","Pause");
			_myPlayer.pause();
		} else {
			Log.e("Robin","Start");
			_myPlayer.start();
		}
	}

	private void doFullScreen() {

	}

	public void stopGrabbingElapsed() {
		// Passing null removes every callback and message on this handler, which here only carries
		// _eGrabber.
		_eHandler.removeCallbacksAndMessages(null);
	}

	private void startGrabbingElapsed() {
		// An earlier post is not cancelled, so a call while one is pending starts a second chain;
		// stopGrabbingElapsed removes them all.
		_eHandler.postDelayed(_eGrabber, 1000);
	}

	private void elapsedChanged(int elapsed) {
		if (!_userUsingSeekBar) {

			_elapTime.setText(formatTime(elapsed));
			_seekBar.setProgress(elapsed);

		}
	}

	public String formatTime(int milliseconds) {

		// For example, 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so "02:05". Minutes
		// don't wrap at an hour, so 3725000 ms gives "62:05".
		return String.format(
				Locale.ENGLISH,
				"%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(milliseconds),
				TimeUnit.MILLISECONDS.toSeconds(milliseconds)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(milliseconds)));

	}


	private void showHide(final boolean show)
    {
        _visibility = show ? View.VISIBLE : View.INVISIBLE;

        int animid = show ? R.anim.fade_in : R.anim.fade_out;

        final Animation fader = AnimationUtils.loadAnimation(getContext(), animid);

        fader.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation){}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only when the fade ends, so the fade-out is seen before the
                // controls vanish.
                VideoPlayerControls.this.setVisibility(show?VISIBLE:INVISIBLE);

            }
        });

        this.startAnimation(fader);

    }
}
