/*
 * Plays either a recorded news video or a live stream full screen, chosen by whether the launching
 * intent carries a "videoitem" or a "videolive" extra, with an optional ad run first through
 * AdPlayer. setupActivity reads the extras, then onSetupViews wires the controls and the
 * LiveVideoPlayerView, then init either starts the ad player or calls playVideo directly. When ads
 * finish, advertsComplete calls playVideo and simulates a play/pause click. Recorded video is
 * tracked by a Handler polling loop that updates the seek bar and times every 10 ms, while live
 * video counts elapsed seconds on a separate Handler. Each play, pause and exit is reported to
 * News12_TrackingHelper.
 */
package com.sollario.phone.news12.videoplayer;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.sollario.liveplayersdk.LiveVideoPlayerView;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.BaseActivity;
import com.sollario.phone.news12.components.Listeners;
import com.sollario.phone.news12.components.NativeShareHijacker;
import com.sollario.phone.news12.components.SettingContentObserver;
import com.sentinelbd.news12.R;

public class Activity_VideoPlayer extends BaseActivity implements LiveVideoPlayerView.VideoPlayingCallback {
	
	private CO_MediaItem videoItem;
	private CO_NavigationItem liveVideo;
	/**
	 * Expected length of the recorded video in milliseconds; replaced by the player's own duration
	 * once the player reports a positive value.
	 */
	private int _duration;
	private Handler _progressHandler, _liveHandler;
	private Runnable _checkProgress;
	private TextView _durationRun, _durationLeft, headlineTV, summaryTV;
	private SeekBar _videoProgress, _volumeSeek;
	/**
	 * isPaused tracks the state the play/pause toggle last set, and hidden tracks whether the
	 * overlay controls are currently invisible.
	 */
	private boolean hidden = false, livePlayer = false, isPaused = false, activityPaused = false, hasAdverts = false, advertPlayed = false;
	private ImageView _playPause, _closedCap;
	private AudioManager _audioManager;
	private SettingContentObserver _settingsCO;
	private int maxVol, currVol;
	private RelativeLayout topSeek;
	private LinearLayout topDesc, bottomVol;
	/**
	 * Volatile so the polling loop sees the stop flag set in finish.
	 */
	private volatile boolean isFinished = false;
	/**
	 * Seconds of live playback counted by runElapseChecker; sent as the position value to tracking
	 * for live streams.
	 */
	private int liveSeconds = 0;
	private SharedPreferences savedPrefs;
	private LiveVideoPlayerView _videoview;
	private ProgressDialog _spinner;
	private String sectionName;
	
	protected AdPlayer adPlayer;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys return false, leaving the key unconsumed so the platform still handles it;
        // here only the volume seek bar is synced to the current music stream level.
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            currVol = _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            _volumeSeek.setProgress(currVol);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
        	currVol = _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            _volumeSeek.setProgress(currVol);
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
     
