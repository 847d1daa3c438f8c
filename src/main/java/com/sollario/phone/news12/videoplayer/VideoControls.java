/*
 * A FrameLayout that drives a video player's on-screen controls: play, closed-caption and zoom
 * buttons, a position seek bar with elapsed and total time labels, and in fullscreen a volume bar,
 * share and done buttons and two containers that fade out. init must run first; it finds the views
 * and sends clicks through btnPressed to the VideoControlsListener set with
 * setVideoControlListener. videoPlaybackChanged starts a handler loop that calls the listener's
 * vc_requestDuration every second and, in fullscreen with fading, a five-second timer that fades
 * the containers out. The volume bar sets the music stream volume and is kept in step by a
 * settings observer, registered and released through onOwnerResume, onOwnerPause and
 * changeActivity. When the owner is Activity_Video, system UI hiding and margins for the status
 * and navigation bars are also handled here.
 */
package com.sollario.phone.news12.videoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.sollario.phone.news12.components.Listeners;
import com.sollario.phone.news12.components.SettingContentObserver;
import com.sentinelbd.news12.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VideoControls extends FrameLayout {
	
	/**
	 * Used for strings, system services and the Activity_Video cast behind system UI control;
	 * changeActivity swaps it.
	 */
	private Activity mActivity;
	/**
	 * Holds the one-second polling runnable; it is created in init, so the polling methods need
	 * init to have run.
	 */
	private Handler mProgressHandler;
	private View mMyView;
	private GestureDetector mGestureDetector;
	/**
	 * Tracks whether mSettingsObserver is registered, so it is not registered twice and
	 * changeActivity knows to move it.
	 */
	private boolean mObserverReged=false;
	private boolean mIsForLive=false;
	/**
	 * When false, startAutoFader is never called and the fullscreen containers stay until tapped.
	 */
	public boolean mHasFading=true;
	/**
	 * Created only for fullscreen in findViews; while it is null, startAutoFader and stopAutoFader
	 * do nothing.
	 */
	private Handler mAutoHider;
	
	/**
	 * Read by videoClicked to choose between hiding and showing; set by hideMenus, showMenus and
	 * fadeOutMenu.
	 */
	private boolean mControlsVisible=true;
	/**
	 * Set only by allowSystemUIControl; gates system UI hiding and showing and the margin changes
	 * in moveComponentsForUI.
	 */
	private boolean mControlSystemUI=false;
	/**
	 * Set from videoPlaybackChanged; it starts false, so pressPauseButtonForPause presses play
	 * even before any playback report.
	 */
	private boolean mHasPaused=false;
	
	private boolean mForFullScreen=false;
	
	//Views
	//All
	private TextView mTimeElapsed;
	private TextView mDuration;
	private SeekBar mSeekBar;
	private ImageView mPlayBtn;
	private ImageView mCCBtn;
	private ImageView mZoomBtn;
	
	//Fullscreen Exclusive
	private ViewGroup mVolContainer;
	private ViewGroup mTopContainer;
	private SeekBar mVolBar;
	private View mShareBtn;
	private View mDoneBtn;
	
	//Settings Observer
	private SettingContentObserver mSettingsObserver;
	
    //listener	
    private VideoControlsListener mListener;
    /**
     * onStopTrackingTouch, pendingDuration and videoPlaybackChanged call the listener without a
     * null check, so it must be set before playback starts or the user seeks.
     */
    public interface VideoControlsListener {
    	 void vc_playBtnPressed();
    	 void vc_seekBarChanged(int pos);
    	 void vc_zoomBtnPressed();
    	 void vc_ccBtnPressed();
    	 void vc_requestDuration();
    	 void vc_shareBtnPressed();
    	 void vc_doneBtnPressed();
    }
    
	public VideoControls(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public VideoControls(Context context) {
		super(context);
	}
	
	//Public Methods - Init
	public void init(Activity activity, View ctrlsToFind, 
							boolean isFullscreen, boolean hasFading, boolean ccAllowed) {
		
		mActivity=activity;
		mHasFading=hasFading;
		mForFullScreen=isFullscreen;
		// Without a layout argument the first child is used; if there is none, init returns before
		// any view or handler is set up.
		if(ctrlsToFind==null) {
			ctrlsToFind=getChildAt(0);
			if(ctrlsToFind==null) {
				Log.e("VideoControls", "Could not init video controls. You haven't given it an inner layout");
				return;
			}
		}
		// findViews also hides the zoom button; allowFullscreen(true) is needed to show it.
		findViews(ctrlsToFind, isFullscreen);
		
		videoMaximizeChange(isFullscreen);
		
		//Clickers
		OnClickListener btnListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				btnPressed(v);
			}
		};
		
		mPlayBtn.setOnClickListener(btnListener);
		mCCBtn.setOnClickListener(btnListener);
		mZoomBtn.setOnClickListener(btnListener);
		if(!ccAllowed) mCCBtn.setVisibility(View.GONE);
		
		// The no-argument Handler binds to the calling thread's Looper, so init must run on a
		// thread that has one, normally the UI thread.
		mProgressHandler = new Handler();
		setupSeekerBar();
		
		if(isFullscreen) {
			mDoneBtn.setOnClickListener(btnListener);
			mShareBtn.setOnClickListener(btnListener);
			mGestureDetector = new GestureDetector(mActivity, new MyGestureDetector());
			
			// onDown in MyGestureDetector returns true so the detector keeps getting the gesture
			// and can report the single tap.
			ctrlsToFind.setOnTouchListener( new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return mGestureDetector.onTouchEvent(event);
				}
			});
			
			setupVolumeBar();
		}
	}
	/**
	 * Dragging the thumb stops polling so player updates don't move it; on release the position
	 * goes to the listener and polling restarts only while playing. videoIsntLive calls this again
	 * to restore the listener that videoIsLive removes.
	 */
	private void setupSeekerBar() {
		try {
			//SeekerBar
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					 mTimeElapsed.setText(formatTime(progress));
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					 Log.e("VideoControls", "STOP");
					 mListener.vc_seekBarChanged(seekBar.getProgress());
					 if(!mHasPaused) pendingDuration();
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					 Log.e("VideoControls", "START");
					 stopDuration();
				}
			});
			
		} catch (Exception e) {e.printStackTrace();}
	}
	/**
	 * The bar spans 0 to the music stream's maximum and starts at the current volume; the observer
	 * keeps it in step with volume changed elsewhere, such as by hardware keys.
	 */
	private void setupVolumeBar() {
		if(mVolBar!=null) {
			try {
				// Makes hardware volume keys adjust the music stream while this activity is in
				// front.
				mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				
				final AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
				int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				
				mVolBar.setMax(maxVolume);
				mVolBar.setProgress(curVolume);
				
				mVolBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {}
								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {}
								@Override
								public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
									 // Flags of 0 change the volume without showing the system
									 // volume panel or playing a sound.
									 audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
								}
					});
				
				mSettingsObserver = new SettingContentObserver(mActivity, new Listeners.VolumeControls() {
					@Override
					public void volumeUp(int newVolNum) {
						if(mVolBar!=null) mVolBar.setProgress(newVolNum);
					}
					@Override
					public void volumeDown(int newVolNum) {
						if(mVolBar!=null) mVolBar.setProgress(newVolNum);
					}
				}, 
					new Handler());
				registerSettingsContentObserver();
			} catch(Exception e) {e.printStackTrace();}
		}
	}
	
	//Generic Listener Updating
	public void changeActivity(Activity activity) {
		if(mObserverReged) {
			unregisterSettingsContentObserver();
			mActivity=activity;
			registerSettingsContentObserver();
			if(mControlSystemUI) allowSystemUIControl();
		} else {
			mActivity=activity;
			if(mControlSystemUI) allowSystemUIControl();
		}
	}
	
	//Registers Interface Components
	@SuppressLint("NewApi")
	private void findViews(View childsView, boolean isFullscreen) {
		try {
			mMyView=childsView;
			//Both
			mPlayBtn=(ImageView) childsView.findViewById(R.id.videoplayer_play_btn);
			mTimeElapsed=(TextView) childsView.findViewById(R.id.videoplayer_time_elapsed);
			mSeekBar=(SeekBar) childsView.findViewById(R.id.videoplayer_seekbar);
			mDuration=(TextView) childsView.findViewById(R.id.videoplayer_time_duration);
			mCCBtn=(ImageView) childsView.findViewById(R.id.videoplayer_cc_btn);
			mZoomBtn=(ImageView) childsView.findViewById(R.id.videoplayer_zoom_btn);
			allowFullscreen(false);
			
			if(isFullscreen) {
				mDoneBtn=childsView.findViewById(R.id.videoplayer_act_done);
				mVolBar=(SeekBar) childsView.findViewById(R.id.videoplayer_volumebar);
				mShareBtn=childsView.findViewById(R.id.videoplayer_act_sharebtn);
				mTopContainer=(ViewGroup) childsView.findViewById(R.id.videoplayer_act_seekandinfocontainer);
				mVolContainer=(ViewGroup) childsView.findViewById(R.id.videoplayer_act_controlscontainer);
				
				mAutoHider=new Handler();
			}
			
		} catch(Exception e) { e.printStackTrace(); }
	}
	
	//Receive Button Event
	private void btnPressed(View v) {
		try {
			if(mListener!=null) {
				switch(v.getId()) {
					case R.id.videoplayer_play_btn:
						mListener.vc_playBtnPressed();
						break;
					case R.id.videoplayer_cc_btn:
						mListener.vc_ccBtnPressed();
						break;
					case R.id.videoplayer_zoom_btn:
						mListener.vc_zoomBtnPressed();
						break;
					case R.id.videoplayer_act_sharebtn:
						mListener.vc_shareBtnPressed();
						break;
					case R.id.videoplayer_act_done:
						mListener.vc_doneBtnPressed();
						break;
					default: Log.w("VideoControls", "Control Pressed but no action assigned to it");
				}
			}
		} catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * The runnable calls the listener and posts itself again, so it repeats every 1000 ms until
	 * stopDuration clears the handler. Each call adds another loop, which is why callers run
	 * stopDuration first.
	 */
	private void pendingDuration() {
		 mProgressHandler.postDelayed(new Runnable() {
			  
			   @Override
			   public void run() {
				   mListener.vc_requestDuration();
				   pendingDuration();
			   }
		  }, 1000L);
	}
	public void stopDuration() {
		// A null token removes every pending callback and message on this handler.
		mProgressHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * The duration is in milliseconds, the same unit as the seek bar's progress, so the label and
	 * the bar's maximum match.
	 */
	public void setVideoDuration(int duration) {
		mDuration.setText(formatTime(duration));
		mSeekBar.setMax(duration);
	}
	public void videoPositionChange(int progress) {
		if(mSeekBar!=null) {
			mSeekBar.setProgress(progress);
		}
	}
	@SuppressLint("NewApi")
	public String formatTime(int time) {
		return String.format(Locale.ENGLISH, "%02d:%02d", 
			    TimeUnit.MILLISECONDS.toMinutes(time),
			    TimeUnit.MILLISECONDS.toSeconds(time) - 
			    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time))
			);
	}
	
	public void zeroTimeElapsed() {
		mTimeElapsed.setText("00:00");
	}
	
	/**
	 * Each header view is looked up in the given view and skipped if absent; a null item leaves
	 * both unchanged.
	 */
	public void populateHeaders(View v, CO_MediaItem video) {
		if(video!=null) {
			try {
				TextView headline = (TextView) v.findViewById(R.id.videoplayer_act_headline);
				if(headline!=null) {
					headline.setText(video.headline);
				}
				TextView summary = (TextView) v.findViewById(R.id.videoplayer_act_summary);
				if(summary!=null) {
					summary.setText(video.summary);
				}
				
			} catch(Exception e) {e.printStackTrace();}
		}
	}
	
	
	/**
	 * When playing: pause icon, one immediate position request, then a single restarted polling
	 * loop and, in fullscreen with fading, the auto-fade timer. When paused: fade timer and
	 * polling are both cancelled.
	 */
	public void videoPlaybackChanged(boolean isPlaying) {
		mPlayBtn.setImageResource(isPlaying ? R.drawable.vp_pause_button : R.drawable.vp_play_button);
		mHasPaused=!isPlaying; //records whether playback is currently paused
		
		if(isPlaying) {
			mListener.vc_requestDuration();
			stopDuration();
			pendingDuration();
			if(mForFullScreen && mHasFading && !mHasPaused) startAutoFader();
		} else {
			stopAutoFader();
			stopDuration();
		}
	}
	public void videoCChanged(boolean ccOn) {
		// The icon and description show the action a press will take, so "turn off" appears while
		// captions are on.
		mCCBtn.setImageResource(ccOn ? R.drawable.cc_turnoff : R.drawable.cc_turnon);
		mCCBtn.setContentDescription(mActivity.getString( ccOn ? R.string.contDesc_disableCC : R.string.contDesc_enableCC));
	}
	public void videoMaximizeChange(boolean isMaximised) {
		mZoomBtn.setImageResource(isMaximised ? R.drawable.icon_screen_toggle :  R.drawable.icon_screen_toggle_max);
		mZoomBtn.setContentDescription(mActivity.getString( isMaximised ? R.string.contDesc_leavefullscreen : R.string.contDesc_enterfullscreen));
	}
	public void allowFullscreen(boolean allow) {
		mZoomBtn.setVisibility(allow ? View.VISIBLE : View.GONE);
	}
	/**
	 * The icon chosen when enabling follows mForFullScreen from init, not the latest
	 * videoMaximizeChange value.
	 */
	public void enableFullscreen(boolean enable) {
		mZoomBtn.setClickable(enable);
		mZoomBtn.setEnabled(enable);
		if(enable) {
			mZoomBtn.setImageResource(mForFullScreen ? R.drawable.icon_screen_toggle : R.drawable.icon_screen_toggle_max);
			mZoomBtn.setContentDescription(mActivity.getString( mForFullScreen ? R.string.contDesc_leavefullscreen : R.string.contDesc_enterfullscreen));
		} else {
			mZoomBtn.setImageResource(R.drawable.icon_screen_toggle_max_grey);
			mZoomBtn.setContentDescription(mActivity.getString( R.string.contDesc_fullscreendisabled));
		}
	}
	
	public void enableSeekBar() {
		mSeekBar.setEnabled(true);
	}
	public void disableSeekBar() {
		mSeekBar.setEnabled(false);
	}
	
	public void videoIsLive() {
		mIsForLive=true;
		// Removing the listener stops time-label updates and seek callbacks; max 1 with progress 0
		// leaves the bar empty.
		mSeekBar.setOnSeekBarChangeListener(null);
		mSeekBar.setEnabled(false);
		mSeekBar.setMax(1);
		mSeekBar.setProgress(0);
		mDuration.setText(mDuration.getContext().getString(R.string.video_islive));
		
		if(mForFullScreen) {
			mShareBtn.setEnabled(false);
			((ImageView)mShareBtn).setImageDrawable(getResources().getDrawable(R.drawable.icon_share_disabled));
		} 
	}
	public void videoIsntLive(CO_MediaItem item) {
		mIsForLive=false;
		// Reattaches the seek listener that videoIsLive removed.
		setupSeekerBar();
		mSeekBar.setEnabled(true);
		
		if(mForFullScreen) {
			//Re-enable sharing only if the item has a share link or a headline
			if(!(item.shareLink.equals("") && item.headline.equals("") )) {
				mShareBtn.setEnabled(true);
				((ImageView)mShareBtn).setImageDrawable(getResources().getDrawable(R.drawable.sharebtn_selector_white));
			}
		}
	}
	
	public void pressPauseButtonForPause() {
		//If the video is playing, press the play button on the user's behalf to pause it.
		if(!mHasPaused && mListener!=null) mListener.vc_playBtnPressed();
	}
	
	
	//Auto Hide System
	public void videoClicked() {
		// Inline controls ignore taps. Hidden menus are shown with system UI on Jelly Bean and
		// later, shown only under system UI control on Ice Cream Sandwich, and shown without
		// system UI below that.
		if(mForFullScreen) {
			Log.d("VideoControls", "Controls Visible: " + mControlsVisible);
			
			if(mControlsVisible) {
				hideMenus(true);
			} else {
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
					showMenus(true);
				} else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					if(mControlSystemUI) showMenus(true);
				} else {
					showMenus(false);
				}
			}
		}
	}
	
	private void startAutoFader() {
		if(mAutoHider!=null) {
			// Posts are not cleared here, so showMenus calls stopAutoFader first to keep just one
			// fade pending.
			mAutoHider.postDelayed(new Runnable() {
				public void run() {
					fadeOutMenu();
				}
			}, 5000);
		}
	}
	private void stopAutoFader() {
		if(mAutoHider!=null) {
			mAutoHider.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * A 500 ms accelerating fade with fill-after keeps the containers transparent until hideMenus
	 * sets them GONE. mControlsVisible is cleared at once, so a tap during the fade shows the
	 * menus again.
	 */
	public void fadeOutMenu() {
		AlphaAnimation fade = new AlphaAnimation(1.0f, 0.0f);
		fade.setInterpolator(new AccelerateInterpolator());
		fade.setDuration(new Long(500));
		fade.setFillAfter(true);
		
		Animation.AnimationListener listen = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				hideMenus(false);
			}
		};
		
		fade.setAnimationListener(listen);
		mControlsVisible=false;
		if(mTopContainer!=null) mTopContainer.startAnimation(fade);
		if(mVolContainer!=null) mVolContainer.startAnimation(fade);
		if(mControlSystemUI) hideSystemUI();
		stopAutoFader();
	}
	
	@SuppressLint("NewApi")
	private void hideMenus(boolean hideUI) {
		try {
			stopAutoFader();
			if(mTopContainer!=null) mTopContainer.setVisibility(View.GONE);
			if(mVolContainer!=null) mVolContainer.setVisibility(View.GONE);
			mControlsVisible=false;
			
			if(mControlSystemUI && hideUI) hideSystemUI();
		} catch (Exception e) {e.printStackTrace();}
	}
	
	public void showMenus(boolean showUI) {
		//If there are pending fades, remove them now.
		stopAutoFader();
		if(mTopContainer!=null) {
			// Clearing the fill-after fade is needed, or the container would become visible while
			// still fully transparent.
			mTopContainer.clearAnimation();
			mTopContainer.setVisibility(View.VISIBLE);
		}
		if(mVolContainer!=null) {
			mVolContainer.clearAnimation();
			mVolContainer.setVisibility(View.VISIBLE);
		}
		mControlsVisible=true;
		
		if(mControlSystemUI && showUI) showSystemUI();
		
		// Restarts the five-second fade only in fullscreen, with fading on and playback running.
		if(mForFullScreen && mHasFading && !mHasPaused) startAutoFader();
	}
	
	//System UI Hider
	private void hideSystemUI() {
		// The cast throws when the owner isn't Activity_Video; callers are gated by
		// mControlSystemUI, which is only set for that class.
		try {
			((Activity_Video)mActivity).hideSystemUI();
		} catch(Exception e) {e.printStackTrace();}
	}
	private void showSystemUI() {
		try {
			((Activity_Video)mActivity).showSystemUI();
		} catch(Exception e) {e.printStackTrace();}
	}
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override 
        public boolean onDown(MotionEvent e) { 
            return true; 
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
        	videoClicked();
        	return true;
        }
    }
	
	//Adapt screen to handle System UI (if on activity_video)
	public void allowSystemUIControl() {
		if(mActivity instanceof Activity_Video) {
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				mControlSystemUI=false;
			} else {
				mControlSystemUI=true;
				moveComponentsForUI();
			}
		} else {
			mControlSystemUI=false;
		}
	}
	@SuppressLint("NewApi")
	public void moveComponentsForUI() {
		if(mControlSystemUI) {
			try {
				
				int orientation=getResources().getConfiguration().orientation;
				boolean systemPresentHard = ViewConfiguration.get(getContext()).hasPermanentMenuKey();
	            boolean systemPresentBack = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	            Log.d("VideoControls", "Has Hard Keys: " + systemPresentHard + " & has BB: " + systemPresentBack);
	            
				//Gets sizes & formats
	            Resources res=getResources();
				int top=getUISize(res, "status_bar_height");
				int bottom=getUISize(res, "navigation_bar_height");
				int right=getUISize(res, "navigation_bar_width");
				int padding=(int) res.getDimension(R.dimen.p_normal);
			
				//Moves components
				if(orientation==Configuration.ORIENTATION_LANDSCAPE) {
					if(right>0) {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTopContainer.getLayoutParams();
						params.setMargins(0, top, (systemPresentHard || systemPresentBack) ? 0 : right, 0);
						mTopContainer.requestLayout();
						
						if((!systemPresentHard && !systemPresentBack) && bottom>0) {
							RelativeLayout.LayoutParams sets = (RelativeLayout.LayoutParams) mVolContainer.getLayoutParams();
							sets.setMargins(0, 0, right+padding, padding);
							mVolContainer.requestLayout();
						}
					} else {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTopContainer.getLayoutParams();
						params.setMargins(0, top, 0, 0);
						mTopContainer.requestLayout();
						
						if((!systemPresentHard && !systemPresentBack) && bottom>0) {
							RelativeLayout.LayoutParams sets = (RelativeLayout.LayoutParams) mVolContainer.getLayoutParams();
							sets.setMargins(0, 0, 0, bottom+padding);
							mVolContainer.requestLayout();
						}
					}
				} else {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTopContainer.getLayoutParams();
					params.setMargins(0, top, 0, 0);
					mTopContainer.requestLayout();
					
					if((!systemPresentHard && !systemPresentBack) && bottom>0) {
						RelativeLayout.LayoutParams sets = (RelativeLayout.LayoutParams) mVolContainer.getLayoutParams();
						sets.setMargins(0, 0, 0, bottom+padding);
						mVolContainer.requestLayout();
					}
				}
				
			} catch(Exception e) {e.printStackTrace();}
		}
	}
	/**
	 * Looks up a platform dimension by name and returns its pixel size, or 0 when the name is
	 * missing or the lookup throws.
	 */
	private int getUISize(Resources res, String string) {
		int i=0;
		try {
			int toReturn =0;
			int resourceId = res.getIdentifier(string, "dimen", "android");
            if (resourceId > 0) toReturn = res.getDimensionPixelSize(resourceId);
			i=toReturn;
		} catch(Exception e) {e.printStackTrace();}
		return i;
	}
	
	//Volume Methods
	private void registerSettingsContentObserver() {
		try {
			// Registering on the system settings URI with descendants enabled covers volume
			// changes; the flag blocks a second registration.
			if(mSettingsObserver!=null && mActivity!=null && !mObserverReged) {
				mActivity.getApplicationContext().getContentResolver().registerContentObserver
				        (android.provider.Settings.System.CONTENT_URI, true, mSettingsObserver);
				mObserverReged=true;
			}
		} catch(Exception e) {e.printStackTrace();}
	}
	private void unregisterSettingsContentObserver() {
		try {
			if(mSettingsObserver!=null && mActivity!=null) {
				mActivity.getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsObserver);
				mObserverReged=false;
			}
		} catch(Exception e) {e.printStackTrace();}
	}
	/**
	 * Pair these with the owner's lifecycle so the observer isn't listening while the activity is
	 * paused.
	 */
	public void onOwnerPause() {
		unregisterSettingsContentObserver();
	}
	public void onOwnerResume() {
		registerSettingsContentObserver();
	}
	
	public void setVideoControlListener(VideoControlsListener listen) {
		 mListener = listen;
	}

	/**
	 * Stops polling only; a pending auto-fade still runs.
	 */
	public void minimisedCalled() {
		stopDuration();
	}
	
	// Stops duration polling and auto-fading.
	public void unit() {
		// The settings observer stays registered; onOwnerPause releases it.
		stopDuration();
		stopAutoFader();
	}
}
