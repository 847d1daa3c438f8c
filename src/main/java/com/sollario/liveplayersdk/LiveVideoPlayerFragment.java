/*
 * Hosts a live stream player inside a fragment: once the activity exists it reads the saved
 * subtitle choice, wires the surface, buttons, volume bar and tap gestures, and copies two asset
 * files into the app's data directory. The player itself is built and started only when the
 * surface is created. mPlayer is the shared state: initVideo creates and configures it, playVideo
 * opens and runs it, and PlayStop tears it down and sets it to null. Player events arrive through
 * onEvent, which drives the progress bar, fits the surface to the video, hides the menus and
 * routes errors and completion to a stop. Subclasses hook in through setupAdditionalInitiation,
 * onLiveClosed and checkNetwork.
 */
package com.sollario.liveplayersdk;

import android.annotation.SuppressLint;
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
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollario.utils.Connectivity;
import com.visualon.OSMPBasePlayer.voOSBasePlayer;
import com.visualon.OSMPUtils.voLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("NewApi")
public class LiveVideoPlayerFragment extends Fragment implements SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener,
		voOSBasePlayer.onEventListener, voOSBasePlayer.onRequestListener {

	/**
	 * Name of the private preferences file that holds the subtitle choice under the key
	 * liveVideoPlayerSubsOn.
	 */
	protected String PREFS_NAME = "SavedPrefsFile";

	/**
	 * Set only through giveContext; onError and checkNetwork build their toasts with it.
	 */
	protected Context ctx;
	/**
	 * Null until initVideo runs from surfaceCreated or changeLiveStreamURL, and null again after
	 * PlayStop; the methods that call into it check for null first.
	 */
	protected voOSBasePlayer mPlayer = null;
	protected SurfaceHolder mSurfaceHolder;
	/**
	 * Set by a pause from the play button or onPause; PlayStop resets it to false.
	 */
	protected boolean mIsPaused = false;
	/**
	 * Last size from the video size event, kept so onConfigurationChanged can refit the surface;
	 * while either is zero, resizeVideo changes nothing.
	 */
	protected int mVideoWidth = 0;
	protected int mVideoHeight = 0;
	protected ProgressBar progressBar;

	protected Button doneButton;
	protected ImageButton playButton;
	protected ImageView subsButton;
	protected SurfaceView mSurfaceView = null;
	protected SeekBar volControl;
	protected String getUrl;
	/**
	 * Loaded from preferences or the enable_subtitles_by_default string, written back on each
	 * toggle, and passed to the player by initVideo.
	 */
	protected boolean subsEnabled;
	protected AudioManager audioManager;
	protected GestureDetector gestureDetector;
	protected Handler timerHandler;
	/**
	 * Whether the header and controls are showing; doClick flips it, and the delayed hide after a
	 * size change clears it.
	 */
	public boolean isVisible;
	/**
	 * A subclass that sets this before onActivityCreated gets a toast on mobile networks.
	 */
	protected boolean checkNetwork = false;

	private static final int MSG_SHOW_CONTROLLER = 1;
	private static final int MSG_HIDE_CONTROLLER = 2;
	private static final int MSG_PLAYCOMPLETE = 5;

	/**
	 * Bound to the thread that creates the fragment; onEvent posts MSG_PLAYCOMPLETE here instead
	 * of stopping inline. Messages arriving after the player is released are ignored.
	 */
	protected Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (mPlayer != null) {
				switch (msg.what) {
				case MSG_SHOW_CONTROLLER:

					break;
				case MSG_HIDE_CONTROLLER:

					break;
				case MSG_PLAYCOMPLETE:
					PlayStop();
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.videoview, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		// Flags the host activity's window so the screen stays on while video plays.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getActivity().getWindow().setFormat(PixelFormat.UNKNOWN);
		super.onActivityCreated(savedInstanceState);
		SharedPreferences savedPrefs = getActivity().getSharedPreferences(PREFS_NAME,
				getActivity().MODE_PRIVATE);

		// A stored value wins; otherwise the resource string is parsed, and any text other than
		// true, ignoring case, gives false.
		if (savedPrefs.contains("liveVideoPlayerSubsOn")) {
			subsEnabled = savedPrefs.getBoolean("liveVideoPlayerSubsOn",
					Boolean.parseBoolean(getString(R.string.enable_subtitles_by_default)));
		} else {
			subsEnabled = Boolean.parseBoolean(getString(R.string.enable_subtitles_by_default));
		}

		// To allow optional addition of progress bar
		addProgressBar();

		mSurfaceView = (SurfaceView) getView().findViewById(R.id.surface_view);
		mSurfaceHolder = mSurfaceView.getHolder();
		// surfaceCreated builds and runs the player once the surface exists, so registering this
		// callback is what starts playback.
		mSurfaceHolder.addCallback(this);
		mSurfaceHolder.setFormat(PixelFormat.RGBA_8888);

		Bundle bundle = getArguments();
		if (bundle == null) {
			Log.e("LivePlayer", "You haven't given the LivePlayer Fragment any arguments");
		} else {

			getUrl = bundle.getString("webAdd");

			// Without a webAdd string the buttons, gestures, network warnings and asset copies are
			// all skipped.
			if (getUrl == null) {
				Log.e("LivePlayer", "You haven't given the LivePlayer Fragment a url");
			} else {
				setUpButtons();
				setupAdditionalInitiation();
				gestureDetector = new GestureDetector(getActivity(), new MyGestureDetector());
				timerHandler = new Handler();
				
				if(checkNetwork){
					checkNetwork();
				}
				
				popConnectionWarning();

				// initVideo points the player at cap.xml in the same data directory that copyfile
				// writes into.
				copyfile(getActivity(), "voVidDec.dat", "voVidDec.dat");
				copyfile(getActivity(), "cap.xml", "cap.xml");

				// Taps anywhere on the fragment view go to MyGestureDetector, whose single tap
				// toggles the menus.
				getView().setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {

						return gestureDetector.onTouchEvent(event);
					}
				});

			}

		}

	}

	/**
	 * Supplies the context used for the error toasts and the mobile network
	 * warning.
	 */
	public void giveContext(Context context) {
		ctx = context;
	}

	/**
	 * Acts only when a player exists: it releases the current one fully, then builds and runs a
	 * new one on the new url using the same surface. With no player the url is not stored.
	 */
	public void changeLiveStreamURL(String liveStreamURL) {
		if (mPlayer != null) {
			mPlayer.Stop();
			mPlayer.Close();
			mPlayer.Uninit();
			getUrl = liveStreamURL;
			initVideo(getUrl);
			playVideo(getUrl);
		}

	}

	/**
	 * Hook for subclasses, called after the buttons are wired and before the gesture detector and
	 * the network checks are set up.
	 */
	protected void setupAdditionalInitiation() {

	}

	/**
	 * The progress bar is optional in the layout; when it is absent, the show and hide helpers do
	 * nothing.
	 */
	private void addProgressBar() {
		progressBar = (ProgressBar) getView().findViewById(R.id.progress_bar);
	}

	private void hideProgressBar() {
		if (progressBar != null)
			progressBar.setVisibility(View.GONE);
	}

	private void showProgressBar() {
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
	}

	private void popConnectionWarning() {
		// Shows a long toast whenever Connectivity reports the connection as not fast.
		if (!Connectivity.isConnectedFast(getActivity()))
			Toast.makeText(getActivity(), getString(R.string.connectivity_message), Toast.LENGTH_LONG).show();
	}
	
	private void checkNetwork(){
		ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Only an active or connecting mobile network triggers the warning; no network or any
        // other network type shows nothing.
        if (netInfo != null && netInfo.isConnectedOrConnecting()
                && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        	
        	Toast toast = Toast.makeText(ctx, "You may notice decreased performance on mobile networks, please switch to WiFi for best results", Toast.LENGTH_LONG);
        	// Centers the text by reaching into the toast's default view, cast here to a
        	// LinearLayout whose first child is a TextView.
        	LinearLayout toastLayout = (LinearLayout) toast.getView();
        	TextView toastTV = (TextView) toastLayout.getChildAt(0);
        	toastTV.setGravity(Gravity.CENTER_HORIZONTAL);
        	toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        	toast.show();
        
        }
	}

	private void setUpButtons() {
		doneButton = (Button) getView().findViewById(R.id.videoView_doneButton);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The subclass hook runs before the host activity is finished.
				onLiveClosed();
				getActivity().finish();

			}
		});

		playButton = (ImageButton) getView().findViewById(R.id.videoView_play);
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playPauseRestart();
			}
		});

		// Set the initial image once subtitles enabled has been resolved
		subsButton = (ImageView) getView().findViewById(R.id.videoView_ccbutton);
		// The cc button is optional; its icon shows the action a tap will take, so cc_turnoff
		// appears while subtitles are on.
		if(subsButton != null){
		if (subsEnabled)
			subsButton.setImageDrawable(getResources().getDrawable(R.drawable.cc_turnoff));
		else
			subsButton.setImageDrawable(getResources().getDrawable(R.drawable.cc_turnon));

		subsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleSubtitles();
			}
		});
		}

		// The volume bar drives the system music stream directly, ranging from zero to that
		// stream's maximum and starting at its current level; flags of 0 mean no system volume
		// panel appears.
		audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volControl = (SeekBar) getView().findViewById(R.id.videoView_volumeBar);
		volControl.setMax(maxVolume);
		volControl.setProgress(curVolume);
		volControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		});
	}

	protected void onLiveClosed() {

	}

	/**
	 * With no player a tap does nothing, not even the icon or the saved preference. Parameter
	 * 10496 gets 1 when subtitles go off and 0 when they go on, matching initVideo.
	 */
	protected void toggleSubtitles() {
		if (subsEnabled) {
			if (mPlayer != null) {
				subsButton.setImageDrawable(getResources().getDrawable(R.drawable.cc_turnon));
				mPlayer.SetParam(10496, 1);
				subsEnabled = false;
				SharedPreferences savedPrefs = getActivity().getSharedPreferences(PREFS_NAME,
						getActivity().MODE_PRIVATE);
				SharedPreferences.Editor editor = savedPrefs.edit();
				editor.putBoolean("liveVideoPlayerSubsOn", subsEnabled);
				editor.commit();

			}
		} else {
			if (mPlayer != null) {
				subsButton.setImageDrawable(getResources().getDrawable(R.drawable.cc_turnoff));
				mPlayer.SetParam(10496, 0);
				subsEnabled = true;
				SharedPreferences savedPrefs = getActivity().getSharedPreferences(PREFS_NAME,
						getActivity().MODE_PRIVATE);
				SharedPreferences.Editor editor = savedPrefs.edit();
				editor.putBoolean("liveVideoPlayerSubsOn", subsEnabled);
				editor.commit();
			}

		}

	}

	/**
	 * Creates and configures a new player without opening any stream; playVideo must follow. The
	 * configuration directory is the app's /data/data/<package>/ path and the native library path
	 * is its lib subfolder.
	 */
	protected void initVideo(String strPath) {
		mPlayer = new voOSBasePlayer();

		int nParam = 0;

		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);

		String cfgPath = "/data/data/" + getActivity().getPackageName() + "/";
		String apkPath = "/data/data/" + getActivity().getPackageName() + "/lib/";
		int nRet = mPlayer.Init(getActivity(), apkPath, null, nParam, 0, 0);

		// get screen resolution
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The player is given the full screen size; resizeVideo fits the surface view itself.
		mPlayer.SetDisplaySize(dm.widthPixels, dm.heightPixels);

		mPlayer.SetView(mSurfaceView);
		mPlayer.setEventListener(this);
		mPlayer.setRequestListener(this);

		mPlayer.SetParam(10, cfgPath);

		// The settings below, including the cap.xml path and the subtitle parameter, are applied
		// only when Init returns 0; otherwise onError shows the code and releases the player.
		if (nRet == 0) {
			voLog.v("Joss", "MediaPlayer is created.");

			mPlayer.SetParam(0x03000001, "voDRM");
			mPlayer.SetParam(0x03000002, "voGetDRMAPI");
			mPlayer.SetParam(8, 0);

			String capFile = cfgPath + "cap.xml";

			mPlayer.SetParam(0x0300000C, capFile);
			mPlayer.SetParam(0x2A, 1);

			if (!subsEnabled)
				mPlayer.SetParam(10496, 1);
			else
				mPlayer.SetParam(10496, 0);

		} else {
			onError(mPlayer, nRet, 0);
		}

	}

	/**
	 * A nonzero result from Open or Run goes to onError, which shows the code and calls PlayStop,
	 * leaving mPlayer null.
	 */
	protected void playVideo(String strPath) {
		if (mPlayer == null)
			return;
		int nSourceFlag = 1;
		int nRet = mPlayer.Open(strPath, nSourceFlag, 0, 0, 0);
		if (nRet == 0) {
			voLog.v("Joss", "MediaPlayer is Opened.");
			nRet = mPlayer.Run();
			if (nRet == 0) {
				voLog.v("Joss", "MediaPlayer is running.");
			} else {
				onError(mPlayer, nRet, 0);
			}

		} else {
			onError(mPlayer, nRet, 0);
		}
	}

	public void doClick() {
		if (isVisible) {
			isVisible = false;
			hideMenus();
		} else {
			isVisible = true;
			showMenus();
		}

	}

	/**
	 * Both the header and the controls container must exist in the layout, as these lookups are
	 * used without null checks.
	 */
	public void hideMenus() {
		RelativeLayout header = (RelativeLayout) getView().findViewById(R.id.videoView_header);
		header.setVisibility(RelativeLayout.GONE);
		LinearLayout playerControls = (LinearLayout) getView().findViewById(R.id.videoView_controls);
		playerControls.setVisibility(LinearLayout.GONE);
	}

	public void showMenus() {
		RelativeLayout header = (RelativeLayout) getView().findViewById(R.id.videoView_header);
		header.setVisibility(RelativeLayout.VISIBLE);
		LinearLayout playerControls = (LinearLayout) getView().findViewById(R.id.videoView_controls);
		playerControls.setVisibility(LinearLayout.VISIBLE);
	}

	/**
	 * Alternates Pause and Run, with the button showing the action the next tap will take.
	 */
	private void playPauseRestart() {
		if (mPlayer != null) {
			if (!mIsPaused) {
				mPlayer.Pause();
				playButton.setImageResource(android.R.drawable.ic_media_play);
				mIsPaused = true;
			} else {
				mPlayer.Run();
				playButton.setImageResource(android.R.drawable.ic_media_pause);
				mIsPaused = false;
			}

		}

	}

	/**
	 * Shows the code in hex, so what = 26 appears as 1a, then releases the player; it returns true
	 * in every case.
	 */
	public boolean onError(voOSBasePlayer mp, int what, int extra) {

		voLog.v("Joss", "Error message, what is " + what + " extra is " + extra);
		String errStr = "Sorry video could not be played \nError code is " + Integer.toHexString(what);
		Toast.makeText(ctx, errStr, Toast.LENGTH_LONG).show();
		PlayStop();
		return true;
	}

	/**
	 * Stop, Close, Uninit is the release order, also used by changeLiveStreamURL; setting mPlayer
	 * to null lets surfaceCreated build a fresh player later.
	 */
	public void PlayStop() {

		mIsPaused = false;

		if (mPlayer != null) {
			mPlayer.Stop();
			mPlayer.Close();
			mPlayer.Uninit();

			mPlayer = null;
			voLog.v("Joss", "MediaPlayer release.");

		}

	}

	@Override
	public void onPause() {

		super.onPause();
		voLog.v("Joss", "Player onPause");

		if (mPlayer != null) {

			// When the player reports no positive duration it is released outright, and
			// surfaceCreated starts a new one when the surface returns; otherwise it is paused and
			// the button shows the resume action.
			if (mPlayer.GetDuration() <= 0) {

				PlayStop();

			} else {

				mPlayer.Pause();
				playButton.setImageResource(android.R.drawable.ic_media_play);
				mIsPaused = true;
				voLog.v("Joss", "Player pause");
			}

		}

	}

	@Override
	public void onResume() {

		super.onResume();
		// Each resume shows the menus again; they hide only on a tap or after the next size event.
		isVisible = true;
		showMenus();
	}

	public void onStop() {

		super.onStop();

	}

	/**
	 * Copies an asset in 4096-byte chunks into the app's data directory under desName, replacing
	 * any earlier copy on each call. An IOException is logged and can leave a partial or missing
	 * file; both streams are closed in finally either way.
	 */
	private static void copyfile(Context context, String filename, String desName) {

		InputStream inputStream = null;
		FileOutputStream fos = null;
		File desFile;

		try {

			inputStream = context.getAssets().open(filename);
			desFile = new File("/data/data/" + context.getPackageName() + "/" + desName);
			desFile.createNewFile();
			fos = new FileOutputStream(desFile);

			byte[] buf = new byte[4096];
			int len;
			while ((len = inputStream.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.flush();

		} catch (IOException e) {

			e.printStackTrace();
			Log.d("Joss", "Could not copy files");

		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
			}
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d("Joss", "ROTATING");
		// Refits the surface to the new screen size using the last reported video size.
		resizeVideo(mVideoWidth, mVideoHeight);

	}

	/**
	 * Fits the video inside the screen while keeping its aspect ratio, returning early and leaving
	 * the layout unchanged while either video dimension is zero. Screen width is trimmed to a
	 * multiple of 8 and height to a multiple of 2, then after scaling to multiples of 8 and 4.
	 */
	private void resizeVideo(int width, int height) {

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		if (width == 0 || height == 0) {
			return;
		}

		int nMaxDispW = dm.widthPixels;
		int nMaxDispH = dm.heightPixels;

		if (width == 0 || height == 0) {
			return;
		}
		nMaxDispW &= ~7;
		nMaxDispH &= ~1;

		// Comparing cross products avoids dividing: a wider screen keeps full height, otherwise
		// full width. Example: a 720x1280 screen and 640x360 video give 259200 < 819200, so height
		// becomes 360*720/640 = 405, trimmed to 404, for a 720x404 surface.
		if (nMaxDispW * height > width * nMaxDispH) {
			nMaxDispW = width * nMaxDispH / height;
		} else {
			nMaxDispH = height * nMaxDispW / width;
		}

		nMaxDispW &= ~7;
		nMaxDispH &= ~3;

		lp.width = nMaxDispW;
		lp.height = nMaxDispH;

		Log.v("Joss", "Screen width is " + dm.widthPixels + " and height is " + dm.heightPixels);
		Log.v("Joss", "Surface view changed to width " + width + " and height " + height + " (" + lp.width + ","
				+ lp.height + ")");

		mSurfaceView.setLayoutParams(lp);

	}

	@Override
	public int onEvent(int nID, int nParam1, int nParam2, Object obj) {

		voLog.v("Joss", "onEvent ID is " + nID + ", param1 is " + nParam1 + " , nParam2 is " + nParam2);
		switch (nID) {
		case 33554443:
			voLog.v("Joss", "OnEvent VOOSMP_SRC_CB_BA_Happened, param is %d . ", nParam1);
			break;
		case -2113929202:
			voLog.v("Joss", "OnEvent VOOSMP_SRC_CB_Download_Fail_Waiting_Recover, param is %d . ", nParam1);
			break;
		case 33554447:
			voLog.v("Joss", "OnEvent VOOSMP_SRC_CB_Download_Fail_Recover_Success, param is %d . ", nParam1);
			break;
		// buffering progress in percent
		case 2:
			// At 99 percent or more the bar is hidden, otherwise shown.
			if (nParam1 >= 99)
				hideProgressBar();
			else
				showProgressBar();
			break;
		// video size changed
		case 15:
			// Each size event schedules another menu hide two seconds later; onDestroy drops any
			// still pending.
			timerHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					isVisible = false;
					hideMenus();

				}
			}, 2000);
			mVideoWidth = nParam1;
			mVideoHeight = nParam2;
			resizeVideo(nParam1, nParam2);
			break;

		case 4:
			hideProgressBar();
			break;
		case 3:
			showProgressBar();
			break;
		case 13:

			break;
		// playback complete
		case 1:

			// Posted to handler so the release happens in a later message rather than inside the
			// player's own callback.
			handler.sendEmptyMessage(MSG_PLAYCOMPLETE);
			break;
		// Each of these IDs is shown to the user as its own value.
		case -2113929210:
		case -2113929209:
		case -2113929208:
		case -2113929207:
		case -2113929206:
		case 33554444:
		case -2113929203:
			onError(mPlayer, nID, 0);
			break;
		// This ID is shown to the user as code 1 rather than its own value.
		case -2147483636:
			onError(mPlayer, 1, 0);
			break;
		default:
			break;
		}

		return 0;
	}

	/**
	 * onDown returns true so the detector keeps receiving the gesture and can recognize the single
	 * tap.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.e("seiji", "onSingleTapUp");
			doClick();
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {

			return true;
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		if (mPlayer != null)
			mPlayer.SetParam(4135, 1);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// A player that outlived the old surface is just reattached; on first creation or after
		// PlayStop a new player is built and started from getUrl.
		if (mPlayer != null) {

			mPlayer.SetView(mSurfaceView);

		} else {

			initVideo(getUrl);
			playVideo(getUrl);

		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		voLog.i("Joss", "Surface Destroyed");

	}

	@Override
	public void onDestroy() {
		// Pending menu hides are dropped before the player is released.
		if (timerHandler != null)
			timerHandler.removeCallbacksAndMessages(null);
		PlayStop();
		super.onDestroy();
	}

	/**
	 * The fragment's own seek bar callbacks do nothing; the volume bar has its own listener in
	 * setUpButtons.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public int onRequest(int requestId, int param1, int param2, Object obj) {
		// Returns 0 for every player request without acting on it.
		return 0;
	}

}