        return handled;
    }

	@Override
	public void setupActivity(Bundle arg0) {
		overridePendingTransition(R.anim.in_from_bottom, R.anim.stay);

		try {

			// MAKE SURE WE'VE PASSED IN A MEDIAITEM
			if(getIntent() == null) this.finish();
			setContentView(R.layout.activity_videoplayer);


            loadingSpinner();

            // A missing "videoitem" extra means live mode, taken from the "videolive" extra
            // instead.
            videoItem = (CO_MediaItem) getIntent().getSerializableExtra("videoitem");
			if(videoItem == null) {
				liveVideo = (CO_NavigationItem) getIntent().getSerializableExtra("videolive");
				livePlayer = true;
				if(liveVideo == null) this.finish();
			}
            sectionName = "";

            if(getIntent().hasExtra("sectionName")){
                sectionName = getIntent().getStringExtra("sectionName");
            }
			if(getIntent().hasExtra("hasAdverts")){
				// The default of true only applies if the extra exists with a non-boolean value,
				// since hasExtra is checked first.
				hasAdverts =  getIntent().getBooleanExtra("hasAdverts", true);
			}

			if(videoItem != null) {
				News12_TrackingHelper.pageTracking(this, true, videoItem.omni);
			}else{
				News12_TrackingHelper.pageTracking(this, true, liveVideo._omni);
			}
			savedPrefs = getSharedPreferences(News12Application.mSharedPreferencesName, MODE_PRIVATE);
			
			// SETUP VIEWS
			onSetupViews();

			init();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setupActivityView() {
		setContentView(R.layout.activity_videoplayer);
	}

	protected void onSetupViews() {
		try {
			topSeek = (RelativeLayout) findViewById(R.id.videoplayer_act_topseekbar_container);
			topDesc = (LinearLayout) findViewById(R.id.videoplayer_act_topseekbar_description);
			bottomVol = (LinearLayout) findViewById(R.id.videoplayer_act_layout);
			headlineTV = (TextView) findViewById(R.id.videoplayer_act_headline);
			summaryTV = (TextView) findViewById(R.id.videoplayer_act_summary);
			ImageView shareBtn = (ImageView) findViewById(R.id.videoplayer_act_sharebtn);
			
			// Live streams have no summary, and sharing is disabled because shareBtnClick only
			// prepares a share for recorded items.
			if(livePlayer) {
				headlineTV.setText(liveVideo._title);
				summaryTV.setText("");
				shareBtn.setEnabled(false);
			}
			else {
				headlineTV.setText(videoItem.headline);
				summaryTV.setText(videoItem.summary);
			}
			
			// AUDIO/VOLUME
			_audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			maxVol = _audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			currVol = _audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			_playPause = (ImageView) findViewById(R.id.videoplayer_act_cc_volumebar);
			_closedCap = (ImageView) findViewById(R.id.videoplayer_act_cc_btn);
			
			if(!livePlayer) {
				// The caption button stays hidden for links containing ".mp4" and is shown for any
				// other recorded link; in live mode its visibility is left as the layout sets it.
				if(videoItem.link.contains(".mp4")) {
					_closedCap.setVisibility(ImageView.INVISIBLE);
				}
				else {
					_closedCap.setVisibility(ImageView.VISIBLE);
				}
			}
			
			_durationLeft = (TextView) findViewById(R.id.videoplayer_act_duration);
			_durationRun = (TextView) findViewById(R.id.videoplayer_act_position);
			_videoProgress = (SeekBar) findViewById(R.id.videoplayer_act_seekbar);
			_volumeSeek = (SeekBar) findViewById(R.id.videoplayer_act_volumebar);
			_volumeSeek.setProgress(currVol);
			
			_volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Fires for programmatic setProgress calls too, so syncing the bar from the
					// key handler or the settings observer also writes that level back to the
					// stream.
					_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_VIBRATE);
				}
			});
			
			// Receives volume changes reported by the settings observer, which is registered in
			// onResume and unregistered in onPause.
			_settingsCO = new SettingContentObserver(this, new Listeners.VolumeControls() {
				@Override
				public void volumeUp(int volume) { _volumeSeek.setProgress(volume); }
				@Override
				public void volumeDown(int volume) { _volumeSeek.setProgress(volume); }
			}, new Handler());
			
			// autoPlay controls both automatic start in liveVideoReady and whether checkProgress
			// updates the display or just keeps polling.
			autoPlay = getSharedPreferences(News12Application.mSharedPreferencesName, 0).getBoolean(getString(R.string.pref_key_auto_play), true);
			
			_videoview = (LiveVideoPlayerView) findViewById(R.id.videoplayer_act_videoview);
			_videoview.giveActivity(this);
			
			_videoview.onCreate();
			
			_videoview.setVideoPlayingListener(this);
			
			// SET UP THE VIDEO VIEW
			SurfaceHolder holder = _videoview.getHolder();
			holder.addCallback(_videoview);
			_videoview.setLiveVideoPreparedListner(new LiveVideoPlayerView.LiveVideoViewPrepared() {

				@Override
				public void liveVideoReady() {

					// With ads, or with auto-play off, playback waits for the play button or
					// advertsComplete instead of starting here.
					if(!hasAdverts && autoPlay) {
						_videoview.startVideo();
						isPaused = false;
						started = true;
						_playPause.setImageResource(android.R.drawable.ic_media_pause);
					}
				}
			});
			_videoview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the video toggles all three overlay panels together.
					if(!hidden) {
						topSeek.setVisibility(RelativeLayout.INVISIBLE);
						topDesc.setVisibility(LinearLayout.INVISIBLE);
						bottomVol.setVisibility(LinearLayout.INVISIBLE);
						hidden = true;
					}
					else {
						topSeek.setVisibility(RelativeLayout.VISIBLE);
						topDesc.setVisibility(LinearLayout.VISIBLE);
						bottomVol.setVisibility(LinearLayout.VISIBLE);
						hidden = false;
					}
				}
			});

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			_videoview.setScreenWidth(dm.widthPixels);
			_videoview.setScreenHeight(dm.heightPixels);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void init() {
		
		try {
			
			// SET VIDEO PLAYER SPECIFIC VALUES
			if(livePlayer) {
				// Live streams have no seekable timeline, so the seek bar is disabled and only the
				// elapsed-seconds Handler is created.
				_videoProgress.setEnabled(false);
				_liveHandler = new Handler();
			}
			else {
				_videoProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						playBtnClick(null);
					}
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						playBtnClick(null);
					}
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						if(fromUser) {
							// Seek position is a percentage of _duration, with integer division:
							// for _duration 125000 and progress 40, onePercent is 1250 and the
							// seek goes to 50000 ms.
							int onePercent = _duration / 100;
							int toSeek = onePercent * progress;
							
							_videoview.seekTo(toSeek);
						}
					}
				});

				_checkProgress = new Runnable() {
					@Override
					public void run() {
						checkProgress();
					}
				};

				_progressHandler = new Handler();
			}

			onOmnitureSetup();

			Log.d("Marek", "Advert played is " + advertPlayed);

			if(hasAdverts){
				Log.d("Marek", "Set up ad player");
				setupAdPlayer();
			}else {
				playVideo();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	// COUNTS ELAPSED SECONDS OF LIVE PLAYBACK FOR TRACKING
	private void runElapseChecker() {
		// Clearing pending callbacks first keeps only one one-second chain running, even when
		// onResume and playPause both restart it.
		_liveHandler.removeCallbacksAndMessages(null);
		_liveHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					liveSeconds++;
					// Each tick reschedules itself, so counting continues until stopElapseChecker
					// clears the Handler.
					runElapseChecker();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}
	
	private void stopElapseChecker() {
		try {
			_liveHandler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void checkLiveProgress() {
		
		// NOT USED
	}
	
	private void checkProgress() {
		
		try {
			// Without auto-play the loop keeps polling without touching the display, until a play
			// press sets autoPlay.
			if(!autoPlay) {
				_progressHandler.postDelayed(_checkProgress, 10);
			}
			else if(!isFinished) {
				
				int videoPlayerDur = _videoview.getDuration();
				
				if(_videoview.isPlaying()) {

					int currProg = _videoview.getProgress();

					// A zero or negative player duration keeps the value derived from the media
					// item.
					if(videoPlayerDur > 0) { 
						_duration = videoPlayerDur; 
					}

					int durSubProg = _duration - currProg;

					if(currProg > 0) {
						// For currProg 30000 and _duration 120000, d is 0.25 and the seek bar
						// shows 25.
						double d = (double)currProg/(double)_duration;
						_videoProgress.setProgress((int) (d * 100));
					}

					String progress = formatProgress(currProg);
					String subProg = formatProgress(durSubProg);

					_durationRun.setText(progress);
					_durationLeft.setText("-" + subProg);

					_progressHandler.postDelayed(_checkProgress, 10);

				}
				else if(!isPaused && (_videoview.getDuration() - _videoview.getProgress() < 0)){
					
					// TOTAL LOAD FAIL
					
					_videoProgress.setProgress(100);
					_durationRun.setText("--:--");
					_durationLeft.setText("--:--");
					
					finish();
				}
				else {
					_progressHandler.postDelayed(_checkProgress, 10);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected boolean started,autoPlay;
	protected void playVideo() {
		try {

			// TURN ON/OFF SUBTITLES

			turnOnSubtitles(subtitlesEnabled());
			
			_videoview.setSubsEnabled(subtitlesEnabled());

			// Subtitles are only switched on or off in the player for recorded video; live mode
			// only sets the enabled flag.
			if(subtitlesEnabled() && !livePlayer) {
				_videoview.turnOnSubtitles();
			}
			else {
				if(!livePlayer)
					_videoview.turnOffSubtitles();
			}
			
			if(_videoview.getSubsEnabled()) {
				_closedCap.setImageResource(R.drawable.cc_turnoff);
			}
			else {
				_closedCap.setImageResource(R.drawable.cc_turnon);
			}

			if(!livePlayer) {
				// Values of 1000 and above are taken as milliseconds, smaller ones as seconds: 90
				// becomes 90000, while 90000 stays 90000.
				if(videoItem.duration >= 1000) {
					_duration = videoItem.duration;
				}
				else {
					_duration = videoItem.duration*1000;
				}
				_videoview.setVideoURL(videoItem.link);
				_videoview.setDuration(_duration);

				onOmnitureSetup();
				
				News12_TrackingHelper.PlayVideo(videoItem.omni._contentTitle, _videoview.getProgress());
			}
			else {
				_videoview.setVideoURL(liveVideo._link);
				
				runElapseChecker();

				onOmnitureSetup();
				// Live tracking starts from the current liveSeconds count, so a restarted stream
				// continues from the earlier total.
				Log.e("Ivo", "ls1 = " + liveSeconds);
				
				News12_TrackingHelper.PlayVideo(liveVideo._omni._contentTitle, liveSeconds);
			}
			
			startCheckingProgress();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startCheckingProgress() {
		if(!livePlayer) {

			// Adds one second before formatting the initial countdown: a 90000 ms video shows
			// "-01:31". The increased value stays in _duration until checkProgress replaces it
			// with the player's duration.
			_duration = _duration + 1000;

			int dur = _duration/1000;
			int hours = dur/3600;
			// minutes subtracts whole hours so it stays below 60, and seconds is what remains
			// after hours and minutes are removed.
			int minutes = (dur/60) - (hours*60);
			int seconds = dur - (hours*3600) - (minutes*60);

			String formatted = String.format("-%02d:%02d", minutes, seconds);

			if (hours > 0) {
				formatted = String.format("-%d:%02d:%02d", hours, minutes, seconds);
			}

			_durationLeft.setText(formatted);

			_progressHandler.post(_checkProgress);
		}
	}
	
	private void turnOnSubtitles(boolean on) {
		// commit writes synchronously, so subtitlesEnabled reads the new value straight away.
		SharedPreferences.Editor editor = savedPrefs.edit();
		editor.putBoolean("liveVideoPlayerSubsOn", on);
		editor.commit();
	}
	
	/**
	 * Resolves the subtitle setting in order of precedence: the captions preference key, then the
	 * player's own "liveVideoPlayerSubsOn" key, then the boolean parsed from the
	 * enable_subtitles_by_default resource.
	 */
	private boolean subtitlesEnabled() {
		boolean enabled;

		if(savedPrefs.contains(getString(R.string.pref_key_captions))){
			enabled =  savedPrefs.getBoolean(getString(R.string.pref_key_captions),
											(Boolean.parseBoolean(getString(R.string.enable_subtitles_by_default))));

		}else if(savedPrefs.contains("liveVideoPlayerSubsOn")){
			enabled = savedPrefs.getBoolean("liveVideoPlayerSubsOn",(Boolean.parseBoolean(getString(R.string.enable_subtitles_by_default))));

		}else{

			enabled = Boolean.parseBoolean(getString(R.string.enable_subtitles_by_default));
		}

		Log.d("Marek", "Enabled = " + enabled);

		return enabled;
	}
	
	/**
	 * Turns milliseconds into "mm:ss", or "h:mm:ss" when there is at least an hour: 95000 gives
	 * "01:35", and 3725000 gives 3725 s, which is 1 hour, 2 minutes and 5 seconds, so "1:02:05".
	 */
	private String formatProgress(int time) {
		int duration = time/1000;		
		int hours = duration/3600;
		int minutes = (duration/60) - (hours*60);
		int seconds = duration - (hours*3600) - (minutes*60);
	
		String formattedDuration = String.format("%02d:%02d", minutes, seconds);
		
		if (hours > 0) {
			formattedDuration = String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return formattedDuration;
	}

	// BUTTON CLICKS
	
	public void doneBtnClick(View v) {
		try {
			finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void shareBtnClick(View v) {
		try {
			NativeShareHijacker nSH = new NativeShareHijacker(this, videoItem.omni, ((News12Application)getApplication())._region, ((News12Application)getApplication())._regionAB);

			if(!livePlayer) {
				nSH.setupHijacker(videoItem.headline, videoItem.shareLink);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void ccBtnClick(View v) {
		try {
			// Toggles from the player's current flag, storing the new choice and swapping the
			// button icon to offer the opposite action.
			if(_videoview.getSubsEnabled()) {
				turnOnSubtitles(false);
				_videoview.setSubsEnabled(false);
				_videoview.turnOffSubtitles();
				_closedCap.setImageResource(R.drawable.cc_turnon);
			}
			else {
				turnOnSubtitles(true);
				_videoview.setSubsEnabled(true);
				_videoview.turnOnSubtitles();
				_closedCap.setImageResource(R.drawable.cc_turnoff);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Without ads, the first press starts playback and enables auto-play so checkProgress begins
	 * updating; later presses toggle pause. With ads, presses control the ad until advertPlayed is
	 * set, then start or toggle the main video.
	 */
	public void playBtnClick(View v) {

		if(!hasAdverts){
			if(!started){
				_videoview.startVideo();
				isPaused = false;
				started = true;
				autoPlay = true;
				_playPause.setImageResource(android.R.drawable.ic_media_pause);
			}else {
				playPause(livePlayer);
			}
		}else {
			// Only reached after ads when auto-play is on and the video has not been started, for
			// example by liveVideoReady.
			if(autoPlay && advertPlayed && !started){
				_videoview.startVideo();
				isPaused = false;
				started = true;
				_playPause.setImageResource(android.R.drawable.ic_media_pause);
			}else{
				try {
					if(hasAdverts && !advertPlayed) {

						if(adPlayer != null) {
							if(adPlayer.isPlaying()) {
								adPlayer.pauseAd();
								_playPause.setImageResource(android.R.drawable.ic_media_play);
							} else {
								adPlayer.playAd();
								_playPause.setImageResource(android.R.drawable.ic_media_pause);
							}
						}
					}
					// ADS FINISHED
					else if (advertPlayed) {
						if(started) {
							if (!livePlayer) {
								playPause(false);

							} else {
								playPause(true);

							}
						}else {
							_videoview.startVideo();
							autoPlay = true;
							started = true;
							playPause(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void playPause(boolean live) {
		// isPaused decides the direction, since the player's playPause call itself toggles. The
		// live argument only affects the resume branch; the pause branch checks the livePlayer
		// field.
		if(!isPaused) {
			_videoview.playPause();
			isPaused = true;

			if(livePlayer) {
				// Pausing live playback stops the seconds counter, so liveSeconds counts only time
				// spent playing.
				stopElapseChecker();
				
				News12_TrackingHelper.StopVideo(liveVideo._omni._contentTitle, liveSeconds);
			}
			else {
				News12_TrackingHelper.StopVideo(videoItem.omni._contentTitle, _videoview.getProgress());
			}
			_playPause.setImageResource(android.R.drawable.ic_media_play);
		}
		else {
			_videoview.playPause();
			isPaused = false;

			if (live) {
				runElapseChecker();

				News12_TrackingHelper.PlayVideo(liveVideo._omni._contentTitle, liveSeconds);
			} else {
				News12_TrackingHelper.PlayVideo(videoItem.omni._contentTitle, _videoview.getProgress());

			}
			_playPause.setImageResource(android.R.drawable.ic_media_pause);
		}
	}
	
	private void setupAdPlayer() {
		try {
			Log.e("Ivo", "setupAdPlayer");
		
			advertPlayed = false;

	        // The ad view is shown on top while the main video waits; the play/pause icon shows
	        // pause because the ad is expected to run.
	        adPlayer = (AdPlayer)findViewById(R.id.video_view);
	        adPlayer.setVisibility(View.VISIBLE);
			FrameLayout uiCon = (FrameLayout)findViewById(R.id.test);
			adPlayer.adUiContainer = uiCon;
			adPlayer.setAdPlayerStateListener(new AdPlayer.AdPlayerStateListener() {
				@Override
				public void loadedAds() {

				}

				@Override
				public void startedAds() {
					// The loading dialog is closed when ads start, since the video's own playing
					// callback comes later.
					_spinner.dismiss();
				}

				@Override
				public void finishedAds() {
					advertsComplete();
				}
			});

			adPlayer.init();
			_playPause.setImageResource(android.R.drawable.ic_media_pause);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void advertsComplete() {
		try {
			Log.e("Ivo", "advertsComplete");
			// playVideo sets the stream URL and starts progress polling before the video view is
			// shown and the ad view is removed.
			playVideo();
			_videoview.setVisibility(View.VISIBLE);
			adPlayer.setAdPlayerStateListener(null);
			adPlayer.setVisibility(View.GONE);
			adPlayer = null;
			// advertPlayed must be true before the click is simulated, because playBtnClick
			// chooses between its ad branch and its video branch from this flag.
			advertPlayed = true;
			_playPause.performClick();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		try {
			
			// Listens to every system setting change, including sub-URIs, so volume changes made
			// outside the app reach the seek bar while the activity is in front.
			if(_settingsCO != null) {
				getApplicationContext().getContentResolver().registerContentObserver(
					android.provider.Settings.System.CONTENT_URI, 
					true, 
					_settingsCO);
			}
			
			// Restarts the live counter only if playback was not paused when the activity left the
			// foreground.
			if(livePlayer && !isPaused) {
				runElapseChecker();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		try {
			
			removeConentObserver();
			
			if(adPlayer != null) {
				if (adPlayer.isPlaying()) {
					adPlayer.pauseAd();
				}
			}
			
			if(_videoview != null) {
				// Pauses only if playing, then marks the player paused and reports a stop, so
				// resuming needs a play press.
				if(!isPaused) _videoview.playPause();
				isPaused = true;
				activityPaused = true;
				_playPause.setImageResource(android.R.drawable.ic_media_play);
				
				if(livePlayer) {
					stopElapseChecker();
					
					News12_TrackingHelper.StopVideo(liveVideo._omni._contentTitle, liveSeconds);
				}
				else {
					News12_TrackingHelper.StopVideo(videoItem.omni._contentTitle, _videoview.getProgress());
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
	
	public void removeConentObserver() {
		try {
			if(_settingsCO != null) {
				getApplicationContext().getContentResolver().unregisterContentObserver(_settingsCO);
			}
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}

    @Override
    public void finish() {

        try {
            if(_spinner != null) _spinner.dismiss();
            if(!livePlayer) {
				// Setting isFinished and removing the pending callback together stop the polling
				// loop, whichever step the loop is at.
				isFinished = true;
				_progressHandler.removeCallbacks(_checkProgress);

				// Recorded video reports its position from the player in milliseconds, while live
				// streams report the elapsed-second count.
				News12_TrackingHelper.StopVideo(videoItem.omni._contentTitle, _videoview.getProgress());
				News12_TrackingHelper.EndVideo(videoItem.omni._contentTitle, _videoview.getProgress());

            }
            else {
				stopElapseChecker();

				News12_TrackingHelper.StopVideo(liveVideo._omni._contentTitle, liveSeconds);
				News12_TrackingHelper.EndVideo(liveVideo._omni._contentTitle, liveSeconds);
            }

			if(_videoview != null) _videoview.stopVideo();
			
			if(adPlayer != null) {
				if (adPlayer.isPlaying()) {
					adPlayer.pauseAd();
					adPlayer.stopAd();
				}
			}

        } catch (Exception e) {
            e.printStackTrace();
        }

        // super.finish runs even if cleanup throws, followed by the slide-down exit animation.
        super.finish();
        overridePendingTransition(0, R.anim.out_to_bottom);
    }
    

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Passes the new display size to the video view after a rotation or other configuration
        // change handled here.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		_videoview.setScreenWidth(dm.widthPixels);
        _videoview.setScreenHeight(dm.heightPixels);
		
		Log.d("Lena", "Activity video config change.");
    }
	
	protected void onOmnitureSetup() {
		try {
			
			if(!livePlayer) {
				News12_TrackingHelper.SetupVideo(videoItem.omni._contentTitle, videoItem.duration, "News12AndroidPlayer", "internal", sectionName);
			}
			else {
				// Live streams are reported with a fixed length of 600.0 and the stream's own
				// hierarchy in place of sectionName.
				News12_TrackingHelper.SetupVideo(liveVideo._omni._contentTitle, 600.0, "News12AndroidPlayer", "internal", liveVideo._omni._hierarchy);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void loadingSpinner() {

		// Reuses a single dialog; it is dismissed by videoPlaying, by the ad start callback, or in
		// finish.
		if(_spinner == null) {
			_spinner = new ProgressDialog(this);
			_spinner.setMessage(getString(R.string.loading));
		}
		_spinner.show();
	}

	@Override
	public void videoPlaying() {
		Log.d("Marek", "Video is playing now. I think.");
		_spinner.dismiss();
	}
}
