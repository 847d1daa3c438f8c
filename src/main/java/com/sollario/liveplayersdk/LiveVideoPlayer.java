/*
 * Full-screen activity that plays the address passed in the "webAdd" intent extra through the
 * voOSBasePlayer engine. onCreate restores the subtitle setting, registers for surface callbacks,
 * wires the controls and copies two asset files into the app's data folder. The engine is only
 * built once the surface exists: surfaceCreated calls initVideo and then playVideo. Engine
 * callbacks arrive in onEvent, which shows or hides the progress bar, fits the surface to the
 * reported video size, and sends errors or completion to PlayStop. Engine release happens only in
 * PlayStop, which stops, closes and uninitialises the engine, nulls mPlayer and finishes the
 * activity.
 */
package com.sollario.liveplayersdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.utils.Connectivity;
import com.visualon.OSMPBasePlayer.voOSBasePlayer;
import com.visualon.OSMPBasePlayer.voOSBasePlayer.onEventListener;
import com.visualon.OSMPBasePlayer.voOSBasePlayer.onRequestListener;
import com.visualon.OSMPUtils.voLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LiveVideoPlayer extends Activity implements SurfaceHolder.Callback, OnSeekBarChangeListener, onEventListener, onRequestListener {

	private static final int MSG_SHOW_CONTROLLER = 1;
	private static final int MSG_HIDE_CONTROLLER = 2;
	private static final int MSG_PLAYCOMPLETE = 5;
	/**
	 * Preferences file that holds the subtitle choice under key liveVideoPlayerSubsOn; onCreate
	 * reads it and toggleSubtitles writes it.
	 */
	protected String PREFS_NAME = "SavedPrefsFile";
	protected final Context ctx = this;

	protected ProgressBar progressBar;
	protected voOSBasePlayer mPlayer = null;		// Media Player
	protected SurfaceHolder mSurfaceHolder;			// Surface Holder
	protected SurfaceView mSurfaceView;				// Surface View
	protected GestureDetector gestureDetector;		// GestureDetector
	/**
	 * Set when playPauseRestart or onPause pauses the engine; playPauseRestart flips it back and
	 * PlayStop clears it.
	 */
	protected boolean mIsPaused = false;			// Pause flag
	/**
	 * Last video size from engine event 15; both stay 0 until then, and resizeVideo ignores a zero
	 * size, so a rotation before the first report leaves the layout unchanged.
	 */
	protected int mVideoWidth = 0;
	protected int mVideoHeight = 0;
	protected Button doneButton;
	protected ImageButton playButton;
	protected ImageView subsButton;
	/**
	 * Current subtitle setting, kept in step with the stored preference; it decides which value
	 * initVideo sends for parameter 10496.
	 */
	protected boolean subsEnabled;
	protected AudioManager audioManager;
	protected SeekBar volControl;
	/**
	 * onCreate only runs checkNetwork when this is true; setupAdditionalInitiation runs before
	 * that test, so an override can set it there.
	 */
	protected boolean checkNetwork = false;

	protected Handler timerHandler; // Handler for timer
	/**
	 * Whether the header and controls are shown; doClick flips it and onResume sets it to true.
	 */
	public boolean isVisible; //If menus are visible
	/**
	 * Address from the webAdd extra, passed to both initVideo and playVideo from surfaceCreated.
	 */
	protected String getUrl; //Url to play

  // Override onCreate
	@Override
	public void onCreate(Bundle icicle) 
	{
		super.onCreate(icicle);

		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON );
		setContentView(R.layout.videoview);		// Set main content view
		
		// Set surface format
		Window window = getWindow();
		window.setFormat(PixelFormat.UNKNOWN);
		try {
			SharedPreferences savedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// The contains check makes the resource default apply only when no choice has been
			// saved; the resource string goes through Boolean.parseBoolean, so anything other than
			// "true" in any case means off.
			if(savedPrefs.contains("liveVideoPlayerSubsOn")){
				subsEnabled = savedPrefs.getBoolean("liveVideoPlayerSubsOn", Boolean.parseBoolean(getString(R.string.enable_subtitles_by_default)));
			} else {
				subsEnabled = Boolean.parseBoolean(getString(R.string.enable_subtitles_by_default));
			}
			
			addProgressBar();

			// Create surface view
			mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
			mSurfaceHolder = mSurfaceView.getHolder();
			// Registering here makes surfaceCreated the point where the engine is created and
			// playback starts.
			mSurfaceHolder.addCallback(this);
			mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);			
									
			// Get URL
			if(getIntent().getExtras()!=null){
				
				Bundle bun = getIntent().getExtras();
				getUrl = bun.getString("webAdd");

				// Set up the controls and the touch listener
				setUpButtons();
				setupAdditionalInitiation();
				gestureDetector = new GestureDetector(this, new MyGestureDetector());
	
				timerHandler = new Handler();
	
				if(checkNetwork){
					checkNetwork();
				}
				
				// Only warns with a toast when Connectivity reports the link as not fast; playback
				// still goes ahead.
				popConnectionWarning();

				// Copy voVidDec.dat to /data/data/APPNAME/ folder
				copyfile(this, "voVidDec.dat", "voVidDec.dat");
				// Copy cap.xml to /data/data/APPNAME/ folder
				copyfile(this, "cap.xml", "cap.xml");
			} else {
				Toast.makeText(ctx, "Sorry, this file type is not supported",Toast.LENGTH_SHORT).show();
				finish();
			} 
		} catch (Exception e) {
			// Any exception during setup, such as a missing view, ends the activity with the same
			// unsupported-type toast.
			e.printStackTrace();
			Toast.makeText(ctx, "Sorry, this file type is not supported",Toast.LENGTH_SHORT).show();
			finish();
		}
  }
	
	  /**
	   * Hook for subclasses, called after the buttons are wired and before the network check and
	   * asset copies; the default does nothing.
	   */
	  protected void setupAdditionalInitiation(){
	    //to be overridden
	  }
	  
	  private void addProgressBar(){
		  progressBar = (ProgressBar) findViewById(R.id.progress_bar);
	  }
	  /**
	   * Both progress helpers tolerate a layout without progress_bar, since findViewById may have
	   * left the field null.
	   */
	  private void hideProgressBar() {
	      if(progressBar != null){
	    	  progressBar.setVisibility(View.GONE);    
	      }         
	  }
      private void showProgressBar() {
    	  if(progressBar != null){
    		  progressBar.setVisibility(View.VISIBLE);   
    	  }
      }

      private void popConnectionWarning(){
    	  if (!Connectivity.isConnectedFast(this)){
    		  Toast.makeText(this, getString(R.string.connectivity_message), Toast.LENGTH_LONG).show();
    	  }
      }
	 	
	/**
	 * Shows a centred long toast only when the active network is mobile and connected or
	 * connecting; no active network, or any other type, shows nothing. The toast view is cast to a
	 * LinearLayout whose first child must be the TextView.
	 */
	private void checkNetwork(){

		  ConnectivityManager connect = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		  NetworkInfo activeNetwork = connect.getActiveNetworkInfo();
		  if(activeNetwork != null ){
			  if(activeNetwork.isConnectedOrConnecting() && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE){
				  Toast message = Toast.makeText(ctx, "You may notice decreased performance on mobile networks, please switch to WiFi for best results", Toast.LENGTH_LONG);
			        LinearLayout toastLayout = (LinearLayout) message.getView();
			        TextView messageTextView = (TextView) toastLayout.getChildAt(0);
			        messageTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			      
				        message.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				  
			        message.show();
			  }
		  }
	}

	
	 //Map up the buttons on screen to functions
	  private void setUpButtons(){
		  // One try covers every lookup, so a failure part way leaves the later controls unwired
		  // and only prints the trace.
		  try {
			  doneButton = (Button) findViewById(R.id.videoView_doneButton);
			  doneButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The subclass hook runs first, while the engine still exists; PlayStop then
					// releases it and finishes.
					onLiveClosed();
					PlayStop();
				}
			  });
			  
			  playButton = (ImageButton) findViewById(R.id.videoView_play);
			  playButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					playPauseRestart();
				}
			  });
			  
			  subsButton = (ImageView) findViewById(R.id.videoView_ccbutton);
			  // The captions button may be absent from the layout. Its icon shows the action a tap
			  // will take, so enabled subtitles show cc_turnoff.
			  if(subsButton != null){
				  
				  if(subsEnabled){
					  subsButton.setImageDrawable(getResources().getDrawable(R.drawable.cc_turnoff));
				  } else{
					  subsButton.setImageDrawable(getResources().getDrawable(R.drawable.cc_turnon));
				  }
				  
				  subsButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						toggleSubtitles();
					}
				  });
			  }
			  
			  //Volume control
			  audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			  int maxVolume;
			  int curVolume;
			  maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			  curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			  volControl = (SeekBar) findViewById(R.id.videoView_volumeBar);
			  // The bar spans 0 to the music stream's maximum and starts at its current level, so
			  // one step of progress is one volume step; e.g. max 15 and current 7 puts the thumb
			  // just under halfway.
			  volControl.setMax(maxVolume);
			  volControl.setProgress(curVolume);
			  
			  volControl.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

				  @Override
				  public void onStopTrackingTouch(SeekBar arg0) {

				  }

				  @Override
				  public void onStartTrackingTouch(SeekBar arg0) {

				  }

				  // Every progress change, from the user or from code, sets the music stream
				  // volume directly with flags 0, so no system volume panel appears.
				  @Override
				  public void onProgressChanged(SeekBar arg0, int arg1,boolean arg2) {
					  //Update for volume changes
					  audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, arg1, 0);
				  }
			  });
		} catch (Exception e) {
			e.printStackTrace();
		}
		  
	  }
	  /**
	   * Hook called just before PlayStop when the user leaves by the done button or the back key;
	   * the default does nothing.
	   */
	  protected void onLiveClosed(){
		  
	  }
	  
	  //Toggle the subtitles
	  protected void toggleSubtitles(){
		  // While no engine exists nothing changes, neither icon nor preference. Each branch sends
		  // 10496 (1 when turning off, 0 when turning on), swaps the icon and saves the new state
		  // at once with commit.
		  if(subsEnabled){
			  if(mPlayer!=null){
				  mPlayer.SetParam(10496, 1);
				  subsButton.setImageDrawable(getResources().getDrawable(R.drawable.cc_turnon));
				  subsEnabled = false;
				  SharedPreferences savedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				  SharedPreferences.Editor editor = savedPrefs.edit();
				  editor.putBoolean("liveVideoPlayerSubsOn", subsEnabled);
				  editor.commit();
			  }
		  } else {
			  if(mPlayer!=null){
				  mPlayer.SetParam(10496, 0);
				  subsButton.setImageDrawable(getResources().getDrawable(R.drawable.cc_turnoff));
				  subsEnabled = true;
				  SharedPreferences savedPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				  SharedPreferences.Editor editor = savedPrefs.edit();
				  editor.putBoolean("liveVideoPlayerSubsOn", subsEnabled);
				  editor.commit();
			  }
		  }
	  }
	  
    // Initialize video
	  @SuppressLint("SdCardPath") 
    protected void initVideo(String strPath)
    {
    	int nRet;
    	int nParam = 0;
    	// A new engine is assigned unconditionally; the only caller here, surfaceCreated, reaches
    	// this with mPlayer null.
    	mPlayer = new voOSBasePlayer();
    	
		// Trigger the surface
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);    			
		// Set Config folder
		String cfgPath = "/data/data/" + getPackageName() + "/";
		// Set SDK library path
		String apkPath = "/data/data/" + getPackageName() + "/lib/";
		// Init the Player
		nRet = mPlayer.Init(this,apkPath, null, nParam, 0, 0);	

	    // The engine is given the full screen size in pixels, unlike resizeVideo, which later fits
	    // the surface itself to the video.
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    mPlayer.SetDisplaySize(dm.widthPixels, dm.heightPixels);
				
		// Set View
		mPlayer.SetView(mSurfaceView);
		// Set Event Listener
		mPlayer.setEventListener(this);
		// Set request Listener
		mPlayer.setRequestListener(this);
			    
	    // Config Path
	    mPlayer.SetParam(10, cfgPath);
	    
    	// View, listeners and config path are set whatever Init returned; only the remaining
    	// parameters need a zero result. On failure onError toasts the code and PlayStop nulls
    	// mPlayer, which keeps surfaceCreated from calling playVideo.
    	if(nRet == 0){
    		voLog.v("LivePlayer", "MediaPlayer is created.");

    		// Set drm module name
    		mPlayer.SetParam(50331649, "voDRM");
    		// Set the drm api name
    		mPlayer.SetParam(50331650, "voGetDRMAPI");
    		mPlayer.SetParam(8, 0);
    		// cap.xml is read from the same data folder that copyfile wrote to in onCreate.
    		String capFile = cfgPath + "cap.xml";
    		mPlayer.SetParam(50331660, capFile);

    		mPlayer.SetParam(42, 1);

    		// Applies the restored subtitle setting with the same values toggleSubtitles sends.
    		if(!subsEnabled){
    			mPlayer.SetParam(10496, 1);
    		} else {
    			mPlayer.SetParam(10496, 0);
    		}
    	}
    	else
    	{
    		onError(mPlayer,nRet,0);
    	}
    }
	  // Play Video
	  protected void playVideo(String strPath)
	  {
	    	int nRet = 0;
	    	int nSourceFlag = 1; // open from URL
	    	// An Open failure is reported through onError and returns before Run; a nonzero Run
	    	// result is not reported.
	    	nRet = mPlayer.Open(strPath, nSourceFlag, 0, 0, 0);
	    	if(nRet == 0){
	    		voLog.v("LivePlayer", "MediaPlayer is Opened.");
	    	}
	    	else
	    	{
	    		onError(mPlayer,nRet,0);
	    		return;
	    	}
	    	if(mPlayer.Run()==0)
	    	{
	    		voLog.v("LivePlayer", "MediaPlayer is running.");
	    	}
	  }
		  
	  //Define user click functions
	  public void doClick(){
		  	// Each single tap flips between hidden and shown.
		  	if(isVisible){
		  		isVisible = false;
		  		hideMenus();
		  	} else {
		  		isVisible = true;
		  		showMenus();
		  	}
	  }
	  
	  //Hide the menus
	  public void hideMenus(){
		  // Both lookups require the header and the controls to exist in the layout.
		  RelativeLayout header = (RelativeLayout) findViewById(R.id.videoView_header);
		  header.setVisibility(View.GONE); 

		  LinearLayout playerControls = (LinearLayout) findViewById(R.id.videoView_controls);
		  playerControls.setVisibility(View.GONE);
	  }
	  
	  //Show the menus
	  public void showMenus(){

		  RelativeLayout header = (RelativeLayout) findViewById(R.id.videoView_header);
		  header.setVisibility(View.VISIBLE); 

		  LinearLayout playerControls = (LinearLayout) findViewById(R.id.videoView_controls);
		  playerControls.setVisibility(View.VISIBLE);
	  }

	  //Play or pause the video
	  private void playPauseRestart()
	  {
		  // Ignored without an engine; otherwise alternates Pause and Run and swaps the button to
		  // show the next action.
		  if(mPlayer != null)
		  {
			  if(!mIsPaused){
				  mPlayer.Pause();  // Pause
				  playButton.setImageResource(android.R.drawable.ic_media_play);
				  mIsPaused = true;
			  }else{
				  mPlayer.Run();  // Run
				  playButton.setImageResource(android.R.drawable.ic_media_pause);
				  mIsPaused = false;
			  }
		  }
	  }
	  
	  // Error callback
	  public boolean onError(voOSBasePlayer mp, int what, int extra) 
	  {
		  // The toast shows the code in hex, e.g. what 26 appears as 1a, and a negative code as
		  // its 32-bit two's complement digits. The activity then stops and finishes, and true is
		  // returned.
		  voLog.v("LivePlayer", "Error message, what is "+ what + " extra is " + extra);
		  String errStr = "Sorry video could not be played \nError code is " + Integer.toHexString(what);
		  Toast.makeText(ctx,errStr,Toast.LENGTH_LONG).show();
		  PlayStop();
		  return true;
	  }
	  
	  // GestureDetector
	  class MyGestureDetector extends SimpleOnGestureListener
	  {
		  /**
		   * Any single tap on the activity toggles the menus.
		   */
		  @Override
		  public boolean onSingleTapUp(MotionEvent e) 
		  {
			  doClick();
	    	 
			  return true;
		  }
	  }
	  
	  // Override onTouchEvent
	  @Override
	  public boolean onTouchEvent(MotionEvent event) 
	  {
		  // Every touch goes to the detector; the result says whether it consumed the event.
		  return gestureDetector.onTouchEvent(event);
	  }
	  
	  // Stop video play
	  public void  PlayStop()
	  {
		  // Clears the pause flag; with an engine present it runs Stop, Close, Uninit in that
		  // order and drops the reference, so a repeated call only finishes the activity again.
		  mIsPaused = false;
		  if(mPlayer != null)
		  {
			  mPlayer.Stop();
			  mPlayer.Close();
			  mPlayer.Uninit();
			  mPlayer = null;
			  voLog.v("LivePlayer", "MediaPlayer release.");
		  }
		  finish();
	  }

	  // Override onPause
	  @Override
	  protected void onPause() 
	  {
		  // An engine that reports no positive duration is torn down and the activity finished;
		  // otherwise it is paused and the button shows play, so the user resumes by hand.
		  super.onPause();
		  voLog.v("LivePlayer", "Player onPause");
		  if(mPlayer != null)
		  {
			  if(mPlayer.GetDuration() <= 0)
			  {
				  PlayStop();
			  }
		  	else
		  	{
			  mPlayer.Pause();    // Pause
			  playButton.setImageResource(android.R.drawable.ic_media_play);
			  mIsPaused = true;
			  voLog.v("LivePlayer", "Player pause");
		  	}
		  }
	  }

	  // Override onResume
	  @Override
	  protected void onResume() 
	  {
		  super.onResume();
		  // Menus always reappear on resume, and isVisible is set to match so the next tap hides
		  // them.
		  showMenus();
		  isVisible = true;
	  }
	  
	// Override onStop
	  @Override
	  protected void onStop() 
	  {
		   
		  super.onStop();	
	  }
	  
	  // Copy file to internal storage
	  @SuppressLint("SdCardPath")
	  private static void copyfile(Context context, String filename, String desName) 
	  {
	    	try
	    	{
	    	    // Streams the asset in 4096-byte chunks into /data/data/<package>/desName,
	    	    // overwriting existing contents; the nested finally blocks close the output and
	    	    // then the input even when a write fails. An IOException is only logged, so a
	    	    // missing asset does not stop onCreate.
	    	    InputStream inputStream = context.getAssets().open(filename);
	    		try
	    		{
	    		File desFile = new File("/data/data/" + context.getPackageName() + "/" + desName);
	    		desFile.createNewFile();

	    		FileOutputStream fos = new FileOutputStream(desFile);
	    		try
	    		{
	    		byte[] buf = new byte[4096];
	    		int length = -1;
	    		while ((length = inputStream.read(buf)) != -1) 
	    		{
	    			fos.write(buf, 0, length);
	    		}
	    		fos.flush();
	    		}
	    		finally
	    		{
	    			fos.close();
	    		}
	    		}
	    		finally
	    		{
	    			inputStream.close();
	    		}
	    	}
	    	catch (IOException e)
	    	{		
	    		e.printStackTrace();
	    		Log.d("LivePlayer","Could not copy files");
	    	}
	  }
	  
	  // Configuration changes
	  @Override
	  public void onConfigurationChanged(Configuration newConfig)
	  {
	      super.onConfigurationChanged(newConfig);
	      Log.d("LivePlayer","ROTATING");

	      // Refits the surface to the last reported video size; with no size yet, resizeVideo does
	      // nothing.
	      resizeVideo(mVideoWidth, mVideoHeight);		// Resize video
	  }
	  
	private void resizeVideo(int width, int height){
		
		  RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
		  int w,h;
		  
		  DisplayMetrics dm = new DisplayMetrics();
		  getWindowManager().getDefaultDisplay().getMetrics(dm);
		  
		  // Fits the video inside the screen at its aspect ratio, then rounds width down to a
		  // multiple of 8 and height to a multiple of 4. E.g. screen 1080x1920, video 1280x720:
		  // 1080*720 is not greater than 1280*1920, so w=1080 and h=720*1080/1280=607, rounded to
		  // 604.
		  if(width != 0 && height != 0)
			{
				int nMaxDispW = dm.widthPixels;
				int nMaxDispH = dm.heightPixels;
		
				if(width != 0 && height != 0 )
				{
					// Screen bounds are rounded down first: width to a multiple of 8, height to
					// even.
					nMaxDispW = nMaxDispW & ~0x07;
					nMaxDispH = nMaxDispH & ~0x01;
					// Cross-multiplying compares the aspect ratios without division: if the screen
					// is relatively wider than the video, height is the limit and width scales
					// from it.
					if (nMaxDispW *height > width *nMaxDispH ) {
						h = nMaxDispH;
						w = width *h /height;
					} else {
						w = nMaxDispW;
						h = height *w /width;
					}
	
					w = w & ~0x07;
					h = h & ~0x03;

					lp.width = w;
					lp.height = h;

			  } 

				Log.v("LivePlayer","Screen width is "+ dm.widthPixels +" and height is " + dm.heightPixels);
				Log.v("LivePlayer", "Surface view changed to width " + width +" and height " + height + " ("+lp.width+","+lp.height+")");
				// Only reached with both sizes nonzero; the params are cast to RelativeLayout
				// ones, so the surface must sit in a RelativeLayout.
				mSurfaceView.setLayoutParams(lp);
			}

	  }
	  
	  // Events call back
    @Override
    public int onEvent(int nID, int nParam1, int nParam2, Object obj)
    {
    	// Dispatches engine events by ID and returns 0 for every event.
    	voLog.v("LivePlayer", "onEvent ID is "+ nID + ", param1 is " + nParam1 + " , nParam2 is " + nParam2);
    	// This ID is reported to onError as code 1, not as its own value.
    	if(nID == -2147483636){
    		onError(mPlayer, 1, 0);
    	}
    	else if (nID == 1)
    	{
    		// Completion is posted to the handler instead of stopping here, so PlayStop runs on
    		// the handler's thread.
    		handler.sendEmptyMessage(MSG_PLAYCOMPLETE);
    	}
    	else if(nID == 2){
    		// A value of 99 or more hides the spinner; anything lower shows it.
    		if(nParam1 >=99){
    			hideProgressBar();
    		} else{
    			showProgressBar();
    		}
    	}
    	else if (nID == 15)
    	{
    		// The size is kept so onConfigurationChanged can refit after a rotation.
    		mVideoWidth = nParam1;
    		mVideoHeight = nParam2;
    		resizeVideo(nParam1, nParam2);
    	}
    	else if(nID == 4){
    		hideProgressBar();
    	} else if(nID == 3){
    		showProgressBar();
    	} else if (nID == -2113929210
			|| nID == -2113929209
			|| nID == -2113929208
			|| nID == -2113929207
			|| nID == -2113929206
			|| nID == 33554444
			|| nID == -2113929203) {
    			// These IDs go to onError as the code itself, so the toast shows them in hex
    			// before stopping.
    			onError(mPlayer, nID, 0);
    	} else if(nID == 33554443){
    		// The last three IDs are only logged; playback continues.
    		voLog.v("LivePlayer","OnEvent VOOSMP_SRC_CB_BA_Happened, param is %d . ", nParam1 );
    	} else if(nID == -2113929202){
    		voLog.v("LivePlayer","OnEvent VOOSMP_SRC_CB_Download_Fail_Waiting_Recover, param is %d . ", nParam1 );
    	} else if (nID == 33554447) {
    		voLog.v("LivePlayer","OnEvent VOOSMP_SRC_CB_Download_Fail_Recover_Success, param is %d . ", nParam1 );
		}
    	return 0;
    }
 // UI Handler
  protected Handler handler = new Handler() 
  {
	  // Created on the activity's main thread during construction. Messages are ignored once
	  // PlayStop has nulled mPlayer, so a repeated completion does not stop twice; the show and
	  // hide cases do nothing.
	  @Override
	  public void handleMessage(Message msg) 
	  {
		  if(mPlayer != null)
		  {

			  switch (msg.what) 
			  {
			  case MSG_SHOW_CONTROLLER:

				  break;
			  case MSG_HIDE_CONTROLLER:

				  break;

			  case MSG_PLAYCOMPLETE:
				  PlayStop();
				  break;
			  default:
				  break;
			  }
		  }
	  }
  };

  
  // Override surfaceChanged
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width,  int height) 
  {
	  // With an engine present, a surface size change only sends parameter 4135 with value 1.
	  if(mPlayer != null)
	  {
		  mPlayer.SetParam(4135, 1);
	  }
	  
  }
  
  // Override surfaceCreated
  @Override
  public void surfaceCreated(SurfaceHolder holder) 
  {
	  // A surface created again after the engine exists, such as on returning to the activity, is
	  // only reattached; the first surface builds the engine and, unless Init failed, starts
	  // playback.
	  if(mPlayer != null)
	  {
		  mPlayer.SetView(mSurfaceView);
	  }
	  else
	  {
		  initVideo(getUrl);
		  if(mPlayer != null)
		  {
			  playVideo(getUrl);
		  }
	  }
  }
  //Override the default back key press behaviour
@Override
public void onBackPressed() {
	// Back runs the subclass hook and tears down in place of the default back handling.
	onLiveClosed();
	PlayStop();
}
  
  // Override surfaceDestroyed
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) 
  {
	  // Nothing is released here; the engine stays until PlayStop.
	  voLog.i("LivePlayer", "Surface Destroyed");
  }

  /**
   * The activity's own seek-bar callbacks do nothing; the volume bar uses the listener set in
   * setUpButtons.
   */
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
  {
  }
  @Override
  public void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar)
  {
  }

@Override
public int onRequest(int arg0, int arg1, int arg2, Object arg3) {
	// Every engine request is answered with 0 and no action.
	return 0;
}

}
