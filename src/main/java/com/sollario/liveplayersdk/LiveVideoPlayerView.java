/*
 * Wraps a native media player in a SurfaceView that plays a stream from a URL. The host calls
 * onCreate to register the surface callback and copy two asset files into the app data directory.
 * When the surface is created, setUpVideo builds and configures the player. Playback begins only
 * once the player is ready and startVideo has been called, in either order, through two shared
 * flags checked by videoIsReadySemiphore. Player events return through videoEvents, which resizes
 * the view or shows an error toast, while the host drives pause, seek, subtitles and stop.
 */
package com.sollario.liveplayersdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.visualon.OSMPBasePlayer.voOSBasePlayer;
import com.visualon.OSMPUtils.voLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LiveVideoPlayerView extends SurfaceView  implements SurfaceHolder.Callback { 
	
	/**
	 * Created by setUpVideo and set back to null by stopVideo; the methods that check it treat
	 * null as "no player", but turnOnSubtitles and turnOffSubtitles use it directly, so call them
	 * only while a player exists.
	 */
	protected voOSBasePlayer mPlayer;
	private String videoURL;
	protected SurfaceHolder surfaceHolder;
	/**
	 * One half of the open gate: set only after Init returned 0 and the player was configured.
	 */
	protected boolean videoViewReady = false;
	/**
	 * Other half of the open gate, set by startVideo; stopVideo does not clear it.
	 */
	protected boolean playVideo = false;
	/**
	 * Starts false, so the first playPause call pauses.
	 */
	public boolean isPaused;
	/**
	 * Last size reported by the size-change event; stays 0 until then, and resizeVideo ignores a
	 * zero size.
	 */
	protected int mVideoWidth = 0;
	protected int mVideoHeight = 0;
	private Context context;	
	private int screenWidth, screenHeight;
	private int duration;
	protected VideoPlayingCallback vPlayCallback;
	protected LiveVideoViewPrepared liveVideoPreparedListner;
	/**
	 * Needed only for the keep-screen-on window flag; while null, screenKeepOn and screenAllowOff
	 * do nothing.
	 */
	private Activity mActivity;
	protected boolean subsEnabled;
	
	 /***********  Interfaces *************/
    public interface VideoPlayingCallback {
        public void videoPlaying();
    }
    
    public interface LiveVideoViewPrepared {
        public void liveVideoReady();
    }   	

	/**
	 * Must be called for playback to keep the screen awake.
	 */
	public void giveActivity(Activity ctx) {
		mActivity = ctx;
	}
	
	public LiveVideoPlayerView(Context context) {
		super(context);
		this.context = context;
	}
	
	public LiveVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
		this.context = context;
    }
		
	/**
	 * Call before the surface is created, otherwise surfaceCreated never reaches this view and the
	 * player is never built. Each call copies the assets again, overwriting any earlier copies.
	 */
	public void onCreate() {
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setFormat(PixelFormat.RGBA_8888);
		copyfile(context, "voVidDec.dat", "voVidDec.dat"); //copy the asset into app dir
		copyfile(context, "cap.xml", "cap.xml"); //copy the asset into app dir
		Log.d("LiveVideoDebug", "Surface view and license copied.");		
	}
	
	public void setLiveVideoPreparedListner(LiveVideoViewPrepared listener) {
		this.liveVideoPreparedListner = listener;
	}
	
	/**
	 * Falls back to "/data/data/" plus the package name if the package lookup throws; the player's
	 * library path and config path both derive from this.
	 */
	public static String getUserPath(Context context) {
		PackageManager manager = context.getPackageManager();
		String packageName = context.getPackageName();
		String defaultPath = "/data/data/" + packageName;
		try {
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			defaultPath = info.applicationInfo.dataDir;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultPath;
	}   			
	
	 /**
	  * Reads screenWidth and screenHeight for SetDisplaySize, so set them first; subsEnabled
	  * likewise picks the initial subtitle setting.
	  */
	 public void setUpVideo() {
			try {   
				mPlayer = new voOSBasePlayer();
				int nParam = 0;
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
				String apkPath  = getUserPath(context) + "/lib/";
				String cfgPath  = getUserPath(context) + "/";
				Log.d("LiveVideoDebug", "Created media player, ready to initialize...");	            
				// nRet decides everything below: 0 continues configuration, any other value goes
				// to onError and leaves videoViewReady false, so the stream is never opened.
				int nRet = mPlayer.Init(context, apkPath, null, nParam, 0, 0);
	            Log.d("LiveVideoDebug", "media player initialized, return code: " + nRet);                       
	            mPlayer.SetDisplaySize(screenWidth, screenHeight);
	            mPlayer.SetView(LiveVideoPlayerView.this);
                mPlayer.setEventListener(new voOSBasePlayer.onEventListener() {
                    @Override
                    public int onEvent(int nID, int nParam1, int nParam2, Object obj) {
                        return LiveVideoPlayerView.this.videoEvents(nID, nParam1,nParam2,obj);
                    }	                    
                });                
                // Every request from the player is answered with 0.
                mPlayer.setRequestListener(new voOSBasePlayer.onRequestListener() {
                    @Override
                    public int onRequest(int nID, int nParam1, int nParam2, Object obj) {
                        return 0;
                    }
                });
	            Log.d("LiveVideoDebug", "media player setup complete. Getting license.");		            
				// Applied whether or not Init succeeded.
				mPlayer.SetParam(10, cfgPath); // data path
				if (nRet == 0) {
					voLog.v("LiveVideoDebug", "MediaPlayer is created.");					
					mPlayer.SetParam(0x03000001, "voDRM");
					mPlayer.SetParam(0x03000002, "voGetDRMAPI");
					mPlayer.SetParam(8, 0);
					String path = cfgPath + "cap.xml";
					mPlayer.SetParam(0x0300000C, path);					
					mPlayer.SetParam(42, 1); //player should keep last frame on the screen and not turn screen black
					if (subsEnabled == false) {
						mPlayer.SetParam(10496, 1); //disable subtitles
					} else {
						mPlayer.SetParam(10496, 0); //enable subtitles						
					}
					// The listener runs before videoViewReady is set, so if it calls startVideo,
					// that call cannot open the stream; the gate check two lines below then opens
					// it exactly once.
					if (LiveVideoPlayerView.this.liveVideoPreparedListner != null) {
						LiveVideoPlayerView.this.liveVideoPreparedListner.liveVideoReady();
					}
					videoViewReady = true;
					this.videoIsReadySemiphore();
				} else {
					onError(mPlayer, nRet, 0);
				}
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	    }	
	 
	    public void setVideoPlayingListener(VideoPlayingCallback vPlayCall) {
	    	this.vPlayCallback = vPlayCall;
	    }	
	    
	    /**
	     * Always returns 0, and any exception is printed and swallowed; event codes not matched
	     * below are ignored.
	     */
	    public int videoEvents(int nID, int nParam1, int nParam2, Object  obj) {
	    	try {
	            if(nID == -2147483636) // player error
	            {
	                onError(mPlayer, 1, 0);  
	            }
	            else if (nID == 13 || nID == 2)
	            {
	            	// nothing to do
	            }
	    		else if (nID == 15) // video size changed
	    		{
	                Log.d("Joss", "width: " + nParam1 + "\theight: " + nParam2);
	    			mVideoWidth = nParam1;
	                mVideoHeight = nParam2;	
	                // Width and height arrive in nParam1 and nParam2; the view is resized before
	                // the playing callback fires.
	                resizeVideo(nParam1, nParam2);
                    if (vPlayCallback != null) {
                   	 vPlayCallback.videoPlaying();
                    }	                
	    		}
	            else if (nID == 4 || nID == 3)
	            {
	            	// nothing to do
	            }
	            else if (nID == -2113929210 || nID == -2113929209 || nID == -2113929208 || nID == -2113929207
	                    || nID == -2113929206 || nID == 33554444 || nID == -2113929203)
	            {               
	                // Unlike the generic error branch above, the event code itself is passed on,
	                // so the toast shows it in hex.
	                onError(mPlayer, nID, 0);  
	            }
	            else if (nID == 33554443)
	            {   
	               voLog.v("Joss", "OnEvent VOOSMP_SRC_CB_BA_Happened, param is %d . ", nParam1);
	            }
	            else if (nID == -2113929202)
	            {   
	               voLog.v("Joss", "OnEvent VOOSMP_SRC_CB_Download_Fail_Waiting_Recover, param is %d . ", nParam1);
	            }
	            else if (nID == 33554447)
	            {   
	               voLog.v("Joss", "OnEvent VOOSMP_SRC_CB_Download_Fail_Recover_Success, param is %d . ", nParam1);
	            }
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	            
			return 0;		
	    }
	    
		/**
		 * Safe to call before the player exists; the stream opens whenever setUpVideo later
		 * finishes.
		 */
		public void startVideo() {
			try {
				playVideo = true;
				this.videoIsReadySemiphore();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}	    
		
		/**
		 * Opens videoURL and runs only when both flags are true, so whichever of setUpVideo and
		 * startVideo comes second starts playback. Run is called even if Open returned nonzero.
		 */
		private void videoIsReadySemiphore() {
			try { 
				Log.d("joss", "playVideo: " + playVideo + " & videoViewReady: " + videoViewReady);				
				if (playVideo == true && videoViewReady == true) {
					Log.d("joss", "MediaPlayer is Opened. "+ videoURL);
					int nSourceFlag = 1;
					int nRet = mPlayer.Open(videoURL , nSourceFlag, 0, 0, 0);							
					if (nRet == 0) {
						Log.d("joss", "MediaPlayer is Opened.");
					}
					screenKeepOn();
					nRet = mPlayer.Run();	
					if (nRet == 0) {
						Log.d("joss", "MediaPlayer is running.");
					}					
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void turnOffSubtitles() {
			mPlayer.SetParam(10496, 1); //disable subtitles
			subsEnabled = false;
		}
		
		public void turnOnSubtitles() {
			mPlayer.SetParam(10496, 0); //enable subtitles		
			subsEnabled = true;
		}			
		
		/**
		 * Toggles on isPaused, keeping the screen awake while running and releasing it while
		 * paused.
		 */
		public void playPause() {
			if (mPlayer!=null) {
				if (isPaused==true) {
					isPaused = false;
					screenKeepOn();
					mPlayer.Run();				        		
				} else {
					isPaused = true;
					screenAllowOff();
		        	mPlayer.Pause();
				} 
			}
		}
		
		/**
		 * Tears the player down in Stop, Close, Uninit order. Because playVideo stays true, a
		 * later surfaceCreated builds a new player that starts playing at once.
		 */
		public void stopVideo() {
			isPaused = true;
			if (mPlayer!=null) {
		        mPlayer.Stop();
		        mPlayer.Close();
		        mPlayer.Uninit();
		        mPlayer = null;
		        screenAllowOff();
			}	
		}
		
		/**
		 * Returns -1 when there is no player.
		 */
		public int getProgress() {
			if (mPlayer!=null) {
				return mPlayer.GetPos();
			} else {
				return -1;
			}
		}
		
		/**
		 * With no player, duration and progress are both -1, so -1 - (-1) = 0 and the result is
		 * false.
		 */
		public boolean isPlaying() {
			boolean notPaused = false;
			if (isPaused != true) {
				notPaused = true;
			}
			boolean hasTimeLeft = false;
			if (getDuration() - getProgress() > 0) {
				hasTimeLeft = true;
			}
			return notPaused && hasTimeLeft;
		}
	
		public void seekTo(int msec) {
			if (mPlayer!=null) {
				mPlayer.SetPos(msec);		
			}
		}
		
		/**
		 * Overwrites the destination: createNewFile does nothing for an existing file, and
		 * FileOutputStream truncates it. IO failures are logged rather than thrown.
		 */
		private static void copyfile(Context context, String filename, String desName)
		{
			InputStream in = null;
			FileOutputStream fos = null;
			try {
				AssetManager assets = context.getAssets();		
			   in = assets.open(filename);                    
			   File desFile = new File(getUserPath(context) + "/" + desName);
			   desFile.createNewFile();
			   fos = new FileOutputStream(desFile);
	   
			   byte[] buf = new byte[4096];
			   int ret = -1;
			   // Copies in 4096-byte chunks, writing only the bytes actually read.
			   while ((ret = in.read(buf)) != -1) {
				   fos.write(buf, 0, ret);
			   }
			   fos.flush();
			}catch (IOException e) {
				e.printStackTrace();
				Log.d("Joss", "Could not copy files");
			} finally {
				try { if (in != null) in.close(); } catch (IOException e) { }
				try { if (fos != null) fos.close(); } catch (IOException e) { }
			}
		} 

		public String getVideoURL() {
			return videoURL;
		}
		
		public void setVideoURL(String videoURL) {
			this.videoURL = videoURL;
		}
		
		public int getScreenHeight() {
			return screenHeight;
		}
		
		public void setScreenHeight(int screenHeight) {
			this.screenHeight = screenHeight;
		}
		
		public int getScreenWidth() {
			return screenWidth;
		}
		
		public void setScreenWidth(int screenWidth) {
			this.screenWidth = screenWidth;
		}	
		
		public boolean getSubsEnabled() {
			return subsEnabled;
		}
		
		public void setSubsEnabled(boolean subsEnabled) {
			this.subsEnabled = subsEnabled;
		}		
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (mPlayer!=null) {
				mPlayer.SetParam(4135, 1);
			}
		}

		/**
		 * Creates the player on the first surface; later surfaces, for example after the view
		 * returns, are just handed to the existing player.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (mPlayer!=null) {
				mPlayer.SetView(LiveVideoPlayerView.this);
			} else {
				Log.d("LiveVideoDebug", "Surface ready, creating media player.");		
				surfaceHolder = holder;	
				setUpVideo();
			}
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
		    super.onConfigurationChanged(newConfig);	    
		    Log.d("Joss", "ROTATING");
		    resizeVideo(mVideoWidth, mVideoHeight);
		}		
		
		/**
		 * Always returns true and logs and shows the code in hex.
		 */
		public boolean onError(voOSBasePlayer mp, int what, int extra) {
			voLog.v("LiveVideoDebug", 
			"Error message, what is " + Integer.toHexString(what) + " extra is " + extra);			
			
			String errStr = "Sorry video could not be played \n" +
					"Error code is " + Integer.toHexString(what);
 			Toast.makeText(context, errStr, Toast.LENGTH_LONG).show();
			return true;
		}	
		
		/**
		 * The view's layout params must be RelativeLayout.LayoutParams or the cast throws. If the
		 * screen size is zero, the params are reapplied unchanged.
		 */
		private void resizeVideo(final int nVideoSourceW, final int nVideoSourceH) {	
	        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)getLayoutParams();
	        
	        int nVideoW = nVideoSourceW;
            int nVideoH = nVideoSourceH;
	        if (0 == nVideoSourceW || 0 == nVideoSourceH) {
	        	return;
	        }	      

            int nMaxDispW = screenWidth;
            int nMaxDispH = screenHeight;
            if (0 != nMaxDispW && 0 != nMaxDispH) {
                nMaxDispW &= ~7; // The width shall be a multiple of 8.
                nMaxDispH &= ~1; // The height shall be an even number.

                // Fit the video into the display area while keeping its aspect ratio.
                int h;
                int w;
                // Cross-multiplied aspect comparison. Example: screen 1280x720 and video 640x480
                // give 1280*480 = 614400 > 640*720 = 460800, so h = 720, w = 640*720/480 = 960,
                // which survives both roundings unchanged.
                if (nMaxDispW * nVideoH > nVideoW * nMaxDispH) {
                    h = nMaxDispH; // the height is the limit
                    w = nVideoW * h / nVideoH;
                }
                else {
                    w = nMaxDispW; // the width is the limit
                    h = nVideoH * w / nVideoW;
                }

                // The result is rounded down to a multiple of 8 wide and 4 high.
                w &= ~7;
                h &= ~3;

                lp.width = w;
                lp.height = h;
            }
            
            Log.v("Joss", "Screen width is " + screenWidth + " and height is " + screenHeight);
			Log.v("Joss",
					"Surface view changed to width " + nVideoW + " and height "
							+ nVideoH + " (" + lp.width + "," + lp.height + ")");		                        
			setLayoutParams(lp);	

	      }
		
		/**
		 * Returns -1 when there is no player; the duration field set by setDuration is not
		 * consulted.
		 */
		public int getDuration() {
			if (mPlayer!=null) {
				return mPlayer.GetDuration();
			} else {
				return -1;
			}
		}
		
		public void setDuration(int duration) {
			this.duration = duration;
		}	
		
		private void screenKeepOn() {
			if (mActivity != null) {
				mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
		
		private void screenAllowOff() {
			if (mActivity != null) {
				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}		

}
