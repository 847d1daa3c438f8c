package com.sollario.phone.news12.videoplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.comscore.analytics.comScore;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.BaseActivity;
import com.sollario.phone.news12.components.Listeners;
import com.sentinelbd.news12.R;

/**
 * @see BaseActivity
 * 
 */
public class Activity_Video extends BaseActivity {
	/* Member Variable */
	private LivePlayer mLivePlayer;
	private View mDecorView;
	/**
	 * Set only by the player's completion callback, and reported back as "videoComplete" in
	 * finish().
	 */
	private boolean isComplete = false;
	private boolean mAudioStreamerPlaying;
	
	@Override
	protected void onCreate(final Bundle savedInstance) {
		// Do super first
		super.onCreate(savedInstance);

		//Stop the audio stream
		mApplication.audioWhilstVideoOpen();
		
		//Check if we need to set the full screen, only applies to build < 14
		try{
			Log.d("VideoPlayer", "SDK Version:" + Build.VERSION.SDK_INT);
			// setTheme has to run before setContentView, otherwise the fullscreen theme does not
			// reach the inflated views.
			if(Build.VERSION.SDK_INT < 14){
				setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Set the content view on the video
		setContentView(R.layout.videoplayer_activity);

		
		// handleImmersion sets mDecorView. Until it runs, hideSystemUI and showSystemUI do
		// nothing.
		handleVideo();
		handleImmersion();
	}
	
	
	/**
	 * Builds the player arguments from the application's saved state when "openedByVideo" is
	 * present, otherwise from the intent extras. Then adds the player fragment to frag_con.
	 */
	private void handleVideo(){
		// Get access to the frame layout where the videodata will be added
		final FrameLayout videoarea = (FrameLayout) findViewById(R.id.frag_con);
									
		
		// Create a new media player
		mLivePlayer = new LivePlayer();
		
		// Needs the application class to be News12Application, or this cast throws.
		News12Application app = ((News12Application) this.getApplication());
		
		//Get our supplied bundle
		Intent myIntent = getIntent();
		
		//Null passed do nothing
		if(myIntent == null){
			Log.e("VideoPlayer", "Cannot open video. It has no intent");
			// finish() only schedules the close, so onCreate still goes on to handleImmersion.
			finish();
		} else {
						
			//Set up an arguements bundle
			Bundle videoArgs = new Bundle();

			if (myIntent.hasExtra("isDeepLink")) {
				isDeepLink = true;
			}
		
			// Whether this bundle exists chooses between resuming the application's playback and
			// starting fresh from intent extras.
			Bundle openedByVideo = myIntent.getBundleExtra("openedByVideo");
			
			//Use openedByVideo bundle to check how we got here
			if(openedByVideo != null){
				Log.e("VideoPlayer", "Activity opened by video");
				//We need to do a few more things if the activity was launched via the background video
				//firstly we need to set the fragment is fromFragment so we retrieve the existing video state
				//secondly we need to set the fragment to isFullscreen because we launched from the fullscreen
				//activity
				
				//Get details from the bundle
				videoArgs.putSerializable("mediaItem", app.mMediaItem);
				videoArgs.putBoolean("fromFragment", true);
				videoArgs.putBoolean("isFullscreen", true);
				// Missing keys default to allowFullscreen false, hasAdverts true, hasFading false
				// and allowedSubtitles true. The intent path uses the same defaults.
				videoArgs.putBoolean("allowFullscreen", openedByVideo.getBoolean("allowFullscreen", false));
				videoArgs.putBoolean("hasAdverts", openedByVideo.getBoolean("hasAdverts", true));
				videoArgs.putString("videoSection", openedByVideo.getString("videoSection"));
				videoArgs.putBoolean("hasFading", openedByVideo.getBoolean("hasFading", false));
				videoArgs.putBoolean("allowedSubtitles", openedByVideo.getBoolean("allowedSubtitles", true));
			
				//Give LivePlayer the video state and player so it can work out where to resume from
				mLivePlayer.giveVideoState(app.mVideoState);
				// State and player are read from the application at this point, and null is passed
				// on if nothing was stored.
				mLivePlayer.giveVideoPlayer(app.mLivePlayer);
				
			}else{
				Log.e("VideoPlayer", "Activity opened by user");
				//Get details from intent instead
				if(myIntent.hasExtra("mediaItem")){
					videoArgs.putSerializable("mediaItem", myIntent.getSerializableExtra("mediaItem"));
				}
				if(myIntent.hasExtra("liveItem")){
					videoArgs.putSerializable("liveItem", myIntent.getSerializableExtra("liveItem"));
				}
				videoArgs.putBoolean("fromFragment", false);
				videoArgs.putBoolean("isFullscreen", true);
				videoArgs.putBoolean("allowFullscreen", false); //When launched via intent we never want to show go fullscreen
				videoArgs.putBoolean("hasAdverts", myIntent.getBooleanExtra("hasAdverts", true));
				videoArgs.putString("videoSection", myIntent.getStringExtra("videoSection"));
				videoArgs.putBoolean("hasFading", myIntent.getBooleanExtra("hasFading", false));
				videoArgs.putBoolean("allowedSubtitles", myIntent.getBooleanExtra("allowedSubtitles", true));
			}
			
			//Attach the argments to liveplayer		
			mLivePlayer.setArguments(videoArgs);
			
			// Set a listener on the player
			mLivePlayer
					.setOnVideoCompleteListener(new Listeners.OnCompleteListener() {
						@Override
						public void videoComplete() {
							// Inform the caller we're finish and get out of
							// here
							isComplete = true;
							// isComplete is set first so the result built in finish() carries
							// videoComplete true.
							finish();
						}
					});

			// Add the frag
			FragmentManager fMan = getSupportFragmentManager();
			FragmentTransaction trans = fMan.beginTransaction();
			trans.add(videoarea.getId(), mLivePlayer);
			// The commit runs asynchronously, so the fragment is not attached yet when onCreate
			// returns.
			trans.commit();
		}
	}
	
	/**
	 * Window change focus .. Show the video controls
	 * 
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// If we have mediaplayer & has focus show the controls
		if (hasFocus && mLivePlayer != null) {
			mLivePlayer.showVideoControls(true);
		}
	}
	
	
	/**
	 * Code to setup and handle the Immersive mode on ICS and above. Called from onCreate
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void handleImmersion() {
		// On API 16+ the layout extends under the system bars, but they stay visible until
		// hideSystemUI. On 14 and 15 only the listener is set. Below 14 nothing happens.
		mDecorView = getWindow().getDecorView();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mDecorView
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							// Detect when we go out of light bar mode
							boolean uiVisble = false;
							// Bars count as visible once FULLSCREEN is cleared, e.g. after the
							// user swipes them back in.
							if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
								uiVisble = true;

							Log.d("VideoPlayer", "16 - UIVisible: " + uiVisble);
							
							// Are we visible
							if (uiVisble && mLivePlayer != null) {
								mLivePlayer.showVideoControls(false);
							}
						}
					});

			// Layout flags only: content is laid out as if the bars were hidden, so it does not
			// jump when they hide later.
			mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mDecorView
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							// Detect when we go out of light bar mode
							boolean uiVisble = false;
							// On 14 and 15 the dimmed state is tracked through LOW_PROFILE instead
							// of FULLSCREEN.
							if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0)
								uiVisble = true;

							Log.d("VideoPlayer", "14 - UIVisible: " + uiVisble);

							// Are we visible
							if (uiVisble && mLivePlayer != null) {
								mLivePlayer.showVideoControls(false);
							}
						}
					});
		}
	}
	
	@SuppressLint("NewApi")
	public void hideSystemUI() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				if (mDecorView != null) {
					int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE ;
					// On Jelly Bean and newer hide the status and navigation bars
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						// The layout flags repeat those from handleImmersion. Without them the
						// content would resize as the bars hide.
						uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN;
						Log.d("VideoPlayer", "16 - Hide System UI");
					} else {
						uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
						Log.d("VideoPlayer", "14 - Hide System UI");
					}

					mDecorView.setSystemUiVisibility(uiOptions);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	@SuppressLint("NewApi")
	public void showSystemUI() {
		try {
			if (mDecorView != null) {
				// On 16+ the layout flags are kept so only bar visibility changes. On 14 and 15
				// every flag is cleared.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					Log.d("VideoPlayer", "16 - Show System UI");
					mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Log.d("VideoPlayer", "14 - Show System UI");
					mDecorView.setSystemUiVisibility(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/*
	 * Apply some lifecycle nuances
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		//Comscore foreground reporting
		if (Boolean.parseBoolean(getResources().getString(
				R.string.comscore_usecomscore))) {
			comScore.onEnterForeground();
		}
		
		//Handle any pending deep links
		if (mApplication.mDeepStory != null || mApplication.mDeepImageG != null
				|| mApplication.mDeepMedia != null || mApplication.mDeepSection != null) {
			checkDeepLinkStatus();
		}
	}
	
	
	/*
	 * Apply some lifecycle nuances
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		//Comscore foreground reporting
		if (Boolean.parseBoolean(getResources().getString(
				R.string.comscore_usecomscore))) {
			// Uses the same switch as onResume, so every enter call has a matching exit.
			comScore.onExitForeground();
		}
	}
	
	
	/**
	 * We need to customise on back pressed as we can either be launched via in line video
	 * or full screen
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		//Tell liveplayer we are backing
		mLivePlayer.onActivityBackPressed();
		
		//Do full back
		super.onBackPressed();
	}
	
	/**
	 * Tell the caller whether the video completed, then call super finish
	 * 
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		try {
			// The result must be set before super.finish(). It reports false unless the player
			// signalled completion, e.g. on back press.
			Intent returnIntent = new Intent();
			returnIntent.putExtra("videoComplete", isComplete);
			setResult(RESULT_OK, returnIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.finish();
	}
	
	/**
	 * Restart the audio if it was playing
	 */
	@Override
	protected void onDestroy() {
		// Pairs with audioWhilstVideoOpen in onCreate and restarts the stream only if the
		// application reports it was playing.
		if(mApplication.getAudioStreamerPlaying()){
			mApplication.startAudio();
		}
		super.onDestroy();
	}
}
